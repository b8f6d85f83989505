/*
 * Adds journal-entry editing to the ContextMenu base for the AttachmentBaseTable passed in. The
 * constructor adds toolbar buttons and menu items: a ledger-line listing, a traceability button
 * that opens the records linked to the selected entry, and VAT-fill, breakdown and export actions
 * that work on one record or on every displayed line. It also adds a quick-add popup with one item
 * per template. collectRowValues and collectLinks lay out fields and linked-list tabs, saveRecord
 * and confirmDiscardChanges add date and balance warnings, and assignCode remaps line accounts and
 * concepts before the base call. saveFavorite builds a new entry from a template, substituting the
 * user's answers into template text and evaluating amounts with a small recursive-descent parser
 * (evaluate, parseSum, parseProduct, parseUnary).
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.a.C.a.exports.SpreadsheetTransfer;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.editor.JournalEntryPanel;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.AccountingEntryDefinitionTable;
import com.taltetec.G4100.tables.AccountingQuestionDefinitionTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountingVatDefinitionTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.AutoEntryDefinitions;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.CostLine;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Component;
import java.util.Vector;

import javax.script.ScriptException;
import javax.swing.SortOrder;

/**
 * In the actions below, mode 1 uses the single key in selection and mode 3 uses every line
 * displayed in resultList; any other mode leaves the record list empty, so the action does
 * nothing.
 */
public class EntryEditor extends ContextMenu {
	/** The list of the journal entries this view browses (the view's selection2). */
	SortableTable resultList;

	/**
	 * Builds the base view, then appends buttons and menu items to the panel layout; a later step
	 * can rely on the quickAddPopup created or extended here.
	 */
	public EntryEditor(AttachmentBaseTable s) {
		super(s);
		// With no accounting the window is not built (ContextMenu says so): nothing to add to it.
		if (panel == null)
			return;
		// Aliases the base class's selection2 so that the mode 3 branches read their lines from
		// the same table the user sees.
		resultList = selection2;
		getPanelLayout().addSeparator();
		ImageButton ib2 = new ImageButton("lineas-doc.png",ThemeManager.largeSpacing);
		ib2.setTooltip(Messages.format("listadoDe1",new String[] {Messages.get("lineas")}));
		ib2.addActionListener3((e) -> {
			// Opens a listing driven by column 0 of the ledger-entry table.
			openListing(LedgerEntry.fromRegistry().getColumn(0));
		});
		getPanelLayout().addChild(ib2);
		ImageButton ib = new ImageButton("trazabilidad.png",ThemeManager.largeSpacing);
		ib.setTooltip(Messages.get("trazabilidad"));
		//AÑADO TRAZABILIDAD
		ib.addActionListener3((e) -> {
			//UNICO RECORD
			if (mode==1) {
				//RECUPERO APUNTE
				LongValue current = (LongValue) selection.firstElement();
				//CREO VECTOR DE COLUMNAS A CONSULTAR
				Vector cols = new Vector();
				// Each condition's position in cols is its case number in the switch below: 0 to 6
				// are columns 7 to 12 and 18, 7 and 8 go through the list fields in columns 16 and
				// 17, and 9 to 11 are columns 20, 21 and 25.
				cols.add(new FilterCondition(s.getColumn(7)));
				cols.add(new FilterCondition(s.getColumn(8)));
				cols.add(new FilterCondition(s.getColumn(9)));
				cols.add(new FilterCondition(s.getColumn(10)));
				cols.add(new FilterCondition(s.getColumn(11)));
				cols.add(new FilterCondition(s.getColumn(12)));
				cols.add(new FilterCondition(s.getColumn(18)));
				// Entries 7 and 8 filter column 0 of the fiscal and accounting amortization line
				// tables through the ListField columns 16 and 17, instead of naming a plain column
				// of s.
				cols.add(new FilterCondition(FiscalAmortizationLineTable.getInstance().getColumn(0),new FilterList((ListField)s.getColumn(16),true)));
				cols.add(new FilterCondition(AccountingAmortizationLineTable.getInstance().getColumn(0),new FilterList((ListField)s.getColumn(17),true)));
				cols.add(new FilterCondition(s.getColumn(20)));
				cols.add(new FilterCondition(s.getColumn(21)));
				cols.add(new FilterCondition(s.getColumn(25)));
				
				// The loop reads values as one value per condition, in cols order, for the entry
				// whose key is current.
				Vector values = DatabaseSession.current().queryByAgent(s, cols, current);
				for (int i=0;i<values.size();i++) {
					// Only values whose long content is greater than zero open a window, and the
					// loop never breaks, so an entry linked to several records opens one window
					// for each of them.
					if ((Long)((Value)values.elementAt(i)).getValue()>0) {
						switch(i) {
							case 0:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)InvoiceListView.getInvoiceView(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 1:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)CollectionsList.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 2:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)CollectionRemittance.findInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 3:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)PurchaseInvoice.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 4:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)PaymentTable.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 5:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)PaymentRemittance.findInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 6:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)ExpenseInvoiceTable.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
							
							// Both amortization lookups lead to the same fixed-asset detail view,
							// opened on the key that was found.
							case 7:
							case 8:
								MenuActions.showEntityDetail(FixedAssetModule.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 9:
								MenuActions.showEntityDetail(TrasvaseTable.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 10:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)LaborExpense.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							case 11:
								MenuActions.showRecordEditorFor((AttachmentBaseTable)BankEntryTable.getInstance(), ((ReferenceValue)values.elementAt(i)).getKey());
								break;
						
							default:
						}
					}
				}
			}
			
		});
		// The same button also responds to mouse events through a popup listener bound to this
		// editor and s.
		ib.addMouseListener2(new TablePopupListener(this, s));
		getPanelLayout().addSeparator();
		getPanelLayout().addChild(ib);
		//ADD BOTON CALCULO IVA POSTERIOR
		if (s.getCount()>=4) {
			SmallActionMenuItem ka2 = new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), Messages.get("rellenarIva"), (f) ->  {
				Vector apuntes = new Vector();
				//UNICO RECORD
				if (mode == 1) apuntes.add((LongValue)selection.elementAt(0));
				else
					//VARIOS RECORDS
					if (mode == 3) {
						apuntes.addAll(resultList.getDisplayedLines());
					}
				// With a mode other than 1 or 3, apuntes stays empty and no dialog or thread is
				// started.
				if (apuntes!=null && apuntes.size()>0) {
					ProgressDialog pd2 = new ProgressDialog(Messages.get("rellenarIva"),false,true);
					// The progress total is always set, but the dialog is shown only when there
					// are two or more entries, so a single entry runs without visible progress.
					pd2.setProgress(apuntes.size());
					if (apuntes.size()>1) pd2.showDialog();
					// Work runs on a separate thread. The cancel flag is checked after each entry
					// is processed, so cancelling stops before the next entry, never in the middle
					// of one.
					new Thread(()->{
						int num=0;
						for (LongValue apunte: (Vector<LongValue>)apuntes) {
							// The second argument is true only for a single-entry run; num counts
							// the entries for which generateVatLines returned true.
							if (InvoiceAccounting.generateVatLines(apunte, apuntes.size()==1)) num++;
							pd2.reset();
							if (pd2.isCancelled()) break;
						}
						pd2.close();
						//MOSTRAR MENSAJE FINAL
						if (apuntes.size()>1) {
							// The summary message appears only for multi-entry runs, and the view
							// is refreshed only if at least one entry was filled.
							Dialogs.showInfo(Messages.format("seHaRellenadoElIvaDe1Asientos", new String[] {String.valueOf(num)}));
						}
						if (num>0) refresh();
					}).start();
				}
			});
			getPanelLayout().cellEditor.addChild(ka2);
			//AÑADO FAVORITOS
			Vector plantillas = DatabaseSession.current().queryDefault(AutoEntryDefinitions.getInstance(), new Vector());
			if (plantillas.size()>0) {
				//SI NO EXISTE CREO EL MENU
				if (getPanelLayout().quickAddPopup==null) {
					getPanelLayout().quickAddPopup = new PopupMenuPanel();
					ActionMenuItem km = new ActionMenuItem(null,Messages.get("nuevo")+" (F8)", (f) ->  {
						relinkRecords();
					});
					getPanelLayout().quickAddPopup.addChild(km);
				}
				// Each item captures its own ref, so clicking it passes that template's key to
				// saveFavorite.
				for (ReferenceValue ref: (Vector<ReferenceValue>)plantillas) {
					ActionMenuItem km = new ActionMenuItem(null,ref.asText(), (f) ->  {
						saveFavorite(ref.getKey());
					});
					getPanelLayout().quickAddPopup.addChild(km);
				}
			}
		}
		// Export goes in the export menu and hands the chosen ledger keys to SpreadsheetTransfer;
		// nothing is exported when the list is empty.
		getPanelLayout().exportMenu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "EI2", (f) -> {
			Vector apuntes = new Vector();
			//EXPORTAR UNA LINEA
			if (mode == 1) {
				apuntes.add((LongValue)selection.get(0));
			}
			//EXPORTAR VARIAS LINEAS
			else if (mode == 3) {
				apuntes = resultList.getDisplayedLines();
			}
			if (!apuntes.isEmpty()) {
				SpreadsheetTransfer.exportSpreadsheet(apuntes);
			}
		}));
		// The breakdown action gathers keys the same way as the VAT fill and hands them to a
		// RowRebalanceThread.
		getPanelLayout().cellEditor.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), Messages.format("desglosar1", new String[] {Messages.get("apuntes")}), (f) -> {
			Vector apuntes = new Vector();
			if (mode == 1) {
				apuntes.add((LongValue)selection.get(0));
			}
			else if (mode == 3) {
				apuntes.addAll(resultList.getDisplayedLines());
			}
			
			if (!apuntes.isEmpty()) {
				ProgressDialog pd2 = new ProgressDialog(Messages.format("desglosar1", new String[] {Messages.get("apuntes")}),false,true);
				// As with the VAT fill, the progress total and the dialog are used only for more
				// than one entry.
				if (apuntes.size()>1) {
					pd2.setProgress(apuntes.size());
					pd2.showDialog();
				}
				// The thread receives this editor, a label, the key list and the progress dialog;
				// it runs apart from the calling thread.
				new RowRebalanceThread(this,"Desglosar apuntes",apuntes,pd2).start();
			}
		}));
	}
	/**
	 * tipos holds groups of rows, and each row is a vector of panels; new panels always go into
	 * the last row of the last group. A column gets a panel only when isFilterable returns false.
	 * Columns 1, 2 and 5 fill the current row, columns 4, 19, 3 and 14 fill a new row, and a
	 * further empty row is appended after them.
	 */
	@Override
	protected void collectRowValues(Vector tipos, Vector tabs, Vector panelNames,Vector panels) {
		//CUENTA
		if (!source.getColumn(1).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(1))));
		//CONCEPTO
		if (!source.getColumn(2).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(2))));
		//NRO DOCUMENTO
		if (!source.getColumn(5).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(5))));
		
		((Vector)tipos.lastElement()).add(new Vector());
		// The empty row appended just above is now the last one, so these four columns land on the
		// second row.
		if (!source.getColumn(4).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(4))));
		if (!source.getColumn(19).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(19))));
		if (!source.getColumn(3).isFilterable())
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getColumn(3))));
		// The panel for column 14 is added and its first control is disabled right away, so the
		// column is shown but cannot be typed into.
		if (!source.getColumn(14).isFilterable()) {
			((Vector)((Vector)tipos.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(14))));
			((BaseField)((BasePanel)((Vector)((Vector)tipos.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
		}
		((Vector)tipos.lastElement()).add(new Vector());
		// Column 6 gets its own named panel; the name and the panel vector are added together,
		// which keeps panelNames and panels parallel by index.
		if (!source.getColumn(6).isFilterable()) {
			panelNames.add(Messages.get("observaciones"));
			panels.add(new Vector());
			((Vector)panels.lastElement()).add(new Vector());
			((Vector)((Vector)panels.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getColumn(6))));
		}
		// Columns 24, 22, 23 and 13 each get a tab vector of their own holding one panel, and that
		// panel's first control component is disabled.
		if (!source.getColumn(24).isFilterable()) {
			tabs.add(new Vector());
			((Vector)tabs.lastElement()).add(new ListPanel(new FilterCondition(source.getColumn(24))));
			((BaseField)((BasePanel)((Vector)tabs.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
		}
		if (!source.getColumn(22).isFilterable()) {
			tabs.add(new Vector());
			((Vector)tabs.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(22))));
			((BaseField)((BasePanel)((Vector)tabs.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
		}
		if (!source.getColumn(23).isFilterable()) {
			tabs.add(new Vector());
			((Vector)tabs.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(23))));
			((BaseField)((BasePanel)((Vector)tabs.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
		}
		if (!source.getColumn(13).isFilterable()) {
			tabs.add(new Vector());
			((Vector)tabs.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(13))));
			((BaseField)((BasePanel)((Vector)tabs.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
		}
		// A trailing empty tab vector is always appended, whichever columns were added.
		tabs.add(new Vector());
	}
	/**
	 * tabs holds names and tabPanels holds the matching panel vectors at the same index. Each
	 * linked list is added only when its table's access level is above 1. The ledger tab is
	 * inserted at index 0, while the VAT and cost tabs are appended.
	 */
	@Override
	protected void collectLinks(Vector tabs, Vector tabPanels) {
		//APUNTES
		if (LedgerEntry.fromRegistry().getAccessLevel()>1) {
			tabs.insertElementAt(Messages.get("apuntes"), 0);
			tabPanels.insertElementAt(new Vector(), 0);
			((Vector)tabPanels.firstElement()).add(new Vector());
			JournalEntryPanel apuntes = new JournalEntryPanel(this);
			// The ledger tab always sits at index 0 because it was inserted there, so its
			// selectedIndex is fixed at 0.
			apuntes.selectedIndex = 0;
			((Vector)((Vector)tabPanels.firstElement()).lastElement()).add(new InfoPanel("",apuntes));
			attachItem(apuntes);
		}
		//LINEAS DE IVA
		if (VatLines.getVatLines().getAccessLevel()>1) {
			tabs.add(Messages.get("IVA"));
			tabPanels.add(new Vector());
			((Vector)tabPanels.lastElement()).add(new Vector());
			ListEditor rev = new ListEditor(this,VatLines.getVatLines(),VatLines.getVatLines().getColumn(0),(e)->refresh());
			// The index is read after the add, so it is this tab's own position. If tabs held two
			// names before, the ledger tab goes to 0, VAT lands at 3 (size 4 minus 1) and cost at
			// 4.
			rev.selectedIndex = tabs.size()-1;
			((Vector)((Vector)tabPanels.lastElement()).lastElement()).add(new InfoPanel("",rev));
			attachItem(rev);
		}
				
		if (CostLine.getInstance().getAccessLevel()>1) {
			tabs.add(Messages.get("coste"));
			tabPanels.add(new Vector());
			((Vector)tabPanels.lastElement()).add(new Vector());
			// Cost lines use the same pattern as VAT: linked by the cost table's column 0, with a
			// refresh of this view whenever the list editor reports a change.
			ListEditor rev = new ListEditor(this,CostLine.getInstance(),CostLine.getInstance().getColumn(0),(e)->refresh());
			rev.selectedIndex = tabs.size()-1;
			((Vector)((Vector)tabPanels.lastElement()).lastElement()).add(new InfoPanel("",rev));
			attachItem(rev);
		}
	}
	
	@Override
	public void saveRecord(boolean insert) {
		// The base save runs first; the checks below only warn and never undo the save.
		super.saveRecord(insert);
		// Only in mode 1. The method reads the saved entry's column 1 as a date, and columns 6, 7
		// and 8 of the accounting record for the controller's current key as start, end and
		// last-close dates.
		if (mode == 1) {
			//ALERTAR SI FECHA NO VALIDA
			Vector colsAsiento = new Vector();
			colsAsiento.add(new FilterCondition(source.getColumn(1)));
			Vector filasAsiento = DatabaseSession.current().queryByAgent(source, colsAsiento, (LongValue)selection.elementAt(0));
			Vector cols = new Vector();
			cols.add(new FilterCondition(AccountingTable.getInstance().getColumn(6)));
			cols.add(new FilterCondition(AccountingTable.getInstance().getColumn(7)));
			cols.add(new FilterCondition(AccountingTable.getInstance().getColumn(8)));
			Vector conex = DatabaseSession.current().queryByAgent(AccountingTable.getInstance(), cols, controller.getCurrentValue().getKey());
			//ENCONTRADO
			if (filasAsiento!=null && conex!=null) {
				CalendarDate fechaApunte = (CalendarDate)filasAsiento.firstElement();
				CalendarDate inicioEjercicio = (CalendarDate)conex.firstElement();
				CalendarDate finEjercicio = (CalendarDate)conex.elementAt(1);
				CalendarDate lastClose = (CalendarDate)conex.elementAt(2);
				// Because && binds tighter than ||, each bound is tested only when that bound is
				// non-empty. A date before the start or after the end triggers the first message.
				if (!inicioEjercicio.isEmpty2() && inicioEjercicio.compareWith(fechaApunte)>0 ||
					!finEjercicio.isEmpty2() && finEjercicio.compareWith(fechaApunte)<0) {
					Dialogs.showError(Messages.get("laFechaIntroducidaNoPareceValida"));
				}
				// A date on or before a non-empty last close triggers the second message. Both
				// messages can appear for one save, for example when a date lies before the start
				// and the close is later than it.
				if (!lastClose.isEmpty2() && lastClose.compareWith(fechaApunte)>=0) {
					Dialogs.showError(Messages.get("atencionFechaYaConsolidada"));
				}
			}
		}
	}
	
	//COMPROBAR DESCUADRES
	public boolean checkBalance = true;
	@Override
	protected boolean confirmDiscardChanges() {
		// The imbalance prompt runs only if the base method already agreed to discard,
		// checkBalance is on, and the editor is in mode 1.
		boolean discard = super.confirmDiscardChanges();
		if (discard && checkBalance && mode == 1) {
			// Column 13 is looked up in extras by an equal FilterCondition, and its value is read
			// at the same index of selection; this relies on column 13 being among the extras.
			int index = extras.indexOf(new FilterCondition(source.getColumn(13)));
			long descuadre = (Long)((Value)selection.elementAt(index)).getValue();
			// A non-zero imbalance asks for confirmation; any answer other than 0 returns false
			// and keeps the record open.
			if (descuadre != 0 && Dialogs.confirmMessage(Messages.get("atencionAsientoDescuadrado")) != 0) return false;
		}
		return discard;
	}
	/**
	 * Before the base assignment, points each line of entry entryKey at the account and concept with
	 * the same code under linea's key, creating any that are missing.
	 */
	@Override
	protected void assignCode(Component btn, LongValue entryKey, NumericValue debe, ReferenceValue linea) {
		// Reads key, account and concept of every ledger line whose column 0 equals entryKey, so
		// each grid row is [line key, account ref, concept ref].
		Vector fil1 = new Vector();
		fil1.add(new FilterCondition(LedgerEntry.fromRegistry().getPrimaryColumn()));
		fil1.add(new FilterCondition(LedgerEntry.fromRegistry().getColumn(1)));
		fil1.add(new FilterCondition(LedgerEntry.fromRegistry().getColumn(2)));
		Vector cond2 = new Vector();
		cond2.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getColumn(0)),entryKey));
		Vector grid = DatabaseSession.current().queryFromStart(LedgerEntry.fromRegistry(), fil1, cond2);
		for (Vector row: (Vector<Vector>)grid) {
			Vector cols = new Vector();
			cols.add(LedgerEntry.fromRegistry().getColumn(1));
			cols.add(LedgerEntry.fromRegistry().getColumn(2));
			Vector values = new Vector();
			
			//BUSCAR O CREAR CUENTA
			Vector col2 = new Vector();
			// Matches accounts whose auxiliary field equals the line account's range and whose
			// column 0 equals linea's key.
			col2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),((ReferenceValue)row.elementAt(1)).getRange()));
			col2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getColumn(0)),linea.getKey()));
			Vector query;
			query = DatabaseSession.current().queryUnsorted(AccountTable.getInstance(), col2);
			// When no account matches, findOrCreateRecord is given the range text, the tag's
			// value6 and linea's key; its result becomes the single element of query.
			if (query.isEmpty()) query.add(InvoiceAccounting.findOrCreateRecord(((ReferenceValue)row.elementAt(1)).getRange().getText(), ((ReferenceValue)row.elementAt(1)).getTag().getValue6(), linea.getKey()));
			values.add((Value)query.firstElement());
			//BUSCAR O CREAR CONCEPTO
			Vector col3 = new Vector();
			// Concepts are matched the same way, by the line concept's range and linea's key in
			// column 0.
			col3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),((ReferenceValue)row.elementAt(2)).getRange()));
			col3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getColumn(0)),linea.getKey()));
			query = DatabaseSession.current().queryUnsorted(ConceptTable.getInstance(), col3);
			if (query.isEmpty()) {
				Vector colsProperties = new Vector();
				colsProperties.add(ConceptTable.getInstance().getAuxiliaryField());
				colsProperties.add(ConceptTable.getInstance().getColumn(1));
				colsProperties.add(ConceptTable.getInstance().getColumn(0));
				Vector valuesProperties = new Vector();
				valuesProperties.add(((ReferenceValue)row.elementAt(2)).getRange());
				valuesProperties.add(((ReferenceValue)row.elementAt(2)).getTag());
				valuesProperties.add(linea.getKey());
				// A missing concept is inserted with the range, the tag and linea's key in the
				// auxiliary field, column 1 and column 0, in that order.
				query.add(DatabaseSession.current().firstRecord(ConceptTable.getInstance(), colsProperties, valuesProperties, true));
			}
			values.add((Value)query.firstElement());
			// cols and values are in the same order, so the line's column 1 gets the account and
			// column 2 gets the concept.
			DatabaseSession.current().updateLinks(LedgerEntry.fromRegistry(), (LongValue)row.elementAt(0), cols, values);
		}
		// The base assignment runs only after every line of the entry has been repointed.
		super.assignCode(btn, entryKey, debe, linea);
	}
	//FAVORITOS
	private void saveFavorite(LongValue plantilla) {
		// In mode 3 edit mode is switched off first. The template is applied only when cancel2
		// returns true; otherwise nothing is read or written.
		if (mode == 3) setEditMode(false);
		if(cancel2()) {
			//RECUPERAR CUENTAS INVOLUCRADAS
			Vector condiciones = new Vector();
			condiciones.add(new FilterCondition(AutoEntryDefinitions.getInstance().getColumn(1)));
			Vector cuentasAutomaticas;
			// Element 0 of the result, the template's column 1, is read below as a reference; a
			// positive key there selects the quick-entry dialog.
			cuentasAutomaticas = DatabaseSession.current().queryByAgent(AutoEntryDefinitions.getInstance(), condiciones, plantilla);
			//RECUPERAR PREGUNTAS
			Vector columnasPreguntas = new Vector();
			columnasPreguntas.add(new FilterCondition(AccountingQuestionDefinitionTable.getInstance().getColumn(1)));
			columnasPreguntas.add(new FilterCondition(AccountingQuestionDefinitionTable.getInstance().getColumn(2)));
			Vector condPreguntas = new Vector();
			condPreguntas.add(new FilterNode(new FilterCondition(AccountingQuestionDefinitionTable.getInstance().getColumn(0)),plantilla));
			// Questions come sorted ascending by the table's sort column; each row is [label text,
			// type code].
			Vector preguntas = DatabaseSession.current().queryOrderedFull(AccountingQuestionDefinitionTable.getInstance(), columnasPreguntas, condPreguntas, 0, new FilterCondition(AccountingQuestionDefinitionTable.getInstance().getSortColumn()),SortOrder.ASCENDING,false);
			//RECUPERAR LINEAS
			Vector cols = new Vector();
			cols.add(new FilterCondition(AccountingEntryDefinitionTable.getInstance().getColumn(1)));
			cols.add(new FilterCondition(AccountingEntryDefinitionTable.getInstance().getColumn(2)));
			cols.add(new FilterCondition(AccountingEntryDefinitionTable.getInstance().getColumn(3)));
			cols.add(new FilterCondition(AccountingEntryDefinitionTable.getInstance().getColumn(4)));
			Vector cond = new Vector();
			cond.add(new FilterNode(new FilterCondition(AccountingEntryDefinitionTable.getInstance().getColumn(0)),plantilla));
			// Template lines are read in sort order as [account code, concept code, column 3 text,
			// amount expression].
			Vector asientos = DatabaseSession.current().queryOrderedFull(AccountingEntryDefinitionTable.getInstance(), cols, cond, 0, new FilterCondition(AccountingEntryDefinitionTable.getInstance().getSortColumn()),SortOrder.ASCENDING,false);
			//RECUPERAR LINEAS DE IVA
			Vector cols2 = new Vector();
			cols2.add(new FilterCondition(AccountingVatDefinitionTable.getInstance().getColumn(1)));
			cols2.add(new FilterCondition(AccountingVatDefinitionTable.getInstance().getColumn(2)));
			cols2.add(new FilterCondition(AccountingVatDefinitionTable.getInstance().getColumn(3)));
			cols2.add(new FilterCondition(AccountingVatDefinitionTable.getInstance().getColumn(4)));
			Vector cond2 = new Vector();
			cond2.add(new FilterNode(new FilterCondition(AccountingVatDefinitionTable.getInstance().getColumn(0)),plantilla));
			// VAT template rows are [base expression, rate expression, quota expression, surcharge
			// text].
			Vector asientosIva = DatabaseSession.current().queryOrderedFull(AccountingVatDefinitionTable.getInstance(), cols2, cond2, 0, new FilterCondition(AccountingVatDefinitionTable.getInstance().getSortColumn()),SortOrder.ASCENDING,false);
			//CREAR PANEL DE PREGUNTAS
			Vector panels = new Vector();
			//AÑADE PREGUNTAS
			panels.add(new Vector());
			// Each question adds one panel to the single row, in question order. Later code reads
			// answer i from panel i and replaces the placeholder built from question i's label.
			for (Vector row: (Vector<Vector>)preguntas) {
				switch((int)(long)(Long)((Value)row.elementAt(1)).getValue()){
					case 1:
					//CUENTA
						((Vector)panels.lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(LedgerEntry.fromRegistry().getColumn(1))));
						//APLICAR FILTRO CUENTAS ACTUAL
						Vector valorFiltro = new Vector();
						// The account search is limited to accounts whose column 0 equals the
						// controller's current value.
						valorFiltro.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getColumn(0)), controller.getCurrentValue()));
						((CodeSearchPanel)((BasePanel)((Vector)panels.lastElement()).lastElement()).getControls().firstElement()).applyFilter(valorFiltro);
						break;
					case 2:
						//CONCEPTO
						((Vector)panels.lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(LedgerEntry.fromRegistry().getColumn(2))));
						//APLICAR FILTRO CONCEPTOS ACTUAL
						Vector valorFiltro2 = new Vector();
						// The concept search is limited the same way, by column 0 of the concept
						// table.
						valorFiltro2.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getColumn(0)), controller.getCurrentValue()));
						((CodeSearchPanel)((BasePanel)((Vector)panels.lastElement()).lastElement()).getControls().firstElement()).applyFilter(valorFiltro2);
						break;
					case 3:
						//LISTA TEXTO
						((Vector)panels.lastElement()).add(new ActionRow(new FilterCondition(LedgerEntry.fromRegistry().getColumn(3))));
						break;
					case 4:
						//LISTA COMBO
						((Vector)panels.lastElement()).add(new ComboBoxPanel(new FilterCondition(LedgerEntry.fromRegistry().getColumn(4))));
						break;
					case 5:
						//LISTA COMBO IVA
						((Vector)panels.lastElement()).add(new ComboBoxPanel(new FilterCondition(VatLines.getVatLines().getColumn(2))));
						break;
					case 6:
						((Vector)panels.lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(VatLines.getVatLines().getColumn(4))));
						break;
					default:
						break;
				}
				//PONERLE TITULO
				((HelpLabel)((BasePanel)((Vector)panels.lastElement()).lastElement()).getLabels().firstElement()).setText3(((Value)row.elementAt(0)).asText());
			}
			QuickEntryDialog quickEntry = null;
			//SI ESTA DEFINIDA CARGAR OBJETO PARA PEDIR CUENTAS
			if ((Long)((Value)cuentasAutomaticas.elementAt(0)).getValue()>0) {
				//CREA DIALOGO ALTA RAPIDA
				quickEntry = new QuickEntryDialog(JournalEntries.getInstance(), null, ((ReferenceValue)cuentasAutomaticas.elementAt(0)).getKey(), panels);
				//AÑADIR EXTRA
				if (source instanceof BaseTable) quickEntry.addExtraField(((BaseTable)source).getTablaColumn(),controller.getCurrentValue().getKey());
				//MOSTRAR DIALOGO
				if (!quickEntry.showForm(false, null)) return;
			}
			//SI NO, PEDIR LAS RESPUESTAS EN UN PANEL
			else if (Dialogs.acceptCancelPanel(new ResultGridPanel(panels),Messages.get("altaRapida")) != 0) return;
			//SUSTITUIR PREGUNTAS
			for (int i=0;i<preguntas.size();i++) {
				// The placeholder is the question label wrapped in braces. For a label Amount and
				// an answer of 120, every occurrence of {Amount} in line and VAT cells becomes
				// 120.
				String chkWord = "{" +((Value)((Vector)preguntas.elementAt(i)).elementAt(0)).asText() + "}";
				String found = ((BaseField)((BasePanel)((Vector)panels.lastElement()).elementAt(i)).getControls().firstElement()).getValue().asText();
				//SI ES PK
				if (((BaseField)((BasePanel)((Vector)panels.lastElement()).elementAt(i)).getControls().firstElement()).getValue() instanceof ReferenceValue) {
					if ((Long)((BaseField)((BasePanel)((Vector)panels.lastElement()).elementAt(i)).getControls().firstElement()).getValue().getValue()>0) {
						found = ((ReferenceValue)((BaseField)((BasePanel)((Vector)panels.lastElement()).elementAt(i)).getControls().firstElement()).getValue()).getRange().asText();
					} else found = "0";
				}
				for (Vector row: (Vector<Vector>)asientos) {
					//COMPROBAR CADA CELDA
					for (int j=0;j<row.size();j++) {
						// Every cell is rewritten as a TextValue, including cells without a
						// placeholder, so later steps read all cells through asText.
						row.setElementAt(new TextValue(((Value)row.elementAt(j)).asText().replace(chkWord, found)),j);
					}
				}
				for (Vector row: (Vector<Vector>)asientosIva) {
					//COMPROBAR CADA CELDA
					for (int j=0;j<row.size();j++) {
						row.setElementAt(new TextValue(((Value)row.elementAt(j)).asText().replace(chkWord, found)),j);
					}
				}
			}
			//FILTRAR CUENTAS
			StringBuilder cuentas = new StringBuilder();
			StringBuilder conceptos = new StringBuilder();
			// The account code is masked with the account auxiliary field's mask before it is
			// compared, while concept codes are used as written. Codes are joined with ", ".
			for (Vector row: (Vector<Vector>)asientos) {
				//ENMASCARAR CUENTA
				row.setElementAt(new TextValue(MaskFormatter2.formatWithMask(((Value)row.get(0)).asText(), AccountTable.getInstance().getAuxiliaryField())), 0);
				//AÑADIR
				cuentas.append(((Value)row.elementAt(0)).asText()).append(", ");
				conceptos.append(((Value)row.elementAt(1)).asText()).append(", ");
			}
			//LOCALIZAR CUENTAS
			Vector cuentasComprobacion = new Vector();
			// With no template lines, both lists stay empty, no lookups run and the new entry gets
			// no ledger lines.
			if (cuentas.length()>0) {
				//LOCALIZAR
				Vector colsFind = new Vector();
				colsFind.add(new FilterCondition(AccountTable.getInstance().getPrimaryColumn()));
				colsFind.add(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()));
				Vector condFind = new Vector();
				// The trailing ", " is cut off before the search. With accounts A and B, the text
				// built is "A, B, ", and "A, B" is searched within the current controller value.
				// Result rows are [key, auxiliary text].
				condFind.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new TextValue(cuentas.substring(0,cuentas.length()-2)),5));
				condFind.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getColumn(0)),controller.getCurrentValue()));
				cuentasComprobacion = DatabaseSession.current().queryFromStart((AttachmentBaseTable)AccountTable.getInstance(), colsFind, condFind);
			}
			//LOCALIZAR CONCEPTOS
			Vector cuentasConceptos = new Vector();
			if (conceptos.length()>0) {
				//LOCALIZAR
				Vector colsFind = new Vector();
				colsFind.add(new FilterCondition(ConceptTable.getInstance().getPrimaryColumn()));
				colsFind.add(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()));
				Vector condFind = new Vector();
				condFind.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new TextValue(conceptos.substring(0,conceptos.length()-2)),5));
				condFind.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getColumn(0)),controller.getCurrentValue()));
				cuentasConceptos = DatabaseSession.current().queryFromStart((AttachmentBaseTable)ConceptTable.getInstance(), colsFind, condFind);
			}
			//SUSTITUIR
			Vector lineas = new Vector();
			// Each line's masked account must match a found auxiliary text exactly. If even one is
			// missing, an error and a sound end the method before any record is created.
			for (Vector row: (Vector<Vector>)asientos) {
				String cuentaMask = ((Value)row.elementAt(0)).asText();
				int indiceCuenta = -1;
				//BUSCAR CUENTA
				for (int j=0;j<cuentasComprobacion.size();j++) {
					if (cuentaMask.equals(((Value)((Vector)cuentasComprobacion.elementAt(j)).elementAt(1)).asText())) {
						indiceCuenta=j;
						break;
					}
				}
				//NO ENCUENTRA SALIR
				if (indiceCuenta == -1) {
					Dialogs.showError(Messages.get("faltanCuentasNecesarias"));
					SpeechUtil.playSound("mal.wav");
					return;
				}
				//CONCEPTO
				cuentaMask = ((Value)row.elementAt(1)).asText();
				int indiceConcepto = -1;
				//BUSCAR CONCEPTO
				for (int j=0;j<cuentasConceptos.size();j++) {
					// A concept that is not found is not an error; the line gets concept key 0
					// instead.
					if (cuentaMask.equals(((Value)((Vector)cuentasConceptos.elementAt(j)).elementAt(1)).asText())) {
						indiceConcepto=j;
						break;
					}
				}
				//ARREGLAR IMPORTE
				Double importeArreglado = evaluate(((Value)row.elementAt(3)).asText());
				if (importeArreglado==null) return;
				lineas.add(new Vector());
				((Vector)lineas.lastElement()).add(((Vector)cuentasComprobacion.elementAt(indiceCuenta)).elementAt(0));
				if (indiceConcepto==-1) ((Vector)lineas.lastElement()).add(new LongValue(0));
				else ((Vector)lineas.lastElement()).add(((Vector)cuentasConceptos.elementAt(indiceConcepto)).elementAt(0));
				((Vector)lineas.lastElement()).add(row.elementAt(2));
				((Vector)lineas.lastElement()).add(FixedPointMath.fromMicros(Math.round(importeArreglado*1000000),2));
			}
			Vector lineasIva = new Vector();
			for (Vector row: (Vector<Vector>)asientosIva) {
				String cuentaMask = ((Value)row.elementAt(0)).asText();
				//ARREGLAR BASE
				Double baseArreglada = evaluate(cuentaMask);
				if (baseArreglada==null) return;
				//ARREGLAR TIPO
				Double tipoArreglado = evaluate(((Value)row.elementAt(1)).asText());
				if (tipoArreglado==null) return;
				//ARREGLAR CUOTA
				Double cuotaArreglada = evaluate(((Value)row.elementAt(2)).asText());
				if (cuotaArreglada==null) return;
				//RECARGO EQUIVALENCIA
				long recargoEquivalenciaArreglado = 0;
				try {
					recargoEquivalenciaArreglado = Long.parseLong(((Value)row.elementAt(3)).asText());
				}
				catch (Exception ex) {}
				// Base and quota are stored with 2 decimals and the rate with 6, each built from
				// value×1,000,000 rounded.
				lineasIva.add(new Vector());
				((Vector)lineasIva.lastElement()).add(FixedPointMath.fromMicros(Math.round(baseArreglada*1000000),2));
				((Vector)lineasIva.lastElement()).add(FixedPointMath.fromMicros(Math.round(tipoArreglado*1000000),6));
				((Vector)lineasIva.lastElement()).add(FixedPointMath.fromMicros(Math.round(cuotaArreglada*1000000),2));
				((Vector)lineasIva.lastElement()).add(new LongValue(recargoEquivalenciaArreglado));
			}
			//CREAR APUNTE
			LongValue idApunte;
			// Every check and evaluation above runs before this point, so a failure leaves nothing
			// created. Without a quick-entry dialog, the entry is created with only its table
			// column set to the controller's current value; otherwise the dialog saves it and
			// returns the key.
			if (quickEntry==null) {
				Vector cols3 = new Vector();
				cols3.add(JournalEntries.getInstance().getTablaColumn());
				Vector vals = new Vector();
				vals.add(controller.getCurrentValue());
				idApunte = DatabaseSession.current().firstRecord(JournalEntries.getInstance(),cols3,vals,true);
			}
			else idApunte = quickEntry.saveRecord(false);
			//AÑADIR ITEMS
			Vector colsItems = new Vector();
			colsItems.add(LedgerEntry.fromRegistry().getColumn(1));
			colsItems.add(LedgerEntry.fromRegistry().getColumn(2));
			colsItems.add(LedgerEntry.fromRegistry().getColumn(3));
			colsItems.add(LedgerEntry.fromRegistry().getColumn(4));
			colsItems.add(LedgerEntry.fromRegistry().getColumn(0));
			colsItems.add(LedgerEntry.fromRegistry().getColumn(5));
			// Each line row gains the entry key and a running position starting at 1. That gives
			// six values in colsItems order: ledger columns 1, 2, 3, 4, then 0 and 5.
			int index = 1;
			for (Vector row: (Vector<Vector>)lineas) {
				row.add(idApunte);
				row.add(new IntValue(index++));
				DatabaseSession.current().firstRecord(LedgerEntry.fromRegistry(), colsItems, row, false);
			}
			//AÑADIR ITEMS IVA
			Vector colsIva = new Vector();
			colsIva.add(VatLines.getVatLines().getColumn(1));
			colsIva.add(VatLines.getVatLines().getColumn(2));
			colsIva.add(VatLines.getVatLines().getColumn(3));
			colsIva.add(VatLines.getVatLines().getColumn(4));
			colsIva.add(VatLines.getVatLines().getColumn(0));
			for (Vector row: (Vector<Vector>)lineasIva) {
				// Each VAT row gains the entry key, so its five values map to VAT columns 1 to 4
				// and then 0.
				row.add(idApunte);
				DatabaseSession.current().firstRecord(VatLines.getVatLines(), colsIva, row, false);
			}
			//MOSTRAR ASIENTO
			SpeechUtil.playSound("ok.wav");
			// The newly created entry is opened for the user.
			openRecord(idApunte);
		}
	}
	
	/**
	 * Blank or whitespace-only text evaluates to 0.0 rather than null. Otherwise the whole string
	 * must be consumed: "1 2" parses 1, stops at the 2, and fails. Any parse failure shows the
	 * text in an error, plays a sound and returns null.
	 */
	private Double evaluate(String str) {
		double result = 0;
		try {
			if (!str.trim().isEmpty()) {
				int[] pos = {0};
				result = parseSum(str, pos);
				skipSpaces(str, pos);
				if (pos[0] < str.length()) throw new ScriptException(str);
			}
		} catch (ScriptException | NumberFormatException e) {
			Dialogs.showError(Messages.get("error") + ": " + str);
			SpeechUtil.playSound("mal.wav");
			return null;
		}
		return result;
	}
	
	/**
	 * pos is a one-element array used as a shared cursor, so each parser step sees how far the
	 * others advanced.
	 */
	private void skipSpaces(String str, int[] pos) {
		while (pos[0] < str.length() && Character.isWhitespace(str.charAt(pos[0]))) pos[0]++;
	}
	
	/**
	 * Handles + and - left to right above the products, so "10-2-3" gives (10-2)-3 = 5. It stops
	 * at the first character that is not an operator, leaving it for the caller to check.
	 */
	private double parseSum(String str, int[] pos) throws ScriptException {
		double value = parseProduct(str, pos);
		while (true) {
			skipSpaces(str, pos);
			if (pos[0] >= str.length()) return value;
			char c = str.charAt(pos[0]);
			if (c == '+') { pos[0]++; value += parseProduct(str, pos); }
			else if (c == '-') { pos[0]++; value -= parseProduct(str, pos); }
			else return value;
		}
	}
	
	/**
	 * *, / and % bind tighter than + and -, so "2+3*4" gives 14. Division by zero follows double
	 * arithmetic and yields infinity or NaN instead of an exception.
	 */
	private double parseProduct(String str, int[] pos) throws ScriptException {
		double value = parseUnary(str, pos);
		while (true) {
			skipSpaces(str, pos);
			if (pos[0] >= str.length()) return value;
			char c = str.charAt(pos[0]);
			if (c == '*') { pos[0]++; value *= parseUnary(str, pos); }
			else if (c == '/') { pos[0]++; value /= parseUnary(str, pos); }
			else if (c == '%') { pos[0]++; value %= parseUnary(str, pos); }
			else return value;
		}
	}
	
	/**
	 * Reads a signed factor, a bracketed sum or a number. Signs nest, so "--5" gives 5, and
	 * "2*(3+4)" gives 14 through the parentheses branch.
	 */
	private double parseUnary(String str, int[] pos) throws ScriptException {
		skipSpaces(str, pos);
		if (pos[0] >= str.length()) throw new ScriptException(str);
		char c = str.charAt(pos[0]);
		if (c == '+') { pos[0]++; return parseUnary(str, pos); }
		if (c == '-') { pos[0]++; return -parseUnary(str, pos); }
		if (c == '(') {
			pos[0]++;
			double value = parseSum(str, pos);
			skipSpaces(str, pos);
			// A missing closing parenthesis, as in "(1+2", throws, and evaluate then reports the
			// input.
			if (pos[0] >= str.length() || str.charAt(pos[0]) != ')') throw new ScriptException(str);
			pos[0]++;
			return value;
		}
		int start = pos[0];
		while (pos[0] < str.length() && (Character.isDigit(str.charAt(pos[0])) || str.charAt(pos[0]) == '.')) pos[0]++;
		if (start == pos[0]) throw new ScriptException(str);
		return Double.parseDouble(str.substring(start, pos[0]));
	}
}
