/*
 * Defines the "partes_trabajo" table of agent work parts, with eight fields and a relation to its
 * lines. It also registers itself as a source keyed on its end and start dates, passing type 0.
 * refreshWith handles that same type: it recomputes the hours field (item 7) from end minus start
 * for the given ids, in batches of 1000. Only values that differ from the stored ones are written
 * back. Session verbosity is switched off for the whole refresh and restored afterwards.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

/**
 * Partes de trabajo de los agentes.
 */
public class WorkPart extends BaseTable
{
    /**
     * Se construye a partir de la sesion.
     */
    public WorkPart(final DatabaseSession session)
    {
        super(session, "partes_trabajo", Messages.get("partesDeTrabajo"), true, 161L);

        image			= "partes-trabajo.png";
        expanded		= true;
        count			= 1;
    }

    /**
     * Instancia de la tabla
     */
    public static WorkPart getWorkPartsInstance()
    {
        return (WorkPart)DatabaseSession.getInstance().sessionHelper.getDefinition(160);
    }

    /**
     * Define los campos de la tabla
     */
    @Override
    public void defineFields()
    {
        // Field indexes follow this order: 0 series, 1 agent, 2 start date, 3 end date, 4
        // intervention, 5 incident, 6 observations, 7 hours. The refresh query and the source
        // below depend on these positions.
        addItem(new ListField(this, "id_serie", Messages.get("serie"), Tables.definitions.getDefinition(88)));
        addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.definitions.getDefinition(67)));
        addItem(new CheckField(this, "fecha_comienzo", Messages.get("fechaDeComienzo"), new DateTime(false)));
        addItem(new CheckField(this, "fecha_fin", Messages.get("fechaDeFin"), new DateTime(false)));
        addItem(new ListField(this, "id_intervencion", Messages.get("intervencion"), Tables.definitions.getDefinition(150), new LongValue(0L), 2));
        addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.definitions.getDefinition(84)));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        // refreshWith builds the values it writes into this field with the same scale argument, 2.
        addItem(new NumberField(this, "horas", Messages.get("horas"), 2));
        selectedIndex = 6;

        // This descriptor is found by name in ValueCache rather than created here. It is appended
        // to fields, not added through addItem.
        fields.add(ValueCache.findDescriptor("serie_de_cv_por_defecto"));

        // Se fijan atributos
        getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);
        getItem(2).setReadOnly(true);
        getItem(4).setReadOnly(true);
        getItem(5).setReadOnly(true);
        // Hours are locked rather than read-only. Their stored value is the one refreshWith
        // recomputes from the two dates.
        getItem(7).setLocked(true);

        // Se desactiva la ordenacion por los campos de lista
        getItem(4).setSortable(false);
    }

    /**
     * Define las relaciones
     */
    @Override
    public void addRelations()
    {
        // Relacion con las lineas
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(180),
            (ListField)Tables.definitions.getDefinition(180).getItem(0),
            Messages.get("lineas")));

        // Base relations are added before the source is registered.
        super.addRelations();

        final Vector<Object> v = new Vector<Object>();
        v.add(getItem(3)); // fecha de fin
        v.add(getItem(2)); // fecha de comienzo
        // The 0 here is the type value handled by the only case in refreshWith. The vector lists
        // end date before start date.
        addSource(this, new FilterCondition(getHelper()), 0, v);
    }

    /**
     * Recalcula las horas de los partes de trabajo indicados, en bloques de 1000,
     * y guarda las que hayan cambiado.
     */
    @Override
    public void refreshWith(
        final DatabaseSession session,
        final Vector values,
        final int type,
        final int lastField,
        final ProgressDialog progress,
        final ProgressDialog subProgress)
    {
        // Verbose output stays off for the whole batch loop. The catch below swallows any
        // Exception, so the reset at the end still runs after one.
        session.setVerbose(false);

        // Se recorren los valores modificados
        try
        {
            Object[] result;
            int i;

            // Según el tipo
            switch(type)
            {
                // Only type 0 does work. Any other type just toggles verbosity off and back on.
                case 0:
                    // Values are cut into blocks of 1000. For example, 2500 ids give blocks 0–999,
                    // 1000–1999 and 2000–2499, each queried and saved separately.
                    for(int from = 0; from < values.size(); from += 1000)
                    {
                        final Vector<LongValue> v = new Vector<LongValue>();
                        for (i = from; i < values.size() && i < from + 1000; ++i)
                        {
                            // Every element of values must be a LongValue, or the cast throws and
                            // the remaining batches are skipped.
                            v.add((LongValue)values.get(i));
                        }

                        // Se consultan todos los valores existentes en la base de datos.
                        final Vector<FilterCondition> fltr = new Vector<FilterCondition>();
                        // The column order fixes the layout of each result row: 0 key, 1 end date,
                        // 2 start date, 3 stored hours.
                        fltr.add(new FilterCondition(getHelper()));
                        fltr.add(new FilterCondition(getItem(3)));
                        fltr.add(new FilterCondition(getItem(2)));
                        fltr.add(new FilterCondition(getItem(7)));
                        // This node restricts the query to the keys of the current block.
                        final FilterNode filterNode = new FilterNode(new FilterCondition(getHelper()), v);
                        final Vector filterNodes = new Vector();
                        filterNodes.add(filterNode);
                        result = session.queryFromStart(this, fltr, filterNodes).toArray();

                        final Vector<LongValue> modifiedValues = new Vector<LongValue>();
                        final Vector updatedValues = new Vector();

                        for (final LongValue dValue : v)
                        {
                            for (Object o : result)
                            {
                                final Vector av = (Vector)o;
                                // Each row is matched back to its key by scanning the whole result
                                // for every key in the block.
                                if (((Value)av.get(0)).equals(dValue))
                                {
                                    final Vector diffList = new Vector();
                                    final Value hourEnd = (Value)av.get(1); // hora de fin
                                    final Value hourBegin = (Value)av.get(2); // hora de inicio
                                    // If either date is empty, the hours become zero at scale 2.
                                    if (hourEnd.isEmpty2() || hourBegin.isEmpty2())
                                    {
                                        diffList.add(new CurrencyValue(0L, 2));
                                    }
                                    else
                                    {
                                        // Dividing milliseconds by 36000 gives hundredths of an
                                        // hour. For example, 1 h 30 min is 5,400,000 / 36000 =
                                        // 150, which fromCents at scale 2 turns into 1.50. If the
                                        // end is before the start, the result is negative.
                                        diffList.add(FixedPointMath.fromCents(Math.round((((DateTime)av.get(1)).getTimeInMillis() - ((DateTime) av.get(2)).getTimeInMillis()) / 36000d), 2));
                                    }
                                    // Only a result that differs from the stored hours in column 3
                                    // is queued for update.
                                    if(!((Value)diffList.firstElement()).equals(av.get(3)))
                                    {
                                        modifiedValues.add(dValue);
                                        // modifiedValues and updatedValues are parallel: the key
                                        // at position i gets the one-element row at position i.
                                        updatedValues.add(diffList);
                                    }
                                }
                            }
                        }

                        final Vector fields = new Vector();
                        fields.add(getItem(7));
                        // Only the hours field is written, for the changed keys of this block. The
                        // call is made even when no key changed.
                        session.updateAll(this, modifiedValues, fields, updatedValues);

                        // Se actualiza el indicador de progreso, si se desea informar
                        if(progress != null)
                        {
                            for(final LongValue dValue : v)
                            {
                                // reset is called once per key of the block.
                                progress.reset();
                            }

                            // Si se cancela el proceso, se sale
                            if(progress.isCancelled())
                            {
                                // This break leaves the block loop, so cancelling stops after the
                                // current block has already been saved.
                                break;
                            }
                        }

                        // Se actualiza el indicador de progreso parcial
                        if(subProgress != null)
                        {
                            for(final LongValue dValue : v)
                            {
                                subProgress.resetSubProgress();
                            }

                            // Si se cancela el proceso, se sale
                            if(subProgress.isCancelled())
                            {
                                // Cancelling the partial indicator ends the loop the same way,
                                // after this block's update.
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            // The error is printed and not rethrown. Blocks saved before it stay written, and the
            // caller is not told.
            e.printStackTrace();
        }

        session.setVerbose(true);
    }
    /** Same as {@link #getWorkPartsInstance()}, under the name its callers use. */
    public static WorkPart getInstance() {
        return getWorkPartsInstance();
    }
}
