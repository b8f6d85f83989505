/*
 * Opens a thumbnail's source page and offers the full-size images found on it, for the user to
 * pick one. On a press it starts a worker thread that downloads the page and reads URLs from the
 * src, data-src and data-img-url attributes of its img tags. It downloads those images and keeps
 * the ones close to the thumbnail's aspect ratio and at least as wide. It shows them in a
 * scrolling panel, with the clicked thumbnail first. WebSearch.lastIndex is reset to -1 first and
 * set by ImageSelectListener. Once showPanel returns, a pick is copied to WebSearch.result and the
 * dialog holding the thumbnail grid is disposed.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JDialog;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class FullSizeImageListener extends MouseAdapter {
	final BusyDialogThread owner;
	final String url;
	final ImageValue image;
	final float ratio;
	final float tolerance;
	final int minWidth;
	
	FullSizeImageListener(BusyDialogThread owner, String url, ImageValue image, float ratio, float tolerance, int minWidth) {
		this.owner = owner;
		this.url = url;
		this.image = image;
		this.ratio = ratio;
		this.tolerance = tolerance;
		this.minWidth = minWidth;
	}
	
	public void mousePressed(MouseEvent e) {
		final ProgressDialog progress = new ProgressDialog(Messages.get("descargando"), false, false);
		final WatermarkedPanel panel = owner.panel;
		final String url = this.url;
		final ImageValue image = this.image;
		final float ratio = this.ratio;
		final float tolerance = this.tolerance;
		final int minWidth = this.minWidth;
		new Thread(() -> {
		    progress.showDialog();
			Container parent = panel.getPanel();
			// This finds the JDialog holding the thumbnail grid, or null if there is none. It is
			// disposed after a pick.
			while (parent != null && !(parent instanceof JDialog)) {
				parent = parent.getParent();
			}
			
			String text = HttpConnector.getText(url, 10000);
			// A failed download is parsed as an empty page.
			text = text == null ? "" : text.replace("'", "\"");
			Vector<String> rows = new Vector<String>();
			try {
				DOMParser parser = new DOMParser();
				parser.parse(new InputSource(new StringReader(text)));
				NodeList images = parser.getDocument().getElementsByTagName("img");
				for (int j=0 ; j<images.getLength() ; j++) {
					NamedNodeMap attributes = images.item(j).getAttributes();
					for (int k=0 ; k<attributes.getLength() ; k++) {
						Node attribute = attributes.item(k);
						if (attribute.getNodeName().equals("src") || attribute.getNodeName().equals("data-src") || attribute.getNodeName().equals("data-img-url")) {
							String value = attribute.getNodeValue();
							// Resolve relative image paths against the page url; inline data images are skipped
							if (!value.startsWith("http")) {
								if (value.startsWith("data:image")) {
									continue;
								} else if (value.startsWith("//")) {
									int j2 = url.indexOf("//");
									if (j2 == -1) {
										value = url.substring(0, url.indexOf("/")) + value;
									} else {
										value = url.substring(0, j2) + value;
									}
								} else if (value.startsWith("/")) {
									int j2 = url.indexOf("//");
									if (j2 == -1) {
										value = url.substring(0, url.indexOf("/")) + value;
									} else {
										value = url.substring(0, url.indexOf("/", j2+2)) + value;
									}
								} else {
									value = url.substring(0, url.lastIndexOf("/")+1) + value;
								}
							}
							// Duplicate URLs are dropped and first-seen order is kept.
							if (!rows.contains(value)) {
								rows.add(value);
							}
						}
					}
				}
			} catch (Exception e1) {
				// A parse error keeps the URLs gathered so far.
				e1.printStackTrace();
			}
				
			progress.setProgress(rows.size());
			Vector<Object> images = new Vector<Object>();
			// Index 0 is the clicked thumbnail, so page image k sits at index k+1.
			images.add(image);
			for (String row : rows) {
				images.add(HttpConnector.getObject(row));
				progress.reset();
			}
			// Keep only images with about the thumbnail's aspect ratio and at least its width
			Vector<Integer> okImages = new Vector<Integer>();
			okImages.add(0);
			for (int i = 0; i < images.size(); i++) {
				if (images.elementAt(i) != null && ((ImageValue)images.elementAt(i)).getIcon() != null && ((ImageValue)images.elementAt(i)).getIcon().getImage() != null) {
					float otherRatio = (float)((ImageValue)images.elementAt(i)).getIcon().getImage().getWidth(null)/((ImageValue)images.elementAt(i)).getIcon().getImage().getHeight(null);
					int otherMinWidth = ((ImageValue)images.elementAt(i)).getIcon().getImage().getWidth(null);
					// With ratio 2.0 and tolerance 0.1, a 400x210 image (ratio about 1.905) is
					// kept. A 300x160 image (ratio 1.875) is rejected.
					if (Math.abs(otherRatio-ratio) < tolerance && otherMinWidth >= minWidth) {
						okImages.add(i);
					}
				}
			}
			
			WebSearch.lastIndex = -1;
			WatermarkedPanel grid = new WatermarkedPanel();
			grid.setLayout2(new GridBagLayout());
			for (int iMaster : okImages) {
				int i = iMaster;
				ImagePanel imagePanel = new ImagePanel((ImageValue)images.elementAt(i));
				imagePanel.addMouseListener2(new ImageSelectListener(this, i, grid));
				// The grid row and the listener both use i, the index into images, and lastIndex
				// is read against that same index.
				grid.addChild(imagePanel, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
			ScrollPanel content = new ScrollPanel(grid);
			progress.close();
			Dialogs.showPanel(content, url+" - "+Messages.get("imagenesATamanoReal"));
			if (WebSearch.lastIndex > -1) {
				// This runs only if an image was clicked while the panel was shown.
				WebSearch.result = (ImageValue)images.elementAt(WebSearch.lastIndex);
				if (parent != null) {
					((JDialog)parent).dispose();
				}
			}
		}).start();
    }
}
