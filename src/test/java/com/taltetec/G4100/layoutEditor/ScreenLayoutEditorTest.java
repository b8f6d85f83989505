package com.taltetec.G4100.layoutEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.model.ItemList;
import com.taltetec.G4100.core.model.Placement;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.TpvScreen;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The POS screen designer (Ficheros›Pantallas TPV, 1927, edit button): buttons placed on the home
 * screen and on a second screen are saved with the screen record and come back on reopening;
 * only buttons inside the screen's grid are kept.
 */
class ScreenLayoutEditorTest {

	@Test
	void placedButtonsAreSavedAndReopened() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Vector keys = new Vector();
		keys.add(TpvScreen.getInstance().getField(0));
		Vector values = new Vector();
		values.add(new TextValue("Terraza"));
		db.insert(TpvScreen.getInstance(), keys, values, false);
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(TpvScreen.getInstance().getField(0)), new TextValue("Terraza")));
		LongValue screen = (LongValue) db.findKeys(TpvScreen.getInstance(), filter).lastElement();

		ScreenLayoutEditor editor = new ScreenLayoutEditor(screen);
		assertEquals(6, editor.layout.id);
		((ItemList) editor.layout.attributes.get("")).entries.add(new Placement(0, 0, 2, "Bebidas"));
		ItemList drinks = new ItemList();
		drinks.entries.add(new Placement(1, 2, 2, ""));
		drinks.entries.add(new Placement(9, 0, 2, ""));
		editor.layout.attributes.put("Bebidas", drinks);
		editor.saveLayout();

		ScreenLayoutEditor reopened = new ScreenLayoutEditor(screen);
		assertEquals(2, reopened.layout.attributes.size());
		assertEquals(new Placement(0, 0, 2, "Bebidas"), ((ItemList) reopened.layout.attributes.get("")).entries.get(0));
		Vector kept = ((ItemList) reopened.layout.attributes.get("Bebidas")).entries;
		assertEquals(1, kept.size());
		assertEquals(new Placement(1, 2, 2, ""), kept.get(0));
		assertTrue(reopened.permitirCerrar(true), "unchanged: closes without asking");
	}
}
