package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.style.Style;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.settings.SettingsPanel;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * The notes board of one tab: the shared notes or the connected agent's. Each note is a coloured
 * square at its stored place with its text. A double click on free space adds a note there and on
 * a note edits its text; dragging moves a note; the right button offers editing, colour, moving to
 * the other tab and deleting. Every change is stored through SettingsPanel.
 */
public class AnnotationCanvas extends ComponentPanel {
	/** Size of a note on the board. */
	static final int NOTE_WIDTH = 200, NOTE_HEIGHT = 150;

	/** Whether this board holds the agent's own notes rather than the shared ones. */
	final boolean agentNotes;
	Vector<Style> notes = new Vector<>();
	/** The note being dragged, and where in it the press fell. */
	Style dragged = null;
	int grabX, grabY;
	boolean moved = false;

	public AnnotationCanvas(boolean agentNotes) {
		this.agentNotes = agentNotes;
		JPanel board = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				for (Style note : notes) paintNote(g, note);
			}
		};
		board.setBackground(ThemeManager.backgroundColor != null ? ThemeManager.backgroundColor : Color.LIGHT_GRAY);
		board.setPreferredSize(new Dimension(800, 600));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragged = noteAt(e.getX(), e.getY());
				moved = false;
				if (dragged != null) {
					grabX = e.getX() - dragged.left;
					grabY = e.getY() - dragged.top;
				}
				if (e.isPopupTrigger()) showMenu(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragged == null) return;
				dragged.left = Math.max(0, e.getX() - grabX);
				dragged.top = Math.max(0, e.getY() - grabY);
				moved = true;
				board.repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) showMenu(e);
				else if (dragged != null && moved) SettingsPanel.saveEntry(dragged);
				dragged = null;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) return;
				Style note = noteAt(e.getX(), e.getY());
				if (note == null) addNote(e.getX(), e.getY());
				else editNote(note);
			}
		};
		board.addMouseListener(mouse);
		board.addMouseMotionListener(mouse);
		setComponent(board);
	}

	/** Shows these notes in place of the ones shown before. */
	public void setItems(Vector items) {
		notes = new Vector<>(items);
		getComponent2().repaint();
	}

	/** The topmost note under the point, or null. */
	Style noteAt(int x, int y) {
		for (int i = notes.size() - 1; i >= 0; i--) {
			Style note = notes.elementAt(i);
			if (x >= note.left && x < note.left + NOTE_WIDTH && y >= note.top && y < note.top + NOTE_HEIGHT) return note;
		}
		return null;
	}

	/** Draws a note with its text broken into lines that fit its width. */
	void paintNote(Graphics g, Style note) {
		note.right = note.left + NOTE_WIDTH;
		note.bottom = note.top + NOTE_HEIGHT;
		g.setColor(note.background);
		g.fillRect(note.left, note.top, NOTE_WIDTH, NOTE_HEIGHT);
		g.setColor(note.background.darker());
		g.drawRect(note.left, note.top, NOTE_WIDTH - 1, NOTE_HEIGHT - 1);
		g.setColor(note.foreground);
		if (ThemeManager.bodyFont != null) g.setFont(ThemeManager.bodyFont);
		FontMetrics fm = g.getFontMetrics();
		int y = note.top + 6 + fm.getAscent();
		for (String paragraph : (note.text == null ? "" : note.text).split("\n")) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > NOTE_WIDTH - 12) {
					g.drawString(line.toString(), note.left + 6, y);
					y += fm.getHeight();
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			g.drawString(line.toString(), note.left + 6, y);
			y += fm.getHeight();
		}
	}

	/** Asks for the text of a new note at the point and stores it in this board's tab. */
	void addNote(int x, int y) {
		Style note = new Style();
		note.left = x;
		note.top = y;
		note.text = "";
		note.background = new Color(255, 245, 160);
		note.foreground = Color.BLACK;
		note.deadline = agentNotes ? Aplicacion.connectionState.getKey().getLong().longValue() : 0L;
		if (!askText(note)) return;
		notes.add(note);
		SettingsPanel.saveEntry(note);
		getComponent2().repaint();
	}

	/** Edits a note's text and stores it. */
	void editNote(Style note) {
		if (!askText(note)) return;
		SettingsPanel.saveEntry(note);
		getComponent2().repaint();
	}

	/** Asks for the note's text; false when cancelled. */
	boolean askText(Style note) {
		JTextArea area = new JTextArea(note.text, 6, 30);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		if (JOptionPane.showConfirmDialog(getComponent2(), new JScrollPane(area), Messages.get("notas"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return false;
		note.text = area.getText();
		return true;
	}

	/** The right-button menu of a note, or of the board to add one. */
	void showMenu(MouseEvent e) {
		Style note = noteAt(e.getX(), e.getY());
		JPopupMenu menu = new JPopupMenu();
		if (note == null) {
			JMenuItem add = new JMenuItem(Messages.get("nuevo"));
			add.addActionListener(_ -> addNote(e.getX(), e.getY()));
			menu.add(add);
		} else {
			JMenuItem edit = new JMenuItem(Messages.get("editar"));
			edit.addActionListener(_ -> editNote(note));
			menu.add(edit);
			JMenuItem background = new JMenuItem(Messages.get("colorDeFondo"));
			background.addActionListener(_ -> {
				Color color = Dialogs.pickColor(note.background);
				if (color == null) return;
				note.background = color;
				SettingsPanel.saveEntry(note);
				getComponent2().repaint();
			});
			menu.add(background);
			JMenuItem move = new JMenuItem(Messages.get(agentNotes ? "global" : "agente"));
			move.addActionListener(_ -> SettingsPanel.createEntry(note));
			menu.add(move);
			JMenuItem delete = new JMenuItem(Messages.get("borrar"));
			delete.addActionListener(_ -> {
				if (Dialogs.confirmMessage(Messages.get("borrar")) != 0) return;
				SettingsPanel.deleteEntry(note);
				notes.remove(note);
				getComponent2().repaint();
			});
			menu.add(delete);
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
