/*
 * Context menu view over an AttachmentBaseTable. For permission level 4 or above it adds an edit
 * button that calls MenuActions.showFlatLayoutEditor with the first selected entry. Its row
 * widgets come from columns 0, 2 and 3, and it contributes no links.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.forms.panels.FieldRow;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class ItemSummaryPanel extends ContextMenu {

  public ItemSummaryPanel(AttachmentBaseTable source) {
    super(source);
    // The edit button is only offered from permission level 4 upwards
    if (source.getPermissionLevel() >= 4) {
      ImageButton widget = new ImageButton("editar.png", //$NON-NLS-1$
          ThemeManager.largeSpacing);
      widget.setTooltip(Messages.get("editar")); //$NON-NLS-1$
      widget.addActionListener3(
          (ActionEvent e) -> {
            // The click is ignored unless the inherited mode field is 1. In that case the first
            // selection entry is cast to LongValue.
            if (mode != 1) {
              return;
            }
            MenuActions.showFlatLayoutEditor((LongValue) selection.elementAt(0));
          });
      getPanelLayout().addSeparator();
      getPanelLayout().addButton(widget);
      getPanelLayout().getComponent().updateUI();
    }
  }

  @Override
  protected void collectRowValues(Vector groups, Vector f, Vector h, Vector i) {
    if (!source.getColumn(0).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(new ActionRow(new FilterCondition(source.getColumn(0))));
    }
    if (!source.getColumn(2).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(new ActionRow(new FilterCondition(source.getColumn(2))));
    }
    if (!source.getColumn(3).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(new FieldRow(new FilterCondition(source.getColumn(3))));
    }
  }

  @Override
  protected void collectLinks(Vector e, Vector d) {}

}
