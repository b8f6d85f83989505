/*
 * Describes the collaborations table as a Section of seven fields: an agent list pointing at
 * registry table 67, an article list pointing at table 64, a function, a commission percentage, a
 * commission amount, an exempt quantity and remarks. defineFields adds the fields in a fixed
 * order, so each getItem index matches its trailing number comment, and then flags the first five
 * read-only. getReferencedFields exposes only the article list.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

// Colaboraciones de agentes en artículos.
public class Collaboration extends Section
{

public Collaboration(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "colaboraciones", Messages.get("colaboraciones"), false, 234L);
}

public static Collaboration getInstance()
{
    // Fetches slot 233 from the shared session helper and casts it, so a ClassCastException
    // follows if that slot holds another type.
    return (Collaboration) DatabaseSession.getInstance().s_sessionhelper.getTable(233);
}

@Override
public void defineFields()
{
    addField(new ListField(this, "id_agente", Messages.get("agente"), DefinitionRegistry.definitions.getTable(67)));// 0
    addField(new ListField(this, "id_articulo", Messages.get("articulo"), DefinitionRegistry.definitions.getTable(64)));// 1
    addField(new LookupField(this, "funcion", Messages.get("funcion"), 20));// 2
    addField(new NumberField(this, "comision", "% " + Messages.get("comision")));// 3
    // The decimal places come from the decimales_precios_totales variable; its value must be an
    // Integer, or the cast throws ClassCastException.
    addField(new DecimalField(this, "importe_comision", Messages.get("importeComision"), ((Integer) DefinitionRegistry.variables.getVariable("decimales_precios_totales").getValue()).intValue()));// 4
    addField(new DecimalField(this, "cantidad_exenta", Messages.get("cantidadExenta"), ((Integer) DefinitionRegistry.variables.getVariable("decimales_cantidades_ventas").getValue()).intValue()));// 5
    addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));// 6
    // Indices 0 to 4 depend on the addField order above, so inserting an earlier field would shift
    // these flags onto other fields; exempt quantity (5) and remarks (6) stay editable.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
}

@Override
public Vector getReferencedFields()
{
    // A new Vector is built on each call and holds only the article list at index 1; the agent
    // list is not included.
    Vector v = new Vector();
    v.add((ListField) getItem(1));
    return v;
}

}
