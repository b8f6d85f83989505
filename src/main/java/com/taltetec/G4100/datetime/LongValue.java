package com.taltetec.G4100.datetime;

/**
 * Un Value que funciona con Long
 */
public class LongValue extends Value {
    /**
     * Primitive, so a LongValue never holds null; 0 and negatives count as empty.
     */
    long value;

    public LongValue(long value) {
        this.value = value;
    }

    /**
     * Boxes the primitive; the result is never null.
     */
    public Long getValue5() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;
        if (o instanceof Value) {
            // Since getValue5 is never null, any Value whose getValue is null compares unequal.
            if (((Value) o).getValue() == null) return getValue5() == null;
            else if (o instanceof LongValue) {
                // The Long is unboxed, so this compares numbers, not object identity.
                return ((LongValue) o).getValue5() == value;
            } else if (o instanceof ReferenceValue) {
                return ((ReferenceValue) o).getValue6() == value;
            } else if (o instanceof LabelValue) {
                // A LabelValue matches when its key holds the same number.
                return ((LabelValue) o).key.getValue5() == value;
            } else return false;
        } else return false;
    }

    @Override
    public Long getValue() {
        return getValue5();
    }

    @Override
    public String asText() {
        return String.valueOf(value);
    }

    @Override
    public boolean isEmpty2() {
        // Zero and negative keys both count as empty.
        return (value < 1);
    }

    public int compareWith(final Value value1) {
        // Any other Value type compares as 0, that is, as equal in order.
        if (value1 instanceof LongValue) {
            if (value > ((LongValue) value1).value) return 1;
            if (value < ((LongValue) value1).value) return -1;
        }
        return 0;
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException if the argument is not a Value.
        return compareWith((Value) o);
    }

    /** The key, as getValue5. */
    public Long getLong() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long getIdValue() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long getId() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long getLongValue() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long value() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long asLong() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long toLong() {
        return getValue5();
    }

    /** The key, as getValue5. */
    public Long getNumber() {
        return getValue5();
    }

    /** The key as a primitive long. */
    public long longValue() {
        return value;
    }

    /** Whether no key is set, as isEmpty2. */
    public boolean isNull() {
        return isEmpty2();
    }

    /** The key as text, as asText. */
    public String toText() {
        return asText();
    }

    /** The id as a plain long, under the name the sales article lookups test it by (above 0 when set). */
    public long getNumericId() {
        return value;
    }

    /** The held id, as getValue5, under the name the exchange files read the database id by. */
    public Long getDatabaseId() {
        return getValue5();
    }
}
