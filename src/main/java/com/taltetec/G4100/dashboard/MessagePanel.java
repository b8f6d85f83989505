/*
 * Lays out news entries fetched from the help portal as coloured HTML panes inside a scrollable
 * panel. Whether bounds is null selects the layout. Without bounds the entries are split into two
 * side-by-side columns, listPanel and bottomPanel. With bounds they fill one column whose width
 * follows bounds, with no horizontal scrollbar and a zero-size vertical one. refresh runs from the
 * constructor and rebuilds the columns from a fresh fetch each time it is called.
 */
package com.taltetec.G4100.dashboard;

import com.taltetec.G4100.app.access.PortalClient;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.HtmlPane;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ScrollPaneConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePanel {
	WatermarkedPanel listPanel;
	WatermarkedPanel bottomPanel;
	WatermarkedPanel mainPanel;
	ScrollPanel scrollPane;
	/**
	 * Null selects the two-column layout; otherwise the column width comes from its width.
	 */
	Rectangle bounds;
	
	public MessagePanel(Rectangle bounds) {
		this.bounds = bounds;
		mainPanel = new WatermarkedPanel();
		mainPanel.useLayout(new GridBagLayout());
		scrollPane = new ScrollPanel(mainPanel);
		listPanel = new WatermarkedPanel();
		listPanel.useLayout(new GridBagLayout());
		
		// bottomPanel exists only in this branch, so every later use of it is guarded by bounds ==
		// null.
		if (bounds == null) {
			bottomPanel = new WatermarkedPanel();
			bottomPanel.useLayout(new GridBagLayout());
			mainPanel.add(listPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			mainPanel.add(bottomPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		} else {
			mainPanel.add(listPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			scrollPane.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.scrollPane().getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
		}
		
		refresh();
	}
	
	public ComponentPanel getScrollPane() {
		return scrollPane;
	}
	
	public void refresh() {
		// With bounds, width is 71% of its width, e.g. 1000 gives 710 pixels.
		int width = ThemeManager.scale(497);
		
		if (bounds != null)
			width = (int) (bounds.width * 0.71);

		// Clearing first lets repeated refresh calls replace the entries rather than stack them.
		listPanel.removeAllChildren();
		
		if (bounds == null)
			bottomPanel.removeAllChildren();
		
		JSONArray news = new JSONArray();
		// A null result leaves the array empty, so only the spacer labels are added.
		JSONObject result = PortalClient.getNews(bounds != null);
		
		if (result != null)
			news = result.getJSONArray("data");
		
		for (int i = 0; i < news.length(); i++) {
			JSONObject elem = news.getJSONObject(i);
			HtmlPane pane = new HtmlPane("<div width='" + width + "px'>" + elem.getString("texto") + "</div>", true);
			// fondo is a palette index that sets each entry's background.
			pane.getEditor().setBackground(ThemeManager.paletteColor(elem.getInt("fondo")));
			pane.getEditor().setMargin(new Insets(ThemeManager.scale(15), ThemeManager.scale(15), ThemeManager.scale(15), ThemeManager.scale(15)));

			// The first half, rounded up, goes to the left column, e.g. 5 entries give indices 0
			// to 2 left and 3 to 4 right; with bounds all go to the single column.
			if (bounds != null || i < news.length() / 2.0) {
				if (bounds != null) {
					listPanel.add(pane, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					// Runs for every entry, so the main panel ends up with the last entry's
					// background colour.
					mainPanel.getPanel().setBackground(ThemeManager.paletteColor(elem.getInt("fondo")));
				} else {
					listPanel.add(pane, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
				}
			} else {
				// Rows keep index i as gridy; GridBagLayout gives empty rows no height, so the
				// right column still starts at the top.
				bottomPanel.add(pane, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
			}
		}

		// The spacer on the row after the last entry has weighty 1.0 and takes the leftover
		// height, pushing the entries to the top.
		listPanel.add(new HelpLabel(""), new GridBagConstraints(0, news.length(), 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		if (bounds == null)
			bottomPanel.add(new HelpLabel(""), new GridBagConstraints(0, news.length(), 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
