package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.settings.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.DataTable;
import com.taltetec.G4100.core.tables.ExpenseConceptTable;
import com.taltetec.G4100.core.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.ExpensesTable;
import com.taltetec.G4100.core.tables.InvoiceExpenseLines;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.tables.VatLines;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CodeValue;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class InvoiceAccounting {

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
            vConditions.add(new FilterCondition(Series.getInstance().getField(0),new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(0),Boolean.valueOf(true))));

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
                    liLibroUnico = (LongValue)vCampos.elementAt(1);
                    continue;
                } else {
                    if (!liLibroUnico.equals(vCampos.elementAt(1))) {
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
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIva)));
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
            vFiltros.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaRetenciones)));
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
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()),new CodeValue(iConceptoAux)));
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
            vFiltros.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()),new CodeValue(iConceptoAux)));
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
            flCategoria.add((ListField)ExpenseInvoiceTable.getInstance().getField(5), Boolean.valueOf(true));
            // Category, creditor and series columns are reached through the invoice's fields 5, 2
            // and 0 respectively.
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getField(4),flCategoria));      // 9 - Cuenta de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getCodeField(),flCategoria));   // 10 - Código de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getNameField(),flCategoria));   // 11 - Nombre de la categoría
            vCondiciones.add(new FilterCondition(ExpensesTable.getInstance().getField(5),flCategoria));      // 12 - Diario de la categoría
            FilterList flAcreedor = new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(2),Boolean.valueOf(true));
            vCondiciones.add(new FilterCondition(CreditorsTable.getInstance().getField(8),flAcreedor));      // 13 - Cuenta del acreedor
            FilterList flSerie = new FilterList((ListField)ExpenseInvoiceTable.getInstance().getField(0),Boolean.valueOf(true));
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
            Vector vData = DatabaseSession.getInstance().select((DataTable)ExpenseInvoiceTable.getInstance(), vCondiciones, vFiltros);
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
            vCondiciones.add(new FilterCondition(ExpenseConceptTable.getInstance().getField(4),new FilterList((ListField)InvoiceExpenseLines.getInvoiceExpenseLines().getField(1),Boolean.valueOf(true))));             //2 - Cuenta del concepto
            vCondiciones.add(new FilterCondition(ExpenseConceptTable.getInstance().getField(0),new FilterList((ListField)InvoiceExpenseLines.getInvoiceExpenseLines().getField(1),Boolean.valueOf(true))));             //3 - Nombre del concepto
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
                    vFiltrosAcreedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sRegistroAcreedor)));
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
                                vFiltrosLinea.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaLinea)));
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
                        vFiltrosCategoria.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaCategoria)));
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
                                        vFiltrosTipoIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaTipoIva)));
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
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDevengado)));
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
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDeducible)));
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
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDevengado)));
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
                                vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDeducible)));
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
                            vFiltrosDeducible.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDeducible)));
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
                            vFiltrosDevengado.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),new CodeValue(sCuentaIvaDevengado)));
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
}
