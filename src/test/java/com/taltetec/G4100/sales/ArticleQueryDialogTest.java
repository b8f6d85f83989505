package com.taltetec.G4100.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The article query (Artículos › Consulta, and the kiosk mode): a code typed finds its article. */
class ArticleQueryDialogTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		// The texts the program shows from the start (they read the language setting once).
		Messages.get("articulos");
	}

	/** Types the text and waits (at most 5 s) until the search thread has looked it up and the result meets done. */
	static void typeAndWait(ArticleQueryDialog query, String text, java.util.function.BooleanSupplier done) throws InterruptedException {
		query.panel.nameField.textField().setText(text);
		for (int i = 0; i < 250 && (query.changed || !done.getAsBoolean()); i++)
			Thread.sleep(20);
	}

	@Test
	void typedCodeSelectsItsArticleAndAnUnknownOneNone() throws Exception {
		Vector fields = new Vector();
		fields.add(Articles.getInstance().getItem(0));
		Vector values = new Vector();
		values.add(new TextValue("consulta " + System.nanoTime()));
		LongValue article = session.insertRecord(Articles.getInstance(), fields, values, false);
		Vector code = new Vector();
		code.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		String articleCode = ((Value) session.readRecord(Articles.getInstance(), code, article).get(0)).asText();

		ArticleQueryDialog query = new ArticleQueryDialog(true);
		try {
			typeAndWait(query, articleCode, () -> query.selectedArticle != null);
			assertEquals(article.getLong(), query.selectedArticle.getLong());
			typeAndWait(query, "no-such-article", () -> query.selectedArticle == null);
			assertNull(query.selectedArticle);
		} finally {
			query.close();
		}
	}
}
