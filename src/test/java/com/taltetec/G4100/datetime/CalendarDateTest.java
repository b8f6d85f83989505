package com.taltetec.G4100.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The week a listing by weeks shows. */
class CalendarDateTest {

	@Test
	void aWeekIsShownWithItsWeekYear() {
		// Week 1 of 2025 starts on Monday 30 December 2024.
		assertEquals("01-2025", new CalendarDate("202501", 4).asText());
	}
}
