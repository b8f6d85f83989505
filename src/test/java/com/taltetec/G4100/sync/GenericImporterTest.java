/*
 * Drives the generic importer window from two starting points and checks that its rows reach
 * Personas. The first test stores a saved import (a CSV source plus two column mappings) and opens
 * it with MenuActions.openEntityPanelFor. The second fills the parameters dialog of menu entry
 * 2103 for a Firebird file, finding each control by what sets it apart. In both tests the importer
 * window is found by comparing the frames open before with those open after. Its grid is then
 * checked, Importar is pressed and its two dialogs are answered. Finally db.findKeys must find
 * each checked row exactly once by its name and nif.
 */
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
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SavedImportColumn;
import com.taltetec.G4100.tables.SavedImportTable;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
		// nanoTime makes the names unique to this run, so findKeys at the end cannot match rows
		// left by an earlier run.
		String tag = String.valueOf(System.nanoTime());
		File csv = new File(folder, "clientes.csv");
		// Two rows of name and nif separated by ;. The assertion on the grid expects two rows, so
		// the trailing newline must not count as a third.
		Files.writeString(csv.toPath(), "Cliente Uno " + tag + ";11111111H\nCliente Dos " + tag + ";22222222J\n");
		// as the importer's Guardar stores it: CSV source (3) with ; and ", into Personas, insert new, modify repeated
		LongValue saved = TestDatabase.insert(SavedImportTable.getInstance(), 0, new TextValue("Clientes " + tag), 1,
				new TextValue("3@@" + csv.getAbsolutePath() + "@@;@@\"@@0"), 2, new TextValue(PersonaTable.getPersonaTable().getCaption()), 3, new IntValue(1), 4, new IntValue(2));
		// The saved import's source parts are joined by @@, and the CSV path is absolute. These
		// two rows map the file's column 0 to nombre and its column 1 to nif.
		TestDatabase.insert(SavedImportColumn.getInstance(), 0, saved, 1, new IntValue(0), 2, new TextValue("nombre"), 3, new BooleanValue(false));
		TestDatabase.insert(SavedImportColumn.getInstance(), 0, saved, 1, new IntValue(1), 2, new TextValue("nif"), 3, new BooleanValue(false));

		// The frames open before the importer is opened, so newWindow can pick out the one that
		// appears afterwards.
		HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
		MenuActions.openEntityPanelFor(saved);
		// newWindow returns the window that is not in before, or null, which the next line turns
		// into a failure.
		ChildWindow window = TestDesktop.newWindow(before);
		assertNotNull(window, "the importer's window opens");
		try {
			// The first JTable found in the window; the predicate accepts any.
			JTable grid = TestDesktop.find(window.getContentPane(), JTable.class, any -> true);
			// The headers are the display names of Personas fields 0 and 12, in the CSV's column
			// order, so nif goes to field 12.
			assertEquals(List.of(PersonaTable.getPersonaTable().getField(0).getDisplayName(), PersonaTable.getPersonaTable().getField(12).getDisplayName()),
					List.of(grid.getColumnName(0), grid.getColumnName(1)));
			// One grid row for each CSV line.
			assertEquals(2, grid.getRowCount());
			AbstractButton importButton = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> "Importar".equals(b.getText()));
			// Pressing Importar first asks a question, answered YES below.
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, importButton::doClick);
			// YES starts the import. The next JOptionPane, waited for with 30 as its limit, is the
			// closing notice and is answered OK.
			TestDesktop.awaitDialog(JOptionPane.class, () -> question.setValue(JOptionPane.YES_OPTION), 30).setValue(JOptionPane.OK_OPTION);
		} finally {
			// The window is disposed of in finally, so a failing check does not leave the importer
			// open for the tests that follow.
			window.dispose();
		}
		Vector names = new Vector();
		// Both conditions go into one list for findKeys, which must give one key for the first
		// customer's nif and name.
		names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(12)), new TextValue("11111111H")));
		names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(0)), new TextValue("Cliente Uno " + tag)));
		assertEquals(1, db.findKeys(PersonaTable.getPersonaTable(), names).size());
	}

	@Test
	void aFirebirdTableImportedFromTheGenericImporterInsertsItsRows(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		// As in the other test, the names are unique to this run so the final lookups cannot match
		// older rows.
		String tag = String.valueOf(System.nanoTime());
		// columns named as the fields they fill, so the importer maps them from the table's header
		File file = TestDatabase.firebird(new File(folder, "clientes.fdb"), "CREATE TABLE CLIENTES (\"nombre\" VARCHAR(60), \"nif\" VARCHAR(15))",
				"INSERT INTO CLIENTES VALUES ('Cliente Uno " + tag + "', '33333333P')", "INSERT INTO CLIENTES VALUES ('Cliente Dos " + tag + "', '44444444A')");
		// Prepares the file choosers as the program does at start-up, since the parameters dialog
		// opens one to pick the file.
		FileDialogs.initChoosers();
		HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 2103);
		// The entry's action opens its parameters as a JOptionPane. The source combo is told apart
		// by having Firebird at index 6, and it is set to that index on the event thread.
		JOptionPane parameters = TestDesktop.awaitDialog(JOptionPane.class, () -> entry.action.actionPerformed(null));
		// the user's choices there: Firebird, the file (its table comes listed, the server's user and password given), into Personas
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(parameters, JComboBox.class, c -> c.getItemCount() > 6 && "Firebird".equals(c.getItemAt(6))).setSelectedIndex(6));
		// The path field is the showing text field the user cannot edit. The only button in its
		// parent opens the file chooser.
		JTextField path = TestDesktop.find(parameters, JTextField.class, f -> f.isShowing() && !f.isEditable());
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, TestDesktop.find(path.getParent(), JButton.class, any -> true)::doClick);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The destination field is the showing one that is disabled; it is filled through the
		// button in its parent.
		JTextField destination = TestDesktop.find(parameters, JTextField.class, f -> f.isShowing() && !f.isEnabled());
		// The table name, not the caption, is what the list of tables offers and what the
		// destination field ends up showing.
		String personas = PersonaTable.getPersonaTable().getTableName();
		// The button beside the destination opens a list of tables. That list is then taken as the
		// first showing window that is neither a Dialog nor a Frame.
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(destination.getParent(), JButton.class, any -> true).doClick());
		// the list of tables that opens, searched for Personas
		Window list = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && !(w instanceof Dialog) && !(w instanceof Frame)).findFirst().get();
		// The table name is typed into the list's text field, and the button whose text equals it
		// is clicked next.
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(list, JTextField.class, any -> true).setText(personas));
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(list, JButton.class, b -> personas.equals(b.getText())).doClick());
		// Picking from the list must have written the Personas table name into the destination
		// field.
		assertEquals(personas, destination.getText());
		// invokeLater, so the test thread does not wait for the work that OK sets off and can go
		// straight on to waiting for the new window.
		SwingUtilities.invokeLater(() -> parameters.setValue(JOptionPane.OK_OPTION));
		ChildWindow window = TestDesktop.newWindow(before);
		assertNotNull(window, "the importer's window opens");
		try {
			JTable grid = TestDesktop.find(window.getContentPane(), JTable.class, any -> true);
			// Two grid rows for the two rows inserted into CLIENTES.
			assertEquals(2, grid.getRowCount());
			AbstractButton importButton = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> "Importar".equals(b.getText()));
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, importButton::doClick);
			TestDesktop.awaitDialog(JOptionPane.class, () -> question.setValue(JOptionPane.YES_OPTION), 30).setValue(JOptionPane.OK_OPTION);
		} finally {
			window.dispose();
		}
		// Each source row must have become exactly one persona with both its name and its nif.
		for (String[] person : new String[][] { { "Cliente Uno " + tag, "33333333P" }, { "Cliente Dos " + tag, "44444444A" } }) {
			Vector names = new Vector();
			names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(12)), new TextValue(person[1])));
			names.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(0)), new TextValue(person[0])));
			assertEquals(1, db.findKeys(PersonaTable.getPersonaTable(), names).size());
		}
	}
}
