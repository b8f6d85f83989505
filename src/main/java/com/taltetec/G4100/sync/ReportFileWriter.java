package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.filter.FilterCondition;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Writes a fixed-width declaration file with two record types:
 * one header record ("1347") and one detail record ("2347") per party found.
 */
public class ReportFileWriter {

    /**
     * Builds the declaration file.
     * File structure: 1 header record + N detail records (one per party found).
     *
     * @param reportNumber  number written zero-padded to four digits in every record
     * @param dbRow         id of the declaring company row
     * @param deletedRows   ids of the parties to declare
     * @param bViewRows     one Boolean per party; true writes "B", false writes "A"
     * @param cellValues    one Vector of amounts per party
     * @return the generated File, or null if no file was chosen or an I/O error occurred
     */
    public static File buildReportFile(int reportNumber, LongValue dbRow, Vector deletedRows, Vector bViewRows, Vector cellValues) {
        // A null result means no file was chosen, so return before any query runs and before
        // anything is written.
        File chosenFile = FileDialogs.pickSaveFile();
        if (chosenFile == null) {
            return chosenFile;
        }

        // Fetch the declaring company's data
        Vector companyFilters = new Vector();
        companyFilters.add(new FilterCondition(CompanyEntity.getInstance().getField(10)));
        companyFilters.add(new FilterCondition(CompanyEntity.getInstance().getField(11)));
        companyFilters.add(new FilterCondition(CompanyEntity.getInstance().getField(0)));
        companyFilters.add(new FilterCondition(CompanyEntity.getInstance().getField(15)));
        companyFilters.add(new FilterCondition(CompanyEntity.getInstance().getField(14)));

        // The order of the adds fixes the positions read below: 0 is stripped and padded to 9, 1
        // is the name with 2 as fallback, 3 is padded with zeros, and 4 is padded with spaces.
        // Reordering them shifts every elementAt.
        Vector companyData = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), companyFilters, dbRow);

        // Fetch the data of the requested parties
        Vector partyFilters = new Vector();
        partyFilters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(12)));
        partyFilters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(13)));
        partyFilters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(0)));
        partyFilters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(8)));
        // The id field must stay at position 4, because the detail loop finds each party by
        // comparing element 4 with the ids in deletedRows.
        partyFilters.add(new FilterCondition(PersonaTable.getPersonaTable().getIdField()));

        Vector partyEntityFilter = new Vector();
        partyEntityFilter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getIdField()), deletedRows));
        // Rows are not assumed to come back in request order. Each party is found by id in the
        // loop below, so an id with no row writes no detail record.
        Vector partyRows = DatabaseSession.getInstance().queryRows((Section) PersonaTable.getPersonaTable(), partyFilters, partyEntityFilter);

        try {
            String reportNumStr = TextUtils.padLeft(String.valueOf(reportNumber), '0', 4);
            // Dashes and dots are dropped before padding, so the field holds only the remaining
            // characters, padded to 9 with spaces.
            String companyNif = TextUtils.padRight(((Value) companyData.elementAt(0)).getText().replace("-", "").replace(".", ""), ' ', 9);

            String companyName = ((Value) companyData.elementAt(1)).getText().trim();
            if (companyName.isEmpty()) {
                companyName = ((Value) companyData.elementAt(2)).getText().trim();
            }
            companyName = TextUtils.padRight(TextUtils.removeAccents(companyName), ' ', 40).toUpperCase();

            // This pads on the right with zeros, so a short value gets trailing zeros rather than
            // spaces.
            String contactPhone = TextUtils.padRight(((Value) companyData.elementAt(3)).getText(), '0', 9);
            String contactName = TextUtils.padRight(((Value) companyData.elementAt(4)).getText(), ' ', 40);

            // Sum all amounts for the declaration total
            long totalAmount = 0L;
            int foundCount = 0;
            // This sums every amount of every group across all parties found. The sum is formatted with
            // the same formatAmount used for each detail record.
            for (int i = 0; i < deletedRows.size(); i++) {
                if (findPartyRow(partyRows, deletedRows.elementAt(i)) == null) {
                    continue;
                }
                foundCount++;
                Iterator amounts = ((Vector) cellValues.elementAt(i)).iterator();
                while (amounts.hasNext()) {
                    totalAmount += ((DecimalValue) amounts.next()).getLong();
                }
            }
            String recordCount = TextUtils.padLeft(String.valueOf(foundCount), '0', 9);
            String totalField = formatAmount(totalAmount);

            // Opening creates or truncates the chosen file, using the platform default charset.
            FileWriter writer = new FileWriter(chosenFile);

            // Header record
            String headerRecord = "1347" +
                    reportNumStr +
                    companyNif +
                    companyName +
                    "T" +
                    contactPhone +
                    contactName +
                    TextUtils.padRight("347", '0', 13) +
                    "  " +
                    TextUtils.padLeft("", '0', 13) +
                    recordCount +
                    totalField +
                    TextUtils.padLeft("", '0', 9) +
                    " " +
                    TextUtils.padLeft("", '0', 15) +
                    TextUtils.padRight("", ' ', 205) +
                    TextUtils.padRight("", ' ', 9) +
                    TextUtils.padRight("", ' ', 88) +
                    TextUtils.padRight("", ' ', 13) + "\r\n";
            // Every record ends with CRLF, whatever the platform line separator is.
            writer.write(headerRecord);

            // Detail records — one per party found
            for (int i = 0; i < deletedRows.size(); i++) {
                // Find the matching party row by ID
                Vector matchingParty = findPartyRow(partyRows, deletedRows.elementAt(i));

                // deletedRows, bViewRows and cellValues are parallel, so index i refers to the
                // same party in all three. An id with no matching row is skipped silently.
                if (matchingParty != null) {
                    String partyNif = TextUtils.padRight(((Value) matchingParty.elementAt(0)).getText().replace("-", "").replace(".", ""), ' ', 9);
                    String partyName = ((Value) matchingParty.elementAt(1)).getText().trim();
                    if (partyName.isEmpty()) {
                        partyName = ((Value) matchingParty.elementAt(2)).getText().trim();
                    }
                    partyName = TextUtils.padRight(TextUtils.removeAccents(partyName), ' ', 40).toUpperCase();

                    // Element 3 must be a ReferenceValue. Its referenced text is left-padded with
                    // zeros to 2, so "5" becomes "05".
                    String operationKey = TextUtils.padLeft(((ReferenceValue) matchingParty.elementAt(3)).getReference().getText(), '0', 2);

                    // Sum amounts for this party
                    long partyTotal = 0L;
                    // This group must hold at least four DecimalValues, because elements 0 to 3
                    // are also written one by one below.
                    Iterator itemAmounts = ((Vector) cellValues.elementAt(i)).iterator();
                    while (itemAmounts.hasNext()) {
                        partyTotal += ((DecimalValue) itemAmounts.next()).getLong();
                    }
                    String partyTotalStr = formatAmount(partyTotal);

                    String detailRecord = "2347" +
                            reportNumStr +
                            companyNif +
                            partyNif +
                            TextUtils.padLeft("", ' ', 9) +
                            partyName +
                            "D" +
                            operationKey +
                            "   " +
                            (((Boolean) bViewRows.elementAt(i)).booleanValue() ? "B" : "A") +
                            partyTotalStr +
                            "  " +
                            TextUtils.padLeft("", '0', 15) +
                            " " +
                            TextUtils.padLeft("", '0', 15) +
                            "0000" +
                            formatAmount(((DecimalValue) ((Vector) cellValues.elementAt(i)).elementAt(0)).getLong().longValue()) +
                            " " +
                            TextUtils.padLeft("", '0', 15) +
                            formatAmount(((DecimalValue) ((Vector) cellValues.elementAt(i)).elementAt(1)).getLong().longValue()) +
                            " " +
                            TextUtils.padLeft("", '0', 15) +
                            formatAmount(((DecimalValue) ((Vector) cellValues.elementAt(i)).elementAt(2)).getLong().longValue()) +
                            " " +
                            TextUtils.padLeft("", '0', 15) +
                            formatAmount(((DecimalValue) ((Vector) cellValues.elementAt(i)).elementAt(3)).getLong().longValue()) +
                            " " +
                            TextUtils.padLeft("", '0', 15) +
                            TextUtils.padRight("", ' ', 17) +
                            "    " +
                            TextUtils.padLeft("", '0', 15) +
                            TextUtils.padRight("", ' ', 201) +
                            "\r\n";
                    writer.write(detailRecord);
                }
            }

            // Closing flushes the buffered text. Without it, the records may not reach the file.
            writer.close();
        } catch (IOException ioException) {
            // An I/O failure returns null, the same as when no file was chosen.
            ioException.printStackTrace();
            chosenFile = null;
        }

        return chosenFile;
    }

    /**
     * The party row with this id, or null. Ids in deletedRows must compare equal to the party's id
     * Value. If two rows match, the first one wins.
     */
    private static Vector findPartyRow(Vector partyRows, Object id) {
        Iterator partyIterator = partyRows.iterator();
        while (partyIterator.hasNext()) {
            Vector party = (Vector) partyIterator.next();
            if (((Value) party.elementAt(4)).equals(id)) {
                return party;
            }
        }
        return null;
    }

    /**
     * Formats an amount with two decimals as a sign character ("N" when negative, otherwise a space)
     * followed by its digits zero-padded to 15.
     */
    private static String formatAmount(long amount) {
        // The sign goes in its own character, and the minus and point are stripped. For an amount
        // whose text is "-1234.50", the result is "N000000000123450".
        String sign = amount < 0 ? "N" : " ";
        String digits = FixedPointMath.fromMicros(amount, 2).getText();
        digits = digits.replace(".", "").replace("-", "");
        return sign + TextUtils.padLeft(digits, '0', 15);
    }
}
