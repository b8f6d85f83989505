/*
 * Runs the price change report on two new articles and checks that the change it previews is
 * written and that its progress window goes away. The article filter is narrowed to the two keys,
 * and the origin and target are chosen on the event thread. The Cambiar button is then clicked and
 * its confirmation accepted, after which the stored prices are polled.
 */
package com.taltetec.G4100.ui.panels;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.treasury.ArticleReportPanel;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Artículos › Control › Cambios de precios (110906): the change previewed is written to the articles and its progress window closes. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PriceChangeTest {

	@Test
	void fiftyPercentOverTheEstimatedCostIsWrittenToTheFirstSalePrice() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// Estimated costs (field 29) of 10.00 and 4.00.
		LongValue screw = insert(Articles.getInstance(), 0, new TextValue("tornillo"), 29, new DecimalValue(10000000L, 2));
		LongValue nut = insert(Articles.getInstance(), 0, new TextValue("tuerca"), 29, new DecimalValue(4000000L, 2));

		ArticleReportPanel changes = new ArticleReportPanel(5);
		ArticlePricePanel data = (ArticlePricePanel) changes.getPanel();
		// Only these two articles, as a filter handed to the article filter's group.
		Vector only = new Vector();
		// One node matches the id field against both new keys, so other articles in the database
		// stay out of the change.
		only.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdField()), new Vector(List.of(screw, nut))));
		SwingUtilities.invokeAndWait(() -> {
			changes.criterios.updateFirstGroup(only);
			// From the estimated cost, percentage over the origin, to sale price 1.
			((RadioButtonField) data.salePriceRadios.elementAt(6)).setSelected2(true);
			data.originValue.setValue2(new CurrencyValue(5000L, 2));
			changes.refresh();
		});
		JButton change = TestDesktop.find(data.getComponent(), JButton.class, b -> b.getText() != null && b.getText().startsWith("Cambiar"));
		// awaitDialog clicks the button and returns the confirmation dialog, which must be
		// accepted before anything is written.
		JDialog confirm = TestDesktop.awaitDialog(change::doClick, shown -> true, 10);
		SwingUtilities.invokeAndWait(TestDesktop.find(confirm, JButton.class, b -> "Aceptar".equals(b.getText()))::doClick);

		Vector price = new Vector();
		// This is the column read back for each article, and it must hold the cost plus the
		// percentage: 10.00 becomes 15.00 and 4.00 becomes 6.00.
		price.add(new FilterCondition(Articles.getInstance().getItem(16)));
		List<String> prices = List.of();
		// The prices are read again every 50 ms, up to 200 times, until both match, because the
		// change may finish after the click returns.
		for (int i = 0; i < 200 && !prices.equals(List.of("15.00", "6.00")); i++) {
			Thread.sleep(50);
			prices = List.of(screw, nut).stream().map(a -> ((Value) session.readRecord(Articles.getInstance(), price, a).get(0)).asText()).toList();
		}
		assertEquals(List.of("15.00", "6.00"), prices);
		// Gives the progress window a moment to close after the last write, before any window
		// still open fails the test.
		Thread.sleep(500);
		for (Window w : Window.getWindows())
			assertEquals(false, w instanceof ProgressDialog && w.isShowing(), "the progress window is still open");
	}
}
