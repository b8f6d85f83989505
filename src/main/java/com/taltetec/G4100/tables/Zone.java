/*
 * Defines zones with five fields: a name, a country list from CountryTypes, provinces, postal
 * codes and remarks. addRelations links item 20 of registry table 57 and the zone column of table
 * 246, whose index comes from AgentZone.zoneIndex, and then adds the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

// Definición de zonas.
public class Zone extends AttachmentBaseTable
{

public Zone(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "zonas", Messages.get("zonas"), true, 53L);
    this.image = "zonas.png";
}

public static Zone getInstance()
{
    // Slot 52 of the session helper must hold a Zone, or the cast throws.
    return (Zone) DatabaseSession.getInstance().s_sessionhelper.getTable(52);
}

@Override
public void defineFields()
{
    addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));// 0
    // The country list is obtained through CountryTypes.create rather than a getInstance lookup.
    addField(new ListField(this, "pais", Messages.get("pais"), CountryTypes.create()));// 1
    // Provinces uses the longer LookupField form, with two extra arguments: 8 and registry table
    // 53.
    addField(new LookupField(this, "provincias", Messages.get("provincias"), 80, 8, DefinitionRegistry.definitions.getTable(53)));// 2
    addField(new LookupField(this, "cp", Messages.get("codigoPostal"), 80));// 3
    addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));// 4
}

@Override
public void addRelations()
{
    // This column uses the two-argument FilterColumn form, with no flag or caption.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(57), (ListField) DefinitionRegistry.definitions.getTable(57).getItem(20)));
    // The item index is read from AgentZone.zoneIndex rather than written as a literal, so it
    // follows that class; this column carries the agentes caption.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(246), (ListField) DefinitionRegistry.definitions.getTable(246).getItem(AgentZone.zoneIndex), Messages.get("agentes")));
    super.addRelations();
}

}
