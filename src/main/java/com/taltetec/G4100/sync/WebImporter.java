/*
 * Lets the user crawl a website into a chosen folder and collects the products found on each page
 * into a map keyed by URL. The map is shown in a filterable table, and records not yet imported
 * can be imported as articles with their largest image. Picking a folder saves the previous map to
 * articulos.dat, loads the new folder's file through a class filter and creates a WebScanner whose
 * SpiderListener feeds each parsed page to parseDocument. A ProgressUpdater thread polls crawler
 * and products to drive the controls. refreshTable, parseDocument, getProduct and the write in
 * saveProducts synchronize on this.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.a.C.b.webscan.WebScanner;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.compile.FilterModel;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ProgressBarPanel;
import com.taltetec.G4100.ui.panels.SliderPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebImporter implements CloseGuard {
	WatermarkedPanel mainPanel = new WatermarkedPanel();
	/**
	 * Stays null until a folder is picked. While it is null, ProgressUpdater hides the progress
	 * bar and refreshTable clears the table. Each folder choice replaces it with a new scanner.
	 */
	WebScanner crawler = null; 
	/**
	 * Raw map from page URL to ProductRecord, null until the first folder choice. It is always
	 * assigned before crawler, so code that first checks crawler for null, as refreshTable and
	 * ProgressUpdater do, finds a map.
	 */
	HashMap products;
	boolean running = true;
	TextFieldPanel folderField = new TextFieldPanel(120);
	/**
	 * Eight header names. refreshTable fills each row in the same order, with the article id at
	 * index 0 and the URL, which is the products key, at index 1.
	 */
	Vector columns = new Vector();
	DataTablePanel2 table; 
	/**
	 * Replaced by a new FilterModel on each refresh while its view is swapped inside resultsPanel,
	 * so handlers read this field rather than keep an older model.
	 */
	FilterModel tableModel;
	WatermarkedPanel resultsPanel;

	public WebImporter() {
		mainPanel.setLayout2(new GridBagLayout());
		WatermarkedPanel pathPanel = new WatermarkedPanel();
		folderField.setEnabled2(false);
		ImageButton selectFolderButton = new ImageButton("comodin.png", ThemeManager.mediumSpacing);
		selectFolderButton.addActionListener3(event -> {
			File selectedDir = FileDialogs.pickDirectory();

			// When no directory is returned, the current folder, map and crawler stay as they are.
			if (selectedDir != null) {
				// The old map must be saved before it is replaced, so a failed save keeps the old
				// folder. saveProducts takes the folder from folderField, which still holds the
				// previous path until setText7 below.
				if (!saveProducts())
					return;
				// The fresh empty map remains when the folder has no articulos.dat or reading it
				// fails.
				products = new HashMap();
				File collectedFile = new File(selectedDir.getAbsolutePath() + "/" + "articulos.dat");
				if (collectedFile.exists()) {
					try {
						// resolveClass is overridden so every class named in the stream passes
						// isProductDataType first. Any other class aborts the read with
						// InvalidClassException.
						ObjectInputStream is = new ObjectInputStream(new FileInputStream(collectedFile)) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								if (!isProductDataType(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Unexpected type in articulos.dat");
								}
								return super.resolveClass(desc);
							}
						};
						products = (HashMap) is.readObject();
						is.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				folderField.setText7(selectedDir.getAbsolutePath());
				// The new scanner's SpiderListener is bound to this panel, so the pages it parses
				// land in the map just loaded. refreshTable then lists that map.
				crawler = new WebScanner(selectedDir, new SpiderListener(this));
				refreshTable();
			}
		});

		pathPanel.addChild(folderField);
		pathPanel.addChild(selectFolderButton);

		WatermarkedPanel controlPanel = new WatermarkedPanel();

		// The slider allows 1 to 8 threads, matching the eight status labels, and starts at 8.
		// threadCountText is a read-only echo of its value.
		SliderPanel threadCountSlider = new SliderPanel();
		threadCountSlider.setMaximum2(8);
		threadCountSlider.setMinimum2(1);
		threadCountSlider.setValue3(8);
		TextFieldPanel threadCountText = new TextFieldPanel(1);
		threadCountText.setText7("8");
		threadCountSlider.addActionListener(event -> {
			threadCountText.setText7(String.valueOf(threadCountSlider.getValue8()));
		});
		threadCountText.setEnabled2(false);

		// Eight labels titled 1 to 8 start as preparado. The whole array and the slider value go
		// to crawler.start2 when play is pressed.
		HelpLabel threadStatusPairLeft[];
		(threadStatusPairLeft = new HelpLabel[8])[0] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[0].setBorder(new StyledTitledBorder("1"));
		threadStatusPairLeft[1] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[1].setBorder(new StyledTitledBorder("2"));
		threadStatusPairLeft[2] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[2].setBorder(new StyledTitledBorder("3"));
		threadStatusPairLeft[3] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[3].setBorder(new StyledTitledBorder("4"));
		threadStatusPairLeft[4] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[4].setBorder(new StyledTitledBorder("5"));
		threadStatusPairLeft[5] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[5].setBorder(new StyledTitledBorder("6"));
		threadStatusPairLeft[6] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[6].setBorder(new StyledTitledBorder("7"));
		threadStatusPairLeft[7] = new HelpLabel(Messages.get("preparado").toUpperCase());
		threadStatusPairLeft[7].setBorder(new StyledTitledBorder("8"));

		ImageButton playControlButton = new ImageButton("play.png", ThemeManager.mediumSpacing);
		playControlButton.addActionListener3(event -> {
			if (crawler != null)
				crawler.start2(threadStatusPairLeft, threadCountSlider.getValue8());
			// Play and the slider are disabled at once. ProgressUpdater enables them again on a
			// later poll once the crawler reports itself idle.
			playControlButton.setEnabled2(false);
			threadCountSlider.setEnabled2(false);
		});
		playControlButton.setEnabled2(false);
		ImageButton controlButton = new ImageButton("pausa.png", ThemeManager.mediumSpacing);

		controlButton.addActionListener3(event -> {
			if (crawler != null)
				crawler.stop();
		});
		controlButton.setEnabled2(false);
		HelpLabel statusText = new HelpLabel(" ");
		ProgressBarPanel progressBar = new ProgressBarPanel(0, " ");
		progressBar.setVisible2(false);
		WatermarkedPanel threadStatusPanel = new WatermarkedPanel();
		threadStatusPanel.setLayout2(new GridBagLayout());
		threadStatusPanel.addChild(progressBar,
				new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		// Two thread status labels per row
		for (int i = 0; i < 8; i += 2) {
			// Row 0 holds the progress bar across both columns, so the label pairs go to rows 1 to
			// 4. For i = 4, labels 5 and 6 land in row 3, columns 0 and 1.
			threadStatusPanel.addChild(threadStatusPairLeft[i],
					new GridBagConstraints(0, i / 2 + 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
			threadStatusPanel.addChild(threadStatusPairLeft[i + 1],
					new GridBagConstraints(1, i / 2 + 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		}
		controlPanel.setLayout2(new GridBagLayout());
		controlPanel.addChild(threadCountSlider,
				new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		controlPanel.addChild(threadCountText,
				new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		controlPanel.addChild(playControlButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		controlPanel.addChild(controlButton,
				new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		controlPanel.addChild(statusText,
				new GridBagConstraints(4, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		controlPanel.addChild(threadStatusPanel,
				new GridBagConstraints(0, 1, 5, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		WatermarkedPanel outputPanel = new WatermarkedPanel();
		columns.add("id");
		columns.add(Messages.get("url"));
		columns.add(Messages.get("referencia"));
		columns.add(Messages.get("nombre"));
		columns.add(Messages.get("descripcion"));
		columns.add(Messages.get("marca"));
		columns.add(Messages.get("precio"));
		columns.add(Messages.get("imagenes"));
		table = new DataTablePanel2(columns, 3);
		table.getTable().setSelectionMode(0);
		// Imported articles open their detail, the others open their image URLs
		table.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
			// The URL in column 1 is the products key. quantity holds the article id set by
			// importProducts, so a value above zero marks the record as imported.
			String url = table.getRow(row).get(1).asText();
			ProductRecord ap = (ProductRecord) products.get(url);
			if (ap.quantity.getValue5().longValue() > 0L) {
				MenuActions.showEntityDetail(Articles.getInstance(), ap.quantity);
			} else {
				Vector<String> urls = ap.tags;
				Iterator<String> urlIterator = urls.iterator();

				while (urlIterator.hasNext()) {
					String u = urlIterator.next();
					DeviceUtils.openUrl(u);
				}
			}

		});
		
		tableModel = new FilterModel(columns, new Vector());
		
		ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		reloadButton.setTooltip(Messages.get("recargar"));
		reloadButton.addActionListener3(event -> refreshTable());
		ImageButton loadButton = new ImageButton("importar.png", ThemeManager.largeSpacing);
		loadButton.setTooltip(Messages.get("importar"));
		loadButton.addActionListener3(event -> importProducts());
		ToolBarPanel buttonBar = new ToolBarPanel(0);
		buttonBar.addChild(reloadButton);
		buttonBar.addChild(loadButton);

		resultsPanel = new WatermarkedPanel();

		resultsPanel.setLayout2(new BorderLayout());
		
		resultsPanel.addChild(buttonBar, "North");
		// The filter view sits above the table, and updateSummary gives the table at most 100 of
		// the model's filtered rows.
		resultsPanel.addChild(tableModel.getView(), "Center");
		
		outputPanel.setLayout2(new BorderLayout());
		outputPanel.addChild(resultsPanel, "North");
		outputPanel.addChild(table, "Center");
		
		mainPanel.addChild(pathPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(controlPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(outputPanel,
				new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		
		new ProgressUpdater(this, "Control SPIDER", progressBar, playControlButton, controlButton, selectFolderButton,
				statusText, threadCountSlider).start();
	}

	/**
	 * Builds the rows on the calling thread while holding the lock on this, so parseDocument and
	 * getProduct cannot change the map mid-iteration. The model swap is then queued to the event
	 * thread.
	 */
	private synchronized void refreshTable() {
		if (crawler == null) {
			SwingUtilities.invokeLater(() -> table.setRows(new Vector()));
		} else {
			Vector<Vector<Value>> data = new Vector();
			
			Iterator<Entry> entryIterator = products.entrySet().iterator();

			while (entryIterator.hasNext()) {
				Entry<String, ProductRecord> entry = entryIterator.next();
				// Capacity 3 is only the initial size; each row ends up with eight values in
				// column order.
				Vector<Value> row = new Vector(3);
				row.add(entry.getValue().quantity);
				row.add(new TextValue(entry.getKey()));
				row.add(new TextValue(entry.getValue().title));
				row.add(new TextValue(entry.getValue().label));
				row.add(new TextValue(entry.getValue().code));
				row.add(new TextValue(entry.getValue().note));
				row.add(entry.getValue().price);
				// The image column holds the count of image URLs times 100, so a record with 3
				// images gets 300.
				row.add(new CurrencyValue(entry.getValue().tags.size() * 100L, 0));
				data.add(row);
			}
			// A new FilterModel needs its listener attached again. updateSummary then runs once
			// directly, so the table and footer match the new data before any filter event.
			SwingUtilities.invokeLater(() -> {
				resultsPanel.removeChild(tableModel.getView());
				tableModel = new FilterModel(columns, data);
				resultsPanel.addChild(tableModel.getView(), "Center");
				tableModel.setListener(event -> updateSummary());
				updateSummary();
				mainPanel.getPanel().updateUI();
			});
		}
	}

	/**
	 * Gives the table the first 100 filtered rows and builds a three-count footer. Imported rows
	 * (id above zero) are removed from rows only after total is taken. For example, 250 filtered
	 * rows with 180 imported give previsualizar (100), total (250), noImportados (70).
	 */
	private void updateSummary() {
		Vector<Vector<Value>> visibleRows = new Vector();

		Vector<Vector<Value>> rows = tableModel.getFilteredRows();
		
		// Only the first 100 filtered rows are shown
		for (int i = 0; i < 100 && i < rows.size(); ++i) {
			visibleRows.add(rows.elementAt(i));
		}

		table.setRows(visibleRows);
		
		Vector groupBy = new Vector();
		groupBy.add(new Vector());
		((Vector) groupBy.lastElement()).add(new LongValue(0L));
		Vector footerBackground = new Vector();
		Vector footerForeground = new Vector();
		if (ThemeManager.isDarkTheme()) {
			footerBackground.add(ThemeManager.pastelRed);
			footerForeground.add(ThemeManager.foregroundColor);
		} else {
			footerForeground.add(ThemeManager.pastelRed);
			footerBackground.add(ThemeManager.foregroundColor);
		}

		table.setRowColors(groupBy, footerBackground, footerForeground);
		int total = rows.size();
		for (int i = rows.size() - 1; i >= 0; --i) {
			// Column 0 must hold a value whose getValue is a Long, as the id built in refreshTable
			// does.
			if ((Long) ((Value) ((Vector) rows.get(i)).get(0)).getValue() > 0L) {
				rows.removeElementAt(i);
			}
		}
		Vector footerRow = new Vector();
		footerRow.add(new TextValue(""));
		footerRow.add(new TextValue(Messages.get("previsualizar") + " (" + visibleRows.size() + ") "
				+ Messages.get("total") + " (" + total + ") " + Messages.get("noImportados") + " (" + rows.size() + ")"));
		table.setFooter(footerRow);
	}

	/**
	 * Takes the filtered rows and drops the imported ones. If any remain and confirmMessage
	 * returns 0, the rest are imported on a new thread behind a progress dialog sized to that
	 * count.
	 */
	private void importProducts() {
		Vector<Vector<Value>> rowsToImport = tableModel.getFilteredRows();
		for (int i = rowsToImport.size() - 1; i >= 0; --i) {
			if ((Long) ((Value) ((Vector) rowsToImport.get(i)).get(0)).getValue() > 0L) {
				rowsToImport.removeElementAt(i);
			}
		}
		if (!rowsToImport.isEmpty() && Dialogs.confirmMessage(Messages.format("seImportaran12",
				new String[] { String.valueOf(rowsToImport.size()), Messages.get("articulos") })) == 0) {
			ProgressDialog pd = new ProgressDialog(Messages.get("importando"), false, false);
			pd.setProgress(rowsToImport.size());
			pd.showDialog();
			(new Thread(() -> {
				// Images are looked up or written by Images item 0. The six article columns follow
				// the order of each record built below: label, code, title, note, price, image.
				Vector imageColumns = new Vector();
				imageColumns.add(Images.getInstance().getItem(0));
				Vector articleUpdateColumns = new Vector();
				articleUpdateColumns.add(Articles.getInstance().getItem(0));
				articleUpdateColumns.add(Articles.getInstance().getItem(6));
				articleUpdateColumns.add(Articles.getInstance().getItem(2));
				articleUpdateColumns.add(Articles.getInstance().getItem(4));
				articleUpdateColumns.add(Articles.getInstance().getItem(16));
				articleUpdateColumns.add(Articles.getInstance().getItem(8));
				Vector<Vector<Value>> articlesToUpdate = new Vector();
				// Runs parallel to articlesToUpdate: the k-th id returned for a batch belongs to
				// field.get(k), so the two are filled and cleared together.
				Vector<ProductRecord> field = new Vector();
				Iterator rowIterator = rowsToImport.iterator();

				// The body runs once and leaves through the break after the last batch.
				while (true) {
					Vector row;
					while (rowIterator.hasNext()) {
						row = (Vector) rowIterator.next();
						String url = ((Value) row.get(1)).asText();
						ProductRecord ap = (ProductRecord) products.get(url);
						// Rows are checked again against the map, so a record that has gained an
						// id since the filter was read is skipped.
						if (ap.quantity.getValue5().longValue() == 0L) {
							Vector saved = new Vector();
							Vector<String> urls = ap.tags;
							Iterator<String> urlIterator = urls.iterator();

							while (urlIterator.hasNext()) {
								String u = urlIterator.next();
								saved.add(HttpConnector.getObject(u));
							}

							// The largest image becomes the article image
							int maxSize = 0;
							int largestIndex = -1;

							// Compares pixel area: 800x600 = 480000 beats 1000x400 = 400000. A tie
							// keeps the earlier image, and entries without an image are skipped,
							// so largestIndex stays -1 when none loaded.
							for (int k = 0; k < saved.size(); ++k) {
								ImageValue v = (ImageValue) saved.get(k);
								if (v.image != null) {
									int imageSize = v.image.getIconWidth() * v.image.getIconHeight();
									if (imageSize > maxSize) {
										maxSize = imageSize;
										largestIndex = k;
									}
								}
							}
							field.add(ap);
							Vector<Value> record = new Vector();
							record.add(new TextValue(ap.label));
							record.add(new TextValue(ap.code));
							record.add(new TextValue(ap.title));
							record.add(new TextValue(ap.note));
							record.add(ap.price);
							// The chosen image goes through firstRecord on Images, and its result
							// fills the image column. Without an image the column gets LongValue
							// 0.
							if (largestIndex > -1) {
								Vector<Value> imageRow = new Vector();
								imageRow.add((ImageValue) saved.get(largestIndex));
								record.add(DatabaseSession.getInstance().firstRecord(Images.getInstance(),
										imageColumns, imageRow, true));
							} else {
								record.add(new LongValue(0L));
							}
							articlesToUpdate.add(record);
							// Articles are written in batches of 100
							if (articlesToUpdate.size() > 99) {
								// queryAll returns one id per record in batch order. Writing each
								// id to quantity marks the record as imported for later refreshes
								// and saves.
								Vector written = DatabaseSession.getInstance().queryAll(
										Articles.getInstance(), articleUpdateColumns, articlesToUpdate, true);
								for (int k = 0; k < written.size(); ++k) {
									field.get(k).quantity = (LongValue) written.get(k);
								}
								field.clear();
								articlesToUpdate.clear();
							}
						}
						pd.reset();
					}

					// Writes the remainder: 250 new rows give two full batches of 100 and 50 here.
					if (!articlesToUpdate.isEmpty()) {
						row = DatabaseSession.getInstance().queryAll(Articles.getInstance(), articleUpdateColumns,
								articlesToUpdate, true);
						for (int i = 0; i < row.size(); ++i) {
							field.get(i).quantity = (LongValue) row.get(i);
						}
					}

					pd.close();
					// The rebuilt table shows the new ids, so imported rows leave the noImportados
					// count.
					refreshTable();
					break;
				}
			})).start();
		}
	}

	/**
	 * Collects products from a parsed page in two ways. Each element with itemscope and itemtype
	 * schema.org/Product goes to parseProductElement. Open Graph meta tags are then read: og:url
	 * picks a record, existing or new, and a second pass fills title, description, image URLs and
	 * price. A new record is stored only when og:type is product or a price amount is present.
	 */
	private synchronized void parseDocument(Document document) {
		NodeList divs = document.getElementsByTagName("*");

		NodeList metaTags;
		for (int i = 0; i < divs.getLength(); ++i) {
			Node curr = divs.item(i);
			if (curr instanceof Element && ((Element) curr).hasAttribute("itemscope")
					&& ((Element) curr).getAttribute("itemtype").equals("https://schema.org/Product")) {
				parseProductElement((Element) curr);
			}
		}

		// url stays null when og:url names a record already in the map. That record is updated in
		// place but never put again.
		String url = null;
		ProductRecord ap = null;
		metaTags = document.getElementsByTagName("meta");

		Node curr;
		String itemProp;
		for (int i = 0; i < metaTags.getLength(); ++i) {
			curr = metaTags.item(i);
			if (curr instanceof Element) {
				String content = ((Element) curr).getAttribute("content");
				itemProp = ((Element) curr).getAttribute("property");
				if (itemProp.equalsIgnoreCase("og:url")) {
					if (products.containsKey(content)) {
						ap = (ProductRecord) products.get(content);
					} else {
						url = content;
						ap = new ProductRecord();
					}
				}
			}
		}

		if (ap != null) {
			boolean productType = false;
			for (int i = 0; i < metaTags.getLength(); ++i) {
				curr = metaTags.item(i);
				if (curr instanceof Element) {
					String content = ((Element) curr).getAttribute("content");
					itemProp = ((Element) curr).getAttribute("property").toLowerCase();
					switch (itemProp) {
					case "og:title":
						ap.label = content;
						break;
					case "og:description":
						ap.code = content;
						break;
					case "og:type":
						if (content.equalsIgnoreCase("product")) {
							productType = true;
						}
						break;
					case "product:price:amount":
						productType = true;
						ap.price = FixedPointMath.parseMicros(content, 2);
						break;
					case "og:image":
						ap.addIfAbsent(content);
					}
				}
			}

			// Records found through og:url were already in the map and have been updated above,
			// whatever their type.
			if (productType && url != null && !products.containsKey(url)) {
				products.put(url, ap);
			}
		}
	}

	/**
	 * Reads one microdata Product from its descendants in document order. Both passes stop at the
	 * first descendant that opens an item scope other than Offer, so Offer contents are read but
	 * later properties are not. The first pass finds the url, and the last url property wins;
	 * without one nothing is stored.
	 */
	private void parseProductElement(Element product) {
		String url = null;
		NodeList children = product.getElementsByTagName("*");

		int i;
		for (i = 0; i < children.getLength(); ++i) {
			Node curr = children.item(i);
			if (curr instanceof Element) {
				if (((Element) curr).hasAttribute("itemscope")
						&& !((Element) curr).getAttribute("itemtype").equals("https://schema.org/Offer")) {
					break;
				}

				// The url comes from a content attribute, otherwise from an anchor's href,
				// otherwise from the element's text.
				if (((Element) curr).getAttribute("itemprop").equals("url")) {
					if (((Element) curr).hasAttribute("content")) {
						url = ((Element) curr).getAttribute("content").trim();
					} else if (((Element) curr).getTagName().equalsIgnoreCase("a")) {
						url = ((Element) curr).getAttribute("href");
					} else {
						url = curr.getTextContent().trim();
					}
				}
			}
		}

		if (url != null) {
			// getProduct reuses the map entry for this url, so a page seen again overwrites the
			// fields it provides.
			ProductRecord ap = getProduct(url);

			for (i = 0; i < children.getLength(); ++i) {
				Node curr = children.item(i);
				if (curr instanceof Element) {
					if (((Element) curr).hasAttribute("itemscope")
							&& !((Element) curr).getAttribute("itemtype").equals("https://schema.org/Offer")) {
						return;
					}

					String itemProp = ((Element) curr).getAttribute("itemprop");
					// Field mapping as shown in the table: name goes to label (nombre), sku to
					// title (referencia), description to code (descripcion) and brand to note
					// (marca).
					if (itemProp.equals("name")) {
						ap.label = getElementText((Element) curr);
					} else if (itemProp.equals("sku")) {
						ap.title = getElementText((Element) curr);
					} else if (itemProp.equals("description")) {
						ap.code = getElementText((Element) curr);
					} else if (itemProp.equals("brand")) {
						ap.note = getElementText((Element) curr);
					} else if (itemProp.equals("price")) {
						ap.price = FixedPointMath.parseMicros(getElementText((Element) curr), 2);
					} else if (itemProp.equals("image")) {
						ap.addIfAbsent(((Element) curr).getAttribute("src"));
					}
				}
			}
		}
	}

	/**
	 * Under the lock on this, returns the existing record for url or stores and returns a new
	 * empty one. The lock is reentrant when reached from parseDocument.
	 */
	private synchronized ProductRecord getProduct(String url) {
		return (ProductRecord) products.computeIfAbsent(url, (key) -> {
			return new ProductRecord();
		});
	}

	private boolean saveProducts() {
		// Saves only when the crawler has visited more than one page. It must run while
		// folderField still holds that crawler's folder. False, after telling the user, when
		// the products could not be written.
		if (crawler != null && crawler.getVisitedCount() > 1) {
			crawler.save();

			try {
				File selectedDir = new File(folderField.getText5());
				File collectedFile = new File(selectedDir.getAbsolutePath() + "/" + "articulos.dat");
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(collectedFile));
				// Writing holds the lock on this, so parseDocument and getProduct cannot change
				// the map during serialization.
				synchronized (this) { os.writeObject(products); }
				os.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				Dialogs.showError(Messages.format("errorEn1", "articulos.dat") + "\n" + ex.getMessage());
				return false;
			}
		}
		return true;
	}

	private static boolean isProductDataType(String name) {
		String type = name;
		while (type.startsWith("[")) {
			type = type.substring(1);
		}
		if (type.startsWith("L") && type.endsWith(";")) {
			type = type.substring(1, type.length() - 1);
		} else if (type.length() == 1) {
			return true;
		}
		return type.startsWith("java.lang.") || type.startsWith("java.util.") || type.startsWith("java.math.")
				|| type.startsWith("com.taltetec.G4100.");
	}

	/**
	 * Prefers a content attribute over the element's text, trimming either one.
	 */
	private String getElementText(Element e) {
		return e.hasAttribute("content") ? e.getAttribute("content").trim() : e.getTextContent().trim();
	}

	public WatermarkedPanel getPanel() {
		return mainPanel;
	}

	/**
	 * Refuses to close while threads are active or the crawler runs. Products are saved only when
	 * the crawler is idle; a failed save is shown to the user. Clearing running ends the
	 * ProgressUpdater loop.
	 */
	@Override
	public boolean permitirCerrar(boolean forceClose) {
		if (crawler != null) {
			int n = crawler.getActiveThreads();
			boolean b = crawler.isRunning();
			if (n > 0 || b) {
				return false;
			}
			// The result is not checked, so the panel closes even after a failed save.
			saveProducts();
		}
		running = false;
		return true;
	}

	/**
	 * Hands each page the crawler parses to its panel, which collects the products the page
	 * describes.
	 */
	static class SpiderListener extends com.taltetec.G4100.support.callbacks.PointHandler {
		final WebImporter owner;

		SpiderListener(WebImporter owner) {
			this.owner = owner;
		}

		@Override
		public void handle(Object value, java.awt.Point point) {
			owner.parseDocument((Document) value);
		}
	}
}
