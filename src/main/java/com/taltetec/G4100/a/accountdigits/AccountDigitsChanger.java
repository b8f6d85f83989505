/*
 * Adds or removes one digit at the start of the last level of every final account code, then
 * updates the parameter that stores the digits per level. changeAccountDigits checks the access
 * level and asks for confirmation. It turns the comma-separated parameter into cumulative digit
 * counts, checks the length limits and reads the accounts matched by the total length. When
 * removing, it refuses if any account has a nonzero digit at the removed position. A background
 * thread then rewrites each code, stores the new parameter, evicts its descriptor and reports
 * success or the exception.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Manages the addition or elimination of digits in the account codes.
 * 
 */
public class AccountDigitsChanger {
	/**
	 * Change the number of digits of the accounts, updating all the
	 * corresponding records in the database. The user is asked before
	 * performing the operation.
	 */
	public static void changeAccountDigits() {
		// Verify user rights
		if (AccountTable.getInstance().getAccessLevel() < 4) {
			// Access levels below 4 only get an error, and nothing is read or changed.
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
		} else { // User confirmation
			if (Dialogs
					.confirmDelicateAction(Messages
							.get("advertenciaCambiarDigitosCuentas")) == 0) {
				// Show a panel to allow selecting the operation to do
				final RadioButtonField add = new RadioButtonField(Messages
						.get("aumentar"));
				final RadioButtonField remove = new RadioButtonField(Messages
						.get("disminuir"));
				final ButtonGroup g = new ButtonGroup();
				g.add(add.getRadioButton());
				g.add(remove.getRadioButton());
				add.setSelected2(true);
				final WatermarkedPanel p = new WatermarkedPanel();
				p.addChild(add);
				p.addChild(remove);
				if (Dialogs.confirmPanel(p, Messages.format("cambiar1",
						new String[] { Messages.get("digitosDeCuentas") })) == 0) {
					// digitos_por_nivel_cuentas holds per-level digit counts separated by commas,
					// which are summed into running totals; e.g. 1, 2, 3 gives 1, 3, 6. The last
					// total is the full code length, and the one before it is where the last level
					// begins. Entries that fail to parse add no total.
					final String[] digitsByLevel = ValueCache.getByName(
							"digitos_por_nivel_cuentas").asText().split(",");
					// Compute cumulative digits for each level
					final Vector digitsPerLevel = new Vector();
					for (int i = 0; i < digitsByLevel.length; i++) {
						try {
							digitsPerLevel
									.add(Integer.valueOf(
											(i > 0 ? ((Integer) digitsPerLevel
													.lastElement()).intValue() : 0)
													+ Integer
															.parseInt(digitsByLevel[i]
																	.trim())));
						} catch (Exception e) { // Ignore: invalid value
							// defined
						}
					}
					// Adding is refused when the codes already have 15 or more digits, since the
					// result would pass 15.
					if (add.isSelected2()) {
						// Make sure we won't add too many digits
						if (((Integer) digitsPerLevel.lastElement())
								.intValue() >= 15) {
							Dialogs.showError(Messages
									.get("enTotalNoSePuedenSuperarLos15Digitos"));
							return; // Escape
						}
					} else {
						// Make sure we will have at least one digit
						if (((Integer) digitsPerLevel.lastElement())
								.intValue()
								- (digitsPerLevel.size() > 1 ? ((Integer) digitsPerLevel
										.elementAt(digitsPerLevel.size() - 2))
										.intValue() : 0) <= 1) {
							// The last level's own width is its total minus the previous total,
							// e.g. 6 - 3 = 3 for 1, 3, 6. A width of 1 or less would be left with
							// no digits, so removal is refused.
							Dialogs
									.showError(Messages
											.get("elUltimoNivelTienePocosDigitos"));
							return; // Escape
						}
					}
					// Read account list to transform
					final Vector getKeyFields = new Vector();
					getKeyFields.add(new FilterCondition(AccountTable
							.getInstance().getKeyField()));
					getKeyFields.add(new FilterCondition(AccountTable
							.getInstance().getAuxiliaryField()));
					final Vector listRestrictions = new Vector();
					// The filter node pairs the auxiliary field with the full code length and
					// operator code 14. Only the key and code of the matching accounts are read.
					listRestrictions.add(new FilterNode(new FilterCondition(
							AccountTable.getInstance().getAuxiliaryField()),
							new IntValue(((Integer) digitsPerLevel
									.lastElement()).intValue()),
							14));
					final Vector accountList = DatabaseSession.getInstance()
							.queryOrderedFull(AccountTable.getInstance(),
									getKeyFields, listRestrictions, 0, null,
									null, false);
					if (accountList.size() == 0) {
						// No accounts defined at the highest level
						Dialogs.showError(Messages.get("noExistenCuentasFinales"));
					} else {
						// removedDigit is the total before the last level (0 when there is a
						// single level), which is the index of the last level's first digit. For
						// example, with 1, 3, 6 it is 3: code 123045 has a 0 there and passes,
						// while 123456 would be listed.
						if (remove.isSelected2()) { // Verify that the removed digit is zero
							final Vector nonzeroAccounts = new Vector();
							int removedDigit = 0;
							if (digitsPerLevel.size() > 1) {
								removedDigit = ((Integer) digitsPerLevel
										.elementAt(digitsPerLevel.size() - 2))
										.intValue();
							}
							Iterator i = accountList.iterator();
							while (i.hasNext()) {
								final Vector account = (Vector) i.next();
								final Value accountFieldValue = (Value) account
										.elementAt(1);
								if (accountFieldValue.asText().charAt(
										removedDigit) != '0') {
									nonzeroAccounts
											.add((LongValue) account
													.elementAt(0));
								}
							}
							// If any account would lose a nonzero digit, the operation is
							// abandoned. The user can only choose to see those accounts in a
							// listing filtered by their keys.
							if (!nonzeroAccounts.isEmpty()) {
								if (Dialogs
										.confirmMessage(Messages
												.get("sePerderianDigitosSignificativos")
												+ "\n"
												+ Messages
														.format(
																"mostrar1",
																new String[] { Messages
																		.get("cuentas") })) == 0) {
									// Show a listing of the accounts that
									// would lose a nonzero digit
									final Vector l = new Vector();
									l
											.add(new FilterNode(
													new FilterCondition(
															AccountTable
																	.getInstance()
																	.getKeyField()),
													nonzeroAccounts));
									MenuActions.showListing(
											(Section) AccountTable
													.getInstance(), l);
								}
								return; // Escape
							}
						}
						// The final confirmation states the number of accounts and the new length,
						// which is the last total plus or minus 1.
						if (Dialogs
								.confirmMessage(Messages
										.format(
												"cambiarElCampo1De23",
												new String[] {
														Messages.get("codigo"),
														String
																.valueOf(accountList
																		.size()),
														Messages
																.get("cuentas") })
										+ "\n"
										+ Messages
												.format(
														"lasCuentasFinalesPasaranATener1Digitos",
														new String[] { String
																.valueOf(((Integer) digitsPerLevel
																		.lastElement())
																		.intValue()
																		+ (add
																				.isSelected2() ? 1
																				: -1)) })
										+ "\n" + Messages.get("deseasContinuar")) == 0) { // User
							// confirmation
							// Show progress dialog
							final ProgressDialog pd = new ProgressDialog(Messages
									.format("cambiar1", new String[] { Messages
											.get("digitosDeCuentas") }), false,
									false);
							pd.setProgress(accountList.size());
							pd.showDialog();
							// Perform operation
							new Thread(new Runnable() {
								/**
								 * Updates all the account codes shifting the
								 * digit in the corresponding position.
								 */
								public void run() {
									Exception failure = null;
									// Logging is off for the bulk writes and is switched back on
									// after the try, whether or not it failed.
									DatabaseSession.getInstance().setLogEnabled(
											false);
									try {
										final Vector findAuxField = new Vector();
										findAuxField.add(AccountTable.getInstance()
												.getAuxiliaryField());
										int removedDigit = 0;
										if (digitsPerLevel.size() > 1) {
											removedDigit = ((Integer) digitsPerLevel
													.elementAt(digitsPerLevel
															.size() - 2))
													.intValue();
										}
										if (add.isSelected2()) {
											// Add the zero value at the
											// corresponding position in all
											// accounts
											final Iterator i = accountList.iterator();
											while (i.hasNext()) {
												final Vector account = (Vector) i
														.next();
												final String origCode = ((Value) account
														.elementAt(1)).asText();
												// Insertion puts a 0 as the new first digit of the
												// last level: 123456 with removedDigit 3 becomes
												// 1230456.
												final String destCode = origCode
														.substring(0,
																removedDigit)
														+ '0'
														+ origCode
																.substring(removedDigit);
												final Vector updateVals = new Vector();
												updateVals.add(new NumericValue(
														destCode));
												DatabaseSession
														.getInstance()
														.updateLinks(
																AccountTable
																		.getInstance(),
																(LongValue) account
																		.elementAt(0),
																findAuxField,
																updateVals);
												pd.reset();
											}
										} else {
											// Remove the digit at the
											// corresponding position in all
											// accounts
											final Iterator i = accountList.iterator();
											while (i.hasNext()) {
												final Vector account = (Vector) i
														.next();
												final String origCode = ((Value) account
														.elementAt(1)).asText();
												// Deletion drops that first digit, which was already
												// checked to be 0: 123045 becomes 12345.
												final String destCode = origCode
														.substring(0,
																removedDigit)
														+ origCode
																.substring(removedDigit + 1);
												final Vector updateVals = new Vector();
												updateVals.add(new NumericValue(
														destCode));
												DatabaseSession
														.getInstance()
														.updateLinks(
																AccountTable
																		.getInstance(),
																(LongValue) account
																		.elementAt(0),
																findAuxField,
																updateVals);
												pd.reset();
											}
										}
										// Update parameter
										final StringBuffer newParam = new StringBuffer();
										// Rebuilds the parameter with ", " separators, keeping
										// every level but the last as parsed and skipping those
										// that fail to parse. The last level is written with one
										// digit more or less, e.g. 1, 2, 3 becomes 1, 2, 4 when
										// adding.
										for (int i = 0; i < digitsByLevel.length - 1; i++) {
											try {
												newParam
														.append(
																Integer
																		.parseInt(digitsByLevel[i]
																				.trim()))
														.append(", ");
											} catch (Exception e) { // Ignore:
												// invalid
												// value
												// defined
											}
										}
										newParam
												.append(Integer
														.parseInt(digitsByLevel[digitsByLevel.length - 1]
																.trim())
														+ (add.isSelected2() ? 1
																: -1));
										// The new text goes in the fourth slot, after three null
										// entries.
										final Vector setNewParam = new Vector();
										setNewParam.add(null);
										setNewParam.add(null);
										setNewParam.add(null);
										setNewParam.add(new TextValue(newParam
												.toString()));
										DatabaseSession.getInstance()
												.applyLookupDefault(
														ValueCache
																.findDescriptor("digitos_por_nivel_cuentas"),
														setNewParam);
										// The descriptor is evicted after the write, so later
										// lookups do not use the old cached value.
										DatabaseSession
												.getInstance().config
												.evictDescriptor(
														ValueCache
																.findDescriptor("digitos_por_nivel_cuentas"));
									} catch (Exception e) {
										// Any exception skips the remaining steps, including the
										// parameter update, so some codes may already have been
										// rewritten. The exception is shown in an error dialog
										// after the progress dialog closes.
										e.printStackTrace();
										failure = e;
									}
									DatabaseSession.getInstance().setLogEnabled(
											true);
									pd.close();
									// Inform completion
									if (failure == null) {
										Dialogs.showInfo(Messages
												.get("completadoConExito"));
									} else {
										Dialogs.showError(failure.toString());
									}
								}
							}).start();
						}
					}
				}
			}
		}
	}
}
