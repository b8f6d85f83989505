/*
 * A 1280x720 frame whose null-layout main panel stacks two full-size layers: the dim layer holding
 * the base component and, above it, a translucent popup layer that stays hidden until showPanel
 * fills it. While a popup shows, the base is disabled; a click, Escape or showPanel(null) closes
 * it, and the first two hand focus to pendingCallback. showMessage lays a transient overlay above
 * everything and fades it out from a background thread. Layer bounds follow the main panel through
 * ResizeSyncListener.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.OverlayPopup;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class OverlayWindow extends BaseFrame {
	WatermarkedPanel mainPanel = new WatermarkedPanel();
	WatermarkedPanel dimPanel = new WatermarkedPanel();
	WatermarkedPanel popupPanel = new WatermarkedPanel();
	/**
	 * Panel given focus after a click or Escape closes the popup; showPanel(null) closes without
	 * using it.
	 */
	ComponentPanel pendingCallback = null;

	public OverlayWindow(final ComponentPanel base, final CloseGuard closing) {
		super();
		setSize(1280, 720);
		// 0 is DO_NOTHING_ON_CLOSE, so only WindowCloseListener can dispose the frame.
		setDefaultCloseOperation(0);
		addWindowListener(new WindowCloseListener(this, closing));
		setContentPane(mainPanel.getPanel());
		mainPanel.setLayout2((LayoutManager) null);
		mainPanel.addChild(dimPanel);
		mainPanel.addChild(popupPanel);
		dimPanel.getPanel().setBounds(mainPanel.getPanel().getBounds());
		// Z-order 0 is painted on top, so the popup layer covers the dim layer.
		mainPanel.getPanel().setComponentZOrder(dimPanel.getPanel(), 1);
		popupPanel.getPanel().setBounds(mainPanel.getPanel().getBounds());
		mainPanel.getPanel().setComponentZOrder(popupPanel.getPanel(), 0);
		popupPanel.setLayout2((LayoutManager) null);
		// Keeps the foreground RGB and masks alpha with 0x30, giving 48 of 255 for an opaque
		// colour.
		popupPanel.getPanel().setBackground(new Color(ThemeManager.foregroundColor.getRGB() & 0x30ffffff, true));
		popupPanel.setVisible2(false);
		popupPanel.getPanel().addMouseListener(new DimClickListener(this));
		popupPanel.getPanel().addKeyListener(new EscapeKeyListener(this));
		dimPanel.setLayout2(new BorderLayout());
		dimPanel.getPanel().add(base.getComponent2(), BorderLayout.CENTER);
		mainPanel.getPanel().addComponentListener(new ResizeSyncListener(this, base));
	}

	public void showPanel(final ComponentPanel panel, int x, int y) {
		showPanel(panel, x, y, null);
	}

	public void showPanel(final ComponentPanel panel, int x, int y, final ComponentPanel callback) {
		if (panel != null) {
			popupPanel.removeAllChildren();
			popupPanel.addChild(panel);
			// A negative coordinate centres the panel: a window 1280 wide with a 400 px panel
			// gives x 440.
			if (x < 0) x = (getWidth() - (int) panel.getComponent2().getPreferredSize().getWidth()) / 2;
			if (y < 0) y = (getHeight() - (int) panel.getComponent2().getPreferredSize().getHeight()) / 2;
			// Keeps a 50 px margin from the right and bottom, so x 1000 becomes 830; a panel too
			// large for the window ends up at 10.
			if (x + panel.getComponent2().getPreferredSize().width + 50 > getWidth()) x = getWidth() - panel.getComponent2().getPreferredSize().width - 50;
			if (y + panel.getComponent2().getPreferredSize().height + 50 > getHeight()) y = getHeight() - panel.getComponent2().getPreferredSize().height - 50;
			if (x < 0) x = 10;
			if (y < 0) y = 10;
			panel.getComponent2().setBounds(x, y, panel.getComponent2().getPreferredSize().width, panel.getComponent2().getPreferredSize().height);
			popupPanel.setVisible2(true);
			dimPanel.getPanel().setEnabled(false);
			// Focus goes to the popup layer so its Escape listener receives key events.
			popupPanel.getPanel().requestFocus();
			pendingCallback = callback;
			SwingUtilities.invokeLater(() -> {
				mainPanel.getPanel().repaint();
			});
		} else if (popupPanel.getPanel().isVisible()) {
			dimPanel.getPanel().setEnabled(true);
			popupPanel.setVisible2(false);
			popupPanel.removeAllChildren();
		}
	}

	public void showMessage(final OverlayPopup overlap, int x, int y, final long milliseconds) {
		if (x + overlap.getOverlaySize().width + 50 > getWidth()) x = getWidth() - overlap.getOverlaySize().width - 50;
		if (y + overlap.getOverlaySize().height + 50 > getHeight()) y = getHeight() - overlap.getOverlaySize().height - 50;
		if (x < 0) x = 10;
		if (y < 0) y = 10;
		final Rectangle b = new Rectangle(x, y, overlap.getOverlaySize().width, overlap.getOverlaySize().height);
		overlap.getPanel().setBounds(b);
		for (final Component c : overlap.getPanel().getComponents()) c.setBounds(new Rectangle(c.getLocation().x, c.getLocation().y, b.width, b.height));
		mainPanel.addOverlay(overlap);
		mainPanel.getPanel().setComponentZOrder(overlap.getPanel(), 0);
		mainPanel.getPanel().repaint();
		new java.lang.Thread(() -> {
			final int step = 100;
			try {
				// Waits the whole duration in 100 ms steps, then lowers alpha by 0.05 per step, so
				// an alpha of 1.0 fades over about 20 steps.
				for (long time = 0; time < milliseconds; time += step) {
					java.lang.Thread.sleep(step);
					mainPanel.getPanel().repaint();
				}
				float alpha = overlap.getAlpha();
				while (alpha > 0.0f) {
					alpha -= 0.05f;
					if (alpha < 0.0f) alpha = 0;
					overlap.setAlpha(alpha);
					mainPanel.getPanel().repaint();
					java.lang.Thread.sleep(step);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removal on the event thread happens even if the sleep was interrupted.
			SwingUtilities.invokeLater(() -> {
				mainPanel.removeOverlay(overlap);
				mainPanel.getPanel().repaint();
			});
		}).start();
	}

	public Point getOrigin() {
		return mainPanel.getPanel().getLocationOnScreen();
	}
}
