/*
 * Holds three longs as a value key, letting QueryCache's HashMap find a cached result by all three
 * query ids.
 */
package com.taltetec.G4100.model;

import java.util.Objects;

/**
 * Simple class to be used as HashMap key
 */
class TripleKey {
    public long first, second, third;

    public TripleKey(long first, long second, long third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys hash alike.
        return Objects.hash(first, third, second);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TripleKey) {
            return ((TripleKey)obj).first == this.first && ((TripleKey)obj).third == this.third && ((TripleKey)obj).second == this.second;
        }
        return false;
    }

}
