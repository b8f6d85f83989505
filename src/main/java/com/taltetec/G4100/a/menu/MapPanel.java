/*
 * Adds a map button to the table panel's toolbar. Clicking it sends the keys on the history
 * table's current page to the map builder, or shows an error dialog with help when that page holds
 * no keys.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.util.Vector;

public class MapPanel extends TablePanel {

	public MapPanel(Section sourceTable, Vector keys, ReferenceValue homeKey) {
		super(sourceTable, keys, homeKey);

		ImageButton btnMap = new ImageButton("mapa.png", ThemeManager.largeSpacing);
		btnMap.setTooltip(Messages.get("mapa"));
		btnMap.addActionListener3(_ -> {
			// The check runs at click time, so the button reflects whatever page is showing then,
			// not the keys given to the constructor.
			if (history.getPageKeys().size() > 0)
				MapHtmlBuilder.showGlMap(history.getPageKeys());
			else
				Dialogs.showErrorWithHelp(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
		});
		view.getToolBar().addGap();
		view.getToolBar().addTool(btnMap);
	}

}
