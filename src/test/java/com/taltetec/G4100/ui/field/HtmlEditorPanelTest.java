package com.taltetec.G4100.ui.field;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentationTable;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** A documentation page's content (an HTML field), whose added images go to the installation's file storage. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class HtmlEditorPanelTest {

	@Test
	void anImageTheStorageCannotTakeIsNotSavedAsItsLocalPath() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.startS3("html/");
		File image = Files.createTempFile("foto", ".png").toFile();
		Field content = null;
		for (Object field : DocumentationTable.getInstance().getItems())
			if (((Field) field).getLabel().equals("contenido"))
				content = (Field) field;
		HtmlEditorPanel editor = new HtmlEditorPanel(new FilterCondition(content));
		editor.setValue(new TextValue("<p>Hola</p>"));
		// as the HTML code view leaves it once the user has added an image
		editor.sourcePane.setText("<p>Hola</p><img src=\"file://" + image.getAbsolutePath() + "\">");
		editor.mode = 2;
		// the storage's server out of reach
		String server = System.getProperty("g4100.s3Server");
		System.setProperty("g4100.s3Server", "http://127.0.0.1:1");
		try {
			assertThrows(RuntimeException.class, editor::getValue);
		} finally {
			System.setProperty("g4100.s3Server", server);
		}
	}
}
