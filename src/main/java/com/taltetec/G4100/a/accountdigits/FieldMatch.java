package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

import java.util.Objects;

/**
 * A document line as the traceability audit compares it: its article and amount. Two lines match
 * when both are equal; flagged marks the source lines whose traceability mark is set.
 */
class FieldMatch {
	final LongValue key;
	final DecimalValue amount;
	final boolean flagged;

	FieldMatch(LongValue key, DecimalValue amount) {
		this(key, amount, false);
	}

	FieldMatch(LongValue key, DecimalValue amount, boolean flagged) {
		this.key = key;
		this.amount = amount;
		this.flagged = flagged;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FieldMatch match && Objects.equals(key, match.key) && Objects.equals(amount, match.amount);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key == null ? null : key.asText(), amount == null ? null : amount.asText());
	}
}
