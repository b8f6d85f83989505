/*
 * Lets a user enter and maintain the lines of a purchase document (budget, order, delivery note or
 * invoice line table) through a table of lines and an entry form. loadDocument sets the document,
 * reads the header values that steer prices and tax, and finds the first documents that follow it.
 * The user then types or scans an article, which loadArticle turns into price, discount, lot and
 * serial values; resolveLot adds any finish surcharge. saveLine checks the form and then either
 * inserts a line through writeLine, which may also copy it to the following documents, or updates
 * only the changed columns of the line that editSelectedLine opened. Shared fields such as
 * currentArticleId, articleLoaded and lotsLoaded carry the form's progress between these calls and
 * are reset after each save or cancel. Prices are converted between the shown and the stored tax
 * mode on the way into the form and back out.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.TaxLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.sync.BookImporter;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.TranslatableTextField;

import com.taltetec.G4100.a.menu.PurchaseTotalsModel;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import com.taltetec.G4100.ui.panels.HelpLabel;

import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.transfer.OrganizableFlavor;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * The host uses this editor through getPanel and through the TicketLinesBase overrides at the end
 * of the class, which forward to loadDocument, saveLine, cancelLine, hasChanges and newLine. One
 * instance serves one line table for its whole life; only the document shown changes, with each
 * loadDocument call.
 */
public class PurchaseLineEditor extends TicketLinesBase{

	/** Table showing the lines of the current document */
	PurchaseTotalsModel lineTable ;

	/**
	 * Host window. refresh is called after each write, delete, duplicate or merge, and save is
	 * called by newLine before a fresh line is started.
	 */
	ContextMenu parentWindow ;

	/** Panel with the line table and its toolbar */
	PagedRecordListPanel<TaxLinesToolbar> actionBar ;

	/** Line entry form */
	PurchaseLineForm formPanel ;

	/** True once the text of the article field has been resolved */
	boolean articleLoaded = false ;

	/** Article of the line being entered */
	LongValue currentArticleId ;

	/** Extra text stored with the line */
	TextValue currentNote ;

	/** Tax rate of the current article */
	CurrencyValue currentTaxRegime ;

	/** Finish set of the current article */
	LongValue currentLotId ;

	/** Price of the article before finish surcharges */
	DecimalValue currentPrice ;

	/** Values written to the document header after a line has been written */
	DecimalValue pendingQuantity = null ;

	/**
	 * Paired with pendingQuantity. When it is set, writeLine and the edit path of saveLine write
	 * pendingTotal to header field 32 and pendingQuantity to header field 43 after the line
	 * itself, then clear both. editSelectedLine and cancelLine also clear them.
	 */
	DecimalValue pendingTotal = null ;

	/** True once the finish field has been resolved */
	boolean lotsLoaded = false ;

	/** Finish chosen for the line */
	LongValue lotId ;

	/** Position of the chosen finish */
	IntValue lotIndex ;

	/** Dates given for a lot that is created with the line */
	CalendarDate batchDetail = null ;

	/**
	 * Written to Lot field 5 when a lot is created. It is filled only from a barcode scanned while
	 * the document type accepts lot data, and it is cleared when a scanned barcode lacks it.
	 */
	CalendarDate lotManufactureDate = null ;

	/** True when the barcode carried a lot date; a missing lot is then created without asking */
	boolean hasDeliveryNote = false ;

	/** True when a barcode filled in more than the article */
	boolean linesModified = false ;

	/** References read from the document header, used for prices and taxes */
	ReferenceValue articleRef ;

	/**
	 * Header field 8 of the document. Its key is the second argument of
	 * DocumentConversion.computeLines and computeFinishPrice. resolveLot and editSelectedLine read
	 * its key directly, so they rely on loadDocument having set it.
	 */
	ReferenceValue sectionRef ;

	/**
	 * Key read from the header: invoice header field 53, or, for other documents, Persona field 53
	 * reached through header field 3 and the supplier table. Null means the header had no such
	 * reference. Its number picks the tax stored with a line (see writeLine).
	 */
	LongValue articleCategory ;

	/** Line being edited; null while a new line is entered */
	LongValue editingLineId = null ;

	/** True right after a line has been written */
	boolean justSaved = false ;

	/** False when the document series applies no tax */
	boolean applyTaxRules = true ;

	// Values of the edited line as they were loaded
	Value originalQuantity;
	/**
	 * These are filled by editSelectedLine from the stored record; saveLine and hasChanges compare
	 * them with the form to find changed columns. originalArticleKey keeps the '=' prefix the
	 * article field shows. originalDiscountRef holds the stored price and is matched against
	 * toStoredPrice of the shown price. originalPrice1 and originalPrice2 hold the discountField
	 * and surchargeField values, originalBarcode holds the memo, originalFlagKey the finish text,
	 * originalLotKey the lot text and originalSubtotal column 13.
	 */
	Value originalArticleKey;
	Value originalLotKey;
	Value originalFlagKey;
	Value originalSerialKey;
	Value originalDiscountRef;
	Value originalPrice1;
	Value originalPrice2;
	Value originalBarcode;
	Value originalSubtotal;
	/**
	 * Holds up to two editor components, chosen in the constructor from the line settings.
	 */
	Vector visibleColumns;

	/** Popups showing the article, lot and finish set records */
	RecordFormController articleSelector ;

	/**
	 * Popup controllers are built once and reused; showLotPopup and showFinishSetPopup load a
	 * record into them before each display.
	 */
	RecordFormController lotSelector ;

	RecordFormController finishSelector ;

	/** Documents that follow the current one */
	LongValue purchaseOrderRef = null ;

	/**
	 * Set by loadDocument for a budget or an order: the first delivery note that follows the
	 * document, reached through the first order when the document is a budget.
	 */
	LongValue receiptRef = null ;

	/**
	 * First purchase invoice that follows the document. It is reached through the delivery-note
	 * chain for budgets and orders, or found directly for a delivery note.
	 */
	LongValue invoiceRef = null ;

	/**
	 * Set only for invoices, from header field 43. Together with the three references above it
	 * makes newLine, editSelectedLine and deleteSelectedLines ask for permission and confirmation.
	 */
	boolean hasTaxReversal = false ;

	/**
	 * These settings are read once per editor from the value cache, and each cast assumes the
	 * stored type. With priceLineCount 1 the price field is read-only. With 3 in this count or in
	 * either discount count, visibleColumns gets no second entry.
	 */
	final int priceLineCount = ((Long) ValueCache.get( "intro_lineas_compras_precio" ).getValue()).intValue();

	/**
	 * Value 1 makes the discount read-only. Value 4 leaves the discount empty when an article
	 * loads and leaves it out of the small form for lines without an article. Value 2 or 3 picks
	 * its editor for visibleColumns, unless the second discount already took that place.
	 */
	final int discountLineCount = ((Long) ValueCache.get( "intro_lineas_compras_descuento" ).getValue()).intValue();

	/**
	 * The same rules apply to surchargeField. With 4 the field is cleared on each article load,
	 * and false is passed to the form constructor, so the form does not build it.
	 */
	final int discount2LineCount = ((Long) ValueCache.get( "intro_lineas_compras_descuento_2" ).getValue()).intValue();

	/**
	 * Finishes are on only when the setting is above 1; for example 2 enables them, while 0 or 1
	 * turns them off.
	 */
	final boolean usesFinishes = (Long) ValueCache.get( "uso_de_acabados" ).getValue() > 1L;

	/**
	 * Lot entry needs both the general and the purchase setting; either one false turns it off.
	 */
	final boolean usesLots = (Boolean) ValueCache.get( "usar_lotes" ).getValue()
			&& (Boolean) ValueCache.get( "usar_lotes_compras" ).getValue();

	final boolean usesSerials = (Boolean) ValueCache.get( "usar_numeros_seriales" ).getValue();

	final boolean introUnits = (Boolean) ValueCache.get( "intro_lineas_compras_unidades" ).getValue();

	final boolean introBoxes = (Boolean) ValueCache.get( "intro_lineas_compras_cajas" ).getValue();

	/**
	 * Stored as the line tax, in place of the article's rate, when articleCategory is 7;
	 * livestockRegime takes its place when the category is 8.
	 */
	final CurrencyValue agricultureRegime = (CurrencyValue) ValueCache.get( "regimen_agricultura" );

	final CurrencyValue livestockRegime = (CurrencyValue) ValueCache.get( "regimen_ganaderia_y_pesca" );

	/**
	 * Also the initial state of the taxes button. Prices are converted only while the button state
	 * differs from this setting, so at start they pass through unchanged.
	 */
	final boolean taxIncludedInPurchases = (Boolean) ValueCache.get( "iva_incluido_en_compras" ).getValue();

	/**
	 * When true, a lot that is typed but not found is created without asking; otherwise saveLine
	 * asks the user first.
	 */
	final boolean directLotCreation = (Boolean) ValueCache.get( "creacion_directa_lote" ).getValue();

	final boolean overlaySearch = (Boolean) ValueCache.get( "intro_lineas_busqueda_superpuesta" ).getValue();

	/** Tax rates that may be used */
	Vector validTaxes ;

	/** True while the lot search dialog is open */
	boolean searchRunning = false ;

	/** Fill an empty quantity with the default purchase quantity */
	boolean suggestQuantityOne ;

	/**
	 *  Builds the line entry form and wires its fields and buttons.
	 *
	 *@param  table  Purchase document line table
	 */
	public PurchaseLineEditor( PurchaseDocumentLineTable table, ContextMenu pw ){

		// Condition on line field 0, the column that ties each line to its document; loadDocument
		// and the other queries filter on the same column.
		lineSelection = new FilterCondition( table.getField( 0 ) );
		suggestQuantityOne = (Boolean)ValueCache.get( "intro_lineas_compras_poner_cant_1" ).getValue();

		articleSelector = new RecordFormController( Articles.getInstance(), Messages.get( "articulo" ) );
		lotSelector = new RecordFormController( Lot.getInstance(), Messages.get( "lote" ) );
		finishSelector = new RecordFormController( FinishSetTable.getInstance(), Messages.get( "conjuntoDeAcabados" ) );

		ticket = table ;
		parentWindow = pw ;

		// Rates an article's tax is checked against. Both an article load and each kit component
		// only warn when the rate is missing from this list; neither stops.
		validTaxes = DatabaseSession.getInstance().validVatRates.loadAll() ;

		// The callback ignores its row and column arguments and opens whichever row is selected,
		// through editSelectedLine.
		lineTable = new PurchaseTotalsModel( (PurchaseDocumentLineTable) ticket, true, ticket.getField( 0 ), (row, column) -> editSelectedLine() );

		// The booleans tell the form which optional fields to build; each discount field is built
		// unless its count setting is 4.
		formPanel = new PurchaseLineForm( table, usesFinishes, usesLots, usesSerials, discountLineCount != 4, discount2LineCount != 4, introUnits, introBoxes );

		// Fields whose count setting is 1 can still receive values from barcodes and lookups; only
		// typing into them is blocked.
		if( priceLineCount == 1 )
			formPanel.priceField.setEditable(false);
		if( discountLineCount == 1 )
			formPanel.discountField.setEditable(false);
		if( discount2LineCount == 1 )
			formPanel.surchargeField.setEditable(false);

		visibleColumns = new Vector<>();

		// The first entry is the surcharge editor when discount2LineCount is 2 or 3, otherwise the
		// discount editor when discountLineCount is 2 or 3, otherwise the price editor. For
		// example, discount2LineCount 0 and discountLineCount 2 give the discount editor.
		if( discount2LineCount == 2 || discount2LineCount == 3 )
			visibleColumns.add( formPanel.surchargeField.getEditor().getComponent() );
		else if( discountLineCount == 2 || discountLineCount == 3 )
			visibleColumns.add( formPanel.discountField.getEditor().getComponent() );
		else
			visibleColumns.add( formPanel.priceField.getEditor().getComponent() );

		// The second entry is added only when no count is 3. It is the first of serial, lot
		// reference or finish that is enabled, or the quantity editor when none is. For example,
		// lots on and serials off give the reference text component.
		if( priceLineCount != 3 && discountLineCount != 3 && discount2LineCount != 3 ){
			if( usesSerials )
				visibleColumns.add( formPanel.serialField.getTextComponent() );
			else if( usesLots )
				visibleColumns.add( formPanel.referenceField.getTextComponent() );
			else if( usesFinishes )
				visibleColumns.add( formPanel.extraField.getTextComponent() );
			else
				visibleColumns.add( formPanel.amountField.getEditor().getComponent() );
		}

		// This is the panel that getPanel returns; the toolbar buttons wired below are on its
		// listView.
		actionBar = new PagedRecordListPanel<>( new TaxLinesToolbar(), lineTable.getPanel(), formPanel );

		formPanel.articleField.getTextComponent().getDocument().addDocumentListener(new ArticleDocumentListener(this));

		formPanel.extraField.getTextComponent().getDocument().addDocumentListener(new DirtyDocumentListener(this));

		// One EnterFocusTraversalListener and one AltLookupKeyListener are shared by every entry
		// field. initKeyHandling is called on each field before its listeners are added.
		EnterFocusTraversalListener tag = new EnterFocusTraversalListener( this );
		AltLookupKeyListener lr = new AltLookupKeyListener( this, table );

		formPanel.articleField.initKeyHandling();
		formPanel.articleField.addListener( tag );
		formPanel.articleField.addListener( lr );

		formPanel.articleField.getTextComponent().addKeyListener(new TildeKeyListener(this));

		formPanel.amountField.initKeyHandling();
		formPanel.amountField.addListener( tag );
		formPanel.amountField.addListener( lr );
		// Only delivery-note lines get UnitSwitchKeyListener on the quantity field.
		if( table instanceof PurchaseDeliveryNoteLineTable ){
			UnitSwitchKeyListener ya = new UnitSwitchKeyListener( this );
			formPanel.amountField.addListener(ya);
		}

		formPanel.amountField.addListener(new FocusRefreshListener( this ));

		formPanel.referenceField.initKeyHandling();
		formPanel.referenceField.addListener( tag );
		formPanel.referenceField.addListener( lr );
		// Runs only once an article with a positive key is loaded. searchRunning is true just
		// while buildLabelDefault runs, and a null result leaves the reference text as it was.
		formPanel.referenceField.searchButton.addItem(new ActionMenuItem(null, Messages.get("buscar"), event -> {
            if (articleLoaded && currentArticleId != null && currentArticleId.getLong() > 0L ) {
                searchRunning = true;
                String s1 = ArticleLookup.buildLabelDefault( currentArticleId );
                searchRunning = false;
                if (s1 != null )
                    formPanel.referenceField.setText( s1 );
            }
        }));

		formPanel.referenceField.getTextComponent().addKeyListener(new OwnerKeyPressedListener(this));
		formPanel.referenceField.addListener(new ControlEnterListener(this));

		formPanel.batchField.initKeyHandling();
		formPanel.batchField.addListener( tag );
		formPanel.batchField.addListener( lr );
		formPanel.batchField.addListener(new OwnerFocusGainedListener(this));

		formPanel.boxesField.initKeyHandling();
		formPanel.boxesField.addListener( tag );
		formPanel.boxesField.addListener( lr );
		formPanel.boxesField.addListener(new SecondFocusGainedListener(this));

		formPanel.extraField.initKeyHandling();
		formPanel.extraField.addListener( tag );
		formPanel.extraField.addListener( lr );
		// Lists only the Acabados rows whose field 0 equals the article's finish set, then reads
		// field 1 of the chosen row into the finish field. lotsLoaded is reset so that resolveLot
		// runs again and reprices from currentPrice. An article with no finish set (null or key 0)
		// gets an error sound and a message instead.
		formPanel.extraField.searchButton.addItem(new ActionMenuItem(null, Messages.get("buscar"), event -> {
            if( currentArticleId != null && currentArticleId.getLong() > 0L ) {
                if( currentLotId != null && currentLotId.getLong() > 0L ) {
                    Vector filters = new Vector<>();
                    filters.add( new FilterNode( new FilterCondition( Acabados.getInstance().getField( 0 ) ), currentLotId ) );

                    ReferenceValue mr = AccountSearch.selectFiltered( (CatalogBase) Acabados.getInstance(), filters );
                    if (mr != null) {

                        Vector filter = new Vector<>();
                        filter.add(new FilterCondition(Acabados.getInstance().getField(1)));
                        Vector vresult = DatabaseSession.getInstance().readRecord(Acabados.getInstance(), filter, mr.getKey());
                        if (vresult != null) {
                            formPanel.extraField.setText(((Value) vresult.firstElement()).asText());
                            this.lotsLoaded = false;
                            resolveLot();
                        }
                    }
                }
                else{
                    SpeechUtil.playSound( "mal.wav" );
                    Dialogs.showMessage(Messages.get("elArticuloNoTieneAcabados"));
                }
            }
        }));
		formPanel.extraField.addListener(new UnsavedFocusLostListener(this));

		formPanel.serialField.initKeyHandling();
		formPanel.serialField.addListener( tag );
		formPanel.serialField.addListener( lr );

		formPanel.priceField.initKeyHandling();
		formPanel.priceField.addListener( tag );
		formPanel.priceField.addListener( lr );
		formPanel.priceField.addListener(new ThirdFocusGainedListener(this));

		formPanel.discountField.initKeyHandling();
		formPanel.discountField.addListener( tag );
		formPanel.discountField.addListener( lr );
		formPanel.discountField.addListener(new FourthFocusGainedListener(this));

		formPanel.surchargeField.initKeyHandling();
		formPanel.surchargeField.addListener( tag );
		formPanel.surchargeField.addListener( lr );
		formPanel.surchargeField.addListener(new FifthFocusGainedListener(this));

		formPanel.memoArea.textArea().addKeyListener(new TildeMarkListener(this));

		// Article search button
		formPanel.articleField.searchButton.addItem(new ActionMenuItem(null, Messages.get("buscar"), event -> {
            // The chosen article is written as '=' plus its code, the same form editSelectedLine
            // uses, and focus then moves on to the next component.
            ReferenceValue mr = AccountSearch.select( (CatalogBase) Articles.getInstance() );
            if (mr != null) {
                formPanel.articleField.setText( "=" + mr.getCode().getLong() );
                formPanel.articleField.focus();
                formPanel.articleField.getTextComponent().transferFocus();
            }
        }));

		lineTable.getTable().addMouseListener(new LineTableClickListener( this));

		formPanel.articleField.addListener(new CodeFieldFocusLostListener( this, parentWindow ));

		formPanel.extraField.addListener(new AltFunctionKeyListener( this));

		formPanel.referenceField.addListener(new AmountFocusLostListener( this, parentWindow ));

		// ---- Toolbar buttons ----
		actionBar.listView.addButton.onClick(event -> newLine() );
		// Articles dragged onto the add button are accepted in the article flavor and handled by
		// RobotEnterAction.
		DragSupport.enableDrop(actionBar.listView.addButton, new RobotEnterAction( this ), new DataFlavor[] { new OrganizableFlavor( Articles.getInstance() ) });
		actionBar.listView.deleteButton.onClick(event -> deleteSelectedLines() );
		actionBar.listView.editButton.onClick(event -> editSelectedLine() );
		actionBar.listView.viewButton.onClick(event -> openLinkedResource() );
		actionBar.listView.trashButton.onClick(event -> duplicateLines() );

		// The button drives the table, the panel and the typed price together, so all three show
		// the same tax mode.
		actionBar.listView.taxesButton.onClick(event -> {
            lineTable.setTaxIncluded( actionBar.listView.taxesButton.isSelected() );
            actionBar.setPricesIncludeTax( actionBar.listView.taxesButton.isSelected() );
            // Convert the typed price between tax included and tax excluded
            if( ! formPanel.priceField.isEmpty() ){
                if( actionBar.listView.taxesButton.isSelected() ){
                    formPanel.priceField.setValue( FixedPointMath.fromMicros( formPanel.priceField.getValue().getUnscaled().longValue()
                            + FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( formPanel.priceField.getValue().getUnscaled(), currentTaxRegime.getUnscaled() ), Long.valueOf( 10000L ) ).longValue(), formPanel.priceField.getValue().getScale() ) );
                } else {
                    formPanel.priceField.setValue( FixedPointMath.fromMicros( FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( formPanel.priceField.getValue().getUnscaled(), Long.valueOf( 10000L ) ),
                            Long.valueOf( 10000L + currentTaxRegime.getUnscaled().longValue() ) ).longValue(), formPanel.priceField.getValue().getScale() ) );
                }
            }
        });

		actionBar.listView.moveUpButton.onClick(event -> moveSelectionUp() );
		actionBar.listView.sortButton.onClick(event -> {
            // Renumbers the lines from 1 to n in their displayed order
            if( numberLinesAsShown() ){
                // The table is reloaded only when numberLinesAsShown returns true.
                lineTable.reload();
            }
        });
		actionBar.listView.moveDownButton.onClick(new MoveSelectionDownListener( this));
		// The merge button is wired to sortLines, which joins matching lines rather than sorting
		// them.
		actionBar.listView.mergeButton.onClick(event -> sortLines() );

		// ---- Save/Cancel buttons ----
		formPanel.saveButton.onClick(event -> saveLine() );
		formPanel.cancelButton.onClick(event -> cancelLine() );

		// The button starts in the same state as taxIncludedInPurchases, so adjustPriceForTax and
		// toStoredPrice begin as identities.
		actionBar.listView.taxesButton.setSelected( ((Boolean)ValueCache.get( "iva_incluido_en_compras" ).getValue()).booleanValue() );

		actionBar.listView.linesButton.onClick(event -> printLines() );

		// The lines table starts read-only; setLinesEditable is the only place its editability is
		// changed here.
		setLinesEditable( false );
	}



	/**
	 *  Adds the lines of a kit: a header line with the kit name, then one line per kit component.
	 */
	private void loadArticleLines( ReferenceValue kitArticle ){

		// Kit row columns, in the order they are read below: 0 is the component article (KitLines
		// field 1), 1 is that article's Articles field 36 through the join, used as its tax, 2 is
		// KitLines field 2 (quantity), 3 to 5 are fields 4, 5 and 6, and 6 is field 3, used as the
		// memo.
		Vector lineDefinition = new Vector<>();
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 1 ) ) );
		FilterList articles = new FilterList();
		articles.addJoin( (ListField)KitLines.getInstance().getField( 1 ), Boolean.valueOf( true ) );
		lineDefinition.add( new FilterCondition( Articles.getInstance().getField( 36 ), articles ) );
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 2 ) ) );
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 4 ) ) );
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 5 ) ) );
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 6 ) ) );
		lineDefinition.add( new FilterCondition( KitLines.getInstance().getField( 3 ) ) );
		Vector criteria = new Vector<>();
		criteria.add( new FilterNode( new FilterCondition( KitLines.getInstance().getField( 0 ) ), kitArticle.getKey() ) );

		// Component rows come in kit position order. An empty kit writes nothing, but the current
		// article, tax and note are still cleared at the end.
		Vector content = DatabaseSession.getInstance().queryOrdered( KitLines.getInstance(), lineDefinition, criteria, 0, new FilterCondition( KitLines.getInstance().getPositionField() ), SortOrder.ASCENDING, false );
		if( content.size() > 0 ) {

			Vector kitColumns = new Vector<>();
			kitColumns.add( new FilterCondition( Kit.getInstance().getField( 2 ) ) );
			// Kit field 2 becomes the note of the header line.
			Vector rows = DatabaseSession.getInstance().readRecord( Kit.getInstance(), kitColumns, kitArticle.getKey() );

			currentArticleId = new LongValue( 0L );
			currentTaxRegime = new CurrencyValue( 0L, 0 );
			currentNote = (TextValue) rows.firstElement();

			// Verbose output is turned off before the header line is written, but logging is
			// turned off only after it, so the header line is written with logging on and the
			// components without it.
			DatabaseSession.getInstance().setVerbose( false );

			// Header line: article 0, all amounts zero and the kit text as memo. editSelectedLine
			// later opens such article-0 lines in the small form.
			writeLine( new DecimalValue( 0L, 0 ), new DecimalValue( 0L, 0 ), new CurrencyValue( 0L, 0 ), new CurrencyValue( 0L, 0 ),
					new LongValue( 0L ), new LongValue( 0L ), new TextValue( "" ), new TextValue( kitArticle.asText() ), new DecimalValue( 0L, 0 ), false );
			DatabaseSession.getInstance().setLogEnabled( false );

			Vector updateItems = new Vector<>();
			for ( Vector kitItem : (Vector<Vector>) content ) {
				currentArticleId = (LongValue) kitItem.elementAt( 0 );

				// Duplicates are dropped, so each article is refreshed only once after the loop
				// even when the kit lists it several times.
				if( ! updateItems.contains( currentArticleId ) )
					updateItems.add( currentArticleId );

				currentTaxRegime = (CurrencyValue) kitItem.elementAt( 1 );
				// An invalid rate only shows a message; the component is still written with that
				// rate.
				if( ! validTaxes.contains( currentTaxRegime ) )
					Dialogs.showMessageWithCode(Messages.get("esteArticuloTieneUnIvaNoValido"), 4293 );

				LongValue lot = null;
				if( sectionRef != null )
					lot = sectionRef.getKey();
				LongValue category = null;
				if( articleRef != null )
					category = articleRef.getKey();
				// Each component gets its own price, discount and note from computeLines, keyed by
				// the section and header reference. Either key is passed as null when its
				// reference is missing.
				Vector vresult = DocumentConversion.computeLines( DatabaseSession.getInstance(), currentArticleId, lot, category );
				Value price = (Value)vresult.elementAt( 0 );
				Value discount = (Value)vresult.elementAt( 1 );
				if( vresult.elementAt( 2 ) != null )
					currentNote = (TextValue) vresult.elementAt( 2 );
				else
					currentNote = null;
				Value amount = (Value) kitItem.elementAt( 2 );
				Value finishRef = (Value) kitItem.elementAt( 3 );
				Value lotRef = (Value) kitItem.elementAt( 4 );
				Value serialRef = (Value) kitItem.elementAt( 5 );
				Value description = (Value) kitItem.elementAt( 6 );
				// Component lines get a zero second discount and a zero column 13, and they are
				// never marked as transferred.
				writeLine( amount, price, discount, new CurrencyValue( 0L, 0 ), finishRef, lotRef, serialRef, description, new DecimalValue( 0L, 0 ), false );
			}
			// Verbose output and logging are restored. Then the header totals are refreshed once
			// for modes 0, 1 and 2 after all the lines, rather than once per line.
			DatabaseSession.getInstance().setVerbose( true );
			DatabaseSession.getInstance().setLogEnabled( true );
			((PurchaseDocumentLineTable)ticket).getHeaderTable().refreshWithLine( DatabaseSession.getInstance(), currentLine, 0, 0 );
			((PurchaseDocumentLineTable)ticket).getHeaderTable().refreshWithLine( DatabaseSession.getInstance(), currentLine, 1, 0 );
			((PurchaseDocumentLineTable)ticket).getHeaderTable().refreshWithLine( DatabaseSession.getInstance(), currentLine, 2, 0 );

			// Only delivery notes refresh the article records, once per distinct component
			// article.
			if( ticket instanceof PurchaseDeliveryNoteLineTable ){
				for ( LongValue code : (Vector<LongValue>) updateItems ) {
					Articles.getInstance().refreshWithLine( DatabaseSession.getInstance(), code, 0, 0 );
					Articles.getInstance().refreshWithLine( DatabaseSession.getInstance(), code, 1, 0 );
					Articles.getInstance().refreshWithLine( DatabaseSession.getInstance(), code, 2, 0 );
				}
			}

		}

		// The article state is cleared, so nothing after this relies on the last component.
		// loadArticle then clears the article field and returns false.
		currentArticleId = null;
		currentTaxRegime = null;
		currentNote = null;
	}

	public void setLinesEditable( boolean editable ){
		lineTable.setEditable( editable );
	}

	/**
	 * Resolves the article field once per line; while articleLoaded is true it does nothing and
	 * returns false. It returns true only when the field held '+' and was replaced by '=' plus the
	 * scanned article's code. The kit and EAN13 paths end the entry themselves and return false.
	 */
	final boolean loadArticle(){

		boolean lr = false ;

		if( ! articleLoaded ){

			// linesModified records whether the barcode filled anything beyond the article; it is
			// reset on each parse.
			linesModified = false ;

			ProfileSettings parsedBarcode = ArticleLookup.parseBarcode( formPanel.articleField.getText() );

			currentArticleId = null ;
			// Confirm returns 0 for yes; on any other answer the code is treated as a plain
			// article code.
			if( parsedBarcode.footerLine != null
					&& Dialogs.confirm( Messages.format( "agregarElKit1" , new String[]{ parsedBarcode.footerLine.asText() } ) ) == 0 ){
				loadArticleLines( parsedBarcode.footerLine );
				formPanel.articleField.clear();

				parentWindow.refresh();
				return false;
			}

			if( parsedBarcode.header != null ){

				// A bare '+' is replaced by the resolved code, so the field shows what was
				// actually used.
				if( formPanel.articleField.getText().equals( "+" ) ){
					formPanel.articleField.setText( "=" + parsedBarcode.header.getCode().asText() );
					lr = true ;
				}

				currentArticleId = parsedBarcode.header.getKey();

				formPanel.descriptionField.setText( parsedBarcode.header.getDescription().asText() );
				currentTaxRegime = parsedBarcode.layout;
				// An invalid rate only warns; the article is still loaded.
				if( ! validTaxes.contains( currentTaxRegime ) )
					Dialogs.showMessage(Messages.get("esteArticuloTieneUnIvaNoValido"));

				// A quantity of zero in the barcode counts as absent and leaves the typed quantity
				// in place.
				if( parsedBarcode.leftColumn != null && parsedBarcode.leftColumn.getUnscaled().longValue() != 0L ){
					formPanel.amountField.setValue( parsedBarcode.leftColumn );
					linesModified = true ;
				}

				// The package units go into batchField, which saveLine stores as line column 13;
				// when they are absent the field is cleared.
				if( parsedBarcode.packageUnits != null && parsedBarcode.packageUnits.getUnscaled().longValue() != 0L ){
					formPanel.batchField.setValue( parsedBarcode.packageUnits );
				}else{
					formPanel.batchField.clear();
				}

				// Values read from the barcode are used only under these conditions
				if( parsedBarcode.subtitle != null ){
					// && binds before ||, so order lines take the value only when
					// sugerir_lote_pedidos is on, delivery-note and invoice lines always take it,
					// and budget lines never do. A value that is present but not taken still sets
					// linesModified.
					if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
							|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
						formPanel.referenceField.setText( parsedBarcode.subtitle );
					else
						formPanel.referenceField.clear();
					linesModified = true ;
				}else{
					formPanel.referenceField.clear();
				}

				if( parsedBarcode.leftBorder != null ){
					if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
							|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
						batchDetail = parsedBarcode.leftBorder;
					else
						batchDetail = null;

					linesModified = true ;
				}else{
					batchDetail = null ;
				}

				if( parsedBarcode.manufactureDate != null ){
					if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
							|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
						lotManufactureDate = parsedBarcode.manufactureDate;
					else
						lotManufactureDate = null;

					linesModified = true ;
				}else{
					lotManufactureDate = null ;
				}

				// A barcode price is taken as a stored price and converted to the shown tax mode;
				// without one the price is cleared and recomputed below.
				if( parsedBarcode.totalColumn != null ){
					formPanel.priceField.setValue( adjustPriceForTax( parsedBarcode.totalColumn ));
					linesModified = true ;
				}else{
					formPanel.priceField.clear();
				}

				// Serials are taken only on delivery notes and invoices. A barcode serial sets
				// linesModified even when the field is cleared.
				if( parsedBarcode.footer != null && usesSerials ){
					if( !(ticket instanceof PurchaseDeliveryNoteLineTable) && !(ticket instanceof PurchaseInvoiceLineTable) )
						formPanel.serialField.clear();
					else
						formPanel.serialField.setText( parsedBarcode.footer );
					linesModified = true ;
				}else{
					formPanel.serialField.clear();
				}

				// This follows whether the barcode carried leftBorder at all, even when
				// batchDetail was not kept for this document type.
				hasDeliveryNote = parsedBarcode.leftBorder != null ;

				// The finish text is cleared for every new article, so resolveLot starts again
				// from an empty finish.
				formPanel.extraField.clear();
			}

			if( currentArticleId != null ){

				// Price, discount and note come from computeLines only when no price came from the
				// barcode, so a scanned price wins.
				if( formPanel.priceField.isEmpty() ){

					LongValue lot = null;
					if( sectionRef != null )
						lot = sectionRef.getKey();
					LongValue category = null;
					if( articleRef != null )
						category = articleRef.getKey();
					Vector vresult = DocumentConversion.computeLines( DatabaseSession.getInstance(), currentArticleId, lot, category );

					formPanel.priceField.setValue( adjustPriceForTax( (DecimalValue)vresult.elementAt( 0 )));
					if( discountLineCount != 4 )
						formPanel.discountField.setValue( (Value)vresult.elementAt( 1 ) );
					else
						formPanel.discountField.clear();
					if( vresult.elementAt( 2 ) != null )
						currentNote = (TextValue) vresult.elementAt( 2 );
					else
						currentNote = null;
				} else {
					// With a barcode price the discount is cleared and no note is kept.
					formPanel.discountField.clear();
					currentNote = null;
				}
				// Base price before any finish surcharge; resolveLot adds the surcharge to this
				// value, not to the price field.
				currentPrice = formPanel.priceField.getValue();

				if( discount2LineCount == 4 )
					formPanel.surchargeField.clear();

				// The default quantity is filled in only when the setting is on and the field is
				// empty, so a scanned quantity is kept.
				if( suggestQuantityOne && formPanel.amountField.isEmpty() )
					formPanel.amountField.setValue( ValueCache.get( "cantidad_por_omision_en_compras" ) );
				// The article's finish set, which resolveLot and the finish search use.
				currentLotId = ArticleLookup.computeFinishReference( DatabaseSession.getInstance(), currentArticleId );

				// A scanned EAN13 with a quantity is written at once
				if( "EAN13".equals( parsedBarcode.note ) && formPanel.amountField.getValue().isNotEmpty() ){
					// resolveSelected runs and articleLoaded is set before saveLine, so saveLine's
					// own loadArticle call is skipped. false is returned because the line is
					// already written.
					resolveSelected( currentArticleId );
					articleLoaded = true ;
					saveLine();
					return false;
				}
			}else{

				// The code may be a book that can be imported as a new article
				if( (Boolean)ValueCache.get( "usar_libros" ).getValue()
						&& BookImporter.fetchBookRecord( DatabaseSession.getInstance().settings, formPanel.articleField.getText() ).firstElement() != null
						&& Dialogs.confirm(Messages.get("libroDetectado") + ".\n" + Messages.get("deseasRealizarLaImportacion") ) == 0 ){
					// A new article is inserted with field 3 set to the typed text, and its key is
					// handed to importBook. The method then calls itself with articleLoaded reset,
					// so the lookup runs again.
					Vector lineDef = new Vector<>();
					lineDef.add( Articles.getInstance().getField(3) ) ;
					Vector ilValue = new Vector<>();
					ilValue.add( new TextValue( formPanel.articleField.getText() ) );
					BookImporter.importBook( DatabaseSession.getInstance().insertRecord( Articles.getInstance(), lineDef, ilValue, true ) );
					articleLoaded = false ;
					return loadArticle();
				}

				// Not found: the dependent fields are cleared and a message is shown.
				// articleLoaded is still set below, so saveLine later reports the missing article
				// instead of saving.
				formPanel.discountField.clear();
				formPanel.surchargeField.clear();
				formPanel.priceField.clear();
				formPanel.referenceField.clear();
				formPanel.serialField.clear();
				formPanel.extraField.clear();
				formPanel.batchField.clear();
				formPanel.memoArea.clear();
				formPanel.descriptionField.setText( Messages.get("elArticuloNoExiste") );
				currentNote = null;
				currentLotId = null;
			}

			// The info labels follow each load; a null article resets them to their bare prefixes.
			resolveSelected( currentArticleId );
			articleLoaded = true ;

		}

		return lr ;

	}

	/**
	 * Sets lotId and lotIndex from the finish text, once per article. A null result gives lotId
	 * null, which saveLine rejects for a new line. An empty result gives lotId 0, meaning no
	 * finish, which is accepted. Two or more elements are read as the finish key and its position.
	 */
	final void resolveLot(){
		if( ! lotsLoaded ){
			String text = formPanel.extraField.getText();
			Vector finish = ArticleLookup.findArticleRows( currentLotId, text );
			if( finish == null ){
				lotId = null;
				lotIndex = null;
			} else if( finish.size() == 0 ){
				lotId = new LongValue( 0L );
				lotIndex = null;
			} else {
				// With a single element and an empty text, the element's text is filled in and the
				// method runs again with it. Otherwise lotId stays null and lotsLoaded stays
				// false, so the next call tries again.
				if( finish.size() == 1 ){
					if( text.isEmpty() && ! ((Value) finish.firstElement()).asText().isEmpty() ){
						formPanel.extraField.setText( ((Value) finish.firstElement()).asText() );
						resolveLot();
					} else {
						lotId = null;
						lotIndex = null;
					}
					return;
				}
				lotId = (LongValue) finish.elementAt( 0 );
				lotIndex = (IntValue) finish.elementAt( 1 );
				// add changes finishPrice itself, so the shown price becomes surcharge plus base;
				// for example, 2.00 plus a currentPrice of 10.00 gives 12.00. Starting from
				// currentPrice each time keeps repeated lookups from stacking surcharges. A null
				// surcharge leaves the price field unchanged.
				DecimalValue finishPrice = DocumentConversion.computeFinishPrice( DatabaseSession.getInstance(),
						currentArticleId, sectionRef.getKey(), lotIndex );
				if( finishPrice != null ){
					finishPrice.add( currentPrice );
					formPanel.priceField.setValue( finishPrice );
				}
			}
			lotsLoaded = true;
		}
	}

	/**
	 * Applies a barcode scanned into the reference field. It returns true when the text is not a
	 * lot barcode or when the barcode fits the loaded article, and false with an error sound when
	 * the barcode names another article. Unlike loadArticle, absent values leave the fields as
	 * they are, except the two lot dates, which are cleared.
	 */
	final boolean applyLotBarcode(){
		linesModified = false;
		ProfileSettings parsedBarcode = ArticleLookup.parseLotBarcode( formPanel.referenceField.getText() );
		if( parsedBarcode == null )
			return true;
		// A header with a positive key must match the loaded article, so currentArticleId must be
		// set when such a barcode is read.
		if( parsedBarcode.header != null && parsedBarcode.header.getLong() > 0L && ! currentArticleId.equals( parsedBarcode.header.getKey() ) ){
			SpeechUtil.playSound( "mal.wav" );
			return false;
		}
		if( parsedBarcode.leftColumn != null && parsedBarcode.leftColumn.getUnscaled().longValue() != 0L ){
			formPanel.amountField.setValue( parsedBarcode.leftColumn );
			linesModified = true;
		}
		if( parsedBarcode.packageUnits != null && parsedBarcode.packageUnits.getUnscaled().longValue() != 0L ){
			formPanel.batchField.setValue( parsedBarcode.packageUnits );
		}
		if( parsedBarcode.subtitle != null ){
			if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
					|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
				formPanel.referenceField.setText( parsedBarcode.subtitle );
			else
				formPanel.referenceField.clear();
			linesModified = true;
		}
		if( parsedBarcode.leftBorder != null ){
			if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
					|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
				batchDetail = parsedBarcode.leftBorder;
			else
				batchDetail = null;
			linesModified = true;
		} else {
			batchDetail = null;
		}
		if( parsedBarcode.manufactureDate != null ){
			if( ticket instanceof PurchaseOrderLineTable && (Boolean)ValueCache.get( "sugerir_lote_pedidos" ).getValue()
					|| ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
				lotManufactureDate = parsedBarcode.manufactureDate;
			else
				lotManufactureDate = null;
			linesModified = true;
		} else {
			lotManufactureDate = null;
		}
		if( parsedBarcode.totalColumn != null ){
			formPanel.priceField.setValue( adjustPriceForTax( parsedBarcode.totalColumn ) );
			linesModified = true;
		}
		if( parsedBarcode.footer != null && usesSerials ){
			if( ticket instanceof PurchaseDeliveryNoteLineTable || ticket instanceof PurchaseInvoiceLineTable )
				formPanel.serialField.setText( parsedBarcode.footer );
			linesModified = true;
		}
		hasDeliveryNote = parsedBarcode.leftBorder != null;
		return true;
	}

	/**
	 * Switches the editor to document line (null clears the table) and always returns true. row -1
	 * shows the last line, a row of 0 or more selects that row, and other values select nothing.
	 * The form is emptied in every case.
	 */
	public boolean loadDocument( LongValue line, int row ){
		this.currentLine = line;
		editingLineId = null;
		purchaseOrderRef = null;
		receiptRef = null;
		invoiceRef = null;
		hasTaxReversal = false;
		if( this.currentLine == null ){
			lineTable.clear();
		} else {
			// Find the documents that follow this one
			if( ((PurchaseDocumentLineTable) ticket).getHeaderTable() instanceof PurchaseBudgetDocument ){
				Vector keys = new Vector<>();
				keys.add( line );
				// Only the first match is followed at each step: budget, then order, then delivery
				// note, then invoice. Each key vector is cleared and refilled with the single
				// match before the next lookup.
				Vector orders = PaymentAllocator.findMatches( PurchaseBudgetDocument.getInstance(), keys,
						PurchaseOrderDocument.getInstance() );
				if( ! orders.isEmpty() ){
					purchaseOrderRef = (LongValue) orders.firstElement();
					orders.clear();
					orders.add( purchaseOrderRef );
					Vector receipts = PaymentAllocator.findMatches( PurchaseOrderDocument.getInstance(),
							orders, DeliveryNotes.getInstance() );
					if( ! receipts.isEmpty() ){
						receiptRef = (LongValue) receipts.firstElement();
						receipts.clear();
						receipts.add( receiptRef );
						Vector invoices = PaymentAllocator.findMatches( DeliveryNotes.getInstance(),
								receipts, PurchaseInvoice.getInstance() );
						if( ! invoices.isEmpty() ){
							invoiceRef = (LongValue) invoices.firstElement();
						}
					}
				}
			} else if( ((PurchaseDocumentLineTable) ticket).getHeaderTable() instanceof PurchaseOrderDocument ){
				Vector keys = new Vector<>();
				keys.add( line );
				Vector receipts = PaymentAllocator.findMatches( PurchaseOrderDocument.getInstance(), keys,
						DeliveryNotes.getInstance() );
				if( ! receipts.isEmpty() ){
					receiptRef = (LongValue) receipts.firstElement();
					receipts.clear();
					receipts.add( receiptRef );
					Vector invoices = PaymentAllocator.findMatches( DeliveryNotes.getInstance(),
							receipts, PurchaseInvoice.getInstance() );
					if( ! invoices.isEmpty() ){
						invoiceRef = (LongValue) invoices.firstElement();
					}
				}
			} else if( ((PurchaseDocumentLineTable) ticket).getHeaderTable() instanceof DeliveryNotes ){
				Vector keys = new Vector<>();
				keys.add( line );
				Vector invoices = PaymentAllocator.findMatches( DeliveryNotes.getInstance(), keys,
						PurchaseInvoice.getInstance() );
				if( ! invoices.isEmpty() ){
					invoiceRef = (LongValue) invoices.firstElement();
				}
			} else if( ((PurchaseDocumentLineTable) ticket).getHeaderTable() instanceof PurchaseInvoice ){
				// Invoices have no following documents here; only header field 43 is read, into
				// hasTaxReversal.
				Vector fields = new Vector<>();
				fields.add( new FilterCondition( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 43 ) ) );
				Vector record = DatabaseSession.getInstance()
						.readRecord( ((PurchaseDocumentLineTable) ticket).getHeaderTable(), fields, line );
				if( record != null ){
					hasTaxReversal = (Boolean) ((Value) record.firstElement()).getValue();
				}
			}
			Vector filter = new Vector<>();
			filter.add( new FilterNode( new FilterCondition( ticket.getField( 0 ) ), line ) );
			// prepareLoad runs before the filter is set, and it runs on every document change.
			prepareLoad();
			lineTable.setFilter( filter );
			if( row == -1 ){
				lineTable.showLast();
			}
			// Header columns, read in this order: 0 is header field 3, 1 is the category reference
			// (invoice field 53, or Persona field 53 through the supplier), 2 is header field 8
			// and 3 is Series field 2 through the document's series.
			Vector fields = new Vector<>();
			fields.add( new FilterCondition( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 3 ) ) );
			if( ticket instanceof PurchaseInvoiceLineTable ){
				fields.add( new FilterCondition( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 53 ) ) );
			} else {
				FilterList join = new FilterList();
				join.addJoin( (ListField) ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 3 ),
						Boolean.valueOf( true ) );
				join.addJoin( (ListField) ProveedorTable.getInstance().getField( 1 ),
						Boolean.valueOf( true ) );
				fields.add( new FilterCondition( PersonaTable.getInstance().getField( 53 ), join ) );
			}
			fields.add( new FilterCondition( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 8 ) ) );
			FilterList seriesJoin = new FilterList();
			seriesJoin.addJoin( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getSeriesField(), Boolean.valueOf( true ) );
			fields.add( new FilterCondition( Series.getInstance().getField( 2 ), seriesJoin ) );
			Vector header = DatabaseSession.getInstance()
					.readRecord( ((PurchaseDocumentLineTable) ticket).getHeaderTable(), fields, line );
			// When the header cannot be read, the values from the previous document stay in place.
			if( header != null && header.size() > 0 ){
				articleRef = (ReferenceValue) header.elementAt( 0 );
				articleCategory = null;
				ReferenceValue regime = (ReferenceValue) header.elementAt( 1 );
				if( regime != null ){
					articleCategory = regime.getKey();
				}
				sectionRef = (ReferenceValue) header.elementAt( 2 );
				// applyTaxRules comes from the series; false makes every line tax zero.
				applyTaxRules = ((BooleanValue) header.elementAt( 3 )).getBoolean();
			}
		}
		// The line state is reset so that no article, finish or lot from the previous document
		// carries over.
		articleLoaded = false;
		currentArticleId = null;
		currentNote = null;
		currentLotId = null;
		lotsLoaded = false;
		lotId = null;
		lotIndex = null;
		formPanel.articleField.clear();
		formPanel.amountField.clear();
		formPanel.discountField.clear();
		formPanel.surchargeField.clear();
		formPanel.priceField.clear();
		formPanel.referenceField.clear();
		formPanel.extraField.clear();
		formPanel.batchField.clear();
		formPanel.serialField.clear();
		formPanel.memoArea.clear();
		formPanel.descriptionField.clear();
		// After a save, justSaved keeps the form editable through the reload that follows, so
		// entry can continue; the flag is then cleared.
		if( ! justSaved ){
			formPanel.setEditable( false );
		}
		justSaved = false;
		if( row > -1 ){
			lineTable.select( row );
		}
		resolveSelected( null );
		return true;
	}

	/**
	 * Stores the form as a line and returns true when the form is done or needs nothing, and false
	 * when the user must fix something or cancelled a dialog. With no edited line it inserts a
	 * line, creating a lot if needed, and may copy the line to the following documents. When
	 * editing, it writes only the changed columns.
	 */
	public boolean saveLine(){
		// An access level below 4 refuses any write.
		if( ticket.getAccessLevel() < 4 ){
			SpeechUtil.playSound( "mal.wav" );
			Dialogs.showMessageWithCode( Messages.get( "sinPrivilegios" ), 4308 );
			return false;
		}
		// A form that is not enabled has nothing to save, which counts as success.
		if( ! formPanel.isEnabled2() ){
			return true;
		}
		// This does nothing when the article was already resolved, for example when focus left the
		// field.
		loadArticle();
		if( articleLoaded && currentArticleId != null ){
			resolveLot();
			// A zero quantity is refused unless the setting allows it.
			if( ! (Boolean) ValueCache.get( "intro_lineas_compras_permi_cant_0" ).getValue()
					&& formPanel.amountField.getValue().getUnscaled().longValue() == 0L ){
				formPanel.amountField.getEditor().selectAll();
				formPanel.amountField.focus();
				SpeechUtil.playSound( "mal.wav" );
				return false;
			}
			// An unscaled discount above 10000 is refused, for example 10001; the same limit
			// applies to the second discount.
			if( formPanel.discountField.getValue().getUnscaled() > 10000L ){
				formPanel.discountField.getEditor().selectAll();
				formPanel.discountField.focus();
				SpeechUtil.playSound( "mal.wav" );
				return false;
			}
			if( formPanel.surchargeField.getValue().getUnscaled() > 10000L ){
				formPanel.surchargeField.getEditor().selectAll();
				formPanel.surchargeField.focus();
				SpeechUtil.playSound( "mal.wav" );
				return false;
			}
			// Branch for a new line; editingLineId is set only by editSelectedLine.
			if( editingLineId == null ){
				// A null lotId means the finish text matched nothing usable; 0 (no finish) passes.
				if( this.lotId == null ){
					SpeechUtil.playSound( "mal.wav" );
					formPanel.extraField.selectAll();
					formPanel.extraField.focus();
					return false;
				}
				// Only a non-empty lot text can lead to a new lot; an empty text keeps the lot
				// null here and is handled after the transfer dialog.
				LongValue lot = ArticleLookup.findLot( currentArticleId, formPanel.referenceField.getText(), this.hasDeliveryNote );
				// hasDeliveryNote, set when the barcode carried a lot date, creates the lot at
				// once. Otherwise directLotCreation creates it, or the user decides.
				if( ( lot == null || lot.getLong().longValue() == 0L ) && formPanel.referenceField.getText().length() > 0 ){
					boolean createLot = this.hasDeliveryNote;
					if( ! this.hasDeliveryNote ){
						if( directLotCreation ){
							createLot = true;
						} else {
							// Answer 0 asks for an expiry date and creates the lot, and cancelling
							// the date aborts the save. Answer 1 goes on without a lot, and any
							// other answer aborts the save.
							int answer = Dialogs.ask( Messages.get( "elLoteIntroducidoNoExisteDeseasCrearlo" ),
									Messages.get( "lote" ) );
							if( answer == 0 ){
								CampoFecha expiry = new CampoFecha();
								if( Dialogs.showOkCancel( expiry.getPanel(),
										Messages.get( "fechaDeCaducidad" ) ) != 0 ){
									return false;
								}
								batchDetail = expiry.getDate();
								createLot = true;
							} else {
								if( answer != 1 ){
									return false;
								}
								createLot = false;
							}
						}
					}
					if( createLot ){
						// Field and value lists are paired by position: Lot field 3 gets the
						// article, field 0 the typed text, field 2 header field 3 of the document,
						// and fields 6 and 5 the dates when they are set.
						Vector fields = new Vector<>();
						fields.add( Lot.getInstance().getField( 3 ) );
						fields.add( Lot.getInstance().getField( 0 ) );
						fields.add( Lot.getInstance().getField( 2 ) );
						if( batchDetail != null ){
							fields.add( Lot.getInstance().getField( 6 ) );
						}
						if( lotManufactureDate != null ){
							fields.add( Lot.getInstance().getField( 5 ) );
						}
						Vector values = new Vector<>();
						values.add( currentArticleId );
						values.add( new TextValue( formPanel.referenceField.getText() ) );
						Vector headerFields = new Vector<>();
						headerFields.add( new FilterCondition( ((PurchaseDocumentLineTable) ticket).getHeaderTable()
								.getField( 3 ) ) );
						values.add( (Value) DatabaseSession.getInstance()
								.readRecord( ((PurchaseDocumentLineTable) ticket).getHeaderTable(), headerFields, currentLine ).firstElement() );
						if( batchDetail != null ){
							values.add( batchDetail );
						}
						if( lotManufactureDate != null ){
							values.add( lotManufactureDate );
						}
						lot = DatabaseSession.getInstance()
								.insertRecord( Lot.getInstance(), fields, values, true );
					}
				}
				boolean transfer = false;
				// With following documents, the user chooses whether the line is also copied into
				// them. The dialog lists the documents that exist, and cancelling it aborts the
				// save.
				if( purchaseOrderRef != null || receiptRef != null || invoiceRef != null ){
					ButtonGroup group = new ButtonGroup();
					RadioButtonField transferOption = new RadioButtonField( Messages.get( "trasladarLaLineaDocumentosAsociados" ) );
					RadioButtonField keepOption = new RadioButtonField( Messages.get( "noTrasladarLinea" ) );
					group.add( transferOption.getButton() );
					group.add( keepOption.getButton() );
					int gridRow = 0;
					ComponentPanel panel = new ComponentPanel();
					panel.setPanelLayout( new GridBagLayout() );
					panel.addComponent( new HelpLabel( Messages.get( "esteDocumentoYaHaSidoGestionado" ) ),
							new GridBagConstraints( 0, gridRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							ThemeManager.defaultInsets, 0, 0 ) );
					panel.addComponent( transferOption,
							new GridBagConstraints( 0, gridRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							ThemeManager.defaultInsets, 0, 0 ) );
					if( purchaseOrderRef != null ){
						panel.addComponent( new HelpLabel( Messages.get( "pedidoAProveedor" ) ),
								new GridBagConstraints( 0, gridRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets( 2, ThemeManager.scale( 30 ), 2, 2 ), 0, 0 ) );
					}
					if( receiptRef != null ){
						panel.addComponent( new HelpLabel( Messages.get( "entrada" ) ),
								new GridBagConstraints( 0, gridRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets( 2, ThemeManager.scale( 30 ), 2, 2 ), 0, 0 ) );
					}
					if( invoiceRef != null ){
						panel.addComponent( new HelpLabel( Messages.get( "facturaDeCompras" ) ),
								new GridBagConstraints( 0, gridRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets( 2, ThemeManager.scale( 30 ), 2, 2 ), 0, 0 ) );
					}
					panel.addComponent( keepOption,
							new GridBagConstraints( 0, gridRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets,
							0, 0 ) );
					// Delivery notes default to copying the line; other documents default to
					// keeping it here only.
					if( ticket instanceof PurchaseDeliveryNoteLineTable ){
						transferOption.setSelected( true );
					} else {
						keepOption.setSelected( true );
					}
					if( Dialogs.showOkCancel( panel, Messages.get( "confirmacion" ) ) != 0 ){
						return false;
					}
					transfer = transferOption.isSelected();
				}
				// A line still without a lot, on a delivery note or when copying to a delivery
				// note, gets the next lot code. The whole save then runs again with that text,
				// including every check and dialog, and so goes through lot creation.
				if( lot == null ){
					if( ticket instanceof PurchaseDeliveryNoteLineTable || transfer && receiptRef != null ){
						formPanel.referenceField.setText( ArticleLookup.nextLotCode( currentArticleId ) );
						return saveLine();
					}
					// Other documents store lot key 0 when there is no lot.
					lot = new LongValue( 0L );
				}
				// A quantity of several whole units of a serialized article is split into one line per serial
				if( usesSerials && formPanel.serialField.getText().length() == 0 && ticket instanceof PurchaseDeliveryNoteLineTable ){
					Vector fields = new Vector<>();
					// When Articles field 64 is true, the serial may be left empty only for a
					// whole quantity above one unit, counted in steps of unscaled 1000000. Any
					// other quantity, for example 1 or 2.5, is refused with the serial field
					// focused.
					fields.add( new FilterCondition( Articles.getInstance().getField( 64 ) ) );
					Vector record = DatabaseSession.getInstance()
							.readRecord( Articles.getInstance(), fields, currentArticleId );
					if( record != null && record.size() > 0
							&& (Boolean) ((Value) record.firstElement()).getValue() ){
						// For example, unscaled 3000000 passes and gives 3 units, while 1000000 or
						// 2500000 fail.
						if( ticket instanceof PurchaseDeliveryNoteLineTable && formPanel.amountField.getValue().getUnscaled() > 1000000L
								&& formPanel.amountField.getValue().getUnscaled().longValue() % 1000000L == 0L ){
							Vector serialFields = new Vector<>();
							serialFields.add( new FilterCondition( ticket.getField( 11 ) ) );
							Vector criteria = new Vector<>();
							criteria.add( new FilterNode( new FilterCondition( ticket.getField( 1 ) ),
									currentArticleId ) );
							// Serials are gathered from every line of this line table that has
							// this article, not only from the current document.
							Vector serials = DatabaseSession.getInstance().query( ticket, serialFields, criteria );
							long lastSerial = 0L;
							// Non-numeric serials are skipped, so the highest numeric serial sets
							// the start.
							for ( Vector serialRow : (Vector<Vector>) serials ) {
								try {
									long parseLong = Long.parseLong( ((Value) serialRow.firstElement())
											.asText() );
									if( parseLong > lastSerial ){
										lastSerial = parseLong;
									}
								} catch ( Exception e1 ) {}
							}
							// Each proposed serial is the next number padded with '0' to eight
							// characters; for example, after 41 the serials are 00000042, 00000043
							// and 00000044.
							long nextSerial = lastSerial + 1L;
							int units = (int) ( formPanel.amountField.getValue().getUnscaled() / 1000000L );
							ComponentPanel panel = new ComponentPanel();
							panel.setPanelLayout( new GridBagLayout() );
							panel.addComponent( new HelpLabel( Messages.get( "serial" ) ),
									new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
									ThemeManager.defaultInsets, 0, 0 ) );
							// One editable field per unit, prefilled with the proposed serials;
							// the user may change any of them before accepting.
							TranslatableTextField[] inputs = new TranslatableTextField[ units ];
							for ( int index = 0; index < units; index++ ) {
								inputs[index] = new TranslatableTextField( new FilterCondition( ticket.getField( 11 ) ) );
								TranslatableTextField input = inputs[index];
								long serial = nextSerial;
								nextSerial = serial + 1L;
								input.setValue( new TextValue( TextUtils.padLeft( String.valueOf( serial ), '0', 8 ) ) );
								inputs[index].attachListeners();
								panel.addComponent( inputs[index].getComponent(),
										new GridBagConstraints( 0, index + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
										ThemeManager.defaultInsets, 0, 0 ) );
							}
							if( Dialogs.showAccept( panel,
									Messages.get( "desglose" ) ) == 0 ){
								// An empty serial refuses the whole split, and nothing is written.
								for ( int index = 0; index < units; index++ ) {
									if( inputs[index].isEmpty() ){
										formPanel.serialField.selectAll();
										formPanel.serialField.focus();
										SpeechUtil.playSound( "mal.wav" );
										return false;
									}
								}
								for ( int index = 0; index < units; index++ ) {
									// Each split line has a quantity of one unit (unscaled
									// 1000000) and its own serial, and never counts as
									// transferred.
									writeLine( new DecimalValue( 1000000L, 0 ), toStoredPrice( formPanel.priceField.getValue() ), formPanel.discountField.getValue(),
											formPanel.surchargeField.getValue(), this.lotId, lot, inputs[index].getValue(),
											new TextValue( formPanel.memoArea.getText() ), formPanel.batchField.getValue(), false );
								}
								SpeechUtil.playSound( "ok.wav" );
								articleLoaded = false;
								currentArticleId = null;
								currentNote = null;
								formPanel.articleField.clear();
								formPanel.amountField.clear();
								formPanel.discountField.clear();
								formPanel.surchargeField.clear();
								formPanel.priceField.clear();
								formPanel.referenceField.clear();
								formPanel.extraField.clear();
								formPanel.batchField.clear();
								formPanel.serialField.clear();
								formPanel.memoArea.clear();
								formPanel.descriptionField.clear();
								justSaved = true;
								parentWindow.refresh();
								SwingUtilities.invokeLater( () -> formPanel.articleField.focus() );
								return true;
							}
							formPanel.serialField.selectAll();
							formPanel.serialField.focus();
							SpeechUtil.playSound( "mal.wav" );
							return false;
						}
						formPanel.serialField.selectAll();
						formPanel.serialField.focus();
						SpeechUtil.playSound( "mal.wav" );
						return false;
					}
				}
				// Main insert; transfer also sets the line's field 15 on budget, order and
				// delivery-note tables.
				writeLine( formPanel.amountField.getValue(), toStoredPrice( formPanel.priceField.getValue() ), formPanel.discountField.getValue(), formPanel.surchargeField.getValue(), this.lotId, lot,
						new TextValue( formPanel.serialField.getText() ),
						new TextValue( formPanel.memoArea.getText() ), formPanel.batchField.getValue(), transfer );
				if( transfer ){
					// Copy the line to the documents that follow this one
					if( purchaseOrderRef != null ){
						// The order copy uses the same tax choice as writeLine, and its field 15
						// is set when a delivery note follows too, so the order line is marked as
						// carried further.
						Vector fields = new Vector<>();
						Vector values = new Vector<>();
						fields.add( PurchaseOrderLineTable.getInstance().getField( 0 ) );
						values.add( purchaseOrderRef );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 1 ) );
						values.add( currentArticleId );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 6 ) );
						if( applyTaxRules ){
							if( articleCategory == null ){
								values.add( currentTaxRegime );
							} else if( articleCategory.getLong().longValue() == 7L ){
								values.add( agricultureRegime );
							} else if( articleCategory.getLong().longValue() == 8L ){
								values.add( livestockRegime );
							} else if( articleCategory.getLong().longValue() != 3L && articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L
									&& articleCategory.getLong().longValue() != 15L ){
								values.add( currentTaxRegime );
							} else {
								values.add( new CurrencyValue( 0L, 2 ) );
							}
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
						fields.add( PurchaseOrderLineTable.getInstance().getField( 2 ) );
						values.add( formPanel.amountField.getValue() );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 3 ) );
						values.add( toStoredPrice( formPanel.priceField.getRawValue() ) );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 4 ) );
						values.add( formPanel.discountField.getValue() );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 5 ) );
						values.add( formPanel.surchargeField.getValue() );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 8 ) );
						values.add( this.lotId );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 13 ) );
						values.add( formPanel.batchField.getValue() );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 9 ) );
						values.add( lot );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 11 ) );
						values.add( new TextValue( formPanel.serialField.getText() ) );
						fields.add( PurchaseOrderLineTable.getInstance().getField( 10 ) );
						values.add( new TextValue( formPanel.memoArea.getText() ) );
						if( currentNote != null ){
							fields.add( PurchaseOrderLineTable.getInstance().getField( 14 ) );
							values.add( currentNote );
						}
						if( receiptRef != null ){
							fields.add( PurchaseOrderLineTable.getInstance().getField( 15 ) );
							values.add( new BooleanValue( true ) );
						}
						DatabaseSession.getInstance().insertRecord( PurchaseOrderLineTable.getInstance(), fields, values, false );
					}
					// The delivery-note copy follows the same rules, with field 15 set when an
					// invoice follows.
					if( receiptRef != null ){
						Vector fields = new Vector<>();
						Vector values = new Vector<>();
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 0 ) );
						values.add( receiptRef );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 1 ) );
						values.add( currentArticleId );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 6 ) );
						if( applyTaxRules ){
							if( articleCategory == null ){
								values.add( currentTaxRegime );
							} else if( articleCategory.getLong().longValue() == 7L ){
								values.add( agricultureRegime );
							} else if( articleCategory.getLong().longValue() == 8L ){
								values.add( livestockRegime );
							} else if( articleCategory.getLong().longValue() != 3L && articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L
									&& articleCategory.getLong().longValue() != 15L ){
								values.add( currentTaxRegime );
							} else {
								values.add( new CurrencyValue( 0L, 2 ) );
							}
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 2 ) );
						values.add( formPanel.amountField.getValue() );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 3 ) );
						values.add( toStoredPrice( formPanel.priceField.getRawValue() ) );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 4 ) );
						values.add( formPanel.discountField.getValue() );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 5 ) );
						values.add( formPanel.surchargeField.getValue() );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 8 ) );
						values.add( this.lotId );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 13 ) );
						values.add( formPanel.batchField.getValue() );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 9 ) );
						values.add( lot );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 11 ) );
						values.add( new TextValue( formPanel.serialField.getText() ) );
						fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 10 ) );
						values.add( new TextValue( formPanel.memoArea.getText() ) );
						if( currentNote != null ){
							fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 14 ) );
							values.add( currentNote );
						}
						if( invoiceRef != null ){
							fields.add( PurchaseDeliveryNoteLineTable.getInstance().getField( 15 ) );
							values.add( new BooleanValue( true ) );
						}
						DatabaseSession.getInstance().insertRecord( PurchaseDeliveryNoteLineTable.getInstance(), fields, values, false );
					}
					// The invoice copy has no marker column; its field 15 holds the second tax,
					// chosen as in writeLine.
					if( invoiceRef != null ){
						Vector fields = new Vector<>();
						Vector values = new Vector<>();
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 0 ) );
						values.add( invoiceRef );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 1 ) );
						values.add( currentArticleId );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 6 ) );
						if( applyTaxRules ){
							if( articleCategory == null ){
								values.add( currentTaxRegime );
							} else if( articleCategory.getLong().longValue() == 7L ){
								values.add( agricultureRegime );
							} else if( articleCategory.getLong().longValue() == 8L ){
								values.add( livestockRegime );
							} else if( articleCategory.getLong().longValue() != 3L && articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L
									&& articleCategory.getLong().longValue() != 15L ){
								values.add( currentTaxRegime );
							} else {
								values.add( new CurrencyValue( 0L, 2 ) );
							}
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 15 ) );
						if( applyTaxRules ){
							if( articleCategory == null ){
								values.add( new CurrencyValue( 0L, 2 ) );
							} else if( articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L && articleCategory.getLong().longValue() != 15L ){
								values.add( new CurrencyValue( 0L, 2 ) );
							} else {
								values.add( currentTaxRegime );
							}
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 2 ) );
						values.add( formPanel.amountField.getValue() );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 3 ) );
						values.add( toStoredPrice( formPanel.priceField.getRawValue() ) );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 4 ) );
						values.add( formPanel.discountField.getValue() );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 5 ) );
						values.add( formPanel.surchargeField.getValue() );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 8 ) );
						values.add( this.lotId );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 13 ) );
						values.add( formPanel.batchField.getValue() );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 9 ) );
						values.add( lot );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 11 ) );
						values.add( new TextValue( formPanel.serialField.getText() ) );
						fields.add( PurchaseInvoiceLineTable.getInstance().getField( 10 ) );
						values.add( new TextValue( formPanel.memoArea.getText() ) );
						if( currentNote != null ){
							fields.add( PurchaseInvoiceLineTable.getInstance().getField( 14 ) );
							values.add( currentNote );
						}
						DatabaseSession.getInstance().insertRecord( PurchaseInvoiceLineTable.getInstance(), fields, values, false );
					}
				}
				// The form is reset for the next entry. justSaved keeps it editable across the
				// refresh, and focus is requested through invokeLater so that it is set after the
				// events already queued.
				SpeechUtil.playSound( "ok.wav" );
				articleLoaded = false;
				currentArticleId = null;
				currentNote = null;
				currentLotId = null;
				lotsLoaded = false;
				this.lotId = null;
				lotIndex = null;
				formPanel.articleField.clear();
				formPanel.amountField.clear();
				formPanel.discountField.clear();
				formPanel.surchargeField.clear();
				formPanel.priceField.clear();
				formPanel.referenceField.clear();
				formPanel.extraField.clear();
				formPanel.batchField.clear();
				formPanel.serialField.clear();
				formPanel.memoArea.clear();
				formPanel.descriptionField.clear();
				justSaved = true;
				parentWindow.refresh();
				resolveSelected( null );
				SwingUtilities.invokeLater( () -> formPanel.articleField.focus() );
			} else {
				// Edit branch. A changed finish text that no longer resolves is refused, while an
				// unchanged finish is kept even when lotId is null.
				if( ! originalFlagKey.equals( new TextValue( formPanel.extraField.getText() ) ) && this.lotId == null ){
					SpeechUtil.playSound( "mal.wav" );
					formPanel.extraField.selectAll();
					formPanel.extraField.focus();
					return false;
				}
				LongValue lot = null;
				// The lot is looked up only when its text changed; otherwise lot stays null and
				// the stored lot is not touched.
				if( ! originalLotKey.equals( new TextValue( formPanel.referenceField.getText() ) ) ){
					lot = ArticleLookup.findLot( currentArticleId, formPanel.referenceField.getText(), this.hasDeliveryNote );
					if( ( lot == null || lot.getLong().longValue() == 0L ) && formPanel.referenceField.getText().length() > 0 ){
						boolean createLot = this.hasDeliveryNote;
						if( ! this.hasDeliveryNote ){
							if( directLotCreation ){
								createLot = true;
							} else {
								int answer = Dialogs.ask( Messages.get( "elLoteIntroducidoNoExisteDeseasCrearlo" ),
										Messages.get( "lote" ) );
								if( answer == 0 ){
									CampoFecha expiry = new CampoFecha();
									if( Dialogs.showOkCancel( expiry.getPanel(),
											Messages.get( "fechaDeCaducidad" ) ) != 0 ){
										return false;
									}
									batchDetail = expiry.getDate();
									createLot = true;
								} else {
									if( answer != 1 ){
										return false;
									}
									createLot = false;
								}
							}
						}
						if( createLot ){
							// Unlike the new-line path, this insert writes only the article, the
							// text and the dates; Lot field 2 is not filled.
							Vector fields = new Vector<>();
							fields.add( Lot.getInstance().getField( 3 ) );
							fields.add( Lot.getInstance().getField( 0 ) );
							if( batchDetail != null ){
								fields.add( Lot.getInstance().getField( 6 ) );
							}
							if( lotManufactureDate != null ){
								fields.add( Lot.getInstance().getField( 5 ) );
							}
							Vector values = new Vector<>();
							values.add( currentArticleId );
							values.add( new TextValue( formPanel.referenceField.getText() ) );
							if( batchDetail != null ){
								values.add( batchDetail );
							}
							if( lotManufactureDate != null ){
								values.add( lotManufactureDate );
							}
							lot = DatabaseSession.getInstance()
									.insertRecord( Lot.getInstance(), fields, values, true );
						}
					}
					// A changed lot text that gives no lot is refused on delivery notes; other
					// documents store key 0.
					if( lot == null ){
						if( ticket instanceof PurchaseDeliveryNoteLineTable ){
							formPanel.referenceField.selectAll();
							formPanel.referenceField.focus();
							SpeechUtil.playSound( "mal.wav" );
							return false;
						}
						lot = new LongValue( 0L );
					}
				}
				// Only the changed columns are written
				Vector fields = new Vector<>();
				Vector values = new Vector<>();
				// A changed article code also rewrites the tax, with the same choice as writeLine,
				// plus the invoice second tax.
				if( ! originalArticleKey.equals( new TextValue( formPanel.articleField.getText() ) ) ){
					fields.add( ticket.getField( 1 ) );
					values.add( currentArticleId );
					fields.add( ticket.getField( 6 ) );
					if( applyTaxRules ){
						if( articleCategory == null ){
							values.add( currentTaxRegime );
						} else if( articleCategory.getLong().longValue() == 7L ){
							values.add( agricultureRegime );
						} else if( articleCategory.getLong().longValue() == 8L ){
							values.add( livestockRegime );
						} else if( articleCategory.getLong().longValue() != 3L && articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L
								&& articleCategory.getLong().longValue() != 15L ){
							values.add( currentTaxRegime );
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
					} else {
						values.add( new CurrencyValue( 0L, 2 ) );
					}
					if( ticket instanceof PurchaseInvoiceLineTable ){
						fields.add( ticket.getField( 15 ) );
						if( applyTaxRules ){
							if( articleCategory == null ){
								values.add( new CurrencyValue( 0L, 2 ) );
							} else if( articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L && articleCategory.getLong().longValue() != 15L ){
								values.add( new CurrencyValue( 0L, 2 ) );
							} else {
								values.add( currentTaxRegime );
							}
						} else {
							values.add( new CurrencyValue( 0L, 2 ) );
						}
					}
				}
				if( ! originalQuantity.equals( formPanel.amountField.getValue() ) ){
					fields.add( ticket.getField( 2 ) );
					values.add( formPanel.amountField.getValue() );
				}
				// lot is non-null only when the lot text changed, so only then is column 9
				// written.
				if( lot != null ){
					fields.add( ticket.getField( 9 ) );
					values.add( lot );
				}
				if( ! originalFlagKey.equals( new TextValue( formPanel.extraField.getText() ) ) && this.lotId != null ){
					fields.add( ticket.getField( 8 ) );
					values.add( this.lotId );
				}
				if( ! originalSerialKey.equals( new TextValue( formPanel.serialField.getText() ) ) ){
					fields.add( ticket.getField( 11 ) );
					values.add( new TextValue( formPanel.serialField.getText() ) );
				}
				// The stored price is compared, so switching the taxes button alone does not count
				// as a change.
				if( ! originalDiscountRef.equals( toStoredPrice( formPanel.priceField.getValue() ) ) ){
					fields.add( ticket.getField( 3 ) );
					values.add( toStoredPrice( formPanel.priceField.getValue() ) );
				}
				if( ! originalPrice1.equals( formPanel.discountField.getValue() ) ){
					fields.add( ticket.getField( 4 ) );
					values.add( formPanel.discountField.getValue() );
				}
				if( ! originalPrice2.equals( formPanel.surchargeField.getValue() ) ){
					fields.add( ticket.getField( 5 ) );
					values.add( formPanel.surchargeField.getValue() );
				}
				if( ! originalBarcode.equals( new TextValue( formPanel.memoArea.getText() ) ) ){
					fields.add( ticket.getField( 10 ) );
					values.add( new TextValue( formPanel.memoArea.getText() ) );
				}
				if( ! originalSubtotal.equals( formPanel.batchField.getValue() ) ){
					fields.add( ticket.getField( 13 ) );
					values.add( formPanel.batchField.getValue() );
				}
				// justSaved is cleared because the edit ends with the form read-only.
				justSaved = false;
				// Nothing is written when no column changed; the pending header values are written
				// only after an actual update.
				if( fields.size() > 0 ){
					DatabaseSession.getInstance().updateRecord( ticket, editingLineId, fields, values );
					if( pendingQuantity != null ){
						fields.clear();
						fields.add( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 32 ) );
						fields.add( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 43 ) );
						values.clear();
						values.add( pendingTotal );
						values.add( pendingQuantity );
						DatabaseSession.getInstance()
								.updateRecord( ((PurchaseDocumentLineTable) ticket).getHeaderTable(), currentLine, fields, values );
						pendingQuantity = null;
						pendingTotal = null;
					}
				}
				SpeechUtil.playSound( "ok.wav" );
				articleLoaded = false;
				currentArticleId = null;
				currentNote = null;
				currentLotId = null;
				lotsLoaded = false;
				this.lotId = null;
				lotIndex = null;
				formPanel.articleField.clear();
				formPanel.amountField.clear();
				formPanel.discountField.clear();
				formPanel.surchargeField.clear();
				formPanel.priceField.clear();
				formPanel.referenceField.clear();
				formPanel.extraField.clear();
				formPanel.batchField.clear();
				formPanel.serialField.clear();
				formPanel.memoArea.clear();
				formPanel.setEditable( false );
				editingLineId = null;
				// The host refreshes only when a column was written.
				if( fields.size() > 0 ){
					parentWindow.refresh();
				}
			}
		} else if( articleLoaded ){
			// articleLoaded with no article means loadArticle found nothing for the typed code.
			formPanel.descriptionField.setText( Messages.get( "elArticuloNoExiste" ) );
			formPanel.articleField.selectAll();
			formPanel.articleField.focus();
			resolveSelected( null );
			SpeechUtil.playSound( "mal.wav" );
			return false;
		}
		// Reached also when loadArticle ended the entry itself, as the kit path does, which leaves
		// articleLoaded false.
		formPanel.articleField.focus();
		return true;
	}

	public boolean cancelLine(){
		// The user is asked only when hasChanges sees edits; a refusal keeps everything and
		// returns false.
		if( hasChanges() && Dialogs.confirm( Messages.get( "sePerderanLosCambiosRealizadosDeseaContinuar" ) )
				!= 0 ){
			return false;
		}
		editingLineId = null;
		articleLoaded = false;
		currentArticleId = null;
		currentNote = null;
		currentLotId = null;
		lotsLoaded = false;
		lotId = null;
		lotIndex = null;
		pendingQuantity = null;
		pendingTotal = null;
		formPanel.articleField.clear();
		formPanel.amountField.clear();
		formPanel.discountField.clear();
		formPanel.surchargeField.clear();
		formPanel.priceField.clear();
		formPanel.referenceField.clear();
		formPanel.extraField.clear();
		formPanel.batchField.clear();
		formPanel.serialField.clear();
		formPanel.memoArea.clear();
		formPanel.setEditable( false );
		formPanel.setEditable( false );
		justSaved = false;
		resolveSelected( null );
		return true;
	}

	public WatermarkedPanel getPanel(){
		return actionBar;
	}

	public boolean hasChanges(){
		// A disabled form never has changes.
		if( formPanel.isEnabled2() ){
			// For a new line, any text in the article field counts as a change.
			if( editingLineId == null ){
				return formPanel.articleField.getText().length() > 0;
			}
			// For an edit, the form is compared field by field with the originals; the price is
			// compared in stored form.
			if( ! originalFlagKey.equals( new TextValue( formPanel.extraField.getText() ) ) ){
				return true;
			}
			if( ! originalSubtotal.equals( formPanel.batchField.getValue() ) ){
				return true;
			}
			if( ! originalLotKey.equals( new TextValue( formPanel.referenceField.getText() ) ) ){
				return true;
			}
			if( ! originalArticleKey.equals( new TextValue( formPanel.articleField.getText() ) ) ){
				return true;
			}
			if( ! originalQuantity.equals( formPanel.amountField.getValue() ) ){
				return true;
			}
			if( ! originalSerialKey.equals( new TextValue( formPanel.serialField.getText() ) ) ){
				return true;
			}
			if( ! originalDiscountRef.equals( toStoredPrice( formPanel.priceField.getValue() ) ) ){
				return true;
			}
			if( ! originalPrice1.equals( formPanel.discountField.getValue() ) ){
				return true;
			}
			if( ! originalPrice2.equals( formPanel.surchargeField.getValue() ) ){
				return true;
			}
			return ! originalBarcode.equals( new TextValue( formPanel.memoArea.getText() ) );
		}
		return false;
	}

	public void newLine(){
		// cancelLine may ask to discard edits; refusing stops the new line.
		if( cancelLine() ){
			editingLineId = null;
			// The host saves before the form opens, and nothing further happens while no document
			// is loaded.
			parentWindow.save();
			if( currentLine != null ){
				if( purchaseOrderRef != null || receiptRef != null || invoiceRef != null || hasTaxReversal ){
					// Blocked when the document has tax reversal and editPostedDocuments is off,
					// or when it has none and editManagedDocuments is off. Otherwise the user
					// confirms. editSelectedLine and deleteSelectedLines use the same check.
					if( ( ! hasTaxReversal || ! RolePermissions.editPostedDocuments ) && ( hasTaxReversal || ! RolePermissions.editManagedDocuments ) ){
						Dialogs.showMessage( Messages.get( "esteDocumentoYaHaSidoGestionado" ) );
						return;
					}
					if( Dialogs.confirm( Messages.get( "atencion" ) + ".\n"
							+ Messages.get( "esteDocumentoYaHaSidoGestionado" ) + ".\n"
							+ Messages.get( "deseasContinuar" ) ) != 0 ){
						return;
					}
				}
				articleLoaded = false;
				currentArticleId = null;
				currentNote = null;
				currentLotId = null;
				lotsLoaded = false;
				lotId = null;
				lotIndex = null;
				formPanel.articleField.clear();
				formPanel.amountField.clear();
				formPanel.discountField.clear();
				formPanel.surchargeField.clear();
				formPanel.priceField.clear();
				formPanel.referenceField.clear();
				formPanel.extraField.clear();
				formPanel.batchField.clear();
				formPanel.serialField.clear();
				formPanel.memoArea.clear();
				// The form is turned off and then on, so it always ends up enabled.
				formPanel.setEditable( false );
				formPanel.setEditable( true );
				formPanel.articleField.focus();
			}
		}
	}

	@Override
	public Vector getSelectedLines(){
		return lineTable.getSelectedKeys();
	}

	@Override
	public Vector getDisplayedLines(){
		return lineTable.getAllKeys();
	}

	public void editSelectedLine(){
		// Does nothing without a selected row.
		if( lineTable.getSelectedRow() == null ){
			return;
		}
		if( purchaseOrderRef != null || receiptRef != null || invoiceRef != null || hasTaxReversal ){
			if( ( ! hasTaxReversal || ! RolePermissions.editPostedDocuments ) && ( hasTaxReversal || ! RolePermissions.editManagedDocuments ) ){
				Dialogs.showMessage( Messages.get( "esteDocumentoYaHaSidoGestionado" ) );
				return;
			}
			if( Dialogs.confirm( Messages.get( "atencion" ) + ".\n"
					+ Messages.get( "esteDocumentoYaHaSidoGestionado" ) + ".\n"
					+ Messages.get( "deseasContinuar" ) ) != 0 ){
				return;
			}
		}
		// Header values left pending from an earlier edit are dropped.
		pendingQuantity = null;
		pendingTotal = null;
		editingLineId = (LongValue) lineTable.getSelectedRow().elementAt( 0 );
		// Record indices used below: 0 article key, 1 code, 2 name, 3 quantity, 4 lot code, 5 Lot
		// field 0, 6 finish text, 7 serial, 8 price, 9 and 10 discounts, 11 memo, 12 tax, 13
		// column 13, 14 finish key, 15 Acabados field 3, and 16 line field 15 where it exists.
		Vector fields = new Vector<>();
		FilterList articleJoin = new FilterList();
		articleJoin.addJoin( (ListField) ticket.getField( 1 ), Boolean.valueOf( true ) );
		fields.add( new FilterCondition( Articles.getInstance().getIdField(), articleJoin ) );
		fields.add( new FilterCondition( Articles.getInstance().getCodeField(), articleJoin ) );
		fields.add( new FilterCondition( Articles.getInstance().getNameField(), articleJoin ) );
		fields.add( new FilterCondition( ticket.getField( 2 ) ) );
		FilterList lotJoin = new FilterList();
		lotJoin.addJoin( (ListField) ticket.getField( 9 ), Boolean.valueOf( true ) );
		fields.add( new FilterCondition( Lot.getInstance().getCodeField(), lotJoin ) );
		fields.add( new FilterCondition( Lot.getInstance().getField( 0 ), lotJoin ) );
		FilterList finishJoin = new FilterList();
		finishJoin.addJoin( (ListField) ticket.getField( 8 ), Boolean.valueOf( true ) );
		fields.add( new FilterCondition( Acabados.getInstance().getField( 1 ), finishJoin ) );
		fields.add( new FilterCondition( ticket.getField( 11 ) ) );
		fields.add( new FilterCondition( ticket.getField( 3 ) ) );
		fields.add( new FilterCondition( ticket.getField( 4 ) ) );
		fields.add( new FilterCondition( ticket.getField( 5 ) ) );
		fields.add( new FilterCondition( ticket.getField( 10 ) ) );
		fields.add( new FilterCondition( ticket.getField( 6 ) ) );
		fields.add( new FilterCondition( ticket.getField( 13 ) ) );
		fields.add( new FilterCondition( Acabados.getInstance().getIdField(), finishJoin ) );
		fields.add( new FilterCondition( Acabados.getInstance().getField( 3 ), finishJoin ) );
		// Invoice lines have no field 15 in this list, so index 16 exists only for the other three
		// tables.
		if( ticket instanceof PurchaseBudgetLineTable ){
			fields.add( new FilterCondition( ticket.getField( 15 ) ) );
		} else if( ticket instanceof PurchaseOrderLineTable ){
			fields.add( new FilterCondition( ticket.getField( 15 ) ) );
		} else if( ticket instanceof PurchaseDeliveryNoteLineTable ){
			fields.add( new FilterCondition( ticket.getField( 15 ) ) );
		}
		Vector record = DatabaseSession.getInstance().readRecord( ticket, fields, editingLineId );
		// A line already carried to a following document (field 15 true) needs another
		// confirmation.
		if( record.size() > 16 && (Boolean) ((Value) record.elementAt( 16 )).getValue()
				&& Dialogs.confirm( Messages.get( "atencion" ) + ".\n"
				+ Messages.get( "estaLineaYaHaSidoGestionada" ) + ".\n"
				+ Messages.get( "deseasContinuar" ) ) != 0 ){
			return;
		}
		currentArticleId = (LongValue) record.elementAt( 0 );
		// Article 0 marks lines without an article, such as kit header lines.
		if( currentArticleId.getLong().longValue() == 0L ){
			// A line without article is edited in a small form
			Vector lineFields = new Vector<>();
			// The small form edits quantity, price, tax, the enabled discounts and the memo, in
			// this order; the values read below follow the same order.
			lineFields.add( new FilterCondition( ticket.getField( 2 ) ) );
			lineFields.add( new FilterCondition( ticket.getField( 3 ) ) );
			lineFields.add( new FilterCondition( ticket.getField( 6 ) ) );
			if( discountLineCount != 4 ){
				lineFields.add( new FilterCondition( ticket.getField( 4 ) ) );
			}
			if( discount2LineCount != 4 ){
				lineFields.add( new FilterCondition( ticket.getField( 5 ) ) );
			}
			lineFields.add( new FilterCondition( ticket.getField( 10 ) ) );
			Vector rows = new Vector<>();
			// The last widget, the memo, is resized to 300 by 100.
			rows.add( ElementFactory.createElements( lineFields, null ) );
			((ComponentPanel) ((BasePanel) ((Vector) rows.lastElement())
					.lastElement()).getWidgets().lastElement()).setPanelSize( new Dimension( 300, 100 ) );
			ResultGridPanel rowsPanel = new ResultGridPanel( rows );
			// Values are read with the same field list, so index n fills the nth editor.
			Vector lineValues = DatabaseSession.getInstance().readRecord( ticket, lineFields, editingLineId );
			for ( int index = 0; index < lineValues.size(); index++ ) {
				((BaseField) ((BasePanel) ((Vector) rows.elementAt( 0 ))
						.elementAt( index )).getEditors().elementAt( 0 )).setValue( (Value) lineValues.elementAt( index ) );
			}
			if( Dialogs.showAccept( rowsPanel, Messages.get( "lineaSinArticulo" ) ) == 0 ){
				Vector changedFields = new Vector<>();
				Vector changedValues = new Vector<>();
				// On accept every listed column is written back, changed or not.
				for ( BasePanel fieldRow : (Vector<BasePanel>) rows.firstElement() ) {
					changedFields.add( ((BaseField) fieldRow.getEditors().firstElement()).getCondition().field );
					changedValues.add( ((BaseField) fieldRow.getEditors().firstElement()).getValue() );
				}
				DatabaseSession.getInstance().updateRecord( ticket, editingLineId, changedFields, changedValues );
				SpeechUtil.playSound( "ok.wav" );
				currentArticleId = null;
				editingLineId = null;
				currentTaxRegime = null;
				currentNote = null;
				parentWindow.refresh();
			}
		} else {
			// The '=' prefix matches originalArticleKey, so an unchanged article is not rewritten.
			formPanel.articleField.setText( "=" + ((Value) record.elementAt( 1 )).asText() );
			formPanel.descriptionField.setText( ((Value) record.elementAt( 2 )).asText() );
			formPanel.amountField.setValue( (Value) record.elementAt( 3 ) );
			String s = "";
			// referencia_lotes_1 picks the lot text shown: 1 is the lot code and 2 is Lot field 0.
			// When that gives nothing, referencia_lotes_2 is tried the same way.
			switch ( ((LongValue) ValueCache.get( "referencia_lotes_1" ))
					.getLong().intValue() ) {
				case 1:
					s = ((Value) record.elementAt( 4 )).asText();
					break;
				case 2:
					s = ((Value) record.elementAt( 5 )).asText();
					break;
				default:
					break;
			}
			if( s.length() == 0 ){
				switch ( ((LongValue) ValueCache.get( "referencia_lotes_2" ))
						.getLong().intValue() ) {
					case 1:
						s = ((Value) record.elementAt( 4 )).asText();
						break;
					case 2:
						s = ((Value) record.elementAt( 5 )).asText();
						break;
					default:
						break;
				}
			}
			// The tax is set before the price so that adjustPriceForTax uses the line's own rate.
			currentTaxRegime = (CurrencyValue) record.elementAt( 12 );
			formPanel.referenceField.setText( s );
			formPanel.extraField.setText( ((Value) record.elementAt( 6 )).asText() );
			formPanel.serialField.setText( ((Value) record.elementAt( 7 )).asText() );
			// The stored price is shown in the current tax mode.
			formPanel.priceField.setValue( adjustPriceForTax( (DecimalValue) record.elementAt( 8 ) ) );
			formPanel.discountField.setValue( (Value) record.elementAt( 9 ) );
			formPanel.surchargeField.setValue( (Value) record.elementAt( 10 ) );
			formPanel.memoArea.setContent( ((Value) record.elementAt( 11 )).asText() );
			formPanel.batchField.setValue( (Value) record.elementAt( 13 ) );
			formPanel.setEditable( true );
			// The originals are taken from the stored values, so saveLine writes only what the
			// user changed afterwards.
			originalArticleKey = new TextValue( "="
					+ ((Value) record.elementAt( 1 )).asText() );
			originalQuantity = (Value) record.elementAt( 3 );
			originalLotKey = new TextValue( s );
			originalFlagKey = (Value) record.elementAt( 6 );
			originalSerialKey = (Value) record.elementAt( 7 );
			originalDiscountRef = (Value) record.elementAt( 8 );
			originalPrice1 = (Value) record.elementAt( 9 );
			originalPrice2 = (Value) record.elementAt( 10 );
			originalBarcode = (Value) record.elementAt( 11 );
			originalSubtotal = (Value) record.elementAt( 13 );
			articleLoaded = true;
			// The finish set and the stored finish are restored with lotsLoaded set to true, so
			// saveLine does not look the finish up again.
			currentLotId = ArticleLookup.computeFinishReference( DatabaseSession.getInstance(), currentArticleId );
			lotId = (LongValue) record.elementAt( 14 );
			// A finish key of 0 means no finish, so no position is kept.
			if( lotId.getLong() > 0L ){
				lotIndex = (IntValue) record.elementAt( 15 );
			} else {
				lotIndex = null;
			}
			// currentPrice is recomputed from the article's current price, not from the line, so a
			// later finish change starts from today's price.
			currentPrice = adjustPriceForTax( (DecimalValue) DocumentConversion.computeLines( DatabaseSession.getInstance(),
					currentArticleId, sectionRef.getKey(), articleRef.getKey() ).elementAt( 0 ) );
			lotsLoaded = true;
			resolveSelected( currentArticleId );
			formPanel.articleField.focus();
		}
	}

	/**
	 * Inserts one line of the current document with the given values at the next position, then
	 * writes any pending header values. Columns: quantity 2, price 3 (stored form), discounts 4
	 * and 5, finish 8, extraAmount 13, lot 9, serial 11, memo 10, and note 14 when currentNote is
	 * set.
	 */
	final void writeLine( Value quantity, Value price,
			Value discount, Value discount2,
			Value finish, Value lot,
			Value serial, Value memo,
			DecimalValue extraAmount, boolean transferred ){
		Vector fields = new Vector<>();
		Vector values = new Vector<>();
		fields.add( ticket.getField( 0 ) );
		values.add( currentLine );
		fields.add( ticket.getField( 1 ) );
		values.add( currentArticleId );
		fields.add( ticket.getField( 6 ) );
		// Tax choice: no rules gives zero; no category gives the article rate; category 7 or 8
		// gives the agriculture or livestock regime; categories 3, 6, 10 and 15 give zero; any
		// other category gives the article rate. For example, category 4 gives currentTaxRegime.
		if( applyTaxRules ){
			if( articleCategory == null ){
				values.add( currentTaxRegime );
			} else if( articleCategory.getLong().longValue() == 7L ){
				values.add( agricultureRegime );
			} else if( articleCategory.getLong().longValue() == 8L ){
				values.add( livestockRegime );
			} else if( articleCategory.getLong().longValue() != 3L && articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L
					&& articleCategory.getLong().longValue() != 15L ){
				values.add( currentTaxRegime );
			} else {
				values.add( new CurrencyValue( 0L, 2 ) );
			}
		} else {
			values.add( new CurrencyValue( 0L, 2 ) );
		}
		// Invoice lines also store a second tax in field 15, which is the article rate only for
		// categories 6, 10 and 15 and zero otherwise.
		if( ticket instanceof PurchaseInvoiceLineTable ){
			fields.add( ticket.getField( 15 ) );
			if( applyTaxRules ){
				if( articleCategory == null ){
					values.add( new CurrencyValue( 0L, 2 ) );
				} else if( articleCategory.getLong().longValue() != 6L && articleCategory.getLong().longValue() != 10L && articleCategory.getLong().longValue() != 15L ){
					values.add( new CurrencyValue( 0L, 2 ) );
				} else {
					values.add( currentTaxRegime );
				}
			} else {
				values.add( new CurrencyValue( 0L, 2 ) );
			}
		}
		fields.add( ticket.getField( 2 ) );
		values.add( quantity );
		fields.add( ticket.getField( 3 ) );
		values.add( price );
		fields.add( ticket.getField( 4 ) );
		values.add( discount );
		fields.add( ticket.getField( 5 ) );
		values.add( discount2 );
		fields.add( ticket.getField( 8 ) );
		values.add( finish );
		fields.add( ticket.getField( 13 ) );
		values.add( extraAmount );
		fields.add( ticket.getField( 9 ) );
		values.add( lot );
		fields.add( ticket.getField( 11 ) );
		values.add( serial );
		fields.add( ticket.getField( 10 ) );
		values.add( memo );
		fields.add( ticket.getPositionField() );
		// The position is the count of keys shown plus one; for example, with 4 lines displayed
		// the new line gets position 5.
		values.add( new IntValue( lineTable.getAllKeys().size() + 1 ) );
		if( currentNote != null ){
			fields.add( ticket.getField( 14 ) );
			values.add( currentNote );
		}
		// Only budget, order and delivery-note lines have the transfer marker in field 15.
		if( transferred ){
			if( ticket instanceof PurchaseBudgetLineTable ){
				fields.add( ticket.getField( 15 ) );
				values.add( new BooleanValue( true ) );
			} else if( ticket instanceof PurchaseOrderLineTable ){
				fields.add( ticket.getField( 15 ) );
				values.add( new BooleanValue( true ) );
			} else if( ticket instanceof PurchaseDeliveryNoteLineTable ){
				fields.add( ticket.getField( 15 ) );
				values.add( new BooleanValue( true ) );
			}
		}
		DatabaseSession.getInstance().insertRecord( ticket, fields, values, false );
		// Pending header values are written once, after the first insert, and then cleared.
		if( pendingQuantity != null ){
			fields.clear();
			fields.add( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 32 ) );
			fields.add( ((PurchaseDocumentLineTable) ticket).getHeaderTable().getField( 43 ) );
			values.clear();
			values.add( pendingTotal );
			values.add( pendingQuantity );
			DatabaseSession.getInstance()
					.updateRecord( ((PurchaseDocumentLineTable) ticket).getHeaderTable(), currentLine, fields, values );
			pendingQuantity = null;
			pendingTotal = null;
		}
	}

	/**
	 *  Opens the first linked record, image or address found in the selected line.
	 */
	public void openLinkedResource(){
		// Does nothing without a selected row, and stops editing first so the row holds stored
		// values.
		if( lineTable.getSelectedRow() == null ){
			return;
		}
		lineTable.stopEditing();
		// The table's column list is cloned, so removing entries does not alter the table.
		Vector columns = (Vector) lineTable.getColumns().clone();
		// Columns are removed from the end backwards, so the indices still to visit stay valid.
		for ( int index = columns.size() - 1; index >= 0; index-- ) {
			// A column is kept when it references an attachment or image table, or when it is a
			// lookup column of width 1.
			if( ( ! ( ((FilterCondition) columns.elementAt( index )).field instanceof ListField )
					|| ! ( ((ListField) ((FilterCondition) columns.elementAt( index )).field)
					.getReferencedTable() instanceof AttachmentBaseTable )
					&& ! ( ((ListField) ((FilterCondition) columns.elementAt( index )).field)
					.getReferencedTable() instanceof Images ) )
					&& ( ! ( ((FilterCondition) columns.elementAt( index )).field instanceof LookupField )
					|| ((LookupField) ((FilterCondition) columns.elementAt( index )).field)
					.getWidth() != 1 ) ){
				columns.removeElementAt( index );
			}
		}
		if( columns.size() > 0 ){
			Vector record = DatabaseSession.getInstance()
					.readRecord( ticket, columns, (LongValue) lineTable.getSelectedRow().elementAt( 0 ) );
			// Columns are tried in table order: an attachment with a key above 0 opens its record,
			// an image opens as a temporary .png file, and non-blank text opens as a URL.
			for ( int index = 0; index < columns.size(); index++ ) {
				if( ((FilterCondition) columns.elementAt( index )).field instanceof ListField
						&& ((ListField) ((FilterCondition) columns.elementAt( index )).field)
						.getReferencedTable() instanceof AttachmentBaseTable ){
					LongValue key = ((ReferenceValue) record.elementAt( index ))
							.getKey();
					if( key.getLong() > 0L ){
						MenuActions.openRecord( (AttachmentBaseTable) ((ListField) ((FilterCondition) columns.elementAt( index )).field)
								.getReferencedTable(), key );
						return;
					}
				} else if( ((FilterCondition) columns.elementAt( index )).field instanceof ListField
						&& ((ListField) ((FilterCondition) columns.elementAt( index )).field)
						.getReferencedTable() instanceof Images ){
					File file = FileDialogs.createTempExportable( "temp", ".png", ((LabelValue) record.elementAt( index )).data );
					if( file != null ){
						DeviceUtils.openFile( file );
						return;
					}
				} else if( ((FilterCondition) columns.elementAt( index )).field instanceof LookupField
						&& ((LookupField) ((FilterCondition) columns.elementAt( index )).field)
						.getWidth() == 1 ){
					TextValue text = (TextValue) record.elementAt( index );
					if( text.getText().trim().length() > 0 ){
						DeviceUtils.openUrl( text.getText() );
						return;
					}
				}
			}
		}
	}

	public void deleteSelectedLines(){
		if( lineTable.getSelectedKeys().size() == 0 ){
			return;
		}
		// Same permission check and confirmation as newLine.
		if( purchaseOrderRef != null || receiptRef != null || invoiceRef != null || hasTaxReversal ){
			if( ( ! hasTaxReversal || ! RolePermissions.editPostedDocuments ) && ( hasTaxReversal || ! RolePermissions.editManagedDocuments ) ){
				Dialogs.showMessage( Messages.get( "esteDocumentoYaHaSidoGestionado" ) );
				return;
			}
			if( Dialogs.confirm( Messages.get( "atencion" ) + ".\n"
					+ Messages.get( "esteDocumentoYaHaSidoGestionado" ) + ".\n"
					+ Messages.get( "deseasContinuar" ) ) != 0 ){
				return;
			}
		}
		// The prompt shows how many lines are selected; deletion goes line by line.
		if( Dialogs.confirm( Messages.format( "deseasBorrarLas1LineasSeleccionadas",
				new String[]{ String.valueOf( lineTable.getSelectedKeys().size() ) } ) ) == 0 ){
			for ( LongValue key : (Vector<LongValue>) lineTable.getSelectedKeys() ) {
				DatabaseSession.getInstance().deleteRecord( ticket, key );
			}
			parentWindow.refresh();
		}
	}

	public void duplicateLines(){
		if( currentLine != null ){
			Vector criteria = new Vector<>();
			criteria.add( new FilterNode( new FilterCondition( ticket.getField( 0 ) ), currentLine ) );
			// The search is limited to lines of the current document; each selected line is
			// duplicated once.
			for ( ReferenceValue selected : (Vector<ReferenceValue>) RecordSearchDialog.selectRecords( ticket,
					criteria, DatabaseSession.getInstance(), true ) ) {
				DatabaseSession.getInstance().duplicateRecord( ticket, selected.getKey() );
			}
			parentWindow.refresh();
		}
	}

	/**
	 *  Joins lines that share article and line data, adding up their quantities and amounts.
	 */
	public void sortLines(){
		// Does nothing while no document is loaded or when the user declines.
		if( currentLine != null ){
			if( Dialogs.confirm( Messages.get( "unirLineasDelMismoArticulo" ) )
					!= 0 ){
				return;
			}
			// Row columns: 0 article, 1 lot, 2 finish, 3 serial, 4 and 5 discounts, 6 price, 7
			// tax, then field 15 for budget, order and delivery-note tables, followed by quantity,
			// column 13 and the line key. Invoice rows have 11 columns; the others have 12.
			Vector fields = new Vector<>();
			fields.add( new FilterCondition( ticket.getField( 1 ) ) );
			fields.add( new FilterCondition( ticket.getField( 9 ) ) );
			fields.add( new FilterCondition( ticket.getField( 8 ) ) );
			fields.add( new FilterCondition( ticket.getField( 11 ) ) );
			fields.add( new FilterCondition( ticket.getField( 4 ) ) );
			fields.add( new FilterCondition( ticket.getField( 5 ) ) );
			fields.add( new FilterCondition( ticket.getField( 3 ) ) );
			fields.add( new FilterCondition( ticket.getField( 6 ) ) );
			if( ticket instanceof PurchaseBudgetLineTable || ticket instanceof PurchaseOrderLineTable || ticket instanceof PurchaseDeliveryNoteLineTable ){
				fields.add( new FilterCondition( ticket.getField( 15 ) ) );
			}
			fields.add( new FilterCondition( ticket.getField( 2 ) ) );
			fields.add( new FilterCondition( ticket.getField( 13 ) ) );
			fields.add( new FilterCondition( ticket.getIdField() ) );
			Vector criteria = new Vector<>();
			criteria.add( new FilterNode( new FilterCondition( ticket.getField( 0 ) ), currentLine ) );
			// Rows come ordered by line field 12, so the earliest row of each group keeps its key
			// and the others are folded into it.
			Vector lines = DatabaseSession.getInstance()
					.queryOrdered( ticket, fields, criteria, 0, new FilterCondition( ticket.getField( 12 ) ), SortOrder.ASCENDING,
					false );
			Vector updates = new Vector<>();
			Vector removed = new Vector<>();
			// Each pass compares the first row with all later ones, folds the matches in, then
			// drops the first row. For example, rows A (quantity 2) and B (quantity 3) with the
			// same eight values give A quantity 5, and B is deleted.
			while ( lines.size() > 0 ) {
				int merged = 0;
				// The loop runs from the end down to index 1, so removing matched rows does not
				// skip any.
				for ( int index = lines.size() - 1; index > 0; index-- ) {
					if( ((Value) ((Vector) lines.firstElement()).elementAt( 0 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 0 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 1 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 1 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 2 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 2 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 3 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 3 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 4 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 4 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 5 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 5 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 6 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 6 ) )
							&& ((Value) ((Vector) lines.firstElement()).elementAt( 7 ))
							.equals( ((Vector) lines.elementAt( index )).elementAt( 7 ) ) ){
						// An 11-column row has quantity at 8, column 13 at 9 and the key at 10. A
						// 12-column row must also match field 15 at index 8 before its values at 9
						// and 10 are added.
						if( ((Vector) lines.firstElement()).size() == 11 ){
							((DecimalValue) ((Vector) lines.firstElement()).elementAt( 8 ))
									.add( (DecimalValue) ((Vector) lines.elementAt( index ))
									.elementAt( 8 ) );
							((DecimalValue) ((Vector) lines.firstElement()).elementAt( 9 ))
									.add( (DecimalValue) ((Vector) lines.elementAt( index ))
									.elementAt( 9 ) );
							removed.add( (LongValue) ((Vector) lines.elementAt( index ))
									.elementAt( 10 ) );
							lines.removeElementAt( index );
							merged = 1;
						} else if( ((Value) ((Vector) lines.firstElement()).elementAt( 8 ))
								.equals( ((Vector) lines.elementAt( index )).elementAt( 8 ) ) ){
							((DecimalValue) ((Vector) lines.firstElement()).elementAt( 9 ))
									.add( (DecimalValue) ((Vector) lines.elementAt( index ))
									.elementAt( 9 ) );
							((DecimalValue) ((Vector) lines.firstElement()).elementAt( 10 ))
									.add( (DecimalValue) ((Vector) lines.elementAt( index ))
									.elementAt( 10 ) );
							removed.add( (LongValue) ((Vector) lines.elementAt( index ))
									.elementAt( 11 ) );
							lines.removeElementAt( index );
							merged = 1;
						}
					}
				}
				// The survivor's key (last column), quantity (third from last) and column 13
				// (second from last) are kept for the update.
				if( merged != 0 ){
					updates.add( new Vector() );
					((Vector) updates.lastElement())
							.add( (Value) ((Vector) lines.firstElement())
							.elementAt( ((Vector) lines.firstElement()).size() - 1 ) );
					((Vector) updates.lastElement())
							.add( (Value) ((Vector) lines.firstElement())
							.elementAt( ((Vector) lines.firstElement()).size() - 3 ) );
					((Vector) updates.lastElement())
							.add( (Value) ((Vector) lines.firstElement())
							.elementAt( ((Vector) lines.firstElement()).size() - 2 ) );
				}
				lines.removeElementAt( 0 );
			}
			// Merged lines are removed first, then the survivors get their summed quantity and
			// column 13.
			for ( LongValue key : (Vector<LongValue>) removed ) {
				DatabaseSession.getInstance().removeRecord( ticket, key, true );
			}
			Vector updateFields = new Vector<>();
			updateFields.add( ticket.getField( 2 ) );
			updateFields.add( ticket.getField( 13 ) );
			for ( Vector update : (Vector<Vector>) updates ) {
				Vector updateValues = new Vector<>();
				updateValues.add( (Value) update.elementAt( 1 ) );
				updateValues.add( (Value) update.elementAt( 2 ) );
				DatabaseSession.getInstance()
						.updateRecord( ticket, (LongValue) update.elementAt( 0 ), updateFields, updateValues );
			}
			// The host refreshes only when something was merged.
			if( removed.size() > 0 || updates.size() > 0 ){
				parentWindow.refresh();
			}
		}
	}

	public Section getTable(){
		return ticket;
	}

	/**
	 * A new condition on line field 0 is built on each call.
	 */
	public FilterCondition getKeyCondition(){
		return new FilterCondition( ticket.getField( 0 ) );
	}

	/**
	 *  Shows reference, prices and stock of the given article in the info labels of the form.
	 */
	private void resolveSelected( LongValue article ){
		// Keys below 1, and null, reset the labels to their bare prefixes.
		if( article != null && article.getLong() >= 1L ){
			Vector fields = new Vector<>();
			// Each label that exists adds one column, in the order reference, price 1, price 2,
			// stock; the reads below use the same order.
			if( formPanel.referenceLabel != null ){
				switch ( formPanel.referenceLabel.sourceId.intValue() ) {
					case 1:
						fields.add( new FilterCondition( Articles.getInstance().getCodeField() ) );
						break;
					case 2:
						fields.add( new FilterCondition( Articles.getInstance().getField( 1 ) ) );
						break;
					case 3:
						fields.add( new FilterCondition( Articles.getInstance().getField( 35 ) ) );
						break;
					case 4:
						fields.add( new FilterCondition( Articles.getInstance().getField( 2 ) ) );
						break;
					case 5:
						fields.add( new FilterCondition( Articles.getInstance().getField( 3 ) ) );
						break;
					case 6:
						fields.add( new FilterCondition( Articles.getInstance().getField( 48 ) ) );
						break;
					default:
						break;
				}
			}
			if( formPanel.price1Label != null ){
				fields.add( new FilterCondition( priceColumn( formPanel.price1Label.sourceId.intValue() ) ) );
			}
			if( formPanel.price2Label != null ){
				fields.add( new FilterCondition( priceColumn( formPanel.price2Label.sourceId.intValue() ) ) );
			}
			if( formPanel.stockLabel != null ){
				fields.add( new FilterCondition( Articles.getInstance().getField( 50 ) ) );
			}
			if( fields.size() > 0 ){
				Vector record = DatabaseSession.getInstance()
						.readRecord( Articles.getInstance(), fields, article );
				int index = 0;
				// A reference sourceId outside 1 to 6 added no column, so the index is advanced
				// only within that range to keep the reads aligned.
				if( formPanel.referenceLabel != null && formPanel.referenceLabel.sourceId > 0L && formPanel.referenceLabel.sourceId < 7L ){
					formPanel.referenceLabel.setText( "Ref: " + ((Value) record.elementAt( index++ )).asText() );
				}
				if( formPanel.price1Label != null ){
					formPanel.price1Label.setText( priceLabel( formPanel.price1Label.sourceId.intValue() ) + " "
							+ ((Value) record.elementAt( index++ )).asText() );
				}
				if( formPanel.price2Label != null ){
					formPanel.price2Label.setText( priceLabel( formPanel.price2Label.sourceId.intValue() ) + " "
							+ ((Value) record.elementAt( index++ )).asText() );
				}
				if( formPanel.stockLabel != null ){
					formPanel.stockLabel.setText( "E: " + ((Value) record.elementAt( index )).asText() );
				}
			}
			// Stock rows are summed per warehouse key (entry.start) from entry.source. The
			// warehouse names are then read in one query.
			if( formPanel.warehouseLabel != null ){
				// Stock of the article per warehouse
				Vector articles = new Vector<>();
				articles.add( article );
				Vector entries = StockValuation.collectStockRowsSimple( DatabaseSession.getInstance(), articles,
						null, null, null );
				Vector quantities = new Vector<>();
				Vector warehouses = new Vector<>();
				// The first row of a warehouse stores its own value object, and later rows of that
				// warehouse add into it.
				for ( Span entry : (Vector<Span>) entries ) {
					int indexOf = warehouses.indexOf( new LongValue( entry.start ) );
					if( indexOf == -1 ){
						warehouses.add( new LongValue( entry.start ) );
						quantities.add( entry.source );
						continue;
					}
					((DecimalValue) quantities.elementAt( indexOf )).add( entry.source );
				}
				Vector warehouseFields = new Vector<>();
				warehouseFields.add( new FilterCondition( Warehouse.getInstance().getIdField() ) );
				warehouseFields.add( new FilterCondition( Warehouse.getInstance().getNameField() ) );
				Vector criteria = new Vector<>();
				criteria.add( new FilterNode( new FilterCondition( Warehouse.getInstance()
						.getIdField() ), warehouses ) );
				Vector names = DatabaseSession.getInstance()
						.query( (Section) Warehouse.getInstance(), warehouseFields,
						criteria );
				StringBuilder builder = new StringBuilder();
				// A warehouse without a name row shows '-'. Two rows for one warehouse with 2 and
				// 5, and one row with 1 for another, give the name of the first with 7 and the
				// second with 1, each entry followed by three spaces.
				for ( int index = 0; index < warehouses.size(); index++ ) {
					String s = "";
					for ( Vector name : (Vector<Vector>) names ) {
						if( ((Value) name.elementAt( 0 )).equals( warehouses.elementAt( index ) ) ){
							s = s + ((Value) name.elementAt( 1 )).asText();
							break;
						}
					}
					if( s.isEmpty() ){
						s = s + "-";
					}
					builder.append( s + ": " + ((DecimalValue) quantities.elementAt( index )).asText() )
							.append( "   " );
				}
				formPanel.warehouseLabel.setText( builder.toString() );
			}
		} else {
			if( formPanel.referenceLabel != null ){
				formPanel.referenceLabel.setText( "Ref:" );
			}
			if( formPanel.price1Label != null ){
				formPanel.price1Label.setText( priceLabel( formPanel.price1Label.sourceId.intValue() ) );
			}
			if( formPanel.price2Label != null ){
				formPanel.price2Label.setText( priceLabel( formPanel.price2Label.sourceId.intValue() ) );
			}
			if( formPanel.stockLabel != null ){
				formPanel.stockLabel.setText( "E:" );
			}
			if( formPanel.warehouseLabel != null ){
				formPanel.warehouseLabel.setText( "" );
			}
		}
	}

	/**
	 * Modes 1 to 9 give the label prefix; any other mode gives an empty prefix.
	 */
	private String priceLabel( int mode ){
		switch ( mode ) {
			case 1:
				return "P1:";
			case 2:
				return "P2:";
			case 3:
				return "P3:";
			case 4:
				return "P4:";
			case 5:
				return "P5:";
			case 6:
				return "PN:";
			case 7:
				return "PB:";
			case 8:
				return "PC:";
			case 9:
				return "UC:";
			default:
				return "";
		}
	}

	/**
	 * Uses the same modes as priceLabel; an unknown mode falls back to field 16, so it shows the
	 * first price without a prefix.
	 */
	private Field priceColumn( int mode ){
		switch ( mode ) {
			case 1:
				return Articles.getInstance().getField( 16 );
			case 2:
				return Articles.getInstance().getField( 17 );
			case 3:
				return Articles.getInstance().getField( 18 );
			case 4:
				return Articles.getInstance().getField( 19 );
			case 5:
				return Articles.getInstance().getField( 20 );
			case 6:
				return Articles.getInstance().getField( 27 );
			case 7:
				return Articles.getInstance().getField( 28 );
			case 8:
				return Articles.getInstance().getField( 29 );
			case 9:
				return Articles.getInstance().getField( 86 );
			default:
				return Articles.getInstance().getField( 16 );
		}
	}

	/**
	 * With no document loaded the criteria stay empty and the listing is unfiltered.
	 */
	public void printLines(){
		Vector criteria = new Vector<>();
		if( currentLine != null ){
			criteria.add( new FilterNode( new FilterCondition( ticket.getField( 0 ) ), currentLine ) );
		}
		MenuActions.showListingFromVector( ticket, criteria );
	}

	private void showArticlePopup( LongValue article ){
		articleSelector.showRecord( article );
		// The popup is placed at the field's left edge and above it: its top is the field's top
		// minus the popup's preferred height minus two gaps.
		Point point = SwingUtilities.convertPoint( formPanel.articleField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance() );
		MainDesktopFrame.getInstance()
				.showModalAt( articleSelector.getView(), point.x,
				point.y - articleSelector.getView().getPanel().getPreferredSize().height - ThemeManager.gap * 2, formPanel.articleField );
	}

	/**
	 * The lot and finish-set popups are placed the same way, above the reference field and the
	 * finish field.
	 */
	final void showLotPopup( LongValue lot ){
		lotSelector.showRecord( lot );
		Point point = SwingUtilities.convertPoint( formPanel.referenceField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance() );
		MainDesktopFrame.getInstance()
				.showModalAt( lotSelector.getView(), point.x,
				point.y - lotSelector.getView().getPanel().getPreferredSize().height - ThemeManager.gap * 2, formPanel.referenceField );
	}

	final void showFinishSetPopup( LongValue finishSet ){
		finishSelector.showRecord( finishSet );
		Point point = SwingUtilities.convertPoint( formPanel.extraField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance() );
		MainDesktopFrame.getInstance()
				.showModalAt( finishSelector.getView(), point.x,
				point.y - finishSelector.getView().getPanel().getPreferredSize().height - ThemeManager.gap * 2, formPanel.extraField );
	}

	/**
	 *  Converts a stored price to the way prices are shown (with or without tax).
	 */
	private DecimalValue adjustPriceForTax( DecimalValue price ){
		// The stored price is turned into the shown one: tax is added when prices are stored
		// without it but shown with it, and removed in the reverse case. With r = 2100 and the
		// helpers taken as plain arithmetic, 100 is shown as 121 in the first case. When storage
		// and display agree, the price passes unchanged.
		long longValue = currentTaxRegime.getUnscaled();
		long longValue1 = price.getUnscaled();
		if( ! taxIncludedInPurchases && actionBar.listView.taxesButton.isSelected() ){
			longValue1 += FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( Long.valueOf( longValue1 ), Long.valueOf( longValue ) ), 10000L );
		} else if( taxIncludedInPurchases && ! actionBar.listView.taxesButton.isSelected() ){
			// The shown price is p·10000/(10000 + r); for example, 121 with r = 2100 gives 100.
			longValue1 = FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( Long.valueOf( longValue1 ), Long.valueOf( 10000L ) ), 10000L + longValue );
		}
		return FixedPointMath.fromMicros( longValue1, price.getScale() );
	}

	/**
	 *  Converts a shown price back to the way prices are stored.
	 */
	private DecimalValue toStoredPrice( DecimalValue price ){
		// This is the exact mirror of adjustPriceForTax, so a price shown and stored again returns
		// to its stored value apart from rounding.
		long longValue = currentTaxRegime.getUnscaled();
		long longValue1 = price.getUnscaled();
		// Converting from a tax-included display removes the tax; converting toward tax-included
		// storage adds it.
		if( ! taxIncludedInPurchases && actionBar.listView.taxesButton.isSelected() ){
			longValue1 = FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( Long.valueOf( longValue1 ), Long.valueOf( 10000L ) ), 10000L + longValue );
		} else if( taxIncludedInPurchases && ! actionBar.listView.taxesButton.isSelected() ){
			longValue1 += FixedPointMath.divideToMicrosPercent( FixedPointMath.multiplyRoundCents( Long.valueOf( longValue1 ), Long.valueOf( longValue ) ), 10000L );
		}
		return FixedPointMath.fromMicros( longValue1, price.getScale() );
	}

	/** Loads the lines of the given document (TicketLinesBase.loadLines), as loadDocument does. */
	@Override
	public boolean loadLines( LongValue lineId, int index ){
		return loadDocument( lineId, index );
	}

	/** Saves the line in the form (TicketLinesBase.canSave), as saveLine does. */
	@Override
	public boolean canSave(){
		return saveLine();
	}

	/** Drops the line in the form after confirming (TicketLinesBase.canCancel), as cancelLine does. */
	@Override
	public boolean canCancel(){
		return cancelLine();
	}

	/** Whether the form holds unsaved changes (TicketLinesBase.isEditable), as hasChanges tells. */
	@Override
	public boolean isEditable(){
		return hasChanges();
	}

	/** The purchase line table (TicketLinesBase.getTicket), as getTable returns it. */
	@Override
	public Section getTicket(){
		return getTable();
	}

	/** The condition that ties the lines to their document (TicketLinesBase.getSelection). */
	@Override
	public FilterCondition getSelection(){
		return getKeyCondition();
	}

	/** Starts a new line in the form (TicketLinesBase.refresh), as newLine does. */
	@Override
	public void refresh(){
		// Because newLine runs cancelLine first, unsaved edits are confirmed before the form is
		// cleared.
		newLine();
	}

	/** The panel with the line table and the form (TicketLinesBase.createUpdateTask), as getPanel gives it. */
	@Override
	public WatermarkedPanel createUpdateTask(){
		return getPanel();
	}
}
