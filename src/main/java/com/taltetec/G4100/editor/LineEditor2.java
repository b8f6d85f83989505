/*
 * Edits the lines of an inventory count document: a sortable table lists the lines whose field 0
 * holds the document key, and a form beside it takes article, quantity, multiplier, lot, finish,
 * notes and warehouse. A typed or scanned code flows through loadArticle or validateArticle, then
 * resolveFields turns the finish and lot texts into keys (possibly creating a lot), and
 * updateTheoreticalQty shows the expected stock. canSave then rewrites the selected line, updates
 * a matching existing line, or inserts a new one. The fields articleLoaded, articleId, finishId,
 * batchId, lineRef and editLine carry this state between calls, and loadDocument must set
 * currentLine and countDate before lines can be saved.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.InventoryCountLinePanel;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Line entry editor for the lines of a document.
 */
public class LineEditor2 extends TicketLinesBase {

    /**
     * Line table; loadDocument filters it to the current document and its selection callback is
     * onSelectionChanged.
     */
    SortableTable lineTable;
    /**
     * Refreshed after every save, delete and import so the owning window reloads.
     */
    ContextMenu owner;
    /**
     * Toolbar, line table panel and form in one panel; getView and createUpdateTask return it.
     */
    PagedRecordListPanel<ArticleLinesToolbar> view;
    InventoryCountLinePanel form;
    /** Indica si el Artículo está asignado */
    boolean articleLoaded = false;
    /** Clave del Artículo introducida */
    LongValue articleId;
    /**
     * Finish key set by resolveFields: 0 when the lookup returns no rows, null after a failed
     * lookup.
     */
    LongValue finishId;
    /**
     * Lot key set by resolveFields: a found or newly inserted lot, or 0 when the lot field is
     * empty.
     */
    LongValue batchId;
    /**
     * Key of a line in this document that matches warehouse, article, finish and lot, found by
     * resolveFields(true); when set, canSave updates that line instead of inserting a new one.
     */
    LongValue lineRef;
    /** Usado para editar la línea seleccionada */
    LongValue editLine;

    /**
     * Filled by updateTheoreticalQty and stored into line field 6 when a new line is inserted.
     */
    DecimalValue theoreticalQty = null;
    /**
     * Date written to lot field 6 when resolveFields creates a lot; it comes from a parsed code or
     * from the expiry date dialog.
     */
    CalendarDate pendingBatch = null;
    /**
     * Date written to lot field 5 when resolveFields creates a lot.
     */
    CalendarDate pendingManufactureDate = null;
    /**
     * Field 1 of the count record, read by loadDocument and passed to the stock valuation as its
     * date.
     */
    CalendarDate countDate = null;
    /**
     * True when the last parsed code supplied a lot date; passed to findLot and lets resolveFields
     * create a missing lot without asking.
     */
    boolean hasPendingBatch = false;
    boolean hasDetails = false;
    /**
     * Set by canSave so the next loadDocument leaves the form editable for the next line;
     * loadDocument and canCancel clear it.
     */
    boolean justSaved = false;

    /**
     * Selectors used by the popup methods to show an article, lot or finish record beside its
     * field.
     */
    RecordFormController articleSelector;
    RecordFormController batchSelector;
    RecordFormController finishSelector;

    /** Indica si la empresa usa acabados */
    final boolean usesFinishes = ((Long)ValueCache.get("uso_de_acabados").getValue()) > 1L;

    /** Indica si la empresa usa lotes */
    final boolean usesBatches = ((Boolean)ValueCache.get("usar_lotes").getValue())
                             && ((Boolean)ValueCache.get("usar_lotes_ventas").getValue());

    /** Indica si los lotes se crean directamente desde el documento */
    final boolean createBatchDirectly = (Boolean)ValueCache.get("creacion_directa_lote").getValue();

    /** Modo de introducción de cantidades: sustituir o sumar */
    final boolean countSumReplace = ((Long)ValueCache.get("intro_lineas_recuento_sustituir_suma").getValue())
            .longValue() != 2L;

    /** Indica si la búsqueda de líneas es superpuesta */
    final boolean overlappingSearch = (Boolean)ValueCache.get("intro_lineas_busqueda_superpuesta").getValue();

    /**
     * @param owner ventana que contiene el editor
     */
    public LineEditor2(ContextMenu owner) {
        // The three selectors are built up front so the popup methods only need to apply a key.
        articleSelector = new RecordFormController(Articles.getInstance(), Messages.get("articulo"));
        batchSelector = new RecordFormController(Lot.getInstance(), Messages.get("lote"));
        finishSelector = new RecordFormController(FinishSetTable.getInstance(), Messages.get("conjuntoDeAcabados"));
        // Count line field indices used throughout: 0 document, 1 article, 2 lot, 3 finish, 4
        // warehouse, 5 quantity, 6 theoretical quantity, 7 notes, as the insert in canSave shows.
        ticket = InventoryCountLines.getInstance();
        this.owner = owner;

        /*
         * Create the lines table.
         */
        lineTable = new SortableTable(ticket, true, ticket.getField(0),
        	(e, source) -> onSelectionChanged(),
        	false);

        // Create the form
        form = new InventoryCountLinePanel(usesFinishes, usesBatches, false);
        // Default radio taken from the configured mode; refresh restores it after
        // onSelectionChanged forces replace.
        if (countSumReplace) {
        	form.replaceRadio.setSelected(true);
        } else {
        	form.sumRadio.setSelected(true);
        }

        // Create the main view
        view = new PagedRecordListPanel<>(new ArticleLinesToolbar(false), lineTable.getPanel(), form);

        /*
         * Set listeners to the controls
         */
        form.articleField.getTextComponent().getDocument().addDocumentListener(
        	new TextChangeListener(this));

        // One shared listener instance serves the article, quantity, lot and finish fields.
        EnterKeyListener eal = new EnterKeyListener(this);
        form.articleField.restoreValue();
        form.articleField.addChangeListener(eal);
        form.articleField.getTextComponent().addKeyListener(new TildeKeyListener2(this));
        form.quantityField.attachListeners();
        form.quantityField.addKeyListener2(eal);
        form.quantityField.addFocusListener2(new FocusGainedListener(this));
        form.lotField.restoreValue();
        form.lotField.addChangeListener(eal);
        // The lot search writes a label built from the article, and only when an article is loaded
        // with a positive key.
        form.lotField.actionButton.addAction(
        	new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
        		if (articleLoaded && (articleId != null) && (articleId.getLong() > 0)) {
        			String ref = ArticleLookup.buildLabelDefault(articleId);
        			if (ref != null) form.lotField.setText(ref);
        		}
        	}));
        form.lotField.getTextComponent().addKeyListener(new FieldTildeKeyListener(this));
        form.lotField.addChangeListener(new FunctionKeyListener(this));

        form.finishField.restoreValue();
        form.finishField.addChangeListener(eal);
        // The finish search first finds the article's finish group; a missing or non-positive
        // group gives an error sound and message instead of a search.
        form.finishField.actionButton.addAction(
        	new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
        		if ((articleId != null) && (articleId.getLong() > 0)) {
        			LongValue idList = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), articleId);
        			if ((idList == null) || (idList.getLong() <= 0)) {
        				SpeechUtil.play("mal.wav");
        				Dialogs.showMessage(Messages.get("elArticuloNoTieneAcabados"));
        			} else {
        				// Limits the finish search to records whose field 0 equals the article's
        				// group.
        				Vector filter = new Vector<>();
        				filter.add(new FilterNode(new FilterCondition(Acabados.getInstance().getField(0)), idList));
        				ReferenceValue nGroup = AccountSearch.search((CatalogBase)Acabados.getInstance(), filter);
        				if (nGroup != null) {
        					filter = new Vector<>();
        					filter.add(new FilterCondition(Acabados.getInstance().getField(1)));
        					// Reads field 1 of the chosen finish and puts its text in the finish
        					// field.
        					Vector vals = DatabaseSession.getInstance().read(Acabados.getInstance(), filter,
        						nGroup.getKey());
        					if (vals != null) form.finishField.setText(((Value)vals.firstElement()).asText());
        				}
        			}
        		}
        	}));
        form.finishField.addChangeListener(new FocusLostCommitter(this));

        form.notesArea.textArea().addKeyListener(new ControlEnterListener2(this));

        // The chosen article is written with the same "=" prefix that loadArticle and
        // onSelectionChanged use for a resolved code, then focus is moved into and past the field
        // so its focus listeners see the new text.
        form.articleField.actionButton.addAction(
        	new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
        		ReferenceValue article = AccountSearch.search((CatalogBase)Articles.getInstance());
        		if (article != null) {
        			form.articleField.setText("=" + article.getCode().getText());
        			form.articleField.getTextComponent().requestFocus();
        			form.articleField.getTextComponent().transferFocus();
        		}
        	}));
        form.articleField.addChangeListener(new ScannerHost(this));
        form.articleField.addChangeListener(new FocusLostValidator(this));

        form.lotField.addChangeListener(new FocusLostRefresher(this));
        form.finishField.addChangeListener(new FocusLostRefresher(this));
        form.warehouseCombo.addChangeListener(new FocusLostUpdater(this));

        /*
         * Toolbar and form buttons
         */
        view.listView.addButton.addActionListener(
        	(ActionEvent e) -> refresh());

        view.listView.deleteButton.addActionListener(
        	(ActionEvent e) -> deleteSelected());

        // Edit reloads the selected line into the form, the same as a table selection change.
        view.listView.editButton.addActionListener(
        	(ActionEvent e) -> onSelectionChanged());

        view.listView.viewButton.addActionListener(
        	(ActionEvent e) -> openLinkedDocument());

        // This toolbar button runs importLines.
        view.listView.trashButton.addActionListener(
        	(ActionEvent e) -> importLines());

        view.listView.linesButton.addActionListener(
        	(ActionEvent e) -> showDetails());

        // The boolean that canSave returns is not used by the button.
        form.saveButton.addActionListener(
        	(ActionEvent e) -> canSave());

        form.cancelButton.addActionListener(
        	(ActionEvent e) -> canCancel());

        // Passes false at construction, the same call any later caller makes to change the table
        // state.
        setEditEnabled(false);
    }

    /**
     * Enables or disables control components state
     * @param enabled 
     */
    public void setEditEnabled(boolean enabled) {
    	// The flag is handed to the table's setBusy unchanged.
    	lineTable.setBusy(enabled);
    }

    /**
     * Carga los datos del Artículo introducido en el formulario.
     */
    final void loadArticle() {
        // Runs once per entry; save, cancel, refresh and loadDocument reset articleLoaded so the
        // next entry parses again.
        if (!articleLoaded) {
        	hasDetails = false;
        	// The parsed code can carry the article (header), a multiplier (leftColumn), a lot
        	// text (subtitle), a lot date (leftBorder) and a manufacture date.
        	ProfileSettings details = ArticleLookup.parseBarcode(form.articleField.getText());
            articleId = null;
            if (details != null && details.header != null) {
                // A lone "+" in the article field is replaced with "=" and the resolved article
                // code.
                if (form.articleField.getText().equals("+")) {
                    form.articleField.setText("=" + details.header.getCode().asText());
                }
                articleId = details.header.getKey();
                form.notesField.setText(details.header.getName().asText());
                // A multiplier from the code is used only when non-zero; otherwise the same
                // default multiplier that every reset uses is restored.
                if (details.leftColumn != null && details.leftColumn.getAmount().longValue() != 0L) {
                	form.multiplierField.setValue(details.leftColumn);
                	hasDetails = true;
                } else {
                	form.multiplierField.setValue(new DecimalValue(1000000L,
                		(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
                			.getInteger().intValue())));
                }
                if (details.subtitle != null) {
                	form.lotField.setText(details.subtitle);
                	hasDetails = true;
                } else {
                	form.lotField.clear();
                }
                // pendingBatch and pendingManufactureDate are written to lot fields 6 and 5 if resolveFields
                // creates a lot. hasDetails records whether the code supplied any of these values,
                // the multiplier or the lot.
                if (details.leftBorder != null) {
                	pendingBatch = details.leftBorder;
                	hasDetails = true;
                } else {
                	pendingBatch = null;
                }
                if (details.manufactureDate != null) {
                	pendingManufactureDate = details.manufactureDate;
                	hasDetails = true;
                } else {
                	pendingManufactureDate = null;
                }
                // Only the lot date, not the manufacture date, lets a missing lot be created
                // without asking.
                hasPendingBatch = (details.leftBorder != null);
                // The finish is cleared so resolveFields works out the finish again for the new
                // article.
                form.finishField.clear();
            }
            // No article found: the form is cleared and shows the "does not exist" message, but
            // articleLoaded still ends true, so canSave reports the error.
            if (articleId == null) {
                form.lotField.clear();
                form.finishField.clear();
                form.notesArea.clear();
                form.notesField.setText(Messages.get("elArticuloNoExiste"));
            }

            // Runs while articleLoaded is still false, so it takes the branch that only clears the
            // theoretical quantity label.
            updateTheoreticalQty();
            articleLoaded = true;
        }
    }

    /**
     * Interpreta el código introducido en el campo de lote.
     * @return false si el código pertenece a otro Artículo.
     */
    final boolean validateArticle() {
        // Same parsing as loadArticle but applied to the lot field text; when the code has no
        // article, nothing but hasDetails changes and true is returned.
        hasDetails = false;
        ProfileSettings details = ArticleLookup.parseBarcode(form.lotField.getText());
        if (details.header != null) {
            if (form.articleField.getText().equals("+")) {
                form.articleField.setText("=" + details.header.getCode().asText());
            }
            // Precondition: articleId must already be set when the code names an article with a
            // positive id; a different article gives an error sound and false.
            if ((details.header.getId() > 0)
            		&& (!articleId.equals(details.header.getKey()))) {
            	SpeechUtil.play("mal.wav");
            	return false;
            }
            if (details.leftColumn != null && details.leftColumn.getAmount().longValue() != 0L) {
            	form.multiplierField.setValue(details.leftColumn);
            	hasDetails = true;
            } else {
            	form.multiplierField.setValue(new DecimalValue(1000000L,
            		(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
            			.getInteger().intValue())));
            }
            // Unlike loadArticle, a missing lot text leaves the lot field as typed instead of
            // clearing it.
            if (details.subtitle != null) {
            	form.lotField.setText(details.subtitle);
            	hasDetails = true;
            }
            if (details.leftBorder != null) {
            	pendingBatch = details.leftBorder;
            	hasDetails = true;
            } else {
            	pendingBatch = null;
            }
            if (details.manufactureDate != null) {
            	pendingManufactureDate = details.manufactureDate;
            	hasDetails = true;
            } else {
            	pendingManufactureDate = null;
            }
            hasPendingBatch = (details.leftBorder != null);
        }
        return true;
    }

    // ________________________________________________________________________

    /**
     * Muestra las líneas de un documento.
     * @param currentLine Documento cuyas líneas se muestran.
     * @param select Fila que debe aparecer seleccionada, o -1.
     * @return true
     */
    public boolean loadDocument(LongValue currentLine, int select) {
        // A null document empties the table, and countDate keeps its previous value.
        this.currentLine = currentLine;
        // A null document empties the table and leaves countDate as it was.
        if (this.currentLine == null) {
            lineTable.clear();
        } else {
            // Shows only the lines whose field 0 equals the document key.
            Vector filter = new Vector<>();
            filter.add(new FilterNode(new FilterCondition(ticket.getField(0)), currentLine));
            lineTable.setFilter(filter);
            if (select == -1) {
                lineTable.goBack();
            }

            // Reads field 1 of the count record itself, which is used as the date of the stock
            // valuation.
            filter = new Vector<>();
            filter.add(new FilterCondition(InventoryCountTable.getInstance().getField(1)));
            countDate = (CalendarDate)(DatabaseSession.getInstance()
            		.read(InventoryCountTable.getInstance(), filter, currentLine)).firstElement();
        }
        // Clears the entry; editLine and lineRef keep their values here.
        articleLoaded = false;
        articleId = null;
        form.articleField.clear();
        form.quantityField.clear();
        form.lotField.clear();
        form.finishField.clear();
        form.notesArea.clear();
        form.notesField.clear();
        // Right after a save the form stays editable for the next line; otherwise it is locked
        // until refresh or a selection.
        if (!justSaved) form.setEditable(false);
        justSaved = false;
        if (select > -1) {
            lineTable.select(select);
        }
        form.multiplierField.setValue(new DecimalValue(1000000L,
        	(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
        		.getInteger().intValue())));

        // articleLoaded is false at this point, so this only clears the theoretical quantity
        // label.
        updateTheoreticalQty();
        return true;
    }

    @Override
    public boolean canSave() {
        // Writing lines requires access level 4 or higher.
        if (ticket.getAccessLevel() < 4) {
            SpeechUtil.play("mal.wav");
            Dialogs.showHelpMessage(Messages.get("sinPrivilegios"), 4308);
            return false;
        }
        // A disabled form holds nothing to save, which counts as success.
        if (!form.isEnabled2()) return true;
        // Ha introducido algún Artículo ?
        loadArticle();
        // Three outcomes: with the replace radio, rewrite the selected line (editLine); otherwise
        // update lineRef if a matching line exists; otherwise insert. For example, editLine null
        // and lineRef null gives an insert.
        if (articleLoaded && articleId != null) {
            // Resolves finishId and batchId and may create a lot or prompt; it does not touch
            // lineRef, so the value left by the last updateTheoreticalQty decides the branch.
            if (!resolveFields(false)) return false;
            // With editLine set but the sum radio selected, control falls through to the lineRef
            // branch instead.
            if (editLine != null && form.replaceRadio.isSelected()) {
                // The column list and the value list below must stay aligned: finish and lot are
                // added to both only under the same usesFinishes and usesBatches checks.
                Vector filter = new Vector<>();
                filter.add(ticket.getField(4));
                filter.add(ticket.getField(1));
                if (usesFinishes) filter.add(ticket.getField(3));
                if (usesBatches) filter.add(ticket.getField(2));
                filter.add(ticket.getField(5));
                filter.add(ticket.getField(7));

                Vector values = new Vector<>();
                values.add(form.warehouseCombo.getSelectedReference().getKey());
                values.add(articleId);
                if (usesFinishes) values.add(finishId);
                if (usesBatches) values.add(batchId);
                // Stored quantity is the entered quantity times the multiplier, computed with
                // FixedPointMath and kept at the quantity field's decimals.
                values.add(FixedPointMath.toDecimal(
                	FixedPointMath.multiply(
                		form.quantityField.getDecimalValue().getAmount(),
                		form.multiplierField.getDecimalValue().getAmount()
                	).longValue(),
                	form.quantityField.getDecimalValue().getDecimals()));
                values.add(new TextValue(form.notesArea.getText()));

                DatabaseSession.getInstance().update(ticket, editLine, filter, values);
            } else {
                if (lineRef != null) {
                    // Replace on an existing matching line overwrites only its quantity and notes;
                    // warehouse, article, finish and lot already match.
                    if (form.replaceRadio.isSelected()) {
                        Vector filter = new Vector<>();
                        filter.add(ticket.getField(5));
                        filter.add(ticket.getField(7));

                        Vector values = new Vector<>();
                        values.add(FixedPointMath.toDecimal(
                        	FixedPointMath.multiply(
                        		form.quantityField.getDecimalValue().getAmount(),
                        		form.multiplierField.getDecimalValue().getAmount()
                        	).longValue(),
                        	form.quantityField.getDecimalValue().getDecimals()));
                        values.add(new TextValue(form.notesArea.getText()));

                        DatabaseSession.getInstance().update(ticket, lineRef, filter, values);
                    } else {
                        // Sum mode reads the stored quantity first so the entered amount can be
                        // added to it.
                        Vector filter = new Vector<>();
                        filter.add(new FilterCondition(ticket.getField(5)));

                        Vector values = DatabaseSession.getInstance().read(ticket, filter, lineRef);

                        ((DecimalValue)values.firstElement())
                        	.add(FixedPointMath.toDecimal(
                        		FixedPointMath.multiply(
                        			form.quantityField.getDecimalValue().getAmount(),
                        			form.multiplierField.getDecimalValue().getAmount()
                        		).longValue(),
                        		form.quantityField.getDecimalValue().getDecimals()));

                        // The read vector holds the summed quantity, and the notes appended below
                        // make it match the columns 5 and 7 listed here.
                        filter = new Vector<>();
                        filter.add(ticket.getField(5));
                        filter.add(ticket.getField(7));
                        values.add(new TextValue(form.notesArea.getText()));

                        DatabaseSession.getInstance().update(ticket, lineRef, filter, values);
                    }
                } else {
                    // New line: every column, including the document key and the theoretical
                    // quantity from the last updateTheoreticalQty.
                    Vector filter = new Vector<>();
                    filter.add(ticket.getField(0));
                    filter.add(ticket.getField(4));
                    filter.add(ticket.getField(1));
                    if (usesFinishes) filter.add(ticket.getField(3));
                    if (usesBatches) filter.add(ticket.getField(2));
                    filter.add(ticket.getField(5));
                    filter.add(ticket.getField(6));
                    filter.add(ticket.getField(7));

                    Vector values = new Vector<>();
                    values.add(currentLine);
                    values.add(form.warehouseCombo.getSelectedReference().getKey());
                    values.add(articleId);
                    if (usesFinishes) values.add(finishId);
                    if (usesBatches) values.add(batchId);
                    values.add(FixedPointMath.toDecimal(
                            FixedPointMath.multiply(
                                    form.quantityField.getDecimalValue().getAmount(),
                                    form.multiplierField.getDecimalValue().getAmount()
                            ).longValue(),
                            form.quantityField.getDecimalValue().getDecimals()));
                    values.add(theoreticalQty);
                    values.add(new TextValue(form.notesArea.getText()));

                    DatabaseSession.getInstance().insert(ticket, filter, values, false);

                }
                // ready for next line!
            }
            SpeechUtil.play("ok.wav");

            // Clears the state of the entry so the next entry starts with no selected or matching
            // line.
            articleLoaded = false;
            articleId = null;
            editLine = null;
            lineRef = null;
            form.articleField.clear();
            form.quantityField.clear();
            form.lotField.clear();
            form.finishField.clear();
            form.notesArea.clear();
            form.notesField.clear();
            // Restaura el multiplicador.
            form.multiplierField.setValue(new DecimalValue(1000000L,
            	(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
            		.getInteger().intValue())));
            // Makes the reload triggered by owner.refresh keep the form editable.
            justSaved = true;

            owner.refresh();
            updateTheoreticalQty();
            // Focus is requested after pending events so it lands on the article field once the
            // refresh has run.
            SwingUtilities.invokeLater(() -> {
                form.articleField.requestFocus();
            });
        } else if (articleLoaded) {		// Mostrar error.
            form.notesField.setText(Messages.get("elArticuloNoExiste"));
            form.articleField.setError();
            form.articleField.requestFocus();
            updateTheoreticalQty();
            SpeechUtil.play("mal.wav");
            return false;
        }
        // Reached only after a successful save.
        form.articleField.requestFocus();
        return true;
    }

    @Override
    public boolean canCancel() {
    	// Asks for confirmation only when the form is enabled and the article field holds text.
    	if (isEditable()) {
    		int response = Dialogs.confirm(
    			Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar"));
    		if (response != JOptionPane.YES_OPTION) {
    			return false;
    		}
    	}
    	// Resets the same entry state as a save but locks the form; notesField is not cleared
    	// here.
    	articleLoaded = false;
        articleId = null;
        lineRef = null;
        editLine = null;
        form.articleField.clear();
        form.quantityField.clear();
        form.lotField.clear();
        form.finishField.clear();
        form.notesArea.clear();
        form.setEditable(false);
        justSaved = false;
        form.multiplierField.setValue(new DecimalValue(1000000L,
        	(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
        		.getInteger().intValue())));

        updateTheoreticalQty();
    	return true;
    }

    public WatermarkedPanel getView() {
        return view;
    }

    /** The panel with the count lines and the form (TicketLinesBase.createUpdateTask), as getView gives it. */
    @Override
    public WatermarkedPanel createUpdateTask() {
        return getView();
    }

    @Override
    public boolean isEditable() {
    	// Counts as unsaved only when the form is enabled and the article field holds text.
    	if (form.isEnabled2()) {
    		return form.articleField.getText().length() > 0;
    	} else return false;
    }

    @Override
    public void refresh() {
        // A refused discard prompt leaves everything as it was.
        if (canCancel()) {
            owner.refresh();
            // With no document loaded, the form stays locked as canCancel left it.
            if (currentLine != null) {
                articleLoaded = false;
                articleId = null;
                form.articleField.clear();
                form.quantityField.clear();
                form.lotField.clear();
                form.finishField.clear();
                form.notesArea.clear();
                form.setEditable(true);
                form.articleField.requestFocus();
                // Restaura el multiplicador.
                form.multiplierField.setValue(new DecimalValue(1000000L,
                	(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
                		.getInteger().intValue())));
                // Restores the configured default, since onSelectionChanged forces replace.
                if (countSumReplace) {
                	form.replaceRadio.setSelected(true);
                } else {
                	form.sumRadio.setSelected(true);
                }
            }
        }
    }

    /**
     * Loads the selected line into the form for editing.
     */
    public void onSelectionChanged() {
    	// Nothing happens when the table has no current page keys.
    	if (lineTable.getCurrentPageKeys() == null)
            return;
    	// The first key of the current page is loaded; both editLine and lineRef point at it so
    	// canSave's replace or sum paths act on this line.
    	editLine = lineRef = (LongValue)lineTable.getCurrentPageKeys().elementAt(0);
        // Recupera artículo, cantidad, lote, acabado, notas y almacén de la línea
        Vector filter = new Vector<>();
        FilterList crit = new FilterList();
        crit.addCriterion((ListField)ticket.getField(1), true);
        filter.add(new FilterCondition(Articles.getInstance().getKeyField(), crit));
        filter.add(new FilterCondition(Articles.getInstance().getCodeField(), crit));
        filter.add(new FilterCondition(Articles.getInstance().getNameField(), crit));
        filter.add(new FilterCondition(ticket.getField(5)));
        crit = new FilterList();
        crit.addCriterion((ListField)ticket.getField(2), true);
        filter.add(new FilterCondition(Lot.getInstance().getCodeField(), crit));
        filter.add(new FilterCondition(Lot.getInstance().getField(0), crit));
        crit = new FilterList();
        crit.addCriterion((ListField)ticket.getField(3), true);
        filter.add(new FilterCondition(Acabados.getInstance().getField(1), crit));
        filter.add(new FilterCondition(ticket.getField(7)));
        filter.add(new FilterCondition(ticket.getField(4)));
        // Execute query.
        Vector values = DatabaseSession.getInstance().read(ticket, filter, lineRef);
        // Establecer valores
        articleId = (LongValue)values.elementAt(0);
        form.articleField.setText("="
                + ((Value)values.elementAt(1)).asText());
        form.notesField.setText(((Value)values.elementAt(2)).asText());
        form.quantityField.setValue(
                (Value)values.elementAt(3));
        // Referencia del lote según la configuración
        String lotRef = "";
        // referencia_lotes_1 picks the lot text: 1 uses the lot code unless it is "0", 2 uses lot
        // field 0, and other values give nothing. For example, with setting 1 and code "0" the
        // text stays empty and referencia_lotes_2 is tried next with the same rule.
        switch (((LongValue)ValueCache.get("referencia_lotes_1")).getLong().intValue()) {
            case 1:
                if (!((Value)values.elementAt(4)).asText().equals("0")) {
                    lotRef = ((Value)values.elementAt(4)).asText();
                }
                break;

            case 2:
                lotRef = ((Value)values.elementAt(5)).asText();
                break;
        }
        if (lotRef.length() == 0) {
            switch (((LongValue)ValueCache.get("referencia_lotes_2"))
                    .getLong().intValue()) {
                case 1:
                    if (!((Value)values.elementAt(4)).asText().equals("0")) {
                        lotRef = ((Value)values.elementAt(4)).asText();
                    }
                    break;

                case 2:
                    lotRef = ((Value)values.elementAt(5)).asText();
                    break;
            }
        }
        form.lotField.setText(lotRef);
        form.finishField.setText(((Value)values.elementAt(6)).asText());
        form.notesArea.setText(((Value)values.elementAt(7)).asText());
        form.warehouseCombo.setValue(
        	(Value)values.elementAt(8));
        // Marked loaded so updateTheoreticalQty below computes instead of clearing.
        form.setEditable(true);
        articleLoaded = true;
        // Restaura el multiplicador.
        form.multiplierField.setValue(new DecimalValue(1000000L,
        	(((IntValue)ValueCache.get("decimales_cantidades_ventas"))
        		.getInteger().intValue())));
        form.replaceRadio.setSelected(true);
        // If finish and lot resolve, resolveFields(true) replaces lineRef with the first line of
        // this document matching warehouse, article, finish and lot; it can also prompt to create
        // a lot.
        updateTheoreticalQty();
        form.articleField.requestFocus();
    }

    /**
     * Open the linked document
     */
    public void openLinkedDocument() {
        if (lineTable.getCurrentPageKeys() == null) {
            return;
        }
        // Columns are loaded before cloning so the filter starts from the table's full column
        // list.
        lineTable.loadColumns();

        Vector filter = (Vector)lineTable.getColumns().clone();

        // Solo quedan las referencias a fichas y los campos de enlace
        for (int i = filter.size() - 1; i >= 0; i--) {
            if (
                (!(((FilterCondition)filter.elementAt(i)).column instanceof ListField)
                || !(((ListField)((FilterCondition)filter.elementAt(i)
                	).column).getSource() instanceof AttachmentBaseTable))
              && (!(((FilterCondition)filter.elementAt(i)).column instanceof LookupField)
                || ((LookupField)((FilterCondition)filter.elementAt(i)
                	).column).getWidth() != 1)) {
                filter.removeElementAt(i);
            }
        }

        // Reads only the kept columns for the first current key, in the same order as the filter.
        Vector tempValues = DatabaseSession.getInstance()
        	.read(ticket, filter,
        		(LongValue)lineTable.getCurrentPageKeys().elementAt(0));

        // j walks the read values in step with the filter; every kept column matches one of the
        // two branches, so both indices stay aligned.
        int j = 0;
        // The first usable column wins: a positive record key opens that record's editor, and
        // non-blank text is opened as a URL.
        for (int i = 0; i < filter.size();i++) {
            if ((((FilterCondition)filter.elementAt(i)).column instanceof ListField)
                    && (((ListField)((FilterCondition)filter.elementAt(i)
                    	).column).getSource() instanceof AttachmentBaseTable)) {
                LongValue recordKey = ((ReferenceValue)tempValues.elementAt(j++)).getKey();
                if (recordKey.getLong() > 0) {
                    MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)
                    	((FilterCondition)filter.elementAt(i)).column
                    		).getSource(), recordKey);
                    return;
                }
            } else if ((((FilterCondition)filter.elementAt(i)).column instanceof LookupField)
                    && (((LookupField)((FilterCondition)filter.elementAt(i)
                    	).column).getWidth() == 1)) {
                TextValue comment = (TextValue)tempValues.elementAt(j++);
                if (comment.getText().trim().length() > 0) {
                    DeviceUtils.openUrl(comment.getText());
                    return;
                }
            }
        }
    }

    /**
     * Deletes the selected lines after confirmation.
     */
    public void deleteSelected() {
        if (lineTable.getSelectedKeys().size() == 0) return;

        int out;
        // The message shows how many lines are selected.
        out = Dialogs.confirm(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[]{
            String.valueOf(lineTable.getSelectedKeys().size())}));

        if (out != JOptionPane.YES_OPTION) {
            return;
        }
        // Deletes each selected key in turn, then refreshes the owner once.
        for (LongValue selectedLine : (Vector<LongValue>)lineTable.getSelectedKeys()) {
            DatabaseSession.getInstance().delete(ticket, selectedLine);
        }
        owner.refresh();
    }

    /**
     * Imports the lines chosen in a search over this document's lines.
     */
    public void importLines() {
    	// Import needs a loaded document, since the search is limited to its lines.
    	if (currentLine == null) return;

        Vector filter = new Vector<>();
        filter.add(new FilterNode(new FilterCondition(ticket.getField(0)), currentLine));
        // A null result ends the import with no changes.
        Vector foundLines = RecordSearchDialog.searchFichasWithMode(ticket, filter,
        	DatabaseSession.getInstance(), true);
        if (foundLines == null) {
        	return;
        }
        // Each chosen line is imported by key, then the owner is refreshed once.
        for (Iterator it = foundLines.iterator(); it.hasNext();) {
        	ReferenceValue line = (ReferenceValue)it.next();
        	DatabaseSession.getInstance().importRecord(ticket, line.getKey());
        }

        owner.refresh();
    }

    @Override
    public Section getTicket() {
        return ticket;
    }

    @Override
    public FilterCondition getSelection() {
    	// Selection is by field 0, the document key of each line.
    	return new FilterCondition(ticket.getField(0));
    }

    final void updateTheoreticalQty() {
    	// Runs only for a loaded article with key 1 or more; otherwise the label is cleared.
    	if (articleLoaded && (articleId != null) && (articleId.getLong() >= 1)) {
    		// The result is not checked; the call sets finishId, batchId and lineRef, and can show
    		// lot dialogs.
    		resolveFields(true);

            Vector filter;
            Vector results;
            theoreticalQty = null;
    		// An existing matching line supplies the theoretical quantity stored in its field 6.
    		if (lineRef != null) {
    			// Cantidad teórica guardada en la línea existente.
    			filter = new Vector<>();
    			filter.add(new FilterCondition(ticket.getField(6)));
    			theoreticalQty = (DecimalValue)DatabaseSession.getInstance().read(ticket, filter, lineRef)
    				.firstElement();
    		} else {
    			// Suma las existencias del artículo.
    			filter = new Vector<>();
    			filter.add(articleId);
    			Vector paramFinish = new Vector<>();
    			if (finishId != null) paramFinish.add(finishId);
    			Vector paramBatch = new Vector<>();
    			if (batchId != null) paramBatch.add(batchId);
    			Vector paramWarehouse = new Vector<>();
    			if (form.warehouseCombo.getSelectedReference().getKey() != null) {
    				paramWarehouse.add(form.warehouseCombo.getSelectedReference().getKey());
    			}
    			results = StockValuation.collectStockRows(DatabaseSession.getInstance(), filter,
    				paramWarehouse, paramFinish, paramBatch, countDate);
    			// Adds the source of every row; for example, rows of 4 and 6 give 10.
    			for (Object line : results) {
    				if (theoreticalQty == null) {
    					theoreticalQty = ((Span)line).source;
    				} else {
    					theoreticalQty.add(
    						((Span)line).source);
    				}
    			}
    		}
    		// No rows or a missing stored value show as zero.
    		if (theoreticalQty == null) {
    			theoreticalQty = new DecimalValue(0L, 0);
    		}
    		form.spacerLabel.setText(
    			Messages.get("cantidadTeorica") + ": "
    			+ theoreticalQty.asText());

    	} else {
    		// Guarded against a missing label.
    		if (form.spacerLabel != null) form.spacerLabel.setText("");

    	}
    }

    /**
     * Opens the detail listing for the current document's lines.
     */
    public void showDetails() {
        // Without a document, the listing gets an empty filter.
        Vector<FilterNode> filter = new Vector<>();
        if (currentLine != null) {
            filter.add(new FilterNode(new FilterCondition(ticket.getField(0)), currentLine));
        }
        MenuActions.showListingFromVector(ticket, filter);
    }

    // Popups

    private void showArticlePopup(LongValue reference) {
    	articleSelector.applyKey(reference);
        // Positions the popup above the field by its preferred height plus two toolbar heights, in
        // desktop coordinates.
        Point pt = SwingUtilities.convertPoint(form.articleField.getTextComponent(),
        	0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(articleSelector.getView(),
        	pt.x, pt.y
        		- articleSelector.getView().getComponent().getPreferredSize().height
        		- ThemeManager.toolbarHeight * 2,
        	form.articleField);
    }

    /**
     * Same placement as the article popup, above the lot field.
     */
    final void showBatchPopup(LongValue reference) {
    	batchSelector.applyKey(reference);
        Point pt = SwingUtilities.convertPoint(form.lotField.getTextComponent(),
        	0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(batchSelector.getView(),
        	pt.x, pt.y
        		- batchSelector.getView().getComponent().getPreferredSize().height
        		- ThemeManager.toolbarHeight * 2,
        	form.lotField);
    }

    /**
     * Same placement as the article popup, above the finish field.
     */
    final void showFinishPopup(LongValue reference) {
    	finishSelector.applyKey(reference);
        Point pt = SwingUtilities.convertPoint(form.finishField.getTextComponent(),
        	0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(finishSelector.getView(),
        	pt.x, pt.y
        		- finishSelector.getView().getComponent().getPreferredSize().height
        		- ThemeManager.toolbarHeight * 2,
        	form.finishField);
    }

    /**
     * Resuelve acabado y lote del formulario; con overwrite busca además
     * una línea existente con los mismos datos.
     */
    private boolean resolveFields(boolean overwrite) {
    	// Finish rows are looked up within the article's finish group using the typed text.
    	if (usesFinishes) {
    		String query = form.finishField.getText();
    		LongValue finishGroup = ArticleLookup.computeFinishReference(
				DatabaseSession.getInstance(), articleId);
			Vector vals = ArticleLookup
				.findArticleRows(finishGroup, query);
			// Null means an invalid finish: error sound, field marked, finishId null and false.
			if (vals == null) {
            	SpeechUtil.play("mal.wav");
            	form.finishField.setError();
                form.finishField.requestFocus();
                finishId = null;
                return false;
			} else if (vals.size() == 0) {
    			finishId = new LongValue(0L);
    		} else if (vals.size() == 1) {
    			if (query.isEmpty() && !((Value)vals.firstElement()).asText().isEmpty()) {
    				form.finishField.setText(((Value)vals.firstElement()).asText());
    				return resolveFields(overwrite);
    			} else {
    				SpeechUtil.play("mal.wav");
    				form.finishField.setError();
    				form.finishField.requestFocus();
    				finishId = null;
    				return false;
    			}
    		} else {
    			// Two or more rows take element 0 as the finish key.
    			finishId = (LongValue)vals.elementAt(0);
    		}
    	}
        if (usesBatches) {
            batchId = ArticleLookup
            	.findLot(articleId, form.lotField.getText(),
                		hasPendingBatch);
            // A lot text with no key found, or key 0, may create the lot.
            if (((batchId == null) || (batchId.getLong().longValue() == 0L))
                	&& (form.lotField.getText().length() > 0)) {
            	// Crear un nuevo lote ?
            	boolean allow = hasPendingBatch;
            	if (!hasPendingBatch) {
            		if (createBatchDirectly) {
            			allow = true;
            		} else {
            			int out = Dialogs.askYesNoCancel(
                        	Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"),
                        	Messages.get("lote"));
            			if (out == JOptionPane.YES_OPTION) {
            				CampoFecha datePanel = new CampoFecha();
            				if (Dialogs.confirmPanel(datePanel.getPanel(),
            					Messages.get("fechaDeCaducidad")) != JOptionPane.OK_OPTION) {
            					return false;
            				}
            				pendingBatch = datePanel.getDate();
            				allow = true;
            			} else if (out == JOptionPane.NO_OPTION) {
            				allow = false;
            			} else return false;
				   }
				}
                // The new lot stores the article in field 3 and the typed text in field 0, plus
                // the optional dates; the returned key becomes batchId.
                if (allow) {
                	Vector values = new Vector<>();
                	Vector paramKeys = new Vector<>();
                	paramKeys.add(Lot.getInstance().getField(3));
                	paramKeys.add(Lot.getInstance().getField(0));
                	values.add(articleId);
                	values.add(new TextValue(form.lotField.getText()));
                	if (pendingBatch != null)  {
                		paramKeys.add(Lot.getInstance().getField(6));
                		values.add(pendingBatch);
            		}
                	if (pendingManufactureDate != null)  {
                		paramKeys.add(Lot.getInstance().getField(5));
                		values.add(pendingManufactureDate);
                	}
                	batchId = DatabaseSession.getInstance().insert(
                		Lot.getInstance(), paramKeys,
                		values, true);
                }
            }
            // Only a null key is an error: after No, a key of 0 from findLot is kept as is, while
            // a null key with lot text fails.
            if (batchId == null) {
            	if (!form.lotField.getText().isEmpty()) {
                	form.lotField.setError();
                	form.lotField.requestFocus();
                	SpeechUtil.play("mal.wav");
                	return false;
                } else batchId = new LongValue(0L);
            }
        }

        // Only updateTheoreticalQty asks for the duplicate search; canSave passes false and keeps
        // lineRef.
        if (overwrite) {
		   // Comprueba si la línea ya existe
           lineRef = null;
           if ((articleId != null) && (articleId.getLong() > 0)) {
               Vector filter = new Vector<>();
               filter.add(
                   new FilterNode(
                       new FilterCondition(ticket.getField(0)),
                       currentLine));
               filter.add(
                   new FilterNode(
                       new FilterCondition(ticket.getField(4)),
                       form.warehouseCombo.getSelectedReference().getKey()));
               filter.add(
                   new FilterNode(
                       new FilterCondition(ticket.getField(1)),
                       articleId));
               if (usesFinishes) {
            	   filter.add(
            		   new FilterNode(
            			   new FilterCondition(ticket.getField(3)),
            			   finishId));
			   }
               if (usesBatches) {
            	   filter.add(
            		   new FilterNode(
            			   new FilterCondition(ticket.getField(2)),
            			   batchId));
               }
               Vector filterKeys = new Vector<>();
               filterKeys.add(new FilterCondition(ticket.getKeyField()));
               filterKeys.add(new FilterCondition(ticket.getField(7)));

               // At most one matching line is fetched, with its key and notes.
               Vector found =
                   DatabaseSession.getInstance()
                   	.query(ticket, filterKeys, filter, 1);
               // A match replaces the notes area with the line's stored notes.
               if (found.size() > 0) {
                   lineRef = (LongValue)((Vector)found.firstElement()).elementAt(0);
                   // Recupera las notas de la línea existente
                   form.notesArea.setText(
                     ((Value)
                       ((Vector)found.firstElement()).elementAt(1)
                     ).asText());
               }
           }
        }
        return true;
    }

    /** Loads the lines of the given record (TicketLinesBase.loadLines), as loadDocument does. */
    @Override
    public boolean loadLines(LongValue lineId, int index) {
    	return loadDocument(lineId, index);
    }
}
