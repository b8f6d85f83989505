/*
 * Builds and runs a collapsible side menu from a MenuItem tree up to three levels deep. populate
 * turns each level into TabButton tiles, stacked in one scrolling column in depth-first order, and
 * keeps them in parallel nested Vectors. It also builds one narrow tile and one popup per top
 * entry for the collapsed view. Clicks change selectedTopIndex and selectedSubIndex, and
 * refreshView derives from those two indices which lower tiles show. While the search field is
 * visible, applyFilter sets visibility instead, selectNext and selectPrevious move a highlight
 * over the visible tiles, and searchIfChanged refilters only when the text changes. populate must
 * run before search, hideSearch, collapse, expand, isSearching or refreshView, since it creates
 * the header buttons, search field and scroll pane they use.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.core.tiles.MenuItemTile;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ScrollPaneConstants;

public class VerticalMenuPanel extends WatermarkedPanel {

	/**
	 * Preferred width while expanded; collapse swaps it for ThemeManager.sectionGap + 14 and
	 * expand restores it, with the preferred height always set to 1.
	 */
	int expandedWidth;

	/**
	 * Index i here lines up with index i in subItems, subSubItems, flatItems and itemPanels;
	 * populate fills all five in the same pass.
	 */
	Vector topItems = new Vector(); // Vector of MenuItem tiles for the main category level
	/**
	 * subItems.elementAt(i).elementAt(j) is the j-th child tile of top tile i.
	 */
	Vector subItems = new Vector(); // Vector of vectors of tiles for the middle sub level
	/**
	 * subSubItems.elementAt(i).elementAt(j) is the Vector of that child's own children, so every
	 * walk over these three Vectors uses the same i, j, k nesting.
	 */
	Vector subSubItems = new Vector(); // Vector of vectors of tiles for the third level of depth
	/**
	 * Added to every top and second-level tile in populate; third-level tiles never get it.
	 */
	ActionListener itemListener;

	/**
	 * A second click on the open top tile returns both indices to -1.
	 */
	int selectedTopIndex = -1; // set -1 as default to no category chosen
	/**
	 * Only meaningful together with selectedTopIndex: refreshView shows third-level tiles only
	 * when both indices match.
	 */
	int selectedSubIndex = -1; // set -1 as default to no sub category chosen
	/**
	 * One per top entry, placed in collapsedPanel only when showSettings is true; a click runs the
	 * entry's action or opens its popup from itemPanels.
	 */
	Vector flatItems = new Vector(); // Vector of MenuItem tiles (all in the same level)

	/**
	 * One PopupMenuPanel per top entry, holding its second-level entries and their actionable
	 * children; the flat tile at the same index opens it.
	 */
	Vector itemPanels = new Vector();
	HelpLabel titleLabel;
	TextFieldPanel searchField;
	/**
	 * Text that applyFilter last ran on; null makes the next searchIfChanged refilter even when
	 * the box text is unchanged.
	 */
	String searchText = null;
	FlatButton toggleButton;
	FlatButton searchButton;
	FlatButton settingsButton;
	ScrollPanel scrollPane;
	/**
	 * Created once and reused by every populate call, so populate clears its children before
	 * adding new flat tiles.
	 */
	WatermarkedPanel collapsedPanel = new WatermarkedPanel();
	boolean collapsed = false;
	/**
	 * When true, tiles get ItemContextMenuListener, top and second-level actionable tiles become
	 * draggable, the settings button is built and flat tiles are placed in collapsedPanel.
	 */
	boolean showSettings = false;
	/**
	 * Tested only for null: when set, the title label gets a ClickActivateListener.
	 */
	ActionListener headerListener;
	/**
	 * Position of the highlighted tile among visible tiles counted depth-first (top tile, then its
	 * children, then each child's children); applyFilter resets it to -1.
	 */
	int cursorIndex = 0;

	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Search mode is defined only by the search text field's visibility; refreshView, itemListener
	 * and the toggle button test the same condition.
	 */
	public boolean isSearching() {
		return searchField.textField().isVisible();
	}

	/**
	 * Raised by stop; nothing in this class sets it back.
	 */
	boolean stopped = false;

	/**
	 * Thread para realízar búsquedas de información sin bloquear los hilos principales de la interfaz de usuario
	 */
	Thread searchThread = new SearchThread(this, "BuscadorMenuVertical");

	/**
	 * Moves the highlight one visible tile forward in two passes: the first counts visible tiles
	 * at all levels, the second walks the same depth-first order with a running index, clears the
	 * highlight at cursorIndex and sets it at cursorIndex + 1. On the last visible tile it does
	 * nothing. With visible tiles A, B, C and cursorIndex 0, count is 3; A gets index 0 and is
	 * cleared, B gets index 1 and is highlighted, and cursorIndex becomes 1.
	 */
	final void selectNext() {
		// Primero contar:
		int subIdx;
		int subIdx1;
		int idx4;

		int count = 0;
		for (subIdx1 = 0; subIdx1 < topItems.size(); subIdx1++) {
			if (((TabButton) topItems.elementAt(subIdx1)).isVisibleItem()) {
				count++;
			}
			for (int idx3 = 0; idx3 < ((Vector) subItems.elementAt(subIdx1)).size(); idx3++) {
				if (((TabButton) ((Vector) subItems.elementAt(subIdx1)).elementAt(idx3)).isVisibleItem()) {
					count++;
				}
				for (idx4 = 0; idx4 < ((Vector) ((Vector) subSubItems.elementAt(subIdx1)).elementAt(idx3)).size(); idx4++) {
					if (((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx1)).elementAt(idx3)).elementAt(idx4)).isVisibleItem()) {
						count++;
					}
				}
			}
		}

		// Validar si cursorIndex puede avanzar;
		if (cursorIndex + 1 < count) {
			// Starts at -1 so the first visible tile gets index 0; after a filter cursorIndex is
			// -1, so that first tile matches cursorIndex + 1 and is highlighted with nothing
			// cleared.
			int continueLoop = -1;
			for (subIdx = 0; subIdx < topItems.size(); subIdx++) {
				if (((TabButton) topItems.elementAt(subIdx)).isVisibleItem()) {
					continueLoop++;
					if (continueLoop == cursorIndex) {
						((TabButton) topItems.elementAt(subIdx)).setHighlighted(false);
					}
					if (continueLoop == cursorIndex + 1) {
						((TabButton) topItems.elementAt(subIdx)).setHighlighted(true);
						// Returning right after the move matters: otherwise the next visible tile
						// would match the new cursorIndex + 1 and the highlight would keep
						// advancing.
						cursorIndex++;
						return;
					}
				}
				for (subIdx1 = 0; subIdx1 < ((Vector) subItems.elementAt(subIdx)).size(); subIdx1++) {

					if (((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx1)).isVisibleItem()) {
						continueLoop++;
						if (continueLoop == cursorIndex) {
							((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx1)).setHighlighted(false);
						}
						if (continueLoop == cursorIndex + 1) {
							((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx1)).setHighlighted(true);
							cursorIndex++;
							return;
						}
					}
					for (idx4 = 0; idx4 < ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx1)).size(); idx4++) {

						if (((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx1)).elementAt(idx4)).isVisibleItem()) {
							continueLoop++;
							if (continueLoop == cursorIndex) {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx1)).elementAt(idx4)).setHighlighted(false);
							}
							if (continueLoop == cursorIndex + 1) {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx1)).elementAt(idx4)).setHighlighted(true);
								cursorIndex++;
								return;
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Mirror of selectNext: the tile at cursorIndex - 1 comes first in the walk and is
	 * highlighted, then the tile at cursorIndex is cleared, the cursor drops by one and the walk
	 * stops. No counting pass is needed since the bound is 0; at 0 or -1 nothing happens. With
	 * cursorIndex 2, the tile at index 1 is highlighted, the one at index 2 cleared, and
	 * cursorIndex becomes 1.
	 */
	final void selectPrevious() {
		// Validar si cursorIndex puede retroceder;
		if (cursorIndex > 0) {
			int idx;
			int idx4;
			// Running index of visible tiles, -1 before the first one.
			int t2 = -1;
			for (int t = 0; t < topItems.size(); t++) {
				if (((TabButton) topItems.elementAt(t)).isVisibleItem()) {
					t2++;
					if (t2 == cursorIndex) {
						((TabButton) topItems.elementAt(t)).setHighlighted(false);
						cursorIndex--;
						return;
					}
					if (t2 == cursorIndex - 1) {
						((TabButton) topItems.elementAt(t)).setHighlighted(true);
					}
				}
				for (idx = 0; idx < ((Vector) subItems.elementAt(t)).size(); idx++) {
					if (((TabButton) ((Vector) subItems.elementAt(t)).elementAt(idx)).isVisibleItem()) {
						t2++;
						if (t2 == cursorIndex) {
							((TabButton) ((Vector) subItems.elementAt(t)).elementAt(idx)).setHighlighted(false);
							cursorIndex--;
							return;
						}
						if (t2 == cursorIndex - 1) {
							((TabButton) ((Vector) subItems.elementAt(t)).elementAt(idx)).setHighlighted(true);
						}
					}
					for (idx4 = 0; idx4 < ((Vector) ((Vector) subSubItems.elementAt(t)).elementAt(idx)).size(); idx4++) {

						if (((TabButton) ((Vector) ((Vector) subSubItems.elementAt(t)).elementAt(idx)).elementAt(idx4)).isVisibleItem()) {
							t2++;
							if (t2 == cursorIndex) {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(t)).elementAt(idx)).elementAt(idx4)).setHighlighted(false);
								cursorIndex--;
								return;
							}
							if (t2 == cursorIndex - 1) {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(t)).elementAt(idx)).elementAt(idx4)).setHighlighted(true);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Sets every tile's visibility for search text x and clears all highlights. A tile matches
	 * when TextUtils.containsAllWords accepts x against its own text or description or against
	 * those of any ancestor, so a match on a top entry shows its whole subtree. It ignores
	 * selectedTopIndex and selectedSubIndex, and refreshView leaves these visibilities alone while
	 * searching.
	 */
	private void applyFilter(String x) {
		int subIdx2;
		int idx3;

		// No tile is highlighted now; the next selectNext lands on the first visible match.
		cursorIndex = -1;
		// Texts already shown; the first tile with a given text in depth-first order wins and
		// later tiles with the same text stay hidden.
		Vector visible = new Vector();
		for (int subIdx = 0; subIdx < topItems.size(); subIdx++) {
			((TabButton) topItems.elementAt(subIdx)).setHighlighted(false);
			// At the top and second levels a button with exactly one action listener is hidden
			// whatever the text.
			if (((TabButton) topItems.elementAt(subIdx)).getButton().getActionListeners().length == 1) {
				((TabButton) topItems.elementAt(subIdx)).setVisibleItem(false);
			} else {
				if (TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).getButton().getText(), x)
					|| TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).description, x)) {
					if (!visible.contains(((TabButton) topItems.elementAt(subIdx)).getButton().getText())) {
						((TabButton) topItems.elementAt(subIdx)).setVisibleItem(true);
						visible.add(((TabButton) topItems.elementAt(subIdx)).getButton().getText());
					} else {
						((TabButton) topItems.elementAt(subIdx)).setVisibleItem(false);
					}
				} else {
					((TabButton) topItems.elementAt(subIdx)).setVisibleItem(false);
				}
			}
			for (subIdx2 = 0; subIdx2 < ((Vector) subItems.elementAt(subIdx)).size(); subIdx2++) {
				((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).setHighlighted(false);
				if (((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).getButton().getActionListeners().length == 1) {
					((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).setVisibleItem(false);
				} else {
					// Second-level tiles also match on their parent's text or description.
					if (TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).getButton().getText(), x)
						|| TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).description, x)
						|| TextUtils.containsAllWords(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).getButton().getText(), x)
						|| TextUtils.containsAllWords(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).description, x)) {
						if (!visible.contains(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).getButton().getText())) {
							((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).setVisibleItem(true);
							visible.add(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).getButton().getText());
						} else {
							((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).setVisibleItem(false);
						}
					} else {
						((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).setVisibleItem(false);
					}
				}
				for (idx3 = 0; idx3 < ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).size(); idx3++) {
					((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).setHighlighted(false);
					// At the third level, which never gets itemListener, only a button with no
					// action listener at all is hidden.
					if (((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).getButton().getActionListeners().length
						== 0) {
						((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).setVisibleItem(false);
					} else {
						// Third-level tiles match on their own fields or on either ancestor's text
						// or description.
						if (TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).getButton().getText(), x)
							|| TextUtils.containsAllWords(((TabButton) topItems.elementAt(subIdx)).description, x)
							|| TextUtils.containsAllWords(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).getButton().getText(), x)
							|| TextUtils.containsAllWords(((TabButton) ((Vector) subItems.elementAt(subIdx)).elementAt(subIdx2)).description, x)
							|| TextUtils.containsAllWords(((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).getButton().getText(), x)
							|| TextUtils.containsAllWords(((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).description, x)) {
							if (!visible.contains(((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).getButton().getText())) {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).setVisibleItem(true);
								visible.add(((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).getButton().getText());
							} else {
								((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).setVisibleItem(false);
							}
						} else {
							((TabButton) ((Vector) ((Vector) subSubItems.elementAt(subIdx)).elementAt(subIdx2)).elementAt(idx3)).setVisibleItem(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Only stores the width and header listener and builds itemListener; no tiles, header or
	 * search field exist until populate runs.
	 */
	public VerticalMenuPanel(int expandedWidth, ActionListener headerListener) {
		this.expandedWidth = expandedWidth;
		this.headerListener = headerListener;
		getPanel().setPreferredSize(new Dimension(expandedWidth, 1));
		setLayout2(new GridBagLayout());

		// Handles clicks on top and second-level tiles outside search mode. A top tile click
		// toggles it as the open category and always clears the second-level choice; a
		// second-level click toggles selectedSubIndex. With selectedTopIndex 2, clicking top tile
		// 2 again sets both to -1 and refreshView hides every lower tile.
		itemListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx2;

				// In search mode the filter owns visibility, so clicks leave the selection
				// unchanged.
				if (searchField.textField().isVisible()) {
					return;
				}

				for (int idx = 0; idx < topItems.size(); idx++) {
					if (((TabButton) topItems.elementAt(idx)).getButton().equals(e.getSource())) {
						if (selectedTopIndex == idx) {
							selectedSubIndex = -1;
							selectedTopIndex = -1;
						} else {
							selectedTopIndex = idx;
							selectedSubIndex = -1;
						}
						refreshView();
						return;
					} else {

						// Only the second-level index is stored; outside search these tiles show
						// only under the selected top entry, so idx2 refers to its children.
						for (idx2 = 0; idx2 < ((Vector) subItems.elementAt(idx)).size(); idx2++) {

							if (((TabButton) ((Vector) subItems.elementAt(idx)).elementAt(idx2)).getButton().equals(e.getSource())) {
								if (selectedSubIndex == idx2) {
									selectedSubIndex = -1;
								} else {
									selectedSubIndex = idx2;
								}
								refreshView();
								return;
							}
						}
					}
				}
			}
		};

	}

	/**
	 * Rebuilds the whole panel from root x: header row, hidden search field, scrolling tile column
	 * and hidden collapsed panel, in GridBag rows 0 to 3. Every tile Vector is replaced, dropping
	 * tiles from an earlier call, and the selection is cleared. x.children become top tiles, their
	 * children second-level tiles and theirs third-level tiles; deeper levels are not read.
	 */
	public void populate(MenuItem x, boolean showSettings) {
		this.showSettings = showSettings;

		getPanel().setBackground(ThemeManager.hoverColor);

		// Removes the old header, search field and panels before they are rebuilt.
		getPanel().removeAll();

		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setLayout2(new GridBagLayout());
		headerPanel.getPanel().setBackground(ThemeManager.titleBarColor);

		// Panel de items:
		WatermarkedPanel itemsPanel = new WatermarkedPanel();
		itemsPanel.setLayout2(new GridBagLayout());
		itemsPanel.getPanel().setBackground(ThemeManager.hoverColor);

		collapsedPanel.setLayout2(new GridBagLayout());
		collapsedPanel.getPanel().setBackground(ThemeManager.hoverColor);

		setLayout2(new GridBagLayout());
		titleLabel = new HelpLabel(x.title);
		titleLabel.getLabel().setForeground(ThemeManager.desktopColor);
		// The title reacts to clicks only when a header listener was given.
		if (headerListener != null) {
			titleLabel.addActionListener(new ClickActivateListener(this));
		}
		headerPanel.addChild(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));
		toggleButton = new FlatButton("flecha_arriba.png", ThemeManager.padding);
		// One button with three roles: it leaves search mode and shows every top tile; otherwise,
		// with no category open, it switches between collapsed and expanded; with a category open,
		// it closes it. refreshView then picks its icon.
		toggleButton.addActionListener(event -> {
			if (searchField.textField().isVisible()) {
				searchField.setVisible2(false);
				for (int i = 0; i < topItems.size(); i++) {
					((TabButton) topItems.elementAt(i)).setVisibleItem(true);
				}
				refreshView();
				getPanel().updateUI();
			} else {
				if (selectedTopIndex == -1) {
					if (collapsed) {
						expand();
					} else {
						collapse();
					}
				} else {
					selectedSubIndex = -1;
					selectedTopIndex = -1;
				}
				refreshView();
			}
		});
		headerPanel.addChild(toggleButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		searchButton = new FlatButton("buscar.png", ThemeManager.padding);
		// Opening the search clears the box and sets searchText to null, so searchIfChanged
		// filters on the empty text on its next run; closing it shows every top tile and
		// refreshView rebuilds lower tiles from the kept selection.
		searchButton.addActionListener(event -> {
			boolean searchVisible = !searchField.textField().isVisible();
			searchField.setVisible2(searchVisible);
			if (!searchVisible) {
				for (int i = 0; i < topItems.size(); i++) {
					((TabButton) topItems.elementAt(i)).setVisibleItem(true);
				}
			} else {
				searchField.setValue4(new TextValue(""));
				searchText = null;
				searchField.refresh();
			}
			refreshView();
			getPanel().updateUI();
		});
		headerPanel.addChild(searchButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// The settings button exists only when showSettings is true; collapse and expand guard on
		// the same flag.
		if (showSettings) {
			settingsButton = new FlatButton("configuracion.png", ThemeManager.padding);
			settingsButton.addActionListener(event -> MenuActions.openEmptyRecordPanel());
			headerPanel.addChild(settingsButton,
				new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}

		addChild(headerPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 2), 0, 0));

		searchField = new TextFieldPanel(40);
		addChild(searchField, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 1, 2), 0, 0));
		searchField.setVisible2(false);
		// Drops the field's own key listeners before adding KeyNavigationListener2.
		searchField.resetKeyListeners();
		searchField.addKeyListener7(new KeyNavigationListener2(this));

		scrollPane = new ScrollPanel(itemsPanel);
		// Tiles are only stacked vertically, so horizontal scrolling is turned off.
		scrollPane.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		addChild(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(collapsedPanel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		collapsedPanel.setVisible2(false);

		collapsedPanel.removeAllChildren();

		this.topItems = new Vector();
		this.subItems = new Vector();
		this.subSubItems = new Vector();
		this.flatItems = new Vector();
		this.itemPanels = new Vector();

		// Row counter shared by all three levels, so every tile gets its own itemsPanel row in
		// depth-first order; it keeps counting for the filler rows at the end.
		int y = 2;
		for (int i = 0; i < x.children.size(); i++) {
			MenuItem item2 = (MenuItem) x.children.elementAt(i);

			// Entries without an action are groups and get the down arrow; the last argument is
			// the tile's depth, 0 to 2.
			if (item2.action == null) {
				this.topItems.add(new TabButton(item2.name, "flecha_abajo.png", 0));
			} else {
				this.topItems.add(new TabButton(item2.name, null, 0));
			}

			((TabButton) this.topItems.elementAt(i)).setText(item2.title);
			((TabButton) this.topItems.elementAt(i)).setTooltip(item2.title);
			// description takes the entry's iconName and is searched by applyFilter alongside the
			// title.
			if (item2.iconName != null) {
				((TabButton) this.topItems.elementAt(i)).description = item2.iconName;
			}

			// Only actionable entries get an action and a MenuItemTile tag; at this level they
			// become draggable only with showSettings.
			if (item2.action != null) {
				((TabButton) this.topItems.elementAt(i)).setAction(item2.action);
				((TabButton) this.topItems.elementAt(i)).tag = new MenuItemTile(item2, "");
				if (showSettings) {
					DragSupport.enableDrag(((ComponentPanel) this.topItems.elementAt(i)));
				}
			}
			((TabButton) this.topItems.elementAt(i)).addActionListener(itemListener);

			// With showSettings every tile gets ItemContextMenuListener; otherwise only entries
			// with a view get a context menu.
			if (showSettings) {
				// Add context menu:
				((TabButton) this.topItems.elementAt(i)).addMouseListener(new ItemContextMenuListener(this, item2, ((ComponentPanel) this.topItems.elementAt(i))));
			} else {
				if (item2.view != null) {
					MenuItem k = item2;
					ImageButton t = (ImageButton) (this.topItems.elementAt(i));
					((TabButton) this.topItems.elementAt(i)).addMouseListener(new ContextMenuListener3(this, k, t));
				}
			}

			itemsPanel.addChild(((ComponentPanel) this.topItems.elementAt(i)), new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 2, 1, 2), 0, 0));

			// Flat tiles get a tooltip but no text, since the collapsed strip is narrow.
			this.flatItems.add(new TabButton(item2.name, null, 0));
			((TabButton) this.flatItems.lastElement()).setTooltip(item2.title);

			// Flat tiles are built for every entry but placed only with showSettings, at row i of
			// collapsedPanel.
			if (showSettings) {
				collapsedPanel.addChild(((ComponentPanel) this.flatItems.lastElement()), new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 1, 1, 1), 0, 0));
			}

			this.itemPanels.add(new PopupMenuPanel());

			// Added before the child loop so index i exists even when item2 has no children;
			// refreshView, applyFilter and both navigation walks read elementAt(i) for every top
			// index.
			this.subItems.add(new Vector());
			this.subSubItems.add(new Vector());

			for (int j = 0; j < item2.children.size(); j++) {
				MenuItem item3 = (MenuItem) item2.children.elementAt(j);

				if (item3.action == null) {
					((Vector) this.subItems.elementAt(i)).add(new TabButton(item3.name, "flecha_abajo.png", 1));
				} else {
					((Vector) this.subItems.elementAt(i)).add(new TabButton(item3.name, null, 1));
				}
				((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).setText(item3.title);
				((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).setTooltip(item3.title);
				if (item3.iconName != null) {
					((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).description = item3.iconName;
				}

				if (item3.action != null) {
					((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).setAction(item3.action);
					((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).tag = new MenuItemTile(item3, "");
					if (showSettings) {
						DragSupport.enableDrag(((ComponentPanel) ((Vector) this.subItems.elementAt(i)).elementAt(j)));
					}
				}
				((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).addActionListener(itemListener);

				if (showSettings) {
					// Add context menu:
					((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).addMouseListener(new ItemContextMenuListener(this, item3, ((ComponentPanel) ((Vector) this.subItems.elementAt(i)).elementAt(j))));
				} else {
					if (item3.view != null) {
						MenuItem k = item3;
						ImageButton t = ((ImageButton) ((Vector) this.subItems.elementAt(i)).elementAt(j));
						((TabButton) ((Vector) this.subItems.elementAt(i)).elementAt(j)).addMouseListener(new ContextMenuListenerAlt(this, k, t));
					}
				}

				itemsPanel.addChild(((ComponentPanel) ((Vector) this.subItems.elementAt(i)).elementAt(j)), new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 2, 1, 2), 0, 0));

				// Actionable children become direct popup actions; the rest become GroupedMenu
				// entries.
				if (item3.action != null) {
					((PopupMenuPanel) this.itemPanels.lastElement()).addChild(
						new ActionMenuItem(IconLoader.load(item3.name, ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), item3.title, item3.action));
				} else {
					((PopupMenuPanel) this.itemPanels.lastElement()).addChild(
						new GroupedMenu(IconLoader.load(item3.name, ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), item3.title));
				}

				((Vector) this.subSubItems.elementAt(i)).add(new Vector());

				// Third-level tiles are always built without an arrow icon and never get
				// itemListener.
				for (int k1 = 0; k1 < item3.children.size(); k1++) {
					MenuItem item4 = (MenuItem) item3.children.elementAt(k1);

					((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).add(new TabButton(item4.name, null, 2));
					((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).setText(item4.title);
					((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).setTooltip(item4.title);
					if (item4.iconName != null) {
						((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).description = item4.iconName;
					}

					if (item4.action != null) {
						((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).setAction(item4.action);
						((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).tag = new MenuItemTile(item4, "");
						// Unlike the upper levels, actionable third-level tiles are draggable
						// whether or not showSettings is true.
						DragSupport.enableDrag(((ComponentPanel) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)));
					}

					if (showSettings) {
						// Add context menu:
						((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).addMouseListener(new ItemContextMenuListener(this, item4, ((ComponentPanel) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1))));
					} else {
						if (item4.view != null) {
							MenuItem k = item4;
							ImageButton t = ((ImageButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1));
							((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)).addMouseListener(new ContextMenuListenerSecond(this, k, t));
						}
					}

					// Actionable third-level entries go into the popup's last entry, the one just
					// added for item3; entries without an action are left out of the popup.
					if (item4.action != null) {
						((PopupMenuPanel) this.itemPanels.lastElement()).items.lastElement().addChild(
							new ActionMenuItem(IconLoader.load(item4.name, ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), item4.title, item4.action));
					}

					itemsPanel.addChild(((ComponentPanel) ((Vector) ((Vector) this.subSubItems.elementAt(i)).elementAt(j)).elementAt(k1)), new GridBagConstraints(0, y++, 1, 1, 1, 0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 1, 2), 0, 0));
				}
			}

			// A flat tile runs its entry's action directly, or for a group opens the popup at the
			// same index.
			if (item2.action != null) {
				((TabButton) this.flatItems.lastElement()).setAction(item2.action);
			} else {
				// Copy of i, since a lambda may capture only effectively final locals; the click
				// shows popup index at offset (10, 10) from flat tile index.
				final int index = i;
				((TabButton) this.flatItems.lastElement()).addActionListener(event -> ((PopupMenuPanel) itemPanels.elementAt(index)).showAt(((ComponentPanel) flatItems.elementAt(index)), 10, 10));
			}
		}

		// Empty labels with weighty 1 after the last row take the leftover height, so the tiles
		// stay packed at the top.
		collapsedPanel.addChild(new HelpLabel(""),
			new GridBagConstraints(0, y++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 1, 1, 1), 0, 0));
		itemsPanel.addChild(new HelpLabel(""),
			new GridBagConstraints(0, y++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 1, 2), 0, 0));

		selectedSubIndex = -1;
		selectedTopIndex = -1;

		refreshView();

		// The search thread is started on the first populate; later calls reuse it while it runs.
		if (!searchThread.isAlive()) {
			searchThread.start();
		}
		// A rebuild while collapsed creates the title, search button and scroll pane visible, so
		// collapse is applied again to hide them.
		if (collapsed) {
			collapse();
		}
	}

	/**
	 * Opens search mode with s in the box. Setting searchText to null forces the next
	 * searchIfChanged to run applyFilter even when s equals the last filtered text; until then the
	 * tiles keep their previous visibility.
	 */
	public void search(String s) {
		searchField.setVisible2(true);
		searchField.setValue4(new TextValue(s));
		searchText = null;
		searchField.refresh();
		refreshView();
		getPanel().updateUI();
	}

	/**
	 * Leaves search mode: top tiles become visible and refreshView derives lower tiles from the
	 * kept selection.
	 */
	public void hideSearch() {
		searchField.setVisible2(false);
		for (int i = 0; i < topItems.size(); i++) {
			((TabButton) topItems.elementAt(i)).setVisibleItem(true);
		}
		refreshView();
		getPanel().updateUI();
	}

	/**
	 * Narrows the panel to ThemeManager.sectionGap + 14 and swaps the tile column for
	 * collapsedPanel, hiding the title, search and settings buttons. The selection is cleared, so
	 * a later expand starts at the top level.
	 */
	public void collapse() {
		getPanel().setPreferredSize(new Dimension(ThemeManager.sectionGap + 14, 1));
		collapsed = true;
		scrollPane.setVisible2(false);
		collapsedPanel.setVisible2(true);
		this.titleLabel.setVisible2(false);
		this.searchButton.setVisible2(false);
		selectedSubIndex = -1;
		selectedTopIndex = -1;
		if (showSettings) {
			this.settingsButton.setVisible2(false);
		}
		refreshView();
		// stateListener gets a null event here and in expand, so it must not read the event.
		if (stateListener != null) {
			stateListener.actionPerformed(null);
		}
	}

	/**
	 * Reverses collapse; the selection stays cleared, so only top tiles show.
	 */
	public void expand() {
		getPanel().setPreferredSize(new Dimension(expandedWidth, 1));
		collapsed = false;
		scrollPane.setVisible2(true);
		collapsedPanel.setVisible2(false);
		this.titleLabel.setVisible2(true);
		this.searchButton.setVisible2(true);
		if (showSettings) {
			this.settingsButton.setVisible2(true);
		}
		refreshView();
		if (stateListener != null) {
			stateListener.actionPerformed(null);
		}
	}

	/**
	 * Optional; called after each collapse and expand.
	 */
	ActionListener stateListener = null;

	public void setStateListener(ActionListener l) {
		stateListener = l;
	}

	/**
	 * Outside search mode it derives visibility from the selection: top tiles are left as they
	 * are, second-level tiles show only under selectedTopIndex, third-level tiles only under both
	 * indices, and every highlight is cleared. With selectedTopIndex 1 and selectedSubIndex 0, top
	 * 1's children and its first child's children show; with both -1 only top tiles stay.
	 */
	private void refreshView() {

		// In search mode applyFilter owns visibility and highlights, so only the icon changes.
		if (searchField.textField().isVisible()) {
			this.toggleButton.setIcon("flecha_arriba.png", ThemeManager.padding);

		} else {

			for (int idx = 0; idx < this.topItems.size(); idx++) {
				((TabButton) this.topItems.elementAt(idx)).setHighlighted(false);
				for (int idx2 = 0; idx2 < ((Vector) this.subItems.elementAt(idx)).size(); idx2++) {
					((TabButton) ((Vector) this.subItems.elementAt(idx)).elementAt(idx2)).setHighlighted(false);
					if (this.selectedTopIndex != idx) {
						((TabButton) ((Vector) this.subItems.elementAt(idx)).elementAt(idx2)).setVisibleItem(false);
					} else {
						((TabButton) ((Vector) this.subItems.elementAt(idx)).elementAt(idx2)).setVisibleItem(true);
					}

					for (int idx3 = 0; idx3 < ((Vector) ((Vector) this.subSubItems.elementAt(idx)).elementAt(idx2)).size(); idx3++) {

						((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(idx)).elementAt(idx2)).elementAt(idx3)).setHighlighted(false);
						if (this.selectedTopIndex != idx || this.selectedSubIndex != idx2) {
							((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(idx)).elementAt(idx2)).elementAt(idx3)).setVisibleItem(false);
						} else {
							((TabButton) ((Vector) ((Vector) this.subSubItems.elementAt(idx)).elementAt(idx2)).elementAt(idx3)).setVisibleItem(true);
						}
					}
				}
			}

			// Up arrow means a category is open; otherwise right arrow when collapsed, left arrow
			// when expanded.
			if (selectedTopIndex == -1) {
				if (collapsed) {
					this.toggleButton.setIcon("flecha_derecha.png", ThemeManager.padding);
				} else {
					this.toggleButton.setIcon("flecha_izquierda.png", ThemeManager.padding);
				}
			} else {
				this.toggleButton.setIcon("flecha_arriba.png", ThemeManager.padding);
			}

		}
		getPanel().updateUI();
	}

	/**
	 * Only raises stopped; tiles and the search thread are left as they are.
	 */
	public void stop() {
		stopped = true;
	}

	/** Other name of collapse: a click outside the menu closes it. */
	public void closeMenu() {
		collapse();
	}

	/** Opens the menu again after a call or dialog kept it closed. */
	public void unlock() {
		expand();
	}

	/** Other name of populate. */
	public void setMenu(MenuItem root, boolean showSettings) {
		populate(root, showSettings);
	}

	/**
	 * Filters the tiles by the search box when its text differs from the last one filtered (run
	 * by SearchThread on the event thread). An emptied box shows every tile again.
	 */
	void searchIfChanged() {
		if (!searchField.isVisible2()) return;
		String text = searchField.getText5();
		// searchText is null after search or the search button opens the box, and null never
		// equals the text, so those calls always refilter.
		if (text.equals(searchText)) return;
		searchText = text;
		applyFilter(text);
		// Search mode is on here, so refreshView only updates the toggle icon.
		refreshView();
		getPanel().updateUI();
	}
}
