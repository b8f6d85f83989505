package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Presentaciones.
 */
public class Presentation extends AttachmentBaseTable
{
    /**
     * Se construye a partir de la sesión.
     */
    public Presentation(final DatabaseSession session)
    {
        super(session, "presentaciones", Messages.get("presentaciones"), true, 282L);
    }

    /**
     * Instancia de la tabla
     */
    public static Presentation getPresentationsInstance()
    {
        // The cast requires the definition registered under this number to be a Presentation.
        return (Presentation)DatabaseSession.getInstance().sessionHelper.getDefinition(281);
    }

    /**
     * Define los campos de la tabla
     */
    @Override
    public void defineFields()
    {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        // Index 0 is nombre.
        selectedIndex = 0;
    }

    /**
     * Define las relaciones
     */
    @Override
    public void addRelations()
    {
        // Item 91 of the referenced definition must be a ListField for this cast. The base class
        // adds its relations afterwards.
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(64),
            (ListField)Tables.definitions.getDefinition(64).getItem(91)));

        super.addRelations();
    }
    /** Same as {@link #getPresentationsInstance()}, under the name its callers use. */
    public static Presentation getInstance() {
        return getPresentationsInstance();
    }
}
