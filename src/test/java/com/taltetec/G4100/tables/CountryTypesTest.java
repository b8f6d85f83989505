/*
 * Checks the country list that CountryTypes serves: numeric codes mapped to names, flags from
 * describe, and the three search modes. The list is compared with CountryRegistry, including
 * exact, case-sensitive lookup by two-letter code.
 */
package com.taltetec.G4100.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.countries.CountryRegistry;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The countries list as the "pais" fields of persons, companies and zones show and search it. */
class CountryTypesTest {

	@Test
	void aCountryCodeShowsItsNameAndFlagAndUnknownCodesShowNothing() {
		CountryTypes countries = CountryTypes.getInstance();
		assertEquals("España", countries.valueAt(new LongValue(724L)).getText());
		assertEquals("Afganistán", countries.valueAt(new LongValue(4L)).getText());
		assertNotNull(countries.describe(new LongValue(620L)));
		// Code 999 is not in the list, so it gives empty text and describe gives null.
		assertEquals("", countries.valueAt(new LongValue(999L)).getText());
		assertNull(countries.describe(new LongValue(999L)));
		// Every registry country has a row, and each has a location; its category is the failure
		// message.
		assertEquals(CountryRegistry.getCountries().size(), countries.size2());
		for (Object country : CountryRegistry.getCountries())
			assertNotNull(((com.taltetec.countries.PluginInfo) country).location, ((com.taltetec.countries.PluginInfo) country).category);
	}

	@Test
	void searchesMatchNamesByPartWholeTextOrWordsAndTwoLetterCodesExactly() {
		CountryTypes countries = CountryTypes.getInstance();
		// The one-argument find matches part of a name regardless of case, so "ESPA" finds España
		// alone.
		Vector found = countries.find(new TextValue("ESPA"));
		assertEquals(1, found.size());
		assertEquals(724L, ((ReferenceValue) found.firstElement()).getKey().value());
		assertEquals(1, countries.find(new TextValue("portugal"), true).size());
		// With true the whole text must match, so "portu" finds nothing; with false a name's words
		// are matched.
		assertEquals(0, countries.find(new TextValue("portu"), true).size());
		assertTrue(countries.find(new TextValue("República Checa"), false).contains(new LongValue(203L)));
		// Two-letter codes are matched exactly: "ES" gives the entry whose size is 724, and lower
		// case "es" gives null.
		assertEquals(724L, CountryRegistry.findByAlpha2Code("ES").size);
		assertNull(CountryRegistry.findByAlpha2Code("es"));
	}
}
