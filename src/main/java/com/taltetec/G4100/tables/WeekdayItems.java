/*
 * Defines the list keyed "tia_dias_semana" with seven day names taken from Messages.dayName for
 * positions 0 through 6. Which day position 0 is depends on Messages.dayName, not on this class.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class WeekdayItems extends ListaTipo {
	private WeekdayItems() {
		super("tia_dias_semana", Messages.get("diasSemana"));
		addItem(new TextValue(Messages.dayName(0)));
		addItem(new TextValue(Messages.dayName(1)));
		addItem(new TextValue(Messages.dayName(2)));
		addItem(new TextValue(Messages.dayName(3)));
		addItem(new TextValue(Messages.dayName(4)));
		addItem(new TextValue(Messages.dayName(5)));
		addItem(new TextValue(Messages.dayName(6)));
	}

	public static WeekdayItems getInstance() {
		return new WeekdayItems();
	}
}
