/*
 * Adds a separator and a run button to a table's context menu, and the button opens the advanced
 * reports view for the first selected record.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.panels.ImageButton;

public class ExecuteAction2 extends ContextMenu {

	public ExecuteAction2(AttachmentBaseTable sc) {
		super(sc);
		
		ImageButton ex=new ImageButton("ejecutar.png",ThemeManager.largeSpacing);
		ex.setTooltip(Messages.get("ejecutar"));
		ex.addActionListener3(event->{
			// The click does nothing unless mode is 1, so selection.get(0) is read only in that
			// mode.
			if (mode!=1) return;
			
			MenuActions.showAdvancedReports((LongValue)selection.get(0));
		});
		
		getPanelLayout().addSeparator();
		getPanelLayout().addButton(ex);
	}

}
