package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SavedImportColumn;
import com.taltetec.G4100.tables.SavedImportTable;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generic importer run from a saved import (Importaciones guardadas, its import button): the
 * CSV of two customers is shown under the columns the import maps, and importing it inserts them.
 */
class GenericImporterTest {

	@Test
	void aSavedImportOfACsvShowsItsColumnsAndInsertsItsRows(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		String tag = String.valueOf(System.nanoTime());
		File csv = new File(folder, "clientes.csv");
		Files.writeString(csv.toPath(), "Cliente Uno " + tag + ";11111111H\nCliente Dos " + tag + ";22222222J\n");
		// as the importer's Guardar stores it: CSV source (3) with ; and ", into Personas, insert new, modify repeated
		LongValue saved = TestDatabase.insert(SavedImportTable.getInstance(), 0, new TextValue("Clientes " + tag), 1,
				new TextValue("3@@" + csv.getAbsolutePath() + "@@;@@\"@@0"), 2, new TextValue(PersonaTable.getPersonaTable().getCaption()), 3, new IntValue(1), 4, new IntValue(2));
		TestDatabase.insert(SavedImportColumn.getInstance(), 0, saved, 1, new IntValue(0), 2, new TextValue("nombre"), 3, new BooleanValue(false));
		TestDatabase.insert(SavedImportColumn.getInstance(), 0, saved, 1, new IntValue(1), 2, new TextValue("nif"), 3, new BooleanValue(false));

		HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
		MenuActions.openEntityPanelFor(saved);
		ChildWindow window = TestDesktop.newWindow(before);
		assertNotNull(window, "the importer's window opens");
		try {
			JTable grid = TestDesktop.find(window.getContentPane(), JTable.class, any -> true);
			assertEquals(List.of(PersonaTable.getPersonaTable().getField(0).getDisplayName(), PersonaTable.getPersonaTable().getField(12).getDisplayName()),
					List.of(grid.getColumnName(0), grid.getColumnName(1)));
			assertEquals(2, grid.getRowCount());
			AbstractButton importButton = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> "Importar".equals(b.getText()));
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, importButton::doClick);
			TestDesktop.awaitDialog(JOptionPane.class, () -> question.setValue(JOptionPane.YES_OPTION), 30).setValue(JOptionPane.OK_OPTION);
		} finally {
			window.dispose();
		}
		Vector names = new Vector();
		names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(12)), new TextValue("11111111H")));
		names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(0)), new TextValue("Cliente Uno " + tag)));
		assertEquals(1, db.findKeys(PersonaTable.getPersonaTable(), names).size());
	}
}
