/*
 * Field whose value holder is an IntValue, starting at 0 or at the records argument. The
 * constructor that takes a Section stores it as target and sets mode to 1. The other two leave
 * target null and mode 0, so getMode tells which constructor built the field.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

public class RelationField extends Field {// esta clase puede usarse para implementar tablas relacionales
    public CatalogBase target = null;
    int mode = 0; // 1 cuando se indica una sección destino

    public RelationField(Section owner, String label, String name, int type, int records)
    {
        super(owner, label, name, type);
        setHandler(new IntValue(records));
    }

    public RelationField(Section owner, String label, String name, int type) // un campo normal de relación
    {
        super(owner, label, name, type);
        setHandler(new IntValue(0));
    }

    public RelationField(Section owner, String label, String name, int type, Section target) {
        super(owner, label, name, type);
        setHandler(new IntValue(0));
        this.target = target;
        this.mode = 1;
    }

    public IntValue getRelationHandler() {
        return (IntValue) super.getHandler();
    }

    public int getMode() {
        return mode;
    }

    @Override
    public Value getHandler() {
        // The cast means that a handler set later that is not an IntValue throws
        // ClassCastException here.
        return getRelationHandler();
    }

}
