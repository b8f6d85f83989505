/*
 * Exports the owner's article stock as a semicolon-separated text file and uploads it over FTP.
 * isReady reads the connection settings and the articles tied to ownerKey. It passes those
 * articles to buildCsv, which writes one line per article, then writes the text to a temporary
 * file and uploads it into the upload directory. Only when the upload succeeds is the sent file
 * attached to a new incident for the account's instance, and the upload's boolean result is what
 * isReady returns.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FtpClient;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.IncidentWorkflow;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class BasfExporter extends CatalogHandler {
	public BasfExporter(DatabaseSession database, LongValue accountHeaderKey) {
		super(database, accountHeaderKey);
	}

	/**
	 * Only canSendStock is set on the new options here.
	 */
	@Override
	public ImportOptions createResult() {
		ImportOptions result = new ImportOptions();
		result.canSendStock = true;
		return result;
	}

	/**
	 * Builds one line per article whose key is in lastUpdate, in the form
	 * date;code;quantity;description, where the date is today's SQL date with its dashes removed.
	 * The three columns come back in the order they are added to fields, and the elementAt(0..2)
	 * calls below rely on that order.
	 */
	public String buildCsv(Vector lastUpdate) {
		StringBuilder csvContent = new StringBuilder();
		Vector fields = new Vector();
		fields.add(new FilterCondition(articleTable.getCodeField()));
		fields.add(new FilterCondition(articleTable.getField(50)));
		fields.add(new FilterCondition(articleTable.getDescriptionField()));
		Vector query = new Vector();
		query.add(new FilterNode(new FilterCondition(articleTable.getKeyField()), lastUpdate));
		Vector rows = dataSource.queryFromStart((Section) articleTable, fields, query);
		Enumeration rowEnumeration = rows.elements();
		String updateDate = new CalendarDate(true).toSqlString().replace("-", "");

		while (rowEnumeration.hasMoreElements()) {
			Vector rowElements = (Vector) rowEnumeration.nextElement();
			csvContent.append(updateDate).append(";");
			csvContent.append(((Value) rowElements.elementAt(0)).asText()).append(";");
			// Negative quantities are exported as zero
			if ((Long) (((Value) rowElements.elementAt(1)).getValue()) < 0L)
				csvContent.append("0;");
			else
				csvContent.append(
						FixedPointMath.fromMicros(((Long) (((Value) rowElements.elementAt(1)).getValue())).longValue(),
								0).asText()).append(";");
			// Semicolons inside the description become spaces so the text cannot add extra columns
			// to the line.
			csvContent.append(((Value) rowElements.elementAt(2)).asText().replace(";", " ")).append("\n");
		}

		return csvContent.toString();
	}

	@Override
	public boolean isReady() {
		Vector lastUpdate = null;
		Vector accountRing = new Vector();
		accountRing.add(new FilterCondition(FeedContext.getField(14)));
		accountRing.add(new FilterCondition(FeedContext.getField(17)));
		accountRing.add(new FilterCondition(FeedContext.getField(18)));
		accountRing.add(new FilterCondition(FeedContext.getField(23)));
		// The four FeedContext fields come back in the order added. Elements 0 to 2 open the FTP
		// connection on port 21, and element 3 starts the remote file name.
		Vector ftpServerCredentials = dataSource.queryByAgent(FeedContext, accountRing, ownerKey);
		Vector query = new Vector();
		// Only articles whose field 68 holds ownerKey are exported, and the rows found here become
		// the key list that buildCsv filters on.
		query.add(new FilterNode(new FilterCondition(articleTable.getField(68)), ownerKey));
		lastUpdate = dataSource.queryUnsorted(articleTable, query);
		String csvContent = buildCsv(lastUpdate);
		File outputFile = FileDialogs.createTempExportable("basf", ".txt", new TextValue(csvContent));
		FtpClient ftpClient = new FtpClient(((Value) ftpServerCredentials.elementAt(0)).asText(), 21,
				((Value) ftpServerCredentials.elementAt(1)).asText(),
				((Value) ftpServerCredentials.elementAt(2)).asText());
		ftpClient.changeDirectory("upload");
		// The remote name is the prefix, a literal S, today's date without dashes and .txt, so two
		// uploads on the same day use the same name.
		String remoteFileName = ((Value) ftpServerCredentials.elementAt(3)).asText() + "S"
				+ new CalendarDate(true).toSqlString().replace("-", "") + ".txt";
		boolean uploadResult = ftpClient.uploadFile(outputFile, remoteFileName);
		// The connection is closed before the result is checked, so it is released whether
		// uploadFile returned true or false.
		ftpClient.disconnect();
		if (uploadResult) {
			Vector accountFilter = new Vector();
			accountFilter.add(new FilterCondition(FeedContext.getField(1)));
			// FeedContext field 1 holds a reference whose key is the instance the incident is
			// recorded against.
			Vector user = dataSource.queryByAgent(FeedContext, accountFilter, ownerKey);
			LongValue instanceKey = ((ReferenceValue) user.elementAt(0)).getKey();
			IncidentWorkflow.createIncidentFromFile(dataSource, instanceKey, outputFile,
					Messages.get("enviadoConExito") + " " + remoteFileName);
		}
		return uploadResult;
	}

}
