/*
 * Builds a pain.008 SEPA direct debit XML string for one collection remittance by hand-assembling
 * text from DatabaseSession queries on the active company, the remittance and its collections.
 * generateXml checks each piece in turn and returns null after an error dialog at the first
 * failure. The collection loop builds each transaction fragment and records its date and cents in
 * three parallel vectors that share one index. A second pass groups those fragments into payment
 * blocks by date. bicOf looks BICs up in the bank table, and xml escapes the free text put into
 * elements.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.BankEntityEntity;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Builds the SEPA direct debit file in XML (ISO 20022 pain.008.001.02, the "Q19-XML" of Spanish
 * banks) for a collection remittance: the same remittance, creditor and debtor data as the
 * Cuaderno 19 text file (Cuaderno19Exporter), with one payment block per charge date.
 */
public class XmlExporter {

	/**
	 * Signature date given to every mandate: the collections carry no signing date, and mandates
	 * taken over from the old domestic direct debits are dated 31 October 2009 under the Spanish
	 * banks' SEPA rules.
	 */
	static final String MANDATE_DATE = "2009-10-31";

	/**
	 * The whole file as one string, or null after an error dialog on the first missing or invalid
	 * piece of data.
	 */
	public static String generateXml(LongValue collectionRemittanceKey) {
		// Used only at block level, to put today's date in place of the zero date "0000-00-00".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Decides whether each debtor gets an Id element with the person's NIF; the cached setting
		// must be a BooleanValue for this cast to hold.
		boolean showDebtorNif = ((BooleanValue) ValueCache.getByName("mostrar_nif_clientes_en_q19")).getBoolean();
		LongValue companyKey = CompanySelector.getGlobalCompany();
		// A null or non-positive key means no company is active, and without it there is no
		// creditor identity to write.
		if (companyKey == null || companyKey.getLong() <= 0L) {
			Dialogs.showError(Messages.get("noHayNingunaEmpresaActiva"));
			return null;
		}
		// Company: 0 NIF, 1 fiscal name.
		Vector companyFields = new Vector();
		companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(10)));
		companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(11)));
		// The result is read by position, so the order of the adds above must match the elementAt
		// indices below.
		Vector company = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), companyFields, companyKey);
		String companyNif = ((TextValue) company.elementAt(0)).getText().trim();
		if (companyNif.length() == 0) {
			Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNIF"));
			return null;
		}
		String companyName = ((TextValue) company.elementAt(1)).getText().trim();
		if (companyName.length() == 0) {
			Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNombreFiscal"));
			return null;
		}

		// Remittance: 0 reference, 1 entry date, 2 charge date, 3 IBAN, 4 office (creditor suffix).
		Vector remittanceFields = new Vector();
		remittanceFields.add(new FilterCondition(CollectionRemittance.findInstance().getCodeField()));
		remittanceFields.add(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
		remittanceFields.add(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
		// Joins through the remittance's field 6 to its financial product, whose fields 7 and 11
		// come back as elements 3 and 4.
		FilterList viaProduct = new FilterList();
		viaProduct.addCriterion((ListField) CollectionRemittance.findInstance().getField(6), true);
		remittanceFields.add(new FilterCondition(FinancialProductTable.instance().getField(7), viaProduct));
		remittanceFields.add(new FilterCondition(FinancialProductTable.instance().getField(11), viaProduct));
		Vector remittance = DatabaseSession.getInstance().queryByAgent(CollectionRemittance.findInstance(), remittanceFields, collectionRemittanceKey);
		String reference = ((NumericValue) remittance.elementAt(0)).getText();
		// The zero date "0000-00-00" here means the remittance has no charge date, and each
		// collection then falls back to its own date.
		String remittanceCharge = ((CalendarDate) remittance.elementAt(2)).toSqlString();
		// normalizeIban gives null for an IBAN it rejects; the creditor account is required in
		// every block, so that aborts the file.
		TextValue creditorIban = IbanValidator.normalizeIban((TextValue) remittance.elementAt(3));
		if (creditorIban == null) {
			Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsCorrecto"));
			return null;
		}
		// May be null when the bank table has no entry for the bank code; each block then writes
		// NOTPROVIDED as the creditor agent.
		String creditorBic = bicOf(creditorIban.getText());
		String office = TextUtils.padLeft(((TextValue) remittance.elementAt(4)).getText().trim(), '0', 3);
		// Creditor identifier: "ES", check digits that CodeGenerator computes over the NIF
		// followed by "ES00", the three-digit office, then the NIF.
		String creditorId = "ES" + CodeGenerator.generate(companyNif + "ES00") + office + companyNif;

		// Collections, in the order Cuaderno19Exporter reads them: 0 key, 1 date, 2 concept, 3
		// amount, 4 and 5 the names, 6 and 7 the person's IBAN and BIC, 8 and 11 fallback
		// mandates, 9 person type, 10 NIF, 12 country, 13 and 14 the collection's IBAN and BIC, 15
		// first-choice mandate.
		Vector columns = new Vector();
		columns.add(new FilterCondition(CollectionsList.getInstance().getCodeField()));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(2)));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(10)));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
		FilterList viaSeries = new FilterList();
		// viaSeries joins through the collection's table column to Series, and viaPerson through
		// field 1 to the person; a condition built with one of them reads from the joined table.
		viaSeries.addCriterion(CollectionsList.getInstance().getTablaColumn(), true);
		columns.add(new FilterCondition(Series.getInstance().getCodeField(), viaSeries));
		FilterList viaPerson = new FilterList();
		viaPerson.addCriterion((ListField) CollectionsList.getInstance().getField(1), true);
		columns.add(new FilterCondition(PersonaTable.instance().getCodeField(), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(30), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(31), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(13), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(18), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(12), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(0), viaPerson));
		columns.add(new FilterCondition(PersonaTable.instance().getField(6), viaPerson));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(12)));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(13)));
		columns.add(new FilterCondition(PersonaTable.instance().getField(91), viaPerson));
		Vector criteria = new Vector();
		// Only collections whose field 11 holds this remittance's key are read.
		criteria.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getField(11)), collectionRemittanceKey));
		Vector<Vector> rows = DatabaseSession.getInstance().queryFromStart(CollectionsList.getInstance(), columns, criteria);
		if (rows.size() == 0) {
			Dialogs.showError(Messages.get("laRemesaNoContieneCobros"));
			return null;
		}

		// One transaction per collection, kept with its effective charge date: the remittance's
		// date when it has one, else the collection's own.
		Vector<String> dates = new Vector<>();
		Vector<String> transactions = new Vector<>();
		Vector<Long> amounts = new Vector<>();
		for (Vector row : rows) {
			// Labels the error messages and becomes the debtor's Nm unless it is empty.
			String debtor = ((NumericValue) row.elementAt(5)).getText();
			String iban = null, bic = null;
			// The collection's own account comes first. A stored BIC is kept only at exactly 11
			// characters; otherwise it is looked up by bank code. If that lookup finds nothing,
			// bic stays null and the person's account replaces the collection's IBAN as well.
			TextValue collectionIban = IbanValidator.normalizeIban((TextValue) row.elementAt(13));
			if (collectionIban != null) {
				iban = collectionIban.getText();
				bic = ((TextValue) row.elementAt(14)).getText();
				if (bic.length() != 11) bic = bicOf(iban);
			}
			if (iban == null || bic == null) {
				TextValue personIban = IbanValidator.normalizeIban((TextValue) row.elementAt(6));
				// With no usable account on the collection or the person the debtor cannot be
				// charged, so the whole file is abandoned.
				if (personIban == null) {
					Dialogs.showError(Messages.format("elCodigoIbanDeLaPersona1NoEsCorrecto", new String[]{debtor}));
					return null;
				}
				iban = personIban.getText();
				bic = ((TextValue) row.elementAt(7)).getText();
				if (bic.length() != 11) bic = bicOf(iban);
				if (bic == null) {
					Dialogs.showError(Messages.format("noSePuedeEncontrarElCodigoBICDeLaEntidadDeLaPersona1", new String[]{debtor}));
					return null;
				}
			}
			// Mandate reference is the first non-blank of elements 15, 8 and 11.
			String mandate = ((TextValue) row.elementAt(15)).getText();
			if (mandate.trim().isEmpty()) mandate = ((TextValue) row.elementAt(8)).getText();
			if (mandate.trim().isEmpty()) mandate = ((TextValue) row.elementAt(11)).getText();
			// With a remittance charge date, every collection shares it and a single block
			// results; with the zero date, collections keep their own dates and may split into
			// several blocks.
			String date = remittanceCharge.equals("0000-00-00") ? ((CalendarDate) row.elementAt(1)).toSqlString() : remittanceCharge;
			// Stored in millionths; the file takes cents, rounded half up.
			long cents = (((DecimalValue) row.elementAt(3)).getAmount() + 5000L) / 10000L;
			// Fallback debtor name: the series code (element 4), " - ", and the collection key.
			String name = ((NumericValue) row.elementAt(4)).getText() + " - " + ((NumericValue) row.elementAt(0)).getText();
			StringBuilder tx = new StringBuilder();
			// EndToEndId is the remittance reference, a hyphen and the collection key.
			tx.append("<DrctDbtTxInf><PmtId><EndToEndId>").append(xml(reference + "-" + ((NumericValue) row.elementAt(0)).getText())).append("</EndToEndId></PmtId>");
			tx.append("<InstdAmt Ccy=\"EUR\">").append(euros(cents)).append("</InstdAmt>");
			tx.append("<DrctDbtTx><MndtRltdInf><MndtId>").append(xml(mandate.trim())).append("</MndtId><DtOfSgntr>").append(MANDATE_DATE)
					.append("</DtOfSgntr></MndtRltdInf></DrctDbtTx>");
			tx.append("<DbtrAgt><FinInstnId><BIC>").append(xml(bic)).append("</BIC></FinInstnId></DbtrAgt>");
			// The text is cut to 70 characters before escaping.
			tx.append("<Dbtr><Nm>").append(xml(limit(debtor.isEmpty() ? name : debtor, 70))).append("</Nm>");
			if (showDebtorNif) {
				// Person type 3 is a company (organisation id); any other a private person.
				boolean organisation = ((ReferenceValue) row.elementAt(9)).getKey().getLong() == 3L;
				String nif = xml(((TextValue) row.elementAt(10)).getText());
				// The Id goes inside Dbtr, after Nm and before the closing tag appended next.
				tx.append(organisation ? "<Id><OrgId><Othr><Id>" + nif + "</Id></Othr></OrgId></Id>" : "<Id><PrvtId><Othr><Id>" + nif + "</Id></Othr></PrvtId></Id>");
			}
			tx.append("</Dbtr><DbtrAcct><Id><IBAN>").append(xml(iban)).append("</IBAN></Id></DbtrAcct>");
			tx.append("<RmtInf><Ustrd>").append(xml(limit(((TextValue) row.elementAt(2)).getText(), 140))).append("</Ustrd></RmtInf></DrctDbtTxInf>");
			dates.add(date);
			transactions.add(tx.toString());
			amounts.add(cents);
		}

		// The header CtrlSum covers all collections, so it equals the sum of the block CtrlSums
		// written below.
		long total = 0L;
		for (Long cents : amounts) total += cents;
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.append("<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.008.001.02\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		// MsgId: "PRE" plus 17 timestamp digits uses 20 of the 35 characters, leaving 15 for the
		// reference before limit cuts it.
		out.append("<CstmrDrctDbtInitn><GrpHdr><MsgId>").append(xml(limit("PRE" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + reference, 35)))
				.append("</MsgId><CreDtTm>").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())).append("</CreDtTm>");
		out.append("<NbOfTxs>").append(transactions.size()).append("</NbOfTxs><CtrlSum>").append(euros(total)).append("</CtrlSum>");
		out.append("<InitgPty><Nm>").append(xml(limit(companyName, 70))).append("</Nm><Id><OrgId><Othr><Id>").append(xml(creditorId))
				.append("</Id></Othr></OrgId></Id></InitgPty></GrpHdr>");
		// One payment block per charge date, earliest first.
		Vector<String> pending = new Vector<>(dates);
		int block = 0;
		while (!pending.isEmpty()) {
			String date = pending.firstElement();
			// "yyyy-MM-dd" strings compare in date order, so this picks the earliest remaining
			// date, with "0000-00-00" first.
			for (String d : pending) if (d.compareTo(date) < 0) date = d;
			int count = 0;
			long sum = 0L;
			StringBuilder txs = new StringBuilder();
			// Scans every collection for the chosen date, keeping their query order inside the
			// block.
			for (int i = 0; i < dates.size(); i++) {
				if (dates.elementAt(i).equals(date)) {
					txs.append(transactions.elementAt(i));
					sum += amounts.elementAt(i);
					count++;
				}
			}
			// date is reassigned in the loop above, so the lambda needs this final copy.
			final String current = date;
			// Drops every copy of the date, so there is one block per distinct date; dates A, B, A
			// give blocks of 2 and 1 transactions.
			pending.removeIf(d -> d.equals(current));
			block++;
			// Blocks are numbered from 1 in date order: reference "-1", "-2" and so on.
			out.append("<PmtInf><PmtInfId>").append(xml(limit(reference + "-" + block, 35))).append("</PmtInfId><PmtMtd>DD</PmtMtd>");
			out.append("<NbOfTxs>").append(count).append("</NbOfTxs><CtrlSum>").append(euros(sum)).append("</CtrlSum>");
			out.append("<PmtTpInf><SvcLvl><Cd>SEPA</Cd></SvcLvl><LclInstrm><Cd>CORE</Cd></LclInstrm><SeqTp>RCUR</SeqTp></PmtTpInf>");
			// A zero block date is sent as today's date.
			out.append("<ReqdColltnDt>").append(date.equals("0000-00-00") ? dateFormat.format(new Date()) : date).append("</ReqdColltnDt>");
			out.append("<Cdtr><Nm>").append(xml(limit(companyName, 70))).append("</Nm></Cdtr>");
			out.append("<CdtrAcct><Id><IBAN>").append(xml(creditorIban.getText())).append("</IBAN></Id></CdtrAcct>");
			out.append(creditorBic != null ? "<CdtrAgt><FinInstnId><BIC>" + xml(creditorBic) + "</BIC></FinInstnId></CdtrAgt>"
					: "<CdtrAgt><FinInstnId><Othr><Id>NOTPROVIDED</Id></Othr></FinInstnId></CdtrAgt>");
			// The same creditor identifier as in the group header's InitgPty, repeated in each
			// block.
			out.append("<CdtrSchmeId><Id><PrvtId><Othr><Id>").append(xml(creditorId)).append("</Id><SchmeNm><Prtry>SEPA</Prtry></SchmeNm></Othr></PrvtId></Id></CdtrSchmeId>");
			out.append(txs).append("</PmtInf>");
		}
		out.append("</CstmrDrctDbtInitn></Document>\n");
		return out.toString();
	}

	/** The BIC the bank table holds for the IBAN's bank code, or null when it has none. */
	static String bicOf(String iban) {
		// Reads field 2 of the bank rows whose field 1 equals the IBAN's bank code; when several
		// rows match, the first returned wins.
		Vector columns = new Vector();
		columns.add(new FilterCondition(BankEntityEntity.getInstance().getField(2)));
		Vector criteria = new Vector();
		criteria.add(new FilterNode(new FilterCondition(BankEntityEntity.getInstance().getField(1)), IbanValidator.extractBankCode(new TextValue(iban))));
		Vector found = DatabaseSession.getInstance().queryFromStart(BankEntityEntity.getInstance(), columns, criteria);
		return found.size() > 0 ? ((Value) ((Vector) found.firstElement()).firstElement()).asText() : null;
	}

	/** Cents as euros with two decimals and a point, as the amounts of the file go. */
	static String euros(long cents) {
		// The sign is written apart so the division and remainder work on a non-negative value:
		// -1205 gives "-12.05" and 7 gives "0.07".
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + TextUtils.padLeft(String.valueOf(Math.abs(cents) % 100), '0', 2);
	}

	/**
	 * Keeps at most length characters from the start; shorter text is returned unchanged.
	 */
	static String limit(String text, int length) {
		return text.length() > length ? text.substring(0, length) : text;
	}

	/** Text escaped for an XML element or attribute. */
	static String xml(String text) {
		// The ampersand is replaced first; otherwise the & of the entities added afterwards would
		// be escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
