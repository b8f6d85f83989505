package com.taltetec.G4100.sync;

import com.taltetec.G4100.datetime.CalendarDate;

import java.util.Vector;

/**
 * An order as an online store returns it (SalesBuilder.loadOrderData): its customer, payment,
 * delivery address, lines (DocumentLine) and shipping amounts in millionths.
 */
public class OrderData {
	/** The store's customer id, handed to loadCustomerData when the customer is new. */
	String customerId = "";
	CalendarDate date = new CalendarDate(true);
	/** Payment method name, stored in the payment methods table. */
	String payment = "";
	/** The store's own order reference. */
	String reference = "";
	String address1 = "";
	String address2 = "";
	String postcode = "";
	String city = "";
	String phone = "";
	Vector lines = new Vector();
	/** Shipping cost with and without VAT, and the order total, in millionths. */
	long shippingGross;
	long shippingNet;
	long total;
}
