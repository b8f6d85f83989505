package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;

/**
 * Base of every field kind. It holds the name, owner section, value handler, numeric type code and
 * the flags that drive editing, search, sorting and display. Subclasses fix the type code and the
 * handler.
 */
abstract public class Field {
    // esta clase implementa los campos
    private String name;
    private Section owner;
    private Value handler;
    private String label;
    private int type;
    private boolean readOnly = false;//si el campo es readonly
    private boolean editable = true;//si el campo es editable
    private boolean searchable = true;//si se le hace caso en las busquedas
    private boolean required = false;//si el campo es obligatorio
    private boolean indexed = false;
    private boolean unique = false;
    private boolean sortable = true;//si se puede ordenar por este campo
    private boolean filterable = false;
    private boolean calculated = false;
    private String displayName = null;//nombre alternativo que tiene el campo en la view
    /** Whether duplicating a record copies this field's value (true unless a table clears it). */
    private boolean copyable = true;
    /** Whether the listings sum this field in their totals row (the documents' calculated totals). */
    private boolean totalized = false;

    public boolean isPrimary() {
        return primary;
    }

    private boolean primary = false;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private boolean visible = false;

    /**
     * Only the flags keep their defaults. The handler stays null until a subclass or caller sets
     * it.
     */
    public Field(Section owner, String label, String name, int type) {
        this.label = label;
        this.owner = owner;
        this.name = name;
        this.type = type;

    }

    public String getLabel() {
        return label;
    }

    public Section getOwner() {
        return owner;
    }

    /**
     * Falls back to the internal name when no view name has been set.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        return name;
    }

    public String getName() {
        return name;
    }

    public Value getHandler() {
        return handler;
    }

    public void setHandler(Value handler) {
        this.handler = handler;
    }

    public int getType() {
        return type;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Locking clears both editable and searchable. Unlocking sets both back to true, which
     * overrides any earlier setEditable(false).
     */
    public void setLocked(boolean locked) {
        this.editable = !(locked);
        this.searchable = !(locked);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public void setCalculated(boolean calculated) {
        this.calculated = calculated;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public boolean isCalculated() {
        return calculated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Equivalence is decided by index: where each field first appears across a fixed sequence of
     * standard document lists. f must not be null, because its owner is read as soon as equals
     * fails.
     */
    public boolean isEquivalentTo(Field f) {
        // dos campos son equivalentes si ocupan la misma posición en las listas de su grupo de documentos

        if (this.equals(f)) {
            return true; // identicos seguro
        }
        if (this.owner instanceof DocumentoComercial && f.owner instanceof DocumentoComercial) // comercial
        {
            // posición del campo en la primera lista que lo contenga
            int i = BudgetDocument.getStandardInstance().getItems().indexOf(this);
            if (i == -1) {
                i = OrderDocument.getStandardInstance().getItems().indexOf(this);
                if (i == -1) {
                    i = AlbaranView.getAlbaran().getItems().indexOf(this);
                    if (i == -1) {
                        i = InvoiceListView.getInvoiceView().getItems().indexOf(this);
                        if (i == -1) {
                            i = ContractDocument.getStandard().getItems().indexOf(this);
                        }
                    }
                }
            }
            if (i > -1) {
                int j = BudgetDocument.getStandardInstance().getItems().indexOf(f);
                if (j == -1) {
                    j = OrderDocument.getStandardInstance().getItems().indexOf(f);
                    if (j == -1) {
                        j = AlbaranView.getAlbaran().getItems().indexOf(f);
                        if (j == -1) {
                            j = InvoiceListView.getInvoiceView().getItems().indexOf(f);
                            if (j == -1) {
                                j = ContractDocument.getStandard().getItems().indexOf(f);
                            }
                        }
                    }
                }
                // Only positions below 65 count. Both fields at index 3 are equivalent, but no
                // pair from index 65 on is, unless identical. If either lookup fails, control
                // falls through to the next group.
                if (j > -1 && i < 65) {
                    return (i == j);
                }
            }
        }
        // The same rule applies to this second group of lists, with the cutoff at 40.
        if (this.owner instanceof SalesDocument && f.owner instanceof SalesDocument) // compras
        {
            int i = PurchaseBudgetDocument.getInstance().getItems().indexOf(this);
            if (i == -1) {
                i = PurchaseOrderDocument.getInstance().getItems().indexOf(this);
                if (i == -1) {
                    i = DeliveryNotes.getInstance().getItems().indexOf(this);
                    if (i == -1) {
                        i = PurchaseInvoice.getInstance().getItems().indexOf(this);
                    }
                }
            }
            if (i > -1) {
                int j = PurchaseBudgetDocument.getInstance().getItems().indexOf(f);
                if (j == -1) {
                    j = PurchaseOrderDocument.getInstance().getItems().indexOf(f);
                    if (j == -1) {
                        j = DeliveryNotes.getInstance().getItems().indexOf(f);
                        if (j == -1) {
                            j = PurchaseInvoice.getInstance().getItems().indexOf(f);
                        }
                    }
                }
                if (j > -1 && i < 40) {
                    return (i == j);
                }
            }
        }

        // Fields not found in the lists of a shared group are never equivalent.
        return false;
    }

    /*
     * Form builders skip a field with "if (!field.isFilterable())" (views/GradeColumnsBuilder), the
     * flag that RolePermissions sets on the fields a role hides. The same test is called under
     * the names below.
     */

    /** Whether the field is hidden from forms, as isFilterable. */
    public boolean isHidden() {
        return isFilterable();
    }

    /** Whether the field is hidden from forms, as isFilterable. */
    public boolean isEmpty() {
        return isFilterable();
    }

    /** Whether the field is hidden from forms, as isFilterable. */
    public boolean hasError() {
        return isFilterable();
    }

    /** The section that holds this field, as getOwner. */
    public Section table() {
        return getOwner();
    }

    /** The name shown for the field, as getDisplayName. */
    public String getTitle() {
        return getDisplayName();
    }

    /** Marks the field as a list column, as setReadOnly (Section.getVisibleItems lists those). */
    public void setShownInList(boolean shown) {
        setReadOnly(shown);
    }

    /** Marks the field as a list column, as setReadOnly. */
    public void setListed(boolean listed) {
        setReadOnly(listed);
    }

    /** Whether the field is hidden from forms, as isFilterable (the same idiom as isHidden). */
    public boolean hasValue() {
        return isFilterable();
    }

    /** Sets the value a new record starts with, as setHandler. */
    public void setDefaultValue(Value value) {
        setHandler(value);
    }

    /** The value a new record starts with, as getHandler. */
    public Value getDefaultValue() {
        return getHandler();
    }

    /** The database column name, as getLabel. */
    public String getColumnName() {
        return getLabel();
    }

    /** The name shown for the field, as getDisplayName. */
    public String getDescription() {
        return getDisplayName();
    }

    /** Marks the field as required, as setRequired. */
    public void setMandatory(boolean mandatory) {
        setRequired(mandatory);
    }

    /** The database column name, as getLabel. */
    public String columnName() {
        return getLabel();
    }

    /** The database column name, as getLabel. */
    public String label() {
        return getLabel();
    }

    /** Whether duplicating a record copies this field's value. */
    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    /** The number of characters the column holds: for text columns the database code creates, their size (getType()). */
    public int getMaxLength() {
        return getType();
    }

    /** The width, in characters, the forms give the field's input: its column size. */
    public int getWidth() {
        return getMaxLength();
    }

    public boolean isTotalized() {
        return totalized;
    }

    public void setTotalized(boolean totalized) {
        this.totalized = totalized;
    }

    /** The database column name, as getLabel: the key the record window saves its open pickers under. */
    public String getFieldName() {
        return getLabel();
    }

    public String getKey() {
        return getLabel();
    }

    /** getMaxLength() under the name the start wizard sizes its inputs by. */
    public int getSize() {
        return getMaxLength();
    }

    /** Whether the field is a column the database keeps: a calculated field is not stored, so it can't be restored. */
    public boolean isStored() {
        return !isCalculated();
    }

    /**
     * Whether the change log holds the field's history: the database writes every stored field
     * it updates into the log of a logged table, so this is isStored(), under the names the record
     * windows offer the history item by.
     */
    public boolean isAudited() {
        return isStored();
    }

    public boolean tracksChanges() {
        return isStored();
    }

    /** Whether an edit of the field is written back: a stored column that is not read-only. */
    public boolean isUpdatable() {
        return isStored() && !isReadOnly();
    }

    /** Whether the field points at a record of another table: a list field with a source table. */
    public boolean isReference() {
        return this instanceof ListField && ((ListField) this).getSource() != null;
    }
}
