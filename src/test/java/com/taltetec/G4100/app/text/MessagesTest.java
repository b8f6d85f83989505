package com.taltetec.G4100.app.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltetec.G4100.datetime.CurrencyValue;

import org.junit.jupiter.api.Test;

/** An amount written in words, as printed documents show it. */
class MessagesTest {

	@Test
	void anAmountBelowOneKeepsItsCents() {
		assertEquals("Cero con cincuenta céntimos", Messages.amountToWords(new CurrencyValue(50L, 2)));
	}
}
