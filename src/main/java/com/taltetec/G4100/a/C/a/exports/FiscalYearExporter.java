/*
 * Copies a fiscal year's journal from a MySQL accounting database into this application. It lists
 * every fiscal year with its company name and lets the user pick one. It reads that year's posting
 * lines, writes them to a temporary semicolon-separated CSV, creates an accounting record for the
 * current company with the given name and the year's dates, and imports the CSV into it. The new
 * record's id is returned; cancelling, no years, no lines or any exception give null.
 */
package com.taltetec.G4100.a.C.a.exports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ComboField;

import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JOptionPane;

public class FiscalYearExporter {
public static LongValue exportFiscalYear(String nombreBaseDatos, String razon) {
	try {
		MysqlDatabase db=new MysqlDatabase(nombreBaseDatos);
		// Each row holds year OID, company name, year name, start and end date at positions 0 to
		// 4, which later lookups read by index.
		Vector seleccionar=new Vector();
		
		String consulta="SELECT c.OID_EJERCICIO, e.RAZON, c.DENOMINACION, c.FECHA_INICIO, c.FECHA_FIN FROM tbcnt_ejercicios AS c LEFT JOIN tbcnt_empresa AS e ON c.OID_EMPRESA = e.OID_EMPRESA";
		
			ResultSet rs=db.query(consulta);
			while(rs.next()) {
				Vector fila=new Vector();
				fila.add(new LongValue(rs.getLong(1)));
				fila.add(new TextValue(rs.getString(2)));
				fila.add(new TextValue(rs.getString(3)));
				fila.add(new CalendarDate(rs.getString(4)));
				fila.add(new CalendarDate(rs.getString(5)));
				seleccionar.add(fila);
			}
			rs.close();
			db.semaphore.release();
			
			if(!seleccionar.isEmpty()) {
			Vector nombres=new Vector();
			for(Vector fila:(Vector<Vector>)seleccionar) {
				// Labels are added in row order, so the combo's selected index is also the index
				// into seleccionar; company X with year Y shows as X (Y).
				nombres.add(((Value)fila.get(1)).asText()+" ("+((Value)fila.get(2)).asText()+")");
			}
			
			ComboField comboField=new ComboField();
			comboField.addItems(nombres);
			
			int r=Dialogs.confirmPanel(comboField, Messages.format("seleccionar1", new String[]{Messages.get("contabilidad")}));
			if(r!=JOptionPane.OK_OPTION) return(null);
			
			LongValue oidEjercicio=(LongValue)((Vector)seleccionar.get(comboField.getSelectedIndex3())).get(0);
			CalendarDate inicio=(CalendarDate)((Vector)seleccionar.get(comboField.getSelectedIndex3())).get(3);
			CalendarDate fin=(CalendarDate)((Vector)seleccionar.get(comboField.getSelectedIndex3())).get(4);
			
			consulta="SELECT a.ASIENTO, a.fecha, c.CUENTA, c.DENOMINACION, ap.AMPLIACION, ap.DEBE, ap.HABER "+
			"FROM tbcnt_diario AS ap "+
			"LEFT JOIN tbcnt_asientos AS a ON ap.OID_ASIENTO = a.OID_ASIENTO "+
			"LEFT JOIN tbcnt_plan AS c ON ap.OID_PLAN = c.OID_PLAN "+
			"WHERE a.OID_EJERCICIO = "+oidEjercicio.getValue5();
			
			rs=db.query(consulta);
			Vector apuntes=new Vector();
			while(rs.next()) {
				// Ten columns per line: entry number, blank, date, account code, account name, two
				// blanks, line text, debit, credit; the blanks keep positions 1, 5 and 6 empty in
				// the CSV.
				Vector fila=new Vector();
				fila.add(new TextValue(rs.getString(1)));
				fila.add(new TextValue(""));
				fila.add(new TextValue(rs.getString(2)));
				fila.add(new TextValue(rs.getString(3)));
				fila.add(new TextValue(rs.getString(4)));
				fila.add(new TextValue(""));
				fila.add(new TextValue(""));
				fila.add(new TextValue(rs.getString(5)));
				fila.add(new TextValue(rs.getString(6)));
				fila.add(new TextValue(rs.getString(7)));
				apuntes.add(fila);
			}
			rs.close();
			db.semaphore.release();
			db.reset();
			
			if(!apuntes.isEmpty()) {
			File tempFile=FileDialogs.createTempFile("ofiplus", ".csv");
			FileDialogs.writeCsvEncoded(tempFile, apuntes, ';', '"', "\n");
			
			LongValue id=null;
			
			// Columns 0, 1, 6 and 7 of the accounting table pair by position with company, name,
			// start and end date below, so both lists must keep the same order.
			Vector campos=new Vector();
			campos.add(AccountingTable.getInstance().getColumn(0));
			campos.add(AccountingTable.getInstance().getColumn(1));
			campos.add(AccountingTable.getInstance().getColumn(6));
			campos.add(AccountingTable.getInstance().getColumn(7));
			Vector valores=new Vector();
			valores.add(CompanySelector.getGlobalCompany());
			valores.add(new TextValue(razon));
			valores.add(inicio);
			valores.add(fin);
			
			id=DatabaseSession.getInstance().firstRecord(AccountingTable.getInstance(), campos, valores, true);
			
			SpreadsheetTransfer.importFile(id, tempFile);
			return(id);
			}
			}
		// Reached only when there are no fiscal years or the chosen year has no lines.
		db.reset();
	} catch(Exception e) {
		e.printStackTrace();
	}
	
	return(null);
}
}
