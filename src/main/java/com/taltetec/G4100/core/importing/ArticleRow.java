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
     * Unlike the other text fields, code starts null, so readers must check it.
     */
    public TextValue code = null;
    public TextValue barcode = new TextValue("");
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
    public DecimalValue purchasePrice = new DecimalValue(0L, 0);
    public DecimalValue costPrice = new DecimalValue(0L, 0);
    public DecimalValue stock = new DecimalValue(0L, 0);
    public DecimalValue minimumStock = new DecimalValue(0L, 0);
    public DecimalValue maxStock = new DecimalValue(0L, 0);
    public DecimalValue discount = new DecimalValue(0L, 0);
    public DecimalValue margin = new DecimalValue(0L, 0);
    public DecimalValue weight = new DecimalValue(0L, 0);
    public DecimalValue volume = new DecimalValue(0L, 0);
    public DecimalValue width = new DecimalValue(0L, 0);
    public DecimalValue height = new DecimalValue(0L, 0);
    public DecimalValue length = new DecimalValue(0L, 0);
    public CurrencyValue vatRate;
    public DateTime updatedAt = new DateTime(false);
    public Vector tags = new Vector();

    /** Texts of the catalogue: the article's description and its long description. */
    public TextValue description = new TextValue("");
    public TextValue detailedDescription = new TextValue("");
    /** Our article code when it differs from the supplier's code; null means use code. */
    public TextValue articleCode = null;
    /** Manufacturer's and alternative references, and the supplier's own reference. */
    public TextValue manufacturerRef = new TextValue("");
    public TextValue secondRef = new TextValue("");
    public TextValue supplierReference = new TextValue("");
    /** Other texts the catalogues give: packaging, dimensions note, category, maker, variants. */
    public TextValue packaging = new TextValue("");
    public TextValue annotation = new TextValue("");
    public TextValue category = new TextValue("");
    public TextValue manufacturer = new TextValue("");
    public TextValue construction = new TextValue("");
    public TextValue variant = new TextValue("");
    public TextValue specifications = new TextValue("");
    public TextValue link = new TextValue("");
    public TextValue keywords = new TextValue("");
    public TextValue comments = new TextValue("");
    public TextValue externalId = new TextValue("");
    public TextValue parentCode = new TextValue("");
    public TextValue baseCode = new TextValue("");
    public TextValue pcd = new TextValue("");
    /** Set when the supplier no longer sells the article. */
    public BooleanValue discontinued = new BooleanValue(false);
    /** Sale prices (first and second rate) and the supplier's net price. */
    public DecimalValue salePrice = new DecimalValue(0L, 0);
    public DecimalValue retailPrice = new DecimalValue(0L, 0);
    public DecimalValue netPrice = new DecimalValue(0L, 0);
    /** Measures: front, depth, diameters, rim offset, load index, profile and the like. */
    public DecimalValue front = new DecimalValue(0L, 0);
    public DecimalValue depth = new DecimalValue(0L, 0);
    public DecimalValue diameter = new DecimalValue(0L, 0);
    public DecimalValue diameter2 = new DecimalValue(0L, 0);
    public DecimalValue offset = new DecimalValue(0L, 0);
    public DecimalValue loadIndex = new DecimalValue(0L, 0);
    public DecimalValue profile = new DecimalValue(0L, 0);
    public DecimalValue maxLoad = new DecimalValue(0L, 0);
    public DecimalValue centerBore = new DecimalValue(0L, 0);
    public DecimalValue sku = new DecimalValue(0L, 0);
    public DecimalValue minQuantity = new DecimalValue(0L, 0);
    /** Image URLs (TextValue), the first becomes the article's main image. */
    public Vector images = new Vector();

    /**
     * The session config must map "iva_por_defecto" to a CurrencyValue, otherwise the cast throws.
     */
    public ArticleRow(DatabaseSession session) {

        this.vatRate = ((CurrencyValue) (session.config.mapByName("iva_por_defecto")));

    }

}
