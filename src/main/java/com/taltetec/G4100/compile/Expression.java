/*
 * Empty abstract base type for the classes that represent compiled expressions.
 */
package com.taltetec.G4100.compile;

public abstract class Expression {}
