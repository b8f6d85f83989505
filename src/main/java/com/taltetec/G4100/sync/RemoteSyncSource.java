/*
 * Reads products, customers and orders from a remote JSON service and maps them into the sync
 * model inherited from SalesBuilder. The three list methods page through an endpoint and collect
 * only record ids. The load methods then fetch one record by that id and fill a header, customer
 * or order. Each caller passes an id string from a list method, which must parse as an int.
 */
package com.taltetec.G4100.sync;

import com.b.a.a.OAuthCredentials;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.report.FixedPointMath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RemoteSyncSource extends SalesBuilder {
	
	com.b.a.JsonQueryApi client;
	
	public RemoteSyncSource(LongValue v) {
		super(v);
		// The credentials come from fields inherited from the superclass, so they hold whatever
		// super(v) has just set.
		OAuthCredentials credentials = new OAuthCredentials (documentCode, documentName, series);
		client = new com.b.a.JsonQueryClient (credentials, com.b.a.ApiVersion.V3);
	}
	
	@Override
	public Vector getRows() {
		final int PAGE_SIZE = 100;
		int page = 0;
		Map params = new HashMap();
		params.put("per_page", String.valueOf(PAGE_SIZE));
		Vector records = new Vector();
		List resultList;
		// request pages until one comes back with fewer than PAGE_SIZE entries
		do {
			// Despite its name, page is a record offset. With 250 products the calls use offsets
			// 0, 100 and 200, and the third call returns 50, which ends the loop.
			params.put("offset", String.valueOf(page));
			resultList = client.getListWithParams(com.b.a.Endpoint.PRODUCTS.getValue(), params);
			for (Map data : (List<Map>)resultList) {
				// Only the product id is kept, wrapped in a CalculationResult with no second
				// value, while the other two list methods return bare id strings.
				CalculationResult record = new CalculationResult(String.valueOf(data.get("id")), null);	
				records.add(record);
			}
			page += PAGE_SIZE;
		} while (resultList.size() == PAGE_SIZE);
		return records;
	}
	
	@Override
	public Vector getSummaries() {
		final int PAGE_SIZE = 100;
		int page = 0;
		Map params = new HashMap();
		params.put("per_page", String.valueOf(PAGE_SIZE));
		Vector records = new Vector();
		List resultList;
		// Same offset paging as getRows, but against the customers endpoint.
		do {
			params.put("offset", String.valueOf(page));
			resultList = client.getListWithParams(com.b.a.Endpoint.CUSTOMERS.getValue(), params);
			for (Map data : (List<Map>)resultList) {
				records.add (String.valueOf(data.get("id")));
			}				
			page += PAGE_SIZE;
		} while (resultList.size() == PAGE_SIZE);
		return records;
	}
	
	@Override
	public Vector getTotals() {
		final int PAGE_SIZE = 100;
		int page = 0;
		Map params = new HashMap();
		params.put("per_page", String.valueOf(PAGE_SIZE));
		Vector records = new Vector();
		List resultList;
		// Same offset paging as getRows, but against the orders endpoint.
		do {
			params.put("offset", String.valueOf(page));
			resultList = client.getListWithParams(com.b.a.Endpoint.ORDERS.getValue(), params);
			for (Map data : (List<Map>)resultList) {
				records.add (String.valueOf(data.get("id")));
			}
			page += PAGE_SIZE;
		} while (resultList.size() == PAGE_SIZE);
		return records;
	}


	
	@Override
	public DocumentHeader loadHeader(String code) {
		Map contractData = client.getMapPaged(com.b.a.Endpoint.PRODUCTS.getValue(), Integer.parseInt(code));
		// A reply without date_created counts as no product and yields null.
		if (contractData.containsKey("date_created")) {
			DocumentHeader contract = new DocumentHeader ();
			contract.name = (String)contractData.get("name");
			contract.code = (String)contractData.get("description");
			try {
				// If the price is missing or does not parse, the total falls back to 0 rather than
				// failing the load.
				contract.total = FixedPointMath.parseMicros((String)contractData.get("price"), 6).longValue();
			} catch (Exception e) {
				contract.total = 0L;
			}
			String dateString=(String)contractData.get("date_created");
			// Only the text before the first "T" is kept, so the stored value must contain a "T".
			dateString = dateString.substring(0, dateString.indexOf("T"));
			contract.createdDate = new CalendarDate(dateString);
			dateString = (String)contractData.get("date_modified");
			dateString = dateString.substring(0, dateString.indexOf("T"));			
			contract.modifiedDate = new CalendarDate(dateString);
			// Each image source URL becomes one line of the header.
			for (Map imageData : (List<Map>)contractData.get("images")) {
				contract.lines.add((String)imageData.get("src"));
			}
			return contract;
		} else {
			return null;
		}
	}
	
	@Override
	public CustomerData loadCustomerData(String code) {
		Map customerData = client.getMapPaged(com.b.a.Endpoint.CUSTOMERS.getValue(), Integer.parseInt(code));
		// The email key decides whether a customer was found, and null is returned otherwise.
		if (customerData.containsKey("email")) {
			CustomerData customer = new CustomerData ();
			
			customer.name = customerData.get("first_name") + " " + customerData.get("last_name");
			customer.email = (String)customerData.get("email");
			String dateCreated = (String)customerData.get("date_created");
			dateCreated = dateCreated.substring(0, dateCreated.indexOf("T"));
			customer.dateAdd = new CalendarDate(dateCreated);
			return customer;
		} else {
			return null;
		}
	}	
	
	@Override
	public OrderData loadOrderData(String code) {
		OrderData order = new OrderData ();
		// Unlike the other loaders, this method checks no key before reading fields, so the reply
		// must hold date_created and line_items.
		Map orderData = client.getMapPaged(com.b.a.Endpoint.ORDERS.getValue(), Integer.parseInt(code));
		order.customerId = String.valueOf(orderData.get("customer_id"));
		String dateCreated = (String)orderData.get("date_created");
		dateCreated = dateCreated.substring(0, dateCreated.indexOf("T"));
		order.date = new CalendarDate (dateCreated);
		try {
			order.shippingGross = order.shippingNet = FixedPointMath.parseMicros(String.valueOf(orderData.get("shipping_total")), 6).longValue();
		} catch (Exception e) {
			order.shippingGross = order.shippingNet = 0L;
		}
		// The total starts from shipping and then gains each line's amount, with gross always
		// equal to net.
		order.total = order.shippingGross;
		for (Map lineData : (List<Map>)orderData.get("line_items")) {
			DocumentLine line = new DocumentLine (); 
			line.articleCode = String.valueOf(lineData.get("product_id"));
			line.description = (String)lineData.get("name"); 
			// Quantity is scaled to six decimals, so 2 becomes 2000000, and the value must arrive
			// as an Integer.
			line.quantity = ((Integer)lineData.get("quantity")) * 1000000L;
			try {
				line.netAmount = FixedPointMath.parseMicros(String.valueOf(lineData.get("price")), 6).longValue();
			} catch (Exception e) {
				line.netAmount = 0L;
			}
			line.grossAmount = line.netAmount;
			// The division undoes the quantity scale. A net of 12500000 times 2000000, divided by
			// 1000000, adds 25000000.
			order.total += line.grossAmount * line.quantity / 1000000L;
			order.lines.add(line);
		}
		return order;
	}	
}
