/*
 * Builds the large main toolbar of a table window and binds it to a TablePanel. Most buttons
 * forward straight to that panel: views, organizer, filter, reload, delete, print, reports,
 * compare and trash. Two popup menus back the toolbar. viewsMenu holds one item per entry of the
 * views vector, each opening that entry's key on the panel, and the import button shows it.
 * exportMenu holds CSV, EXCEL, fixed-width and, only when the source table has an image-backed
 * list field, an images item; the export button shows it. Right-click listeners give the view,
 * filter and print buttons a second action.
 */
package com.taltetec.G4100.ui.panels;

import java.util.Vector;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.TablePanel;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

public class MainToolbar2 extends ToolBarPanel {

	/**
	 * Panel that the actions delegate to. It must be set first because the image-field scan below
	 * reads it during construction.
	 */
	TablePanel controller4;

	ImageButton viewButton, reloadButton4, reportsButton, deleteButton, trashButton, importButton,
			exportButton, compareButton;
	public ImageButton printButton4;
	/**
	 * Export menu entries. Each gets its own listener object that receives this toolbar.
	 */
	SmallActionMenuItem csvButton, xlsItem, compressItem, fixedItem;
	public ToggleButtonPanel filterButton3, organizerButton;

	public MainToolbar2(TablePanel c, Vector views, final boolean enableTrash) {
		super(0);
		controller4 = c;
		viewButton = new ImageButton("tabla.png", ThemeManager.largeSpacing);
		filterButton3 = new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);
		organizerButton = new ToggleButtonPanel("organizador.png", ThemeManager.largeSpacing);
		reloadButton4 = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		printButton4 = new ImageButton("imprimir.png", ThemeManager.largeSpacing);
		reportsButton = new ImageButton("informes-avanzados.png", ThemeManager.largeSpacing);
		compareButton = new ImageButton("comprobar-datos.png", ThemeManager.largeSpacing);
		importButton = new ImageButton("importar.png", ThemeManager.largeSpacing);
		exportButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
		deleteButton = new ImageButton("borrar.png", ThemeManager.largeSpacing);
		trashButton = new ImageButton("papelera.png", ThemeManager.largeSpacing);
		// CSV is handled by RefreshActionListener, EXCEL by ClearActionListener, images by
		// PrintActionListener and fixed width by ModeActionListener. What each export does lives
		// in those classes.
		csvButton = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
				"CSV", new RefreshActionListener(this));
		xlsItem = new SmallActionMenuItem(
				IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "EXCEL",
				new ClearActionListener(this));
		compressItem = new SmallActionMenuItem(
				IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("imagenes"),
				new PrintActionListener(this));
		fixedItem = new SmallActionMenuItem(
				IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("anchoFijo"),
				new ModeActionListener(this));
		// Both popup menus are final fields, so they must be assigned once in this constructor,
		// and they are created before any item is added to them.
		viewsMenu = new PopupMenuPanel();
		exportMenu = new PopupMenuPanel();
		viewButton.setTooltip(Messages.get("vistas"));
		organizerButton.setToolTipText2(Messages.get("organizador"));
		filterButton3.setToolTipText2(Messages.get("filtro"));
		reloadButton4.setTooltip(Messages.get("recargar") + " (F5)");
		printButton4.setTooltip(Messages.get("imprimir"));
		reportsButton.setTooltip(Messages.get("informes"));
		compareButton.setTooltip(Messages.get("comparador"));
		importButton.setTooltip(Messages.get("importar"));
		exportButton.setTooltip(Messages.get("exportar"));
		deleteButton.setTooltip(Messages.get("borrar"));
		trashButton.setTooltip(Messages.get("papelera"));
		addChild(viewButton);
		addChild(organizerButton);
		addChild(filterButton3);

		addSeparator();
		addChild(reloadButton4);
		addSeparator();
		addChild(deleteButton);
		addSeparator();
		addChild(printButton4);
		addChild(reportsButton);
		addChild(compareButton);
		addChild(importButton);
		addChild(exportButton);
		// Trash is placed on the toolbar only when enableTrash is true, but its listener is
		// attached either way.
		if (enableTrash) addChild(trashButton);
		addSeparator();
		// busyIndicator comes from a field initializer, which runs before this constructor body,
		// so it already exists here.
		addChild(busyIndicator);
		for (int i = 0; i < views.size(); i++) {
			// The loop index is copied into fi because the lambda needs an effectively final
			// variable. The view is looked up again by index when the item is clicked.
			final int fi = i;
			SmallActionMenuItem menuItem = new SmallActionMenuItem(
					IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
					((ReferenceValue) views.elementAt(i)).getTag().getValue6(), e -> {
						controller4.openRecord(((ReferenceValue) views.elementAt(fi)).getKey());
					});
			viewsMenu.addChild(menuItem);
		}
		exportMenu.addChild(csvButton);
		exportMenu.addChild(xlsItem);
		exportMenu.addChild(fixedItem);

		// The images export is only offered when the source table has a list field backed by images
		boolean addImagesItem = false;
		// Unchecked cast of the source table's fields. The scan stops at the first ListField whose
		// source is an Images instance.
		for (Field f : (Vector<Field>) controller4.getSourceTable().getFields()) {
			if (f instanceof ListField && ((ListField) f).getSource() instanceof Images) {
				addImagesItem = true;
				break;
			}
		}

		// The images item, when present, goes last, after CSV, EXCEL and fixed width.
		if (addImagesItem) exportMenu.addChild(compressItem);

		viewButton.addActionListener3(
				e -> {
					controller4.showViews();
				});
		// Right-click listener classes receive this toolbar and give view, filter and print a
		// second action.
		viewButton.addMouseListener2(new RightClickResetListener(this));
		// The toggles register through addActionListener5 and pass their current selection to the
		// panel, for example showFilter(true) after the filter is switched on.
		organizerButton.addActionListener5(e -> controller4.refreshRecord(organizerButton.isSelected3()));
		filterButton3.addActionListener5(e -> controller4.showFilter(filterButton3.isSelected3()));
		filterButton3.addMouseListener2(new RightClickRefreshListener(this));
		printButton4.addActionListener3(e -> controller4.print(printButton4));
		printButton4.addMouseListener2(new RightClickSelectListener(this));
		compareButton.addActionListener3(e -> controller4.compare());
		reloadButton4.addActionListener3(e -> controller4.reload());
		reportsButton.addActionListener3(e -> controller4.reports());
		// Both menus open at an offset of 10,10 from the button that was clicked.
		importButton.addActionListener3(e -> viewsMenu.showAt(importButton, 10, 10));
		exportButton.addActionListener3(e -> exportMenu.showAt(exportButton, 10, 10));
		deleteButton.addActionListener3(e -> controller4.deleteSelected());
		trashButton.addActionListener3(e -> controller4.trash());
	}

	/**
	 * These fields are declared after the constructor, but Java still requires each of them to be
	 * assigned exactly once inside it.
	 */
	final PopupMenuPanel viewsMenu, exportMenu;

	/**
	 * Turns the filter toggle's icons on or off; setHasRows forwards here.
	 */
	public void setWandOn(boolean b) {
		filterButton3.setIconsEnabled(b);
	}

	/** Runs while the window works in the background (loading rows, exporting). */
	public final ActivityIndicator busyIndicator = new ActivityIndicator();

	/** Lights the filter toggle's icon while a filter narrows the rows shown. */
	public void setHasRows(boolean filtered) {
		setWandOn(filtered);
	}
}
