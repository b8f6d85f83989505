package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.CodeMask;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.PointHandler;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.settings.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ArticleAccountingTable;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.ClassTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.FacturasLineasView;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.TariffTable;
import com.taltetec.G4100.core.tables.VatLines;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import javax.swing.SwingUtilities;

// Posts sales invoices to the accounting journal.
public class InvoiceAccounting {
    /**
     * Passes no book, so the book is chosen from the invoices' dates and companies.
     */
    public static void accountInvoices(Vector facturas) {
        accountInvoices(facturas, (LongValue) null);
    }

    /**
     * Same as above, but with no listener to call at the end.
     */
    public static void accountInvoices(final Vector facturas, LongValue topEmpCode) {
        accountInvoices(facturas, (ActionListener) null, topEmpCode);
    }

    /**
     * Posts each invoice in facturas as one journal entry with its ledger and VAT lines, on a
     * background thread. actionListener is called with null when the run finishes or when a
     * setting check fails.
     */
    public static void accountInvoices(final Vector facturas, final ActionListener actionListener, LongValue topEmpCode) {
        if (topEmpCode == null) {
            Vector camposQ = new Vector();
            camposQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
            camposQ.add(new FilterCondition(TariffTable.getInstance().getField(0), new FilterList((ListField) InvoiceListView.getInvoiceView().getField(0), Boolean.valueOf(true))));
            Vector criterio = new Vector();
            criterio.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), facturas));
            Vector res = DatabaseSession.getInstance().queryOrderedFull(InvoiceListView.getInvoiceView(), camposQ, criterio, 0, null, null, false);
            CalendarDate calInicio = null;
            CalendarDate calFin = null;
            LongValue idEmpresa = null;
            boolean varios = false;
            // The earliest and latest invoice dates and the company of the first row are gathered.
            // varios is set as soon as another company appears. An empty result leaves all three
            // null.
            for (Vector aRes : (Vector<Vector>) res) {
                if (calInicio == null || calInicio.compareWith((Value) aRes.elementAt(0)) > 0) {
                    calInicio = (CalendarDate) aRes.elementAt(0);
                }
                if (calFin == null || calFin.compareWith((Value) aRes.elementAt(0)) < 0) {
                    calFin = (CalendarDate) aRes.elementAt(0);
                }
                if (idEmpresa == null) {
                    idEmpresa = (LongValue) aRes.elementAt(1);
                } else if (!idEmpresa.equals(aRes.elementAt(1))) {
                    varios = true;
                }
            }
            // If no book is chosen, topEmpCode stays null and the run ends in the else branch at
            // the bottom.
            ReferenceValue refTopEmp = selectAccountingBook(calInicio, calFin, idEmpresa, varios);
            if (refTopEmp != null) {
                topEmpCode = refTopEmp.getKey();
            }
        }
        LongValue codEmpresa = topEmpCode;
        if (codEmpresa != null) {
            Vector camposQCF = new Vector();
            camposQCF.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
            camposQCF.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
            camposQCF.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
            Vector camposBB = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), camposQCF, codEmpresa);
            // The three dates come back in the order of camposQCF. Reordering the fields above
            // changes which date is treated as the first date and which ones bound the allowed
            // range.
            CalendarDate primeraFecha = (CalendarDate) camposBB.firstElement();
            CalendarDate fecha1 = (CalendarDate) camposBB.get(1);
            CalendarDate fecha2 = (CalendarDate) camposBB.get(2);
            CodeField cf = AccountTable.getInstance().getCodeField();
            int len = CodeMask.totalWidth(cf);
            // Length of the account code without its last segment
            int lenPrefix = len - ((Integer) cf.segmentLengths.lastElement()).intValue();
            LongValue idLibroGeneral = (LongValue) ValueCache.getByName("cont_fac_diario");
            String codCtaClientes = ValueCache.getByName("cont_fac_cuenta_clientes").asText().trim();
            // The client account setting is only required to be non-empty, not full width, because
            // it is used as a prefix padded to lenPrefix.
            if (codCtaClientes.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_cuenta_clientes").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            String codCtaVentas = CodeMask.formatWithMask(ValueCache.getByName("cont_fac_cuenta_ventas").asText(), cf);
            // The sales, VAT and retention settings must format to exactly len characters.
            // Otherwise the error names the setting, the listener is notified, and nothing is
            // posted.
            if (codCtaVentas.length() != len) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_cuenta_ventas").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            Vector camposQC = new Vector();
            camposQC.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codCtaVentas)));
            camposQC.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
            Vector listCtas = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC);
            LongValue refCtaVentas;
            // When several accounts share the code, the first match is used.
            if (listCtas.size() > 0) {
                refCtaVentas = (LongValue) listCtas.firstElement();
            } else {
                refCtaVentas = findOrCreateRecord(codCtaVentas, Messages.get("ventas"), codEmpresa);
            }
            LongValue refCds = null;
            // The rectificativas account is optional. An empty value, or one that does not format
            // to len, leaves refCds null.
            String codCtaGrupo = ValueCache.getByName("cont_fac_cuenta_rectificativas").asText();
            if (!codCtaGrupo.trim().isEmpty()) {
                String codToProv_ = CodeMask.formatWithMask(codCtaGrupo, cf);
                if (codToProv_.length() == len) {
                    Vector camposQC_ = new Vector();
                    camposQC_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codToProv_)));
                    camposQC_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                    Vector listCds = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC_);
                    if (!listCds.isEmpty()) {
                        refCds = (LongValue) listCds.firstElement();
                    } else {
                        refCds = findOrCreateRecord(codToProv_, "", codEmpresa);
                    }
                }
            }
            String codCGac = CodeMask.formatWithMask(ValueCache.getByName("cont_fac_cuenta_iva").asText(), cf);
            if (codCGac.length() != len) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_cuenta_iva").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            Vector camposQCQ = new Vector();
            camposQCQ.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codCGac)));
            camposQCQ.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
            Vector listCqc = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCQ);
            LongValue refCqc;
            if (listCqc.size() > 0) {
                refCqc = (LongValue) listCqc.firstElement();
            } else {
                refCqc = findOrCreateRecord(codCGac, Messages.get("IVA"), codEmpresa);
            }
            String codCRetRte = CodeMask.formatWithMask(ValueCache.getByName("cont_fac_cuenta_retenciones").asText(), cf);
            if (codCRetRte.length() != len) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_cuenta_retenciones").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            Vector camposQRR = new Vector();
            camposQRR.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codCRetRte)));
            camposQRR.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
            Vector listRR = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQRR);
            LongValue refAcRet;
            if (listRR.size() > 0) {
                refAcRet = (LongValue) listRR.firstElement();
            } else {
                refAcRet = findOrCreateRecord(codCRetRte, Messages.get("retenciones"), codEmpresa);
            }
            int codEmp1 = ((Integer) ValueCache.getByName("cont_fac_concepto_debe").getValue()).intValue();
            Vector camposEE = new Vector();
            camposEE.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codEmp1)));
            camposEE.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
            Vector listEE = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposEE);
            LongValue codEqv = null;
            if (listEE.size() > 0) {
                codEqv = (LongValue) listEE.firstElement();
            }
            // Both concepts are required. If a configured concept code matches no concept for the
            // company, the run stops before any posting.
            if (codEqv == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_concepto_debe").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            int codEmp2 = ((Integer) ValueCache.getByName("cont_fac_concepto_haber").getValue()).intValue();
            Vector camposRU = new Vector();
            camposRU.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codEmp2)));
            camposRU.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
            Vector listRU = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposRU);
            LongValue codRuinas = null;
            if (listRU.size() > 0) {
                codRuinas = (LongValue) listRU.firstElement();
            }
            if (codRuinas == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_concepto_haber").label}), SettingsGroup.findById(66));
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                return;
            }
            Vector camposQQ = new Vector();
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getCodeField()));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(19)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(20)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(26)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(35)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(9)));
            FilterList fxp = new FilterList();
            fxp.addCriterion(InvoiceListView.getInvoiceView().getOwnerField(), Boolean.valueOf(true));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(8), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(9), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(10), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(11), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(12), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(13), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(14), fxp));
            FilterList fx1 = new FilterList();
            fx1.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(3), Boolean.valueOf(true));
            camposQQ.add(new FilterCondition(PersonaTable.getInstance().getField(64), fx1));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(17), fxp));
            camposQQ.add(new FilterCondition(TariffTable.getInstance().getField(1), fxp));
            camposQQ.add(new FilterCondition(PersonaTable.getInstance().getField(0), fx1));
            FilterList fx2 = new FilterList();
            fx2.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(17), Boolean.valueOf(true));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(2), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(3), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(4), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(5), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(6), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(7), fx2));
            camposQQ.add(new FilterCondition(ClassTable.getInstance().getField(8), fx2));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(78)));
            camposQQ.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(82)));
            Vector criterio2 = new Vector();
            criterio2.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), facturas));
            // The column positions of each row follow camposQQ. Columns 10 to 16 come through the
            // series join and 21 to 27 through the class join, and the class column wins in each
            // pair.
            Vector listBE = DatabaseSession.getInstance().queryFromStart((Section) InvoiceListView.getInvoiceView(), camposQQ, criterio2);
            // This first pass over listBE only validates, on the calling thread. The client code
            // width, the flag in column 18 and the date range are all checked for every invoice
            // before any entry exists.
            Iterator itBE = listBE.iterator();
            while (itBE.hasNext()) {
                Vector reg = (Vector) itBE.next();
                String codigoAcr = ((ReferenceValue) reg.elementAt(6)).getRange().asText();
                // The client code has to fit in the last segment of the account code, so it cannot
                // be longer than len - lenPrefix. Example: a width of 9 with a prefix of 4 allows
                // client codes of up to 5 characters.
                if (codigoAcr.length() > len - lenPrefix) {
                    Dialogs.showError(Messages.format("codigoDeCliente1DemasiadoGrande", new String[]{codigoAcr}));
                    return;
                }
                // If the flag in column 18 is false for any invoice, the whole run stops with the
                // algunaDeLasFichasSerieSinContabilizar message.
                if (!((Boolean) ((Value) reg.elementAt(18)).getValue()).booleanValue()) {
                    Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
                    return;
                }
                // An unset bound leaves that side of the range open. Because && binds tighter than
                // ||, an invoice is rejected if it falls before fecha1 or after fecha2.
                if (!fecha1.isUnset() && fecha1.compareWith((Value) reg.get(2)) > 0 || !fecha2.isUnset() && fecha2.compareWith((Value) reg.get(2)) < 0) {
                    Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
                    return;
                }
            }
            // The progress dialog and the posting thread start only after every invoice has passed
            // the checks in the loop above. A rejected invoice therefore stops the run before
            // anything has been written.
            final ProgressDialog pd = new ProgressDialog(Messages.get("contabilizacion"), false, false);
            pd.setProgress(listBE.size());
            pd.showDialog();
            // codEqv, codRuinas and refCds are assigned more than once, so they are not
            // effectively final. The anonymous Runnable below can only capture them through these
            // final copies.
            final LongValue finalCodEqv = codEqv;
            final LongValue finalCodRuinas = codRuinas;
            final LongValue finalCds = refCds;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Iterator itBE = listBE.iterator();
                    while (itBE.hasNext()) {
                        Vector reg = (Vector) itBE.next();
                        CalendarDate fecha = (CalendarDate) reg.elementAt(2);
                        // Invoices dated on or before primeraFecha go through
                        // showDateConflictDialog. A null answer stops the whole run, an unset date
                        // skips only this invoice, and any other date replaces the invoice date.
                        if (!primeraFecha.isUnset() && primeraFecha.compareWith(fecha) >= 0) {
                            fecha = InvoiceAccounting.showDateConflictDialog(pd, fecha, primeraFecha);
                            if (fecha == null) {
                                pd.close();
                                return;
                            }
                            if (fecha.isUnset()) {
                                pd.reset();
                                continue;
                            }
                        }
                        // Each invoice starts again from the defaults taken from the settings, so
                        // an account, journal or concept override picked up for one invoice never
                        // carries over to the next.
                        String codIvaBase = InvoiceAccounting.padToLength(codCGac, lenPrefix);
                        String codBase = codCtaClientes;
                        LongValue codArt = refCtaVentas;
                        LongValue refIvaCta = refCqc;
                        LongValue refRetCta = refAcRet;
                        LongValue refDiario = idLibroGeneral;
                        LongValue refDebe = finalCodEqv;
                        LongValue refHaber = finalCodRuinas;
                        // The client base account is taken from column 21 first, then column 10,
                        // then the cont_fac_cuenta_clientes setting.
                        if (!((Value) reg.elementAt(21)).asText().trim().isEmpty()) {
                            codBase = ((Value) reg.elementAt(21)).asText().trim();
                        } else if (!((Value) reg.elementAt(10)).asText().trim().isEmpty()) {
                            codBase = ((Value) reg.elementAt(10)).asText().trim();
                        }
                        String codBase_ = InvoiceAccounting.padToLength(codBase, lenPrefix);
                        String codVentas_ = CodeMask.formatWithMask(((Value) reg.elementAt(22)).asText().trim(), cf);
                        // The sales account is taken from column 22 first, then column 11, then
                        // the setting. A code is used only if it formats to exactly len
                        // characters.
                        if (codVentas_.length() == len) {
                            Vector camposQC_ = new Vector();
                            camposQC_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codVentas_)));
                            camposQC_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listCtas_ = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC_);
                            if (listCtas_.size() > 0) {
                                codArt = (LongValue) listCtas_.firstElement();
                            } else {
                                codArt = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(22)).asText().trim(), Messages.get("ventas"), codEmpresa);
                            }
                        } else {
                            String codVentas_ty = CodeMask.formatWithMask(((Value) reg.elementAt(11)).asText().trim(), cf);
                            if (codVentas_ty.length() == len) {
                                Vector camposQC_2 = new Vector();
                                camposQC_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codVentas_ty)));
                                camposQC_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCtas_2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC_2);
                                if (listCtas_2.size() > 0) {
                                    codArt = (LongValue) listCtas_2.firstElement();
                                } else {
                                    codArt = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(11)).asText().trim(), Messages.get("ventas"), codEmpresa);
                                }
                            }
                        }
                        HashMap subtCuentas = new HashMap();
                        boolean bQueSea = true;
                        long ptit1 = 1000000L;
                        long ptit2 = 1000000L;
                        long ptit3 = 1000000L;
                        Vector camposCP = new Vector();
                        camposCP.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(13)));
                        camposCP.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(14)));
                        camposCP.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(15)));
                        Vector listLP = DatabaseSession.getInstance().queryByAgent(InvoiceListView.getInvoiceView(), camposCP, (LongValue) reg.firstElement());
                        if (listLP != null && listLP.size() > 2) {
                            // Each factor is one million minus the stored value converted from
                            // cents to micros. Example: 500 cents becomes 50000, giving a factor
                            // of 950000, or 0.95 in millionths. If fewer than three values come
                            // back, all three factors stay at 1000000 and leave amounts unchanged.
                            ptit1 = 1000000L - ((CurrencyValue) listLP.elementAt(0)).getCents().longValue() * 100L;
                            ptit2 = 1000000L - ((CurrencyValue) listLP.elementAt(1)).getCents().longValue() * 100L;
                            ptit3 = 1000000L - ((CurrencyValue) listLP.elementAt(2)).getCents().longValue() * 100L;
                        }
                        FilterList fxp_ = new FilterList();
                        fxp_.addCriterion((ListField) FacturasLineasView.getInstance().getField(1), Boolean.valueOf(true));
                        // fxp_2 is a copy, so the extra article criterion does not change fxp_.
                        // The article columns still join through the line alone, while the
                        // ArticleAccountingTable columns join through the article as well.
                        FilterList fxp_2 = fxp_.copy();
                        fxp_2.addCriterion((ListField) Articles.getInstance().getField(90), Boolean.valueOf(true));
                        Vector camposQP = new Vector();
                        camposQP.add(new FilterCondition(FacturasLineasView.getInstance().getField(7)));
                        camposQP.add(new FilterCondition(FacturasLineasView.getInstance().getField(6)));
                        camposQP.add(new FilterCondition(ArticleAccountingTable.getInstance().getField(2), fxp_2));
                        camposQP.add(new FilterCondition(ArticleAccountingTable.getInstance().getField(3), fxp_2));
                        camposQP.add(new FilterCondition(Articles.getInstance().getCodeField(), fxp_));
                        camposQP.add(new FilterCondition(Articles.getInstance().getField(15), fxp_));
                        camposQP.add(new FilterCondition(Articles.getInstance().getField(47), fxp_));
                        camposQP.add(new FilterCondition(Articles.getInstance().getNameField(), fxp_));
                        camposQP.add(new FilterCondition(Articles.getInstance().getField(90), fxp_));
                        camposQP.add(new FilterCondition(ArticleAccountingTable.getInstance().getField(5), fxp_2));
                        Vector criterio3 = new Vector();
                        criterio3.add(new FilterNode(new FilterCondition(FacturasLineasView.getInstance().getField(0)), (Value) reg.firstElement()));
                        Vector listLF = DatabaseSession.getInstance().queryFromStart(FacturasLineasView.getInstance(), camposQP, criterio3);
                        // Sales amounts of the lines grouped by the account of their article, family or series
                        Iterator itLF = listLF.iterator();
                        HashMap contCAEP = new HashMap();
                        while (itLF.hasNext()) {
                            Vector reg2 = (Vector) itLF.next();
                            int cod = ((Long) ((Value) reg2.elementAt(2)).getValue()).intValue();
                            String codLinea = CodeMask.formatWithMask(((Value) reg2.elementAt(3)).asText(), cf);
                            // For lines with a negative amount, a non-empty code in column 9
                            // replaces the regular line account code.
                            if ((Long) ((Value) reg2.elementAt(0)).getValue() < 0L) {
                                if (!((Value) reg2.elementAt(9)).asText().isEmpty()) {
                                    codLinea = CodeMask.formatWithMask(((Value) reg2.elementAt(9)).asText(), cf);
                                }
                            }
                            // A line with no accounting mode, or with an empty account code, is
                            // left out of the groups and also clears bQueSea.
                            if (cod > 0 && !codLinea.isEmpty()) {
                                String subtTit = Messages.format("contabilizacionDe1", new String[]{Messages.get("articulos")}).toLowerCase() + " " + ((Value) reg2.elementAt(8)).asText();
                                switch (cod) {
                                    case 2:
                                        String qxb = ((Value) reg2.elementAt(4)).asText();
                                        // The article code is appended to the line's account code
                                        // and zero-padded to fill the full width. Example: a code
                                        // of 7000, a width of 9 and article 12 give 700000012.
                                        // Families (case 3) and series (case 4) build the code the
                                        // same way from their own codes.
                                        codLinea = codLinea + TextUtils.padLeft(qxb, '0', len - codLinea.length());
                                        subtTit = Messages.get("articulo").toLowerCase() + " [" + qxb + "] " + reg2.elementAt(7);
                                        break;
                                    case 3:
                                        String lfg = ((ReferenceValue) reg2.elementAt(5)).getRange().asText();
                                        codLinea = codLinea + TextUtils.padLeft(lfg, '0', len - codLinea.length());
                                        subtTit = Messages.get("familia").toLowerCase() + " " + ((Value) reg2.elementAt(5)).asText();
                                        break;
                                    case 4:
                                        String sxz = ((ReferenceValue) reg2.elementAt(6)).getRange().asText();
                                        codLinea = codLinea + TextUtils.padLeft(sxz, '0', len - codLinea.length());
                                        subtTit = Messages.get("serieDeArticulos").toLowerCase() + " " + ((Value) reg2.elementAt(6)).asText();
                                        break;
                                    default:
                                        break;
                                }
                                // Only codes that come out exactly len characters long are
                                // grouped. Any other line clears bQueSea, which makes the
                                // undistributed base go to the invoice's sales account instead of
                                // being absorbed by a group.
                                if (codLinea.length() == len) {
                                    Vector subRegs = (Vector) contCAEP.computeIfAbsent(codLinea, new Function<String, Vector<Vector>>() {
                                        @Override
                                        public Vector<Vector> apply(String prov) {
                                            return new Vector();
                                        }
                                    });
                                    // Slot 0 of every group holds only the title. It is written
                                    // once, by the first line that reaches the group, and the
                                    // summing loop below starts at index 1 to skip it.
                                    if (subRegs.size() == 0) {
                                        subRegs.add(new Vector());
                                        ((Vector) subRegs.lastElement()).add(new TextValue(subtTit));
                                    }
                                    subRegs.add(new Vector());
                                    ((Vector) subRegs.lastElement()).add((Value) reg2.elementAt(0));
                                    ((Vector) subRegs.lastElement()).add((Value) reg2.elementAt(1));
                                } else {
                                    bQueSea = false;
                                }
                            } else {
                                bQueSea = false;
                            }
                        }
                        if (contCAEP.size() > 0) {
                            boolean ivaIncluido = ((Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue()).booleanValue();
                            for (Map.Entry entry : (Set<Map.Entry>) contCAEP.entrySet()) {
                                Vector camposQCArtVta = new Vector();
                                camposQCArtVta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue((String) entry.getKey())));
                                camposQCArtVta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCArtVta = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCArtVta);
                                long codArtVta;
                                // The account is reused only when exactly one account has this
                                // code for the company. No match, or several, goes to
                                // findOrCreateRecord, named with "ventas" plus the group title.
                                if (listCArtVta.size() == 1) {
                                    codArtVta = ((LongValue) listCArtVta.firstElement()).longValue();
                                } else {
                                    codArtVta = InvoiceAccounting.findOrCreateRecord((String) entry.getKey(), Messages.get("ventas") + " " + ((Value) ((Vector) ((Vector) entry.getValue()).firstElement()).firstElement()).asText(), codEmpresa).longValue();
                                }
                                long acGrp = 0L;
                                for (int idl = 1; idl < ((Vector) entry.getValue()).size(); idl++) {
                                    // Each line amount is multiplied in turn by ptit1, ptit2 and
                                    // ptit3, and rounded to micros after every step. The three
                                    // factors are taken from the invoice itself, so all lines of
                                    // one invoice share them.
                                    long acEntr = FixedPointMath.multiplyRoundMicros(Long.valueOf(FixedPointMath.multiplyRoundMicros(Long.valueOf(FixedPointMath.multiplyRoundMicros(Long.valueOf(((Long) ((Value) ((Vector) ((Vector) entry.getValue()).elementAt(idl)).elementAt(0)).getValue()).longValue()), Long.valueOf(ptit1)).longValue()), Long.valueOf(ptit2)).longValue()), Long.valueOf(ptit3));
                                    if (ivaIncluido) {
                                        // When prices include VAT, the amount is scaled by 10000 /
                                        // (10000 + line rate) to strip the tax out. Example: with
                                        // a stored rate of 2100, an amount of 121.00 becomes
                                        // 121.00 × 10000 / 12100 = 100.00.
                                        acEntr = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(Long.valueOf(acEntr), Long.valueOf(10000L)), 10000L + ((Long) ((Value) ((Vector) ((Vector) entry.getValue()).elementAt(idl)).elementAt(1)).getValue()).longValue());
                                    }
                                    acGrp += acEntr;
                                }
                                // Totals are keyed by account id. A group that resolves to an
                                // account id already in the map replaces the earlier total rather
                                // than adding to it.
                                subtCuentas.put(Long.valueOf(codArtVta), FixedPointMath.fromMicros(acGrp, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
                            }
                        }
                        // The VAT account and the prefix for per-rate sub-accounts both follow the
                        // same choice: column 23 first, then column 12, then the setting.
                        String codGac = CodeMask.formatWithMask(((Value) reg.elementAt(23)).asText().trim(), cf);
                        if (codGac.length() == len) {
                            Vector camposQCQ_ = new Vector();
                            camposQCQ_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codGac)));
                            camposQCQ_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listCqc2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCQ_);
                            if (listCqc2.size() > 0) {
                                refIvaCta = (LongValue) listCqc2.firstElement();
                            } else {
                                refIvaCta = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(23)).asText().trim(), Messages.get("IVA"), codEmpresa);
                            }
                            codIvaBase = InvoiceAccounting.padToLength(((Value) reg.elementAt(23)).asText().trim(), lenPrefix);
                        } else {
                            String codGac_ty = CodeMask.formatWithMask(((Value) reg.elementAt(12)).asText().trim(), cf);
                            if (codGac_ty.length() == len) {
                                Vector camposQCQ_2 = new Vector();
                                camposQCQ_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codGac_ty)));
                                camposQCQ_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCqc3 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCQ_2);
                                if (listCqc3.size() > 0) {
                                    refIvaCta = (LongValue) listCqc3.firstElement();
                                } else {
                                    refIvaCta = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(12)).asText().trim(), Messages.get("IVA"), codEmpresa);
                                }
                                codIvaBase = InvoiceAccounting.padToLength(((Value) reg.elementAt(12)).asText().trim(), lenPrefix);
                            }
                        }
                        // The retention account is taken from column 24 first, then column 13,
                        // then the setting.
                        String codRetRte_ = CodeMask.formatWithMask(((Value) reg.elementAt(24)).asText().trim(), cf);
                        if (codRetRte_.length() == len) {
                            Vector camposQRR_ = new Vector();
                            camposQRR_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codRetRte_)));
                            camposQRR_.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                            Vector camposQRR2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQRR_);
                            if (camposQRR2.size() > 0) {
                                refRetCta = (LongValue) camposQRR2.firstElement();
                            } else {
                                refRetCta = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(24)).asText().trim(), Messages.get("retenciones"), codEmpresa);
                            }
                        } else {
                            String codRetRte_ty = CodeMask.formatWithMask(((Value) reg.elementAt(13)).asText().trim(), cf);
                            if (codRetRte_ty.length() == len) {
                                Vector camposQRR_2 = new Vector();
                                camposQRR_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codRetRte_ty)));
                                camposQRR_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector camposQRR2_2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQRR_2);
                                if (camposQRR2_2.size() > 0) {
                                    refRetCta = (LongValue) camposQRR2_2.firstElement();
                                } else {
                                    refRetCta = InvoiceAccounting.findOrCreateRecord(((Value) reg.elementAt(13)).asText().trim(), Messages.get("retenciones"), codEmpresa);
                                }
                            }
                        }
                        // The journal is taken from column 25 first, then column 14, then
                        // cont_fac_diario. Only positive keys count.
                        if ((Long) ((Value) reg.elementAt(25)).getValue() > 0L) {
                            refDiario = ((ReferenceValue) reg.elementAt(25)).getKey();
                        } else if ((Long) ((Value) reg.elementAt(14)).getValue() > 0L) {
                            refDiario = ((ReferenceValue) reg.elementAt(14)).getKey();
                        }
                        if (((Integer) ((Value) reg.elementAt(15)).getValue()).intValue() > 0) {
                            Vector camposEE2 = new Vector();
                            camposEE2.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) reg.elementAt(15)).getValue()).intValue())));
                            camposEE2.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listEE2 = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposEE2);
                            if (listEE2.size() > 0) {
                                refDebe = (LongValue) listEE2.firstElement();
                            }
                        }
                        // Column 26 is checked after column 15, so it wins when both name a
                        // concept. A code that matches no concept leaves the earlier value
                        // unchanged.
                        if (((Integer) ((Value) reg.elementAt(26)).getValue()).intValue() > 0) {
                            Vector camposEE2_ = new Vector();
                            camposEE2_.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) reg.elementAt(26)).getValue()).intValue())));
                            camposEE2_.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listEE2_ = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposEE2_);
                            if (listEE2_.size() > 0) {
                                refDebe = (LongValue) listEE2_.firstElement();
                            }
                        }
                        if (((Integer) ((Value) reg.elementAt(16)).getValue()).intValue() > 0) {
                            Vector camposRU2 = new Vector();
                            camposRU2.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) reg.elementAt(16)).getValue()).intValue())));
                            camposRU2.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listRU2 = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposRU2);
                            if (listRU2.size() > 0) {
                                refHaber = (LongValue) listRU2.firstElement();
                            }
                        }
                        // Column 27 overrides column 16 for the credit concept in the same way.
                        if (((Integer) ((Value) reg.elementAt(27)).getValue()).intValue() > 0) {
                            Vector camposRU2_ = new Vector();
                            camposRU2_.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) reg.elementAt(27)).getValue()).intValue())));
                            camposRU2_.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), codEmpresa));
                            Vector listRU2_ = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), camposRU2_);
                            if (listRU2_.size() > 0) {
                                refHaber = (LongValue) listRU2_.firstElement();
                            }
                        }
                        boolean escLeyenda = ((Boolean) ValueCache.getByName("cont_fac_esc_leyenda").getValue()).booleanValue();
                        boolean escSerie = ((Boolean) ValueCache.getByName("cont_fac_esc_serie").getValue()).booleanValue();
                        boolean escCodigo = ((Boolean) ValueCache.getByName("cont_fac_esc_codigo").getValue()).booleanValue();
                        boolean escReferencia = ((Boolean) ValueCache.getByName("cont_fac_esc_referencia").getValue()).booleanValue();
                        boolean escCliente = ((Boolean) ValueCache.getByName("cont_fac_esc_cliente").getValue()).booleanValue();
                        boolean invertirDH = ((Boolean) ValueCache.getByName("cont_fac_invertir_dh").getValue()).booleanValue();
                        int curCap = ((Long) ValueCache.getByName("cont_fac_separar_bases").getValue()).intValue();
                        String cmb = "";
                        if (escLeyenda) {
                            cmb = cmb + Messages.get("factura") + " ";
                        }
                        if (escSerie && ((Value) reg.elementAt(19)).asText().trim().length() > 0) {
                            cmb = cmb + ((Value) reg.elementAt(19)).asText().trim() + ":";
                        }
                        if (escCodigo) {
                            cmb = cmb + ((Value) reg.elementAt(1)).asText() + " ";
                        }
                        // The slash appears only when both the code and a non-empty reference are
                        // written.
                        if (escCodigo && escReferencia && ((Value) reg.elementAt(9)).asText().trim().length() > 0) {
                            cmb = cmb + "/ ";
                        }
                        if (escReferencia && ((Value) reg.elementAt(9)).asText().trim().length() > 0) {
                            cmb = cmb + ((Value) reg.elementAt(9)).asText().trim();
                        }
                        // With every flag on, series A, code 125 and reference R9, the text is the
                        // factura message followed by "A:125 / R9". The client line gets this
                        // text; every other line also gets " - " and the client name when
                        // escCliente is on.
                        String asDebe2 = cmb.trim();
                        String asDebe3 = asDebe2;
                        if (escCliente) {
                            asDebe3 = asDebe3 + " - " + ((Value) reg.elementAt(20)).asText();
                        }
                        // Debit and credit are only swapped for negative invoices
                        if (invertirDH && ((Long) ((Value) reg.get(3)).getValue()).longValue() >= 0L) {
                            invertirDH = false;
                        }
                        // For negative invoices, a configured rectificativas account replaces the
                        // sales account. This is checked after all other overrides, so it wins
                        // over them. It affects only lines that post to codArt.
                        if (finalCds != null && ((Long) ((Value) reg.get(3)).getValue()).longValue() < 0L) {
                            codArt = finalCds;
                        }
                        Vector campos = new Vector();
                        campos.add(JournalEntries.getInstance().getField(0));
                        campos.add(JournalEntries.getInstance().getField(1));
                        campos.add(JournalEntries.getInstance().getField(5));
                        campos.add(JournalEntries.getInstance().getField(3));
                        campos.add(JournalEntries.getInstance().getField(4));
                        campos.add(JournalEntries.getInstance().getField(7));
                        campos.add(JournalEntries.getInstance().getField(14));
                        // The values must match the order of the fields in campos. The id returned
                        // is the entry every ledger and VAT line of this invoice refers to.
                        Vector valores = new Vector();
                        valores.add(codEmpresa);
                        valores.add(fecha);
                        valores.add(new TextValue(asDebe3));
                        valores.add(new LongValue(3L));
                        valores.add(refDiario);
                        valores.add((Value) reg.elementAt(0));
                        valores.add(new BooleanValue(false));
                        LongValue codEnt = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), campos, valores, true);
                        // Logging is turned off for the ledger and VAT lines of this entry. It is
                        // turned back on only around each findOrCreateRecord call below and again
                        // at the end of the invoice. Any new account lookup added after this point
                        // needs the same setLogEnabled(true)/(false) wrapping.
                        DatabaseSession.getInstance().setLogEnabled(false);
                        // Every ledger line below passes its values in this order: entry, account,
                        // concept, text, amount.
                        Vector campos2 = new Vector();
                        campos2.add(LedgerEntry.fromRegistry().getField(0));
                        campos2.add(LedgerEntry.fromRegistry().getField(1));
                        campos2.add(LedgerEntry.fromRegistry().getField(2));
                        campos2.add(LedgerEntry.fromRegistry().getField(3));
                        campos2.add(LedgerEntry.fromRegistry().getField(4));
                        // The client account is the client base padded to lenPrefix, followed by
                        // the client code zero-padded to fill the rest of len. Example: a prefix
                        // of 4300, a width of 9 and client code 27 give 430000027. A full-length
                        // code in column 17 replaces this value.
                        String claveVtaHab2 = codBase_ + TextUtils.padLeft(((ReferenceValue) reg.elementAt(6)).getRange().asText(), '0', len - codBase_.length());
                        String codTmp = CodeMask.formatWithMask(((Value) reg.elementAt(17)).asText().trim(), cf);
                        if (codTmp.length() == len) {
                            claveVtaHab2 = codTmp;
                        }
                        Vector camposQCEpg = new Vector();
                        camposQCEpg.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(claveVtaHab2)));
                        camposQCEpg.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                        Vector listCEpg = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCEpg);
                        LongValue refCEpx;
                        // Only a single exact match is used here. No match, or more than one,
                        // sends the code to findOrCreateRecord with the client's tag text as the
                        // description.
                        if (listCEpg.size() == 1) {
                            refCEpx = (LongValue) listCEpg.firstElement();
                        } else {
                            DatabaseSession.getInstance().setLogEnabled(true);
                            refCEpx = InvoiceAccounting.findOrCreateRecord(claveVtaHab2, ((ReferenceValue) reg.elementAt(6)).getTag().asText(), codEmpresa);
                            DatabaseSession.getInstance().setLogEnabled(false);
                        }
                        Vector campos2_ = new Vector();
                        campos2_.add(codEnt);
                        campos2_.add(refCEpx);
                        // The client line normally uses the debit concept and posts column 3 as
                        // stored. invertirDH swaps the concepts, and this happens only for
                        // negative invoices.
                        if (invertirDH) {
                            campos2_.add(refHaber);
                        } else {
                            campos2_.add(refDebe);
                        }
                        campos2_.add(new TextValue(asDebe2));
                        campos2_.add((Value) reg.elementAt(3));
                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2_, false);
                        // Per-line sales accounts are used only when at least one line produced a
                        // group. The curCap modes below apply only when none did. Per-rate VAT
                        // accounts with curCap 4 are used in both paths.
                        if (subtCuentas.size() > 0) {
                            long base = ((Long) ((Value) reg.elementAt(4)).getValue()).longValue();
                            long codSbac = 0L;
                            // After this loop, base is column 4 minus every group total, and
                            // codSbac is whichever key the HashMap yielded last. That account, not
                            // necessarily the last line's, receives the rounding rest. Example: a
                            // base of 100.00 with groups of 33.33 and 66.66 leaves 0.01.
                            Iterator itBases = subtCuentas.entrySet().iterator();
                            while (itBases.hasNext()) {
                                Map.Entry<Long, DecimalValue> entryx = (Map.Entry) itBases.next();
                                base -= entryx.getValue().getAmount().longValue();
                                codSbac = entryx.getKey().longValue();
                            }
                            // The rest of the base goes to the last account when every line had one
                            if (bQueSea) {
                                subtCuentas.put(Long.valueOf(codSbac), FixedPointMath.fromMicros(((DecimalValue) subtCuentas.get(Long.valueOf(codSbac))).getAmount().longValue() + base, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
                            }
                            for (Map.Entry<Long, DecimalValue> entry3 : (Set<Map.Entry<Long, DecimalValue>>) subtCuentas.entrySet()) {
                                // Groups whose total is zero after the rest has been added get no
                                // ledger line.
                                if (entry3.getValue().getAmount().longValue() != 0L) {
                                    Vector camposSHB = new Vector();
                                    camposSHB.add(codEnt);
                                    camposSHB.add(new LongValue(entry3.getKey().longValue()));
                                    if (invertirDH) {
                                        camposSHB.add(refDebe);
                                    } else {
                                        camposSHB.add(refHaber);
                                    }
                                    camposSHB.add(new TextValue(asDebe3));
                                    // This negates the DecimalValue stored in subtCuentas in
                                    // place. Each group is posted only once, so the map must not
                                    // be read again for positive amounts.
                                    entry3.getValue().negate();
                                    camposSHB.add(entry3.getValue());
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHB, false);
                                }
                            }
                            // When some lines had no usable account, the part of the base not
                            // covered by any group goes to the invoice's sales account as a single
                            // negated line.
                            if (!bQueSea && base != 0L) {
                                Vector camposXX1 = new Vector();
                                camposXX1.add(codEnt);
                                camposXX1.add(codArt);
                                if (invertirDH) {
                                    camposXX1.add(refDebe);
                                } else {
                                    camposXX1.add(refHaber);
                                }
                                camposXX1.add(new TextValue(asDebe3));
                                camposXX1.add(FixedPointMath.fromMicros(-base, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
                                DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposXX1, false);
                            }
                            //*************** IMPUESTOS REPERCUTIDOS APLIC. POR ARTICULO
                            Vector camposDH8 = new Vector();
                            camposDH8.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));
                            camposDH8.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));
                            camposDH8.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(5)));
                            camposDH8.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));
                            camposDH8.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)));
                            Vector criterioDH9 = new Vector();
                            criterioDH9.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)), (Value) reg.elementAt(0)));
                            Vector listDH8 = DatabaseSession.getInstance().queryFromStart(SalesInvoiceBreakdownDef.getInstance(), camposDH8, criterioDH9);
                            for (Vector regDH_ : (Vector<Vector>) listDH8) {
                                if (((Long) ((Value) regDH_.elementAt(1)).getValue()).longValue() != 0L) {
                                    LongValue qhfq_ = refIvaCta;
                                    if (curCap == 4) {
                                        long yff = (Long) ((Value) regDH_.elementAt(3)).getValue() / 100L;
                                        // When curCap is 4, VAT goes to a sub-account per rate:
                                        // codIvaBase followed by the rate divided by 100 and
                                        // zero-padded to len. Example: a prefix of 4770, a width
                                        // of 9 and a rate value of 2100 give 477000021.
                                        String claveVtaHab2_ = codIvaBase + TextUtils.padLeft(String.valueOf(yff), '0', len - codIvaBase.length());
                                        Vector camposQC3 = new Vector();
                                        camposQC3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(claveVtaHab2_)));
                                        camposQC3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                        Vector listCWs = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC3);
                                        if (listCWs.size() == 1) {
                                            qhfq_ = (LongValue) listCWs.firstElement();
                                        } else {
                                            DatabaseSession.getInstance().setLogEnabled(true);
                                            qhfq_ = InvoiceAccounting.findOrCreateRecord(claveVtaHab2_, Messages.get("IVA") + " " + ((Value) regDH_.elementAt(3)).asText(), codEmpresa);
                                            DatabaseSession.getInstance().setLogEnabled(false);
                                        }
                                    }
                                    Vector campos2_2 = new Vector();
                                    campos2_2.add(codEnt);
                                    campos2_2.add(qhfq_);
                                    if (invertirDH) {
                                        campos2_2.add(refDebe);
                                    } else {
                                        campos2_2.add(refHaber);
                                    }
                                    campos2_2.add(new TextValue(asDebe3));
                                    ((DecimalValue) regDH_.elementAt(1)).negate();
                                    campos2_2.add((Value) regDH_.elementAt(1));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2_2, false);
                                }
                                if (((Long) ((Value) regDH_.elementAt(2)).getValue()).longValue() != 0L) {
                                    LongValue qhfq_2 = refIvaCta;
                                    if (curCap == 4) {
                                        // The surcharge sub-account uses the surcharge rate
                                        // divided by 1000 as its suffix, built the same way as the
                                        // VAT sub-account above.
                                        long yff2 = (Long) ((Value) regDH_.elementAt(4)).getValue() / 1000L;
                                        String claveVtaHab2_2 = codIvaBase + TextUtils.padLeft(String.valueOf(yff2), '0', len - codIvaBase.length());
                                        Vector camposQC3_2 = new Vector();
                                        camposQC3_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(claveVtaHab2_2)));
                                        camposQC3_2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                        Vector listCWs2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC3_2);
                                        if (listCWs2.size() == 1) {
                                            qhfq_2 = (LongValue) listCWs2.firstElement();
                                        } else {
                                            DatabaseSession.getInstance().setLogEnabled(true);
                                            qhfq_2 = InvoiceAccounting.findOrCreateRecord(claveVtaHab2_2, Messages.get("recargoDeEquivalencia") + " " + ((Value) regDH_.elementAt(4)).asText(), codEmpresa);
                                            DatabaseSession.getInstance().setLogEnabled(false);
                                        }
                                    }
                                    Vector campos2_3 = new Vector();
                                    campos2_3.add(codEnt);
                                    campos2_3.add(qhfq_2);
                                    if (invertirDH) {
                                        campos2_3.add(refDebe);
                                    } else {
                                        campos2_3.add(refHaber);
                                    }
                                    campos2_3.add(new TextValue(asDebe3));
                                    ((DecimalValue) regDH_.elementAt(2)).negate();
                                    campos2_3.add((Value) regDH_.elementAt(2));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2_3, false);
                                }
                            }
                        } else {
                            // cont_fac_separar_bases chooses how the base is split. Modes 2 and 4
                            // post one base line per breakdown row. Mode 3 posts the zero-rate
                            // bases separately and the rest as one line. Any other value posts the
                            // whole base once.
                            switch (curCap) {
                                case 2:
                                case 4: {
                                    Vector camposDH82 = new Vector();
                                    camposDH82.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));
                                    camposDH82.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));
                                    camposDH82.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(5)));
                                    camposDH82.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));
                                    camposDH82.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)));
                                    Vector criterioDH92 = new Vector();
                                    criterioDH92.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)), (Value) reg.elementAt(0)));
                                    Vector listDH82 = DatabaseSession.getInstance().queryFromStart(SalesInvoiceBreakdownDef.getInstance(), camposDH82, criterioDH92);
                                    Iterator it = listDH82.iterator();
                                    while (it.hasNext()) {
                                        Vector regDH5 = (Vector) it.next();
                                        Vector camposSHBarticulo = new Vector();
                                        camposSHBarticulo.add(codEnt);
                                        camposSHBarticulo.add(codArt);
                                        if (invertirDH) {
                                            camposSHBarticulo.add(refDebe);
                                        } else {
                                            camposSHBarticulo.add(refHaber);
                                        }
                                        camposSHBarticulo.add(new TextValue(asDebe3));
                                        ((DecimalValue) regDH5.elementAt(0)).negate();
                                        camposSHBarticulo.add((Value) regDH5.elementAt(0));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBarticulo, false);
                                        if (((Long) ((Value) regDH5.elementAt(1)).getValue()).longValue() != 0L) {
                                            LongValue liuK3 = refIvaCta;
                                            if (curCap == 4) {
                                                long yff3 = (Long) ((Value) regDH5.elementAt(3)).getValue() / 100L;
                                                String claveVtaHab2_3 = codIvaBase + TextUtils.padLeft(String.valueOf(yff3), '0', len - codIvaBase.length());
                                                Vector camposQC32 = new Vector();
                                                camposQC32.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(claveVtaHab2_3)));
                                                camposQC32.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                                Vector listCWs3 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC32);
                                                if (listCWs3.size() == 1) {
                                                    liuK3 = (LongValue) listCWs3.firstElement();
                                                } else {
                                                    DatabaseSession.getInstance().setLogEnabled(true);
                                                    liuK3 = InvoiceAccounting.findOrCreateRecord(claveVtaHab2_3, Messages.get("IVA") + " " + ((Value) regDH5.elementAt(3)).asText(), codEmpresa);
                                                    DatabaseSession.getInstance().setLogEnabled(false);
                                                }
                                            }
                                            Vector camposSHBpormedio3 = new Vector();
                                            camposSHBpormedio3.add(codEnt);
                                            camposSHBpormedio3.add(liuK3);
                                            if (invertirDH) {
                                                camposSHBpormedio3.add(refDebe);
                                            } else {
                                                camposSHBpormedio3.add(refHaber);
                                            }
                                            camposSHBpormedio3.add(new TextValue(asDebe3));
                                            ((DecimalValue) regDH5.elementAt(1)).negate();
                                            camposSHBpormedio3.add((Value) regDH5.elementAt(1));
                                            DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio3, false);
                                        }
                                        if (((Long) ((Value) regDH5.elementAt(2)).getValue()).longValue() != 0L) {
                                            LongValue liuK32 = refIvaCta;
                                            if (curCap == 4) {
                                                long yff32 = (Long) ((Value) regDH5.elementAt(4)).getValue() / 1000L;
                                                String claveVtaHab2_32 = codIvaBase + TextUtils.padLeft(String.valueOf(yff32), '0', len - codIvaBase.length());
                                                Vector camposQC33 = new Vector();
                                                camposQC33.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(claveVtaHab2_32)));
                                                camposQC33.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                                Vector listCWs4 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQC33);
                                                if (listCWs4.size() == 1) {
                                                    liuK32 = (LongValue) listCWs4.firstElement();
                                                } else {
                                                    DatabaseSession.getInstance().setLogEnabled(true);
                                                    liuK32 = InvoiceAccounting.findOrCreateRecord(claveVtaHab2_32, Messages.get("recargoDeEquivalencia") + " " + ((Value) regDH5.elementAt(4)).asText(), codEmpresa);
                                                    DatabaseSession.getInstance().setLogEnabled(false);
                                                }
                                            }
                                            Vector camposSHBpormedio4 = new Vector();
                                            camposSHBpormedio4.add(codEnt);
                                            camposSHBpormedio4.add(liuK32);
                                            if (invertirDH) {
                                                camposSHBpormedio4.add(refDebe);
                                            } else {
                                                camposSHBpormedio4.add(refHaber);
                                            }
                                            camposSHBpormedio4.add(new TextValue(asDebe3));
                                            ((DecimalValue) regDH5.elementAt(2)).negate();
                                            camposSHBpormedio4.add((Value) regDH5.elementAt(2));
                                            DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio4, false);
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    Vector camposDH1 = new Vector();
                                    camposDH1.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));
                                    Vector criterioDH1 = new Vector();
                                    criterioDH1.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)), (Value) reg.elementAt(0)));
                                    // Only breakdown rows whose rate equals zero are read here.
                                    criterioDH1.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)), new CurrencyValue(0L, 0)));
                                    Vector listDH1 = DatabaseSession.getInstance().queryFromStart(SalesInvoiceBreakdownDef.getInstance(), camposDH1, criterioDH1);
                                    // pend2 starts as the negated invoice base, and each zero-rate
                                    // row then subtracts its own already-negated base. What is
                                    // left is the negated remainder of the base. Example: a base
                                    // of 100 with a zero-rate row of 30 gives -100 - (-30) = -70,
                                    // which is posted as one more credit line.
                                    long pend2 = -((Long) ((Value) reg.elementAt(4)).getValue()).longValue();
                                    Iterator it2 = listDH1.iterator();
                                    while (it2.hasNext()) {
                                        Vector regDH2 = (Vector) it2.next();
                                        Vector camposSHB = new Vector();
                                        camposSHB.add(codEnt);
                                        camposSHB.add(codArt);
                                        if (invertirDH) {
                                            camposSHB.add(refDebe);
                                        } else {
                                            camposSHB.add(refHaber);
                                        }
                                        camposSHB.add(new TextValue(asDebe3));
                                        ((DecimalValue) regDH2.elementAt(0)).negate();
                                        camposSHB.add((Value) regDH2.elementAt(0));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHB, false);
                                        // This reads the row's value after the negate() at the
                                        // line above, so it subtracts the negative amount.
                                        pend2 -= ((Long) ((Value) regDH2.elementAt(0)).getValue()).longValue();
                                    }
                                    if (pend2 != 0L) {
                                        Vector camposSHB2 = new Vector();
                                        camposSHB2.add(codEnt);
                                        camposSHB2.add(codArt);
                                        if (invertirDH) {
                                            camposSHB2.add(refDebe);
                                        } else {
                                            camposSHB2.add(refHaber);
                                        }
                                        camposSHB2.add(new TextValue(asDebe3));
                                        camposSHB2.add(new DecimalValue(pend2, ((DecimalValue) reg.elementAt(4)).getDecimals()));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHB2, false);
                                    }
                                    if (((Long) ((Value) reg.elementAt(5)).getValue()).longValue() != 0L) {
                                        Vector camposSHBpormedio5 = new Vector();
                                        camposSHBpormedio5.add(codEnt);
                                        camposSHBpormedio5.add(refIvaCta);
                                        if (invertirDH) {
                                            camposSHBpormedio5.add(refDebe);
                                        } else {
                                            camposSHBpormedio5.add(refHaber);
                                        }
                                        camposSHBpormedio5.add(new TextValue(asDebe3));
                                        ((DecimalValue) reg.elementAt(5)).negate();
                                        camposSHBpormedio5.add((Value) reg.elementAt(5));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio5, false);
                                    }
                                    if (((Long) ((Value) reg.elementAt(8)).getValue()).longValue() != 0L) {
                                        Vector camposSHBpormedio6 = new Vector();
                                        camposSHBpormedio6.add(codEnt);
                                        camposSHBpormedio6.add(refIvaCta);
                                        if (invertirDH) {
                                            camposSHBpormedio6.add(refDebe);
                                        } else {
                                            camposSHBpormedio6.add(refHaber);
                                        }
                                        camposSHBpormedio6.add(new TextValue(asDebe3));
                                        ((DecimalValue) reg.elementAt(8)).negate();
                                        camposSHBpormedio6.add((Value) reg.elementAt(8));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio6, false);
                                    }
                                    break;
                                }
                                default: {
                                    Vector camposSHBpormedio7 = new Vector();
                                    camposSHBpormedio7.add(codEnt);
                                    camposSHBpormedio7.add(codArt);
                                    if (invertirDH) {
                                        camposSHBpormedio7.add(refDebe);
                                    } else {
                                        camposSHBpormedio7.add(refHaber);
                                    }
                                    camposSHBpormedio7.add(new TextValue(asDebe3));
                                    ((DecimalValue) reg.elementAt(4)).negate();
                                    camposSHBpormedio7.add((Value) reg.elementAt(4));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio7, false);
                                    if (((Long) ((Value) reg.elementAt(5)).getValue()).longValue() != 0L) {
                                        Vector camposSHBpormedio8 = new Vector();
                                        camposSHBpormedio8.add(codEnt);
                                        camposSHBpormedio8.add(refIvaCta);
                                        if (invertirDH) {
                                            camposSHBpormedio8.add(refDebe);
                                        } else {
                                            camposSHBpormedio8.add(refHaber);
                                        }
                                        camposSHBpormedio8.add(new TextValue(asDebe3));
                                        ((DecimalValue) reg.elementAt(5)).negate();
                                        camposSHBpormedio8.add((Value) reg.elementAt(5));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio8, false);
                                    }
                                    if (((Long) ((Value) reg.elementAt(8)).getValue()).longValue() != 0L) {
                                        Vector camposSHBpormedio9 = new Vector();
                                        camposSHBpormedio9.add(codEnt);
                                        camposSHBpormedio9.add(refIvaCta);
                                        if (invertirDH) {
                                            camposSHBpormedio9.add(refDebe);
                                        } else {
                                            camposSHBpormedio9.add(refHaber);
                                        }
                                        camposSHBpormedio9.add(new TextValue(asDebe3));
                                        ((DecimalValue) reg.elementAt(8)).negate();
                                        camposSHBpormedio9.add((Value) reg.elementAt(8));
                                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHBpormedio9, false);
                                    }
                                    break;
                                }
                            }
                        }
                        //******************* IMPUESTOS RETENCIONES
                        if (((Long) ((Value) reg.elementAt(7)).getValue()).longValue() != 0L) {
                            // Retentions are posted with the concept opposite to the sales and VAT
                            // lines, and with their amount as stored.
                            Vector camposSHB2 = new Vector();
                            camposSHB2.add(codEnt);
                            camposSHB2.add(refRetCta);
                            if (invertirDH) {
                                camposSHB2.add(refHaber);
                            } else {
                                camposSHB2.add(refDebe);
                            }
                            camposSHB2.add(new TextValue(asDebe3));
                            camposSHB2.add((Value) reg.elementAt(7));
                            DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, camposSHB2, false);
                        }
                        // When column 28 is 6 and column 29 is not zero, column 29 is posted to
                        // the intra devengado account on the credit side and to the deducible
                        // account on the debit side. No line is written unless both setting codes
                        // format to len.
                        if (((Long) ((Value) reg.elementAt(28)).getValue()).longValue() == 6L && ((Long) ((Value) reg.elementAt(29)).getValue()).longValue() != 0L) {
                            String codIDz = ValueCache.getByName("cont_fac_cuenta_iva_intra_devengado").asText();
                            String codIDz2 = CodeMask.formatWithMask(codIDz, cf);
                            if (codIDz2.length() == len) {
                                Vector camposQCRX = new Vector();
                                camposQCRX.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codIDz2)));
                                camposQCRX.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCAM = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRX);
                                LongValue refCdS;
                                if (listCAM.size() > 0) {
                                    refCdS = (LongValue) listCAM.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    refCdS = InvoiceAccounting.findOrCreateRecord(codIDz2, Messages.get("IVAIntracomunitarioDevengado"), codEmpresa);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                String codIDz3 = ValueCache.getByName("cont_fac_cuenta_iva_intra_deducible").asText();
                                String codIDz4 = CodeMask.formatWithMask(codIDz3, cf);
                                if (codIDz4.length() == len) {
                                    Vector camposQCRX2 = new Vector();
                                    camposQCRX2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codIDz4)));
                                    camposQCRX2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                    Vector listCAM2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRX2);
                                    LongValue refAhQ;
                                    if (listCAM2.size() > 0) {
                                        refAhQ = (LongValue) listCAM2.firstElement();
                                    } else {
                                        DatabaseSession.getInstance().setLogEnabled(true);
                                        refAhQ = InvoiceAccounting.findOrCreateRecord(codIDz4, Messages.get("IVAIntracomunitarioDeducible"), codEmpresa);
                                        DatabaseSession.getInstance().setLogEnabled(false);
                                    }
                                    Vector campos2iva = new Vector();
                                    campos2iva.add(codEnt);
                                    campos2iva.add(refCdS);
                                    if (invertirDH) {
                                        campos2iva.add(refDebe);
                                    } else {
                                        campos2iva.add(refHaber);
                                    }
                                    campos2iva.add(new TextValue(asDebe3));
                                    // The negative amount is built as a new value with fromMicros
                                    // instead of calling negate() on column 29. Column 29 is
                                    // posted again, unchanged, on the opposite side just below, so
                                    // negating it in place would give both lines the same sign.
                                    // Example: 42.00 goes in here as -42.00 and the deductible
                                    // line gets +42.00, so the pair nets to zero.
                                    campos2iva.add(FixedPointMath.fromMicros(-((Long) ((Value) reg.elementAt(29)).getValue()).longValue(), ((DecimalValue) reg.elementAt(29)).getDecimals()));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2iva, false);
                                    Vector campos2iva2 = new Vector();
                                    campos2iva2.add(codEnt);
                                    campos2iva2.add(refAhQ);
                                    if (invertirDH) {
                                        campos2iva2.add(refHaber);
                                    } else {
                                        campos2iva2.add(refDebe);
                                    }
                                    campos2iva2.add(new TextValue(asDebe3));
                                    campos2iva2.add((Value) reg.elementAt(29));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2iva2, false);
                                }
                            }
                        }
                        // Same pair as above when column 28 is 10, using the extra accounts.
                        if (((Long) ((Value) reg.elementAt(28)).getValue()).longValue() == 10L && ((Long) ((Value) reg.elementAt(29)).getValue()).longValue() != 0L) {
                            String codIDz5 = ValueCache.getByName("cont_fac_cuenta_iva_extra_devengado").asText();
                            String codIDz6 = CodeMask.formatWithMask(codIDz5, cf);
                            if (codIDz6.length() == len) {
                                Vector camposQCRXextra = new Vector();
                                camposQCRXextra.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codIDz6)));
                                camposQCRXextra.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCAM21 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRXextra);
                                LongValue refCdS;
                                if (listCAM21.size() > 0) {
                                    refCdS = (LongValue) listCAM21.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    refCdS = InvoiceAccounting.findOrCreateRecord(codIDz6, Messages.get("IVAExtracomunitarioDevengado"), codEmpresa);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                String codIDz7 = ValueCache.getByName("cont_fac_cuenta_iva_extra_deducible").asText();
                                String codIDz8 = CodeMask.formatWithMask(codIDz7, cf);
                                if (codIDz8.length() == len) {
                                    Vector camposQCRXextra2 = new Vector();
                                    camposQCRXextra2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codIDz8)));
                                    camposQCRXextra2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                    Vector listCAM22 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRXextra2);
                                    LongValue refAhQ;
                                    if (listCAM22.size() > 0) {
                                        refAhQ = (LongValue) listCAM22.firstElement();
                                    } else {
                                        DatabaseSession.getInstance().setLogEnabled(true);
                                        refAhQ = InvoiceAccounting.findOrCreateRecord(codIDz8, Messages.get("IVAExtracomunitarioDeducible"), codEmpresa);
                                        DatabaseSession.getInstance().setLogEnabled(false);
                                    }
                                    Vector campos2ivaext = new Vector();
                                    campos2ivaext.add(codEnt);
                                    campos2ivaext.add(refCdS);
                                    if (invertirDH) {
                                        campos2ivaext.add(refDebe);
                                    } else {
                                        campos2ivaext.add(refHaber);
                                    }
                                    campos2ivaext.add(new TextValue(asDebe3));
                                    campos2ivaext.add(FixedPointMath.fromMicros(-((Long) ((Value) reg.elementAt(29)).getValue()).longValue(), ((DecimalValue) reg.elementAt(29)).getDecimals()));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2ivaext, false);
                                    Vector campos2ivaext2 = new Vector();
                                    campos2ivaext2.add(codEnt);
                                    campos2ivaext2.add(refAhQ);
                                    if (invertirDH) {
                                        campos2ivaext2.add(refHaber);
                                    } else {
                                        campos2ivaext2.add(refDebe);
                                    }
                                    campos2ivaext2.add(new TextValue(asDebe3));
                                    campos2ivaext2.add((Value) reg.elementAt(29));
                                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2ivaext2, false);
                                }
                            }
                        }
                        if (((Long) ((Value) reg.elementAt(28)).getValue()).longValue() == 15L && ((Long) ((Value) reg.elementAt(29)).getValue()).longValue() != 0L) {
                            String codIDz9 = ValueCache.getByName("cont_fac_cuenta_iva_isp_devengado").asText();
                            String codIDz10 = CodeMask.formatWithMask(codIDz9, cf);
                            String codDeducible11 = ValueCache.getByName("cont_fac_cuenta_iva_isp_deducible").asText();
                            String codDeducible12 = CodeMask.formatWithMask(codDeducible11, cf);
                            // When column 28 is 15, both ISP codes are checked before anything
                            // happens. The deductible line is then written before the devengado
                            // line, the reverse of the two branches above.
                            if (codIDz10.length() == len && codDeducible12.length() == len) {
                                Vector camposQCRXQ11 = new Vector();
                                camposQCRXQ11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codDeducible12)));
                                camposQCRXQ11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCAM23 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRXQ11);
                                LongValue refAhQ;
                                if (!listCAM23.isEmpty()) {
                                    refAhQ = (LongValue) listCAM23.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    refAhQ = InvoiceAccounting.findOrCreateRecord(codDeducible12, Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDeducible"), codEmpresa);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                Vector campos2isp1 = new Vector();
                                campos2isp1.add(codEnt);
                                campos2isp1.add(refAhQ);
                                if (invertirDH) {
                                    campos2isp1.add(refHaber);
                                } else {
                                    campos2isp1.add(refDebe);
                                }
                                campos2isp1.add(new TextValue(asDebe3));
                                campos2isp1.add((Value) reg.elementAt(29));
                                DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2isp1, false);
                                Vector camposQCRXQ1 = new Vector();
                                camposQCRXQ1.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(codIDz10)));
                                camposQCRXQ1.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getOwnerField()), codEmpresa));
                                Vector listCAM1 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), camposQCRXQ1);
                                LongValue refCdS;
                                if (!listCAM1.isEmpty()) {
                                    refCdS = (LongValue) listCAM1.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    refCdS = InvoiceAccounting.findOrCreateRecord(codIDz10, Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDevengado"), codEmpresa);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                Vector campos2isp2 = new Vector();
                                campos2isp2.add(codEnt);
                                campos2isp2.add(refCdS);
                                if (invertirDH) {
                                    campos2isp2.add(refDebe);
                                } else {
                                    campos2isp2.add(refHaber);
                                }
                                campos2isp2.add(new TextValue(asDebe3));
                                campos2isp2.add(FixedPointMath.fromMicros(-((Long) ((Value) reg.elementAt(29)).getValue()).longValue(), ((DecimalValue) reg.elementAt(29)).getDecimals()));
                                DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos2, campos2isp2, false);
                            }
                        }
                        // VAT and equivalence surcharge lines of the entry
                        Vector camposDPI = new Vector();
                        camposDPI.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));
                        camposDPI.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));
                        camposDPI.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));
                        camposDPI.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)));
                        camposDPI.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(5)));
                        Vector criterioDPI = new Vector();
                        criterioDPI.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)), (Value) reg.elementAt(0)));
                        Vector listDPI = DatabaseSession.getInstance().queryFromStart(SalesInvoiceBreakdownDef.getInstance(), camposDPI, criterioDPI);
                        Vector camposOpH8b = new Vector();
                        camposOpH8b.add(VatLines.getInstance().getField(0));
                        camposOpH8b.add(VatLines.getInstance().getField(4));
                        camposOpH8b.add(VatLines.getInstance().getField(1));
                        camposOpH8b.add(VatLines.getInstance().getField(2));
                        camposOpH8b.add(VatLines.getInstance().getField(3));
                        Iterator itDPI = listDPI.iterator();
                        while (itDPI.hasNext()) {
                            Vector regDPI = (Vector) itDPI.next();
                            // The values follow camposOpH8b: entry, type, base, rate, amount. Rows
                            // typed 1 carry the VAT rate and amount, and rows typed 2 carry the
                            // surcharge.
                            Vector campos2b = new Vector();
                            campos2b.add(codEnt);
                            campos2b.add(new LongValue(1L));
                            campos2b.add((Value) regDPI.elementAt(0));
                            // The rate is moved from cents to micros. Example: 2100 cents becomes
                            // 21000000.
                            campos2b.add(new DecimalValue(((CurrencyValue) regDPI.elementAt(1)).getCents().longValue() * 10000L, ((CurrencyValue) regDPI.elementAt(1)).getDecimals()));
                            campos2b.add((Value) regDPI.elementAt(2));
                            DatabaseSession.getInstance().firstRecord(VatLines.getInstance(), camposOpH8b, campos2b, false);
                            // A type-2 VAT line is written only for breakdown rows with a non-zero
                            // surcharge amount.
                            if (((Long) ((Value) regDPI.elementAt(4)).getValue()).longValue() != 0L) {
                                Vector campos2b_ = new Vector();
                                campos2b_.add(codEnt);
                                campos2b_.add(new LongValue(2L));
                                campos2b_.add((Value) regDPI.elementAt(0));
                                campos2b_.add((Value) regDPI.elementAt(3));
                                campos2b_.add((Value) regDPI.elementAt(4));
                                DatabaseSession.getInstance().firstRecord(VatLines.getInstance(), camposOpH8b, campos2b_, false);
                            }
                        }
                        // Logging is turned back on before the next invoice. Because of this, the
                        // account lookups near the top of the next iteration run with logging on.
                        DatabaseSession.getInstance().setLogEnabled(true);
                        pd.reset();
                    }
                    // The dialog is closed on the posting thread, while the listener is queued to
                    // the Swing event thread.
                    pd.close();
                    if (actionListener != null) {
                        SwingUtilities.invokeLater(() -> actionListener.actionPerformed(null));
                    }
                }
            }).start();
        } else if (actionListener != null) {
            actionListener.actionPerformed(null);
        }
    }

    /**
     * This overload does not run the journal posting above; it hands the invoices and handler to
     * postReceipts with a null third argument.
     */
    public static void accountInvoices(Vector facturas, PointHandler handler) {
        postReceipts(facturas, handler, null);
    }
}
