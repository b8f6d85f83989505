/*
 * Inserts a view of the Personas table whose field 0 holds the Personas table code and field 1 its
 * name, then opens the views window (1945). In the record bar it looks for the button right after
 * the one whose tooltip starts with Nuevo and expects it to be Editar. It then closes the window
 * and checks that a layout editor panel built for the view takes the Personas table as its data
 * source. The class timeout runs each test on a separate thread and stops it after 60 seconds.
 */
package com.taltetec.G4100.layout.editor2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.TableView;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Ficheros › Vistas (1945): a view of Personas, its Editar in the record bar, and its designer on Personas' fields. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ViewEditorTest {

	@Test
	void aViewOfPersonasIsDesignedOnPersonasFields() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		LongValue view = TestDatabase.insert(TableView.getInstance(), 0, new LongValue(PersonaTable.getPersonaTable().code), 1, new TextValue("Personas breve"));
		ChildWindow frame = TestDesktop.open(1945);
		// the view's own Editar stands where the bar's edit button stood, right after Nuevo
		AbstractButton nuevo = TestDesktop.find(frame, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith("Nuevo"));
		// The neighbour is taken among the Nuevo button's siblings in the same container, at
		// Nuevo's index plus one.
		Component[] bar = nuevo.getParent().getComponents();
		assertEquals("Editar", ((AbstractButton) bar[Arrays.asList(bar).indexOf(nuevo) + 1]).getToolTipText());
		TestDesktop.close(frame);
		// assertSame requires the very Personas table instance, not an equal one.
		assertSame(PersonaTable.getPersonaTable(), new LayoutEditorPanel(view).dataSource);
	}
}
