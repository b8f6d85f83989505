/*
 * Defines the list keyed "ti_fechas" with six date-range labels from Messages: an all-dates
 * choice, previous month, current year, current year up to previous month, previous week and a
 * report start date.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class DateItems extends ListaTipo {
		private DateItems() {
			super("ti_fechas", Messages.get("fechas"));
			addItem(new TextValue(Messages.get("todo")));
			addItem(new TextValue(Messages.get("mesAnterior")));
			addItem(new TextValue(Messages.get("anioActual")));
			addItem(new TextValue(Messages.get("anioActualHastaMesAnterior")));
			addItem(new TextValue(Messages.get("semanaAnterior")));
			addItem(new TextValue(Messages.get("fechaInicialParaInformes")));
		}
		
		public static DateItems getInstance() {
			return new DateItems();
		}
}
