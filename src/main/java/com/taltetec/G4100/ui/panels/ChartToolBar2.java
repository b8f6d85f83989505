package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

import javax.swing.SwingConstants;

//Barra de herramientas con tabla, filtro, ejecución, impresión y gráfica
public class ChartToolBar2 extends ToolBarPanel {

	// Controlador de la ventana
	ActionWindow controller;
	/**
	 * A non-null value marks a run in progress, and the run button's listener checks it.
	 */
	public Thread worker = null;

	// Componentes de la barra
	ToggleButtonPanel tableButton = new ToggleButtonPanel("tabla.png", ThemeManager.largeSpacing);;
	public ToggleButtonPanel filterButton = new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);;
	ToggleButtonPanel wandButton = new ToggleButtonPanel("varita.png", ThemeManager.largeSpacing);;
	ImageButton runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);;
	public ImageButton printButton = new ImageButton("imprimir.png", ThemeManager.largeSpacing);;
	ImageButton chartButton = new ImageButton("evaluar-rendimiento.png", ThemeManager.largeSpacing);
	ImageButton modeButton = new ImageButton("modo.png", ThemeManager.largeSpacing);
	ImageButton configButton = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
	public ColoredLabel statusLabel = new ColoredLabel("");
	Vector extraButtons = new Vector();

	// Constructor
	public ChartToolBar2(ActionWindow editor) {
		super(SwingConstants.HORIZONTAL);
		controller = editor;
		// Asignar tooltips
		tableButton.setToolTipText2(Messages.get("modoTabla"));
		filterButton.setToolTipText2(Messages.get("filtro"));
		// The filter starts selected, but setEnabled is only called on a toggle, so the
		// controller's initial state must already match.
		filterButton.setSelected3(true);
		runButton.setTooltip(Messages.get("ejecutar") + " (F5)");
		printButton.setTooltip(Messages.get("imprimir"));
		chartButton.setTooltip(Messages.get("grafica"));
		modeButton.setTooltip(Messages.get("modo"));

		// Añadir listeners
		runButton.addActionListener3(e -> {
			// Cancelar la ejecución si ya está en marcha
			if (worker != null) {
				// Clearing the reference is the only cancel signal sent here; the running work has
				// to notice that worker is null.
				worker = null;
			} else {
				controller.refresh();
			}
		});
		// The toggle listeners pass the new selection state straight to the controller.
		tableButton.addActionListener5(e -> controller.setVisible(tableButton.isSelected3()));
		filterButton.addActionListener5(e -> controller.setEnabled(filterButton.isSelected3()));
		printButton.addActionListener3(e -> {
			PopupMenuPanel menu2 = new PopupMenuPanel();
			menu2.addChild(
					new ActionMenuItem(null, Messages.get("impresionAutomatica"), e2 -> controller.setReadOnly(false)));
			// Automatic printing calls setReadOnly(false) and HTML calls setReadOnly(true).
			menu2.addChild(new ActionMenuItem(null, "HTML", e2 -> controller.setReadOnly(true)));
			menu2.showAt(printButton, 10, 10);
		});
		// A left click sets mode -1, and a right click opens the chart-type menu for modes 0 to 4.
		chartButton.addActionListener3(e -> controller.setMode(-1));
		chartButton.addMouseListener(new ChartTypeMenuListener(this));
		runButton.addMouseListener(new RefreshMenuMouseListener(this));
		modeButton.addActionListener3(e -> controller.setSource(modeButton));

		// Configuración
		configButton.setTooltip(Messages.get("configuracion"));
		configButton.addActionListener3(e -> controller.closeWindow());

		// Mostrar
		refreshToolBar();
	}

	// Añadir botón
	public void addButton(ImageButton button) {
		extraButtons.add(button);
		// Every change rebuilds the whole bar, so the extra buttons always sit between the mode
		// group and the status label.
		refreshToolBar();
	}

	// Eliminar botones adicionales
	public void clearButtons() {
		extraButtons.removeAllElements();
		refreshToolBar();
	}

	// Reconstruir la barra con todos los botones
	private void refreshToolBar() {
		// Limpiar los objetos de la barra
		removeAllChildren();
		// Añadir los botones
		addChild(tableButton);
		// Fixed order: table, filter | wand | run, print, chart, config | mode | extras | status
		// label.
		addChild(filterButton);
		addSeparator();
		addChild(wandButton);
		addSeparator();
		addChild((ComponentPanel) runButton);
		addChild((ComponentPanel) printButton);
		addChild((ComponentPanel) chartButton);
		addChild((ComponentPanel) configButton);
		addSeparator();
		addChild((ComponentPanel) modeButton);
		addSeparator();
		// Añadir los botones adicionales
		for (ImageButton index : (Vector<ImageButton>) extraButtons) {
			addChild((ComponentPanel) index);
		}
		// With no extras, the separator after mode already comes before the label, so no second
		// one is added.
		if (extraButtons.size() > 0) {
			addSeparator();
		}
		// Añadir el label de estado
		addChild(statusLabel);
	}

	// Comprobar si la varita está activa
	public boolean isWandOn() {
		return wandButton.isSelected3();
	}

	/**
	 * The wand has no action listener; its state is only read through isWandOn.
	 */
	public void setWandOn(boolean isWInd) {
		wandButton.setSelected3(isWInd);
	}

	/** Other names of statusLabel, the report's title in the toolbar. */
	public ColoredLabel title = statusLabel;
	public ColoredLabel titleField = statusLabel;
	public ColoredLabel titleLabel = statusLabel;

	/** Other names of filterButton: a window opened on one record locks its filter toggle. */
	public ToggleButtonPanel filterField = filterButton;
	public ToggleButtonPanel inputField = filterButton;

	/** Other name of clearButtons: the reports call it before adding their own buttons. */
	public void getMode() {
		clearButtons();
	}

	/** Other names of clearButtons: a report drops its own buttons when it changes mode. */
	public void clear() {
		clearButtons();
	}

	public void reset() {
		clearButtons();
	}

	/** Other name of isWandOn: with the wand on, the price report changes prices without the preview grid. */
	public boolean isDragMode() {
		return isWandOn();
	}

	/** Builds the bar again with its current buttons. */
	public void refreshLayout() {
		refreshToolBar();
	}

	/** False while setExpanded(false) keeps the buttons hidden. */
	boolean expanded = true;

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows the toolbar's buttons or hides them, leaving the title. */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		for (java.awt.Component c : getComponent2().getComponents()) {
			if (c != statusLabel.getComponent2()) c.setVisible(expanded);
		}
		getComponent2().revalidate();
	}
}
