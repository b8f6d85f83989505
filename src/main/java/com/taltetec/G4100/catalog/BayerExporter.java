/*
 * Sends the lines of invoices not yet marked as sent to an SFTP server as a pipe-separated text
 * file, then marks those invoices as sent. getCount finds the instance key and drops every invoice
 * that already has a status row with value 5 for that instance. It narrows the rest through
 * RecordSearchDialog.searchFichasIn, looks up an order number and calls buildLines for the file
 * body. After a successful upload it attaches the file to an incident and writes one status row
 * per sent invoice, which keeps those invoices out of the next run.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.SftpClient;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.IncidentWorkflow;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.EmisionesFacturas;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class BayerExporter extends CatalogHandler {
	public BayerExporter(DatabaseSession database, LongValue accountHeaderKey) {
		super(database, accountHeaderKey);
	}

	@Override
	public ImportOptions createResult() {
		ImportOptions result = new ImportOptions();
		result.canSendMovements = true;
		return result;
	}

	/**
	 * Returns 0 with no network work when the search yields no invoices, 1 after a successful
	 * upload and -1 when uploadFile reports failure.
	 */
	@Override
	public int getCount() {
		EmisionesFacturas emfTable = (EmisionesFacturas) dataSource.sessionHelper.getTable(222);
		Series seriesTable = (Series) dataSource.sessionHelper.getTable(88);
		CompanyEntity companyTable = (CompanyEntity) dataSource.sessionHelper.getTable(86);
		InvoiceListView invoiceListTable = (InvoiceListView) dataSource.sessionHelper.getTable(98);
		Vector accountRing = new Vector();
		accountRing.add(new FilterCondition(FeedContext.getField(1)));
		Vector user = dataSource.queryByAgent(FeedContext, accountRing, ownerKey);
		LongValue instanceKey = ((ReferenceValue) user.elementAt(0)).getKey();
		Vector idsFilter2 = new Vector();
		Vector foundIds = new Vector();
		Vector pendingIds = new Vector();
		HashSet detectedIds = new HashSet();
		// statusFilter links the status table to the invoice list through field 0, so the query
		// returns invoice keys that already have a status row with instanceKey in field 2 and 5 in
		// field 1.
		FilterList statusFilter = new FilterList((ListField) emfTable.getField(0), false);
		Vector state = new Vector();
		state.add(new FilterNode(new FilterCondition(emfTable.getField(2), statusFilter), instanceKey));
		state.add(new FilterNode(new FilterCondition(emfTable.getField(1), statusFilter), new LongValue(5L)));
		Vector foundCache = dataSource.queryUnsorted(invoiceListTable, state);
		Iterator i = foundCache.iterator();
		while (i.hasNext()) {
			LongValue invoiceKey = (LongValue) i.next();
			detectedIds.add(invoiceKey.getValue5());
		}

		// An empty condition list reads every invoice, so pendingIds ends up as each invoice whose
		// value5 is absent from detectedIds. For example, with invoices 1, 2 and 3 and a status
		// row only for 2, invoices 1 and 3 remain.
		Vector allInvoices = dataSource.queryUnsorted(invoiceListTable, new Vector());

		for (Object allInvoice : allInvoices) {
			LongValue iKey = (LongValue) allInvoice;

			// Compara los valores de los IDs (value5), no las referencias de objeto
			if (!detectedIds.contains(iKey.getValue5())) {
				pendingIds.add(iKey);
			}
		}
		idsFilter2.add(new FilterNode(new FilterCondition(invoiceListTable.getKeyField()), pendingIds));
		// Only the records this search returns are sent. Their keys go into foundIds, which drives
		// the order number, the file body and the marking step.
		Vector invoices = RecordSearchDialog.searchFichasIn(invoiceListTable, idsFilter2);
		if (invoices.isEmpty())
			return 0;
		else {
			for (Object invoice : invoices) {
				ReferenceValue invoiceRef = (ReferenceValue) invoice;
				foundIds.add((invoiceRef).getKey());
			}
		}
		String orderNumber = "";
		// The join runs from invoice field 0 to series field 0 to company field 10, and only the
		// first row is read. When no row comes back, orderNumber stays empty and the remote name
		// gets two adjacent underscores.
		FilterList orderFilter = new FilterList((ListField) invoiceListTable.getField(0), true);
		orderFilter.addCriterion((ListField) seriesTable.getField(0), true);
		Vector orderOutputColumns = new Vector();
		orderOutputColumns.add(new FilterCondition(companyTable.getField(10), orderFilter));
		Vector order = new Vector();
		order.add(new FilterNode(new FilterCondition(invoiceListTable.getKeyField()), foundIds));
		Vector orderResult = dataSource.queryFirst(invoiceListTable, orderOutputColumns, order, 1);
		if (!orderResult.isEmpty())
			orderNumber = ((Value) ((Vector) orderResult.firstElement()).firstElement()).asText();
		String content = buildLines(foundIds, instanceKey, orderNumber);
		Vector ftpServerCredentials = new Vector();
		ftpServerCredentials.add(new FilterCondition(FeedContext.getField(14)));
		ftpServerCredentials.add(new FilterCondition(FeedContext.getField(17)));
		ftpServerCredentials.add(new FilterCondition(FeedContext.getField(18)));
		// Elements 0 to 2 follow the order of fields 14, 17 and 18 and open the connection on port
		// 22.
		Vector ftpVector = dataSource.queryByAgent(FeedContext, ftpServerCredentials, ownerKey);
		// The body is written as UTF-8 before the connection is opened.
		File outputFile = FileDialogs.createTempExportableEncoded("bayer", ".txt", new TextValue(content), "UTF-8");
		SftpClient client = new SftpClient();
		client.connect(((Value) ftpVector.elementAt(0)).asText(), 22, ((Value) ftpVector.elementAt(1)).asText(),
				((Value) ftpVector.elementAt(2)).asText());
		client.changeDirectory("ftp");
		// Dashes, spaces and colons are stripped from the current timestamp, which is then joined
		// to the order number and a fixed suffix.
		String remoteFileName = new DateTime(true).toSqlString().replace("-", "").replace(" ", "").replace(":", "")
				+ "_" + orderNumber + "_Acme_03.txt";
		boolean uploadResult = client.uploadFile(outputFile, remoteFileName);
		client.disconnect();
		if (uploadResult) {
			// Adjunta el fichero enviado.
			IncidentWorkflow.createIncidentFromFile(dataSource, instanceKey, outputFile,
					Messages.get("enviadoConExito") + " " + remoteFileName);
			// Marca como enviado.
			Vector fields = new Vector();
			fields.add(emfTable.getField(0));
			fields.add(emfTable.getField(1));
			fields.add(emfTable.getField(2));
			fields.add(emfTable.getField(3));
			fields.add(emfTable.getField(4));
			// Each marking row holds the invoice key, status 5, instanceKey and today's date
			// twice, matching fields 0 to 4 in order. Status 5 and instanceKey must match the
			// filter built at the start, or the same invoices would be picked up again.
			Enumeration markingElements = foundIds.elements();
			while (markingElements.hasMoreElements()) {
				Vector data = new Vector();
				data.add(((Value) markingElements.nextElement()));
				data.add(new LongValue(5L));
				data.add((instanceKey));
				data.add(new CalendarDate(true));
				data.add(new CalendarDate(true));
				dataSource.firstRecord(emfTable, fields, data, false);
			}
			return 1;
		}
		return -1;
	}

	/**
	 * Builds one CRLF-terminated line per invoice line whose invoice key is in orderIds and whose
	 * article has ownerKey in field 68. The seven columns come back in the order added, and
	 * indexes 0 to 6 below depend on it.
	 */
	private String buildLines(Vector orderIds, LongValue instanceKey, String orderNumber) {
		FacturasLineasView seoptTable = (FacturasLineasView) dataSource.sessionHelper.getTable(97);
		InvoiceListView seocpTable = (InvoiceListView) dataSource.sessionHelper.getTable(98);
		FilterList seocpNameFilter = new FilterList((ListField) seoptTable.getField(0), true);
		// The copy lets emailFilter gain the step through invoice field 3 to the person table
		// without changing seocpNameFilter, which the invoice columns still use.
		FilterList emailFilter = seocpNameFilter.copy();
		emailFilter.addCriterion((ListField) seocpTable.getField(3), true);
		// seocaFilter joins line field 1 to the article table.
		FilterList seocaFilter = new FilterList((ListField) seoptTable.getField(1), true);
		Vector fields = new Vector();
		fields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(82), emailFilter));
		fields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(12), emailFilter));
		fields.add(new FilterCondition(seocpTable.getField(0), seocpNameFilter));
		fields.add(new FilterCondition(seocpTable.getCodeField(), seocpNameFilter));
		fields.add(new FilterCondition(seocpTable.getField(1), seocpNameFilter));
		fields.add(new FilterCondition(articleTable.getField(1), seocaFilter));
		fields.add(new FilterCondition(seoptTable.getField(2)));
		Vector query = new Vector();
		query.add(new FilterNode(new FilterCondition(seocpTable.getKeyField(), seocpNameFilter), orderIds));
		query.add(new FilterNode(new FilterCondition(articleTable.getField(68), seocaFilter), ownerKey));
		Vector rows = dataSource.queryFromStart(seoptTable, fields, query);
		Enumeration leti = rows.elements();
		StringBuilder content = new StringBuilder();
		while (leti.hasMoreElements()) {
			Vector row = (Vector) leti.nextElement();
			content.append(orderNumber).append("|");
			// The code column is only filled in for the current instance
			if (((Value) row.elementAt(0)).equals(instanceKey))
				content.append(((Value) row.elementAt(1)).asText()).append("|");
			else
				content.append("000000000|");
			// This field is the range text of the invoice reference, a literal N and the invoice
			// code, so range A with code 123 gives AN123.
			content.append(((ReferenceValue) row.elementAt(2)).getRange().asText()).append("N")
					.append(((Value) row.elementAt(3)).asText()).append("|");
			content.append(((CalendarDate) row.elementAt(4)).toSqlString().replace("-", "")).append("|");
			content.append(((Value) row.elementAt(5)).asText()).append("|");
			// Unlike the stock export, no negative check is made on this quantity before
			// formatting.
			content.append(FixedPointMath.fromMicros(((Long) (((Value) row.elementAt(6)).getValue())).longValue(), 0)
					.asText()).append("\r\n");
		}
		return content.toString();
	}

}
