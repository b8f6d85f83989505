/*
 * When the generic importer permission is set, adds an import button that opens the entity panel
 * for the first selected id in mode 1. Its form places field 0 on the last row and field 5 on a
 * notes tab.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class ImportActions extends ContextMenu {
    public ImportActions(AttachmentBaseTable table) {
        super(table);

        if(RolePermissions.genericImporter) {
            ImageButton importButton = new ImageButton("importar.png", ThemeManager.largeSpacing);
            importButton.setTooltip(Messages.get("importar"));
            importButton.addActionListener3(actionEvent -> {
                // Only mode 1 reacts, and any other mode ignores the click.
                if(mode == 1)	{
                    MenuActions.openEntityPanelFor((LongValue) selection.elementAt(0));
                }
            });

            this.getPanelLayout().addSeparator();
            this.getPanelLayout().addButton(importButton);
            this.getPanelLayout().getPanel().updateUI();
        }
    }

    @Override
    protected void collectRowValues(Vector pages, Vector rows, Vector cells, Vector fields) {
        // Needs pages to hold at least one page with a row, because field 0 is appended to that
        // last row.
        if (!source.getField(0).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));
        if (!source.getField(5).isHidden()) {
            cells.add(Messages.get("notas"));
            fields.add(new Vector());
            ((Vector) fields.lastElement()).add(new Vector());
            ((Vector) ((Vector) fields.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getField(5))));
        }
    }

    /**
     * The empty body means this view adds nothing to links or labels.
     */
    @Override
    protected void collectLinks(Vector links, Vector labels) {
    }
}
