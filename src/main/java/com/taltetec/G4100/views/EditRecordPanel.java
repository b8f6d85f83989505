/*
 * Context panel for an AttachmentBaseTable that puts fields 0–2 into the base form. When the
 * table's page size is at least 4, it clears the panel layout's children and adds one edit button
 * that opens the calculated-fields editor for the selected record. No link tables are contributed.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.util.Vector;

public class EditRecordPanel extends ContextMenu {
    public EditRecordPanel(AttachmentBaseTable source) {
        super(source);

        if (source.getPageSize() >= 4) {
            ImageButton editFields = new ImageButton("editar.png", ThemeManager.LARGE_SPACING);
            editFields.setTooltip(Messages.get("editar"));
            editFields.addActionListener3(e -> {

                // Clicks do nothing unless mode is 1; the first selected element is then cast to
                // LongValue, so at least one element must be selected.
                if (mode != 1) {
                    return;
                }

                MenuActions.showCalculatedFieldsEditor((LongValue) selection.elementAt(0));
            });

            getPanelLayout().clear();
            getPanelLayout().addChild(editFields);

            // The header is refreshed after the children change so the new button is shown.
            getPanelLayout().getHeader().updateUI();
        }
    }

    @Override
    protected void collectRowValues(Vector toClose, Vector rows, Vector titles, Vector rowContainers) {

        // Leer los campos por defecto

        if (!source.getField(0).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(buildElement(new FilterCondition(source.getField(0))));

        if (!source.getField(1).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(buildElement(new FilterCondition(source.getField(1))));

        if (!source.getField(2).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(buildElement(new FilterCondition(source.getField(2))));

    }

    /**
     * Empty override: the passed Vectors are left unchanged, so this panel adds no link tables.
     */
    @Override
    protected void collectLinks(Vector toClose, Vector tables) {
    }
}
