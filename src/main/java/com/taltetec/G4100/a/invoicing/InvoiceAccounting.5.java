package com.taltetec.G4100.a.invoicing;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.events.PointHandler;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.settings2.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.AgentTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.ExpensesTable;
import com.taltetec.G4100.core.tables.FinancialProductTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LaborExpense;
import com.taltetec.G4100.core.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.PaymentMethods;
import com.taltetec.G4100.core.tables.PaymentTable;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.ProveedorTable;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.core.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/**
 * Posts payment records to the accounting book as journal entries, with one party line set and one
 * counterpart line per payment.
 */
public class InvoiceAccounting {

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
                    result = (LongValue) row.elementAt(1);
                } else if (!result.equals(row.elementAt(1))) {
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
                    callback.onComplete(null, null);
                }
                return;
            }
            String acc1 = accountPrefix(xpa_tmp1, extraDigits);
            String xpa_tmp2 = ValueCache.getByName("cont_pago_cuenta_acreedores").asText().trim();
            if (xpa_tmp2.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_cuenta_acreedores").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.onComplete(null, null);
                }
                return;
            }
            String acc2 = accountPrefix(xpa_tmp2, extraDigits);
            String xpa_tp = ValueCache.getByName("cont_pago_cuenta_remuneraciones").asText().trim();
            if (xpa_tp.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] { ValueCache.findDescriptor("cont_pago_cuenta_remuneraciones").label }), SettingsGroup.get(86));
                if (callback != null) {
                    callback.onComplete(null, null);
                }
                return;
            }
            String salary = accountPrefix(xpa_tp, extraDigits);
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
                    callback.onComplete(null, null);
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
                    callback.onComplete(null, null);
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
                        panel.addChild(new HelpLabel(Messages.get("pago")), new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, 13, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(1)).asText()), new GridBagConstraints(1, 0, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("persona")), new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, 13, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(4)).asText()), new GridBagConstraints(1, 1, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("importe")), new GridBagConstraints(0, 2, 1, 1, 0.0d, 0.0d, 13, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(3)).asText()), new GridBagConstraints(1, 2, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("medioDePago")), new GridBagConstraints(0, 3, 1, 1, 0.0d, 0.0d, 13, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel("[" + ((Value) item.elementAt(13)).asText() + "] " + ((Value) item.elementAt(7)).asText()), new GridBagConstraints(1, 3, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(Messages.get("concepto")), new GridBagConstraints(0, 4, 1, 1, 0.0d, 0.0d, 13, 0, ThemeManager.smallInsets, 0, 0));
                        panel.addChild(new HelpLabel(((Value) item.elementAt(8)).asText()), new GridBagConstraints(1, 4, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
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
                            panel.addChild(rbTipoProv, new GridBagConstraints(col++, 5, 1, 1, 0.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        }
                        if (!cuentaAcre.isEmpty() || cnt == 0) {
                            panel.addChild(rbTipoAcre, new GridBagConstraints(col++, 5, 1, 1, 0.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        }
                        if (!cuentaTrab.isEmpty() || cnt == 0) {
                            panel.addChild(rbTipoTrab, new GridBagConstraints(col, 5, 1, 1, 0.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
                        }
                        // Creditor is preselected only when no supplier record exists and at least
                        // one role was found. In every other case supplier is preselected.
                        if (cuentaProv.isEmpty() && cnt != 0) {
                            rbTipoAcre.setSelected2(true);
                        } else {
                            rbTipoProv.setSelected2(true);
                        }
                        panel.addChild(new HelpLabel(Messages.get("deseasContabilizarElPago")), new GridBagConstraints(0, 6, 2, 1, 1.0d, 0.0d, 17, 0, ThemeManager.smallInsets, 0, 0));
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
                        callback.onComplete(result, null);
                    });
                }
            }).start();
        } else if (callback != null) {
            callback.onComplete(null, null);
        }
    }
}
