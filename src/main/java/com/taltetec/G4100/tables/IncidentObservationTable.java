/*
 * Defines the hidden section for observaciones_incidencias_Resultado. Each row ties an incident
 * from section 84 and an agent from section 67 to a timestamp and a text. All four fields are
 * read-only, the text field is preselected, and the incident field serves as the summary.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;

public class IncidentObservationTable extends Section
{
  public IncidentObservationTable(DatabaseSession db)
  {
    super(db, "observaciones_incidencias_Resultado", Messages.get("observacionesResultado"), false, 150L);

    visible = false;
  }

  static public IncidentObservationTable getInstance()
  {
    return (IncidentObservationTable) DatabaseSession.getInstance().sections.getSection(149);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.sections.getSection(84)));
    addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));
    addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.sections.getSection(67)));
    addItem(new TextField(this,"observaciones", Messages.get("observaciones")));

    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);

    // Index 3 is the observaciones text field, the last one added.
    selectedIndex = 3;
    
    // The cast needs item 0 to stay a ListField. Moving a different field type to position 0 would
    // throw ClassCastException here.
    summary = (ListField)getItem(0);
  }
}
