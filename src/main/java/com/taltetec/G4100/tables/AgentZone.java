/*
 * Declares the agentes_zonas section, titled from the agentes and zonas messages. It has the same
 * layout as AgentRoute, except that the second list draws on registry definition 52. defineFields
 * adds the four fields first and only then flags them through the index constants, which match
 * that add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class AgentZone
  extends Section
{
  /**
   * Each value is the field's position in the addItem sequence of defineFields; none is final, so
   * a reassignment elsewhere changes what getItem reaches.
   */
  public static int agentIndex = 0;
  public static int zoneIndex = 1;
  public static int priorityIndex = 2;
  public static int notesIndex = 3;
  
  public AgentZone(DatabaseSession session)
  {
    super(session, "agentes_zonas", Messages.get("agentes") + " - " + Messages.get("zonas"), false, 247L);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.DefinitionRegistry.getDefinition(67)));
    addItem(new ListField(this, "id_zona", Messages.get("zona"), Tables.DefinitionRegistry.getDefinition(52)));
    addItem(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    
    // Every field is read-only, but only id_agente and id_zona are required.
    getItem(agentIndex).setReadOnly(true);
    getItem(zoneIndex).setReadOnly(true);
    getItem(priorityIndex).setReadOnly(true);
    getItem(notesIndex).setReadOnly(true);
    getItem(agentIndex).setRequired(true);
    getItem(zoneIndex).setRequired(true);
  }
}
