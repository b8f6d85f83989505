/*
 * Extends the table context menu for account records with accounting views, a ledger-extract
 * report, a delete guard and the layout of the account form. The menu items and the button read
 * the inherited mode, selection and selection2 state, and each acts only when mode has the value
 * it checks. The report button turns each selected account into one report page, built from its
 * journal lines with running debit, credit and balance figures. confirmDelete rejects a selection
 * when a parent-level account has ledger entries under its code. collectRowValues fills the main
 * row and the extra tabs from the inherited source table, skipping hidden fields.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;

import java.util.Vector;

import javax.swing.SortOrder;

public class AccountReportActions extends ContextMenu {
	/**
	 * The permission flags are read once, here in the constructor, so a change to them later does
	 * not add or remove items from a menu that already exists.
	 */
	public AccountReportActions(AttachmentBaseTable ac) {
		super(ac);
		
		if (RolePermissions.permission11) {
			getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("extractoContable"),event->{
				// Each menu item acts only when mode is 1 and passes the first element of
				// selection, cast to LongValue, to its view; in any other mode the click is
				// ignored.
				if (mode!=1) return;
				
				MenuActions.showAccountingControlLater((LongValue)selection.elementAt(0));
			}));
		}
		
		if (RolePermissions.permission30) {
			getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("resumenMensual"),event->{
				if (mode!=1) return;
				
				MenuActions.showAccountingControlNew((LongValue)selection.elementAt(0));
			}));
		}
		
		if (RolePermissions.permission32) {
			getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.format("TAMDe1",new String[]{Messages.get("saldos")}),event->{
				if (mode!=1) return;
				
				MenuActions.showAccountingControlAlternate((LongValue)selection.elementAt(0));
			}));
		}
		
		if (RolePermissions.permission36) {
			getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("balances"),event->{
				if (mode!=1) return;
				
				MenuActions.showAccountingControlDefault((LongValue)selection.elementAt(0));
			}));
		}
		
		// The same permission11 flag that enables the extract menu item also decides whether the
		// separator and the ledger report button are added.
		if (RolePermissions.permission11) {
			getPanelLayout().addSeparator();
			
			ImageButton wl=new ImageButton("comodin.png",ThemeManager.largeSpacing);
			wl.setTooltip(Messages.get("libroMayor"));
			wl.addActionListener3(event->{
				// Mode 1 gives the single selected account and mode 3 gives every value selected
				// in selection2; any other mode leaves nodes empty.
				Vector<LongValue> nodes=new Vector<LongValue>();
				if (mode==1) {
					nodes.add((LongValue)selection.elementAt(0));
				}
				else if (mode==3) {
					nodes.addAll(selection2.getSelectedValues());
				}
				
				if (nodes.size()>0) {
					// The print-settings header has a "filtro" entry with two label rows,
					// contabilidad and codigo, and a "nombre" entry with no rows, so sw must stay
					// index-aligned with w.
					Vector<String> w=new Vector<String>();
					Vector<Vector<Vector<String>>> sw=new Vector<Vector<Vector<String>>>();
					w.add(Messages.get("filtro"));
					w.add(Messages.get("nombre"));
					sw.add(new Vector<Vector<String>>());
					sw.lastElement().add(new Vector<String>());
					sw.lastElement().lastElement().add(Messages.get("contabilidad"));
					sw.lastElement().add(new Vector<String>());
					sw.lastElement().lastElement().add(Messages.get("codigo"));
					sw.add(new Vector<Vector<String>>());

					ReportLayout r=ReportBuilder.createPrintSettings(Messages.get("extractoContable"),w,sw);
					// A null layout from the print settings means no preview is shown.
					if (r!=null) {
						// The callback receives an index into nodes, from 0 to nodes.size()-1, and
						// returns the finished layout for that single account.
						ReportBuilder.showPreview(nodes.size(),position->{
							Vector<FilterCondition> filters=new Vector<FilterCondition>();
							filters.add(new FilterCondition(AccountTable.getInstance().getField(0)));
							filters.add(new FilterCondition(AccountTable.getInstance().getCodeField()));
							filters.add(new FilterCondition(AccountTable.getInstance().getField(1)));

							// With filters in this order, values holds account field 0 at index 0,
							// the code at 1 and field 1 at 2; the page header below depends on
							// these indices.
							Vector<Value> values=DatabaseSession.getInstance().fetchRecord(AccountTable.getInstance(),filters,nodes.elementAt(position));
							
							// pab is the number of decimal places passed to every fromMicros
							// conversion on this page.
							int pab=(Integer)ValueCache.getByName("decimales_precios_totales").getValue();

							// The order of wc fixes the row indices: 0 is the journal id and 1 is
							// journal field 1, both reached through list f, then ledger fields 2,
							// 3 and 4.
							Vector<FilterCondition> wc=new Vector<FilterCondition>();
							FilterList f=new FilterList();
							f.addCriterion((ListField)LedgerEntry.fromRegistry().getField(0),true);
							wc.add(new FilterCondition(JournalEntries.getInstance().getIdField(),f));
							wc.add(new FilterCondition(JournalEntries.getInstance().getField(1),f));
							wc.add(new FilterCondition(LedgerEntry.fromRegistry().getField(2)));
							wc.add(new FilterCondition(LedgerEntry.fromRegistry().getField(3)));
							wc.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));

							Vector<FilterNode> wn=new Vector<FilterNode>();
							// Only ledger lines whose field 1 equals this page's account are
							// selected, sorted ascending by journal field 1.
							wn.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getField(1)),nodes.elementAt(position)));

							Vector<Vector<Value>> wd=DatabaseSession.getInstance().select(LedgerEntry.fromRegistry(),wc,wn,0,new FilterCondition(JournalEntries.getInstance().getField(1),f),SortOrder.ASCENDING);
							Vector<Vector<Value>> res=new Vector<Vector<Value>>();
							// pt is the running balance, pd the sum of debit amounts and ph the
							// sum of negated credit amounts; all three stay raw longs until they
							// are formatted.
							long pt=0,pd=0,ph=0;
							for (Vector<Value> v : wd) {
								res.add(new Vector<Value>());
								res.lastElement().add(v.elementAt(0));
								res.lastElement().add(v.elementAt(1));
								res.lastElement().add(((ReferenceValue)v.elementAt(2)).getRange());
								res.lastElement().add(((ReferenceValue)v.elementAt(2)).getTag());
								res.lastElement().add(v.elementAt(3));

								pt+=((DecimalValue)v.elementAt(4)).getAmount();
								// An odd range number puts the amount in the debit column, and an
								// even one puts its negation in the credit column. For example,
								// +100 with range 1 and then -40 with range 2 give debit 100 and
								// balance 100, then credit 40 and balance 60, with footer totals
								// pd 100, ph 40 and pt 60.
								if (((ReferenceValue)v.elementAt(2)).getRange().getNumber()%2==1) {
									pd+=((DecimalValue)v.elementAt(4)).getAmount();
									res.lastElement().add(v.elementAt(4)); /*debe*/
									res.lastElement().add(FixedPointMath.fromMicros(0,pab)); /*haber*/ 
									res.lastElement().add(FixedPointMath.fromMicros(pt,pab));
								}
								else {
									ph-=((DecimalValue)v.elementAt(4)).getAmount();
									res.lastElement().add(FixedPointMath.fromMicros(0,pab)); /*debe*/
									res.lastElement().add(FixedPointMath.fromMicros(-((DecimalValue)v.elementAt(4)).getAmount(),pab)); /*haber*/ 
									res.lastElement().add(FixedPointMath.fromMicros(pt,pab));
								}
							}

							// The footer has eight cells to match the eight headers: four blanks,
							// the line count under comentario, then the debit, credit and balance
							// totals.
							Vector<Value> resfot=new Vector<Value>();
							resfot.add(new TextValue(""));
							resfot.add(new TextValue(""));
							resfot.add(new TextValue(""));
							resfot.add(new TextValue(""));
							resfot.add(new TextValue("Total ("+wd.size()+")"));
							resfot.add(FixedPointMath.fromMicros(pd,pab));
							resfot.add(FixedPointMath.fromMicros(ph,pab));
							resfot.add(FixedPointMath.fromMicros(pt,pab));

							Vector<String> w2=new Vector<String>();
							w2.add("id");
							w2.add(Messages.get("fecha"));
							w2.add("");
							w2.add(Messages.get("concepto"));
							w2.add(Messages.get("comentario"));
							w2.add(Messages.get("debe"));
							w2.add(Messages.get("haber"));
							w2.add(Messages.get("saldo"));

							// Columns 5 and 6, debe and haber, are marked as amounts; saldo at 7
							// is not.
							DataTablePanel2 pw=new DataTablePanel2(w2,4);
							pw.setIdColumn(0);
							pw.setAmountColumn(5);
							pw.setAmountColumn(6);
							pw.setRows(res);
							pw.setFooter(resfot);

							// The page header shows the account's field 0 value and code as
							// label/value pairs under "filtro", followed by field 1 as a second
							// entry with no rows.
							Vector<String> w3=new Vector<String>();
							Vector<Vector<Vector<String>>> sw3=new Vector<Vector<Vector<String>>>();
							w3.add(Messages.get("filtro"));
							sw3.add(new Vector<Vector<String>>());
							sw3.lastElement().add(new Vector<String>());
							sw3.lastElement().lastElement().add(Messages.get("contabilidad"));
							sw3.lastElement().lastElement().add(values.elementAt(0).asText());
							sw3.lastElement().add(new Vector<String>());
							sw3.lastElement().lastElement().add(Messages.get("codigo"));
							sw3.lastElement().lastElement().add(values.elementAt(1).asText());
							w3.add(values.elementAt(2).asText());
							sw3.add(new Vector<Vector<String>>());
						
							return ReportBuilder.buildLayout(w3,sw3,null,pw,r);
						});
					}
				}
			});
			getPanelLayout().addButton(wl);
		}
	}

	@Override
	protected boolean confirmDelete(Vector nodes) {
		// If there are subaccounts for this account can't delete it unless
		// they are emtpy
		
		// cumulative code lengths of the parent levels
		Vector<Integer> ranges=new Vector<Integer>();
		// ranges ends up with the cumulative code lengths of every level except the deepest. For
		// example, segment lengths 2, 2 and 3 give 2, 4 and 7, and removing the last leaves 2 and
		// 4.
		int ia=0;
		for (int a : (Vector<Integer>)source.getCodeField().segmentLengths) {
			ia+=a;
			ranges.add(ia);
		}
		ranges.removeElementAt(ranges.size()-1);
		
		Vector<FilterCondition> as=new Vector<FilterCondition>();
		as.add(new FilterCondition(source.getCodeField()));
		as.add(new FilterCondition(source.getField(0)));
		
		Vector<FilterNode> wn=new Vector<FilterNode>();
		wn.add(new FilterNode(new FilterCondition(source.getIdField()),nodes));

		// Each result row holds the code at index 0 and field 0 at index 1 for one of the ids
		// being deleted.
		Vector<Vector<Value>> res=DatabaseSession.getInstance().selectRows((Section)source,as,wn);
		
		Vector<FilterNode> wn2=new Vector<FilterNode>();
		// The single top node wn2 collects one child per parent-level account; if no account
		// qualifies, it stays empty.
		wn2.add(new FilterNode(6));

		FilterList f=new FilterList();
		f.addCriterion((ListField)LedgerEntry.fromRegistry().getField(1),true);
		
		FilterList f2=new FilterList();
		f2.addCriterion((ListField)LedgerEntry.fromRegistry().getField(0),true);
		
		for (Vector<Value> sn : res) {
			// Only codes whose length matches a parent level are checked. A full-length code such
			// as 7 characters is skipped, so deleting such records relies only on the superclass
			// check.
			if (ranges.contains(sn.firstElement().asText().length())) {
				// Each child pairs a condition on the code through list f, using this account's
				// code and the argument 13, with a condition on journal field 0 through f2 equal
				// to the account's field 0.
				wn2.lastElement().children.add(new FilterNode(7));
				((FilterNode)wn2.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(source.getCodeField(),f),new TextValue(sn.firstElement().asText()),13));
				((FilterNode)wn2.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0),f2),sn.elementAt(1)));
			} 
		}

		// The count query runs only when at least one child exists, and any matching ledger entry
		// blocks the whole delete with an error dialog.
		if (wn2.lastElement().children.size()>0 && DatabaseSession.getInstance().count(LedgerEntry.fromRegistry(),wn2)>0) {
			Dialogs.showErrorWithHelp(Messages.get("estaFichaNoSePuedeBorrarPor")+"\n"+" - "+Messages.get("hayApuntesEnSubCuentas"),4294);
	        return false;
		}
		// When no blocking entries are found, the superclass still decides whether the delete goes
		// ahead.
		return super.confirmDelete(nodes);
	}

	@Override
	protected void collectRowValues(Vector fr, Vector rn, Vector xn,
			Vector xc) {
		// fr.lastElement().lastElement() is the current row of the main form; visible fields 1 to
		// 4 and 19 are appended to it in that order.
		if (!source.getField(1).isHidden()) ((Vector)((Vector)fr.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));
		if (!source.getField(2).isHidden()) ((Vector)((Vector)fr.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(2))));
		if (!source.getField(3).isHidden()) ((Vector)((Vector)fr.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(3))));
		if (!source.getField(4).isHidden()) ((Vector)((Vector)fr.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(4))));
		
		// After field 19's combo box is added, its first control is made read-only, so it shows
		// the value but cannot be edited.
		if (!source.getField(19).isHidden()) {
			((Vector)((Vector)fr.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(19))));
			((BaseField)((BasePanel)((Vector)((Vector)fr.lastElement()).lastElement()).lastElement()).getControls().firstElement()).getComponent().setEditable(false);
		}
		
		// xn and xc are parallel: each tab name added to xn is matched by a list of rows added to
		// xc at the same index.
		if (!source.getField(5).isHidden())  {
			xn.add(Messages.get("observaciones"));
			xc.add(new Vector());
			((Vector)xc.lastElement()).add(new Vector());
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getField(5))));
		}
		
		// The presupuesto tab is always added, with one row that holds whichever of fields 6 to 18
		// are visible, so it can be empty.
		xn.add(Messages.get("presupuesto"));
		xc.add(new Vector());
		
		((Vector)xc.lastElement()).add(new Vector()); 
		
		if (!source.getField(6).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(6))));
		}
		
		if (!source.getField(7).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(7))));
		}

		if (!source.getField(8).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(8))));
		}

		if (!source.getField(9).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(9))));
		}
		
		if (!source.getField(10).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(10))));
		}
		
		if (!source.getField(11).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(11))));
		}
		
		if (!source.getField(12).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(12))));
		}
		
		if (!source.getField(13).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(13))));
		}
		
		if (!source.getField(14).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(14))));
		}
		
		if (!source.getField(15).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(15))));
		}
		
		if (!source.getField(16).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(16))));
		}
		
		if (!source.getField(17).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(17))));
		}
		
		if (!source.getField(18).isHidden()) {
			((Vector)((Vector)xc.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(18))));
		}
	}
}
