/*
 * Builds a horizontal chart toolbar whose buttons forward to a RefreshablePanel controller. The
 * toggles set its locked and active flags, and the run, print, chart and config buttons call
 * refresh, setDirty, setIndex and showHelp. The public refreshThread field doubles as the auto
 * refresh stop flag, shared with ChartRefreshMouseListener and ChartAutoRefreshThread. Caller
 * buttons kept in items are appended after the fixed ones on each rebuild.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.treasury.RefreshablePanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

import javax.swing.SwingConstants;

public class ChartToolBar extends ToolBarPanel {
	/**
	 * Non-null while auto refresh runs; assigning null makes the running ChartAutoRefreshThread
	 * exit after its current 200 ms wait.
	 */
	public Thread refreshThread = null;
	RefreshablePanel controller;
	ToggleButtonPanel tableButton = new ToggleButtonPanel("tabla.png", ThemeManager.largeSpacing);
	public ToggleButtonPanel filterButton = new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);
	ToggleButtonPanel wandButton = new ToggleButtonPanel("varita.png", ThemeManager.largeSpacing);
	ImageButton runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
	public ImageButton printButton = new ImageButton("imprimir.png", ThemeManager.largeSpacing);
	ImageButton chartButton = new ImageButton("evaluar-rendimiento.png", ThemeManager.largeSpacing);
	ImageButton configButton2 = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
	Vector items = new Vector();

	public ChartToolBar(RefreshablePanel controller) {
		super(SwingConstants.HORIZONTAL);
		this.controller = controller;
		tableButton.setToolTipText2(Messages.get("modoTabla"));
		filterButton.setToolTipText2(Messages.get("filtro"));
		filterButton.setSelected3(true);
		runButton.setTooltip(Messages.get("ejecutar")+" (F5)");
		printButton.setTooltip(Messages.get("imprimir"));
		chartButton.setTooltip(Messages.get("grafica"));
		runButton.addActionListener3(ev -> {
			// A left click during auto refresh stops it instead of refreshing.
			if (refreshThread != null) {
				refreshThread = null;
			} else {
				this.controller.refresh();
			}
		});
		tableButton.addActionListener5(ev -> {
			this.controller.setLocked(tableButton.isSelected3());
		});
		filterButton.addActionListener5(ev -> {
			this.controller.setActive(filterButton.isSelected3());
		});
		printButton.addActionListener3(ev -> {
			var pop = new PopupMenuPanel();
			// The automatic print entry passes false to setDirty, and the HTML entry passes true.
			pop.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), ev2 -> {
				this.controller.setDirty(false);
			}));
			pop.addChild(new ActionMenuItem(null,"HTML", ev2 -> {
				this.controller.setDirty(true);
			}));
			pop.showAt(printButton, 10, 10);
		});
		chartButton.addActionListener3(ev -> {
			// A left click sends -1; the right-click menu in ChartTypeMouseListener sends 0 to 4.
			this.controller.setIndex(-1);
		});
		chartButton.addMouseListener2(new ChartTypeMouseListener(this));
		runButton.addMouseListener2(new ChartRefreshMouseListener(this));
		configButton2.setTooltip(Messages.get("configuracion"));
		configButton2.addActionListener3(ev -> {
			this.controller.showHelp();
		});
		rebuildToolBar();
	}

	public void addButton(ImageButton b) {
		items.add(b);
		rebuildToolBar();
	}

	public void clearItems() {
		items.removeAllElements();
		rebuildToolBar();
	}

	/** Other name of clearItems, as ChartToolBar2 names it. */
	public void clearButtons() {
		clearItems();
	}

	/**
	 * Clears and re-adds every child, so the fixed buttons stay first after addButton or
	 * clearItems. The trailing separator appears only when items is non-empty.
	 */
	private void rebuildToolBar() {
		removeAllChildren();
		addChild(tableButton);
		addChild(filterButton);
		addSeparator();
		addChild(wandButton);
		addSeparator();
		addChild(runButton);
		addChild(printButton);
		addChild(chartButton);
		addChild(configButton2);
		addSeparator();
		for (ImageButton i : (Vector<ImageButton>) items) {
			addChild(i);
		}
		if (items.size() > 0) {
			addSeparator();
		}
	}
}
