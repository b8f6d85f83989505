/*
 * Builds plain-text tickets for a commercial document and sends them to a print service.
 * printInvoice reads one header row and the document's line rows through DatabaseSession, lays
 * them out as 40-column text with CRLF line ends, saves a .txt copy through FileDialogs, then
 * prints. printTableSummary reads one row from the lines table and prints a short slip. Both
 * choose the printer by name, falling back to the default service, encode the text as ISO-8859-1,
 * and place the job between DeviceUtils.initPrinter and DeviceUtils.cutPaper. Every column read
 * from a query result depends on the order in which fields were added to that query's vector.
 */
package com.taltetec.G4100.print;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

/**
 * Holds only static methods and no fields, so calls share nothing except the singletons they
 * query.
 */
public class TicketPrinter {

	/**
	 * Prints the ticket for document on printerName, using agent in both queries. It falls back to
	 * the default printer when printerName is null or matches no service. Only the print stage is
	 * inside the try, so a failure while querying or formatting propagates to the caller, while a
	 * print failure is only logged.
	 */
	public static void printInvoice(DocumentoComercial document, LongValue agent, String printerName) {
		// Each FilterList is given to a FilterCondition below to say how the queried column is
		// reached from document. filterPrintInvoice chains document field 0 and Series field 0 for
		// the CompanyEntity columns; the other three lists use document fields 4, 0 and 6 for
		// AgentTable, Series and PaymentMethodTable.
		FilterList filterPrintInvoice = new FilterList();
		filterPrintInvoice.addCriterion((ListField) document.getField(0), true);
		filterPrintInvoice.addCriterion((ListField) Series.getInstance().getField(0), true);
		FilterList filterReferenceA = new FilterList();
		filterReferenceA.addCriterion((ListField) document.getField(4), true);
		FilterList filterReferenceS = new FilterList();
		filterReferenceS.addCriterion((ListField) document.getField(0), true);
		FilterList filterReferenceP = new FilterList();
		filterReferenceP.addCriterion((ListField) document.getField(6), true);
		// The add order fixes each value's index in data. Indexes 0-7 are the CompanyEntity
		// fields, 8 is the agent, 9 is the series auxiliary field, 10 and 11 are document fields,
		// 12-17 feed the totals block, 18 is the payment method, 19 is document field 24 and 20 is
		// Series field 20. Inserting or moving an entry shifts every elementAt index that follows.
		Vector fields = new Vector();
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(0), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(11), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(1), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(2), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(5), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(3), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(9), filterPrintInvoice));
		fields.add(new FilterCondition(CompanyEntity.getInstance().getField(10), filterPrintInvoice));
		fields.add(new FilterCondition(AgentTable.getInstance().getField(0), filterReferenceA));
		fields.add(new FilterCondition(Series.getInstance().getAuxiliaryField(), filterReferenceS));
		fields.add(new FilterCondition(document.getAuxiliaryField()));
		fields.add(new FilterCondition(document.getField(1)));
		fields.add(new FilterCondition(document.getField(30)));
		fields.add(new FilterCondition(document.getField(29)));
		fields.add(new FilterCondition(document.getField(19)));
		fields.add(new FilterCondition(document.getField(20)));
		fields.add(new FilterCondition(document.getField(35)));
		fields.add(new FilterCondition(document.getField(21)));
		fields.add(new FilterCondition(PaymentMethodTable.getTable().getMainField(), filterReferenceP));
		fields.add(new FilterCondition(document.getField(24)));
		fields.add(new FilterCondition(Series.getInstance().getField(20), filterReferenceS));
		// Here queryByAgent yields a single flat row, which is read below as data.elementAt(n)
		// cast to Value.
		Vector data = DatabaseSession.getInstance().queryByAgent(document, fields, agent);
		FilterList filterLines = new FilterList();
		filterLines.addCriterion((ListField) document.lineas.getField(1), true);
		// Each line row gets five columns in this order: article, then lineas fields 2, 3, 7 and
		// 6. The loops read index 1 as the quantity (compared as a Long), 2 as the price and 3 as
		// the amount; index 4 is never read.
		Vector fieldsLines = new Vector();
		fieldsLines.add(new FilterCondition(Articles.getInstance().getMainField(), filterLines));
		fieldsLines.add(new FilterCondition(document.lineas.getField(2)));
		fieldsLines.add(new FilterCondition(document.lineas.getField(3)));
		fieldsLines.add(new FilterCondition(document.lineas.getField(7)));
		fieldsLines.add(new FilterCondition(document.lineas.getField(6)));
		// The single filter node pairs lineas field 0 with agent to select the lines that are
		// read; queryFromStart returns a Vector of row Vectors.
		Vector filterNodes = new Vector();
		filterNodes.add(new FilterNode(new FilterCondition(document.lineas.getField(0)), agent));
		Vector dataLines = DatabaseSession.getInstance().queryFromStart(document.lineas, fieldsLines, filterNodes);
		((Boolean) ValueCache.get("iva_incluido_en_ventas").getValue()).booleanValue();
		((Boolean) ValueCache.get("anadir_iva_en_tpv").getValue()).booleanValue();
		String artLine;
		String amoLine;
		String priLine;
		String impLine;
		// This flag fixes the column header for the whole table, so it must be settled by scanning
		// every line before the header is written.
		boolean mostrarCantidad = false;
		// the quantity column is shown only if some line has a quantity other than 0 and 1000000
		for (int i=0; i<dataLines.size(); i++) {
			if (((Long) ((Value) ((Vector) dataLines.elementAt(i)).elementAt(1)).getValue()).longValue() != 0 && ((Long) ((Value) ((Vector) dataLines.elementAt(i)).elementAt(1)).getValue()).longValue() != 1000000L) {
				mostrarCantidad = true;
				break;
			}
		}
		// Each row aims at 40 columns, the length of the ruler lines, and ends in CRLF.
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		sb.append("========================================\r\n");
		// Company values 0 to 3 are skipped when blank after trimming, so missing ones leave no
		// empty rows; values 4 and 5 are always printed, joined by " - ", and only 5 is trimmed.
		if (((Value) data.elementAt(0)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(((Value) data.elementAt(0)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		if (((Value) data.elementAt(1)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(((Value) data.elementAt(1)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		if (((Value) data.elementAt(2)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(((Value) data.elementAt(2)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		if (((Value) data.elementAt(3)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(((Value) data.elementAt(3)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		sb.append(TextUtils.padRight(((Value) data.elementAt(4)).asText() + " - " + ((Value) data.elementAt(5)).asText().trim(), ' ', 40));
		sb.append("\r\n");
		// Values 6 and 7 are printed with their translated label prefix, and only when non-blank.
		if (((Value) data.elementAt(6)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(Messages.get("email") + ": " + ((Value) data.elementAt(6)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		if (((Value) data.elementAt(7)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(Messages.get("nif") + ": " + ((Value) data.elementAt(7)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		sb.append("========================================\r\n");
		if (((Value) data.elementAt(8)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(Messages.get("atendidoPor") + ": " + ((Value) data.elementAt(8)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		// This line has no line end of its own; the CRLFs appended next supply it, with an extra
		// break before the optional tag line.
		sb.append(TextUtils.padRight(Messages.get("facturaSimplificada") + " " + ((Value) data.elementAt(9)).asText() + "-" + ((Value) data.elementAt(10)).asText() + " " + ((Value) data.elementAt(11)).asText(), ' ', 40));
		// data 19 is a ReferenceValue. Its tag is shown on its own line only when the reference is
		// not empty.
		if (!((Value) data.elementAt(19)).isEmpty()) {
			sb.append("\r\n\r\n");
			sb.append(TextUtils.padRight(((ReferenceValue) data.elementAt(19)).getTag().asText(), ' ', 40));
		}
		sb.append("\r\n\r\n");
		// Both header layouts fill the full 40 columns: 14+11+7+8 and 32+8.
		if (mostrarCantidad) {
			sb.append(TextUtils.padRight(Messages.get("articulo"), ' ', 14));
			sb.append(TextUtils.padLeft(Messages.get("cantidad"), ' ', 11));
			sb.append(TextUtils.padLeft(Messages.get("precio"), ' ', 7));
			sb.append(TextUtils.padLeft(Messages.get("importe"), ' ', 8));
		}
		else {
			sb.append(TextUtils.padRight(Messages.get("articulo"), ' ', 32));
			sb.append(TextUtils.padLeft(Messages.get("importe"), ' ', 8));
		}
		sb.append("\r\n");
		sb.append("----------------------------------------\r\n");
		// The row layout is chosen per line, not from mostrarCantidad. A line with quantity 0 or
		// 1000000 always gets the short 32+8 row, and when mostrarCantidad is false every line
		// does, since no line passed that test. A full line takes two rows: the article, then
		// quantity, price and amount right-aligned in 25, 7 and 8 columns. The 25 equals 14+11, so
		// the quantity ends under its header.
		for (int i=0; i<dataLines.size(); i++) {
			if (((Long) ((Value) ((Vector) dataLines.elementAt(i)).elementAt(1)).getValue()).longValue() != 0 && ((Long) ((Value) ((Vector) dataLines.elementAt(i)).elementAt(1)).getValue()).longValue() != 1000000L) {
				artLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(0)).asText();
				amoLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(1)).asText();
				priLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(2)).asText();
				impLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(3)).asText();
				sb.append(TextUtils.padRight(artLine, ' ', 40));
				sb.append("\r\n");
				sb.append(TextUtils.padLeft(amoLine, ' ', 25));
				sb.append(TextUtils.padLeft(priLine, ' ', 7));
				sb.append(TextUtils.padLeft(impLine, ' ', 8));
				sb.append("\r\n");
			}
			else {
				artLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(0)).asText();
				impLine = ((Value) ((Vector) dataLines.elementAt(i)).elementAt(3)).asText();
				sb.append(TextUtils.padRight(artLine, ' ', 32));
				sb.append(TextUtils.padLeft(impLine, ' ', 8));
				sb.append("\r\n");
			}
		}
		sb.append("----------------------------------------\r\n");
		// Totals are right-aligned labels in 28 columns plus values in 10, 38 in all. Indexes 13
		// and 16 appear only when their value is non-zero, and they are cast to Long for that
		// test.
		sb.append(TextUtils.padLeft(Messages.get("suma") + ": ", ' ', 28));
		sb.append(TextUtils.padLeft(((Value) data.elementAt(12)).asText(), ' ', 10));
		sb.append("\r\n");
		if (((Long) ((Value) data.elementAt(13)).getValue()).longValue() != 0) {
			sb.append(TextUtils.padLeft(Messages.get("descuentos") + ": ", ' ', 28));
			sb.append(TextUtils.padLeft(((Value) data.elementAt(13)).asText(), ' ', 10));
			sb.append("\r\n");
		}
		sb.append(TextUtils.padLeft(Messages.get("neto") + ": ", ' ', 28));
		sb.append(TextUtils.padLeft(((Value) data.elementAt(14)).asText(), ' ', 10));
		sb.append("\r\n");
		sb.append(TextUtils.padLeft(Messages.get("IVA") + ": ", ' ', 28));
		sb.append(TextUtils.padLeft(((Value) data.elementAt(15)).asText(), ' ', 10));
		sb.append("\r\n");
		if (((Long) ((Value) data.elementAt(16)).getValue()).longValue() != 0) {
			sb.append(TextUtils.padLeft(Messages.get("recargo") + ": ", ' ', 28));
			sb.append(TextUtils.padLeft(((Value) data.elementAt(16)).asText(), ' ', 10));
			sb.append("\r\n");
		}
		sb.append(TextUtils.padLeft(Messages.get("total") + ": ", ' ', 28));
		sb.append(TextUtils.padLeft(((Value) data.elementAt(17)).asText(), ' ', 10));
		sb.append("\r\n");
		// The payment method from index 18 is printed only when it is non-blank.
		if (((Value) data.elementAt(18)).asText().trim().length() > 0) {
			sb.append(TextUtils.padRight(Messages.get("formaDePago") + ": " + ((Value) data.elementAt(18)).asText().trim(), ' ', 40));
			sb.append("\r\n");
		}
		// The Series field 20 text at index 20 is printed below its own ruler as free text, with
		// each \n turned into \r\n to match the rest of the ticket.
		if (((Value) data.elementAt(20)).asText().trim().length() > 0) {
			sb.append("----------------------------------------\r\n");
			sb.append(((Value) data.elementAt(20)).asText().trim().replace("\n", "\r\n"));
			sb.append("\r\n");
		}
		// The ticket ends with a ruler, blank lines around a single "." and a form feed; all of
		// these are also written into the saved .txt copy.
		sb.append("----------------------------------------\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append(".");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\f");
		// The copy is saved before the try block, so it exists even when printing fails; an
		// exception thrown here stops the method before anything is printed.
		FileDialogs.saveExportable(".txt", new TextValue(sb.toString()));
		try {
			DocFlavor docFlavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			PrintService printService = null;
			// When several services share the name, the last match wins because the loop never
			// breaks. If there is no default service either, createPrintJob is called on null and
			// the resulting NullPointerException lands in the catch below.
			if (printerName != null) {
				PrintService[] services = PrintServiceLookup.lookupPrintServices(docFlavor, null);
				for (int i=0; i<services.length; i++) {
					if (services[i].getName().equals(printerName)) {
						printService = services[i];
					}
				}
			}
			if (printService == null) {
				printService = PrintServiceLookup.lookupDefaultPrintService();
			}
			PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();
			attrSet.add(new Copies(1));
			DocPrintJob printJob = printService.createPrintJob();
			// ISO-8859-1 gives one byte per character, and getBytes replaces characters outside
			// that set with '?'.
			ByteArrayInputStream inputSteam = new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1"));
			SimpleDoc doc = new SimpleDoc(inputSteam, docFlavor, null);
			// initPrinter runs before the job is submitted and cutPaper after print returns;
			// neither runs if an earlier step in the try throws.
			DeviceUtils.initPrinter();
			printJob.print(doc, attrSet);
			DeviceUtils.cutPaper();
		}
		catch (Exception e) {
			// Errors go only to standard error, so the caller cannot tell that the ticket was not
			// printed.
			e.printStackTrace();
		}
	}

	/**
	 * Prints a short slip from one row of the lines table for agent, with the same printer choice
	 * and job setup as printInvoice; no file copy is saved.
	 */
	public static void printTableSummary(DocumentoComercial document, LongValue agent, String printerName) {
		FilterList filterRange = new FilterList();
		filterRange.addCriterion((ListField) document.lineas.getField(1), true);
		FilterList filterServiceTable = new FilterList();
		filterServiceTable.addCriterion((ListField) document.lineas.getField(0), true);
		// Index order: 0 is Articles field 11 reached through lineas field 1, 1 is document field
		// 24 reached through lineas field 0, 2 is lineas field 1, and 3 is lineas field 2.
		Vector fields = new Vector();
		fields.add(new FilterCondition(Articles.getInstance().getField(11), filterRange));
		fields.add(new FilterCondition(document.getField(24), filterServiceTable));
		fields.add(new FilterCondition(document.lineas.getField(1)));
		fields.add(new FilterCondition(document.lineas.getField(2)));
		Vector data = DatabaseSession.getInstance().queryByAgent(document.lineas, fields, agent);
		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.padRight(((Value) data.elementAt(0)).asText(), ' ', 40));
		sb.append("\r\n");
		sb.append("----------------------------------------\r\n");
		sb.append(TextUtils.padRight(((Value) data.elementAt(1)).asText(), ' ', 40));
		sb.append("\r\n");
		sb.append("----------------------------------------\r\n");
		// Index 2 is printed twice, first its range in brackets and then its tag. It must
		// therefore be a ReferenceValue, or the cast throws outside the try and reaches the
		// caller.
		sb.append(TextUtils.padRight("[" + ((ReferenceValue) data.elementAt(2)).getRange().asText() + "]", ' ', 40));
		sb.append("\r\n");
		sb.append(TextUtils.padRight(((ReferenceValue) data.elementAt(2)).getTag().asText(), ' ', 40));
		sb.append("\r\n");
		sb.append(TextUtils.padRight(((Value) data.elementAt(3)).asText(), ' ', 40));
		sb.append("\r\n");
		sb.append("----------------------------------------\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");
		// Blank lines and a form feed close the slip; unlike the invoice, it has no "." line.
		sb.append("\f");
		// Printer lookup, ISO-8859-1 encoding and the initPrinter and cutPaper order match
		// printInvoice, and any failure here is only logged.
		try {
			DocFlavor docFlavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			PrintService printService = null;
			if (printerName != null) {
				PrintService[] services = PrintServiceLookup.lookupPrintServices(docFlavor, null);
				for (int i=0; i<services.length; i++) {
					if (services[i].getName().equals(printerName)) {
						printService = services[i];
					}
				}
			}
			if (printService == null) {
				printService = PrintServiceLookup.lookupDefaultPrintService();
			}
			PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();
			attrSet.add(new Copies(1));
			DocPrintJob printJob = printService.createPrintJob();
			ByteArrayInputStream inputSteam = new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1"));
			SimpleDoc document2 = new SimpleDoc(inputSteam, docFlavor, null);
			DeviceUtils.initPrinter();
			printJob.print(document2, attrSet);
			DeviceUtils.cutPaper();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
