/*
 * Shows the received string, split at newlines, as a popup just above the anchor button that fades
 * after 10000 ms; clicking it opens the chat panel.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.OverlayPopup;

import java.awt.Point;

// Muestra el texto recibido en un aviso flotante sobre el botón

class HintPopupAction extends PointHandler {
	final MainDesktopFrame layers;
	final ImageButton anchor;

	HintPopupAction(final MainDesktopFrame layers, final ImageButton anchor) {
		this.layers = layers;
		this.anchor = anchor;
	}

	@Override
	public void handle(final Object txt, final Point point) {
		final OverlayPopup mx = new OverlayPopup(ThemeManager.fieldBackground, ThemeManager.foregroundColor, ((String) txt).split("\n"), (e) -> {
			MenuActions.showChatPanel();
		});
		Point anchorPos = anchor.getButton().getLocationOnScreen();
		// Moves the button position from screen to content-pane coordinates by subtracting the
		// pane's screen origin.
		anchorPos.setLocation(anchorPos.x - layers.contentPane.getPanel().getLocationOnScreen().x, anchorPos.y - layers.contentPane.getPanel().getLocationOnScreen().y);
		// Aligns the right edges and puts the popup 2 px above the button: a button at x 900, 40
		// wide, with a 300 px popup gives x 640.
		anchorPos.setLocation(anchorPos.x - mx.getOverlaySize().width + anchor.getButton().getPreferredSize().width, anchorPos.y - mx.getOverlaySize().height - 2);
		layers.fadeOutPopup(mx, anchorPos.x, anchorPos.y, 10000);
	}
}
