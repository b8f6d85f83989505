package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

//Barra de herramientas para indicar el tipo de búsqueda
public class SearchToolBar extends ToolBarPanel {

	// Componentes
	public ImageButton searchButton = new ImageButton("buscar.png", ThemeManager.smallSpacing);;
	public ImageButton newButton = new ImageButton("nuevo.png", ThemeManager.smallSpacing);;
	public ToggleButtonPanel favoritesButton = new ToggleButtonPanel("favoritos.png", ThemeManager.smallSpacing);;
	public CheckBoxPanel showAllMenu = new CheckBoxPanel(
			Messages.format("mostrar1", new String[] { Messages.get("todos") }));
	/**
	 * -1 comes from the new button and -2 to -5 from the search menu entries in order; it stays 0
	 * until a choice is made or setMode is called.
	 */
	int mode = 0;

	// Crear el objeto
	public SearchToolBar(ActionListener receptor, boolean botonBuscar, boolean altaRapida,
			ActionListener receptorFavoritos) {
		// Delegates with mostrarTodas false, so the show-all check box is not added.
		this(receptor, botonBuscar, altaRapida, false, receptorFavoritos);
	}

	// Crear el objeto
	public SearchToolBar(ActionListener receptor, boolean botonBuscar, boolean altaRapida, boolean mostrarTodas,
			ActionListener receptorFavoritos) {
		super(SwingConstants.HORIZONTAL);
		// Añadir a la barra de herramientas
		if (botonBuscar) {
			// Añadir botón de buscar
			addChild(searchButton);
			searchButton.setTooltip(Messages.get("busquedas"));
			// Crea el Menu
			searchButton.addActionListener3(e -> {
				// The popup is rebuilt on every click. Each entry sets mode before calling the
				// receptor with a null event, so the chosen kind is only in mode.
				PopupMenuPanel menu3 = new PopupMenuPanel();
				menu3.addChild(new ActionMenuItem(null, Messages.get("rapida") + " (F2)", e2 -> {
					mode = -2;
					receptor.actionPerformed(null);
				}));
				menu3.addChild(new ActionMenuItem(null, Messages.get("extendida") + " (F3)", e2 -> {
					mode = -3;
					receptor.actionPerformed(null);
				}));
				menu3.addChild(new ActionMenuItem(null,
						Messages.get("inteligente") + " (" + Messages.get("mayuscula") + " F2)", e2 -> {
							mode = -4;
							receptor.actionPerformed(null);
						}));
				menu3.addChild(new ActionMenuItem(null,
						Messages.get("porGrupos") + " (" + Messages.get("mayuscula") + " F3)", e2 -> {
							mode = -5;
							receptor.actionPerformed(null);
						}));
				menu3.showAt(searchButton, 10, 10);
			});
		}
		if (altaRapida) {
			// Añadir botón de alta rápida
			addChild(newButton);
			newButton.setTooltip(Messages.get("altaRapida"));
			// Oyente para el botón
			newButton.addActionListener3(ev -> {
				// Same receptor as the search menu entries; mode -1 tells this button apart.
				mode = -1;
				receptor.actionPerformed(null);
			});
		}
		// A null favourites listener leaves the favourites button out.
		if (receptorFavoritos != null) {
			addChild(favoritesButton);
			favoritesButton.setToolTipText2(Messages.get("favoritos"));
			favoritesButton.addActionListener5(receptorFavoritos);
		}
		// The separator keeps the check box apart from the buttons.
		if (mostrarTodas) {
			addSeparator();
			addChild(showAllMenu);
		}
	}

	// Asignar el modo a la barra de herramientas
	public void setMode(int modo) {
		mode = modo;
	}

	// Obtener el modo de la barra de herramientas
	public int getMode() {
		return mode;
	}

	/** Other names of setMode: the search dialogs hand back the choice that closed them. */
	public void setResult(int modo) {
		setMode(modo);
	}

	public void setSelectedIndex(int modo) {
		setMode(modo);
	}

	/** Clears the last choice before the bar is shown again. */
	public void initialize() {
		mode = 0;
	}

	/** The bar as laid out in the dialog. */
	public ComponentPanel getView() {
		return this;
	}

	/** Other name of showAllMenu, as the item searches read it. */
	public CheckBoxPanel items = showAllMenu;

}
