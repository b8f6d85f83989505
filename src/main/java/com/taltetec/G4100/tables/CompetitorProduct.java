package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Productos de la competencia.
 */
public class CompetitorProduct extends AttachmentBaseTable
{
    /**
     * Se construye a partir de la sesión.
     */
    public CompetitorProduct(final DatabaseSession session)
    {
        super(session, "productos_competencia", Messages.get("productosCompetencia"), true, 193L);
    }

    /**
     * Instancia de la tabla
     */
    public static CompetitorProduct getCompetitorProductsInstance()
    {
        // The cast requires the definition registered under this number to be a CompetitorProduct.
        return (CompetitorProduct)DatabaseSession.getInstance().sessionHelper.getDefinition(192);
    }
    /**
     * Define los campos de la tabla
     */
    @Override
    public void defineFields()
    {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        // This points at the same definition that the relation below filters through its item 84,
        // which must be a ListField for that cast.
        addItem(new ListField(this, "persona_asociada", Messages.get("personaAsociada"), Tables.definitions.getDefinition(57)));
        addItem(new TextField(this, "notas", Messages.get("notas")));

        // Se fijan atributos
        getItem(0).setReadOnly(true);
    }

    /**
     * Define las relaciones
     */
    @Override
    public void addRelations()
    {
        // Relación con las personas
        addRelation(new FilterColumn(
            Tables.definitions.getDefinition(57),
            (ListField)Tables.definitions.getDefinition(57).getItem(84), false));

        // Runs after the relation with the personas.
        super.addRelations();
    }
    /** Same as {@link #getCompetitorProductsInstance()}, under the name its callers use. */
    public static CompetitorProduct getInstance() {
        return getCompetitorProductsInstance();
    }
}
