/*
 * Builds a company with a previous accounting holding two accounts and one concept, then a next
 * accounting that already has one of those accounts. It runs AccountTransfer on the next
 * accounting and reads both accountings back through records(). The test checks that missing
 * records are copied, that an existing code keeps its own name, and that the previous accounting
 * is left as it was. Every test needs a display and the tests' database session, which is opened
 * once for the class.
 */
package com.taltetec.G4100.a.accountdigits;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Accounts and concepts carried from one accounting to the next, as the new fiscal year does it, on the tests' database. */
class AccountTransferTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// An assumption failing here in a @BeforeAll skips every test of the class on a headless
		// JVM.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
	}


	/** The codes and names of the accounting's records, sorted. */
	static List<String> records(AttachmentBaseTable table, LongValue accounting) {
		// Two columns are read, the code field and item 1, from rows whose item 0 equals the
		// accounting. Each row becomes "code name", for example "430000 clientes", and the list is
		// sorted so the query's row order does not matter.
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getCodeField()));
		columns.add(new FilterCondition(table.getItem(1)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(table.getItem(0)), accounting));
		return ((Vector<Vector>) session.queryFromStart(table, columns, conditions)).stream()
				.map(row -> ((Value) row.get(0)).asText() + " " + ((Value) row.get(1)).asText()).sorted().toList();
	}

	@Test
	void nextYearGetsThePreviousYearsAccountsAndConceptsItLacks() {
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue previous = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("2030"));
		AccountTable accounts = AccountTable.getInstance();
		insert(accounts, 0, previous, accounts.getCodeField(), new NumericValue("430000"), 1, new TextValue("clientes"));
		insert(accounts, 0, previous, accounts.getCodeField(), new NumericValue("570000"), 1, new TextValue("caja"));
		insert(ConceptTable.getInstance(), 0, previous, ConceptTable.getInstance().getCodeField(), new NumericValue(3), 1, new TextValue("factura"));
		// Field 4 is the only link from the new accounting to the previous one, so it is where the
		// transfer can find the records to carry over.
		LongValue next = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("2031"), 4, previous);
		// The next year has one of them already.
		insert(accounts, 0, next, accounts.getCodeField(), new NumericValue("570000"), 1, new TextValue("caja 2031"));

		new AccountTransfer(next).prepareTransfer(false);

		// 430000 is copied from the previous year, while 570000 keeps the next year's own name
		// "caja 2031" instead of being copied a second time or overwritten.
		assertEquals(List.of("430000 clientes", "570000 caja 2031"), records(accounts, next));
		assertEquals(List.of("3 factura"), records(ConceptTable.getInstance(), next));
		// The source accounting still has its two accounts, unchanged.
		assertEquals(List.of("430000 clientes", "570000 caja"), records(accounts, previous));
	}
}
