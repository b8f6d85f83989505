/*
 * Builds the text of a fixed-width direct-debit remittance file, in the AEB Cuaderno 19 style, for
 * one remittance. exportRemittance reads the active company's NIF and name, then the remittance's
 * number, dates, IBAN and modalidad, then every collection linked to it. From these it writes two
 * header lines, one line per collection and two closing total lines, each ending in CRLF. Every
 * failed check shows an error dialog and returns null instead of partial text. stripSpecialChars
 * maps text before it is padded into the fixed-width fields.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stateless holder for the export routine; all work happens in static methods.
 */
public class Cuaderno19AebExporter {
	/**
	 * Returns the whole file as one string, or null after an error dialog in these cases: no
	 * active company; a company without NIF or fiscal name; a remittance IBAN that is rejected or
	 * lacks a bank or branch code; a remittance without collections; a collection with no usable
	 * IBAN. remittanceKey selects both the remittance row and, through a filter node, its
	 * collections.
	 */
	public static String exportRemittance(LongValue remittanceKey) {
		// One formatter serves every date field; ddMMyy gives six digits: day, then month, then a
		// two-digit year.
		SimpleDateFormat formatter=new SimpleDateFormat("ddMMyy");
		BooleanValue mostrarIDFiscalValue=(BooleanValue)ValueCache.getByName("mostrar_nif_clientes_en_q19");

		boolean exportarIDFiscal=mostrarIDFiscalValue.getBoolean();

		LongValue companyKey = CompanySelector.getGlobalCompany();

		// A missing key, or one of zero or below, goes to the else branch, which only shows the
		// no-active-company error.
		if (companyKey != null && companyKey.getValue() > 0) {
			Vector filterConditions = new Vector();
			filterConditions.add(new FilterCondition(CompanyEntity.getInstance().getField(10)));
			filterConditions.add(new FilterCondition(CompanyEntity.getInstance().getField(11)));

			// queryByAgent returns one value per requested field, in the order the conditions were
			// added, so element 0 is field 10 and element 1 is field 11.
			Vector companyInfo = DatabaseSession.getInstance().queryByAgent(
					CompanyEntity.getInstance(), filterConditions,
					companyKey);

			String companyNIF = stripSpecialChars(((TextValue) companyInfo.elementAt(0))
					.getText());

			if (companyNIF.length() == 0) {
				Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNIF"));

				return null;
			}

			// Upper-casing happens before stripSpecialChars, so a lower-case ñ first becomes Ñ and
			// then N.
			String companyName = stripSpecialChars(((TextValue) companyInfo.elementAt(1))
					.getText().toUpperCase());

			if (companyName.length() == 0) {
				Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNombreFiscal"));

				return null;
			}

			filterConditions = new Vector();
			filterConditions.add(new FilterCondition(
							CollectionRemittance.findInstance().getCodeField()));
			filterConditions.add(
					new FilterCondition(
							CollectionRemittance.findInstance().getField(2)));
			filterConditions.add(
					new FilterCondition(
							CollectionRemittance.findInstance().getField(3)));

			FilterList seriesFilter=new FilterList();

			seriesFilter.addCriterion((ListField)
					CollectionRemittance.findInstance().getField(6), true);

			// The financial product fields come through the remittance list field 6 and arrive at positions 3
			// (IBAN) and 4 (modalidad) of the result.
			filterConditions.add(
					new FilterCondition(
							FinancialProductTable.instance().getField(7),
							seriesFilter));

			filterConditions.add(
					new FilterCondition(
							FinancialProductTable.instance().getField(11),
							seriesFilter));

			// Elements 0 to 2 are the code field and fields 2 and 3, in condition order.
			Vector remittanceData = DatabaseSession.getInstance().queryByAgent(
					CollectionRemittance.findInstance(), filterConditions,
					remittanceKey);

			String remittanceNumber=((NumericValue)remittanceData.elementAt(0)).getText();

			String date1;

			// An empty date falls back to the current day, so date1 and date2 are always six
			// digits.
			if (!((Value)remittanceData.elementAt(1)).isEmpty()) {
				date1=formatter.format(((CalendarDate)remittanceData.elementAt(1)).toDate());
			} else {
				date1=formatter.format(new Date());
			}

			String date2;

			if (!((Value)remittanceData.elementAt(2)).isEmpty()) {
				date2=formatter.format(((CalendarDate)remittanceData.elementAt(2)).toDate());
			} else {
				date2=formatter.format(new Date());
			}

			TextValue ibanValue=((TextValue)remittanceData.elementAt(3));

			// normalizeIban yields null for an IBAN it rejects; the normalized value is then used
			// for the bank and branch extraction below.
			ibanValue=IbanValidator.normalizeIban(ibanValue);

			if (ibanValue==null) {
				Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsCorrecto"));
			
				return null;
			}

			String ibanCode=stripSpecialChars(ibanValue.getText());

			// An empty bank or branch code is reported as a non-Spanish IBAN; both codes are
			// zero-padded to four digits in the first header line.
			String bankCode=stripSpecialChars(IbanValidator.extractBankCode(ibanValue).getText());

			if (bankCode.length() == 0) {
				Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
			
				return null;
			}

			String sucursalCode=stripSpecialChars(IbanValidator.extractBranchCode(ibanValue).getText());

			if (sucursalCode.length() == 0) {
				Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
			
				return null;
			}

			// modalidad is left-padded with zeros to three characters in every line written.
			String modalidad=stripSpecialChars(((TextValue)remittanceData.elementAt(4)).getText());

			// Each collection row comes back as a Vector in this condition order: 0 code, 1 field
			// 4, 2 field 10, 3 field 6, 4 series code, 5 persona code, 6 to 8 persona fields 30,
			// 13 and 0, 9 collection field 12, 10 persona field 91.
			filterConditions = new Vector();

			filterConditions.add(
					new FilterCondition(
							CollectionsList.getInstance().getCodeField()));
			filterConditions.add(
					new FilterCondition(
							CollectionsList.getInstance().getField(4)));
			filterConditions.add(
					new FilterCondition(
							CollectionsList.getInstance().getField(10)));
			filterConditions.add(
					new FilterCondition(
							CollectionsList.getInstance().getField(6)));

			// modalidadFilter joins each collection to its series through the table column;
			// personaFilter joins it to its persona through list field 1.
			FilterList modalidadFilter=new FilterList();

			modalidadFilter.addCriterion(CollectionsList.getInstance().getTablaColumn(), true);

			filterConditions.add(
					new FilterCondition(
							Series.instance().getCodeField(),
							modalidadFilter));

			FilterList personaFilter=new FilterList();

			personaFilter.addCriterion(
					(ListField)CollectionsList.getInstance().getField(1), true);

			filterConditions.add(
					new FilterCondition(
							PersonaTable.getPersonaTable().getCodeField(),
							personaFilter));
			filterConditions.add(
					new FilterCondition(PersonaTable.getPersonaTable().getField(30),
							personaFilter));
			filterConditions.add(
					new FilterCondition(PersonaTable.getPersonaTable().getField(13),
							personaFilter));
			filterConditions.add(
					new FilterCondition(PersonaTable.getPersonaTable().getField(0),
							personaFilter));

			filterConditions.add(
					new FilterCondition(
							CollectionsList.getInstance().getField(12)));

			filterConditions.add(
					new FilterCondition(PersonaTable.getPersonaTable().getField(91),
							personaFilter));

			// Only collections whose field 11 equals remittanceKey are returned.
			Vector filterNodes = new Vector();

			filterNodes.add(
					new FilterNode(
							new FilterCondition(
									CollectionsList.getInstance().getField(11)),
							remittanceKey));

			Vector collectionData = DatabaseSession.getInstance().queryFromStart(
					(Section)CollectionsList.getInstance(),
					filterConditions, filterNodes);

			if (collectionData.size()==0) {
				Dialogs.showError(Messages.get("laRemesaNoContieneCobros"));
			
				return null;
			}

			// The three builders are joined at the end in this order; the third also receives the
			// two total lines after the loop.
			StringBuilder remittance40Record = new StringBuilder();
			StringBuilder remittance43Record = new StringBuilder();
			StringBuilder remittance45Record = new StringBuilder();

			// First header line: tag, NIF zero-padded to 9, modalidad, date1, company name, then
			// bank and branch codes between space fillers.
			remittance40Record.append("5180");
			remittance40Record.append(TextUtils.padLeft(companyNIF, '0', 9));
			remittance40Record.append(TextUtils.padLeft(modalidad, '0', 3));
			remittance40Record.append(date1);
			remittance40Record.append(TextUtils.padRight("", ' ', 6));
			remittance40Record.append(TextUtils.padRight(companyName, ' ', 40));
			remittance40Record.append(TextUtils.padRight("", ' ', 20));
			remittance40Record.append(TextUtils.padLeft(bankCode, '0', 4));
			remittance40Record.append(TextUtils.padLeft(sucursalCode, '0', 4));
			remittance40Record.append(TextUtils.padRight("", ' ', 12));
			remittance40Record.append(TextUtils.padRight("", ' ', 40));
			remittance40Record.append(TextUtils.padRight("", ' ', 14));
			remittance40Record.append("\r\n");

			// Second header line carries both dates and the account part of the remittance IBAN.
			remittance43Record.append("5380");
			remittance43Record.append(TextUtils.padLeft(companyNIF, '0', 9));
			remittance43Record.append(TextUtils.padLeft(modalidad, '0', 3));
			remittance43Record.append(date1);
			remittance43Record.append(date2);

			remittance43Record.append(TextUtils.padRight(companyName, ' ', 40));
			// substring(4) drops the IBAN country code and check digits; a 24-character Spanish
			// IBAN leaves 20 characters, exactly the field width.
			remittance43Record.append(TextUtils.padLeft(ibanCode.substring(4), '0', 20));

			remittance43Record.append(TextUtils.padRight("", ' ', 8));
			
			remittance43Record.append(TextUtils.padLeft("01", '0', 2));
			remittance43Record.append(TextUtils.padRight("", ' ', 10));
			remittance43Record.append(TextUtils.padRight("", ' ', 40));
			remittance43Record.append(TextUtils.padRight("", ' ', 14));
			remittance43Record.append("\r\n");

			// Sum of the rounded per-collection amounts, so the totals equal the sum of the
			// printed lines.
			long totalRemittanceAmount=0;

			for (Iterator i=collectionData.iterator();i.hasNext();) {
				Vector collectionRecord=(Vector)i.next();

				String collectNum=((NumericValue)collectionRecord.elementAt(0)).getText();
				String collectDate="000000";
			
				if (!((Value)collectionRecord.elementAt(1)).isEmpty()) {
					formatter.format(((CalendarDate)collectionRecord.elementAt(1)).toDate());
				}
		
				String nombreDestinatario=stripSpecialChars(((TextValue)collectionRecord.elementAt(2)).getText());

				// Adds half the divisor before integer division to round to the hundredths the
				// format writes: 1234567 gives (1234567+5000)/10000 = 123.
				long importe=(((DecimalValue)collectionRecord.elementAt(3)).getAmount()+5000)/10000;

				String modalidad2=((NumericValue)collectionRecord.elementAt(4)).getText();
				String nifDestinatario=((NumericValue)collectionRecord.elementAt(5)).getText();

				TextValue iban2=(TextValue)collectionRecord.elementAt(9);

				String ibanCuentaDestinatario=null;

				// The fallback below runs whenever normalizeIban returns null for element 9, so a
				// rejected collection IBAN also falls back, not only an empty one.
				iban2=IbanValidator.normalizeIban(iban2);

				if (iban2!=null) {
					ibanCuentaDestinatario=stripSpecialChars(iban2.getText());
				}

				// Fall back to the persona's own IBAN when the collection has none
				if (ibanCuentaDestinatario==null) {
					iban2=(TextValue)collectionRecord.elementAt(6);

					iban2=IbanValidator.normalizeIban(iban2);

					if (iban2==null) {
						// nifDestinatario comes from element 5, the persona code, and is used only
						// to name the persona in this message.
						Dialogs.showError(Messages.format("elCodigoIbanDeLaPersona1NoEsCorrecto",new String[] { nifDestinatario }));
			
						return null;
					}

					ibanCuentaDestinatario=stripSpecialChars(iban2.getText());
				}

				// Concept text is taken from element 10, then element 7, then element 8, moving on
				// while the current text is blank after trimming.
				String concepto=((TextValue)collectionRecord.elementAt(10)).getText();

				if (concepto.trim().isEmpty()) {
					concepto=((TextValue)collectionRecord.elementAt(7)).getText();
				}

				if (concepto.trim().isEmpty()) {
					concepto=((TextValue)collectionRecord.elementAt(8)).getText();
				}

				totalRemittanceAmount+=importe;

				// One line per collection: tag, company NIF, both modalidades, collection number
				// zero-padded to 9, concept, account, amount, then the payer name.
				remittance45Record.append("5680");
				remittance45Record.append(TextUtils.padRight(companyNIF, ' ', 9));
				remittance45Record.append(TextUtils.padLeft(modalidad, '0', 3));
				remittance45Record.append(TextUtils.padLeft(modalidad2, '0', 3)).append(TextUtils.padLeft(collectNum, '0', 9));
				remittance45Record.append(TextUtils.padRight(concepto, ' ', 40));
				remittance45Record.append(TextUtils.padLeft(ibanCuentaDestinatario.substring(4), '0', 20));
				// Writes the amount as units plus two decimals without a point: importe 123 gives
				// "1" + "23" = "123", padded to "0000000123"; importe 5 gives "005".
				remittance45Record.append(TextUtils.padLeft(importe/100+TextUtils.padLeft(String.valueOf(importe%100),'0',2), '0', 10));
				remittance45Record.append(TextUtils.padRight("", ' ', 6));
				remittance45Record.append(TextUtils.padRight("", ' ', 10));
				remittance45Record.append(TextUtils.padRight(nombreDestinatario, ' ', 40));
				remittance45Record.append(TextUtils.padRight("", ' ', 8));
				remittance45Record.append("\r\n");
			}

			// First total line: the sum of amounts, the collection count, and the count plus two;
			// three collections give 0000000003 and 0000000005.
			remittance45Record.append("5880");
			remittance45Record.append(TextUtils.padRight(companyNIF, ' ', 9));
			remittance45Record.append(TextUtils.padLeft(modalidad, '0', 3));
			remittance45Record.append(TextUtils.padRight("", ' ', 12));
			remittance45Record.append(TextUtils.padRight("", ' ', 40));
			remittance45Record.append(TextUtils.padRight("", ' ', 20));
			remittance45Record.append(TextUtils.padLeft(totalRemittanceAmount/100+TextUtils.padLeft(String.valueOf(totalRemittanceAmount%100),'0',2), '0', 10));
			remittance45Record.append(TextUtils.padRight("", ' ', 6));
			remittance45Record.append(TextUtils.padLeft(String.valueOf(collectionData.size()), '0', 10));
			remittance45Record.append(TextUtils.padLeft(String.valueOf(collectionData.size()+2), '0', 10));
			remittance45Record.append(TextUtils.padRight("", ' ', 20));
			remittance45Record.append(TextUtils.padRight("", ' ', 18));
			remittance45Record.append("\r\n");

			// Second total line repeats the sum, writes a fixed 0001, and uses the count plus
			// four, so three collections give 0000000007.
			remittance45Record.append("5980");
			remittance45Record.append(TextUtils.padRight(companyNIF, ' ', 9));
			remittance45Record.append(TextUtils.padLeft(modalidad, '0', 3));
			remittance45Record.append(TextUtils.padRight("", ' ', 12));
			remittance45Record.append(TextUtils.padRight("", ' ', 40));
			remittance45Record.append(TextUtils.padLeft("1", '0', 4));
			remittance45Record.append(TextUtils.padRight("", ' ', 16));
			remittance45Record.append(TextUtils.padLeft(totalRemittanceAmount/100+TextUtils.padLeft(String.valueOf(totalRemittanceAmount%100),'0',2), '0', 10));
			remittance45Record.append(TextUtils.padRight("", ' ', 6));
			remittance45Record.append(TextUtils.padLeft(String.valueOf(collectionData.size()), '0', 10));
			remittance45Record.append(TextUtils.padLeft(String.valueOf(collectionData.size()+4), '0', 10));
			remittance45Record.append(TextUtils.padRight("", ' ', 20));
			remittance45Record.append(TextUtils.padRight("", ' ', 18));
			remittance45Record.append("\r\n");

			String afileContent=remittance40Record.toString()+remittance43Record.toString()+remittance45Record.toString();

			return afileContent;
		} else {
			Dialogs.showError(Messages.get("noHayNingunaEmpresaActiva"));
		}

		return null;
	}

	/**
	 * Maps Ñ, ñ, Ç and ç to plain letters and square brackets to spaces; every replacement swaps
	 * one character for one, so lengths and later padding widths stay unchanged.
	 */
	private static String stripSpecialChars(String s) {
		s=s.replace("Ñ", "N");
		s=s.replace("ñ", "n");
		s=s.replace("Ç", "C");
		s=s.replace("ç", "c");
		s=s.replace("[", " ");
		s=s.replace("]", " ");

		return s;
	}
}
