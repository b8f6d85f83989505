package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.SpecialDayDef;
import com.taltetec.G4100.tables.WeeklySchedule;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

/**
 * Worker thread. It moves presence-record entry and exit times that fall outside the employee's
 * window plus margin to a random minute near the window edge, then closes the progress dialog.
 */
class PresenceAdjuster extends Thread {

    final ServiceAssignmentPanel owner;

    final IntegerField marginField;

    final Vector selected;

    final ProgressDialog progress;

    PresenceAdjuster(ServiceAssignmentPanel serviceassignmentpanel, String s, IntegerField ifMargen, Vector vEmployee, ProgressDialog lotProgress)
    {
        super(s);
        owner = serviceassignmentpanel;
        marginField = ifMargen;
        selected = vEmployee;
        progress = lotProgress;
    }

    @Override
    public void run() 
    {
        // Ajustar las entradas y salidas de las hojas de presencia que se salgan
        // de la demarcación más el margen

        int margen = marginField.readNumber().getInteger();
        
        // The margin was read once above. Query rows follow this condition order: 0 key, 1 horent,
        // 2 horsal, 3 the value later read as the employee id.
        Vector cond = new Vector();
        
        cond.add(new FilterCondition(
            PresenceRecordTable.getInstance().getKeyColumn()));
        cond.add(new FilterCondition(
            PresenceRecordTable.getInstance().getColumn(1 /* horent */)));
        cond.add(new FilterCondition(
            PresenceRecordTable.getInstance().getColumn(2 /* horsal */)));
        
        cond.add(new FilterCondition(
            AgentTable.getInstance().getColumn(21),
            new FilterList(
                (ListField)PresenceRecordTable.getInstance().getColumn(0),
                true)));
        
        Vector fn = new Vector();
        // Only records whose key is in selected are loaded.
        fn.add(new FilterNode(
            new FilterCondition(PresenceRecordTable.getInstance().getKeyColumn()),selected));

       Vector  hojas = DatabaseSession.getInstance().queryOrderedFull(
            PresenceRecordTable.getInstance(),
            cond, 
            fn, 
            0, 
            null, null, 
            false);
        
        // Distinct employee ids from the loaded records. They limit both schedule queries.
        Vector Empleadas = new Vector();
        
        for(Iterator it = hojas.iterator(); it.hasNext();)
        {
            Vector actual = (Vector)it.next();
            if(!Empleadas.contains(actual.elementAt(3)))
                Empleadas.add(((LongValue)actual.elementAt(3)));
        }
        
        // Coger la demarcación de las empleadas
        cond = new Vector();
        cond.add(new FilterCondition(
            WeeklySchedule.getInstance().getColumn(0 /* empleada */)));
        cond.add(new FilterCondition(
            WeeklySchedule.getInstance().getColumn(1 /* diasem */)));
        cond.add(new FilterCondition(
            WeeklySchedule.getInstance().getColumn(2 /* démin */)));
        cond.add(new FilterCondition(
            WeeklySchedule.getInstance().getColumn(3 /* démax */)));

        fn = new Vector();
        fn.add(new FilterNode(
            new FilterCondition(WeeklySchedule.getInstance().getColumn(0 /* empleada */)),Empleadas));

        Vector demarcacion = DatabaseSession.getInstance().queryOrderedFull(
            WeeklySchedule.getInstance(),
            cond, 
            fn, 
            0, 
            null, null, 
            false);

        // Coger la demarcación especial de las empleadas
        cond = new Vector();
        cond.add(new FilterCondition(SpecialDayDef.getInstance().getColumn(0 /* empleada */)));
        cond.add(new FilterCondition(SpecialDayDef.getInstance().getColumn(1 /* día */)));
        cond.add(new FilterCondition(SpecialDayDef.getInstance().getColumn(2 /* desde */)));
        cond.add(new FilterCondition(SpecialDayDef.getInstance().getColumn(3 /* hasta */)));

        fn = new Vector();
        fn.add(new FilterNode(
            new FilterCondition(SpecialDayDef.getInstance().getColumn(0 /* empleada */)),Empleadas));

        Vector demarcacionesespeciales = DatabaseSession.getInstance().queryOrderedFull(
            SpecialDayDef.getInstance(),
            cond, 
            fn, 
            0, 
            null, null, 
            false);

        // Comparo cada fichaje de cada hoja con la entrada y salida de la empleada y diasem correspondiente
        
        progress.setProgress(hojas.size());
        for(Iterator it = hojas.iterator(); it.hasNext();)
        {
            Vector hoja = (Vector)it.next();
            
            TimeOfDay hordem = null;
            TimeOfDay hormax = null;
            LongValue empleada = (LongValue)hoja.elementAt(3 /* empleada */);
            
            // A record with a non-positive employee id gets no window, so only the
            // exit-before-entry check can change it.
            if(empleada.getLong() > 0L)
            {
                CalendarDate fecha = ((DateTime)hoja.elementAt(1 /* horent */)).toDateOnly();
                // Comprobar si es día especial
                for(Iterator it2 = demarcacionesespeciales.iterator(); it2.hasNext();)
                {
                    Vector demarcacionespecial = (Vector)it2.next();
                    // When several special-day rows match, the latest desde and the earliest hasta
                    // win, giving the narrowest window.
                    if(((Value)demarcacionespecial.elementAt(0 /* empleada */)).equals(empleada))
                        if(((Value)demarcacionespecial.elementAt(1 /* día */)).equals(fecha))
                        {
                            if(hordem == null || ((Value)demarcacionespecial.elementAt(2 /* desde */)).compareTo(hordem) > 0)
                                hordem = (TimeOfDay)demarcacionespecial.elementAt(2 /* desde */);
                            if(hormax == null || ((Value)demarcacionespecial.elementAt(3 /* hasta */)).compareTo(hormax) < 0)
                                hormax = (TimeOfDay)demarcacionespecial.elementAt(3 /* hasta */);
                        }
                }

                // A bound found on a special day is final. The weekly schedule fills only the
                // bounds still missing, e.g. a special desde with no hasta takes hasta from the
                // weekly row.
                boolean bHordeminBuscado = (hordem == null);
                boolean bHormaxBuscado = (hormax == null);

                if(bHordeminBuscado || bHormaxBuscado)
                {
                    // Recorro demarcaciones de la empleada de este fichaje y si es el mismo día, mínimo y máximo de todas las demarcaciones aplicables
                    for(Iterator it2 = demarcacion.iterator(); it2.hasNext();)
                    {
                        Vector demarcaciondiaria = (Vector)it2.next();
                        // diasem is compared to getWeekday()+1. Across several matching weekly
                        // rows the narrowest window is again taken.
                        if(((Value)demarcaciondiaria.elementAt(0 /* empleada */)).equals(empleada))
                            if(((Value)demarcaciondiaria.elementAt(1 /* diasem */)).equals(new LongValue(fecha.getWeekday()+1)))
                            {
                                if(bHordeminBuscado && (hordem == null || ((Value)demarcaciondiaria.elementAt(2 /* démin */)).compareTo(hordem) > 0))
                                    hordem = (TimeOfDay)demarcaciondiaria.elementAt(2 /* démin */);
                                if(bHormaxBuscado && (hormax == null || ((Value)demarcaciondiaria.elementAt(3 /* démax */)).compareTo(hormax) < 0))
                                    hormax = (TimeOfDay)demarcaciondiaria.elementAt(3 /* démax */);
                            }
                    }
                }
            }
        
            // Buscar si hay que cambiar entrada o salida y cuáles son los cambios a aplicar
            DateTime Entrada = (DateTime)hoja.elementAt(1 /* horent */);
            DateTime Salida = (DateTime)hoja.elementAt(2 /* horsal */);
            DateTime newEntrada = null;
            DateTime newSalida = null;

            // A missing or empty start bound leaves the entry unchanged.
            if(hordem != null && !hordem.isEmptyValue())
            {
                // Solo corrige si se sale del rango
                int horario = Entrada.getHour()*60+Entrada.getMinute();
                int NuevaHoraEntrada = hordem.getMinutesOfDay();
                int margenbeige = margen;
                // Only entries earlier than start minus margin move. E.g. margin 5, start 09:00
                // (540): 08:55 stays and 08:54 moves.
                if((horario < NuevaHoraEntrada-margenbeige))
                {
                    // 1.- Calcular un minuto aleatorio comprendido en el rango y ponerlo en m 
                    //   El rango es entre 1 y margen*2

                    int m = (int)(Math.random()*margenbeige*2+1);

                    // 2.- Calcular la hora del día final en minutos
                    int h = NuevaHoraEntrada-margenbeige+m;

                    // 3.- Sustituir la hora por esta hora calculada
                    TimeOfDay actualhora = new TimeOfDay(h);

                    // m runs 1..2*margin, so the new time lies in start-margin+1..start+margin on
                    // the record's own date: 08:56..09:05 above. With margin 0 it is always
                    // start+1.
                    newEntrada = new DateTime(Entrada.toDateOnly().toSqlString()+" "+actualhora.toSqlTime());
                }
            }
            if(newEntrada != null)
                Entrada = newEntrada;
            
            // An empty exit skips both the exit correction and the ordering check.
            if(!Salida.isEmptyValue())
            {
                if(hormax != null && !hormax.isEmptyValue())
                {
                    // Solo corrige si se sale del rango
                    int horario = Salida.getHour()*60+Salida.getMinute();
                    int NuevaHoraSalida = hormax.getMinutesOfDay();
                    int margenbeige = margen;
                    // Mirror of the entry rule for exits. E.g. end 17:00, margin 5: 17:05 stays,
                    // and 17:06 moves into 16:56..17:05.
                    if((horario > NuevaHoraSalida+margenbeige))
                    {
                        // 1.- Calcular un minuto aleatorio comprendido en el rango y ponerlo en m 
                        //   El rango es entre 1 y margen*2
                        
                        int m = (int)(Math.random()*margenbeige*2+1);
                        // 2.- Calcular la hora del día final en minutos
                        int h = NuevaHoraSalida-margenbeige+m;
                        // 3.- Sustituir la hora por esta hora calculada
                        TimeOfDay actualhora = new TimeOfDay(h);
                        newSalida = new DateTime(Salida.toDateOnly().toSqlString()+" "+actualhora.toSqlTime());
                    }
                }
                // La entrada no puede quedar posterior a la salida
                if(newSalida != null)
                    Salida = newSalida;

                // Both sides may already be corrected here. If the entry is still later, the exit
                // is set equal to it, even when no window applied.
                if(Entrada.compareWith(Salida) > 0)
                    newSalida = Entrada;
            }
           

            
            // Only the changed columns are written, keyed by the record id in element 0.
            if(newEntrada != null || newSalida != null)
            {
            
                Vector columnasactualizar = new Vector();      
                Vector valoresactualizar = new Vector();      


                if(newEntrada != null)
                {
                    columnasactualizar.add(
                        PresenceRecordTable.getInstance().getColumn(1 /* horent */));      
                    valoresactualizar.add(newEntrada);      
                }

                if(newSalida != null)
                {
                    columnasactualizar.add(
                        PresenceRecordTable.getInstance().getColumn(2 /* horsal */));      
                    valoresactualizar.add(newSalida);      
                }
                
                DatabaseSession.getInstance().updateLinks(
                    PresenceRecordTable.getInstance(), (LongValue)hoja.elementAt(0), columnasactualizar, valoresactualizar); 
            }
            progress.reset();
        }
        progress.close();
    } 
}
