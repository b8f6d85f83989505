package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.datetime.ReferenceValue;

public class RecordKey {
    public ReferenceValue key;
    public String code;

    public String label;
    /** The same reference as key, under the name the production and line editors read it by. */
    public final ReferenceValue reference;

    public RecordKey(ReferenceValue key, String code) {
        this.key = key;
        this.code = code;
        this.reference = key;
    }

    /**
     * Equality uses key and code only; label is ignored. The other key's fields must be non-null.
     */
    @Override
    public boolean equals(Object e) {
        if (e instanceof RecordKey)
            return ((RecordKey) e).key.equals(key) && ((RecordKey) e).code.equals(code);

        return false;
    }
}
