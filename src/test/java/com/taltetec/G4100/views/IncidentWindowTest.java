/*
 * Drives the Incidencias window (1601) through toolbar buttons found by tooltip: it creates and
 * saves one incident, then checks that the database and the window agree on the saved key. Clicks
 * and field edits run on the Swing event thread through invokeAndWait, so each step has finished
 * before the next assertion reads the window's mode or selection.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentModule;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Incidencias (1601): the window keeps the record toolbar beside its own buttons, so an incident is made and saved there. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class IncidentWindowTest {

	@Test
	void anIncidentIsMadeThroughTheWindowsToolbar() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		ChildWindow frame = TestDesktop.open(1601);
		ContextMenu window = (ContextMenu) frame.desktop;
		// The window's own Consumo button must be present next to the record toolbar's Nuevo and
		// Guardar buttons.
		assertNotNull(TestDesktop.find(frame, JButton.class, b -> "Consumo".equals(b.getToolTipText())));
		JButton create = TestDesktop.find(frame, JButton.class, b -> "Nuevo (F8)".equals(b.getToolTipText()));
		JButton save = TestDesktop.find(frame, JButton.class, b -> "Guardar (F6)".equals(b.getToolTipText()));
		assertNotNull(create, "no new button");
		// The nanoTime suffix makes the description unique, so the lookup below can demand exactly
		// one match.
		String text = "Llamada " + System.nanoTime();
		SwingUtilities.invokeAndWait(create::doClick);
		// mode goes to 2 after Nuevo and to 1 after Guardar; both values are checked so that a
		// save which silently fails shows up here.
		assertEquals(2, window.mode);
		SwingUtilities.invokeAndWait(() -> RecordWindowTest.widgetOf(window, IncidentModule.getInstance().getItem(2)).setValue(new TextValue(text)));
		SwingUtilities.invokeAndWait(save::doClick);
		assertEquals(1, window.mode);
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(2)), new TextValue(text)));
		// Searches field 2 for the exact text: one key means the save wrote one row, and that key
		// must equal the one the window now has selected.
		Vector found = DatabaseSession.getInstance().findKeys(IncidentModule.getInstance(), filter);
		assertEquals(1, found.size());
		assertEquals(((LongValue) found.get(0)).getLong(), ((LongValue) window.selection.get(0)).getLong());
		TestDesktop.close(frame);
	}
}
