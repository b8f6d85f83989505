/*
 * Gives users with access level 4 or more an edit button that opens the custom tables editor for
 * the single selected record. It also builds the record's view from source items 0, 5 and 6, where
 * the first two become action rows and the last becomes a separate notes section. No links are
 * collected.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class EditAction
 extends ContextMenu {

  public EditAction(AttachmentBaseTable table) {
    super(table);
    if(table.getAccessLevel() >= 4) {
      ImageButton b = new ImageButton("editar.png",ThemeManager.largeSpacing);
      b.setTooltip(Messages.get("editar"));
      b.addActionListener3(event -> {
        if(mode != 1) return;
        MenuActions.showCustomTablesEditor((LongValue)selection.elementAt(0));
      });
      getPanelLayout().addSeparator();
      getPanelLayout().addButton(b);
      // updateUI refreshes the panel after the separator and button are added to an already built
      // layout.
      getPanelLayout().getComponent().updateUI();
    }
  }

  @Override
  protected void collectRowValues(Vector held,Vector actions,Vector headers,Vector notes) {
    // Rows go into the innermost vector of the last group in held, and empty items add no row.
    if(!source.getItem(0).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new ActionRow(
        new FilterCondition(source.getItem(0))));
    if(!source.getItem(5).isEmpty())
      ((Vector)((Vector)held.lastElement()).lastElement())
       .add(new ActionRow(
        new FilterCondition(source.getItem(5))));
    // The header and its notes group are added together, so headers and notes stay index-aligned.
    if(!source.getItem(6).isEmpty()) {
      headers.add(Messages.get("notas"));
      notes.add(new Vector());
      ((Vector)notes.lastElement()).add(new Vector());
      ((Vector)((Vector)notes.lastElement()).
       lastElement()).add(
        buildElement(
         new FilterCondition(source.getItem(6))));
    }
  }

  @Override
  protected void collectLinks(Vector held,Vector actions) {
  }
}
