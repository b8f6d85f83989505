/*
 * Imports records from an external sales source into local tables: articles with their images,
 * customers, payment methods, and orders with their lines. Subclasses supply the source through
 * the abstract load and list methods. This class maps what they return onto fixed field lists and
 * passes them to DatabaseSession.firstRecord. The constructor reads decimal and VAT settings and
 * the store's configuration, then fills five HashMaps so that references already imported resolve
 * to local keys. synchronize hands the chosen parts to a totalsPanel thread, which calls
 * findOrCreateArticle, findCustomer and saveOrder; each of these adds what it creates to its
 * cache.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.ArticleStoreLink;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CustomerVirtualStoreTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.HashMap;
import java.util.Vector;

import com.taltetec.G4100.util.CalculationResult;

public abstract class SalesBuilder {

	/**
	 * Maps an article's store reference to its local article key, for this store only; the
	 * constructor fills it, and createSale and findOrCreateArticle add to it.
	 */
	HashMap cachedSales = new HashMap();
	/**
	 * Maps a customer's store reference to its persona key, for this store only; loadCustomer adds
	 * each reference it registers.
	 */
	HashMap cachedCustomers = new HashMap();
	/**
	 * Maps the text of PaymentMethodTable field 0 to that row's key, over every payment method,
	 * since the query has no filter; createAddress adds new names.
	 */
	HashMap cachedAddresses = new HashMap();
	/**
	 * Maps the trimmed text of persona field 11 to the persona key; loadCustomer looks up and
	 * stores entries here by order.email, so two references with the same email share one persona.
	 */
	HashMap cachedCustomerTypes = new HashMap();
	/**
	 * Maps the text of OrderDocument field 9 to the order key, for this warehouse only; saveOrder
	 * writes the order term into field 9, and the worker skips any term already present.
	 */
	HashMap cachedPayments = new HashMap();
	
	// cached configuration data for convenience
	int priceDecimals, quantityDecimals, vatDecimals;
	/**
	 * When true, saveOrder stores gross amounts as line prices; otherwise it stores net amounts.
	 */
	boolean vatIncluded;
	
	// configuration settings from store
	LongValue owner;
	/**
	 * Default price column; it is the same field that rate 1 selects and stays in use when the
	 * store's rate is outside 1 to 9.
	 */
	Field priceList = Articles.getInstance().getField(16);
	LongValue warehouse;
	String series;
	String documentCode;
	String documentName;
	
	public SalesBuilder(LongValue myOwner) {

		// select all needed caching data
		owner = myOwner;
		// These values are cast straight to Integer and Boolean, so each setting must exist with
		// that type or the constructor throws.
		priceDecimals = (Integer) ValueCache.getByName("decimales_precios_ventas").getValue();
		quantityDecimals = (Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue();
		vatDecimals = (Integer) ValueCache.getByName("decimales_porcentaje_iva").getValue();
		vatIncluded = (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue();

		// retrieve store configuration data
		Vector condList = new Vector();
		// The order of these conditions fixes the positions read below: 0 document code, 1
		// document name, 2 price rate, 3 warehouse, 4 series.
		condList.add(new FilterCondition(VirtualStore.getInstance().getField(122)));
		condList.add(new FilterCondition(VirtualStore.getInstance().getField(123)));
		condList.add(new FilterCondition(VirtualStore.getInstance().getField(46)));
		condList.add(new FilterCondition(VirtualStore.getInstance().getField(56)));
		condList.add(new FilterCondition(VirtualStore.getInstance().getField(131)));
		Vector storeData = DatabaseSession.getInstance().queryByAgent(VirtualStore.getInstance(), condList, myOwner);

		documentCode = ((Value)storeData.elementAt(0)).asText();
		documentName = ((Value)storeData.elementAt(1)).asText();
		series = ((Value)storeData.elementAt(4)).asText();

		// price list: 1-5 select a rate, 6-9 select cost-based fields
		int rate = (int)((Long)(((Value)storeData.elementAt(2)).getValue())).longValue();
		// Example: rate 3 gives field 16+3-1 = 18, so rates 1 to 5 cover fields 16 to 20.
		if (rate > 0 && rate <= 5) {
			priceList = Articles.getInstance().getField(16+rate-1);
		} else {
			// Rates 6 to 9 map to fixed fields; any other value, 0 included, matches no case and
			// keeps field 16.
			switch (rate) {
			case 6:
				priceList = Articles.getInstance().getField(27);
				break;
			case 7:
				priceList = Articles.getInstance().getField(28);
				break;
			case 8:
				priceList = Articles.getInstance().getField(29);
				break;
			case 9:
				priceList = Articles.getInstance().getField(86);
				break;
			}
		}
		
		// The warehouse is the key of the store's reference value; when it is empty, the orders
		// choice is hidden and no orders are downloaded.
		warehouse = ((ReferenceValue)storeData.elementAt(3)).getKey();
		
		// prepopulate cached structures
		condList = new Vector();
		// Rows come back in condition order, so column 0 is the store reference used as the cache
		// key and column 1 is the article key.
		condList.add(new FilterCondition(ArticleStoreLink.instance().getField(ArticleStoreLink.referenceColumn)));
		condList.add(new FilterCondition(ArticleStoreLink.instance().getField(ArticleStoreLink.articleColumn)));
		Vector filList = new Vector();
		// Only links whose store column equals owner are loaded.
		filList.add(new FilterNode(new FilterCondition(ArticleStoreLink.instance().getField(ArticleStoreLink.storeColumn)),owner));
		for(Vector option : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(ArticleStoreLink.instance(), condList, filList, 0, null, null, false)) {
			cachedSales.put(((Value)option.elementAt(0)).asText(),(LongValue)option.elementAt(1));
		}
		
		condList = new Vector();
		condList.add(new FilterCondition(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_REFERENCIA)));
		condList.add(new FilterCondition(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_ID_PERSONA)));
		filList = new Vector();
		filList.add(new FilterNode(new FilterCondition(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_ID_TIENDA_VIRTUAL)),owner));
		for(Vector option : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(CustomerVirtualStoreTable.getInstance(), condList, filList, 0, null, null, false)) {
			cachedCustomers.put(((Value)option.elementAt(0)).asText(),(LongValue)option.elementAt(1));
		}
			
		condList = new Vector();
		// Column 0 is the payment method text used as the key, and column 1 is its primary key.
		condList.add(new FilterCondition(PaymentMethodTable.getInstance().getField(0)));
		condList.add(new FilterCondition(PaymentMethodTable.getInstance().getPrimaryField()));
		for(Vector option : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(PaymentMethodTable.getInstance(), condList, new Vector(), 0, null, null, false)) {
			cachedAddresses.put(((Value)option.elementAt(0)).asText(),(LongValue)option.elementAt(1));
		}
		
		condList = new Vector();
		// Keys are trimmed here but not in loadCustomer, which looks up order.email as given.
		condList.add(new FilterCondition(PersonaTable.getPersonaTable().getField(11)));
		condList.add(new FilterCondition(PersonaTable.getPersonaTable().getPrimaryField()));
		filList = new Vector();
		filList.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(11)),new TextValue(""),1));
		for(Vector option : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(PersonaTable.getPersonaTable(), condList, filList, 0, null, null, false)) {
			cachedCustomerTypes.put( ((Value)option.get(0)).asText().trim() ,(LongValue)option.get(1) );
		}	
		
		condList = new Vector();
		condList.add(new FilterCondition(OrderDocument.getStandardInstance().getField(9)));
		condList.add(new FilterCondition(OrderDocument.getStandardInstance().getPrimaryField()));
		filList = new Vector();
		// Field 0 is the same field saveOrder fills with the warehouse, so only orders stored
		// under this warehouse are cached.
		filList.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(0)),warehouse));
		for(Vector option : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(OrderDocument.getStandardInstance(), condList, filList, 0, null, null, false)) {
			cachedPayments.put(((Value)option.elementAt(0)).asText(),(LongValue)option.elementAt(1));
		}
	
	}


	/**
	 * Synchronizes items, customers and orders by delegating the process to a worker thread.
	 */
	public void synchronize() {
		// ask the user to select the operations they want to perform
		CheckBoxPanel articlesPanel = new CheckBoxPanel(Messages.format("descargar1", new String[] {Messages.get("articulos")}));
		CheckBoxPanel customersPanel = new CheckBoxPanel(Messages.format("descargar1", new String[] {Messages.get("clientes")}));
		CheckBoxPanel ordersPanel = new CheckBoxPanel(Messages.format("descargar1", new String[] {Messages.get("pedidos")}));

		WatermarkedPanel myPanel = new WatermarkedPanel();
		myPanel.addChild(articlesPanel); myPanel.addChild(customersPanel); 
		// The orders choice is offered only when the store has a warehouse; the worker checks the
		// same condition again.
		if (!warehouse.isEmpty2()) {
			myPanel.addChild(ordersPanel);
		}
		
		// Nothing runs unless the confirmation returns 0.
		if (Dialogs.confirmPanel(myPanel,Messages.get("sincronizar")) == 0) {

			// The dialog is shown before the thread starts, and the worker closes it when it ends.
			ProgressDialog dialog = new ProgressDialog(Messages.get("sincronizar"),true,true);
			dialog.showDialog();

			// start the worker thread
			totalsPanel worker = new totalsPanel(this, "Sincronizar", articlesPanel, dialog, 
					customersPanel, ordersPanel);
			// The worker runs apart from the caller and updates the caches, so synchronize returns
			// at once.
			worker.start();
		}
	}


	/**
	 * Creates an article based on given reference. 
	 */
	private LongValue createSale(String reference) {

		// pick info from data source
		DocumentHeader selectedHeader = loadHeader(reference);
		// Returns key 0 without writing a link or caching the reference, so a later call for the
		// same reference asks the source again.
		if (selectedHeader == null) {
			return new LongValue(0l);
		}

		// prepare field lists
		Vector articleFields = new Vector();
		// These six fields must stay in the same order as articleAttrs: name, code, price, created
		// date, modified date, main image; the code field is appended seventh only when the number
		// parses.
		articleFields.add(Articles.getInstance().getField(0));
		articleFields.add(Articles.getInstance().getField(6));
		articleFields.add(priceList);
		articleFields.add(Articles.getInstance().getField(30));
		articleFields.add(Articles.getInstance().getField(78));
		articleFields.add(Articles.getInstance().getField(8));

		Vector linkFields = new Vector();
		linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.articleColumn));
		linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.storeColumn));
		linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.referenceColumn));

		Vector tempImageFields = new Vector();
		tempImageFields.add(Images.getInstance().getField(0));

		Vector targetImageFields = new Vector();
		targetImageFields.add(ArticleImage.fromRegistry().getField(0));
		targetImageFields.add(ArticleImage.fromRegistry().getField(2));
		targetImageFields.add(ArticleImage.fromRegistry().getField(1));

		Vector articleAttrs = new Vector();

		// basic attributes are always present
		articleAttrs.add(new TextValue(selectedHeader.name));
		articleAttrs.add(new TextValue(selectedHeader.code));

		// The header total is converted with the configured price decimals and goes to whichever
		// price field the store's rate selected.
		articleAttrs.add(FixedPointMath.fromMicros(selectedHeader.total,priceDecimals));
		articleAttrs.add(selectedHeader.createdDate);
		articleAttrs.add(selectedHeader.modifiedDate);

		int proc, sz;

		// The first entry that downloads becomes the main image, and entries that return null are
		// skipped. Example: for entries a, b, c where a fails, b becomes the main image and proc
		// ends at 2, so the second loop starts at c.
		for(proc=0,sz=selectedHeader.lines.size();proc<sz;proc++) {

			// search and load main image
			ImageValue temp = HttpConnector.getObject((String)selectedHeader.lines.elementAt(proc));
			if (temp == null) {
				continue;
			}

			Vector tempImages = new Vector();
			tempImages.add(temp);

			// obtain local reference
			LongValue imgKey = DatabaseSession.getInstance().firstRecord(Images.getInstance(), tempImageFields, tempImages, true);
			articleAttrs.add(imgKey);

			// The increment moves proc past the main image, because break skips the loop's own
			// increment.
			proc++;
			break;
		}

		// if no images present, add a dummy 
		if (articleAttrs.size() < 6) {
			// The five basic attributes plus an image make six, so the placeholder keeps the
			// values aligned with the six fields.
			articleAttrs.add(new LongValue(0L));
		}

		// add code as well if present
		if (selectedHeader.number != null) {
			// The value is added only after parsing succeeds, and the field only after that, so a
			// non-numeric number leaves both lists unchanged.
			try {
				articleAttrs.add(new NumericValue(Long.parseLong(selectedHeader.number)));
				articleFields.add(Articles.getInstance().getCodeField());
			} catch (NumberFormatException nfe) {}
		}

		// fetch new/modified article with whatever is there
		LongValue key = DatabaseSession.getInstance().firstRecord(Articles.getInstance(), 
				articleFields, articleAttrs, true);

		// set additional images
		for(int p=1;proc<sz;proc++) {

			// search and load additional image
			ImageValue temp = HttpConnector.getObject((String)selectedHeader.lines.elementAt(proc));
			// A failed download uses no ordinal, because p grows only when a link row is written,
			// so the stored images are numbered 1, 2, 3 with no gaps.
			if (temp == null) {
				continue;
			}

			Vector tempImages = new Vector();
			tempImages.add(temp);

			// obtain local reference
			LongValue imgKey = DatabaseSession.getInstance().firstRecord(Images.getInstance(), tempImageFields, tempImages, true);

			// attempt to link image
			Vector addlImgData = new Vector();
			// Each extra image row carries the article key, the image key and its ordinal,
			// starting at 1.
			addlImgData.add(key);
			addlImgData.add(imgKey);
			addlImgData.add(new IntValue(p++));

			DatabaseSession.getInstance().firstRecord(ArticleImage.fromRegistry(), 
					targetImageFields, addlImgData, false);
		}

		// update link table
		Vector linkAttrs = new Vector();
		// Records this store's reference for the article so that later imports resolve it through
		// cachedSales.
		linkAttrs.add(key); linkAttrs.add(owner);
		linkAttrs.add(new TextValue(reference));
		DatabaseSession.getInstance().firstRecord(ArticleStoreLink.instance(), linkFields, linkAttrs, false);

		cachedSales.put(reference,key);
		return key;
	}

	/**
	 * Creates the customer corresponding to the given reference.
	 */
	final LongValue loadCustomer(String term) {

		// get client data from source
		CustomerData order = loadCustomerData(term);
		// With no source data the configured cash-sale customer is returned; nothing is registered
		// or cached, so the next call asks the source again.
		if (order == null) {
			return (LongValue)ValueCache.getByName("cliente_ventas_contado");
		}

		// Customers are matched by email; a persona created earlier with that email is reused, and
		// only the store reference is added.
		LongValue customerKey = (LongValue)cachedCustomerTypes.get(order.email);
		if (customerKey == null) {
			// create the customer record if none exists with this code

			Vector custFields = new Vector();
			// These twelve fields pair one to one with custAttrs: name, email, date added,
			// newsletter, two address lines, postcode, city, two phones, dni, province.
			custFields.add(PersonaTable.getPersonaTable().getField(0));
			custFields.add(PersonaTable.getPersonaTable().getField(11));
			custFields.add(PersonaTable.getPersonaTable().getField(38));
			custFields.add(PersonaTable.getPersonaTable().getField(61));
			custFields.add(PersonaTable.getPersonaTable().getField(3));
			custFields.add(PersonaTable.getPersonaTable().getField(4));
			custFields.add(PersonaTable.getPersonaTable().getField(7));
			custFields.add(PersonaTable.getPersonaTable().getField(5));
			custFields.add(PersonaTable.getPersonaTable().getField(9));
			custFields.add(PersonaTable.getPersonaTable().getField(10));
			custFields.add(PersonaTable.getPersonaTable().getField(12));
			custFields.add(PersonaTable.getPersonaTable().getField(8));

			Vector custAttrs = new Vector();
			custAttrs.add(new TextValue(order.name));
			custAttrs.add(new TextValue(order.email));
			custAttrs.add(order.dateAdd);
			custAttrs.add(order.newsletter);
			custAttrs.add(new TextValue(order.address1));

			custAttrs.add(new TextValue(order.address2));
			custAttrs.add(new TextValue(order.postcode));
			custAttrs.add(new TextValue(order.city));

			// With no mobile phone, the phone goes to field 9 and field 10 is left empty.
			// Otherwise the mobile goes to field 9 and the phone to field 10.
			if (order.phoneMobile.trim().isEmpty()) {
				custAttrs.add(new TextValue(order.phone));
				custAttrs.add(new TextValue(""));
			} else {
				custAttrs.add(new TextValue(order.phoneMobile));
				custAttrs.add(new TextValue(order.phone));
			}

			custAttrs.add(new TextValue(order.dni));

			// province is looked up from the first two digits of the postal code
			long kay = 0;
			try {
				// Example: postcode 28001 gives key 28. A postcode shorter than two characters, or
				// one that is not numeric, throws and falls to the catch, which stores 0.
				kay = Long.parseLong(order.postcode.substring(0,2));

				Vector provincia = new Vector();
				provincia.add(new FilterCondition(ProvinciaTable.getInstance().getPrimaryField()));
				provincia = DatabaseSession.getInstance().queryByAgent(ProvinciaTable.getInstance(), provincia, new LongValue(kay));

				// A province key with no row also stores 0, so custAttrs keeps twelve values
				// whatever the lookup returns.
				if (provincia == null || provincia.isEmpty()) {
					custAttrs.add(new LongValue(0L));
				} else {
					custAttrs.add((Value)provincia.firstElement());
				}

			} catch (Exception e) {
				custAttrs.add(new LongValue(0L));
			}					

			customerKey = DatabaseSession.getInstance().firstRecord(
					PersonaTable.getPersonaTable(), custFields, custAttrs, true);
			// Caching by email lets later references with the same email reuse this key without
			// creating another persona.
			cachedCustomerTypes.put(order.email, customerKey);

		}

		// register reference
		Vector refFields = new Vector();
		refFields.add(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_ID_PERSONA));
		refFields.add(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_ID_TIENDA_VIRTUAL));
		refFields.add(CustomerVirtualStoreTable.getInstance().getField(CustomerVirtualStoreTable.IDX_REFERENCIA));

		Vector refAttrs = new Vector();
		// The store reference row is written for both new and reused personas, linking this
		// store's term to the key.
		refAttrs.add(customerKey); refAttrs.add(owner);
		refAttrs.add(new TextValue(term));
		DatabaseSession.getInstance().firstRecord(CustomerVirtualStoreTable.getInstance(), refFields, refAttrs, false);

		// cache
		cachedCustomers.put(term, customerKey);
		return customerKey;
	}

	/**
	 * Returns the customer key for the given reference, creating the customer if not cached.
	 */
	private LongValue findCustomer(String term) {
		// A cached key is returned as is, without asking the source.
		if (cachedCustomers.containsKey(term)) {
			return (LongValue)cachedCustomers.get(term);
		}
		return loadCustomer(term);
	}

	/**
	 * Resolves a store reference to an article key: first the cache, then an existing article
	 * whose code equals alt, and only then a new article from createSale.
	 */
	private LongValue findOrCreateArticle(String term, String alt) {
		if (cachedSales.containsKey(term)) {
			return (LongValue)cachedSales.get(term);
		}

		// see if an article with the alternative code exists
		if (alt != null) {

			Vector cands = new Vector();
			// Matches the article code field against the alternative code text.
			cands.add(new FilterNode(new FilterCondition(Articles.getInstance().getCodeField()),new TextValue(alt)));

			cands = DatabaseSession.getInstance().queryUnsorted(Articles.getInstance(), cands);

			// pick first found if present
			if (!cands.isEmpty()) {

				// With several matches, the first key in the result is linked to the reference.
				LongValue foundKey = (LongValue)cands.firstElement();

				Vector linkFields = new Vector();
				linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.articleColumn));
				linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.storeColumn));
				linkFields.add(ArticleStoreLink.instance().getField(ArticleStoreLink.referenceColumn));

				Vector linkAttrs = new Vector();
				linkAttrs.add(foundKey); linkAttrs.add(owner);
				linkAttrs.add(new TextValue(term));
				DatabaseSession.getInstance().firstRecord(ArticleStoreLink.instance(), linkFields, linkAttrs, false);

				//update or create new cache entry with received key
				cachedSales.put(term, foundKey);

				return foundKey;
			}

			// With no matching code, the article is created just as when alt is null.
			return createSale(term);

		}

		// create new one
		return createSale(term);
	}

	/**
	 * Resolves a payment method name to its key: null or empty gives 0, a cached name gives its
	 * cached key, and any other name goes to createAddress.
	 */
	private LongValue getAddress(String address) {
		if (address == null || address.isEmpty()) {
			return new LongValue(0l);
		}
		if (cachedAddresses.containsKey(address)) {
			return (LongValue)cachedAddresses.get(address);
		}
		return createAddress(address);
	}

	private LongValue createAddress(String address) {

		Vector cands = new Vector();
		cands.add(PaymentMethodTable.getInstance().getField(0));
		
		Vector vals = new Vector();
		vals.add(new TextValue(address));
		
		
		// Only field 0 is passed, with the flag true, and the returned key is cached so the same
		// name reaches firstRecord once per session.
		LongValue key = DatabaseSession.getInstance().firstRecord(PaymentMethodTable.getInstance(), cands, vals,true);
		
		cachedAddresses.put(address, key);
		return key;
	}

	/**
	 * Writes one order and its lines for the given term; loadOrderData must return data, since its
	 * fields are read without a null check.
	 */
	final void saveOrder(String order) {

		// query source data
		Vector orderFields = new Vector();
		// These eleven fields pair with orderAttrs: warehouse, term, date, customer, payment
		// method, two address lines, city, postcode, phone, reference.
		orderFields.add(OrderDocument.getStandardInstance().getField(0));
		orderFields.add(OrderDocument.getStandardInstance().getField(9));
		orderFields.add(OrderDocument.getStandardInstance().getField(1));
		orderFields.add(OrderDocument.getStandardInstance().getField(3));
		orderFields.add(OrderDocument.getStandardInstance().getField(6));
		orderFields.add(OrderDocument.getStandardInstance().getField(36));
		orderFields.add(OrderDocument.getStandardInstance().getField(37));
		orderFields.add(OrderDocument.getStandardInstance().getField(38));
		orderFields.add(OrderDocument.getStandardInstance().getField(40));
		orderFields.add(OrderDocument.getStandardInstance().getField(42));
		orderFields.add(OrderDocument.getStandardInstance().getField(50));

		Vector lineFields = new Vector();
		// These seven fields pair with lineAttrs: order key, article, quantity, price,
		// description, ordinal, discount.
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(0));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(1));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(2));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(3));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(10));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(12));
		lineFields.add(PedidosLineasView.getPedidosLineas().getField(6));

		OrderData search = loadOrderData(order);

		Vector orderAttrs = new Vector();
		orderAttrs.add(warehouse);
		orderAttrs.add(new TextValue(order));

		orderAttrs.add(search.date);
		// The customer is found or created before the order row is written, so the order gets a
		// persona key or the cash-sale default.
		orderAttrs.add(findCustomer(search.customerId));


		// A missing payment name gives key 0.
		orderAttrs.add(getAddress(search.payment));
		orderAttrs.add(new TextValue(search.address1));
		orderAttrs.add(new TextValue(search.address2));
		orderAttrs.add(new TextValue(search.city));
		orderAttrs.add(new TextValue(search.postcode));
		orderAttrs.add(new TextValue(search.phone));
		orderAttrs.add(new TextValue(search.reference));

		// Every line row refers to this key, and at the end it is cached under the term, so the
		// worker skips this order on later runs in the session.
		LongValue key = DatabaseSession.getInstance().firstRecord(
				OrderDocument.getStandardInstance(), orderFields, orderAttrs, true);

		int p = 1; // ordinal para numerar lineas
		for(DocumentLine line : (Vector<DocumentLine>) search.lines) {
			// The discount is the difference between gross and net relative to net, as given by
			// divideToMicros, divided by 100, rounded and read back with the VAT decimals; equal
			// gross and net give 0.
			Long percAux = Math.round(FixedPointMath.divideToMicros((line.grossAmount - line.netAmount)
					, line.netAmount).longValue()/100.0);
			CurrencyValue discount = FixedPointMath.fromCents(percAux, vatDecimals);		
			
			Vector lineAttrs = new Vector();
			lineAttrs.add(key);
			// Articles not yet known are created here, so saving an order can also import articles
			// and images.
			lineAttrs.add(findOrCreateArticle(line.articleCode, line.altCode));
			lineAttrs.add(FixedPointMath.fromMicros(line.quantity, quantityDecimals));
			// Gross is stored when prices include VAT, net otherwise.
			if (vatIncluded) {
				lineAttrs.add(FixedPointMath.fromMicros(line.grossAmount,priceDecimals));
			} else {
				lineAttrs.add(FixedPointMath.fromMicros(line.netAmount,priceDecimals));				
			}
			lineAttrs.add(new TextValue(line.description));
			// Lines are numbered from 1 in source order.
			lineAttrs.add(new IntValue(p++));
			lineAttrs.add(discount);
			DatabaseSession.getInstance().firstRecord(PedidosLineasView.getPedidosLineas(), lineFields, lineAttrs,false);
		}

		// add shipping cost 
		if (search.shippingGross != 0) {
			// Shipping becomes an extra line only when its gross amount is non-zero, and its
			// discount is derived as for product lines.
			Long percAux = Math.round(FixedPointMath.divideToMicros((search.shippingGross - search.shippingNet)
					, search.shippingNet).longValue()/100.0);
			CurrencyValue discount = FixedPointMath.fromCents(percAux, vatDecimals);
			
			Vector lineAttrs = new Vector();
			lineAttrs.add(key);
			
			// The configured shipping article is used instead of a looked-up one.
			lineAttrs.add(ValueCache.getByName("articulo_portes"));
			// 1000000 is in the same scale as line.quantity, so it is converted the same way.
			lineAttrs.add(FixedPointMath.fromMicros(1000000L,quantityDecimals));
			if (vatIncluded) {
				lineAttrs.add(FixedPointMath.fromMicros(search.shippingGross,priceDecimals));
			} else {
				lineAttrs.add(FixedPointMath.fromMicros(search.shippingNet,priceDecimals));
			}
			lineAttrs.add(new TextValue(Messages.get("envio")));
			// p is already one past the last product line, so after three lines the shipping line
			// gets 4.
			lineAttrs.add(new IntValue(p));
			lineAttrs.add(discount);

			DatabaseSession.getInstance().firstRecord(PedidosLineasView.getPedidosLineas(), lineFields, lineAttrs,false);
			
		}

		// update cache as well to avoid dupes
		cachedPayments.put(order, key);
	}

	/**
	 * Returns the source's order terms; the worker passes each one to saveOrder as a String.
	 */
	public abstract Vector getTotals();

	/**
	 * Returns customer references; the worker passes each one to findCustomer as a String.
	 */
	public abstract Vector getSummaries();

	/**
	 * Returns article rows as CalculationResult pairs: the store reference first, then the
	 * alternative code, which may be null.
	 */
	public abstract Vector getRows();

	/**
	 * Obtains article header data given a reference code.
	 * @param reference
	 * @return the header data, <tt>null</tt> if not available
	 */
	public abstract DocumentHeader loadHeader(String reference);

	/**
	 * Retrieves customer data given a source-specific search term.
	 * @param code
	 * @return the customer data, <tt>null</tt> if not available
	 */
	public abstract CustomerData loadCustomerData(String code);

	/**
	 * Retrieves order data given search term.
	 * @param code
	 * @return in-memory data representation for saving 
	 */
	public abstract OrderData loadOrderData(String code);


	/**
	 * Worker thread of synchronize(): downloads the parts the user ticked, articles (getRows),
	 * customers (getSummaries) and orders (getTotals, only with a warehouse), one main progress
	 * step each, and closes the dialog at the end. Stops between records when cancelled.
	 */
	static class totalsPanel extends Thread {
		/**
		 * The builder whose caches and methods the thread uses.
		 */
		final SalesBuilder owner;
		final CheckBoxPanel articles, customers, orders;
		final ProgressDialog dialog;

		totalsPanel(SalesBuilder owner, String name, CheckBoxPanel articles, ProgressDialog dialog,
				CheckBoxPanel customers, CheckBoxPanel orders) {
			super(name);
			this.owner = owner;
			this.articles = articles;
			this.dialog = dialog;
			this.customers = customers;
			this.orders = orders;
		}

		@Override
		public void run() {
			// Orders run only if ticked and a warehouse exists, matching the check in synchronize.
			boolean withOrders = orders.isChecked() && !owner.warehouse.isEmpty2();
			// The main bar gets one step per chosen part; for example, articles and customers
			// ticked with no warehouse give 2.
			dialog.setProgress((articles.isChecked() ? 1 : 0) + (customers.isChecked() ? 1 : 0) + (withOrders ? 1 : 0));
			try {
				// Parts run in a fixed order: articles, then customers, then orders.
				if (articles.isChecked()) {
					// Each row holds the store reference and, when the store gives one, the
					// article code to link to.
					Vector rows = part(owner.getRows(), "articulos");
					// Cancellation is checked before each record, so the record in progress is
					// finished first.
					for (int i = 0; i < rows.size() && !dialog.isCancelled(); i++) {
						CalculationResult row = (CalculationResult) rows.get(i);
						owner.findOrCreateArticle((String) row.getFirst(), (String) row.getSecond());
						dialog.resetSubProgress();
					}
					dialog.reset();
				}
				if (customers.isChecked()) {
					Vector ids = part(owner.getSummaries(), "clientes");
					for (int i = 0; i < ids.size() && !dialog.isCancelled(); i++) {
						owner.findCustomer((String) ids.get(i));
						dialog.resetSubProgress();
					}
					dialog.reset();
				}
				if (withOrders) {
					Vector ids = part(owner.getTotals(), "pedidos");
					for (int i = 0; i < ids.size() && !dialog.isCancelled(); i++) {
						// Orders already saved for this warehouse are not saved again.
						if (!owner.cachedPayments.containsKey(ids.get(i))) {
							owner.saveOrder((String) ids.get(i));
						}
						dialog.resetSubProgress();
					}
					dialog.reset();
				}
			} catch (Exception e) {
				// Any exception ends the remaining parts and is only printed; the finally block
				// still closes the dialog.
				e.printStackTrace();
			} finally {
				dialog.close();
			}
		}

		/** Shows which part is being downloaded and sizes the sub bar to its records. */
		private Vector part(Vector records, String key) {
			dialog.setMessage(Messages.get(key));
			dialog.advance(records.size());
			return records;
		}
	}

}
