package com.taltetec.G4100.core.importing;

import java.util.HashMap;
import java.util.Vector;

/**
 * Rows of one import together with a lookup map. The done flag starts false.
 */
public class ImportBatch {
    public boolean done = false;
    public Vector rows = new Vector();
    public HashMap lookup = new HashMap();
    /** The rows under the name the catalogue handlers add them by: the same list as rows. */
    public final Vector articles = rows;
    /** The HTTP headers sent when the rows' images are fetched: the same map as lookup. */
    public final HashMap headers = lookup;
}
