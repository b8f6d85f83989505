package com.taltetec.G4100.core.importing;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

/**
 * Only price has a default, zero. The other fields stay null until assigned.
 */
public class ItemRow {
    public ReferenceValue reference;
    public TextValue description;
    public DecimalValue quantity;
    public DecimalValue price = new DecimalValue(0L, 0);
    public DecimalValue total;
}
