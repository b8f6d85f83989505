/*
 * Mutable holder of three public fields; count starts at zero, the others at null.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;

public class SaleContext {

    public DateTime client;
    public int count = 0;
    public LongValue payment;

}
