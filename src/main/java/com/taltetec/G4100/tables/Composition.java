/*
 * Describes composition lines that attach a child article to a parent article, both listed from
 * registry table 64. defineFields adds seven fields in a fixed order and flags parent, child,
 * quantity and variable quantity read-only. It requires the parent, locks the position, makes the
 * position the first item and uses the parent as the summary. getInstance returns the shared
 * instance from the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

// Líneas con las composiciones (líneas "hijas") de un artículo.
public class Composition extends Section
{

public Composition(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "composiciones", Messages.get("composiciones"), false, 168L);
}

public static Composition getInstance()
{
    // Slot 167 of the session helper must hold a Composition, or the cast throws
    // ClassCastException.
    return (Composition) DatabaseSession.getInstance().s_sessionhelper.getTable(167);
}

@Override
public void defineFields()
{
    addField(new ListField(this, "id_articulo_padre", Messages.get("composicion"), DefinitionRegistry.definitions.getTable(64)));// 0
    addField(new ListField(this, "id_articulo", Messages.get("articulo"), DefinitionRegistry.definitions.getTable(64)));// 1
    addField(new LookupField(this, "acabado", Messages.get("acabado"), 20));// 2
    // The quantity's decimals come from decimales_cantidades_composicion, whose value must be an
    // Integer.
    addField(new DecimalField(this, "cantidad", Messages.get("cantidad"), ((Integer) DefinitionRegistry.variables.getVariable("decimales_cantidades_composicion").getValue()).intValue()));// 3
    // The variable-quantity flag starts as BooleanValue(true), unlike the false defaults in
    // Combination and SavedImportColumn.
    addField(new ReferenceField(this, "cantidad_variable", Messages.get("cantidadVariable"), new BooleanValue(true)));// 4
    addField(new TextField(this, "si_acabado", Messages.get("siAcabado")));// 5
    addField(new RelationField(this, "posicion", Messages.get("posicion"), 3));// 6
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    // Only the parent list is marked required; finish and its condition text (indices 2 and 5)
    // stay editable and optional.
    getItem(0).setRequired(true);
    getItem(6).setLocked(true);
    // The position at index 6 becomes the first item even though it was added last; the summary
    // cast needs index 0 to stay a ListField.
    this.firstItem = getItem(6);
    this.summary = (ListField) getItem(0);
}

}
