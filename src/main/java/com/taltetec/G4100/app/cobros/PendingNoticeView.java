/*
 * Its focus override shows notices over the owner's panel buttons when owner.context is an
 * InvoiceListView. Each notice is a popup with one formatted message, placed relative to the
 * parent frame's origin. The popup is handed to that frame only if the frame is a MainDesktopFrame
 * or an OverlayWindow.
 */
package com.taltetec.G4100.app.cobros;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.desktop.OverlayWindow;
import com.taltetec.G4100.ui.panels.OverlayPopup;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;

class PendingNoticeView extends WatermarkedPanel {

	PendingNoticeView(PaymentAllocator owner) {
		this.owner = owner;
	}

	@Override
	public void focus() {

		// Any other context shows nothing.
		if (owner.context instanceof InvoiceListView) {
			// This popup, anchored above the payments-on-account button, appears only when owner.invoices is
			// non-empty.
			if (owner.invoices.isEmpty() == false) {
				BaseFrame parentFrame = MenuActions.findParentFrame(owner.panel.asComponent());
				// Text is message "hay1" filled with one label; clicking does nothing.
				OverlayPopup pendingButtonOverlay = new OverlayPopup(ThemeManager.fieldBackground,
						ThemeManager.foregroundColor, new String[] { Messages.format("hay1",
						new String[] { Messages.get("entregasACuenta") }) }, (e) -> {
						});
				Point overlaySource = owner.panel.advancePaymentButton.getButton().getLocationOnScreen();

				// Frame-relative placement: x centers the popup over the button, and y leaves its
				// bottom edge 2 pixels above the button's top. E.g. button x 400, origin 100,
				// popup 120 wide, button 40 wide gives 400 - 100 - (60 - 20) = 260.
				if (parentFrame instanceof MainDesktopFrame) {
					Point offset = ((MainDesktopFrame) parentFrame).getOrigin();
					((MainDesktopFrame) parentFrame).fadeOutPopup(pendingButtonOverlay,
							overlaySource.x - offset.x
									- (pendingButtonOverlay.getOverlaySize().width / 2 - owner.panel.advancePaymentButton
											.getButton().getPreferredSize().width / 2),
							overlaySource.y - offset.y - pendingButtonOverlay.getOverlaySize().height - 2, 5000);
				} else if (parentFrame instanceof OverlayWindow) {
					// Same arithmetic through showMessage; any other frame type gets no popup.
					Point offset = ((OverlayWindow) parentFrame).getOrigin();
					((OverlayWindow) parentFrame).showMessage(pendingButtonOverlay,
							overlaySource.x - offset.x
									- (pendingButtonOverlay.getOverlaySize().width / 2 - owner.panel.advancePaymentButton
											.getButton().getPreferredSize().width / 2),
							overlaySource.y - offset.y - pendingButtonOverlay.getOverlaySize().height - 2, 5000);
				}
			}
			
			// Same placement above the unassigned-collections button when owner.allocatedKeys is non-empty.
			// Both popups can appear together.
			if (owner.allocatedKeys.isEmpty() == false) {
				BaseFrame parentFrame = MenuActions.findParentFrame(owner.panel.asComponent());
				OverlayPopup pendingButtonOverlay = new OverlayPopup(ThemeManager.fieldBackground,
						ThemeManager.foregroundColor, new String[] { Messages.format("hay1",
								new String[] { Messages.get("cobrosSinAsignar") }) }, (e) -> {});
				// Anchored on unassignedButton instead, with the same position arithmetic as the
				// first popup.
				Point overlaySource = owner.panel.unassignedButton.getButton().getLocationOnScreen();

				if (parentFrame instanceof MainDesktopFrame) {
					Point offset = ((MainDesktopFrame) parentFrame).getOrigin();
					((MainDesktopFrame) parentFrame).fadeOutPopup(pendingButtonOverlay, overlaySource.x - offset.x
							- (pendingButtonOverlay.getOverlaySize().width / 2 - owner.panel.unassignedButton
									.getButton().getPreferredSize().width / 2),
							overlaySource.y - offset.y - pendingButtonOverlay.getOverlaySize().height - 2, 5000);
				} else if (parentFrame instanceof OverlayWindow) {
					Point offset = ((OverlayWindow) parentFrame).getOrigin();
					((OverlayWindow) parentFrame).showMessage(pendingButtonOverlay,
							overlaySource.x - offset.x
									- (pendingButtonOverlay.getOverlaySize().width / 2 - owner.panel.unassignedButton
											.getButton().getPreferredSize().width / 2),
							overlaySource.y - offset.y - pendingButtonOverlay.getOverlaySize().height - 2, 5000);
				}
			}

		}
	}
	
	/**
	 * Supplies the context, both lists and the panel whose buttons anchor the popups.
	 */
	final PaymentAllocator owner;
}
