package com.taltetec.G4100.stock.valuation;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Warehouse;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stock of an article in a warehouse from its receipts, deliveries and counts, on the tests' database. */
class StockValuationTest {

	static DatabaseSession session;
	static LongValue series, warehouse, article;

	@BeforeAll
	static void open() {
		session = TestDatabase.open();
		LongValue company = insert(com.taltetec.G4100.tables.CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		series = insert(com.taltetec.G4100.tables.Series.getInstance(), 0, company, 1, new TextValue("S" + System.nanoTime() % 100000));
		warehouse = insert(Warehouse.getInstance(), 0, new TextValue("almacen " + System.nanoTime()));
	}

	/** A new article: 10 received on 1 March (served), 3 delivered on 5 March 2030; 50 on a receipt still pending. */
	static void moveArticle() {
		article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		LongValue receipt = insert(table(127), 0, series, 1, new CalendarDate("01-03-2030"), 7, warehouse, 16, new LongValue(6L));
		insert(table(126), 0, receipt, 1, article, 2, new DecimalValue(10000000L, 2));
		LongValue pending = insert(table(127), 0, series, 1, new CalendarDate("02-03-2030"), 7, warehouse, 16, new LongValue(1L));
		insert(table(126), 0, pending, 1, article, 2, new DecimalValue(50000000L, 2));
		LongValue delivery = insert(table(96), 0, series, 1, new CalendarDate("05-03-2030"), 7, warehouse);
		insert(table(95), 0, delivery, 1, article, 2, new DecimalValue(3000000L, 2));
	}

	static Section table(int number) {
		return (Section) session.schema.getTable(number);
	}


	/** The quantities per warehouse of the article, as the stock control reads them up to the date (all when null). */
	static List<String> stock(CalendarDate upTo) {
		Vector<Span> rows = StockValuation.collectStockRows(session, new Vector(List.of(article)), null, null, null, upTo);
		return rows.stream().map(row -> row.start + ":" + row.source.getAmount() / 1000000).toList();
	}

	@Test
	void stockIsTheServedReceiptsLessTheDeliveriesUpToTheDate() {
		moveArticle();
		assertEquals(List.of(warehouse.asText() + ":7"), stock(null));
		assertEquals(List.of(warehouse.asText() + ":10"), stock(new CalendarDate("03-03-2030")));
		assertEquals(List.of(), stock(new CalendarDate("28-02-2030")));
	}

	@Test
	void aCountReplacesTheArticlesStockAndOnlyLaterMovementsApply() {
		moveArticle();
		// Counted 20 on 4 March (a count of some articles, not a whole valued inventory): the receipt
		// before it no longer counts, the delivery after it does.
		LongValue count = insert(table(140), 0, new TextValue("recuento"), 1, new CalendarDate("04-03-2030"), 3, new BooleanValue(false));
		insert(table(141), 0, count, 1, article, 4, warehouse, 5, new DecimalValue(20000000L, 2));
		assertEquals(List.of(warehouse.asText() + ":17"), stock(null));
		assertEquals(List.of(warehouse.asText() + ":20"), stock(new CalendarDate("04-03-2030")));
	}

	@Test
	void aDeliveryIsCostedFromTheOldestReceiptsFirst() {
		article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		// 4 received at 7.50 on 1 March, 2 at 10.00 on 2 March (both served); 5 delivered on 5 March.
		String[][] receipts = {{"01-03-2030", "4", "7.5"}, {"02-03-2030", "2", "10"}};
		for (String[] receipt : receipts) {
			LongValue note = insert(table(127), 0, series, 1, new CalendarDate(receipt[0]), 7, warehouse, 16, new LongValue(6L));
			insert(table(126), 0, note, 1, article, 2, new DecimalValue(Long.parseLong(receipt[1]) * 1000000L, 2), 3,
					new DecimalValue((long) (Double.parseDouble(receipt[2]) * 1000000L), 2));
			table(127).recalculate(session, note, 0, 0);
		}
		LongValue delivery = insert(table(96), 0, series, 1, new CalendarDate("05-03-2030"), 7, warehouse);
		LongValue line = insert(table(95), 0, delivery, 1, article, 2, new DecimalValue(5000000L, 2));

		// 4 x 7.50 + 1 x 10.00; what is left (1 at 10.00) prices any further unit.
		assertEquals(40000000L, StockValuation.computeUnitCost(line, article, new DecimalValue(5000000L, 2)).getAmount());
		assertEquals(10000000L, StockValuation.computeUnitCost(new LongValue(0L), article, new DecimalValue(1000000L, 2)).getAmount());
	}
}
