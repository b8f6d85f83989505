package com.taltetec.G4100.company;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Series;

import org.junit.jupiter.api.Test;

/** The company the session works in, as the login picks it. */
class CompanySelectorTest {

	/** Signs in to the company as the login does (SessionManager), with the menus built afresh. */
	static void signIn(DatabaseSession db, LongValue company) {
		db.reader = new CompanySelector(db, company);
		MenuBuilder.clearAllMenuCaches();
	}

	@Test
	void verifactuRegistersShowForACompanyThatKeepsThemAfterALogin() {
		DatabaseSession db = TestDesktop.logIn();
		LongValue keeping = insert(CompanyEntity.getInstance(), 0, new TextValue("verifactu"), 43, new LongValue(2L));
		LongValue excluded = insert(CompanyEntity.getInstance(), 0, new TextValue("excluida"), 43, new LongValue(1L));
		// Each with its series, as a company is made to work in (the documents' windows need one).
		for (LongValue company : new LongValue[] { keeping, excluded })
			insert(Series.getInstance(), 0, company, 1, new TextValue("S" + System.nanoTime() % 100000));
		CompanySelector before = db.reader;
		boolean keptBefore = Aplicacion.verifactuEnabled;
		try {
			signIn(db, keeping);
			assertTrue(Aplicacion.verifactuEnabled);
			// A session of the vendor's database (no company), as 1505's Crear contabilidad opens one, leaves it.
			DatabaseSession.getMainConnection().duplicate().open();
			assertTrue(Aplicacion.verifactuEnabled);
			assertNotNull(MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 1215));
			signIn(db, excluded);
			assertFalse(Aplicacion.verifactuEnabled);
			assertNull(MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 1215));
		} finally {
			db.reader = before;
			Aplicacion.verifactuEnabled = keptBefore;
			MenuBuilder.clearAllMenuCaches();
		}
	}
}
