/*
 * A context menu for attachment tables. Users with access level 4 or above get a single edit
 * button in place of the inherited buttons. Each row is built from columns 0, 1, 2 and 6, skipping
 * any that are hidden.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class EditablePanel extends ContextMenu
{
   public EditablePanel(AttachmentBaseTable table)
   {
      super(table);

      if (table.getAccessLevel() < 4) return;

      ImageButton editButton = new ImageButton("editar.png", ThemeManager.largeSpacing);
      editButton.setTooltip(Messages.get("editar"));
      editButton.addActionListener3(e ->
      {
         // The button acts only in mode 1, passing the first selected element, cast to LongValue,
         // to the cell color editor.
         if (mode != 1) return;
         MenuActions.showCellColorEditor((LongValue)selection.elementAt(0));
      });

      // Clearing first leaves the edit button as the panel's only component.
      getPanelLayout().clear();
      getPanelLayout().add(editButton);
      getPanelLayout().getComponent().updateUI();
   }

   @Override
   protected void collectRowValues(Vector data, Vector headers, Vector groupLocations, Vector actionLocations)
   {
      // Each visible column is appended to the last inner vector of the last row; column 2 gets a
      // ButtonPanel and the others get an ActionRow.
      if (!source.getColumn(0).isHidden()) ((Vector)((Vector)data.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(0))));
      if (!source.getColumn(1).isHidden()) ((Vector)((Vector)data.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(1))));
      if (!source.getColumn(2).isHidden()) ((Vector)((Vector)data.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(2))));
      if (!source.getColumn(6).isHidden()) ((Vector)((Vector)data.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(6))));
   }

   @Override
   protected void collectLinks(Vector groupLinks, Vector actionLinks)
   {
   }
}
