/*
 * Shows a chat room as a user menu on the west and an HTML message log in the centre. Each
 * appended message becomes a styled table row kept in a vector, and the whole table is rebuilt and
 * handed to the HTML pane on every append, which then scrolls to the bottom on the Swing event
 * thread. updateUsers rebuilds the user menu from parallel id and name vectors, attaching click
 * actions that go back to the room's client or to the room itself.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.text.StringEscapeUtils;

import com.taltetec.G4100.a.contacts.ChatRoom;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class ChatRoomPanel extends WatermarkedPanel {
	HtmlPane messageArea;
	VerticalMenuPanel userTree = new VerticalMenuPanel(ThemeManager.dialogMaxWidth, null);
	ScrollPanel scrollPane;
	/**
	 * Holds one finished HTML table row per message, in arrival order; nothing in this class
	 * removes rows, so every append re-renders the whole history.
	 */
	Vector messages = new Vector();
	ChatRoom room;

	public ChatRoomPanel(ChatRoom room) {
		super();

		this.messageArea = new HtmlPane("");
		this.setLayout2(new BorderLayout());
		this.room = room;
		addChild(userTree, BorderLayout.WEST);
		scrollPane = new ScrollPanel(messageArea);
		addChild(scrollPane, BorderLayout.CENTER);
		// The welcome line is appended last because appendMessage needs messageArea and scrollPane
		// to exist already.
		appendMessage("Sistema", "Bienvenido a la sala " + room.name);
	}

	/**
	 * Synchronized so that two callers cannot interleave adding a row and rebuilding the table.
	 * Author and message are escaped with escapeHtml3 before insertion. Colours come from
	 * toHexString(getRGB()).substring(2), which drops the alpha byte: opaque red 0xFFFF0000 gives
	 * "ffff0000" and then "ff0000". The message cell uses 80% of the body size, so a 15 px font
	 * becomes (int)12.0 = 12 px.
	 */
	public synchronized void appendMessage(String author, String message) {
		messages.add("<tr><td style='font-family:" + ThemeManager.bodyFont.getFamily() + ";font-size:" + ThemeManager.bodyFont.getSize() + "px;background-color:#" + Integer.toHexString(ThemeManager.tableHeaderBackground.getRGB()).substring(2) +";color:#" + Integer.toHexString(ThemeManager.tableHeaderForeground.getRGB()).substring(2) + ";font-weight:" + (ThemeManager.bodyFont.isBold() ? "bold" : "") + ";'>[" + new DateTime(true).toFullString() + "]</td><td style='font-family:" + ThemeManager.bodyFont.getFamily() + ";font-size:" + ThemeManager.bodyFont.getSize() + "px;background-color:#" + Integer.toHexString(ThemeManager.tableHeaderBackground.getRGB()).substring(2) +";color:#" + Integer.toHexString(ThemeManager.tableHeaderForeground.getRGB()).substring(2) + ";font-weight:" + (ThemeManager.bodyFont.isBold() ? "bold" : "") + ";''>[" + StringEscapeUtils.escapeHtml3(author) + "]</td><td style='font-family:" + ThemeManager.bodyFont.getFamily() + ";font-size:" + ((int)(ThemeManager.bodyFont.getSize() * .8)) + "px;background-color:#" + Integer.toHexString(ThemeManager.backgroundColor.getRGB()).substring(2) +";color:#" + Integer.toHexString(ThemeManager.labelForeground.getRGB()).substring(2) + ";font-weight:" + (ThemeManager.bodyFont.isBold() ? "bold" : "") + ";'>" + StringEscapeUtils.escapeHtml3(message) + "</td></tr>");
		StringBuilder html = new StringBuilder("<table border=0>");
		// The raw vector is cast so the loop can read each row as a String.
		for (String msg : (Vector<String>) messages) html.append(msg);
		html.append("</table>");
		messageArea.setHtml(html.toString());
		// Keep the newest message in view
		SwingUtilities.invokeLater(() -> this.scrollPane.scrollPane().getVerticalScrollBar().setValue(this.scrollPane.scrollPane().getVerticalScrollBar().getMaximum()));
	}

	/**
	 * ids and usernames are read by the same index, so they must be the same length; ids must hold
	 * Long and usernames String values, or the casts throw ClassCastException.
	 */
	public void updateUsers(Vector ids, Vector usernames, boolean posibleEntry) {
		MenuItem root = new MenuItem(0, Messages.get("usuarios"), null, null, null, null, null);

		for (int j = 0; j < ids.size(); j++) {
			// A per-iteration final copy of j is needed because the click lambda can only capture
			// effectively final locals.
			final int index = j;
			// Clicking a non-technician user asks whether to open a private room with them
			root.addChild(new MenuItem(((Long) ids.elementAt(j)).intValue(), ((String) usernames.elementAt(j)), root, ((String) usernames.elementAt(j)).startsWith("T\u00e9cnico") ? "contacto.png" : "persona.png", "", e -> {
				if (!((String) usernames.elementAt(index)).startsWith("T\u00e9cnico") && (Dialogs.confirmMessage(Messages.get("salaPrivada")) == 0)) {
					room.client.requestPrivateRoom((String) usernames.elementAt(index));
				}
			}, null));
		}

		// When posibleEntry is true, an extra item with id -1 is appended after all users, and its
		// action calls room.leave().
		if (posibleEntry) {
			root.addChild(new MenuItem(-1, Messages.get("agregar"), root, "comunicar.png", "", e -> room.leave(), null));
		}

		// The freshly built root replaces whatever the menu showed before.
		userTree.populate(root, false);
	}
}
