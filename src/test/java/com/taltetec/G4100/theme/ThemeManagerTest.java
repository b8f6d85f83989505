/*
 * Checks that ThemeManager.applyTheme reads the current interface scale each time it runs, and
 * sets both bodyFont and the Label.font installed in UIManager from it.
 */
package com.taltetec.G4100.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;

import java.awt.GraphicsEnvironment;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The theme applied at the start and again at sign-in (SessionManager), with the interface scale the settings hold. */
class ThemeManagerTest {

	@Test
	void aScaleChangedBeforeTheThemeIsAppliedAgainReachesTheFonts() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		// Applied once before the scale changes, so the second call has to pick up the new value.
		ThemeManager.applyTheme();
		Value before = TestDatabase.setSetting("g4100.escala", new IntValue(150));
		try {
			ThemeManager.applyTheme();
			// At a scale of 150 the body font is expected to be 18 points.
			assertEquals(18, ThemeManager.bodyFont.getSize());
			assertEquals(ThemeManager.bodyFont, UIManager.getFont("Label.font"));
		} finally {
			TestDatabase.setSetting("g4100.escala", before);
			// Reapplied after the old scale is restored, so later tests see the usual fonts.
			ThemeManager.applyTheme();
		}
	}
}
