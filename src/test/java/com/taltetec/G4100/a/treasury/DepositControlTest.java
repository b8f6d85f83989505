package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Ventas › Control de depósito (1213): what a customer holds on deposit, by article. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DepositControlTest {

	@Test
	void theCustomersDepositNotesListTheirArticlesWithTheQuantityHeld() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDatabase.open();
		ThemeManager.applyTheme();
		// The list shows the series of the active company (a new one where there is none).
		LongValue company = CompanySelector.getGlobalCompany() != null ? CompanySelector.getGlobalCompany() : insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("D" + System.nanoTime() % 100000));
		String name = "deposito " + System.nanoTime();
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue(name));
		// A deposit delivery note (type 2) of the customer, 3 and 4 units of two articles.
		LongValue note = insert(AlbaranView.getAlbaran(), 0, series, 1, new CalendarDate(true), 2, new LongValue(2L), 3, customer);
		for (long units : new long[] { 3, 4 })
			insert(DeliveryNoteLines.getInstance(), 0, note, 1, insert(Articles.getInstance(), 0, new TextValue("art " + units)), 2, new DecimalValue(units * 1000000L, 2));

		// The selector takes customer codes, as the user types them; a used database's codes differ from the ids.
		Vector fields = new Vector();
		fields.add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()));
		Value code = (Value) session.readRecord(PersonaTable.getPersonaTable(), fields, customer).get(0);

		ArticleStockPanel control = new ArticleStockPanel();
		SwingUtilities.invokeAndWait(() -> {
			control.partySelector.setValue2(code);
			control.refresh();
		});
		// One row per article, its quantity in the last column.
		Vector<Vector<Value>> rows = control.articleTable.grid.getRows();
		assertEquals(List.of("3", "4"), rows.stream().map(row -> row.lastElement().asText()).sorted().toList());
	}
}
