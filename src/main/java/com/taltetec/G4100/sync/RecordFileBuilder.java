/*
 * Builds a fixed-width text file, returned as a String, for one payment remittance identified by
 * payRemClave. It runs three queries through DatabaseSession: values of the global company, the
 * remittance with fields of its linked financial product, and one row per payment whose column 11
 * equals the remittance key. It then writes a type 1 header from the first two results, one group
 * of type 3, 4, 5 and 6 records per payment row, and a type 7 trailer with the payment count and
 * summed amount. Every field is read by position from the query result Vectors, so the order in
 * which conditions are added fixes the indices used later.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.countries.PluginInfo;
import com.taltetec.countries.CountryRegistry;

import java.util.Vector;

public class RecordFileBuilder
{

	/**
	 * Returns the whole file in memory and writes nothing to disk. Each result Vector holds values
	 * in the same order as the FilterCondition list passed to the query, so adding, removing or
	 * reordering a condition shifts every elementAt index after it.
	 */
	public static String buildFile(LongValue payRemClave)
		{
		Vector validacionEmpresa=new Vector();
	validacionEmpresa.add(new FilterCondition(CompanyEntity.findInstance().column(11)));
	validacionEmpresa.add(new FilterCondition(CompanyEntity.findInstance().column(0)));
	validacionEmpresa.add(new FilterCondition(CompanyEntity.findInstance().column(10)));
	 // Replaces the condition list with the result for the global company. Indices 0 and 1 are the
	 // two alternatives for the 50-wide name field, and index 2 feeds the 15-wide field.
	 validacionEmpresa=DatabaseSession.getInstance().queryByAgent(CompanyEntity.findInstance(),validacionEmpresa, CompanySelector.getGlobalCompany());
	 // Columns 20 and 7 of the financial product table are reached from remittance column 6
	 // through this FilterList. The remittance's own columns need no path.
	 FilterList filtroRemesa=new FilterList((ListField)PaymentRemittance.findInstance().column(
				6), true);
	Vector remesa=new Vector();
	remesa.add(new FilterCondition(PaymentRemittance.findInstance().column(3)));
	remesa.add(new FilterCondition(PaymentRemittance.findInstance().column(2)));
	remesa.add(new FilterCondition(FinancialProductTable.instance().column(
			20),filtroRemesa));
	remesa.add(new FilterCondition(FinancialProductTable.instance().column(
	7),filtroRemesa));
	remesa.add(new FilterCondition(PaymentRemittance.findInstance().keyColumn()));
	// Result indices are 0 for an optional date, 1 for a required date, 2 and 3 for the financial
	// product fields, and 4 for the remittance key itself.
	remesa=DatabaseSession.getInstance().queryByAgent(PaymentRemittance.findInstance(),remesa, payRemClave);
	
	FilterList filtroPersona=new FilterList((ListField)PaymentTable.getInstance().column(
			1),true);
	Vector persona=new Vector();
	// Person columns are reached from payment column 1 through filtroPersona, while PaymentTable
	// columns are read directly. This mixed order gives the row indices 0 to 19 used in the loop
	// below.
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(13),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(0),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(12),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(3),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(5),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(7),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(6),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(11),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(9),filtroPersona));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(10),filtroPersona));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(12)));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(30),filtroPersona));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(13)));
	persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(31),filtroPersona));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(0)));
	persona.add(new FilterCondition(PaymentTable.getInstance().keyColumn()));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(6)));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(2)));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(4)));
	persona.add(new FilterCondition(PaymentTable.getInstance().column(5)));
	Vector filtros=new Vector();
	filtros.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().column(11)),payRemClave));
	// Returns one Vector per matching payment. An empty result still yields a file holding only
	// the header and a trailer with zero count and zero total.
	persona=DatabaseSession.getInstance().queryFromStart((Section)PaymentTable.getInstance(),persona, filtros);
	
	
	StringBuilder sb=new StringBuilder();
	
	// The widths passed for the header sum to 250 characters when each date gives 8 digits. Each
	// other record type also sums to 250, for example record 7 as 1+12+15+222.
	sb.append("1");
	// Falls back to company index 1 when index 0 is empty.
	if (!((Value)validacionEmpresa.elementAt(0)).isEmpty2())
		sb.append(TextUtils.truncateAndPad(((Value)validacionEmpresa.elementAt(0)).asText(),50,50,' '));
	else
		sb.append(TextUtils.truncateAndPad(((Value)validacionEmpresa.elementAt(1)).asText(),50,50,' '));
	sb.append(TextUtils.truncateAndPad(((Value)validacionEmpresa.elementAt(2)).asText(),15,15,' '));
	// An empty optional date is replaced by eight spaces, so later fields keep their positions.
	if (!((Value)remesa.elementAt(0)).isEmpty2())
		sb.append(((CalendarDate)remesa.elementAt(0)).toSqlString().replace("-",""));
	else
		sb.append("        ");
	sb.append(((CalendarDate)remesa.elementAt(1)).toSqlString().replace("-",""));
	sb.append(TextUtils.truncateAndPad(((Value)remesa.elementAt(2)).asText(),20,20,' '));
	sb.append(TextUtils.truncateAndPad(((Value)remesa.elementAt(3)).asText(),34,34,' '));
	sb.append("EUR1");//moneda
	sb.append(TextUtils.truncateAndPad(((Value)remesa.elementAt(4)).asText(),30,30,' '));
	sb.append("FU");
	sb.append(TextUtils.truncateAndPad("",78,78,' '));
	sb.append("\r\n");
	long importe=0;
	for (int i=0;i<persona.size();i++)
	{
		// Uses row index 1 only when index 0 is empty.
		sb.append("3");
		if (!((Value)((Vector)persona.elementAt(i)).elementAt(0)).isEmpty2())
			sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(0)).asText(),70,70,' '));
		else
			sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(1)).asText(),70,70,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(2)).asText(),20,20,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(3)).asText(),65,65,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(4)).asText(),40,40,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(5)).asText(),10,10,' '));
		// Row index 6 must hold a Long. Its numeric code is looked up in CountryRegistry and the
		// title of the match is written.
		PluginInfo pais=CountryRegistry.findByNumericCode(((Long)((Value)((Vector)persona.elementAt(i)).elementAt(6)).getValue()).longValue());
		// sin pais conocido se usa ES
		if (pais==null)
			sb.append("ES");
		else
			sb.append(pais.title);
		sb.append(TextUtils.truncateAndPad("",42,42,' '));
		sb.append("\r\n");
        
		sb.append("4");
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(7)).asText(),50,50,' '));
		sb.append(TextUtils.truncateAndPad("",50,50,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(8)).asText(),15,15,' '));
		sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(9)).asText(),15,15,' '));
		sb.append(TextUtils.truncateAndPad("",119,119,' '));
		sb.append("\r\n");
        
		sb.append("5T");
        // The account pair is chosen as a unit by index 10 alone. When index 10 is non-empty,
        // indices 10 and 12 (both payment columns) are written. Otherwise indices 11 and 13 from
        // the person are written, so a value at 12 is ignored whenever 10 is empty.
        if (!((Value)((Vector)persona.elementAt(i)).elementAt(10)).isEmpty2())
        {
        	sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(10)).asText(),34,34,' '));
			sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(12)).asText(),11,11,' '));
        }
        else
        {
        	sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(11)).asText(),34,34,' '));
			sb.append(TextUtils.truncateAndPad(((Value)((Vector)persona.elementAt(i)).elementAt(13)).asText(),11,11,' '));
        }
		sb.append(TextUtils.truncateAndPad("",34,34,' '));
		sb.append(TextUtils.truncateAndPad("",2,2,' '));
		sb.append(TextUtils.truncateAndPad("",11,11,' '));
		sb.append(TextUtils.truncateAndPad("",2,2,' '));
		sb.append(TextUtils.truncateAndPad("",40,40,' '));
		sb.append(TextUtils.truncateAndPad("",114,114,' '));
		sb.append("\r\n");
       
		sb.append("6");
		// Writes the range text of the ReferenceValue at index 14, a hyphen, then the payment key,
		// fitted to 20.
		sb.append(TextUtils.truncateAndPad(((ReferenceValue)((Vector)persona.elementAt(i)).elementAt(14)).getRange().asText()+"-"+((Value)((Vector)persona.elementAt(i)).elementAt(15)).asText(),20,20,' '));
		// Integer division drops the last four digits of the stored amount. For example, 1234567
		// gives 123 and -1234567 gives -123.
		long valor=((DecimalValue)((Vector)persona.elementAt(i)).elementAt(16)).getAmount()/ 10000L;
		// The sign goes in its own column and the magnitude is zero-padded to 15, so -123 is
		// written as a minus followed by 000000000000123.
		if (valor<0)
		{
			sb.append("-");
			valor=valor*-1;
		}
		else
			sb.append(" ");
		// The running total adds magnitudes after the sign flip, so payments of -5 and 5 add 10 to
		// importe.
		importe+=valor;
		sb.append(TextUtils.padLeft(String.valueOf(valor),'0',15));
		sb.append(((CalendarDate)((Vector)persona.elementAt(i)).elementAt(17)).toSqlString().replace("-",""));
		sb.append(((CalendarDate)((Vector)persona.elementAt(i)).elementAt(18)).toSqlString().replace("-",""));
		sb.append(((CalendarDate)((Vector)persona.elementAt(i)).elementAt(19)).toSqlString().replace("-",""));
		
		sb.append(TextUtils.truncateAndPad("",16,16,' '));
		sb.append(TextUtils.truncateAndPad("",173,173,' '));
        
		sb.append("\r\n");
		
	}
	sb.append("7");
	// The count is the number of payment rows, one per 3-4-5-6 group, zero-padded to 12. The total
	// of magnitudes follows, padded to 15.
	sb.append(TextUtils.padLeft(String.valueOf(persona.size()),'0',12));
	sb.append(TextUtils.padLeft(String.valueOf(importe),'0',15));
	sb.append(TextUtils.truncateAndPad("",222,222,' '));
	sb.append("\r\n");

	return sb.toString();
			
	}

}
