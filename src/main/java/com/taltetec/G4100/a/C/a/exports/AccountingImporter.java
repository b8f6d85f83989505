/*
 * Imports the books of another accounting application as a new ledger. startImport asks for a
 * ledger name and a source, then has that source's reader fill a SelectionBundle, or for the
 * fourth choice lets FiscalYearExporter build the ledger itself. It then shows a progress dialog
 * and starts an ImportThread. That thread runs importData, which resolves every reference the
 * lines make and then inserts rows in a fixed order: the ledger, the journal entries, the
 * accounts, the concepts and finally the lines. Each later step reads ids assigned by the earlier
 * ones, and the handler finally receives the new ledger id.
 */
package com.taltetec.G4100.a.C.a.exports;

import static com.taltetec.G4100.app.text.Messages.format;
import static com.taltetec.G4100.app.text.Messages.get;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.model2.ItemDefinition;
import com.taltetec.G4100.model2.KeyValueOption;
import com.taltetec.G4100.model2.OptionChoice;
import com.taltetec.G4100.model2.RecordEntry;
import com.taltetec.G4100.model2.SelectionBundle;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ConnectionPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AccountingImporter
{
	/**
	 * Does nothing if the first dialog is not confirmed. If no bundle is produced, for example
	 * because a picker or the connection dialog was cancelled or the reader returned null, it only
	 * plays a sound and the handler is not called.
	 */
	public static void startImport(PointHandler handler)
	{
		Vector children = new Vector();
		children.add("Sage ContaPlus / Sage 50");
		children.add("Distrito K");
		children.add("CONTASOL");
		children.add("OfiPlus");
		
		ComboField source = new ComboField();
		source.setItems(children);
		
		// The field is bound to column 1 of AccountingTable, the same column that importData later
		// fills from data.label.
		TranslatableTextField name = new TranslatableTextField(new FilterCondition(AccountingTable.getInstance().getColumn(1)));
		
		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayoutManager(new GridBagLayout());
		
		panel.addComponent         (new HelpLabel(get("nombre")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(name     .getComponent(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));                                                                      
		panel.addComponent         (new HelpLabel(get("aplicacion")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(source, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));	
		
		if(Dialogs.confirmPanel(panel, format("importar1", new String[]{get("contabilidad")})) == JOptionPane.OK_OPTION)
		{
			SelectionBundle data = null;
			
			// The case numbers follow the order in which the source names were added to the combo,
			// so reordering those add calls changes which reader each entry runs.
			switch(source.getSelectedIndex())
			{
				// Sage Contaplus
				case 0: 
					
					final File path = FileDialogs.pickDirectory();
					
					if(path != null)
					{
						data = DbfLedgerReader.readDbfFolder(path);
					}
					
					break;

				// Distrito K
				case 1:
					final Vector extensions = new Vector();
					extensions.add(".fdb");
					final File pathDK = FileDialogs.pickFilteredFile(get("ficherosSoportados"), extensions);
					
					if(pathDK != null)
					{
						data = FirebirdLedgerReader.loadLedger(pathDK);
					}
					break;

				// CONTASOL
				case 2:

					final Vector accessExtensions = new Vector();
					accessExtensions.add(".mdb");
					accessExtensions.add(".MDB");
					accessExtensions.add(".accdb");
					final File pathCS = FileDialogs.pickFilteredFile(get("ficherosSoportados"), accessExtensions);
					
					if(pathCS != null)
					{
						data = FirebirdLedgerReader.loadLedger(pathCS);
					}
					break;

				// OfiPlus
				case 3: 
					final ConnectionPanel connection = new ConnectionPanel(false);
					
					// If the connection dialog is cancelled or the exporter returns null, control
					// falls through to the break with data still null, so the failure sound plays.
					if(Dialogs.confirmPanel(connection, get("conexion")) == JOptionPane.OK_OPTION)
					{
						final LongValue ledgerOp = FiscalYearExporter.exportFiscalYear(connection.getConnectionUrl(), name.getValue().getText());
						
						if(ledgerOp != null)
						{
							// The exporter has already produced the ledger, so returning here
							// skips the bundle import and the sound.
							handler.handle(ledgerOp, null);
							return;
						}
					}
					
					break;
			}
			
			if(data != null)
			{
				// This must be set before the thread starts, because importData writes data.label
				// as the ledger name.
				data.label = name.getValue().getText();
				ProgressDialog dialog = new ProgressDialog(get("importando"), false, false);
				
				// The dialog is shown before the thread starts, and importData closes it on both
				// its success and its error path.
				dialog.showDialog();
	
				new ImportThread("Importar contabilidad", data, handler, dialog).start(); 
			}
			else
			{
				SpeechUtil.playSound("mal.wav");
			}
		}
	}
	
	/**
	 * Runs on the import thread. If any code is reduced to an empty string by the account mask,
	 * nothing at all is written. Otherwise each block insert returns ids that are stored back on
	 * the bundle's objects, so that the lines can point to their entry, account and concept.
	 */
	static void importData(SelectionBundle data, PointHandler handler, ProgressDialog progress)
	{
		// These maps are keyed by entry number, by mask-formatted account code and by concept
		// code, the same keys that the lines use to look up parents.
		HashMap irem = new HashMap();
		HashMap opt  = new HashMap();
		HashMap con  = new HashMap();
		
		boolean remMaskTooSmall = false;
		for(ItemDefinition iter : (Vector<ItemDefinition>) data.names)
		{
			irem.put(iter.number, iter);
		}

		for(KeyValueOption iter : (Vector<KeyValueOption>) data.options)
		{
			// An empty result is taken to mean that the mask cannot hold the code. The loop still
			// finishes so that every code gets formatted.
			iter.code = MaskFormatter2.formatWithMask(iter.code, AccountTable.getInstance().getCodeColumn());

			if(iter.code.isEmpty()) remMaskTooSmall = true;

			opt.put(iter.code, iter);
		}

		for(OptionChoice iter : (Vector<OptionChoice>) data.values)
		{
			con.put(iter.code, iter);
		}

		for(RecordEntry iter : (Vector<RecordEntry>) data.extras)
		{
			iter.account = MaskFormatter2.formatWithMask(iter.account, AccountTable.getInstance().getCodeColumn());

			if(iter.account.isEmpty()) remMaskTooSmall = true;

			// A line that names an entry, account or concept missing from the bundle gets a blank
			// placeholder. The placeholder goes into both the map and the list, so it is inserted
			// and given an id. Lines with an entry number of 0 or less get no entry.
			if(iter.entryNumber > 0 && !irem.containsKey(iter.entryNumber))
			{
				ItemDefinition rem = new ItemDefinition(iter.entryNumber, new CalendarDate(false), "", "");

				irem.put(iter.entryNumber, rem);
				data.names.add(rem);
			}

			// Both map keys and line accounts have been passed through the same mask, so a
			// formatted line account such as one matching an imported account finds it here
			// instead of creating a duplicate.
			if(!opt.containsKey(iter.account))
			{
				KeyValueOption acc = new KeyValueOption(iter.account, "");

				opt.put(iter.account, acc);
				data.options.add(acc);
			}

			if(!con.containsKey(iter.concept))
			{
				OptionChoice concepto = new OptionChoice(iter.concept, "");

				con.put(iter.concept, concepto);
				data.values.add(concepto);
			}
		}

		// The import is all-or-nothing here: the dialog is closed, an error is shown and the
		// handler is never called.
		if(remMaskTooSmall)
		{
			progress.close();

			Dialogs.showError(get("sePerderianDigitosSignificativos"));
		}
		else
		{
			Vector columns = new Vector();
			columns.add(AccountingTable.getInstance().getColumn(0));
			columns.add(AccountingTable.getInstance().getColumn(1));

			Vector values = new Vector();
			values.add(CompanySelector.getGlobalCompany());
			values.add(new TextValue(data.label));

			// The returned id is the ledger key that goes into column 0 of every entry, account
			// and concept row.
			LongValue ledgerOp = DatabaseSession.getInstance().insertRow(AccountingTable.getInstance(), columns, values, true);

			// The maximum is the sum of all four lists, and each element increments the bar once,
			// including entries and lines that are skipped, so the bar ends exactly at its
			// maximum.
			progress.setMaximum(data.names.size() + data.extras.size() + data.options.size() + data.values.size());

			// insertar asientos
			columns = new Vector();
			columns.add(JournalEntries.getInstance().getColumn(0));
			columns.add(JournalEntries.getInstance().getCodeColumn());
			columns.add(JournalEntries.getInstance().getColumn(1));
			columns.add(JournalEntries.getInstance().getColumn(5));
			columns.add(JournalEntries.getInstance().getColumn(2));

			// Rows are sent in blocks of at most 1000. For example, 2500 entries give three calls
			// covering indexes 0–999, 1000–1999 and 2000–2499.
			for(int i = 0; i < data.names.size(); i += 1000) // bloques de 1000 elementos
			{
				Vector lines = new Vector();
				for(int j = i; j < data.names.size() && j < i + 1000; ++j)
				{
					if(((ItemDefinition)data.names.get(j)).number > 0)
					{
						Vector l = new Vector();
						l.add(ledgerOp);
						l.add(new NumericValue(((ItemDefinition)data.names.get(j)).number));
						l.add(((ItemDefinition)data.names.get(j)).date);           // entry date
						l.add(new TextValue(((ItemDefinition)data.names.get(j)).detail));   // detail
						l.add(new TextValue(((ItemDefinition)data.names.get(j)).kind));

						lines.add(l);
					}
				}
						
				Vector ids = DatabaseSession.getInstance().insertRows(JournalEntries.getInstance(), columns, lines, true);

				int k = 0;
				// The id pass repeats the same number > 0 filter, and k counts only the inserted
				// rows. If the first entry of a block has number 0, the second entry takes ids[0].
				for(int j = i; j < data.names.size() && j < i + 1000; ++j)
				{
					if(((ItemDefinition)data.names.get(j)).number > 0)
					{
						((ItemDefinition)data.names.get(j)).id = (LongValue)ids.get(k++);
					}
					progress.increment();
				}
			}

			// insertar cuentas
			columns = new Vector();
			columns.add(AccountTable.getInstance().getColumn(0));
			columns.add(AccountTable.getInstance().getCodeColumn());
			columns.add(AccountTable.getInstance().getColumn(1));

			for(int i = 0; i < data.options.size(); i += 1000) // bloques de 1000 elementos
			{
				Vector lines = new Vector();
				for(int j = i; j < data.options.size() && j < i + 1000; ++j)
				{
					Vector l = new Vector();
					l.add(ledgerOp);
					l.add(new NumericValue(((KeyValueOption)data.options.get(j)).code));
					l.add(new TextValue(((KeyValueOption)data.options.get(j)).name));  // name

					lines.add(l);
				}
						
				// Every account in the block is inserted, so unlike the entries, ids line up with
				// j - i.
				Vector ids = DatabaseSession.getInstance().insertRows(AccountTable.getInstance(), columns, lines, true);
	
				for(int j = i; j < data.options.size() && j < i + 1000; ++j)
				{
					((KeyValueOption)data.options.get(j)).id = (LongValue)ids.get(j - i);
					progress.increment();
				}
			}

			// insertar conceptos
			columns = new Vector();
			columns.add(ConceptTable.getInstance().getColumn(0));
			columns.add(ConceptTable.getInstance().getCodeColumn());

			for(int i = 0; i < data.values.size(); i += 1000) // bloques de 1000 elementos
			{
				Vector lines = new Vector();
				for(int j = i; j < data.values.size() && j < i + 1000; ++j)
				{
					Vector l = new Vector();
					l.add(ledgerOp);
					l.add(new NumericValue(((OptionChoice)data.values.get(j)).code));

					lines.add(l);
				}
						
				Vector ids = DatabaseSession.getInstance().insertRows(ConceptTable.getInstance(), columns, lines, true);

				for(int j = i; j < data.values.size() && j < i + 1000; ++j)
				{
					((OptionChoice)data.values.get(j)).id = (LongValue)ids.get(j - i);
					progress.increment();
				}
			}

			// insertar lineas
			columns = new Vector();
			columns.add(LedgerEntry.getInstance().getColumn(0));
			columns.add(LedgerEntry.getInstance().getColumn(1));
			columns.add(LedgerEntry.getInstance().getColumn(2));
			columns.add(LedgerEntry.getInstance().getColumn(3));
			columns.add(LedgerEntry.getInstance().getColumn(4));
			columns.add(LedgerEntry.getInstance().getColumn(5));

			for(int i = 0; i < data.extras.size(); i += 1000)
			{
				Vector lines = new Vector();
				for(int j = i; j < data.extras.size() && j < i + 1000; ++j)
				{
					// Lines with no entry are left out of the insert but still advance the
					// progress bar in the loop below.
					if(((RecordEntry)data.extras.get(j)).entryNumber > 0)
					{
						RecordEntry e = (RecordEntry)data.extras.get(j);
						// This lookup is never null for entryNumber > 0, because the first pass
						// added a placeholder for each missing entry.
						ItemDefinition r = (ItemDefinition)irem.get(e.entryNumber);
	
						Vector l = new Vector();
						l.add(r.id);
						l.add(((KeyValueOption)opt.get(e.account)).id);
						l.add(((OptionChoice)con.get(e.concept)).id);
						l.add(new TextValue(e.detail)); // detail
						l.add(e.amount);                // amount
						// nextLine lives on the entry and survives across blocks, so the lines of
						// one entry are numbered consecutively in bundle order, even when they are
						// split over several blocks.
						l.add(new IntValue(r.nextLine++)); // line order
	
						lines.add(l);
					}
				}

				// No ids are read back for lines, because nothing refers to them.
				DatabaseSession.getInstance().insertRows(LedgerEntry.getInstance(), columns, lines, false);

				for(int j = i; j < data.extras.size() && j < i + 1000; ++j)
				{
					progress.increment();
				}
			}

			progress.close();

			handler.handle(ledgerOp, null);
		}
	}

}
