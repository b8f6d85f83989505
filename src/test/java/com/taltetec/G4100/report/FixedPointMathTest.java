package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The arithmetic of a list's bulk "operation" update: the value's text, a space and the typed operation. */
class FixedPointMathTest {

	@Test
	void aDecimalCommaInTheOperationIsADecimalPoint() {
		// 2 × 1,5 is 3, not the 5 after the comma operator of the script engine.
		assertEquals("3.00", FixedPointMath.evalMicros("2.000000 * 1,5", 2).asText());
	}
}
