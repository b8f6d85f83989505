package com.taltetec.G4100.editor2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tiles2.Tile;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plan editor (Planos › a plan › edit): a floor drawn with the mouse is saved with the plan and read back. */
class ShapeEditorTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		Messages.get("planos");
	}

	@Test
	void floorDrawnWithTheMouseIsSavedWithThePlan() {
		Vector fields = new Vector();
		fields.add(Blueprint.getInstance().getItem(0));
		TextValue name = new TextValue("plano " + System.nanoTime());
		// Plans are not a logged table, so the insert hands back no key: the plan is found by its name.
		session.insertRecord(Blueprint.getInstance(), fields, new Vector(java.util.List.of(name)), false);
		Vector byName = new Vector();
		byName.add(new FilterNode(new FilterCondition(Blueprint.getInstance().getItem(0)), name));
		LongValue plan = (LongValue) session.findKeys(Blueprint.getInstance(), byName).firstElement();
		ShapeEditor editor = new ShapeEditor(plan);
		// The floor tool, then a press at 100,100 dragged to 160,150.
		((JToggleButton) editor.view.getElementPanel().getToolBar().getComponent(0)).setSelected(true);
		ShapeMouseHandler mouse = new ShapeMouseHandler(editor);
		mouse.setCellValue(MouseEvent.BUTTON1, 100, 100, false);
		mouse.moveCell(160, 150);
		editor.save();

		Vector tiles = new ShapeEditor(plan).getDocument().tiles;
		assertEquals(1, tiles.size());
		Tile floor = (Tile) tiles.firstElement();
		assertEquals("100 100 60 50", floor.id + " " + floor.kind + " " + floor.width + " " + floor.height);
	}
}
