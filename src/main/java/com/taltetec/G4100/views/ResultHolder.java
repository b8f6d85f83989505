/*
 * A plain mutable holder pairing a vector of lines with an int index.
 */
package com.taltetec.G4100.views;

import java.util.Vector;

class ResultHolder {
    public Vector lines;
    public int index;
}
