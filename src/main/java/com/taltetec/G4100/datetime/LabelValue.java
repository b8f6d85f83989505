package com.taltetec.G4100.datetime;

import java.util.Objects;

/**
 * Un Value con una clave y, opcionalmente, un texto o una imagen
 */
public class LabelValue extends Value {
    public LongValue key;
    public ImageValue data;
    public String text;

    public LabelValue(final String text) {
        // Text labels get key 0, which isEmpty2 reports as empty.
        key = new LongValue(0);
        this.text = text;
    }

    public LabelValue(final LongValue key, final ImageValue data) {
        this.key = key;
        this.data = data;
    }

    public Long getValue7() {
        return key.getValue5();
    }

    @Override
    public boolean equals(final Object o1) {
        if (o1 instanceof LabelValue) {
            // Objects.equals compares the Long values numerically and tolerates nulls.
            return Objects.equals(((LabelValue) o1).key.getValue5(), key.getValue5());
        } else if (o1 instanceof LongValue) {
            // A LongValue matches when it holds the same number as this key.
            return Objects.equals(((LongValue) o1).getValue5(), key.getValue5());
        } else return false;
    }

    @Override
    public Object getValue() {
        return getValue7();
    }

    /**
     * Devuelve siempre un texto vacío
     * @return un String vacío
     */
    @Override
    public String asText() {
        // Text and image are never part of the displayed text.
        return "";
    }

    @Override
    public boolean isEmpty2() {
        return ((key == null) || (key.isEmpty2()));
    }

    public int compareWith(final Value o1) {
        if (o1 instanceof LabelValue) {
            // Ordering is by key number only; other types compare as 0.
            return key.compareWith(((LabelValue) o1).key);
        }
        return 0;
    }

    @Override
    public int compareTo(final Object o1) {
        return compareWith((Value) o1);
    }

    /** The key as a Long, as getValue7: positive when the label carries stored data. */
    public Long getLong() {
        return getValue7();
    }
}
