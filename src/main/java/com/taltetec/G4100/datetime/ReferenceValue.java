package com.taltetec.G4100.datetime;

import com.taltetec.G4100.app.text.Messages;

/**
 * Un Value que hace referencia a otro registro mediante su clave
 *
 */
public class ReferenceValue extends Value {
    LongValue key;
    NumericValue range;
    TextValue tag;
    public Value caption = null;

    public ReferenceValue(final LongValue key, final NumericValue range, final TextValue tag) {
        this.key = key;
        this.range = range;
        this.tag = tag;
    }

    public Long getValue6() {
        return key.getValue5();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;
        if (o instanceof Value) {
            // A Value whose getValue is null matches only when this key's value is also null.
            if (((Value) o).getValue() == null) return getValue6() == null;
            else if (o instanceof ReferenceValue) {
                // longValue() forces a numeric comparison; comparing two Long objects with ==
                // would test identity.
                return ((ReferenceValue) o).key.getValue5().longValue() == key.getValue5().longValue();
            } else if (o instanceof LongValue) {
                return ((LongValue) o).getValue5().longValue() == key.getValue5().longValue();
            }
        }
        return false;
    }

    /** getValue6() under the name the line editors and the VAT model read it by: the record id. */
    public Long getKeyValue() {
        return getValue6();
    }

    public LongValue getKey() {
        return key;
    }

    public NumericValue getRange() {
        return range;
    }

    public TextValue getTag() {
        return tag;
    }

    public void setTag(final TextValue tag) {
        this.tag = tag;
    }

    /**
     * Genera el texto a mostrar con los documentos referenciados
     * @return el texto a mostrar
     */
    @Override
    public String asText() {
        // The range counts as missing when it is null or has no text, or when it is numeric and
        // below 1. A text range is never treated as missing by number.
        if ((range == null) || ((range.getText() == null) || (!range.isText && range.getNumber()<1))) {
            // With no key, or key 0, the result is "[0]". Otherwise the key is shown with the
            // "borrado" message, e.g. key 42 gives "[#42] " followed by that message.
            if ((key == null) || (key.getValue5()==0)) return "[0]";
            else return "[#"+key.getValue5()+"] "+Messages.get("borrado");
        }
        else {
            String result;
            // A non-empty caption wins over the range, e.g. caption "X" gives "(X)". Otherwise the
            // range text goes in brackets.
            if ((caption != null)&&(caption.asText() != null)&&(!caption.asText().isEmpty())) {
                result = "("+caption.asText()+")";
            } else result = "["+ range.asText()+ "]";
            // The tag is appended after one space only when it has text.
            if (tag != null && tag.getText() != null) result += " "+tag.getText();
            return result;
        }
    }

    @Override
    public boolean isEmpty2() {
        return ((key == null) || (key.isEmpty2()));
    }

    public int compareWith(final Value value) {
        if (value instanceof ReferenceValue) {
            // Orders by range, not by key. Any other Value type compares as 0.
            // A null range (deleted record) sorts before any other range.
            NumericValue other = ((ReferenceValue) value).getRange();
            if (getRange() == null) return (other == null) ? 0 : -1;
            if (other == null) return 1;
            return getRange().compareValues(other);
        } else return 0;
    }

    @Override
    public int compareTo(final Object o) {
        return compareWith((Value) o);
    }

    /**
     * The referenced record's key as a Long, as getValue6; the SQL builders append it as the
     * compared value.
     */
    @Override
    public Long getValue() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getId() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getLongValue() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long asLong() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getKeyLong() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getReferenceId() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getValue5() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getLong() {
        return getValue6();
    }

    /** The referenced record's key, as getValue6. */
    public Long getNumber() {
        return getValue6();
    }

    /** The key value, as getKey. */
    public LongValue id() {
        return getKey();
    }

    /** The key value, as getKey. */
    public LongValue getIdValue() {
        return getKey();
    }

    /** The key value, as getKey. */
    public LongValue getReference() {
        return getKey();
    }

    /*
     * The names under which callers read the key of the signed-in agent's reference
     * (Aplicacion.connectionState): each returns getKey.
     */

    /** The signed-in agent's key, as getKey. */
    public LongValue getCurrentUser() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getAgentId() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getUserId() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getUser() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getUserKey() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getOwnerKey() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getAgentKey() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getCurrentKey() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey: the active agent the documents default to. */
    public LongValue getActiveAgent() {
        return getKey();
    }

    /** The code of the referenced record, as getRange. */
    public NumericValue getCode() {
        return getRange();
    }

    /** The referenced record's description, as getTag. */
    public TextValue getDescription() {
        return getTag();
    }

    /** The referenced record's description, as getTag. */
    public TextValue getName() {
        return getTag();
    }

    /** The referenced record's description, as getTag. */
    public TextValue getDisplayValue() {
        return getTag();
    }

    /** The key value, as getKey. */
    public LongValue toLongValue() {
        return getKey();
    }

    /** The signed-in agent's key, as getKey. */
    public LongValue getCurrentUserId() {
        return getKey();
    }

    /** The referenced record's description, as getTag. */
    public TextValue getTitle() {
        return getTag();
    }

    /** The referenced record's description, as getTag: the text the e-invoice lines write. */
    public TextValue getReferenced() {
        return getTag();
    }

    /** The code of the referenced record, as getRange: the value the receipt export splits (a postal code). */
    public NumericValue getReferencedValue() {
        return getRange();
    }

    /** The referenced record's description, as getTag: the text the line editor fills the description with. */
    public TextValue getNote() {
        return getTag();
    }

    /** The referenced record's key as a plain long, as getValue6. */
    public long longValue() {
        return getValue6().longValue();
    }
}
