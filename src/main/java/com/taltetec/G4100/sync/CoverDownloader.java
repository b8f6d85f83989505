/*
 * Runs as a background thread that walks a list of article rows, looks up each row's code through
 * BookImporter.fetchBookRecord and writes the fetched fields back with
 * DatabaseSession.updateLinks. Rows whose third cell holds zero also get a cover: up to three
 * servers are tried, the widest image is stored through firstRecord on Images, and its key is
 * linked in column 8. The progress dialog is reset and checked for cancellation after each row.
 * When the loop ends the dialog is closed and the listener, if any, is called.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

class CoverDownloader extends Thread {

	/**
	 * Each element is itself a Vector: index 0 a LongValue key, index 1 the code text, index 2 a
	 * Value holding a Long, and indexes 3 and 4 text cells tested for blankness.
	 */
	final Vector items;
	final ProgressDialog progress;
	final ActionListener listener;

	CoverDownloader(String name, Vector items, ProgressDialog progress,
			ActionListener listener) {
		super(name);

		this.items = items;
		this.progress = progress;
		this.listener = listener;
	}

	@Override
	public void run() {

		// Template of target columns, cloned for each row; values must line up with it index for
		// index, since both vectors are extended and trimmed in step.
		Vector fields = new Vector();
		fields.add(Articles.getInstance().getColumn(69));
		fields.add(Articles.getInstance().getColumn(70));
		fields.add(Articles.getInstance().getColumn(71));
		fields.add(Articles.getInstance().getColumn(72));
		fields.add(Articles.getInstance().getColumn(73));
		fields.add(Articles.getInstance().getColumn(16));
		fields.add(Articles.getInstance().getColumn(17));
		fields.add(Articles.getInstance().getColumn(18));
		fields.add(Articles.getInstance().getColumn(19));
		fields.add(Articles.getInstance().getColumn(20));
		fields.add(Articles.getInstance().getColumn(79));
		fields.add(Articles.getInstance().getColumn(62));
		fields.add(Articles.getInstance().getColumn(60));
		fields.add(Articles.getInstance().getColumn(80));
		fields.add(Articles.getInstance().getColumn(97));
		fields.add(Articles.getInstance().getColumn(98));
		fields.add(Articles.getInstance().getColumn(36));

		for (Enumeration enumeration = items.elements(); enumeration
				.hasMoreElements();) {

			Vector vector1 = (Vector) enumeration.nextElement();
			// Dashes and surrounding spaces are removed, so 978-84-1234-567-8 becomes
			// 9788412345678 before the lookup and URL building.
			String string = ((Value) vector1.elementAt(1)).getText()
					.trim().replace("-", "");

			Vector values = BookImporter.fetchBookRecord(DatabaseSession
					.getInstance().config, string);
			// A null first entry means nothing was found; the row is skipped but progress still
			// advances.
			if (values.elementAt(0) != null) {

				values.add(ValueCache.getByName("iva_libros"));

				Vector columns = (Vector) fields.clone();

				if (((Long) ((Value) vector1.elementAt(2)).getValue()).longValue() == 0) {

					Vector covers = new Vector();

					try {
						// A code shorter than 12 characters makes substring throw; the catch skips
						// only this server and the others are still tried.
						String url = System.getProperty("g4100.coverServer", "http://www.azetadistribuciones.es") + "/imagenes/"
								+ string.substring(0, 7)
								+ "/"
								+ string.substring(0, 12) + ".JPG";
						URL coverUrl = new URL(url);

						// ImageIcon loads the URL synchronously; a failed load leaves a width that
						// is not above zero, which the check filters out.
						ImageIcon coverImage = new ImageIcon(coverUrl);
						if (coverImage.getIconWidth() > 0) {
							covers.add(coverImage);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					try {
						String url = System.getProperty("g4100.coverServer2", "http://www.casadellibro.com") + "/img/libros/grande/"
								+ string + "+.jpg";
						URL coverUrl = new URL(url);
						ImageIcon coverImage = new ImageIcon(coverUrl);
						if (coverImage.getIconWidth() > 0) {
							covers.add(coverImage);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					try {
						String url = System.getProperty("g4100.coverServer3", "https://static.cegal.es") + "/imagenes/marcadas/"
								+ string.substring(0, 7)
								+ "/"
								+ string.substring(0, 12) + ".gif";
						URL coverUrl = new URL(url);
						ImageIcon coverImage = new ImageIcon(coverUrl);
						if (coverImage.getIconWidth() > 0) {
							covers.add(coverImage);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					// keep the widest cover that was found
					int maxWidth = 0;
					int bestIndex = -1;
					for (int index = 0; index < covers.size(); ++index) {
						// The strict comparison keeps the earlier cover on a tie: widths 300, 500,
						// 500 select index 1.
						if (bestIndex == -1
								|| ((ImageIcon) covers.elementAt(index))
										.getIconWidth() > maxWidth) {
							bestIndex = index;
							maxWidth = ((ImageIcon) covers.elementAt(index))
									.getIconWidth();
						}
					}

					if (bestIndex > -1) {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						try {
							java.awt.Image img = ((ImageIcon) covers
									.elementAt(bestIndex)).getImage();

							BufferedImage bufferedImage;
							// ImageIcon images are usually not BufferedImage, so they are painted
							// onto an ARGB buffer that ImageIO can encode.
							if (img instanceof BufferedImage) {
								bufferedImage = (BufferedImage) img;
							} else {

								bufferedImage = new BufferedImage(
										img.getWidth(null),
										img.getHeight(null),
										BufferedImage.TYPE_INT_ARGB);

								Graphics2D g2 = bufferedImage.createGraphics();
								g2.drawImage(img, 0, 0, null);
								g2.dispose();
							}

							ImageIO.write(bufferedImage, "webp", baos);

						} catch (Exception exception) {
							exception.printStackTrace();
						}

						Vector vector5 = new Vector();
						Vector vector3 = new Vector();
						vector5.add(Images.getInstance().getColumn(0));
						vector3.add(new ImageValue(
								(ImageIcon) covers.elementAt(bestIndex), baos
										.toByteArray()));

						LongValue imageId = DatabaseSession.getInstance()
								.firstRecord(Images.getInstance(), vector5,
										vector3, true);
						columns.add(Articles.getInstance().getColumn(8));
						values.add(imageId);
					}
				}

				if (((Value) vector1.elementAt(3)).getText().trim().length() == 0) {
					columns.add(Articles.getInstance().getColumn(0));
					values.add((Value) values.elementAt(0));
				}

				if (((Value) vector1.elementAt(4)).getText().trim().length() == 0) {
					columns.add(Articles.getInstance().getColumn(6));
					values.add((Value) values.elementAt(14));
				}

				// Positions 5 to 9 pair with columns 16 to 20, and zero values are dropped from
				// both vectors; walking downwards means a removal never shifts an index still to
				// be checked.
				for (int index = 9; index >= 5; index--) {
					if (((Long) ((Value) values.elementAt(index)).getValue())
							.longValue() == 0) {
						values.removeElementAt(index);
						columns.removeElementAt(index);
					}
				}

				DatabaseSession.getInstance().updateLinks(
						Articles.getInstance(),(LongValue) vector1.elementAt(0), columns,
						values);
			}

			// Cancellation is checked only between rows, so the current row always finishes first.
			progress.reset();
			if (progress.isCancelled()) {
				break;
			}
		}

		progress.close();
		if (listener != null) {
			// The listener receives a null event.
			listener.actionPerformed(null);
		}
	}
}
