package com.taltetec.G4100.ui.panels;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.ContextMenu;

/**
 * Toolbar of a record window (TabbedListPanel): table/edit toggle, new, edit, save, delete and
 * trash, navigation, reload, search, filter, print, import, export, actions, favourites, CRM
 * and selection buttons, each handing its click to the window's ContextMenu. Views add their own
 * buttons after the standard ones (add, addChild, addButton, attachItem), or clear them first:
 * clear removes what views added and the standard edit button, whose place their own takes.
 */
public class MainToolbar extends ToolBarPanel {

	/** The record window's controller every button reports to. */
	public ContextMenu controller;

	/** The automatic reload thread; setting it to null stops it. */
	public Thread loadThread;

	public ToggleButtonPanel tableToggle, filterButton2;
	public ImageButton newButton2, saveButton4, storeButton, deleteButton, popupAnchor, firstButton, previousButton,
			nextButton, lastButton, reloadButton3, searchButton2, printButton, importButton, exportButton, actionButton,
			favoritesButton, crmButton, selectionListener;

	/** Menus opened by a right click on the new and edit buttons, when a view sets them. */
	public PopupMenuPanel quickAddPopup, quickEditPopup;

	public final PopupMenuPanel importMenu, exportMenu, actionMenu, favoritesMenu;

	/**
	 * Other names views use for the actions menu: the entries they add all go into the menu of
	 * the actions button.
	 */
	public final PopupMenuPanel cellEditor, sortMode, headerPanel, extraButtons, active, MainWindow, toolbar, stockMenu,
			returnMenu, conversionMenu, reportsMenu;

	/**
	 * More names of the actions menu: the site window adds its automatic creation to it, and the
	 * record window its shortcuts to the documents linked to the record.
	 */
	public final PopupMenuPanel rowSorter, refreshListeners;

	/** The actions button, under which the record window opens the actions menu. */
	public ImageButton rowListeners;

	/** Shown while the window works in the background; both names are used. */
	public final ActivityIndicator messageLabel, activity;

	/** The button views disable when the window is read-only: the edit button. */
	public final ImageButton cellListeners;

	/** Area at the end of the bar for the indicator icons views add. */
	public final WatermarkedPanel totalsPanel;

	/** Shows the chosen parent record of a child table; parentItem is its other name (disabled when the parent is fixed). */
	final HelpLabel recordLabel;
	public final HelpLabel parentItem;

	/** The actions menu's sign item (the table's signature form) and certificates item (its certificate format). */
	public final SmallActionMenuItem formItem, dialogItem;
	final String lookupColumnName;

	/** How many components the standard bar keeps after clear; what views add comes after them. */
	final int standardCount;

	/** The standard edit button's place, and the place the next button a view adds after clear takes (-1 before clear). */
	int editIndex, viewIndex = -1;

	/**
	 * @param importEntries    ReferenceValues of the import menu; each key goes to runAction
	 * @param importIcons      icon names parallel to importEntries
	 * @param lookupColumnName caption of the parent column of a child table, or null
	 * @param defaultValue     the parent record chosen at start, or null
	 * @param iconName         icon of the parent table, or null
	 * @param allowNew         whether the new button is shown
	 */
	public MainToolbar(ContextMenu controller, Vector importEntries, Vector importIcons, String lookupColumnName,
			ReferenceValue defaultValue, String iconName, boolean allowNew) {
		super(SwingConstants.HORIZONTAL);
		this.controller = controller;
		this.lookupColumnName = lookupColumnName;

		tableToggle = new ToggleButtonPanel("tabla.png", ThemeManager.largeSpacing);
		tableToggle.setToolTipText2(Messages.get("modoTabla") + " (alt F5)");
		tableToggle.addActionListener5(e -> controller.setEditMode(tableToggle.isWandOn()));
		tableToggle.addMouseListener2(new ContextMenuListener(this, controller));

		newButton2 = button("nuevo.png", Messages.get("nuevo") + " (F8)", e -> controller.relinkRecords());
		newButton2.addMouseListener2(new FieldPopupAdapter(this));
		saveButton4 = button("editar.png", Messages.get("editar"), new SaveListener(this));
		saveButton4.addMouseListener2(new NumberPopupAdapter(this));
		cellListeners = saveButton4;
		storeButton = button("guardar.png", Messages.get("guardar") + " (F6)", e -> controller.saveRecord(true));
		deleteButton = button("borrar.png", Messages.get("borrar"), e -> controller.deleteSelected());
		popupAnchor = button("papelera.png", Messages.get("papelera"), null);
		popupAnchor.addMouseListener2(new CommandClickListener(this));

		firstButton = button("primero.png", Messages.get("primero") + " (" + Messages.get("mayuscula") + " F9)", e -> controller.first());
		previousButton = button("anterior.png", Messages.get("anterior") + " (" + Messages.get("mayuscula") + " F10)", e -> controller.previous());
		nextButton = button("siguiente.png", Messages.get("siguiente") + " (" + Messages.get("mayuscula") + " F11)", e -> controller.next());
		lastButton = button("ultimo.png", Messages.get("ultimo") + " (" + Messages.get("mayuscula") + " F12)", e -> controller.last());

		reloadButton3 = button("recargar.png", Messages.get("recargar") + " (F5)", e -> controller.refresh());
		reloadButton3.addMouseListener2(new AutoReloadMenuListener(this));
		searchButton2 = button("buscar.png", Messages.get("buscar"), e -> controller.showSortDialog());
		searchButton2.addMouseListener2(new SearchMenuAdapter(this));
		filterButton2 = new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);
		filterButton2.setToolTipText2(Messages.get("filtro"));
		filterButton2.addActionListener5(e -> controller.chooseFilter());
		filterButton2.addMouseListener2(new ActionClickAdapter(this, controller));

		// without a default print format for the table, the format chooser of the right click
		printButton = button("imprimir.png", Messages.get("imprimir"), e -> {
			if (((LongValue) ValueCache.getValueOf(ValueCache.getGridFor(controller.getFooter()))).getValue5() > 0) controller.printRecord();
			else controller.print();
		});
		printButton.addMouseListener2(new ContextActionAdapter(this));

		importMenu = new PopupMenuPanel();
		for (int i = 0; i < importEntries.size(); i++) {
			final LongValue key = ((ReferenceValue) importEntries.elementAt(i)).getKey();
			importMenu.addChild(new SmallActionMenuItem(menuIcon((String) importIcons.elementAt(i)),
					((ReferenceValue) importEntries.elementAt(i)).getTag().getText(), e -> controller.runAction(key)));
		}
		importButton = button("importar.png", Messages.get("importar"), e -> importMenu.showAt(importButton, 10, 10));

		exportMenu = new PopupMenuPanel();
		exportMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), "PDF", new LoadListener(this)));
		exportMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), "CSV", new MoveListener(this)));
		exportMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), "EXCEL", new NextListener(this)));
		exportMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("anchoFijo"), new OpenListener2(this)));
		exportButton = button("exportar.png", Messages.get("exportar"), e -> exportMenu.showAt(exportButton, 10, 10));

		actionMenu = new PopupMenuPanel();
		actionMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("editar"), new PrintListener(this)));
		actionMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("copiar"), new ExportListener(this)));
		actionMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("relacionados"), new OpenListener(this)));
		actionMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("recargar"), new HelpListener(this)));
		actionMenu.addChild(formItem = new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("firmar"), new ClearListener(this)));
		actionMenu.addChild(dialogItem = new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("certificados"), new InfoListener(this)));
		cellEditor = sortMode = headerPanel = extraButtons = active = MainWindow = toolbar = stockMenu = returnMenu = conversionMenu = reportsMenu = actionMenu;
		rowSorter = refreshListeners = actionMenu;
		actionButton = button("opciones.png", Messages.get("opciones"), e -> actionMenu.showAt(actionButton, 10, 10));
		actionButton.addMouseListener2(new ResetContextAdapter(this));
		rowListeners = actionButton;

		favoritesMenu = new PopupMenuPanel();
		favoritesMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("nuevo"), new RefreshListener2(this)));
		favoritesMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("guardar"), new RefreshListener(this)));
		favoritesMenu.addChild(new SmallActionMenuItem(menuIcon("comodin.png"), Messages.get("borrar"), new ValidateListener(this)));
		favoritesButton = button("favoritos.png", Messages.get("favoritos"), e -> favoritesMenu.showAt(favoritesButton, 10, 10));

		crmButton = button("crm.png", Messages.get("incidencias"), e -> controller.openAssociatedIncidents());
		crmButton.addMouseListener2(new IncidenceMenuAdapter(this));
		selectionListener = button("seleccion.png", Messages.get("seleccion"), null);
		selectionListener.addMouseListener2(new SelectionAdapter(this, controller));

		recordLabel = parentItem = new HelpLabel(lookupColumnName == null ? "" : lookupColumnName);
		if (iconName != null)
			recordLabel.getLabel().setIcon(IconLoader.load(iconName, ThemeManager.largeSpacing, ThemeManager.largeSpacing).getImage());
		messageLabel = activity = new ActivityIndicator();
		totalsPanel = new WatermarkedPanel();
		totalsPanel.setLayout2(new FlowLayout(FlowLayout.LEFT, 0, 0));

		addChild(tableToggle);
		addSeparator();
		if (allowNew)
			addChild(newButton2);
		addChild(saveButton4);
		addChild(storeButton);
		addChild(deleteButton);
		addChild(popupAnchor);
		addSeparator();
		addChild(firstButton);
		addChild(previousButton);
		addChild(nextButton);
		addChild(lastButton);
		addSeparator();
		addChild(reloadButton3);
		addChild(searchButton2);
		addChild(filterButton2);
		addChild(selectionListener);
		addSeparator();
		addChild(printButton);
		addChild(importButton);
		addChild(exportButton);
		addChild(actionButton);
		addChild(favoritesButton);
		addChild(crmButton);
		addSeparator();
		if (lookupColumnName != null)
			addChild(recordLabel);
		addChild(totalsPanel);
		addChild(messageLabel);
		setSelectedRecord(defaultValue);
		// clear takes the edit button away, views lay out their own in its place
		standardCount = getToolBar().getComponentCount() - 1;
		editIndex = getToolBar().getComponentIndex(saveButton4.getComponent2());
	}

	/** After clear, a view's buttons take the edit button's place, ahead of the record label and totals. */
	@Override
	public void addChild(ComponentPanel comp) {
		if (viewIndex < 0)
			super.addChild(comp);
		else
			getToolBar().add(comp.getComponent2(), viewIndex++);
	}

	private ImageButton button(String icon, String tooltip, ActionListener action) {
		ImageButton b = new ImageButton(icon, ThemeManager.largeSpacing);
		b.setTooltip(tooltip);
		if (action != null)
			b.addActionListener3(action);
		return b;
	}

	private static ImageValue menuIcon(String icon) {
		return IconLoader.load(icon, ThemeManager.largeSpacing, ThemeManager.largeSpacing);
	}

	/** Shows the parent record chosen for a child table beside its column caption. */
	public void setSelectedRecord(ReferenceValue record) {
		if (lookupColumnName == null)
			return;
		recordLabel.setText3(record == null || record.isEmpty2() ? lookupColumnName : lookupColumnName + ": " + record.getTag().getText());
	}

	/** In the detail (compact) view the list tools are hidden; the table toggle follows the view. */
	public void setCompact(boolean compact) {
		tableToggle.setWandOn(compact);
		searchButton2.setVisible2(!compact);
		filterButton2.setVisible2(!compact);
		selectionListener.setVisible2(!compact);
	}

	/** The sign item works only when the table has a signature form. */
	public void setFormEnabled(boolean enabled) {
		formItem.setEnabled(enabled);
	}

	/** A deleted record can't be edited, saved or deleted again. */
	public void setDeleteMode(boolean deleted) {
		saveButton4.setEnabled2(!deleted);
		storeButton.setEnabled2(!deleted);
		deleteButton.setEnabled2(!deleted);
	}

	/** Marks the filter button while a filter is applied. */
	public void setFilterIndicator(boolean on) {
		filterButton2.setSelected3(on);
	}

	/** Lights the selection button while a selection is applied. */
	public void setSelectionIndicator(boolean on) {
		selectionListener.setActive(on);
	}

	/** Starts a new group of buttons. */
	public void newRow() {
		addSeparator();
	}

	/** Other name of addChild. */
	public void attachItem(ComponentPanel item) {
		addChild(item);
	}

	/**
	 * Removes the buttons views added, and the standard edit button that views lay out their own in
	 * place of (addChild puts them there from then on); the other standard buttons stay.
	 */
	public void clear() {
		removeChild(saveButton4);
		while (viewIndex < 0 && getToolBar().getComponentCount() > standardCount)
			getToolBar().remove(standardCount);
		while (viewIndex > editIndex)
			getToolBar().remove(--viewIndex);
		viewIndex = editIndex;
	}

	/** Other name of clear. */
	public void reset() {
		clear();
	}

	/** Other name of clear. */
	public void clearButtons() {
		clear();
	}

	/** Lays the bar out again after a view added its buttons. */
	public void build() {
		getToolBar().revalidate();
		getToolBar().repaint();
	}

	/** The bar's component, for updateUI after changes. */
	public JComponent getPanel() {
		return getComponent2();
	}

	/** Other name of getPanel. */
	public JComponent getHeader() {
		return getComponent2();
	}

	/** Other name of getPanel. */
	public JComponent getControls() {
		return getComponent2();
	}

	/** Other name of addSeparator: views start their own group of buttons with it. */
	public void openRecords() {
		addSeparator();
	}
}
