/*
 * Reads a Firebird ledger file through a local server connection into a SelectionBundle. Account
 * codes and descriptions become options. Each distinct entry number among postings whose ESTADO is
 * not 'F' becomes one names item, and every such posting becomes a RecordEntry in extras. Any
 * failure is printed and gives null instead of a partial bundle.
 */
package com.taltetec.G4100.a.C.a.exports;

import com.taltetec.G4100.access.FirebirdDatabase;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.model2.ItemDefinition;
import com.taltetec.G4100.model2.KeyValueOption;
import com.taltetec.G4100.model2.RecordEntry;
import com.taltetec.G4100.model2.SelectionBundle;
import com.taltetec.G4100.report.FixedPointMath;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashSet;

public class FirebirdLedgerReader {

	public static SelectionBundle loadLedger(File file) {
		SelectionBundle result=new SelectionBundle();
		
		try {
			// Decimal places for amounts come from a cached setting; a missing or non-integer
			// setting throws, so the method returns null.
			int decimales=(Integer)ValueCache.getByName("decimales_precios_totales").getValue();
			
			HashSet asientos=new HashSet();
			
			FirebirdDatabase fd=new FirebirdDatabase("jdbc:firebirdsql://localhost:3050/"+file.getAbsolutePath(),"sysdba","masterkey");
		
			ResultSet rs;
			rs=fd.query("select CODCUENTA, DESCRIPCION from CUENTAS");
			while(rs.next())
			result.options.add(new KeyValueOption(rs.getString(1),rs.getString(2)));
			rs.close();
			fd.semaphore.release();
			
			rs=fd.query("select CODASIENTO, CODCUENTA, FECHA, DESCRIPCION, DEBE, IMPORTE from APUNTES where ESTADO != 'F'");
			while(rs.next()) {
				long ledgerOID=rs.getLong(1);
				String optionName=rs.getString(2);
				CalendarDate date=new CalendarDate(rs.getString(3));
				String name=rs.getString(4);
				String side=rs.getString(5);
				// The double amount is scaled to micro-units and rounded before conversion, e.g.
				// 12.5 becomes 12500000, then a DecimalValue with the configured decimals.
				DecimalValue value=FixedPointMath.fromMicros(Math.round(rs.getDouble(6)*1000000), decimales);
				
				// asientos remembers entry numbers already added, so an entry with several
				// postings gets one header, dated and described by its first posting returned.
				if(!asientos.contains(ledgerOID)) {
				asientos.add(ledgerOID);
					result.names.add(new ItemDefinition(ledgerOID, date, name, ""));
				}
				
				// "D" marks a debit; anything else is a credit and is negated
				long itemOID;
				if(side.equals("D")) {
					itemOID=1;
				} else {
					itemOID=2;
					value.negate();
				}
				
				RecordEntry entry=new RecordEntry(ledgerOID, optionName, itemOID, value, name);
				result.extras.add(entry);
			}
			rs.close();
			fd.semaphore.release();
			fd.reset();
		} catch(Exception e) {
			e.printStackTrace();
			result=null;
		}
		
		return(result);
	}
}
