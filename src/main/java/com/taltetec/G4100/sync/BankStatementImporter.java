/*
 * Imports a bank statement file into the stored statement lines of one financial product.
 * importStatement checks the product's type and IBAN and asks for a file. The file's extension
 * then picks a parser: the fixed-width Q43 reader, one CSV parser, or a chain of spreadsheet
 * layouts tried in turn until one sets dueDate. Every parser returns a ParsedStatement with
 * account parts, a date range and lines of twelve elements in one shared order, which the preview
 * columns and the insert field list both follow. After the user confirms, days already stored in
 * the range are dropped. The remaining lines are inserted on a worker thread that numbers them per
 * date and then calls the listener.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.compile.FilterModel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Holds no state of its own: each parser builds and returns a fresh ParsedStatement, and
 * importStatement passes results on only through locals and the lambdas that capture them.
 */
public class BankStatementImporter {

    /**
     * Runs on the caller's thread through every dialog, the parse and the dedupe query; only the
     * inserts move to a worker thread. The listener is called only when that worker ends. So each
     * early return (declined product type, rejected IBAN, no file, failed parse, account mismatch
     * declined, confirmation declined) and any exception caught by the outer try end without
     * calling it.
     */
    public static void importStatement(final LongValue productId, final ActionListener listener) {

        // Validar si el producto es compatible

        Vector filters = new Vector();
        // The two requested fields come back in this order, so element 0 of the result is read as
        // the product type and element 1 as its IBAN text.
        filters.add(new FilterCondition(FinancialProductTable.instance().getField(1)));
        filters.add(new FilterCondition(FinancialProductTable.instance().getField(7)));

        Vector info = DatabaseSession.getInstance().queryByAgent(FinancialProductTable.instance(), filters, productId);

        long productType = ((Long)((Value)info.firstElement()).getValue()).longValue();
        // Types 12, 13, 14 and 2 pass silently; any other type asks the user, and a reply other
        // than 0 from confirmMessage ends the import before a file is picked. Because &&
        // short-circuits, the question is only asked for the other types.
        if (productType != 12 &&
                productType != 13 &&
                productType != 14 &&
                productType != 2 &&
                Dialogs.confirmMessage(Messages.format("elTipoDe1NoPareceCorrecto", new String[]{Messages.get("productoFinanciero")}) + "\n" + Messages.get("deseasContinuar")) != 0)
            return;

        // A null result from normalizeIban stops the import with an error. Otherwise its text,
        // kept as productIban, is the value that every account check further down compares
        // against.
        TextValue iban = IbanValidator.normalizeIban((TextValue)info.elementAt(1));
        if (iban == null) {
            Dialogs.showError(Messages.get("elCodigoIbanDelProductoFinancieroNoEsCorrecto"));
            return;
        }

        // Extensions offered by the picker. The parser is chosen only from the name's ending
        // below, so .q43, .c43, .txt, .cmf and any name not ending in .xls, .xlsx or .csv all go
        // to the Q43 reader.
        final Vector extensions = new Vector();
        extensions.add(".q43");
        extensions.add(".c43");
        extensions.add(".txt");
        extensions.add(".cmf");
        extensions.add(".xls");
        extensions.add(".xlsx");
        extensions.add(".csv");
        final File file = FileDialogs.pickFilteredFile("q43", extensions);

        // A null pick or a path that does not exist ends the import without any message.
        if (file == null || !file.exists())
            return;

        final String productIban = iban.getText();
        try {
            // The parse result and the label of the matched layout are kept in one-element arrays.
            // The label is later shown to the user in the confirmation panel next to the line
            // count.
            final ParsedStatement[] statementHolder = new ParsedStatement[1];
            final String[] formatHolder = new String[1];

            // The name is lowercased once per test, so extension case does not matter. The sheet
            // is read only once, and each attempt gets its own copyRows copy, because
            // parseNumeroCuentaRows deletes rows and cells of the grid it receives and later
            // attempts need the grid whole.
            if (file.getName().toLowerCase().endsWith(".xls") || file.getName().toLowerCase().endsWith(".xlsx")) {
                Vector excel = FileDialogs.readSpreadsheet(file);
                statementHolder[0] = parseFechaContableRows(productId, copyRows(excel));
                formatHolder[0] = "BBVA";

                // Each further layout runs only while dueDate is still null, and the label is set
                // with each attempt. The order therefore decides which layout wins when a sheet
                // would pass more than one test. If all six fail, the last parser's result and the
                // label of the last attempt are kept, and the issueDate check below judges them.
                if (statementHolder[0].dueDate == null) {
                    statementHolder[0] = parseAcuerdoRows(productId, copyRows(excel));
                    formatHolder[0] = "Caja Rural";
                }

                if (statementHolder[0].dueDate == null) {
                    statementHolder[0] = parseNumeroCuentaRows(productId, copyRows(excel));
                    formatHolder[0] = "La Caixa";
                }

                if (statementHolder[0].dueDate == null) {
                    statementHolder[0] = parseFechaOperacionRows(productId, copyRows(excel));
                    formatHolder[0] = "Santander";
                }

                if (statementHolder[0].dueDate == null) {
                    statementHolder[0] = parseMovimientosRows(productId, copyRows(excel));
                    formatHolder[0] = "La Caixa 2";
                }

                if (statementHolder[0].dueDate == null) {
                    statementHolder[0] = parseOperacionRows(productId, copyRows(excel));
                    formatHolder[0] = "BBVA 2";
                }
            } else if (file.getName().toLowerCase().endsWith(".csv")) {
                // Read with ';' as separator, '"' as quote and UTF-8. Only one parser is tried
                // here, so a CSV in any other layout gets no fallback and is judged by the
                // issueDate check alone.
                Vector excel = FileDialogs.readCsvFileCharset(file, ';', '"', StandardCharsets.UTF_8);
                statementHolder[0] = parseCsvRows(productId, copyRows(excel));
                formatHolder[0] = "Abanca";
            } else {
                statementHolder[0] = parseQ43File(productId, file);
                formatHolder[0] = "Q43";
            }

            final ParsedStatement statement = statementHolder[0];

            // issueDate is the one test of a usable parse for every format. A null here is
            // reported with the Q43 error text whatever format was read.
            if (statement.issueDate == null) {
                Dialogs.showError(Messages.get("errorEnElFicheroQ43"));
                return;
            }

            // Among the parsers, only parseAcuerdoRows sets code to null when its layout matches.
            // That layout supplies a bare account reference, so the product IBAN only has to end
            // with it; a mismatch asks the user, and any reply but 0 stops.
            if (statement.code == null) {
                if (!productIban.endsWith(statement.reference)) {
                    if (Dialogs.confirmMessage(Messages.get("elFicheroNoPareceCorresponderAEstaFicha") + "\n" +
                            "IBAN: " + statement.reference + "\n" +
                            Messages.get("deseasContinuar")) != 0)
                        return;
                }
            } else if (!(productIban.substring(0, 4).equals(statement.code) && // code - IBAN/CCC
                    productIban.substring(4, 8).equals(statement.name) && // name - IBAN/CCC
                    productIban.substring(10, 20).equals(statement.reference))) { // reference - IBAN/CCC
                // The test above reads productIban as code at 0-4, name at 4-8 and reference at
                // 10-20, skipping two characters in between. This test uses the same layout
                // shifted four places, as when the value carries four leading characters like an
                // IBAN's country code and check digits. Either match accepts the file silently. If
                // both fail, the user sees the file's account and must confirm, and any reply but
                // 0 stops.
                if (!(productIban.substring(4, 8).equals(statement.code) && // code - CCC
                        productIban.substring(8, 12).equals(statement.name) && // name - CCC
                        productIban.substring(14, 24).equals(statement.reference))) { // reference - CCC
                    if (Dialogs.confirmMessage(Messages.get("elFicheroNoPareceCorresponderAEstaFicha") + "\n" +
                            "IBAN: " + statement.code + statement.name + statement.reference + "\n" +
                            Messages.get("deseasContinuar")) != 0)
                        return;
                }
            }

            // Example: with code BBBB, name SSSS and reference AAAAAAAAAA the label reads "IBAN:
            // BBBB SSSS AAAAAAAAAA"; with a null code it is just "IBAN: " followed by the
            // reference.
            String ibanLabel = "IBAN: ";
            if (statement.code != null)
                ibanLabel += statement.code + " " + statement.name + " ";
            ibanLabel += statement.reference;

            // The confirmation panel has one label column (account, line count, matched format,
            // question) in grid rows 0-3. The preview button sits in grid column 1, spanning the
            // first two rows.
            final WatermarkedPanel mainPanel = new WatermarkedPanel();
            mainPanel.setLayout2(new GridBagLayout());
            mainPanel.addChild(new HelpLabel(ibanLabel),
                    new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            mainPanel.addChild(new HelpLabel(Messages.get("lineas") + ": " + statement.lines.size()),
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            mainPanel.addChild(new HelpLabel(Messages.get("formato") + ": " + formatHolder[0]),
                    new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            mainPanel.addChild(new HelpLabel(Messages.get("deseasContinuar")),
                    new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            // The preview shows statement.lines as they are now, before the dedupe further down.
            // It can therefore list days that will later be skipped because they are already
            // stored.
            ImageButton previewButton = new ImageButton(Messages.format("mostrar1", new String[]{Messages.get("fichero")}));
            previewButton.addActionListener3(e -> {
                // Column 0, "id", sits over element 0 (the product id) and is hidden below. The
                // other eleven names follow the same field order as the insert list (1-5, 10, 6-8,
                // 11, 9), so each column lines up with the matching line element.
                Vector columns = new Vector();
                columns.add("id");
                columns.add(BankStatementLine.getInstance().getField(1).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(2).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(3).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(4).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(5).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(10).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(6).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(7).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(8).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(11).getColumnName());
                columns.add(BankStatementLine.getInstance().getField(9).getColumnName());

                DataTablePanel2 tablePanel = new DataTablePanel2(columns, 11);
                tablePanel.setTotals(2, new Integer[0]);
                // FilterModel filters the parsed lines through its own view. nit copies the
                // currently filtered rows into the table. It is registered as the model's listener
                // and also called once by hand, so the table is filled before any filter is
                // changed.
                FilterModel filterModel = new FilterModel(columns, statement.lines);
                ActionListener nit = actionEvent -> tablePanel.setRows(filterModel.getFilteredRows());
                filterModel.setListener(nit);
                tablePanel.hideColumn(0);
                nit.actionPerformed(null);

                WatermarkedPanel pp = new WatermarkedPanel();
                pp.setSize2(new Dimension(1200, 900));
                pp.setLayout2(new BorderLayout());
                pp.addChild(filterModel.getView(), BorderLayout.NORTH);
                pp.addChild(tablePanel, BorderLayout.CENTER);
                Dialogs.showPanel(pp, Messages.get("importarQ43"));
            });
            mainPanel.addChild(previewButton,
                    new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            // Any answer but 0 ends here, before anything is queried or written.
            if (Dialogs.confirmPanel(mainPanel, Messages.get("importarQ43")) != 0)
                return;

            // Se descartan las líneas cuya fecha ya existe en el rango importado
            Vector existingIssueDates = new Vector();
            // The query takes this product's stored lines whose field 2 is bounded by the
            // statement's issueDate (operator 3) and dueDate (operator 4). Only field 2 is
            // requested, so the first element of each returned row is that stored date.
            Vector criteria = new Vector();
            criteria.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(0)), productId));
            criteria.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), statement.issueDate, 3));
            criteria.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), statement.dueDate, 4));

            Vector conditions = new Vector();
            conditions.add(new FilterCondition(BankStatementLine.getInstance().getField(2)));

            for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryLimitedDefault(BankStatementLine.getInstance(), conditions, criteria, 0))
                existingIssueDates.add((CalendarDate) row.firstElement());

            // A parsed line is dropped when its element 2 date equals any stored date, so a day
            // that is already present is skipped whole rather than merged line by line. Walking
            // backwards keeps removeElementAt from shifting lines not yet checked. Example: stored
            // dates {D1} and parsed lines on D1, D1, D2 leave only the D2 line.
            for (int i = statement.lines.size() - 1; i >= 0; i--)
                if (existingIssueDates.contains(((Vector) statement.lines.get(i)).get(2)))
                    statement.lines.removeElementAt(i);

            // The dialog is shown before the worker starts. advance receives the line count left
            // after the dedupe, and resetSubProgress is called once for each inserted line.
            final ProgressDialog progressDialog = new ProgressDialog(Messages.get("importando"), true, false);
            progressDialog.setProgress(2);
            progressDialog.showDialog();

            // Inserting runs off the event thread while the progress dialog is shown. listener is
            // called from this thread, also after an exception, which is caught here and not by
            // the surrounding try.
            new Thread(() -> {
                try {
                // Insert field list: element i of a line goes to the i-th field here. This is the
                // preview order plus field 12, which receives the number the loop appends to each
                // line as a thirteenth element.
                Vector fields = new Vector();
                fields.add(BankStatementLine.getInstance().getField(0));
                fields.add(BankStatementLine.getInstance().getField(1));
                fields.add(BankStatementLine.getInstance().getField(2));
                fields.add(BankStatementLine.getInstance().getField(3));
                fields.add(BankStatementLine.getInstance().getField(4));
                fields.add(BankStatementLine.getInstance().getField(5));
                fields.add(BankStatementLine.getInstance().getField(10));
                fields.add(BankStatementLine.getInstance().getField(6));
                fields.add(BankStatementLine.getInstance().getField(7));
                fields.add(BankStatementLine.getInstance().getField(8));
                fields.add(BankStatementLine.getInstance().getField(11));
                fields.add(BankStatementLine.getInstance().getField(9));
                fields.add(BankStatementLine.getInstance().getField(12));

                progressDialog.advance(statement.lines.size());
                // internalId is one counter for the whole run. It starts from a count of stored
                // rows for the first date, and every new line and every renumbered stored row
                // takes the next value, without restarting at a new date.
                int internalId = 0;
                Value currentIssueDate = null;
                for (int i = 0; i < statement.lines.size(); i++) {

                    // Runs only for the first line. It counts this product's stored rows matched
                    // by operator 9 against the first line's date, and numbering continues after
                    // that count. Example: a count of 5 gives the first new line the number 6.
                    if (currentIssueDate == null) {
                        currentIssueDate = (Value) ((Vector) statement.lines.elementAt(i)).elementAt(2);
                        Vector criteria3 = new Vector();
                        criteria3.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(0)), productId));
                        criteria3.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), currentIssueDate, 9));
                        internalId = DatabaseSession.getInstance().countFor(BankStatementLine.getInstance(), criteria3);
                    }

                    if (!currentIssueDate.equals(((Vector) statement.lines.elementAt(i)).elementAt(2))) {

                        // Se renumeran las líneas existentes del día anterior
                        Vector criteria2 = new Vector();
                        criteria2.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(0)), productId));
                        criteria2.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), currentIssueDate, 8));
                        criteria2.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), (Value) ((Vector) statement.lines.elementAt(i)).elementAt(2), 9));

                        Vector rows2 = DatabaseSession.getInstance().querySortedAt(BankStatementLine.getInstance(), criteria2, 0, new FilterCondition(BankStatementLine.getInstance().getField(12)), SortOrder.ASCENDING);
                        // querySortedAt asks for column 0, sorted ascending by field 12. Each
                        // returned LongValue is passed to updateLinks as the row whose field 12 is
                        // replaced by the next counter value.
                        for (LongValue row2 : (Vector<LongValue>) rows2) {
                            Vector updateFields = new Vector();
                            updateFields.add(BankStatementLine.getInstance().getField(12));

                            Vector updateValues = new Vector();
                            updateValues.add(new IntValue(++internalId));

                            DatabaseSession.getInstance().updateLinks(BankStatementLine.getInstance(), row2, updateFields, updateValues);
                        }

                        // Moved only after the renumbering, because the query above needs both the
                        // old date and the new line's date.
                        currentIssueDate = (Value) ((Vector) statement.lines.elementAt(i)).elementAt(2);
                    }

                    ((Vector) statement.lines.elementAt(i)).add(new IntValue(++internalId));
                    // The number was appended just above to the line vector itself, so
                    // statement.lines now holds thirteen elements per line, matching the thirteen
                    // entries of fields, and the line is handed to firstRecord with that list.
                    DatabaseSession.getInstance().firstRecord(BankStatementLine.getInstance(), fields, (Vector) statement.lines.elementAt(i), false);
                    progressDialog.resetSubProgress();
                }

                // After the last line, the final date gets the same renumbering, using the
                // operator 8 condition only, since no following date exists to bound it. When the
                // dedupe left no lines, currentIssueDate is still null and this step is skipped.
                if (currentIssueDate != null) {
                    Vector criteria2 = new Vector();
                    criteria2.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(0)), productId));
                    criteria2.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getField(2)), currentIssueDate, 8));

                    Vector rows2 = DatabaseSession.getInstance().querySortedAt(BankStatementLine.getInstance(), criteria2, 0, new FilterCondition(BankStatementLine.getInstance().getField(12)), SortOrder.ASCENDING);
                    for (LongValue row2 : (Vector<LongValue>) rows2) {
                        Vector updateFields = new Vector();
                        updateFields.add(BankStatementLine.getInstance().getField(12));

                        Vector updateValues = new Vector();
                        updateValues.add(new IntValue(++internalId));

                        DatabaseSession.getInstance().updateLinks(BankStatementLine.getInstance(), row2, updateFields, updateValues);
                    }
                }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    progressDialog.reset();
                    progressDialog.close();

                    listener.actionPerformed(null);
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the grid two levels deep: new outer and row Vectors that hold the same Value objects.
     * Removing rows or cells in one parser's copy therefore leaves the original whole for the next
     * attempt. The Values themselves are shared, so a parser that stores a cell Value in a line
     * stores that very object.
     */
    private static Vector copyRows(Vector rows) {
        Vector result = new Vector();
        for (Vector row : (Vector<Vector>) rows) {
            result.add(new Vector());
            for (Value v : (Vector<Value>) row)
                ((Vector) result.lastElement()).add(v);
        }
        return result;
    }

    /**
     * Reads a fixed-width Q43 file. Record 11 gives the account, the period and the opening
     * balance. Each record 22 adds one line, and record 23 extends the last line's text. Any
     * exception stops reading and leaves issueDate null, so the caller reports the file as wrong.
     */
    private static ParsedStatement parseQ43File(LongValue productId, File file) {
        ParsedStatement statement = new ParsedStatement();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));

            // Running balance: replaced by each record 11's opening balance and moved by every
            // record 22 amount. Each line stores the balance after its own amount, so the stored
            // balances follow the records in file order.
            long accumulatedAmount = 0;

            String line;
            boolean infoFound = false;
            while ((line = reader.readLine()) != null) {
                // A line starting with '?' has its first three characters removed before its
                // record code is read, so the offsets below count from the record code.
                if (line.startsWith("?"))
                    line = line.substring(3);

                if (line.startsWith("11")) { // Registro 11: cuenta, fechas y saldo inicial

                    // The offsets below are zero-based substring bounds; code, name and reference
                    // come from characters 2-6, 6-10 and 10-20, which importStatement then
                    // compares with productIban.
                    int startCodeIndex = 2; // word 3..6 - Codigos bancarios
                    int endCodeIndex = 6; // word 3..6 - Codigos bancarios

                    int startNameIndex = 6; // word 7..10 - Codigos bancarios
                    int endNameIndex = 10; // word 7..10 - Codigos bancarios

                    int startReferenceIndex = 10; // word 11..20 - Codigos bancarios
                    int endReferenceIndex = 20; // word 11..20 - Codigos bancarios

                    int endIssueDateIndex = 26; // word 21..26 - Fecha inicio (AAMMDD)

                    int endDueDateIndex = 32; // word 27..32 - Fecha final (AAMMDD)

                    int startAmountIndex = 33; // word 34..47 - Saldo inicial
                    int endAmountIndex = 47; // word 34..47 - Saldo inicial

                    statement.code = line.substring(startCodeIndex, endCodeIndex);
                    statement.name = line.substring(startNameIndex, endNameIndex);
                    statement.reference = line.substring(startReferenceIndex, endReferenceIndex);

                    // Each date field holds six digits in AAMMDD order. Taking the last two, the
                    // middle two and the first two builds DD-MM-AA text for CalendarDate.
                    // issueDate uses characters 20-26 and dueDate characters 26-32.
                    statement.issueDate = new CalendarDate(line.substring(endIssueDateIndex - 2, endIssueDateIndex) + "-" + line.substring(endIssueDateIndex - 4, endIssueDateIndex - 2) + "-" + line.substring(endIssueDateIndex - 6, endIssueDateIndex - 4));
                    statement.dueDate = new CalendarDate(line.substring(endDueDateIndex - 2, endDueDateIndex) + "-" + line.substring(endDueDateIndex - 4, endDueDateIndex - 2) + "-" + line.substring(endDueDateIndex - 6, endDueDateIndex - 4));
                    // The character just before the amount, at position 32, is the sign flag: "1"
                    // makes the balance negative, and anything else leaves it positive. The 14
                    // digits at 33-47 are multiplied by 10000. Example: flag "1" and digits
                    // 00000000012345 give -123450000.
                    boolean negAmount = line.substring(startAmountIndex - 1, startAmountIndex).trim().equals("1");
                    long micros = Long.parseLong(line.substring(endAmountIndex - 14, endAmountIndex)) * 10000;
                    if (negAmount)
                        micros = -micros;

                    // A further record 11 replaces the running balance and overwrites the account
                    // parts and both dates, so the returned statement keeps the values of the last
                    // record 11 read.
                    accumulatedAmount = micros;
                } else if (line.startsWith("22")) { // Registro 22: movimiento

                    int startDocTypeIndex = 6; // word 7..10
                    int endDocTypeIndex = 10; // word 7..10

                    int startBranchIndex = 22; // word 23..27
                    int endBranchIndex = 27; // word 23..27

                    int endValueDateIndex = 16; // word 11..16

                    int endOpDateIndex = 22; // word 17..22

                    int startAmountIndex = 28; // word 29..42
                    int endAmountIndex = 42; // word 29..42

                    int startSequenceNumberIndex = 42; // word 43..52
                    int endSequenceNumberIndex = 52; // word 43..52

                    int startConcept1Index = 52; // word 53..64
                    int endConcept1Index = 64; // word 53..64

                    int startConcept2Index = 64; // word 65..80
                    int endConcept2Index = 80; // word 65..80

                    // The first date comes from characters 10-16 and the second, stored as element
                    // 3, from 16-22, both reordered from AAMMDD like record 11's dates.
                    CalendarDate valueDate = new CalendarDate(line.substring(endValueDateIndex - 2, endValueDateIndex) + "-" + line.substring(endValueDateIndex - 4, endValueDateIndex - 2) + "-" + line.substring(endValueDateIndex - 6, endValueDateIndex - 4));
                    // Sign flag at position 27. The 14 digits at 28-42 are multiplied by 10000 and
                    // added to the running balance. Example: a balance of 100000000 and a line
                    // with flag "1" and 00000000002550 leave 74500000.
                    boolean negAmount = line.substring(startAmountIndex - 1, startAmountIndex).trim().equals("1");
                    long micros = Long.parseLong(line.substring(startAmountIndex, endAmountIndex)) * 10000;
                    if (negAmount)
                        micros = -micros;
                    accumulatedAmount += micros;
                    // Set by the first record 22; record 23 appends text only after this, so a
                    // record 23 that comes before any movement is ignored.
                    infoFound = true;

                    // Elements in order: product id, characters 6-10, the two dates, branch
                    // characters 22-24 and 24-27 as two texts, the amount, sequence 42-52, two
                    // concept texts, the running balance, and a final empty text that record 23
                    // extends.
                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startDocTypeIndex, endDocTypeIndex).trim()));
                    ((Vector) statement.lines.lastElement()).add(valueDate);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(line.substring(endOpDateIndex - 2, endOpDateIndex) + "-" + line.substring(endOpDateIndex - 4, endOpDateIndex - 2) + "-" + line.substring(endOpDateIndex - 6, endOpDateIndex - 4)));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startBranchIndex, startBranchIndex + 2).trim()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startBranchIndex + 2, endBranchIndex).trim()));
                    ((Vector) statement.lines.lastElement()).add(new DecimalValue(micros, 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startSequenceNumberIndex, endSequenceNumberIndex).trim()));
                    // A line of 63 characters or fewer gets two empty concepts. One of 64 to 79
                    // characters gets only the first concept (52-64) and an empty second. Longer
                    // lines also get 64-80.
                    if (line.length() > 63) {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startConcept1Index, endConcept1Index).trim()));
                        if (line.length() > 79)
                            ((Vector) statement.lines.lastElement()).add(new TextValue(line.substring(startConcept2Index, endConcept2Index).trim()));
                        else
                            ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    } else {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                        ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    }
                    ((Vector) statement.lines.lastElement()).add(new DecimalValue(accumulatedAmount, 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                } else if (line.startsWith("23")) { // Registro 23: texto que se añade al último movimiento

                    int startConcept2Index = 4; // word 5..80
                    int endConcept2Index = 80; // word 5..80

                    if (infoFound) {
                        // Appends to element 11 of the last line, which is still its last element
                        // at this point. The text is characters 4-80, or from 4 to the end on
                        // lines of 80 characters or fewer. Trimming drops the padding, so several
                        // records 23 are joined with no space between them.
                        if (line.length() > 80)
                            ((Vector) statement.lines.lastElement()).setElementAt(new TextValue(((Value) ((Vector) statement.lines.lastElement()).lastElement()).asText() + line.substring(startConcept2Index, endConcept2Index).trim()), 11);
                        else
                            ((Vector) statement.lines.lastElement()).setElementAt(new TextValue(((Value) ((Vector) statement.lines.lastElement()).lastElement()).asText() + line.substring(startConcept2Index).trim()), 11);
                    }
                }
            }

            reader.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            statement.issueDate = null;
        }
        return statement;
    }

    /**
     * Layout with labels in column 1: rows starting "cuenta" and "periodo" or "período" give the
     * account and the date range, and a "fecha contable" plus "fecha valor" header starts the
     * movements below it. A later matching row replaces an earlier one until all three are known,
     * where the scan stops. Without all three, dueDate is never set here and importStatement moves
     * on to the next layout.
     */
    private static ParsedStatement parseFechaContableRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            int accountIndex = -1;
            int periodIndex = -1;
            int transactionIndex = -1;

            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).get(1).asText().toLowerCase().startsWith("cuenta"))
                    accountIndex = i;
                if (rows.get(i).get(1).asText().toLowerCase().startsWith("periodo") ||
                        rows.get(i).get(1).asText().toLowerCase().startsWith("período"))
                    periodIndex = i;
                if (rows.get(i).get(1).asText().toLowerCase().startsWith("fecha contable") &&
                        rows.get(i).get(2).asText().toLowerCase().startsWith("fecha valor"))
                    transactionIndex = i;

                if (accountIndex > -1 && periodIndex > -1 && transactionIndex > -1)
                    break;
            }

            if (accountIndex > -1 && periodIndex > -1 && transactionIndex > -1) {
                String ccc = rows.get(accountIndex).get(2).asText();
                // The same positions as the shifted account test in importStatement: characters
                // 4-8, 8-12 and 14-24 of the account cell.
                statement.code = ccc.substring(4, 8); // code - IBAN/CCC
                statement.name = ccc.substring(8, 12); // name - IBAN/CCC
                statement.reference = ccc.substring(14, 24); // reference - IBAN/CCC

                // The period cell holds two dates separated by " - ". They are set before any
                // movement is read, so an exception in the loop below still returns a statement
                // with dueDate set and only the lines built so far, and the dispatcher keeps it.
                String[] dates = rows.get(periodIndex).get(2).asText().split(" - ");
                statement.issueDate = new CalendarDate(dates[0]);
                statement.dueDate = new CalendarDate(dates[1]);

                // Reads from the bottom row up to just below the header, so the last sheet row
                // becomes the first line. Column 3 loses its first character. Commas become dots
                // before evalMicros parses the amount (column 6) and the balance (column 7).
                for (int i = rows.size() - 1; i > transactionIndex; i--) {
                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(9).asText()));
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(1).asText()));
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(2).asText()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(3).asText().substring(1)));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(6).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    // A concept of 12 characters or fewer goes whole into the first concept with
                    // an empty second. A longer one is split after 7 characters. Example: a
                    // 20-character concept gives parts of 7 and 13.
                    String concept = rows.get(i).get(10).asText();
                    if (concept.length() <= 12) {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept));
                        ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    } else {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept.substring(0, 7)));
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept.substring(7)));
                    }
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(7).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue((rows.get(i).get(4).asText().trim() + " " + rows.get(i).get(5).asText().trim()).trim()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Layout with labels in column 2 and a header of "f. operación" or "f. contable" followed by
     * "f. valor" in column 3. If any scanned row has "cuenta" in column 4, the sheet is read as
     * having an account cell on each movement, which shifts the data columns right by one.
     */
    private static ParsedStatement parseOperacionRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            int accountIndex = -1;
            int periodIndex = -1;
            int transactionIndex = -1;
            boolean printAccounts = false;

            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).get(2).asText().toLowerCase().startsWith("cuenta"))
                    accountIndex = i;
                if (rows.get(i).get(2).asText().toLowerCase().startsWith("periodo") ||
                        rows.get(i).get(2).asText().toLowerCase().startsWith("período"))
                    periodIndex = i;
                if ((rows.get(i).get(2).asText().toLowerCase().startsWith("f. operación") ||
                        rows.get(i).get(2).asText().toLowerCase().startsWith("f. contable")) &&
                        rows.get(i).get(3).asText().toLowerCase().startsWith("f. valor"))
                    transactionIndex = i;
                if (rows.get(i).get(4).asText().toLowerCase().startsWith("cuenta"))
                    printAccounts = true;

                if (accountIndex > -1 && periodIndex > -1 && transactionIndex > -1)
                    break;
            }

            if (accountIndex > -1 && periodIndex > -1 && transactionIndex > -1) {
                String ccc;
                // With the account column, the account is taken from the first row below the
                // header; otherwise from column 5 of the "cuenta" row. Positions 4-8, 8-12 and
                // 14-24 follow the same layout as the other spreadsheet parsers.
                if (printAccounts)
                    ccc = rows.get(transactionIndex + 1).get(4).asText();
                else
                    ccc = rows.get(accountIndex).get(5).asText();
                statement.code = ccc.substring(4, 8); // code - IBAN/CCC
                statement.name = ccc.substring(8, 12); // name - IBAN/CCC
                statement.reference = ccc.substring(14, 24); // reference - IBAN/CCC

                // The period text is split on "-", and both parts are trimmed before being read as
                // dates.
                String[] dates = rows.get(periodIndex).get(5).asText().split("-");
                statement.issueDate = new CalendarDate(dates[0].trim());
                statement.dueDate = new CalendarDate(dates[1].trim());

                for (int i = rows.size() - 1; i > transactionIndex; i--) {
                    // Rows with an empty date cell are skipped. With the account column present,
                    // rows of any other account are skipped too, so a sheet listing several
                    // accounts yields only the lines of the account in the first row below the
                    // header.
                    if (!rows.get(i).get(2).isNotEmpty())
                        continue;
                    // Example: without the account column the amount comes from column 8, and with
                    // it from column 9; the concept, balance and text columns shift the same way.
                    int offset = printAccounts ? 1 : 0;
                    if (printAccounts && !ccc.equals(rows.get(i).get(4).asText()))
                        continue;

                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(11 + offset).asText()));
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(2).asText()));
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(3).asText()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(5 + offset).asText()));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(8 + offset).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    String concept = rows.get(i).get(12 + offset).asText();
                    if (concept.length() <= 12) {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept));
                        ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    } else {
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept.substring(0, 7)));
                        ((Vector) statement.lines.lastElement()).add(new TextValue(concept.substring(7)));
                    }
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(9 + offset).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(5 + offset).asText() + " " + (rows.get(i).get(6 + offset).asText().trim() + " " + rows.get(i).get(7 + offset).asText().trim()).trim()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Layout with an "acuerdo" row, whose column 1 is the only account data, and a "fecha
     * operación" plus "importe" header. code and name are set to null, so importStatement only
     * matches the reference against the end of the product IBAN. There is no period row: issueDate
     * is the date of the first line built (the bottom row), and dueDate that of the last.
     */
    private static ParsedStatement parseAcuerdoRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            int accountIndex = -1;
            int transactionIndex = -1;

            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).get(0).asText().toLowerCase().startsWith("acuerdo"))
                    accountIndex = i;
                if (rows.get(i).get(0).asText().toLowerCase().startsWith("fecha operación") &&
                        rows.get(i).get(1).asText().toLowerCase().startsWith("importe"))
                    transactionIndex = i;

                if (accountIndex > -1 && transactionIndex > -1)
                    break;
            }

            if (accountIndex > -1 && transactionIndex > -1) {
                statement.code = null; // code - IBAN/CCC
                statement.name = null; // name - IBAN/CCC
                statement.reference = rows.get(accountIndex).get(1).asText(); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                for (int i = rows.size() - 1; i > transactionIndex; i--) {
                    CalendarDate date = new CalendarDate(rows.get(i).get(0).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(8).asText()));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(5).asText()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    // "D" in column 2, in any case, marks a debit, and a "-" is put before the
                    // amount text. Example: "12,50" becomes "-12.50" before evalMicros. Any other
                    // value keeps the amount positive.
                    if (rows.get(i).get(2).asText().equalsIgnoreCase("D"))
                        ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros("-" + rows.get(i).get(1).asText().replace(",", "."), 2));
                    else
                        ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(1).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(6).asText()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(9).asText()));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(3).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(4).asText()));

                    statement.dueDate = date;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Looks for a header of "número de cuenta", "oficina", "divisa" and "f. operación" within the
     * first six rows and first three columns. It then trims the grid in place, so the header's
     * first cell becomes column 0 and the first data row becomes row 0. This changes the rows
     * passed in, which is why importStatement passes a copy.
     */
    private static ParsedStatement parseNumeroCuentaRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            // Se eliminan las filas hasta la cabecera y las columnas previas a ella
            int accountRow = -1;
            int firstColumn = -1;

            for (int i = 0; i < rows.size() && i < 6; i++) {
                for (int j = 0; j < rows.get(i).size() && j < 3; j++) {
                    if (rows.get(i).get(j).asText().toLowerCase().startsWith("número de cuenta") &&
                            rows.get(i).get(j + 1).asText().toLowerCase().startsWith("oficina") &&
                            rows.get(i).get(j + 2).asText().toLowerCase().startsWith("divisa") &&
                            rows.get(i).get(j + 3).asText().toLowerCase().startsWith("f. operación")) {
                        accountRow = i;
                        firstColumn = j;
                        break;
                    }
                }

                if (firstColumn > -1)
                    break;
            }

            if (firstColumn > -1) {

                // Removes accountRow + 1 rows, the header included, and then firstColumn leading
                // cells from every remaining row. Example: a header in row 2 at column 1 removes
                // three rows and then one cell from each remaining row.
                for (int i = 0; i <= accountRow; i++)
                    rows.removeElementAt(0);
                for (Vector row : rows)
                    for (int i = 0; i < firstColumn; i++)
                        row.removeElementAt(0);

                // Positions 0-4, 5-9 and 13-23 skip one character after each group, as in an
                // account cell shaped BBBB-SSSS-CC-AAAAAAAAAA.
                String ccc = rows.get(0).get(0).asText();

                statement.code = ccc.substring(0, 4); // code - IBAN/CCC
                statement.name = ccc.substring(5, 9); // name - IBAN/CCC
                statement.reference = ccc.substring(13, 23); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                int initialRow;
                int increment;
                // Se recorre en orden de fecha ascendente
                int direction = -1;
                {
                    // Decides the reading order from the date column 3 by comparing each row with
                    // the one before until two dates differ. A later date means the sheet runs
                    // oldest first and is read top down. An earlier date, or no change at all,
                    // keeps direction -1 and the bottom-up reading. Example: dates D, D, D+1 give
                    // direction 1.
                    CalendarDate found = null;
                    for (Vector<Value> row : rows) {
                        CalendarDate date = new CalendarDate(row.get(3).asText());
                        if (found != null) {
                            int compare = date.compareWith(found);
                            if (compare > 0) {
                                direction = 1;
                                break;
                            } else if (compare < 0)
                                break;
                        }
                        found = date;
                    }
                }

                if (direction == 1) {
                    initialRow = 0;
                    increment = 1;
                } else {
                    initialRow = rows.size() - 1;
                    increment = -1;
                }
                // The bounds test stops the loop at either end of the grid. Rows with an empty
                // date cell are skipped, and issueDate and dueDate come from the first and the
                // last lines built.
                for (int i = initialRow; i >= 0 && i < rows.size(); i += increment) {

                    if (rows.get(i).get(3).asText().isEmpty())
                        continue;

                    CalendarDate date = new CalendarDate(rows.get(i).get(3).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    // Elements 4 and 5 are the cell Values of columns 9 and 10 themselves, not new
                    // TextValues, so they keep whatever Value type the reader produced.
                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(1).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(4).asText()));

                    ((Vector) statement.lines.lastElement()).add(rows.get(i).get(9));
                    ((Vector) statement.lines.lastElement()).add(rows.get(i).get(10));

                    // An empty column 5 means the amount is in column 6, which is made negative by
                    // prefixing "- "; otherwise column 5 is taken as it is. The balance is built
                    // from the texts of columns 7 and 8 joined, with commas turned into dots.
                    if (rows.get(i).get(5).asText().isEmpty())
                        ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros("- " + rows.get(i).get(6).asText().replace(",", "."), 2));
                    else
                        ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(5).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(11).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(12).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(7).asText().replace(",", ".") + rows.get(i).get(8).asText().replace(",", "."), 2));

                    ((Vector) statement.lines.lastElement()).add(new TextValue((rows.get(i).get(13).asText().trim() + " " +
                            rows.get(i).get(14).asText().trim()).trim()));

                    statement.dueDate = date;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Recognised only by a first cell starting with "Movimientos de la cuenta" (case-sensitive),
     * and the account is read from that same title. Movement rows start at index 3 and are read
     * from the bottom, skipping rows whose first cell is empty.
     */
    private static ParsedStatement parseMovimientosRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            int accountRow = -1;

            if (rows.get(0).get(0).asText().startsWith("Movimientos de la cuenta"))
                accountRow = 0;

            if (accountRow > -1) {
                String ccc = rows.get(0).get(0).asText();
                // Skips six characters from the start of "(CCC:", the five of the marker and one
                // more. Example: text shaped "BBBB SSSS CC AA AAAAAAAA" gives code 0-4, name 5-9
                // and a ten-character reference joined from 13-15 and 16-24.
                ccc = ccc.substring(ccc.indexOf("(CCC:") + 6);

                statement.code = ccc.substring(0, 4); // code - IBAN/CCC
                statement.name = ccc.substring(5, 9); // name - IBAN/CCC
                statement.reference = ccc.substring(13, 15) + ccc.substring(16, 24); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                for (int i = rows.size() - 1; i > 2; i--) {
                    if (rows.get(i).get(0).asText().isEmpty())
                        continue;
                    CalendarDate date = new CalendarDate(rows.get(i).get(0).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    // Only the two dates, the amount (column 4), the balance (column 5) and the
                    // joined text of columns 2 and 3 are filled; every other element is an empty
                    // text.
                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(1).asText()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(4).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(5).asText().replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue((rows.get(i).get(2).asText().trim() + " " +
                            rows.get(i).get(3).asText().trim()).trim()));

                    statement.dueDate = date;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Looks for a header of "fecha operación", "fecha valor", "concepto" and "importe" in columns
     * 0-3 within the first ten rows. The account cell is read two rows above the header, so a
     * header in row 0 or 1 throws, the catch returns without dueDate, and the next layout is
     * tried.
     */
    private static ParsedStatement parseFechaOperacionRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            int tableStart = -1;

            for (int i = 0; i < rows.size() && i < 10; i++) {
                if (rows.get(i).get(0).asText().toLowerCase().startsWith("fecha operación") &&
                        rows.get(i).get(1).asText().toLowerCase().startsWith("fecha valor") &&
                        rows.get(i).get(2).asText().toLowerCase().startsWith("concepto") &&
                        rows.get(i).get(3).asText().toLowerCase().startsWith("importe")) {
                    tableStart = i;
                    break;
                }
            }

            if (tableStart > -1) {
                String ccc = rows.get(tableStart - 2).get(2).asText();

                // Positions 5-9, 10-14 and 18-28 of the account cell.
                statement.code = ccc.substring(5, 9); // code - IBAN/CCC
                statement.name = ccc.substring(10, 14); // name - IBAN/CCC
                statement.reference = ccc.substring(18, 28); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                for (int i = rows.size() - 1; i > tableStart; i--) {
                    CalendarDate date = new CalendarDate(rows.get(i).get(0).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    // Amounts in this layout use dots as thousands separators: all dots are
                    // removed before commas become dots, so "1.234,56" becomes "1234.56". Column 7
                    // fills element 4, columns 8-10 elements 7-9, column 5 the balance and column
                    // 2 the text.
                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(1).asText().trim())); // Fecha valor

                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(7).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(3).asText().trim().replace(".", "").replace(",", "."), 2)); // Importe
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(8).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(9).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(10).asText().trim()));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(5).asText().trim().replace(".", "").replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(2).asText().trim())); // Concepto

                    statement.dueDate = date;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Two CSV layouts, told apart by where the exact labels "F. VALOR", "F. CONTABLE", "F.
     * OPERACION" stand: row 3 with the account in row 0 column 1, or row 4 with it in row 0 column
     * 0. The line date is the F. OPERACION column and the second date the F. VALOR column.
     */
    private static ParsedStatement parseCsvRows(LongValue productId, Vector<Vector<Value>> rows) {
        ParsedStatement statement = new ParsedStatement();
        try {
            if (rows.get(3).get(0).asText().equals("F. VALOR") &&
                    rows.get(3).get(1).asText().equals("F. CONTABLE") &&
                    rows.get(3).get(2).asText().equals("F. OPERACION")) {

                String ccc = rows.get(0).get(1).asText();
                // Positions 5-9 and 10-14, and a reference from 17-29 with its spaces removed.
                statement.code = ccc.substring(5, 9); // code - IBAN/CCC
                statement.name = ccc.substring(10, 14); // name - IBAN/CCC
                statement.reference = ccc.substring(17, 29).replace(" ", ""); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                // Bottom row first, down to just below the header. The amount comes from column 6
                // with thousands dots removed, and column 5 goes into element 9.
                for (int i = rows.size() - 1; i > 3; i--) {
                    CalendarDate date = new CalendarDate(rows.get(i).get(2).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(0).asText().trim()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(6).asText().trim().replace(".", "").replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(5).asText().trim()));
                    // negate() is called on the parsed column 7 value itself, with no result
                    // assigned, so the balance element holds the sign-reversed value.
                    DecimalValue amount = FixedPointMath.evalMicros(rows.get(i).get(7).asText().trim().replace(".", "").replace(",", "."), 2);
                    amount.negate();
                    ((Vector) statement.lines.lastElement()).add(amount);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(3).asText().trim() + " " + rows.get(i).get(4).asText().trim()));

                    statement.dueDate = date;
                }
            } else if (rows.get(4).get(0).asText().equals("F. VALOR") &&
                    rows.get(4).get(1).asText().equals("F. CONTABLE") &&
                    rows.get(4).get(2).asText().equals("F. OPERACION")) {

                String ccc = rows.get(0).get(0).asText();
                // A leading U+FEFF byte order mark is dropped from the first cell, so the
                // positions below count from the account text itself.
                if (ccc.charAt(0) == '\uFEFF')
                    ccc = ccc.substring(1);
                statement.code = ccc.substring(5, 9); // code - IBAN/CCC
                statement.name = ccc.substring(10, 14); // name - IBAN/CCC
                statement.reference = ccc.substring(17, 29).replace(" ", ""); // reference - IBAN/CCC

                statement.issueDate = null;
                statement.dueDate = null;
                // Same line layout as the row-3 branch, starting just below the row-4 header.
                for (int i = rows.size() - 1; i > 4; i--) {
                    CalendarDate date = new CalendarDate(rows.get(i).get(2).asText());
                    if (statement.issueDate == null)
                        statement.issueDate = date;

                    statement.lines.add(new Vector());
                    ((Vector) statement.lines.lastElement()).add(productId);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(date);
                    ((Vector) statement.lines.lastElement()).add(new CalendarDate(rows.get(i).get(0).asText().trim()));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));

                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(FixedPointMath.evalMicros(rows.get(i).get(6).asText().trim().replace(".", "").replace(",", "."), 2));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(""));
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(5).asText().trim()));
                    DecimalValue amount = FixedPointMath.evalMicros(rows.get(i).get(7).asText().trim().replace(".", "").replace(",", "."), 2);
                    amount.negate();
                    ((Vector) statement.lines.lastElement()).add(amount);
                    ((Vector) statement.lines.lastElement()).add(new TextValue(rows.get(i).get(3).asText().trim() + " " + rows.get(i).get(4).asText().trim()));

                    statement.dueDate = date;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return statement;
    }
}
