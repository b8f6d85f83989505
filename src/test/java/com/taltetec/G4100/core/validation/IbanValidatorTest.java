/*
 * Checks IbanValidator.normalizeIban through a helper that unwraps the returned TextValue, where
 * null means the account is refused.
 */
package com.taltetec.G4100.core.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.taltetec.G4100.datetime.TextValue;

/** The bank account rule that remittances and customer records rest on. */
class IbanValidatorTest {

	private static String normalize(String iban) {
		TextValue v = IbanValidator.normalizeIban(new TextValue(iban));
		return v == null ? null : v.getText();
	}

	@Test
	void spanishAccountWithoutCountryGetsItsIbanCheckDigits() {
		// The bare domestic number and its full IBAN form normalize to the same value, so the
		// country code and check digits are added.
		assertEquals("ES9121000418450200051332", normalize("21000418450200051332"));
		assertEquals("ES9121000418450200051332", normalize("ES9121000418450200051332"));
	}

	@Test
	void spanishAccountWithWrongDomesticCheckDigitsIsRefused() {
		// The first differs from the accepted account in one digit; the second is two digits
		// short.
		assertNull(normalize("ES9121000418460200051332"));
		assertNull(normalize("ES91210004184502000513"));
	}

	@Test
	void foreignIbanRestsOnMod97Alone() {
		assertEquals("DE89370400440532013000", normalize("DE89370400440532013000"));
		// The same digits as the accepted IBAN except for its check digits, so only the check can
		// refuse it.
		assertNull(normalize("DE88370400440532013000"));
	}

	@Test
	void spacesAndMissingCountryAreRefused() {
		// Spaces are not stripped, and missing country letters are not filled in.
		assertNull(normalize("ES91 2100 0418 4502 0005 1332"));
		assertNull(normalize("9121000418450200051332"));
	}

	@Test
	void aForeignIbanWithASeparatorIsRefused() {
		assertNull(normalize("DE89.370400440532013000"));
	}
}
