package com.taltetec.G4100.tables;

import java.util.Vector;

public abstract class CatalogBase {

    String image;
    public Vector fields;
    private String tableName;
    protected String displayName;

    /**
     * displayName starts out as the table name until a subclass sets a translated label.
     */
    public CatalogBase(String tableName) {
        image = "comodin.png";
        fields = new Vector();
        this.tableName = tableName;
        this.displayName = tableName;
        
    }

    public String getTableName() {
        return tableName;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
