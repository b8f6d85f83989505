/*
 * Holds two Values as one and matches or orders them part by part: equality needs both parts
 * equal, and ordering sorts by first with second breaking ties.
 */
package com.taltetec.G4100.datetime;

import com.taltetec.G4100.app.text.Messages;

/**
 * Un par de Values
 */
public class PairValue extends Value {
    public Value first;
    public Value second;

    public PairValue(final Value first, final Value second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object getValue() {
        return "";
    }

    @Override
    public boolean equals(final Object o1) {
        if (o1 instanceof PairValue) {
            return first.equals(((PairValue) o1).first) && second.equals(((PairValue) o1).second);
        } else return false;
    }

    @Override
    public String asText() {
        // The two parts' texts are joined around the localized "a" message.
        return "[" + first.asText() + " " + Messages.get("a") + " " + second.asText() + "[";
    }

    public int compareWith(final Value o1) {
        if (o1 instanceof PairValue) {
            final int compare = first.compareTo(((PairValue) o1).first);
            // Example: pairs (1,5) and (1,3) tie on first, so the result comes from comparing 5
            // with 3.
            if (compare==0) return second.compareTo(((PairValue) o1).second);
            else return compare;
        } else return 0;
    }

    @Override
    public int compareTo(final Object o1) {
        return compareWith((Value) o1);
    }
}
