package com.taltetec.G4100.app.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Rates;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Articulos › Control de tarifas › Tarifas de articulos (111101) as the menu opens it, signed in on the tests' database. */
class RateControlTest {

	@Test
	void listsTheArticlesTariffPricesAndADoubleClickOnAnArticlesCellOpensItsRecordToChangeItsPrice() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		String name = "tornillo " + System.nanoTime();
		LongValue article = insert(Articles.getInstance(), 0, new TextValue(name), 16, new DecimalValue(12500000L, 2));
		// A tariff as the window of Tarifas leaves it (no second base price) and an article without a price beside ours.
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("General"));
		insert(Articles.getInstance(), 0, new TextValue("sin precio"));
		Vector code = new Vector(List.of(new FilterCondition(Rates.getInstance().getAuxiliaryField())));
		String rateCode = ((Value) session.readRecord(Rates.getInstance(), code, rate).get(0)).asText();
		ChildWindow control = TestDesktop.open(111101);
		// The tariff typed into Tarifas, then Ejecutar.
		SwingUtilities.invokeAndWait(() -> {
			JLabel label = TestDesktop.find(control, JLabel.class, l -> Messages.get("tarifas").equals(l.getText()));
			Container options = label.getParent();
			TestDesktop.find(options.getComponent(Arrays.asList(options.getComponents()).indexOf(label) + 1), JTextField.class, f -> true).setText(rateCode);
			TestDesktop.find(control, AbstractButton.class, b -> "Ejecutar (F5)".equals(b.getToolTipText())).doClick();
		});
		JTable grid = TestDesktop.find(control, JTable.class, t -> t.getRowCount() > 0);
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// A double click on the article's description, one of the leading cells.
		SwingUtilities.invokeAndWait(() -> {
			int row = 0;
			while (!article.equals(grid.getValueAt(row, 0)))
				row++;
			// Its price under the tariff, in the last column.
			assertEquals("12.50", ((Value) grid.getValueAt(row, grid.getColumnCount() - 1)).asText());
			Rectangle cell = grid.getCellRect(row, 2, true);
			for (int count = 1; count <= 2; count++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, count, false, MouseEvent.BUTTON1));
		});
		ChildWindow editor = TestDesktop.newWindow(before);
		assertNotNull(editor);
		// The article's editor shows that article (its description), where its prices are changed and saved.
		JTextField description = null;
		for (int i = 0; i < 200 && description == null; i++, Thread.sleep(50))
			description = TestDesktop.find(editor, JTextField.class, f -> name.equals(f.getText()));
		assertNotNull(description, "the article's editor opens empty");
		TestDesktop.close(editor);
		TestDesktop.close(control);
	}
}
