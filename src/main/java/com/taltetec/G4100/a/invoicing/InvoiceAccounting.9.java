package com.taltetec.G4100.a.invoicing;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.data.DataAccess;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.filters.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.schema.FieldDefinition;
import com.taltetec.G4100.core.settings.SettingsPage;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.JournalEntryTable;
import com.taltetec.G4100.core.tables.JournalLineTable;
import com.taltetec.G4100.core.tables.PayrollTable;
import com.taltetec.G4100.core.tables.Table;
import com.taltetec.G4100.core.values.AmountValue;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.DateValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.RecordKey;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Posts payroll costs as journal entries: one entry per payroll record, with its debit and credit
 * lines.
 */
public class InvoiceAccounting {

    /**
     * Contabiliza los gastos laborales indicados. Si no se da la contabilidad, se toma la del libro
     * que corresponde a sus fechas.
     */
    public static void postPayrollJournal(Vector terms, ActionListener later, RecordKey cntcKey) {
        // With no accounting given, the book is chosen from the earliest and latest payroll dates
        // in terms. If none is found, the method returns without posting.
        if (cntcKey == null) {
            Vector cond = new Vector();
            cond.add(new FilterCondition(PayrollTable.getInstance().getField(1)));
      
            Vector params2 = new Vector();
            params2.add(new FilterNode(new FilterCondition(PayrollTable.getInstance().getKeyField()), terms));
            Vector rs2 = DataAccess.getInstance().select(PayrollTable.getInstance(), cond, params2, 0, null, null, false);
            DateValue someDate = null, someDate6 = null;
            for (Iterator<Vector<Value>> iter2 = rs2.iterator(); iter2.hasNext();) {
                Vector<Value> vec = iter2.next();
                // someDate keeps the smallest date and someDate6 the largest. When no record is
                // selected, both stay null.
                if ((someDate == null) || (someDate.compareWith(vec.elementAt(0)) > 0)) someDate = (DateValue) vec.elementAt(0);
                if ((someDate6 == null) || (someDate6.compareWith(vec.elementAt(0)) < 0)) {
                    someDate6 = (DateValue) vec.elementAt(0);
                }
            } 
            ReferenceValue r = selectAccountingBook(someDate, someDate6, null, false);
            if (r != null) cntcKey = r.getKey();
        } 
        final RecordKey cntcKey2 = cntcKey;
        if (cntcKey2 == null) return;
      
        // Datos de contabilidad
        Vector fields = new Vector();
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
        // readRow returns values in the order the fields were added: field 8, then 6, then 7.
        Vector data = DataAccess.getInstance().readRow(AccountingTable.getInstance(), fields, cntcKey2);
        DateValue minAccountingDate = (DateValue) data.firstElement();
        DateValue maxAccountingDate = (DateValue) data.get(1);
        DateValue minAccountingDate2 = (DateValue) data.get(2);
        FieldDefinition aiCntaCodigoSub = AccountTable.getInstance().getCodeField();
        final int cntaCodigoSubLen = MaskFormatter2.totalWidth(aiCntaCodigoSub);
        // This is the prefix width for the configured base accounts: the total code width minus
        // the last code group. For example, with a 9-digit code whose last group has 4 digits, the
        // base is brought to 5 characters and the worker part fills the other 4.
        final int cntaCodigoPadLen = cntaCodigoSubLen - ((Integer) aiCntaCodigoSub.codes.lastElement()).intValue();
        String ccSueldosh = ValueCache.getByName("cont_gas_lab_cuenta_sueldos_salarios").asText().trim();
        // The two base accounts only need to be non-blank, because the worker range completes them
        // per record.
        if (ccSueldosh.isEmpty()) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_sueldos_salarios").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        String ccSueldos = padToLength(ccSueldosh, cntaCodigoPadLen);
        ccSueldosh = ValueCache.getByName("cont_gas_lab_cuenta_remuneraciones").asText().trim();
        if (ccSueldosh.isEmpty()) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_remuneraciones").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        final String ccRemunerac = padToLength(ccSueldosh, cntaCodigoPadLen);
        final RecordKey dailyConcKey = (RecordKey) ValueCache.getByName("cont_gas_lab_concepto_diario");
        String ccSegSoc = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_seg_soc_acreedora").asText(), aiCntaCodigoSub);
        // Fixed accounts must format to exactly the full code width. Otherwise the settings error
        // is shown, later is called and nothing is posted.
        if (ccSegSoc.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_seg_soc_acreedora").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params3 = new Vector();
        params3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccSegSoc)));
        params3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs3 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params3);
        RecordKey segSocCacKey;
        // An account is reused only when exactly one matches both code and accounting. When none
        // or several match, the code goes to findOrCreateRecord. The same rule applies to every
        // fixed account below.
        if (rs3.size() == 1) segSocCacKey = (RecordKey) rs3.firstElement();
        else segSocCacKey = findOrCreateRecord(ccSegSoc, Messages.get("seguridadSocialAcreedora"), cntcKey2);
        
        String ccRetenc = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_retenciones_emple").asText(), aiCntaCodigoSub);
        if (ccRetenc.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_retenciones_emple").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params4 = new Vector();
        params4.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccRetenc)));
        params4.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs4 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params4);
        RecordKey retencCacKey;
        if (rs4.size() == 1) {
            retencCacKey = (RecordKey) rs4.firstElement();
        } else {
            retencCacKey = findOrCreateRecord(ccRetenc, Messages.get("retenciones"), cntcKey2);
        }
        String ccsegSocHeader = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_seg_soc_empresa").asText(), aiCntaCodigoSub);
        if (ccsegSocHeader.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_seg_soc_empresa").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params5 = new Vector();
        params5.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccsegSocHeader)));
        params5.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs5 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params5);
        RecordKey eSegSocCacKey;
        if (rs5.size() == 1) {
            eSegSocCacKey = (RecordKey) rs5.firstElement();
        }
        else {
            eSegSocCacKey = findOrCreateRecord(ccsegSocHeader, Messages.get("seguridadSocialCargoEmpresa"), cntcKey2);
        }
      
        String ccBonifSs = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_bonifica_seg_soc").asText(), aiCntaCodigoSub);
        if (ccBonifSs.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_bonifica_seg_soc").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params6 = new Vector();
        params6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccBonifSs)));
        params6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs6 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params6);
        RecordKey bonifSsCacKey;
        if (rs6.size() == 1) bonifSsCacKey = (RecordKey) rs6.firstElement();
        else bonifSsCacKey = findOrCreateRecord(ccBonifSs, Messages.get("bonificacionSS"), cntcKey2);
      
        String ccEmbargos = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_embargos").asText(), aiCntaCodigoSub);
        if (ccEmbargos.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_embargos").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params7 = new Vector();
        params7.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccEmbargos)));
        params7.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs7 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params7);
        RecordKey embargosCacKey;
        if (rs7.size() == 1) embargosCacKey = (RecordKey) rs7.firstElement();
        else embargosCacKey = findOrCreateRecord(ccEmbargos, Messages.get("embargos"), cntcKey2);
      
        // Concepts must match exactly one record in this accounting. Unlike accounts they are
        // never created, and none or several matches abort with a settings error.
        int codConcDebe = ((Integer) ValueCache.getByName("cont_gas_lab_concepto_debe").getValue()).intValue();
        Vector params8 = new Vector();
        params8.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codConcDebe)));
        params8.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAccountingField()), cntcKey2));
        Vector fls = DataAccess.getInstance().findKeys(ConceptTable.getInstance(), params8);
        RecordKey codConcKey = null;
        if (fls.size() == 1) codConcKey = (RecordKey) fls.firstElement();
      
        if (codConcKey == null) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_concepto_debe").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        int codConc2Debe = ((Integer) ValueCache.getByName("cont_gas_lab_concepto_haber").getValue()).intValue();
        Vector params9 = new Vector();
        params9.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codConc2Debe)));
        params9.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAccountingField()), cntcKey2));
        Vector fls2 = DataAccess.getInstance().findKeys(ConceptTable.getInstance(), params9);
        RecordKey codConc2Key = null;
        if (fls2.size() == 1) codConc2Key = (RecordKey) fls2.firstElement();
      
        if (codConc2Key == null) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_concepto_haber").description}), SettingsPage.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        // When set, the non-wage lines (social security, bonus, withholdings, garnishments) carry
        // the worker's tag as their text. The salary and remuneration lines always keep the entry
        // concept.
        final boolean useWorkerName = ((Boolean) ValueCache.getByName("cont_gas_lab_nombre_trabajador").getValue()).booleanValue();
        // The order of these columns fixes every vec index used below: 0 key, 1 code, 2 date
        // (field 1), 3 worker reference (field 2), 4 field 4, 5 field 6, 6 field 5, 7 field 10, 8
        // field 3, 9 field 20, 10 field 21. Inserting or reordering a column shifts all later
        // elementAt calls.
        Vector col3 = new Vector();
        col3.add(new FilterCondition(PayrollTable.getInstance().getKeyField()));
        col3.add(new FilterCondition(PayrollTable.getInstance().getCodeField()));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(1)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(2)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(4)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(6)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(5)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(10)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(3)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(20)));
        col3.add(new FilterCondition(PayrollTable.getInstance().getField(21)));
        Vector params10 = new Vector();
        params10.add(new FilterNode(new FilterCondition(PayrollTable.getInstance().getKeyField()), terms));
        Vector fls3 = DataAccess.getInstance().select((Table) PayrollTable.getInstance(), col3, params10);
        // Every date is checked before any posting starts, so a single record outside the range
        // aborts the whole batch before anything is written.
        for (Iterator iter3 = fls3.iterator(); iter3.hasNext();) {
            Vector vec = (Vector) iter3.next();
            // A date passes when it is not before maxAccountingDate and not after
            // minAccountingDate2. An empty bound leaves that side open.
            if (!(maxAccountingDate.isEmpty2() || (maxAccountingDate.compareWith((Value) vec.get(2)) <= 0)) ||
                    !(minAccountingDate2.isEmpty2() || (minAccountingDate2.compareWith((Value) vec.get(2)) >= 0))) {
                Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
                return;
            }
        }
        final ProgressDialog progress = new ProgressDialog(Messages.get("contabilizacion"), false, false);
        progress.setProgress(fls3.size());
        progress.showDialog();
        final RecordKey codConcKey2 = codConcKey;
        final RecordKey codConc2Key2 = codConc2Key;
        // Posting runs on a background thread, so this method returns before any entry exists.
        // Callers must rely on later, which is run on the Swing event thread once all records are
        // processed.
        new Thread(() -> {
            for (Vector vec : (Vector<Vector>) fls3) {
                DateValue pDate = (DateValue) vec.elementAt(2);
                // Fechas no posteriores a la primera fecha contable se consultan al usuario
                if (!minAccountingDate.isEmpty2() && (minAccountingDate.compareWith(pDate) >= 0)) {
                    // A null answer stops the remaining records, while entries already posted are
                    // kept. An empty date skips only this record. Any other date replaces the
                    // payroll date for this entry.
                    pDate = showDateConflictDialog(progress, pDate, minAccountingDate);
                    if (pDate == null) {
                        progress.close();
                        return;
                    }
                    if (pDate.isEmpty2()) {
                        progress.reset();
                        continue;
                    }
                }
                // Asiento
                String concept = Messages.get("gastoLaboral") + " " + ((Value) vec.elementAt(1)).asText();
                // The default concept is the message plus the payroll code. A non-blank field 3
                // replaces it.
                if (!((Value) vec.elementAt(8)).asText().trim().isEmpty()) {
                    concept = ((Value) vec.elementAt(8)).asText().trim();
                }
                // concept2 falls back to concept when the worker tag is blank or useWorkerName is
                // off.
                String concept2 = concept;
                if (useWorkerName) {
                    if (!((ReferenceValue) vec.elementAt(3)).getTag().asText().trim().isEmpty())
                        concept2 = ((ReferenceValue) vec.elementAt(3)).getTag().asText().trim();
                }
                Vector vNombreCol4 = new Vector();
                vNombreCol4.add(JournalEntryTable.getInstance().getField(0));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(1));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(5));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(3));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(4));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(21));
                vNombreCol4.add(JournalEntryTable.getInstance().getField(14));
                Vector vValorCol4 = new Vector();
                vValorCol4.add(cntcKey2);
                vValorCol4.add(pDate);
                vValorCol4.add(new TextValue(concept));
                vValorCol4.add(new RecordKey(3L));
                vValorCol4.add(dailyConcKey);
                vValorCol4.add((Value) vec.elementAt(0));
                vValorCol4.add(new BooleanValue(false));
                // The entry header is inserted while auto-commit is still on. Its lines are then
                // inserted with auto-commit off until it is switched back on at the end of the
                // record.
                final RecordKey lCtamCodigo = DataAccess.getInstance().insert(JournalEntryTable.getInstance(), vNombreCol4, vValorCol4, true);

                // Apuntes del asiento
                DataAccess.getInstance().setAutoCommit(false);
                Vector vNombresCol5 = new Vector();
                vNombresCol5.add(JournalLineTable.fromRegistry().getField(0));
                vNombresCol5.add(JournalLineTable.fromRegistry().getField(1));
                vNombresCol5.add(JournalLineTable.fromRegistry().getField(2));
                vNombresCol5.add(JournalLineTable.fromRegistry().getField(3));
                vNombresCol5.add(JournalLineTable.fromRegistry().getField(4));

                // Every computed credit amount uses the decimals of the field-4 amount. The debit
                // lines reuse the stored values unchanged.
                int decimals = ((AmountValue) vec.elementAt(4)).getDecimals();

                // Debe record 1: Enlace sueldos/salarios
                String pccSueldos = ccSueldos + TextUtils.padLeft(((ReferenceValue) vec.elementAt(3)).getRange().asText(), '0',
                        cntaCodigoSubLen - ccSueldos.length());
                // The per-worker account code is the base account followed by the worker's range,
                // zero-padded on the left to the remaining width. With a 9-digit code and a
                // 5-character base, range 12 gives base + 0012. If no single account matches, one
                // is created and named after the worker.
                Vector params = new Vector();
                params.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(pccSueldos)));
                params.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
                Vector rsCuenta = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params);
                final RecordKey cuenta;
                if (rsCuenta.size() == 1) {
                    cuenta = (RecordKey) rsCuenta.firstElement();
                } else {
                    // Auto-commit is switched on only while the missing account is created, then
                    // off again for the remaining lines of this entry.
                    DataAccess.getInstance().setAutoCommit(true);
                    cuenta = findOrCreateRecord(pccSueldos, ((ReferenceValue) vec.elementAt(3)).getTag().asText(), cntcKey2);
                    DataAccess.getInstance().setAutoCommit(false);
                }
                Vector vValorCol5 = new Vector();
                vValorCol5.add(lCtamCodigo);
                vValorCol5.add(cuenta);
                vValorCol5.add(codConcKey2);
                vValorCol5.add(new TextValue(concept));
                vValorCol5.add((Value) vec.elementAt(4));
                DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol5, false);

                // Haber record 2: Enlace remuneraciones
                String pccRemun = ccRemunerac + TextUtils.padLeft(((ReferenceValue) vec.elementAt(3)).getRange().asText(), '0',
                        cntaCodigoSubLen - ccRemunerac.length());
                // This builds the same per-worker code as for salaries, but on the remuneration
                // base account.
                Vector params2 = new Vector();
                params2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(pccRemun)));
                params2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
                Vector rsCuenta2 = DataAccess.getInstance().findKeys(AccountTable.getInstance(), params2);
                final RecordKey cuenta2;
                if (rsCuenta2.size() == 1) {
                    cuenta2 = (RecordKey) rsCuenta2.firstElement();
                } else {
                    DataAccess.getInstance().setAutoCommit(true);
                    cuenta2 = findOrCreateRecord(pccRemun, ((ReferenceValue) vec.elementAt(3)).getTag().asText(), cntcKey2);
                    DataAccess.getInstance().setAutoCommit(false);
                }
                Vector vValorCol52 = new Vector();
                vValorCol52.add(lCtamCodigo);
                vValorCol52.add(cuenta2);
                vValorCol52.add(codConc2Key2);
                vValorCol52.add(new TextValue(concept));
                // The credit lines of an entry are negative amounts, and together they cancel the
                // two debit lines (field 4 and field 5). Remuneration is -f4 + f6 + f10 + f21,
                // social security payable is -f6 - f5 + f20, bonus is -f20, withholdings is -f10
                // and garnishments is -f21, so the credits sum to -(f4 + f5). Example: f4 = 1000,
                // f6 = 60, f5 = 300, f10 = 150, f20 = 20, f21 = 0 gives -790, -340, -20, -150 and
                // 0, which is -1300 against 1000 + 300 of debit.
                vValorCol52.add(FixedPointMath.fromMicros(-((AmountValue) vec.elementAt(4)).getAmount().longValue() +
                        ((AmountValue) vec.elementAt(5)).getAmount().longValue() +
                        ((AmountValue) vec.elementAt(7)).getAmount().longValue() +
                        ((AmountValue) vec.elementAt(10)).getAmount().longValue(), decimals));
                DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol52, false);

                // Haber: seg. social acreedora, bonificaciones y retenciones
                Vector vValorCol53 = new Vector();
                vValorCol53.add(lCtamCodigo);
                vValorCol53.add(segSocCacKey);
                vValorCol53.add(codConc2Key2);
                vValorCol53.add(new TextValue(concept2));
                // This amount includes the bonus (field 20) with the opposite sign to the separate
                // bonus line. The entry therefore stays balanced whether or not that line is
                // written.
                vValorCol53.add(FixedPointMath.fromMicros(-((AmountValue) vec.elementAt(5)).getAmount().longValue() -
                        ((AmountValue) vec.elementAt(6)).getAmount().longValue() +
                        ((AmountValue) vec.elementAt(9)).getAmount().longValue(), decimals));
                DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol53, false);
                // The bonus, withholding and garnishment lines are written only when their amount
                // is nonzero. Dropping one of them is balanced only because a zero amount adds
                // nothing to the remuneration and social-security formulas.
                if (((AmountValue) vec.elementAt(9)).getAmount().longValue() != 0) {
                    Vector vValorCol54 = new Vector();
                    vValorCol54.add(lCtamCodigo);
                    vValorCol54.add(bonifSsCacKey);
                    vValorCol54.add(codConc2Key2);
                    vValorCol54.add(new TextValue(concept2));
                    vValorCol54.add(FixedPointMath.fromMicros(-((AmountValue) vec.elementAt(9)).getAmount().longValue(), decimals));
                    DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol54, false);
                }
                if (((AmountValue) vec.elementAt(7)).getAmount().longValue() != 0) {
                    Vector vValorCol54 = new Vector();
                    vValorCol54.add(lCtamCodigo);
                    vValorCol54.add(retencCacKey);
                    vValorCol54.add(codConc2Key2);
                    vValorCol54.add(new TextValue(concept2));
                    vValorCol54.add(FixedPointMath.fromMicros(-((AmountValue) vec.elementAt(7)).getAmount().longValue(), decimals));
                    DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol54, false);
                }
      
                // Debe: seg. social a cargo de la empresa
                Vector vValorCol55 = new Vector();
                // The company social security is posted as a debit with the stored field-5 value.
                // It is the counterpart of the -f5 part of the social-security payable line.
                vValorCol55.add(lCtamCodigo);
                vValorCol55.add(eSegSocCacKey);
                vValorCol55.add(codConcKey2);
                vValorCol55.add(new TextValue(concept2));
                vValorCol55.add((Value) vec.elementAt(6));
                DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol55, false);
      
                // Haber record 4: Enlace embargos
                if (((AmountValue) vec.elementAt(10)).getAmount().longValue() != 0) {
                    Vector vValorCol56 = new Vector();
                    vValorCol56.add(lCtamCodigo);
                    vValorCol56.add(embargosCacKey);
                    vValorCol56.add(codConc2Key2);
                    vValorCol56.add(new TextValue(concept2));
                    vValorCol56.add(FixedPointMath.fromMicros(-((AmountValue) vec.elementAt(10)).getAmount().longValue(), decimals));
                    DataAccess.getInstance().insert(JournalLineTable.fromRegistry(), vNombresCol5, vValorCol56, false);
                }
                // reset is called once per record that is posted, and also for skipped records.
                progress.reset();

                DataAccess.getInstance().setAutoCommit(true);
            }
            progress.close();
            // later is posted to the event thread because this code runs on the worker thread.
            if (later != null) {
                SwingUtilities.invokeLater(() -> later.actionPerformed(null));
            }
        }).
                start();
    }
  
}
