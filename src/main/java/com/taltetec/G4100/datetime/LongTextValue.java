package com.taltetec.G4100.datetime;

/**
 * Text of a long-text column: a TextValue that tables may size narrower than their measured
 * width, as they do for short texts.
 */
public class LongTextValue extends TextValue {

	public LongTextValue(String text) {
		super(text);
	}
}
