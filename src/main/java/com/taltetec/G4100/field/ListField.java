package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

public class ListField extends Field {
    // esta clase puede usarse para implementar listas o grupo de opciones

    private CatalogBase source;// tabla donde buscar las opciones
    private int kind;// modo de listField; con 1 el campo no es ordenable
    private boolean listVisible = true;
    private boolean selected = false;
    private int sortOrder = 0;
    Vector items = new Vector();

    public ListField(Section owner, String label, String name, CatalogBase source) {
        this(owner, label, name, source, new LongValue(0L));
    }

    public ListField(Section owner, String label, String name, CatalogBase source, LongValue handler) {
        this(owner, label, name, source, handler, 0);
    }

    public ListField(Section owner, String label, String name, CatalogBase source, LongValue handler, int kind) {

        // The type code comes from the source's auxiliary field when the source is an
        // AttachmentBaseTable. Any other source, including null, gives 9.
        super(owner, label, name, source instanceof AttachmentBaseTable ? ((AttachmentBaseTable) source).getAuxiliaryField().getType() : 9);
        this.source = source;
        this.kind = kind;
        setHandler(handler);
        // kind 1 turns sorting off, but a later setSortable(true) turns it back on.
        if (kind == 1) {
            setSortable(false);
        }
    }

    public LongValue getListHandler() {
        return (LongValue) super.getHandler();
    }

    public CatalogBase getSource() {
        return source;
    }

    public int getKind() {
        return kind;
    }

    public boolean isListVisible() {
        return listVisible;
    }

    /**
     * This is one-way: no method here sets listVisible back to true.
     */
    public void hide() {
        this.listVisible = false;
    }

    public void setSource(CatalogBase source) {
        this.source = source;
    }

    public Vector getItems() {
        return items;
    }

    /**
     * Stores the given Vector itself, so changes made through either reference are shared.
     */
    public void setItems(Vector items) {
        this.items = items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public Value getHandler() {
        return getListHandler();
    }

    /** The table the field points at, as getSource. */
    public CatalogBase getReferencedTable() {
        return getSource();
    }

    /** The table the field points at, as getSource. */
    public CatalogBase target() {
        return getSource();
    }

    /** The table the field points at, as getSource. */
    public CatalogBase getTargetTable() {
        return getSource();
    }

    /** The table the field points at, as getSource. */
    public CatalogBase getTable() {
        return getSource();
    }

    /** The table the field points at, as getSource. */
    public CatalogBase getParentTable() {
        return getSource();
    }

    /** setItems under the name the tables use: the filter nodes that restrict the records the field can pick. */
    public void setFilters(Vector filters) {
        setItems(filters);
    }
}
