package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.SalesLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.views.ContextMenu;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Line editor of the sales documents (quotes, orders, delivery notes, invoices, contracts): the
 * SalesLinePanel form to enter or edit a line above the table with the lines of the document.
 * The article code is resolved on leaving the article field, the price and discount come from
 * the document's customer and tariff (DocumentGenerator.calculatePrices), and each save writes
 * the line and recalculates the document's totals.
 */
public class SalesLineEditor2 extends TicketLinesBase {

	/** The line table of the document type (DocumentLines field layout). */
	final DocumentLines lines;
	/** The same line table, under the name the key listeners read it by. */
	Section selectedColumn;
	/** The record window of the document, refreshed after each change. */
	final ContextMenu owner;

	/** The table with the lines of the current document. */
	SortableTable lineList;
	/** Table and form together, the panel the record window shows. */
	PagedRecordListPanel<ArticleLinesToolbar> toolbar;
	/** The line form. */
	SalesLinePanel form;
	/** The same form, under the name the focus listeners read it by. */
	SalesLinePanel formPanel;

	/** Components on which Enter saves the line instead of moving on. */
	Vector focusOrder = new Vector();

	/** Finish sets, lots and serial numbers are asked only when the settings use them. */
	final boolean usesFinishes = ((Long) ValueCache.getByName("uso_de_acabados").getValue()) > 1L;
	final boolean usesLots = ((Boolean) ValueCache.getByName("usar_lotes").getValue()).booleanValue()
			&& ((Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()).booleanValue();
	final boolean usesSerials = ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()).booleanValue();
	/** How the price and discount columns are entered; 4 hides the column, 3 makes it the last stop. */
	final int priceColumnMode = ((Long) ValueCache.getByName("intro_lineas_ventas_precio").getValue()).intValue();
	final int discountColumnMode = ((Long) ValueCache.getByName("intro_lineas_ventas_descuento").getValue()).intValue();
	final int discount2ColumnMode = ((Long) ValueCache.getByName("intro_lineas_ventas_descuento_2").getValue()).intValue();
	/** A new article gets quantity 1 when no quantity was typed. */
	final boolean defaultQtyOne = ((Boolean) ValueCache.getByName("intro_lineas_ventas_poner_cant_1").getValue()).booleanValue();
	/** Line input opens its searches over the form. */
	final boolean overlappingSearch = ((Boolean) ValueCache.getByName("intro_lineas_busqueda_superpuesta").getValue()).booleanValue();

	/** True once the article text has been resolved (currentArticleId may still be null: unknown code). */
	boolean lineLoaded = false;
	/** The article text that was resolved: a text changed since, such as a corrected code, is resolved again. */
	String resolvedText;
	LongValue currentArticleId;
	/** The same article, read by the price panel. */
	LongValue articleRef;
	/** Finish set of the article (filters the finishes) and finish chosen for the line. */
	LongValue currentLotId;
	LongValue currentFinishId;
	/** Lot key resolved from the lot field. */
	LongValue currentLotKey;
	/** Customer and tariff of the document, read when the article is resolved; the price panel (Alt+F1) shows them. */
	LongValue currentCustomer;
	LongValue currentTariff;
	/** Price rule shown by the price panel (null: all rules). */
	IntValue currentSerial = null;
	/** The reference text shown for the price found; cleared when the price is typed or computed. */
	String currentReference = "";
	/** True once the finish text has been resolved for the current article. */
	boolean detailsLoaded = false;
	/** Set while a lot search dialog is open, so focus is not pulled back. */
	boolean searchingLot = false;
	/** Set when a scanned code filled in quantity or lot, so the line is saved on leaving the field. */
	boolean dataChanged = false;
	/** Estimated cost price of the article (article field 29), for the profitability label. */
	DecimalValue currentCost = null;
	/** VAT rate of the article (article field 36), written to the line. */
	CurrencyValue currentVat = null;

	/** The line being edited; null when the form adds a new line. */
	LongValue editingLine = null;

	public SalesLineEditor2(DocumentLines lines, ContextMenu owner) {
		this.lines = lines;
		this.owner = owner;
		ticket = lines;
		selectedColumn = lines;
		lineSelection = new FilterCondition(lines.getItem(0));

		lineList = new SortableTable(lines, true, lines.getItem(0), (row, column) -> loadSelectedLine(), false);
		// The lines are shown in their position order, the order Subir, Bajar and new lines keep.
		lineList.sortBy(new FilterCondition(lines.getOrderField()), SortOrder.ASCENDING);
		form = new SalesLinePanel(lines, usesFinishes, usesLots, usesSerials, discountColumnMode != 4, discount2ColumnMode != 4,
				((Boolean) ValueCache.getByName("intro_lineas_ventas_unidades").getValue()).booleanValue(),
				((Boolean) ValueCache.getByName("intro_lineas_ventas_cajas").getValue()).booleanValue());
		formPanel = form;
		toolbar = new PagedRecordListPanel<>(new ArticleLinesToolbar(true), lineList.getPanel(), form);

		// The last input of the form saves the line on Enter.
		if (discount2ColumnMode != 4) focusOrder.add(form.extraFieldTwo.getInput().textField());
		else if (discountColumnMode != 4) focusOrder.add(form.extraFieldOne.getInput().textField());
		else focusOrder.add(form.priceField.getInput().textField());

		AmountKeyPressHandler enterHandler = new AmountKeyPressHandler(this);
		form.articleField.addKeyListener2(enterHandler);
		form.quantityField.addKeyListener2(enterHandler);
		form.priceField.addKeyListener2(enterHandler);
		form.unitsField.addKeyListener2(enterHandler);
		form.boxesField.addKeyListener2(enterHandler);
		form.extraFieldOne.addKeyListener2(enterHandler);
		form.extraFieldTwo.addKeyListener2(enterHandler);
		form.articleField.addKeyListener2(new HelpKeyListener(this, lines));
		form.articleField.addKeyListener2(new ArticleSearchPanel(this));
		form.articleField.getTextField().addKeyListener(new TildeKeyListener3(this));
		form.articleField.addDocumentListener2(new DirtyFlagListener(this));
		form.articleField.addFocusListener2(new LineFocusLostHandler(this, owner));
		form.lotField.addFocusListener2(new ArticleFocusLostHandler(this, owner));
		form.finishField.addKeyListener2(new FunctionKeyHandler(this));
		form.finishField.addFocusListener2(new FocusLostRefreshHandler(this));
		form.quantityField.addFocusListener2(new QuantityFocusHandler(this));
		form.priceField.addFocusListener2(new PriceFocusHandler(this));
		form.unitsField.addFocusListener2(new DescriptionFocusHandler(this));
		form.extraFieldOne.addFocusListener2(new DiscountFocusHandler(this));
		form.extraFieldTwo.addFocusListener2(new TaxFocusHandler(this));
		form.priceField.getInput().addDocumentListener2(new PriceDocumentListener(this));
		form.priceField.getInput().addDocumentListener2(new RecalcOnChangeListener(this));
		form.extraFieldOne.getInput().addDocumentListener2(new RefreshOnChangeListener(this));
		form.extraFieldTwo.getInput().addDocumentListener2(new UpdateOnChangeListener(this));
		form.notesArea.getComponent().addKeyListener(new ShortcutKeyListener(this));
		lineList.getPanel().getComponent().addMouseListener(new RightClickListener2(this));

		toolbar.listView.addButton.addActionListener(event -> refresh());
		toolbar.listView.deleteButton.addActionListener(event -> deleteSelectedLines());
		toolbar.listView.editButton.addActionListener(event -> loadSelectedLine());
		toolbar.listView.moveUpButton.addActionListener(event -> moveSelectionUp());
		toolbar.listView.moveDownButton.addActionListener(event -> moveSelectionDown());
		toolbar.listView.viewButton.addActionListener(event -> openAttachment());
		toolbar.listView.trashButton.addActionListener(event -> restoreLines());
		toolbar.listView.linesButton.addActionListener(event -> {
			Vector filters = new Vector();
			if (currentLine != null) filters.add(new FilterNode(getSelection(), currentLine));
			MenuActions.showListingFromVector(lines, filters);
		});
		toolbar.listView.sortButton.addActionListener(event -> {
			if (numberLinesAsShown()) lineList.reload();
		});
		form.saveButton.addActionListener(event -> canSave());
		form.cancelButton.addActionListener(event -> canCancel());
		setEditable(false);
	}

	/** Passes the flag to the line table. */
	public void setEditable(boolean enabled) {
		lineList.setBusy(enabled);
	}

	/**
	 * Resolves the article code typed in the article field (a code, "=code" or a scanned code with
	 * quantity, lot and serial) and fills in the description, price, discount and VAT rate from the
	 * document's customer and tariff. Returns whether an article was found; runs once per text typed.
	 */
	public boolean processArticleInput() {
		if (lineLoaded && form.articleField.getText().equals(resolvedText)) return currentArticleId != null;
		ProfileSettings parts = ArticleLookup.parseBarcode(form.articleField.getText());
		currentArticleId = null;
		if (parts != null && parts.header != null) {
			currentArticleId = parts.header.getKey();
			form.notesField.setText(parts.header.getTag().asText());
			if (parts.leftColumn != null && parts.leftColumn.getNumber() != 0) {
				form.quantityField.setValue2(parts.leftColumn);
				dataChanged = true;
			}
			if (parts.subtitle != null) {
				form.lotField.setValue2(parts.subtitle);
				dataChanged = true;
			}
			if (parts.footer != null && usesSerials) {
				form.serialField.setValue2(parts.footer);
				dataChanged = true;
			}
			if (defaultQtyOne && form.quantityField.isEmpty())
				form.quantityField.setValue2(ValueCache.getByName("cantidad_por_omision_en_ventas"));
			currentLotId = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentArticleId);
			applyArticlePrice();
		} else {
			form.notesField.setText(Messages.get("elArticuloNoExiste"));
			currentLotId = null;
		}
		articleRef = currentArticleId;
		detailsLoaded = false;
		lineLoaded = true;
		resolvedText = form.articleField.getText();
		return currentArticleId != null;
	}

	/** Reads the customer and tariff of the document and puts the article's price, discount and cost in the form. */
	private void applyArticlePrice() {
		Vector headerColumns = new Vector();
		headerColumns.add(new FilterCondition(lines.getHeader().getItem(3)));
		headerColumns.add(new FilterCondition(lines.getHeader().getItem(8)));
		Vector header = currentLine == null ? null : DatabaseSession.getInstance().queryByAgent(lines.getHeader(), headerColumns, currentLine);
		currentCustomer = header == null ? null : ((ReferenceValue) header.elementAt(0)).getKey();
		currentTariff = header == null ? null : ((ReferenceValue) header.elementAt(1)).getKey();
		Vector prices = DocumentGenerator.calculatePrices(DatabaseSession.getInstance(), currentArticleId, currentTariff, currentCustomer);
		form.priceField.setValue2((Value) prices.elementAt(0));
		if (prices.elementAt(1) != null) form.extraFieldOne.setValue2((Value) prices.elementAt(1));
		currentReference = prices.size() > 3 && prices.elementAt(3) != null ? ((Value) prices.elementAt(3)).asText() : "";
		Vector articleColumns = new Vector();
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(29)));
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(36)));
		Vector article = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), articleColumns, currentArticleId);
		currentCost = article == null ? null : (DecimalValue) article.elementAt(0);
		currentVat = article == null ? null : (CurrencyValue) article.elementAt(1);
		updateProfitability();
	}

	/**
	 * Resolves the lot typed in the lot field for the current article. Returns false when lots are
	 * used and the text names no lot of the article, so the caller keeps the focus there.
	 */
	public boolean processLotInput() {
		if (!usesLots) return true;
		String text = form.lotField.getText();
		if (text.isEmpty()) {
			currentLotKey = null;
			return true;
		}
		currentLotKey = ArticleLookup.findLotByUsage(currentArticleId, text, false);
		if (currentLotKey == null || currentLotKey.getLong() <= 0) {
			SpeechUtil.playSound("mal.wav");
			return false;
		}
		return true;
	}

	/** Resolves the finish typed in the finish field among the finishes of the article's set. */
	public void refreshFinishes() {
		if (detailsLoaded) return;
		Vector<LongValue> keys = ArticleLookup.findArticleRows(currentLotId, form.finishField.getText());
		if (keys == null) currentFinishId = null;
		else if (keys.isEmpty()) currentFinishId = new LongValue(0L);
		else currentFinishId = keys.firstElement();
		detailsLoaded = true;
	}

	/** Lets the user pick one of the finishes of the given finish set and puts its code in the finish field. */
	public void showFinishPopup(LongValue finishSet) {
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)), finishSet));
		ReferenceValue chosen = com.taltetec.G4100.search.AccountSearch.search((com.taltetec.G4100.tables.CatalogBase) Acabados.find(), conditions);
		if (chosen == null) return;
		if (showFinishCode(chosen.getKey())) {
			detailsLoaded = false;
			refreshFinishes();
		}
	}

	/** Puts the code (item 1) of this finish in the finish field; false when the finish has none. */
	boolean showFinishCode(LongValue finish) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(Acabados.find().getItem(1)));
		Vector code = DatabaseSession.getInstance().queryByAgent(Acabados.find(), columns, finish);
		if (code == null) return false;
		form.finishField.setText(((Value) code.firstElement()).asText());
		return true;
	}

	/**
	 * Shows the profitability of the line in the form: the margin of the net price (after both
	 * discounts) over the article's cost, as a percentage of the net price.
	 */
	public void updateProfitability() {
		if (form.profitabilityLabel == null || currentCost == null) return;
		DecimalValue net = ArticleLookup.computeTotalPrice(DatabaseSession.getInstance(), form.priceField.currentValue(),
				new DecimalValue(1000000L, 6), form.extraFieldOne.currentValue(), form.extraFieldTwo.currentValue());
		long price = net.getAmount();
		if (price == 0) {
			form.profitabilityLabel.setText3(Messages.get("rentabilidad") + ": -");
			return;
		}
		long cost = FixedPointMath.fromMicros(currentCost.getAmount(), net.getDecimals()).getAmount();
		long percent = (price - cost) * 10000L / price;
		form.profitabilityLabel.setText3(Messages.get("rentabilidad") + ": " + (percent / 100) + "," + String.format("%02d", Math.abs(percent % 100)) + " %");
	}

	@Override
	public boolean loadLines(LongValue documentId, int index) {
		currentLine = documentId;
		editingLine = null;
		if (documentId == null) lineList.reset();
		else {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(lines.getItem(0)), documentId));
			renumberLines();
			lineList.loadRecords(filters);
			if (index == -1) lineList.goBack();
		}
		clearForm();
		if (index > -1) lineList.selectRow(index);
		return true;
	}

	/** Empties the form and forgets the resolved article, lot and finish. */
	private void clearForm() {
		lineLoaded = false;
		currentArticleId = null;
		articleRef = null;
		currentLotId = null;
		currentFinishId = null;
		currentLotKey = null;
		currentCost = null;
		currentVat = null;
		detailsLoaded = false;
		dataChanged = false;
		form.articleField.clear2();
		form.notesField.clear2();
		form.quantityField.clear2();
		form.priceField.clear2();
		form.extraFieldOne.clear2();
		form.extraFieldTwo.clear2();
		form.lotField.clear2();
		form.finishField.clear2();
		form.serialField.clear2();
		form.notesArea.clear();
	}

	/** Loads the first selected line of the table into the form for editing. */
	public void loadSelectedLine() {
		if (lineList.getCurrentPageKeys() == null || lineList.getCurrentPageKeys().isEmpty()) return;
		editingLine = (LongValue) lineList.getCurrentPageKeys().elementAt(0);
		Vector columns = new Vector();
		for (int i : new int[] { 1, 2, 3, 4, 5, 10, 11, 14, 8, 9 })
			columns.add(new FilterCondition(lines.getItem(i)));
		Vector v = DatabaseSession.getInstance().queryByAgent(lines, columns, editingLine);
		if (v == null) return;
		currentArticleId = ((ReferenceValue) v.elementAt(0)).getKey();
		articleRef = currentArticleId;
		form.articleField.setText("=" + ((ReferenceValue) v.elementAt(0)).getRange().asText());
		form.quantityField.setValue2((Value) v.elementAt(1));
		form.priceField.setValue2((Value) v.elementAt(2));
		form.extraFieldOne.setValue2((Value) v.elementAt(3));
		form.extraFieldTwo.setValue2((Value) v.elementAt(4));
		form.notesArea.setText(((Value) v.elementAt(5)).asText());
		form.serialField.setText(((Value) v.elementAt(6)).asText());
		form.notesField.setText(((Value) v.elementAt(7)).asText());
		// The finish field shows the finish's item 1 and the lot field the text referencia_lotes_1
		// picks, as the lookups that read them back on save expect.
		LongValue finish = ((ReferenceValue) v.elementAt(8)).getKey();
		if (finish.getLong() > 0)
			showFinishCode(finish);
		ReferenceValue lot = (ReferenceValue) v.elementAt(9);
		if (lot.getKey().getLong() > 0)
			form.lotField.setText((((LongValue) ValueCache.getByName("referencia_lotes_1")).getLong().intValue() == 1 ? lot.getRange() : lot.getTag()).asText());
		currentLotId = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentArticleId);
		lineLoaded = true;
		resolvedText = form.articleField.getText();
		detailsLoaded = false;
	}

	/**
	 * Saves the line in the form as a new line of the document or over the edited line, then
	 * recalculates the document. Returns false, keeping the input, when the line cannot be saved.
	 */
	@Override
	public boolean canSave() {
		if (lines.getPageSize() < 4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
			return false;
		}
		if (form.articleField.getText().isEmpty()) return true;
		if (currentLine == null) {
			// A line typed on a document not saved yet: the document is saved first, as Nuevo
			// does, and the line's article and quantity are put back in the form it empties.
			String article = form.articleField.getText();
			Value quantity = form.quantityField.currentValue();
			owner.save();
			if (currentLine == null) return true;
			form.articleField.setText(article);
			form.quantityField.setValue2(quantity);
		}
		if (!processArticleInput()) {
			SpeechUtil.playSound("mal.wav");
			form.articleField.selectAll();
			return false;
		}
		if (!processLotInput()) return false;
		refreshFinishes();
		if (!((Boolean) ValueCache.getByName("intro_lineas_ventas_permi_cant_0").getValue()).booleanValue()
				&& form.quantityField.currentValue().getAmount() == 0) {
			SpeechUtil.playSound("mal.wav");
			form.quantityField.selectAll();
			return false;
		}
		DecimalValue quantity = form.quantityField.commitValue();
		DecimalValue price = form.priceField.commitValue();
		CurrencyValue discount = form.extraFieldOne.commitValue();
		CurrencyValue discount2 = form.extraFieldTwo.commitValue();
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(lines.getItem(1)); values.add(currentArticleId);
		fields.add(lines.getItem(2)); values.add(quantity);
		fields.add(lines.getItem(3)); values.add(price);
		fields.add(lines.getItem(4)); values.add(discount);
		fields.add(lines.getItem(5)); values.add(discount2);
		fields.add(lines.getItem(8)); values.add(currentFinishId == null ? new LongValue(0L) : currentFinishId);
		fields.add(lines.getItem(9)); values.add(currentLotKey == null ? new LongValue(0L) : currentLotKey);
		fields.add(lines.getItem(10)); values.add(new TextValue(form.notesArea.getText()));
		fields.add(lines.getItem(11)); values.add(new TextValue(form.serialField.getText()));
		fields.add(lines.getItem(14)); values.add(new TextValue(form.notesField.getText()));
		if (currentCost != null) { fields.add(lines.getItem(13)); values.add(currentCost); }
		if (currentVat != null) { fields.add(lines.getItem(6)); values.add(currentVat); }
		if (editingLine == null) {
			fields.add(lines.getItem(0)); values.add(currentLine);
			// Position 0 puts the new line after the numbered ones when the lines are renumbered.
			fields.add(lines.getItem(12)); values.add(new IntValue(0));
			DatabaseSession.getInstance().firstRecord(lines, fields, values, false);
		} else {
			DatabaseSession.getInstance().updateLinks(lines, editingLine, fields, values);
		}
		lines.getHeader().recalculate(DatabaseSession.getInstance(), currentLine, 0, 0);
		SpeechUtil.playSound("ok.wav");
		loadLines(currentLine, editingLine == null ? -1 : lineList.getCurrentPageKeys() == null ? -1 : 0);
		owner.refresh();
		return true;
	}

	/** Drops the line in the form, asking first when it holds changes; false when the user keeps them. */
	@Override
	public boolean canCancel() {
		if (isEditable() && Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar")) != 0)
			return false;
		editingLine = null;
		clearForm();
		return true;
	}

	/** Whether the form holds a line that has not been saved. */
	@Override
	public boolean isEditable() {
		return form.articleField.getText().length() > 0;
	}

	@Override
	public Section getTicket() {
		return lines;
	}

	@Override
	public FilterCondition getSelection() {
		return new FilterCondition(lines.getItem(0));
	}

	/** Starts a new line, after confirming that the one in the form may be dropped. */
	@Override
	public void refresh() {
		if (canCancel()) {
			owner.save();
			form.articleField.focusField();
		}
	}

	@Override
	public WatermarkedPanel createUpdateTask() {
		return toolbar;
	}

	@Override
	public Vector getSelectedLines() {
		return lineList.getPageKeys();
	}

	@Override
	public Vector getDisplayedLines() {
		return lineList.getAllRows();
	}

	/** Opens the first linked record (the article) or link held by the selected line's columns. */
	public void openAttachment() {
		if (lineList.getCurrentPageKeys() == null || lineList.getCurrentPageKeys().isEmpty()) return;
		lineList.refreshColumns();
		Vector<FilterCondition> links = new Vector<>();
		for (FilterCondition column : (Vector<FilterCondition>) lineList.getColumns())
			if (column.column instanceof ListField && ((ListField) column.column).getSource() instanceof AttachmentBaseTable
					|| column.column instanceof LookupField && ((LookupField) column.column).getWidth() == 1) links.add(column);
		if (links.isEmpty()) return;
		Vector values = DatabaseSession.getInstance().queryByAgent(lines, links, (LongValue) lineList.getCurrentPageKeys().elementAt(0));
		for (int k = 0; values != null && k < links.size(); k++) {
			if (links.elementAt(k).column instanceof ListField) {
				LongValue key = ((ReferenceValue) values.elementAt(k)).getKey();
				if (key.getValue5() > 0L) {
					MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField) links.elementAt(k).column).getSource(), key);
					return;
				}
			} else if (((TextValue) values.elementAt(k)).getText().trim().length() > 0) {
				DeviceUtils.openUrl(((TextValue) values.elementAt(k)).getText());
				return;
			}
		}
	}

	/** Searches the shown document's lines in the trash and restores those chosen. */
	public void restoreLines() {
		if (currentLine == null) return;
		Vector filters = new Vector();
		filters.add(new FilterNode(getSelection(), currentLine));
		Vector<ReferenceValue> chosen = RecordSearchDialog.searchFichasWithMode(lines, filters, DatabaseSession.getInstance(), true);
		if (chosen == null) return;
		for (ReferenceValue line : chosen) DatabaseSession.getInstance().attachAgent(lines, line.getKey());
		lines.getHeader().recalculate(DatabaseSession.getInstance(), currentLine, 0, 0);
		owner.refresh();
	}

	/** Deletes the selected lines after confirming, then recalculates the document. */
	public void deleteSelectedLines() {
		Vector keys = lineList.getPageKeys();
		if (keys.isEmpty()) return;
		if (Dialogs.confirmMessage(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[] { String.valueOf(keys.size()) })) != 0)
			return;
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(lines.getHelper()), keys));
		DatabaseSession.getInstance().removeRecords(lines, filters);
		lines.getHeader().recalculate(DatabaseSession.getInstance(), currentLine, 0, 0);
		owner.refresh();
	}

}
