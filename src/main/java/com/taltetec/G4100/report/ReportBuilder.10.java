package com.taltetec.G4100.report;

import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.CurrencyValue;
import com.taltetec.G4100.core.datetime.DateTime;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.TimeOfDay;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.element.Column;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.tables.TermsTexts;
import com.taltetec.G4100.core.tables.TranslationTable;
import com.taltetec.G4100.report.db.DatabaseSession;
import java.util.Vector;

public class ReportBuilder {

	/**
	 * Returns the terms text for the code, preferring the translated one for fk when it exists.
	 */
	private static Value<?> hover(DatabaseSession session, LongValue code, long fk) {
		// table 270 is the terms texts table
		TermsTexts tex = (TermsTexts)session.sessionHelper.getTable(270);
		// An fk of zero or below skips the translation lookup.
		if(fk>0) {

			TranslationTable fields = tex.getTranslationTable();
			Vector<FilterNode> filter = new Vector<FilterNode>();
			// A translation row must match fk in column 1 and the code in column 0.
			filter.add(new FilterNode(new FilterCondition(fields.getItem(1)), new LongValue(fk)));
			filter.add(new FilterNode(new FilterCondition(fields.getItem(0)), code));
			Vector<FilterCondition> conds = new Vector<FilterCondition>();
			// Picks the translation column whose label matches the base text column, so each
			// result row holds just that text as its first element.
			for(Column item:(Vector<Column>)fields.getItems()) 
				if(item.getLabel().equals(tex.getItem(2).getLabel())) {
					conds.add(new FilterCondition(item));
					break;
				}

			Vector<Vector<Value<?>>> res = session.queryFromStart(fields, conds, filter);
			if(res.size()>0) {
				// A translation that exists but is empty falls through to the untranslated text.
				if(res.firstElement().firstElement().isNotEmpty()) {
					return res.firstElement().firstElement();
				}
			}
		}
		Vector<FilterCondition> conds = new Vector<FilterCondition>();
		conds.add(new FilterCondition(tex.getItem(2)));
		Vector<Value<?>> desc = session.queryByAgent(tex, conds, code);
		// A null result means no terms row for the code, which yields an empty text.
		if(desc!=null) {
			return desc.firstElement();
		}
		return new TextValue("");

	}
	/**
	 * Blanks a column's value in every row where it repeats the value of the row before.
	 */
	private static void dontRepeat(Vector<Vector<Value<?>>> vs, int colNum) {
		if(vs.size()>1) {

			Value<?> check = vs.elementAt(0).elementAt(colNum);
			// check only advances on a differing value, so blanked rows still compare against the
			// last shown value; fewer than two rows are left as they are.
			for(int rowNum=1;rowNum<vs.size();rowNum++) 
				if(vs.elementAt(rowNum).elementAt(colNum).equals(check))
					vs.elementAt(rowNum).setElementAt(new TextValue(""), colNum);
				else
					check = vs.elementAt(rowNum).elementAt(colNum);
		}
	}

	/**
	 * A null value, or any type not listed, counts as not empty.
	 */
	public static boolean isEmptyValue(Value<?> value) {
		if(value instanceof CalendarDate)
			return value.isEmpty2();
		else if(value instanceof DateTime)

			return value.isEmpty2();
		else if(value instanceof CurrencyValue)
			return ((Long)value.getValue()).longValue()==0;
		else if(value instanceof DecimalValue) {
			return ((Long)value.getValue()).longValue()==0;
		} else if(value instanceof IntValue) {
			return ((Integer)value.getValue()).intValue()==0;
		} else if(value instanceof NumericValue) {
			if(((NumericValue)value).isText)
				return ((NumericValue)value).getText().length()==0;
			else
				return ((NumericValue)value).getNumber()==0;
		} else if(value instanceof ReferenceValue) {
			return ((ReferenceValue)value).getValue6().longValue()==0;
		} else if(value instanceof TimeOfDay) {
			return ((TimeOfDay)value).toSqlTime().length()==0;
		} else if(value instanceof TextValue) {
			return ((TextValue)value).getText()==null || ((TextValue)value).getText().length()==0;
		}else if(value instanceof BooleanValue) {
			// A false boolean counts as empty.
			return !((BooleanValue)value).getBoolean();
		}	

		else return false;
	}
}
