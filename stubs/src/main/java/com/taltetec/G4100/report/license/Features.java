package com.taltetec.G4100.report.license;

/**
 * Stand-in for the licence's feature list that the vendor's servers grant. This installation is
 * granted none of the features read through it: the company synchronisation stays off.
 */
public class Features {

	public static final boolean syncEnabled = false;
}
