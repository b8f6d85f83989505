package com.taltetec.G4100.ui.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.PairFormPanel;
import com.taltetec.G4100.tables.DocumentEntity;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** A document's file (Gestión documental › Documentos, a record's new associated document), on the installation's file storage. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class AttachmentEditorTest {

	@Test
	void thePickedFileIsStoredAndOpensAgain() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.start();
		File picked = Files.createTempFile("contrato", ".txt").toFile();
		Files.writeString(picked.toPath(), "contrato firmado");
		// the pair the document's form shows: the file name (field 11) and its stored name (field 10)
		PairFormPanel pair = new PairFormPanel(new FilterCondition(DocumentEntity.getInstance().getField(10)), new FilterCondition(DocumentEntity.getInstance().getField(11)));
		TranslatableTextField name = (TranslatableTextField) pair.getControls().firstElement();
		AttachmentEditor editor = (AttachmentEditor) pair.getControls().lastElement();
		// as its "nuevo" leaves it once the user has picked the file
		editor.file = picked;
		editor.mode = 2;
		name.setValue2(new TextValue(picked.getName()));
		String stored = editor.getValue().asText();
		// what the document's shortcut opens
		File opened = FileStorage.fetchFile(stored, name.getValue2().asText());
		assertEquals("contrato firmado", Files.readString(opened.toPath()));
	}

	@Test
	void clearingTheFieldEmptiesItInsteadOfPrinting() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		File picked = Files.createTempFile("contrato", ".txt").toFile();
		PairFormPanel pair = new PairFormPanel(new FilterCondition(DocumentEntity.getInstance().getField(10)), new FilterCondition(DocumentEntity.getInstance().getField(11)));
		AttachmentEditor editor = (AttachmentEditor) pair.getControls().lastElement();
		editor.file = picked;
		editor.mode = 2;
		// as a form that empties each of its fields, the grid's CellEditor among them
		editor.clear();
		assertEquals("", editor.getValue().asText());
	}
}
