/*
 * Describes the distribuciones_guardadas table, which stores a saved grouping setup. It holds the
 * source table name, up to five group-by expressions with their operations, minimums, ranges,
 * calculations, column names, ordering, limit, and usage, last-use, run-on-entry and priority
 * columns. The constructor flags the table and sets its icon and titles. defineFields adds
 * thirty-one columns and locks all but a few of them by index. addRelations adds three filter
 * columns over registry tables 7, 8 and 38 before the inherited ones.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;

//------------------------------------------------------------------------
// Clase Tabla de Distribuciones Guardadas
public class SavedDistributionTable extends AttachmentBaseTable {

    public SavedDistributionTable(DatabaseSession session) {
        super(session, "distribuciones_guardadas", Messages.get("distribucionesGuardadas"), true, 7);
        flagged = true;
        image="informes.png";
        displayName = Messages.get("distribucionGuardada");
    }

    public static SavedDistributionTable getInstance() {
        return (SavedDistributionTable) DatabaseSession.getInstance().sessionHelper.getTable(6);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "tabla", Messages.get("tabla"), 50));
        // Grouping labels follow display number, not column name: agrupacion1 and agrupacion2 show
        // as 1 and 2, agrupacion3 as 5, and agrupacion_3 and agrupacion_4 as 3 and 4; the
        // operation columns use the same scheme.
        addField(new LookupField(this, "agrupacion1", Messages.get("agruparPor") + " 1", 400));
        addField(new LookupField(this, "agrupacion2", Messages.get("agruparPor") + " 2", 400));
        addField(new RelationField(this, "minimo1", Messages.get("minimo") + " 1", 2));
        addField(new RelationField(this, "minimo2", Messages.get("minimo") + " 2", 2));
        addField(new RelationField(this, "operacion1", Messages.get("operacion") + " 1", 2));
        addField(new RelationField(this, "operacion2", Messages.get("operacion") + " 2", 2));
        addField(new ReferenceField(this, "multiple", Messages.get("multiple"), new BooleanValue(false)));
        addField(new LookupField(this, "agrupacion3", Messages.get("agruparPor") + " 5", 400));
        addField(new RelationField(this, "operacion3", Messages.get("operacion") + " 5", 2));
        addField(new LookupField(this, "calculos", Messages.get("calculos"), 100));
        addField(new TextField(this, "nombres_columnas", Messages.get("columnas")));
        addField(new LookupField(this, "orden", Messages.get("orden"),1));
        addField(new RelationField(this, "limite", Messages.get("limite"), 3));
        addField(new RelationField(this, "resultados", Messages.get("resultados"),1));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
        addField(new TextField(this, "notas", Messages.get("notas")));
        addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        addField(new RelationField(this, "uso", Messages.get("uso"), 5));
        // The four range columns R1 to R4 each get a CurrencyValue of 100 with 2 as its second
        // argument, and their labels are fixed text rather than Messages keys.
        addField(new NumberField(this, "rango1","R1", 2, new CurrencyValue(100, 2)));
        addField(new NumberField(this, "rango2","R2", 2, new CurrencyValue(100, 2)));
        addField(new LookupField(this, "agrupacion_3", Messages.get("agruparPor") + " 3", 400));
        addField(new LookupField(this, "agrupacion_4", Messages.get("agruparPor") + " 4", 400));
        addField(new RelationField(this, "operacion_3", Messages.get("operacion") + " 3", 2));
        addField(new RelationField(this, "operacion_4", Messages.get("operacion") + " 4", 2));
        addField(new NumberField(this, "rango3","R3", 2, new CurrencyValue(100, 2)));
        addField(new NumberField(this, "rango4","R4", 2, new CurrencyValue(100, 2)));
        addField(new ImageField(this, "fecha_uso", Messages.get("fechaDeUltimoUso"), new CalendarDate(false)));
        addField(new ReferenceField(this, "ejecutar", Messages.get("ejecutarAlEntrar"), new BooleanValue(true)));
        addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
        // Indices follow addField order: 1 tabla, 2-3 agrupacion1/2, 4-5 minimo, 6-7 operacion1/2,
        // 8 multiple, 9 agrupacion3, 10 operacion3, 11-15 calculos to resultados, 19 uso, 20-21
        // rango1/2, 22-23 agrupacion_3/4, 24-25 operacion_3/4, 26-27 rango3/4, 28 fecha_uso. Left
        // unlocked are 0 nombre, 16 observaciones, 17 notas, 18 no_activo, 29 ejecutar and 30
        // prioridad; adding a field anywhere but the end shifts every index here.
        getField(1).setLocked(true);
        getField(2).setLocked(true);
        getField(3).setLocked(true);
        getField(22).setLocked(true);
        getField(23).setLocked(true);
        getField(9).setLocked(true);
        getField(4).setLocked(true);
        getField(5).setLocked(true);
        getField(6).setLocked(true);
        getField(7).setLocked(true);
        getField(24).setLocked(true);
        getField(25).setLocked(true);
        getField(10).setLocked(true);
        getField(8).setLocked(true);
        getField(11).setLocked(true);
        getField(12).setLocked(true);
        getField(13).setLocked(true);
        getField(14).setLocked(true);
        getField(15).setLocked(true);
        getField(19).setLocked(true);
        getField(28).setLocked(true);
        getField(20).setLocked(true);
        getField(21).setLocked(true);
        getField(26).setLocked(true);
        getField(27).setLocked(true);
        // Only uso and fecha_uso are excluded from sorting.
        getField(19).setSortable(false);
        getField(28).setSortable(false);
        // Index 18 is no_activo; index 16 is observaciones, the sole field marked read-only in
        // this table.
        defaultItem=getField(18);
        getField(16).setReadOnly(true);
    }

    @Override
    public void addRelations() {
        // All three filter columns use the first field of their table, cast to ListField, with the
        // same three flags; table 7 is also the number passed to the superclass constructor.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(7), (ListField) DefinitionRegistry.instance.getTable(7).getField(0), false, true, true));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(8), (ListField) DefinitionRegistry.instance.getTable(8).getField(0), false, true, true));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(38), (ListField) DefinitionRegistry.instance.getTable(38).getField(0), false, true, true));
        super.addRelations();
    }


}
