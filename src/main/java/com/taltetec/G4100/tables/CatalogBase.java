package com.taltetec.G4100.tables;

import java.util.Vector;

public abstract class CatalogBase {

    public String image;
    public Vector fields;
    /**
     * The same vector as fields (the settings whose values are this table's defaults: for a
     * BaseTable, the parent record its lists and record window start on), under the names
     * subclasses fill it by and the record window reads it by.
     */
    public Vector subtotals, linkSettings;
    private String tableName;
    protected String displayName;

    /**
     * displayName starts out as the table name until a subclass sets a translated label.
     */
    public CatalogBase(String tableName) {
        image = "comodin.png";
        fields = subtotals = linkSettings = new Vector();
        this.tableName = tableName;
        this.displayName = tableName;
        
    }

    public String getTableName() {
        return tableName;
    }

    /** getTableName() under the names callers use for it. */
    public String getName() {
        return getTableName();
    }

    public String tableName() {
        return getTableName();
    }

    /**
     * Level 1 returns the display name. Any other level returns the raw table name.
     */
    public String getNameByLevel(int i) {
        if (i == 1) {
            return displayName;
        } else {
            return tableName;
        }
    }

    /** The label shown for this table (the table name until a subclass sets a translated one). */
    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** getImage() (the icon file) under the name the menus and shortcut tiles use. */
    public String getIcon() {
        return getImage();
    }

    /** getImage() under the name the dashboard tiles use. */
    public String getImageName() {
        return getImage();
    }

    /** getNameByLevel(int) under the names the traceability, payment and document code use: 1 the display name, otherwise the table name. */
    public String getDisplayName(int level) {
        return getNameByLevel(level);
    }

    public String getName(int level) {
        return getNameByLevel(level);
    }

    public String getTitle(int level) {
        return getNameByLevel(level);
    }

    public String getCaption(int level) {
        return getNameByLevel(level);
    }
}
