/*
 * Builds one registration row that continues from the record before it. convert takes the previous
 * record's vector, or null for the first record, and returns a Vector holding a single row Vector
 * whose entries are placed by position. The sequence number is one past the previous record's
 * first entry. That entry is also written into products[0], so the caller's array changes as a
 * side effect. Previous entries 1 to 4 are copied into the new row, and entry 4 also feeds the
 * record hash.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.support.callbacks.Transformer2;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;

import java.util.Vector;

class RegistrationTask extends Transformer2 {
	/**
	 * Shared with the caller; convert overwrites index 0, so the array needs at least one slot.
	 */
	final NumericValue[] products;
	final LongValue orderId;
	final NumericValue startDate;
	final NumericValue endDate;
	final CalculationResult company;
	final LongValue batchNumber;
	final TextValue firstValue;
	final TextValue firstAltValue;
	final TextValue secondValue;
	final TextValue thirdValue;
	final TextValue thirdAltValue;
	final TextValue fourthValue;
	final int level;
	final CalendarDate issueDate;
	final DecimalValue baseAmount;
	final DecimalValue taxAmount;
	final int quantityA;
	final int quantityB;
	final int quantityC;
	final int quantityD;
	final String prefix;
	final boolean flag;
	final String note;

	RegistrationTask(NumericValue[] products, LongValue orderId,
			NumericValue startDate, NumericValue endDate,
			CalculationResult company, LongValue batchNumber,
			TextValue firstValue, TextValue firstAltValue,
			TextValue secondValue, TextValue thirdValue,
			TextValue thirdAltValue, TextValue fourthValue, int level,
			CalendarDate issueDate, DecimalValue baseAmount,
			DecimalValue taxAmount, int quantityA, int quantityB, int quantityC,
			int quantityD, String prefix, boolean flag, String note) {
		this.products = products;
		this.orderId = orderId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.company = company;
		this.batchNumber = batchNumber;
		this.firstValue = firstValue;
		this.firstAltValue = firstAltValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.thirdAltValue = thirdAltValue;
		this.fourthValue = fourthValue;
		this.level = level;
		this.issueDate = issueDate;
		this.baseAmount = baseAmount;
		this.taxAmount = taxAmount;
		this.quantityA = quantityA;
		this.quantityB = quantityB;
		this.quantityC = quantityC;
		this.quantityD = quantityD;
		this.prefix = prefix;
		this.flag = flag;
		this.note = note;
	}

	@Override
	public Object convert(Object value) {
		Vector values = (Vector) value;
		TextValue textValue = new TextValue("");
		TextValue textValue2 = new TextValue("");
		CalendarDate dateValue2 = new CalendarDate(false);
		TextValue textValue3 = new TextValue("");
		NumericValue numericValue = new NumericValue(1);
		// continue from the previous record when there is one
		if (values != null) {
			products[0] = (NumericValue) values.get(0);
			// Example: a previous record numbered 41 gives 42; with no previous record the number
			// stays 1.
			numericValue = new NumericValue(products[0].getLongValue() + 1);
			textValue = (TextValue) values.get(1);
			textValue2 = (TextValue) values.get(2);
			dateValue2 = (CalendarDate) values.get(3);
			textValue3 = (TextValue) values.get(4);
		}
		// Entries are positional; inserting or moving one shifts every later entry for whoever
		// reads the row.
		Vector vector2 = new Vector();
		vector2.add(orderId);
		vector2.add(numericValue);
		vector2.add(new TextValue("Alta " + startDate.getText() + "/"
				+ endDate.getText()));
		vector2.add(new TextValue((String) company.getFirst()));
		vector2.add(new TextValue((String) company.getSecond()));
		vector2.add(batchNumber);
		// Each primary text value falls back to its alternative only when it is empty; the third
		// pair below follows the same rule.
		if (firstValue.isEmpty()) {
			vector2.add(firstAltValue);
		} else {
			vector2.add(firstValue);
		}
		vector2.add(secondValue);
		if (thirdValue.isEmpty()) {
			vector2.add(thirdAltValue);
		} else {
			vector2.add(thirdValue);
		}
		vector2.add(fourthValue);
		vector2.add(new LongValue(level));
		vector2.add(new TextValue(""));
		vector2.add(new TextValue(startDate.getText()
				+ "/" + endDate.getText()));
		// The issue date fills two consecutive positions.
		vector2.add(issueDate);
		vector2.add(issueDate);
		vector2.add(new LongValue(0));
		vector2.add(baseAmount);
		vector2.add(taxAmount);
		vector2.add(new LongValue(quantityA));
		vector2.add(new LongValue(quantityB));
		vector2.add(new LongValue(quantityC));
		vector2.add(new LongValue(quantityD));
		// The hash covers the second value, the period, the issue date, the prefix, both amounts,
		// the previous record's entry 4 and the joined company parts; for the first record that
		// entry is empty text.
		vector2.add(new TextValue(VerifactuService.computeRecordHash(secondValue.getText(),
				startDate.getText() + "/" + endDate.getText(), issueDate.getText(),
				prefix, baseAmount.getText(), taxAmount.getText(),
				textValue3.getText(), (String) company.getFirst() + (String) company.getSecond())));
		vector2.add(textValue);
		vector2.add(textValue2);
		vector2.add(dateValue2);
		vector2.add(textValue3);
		vector2.add(new TextValue("Desarrollos Demo"));
		vector2.add(new TextValue("B00000000"));
		vector2.add(new TextValue("Isbue"));
		vector2.add(new TextValue("IS"));
		// Characters 6 to 13 of the jar file name must be digits, otherwise parseInt throws and no
		// row is returned; a name shorter than 14 characters makes substring throw.
		vector2.add(new TextValue(TextUtils.versionString(Integer
				.parseInt(Aplicacion.jarFileName.substring(6, 14)))));
		vector2.add(new TextValue(String.valueOf(Aplicacion.lastActivityTime)));
		vector2.add(new BooleanValue(flag));
		vector2.add(new TextValue(note));
		Vector vector1 = new Vector();
		vector1.add(vector2);
		// Wrapped in an outer Vector so callers get a list of rows, here always of length one.
		return vector1;
	}
}
