package com.taltetec.G4100.core.importing;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

/**
 * Only price has a default, zero. The other fields stay null until assigned.
 */
public class ItemRow {
    /** What the stock row stands for in the supplier's feed (its warehouse, unit or price table). */
    public ReferenceValue reference;
    public TextValue description;
    public DecimalValue stock;
    public DecimalValue price = new DecimalValue(0L, 0);
    public DecimalValue total;
    /** The supplier's code of the article. */
    public TextValue code;
    /** The supplier's reserved (or second) stock of the article. */
    public DecimalValue reserved;
}
