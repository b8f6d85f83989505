/*
 * Customises the inherited context form for an attachment table. At access level 4 or above, the
 * superclass's button bar is replaced by a single edit button. Its row collection adds panels for
 * fields 1, 5 and 4, each only when that field is not filterable.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class EditActionSections extends ContextMenu {
	public EditActionSections(AttachmentBaseTable source) {
		super(source);
		if (source.getAccessLevel() >= 4) {
			ImageButton imageButton = new ImageButton("editar.png", ThemeManager.largeSpacing);
			imageButton.setTooltip(Messages.get("editar"));
			// A click does nothing unless the inherited mode is 1. Otherwise element 0 of the
			// inherited selection is cast to LongValue and passed to the view editor, so the
			// selection must not be empty at that point.
			imageButton.addClickListener(e -> {
				if (mode != 1)
					return;
				MenuActions.showViewEditor((LongValue) selection.elementAt(0));
			});
			getPanelLayout().clearButtons();
			getPanelLayout().addButton(imageButton);
			getPanelLayout().getPanel().updateUI();
		}
	}

	@Override
	protected void collectRowValues(Vector panels, Vector sections, Vector tabTitles, Vector tabPanels) {
		// Panels go into the last group of the last section of panels, in the order 1, 5, 4, so
		// that section and its last group must already exist.
		if (!source.getField(1).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));
		if (!source.getField(5).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(5))));
		if (!source.getField(4).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getField(4))));

	}
}
