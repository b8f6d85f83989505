/*
 * Adds toolbar buttons and action-menu entries to a context menu over the given table, lays out
 * that table's columns as form panels, and shows or hides buttons by the selected record's type.
 * Every action and state check reads the inherited mode and selection and does its work only when
 * mode is 1, reading the selected record's key from selection. The ordering entry reads the bank
 * statement lines of the selected record, groups them by date and writes a fresh sequence into
 * their column 12. refreshState reads column 1 of the selected record and shows either the loan
 * button or the import button. The constructor calls refreshState last, after loanButton and
 * importButton have been assigned.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.ReadablePanel;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.ReadableSelectFilter;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.sync.BankStatementImporter;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Context menu whose extra actions depend on the table level, on the BankStatementLine table level
 * and on the static RolePermissions flags read once in the constructor.
 */
public class AccountingActions extends ContextMenu {

	/**
	 * Always created in the constructor; refreshState toggles its visibility and tooltip by the
	 * selected record's type.
	 */
	ImageButton loanButton;
	/**
	 * Created only when the table level is at least 4, so every use must check it for null.
	 */
	ImageButton importButton = null;
	
	public AccountingActions(AttachmentBaseTable table) {
		
		super(table);
		
		// These toolbar buttons exist only when the table level is at least 4. Otherwise
		// importButton stays null, which is why refreshState checks it.
		if (table.getLevel()>=4) {
			
			getToolbar().addSeparator();
											
			// Opens a listing of BankStatementLine through its column 0, the column that the
			// ordering action below also filters on for the selected record.
			ImageButton listButton = new ImageButton("lineas-doc.png",ThemeManager.largeSpacing);
			listButton.setTooltip(Messages.format("listadoDe1",new String[] { BankStatementLine.getInstance().getTableName() }));
			listButton.addActionListener3((evt) -> {
				showListing(BankStatementLine.getInstance().getColumn(0));
			});
			getToolbar().addChild(listButton);
			
			importButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
			importButton.setTooltip(Messages.get("importarQ43"));
			importButton.addActionListener3((evt) -> {
				
				// Without a mode-1 selection the click does nothing; after the import the callback
				// refreshes the view so new data shows.
				if (mode==1)
					BankStatementImporter.importStatement((LongValue) selection.elementAt(0), (result) -> {
						refresh();
					});
				
			});
			getToolbar().addSeparator();
			getToolbar().addChild(importButton);
			
		}
				
		// Added only when the BankStatementLine table itself is at level 4 or more, independent of
		// the level checked above.
		if (BankStatementLine.getInstance().getLevel()>=4)
			
			getToolbar().actionMenu.addChild(new SmallActionMenuItem(IconLoader.load("ordenar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("ordenarQ43"), (evt) -> {
				
				if (mode==1) {
					
					LongValue lvo = (LongValue) selection.get(0);
					
					// Row layout of each fetched vector follows this order: index 0 key, 1 date
					// (column 2), 2 column 10, 3 column 11; the grouping below reads these
					// indexes.
					Vector columns0 = new Vector();
					columns0.add(new FilterCondition(BankStatementLine.getInstance().getPrimaryColumn()));					
					columns0.add(new FilterCondition(BankStatementLine.getInstance().getColumn(2)));
					columns0.add(new FilterCondition(BankStatementLine.getInstance().getColumn(10)));
					columns0.add(new FilterCondition(BankStatementLine.getInstance().getColumn(11)));
										
					// Only lines whose column 0 equals the selected record's key are fetched.
					Vector filters0 = new Vector();
					filters0.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getColumn(0)), lvo));
					
					// Sorting by date and then by the current column 12 value keeps lines of one
					// date together, which the group-by-date loop depends on.
					Vector orderColumns0 = new Vector();
					orderColumns0.add(new FilterCondition(BankStatementLine.getInstance().getColumn(2)));
					orderColumns0.add(new FilterCondition(BankStatementLine.getInstance().getColumn(12)));
					
					Vector orderDirections0 = new Vector();
					orderDirections0.add(SortOrder.ASCENDING);
					orderDirections0.add(SortOrder.ASCENDING);
					
					Vector items0 = DatabaseSession.getInstance().select(BankStatementLine.getInstance(),columns0,filters0,0,orderColumns0,orderDirections0,false,false);
					
					// Current group's date; null before the first row so the first row always
					// opens a group.
					CalendarDate date0 = null;
					
					Vector refs0 = new Vector();
					
					// Start index of the current group; -1 means no group has been opened yet, so
					// nothing is queued on the first pass.
					int index0 = -1;
					
					// Lines are grouped by date; each finished group is queued in its order or reversed
					for (int i=0;i<=items0.size();i++)
						if (i==items0.size() || date0==null || !date0.equals(((Vector)items0.get(i)).get(1))) {
							
							if (i<items0.size())
								date0 = (CalendarDate) ((Vector)items0.get(i)).get(1);
							
							// A group is queued when the next date begins or the rows run out, so
							// the group that has just ended runs from index0 to i-1.
							if (index0>-1) {
								
								// A single-line group has nothing to compare and is always queued
								// as is.
								boolean normal0 = true; 
								
								// The group keeps its order when the first line's balance plus the second line's amount gives the second line's balance
								if ((i-index0)>1) {

									DecimalValue amount0 = (DecimalValue) ((Vector)items0.get(index0)).get(3);
									DecimalValue amount1 = (DecimalValue) ((Vector)items0.get(index0+1)).get(3);
									DecimalValue amount2 = (DecimalValue) ((Vector)items0.get(index0+1)).get(2);
									
									// Example with a first balance of 100, a second amount of 20
									// and a second balance of 120: 100 + 20 equals 120, so the
									// group is queued in its fetched order; with a second balance
									// of 80 it is queued last line first.
									normal0 = ((amount0.getAmount() + amount2.getAmount())==amount1.getAmount());
								}
								
								if (normal0)
									for (int j=index0;j<i;j++)
										refs0.add((LongValue) ((Vector)items0.get(j)).get(0));
								else
									for (int j=i-1;j>=index0;j--)
										refs0.add((LongValue) ((Vector)items0.get(j)).get(0));
								
							}
							
							// Reached also at i equal to the row count, where the last group is
							// flushed; because the loop runs to i == size inclusive, every row
							// lands in refs0 exactly once.
							index0 = i;
							
						}
					
					// One single-value row per reference, so refs0 and sets0 stay the same length
					// and position p gets the sequence p+1; for example three lines over two dates
					// become 1, 2, 3 in queued order.
					Vector sets0 = new Vector();
					
					for (int i=0;i<refs0.size();i++) {
						sets0.add(new Vector());
						((Vector)sets0.lastElement()).add(new IntValue(i+1));
					}
					
					Vector keys0 = new Vector();
					keys0.add(BankStatementLine.getInstance().getColumn(12));
					
					// Writes each new sequence into column 12 of the matching line; with no lines
					// both vectors are empty and no row changes.
					DatabaseSession.getInstance().updateRows(BankStatementLine.getInstance(),refs0,keys0,sets0);
										
					// Reloads so the list shows the new order.
					refresh();
														
				}
															
			}));
		
		// Shown only when the role permits reconciliation; it passes the second element of the
		// selection, not the key at index 0.
		if (RolePermissions.bankReconciliation) 
		
			getToolbar().actionMenu.addChild(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("conciliacionBancaria"), (evt) -> {
				
				if (mode!=1)
					return;
				
				MenuActions.openBankReconciliation(1, (NumericValue) selection.elementAt(1));
				
			}));		
		
		if (RolePermissions.ledgerStatement)
						
			getToolbar().actionMenu.addChild(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("extractoContable"), (evt) -> {
				
				if (mode!=1)
					return;
				
				// Reads column 14 of the selected record, which the statement is opened for after
				// masking.
				Vector columns0 = new Vector();
				columns0.add(new FilterCondition(table.getColumn(14)));
									
				Vector results0 = DatabaseSession.getInstance().fetchValues(table, columns0, (LongValue) selection.firstElement());
				
				// A missing result or a blank value stops here, so the statement is never opened
				// with an empty code.
				if (results0==null || ((Value)results0.firstElement()).asText().trim().isEmpty())
					return;
				
				// The value is trimmed and formatted with the mask of the AccountTable auxiliary
				// field before being passed as text, with no reference value.
				MenuActions.openAccountStatement((ReferenceValue) null,new TextValue(MaskFormatter2.formatWithMask(((Value)results0.firstElement()).asText().trim(), AccountTable.getInstance().getAuxiliaryField())));
				
			}));
						
		// Added unconditionally, unlike the import button, so refreshState can rely on it existing
		// when mode is 1.
		loanButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
		loanButton.setTooltip(Messages.get("prestamo"));
		loanButton.addActionListener3((evt) -> {
					
			if (mode==1) {
				
				Vector columns0 = new Vector();
				columns0.add(new FilterCondition(table.getColumn(25)));
				
				// Column 25 must be filled before the loan view opens; otherwise an error names
				// that column using its field name.
				if (((Value)DatabaseSession.getInstance().fetchValues(table, columns0, (LongValue) selection.get(0)).firstElement()).isEmpty2())
					Dialogs.showError(Messages.format("elCampo1EsNecesario", new String[] { table.getColumn(25).getName() }));
				else	
					MenuActions.openLoan((LongValue) selection.get(0));
				
			}
			
		});
		getToolbar().addChild(loanButton);
		
		// Sets initial visibility now that both buttons have been created.
		refreshState();
				
	}
			
	/**
	 * Fills the header with the first visible columns and then adds one named tab per chapterNames
	 * entry; each chapterNames.add is paired with one panelRows.add so the two lists stay
	 * index-aligned, and a tab's inner vectors are its columns of panels.
	 */
	@Override
	protected void collectRowValues(Vector chapters, Vector sections, Vector chapterNames, Vector panelRows) {
		
		// Header rows go into the last group of the last chapter in chapters, so chapters must
		// already hold at least one group with one inner vector.
		if (!source.getColumn(0).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(0))));
		
		if (!source.getColumn(1).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(1))));
		
		if (!source.getColumn(2).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(2))));
		
		if (!source.getColumn(3).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(3))));
		
		if (!source.getColumn(4).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(4))));
		
		if (!source.getColumn(5).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(5))));
		
		if (!source.getColumn(32).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(32))));
		
		if (!source.getColumn(12).isHidden())
			((Vector)((Vector)chapters.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(12))));
		
		// The notes tab is added only when column 6 is visible, while the later tabs are always
		// added even if all their columns are hidden.
		if (!source.getColumn(6).isHidden()) {
			
			chapterNames.add(Messages.get("notas"));
			
			// Each tab is a vector of panel columns; a new inner vector starts the first column,
			// and later adds go to its last element.
			panelRows.add(new Vector());
			((Vector)panelRows.lastElement()).add(new Vector());

			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getColumn(6))));
			
		}
		
		// Data tab: its first panel column holds columns 7 to 31 in the listed order.
		chapterNames.add(Messages.get("datos"));
		
		panelRows.add(new Vector());
		((Vector)panelRows.lastElement()).add(new Vector());
		
		if (!source.getColumn(7).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableSelectFilter(new FilterCondition(source.getColumn(7))));
		
		if (!source.getColumn(8).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(8))));
		
		if (!source.getColumn(9).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(9))));
		
		if (!source.getColumn(10).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(10))));
		
		if (!source.getColumn(30).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(30))));
		
		if (!source.getColumn(13).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(13))));
		
		if (!source.getColumn(15).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(15))));
		
		if (!source.getColumn(16).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(16))));
		
		if (!source.getColumn(31).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(31))));
								
		((Vector)panelRows.lastElement()).add(new Vector());
		
		// These rows go into a second panel column of the data tab, opened just above.
		if (!source.getColumn(17).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(attachItem(new FilterCondition(source.getColumn(17))));
		
		if (!source.getColumn(14).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(14))));

		if (!source.getColumn(42).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(42))));

		if (!source.getColumn(43).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(43))));
		
		if (!source.getColumn(44).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadablePanel(new FilterCondition(source.getColumn(44))));
		
		if (!source.getColumn(45).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadablePanel(new FilterCondition(source.getColumn(45))));
			
		// Configuration tab with a single panel column.
		chapterNames.add(Messages.get("configuracion"));
		
		panelRows.add(new Vector());
		((Vector)panelRows.lastElement()).add(new Vector());
		
		if (!source.getColumn(19).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(19))));
		
		if (!source.getColumn(20).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(20))));
		
		if (!source.getColumn(21).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(source.getColumn(21))));
		
		if (!source.getColumn(22).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(22))));
		
		if (!source.getColumn(23).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(23))));
		
		if (!source.getColumn(11).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(11))));
		
		// Loan and leasing tab title joins two messages with a slash.
		chapterNames.add(Messages.get("prestamo")+"/"+Messages.get("leasing"));
		
		panelRows.add(new Vector());
		((Vector)panelRows.lastElement()).add(new Vector());
		
		if (!source.getColumn(18).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(18))));
		
		if (!source.getColumn(24).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(24))));
		
		if (!source.getColumn(33).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(33))));
		
		if (!source.getColumn(35).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(35))));
		
		if (!source.getColumn(38).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(attachItem(new FilterCondition(source.getColumn(38))));
		
		if (!source.getColumn(37).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(attachItem(new FilterCondition(source.getColumn(37))));
		
		if (!source.getColumn(25).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(25))));
		
		// The field is disabled right after its panel is added, since lastElement must still be
		// that panel when its first control is fetched.
		if (!source.getColumn(26).isHidden()) {
			
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(26))));
			((BaseField)((BasePanel)((Vector)((Vector)panelRows.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
			
		}
			
		if (!source.getColumn(27).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(27))));
		
		if (!source.getColumn(28).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(28))));
		
		if (!source.getColumn(34).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(34))));
		
		if (!source.getColumn(29).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getColumn(29))));
		
		if (!source.getColumn(36).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(attachItem(new FilterCondition(source.getColumn(36))));
		
		if (!source.getColumn(46).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(attachItem(new FilterCondition(source.getColumn(46))));
					
		((Vector)panelRows.lastElement()).add(new Vector());
		
		// Second panel column of the loan and leasing tab, opened just above.
		if (!source.getColumn(39).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(39))));
		
		if (!source.getColumn(40).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(40))));
		
		if (!source.getColumn(41).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(41))));
		
		if (!source.getColumn(47).isHidden())
			((Vector)((Vector)panelRows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getColumn(47))));
		
	}

	/**
	 * Shows one of the two type-dependent buttons when mode is 1 and hides both otherwise; it
	 * queries the database on each call to read column 1 of the selected record.
	 */
	@Override
	protected void refreshState() {
		
		if (mode==1) {
			
			Vector columns0 = new Vector();
			columns0.add(new FilterCondition(source.getColumn(1)));
			// The value is read as a Long, so column 1 of the selected record must hold a whole
			// number for the checks below.
			Vector results0 = DatabaseSession.getInstance().fetchValues(source,columns0,(LongValue) selection.get(0));
						
			// Type 1 is a loan and type 4 a leasing
			if (((Long)((Value)results0.firstElement()).getValue()).longValue()==1 || ((Long)((Value)results0.firstElement()).getValue()).longValue()==4)  {

				// Loan and leasing records hide the import button, which may not exist when the
				// table level is below 4.
				if (importButton!=null)
					importButton.setVisible2(false);
				
				// The tooltip follows the type, so one button serves both loan and leasing
				// records.
				loanButton.setVisible2(true);
				loanButton.setTooltip(((Long)((Value)results0.firstElement()).getValue()).longValue()==1 ? Messages.get("prestamo") : Messages.get("leasing"));
				
			}
			else {

				// Any other type shows the import button and hides the loan button.
				if (importButton!=null)
					importButton.setVisible2(true);
				
				loanButton.setVisible2(false);
				
			}
			
		}
		else {
			
			// Both buttons are hidden when mode is not 1, since their actions need a selection to
			// work on.
			if (importButton!=null)
				importButton.setVisible2(false);

			if (loanButton!=null)
				loanButton.setVisible2(false);

		}

	}
	
}
