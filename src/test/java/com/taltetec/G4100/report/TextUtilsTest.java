package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The links of a chat message or caption, as the contact dialog shows them. */
class TextUtilsTest {

	@Test
	void eachAddressBecomesAClosedLink() {
		assertEquals("ver <a href='http://a.es'>http://a.es</a> y <a href='https://b.es'>https://b.es</a>",
				TextUtils.linkify("ver http://a.es y https://b.es"));
	}
}
