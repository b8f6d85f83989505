/*
 * Defines the hidden "planos" table on top of AttachmentBaseTable, with four fields and two
 * relations to other table definitions. The shared instance is not built here but read from the
 * session helper's registry at index 10 and cast to this class. In defineFields the order of the
 * addItem calls sets each field's getItem index.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;

/**
 * Planos.
 */
public class Blueprint extends AttachmentBaseTable
{
    /**
     * Se construye a partir de la sesión.
     */
    public Blueprint(final DatabaseSession session)
    {
        super(session, "planos", Messages.get("planos"), true, 11L);

        // Hidden tables keep their definition, fields and relations. Only the visible flag is
        // cleared.
        visible = false;
        image = "ficheros-generico.png";
        displayName = Messages.get("plano");
    }

    /**
     * Instancia de la tabla
     */
    public static Blueprint getBlueprintsInstance()
    {
        // The cast only succeeds if the definition registered at index 10 is a Blueprint. Any
        // other type there throws ClassCastException.
        return (Blueprint)DatabaseSession.getInstance().sessionHelper.getDefinition(10);
    }

    /**
     * Define los campos de la tabla
     */
    @Override
    public void defineFields()
    {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new ListField(this, "fondo", Messages.get("fondo"), Tables.definitions.getDefinition(3)));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addItem(new ListField(this, "persona", Messages.get("persona"), Tables.definitions.getDefinition(57)));
    }


    /**
     * Define las relaciones
     */
    @Override
    public void addRelations()
    {
        // The cast requires item 0 of definition 11 to be a ListField. It fails at startup if that
        // table's field order changes.
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(11),
            (ListField)Tables.definitions.getDefinition(11).getItem(0), false, true, true));

        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(87),
            (ListField)Tables.definitions.getDefinition(87).getItem(6), false));

        // The table's own relations are registered before the inherited ones from
        // AttachmentBaseTable.
        super.addRelations();
    }
    /** Same as {@link #getBlueprintsInstance()}, under the name its callers use. */
    public static Blueprint getInstance() {
        return getBlueprintsInstance();
    }
}
