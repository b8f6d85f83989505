/*
 * Context menu view over an AttachmentBaseTable. For users at permission level 4 or above it adds
 * an edit button that calls MenuActions.showTpvScreenEditor with the first selected entry. It
 * builds row widgets from the table's first four columns. After a duplicate, it copies the
 * ElementosPantallasTpv rows of the source id onto the new id.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ElementosPantallasTpv;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class ItemEditorPanel extends ContextMenu {

  public ItemEditorPanel(AttachmentBaseTable source) {
    super(source);
    // The edit button is only offered from permission level 4 upwards
    if (source.getPermissionLevel() >= 4) {
      ImageButton widget = new ImageButton("editar.png", //$NON-NLS-1$
          ThemeManager.largeSpacing);
      widget.setTooltip(Messages.get("editar")); //$NON-NLS-1$
      widget.addActionListener3(
          (ActionEvent e) -> {
            // Clicks are ignored unless the inherited mode field equals 1. Only then is the first
            // entry of selection read and cast to LongValue.
            if (mode != 1) {
              return;
            }
            MenuActions.showTpvScreenEditor((LongValue) selection.elementAt(0));
          });
      // The separator and button go into the inherited panel layout, and updateUI then refreshes
      // its component so the new button is shown.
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
    if (!source.getColumn(1).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(new ButtonPanel(new FilterCondition(source.getColumn(1))));
    }
    if (!source.getColumn(2).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(new ButtonPanel(new FilterCondition(source.getColumn(2))));
    }
    if (!source.getColumn(3).isHidden()) {
      ((Vector) ((Vector) groups.lastElement()).lastElement())
          .add(buildElement(new FilterCondition(source.getColumn(3))));
    }
  }

  @Override
  protected void collectLinks(Vector e, Vector d) {}

  @Override
  public void afterDuplicate(LongValue projectId, LongValue duplicatedProjectId) {
    Vector fields = new Vector<>();
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(2)));
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(3)));
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(4)));
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(5)));
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(6)));
    fields.add(new FilterCondition(
        ElementosPantallasTpv.getInstance().getColumn(7)));
    Vector params = new Vector<>();
    params.add(new FilterNode(new FilterCondition(ElementosPantallasTpv
        .getInstance().getColumn(0)), projectId));
    Vector invoiceLines = DatabaseSession.getInstance().queryOrderedFlagFull(
        ElementosPantallasTpv.getInstance(), fields, params,
        0, null, null, false, false, false);
    // Prefixing the new id lines each row up with the column list built below. A six-value row
    // c2..c7 becomes seven values, duplicatedProjectId followed by c2..c7, matching columns 0, 2,
    // 3, 4, 5, 6, 7. With no matching rows the loop does nothing and an empty vector is passed on.
    for (Vector element : (Vector<Vector>) invoiceLines) {
      element.insertElementAt(duplicatedProjectId, 0);
    }
    Vector columns = new Vector<>();
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(0));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(2));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(3));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(4));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(5));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(6));
    columns
        .add(ElementosPantallasTpv.getInstance().getColumn(7));
    // This column order must stay in step with the read field list and the insert at index 0
    // above.
    DatabaseSession.getInstance().queryAll(
        ElementosPantallasTpv.getInstance(), columns, invoiceLines, false);
  }

}
