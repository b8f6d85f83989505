package com.taltetec.G4100.model;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.datetime.LongValue;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class to cache the results of a multiple query
 */
public class QueryCache {
    /**
     * Run a multiple query and return the results
     *
     * @param files LongValue
     * @param filters LongValue
     * @param conditions LongValue
     * @return Vector
     */
    public Vector query(LongValue files, LongValue filters, LongValue conditions) {
        // All three ids form the key, so results are shared only when every id matches.
        TripleKey key = new TripleKey(files.getLong(), filters.getLong(), conditions.getLong());
        // Is it in the cache?
        if (cache.containsKey(key)) {
            // The cached Vector itself is returned, so changes a caller makes to it show up in
            // every later hit.
            return (Vector)cache.get(key);
        }
        // If it is not, we have to run the query
        Vector values = DocumentGenerator.calculatePrices(DatabaseSession.getInstance(), files, filters, conditions);
        // A null result is cached too, and containsKey then returns it without running the query
        // again.
        cache.put(key, values);
        return values;
    }

    HashMap cache = new HashMap();
}
