/*
 * Holds the single list of thirteen management-report labels, built once when the class loads and
 * shared through getInstance. Each label is resolved through Messages at that moment, so later
 * message-language changes do not reach it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ManagementReportOptions extends ListaTipo {
	/**
	 * Created eagerly during class initialization, so Messages must be usable before this class is
	 * first touched.
	 */
	private static ManagementReportOptions instance = new ManagementReportOptions();
	
	private ManagementReportOptions() {
		super("ti_informes_mando", Messages.get("informesDeMando"));
		// Parameterized keys such as TAMDe1 and ventasPor1 get one translated word filled in
		// through the String array.
		addItem(new TextValue(Messages.get("TAMDe1", new String[] {Messages.get("facturacion")})));
		// The TOP prefix is a literal and stays untranslated, while the noun after it goes through
		// Messages.
		addItem(new TextValue("TOP "+Messages.get("clientes")));
		addItem(new TextValue(Messages.get("resultadosContables")));
		addItem(new TextValue(Messages.get("valoracionDeInventario")));
		addItem(new TextValue(Messages.get("ventasPor1", new String[] {Messages.get("provincia")})));
		addItem(new TextValue(Messages.get("ventasPor1", new String[] {Messages.get("agente")})));
		addItem(new TextValue(Messages.get("ventasPor1", new String[] {Messages.get("familia")})));
		addItem(new TextValue(Messages.get("percentilesDe1", new String[] {Messages.get("clientes")})));
		addItem(new TextValue(Messages.get("resultadosContables")+" "+Messages.get("contabilidadAnterior")));
		// This label differs from the one above only by the literal *2 suffix, which keeps the two
		// entries distinct.
		addItem(new TextValue(Messages.get("resultadosContables")+" "+Messages.get("contabilidadAnterior")+" *2"));
		addItem(new TextValue(Messages.get("rentabilidadComercial")));
		addItem(new TextValue(Messages.get("TAMDe1", new String[] {Messages.get("gastos")})));
		addItem(new TextValue("TOP "+Messages.get("articulos")));
	}
	
	public static ManagementReportOptions getInstance() {
		return instance;
	}
}
