package com.taltetec.G4100.ui.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A listing's date filter (desde): the relative dates of its menu, picked one after another. */
class DateFilterPresetsTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	static FilterCondition articleColumn(String name) {
		for (Object field : Articles.getInstance().getItems())
			if (((Field) field).getLabel().equals(name))
				return new FilterCondition((Field) field);
		throw new AssertionError(name);
	}

	@Test
	void theLastPickedPresetIsTheOneApplied() {
		// a date and time column's filter (OptionRangeFilter)
		DatePresetPanel changed = (DatePresetPanel) ElementFactory.createReadOnlyElement(articleColumn("fecha_cambio")).getControls().firstElement();
		changed.todayButton.getMenuItem().doClick();
		changed.plusMonthButton.getMenuItem().doClick();
		assertEquals("+1m", changed.getPresetCode());
		// a date column's filter (ListRangeFilter)
		ShortcutDatePanel added = (ShortcutDatePanel) ElementFactory.createReadOnlyElement(articleColumn("fecha_alta")).getControls().firstElement();
		added.nowButton.getMenuItem().doClick();
		added.plusOneMonthButton.getMenuItem().doClick();
		assertEquals("+1m", added.getShortcutLabel());
		assertEquals(new CalendarDate(true).addMonths(1).asText(), added.getDate().asText());
	}

	@Test
	void anUntickedEmptyBoxComesBackUnticked() {
		// the box after the bounds of a number filter (EmptyPageField) and of a date filter
		// (NoDateField), as a stored filter's "false" puts it back
		for (String column : new String[] {"peso", "fecha_alta"}) {
			BaseField box = (BaseField) ElementFactory.createReadOnlyElement(articleColumn(column)).getControls().lastElement();
			box.setValue2(new BooleanValue(false));
			assertEquals(false, ((BooleanValue) box.getValue()).getBoolean(), column);
		}
	}
}
