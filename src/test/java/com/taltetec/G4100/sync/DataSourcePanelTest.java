/*
 * Writes a two-field DBF file in cp1252 with accented names, then loads it into a DataSourcePanel
 * through a saved state of source type 4 and the file path. The test checks that getData gives the
 * field names as its first row and then one row per record, and that getState returns the same
 * saved text.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The generic importer's source panel reading a saved DBF source (type 4) through the DBF reader. */
class DataSourcePanelTest {

	@Test
	void aSavedDbfSourceGivesItsFieldNamesThenItsLiveRecords() throws Exception {
		// Skipped without a display, since the panel is a Swing component.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
		File file = Files.createTempFile("clientes", ".dbf").toFile();
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			// cp1252 is set so the accented letters are written in the encoding the reader must
			// decode.
			DBFWriter writer = new DBFWriter(out, Charset.forName("cp1252"));
			DBFField code = new DBFField("CODIGO", DBFDataType.CHARACTER, 6);
			DBFField name = new DBFField("NOMBRE", DBFDataType.CHARACTER, 30);
			writer.setFields(new DBFField[] { code, name });
			// The accented name shows whether the reader decodes the file's characters correctly.
			writer.addRecord(new Object[] { "1", "Peña García" });
			writer.addRecord(new Object[] { "2", "Muñoz" });
			writer.close();
		}
		DataSourcePanel panel = new DataSourcePanel();
		// Type 4 and the path are joined by "@@".
		panel.setState("4@@" + file.getAbsolutePath());
		Vector<Vector> rows = panel.getData();
		// One row of field names plus one row per record.
		assertEquals(3, rows.size());
		assertEquals("CODIGO", ((Value) rows.get(0).get(0)).asText());
		assertEquals("NOMBRE", ((Value) rows.get(0).get(1)).asText());
		assertEquals("Peña García", ((Value) rows.get(1).get(1)).asText());
		assertEquals("2", ((Value) rows.get(2).get(0)).asText());
		assertEquals("4@@" + file.getAbsolutePath(), panel.getState());
	}
}
