/*
 * Reads products, customers and orders from a shop's XML webservice and maps them into the
 * SalesBuilder result types. getRows, getSummaries and getTotals fetch id listings, and
 * loadHeader, loadCustomerData and loadOrderData fetch one record by id. Each reply is parsed with
 * NekoHTML's DOMParser, and its elements are walked by tag name. The inherited documentCode field
 * is the base of every URL, and documentName is sent as the ws_key parameter. Every method first
 * makes sure documentCode ends in "/", which rewrites that shared field. When a tag repeats, the
 * last value that parses usually wins; a bad element is printed and skipped.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.util.CalculationResult;

import java.io.StringReader;
import java.util.Vector;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SalesBuilder implementation with no fields of its own. Each override sends its own HTTP request
 * and walks the DOM independently, so the methods can be called in any order.
 */
public class PrestashopClient extends SalesBuilder{
	public PrestashopClient(LongValue associationId)
	{
		super(associationId);
	}

	@Override
	public Vector getRows() {
		// Rewrites the inherited field in place, so "shop" becomes "shop/" once. Later calls find
		// the slash and leave the field alone, which lets any method run first.
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		// Lists all products; the reply carries one "product" element per product, and each
		// element holds its id in an "id" attribute.
		String response = HttpConnector.getText(this.documentCode + "api/products/?ws_key=" + this.documentName, 30000);
		Vector rows = new Vector();
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			// Each matching element is read on its own, so one bad element does not abort the
			// whole listing.
			NodeList list = document.getElementsByTagName("product");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					Node item = list.item(i);
					// An element without an "id" attribute makes getNamedItem return null. The
					// NullPointerException is caught below, and that product is skipped.
					String id = item.getAttributes().getNamedItem("id").getNodeValue();
					// Only the id is kept at this stage; the second constructor argument stays
					// null, and details come later from loadHeader.
					rows.add(new CalculationResult( id, null));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		} 
		catch (Exception e) 
		{
			// A parse failure returns null rather than an empty Vector, so callers can tell "no
			// products" apart from "listing failed".
			return null;
		}
		return rows;
	}

	@Override
	public Vector getSummaries() {
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		// Same listing pattern as getRows, against the customers resource.
		String response = HttpConnector.getText(this.documentCode + "api/customers/?ws_key=" + this.documentName, 30000);
		Vector quotes = new Vector();
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			NodeList list = document.getElementsByTagName("customer");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					Node item = list.item(i);
					// Customer ids are added as plain Strings, not wrapped in CalculationResult as
					// product ids are.
					quotes.add(item.getAttributes().getNamedItem("id").getNodeValue());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		} 
		catch (Exception e) 
		{
			return null;
		}
		return quotes;
	}

	@Override
	public Vector getTotals() {
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		// Same listing pattern against the orders resource; each order id can later be passed to
		// loadOrderData.
		String response = HttpConnector.getText(this.documentCode + "api/orders/?ws_key=" + this.documentName, 30000);
		Vector quotes = new Vector();
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			NodeList list = document.getElementsByTagName("order");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{								
				try
				{
					Node item = list.item(i);									
					quotes.add(item.getAttributes().getNamedItem("id").getNodeValue());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		} 
		catch (Exception e) 
		{
			return null;
		}
		return quotes;
	}

	@Override
	public DocumentHeader loadHeader(String id) {
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		try
		{
			// An id of "0" returns null before any request is sent.
			if(id.equals("0"))
				return null;
			String response = HttpConnector.getText(this.documentCode + "api/products/" + id + "/?ws_key=" + this.documentName, 30000);
			// An empty reply means no product data, so null is returned instead of an empty
			// header.
			if(response.isEmpty())
				return null;
			DocumentHeader data = new DocumentHeader();
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			// The reference text becomes data.number, but only when its first word is all digits.
			NodeList list = document.getElementsByTagName("reference");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				for(int j = 0 ; j < list.item(i).getChildNodes().getLength() ; j++)
				{
					try
					{
						String code = list.item(i).getChildNodes().item(j).getNodeValue();
						// Wrapped text such as "[CDATA[42]]" loses its 7-character prefix and
						// 2-character suffix, leaving "42".
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
							code = code.substring(7, code.length() - 2);
						// strip markup tags
						int start = code.indexOf("<");
						// Removes each "<...>" span in turn: "<b>12</b> cap" becomes "12 cap". A
						// "<" with no later ">" stops the loop and leaves the rest of the text as
						// it is.
						while(start > -1)
						{
							int end = code.indexOf(">", start);
							if(end < 0)
								break;
							code = code.substring(0, start) + code.substring(end + 1);
							start = code.indexOf("<");
						}
						// Only the first word is tested: "123 Blue cap" gives "123", which parses,
						// so number becomes "123". "ABC 1" gives "ABC", which fails to parse, so
						// number keeps its earlier value.
						if(code.contains(" "))
						{
							code = code.substring(0, code.indexOf(" "));
							try
							{
								Long.parseLong(code);
								data.number = code;
							}
							catch(Exception e)
							{
																
							}
						}
						else
						{
							try
							{
								Long.parseLong(code);
								data.number = code;
							}
							catch(Exception e){
										
							}
						}
						// This break sits inside the try. A child whose node value is null throws
						// on startsWith, so the loop moves on to the next child, and the first
						// child with text ends the scan.
						break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Goes one level deeper than reference: each child of description_short has its text
			// read from its own first child. Every description_short element is visited, so the
			// last one that yields text sets name.
			list = document.getElementsByTagName("description_short");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				for(int j = 0 ; j < list.item(i).getChildNodes().getLength() ; j++)
				{
					try
					{

						String code = list.item(i).getChildNodes().item(j).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
							code = code.substring(7, code.length() - 2);
						int start = code.indexOf("<");
						while(start > -1)
						{
							int end = code.indexOf(">", start);
							if(end < 0)
								break;
							code = code.substring(0, start) + code.substring(end + 1);
							start = code.indexOf("<");
						}
						// Line breaks are dropped so the name stays on a single line.
						data.name = code.replace("\n", "");
						break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// The product's "name" element is used only when description_short gave nothing, and
			// it is cleaned the same way.
			if(data.name == null || data.name.isEmpty())
			{
				list = document.getElementsByTagName("name");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					for(int j = 0 ; j < list.item(i).getChildNodes().getLength() ; j++)
					{
						try
						{

							String code = list.item(i).getChildNodes().item(j).getFirstChild().getNodeValue();
							if(code.startsWith("[CDATA[") && code.endsWith("]]"))
								code = code.substring(7, code.length() - 2);
							int start = code.indexOf("<");
							while(start > -1)
							{
								int end = code.indexOf(">", start);
								if(end < 0)
									break;
								code = code.substring(0, start) + code.substring(end + 1);
								start = code.indexOf("<");
							}
							data.name = code.replace("\n", "");
							break;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// The long description goes into data.code, with tags stripped but line breaks kept.
			list = document.getElementsByTagName("description");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				for(int j = 0 ; j < list.item(i).getChildNodes().getLength() ; j++)
				{
					try
					{

						String code = list.item(i).getChildNodes().item(j).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
							code = code.substring(7, code.length() - 2);
						int start = code.indexOf("<");
						while(start > -1)
						{
							int end = code.indexOf(">", start);
							if(end < 0)
								break;
							code = code.substring(0, start) + code.substring(end + 1);
							start = code.indexOf("<");
						}
						data.code = code;
						break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Every price element is parsed, so the last one that converts without an exception
			// sets total.
			list = document.getElementsByTagName("price");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						code = code.substring(7, code.length() - 2);
					// FixedPointMath.parseMicros is called with 6 as the scale argument, and its
					// getValue result is stored.
					data.total = FixedPointMath.parseMicros(code, 6).getValue();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// The default image URL is added before the image loop runs, so it heads data.lines.
			list = document.getElementsByTagName("id_default_image");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						code = code.substring(7, code.length() - 2);
					data.lines.add(this.getImageUrl(id,Long.parseLong(code)));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("image");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					// The image id is read from the second child node (index 1) of each image
					// element. An element with fewer children throws, and that element is skipped.
					String code = list.item(i).getChildNodes().item(1).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						code = code.substring(7, code.length() - 2);
					long val = Long.parseLong(code);
					// getImageUrl builds the same string for the same ids, so contains() stops the
					// default image from being added twice.
					if(!data.lines.contains(this.getImageUrl(id,val)))					
						data.lines.add(this.getImageUrl(id,val));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
				// date_add fills createdDate; if several elements are present, the last one that
				// parses is kept.
				list = document.getElementsByTagName("date_add");
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					CalendarDate date = new CalendarDate(code);
					// The product creation date goes in createdDate and the update date below goes in
					// modifiedDate.
					data.createdDate = date;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("date_upd");
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					CalendarDate date = new CalendarDate(code);
					// date_upd fills modifiedDate, following the same last-wins rule.
					data.modifiedDate = date;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return data;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure outside the per-element tries, such as an error while parsing, discards
			// the partly filled header.
			return null;
		}
	}
	/**
	 * Builds the image address from the product id and image id. For product "7" and image 12 it
	 * returns documentCode + "api/images/products/7/12/?ws_key=" + documentName.
	 */
	public String getImageUrl(String idProduct, long idImage)
	{
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		return this.documentCode + "api/images/products/" + idProduct + "/" + idImage + "/?ws_key=" + this.documentName;
	}
	
	@Override
	public CustomerData loadCustomerData(String id) {		
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		// An id of "0" returns null without a request, as in loadHeader.
		if(id.equals("0"))
			return null;
		// The first request reads the customer record itself; a second request further down adds
		// the address fields.
		String response = HttpConnector.getText(this.documentCode + "api/customers/" + id + "/?ws_key=" + this.documentName, 30000);
		if(response.isEmpty())
			return null;
		CustomerData data = new CustomerData();
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			NodeList list = document.getElementsByTagName("firstname");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}

					// firstname seeds data.name, and the surname is appended to it below.
					data.name = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("lastname");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}

					// The surname is appended after a space, giving for example "Ann" + " " +
					// "Lee" = "Ann Lee".
					data.name += " " + code;
					// Breaking after the first successful lastname means a second lastname element
					// cannot append again.
					break;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("email");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}

					data.email = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("date_add");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					CalendarDate date = new CalendarDate(code);
					data.dateAdd = date;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("newsletter");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// Any newsletter value other than "1", after trimming, sets newsletter to
					// LongValue(2L). A value of "1" leaves the field as CustomerData created it.
					if(!code.trim().equals("1"))					
						data.newsletter = new LongValue(2L);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		// Asks for all of this customer's addresses in full through the id_customer filter, rather
		// than fetching one address by id.
		response = HttpConnector.getText(this.documentCode + "api/addresses?display=full&filter[id_customer]=" + id + "&ws_key=" + this.documentName, 30000);
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			// Each address tag is read across every returned address, so with several addresses
			// each field independently takes its value from the last one.
			NodeList list = document.getElementsByTagName("address1");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.address1 = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("address2");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// The empty catch means a blank address2, whose element has no child text, is
					// skipped without printing anything.
					data.address2 = code;
				}
				catch(Exception e)
				{
				}
			}
			list = document.getElementsByTagName("postcode");
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.postcode = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("city");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.city = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("phone");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// The phone value "12345678" is never stored; any other value replaces the
					// earlier one.
					if(!code.equals("12345678"))			
						data.phone = code;
				}
				catch(Exception e)
				{

				}
			}
			list = document.getElementsByTagName("phone_mobile");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// The empty catch silently skips a phone_mobile element that has no text.
					data.phoneMobile = code;
				}
				catch(Exception e)
				{

				}
			}
			list = document.getElementsByTagName("dni");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.dni = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// A failure while reading the addresses discards the customer fields as well, because
			// the whole method returns null.
			return null;
		}
		return data;
	}

	@Override
	public OrderData loadOrderData(String id) {
		if(!this.documentCode.endsWith("/"))
			this.documentCode = this.documentCode + "/";
		// "0" marks "no delivery address found"; the address request further down runs only when
		// id_address_delivery replaced it.
		String addressId = "0";
		String response = HttpConnector.getText(this.documentCode + "api/orders/" + id + "/?ws_key=" + this.documentName, 30000);
		OrderData data = new OrderData();
		try
		{
			org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
			InputSource inputSource = new InputSource(new StringReader(response));
			parser.parse(inputSource);
			Document document = parser.getDocument();                    
			// id_customer is stored as text, so it can be passed straight to loadCustomerData.
			NodeList list = document.getElementsByTagName("id_customer");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.customerId = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("date_add");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					CalendarDate date = new CalendarDate(code);
					data.date = date;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("payment");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.payment = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("id_address_delivery");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// Only the id is kept here; the address fields themselves are fetched after
					// the order has been parsed.
					addressId = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("total_shipping_tax_incl");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					// The shipping total with tax goes to shippingGross, and the total without tax
					// goes to shippingNet. Both are converted with parseMicros at scale 6.
					data.shippingGross = FixedPointMath.parseMicros(code, 6).getValue();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			list = document.getElementsByTagName("total_shipping_tax_excl");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.shippingNet = FixedPointMath.parseMicros(code, 6).getValue();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Every "reference" element in the reply is visited, and the last one with text sets
			// data.reference.
			list = document.getElementsByTagName("reference");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					String code = list.item(i).getFirstChild().getNodeValue();
					if(code.startsWith("[CDATA[") && code.endsWith("]]"))
					{
						code = code.substring(7, code.length() - 2);					
					}
					data.reference = code;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Each order_row element becomes one DocumentLine by matching its children by name,
			// without regard to case.
			list = document.getElementsByTagName("order_row");	
			for( int i = 0 ; i < list.getLength() ; i++ )
			{
				try
				{
					Node orderRow = list.item(i);
					DocumentLine line = new DocumentLine();
					for( int j = 0 ; j < orderRow.getChildNodes().getLength() ; j++ )
					{
						Node node = orderRow.getChildNodes().item(j);						
						try
						{
							// Child nodes that have no first child, such as whitespace text nodes,
							// throw here. The empty catch below skips them without printing.
							String code = node.getFirstChild().getNodeValue();
							if(code.startsWith("[CDATA[") && code.endsWith("]]"))
							{
								code = code.substring(7, code.length() - 2);					
							}
							//product_id
							if(node.getNodeName().equalsIgnoreCase("product_id"))
								line.articleCode = code;
							//product_reference
							else if(node.getNodeName().equalsIgnoreCase("product_reference"))
							{
								// A reference such as "123 Red mug" splits into altCode "123" and
								// description "Red mug". "SKU 9" keeps the whole text as the
								// description, and a bare "456" becomes altCode with no
								// description.
								if(code.contains(" "))
								{
									String number = code.substring(0, code.indexOf(" "));
									try
									{
										Long.parseLong(number);
										line.altCode = number;
										line.description = code.substring(code.indexOf(" ") + 1);
									}
									catch(NumberFormatException e)
									{
										line.description = code;
									}
								}
								else
								{
									try
									{
										Long.parseLong(code);
										line.altCode = code;
									}
									catch(Exception e){
										line.description = code;
									}
								}
							}
							//product_quantity
							else if(node.getNodeName().equalsIgnoreCase("product_quantity"))
								line.quantity = FixedPointMath.parseMicros(code, 6).getValue();
							//unit price with tax
							else if(node.getNodeName().equalsIgnoreCase("unit_price_tax_incl"))
								line.grossAmount = FixedPointMath.parseMicros(code, 6).getValue();
							//unit price without tax
							else if(node.getNodeName().equalsIgnoreCase("unit_price_tax_excl"))
								line.netAmount = FixedPointMath.parseMicros(code, 6).getValue();
						}
						catch(Exception e)
						{
							
						}
					}
					// The line is added even if none of its fields matched, so the number of lines
					// equals the number of order_row elements read without an exception.
					data.lines.add(line);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		// The delivery address is fetched only when the order named one.
		if(!addressId.equals("0"))
		{
			// The key follows the address id after "/?", like the other requests
			// here.
			response = HttpConnector.getText(this.documentCode + "api/addresses/" + addressId + "/?ws_key=" + this.documentName, 30000);
			// Unlike loadCustomerData, a failure here keeps the order: the address fields simply
			// stay unset.
			try
			{
				org.cyberneko.html.parsers.DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
				InputSource inputSource = new InputSource(new StringReader(response));
				parser.parse(inputSource);
				Document document = parser.getDocument();                    
				NodeList list = document.getElementsByTagName("address1");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					try
					{
						String code = list.item(i).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						{
							code = code.substring(7, code.length() - 2);					
						}
						data.address1 = code;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				list = document.getElementsByTagName("address2");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					try
					{
						String code = list.item(i).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						{
							code = code.substring(7, code.length() - 2);					
						}
						data.address2 = code;
					}
					catch(Exception e)
					{				
					}
				}
				list = document.getElementsByTagName("postcode");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					try
					{
						String code = list.item(i).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						{
							code = code.substring(7, code.length() - 2);					
						}
						data.postcode = code;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				list = document.getElementsByTagName("city");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					try
					{
						String code = list.item(i).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						{
							code = code.substring(7, code.length() - 2);					
						}
						data.city = code;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				list = document.getElementsByTagName("phone");	
				for( int i = 0 ; i < list.getLength() ; i++ )
				{
					try
					{
						String code = list.item(i).getFirstChild().getNodeValue();
						if(code.startsWith("[CDATA[") && code.endsWith("]]"))
						{
							code = code.substring(7, code.length() - 2);					
						}
						// The same phone value "12345678" is skipped here as for customers.
						if(!code.equals("12345678"))						
							data.phone = code;
					}
					catch(Exception e)
					{

					}
				}
			} 
			catch (Exception e) 
			{
				// The error is printed and the order data read so far is still returned.
				e.printStackTrace();
			}
		}
		// With no delivery address, data carries only the order fields and lines parsed above.
		return data;
	}
}
