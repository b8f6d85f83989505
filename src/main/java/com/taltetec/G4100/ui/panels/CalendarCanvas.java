package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * The calendar's timeline: for each visible group a label column and its lines of cells, one
 * HOUR_HEIGHT line after another with a gap between groups, laid out as CalendarView.findEventAt
 * reads them back. The tooltip of a cell is its html subtitle.
 */
class CalendarCanvas extends JPanel {

	final CalendarView graph;

	CalendarCanvas(CalendarView graph) {
		super();
		this.graph = graph;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		if (graph.visibleColumns == null) return null;
		ListCell cell = graph.findEventAt(e.getX(), e.getY());
		return cell == null ? null : cell.subtitle;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (graph.visibleColumns == null) return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(ThemeManager.bodyFont);
		// The same geometry as findEventAt and the ruler: change them together.
		boolean groupBy = graph.visibleValues.size() > 0 && graph.visibleValues.firstElement() != null;
		int canvasWidth = graph.scroll.scrollPane().getWidth() - ThemeManager.scrollBarWidth;
		int groupWidth = ThemeManager.scale(groupBy ? 200 : 0);
		int days = graph.getDaysVisible();
		float colWidth = (float) (canvasWidth - groupWidth - graph.margin * 2 - graph.gap) / days;
		int topDay = (91 - (days - 1) / 2 + graph.pageOffset) * 24 * 60;
		int xOffset = groupWidth + graph.margin;
		int textOffset = (graph.HOUR_HEIGHT + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
		int yOffset = 0;
		for (int i = 0; i < graph.visibleColumns.size(); i++) {
			Vector<Vector<ListCell>> column = graph.visibleColumns.elementAt(i);
			int groupTop = yOffset;
			for (Vector<ListCell> line : column) {
				for (ListCell cell : line) {
					// Cells partly outside the window are clamped to its first and last minute.
					int rowidx = Math.max(cell.rowIndex - topDay, 0);
					int colidx = Math.min(cell.columnIndex - topDay, days * 24 * 60 - 1);
					int x1 = xOffset + (int) ((rowidx / (60 * 24)) * colWidth + colWidth * (rowidx % (60 * 24)) / (60.0f * 24));
					int x2 = xOffset + (int) ((colidx / (60 * 24)) * colWidth + colWidth * (colidx % (60 * 24)) / (60.0f * 24));
					int w = Math.max(x2 - x1, 2);
					Color back = cell.background != null ? cell.background : ThemeManager.fieldBackground;
					Color fore = cell.foreground != null ? cell.foreground : ThemeManager.foregroundColor;
					g2.setColor(back);
					g2.fillRoundRect(x1, yOffset + 1, w, graph.HOUR_HEIGHT - 2, graph.gap * 2, graph.gap * 2);
					g2.setColor(fore);
					g2.drawRoundRect(x1, yOffset + 1, w, graph.HOUR_HEIGHT - 2, graph.gap * 2, graph.gap * 2);
					Shape clip = g2.getClip();
					g2.clipRect(x1, yOffset, w, graph.HOUR_HEIGHT);
					g2.drawString(cell.title, x1 + graph.margin, yOffset + textOffset);
					g2.setClip(clip);
				}
				yOffset += graph.HOUR_HEIGHT;
			}
			if (groupBy) {
				// The group's value labels its lines in the column on the left.
				Value v = graph.visibleValues.elementAt(i);
				g2.setColor(ThemeManager.foregroundColor);
				Shape clip = g2.getClip();
				g2.clipRect(0, groupTop, groupWidth, yOffset - groupTop);
				g2.drawString(v == null ? "" : v.asText(), graph.margin, groupTop + textOffset);
				g2.setClip(clip);
			}
			// The gap between groups is drawn as a separator line.
			g2.setColor(ThemeManager.borderColor);
			g2.fillRect(0, yOffset, canvasWidth, graph.gap);
			yOffset += graph.gap;
		}
		// The height follows the lines drawn, so the scroll pane can reach the last one.
		if (getPreferredSize().height != yOffset || getPreferredSize().width != canvasWidth) {
			setPreferredSize(new Dimension(canvasWidth, yOffset));
			revalidate();
		}
	}
}
