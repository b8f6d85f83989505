package com.taltetec.G4100.report;

import com.taltetec.G4100.report.data.DatabaseSession;
import com.taltetec.G4100.report.text.Messages;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.field.TextField;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.DateTime;
import com.taltetec.G4100.core.datetime.CurrencyValue;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.element.FieldElement;
import com.taltetec.G4100.core.element.LabelElement;
import com.taltetec.G4100.core.element.BarcodeElement;
import com.taltetec.G4100.core.element.ComputedElement;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.DataTable;
import com.taltetec.G4100.core.tables.TablaBase;
import com.taltetec.G4100.core.tables.InternalTableCatalog;
import java.util.Vector;

/**
 * Builds the row of output values for a report line from the values already fetched for it,
 * following the layout's element list.
 */
public class ReportBuilder {

	/**
	 * Walks the elements in order, taking values from data (primary) and data2 (secondary) with
	 * one cursor each. Every branch must advance a cursor exactly once per column that element
	 * queried, in the same order, or all later elements read the wrong column. Elements of other
	 * kinds add nothing and read nothing.
	 */
	private static void appendResults(DatabaseSession session, Vector results, Vector data, int dataPos, Vector data2, int dataPos2, Vector elements, long resId, int rowNumber, int pageNumber) {

		for (int i = 0; i < elements.size(); i++) {

			if (elements.elementAt(i) instanceof LabelElement) {

				if (((LabelElement) elements.elementAt(i)).source != null) {

					// A secondary label source adds an empty text and reads from neither vector.
					if (!((LabelElement) elements.elementAt(i)).source.isSecondary()) {
						results.add((Value) data.elementAt(dataPos++));
						if (((LabelElement) elements.elementAt(i)).source.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}
					else { 
						results.add(new TextValue(""));
					}

				}

			}
			else if (elements.elementAt(i) instanceof FieldElement) {

				Value val = null;

				if (((FieldElement) elements.elementAt(i)).content != null) { 

					if (((FieldElement) elements.elementAt(i)).content.isSecondary()) { 
						val = (Value) data2.elementAt(dataPos2++); 
					}
					else { 
						val = (Value) data.elementAt(dataPos++);
						// With resId above zero, a multiple lookup or a trimmed text column is
						// followed by one extra text column. That column is always read to keep
						// the cursor aligned, and it replaces the value only when marked.
						if (resId > 0 && ((((FilterCondition) ((FieldElement) elements.elementAt(i)).content).column instanceof LookupField && ((LookupField) ((FilterCondition) ((FieldElement) elements.elementAt(i)).content).column).multiple) || (((FilterCondition) ((FieldElement) elements.elementAt(i)).content).column instanceof TextField && ((TextField) ((FilterCondition) ((FieldElement) elements.elementAt(i)).content).column).trimmed))) { // these fields bring an extra column; a marked one replaces the value
							Value fMarkedVal = (TextValue) data.elementAt(dataPos++);
							if (((TextValue) fMarkedVal).isMarked()) { val = fMarkedVal; }
						}
					}

					if (((FieldElement) elements.elementAt(i)).content.isBlanked()) { 
						val = new TextValue(""); 
					}
					if (((FieldElement) elements.elementAt(i)).hidden && val instanceof ReferenceValue) { val = ((ReferenceValue) val).getDescription(); }

				}

				// The fallback column was fetched whether or not it is needed. When the main value
				// is present, its cursor is still advanced so the next element lines up.
				if (((FieldElement) elements.elementAt(i)).fallback != null) { 

					if (val != null && !isEmptyValue(val)) {
						if (((FieldElement) elements.elementAt(i)).fallback.isSecondary()) { dataPos2++; } 
						else { dataPos++; }
					}
					else {
						if (((FieldElement) elements.elementAt(i)).fallback.isSecondary()) { val = (Value) data2.elementAt(dataPos2++); }
						else { val = (Value) data.elementAt(dataPos++); }
						if (((FieldElement) elements.elementAt(i)).fallback.isBlanked()) { 
							val = new TextValue(""); 
						}
						if (((FieldElement) elements.elementAt(i)).hidden && val instanceof ReferenceValue) { 
							val = ((ReferenceValue) val).getDescription();
						}
					}

				}

				// A field with neither content nor a usable fallback adds no entry, so results can
				// be shorter than the element list.
				if (val != null) { 
					val.applyFormat(createNumberFormat(((FieldElement) elements.elementAt(i)).version, session), ((FieldElement) elements.elementAt(i)).selected);
					results.add(val); 
				}

			}
			else if (elements.elementAt(i) instanceof BarcodeElement) {

				if (((BarcodeElement) elements.elementAt(i)).source != null) { 
					results.add((Value) data.elementAt(dataPos++));
					if (((BarcodeElement) elements.elementAt(i)).source.isBlanked()) { 
						results.setElementAt(new TextValue(""), results.size() - 1); 
					}
				}

				// Only when decimals is 1 are these five extra columns present, read in the fixed
				// order maxValue, prefix, suffix, condition, minValue.
				if (((BarcodeElement) elements.elementAt(i)).decimals == 1) {

					if (((BarcodeElement) elements.elementAt(i)).maxValue != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).maxValue.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).prefix != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).prefix.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).suffix != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).suffix.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).condition != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).condition.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).minValue != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).minValue.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

				}

			}
			else if (elements.elementAt(i) instanceof ComputedElement) {

				// Percentage operations. Secondary sources are never read here, so such a side
				// stays null and counts as 0.
				if (((ComputedElement) elements.elementAt(i)).type == 100 || ((ComputedElement) elements.elementAt(i)).type == 101 || ((ComputedElement) elements.elementAt(i)).type == 102 || ((ComputedElement) elements.elementAt(i)).type == 109 || ((ComputedElement) elements.elementAt(i)).type == 110) {

					Value source  = null;
					Value source2 = null;

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					// Brings the base to the micro scale used by FixedPointMath. An int 200
					// becomes 200,000,000 with 0 decimals, and a currency keeps 2 decimals. A
					// blanked side is a TextValue, matches no branch and counts as 0.
					long src = 0; int dec = 0;
					if (source instanceof IntValue) { src = ((Integer) source.getValue()).intValue() * 1000000L; }
					else if (source instanceof CurrencyValue) { src = ((Long) source.getValue()).longValue() * 10000L; dec = 2; }
					else if (source instanceof DecimalValue) { src = ((Long) source.getValue()).longValue(); dec = ((DecimalValue) source).getDecimals(); }

					// The rate is kept in hundredths of a percent, and src2 * 100 below turns it
					// into a micro-scaled factor. An int 21 becomes 2100, giving a factor of
					// 210,000.
					long src2 = 0;
					if (source2 instanceof IntValue) { src2 = ((Integer) source2.getValue()).intValue() * 100L; }
					else if (source2 instanceof CurrencyValue) { src2 = ((Long) source2.getValue()).longValue(); }
					else if (source2 instanceof DecimalValue) { src2 = FixedPointMath.fromMicros(((Long) source2.getValue()).longValue(), 2).getCents() / 10000; }

					Value res = new TextValue("");
					// With rate 21 and base 200: 100 gives 42, 101 gives 242 (multiplied by 1.21),
					// 102 divides by 1.21, 109 multiplies by 0.79, and 110 divides by 0.21. The
					// result keeps the base's decimals.
					switch (((ComputedElement) elements.elementAt(i)).type) {
						case 100:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(src2 * 100)).longValue(), dec);
							break;
						case 101:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(1000000 + src2 * 100)).longValue(), dec);
							break;
						case 102:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(1000000 + src2 * 100)).longValue(), dec);
							break;
						case 109:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(1000000 - src2 * 100)).longValue(), dec);
							break;
						case 110:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(src2 * 100)).longValue(), dec);
							break;
					}

					res.applyFormat(createNumberFormat(((ComputedElement) elements.elementAt(i)).version, session), ((ComputedElement) elements.elementAt(i)).selected);
					results.add(res);

				}
				// Arithmetic between two operands, both brought to micro scale. Dates become day
				// numbers, so 107 on two dates yields a count of days.
				if (((ComputedElement) elements.elementAt(i)).type == 107 || ((ComputedElement) elements.elementAt(i)).type == 108 || ((ComputedElement) elements.elementAt(i)).type == 111 || ((ComputedElement) elements.elementAt(i)).type == 112) {

					Value source  = null;
					Value source2 = null;

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					long src = 0; int dec = 0; 
					if (source instanceof IntValue) { src = ((Integer) source.getValue()).intValue() * 1000000L; }
					else if (source instanceof CurrencyValue) { src = ((Long) source.getValue()).longValue() * 10000L; dec = 2; }
					else if (source instanceof DecimalValue) { src = ((Long) source.getValue()).longValue(); dec = ((DecimalValue) source).getDecimals(); }
					else if (source instanceof CalendarDate) { src = (long) ((CalendarDate) source).toDayNumber() * 1000000L; }
					else if (source instanceof DateTime) {
						// A date-time paired with a plain date uses only its day, so both sides
						// count whole days. Otherwise the time of day is kept.
						if (source2 instanceof CalendarDate) { src = ((DateTime) source).toDayNumber() * 1000000L; } 
						else { src = ((DateTime) source).toDayTimeNumber() * 1000000L; }
					}

					long src2 = 0;
					if (source2 instanceof IntValue) { src2 = ((Integer) source2.getValue()).intValue() * 1000000L; }
					else if (source2 instanceof CurrencyValue) { src2 = ((Long) source2.getValue()).longValue() * 10000L; }
					else if (source2 instanceof DecimalValue) { src2 = ((Long) source2.getValue()).longValue(); }
					else if (source2 instanceof CalendarDate) { src2 = (long) ((CalendarDate) source2).toDayNumber() * 1000000L; }
					else if (source2 instanceof DateTime) {
						if (source instanceof CalendarDate) { src2 = ((DateTime) source2).toDayNumber() * 1000000L; } 
						else { src2 = ((DateTime) source2).toDayTimeNumber() * 1000000L; }
					}

					Value res = new TextValue("");
					// The result decimals come from the first operand only. Two ints give 0, even
					// for a division.
					switch (((ComputedElement) elements.elementAt(i)).type) {
						case 107:
							res = FixedPointMath.fromMicros(src - src2, dec);
							break;
						case 108:
							res = FixedPointMath.fromMicros(src + src2, dec);
							break;
						case 111:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(src2)).longValue(), dec);
							break;
						case 112:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(src2)).longValue(), dec);
							break;
					}

					res.applyFormat(createNumberFormat(((ComputedElement) elements.elementAt(i)).version, session), ((ComputedElement) elements.elementAt(i)).selected);
					results.add(res);

				}
				// Date parts. The first operand is used when it is a date or date-time; the second
				// is used when the first is missing or empty. One text is always added, and it is
				// empty when neither side holds a date.
				if (((ComputedElement) elements.elementAt(i)).type >= 103 && ((ComputedElement) elements.elementAt(i)).type <= 106) {

					Value source  = null;
					Value source2 = null;
					String sVal = "";

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					Value use = null;
					if (source instanceof CalendarDate || source instanceof DateTime) { use = source; }
					if (use == null || use.isEmpty()) { if (source2 instanceof CalendarDate || source2 instanceof DateTime) { use = source2; } }

					if (use != null) {
						switch (((ComputedElement) elements.elementAt(i)).type) {
							case 103:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getDay()); } 
								else { sVal = String.valueOf(((DateTime) use).getDay()); }
								break;
							case 104:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getMonth()); } 
								else { sVal = String.valueOf(((DateTime) use).getMonth()); }
								break;
							case 105:
								// monthName takes a zero-based index, hence month - 1.
								if (use instanceof CalendarDate) { sVal = Messages.monthName(((CalendarDate) use).getMonth() - 1); } 
								else { sVal = Messages.monthName(((DateTime) use).getMonth() - 1); }
								break;
							case 106:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getYear()); } 
								else { sVal = String.valueOf(((DateTime) use).getYear()); }
								break;
						}
					}

					results.add(new TextValue(sVal));

				}
				// Looks up an attachment text for a referenced record. A blanked side becomes null
				// here rather than empty text, so the other side is tried.
				if (((ComputedElement) elements.elementAt(i)).type == 113) {

					Value source  = null;
					Value source2 = null;
					String sVal = "";

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = null; 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = null; 
					}

					Value use = null;
					if (source != null) { use = source; }
					if (use == null || use.isEmpty()) { use = source2; }

					if (use != null && !use.isEmpty() && use instanceof ReferenceValue) {
						LongValue objId = ((ReferenceValue) use).getId();
						// The identity test picks the condition of whichever side supplied the
						// value, so the right column's referenced table is used.
						FilterCondition srcTmp = (use == source2) ? ((ComputedElement) elements.elementAt(i)).secondSource : ((ComputedElement) elements.elementAt(i)).source;
						// Only list fields pointing at a TablaBase have an index in
						// InternalTableCatalog. Any other reference leaves the text empty.
						if (srcTmp.column instanceof ListField && ((ListField) srcTmp.column).getReferencedTable() instanceof TablaBase) {
							TablaBase objTable = (TablaBase) ((ListField) srcTmp.column).getReferencedTable();
							LongValue objTableId = InternalTableCatalog.getInstance().indexOf(objTable);
							if (objTableId != null) {
								AttachmentBaseTable attachTable = (AttachmentBaseTable) session.dataSources.getTable(353);
								Vector cols = new Vector();
								cols.add(new FilterCondition(attachTable.getColumn(2)));
								Vector filters = new Vector();
								// Matches the catalog index of the table in column 0 and the
								// record id in column 1, then returns column 2 of the first
								// matching row. No match gives an empty text.
								filters.add(new FilterNode(new FilterCondition(attachTable.getColumn(0)), objTableId));
								filters.add(new FilterNode(new FilterCondition(attachTable.getColumn(1)), objId));
								Vector result = session.queryFromStart((DataTable) attachTable, cols, filters);
								if (!result.isEmpty()) { sVal = ((Value) ((Vector) result.get(0)).get(0)).getText(); }
							}
						}
					}

					results.add(new TextValue(sVal));

				}
				// These type checks are separate ifs, not else-ifs. The type values never overlap,
				// so at most one block adds a value. Any other type adds nothing and reads no
				// columns.
				if (((ComputedElement) elements.elementAt(i)).type == 10) {
					results.add(new TextValue(String.valueOf(rowNumber)));
				}
				else if (((ComputedElement) elements.elementAt(i)).type == 11) {
					results.add(new TextValue(String.valueOf(pageNumber)));
				}
			}

		}

	}

}
