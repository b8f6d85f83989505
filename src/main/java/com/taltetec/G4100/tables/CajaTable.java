/*
 * Describes the cajas table. The constructor sets its storage name, its plural and singular titles
 * and its icon. defineFields declares six columns, including a list over registry table 67 and one
 * over the payment-type list. addRelations adds four filter columns on other registry tables, then
 * the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

//------------------------------------------------------------------------
// Clase Tabla de Caja
public class CajaTable extends AttachmentBaseTable {

    public CajaTable(DatabaseSession session) {
        super(session, "cajas", Messages.get("cajas"), true, 111);
        image = "caja.png";
        displayName = Messages.get("caja");
    }

    public static CajaTable getInstance() {
        // Returns registry entry 110 cast to CajaTable; any other type stored there raises
        // ClassCastException.
        return (CajaTable) DatabaseSession.getInstance().sessionHelper.getTable(110);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addField(new ListField(this, "agente", Messages.get("agente"), DefinitionRegistry.instance.getTable(67)));
        addField(new ListField(this, "tratamiento_electronico", Messages.get("tratamientoElectronico"), CashRegisterPaymentType.create()));
        // The IP label is a literal rather than a Messages key, so it is shown untranslated in
        // every language.
        addField(new LookupField(this,"ip", "IP", 50));
        addField(new RelationField(this, "puerto", Messages.get("puerto"), 8));
    }

    @Override
    public void addRelations() {
        // Each line fetches the table twice and casts the field at the given index to ListField;
        // an index holding another field type throws ClassCastException when relations are built.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(143), (ListField) DefinitionRegistry.instance.getTable(143).getField(3), false));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(76), (ListField) DefinitionRegistry.instance.getTable(76).getField(15), false));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(79), (ListField) DefinitionRegistry.instance.getTable(79).getField(15), false));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(78), (ListField) DefinitionRegistry.instance.getTable(78).getField(31), false));
        super.addRelations();
    }
}
