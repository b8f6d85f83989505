/*
 * Plain holder pairing two references with two decimal values, with no behaviour.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;

class FieldSet {
    ReferenceValue first;
    ReferenceValue second;
    DecimalValue firstFilter;
    DecimalValue secondFilter;
}
