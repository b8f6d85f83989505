package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.core.sections.SectionTransferable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Rows shown as a column of cards, one card per row, as the calendar's days and the day grid list
 * them. In each row the first LongValue is the row's item (a negative one marks an empty time
 * slot) and every other value is shown. A double click hands the item to the handler as a
 * SectionTransferable of the section, as the day chart does, and a card of a real item can be
 * dragged to another day.
 */
public class CardGrid extends WatermarkedPanel {

	PointHandler handler;
	Section section;
	/** True shows each value in a column of its own; false joins them in one line. */
	boolean columns;

	public CardGrid(PointHandler handler, Section section, boolean columns) {
		this.handler = handler;
		this.section = section;
		this.columns = columns;
		setLayout2(new GridBagLayout());
	}

	/**
	 * events holds one group of item keys per colour; a row whose item is in group i gets
	 * lightColors[i] as its background and darkColors[i] as its text and border colour, swapped
	 * in the dark theme. Rows in no group keep the theme's colours.
	 */
	public void populate(Vector rows, Vector events, Vector lightColors, Vector darkColors) {
		removeAllChildren();
		int y = 0;
		for (Object o : rows) {
			Vector row = (Vector) o;
			LongValue item = null;
			Vector<Value> shown = new Vector<Value>();
			for (Object v : row) {
				if (v instanceof LongValue) {
					if (item == null) item = (LongValue) v;
				} else {
					shown.add((Value) v);
				}
			}
			Color back = null;
			Color fore = ThemeManager.borderColor;
			for (int i = 0; item != null && i < events.size(); i++) {
				if (((Vector) events.get(i)).contains(item)) {
					back = (Color) (ThemeManager.isDarkTheme() ? darkColors.get(i) : lightColors.get(i));
					fore = (Color) (ThemeManager.isDarkTheme() ? lightColors.get(i) : darkColors.get(i));
					break;
				}
			}
			WatermarkedPanel card = new WatermarkedPanel();
			card.setLayout2(new GridBagLayout());
			card.setBorder2(new RoundedBorder(fore, 2, 1));
			if (back != null) {
				card.getPanel().setOpaque(true);
				card.getPanel().setBackground(back);
			}
			if (columns) {
				for (int c = 0; c < shown.size(); c++) {
					HelpLabel label = new HelpLabel(shown.get(c).asText());
					if (back != null) label.getComponent2().setForeground(fore);
					// The last column takes the spare width, so the earlier ones line up from card to card.
					card.addChild(label, new GridBagConstraints(c, 0, 1, 1, c == shown.size() - 1 ? 1 : 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
			} else {
				StringBuilder text = new StringBuilder();
				for (Value v : shown) {
					if (v.asText().length() > 0) text.append(text.length() > 0 ? " " : "").append(v.asText());
				}
				HelpLabel label = new HelpLabel(text.toString());
				if (back != null) label.getComponent2().setForeground(fore);
				card.addChild(label, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
			if (item != null) {
				Vector items = new Vector();
				items.add(item);
				final SectionTransferable transferable = new SectionTransferable(section, items);
				card.addMouseListener2(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && handler != null) {
							handler.submit(transferable, null);
						}
					}
				});
				// Only real items move; a negative key is an empty slot.
				if (item.getValue5() != null && item.getValue5() > 0) {
					card.tag = transferable;
					DragSupport.enableDrag(card);
				}
			}
			addChild(card, new GridBagConstraints(0, y++, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		}
		// Filler that keeps the cards at the top.
		addChild(new HelpLabel(""), new GridBagConstraints(0, y, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getPanel().revalidate();
		getPanel().repaint();
	}
}
