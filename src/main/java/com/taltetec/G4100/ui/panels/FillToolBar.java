/*
 * Builds a horizontal toolbar for a screen layout editor and wires each button straight to the
 * editor given to the constructor. A reload button is always shown. When the screen's access level
 * is at least 4, the bar also gets a save button and a fill button. The fill button's popup offers
 * two fill actions.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.layoutEditor.ScreenLayoutEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.SwingConstants;

//Barra de herramientas para el editor de tpvs
public class FillToolBar extends ToolBarPanel {

	// Crear los componentes
	ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
	ImageButton saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);

	// Constructor
	public FillToolBar(ScreenLayoutEditor editor) {
		super(SwingConstants.HORIZONTAL);
		// Poner los tooltips
		reloadButton.setTooltip(Messages.get("recargar"));
		saveButton.setTooltip(Messages.get("guardar") + " (F6)");
		// Añadir botones
		addChild(reloadButton);
		// Below level 4 only reload is added. The save button's listener is still attached further
		// down, but the button is never placed in the bar.
		if (TpvScreen.getInstance().getAccessLevel() >= 4) {
			addChild(saveButton);
			// Botón de rellenar con su menú
			addSeparator();
			ImageButton wandButton = new ImageButton("varita.png", ThemeManager.largeSpacing);
			wandButton.setTooltip(Messages.get("rellenar"));
			addChild(wandButton);
			wandButton.addActionListener3(e -> {
				PopupMenuPanel menu = new PopupMenuPanel();
				menu.addChild(new ActionMenuItem(null, Messages.get("articulosHabituales"), e2 -> editor.reset()));
				menu.addChild(new ActionMenuItem(null, Messages.get("familias"), e2 -> editor.autoFillFamilies()));
				menu.showAt(wandButton, 10, 10);
			});
		}
		// Manejo de eventos
		reloadButton.addActionListener3(e -> editor.loadLayout(true));
		saveButton.addActionListener3(e -> editor.saveLayout());
	}

}
