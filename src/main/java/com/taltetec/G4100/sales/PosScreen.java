package com.taltetec.G4100.sales;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.print.TicketPrinter;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.SalePaymentPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.TpvPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;


/**
 * The point-of-sale window (Ventas › TPV). It keeps one open ticket, a document of the type the
 * tpv_genera_* settings choose (invoice, delivery note, order or quote), adds a line for each
 * article code read, and charges it through the payment panel (SalePaymentPanel). Writes to the
 * database are queued in pendingTasks and run one at a time by a ListenerQueueThread, so reading
 * codes never waits for the database; a PrintQueueWorker prints the kitchen/origin tickets.
 */
public class PosScreen implements CloseGuard {

	/** Document type of the tickets. */
	DocumentoComercial documentType;
	/** Key of the open ticket; null until the first line creates it. */
	LongValue currentDocument = null;
	/** Article of the last line read. */
	LongValue currentArticle = null;
	/** Ticket left with the unpaid lines while a partial charge is being paid; reopened after it closes. */
	private LongValue remainingDocument = null;
	/** Default warehouse of new tickets (almacen_por_defecto). */
	LongValue defaultWarehouse;
	/** Warehouse of the open ticket (header field 7), which the lot search of the F-keys is limited to. */
	ReferenceValue warehouse = null;
	/** Payment methods offered by the payment panel, as ReferenceValue (key, code, name). */
	public Vector paymentMethods = new Vector();
	/** The payment method of the ticket. */
	public ReferenceValue paymentMethod = null;
	/** How quantity, price and discount are entered (intro_lineas_tpv_*); 3 makes the column the Enter target. */
	final int quantityColumn = ((Long) ValueCache.getByName("intro_lineas_tpv_cantidad").getValue()).intValue();
	final int priceColumn = ((Long) ValueCache.getByName("intro_lineas_tpv_precio").getValue()).intValue();
	final int discountColumn = ((Long) ValueCache.getByName("intro_lineas_tpv_descuento").getValue()).intValue();

	/** Guards pendingTasks, shared with the queue thread. */
	final Semaphore taskLock = new Semaphore(1);
	/** Database work waiting to run, oldest first. */
	final Vector pendingTasks = new Vector();
	/** True while the queue thread is running tasks; the line table shows busy meanwhile. */
	boolean busyFlag = false;
	/** Set when the window closes; the worker threads stop at their next round. */
	boolean closingAllowed = false;
	/** False while the quantity field is being typed into, so the F-keys do not rebuild labels. */
	boolean initialized = true;

	/** The lines of the open ticket. */
	SortableTable ticketPanel;
	TpvPanel toolbar;
	TextFieldPanel articleField;
	DecimalEntryField quantityField;
	DecimalEntryField priceField;
	FormulaNumberField discountField;
	/** Quantity of the article read, waiting for a typed price or discount (column mode 3). */
	DecimalValue pendingQuantity = null;
	HelpLabel totalLabel;
	HelpLabel customerLabel;
	SalePaymentPanel paymentPanel;
	WatermarkedPanel panel;
	WatermarkedPanel centre;
	ChildWindow frame;

	public PosScreen() {
		if (((Boolean) ValueCache.getByName("tpv_genera_facturas").getValue()).booleanValue())
			documentType = InvoiceListView.getInvoiceView();
		else if (((Boolean) ValueCache.getByName("tpv_genera_albaranes").getValue()).booleanValue())
			documentType = AlbaranView.getAlbaran();
		else if (((Boolean) ValueCache.getByName("tpv_genera_pedidos").getValue()).booleanValue())
			documentType = OrderDocument.getStandardInstance();
		else if (((Boolean) ValueCache.getByName("tpv_genera_presupuestos").getValue()).booleanValue())
			documentType = BudgetDocument.getStandardInstance();
		else
			documentType = InvoiceListView.getInvoiceView();
		defaultWarehouse = (LongValue) ValueCache.getByName("almacen_por_defecto");
		loadPaymentMethods();

		toolbar = new TpvPanel(this, 2);
		articleField = new TextFieldPanel(30);
		quantityField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue());
		priceField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
		discountField = new FormulaNumberField();
		totalLabel = new HelpLabel("");
		customerLabel = new HelpLabel("");
		ticketPanel = new SortableTable(documentType.lineas, true, documentType.lineas.getItem(0), (row, column) -> openLine(), false);

		articleField.addKeyListener2(new WildcardKeyListener(this, articleField));
		articleField.addKeyListener2(new ArticleLookupKeyListener(this, articleField));
		articleField.getComponent2().addAncestorListener(new AncestorAddedListener(this, articleField));
		articleField.addKeyListener2(new ArticleLookupReleaseListener(this, quantityField, articleField));
		articleField.addDocumentListener2(new QuantityFieldListener(this, articleField, quantityField));
		articleField.addKeyListener2(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) readCode(articleField.getText());
			}
		});
		// With price or discount entered by hand (column mode 3), Enter moves there and the line
		// is written on Enter in that field.
		articleField.addKeyListener2(new EnterKeyDispatchHandler(this, priceField, discountField));
		KeyAdapter commitPending = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) commitPendingLine();
			}
		};
		priceField.addKeyListener2(commitPending);
		discountField.addKeyListener2(commitPending);

		WatermarkedPanel entry = new WatermarkedPanel();
		entry.addChild(new HelpLabel(Messages.get("articulo")));
		entry.addChild(articleField);
		entry.addChild(new HelpLabel(Messages.get("cantidad")));
		entry.addChild(quantityField.getInput());
		entry.addChild(new HelpLabel(Messages.get("precio")));
		entry.addChild(priceField.getInput());
		entry.addChild(new HelpLabel(Messages.get("descuento")));
		entry.addChild(discountField.getInput());
		entry.addChild(customerLabel);
		entry.addChild(totalLabel);
		centre = new WatermarkedPanel();
		centre.setLayout2(new BorderLayout());
		centre.addChild(ticketPanel.getPanel(), BorderLayout.CENTER);
		panel = new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		panel.addChild(toolbar, BorderLayout.NORTH);
		panel.addChild(centre, BorderLayout.CENTER);
		panel.addChild(entry, BorderLayout.SOUTH);
		// F6 charges the ticket as the collect button does, while focus is anywhere in the screen.
		panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F6"), "F6");
		panel.getPanel().getActionMap().put("F6", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editLine();
			}
		});

		new ListenerQueueThread(this, "TPV").start();
		new PrintQueueWorker(this, "TPV-origenes").start();
		newTicket();
	}

	/** The window content that MenuActions opens. */
	public WatermarkedPanel getPanel() {
		return panel;
	}

	/** The child window the screen runs in. */
	public void setFrame(ChildWindow frame) {
		this.frame = frame;
	}

	/** Closing stops the worker threads; an open ticket without lines is deleted first. */
	@Override
	public boolean permitirCerrar(boolean fromTimer) {
		if (currentDocument != null && ticketPanel.getAllRows().isEmpty()) deleteTicket(currentDocument);
		closingAllowed = true;
		return true;
	}

	/** Reads the payment methods the payment panel offers. */
	private void loadPaymentMethods() {
		PaymentMethodTable methods = PaymentMethodTable.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(methods.getHelper()));
		columns.add(new FilterCondition(methods.getAuxiliaryField()));
		columns.add(new FilterCondition(methods.getItem(0)));
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(methods, columns, new Vector(), 0, null, null, false))
			paymentMethods.add(new ReferenceValue((LongValue) row.get(0), (NumericValue) row.get(1), (TextValue) row.get(2)));
		if (!paymentMethods.isEmpty()) paymentMethod = (ReferenceValue) paymentMethods.firstElement();
	}

	/** Queues database work for the queue thread. */
	void enqueue(ActionListener task) {
		try {
			taskLock.acquire();
			pendingTasks.add(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			taskLock.release();
		}
	}

	/** Starts an empty ticket: the next line creates its header. */
	void newTicket() {
		currentDocument = null;
		remainingDocument = null;
		currentArticle = null;
		ticketPanel.reset();
		totalLabel.setText3("");
		articleField.clear();
		quantityField.clear2();
	}

	/** Creates the header of a ticket of the given type, copying series, customer, agent, payment, warehouse and tariff of the open one. */
	LongValue createDocument(DocumentoComercial type) {
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(type.getItem(1));
		values.add(new CalendarDate(true));
		Value series = ValueCache.getByName("serie_ventas_tpv");
		if (series != null) {
			fields.add(type.getItem(0));
			values.add(series);
		}
		if (paymentMethod != null) {
			fields.add(type.getItem(6));
			values.add(paymentMethod.getKey());
		}
		if (defaultWarehouse != null) {
			fields.add(type.getItem(7));
			values.add(defaultWarehouse);
		}
		if (currentDocument != null) {
			Vector columns = new Vector();
			for (int i : new int[] { 0, 3, 4, 8 }) columns.add(new FilterCondition(documentType.getItem(i)));
			Vector header = DatabaseSession.getInstance().queryByAgent(documentType, columns, currentDocument);
			int[] indexes = { 0, 3, 4, 8 };
			for (int i = 0; header != null && i < indexes.length; i++) {
				if (indexes[i] == 0 && series != null) continue;
				fields.add(type.getItem(indexes[i]));
				values.add(((ReferenceValue) header.elementAt(i)).getKey());
			}
		}
		return DatabaseSession.getInstance().firstRecord(type, fields, values, false);
	}

	/** Deletes a ticket header and its lines. */
	private void deleteTicket(LongValue ticket) {
		Vector lineFilter = new Vector();
		lineFilter.add(new FilterNode(new FilterCondition(documentType.lineas.getItem(0)), ticket));
		DatabaseSession.getInstance().removeRecords(documentType.lineas, lineFilter);
		Vector headerFilter = new Vector();
		headerFilter.add(new FilterNode(new FilterCondition(documentType.getHelper()), ticket));
		DatabaseSession.getInstance().removeRecords(documentType, headerFilter);
	}

	/**
	 * Resolves a typed or scanned article code. The line is queued at once, unless price or
	 * discount are entered by hand (column mode 3): then it waits for Enter in that field.
	 */
	void readCode(String code) {
		if (code == null || code.trim().isEmpty()) return;
		ProfileSettings parts = ArticleLookup.parseBarcode(code);
		if (parts == null || parts.header == null) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showError(Messages.get("elArticuloNoExiste"));
			articleField.selectAll();
			return;
		}
		currentArticle = parts.header.getKey();
		pendingQuantity = parts.leftColumn != null && parts.leftColumn.getNumber() != 0 ? parts.leftColumn
				: quantityField.isEmpty() ? new DecimalValue(1000000L, 6) : quantityField.commitValue();
		articleField.clear();
		initialized = true;
		if (priceColumn != 3 && discountColumn != 3) commitPendingLine();
	}

	/** Queues the line of the article read, with the price and discount typed (if any), and clears the entry. */
	void commitPendingLine() {
		if (currentArticle == null || pendingQuantity == null) return;
		DecimalValue typedPrice = priceField.isEmpty() ? null : priceField.commitValue();
		CurrencyValue typedDiscount = discountField.isEmpty() ? null : discountField.commitValue();
		LongValue article = currentArticle;
		DecimalValue quantity = pendingQuantity;
		enqueue(_ -> addLine(article, quantity, typedPrice, typedDiscount));
		pendingQuantity = null;
		quantityField.clear2();
		priceField.clear2();
		discountField.clear2();
		articleField.focusField();
	}

	/**
	 * Adds a line for the article, priced for the ticket's customer and tariff (a price or discount
	 * typed in the entry wins), with its cost and VAT rate, then recalculates the ticket.
	 */
	void addLine(LongValue article, DecimalValue quantity, DecimalValue typedPrice, CurrencyValue typedDiscount) {
		if (currentDocument == null) currentDocument = createDocument(documentType);
		Vector headerColumns = new Vector();
		headerColumns.add(new FilterCondition(documentType.getItem(3)));
		headerColumns.add(new FilterCondition(documentType.getItem(8)));
		headerColumns.add(new FilterCondition(documentType.getItem(7)));
		Vector header = DatabaseSession.getInstance().queryByAgent(documentType, headerColumns, currentDocument);
		LongValue customer = header == null ? null : ((ReferenceValue) header.elementAt(0)).getKey();
		LongValue tariff = header == null ? null : ((ReferenceValue) header.elementAt(1)).getKey();
		if (header != null) warehouse = (ReferenceValue) header.elementAt(2);
		Vector prices = DocumentGenerator.calculatePrices(DatabaseSession.getInstance(), article, tariff, customer);
		DecimalValue price = typedPrice != null ? typedPrice : (DecimalValue) prices.elementAt(0);
		CurrencyValue discount = typedDiscount != null ? typedDiscount
				: prices.elementAt(1) instanceof CurrencyValue ? (CurrencyValue) prices.elementAt(1) : new CurrencyValue(0L, 2);
		Vector articleColumns = new Vector();
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(29)));
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(36)));
		Vector articleRow = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), articleColumns, article);
		addLine(documentType, currentDocument, quantity, price, discount, new LongValue(0L), new LongValue(0L), new TextValue(""), false,
				article, true, articleRow == null ? null : (Value) articleRow.elementAt(0),
				articleRow == null ? null : (CurrencyValue) articleRow.elementAt(1), null, new LongValue(0L));
	}

	/**
	 * Writes one line into a ticket of the given type: quantity, price, discount, finish, lot,
	 * serial number and article, marked managed when asked; cost, VAT rate and description only when
	 * given. Position 0 puts it after the numbered lines. With recalculate the ticket's totals are
	 * updated at once. Returns the key of the new line.
	 */
	LongValue addLine(DocumentoComercial document, LongValue documentKey, DecimalValue quantity, Value price, Value discount,
			LongValue finish, LongValue lot, TextValue serial, boolean managed, LongValue article, boolean recalculate,
			Value cost, CurrencyValue vatRate, TextValue description, LongValue position) {
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(document.lineas.getItem(0)); values.add(documentKey);
		fields.add(document.lineas.getItem(1)); values.add(article);
		fields.add(document.lineas.getItem(2)); values.add(quantity);
		fields.add(document.lineas.getItem(3)); values.add(price);
		fields.add(document.lineas.getItem(4)); values.add(discount);
		fields.add(document.lineas.getItem(8)); values.add(finish);
		fields.add(document.lineas.getItem(9)); values.add(lot);
		fields.add(document.lineas.getItem(11)); values.add(serial);
		fields.add(document.lineas.getItem(12)); values.add(position);
		// The managed mark is field 20 ("trazada") of delivery-note, order and budget lines; field 15 is the certificate.
		if (managed) { fields.add(document.lineas.getItem(20)); values.add(new BooleanValue(true)); }
		if (cost != null) { fields.add(document.lineas.getItem(13)); values.add(cost); }
		if (vatRate != null) { fields.add(document.lineas.getItem(6)); values.add(vatRate); }
		if (description != null) { fields.add(document.lineas.getItem(14)); values.add(description); }
		LongValue line = DatabaseSession.getInstance().firstRecord(document.lineas, fields, values, false);
		if (recalculate) document.recalculate(DatabaseSession.getInstance(), documentKey, 0, 0);
		return line;
	}

	/** Reloads the lines and the total of the open ticket (called on the Swing thread after queued work). */
	void refreshDocumentLines() {
		if (currentDocument == null) {
			ticketPanel.reset();
			totalLabel.setText3("");
			return;
		}
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(documentType.lineas.getItem(0)), currentDocument));
		ticketPanel.loadRecords(filters);
		ticketPanel.goBack();
		totalLabel.setText3(Messages.get("total") + ": " + ticketTotal().asText());
	}

	/** The total of the open ticket (header field 21). */
	DecimalValue ticketTotal() {
		if (currentDocument == null) return new DecimalValue(0L, 2);
		Vector columns = new Vector();
		columns.add(new FilterCondition(documentType.getItem(21)));
		Vector row = DatabaseSession.getInstance().queryByAgent(documentType, columns, currentDocument);
		return row == null ? new DecimalValue(0L, 2) : (DecimalValue) row.firstElement();
	}

	/** Lets the user pick a record for header field index of the open ticket and writes it. */
	private void changeHeaderField(int index) {
		if (currentDocument == null) currentDocument = createDocument(documentType);
		ReferenceValue chosen = AccountSearch.search(((ListField) documentType.getItem(index)).getSource());
		if (chosen == null) return;
		writeHeader(index, chosen.getKey());
		if (index == 3 && customerLabel != null) customerLabel.setText3(chosen.getTag().asText());
	}

	/** Writes one header field of the open ticket and recalculates it. */
	private void writeHeader(int index, Value value) {
		Vector fields = new Vector();
		fields.add(documentType.getItem(index));
		Vector values = new Vector();
		values.add(value);
		DatabaseSession.getInstance().updateLinks(documentType, currentDocument, fields, values);
		documentType.recalculate(DatabaseSession.getInstance(), currentDocument, 0, 0);
		refreshDocumentLines();
	}

	public void changeSeries() { changeHeaderField(0); }

	public void reloadCustomer() { changeHeaderField(3); }

	public void changeTariff() { changeHeaderField(8); }

	public void changePaymentMethod() { changeHeaderField(6); }

	public void selectAgent() { changeHeaderField(4); }

	/** Sets the agent the payment panel's toggles choose. */
	public void setAgent(ReferenceValue agent) {
		if (currentDocument != null) writeHeader(4, agent.getKey());
	}

	/** The payment panel's customer label, kept to show the ticket's customer. */
	public void setCustomerLabel(HelpLabel label) {
		customerLabel = label;
	}

	/**
	 * Moves the ticket to another place (header field 24). When another open ticket already sits
	 * at that place, the two are merged into one.
	 */
	public void unifyDocuments() {
		if (currentDocument == null) return;
		ReferenceValue place = AccountSearch.search(((ListField) documentType.getItem(24)).getSource());
		if (place == null) return;
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(documentType.getItem(24)), place.getKey()));
		Vector columns = new Vector();
		columns.add(new FilterCondition(documentType.getHelper()));
		Vector keys = new Vector();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(documentType, columns, filters, 0, null, null, false))
			keys.add(row.firstElement());
		writeHeader(24, place.getKey());
		keys.remove(currentDocument);
		if (!keys.isEmpty()) {
			Vector merge = new Vector(keys);
			merge.add(currentDocument);
			LongValue kept = DocumentGenerator.mergeDocuments(documentType, merge);
			if (kept != null) currentDocument = kept;
			refreshDocumentLines();
		}
	}

	/** The toolbar's collect button (Cobrar, F6): charges the ticket as payCash does. */
	public void editLine() {
		payCash();
	}

	/** Opens the first selected line of the ticket in the document's record window. */
	void openLine() {
		Vector keys = ticketPanel.getCurrentPageKeys();
		if (keys != null && !keys.isEmpty()) MenuActions.showRecordEditorFor(documentType.lineas, (LongValue) keys.firstElement());
	}

	/** Deletes the selected lines after confirming. */
	public void deleteSelectedLines() {
		Vector keys = ticketPanel.getPageKeys();
		if (keys.isEmpty()) return;
		if (Dialogs.confirmMessage(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[] { String.valueOf(keys.size()) })) != 0) return;
		enqueue(_ -> {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(documentType.lineas.getHelper()), keys));
			DatabaseSession.getInstance().removeRecords(documentType.lineas, filters);
			documentType.recalculate(DatabaseSession.getInstance(), currentDocument, 0, 0);
		});
	}

	/** Asks an amount in a dialog: a price (with the sales price decimals) or a percentage; null when cancelled. */
	private Value askAmount(String caption, boolean price) {
		WatermarkedPanel ask = new WatermarkedPanel();
		ask.addChild(new HelpLabel(caption));
		if (price) {
			DecimalEntryField field = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
			ask.addChild(field.getInput());
			return Dialogs.confirmPanel(ask, caption) == 0 ? field.commitValue() : null;
		}
		FormulaNumberField field = new FormulaNumberField();
		ask.addChild(field.getInput());
		return Dialogs.confirmPanel(ask, caption) == 0 ? field.commitValue() : null;
	}

	/** Asks a new price (field 3) or discount (field 4) for the last line and writes it. */
	private void changeLastLine(int index, String caption) {
		Vector rows = ticketPanel.getAllRows();
		if (rows.isEmpty()) return;
		LongValue line = (LongValue) rows.lastElement();
		Value value = askAmount(caption, index == 3);
		if (value == null) return;
		enqueue(_ -> {
			Vector fields = new Vector();
			fields.add(documentType.lineas.getItem(index));
			Vector values = new Vector();
			values.add(value);
			DatabaseSession.getInstance().updateLinks(documentType.lineas, line, fields, values);
			documentType.recalculate(DatabaseSession.getInstance(), currentDocument, 0, 0);
		});
	}

	public void changeLinePrice() { changeLastLine(3, Messages.get("precio")); }

	public void applyLineDiscount() { changeLastLine(4, Messages.get("descuento")); }

	/** Writes a discount typed by the user into the ticket header (field 13). */
	public void applyGlobalDiscount() {
		if (currentDocument == null) return;
		Value discount = askAmount(Messages.get("descuento"), false);
		if (discount != null) writeHeader(13, discount);
	}

	/** Joins the lines of the same article (and price) of the ticket into one. */
	public void recalcLine() {
		if (currentDocument == null) return;
		enqueue(_ -> {
			DocumentGenerator.mergeLines(documentType.lineas, currentDocument);
			documentType.recalculate(DatabaseSession.getInstance(), currentDocument, 0, 0);
		});
	}

	/** Reads a code from the barcode field as if typed. */
	public void readBarcode() {
		readCode(articleField.getText());
	}

	/** Forgets the article of the last line. */
	public void clearArticle() {
		currentArticle = null;
		articleField.clear();
	}

	/** Back to the line entry, leaving the payment panel. */
	public void resetPage() {
		if (paymentPanel != null) {
			centre.removeChild(paymentPanel);
			centre.addChild(ticketPanel.getPanel(), BorderLayout.CENTER);
			paymentPanel = null;
			centre.getPanel().revalidate();
			centre.getPanel().repaint();
		}
		toolbar.setWandOn(false);
		articleField.focusField();
	}

	/** Leaves the open ticket as it is and starts a new one. */
	public void saveDocument() {
		resetPage();
		newTicket();
	}

	/** Opens the open ticket in its record window. */
	public void closeDialog() {
		if (currentDocument != null) MenuActions.showRecordEditorFor(documentType, currentDocument);
	}

	/** Opens the POS screen the pantalla_tpv_defecto setting names (or asks for one). */
	public void openDefaultScreen(boolean useDefault) {
		LongValue screen = useDefault ? (LongValue) ValueCache.getByName("pantalla_tpv_defecto") : null;
		MenuActions.showPosScreenEditor(screen);
	}

	/** Opens another POS window. */
	public void openTpvWindow() {
		MenuActions.showTpvPanel();
	}

	/** Opens the cash drawer to change the cash box. */
	public void changeCashRegister() {
		DeviceUtils.openCashDrawer();
	}

	/** Closes this window (the close guard deletes an empty ticket). */
	public void closeTpv() {
		if (frame != null) frame.doDefaultCloseAction();
	}

	public void printDocument(boolean ask) { printPreset(0, ask); }

	/**
	 * Prints the open ticket: 0 normal, 1 extended and 2 gift ticket on their printers, 3 opens an
	 * e-mail to the ticket's address, -1 prints a plain text summary.
	 */
	public void printPreset(int mode, boolean ask) {
		if (currentDocument == null) return;
		String printer = switch (mode) {
			case 1 -> (ValueCache.getByName("impresora_extenso_tpv")).asText();
			case 2 -> (ValueCache.getByName("impresora_regalo_tpv")).asText();
			default -> (ValueCache.getByName("impresora_defecto_tpv")).asText();
		};
		if (mode == -1) TicketPrinter.printTableSummary(documentType, currentDocument, printer);
		else if (mode == 3) {
			Vector columns = new Vector();
			columns.add(new FilterCondition(documentType.getItem(43)));
			Vector row = DatabaseSession.getInstance().queryByAgent(documentType, columns, currentDocument);
			MenuActions.sendEmailTo(row == null ? new TextValue("") : (TextValue) row.firstElement());
		}
		else TicketPrinter.printInvoice(documentType, currentDocument, printer);
	}

	/** Shows the payment panel for the open ticket. */
	private void showPayment() {
		if (currentDocument == null) return;
		paymentPanel = new SalePaymentPanel(this);
		paymentPanel.totalLabel.setText(ticketTotal().asText());
		centre.removeChild(ticketPanel.getPanel());
		centre.addChild(paymentPanel, BorderLayout.CENTER);
		centre.getPanel().revalidate();
		centre.getPanel().repaint();
		toolbar.setWandOn(true);
	}

	public void payCash() { showPayment(); }

	public void payCard() {
		showPayment();
		if (paymentMethods.size() > 1) changeLineQuantity(1);
	}

	/** Puts the pending amount of the ticket in the row of payment method index and makes it the ticket's method. */
	public void changeLineQuantity(int index) {
		if (paymentPanel == null || index >= paymentPanel.totalCells.size()) return;
		DecimalValue pending = ticketTotal();
		for (int i = 0; i < paymentPanel.totalCells.size(); i++)
			if (i != index) pending.subtract(((DecimalEntryField) paymentPanel.totalCells.elementAt(i)).commitValue());
		((DecimalEntryField) paymentPanel.totalCells.elementAt(index)).setValue2(pending);
		paymentMethod = (ReferenceValue) paymentMethods.elementAt(index);
		writeHeader(6, paymentMethod.getKey());
	}

	/**
	 * Charges the ticket with the amounts typed per payment method. With giveChange the amount
	 * over the total is shown as change. When the till's cash box (caja_ventas_tpv) has the SafePay
	 * cash machine (electronic treatment 1), the total is taken through it and the sale closes once
	 * the machine reports it paid; otherwise it closes at once.
	 */
	public void chargeSale(boolean giveChange) {
		if (paymentPanel == null || currentDocument == null) return;
		DecimalValue total = ticketTotal();
		DecimalValue delivered = new DecimalValue(0L, total.getDecimals());
		for (Object cell : paymentPanel.totalCells) delivered.add(((DecimalEntryField) cell).commitValue());
		if (delivered.compareTo(total) < 0) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showError(Messages.get("importeFueraDeRango"));
			return;
		}
		if (giveChange && paymentPanel.pendingAmountLabel != null) {
			DecimalValue change = new DecimalValue(delivered.getAmount(), delivered.getDecimals());
			change.subtract(total);
			paymentPanel.pendingAmountLabel.setText(change.asText());
		}
		Vector columns = new Vector();
		for (int i = 3; i <= 5; i++) columns.add(new FilterCondition(CajaTable.getInstance().getItem(i)));
		Vector cashBox = DatabaseSession.getInstance().queryByAgent(CajaTable.getInstance(), columns, (LongValue) ValueCache.getByName("caja_ventas_tpv"));
		if (cashBox != null && ((Long) ((Value) cashBox.get(0)).getValue()).longValue() == 1L) {
			SafePayment.runSafePayment(((Value) cashBox.get(1)).asText(), ((Value) cashBox.get(2)).asText(), total, new PointHandler() {
				@Override
				public void handle(Object completed, Point point) {
					SwingUtilities.invokeLater(() -> {
						if ((Boolean) completed) closeSale();
						else SpeechUtil.playSound("mal.wav");
					});
				}
			});
			return;
		}
		closeSale();
	}

	/** Writes the collections as tpv_genera_cobros says, opens the drawer, prints the ticket as impresion_automatica_tpv says and starts a new ticket. */
	private void closeSale() {
		if (((Boolean) ValueCache.getByName("tpv_genera_cobros").getValue()).booleanValue()) writeCollections();
		DeviceUtils.openCashDrawer();
		// impresion_automatica_tpv is a PrintOptionTypes choice: 1 no printing, 2 automatic, 3 ask.
		long printing = ((Long) ValueCache.getByName("impresion_automatica_tpv").getValue()).longValue();
		if (printing > 1) printPreset(0, printing == 3);
		finishSale();
	}

	/**
	 * Writes what each payment method took, up to the ticket's total (the change is not
	 * collected), as a collection of the ticket's customer, linked to the ticket so that its paid
	 * amount follows.
	 */
	void writeCollections() {
		Vector columns = new Vector();
		for (int i : new int[] { 0, 1, 3 }) columns.add(new FilterCondition(documentType.getItem(i)));
		Vector header = DatabaseSession.getInstance().queryByAgent(documentType, columns, currentDocument);
		CollectionsList collections = CollectionsList.getInstance();
		Vector fields = new Vector();
		for (int f : new int[] { 0, 1, 2, 3, 4, 6, 7, 10, 15 }) fields.add(collections.getItem(f));
		DecimalValue rest = ticketTotal();
		for (int i = 0; i < paymentPanel.totalCells.size() && rest.getAmount() > 0; i++) {
			DecimalValue amount = ((DecimalEntryField) paymentPanel.totalCells.elementAt(i)).commitValue();
			if (amount.compareTo(rest) > 0) amount = rest.copy();
			if (amount.getAmount() <= 0) continue;
			rest.subtract(amount);
			ReferenceValue method = i < paymentMethods.size() ? (ReferenceValue) paymentMethods.elementAt(i) : paymentMethod;
			Vector medium = null;
			if (method != null) {
				Vector mediumColumn = new Vector();
				mediumColumn.add(new FilterCondition(PaymentMethodTable.getInstance().getItem(2)));
				medium = DatabaseSession.getInstance().queryByAgent(PaymentMethodTable.getInstance(), mediumColumn, method.getKey());
			}
			Vector values = new Vector();
			values.add(((ReferenceValue) header.elementAt(0)).getKey());
			values.add(((ReferenceValue) header.elementAt(2)).getKey());
			values.add(new CalendarDate(true));
			values.add((Value) header.elementAt(1));
			values.add(new CalendarDate(true));
			values.add(amount);
			values.add(medium == null ? new LongValue(0L) : ((ReferenceValue) medium.firstElement()).getKey());
			values.add(new TextValue(documentType.getNameByLevel(1) + " " + currentDocument.asText()));
			values.add((LongValue) ValueCache.getByName("caja_ventas_tpv"));
			LongValue collection = DatabaseSession.getInstance().firstRecord(collections, fields, values, false);
			if (documentType instanceof InvoiceListView) PaymentAllocator.assignDelivery(currentDocument, collection, amount);
			else PaymentAllocator.applyUpdate(documentType, currentDocument, collections, collection);
		}
	}

	/** Closes the ticket as it stands (a credit sale when nothing was charged) and starts a new one, or reopens the rest of a partly charged ticket. */
	public void finishSale() {
		resetPage();
		LongValue rest = remainingDocument;
		newTicket();
		if (rest != null) {
			currentDocument = rest;
			refreshDocumentLines();
		}
	}

	/** Leaves the payment panel without charging. */
	public void refundAndClear() {
		resetPage();
	}

	/** Charges part of the ticket: the chosen lines move to a new ticket, which is charged. */
	public void applyPrecomputedLine() {
		if (currentDocument == null) return;
		LongValue partial = SplitPaymentDialog.runPartialCollection(this, documentType, currentDocument);
		if (partial == null) return;
		LongValue rest = currentDocument;
		remainingDocument = rest;
		currentDocument = partial;
		documentType.recalculate(DatabaseSession.getInstance(), rest, 0, 0);
		documentType.recalculate(DatabaseSession.getInstance(), partial, 0, 0);
		refreshDocumentLines();
		showPayment();
	}
}
