package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.SimpleSalesLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Sub-editor for the lines of a sales document: a list of the lines and
 * an entry form for adding or editing them.
 */
public class LineItemsController extends TicketLinesBase {
	/**
	 * Used to list the document details
	 */
	SortableTable lineList;
	
	/**
	 * Used to refresh the tab
	 */
	ContextMenu parentWindow;
	
	/**
	 * Root panel for the tab
	 */
	PagedRecordListPanel<ArticleLinesToolbar> toolbar;
	
	/**
	 * Entry form for a line
	 */
	SimpleSalesLinePanel lineForm;
	
	/**
	 * Indicates whether the last article code has been searched for
	 */
	boolean loaded = false;
	
	/**
	 * Selected article
	 */
	LongValue selectedArticle;
	
	/**
	 * Finish set of the selected article, used to look up its finishes
	 */
	LongValue articleFinishSet;
	
	/**
	 * Indicates whether the finish entered has been looked up
	 */
	boolean finishesLoaded = false;
	
	/**
	 * Selected set of finishes
	 */
	LongValue selectedFinish;
	
	/**
	 * Expiration date of the new lot (if needed)
	 */
	CalendarDate newLotExpiry = null;
	
	/**
	 * Additional date of the new lot (if needed)
	 */
	CalendarDate newLotExtraDate = null;
	
	/**
	 * Whether the scanned code carried lot data, in which case a missing
	 * lot is created without asking
	 */
	boolean hasLot = false;
	
	/**
	 * Line being edited
	 */
	LongValue editedLine = null;
	
	/**
	 * Avoids resetting on the first refresh after saving
	 */
	boolean suppressReset = false;
	
	/**
	 * Lookup window for articles
	 */
	RecordFormController articlePopup;
	
	/**
	 * Lookup window for lots
	 */
	RecordFormController lotPopup;
	
	/**
	 * Lookup window for finishes
	 */
	RecordFormController finishPopup;

	/**
	 * Original quantity of the line being edited
	 */
	Value originalQuantity;
	
	/**
	 * Original article of the line being edited
	 */
	Value originalArticle;
	
	/**
	 * Original lot of the line being edited
	 */
	Value originalLot;
	
	/**
	 * Original set of finishes of the line being edited
	 */
	Value originalFinish;
	
	/**
	 * Original serial number of the line being edited
	 */
	Value originalSerial;
	
	/**
	 * Original note of the line being edited
	 */
	Value originalObservation;
	
	/**
	 * First entry field in use, for focusing
	 */
	Vector focusFields;
	
	/**
	 * Indicates whether the finishes are used or not
	 */
	final boolean usesFinishes = ((Long)ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1;
	
	/**
	 * Indicates whether the lots are used in sales
	 */
	final boolean usesLots = ((Boolean)ValueCache.getByName("usar_lotes").getValue()).booleanValue() && ((Boolean)ValueCache.getByName("usar_lotes_ventas").getValue()).booleanValue();

	/**
	 * Indicates whether the serial numbers are used or not
	 */
	final boolean usesSerials = ((Boolean)ValueCache.getByName("usar_numeros_seriales").getValue()).booleanValue();
	
	/**
	 * When true, new lots are created directly when they do not exist,
	 * without showing the confirmation dialog
	 */
	final boolean directLotCreation = ((Boolean)ValueCache.getByName("creacion_directa_lote").getValue()).booleanValue(); 	
		
	/**
	 * Indicates whether the item entry will be overlaid on the search windows
	 */
	final boolean superimposedSearch = ((Boolean)ValueCache.getByName("intro_lineas_busqueda_superpuesta").getValue()).booleanValue();
	
	/**
	 * Set while the article search dialog is open
	 */
	boolean inSearch = false;

	/**
	 * Builds the line-items sub-editor and its child components.
	 */
	public LineItemsController(ContextMenu parentWindow) {		
		articlePopup = new RecordFormController(Articles.getInstance(), Messages.get("articulo"));
		lotPopup = new RecordFormController(Lot.getInstance(), Messages.get("lote"));
		finishPopup = new RecordFormController(FinishSetTable.getInstance(), Messages.get("conjuntoDeAcabados"));

		this.parentWindow = parentWindow;
		this.lineList = new SortableTable(ManufacturingLines.getManufacturingLines(), true, ManufacturingLines.getManufacturingLines().getItem(0), (data, currentFilterCols) -> {
			loadSelectedLine();
		}, false);
		this.lineForm = new SimpleSalesLinePanel(usesFinishes, usesLots, usesSerials);
		focusFields = new Vector();
		// Only one component is kept: the first of serial, lot or finish that is in use, or else
		// the quantity input.
		if (usesSerials)
			focusFields.add(lineForm.serialField.getComponent());
		else if (usesLots)
			focusFields.add(lineForm.lotField.getComponent());
		else if (usesFinishes)
			focusFields.add(lineForm.finishField.getComponent());
		else focusFields.add(lineForm.quantityField.getInputField().getComponent());

		toolbar = new PagedRecordListPanel<>(new ArticleLinesToolbar(false), lineList.getPanel(), lineForm);

		lineForm.articleField.getComponent().getDocument().addDocumentListener(new DocumentChangeClearListener(this));

		lineForm.finishField.getComponent().getDocument().addDocumentListener(new DocumentModifiedFlagListener(this));

		TabAdvanceKeyListener tabAdvance = new TabAdvanceKeyListener(this);

		lineForm.articleField.init();
		lineForm.articleField.addKeyListener(tabAdvance);
		lineForm.articleField.getComponent().addKeyListener(new TildeSuffixKeyListener(this));
		lineForm.quantityField.init();
		lineForm.quantityField.addKeyListener(tabAdvance);
		lineForm.quantityField.addFocusListener(new EditorFocusGainedListener(this));
		lineForm.lotField.init();
		lineForm.lotField.addKeyListener(tabAdvance);
		lineForm.lotField.menuItems.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), e -> {
			// Searching for a lot needs an article that has already been looked up and has a
			// positive key. A null label leaves the field as it is.
			if (loaded &&
					selectedArticle != null &&
					selectedArticle.getLong() > 0) {
				String lot = ArticleLookup.buildLabelDefault(selectedArticle);

				if (lot != null)
					lineForm.lotField.setText(lot);
			}
		}));
		lineForm.lotField.addKeyListener(new FieldKeyReleaseListener(this));
		lineForm.finishField.init();
		lineForm.finishField.addKeyListener(tabAdvance);
		lineForm.finishField.menuItems.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), e -> {
			if (selectedArticle != null &&
					selectedArticle.getLong() > 0) {
				// Finishes can be searched only within the article's finish set. Without one, an
				// error is shown.
				if (articleFinishSet != null &&
						articleFinishSet.getLong() > 0) {
					Vector filter = new Vector();
					// Item 0 filters finishes by the article's finish set. Item 1 is the text
					// shown in the field.
					filter.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)), articleFinishSet));

					ReferenceValue set = AccountSearch.search((CatalogBase) Acabados.find(), filter);
					if (set != null) {
						Vector columns = new Vector();
						columns.add(new FilterCondition(Acabados.find().getItem(1)));
						Vector set2 = DatabaseSession.getInstance().queryByAgent(Acabados.find(), columns, set.getKey());
						if (set2 != null) {
							lineForm.finishField.setText(((Value)set2.firstElement()).asText());
							// Cleared so the new text is looked up and selectedFinish is set
							// again.
							finishesLoaded = false;
							loadFinishes();
						}
					}
				}
				else {
					SpeechUtil.playSound("mal.wav");
					Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
				}
			}
		}));
		lineForm.finishField.addKeyListener(new FieldKeyPressListener(this));
		lineForm.serialField.init();
		lineForm.serialField.addKeyListener(tabAdvance);
		lineForm.articleField.menuItems.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), e -> {
			// inSearch is true only while the search call is running.
			inSearch = true;
			ReferenceValue id = AccountSearch.search((CatalogBase) Articles.getInstance());
			inSearch = false;
			if (id != null) {
				// The chosen code is written in the same "=" form the field uses for a resolved
				// article. Focus then moves to the next field.
				lineForm.articleField.setText("=" + id.getRange().getText());
				lineForm.articleField.focus();
				lineForm.articleField.getComponent().transferFocus();
			}
		}));
		lineForm.articleField.addKeyListener2(new ArticleFocusListener(this));
		lineForm.articleField.addFocusListener(new FieldFocusListener(this, parentWindow));
		lineForm.finishField.addFocusListener(new FieldFocusLostListener(this));
		lineForm.notesArea.getComponent().addKeyListener(new FieldNavigationKeyListener(this));

		// Fill the event handlers
		toolbar.listView.addButton.addActionListener(e -> {
			newLine();
		});
		toolbar.listView.deleteButton.addActionListener(e -> {
			deleteSelectedLines();
		});
		toolbar.listView.editButton.addActionListener(e -> {
			loadSelectedLine();
		});
		toolbar.listView.viewButton.addActionListener(e -> {
			openLinkedRecord();
		});
		toolbar.listView.trashButton.addActionListener(e -> {
			attachRecords();
		});
		lineForm.saveButton.addActionListener(e -> {
			saveLine();
		});
		lineForm.cancelButton.addActionListener(e -> {
			cancelEdit();
		});
		toolbar.listView.linesButton.addActionListener(e -> {
			showListing();
		});
		toolbar.listView.addButton.addMouseListener(new RightClickMenuListener(this, parentWindow));

		setControlsEnabled(false);
	}

	/**
	 * Passes the given state on to the line list
	 * @param enabled The state to pass on
	 */
	public void setControlsEnabled(boolean enabled) {
		lineList.setBusy(enabled);
	}

	/**
	 * Loads the article by scanning or typing the code
	 */
	final void loadArticleFromCode() {
		// The lookup runs only while loaded is false. loaded is set even when no article is found,
		// so saveLine can tell "not found" (loaded with no article) from "not looked up yet".
		if (!loaded) {
			// Find the article by scanning
			ProfileSettings parsed = ArticleLookup.parseBarcode(lineForm.articleField.getText());
			// Cleared first so a code that does not parse leaves no article from an earlier
			// lookup.
			selectedArticle = null;
			if (parsed.header != null) { // There is a parsed article
				String coded = lineForm.articleField.getText();
				// A bare "+" is replaced by "=" and the parsed article's code, so the field shows
				// the code that was resolved.
				if (coded.equals("+"))
					lineForm.articleField.setText("=" + parsed.header.getRange().asText());
				selectedArticle = parsed.header.getKey();
				lineForm.notesField.setText(parsed.header.getNote().asText());
				if (parsed.leftColumn != null && parsed.leftColumn.getNumber().longValue() != 0)
					lineForm.quantityField.setValue(parsed.leftColumn);
				if (parsed.subtitle != null)
					lineForm.lotField.setText(parsed.subtitle);
				else lineForm.lotField.reset();
				newLotExpiry = parsed.leftBorder;
				newLotExtraDate = parsed.manufactureDate;
				if (parsed.footer != null && usesSerials)
					lineForm.serialField.setText(parsed.footer);
				else lineForm.serialField.reset();
				// hasLot follows the expiry date in the scan. When it is set, a missing lot is
				// created in saveLine without asking.
				hasLot = parsed.leftBorder != null;
				lineForm.finishField.reset();
			}
			if (selectedArticle != null) {
				// The default quantity is filled in only when the setting is on and the field is
				// still empty, so a quantity from the scan is kept.
				if (((Boolean)ValueCache.getByName("intro_lineas_ventas_poner_cant_1").getValue()).booleanValue() &&
					lineForm.quantityField.isEmpty())
					lineForm.quantityField.setValue(ValueCache.getByName("cantidad_por_omision_en_ventas"));
				
				// Finish set of the article, used to look up its finishes
				articleFinishSet = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), selectedArticle);			
			}
			else {
				lineForm.lotField.reset();
				lineForm.serialField.reset();
				lineForm.finishField.reset();
				lineForm.notesArea.reset();
				lineForm.notesField.setText(Messages.get("elArticuloNoExiste"));
				articleFinishSet = null;
			}
			loaded = true;
		}
	}
	
	/**
	 * Looks up the finish entered in the finish field
	 */
	final void loadFinishes() {
		if (!finishesLoaded) {
			String finishes = lineForm.finishField.getText();
			Vector set = ArticleLookup.findArticleRows(articleFinishSet, finishes);
			// A null result leaves selectedFinish null, and saveLine refuses a new line with that.
			// An empty result gives id 0, which saveLine accepts as a line with no finish.
			if (set == null) {
				selectedFinish = null;
			}
			else if (set.size() == 0) {
				selectedFinish = new LongValue(0);
			}
			else if (set.size() == 1) {
				// With no text entered and exactly one row with non-empty text, that text is put
				// in the field and the lookup runs again. The recursion ends because the field is
				// no longer empty on the second pass.
				if (finishes.isEmpty() && !((Value)set.firstElement()).asText().isEmpty()) { // No text was entered, so take the one found
					lineForm.finishField.setText(((Value)set.firstElement()).asText());
					loadFinishes();
				}
				else selectedFinish = null;
				// Returns before finishesLoaded is set, so the single-row case is looked up again
				// on the next call.
				return;
			}
			else {
				// With several rows, the first one is taken.
				selectedFinish = (LongValue)set.elementAt(0);
			}
			finishesLoaded = true;
		}
	}

	/**
	 * Shows the lines of the given document and clears the entry form
	 * @param detailId	Id of the document, or null for none
	 * @param gotoRow	Row to select, or -1 for none
	 * @return true
	 */
	public boolean loadDocument(LongValue detailId, int gotoRow) {
		currentLine = detailId;
		editedLine = null;
		
		if (currentLine == null) { // Nothing to load
			lineList.reset();
		}
		else {
			Vector filter = new Vector();
			
			filter.add(new FilterNode(new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(0)), detailId));
			
			lineList.loadRecords(filter);
			// With -1 the list goes back. Otherwise the row is selected after the form has been
			// cleared.
			if (gotoRow == -1) {
				lineList.goBack();
			}
		}

		loaded = false;
		selectedArticle = null;
		articleFinishSet = null;
		finishesLoaded = false;
		selectedFinish = null;
		lineForm.articleField.reset();
		lineForm.quantityField.clear();
		lineForm.lotField.reset();
		lineForm.finishField.reset();
		lineForm.serialField.reset();
		lineForm.notesArea.reset();
		lineForm.notesField.reset();
		
		// Keep the panel editable right after a new line was saved
		if (!suppressReset)
			lineForm.setEditable(false);
		// Cleared so only the first reload after a save keeps the form editable.
		suppressReset = false;
		
		if (gotoRow > -1)
			lineList.selectRow(gotoRow);

		return true;
	}

	/**
	 * Saves the current record and opens another insert
	 * @return true if it saved correctly
	 */
	public boolean saveLine() {
		if (ManufacturingLines.getManufacturingLines().getAccessLevel() < 4) { // Not enough privileges
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308); 
			return false;
		}

		// Nothing to save
		if (!lineForm.isEditable())
			return true;

		// Search for the article by label
		loadArticleFromCode();

		// An existing article was found
		if (loaded && selectedArticle != null) {
			loadFinishes();
			
			// A zero quantity is refused unless the setting allows it. The value is focused and
			// selected so it can be retyped.
			if (!((Boolean)ValueCache.getByName("intro_lineas_ventas_permi_cant_0").getValue()).booleanValue() && 
					lineForm.quantityField.getValue().getAmount().longValue() == 0) { // A zero quantity is not allowed
				lineForm.quantityField.getInputField().selectAll();
				lineForm.quantityField.focus();
				SpeechUtil.playSound("mal.wav");
				return false;
			}
			
			// A new line needs a finish result. Id 0 counts as valid, and only null is refused.
			if (editedLine == null) { // Enter a new row
				if (selectedFinish == null) { // No valid finish, go to the finish field
					SpeechUtil.playSound("mal.wav");
					lineForm.finishField.selectAll();
					lineForm.finishField.focus();
					return false;
				}
				// A lot is offered for creation only when text was entered and the lookup gave
				// null or 0. An empty lot field saves the line with lot 0.
				LongValue lotId = ArticleLookup.findLot(selectedArticle, lineForm.lotField.getText(), hasLot);
				if ((lotId == null || lotId.getLong() == 0) &&
						lineForm.lotField.getText().length() > 0) { // Non-existent lot, prompt for creation
					// Order of choice: a lot from the scan creates it at once, then the
					// direct-creation setting, then the dialog. In the dialog, option 0 asks for
					// an expiry date, option 1 goes on with no lot, and anything else stops the
					// save.
					boolean create = hasLot;
					if (!hasLot) {
						if (directLotCreation) { // Create the lot directly
							create = true;
						}
						else {
							int option = Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"), Messages.get("lote"));
							if (option == 0) { // Ask for the expiration date
								CampoFecha calendar = new CampoFecha();
								// Closing the date dialog stops the whole save, not only the lot
								// creation.
								if (Dialogs.confirmPanel(calendar.getPanel(), Messages.get("fechaDeCaducidad")) !=
										0)
									return false;
								newLotExpiry = calendar.getDate();
								create = true;
							}
							else if (option == 1) { // Proceed without creating the lot
								create = false;
							}
							else return false; // They cancelled saving
						}
					}
					if (create) { // Create the lot
						// cols and vals are built in the same order, and each optional date column
						// is added together with its value, so positions stay paired.
						Vector cols = new Vector();
						Vector vals = new Vector();
						cols.add(Lot.getInstance().getItem(3));
						cols.add(Lot.getInstance().getItem(0));
						if (newLotExpiry != null)
							cols.add(Lot.getInstance().getItem(6));
						if (newLotExtraDate != null)
							cols.add(Lot.getInstance().getItem(5));
						vals.add(selectedArticle);
						vals.add(new TextValue(lineForm.lotField.getText()));
						if (newLotExpiry != null)
							vals.add(newLotExpiry);
						if (newLotExtraDate != null)
							vals.add(newLotExtraDate);
						lotId = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), cols, vals, true);
					}
				}
				// Id 0 is stored when no lot exists or was created.
				if (lotId == null) {
					lotId = new LongValue(0);
				}
			
				// Create the new line
				insertLine(lineForm.quantityField.getValue(), selectedFinish, lotId, new TextValue(lineForm.serialField.getText()), new TextValue(lineForm.notesArea.getText()));
				SpeechUtil.playSound("ok.wav");
				loaded = false;
				selectedArticle = null;
				articleFinishSet = null;
				finishesLoaded = false;
				selectedFinish = null;
				lineForm.articleField.reset();
				lineForm.quantityField.clear();
				lineForm.lotField.reset();
				lineForm.finishField.reset();
				lineForm.serialField.reset();
				lineForm.notesArea.reset();
				lineForm.notesField.reset();
				// Set before the refresh so the reload it may cause keeps the form open for the
				// next line.
				suppressReset = true;
				parentWindow.refresh();
				// Focus the article field for the next entry once the pending events have run
				SwingUtilities.invokeLater(() -> lineForm.articleField.focus());
			}
			else { // Update the line
				// The finish is checked only when its text changed. An unchanged finish keeps its
				// stored id even if selectedFinish is null.
				if (!originalFinish.equals(new TextValue(lineForm.finishField.getText())) &&
						selectedFinish == null) { // The finish was changed to one that is not valid
					SpeechUtil.playSound("mal.wav");
					lineForm.finishField.selectAll();
					lineForm.finishField.focus();
					return false;
				}
				// A null lotId means the lot text did not change, so no lot column is written
				// below. A cleared or refused lot writes 0.
				LongValue lotId = null;
				if (!originalLot.equals(new TextValue(lineForm.lotField.getText()))) {
					lotId = ArticleLookup.findLot(selectedArticle, lineForm.lotField.getText(), hasLot);
					if ((lotId == null || lotId.getLong() == 0) &&
							lineForm.lotField.getText().length() > 0) { // Non-existent lot, prompt for creation
						boolean create = hasLot;
						if (!hasLot) {
							if (directLotCreation) { // Create the lot directly
								create = true;
							}
							else {
								int option = Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"), Messages.get("lote"));
								if (option == 0) { // Ask for the expiration date
									CampoFecha calendar = new CampoFecha();
									if (Dialogs.confirmPanel(calendar.getPanel(), Messages.get("fechaDeCaducidad")) !=
											0)
										return false;
									newLotExpiry = calendar.getDate();
									create = true;
								}
								else if (option == 1) { // Proceed without creating the lot
									create = false;
								}
								else return false; // They cancelled saving
							}
						}
						if (create) { // Create the lot
							Vector cols = new Vector();
							Vector vals = new Vector();
							cols.add(Lot.getInstance().getItem(3));
							cols.add(Lot.getInstance().getItem(0));
							if (newLotExpiry != null)
								cols.add(Lot.getInstance().getItem(6));
							if (newLotExtraDate != null)
								cols.add(Lot.getInstance().getItem(5));
							vals.add(selectedArticle);
							vals.add(new TextValue(lineForm.lotField.getText()));
							if (newLotExpiry != null)
								vals.add(newLotExpiry);
							if (newLotExtraDate != null)
								vals.add(newLotExtraDate);
							lotId = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), cols, vals, true);
						}
					}
					if (lotId == null) {
						lotId = new LongValue(0);
					}
				}
				Vector cols = new Vector();
				Vector vals = new Vector();
				if (!originalArticle.equals(new TextValue(lineForm.articleField.getText()))) {
					cols.add(ManufacturingLines.getManufacturingLines().getItem(1));
					vals.add(selectedArticle);
				}
				// Each column is written only when its value differs from the one read when
				// editing began.
				if (!originalQuantity.equals(lineForm.quantityField.getValue())) {
					cols.add(ManufacturingLines.getManufacturingLines().getItem(2));
					vals.add(lineForm.quantityField.getValue());
				}
				if (lotId != null) {
					cols.add(ManufacturingLines.getManufacturingLines().getItem(5));
					vals.add(lotId);
				}
				if (!originalFinish.equals(new TextValue(lineForm.finishField.getText())) && selectedFinish != null) {
						cols.add(ManufacturingLines.getManufacturingLines().getItem(4));
						vals.add(selectedFinish);
				}
				if (!originalSerial.equals(new TextValue(lineForm.serialField.getText()))) {
					cols.add(ManufacturingLines.getManufacturingLines().getItem(6));
					vals.add(new TextValue(lineForm.serialField.getText()));
				}
				if (!originalObservation.equals(new TextValue(lineForm.notesArea.getText()))) {
					cols.add(ManufacturingLines.getManufacturingLines().getItem(3));
					vals.add(new TextValue(lineForm.notesArea.getText()));
				}
				suppressReset = false;
				// The update and the refresh run only when at least one column changed.
				if (cols.size() > 0)
					DatabaseSession.getInstance().updateLinks(ManufacturingLines.getManufacturingLines(), editedLine, cols, vals);
				SpeechUtil.playSound("ok.wav");
				loaded = false;
				selectedArticle = null;
				articleFinishSet = null;
				finishesLoaded = false;
				selectedFinish = null;
				lineForm.articleField.reset();
				lineForm.quantityField.clear();
				lineForm.lotField.reset();
				lineForm.finishField.reset();
				lineForm.serialField.reset();
				lineForm.notesArea.reset();
				lineForm.setEditable(false);
				editedLine = null;
				if (cols.size() > 0)
					parentWindow.refresh();
			}
		}
		else if (loaded) { // There is no selected article
			lineForm.notesField.setText(Messages.get("elArticuloNoExiste"));
			lineForm.articleField.selectAll();
			lineForm.articleField.focus();
			SpeechUtil.playSound("mal.wav");
			return false;
		}

		// Behave like we're starting a new insert
		lineForm.articleField.focus();
		
		return true;
	}

	/**
	 * Restores the panel to permit a new insert
	 * @return true if the cancellation goes ahead
	 */
	public boolean cancelEdit() {
		// A refused confirmation returns false and leaves the form and all lookup state as they
		// were.
		if (isModified()) { // Prompt for cancellation
			if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar")) != 0)
				return false;
		}

		editedLine = null;
		loaded = false;
		selectedArticle = null;
		articleFinishSet = null;
		finishesLoaded = false;
		selectedFinish = null;
		lineForm.articleField.reset();
		lineForm.quantityField.clear();
		lineForm.lotField.reset();
		lineForm.finishField.reset();
		lineForm.serialField.reset();
		lineForm.notesArea.reset();
		lineForm.setEditable(false);
		lineForm.setEditable(false);
		suppressReset = false;

		return true;
	}

	/**
	 * Returns the already loaded panel
	 * @return The GUI panel
	 */
	public WatermarkedPanel getPanel() {
		return toolbar;
	}
	
	/**
	 * Indicates whether the item editing panel has changed
	 * @return true if it is a modified insert
	 */
	public boolean isModified() {
		if (lineForm.isEditable()) {
			if (editedLine == null) { // New article
				// For a new line, changes count only once an article code has been typed.
				return lineForm.articleField.getText().length() > 0;
			}
			else { // Check that something has changed from the editing panel in the selected item
				// For an edited line, every field is compared with the values read in
				// loadSelectedLine, so typing and undoing an edit is not a change.
				if (!originalFinish.equals(new TextValue(lineForm.finishField.getText()))) 
					return true;
				if (!originalLot.equals(new TextValue(lineForm.lotField.getText())))
					return true;
				if (!originalArticle.equals(new TextValue(lineForm.articleField.getText()))) 
					return true;
				if (!originalQuantity.equals(lineForm.quantityField.getValue())) 
					return true;
				if (!originalSerial.equals(new TextValue(lineForm.serialField.getText())))
					return true;
				return !originalObservation.equals(new TextValue(lineForm.notesArea.getText())); 
			}
		}
		else return false;
	}

	/**
	 * Starts entering a new line
	 */
	public void newLine() {
		if (isEditing()) // Already editing
			return;

		// cancelEdit may ask to discard changes. If the user refuses, nothing else happens.
		if (cancelEdit()) { // Discard the current entry

			editedLine = null;
			// The parent record is saved before a new line is opened.
			parentWindow.save();

			// Clear the editing panel and open it for a new line
			if(currentLine != null) {
				loaded = false;
				selectedArticle = null;
				articleFinishSet = null;
				finishesLoaded = false;
				selectedFinish = null;
				lineForm.articleField.reset();
				lineForm.quantityField.clear();
				lineForm.lotField.reset();
				lineForm.finishField.reset();
				lineForm.serialField.reset();
				lineForm.notesArea.reset();
				lineForm.setEditable(false);
				lineForm.setEditable(true);
				lineForm.articleField.focus();
			}
		}
	}

	/**
	 * Edits the selected row
	 */
	public void loadSelectedLine() {
		if (isEditing()) // Already editing
			return;

		if (lineList.getCurrentPageKeys() == null)
			return;

		// Only the first key of the current page is edited.
		editedLine = (LongValue)lineList.getCurrentPageKeys().elementAt(0);

		// Read the line together with the article, lot and finish fields it refers to
		Vector cols = new Vector();

		FilterList filter = new FilterList();
		// Each FilterList below reads the article, lot and finish fields through the line's own
		// reference column.
		filter.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getItem(1), true);

		cols.add(new FilterCondition(Articles.getInstance().getKeyField(), filter));
		cols.add(new FilterCondition(Articles.getInstance().getCodeField(), filter));
		cols.add(new FilterCondition(Articles.getInstance().getDescriptionField(), filter));
		cols.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(2)));

		filter = new FilterList();
		filter.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getItem(5), true);

		cols.add(new FilterCondition(Lot.getInstance().getCodeField(), filter));
		cols.add(new FilterCondition(Lot.getInstance().getItem(0), filter));

		filter = new FilterList();
		filter.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getItem(4), true);

		cols.add(new FilterCondition(Acabados.find().getItem(1), filter));
		cols.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(6)));
		cols.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(3)));
		cols.add(new FilterCondition(Acabados.find().getKeyField(), filter));

		// The values in data follow the order of cols: 0 article key, 1 article code, 2
		// description, 3 quantity, 4 lot code, 5 lot item 0, 6 finish text, 7 serial, 8 notes, 9
		// finish key. Adding or moving a column above shifts every index read below.
		Vector data = DatabaseSession.getInstance().queryByAgent(ManufacturingLines.getManufacturingLines(), cols, editedLine);

		// Fill the form
		selectedArticle = (LongValue)data.elementAt(0);
		lineForm.articleField.setText("=" + ((Value)data.elementAt(1)).asText());
		lineForm.notesField.setText(((Value)data.elementAt(2)).asText());
		lineForm.quantityField.setValue((Value)data.elementAt(3));
		String lotName = "";
		// The first lot setting picks which lot value to show: 1 takes element 4, 2 takes element
		// 5, and any other value leaves the name empty.
		switch(((LongValue)ValueCache.getByName("referencia_lotes_1")).getLong().intValue()) {
			case 1:
				lotName = ((Value)data.elementAt(4)).asText();
			break;
			case 2:
				lotName = ((Value)data.elementAt(5)).asText();
			break;
		}
		// The second setting is used only when the first one gave empty text.
		if (lotName.length() == 0) {
			switch(((LongValue)ValueCache.getByName("referencia_lotes_2")).getLong().intValue()) {
				case 1:
					lotName = ((Value)data.elementAt(4)).asText();
				break;
				case 2:
					lotName = ((Value)data.elementAt(5)).asText();
				break;
			}
		}
		lineForm.lotField.setText(lotName);
		lineForm.finishField.setText(((Value)data.elementAt(6)).asText());
		lineForm.serialField.setText(((Value)data.elementAt(7)).asText());
		lineForm.notesArea.setText(((Value)data.elementAt(8)).asText());
		lineForm.setEditable(true);
		// Stored with the "=" prefix because that is how the article field shows the code; without
		// it the article would always look changed.
		originalArticle = new TextValue("=" + ((Value)data.elementAt(1)).asText());
		originalQuantity = (Value)data.elementAt(3);

		// The original lot is stored as the same shown text, so an unchanged lot field compares
		// equal in saveLine and isModified and no lot lookup runs.
		originalLot = new TextValue(lotName);

		originalFinish = (Value)data.elementAt(6);

		originalSerial = (Value)data.elementAt(7);

		originalObservation = (Value)data.elementAt(8);
		// Marking both lookups as done keeps saveLine from looking up the article or finish again
		// while those fields are untouched. The finish key comes from the stored line, not from a
		// new lookup.
		loaded = true;
		articleFinishSet = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), selectedArticle);
		selectedFinish = (LongValue)data.elementAt(9);
		finishesLoaded = true;
		hasLot = false;
		newLotExpiry = null;
		newLotExtraDate = null;
		
		// Give the focus to the first field
		lineForm.articleField.focus();
	}

	/**
	 * Inserts a new line for the current document and article
	 * @param quantity	Quantity of the line
	 * @param finishId	Finish type to save
	 * @param lotId	Lot to save
	 * @param serial	Serial number to save
	 * @param notes	Notes to save
	 */
	private void insertLine(Value quantity, Value finishId, Value lotId, Value serial, Value notes) {
		// Columns and values of the new line
		Vector cols = new Vector();
		Vector vals = new Vector();

		// Item 0 links the line to the document being edited.
		cols.add(ManufacturingLines.getManufacturingLines().getItem(0));
		vals.add(currentLine);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(1));
		vals.add(selectedArticle);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(2));
		vals.add(quantity);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(4));
		vals.add(finishId);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(5));
		vals.add(lotId);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(6));
		vals.add(serial);

		cols.add(ManufacturingLines.getManufacturingLines().getItem(3));
		vals.add(notes);

		DatabaseSession.getInstance().firstRecord(ManufacturingLines.getManufacturingLines(), cols, vals, false);
	}
	
	/**
	 * Opens the first record or document that the selected line links to
	 */
	public void openLinkedRecord() {
		if (lineList.getCurrentPageKeys() == null)
			return;

		lineList.loadColumns();
		Vector cols = (Vector)lineList.getColumns().clone();
		
		// Keep only the columns that link to a record or a document
		for (int i = cols.size() - 1; i >= 0; i--) {
			if (!(((FilterCondition)cols.elementAt(i)).column instanceof ListField &&
					((ListField)((FilterCondition)cols.elementAt(i)).column).getSource() instanceof AttachmentBaseTable) &&
				!(((FilterCondition)cols.elementAt(i)).column instanceof LookupField &&
					((LookupField)((FilterCondition)cols.elementAt(i)).column).getWidth() == 1))
				cols.removeElementAt(i);
		}
		
		Vector data = DatabaseSession.getInstance().queryByAgent(ManufacturingLines.getManufacturingLines(), cols, (LongValue)lineList.getCurrentPageKeys().elementAt(0));

		// data holds one value per kept column, and every kept column matches one of the two
		// branches, so j moves in step with i. The first column in order with a positive id or
		// non-blank text is opened.
		for (int i = 0, j = 0; i < cols.size(); i++) {
			if (((FilterCondition)cols.elementAt(i)).column instanceof ListField && 
					((ListField)((FilterCondition)cols.elementAt(i)).column).getSource() instanceof AttachmentBaseTable) {
				LongValue id = ((ReferenceValue)data.elementAt(j++)).getKey();
				if (id.getLong() > 0) {
					MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)((FilterCondition)cols.elementAt(i)).column).getSource(), id);
					return;
				}
			}
			else if (((FilterCondition)cols.elementAt(i)).column instanceof LookupField && 
					((LookupField)((FilterCondition)cols.elementAt(i)).column).getWidth() == 1) {
				TextValue name = (TextValue)data.elementAt(j++);
				if (name.getText().trim().length() > 0) {
					DeviceUtils.openUrl(name.getText());
					return;
				}
			}
		}
	}

	/**
	 * Deletes the selected lines
	 */
	public void deleteSelectedLines() {
		if (isEditing()) // Already editing
			return;

		// The count shown in the confirmation is the number of keys that will be deleted.
		if (lineList.getPageKeys().size() == 0)
			return;

		if (Dialogs.confirmMessage(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[] { String.valueOf(lineList.getPageKeys().size())})) ==
				0) {
			for (LongValue key : (Vector<LongValue>)lineList.getPageKeys()) {
				DatabaseSession.getInstance().deleteRecord(ManufacturingLines.getManufacturingLines(), key);
			}
			parentWindow.refresh();
		}
	}

	/**
	 * Lets the user pick records among this document's lines and attaches each one
	 */
	public void attachRecords() {
		if (isEditing()) // Already editing
			return;

		if (currentLine != null) {
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(0)), currentLine));
			
			// Only lines of the current document are offered. Each chosen record is attached and
			// the list is refreshed once afterwards.
			Vector set = RecordSearchDialog.searchFichasWithMode(ManufacturingLines.getManufacturingLines(), filter, DatabaseSession.getInstance(), true);
			
			for(ReferenceValue ref : (Vector<ReferenceValue>)set) {
				DatabaseSession.getInstance().attachAgent(ManufacturingLines.getManufacturingLines(), ref.getKey());
			}
			
			parentWindow.refresh();
		}
	}
	
	/**
	 * Returns the section of the lines
	 */
	public Section getSection() {
		return ManufacturingLines.getManufacturingLines();
	}

	/** 
	 * Builds the linked filter condition for this list
	 */
	public FilterCondition getLinkCondition() {
		return new FilterCondition(ManufacturingLines.getManufacturingLines().getItem(0));
	}

	/**
	 * Opens a listing of the lines of this document
	 */
	public void showListing() {
		Vector filter = new Vector();
		
		if (currentLine != null)
			filter.add(new FilterNode(getLinkCondition(), currentLine));

		MenuActions.showListingWithModel(getSection(), filter, parentWindow.getSearchCriteria());
	}

	/** 
	 * Opens the lookup window for an article
	 */
	private void showArticlePopup(LongValue selectedArticle) {
		articlePopup.applyKey(selectedArticle);

		// Place the window just above the field
		Point show = SwingUtilities.convertPoint(lineForm.articleField.getComponent(), 0, 0, MainDesktopFrame.getInstance());

		// The window's top is the field's top minus the popup height minus two toolbar heights.
		// For example, a field at y 500, a popup 200 high and a toolbar height of 30 give y 240.
		MainDesktopFrame.getInstance().showModalAt(articlePopup.getPanel(), show.x, show.y - articlePopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, lineForm.articleField);
	}
	
	/**
	 * Opens the lookup window for a lot
	 */
	final void showLotPopup(LongValue lotId) {
		lotPopup.applyKey(lotId);

		// Place the window just above the field
		Point show = SwingUtilities.convertPoint(lineForm.lotField.getComponent(), 0, 0, MainDesktopFrame.getInstance());
		MainDesktopFrame.getInstance().showModalAt(lotPopup.getPanel(), show.x, show.y - lotPopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, lineForm.lotField);
	}
	
	/**
	 * Opens the lookup window for a set of finishes
	 */
	final void showFinishPopup(LongValue finishId) {
		finishPopup.applyKey(finishId);

		// Place the window just above the field
		Point show = SwingUtilities.convertPoint(lineForm.finishField.getComponent(), 0, 0, MainDesktopFrame.getInstance());

		MainDesktopFrame.getInstance().showModalAt(finishPopup.getPanel(), show.x, show.y - finishPopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, lineForm.finishField);
	}

	/**
	 * Sets the editing key and tells the line list whether it is null
	 * @param key	Editing key, or null
	 */
	public void setErrorMessage(String key) {
		super.setErrorMessage(key);
		// The line list is put in editing mode only when the key is null.
		lineList.setEditing(key == null);
	}

	/** Loads the lines of the given record (TicketLinesBase.loadLines), as loadDocument does. */
	@Override
	public boolean loadLines(LongValue lineId, int index) {
		return loadDocument(lineId, index);
	}

	/** Saves the line in the form (TicketLinesBase.canSave), as saveLine does. */
	@Override
	public boolean canSave() {
		return saveLine();
	}

	/** Drops the line in the form after confirming (TicketLinesBase.canCancel), as cancelEdit does. */
	@Override
	public boolean canCancel() {
		return cancelEdit();
	}

	/** Whether the form holds unsaved changes (TicketLinesBase.isEditable), as isModified tells. */
	@Override
	public boolean isEditable() {
		return isModified();
	}

	/** The whole editor panel, table and form (TicketLinesBase.createUpdateTask). */
	@Override
	public WatermarkedPanel createUpdateTask() {
		return getPanel();
	}

	/** The line table (TicketLinesBase.getTicket), as getSection returns it. */
	@Override
	public Section getTicket() {
		return getSection();
	}

	/** The condition that ties the lines to their record (TicketLinesBase.getSelection). */
	@Override
	public FilterCondition getSelection() {
		return getLinkCondition();
	}

	/** Starts a new line in the form (TicketLinesBase.refresh), as newLine does. */
	@Override
	public void refresh() {
		newLine();
	}
}
