/*
 * Keeps a supplier's catalogue feed in step with the local article, article-supplier link, image
 * and file tables. createHandler reads one number from the owner's record in the supplier table
 * and picks the handler type from it. The base class answers the feed hooks (getFilter, queryRows,
 * listEntries, listByKeys, isReady, getCount) with null, empty, false or zero results.
 * refreshCatalog matches the rows of getFilter against the owner's existing links, sends matches
 * to applyUpdates and the rest to buildSyncRows. updateAvailability pages through the owner's
 * links writing stock figures from queryRows, importFiles stores documents not yet recorded, and
 * every method works on the tables cached by the constructor together with the owner key.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.support.callbacks.MessageSink;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.sync.BookImporter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Brand;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

public class CatalogHandler {

	/**
	 * Session used for every query, insert and update; the constructor also fetches all the tables
	 * through its sessionHelper.
	 */
	DatabaseSession dataSource;
	/**
	 * Key of the supplier this handler serves: it filters link rows through link field 1, is
	 * written as the supplier of new link rows, and is compared with article item 68 in
	 * updateAvailability.
	 */
	LongValue ownerKey;

	/**
	 * Tables are fetched once by number from the session. Their roles follow from the columns
	 * written below: stockTable holds article-supplier links with supplier code and purchase
	 * price, orderTable holds extra images per article with a position, and fileTable holds
	 * imported documents.
	 */
	Articles articleTable;
	ArticleSupplierTable stockTable;
	ProveedorTable priceTable;
	ArticleImage orderTable;
	FamilyTable catalogTable;
	Brand categoryTable;
	Images imageTable;
	EmailTable fileTable;

	/**
	 * The names the feed handlers use for dataSource (appContext), for the supplier table
	 * priceTable whose record holds the feed settings (feedContext) and for ownerKey
	 * (feedRepository). Set once with them in the constructor.
	 */
	protected DatabaseSession appContext, AppContext;
	protected ProveedorTable feedContext, FeedContext;
	protected LongValue feedRepository, FeedRepository;

	/**
	 * Protected, so instances come from createHandler or from the handler types it returns. Every
	 * later method reads the tables from these fields instead of asking the session again.
	 */
	protected CatalogHandler(DatabaseSession dataSource, LongValue ownerKey) {
		this.dataSource = dataSource;
		this.ownerKey = ownerKey;
		articleTable = (Articles) dataSource.sessionHelper.getTable(64);
		stockTable = (ArticleSupplierTable) this.dataSource.sessionHelper.getTable(111);
		priceTable = (ProveedorTable) this.dataSource.sessionHelper.getTable(68);
		orderTable = (ArticleImage) this.dataSource.sessionHelper.getTable(23);
		catalogTable = (FamilyTable) this.dataSource.sessionHelper.getTable(75);
		categoryTable = (Brand) this.dataSource.sessionHelper.getTable(181);
		imageTable = (Images) this.dataSource.sessionHelper.getTable(3);
		fileTable = (EmailTable) this.dataSource.sessionHelper.getTable(268);
		// Each pair of aliases is assigned the same object here; assigning one of them later does
		// not change the other.
		appContext = AppContext = dataSource;
		feedContext = FeedContext = priceTable;
		feedRepository = FeedRepository = ownerKey;
	}

	/**
	 * Chooses the handler class for ownerKey from a number stored in the owner's supplier record
	 * (item 15). Cases 3 and 5 and any unlisted number fall back to the base class. The returned
	 * handler gets the same session and owner key.
	 */
	public static CatalogHandler createHandler(DatabaseSession dataSource, LongValue ownerKey) {
		ProveedorTable priceTable = (ProveedorTable) dataSource.sessionHelper.getTable(68);

		Vector conditions = new Vector();
		conditions.add(new FilterCondition(priceTable.getItem(15)));

		// Only the first row is used; an empty result makes Vector.elementAt(0) throw
		// ArrayIndexOutOfBoundsException. The stored number is read as a Long and narrowed to int
		// for the switch.
		Value rowValue = (Value) dataSource.queryByAgent(priceTable, conditions, ownerKey).elementAt(0);

		int agentValue = (int)((Long)rowValue.getValue()).longValue();

		switch (agentValue) {
		case 1:
			return new ApiclientesSource(dataSource, ownerKey);
		case 2:
			return new PurchaseImporter(dataSource, ownerKey);
		case 3:
			return new CatalogHandler(dataSource, ownerKey);
		case 4:
			return new LiderpapelFeedImporter(dataSource, ownerKey);
		case 5:
			return new CatalogHandler(dataSource, ownerKey);
		case 6:
			return new RemoteImporter(dataSource, ownerKey);
		case 7:
			return new BasfExporter(dataSource, ownerKey);
		case 8:
			return new BayerExporter(dataSource, ownerKey);
		case 9:
			return new MylarExporter(dataSource, ownerKey);
		case 10:
			return new SencoExporter(dataSource, ownerKey);
		case 11:
			return new WheeltradeCatalogImport(dataSource, ownerKey);
		case 12:
			return new TyreCatalogImporter(dataSource, ownerKey);
		case 13:
			return new SpacersImporter(dataSource, ownerKey);
		default:
			return new CatalogHandler(dataSource, ownerKey);
		}
	}

	/**
	 * Collects item rows from every supplier linked to the article refkey. One query returns, per
	 * link, the article code (column 0), the supplier's code for it (column 1) and the supplier
	 * key (column 2), and each supplier's own handler is then asked with those codes. Example: a
	 * link with supplier code "AB-1" and article code "1001" calls queryRows(["AB-1", "1001"]) on
	 * that supplier's handler.
	 */
	public static Vector loadItems(DatabaseSession dataSource, LongValue refkey) {
		ArticleSupplierTable stockTable = (ArticleSupplierTable) dataSource.sessionHelper.getTable(111);
		Articles articleTable = (Articles) dataSource.sessionHelper.getTable(64);

		FilterList filterList = new FilterList((ListField) stockTable.getField(0), false);

		Vector conditions = new Vector();
		conditions.add(new FilterCondition(articleTable.getItem(1)));
		conditions.add(new FilterCondition(stockTable.getField(4), filterList));
		conditions.add(new FilterCondition(stockTable.getField(1), filterList));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(articleTable.getHelper()), refkey));

		Vector rows = dataSource.queryOrderedFull(articleTable, conditions, filters, 0, null, null, false);
		Vector result = new Vector();
		Vector conditions2;

		CatalogHandler handler;
		int loop;

		for (loop = 0; loop < rows.size(); loop++) {

			// The supplier code goes first, then the article code; blank codes are left out, so
			// the list passed to queryRows can be empty.
			conditions2 = new Vector();

			if (!((Value) ((Vector) rows.elementAt(loop)).elementAt(1)).asText().trim().isEmpty()) {
				conditions2.add(((Value) ((Vector) rows.elementAt(loop)).elementAt(1)).asText().trim());
			}
			if (!((Value) ((Vector) rows.elementAt(loop)).elementAt(0)).asText().trim().isEmpty()) {
				conditions2.add(((Value) ((Vector) rows.elementAt(loop)).elementAt(0)).asText().trim());
			}

			// A new handler, with its own supplier-table query, is created for every link row,
			// even when several rows share a supplier.
			handler = CatalogHandler.createHandler(dataSource, (LongValue) ((Vector) rows.get(loop)).get(2));

			result.addAll(handler.queryRows(conditions2));
		}

		return result;
	}

	public ImportOptions createResult() {
		return new ImportOptions();
	}

	/**
	 * Base version has no feed and returns null. refreshCatalog reads batch.rows from this result,
	 * so a handler used there must return a batch.
	 */
	public ImportBatch getFilter() {
		return null;
	}

	/**
	 * Called with a list of codes by loadItems and with null by updateAvailability, which casts
	 * each element to ItemRow and keys it by its code. Base version returns an empty list.
	 */
	public Vector queryRows(Vector refkeys) {
		return new Vector();
	}

	/**
	 * Returns document ids that importFiles compares, as Strings, with the field 7 text of stored
	 * file records. The base version lists none.
	 */
	public Vector listEntries() {
		return new Vector();
	}

	/**
	 * Returns DocumentRecord entries for the given ids. importFiles calls it only with ids that
	 * have no file record yet.
	 */
	public Vector listByKeys(HashSet refkeys) {
		return new Vector();
	}

	/**
	 * sendStock is the only caller in this class, and it ignores the result.
	 */
	public boolean isReady() {
		return false;
	}

	public int getCount() {
		return 0;
	}

	/**
	 * Inserts every source row that has a non-null code as a new article, in chunks of 1000. Per
	 * chunk, images are downloaded and stored first, then the article rows are written, then extra
	 * image rows, supplier link rows and book data for the new keys. Returns the new article keys
	 * in source order, skipping null-code rows. When the dialog is cancelled, the keys of chunks
	 * already finished are returned.
	 */
	public Vector buildSyncRows(ImportBatch batch, Vector sourcerows, ProgressDialog dialog) {
		int loop;
		int offset;
		int offset2;
		ArticleRow row;
		LongValue key;
		ImageValue imageValue;
		Vector conditions;
		Vector grid;
		Vector rows;
		Vector values;
		Vector images;
		Vector imagecodes;
		// familys maps a family name to its key and categorys maps a brand name to its key. A name
		// missing from either map stores key 0.
		HashMap familys = new HashMap();
		HashMap categorys = new HashMap();
		Vector catrow;
		Vector columns = new Vector();
		Vector columns2;
		Vector result2;
		Vector result3;
		Vector stockrows;
		Vector result = new Vector();
		// Maps an image URL to its stored image key. It is shared by all chunks of this call, so a
		// URL seen again is neither downloaded nor stored twice.
		HashMap hashTable = new HashMap();
		String code;

		// The 32 article columns. Each row's values list below is appended in exactly this order,
		// so adding or moving a column means moving its value as well.
		columns.add(articleTable.getItem(1));
		columns.add(articleTable.getItem(35));
		columns.add(articleTable.getItem(2));
		columns.add(articleTable.getItem(3));
		columns.add(articleTable.getItem(40));
		columns.add(articleTable.getItem(15));
		columns.add(articleTable.getItem(83));
		columns.add(articleTable.getItem(14));
		columns.add(articleTable.getItem(0));
		columns.add(articleTable.getItem(52));
		columns.add(articleTable.getItem(6));
		columns.add(articleTable.getItem(4));
		columns.add(articleTable.getItem(67));
		columns.add(articleTable.getItem(5));
		columns.add(articleTable.getItem(12));
		columns.add(articleTable.getItem(16));
		columns.add(articleTable.getItem(17));
		columns.add(articleTable.getItem(36));
		columns.add(articleTable.getItem(78));
		columns.add(articleTable.getItem(29));
		columns.add(articleTable.getItem(62));
		columns.add(articleTable.getItem(58));
		columns.add(articleTable.getItem(60));
		columns.add(articleTable.getItem(100));
		columns.add(articleTable.getItem(8));
		columns.add(articleTable.getItem(101));
		columns.add(articleTable.getItem(63));
		columns.add(articleTable.getItem(106));
		columns.add(articleTable.getItem(110));
		columns.add(articleTable.getItem(111));
		columns.add(articleTable.getItem(114));
		columns.add(articleTable.getItem(108));

		// Link row columns: article key, supplier, supplier code, description, a fixed 1 and
		// purchase price. They match the order in which stockrows are built below.
		columns2 = new Vector();
		columns2.add(stockTable.getField(0));
		columns2.add(stockTable.getField(1));
		columns2.add(stockTable.getField(4));
		columns2.add(stockTable.getField(8));
		columns2.add(stockTable.getField(5));
		columns2.add(stockTable.getField(2));

		// Extra image rows: article key, image key and position.
		result2 = new Vector();
		result2.add(orderTable.getField(0));
		result2.add(orderTable.getField(2));
		result2.add(orderTable.getField(1));

		conditions = new Vector();
		conditions.add(new FilterCondition(catalogTable.getSelectedItem()));
		conditions.add(new FilterCondition(catalogTable.getHelper()));

		// Families are read in ascending order of the auxiliary field and later puts overwrite
		// earlier ones, so for a duplicated name the key that sorts last wins.
		grid = dataSource.queryFirstSorted(catalogTable, conditions, new Vector(), 0, new FilterCondition(catalogTable.getAuxiliaryField()), SortOrder.ASCENDING);

		for (loop = 0; loop < grid.size(); loop++) {
			catrow = (Vector) grid.elementAt(loop);

			familys.put(((Value) catrow.get(0)).asText(), (LongValue) catrow.get(1));
		}

		conditions = new Vector();
		conditions.add(new FilterCondition(categoryTable.getSelectedItem()));
		conditions.add(new FilterCondition(categoryTable.getHelper()));

		// Brands are read in descending order, so for a duplicated brand name the key with the
		// smallest auxiliary value wins, the opposite rule to families.
		grid = dataSource.queryFirstSorted(categoryTable, conditions, new Vector(), 0, new FilterCondition(categoryTable.getAuxiliaryField()), SortOrder.DESCENDING);

		for (loop = 0; loop < grid.size(); loop++) {
			catrow = (Vector) grid.elementAt(loop);

			categorys.put(((Value) catrow.get(0)).asText(), (LongValue) catrow.get(1));
		}

		// Steps 1000 rows at a time. For example, 2500 source rows give the chunks 0-999,
		// 1000-1999 and 2000-2499.
		for (offset = 0; offset < sourcerows.size(); offset += 1000) {
			rows = new Vector();
			imagecodes = new Vector();

			for (loop = offset; loop < sourcerows.size() && loop < offset + 1000; loop++) {
				row = (ArticleRow) sourcerows.get(loop);

				// Rows without a code are skipped here and in the second pass, which keeps rows,
				// imagecodes and result3 aligned by position.
				if (row.code != null) {

					// Collects this row's image keys in feed order. The first entry becomes the
					// article's main image and the rest become orderTable rows.
					Vector temp = new Vector();

					//Check if this image exists
					for (Iterator iterator = row.images.iterator(); iterator.hasNext();) {

						TextValue key2 = (TextValue) iterator.next();

						// A URL already stored in this call is reused at once, without the size
						// test below.
						if (hashTable.containsKey(key2.getText())) {
							temp.add((LongValue) hashTable.get(key2.getText()));
							continue;
						}

						imageValue = HttpConnector.getObjectWithHeaders(key2.getText(), batch.headers);

						if (imageValue == null) continue;

						if (imageValue.image != null) {

							// The first image kept for a row is stored whatever its size; later
							// ones are stored only when both sides exceed 150 pixels. Example: a
							// 100x400 image is kept as the first image but dropped as the second.
							if (temp.isEmpty() || Math.min(imageValue.image.getIconWidth(), imageValue.image.getIconHeight()) > 150) {

								images = new Vector();
								images.add(imageTable.getField(0));

								values = new Vector();
								values.add(imageValue);

								temp.add(dataSource.firstRecord(imageTable, images, values, true));

								hashTable.put(key2.getText(), (LongValue) temp.get(temp.size()-1));
							}
						}
					}

					values = new Vector();

					// The article code is articleCode when the feed gives one, otherwise the
					// supplier code.
					if (row.articleCode != null) {
						values.add(row.articleCode);
					} else {
						values.add(row.code);
					}

					values.add(row.manufacturerRef);
					values.add(row.secondRef);

					// Without a barcode, the supplier code is used when it is a valid EAN-13
					if (row.barcode.isEmpty2()) {
						code = row.code.asText();
						// The code must have exactly 13 characters and its last character must
						// equal the check digit computed from the first 12. Otherwise the empty
						// barcode itself is stored.
						if (code.length() == 13 && code.charAt(code.length() - 1) == CodeGenerator.checkDigit(code.substring(0, code.length() - 1))) {
							values.add(row.code);
						} else {
							values.add(row.barcode);
						}
					} else {
						values.add(row.barcode);
					}

					values.add(row.discontinued);

					// An unmatched family name stores key 0, while the name itself is still
					// written to its own column.
					key = (LongValue) familys.get(row.family.getText());

					if (key != null) {
						values.add(key);
					} else {
						values.add(new LongValue(0L));
					}

					values.add(row.family);
					values.add(row.weight);
					values.add(row.description);
					values.add(row.annotation);
					values.add(row.detailedDescription);
					values.add(row.brand);

					// An empty brand skips the lookup and stores key 0.
					if (!row.brand.isEmpty2()) {

						key = (LongValue) categorys.get(row.brand.getText());

						if (key != null) {
							values.add(key);
						} else {
							values.add(new LongValue(0L));
						}
					} else {
						values.add(new LongValue(0L));
					}

					values.add(row.model);
					values.add(row.packaging);

					values.add(row.salePrice);
					values.add(row.retailPrice);
					values.add(row.vatRate);
					values.add(row.updatedAt);
					values.add(row.costPrice);

					values.add(row.height);
					values.add(row.front);
					values.add(row.depth);
					values.add(row.diameter);

					// The main image column gets the first kept image key, or 0 when no image was
					// stored.
					if (temp.size() > 0) {
						values.add((Value) temp.get(0));
					} else {
						values.add(new LongValue(0L));
					}

					values.add(row.diameter2);
					values.add(row.volume);
					values.add(row.color);
					values.add(row.link);
					values.add(row.keywords);
					values.add(row.specifications);
					values.add(row.comments);
					rows.add(values);

					imagecodes.add(temp);
				}
			}

			// Inserts the whole chunk in one call. result3 is read by position below, so it must
			// hold one key per entry of rows, in the same order.
			result3 = dataSource.queryAll(articleTable, columns, rows, true);
			result.addAll(result3);

			images = new Vector(); //To be used as orders
			stockrows = new Vector(); //To be used as stock

			// offset2 indexes rows, imagecodes and result3, and it advances only for rows that
			// have a code.
			offset2 = 0;

			for (loop = offset; loop < sourcerows.size() && loop < offset + 1000; loop++) {

				row = (ArticleRow) sourcerows.get(loop);

				if (row.code != null) {

					//Setup orders for this
					for (int loop2 = 1; loop2 < ((Vector)imagecodes.get(offset2)).size(); loop2++) {
						values = new Vector();
						values.add((Value) result3.get(offset2));
						values.add((Value) ((Vector)imagecodes.get(offset2)).elementAt(loop2));
						// Positions start at 1 because image 0 is already the article's main
						// image. A row with three kept images gives order rows at positions 1 and
						// 2.
						values.add(new IntValue(loop2));
						images.add(values);
					} values = new Vector();
					
					values.add((Value) result3.get(offset2));
					// The new link ties the inserted article to ownerKey and carries the feed's
					// purchase price.
					values.add(ownerKey);
					
					values.add(row.code);
					values.add(row.description);
					values.add(new IntValue(1));
					values.add(row.purchasePrice);
					stockrows.add(values);

					// Repeats the first pass's barcode choice so the chosen code can be tested for
					// the book prefix.
					if (row.barcode.isEmpty2()) {
						code = row.code.asText();
						if (code.length() == 13 && code.charAt(code.length() - 1) == CodeGenerator.checkDigit(code.substring(0, code.length() - 1))) {
							code = row.code.getText();
						} else {
							code = row.barcode.getText();
						}
					} else {
						code = row.barcode.getText();
					}

					// Codes with the 978 (ISBN) prefix are completed as books
					if ((boolean) dataSource.config.lookup("usar_libros").getValue() && code.startsWith("978")) {
						dataSource.setLogEnabled(false);
						BookImporter.importBookInto(dataSource, (LongValue) result3.get(offset2));
						dataSource.setLogEnabled(true);
					} ++offset2;
				}
			} dataSource.setLogEnabled(false);
			// The extra image rows and link rows of the chunk are written in bulk with logging
			// switched off.
			dataSource.queryAll(orderTable, result2, images, false);
			dataSource.queryAll(stockTable, columns2, stockrows, false);
			dataSource.setLogEnabled(true);

			// Progress advances once per row that has a code. Cancellation is checked only after a
			// chunk is fully written, so a cancelled run keeps whole chunks.
			if (dialog != null) {

				for (loop = offset; loop < sourcerows.size() && loop < offset + 1000; loop++) {
					if (((ArticleRow) sourcerows.get(loop)).code != null) {
						dialog.advance();
					}
				} if (dialog.isCancelled()) {
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Merges feed rows into existing articles in chunks of 1000. articlekeys, sourcerows and
	 * supplierkeys are parallel: index i holds the article key, its feed row and its link key.
	 * Stored text and numeric fields are filled only when empty or zero; discontinued, date, cost
	 * price and, with batch.done, both sale prices follow the feed. Rows with a null code, or
	 * whose key has no stored row, are skipped.
	 */
	public void applyUpdates(ImportBatch batch, Vector sourcerows, Vector articlekeys, Vector supplierkeys, ProgressDialog dialog) {
		int loop;
		int start;
		int offset;
		Vector conditions;
		Vector filters;
		Vector chunkkeys;
		HashMap rows;
		Vector values;
		Vector keyrows, keyrows2;
		Vector values2, rows2;
		Vector stockrows;
		Vector stockcolumns;
		// The 28 updated columns. The read query below lists the same items in the same order plus
		// the row id, so index i of values2 belongs to column i.
		Vector columns = new Vector();
		ArticleRow row;
		HashMap hashTable = new HashMap();

		columns.add(articleTable.getItem(35));
		columns.add(articleTable.getItem(2));
		columns.add(articleTable.getItem(3));
		columns.add(articleTable.getItem(0));
		columns.add(articleTable.getItem(52));
		columns.add(articleTable.getItem(6));
		columns.add(articleTable.getItem(40));
		columns.add(articleTable.getItem(4));
		columns.add(articleTable.getItem(5));
		columns.add(articleTable.getItem(12));
		columns.add(articleTable.getItem(14));
		columns.add(articleTable.getItem(62));
		columns.add(articleTable.getItem(58));
		columns.add(articleTable.getItem(60));
		columns.add(articleTable.getItem(100));
		columns.add(articleTable.getItem(16));
		columns.add(articleTable.getItem(17));
		columns.add(articleTable.getItem(36));
		columns.add(articleTable.getItem(78));
		columns.add(articleTable.getItem(29));
		columns.add(articleTable.getItem(101));
		columns.add(articleTable.getItem(63));
		columns.add(articleTable.getItem(106));
		columns.add(articleTable.getItem(8));
		columns.add(articleTable.getItem(110));
		columns.add(articleTable.getItem(111));
		columns.add(articleTable.getItem(114));
		columns.add(articleTable.getItem(108));

		for (start = 0; start < articlekeys.size(); start += 1000) {

			chunkkeys = new Vector();

			for (offset = start; offset < articlekeys.size() && offset < start + 1000; offset++) {
				chunkkeys.add((LongValue) articlekeys.get(offset));
			} conditions = new Vector();
			conditions.add(new FilterCondition(articleTable.getItem(35)));
			conditions.add(new FilterCondition(articleTable.getItem(2)));
			conditions.add(new FilterCondition(articleTable.getItem(3)));
			conditions.add(new FilterCondition(articleTable.getItem(0)));
			conditions.add(new FilterCondition(articleTable.getItem(52)));
			conditions.add(new FilterCondition(articleTable.getItem(6)));
			conditions.add(new FilterCondition(articleTable.getItem(40)));
			conditions.add(new FilterCondition(articleTable.getItem(4)));
			conditions.add(new FilterCondition(articleTable.getItem(5)));
			conditions.add(new FilterCondition(articleTable.getItem(12)));
			conditions.add(new FilterCondition(articleTable.getItem(14)));
			conditions.add(new FilterCondition(articleTable.getItem(62)));
			conditions.add(new FilterCondition(articleTable.getItem(58)));
			conditions.add(new FilterCondition(articleTable.getItem(60)));
			conditions.add(new FilterCondition(articleTable.getItem(100)));
			conditions.add(new FilterCondition(articleTable.getItem(16)));
			conditions.add(new FilterCondition(articleTable.getItem(17)));
			conditions.add(new FilterCondition(articleTable.getItem(36)));
			conditions.add(new FilterCondition(articleTable.getItem(78)));
			conditions.add(new FilterCondition(articleTable.getItem(29)));
			conditions.add(new FilterCondition(articleTable.getItem(101)));
			conditions.add(new FilterCondition(articleTable.getItem(63)));
			conditions.add(new FilterCondition(articleTable.getItem(106)));
			conditions.add(new FilterCondition(articleTable.getItem(8)));
			conditions.add(new FilterCondition(articleTable.getItem(110)));
			conditions.add(new FilterCondition(articleTable.getItem(111)));
			conditions.add(new FilterCondition(articleTable.getItem(114)));
			conditions.add(new FilterCondition(articleTable.getItem(108)));
			conditions.add(new FilterCondition(articleTable.getHelper()));

			filters = new Vector();
			// Reads only this chunk's articles, selected by row id.
			filters.add(new FilterNode(new FilterCondition(articleTable.getHelper()), chunkkeys));

			values = dataSource.queryOrderedFlagFull(articleTable, conditions, filters, 0, null, null, false, false, false);

			rows = new HashMap();

			//The last element is the row id

			for (loop = 0; loop < values.size(); loop++) {
				values2 = (Vector) values.elementAt(loop);
				// Each row is stored under the Long value of its id, and the id is then removed,
				// leaving exactly the 28 column values.
				rows.put((Long) ((Value) values2.lastElement()).getValue(), values2);
				values2.removeElementAt(values2.size() - 1);
			}

			//Perform updates

			keyrows = new Vector();
			rows2 = new Vector();
			keyrows2 = new Vector();
			stockrows = new Vector();
			for (loop = start; loop < articlekeys.size() && loop < start + 1000; loop++) {
				row = (ArticleRow) sourcerows.get(loop);
				if (row.code != null) {
					// Looked up by the key's Long value. A key with no stored row yields null, and
					// that row is skipped.
					values2 = (Vector) rows.get(((LongValue) articlekeys.get(loop)).getValue());
					if (values2 != null) {
						values = new Vector();

						// The text rule repeated below keeps the stored value unless it is empty
						// and the feed has one. Example: an empty stored brand takes the feed
						// brand, while a stored brand is kept even when the feed brand differs.
						if (((Value) values2.elementAt(0)).isEmpty2() && !row.manufacturerRef.isEmpty2())
							values.add(row.manufacturerRef);
						else
							values.add(((Value) values2.elementAt(0)));

						if (((Value) values2.elementAt(1)).isEmpty2() && !row.secondRef.isEmpty2())
							values.add(row.secondRef);
						else
							values.add(((Value) values2.elementAt(1)));

						if (((Value) values2.elementAt(2)).isEmpty2() && !row.barcode.isEmpty2())
							values.add(row.barcode);
						else
							values.add(((Value) values2.elementAt(2)));

						if (((Value) values2.elementAt(3)).isEmpty2() && !row.description.isEmpty2())
							values.add(row.description);
						else
							values.add(((Value) values2.elementAt(3)));

						if (((Value) values2.elementAt(4)).isEmpty2() && !row.annotation.isEmpty2())
							values.add(row.annotation);
						else
							values.add(((Value) values2.elementAt(4)));

						if (((Value) values2.elementAt(5)).isEmpty2() && !row.detailedDescription.isEmpty2())
							values.add(row.detailedDescription);
						else
							values.add(((Value) values2.elementAt(5)));

						// Discontinued always ends as the feed value, because when the two are
						// equal the stored value is the same.
						if (!((Value) values2.elementAt(6)).equals(row.discontinued))
							values.add(row.discontinued);
						else
							values.add(((Value) values2.elementAt(6)));

						if (((Value) values2.elementAt(7)).isEmpty2() && !row.brand.isEmpty2())
							values.add(row.brand);
						else
							values.add(((Value) values2.elementAt(7)));

						if (((Value) values2.elementAt(8)).isEmpty2() && !row.model.isEmpty2())
							values.add(row.model);
						else
							values.add(((Value) values2.elementAt(8)));
						if (((Value) values2.elementAt(9)).isEmpty2() && !row.packaging.isEmpty2())
							values.add(row.packaging);
						else
							values.add(((Value) values2.elementAt(9)));

						// Numeric columns are read as Long and count as empty at 0. Example: a
						// stored weight of 0 with a feed weight of 2.5 takes 2.5, while any
						// non-zero stored weight is kept.
						if (((Long) ((Value) values2.elementAt(10)).getValue()).longValue() == 0 && row.weight.getAmount() != 0) {
							values.add(row.weight);
						} else {
							values.add(((Value) values2.elementAt(10)));
						}
						if (((Long) ((Value) values2.elementAt(11)).getValue()).longValue() == 0 && row.height.getAmount() != 0) {
							values.add(row.height);
						} else {
							values.add(((Value) values2.elementAt(11)));
						}
						if (((Long) ((Value) values2.elementAt(12)).getValue()).longValue() == 0 && row.front.getAmount() != 0) {
							values.add(row.front);
						} else {
							values.add(((Value) values2.elementAt(12)));
						}
						if (((Long) ((Value) values2.elementAt(13)).getValue()).longValue() == 0 && row.depth.getAmount() != 0) {
							values.add(row.depth);
						} else {
							values.add(((Value) values2.elementAt(13)));
						}
						if (((Long) ((Value) values2.elementAt(14)).getValue()).longValue() == 0 && row.diameter.getAmount() != 0) {
							values.add(row.diameter);
						} else {
							values.add(((Value) values2.elementAt(14)));
						}
						// When batch.done is true, cost and sale prices are always taken
						// from the row; otherwise only when the stored one is zero and the
						// incoming one is not.
						if (batch.done || (((Long) ((Value) values2.elementAt(15)).getValue()).longValue() == 0 && row.salePrice.getAmount() != 0)) {
							values.add(row.salePrice);
						} else {
							values.add(((Value) values2.elementAt(15)));
						}
						if (batch.done || (((Long) ((Value) values2.elementAt(16)).getValue()).longValue() == 0 && row.retailPrice.getAmount() != 0)) {
							values.add(row.retailPrice);
						} else {
							values.add(((Value) values2.elementAt(16)));
						}
						if (((Long) ((Value) values2.elementAt(17)).getValue()).longValue() == 0 && row.vatRate.getAmount() != 0) {
							values.add(row.vatRate);
						} else {
							values.add(((Value) values2.elementAt(17)));
						}
						// The date and cost price follow the feed whenever it has a value, even
						// over a stored value.
						if (row.updatedAt.isNotEmpty()) {
							values.add(row.updatedAt);
						} else {
							values.add(((Value) values2.get(18)));
						}
						if (row.costPrice.isNotEmpty()) {
							values.add(row.costPrice);
						} else {
							values.add(((Value) values2.get(19)));
						}
						if (((Long) ((Value) values2.elementAt(20)).getValue()).longValue() == 0 && row.diameter2.getAmount() != 0) {
							values.add(row.diameter2);
						} else {
							values.add(((Value) values2.elementAt(20)));
						}
						if (((Long) ((Value) values2.elementAt(21)).getValue()).longValue() == 0 && row.volume.getAmount() != 0) {
							values.add(row.volume);
						} else {
							values.add(((Value) values2.elementAt(21)));
						}
						if (((Value) values2.elementAt(22)).isEmpty2() && !row.color.isEmpty2()) {
							values.add(row.color);
						} else {
							values.add(((Value) values2.elementAt(22)));
						}
						// A new main image is looked for only when none is stored and the feed
						// lists at least one URL.
						if (((Value) values2.get(23)).isEmpty2() && row.images.size() > 0) {

							LongValue key2 = null;
							ImageValue imageValue = null;

							//Check if this image exists
							for (Iterator iterator = row.images.iterator(); iterator.hasNext();) {

								TextValue key3 = (TextValue) iterator.next();

								// A cached URL ends the search with its key. Only images whose
								// smaller side exceeds 150 pixels enter this cache.
								if (hashTable.containsKey(key3.getText())) {
									key2 = (LongValue) hashTable.get(key3.getText());
									break;
								}

								imageValue = HttpConnector.getObjectWithHeaders(key3.getText(), batch.headers);

								if (imageValue == null) continue;

								if (imageValue.image != null) {

									// The loop stores the first image whose smaller side exceeds
									// 150 pixels and stops there. Smaller ones are only remembered
									// through imageValue.
									if (Math.min(imageValue.image.getIconWidth(), imageValue.image.getIconHeight()) > 150) {

										Vector columnsIMG2 = new Vector();
										columnsIMG2.add(imageTable.getField(0));

										Vector valuesIMG2 = new Vector();
										valuesIMG2.add(imageValue);

										key2 = dataSource.firstRecord(imageTable, columnsIMG2, valuesIMG2, true);

										hashTable.put(key3.getText(), key2);
										break;
									}
								}
							}

							// No image was large enough: the last one fetched is stored anyway
							if (imageValue != null && imageValue.image != null && key2 == null) {

								Vector columnsIMG2 = new Vector();
								columnsIMG2.add(imageTable.getField(0));

								Vector valuesIMG2 = new Vector();
								valuesIMG2.add(imageValue);

								key2 = dataSource.firstRecord(imageTable, columnsIMG2, valuesIMG2, true);
							}

							// When no usable image was found, the stored value is kept.
							if (key2 != null)
								values.add(key2);
							else
								values.add(((Value) values2.get(23)));

						} else {
							values.add(((Value) values2.get(23)));
						}
						if (((Value) values2.elementAt(24)).isEmpty2() && !row.link.isEmpty2()) {
							values.add(row.link);
						} else {
							values.add(((Value) values2.elementAt(24)));
						}
						if (((Value) values2.elementAt(25)).isEmpty2() && !row.keywords.isEmpty2()) {
							values.add(row.keywords);
						} else {
							values.add(((Value) values2.elementAt(25)));
						}
						if (((Value) values2.elementAt(26)).isEmpty2() && !row.specifications.isEmpty2()) {
							values.add(row.specifications);
						} else {
							values.add(((Value) values2.elementAt(26)));
						}
						if (((Value) values2.elementAt(27)).isEmpty2() && !row.comments.isEmpty2()) {
							values.add(row.comments);
						} else {
							values.add(((Value) values2.elementAt(27)));
						}

						keyrows.add((LongValue) articlekeys.get(loop));
						rows2.add(values);

						// The link's purchase price (link field 2) is updated only when the feed
						// gives one, using the link key at the same index.
						if (row.purchasePrice.isNotEmpty()) {
							keyrows2.add((LongValue) supplierkeys.get(loop));
							stockrows.add(new Vector());
							((Vector) stockrows.lastElement()).add(row.purchasePrice);
						}
					}
				}
			}
			// All merged rows of the chunk are written in one call. keyrows and rows2 stay aligned
			// because both are appended together.
			dataSource.updateAll(articleTable, keyrows, columns, rows2);

			if (!keyrows2.isEmpty()) {
				dataSource.setLogEnabled(false);
				stockcolumns = new Vector();
				stockcolumns.add(stockTable.getField(2));
				dataSource.updateAll(stockTable, keyrows2, stockcolumns, stockrows);
				dataSource.setLogEnabled(true);
			} if (dialog != null) {

				// Progress counts rows with a code over the same index range; cancellation is
				// checked after the chunk's writes are done.
				for (loop = start; loop < sourcerows.size() && loop < start + 1000; loop++) {
					if (((ArticleRow) sourcerows.get(loop)).code != null) {
						dialog.advance();
					}
				} if (dialog.isCancelled()) {
					return;
				}
			}
		}
	}

	/**
	 * Looks up an article either through a link of this owner whose supplier code equals code, or
	 * by the article's own code (item 1). Returns the first key found, or null when none matches.
	 */
	public LongValue findByCode(String code) {
		Vector result;
		FilterList filterList = new FilterList((ListField) stockTable.getField(0), false);

		Vector filters3 = new Vector();
		// The node made from 6 holds both alternatives; the node made from 7 groups the owner and
		// supplier-code conditions.
		filters3.add(new FilterNode(6));
		((FilterNode) filters3.lastElement()).children.add(new FilterNode(7));
		((FilterNode) ((FilterNode) filters3.lastElement()).children.lastElement()).children.add(new FilterNode(new FilterCondition(stockTable.getField(1), filterList), ownerKey));
		((FilterNode) ((FilterNode) filters3.lastElement()).children.lastElement()).children.add(new FilterNode(new FilterCondition(stockTable.getField(4), filterList), new TextValue(code)));

		((FilterNode) filters3.lastElement()).children.add(new FilterNode(new FilterCondition(articleTable.getItem(1)), new TextValue(code)));

		result = dataSource.queryIndexedDefault(articleTable, filters3, 1);

		return result.size() > 0 ? (LongValue) result.firstElement() : null;
	}

	/**
	 * Refreshes the catalogue from getFilter's batch. Each incoming row is matched to at most one
	 * existing link of this owner; matched rows update their article through applyUpdates and
	 * unmatched rows are inserted by buildSyncRows. With simulate set, matched rows are left
	 * unchanged, but unmatched ones are still passed to buildSyncRows.
	 */
	public void refreshCatalog(MessageSink sink, boolean simulate) {

		int loop;
		HashMap hashTable = new HashMap();
		Vector vector, values;
		ArticleRow row;
		Vector filters3;
		ImportBatch batch;
		Vector pricinglinks, grid;
		ArticleRow pricingrow;
		Vector conditions;

		if (sink != null) {
			sink.show(Messages.get("catalogo") + ": " + Messages.get("iniciar"));
		}

		batch = getFilter();

		// Keyed by code text, so a duplicate code keeps the later row.
		for (loop = 0; loop < batch.rows.size(); loop++) {
			row = (ArticleRow) batch.rows.elementAt(loop);
			hashTable.put(row.code.asText(), row);
		}

		FilterList filterList = new FilterList((ListField) stockTable.getField(0), true);

		// Columns per link: article key (0), article code (1), supplier code (2) and link key (3),
		// ordered by article key.
		pricinglinks = new Vector();
		pricinglinks.add(new FilterCondition(articleTable.getHelper(), filterList));
		pricinglinks.add(new FilterCondition(articleTable.getItem(1), filterList));
		pricinglinks.add(new FilterCondition(stockTable.getField(4)));
		pricinglinks.add(new FilterCondition(stockTable.getField()));

		filters3 = new Vector();
		filters3.add(new FilterNode(new FilterCondition(stockTable.getField(1)), ownerKey));

		grid = dataSource.queryOrderedFull(stockTable, pricinglinks, filters3, 0, (FilterCondition) pricinglinks.firstElement(), SortOrder.ASCENDING, false);

		conditions = new Vector();
		pricinglinks = new Vector();
		values = new Vector();

		for (loop = 0; loop < grid.size(); loop++) {
			vector = (Vector) grid.elementAt(loop);

			pricingrow = null;

			// The supplier code is tried before the article code. The match is removed from the
			// map, so a second link with the same code finds nothing and the row is not inserted
			// as new as well.
			if (hashTable.containsKey(((Value) vector.elementAt(2)).asText())) {

				pricingrow = (ArticleRow) hashTable.get(((Value) vector.elementAt(2)).asText());
				hashTable.remove(((Value) vector.elementAt(2)).asText());
			} else if (hashTable.containsKey(((Value) vector.elementAt(1)).asText())) {

				pricingrow = (ArticleRow) hashTable.get(((Value) vector.elementAt(1)).asText());
				hashTable.remove(((Value) vector.elementAt(1)).asText());
			}

			// conditions, pricinglinks and values are filled together and become applyUpdates'
			// parallel article keys, rows and link keys.
			if (pricingrow != null && !simulate) {

				conditions.add((LongValue) vector.elementAt(0));

				pricinglinks.add(pricingrow);

				values.add((LongValue) vector.get(3));
			}
		} applyUpdates(batch, pricinglinks, conditions, values, null);

		// What is left in the map had no matching link. HashMap iteration gives these inserts no
		// fixed order, and the returned keys are not used.
		values = new Vector();

		Iterator iterator;

		for (iterator = hashTable.values().iterator(); iterator.hasNext();) {
			values.add(iterator.next());
		} buildSyncRows(batch, values, null);

		if (sink != null) {
			sink.show(Messages.get("catalogo") + ": " + Messages.get("finalizar"));
		}
	}

	/**
	 * Writes feed stock onto this owner's links, 1000 links per page, and sets article item 42
	 * when it disagrees with the stock. Each link gets stock, reserved and a new
	 * CalendarDate(true) in link fields 9, 10 and 11; links with no matching feed row get 0 and 0.
	 */
	public void updateAvailability(MessageSink sink, ProgressDialog dialog) {

		int loop;
		long offset;
		HashSet hashTable;
		HashMap hashTable2 = new HashMap();
		Vector vector, values, vector3;
		ItemRow row;
		Vector rows, keyrows;
		DecimalValue decimal;
		DecimalValue decimal2;
		boolean flag;
		Vector values2;
		Vector columns;
		Vector pricinglinks, grid;
		Vector pricingrow;
		Vector filters2;
		Vector filters3;

		if (sink != null) {
			sink.show(Messages.format("actualizar1", new String[] { Messages.get("disponibilidad") }) + ": " + Messages.get("iniciar"));
		}

		// The feed's item rows are keyed by code; a duplicate code keeps the later row.
		values = queryRows(null);

		for (loop = 0; loop < values.size(); loop++) {
			row = (ItemRow) values.elementAt(loop);
			hashTable2.put(row.code.asText(), row);
		}

		FilterList filterList = new FilterList((ListField) stockTable.getField(0), true);

		// Columns per link: article key (0), article code (1), supplier code (2), item 42 (3),
		// link key (4) and item 68 (5).
		pricinglinks = new Vector();
		pricinglinks.add(new FilterCondition(articleTable.getHelper(), filterList));
		pricinglinks.add(new FilterCondition(articleTable.getItem(1), filterList));
		pricinglinks.add(new FilterCondition(stockTable.getField(4)));
		pricinglinks.add(new FilterCondition(articleTable.getItem(42), filterList));
		pricinglinks.add(new FilterCondition(stockTable.getField()));
		pricinglinks.add(new FilterCondition(articleTable.getItem(68), filterList));

		filters3 = new Vector();
		filters3.add(new FilterNode(new FilterCondition(stockTable.getField(1)), ownerKey));
		// This filter's value is replaced on every page with the last link key read, and each page
		// is sorted by the link key in column 4.
		filters3.add(new FilterNode(new FilterCondition(stockTable.getField()), new LongValue(0L), 8));

		if (dialog != null) {
			// The progress total is the number of links passing both filters, counted once before
			// the first page.
			dialog.setMessage(dataSource.countFor(stockTable, filters3));
		}

		vector = new Vector();
		vector.add(articleTable.getItem(42));

		columns = new Vector();
		columns.add(stockTable.getField(9));
		columns.add(stockTable.getField(10));
		columns.add(stockTable.getField(11));

		offset = 0;

		// Pages of 1000 rows, continuing after the last key read; -1 ends the loop
		do {
			filters2 = new Vector();

			values = new Vector();
			keyrows = new Vector();
			hashTable = new HashSet();

			rows = new Vector();

			((FilterNode) filters3.lastElement()).value = new LongValue(offset);

			grid = dataSource.queryOrderedFull(stockTable, pricinglinks, filters3, 1000, (FilterCondition) pricinglinks.get(4), SortOrder.ASCENDING, false);

			for (loop = 0; loop < grid.size(); loop++) {
				pricingrow = (Vector) grid.elementAt(loop);
				decimal = new DecimalValue(0L, 0);
				decimal2 = new DecimalValue(0L, 0);

				if (hashTable2.containsKey(((Value) pricingrow.get(2)).asText())) {

					decimal = ((ItemRow) hashTable2.get(((Value) pricingrow.get(2)).asText())).stock;
					decimal2 = ((ItemRow) hashTable2.get(((Value) pricingrow.get(2)).asText())).reserved;
				} else if (hashTable2.containsKey(((Value) pricingrow.get(1)).asText())) {

					decimal = ((ItemRow) hashTable2.get(((Value) pricingrow.get(1)).asText())).stock;
					decimal2 = ((ItemRow) hashTable2.get(((Value) pricingrow.get(1)).asText())).reserved;
				}
				// A handler whose feed gives no reserved stock (the supplier documents service)
				// leaves it null: it counts as zero.
				if (decimal2 == null) {
					decimal2 = new DecimalValue(0L, 0);
				}

				// flag is true when stock is positive. Item 42 is written as !flag only when it
				// currently equals flag, item 68 is this owner and the article is not already
				// queued in this page. Example: stock 3 with item 42 true writes false; stock 0
				// with item 42 false writes true.
				flag = decimal.getAmount() > 0;

				if (((Value) pricingrow.get(5)).equals(ownerKey) && ((Boolean) ((Value) pricingrow.get(3)).getValue()).booleanValue() == flag && !hashTable.contains((Long) ((Value) pricingrow.get(0)).getValue())) {

					values2 = new Vector();
					values2.add(new BooleanValue(!flag));

					keyrows.add(values2);
					values.add((LongValue) pricingrow.get(0));

					hashTable.add((Long) ((Value) pricingrow.get(0)).getValue());
				}

				// Every link in the page gets a stock row, matched or not, in the same order as
				// its key in filters2.
				vector3 = new Vector();
				vector3.add(decimal);
				vector3.add(decimal2);
				vector3.add(new CalendarDate(true));

				rows.add(vector3);

				filters2.add((LongValue) pricingrow.get(4));
			}

			// A short page ends the loop. A final page of exactly 1000 costs one more query, which
			// comes back empty.
			if (grid.size() < 1000) {
				offset = -1;
			} else {
				offset = ((Long) ((Value) ((Vector) grid.lastElement()).get(4)).getValue()).longValue();
			}

			//Perform update
			if (!values.isEmpty()) {
				dataSource.updateAll(articleTable, values, vector, keyrows);
			}
			if (!filters2.isEmpty()) {
				dataSource.setLogEnabled(false);
				dataSource.updateAll(stockTable, filters2, columns, rows);
				dataSource.setLogEnabled(true);
			}

			if (dialog != null) {

				for (Iterator iterator2 = grid.iterator(); iterator2.hasNext();) {
					pricingrow = (Vector) iterator2.next();
					dialog.advance();
				} if (dialog.isCancelled()) {
					return;
				}
			}
		}
		while (offset > -1);

		if (sink != null) {
			sink.show(Messages.format("actualizar1", new String[] { Messages.get("disponibilidad") }) + ": " + Messages.get("finalizar"));
		}
	}

	/**
	 * Stores documents from listEntries that have no file record yet. Ids are compared with the
	 * field 7 text of records whose field 2 equals ownerKey, the new ids are fetched with
	 * listByKeys, and each document is inserted with its attachment's text.
	 */
	public void importFiles(MessageSink sink) {

		int loop;

		Vector vector;
		Vector vector3;
		Vector vector4;

		HashSet hashTable;
		DocumentRecord row;

		if (sink != null) {
			sink.show(Messages.format("importar1", new String[] { Messages.format("1API", new String[] { Messages.get("ficheros") }) }) + ": " + Messages.get("iniciar"));
		}

		vector = listEntries();
		vector3 = new Vector();
		vector3.add(new FilterCondition(fileTable.getField(7)));
		vector4 = new Vector();
		vector4.add(new FilterNode(new FilterCondition(fileTable.getField(2)), ownerKey));

		vector3 = dataSource.queryBasic(fileTable, vector3, vector4);

		hashTable = new HashSet();

		for (loop = 0; loop < vector3.size(); loop++) {
			vector4 = (Vector) vector3.elementAt(loop);

			hashTable.add(((Value) vector4.firstElement()).asText());
		}

		// Being a HashSet, it passes each new id once and in no fixed order.
		HashSet hashTable2 = new HashSet();

		for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
			String string = (String) iterator.next();

			if (!hashTable.contains(string)) {
				hashTable2.add(string);
			}
		}

		vector = listByKeys(hashTable2);

		if (vector.size() > 0) {
			Vector columns = new Vector();
			// Insert order: id, parentId, date, description, file text, number and series. Field 7
			// receives row.number, the value that later runs compare with listEntries.
			columns.add(fileTable.getField(0));
			columns.add(fileTable.getField(2));
			columns.add(fileTable.getField(3));
			columns.add(fileTable.getField(5));
			columns.add(fileTable.getField(6));
			columns.add(fileTable.getField(7));
			columns.add(fileTable.getField(9));

			for (Iterator iterator2 = vector.iterator(); iterator2.hasNext();) {
				row = (DocumentRecord) iterator2.next();

				vector3 = new Vector();
				vector3.add(row.id);
				vector3.add(row.parentId);
				vector3.add(row.date);
				vector3.add(row.description);

				// The file's text is read from row.attachment and stored in the record.
				vector3.add(new TextValue(FileDialogs.readTextDefault(row.attachment)));

				vector3.add(row.number);
				vector3.add(row.series);

				// Each document is inserted on its own, and no key is kept.
				dataSource.firstRecord(fileTable, columns, vector3, false);
			}
		}

		if (sink != null) {
			sink.show(Messages.format("importar1", new String[] { Messages.format("1API", new String[] { Messages.get("ficheros") }) }) + ": " + Messages.get("finalizar"));
		}
	}

	/**
	 * Only brackets a call to isReady() with start and finish messages; the returned value is not
	 * used.
	 */
	public void sendStock(MessageSink sink) {

		if (sink != null) {
			sink.show(Messages.format("enviar1", new String[] { Messages.get("existencias") }) + ": " + Messages.get("iniciar"));
		}

		isReady();

		if (sink != null) {
			sink.show(Messages.format("enviar1", new String[] { Messages.get("existencias") }) + ": " + Messages.get("finalizar"));
		}
	}
}
