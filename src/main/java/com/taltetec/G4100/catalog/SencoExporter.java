/*
 * Imports purchases and items from a remote file whose column definition, address and user name
 * are read per owner from FeedContext, with built-in values used where a setting is blank.
 * getFilter and queryRows repeat the same lookup and defaults. getFilter also capitalises each
 * imported article description, while queryRows returns items unchanged. createResult builds its
 * flags from the built-in definition only, not from the stored one.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.TextUtils;

import java.util.Enumeration;
import java.util.Vector;

public class SencoExporter extends PurchaseImporter {

	public SencoExporter(DatabaseSession database, LongValue accountHeaderKey) {
		super(database, accountHeaderKey);
	}

	@Override
	public ImportOptions createResult() {
		return parseFlags(
				("1;\"rpro,stoc,prec&peco,desc0&marc,desc1&mode,enva,diam,fren,fond,alto,desc2&acot&colo,rean,imag,rfab,dia2,,sto2"));
	}

	@Override
	public ImportBatch getFilter() {
		String columnsDefinition;
		// Settings come back in the order added: element 0 is field 23 (column definition), 1 is
		// field 14 (address), 2 is field 17 (user name), and 3 is field 18, which is passed as the
		// last import argument with no default.
		Vector accountRing = new Vector();
		accountRing.add(new FilterCondition(FeedContext.getField(23)));
		accountRing.add(new FilterCondition(FeedContext.getField(14)));
		accountRing.add(new FilterCondition(FeedContext.getField(17)));
		accountRing.add(new FilterCondition(FeedContext.getField(18)));
		Vector ftp = dataSource.queryByAgent(FeedContext, accountRing, ownerKey);
		columnsDefinition = ((Value) ftp.elementAt(0)).asText();
		// Because of trim(), a value of only spaces counts as blank and gets the default.
		if (columnsDefinition.trim().isEmpty())
			columnsDefinition = "1;\"rpro,stoc,prec&peco,desc0&marc,desc1&mode,enva,diam,fren,fond,alto,desc2&acot&colo,rean,imag,rfab,dia2,,sto2";
		String url = ((Value) ftp.elementAt(1)).asText();
		if (url.trim().isEmpty())
			url = "https://common.acme.example/senco/senco.csv";
		String userName = ((Value) ftp.elementAt(2)).asText();
		if (userName.trim().isEmpty())
			userName = "anonymous";

		final ImportBatch result = 
				importPurchases(url, columnsDefinition, userName, ((Value) ftp.elementAt(3)).asText());
		// The capitalisation is applied after the import, so the returned batch holds the changed
		// descriptions.
		Enumeration filterEl = result.articles.elements();
		while (filterEl.hasMoreElements()) {
			ArticleRow row = (ArticleRow) filterEl.nextElement();
			row.description = new TextValue(
					TextUtils.capitalize(row.description.getText()));
		}
		return result;
	}

	@Override
	public Vector queryRows(Vector sought) {
		// This must keep the same field order and defaults as getFilter, since both read the
		// settings by position.
		String columnsDefinition;
		Vector accountRing = new Vector();
		accountRing.add(new FilterCondition(FeedContext.getField(23)));
		accountRing.add(new FilterCondition(FeedContext.getField(14)));
		accountRing.add(new FilterCondition(FeedContext.getField(17)));
		accountRing.add(new FilterCondition(FeedContext.getField(18)));
		Vector ftp = dataSource.queryByAgent(FeedContext, accountRing, ownerKey);
		columnsDefinition = ((Value) ftp.elementAt(0)).asText();
		if (columnsDefinition.trim().isEmpty())
			columnsDefinition = "1;\"rpro,stoc,prec&peco,desc0&marc,desc1&mode,enva,diam,fren,fond,alto,desc2&acot&colo,rean,imag,rfab,dia2,,sto2";
		String url = ((Value) ftp.elementAt(1)).asText();
		if (url.trim().isEmpty())
			url = "https://common.acme.example/senco/senco.csv";
		String userName = ((Value) ftp.elementAt(2)).asText();
		if (userName.trim().isEmpty())
			userName = "anonymous";
		return importItems(url, columnsDefinition, sought, userName, ((Value) ftp.elementAt(3)).asText());
	}

}
