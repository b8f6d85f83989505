/*
 * Shows the lines of one document in a sortable table, with a form below it for adding or changing
 * one line, and writes every change through DatabaseSession. loadDocument fills the table for a
 * document key and reads that document's editable and already-managed flags. refresh opens the
 * form for a new line, and editLine fills it from the selected line. canSave then either inserts
 * through storeLine or updates only the columns that differ from the values editLine read, and
 * asks the owner to refresh. currentLine2 decides which path applies: null means a new line, and
 * otherwise it holds the key being edited.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.LineEntryPanel;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The base-class fields ticket and lineSelection are set in the constructor, and currentLine is
 * set by loadDocument with the key of the document whose lines are shown.
 */
public class LineEditor extends TicketLinesBase {
	
	SortableTable lineTable;
	ContextMenu owner;
	LineEntryPanel form;
	PagedRecordListPanel<ArticleLinesToolbar> panel;
	/**
	 * Key of the line loaded into the form by editLine. It is null while the form holds a new line
	 * or is closed, which is how canSave chooses between insert and update.
	 */
	LongValue currentLine2=null;
	/**
	 * Set after a new line is stored so that the next loadDocument leaves the form editable for
	 * typing another line. loadDocument, canCancel and the edit path of canSave clear it again.
	 */
	boolean reloadPending=false;
	/**
	 * Stored values read by editLine, in the pairs originalDocument/conceptField,
	 * originalClient/commentField, originalWarehouse/priceField, originalCurrency/vatField,
	 * originalDiscount/quantityField and originalTax/discountField. canSave and isEditable compare
	 * the form against them, so they only hold meaningful values while currentLine2 is non-null.
	 */
	Value originalDocument;
	Value originalClient;
	Value originalWarehouse;	
	Value originalCurrency;
	Value originalDiscount;
	Value originalTax;
	/**
	 * Stored value of column 9, mirrored by noWithholdingCheck.
	 */
	boolean originalFlag;
	/**
	 * Key of the first value returned by the document query in loadDocument. It is set to null
	 * first, so a null reference leaves it null.
	 */
	LongValue selectedLine;
	/**
	 * Read from the document in loadDocument; canSave only looks up concept amounts while it is
	 * true. It keeps its old value when that query returns nothing.
	 */
	boolean editable=true;
	/**
	 * Amount written to column 11 by storeLine. editLine loads it from the stored line, and each
	 * reset sets it back to zero.
	 */
	CurrencyValue currentAmount=new CurrencyValue(0, 2);
	/**
	 * Set by editLine to the key of the line's concept reference, and reset to zero everywhere
	 * else.
	 */
	LongValue lastLine=new LongValue(0);
	/**
	 * True when the document query reports the document as already managed. editLine,
	 * deleteSelectedLines and refresh then refuse without permission60, and with it they ask for
	 * confirmation.
	 */
	boolean alreadyManaged=false;

	public LineEditor (ContextMenu owner) {
		// ticket is the lines section, and lineSelection is a condition on its column 0, the
		// column that links each line to its document.
		ticket=InvoiceExpenseLines.getInvoiceExpenseLines();
		lineSelection=new FilterCondition(ticket.getItem(0));
		this.owner=owner;
		// The table callback opens the activated line in the form; row and column are ignored
		// because editLine reads the selection itself.
		lineTable=new SortableTable(InvoiceExpenseLines.getInvoiceExpenseLines(), true, InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0), (row, column) -> {
			editLine();
		}, true);
		form=new LineEntryPanel();
		panel=new PagedRecordListPanel<>(new ArticleLinesToolbar(true), lineTable.getPanel(), form);
		
		// One handler is shared by the five fields below. Enter moves focus to the next control,
		// while Ctrl+Enter, or Enter in the price editor, calls canSave. vatField gets no handler.
		EnterKeyHandler enter=new EnterKeyHandler(this);
		
		form.conceptField.addKeyListener(enter);
		form.conceptField.addFocusListener(new FocusLostHandler(this));
		form.commentField.addKeyListener(enter);
		form.quantityField.addKeyListener(enter);
		form.discountField.addKeyListener(enter);
		form.priceField.init();
		
		form.priceField.addKeyListener(enter);
		// The add button starts a new line; a second listener is added to the same button at the
		// end of the constructor.
		panel.listView.addButton.addListener((ActionEvent e) -> {
			refresh();
		});		
		panel.listView.deleteButton.addListener((ActionEvent e) -> {
			deleteSelectedLines();
		});		
		panel.listView.editButton.addListener((ActionEvent e) -> {
			editLine();
		});		
		panel.listView.viewButton.addListener((ActionEvent e) -> {
			runLineActions();
		});				
		// This button runs duplicateSelectedLines.
		panel.listView.trashButton.addListener((ActionEvent e) -> {
			duplicateSelectedLines();
		});		
		panel.listView.moveUpButton.addListener((ActionEvent e) -> {
			moveSelectionUp();
		});		
		panel.listView.moveDownButton.addListener((ActionEvent e) -> {
			moveSelectionDown();
		});	
		// After confirmation, every displayed line gets a new position matching its display order,
		// and the table is reloaded so the stored order shows. For example, rows shown as keys 7,
		// 3, 9 get positions 1, 2, 3.
		panel.listView.sortButton.addListener((ActionEvent e) -> {
			if (Dialogs.confirmMessage(Messages.get("ordenarLineas"))==0) {
				Vector rows=getDisplayedLines();
				Vector newOrder = new Vector();
				int newPosition=1;
				// The key itself is not used. One position is produced per row, so rows and
				// newOrder have the same length for updateLinePositions.
				for (LongValue key : (Vector<LongValue>)rows) {
					newOrder.add(new IntValue(newPosition++));
				}
				updateLinePositions(rows, newOrder);
				lineTable.reload();
			}			
		});
		panel.listView.sortButton.addListener(new RightClickListener(this));
		form.saveButton.addListener((ActionEvent e) -> {
			canSave();
		});		
		form.cancelButton.addListener((ActionEvent e) -> {
			canCancel();
		});	
		panel.listView.linesButton.addListener((ActionEvent e) -> {
			showLineDetail();
		});
		panel.listView.addButton.addListener(new ContextMenuOpener(this, owner));
		
		// Passes false to lineTable.setBusy, as setEditable shows.
		setEditable(false);
	}
	
	// -------------------------------------------------------------------------------
	/**
	 * Habilita o deshabilita la lista de líneas
	 */
	public void setEditable(boolean editable) { 
		// Forwards the flag unchanged to the table's setBusy; the form's own editability is set
		// separately through form.setEditable.
		lineTable.setBusy(editable); 
	}	

	/**
	 * Loads the lines of the document keyed by line into the table and resets the form; a null key
	 * empties the table. A newRow of -1 calls goBack on the table, 0 or more selects that row
	 * after loading, and any other negative value does neither. It always returns true.
	 */
	public boolean loadDocument(LongValue line, int newRow) {
		currentLine=line;
		// Cleared first, so a null key or a document query with no rows leaves it false.
		alreadyManaged=false;
		if (currentLine==null) lineTable.reset();
		else {
			// buscar las líneas de este documento y cargarlas en la tabla
			Vector links=new Vector();
			links.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)), currentLine));		
			// renumberLines from the base class runs before the records are loaded, so the table
			// shows the renumbered positions.
			renumberLines();
			lineTable.loadRecords(links);
			if (newRow==-1) lineTable.goBack();
			
			// The three values come back in this order and are read by index below: the reference
			// in column 28, series column 2 with the isExpense filter list attached, and column
			// 16. Reordering this list would break the casts.
			Vector fields=new Vector();
			fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(28)));
			FilterList isExpense=new FilterList();
			isExpense.addCriterion(ExpenseInvoiceTable.getInstance().getTablaColumn(), true);
			fields.add(new FilterCondition(Series.getInstance().getItem(2), isExpense));
			fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(16)));
			Vector data=DatabaseSession.getInstance().queryByAgent(ExpenseInvoiceTable.getInstance(), fields, currentLine);
			// With null or empty data, selectedLine and editable keep their previous values and
			// alreadyManaged stays false.
			if ((data!=null) && (data.size()>0)) {
				selectedLine=null;
				ReferenceValue ref=(ReferenceValue)data.elementAt(0);
				if (ref!=null) selectedLine=ref.getKey();
				
				// obtener si puede o si está protegido
				editable=((BooleanValue)data.elementAt(1)).getBoolean();
				alreadyManaged=(Boolean)((Value)data.get(2)).getValue();
			}			
		}
		// Any line open in the form is dropped here without a prompt.
		currentLine2=null;
		lastLine=new LongValue(0);
	
		form.conceptField.clear();
		form.commentField.clear();
		form.quantityField.clear();
		form.discountField.clear();
		form.priceField.clear();
		form.vatField.clear();
		currentAmount=new CurrencyValue(0, 0);
		form.noWithholdingCheck.setChecked(false);
		// Keeps the form open only when canSave has just stored a new line; the flag is consumed
		// here in either case.
		if (!reloadPending) form.setEditable(false);
		reloadPending=false;
		
		if (newRow>-1) lineTable.selectRow(newRow);
		return true;
	}

	/**
	 * Returns false when saving is refused, and true otherwise, including when the form is not
	 * open. New lines go through storeLine. An edited line is compared field by field with the
	 * original values, and only changed columns go to updateLinks. In both cases the form is
	 * cleared and focus returns to the concept field.
	 */
	@Override
	public boolean canSave() {
		// With a page size below 4 on the lines section, the save is refused with the
		// no-privileges message and help topic 4308, before any form check.
		if (InvoiceExpenseLines.getInvoiceExpenseLines().getPageSize()<4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);			
			return false;
		}
		
		// Nothing is open in the form, so there is nothing to store and the call counts as
		// successful.
		if (!form.isEditing()) return true;
		
		// Unless the setting allows zero quantities, a quantity whose long value is 0 moves focus
		// to the quantity field and refuses the save with the error sound. The form keeps its
		// contents.
		if (!((Boolean) ValueCache.getByName("intro_lineas_gastos_permi_cant_0").getValue())) {
			if (form.quantityField.getValue().getNumber().longValue()==0) {
				form.quantityField.getEditor().requestFocus();
				form.quantityField.focus();			    									
				SpeechUtil.playSound("mal.wav");
				return false;
			}
		}
		
		// New-line path: the form stays editable after storing, and reloadPending keeps it so
		// through the next loadDocument, so the user can type the next line at once.
		if (currentLine2==null) {
			storeLine(form.conceptField.getValue(), new TextValue(form.commentField.getText()), form.priceField.getValue(), form.vatField.getValue(), form.noWithholdingCheck.isChecked(), form.quantityField.getValue(), form.discountField.getValue());
			SpeechUtil.playSound("ok.wav");
			lastLine=new LongValue(0);
			form.conceptField.clear();
			form.commentField.clear();
			form.quantityField.clear();
			form.discountField.clear();
			form.priceField.clear();
			form.vatField.clear();
			currentAmount=new CurrencyValue(0, 0);
			form.noWithholdingCheck.setChecked(false);
			
			reloadPending=true;
			
			owner.refresh();
		} else {
			// fields and values are parallel lists, so entry i of values goes to column fields[i].
			// Every branch below adds to both in step, and the vatIndex lookup relies on that.
			Vector fields=new Vector();
			Vector values=new Vector();
			// A changed concept also rewrites columns 7 and 10. With a non-empty concept on an
			// editable document they take columns 1 and 2 of that concept's record; otherwise they
			// get fixed currency values.
			if (!originalDocument.equals(form.conceptField.getValue())) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1));
				values.add(form.conceptField.getValue());
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(10));
				if (!form.conceptField.getValue().isEmpty2() && editable) {					
					// obtener los nuevos importes según el concepto seleccionado
					Vector concepto=new Vector();
					concepto.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(1)));
					concepto.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(2)));
					concepto=DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), concepto, form.conceptField.getSelection().getKey());
					values.add(concepto.firstElement());
					values.add(concepto.elementAt(1));					
				} else {
					values.add(new CurrencyValue(0, 0));
					values.add(new CurrencyValue(10000, 0));
				}
			}
			if (!originalWarehouse.equals(form.priceField.getValue())) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(4));
				values.add(form.priceField.getValue());
			}
			if (!originalCurrency.equals(form.vatField.getValue())) {
				// If the concept branch already queued column 7, the typed VAT value replaces the
				// concept's value in that slot instead of adding column 7 twice. For example,
				// fields [1, 7, 10] gives vatIndex 1.
				int vatIndex=fields.indexOf(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
				if (vatIndex>=0) values.set(vatIndex, form.vatField.getValue());
				else {
					fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
					values.add(form.vatField.getValue());
				}
			}
			if (!originalClient.equals(new TextValue(form.commentField.getText()))) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2));
				values.add(new TextValue(form.commentField.getText()));
			}
			if (!originalDiscount.equals(form.quantityField.getValue())) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(3));
				values.add(form.quantityField.getValue());
			}
			if (!originalTax.equals(form.discountField.getValue())) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(5));
				values.add(form.discountField.getValue());
			}
			if (originalFlag!=form.noWithholdingCheck.isChecked()) {
				fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(9));
				values.add(new BooleanValue(form.noWithholdingCheck.isChecked()));
			}
			reloadPending=false;
			// With no difference, no update is sent and the owner is not refreshed.
			if (fields.size()>0) DatabaseSession.getInstance().updateLinks(InvoiceExpenseLines.getInvoiceExpenseLines(), currentLine2, fields, values);
			
			SpeechUtil.playSound("ok.wav");
			lastLine=new LongValue(0);
			form.conceptField.clear();
			form.commentField.clear();
			form.quantityField.clear();
			form.discountField.clear();
			form.priceField.clear();
			form.vatField.clear();
			currentAmount=new CurrencyValue(0, 0);
			form.noWithholdingCheck.setChecked(false);
			// Unlike the new-line path, editing closes the form and clears currentLine2, so the
			// next entry starts from a closed form.
			form.setEditable(false);
			currentLine2=null;
			if (fields.size()>0) owner.refresh();
		}
		// The focus request is queued on the event dispatch thread, so it runs after the events
		// already pending rather than inside the current key or button handler.
		SwingUtilities.invokeLater(() -> {
			form.conceptField.focus();
		});
		return true;
	}

	/**
	 * Returns false only when there are unsaved changes and the user does not confirm discarding
	 * them. Otherwise it clears and closes the form, drops the edited line key and the
	 * reloadPending flag, and returns true.
	 */
	@Override
	public boolean canCancel() {
		if (isEditable()) if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar"))!=0) return false;
		currentLine2=null;
		lastLine=new LongValue(0);
		form.conceptField.clear();
		form.commentField.clear();
		form.quantityField.clear();
		form.discountField.clear();
		form.priceField.clear();
		form.vatField.clear();
		currentAmount=new CurrencyValue(0, 0);
		form.noWithholdingCheck.setChecked(false);
		form.setEditable(false);
		reloadPending=false;
		return true;
	}

	/**
	 * Hands over the container that holds the toolbar, the table and the form.
	 */
	@Override
	public WatermarkedPanel createUpdateTask() {
		return panel;
	}

	/**
	 * Reports unsaved changes rather than whether editing is allowed. It is false when the form is
	 * closed. For a new line it is true once a concept is chosen. For an edited line it is true if
	 * the concept, comment, price, VAT or check box differ from the stored values.
	 */
	@Override
	public boolean isEditable() {
		if (form.isEditing()) {
			if (currentLine2==null) 	return !form.conceptField.getValue().isEmpty2();
			if (!originalDocument.equals(form.conceptField.getValue())) return true;
			if (!originalClient.equals(new TextValue(form.commentField.getText()))) return true;
			if (!originalWarehouse.equals(form.priceField.getValue())) return true;
			if (!originalCurrency.equals(form.vatField.getValue())) return true;
			if (originalFlag!=form.noWithholdingCheck.isChecked()) return true;
			return false;
		} else return false;
	}

	/**
	 * Empezar a introducir una línea nueva
	 *
	 */
	@Override
	public void refresh() {
		// canCancel may prompt, and when it returns true it has already cleared and closed the
		// form, so any early return below leaves the form closed.
		if (canCancel()) {
			// empezar a teclear una nueva
			currentLine2=null;
			// The owner is asked to save before a new line is started. With no current document,
			// the form stays closed.
			owner.save();
			if (currentLine!=null) {
				// Same guard as in editLine and deleteSelectedLines: without permission60 a
				// managed document is refused, and with it the user must confirm.
				if (this.alreadyManaged) {
					if (!RolePermissions.permission60) {
						Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
						return;
					}
					if (Dialogs.confirmMessage(Messages.get("atencion")+".\n"+
											   Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+
											   Messages.get("deseasContinuar"))!=0) return;
				}
				
				lastLine=new LongValue(0);

			    form.conceptField.clear();
			    form.commentField.clear();
			    
				// A setting decides whether the quantity starts with the configured default
				// quantity or empty.
				if ((Boolean) ValueCache.getByName("intro_lineas_gastos_poner_cant_1").getValue()) {
				    form.quantityField.setValue(ValueCache.getByName("cantidad_por_omision_en_gastos"));
				} else form.quantityField.clear();
				
			    form.discountField.clear();
			    form.priceField.clear();
			    form.vatField.clear();
				currentAmount=new CurrencyValue(0, 0);
				form.noWithholdingCheck.setChecked(false);
			    form.setEditable(true);
			    form.conceptField.focus();
			}
		}
	}

	@Override
	public Vector getSelectedLines() {
		// Keys of the selected rows as the table reports them; deleteSelectedLines uses the same
		// call.
		return lineTable.getPageKeys();
	}

	@Override
	public Vector getDisplayedLines() {
		// All rows shown in the table, in display order. The sort button and the position count in
		// storeLine rely on this.
		return lineTable.getAllRows();
	}
	

	/**
	 * Editar la línea seleccionada
	 *
	 */
	public void editLine() {
		// Without a current selection nothing happens; when several rows are selected, only the
		// first key is edited.
		if (lineTable.getCurrentPageKeys()==null) return;
		
		if (this.alreadyManaged) {
			if (!RolePermissions.permission60) {
				Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
				return;
			}
			if (Dialogs.confirmMessage(Messages.get("atencion")+".\n"+
									   Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+
									   Messages.get("deseasContinuar"))!=0) return;
		}
		
		// Indexes 0 to 7 of data follow the order of the list built below, which is columns 1, 2,
		// 4, 7, 9, 3, 5 and 11. Adding or moving a column there means moving the matching read.
		currentLine2=(LongValue)lineTable.getCurrentPageKeys().elementAt(0);
    	Vector fields=new Vector();
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(4)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(9)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(3)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(5)));
    	fields.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(11)));
		Vector data=DatabaseSession.getInstance().queryByAgent(InvoiceExpenseLines.getInvoiceExpenseLines(), fields, currentLine2);
		originalDocument=(Value)data.elementAt(0);
		// The stored concept must be a ReferenceValue, because its key is taken here.
		lastLine=((ReferenceValue)originalDocument).getKey();
		originalClient=(Value)data.elementAt(1);
		originalWarehouse=(Value)data.elementAt(2);
		originalCurrency=(Value)data.elementAt(3);
		// getValue of column 9 must return a Boolean for this unboxing cast to succeed.
		originalFlag=(Boolean) ((Value)data.elementAt(4)).getValue();
		originalDiscount=(Value)data.elementAt(5);
		originalTax=(Value)data.elementAt(6);
		currentAmount=(CurrencyValue)data.elementAt(7);
		
		
		// The form receives the stored values in the same pairs that canSave later compares.
		form.conceptField.setValue(originalDocument);
		form.commentField.setText(originalClient.asText());
		form.quantityField.setValue(originalDiscount);
		form.discountField.setValue(originalTax);
		form.priceField.setValue(originalWarehouse);
		form.vatField.setValue(originalCurrency);
		form.noWithholdingCheck.setChecked(originalFlag);
		
		form.setEditable(true);
		form.conceptField.focus();
	}

	/**
	 * Inserts one new line for the current document, with column 0 set to the document key. The
	 * canSave call passes the concept, comment, price, VAT, check box, quantity and discount
	 * values, in that order. Concept, VAT, currentAmount, comment, quantity, discount, price and
	 * the check box then go to columns 1, 7, 11, 2, 3, 5, 4 and 9.
	 */
	private void storeLine(Value concepto, Value descripcion, Value descuento, Value documento, boolean error, Value cantidad, Value final2) {
		// insertar una nueva línea
		Vector fields=new Vector();
    	Vector values=new Vector();
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0));
    	values.add(currentLine);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(1));
    	values.add(concepto);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(7));
    	values.add(documento);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(11));
    	values.add(currentAmount);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(2));
    	values.add(descripcion);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(3));
    	values.add(cantidad);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(5));
    	values.add(final2);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(4));
    	values.add(descuento);
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(9));
    	values.add(new BooleanValue(error));
		// Column 10 is filled from column 2 of the concept's record, looked up through the form's
		// concept selection rather than the concepto argument. When that query returns null, the
		// column is left out.
		Vector concepto2=new Vector();
		concepto2.add(new FilterCondition(ExpenseConceptTable.getInstance().getItem(2)));
		concepto2=DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), concepto2, form.conceptField.getSelection().getKey());
    	if (concepto2!=null) {
        	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(10));
        	values.add(concepto2.elementAt(0));    		
    	}
    	
    	// posición de la nueva línea al final de la lista
    	fields.add(InvoiceExpenseLines.getInvoiceExpenseLines().getFirstItem());
    	// New lines go last: with 3 rows shown, the position column gets 4.
    	values.add(new IntValue(lineTable.getAllRows().size()+1));

		// fields and values are passed to firstRecord as parallel lists.
		DatabaseSession.getInstance().firstRecord(InvoiceExpenseLines.getInvoiceExpenseLines(), fields, values, false);
	}

	/**
	 * Abrir la ficha vinculada o la dirección indicada en la línea seleccionada
	 *
	 */
	public void runLineActions() {
		// Works on the first selected line only; nothing happens without a selection.
		if (lineTable.getCurrentPageKeys()==null) return;
		lineTable.refreshColumns();
		
		// The column list is cloned, so trimming it below does not change the table's own columns.
		Vector fields=(Vector)lineTable.getColumns().clone();
		// conservar solo las columnas con fichas vinculadas o con direcciones
		for (int i=fields.size()-1; i>=0; i--) {
			if (!(((((FilterCondition)fields.elementAt(i)).column instanceof ListField) && (((ListField)((FilterCondition)fields.elementAt(i)).column).getSource() instanceof AttachmentBaseTable)))
				 &&
				((!(((FilterCondition)fields.elementAt(i)).column instanceof LookupField) || (((LookupField)((FilterCondition)fields.elementAt(i)).column).getWidth()!=1))))  fields.removeElementAt(i);
		}
		// One value comes back per kept column, in the same order, so index advances together with
		// i.
		Vector tables=DatabaseSession.getInstance().queryByAgent(InvoiceExpenseLines.getInvoiceExpenseLines(), fields, (LongValue)lineTable.getCurrentPageKeys().elementAt(0));
		int index=0;
		for (int i=0; i<fields.size(); i++) {
			if ((((FilterCondition)fields.elementAt(i)).column instanceof ListField) && (((ListField)((FilterCondition)fields.elementAt(i)).column).getSource() instanceof AttachmentBaseTable)) {
				// The first linked record with a key above 0 is opened and the method stops; keys
				// of 0 or less are skipped.
				LongValue value=((ReferenceValue)tables.elementAt(index++)).getKey();
				if (value.getLong()>0) {
					MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)((FilterCondition)fields.elementAt(i)).column).getSource(), value);
					return;
				}
			} else {
				if ((((FilterCondition)fields.elementAt(i)).column instanceof LookupField) && (((LookupField)((FilterCondition)fields.elementAt(i)).column).getWidth()==1)) {
					TextValue value=(TextValue)tables.elementAt(index++);
					// The first non-blank text is opened as an address and blank texts are
					// skipped. If no column qualifies, the method does nothing.
					if (value.getText().trim().length()>0) {
						DeviceUtils.openUrl(value.getText());
						return;
					}
				}
			}
		}
	}
	
    /**
     * Borrar las líneas seleccionadas
     *
     */
    public void deleteSelectedLines() {
		// With no selected rows nothing happens.
		if (lineTable.getPageKeys().size()==0) return;
		
		if (this.alreadyManaged) {
			if (!RolePermissions.permission60) {
				Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
				return;
			}
			if (Dialogs.confirmMessage(Messages.get("atencion")+".\n"+
									   Messages.get("esteDocumentoYaHaSidoGestionado")+".\n"+
									   Messages.get("deseasContinuar"))!=0) return;
		}
		
		// The confirmation shows the number of selected rows, for example "3" for three rows. An
		// answer of 0 confirms; each key is then deleted on its own, followed by a single owner
		// refresh.
		if (Dialogs.confirmMessage(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[]{String.valueOf(lineTable.getPageKeys().size())}))==0) {
			for (LongValue key : (Vector<LongValue>)lineTable.getPageKeys()) {
				DatabaseSession.getInstance().deleteRecord(InvoiceExpenseLines.getInvoiceExpenseLines(), key);
			}						
			owner.refresh();
		}
    }

    /**
     * Copiar todas las líneas seleccionadas
     *
     */
    public void duplicateSelectedLines() {
		// Without a current document nothing happens.
		if (currentLine!=null) {
	    	Vector links=new Vector();
			links.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)), currentLine));
			// The search is limited to lines of the current document by the column 0 condition.
			// Each returned reference's key is passed to attachAgent, and then the owner refreshes
			// once.
			Vector fichas=RecordSearchDialog.searchFichasWithMode(InvoiceExpenseLines.getInvoiceExpenseLines(), links, DatabaseSession.getInstance(), true);
			for (ReferenceValue ref : (Vector<ReferenceValue>)fichas) {
				DatabaseSession.getInstance().attachAgent(InvoiceExpenseLines.getInvoiceExpenseLines(), ref.getKey());
			}
			owner.refresh();
		}
    }

	/**
	 * The same lines section and column 0 link condition used to filter by document elsewhere;
	 * getSelection builds a new condition on each call.
	 */
	@Override
	public Section getTicket() { return InvoiceExpenseLines.getInvoiceExpenseLines(); }
	@Override
	public FilterCondition getSelection() { return new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getItem(0)); }

    /**
     * Lanzar el explorador con los datos de las líneas de este documento
     *
     */
    public void showLineDetail() {
    	Vector vector=new Vector();
    	if (currentLine!=null) {
    		// Without a current document the filter vector stays empty, and the listing gets only
    		// the owner's search criteria.
    		vector.add(new FilterNode(getSelection(), currentLine));
    	}
    	MenuActions.showListingWithModel(getTicket(), vector, owner.getSearchCriteria());    	
    }
	

	/** Loads the lines of the given record (TicketLinesBase.loadLines), as loadDocument does. */
	@Override
	public boolean loadLines(LongValue lineId, int index) {
		// index is passed on as newRow, so -1 calls goBack and 0 or more selects that row.
		return loadDocument(lineId, index);
	}
}
