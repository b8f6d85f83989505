package com.taltetec.G4100.sync;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

/**
 * A customer as an online store returns it (SalesBuilder.loadCustomerData). SalesBuilder creates
 * the persona record from it; texts start empty so a store that leaves some out still saves.
 */
public class CustomerData {
	String name = "";
	String email = "";
	/** Sign-up date, stored as the persona's registration date. */
	Value dateAdd = new CalendarDate(true);
	/** E-mail use of the persona: 1 (the table's default) unless the store says otherwise. */
	Value newsletter = new LongValue(1L);
	String address1 = "";
	String address2 = "";
	String postcode = "";
	String city = "";
	String phone = "";
	String phoneMobile = "";
	/** Tax id (NIF/DNI). */
	String dni = "";
}
