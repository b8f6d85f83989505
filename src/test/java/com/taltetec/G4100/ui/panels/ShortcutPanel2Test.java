/*
 * Checks that desktop tiles stored for a user are dropped when the records they refer to no longer
 * exist, while the remaining tile still loads. Four menu rows are written for a fresh agent, and
 * the session's user is switched to that agent while the panel is built. In finally, the user is
 * restored and the agent's rows are deleted.
 */
package com.taltetec.G4100.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.MyMenuTable;

import java.awt.GraphicsEnvironment;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The desktop's shortcut tiles as stored per user. */
class ShortcutPanel2Test {

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	/** Stored tiles whose saved distribution or comparison was deleted are skipped; the user's other tiles load. */
	@Test
	void aTileWhoseRecordWasDeletedIsSkipped() throws Exception {
		ReferenceValue user = Aplicacion.connectionState;
		// nanoTime modulo a million, shifted up by a million, gives a number unlikely to match
		// rows of an existing agent.
		LongValue agent = new LongValue(System.nanoTime() % 1000000 + 1000000);
		MyMenuTable menu = MyMenuTable.getMyMenuTable();
		String[] tiles = {"ad:1001", "dg:987654321", "dgg:987654321", "cm:987654321"};
		// The tiles take positions 0, 2, 4 and 6, and only the first, ad:1001, is expected to
		// survive.
		for (int i = 0; i < tiles.length; i++)
			TestDatabase.insert(menu, 0, new IntValue(2 * i), 1, new IntValue(0), 2, new TextValue(tiles[i]), 3, agent, 4, new TextValue(""));
		AtomicReference<ShortcutPanel2> panel = new AtomicReference<>();
		try {
			Aplicacion.connectionState = new ReferenceValue(agent, new NumericValue(0L), new TextValue(""));
			SwingUtilities.invokeAndWait(() -> panel.set(new ShortcutPanel2(new JPanel(), null)));
		} finally {
			Aplicacion.connectionState = user;
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(menu.getField(3)), agent));
			DatabaseSession.getInstance().removeRecords(menu, conditions);
		}
		// The check runs after the cleanup, so the rows and the user are restored even if the
		// panel fails; three of the four tiles point at ids with no record.
		assertEquals(1, panel.get().getLayout().size());
	}
}
