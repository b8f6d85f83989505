/*
 * Holds a CurrencyValue vatRate and DecimalValue surchargeRate as public fields; no behavior.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;

public class SortSpec {
    public CurrencyValue vatRate;
    public DecimalValue surchargeRate;
}
