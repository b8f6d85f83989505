/*
 * Builds one XML text for the documents of a table whose ids are listed in vSF. A first query
 * returns one row per document holding, in a fixed column order, the company data, header fields,
 * party data and the document id. For each row, a second query on that table's line section
 * fetches article, quantity, price, lot and serial data. The DOM tree gets one documento element
 * per header row and is then serialized with a DOCTYPE and indentation. Every column position read
 * back from a row must match the order in which the FilterConditions were added to its query.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.ArticleReferenceTypes;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only the static generate method and no fields, so separate calls share nothing except the
 * singletons they query.
 */
public class InvoiceXmlExporter {

    /**
     * Returns the XML text, or null when vSF is null or empty, when the article-reference setting
     * is not found, or when any exception is thrown while building or serializing. The header
     * query runs before the try block, so exceptions from it reach the caller.
     */
    public static String generate(BaseTable fibTable, Vector vSF) {
        if (vSF == null || vSF.size() == 0) return null;
        // Construimos la consulta de la cabecera y los datos de empresa
        Vector vColumns = new Vector();
        // Each field is added together with one true flag, so the two vectors given to FilterList
        // stay the same length.
        Vector vListFields = new Vector();
        Vector vListSFlag = new Vector();
        vListFields.add((ListField) Series.getInstance().getItem(0));
        vListSFlag.add(true);
        vListFields.add((ListField) fibTable.getItem(0));
        vListSFlag.add(true);
        FilterList fListWhere = new FilterList(vListFields, vListSFlag);
        // Columns 0 to 10 of each result row are eleven company items (0 to 3 and 5 to 11, with
        // item 4 left out), all read through the same fListWhere. The loop below reads them back
        // by these positions into the empresa element.
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(0), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(1), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(2), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(3), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(5), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(6), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(7), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(8), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(9), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), fListWhere));
        vColumns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), fListWhere));
        // Columns 11 to 27 are the code field and then the document items in the order the header
        // writer expects. For example, column 13 is item 2, later written as tipo minus one, and
        // column 21 is item 13, written as descuento.
        vColumns.add(new FilterCondition(fibTable.getCodeField()));
        vColumns.add(new FilterCondition(fibTable.getItem(0)));
        vColumns.add(new FilterCondition(fibTable.getItem(2)));
        vColumns.add(new FilterCondition(fibTable.getItem(17)));
        vColumns.add(new FilterCondition(fibTable.getItem(1)));
        vColumns.add(new FilterCondition(fibTable.getItem(4)));
        vColumns.add(new FilterCondition(fibTable.getItem(5)));
        vColumns.add(new FilterCondition(fibTable.getItem(18)));
        vColumns.add(new FilterCondition(fibTable.getItem(6)));
        vColumns.add(new FilterCondition(fibTable.getItem(7)));
        vColumns.add(new FilterCondition(fibTable.getItem(13)));
        vColumns.add(new FilterCondition(fibTable.getItem(15)));
        vColumns.add(new FilterCondition(fibTable.getItem(21)));
        vColumns.add(new FilterCondition(fibTable.getItem(9)));
        vColumns.add(new FilterCondition(fibTable.getItem(10)));
        vColumns.add(new FilterCondition(fibTable.getItem(11)));
        vColumns.add(new FilterCondition(fibTable.getItem(12)));
        Vector vFields, vFlags;
        // For a SalesDocument the party path passes through ProveedorTable item 1 before the
        // document's item 3; other tables reach the persona through item 3 alone.
        if (fibTable instanceof SalesDocument) {
            vFields = new Vector();
            vFlags = new Vector();
            vFields.add((ListField) ProveedorTable.getInstance().getItem(1));
            vFlags.add(true);
            vFields.add((ListField) fibTable.getItem(3));
            vFlags.add(true);
        } else {
            vFields = new Vector();
            vFlags = new Vector();
            vFields.add((ListField) fibTable.getItem(3));
            vFlags.add(true);
        }
        // Reassigning fListWhere here leaves the company conditions above bound to the earlier
        // list object; only the persona columns added from now on use the new path.
        fListWhere = new FilterList(vFields, vFlags);
        // The persona id is the document's own party: the supplier for a SalesDocument.
        vColumns.add(fibTable instanceof SalesDocument ? new FilterCondition(fibTable.getItem(3)) : new FilterCondition(PersonaTable.getInstance().getIdField(), fListWhere));
        // Columns 29 to 39 are eleven persona items (0, 3 to 5 and 7 to 13), in the same order as
        // the company block, so persona gets the same child names as empresa.
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(0), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(3), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(4), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(5), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(7), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(8), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(9), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(10), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(11), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(12), fListWhere));
        vColumns.add(new FilterCondition(PersonaTable.getInstance().getItem(13), fListWhere));
        // Column 40, the document id, is never written to the XML; it is the key the line query
        // filters on for each header row.
        vColumns.add(new FilterCondition(fibTable.getIdField()));
        Vector vFN = new Vector();
        // The only filter node restricts the rows to documents whose id field matches the values
        // in vSF.
        vFN.add(new FilterNode(new FilterCondition(fibTable.getIdField()), vSF));
        // Ejecutamos la consulta
        Vector lvQuery = DatabaseSession.getInstance().queryFromStart((Section) fibTable, vColumns, vFN);
        // Construimos el documento XML con los datos recogidos arriba y obtenemos el texto
        try {
            // If the article-reference setting is missing, generate returns null before any XML is
            // built, even though the header query has already run.
            ReferenceValue sArticleReference = AccountSearch.find(ArticleReferenceTypes.getSetting());
            if (sArticleReference == null) return null;
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("documentos");
            document.appendChild(root);
            root.setAttribute("version", "2.0");
            // The export date is the current time formatted as day/month/four-digit year.
            root.setAttribute("fecha", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            root.setAttribute("usuario", Aplicacion.connectionState.getTag().getText());
            // tipo is 0 for a DocumentoComercial and 1 for any other table. The clase checks are
            // separate ifs, so if a table matched several types the last match would win, and a
            // table that matches none gets no clase attribute.
            if (fibTable instanceof DocumentoComercial) {
                root.setAttribute("tipo", "0");
                if (fibTable instanceof BudgetDocument) root.setAttribute("clase", "0");
                if (fibTable instanceof OrderDocument) root.setAttribute("clase", "1");
                if (fibTable instanceof AlbaranView) root.setAttribute("clase", "2");
                if (fibTable instanceof InvoiceListView) root.setAttribute("clase", "3");
                if (fibTable instanceof ContractDocument) root.setAttribute("clase", "4");
            } else {
                root.setAttribute("tipo", "1");
                if (fibTable instanceof PurchaseBudgetDocument) root.setAttribute("clase", "0");
                if (fibTable instanceof PurchaseOrderDocument) root.setAttribute("clase", "1");
                if (fibTable instanceof DeliveryNotes) root.setAttribute("clase", "2");
                if (fibTable instanceof PurchaseInvoice) root.setAttribute("clase", "3");
            }
            root.setAttribute("BD", Aplicacion.serverStatus.asText());
            // Each header row becomes one documento element, in the order the query returns the
            // rows.
            for (Enumeration en = lvQuery.elements(); en.hasMoreElements();) {
                Vector vRow = (Vector)en.nextElement();
                // Nodo del documento
                Element elem1 = document.createElement("documento");
                root.appendChild(elem1);
                // Empresa
                Element elem2 = document.createElement("empresa");
                elem1.appendChild(elem2);
                Element elem3 = document.createElement("nombre");
                elem2.appendChild(elem3);
                // Company values are wrapped in CDATA, so markup characters in names or addresses
                // need no escaping. String.valueOf turns a null value into the text null.
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(0)).getValue())));
                elem3 = document.createElement("direccion");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(1)).getValue())));
                elem3 = document.createElement("direccion2");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(2)).getValue())));
                elem3 = document.createElement("poblacion");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(3)).getValue())));
                elem3 = document.createElement("cp");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(4)).getValue())));
                elem3 = document.createElement("provincia");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(5)).getValue())));
                elem3 = document.createElement("telefonos");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(6)).getValue())));
                elem3 = document.createElement("fax");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(7)).getValue())));
                elem3 = document.createElement("email");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(8)).getValue())));
                elem3 = document.createElement("nif");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(9)).getValue())));
                elem3 = document.createElement("nombreFiscal");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(10)).getValue())));
                // Cabecera
                elem2 = document.createElement("cabecera");
                elem1.appendChild(elem2);
                // Header scalars go into attributes, which the serializer escapes, while the
                // free-text fields (referencia and the three observation fields) go into CDATA
                // children.
                elem2.setAttribute("codigo", String.valueOf(((Value)vRow.elementAt(11)).getValue()));
                elem2.setAttribute("serie", String.valueOf(((Value)vRow.elementAt(12)).asText()));
                // tipo is shifted down by one, so a stored 1 becomes "0" and a stored 2 becomes
                // "1". The cast requires column 13 to hold a Long; a null or any other type
                // throws, and the whole export returns null.
                elem2.setAttribute("tipo", String.valueOf(((Long)((Value)vRow.elementAt(13)).getValue()).longValue() - 1L));
                elem2.setAttribute("clase", String.valueOf(((Value)vRow.elementAt(14)).getValue()));
                // Each hyphen in the value's text becomes a slash, the same separator used by the
                // root fecha attribute.
                elem2.setAttribute("fecha", String.valueOf(((Value)vRow.elementAt(15)).asText()).replace("-", "/"));
                elem2.setAttribute("agente", String.valueOf(((Value)vRow.elementAt(16)).getValue()));
                elem2.setAttribute("tecnico", String.valueOf(((Value)vRow.elementAt(17)).getValue()));
                elem2.setAttribute("fechaEntrega", String.valueOf(((Value)vRow.elementAt(18)).asText()).replace("-", "/"));
                elem2.setAttribute("formaPago", String.valueOf(((Value)vRow.elementAt(19)).getValue()));
                elem2.setAttribute("almacen", String.valueOf(((Value)vRow.elementAt(20)).getValue()));
                elem2.setAttribute("descuento", String.valueOf(((Value)vRow.elementAt(21)).asText()));
                elem2.setAttribute("descuentoFormaPago", String.valueOf(((Value)vRow.elementAt(22)).asText()));
                elem2.setAttribute("total", String.valueOf(((Value)vRow.elementAt(23)).asText()));
                elem3 = document.createElement("referencia");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(24)).getValue())));
                elem3 = document.createElement("observacionesInternas");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(25)).getValue())));
                elem3 = document.createElement("observacionesGenerales");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(26)).getValue())));
                elem3 = document.createElement("observacionesMontaje");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(27)).getValue())));
                // Persona (dentro de la cabecera)
                elem2 = (Element) elem2.appendChild(document.createElement("persona"));
                elem2.setAttribute("id", String.valueOf(((Value)vRow.elementAt(28)).getValue()));
                elem3 = document.createElement("nombre");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(29)).getValue())));
                elem3 = document.createElement("direccion");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(30)).getValue())));
                elem3 = document.createElement("direccion2");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(31)).getValue())));
                elem3 = document.createElement("poblacion");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(32)).getValue())));
                elem3 = document.createElement("cp");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(33)).getValue())));
                elem3 = document.createElement("provincia");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(34)).getValue())));
                elem3 = document.createElement("telefonos");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(35)).getValue())));
                elem3 = document.createElement("fax");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(36)).getValue())));
                elem3 = document.createElement("email");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(37)).getValue())));
                elem3 = document.createElement("nif");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(38)).getValue())));
                elem3 = document.createElement("nombreFiscal");
                elem2.appendChild(elem3);
                elem3.appendChild(document.createCDATASection(String.valueOf(((Value)vRow.elementAt(39)).getValue())));
                // Líneas
                Section section = null;
                // The line section depends on the table type, and SalesDocument is checked second,
                // so its lines field wins if both checks pass. If neither applies, section stays
                // null, the first getItem call below throws, and the catch turns that into a null
                // result.
                if (fibTable instanceof DocumentoComercial) section = ((DocumentoComercial)fibTable).lineas;
                if (fibTable instanceof SalesDocument) section = ((SalesDocument)fibTable).lines;
                // lineas is attached to documento, not to cabecera, because elem1 still refers to
                // the documento element.
                elem2 = document.createElement("lineas");
                elem1.appendChild(elem2);
                Vector vColumns2 = new Vector();
                Vector vListFields2 = new Vector();
                Vector vListSFlag2 = new Vector();
                // fListWhere2 reaches Articles through line item 1, and fl2 reaches Lot through
                // line item 9. Both are rebuilt for every header row, even though their content
                // does not depend on the row.
                vListFields2.add((ListField) section.getItem(1));
                vListSFlag2.add(true);
                FilterList fListWhere2 = new FilterList(vListFields2, vListSFlag2);
                FilterList fl2 = new FilterList();
                fl2.addCriterion((ListField) section.getItem(9), true);
                vColumns2.add(new FilterCondition(Articles.getInstance().getIdField(), fListWhere2));
                vColumns2.add(new FilterCondition(Articles.getInstance().getItem(0), fListWhere2));
                // Columna de referencia del artículo según la configuración
                switch (sArticleReference.getKey().getNumber().intValue()) {
                    case 2:
                        vColumns2.add(new FilterCondition(Articles.getInstance().getItem(1), fListWhere2));
                        break;
                    case 3:
                        vColumns2.add(new FilterCondition(Articles.getInstance().getItem(35), fListWhere2));
                        break;
                    case 4:
                        vColumns2.add(new FilterCondition(Articles.getInstance().getItem(2), fListWhere2));
                        break;
                    case 5:
                        vColumns2.add(new FilterCondition(Articles.getInstance().getItem(3), fListWhere2));
                        break;
                    default:
                        vColumns2.add(new FilterCondition(Articles.getInstance().getCodeField(), fListWhere2));
                        break;
                }
                // Line columns 3 to 7 hold the values written as cantidad, iva, precio, descuento
                // and notas. Columns 8 to 11 hold the lot id, lot reference and two lot dates, and
                // column 12, section item 11, holds the serial.
                vColumns2.add(new FilterCondition(section.getItem(2)));
                vColumns2.add(new FilterCondition(section.getItem(6)));
                vColumns2.add(new FilterCondition(section.getItem(3)));
                vColumns2.add(new FilterCondition(section.getItem(4)));
                vColumns2.add(new FilterCondition(section.getItem(10)));
                vColumns2.add(new FilterCondition(Lot.getInstance().getIdField(), fl2));
                vColumns2.add(new FilterCondition(Lot.getInstance().getItem(0), fl2));
                vColumns2.add(new FilterCondition(Lot.getInstance().getItem(5), fl2));
                vColumns2.add(new FilterCondition(Lot.getInstance().getItem(6), fl2));
                vColumns2.add(new FilterCondition(section.getItem(11)));
                Vector vFN2 = new Vector();
                // Lines are restricted to those whose item 0 equals column 40 of the header row,
                // the document id, so each documento receives only its own lines; one line query
                // runs per header row.
                vFN2.add(new FilterNode(new FilterCondition(section.getItem(0)), (Value)vRow.elementAt(40)));
                Vector lvQuery2 = DatabaseSession.getInstance().queryFromStart(section, vColumns2, vFN2);
                for (Enumeration en2 = lvQuery2.elements(); en2.hasMoreElements();) {
                    Vector vRow2 = (Vector)en2.nextElement();
                    Element elem3a = document.createElement("linea");
                    elem2.appendChild(elem3a);
                    Element elem3b = document.createElement("articulo");
                    elem3a.appendChild(elem3b);
                    elem3b.setAttribute("id", String.valueOf(((Value)vRow2.elementAt(0)).getValue()));
                    Element elem4 = document.createElement("nombre");
                    elem3b.appendChild(elem4);
                    elem4.appendChild(document.createCDATASection(String.valueOf(((Value)vRow2.elementAt(1)).getValue())));
                    elem4 = document.createElement("referencia");
                    elem3b.appendChild(elem4);
                    elem4.appendChild(document.createCDATASection(String.valueOf(((Value)vRow2.elementAt(2)).getValue())));
                    // Line figures use asText rather than getValue, so they carry the Value's own
                    // text formatting.
                    elem3a.setAttribute("cantidad", String.valueOf(((Value)vRow2.elementAt(3)).asText()));
                    elem3a.setAttribute("iva", String.valueOf(((Value)vRow2.elementAt(4)).asText()));
                    elem3a.setAttribute("precio", String.valueOf(((Value)vRow2.elementAt(5)).asText()));
                    elem3a.setAttribute("descuento", String.valueOf(((Value)vRow2.elementAt(6)).asText()));
                    elem3b = document.createElement("notas");
                    elem3a.appendChild(elem3b);
                    elem3b.appendChild(document.createCDATASection(((Value)vRow2.elementAt(7)).asText()));
                    // A lote element is written only when the lot id is greater than zero, so a
                    // zero or negative id produces none. A null id fails the unboxing and aborts
                    // the export.
                    if (((Long)((Value)vRow2.elementAt(8)).getValue()).longValue() > 0) {
                        Element elemLote = document.createElement("lote");
                        elem3a.appendChild(elemLote);
                        elem3b = document.createElement("referencia");
                        elemLote.appendChild(elem3b);
                        elem3b.appendChild(document.createCDATASection(((Value)vRow2.elementAt(9)).asText()));
                        elemLote.setAttribute("id", ((Value)vRow2.elementAt(8)).asText());
                        elemLote.setAttribute("fechaFabricacion", ((Value)vRow2.elementAt(10)).asText().replace("-", "/"));
                        elemLote.setAttribute("fechaCaducidad", ((Value)vRow2.elementAt(11)).asText().replace("-", "/"));
                    }
                    // A serial element is added only when the text of column 12 is not empty.
                    if (!((Value)vRow2.elementAt(12)).asText().isEmpty()) {
                        elem3b = document.createElement("serial");
                        elem3a.appendChild(elem3b);
                        elem3b.appendChild(document.createCDATASection(((Value)vRow2.elementAt(12)).asText()));
                    }
                }
            }
            // --------- Transformer
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("encoding", "ISO-8859-1");
            transformer.setOutputProperty("doctype-public", "FormatoEi1");
            transformer.setOutputProperty("doctype-system", "https://dtd.example/FormatoEi1.dtd");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // ---------- Source
            DOMSource source = new DOMSource(document);
            // The result is written to an in-memory writer while its declaration still names
            // ISO-8859-1, so a caller turning the returned String into bytes should use that
            // charset.
            StringWriter sStringWriter = new StringWriter();
            transformer.transform(source, new StreamResult(sStringWriter));
            return sStringWriter.getBuffer().toString();
        } catch (Exception e) {
            // Any failure inside the try, including a cast or null error on an unexpected column
            // value, is printed and returned as null instead of partial XML.
            e.printStackTrace();
            return null;
        }
    }

}
