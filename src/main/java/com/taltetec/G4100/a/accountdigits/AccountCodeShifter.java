/*
 * Lets the user insert or delete one character at a chosen position of the auxiliary code of a set
 * of records, chosen by key. It previews the result on up to ten of those records before anything
 * is written. changeAccountCodes reads the sample codes and builds a panel whose radio buttons and
 * two integer fields all drive one listener, which recomputes the preview column. It then loops on
 * the confirmation dialog: each confirmed attempt rereads the whole table, recomputes every new
 * code and rejects results below 1 or duplicated within a table group. Only when an attempt passes
 * does a background thread write the codes and then notify the caller's listener.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Provides a tool to insert or remove a character at a given position of the
 * codes of the records of a table.
 * 
 */
public class AccountCodeShifter {
	/**
	 * Shows a dialog to select the operation parameters and then changes the
	 * codes of the given records of the table.
	 * 
	 * @param foreignTable
	 *            Table whose records are changed.
	 * @param accountFields
	 *            Keys of the records to change.
	 * @param doItListener
	 *            Will be notified when ready.
	 */
	public static void changeAccountCodes(
			final AttachmentBaseTable foreignTable, final Vector accountFields,
			final ActionListener doItListener) {
		// Read account codes from database to be able to show an example
		// operation
		final Vector keyFields = new Vector();
		// The auxiliary field is both the only column read and the sort column
		// (keyFields.firstElement()), so each row holds just the code. The filter node limits rows
		// to the given keys, and at most 10 rows come back, in descending order.
		keyFields.add(new FilterCondition(foreignTable.getAuxiliaryField()));
		final Vector selectedFields = new Vector();
		selectedFields.add(new FilterNode(new FilterCondition(foreignTable
				.getKeyField()), accountFields));
		final Vector selectedRecords = DatabaseSession.getInstance()
				.queryFirstSorted(foreignTable, keyFields, selectedFields, 10,
						(FilterCondition) keyFields.firstElement(),
						SortOrder.DESCENDING);
		// Collect the account numbers for display
		final Vector accountNumbers = new Vector();
		// Element 0 of each row is the auxiliary code. It is kept as a Long so the preview
		// listener can turn it back into text with String.valueOf.
		for (Iterator i = selectedRecords.iterator(); i.hasNext();) {
			final Vector row = (Vector) i.next();
			final long fieldCode = ((NumericValue) row.firstElement())
					.getNumber();
			accountNumbers.add(Long.valueOf(fieldCode));
		}
		// Show a panel to allow selecting the operation to do
		final RadioButtonField add = new RadioButtonField(Messages
				.get("aumentar"));
		final RadioButtonField remove = new RadioButtonField(Messages
				.get("disminuir"));
		final ButtonGroup g = new ButtonGroup();
		g.add(add.getRadioButton());
		g.add(remove.getRadioButton());
		add.setSelected2(true);
		final IntegerField position = new IntegerField(1);
		position.setValue2(new IntValue(0));
		final IntegerField charField = new IntegerField(1);
		charField.setValue2(new IntValue(0));
		final Vector originNumberLabels = new Vector();
		final Vector destNumberLabels = new Vector();
		// Each label vector starts with a header at index 0, so sample i sits at index i + 1 in
		// both vectors and in the preview listener. Until the first change event, the destination
		// labels just repeat the original codes.
		originNumberLabels.add(new HelpLabel(Messages.get("origen")
				.toUpperCase()));
		destNumberLabels.add(new HelpLabel(Messages.get("destino").toUpperCase()));
		for (int i = 0; i < accountNumbers.size(); i++) {
			originNumberLabels.add(new HelpLabel(String.valueOf(accountNumbers
					.elementAt(i))));
			destNumberLabels.add(new HelpLabel(String.valueOf(accountNumbers
					.elementAt(i))));
		}
		// Changes any time in order to show an example of the operation
		final ActionListener nextCodesComputer = new ActionListener() {
			/**
			 * Calculates the account numbers that will be obtained after the
			 * operation.
			 */
			public void actionPerformed(final ActionEvent e) {
				// Insert mode keeps the first position characters, appends the character field's
				// text, then appends the rest; e.g. 4300 with position 2 and character 7 gives 43
				// + 7 + 00 = 43700. With position 0 the prefix stays empty. When the code is not
				// longer than position, the whole code is the prefix and nothing follows, so 43
				// with position 5 and character 7 gives 437.
				for (int i = 0; i < accountNumbers.size(); i++) {
					final String origCode = String.valueOf(accountNumbers
							.elementAt(i));
					String destCode = "";
					if (add.isSelected2()) {
						if (position.readNumber().getInteger().intValue() > 0) {
							if (origCode.length() > position.readNumber()
									.getInteger().intValue()) {
								destCode = origCode.substring(0, position
										.readNumber().getInteger().intValue());
							} else {
								destCode = origCode;
							}
						}
						destCode += charField.readNumber().asText();
						if (origCode.length() > position.readNumber()
								.getInteger().intValue()) {
							destCode += origCode.substring(position
									.readNumber().getInteger().intValue());
						}
					} else {
						// Delete mode drops the single character at position; e.g. 4300 with
						// position 1 gives 4 + 00 = 400, and with position 0 gives 300.
						if (position.readNumber().getInteger().intValue() > 0) {
							if (origCode.length() > position.readNumber()
									.getInteger().intValue()) {
								destCode = origCode.substring(0, position
										.readNumber().getInteger().intValue());
							} else {
								destCode = origCode;
							}
						}
						if (origCode.length() > position.readNumber()
								.getInteger().intValue() + 1) {
							destCode += origCode.substring(position.readNumber()
									.getInteger().intValue() + 1);
						}
					}
					// An empty or non-numeric result, such as deleting the only character of a
					// one-digit code, makes Long.parseLong throw and is shown as 0.
					String numCode;
					try {
						numCode = new NumericValue(
								Long.parseLong(destCode)).getText();
					} catch (Exception ex) {
						numCode = "0";
					}
					((HelpLabel) destNumberLabels.elementAt(i + 1))
							.setText3(numCode);
				}
			}
		};
		// The same listener is fired by both radio buttons and, through ActionDocumentListener
		// with a null event, by every edit of the two fields, so the preview follows each
		// keystroke.
		final ActionDocumentListener docListener = new ActionDocumentListener(
				nextCodesComputer);
		add.addActionListener4(nextCodesComputer);
		remove.addActionListener4(nextCodesComputer);
		position.getInput().addDocumentListener(docListener);
		charField.getInput().addDocumentListener(docListener);
		final WatermarkedPanel p = new WatermarkedPanel();
		p.setLayout2(new GridBagLayout());
		p.addChild(add, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0));
		p.addChild(remove, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0));
		p.addChild(new HelpLabel(Messages.get("posicion")),
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						ThemeManager.smallInsets, 0, 0));
		// Rows 0 to 2 hold the controls. The larger bottom inset on row 2 separates them from the
		// sample rows, which start at row 3 with the headers.
		p.addChild(position.getInput(), new GridBagConstraints(1, 1, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0));
		p.addChild(new HelpLabel(Messages.get("caracter")),
				new GridBagConstraints(0, 2, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 15, 5), 0, 0));
		p.addChild(charField.getInput(), new GridBagConstraints(1, 2, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 15, 5), 0, 0));
		for (int i = 0; i < originNumberLabels.size(); i++) {
			p.addChild((ComponentPanel) originNumberLabels.elementAt(i),
					new GridBagConstraints(0, i + 3, 1, 1, 0, 0,
							GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0,
									0), 0, 0));
			p.addChild((ComponentPanel) destNumberLabels.elementAt(i),
					new GridBagConstraints(1, i + 3, 1, 1, 0, 0,
							GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0,
									0), 0, 0));
		}
		// The panel is shown again until the operation starts or is cancelled
		while (Dialogs.confirmPanel(p, Messages
				.format("cambiar1", new String[] { Messages.get("codigo") })) == 0) {
			// Read all field values
			final Vector readFields = new Vector();
			// Every row of the table is read, not only the selected ones, because new codes must
			// also be checked against records that keep their code. For a BaseTable the table
			// column is read as a third column.
			readFields.add(new FilterCondition(foreignTable.getKeyField()));
			readFields.add(new FilterCondition(foreignTable.getAuxiliaryField()));
			if (foreignTable instanceof BaseTable) {
				readFields.add(new FilterCondition(((BaseTable) foreignTable)
						.getTablaColumn()));
			}
			final Vector readOrder = new Vector();
			final Vector readValues = DatabaseSession.getInstance()
					.queryOrderedFull(foreignTable, readFields, readOrder, 0,
							null, null, false);
			final HashMap tableCodes = new HashMap();
			// updFields runs parallel to accountFields: slot n will hold the new code for the key
			// at index n and is filled as rows are matched. This loop only sizes it with nulls.
			final Vector updFields = new Vector();
			for (final Iterator i = accountFields.iterator(); i.hasNext();) {
				updFields.add(null);
				i.next();
			}
			boolean code0Or1 = false, samePosNotAlwaysChar = false, duplicate = false;
			for (int h = 0; h < readValues.size(); h++) {
				// For a BaseTable the third column groups the rows, so codes need only be unique
				// within a group; other tables use -1 and form a single group. Each code goes into
				// the HashSet of its group, which is created on first use.
				long tableCode = -1;
				if (foreignTable instanceof BaseTable) {
					tableCode = ((Long) ((Value) ((Vector) readValues
							.elementAt(h)).elementAt(2)).getValue())
							.longValue();
				}
				final HashSet codes;
				if (tableCodes.containsKey(tableCode)) {
					codes = (HashSet) tableCodes.get(tableCode);
				} else {
					codes = new HashSet();
					tableCodes.put(tableCode, codes);
				}
				// indexOf finds the row only if its key value equals one of the caller's LongValue
				// objects. A result of -1 marks a record whose code stays as it is.
				final int updFieldIndex = accountFields.indexOf((LongValue) ((Vector) readValues
						.elementAt(h)).elementAt(0));
				if (updFieldIndex != -1) {
					// An account field, change the corresponding value
					final String origCode = ((Value) ((Vector) readValues
							.elementAt(h)).elementAt(1)).asText();
					String destCode = "";
					if (add.isSelected2()) {
						// This repeats the preview listener's insert and delete computation, so
						// both places must change together.
						if (position.readNumber().getInteger().intValue() > 0) {
							if (origCode.length() > position.readNumber()
									.getInteger().intValue()) {
								destCode = origCode.substring(0, position
										.readNumber().getInteger().intValue());
							} else {
								destCode = origCode;
							}
						}
						destCode += charField.readNumber().asText();
						if (origCode.length() > position.readNumber()
								.getInteger().intValue()) {
							destCode += origCode.substring(position
									.readNumber().getInteger().intValue());
						}
					} else {
						if (position.readNumber().getInteger().intValue() > 0) {
							if (origCode.length() > position.readNumber()
									.getInteger().intValue()) {
								destCode = origCode.substring(0, position
										.readNumber().getInteger().intValue());
							} else {
								destCode = origCode;
							}
						}
						if (origCode.length() > position.readNumber()
								.getInteger().intValue() + 1) {
							destCode += origCode.substring(position.readNumber()
									.getInteger().intValue() + 1);
						}
						// Only in delete mode, this flags a selected code that is too short for
						// position or holds a character other than the character field at that
						// position. For example, position 1 with character 0 matches 4300 but not
						// 4500. The flag by itself only produces a warning.
						if (!samePosNotAlwaysChar && // Verify if the same
														// position behaves the
														// same way with all
														// codes
								(origCode.length() <= position.readNumber()
										.getInteger().intValue() || !charField
										.readNumber().asText().equals(
												origCode.substring(position
														.readNumber()
														.getInteger()
														.intValue(), position
														.readNumber()
														.getInteger()
														.intValue() + 1)))) {
							samePosNotAlwaysChar = true; // If it doesn't,
															// inform it
						}
					}
					// Unparsable results become 0, so they trip the below-1 check instead of being
					// written.
					NumericValue newField;
					try {
						newField = new NumericValue(Long.parseLong(destCode));
					} catch (Exception ex) {
						newField = new NumericValue(0L); // Invalid number
					}
					updFields.setElementAt(newField, updFieldIndex);
					if (newField.getNumber() < 1) {
						code0Or1 = true;
					}
					// A new code that clashes with any code already seen in its group, changed or
					// not, is a duplicate. Rows are checked in read order, so either record of the
					// pair may come first.
					if (codes.contains(newField.getNumber())) {
						duplicate = true;
					}
					codes.add(newField.getNumber());
				} else {
					// Verify duplicates in the account code inside each table
					if (!codes.contains(((NumericValue) ((Vector) readValues
							.elementAt(h)).elementAt(1)).getNumber())) {
						// An unchanged record repeating a code already in its group ends the scan
						// at once. The attempt is rejected anyway, so the remaining slots of
						// updFields are not needed.
						codes.add(((NumericValue) ((Vector) readValues
								.elementAt(h)).elementAt(1)).getNumber());
					} else {
						duplicate = true;
						break;
					}
				}
			}
			// On failure the reasons are shown and the loop shows the panel again with the same
			// settings. The position warning is only appended to the message here; the user is not
			// asked about it.
			if (duplicate || code0Or1) {
				// Inform about failed operation
				String failedOpMsg = Messages.get("estaOperacionNoEsPosible");
				if (code0Or1) {
					failedOpMsg += "\n"
							+ Messages.get("generariaCodigosMenoresQue1");
				}
				if (duplicate) {
					failedOpMsg += "\n"
							+ Messages.get("generariaCodigosDuplicados");
				}
				if (samePosNotAlwaysChar) {
					failedOpMsg += '\n'
							+ Messages.format("enLaPosicion1NoSiempreHayUn2",
									new String[] {
											position.readNumber().asText(),
											charField.readNumber().asText() });
				}
				Dialogs.showError(failedOpMsg);
			} else {
				// Inform in case the value may be misleading
				if (!samePosNotAlwaysChar
						|| Dialogs
								.confirmMessage(Messages
										.format(
												"enLaPosicion1NoSiempreHayUn2",
												new String[] {
														position.readNumber()
																.asText(),
														charField
																.readNumber()
																.asText() })) == 0) {
					// Show progress dialog
					final ProgressDialog pd = new ProgressDialog(Messages
							.format("cambiar1", new String[] { Messages
									.get("codigo") }), false, false);
					// The update starts directly when no position mismatch was found. Otherwise it
					// starts only if the warning is answered with 0; any other answer shows the
					// panel again. The progress dialog is sized to the number of keys.
					pd.setProgress(accountFields.size());
					pd.showDialog();
					// The work runs on a new thread. Each key's auxiliary field is set from its
					// slot in updFields, and the progress dialog is reset once per record. After
					// the last write, doItListener receives a null event.
					new Thread(new Runnable() {
						/**
						 * Updates all the necessary fields and advances the
						 * progress bar.
						 */
						public void run() {
							// Update the record
							final Vector updateWhere = new Vector();
							updateWhere.add(foreignTable.getAuxiliaryField());
							for (int i = 0; i < accountFields.size(); i++) {
								final Vector updateValue = new Vector();
								updateValue
										.add((Value) updFields.elementAt(i));
								DatabaseSession
										.getInstance()
										.updateLinks(
												foreignTable,
												(LongValue) accountFields
														.elementAt(i),
												updateWhere, updateValue);
								pd.reset();
							}
							pd.close();
							doItListener.actionPerformed(null);
						}
					}).start();
					// Returning ends the retry loop once the thread has started. Cancelling the
					// panel also ends the loop, with nothing written.
					return;
				}
			}
		}
	}
}
