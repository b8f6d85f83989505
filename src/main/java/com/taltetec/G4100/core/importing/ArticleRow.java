package com.taltetec.G4100.core.importing;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.access.DatabaseSession;

import java.util.Vector;

/**
 * One article being imported. Most text fields start empty and numbers start at zero, so unset
 * columns still hold a value.
 */
public class ArticleRow {
    /**
     * Unlike the other text fields, code and barcode start null, so readers must check them.
     */
    public TextValue code = null;
    public TextValue barcode = null;
    public TextValue name = new TextValue("");
    public TextValue reference = new TextValue("");
    public TextValue family = new TextValue("");
    public TextValue brand = new TextValue("");
    public TextValue unit = new TextValue("");
    public TextValue model = new TextValue("");
    public TextValue color = new TextValue("");
    public TextValue size = new TextValue("");
    public TextValue supplier = new TextValue("");
    public TextValue location = new TextValue("");
    public TextValue tariff = new TextValue("");
    public TextValue notes = new TextValue("");
    public TextValue shortName = new TextValue("");
    public TextValue alias = new TextValue("");
    public TextValue internalCode = new TextValue("");
    /**
     * An article counts as inactive unless this is set.
     */
    public BooleanValue active = new BooleanValue(false);
    public DecimalValue price = new DecimalValue(0L, 0);
    public DecimalValue cost = new DecimalValue(0L, 0);
    public DecimalValue stock = new DecimalValue(0L, 0);
    public DecimalValue minStock = new DecimalValue(0L, 0);
    public DecimalValue maxStock = new DecimalValue(0L, 0);
    public DecimalValue discount = new DecimalValue(0L, 0);
    public DecimalValue margin = new DecimalValue(0L, 0);
    public DecimalValue weight = new DecimalValue(0L, 0);
    public DecimalValue volume = new DecimalValue(0L, 0);
    public DecimalValue width = new DecimalValue(0L, 0);
    public DecimalValue height = new DecimalValue(0L, 0);
    public DecimalValue length = new DecimalValue(0L, 0);
    public CurrencyValue defaultTax;
    public DateTime updatedAt = new DateTime(false);
    public Vector tags = new Vector();

    /**
     * The session config must map "iva_por_defecto" to a CurrencyValue, otherwise the cast throws.
     */
    public ArticleRow(DatabaseSession session) {

        this.defaultTax = ((CurrencyValue) (session.config.mapByName("iva_por_defecto")));

    }

}
