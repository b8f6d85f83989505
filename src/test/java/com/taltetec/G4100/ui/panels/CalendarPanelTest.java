/*
 * Checks that moving a date grid on from January 31 reports no selected day to its change
 * listeners.
 */
package com.taltetec.G4100.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The month grid of the date dialogs. */
class CalendarPanelTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	/** Moving on from a selected 31st, the month's listeners find no day selected. */
	@Test
	void theNextMonthHasNoDaySelectedWhenItsListenersAsk() throws Exception {
		List<CalendarDate> heard = new ArrayList<>();
		// The grid is built and clicked on the event thread, so the listener has already run once
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			CalendarPanel calendar = new CalendarPanel(false);
			calendar.setSelectedDate(new CalendarDate("2025-01-31"));
			// The listener is added after setSelectedDate, so only the next button's change is
			// recorded, and exactly one change is expected.
			calendar.addChangeListener(e -> heard.add(calendar.getSelectedDate()));
			calendar.nextButton.getButton().doClick();
		});
		assertEquals(1, heard.size());
		assertNull(heard.get(0));
	}
}
