/*
 * Links purchases and resources through two read-only lists, a purchase invoice from registry
 * table 129 and a resource from table 302. getReferencedFields returns only the resource list, and
 * getInstance returns the shared instance from the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

// Relación entre las compras y los recursos.
public class PurchaseResource extends Section
{

public PurchaseResource(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "compras_recursos", Messages.get("compras") + " - " + Messages.get("recursos"), false, 392L);
}

public static PurchaseResource getInstance()
{
    // Slot 391 of the session helper must hold a PurchaseResource, or the cast throws.
    return (PurchaseResource) DatabaseSession.getInstance().s_sessionhelper.getTable(391);
}

@Override
public void defineFields()
{
    addField(new ListField(this, "compra", Messages.get("facturaDeCompras"), DefinitionRegistry.definitions.getTable(129)));// 0
    addField(new ListField(this, "recurso", Messages.get("recurso"), DefinitionRegistry.definitions.getTable(302)));// 1
    // Both lists are read-only; their indices follow the addField order above.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
}

@Override
public Vector getReferencedFields()
{
    // A fresh Vector is built on each call with the resource list at index 1; the purchase list at
    // index 0 is left out.
    Vector v = new Vector();
    v.add((ListField) getItem(1));
    return v;
}

}
