/*
 * Runs one page of an image search for WebSearch.lastQuery and lays the results out as a grid of
 * thumbnails five columns wide. It fetches the result page from the server named by the
 * g4100.imageSearchServer property and scans each anchor for a thumbnail URL and a source-page
 * URL. These go into WebSearch.rows and WebSearch.extraRows, two lists kept in step by index. Each
 * thumbnail is then downloaded and placed with its source domain under it, and a click on it opens
 * a FullSizeImageListener. Reads WebSearch.count for the page offset and label.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class BusyDialogThread extends Thread {
	final ProgressDialog progress;
	final WatermarkedPanel panel;
	final HelpLabel label;
	
	BusyDialogThread(ProgressDialog progress, WatermarkedPanel panel, HelpLabel label) {
		this.progress = progress;
		this.panel = panel;
		this.label = label;
	}
	
    public void run() {
        progress.showDialog();
        // Both lists are replaced on every run, so a blank query or a failed download ends with no
        // images and an all-blank grid.
        WebSearch.rows = new Vector<String>();
        WebSearch.extraRows = new Vector<String>(); 
        if (!WebSearch.lastQuery.trim().isEmpty()) {
        	String start = "";
        	// A positive count requests offset count*20. Count also sets the page number
        	// in the label.
        	if (WebSearch.count > 0) {
        		start = "&start=" + (WebSearch.count * 20);
        	}
        	// The query is URL-encoded; spaces become "+".
        	String queryUrl = System.getProperty("g4100.imageSearchServer", "https://www.google.es") + "/search?q="+URLEncoder.encode(WebSearch.lastQuery, StandardCharsets.UTF_8)+"&safe=off&source=lnms&tbm=isch&sa=X&sqi=2&biw=1920&bih=955"+start;
        	// A null reply skips the scan.
        	String text = HttpConnector.getText(queryUrl, 10000);
        	if (text != null) {
        		// Each result link carries the thumbnail in its <img src> and the source page in the url= parameter of its href
        		while (true) {
	        		// The search always starts at index 0 because text is cut to begin at the
	        		// previous anchor's "</a>", which holds no "<a".
	        		int start1 = text.indexOf("<a");
	        		if (start1 > -1) {
	        			int end1 = text.indexOf("</a>", start1);
	        			if (end1 < 0) {
	        				break;
	        			}
	        			int start2 = text.indexOf("<img", start1);
	        			// The img counts only if it starts inside this anchor, before its closing
	        			// tag.
	        			if (start2 > -1 && start2 < end1) {
	        				int start3 = text.indexOf("src=", start2);
	        				if (start3 > -1) {
	        					// The offset start3+5 skips the 5 characters of src=" and the
	        					// value ends at the next quote. An empty src fails start3+5 < end3
	        					// and is dropped.
	        					int end3 = text.indexOf("\"", start3+5);
	        					if (end3 > -1 && start3+5 < end3) {
	        						String imageUrl = text.substring(start3+5, end3);
	        						// The offset start4+11 skips the 11 characters of href="/url?
	        						// and start5+4 skips url=. The page URL ends at the first
	        						// &amp; after it.
	        						int start4 = text.indexOf("href=\"/url?", start1);
	        						if (start4 > -1 && start4 < end1) {
	        							int start5 = text.indexOf("url=", start4+11);
	        							if (start5 > -1) {
	        								int end5 = text.indexOf("&amp;", start5+4);
	        								if (end5 > -1 && start5+4 < end5) {
	        									String pageUrl = text.substring(start5+4, end5);
	        									// For example "a%3Fb%3Dc%26d" becomes "a?b=c&d".
	        									// Only the first %3F is replaced. %25 is handled
	        									// last, so "%253D" ends as "%3D", not "=".
	        									pageUrl = pageUrl.replaceFirst("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%");
	        									WebSearch.rows.add(imageUrl);
	        									WebSearch.extraRows.add(pageUrl);
	        								}
	        							}
	        						}
	        					}
	        				}
	        			}
	        			// An anchor with no "</a>" ends the loop.
	        			text = text.substring(end1);
	        		} else {
	        			break;
	        		}
	        	}
	        	progress.setProgress(WebSearch.rows.size());
        	}
        }
        panel.removeAllChildren();
        Vector<Object> images = new Vector<Object>();
        for (int i = 0; i < WebSearch.rows.size(); i++) {
        	// getObject may give null, which is checked below. The image list keeps its nulls so
        	// index i still pairs with extraRows.elementAt(i).
        	images.add(HttpConnector.getObject(WebSearch.rows.elementAt(i)));
        	progress.reset();
        }
        int col = 0;
        int row = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.elementAt(i) != null) {
                ImageValue foto = (ImageValue)images.elementAt(i);
                String extra = WebSearch.extraRows.elementAt(i);
                ImagePanel image = new ImagePanel(foto);
                float check = 10;
                float ratio = (float)foto.getIcon().getImage().getWidth(null)/foto.getIcon().getImage().getHeight(null);
                int minWidth = foto.getIcon().getImage().getWidth(null);
                // With a 200x100 thumbnail, ratio is 2.0, minWidth is 200 and the tolerance is
                // 10/100 = 0.1. Smaller images get a looser tolerance.
                float relativeTolerance = check/Math.min(foto.getIcon().getImage().getWidth(null), foto.getIcon().getImage().getHeight(null));
                image.getLabel().addMouseListener(new FullSizeImageListener(this, extra, foto, ratio, relativeTolerance, minWidth));
                image.setImageSize(192, 144);
                // Image i sits in grid row row*2 and its domain label sits in row*2+1.
                panel.addChild(image, new GridBagConstraints(col, row*2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 4, 3, 4), 0, 0));
                String domain = extra;
                if (domain.startsWith("http://")) {
                    domain = domain.substring(7);
                }
                if (domain.startsWith("https://")) {
                    domain = domain.substring(8);
                }
                if (domain.indexOf("/") > -1) {
                    domain = domain.substring(0, domain.indexOf("/"));
                }
    			panel.addChild(new HelpLabel(domain), new GridBagConstraints(col, row*2+1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 4, 3, 4), 0, 0));
            }
            // The column advances even for a failed image, so that cell stays empty.
            col++;
            if (col == 5) {
                col = 0;
                row++;
            }
        }
        // Fill the remaining grid cells so the layout keeps four rows
        while (row < 4) {
        	// Padding starts at the cell after the last image. With 20 images, row is already 4
        	// and nothing is added.
        	HelpLabel image = new HelpLabel("");
        	image.setSize2(new Dimension(192, 144));
			panel.addChild(image, new GridBagConstraints(col, row*2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 4, 3, 4), 0, 0));
        	col++;
        	if (col == 5) {
        		col = 0;
        		row++;
        	}
        }
        // The total page count is unknown, so the label shows count+1 of "?".
        label.setText3(Messages.format("pagina1De2", new String[] {String.valueOf(WebSearch.count+1), "?"}));
        panel.getPanel().updateUI();
        progress.close();
    }
}
