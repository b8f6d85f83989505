/*
 * Defines the "certificados" table: defineFields builds its twelve columns, and addRelations links
 * seven other registry tables to it before the base class adds its own relations. Dates are
 * wrapped in CalendarDate, people and entities list registry table 57, and validity lists
 * ValidezCertificado. The shared instance is the session helper's table 294.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class CertificatesTable extends AttachmentBaseTable {

    public CertificatesTable(final DatabaseSession databaseSession) {
        super(databaseSession, "certificados", Messages.get("certificados"), true, 295L);
        optional = false;
    }

    public static CertificatesTable getInstance() {
        return (CertificatesTable) DatabaseSession.getInstance().sessionHelper.getTable(294);
    }

    @Override
    public void defineFields() {
        // Only this first date passes true to CalendarDate; the start and end dates at indices 8
        // and 9 pass false.
        addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
        // Person, producing entity, holding entity and third party all list rows of registry table
        // 57, so they share one source table.
        addItem(new ListField(this, "persona", Messages.get("persona"), Tables.DefinitionRegistry.getTable(57)));
        addItem(new LookupField(this, "referencia", Messages.get("referencia"), 120));
        addItem(new LookupField(this, "expediente", Messages.get("expediente"), 50));
        addItem(new ListField(this, "entidad_productora", 
                Messages.get("entidadProductora"), Tables.DefinitionRegistry.getTable(57)));
        addItem(new ListField(this, "entidad_poseedora", 
                Messages.get("entidadPoseedora"), Tables.DefinitionRegistry.getTable(57)));
        addItem(new ListField(this, "tercero", Messages.get("tercero"), Tables.DefinitionRegistry.getTable(57)));
        addItem(new ListField(this, "validez", Messages.get("validez"), ValidezCertificado.getInstance()));
        addItem(new ImageField(this, "fecha_comienzo", Messages.get("fechaDeComienzo"), new CalendarDate(false)));
        addItem(new ImageField(this, "fecha_fin", Messages.get("fechaDeFin"), new CalendarDate(false)));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addItem(new TextField(this, "notas", Messages.get("notas")));
        // Counting addItem calls from zero, index 2 is referencia, the selected column here.
        selectedIndex = 2;
        // Indices 0, 1, 2 and 10 (fecha, persona, referencia, observaciones) are made read-only;
        // the other columns are not touched here.
        getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);
        getItem(2).setReadOnly(true);
        getItem(10).setReadOnly(true);
    }

    @Override
    public void addRelations() {
        // Each relation casts an item of another registry table to ListField, so a change in that
        // table's column order can make the cast throw ClassCastException; tables 91 to 99 all use
        // item 15.
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(345), 
                (ListField) Tables.DefinitionRegistry.getTable(345).getItem(0), false));
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(91), 
                (ListField) Tables.DefinitionRegistry.getTable(91).getItem(15), false));
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(93), 
                (ListField) Tables.DefinitionRegistry.getTable(93).getItem(15), false));
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(95), 
                (ListField) Tables.DefinitionRegistry.getTable(95).getItem(15), false));
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(97), 
                (ListField) Tables.DefinitionRegistry.getTable(97).getItem(15), false));
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(99), 
                (ListField) Tables.DefinitionRegistry.getTable(99).getItem(15), false));
        // Unlike the rest, this relation passes the localized label "emisiones" in place of the
        // boolean flag, using another FilterColumn constructor.
        addRelation(new FilterColumn(
                Tables.DefinitionRegistry.getTable(355), 
                (ListField) Tables.DefinitionRegistry.getTable(355).getItem(0), Messages.get("emisiones")));
        // The base class's relations are added after the seven declared here.
        super.addRelations();
    }
}
