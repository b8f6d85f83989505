/*
 * Builds a scrolling list of frequently asked questions from the public database, one HTML pane
 * per row. The constructor sets up the titled scroll container and fills it once. populateFaqs
 * empties the list and rebuilds it from a fresh query, so calling it again refreshes the list.
 * Each row supplies the pane's text and a palette index for its background.
 */
package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.PublicDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.ChatWindow;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.HtmlPane;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.SortOrder;

public class FaqPanel{
	ChatWindow panel;
	ScrollPanel scrollPane;
	
	public FaqPanel(){
		panel = new ChatWindow();
		scrollPane = new ScrollPanel(panel);
		panel.setLayout2(new GridBagLayout());
		scrollPane.setBorder2(new StyledTitledBorder(Messages.get("preguntasFrecuentes")));
		// The width scales with the theme, while the height of 100 is not scaled.
		scrollPane.setSize2(new Dimension(ThemeManager.scale(500), 100));
		scrollPane.scrollPane().setMinimumSize(new Dimension(ThemeManager.scale(300), 100));
		
		populateFaqs();
	}
	
	public ScrollPanel getScrollPane(){
		return scrollPane;
	}
	
	public void populateFaqs(){
		panel.removeAllChildren();

		DatabaseSession preguntasSession = PublicDatabase.getDatabase();
		// Questions are read from the first section of the public database session.
		Section preguntasSection = (Section) preguntasSession.sessionHelper.getSections().get(0);

		// Two columns are selected: item 0 gives each row's HTML text and item 3 its colour index,
		// read below as elementAt(0) and elementAt(1).
		Vector<FilterCondition> preguntasQueryFields = new Vector<>();
		preguntasQueryFields.add(new FilterCondition(preguntasSection.getItem(0)));
		preguntasQueryFields.add(new FilterCondition(preguntasSection.getItem(3)));
		
		// Filter: two groups, one per column
		Vector<FilterNode> filterTree = new Vector<>();
		filterTree.add(new FilterNode(6));
		filterTree.lastElement().children.add(new FilterNode(new FilterCondition(preguntasSection.getItem(1)), null, 12));
		filterTree.lastElement().children.add(new FilterNode(new FilterCondition(preguntasSection.getItem(1)), new CalendarDate(true), 4));
		filterTree.add(new FilterNode(6));
		filterTree.lastElement().children.add(new FilterNode(new FilterCondition(preguntasSection.getItem(2)), null, 12));
		filterTree.lastElement().children.add(new FilterNode(new FilterCondition(preguntasSection.getItem(2)), new CalendarDate(true), 3));

		// Rows come back in ascending order on the condition built from the section's helper.
		Vector<Vector<Value>> preguntasResult = preguntasSession.queryFirstSorted(preguntasSection, preguntasQueryFields, filterTree, 0, new FilterCondition(preguntasSection.getHelper()), SortOrder.ASCENDING);
		
		for(int i=0;i<preguntasResult.size();i++){
			HtmlPane haz =  new HtmlPane(preguntasResult.elementAt(i).elementAt(0).asText(), true);
			// The second column is cast to int, so it must hold an Integer for this row to render.
			haz.getEditor().setBackground(ThemeManager.paletteColor((int) preguntasResult.elementAt(i).elementAt(1).getValue()));
			haz.getEditor().setMargin(new Insets(ThemeManager.scale(15), ThemeManager.scale(15), ThemeManager.scale(15), ThemeManager.scale(15)));
			panel.add2(haz, new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.DEFAULT_INSETS, 0, 0));
		}
		
		// An empty label in the row after the last answer takes all spare vertical weight, which
		// keeps the panes packed at the top; with no rows it sits at row 0.
		HelpLabel iLabel = new HelpLabel("");
		panel.add2(iLabel, new GridBagConstraints(0, preguntasResult.size(), 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
