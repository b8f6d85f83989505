/*
 * A page showing an edit view for the given table, built by MenuActions. refresh saves the view
 * and stores its header as the page's single item, which getItems then returns. Before any
 * refresh, getItems gives an empty Vector.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GridBagConstraints;
import java.util.Vector;

public class CreatePage extends Page {

	public AttachmentBaseTable entity;
	ContextMenu view;
	Vector selected = new Vector();

	public CreatePage(AttachmentBaseTable entity, String subtitle) {
		super(Messages.format("crear1", new String[] { entity.getTableName() }), subtitle);
		this.entity = entity;
		view = MenuActions.createViewFor(entity);
		view.close();
		view.relinkRecords();
		panel.add(view.getPanel(), new GridBagConstraints(0, 2, 10, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
	}

	@Override
	public Vector getItems() {
		return selected;
	}

	@Override
	public void refresh() {
		view.save();
		selected = new Vector();
		selected.add(view.getHeader());
	}

	@Override
	public void unload() {
	}

}
