/*
 * Defines the "procedimientos" table with seven fields, some set read-only. The "no_activo"
 * reference field is made the default item. Four relations to other definitions are added before
 * the inherited ones. The shared instance comes from the session helper at index 195. Every
 * getItem index used here follows the order of the addItem calls in defineFields, so reordering
 * them changes which field each index refers to.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Procedimientos.
 */
public class Procedure extends AttachmentBaseTable
{
    /**
     * Se construye a partir de la sesión.
     */
    public Procedure(final DatabaseSession session)
    {
        super(session, "procedimientos", Messages.get("procedimientos"), true, 196L);

        image = "procedimientos.png";
    }

    /**
     * Instancia de la tabla
     */
    public static Procedure getProceduresInstance()
    {
        // The cast assumes the definition at index 195 is a Procedure, and throws
        // ClassCastException otherwise.
        return (Procedure)DatabaseSession.getInstance().sessionHelper.getDefinition(195);
    }

    /**
     * Define los campos de la tabla
     */
    @Override
    public void defineFields()
    {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 80));
        // Both date fields use CalendarDate but pass opposite flags, true here and false for
        // fecha_fin.
        addItem(new ImageField(this, "fecha_alta", Messages.get("fechaDeAlta"), new CalendarDate(true)));
        addItem(new ImageField(this, "fecha_fin", Messages.get("fechaDeFin"), new CalendarDate(false)));
        addItem(new ListField(this, "responsable", Messages.get("responsable"), Tables.definitions.getDefinition(67)));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
        addItem(new TextField(this, "notas", Messages.get("notas")));
        // The flag field starts from a BooleanValue of false.
        addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        selectedIndex = 0;

        // By the add order, index 6 is the "no_activo" field (0 nombre, 1 fecha_alta, 2 fecha_fin,
        // 3 responsable, 4 observaciones, 5 notas, 6 no_activo).
        defaultItem = getItem(6);

        // Se fijan atributos
        getItem(0).setReadOnly(true);
        // Indexes 1, 3 and 4 are fecha_alta, responsable and observaciones. fecha_fin, notas and
        // no_activo are not changed here.
        getItem(1).setReadOnly(true);
        getItem(3).setReadOnly(true);
        getItem(4).setReadOnly(true);
    }

    /**
     * Define las relaciones
     */
    @Override
    public void addRelations()
    {
        // Relacion con la lista de verificación
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(250),
            (ListField)Tables.definitions.getDefinition(250).getItem(0), false, false, true,
            Messages.get("listaDeVerificacion")));

        // This relation and the one to definition 312 both cast item 1 of their table to
        // ListField. A different field type at that position throws ClassCastException.
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(251),
            (ListField)Tables.definitions.getDefinition(251).getItem(1), false));

        // Relacion con las incidencias
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(84),
            (ListField)Tables.definitions.getDefinition(84).getItem(22), false));

        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(312),
            (ListField)Tables.definitions.getDefinition(312).getItem(1), false));

        // Base relations come last, after the four table-specific ones.
        super.addRelations();
    }
    /** Same as {@link #getProceduresInstance()}, under the name its callers use. */
    public static Procedure getInstance() {
        return getProceduresInstance();
    }
}
