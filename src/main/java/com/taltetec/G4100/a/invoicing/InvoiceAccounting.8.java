package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.database.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.data.field.ForeignKeyField;
import com.taltetec.G4100.data.field.MaskedField;
import com.taltetec.G4100.data.filter.FilterNode;
import com.taltetec.G4100.data.query.FieldRef;
import com.taltetec.G4100.data.query.JoinPath;
import com.taltetec.G4100.data.settings.SettingsGroup;
import com.taltetec.G4100.data.table.AccountTable;
import com.taltetec.G4100.data.table.AssetTable;
import com.taltetec.G4100.data.table.CompanyTable;
import com.taltetec.G4100.data.table.ConceptTable;
import com.taltetec.G4100.data.table.EntryLineTable;
import com.taltetec.G4100.data.table.EntryTable;
import com.taltetec.G4100.data.table.PayableAmortizationTable;
import com.taltetec.G4100.data.table.ReceivableAmortizationTable;
import com.taltetec.G4100.data.table.Table;
import com.taltetec.G4100.data.value.BooleanValue;
import com.taltetec.G4100.data.value.CodeValue;
import com.taltetec.G4100.data.value.DateValue;
import com.taltetec.G4100.data.value.DecimalValue;
import com.taltetec.G4100.data.value.LongValue;
import com.taltetec.G4100.data.value.TextValue;
import com.taltetec.G4100.data.value.Value;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Posts amortization entries: one entry with a debit line and a credit line for each selected
 * amortization record.
 */
public class InvoiceAccounting
{
    /**
     * Posts the amortization entries for the given records.
     * @param p_invoiceIdList The IDs of the records to post.
     * @param p_listener Is called when the post process has finished or
     *        has been aborted.
     * @param p_companyId The ID of the company.
     * @param p_valueDirectionIsPayable Selects the amortization table and
     *        the entry field to use.
     */
    public static void postAmortization (final Vector p_invoiceIdList,
        final ActionListener p_listener,
        final LongValue p_companyId,
        final boolean p_valueDirectionIsPayable)
    {
        // Without a company nothing is posted, but the listener is still notified.
        if (p_companyId == null)
        {
            if (p_listener != null)
            {
                p_listener.actionPerformed (null);
            }

            return;
        }

        // Read the company's limit date.
        Vector v_rubricRecords = new Vector ();
        v_rubricRecords.add (new FieldRef (CompanyTable.getInstance ()
            .getField (8) ) );
        // Holds the company's limit date from field 8. Entry dates up to it are not accepted as
        // they stand.
        DateValue v_conceptIdOfAmortization = (DateValue) DatabaseSession.getInstance ()
            .readRecord (CompanyTable.getInstance (), v_rubricRecords, p_companyId)
            .firstElement ();

        // Determine the length of an account code.
        MaskedField v_expenseAccountMaskRubric = AccountTable
            .getInstance ()
            .getCodeField ();
        // Full width of an account code. Only codes this long may be created as new accounts.
        final int v_expenseAccountLength = MaskFormatter2
            .totalWidth (v_expenseAccountMaskRubric);

        // Find the configuration value "cont_inmo_diario".
        LongValue v_valueConfigDailyAccountNo = (LongValue) ValueCache
            .getByName ("cont_inmo_diario");

        // Find the configuration values "cont_inmo_concepto_debe".
        int v_valueConfigConceptDebitId = ( (Integer) ValueCache
            .getByName ("cont_inmo_concepto_debe")
            .getValue () )
            .intValue ();
        Vector v_whereStrings = new Vector ();
        v_whereStrings.add (new FilterNode (
            new FieldRef (ConceptTable.getInstance ()
                .getCodeField () ),
            new CodeValue (v_valueConfigConceptDebitId) ) );
        v_whereStrings.add (new FilterNode (
            new FieldRef (ConceptTable.getInstance ()
                .getCompanyField () ),
            p_companyId) );
        Vector v_conceptList = DatabaseSession.getInstance ().findIds (ConceptTable.getInstance (), v_whereStrings);
        LongValue v_conceptDebit = null;
        // Exactly one concept must match the configured code for this company. No match or several
        // matches stop the process before any record is read.
        if (v_conceptList.size () == 1)
        {
            v_conceptDebit = (LongValue) v_conceptList.firstElement ();
        }
        if (v_conceptDebit == null)
        {
            Dialogs
                .showMessage (Messages.format ("configuracion1Erronea", new String[]
                {
                    ValueCache.getDefinition ("cont_inmo_concepto_debe").description }), SettingsGroup.get (121) );
            if (p_listener != null)
            {
                p_listener.actionPerformed (null);
            }
            return;
        }

        // Find the configuration values "cont_inmo_concepto_haber".
        int v_idValueConceptCredit = ( (Integer) ValueCache
            .getByName ("cont_inmo_concepto_haber")
            .getValue () )
            .intValue ();
        // Same lookup as above for the credit concept, with the same one-match rule.
        v_whereStrings = new Vector ();
        v_whereStrings.add (new FilterNode (
            new FieldRef (ConceptTable.getInstance ()
                .getCodeField () ),
            new CodeValue (v_idValueConceptCredit) ) );
        v_whereStrings.add (new FilterNode (
            new FieldRef (ConceptTable.getInstance ()
                .getCompanyField () ),
            p_companyId) );
        v_conceptList = DatabaseSession.getInstance ().findIds (ConceptTable.getInstance (), v_whereStrings);
        LongValue v_conceptCredit = null;
        if (v_conceptList.size () == 1)
        {
            v_conceptCredit = (LongValue) v_conceptList.firstElement ();
        }
        if (v_conceptCredit == null)
        {
            Dialogs
                .showMessage (Messages.format ("configuracion1Erronea", new String[]
                {
                    ValueCache.getDefinition ("cont_inmo_concepto_haber").description }), SettingsGroup.get (121) );
            if (p_listener != null)
            {
                p_listener.actionPerformed (null);
            }
            return;
        }

        // Read the amortization records to post.
        JoinPath v_recordsLimits = new JoinPath ();
        Table v_entryRubric;
        // The direction selects both the amortization table and the entry field that stores the
        // record id.
        if (p_valueDirectionIsPayable)
        {
            v_entryRubric = PayableAmortizationTable.getInstance ();
        }
        else
        {
            v_entryRubric = ReceivableAmortizationTable.getInstance ();
        }
        v_recordsLimits.addLink ( (ForeignKeyField) v_entryRubric.getField (0), Boolean.valueOf (true) );
        Vector v_markedFieldRubrics = new Vector ();
        // The order of these columns fixes the indexes read in the loop: 0 record id, 1 field 0, 2
        // date, 3 amount, 4 expense account code, 5 amortization account code.
        v_markedFieldRubrics.add (new FieldRef (v_entryRubric.getIdField () ) );
        v_markedFieldRubrics.add (new FieldRef (v_entryRubric.getField (0) ) );
        v_markedFieldRubrics.add (new FieldRef (v_entryRubric.getField (1) ) );
        v_markedFieldRubrics.add (new FieldRef (v_entryRubric.getField (2) ) );
        v_markedFieldRubrics.add (new FieldRef (AssetTable.getInstance ()
            .getField (26), v_recordsLimits) );
        v_markedFieldRubrics.add (new FieldRef (AssetTable.getInstance ()
            .getField (25), v_recordsLimits) );
        v_whereStrings = new Vector ();
        // Only the records whose ids are in the given list are read.
        v_whereStrings.add (new FilterNode (
            new FieldRef (v_entryRubric.getIdField () ), p_invoiceIdList) );
        Vector v_entryList = DatabaseSession
            .getInstance ()
            .select (
            v_entryRubric, v_markedFieldRubrics, v_whereStrings);

        final ProgressDialog v_progress = new ProgressDialog (
            Messages.get ("contabilizacion"), false, false);
        v_progress.setTotal (v_entryList.size () );

        // The dialog is opened only when there is something to post, but it is closed in every
        // case.
        if (v_entryList.size () > 0)
        {
            v_progress.open ();
        }

        // The concepts are reassigned above, so the thread captures these final copies.
        final LongValue f_conceptCredit = v_conceptCredit;
        final LongValue f_conceptDebit = v_conceptDebit;

        // Posting runs off the Swing thread so the progress dialog can update. Every record is
        // posted in this one thread, in list order.
        Thread v_thread = new Thread ( () ->
        {
            // Loop through the records.
            DateValue v_concept;
            Vector v_subsidiaryRecord;

            for (Iterator v_iter = v_entryList.iterator (); v_iter.hasNext (); )
            {
                v_subsidiaryRecord = (Vector) v_iter.next ();

                // Record date, which becomes the entry date unless it has to be replaced.
                v_concept = (DateValue) v_subsidiaryRecord.elementAt (2);

                // A date up to the company's limit date needs a new date.
                if (!v_conceptIdOfAmortization.isEmpty () &&
                    v_conceptIdOfAmortization.compareTo (v_concept) >= 0)
                {
                    v_concept = requestEntryDate (
                        v_progress, v_concept, v_conceptIdOfAmortization);

                    // A null date from the dialog aborts the whole run. Records already posted
                    // stay posted.
                    if (v_concept == null)
                    {
                        // Abort the amortization process.
                        v_progress.close ();
                        return;
                    }

                    // An empty date skips this record.
                    if (v_concept.isEmpty ())
                    {
                        v_progress.advance ();
                        continue;
                    }
                }

                // Build the entry text.
                String v_conceptName = Messages.get ("amortizacion") + " " +
                    ( (Value) v_subsidiaryRecord.elementAt (1) ).asString ();

                // Find the account for expense.
                String v_debitAccountStringFormatted = MaskFormatter2
                    .formatWithMask (
                    ( (Value) v_subsidiaryRecord.elementAt (4) ).asString (),
                    v_expenseAccountMaskRubric);
                Vector v_accountFilters = new Vector ();
                v_accountFilters.add (new FilterNode (
                    new FieldRef (AccountTable.getInstance ()
                        .getCompanyField () ),
                    p_companyId) );
                v_accountFilters.add (new FilterNode (
                    new FieldRef (AccountTable.getInstance ()
                        .getCodeField () ),
                    new CodeValue (v_debitAccountStringFormatted) ) );
                Vector v_debitAccountList = DatabaseSession
                    .getInstance ()
                    .findIds (
                    AccountTable.getInstance (), v_accountFilters);
                LongValue v_debitAccount;
                // If several accounts share the code, the first id returned is used.
                if (v_debitAccountList.size () > 0)
                {
                    v_debitAccount = (LongValue) v_debitAccountList.firstElement ();
                }
                else
                {
                    // A missing account is created only when the formatted code fills the full
                    // mask width. For example, with a width of 9, a code formatted to 7 characters
                    // is reported and the record is skipped.
                    if (v_debitAccountStringFormatted.length () !=
                        v_expenseAccountLength)
                    {
                        Dialogs
                            .showMessage (v_progress,
                            Messages
                                .format (
                                "elCampo1EsNecesario", new String[]
                                {
                                Messages.get ("cuentaGastosAmortizacion") }));
                        // Skipped records still advance the progress, so the count reaches the
                        // total set above.
                        v_progress.advance ();
                        continue;
                    }

                    // Create the new expense account in the corresponding company.
                    v_debitAccount = findOrCreateRecord (
                        v_debitAccountStringFormatted,
                        Messages.get ("cuentaGastosAmortizacion"),
                        p_companyId);
                }

                // Find the account for amortization.
                String v_creditAccountStringFormatted = MaskFormatter2
                    .formatWithMask (
                    ( (Value) v_subsidiaryRecord.elementAt (5) ).asString (),
                    v_expenseAccountMaskRubric);
                v_accountFilters = new Vector ();
                v_accountFilters.add (new FilterNode (
                    new FieldRef (AccountTable.getInstance ()
                        .getCompanyField () ),
                    p_companyId) );
                v_accountFilters.add (new FilterNode (
                    new FieldRef (AccountTable.getInstance ()
                        .getCodeField () ),
                    new CodeValue (v_creditAccountStringFormatted) ) );
                Vector v_creditAccountList = DatabaseSession
                    .getInstance ()
                    .findIds (
                    AccountTable.getInstance (), v_accountFilters);
                LongValue v_creditAccount;
                if (v_creditAccountList.size () > 0)
                {
                    v_creditAccount = (LongValue) v_creditAccountList.firstElement ();
                }
                else
                {
                    if (v_creditAccountStringFormatted.length () !=
                        v_expenseAccountLength)
                    {
                        Dialogs
                            .showMessage (v_progress,
                            Messages
                                .format (
                                "elCampo1EsNecesario", new String[]
                                {
                                Messages.get ("cuentaAmortizacion") }));
                        v_progress.advance ();
                        continue;
                    }

                    // Create the new account for amortization in the corresponding company.
                    v_creditAccount = findOrCreateRecord (
                        v_creditAccountStringFormatted,
                        Messages.get ("cuentaAmortizacion"),
                        p_companyId);
                }

                // Build the records for the new entry.
                Vector v_entryFields = new Vector ();
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (0) );
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (1) );
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (5) );
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (3) );
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (4) );
                if (p_valueDirectionIsPayable)
                {
                    v_entryFields.add (EntryTable.getInstance ()
                        .getField (16) );
                }
                else
                {
                    v_entryFields.add (EntryTable.getInstance ()
                        .getField (17) );
                }
                v_entryFields.add (EntryTable.getInstance ()
                    .getField (14) );

                Vector v_entryValues = new Vector ();
                v_entryValues.add (p_companyId);
                // Either the record's own date or the one entered in the dialog.
                v_entryValues.add (v_concept);
                v_entryValues.add (new TextValue (v_conceptName) );
                v_entryValues.add (new LongValue (3L) );
                v_entryValues.add (v_valueConfigDailyAccountNo);
                // Id of the amortization record, stored in the direction's entry field.
                v_entryValues.add ( ( (Value) v_subsidiaryRecord.elementAt (0) ));
                v_entryValues.add (new BooleanValue (false) );

                // Insert the new entry.
                LongValue v_entryId = DatabaseSession.getInstance ().insert (EntryTable.getInstance (),
                    v_entryFields, v_entryValues, true);
                // The entry header is inserted before auto-commit is turned off. Only the two
                // lines below are written with auto-commit off, and it is turned back on after
                // both.
                DatabaseSession
                    .getInstance ()
                    .setAutoCommit (false);

                // Insert the debit subledger record.
                v_entryFields = new Vector ();
                v_entryFields.add (EntryLineTable.getInstance ()
                    .getField (0) );
                v_entryFields.add (EntryLineTable.getInstance ()
                    .getField (1) );
                v_entryFields.add (EntryLineTable.getInstance ()
                    .getField (2) );
                v_entryFields.add (EntryLineTable.getInstance ()
                    .getField (3) );
                v_entryFields.add (EntryLineTable.getInstance ()
                    .getField (4) );
                v_entryValues = new Vector ();
                v_entryValues.add (v_entryId);
                v_entryValues.add (v_debitAccount);
                v_entryValues.add (f_conceptDebit);
                v_entryValues.add (new TextValue (v_conceptName) );
                v_entryValues.add ( (Value) v_subsidiaryRecord.elementAt (3) );
                DatabaseSession.getInstance ()
                    .insert (EntryLineTable.getInstance (), v_entryFields, v_entryValues, false);

                // Negate the amount for the credit record.
                ( (DecimalValue) v_subsidiaryRecord.elementAt (3) ).negate ();

                // Insert the credit subledger record.
                v_entryValues = new Vector ();
                v_entryValues.add (v_entryId);
                v_entryValues.add (v_creditAccount);
                v_entryValues.add (f_conceptCredit);
                v_entryValues.add (new TextValue (v_conceptName) );
                v_entryValues.add ( (Value) v_subsidiaryRecord.elementAt (3));
                DatabaseSession
                    .getInstance ()
                    .insert (EntryLineTable.getInstance (), v_entryFields, v_entryValues, false);

                // Mark an iteration as finished.
                v_progress.advance ();

                // Turned back on after each record, so every record's lines are grouped on their
                // own.
                DatabaseSession
                    .getInstance ()
                    .setAutoCommit (true);
            }

            v_progress.close ();

            if (p_listener != null)
            {
                // The listener runs on the Swing event thread, after the progress dialog is
                // closed.
                SwingUtilities.invokeLater ( () -> p_listener
                    .actionPerformed (null));
            }
        });

        v_thread.start ();
    }

}
