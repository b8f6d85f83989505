/*
 * Edits the lines of one journal entry. loadLines shows the entry's lines either in a debit/credit
 * grid or in a sortable record table, chosen by the filter button, and the toolbar form below adds
 * a new line or edits the selected one. currentLine holds the entry being shown and currentLine5
 * the line open in the form, where null means a new line. The original* fields keep the loaded
 * values so isEditable and canSave can tell what changed. resolveAccount turns the typed code into
 * accountLine once per edit, and canSave writes through saveLine or updateLinks before refreshing
 * the parent view. Amounts of even-numbered concepts are stored negated and turned back wherever
 * they are shown or loaded into the form.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.DebitCreditToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.views.EntryEditor;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.components.EntryLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class JournalEntryPanel extends TicketLinesBase {

    /**
     * Record-table view of the lines, used while the filter button is not selected.
     */
    SortableTable lineTable;
    /**
     * Grid view of the lines with separate debit and credit columns, used while the filter button
     * is selected; column 0 of each row holds the line key.
     */
    DataTablePanel2 lineGrid;
    /**
     * Key read from the entry's field 0 in loadLines; the concept list, the account search and
     * resolveAccount's lookup are all limited to it.
     */
    LongValue accountCode;
    EntryEditor parentView;
    EntryLineForm toolbar;
    /**
     * Holds the toolbar, both views and the form; its listView carries the buttons wired in the
     * constructor and the filter button that picks the active view.
     */
    PagedRecordListPanel<DebitCreditToolbar> controls;
    /**
     * Key of the line open in the form; null while the form holds a new line, which makes canSave
     * insert rather than update.
     */
    LongValue currentLine5 = null;
    /**
     * Set by canSave after a new line is saved so the next loadLines leaves the form editable for
     * another line; loadLines clears it again.
     */
    boolean suppressReload = false;

    /**
     * Values captured by loadSelectedLine and compared with the form in isEditable and canSave to
     * find changed fields; originalBalance is already sign-corrected for even concepts.
     */
    Value originalAccount;
    Value originalAmount;
    Value originalCounter;
    Value originalBalance;

    /**
     * True once resolveAccount has run for the current text, and it skips its lookup while this
     * holds; the reset paths in this class clear it together with the form fields.
     */
    boolean accountResolved = false;
    /**
     * Account found by resolveAccount or loaded with a line; null when the code did not match a
     * final account.
     */
    ReferenceValue accountLine;

    RecordFormController accountFilter;

    /**
     * True only while the account search dialog is open.
     */
    boolean searching = false;

    public JournalEntryPanel(EntryEditor parentView) {
        super();

        // ticket and lineSelection come from the base class; the selection filters lines by field
        // 0, their link to the entry.
        ticket = LedgerEntry.fromRegistry();
        lineSelection = new FilterCondition(ticket.getItem(0));

        this.accountFilter = new RecordFormController(AccountTable.getInstance(), Messages.get("cuenta"));
        this.parentView = parentView;
        // A double-click on a table row opens that line in the form.
        this.lineTable = new SortableTable(LedgerEntry.fromRegistry(), true, LedgerEntry.fromRegistry().getItem(0), (row, column) -> {
            loadSelectedLine();
        }, true);

        Vector headers = new Vector();
        headers.add("id");
        headers.add("Sel");
        headers.add(Messages.get("cuenta"));
        headers.add(Messages.get("concepto"));
        headers.add(Messages.get("comentario"));
        headers.add(Messages.get("debe"));
        headers.add(Messages.get("haber"));
        lineGrid = new DataTablePanel2(headers, 4);
        lineGrid.setSelectionColumn(1);
        lineGrid.hideColumn(0);
        lineGrid.setComboColumn(1, new Integer[] {4, 5});
        lineGrid.setRightAligned(5);
        lineGrid.setRightAligned(6);

        lineGrid.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            loadSelectedLine();
        });

        String keyText = "F4";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyText);
        // Input map 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so F4 reaches FieldAction
        // while focus is anywhere inside the grid's table.
        lineGrid.getTable().getInputMap(1).put(keyStroke, keyText);
        lineGrid.getTable().getActionMap().put(keyText, new FieldAction(this));

        toolbar = new EntryLineForm();

        controls = new PagedRecordListPanel<>(new DebitCreditToolbar(), lineTable.getPanel(), lineGrid,
                toolbar);

        // One Enter handler instance is shared by the account, concept, comment and amount fields.
        EnterKeyAdapter enterKeyAdapter = new EnterKeyAdapter(this);

        toolbar.accountField.clear();
        toolbar.accountField.addListener(enterKeyAdapter);
        toolbar.accountField.getTextField().getDocument().addDocumentListener(new DocumentChangeListener(this));
        toolbar.accountField.addListener(new FunctionKeyAdapter(this));

        toolbar.conceptField.addKeyListener(enterKeyAdapter);
        toolbar.conceptField.addFocusListener(new FocusLostIdListener(this));

        toolbar.commentField.addListener(enterKeyAdapter);
        toolbar.commentField.addListener(new FocusLostNameListener(this));

        toolbar.amountField.initialize();
        toolbar.amountField.addListener(enterKeyAdapter);

        // Searches only accounts whose field 0 equals accountCode, seeded through a filter node on
        // that field.
        toolbar.accountField.menu.add(new ActionMenuItem(null, Messages.get("buscar"),
        (evt) -> {
            searching = true;
            Vector selection = new Vector();
            selection.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), accountCode));

            ReferenceValue match = AccountSearch.search((CatalogBase) AccountTable.getInstance(), selection);

            searching = false;

            if (match != null) {
                // On a match, the code is written, the field focused and focus moves on. A cancelled
                // search leaves the field as it was.
                toolbar.accountField.setText(match.getRange().getText());
                toolbar.accountField.focus();
                toolbar.accountField.getTextField().transferFocus();
            }
        }));

        toolbar.accountField.addListener(new FocusLostValidator2(this, parentView));

        // Add opens a blank form through refresh, which first asks before dropping unsaved edits.
        controls.listView.addButton.addActionListener((evt) -> {
            refresh();
        });

        controls.listView.deleteButton.addActionListener((evt) -> {
            deleteSelectedLines();
        });

        controls.listView.editButton.addActionListener((evt) -> {
            loadSelectedLine();
        });

        controls.listView.viewButton.addActionListener((evt) -> {
            openAccountLedger();
        });

        // The trash button runs recalculateBalances; deleting lines is wired to the delete button.
        controls.listView.trashButton.addActionListener((evt) -> {
            recalculateBalances();
        });

        controls.listView.moveUpButton.addActionListener((evt) -> {
            moveSelectedUp();
        });

        controls.listView.moveDownButton.addActionListener((evt) -> {
            moveSelectedDown();
        });

        controls.listView.sortButton.addListener((evt) -> {
            if (Dialogs.confirmMessage(Messages.get("ordenarLineas")) == JOptionPane.YES_OPTION) {
                Vector lines = getDisplayedLines();

                Vector lineNumbers = new Vector();

                int lineNumber = 1;

                for (LongValue line : (Vector<LongValue>) lines) {
                    lineNumbers.add(new IntValue(lineNumber++));
                }

                updateLinePositions(lines, lineNumbers);

                if (controls.listView.filterButton.isSelected()) {
                    lineGrid.getTable().getRowSorter().setSortKeys(null);
                } else {
                    lineTable.clearSorting();
                }
            }
        });

        controls.listView.sortButton.addListener(new RightClickSortAdapter(this));

        // Save and cancel run the same checks as the rest of the class; their boolean results are
        // ignored here.
        toolbar.saveButton.addActionListener((evt) -> {
            canSave();
        });

        toolbar.cancelButton.addActionListener((evt) -> {
            canCancel();
        });

        // Acts only once the typed code has resolved to an existing account.
        toolbar.statementButton.addActionListener((evt) -> {
            if (accountResolved && accountLine != null) {
                MenuActions.showAccountingControlLater(accountLine.getKey());
            }
        });

        // Switches between grid and table view and reloads the lines into the view now in use.
        controls.listView.filterButton.addListener((evt) -> {
            controls.setFilterVisible(!controls.listView.filterButton.isSelected());
            loadLines(currentLine);
        });

        controls.listView.linesButton.addActionListener((evt) -> {
            showReport();
        });

        controls.listView.addButton.addListener(new RightClickMenuAdapter(this, parentView));

        setTableEnabled(false);
    }

    public void setTableEnabled(boolean enabled) {
        lineTable.setBusy(enabled);
    }

    /**
     * Loads the lines of entry currentLine into the active view and resets the form. row -1 asks
     * for a fresh position (a new grid row or goBack on the table), and a row above -1 is selected
     * afterwards. A null entry just empties the active view.
     */
    @Override
    public boolean loadLines(LongValue currentLine, int row) {
        this.currentLine = currentLine;

        if (this.currentLine == null) {
            if (controls.listView.filterButton.isSelected()) {
                lineGrid.setRows(new Vector());
            } else {
                lineTable.reset();
            }
        } else {
            Vector filters = new Vector();
            filters.add(new FilterCondition(JournalEntries.getInstance().getItem(0)));

            // The entry's field 0 is a reference whose key scopes the concept list here and the
            // account lookups elsewhere in the class.
            accountCode = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(), filters, currentLine).firstElement()).getKey();

            Vector conceptFilter = new Vector();
            conceptFilter.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), accountCode));

            toolbar.conceptField.applyFilter(conceptFilter);

            Vector ledgerFilter = new Vector();
            ledgerFilter.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getItem(0)), currentLine));

            beforeLinesLoad();

            if (controls.listView.filterButton.isSelected()) {
                Vector fields = new Vector();
                fields.add(new FilterCondition(LedgerEntry.fromRegistry().getIdItem()));
                fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(1)));
                fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(2)));
                fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(3)));
                fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(4)));

                // Rows come back as id, account, concept, comment and amount, ordered ascending by
                // the sort field.
                Vector rows = DatabaseSession.getInstance().queryOrderedLimited(LedgerEntry.fromRegistry(), fields, ledgerFilter,
                        0, new FilterCondition(LedgerEntry.fromRegistry().getSortItem()), SortOrder.ASCENDING, true);

                // Each row gets a zero on its unused side so the amount lands under debit or
                // credit. Concept 3 with 150.00 becomes ..., 150.00, 0.00. Concept 4 stored as
                // -150.00 gets the zero inserted at index 4, pushing the amount to index 5, where
                // it is negated to 150.00 in the credit column. The zero takes the amount's
                // decimals.
                for (Vector row5 : (Vector<Vector>) rows) {
                    // Odd concepts go to the debit column, even ones to the credit column
                    if (((ReferenceValue) row5.elementAt(2)).getRange().getNumber() % 2 == 1) {
                        row5.add(new DecimalValue(0, ((DecimalValue) row5.elementAt(4)).getDecimals()));
                    } else {
                        row5.insertElementAt(
                            new DecimalValue(0, ((DecimalValue) row5.elementAt(4)).getDecimals()), 4);

                        ((DecimalValue) row5.elementAt(5)).negate();
                    }
                }

                if (row == -1) {
                    lineGrid.addNewRow();
                }
                lineGrid.setRows(rows);
            } else {
                lineTable.loadRecords(ledgerFilter);

                if (row == -1) {
                    lineTable.goBack();
                }
            }
        }

        // Any line that was open in the form is dropped together with its resolved account.
        currentLine5 = null;

        accountResolved = false;
        accountLine = null;

        toolbar.accountField.clear();
        toolbar.conceptField.clear();
        toolbar.commentField.clear();
        toolbar.amountField.clear();

        // After a save in canSave the form stays open for the next line; in every other case it
        // closes.
        if (!suppressReload) {
            toolbar.setEditable(false);
        }

        suppressReload = false;

        // Selection happens after the form reset, in the view that was just loaded.
        if (row > -1) {
            if (controls.listView.filterButton.isSelected()) {
                lineGrid.selectRow(row);
            } else {
                lineTable.selectRow(row);
            }
        }

        return true;
    }

    /**
     * Resolves the account field text to accountLine and shows the account's name and balance, at
     * most once until accountResolved is cleared. A code is looked up only when, after masking, it
     * fills the whole mask width, and only among accounts whose field 0 equals accountCode.
     */
    final void resolveAccount() {
        if (!accountResolved) {
            String text = toolbar.accountField.getText().trim();

            // "-", "--" and "---" reuse the account of one of the last three lines
            if (text.equals("-") || text.equals("--") || text.equals("---")) {
                Vector filters = new Vector();
                filters.add(new FilterCondition(getTicket().getItem(1)));

                Vector values = new Vector();
                values.add(new FilterNode(getSelection(), currentLine));

                // Account field of the entry's last three lines by position, latest first. "-"
                // takes index 0, "--" index 1 and "---" index 2; with too few lines the text stays
                // as typed and goes on to the mask.
                Vector matches = DatabaseSession.getInstance().queryFirstSorted(getTicket(), filters, values, 3,
                        new FilterCondition(getTicket().getSortItem()), SortOrder.DESCENDING);

                if (text.equals("-") && matches.size() > 0) {
                    toolbar.accountField.setText(
                        ((ReferenceValue) ((Vector) matches.elementAt(0)).elementAt(0)).getRange().asText());
                } else if (text.equals("--") && matches.size() > 1) {
                    toolbar.accountField.setText(
                        ((ReferenceValue) ((Vector) matches.elementAt(1)).elementAt(0)).getRange().asText());
                } else if (text.equals("---") && matches.size() > 2) {
                    toolbar.accountField.setText(
                        ((ReferenceValue) ((Vector) matches.elementAt(2)).elementAt(0)).getRange().asText());
                }
            }

            // The text is shaped to the account code mask; a result shorter than the full mask
            // width is a partial code and is reported as not final.
            String resolvedText = MaskFormatter2.formatWithMask(toolbar.accountField.getText(),
                    AccountTable.getInstance().getCodeItem());
            toolbar.accountField.setText(resolvedText);

            if (resolvedText.length() == MaskFormatter2.totalWidth(AccountTable.getInstance().getCodeItem())) {
                Vector criteria = new Vector();
                criteria.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), accountCode));
                criteria.add(
                    new FilterNode(
                        new FilterCondition(AccountTable.getInstance().getCodeItem()),
                        new NumericValue(resolvedText)));

                Vector columns = new Vector();
                columns.add(new FilterCondition(AccountTable.getInstance().getIdItem()));
                columns.add(new FilterCondition(AccountTable.getInstance().getCodeItem()));
                columns.add(new FilterCondition(AccountTable.getInstance().getNameItem()));
                // Field 19 of the account is what the form shows as its balance.
                columns.add(new FilterCondition(AccountTable.getInstance().getItem(19)));

                Vector found = DatabaseSession.getInstance().queryWhere(
                        (Section) AccountTable.getInstance(), columns, criteria);

                // Only the first matching account is used.
                if (found.size() > 0) {
                    accountLine = new ReferenceValue((LongValue) ((Vector) found.firstElement()).firstElement(),
                            (NumericValue) ((Vector) found.firstElement()).get(1),
                            (TextValue) ((Vector) found.firstElement()).get(2));
                    toolbar.accountNameField.setText(((Value) ((Vector) found.firstElement()).elementAt(2)).asText());
                    toolbar.balanceField.setText(((Value) ((Vector) found.firstElement()).elementAt(3)).asText());
                } else {
                    toolbar.accountNameField.setText(Messages.get("laCuentaNoExiste"));
                    toolbar.balanceField.clear();
                    accountLine = null;
                }
            } else {
                toolbar.accountNameField.setText(Messages.get("laCuentaNoEsFinal"));
                toolbar.balanceField.clear();
                accountLine = null;
            }

            // Set even when no account was found, so canSave can tell a failed lookup from one not
            // yet tried.
            accountResolved = true;
        }
    }

    /**
     * Saves the form and returns false when it stays open because of an error. Without access
     * level 4 nothing is saved, and with the form closed it returns true. A new line is written
     * through saveLine; an open line gets only its changed fields updated.
     */
    @Override
    public boolean canSave() {
        if (LedgerEntry.fromRegistry().getAccessLevel() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return false;
        }

        if (!toolbar.isEnabled2()) {
            return true;
        }

        resolveAccount();

        if (accountResolved && accountLine != null) {
            if (currentLine5 == null) {
                // Fill in missing concept, comment or amount from the last line of the entry
                if (toolbar.conceptField.getSelection().getKey().getId().longValue() == 0
                    || toolbar.commentField.getText().length() == 0
                    || toolbar.amountField.isEmpty()
                    || toolbar.amountField.getOperatorField().getText().equals("-")) {
                    // Reads the entry's last line by field 5, descending, as concept, amount and
                    // comment in that order. It also reads the entry's field 13 into balances.
                    Vector criteria = new Vector();
                    criteria.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(2)));
                    criteria.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(4)));
                    criteria.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(3)));

                    Vector criteriaValues = new Vector();
                    criteriaValues.add(new FilterNode(new FilterCondition(
                        LedgerEntry.fromRegistry().getItem(0)), this.currentLine));

                    Vector found = DatabaseSession.getInstance().queryFirstSorted(LedgerEntry.fromRegistry(),
                            criteria, criteriaValues, 1, new FilterCondition(LedgerEntry.fromRegistry().getItem(5)),
                            SortOrder.DESCENDING);

                    Vector dateFields = new Vector();
                    dateFields.add(new FilterCondition(JournalEntries.getInstance().getItem(13)));
                    Vector balances = DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(), dateFields,
                            currentLine);

                    // With no earlier line in the entry, nothing is filled in and the checks below
                    // decide.
                    if (found.size() > 0) {
                        if (toolbar.conceptField.getSelection().getKey().getId().longValue() == 0) {
                            // Picks the concept next to the last one so the new line's side
                            // follows the balance. Balance 500 gives reverse false, and a last
                            // amount of 200 keeps it false. Last concept 7 is odd, so parity false
                            // equals reverse and 7 becomes 8. With balance -300, reverse is true,
                            // parity differs and 7 stays. A negative last amount flips reverse
                            // first.
                            boolean reverse = ((Long) ((Value) balances.firstElement()).getValue()).longValue() <= 0;

                            if ((Long) ((Value) ((Vector) found.firstElement()).elementAt(1)).getValue() < 0) {
                                reverse = !reverse;
                            }

                            long lineNo = ((ReferenceValue) ((Vector) found.firstElement()).firstElement()).getRange().getNumber();
                            boolean parity = lineNo % 2 == 0;

                            if (parity == reverse) {
                                if (parity) {
                                    lineNo--;
                                } else {
                                    lineNo++;
                                }
                            }

                            toolbar.conceptField.setValue(new NumericValue(lineNo));
                        }

                        if (toolbar.commentField.getText().length() == 0) {
                            toolbar.commentField.setText(((Value) ((Vector) found.firstElement()).lastElement()).asText());
                        }

                        // The last amount is stored negated for an even concept, so it is turned
                        // back to its typed sign: concept 4 stored as -150 refills 150.
                        if (toolbar.amountField.isEmpty()) {
                            boolean reverse = ((ReferenceValue) ((Vector) found.firstElement()).firstElement()).getRange().getNumber() % 2 == 0;

                            DecimalValue amount = (DecimalValue) ((Vector) found.firstElement()).elementAt(1);

                            if (reverse) {
                                amount = new DecimalValue(-amount.getAmount(), amount.getDecimals());
                            }

                            toolbar.amountField.setValue(amount);
                        } else if (toolbar.amountField.getOperatorField().getText().equals("-")) {
                            boolean reverse = toolbar.conceptField.getSelection().getRange().getNumber() % 2 == 0;

                            if (reverse) {
                                toolbar.amountField.setValue((Value) balances.firstElement());
                            } else {
                                toolbar.amountField.setValue(new DecimalValue(-((Long) ((Value) balances.firstElement()).getValue()).longValue(),
                                        ((DecimalValue) balances.firstElement()).getDecimals()));
                            }
                        }
                    }
                }

                // A concept and an amount are both required; the missing one gets focus and the
                // save is refused.
                if (toolbar.conceptField.getSelection().getKey().getId().longValue() == 0) {
                    toolbar.conceptField.focus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }

                if (toolbar.amountField.isEmpty()) {
                    toolbar.amountField.requestFocus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }

                saveLine(accountLine, toolbar.conceptField.getValue(), new TextValue(toolbar.commentField.getText()),
                        toolbar.amountField.getValue());
                SpeechUtil.playSound("ok.wav");

                accountResolved = false;
                accountLine = null;

                toolbar.accountField.clear();
                toolbar.conceptField.clear();
                toolbar.commentField.clear();
                toolbar.amountField.clear();

                // suppressReload keeps the form editable in the next loadLines call, ready for
                // another line; checkBalance is off only for the duration of this refresh.
                suppressReload = true;
                parentView.checkBalance = false;
                parentView.refresh();
                parentView.checkBalance = true;

                // This is deferred to the event queue so the account field is focused after
                // events queued by the refresh have run.
                SwingUtilities.invokeLater(() -> {
                    toolbar.accountField.focus();
                });
            } else {
                if (toolbar.conceptField.getSelection().getKey().getId().longValue() == 0) {
                    toolbar.conceptField.focus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }

                if (toolbar.amountField.isEmpty()) {
                    toolbar.amountField.requestFocus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }

                // Only changed fields are written, and the account is compared by its text.
                // Concept and amount are written together because the stored sign depends on the
                // concept: moving 150 from concept 3 to concept 4 stores -150.
                Vector names = new Vector();
                Vector values = new Vector();

                if (!originalAccount.equals(new TextValue(toolbar.accountField.getText()))) {
                    names.add(LedgerEntry.fromRegistry().getItem(1));
                    values.add(accountLine);
                }

                if (!originalAmount.equals(toolbar.conceptField.getValue())
                    || !originalBalance.equals(toolbar.amountField.getValue())) {
                    names.add(LedgerEntry.fromRegistry().getItem(2));
                    values.add(toolbar.conceptField.getValue());

                    DecimalValue amount = toolbar.amountField.getValue();

                    if (toolbar.conceptField.getSelection().getRange().getNumber() % 2 == 0) {
                        amount = new DecimalValue(-1L * amount.getAmount(), amount.getDecimals());
                    }

                    names.add(LedgerEntry.fromRegistry().getItem(4));
                    values.add(amount);
                }

                if (!originalCounter.equals(new TextValue(toolbar.commentField.getText()))) {
                    names.add(LedgerEntry.fromRegistry().getItem(3));
                    values.add(new TextValue(toolbar.commentField.getText()));
                }

                suppressReload = false;

                // With no change nothing is written and the parent view is not refreshed.
                if (names.size() > 0) {
                    DatabaseSession.getInstance().updateLinks(LedgerEntry.fromRegistry(), currentLine5, names, values);
                }

                SpeechUtil.playSound("ok.wav");

                accountResolved = false;
                accountLine = null;

                toolbar.accountField.clear();
                toolbar.conceptField.clear();
                toolbar.commentField.clear();
                toolbar.amountField.clear();
                toolbar.setEditable(false);

                currentLine5 = null;

                if (names.size() > 0) {
                    parentView.checkBalance = false;
                    parentView.refresh();
                    parentView.checkBalance = true;
                }
            }
        } else if (accountResolved) {
            // The code was looked up and matched no final account, so the text is selected for
            // retyping and the save is refused.
            toolbar.accountNameField.setText(Messages.get("laCuentaNoExiste"));
            toolbar.balanceField.clear();

            toolbar.accountField.selectAll();
            toolbar.accountField.focus();

            SpeechUtil.playSound("mal.wav");

            return false;
        }

        toolbar.accountField.focus();

        return true;
    }

    /**
     * Closes the form without saving, asking first only when isEditable reports changes; returns
     * false and leaves the form untouched if the user declines.
     */
    @Override
    public boolean canCancel() {
        if (isEditable()) {
            if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar")) != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        currentLine5 = null;

        accountResolved = false;
        accountLine = null;

        toolbar.accountField.clear();
        toolbar.conceptField.clear();
        toolbar.commentField.clear();
        toolbar.amountField.clear();
        toolbar.setEditable(false);

        suppressReload = false;

        return true;
    }

    @Override
    public WatermarkedPanel createUpdateTask() {
        return controls;
    }

    /**
     * Reports unsaved changes. For a new line any text in the account field counts; for an open
     * line it is any difference from the original* values. originalBalance is sign-corrected, so
     * it compares with the amount as the form shows it.
     */
    @Override
    public boolean isEditable() {
        if (toolbar.isEnabled2()) {
            if (currentLine5 == null) {
                return toolbar.accountField.getText().length() > 0;
            }

            if (!originalAccount.equals(new TextValue(toolbar.accountField.getText()))) {
                return true;
            }

            if (!originalAmount.equals(toolbar.conceptField.getValue())) {
                return true;
            }

            if (!originalCounter.equals(new TextValue(toolbar.commentField.getText()))) {
                return true;
            }

            return !originalBalance.equals(toolbar.amountField.getValue());
        }

        return false;
    }

    /**
     * Opens a blank form for a new line, but only after canCancel allows dropping the current
     * edit. parentView.save() runs first, and the form stays closed when no entry is loaded.
     */
    @Override
    public void refresh() {
        if (canCancel()) {
            currentLine5 = null;

            parentView.save();

            if (currentLine != null) {
                accountResolved = false;
                accountLine = null;

                toolbar.accountField.clear();
                toolbar.conceptField.clear();
                toolbar.commentField.clear();
                toolbar.amountField.clear();

                toolbar.setEditable(true);
                toolbar.accountField.focus();
            }
        }
    }

    /**
     * Keys of the selected lines from whichever view is active; grid rows carry the key in column
     * 0.
     */
    @Override
    public Vector getSelectedLines() {
        if (controls.listView.filterButton.isSelected()) {
            Vector result = new Vector();

            for (Vector row5 : lineGrid.getSelectedRows()) {
                result.add((LongValue) row5.get(0));
            }

            return result;
        } else {
            return lineTable.getSelectedKeys();
        }
    }

    /**
     * Keys of the displayed lines in display order, which the sort button uses to renumber them.
     */
    @Override
    public Vector getDisplayedLines() {
        if (controls.listView.filterButton.isSelected()) {
            Vector result = new Vector();

            for (Vector row5 : lineGrid.getRows()) {
                result.add((LongValue) row5.get(0));
            }

            return result;
        } else {
            return lineTable.getPageKeys();
        }
    }

    /**
     * Opens the selected line in the form for editing and returns quietly when nothing is
     * selected. It reads account, concept, comment and amount, keeps them as originals and
     * resolves the account to show its name and balance. It then checks the entry date against the
     * consolidated date.
     */
    public void loadSelectedLine() {
        if (controls.listView.filterButton.isSelected()) {
            if (lineGrid.getSelectedRowValues() == null) {
                return;
            }

            currentLine5 = (LongValue) lineGrid.getSelectedRowValues().elementAt(0);
        } else {
            if (lineTable.getSelectedRow() == null) {
                return;
            }

            currentLine5 = (LongValue) lineTable.getSelectedRow().elementAt(0);
        }

        Vector fields = new Vector();
        fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(1)));
        fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(2)));
        fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(3)));
        fields.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(4)));

        Vector result = DatabaseSession.getInstance().queryByAgent(LedgerEntry.fromRegistry(), fields, currentLine5);

        accountLine = (ReferenceValue) result.elementAt(0);
        toolbar.accountField.setText(((ReferenceValue) result.elementAt(0)).getRange().asText());
        toolbar.conceptField.setValue((Value) result.elementAt(1));
        toolbar.commentField.setText(((Value) result.elementAt(2)).asText());

        toolbar.setEditable(true);

        originalAccount = new TextValue(((ReferenceValue) result.elementAt(0)).getRange().asText());
        originalAmount = (Value) result.elementAt(1);
        originalCounter = (Value) result.elementAt(2);
        originalBalance = (Value) result.elementAt(3);

        // Stored amounts of even concepts are negative, so the form shows the typed sign: concept
        // 4 stored as -150.00 shows 150.00.
        if (((ReferenceValue) originalAmount).getRange().getNumber() % 2 == 0) {
            originalBalance = new DecimalValue(-1L * (Long) originalBalance.getValue(),
                    ((DecimalValue) originalBalance).getDecimals());
        }

        toolbar.amountField.setValue(originalBalance);

        // Forces resolveAccount to look up the loaded code even if another account was resolved
        // before.
        accountResolved = false;

        resolveAccount();

        Vector dateFilter = new Vector();
        dateFilter.add(new FilterCondition(JournalEntries.getInstance().getItem(1)));

        Vector dates = DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(), dateFilter, currentLine);

        Vector accountCriteria = new Vector();
        accountCriteria.add(new FilterCondition(AccountingTable.getInstance().getItem(8)));

        Vector accountRows = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), accountCriteria,
                accountCode);

        if (dates != null && accountRows != null) {
            CalendarDate startDate = (CalendarDate) dates.firstElement();
            CalendarDate consolidatedDate = (CalendarDate) accountRows.elementAt(0);

            // Warns when the accounting's field 8 date is set and not before the entry's field 1
            // date; the line still stays open for editing.
            if (!consolidatedDate.isEmpty() && consolidatedDate.compareWith(startDate) >= 0) {
                Dialogs.showError(Messages.get("atencionFechaYaConsolidada"));
            }
        }

        toolbar.accountField.focus();
    }

    /**
     * Writes a new line of the current entry with fields 0 to 4 and a position after the shown
     * lines. The amount is negated for an even concept, so 150 on concept 4 is stored as -150. The
     * position is the grid's row count, or the table page's key count plus one.
     */
    private void saveLine(Value account, Value amount, Value counter, Value balance) {
        Vector names = new Vector();
        Vector values = new Vector();

        names.add(LedgerEntry.fromRegistry().getItem(0));
        values.add(currentLine);

        names.add(LedgerEntry.fromRegistry().getItem(1));
        values.add(account);

        names.add(LedgerEntry.fromRegistry().getItem(2));
        values.add(amount);

        names.add(LedgerEntry.fromRegistry().getItem(3));
        values.add(counter);

        names.add(LedgerEntry.fromRegistry().getItem(4));

        if (((ReferenceValue) amount).getRange().getNumber() % 2 == 0) {
            balance = new DecimalValue(-1L * (Long) balance.getValue(), ((DecimalValue) balance).getDecimals());
        }

        values.add(balance);
        names.add(LedgerEntry.fromRegistry().getSortItem());

        if (controls.listView.filterButton.isSelected()) {
            values.add(new IntValue(lineGrid.getRows().size()));
        } else {
            values.add(new IntValue(lineTable.getPageKeys().size() + 1));
        }

        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), names, values, false);
    }

    /**
     * Opens the record behind the selected line. In the grid, the first reference value in the row
     * decides: a text-ranged reference opens the account editor, otherwise the concept editor
     * opens. Only a key with id above 0 opens anything, and later values are never tried.
     */
    public void openAccountLedger() {
        if (controls.listView.filterButton.isSelected()) {
            Vector selected = lineGrid.getSelectedRowValues();

            if (selected == null) {
                return;
            }

            for (Value item : (Vector<Value>) selected) {
                if (item instanceof ReferenceValue) {
                    if (((ReferenceValue) item).getRange().isText) {
                        ReferenceValue ref = (ReferenceValue) item;

                        if (ref.getId() > 0) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) AccountTable.getInstance(), ref.getKey());
                        }

                        return;
                    } else {
                        ReferenceValue ref = (ReferenceValue) item;

                        if (ref.getId() > 0) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) ConceptTable.getInstance(), ref.getKey());
                        }

                        return;
                    }
                }
            }
        } else {
            if (lineTable.getSelectedRow() == null) {
                return;
            }

            lineTable.reload();

            // The cloned list can have columns removed without touching the table's own column
            // list.
            Vector columns = (Vector) lineTable.getColumns().clone();

            // Keep only link columns and URL columns
            for (int i = columns.size() - 1; i >= 0; i--) {
                if (!(((FilterCondition) columns.elementAt(i)).column instanceof ListField
                    && ((ListField) ((FilterCondition) columns.elementAt(i)).column).getSource() instanceof AttachmentBaseTable)
                    && !(((FilterCondition) columns.elementAt(i)).column instanceof LookupField
                    && ((LookupField) ((FilterCondition) columns.elementAt(i)).column).getWidth() == 1)) {
                    columns.removeElementAt(i);
                }
            }

            // values holds one entry per kept column in the same order, so j follows i; the first
            // link with id above 0 or the first non-blank URL is opened and the rest are skipped.
            Vector values = DatabaseSession.getInstance().queryByAgent(
                    LedgerEntry.fromRegistry(),
                    columns,
                    (LongValue) lineTable.getSelectedRow().elementAt(0));

            for (int i = 0, j = 0; i < columns.size(); i++) {
                if (((FilterCondition) columns.elementAt(i)).column instanceof ListField
                    && ((ListField) ((FilterCondition) columns.elementAt(i)).column).getSource() instanceof AttachmentBaseTable) {
                    LongValue ln = ((ReferenceValue) values.elementAt(j++)).getKey();

                    if (ln.getId() > 0) {
                        MenuActions.showRecordEditorFor(
                            (AttachmentBaseTable) ((ListField) ((FilterCondition) columns.elementAt(i)).column).getSource(),
                            ln);

                        return;
                    }
                } else if (((FilterCondition) columns.elementAt(i)).column instanceof LookupField
                    && ((LookupField) ((FilterCondition) columns.elementAt(i)).column).getWidth() == 1) {
                    TextValue text = (TextValue) values.elementAt(j++);

                    if (text.getText().trim().length() > 0) {
                        DeviceUtils.openUrl(text.getText());

                        return;
                    }
                }
            }
        }
    }

    /**
     * After confirming with the number of selected lines, passes each selected line key to the
     * session's isLinked call on the lines section. The parent view is refreshed whether or not
     * the user confirmed; an empty selection returns before the dialog.
     */
    public void deleteSelectedLines() {
        if (controls.listView.filterButton.isSelected()) {
            if (lineGrid.getSelectedRows().size() == 0) {
                return;
            }

            if (Dialogs.confirmMessage(Messages.get("deseasBorrarLas1LineasSeleccionadas",
                    new String[] { String.valueOf(lineGrid.getSelectedRows().size()) })) == JOptionPane.YES_OPTION) {
                for (Vector row5 : lineGrid.getSelectedRows()) {
                    DatabaseSession.getInstance().isLinked(LedgerEntry.fromRegistry(), (LongValue) row5.firstElement());
                }
            }
        } else {
            if (lineTable.getSelectedKeys().size() == 0) {
                return;
            }

            if (Dialogs.confirmMessage(Messages.get("deseasBorrarLas1LineasSeleccionadas",
                    new String[] { String.valueOf(lineTable.getSelectedKeys().size()) })) == JOptionPane.YES_OPTION) {
                for (LongValue line : (Vector<LongValue>) lineTable.getSelectedKeys()) {
                    DatabaseSession.getInstance().isLinked(LedgerEntry.fromRegistry(), line);
                }
            }
        }

        parentView.refresh();
    }

    /**
     * Lets the user pick lines of the current entry in a search dialog, passes each picked key to
     * attachAgent, then refreshes the parent view; with no entry loaded it does nothing.
     */
    public void recalculateBalances() {
        if (currentLine != null) {
            Vector filter = new Vector();
            filter.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getItem(0)), this.currentLine));

            for (ReferenceValue match : (Vector<ReferenceValue>) RecordSearchDialog.searchFichasWithMode(
                    LedgerEntry.fromRegistry(), filter, DatabaseSession.getInstance(), true)) {
                DatabaseSession.getInstance().attachAgent(LedgerEntry.fromRegistry(), match.getKey());
            }

            parentView.refresh();
        }
    }

    /**
     * The lines section is taken from the registry on each call, as it is everywhere in this
     * class.
     */
    @Override
    public Section getTicket() {
        return LedgerEntry.fromRegistry();
    }

    /**
     * Filter on field 0, the link from a line to its entry, which resolveAccount and showReport
     * use to scope their queries.
     */
    @Override
    public FilterCondition getSelection() {
        return new FilterCondition(LedgerEntry.fromRegistry().getItem(0));
    }

    /**
     * Lists the lines of the current entry with the parent view's search criteria; with no entry
     * loaded the listing gets no entry filter.
     */
    public void showReport() {
        Vector filters = new Vector();

        if (this.currentLine != null) {
            filters.add(new FilterNode(this.getSelection(), this.currentLine));
        }

        MenuActions.showListingWithModel(this.getTicket(), filters, this.parentView.getSearchCriteria());
    }
}
