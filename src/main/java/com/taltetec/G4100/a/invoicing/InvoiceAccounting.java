package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.ArticleAccountingTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import java.util.Enumeration;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.ButtonGroup;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import javax.swing.SortOrder;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.tables.BankEntryTable;
import java.util.Objects;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.sync.BatchProcessor;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.views.ExerciseMenu;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.company.CompanySelector;
import java.awt.Component;
import javax.swing.JOptionPane;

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
            camposQ.add(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) InvoiceListView.getInvoiceView().getField(0), true)));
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
                    idEmpresa = ((ReferenceValue) aRes.elementAt(1)).getKey();
                } else if (!idEmpresa.equals(((ReferenceValue) aRes.elementAt(1)).getKey())) {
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
            int len = MaskFormatter2.totalWidth(cf);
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
            String codCtaVentas = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_cuenta_ventas").asText(), cf);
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
                String codToProv_ = MaskFormatter2.formatWithMask(codCtaGrupo, cf);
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
            String codCGac = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_cuenta_iva").asText(), cf);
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
            String codCRetRte = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_cuenta_retenciones").asText(), cf);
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
            fxp.addCriterion(InvoiceListView.getInvoiceView().getOwnerField(), true);
            camposQQ.add(new FilterCondition(Series.getInstance().getField(8), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(9), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(10), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(11), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(12), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(13), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(14), fxp));
            FilterList fx1 = new FilterList();
            fx1.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(3), true);
            camposQQ.add(new FilterCondition(PersonaTable.getInstance().getField(64), fx1));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(17), fxp));
            camposQQ.add(new FilterCondition(Series.getInstance().getField(1), fxp));
            camposQQ.add(new FilterCondition(PersonaTable.getInstance().getField(0), fx1));
            FilterList fx2 = new FilterList();
            fx2.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(17), true);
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
                        String codVentas_ = MaskFormatter2.formatWithMask(((Value) reg.elementAt(22)).asText().trim(), cf);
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
                            String codVentas_ty = MaskFormatter2.formatWithMask(((Value) reg.elementAt(11)).asText().trim(), cf);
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
                        fxp_.addCriterion((ListField) FacturasLineasView.getInstance().getField(1), true);
                        // fxp_2 is a copy, so the extra article criterion does not change fxp_.
                        // The article columns still join through the line alone, while the
                        // ArticleAccountingTable columns join through the article as well.
                        FilterList fxp_2 = fxp_.copy();
                        fxp_2.addCriterion((ListField) Articles.getInstance().getField(90), true);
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
                            String codLinea = MaskFormatter2.formatWithMask(((Value) reg2.elementAt(3)).asText(), cf);
                            // For lines with a negative amount, a non-empty code in column 9
                            // replaces the regular line account code.
                            if ((Long) ((Value) reg2.elementAt(0)).getValue() < 0L) {
                                if (!((Value) reg2.elementAt(9)).asText().isEmpty()) {
                                    codLinea = MaskFormatter2.formatWithMask(((Value) reg2.elementAt(9)).asText(), cf);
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
                                        acEntr = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(Long.valueOf(acEntr), 10000L), 10000L + ((Long) ((Value) ((Vector) ((Vector) entry.getValue()).elementAt(idl)).elementAt(1)).getValue()).longValue());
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
                        String codGac = MaskFormatter2.formatWithMask(((Value) reg.elementAt(23)).asText().trim(), cf);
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
                            String codGac_ty = MaskFormatter2.formatWithMask(((Value) reg.elementAt(12)).asText().trim(), cf);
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
                        String codRetRte_ = MaskFormatter2.formatWithMask(((Value) reg.elementAt(24)).asText().trim(), cf);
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
                            String codRetRte_ty = MaskFormatter2.formatWithMask(((Value) reg.elementAt(13)).asText().trim(), cf);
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
                        String codTmp = MaskFormatter2.formatWithMask(((Value) reg.elementAt(17)).asText().trim(), cf);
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
                            String codIDz2 = MaskFormatter2.formatWithMask(codIDz, cf);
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
                                String codIDz4 = MaskFormatter2.formatWithMask(codIDz3, cf);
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
                            String codIDz6 = MaskFormatter2.formatWithMask(codIDz5, cf);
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
                                String codIDz8 = MaskFormatter2.formatWithMask(codIDz7, cf);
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
                            String codIDz10 = MaskFormatter2.formatWithMask(codIDz9, cf);
                            String codDeducible11 = ValueCache.getByName("cont_fac_cuenta_iva_isp_deducible").asText();
                            String codDeducible12 = MaskFormatter2.formatWithMask(codDeducible11, cf);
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

	/**
	 * Checks the configuration and the collections, then posts each collection in a worker thread
	 * with a progress dialog. A null book makes the user pick one.
	 */
	public static void postReceipts(Vector paying, PointHandler handler, LongValue book)
	{
		if (book==null)
		{
			//No book given: the user chooses one, offered from the dates and the books of the collections
			Vector filtros = new Vector();
			filtros.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
			FilterList list = new FilterList((ListField)CollectionsList.getInstance().getItem(0),true);
			filtros.add(new FilterCondition(Series.getInstance().getItem(0),list));
			Vector filtros2=new Vector();
			filtros2.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()), paying));
			Vector cobros = DatabaseSession.getInstance().queryOrderedFull(CollectionsList.getInstance(),filtros,filtros2,0,null,null,false);
			CalendarDate inicio=null;
			CalendarDate fin=null;
			ReferenceValue libro=null;
			boolean multiseries=false;
			for (Enumeration e = cobros.elements();e.hasMoreElements();)
			{
				Vector v=(Vector)e.nextElement();
				// This tracks the earliest and latest collection dates and the first book found. A
				// second, different book sets multiseries.
				if (inicio==null || inicio.compareWith((Value)v.elementAt(0))>0)
					inicio=(CalendarDate)v.elementAt(0);
				if (fin==null || fin.compareWith((Value)v.elementAt(0))<0)
					fin=(CalendarDate)v.elementAt(0);
				if (libro==null)
					libro=(ReferenceValue)v.elementAt(1);
				else if (!libro.equals(v.elementAt(1)))
					multiseries=true;
			}
			ReferenceValue rv=selectAccountingBook(inicio,fin,libro==null?null:libro.getKey(),multiseries);
			if (rv!=null)
			{
				book=rv.getKey();
			}
		}
		// No book was given or selected, so the handler is told the run finished with no results.
		if (book==null)
		{
			if (handler!=null)
				handler.handle(null,null);
			return;
		}
		// The worker thread below needs a final variable, and book is reassigned above. This copy
		// is what the thread uses.
		final LongValue libroContable=book;
		//We check in which range we should post
		Vector f = new Vector();
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(8)));
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(6)));
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(7)));
		Vector fechas = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), f , book);
		// The first date is the posting lower limit used in the worker loop. The next two are the
		// series date range.
		CalendarDate fechaDesde = (CalendarDate)fechas.firstElement();
		CalendarDate fechaMinSerie = (CalendarDate)fechas.get(1);
		CalendarDate fechaMaxSerie = (CalendarDate)fechas.get(2);
		CodeField ultimoTable=AccountTable.getInstance().getAuxiliaryField();
		int codigoLargoTable=MaskFormatter2.totalWidth(ultimoTable);
		// The prefix length is the total mask width minus the length of the last code level. For
		// example, a width of 9 with a last level of 5 gives a prefix of 4.
		int prefijoNOcontablesTable=codigoLargoTable-((Integer)ultimoTable.codes.lastElement()).intValue();
		LongValue librodiario=(LongValue)ValueCache.getByName("cont_cob_diario");
		String cuentadeclientes=ValueCache.getByName("cont_cob_cuenta_clientes").asText().trim();
		Boolean invertir=(Boolean)ValueCache.getByName("cont_cob_invertir_negativos").getValue();
		if (cuentadeclientes.isEmpty())
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_cuenta_clientes").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.handle(null,null);
			return;
		}
		String prefijoSustituir=padToLength(cuentadeclientes,prefijoNOcontablesTable);
		int concepto=((Integer)ValueCache.getByName("cont_cob_concepto_debe").getValue()).intValue();
		Vector filtros3=new Vector();
		filtros3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(concepto)));
		filtros3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),book));
		Vector v=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),filtros3);
		LongValue concepto1=null;
		// Exactly one matching concept in this book is required. None or several is treated as a
		// configuration error.
		if (v.size()==1)
		{
			concepto1=(LongValue)v.firstElement();
		}
		if (concepto1==null)
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_concepto_debe").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.handle(null,null);
			return;
		}
		int concepto2=((Integer)ValueCache.getByName("cont_cob_concepto_haber").getValue()).intValue();
		Vector filtros4=new Vector();
		filtros4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(concepto2)));
		filtros4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),book));
		Vector v4=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),filtros4);
		LongValue concepto2l=null;
		if (v4.size()==1)
		{
			concepto2l=(LongValue)v4.firstElement();
		}
		if (concepto2l==null)
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_concepto_haber").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.handle(null,null);
			return;
		}
		//After that we obtain all of the items in which we have to work
		Vector filtrado =new Vector();
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getHelper()));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getAuxiliaryField()));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(1)));
		FilterList list = new FilterList();
		list.addCriterion((ListField)CollectionsList.getInstance().getItem(7),true);
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(2), list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(4), list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(0), list));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(4)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(10)));
		FilterList filtro3=new FilterList();
		filtro3.addCriterion((ListField)CollectionsList.getInstance().getItem(19),true);
		filtrado.add(new FilterCondition(FinancialProductTable.instance().getItem(2),filtro3));
		filtrado.add(new FilterCondition(FinancialProductTable.instance().getItem(14),filtro3));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(6),list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(7),list));
		FilterList filtro4=new FilterList();
		filtro4.addCriterion((ListField)CollectionsList.getInstance().getItem(1),true);
		filtrado.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(64),filtro4));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getHelper(),list));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(0)));
		FilterList fseries=new FilterList((ListField)CollectionsList.getInstance().getItem(0),true);
		filtrado.add(new FilterCondition(Series.getInstance().getItem(17),fseries));
		filtrado.add(new FilterCondition(Series.getInstance().getItem(1),fseries));
		filtrado.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0),filtro4));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(18)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(15)));
		Vector ff1=new Vector();
		ff1.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()), paying));
		Vector todosCobros=DatabaseSession.getInstance().queryFromStart((Section)CollectionsList.getInstance(), filtrado, ff1);
		//Now we try to find out if we have some problems in paying records which do not match with what we
		//are adding again
		for (Enumeration e = todosCobros.elements();e.hasMoreElements();)
		{
			Vector cobro=(Vector)e.nextElement();
			String codigo=((ReferenceValue)cobro.elementAt(4)).getRange().asText();
			// An account holds the prefix plus at most this many characters of customer code. For
			// example, a width of 9 with a last level of 5 leaves 5 characters. Every collection
			// is checked before the thread starts, so one failure stops the run with nothing
			// written.
			if (codigo.length()>codigoLargoTable-prefijoNOcontablesTable)
			{
				Dialogs.showError(Messages.format("codigoDeCliente1DemasiadoGrande",new String[]{codigo}));
				return;
			}
			boolean mal=!((Boolean)((Value)cobro.elementAt(17)).getValue()).booleanValue();
			if (mal)
			{
				Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
				return;
			}
			// An empty series limit disables its own check. Collection dates outside the range
			// stop the run before anything is posted.
			if (((!fechaMinSerie.isEmpty()) && fechaMinSerie.compareWith((Value)cobro.get(2))>0) || ((!fechaMaxSerie.isEmpty()) && fechaMaxSerie.compareWith((Value)cobro.get(2))<0))
			{
				Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
				return;
			}
			
		}
		//Ok, data in the correct state. Time to do what the user was asking for,
		//in a separate thread with a progress dialog
		final LongValue parametros[]=new LongValue[]{concepto1,concepto2l};
		final Vector elementos=todosCobros;
		final ProgressDialog dialog = new ProgressDialog(Messages.get("contabilizacion"),false,false);
		dialog.setProgress(elementos.size());
		if (elementos.size()>0)
			dialog.showDialog();		
		new Thread()
		{
			public void run()
			{
				Vector resultados=new Vector();
				// One panel serves every prompt in the loop, so its checkbox state carries over
				// from item to item.
				CheckBoxPanel panel=new CheckBoxPanel(Messages.get("repetirParaLosSiguientesElementos"));
				for (Enumeration e = elementos.elements();e.hasMoreElements();)
				{
					Vector u=(Vector)e.nextElement();
					CalendarDate memoria=(CalendarDate)u.elementAt(2);
					// A date on or before fechaDesde needs a decision. A null result stops the
					// whole run, an empty date skips this item, and any other date replaces the
					// entry date.
					if (!fechaDesde.isEmpty() && fechaDesde.compareWith(memoria)>=0)
					{//Ask user what to do
						memoria=showDateConflictDialog(dialog,memoria,fechaDesde);
						if (memoria==null)
						{
							dialog.close();
							return;//All must be stopped
						}
						else if (memoria.isEmpty())
						{
							dialog.reset();
							continue;//Just do what user wants
						}
					}
					// A negative stored amount marks the item for the concept swap. It must be
					// read before the first negate, which happens at 367 or 413.
					boolean cobro=((DecimalValue)u.elementAt(3)).getAmount().longValue()<0;
					int tipo=((ReferenceValue)u.elementAt(5)).getNumber().intValue();
					String cuenta=MaskFormatter2.formatWithMask(((Value)u.elementAt(6)).asText(),ultimoTable);
					// A zero in this field means the collection has no payment method. An answer
					// of 1 skips the item, 2 or -1 stops the run, and any other answer posts it
					// anyway.
					if (((Long)((Value)u.elementAt(15)).getValue()).longValue()==0)
					{
						int res=Dialogs.confirmTextWithState(dialog,Messages.format("atencionCobro1SinMedio",new String[]{((Value)u.elementAt(16)).asText()+" - "+((Value)u.elementAt(1)).asText()}),Messages.get("aviso"),-1,panel);
						if (res==1)
						{
							dialog.reset();
							continue;
						}
						else if (res==2|| res==-1)
						{
							dialog.close();
							return;
						}
					}
					else if (tipo<2 && cuenta.length()!=codigoLargoTable)
					{
						int res=Dialogs.confirmTextWithState(dialog,Messages.get("cobro")+" "+((Value)u.elementAt(16)).asText()+" - "+((Value)u.elementAt(1)).asText()+": "+Messages.get("medioDePagoConCuentaIncorrecta"),Messages.get("aviso"),-1,panel);
						if (res==1)
						{
							dialog.reset();
							continue;
						}
						else if (res==2|| res==-1)
						{
							dialog.close();
							return;
						}					
					}
					// These settings are read again for every item.
					boolean escribir_cobro=((Boolean)ValueCache.getByName("cont_cob_esc_leyenda").getValue()).booleanValue();
					boolean escribir_serie=((Boolean)ValueCache.getByName("cont_cob_esc_serie").getValue()).booleanValue();
					boolean escribir_codigo=((Boolean)ValueCache.getByName("cont_cob_esc_codigo").getValue()).booleanValue();
					boolean escribir_concepto=((Boolean)ValueCache.getByName("cont_cob_esc_concepto").getValue()).booleanValue();
					boolean escribir_nombre=((Boolean)ValueCache.getByName("cont_cob_esc_persona").getValue()).booleanValue();
					String contenido="";
					if (escribir_cobro)
						contenido+=Messages.get("cobro")+" ";
					// For example, with the legend off, series A, code 15 and concept Rent, the
					// text is A:15 / Rent.
					if (escribir_serie && ((Value)u.elementAt(18)).asText().trim().length()>0)
						contenido+=((Value)u.elementAt(18)).asText().trim()+":";
					if (escribir_codigo)
						contenido+=((Value)u.elementAt(1)).asText()+" ";
					if (escribir_codigo && escribir_concepto && ((Value)u.elementAt(9)).asText().trim().length()>0)
						contenido+="/ ";
					if (escribir_concepto && ((Value)u.elementAt(9)).asText().trim().length()>0)
						contenido+=((Value)u.elementAt(9)).asText().trim();
					String conceptoPlano=contenido.trim();
					String textoConcepto=conceptoPlano;
					// The person's name goes only into the journal header and the counterpart
					// line. Customer lines use conceptoPlano.
					if (escribir_nombre)
						textoConcepto=textoConcepto+" - "+((Value)u.elementAt(19)).asText();
					Vector campos4=new Vector();
					campos4.add(JournalEntries.getInstance().getItem(0));		
					campos4.add(JournalEntries.getInstance().getItem(1));
					campos4.add(JournalEntries.getInstance().getItem(5));
					campos4.add(JournalEntries.getInstance().getItem(3));
					campos4.add(JournalEntries.getInstance().getItem(4));
					campos4.add(JournalEntries.getInstance().getItem(8));
					campos4.add(JournalEntries.getInstance().getItem(14));
					Vector valores4=new Vector();
					// These values must stay in the same order as the fields in campos4.
					valores4.add(libroContable);valores4.add(memoria);valores4.add(new TextValue(textoConcepto));valores4.add(new LongValue(3L));valores4.add(librodiario);valores4.add((Value)u.elementAt(0));valores4.add(new BooleanValue(false));
					// The header returned here links every ledger line of this item and is
					// returned to the handler in resultados.
					LongValue ref=DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), campos4, valores4,true);
					// Logging is off only between the journal header and line 528. It is turned
					// back on around each findOrCreateRecord call, so only account creation is
					// logged. Every continue and return in the loop body happens before this line,
					// so none of them leave logging disabled.
					DatabaseSession.getInstance().setLogEnabled(false);
					resultados.add(ref);
					Vector campos5=new Vector();
					campos5.add(LedgerEntry.fromRegistry().getItem(0));
					campos5.add(LedgerEntry.fromRegistry().getItem(1));
					campos5.add(LedgerEntry.fromRegistry().getItem(2));
					campos5.add(LedgerEntry.fromRegistry().getItem(3));
					campos5.add(LedgerEntry.fromRegistry().getItem(4));
					//Concepts of the payment method, or the configured ones when they are not found
					Vector ff4=new Vector();
					ff4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(((Integer)((Value)u.elementAt(12)).getValue()).intValue())));
					ff4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),libroContable));
					Vector v4=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),ff4);
					LongValue parametro1l=null;
					// When the payment method's concept does not match exactly one record in this
					// book, the configured concept is used instead.
					if (v4.size()==1)
					{
						parametro1l=(LongValue)v4.firstElement();
					}
					else
					{
						parametro1l=parametros[0];
					}
					Vector ff5=new Vector();
					ff5.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(((Integer)((Value)u.elementAt(13)).getValue()).intValue())));
					ff5.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),libroContable));
					Vector v5=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),ff5);
					LongValue parametro2l=null;
					if (v5.size()==1)
					{
						parametro2l=(LongValue)v5.firstElement();
					}
					else
					{
						parametro2l=parametros[1];
					}
					//Customer account: the configured prefix plus the customer code padded with zeros
					String numeroDeCuenta=prefijoSustituir+TextUtils.padLeft(((ReferenceValue)u.elementAt(4)).getRange().asText(),'0',codigoLargoTable-prefijoSustituir.length());
					//A complete account set on the customer replaces it
					String finalLocation=MaskFormatter2.formatWithMask(((Value)u.elementAt(14)).asText().trim(),ultimoTable);
					// The customer's own account replaces the built one only when, after masking,
					// it fills the full width.
					if (finalLocation.length()==codigoLargoTable) numeroDeCuenta=finalLocation;
					Vector ff2=new Vector();
					ff2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeCuenta)));
					ff2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
					Vector res=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff2);
					LongValue elr=null;
					// Exactly one account means it is reused. Otherwise the account is found or
					// created, with logging enabled for that call.
					if (res.size()==1)
					{
						elr=(LongValue)res.firstElement();
					}
					else
					{
						DatabaseSession.getInstance().setLogEnabled(true);
						elr=findOrCreateRecord(numeroDeCuenta,((ReferenceValue)u.elementAt(4)).getTag().asText(), libroContable);
						DatabaseSession.getInstance().setLogEnabled(false);
					}
					// In breakdown mode there is one customer line per linked invoice, plus one
					// line for any amount the invoices do not cover.
					if (((Boolean)ValueCache.getByName("cont_cob_desglose_facturas").getValue()).booleanValue())
					{
						boolean escribir_factura=((Boolean)ValueCache.getByName("cont_fac_esc_leyenda").getValue()).booleanValue();
						boolean escribir_serie2=((Boolean)ValueCache.getByName("cont_fac_esc_serie").getValue()).booleanValue();
						boolean escribir_numero=((Boolean)ValueCache.getByName("cont_fac_esc_codigo").getValue()).booleanValue();
						boolean escribir_referencia=((Boolean)ValueCache.getByName("cont_fac_esc_referencia").getValue()).booleanValue();
						FilterList list2=new FilterList();
						list2.addCriterion((ListField)SalesInvoiceCollectionTrace.getInstance().getItem(0), true);
						Vector filtro=new Vector();
						filtro.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(0), list2));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getAuxiliaryField(), list2));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getSelectedItem(), list2));
						Vector ff3=new Vector();
						ff3.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)),(Value)u.elementAt(0)));
						Vector valores=DatabaseSession.getInstance().queryFromStart(SalesInvoiceCollectionTrace.getInstance(),filtro,ff3);
						((DecimalValue)u.elementAt(3)).negate();
						long importe=((DecimalValue)u.elementAt(3)).getAmount().longValue();
						for (Enumeration f=valores.elements();f.hasMoreElements();)
						{
							Vector p=(Vector)f.nextElement();
							String textoFactura="";
							if (escribir_factura)
								textoFactura+=Messages.get("factura")+" ";
							if (escribir_serie2 && ((ReferenceValue)p.elementAt(1)).getTag().asText().trim().length()>0)
								textoFactura+=((ReferenceValue)p.elementAt(1)).getTag().asText().trim()+":";
							if (escribir_numero)
								textoFactura+=((Value)p.elementAt(2)).asText()+" ";
							if (escribir_numero && escribir_referencia && ((Value)p.elementAt(3)).asText().trim().length()>0)
								textoFactura+="/ ";
							if (escribir_referencia && ((Value)p.elementAt(3)).asText().trim().length()>0)
								textoFactura+=((Value)p.elementAt(3)).asText().trim();
							String textoFact=textoFactura.trim();
							((DecimalValue)p.elementAt(0)).negate();
							long importeFactura=((Long)((Value)p.elementAt(0)).getValue()).longValue();
							// Each invoice amount is negated before it is read, so the remainder
							// keeps the collection's sign. For example, a collection of 150 with
							// invoices of 100 and 30 gives -150 minus -100 minus -30, which is
							// -20. That remainder is posted below as a separate line.
							importe-=importeFactura;
							Vector valores5=new Vector();
							valores5.add(ref);
							valores5.add(elr);
							valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
							valores5.add(new TextValue(textoFact.trim()));
							valores5.add((Value)p.elementAt(0));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);
						}
						if (importe!=0)
						{
							Vector valores5=new Vector();
							valores5.add(ref);
							valores5.add(elr);
							valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
							valores5.add(new TextValue(conceptoPlano.trim()));
							valores5.add(FixedPointMath.fromMicros(importe,((DecimalValue)u.elementAt(3)).getDecimals()));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);					
						}
					}
					else
					{
						Vector valores5=new Vector();
						valores5.add(ref);
						valores5.add(elr);
						valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
						valores5.add(new TextValue(conceptoPlano.trim()));
						((DecimalValue)u.elementAt(3)).negate();
						valores5.add((Value)u.elementAt(3));
						DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);					
					}						
					LongValue cobro2;
					//Counterpart account, by the type of the payment method
					switch (tipo)
					{
						case 2: //payment method account plus customer code
							String numeroDeCta=cuenta+TextUtils.padLeft(((ReferenceValue)u.elementAt(4)).getRange().asText(),'0',codigoLargoTable-cuenta.length());
							Vector f6=new Vector();
							f6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeCta)));
							f6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res6=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f6);
							if (res6.size()==1)
							{
								cobro2=(LongValue)res6.firstElement();
							}
							else
							{
								DatabaseSession.getInstance().setLogEnabled(true);
								cobro2=findOrCreateRecord(numeroDeCta,((ReferenceValue)u.elementAt(4)).getTag().asText(),libroContable);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 3: //payment method account plus month
							// The month is zero-padded after the payment method account. For
							// example, account 57200 at width 9 in March gives 572000003. The name
							// is looked up with month minus one.
							String numeroDeC=cuenta+TextUtils.padLeft(String.valueOf(((CalendarDate)u.elementAt(8)).getMonth()),'0',codigoLargoTable-cuenta.length());
							Vector ff6=new Vector();
							ff6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeC)));
							ff6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res7=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff6);
							if (res7.size()==1)
							{
								cobro2=(LongValue)res7.firstElement();
							}
							else
							{
								DatabaseSession.getInstance().setLogEnabled(true);
								cobro2=findOrCreateRecord(numeroDeC,Messages.monthName(((CalendarDate)u.elementAt(8)).getMonth()-1),libroContable);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 4: //account
							//The account of the collection is used if it exists; else one is built from the
							//first of the fallback references that is not empty
							String numCta=MaskFormatter2.formatWithMask(((Value)u.elementAt(11)).asText(),ultimoTable);
							Vector ff8=new Vector();
							ff8.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numCta)));
							ff8.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res9=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff8);
							if (res9.size()==1)
							{
								cobro2=(LongValue)res9.firstElement();
							}
							else
							{
								String cuentaDef=((ReferenceValue)u.elementAt(10)).getRange().asText();
								String descipcionDef=((ReferenceValue)u.elementAt(10)).getTag().asText();
								// The fallback order is reference 10, then 20, then 21. Reference
								// 21 is used even when it is empty.
								if (((Value)u.elementAt(10)).isEmpty())
								{
									cuentaDef=((ReferenceValue)u.elementAt(20)).getRange().asText();
									descipcionDef=((ReferenceValue)u.elementAt(20)).getTag().asText();
									if (((Value)u.elementAt(20)).isEmpty())
									{
										cuentaDef=((ReferenceValue)u.elementAt(21)).getRange().asText();
										descipcionDef=((ReferenceValue)u.elementAt(21)).getTag().asText();
									}
								}
								String cta=cuenta+TextUtils.padLeft(cuentaDef,'0',codigoLargoTable-cuenta.length());
								Vector ff11=new Vector();
								ff11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(cta)));
								ff11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
								Vector res12=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff11);
								if (res12.size()==1)
								{
									cobro2=(LongValue)res12.firstElement();
								}
								else
								{
									DatabaseSession.getInstance().setLogEnabled(true);
									cobro2=findOrCreateRecord(cta,descipcionDef,libroContable);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						default: //payment method account
							if (cuenta.length()==codigoLargoTable)
							{
								Vector ff10=new Vector();
								ff10.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(cuenta)));
								ff10.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
								Vector res11=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff10);
								if (res11.size()==1)
								{
									cobro2=(LongValue)res11.firstElement();
								}
								else
								{
									DatabaseSession.getInstance().setLogEnabled(true);
									cobro2=findOrCreateRecord(cuenta,((Value)u.elementAt(7)).asText(),libroContable);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							else
								cobro2=new LongValue(0L);
					}
					Vector valores5=new Vector();
					valores5.add(ref);
					valores5.add(cobro2);
					// The concepts are swapped relative to the customer lines, so the two sides of
					// an entry never share a concept. A negative amount with
					// cont_cob_invertir_negativos set swaps both sides.
					valores5.add((cobro && invertir.booleanValue())?parametro2l:parametro1l);
					valores5.add(new TextValue(textoConcepto));
					((DecimalValue)u.elementAt(3)).negate();
					valores5.add((Value)u.elementAt(3));
					DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);
					dialog.reset();
					DatabaseSession.getInstance().setLogEnabled(true);
				}
				dialog.close();
				if (handler!=null)
				{
					// The loop runs off the Swing thread, so the handler is called through
					// invokeLater.
					SwingUtilities.invokeLater(new Runnable(){public void run(){handler.handle(resultados,null);}});
				}
			}
		}.start();
	}

	/**
	 * Posts the selected collection remittances to accounting in a background thread.
	 * When no accounting book is given, one is chosen from the dates of the remittances.
	 */
	public static void postCollections(Vector selectedKeys, ActionListener doneAction, LongValue agentRef) {
		if (agentRef == null) {
			Vector reqs;
			Vector flds;

			reqs = new Vector();
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(5)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(4)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
			reqs.add(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) CollectionRemittance.findInstance().getField(0), (Boolean) true)));

			flds = new Vector();
			flds.add(new FilterNode(new FilterCondition(CollectionRemittance.findInstance().getKeyField()), selectedKeys));

			Vector qr = DatabaseSession.getInstance().queryOrderedFull(CollectionRemittance.findInstance(), reqs, flds, 0, null, null, false);
			CalendarDate da;
			CalendarDate db = null;
			CalendarDate dDeb = null;
			LongValue agentToUse = null;
			boolean multipleAgents = false;
			for (Iterator it = qr.iterator(); it.hasNext(); ) {
				Vector v = (Vector) it.next();
				// The first non-empty of the four date columns is used. The last one is taken even
				// if empty.
				if (!(((Value) v.elementAt(0)).isEmpty()))
					da = (CalendarDate) v.elementAt(0);
				else if (!(((Value) v.elementAt(1)).isEmpty()))
					da = (CalendarDate) v.elementAt(1);
				else if (!(((Value) v.elementAt(2)).isEmpty()))
					da = (CalendarDate) v.elementAt(2);
				else
					da = (CalendarDate) v.elementAt(3);

				// multipleAgents is set as soon as two rows disagree on the fifth column.
				if (agentToUse == null)
					agentToUse = ((ReferenceValue) v.get(4)).getKey();
				else if (!agentToUse.equals(((ReferenceValue) v.get(4)).getKey()))
					multipleAgents = true;

				// db ends as the earliest date and dDeb as the latest.
				if (db == null || db.compareTo(da) > 0)
					db = da;

				if (dDeb == null || dDeb.compareTo(da) < 0)
					dDeb = da;
			}

			// If no book comes back, agentRef stays null and only doneAction runs.
			ReferenceValue selectedBook = selectAccountingBook(db, dDeb, agentToUse, multipleAgents);
			if (selectedBook != null)
				agentRef = selectedBook.getKey();
		}

		// With no book chosen, nothing is posted and doneAction runs at once.
		if (agentRef != null) {
			Vector flds = new Vector();
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
			Vector r = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), flds, agentRef);
			// Values come back in the order requested: start, closing and open dates.
			CalendarDate dIni = (CalendarDate) r.firstElement();
			CalendarDate dFin = (CalendarDate) r.get(1);
			CalendarDate dAbierto = (CalendarDate) r.get(2);

			CodeField codPep = AccountTable.getInstance().getCodeField();
			int longCuenta = MaskFormatter2.totalWidth(codPep);
			// This is the width left for the prefix. A total width of 9 with a last code element
			// of 5 leaves 4.
			int longNum = longCuenta - ((Integer) codPep.codes.lastElement()).intValue();

			LongValue idDiario = (LongValue) ValueCache.getByName("cont_cob_diario_remesas");
			String ctaBanco = ValueCache.getByName("cont_cob_cuenta_bancos").asText().trim();
			// An empty bank account aborts before any writing. doneAction still runs so the caller
			// is not left waiting.
			if (ctaBanco.isEmpty()) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_cob_cuenta_bancos").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}
			String prefijoBanco = padToLength(ctaBanco, longNum);

			// The parameter must hold an Integer, or the cast throws.
			int idConcepto = (Integer) ValueCache.getByName("cont_cob_debe_remesas").getRawValue();
			LongValue idDebe = null;
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(idConcepto)));
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAgentField()), agentRef));
			Vector found = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), filters);
			// Exactly one concept must match. None or several leave idDebe null and abort.
			if (found.size() == 1)
				idDebe = (LongValue) found.firstElement();
			if (idDebe == null) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_cob_debe_remesas").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}

			idConcepto = (Integer) ValueCache.getByName("cont_cob_haber_remesas").getRawValue();
			LongValue idHaber = null;
			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(idConcepto)));
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAgentField()), agentRef));
			found = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), filters);
			// Same rule as the debit concept: exactly one match, otherwise abort.
			if (found.size() == 1)
				idHaber = (LongValue) found.firstElement();
			if (idHaber == null) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_cob_haber_remesas").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}

			// The row layout is 0 key, 1 code, 2 amount, 3 to 6 candidate dates, 7 financial
			// product reference, 8 its account text and 9 extra text. The indices in the thread
			// depend on this order.
			flds = new Vector();
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getKeyField()));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getCodeField()));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(8)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(5)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(4)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
			FilterList fl = new FilterList();
			fl.addCriterion((ListField) CollectionRemittance.findInstance().getField(6), (Boolean) true);
			flds.add(new FilterCondition(FinancialProductTable.instance().getField(2), fl));
			flds.add(new FilterCondition(FinancialProductTable.instance().getField(14), fl));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(1)));

			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(CollectionRemittance.findInstance().getKeyField()), selectedKeys));
			Vector re = DatabaseSession.getInstance().queryFromStart((Section) CollectionRemittance.findInstance(), flds, filters);
			for (Iterator it = re.iterator(); it.hasNext(); ) {
				Vector v = (Vector) it.next();
				CalendarDate da;
				if (!(((Value) v.elementAt(3)).isEmpty()))
					da = (CalendarDate) v.elementAt(3);
				else if (!(((Value) v.elementAt(4)).isEmpty()))
					da = (CalendarDate) v.elementAt(4);
				else if (!(((Value) v.elementAt(5)).isEmpty()))
					da = (CalendarDate) v.elementAt(5);
				else
					da = (CalendarDate) v.elementAt(6);
				// A date before the closing date or after the open date rejects the whole batch
				// before anything is written.
				if ((!dFin.isEmpty() && dFin.compareTo(da) > 0) || (!dAbierto.isEmpty() && dAbierto.compareTo(da) < 0)) {
					Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
					return;
				}
			}

			ProgressDialog dlg = new ProgressDialog(Messages.get("contabilizacion"), true, false);
			// The total is the number of remittances. The dialog is shown only when there is at
			// least one.
			dlg.setProgress(re.size());
			if (re.size() > 0)
				dlg.showDialog();

			// agentRef, idDebe and idHaber are reassigned above, and the lambda can only capture
			// effectively final locals, so it works on these copies.
			CalendarDate fMin = dIni;
			Vector recs = re;
			LongValue tmpAgentRef = agentRef;
			LongValue tmpIdDebe = idDebe;
			LongValue tmpIdHaber = idHaber;
			Thread th = new Thread(() -> {
				Vector d;
				Vector D;
				Vector f;
				Vector r2;
				for (Iterator it = recs.iterator(); it.hasNext(); ) {
					Vector v = (Vector) it.next();
					CalendarDate da;
					if (!(((Value) v.elementAt(3)).isEmpty()))
						da = (CalendarDate) v.elementAt(3);
					else if (!(((Value) v.elementAt(4)).isEmpty()))
						da = (CalendarDate) v.elementAt(4);
					else if (!(((Value) v.elementAt(5)).isEmpty()))
						da = (CalendarDate) v.elementAt(5);
					else
						da = (CalendarDate) v.elementAt(6);
					// A date on or before the book's start date asks the user what to do. A null
					// answer stops the run, leaving earlier remittances posted. An empty date
					// skips only this remittance.
					if (!fMin.isEmpty() && fMin.compareTo(da) >= 0) {
						da = showDateConflictDialog(dlg, da, fMin);
						if (da == null) {
							dlg.close();
							return;
						}
						if (da.isEmpty()) {
							dlg.reset();
							continue;
						}
					}
					String asiento = Messages.get("remesaDeCobros") + " " + ((Value) v.elementAt(1)).asText();
					if (((Value) v.elementAt(9)).asText().trim().length() > 0)
						asiento += " " + ((Value) v.elementAt(9)).asText().trim();

					// d lists the fields and r2 the values in the same order, so both must change
					// together.
					d = new Vector();
					d.add(JournalEntries.getInstance().getField(0));
					d.add(JournalEntries.getInstance().getField(1));
					d.add(JournalEntries.getInstance().getField(5));
					d.add(JournalEntries.getInstance().getField(3));
					d.add(JournalEntries.getInstance().getField(4));
					d.add(JournalEntries.getInstance().getField(9));
					d.add(JournalEntries.getInstance().getField(14));
					r2 = new Vector();
					r2.add(tmpAgentRef);
					r2.add(da);
					r2.add(new TextValue(asiento));
					r2.add(new LongValue(3L));
					r2.add(idDiario);
					r2.add((Value) v.elementAt(0));
					r2.add(new BooleanValue(false));
					LongValue idAsiento = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), d, r2, true);
					// Logging stays off while this remittance's lines are written. It is switched
					// on only around findOrCreateRecord, so new accounts are logged, and it is
					// restored at the end of each remittance.
					DatabaseSession.getInstance().setLogEnabled(false);

					D = new Vector();
					D.add(LedgerEntry.fromRegistry().getField(0));
					D.add(LedgerEntry.fromRegistry().getField(1));
					D.add(LedgerEntry.fromRegistry().getField(2));
					D.add(LedgerEntry.fromRegistry().getField(3));
					D.add(LedgerEntry.fromRegistry().getField(4));
					LongValue idPep;
					String sPep = MaskFormatter2.formatWithMask(((Value) v.elementAt(8)).asText(), codPep);
					f = new Vector();
					f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(sPep)));
					f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
					r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
					if (r2.size() == 1)
						idPep = (LongValue) r2.firstElement();
					else {
						// Fallback account: the bank prefix plus the product code, zero-padded to
						// full width. Prefix "5720" with code "3" at width 9 gives "572000003".
						sPep = prefijoBanco + TextUtils.padLeft(((ReferenceValue) v.elementAt(7)).getCode().asText(), '0', longCuenta - prefijoBanco.length());
						f = new Vector();
						f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(sPep)));
						f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
						r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
						if (r2.size() == 1)
							idPep = (LongValue) r2.firstElement();
						else {
							DatabaseSession.getInstance().setLogEnabled(true);
							idPep = findOrCreateRecord(sPep, ((ReferenceValue) v.elementAt(7)).getDescription().asText(), tmpAgentRef);
							DatabaseSession.getInstance().setLogEnabled(false);
						}
					}
					r2 = new Vector();
					r2.add(idAsiento);
					r2.add(idPep);
					r2.add(tmpIdDebe);
					r2.add(new TextValue(asiento));
					r2.add((Value) v.elementAt(2));
					// The debit line takes the remittance amount unchanged.
					DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), D, r2, false);

					/* Ahora los apuntes de los cobros de la remesa */
					Vector flds6 = new Vector();
					FilterList fl3 = new FilterList();
					fl3.addCriterion((ListField) CollectionsList.getInstance().getField(7), (Boolean) true);
					flds6.add(new FilterCondition(CollectionsList.getInstance().getKeyField()));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getCodeField()));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(2)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(1)));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(2), fl3));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(4), fl3));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(0), fl3));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(10)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(4)));

					FilterList fl4 = new FilterList();
					fl4.addCriterion((ListField) CollectionsList.getInstance().getField(19), (Boolean) true);
					flds6.add(new FilterCondition(FinancialProductTable.instance().getField(2), fl4));
					flds6.add(new FilterCondition(FinancialProductTable.instance().getField(14), fl4));

					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(18)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(15)));

					Vector f7 = new Vector();
					// These are the collections whose field 11 points at this remittance.
					f7.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getField(11)), (Value) v.elementAt(0)));
					r2 = DatabaseSession.getInstance().queryFromStart((Section) CollectionsList.getInstance(), flds6, f7);
					// The bar is advanced by the number of collections and stepped once per line
					// written, then reset for the next remittance.
					dlg.advance(r2.size());
					for (Iterator it7 = r2.iterator(); it7.hasNext(); ) {
						Vector vv = (Vector) it7.next();
						String concepto = Messages.get("cobro") + " [" + ((Value) vv.elementAt(1)).asText() + "]";
						if (((Value) vv.elementAt(8)).asText().trim().length() > 0)
							concepto += " " + ((Value) vv.elementAt(8)).asText().trim();
						LongValue idCta = new LongValue(0L);
						Value vForma = (ReferenceValue) vv.elementAt(5);
						int idForma = ((ReferenceValue) vForma).getValue().intValue();
						String cta = MaskFormatter2.formatWithMask(((Value) vv.elementAt(6)).asText(), codPep);
						// The account is built per payment method id. For example, with mask
						// "4300" and width 9, case 2 with code "15" gives "430000015".
						switch (idForma) {
						case 2:
							cta += TextUtils.padLeft(((ReferenceValue) vv.elementAt(4)).getCode().asText(), '0', longCuenta - cta.length());
							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								DatabaseSession.getInstance().setLogEnabled(true);
								idCta = findOrCreateRecord(cta, ((ReferenceValue) vv.elementAt(4)).getDescription().asText(), tmpAgentRef);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 3:
							String cp;
							// The month of the second date is used when present, otherwise the
							// month of the first, left-padded with zeros. Month 7 on "4300" at
							// width 9 gives "430000007".
							if (((Value) vv.get(9)).isEmpty())
								cp = String.valueOf(((CalendarDate) vv.elementAt(2)).getMonth());
							else
								cp = String.valueOf(((CalendarDate) vv.elementAt(9)).getMonth());
							cta += TextUtils.padLeft(cp, '0', longCuenta - cta.length());

							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								DatabaseSession.getInstance().setLogEnabled(true);
								// monthName takes a zero-based index, hence the minus one.
								idCta = findOrCreateRecord(cta, Messages.monthName(((CalendarDate) vv.elementAt(2)).getMonth() - 1), tmpAgentRef);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 4:
							String ctaTarjeta = MaskFormatter2.formatWithMask(((Value) vv.elementAt(11)).asText(), codPep);
							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ctaTarjeta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								String cCta = ((ReferenceValue) vv.elementAt(10)).getCode().asText();
								String cArt = ((ReferenceValue) vv.elementAt(10)).getDescription().asText();
								// The code and description come from the first non-empty of
								// columns 10, 12 and 13.
								if (((Value) vv.elementAt(10)).isEmpty()) {
									cCta = ((ReferenceValue) vv.elementAt(12)).getCode().asText();
									cArt = ((ReferenceValue) vv.elementAt(12)).getDescription().asText();
									if (((Value) vv.elementAt(12)).isEmpty()) {
										cCta = ((ReferenceValue) vv.elementAt(13)).getCode().asText();
										cArt = ((ReferenceValue) vv.elementAt(13)).getDescription().asText();
									}
								}
								cta += TextUtils.padLeft(cCta, '0', longCuenta - cta.length());
								f = new Vector();
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
								r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
								if (r2.size() == 1)
									idCta = (LongValue) r2.firstElement();
								else {
									DatabaseSession.getInstance().setLogEnabled(true);
									idCta = findOrCreateRecord(cta, cArt, tmpAgentRef);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						default:
							// Only an already full-width account is looked up or created.
							// Otherwise idCta stays 0.
							if (cta.length() == longCuenta) {
								f = new Vector();
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
								r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
								if (r2.size() == 1)
									idCta = (LongValue) r2.firstElement();
								else {
									DatabaseSession.getInstance().setLogEnabled(true);
									idCta = findOrCreateRecord(cta, ((Value) vv.elementAt(7)).asText(), tmpAgentRef);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						}

						r2 = new Vector();
						r2.add(idAsiento);
						r2.add(idCta);
						r2.add(tmpIdHaber);
						r2.add(new TextValue(concepto));
						((DecimalValue) vv.elementAt(3)).negate();
						r2.add((Value) vv.elementAt(3));
						DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), D, r2, false);
						dlg.step();
					}
					dlg.reset();
					dlg.advance(0);
					DatabaseSession.getInstance().setLogEnabled(true);
				}
				// doneAction is handed back to the event thread via invokeLater, since this runs
				// on the worker.
				dlg.close();
				if (doneAction != null)
					SwingUtilities.invokeLater(() -> {
						doneAction.actionPerformed(null);
					});
			});
			th.start();
		} else if (doneAction != null)
			doneAction.actionPerformed(null);
	}

  public static void postPurchaseInvoices(Vector invoiceKeys) {
    postPurchaseInvoices(invoiceKeys, (LongValue) null);
  }

  public static void postPurchaseInvoices(Vector invoiceKeys, LongValue selectedBookKey) {
    postPurchaseInvoices(invoiceKeys, (ActionListener) null, selectedBookKey);
  }

  /**
   * Posts each invoice as one journal entry with its ledger lines and VAT book lines, all inside
   * booking. Accounts that are missing are created on the way. When no book is chosen, the
   * callback runs at once on the calling thread.
   */
  public static void postPurchaseInvoices(Vector invoiceKeys, ActionListener callback, LongValue selectedBookKey) {
    /* Obtenemos la configuración */
    int dateSource = ((Long) ValueCache.getByName("cont_fac_c_fecha").getValue()).intValue();
    // Without a preselected accounting book, ask for one covering the dates of the invoices
    if (selectedBookKey == null) {
      // The loop below reads the date at position 0 and the series key at position 1, so this
      // order must stay as it is.
      Vector invoiceColumns = new Vector();
      switch (dateSource) {
        case 2: invoiceColumns.add(new FilterCondition(PurchaseInvoice.getInstance().column(46))); break;
        case 3: invoiceColumns.add(new FilterCondition(PurchaseInvoice.getInstance().column(45))); break;
        default: invoiceColumns.add(new FilterCondition(PurchaseInvoice.getInstance().column(1))); break;
      }
      invoiceColumns.add(new FilterCondition(Series.getInstance().column(0),
          new FilterList((ListField) PurchaseInvoice.getInstance().column(0), true)));
      Vector parentConditions = new Vector();
      parentConditions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().keyColumn()), invoiceKeys));
      Vector<Vector> invoiceDates = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), invoiceColumns, parentConditions, 0, null, null, false);

      // An empty invoiceKeys leaves both dates and the series key null when they reach
      // selectAccountingBook.
      CalendarDate minDate = null, maxDate = null;
      LongValue commonSerieKey = null;
      boolean severalSeries = false;
      for (Vector inv : invoiceDates) {
        if (minDate == null || minDate.compareWith((Value) inv.elementAt(0)) > 0) minDate = (CalendarDate) inv.elementAt(0);
        if (maxDate == null || maxDate.compareWith((Value) inv.elementAt(0)) < 0) maxDate = (CalendarDate) inv.elementAt(0);
        // commonSerieKey keeps the first series seen, and severalSeries turns true once any later
        // row differs from it.
        if (commonSerieKey == null) commonSerieKey = ((ReferenceValue) inv.elementAt(1)).getKey();
        else if (!commonSerieKey.equals(((ReferenceValue) inv.elementAt(1)).getKey())) severalSeries = true;
      }

      ReferenceValue selected = selectAccountingBook(minDate, maxDate, commonSerieKey, severalSeries);
      // A null selection leaves booking null, and nothing is posted except the immediate callback
      // at 1197.
      if (selected != null) selectedBookKey = selected.getKey();
    }
    final LongValue booking = selectedBookKey;

    if (booking != null) {
      /* Obtenemos el diario */
      Vector filters = new Vector();
      // The three dates are read back by position. Column 8 goes to diario_fecha_desde, checked
      // per invoice at 465. Columns 6 and 7 are the range checked before posting at 303.
      filters.add(new FilterCondition(AccountingTable.getInstance().column(8)));
      filters.add(new FilterCondition(AccountingTable.getInstance().column(6)));
      filters.add(new FilterCondition(AccountingTable.getInstance().column(7)));
      Vector diarios = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), filters, booking);
      CalendarDate diario_fecha_desde = (CalendarDate) diarios.firstElement();
      CalendarDate diario_desde = (CalendarDate) diarios.get(1);
      CalendarDate diario_hasta = (CalendarDate) diarios.get(2);

      /* Obtenemos datos de configuración de las cuentas */
      CodeField codeColumn = AccountTable.getInstance().primaryColumn();
      int codeLength = MaskFormatter2.totalWidth(codeColumn);
      // levels is the code width minus the last entry of codes. Example: width 10 with last entry
      // 6 gives 4. The configured prefixes are passed through padToLength with this value.
      int levels = codeLength - ((Integer) codeColumn.codes.lastElement()).intValue();

      LongValue keyDiario_opConfig = (LongValue) ValueCache.getByName(
          "cont_fac_c_diario");

      // Blanks are trimmed first, so a setting of spaces counts as missing.
      String cuentaProveedores = ValueCache.getByName(
          "cont_fac_c_cuenta_proveedores").asText().trim();
      if (cuentaProveedores.isEmpty()) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_proveedores").label }),
            SettingsGroup.findById(82));
        return;
      }
      String cuentaProveedoresPrefijo = padToLength(cuentaProveedores, levels);

      String cuentaCompras = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_compras").asText(), codeColumn);
      // The account must format to exactly the mask width. A shorter or longer result stops with
      // an error before anything is posted.
      if (cuentaCompras.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_compras").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      Vector draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaCompras)));
      // Accounts are matched within the selected book only, so the same code in another book is
      // never used.
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector cuentas_compras = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_compras;
      // An existing account is reused only when exactly one matches. Zero or several matches go to
      // findOrCreateRecord.
      if (cuentas_compras.size() == 1) {
        keyCuenta_compras = (LongValue) cuentas_compras.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_compras = findOrCreateRecord(cuentaCompras,
            Messages.get("compras"), booking);
      }

      LongValue keyCuenta_rectificativas = null;
      String cuentaRectificativas = ValueCache.getByName(
          "cont_fac_c_cuenta_rectificativas").asText();
      // This account is optional. A blank setting or a wrong width leaves it null without an
      // error, and negative invoices then keep the purchase account.
      if (!cuentaRectificativas.trim().isEmpty()) {
        cuentaRectificativas = MaskFormatter2.formatWithMask(cuentaRectificativas, codeColumn);
        if (cuentaRectificativas.length() == codeLength) {
          draw = new Vector();
          draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
              cuentaRectificativas)));
          draw.add(new FilterNode(new FilterCondition(
              AccountTable.getInstance().getTablaColumn()), booking));
          Vector cr = DatabaseSession.getInstance().queryUnsorted(
              AccountTable.getInstance(), draw);
          if (!cr.isEmpty()) keyCuenta_rectificativas = (LongValue) cr.firstElement();
          else keyCuenta_rectificativas = findOrCreateRecord(cuentaRectificativas,
              "", booking);
        }
      }

      String cuentaIVA = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_iva").asText(), codeColumn);
      if (cuentaIVA.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_iva").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaIVA)));
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector on_iva = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_iva;
      if (on_iva.size() == 1) {
        keyCuenta_iva = (LongValue) on_iva.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_iva = findOrCreateRecord(cuentaIVA,
            Messages.get("IVA"), booking);
      }

      String cuentaRetenciones = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_retenciones").asText(), codeColumn);
      if (cuentaRetenciones.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_retenciones").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaRetenciones)));
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector cuentas_retenciones = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_retenciones;
      if (cuentas_retenciones.size() == 1) {
        keyCuenta_retenciones = (LongValue) cuentas_retenciones.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_retenciones = findOrCreateRecord(cuentaRetenciones,
            Messages.get("retenciones"), booking);
      }

      // Concepts, unlike accounts, are never created. A code missing from this book stops the run
      // with an error.
      int conceptoDebe = (Integer) ValueCache.getByName(
          "cont_fac_c_concepto_debe").getValue();
      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().primaryColumn()), new NumericValue(
          conceptoDebe)));
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
      Vector concepto = DatabaseSession.getInstance().queryUnsorted(
          ConceptTable.getInstance(), draw);

      LongValue concepto_debe = null;
      if (concepto.size() == 1) {
        concepto_debe = (LongValue) concepto.firstElement();
      }
      if (concepto_debe == null) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_concepto_debe").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      int conceptoHaber = (Integer) ValueCache.getByName(
          "cont_fac_c_concepto_haber").getValue();
      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().primaryColumn()), new NumericValue(
          conceptoHaber)));
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
      concepto = DatabaseSession.getInstance().queryUnsorted(
          ConceptTable.getInstance(), draw);

      LongValue concepto_haber = null;
      if (concepto.size() == 1) concepto_haber = (LongValue) concepto.firstElement();
      if (concepto_haber == null) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_concepto_haber").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }
      // Each result row is positional, and every albaran.elementAt(n) below depends on this order.
      // 0 is the invoice key, 1 the code, 2 the date from column 1, 3 the signed amount posted to
      // the supplier, 4 the base amount, 5 and 15 the amounts posted to the tax account, 6 the
      // supplier reference and 7 the withholding amount. 8 is the reference text, 9 the supplier's
      // own account, 10 the series flag, 11 the series text and 12 the supplier text. 13 and 14
      // are the alternative dates, 16 the type tested against 6, 10 and 15, and 17 the amount for
      // those types. 18 to 24 are the class-level overrides.
      draw = new Vector();
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().keyColumn()));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().primaryColumn()));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(1)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(21)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(19)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(20)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(3)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(26)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(9)));

      FilterList fActivo = new FilterList((ListField)
          PurchaseInvoice.getInstance().column(3), true);
      draw.add(new FilterCondition(ProveedorTable.getInstance().column(21), fActivo));
      FilterList fActiva = new FilterList((ListField)
          PurchaseInvoice.getInstance().column(0), true);
      draw.add(new FilterCondition(Series.getInstance().column(17), fActiva));
      draw.add(new FilterCondition(Series.getInstance().column(1), fActiva));
      draw.add(new FilterCondition(ProveedorTable.getInstance().column(0), fActivo));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(46)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(45)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(35)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(53)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(54)));

      FilterList pestana_lineas = new FilterList();
      pestana_lineas.addCriterion((ListField) PurchaseInvoice.getInstance().column(17), true);
      draw.add(new FilterCondition(ClassTable.getInstance().column(15),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(16),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(17),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(18),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(19),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(20),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(21),pestana_lineas));
      Vector select = new Vector();
      select.add(new FilterNode(new FilterCondition(
          PurchaseInvoice.getInstance().keyColumn()), invoiceKeys));
      final Vector albaranes = DatabaseSession.getInstance().queryFromStart((Section) PurchaseInvoice.getInstance(), draw, select);

      // Every series must be accountable and every invoice date must fall inside the book
      for (Vector fila : (Vector<Vector>) albaranes) {
        if (!(Boolean) ((Value) fila.elementAt(10)).getValue()) {
          Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
          return;
        }
        // The range check always reads index 2, the column 1 date. An empty bound leaves that side
        // open, and && binds tighter than ||.
        if (!diario_desde.isEmpty2() && diario_desde.compareWith((Value) fila.get(2)) > 0
            || !diario_hasta.isEmpty2() && diario_hasta.compareWith((Value) fila.get(2)) < 0) {
          Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
          return;
        }
      }

      final ProgressDialog dialogo_progreso = new ProgressDialog(Messages.get("contabilizacion"), false, false);
      dialogo_progreso.setProgress(albaranes.size());
      dialogo_progreso.showDialog();
      final LongValue keyConcepto_debe = concepto_debe, keyConcepto_haber = concepto_haber;
      final LongValue finalKeyCuenta_rectificativas = keyCuenta_rectificativas;
      // Posting runs off the calling thread so the progress dialog can update. The callback is
      // handed back to the Swing event thread at 1194.
      new Thread(() -> {
          for (Vector albaran : (Vector<Vector>) albaranes) {
            // Every per-invoice variable starts again from the validated defaults. Without this,
            // an override read for one invoice would carry over to the ones after it.
            String cuentaIVAPrefijo = padToLength(cuentaIVA, levels);
            String cuentaProveedores1 = cuentaProveedoresPrefijo;
            LongValue keyCuenta_compras1 = keyCuenta_compras, keyCuenta_iva1 = keyCuenta_iva,
                     keyCuenta_retenciones1 = keyCuenta_retenciones, keyDiario = keyDiario_opConfig,
                     keyConcepto_debe1 = keyConcepto_debe, keyConcepto_haber1 = keyConcepto_haber;
            // A non-blank supplier prefix at index 18 replaces the configured one.
            if (!((Value) albaran.elementAt(18)).asText().trim().isEmpty())
                cuentaProveedores1 = ((Value) albaran.elementAt(18)).asText().trim();
            cuentaProveedores1 = padToLength(cuentaProveedores1, levels);
            String cuentaCompras1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(19)).asText().trim(), codeColumn);
            // An override at index 19 is used only at full mask width. Here the first of several
            // matches is accepted.
            if (cuentaCompras1.length() == codeLength) {
              Vector drawCompras = new Vector();
              drawCompras.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                  new NumericValue(cuentaCompras1)));
              drawCompras.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
              Vector cuentasCompras = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawCompras);

              if (cuentasCompras.size() > 0) {
                keyCuenta_compras1 = (LongValue) cuentasCompras.firstElement();
              } else {
                /* Creamos la cuenta antes de contabilizar */
                keyCuenta_compras1 = findOrCreateRecord(
                    ((Value) albaran.elementAt(19)).asText().trim(),
                    Messages.get("ventas"), booking);
              }
            }

            HashMap cuentasLineas = new HashMap();
            // This flag stays true only while every article line resolves to a full-width account.
            // It ends false as soon as one line has no account type, an empty account, or a code
            // of the wrong width.
            boolean losCodigosSonIguales = true;
            long scannedCodeCount = 1000000L, scannedCodeVolume = 1000000L, scannedCodeUnit = 1000000L;

            Vector drawCodigo = new Vector();
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(13)));
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(14)));
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(15)));
            Vector v_codigo = DatabaseSession.getInstance().queryByAgent(PurchaseInvoice.getInstance(), drawCodigo, (LongValue) albaran.firstElement());
            if (v_codigo != null && v_codigo.size() > 2) {
              // Each factor is 1000000 minus the stored cents times 100. Example: 1000 cents gives
              // 900000, and 0 cents gives back the starting value. All three keep 1000000 unless
              // the query returns at least three values.
              scannedCodeCount = 1000000L - ((CurrencyValue) v_codigo.elementAt(0)).getCents() * 100L;
              scannedCodeVolume = 1000000L - ((CurrencyValue) v_codigo.elementAt(1)).getCents() * 100L;
              scannedCodeUnit = 1000000L - ((CurrencyValue) v_codigo.elementAt(2)).getCents() * 100L;
            }

            // pestana_articulo reaches the article accounting row through the line's article and
            // article column 90. pestana_lineas1 stops at the article.
            FilterList pestana_lineas1 = new FilterList();
            pestana_lineas1.addCriterion((ListField) PurchaseInvoiceLineTable.getInstance().column(1), true);

            FilterList pestana_articulo = pestana_lineas1.copy();
            pestana_articulo.addCriterion((ListField) Articles.getInstance().column(90), true);

            // The line rows are positional. 0 is the line amount, whose sign is tested, and 1 is
            // the line rate used at 448. 2 is the account type, 3 the base account, 4 the article
            // code, 5 and 6 references whose ranges are appended, 7 the article description, 8 the
            // text used in the default description, and 9 the account used for negative lines.
            Vector drawLineas = new Vector();
            drawLineas.add(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(7)));
            drawLineas.add(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(6)));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(2), pestana_articulo));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(4), pestana_articulo));
            drawLineas.add(new FilterCondition(Articles.getInstance().primaryColumn(), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(15), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(47), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().getDescriptionField(), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(90), pestana_lineas1));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(6), pestana_articulo));
            Vector selectLineas = new Vector();
            selectLineas.add(new FilterNode(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(0)), (Value) albaran.firstElement()));
            Vector lineas_articulos = DatabaseSession.getInstance().queryFromStart(PurchaseInvoiceLineTable.getInstance(), drawLineas, selectLineas);
            HashMap lineas_codigo = new HashMap();
            for (Vector linea_articulo : (Vector<Vector>) lineas_articulos) {
              // A type of 0 or less, or an empty account, leaves the line out of the map. Types 2,
              // 3 and 4 append, in order, the article code, the range of index 5 or the range of
              // index 6 to the base account. Any other type uses the account as given, so it must
              // already be full width.
              int tipoCuenta = ((Long) ((Value) linea_articulo.elementAt(2)).getValue()).intValue();
              String nuevaCuentaCompras = MaskFormatter2.formatWithMask(((Value) linea_articulo.elementAt(3)).asText(), codeColumn);
              // A negative line amount with a non-empty index 9 takes that account instead of the
              // base account at index 3.
              if (((Long) ((Value) linea_articulo.elementAt(0)).getValue()) < 0L && !((Value) linea_articulo.elementAt(9)).asText().isEmpty())
                nuevaCuentaCompras = MaskFormatter2.formatWithMask(((Value) linea_articulo.elementAt(9)).asText(), codeColumn);

              if (tipoCuenta > 0 && !nuevaCuentaCompras.isEmpty()) {
                String texto = Messages.format("contabilizacionDe1", new String[] { Messages.get("articulos") }).toLowerCase() + " " + ((Value) linea_articulo.elementAt(8)).asText();
                switch (tipoCuenta) {
                  case 2: {
                    String aux = ((Value) linea_articulo.elementAt(4)).asText();
                    // The appended part is left-padded with zeros to fill the rest of the code.
                    // Example: width 10, base "6000" and article code "25" give "6000000025".
                    nuevaCuentaCompras += TextUtils.padLeft(aux, '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("articulo").toLowerCase() + " [" + aux + "] " + linea_articulo.elementAt(7);
                    break;
                  }
                  case 3: {
                    nuevaCuentaCompras += TextUtils.padLeft(((ReferenceValue) linea_articulo.elementAt(5)).getRange().asText(), '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("familia").toLowerCase() + " " + ((Value) linea_articulo.elementAt(5)).asText();
                    break;
                  }
                  case 4: {
                    nuevaCuentaCompras += TextUtils.padLeft(((ReferenceValue) linea_articulo.elementAt(6)).getRange().asText(), '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("serieDeArticulos").toLowerCase() + " " + ((Value) linea_articulo.elementAt(6)).asText();
                    break;
                  }
                  default:
                    break;
                }

                if (nuevaCuentaCompras.length() == codeLength) {
                  // Each map value is a Vector. Element 0 is a one-item Vector holding the
                  // description of the first line that reached this code, and the account is
                  // created with it at 438. Elements 1 onward are [amount, rate] pairs, one per
                  // line, which is why the loop at 445 starts at 1.
                  Vector subgrupo = (Vector) lineas_codigo.computeIfAbsent(nuevaCuentaCompras, (Function<String, Vector>) k -> new Vector());
                  if (subgrupo.size() == 0) {
                    subgrupo.add(new Vector());
                    ((Vector) subgrupo.lastElement()).add(new TextValue(texto));
                  }

                  subgrupo.add(new Vector());
                  ((Vector) subgrupo.lastElement()).add(linea_articulo.elementAt(0));
                  ((Vector) subgrupo.lastElement()).add(linea_articulo.elementAt(1));
                } else losCodigosSonIguales = false;
              } else losCodigosSonIguales = false;
            }

            if (lineas_codigo.size() > 0) {
              // The setting is read once per invoice and applied to every line.
              boolean unpriced = (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
              for (Map.Entry me : (Set<Map.Entry>) lineas_codigo.entrySet()) {
                // Obtenemos la cuenta donde van a parar las lineas
                Vector drawCuenta = new Vector();
                drawCuenta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue((String) me.getKey())));
                drawCuenta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), drawCuenta);

                long keyCuenta;
                if (cuentas.size() == 1) {
                  keyCuenta = ((LongValue) cuentas.firstElement()).getValue5();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  keyCuenta = findOrCreateRecord(
                      (String) me.getKey(),
                      Messages.get("compras") + " "
                          + ((Value) ((Vector) ((Vector) me.getValue()).firstElement()).firstElement()).asText(),
                      booking).getValue5();
                }
                long importe = 0L;
                for (int ix = 1; ix < ((Vector) me.getValue()).size(); ix++) {
                  // Each line amount is multiplied by the three factors in turn, rounding after
                  // every step.
                  long importeLinea = FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((Long) ((Value) ((Vector) ((Vector) me.getValue()).elementAt(ix)).elementAt(0)).getValue()), scannedCodeCount), scannedCodeVolume), scannedCodeUnit);
                  if (unpriced) {
                    // With iva_incluido_en_compras set, the line amount is scaled by 10000 and
                    // divided by 10000 plus the line's rate value.
                    importeLinea = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(importeLinea, 10000L), 10000L
                        + (Long) ((Value) ((Vector) ((Vector) me.getValue()).elementAt(ix)).elementAt(1)).getValue());
                  }
                  importe += importeLinea;
                }
                // Amounts add up unrounded in importe and become a DecimalValue only once per
                // account, with decimales_precios_totales decimals.
                cuentasLineas.put(keyCuenta, FixedPointMath.fromMicros(importe,
                    ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
              }
            }

            /* Contabilizamos el albarán */
            CalendarDate albaran_fecha;
            switch (dateSource) {
              case 2: albaran_fecha = (CalendarDate) albaran.elementAt(13); break;
              case 3: albaran_fecha = (CalendarDate) albaran.elementAt(14); break;
              default: albaran_fecha = (CalendarDate) albaran.elementAt(2); break;
            }
            // A posting date on or before diario_fecha_desde asks the user what to do. A null
            // answer stops the whole run: the dialog closes, later invoices are not posted, and
            // the callback at 1194 is not called. Invoices already posted stay posted. An empty
            // date skips only this invoice. Any other date replaces albaran_fecha.
            if (!diario_fecha_desde.isEmpty2() && diario_fecha_desde.compareWith(albaran_fecha) >= 0) {
              albaran_fecha = showDateConflictDialog(dialogo_progreso,
                  albaran_fecha, diario_fecha_desde);
              if (albaran_fecha == null) {
                dialogo_progreso.close();
                return;
              }
              if (albaran_fecha.isEmpty2()) {
                dialogo_progreso.reset();
                continue;
              }
            }

            // A full-width override at index 20 replaces both the tax account and the prefix that
            // the separarCuentas value 4 builds on.
            String cuentaIVA1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(20)).asText().trim(), codeColumn);
            if (cuentaIVA1.length() == codeLength) {
              Vector drawIva = new Vector(); // iva
              drawIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                  new NumericValue(cuentaIVA1)));
              drawIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
              Vector cuentasIva = DatabaseSession.getInstance().queryUnsorted(
                  AccountTable.getInstance(), drawIva);

              if (cuentasIva.size() > 0) {
                keyCuenta_iva1 = (LongValue) cuentasIva.firstElement();
              } else {
                // Creamos la cuenta antes de contabilizar
                keyCuenta_iva1 = findOrCreateRecord(
                    ((Value) albaran.elementAt(20)).asText().trim(),
                    Messages.get("IVA"), booking);
              }

              cuentaIVAPrefijo = padToLength(((Value) albaran.elementAt(20)).asText().trim(), levels);
            }

            String cuentaRetenciones1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(21)).asText().trim(), codeColumn);
            if (cuentaRetenciones1.length() == codeLength) {
              Vector drawRetenciones = new Vector(); // retenciones
              drawRetenciones.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(cuentaRetenciones1)));
              drawRetenciones.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

              Vector retenciones = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawRetenciones);
              if (retenciones.size() > 0) {
                keyCuenta_retenciones1 = (LongValue) retenciones.firstElement();
              } else {
                keyCuenta_retenciones1 = findOrCreateRecord(((Value) albaran.elementAt(21)).asText().trim(), Messages
                    .get("retenciones"), booking);
              }
            }

            // The journal reference at index 22 overrides the configured journal only when its
            // value is above 0.
            if (((Long) ((Value) albaran.elementAt(22)).getValue()) > 0L) {
              keyDiario = ((ReferenceValue) albaran.elementAt(22)).getKey();
            }

            // A concept code that is not found in this book silently keeps the default concept.
            if (((Integer) ((Value) albaran.elementAt(23)).getValue()).intValue() > 0) {
              Vector drawConcepto = new Vector();
              drawConcepto.add(new FilterNode(new FilterCondition(
                  ConceptTable.getInstance().primaryColumn()), new NumericValue(
                  ((Integer) ((Value) albaran.elementAt(23)).getValue()).intValue())));
              drawConcepto.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
              Vector conceptos = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), drawConcepto);

              if (conceptos.size() > 0) keyConcepto_debe1 = (LongValue) conceptos.firstElement();
            }

            if (((Integer) ((Value) albaran.elementAt(24)).getValue()).intValue() > 0) {
              Vector drawConcepto = new Vector();
              drawConcepto.add(new FilterNode(new FilterCondition(
                  ConceptTable.getInstance().primaryColumn()), new NumericValue(
                  ((Integer) ((Value) albaran.elementAt(24)).getValue()).intValue())));
              drawConcepto.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
              Vector conceptos = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), drawConcepto);

              if (conceptos.size() > 0) keyConcepto_haber1 = (LongValue) conceptos.firstElement();
            }

            boolean escLeyenda = (Boolean) ValueCache.getByName("cont_fac_c_esc_leyenda").getValue();
            boolean escSerie = (Boolean) ValueCache.getByName("cont_fac_c_esc_serie").getValue();
            boolean escCodigo = (Boolean) ValueCache.getByName("cont_fac_c_esc_codigo").getValue();
            boolean escReferencia = (Boolean) ValueCache.getByName("cont_fac_c_esc_referencia").getValue();
            boolean escProveedor = (Boolean) ValueCache.getByName("cont_fac_c_esc_proveedor").getValue();
            boolean invertirDebeHaber = (Boolean) ValueCache.getByName("cont_fac_c_invertir_dh").getValue();
            int separarCuentas = ((Long) ValueCache.getByName("cont_fac_c_separar_bases").getValue()).intValue();

            // Example: with every option on, series "A", code "123", reference "R9" and supplier
            // "X", the text is the facturaDeCompras message followed by " A:123 / R9 - X".
            String texto = "";
            if (escLeyenda) {
              texto += Messages.get("facturaDeCompras") + " ";
            }
            if (escSerie
                && ((Value) albaran.elementAt(11)).asText().trim().length() > 0)
              texto += ((Value) albaran.elementAt(11)).asText().trim() + ":";
            if (escCodigo)
              texto += ((Value) albaran.elementAt(1)).asText() + " ";
            if (escCodigo && escReferencia
                && ((Value) albaran.elementAt(8)).asText().trim().length() > 0) texto += "/ ";
            if (escReferencia
                && ((Value) albaran.elementAt(8)).asText().trim().length() > 0) {
              texto += ((Value) albaran.elementAt(8)).asText().trim();
            }
            // texto2 lacks the supplier suffix and is used only on the supplier line.
            String texto2 = texto.trim();
            texto = texto2;
            if (escProveedor)
              texto += " - " + ((Value) albaran.elementAt(12)).asText();

            // Debit and credit are only swapped for negative invoices
            if (invertirDebeHaber && (Long) ((Value) albaran.get(3)).getValue() >= 0L)
              invertirDebeHaber = false;

            // With a rectificativas account configured, a negative invoice moves every later
            // purchase-account line to it, including remainders and the separarCuentas branches.
            if (finalKeyCuenta_rectificativas != null &&
                (Long) ((Value) albaran.get(3)).getValue() < 0L) {
              keyCuenta_compras1 = finalKeyCuenta_rectificativas;
            }

            /* Insertamos el apunte */
            Vector columnasAsiento = new Vector();
            // The values added to asiento must follow this column order one to one.
            columnasAsiento.add(JournalEntries.getInstance().column(0));
            columnasAsiento.add(JournalEntries.getInstance().column(1));
            columnasAsiento.add(JournalEntries.getInstance().column(5));
            columnasAsiento.add(JournalEntries.getInstance().column(3));
            columnasAsiento.add(JournalEntries.getInstance().column(4));
            columnasAsiento.add(JournalEntries.getInstance().column(10));
            columnasAsiento.add(JournalEntries.getInstance().column(14));
            Vector asiento = new Vector();
            asiento.add(booking);
            asiento.add(albaran_fecha);
            asiento.add(new TextValue(texto));
            asiento.add(new LongValue(3L));
            asiento.add(keyDiario);
            asiento.add((Value) albaran.elementAt(0));
            asiento.add(new BooleanValue(false));
            // The returned key ties every ledger line and VAT book line of this invoice to the
            // entry.
            LongValue keyAsiento = DatabaseSession.getInstance().insertRecord(JournalEntries.getInstance(), columnasAsiento, asiento, true);
            // Logging stays off for the ledger and VAT book inserts of this invoice. Each account
            // creation below turns it on and then off again around findOrCreateRecord. It is
            // turned back on at 1191, before the next invoice's journal entry is inserted.
            DatabaseSession.getInstance().setLogEnabled(false);

            // Every entry vector below must follow this order: entry key, account, concept, text,
            // amount.
            Vector columnasApunte = new Vector();
            columnasApunte.add(LedgerEntry.getInstance().column(0));
            columnasApunte.add(LedgerEntry.getInstance().column(1));
            columnasApunte.add(LedgerEntry.getInstance().column(2));
            columnasApunte.add(LedgerEntry.getInstance().column(3));
            columnasApunte.add(LedgerEntry.getInstance().column(4));

            // Supplier account: prefix plus supplier code, unless the supplier has its own account
            String cuentaProveedor = cuentaProveedores1 + TextUtils.padLeft(((ReferenceValue) albaran.elementAt(6)).getRange().asText(), '0',
                codeLength - cuentaProveedores1.length());
            // The supplier's own account at index 9 wins over the prefix-built code when it has
            // full width.
            String cuentaProveedorFicha = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(9)).asText().trim(), codeColumn);
            if (cuentaProveedorFicha.length() == codeLength) {
              cuentaProveedor = cuentaProveedorFicha;
            }
            Vector drawProveedor = new Vector();
            drawProveedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                new NumericValue(cuentaProveedor)));
            drawProveedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
            Vector cuentasProveedor = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawProveedor);
            LongValue keyCuentaProveedor;
            if (cuentasProveedor.size() == 1) {
              keyCuentaProveedor = (LongValue) cuentasProveedor.firstElement();
            } else {
              /* Creamos la cuenta antes de contabilizar */
              DatabaseSession.getInstance().setLogEnabled(true);
              keyCuentaProveedor = findOrCreateRecord(cuentaProveedor,
                  ((ReferenceValue) albaran.elementAt(6)).getTag().asText(), booking);
              DatabaseSession.getInstance().setLogEnabled(false);
            }
            Vector entry = new Vector();
            entry.add(keyAsiento);
            entry.add(keyCuentaProveedor);
            // Concepts follow one rule throughout: the supplier, withholding and accrued-tax lines
            // use the haber concept, and purchase and deductible-tax lines use the debe concept.
            // invertirDebeHaber swaps both, and only for invoices whose index 3 is negative.
            entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
            entry.add(new TextValue(texto2));
            ((DecimalValue) albaran.elementAt(3)).negate();
            entry.add((Value) albaran.elementAt(3));
            DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

            if (cuentasLineas.size() > 0) {
              // nada_asignado starts from the base amount at index 4 and loses each line account's
              // total. Example: base 1000 with line accounts of 600 and 399 leaves 1. ultima ends
              // as the key iterated last, in HashMap order.
              long nada_asignado = (Long) ((Value) albaran.elementAt(4)).getValue();
              long ultima = 0L;
              for (Map.Entry me : (Set<Map.Entry>) cuentasLineas.entrySet()) {
                nada_asignado -= ((DecimalValue) me.getValue()).getAmount();
                ultima = (Long) me.getKey();
              }
              // When every line got a full-width account, the remainder is added to the ultima
              // account. Otherwise, a non-zero remainder is posted as its own line to
              // keyCuenta_compras1 at 661.
              if (losCodigosSonIguales) {
                // Solo hay un código para todos los artículos, ponemos las diferencias en
                // el único código
                cuentasLineas.put(ultima,
                    FixedPointMath.fromMicros(
                        ((DecimalValue) cuentasLineas.get(ultima)).getAmount().longValue() +
                        nada_asignado,
                        ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
              }

              for (Map.Entry me : (Set<Map.Entry>) cuentasLineas.entrySet()) {
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(new LongValue(((Long) me.getKey()).longValue()));
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add((Value) me.getValue());
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }
              if (!losCodigosSonIguales && nada_asignado != 0L) {
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuenta_compras1);
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add(FixedPointMath.fromMicros(nada_asignado,
                    ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }

              // Obtenemos los datos de las bases y tipos de IVA
              Vector keys = new Vector();
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(5)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(4)));
              Vector selectbases = new Vector();
              selectbases.add(new FilterNode(
                  new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                  (Value) albaran.elementAt(0)));
              for (Vector base : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(
                  PurchaseInvoiceBreakdownDef.getInstance(), keys, selectbases)) {
                if (((Long) ((Value) base.elementAt(1)).getValue()).longValue() != 0L) {
                  // Contabilizamos el IVA
                  LongValue keyCuentaImpuesto = keyCuenta_iva1;
                  // With value 4, each rate gets its own account. The rate value divided by 100 is
                  // padded onto the prefix. Example: 2100 gives 21, so prefix "4720" with width 10
                  // becomes "4720000021".
                  if (separarCuentas == 4) {
                    String cuentaDIVA = padToLength(cuentaIVA, levels);

                    // Sabemos cual es su código, añadimos el valor al
                    // código de la cuenta
                    long control = (Long) ((Value) base.elementAt(3)).getValue() / 100L;
                    cuentaDIVA += TextUtils.padLeft(String.valueOf(control), '0',
                        codeLength - cuentaDIVA.length());

                    Vector drawDiva = new Vector();
                    drawDiva.add(new FilterNode(
                        new FilterCondition(AccountTable.getInstance().primaryColumn()),
                        new NumericValue(cuentaDIVA)));
                    drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                    Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                        AccountTable.getInstance(), drawDiva);
                    if (cuentas_divas.size() == 1) {
                      keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                    } else {
                      /* Creamos la cuenta antes de contabilizar */
                      DatabaseSession.getInstance().setLogEnabled(true);
                      keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                          Messages.get("IVA") + " " + ((Value) base.elementAt(3)).asText(), booking);
                      DatabaseSession.getInstance().setLogEnabled(false);
                    }
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaImpuesto);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) base.elementAt(1));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
                if (((Long) ((Value) base.elementAt(2)).getValue()).longValue() != 0L) {
                  // Contabilizamos el RE
                  LongValue keyCuentaImpuesto = keyCuenta_iva1;
                  if (separarCuentas == 4) {
                    // Surcharge rates are divided by 1000 instead. Example: 5200 gives 5.
                    long control = (Long) ((Value) base.elementAt(4)).getValue() / 1000L;
                    String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                        codeLength - cuentaIVAPrefijo.length());

                    Vector drawDiva = new Vector();
                    drawDiva.add(new FilterNode(
                        new FilterCondition(AccountTable.getInstance().primaryColumn()),
                        new NumericValue(cuentaDIVA)));
                    drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                    Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                        AccountTable.getInstance(), drawDiva);
                    if (cuentas_divas.size() == 1) {
                      keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                    } else {
                      /* Creamos la cuenta antes de contabilizar */
                      DatabaseSession.getInstance().setLogEnabled(true);
                      keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                          Messages.get("recargoDeEquivalencia")
                              + " "
                              + ((Value) base.elementAt(4)).asText(),
                          booking);
                      DatabaseSession.getInstance().setLogEnabled(false);
                    }
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaImpuesto);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) base.elementAt(2));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            } else {
              // This branch runs when no article line produced an account. Values 2 and 4 post
              // every breakdown base to the purchase account. Value 3 posts the zero-rate bases
              // one by one and then the rest as a single line. Any other value posts the whole
              // base in one line.
              switch (separarCuentas) {
                case 2:
                case 4: {
                  Vector draw2 = new Vector();
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(5)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(4)));
                  Vector select2 = new Vector();
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                      (Value) albaran.elementAt(0)));
                  for (Vector base : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(
                      PurchaseInvoiceBreakdownDef.getInstance(), draw2, select2)) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) base.elementAt(0));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                    if (((Long) ((Value) base.elementAt(1)).getValue()).longValue() != 0L) {
                      // Contabilizamos el IVA
                      LongValue keyCuentaImpuesto = keyCuenta_iva1;
                      if (separarCuentas == 4) {
                        // Sabemos cual es su código, añadimos el valor al
                        // código de la cuenta
                        long control = (Long) ((Value) base.elementAt(3)).getValue() / 100L;
                        String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                            codeLength - cuentaIVAPrefijo.length());

                        Vector drawDiva = new Vector();
                        drawDiva.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().primaryColumn()),
                            new NumericValue(cuentaDIVA)));
                        drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                        Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), drawDiva);
                        if (cuentas_divas.size() == 1) {
                          keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                        } else {
                          /* Creamos la cuenta antes de contabilizar */
                          DatabaseSession.getInstance().setLogEnabled(true);
                          keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                              Messages.get("IVA") + " " + ((Value) base.elementAt(3)).asText(), booking);
                          DatabaseSession.getInstance().setLogEnabled(false);
                        }
                      }
                      entry = new Vector();
                      entry.add(keyAsiento);
                      entry.add(keyCuentaImpuesto);
                      entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                      entry.add(new TextValue(texto));
                      entry.add((Value) base.elementAt(1));
                      DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                    }
                    if (((Long) ((Value) base.elementAt(2)).getValue()).longValue() != 0L) {
                      // Contabilizamos el RE
                      LongValue keyCuentaImpuesto = keyCuenta_iva1;
                      if (separarCuentas == 4) {
                        // Sabemos cual es su código, añadimos el valor al
                        // código de la cuenta
                        long control = (Long) ((Value) base.elementAt(4)).getValue() / 1000L;
                        String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                            codeLength - cuentaIVAPrefijo.length());

                        Vector drawDiva = new Vector();
                        drawDiva.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().primaryColumn()),
                            new NumericValue(cuentaDIVA)));
                        drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                        Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), drawDiva);
                        if (cuentas_divas.size() == 1) {
                          keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                        } else {
                          /* Creamos la cuenta antes de contabilizar */
                          DatabaseSession.getInstance().setLogEnabled(true);
                          keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                              Messages.get("recargoDeEquivalencia")
                                  + " "
                                  + ((Value) base.elementAt(4)).asText(),
                              booking);
                          DatabaseSession.getInstance().setLogEnabled(false);
                        }
                      }
                      entry = new Vector();
                      entry.add(keyAsiento);
                      entry.add(keyCuentaImpuesto);
                      entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                      entry.add(new TextValue(texto));
                      entry.add((Value) base.elementAt(2));
                      DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                    }
                  }
                  break;
                }
                case 3: {
                  Vector draw2 = new Vector();
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
                  Vector select2 = new Vector();
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                      (Value) albaran.elementAt(0)));
                  // Only breakdown rows whose column 1 equals 0 are selected.
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)),
                      new DecimalValue(0L, 0)));
                  Vector base_tipo_iva = DatabaseSession.getInstance().queryFromStart(
                      PurchaseInvoiceBreakdownDef.getInstance(),
                      draw2,
                      select2);

                  // Example: a base of 1000 with zero-rate bases of 300 posts 300 and then 700.
                  long importe_restante = (Long) ((Value) albaran.elementAt(4)).getValue();
                  for (Vector base : (Vector<Vector>) base_tipo_iva) {
                    // Escribir en el apunte un concepto con el importe que se
                    // contabiliza en la cuenta
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) base.elementAt(0));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                    importe_restante -= (Long) ((Value) base.elementAt(0)).getValue();
                  }

                  if (importe_restante != 0L) {
                    // Lo que no cubren las bases exentas va también a la cuenta
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    // The remainder keeps the decimals of the base amount at index 4.
                    entry.add(new DecimalValue(importe_restante, ((DecimalValue) albaran.elementAt(4)).getDecimals()));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }

                  if (((Long) ((Value) albaran.elementAt(5)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(5));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }

                  if (((Long) ((Value) albaran.elementAt(15)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(15));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  break;
                }
                default: {
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuenta_compras1);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(4));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                  if (((Long) ((Value) albaran.elementAt(5)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(5));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  if (((Long) ((Value) albaran.elementAt(15)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(15));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  break;
                }
              }
            }

            // The withholding is posted on the haber side. It is negated in place, like the
            // supplier amount.
            if (((Long) ((Value) albaran.elementAt(7)).getValue()).longValue() != 0L) {
              entry = new Vector();
              entry.add(keyAsiento);
              entry.add(keyCuenta_retenciones1);
              entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
              entry.add(new TextValue(texto));
              ((DecimalValue) albaran.elementAt(7)).negate();
              entry.add((Value) albaran.elementAt(7));
              DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
            }
            // Type 6 posts the index 17 amount twice with opposite signs, so the entry stays
            // balanced. Nothing is posted unless both configured accounts have full width,
            // although the accrued account may already have been created by then.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 6L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADev = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_intra_devengado").asText(), codeColumn);
              if (cuentaIVADev.length() == codeLength) {
                // Obtenemos la cuenta del IVA devengado
                Vector vD = new Vector();
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADev)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADev = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADev;
                if (cuentas_IVADev.size() > 0) {
                  keyCuentaIVADev = (LongValue) cuentas_IVADev.firstElement();
                } else {
                  /* Creamos la cuenta antes de contabilizar */
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADev = findOrCreateRecord(
                      cuentaIVADev,
                      Messages.get("IVAIntracomunitarioDevengado"), booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                String cuentaIVADed = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_intra_deducible").asText(), codeColumn);
                if (cuentaIVADed.length() == codeLength) {
                  // Obtenemos la cuenta del IVA deducible
                  vD = new Vector();
                  vD.add(new FilterNode(
                      new FilterCondition(AccountTable.getInstance().primaryColumn()),
                      new NumericValue(cuentaIVADed)));
                  vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                  Vector cuentas_IVADed = DatabaseSession.getInstance().queryUnsorted(
                      AccountTable.getInstance(), vD);

                  LongValue keyCuentaIVADed;
                  if (cuentas_IVADed.size() > 0) {
                    keyCuentaIVADed = (LongValue) cuentas_IVADed.firstElement();
                  } else {
                    /* Creamos la cuenta antes de contabilizar */
                    DatabaseSession.getInstance().setLogEnabled(true);
                    keyCuentaIVADed = findOrCreateRecord(
                        cuentaIVADed,
                        Messages.get("IVAIntracomunitarioDeducible"),
                        booking);
                    DatabaseSession.getInstance().setLogEnabled(false);
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADev);
                  entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                  entry.add(new TextValue(texto));
                  // This builds a negated copy and leaves the row value untouched, unlike the
                  // in-place negate() calls.
                  entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(), ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADed);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(17));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            }
            // Type 10 follows the same two-line rule using the extra settings.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 10L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADev = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_extra_devengado").asText(), codeColumn);
              if (cuentaIVADev.length() == codeLength) {
                // Obtenemos la cuenta del IVA devengado
                Vector vD = new Vector();
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADev)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADev = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADev;
                if (cuentas_IVADev.size() > 0) {
                  keyCuentaIVADev = (LongValue) cuentas_IVADev.firstElement();
                } else {
                  /* Creamos la cuenta antes de contabilizar */
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADev = findOrCreateRecord(
                      cuentaIVADev,
                      Messages.get("IVAExtracomunitarioDevengado"), booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                String cuentaIVADed = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_extra_deducible").asText(), codeColumn);
                if (cuentaIVADed.length() == codeLength) {
                  // Obtenemos la cuenta del IVA deducible
                  vD = new Vector();
                  vD.add(new FilterNode(
                      new FilterCondition(AccountTable.getInstance().primaryColumn()),
                      new NumericValue(cuentaIVADed)));
                  vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                  Vector cuentas_IVADed = DatabaseSession.getInstance().queryUnsorted(
                      AccountTable.getInstance(), vD);

                  LongValue keyCuentaIVADed;
                  if (cuentas_IVADed.size() > 0) {
                    keyCuentaIVADed = (LongValue) cuentas_IVADed.firstElement();
                  } else {
                    /* Creamos la cuenta antes de contabilizar */
                    DatabaseSession.getInstance().setLogEnabled(true);
                    keyCuentaIVADed = findOrCreateRecord(
                        cuentaIVADed,
                        Messages.get("IVAExtracomunitarioDeducible"),
                        booking);
                    DatabaseSession.getInstance().setLogEnabled(false);
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADev);
                  entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                  entry.add(new TextValue(texto));
                  entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(), ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADed);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(17));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            }
            // Type 15 checks both accounts before creating either, then posts the deductible line
            // before the accrued one.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 15L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADevSP = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_isp_devengado").asText(), codeColumn);
              String cuentaIVADedSP = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_isp_deducible").asText(), codeColumn);
              if (cuentaIVADevSP.length() == codeLength && cuentaIVADedSP.length() == codeLength) {
                // Obtenemos la cuenta del IVA deducible
                Vector vD = new Vector();
                vD.add(new FilterNode(
                    new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADedSP)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADedSP = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADedSP;
                if (! cuentas_IVADedSP.isEmpty()) {
                  keyCuentaIVADedSP = (LongValue) cuentas_IVADedSP.firstElement();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADedSP = findOrCreateRecord(
                      cuentaIVADedSP,
                      Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDeducible"),
                      booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuentaIVADedSP);
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add((Value) albaran.elementAt(17));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                Vector vD2 = new Vector();
                vD2.add(new FilterNode(
                    new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADevSP)));
                vD2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                Vector cuentas_IVADevSP = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD2);

                LongValue keyCuentaIVADevSP;
                if (! cuentas_IVADevSP.isEmpty()) {
                  keyCuentaIVADevSP = (LongValue) cuentas_IVADevSP.firstElement();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADevSP = findOrCreateRecord(
                      cuentaIVADevSP,
                      Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDevengado"),
                      booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuentaIVADevSP);
                entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                entry.add(new TextValue(texto));
                entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(),
                                                    ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }
            }

            // Escribir los asientos en los libros
            Vector drawLibro = new Vector();
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
            Vector selectLibro = new Vector();
            selectLibro.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)), (Value) albaran.elementAt(0)));
            Vector base_tipo_iva = DatabaseSession.getInstance().queryFromStart(
                PurchaseInvoiceBreakdownDef.getInstance(), drawLibro, selectLibro);

            Vector columnasLibro = new Vector();
            columnasLibro.add(VatLines.getVatLines().column(0));
            columnasLibro.add(VatLines.getVatLines().column(4));
            columnasLibro.add(VatLines.getVatLines().column(1));
            columnasLibro.add(VatLines.getVatLines().column(2));
            columnasLibro.add(VatLines.getVatLines().column(3));
            for (Vector base : (Vector<Vector>) base_tipo_iva) {
              Vector iva = new Vector();
              iva.add(keyAsiento);
              if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 6L) {
                iva.add(new LongValue(5L));
              } else {
                iva.add(new LongValue(3L));
              }
              iva.add((Value) base.elementAt(0));
              // The rate goes in as cents times 10000 with the same decimals. Example: 2100 cents
              // becomes 21000000.
              iva.add(new DecimalValue(((CurrencyValue) base.elementAt(1)).getCents().longValue() * 10000L,
                  ((CurrencyValue) base.elementAt(1)).getDecimals()));
              iva.add((Value) base.elementAt(2));
              DatabaseSession.getInstance().insertRecord(VatLines.getVatLines(), columnasLibro, iva, false);
            }

            // Skipped invoices also call reset() at 473, so the dialog advances once per invoice
            // either way.
            dialogo_progreso.reset();
            DatabaseSession.getInstance().setLogEnabled(true);
          }
          // This is reached only when the loop ends; a cancel at 470 returns without closing again
          // here or calling the callback.
          dialogo_progreso.close();
          if (callback != null) SwingUtilities.invokeLater(() -> callback.actionPerformed(null));
      }).start();
    } else {
      if (callback != null) callback.actionPerformed(null);
    }
  }

  /**
   * Passes null as the third argument.
   */
  public static void postPayments(Vector invoiceKeys, PointHandler handler) {
    postPayments(invoiceKeys, handler, null);
  }

    /**
     * Posts the given payment keys, either into suggestedBook or into a book chosen from the
     * payments' dates and series. Configuration or date errors stop the run before anything is
     * posted.
     */
    public static void postPayments(Vector payments, PointHandler callback, LongValue suggestedBook) {
        LongValue period = suggestedBook;
        // The book is only worked out when the caller did not suggest one.
        if (period == null) {
            Vector f2 = new Vector();
            f2.add(new FilterCondition(PaymentTable.getInstance().getField(2)));
            f2.add(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) PaymentTable.getInstance().getField(0), true)));
            Vector filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), payments));
            Vector rows = DatabaseSession.getInstance().query(PaymentTable.getInstance(), f2, filters, 0, null, null, false);
            CalendarDate startDate = null;
            CalendarDate endDate = null;
            LongValue result = null;
            boolean multiplePeriods = false;
            // Tracks the earliest and latest payment dates and whether the payments come from more
            // than one series value. With no rows, all three values stay null and are passed to
            // the selector as such.
            for (Vector row : (Vector<Vector>) rows) {
                if (startDate == null || startDate.compareWith((Value) row.elementAt(0)) > 0) {
                    startDate = (CalendarDate) row.elementAt(0);
                }
                if (endDate == null || endDate.compareWith((Value) row.elementAt(0)) < 0) {
                    endDate = (CalendarDate) row.elementAt(0);
                }
                if (result == null) {
                    result = ((ReferenceValue) row.elementAt(1)).getKey();
                } else if (!result.equals(((ReferenceValue) row.elementAt(1)).getKey())) {
                    multiplePeriods = true;
                }
            }
            // If no book is selected, period stays null and the method ends by reporting null
            // results to the callback.
            ReferenceValue rv = selectAccountingBook(startDate, endDate, result, multiplePeriods);
            if (rv != null) {
                period = rv.getKey();
            }
        }
        final LongValue periodFinal = period;
        if (periodFinal != null) {
            Vector lastDateInExerciseFields = new Vector();
            lastDateInExerciseFields.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
            lastDateInExerciseFields.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
            lastDateInExerciseFields.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
            Vector lastDateInExercise = DatabaseSession.getInstance().readRecord(AccountingTable.getInstance(), lastDateInExerciseFields, periodFinal);
            // The three dates come back in the order of the requested fields. The first is the
            // conflict date checked per payment; the other two bound the allowed payment dates.
            final CalendarDate finalDateFinal = (CalendarDate) lastDateInExercise.firstElement();
            final CalendarDate startDate = (CalendarDate) lastDateInExercise.get(1);
            final CalendarDate endDate = (CalendarDate) lastDateInExercise.get(2);
            CodeField catp = AccountTable.getInstance().getCodeField();
            final int accountLength = MaskFormatter2.totalWidth(catp);
            // extraDigits is the mask width minus its last group. Example: a width of 8 whose last
            // group is 4 gives 4.
            final int extraDigits = accountLength - ((Integer) catp.groupLengths.lastElement()).intValue();
            Boolean xpa_tmp = (Boolean) ValueCache.getByName("cont_pago_invertir_negativos").getValue();
            String xpa_tmp1 = ValueCache.getByName("cont_pago_cuenta_proveedores").asText().trim();
            // An empty account setting shows an error, reports null results to the callback and
            // posts nothing. The same pattern repeats for each required setting below.
            if (xpa_tmp1.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_cuenta_proveedores").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.handle(null, null);
                }
                return;
            }
            String acc1 = padToLength(xpa_tmp1, extraDigits);
            String xpa_tmp2 = ValueCache.getByName("cont_pago_cuenta_acreedores").asText().trim();
            if (xpa_tmp2.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_cuenta_acreedores").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.handle(null, null);
                }
                return;
            }
            String acc2 = padToLength(xpa_tmp2, extraDigits);
            String xpa_tp = ValueCache.getByName("cont_pago_cuenta_remuneraciones").asText().trim();
            if (xpa_tp.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_cuenta_remuneraciones").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.handle(null, null);
                }
                return;
            }
            String salary = padToLength(xpa_tp, extraDigits);
            int xfp_tmp = ((Integer) ValueCache.getByName("cont_pago_concepto_debe").getValue()).intValue();
            Vector debeFilters = new Vector();
            debeFilters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(xfp_tmp)));
            debeFilters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()), periodFinal));
            Vector debeRows = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), debeFilters);
            LongValue xfp_con = null;
            // Exactly one concept with the configured code must exist in the chosen book. Zero or
            // several matches are reported as a configuration error and stop the run.
            if (debeRows.size() == 1) {
                xfp_con = (LongValue) debeRows.firstElement();
            }
            if (xfp_con == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_concepto_debe").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.handle(null, null);
                }
                return;
            }
            final LongValue conceptoDebeFinal = xfp_con;
            xfp_tmp = ((Integer) ValueCache.getByName("cont_pago_concepto_haber").getValue()).intValue();
            Vector haberFilters = new Vector();
            haberFilters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(xfp_tmp)));
            haberFilters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()), periodFinal));
            Vector haberRows = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), haberFilters);
            xfp_con = null;
            if (haberRows.size() == 1) {
                xfp_con = (LongValue) haberRows.firstElement();
            }
            if (xfp_con == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_concepto_haber").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.handle(null, null);
                }
                return;
            }
            final LongValue conceptoHaberFinal = xfp_con;
            // Every elementAt index used on the payment rows follows the order of this list. 0
            // key, 1 code, 2 date, 3 amount, 4 person, 5 to 7 payment method values, 8 concept
            // text, 9 and 10 financial product values, 11 and 12 concept codes, 13 method code, 14
            // and 15 series values, 16 person name, 17 date, 18 and 19 references. Inserting a
            // field shifts all later indexes.
            Vector lastDateInExerciseFields2 = new Vector();
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getKeyField()));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getCodeField()));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(2)));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(1)));
            FilterList filterList = new FilterList();
            filterList.add((ListField) PaymentTable.getInstance().getField(7), true);
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getField(2), filterList));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getField(5), filterList));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getField(0), filterList));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(10)));
            FilterList productPath = new FilterList();
            productPath.add((ListField) PaymentTable.getInstance().getField(18), true);
            lastDateInExerciseFields2.add(new FilterCondition(FinancialProductTable.instance().getField(2), productPath));
            lastDateInExerciseFields2.add(new FilterCondition(FinancialProductTable.instance().getField(14), productPath));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getField(8), filterList));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getField(9), filterList));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentMethods.getInstance().getCodeField(), filterList));
            FilterList seriesPath = new FilterList((ListField) PaymentTable.getInstance().getField(0), true);
            lastDateInExerciseFields2.add(new FilterCondition(Series.getInstance().getField(17), seriesPath));
            lastDateInExerciseFields2.add(new FilterCondition(Series.getInstance().getField(1), seriesPath));
            FilterList personPath = new FilterList((ListField) PaymentTable.getInstance().getField(1), true);
            lastDateInExerciseFields2.add(new FilterCondition(PersonaTable.getInstance().getField(0), personPath));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(4)));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(17)));
            lastDateInExerciseFields2.add(new FilterCondition(PaymentTable.getInstance().getField(15)));
            Vector paymentFilters = new Vector();
            paymentFilters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), payments));
            Vector items = DatabaseSession.getInstance().queryRows((Section) PaymentTable.getInstance(), lastDateInExerciseFields2, paymentFilters);
            for (Vector item : (Vector<Vector>) items) {
                // Every payment must pass both checks before the worker starts. The first failure
                // returns before the progress dialog is shown, so nothing is posted for any
                // payment in the set.
                Boolean xfp_tmp1 = (Boolean) ((Value) item.elementAt(14)).getValue();
                if (!xfp_tmp1.booleanValue()) {
                    Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
                    return;
                }
                // && binds tighter than ||, so the run aborts when the date is before a non-empty
                // start or after a non-empty end. An empty bound is not checked.
                if (!startDate.isEmpty2() && startDate.compareWith((Value) item.get(2)) > 0 || !endDate.isEmpty2() && endDate.compareWith((Value) item.get(2)) < 0) {
                    Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
                    return;
                }
            }
            // The dialog is shown only when there are payments. The worker closes it in every
            // case.
            final ProgressDialog dlg = new ProgressDialog(Messages.get("contabilizacion"), false, false);
            dlg.setProgress(items.size());
            if (items.size() > 0) {
                dlg.showDialog();
            }
            // Posting runs off the event thread, including the per-payment dialogs. The callback
            // is delivered on the event thread with the keys of the entries created, in posting
            // order. Skipped payments add no key.
            new Thread(() -> {
                Vector result = new Vector();
                for (Vector item : (Vector<Vector>) items) {
                    CalendarDate finalDate = (CalendarDate) item.elementAt(2);
                    // A payment dated on or before the first date read from the book record needs
                    // a decision. A null from the dialog stops all remaining payments. An empty
                    // date skips only this payment. Any other date replaces the payment date as
                    // the entry date.
                    if (!finalDateFinal.isEmpty2() && finalDateFinal.compareWith(finalDate) >= 0) {
                        finalDate = showDateConflictDialog(dlg, finalDate, finalDateFinal);
                        if (finalDate == null) {
                            dlg.close();
                            return;
                        }
                        if (finalDate.isEmpty2()) {
                            dlg.reset();
                            continue;
                        }
                    }
                    // A negative amount marks an advance payment. It is read here, before the
                    // amount is negated further down. When cont_pago_invertir_negativos is on,
                    // such a payment swaps the debit and credit concepts on both sides of the
                    // entry.
                    boolean paymentIsAdvancePayment = ((DecimalValue) item.elementAt(3)).getAmount() < 0L;
                    boolean xcs_leyendaRecibo = (Boolean) ValueCache.getByName("cont_pago_esc_leyenda").getValue();
                    boolean xcs_serieRecibo = (Boolean) ValueCache.getByName("cont_pago_esc_serie").getValue();
                    boolean xcs_codigoRecibo = (Boolean) ValueCache.getByName("cont_pago_esc_codigo").getValue();
                    boolean xcs_conceptoRecibo = (Boolean) ValueCache.getByName("cont_pago_esc_concepto").getValue();
                    boolean xcs_personaRecibo = (Boolean) ValueCache.getByName("cont_pago_esc_pesrona").getValue();
                    // Example with all flags on: series A, code 15 and concept Rent give the pago
                    // text followed by A:15 / Rent. The slash appears only when both code and a
                    // non-empty concept are written. The result is trimmed.
                    String strLeyenda = "";
                    if (xcs_leyendaRecibo) {
                        strLeyenda = strLeyenda + Messages.get("pago") + " ";
                    }
                    if (xcs_serieRecibo && ((Value) item.elementAt(15)).asText().trim().length() > 0) {
                        strLeyenda = strLeyenda + ((Value) item.elementAt(15)).asText().trim() + ":";
                    }
                    if (xcs_codigoRecibo) {
                        strLeyenda = strLeyenda + ((Value) item.elementAt(1)).asText() + " ";
                    }
                    if (xcs_codigoRecibo && xcs_conceptoRecibo && ((Value) item.elementAt(8)).asText().trim().length() > 0) {
                        strLeyenda = strLeyenda + "/ ";
                    }
                    if (xcs_conceptoRecibo && ((Value) item.elementAt(8)).asText().trim().length() > 0) {
                        strLeyenda = strLeyenda + ((Value) item.elementAt(8)).asText().trim();
                    }
                    strLeyenda = strLeyenda.trim();
                    String strDescripcion = strLeyenda;
                    // The description adds " - " and the person name to the legend. It goes on the
                    // entry header and the counterpart line, while the party-side lines get only
                    // the legend.
                    if (xcs_personaRecibo) {
                        strDescripcion = strDescripcion + " - " + ((Value) item.elementAt(16)).asText();
                    }
                    int tipoEntidad = 0;
                    String cuenta = null;
                    String descripcion = null;
                    String sfx_double = null;
                    int cnt = 0;
                    Vector fields = new Vector();
                    fields.add(new FilterCondition(ProveedorTable.getInstance().getCodeField()));
                    fields.add(new FilterCondition(ProveedorTable.getInstance().getDescriptionField()));
                    fields.add(new FilterCondition(ProveedorTable.getInstance().getField(21)));
                    Vector filters = new Vector();
                    // The person in column 4 is looked up in the supplier, creditor and agent
                    // tables, at most one row each. cnt counts how many of the three tables
                    // matched, from 0 to 3.
                    filters.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(1)), (Value) item.elementAt(4)));
                    Vector rows = DatabaseSession.getInstance().queryLimit(ProveedorTable.getInstance(), fields, filters, 1);
                    String cuentaProv = "";
                    String descripcionProv = "";
                    String sufijoProv = "";
                    if (rows.size() > 0) {
                        cuentaProv = ((Value) ((Vector) rows.firstElement()).firstElement()).asText();
                        descripcionProv = ((Value) ((Vector) rows.firstElement()).elementAt(1)).asText().trim();
                        sufijoProv = ((Value) ((Vector) rows.firstElement()).elementAt(2)).asText().trim();
                        cnt++;
                    }
                    fields = new Vector();
                    fields.add(new FilterCondition(CreditorsTable.getInstance().getCodeField()));
                    fields.add(new FilterCondition(CreditorsTable.getInstance().getDescriptionField()));
                    fields.add(new FilterCondition(CreditorsTable.getInstance().getField(8)));
                    filters = new Vector();
                    filters.add(new FilterNode(new FilterCondition(CreditorsTable.getInstance().getField(1)), (Value) item.elementAt(4)));
                    rows = DatabaseSession.getInstance().queryLimit(CreditorsTable.getInstance(), fields, filters, 1);
                    String cuentaAcre = "";
                    String descripcionAcre = "";
                    String sufijoAcre = "";
                    if (rows.size() > 0) {
                        cuentaAcre = ((Value) ((Vector) rows.firstElement()).firstElement()).asText();
                        descripcionAcre = ((Value) ((Vector) rows.firstElement()).elementAt(1)).asText().trim();
                        sufijoAcre = ((Value) ((Vector) rows.firstElement()).elementAt(2)).asText().trim();
                        cnt++;
                    }
                    fields = new Vector();
                    fields.add(new FilterCondition(AgentTable.getInstance().getCodeField()));
                    fields.add(new FilterCondition(AgentTable.getInstance().getDescriptionField()));
                    filters = new Vector();
                    filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getField(1)), (Value) item.elementAt(4)));
                    rows = DatabaseSession.getInstance().queryLimit(AgentTable.getInstance(), fields, filters, 1);
                    String cuentaTrab = "";
                    String descripcionTrab = "";
                    if (rows.size() > 0) {
                        cuentaTrab = ((Value) ((Vector) rows.firstElement()).firstElement()).asText();
                        descripcionTrab = ((Value) ((Vector) rows.firstElement()).elementAt(1)).asText().trim();
                        cnt++;
                    }
                    // With exactly one match, the type follows the table that matched, with no
                    // trace lookup.
                    if (cnt == 1) {
                        if (!cuentaProv.isEmpty()) {
                            tipoEntidad = 1;
                        } else if (!cuentaAcre.isEmpty()) {
                            tipoEntidad = 2;
                        } else {
                            tipoEntidad = 3;
                        }
                    } else if (cnt > 1) {
                        // The person has several roles: pick the one whose invoices this payment settles
                        if (!cuentaProv.isEmpty()) {
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            if (DatabaseSession.getInstance().count(PurchaseInvoicePaymentTrace.getInstance(), filters) > 0) {
                                tipoEntidad = 1;
                            }
                        }
                        if (!cuentaAcre.isEmpty()) {
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            if (DatabaseSession.getInstance().count(ExpenseInvoicePaymentTrace.getInstance(), filters) > 0) {
                                tipoEntidad = 2;
                            }
                        }
                        // Later checks override earlier ones. If traces exist in more than one
                        // table, agent beats creditor and creditor beats supplier. With no trace
                        // at all, the type stays 0 and the user is asked.
                        if (!cuentaTrab.isEmpty()) {
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            if (DatabaseSession.getInstance().count(LaborExpensePaymentTrace.getInstance(), filters) > 0) {
                                tipoEntidad = 3;
                            }
                        }
                    }
                    if (tipoEntidad == 0) {
                        // Still undecided: ask the user which kind of entity the payment belongs to
                        ButtonGroup bg = new ButtonGroup();
                        WatermarkedPanel panel = new WatermarkedPanel();
                        panel.setLayout2(new GridBagLayout());
                        panel.addChild(new HelpLabel(Messages.get("pago")), new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(1)).asText()), new GridBagConstraints(1, 0, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("persona")), new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(4)).asText()), new GridBagConstraints(1, 1, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(3)).asText()), new GridBagConstraints(1, 2, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("medioDePago")), new GridBagConstraints(0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel("[" + ((Value) item.elementAt(13)).asText() + "] " + ((Value) item.elementAt(7)).asText()), new GridBagConstraints(1, 3, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("concepto")), new GridBagConstraints(0, 4, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(8)).asText()), new GridBagConstraints(1, 4, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        RadioButtonField rbTipoProv = new RadioButtonField(Messages.get("proveedor"));
                        RadioButtonField rbTipoAcre = new RadioButtonField(Messages.get("acreedor"));
                        RadioButtonField rbTipoTrab = new RadioButtonField(Messages.get("trabajador"));
                        bg.add(rbTipoProv.getRadioButton());
                        bg.add(rbTipoAcre.getRadioButton());
                        bg.add(rbTipoTrab.getRadioButton());
                        int col = 0;
                        // Only the roles the person actually has are offered. When no role was
                        // found (cnt 0), all three are offered.
                        if (!cuentaProv.isEmpty() || cnt == 0) {
                            panel.addChild(rbTipoProv, new GridBagConstraints(col++, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        }
                        if (!cuentaAcre.isEmpty() || cnt == 0) {
                            panel.addChild(rbTipoAcre, new GridBagConstraints(col++, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        }
                        if (!cuentaTrab.isEmpty() || cnt == 0) {
                            panel.addChild(rbTipoTrab, new GridBagConstraints(col, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        }
                        // Creditor is preselected only when no supplier record exists and at least
                        // one role was found. In every other case supplier is preselected.
                        if (cuentaProv.isEmpty() && cnt != 0) {
                            rbTipoAcre.setSelected2(true);
                        } else {
                            rbTipoProv.setSelected2(true);
                        }
                        panel.addChild(new HelpLabel(Messages.get("deseasContabilizarElPago")), new GridBagConstraints(0, 6, 2, 1, 1.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                        int answer = Dialogs.yesNoCancelPanel(dlg, panel, Messages.format("contabilizacionDe1", new String[] { Messages.get("pagos") }));
                        // Answer 2 or -1 closes the progress dialog and stops all remaining
                        // payments. Answer 1 skips only this payment. Any other answer posts with
                        // the selected type.
                        if (answer == 2 || answer == -1) {
                            dlg.close();
                            return;
                        }
                        if (answer == 1) {
                            dlg.reset();
                            continue;
                        }
                        if (rbTipoProv.isSelected2()) {
                            tipoEntidad = 1;
                        } else if (rbTipoAcre.isSelected2()) {
                            tipoEntidad = 2;
                        } else {
                            tipoEntidad = 3;
                        }
                    }
                    // When the type was chosen in the dialog for a role with no record, the
                    // account, description and suffix remain empty strings. Agents never have a
                    // suffix.
                    switch(tipoEntidad) {
                        case 1:
                            cuenta = cuentaProv;
                            descripcion = descripcionProv;
                            sfx_double = sufijoProv;
                            break;
                        case 2:
                            cuenta = cuentaAcre;
                            descripcion = descripcionAcre;
                            sfx_double = sufijoAcre;
                            break;
                        case 3:
                            cuenta = cuentaTrab;
                            descripcion = descripcionTrab;
                            sfx_double = "";
                            break;
                    }
                    LongValue numDiarioFinal = null;
                    // Type 1 and the default case share the supplier journal. Type 2 can be
                    // redirected when cont_pago_diario_ventas is on.
                    switch(tipoEntidad) {
                        case 1:
                        default:
                            numDiarioFinal = (LongValue) ValueCache.getByName("cont_pago_diario_proveedores");
                            break;
                        case 2:
                            numDiarioFinal = (LongValue) ValueCache.getByName("cont_pago_diario_acreedores");
                            if ((Boolean) ValueCache.getByName("cont_pago_diario_ventas").getValue()) {
                                Vector filters2 = new Vector();
                                filters2.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                                FilterList fl = new FilterList();
                                fl.add((ListField) ExpenseInvoicePaymentTrace.getInstance().getField(0), true);
                                fl.add((ListField) ExpenseInvoiceTable.getInstance().getField(5), true);
                                Vector fields2 = new Vector();
                                fields2.add(new FilterCondition(ExpensesTable.getInstance().getField(5), fl));
                                Vector rows2 = DatabaseSession.getInstance().query(ExpenseInvoicePaymentTrace.getInstance(), fields2, filters2, 0, null, null, false);
                                // Only the first expense trace row is examined. Its journal
                                // replaces the configured creditor journal only when the value is
                                // above 0.
                                if (rows2.size() > 0 && ((Long) ((Value) ((Vector) rows2.firstElement()).firstElement()).getValue()).longValue() > 0L) {
                                    numDiarioFinal = (LongValue) ((Vector) rows2.firstElement()).firstElement();
                                }
                            }
                            break;
                        case 3:
                            numDiarioFinal = (LongValue) ValueCache.getByName("cont_pago_diario_remuneraciones");
                            break;
                    }
                    Vector fields1 = new Vector();
                    fields1.add(JournalEntries.getInstance().getField(0));
                    fields1.add(JournalEntries.getInstance().getField(1));
                    fields1.add(JournalEntries.getInstance().getField(5));
                    fields1.add(JournalEntries.getInstance().getField(3));
                    fields1.add(JournalEntries.getInstance().getField(4));
                    fields1.add(JournalEntries.getInstance().getField(11));
                    fields1.add(JournalEntries.getInstance().getField(14));
                    Vector values1 = new Vector();
                    values1.add(periodFinal);
                    values1.add(finalDate);
                    values1.add(new TextValue(strDescripcion));
                    values1.add(new LongValue(3L));
                    values1.add(numDiarioFinal);
                    values1.add((Value) item.elementAt(0));
                    values1.add(new BooleanValue(false));
                    // The entry header is inserted while auto-commit is still on, so it sits
                    // outside the group of ledger-line inserts that follows. Its key is collected
                    // in result before any line is written.
                    LongValue numAsientoFinal = DatabaseSession.getInstance().insert(JournalEntries.getInstance(), fields1, values1, true);
                    // Auto-commit stays off for this payment's ledger lines and is only switched
                    // back on after the counterpart line. Every account creation inside the loop
                    // briefly turns it on and then off again; keep those pairs intact.
                    DatabaseSession.getInstance().setAutoCommit(false);
                    result.add(numAsientoFinal);
                    Vector ledgerFields = new Vector();
                    ledgerFields.add(LedgerEntry.fromRegistry().getField(0));
                    ledgerFields.add(LedgerEntry.fromRegistry().getField(1));
                    ledgerFields.add(LedgerEntry.fromRegistry().getField(2));
                    ledgerFields.add(LedgerEntry.fromRegistry().getField(3));
                    ledgerFields.add(LedgerEntry.fromRegistry().getField(4));
                    filters = new Vector();
                    // The payment method's own concept codes replace the configured defaults only
                    // when exactly one concept with that code exists in this book. Otherwise the
                    // defaults read before the loop stay in use.
                    filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) item.elementAt(11)).getValue()).intValue())));
                    filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()), periodFinal));
                    rows = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), filters);
                    LongValue xfp_conceptoDebe = conceptoDebeFinal;
                    if (rows.size() == 1) {
                        xfp_conceptoDebe = (LongValue) rows.firstElement();
                    }
                    filters = new Vector();
                    filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ((Value) item.elementAt(12)).getValue()).intValue())));
                    filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()), periodFinal));
                    rows = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), filters);
                    LongValue xfp_conceptoHaber = conceptoHaberFinal;
                    if (rows.size() == 1) {
                        xfp_conceptoHaber = (LongValue) rows.firstElement();
                    }
                    if (tipoEntidad == 1) {
                        // The account code is the configured prefix plus the party code, padded
                        // with zeros to accountLength. Example: prefix 4000 and width 8 turn code
                        // 12 into 40000012. If the stored suffix formats to the full width, it
                        // replaces that code entirely.
                        String cuentaForm = acc1 + TextUtils.padLeft(cuenta, '0', accountLength - acc1.length());
                        String xfp_tmp2 = MaskFormatter2.formatWithMask(sfx_double.trim(), catp);
                        if (xfp_tmp2.length() == accountLength) {
                            cuentaForm = xfp_tmp2;
                        }
                        filters = new Vector();
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaForm)));
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                        rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                        LongValue xfp_cuenta1 = null;
                        if (rows.size() == 1) {
                            xfp_cuenta1 = (LongValue) rows.firstElement();
                        } else {
                            // findOrCreateRecord always runs with auto-commit on, and the mode is
                            // returned to off right after. The same on/off pair surrounds every
                            // account creation below.
                            DatabaseSession.getInstance().setAutoCommit(true);
                            xfp_cuenta1 = findOrCreateRecord(cuentaForm, descripcion, periodFinal);
                            DatabaseSession.getInstance().setAutoCommit(false);
                        }
                        // With the breakdown setting on, one line is written per invoice trace of
                        // the payment, each labelled with that invoice's legend, plus a remainder
                        // line if needed. With it off, a single line carries the whole payment
                        // amount.
                        if ((Boolean) ValueCache.getByName("cont_pago_desglose_facturas").getValue()) {
                            boolean xfp_leyendaRecibo = (Boolean) ValueCache.getByName("cont_fac_c_esc_leyenda").getValue();
                            boolean xfp_serieRecibo = (Boolean) ValueCache.getByName("cont_fac_c_esc_serie").getValue();
                            boolean xfp_codigoRecibo = (Boolean) ValueCache.getByName("cont_fac_c_esc_codigo").getValue();
                            boolean xfp_conceptoRecibo = (Boolean) ValueCache.getByName("cont_fac_c_esc_referencia").getValue();
                            FilterList fl = new FilterList();
                            fl.add((ListField) PurchaseInvoicePaymentTrace.getInstance().getField(0), true);
                            Vector fields2 = new Vector();
                            fields2.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(2)));
                            fields2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(0), fl));
                            fields2.add(new FilterCondition(PurchaseInvoice.getInstance().getCodeField(), fl));
                            fields2.add(new FilterCondition(PurchaseInvoice.getInstance().getDescriptionField(), fl));
                            Vector filters2 = new Vector();
                            filters2.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            Vector rows2 = DatabaseSession.getInstance().queryRows(PurchaseInvoicePaymentTrace.getInstance(), fields2, filters2);
                            // The remainder starts at the full payment amount and each invoice
                            // trace amount is subtracted from it. Example: a payment of 100 with
                            // traces of 60 and 30 leaves 10, which is posted as one extra line.
                            // Traces of 60 and 40 leave 0, and no extra line is written.
                            long importeRestante = ((DecimalValue) item.elementAt(3)).getAmount();
                            for (Vector itemm : (Vector<Vector>) rows2) {
                                String invoiceLegend = "";
                                if (xfp_leyendaRecibo) {
                                    invoiceLegend = invoiceLegend + Messages.get("facturaDeCompras") + " ";
                                }
                                if (xfp_serieRecibo && ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim() + ":";
                                }
                                if (xfp_codigoRecibo) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(2)).asText() + " ";
                                }
                                if (xfp_codigoRecibo && xfp_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + "/ ";
                                }
                                if (xfp_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(3)).asText().trim();
                                }
                                invoiceLegend = invoiceLegend.trim();
                                importeRestante -= ((Long) ((Value) itemm.elementAt(0)).getValue()).longValue();
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(invoiceLegend));
                                ledgerValues.add((Value) itemm.elementAt(0));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                            // A non-zero remainder gets its own line with the payment legend. A
                            // negative remainder, where the traces exceed the payment, is posted
                            // as it stands.
                            if (importeRestante != 0) {
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(strLeyenda));
                                // The remainder is kept in the same long units that getAmount
                                // returns. fromMicros converts it back using the payment's
                                // decimals.
                                ledgerValues.add(FixedPointMath.fromMicros(importeRestante, ((DecimalValue) item.elementAt(3)).getDecimals()));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                        } else {
                            Vector ledgerValues = new Vector();
                            ledgerValues.add(numAsientoFinal);
                            ledgerValues.add(xfp_cuenta1);
                            ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                            ledgerValues.add(new TextValue(strLeyenda));
                            ledgerValues.add((Value) item.elementAt(3));
                            DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                        }
                    } else if (tipoEntidad == 2) {
                        String cuentaForm = acc2 + TextUtils.padLeft(cuenta, '0', accountLength - acc2.length());
                        String xfp_tmp2 = MaskFormatter2.formatWithMask(sfx_double.trim(), catp);
                        if (xfp_tmp2.length() == accountLength) {
                            cuentaForm = xfp_tmp2;
                        }
                        filters = new Vector();
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaForm)));
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                        rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                        LongValue xfp_cuenta1 = null;
                        if (rows.size() == 1) {
                            xfp_cuenta1 = (LongValue) rows.firstElement();
                        } else {
                            DatabaseSession.getInstance().setAutoCommit(true);
                            xfp_cuenta1 = findOrCreateRecord(cuentaForm, descripcion, periodFinal);
                            DatabaseSession.getInstance().setAutoCommit(false);
                        }
                        if ((Boolean) ValueCache.getByName("cont_pago_desglose_facturas").getValue()) {
                            FilterList fl = new FilterList();
                            fl.add((ListField) ExpenseInvoicePaymentTrace.getInstance().getField(0), true);
                            Vector fields2 = new Vector();
                            fields2.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(2)));
                            fields2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(0), fl));
                            fields2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getCodeField(), fl));
                            fields2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getDescriptionField(), fl));
                            Vector filters2 = new Vector();
                            filters2.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            Vector rows2 = DatabaseSession.getInstance().queryRows(ExpenseInvoicePaymentTrace.getInstance(), fields2, filters2);
                            long importeRestante = ((DecimalValue) item.elementAt(3)).getAmount();
                            // Expense invoice lines are labelled using the same flags as the
                            // payment legend, not a separate cont_fac set.
                            for (Vector itemm : (Vector<Vector>) rows2) {
                                String invoiceLegend = "";
                                if (xcs_leyendaRecibo) {
                                    invoiceLegend = invoiceLegend + Messages.get("facturasDeGastos") + " ";
                                }
                                if (xcs_serieRecibo && ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim() + ":";
                                }
                                if (xcs_codigoRecibo) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(2)).asText() + " ";
                                }
                                if (xcs_codigoRecibo && xcs_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + "/ ";
                                }
                                if (xcs_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(3)).asText().trim();
                                }
                                invoiceLegend = invoiceLegend.trim();
                                importeRestante -= ((Long) ((Value) itemm.elementAt(0)).getValue()).longValue();
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(invoiceLegend));
                                ledgerValues.add((Value) itemm.elementAt(0));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                            if (importeRestante != 0) {
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(strLeyenda));
                                ledgerValues.add(FixedPointMath.fromMicros(importeRestante, ((DecimalValue) item.elementAt(3)).getDecimals()));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                        } else {
                            Vector ledgerValues = new Vector();
                            ledgerValues.add(numAsientoFinal);
                            ledgerValues.add(xfp_cuenta1);
                            ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                            ledgerValues.add(new TextValue(strLeyenda));
                            ledgerValues.add((Value) item.elementAt(3));
                            DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                        }
                    } else {
                        String cuentaForm = salary + TextUtils.padLeft(cuenta, '0', accountLength - salary.length());
                        String xfp_tmp2 = MaskFormatter2.formatWithMask(sfx_double.trim(), catp);
                        if (xfp_tmp2.length() == accountLength) {
                            cuentaForm = xfp_tmp2;
                        }
                        filters = new Vector();
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaForm)));
                        filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                        rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                        LongValue xfp_cuenta1 = null;
                        if (rows.size() == 1) {
                            xfp_cuenta1 = (LongValue) rows.firstElement();
                        } else {
                            DatabaseSession.getInstance().setAutoCommit(true);
                            xfp_cuenta1 = findOrCreateRecord(cuentaForm, descripcion, periodFinal);
                            DatabaseSession.getInstance().setAutoCommit(false);
                        }
                        if ((Boolean) ValueCache.getByName("cont_pago_desglose_facturas").getValue()) {
                            boolean xfp_leyendaRecibo = (Boolean) ValueCache.getByName("cont_fac_g_esc_leyenda").getValue();
                            boolean xfp_serieRecibo = (Boolean) ValueCache.getByName("cont_fac_g_esc_serie").getValue();
                            boolean xfp_codigoRecibo = (Boolean) ValueCache.getByName("cont_fac_g_esc_codigo").getValue();
                            boolean xfp_conceptoRecibo = (Boolean) ValueCache.getByName("cont_fac_g_esc_referencia").getValue();
                            FilterList fl = new FilterList();
                            fl.add((ListField) LaborExpensePaymentTrace.getInstance().getField(0), true);
                            Vector fields2 = new Vector();
                            fields2.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(2)));
                            fields2.add(new FilterCondition(LaborExpense.getInstance().getField(0), fl));
                            fields2.add(new FilterCondition(LaborExpense.getInstance().getCodeField(), fl));
                            fields2.add(new FilterCondition(LaborExpense.getInstance().getDescriptionField(), fl));
                            Vector filters2 = new Vector();
                            filters2.add(new FilterNode(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(1)), (Value) item.elementAt(0)));
                            Vector rows2 = DatabaseSession.getInstance().queryRows(LaborExpensePaymentTrace.getInstance(), fields2, filters2);
                            long importeRestante = ((DecimalValue) item.elementAt(3)).getAmount();
                            for (Vector itemm : (Vector<Vector>) rows2) {
                                String invoiceLegend = "";
                                if (xfp_leyendaRecibo) {
                                    invoiceLegend = invoiceLegend + Messages.get("gastoLaboral") + " ";
                                }
                                if (xfp_serieRecibo && ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((ReferenceValue) itemm.elementAt(1)).getTag().asText().trim() + ":";
                                }
                                if (xfp_codigoRecibo) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(2)).asText() + " ";
                                }
                                if (xfp_codigoRecibo && xfp_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + "/ ";
                                }
                                if (xfp_conceptoRecibo && ((Value) itemm.elementAt(3)).asText().trim().length() > 0) {
                                    invoiceLegend = invoiceLegend + ((Value) itemm.elementAt(3)).asText().trim();
                                }
                                invoiceLegend = invoiceLegend.trim();
                                importeRestante -= ((Long) ((Value) itemm.elementAt(0)).getValue()).longValue();
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(invoiceLegend));
                                ledgerValues.add((Value) itemm.elementAt(0));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                            if (importeRestante != 0) {
                                Vector ledgerValues = new Vector();
                                ledgerValues.add(numAsientoFinal);
                                ledgerValues.add(xfp_cuenta1);
                                ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                                ledgerValues.add(new TextValue(strLeyenda));
                                ledgerValues.add(FixedPointMath.fromMicros(importeRestante, ((DecimalValue) item.elementAt(3)).getDecimals()));
                                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                            }
                        } else {
                            Vector ledgerValues = new Vector();
                            ledgerValues.add(numAsientoFinal);
                            ledgerValues.add(xfp_cuenta1);
                            ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoHaber : xfp_conceptoDebe);
                            ledgerValues.add(new TextValue(strLeyenda));
                            ledgerValues.add((Value) item.elementAt(3));
                            DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                        }
                    }
                    // Counterpart account, built according to the payment method's account type
                    LongValue xfp_cuenta2 = new LongValue(0);
                    int tipocp = ((ReferenceValue) item.elementAt(5)).getValue6().intValue();
                    String cuentaStr = MaskFormatter2.formatWithMask(((Value) item.elementAt(6)).asText(), catp);
                    switch(tipocp) {
                        default:
                            // Default method type: the method's account is used only when it fills
                            // the full mask width. Otherwise xfp_cuenta2 stays LongValue(0), and
                            // the counterpart line is still inserted with it.
                            if (cuentaStr.length() == accountLength) {
                                filters = new Vector();
                                filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaStr)));
                                filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                                rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                                if (rows.size() == 1) {
                                    xfp_cuenta2 = (LongValue) rows.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setAutoCommit(true);
                                    xfp_cuenta2 = findOrCreateRecord(cuentaStr, ((Value) item.elementAt(7)).asText(), periodFinal);
                                    DatabaseSession.getInstance().setAutoCommit(false);
                                }
                            }
                            break;
                        case 2:
                            // Method type 2 builds the account from the method prefix plus the
                            // party's own code, padded with zeros to the mask width.
                            String cuentaForm2 = cuentaStr + TextUtils.padLeft(cuenta, '0', accountLength - cuentaStr.length());
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaForm2)));
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                            rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                            if (rows.size() == 1) {
                                xfp_cuenta2 = (LongValue) rows.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                xfp_cuenta2 = findOrCreateRecord(cuentaForm2, descripcion, periodFinal);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }
                            break;
                        case 3:
                            // Method type 3 builds the account from the method prefix plus the
                            // month number of column 17, padded with zeros over the remaining
                            // accountLength minus prefix length positions. Example: width 8 with
                            // prefix 5720 gives 57200003 for a month of 3.
                            String cuentaForm3 = cuentaStr + TextUtils.padLeft(String.valueOf(((CalendarDate) item.elementAt(17)).getMonth()), '0', accountLength - cuentaStr.length());
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaForm3)));
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                            rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                            if (rows.size() == 1) {
                                xfp_cuenta2 = (LongValue) rows.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                // The month name is looked up with getMonth() - 1, so month 3 asks
                                // monthName for index 2.
                                xfp_cuenta2 = findOrCreateRecord(cuentaForm3, Messages.monthName(((CalendarDate) item.elementAt(17)).getMonth() - 1), periodFinal);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }
                            break;
                        case 4:
                            String cuentaFijo = MaskFormatter2.formatWithMask(((Value) item.elementAt(10)).asText(), catp);
                            filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cuentaFijo)));
                            filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                            rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                            if (rows.size() == 1) {
                                xfp_cuenta2 = (LongValue) rows.firstElement();
                            } else {
                                // Method type 4 falls back when the fixed account from column 10
                                // is not found exactly once. It takes the range and tag from
                                // column 9, then from 18 if 9 is empty, then from 19 if 18 is
                                // empty. Column 19 is taken even if it is empty too.
                                String strcuenta = ((ReferenceValue) item.elementAt(9)).getRange().asText();
                                String desc = ((ReferenceValue) item.elementAt(9)).getTag().asText();
                                if (((Value) item.elementAt(9)).isEmpty2()) {
                                    strcuenta = ((ReferenceValue) item.elementAt(18)).getRange().asText();
                                    desc = ((ReferenceValue) item.elementAt(18)).getTag().asText();
                                    if (((Value) item.elementAt(18)).isEmpty2()) {
                                        strcuenta = ((ReferenceValue) item.elementAt(19)).getRange().asText();
                                        desc = ((ReferenceValue) item.elementAt(19)).getTag().asText();
                                    }
                                }
                                String xfp_direccion1 = cuentaStr + TextUtils.padLeft(strcuenta, '0', accountLength - cuentaStr.length());
                                filters = new Vector();
                                filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(xfp_direccion1)));
                                filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()), periodFinal));
                                rows = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), filters);
                                if (rows.size() == 1) {
                                    xfp_cuenta2 = (LongValue) rows.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setAutoCommit(true);
                                    xfp_cuenta2 = findOrCreateRecord(xfp_direccion1, desc, periodFinal);
                                    DatabaseSession.getInstance().setAutoCommit(false);
                                }
                            }
                            break;
                    }
                    Vector ledgerValues = new Vector();
                    ledgerValues.add(numAsientoFinal);
                    ledgerValues.add(xfp_cuenta2);
                    ledgerValues.add(paymentIsAdvancePayment && xpa_tmp.booleanValue() ? xfp_conceptoDebe : xfp_conceptoHaber);
                    // The amount object is negated in place just below, after every party-side
                    // insert has run. The non-breakdown branches add this same object to their
                    // ledger line, so moving the negation earlier would flip their sign as well.
                    // After the negation the counterpart line carries the opposite of the party
                    // side. Together with the remainder line, the entry then balances to zero.
                    ledgerValues.add(new TextValue(strDescripcion));
                    ((DecimalValue) item.elementAt(3)).negate();
                    ledgerValues.add((Value) item.elementAt(3));
                    DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), ledgerFields, ledgerValues, false);
                    // reset runs once for every payment that is posted or skipped.
                    dlg.reset();
                    DatabaseSession.getInstance().setAutoCommit(true);
                }
                dlg.close();
                if (callback != null) {
                    SwingUtilities.invokeLater(() -> {
                        callback.handle(result, null);
                    });
                }
            }).start();
        } else if (callback != null) {
            callback.handle(null, null);
        }
    }

    /**
     * positions selects the remittances. A null bookKey makes the book come from the remittances'
     * dates and books through selectAccountingBook. listener is called when the run ends, when a
     * setting is missing, or when no book is chosen. It is not called when a date falls outside
     * the configured range.
     */
    public static void accountPaymentRemittances(
            Vector positions, ActionListener listener, LongValue bookKey) {

        if (bookKey == null) {
            Vector filterConditions = new Vector();
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(5)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(3)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(4)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(2)));
            filterConditions.add(new FilterCondition(Series.getInstance().getItem(0),
                    new FilterList((ListField) PaymentRemittance.findInstance().getItem(0), true)));
            Vector filterSelection = new Vector();
            filterSelection
                    .add(new FilterNode(new FilterCondition(PaymentRemittance.findInstance().getHelper()), positions));
            Vector remittances = DatabaseSession.getInstance().queryOrderedFull(PaymentRemittance.findInstance(),
                    filterConditions, filterSelection, 0, null, null, false);
            CalendarDate firstDate = null;
            CalendarDate lastDate = null;
            LongValue commonBook = null;
            boolean multipleBooks = false;
            // This collects the earliest and latest effective date and whether the remittances
            // point to more than one book. With no rows, both dates stay null and commonBook stays
            // null.
            for (Vector row : (Vector<Vector>) remittances) {
                // first non-empty date of the remittance
                CalendarDate currentDate;
                // The columns come in the order items 5, 3, 4 and 2. The first non-empty one is
                // the remittance's date, and item 2 is used even when it is empty.
                if (!((Value) row.elementAt(0)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(0);
                } else if (!((Value) row.elementAt(1)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(1);
                } else if (!((Value) row.elementAt(2)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(2);
                } else {
                    currentDate = (CalendarDate) row.elementAt(3);
                }
                // multipleBooks becomes true as soon as one row's book differs from the first
                // row's book.
                if (commonBook == null) {
                    commonBook = ((ReferenceValue) row.get(4)).getKey();
                } else if (!commonBook.equals(((ReferenceValue) row.get(4)).getKey())) {
                    multipleBooks = true;
                }
                if (firstDate == null || firstDate.compareWith(currentDate) > 0) {
                    firstDate = currentDate;
                }
                if (lastDate == null || lastDate.compareWith(currentDate) < 0) {
                    lastDate = currentDate;
                }
            }
            ReferenceValue selectedBook = selectAccountingBook(
                    firstDate, lastDate, commonBook, multipleBooks);
            // When no book is selected, bookKey stays null and the final else branch only notifies
            // the listener.
            if (selectedBook != null) {
                bookKey = selectedBook.getKey();
            }
        }
        LongValue keyToProcess = bookKey;
        if (keyToProcess != null) {
            Vector settingFilters = new Vector();
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(8)));
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(6)));
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(7)));
            Vector globalSettings = DatabaseSession.getInstance().queryByAgent(
                    AccountingTable.getInstance(), settingFilters, keyToProcess);
            final CalendarDate globalRequired = (CalendarDate) globalSettings.firstElement();
            // The three dates are read by position, in the order of settingFilters: items 8, 6 and
            // 7.
            final CalendarDate dailyRequired = (CalendarDate) globalSettings.get(1);
            final CalendarDate exerciseEndDate = (CalendarDate) globalSettings.get(2);
            CodeField accountField = AccountTable.getInstance().getAuxiliaryField();
            int accountLength = MaskFormatter2.totalWidth(accountField);
            // This is the mask's total width minus the last entry of codes. For example, a width
            // of 10 with a last entry of 4 gives 6.
            int trailingZeros = accountLength - ((Integer) accountField.codes.lastElement()).intValue();
            final LongValue remittanceBook = (LongValue) ValueCache.getByName("cont_pag_diario_remesas");
            String originAccount = ValueCache.getByName("cont_pag_cuenta_bancos").asText().trim();
            // Without a bank account the remittance accounts can't be built. The run stops here
            // and the settings are shown.
            if (originAccount.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_cuenta_bancos").label
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // bankAccount is the configured bank account run through padToLength with
            // trailingZeros. Its length decides how many zeros go between it and the origin number
            // when a remittance account has to be built.
            String bankAccount = padToLength(originAccount, trailingZeros);
            int debitAccountNumber = ((Integer) ValueCache.getByName("cont_pag_debe_remesas").getValue()).intValue();
            Vector conceptFilters = new Vector();
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),
                    new NumericValue(debitAccountNumber)));
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getTablaColumn()),
                    keyToProcess));
            Vector conceptRows = DatabaseSession.getInstance().queryUnsorted(
                    ConceptTable.getInstance(), conceptFilters);
            LongValue debitBook = null;
            // The concept must resolve to exactly one row for this book. Zero rows, or several,
            // count as a configuration error.
            if (conceptRows.size() == 1) {
                debitBook = (LongValue) conceptRows.firstElement();
            }
            // A missing concept stops everything before any posting. The listener is still told
            // that the run ended.
            if (debitBook == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_debe_remesas").label
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // The same lookup is repeated for the second concept, which goes on the remittance
            // line.
            debitAccountNumber = ((Integer) ValueCache.getByName("cont_pag_haber_remesas").getValue()).intValue();
            conceptFilters = new Vector();
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),
                    new NumericValue(debitAccountNumber)));
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getTablaColumn()),
                    keyToProcess));
            conceptRows = DatabaseSession.getInstance().queryUnsorted(
                    ConceptTable.getInstance(), conceptFilters);
            LongValue creditBook = null;
            if (conceptRows.size() == 1) {
                creditBook = (LongValue) conceptRows.firstElement();
            }
            if (creditBook == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_haber_remesas").label
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // The row layout is used by index below. 0 is the key, 1 is for the narration, 2 is
            // the amount, and 3 to 6 are the candidate dates in the same order as the first query.
            // 7 is the reference with range and tag, 8 is the account text and 9 is the extra
            // narration.
            Vector selectedColumns = new Vector();
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getHelper()));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getAuxiliaryField()));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(8)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(5)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(3)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(4)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(2)));
            FilterList filterList = new FilterList();
            filterList.addCriterion((ListField) PaymentRemittance.findInstance().getItem(6), true);
            selectedColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(2), filterList));
            selectedColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(14), filterList));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(1)));
            Vector remittanceFilters = new Vector();
            remittanceFilters.add(new FilterNode(new FilterCondition(PaymentRemittance.findInstance().getHelper()),
                    positions));
            Vector remittanceRows = DatabaseSession.getInstance().queryFromStart(
                    (Section) PaymentRemittance.findInstance(), selectedColumns, remittanceFilters);
            // The date fallback order must match the one in the posting thread. Otherwise
            // validation and posting would look at different dates.
            for (Vector row : (Vector<Vector>) remittanceRows) {
                CalendarDate currentDate;
                if (!((Value) row.elementAt(3)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(3);
                } else if (!((Value) row.elementAt(4)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(4);
                } else if (!((Value) row.elementAt(5)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(5);
                } else {
                    currentDate = (CalendarDate) row.elementAt(6);
                }
                // every remittance date must lie within the configured range
                if (!dailyRequired.isEmpty2() && dailyRequired.compareWith(currentDate) > 0
                        || !exerciseEndDate.isEmpty2() && exerciseEndDate.compareWith(currentDate) < 0) {
                    Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
                    return;
                }
            }
            // The bar is sized by remittance count. It is shown only when there is something to
            // post, but the thread closes it in every case.
            final ProgressDialog progress = new ProgressDialog(Messages.get("contabilizacion"), true, false);
            progress.setProgress(remittanceRows.size());
            if (remittanceRows.size() > 0) {
                progress.showDialog();
            }
            final LongValue creditBookFinal = creditBook;
            final LongValue debitBookFinal = debitBook;
            // Posting runs off the event thread. Dialogs opened from inside it are parented to the
            // progress dialog.
            Thread accountingThread = new Thread(() -> {
                for (Vector remittance : (Vector<Vector>) remittanceRows) {
                    CalendarDate remittanceDate;
                    if (!((Value) remittance.elementAt(3)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(3);
                    } else if (!((Value) remittance.elementAt(4)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(4);
                    } else if (!((Value) remittance.elementAt(5)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(5);
                    } else {
                        remittanceDate = (CalendarDate) remittance.elementAt(6);
                    }
                    // A date on or before the first setting, when that setting is non-empty,
                    // cannot be posted as is. The user is asked for another accounting date.
                    if (!globalRequired.isEmpty2() && globalRequired.compareWith(remittanceDate) >= 0) {
                        remittanceDate = showDateConflictDialog(progress, remittanceDate, globalRequired);
                        // null cancels the whole run, an empty date skips this remittance
                        if (remittanceDate == null) {
                            progress.close();
                            return;
                        }
                        if (remittanceDate.isEmpty2()) {
                            progress.reset();
                            continue;
                        }
                    }
                    // The narration is the remittance text plus column 9 when column 9 is
                    // non-blank. Both the journal entry and the remittance line use it.
                    String journalNarration = Messages.get("remesasDePagos") + " "
                            + ((Value) remittance.elementAt(1)).asText();
                    if (((Value) remittance.elementAt(9)).asText().trim().length() > 0) {
                        journalNarration = new StringBuffer().append(journalNarration).append(" ")
                                .append(((Value) remittance.elementAt(9)).asText().trim()).toString();
                    }
                    Vector journalColumns = new Vector();
                    journalColumns.add(JournalEntries.getInstance().getItem(0));
                    journalColumns.add(JournalEntries.getInstance().getItem(1));
                    journalColumns.add(JournalEntries.getInstance().getItem(5));
                    journalColumns.add(JournalEntries.getInstance().getItem(3));
                    journalColumns.add(JournalEntries.getInstance().getItem(4));
                    journalColumns.add(JournalEntries.getInstance().getItem(12));
                    journalColumns.add(JournalEntries.getInstance().getItem(14));
                    // The values must stay in the same order as journalColumns. The key returned
                    // by firstRecord links every ledger line of this remittance.
                    Vector journalValues = new Vector();
                    journalValues.add(keyToProcess);
                    journalValues.add(remittanceDate);
                    journalValues.add(new TextValue(journalNarration));
                    journalValues.add(new LongValue(3L));
                    journalValues.add(remittanceBook);
                    journalValues.add((Value) remittance.elementAt(0));
                    journalValues.add(new BooleanValue(false));
                    LongValue journalKey = DatabaseSession.getInstance().firstRecord(
                            JournalEntries.getInstance(), journalColumns, journalValues, true);
                    // Logging is switched off for the ledger inserts of this remittance. It is
                    // switched back on only around findOrCreateRecord, so that created accounts
                    // are logged. The end of each remittance turns it on again.
                    DatabaseSession.getInstance().setLogEnabled(false);
                    Vector ledgerColumns = new Vector();
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(0));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(1));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(2));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(3));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(4));

                    String mask = MaskFormatter2.formatWithMask(((Value) remittance.elementAt(8)).asText(),
                            accountField);

                    Vector accountConditions = new Vector();
                    accountConditions.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                            new NumericValue(mask)));
                    accountConditions.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                            keyToProcess));
                    Vector accountRows = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), accountConditions);
                    LongValue accountKey;
                    // Exactly one match is required. No match, or several, falls back to the
                    // account built from the bank prefix.
                    if (accountRows.size() == 1) {
                        accountKey = (LongValue) accountRows.firstElement();
                    } else {
                        String originAccountNumber = ((ReferenceValue) remittance.elementAt(7)).getRange()
                                .asText();
                        // The code is the bank prefix followed by the origin number, left-padded
                        // with '0' to fill the mask width. For example, prefix "572", width 10 and
                        // number "12" give "5720000012".
                        String bankAccountCode = new StringBuffer().append(bankAccount)
                                .append(TextUtils.padLeft(originAccountNumber, '0',
                                        accountLength - bankAccount.length()))
                                .toString();
                        accountConditions = new Vector();
                        accountConditions.add(new FilterNode(
                                new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                new NumericValue(bankAccountCode)));
                        accountConditions.add(new FilterNode(
                                new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                keyToProcess));
                        accountRows = DatabaseSession.getInstance().queryUnsorted(
                                AccountTable.getInstance(), accountConditions);
                        if (accountRows.size() == 1) {
                            accountKey = (LongValue) accountRows.firstElement();
                        } else {
                            DatabaseSession.getInstance().setLogEnabled(true);
                            String originAccountDescription = ((ReferenceValue) remittance.elementAt(7)).getTag()
                                    .asText();
                            accountKey = findOrCreateRecord(bankAccountCode, originAccountDescription, keyToProcess);
                            DatabaseSession.getInstance().setLogEnabled(false);
                        }
                    }
                    // The values must stay in the same order as ledgerColumns: journal, account,
                    // concept, narration, amount.
                    Vector ledgerValues = new Vector();
                    ledgerValues.add(journalKey);
                    ledgerValues.add(accountKey);
                    ledgerValues.add(creditBookFinal);
                    ledgerValues.add(new TextValue(journalNarration));
                    ((DecimalValue) remittance.elementAt(2)).negate();
                    ledgerValues.add((Value) remittance.elementAt(2));
                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), ledgerColumns, ledgerValues,
                            false);
                    FilterList personFilterList = new FilterList();
                    personFilterList.addCriterion((ListField) PaymentTable.getInstance().getItem(7), true);
                    // The row layout is used by index below. 0 is the key, 1 and 8 build the
                    // narration, 2 and 10 are dates, and 3 is the amount. 4 is the person, and 5
                    // is the reference whose number picks the switch case. 6 is the account
                    // prefix, 7 and 9 describe the method, 12 is an account and 11, 13 and 14 are
                    // references.
                    Vector paymentColumns = new Vector();
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getHelper()));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField()));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(2)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(6)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(1)));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(2), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(5), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(0), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(10)));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getAuxiliaryField(),
                            personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(4)));
                    FilterList accountFilterList = new FilterList();
                    accountFilterList.addCriterion((ListField) PaymentTable.getInstance().getItem(18), true);
                    paymentColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(2),
                            accountFilterList));
                    paymentColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(14),
                            accountFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(17)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(15)));
                    Vector paymentSelection = new Vector();
                    paymentSelection.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getItem(11)),
                            (Value) remittance.elementAt(0)));
                    Vector paymentRows = DatabaseSession.getInstance().queryFromStart(
                            (Section) PaymentTable.getInstance(), paymentColumns, paymentSelection);
                    // The step count for this remittance is its number of payments. Each posted
                    // payment increments once.
                    progress.advance(paymentRows.size());
                    for (Vector concept : (Vector<Vector>) paymentRows) {
                        String conceptNarration = new StringBuffer().append(Messages.get("pago")).append(" [")
                                .append(((Value) concept.elementAt(1)).asText()).append("]").toString();
                        if (((Value) concept.elementAt(8)).asText().trim().length() > 0) {
                            conceptNarration = new StringBuffer().append(conceptNarration).append(" ")
                                    .append(((Value) concept.elementAt(8)).asText().trim()).toString();
                        }
                        // The key starts at 0 for each payment. The default case leaves it at 0
                        // when the prefix is shorter than the full width.
                        accountKey = new LongValue(0L);
                        int paymentType = ((ReferenceValue) concept.elementAt(5)).getNumber().intValue();
                        String paymentAccountPrefix = MaskFormatter2.formatWithMask(
                                ((Value) concept.elementAt(6)).asText(), accountField);
                        // Each case resolves an account by its code within this book. Exactly one
                        // match is used as is. Otherwise the account is created through
                        // findOrCreateRecord with logging on.
                        switch (paymentType) {
                            case 2: {
                                String paymentAccountNumber = null;
                                String beneficiaryName = null;
                                int selectedType = 0;
                                int accountCount = 0;
                                Vector supplierConditions = new Vector();
                                supplierConditions.add(
                                        new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField()));
                                supplierConditions
                                        .add(new FilterCondition(ProveedorTable.getInstance().getSelectedItem()));
                                Vector supplierSelection = new Vector();
                                supplierSelection.add(new FilterNode(
                                        new FilterCondition(ProveedorTable.getInstance().getItem(1)),
                                        (Value) concept.elementAt(4)));
                                Vector supplierRows = DatabaseSession.getInstance().queryFirst(
                                        ProveedorTable.getInstance(), supplierConditions, supplierSelection, 1);
                                String supplierCode = "";
                                String supplierName = "";
                                if (supplierRows.size() > 0) {
                                    supplierCode = ((Value) ((Vector) supplierRows.firstElement())
                                            .firstElement()).asText();
                                    supplierName = ((Value) ((Vector) supplierRows.firstElement())
                                            .elementAt(1)).asText().trim();
                                    accountCount++;
                                }
                                Vector creditorConditions = new Vector();
                                creditorConditions.add(
                                        new FilterCondition(CreditorsTable.getInstance().getAuxiliaryField()));
                                creditorConditions
                                        .add(new FilterCondition(CreditorsTable.getInstance().getSelectedItem()));
                                Vector creditorSelection = new Vector();
                                creditorSelection.add(
                                        new FilterNode(new FilterCondition(CreditorsTable.getInstance().getItem(1)),
                                                (Value) concept.elementAt(4)));
                                Vector creditorRows = DatabaseSession.getInstance().queryFirst(
                                        CreditorsTable.getInstance(), creditorConditions, creditorSelection, 1);
                                String creditorCode = "";
                                String creditorName = "";
                                if (creditorRows.size() > 0) {
                                    creditorCode = ((Value) ((Vector) creditorRows.firstElement()).firstElement())
                                            .asText();
                                    creditorName = ((Value) ((Vector) creditorRows.firstElement()).elementAt(1))
                                            .asText().trim();
                                    accountCount++;
                                }
                                Vector agentConditions = new Vector();
                                agentConditions
                                        .add(new FilterCondition(AgentTable.getInstance().getAuxiliaryField()));
                                agentConditions
                                        .add(new FilterCondition(AgentTable.getInstance().getSelectedItem()));
                                Vector agentSelection = new Vector();
                                agentSelection.add(
                                        new FilterNode(new FilterCondition(AgentTable.getInstance().getItem(1)),
                                                (Value) concept.elementAt(4)));
                                Vector agentRows = DatabaseSession.getInstance().queryFirst(
                                        AgentTable.getInstance(), agentConditions, agentSelection, 1);
                                String agentCode = "";
                                String agentName = "";
                                if (agentRows.size() > 0) {
                                    agentCode = ((Value) ((Vector) agentRows.firstElement()).firstElement())
                                            .asText();
                                    agentName = ((Value) ((Vector) agentRows.firstElement()).elementAt(1))
                                            .asText().trim();
                                    accountCount++;
                                }
                                // A single match decides the type without asking.
                                if (accountCount == 1) {
                                    if (!supplierCode.isEmpty()) {
                                        selectedType = 1;
                                    } else if (!creditorCode.isEmpty()) {
                                        selectedType = 2;
                                    } else {
                                        selectedType = 3;
                                    }
                                } else if (accountCount > 1) {
                                    // several matches: use the one whose invoices this payment settles
                                    if (!supplierCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                PurchaseInvoicePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 1;
                                        }
                                    }
                                    if (!creditorCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                ExpenseInvoicePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 2;
                                        }
                                    }
                                    if (!agentCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                LaborExpensePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 3;
                                        }
                                    }
                                }
                                if (selectedType == 0) {
                                    ButtonGroup buttonGroup = new ButtonGroup();
                                    WatermarkedPanel panelForAccountSelection = new WatermarkedPanel();
                                    panelForAccountSelection.setLayout2(new GridBagLayout());
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("pago")),
                                            new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(1)).asText()),
                                            new GridBagConstraints(1, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("persona")),
                                            new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(4)).asText()),
                                            new GridBagConstraints(1, 1, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("importe")),
                                            new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(3)).asText()),
                                            new GridBagConstraints(1, 2, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(Messages.get("medioDePago")),
                                            new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(new StringBuffer().append("[")
                                                    .append(((Value) concept.elementAt(9)).asText()).append("] ")
                                                    .append(((Value) concept.elementAt(7)).asText())
                                                    .toString()),
                                            new GridBagConstraints(1, 3, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("concepto")),
                                            new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(8)).asText()),
                                            new GridBagConstraints(1, 4, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    RadioButtonField supplierRadioButton = new RadioButtonField(
                                            Messages.get("proveedor"));
                                    RadioButtonField creditorRadioButton = new RadioButtonField(
                                            Messages.get("acreedor"));
                                    RadioButtonField agentRadioButton = new RadioButtonField(
                                            Messages.get("trabajador"));
                                    buttonGroup.add(supplierRadioButton.getRadioButton());
                                    buttonGroup.add(creditorRadioButton.getRadioButton());
                                    buttonGroup.add(agentRadioButton.getRadioButton());
                                    int columnOffset = 0;
                                    // Only the radio buttons for tables where the person was found
                                    // are shown. When the person was found nowhere, all three are
                                    // shown.
                                    if (!supplierCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(supplierRadioButton,
                                                new GridBagConstraints(columnOffset++, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                        ThemeManager.smallInsets, 0, 0));
                                    }
                                    if (!creditorCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(creditorRadioButton,
                                                new GridBagConstraints(columnOffset++, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                        ThemeManager.smallInsets, 0, 0));
                                    }
                                    if (!agentCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(agentRadioButton, new GridBagConstraints(
                                                columnOffset, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                ThemeManager.smallInsets, 0, 0));
                                    }
                                    // This dialog is only reached with no match, or with several
                                    // matches and no trace. So when the supplier is missing here,
                                    // the creditor must have been found. The preselected button is
                                    // therefore always a visible one.
                                    if (supplierCode.isEmpty() && accountCount != 0) {
                                        creditorRadioButton.setSelected2(true);
                                    } else {
                                        supplierRadioButton.setSelected2(true);
                                    }
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(Messages.get("deseasContabilizarElPago")),
                                            new GridBagConstraints(0, 6, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    ThemeManager.smallInsets, 0, 0));
                                    int dialogResult = Dialogs.yesNoCancelPanel(progress,
                                            panelForAccountSelection,
                                            Messages.format("contabilizacionDe1",
                                                    new String[] { Messages.get("pagos") }));
                                    // cancel or closed ends the run, "no" skips this payment. On
                                    // cancel this remittance's entry, already half written, goes
                                    // with its lines, and logging is on again as after a remittance.
                                    if (dialogResult == 2 || dialogResult == -1) {
                                        DatabaseSession.getInstance().setLogEnabled(true);
                                        DatabaseSession.getInstance().isLinked(JournalEntries.getInstance(), journalKey);
                                        progress.close();
                                        return;
                                    }
                                    if (dialogResult == 1) {
                                        progress.reset();
                                        continue;
                                    }
                                    if (supplierRadioButton.isSelected2()) {
                                        selectedType = 1;
                                    } else if (creditorRadioButton.isSelected2()) {
                                        selectedType = 2;
                                    } else {
                                        selectedType = 3;
                                    }
                                }
                                switch (selectedType) {
                                    case 1:
                                        paymentAccountNumber = supplierCode;
                                        beneficiaryName = supplierName;
                                        break;
                                    case 2:
                                        paymentAccountNumber = creditorCode;
                                        beneficiaryName = creditorName;
                                        break;
                                    case 3:
                                        paymentAccountNumber = agentCode;
                                        beneficiaryName = agentName;
                                        break;
                                    default:
                                        break;
                                }
                                // For example, prefix "400", width 8 and code "25" give
                                // "40000025".
                                paymentAccountNumber = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(paymentAccountNumber, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                        new NumericValue(paymentAccountNumber)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                        keyToProcess));
                                Vector accountRows2 = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows2.size() == 1) {
                                    accountKey = (LongValue) accountRows2.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(paymentAccountNumber, beneficiaryName,
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            case 3: {
                                String monthSuffix;
                                // The month comes from column 10, or from column 2 when column 10
                                // is empty. For example, prefix "640", width 8 and March give
                                // "64000003".
                                if (((Value) concept.get(10)).isEmpty2()) {
                                    monthSuffix = String.valueOf(((CalendarDate) concept.get(2)).getMonth());
                                } else {
                                    monthSuffix = String.valueOf(((CalendarDate) concept.get(10)).getMonth());
                                }
                                String monthAccount = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(monthSuffix, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(
                                        new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                                new NumericValue(monthAccount)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()), keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(monthAccount,
                                        Messages.monthName(((CalendarDate) concept.elementAt(2)).getMonth() - 1),
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            case 4: {
                                // Column 12, formatted with the account mask, is tried first as a
                                // complete account code.
                                String personAccount = MaskFormatter2.formatWithMask(
                                        ((Value) concept.elementAt(12)).asText(), accountField);
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance()
                                        .getAuxiliaryField()), new NumericValue(personAccount)));
                                accountConditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance()
                                        .getTablaColumn()), keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                // first non-empty of the three references
                                String paymentAccountNumber = ((ReferenceValue) concept.elementAt(11)).getRange()
                                        .asText();
                                String beneficiaryName = ((ReferenceValue) concept.elementAt(11)).getTag().asText();
                                if (((Value) concept.elementAt(11)).isEmpty2()) {
                                    paymentAccountNumber = ((ReferenceValue) concept.elementAt(13)).getRange()
                                            .asText();
                                    beneficiaryName = ((ReferenceValue) concept.elementAt(13)).getTag().asText();
                                    if (((Value) concept.elementAt(13)).isEmpty2()) {
                                        paymentAccountNumber = ((ReferenceValue) concept.elementAt(14)).getRange()
                                                .asText();
                                        beneficiaryName = ((ReferenceValue) concept.elementAt(14)).getTag().asText();
                                    }
                                }
                                paymentAccountNumber = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(paymentAccountNumber, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                        new NumericValue(paymentAccountNumber)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                        keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(paymentAccountNumber, beneficiaryName,
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            default:
                                // Only a prefix that already fills the whole mask is a usable
                                // account code. A shorter prefix leaves the key at 0.
                                if (paymentAccountPrefix.length() == accountLength) {
                                    accountConditions = new Vector();
                                    accountConditions.add(new FilterNode(new FilterCondition(
                                            AccountTable.getInstance().getAuxiliaryField()),
                                            new NumericValue(paymentAccountPrefix)));
                                    accountConditions.add(new FilterNode(new FilterCondition(
                                            AccountTable.getInstance().getTablaColumn()), keyToProcess));
                                    accountRows = DatabaseSession.getInstance().queryUnsorted(
                                            AccountTable.getInstance(), accountConditions);
                                    if (accountRows.size() == 1) {
                                        accountKey = (LongValue) accountRows.firstElement();
                                        break;
                                    }
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    accountKey = findOrCreateRecord(paymentAccountPrefix,
                                            ((Value) concept.elementAt(7)).asText(), keyToProcess);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                break;
                        }
                        // Each payment is posted against the other concept with its amount as
                        // fetched.
                        ledgerValues = new Vector();
                        ledgerValues.add(journalKey);
                        ledgerValues.add(accountKey);
                        ledgerValues.add(debitBookFinal);
                        ledgerValues.add(new TextValue(conceptNarration));
                        ledgerValues.add((Value) concept.elementAt(3));
                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), ledgerColumns,
                                ledgerValues, false);
                        progress.increment();
                    }
                    // The bar is cleared after each remittance, so the next one starts its own
                    // count.
                    progress.reset();
                    progress.advance(0);
                    // Logging is restored here so that the next journal entry, and whatever
                    // follows the run, is logged again.
                    DatabaseSession.getInstance().setLogEnabled(true);
                }
                progress.close();
                if (listener != null) {
                    // The thread ends off the event thread, so the listener is queued onto it.
                    SwingUtilities.invokeLater(() -> listener.actionPerformed(null));
                }
            });
            accountingThread.start();
        } else if (listener != null) {
            listener.actionPerformed(null);
        }
    }

    /**
     * Posts the expense invoices whose ids are in vSolicitudes as journal entries. Each invoice
     * gets a header, a credit line for the creditor, debit lines for bases and VAT, and extra
     * lines for retentions and self-charged VAT. When liLibro is null the book is chosen from the
     * invoices themselves. Everything after validation runs on a separate thread, so the method
     * returns before posting finishes.
     */
    public static void postPurchaseEntries(Vector vSolicitudes, final ActionListener afterAction, LongValue liLibro) {
        // iDateType selects which invoice date drives the entry: 2 and 3 use fields 19 and 18, and
        // any other value uses field 1. The thread repeats the same choice on columns 17, 18 and
        // 2, and both switches must stay in step.
        int iDateType = ((Long)ValueCache.getByName("cont_fac_g_fecha").getValue()).intValue();
        if (liLibro == null) {
            Vector vConditions = new Vector();
            switch (iDateType) {
                case 2: vConditions.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(19))); break;
                case 3: vConditions.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(18))); break;
                default: vConditions.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1))); break;
            }
            // Column 1 is Series field 0, reached through the invoice's field 0; the loop below
            // reads it as the book key.
            vConditions.add(new FilterCondition(Series.getInstance().getField(0),new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(0),true)));

            Vector vConditions2 = new Vector();
            vConditions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getIdField()),vSolicitudes));
            Vector vSolicitudesAsientos = DatabaseSession.getInstance().select(ExpenseInvoiceTable.getInstance(), vConditions, vConditions2, 0, null, null, false);

            CalendarDate dMinimaFecha = null;
            CalendarDate dMaximaFecha = null;
            LongValue liLibroUnico = null;
            boolean bVariasContabilidades = false;
            // Finds the earliest and latest selected date and whether all invoices share one book.
            // With no rows, both dates and liLibroUnico stay null and bVariasContabilidades stays
            // false.
            Iterator i = vSolicitudesAsientos.iterator();
            while(i.hasNext()) {
                Vector vCampos = (Vector)i.next();
                //hallamos la fecha mas antigua y la mas reciente
                if (dMinimaFecha == null || dMinimaFecha.compareWith((Value)vCampos.elementAt(0)) > 0) {
                    dMinimaFecha = (CalendarDate)vCampos.elementAt(0);
                }
                if (dMaximaFecha == null || dMaximaFecha.compareWith((Value)vCampos.elementAt(0)) < 0) {
                    dMaximaFecha = (CalendarDate)vCampos.elementAt(0);
                }
                //hallamos el libro contable...
                //la primera vez que nos encontremos con uno lo guardaremos
                //y si alguno de los siguientes no coincide lo anotamos
                if (liLibroUnico == null) {
                    liLibroUnico = ((ReferenceValue)vCampos.elementAt(1)).getKey();
                    continue;
                } else {
                    if (!liLibroUnico.equals(((ReferenceValue)vCampos.elementAt(1)).getKey())) {
                        bVariasContabilidades = true;
                    }
                }
            }
            // If no book comes back, liLibro stays null, nothing is posted and only afterAction
            // runs.
            ReferenceValue rvLibro = selectAccountingBook(dMinimaFecha, dMaximaFecha, liLibroUnico, bVariasContabilidades);
            if (rvLibro != null) {
                liLibro = rvLibro.getKey();
            }
        }

        // liLibro may be reassigned above and so is not effectively final; this copy is what the
        // posting thread captures.
        LongValue lvLibro = liLibro;
        if (lvLibro != null) {
            Vector vCondiciones = new Vector();
            vCondiciones.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
            vCondiciones.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
            vCondiciones.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
            // getValues returns the three fields in the order requested: element 0 is read as
            // dApertura, 1 as dCierre and 2 as dPresupuesto. Reordering the conditions swaps them.
            Vector vDatosLibro = DatabaseSession.getInstance().getValues(AccountingTable.getInstance(), vCondiciones, lvLibro);
            CalendarDate dApertura = (CalendarDate)vDatosLibro.firstElement();
            CalendarDate dCierre = (CalendarDate)vDatosLibro.get(1);
            CalendarDate dPresupuesto = (CalendarDate)vDatosLibro.get(2);

            CodeField fCuenta = AccountTable.getInstance().getCodeField();
            int iLongitudCuenta = MaskFormatter2.totalWidth(fCuenta);
            // iDiferenciaLongitud is the mask width minus the last entry of fCuenta.codes; a width
            // of 10 with a last entry of 4 gives 6. The creditor and VAT prefixes are brought to
            // this length before a code is appended.
            int iDiferenciaLongitud = iLongitudCuenta - ((Integer)fCuenta.codes.lastElement()).intValue();

            LongValue liDiario = (LongValue)ValueCache.getByName("cont_fac_g_diario");
            String sCuenta = ValueCache.getByName("cont_fac_g_cuenta_acreedores").getText().trim();
            // An empty creditor prefix stops the run here with only a message.
            if (sCuenta.isEmpty()) {
                Dialogs.showMessage(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_fac_g_cuenta_acreedores").label }), SettingsGroup.findById(123));
                return;
            }
            String sCuentaAcreedores = padToLength(sCuenta, iDiferenciaLongitud);
            // Accounts taken from settings must fill the whole mask once formatted. A shorter
            // result is reported as a configuration error, afterAction runs and nothing is posted.
            String sCuentaIva = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva").getText(), fCuenta);
            if (sCuentaIva.length() != iLongitudCuenta) {
                Dialogs.showMessage(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_fac_g_cuenta_iva").label }),SettingsGroup.findById(123));
                if (afterAction != null) {
                    afterAction.actionPerformed(null);
                }
                return;
            }
            Vector vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIva)));
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
            Vector vResultado = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltros);
            LongValue lCuentaIva;
            // Exactly one match is reused; no match or several matches both go to
            // findOrCreateRecord.
            if (vResultado.size() == 1) {
                lCuentaIva = (LongValue)vResultado.firstElement();
            } else {
                lCuentaIva = findOrCreateRecord(sCuentaIva, Messages.get("IVA"), lvLibro);
            }

            String sCuentaRetenciones = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_retenciones").getText(), fCuenta);
            if (sCuentaRetenciones.length() != iLongitudCuenta) {
                Dialogs.showMessage(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_fac_g_cuenta_retenciones").label }),SettingsGroup.findById(123));
                if (afterAction != null) {
                    afterAction.actionPerformed(null);
                }
                return;
            }
            vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaRetenciones)));
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
            Vector vDatosCuenta = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltros);
            LongValue liCuentaRetenciones;
            if (vDatosCuenta.size() == 1) {
                liCuentaRetenciones = (LongValue)vDatosCuenta.firstElement();
            } else {
                liCuentaRetenciones = findOrCreateRecord(sCuentaRetenciones, Messages.get("retenciones"), lvLibro);
            }

            int iConceptoAux = (Integer)ValueCache.getByName("cont_fac_g_concepto_debe").getValue();
            LongValue liConceptoCuentasAsiento = null;
            vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()),new NumericValue(iConceptoAux)));
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()),lvLibro));
            // The concept must exist exactly once in this book; otherwise the run stops before
            // anything is written.
            vResultado = DatabaseSession.getInstance().findIds(ConceptTable.getInstance(), vFiltros);
            if (vResultado.size() == 1) {
                liConceptoCuentasAsiento = (LongValue)vResultado.firstElement();
            }
            if (liConceptoCuentasAsiento == null) {
                Dialogs.showMessage(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_fac_g_concepto_debe").label }),SettingsGroup.findById(123));
                if (afterAction != null) {
                    afterAction.actionPerformed(null);
                }
                return;
            }
            iConceptoAux = (Integer)ValueCache.getByName("cont_fac_g_concepto_haber").getValue();
            LongValue liConceptoCuentasAsiento2 = null;
            vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()),new NumericValue(iConceptoAux)));
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getBookField()),lvLibro));
            vResultado = DatabaseSession.getInstance().findIds(ConceptTable.getInstance(), vFiltros);
            if (vResultado.size() == 1) {
                liConceptoCuentasAsiento2 = (LongValue)vResultado.firstElement();
            }
            if (liConceptoCuentasAsiento2 == null) {
                Dialogs.showMessage(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_fac_g_concepto_haber").label }),SettingsGroup.findById(123));
                if (afterAction != null) {
                    afterAction.actionPerformed(null);
                }
                return;
            }

            // The thread reads these columns only by position, so this order is tied to every
            // elementAt below. New columns belong at the end.
            vCondiciones = new Vector();
            //creamos un vector con los campos y condiciones que queremos seleccionar
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getIdField()));            // 0 - Identificador
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getCodeField()));          // 1 - Código
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)));             // 2 - Fecha
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(12)));            // 3 - Total
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(9)));             // 4 - Base imponible
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(10)));            // 5 - Cuota IVA
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(2)));             // 6 - Acreedor
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(11)));            // 7 - Importe retención
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(3)));             // 8 - Referencia
            FilterList flCategoria = new FilterList();
            flCategoria.add((ListField)ExpenseInvoiceTable.getInstance().getField(5), true);
            // Category, creditor and series columns are reached through the invoice's fields 5, 2
            // and 0 respectively.
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getField(4),flCategoria));      // 9 - Cuenta de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getCodeField(),flCategoria));   // 10 - Código de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getNameField(),flCategoria));   // 11 - Nombre de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getField(5),flCategoria));      // 12 - Diario de la categoría
            FilterList flAcreedor = new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(2),true);
            vCondiciones.add(new FilterCondition(CreditorsTable.getInstance().getField(8),flAcreedor));      // 13 - Cuenta del acreedor
            FilterList flSerie = new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(0),true);
            vCondiciones.add(new FilterCondition(Series.getInstance().getField(17),flSerie));                // 14 - La serie se contabiliza
            vCondiciones.add(new FilterCondition(Series.getInstance().getField(1),flSerie));                 // 15 - Código de la serie
            vCondiciones.add(new FilterCondition(CreditorsTable.getInstance().getField(0),flAcreedor));      // 16 - Nombre del acreedor
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(19)));            // 17
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(18)));            // 18
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(28)));            // 19 - Tipo de operación
            vCondiciones.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(29)));            // 20 - Cuota de la operación

            // además necesitamos filtrar por las que se pasaron como parametros
            vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getIdField()),vSolicitudes));

            //seleccionamos los registros
            Vector vData = DatabaseSession.getInstance().select((Section)ExpenseInvoiceTable.getInstance(), vCondiciones, vFiltros);
            //cada registro será un vector de referencias a campos con los valores correspondientes
            //recorremos los registros resultantes
            Iterator iVentas;
            iVentas = vData.iterator();
            // Validation pass over every invoice before the thread starts or anything is written.
            // A single invoice whose series has column 14 false, or whose column 2 date lies
            // before a non-empty dCierre or after a non-empty dPresupuesto, stops the whole run.
            // This check always uses column 2, whatever iDateType selects.
            while(iVentas.hasNext()) {
                Vector vRegistro = (Vector)iVentas.next();
                if (!((Boolean)((Value)vRegistro.elementAt(14)).getValue()).booleanValue()) {
                    Dialogs.showMessage(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
                    return;
                }
                if ((!dCierre.isEmpty() && dCierre.compareWith((Value)vRegistro.get(2)) > 0) ||
                    (!dPresupuesto.isEmpty() && dPresupuesto.compareWith((Value)vRegistro.get(2)) < 0)) {
                    Dialogs.showMessage(Messages.get("lasFechasNoCoinciden"));
                    return;
                }
            }

            //Seleccionamos las líneas de la factura
            vCondiciones = new Vector();
            vCondiciones.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(0)));          //0 - Factura de gasto
            vCondiciones.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(6)));          //1 - Base de la línea
            vCondiciones.add(new FilterCondition(ExpenseConceptTable.getInstance().getField(4),new FilterList((ListField)InvoiceExpenseLines.getInvoiceExpenseLines().getField(1),true)));             //2 - Cuenta del concepto
            vCondiciones.add(new FilterCondition(ExpenseConceptTable.getInstance().getField(0),new FilterList((ListField)InvoiceExpenseLines.getInvoiceExpenseLines().getField(1),true)));             //3 - Nombre del concepto
            vCondiciones.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(10)));         //4 - Porcentaje (100% = 10000)
            vCondiciones.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(7)));          //5 - Porcentaje
            vCondiciones.add(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(1)));          //6 - Concepto

            // además necesitamos filtrar por las facturas que se pasaron como parametros
            vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.getInvoiceExpenseLines().getField(0)),vSolicitudes));

            //seleccionamos las líneas ordenadas por factura
            Vector vLineas = DatabaseSession.getInstance().select(InvoiceExpenseLines.getInvoiceExpenseLines(), vCondiciones, vFiltros, 0, (FilterCondition)vCondiciones.firstElement(), SortOrder.ASCENDING, false);

            //Mostraremos una ventana con una barra de progreso que nos informe de lo que está sucediendo
            final ProgressDialog pdDialogo = new ProgressDialog(Messages.get("contabilizacion"), false, false);
            // The progress total is the number of invoices. reset() is called once per invoice,
            // whether it is posted or skipped.
            pdDialogo.setProgress(vData.size());
            pdDialogo.display();
            // These hold concept ids, not accounts. liCuentaAcreedores is the concept found for
            // cont_fac_g_concepto_haber and goes on credit-side lines. liCuentaDebe is the one for
            // cont_fac_g_concepto_debe and goes on debit-side lines. The copies exist because the
            // lambda can only capture effectively final locals.
            final LongValue liCuentaAcreedores = liConceptoCuentasAsiento2;
            final LongValue liCuentaDebe = liConceptoCuentasAsiento;
            // Posting runs off the event thread. Prompts are shown from here with pdDialogo as
            // parent, and afterAction is handed back through invokeLater. When a prompt ends the
            // run, the thread closes the dialog and returns without calling afterAction.
            Thread thread = new Thread(() -> {
                // Created once outside the loop, so the same panel, and whatever is ticked in it,
                // goes with every prompt of this run.
                CheckBoxPanel checkBoxPanel = new CheckBoxPanel(Messages.get("repetirParaLosSiguientesElementos"));
                Iterator i1 = vData.iterator();
                while(i1.hasNext()) {
                    Vector vFacturaGasto = (Vector)i1.next();
                    //primero realizaremos algunas comprobaciones...
                    String sAux2 = ((Value)vFacturaGasto.elementAt(9)).getText().trim();
                    sAux2 = MaskFormatter2.formatWithMask(sAux2, fCuenta);
                    // The category account in column 9 must fill the mask width once formatted.
                    // Column 10 equal to "0" selects the message for an expense without a
                    // category. Answer 1 skips this invoice, 2 or -1 ends the run, and any other
                    // answer carries on posting it.
                    if (sAux2.length() != iLongitudCuenta) {
                        String sMensaje = "";
                        if (((Value)vFacturaGasto.elementAt(10)).getText().equals("0")) {
                            sMensaje = Messages.format("gasto1SinCategoriaSinCuenta", new String[] { ((Value)vFacturaGasto.elementAt(1)).getText() });
                        } else {
                            sMensaje = Messages.format("gasto1ConCategoria2CuentaIncorrecta", new String[] { ((Value)vFacturaGasto.elementAt(1)).getText(), ((Value)vFacturaGasto.elementAt(10)).getText() });
                        }
                        int resultado = Dialogs.showOptionDialog(pdDialogo, sMensaje, Messages.get("aviso"), 4298, checkBoxPanel);
                        switch(resultado) {
                            case 1: pdDialogo.reset(); continue;
                            case 2: case -1: pdDialogo.close(); return;
                        }
                    }
                    //Dependiendo del valor del parámetro modificaremos la fecha utilizada para el asiento
                    CalendarDate dFecha;
                    switch(iDateType) {
                        case 2: dFecha = (CalendarDate)vFacturaGasto.elementAt(17); break;
                        case 3: dFecha = (CalendarDate)vFacturaGasto.elementAt(18); break;
                        default: dFecha = (CalendarDate)vFacturaGasto.elementAt(2); break;
                    }
                    // An entry date on or before a non-empty opening date goes to
                    // showDateConflictDialog. A null result ends the run, an empty date skips this
                    // invoice, and any other date replaces dFecha. All prompts come before the
                    // header insert, so a skipped invoice leaves no partial entry.
                    if (!dApertura.isEmpty() && dApertura.compareWith(dFecha) >= 0) {
                        dFecha = showDateConflictDialog(pdDialogo, dFecha, dApertura);
                        if (dFecha == null) {
                            pdDialogo.close();
                            return;
                        } else if (dFecha.isEmpty()) {
                            pdDialogo.reset();
                            continue;
                        }
                    }

                    // These settings are read again for every invoice.
                    boolean bEscribirLeyenda = ((Boolean)ValueCache.getByName("cont_fac_g_esc_leyenda").getValue()).booleanValue();
                    boolean bEscribirSerie = ((Boolean)ValueCache.getByName("cont_fac_g_esc_serie").getValue()).booleanValue();
                    boolean bEscribirCodigo = ((Boolean)ValueCache.getByName("cont_fac_g_esc_codigo").getValue()).booleanValue();
                    boolean bEscribirReferencia = ((Boolean)ValueCache.getByName("cont_fac_g_esc_referencia").getValue()).booleanValue();
                    boolean bEscribirProveedor = ((Boolean)ValueCache.getByName("cont_fac_g_esc_acreedor").getValue()).booleanValue();
                    // With every flag on, series "A", code 15 and reference "R7", the legend is
                    // the gasto text, a space, then "A:15 / R7", and after the trim " - " plus the
                    // creditor name. The series is joined to the code without a space. "/ " only
                    // appears when both code and reference are written and the reference is not
                    // blank.
                    String sLeyendaAsiento = "";
                    if (bEscribirLeyenda) {
                        sLeyendaAsiento += Messages.get("gasto") + " ";
                    }
                    if (bEscribirSerie) {
                        if (!((Value)vFacturaGasto.elementAt(15)).getText().trim().isEmpty()) {
                            sLeyendaAsiento += ((Value)vFacturaGasto.elementAt(15)).getText().trim() + ":";
                        }
                    }
                    if (bEscribirCodigo) {
                        sLeyendaAsiento += ((Value)vFacturaGasto.elementAt(1)).getText() + " ";
                    }
                    if (bEscribirCodigo && bEscribirReferencia && !((Value)vFacturaGasto.elementAt(8)).getText().trim().isEmpty()) {
                        sLeyendaAsiento += "/ ";
                    }
                    if (bEscribirReferencia) {
                        if (!((Value)vFacturaGasto.elementAt(8)).getText().trim().isEmpty()) {
                            sLeyendaAsiento += ((Value)vFacturaGasto.elementAt(8)).getText().trim();
                        }
                    }
                    sLeyendaAsiento = sLeyendaAsiento.trim();
                    // The credit line uses the legend without the creditor name.
                    String sLeyendaContrapartida = sLeyendaAsiento;
                    if (bEscribirProveedor) {
                        sLeyendaAsiento += " - " + ((Value)vFacturaGasto.elementAt(16)).getText();
                    }
                    // ahora el registro de cabecera
                    LongValue liQuienAnota = ((ReferenceValue)vFacturaGasto.elementAt(12)).getKey();
                    // A category journal key below 1 falls back to cont_fac_g_diario.
                    if (liQuienAnota.longValue() < 1L) {
                        liQuienAnota = liDiario;
                    }
                    Vector vCamposLineaCuenta = new Vector();
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(0));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(1));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(5));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(3));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(4));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(18));
                    vCamposLineaCuenta.add(JournalEntries.getInstance().getField(14));

                    Vector vValoresLineaCuenta = new Vector();
                    vValoresLineaCuenta.add(lvLibro);
                    vValoresLineaCuenta.add(dFecha);
                    vValoresLineaCuenta.add(new TextValue(sLeyendaAsiento));
                    vValoresLineaCuenta.add(new LongValue(3L));
                    vValoresLineaCuenta.add(liQuienAnota);
                    vValoresLineaCuenta.add((Value)vFacturaGasto.elementAt(0));
                    vValoresLineaCuenta.add(new BooleanValue(false));

                    // The header is inserted before auto-commit is turned off, so it is written on
                    // its own. The ledger and VAT lines that follow run with auto-commit off until
                    // it is switched back on at the end of this invoice.
                    LongValue refAsiento = DatabaseSession.getInstance().insert(JournalEntries.getInstance(), vCamposLineaCuenta, vValoresLineaCuenta, true);
                    DatabaseSession.getInstance().setAutoCommit(false);

                    //ahora el apunte
                    Vector vCamposApuntes = new Vector();
                    vCamposApuntes.add(LedgerEntry.getInstance().getField(0));
                    vCamposApuntes.add(LedgerEntry.getInstance().getField(1));
                    vCamposApuntes.add(LedgerEntry.getInstance().getField(2));
                    vCamposApuntes.add(LedgerEntry.getInstance().getField(3));
                    vCamposApuntes.add(LedgerEntry.getInstance().getField(4));

                    //Enviamos a crear el apunte de haber
                    String sRegistroAcreedor = sCuentaAcreedores + TextUtils.padLeft(((ReferenceValue)vFacturaGasto.elementAt(6)).getCode().getText(), '0', iLongitudCuenta - sCuentaAcreedores.length());
                    //si se ha especificado una cuenta personalizada la utilizaremos
                    sAux2 = MaskFormatter2.formatWithMask(((Value)vFacturaGasto.elementAt(13)).getText().trim(), fCuenta);
                    // The creditor account is built from the configured prefix plus the creditor's
                    // code, left-padded with '0' to the full width. With a 6-character prefix and
                    // a width of 10, creditor code 25 gives the prefix followed by 0025. A
                    // creditor account in column 13 that fills the width replaces it.
                    if (sAux2.length() == iLongitudCuenta) {
                        sRegistroAcreedor = sAux2;
                    }
                    Vector vFiltrosAcreedor = new Vector();
                    vFiltrosAcreedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sRegistroAcreedor)));
                    vFiltrosAcreedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                    Vector vResultadoAcreedor = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosAcreedor);
                    LongValue liCuentaAcreedor;
                    if (vResultadoAcreedor.size() == 1) {
                        liCuentaAcreedor = (LongValue)vResultadoAcreedor.firstElement();
                    } else {
                        // findOrCreateRecord runs with auto-commit on, and auto-commit is turned
                        // off again straight after, so the rest of this invoice's lines keep going
                        // into the open unit. Every lookup below that may create an account uses
                        // the same bracket; keep it when adding one.
                        DatabaseSession.getInstance().setAutoCommit(true);
                        liCuentaAcreedor = findOrCreateRecord(sRegistroAcreedor, ((ReferenceValue)vFacturaGasto.elementAt(6)).getDescription().getText(), lvLibro);
                        DatabaseSession.getInstance().setAutoCommit(false);
                    }

                    //crearemos el registro
                    Vector vValoresApuntes = new Vector();
                    vValoresApuntes.add(refAsiento);
                    vValoresApuntes.add(liCuentaAcreedor);
                    vValoresApuntes.add(liCuentaAcreedores);
                    vValoresApuntes.add(new TextValue(sLeyendaContrapartida));
                    ((DecimalValue)vFacturaGasto.elementAt(3)).negate();
                    // The total is negated on the row's own value just before it is posted. The
                    // creditor line therefore carries the total with its sign reversed, and any
                    // later read of column 3 in this row sees the reversed sign.
                    vValoresApuntes.add((Value)vFacturaGasto.elementAt(3));

                    //insertamos finalmente el registro
                    DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);

                    //seleccionamos el desglose de IVA del gasto
                    Vector vDatosCampos = new Vector();
                    vDatosCampos.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInvoiceBreakdown().getField(2)));   //0
                    vDatosCampos.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInvoiceBreakdown().getField(1)));   //1
                    vDatosCampos.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInvoiceBreakdown().getField(4)));   //2

                    // además necesitamos filtrar por el gasto
                    Vector vDatosFiltros = new Vector();
                    vDatosFiltros.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInvoiceBreakdown().getField(0)),(Value)vFacturaGasto.elementAt(0)));

                    Vector vDatosLineas = DatabaseSession.getInstance().select(ExpenseInvoiceBreakdownDef.getInvoiceBreakdown(), vDatosCampos, vDatosFiltros);
                    // las líneas sin cuenta propia se llevan juntas a la cuenta de la categoría
                    boolean bLineaSinCuenta = false;
                    // dvSumaBases is the object held in column 4 of this row. add and subtract are
                    // called on it directly and their results are not kept. Whatever it holds
                    // after the line loop is what the category line posts.
                    DecimalValue dvSumaBases = (DecimalValue)vFacturaGasto.elementAt(4);
                    // vLineas holds the lines of all requested invoices, sorted by invoice. This
                    // loop scans all of them and keeps only those whose column 0 matches this
                    // invoice id, so it does not depend on that order.
                    Iterator j = vLineas.iterator();
                    while(j.hasNext()) {
                        Vector vLineaActual = (Vector)j.next();
                        if (((Value)vFacturaGasto.elementAt(0)).equals(vLineaActual.firstElement())) {
                            DecimalValue dvBaseDebe = (DecimalValue)vLineaActual.elementAt(1);
                            CurrencyValue cAux1 = (CurrencyValue)vLineaActual.elementAt(4);
                            CurrencyValue cAux2 = (CurrencyValue)vLineaActual.elementAt(5);
                            // Lines whose column 4 percentage is not 10000 (100%) and whose
                            // concept key is above zero get an extra amount added to their base.
                            // Each percentage is multiplied by 100 before use, so 10000 becomes
                            // 1000000. lTemp is the base times the column 5 percentage. dvTemp is
                            // lTemp minus lTemp times the column 4 percentage. Taking 10000 as
                            // 100%, a base of 100.00 with column 5 at 2100 and column 4 at 5000
                            // gives lTemp 21.00 and dvTemp 21.00 - 10.50 = 10.50, so the line base
                            // becomes 110.50. The same amount goes into dvSumaBases, so the
                            // category remainder stays in step.
                            if (cAux1.getCents().longValue() != 10000L && (Long)((Value)vLineaActual.elementAt(6)).getValue() > 0L) {
                                long lTemp = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(dvBaseDebe.getAmount(), Long.valueOf(cAux2.getCents().longValue() * 100L)).longValue(), dvSumaBases.getDecimals()).getAmount();
                                DecimalValue dvTemp = FixedPointMath.fromMicros(lTemp - FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(lTemp), Long.valueOf(cAux1.getCents().longValue() * 100L)).longValue(), dvSumaBases.getDecimals()).getAmount().longValue(), dvSumaBases.getDecimals());
                                dvBaseDebe.add(dvTemp);
                                dvSumaBases.add(dvTemp);
                            }

                            // A line with its own concept account is posted on its own with the
                            // debit concept, and its base is then subtracted from dvSumaBases. If
                            // the account is not found exactly once and the formatted code does
                            // not fill the width, liCuentaApunte stays 0 and the line is inserted
                            // with it.
                            if (!((Value)vLineaActual.elementAt(2)).getText().trim().isEmpty()) {
                                LongValue liCuentaApunte = new LongValue(0L);
                                String sCuentaLinea = MaskFormatter2.formatWithMask(((Value)vLineaActual.elementAt(2)).getText().trim(), fCuenta);
                                Vector vFiltrosLinea = new Vector();
                                vFiltrosLinea.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaLinea)));
                                vFiltrosLinea.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                                Vector vResultadoLinea = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosLinea);
                                if (vResultadoLinea.size() == 1) {
                                    liCuentaApunte = (LongValue)vResultadoLinea.firstElement();
                                } else if (sCuentaLinea.length() == iLongitudCuenta) {
                                    DatabaseSession.getInstance().setAutoCommit(true);
                                    liCuentaApunte = findOrCreateRecord(sCuentaLinea, ((Value)vLineaActual.elementAt(3)).getText(), lvLibro);
                                    DatabaseSession.getInstance().setAutoCommit(false);
                                }

                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(liCuentaApunte);
                                vValoresApuntes.add(liCuentaDebe);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                vValoresApuntes.add(dvBaseDebe);

                                //insertamos el apunte en el libro
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                                dvSumaBases.subtract(dvBaseDebe);
                                continue;
                            }
                            bLineaSinCuenta = true;
                        }
                    }
                    // Posted only when at least one line had no account of its own, so an invoice
                    // with no lines gets no base line at all. The category account is looked up
                    // the same way, and with no single match and the wrong width its id stays 0.
                    if (bLineaSinCuenta) {
                        LongValue liCuentaApunte = new LongValue(0L);
                        String sCuentaCategoria = MaskFormatter2.formatWithMask(((Value)vFacturaGasto.elementAt(9)).getText().trim(), fCuenta);
                        Vector vFiltrosCategoria = new Vector();
                        vFiltrosCategoria.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaCategoria)));
                        vFiltrosCategoria.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                        Vector vResultadoCategoria = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosCategoria);
                        if (vResultadoCategoria.size() == 1) {
                            liCuentaApunte = (LongValue)vResultadoCategoria.firstElement();
                        } else if (sCuentaCategoria.length() == iLongitudCuenta) {
                            DatabaseSession.getInstance().setAutoCommit(true);
                            liCuentaApunte = findOrCreateRecord(sCuentaCategoria, ((Value)vFacturaGasto.elementAt(11)).getText(), lvLibro);
                            DatabaseSession.getInstance().setAutoCommit(false);
                        }
                        vValoresApuntes = new Vector();
                        vValoresApuntes.add(refAsiento);
                        vValoresApuntes.add(liCuentaApunte);
                        vValoresApuntes.add(liCuentaDebe);
                        vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                        vValoresApuntes.add(dvSumaBases);
                        DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                    }

                    // Setting 2 or 4 posts one VAT line per breakdown row with a non-zero quota.
                    // Any other value posts a single line with the sum of all quotas, and nothing
                    // when that sum is zero.
                    int iTipoSeparaBases = ((Long)ValueCache.getByName("cont_fac_g_separar_bases").getValue()).intValue();
                    switch (iTipoSeparaBases) {
                        case 2: case 4:
                            // una línea de IVA por cada tipo del desglose; con la opción 4 cada tipo va a su propia cuenta
                            Iterator k = vDatosLineas.iterator();
                            while(k.hasNext()) {
                                Vector vIva = (Vector)k.next();
                                if (((Long)((Value)vIva.elementAt(2)).getValue()).longValue() != 0L) {
                                    LongValue liCuentaIvaLinea = lCuentaIva;
                                    if (iTipoSeparaBases == 4) {
                                        String sPrefijoIva = padToLength(sCuentaIva, iDiferenciaLongitud);
                                        // The rate in column 1 is divided by 100 with integer
                                        // division, so 2100 gives 21 and 1050 gives 10. The
                                        // per-rate account is the VAT prefix followed by that rate
                                        // left-padded with '0' to the full width.
                                        long lTipoIva = (Long)((Value)vIva.elementAt(1)).getValue() / 100L;
                                        int iRelleno = iLongitudCuenta - sPrefijoIva.length();
                                        String sCuentaTipoIva = sPrefijoIva + TextUtils.padLeft(String.valueOf(lTipoIva), '0', iRelleno);
                                        Vector vFiltrosTipoIva = new Vector();
                                        vFiltrosTipoIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaTipoIva)));
                                        vFiltrosTipoIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                                        Vector vResultadoTipoIva = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosTipoIva);
                                        if (vResultadoTipoIva.size() == 1) {
                                            liCuentaIvaLinea = (LongValue)vResultadoTipoIva.firstElement();
                                        } else {
                                            DatabaseSession.getInstance().setAutoCommit(true);
                                            liCuentaIvaLinea = findOrCreateRecord(sCuentaTipoIva, Messages.get("IVA") + " " + lTipoIva, lvLibro);
                                            DatabaseSession.getInstance().setAutoCommit(false);
                                        }
                                    }

                                    vValoresApuntes = new Vector();
                                    vValoresApuntes.add(refAsiento);
                                    vValoresApuntes.add(liCuentaIvaLinea);
                                    vValoresApuntes.add(liCuentaDebe);
                                    vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                    vValoresApuntes.add((Value)vIva.elementAt(2));
                                    DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                                }
                            }
                            break;
                        default: {
                            // se suman todas las cuotas en una sola línea de IVA
                            DecimalValue dvAux2 = FixedPointMath.fromMicros(0L, ((DecimalValue)vFacturaGasto.elementAt(5)).getDecimals());
                            // The sum starts at zero with the decimals of the invoice's VAT quota
                            // column.
                            Iterator j2 = vDatosLineas.iterator();
                            while(j2.hasNext()) {
                                Vector vIva = (Vector)j2.next();
                                dvAux2.add((DecimalValue)vIva.elementAt(2));
                            }
                            if (dvAux2.getAmount().longValue() != 0L) {
                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(lCuentaIva);
                                vValoresApuntes.add(liCuentaDebe);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                vValoresApuntes.add(dvAux2);
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                            }
                            break;
                        }
                    }

                    // Si hay retención hacemos el asiento
                    if (((Long)((Value)vFacturaGasto.elementAt(7)).getValue()).longValue() != 0L) {
                        // A non-zero retention in column 7 is posted to the retentions account
                        // with the credit concept. Like the total, it is negated on the row's own
                        // value before insertion.
                        vValoresApuntes = new Vector();
                        vValoresApuntes.add(refAsiento);
                        vValoresApuntes.add(liCuentaRetenciones);
                        vValoresApuntes.add(liCuentaAcreedores);
                        vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                        ((DecimalValue)vFacturaGasto.elementAt(7)).negate();
                        vValoresApuntes.add((Value)vFacturaGasto.elementAt(7));
                        DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                    }
                    //intracomunitaria
                    if (((Long)((Value)vFacturaGasto.elementAt(19)).getValue()).longValue() == 6L && ((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue() != 0L) {
                        //Calculamos las cuentas IVA Devengado y deducible
                        String sCuentaIvaDevengado = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_intra_devengado").getText(), fCuenta);

                        // For operation type 6 with a non-zero quota in column 20, two lines are
                        // written. The negated quota goes to the devengado account with the credit
                        // concept, and the quota as is goes to the deducible account with the
                        // debit concept, so the two cancel out. Each account must fill the mask
                        // width; if the devengado account does not, neither line is posted. Here
                        // several matches take the first, unlike the exactly-one checks above.
                        if (sCuentaIvaDevengado.length() == iLongitudCuenta) {
                            Vector vFiltrosDevengado = new Vector();
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDevengado)));
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                            Vector vDatosCuentas = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDevengado);
                            LongValue liCuentaIvaDevengado;
                            if (vDatosCuentas.size() > 0) {
                                liCuentaIvaDevengado = (LongValue)vDatosCuentas.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                liCuentaIvaDevengado = findOrCreateRecord(sCuentaIvaDevengado, Messages.get("IVAIntracomunitarioDevengado"), lvLibro);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }

                            String sCuentaIvaDeducible = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_intra_deducible").getText(), fCuenta);

                            if (sCuentaIvaDeducible.length() == iLongitudCuenta) {
                                Vector vFiltrosDeducible = new Vector();
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDeducible)));
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                                Vector vDatosCuentasDeducible = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDeducible);
                                LongValue liCuentaIvaDeducible;
                                if (vDatosCuentasDeducible.size() > 0) {
                                    liCuentaIvaDeducible = (LongValue)vDatosCuentasDeducible.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setAutoCommit(true);
                                    liCuentaIvaDeducible = findOrCreateRecord(sCuentaIvaDeducible, Messages.get("IVAIntracomunitarioDeducible"), lvLibro);
                                    DatabaseSession.getInstance().setAutoCommit(false);
                                }

                                // creamos el apunte para la cuenta devengada
                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(liCuentaIvaDevengado);
                                vValoresApuntes.add(liCuentaAcreedores);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                // fromMicros builds a new value from the negated amount, so column
                                // 20 keeps its sign and is posted unchanged on the deducible line.
                                // Negating column 20 in place, as with the total, would flip both
                                // lines.
                                vValoresApuntes.add(FixedPointMath.fromMicros(-((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue(), ((DecimalValue)vFacturaGasto.elementAt(20)).getDecimals()));
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                                // creamos el apunte para la cuenta Deducible
                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(liCuentaIvaDeducible);
                                vValoresApuntes.add(liCuentaDebe);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                vValoresApuntes.add((Value)vFacturaGasto.elementAt(20));
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                            }
                        }
                    }
                    //extracomunitaria
                    if (((Long)((Value)vFacturaGasto.elementAt(19)).getValue()).longValue() == 10L && ((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue() != 0L) {
                        //Calculamos las cuentas IVA Devengado y deducible
                        String sCuentaIvaDevengado = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_extra_devengado").getText(), fCuenta);
                        // Same two lines as the type 6 block, for operation type 10 with its own
                        // pair of settings.
                        if (sCuentaIvaDevengado.length() == iLongitudCuenta) {
                            Vector vFiltrosDevengado = new Vector();
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDevengado)));
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                            Vector vDatosCuentas = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDevengado);
                            LongValue liCuentaIvaDevengado;
                            if (vDatosCuentas.size() > 0) {
                                liCuentaIvaDevengado = (LongValue)vDatosCuentas.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                liCuentaIvaDevengado = findOrCreateRecord(sCuentaIvaDevengado, Messages.get("IVAExtracomunitarioDevengado"), lvLibro);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }

                            String sCuentaIvaDeducible = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_extra_deducible").getText(), fCuenta);

                            if (sCuentaIvaDeducible.length() == iLongitudCuenta) {
                                Vector vFiltrosDeducible = new Vector();
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDeducible)));
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                                Vector vDatosCuentasDeducible = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDeducible);
                                LongValue liCuentaIvaDeducible;
                                if (vDatosCuentasDeducible.size() > 0) {
                                    liCuentaIvaDeducible = (LongValue)vDatosCuentasDeducible.firstElement();
                                } else {
                                    DatabaseSession.getInstance().setAutoCommit(true);
                                    liCuentaIvaDeducible = findOrCreateRecord(sCuentaIvaDeducible, Messages.get("IVAExtracomunitarioDeducible"), lvLibro);
                                    DatabaseSession.getInstance().setAutoCommit(false);
                                }

                                // creamos el apunte para la cuenta devengada
                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(liCuentaIvaDevengado);
                                vValoresApuntes.add(liCuentaAcreedores);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                vValoresApuntes.add(FixedPointMath.fromMicros(-((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue(), ((DecimalValue)vFacturaGasto.elementAt(20)).getDecimals()));
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                                // creamos el apunte para la cuenta Deducible
                                vValoresApuntes = new Vector();
                                vValoresApuntes.add(refAsiento);
                                vValoresApuntes.add(liCuentaIvaDeducible);
                                vValoresApuntes.add(liCuentaDebe);
                                vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                                vValoresApuntes.add((Value)vFacturaGasto.elementAt(20));
                                DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                            }
                        }
                    }
                    //inversión del sujeto pasivo
                    if (((Long)((Value)vFacturaGasto.elementAt(19)).getValue()).longValue() == 15L && ((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue() != 0L) {
                        //Calculamos las cuentas IVA Devengado y deducible
                        String sCuentaIvaDevengado = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_isp_devengado").getText(), fCuenta);
                        String sCuentaIvaDeducible = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_g_cuenta_iva_isp_deducible").getText(), fCuenta);

                        // For type 15 both accounts are checked before either lookup, and the
                        // deducible line is inserted before the devengado line.
                        if (sCuentaIvaDevengado.length() == iLongitudCuenta && sCuentaIvaDeducible.length() == iLongitudCuenta) {
                            // creamos el apunte para la cuenta Deducible
                            Vector vFiltrosDeducible = new Vector();
                            vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDeducible)));
                            vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                            Vector vResultadoDeducible = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDeducible);
                            LongValue liCuentaIvaDeducible;
                            if (!vResultadoDeducible.isEmpty()) {
                                liCuentaIvaDeducible = (LongValue)vResultadoDeducible.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                liCuentaIvaDeducible = findOrCreateRecord(sCuentaIvaDeducible, Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDeducible"), lvLibro);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }

                            vValoresApuntes = new Vector();
                            vValoresApuntes.add(refAsiento);
                            vValoresApuntes.add(liCuentaIvaDeducible);
                            vValoresApuntes.add(liCuentaDebe);
                            vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                            vValoresApuntes.add((Value)vFacturaGasto.elementAt(20));
                            DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);

                            Vector vFiltrosDevengado = new Vector();
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new NumericValue(sCuentaIvaDevengado)));
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getBookField()),lvLibro));
                            Vector vResultadoDevengado = DatabaseSession.getInstance().findIds(AccountTable.getInstance(), vFiltrosDevengado);
                            LongValue liCuentaIvaDevengado;
                            if (!vResultadoDevengado.isEmpty()) {
                                liCuentaIvaDevengado = (LongValue)vResultadoDevengado.firstElement();
                            } else {
                                DatabaseSession.getInstance().setAutoCommit(true);
                                liCuentaIvaDevengado = findOrCreateRecord(sCuentaIvaDevengado, Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDevengado"), lvLibro);
                                DatabaseSession.getInstance().setAutoCommit(false);
                            }
                            // y creamos el apunte para la cuenta devengada
                            vValoresApuntes = new Vector();
                            vValoresApuntes.add(refAsiento);
                            vValoresApuntes.add(liCuentaIvaDevengado);
                            vValoresApuntes.add(liCuentaAcreedores);
                            vValoresApuntes.add(new TextValue(sLeyendaAsiento));
                            vValoresApuntes.add(FixedPointMath.fromMicros(-((Long)((Value)vFacturaGasto.elementAt(20)).getValue()).longValue(), ((DecimalValue)vFacturaGasto.elementAt(20)).getDecimals()));
                            DatabaseSession.getInstance().insert(LedgerEntry.getInstance(), vCamposApuntes, vValoresApuntes, false);
                        }
                    }
                    //guardamos el desglose de IVA del asiento
                    Vector vCamposVatLines = new Vector();
                    vCamposVatLines.add(VatLines.getVatLines().getField(0));
                    vCamposVatLines.add(VatLines.getVatLines().getField(4));
                    vCamposVatLines.add(VatLines.getVatLines().getField(1));
                    vCamposVatLines.add(VatLines.getVatLines().getField(2));
                    vCamposVatLines.add(VatLines.getVatLines().getField(3));

                    Iterator j3 = vDatosLineas.iterator();
                    while(j3.hasNext()) {
                        Vector vAux = (Vector)j3.next();
                        Vector vFormulario = new Vector();
                        vFormulario.add(refAsiento);
                        if (((Long)((Value)vFacturaGasto.elementAt(19)).getValue()).longValue() == 6L) {
                            vFormulario.add(new LongValue(5L));
                        } else {
                            vFormulario.add(new LongValue(3L));
                        }
                        vFormulario.add((Value)vAux.elementAt(0));
                        // The rate is stored as cents times 10000 with the same decimals, so a
                        // rate of 2100 becomes 21000000.
                        vFormulario.add(new DecimalValue(((CurrencyValue)vAux.elementAt(1)).getCents().longValue() * 10000L, ((CurrencyValue)vAux.elementAt(1)).getDecimals()));
                        vFormulario.add((Value)vAux.elementAt(2));

                        DatabaseSession.getInstance().insert(VatLines.getVatLines(), vCamposVatLines, vFormulario, false);
                    }
                    //actualizamos la barra de progreso
                    pdDialogo.reset();
                    // Auto-commit goes back on after each posted invoice, closing the unit opened
                    // after the header insert.
                    DatabaseSession.getInstance().setAutoCommit(true);
                }
                pdDialogo.close();
                if (afterAction != null) {
                    SwingUtilities.invokeLater(() -> afterAction.actionPerformed(null));
                }
            });
            thread.start();
        } else {
            if (afterAction != null) {
                afterAction.actionPerformed(null);
            }
        }
    }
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
        v_rubricRecords.add (new FilterCondition (AccountingTable.getInstance ()
            .getField (8) ) );
        // Holds the company's limit date from field 8. Entry dates up to it are not accepted as
        // they stand.
        CalendarDate v_limitDate = (CalendarDate) DatabaseSession.getInstance ()
            .readRecord (AccountingTable.getInstance (), v_rubricRecords, p_companyId)
            .firstElement ();

        // Determine the length of an account code.
        CodeField v_expenseAccountMaskRubric = AccountTable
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
            new FilterCondition (ConceptTable.getInstance ()
                .getCodeField () ),
            new NumericValue (v_valueConfigConceptDebitId) ) );
        v_whereStrings.add (new FilterNode (
            new FilterCondition (ConceptTable.getInstance ()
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
            new FilterCondition (ConceptTable.getInstance ()
                .getCodeField () ),
            new NumericValue (v_idValueConceptCredit) ) );
        v_whereStrings.add (new FilterNode (
            new FilterCondition (ConceptTable.getInstance ()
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
        FilterList v_recordsLimits = new FilterList ();
        Section v_entryRubric;
        // The direction selects both the amortization table and the entry field that stores the
        // record id.
        if (p_valueDirectionIsPayable)
        {
            v_entryRubric = FiscalAmortizationLineTable.getInstance ();
        }
        else
        {
            v_entryRubric = AccountingAmortizationLineTable.getInstance ();
        }
        v_recordsLimits.addCriterion ( (ListField) v_entryRubric.getField (0), Boolean.valueOf (true) );
        Vector v_markedFieldRubrics = new Vector ();
        // The order of these columns fixes the indexes read in the loop: 0 record id, 1 field 0, 2
        // date, 3 amount, 4 expense account code, 5 amortization account code.
        v_markedFieldRubrics.add (new FilterCondition (v_entryRubric.getIdField () ) );
        v_markedFieldRubrics.add (new FilterCondition (v_entryRubric.getField (0) ) );
        v_markedFieldRubrics.add (new FilterCondition (v_entryRubric.getField (1) ) );
        v_markedFieldRubrics.add (new FilterCondition (v_entryRubric.getField (2) ) );
        v_markedFieldRubrics.add (new FilterCondition (FixedAssetModule.getInstance ()
            .getField (26), v_recordsLimits) );
        v_markedFieldRubrics.add (new FilterCondition (FixedAssetModule.getInstance ()
            .getField (25), v_recordsLimits) );
        v_whereStrings = new Vector ();
        // Only the records whose ids are in the given list are read.
        v_whereStrings.add (new FilterNode (
            new FilterCondition (v_entryRubric.getIdField () ), p_invoiceIdList) );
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
            CalendarDate v_entryDate;
            Vector v_subsidiaryRecord;

            for (Iterator v_iter = v_entryList.iterator (); v_iter.hasNext (); )
            {
                v_subsidiaryRecord = (Vector) v_iter.next ();

                // Record date, which becomes the entry date unless it has to be replaced.
                v_entryDate = (CalendarDate) v_subsidiaryRecord.elementAt (2);

                // A date up to the company's limit date needs a new date.
                if (!v_limitDate.isEmpty () &&
                    v_limitDate.compareTo (v_entryDate) >= 0)
                {
                    v_entryDate = showDateConflictDialog (
                        v_progress, v_entryDate, v_limitDate);

                    // A null date from the dialog aborts the whole run. Records already posted
                    // stay posted.
                    if (v_entryDate == null)
                    {
                        // Abort the amortization process.
                        v_progress.close ();
                        return;
                    }

                    // An empty date skips this record.
                    if (v_entryDate.isEmpty ())
                    {
                        v_progress.step ();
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
                    new FilterCondition (AccountTable.getInstance ()
                        .getCompanyField () ),
                    p_companyId) );
                v_accountFilters.add (new FilterNode (
                    new FilterCondition (AccountTable.getInstance ()
                        .getCodeField () ),
                    new NumericValue (v_debitAccountStringFormatted) ) );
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
                        v_progress.step ();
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
                    new FilterCondition (AccountTable.getInstance ()
                        .getCompanyField () ),
                    p_companyId) );
                v_accountFilters.add (new FilterNode (
                    new FilterCondition (AccountTable.getInstance ()
                        .getCodeField () ),
                    new NumericValue (v_creditAccountStringFormatted) ) );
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
                        v_progress.step ();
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
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (0) );
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (1) );
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (5) );
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (3) );
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (4) );
                if (p_valueDirectionIsPayable)
                {
                    v_entryFields.add (JournalEntries.getInstance ()
                        .getField (16) );
                }
                else
                {
                    v_entryFields.add (JournalEntries.getInstance ()
                        .getField (17) );
                }
                v_entryFields.add (JournalEntries.getInstance ()
                    .getField (14) );

                Vector v_entryValues = new Vector ();
                v_entryValues.add (p_companyId);
                // Either the record's own date or the one entered in the dialog.
                v_entryValues.add (v_entryDate);
                v_entryValues.add (new TextValue (v_conceptName) );
                v_entryValues.add (new LongValue (3L) );
                v_entryValues.add (v_valueConfigDailyAccountNo);
                // Id of the amortization record, stored in the direction's entry field.
                v_entryValues.add ( ( (Value) v_subsidiaryRecord.elementAt (0) ));
                v_entryValues.add (new BooleanValue (false) );

                // Insert the new entry.
                LongValue v_entryId = DatabaseSession.getInstance ().insert (JournalEntries.getInstance (),
                    v_entryFields, v_entryValues, true);
                // The entry header is inserted before auto-commit is turned off. Only the two
                // lines below are written with auto-commit off, and it is turned back on after
                // both.
                DatabaseSession
                    .getInstance ()
                    .setAutoCommit (false);

                // Insert the debit subledger record.
                v_entryFields = new Vector ();
                v_entryFields.add (LedgerEntry.fromRegistry ()
                    .getField (0) );
                v_entryFields.add (LedgerEntry.fromRegistry ()
                    .getField (1) );
                v_entryFields.add (LedgerEntry.fromRegistry ()
                    .getField (2) );
                v_entryFields.add (LedgerEntry.fromRegistry ()
                    .getField (3) );
                v_entryFields.add (LedgerEntry.fromRegistry ()
                    .getField (4) );
                v_entryValues = new Vector ();
                v_entryValues.add (v_entryId);
                v_entryValues.add (v_debitAccount);
                v_entryValues.add (f_conceptDebit);
                v_entryValues.add (new TextValue (v_conceptName) );
                v_entryValues.add ( (Value) v_subsidiaryRecord.elementAt (3) );
                DatabaseSession.getInstance ()
                    .insert (LedgerEntry.fromRegistry (), v_entryFields, v_entryValues, false);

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
                    .insert (LedgerEntry.fromRegistry (), v_entryFields, v_entryValues, false);

                // Mark an iteration as finished.
                v_progress.step ();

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

    /**
     * Contabiliza los gastos laborales indicados. Si no se da la contabilidad, se toma la del libro
     * que corresponde a sus fechas.
     */
    public static void postPayrollJournal(Vector terms, ActionListener later, LongValue cntcKey) {
        // With no accounting given, the book is chosen from the earliest and latest payroll dates
        // in terms. If none is found, the method returns without posting.
        if (cntcKey == null) {
            Vector cond = new Vector();
            cond.add(new FilterCondition(LaborExpense.getInstance().getField(1)));
      
            Vector params2 = new Vector();
            params2.add(new FilterNode(new FilterCondition(LaborExpense.getInstance().getKeyField()), terms));
            Vector rs2 = DatabaseSession.getInstance().select(LaborExpense.getInstance(), cond, params2, 0, null, null, false);
            CalendarDate someDate = null, someDate6 = null;
            for (Iterator<Vector<Value>> iter2 = rs2.iterator(); iter2.hasNext();) {
                Vector<Value> vec = iter2.next();
                // someDate keeps the smallest date and someDate6 the largest. When no record is
                // selected, both stay null.
                if ((someDate == null) || (someDate.compareWith(vec.elementAt(0)) > 0)) someDate = (CalendarDate) vec.elementAt(0);
                if ((someDate6 == null) || (someDate6.compareWith(vec.elementAt(0)) < 0)) {
                    someDate6 = (CalendarDate) vec.elementAt(0);
                }
            } 
            ReferenceValue r = selectAccountingBook(someDate, someDate6, null, false);
            if (r != null) cntcKey = r.getKey();
        } 
        final LongValue cntcKey2 = cntcKey;
        if (cntcKey2 == null) return;
      
        // Datos de contabilidad
        Vector fields = new Vector();
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
        fields.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
        // readRow returns values in the order the fields were added: field 8, then 6, then 7.
        Vector data = DatabaseSession.getInstance().readRow(AccountingTable.getInstance(), fields, cntcKey2);
        CalendarDate minAccountingDate = (CalendarDate) data.firstElement();
        CalendarDate maxAccountingDate = (CalendarDate) data.get(1);
        CalendarDate minAccountingDate2 = (CalendarDate) data.get(2);
        CodeField aiCntaCodigoSub = AccountTable.getInstance().getCodeField();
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
                    "cont_gas_lab_cuenta_sueldos_salarios").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        String ccSueldos = padToLength(ccSueldosh, cntaCodigoPadLen);
        ccSueldosh = ValueCache.getByName("cont_gas_lab_cuenta_remuneraciones").asText().trim();
        if (ccSueldosh.isEmpty()) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_remuneraciones").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        final String ccRemunerac = padToLength(ccSueldosh, cntaCodigoPadLen);
        final LongValue dailyConcKey = (LongValue) ValueCache.getByName("cont_gas_lab_concepto_diario");
        String ccSegSoc = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_seg_soc_acreedora").asText(), aiCntaCodigoSub);
        // Fixed accounts must format to exactly the full code width. Otherwise the settings error
        // is shown, later is called and nothing is posted.
        if (ccSegSoc.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_seg_soc_acreedora").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params3 = new Vector();
        params3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccSegSoc)));
        params3.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs3 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params3);
        LongValue segSocCacKey;
        // An account is reused only when exactly one matches both code and accounting. When none
        // or several match, the code goes to findOrCreateRecord. The same rule applies to every
        // fixed account below.
        if (rs3.size() == 1) segSocCacKey = (LongValue) rs3.firstElement();
        else segSocCacKey = findOrCreateRecord(ccSegSoc, Messages.get("seguridadSocialAcreedora"), cntcKey2);
        
        String ccRetenc = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_retenciones_emple").asText(), aiCntaCodigoSub);
        if (ccRetenc.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_retenciones_emple").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params4 = new Vector();
        params4.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccRetenc)));
        params4.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs4 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params4);
        LongValue retencCacKey;
        if (rs4.size() == 1) {
            retencCacKey = (LongValue) rs4.firstElement();
        } else {
            retencCacKey = findOrCreateRecord(ccRetenc, Messages.get("retenciones"), cntcKey2);
        }
        String ccsegSocHeader = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_seg_soc_empresa").asText(), aiCntaCodigoSub);
        if (ccsegSocHeader.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_seg_soc_empresa").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params5 = new Vector();
        params5.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccsegSocHeader)));
        params5.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs5 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params5);
        LongValue eSegSocCacKey;
        if (rs5.size() == 1) {
            eSegSocCacKey = (LongValue) rs5.firstElement();
        }
        else {
            eSegSocCacKey = findOrCreateRecord(ccsegSocHeader, Messages.get("seguridadSocialCargoEmpresa"), cntcKey2);
        }
      
        String ccBonifSs = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_bonifica_seg_soc").asText(), aiCntaCodigoSub);
        if (ccBonifSs.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_bonifica_seg_soc").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params6 = new Vector();
        params6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccBonifSs)));
        params6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs6 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params6);
        LongValue bonifSsCacKey;
        if (rs6.size() == 1) bonifSsCacKey = (LongValue) rs6.firstElement();
        else bonifSsCacKey = findOrCreateRecord(ccBonifSs, Messages.get("bonificacionSS"), cntcKey2);
      
        String ccEmbargos = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_gas_lab_cuenta_embargos").asText(), aiCntaCodigoSub);
        if (ccEmbargos.length() != cntaCodigoSubLen) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_cuenta_embargos").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        Vector params7 = new Vector();
        params7.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ccEmbargos)));
        params7.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
        Vector rs7 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params7);
        LongValue embargosCacKey;
        if (rs7.size() == 1) embargosCacKey = (LongValue) rs7.firstElement();
        else embargosCacKey = findOrCreateRecord(ccEmbargos, Messages.get("embargos"), cntcKey2);
      
        // Concepts must match exactly one record in this accounting. Unlike accounts they are
        // never created, and none or several matches abort with a settings error.
        int codConcDebe = ((Integer) ValueCache.getByName("cont_gas_lab_concepto_debe").getValue()).intValue();
        Vector params8 = new Vector();
        params8.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codConcDebe)));
        params8.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAccountingField()), cntcKey2));
        Vector fls = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), params8);
        LongValue codConcKey = null;
        if (fls.size() == 1) codConcKey = (LongValue) fls.firstElement();
      
        if (codConcKey == null) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_concepto_debe").description}), SettingsGroup.findById(155));
            if (later != null) later.actionPerformed(null);
            return;
        }
        int codConc2Debe = ((Integer) ValueCache.getByName("cont_gas_lab_concepto_haber").getValue()).intValue();
        Vector params9 = new Vector();
        params9.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(codConc2Debe)));
        params9.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAccountingField()), cntcKey2));
        Vector fls2 = DatabaseSession.getInstance().findKeys(ConceptTable.getInstance(), params9);
        LongValue codConc2Key = null;
        if (fls2.size() == 1) codConc2Key = (LongValue) fls2.firstElement();
      
        if (codConc2Key == null) {
            Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(
                    "cont_gas_lab_concepto_haber").description}), SettingsGroup.findById(155));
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
        col3.add(new FilterCondition(LaborExpense.getInstance().getKeyField()));
        col3.add(new FilterCondition(LaborExpense.getInstance().getCodeField()));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(1)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(2)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(4)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(6)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(5)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(10)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(3)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(20)));
        col3.add(new FilterCondition(LaborExpense.getInstance().getField(21)));
        Vector params10 = new Vector();
        params10.add(new FilterNode(new FilterCondition(LaborExpense.getInstance().getKeyField()), terms));
        Vector fls3 = DatabaseSession.getInstance().select((Section) LaborExpense.getInstance(), col3, params10);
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
        final LongValue codConcKey2 = codConcKey;
        final LongValue codConc2Key2 = codConc2Key;
        // Posting runs on a background thread, so this method returns before any entry exists.
        // Callers must rely on later, which is run on the Swing event thread once all records are
        // processed.
        new Thread(() -> {
            for (Vector vec : (Vector<Vector>) fls3) {
                CalendarDate pDate = (CalendarDate) vec.elementAt(2);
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
                vNombreCol4.add(JournalEntries.getInstance().getField(0));
                vNombreCol4.add(JournalEntries.getInstance().getField(1));
                vNombreCol4.add(JournalEntries.getInstance().getField(5));
                vNombreCol4.add(JournalEntries.getInstance().getField(3));
                vNombreCol4.add(JournalEntries.getInstance().getField(4));
                vNombreCol4.add(JournalEntries.getInstance().getField(21));
                vNombreCol4.add(JournalEntries.getInstance().getField(14));
                Vector vValorCol4 = new Vector();
                vValorCol4.add(cntcKey2);
                vValorCol4.add(pDate);
                vValorCol4.add(new TextValue(concept));
                vValorCol4.add(new LongValue(3L));
                vValorCol4.add(dailyConcKey);
                vValorCol4.add((Value) vec.elementAt(0));
                vValorCol4.add(new BooleanValue(false));
                // The entry header is inserted while auto-commit is still on. Its lines are then
                // inserted with auto-commit off until it is switched back on at the end of the
                // record.
                final LongValue lCtamCodigo = DatabaseSession.getInstance().insert(JournalEntries.getInstance(), vNombreCol4, vValorCol4, true);

                // Apuntes del asiento
                DatabaseSession.getInstance().setAutoCommit(false);
                Vector vNombresCol5 = new Vector();
                vNombresCol5.add(LedgerEntry.fromRegistry().getField(0));
                vNombresCol5.add(LedgerEntry.fromRegistry().getField(1));
                vNombresCol5.add(LedgerEntry.fromRegistry().getField(2));
                vNombresCol5.add(LedgerEntry.fromRegistry().getField(3));
                vNombresCol5.add(LedgerEntry.fromRegistry().getField(4));

                // Every computed credit amount uses the decimals of the field-4 amount. The debit
                // lines reuse the stored values unchanged.
                int decimals = ((DecimalValue) vec.elementAt(4)).getDecimals();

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
                Vector rsCuenta = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params);
                final LongValue cuenta;
                if (rsCuenta.size() == 1) {
                    cuenta = (LongValue) rsCuenta.firstElement();
                } else {
                    // Auto-commit is switched on only while the missing account is created, then
                    // off again for the remaining lines of this entry.
                    DatabaseSession.getInstance().setAutoCommit(true);
                    cuenta = findOrCreateRecord(pccSueldos, ((ReferenceValue) vec.elementAt(3)).getTag().asText(), cntcKey2);
                    DatabaseSession.getInstance().setAutoCommit(false);
                }
                Vector vValorCol5 = new Vector();
                vValorCol5.add(lCtamCodigo);
                vValorCol5.add(cuenta);
                vValorCol5.add(codConcKey2);
                vValorCol5.add(new TextValue(concept));
                vValorCol5.add((Value) vec.elementAt(4));
                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol5, false);

                // Haber record 2: Enlace remuneraciones
                String pccRemun = ccRemunerac + TextUtils.padLeft(((ReferenceValue) vec.elementAt(3)).getRange().asText(), '0',
                        cntaCodigoSubLen - ccRemunerac.length());
                // This builds the same per-worker code as for salaries, but on the remuneration
                // base account.
                Vector params2 = new Vector();
                params2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(pccRemun)));
                params2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAccountingField()), cntcKey2));
                Vector rsCuenta2 = DatabaseSession.getInstance().findKeys(AccountTable.getInstance(), params2);
                final LongValue cuenta2;
                if (rsCuenta2.size() == 1) {
                    cuenta2 = (LongValue) rsCuenta2.firstElement();
                } else {
                    DatabaseSession.getInstance().setAutoCommit(true);
                    cuenta2 = findOrCreateRecord(pccRemun, ((ReferenceValue) vec.elementAt(3)).getTag().asText(), cntcKey2);
                    DatabaseSession.getInstance().setAutoCommit(false);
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
                vValorCol52.add(FixedPointMath.fromMicros(-((DecimalValue) vec.elementAt(4)).getAmount().longValue() +
                        ((DecimalValue) vec.elementAt(5)).getAmount().longValue() +
                        ((DecimalValue) vec.elementAt(7)).getAmount().longValue() +
                        ((DecimalValue) vec.elementAt(10)).getAmount().longValue(), decimals));
                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol52, false);

                // Haber: seg. social acreedora, bonificaciones y retenciones
                Vector vValorCol53 = new Vector();
                vValorCol53.add(lCtamCodigo);
                vValorCol53.add(segSocCacKey);
                vValorCol53.add(codConc2Key2);
                vValorCol53.add(new TextValue(concept2));
                // This amount includes the bonus (field 20) with the opposite sign to the separate
                // bonus line. The entry therefore stays balanced whether or not that line is
                // written.
                vValorCol53.add(FixedPointMath.fromMicros(-((DecimalValue) vec.elementAt(5)).getAmount().longValue() -
                        ((DecimalValue) vec.elementAt(6)).getAmount().longValue() +
                        ((DecimalValue) vec.elementAt(9)).getAmount().longValue(), decimals));
                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol53, false);
                // The bonus, withholding and garnishment lines are written only when their amount
                // is nonzero. Dropping one of them is balanced only because a zero amount adds
                // nothing to the remuneration and social-security formulas.
                if (((DecimalValue) vec.elementAt(9)).getAmount().longValue() != 0) {
                    Vector vValorCol54 = new Vector();
                    vValorCol54.add(lCtamCodigo);
                    vValorCol54.add(bonifSsCacKey);
                    vValorCol54.add(codConc2Key2);
                    vValorCol54.add(new TextValue(concept2));
                    vValorCol54.add(FixedPointMath.fromMicros(-((DecimalValue) vec.elementAt(9)).getAmount().longValue(), decimals));
                    DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol54, false);
                }
                if (((DecimalValue) vec.elementAt(7)).getAmount().longValue() != 0) {
                    Vector vValorCol54 = new Vector();
                    vValorCol54.add(lCtamCodigo);
                    vValorCol54.add(retencCacKey);
                    vValorCol54.add(codConc2Key2);
                    vValorCol54.add(new TextValue(concept2));
                    vValorCol54.add(FixedPointMath.fromMicros(-((DecimalValue) vec.elementAt(7)).getAmount().longValue(), decimals));
                    DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol54, false);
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
                DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol55, false);
      
                // Haber record 4: Enlace embargos
                if (((DecimalValue) vec.elementAt(10)).getAmount().longValue() != 0) {
                    Vector vValorCol56 = new Vector();
                    vValorCol56.add(lCtamCodigo);
                    vValorCol56.add(embargosCacKey);
                    vValorCol56.add(codConc2Key2);
                    vValorCol56.add(new TextValue(concept2));
                    vValorCol56.add(FixedPointMath.fromMicros(-((DecimalValue) vec.elementAt(10)).getAmount().longValue(), decimals));
                    DatabaseSession.getInstance().insert(LedgerEntry.fromRegistry(), vNombresCol5, vValorCol56, false);
                }
                // reset is called once per record that is posted, and also for skipped records.
                progress.reset();

                DatabaseSession.getInstance().setAutoCommit(true);
            }
            progress.close();
            // later is posted to the event thread because this code runs on the worker thread.
            if (later != null) {
                SwingUtilities.invokeLater(() -> later.actionPerformed(null));
            }
        }).
                start();
    }
	/**
	 * Wraps the ActionListener for postTransfersAsync. A null listener means no callback at all.
	 */
	public static void postTransfers(final Vector vceInvoicesKeys, ActionListener listener,
			LongValue keyAccountingBook) {
		PointHandler pointHandler = null;
		if (listener != null) {
			pointHandler = new ActionListenerAdapter(listener);
		}
		postTransfersAsync(vceInvoicesKeys, pointHandler, keyAccountingBook);
	}

	/**
	 * Book, closing date, accounts and concepts are resolved on the calling thread, and posting
	 * then runs on a background thread. When a handler is given, error exits call it directly with
	 * nulls. A full run calls it later on the event thread with the entry keys. A cancel in the
	 * date dialog does not call it.
	 */
	public static void postTransfersAsync(final Vector vceInvoicesKeys, final PointHandler pointHandler,
			LongValue keyAccountingBook) {
		// With no book given, the dates of the requested transfers set the range passed to
		// selectAccountingBook. If no transfer matches, both bounds stay null.
		if (keyAccountingBook == null) {
			Vector vceFiltersFields = new Vector();
			vceFiltersFields.add(new FilterCondition(TrasvaseTable.getInstance().getField(0)));
			Vector vceFiltersConditions = new Vector();
			vceFiltersConditions.add(new FilterNode(
					new FilterCondition(TrasvaseTable.getInstance().getKeyField()), vceInvoicesKeys));
			Vector vceTransfers = DatabaseSession.getInstance().queryOrderedFull(TrasvaseTable.getInstance(),
					vceFiltersFields, vceFiltersConditions, 0, null, null, false);

			CalendarDate minCalendarDate = null;
			CalendarDate maxCalendarDate = null;
			// Field 0 of the transfer table is the only selected column, so element 0 of each row
			// is the date compared here.
			for(int i = 0; i < vceTransfers.size(); i++) {
				if (minCalendarDate == null ||
					minCalendarDate.compareWith((Value)((Vector)vceTransfers.elementAt(i)).elementAt(0)) > 0) {
					minCalendarDate = ((DateTime)((Vector)vceTransfers.elementAt(i)).elementAt(0)).
						toDateOnly();
				}

				if (maxCalendarDate == null ||
					maxCalendarDate.compareWith((Value)((Vector)vceTransfers.elementAt(i)).elementAt(
					0)) < 0) {
					maxCalendarDate = ((DateTime)((Vector)vceTransfers.elementAt(i)).elementAt(0)).
						toDateOnly();
				}
			}

			// If no book comes back, keyAccountingBook stays null and the final else branch sends
			// nulls to the handler.
			ReferenceValue accountingBook = selectAccountingBook(minCalendarDate, maxCalendarDate, null, false);
			if (accountingBook != null) {
				keyAccountingBook = accountingBook.getKey();
			}
		}

		final LongValue keyAccounting = keyAccountingBook;
		if (keyAccounting != null) {
			Vector vceCloseDateFields = new Vector();
			vceCloseDateFields.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
			// The closing date is read once and applies to every transfer in this run.
			CalendarDate closeDate = (CalendarDate)(DatabaseSession.getInstance().queryByAgent(
					AccountingTable.getInstance(), vceCloseDateFields, keyAccounting).
					firstElement());

			CodeField plainAccountCode = AccountTable.getInstance().getCodeField();
			final int iPaddedAccountLength = MaskFormatter2.totalWidth(plainAccountCode);
			// Bank prefix width is the full code width minus the width of the last code segment,
			// e.g. 10 - 4 = 6.
			int iBankAccountLength = iPaddedAccountLength - ((Integer)plainAccountCode.codes.
					lastElement()).intValue();

			final String bankAccount = ValueCache.getByName("cont_trasvase_cuenta_bancos").asText().
					trim();
			if (bankAccount.isEmpty()) {
				Dialogs.showErrorWithSettings(
					Messages.format("configuracion1Erronea",new String[] {
						ValueCache.findDescriptor("cont_trasvase_cuenta_bancos").label}),
					SettingsGroup.findById(137));
				if (pointHandler != null) {
					pointHandler.handle(null, null);
				}
				return;
			}
			String paddedBankAccount = padToLength(bankAccount, iBankAccountLength);

			LongValue keyJournal = (LongValue)ValueCache.getByName("cont_trasvase_diario");

			String intermediateAccount = MaskFormatter2.formatWithMask(
				ValueCache.getByName("cont_trasvase_cuenta_intermedia").asText(), plainAccountCode);
			// After masking, the intermediate account code must fill the full code width. Any
			// other length is reported as a configuration error.
			if (intermediateAccount.length() == iPaddedAccountLength) {
				Vector vceIntermediateAccountFilters = new Vector();
				vceIntermediateAccountFilters.add(new FilterNode(
						new FilterCondition(AccountTable.getInstance().getCodeField()),
						new NumericValue(intermediateAccount)));
				vceIntermediateAccountFilters.add(new FilterNode(
						new FilterCondition(AccountTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceIntermediateAccountKeys = DatabaseSession.getInstance().queryUnsorted(
						AccountTable.getInstance(), vceIntermediateAccountFilters);

				LongValue keyIntermediateAccount;

				// Exactly one match is used, and none or several go to findOrCreateRecord. This
				// runs before the concept checks, so it takes effect even when a concept check
				// then stops the run.
				if (vceIntermediateAccountKeys.size() == 1) {
					keyIntermediateAccount = (LongValue)vceIntermediateAccountKeys.firstElement();
				}
				else {
					keyIntermediateAccount = findOrCreateRecord(intermediateAccount, Messages.get(
							"trasvases"), keyAccounting);
				}

				Vector vceDebitConceptFilters = new Vector();
				int iDebitConcept = ((Integer)ValueCache.getByName("cont_trasvase_concepto_debe").
						getValue()).intValue();
				vceDebitConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getCodeField()),
						new NumericValue(iDebitConcept)));
				vceDebitConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceDebitConceptKeys = DatabaseSession.getInstance().queryUnsorted(
						ConceptTable.getInstance(), vceDebitConceptFilters);

				LongValue keyConceptDebit = null;
				// The concept must match exactly one record in this accounting. Otherwise the
				// setting is reported and the run stops.
				if (vceDebitConceptKeys.size() == 1) {
					keyConceptDebit = (LongValue)vceDebitConceptKeys.firstElement();
				}
				if (keyConceptDebit == null) {
					Dialogs.showErrorWithSettings(
						Messages.format("configuracion1Erronea",
							new String[] {ValueCache.findDescriptor(
							"cont_trasvase_concepto_debe").label}),
						SettingsGroup.findById(137));
					if (pointHandler != null) {
						pointHandler.handle(null, null);
					}
					return;
				}

				Vector vceCreditConceptFilters = new Vector();
				int iCreditConcept = ((Integer)ValueCache.getByName("cont_trasvase_concepto_haber").
						getValue()).intValue();
				vceCreditConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getCodeField()),
						new NumericValue(iCreditConcept)));
				vceCreditConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceCreditConceptKeys = DatabaseSession.getInstance().queryUnsorted(
						ConceptTable.getInstance(), vceCreditConceptFilters);

				LongValue keyConceptCredit = null;
				if (vceCreditConceptKeys.size() == 1) {
					keyConceptCredit = (LongValue)vceCreditConceptKeys.firstElement();
				}
				if (keyConceptCredit == null) {
					Dialogs.showErrorWithSettings(
						Messages.format("configuracion1Erronea",
							new String[] {ValueCache.findDescriptor(
							"cont_trasvase_concepto_haber").label}),
						SettingsGroup.findById(137));
					if (pointHandler != null) {
						pointHandler.handle(null, null);
					}
					return;
				}

				// Columnas a leer de cada trasvase y de sus productos financieros.
				Vector vceTransferFilters = new Vector();
				// Row positions follow the order of this list. 0 is the key and 1 the code. 2 is
				// the debit date, 3 the credit date and 4 the amount posted on every line. 5 and 6
				// come from the product chosen through field 6, and 7 and 8 from the one chosen
				// through field 7. The loop reads rows only by these positions, so any insert or
				// reorder here must be matched there.
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getKeyField()));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getCodeField()));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(0)));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(1)));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(3)));
				FilterList flVolumeBalanceD = new FilterList((ListField)TrasvaseTable.getInstance().getField(6),
						true);
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(2),
						flVolumeBalanceD));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(14),
						flVolumeBalanceD));
				FilterList flVolumeBalanceC = new FilterList((ListField)TrasvaseTable.getInstance().getField(7),
						true);
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(2),
						flVolumeBalanceC));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(14),
						flVolumeBalanceC));

				Vector vceTransferFiltersOuter = new Vector();
				// Seleccionar los trasvases de las facturas solicitadas.
				vceTransferFiltersOuter.add(new FilterNode(
						new FilterCondition(TrasvaseTable.getInstance().getKeyField()), vceInvoicesKeys));

				Vector vceTransfers = DatabaseSession.getInstance().queryFromStart(
						(Section)TrasvaseTable.getInstance(), vceTransferFilters, vceTransferFiltersOuter);

				ProgressDialog progressDialog = new ProgressDialog(Messages.get("contabilizacion"),
						false, false);
				// Each transfer calls reset once, skipped ones included, so the progress count
				// matches the number of rows.
				progressDialog.setProgress(vceTransfers.size());
				progressDialog.showDialog();

				final LongValue keyConceptCredit2 = keyConceptCredit;
				final LongValue keyConceptDebit2 = keyConceptDebit;

				// Contabilizar los trasvases en un hilo aparte.
				Thread th = new Thread(() -> {
					Vector vceKeys = new Vector();

					for (Iterator itTransft = vceTransfers.iterator(); itTransft.hasNext();) {
						Vector vceTransferFields = (Vector)itTransft.next();
						CalendarDate debitCalendarDate = ((DateTime)vceTransferFields.elementAt(
								2)).toDateOnly();
						// An empty closing date turns the check off. A date on or before the
						// closing date goes to the dialog. A null answer cancels the whole run:
						// the progress dialog closes, the handler is not called, and entries
						// already written stay. An empty answer skips this transfer, and any other
						// date replaces the original.
						if (!closeDate.isEmpty2() &&
							closeDate.compareWith(debitCalendarDate) >= 0) {
							debitCalendarDate = showDateConflictDialog(progressDialog,
									debitCalendarDate, closeDate);
							if (debitCalendarDate == null) {
								progressDialog.close();
								return;
							}
							if (debitCalendarDate.isEmpty2()) {
								progressDialog.reset();
								continue;
							}
						}
						// The credit date is checked only after the debit date is accepted.
						// Nothing is written for a transfer until both pass, so a skip or cancel
						// here leaves no part of this transfer posted.
						CalendarDate creditCalendarDate = ((DateTime)vceTransferFields.
								elementAt(3)).toDateOnly();
						if (!closeDate.isEmpty2() &&
							closeDate.compareWith(creditCalendarDate) >= 0) {
							creditCalendarDate = showDateConflictDialog(progressDialog,
									creditCalendarDate, closeDate);
							if (creditCalendarDate == null) {
								progressDialog.close();
								return;
							}
							if (creditCalendarDate.isEmpty2()) {
								progressDialog.reset();
								continue;
							}
						}
						String descripcion = Messages.get("trasvase") + " " +
							((Value)vceTransferFields.elementAt(1)).asText();
						Vector vceFieldsTest = new Vector();
						vceFieldsTest.add(JournalEntries.getInstance().getField(0));
						vceFieldsTest.add(JournalEntries.getInstance().getField(1));
						vceFieldsTest.add(JournalEntries.getInstance().getField(5));
						vceFieldsTest.add(JournalEntries.getInstance().getField(3));
						vceFieldsTest.add(JournalEntries.getInstance().getField(4));
						vceFieldsTest.add(JournalEntries.getInstance().getField(20));
						vceFieldsTest.add(JournalEntries.getInstance().getField(14));
						Vector vceFieldsLines = new Vector();
						vceFieldsLines.add(keyAccounting);
						vceFieldsLines.add(debitCalendarDate);
						vceFieldsLines.add(new TextValue(descripcion));
						vceFieldsLines.add(new LongValue(3L));
						vceFieldsLines.add(keyJournal);
						vceFieldsLines.add((Value)vceTransferFields.elementAt(0));
						vceFieldsLines.add(new BooleanValue(false));
						// The header is looked up or written with logging still on. Its key goes
						// into vceKeys, and a split transfer adds a second key below.
						LongValue keyJournalEntry = DatabaseSession.getInstance().
								firstRecord(JournalEntries.getInstance(), vceFieldsTest,
								vceFieldsLines, true);
						vceKeys.add(keyJournalEntry);
						// Ledger lines are written with logging off. Logging is switched on only
						// around findOrCreateRecord and for the second header, and back on at the
						// end of each transfer. Any new exit after this point must switch it on
						// again first.
						DatabaseSession.getInstance().setLogEnabled(false);

						Vector vceLedgerFields = new Vector();
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(0));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(1));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(2));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(3));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(4));

						// Con la misma fecha basta un asiento; si no, dos asientos a través de la
						// cuenta intermedia.
						if (debitCalendarDate.equals(creditCalendarDate)) {
							String creditAccount1 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(8)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters1 = new Vector();
							vceCreditAccountFilters1.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount1)));
							vceCreditAccountFilters1.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters1);
							LongValue keyCreditAccount;
							// A formatted code matching exactly one account is used. Otherwise the
							// code is rebuilt from the bank prefix plus the product code. If that
							// still does not match a single account, findOrCreateRecord supplies
							// one under the product description.
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								// Zeros pad the product code on the left up to the width left by
								// the bank prefix. With a full width of 10 and a 6-character
								// prefix, code 12 gets 4 places.
								String accountCodeByFinProd1 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									7)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters1 = new Vector();
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd1)));
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters1);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd1,
											((ReferenceValue)vceTransferFields.elementAt(7)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							String creditAccount2 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(6)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters2 = new Vector();
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount2)));
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters2);
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								String accountCodeByFinProd2 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									5)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters2 = new Vector();
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd2)));
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters2);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd2,
											((ReferenceValue)vceTransferFields.elementAt(5)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							// This credit line reads element 4 after the negate below and relies
							// on the sign change staying on that element, so an amount posted as
							// 100 above is posted here as -100.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
						}
						else {
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyIntermediateAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							String creditAccount2 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(6)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters2 = new Vector();
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount2)));
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters2);
							LongValue keyCreditAccount;
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								String accountCodeByFinProd2 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									5)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters2 = new Vector();
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd2)));
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters2);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd2,
											((ReferenceValue)vceTransferFields.elementAt(5)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							// Element 4 still holds the amount as posted on the intermediate
							// account, e.g. 100. The negate below makes this credit line -100.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
							DatabaseSession.getInstance().setLogEnabled(true);

							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyAccounting);
							vceFieldsLines.add(creditCalendarDate);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add(new LongValue(3L));
							vceFieldsLines.add(keyJournal);
							vceFieldsLines.add((Value)vceTransferFields.elementAt(0));
							vceFieldsLines.add(new BooleanValue(false));
							// The second entry is dated with the credit date but otherwise has the
							// same header values as the first. Logging is back on for this write.
							keyJournalEntry = DatabaseSession.getInstance().firstRecord(
										JournalEntries.getInstance(), vceFieldsTest,
										vceFieldsLines, true);
								vceKeys.add(keyJournalEntry);
							DatabaseSession.getInstance().setLogEnabled(false);

							String fixedAccount = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(8)).asText(), plainAccountCode);

							Vector vceDebitAccountFilters = new Vector();
							vceDebitAccountFilters.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									fixedAccount)));
							vceDebitAccountFilters.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceDebitAccountKeys = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceDebitAccountFilters);

							LongValue keyDebitAccount;

							if (vceDebitAccountKeys.size() == 1) {
								keyDebitAccount = (LongValue)vceDebitAccountKeys.firstElement();
							}
							else {
								String accountCodeByFinProd1 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									7)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters1 = new Vector();
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd1)));
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters1);
								if (vceFinProdAccount.size() == 1) {
									keyDebitAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyDebitAccount = findOrCreateRecord(accountCodeByFinProd1,
										((ReferenceValue)vceTransferFields.elementAt(7)).
										getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}

							// After the first entry, element 4 reads -100, and negating again
							// gives +100 for this debit. Every read of element 4 in this branch
							// depends on the number of negate calls before it, so moving or
							// dropping one flips the sign of every later line.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyDebitAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							// The fourth negate brings the amount back to -100. The intermediate
							// account gets +100 in the first entry and -100 here, which nets to
							// zero across both entries.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyIntermediateAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
						}

						progressDialog.reset();

						DatabaseSession.getInstance().setLogEnabled(true);
					}
					// On a full run the handler gets all entry keys through invokeLater, so it
					// runs on the event thread and not on this one.
					progressDialog.close();
					if (pointHandler != null) {
						SwingUtilities.invokeLater(() -> pointHandler.handle(vceKeys, null));
					}
				});
				th.start();
			}
			else {
				Dialogs.showErrorWithSettings(
					Messages.format("configuracion1Erronea",
						new String[] {ValueCache.findDescriptor(
						"cont_trasvase_cuenta_intermedia").label}),
					SettingsGroup.findById(137));
				if (pointHandler != null) {
					pointHandler.handle(null, null);
				}
			}
		}
		else {
			if (pointHandler != null) {
				pointHandler.handle(null, null);
			}
		}
	}
	// Contabiliza como gasto financiero las entradas bancarias indicadas, en el ejercicio dado
	// (si es nulo se pide al usuario); al terminar avisa al listener en el hilo de Swing.
	public static void postInvoices(Vector ids, ActionListener ac, LongValue book)
	{
		// With no book given, the earliest and latest entry dates bound the choice offered by
		// selectAccountingBook; with an empty ids list both stay null.
		if (book == null)
		{
			// seleccionar ejercicio según el rango de fechas de las entradas
			Vector<FilterCondition> fq = new Vector<FilterCondition>();
			fq.add(new FilterCondition(BankEntryTable.instance().getField(2)));
			Vector<FilterNode> fl = new Vector<FilterNode>();
			fl.add(new FilterNode(new FilterCondition(BankEntryTable.instance().getIdField()), ids));
			Vector books = DatabaseSession.instance().queryOrderedFull(BankEntryTable.instance(), fq, fl, 0, null, null, false);
			CalendarDate begin = null, end = null;
			for (Vector row : (Vector<Vector>) books)
			{
				// begin keeps the smallest date and end the largest, both read from column 0, the
				// only column queried.
				if (begin == null || begin.compareWith((Value) row.elementAt(0)) > 0)
					begin = (CalendarDate) row.elementAt(0);
				if (end == null || end.compareWith((Value) row.elementAt(0)) < 0)
					end = (CalendarDate) row.elementAt(0);
			}
			ReferenceValue rl = selectAccountingBook(begin, end, null, false);
			// A null result from the selection leaves book null, which cancels below.
			if (rl != null) book = rl.getKey();
		}
		if (book == null) return; // si es nulo se cancela
		LongValue bookId = book;

		// fecha de la última anotación y límites de fechas del ejercicio
		Vector<FilterCondition> fq = new Vector<FilterCondition>();
		fq.add(new FilterCondition(AccountingTable.instance().getField(8)));
		fq.add(new FilterCondition(AccountingTable.instance().getField(6)));
		fq.add(new FilterCondition(AccountingTable.instance().getField(7)));
		// The result follows the fq order: last entry date (field 8), then the lower (6) and upper
		// (7) bounds of the book.
		Vector r = DatabaseSession.instance().queryByAgent(AccountingTable.instance(), fq, bookId);

		CalendarDate accountingDate = (CalendarDate) r.firstElement(),
				lowerBound = (CalendarDate) r.elementAt(1),
				upperBound = (CalendarDate) r.elementAt(2);

		CodeField codeField3 = AccountTable.instance().getCodeField();
		int totalWidth = MaskFormatter2.totalWidth(codeField3);
		// serialWidth is the width left for the configured prefix once the last element of codes
		// is taken off, e.g. totalWidth 8 and last element 3 give 5.
		int serialWidth = totalWidth - (Integer) codeField3.codes.lastElement();
		String prefijo = ValueCache.getByName("cont_fac_g_cuenta_acreedores").asText().trim();
		// A blank creditor prefix stops everything before any query or posting and points the user
		// to the settings group.
		if (prefijo.isEmpty())
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_g_cuenta_acreedores").description}), SettingsGroup.findById(123));
			return;
		}
		String prefijo2 = padToLength(prefijo, serialWidth);

		// check2 extends check1 through FinancialProduct field 17, so creditor columns are reached
		// from the product's creditor reference.
		FilterList check1 = new FilterList((ListField) BankEntryTable.instance().getField(1), true);
		FilterList check2 = check1.copy();
		check2.addCriterion((ListField) FinancialProductTable.instance().getField(17), true);

		// The row indices used in the loop follow this add order: 0 id, 1 code, 2 date, 3 amount,
		// 4 interest, 5 amortisation, 6 commissions, 7 total VAT, 8 deductible VAT, 9 creditor,
		// 10-13 interest/amortisation/commission/VAT accounts, 14 field 43, 15-16 debit/credit
		// concept codes, 17 product id, 18 creditor account, 19 non-deductible VAT account.
		// Inserting or reordering a condition shifts them all.
		fq = new Vector<FilterCondition>();
		fq.add(new FilterCondition(BankEntryTable.instance().getIdField()));
		fq.add(new FilterCondition(BankEntryTable.instance().getCodeField()));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(2)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(14)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(7)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(6)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(8)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(11)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(13)));

		fq.add(new FilterCondition(FinancialProductTable.instance().getField(17), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(39), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(40), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(42), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(41), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(43), check1));

		fq.add(new FilterCondition(FinancialProductTable.instance().getField(44), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(45), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(0), check1));

		fq.add(new FilterCondition(CreditorsTable.instance().getField(8), check2));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(47), check1));

		Vector<FilterNode> fl = new Vector<FilterNode>();
		fl.add(new FilterNode(new FilterCondition(BankEntryTable.instance().getIdField()), ids));

		Vector books = DatabaseSession.instance().queryFromStart(BankEntryTable.instance(), fq, fl);
		// probar las fechas y advertir en caso de fallo
		for (Vector row : (Vector<Vector>) books)
		{
			// An empty bound means no limit on that side; a single entry outside the book's range
			// aborts the whole run before anything is posted.
			if ((!lowerBound.isEmpty() && lowerBound.compareWith((Value) row.get(2)) > 0) || (!upperBound.isEmpty() && upperBound.compareWith((Value) row.get(2)) < 0))
			{
				Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
				return;
			}
		}

		ProgressDialog pd = new ProgressDialog(Messages.get("contabilizacion"), false, false);
		pd.setProgress(books.size());
		pd.showDialog();

		// From here on, rows already processed stay posted if a later row cancels or fails.
		new Thread(() ->
		{
			for (Vector row : (Vector<Vector>) books)
			{
				CalendarDate date2 = (CalendarDate) row.elementAt(2);

				// An entry dated on or before the book's last entry date, equality included, needs
				// a new date. A null reply cancels without notifying ac, an empty one skips just
				// this row, and any other date replaces it.
				if (!accountingDate.isEmpty() && accountingDate.compareWith(date2) >= 0)
				{
					// la fecha debe ser posterior a la última anotación
					CalendarDate date3 = showDateConflictDialog(pd, date2, accountingDate);
					if (date3 == null)
					{
						pd.close();
						return; // cancelado
					}
					// fecha vacía: se salta esta entrada
					if (date3.isEmpty())
					{
						pd.reset();
						continue;
					}
					else
					{
						date2 = date3;
					}
				}

				LongValue conceptoDebe = null;
				// The concept code must match exactly one concept in this book; none or several
				// aborts the run. Logging is still enabled here, because it is switched off only
				// after both lookups.
				int i = (Integer) ((Value) row.get(15)).getValue();
				Vector<FilterNode> fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getCodeField()), new NumericValue(i)));
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getBookField()), bookId));
				Vector books2 = DatabaseSession.instance().queryUnsorted(ConceptTable.instance(), fl3);
				if (books2.size() == 1)
					conceptoDebe = (LongValue) books2.firstElement();
				if (conceptoDebe == null)
				{
					pd.close();
					Dialogs.showError(Messages.format("campo1Erroneo", new String[]{FinancialProductTable.instance().getField(44).getDisplayName()}));
					if (ac != null) ac.actionPerformed(null);
					return;
				}

				LongValue conceptoHaber = null;
				i = (Integer) ((Value) row.get(16)).getValue();
				fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getCodeField()), new NumericValue(i)));
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getBookField()), bookId));
				books2 = DatabaseSession.instance().queryUnsorted(ConceptTable.instance(), fl3);
				// si no se encuentra se falla todo
				if (books2.size() == 1)
					conceptoHaber = (LongValue) books2.firstElement();
				if (conceptoHaber == null)
				{
					pd.close();
					Dialogs.showError(Messages.format("campo1Erroneo", new String[]{FinancialProductTable.instance().getField(45).getDisplayName()}));
					if (ac != null) ac.actionPerformed(null);
					return;
				}

				String texto = Messages.get("gastoFinanciero") + " " + ((Value) row.elementAt(1)).asText();
				Vector recordFields = new Vector();
				recordFields.add(JournalEntries.instance().getField(0));
				recordFields.add(JournalEntries.instance().getField(1));
				recordFields.add(JournalEntries.instance().getField(5));
				recordFields.add(JournalEntries.instance().getField(3));
				recordFields.add(JournalEntries.instance().getField(4));
				recordFields.add(JournalEntries.instance().getField(25));
				recordFields.add(JournalEntries.instance().getField(14));
				Vector args = new Vector();
				args.add(bookId);
				args.add(date2);
				args.add(new TextValue(texto));
				args.add((new LongValue(3)));
				args.add((Value) row.get(14));
				args.add((Value) row.get(0));
				args.add(new BooleanValue(false));
				// The id returned for the journal entry links every ledger line written below for
				// this row.
				LongValue asientoID = DatabaseSession.instance().firstRecord(JournalEntries.instance(), recordFields, args, true);

				// Ledger lines are written with logging off. It is switched back on only around
				// account creation, so new accounts are logged, and is restored at the end of each
				// row.
				DatabaseSession.instance().setLogEnabled(false);
				recordFields = new Vector();
				recordFields.add(LedgerEntry.fromRegistry().getField(0));
				recordFields.add(LedgerEntry.fromRegistry().getField(1));
				recordFields.add(LedgerEntry.fromRegistry().getField(2));
				recordFields.add(LedgerEntry.fromRegistry().getField(3));
				recordFields.add(LedgerEntry.fromRegistry().getField(4));

				// cuenta de acreedor: prefijo configurado + código rellenado con ceros, salvo que venga una cuenta completa
				String cuentaEntrada = prefijo2 + TextUtils.padLeft(((ReferenceValue) row.elementAt(9)).getRange().asText(), '0', totalWidth - prefijo2.length());
				String conta2 = ((Value) row.elementAt(18)).asText().trim();
				conta2 = MaskFormatter2.formatWithMask(conta2, codeField3);
				// The creditor's own account wins only when its masked form is exactly totalWidth
				// long; shorter or empty text keeps the built account.
				if (conta2.length() == totalWidth)
				{
					cuentaEntrada = conta2;
				}

				fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
				fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
				books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
				LongValue cuentaImporteID; // si no existe se crea la cuenta
				// A missing creditor account is created under the creditor's tag text.
				if (books2.size() == 1)
					cuentaImporteID = (LongValue) books2.firstElement();
				else
				{
					DatabaseSession.instance().setLogEnabled(true);
					cuentaImporteID = findOrCreateRecord(cuentaEntrada, ((ReferenceValue) row.elementAt(9)).getTag().asText(), bookId);
					DatabaseSession.instance().setLogEnabled(false);
				}

				args = new Vector();
				args.add(asientoID);
				args.add(cuentaImporteID);
				args.add(conceptoHaber);
				args.add(new TextValue(texto));
				((DecimalValue) row.elementAt(3)).negate();
				// negate changes the row's value in place, so the credit line carries the amount
				// with its sign flipped. It must run once per row.
				args.add((Value) row.elementAt(3));

				DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);

				//interesesPagar
				if (((Value) row.elementAt(4)).isNotEmpty())
				{
					// When the configured account text is empty and no account matches, the line
					// is still posted with account id 0.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(10)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaInteres"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(4));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);
				}
				//amortizacionPagar
				if (((Value) row.elementAt(5)).isNotEmpty())
				{
					// Same pattern as the interest line, using the amortisation amount and account
					// and the debit concept.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(11)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaAmortizacion"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(5));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);
				}

				//comisionesPagar
				if (((Value) row.elementAt(6)).isNotEmpty())
				{
					// Same pattern for commissions.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(12)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaComisiones"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(6));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);
				}

				//IVAPagar
				if (((Value) row.elementAt(8)).isNotEmpty())
				{
					// Only the deductible VAT (column 8) is posted to the VAT account; any
					// remainder goes to the non-deductible line below.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(13)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);
					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.format("cuentaDe1", new String[]{Messages.get("IVA")}), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(8));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);
				}

				// IVA NO DEDUCIBLE
				if (!Objects.equals(((Value) row.elementAt(7)).getValue(), (((Value) row.get(8)).getValue())))
				{
					// This line is written whenever total and deductible VAT hold different
					// values, compared through Objects.equals on the raw values.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(19)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);
					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.format("cuentaDe1", new String[]{Messages.get("IVANoDeducible")}), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					// diferencia entre el IVA total y el deducible
					args.add(FixedPointMath.fromMicros(((Long) ((Value) row.get(7)).getValue()) - ((Long) ((Value) row.get(8)).getValue()), ((DecimalValue) row.get(7)).getDecimals()));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), recordFields, args, false);
				}
				// Runs once per posted row, as it does for a skipped one.
				pd.reset();
				DatabaseSession.instance().setLogEnabled(true);
			}
			pd.close();
			// Only a normal finish notifies ac through invokeLater; the concept-error exits call
			// it directly from this thread.
			if (ac != null)
				SwingUtilities.invokeLater(() -> ac.actionPerformed(null));
		}).start();
	}

	/**
	 * The period and book filters are built only when requirePeriod is false. Otherwise results
	 * stay empty and the user is always asked whether to continue. Returns null when the user
	 * declines either dialog.
	 */
	private static ReferenceValue selectAccountingBook(CalendarDate startDate, CalendarDate endDate,
			LongValue bookId, boolean requirePeriod) {
		Vector<FilterNode> queryFilter = null;
		Vector<LongValue> results = new Vector<LongValue>();
		if (!requirePeriod) {
			queryFilter = new Vector<FilterNode>();
			queryFilter.add(new FilterNode(6));
			queryFilter.lastElement().children.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(6)), startDate,
					12));
			queryFilter.lastElement().children.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(6)), startDate,
					4));
			queryFilter.add(new FilterNode(6));
			queryFilter.lastElement().children.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(7)), endDate,
					12));
			queryFilter.lastElement().children.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(7)), endDate,
					3));
			if (bookId != null) {
				queryFilter.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(0)), bookId));
			}
			queryFilter.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(13)), new BooleanValue(false)));
			results = DatabaseSession.getInstance().queryUnsorted(AccountingTable.getInstance(), queryFilter);
			// The last filter is only used for this query, not for the search panel
			queryFilter.removeElementAt(queryFilter.size()-1);
		}
		if (results.size() == 0) {
			if (Dialogs.confirmMessage(Messages.get("noHayContabilidadValida")+"\n"+Messages.get("deseasContinuar")) != 0) {
				return null;
			} else {
				// Confirming continues with no filter, so the panel lists every book.
				queryFilter = null;
			}
		}
		// A single match is loaded without showing the panel.
		if (results.size() == 1) {
			return DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), results.firstElement());
		} else {
			CodeSearchPanel codeSearchPanel = new CodeSearchPanel(AccountingTable.getInstance());
			if (queryFilter != null) {
				codeSearchPanel.applyFilter(queryFilter);
			}
			LongValue defValue = (LongValue) ValueCache.getByName("contabilidad_por_defecto");
			// The configured default is preselected unless matches exist and it is not among them;
			// in that case the first match is preselected.
			if ((!results.isEmpty()) && (!results.contains(defValue))) {
				codeSearchPanel.select(results.firstElement());
			} else {
				codeSearchPanel.select(defValue);
			}
			// Only a 0 answer accepts the selection.
			if (Dialogs.confirmMessageIn(codeSearchPanel.getComponent(), Messages.get("contabilidad")) == 0) {
				return codeSearchPanel.getSelection();
			} else {
				return null;
			}
		}
	}

	/**
	 * The key of the account with the given code in the accounting, created with the given name
	 * when the accounting has none (see createAccount: an empty code or "0" gives 0).
	 */
	public static LongValue findOrCreateRecord(String code, String name, LongValue accountingId) {
		if (code.length() != 0 && !code.equals("0")) {
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), accountingId));
			conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(code)));
			Vector found = DatabaseSession.getInstance().queryIndexedDefault(AccountTable.getInstance(), conditions, 1);
			if (found != null && !found.isEmpty()) {
				return (LongValue) found.firstElement();
			}
		}
		return createAccount(code, name, accountingId);
	}

	/** findOrCreateRecord for the accounting a reference holds. */
	public static LongValue findOrCreateRecord(String code, String name, ReferenceValue accounting) {
		return findOrCreateRecord(code, name, accounting.getKey());
	}

	public static LongValue createAccount(String code, String description, LongValue accountingId) {
		// An empty code or "0" returns 0 without touching the database.
		if (code.length() != 0 && !code.equals("0")) {
			Vector fields = new Vector<>();
			fields.add(AccountTable.getInstance().getCodeField());
			fields.add(AccountTable.getInstance().getField(1));
			fields.add(AccountTable.getInstance().getField(0));
			// Values must follow the field order above: code, then field 1, then field 0.
			Vector<Value> values = new Vector<Value>();
			values.add(new NumericValue(code));
			values.add(new TextValue(description));
			values.add(accountingId);
			return DatabaseSession.getInstance().firstRecord(AccountTable.getInstance(), fields, values, true);
		}
		return new LongValue(0L);
	}

	/**
	 * Returns true whenever an invoice reference is found, even if its breakdown has no rows. The
	 * ledger path returns true only when at least one line was written.
	 */
	public static boolean generateVatLines(LongValue recordId, boolean useDialogs) {
		Vector<FilterNode> queryFilter = new Vector<FilterNode>();
		queryFilter.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(0)),
				recordId));
		// Existing lines are never kept alongside new ones. Without dialogs the method gives up
		// and leaves them; with dialogs they are deleted once the user confirms.
		if (DatabaseSession.getInstance().countFor(VatLines.getVatLines(), queryFilter) > 0) {
			if (!useDialogs) {
				return false;
			}
			if (Dialogs.confirmMessage(Messages.get("elAsientoYaTieneLineasDeIva")+"\n"+Messages.get("deseasContinuar")) != 0) {
				return false;
			}
			DatabaseSession.getInstance().removeRecords(VatLines.getVatLines(), queryFilter);
		}

		Vector queryFields = new Vector();
		queryFields.add(new FilterCondition(JournalEntries.getInstance().getField(7)));
		queryFields.add(new FilterCondition(JournalEntries.getInstance().getField(10)));
		queryFields.add(new FilterCondition(JournalEntries.getInstance().getField(18)));

		Vector<Value> queryResult = DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(),
				queryFields, recordId);
		// A missing journal entry returns false with no message, even when dialogs are on.
		if (queryResult != null) {
			// The three references are tried in order, and only the first positive one is used.
			if ((Long)(queryResult.elementAt(0).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));
				queryFields2.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)));
				queryFields2.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(5)));
				Vector<FilterNode> queryFilter2 = new Vector<FilterNode>();
				queryFilter2.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(0)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						SalesInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				// Each row must follow the field order 0,4,1,2,3. The second value is the line
				// type, 1 for every sales breakdown row.
				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					data.add(new LongValue((long)1));
					data.add(v.elementAt(0));
					// Currency cents are scaled by 10000 and keep their decimals. For example,
					// 1250 cents becomes 12500000.
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
					// A nonzero fifth column adds a second line of type 2, carrying the fourth and
					// fifth columns.
					if ((Long)(v.elementAt(4).getValue()) != 0) {
						Vector<Value> data2 = new Vector<Value>();
						data2.add(recordId);
						data2.add(new LongValue((long)2));
						data2.add(v.elementAt(0));
						data2.add(v.elementAt(3));
						data2.add(v.elementAt(4));
						DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data2, false);
					}
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else if ((Long)(queryResult.elementAt(1).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(3)));
				Vector<FilterNode> queryFilter2 = new Vector<FilterNode>();
				queryFilter2.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(1)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						PurchaseInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					// Purchase lines use type 3, as expense lines do below.
					data.add(new LongValue((long)3));
					data.add(v.elementAt(0));
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else if ((Long)(queryResult.elementAt(2).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(3)));
				Vector<FilterNode> queryFilter2 = new Vector<FilterNode>();
				queryFilter2.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(2)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						ExpenseInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					data.add(new LongValue((long)3));
					data.add(v.elementAt(0));
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else {
				// Reached only when the entry refers to no sales, purchase or expense invoice. The
				// lines are then derived from the entry's own ledger amounts.
				boolean result = false;
				int decPrices = ((Integer)(ValueCache.getByName("decimales_precios_totales").getValue())).intValue();
				int decBases = ((DecimalField)VatLines.getVatLines().getField(2)).getPrecision();
				Vector queryFields2 = new Vector();
				queryFields2.add(new FilterCondition(LedgerEntry.fromRegistry().getField(1)));
				queryFields2.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
				Vector<FilterNode> queryFilter2 = new Vector<FilterNode>();
				queryFilter2.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getField(0)),
						recordId));
				// The pairing below depends on this ascending order by field 5, because each VAT
				// account takes the bases read before it.
				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryOrderedFull(LedgerEntry.fromRegistry(),
						queryFields2, queryFilter2,
						0,
						new FilterCondition(LedgerEntry.fromRegistry().getField(5)),
						SortOrder.ASCENDING, true);

				Vector<Vector<Value>> vatLineRows = new Vector<Vector<Value>>();
				// Count base accounts (2, 6, 7) and VAT accounts (472, 477)
				int commonAccounts = 0;
				int rightAccounts = 0;
				// Null codes count as empty, so they match no prefix and are neither base nor VAT
				// accounts.
				for (Vector<Value> v : queryResult2) {
					String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
					if (s == null) {
						s = "";
					}
					if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
						commonAccounts++;
					} else if (s.startsWith("472") || s.startsWith("477")) {
						rightAccounts++;
					}
				}

				if ((commonAccounts == 1) && (rightAccounts > 1)) {
					// One base split among several VAT accounts; the rate is taken from the last two digits of the account code
					long importeBase = 0;
					boolean isIncome = false;
					// Only the first base account is used, since the loop breaks on it. Its prefix
					// alone decides whether these lines get type 4 or type 3.
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
							importeBase += importeCurrent;
							if (s.startsWith("2")){
								isIncome = true;
							}
							break;
						}
					}
					long sumPercentages = 0;
					int percentCount = 0;
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("472") || s.startsWith("477")) {
							long vat = 0;
							try {
								// The rate comes from the last two digits of the code, times 100.
								// A code ending in 21 gives 2100. A non-numeric ending leaves 0,
								// and that account is skipped below.
								vat = Long.parseLong(s.substring(s.length()-2))*100;
							} catch (Exception e) {
								vat = 0;
							}
							if ((importeBase == 0) || (vat == 0)) {
								continue;
							}
							percentCount++;
							long percentEUR = FixedPointMath.divideToMicros(
									importeCurrent, vat*100);
							// The last share absorbs the rounding difference
							if ((percentCount == rightAccounts) && (Math.abs((sumPercentages+percentEUR)-importeBase) <= 10000)) {
								percentEUR = importeBase-sumPercentages;
							}
							sumPercentages += percentEUR;
							vatLineRows.add(new Vector<Value>());
							vatLineRows.lastElement().add(recordId);
							if (s.startsWith("477")) {
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										-percentEUR, decPrices));
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										-importeCurrent, decPrices));
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										vat*10000, decBases));
								vatLineRows.lastElement().add(new LongValue((long)1));
							} else {
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										percentEUR, decPrices));
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										importeCurrent, decPrices));
								vatLineRows.lastElement().add(FixedPointMath.fromMicros(
										vat*10000, decBases));
								if (isIncome) {
									vatLineRows.lastElement().add(new LongValue((long)4));
								} else {
									vatLineRows.lastElement().add(new LongValue((long)3));
								}
							}
						}
					}
				} else {
					// Each VAT account takes the bases accumulated just before it
					long importeBase = 0;
					boolean isIncome = false;
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
							importeBase += importeCurrent;
							if (s.startsWith("2")) {
								isIncome = true;
							}
						} else if (s.startsWith("472") || s.startsWith("477")) {
							// A VAT account with no base since the last reset writes nothing. The
							// reset below still runs, so the next VAT account cannot reuse an
							// earlier base.
							if (importeBase != 0) {
								vatLineRows.add(new Vector<Value>());
								vatLineRows.lastElement().add(recordId);
								if (s.startsWith("477")) {
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											-importeBase, decPrices));
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											-importeCurrent, decPrices));
									// The amounts are negated for 477 accounts, matching the
									// negated amounts written to this row. Tolerances widen from 0
									// to 10000 to 20000 before falling back to the plain ratio of
									// VAT to base.
									long r = findRoundedAmount(-importeBase, -importeCurrent, (long)0);
									if (r < 0) {
										r = findRoundedAmount(-importeBase, -importeCurrent, (long)10000);
									}
									if (r < 0) {
										r = findRoundedAmount(-importeBase, -importeCurrent, (long)20000);
									}
									if (r < 0) {
										r = FixedPointMath.divideToMicros(
											-importeCurrent*100, -importeBase);
									}
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											r, decBases));
									vatLineRows.lastElement().add(new LongValue((long)1));
								} else {
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											importeBase, decPrices));
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											importeCurrent, decPrices));
									long r = findRoundedAmount(importeBase, importeCurrent, (long)0);
									if (r < 0) {
										r = findRoundedAmount(importeBase, importeCurrent, (long)10000);
									}
									if (r < 0) {
										r = findRoundedAmount(importeBase, importeCurrent, (long)20000);
									}
									if (r < 0) {
										r = FixedPointMath.divideToMicros(
											importeCurrent*100, importeBase);
									}
									vatLineRows.lastElement().add(FixedPointMath.fromMicros(
											r, decBases));
									if (isIncome) {
										vatLineRows.lastElement().add(new LongValue((long)4));
									} else {
										vatLineRows.lastElement().add(new LongValue((long)3));
									}
								}
							}
							importeBase = 0;
							isIncome = false;
						} else {
							// Any account outside the base and VAT prefixes breaks the run,
							// including accounts whose code was null.
							importeBase = 0;
							isIncome = false;
						}
					}
				}
				if (vatLineRows.size() > 0) {
					// The column order 0,1,3,2,4 must match each row built above: record id, base
					// amount, VAT amount, rate, type.
					Vector queryFields3 = new Vector();
					queryFields3.add(VatLines.getVatLines().getField(0));
					queryFields3.add(VatLines.getVatLines().getField(1));
					queryFields3.add(VatLines.getVatLines().getField(3));
					queryFields3.add(VatLines.getVatLines().getField(2));
					queryFields3.add(VatLines.getVatLines().getField(4));
					DatabaseSession.getInstance().queryAll(VatLines.getVatLines(), queryFields3, vatLineRows, false);
					result = true;
					if (useDialogs) {
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}
				} else {
					if (useDialogs) {
						Dialogs.showError(Messages.format("elTipoDe1NoPareceCorrecto",
								new String[] {Messages.get("asiento")}));
					}
				}
				return result;
			}
		}
		return false;
	}

	// Returns the known rate whose base and VAT amounts match within the tolerance, or -1
	private static long findRoundedAmount(long comparedTo, long exact, long tolerance) {
		long percentage = 0;
		int decimals = ((Integer)(
				ValueCache.getByName("decimales_precios_totales").getValue())).intValue();
		// Rates are tried in the order returned and the first match wins. If two rates both fit
		// within the tolerance, the earlier one is chosen.
		for (CurrencyValue cv : (Vector<CurrencyValue>) DatabaseSession.getInstance().validVatRates.getRates()) {
			// A rate of 2100 becomes 210000 here and is returned as 21000000, the same scale the
			// single-base branch writes with vat*10000.
			percentage = cv.getCents()*100;
			if (Math.abs((new DecimalValue(FixedPointMath.multiplyRoundMicros(
					comparedTo, percentage), decimals)).getAmount()-exact) <= tolerance) {
				return percentage*100;
			}
			// The second test treats base plus VAT as a gross amount. Dividing it by 1000000 plus
			// the rate (1210000 for a 2100 rate) must give back the base within the tolerance.
			if (Math.abs((new DecimalValue(FixedPointMath.divideToMicros(
					comparedTo+exact, percentage+1000000), decimals)).getAmount()-comparedTo) <= tolerance) {
				return percentage*100;
			}
		}
		return -1;
	}
    /**
     * Checks if the date versus the last consolidation is okay
     * @param window A parent panel to display the frame
     * @param operDate The operation's date
     * @param consolDate The last consolidated date
     * @return The date
     */
    private static CalendarDate showDateConflictDialog( Component window,
    										 CalendarDate operDate,CalendarDate consolDate)
    {
	String selection;
	CampoFecha altdate=new CampoFecha();	
	CalendarDate returnDate;
	//create the panel
	WatermarkedPanel panel=new RefreshListener(altdate);
	panel.setLayout2(new GridBagLayout());
	//document date
	panel.addChild(new HelpLabel(Messages.get("fechaDelDocumento")),new GridBagConstraints
			(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));	
	panel.addChild(new HelpLabel(operDate.asText())
			,new GridBagConstraints
			(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	//accounting date
	panel.addChild(new HelpLabel(Messages.get("fechaDeContabilizacion")),new GridBagConstraints
			(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	altdate.setValue2(consolDate.addDays(1));
	panel.addChild(altdate.getInput(),new GridBagConstraints
			(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	//display the conflict dialog
	selection=Messages.get("atencionFechaYaConsolidada")+" ("+consolDate.asText()+")";
	int response=Dialogs.yesNoCancelPanel(window,panel,selection);
	// Three outcomes reach the caller: null when the dialog is closed or cancelled, a CalendarDate
	// built with false for the NO answer, and the edited date for OK.
	if ((response==JOptionPane.CLOSED_OPTION) || (response==JOptionPane.CANCEL_OPTION))
	    returnDate=null;
	else if (response==JOptionPane.NO_OPTION)
	    returnDate=new CalendarDate(false);
	else							//response==OK_OPTION
	    returnDate=altdate.getDate();
	return returnDate;
    }

    /**
     * Formats an account code adding trailing zeroes
     * for the account to have the maximum length
     * @param accCode The account code
     * @param codeField The field for knowing the account format
     * @return The formatted code
     */
    public static String formatAccountCode(String accCode,CodeField codeField)
    {
	// The padded length is the full mask width minus the last entry in codes. For example, a width
	// of 10 with a last entry of 3 gives 7. lastElement() throws on an empty codes vector.
	int newLength=MaskFormatter2.totalWidth(codeField)-((Integer)
			codeField.codes.lastElement()).intValue();
	String newCode=padToLength(accCode,newLength);
	return newCode;
    }
    
    /**
     * Pads a code to a certain length adding , if needed,
     * trailing zeroes
     * @param code The code
     * @param newLength The new length
     * @return the new code
     */
    private static String padToLength(String code,int newLength)
    {
	// Codes are padded with trailing zeroes and then cut to the length. For example, "57" at 6
	// becomes "570000" and "5720001" at 6 becomes "572000". A negative length makes substring
	// throw.
	while (code.length()<newLength)
	    code+="0";
	if (code.length()>newLength)
	    code=code.substring(0,newLength);
	return code;
    }
    
    /**
     * Initializes the application values in the
     * configuration table
     */
    @SuppressWarnings("unchecked")
	public static void initDefaults()
    {
	int accLength=3;									// default digits of the last level
	int minLength;
    //take the digits of the last level from the length of the first code found,
    //between 3 and 6
	Vector conditions=new Vector();
	conditions.add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()));
	Vector retrieved=DatabaseSession.getInstance().queryFromStart(PersonaTable.getPersonaTable(),conditions,new Vector());
	if (retrieved!=null && !retrieved.isEmpty())
	{
	    minLength=((Value)((Vector)retrieved.get(0)).get(0)).asText().length();
	    // The digits of the last level are clamped to the range 3 to 6. A first code of length 2
	    // keeps 3, length 4 gives 4, and length 9 gives 6.
	    if (minLength>accLength)
	    {
		if (minLength>6)
		    accLength=6;
		else
		    accLength=minLength;
	    }
	}
		    
	// With four digits in the last level this stores "1, 2, 4".
	TextValue text=new TextValue("1, 2, "+accLength);
	Vector assigned=new Vector();
	// Only the fourth recordFields carries a value, and the three leading nulls keep it in that position.
	// Every applyLookupDefault call below uses the same shape.
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(text);
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("digitos_por_nivel_cuentas"),assigned);
	
	//set default for accounting record
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(3));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(4));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_concepto_haber"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(7));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_c_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(8));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_c_concepto_haber"),assigned);
	//set default for accounting collections
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(9));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_cob_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(10));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_cob_concepto_haber"),assigned);
	//set default for accounting payments
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(15));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_pago_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(16));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_pago_concepto_haber"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(13));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_g_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(14));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_g_concepto_haber"),assigned);
	//the opening entry's concepts: "Asiento de apertura" (debit) and "Asiento de cierre" (credit)
	for (String side : new String[] {"apertura_debe", "apertura_haber"})
	{
	    assigned=new Vector();
	    assigned.add(null);
	    assigned.add(null);
	    assigned.add(null);
	    assigned.add(new IntValue(side.equals("apertura_debe") ? 1 : 2));
	    DatabaseSession.getInstance().applyLookupDefault(ValueCache.findDescriptor(side),assigned);
	    DatabaseSession.getInstance().config.refresh(ValueCache.findDescriptor(side));
	}
	//the session's cache re-reads the settings just stored, as the configuration window has it
	DatabaseSession.getInstance().config.refresh(ValueCache.findDescriptor("digitos_por_nivel_cuentas"));
	for (String prefix : new String[] {"cont_fac_", "cont_fac_c_", "cont_fac_g_", "cont_cob_", "cont_pago_"})
	    for (String side : new String[] {"concepto_debe", "concepto_haber"})
		DatabaseSession.getInstance().config.refresh(ValueCache.findDescriptor(prefix + side));
	//copy the expenses from the main connection if there are none
	if (DatabaseSession.getInstance().countFor(ExpensesTable.getInstance(),new Vector())==0)
	{
	    Vector values=DatabaseSession.getMainConnection().queryUnsorted(
		    ExpensesTable.getInstance(),new Vector());
	    BatchProcessor.processBatches(ExpensesTable.getInstance(),values,
		    DatabaseSession.getMainConnection(),null,false);
	}
	
	//set default accounts for the cash and transfer payment methods
	conditions=new Vector();
	conditions.add(new FilterCondition(PaymentMethods.getInstance().getKeyField()));
	conditions.add(new FilterCondition(PaymentMethods.getInstance().getNameField()));
	Vector lowerLimits=new Vector();
	// The query only returns rows at or above 0 in the same column that the update below sets.
	lowerLimits.add(new FilterNode(new FilterCondition(PaymentMethods.getInstance().getItem(2))
		,new LongValue(0L)));
	retrieved=DatabaseSession.getInstance().queryFromStart((Section)PaymentMethods.
		getInstance(),conditions,lowerLimits);
	Vector extInstallations=new Vector();
	Vector extCodes=new Vector();
	for (Vector current : (Vector<Vector>)retrieved)
	{
	    // The match ignores case and accepts both the accented and plain spelling. A description
	    // containing both words takes the cash values, because that test comes first.
	    String desc=((Value)current.get(1)).asText().toLowerCase();
	    if (desc.contains("met\u00e1lico") || desc.contains("metalico"))
	    {
		// extInstallations and extCodes grow together, so the key at index i is paired with the
		// value row at index i.
		extInstallations.add((LongValue)current.get(0));
		extCodes.add(new Vector());
		((Vector)extCodes.lastElement()).add(new LongValue(1L));
		((Vector)extCodes.lastElement()).add(new TextValue("570000"));
		((Vector)extCodes.lastElement()).add(new TextValue("570000"));
	    }
	    else if (desc.contains("transferencia"))
	    {
		extInstallations.add((LongValue)current.get(0));
		extCodes.add(new Vector());
		((Vector)extCodes.lastElement()).add(new LongValue(4L));
		((Vector)extCodes.lastElement()).add(new TextValue("572"));
		((Vector)extCodes.lastElement()).add(new TextValue("572"));
	    }
	}
			   
	// The update runs only when at least one cash or transfer method was found.
	if (!extInstallations.isEmpty())
	{
	    Vector targets=new Vector();
	    targets.add(PaymentMethods.getInstance().getItem(2));
	    targets.add(PaymentMethods.getInstance().getItem(5));
	    targets.add(PaymentMethods.getInstance().getItem(4));
	    DatabaseSession.getInstance().updateAll(PaymentMethods.getInstance(),
		    extInstallations,targets,extCodes);
	}
    }
    
    /**
     * Creates a fiscal year
     * @param accountingYear The accounting year
     * @return The key for the new plan
     */
    public static LongValue createFiscalYear(int accountingYear)
    {
	ReferenceValue currentInstallation=CompanySelector.getGlobalInstallation();
	// With no installation nothing is created and null is returned, so callers must handle null.
	if (!currentInstallation.isEmpty2())
	{
	    Vector attributes=new Vector();
	    attributes.add(AccountingTable.getInstance().getItem(0));
	    attributes.add(AccountingTable.getInstance().getItem(1));
	    attributes.add(AccountingTable.getInstance().getItem(3));
	    // The attribute order must match the order of recData below.
	    attributes.add(AccountingTable.getInstance().getItem(6));
	    attributes.add(AccountingTable.getInstance().getItem(7));
	    Vector recData=new Vector();
	    recData.add(currentInstallation.getKey());
	    // The name is the installation's name followed by a space and the year.
	    recData.add(new TextValue(currentInstallation.getTag().asText()+" "+accountingYear));
	    recData.add(new IntValue(accountingYear));
	    // The range covers the whole calendar year in dd-MM-yyyy form, so year N gives "01-01-N"
	    // through "31-12-N".
	    recData.add(new CalendarDate("01-01-"+accountingYear));
	    recData.add(new CalendarDate("31-12-"+accountingYear));
	    LongValue planCode=DatabaseSession.getInstance().firstRecord(AccountingTable.getInstance(),
	    		attributes,recData,true);
	    // Plan and concepts are loaded under the key just returned, so they must come after
	    // firstRecord.
	    ExerciseMenu.loadPlan(planCode,"planSimplificado.txt",null);
	    ExerciseMenu.loadConcepts(planCode,"simplificado.txt",null);
	    return planCode;
	}
	else
	    return null;
    }
}
