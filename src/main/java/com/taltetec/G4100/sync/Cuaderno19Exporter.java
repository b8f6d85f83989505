/*
 * Builds a fixed-width, CRLF-terminated text file of direct-debit collections for one remittance,
 * or shows an error dialog and returns null when a piece of data is missing. It reads the active
 * company, then the remittance's dates, IBAN and office code, then every collection row in the
 * remittance together with its person's data. The rows are sorted by charge date and written as
 * one 01 header, then a 02 header, 03 records and a closing 04 for each date, then 05 creditor
 * totals and 99 file totals. The counters from the loop feed the totals in the last records, and
 * sanitize cleans text before it is written.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.core.validation.IbanValidator;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.BankEntityEntity;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/** Builds the Cuaderno 19 text file for a collection remittance. */
public class Cuaderno19Exporter {
    /**
     * Writes "19445" or "19143" into the 01, 02 and 03 records, depending on codigo19445. Returns
     * the whole file text, or null after an error dialog. Nothing is written anywhere until every
     * check has passed.
     */
    public static String generateCuaderno19(LongValue collectionRemittanceKey, boolean codigo19445){
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");

		// The cached flag decides whether the person's NIF is added after the J/I letter in each
		// 03 record. The cast assumes the cache holds a BooleanValue under this name.
		BooleanValue bMostrarNifAcreedorCuaderno19=(BooleanValue)ValueCache.getByName("mostrar_nif_clientes_en_q19");
		boolean mostrarNifAcreedor=bMostrarNifAcreedorCuaderno19.getBoolean();
		LongValue companyKey=CompanySelector.getGlobalCompany();
		// Only a positive company key goes on. A null or non-positive key falls through to the "no
		// active company" error at the end.
		if (companyKey!=null && companyKey.getLong()>0L){
			String nifEmpresa="";
			String paisEmpresa="";
			long codigoPais=0L;
			Vector<FilterCondition> datosEmpresa=new Vector<>();

			datosEmpresa.addElement(new FilterCondition(CompanyEntity.getInstance().getField(10)));
			datosEmpresa.addElement(new FilterCondition(CompanyEntity.getInstance().getField(11)));
			datosEmpresa.addElement(new FilterCondition(CompanyEntity.getInstance().getField(4)));

			// The result is read by position, in the order the conditions were added. Elements 0,
			// 1 and 2 are the values of fields 10, 11 and 4, so reordering the conditions breaks
			// the casts below.
			Vector datosEmpresaVector=DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(),datosEmpresa,companyKey);

			nifEmpresa=sanitize(((TextValue)datosEmpresaVector.elementAt(0)).getText());
			if (nifEmpresa.length()==0){
				Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNIF"));
				return null;
			}

			String nombreEmpresa=sanitize(((TextValue)datosEmpresaVector.elementAt(1)).getText());
			if (nombreEmpresa.length()==0){
				Dialogs.showError(Messages.get("laEmpresaActivaNoTieneNombreFiscal"));
				return null;
			}

			// If no registered country matches the numeric code, paisEmpresa stays empty and
			// record 02 gets blanks in its country slot.
			codigoPais=((Long)((Value)datosEmpresaVector.elementAt(2)).getValue()).longValue();
			PluginInfo paisRegistrado=CountryRegistry.findByNumericCode(codigoPais);
			if(paisRegistrado!=null){
				paisEmpresa=paisRegistrado.title;
			}

			Vector<FilterCondition> datos=new Vector<>();
			datos.addElement(new FilterCondition(CollectionRemittance.findInstance().getCodeField()));
			datos.addElement(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
			datos.addElement(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
			FilterList criteriosFiltro3=new FilterList();
			criteriosFiltro3.addCriterion((ListField)CollectionRemittance.findInstance().getField(6),true);
			// criteriosFiltro3 joins through remittance field 6 to FinancialProductTable. Fields 7
			// and 11 come back as elements 3 (IBAN) and 4 (office code).
			datos.addElement(new FilterCondition(FinancialProductTable.instance().getField(7),criteriosFiltro3));
			datos.addElement(new FilterCondition(FinancialProductTable.instance().getField(11),criteriosFiltro3));

			Vector datosRemesa=DatabaseSession.getInstance().queryByAgent(CollectionRemittance.findInstance(),datos,collectionRemittanceKey);
			String referencia=((NumericValue)datosRemesa.elementAt(0)).getText();
			// Taking the dashes out of the SQL form gives yyyyMMdd. A date that comes out as
			// "00000000" is replaced by today's date in the same format.
			String fechaEntrada=((CalendarDate) datosRemesa.elementAt(1)).toSqlString().replace("-", "");
			if (fechaEntrada.equals("00000000")) {
				fechaEntrada = dateFormat.format(new Date());
			}
			// Unlike the entry date, this value is not defaulted. "00000000" here means each
			// collection keeps its own charge date (see the override in the loop).
			String fechaCobro = ((CalendarDate) datosRemesa.elementAt(2)).toSqlString().replace("-", "");

			// A null result sends control to the "IBAN not correct" error in the else branch
			// below.
			TextValue iban=IbanValidator.normalizeIban((TextValue)datosRemesa.elementAt(3));

			if (iban!=null){
				// The whole sanitized remittance IBAN is kept as the creditor account that each 02
				// record writes 34 wide.
				String entidad=sanitize(iban.getText());

				// An empty bank or branch code counts as a non-Spanish IBAN and stops the export.
				// Both codes go into the 01 record as 4 zero-padded digits.
				String codigoEntidad=sanitize(IbanValidator.extractBankCode(iban).getText());
				if (codigoEntidad.length()==0){
					Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
					return null;
				}

				String codigoSucursal=sanitize(IbanValidator.extractBranchCode(iban).getText());
				if (codigoSucursal.length()==0){
					Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsEspanol"));
					return null;
				}

				String codigoOficina=sanitize(((TextValue)datosRemesa.elementAt(4)).getText());

				// Each row comes back in this order: 0 code, 1 date, 2 concept, 3 amount, 4 series
				// code, 5 person code, 6–12 person fields 30, 31, 13, 18, 12, 0, 6, 13–14
				// collection fields 12 and 13, and 15 person field 91. The loop reads every value
				// by these indices.
				Vector<FilterCondition> consulta=new Vector<>();
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getCodeField()));
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getField(2)));
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getField(10)));
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getField(6)));

				FilterList criteriosFiltro1=new FilterList();
				criteriosFiltro1.addCriterion(CollectionsList.getInstance().getTablaColumn(),true);
				consulta.addElement(new FilterCondition(Series.getInstance().getCodeField(),criteriosFiltro1));

				FilterList criteriosFiltro2=new FilterList();
				criteriosFiltro2.addCriterion((ListField)CollectionsList.getInstance().getField(1),true);
				consulta.addElement(new FilterCondition(PersonaTable.instance().getCodeField(),criteriosFiltro2));

				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(30),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(31),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(13),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(18),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(12),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(0),criteriosFiltro2));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(6),criteriosFiltro2));
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getField(12)));
				consulta.addElement(new FilterCondition(CollectionsList.getInstance().getField(13)));
				consulta.addElement(new FilterCondition(PersonaTable.instance().getField(91),criteriosFiltro2));

				Vector<FilterNode> criterios=new Vector();
				// Keeps only the collections whose field 11 equals the remittance key.
				FilterCondition condicion=new FilterCondition(CollectionsList.getInstance().getField(11));
				FilterNode nodo=new FilterNode(condicion,collectionRemittanceKey);
				criterios.addElement(nodo);

				Vector<Vector> personasCuaderno19=DatabaseSession.getInstance().queryFromStart(CollectionsList.getInstance(),consulta,criterios);

				if (personasCuaderno19.size()==0){
					Dialogs.showError(Messages.get("laRemesaNoContieneCobros"));
					return null;
				}

				// Orders the collections by charge date, earliest first
				Vector<Vector> personas=personasCuaderno19;
				Vector<Vector> personasOrdenadas=new Vector<>();
				// Each pass finds the smallest yyyyMMdd string, which works as a string compare
				// because every value has 8 digits. The pass then moves every row with that date.
				// The inner loop runs backwards, so removing a row never shifts rows it has not
				// checked yet. This empties personasCuaderno19, because personas is the same
				// vector. Example: dates D2, D1, D2 with D1<D2 come out as D1, D2 (third row), D2
				// (first row). Rows with equal dates end up in reverse order.
				while(personas.size()>0) {
					String fecha = null;
					for (int i = 0; i < personas.size(); i++) {
						String fechaNodo = ((CalendarDate) personas.elementAt(i).elementAt(1)).toSqlString().replace("-", "");
						if (fecha == null || fecha.compareTo(fechaNodo) > 0) {
							fecha = fechaNodo;
						}
					}
					for (int i=personas.size()-1;i>=0;i--) {
						if (fecha.equals(((CalendarDate)personas.elementAt(i).elementAt(1)).toSqlString().replace("-",""))) {
							personasOrdenadas.add(personas.elementAt(i));
							personas.removeElementAt(i);
						}
					}
				}

				StringBuilder cuaderno19=new StringBuilder();
				// The 01 header holds the scheme code, the creditor identifier, the office code,
				// NIF, name, the entry date twice (the second after "PRE"), a time stamp, the
				// reference, the bank and branch codes, and blank filler.
				cuaderno19.append("01");
				if (codigo19445) {
					cuaderno19.append("19445");
				} else {
					cuaderno19.append("19143");
				}
				cuaderno19.append("001ES");
				// The identifier is built from the NIF as read, before sanitizing, followed by
				// "ES00". Later records pass the sanitized NIF instead.
				cuaderno19.append(CodeGenerator.generate(((TextValue)datosEmpresaVector.elementAt(0)).getText()+"ES00"));
				cuaderno19.append(TextUtils.padLeft(codigoOficina,'0',3));
				cuaderno19.append(TextUtils.padRight(nifEmpresa,' ',28));
				cuaderno19.append(TextUtils.padRight(nombreEmpresa,' ',70));
				cuaderno19.append(fechaEntrada);
				cuaderno19.append("PRE").append(fechaEntrada);
				GregorianCalendar calendario=new GregorianCalendar();
				// Hour, minute, second and millisecond are joined with no zero padding, then
				// padded with '0' to 11 characters. For example, 9:05:07.042 gives "95742" before
				// padding.
				cuaderno19.append(TextUtils.padRight(String.valueOf(calendario.get(GregorianCalendar.HOUR_OF_DAY))+String.valueOf(calendario.get(GregorianCalendar.MINUTE))+String.valueOf(calendario.get(GregorianCalendar.SECOND))+String.valueOf(calendario.get(GregorianCalendar.MILLISECOND)),'0',11));
				cuaderno19.append(TextUtils.padRight(referencia,' ',13));
				cuaderno19.append(TextUtils.padLeft(codigoEntidad,'0',4));
				cuaderno19.append(TextUtils.padLeft(codigoSucursal,'0',4));
				cuaderno19.append(TextUtils.padRight("",' ',434));
				cuaderno19.append("\r\n");

				// An empty fechaCobroAnterior means no date group is open yet. importeTotalRemesa
				// and numeroCobrosRemesa are per group and reset at each 04 record. The two
				// "total" values feed the 05 and 99 records. totalRegistros counts the 02, 03, 04
				// and 05 records.
				String fechaCobroAnterior="";
				long totalImporteContabilizado=0;
				long importeTotalRemesa=0;
				int totalNumeroCobrosRemesa=0;
				int numeroCobrosRemesa=0;
				int totalRegistros=0;

				for (Vector persona:personasOrdenadas) {
					String codigoPersonaAcreedora = ((NumericValue) persona.elementAt(0)).getText();
					String fechaCobroPersona = ((CalendarDate) persona.elementAt(1)).toSqlString().replace("-", "");
					String concepto = sanitize(((TextValue) persona.elementAt(2)).getText());
					// Adds 5000 and then divides by 10000, which rounds to the nearest unit for
					// non-negative amounts. For example, 1234567 gives (1234567+5000)/10000 = 123.
					// For negative amounts, integer division moves toward zero instead.
					long importe = (((DecimalValue) persona.elementAt(3)).getAmount() + 5000L) / 10000L; // Va en 2 decimales!!!!
					String nombre2 = ((NumericValue) persona.elementAt(4)).getText();
					String apellido = ((NumericValue) persona.elementAt(5)).getText();
					String cuentaBancaria = null;
					String bic = null;
					// The IBAN at element 13, with the BIC at element 14, is tried first. The
					// reused iban variable no longer holds the remittance IBAN, which is already
					// saved in entidad.
					iban = IbanValidator.normalizeIban((TextValue) persona.elementAt(13));

					if (iban!=null){
						cuentaBancaria=sanitize(iban.getText());
					}

					if (cuentaBancaria!=null) {
						bic = ((TextValue) persona.elementAt(14)).getText();
						// A BIC of any length other than 11 triggers a lookup. Field 2 of the
						// first bank entity whose field 1 matches the IBAN's bank code is used. If
						// no row matches, bic becomes null, which forces the fallback below.
						if (bic.length()!=11) {
							Vector<FilterCondition> datosEntidadBancaria = new Vector<>();
							datosEntidadBancaria.addElement(new FilterCondition(BankEntityEntity.getInstance().getField(2)));

							Vector<FilterNode> criteriosEntidadBancaria = new Vector();
							condicion = new FilterCondition(BankEntityEntity.getInstance().getField(1));
							nodo = new FilterNode(condicion, IbanValidator.extractBankCode(new TextValue(cuentaBancaria)));
							criteriosEntidadBancaria.addElement(nodo);

							Vector datosEntidadBancariaVector = DatabaseSession.getInstance().queryFromStart(BankEntityEntity.getInstance(), datosEntidadBancaria, criteriosEntidadBancaria);
							if (datosEntidadBancariaVector.size() > 0) {
								bic = ((TextValue) ((Vector) datosEntidadBancariaVector.elementAt(0)).elementAt(0)).getText();
							} else {
								bic = null;
							}
						}
					}

					// The fallback uses the IBAN and BIC at elements 6 and 7. It runs when the
					// first IBAN is invalid or its BIC could not be found, and then it replaces
					// cuentaBancaria even if that first IBAN was valid. Here an invalid IBAN or an
					// unknown BIC stops the whole export.
					if (cuentaBancaria==null || bic==null){

						iban=IbanValidator.normalizeIban((TextValue)persona.elementAt(6));

						if (iban!=null){
							cuentaBancaria=sanitize(iban.getText());
						}else{
							Dialogs.showError(Messages.format("elCodigoIbanDeLaPersona1NoEsCorrecto",new String[]{apellido}));
							return null;
						}
						bic = ((TextValue) persona.elementAt(7)).getText();
						if (bic.length()!=11) {
							Vector<FilterCondition> datosEntidadBancaria = new Vector<>();
							datosEntidadBancaria.addElement(new FilterCondition(BankEntityEntity.getInstance().getField(2)));

							Vector<FilterNode> criteriosEntidadBancaria = new Vector();
							condicion = new FilterCondition(BankEntityEntity.getInstance().getField(1));
							nodo = new FilterNode(condicion, IbanValidator.extractBankCode(new TextValue(cuentaBancaria)));
							criteriosEntidadBancaria.addElement(nodo);

							Vector datosEntidadBancariaVector = DatabaseSession.getInstance().queryFromStart(BankEntityEntity.getInstance(), datosEntidadBancaria, criteriosEntidadBancaria);
							if (datosEntidadBancariaVector.size() > 0) {
								bic = ((TextValue) ((Vector) datosEntidadBancariaVector.elementAt(0)).elementAt(0)).getText();
							} else {
								Dialogs.showError(Messages.format("noSePuedeEncontrarElCodigoBICDeLaEntidadDeLaPersona1",new String[]{apellido}));
								return null;
							}
						}
					}

					// The mandate is the first non-blank value among elements 15, 8 and 11. If all
					// three are blank, spaces are written.
					String mandato = ((TextValue) persona.elementAt(15)).getText();
					if (mandato.trim().isEmpty()) {
					    mandato = ((TextValue) persona.elementAt(8)).getText();
					}

					if (mandato.trim().isEmpty()) {
					    mandato=((TextValue)persona.elementAt(11)).getText();
					}

					// A person type of 3 gives "J" in the identification key and "2" in the 03
					// record. Every other type gives "I" and "1".
					long tipoPersona=((ReferenceValue) persona.elementAt(9)).getKey().getLong();
					String nifPersona=((TextValue) persona.elementAt(10)).getText();

					ReferenceValue paisRef=((ReferenceValue) persona.elementAt(12));
					String paisPersona = "";
					PluginInfo pais = CountryRegistry.findByNumericCode(paisRef.getId().longValue());
					if (pais != null) {
					    paisPersona = pais.title;
					}

					String claveDocumentoIdentificacionCliente=tipoPersona==3 ? "J":"I";
					// With the flag off, the key is just the single letter padded to 36.
					if(mostrarNifAcreedor){
						claveDocumentoIdentificacionCliente+=nifPersona;
					}
					// A charge date set on the remittance overrides the collection's own date
					if (!fechaCobro.equals("00000000")){
						fechaCobroPersona=fechaCobro;
					}

					// A new date closes the open group with a 04 record, if one is open, and then
					// opens a 02 record. Because of the override above, a remittance with its own
					// charge date puts every collection in one group.
					if (!fechaCobroAnterior.equals(fechaCobroPersona)) {
						if(fechaCobroAnterior.length()>0){
							cuaderno19.append("04ES");
							cuaderno19.append(CodeGenerator.generate(nifEmpresa+"ES00"));
							cuaderno19.append(TextUtils.padLeft(codigoOficina,'0',3));
							cuaderno19.append(TextUtils.padRight(nifEmpresa,' ',28));
							cuaderno19.append(fechaCobroAnterior);
							cuaderno19.append(TextUtils.padLeft(String.valueOf(importeTotalRemesa),'0',17));
							cuaderno19.append(TextUtils.padLeft(String.valueOf(numeroCobrosRemesa),'0',8));
							// The group's record count is its 03 records plus its own 02 and 04.
							// For example, 3 collections give 0000000005.
							cuaderno19.append(TextUtils.padLeft(String.valueOf(numeroCobrosRemesa+2),'0',10));
							cuaderno19.append(TextUtils.padRight("",' ',520));

							cuaderno19.append("\r\n");
							numeroCobrosRemesa=0;
							importeTotalRemesa=0;
							totalRegistros++;
						}
						cuaderno19.append("02");
						if (codigo19445){
							cuaderno19.append("19445");
						}else{
							cuaderno19.append("19143");
						}
						cuaderno19.append("002ES");
						cuaderno19.append(CodeGenerator.generate(nifEmpresa+"ES00"));
						cuaderno19.append(TextUtils.padLeft(codigoOficina,'0',3));
						cuaderno19.append(TextUtils.padRight(nifEmpresa,' ',28));
						cuaderno19.append(fechaCobroPersona);
						cuaderno19.append(TextUtils.padRight(nombreEmpresa,' ',70));
						cuaderno19.append(TextUtils.padRight("",' ',50));
						cuaderno19.append(TextUtils.padRight("",' ',50));
						cuaderno19.append(TextUtils.padRight("",' ',40));
						cuaderno19.append(TextUtils.padRight(paisEmpresa,' ',2));
						cuaderno19.append(TextUtils.padRight(entidad,' ',34));
						cuaderno19.append(TextUtils.padRight("",' ',301));

						cuaderno19.append("\r\n");
						fechaCobroAnterior=fechaCobroPersona;
						totalRegistros++;
					}

					// One 03 record for each collection: the name slot is the series code, " - ",
					// and the collection code, followed by the person code, the fixed "RCUR", the
					// amount and the date.
					cuaderno19.append("03");
					if (codigo19445){
						cuaderno19.append("19445");
					}else{
						cuaderno19.append("19143");
					}
					cuaderno19.append("003");
					cuaderno19.append(TextUtils.padRight(nombre2+" - "+codigoPersonaAcreedora,' ',35));
					cuaderno19.append(TextUtils.padRight(String.valueOf(apellido),' ',35));
					cuaderno19.append("RCUR");
					cuaderno19.append(TextUtils.padRight("",' ',4));
					// The rounded amount, zero-padded on the left to 11 digits.
					cuaderno19.append(TextUtils.padLeft(String.valueOf(importe),'0',11));
					cuaderno19.append(fechaCobroPersona);

					// The BIC is right-filled with spaces to 11 characters, so the record keeps
					// its fixed width.
					cuaderno19.append(TextUtils.padRight(bic,' ',11));

					cuaderno19.append(TextUtils.padRight(mandato,' ',70));

					cuaderno19.append(TextUtils.padRight("",' ',50));
					cuaderno19.append(TextUtils.padRight("",' ',50));
					cuaderno19.append(TextUtils.padRight("",' ',40));
					cuaderno19.append(TextUtils.padRight("",' ',2));
					cuaderno19.append(tipoPersona==3 ? "2" : "1");

					cuaderno19.append(TextUtils.padRight(claveDocumentoIdentificacionCliente,' ',36));

					cuaderno19.append(TextUtils.padRight("",' ',35));
					cuaderno19.append("A");
					cuaderno19.append(TextUtils.padRight(cuentaBancaria,' ',34));
					cuaderno19.append(TextUtils.padRight("",' ',4));

					cuaderno19.append(TextUtils.padRight(concepto,' ',140));
					cuaderno19.append(TextUtils.padRight("",' ',19));
					cuaderno19.append("\r\n");

					// Updates the counters for the group and for the whole file after each 03
					// record.
					numeroCobrosRemesa++;
					totalNumeroCobrosRemesa++;
					importeTotalRemesa+=importe;
					totalImporteContabilizado+=importe;
					totalRegistros++;
				}
				// Closes the last open date group with the same 04 layout used in the loop.
				if(fechaCobroAnterior.length()>0){
					cuaderno19.append("04ES");
					cuaderno19.append(CodeGenerator.generate(nifEmpresa+"ES00"));
					cuaderno19.append(TextUtils.padLeft(codigoOficina,'0',3));
					cuaderno19.append(TextUtils.padRight(nifEmpresa,' ',28));
					cuaderno19.append(fechaCobroAnterior);
					cuaderno19.append(TextUtils.padLeft(String.valueOf(importeTotalRemesa),'0',17));
					cuaderno19.append(TextUtils.padLeft(String.valueOf(numeroCobrosRemesa),'0',8));
					cuaderno19.append(TextUtils.padLeft(String.valueOf(numeroCobrosRemesa+2),'0',10));
					cuaderno19.append(TextUtils.padRight("",' ',520));

					cuaderno19.append("\r\n");
					totalRegistros++;
				}
				// Counts the 05 record itself before writing it. For example, one group with 2
				// collections gives 02 + 2×03 + 04 + 05 = 5.
				totalRegistros++;
				cuaderno19.append("05ES");
				cuaderno19.append(CodeGenerator.generate(nifEmpresa+"ES00"));
				cuaderno19.append(TextUtils.padLeft(codigoOficina,'0',3));
				cuaderno19.append(TextUtils.padRight(nifEmpresa,' ',28));
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalImporteContabilizado),'0',17));
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalNumeroCobrosRemesa),'0',8));
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalRegistros),'0',10));
				cuaderno19.append(TextUtils.padRight("",' ',528));

				cuaderno19.append("\r\n");

				// The 99 record adds 2 to the count for the 01 and 99 records, so the example
				// above writes 0000000007.
				cuaderno19.append("99");
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalImporteContabilizado),'0',17));
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalNumeroCobrosRemesa),'0',8));
				cuaderno19.append(TextUtils.padLeft(String.valueOf(totalRegistros+2),'0',10));
				cuaderno19.append(TextUtils.padRight("",' ',563));

				cuaderno19.append("\r\n");

				return cuaderno19.toString();
			}else{
				Dialogs.showError(Messages.get("elCodigoIbanDeLaRemesaNoEsCorrecto"));
				return null;
			}
		}
		// Reached only when there is no positive company key.
		Dialogs.showError(Messages.get("noHayNingunaEmpresaActiva"));
		return null;
	}

	/** Replaces characters that may not appear in the file. */
	private static String sanitize(String text){
		// Replaces Ñ/ñ/Ç/ç with N/n/C/c and square brackets with spaces. Each swap keeps the text
		// length, so the padding widths still hold. A null text throws NullPointerException.
		return text.replace("\u00d1","N").replace("\u00f1","n").replace("\u00c7","C").replace("\u00e7","c")
				.replace("[", " ").replace("]", " ");
	}
}
