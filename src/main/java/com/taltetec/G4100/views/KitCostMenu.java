/*
 * Adds two actions to the base context menu for kit tables: a button that opens the listing of
 * KitLines through openRecord on its item 0, and, only when RolePermissions.profitability is set,
 * a kit cost report item in the cellEditor section. The report uses the first key of selection in
 * mode 1 or the marked records of selection2 in mode 3.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class KitCostMenu extends com.taltetec.G4100.views.ContextMenu {

	public KitCostMenu(AttachmentBaseTable pTabla) {
		super(pTabla);

		this.getPanelLayout().addSeparator();
		ImageButton mBotonLineas = new ImageButton("lineas-doc.png",
				ThemeManager.largeSpacing);
		mBotonLineas.setTooltip(Messages.format("listadoDe1", new String[] {
				KitLines.getKitLines().getCaption() }));
		mBotonLineas.addClickListener(event -> openRecord(
				KitLines.getKitLines().getItem(0)));
		this.getPanelLayout().addChild(mBotonLineas);
		this.getPanelLayout().addSeparator();
		// Without the profitability permission the kit cost item is never created.
		if (RolePermissions.profitability) {
			SmallActionMenuItem mCosteKits = new SmallActionMenuItem(
					IconLoader.load("rentabilidad.png", ThemeManager.largeSpacing,
							ThemeManager.largeSpacing),
					Messages.get("costeDeKits"), event -> {
						if (mode == 1) {
							Vector<LongValue> mClaves = new Vector<>();
							mClaves.add((LongValue) selection.elementAt(0));
							MenuActions.showKitCostReport(mClaves);
						} else if (mode == 3) {
							// In mode 3 with no marked records the report is not opened.
							if (selection2.getMarkedRecords().size() > 0) {
								MenuActions.showKitCostReport(selection2.getMarkedRecords());
							}
						}
					});
			this.getPanelLayout().cellEditor.addChild(mCosteKits);
		}
	}
}
