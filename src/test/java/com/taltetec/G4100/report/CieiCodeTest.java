/*
 * Checks record codes of the form "B" + installation + "F" + table code + "D" + id, followed by
 * the check digits that CodeGenerator computes over that text. One test opens a code through
 * MenuActions.openByCode and compares the new window's title. The others parse codes with
 * ReceiptCodeParser.parseReceiptCode for installation 4711: an intact code gives the table and the
 * id, while another installation's code or an altered id gives null. They also check that
 * MenuActions.resolveCode gives the table's label or an empty string. Login happens once for the
 * class, and each test has 60 s on a separate thread.
 */
package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleGroupTable;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.util.CalculationResult;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Utilidades › Leer CIEI: a record's code, as a record window copies it, opens that record. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CieiCodeTest {

	@BeforeAll
	static void logIn() {
		// An assumption that fails in @BeforeAll skips every test of the class when there is no
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Aplicacion.lastActivityTime = 4711;
	}

	/** The code ContextMenu.buildKey gives a record: installation, table code, id and check digits. */
	static String code(long installation, long table, long id) {
		// For example, code(4711, t, 7) builds "B4711F" + t + "D7", and the check digits are
		// computed over that whole text and appended.
		String text = "B" + installation + "F" + table + "D" + id;
		return text + CodeGenerator.computeCheckDigit(text);
	}

	@Test
	void aCodeOpensItsTableOnTheRecord() throws Exception {
		// The frames open before the call let newWindow pick out the one that the code opened.
		HashSet<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		MenuActions.openByCode(code(4711, ScheduledTasks.getInstance().code, 7), false);
		ChildWindow window = TestDesktop.newWindow(before);
		assertNotNull(window);
		// The expected title is the "listadoDe1" message with the table's name filled in.
		assertEquals(Messages.format("listadoDe1", new String[] {ScheduledTasks.getInstance().getName()}), TestDesktop.title(window));
		// Closing it keeps this window out of the frame sets that later tests compare against.
		TestDesktop.close(window);
	}

	@Test
	void onlyAnIntactCodeOfThisInstallationIsRead() {
		String good = code(4711, ScheduledTasks.getInstance().code, 7);
		CalculationResult read = ReceiptCodeParser.parseReceiptCode(com.taltetec.G4100.access.DatabaseSession.getInstance(), 4711, good);
		assertSame(ScheduledTasks.getInstance(), read.getFirst());
		// The second part of the result is the record id, held as a LongValue.
		assertEquals(7L, ((LongValue) read.getSecond()).getValue5());
		assertEquals(ScheduledTasks.getInstance().getLabel(1), MenuActions.resolveCode(good));
		// another installation's code, a changed digit, no check digits
		assertNull(ReceiptCodeParser.parseReceiptCode(com.taltetec.G4100.access.DatabaseSession.getInstance(), 4711, code(4712, ScheduledTasks.getInstance().code, 7)));
		// Turning D7 into D8 keeps the check digits of the old text, so they no longer match.
		String altered = good.replace("D7", "D8");
		assertNull(ReceiptCodeParser.parseReceiptCode(com.taltetec.G4100.access.DatabaseSession.getInstance(), 4711, altered));
		// An unreadable code resolves to an empty string, not null.
		assertEquals("", MenuActions.resolveCode(altered));
		// A code with no check digits after it also resolves to empty.
		assertTrue(MenuActions.resolveCode("B4711F31D7").isEmpty());
	}

	@Test
	void anArticleGroupCodeNamesTheArticleGroupsTable() {
		String code = code(4711, ArticleGroupTable.getInstance().code, 7);
		// The code built from ArticleGroupTable's table code parses back to that same table
		// instance.
		assertSame(ArticleGroupTable.getInstance(), ReceiptCodeParser.parseReceiptCode(com.taltetec.G4100.access.DatabaseSession.getInstance(), 4711, code).getFirst());
	}
}
