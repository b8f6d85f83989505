/*
 * Toolbar for a report view whose buttons forward to a ReportCommands controller. Three toggles
 * control table mode, filter visibility and listing mode, action buttons handle run, print, chart
 * and export, and view and save buttons are optional. Each toggle's state is read at click time
 * and passed to the matching setter, and initialize sends the starting states once. refreshThread
 * is the stop flag shared by this toolbar, RunMenuAdapter and AutoReloadThread2.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report2.ReportCommands;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class TableToolbar extends ToolBarPanel {

	/**
	 * Non-null while an auto-reload thread runs; setting it to null is how that thread is told to
	 * stop.
	 */
	public Thread refreshThread = null;
	public ReportCommands controller;

	public ToggleButtonPanel tableButton = new ToggleButtonPanel("tabla.png", ThemeManager.largeSpacing);
	public ToggleButtonPanel filterButton = new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);
	ToggleButtonPanel listingButton = new ToggleButtonPanel("varita.png", ThemeManager.largeSpacing);
	ImageButton runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
	public ImageButton printButton = new ImageButton("imprimir.png", ThemeManager.largeSpacing);
	public ImageButton chartButton = new ImageButton("evaluar-rendimiento.png", ThemeManager.largeSpacing);
	ImageButton exportButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
	ImageButton saveButton5 = new ImageButton("guardar.png", ThemeManager.largeSpacing);
	ImageButton viewButton = new ImageButton("ver.png", ThemeManager.largeSpacing);

	public TableToolbar(ReportCommands controller, boolean showView, boolean showSave) {
		super(0);
		this.controller = controller;
		tableButton.setToolTipText2(Messages.get("modoTabla") + " (Alt+F5)");
		filterButton.setToolTipText2(Messages.get("filtro"));
		runButton.setTooltip(Messages.get("ejecutar") + " (F5)");
		saveButton5.setTooltip(Messages.get("guardar"));
		printButton.setTooltip(Messages.get("imprimir"));
		chartButton.setTooltip( Messages.get("grafica"));
		exportButton.setTooltip(Messages.get("exportar"));
		viewButton.setTooltip(Messages.get("ver"));
		listingButton.setToolTipText2(Messages.get("modoListado"));
		addChild(tableButton);
		addChild(filterButton);
		addChild(listingButton);
		addSeparator();
		addChild(runButton);
		addChild(printButton);
		addChild(chartButton);
		addChild(exportButton);
		if (showView) {
			addSeparator();
			addChild(viewButton);
		}
		if (showSave) {
			addSeparator();
			addChild(saveButton5);
		}
		// If auto-reload is running, a left click stops it instead of executing again.
		runButton.addActionListener3(e -> {
			if (refreshThread != null) {
				refreshThread = null;
			} else {
				this.controller.execute();
			}
		});
		// The listing and filter toggles start selected and table mode does not; initialize passes
		// these states to the controller.
		listingButton.setSelected3(true);
		printButton.addActionListener3(l -> this.controller.print());
		chartButton.addActionListener3(l -> this.controller.showChart());
		tableButton.addActionListener5(e -> this.controller.setTableMode(tableButton.isSelected3()));
		filterButton.addActionListener5(e -> this.controller.setFilterVisible(filterButton.isSelected3()));
		listingButton.addActionListener5(e -> this.controller.setListingMode(listingButton.isSelected3()));
		saveButton5.addActionListener3(e -> this.controller.save());
		// Export builds a new popup on each click with CSV and Excel entries, shown at 10,10 on
		// the button.
		exportButton.addActionListener3(l -> {
			PopupMenuPanel menu0 = new PopupMenuPanel();
			menu0.addChild(new SmallActionMenuItem(null, Messages.get("exportarCSV"), l1 -> this.controller.exportCsv()));
			menu0.addChild(new SmallActionMenuItem(null, Messages.get("exportarExcel"), l1 -> this.controller.exportExcel()));
			menu0.showAt(exportButton, 10, 10);
		});
		// Right-clicks on run open the auto-reload menu, which sets and clears refreshThread.
		runButton.addMouseListener2(new RunMenuAdapter(this, controller));
		viewButton.addActionListener3(e -> this.controller.view());
		filterButton.setSelected3(true);
	}

	/** Hands the buttons' starting states (listing, filter shown, table mode) to the controller. */
	public void initialize() {
		controller.setListingMode(listingButton.isSelected3());
		controller.setFilterVisible(filterButton.isSelected3());
		controller.setTableMode(tableButton.isSelected3());
	}
}
