/*
 * Builds a Facturae XML file for one or more selected records of an InvoiceListView or
 * PurchaseInvoice table, shows a review dialog, then saves the file as plain XML or signed, and
 * can store it as a document linked to those records. export reads all needed columns in one query
 * and checks that every row has the same emitter company and person. It then fills role, version,
 * reference and date fields from linked delivery notes and orders and writes the XML tree.
 * addPartyDetails, addCompanyParty and addAdministrativeCentre add party sub-trees from the first
 * row. sendInvoiceRequest separately uploads a chosen file to the invoice web service.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.core.validation.TaxIdValidator;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ArticleReferenceTypes;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.LinkLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import https.webservice_face_gob.EnviarFacturaRequest;
import https.webservice_face_gob.FacturaFile;
import https.webservice_face_gob.FacturaSSPPWebServiceProxyPort;
import https.webservice_face_gob.FacturaSSPPWebServiceProxyService;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.handler.Handler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has no fields, so every call starts from scratch: export keeps all of its state in local
 * variables, and the private helpers get the DOM document and the row vector passed in.
 */
public class FacturaeExporter {

    /**
     * registros holds the keys of the chosen records; they feed the query filter and later
     * registerDocument, which casts them to LongValue. The method returns without output, and with
     * no message, on null or empty input, on an unsupported table type, when the dialog is not
     * confirmed, or when no article reference type is chosen. It shows an error when rows differ
     * in company or person, or when signing fails.
     */
    public static void export(BaseTable tabla, Vector registros) {
        if (registros == null)
            return;
        if (registros.size() == 0)
            return;

        // The file name starts as the table name, and the loop at 294 appends "_" plus each
        // record's number. For a table "T" with numbers 101 and 102 it becomes "T_101_102".
        String nombreFichero = tabla.getTableName();

        Vector vErrores = new Vector();
        Vector vCodigosError = new Vector();

        // tipo decides which party is SellerParty and which is BuyerParty, and whether the sales
        // or the purchase VAT-included setting applies. InvoiceListView is tested first, so a
        // table that matched both checks would get 1.
        int tipo;

        if (tabla instanceof InvoiceListView) {
            tipo = 1;
        } else if (tabla instanceof PurchaseInvoice) {
            tipo = 0;
        } else {
            return;
        }

        // The line and VAT-breakdown sections are chosen by type. The SalesDocument checks run
        // second, so they win if a table matches both classes. Both sections are dereferenced for
        // every invoice later, so tabla must be one of these two kinds.
        Section lineasIva = null;

        if (tabla instanceof DocumentoComercial)
            lineasIva = ((DocumentoComercial) tabla).desgloseIva;

        if (tabla instanceof SalesDocument)
            lineasIva = ((SalesDocument) tabla).totals;

        Section lineas = null;

        if (tabla instanceof DocumentoComercial)
            lineas = ((DocumentoComercial) tabla).lineas;

        if (tabla instanceof SalesDocument)
            lineas = ((SalesDocument) tabla).lines;

        // preparar datos
        Vector columnas = new Vector();


        // campos and seleccionado are parallel vectors: entry i of seleccionado is the flag for
        // field i of campos in the FilterList.
        Vector campos = new Vector();
        Vector seleccionado = new Vector();

        campos.add((ListField) Series.getInstance().getItem(0));
        seleccionado.add(true);
        campos.add((ListField) tabla.getItem(0));
        seleccionado.add(true);
        // fichaEmisor is the path from the record through Series to CompanyEntity. Every
        // CompanyEntity column below is reached through it, so row elements 0–7, 29, 30 and 35–38
        // describe the company of the record's series.
        FilterList fichaEmisor = new FilterList(campos, seleccionado);

        // The order of additions to columnas fixes the index of every value in a result row.
        // export, addPartyDetails, addCompanyParty and addAdministrativeCentre read these by
        // number, so inserting or moving a column shifts every later index. Element 0 is the
        // company key that the loop at 294 compares, and 1 is the company tax id that gets
        // validated.
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getHelper(), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(1), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(2), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(3), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(5), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(6), fichaEmisor));

        // Positions 8–13 come from the record itself. 8 is the record key used to find lines, VAT
        // rows and linked documents, 9 is the number written as InvoiceNumber, 10 is the series
        // reference, 11 is the issue date, and 12 and 13 are the two rates read at 1457.
        columnas.add(new FilterCondition(tabla.getHelper()));
        columnas.add(new FilterCondition(tabla.getNumberField()));
        columnas.add(new FilterCondition(tabla.getItem(0)));
        columnas.add(new FilterCondition(tabla.getItem(1)));
        columnas.add(new FilterCondition(tabla.getItem(13)));
        columnas.add(new FilterCondition(tabla.getItem(15)));

        Vector campos2;
        Vector seleccionado2;

        // For SalesDocument the person is reached through ProveedorTable from the record's item 3;
        // for other tables it is reached from item 3 directly.
        if (tabla instanceof SalesDocument) {
            campos2 = new Vector();
            seleccionado2 = new Vector();

            campos2.add((ListField) ProveedorTable.getInstance().getItem(1));
            seleccionado2.add(true);
            campos2.add((ListField) tabla.getItem(3));
            seleccionado2.add(true);
        } else {
            campos2 = new Vector();
            seleccionado2 = new Vector();

            campos2.add((ListField) tabla.getItem(3));
            seleccionado2.add(true);
        }
        FilterList fichaDestinatario = new FilterList(campos2, seleccionado2);

        // Positions 14–25 come from PersonaTable through fichaDestinatario. 14 is the person key
        // compared across rows and used as the fallback role code, 15 the tax id and 16 the fiscal
        // name. 17–21 are address parts, 22 is the code shown in role labels and used as
        // CentreCode, 23 and 24 are alternative role persons, and 25 is the centre description.
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getHelper(), fichaDestinatario));

        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(3), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(4), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(5), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(7), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(8), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(54), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(32), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0), fichaDestinatario));

        // Position 26. It is the fallback for both transaction references and for the delivery
        // note number, and it also appears in the annex description.
        columnas.add(new FilterCondition(tabla.getItem(9)));

        // Position 27 is reached through the record's item 6 into PaymentMethodTable. It is read
        // as an Integer number of days and added to the issue date to get InstallmentDueDate.
        FilterList filtroMedioPago = new FilterList();
        filtroMedioPago.addCriterion((ListField) tabla.getItem(6), true);

        columnas.add(new FilterCondition(PaymentMethodTable.getInstance().getItem(5), filtroMedioPago));

        // Position 28 takes two hops: record item 6, then PaymentMethodTable item 17, into
        // FinancialProductTable. It is checked with IbanValidator and written as IBAN.
        FilterList filtroProdFinanciero = new FilterList();
        filtroProdFinanciero.addCriterion((ListField) tabla.getItem(6), true);
        filtroProdFinanciero.addCriterion((ListField) PaymentMethodTable.getInstance().getItem(17), true);

        columnas.add(new FilterCondition(FinancialProductTable.instance().getItem(7), filtroProdFinanciero));

        // Positions 29–32: 29 and 30 end up as the company party's Telephone and ElectronicMail,
        // and 31 and 32 as the person party's.
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(7), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(9), fichaEmisor));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(9), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(11), fichaDestinatario));

        // Position 33 comes from the record's series; when it is not blank it is used as the
        // middle part of BatchIdentifier.
        FilterList filtroSeriesBlanca = new FilterList();
        filtroSeriesBlanca.addCriterion((ListField) tabla.getItem(0), true);

        columnas.add(new FilterCondition(Series.getInstance().getItem(1), filtroSeriesBlanca));

        columnas.add(new FilterCondition(tabla.getItem(28)));

        // Positions 35–38: 35 is a Boolean that switches addPartyDetails between Individual ("F")
        // and LegalEntity ("J"); 36–38 fill Name, FirstSurname and SecondSurname.
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(22), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(23), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(24), fichaEmisor));
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(25), fichaEmisor));

        // Positions 39 and 40 hold optional person references that, when positive, preselect ROL
        // 02 and ROL 01.
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(79), fichaDestinatario));
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(80), fichaDestinatario));

        // Position 41 is written as InvoiceDescription, and only for the 3.2.2 version.
        columnas.add(new FilterCondition(tabla.getItem(11)));

        // Position 42 reads the number field a second time; it appears in parentheses after the
        // invoice reference in the annex description.
        columnas.add(new FilterCondition(tabla.getNumberField()));

        // Position 43 is the only source of the ROL 04 preselection.
        columnas.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(93), fichaDestinatario));

        // Position 44 is appended after the invoice reference in the annex description.
        columnas.add(new FilterCondition(tabla.getItem(50)));

        // Position 45 is compared with 3 to choose TaxTypeCode "03" instead of "01", both per line
        // and per invoice.
        columnas.add(new FilterCondition(CompanyEntity.getInstance().getItem(38), fichaEmisor));

        // Position 46 exists only in InvoiceListView rows. That is why the read at 1212 is guarded
        // by the same instanceof test.
        if (tabla instanceof InvoiceListView) {
            columnas.add(new FilterCondition(tabla.getItem(51)));
        }

        Vector filtrosMaestros = new Vector();

        // Restricts the query to the selected record keys, so vValores has one row per chosen
        // record.
        filtrosMaestros.add(new FilterNode(new FilterCondition(tabla.getHelper()), registros));

        // The first row supplies the header, party, role and reference data. The loop at 294
        // guarantees only that all rows share the same company and person keys.
        Vector vValores = DatabaseSession.getInstance().queryFromStart((Section) tabla, columnas, filtrosMaestros);

        Vector vAlbaranes = new Vector();
        Vector vPedidos = new Vector();

        // Only InvoiceListView looks up linked delivery notes and orders. For other tables
        // vAlbaranes and vPedidos stay empty, the reference loops do nothing, and every reference
        // falls back to row element 26.
        if (tabla instanceof InvoiceListView) {
            Vector vFacturaRegistro = new Vector();
            // Only the first row's record key is used, so with several invoices the delivery notes
            // and orders (and the DeliveryNote lists written for every line) belong to the first
            // invoice.
            vFacturaRegistro.add((LongValue) ((Vector) vValores.firstElement()).elementAt(8));
            Vector lAlbaranes = PaymentAllocator.findMatchesReverse(InvoiceListView.getInvoiceView(), vFacturaRegistro, AlbaranView.getAlbaran());

            Vector columnasAlbaran2 = new Vector();

            // Delivery note row layout: 0 is the text used as note number and reference, 1 the
            // date written as DeliveryNoteDate, 2 the shipping contact text, and 3 the number read
            // as NumericValue for reference mode 2.
            columnasAlbaran2.add(new FilterCondition(AlbaranView.getAlbaran().getItem(9)));
            columnasAlbaran2.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1)));
            columnasAlbaran2.add(new FilterCondition(AlbaranView.getAlbaran().getItem(28)));
            columnasAlbaran2.add(new FilterCondition(AlbaranView.getAlbaran().getNumberField()));


            Vector filtrosMaestrosAlbaran2 = new Vector();

            filtrosMaestrosAlbaran2.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getHelper()), lAlbaranes));

            vAlbaranes = DatabaseSession.getInstance().queryFromStart((Section) AlbaranView.getAlbaran(), columnasAlbaran2, filtrosMaestrosAlbaran2);

            // Orders are found from the delivery notes, not from the invoice, so an invoice
            // without delivery notes yields no orders either.
            Vector lPedidos = PaymentAllocator.findMatchesReverse(AlbaranView.getAlbaran(), lAlbaranes, OrderDocument.getStandardInstance());

            Vector columnasPedido2 = new Vector();

            // Order row layout: 0 is the text used as the receiver reference and 1 is shown in
            // parentheses in the description.
            columnasPedido2.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(9)));
            columnasPedido2.add(new FilterCondition(OrderDocument.getStandardInstance().getNumberField()));


            Vector filtrosMaestrosPedido2 = new Vector();

            filtrosMaestrosPedido2.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getHelper()), lPedidos));

            vPedidos = DatabaseSession.getInstance().queryFromStart((Section) OrderDocument.getStandardInstance(), columnasPedido2, filtrosMaestrosPedido2);
        }

        // comprobar si todos los registros escogidos tienen la misma empresa y persona (cliente|proveedor)

        long lEmpresa = -1;
        long lPersona = -1;

        // -1 is the "not seen yet" marker for both keys, so a real key of -1 would not be
        // compared. The first mismatch shows one error and ends the export before any dialog or
        // file.
        for (int i = 0; i < vValores.size(); i++) {
            Vector vValor = (Vector) vValores.elementAt(i);

            if (lEmpresa == -1) {
                lEmpresa = ((LongValue) vValor.elementAt(0)).getLong();
            } else if (lEmpresa != ((LongValue) vValor.elementAt(0)).getLong()) {
                Dialogs.showError(Messages.get("todasLasFacturasDebenTenerElMismoEmisorYElMismoReceptor"));
                return;
            }

            if (lPersona == -1) {
                lPersona = ((LongValue) vValor.elementAt(14)).getLong();
            } else if (lPersona != ((LongValue) vValor.elementAt(14)).getLong()) {
                Dialogs.showError(Messages.get("todasLasFacturasDebenTenerElMismoEmisorYElMismoReceptor"));
                return;
            }

            // Runs for every row, so the file name lists all selected numbers in row order.
            nombreFichero = nombreFichero + "_" + ((Value) vValor.elementAt(9)).asText();
        }

        // From here on, any exception prints its stack trace and is shown in an error dialog, and
        // no file is registered.
        try {

            // Each role label starts as "()", which has length 2. The check at 512 treats a length
            // below 3 as "no code": "(A)" has length 3 and passes.
            HelpLabel lb1 = new HelpLabel("()");
            HelpLabel lb2 = new HelpLabel("()");
            HelpLabel lb3 = new HelpLabel("()");
            HelpLabel lb4 = new HelpLabel("()");
            HelpLabel lb5 = new HelpLabel("()");

            lb1.setFixedSize(new Dimension(16 * ThemeManager.borderWidth, ThemeManager.toolbarHeight));
            lb2.setFixedSize(new Dimension(16 * ThemeManager.borderWidth, ThemeManager.toolbarHeight));
            lb3.setFixedSize(new Dimension(16 * ThemeManager.borderWidth, ThemeManager.toolbarHeight));
            lb4.setFixedSize(new Dimension(16 * ThemeManager.borderWidth, ThemeManager.toolbarHeight));
            lb5.setFixedSize(new Dimension(16 * ThemeManager.borderWidth, ThemeManager.toolbarHeight));

            // lCodigo1–lCodigo4 become the preselected persons for ROL 01–04. Each comes from the
            // fallback chain below, and all are replaced by the user's final choice at 715.
            LongValue lCodigo1;
            LongValue lCodigo2;
            LongValue lCodigo3;
            LongValue lCodigo4;

            // ROL 01: a positive element 40 wins, and the label shows that person's item-55 value
            // in parentheses. If that query returns null the label stays "()" and so counts as
            // missing at 512.
            if ((Long) ((Value) ((Vector) vValores.firstElement()).elementAt(40)).getValue() > 0) {
                lCodigo1 = ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(40)).getKey();

                Vector columnasPersona1 = new Vector();

                columnasPersona1.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                Vector vPersona1 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona1, lCodigo1);

                if (vPersona1 != null) {
                    lb1.setLabelText("(" + ((Value) vPersona1.elementAt(0)).asText() + ")");
                }
            } else {
                // Otherwise element 24 is tried the same way. When it is null, not positive, or
                // not found, ROL 01 falls back to the record's own person (element 14), with
                // element 22 as the label.
                lCodigo1 = ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(24)).getKey();

                if (lCodigo1 != null && lCodigo1.getLong() > 0) {
                    Vector columnasPersona1 = new Vector();

                    columnasPersona1.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                    Vector vPersona1 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona1, lCodigo1);

                    if (vPersona1 != null) {
                        lb1.setLabelText("(" + ((Value) vPersona1.elementAt(0)).asText() + ")");
                    } else {
                        lCodigo1 = (LongValue) ((Vector) vValores.firstElement()).elementAt(14);
                        lb1.setLabelText("(" + ((Vector) vValores.firstElement()).elementAt(22) + ")");
                    }

                } else {
                    lCodigo1 = (LongValue) ((Vector) vValores.firstElement()).elementAt(14);
                    lb1.setLabelText("(" + ((Vector) vValores.firstElement()).elementAt(22) + ")");
                }

            }

            // ROL 02: a positive element 39 wins. Otherwise the first delivery note from
            // PaymentAllocator.distributeSingle supplies a person through its item 3, and with no
            // delivery note the record's own person is used.
            if ((Long) ((Value) ((Vector) vValores.firstElement()).elementAt(39)).getValue() > 0) {
                lCodigo2 = ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(39)).getKey();

                Vector columnasPersona2 = new Vector();

                columnasPersona2.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                Vector vPersona2 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona2, lCodigo2);

                if (vPersona2 != null) {
                    lb2.setLabelText("(" + ((Value) vPersona2.elementAt(0)).asText() + ")");
                }
            } else {
                // distributeSingle is always called on the invoice view with the first row's key,
                // whatever tabla is. Element 2 of its result is a Vector of delivery note keys,
                // and only its first key is used.
                Vector salida = PaymentAllocator.distributeSingle(InvoiceListView.getInvoiceView(), (LongValue) ((Vector) vValores.firstElement()).elementAt(8));

                if (((Vector) salida.elementAt(2)).size() > 0) {
                    Vector columnasPersona2 = new Vector();

                    columnasPersona2.add(new FilterCondition(AlbaranView.getAlbaran().getItem(3)));

                    Vector vAlbaran2 = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), columnasPersona2, (LongValue) ((Vector) salida.elementAt(2)).firstElement());
                    // The single column queried is the delivery note's item 3, so the first result
                    // element is a ReferenceValue whose key is the person for ROL 02.
                    lCodigo2 = ((ReferenceValue) vAlbaran2.firstElement()).getKey();

                    Vector columnasPersona2b = new Vector();

                    columnasPersona2b.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                    Vector vPersona2 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona2b, lCodigo2);

                    if (vPersona2 != null) {
                        lb2.setLabelText("(" + ((Value) vPersona2.elementAt(0)).asText() + ")");
                    }
                } else {
                    lCodigo2 = (LongValue) ((Vector) vValores.firstElement()).elementAt(14);
                    lb2.setLabelText("(" + ((Vector) vValores.firstElement()).elementAt(22) + ")");
                }
            }

            // ROL 03: a positive element 23 wins. Otherwise the first delivery note's person is
            // followed through filtroCodigo1 to that person's item 54, and if that is empty or not
            // positive the record's own person is used.
            lCodigo3 = ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(23)).getKey();
            if (lCodigo3.getLong() > 0) {
                Vector columnasPersona3 = new Vector();

                columnasPersona3.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                Vector vPersona3 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona3, lCodigo3);
                lb3.setLabelText("(" + ((Value) vPersona3.elementAt(0)).asText() + ")");
            } else {
                // The same distributeSingle call as for ROL 02 is repeated here, so both roles
                // start from the same first delivery note.
                Vector salida2 = PaymentAllocator.distributeSingle(InvoiceListView.getInvoiceView(), (LongValue) ((Vector) vValores.firstElement()).elementAt(8));

                if (((Vector) salida2.elementAt(2)).size() > 0) {
                    FilterList filtroCodigo1 = new FilterList();
                    filtroCodigo1.addCriterion((ListField) AlbaranView.getAlbaran().getItem(3), true);

                    Vector columnasPersona3 = new Vector();

                    columnasPersona3.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(54), filtroCodigo1));

                    Vector vAlbaran = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), columnasPersona3, (LongValue) ((Vector) salida2.elementAt(2)).firstElement());
                    lCodigo3 = ((ReferenceValue) vAlbaran.firstElement()).getKey();

                    if (lCodigo3 != null && lCodigo3.getLong() > 0) {
                        lCodigo3 = ((ReferenceValue) vAlbaran.firstElement()).getKey();

                        Vector columnasPersona3b = new Vector();

                        columnasPersona3b.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                        Vector vPersona3 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona3b, lCodigo3);
                        lb3.setLabelText("(" + ((Value) vPersona3.elementAt(0)).asText() + ")");
                    } else {
                        lCodigo3 = (LongValue) ((Vector) vValores.firstElement()).elementAt(14);
                        lb3.setLabelText("(" + ((Vector) vValores.firstElement()).elementAt(22) + ")");
                    }
                } else {
                    lCodigo3 = (LongValue) ((Vector) vValores.firstElement()).elementAt(14);
                    lb3.setLabelText("(" + ((Vector) vValores.firstElement()).elementAt(22) + ")");
                }
            }

            // ROL 04 has no fallback: when element 43 is not positive, lCodigo4 keeps that key and
            // lb4 stays "()". lb4 is not part of the check at 512, so this role is optional.
            lCodigo4 = ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(43)).getKey();
            if (lCodigo4.getLong() > 0) {
                Vector columnasPersona4 = new Vector();

                columnasPersona4.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));

                Vector vPersona4 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona4, lCodigo4);
                lb4.setLabelText("(" + ((Value) vPersona4.elementAt(0)).asText() + ")");
            }

            // All six search panels use the same invoice field, so they offer the same persons.
            // Panels 5 and 6 start empty; panel 6 chooses an optional third party and gets no
            // label.
            CodeSearchPanel panelPersonas1 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
            CodeSearchPanel panelPersonas2 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
            CodeSearchPanel panelPersonas3 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
            CodeSearchPanel panelPersonas4 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
            CodeSearchPanel panelPersonas5 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));

            CodeSearchPanel panelPersonas6 = new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));


            // Each of the first five panels gets a listener built around its matching role label.
            panelPersonas1.addChangeListener(new ParenthesizedResultWriter(lb1));
            panelPersonas2.addChangeListener(new ParenthesizedResultWriterAlt(lb2));
            panelPersonas3.addChangeListener(new ParenthesizedCodeWriter(lb3));
            panelPersonas4.addChangeListener(new ParenthesizedCodeWriterB(lb4));
            panelPersonas5.addChangeListener(new ParenthesizedCodeWriterC(lb5));


            // Preselection happens after the listeners are attached, so the listeners are already
            // in place when the values are set.
            panelPersonas1.setSelectedValue((Value) lCodigo1);
            panelPersonas2.setSelectedValue((Value) lCodigo2);
            panelPersonas3.setSelectedValue((Value) lCodigo3);
            panelPersonas4.setSelectedValue((Value) lCodigo4);

            // vErrores and vCodigosError are parallel vectors, one entry per warning. Code 0 is
            // shown as plain text and a positive code as a help link (see 688). These checks never
            // block: the user may still confirm.
            if (!TaxIdValidator.isValidTaxId((TextValue) ((Vector) vValores.firstElement()).elementAt(15))) {
                vErrores.add(" - " + Messages.get("faltaElNIFDeLaPersona"));
                vCodigosError.add(0);
            }

            if (!TaxIdValidator.isValidTaxId((TextValue) ((Vector) vValores.firstElement()).elementAt(1))) {
                vErrores.add(" - " + (Messages.get("faltaElNIFDeLaEmpresa")));
                vCodigosError.add(0);

            }

            if (((Value) ((Vector) vValores.firstElement()).elementAt(16)).asText().trim().isEmpty()) {
                vErrores.add(" - " + Messages.get("faltaElNombreFiscal"));
                vCodigosError.add(0);
            }

            for (int i = 0; i < vValores.size(); i++) {
                Vector vValor = (Vector) vValores.elementAt(i);

                // A null result from normalizeIban marks the row's IBAN as not valid. This check,
                // unlike the ones above, runs for every row and names the invoice number in the
                // message.
                if (IbanValidator.normalizeIban((TextValue) vValor.elementAt(28)) == null) {
                    vErrores.add(" - " + Messages.format("elCodigoIbanDeLaFactura1NoEsCorrecto", new String[]{((Value) vValor.elementAt(9)).asText()}));
                    vCodigosError.add(4303);
                }

                // The warning appears once the current time is later than the issue date plus one
                // month.
                if (((CalendarDate) vValor.elementAt(11)).addMonths(1).getTimeInMillis() < (new GregorianCalendar()).getTimeInMillis()) {
                    vErrores.add(" - " + Messages.format("laFactura1TieneMasDeUnMes", new String[]{((Value) vValor.elementAt(9)).asText()}));
                    vCodigosError.add(0);
                }

            }

            // Warns when any of ROL 01–03 still has its initial "()" label; ROL 04 and 05 are not
            // checked.
            if (lb1.getLabelText().length() < 3
                    || lb2.getLabelText().length() < 3
                    || lb3.getLabelText().length() < 3
            )

            {
                vErrores.add(" - " + (Messages.get("faltaAlMenosUnDIR3")));
                vCodigosError.add(0);
            }

            // 3.2.1 is preselected. The chosen version sets the xmlns:fe namespace, the
            // SchemaVersion text, the zero suffixes written only for 3.2, and whether
            // InvoiceDescription is written (3.2.2 only).
            RadioButtonField radioVersion = new RadioButtonField("3.2");
            RadioButtonField radioVersion2 = new RadioButtonField("3.2.1");
            RadioButtonField radioVersion3 = new RadioButtonField("3.2.2");

            ButtonGroup grupoRadioVersion = new ButtonGroup();

            grupoRadioVersion.add(radioVersion.getRadioButton());
            grupoRadioVersion.add(radioVersion2.getRadioButton());
            grupoRadioVersion.add(radioVersion3.getRadioButton());

            radioVersion2.setSelected(true);

            WatermarkedPanel panelRadioVersion = new WatermarkedPanel();

            panelRadioVersion.addChild(radioVersion);
            panelRadioVersion.addChild(radioVersion2);
            panelRadioVersion.addChild(radioVersion3);

            // Starts from the saved "firma_factura_electronica" setting; a selected key of 1 later
            // means save unsigned XML, and any other key runs the signing command.
            RadioField radioFirma = new RadioField((AbstractListSetting) ValueCache.findDescriptor("firma_factura_electronica"));
            radioFirma.setValue2(ValueCache.getByName("firma_factura_electronica"));

            // When checked, unit prices are printed with 2 decimals, overriding both the field's
            // own scale and the 6 decimals used in VAT-included mode.
            CheckBoxPanel check2dec = new CheckBoxPanel(Messages.get("forzar2decimales"));

            // Its key, read at 1048, chooses which Articles column becomes column 2 of each line
            // row and so the ArticleCode. An empty selection ends the export after confirmation.
            CodeSearchPanel panelReferenciaArticulo = new CodeSearchPanel(ArticleReferenceTypes.getInstance());
            panelReferenciaArticulo.setSelectedValue(ValueCache.getByName("factura_e_referencia_articulos"));

            // Mode for the issuer reference: 1 copies the first delivery note's element 0, 2 its
            // number (element 3), and 3, or no delivery note, uses row element 26.
            long lLongitudAlbaranFE = (Long) ValueCache.getByName("factura_e_issuer_transaction_referen").getValue();
            // Mode for the receiver reference: 1 uses the first order with a non-blank element 0,
            // 2 the first delivery note's element 0, and 3 row element 26. Modes 1 and 2 also fall
            // back to element 26.
            long lLongitudPedidoFE = (Long) ValueCache.getByName("factura_e_receiver_transaction_refere").getValue();
            // Mode for ItemDescription, handled by the switch at 1273: 2, 3 and 4 combine the
            // article text and the line text differently, and any other value decides per line.
            long lNumeroProductoFE = (Long) ValueCache.getByName("factura_e_item_description").getValue();


            // The reference and annex fields are prefilled below but stay editable. Their final
            // text is copied into every InvoiceLine of every invoice and into every AdditionalData
            // block.
            TextFieldPanel panelReferenciaReceptor = new TextFieldPanel(20);
            TextFieldPanel panelReferenciaTransmisor = new TextFieldPanel(20);
            TextFieldPanel panelDescripcionAnexa = new TextFieldPanel(60);

            CheckBoxPanel checkGuardarDocumentosFE = new CheckBoxPanel(Messages.get("guardarEnGestionDocumental"));
            checkGuardarDocumentosFE.setChecked(true);

            CampoFecha inicioFE = new CampoFecha();
            CampoFecha finFE = new CampoFecha();

            // infoDescripcion gathers order, delivery note, shipping contact and invoice
            // references, in that order, as the default text of the annex field.
            StringBuilder infoDescripcion = new StringBuilder();

            boolean pedidoEncontrado = false;

            // Stops at the first order whose element 0 is not blank; orders with a blank element 0
            // are skipped.
            for (int i = 0; i < vPedidos.size(); i++) {
                Vector vPedido = (Vector) vPedidos.elementAt(i);

                if (((Value) vPedido.elementAt(0)).asText().trim().length() > 0) {
                    infoDescripcion.append(Messages.get("pedido")).append(": ").append(((Value) vPedido.elementAt(0)).asText()).append(" (").append(((Value) vPedido.elementAt(1)).asText()).append(") ");

                    pedidoEncontrado = true;

                    if (lLongitudPedidoFE == 1) {
                        panelReferenciaReceptor.setFieldText(TextUtils.truncateAndPad(((Value) vPedido.elementAt(0)).asText(), 0, 20, ' '));
                    }
                    break;
                }
            }
            // && binds tighter than ||, so this reads as (no order found and mode 1) or mode 3:
            // mode 3 always overwrites with row element 26.
            if (!pedidoEncontrado && lLongitudPedidoFE == 1 || lLongitudPedidoFE == 3) {
                panelReferenciaReceptor.setFieldText(TextUtils.truncateAndPad(((Value) ((Vector) vValores.firstElement()).elementAt(26)).asText(), 0, 20, ' '));
            }

            boolean lAlbaranEncontrado = false;
            boolean lContactoEncontrado = false;

            for (int i = 0; i < vAlbaranes.size(); i++) {
                Vector vAlbaran = (Vector) vAlbaranes.elementAt(i);

                // Only the first delivery note row reaches this block. lAlbaranEncontrado is set
                // after it whether or not a reference was copied, so with mode 1 and a blank
                // element 0 the issuer field stays empty.
                if (lAlbaranEncontrado == false) {
                    if (lLongitudAlbaranFE == 1 && ((Value) vAlbaran.elementAt(0)).asText().trim().length() > 0) {
                        panelReferenciaTransmisor.setFieldText(TextUtils.truncateAndPad(((Value) vAlbaran.elementAt(0)).asText(), 0, 20, ' '));
                        infoDescripcion.append(Messages.get("albaran")).append(": ").append(((Value) vAlbaran.elementAt(0)).asText()).append(" (").append(((Value) vAlbaran.elementAt(3)).asText()).append(") ");
                    } else if (lLongitudAlbaranFE == 2 && ((NumericValue) vAlbaran.elementAt(3)).getNumber() > 0) {
                        panelReferenciaTransmisor.setFieldText(TextUtils.truncateAndPad(((Value) vAlbaran.elementAt(3)).asText(), 0, 20, ' '));
                        infoDescripcion.append(Messages.get("albaran")).append(": ").append(((Value) vAlbaran.elementAt(0)).asText()).append(" (").append(((Value) vAlbaran.elementAt(3)).asText()).append(") ");
                    }

                    if (lLongitudPedidoFE == 2) {
                        panelReferenciaReceptor.setFieldText(TextUtils.truncateAndPad(((Value) vAlbaran.elementAt(0)).asText(), 0, 20, ' '));
                    }

                    lAlbaranEncontrado = true;
                }

                // Takes the shipping contact from the first delivery note whose element 2 is not
                // blank. It can be a later row than the one used for the references.
                if (lContactoEncontrado == false && ((Value) vAlbaran.elementAt(2)).asText().trim().length() > 0) {
                    infoDescripcion.append(Messages.get("envio")).append(": ").append(((Value) vAlbaran.elementAt(2)).asText()).append(" ");
                    lContactoEncontrado = true;
                }

                // The loop stops once both the first-row references and a contact have been taken.
                if (lAlbaranEncontrado && lContactoEncontrado) {
                    break;
                }
            }

            // Without delivery notes, or in mode 3, the issuer reference becomes row element 26.
            if (lAlbaranEncontrado == false || lLongitudAlbaranFE == 3) {
                panelReferenciaTransmisor.setFieldText(TextUtils.truncateAndPad(((Value) ((Vector) vValores.firstElement()).elementAt(26)).asText(), 0, 20, ' '));
            }

            // Receiver mode 2 without any delivery note also falls back to row element 26.
            if (lAlbaranEncontrado == false && lLongitudPedidoFE == 2) {
                panelReferenciaReceptor.setFieldText(TextUtils.truncateAndPad(((Value) ((Vector) vValores.firstElement()).elementAt(26)).asText(), 0, 20, ' '));
            }

            // Ends the description with the invoice's element 26, element 42 in parentheses and
            // element 44.
            infoDescripcion.append(Messages.get("factura")).append(": ").append(((Value) ((Vector) vValores.firstElement()).elementAt(26)).asText()).append(" (").append(((Value) ((Vector) vValores.firstElement()).elementAt(42)).asText()).append("). " + ((Value) ((Vector) vValores.firstElement()).elementAt(44)).asText());

            panelDescripcionAnexa.setFieldText(infoDescripcion.toString());

            // The grid puts role rows ROL 01–05 at rows 2–6, the third party at 7 and the
            // reference, transaction, annex and date fields at 8–13 in columns 0–2. Version,
            // decimals, signature and storage controls sit in columns 3–4, and the warnings start
            // at column 3, row 6.
            WatermarkedPanel panel = new WatermarkedPanel();
            panel.setPanelLayout(new GridBagLayout());

            panel.addChild(new HelpLabel("(" + Messages.get("oficinaContable") + ") ROL 01"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas1.getComponent(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(lb1, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel(Messages.get("version")), new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelRadioVersion, new GridBagConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel("(" + Messages.get("organoGestor") + ") ROL 02"), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas2.getComponent(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(lb2, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(check2dec, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));


            panel.addChild(new HelpLabel("(" + Messages.get("unidadTramitadora") + ") ROL 03"), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas3.getComponent(), new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(lb3, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(Messages.get("firma")), new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(radioFirma.getComponent(), new GridBagConstraints(4, 4, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));


            panel.addChild(new HelpLabel("(" + Messages.get("organoProponente") + ") ROL 04"), new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas4.getComponent(), new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(lb4, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(checkGuardarDocumentosFE, new GridBagConstraints(4, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel("ROL 05"), new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas5.getComponent(), new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(lb5, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel(Messages.get("tercero")), new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelPersonas6.getComponent(), new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));


            panel.addChild(new HelpLabel(Messages.get("referencia")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelReferenciaArticulo.getComponent(), new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel("ReceiverTransactionReference"), new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelReferenciaReceptor, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel("IssuerTransactionReference"), new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelReferenciaTransmisor, new GridBagConstraints(1, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel("InvoiceAdditionalInformation"), new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(panelDescripcionAnexa, new GridBagConstraints(1, 11, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel(Messages.get("fechaDeInicio")), new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(inicioFE.getPanel(), new GridBagConstraints(1, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            panel.addChild(new HelpLabel(Messages.get("fechaDeFin")), new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(finFE.getPanel(), new GridBagConstraints(1, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            if (vErrores.size() > 0) {
                panel.addChild(new HelpLabel(Messages.get("posiblesErrores") + ":"), new GridBagConstraints(3, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

                // Warning i goes to row 7 + i, and the "continue?" label below is placed at 7 +
                // the number of warnings so it always comes last.
                for (int iError = 0; iError < vErrores.size(); iError++) {
                    if ((Integer) vCodigosError.elementAt(iError) > 0) {
                        // iPosicion is a final copy of the loop index so the anonymous listener
                        // can read its own warning code. Clicking opens the help topic for that
                        // code, then closes the window holding the panel, passing 2.
                        final int iPosicion = iError;

                        panel.addChild(new LinkLabel((String) vErrores.elementAt(iError), new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                int lCodigoError = (Integer) vCodigosError.get(iPosicion);

                                MenuActions.showHelpForTopic(lCodigoError);

                                MenuActions.closeWindowWith(panel.getPanel(), 2);
                            }
                        }), new GridBagConstraints(3, 7 + iError, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    } else {
                        panel.addChild(new HelpLabel((String) vErrores.elementAt(iError)), new GridBagConstraints(3, 7 + iError, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    }
                }

            }

            panel.addChild(new HelpLabel(Messages.get("deseasContinuar")), new GridBagConstraints(3, 7 + vErrores.size(), 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));


            // Only a result of 0 continues; any other answer ends the export with nothing written.
            int confirmacion = Dialogs.confirmMessageIn(panel, Messages.get("confirmacion"));

            if (confirmacion != 0)
                return;

            // The role codes are read again from the panels, so the user's edits replace the
            // preselected values. The null checks on these keys at 780 and in addCompanyParty
            // cover empty panels.
            lCodigo1 = panelPersonas1.getSelection().getKey();
            lCodigo2 = panelPersonas2.getSelection().getKey();
            lCodigo3 = panelPersonas3.getSelection().getKey();
            lCodigo4 = panelPersonas4.getSelection().getKey();
            LongValue lCodigo5 = panelPersonas5.getSelection().getKey();
            LongValue lCodigo6 = panelPersonas6.getSelection().getKey();

            ReferenceValue refDoc = panelReferenciaArticulo.getSelection();

            // With no article reference type the export stops silently; no file is written.
            if (refDoc == null || refDoc.isEmptyValue()) {
                return;
            }

            // The tree is built with plain createElement, so "fe:Facturae" is just a name
            // containing a colon. The xmlns:ds and xmlns:fe declarations are added as ordinary
            // attributes so the prefix resolves in the written file.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();


            Element factura = doc.createElement("fe:Facturae");

            doc.appendChild(factura);

            factura.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

            // Same three-way choice as at 758; both must change together, or the namespace and
            // SchemaVersion will disagree.
            if (radioVersion2.isRadioSelected()) {
                factura.setAttribute("xmlns:fe", "http://www.facturae.es/Facturae/2014/v3.2.1/Facturae");
            } else {
                if (radioVersion.isRadioSelected()) {
                    factura.setAttribute("xmlns:fe", "http://www.facturae.es/Facturae/2009/v3.2/Facturae");
                } else {
                    factura.setAttribute("xmlns:fe", "http://www.facturae.es/Facturae/2017/v3.2.2/Facturae");
                }

            }

            Element lOPCabecera = doc.createElement("FileHeader");

            factura.appendChild(lOPCabecera);

            Element eSchemaVersion = doc.createElement("SchemaVersion");

            lOPCabecera.appendChild(eSchemaVersion);

            if (radioVersion2.isRadioSelected()) {
                eSchemaVersion.setTextContent("3.2.1");
            } else if (radioVersion.isRadioSelected()) {
                eSchemaVersion.setTextContent("3.2");
            } else {
                eSchemaVersion.setTextContent("3.2.2");
            }

            Element eModality = doc.createElement("Modality");

            lOPCabecera.appendChild(eModality);

            // "L" when more than one record is exported in the batch, "I" for a single one.
            if (vValores.size() > 1) {
                eModality.setTextContent("L");
            } else {
                eModality.setTextContent("I");
            }

            Element eInvoiceIssuanceType = doc.createElement("InvoiceIssuerType");

            lOPCabecera.appendChild(eInvoiceIssuanceType);

            // A chosen third party makes the issuer type "TE" and adds a ThirdParty block filled
            // from a separate person query. Without one the type is "EM" and no ThirdParty block
            // is written.
            if (lCodigo6 != null && lCodigo6.getLong() > 0) {
                eInvoiceIssuanceType.setTextContent("TE");

                Vector columnasPersona6 = new Vector();

                // The nine columns give vPersona6 elements 0–8 in this order: tax id, name, two
                // address parts, postcode, town, province reference, telephone and mail, as used
                // below.
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(3)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(4)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(7)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(5)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(8)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(9)));
                columnasPersona6.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(11)));

                Vector vPersona6 = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona6, lCodigo6);

                Element eInvoiceThirdParty = doc.createElement("ThirdParty");

                lOPCabecera.appendChild(eInvoiceThirdParty);

                Element eTaxIndentification = doc.createElement("TaxIdentification");

                eInvoiceThirdParty.appendChild(eTaxIndentification);


                Element ePersonTypeCode = doc.createElement("PersonTypeCode");

                eTaxIndentification.appendChild(ePersonTypeCode);

                ePersonTypeCode.setTextContent("J");

                Element eResidenceTypeCode = doc.createElement("ResidenceTypeCode");

                eTaxIndentification.appendChild(eResidenceTypeCode);

                eResidenceTypeCode.setTextContent("R");

                Element eTaxIdentificationNumber = doc.createElement("TaxIdentificationNumber");

                eTaxIndentification.appendChild(eTaxIdentificationNumber);

                // Hyphens are removed and "ES" is put in front. The 3 and 30 passed to
                // truncateAndPad are the shortest and longest allowed lengths, with '0' as the
                // padding character.
                eTaxIdentificationNumber.setTextContent(TextUtils.truncateAndPad("ES" + ((Value) vPersona6.elementAt(0)).asText().replace("-", ""), 3, 30, '0'));

                Element eLegalEntity = doc.createElement("LegalEntity");

                eInvoiceThirdParty.appendChild(eLegalEntity);

                Element eCorporateName = doc.createElement("CorporateName");

                eLegalEntity.appendChild(eCorporateName);

                eCorporateName.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(1)).asText(), 0, 80, ' '));

                Element eAdressInSpain = doc.createElement("AddressInSpain");

                eLegalEntity.appendChild(eAdressInSpain);

                Element eAddress = doc.createElement("Address");

                eAdressInSpain.appendChild(eAddress);

                eAddress.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(2)).asText() + " " + ((Value) vPersona6.elementAt(3)).asText(), 0, 80, ' '));

                Element ePostCode = doc.createElement("PostCode");

                eAdressInSpain.appendChild(ePostCode);

                // Min and max are both 5 with pad '0', so the post code is always forced to five
                // characters.
                ePostCode.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(4)).asText(), 5, 5, '0'));

                Element eTown = doc.createElement("Town");

                eAdressInSpain.appendChild(eTown);

                eTown.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(5)).asText(), 0, 50, ' '));

                Element eProvince = doc.createElement("Province");

                eAdressInSpain.appendChild(eProvince);

                // The province text comes from the reference's tag, not from its key.
                eProvince.setTextContent(TextUtils.truncateAndPad(((ReferenceValue) vPersona6.elementAt(6)).getTag().getText(), 0, 20, ' '));

                Element eCountryCode = doc.createElement("CountryCode");

                eAdressInSpain.appendChild(eCountryCode);

                eCountryCode.setTextContent("ESP");

                Element eContactDetails = doc.createElement("ContactDetails");

                eLegalEntity.appendChild(eContactDetails);

                Element eTelephone = doc.createElement("Telephone");

                eContactDetails.appendChild(eTelephone);

                eTelephone.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(7)).asText(), 0, 15, ' '));

                Element eElectronicMail = doc.createElement("ElectronicMail");

                eContactDetails.appendChild(eElectronicMail);

                eElectronicMail.setTextContent(TextUtils.truncateAndPad(((Value) vPersona6.elementAt(8)).asText(), 0, 60, ' '));
            } else {
                eInvoiceIssuanceType.setTextContent("EM");
            }

            Element eBatch = doc.createElement("Batch");

            lOPCabecera.appendChild(eBatch);

            Element eBatchIdentifier = doc.createElement("BatchIdentifier");

            eBatch.appendChild(eBatchIdentifier);

            // BatchIdentifier is "ES" + the company tax id without hyphens + element 33 (or, when
            // that is blank, the series range text) + the first row's number. For tax id "X-1",
            // series part "A" and number "7" it is "ESX1A7", limited to 70 characters.
            String sCodigoEmpresa = "ES" + String.valueOf(((Value) ((Vector) vValores.firstElement()).elementAt(1)).getValue()).replace("-", "");

            if (((Value) ((Vector) vValores.firstElement()).elementAt(33)).asText().trim().length() > 0) {
                sCodigoEmpresa = sCodigoEmpresa + ((Value) ((Vector) vValores.firstElement()).elementAt(33)).asText();
            } else {
                sCodigoEmpresa = sCodigoEmpresa + ((ReferenceValue) ((Vector) vValores.firstElement()).elementAt(10)).getRange().getText();
            }

            eBatchIdentifier.setTextContent(TextUtils.truncateAndPad(sCodigoEmpresa + ((Value) ((Vector) vValores.firstElement()).elementAt(9)).getValue(), 0, 70, ' '));

            Element eInvoicesCount = doc.createElement("InvoicesCount");

            eBatch.appendChild(eInvoicesCount);

            // Counts every selected record; one Invoice element per row is written below.
            eInvoicesCount.setTextContent(String.valueOf(vValores.size()));

            // Sums each invoice's base plus VAT (lTotalTexto) across the loop. It is written into
            // the batch totals only after the loop, at 1629.
            long lTotalAmount = 0;

            Element eParties = doc.createElement("Parties");

            factura.appendChild(eParties);

            Element eSellerParty = doc.createElement("SellerParty");

            eParties.appendChild(eSellerParty);

            // For tipo 0 the person (addCompanyParty) is the seller and the company
            // (addPartyDetails) is the buyer; for tipo 1 it is the other way round.
            // addCompanyParty writes administrative centres only when it fills BuyerParty, so
            // centres appear only for tipo 1.
            if (tipo == 0) {
                addCompanyParty(doc, eSellerParty, (Vector) vValores.firstElement(), lCodigo1, lCodigo2, lCodigo3, lCodigo4, lCodigo5);
            } else {
                addPartyDetails(doc, eSellerParty, (Vector) vValores.firstElement());
            }

            Element eBuyerParty = doc.createElement("BuyerParty");

            eParties.appendChild(eBuyerParty);

            if (tipo == 0) {
                addPartyDetails(doc, eBuyerParty, (Vector) vValores.firstElement());
            } else {
                addCompanyParty(doc, eBuyerParty, (Vector) vValores.firstElement(), lCodigo1, lCodigo2, lCodigo3, lCodigo4, lCodigo5);
            }


            Element eInvoices = doc.createElement("Invoices");

            factura.appendChild(eInvoices);

            // Header, parties and batch identifier come from the first row, but each Invoice
            // element below is built from its own row vValor.
            for (int i = 0; i < vValores.size(); i++) {
                Vector vValor = (Vector) vValores.elementAt(i);

                Element eInvoice = doc.createElement("Invoice");

                eInvoices.appendChild(eInvoice);

                Element eInvoiceHeader = doc.createElement("InvoiceHeader");

                eInvoice.appendChild(eInvoiceHeader);

                Element eInvoiceNumber = doc.createElement("InvoiceNumber");

                eInvoiceHeader.appendChild(eInvoiceNumber);

                eInvoiceNumber.setTextContent(((Value) vValor.elementAt(9)).asText());

                Element eInvoiceSeriesCode = doc.createElement("InvoiceSeriesCode");

                eInvoiceHeader.appendChild(eInvoiceSeriesCode);

                // The series code is the range text of the record's series reference (element 10).
                eInvoiceSeriesCode.setTextContent(((ReferenceValue) vValor.elementAt(10)).getRange().asText());

                Element eInvoiceDocumentType = doc.createElement("InvoiceDocumentType");

                eInvoiceHeader.appendChild(eInvoiceDocumentType);

                eInvoiceDocumentType.setTextContent("FC");

                Element eInvoiceClass = doc.createElement("InvoiceClass");

                eInvoiceHeader.appendChild(eInvoiceClass);

                eInvoiceClass.setTextContent("OO");


                Element eInvoiceIssueData = doc.createElement("InvoiceIssueData");

                eInvoice.appendChild(eInvoiceIssueData);

                Element eInvoiceIssueDate = doc.createElement("IssueDate");

                eInvoiceIssueData.appendChild(eInvoiceIssueDate);

                // String.valueOf the date's raw value; the exact text depends on that value's
                // toString.
                eInvoiceIssueDate.setTextContent(String.valueOf(((Value) vValor.elementAt(11)).getValue()));

                // The period block is written only when a start date is set; its EndDate is then
                // always read from finFE.
                if (inicioFE.isEmpty() == false) {
                    Element eInvoiceInvoicingPeriod = doc.createElement("InvoicingPeriod");

                    eInvoiceIssueData.appendChild(eInvoiceInvoicingPeriod);

                    Element eInvoiceInvoicingPeriodStartDate = doc.createElement("StartDate");

                    eInvoiceInvoicingPeriod.appendChild(eInvoiceInvoicingPeriodStartDate);

                    eInvoiceInvoicingPeriodStartDate.setTextContent(inicioFE.getDate().toSqlString());

                    Element eInvoiceInvoicingPeriodEndDate = doc.createElement("EndDate");

                    eInvoiceInvoicingPeriod.appendChild(eInvoiceInvoicingPeriodEndDate);

                    eInvoiceInvoicingPeriodEndDate.setTextContent(finFE.getDate().toSqlString());
                }

                Element eInvoiceCurrencyCode = doc.createElement("InvoiceCurrencyCode");

                eInvoiceIssueData.appendChild(eInvoiceCurrencyCode);

                eInvoiceCurrencyCode.setTextContent("EUR");

                Element eTaxCurrencyCode = doc.createElement("TaxCurrencyCode");

                eInvoiceIssueData.appendChild(eTaxCurrencyCode);

                eTaxCurrencyCode.setTextContent("EUR");

                Element eLanguageName = doc.createElement("LanguageName");

                eInvoiceIssueData.appendChild(eLanguageName);

                eLanguageName.setTextContent("es");

                // InvoiceDescription is written only for the 3.2.2 version and only when element
                // 41 is not blank after trimming.
                if (radioVersion3.isRadioSelected()) {
                    if (!((Value) vValor.elementAt(41)).asText().trim().isEmpty()) {
                        Element eInvoiceDescription = doc.createElement("InvoiceDescription");

                        eInvoiceIssueData.appendChild(eInvoiceDescription);

                        eInvoiceDescription.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(41)).asText().trim(), 0, 2500, ' '));
                    }
                }

                // eItems is filled by the line loop but appended only at 1579, so in the output
                // Items comes after TaxesOutputs and InvoiceTotals.
                Element eItems = doc.createElement("Items");

                // Line row layout: 0 line key, 1 Articles item 0, 2 the reference column chosen by
                // the switch, 3 quantity, 4 VAT rate, 5 unit price, 6 discount, 7 the line's item
                // 1 (the field used to reach Articles), 8 the line's item 10.
                Vector vColumnasLinea = new Vector();
                Vector vCamposOrdenLinea = new Vector();
                Vector vOrdenLinea = new Vector();

                vCamposOrdenLinea.add((ListField) lineas.getItem(1));
                vOrdenLinea.add(true);

                FilterList filtroOrdenLinea = new FilterList(vCamposOrdenLinea, vOrdenLinea);

                vColumnasLinea.add(new FilterCondition(lineas.getHelper()));
                vColumnasLinea.add(new FilterCondition(Articles.getInstance().getItem(0), filtroOrdenLinea));

                // Keys 2–5 pick specific Articles columns for the ArticleCode; any other key,
                // including 1, uses the Articles number field.
                switch (refDoc.getKey().getLong().intValue()) {

                    case 2:
                        vColumnasLinea.add(new FilterCondition(Articles.getInstance().getItem(1), filtroOrdenLinea));
                        break;
                    case 3:
                        vColumnasLinea.add(new FilterCondition(Articles.getInstance().getItem(35), filtroOrdenLinea));
                        break;
                    case 4:
                        vColumnasLinea.add(new FilterCondition(Articles.getInstance().getItem(2), filtroOrdenLinea));
                        break;
                    case 5:
                        vColumnasLinea.add(new FilterCondition(Articles.getInstance().getItem(3), filtroOrdenLinea));
                        break;
                    default:
                        vColumnasLinea.add(new FilterCondition(Articles.getInstance().getNumberField(), filtroOrdenLinea));
                        break;
                }

                vColumnasLinea.add(new FilterCondition(lineas.getItem(2)));
                vColumnasLinea.add(new FilterCondition(lineas.getItem(6)));
                vColumnasLinea.add(new FilterCondition(lineas.getItem(3)));
                vColumnasLinea.add(new FilterCondition(lineas.getItem(4)));
                vColumnasLinea.add(new FilterCondition(lineas.getItem(1)));
                vColumnasLinea.add(new FilterCondition(lineas.getItem(10)));

                Vector vFiltroLineas = new Vector();

                // Only lines whose item 0 equals this row's record key (element 8) are read, so
                // each invoice gets its own lines.
                vFiltroLineas.add(new FilterNode(new FilterCondition(lineas.getItem(0)), (Value) vValor.elementAt(8)));

                Vector vLineas = DatabaseSession.getInstance().queryFromStart(lineas, vColumnasLinea, vFiltroLineas, 0, null, null, false);

                // VAT breakdown row layout: 0 rate, 1 taxable base, 2 tax amount. These rows, not
                // the line sums, are the source of the invoice-level totals below.
                Vector vColumnasIva = new Vector();

                vColumnasIva.add(new FilterCondition(lineasIva.getItem(1)));
                vColumnasIva.add(new FilterCondition(lineasIva.getItem(2)));
                vColumnasIva.add(new FilterCondition(lineasIva.getItem(3)));

                Vector vFiltroLineasIva = new Vector();

                vFiltroLineasIva.add(new FilterNode(new FilterCondition(lineasIva.getItem(0)), (Value) vValor.elementAt(8)));

                Vector vLineasIva = DatabaseSession.getInstance().queryFromStart(lineasIva, vColumnasIva, vFiltroLineasIva);

                // hashIvas maps each VAT rate (a Long) to the rounding difference still to be
                // spread over lines of that rate. It stays empty unless the VAT-included setting
                // for this tipo is on.
                HashMap hashIvas = new HashMap();

                // Sales records (tipo 1) use the sales setting and purchase records (tipo 0) the
                // purchase one.
                if ((tipo != 0 && (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue()) ||
                        (tipo == 0 && (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue())) {
                    // acumula por tipo de IVA la diferencia entre las bases del desglose y la suma de las líneas
                    for (int j = 0; j < vLineas.size(); j++) {
                        Vector vLinea2 = (Vector) vLineas.elementAt(j);

                        long lPrecio2 = (Long) ((Value) vLinea2.elementAt(5)).getValue();
                        long lIva = (Long) ((Value) vLinea2.elementAt(4)).getValue();
                        long lCantidad2 = (Long) ((Value) vLinea2.elementAt(3)).getValue();

                        // Net line total from a VAT-inclusive price: price × 10000 / (10000 +
                        // rate) × quantity, rounded to 2 decimals. The rate has two implied
                        // decimals (it is printed with CurrencyValue(rate, 2) at 1373), so a rate
                        // of 2100 uses the ratio 10000/12100.
                        long lTotalEntero = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lPrecio2, 10000L), (10000L + lIva)), (lCantidad2)), 2).getCents();

                        // Takes the line discount off the net total, using the same scaling of
                        // element 6 as the main loop (×100).
                        long lDescuento2 = FixedPointMath.multiplyRoundMicros((Long) ((Value) vLinea2.elementAt(6)).getValue() * 100, lTotalEntero);

                        lTotalEntero = FixedPointMath.fromMicros(lTotalEntero - lDescuento2, 2).getCents();

                        long lSumaIva = (Long) hashIvas.getOrDefault(lIva, 0l);

                        lSumaIva = lSumaIva - lTotalEntero;

                        hashIvas.put(lIva, lSumaIva);

                    }

                    // After this loop each entry holds the breakdown base minus the sum of line
                    // nets for that rate. A positive value means the lines add up to less than the
                    // breakdown.
                    for (int j = 0; j < vLineasIva.size(); j++) {
                        Vector vLineaIva2 = (Vector) vLineasIva.elementAt(j);

                        long lIva = (Long) ((Value) vLineaIva2.get(0)).getValue();
                        long lImporte = (Long) ((Value) vLineaIva2.elementAt(1)).getValue();

                        lImporte = (Long) hashIvas.getOrDefault(lIva, 0l) + lImporte;

                        hashIvas.put(lIva, lImporte);
                    }
                }

                // The main loop writes one InvoiceLine per line row. In VAT-included mode it also
                // adjusts totals so the line bases move toward the breakdown bases.
                for (int j = 0; j < vLineas.size(); j++) {
                    Vector vLinea2 = (Vector) vLineas.elementAt(j);

                    long lPrecio2 = (Long) ((Value) vLinea2.elementAt(5)).getValue();

                    long lIva = (Long) ((Value) vLinea2.elementAt(4)).getValue();

                    long lCantidad2 = (Long) ((Value) vLinea2.elementAt(3)).getValue();

                    int lDecimalesCantidad = ((DecimalValue) vLinea2.elementAt(3)).getDecimals();
                    int lDecimalesPrecio = ((DecimalValue) vLinea2.elementAt(5)).getDecimals();

                    // Price decimals: the force-2-decimals box wins, then VAT-included mode (6, to
                    // keep precision after tax is removed), otherwise the scale of the price
                    // field.
                    if (check2dec.isChecked()) {
                        lDecimalesPrecio = 2;
                    } else if ((tipo != 0 && (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue()) ||
                            (tipo == 0 && (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue())) {
                        lDecimalesPrecio = 6;
                    }

                    String sufijoCantidad = "";
                    String sufijoPrecio = "";
                    String sufijoTotal = "";

                    // Only version 3.2 appends zeros. Two quantity decimals give the suffix
                    // "0000", zero decimals give ".000000", and totals always get "0000".
                    if (radioVersion.isRadioSelected()) {
                        sufijoCantidad = TextUtils.padLeft("", '0', 6 - lDecimalesCantidad);
                        if (lDecimalesCantidad == 0) {
                            sufijoCantidad = "." + sufijoCantidad;
                        }
                        sufijoPrecio = TextUtils.padLeft("", '0', 6 - lDecimalesPrecio);
                        if (lDecimalesPrecio == 0) {
                            sufijoPrecio = "." + sufijoPrecio;
                        }
                        sufijoTotal = "0000";
                    }

                    // Removes the tax from the unit price with the same 10000/(10000 + rate) ratio
                    // used in the first pass, before the quantity is applied.
                    if (tipo != 0 && (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue()) {
                        lPrecio2 = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lPrecio2, 10000L), (10000L + lIva));
                    } else if ((tipo == 0 && (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue())) {
                        lPrecio2 = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lPrecio2, 10000L), (10000L + lIva));
                    }

                    long lTotalEntero = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(lPrecio2, lCantidad2), 2).getCents();

                    // Lines whose total is 0 never take part of the correction and do not change
                    // hashIvas.
                    if (lTotalEntero != 0) {
                        long lSumaIva = (Long) hashIvas.getOrDefault(lIva, 0l);

                        // reparte la diferencia de redondeo pendiente de este tipo de IVA entre las líneas
                        if (lSumaIva != 0) {
                            // Each non-zero line moves its total by at most 10000 units toward the
                            // pending difference. A difference of +20000 for one rate is absorbed
                            // by the first two non-zero lines of that rate; whatever is left when
                            // the lines run out is not written anywhere.
                            if (lSumaIva > 0) {
                                lTotalEntero += 10000;
                                lSumaIva -= 10000;
                            } else if (lSumaIva < 0) {
                                lTotalEntero -= 10000;
                                lSumaIva += 10000;
                            }

                            // The unit price is recomputed as adjusted total / quantity, so the
                            // printed price stays consistent with the corrected TotalCost.
                            lPrecio2 = FixedPointMath.divideToMicros((Long) lTotalEntero, (Long) lCantidad2);
                        }

                        hashIvas.put(lIva, lSumaIva);
                    }

                    // The discount value is scaled by 100 before use and scaled again by 100 when
                    // printed as DiscountRate at 1335.
                    long lDescuento2 = (Long) ((Value) vLinea2.elementAt(6)).getValue() * 100;

                    long lDescuento2Lines = FixedPointMath.multiplyRoundMicros(lDescuento2, lTotalEntero);

                    // Net line amount after discount, rounded to 2 decimals; it becomes
                    // GrossAmount and the line's taxable base.
                    long lNetoLinea = FixedPointMath.fromMicros(lTotalEntero - lDescuento2Lines, 2).getCents();

                    // The discount amount is taken as total minus the rounded net, so TotalCost −
                    // DiscountAmount = GrossAmount exactly.
                    long lDescuentoCalculado = FixedPointMath.fromMicros(lTotalEntero - lNetoLinea, 2).getCents();

                    // Line VAT is net × rate / 10000; with rate 2100 that is 21/100 of the net.
                    long lIvaCalculado = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lNetoLinea, lIva), 10000L);

                    Element eInvoiceLine = doc.createElement("InvoiceLine");

                    eItems.appendChild(eInvoiceLine);

                    Element eIssuerTransactionReference = doc.createElement("IssuerTransactionReference");

                    eInvoiceLine.appendChild(eIssuerTransactionReference);

                    eIssuerTransactionReference.setTextContent(TextUtils.truncateAndPad(panelReferenciaTransmisor.getFieldText(), 0, 20, ' '));

                    // Row element 46 exists only for InvoiceListView rows; the instanceof test
                    // keeps other tables from reading past the end of the row.
                    if ((tabla instanceof InvoiceListView) && !((Value) vValor.elementAt(46)).asText().trim().isEmpty()) {
                        Element eReceiverContractReference = doc.createElement("ReceiverContractReference");

                        eInvoiceLine.appendChild(eReceiverContractReference);

                        eReceiverContractReference.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(46)).asText().trim(), 0, 20, ' '));
                    }

                    Element eReceiverTransactionReference = doc.createElement("ReceiverTransactionReference");

                    eInvoiceLine.appendChild(eReceiverTransactionReference);

                    eReceiverTransactionReference.setTextContent(TextUtils.truncateAndPad(panelReferenciaReceptor.getFieldText(), 0, 20, ' '));

                    // Every line lists every delivery note row found, in query order, and all of
                    // them belong to the first invoice (see 257). Rows that are null or empty are
                    // skipped.
                    Element eDeliveryNotesReferences = doc.createElement("DeliveryNotesReferences");

                    eInvoiceLine.appendChild(eDeliveryNotesReferences);

                    boolean lEncontradoAlbaran = false;
                    for (int iAlbaran = 0; iAlbaran < vAlbaranes.size(); iAlbaran++) {
                        Vector vAlbaranFactura = (Vector) vAlbaranes.elementAt(iAlbaran);

                        if (vAlbaranFactura != null && vAlbaranFactura.size() > 0) {
                            Element eDeliveryNote = doc.createElement("DeliveryNote");

                            eDeliveryNotesReferences.appendChild(eDeliveryNote);

                            Element eDeliveryNoteNumber = doc.createElement("DeliveryNoteNumber");

                            eDeliveryNote.appendChild(eDeliveryNoteNumber);

                            eDeliveryNoteNumber.setTextContent(TextUtils.truncateAndPad(((Value) vAlbaranFactura.elementAt(0)).asText(), 0, 30, ' '));

                            Element eDeliveryNoteDate = doc.createElement("DeliveryNoteDate");

                            eDeliveryNote.appendChild(eDeliveryNoteDate);

                            eDeliveryNoteDate.setTextContent(String.valueOf(((Value) vAlbaranFactura.elementAt(1)).getValue()));

                            lEncontradoAlbaran = true;
                        }
                    }

                    // With no usable delivery note, one DeliveryNote is still written, carrying
                    // row element 26 as its number and no date.
                    if (lEncontradoAlbaran == false) {
                        Element eDeliveryNote = doc.createElement("DeliveryNote");

                        eDeliveryNotesReferences.appendChild(eDeliveryNote);

                        Element eDeliveryNoteNumber = doc.createElement("DeliveryNoteNumber");

                        eDeliveryNote.appendChild(eDeliveryNoteNumber);

                        eDeliveryNoteNumber.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(26)).asText(), 0, 30, ' '));
                    }

                    Element eItemDescription = doc.createElement("ItemDescription");

                    eInvoiceLine.appendChild(eItemDescription);

                    String sNombreProducto;

                    // Mode 2 prefers the line text (element 8) and falls back to the article text
                    // (element 1). Modes 3 and 4 join the two texts in opposite orders. Otherwise
                    // a positive link field (element 7) picks the article text, else the line
                    // text.
                    switch ((int) lNumeroProductoFE) {
                        case 2:
                            if (((Value) vLinea2.elementAt(8)).asText().isEmpty()) {
                                sNombreProducto = ((Value) vLinea2.elementAt(1)).asText();
                            } else {
                                sNombreProducto = ((Value) vLinea2.elementAt(8)).asText();
                            }
                            break;
                        case 3:
                            sNombreProducto = ((Value) vLinea2.elementAt(1)).asText() + " " + ((Value) vLinea2.elementAt(8)).asText();
                            break;
                        case 4:
                            sNombreProducto = ((Value) vLinea2.elementAt(8)).asText() + " " + ((Value) vLinea2.elementAt(1)).asText();
                            break;
                        default:
                            if ((Long) ((Value) vLinea2.elementAt(7)).getValue() > 0) {
                                sNombreProducto = ((Value) vLinea2.elementAt(1)).asText();
                            } else {
                                sNombreProducto = ((Value) vLinea2.elementAt(8)).asText();
                            }
                            break;
                    }

                    eItemDescription.setTextContent(TextUtils.truncateAndPad(sNombreProducto.trim(), 0, 2500, ' '));

                    Element eQuantity = doc.createElement("Quantity");

                    eInvoiceLine.appendChild(eQuantity);

                    // The quantity is printed with its own field's scale, followed by the 3.2
                    // suffix when that version is chosen.
                    eQuantity.setTextContent(FixedPointMath.fromMicros(lCantidad2, lDecimalesCantidad).asText() + sufijoCantidad);

                    Element eUnitPriceWithoutTax = doc.createElement("UnitPriceWithoutTax");

                    eInvoiceLine.appendChild(eUnitPriceWithoutTax);

                    eUnitPriceWithoutTax.setTextContent(FixedPointMath.fromMicros(lPrecio2, lDecimalesPrecio).asText() + sufijoPrecio);

                    Element eTotalCost = doc.createElement("TotalCost");

                    eInvoiceLine.appendChild(eTotalCost);

                    eTotalCost.setTextContent(FixedPointMath.fromMicros(lTotalEntero, 2).asText() + sufijoTotal);

                    // The discount block is written only when the rounded discount is not 0.
                    if (lDescuentoCalculado != 0) {
                        Element eDiscountsAndRebates = doc.createElement("DiscountsAndRebates");

                        eInvoiceLine.appendChild(eDiscountsAndRebates);

                        Element eDiscount = doc.createElement("Discount");

                        eDiscountsAndRebates.appendChild(eDiscount);

                        Element eDiscountReason = doc.createElement("DiscountReason");

                        eDiscount.appendChild(eDiscountReason);

                        eDiscountReason.setTextContent(Messages.get("descuento"));

                        Element eDiscountRate = doc.createElement("DiscountRate");

                        eDiscount.appendChild(eDiscountRate);

                        eDiscountRate.setTextContent(FixedPointMath.fromMicros(lDescuento2 * 100, 4).asText());

                        Element eDiscountAmount = doc.createElement("DiscountAmount");

                        eDiscount.appendChild(eDiscountAmount);

                        eDiscountAmount.setTextContent(FixedPointMath.fromMicros(lDescuentoCalculado, 2).asText() + sufijoTotal);
                    }


                    Element eGrossAmount = doc.createElement("GrossAmount");

                    eInvoiceLine.appendChild(eGrossAmount);

                    eGrossAmount.setTextContent(FixedPointMath.fromMicros(lNetoLinea, 2).asText() + sufijoTotal);

                    Element eTaxesOutputs = doc.createElement("TaxesOutputs");

                    eInvoiceLine.appendChild(eTaxesOutputs);

                    Element eTax = doc.createElement("Tax");

                    eTaxesOutputs.appendChild(eTax);

                    Element eTaxTypeCode = doc.createElement("TaxTypeCode");

                    eTax.appendChild(eTaxTypeCode);

                    // The same rule is repeated at 1422 for the invoice-level taxes; both must
                    // change together.
                    if (((Long) ((Value) vValor.elementAt(45)).getValue()).longValue() == 3) {
                        eTaxTypeCode.setTextContent("03");
                    } else {
                        eTaxTypeCode.setTextContent("01");
                    }

                    Element eTaxRate = doc.createElement("TaxRate");

                    eTax.appendChild(eTaxRate);

                    eTaxRate.setTextContent(new CurrencyValue(lIva, 2).asText());

                    Element eTaxableBase = doc.createElement("TaxableBase");

                    eTax.appendChild(eTaxableBase);

                    Element eTotalAmount = doc.createElement("TotalAmount");

                    eTaxableBase.appendChild(eTotalAmount);

                    eTotalAmount.setTextContent(FixedPointMath.fromMicros(lNetoLinea, 2).asText());

                    Element eTaxAmount = doc.createElement("TaxAmount");

                    eTax.appendChild(eTaxAmount);

                    Element eTotalAmount2 = doc.createElement("TotalAmount");

                    eTaxAmount.appendChild(eTotalAmount2);

                    eTotalAmount2.setTextContent(FixedPointMath.fromMicros(lIvaCalculado, 2).asText());

                    Element eArticleCode = doc.createElement("ArticleCode");

                    eInvoiceLine.appendChild(eArticleCode);

                    eArticleCode.setTextContent(TextUtils.truncateAndPad(((Value) vLinea2.elementAt(2)).asText(), 0, 20, ' '));


                }

                // Invoice-level TaxesOutputs and all totals are built from the VAT breakdown rows,
                // so they do not depend on the line adjustments above.
                long lTotalBaseTexto = 0;
                long lTotalIva = 0;

                Element eTaxesOutputs = doc.createElement("TaxesOutputs");

                eInvoice.appendChild(eTaxesOutputs);

                for (int j = 0; j < vLineasIva.size(); j++) {
                    Vector vIva2 = (Vector) vLineasIva.elementAt(j);

                    Element eTax = doc.createElement("Tax");

                    eTaxesOutputs.appendChild(eTax);

                    Element eTaxTypeCode = doc.createElement("TaxTypeCode");

                    eTax.appendChild(eTaxTypeCode);

                    if (((Long) ((Value) vValor.elementAt(45)).getValue()).longValue() == 3) {
                        eTaxTypeCode.setTextContent("03");
                    } else {
                        eTaxTypeCode.setTextContent("01");
                    }
                    Element eTaxRate = doc.createElement("TaxRate");

                    eTax.appendChild(eTaxRate);

                    // Rate, base and amount are written as the breakdown values' own text.
                    eTaxRate.setTextContent(((Value) vIva2.elementAt(0)).asText());

                    Element eTaxableBase = doc.createElement("TaxableBase");

                    eTax.appendChild(eTaxableBase);

                    Element eTotalAmount = doc.createElement("TotalAmount");

                    eTaxableBase.appendChild(eTotalAmount);

                    eTotalAmount.setTextContent(((Value) vIva2.elementAt(1)).asText());

                    Element eTaxAmount = doc.createElement("TaxAmount");

                    eTax.appendChild(eTaxAmount);

                    Element eTotalAmount2 = doc.createElement("TotalAmount");

                    eTaxAmount.appendChild(eTotalAmount2);

                    eTotalAmount2.setTextContent(((Value) vIva2.elementAt(2)).asText());

                    lTotalBaseTexto = lTotalBaseTexto + ((Long) ((Value) vIva2.elementAt(1)).getValue()).longValue();
                    lTotalIva = lTotalIva + ((Long) ((Value) vIva2.elementAt(2)).getValue()).longValue();
                }

                // The two record rates (elements 12 and 13) are scaled from cents by 100, so
                // 1000000 stands for one whole: 5.00 gives 500 cents, then 50000.
                long lTasaRecargoGeneral = ((CurrencyValue) vValor.elementAt(12)).getCents() * 100;
                long lTasaRecargoFinanciero = (((CurrencyValue) vValor.elementAt(13)).getCents()) * 100;

                // The amount is grossed up as base / (1 − r) × r. For r = 50000 and a base of
                // 100.00 it is 100 / 0.95 × 0.05 ≈ 5.26. The general amount applies the same
                // formula to base plus this amount.
                long lRecargoFinanciero = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                FixedPointMath.divideToMicros(lTotalBaseTexto, 1000000L - lTasaRecargoFinanciero), lTasaRecargoFinanciero),
                        2).getCents();
                long lRecargoGeneral = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                FixedPointMath.divideToMicros(lTotalBaseTexto + lRecargoFinanciero, 1000000L - lTasaRecargoGeneral), lTasaRecargoGeneral),
                        2).getCents();
                // TotalGrossAmount is the base plus both amounts, but InvoiceTotal (lTotalTexto)
                // is only the base plus VAT.
                long lTotalRecargos = lRecargoGeneral + lRecargoFinanciero;
                long lTotalBase = lTotalBaseTexto + lTotalRecargos;
                long lTotalTexto = FixedPointMath.fromMicros(lTotalBaseTexto + lTotalIva, 2).getCents();

                lTotalAmount = lTotalAmount + lTotalTexto;

                Element eInvoiceTotals = doc.createElement("InvoiceTotals");

                eInvoice.appendChild(eInvoiceTotals);

                Element eTotalGrossAmount = doc.createElement("TotalGrossAmount");

                eInvoiceTotals.appendChild(eTotalGrossAmount);

                eTotalGrossAmount.setTextContent(FixedPointMath.fromMicros(lTotalBase, 2).asText());

                // The GeneralDiscounts block and its total are written only when at least one of
                // the two amounts is not 0, and each Discount only for its own non-zero amount.
                if ((lRecargoGeneral != 0) || (lRecargoFinanciero != 0)) {
                    Element eGeneralDiscounts = doc.createElement("GeneralDiscounts");

                    eInvoiceTotals.appendChild(eGeneralDiscounts);

                    if (lRecargoGeneral != 0) {
                        Element eDiscount = doc.createElement("Discount");

                        eGeneralDiscounts.appendChild(eDiscount);

                        Element eDiscountReason = doc.createElement("DiscountReason");

                        eDiscount.appendChild(eDiscountReason);

                        eDiscountReason.setTextContent(Messages.get("descuento"));

                        Element eDiscountRate = doc.createElement("DiscountRate");

                        eDiscount.appendChild(eDiscountRate);

                        eDiscountRate.setTextContent(FixedPointMath.fromMicros(lTasaRecargoGeneral * 100, 4).asText());

                        Element eDiscountAmount = doc.createElement("DiscountAmount");

                        eDiscount.appendChild(eDiscountAmount);

                        eDiscountAmount.setTextContent(FixedPointMath.fromMicros(lRecargoGeneral, 2).asText());
                    }

                    if (lRecargoFinanciero != 0) {
                        Element eDiscount = doc.createElement("Discount");

                        eGeneralDiscounts.appendChild(eDiscount);

                        Element eDiscountReason = doc.createElement("DiscountReason");

                        eDiscount.appendChild(eDiscountReason);

                        eDiscountReason.setTextContent(Messages.get("descuentoFormaPago"));

                        Element eDiscountRate = doc.createElement("DiscountRate");

                        eDiscount.appendChild(eDiscountRate);

                        eDiscountRate.setTextContent(FixedPointMath.fromMicros(lTasaRecargoFinanciero * 100, 4).asText());

                        Element eDiscountAmount = doc.createElement("DiscountAmount");

                        eDiscount.appendChild(eDiscountAmount);

                        eDiscountAmount.setTextContent(FixedPointMath.fromMicros(lRecargoFinanciero, 2).asText());
                    }

                    Element eTotalGeneralDiscountsAmount = doc.createElement("TotalGeneralDiscounts");

                    eInvoiceTotals.appendChild(eTotalGeneralDiscountsAmount);

                    eTotalGeneralDiscountsAmount.setTextContent(FixedPointMath.fromMicros(lTotalRecargos, 2).asText());

                }

                Element eTotalGrossAmountBeforeTaxes = doc.createElement("TotalGrossAmountBeforeTaxes");

                eInvoiceTotals.appendChild(eTotalGrossAmountBeforeTaxes);

                eTotalGrossAmountBeforeTaxes.setTextContent(FixedPointMath.fromMicros(lTotalBaseTexto, 2).asText());

                Element eTotalTaxOutputs = doc.createElement("TotalTaxOutputs");

                eInvoiceTotals.appendChild(eTotalTaxOutputs);

                eTotalTaxOutputs.setTextContent(FixedPointMath.fromMicros(lTotalIva, 2).asText());

                Element eTotalTaxesWithheld = doc.createElement("TotalTaxesWithheld");

                eInvoiceTotals.appendChild(eTotalTaxesWithheld);

                // Withholding is always written as 0.00.
                eTotalTaxesWithheld.setTextContent("0.00");

                Element eInvoiceTotal = doc.createElement("InvoiceTotal");

                eInvoiceTotals.appendChild(eInvoiceTotal);

                eInvoiceTotal.setTextContent(FixedPointMath.fromMicros(lTotalTexto, 2).asText());

                Element eTotalOutstandingAmount = doc.createElement("TotalOutstandingAmount");

                eInvoiceTotals.appendChild(eTotalOutstandingAmount);

                eTotalOutstandingAmount.setTextContent(FixedPointMath.fromMicros(lTotalTexto, 2).asText());

                Element eTotalExecutableAmount = doc.createElement("TotalExecutableAmount");

                eInvoiceTotals.appendChild(eTotalExecutableAmount);

                eTotalExecutableAmount.setTextContent(FixedPointMath.fromMicros(lTotalTexto, 2).asText());

                // Appending Items here, after the totals, sets its position in the Invoice element
                // (see 1034).
                eInvoice.appendChild(eItems);


                Element ePaymentDetails = doc.createElement("PaymentDetails");

                eInvoice.appendChild(ePaymentDetails);

                Element eInvoiceInstallment = doc.createElement("Installment");

                ePaymentDetails.appendChild(eInvoiceInstallment);

                Element eInstallmentDueDate = doc.createElement("InstallmentDueDate");

                eInvoiceInstallment.appendChild(eInstallmentDueDate);

                // Due date = issue date + the payment method's day count (element 27), as an
                // SQL-style date string.
                eInstallmentDueDate.setTextContent(((CalendarDate) vValor.elementAt(11)).addDays(((Integer) ((Value) vValor.elementAt(27)).getValue()).intValue()).toSqlString());

                Element eInstallmentAmount = doc.createElement("InstallmentAmount");

                eInvoiceInstallment.appendChild(eInstallmentAmount);

                eInstallmentAmount.setTextContent(FixedPointMath.fromMicros(lTotalTexto, 2).asText());

                Element ePaymentMeans = doc.createElement("PaymentMeans");

                eInvoiceInstallment.appendChild(ePaymentMeans);

                ePaymentMeans.setTextContent("04");

                Element eAccountToBeCredited = doc.createElement("AccountToBeCredited");

                eInvoiceInstallment.appendChild(eAccountToBeCredited);

                Element eIBAN = doc.createElement("IBAN");

                eAccountToBeCredited.appendChild(eIBAN);

                // The IBAN text is limited to between 5 and 34 characters, padded with '0'.
                eIBAN.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(28)).asText(), 5, 34, '0'));

                Element eAdditionalData = doc.createElement("AdditionalData");

                eInvoice.appendChild(eAdditionalData);

                Element eInvoiceAdditionalInformation = doc.createElement("InvoiceAdditionalInformation");

                eAdditionalData.appendChild(eInvoiceAdditionalInformation);

                // Every invoice gets the same annex text from the dialog field.
                eInvoiceAdditionalInformation.setTextContent(TextUtils.truncateAndPad(panelDescripcionAnexa.getFieldText(), 0, 2500, ' '));
            }

            // The batch totals are appended to eBatch only now, when lTotalAmount holds every
            // invoice. They follow InvoicesCount because eBatch already holds the identifier and
            // count.
            Element eTotalInvoicesAmount = doc.createElement("TotalInvoicesAmount");

            eBatch.appendChild(eTotalInvoicesAmount);

            Element eTotalAmount = doc.createElement("TotalAmount");

            eTotalInvoicesAmount.appendChild(eTotalAmount);

            // The batch totals use the decimals from the "decimales_precios_totales" setting,
            // while each invoice's totals use 2.
            eTotalAmount.setTextContent(FixedPointMath.fromMicros(lTotalAmount, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()).asText());

            Element eTotalOutstandingAmount = doc.createElement("TotalOutstandingAmount");

            eBatch.appendChild(eTotalOutstandingAmount);

            Element eTotalAmount2 = doc.createElement("TotalAmount");

            eTotalOutstandingAmount.appendChild(eTotalAmount2);

            eTotalAmount2.setTextContent(FixedPointMath.fromMicros(lTotalAmount, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()).asText());

            Element eTotalExecutableAmount = doc.createElement("TotalExecutableAmount");

            eBatch.appendChild(eTotalExecutableAmount);

            Element eTotalAmount3 = doc.createElement("TotalAmount");

            eTotalExecutableAmount.appendChild(eTotalAmount3);

            eTotalAmount3.setTextContent(FixedPointMath.fromMicros(lTotalAmount, ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()).asText());

            Element eInvoiceCurrencyCode = doc.createElement("InvoiceCurrencyCode");

            eBatch.appendChild(eInvoiceCurrencyCode);

            eInvoiceCurrencyCode.setTextContent("EUR");

            // The output is UTF-8, standalone and indented; the indent-amount key sets two spaces
            // per level in the JDK's built-in transformer.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.STANDALONE, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            File file;

            // Key 1 writes the tree straight to a user-chosen .xml file. Any other key writes a
            // temporary XML, asks for an .xsig target and runs an external signing command on it.
            if (radioFirma.getSelected().getLong().longValue() == 1) {
                file = FileDialogs.pickSaveFileAt(nombreFichero, ".xml", 1);

                DOMSource source = new DOMSource(doc);

                // The writer uses UTF-8, matching the ENCODING declared in the transformer, so the
                // bytes agree with the XML header.
                FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8);
                StreamResult result = new StreamResult(writer);
                t.transform(source, result);

                writer.close();
            } else {
                File fileTemp = FileDialogs.createTempFile("face", ".xml");

                DOMSource source = new DOMSource(doc);

                FileWriter writer = new FileWriter(fileTemp, StandardCharsets.UTF_8);
                StreamResult result = new StreamResult(writer);
                t.transform(source, result);

                writer.close();

                file = FileDialogs.pickSaveFileAt(nombreFichero, ".xsig", 1);

                // The command gets the temporary XML as input, the chosen file as output, the
                // certificate alias from Certificates and the facturae format. Its output text is
                // returned as a String.
                String salidaComando = DeviceUtils.runCommand(new String[]{"AutoFirmaCommandLine", "sign",
                        "-i", fileTemp.getAbsolutePath(),
                        "-o", file.getAbsolutePath(),
                        "-alias", Certificates.getAlias(),
                        "-format", "facturae"});

                // A null command result is shown as a generic signing error. A result with no file
                // written shows the command's own output instead. Both end the export without
                // registering anything.
                if (salidaComando == null) {

                    Dialogs.showError(Messages.get("errorAutofirma"));

                    return;
                }

                if (file.exists() == false) {
                    Dialogs.showError(salidaComando);

                    return;
                }
            }


            // The file registered is the plain .xml or the signed .xsig, whichever was written,
            // with the annex text as its description.
            if (checkGuardarDocumentosFE.isChecked()) {
                registerDocument(panelDescripcionAnexa.getFieldText(), file, null, tabla, registros);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dialogs.showError(e.toString());
        }
    }

    /**
     * Inserts one DocumentEntity row with the description, the file's full text and its name; when
     * signFile is given and exists, its text and name go in too. The returned key is then linked
     * to every record in vRegistros through the UnionDocumentos table built for tabla.
     */
    private static void registerDocument(String sDescription, File sourceFile, File signFile, AttachmentBaseTable tabla, Vector vRegistros) {
        String sFileContent = FileStorage.readFileText(sourceFile);

        Vector vCampos = new Vector();
        Vector vValores = new Vector();

        vCampos.add(DocumentEntity.getInstance().getItem(0));
        vValores.add(new TextValue(sDescription));

        vCampos.add(DocumentEntity.getInstance().getItem(10));
        vValores.add(new TextValue(sFileContent));

        vCampos.add(DocumentEntity.getInstance().getItem(11));
        vValores.add(new TextValue(sourceFile.getName()));

        if (signFile != null && signFile.exists()) {
            String sFileContent2 = FileStorage.readFileText(signFile);

            vCampos.add(DocumentEntity.getInstance().getItem(13));
            vValores.add(new TextValue(sFileContent2));

            vCampos.add(DocumentEntity.getInstance().getItem(14));
            vValores.add(new TextValue(signFile.getName()));

        }

        // firstRecord returns the key of the new document row, which every link row below reuses.
        LongValue nuevoDocumento = (DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), vCampos, vValores, true));

        UnionDocumentos unionTable = new UnionDocumentos(DatabaseSession.getInstance(), tabla);

        // The union table's fields must be defined before getItem(0) and getItem(1) are used.
        unionTable.defineFields();

        // Each element of vRegistros is cast to LongValue, so the vector must hold record keys of
        // that type.
        for (LongValue lRegistro : (Vector<LongValue>) vRegistros) {
            Vector vCampos2 = new Vector();
            Vector vValores2 = new Vector();

            vCampos2.add(unionTable.getItem(0));
            vValores2.add(nuevoDocumento);

            vCampos2.add(unionTable.getItem(1));
            vValores2.add(lRegistro);

            DatabaseSession.getInstance().firstRecord(unionTable, vCampos2, vValores2, false);

        }

    }


    /**
     * Writes TaxIdentification, the name block, AddressInSpain and ContactDetails from the company
     * columns reached through fichaEmisor (row elements 1–7, 29, 30 and 35–38). It is the seller
     * for tipo 1 and the buyer for tipo 0.
     */
    private static void addPartyDetails(Document doc, Element eParty, Vector vValor) {
        Element eTaxIndentification = doc.createElement("TaxIdentification");

        eParty.appendChild(eTaxIndentification);


        Element ePersonTypeCode = doc.createElement("PersonTypeCode");

        eTaxIndentification.appendChild(ePersonTypeCode);

        // Element 35 drives both this code and the choice at 1801, so "F" always goes with
        // Individual and "J" with LegalEntity.
        ePersonTypeCode.setTextContent(((Boolean) ((Value) vValor.elementAt(35)).getValue()).booleanValue() ? "F" : "J");

        Element eResidenceTypeCode = doc.createElement("ResidenceTypeCode");

        eTaxIndentification.appendChild(eResidenceTypeCode);

        eResidenceTypeCode.setTextContent("R");

        Element eTaxIdentificationNumber = doc.createElement("TaxIdentificationNumber");

        eTaxIndentification.appendChild(eTaxIdentificationNumber);

        eTaxIdentificationNumber.setTextContent(TextUtils.truncateAndPad("ES" + ((Value) vValor.elementAt(1)).asText().replace("-", ""), 3, 30, '0'));

        Element eLegalEntity;

        if ((Boolean) ((Value) vValor.elementAt(35)).getValue()) {
            eLegalEntity = doc.createElement("Individual");

            Element eName = doc.createElement("Name");
            eLegalEntity.appendChild(eName);

            eName.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(36)).asText(), 0, 40, ' '));

            Element eSurname1 = doc.createElement("FirstSurname");
            eLegalEntity.appendChild(eSurname1);

            eSurname1.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(37)).asText(), 0, 40, ' '));

            // SecondSurname is optional and written only when element 38 is not empty.
            if (!((Value) vValor.elementAt(38)).isEmptyValue()) {
                Element eSurname2 = doc.createElement("SecondSurname");
                eLegalEntity.appendChild(eSurname2);

                eSurname2.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(38)).asText(), 0, 40, ' '));
            }
        } else {
            eLegalEntity = doc.createElement("LegalEntity");

            Element eCorporateName = doc.createElement("CorporateName");
            eLegalEntity.appendChild(eCorporateName);

            eCorporateName.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(2)).asText(), 0, 80, ' '));
        }

        eParty.appendChild(eLegalEntity);

        Element eAdressInSpain = doc.createElement("AddressInSpain");

        // AddressInSpain and ContactDetails go inside whichever element was built, Individual or
        // LegalEntity.
        eLegalEntity.appendChild(eAdressInSpain);

        Element eAddress = doc.createElement("Address");

        eAdressInSpain.appendChild(eAddress);

        eAddress.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(3)).asText() + " " + ((Value) vValor.elementAt(4)).asText(), 0, 80, ' '));

        Element ePostCode = doc.createElement("PostCode");

        eAdressInSpain.appendChild(ePostCode);

        ePostCode.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(6)).asText(), 5, 5, '0'));

        Element eTown = doc.createElement("Town");

        eAdressInSpain.appendChild(eTown);

        eTown.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(5)).asText(), 0, 50, ' '));

        Element eProvince = doc.createElement("Province");

        eAdressInSpain.appendChild(eProvince);

        eProvince.setTextContent(TextUtils.truncateAndPad(((ReferenceValue) vValor.elementAt(7)).getTag().getText(), 0, 20, ' '));

        Element eCountryCode = doc.createElement("CountryCode");

        eAdressInSpain.appendChild(eCountryCode);

        eCountryCode.setTextContent("ESP");

        Element eContactDetails = doc.createElement("ContactDetails");

        eLegalEntity.appendChild(eContactDetails);

        Element eTelephone = doc.createElement("Telephone");

        eContactDetails.appendChild(eTelephone);

        eTelephone.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(29)).asText(), 0, 15, ' '));

        Element eElectronicMail = doc.createElement("ElectronicMail");

        eContactDetails.appendChild(eElectronicMail);

        eElectronicMail.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(30)).asText(), 0, 60, ' '));
    }

    /**
     * Writes the person side from row elements 15–22, 31 and 32, always as a legal entity ("J").
     * In BuyerParty it also adds an AdministrativeCentres block with one centre for each role code
     * from lCodigo1 to lCodigo5 that is set and positive, in role order 01–05.
     */
    private static void addCompanyParty(Document doc, Element eParty, Vector vValor, LongValue lCodigo1, LongValue lCodigo2, LongValue lCodigo3, LongValue lCodigo4, LongValue lCodigo5) {
        Element eTaxIndentification = doc.createElement("TaxIdentification");

        eParty.appendChild(eTaxIndentification);


        Element ePersonTypeCode = doc.createElement("PersonTypeCode");

        eTaxIndentification.appendChild(ePersonTypeCode);

        ePersonTypeCode.setTextContent("J");

        Element eResidenceTypeCode = doc.createElement("ResidenceTypeCode");

        eTaxIndentification.appendChild(eResidenceTypeCode);

        eResidenceTypeCode.setTextContent("R");

        Element eTaxIdentificationNumber = doc.createElement("TaxIdentificationNumber");

        eTaxIndentification.appendChild(eTaxIdentificationNumber);

        // Unlike the other party, this tax id is not limited or padded, only prefixed with "ES"
        // and stripped of hyphens.
        eTaxIdentificationNumber.setTextContent("ES" + ((Value) vValor.elementAt(15)).asText().replace("-", ""));

        // The node name, not tipo, decides; with the calls at 921–934 this is true only for tipo
        // 1.
        if (eParty.getNodeName().equals("BuyerParty")) {
            Element centrosAdministrativos = doc.createElement("AdministrativeCentres");

            eParty.appendChild(centrosAdministrativos);

            if (lCodigo1 != null && lCodigo1.getLong() > 0) {
                addAdministrativeCentre(doc, centrosAdministrativos, lCodigo1, vValor, "01");
            }

            if (lCodigo2 != null && lCodigo2.getLong() > 0) {
                addAdministrativeCentre(doc, centrosAdministrativos, lCodigo2, vValor, "02");
            }

            if (lCodigo3 != null && lCodigo3.getLong() > 0) {
                addAdministrativeCentre(doc, centrosAdministrativos, lCodigo3, vValor, "03");
            }

            if (lCodigo4 != null && lCodigo4.getLong() > 0) {
                addAdministrativeCentre(doc, centrosAdministrativos, lCodigo4, vValor, "04");
            }

            if (lCodigo5 != null && lCodigo5.getLong() > 0) {
                addAdministrativeCentre(doc, centrosAdministrativos, lCodigo5, vValor, "05");
            }
        }

        Element eLegalEntity = doc.createElement("LegalEntity");

        eParty.appendChild(eLegalEntity);

        Element eCorporateName = doc.createElement("CorporateName");
        eLegalEntity.appendChild(eCorporateName);

        eCorporateName.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(16)).asText(), 0, 80, ' '));


        Element eAdressInSpain = doc.createElement("AddressInSpain");

        eLegalEntity.appendChild(eAdressInSpain);

        Element eAddress = doc.createElement("Address");

        eAdressInSpain.appendChild(eAddress);

        eAddress.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(17)).asText() + " " + ((Value) vValor.elementAt(18)).asText(), 0, 80, ' '));

        Element ePostCode = doc.createElement("PostCode");

        eAdressInSpain.appendChild(ePostCode);

        ePostCode.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(20)).asText(), 5, 5, '0'));

        Element eTown = doc.createElement("Town");

        eAdressInSpain.appendChild(eTown);

        eTown.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(19)).asText(), 0, 50, ' '));

        Element eProvince = doc.createElement("Province");

        eAdressInSpain.appendChild(eProvince);

        eProvince.setTextContent(TextUtils.truncateAndPad(((ReferenceValue) vValor.elementAt(21)).getTag().getText(), 0, 20, ' '));

        Element eCountryCode = doc.createElement("CountryCode");

        eAdressInSpain.appendChild(eCountryCode);

        eCountryCode.setTextContent("ESP");

        Element eContactDetails = doc.createElement("ContactDetails");

        eLegalEntity.appendChild(eContactDetails);

        Element eTelephone = doc.createElement("Telephone");

        eContactDetails.appendChild(eTelephone);

        eTelephone.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(31)).asText(), 0, 15, ' '));

        Element eElectronicMail = doc.createElement("ElectronicMail");

        eContactDetails.appendChild(eElectronicMail);

        eElectronicMail.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(32)).asText(), 0, 60, ' '));
    }

    /**
     * With a positive code, the centre is filled from that person's item 55 (code), address,
     * postcode, town, province and item 0 (description). Otherwise it is filled from the row's own
     * person columns 22, 17–21 and 25. The callers in this class pass only positive codes.
     */
    private static void addAdministrativeCentre(Document doc, Element eCentro, LongValue lCodigo1, Vector vValor, String sCodigo1) {
        if (lCodigo1 != null && lCodigo1.getLong() > 0) {

            Vector columnasPersona = new Vector();

            // The seven columns give vPersona elements 0–6 in this order, matching the reads
            // below.
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(55)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(3)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(4)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(7)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(5)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(8)));
            columnasPersona.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0)));

            Vector vPersona = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columnasPersona, lCodigo1);

            Element eAdministrativeCentre = doc.createElement("AdministrativeCentre");

            eCentro.appendChild(eAdministrativeCentre);

            Element eCentreCode = doc.createElement("CentreCode");

            eAdministrativeCentre.appendChild(eCentreCode);

            // CentreCode is limited to 10 characters; the description below is limited to 2500.
            eCentreCode.setTextContent(TextUtils.truncateAndPad(((Value) vPersona.elementAt(0)).asText(), 0, 10, ' '));

            Element eRoleTypeCode = doc.createElement("RoleTypeCode");

            eAdministrativeCentre.appendChild(eRoleTypeCode);

            eRoleTypeCode.setTextContent(sCodigo1);

            Element eAddressInSpain = doc.createElement("AddressInSpain");

            eAdministrativeCentre.appendChild(eAddressInSpain);

            Element eAddress = doc.createElement("Address");

            eAddressInSpain.appendChild(eAddress);

            eAddress.setTextContent(TextUtils.truncateAndPad(((Value) vPersona.elementAt(1)).asText() + " " + ((Value) vPersona.elementAt(2)).asText(), 0, 80, ' '));

            Element ePostCode = doc.createElement("PostCode");

            eAddressInSpain.appendChild(ePostCode);

            ePostCode.setTextContent(TextUtils.truncateAndPad(((Value) vPersona.elementAt(3)).asText(), 5, 5, '0'));

            Element eTown = doc.createElement("Town");

            eAddressInSpain.appendChild(eTown);

            eTown.setTextContent(TextUtils.truncateAndPad(((Value) vPersona.elementAt(4)).asText(), 0, 50, ' '));

            Element eProvince = doc.createElement("Province");

            eAddressInSpain.appendChild(eProvince);

            eProvince.setTextContent(TextUtils.truncateAndPad(((ReferenceValue) vPersona.elementAt(5)).getTag().getText(), 0, 20, ' '));

            Element eCountryCode = doc.createElement("CountryCode");

            eAddressInSpain.appendChild(eCountryCode);

            eCountryCode.setTextContent("ESP");

            Element eCentreDescription = doc.createElement("CentreDescription");

            eAdministrativeCentre.appendChild(eCentreDescription);

            eCentreDescription.setTextContent(TextUtils.truncateAndPad(((Value) vPersona.elementAt(6)).asText(), 0, 2500, ' '));
        } else {
            Element eAdministrativeCentre = doc.createElement("AdministrativeCentre");

            eCentro.appendChild(eAdministrativeCentre);

            Element eCentreCode = doc.createElement("CentreCode");

            eAdministrativeCentre.appendChild(eCentreCode);

            eCentreCode.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(22)).asText(), 0, 10, ' '));

            Element eRoleTypeCode = doc.createElement("RoleTypeCode");

            eAdministrativeCentre.appendChild(eRoleTypeCode);

            eRoleTypeCode.setTextContent(sCodigo1);

            Element eAddressInSpain = doc.createElement("AddressInSpain");

            eAdministrativeCentre.appendChild(eAddressInSpain);

            Element eAddress = doc.createElement("Address");

            eAddressInSpain.appendChild(eAddress);

            eAddress.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(17)).asText() + " " + ((Value) vValor.elementAt(18)).asText(), 0, 80, ' '));

            Element ePostCode = doc.createElement("PostCode");

            eAddressInSpain.appendChild(ePostCode);

            ePostCode.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(20)).asText(), 5, 5, '0'));

            Element eTown = doc.createElement("Town");

            eAddressInSpain.appendChild(eTown);

            eTown.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(19)).asText(), 0, 50, ' '));

            Element eProvince = doc.createElement("Province");

            eAddressInSpain.appendChild(eProvince);

            eProvince.setTextContent(TextUtils.truncateAndPad(((ReferenceValue) vValor.elementAt(21)).getTag().getText(), 0, 20, ' '));

            Element eCountryCode = doc.createElement("CountryCode");

            eAddressInSpain.appendChild(eCountryCode);

            eCountryCode.setTextContent("ESP");

            Element eCentreDescription = doc.createElement("CentreDescription");

            eAdministrativeCentre.appendChild(eCentreDescription);

            eCentreDescription.setTextContent(TextUtils.truncateAndPad(((Value) vValor.elementAt(25)).asText(), 0, 2500, ' '));
        }

    }

    /**
     * Sends a file chosen by the user to the electronic invoice web service. The file bytes are
     * encoded as Base64, named after the file and sent as application/xml. Returns
     * silently when no file is picked; otherwise the reply's description is shown as information.
     */
    public static void sendInvoiceRequest() {
        // A null file (nothing picked) skips the whole method without any message.
        File file = FileDialogs.pickOpenFile();

        if (file != null) {
            EnviarFacturaRequest enviarFacturaRequest = new EnviarFacturaRequest();

            enviarFacturaRequest.setCorreo("facturacion@empresa.example");

            enviarFacturaRequest.setFactura(new FacturaFile());

            try {
                // Only a read failure of the file is caught here; it shows the error and sends
                // nothing.
                enviarFacturaRequest.getFactura().setFactura(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                Dialogs.showError(e.toString());
                return;
            }

            enviarFacturaRequest.getFactura().setNombre(file.getName());

            enviarFacturaRequest.getFactura().setMime("application/xml");

            FacturaSSPPWebServiceProxyPort facturaSSPPWebServiceProxyPort = new FacturaSSPPWebServiceProxyService().getFacturaSSPPWebServiceProxyPort();

            ArrayList<Handler> handlerChain = new ArrayList<>();

            // setHandlerChain replaces the binding's handlers, so every outgoing request passes
            // through this signing handler, which uses the certificate alias from Certificates.
            handlerChain.add(new WsSecuritySigningHandler(Certificates.getAlias()));

            ((BindingProvider) facturaSSPPWebServiceProxyPort).getBinding().setHandlerChain(handlerChain);

            // Only the reply's result description is shown; exceptions thrown by the web service
            // call are not caught here and reach the caller.
            Dialogs.showInfo(facturaSSPPWebServiceProxyPort.enviarFactura(enviarFacturaRequest).getResultado().getDescripcion());

        }
    }

}
