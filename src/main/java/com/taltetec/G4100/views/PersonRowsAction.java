/*
 * Builds the read view of a person-linked record from source items 0 to 3. Each non-empty item
 * becomes a different row type in the current group. One RecordFormController on the persona table
 * is created per call and shared by the profile panel and the BlankPanel, which is placed in a new
 * group after the rows.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class PersonRowsAction
 extends ContextMenu {

  public PersonRowsAction(AttachmentBaseTable table) {
    super(table);
  }

  @Override
  protected void collectRowValues(Vector held,Vector actions,Vector headers,Vector notes) {
    // The same controller instance is passed to ReadPanelWithProfile and BlankPanel so both work
    // on one persona form.
    RecordFormController controller = new RecordFormController(PersonaTable.getPersonaTable(),Messages.get("persona"));
    if(!source.getItem(0).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new ActionRow(
        new FilterCondition(source.getItem(0))));
    if(!source.getItem(1).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new ReadPanelWithProfile(
        new FilterCondition(source.getItem(1)),controller));
    if(!source.getItem(2).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new FieldRow(
        new FilterCondition(source.getItem(2))));
    if(!source.getItem(3).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new LinkedTextRow(
        new FilterCondition(source.getItem(3))));
    ((Vector)held.lastElement()).add(new Vector());
    // A fresh inner vector has just been appended, so the BlankPanel goes into a new group. It is
    // added only when item 1 exists, the same condition as for the profile panel sharing its
    // controller.
    if(!source.getItem(1).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new BlankPanel(controller));
  }
}
