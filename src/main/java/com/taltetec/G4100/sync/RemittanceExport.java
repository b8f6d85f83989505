/*
 * Builds the fixed-width text of a collection remittance for one remittance key, with CR LF after
 * each record. It queries, in order, the active company, the remittance with its linked financial
 * product, and the collections whose column 11 points to the key. It then writes two header
 * records (5170, 5370), one 5670 record per collection and two total records (5870, 5970). Any
 * failed check shows an error dialog and returns null before output is produced. Text taken from
 * the database passes through stripSpecialChars, and amounts are rounded to hundredths and summed
 * for the totals.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class RemittanceExport {

    /**
     * Build a 19 AEB flat file for a collection remittance.
     * Returns the file content as a String (CRLF line endings),
     * or null if a validation error occurred (error dialog already shown).
     */
    public static String buildRemittance(LongValue key) {
        // ddMMyy always yields six characters, matching the six-space placeholders and the 6-wide
        // date fields of the records.
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");

        BooleanValue showNif = (BooleanValue) ValueCache.getByName("mostrar_nif_clientes_en_q19");
        boolean showNif2 = showNif.getBoolean();

        // Get global company
        LongValue company = CompanySelector.getGlobalCompany();
        // A missing company, or one whose getValue5 is zero or negative, stops the export before
        // any query runs.
        if (company == null || company.getValue5() <= 0) {
            Dialogs.showError(Messages.get("noHayNingunaEmpresaActiva"));
            return null;
        }

        // Get company NIF and fiscal name
        Vector sql = new Vector();
        sql.add(new FilterCondition(CompanyEntity.getInstance().getColumn(10)));
        sql.add(new FilterCondition(CompanyEntity.getInstance().getColumn(11)));
        // Element 0 (company column 10) becomes companyNif and element 1 (column 11) becomes
        // companyName. Both are checked only for zero length after stripping, so a value made only
        // of spaces passes.
        Vector<Value> companyData = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), sql, company);

        String companyNif = stripSpecialChars(((TextValue)companyData.elementAt(0)).getText());
        if (companyNif.length() == 0) {
            Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNIF"));
            return null;
        }
        String companyName = stripSpecialChars(((TextValue)companyData.elementAt(1)).getText());
        if (companyName.length() == 0) {
            Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNombreFiscal"));
            return null;
        }

        // Get remittance data
        sql = new Vector();
        // Remittance row positions: 0 code, 1 and 2 dates, 3 and 4 from the financial product
        // reached through remittance column 6 (its columns 7 and 11). Element 3 is treated as the
        // IBAN and element 4 as the nickname.
        sql.add(new FilterCondition(CollectionRemittance.getInstance().getCodeField()));
        sql.add(new FilterCondition(CollectionRemittance.getInstance().getColumn(2)));
        sql.add(new FilterCondition(CollectionRemittance.getInstance().getColumn(3)));
        FilterList joinPath = new FilterList();
        joinPath.addCriterion((ListField) CollectionRemittance.getInstance().getColumn(6), true);
        sql.add(new FilterCondition(FinancialProductTable.getInstance().getColumn(7), joinPath));
        sql.add(new FilterCondition(FinancialProductTable.getInstance().getColumn(11), joinPath));
        Vector<Value> remittanceData = DatabaseSession.getInstance().queryByAgent(CollectionRemittance.getInstance(), sql, key);

        ((NumericValue)remittanceData.elementAt(0)).getText();
        String fechaCargo = "      ";
        // An empty first date falls back to the current day, so the header date fields are never
        // blank.
        if (!remittanceData.elementAt(1).isEmpty()) {
            fechaCargo = fmt.format(((CalendarDate)remittanceData.elementAt(1)).toDate());
        } else {
            fechaCargo = fmt.format(new Date());
        }
        String fechaAbono = "      ";
        if (!remittanceData.elementAt(2).isEmpty()) {
            fechaAbono = fmt.format(((CalendarDate)remittanceData.elementAt(2)).toDate());
        }
        // normalizeIban returning null means the remittance IBAN was rejected. The bank and branch
        // codes are extracted from the normalized value, and an empty result for either gives the
        // same error message.
        TextValue iban = IbanValidator.normalizeIban((TextValue)remittanceData.elementAt(3));
        if (iban == null) {
            Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsCorrecto"));
            return null;
        }
        String ibanString = stripSpecialChars(iban.getText());
        TextValue bankCode = IbanValidator.extractBankCode(iban);
        String bankCodeString = stripSpecialChars(bankCode.getText());
        if (bankCodeString.length() == 0) {
            Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
            return null;
        }
        TextValue branchCode = IbanValidator.extractBranchCode(iban);
        String branchCodeString = stripSpecialChars(branchCode.getText());
        if (branchCodeString.length() == 0) {
            Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
            return null;
        }
        String nickname = stripSpecialChars(((TextValue)remittanceData.elementAt(4)).getText());

        // Get collections in this remittance
        sql = new Vector();
        // Collection row positions: 0 code, 1 date (column 4), 2 column 10, 3 amount (column 6), 4
        // series code, then through CollectionsList column 1 the person code (5) and person
        // columns 30, 13 and 0 (6 to 8).
        sql.add(new FilterCondition(CollectionsList.getInstance().getCodeField()));
        sql.add(new FilterCondition(CollectionsList.getInstance().getColumn(4)));
        sql.add(new FilterCondition(CollectionsList.getInstance().getColumn(10)));
        sql.add(new FilterCondition(CollectionsList.getInstance().getColumn(6)));

        joinPath = new FilterList();
        joinPath.addCriterion(CollectionsList.getInstance().getSeriesField(), true);
        sql.add(new FilterCondition(Series.getInstance().getCodeField(), joinPath));

        joinPath = new FilterList();
        joinPath.addCriterion((ListField) CollectionsList.getInstance().getColumn(1), true);
        sql.add(new FilterCondition(PersonaTable.getInstance().getCodeField(), joinPath));
        sql.add(new FilterCondition(PersonaTable.getInstance().getColumn(30), joinPath));
        sql.add(new FilterCondition(PersonaTable.getInstance().getColumn(13), joinPath));
        sql.add(new FilterCondition(PersonaTable.getInstance().getColumn(0), joinPath));

        Vector nodes = new Vector();
        nodes.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getColumn(11)), key));

        // An empty result aborts with an error, so the detail loop and totals always cover at
        // least one collection.
        Vector<Vector<Value>> qAll = DatabaseSession.getInstance().queryFromStart((BaseTable) CollectionsList.getInstance(), sql, nodes);
        if (qAll.size() == 0) {
            Dialogs.showError(Messages.get("laRemesaNoContieneCobros"));
            return null;
        }

        // Build the file
        StringBuilder SB = new StringBuilder();

        // Header record (5170)
        SB.append("5170");
        SB.append(TextUtils.padRight(companyNif, ' ', 9));
        // A nickname such as "7" is left-padded with zeros to "007". The same three characters
        // open every record after the NIF.
        SB.append(TextUtils.padLeft(nickname, '0', 3));
        SB.append(fechaCargo);
        SB.append(TextUtils.padRight("", ' ', 6)); // libre
        SB.append(TextUtils.padRight(companyName, ' ', 40));
        SB.append(TextUtils.padRight("", ' ', 20)); // libre
        SB.append(TextUtils.padLeft(bankCodeString, '0', 4));
        SB.append(TextUtils.padLeft(branchCodeString, '0', 4));
        SB.append(TextUtils.padRight("", ' ', 12)); // libre
        SB.append(TextUtils.padRight("", ' ', 40)); // vacío
        SB.append(TextUtils.padRight("", ' ', 14)); // libre
        SB.append((char)13).append((char)10);

        // Header record (5370)
        SB.append("5370");
        SB.append(TextUtils.padRight(companyNif, ' ', 9));
        SB.append(TextUtils.padLeft(nickname, '0', 3));
        SB.append(fechaCargo);
        SB.append(TextUtils.padRight("", ' ', 6)); // libre
        SB.append(TextUtils.padRight(companyName, ' ', 40));
        SB.append(TextUtils.padRight(ibanString.substring(4), ' ', 20)); // IBAN without country code and check digits
        SB.append(TextUtils.padRight("", ' ', 8)); // libre
        SB.append(TextUtils.padLeft("06", '0', 2));
        SB.append(TextUtils.padRight("", ' ', 10)); // libre
        SB.append(TextUtils.padRight("", ' ', 40)); // libre
        SB.append(TextUtils.padRight("", ' ', 2)); // libre
        SB.append(TextUtils.padLeft("", '0', 9));
        SB.append(TextUtils.padRight("", ' ', 3)); // libre
        SB.append((char)13).append((char)10);

        // Running total in hundredths, built from the already-rounded per-collection amounts so
        // that the totals match the sum of the detail lines.
        long suma = 0;

        // Detail records (5670)
        for (Vector<Value> q : qAll) {
            String key3 = ((NumericValue)q.elementAt(0)).getText();
            // Reset on each row so that a collection without a date writes "000000" instead of the
            // previous row's date.
            fechaAbono = "000000";
            if (!q.elementAt(1).isEmpty()) {
                fechaAbono = fmt.format(((CalendarDate)q.elementAt(1)).toDate());
            }
            String codigo = stripSpecialChars(((TextValue)q.elementAt(2)).getText());
            // Adding 5000 before dividing by 10000 rounds half up for non-negative amounts:
            // 12,345,678 gives 12,350,678 / 10000 = 1235.
            long ammount = (((DecimalValue)q.elementAt(3)).getAmount() + 5000L) / 10000L;
            String serie = ((NumericValue)q.elementAt(4)).getText();
            String key4 = ((NumericValue)q.elementAt(5)).getText();
            iban = IbanValidator.normalizeIban((TextValue)q.elementAt(6));

            // Any collection whose person IBAN is rejected aborts the whole file. The message
            // names that person's code (key4).
            if (iban == null) {
                Dialogs.showError(Messages.getFormatted("elCodigoIbanDeLaPersona1NoEsCorrecto", new String[] {key4}));
                return null;
            }

            ibanString = stripSpecialChars(iban.getText());
            String ibanconcepto = ((TextValue)q.elementAt(7)).getText();
            // Person column 30 (element 7) is used for the 40-character name field unless it is
            // blank, in which case column 0 (element 8) is used instead.
            if (ibanconcepto.trim().isEmpty())
                ibanconcepto = ((TextValue)q.elementAt(8)).getText();
            suma += ammount;

            SB.append("5670");
            SB.append(TextUtils.padRight(companyNif, ' ', 9));
            SB.append(TextUtils.padLeft(nickname, '0', 3));
            // The reference joins a 3-digit series and a 9-digit collection code: series "1" and
            // code "42" give "001000000042".
            SB.append(TextUtils.padLeft(serie, '0', 3)).append(TextUtils.padLeft(key3, '0', 9));
            SB.append(TextUtils.padRight(ibanconcepto, ' ', 40));
            SB.append(TextUtils.padRight(ibanString.substring(4), ' ', 20)); // IBAN without country code and check digits
            // Amount written without a decimal point: 1235 becomes "12" + "35" = "1235", and 5
            // becomes "0" + "05" = "005", each then zero-padded to 10 characters.
            SB.append(TextUtils.padLeft(ammount/100 + TextUtils.padLeft(String.valueOf(ammount % 100), '0', 2), '0', 10));
            SB.append(TextUtils.padRight("", ' ', 6));
            SB.append(TextUtils.padRight("", ' ', 10)); // libre
            SB.append(TextUtils.padRight(codigo, ' ', 40));
            SB.append(TextUtils.padRight(fechaAbono, ' ', 6));
            SB.append(TextUtils.padRight("", ' ', 2)); // libre
            SB.append((char)13).append((char)10);
        }

        // Total record (5870)
        SB.append("5870");
        SB.append(TextUtils.padRight(companyNif, ' ', 9));
        SB.append(TextUtils.padLeft(nickname, '0', 3));
        SB.append(TextUtils.padRight("", ' ', 12)); // libre
        SB.append(TextUtils.padRight("", ' ', 40)); // libre
        SB.append(TextUtils.padRight("", ' ', 20)); // libre
        // The summed total uses the same hundredths layout as the detail amounts.
        SB.append(TextUtils.padLeft(suma/100 + TextUtils.padLeft(String.valueOf(suma % 100), '0', 2), '0', 10));
        SB.append(TextUtils.padRight("", ' ', 6)); // libre
        SB.append(TextUtils.padLeft(String.valueOf(qAll.size()), '0', 10));
        // With N collections the first count is N and the second is N + 2, the number of lines
        // written before this record (two headers plus N details).
        SB.append(TextUtils.padLeft(String.valueOf(qAll.size()+2), '0', 10));
        SB.append(TextUtils.padRight("", ' ', 20)); // libre
        SB.append(TextUtils.padRight("", ' ', 18)); // libre
        SB.append((char)13).append((char)10);

        // Total record (5970)
        SB.append("5970");
        SB.append(TextUtils.padRight(companyNif, ' ', 9));
        SB.append(TextUtils.padLeft(nickname, '0', 3));
        SB.append(TextUtils.padRight("", ' ', 12)); // libre
        SB.append(TextUtils.padRight("", ' ', 40)); // libre
        // Constant "0001" in this 4-wide field.
        SB.append(TextUtils.padLeft("1", '0', 4));
        SB.append(TextUtils.padRight("", ' ', 16)); // libre
        SB.append(TextUtils.padLeft(suma/100 + TextUtils.padLeft(String.valueOf(suma % 100), '0', 2), '0', 10));
        SB.append(TextUtils.padRight("", ' ', 6)); // libre
        SB.append(TextUtils.padLeft(String.valueOf(qAll.size()), '0', 10));
        // N + 4 equals the total number of lines the method writes: two headers, N details and the
        // two total records.
        SB.append(TextUtils.padLeft(String.valueOf(qAll.size()+4), '0', 10));
        SB.append(TextUtils.padRight("", ' ', 20)); // libre
        SB.append(TextUtils.padRight("", ' ', 18)); // libre
        SB.append((char)13).append((char)10);

        return SB.toString();
    }

    /**
     * Replaces Ñ, ñ, Ç and ç with N, n, C and c, and square brackets with spaces; all other
     * characters pass through unchanged. The input must be non-null because s.replace is called on
     * it directly.
     */
    private static String stripSpecialChars(String s) {
        return s
                .replace("\u00d1", "N")
                .replace("\u00f1", "n")
                .replace("\u00c7", "C")
                .replace("\u00e7", "c")
                .replace("[", " ")
                .replace("]", " ");
    }
}
