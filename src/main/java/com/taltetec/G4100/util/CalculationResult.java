package com.taltetec.G4100.util;

/**
 * A pair of values handed back together: a file and its checksum, an amount and the rate it is
 * charged at, a stock layer's quantity and its unit cost. The accessors under other names read
 * the same two slots: amount and quantity are the first, rate and unit cost the second.
 */
public class CalculationResult {

	Object first;
	Object second;

	public CalculationResult(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	public void setFirst(Object first) {
		this.first = first;
	}

	public void setSecond(Object second) {
		this.second = second;
	}

	/** The amount of an amount-and-rate pair (the first value). */
	public Object getAmount() {
		return first;
	}

	/** Replaces the amount of an amount-and-rate pair. */
	public void setAmount(Object amount) {
		first = amount;
	}

	/** The rate of an amount-and-rate pair (the second value). */
	public Object getRate() {
		return second;
	}

	/** The quantity of a stock cost layer (the first value). */
	public Object getQuantity() {
		return first;
	}

	/** The unit cost of a stock cost layer (the second value). */
	public Object getUnitCost() {
		return second;
	}

	/** The debit of a debit-and-credit pair (the first value). */
	public Object getDebit() {
		return first;
	}

	/** Replaces the debit of a debit-and-credit pair. */
	public void setDebit(Object debit) {
		first = debit;
	}

	/** The credit of a debit-and-credit pair (the second value). */
	public Object getCredit() {
		return second;
	}

	/** Replaces the credit of a debit-and-credit pair. */
	public void setCredit(Object credit) {
		second = credit;
	}

	/** Whether the VAT dialog asked to recalculate the lines (the first value). */
	public Object isRecalculate() {
		return first;
	}

	/** The key of a key-and-value pair (the first value). */
	public Object getKey() {
		return first;
	}

	/** The value of a key-and-value pair (the second value). */
	public Object getValue() {
		return second;
	}

	/** The error message of a formula result, null when it built (the first value). */
	public Object getMessage() {
		return first;
	}

	/** The field a formula result built, null on error (the second value). */
	public Object getResult() {
		return second;
	}

	/** The opened stream of a stream-and-parameters pair (the first value). */
	public Object getStream() {
		return first;
	}
}
