/*
 * Holds one configuration entry: a numeric type code, a storage key, a label and a default Value,
 * plus public limits and flags that subclasses set in their constructors. The static collectAll
 * flattens the keys of the four group lists from SettingsGroup into one Vector. parseValue turns
 * stored text back into a Value whose class is picked by the type code.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Iterator;
import java.util.Vector;

public abstract class Setting {

	/**
	 * Selects the parseValue branch. Codes 2, 13 and 15 parse as int, 1 as long, 5 as
	 * NumericValue, 0 as boolean, 9 and 11 as dates, and the seven text codes as TextValue.
	 */
	public int type;
	public String key;
	public String label;
	public boolean hidden = false;
	public Value defaultValue;
	public boolean required = false;
    /**
     * These are plain ints left at 0 unless a subclass assigns them, as
     * ArticleDecimalsVolumeSetting does with 0, 6 and 2.
     */
    public int minimum,maximum,maxLength;
    public boolean voice = false;
    public int multiValued = 0;
    public Vector options;
    /**
     * Passed as the second argument to DecimalValue and CurrencyValue for types 6 and 8. No other
     * type uses it here.
     */
    public int extra;
	public String extraInfo = null;
	/** The label, under the name the accounting error messages read it by; set with it. */
	public String description;

	public Setting(int type, String key, String label, Value defaultValue) {
		this.type = type;
		this.key = key;
		this.label = label;
		this.description = label;
		this.defaultValue = defaultValue;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	// Gathers the settings of every group, skipping account counters
	public static Vector collectAll() {
		// Groups are read in a fixed order: all, table, detail, index. There is no duplicate
		// check, so a setting listed in two groups appears twice. Each element is cast to Setting.
		Vector items = new Vector();
		Iterator i = SettingsGroup.getAll().iterator();
		while (i.hasNext()) {
			Vector keys = ((SettingsGroup)i.next()).keys;
			Iterator i2 = keys.iterator();
			while (i2.hasNext()) {
				Setting o = (Setting)i2.next();
				if (!(o instanceof AccountCounterSetting)) {
					items.add(o);
				}
			}
		}
		i = SettingsGroup.getTableItems().iterator();
		while (i.hasNext()) {
			Vector keys = ((SettingsGroup)i.next()).keys;
			Iterator i2 = keys.iterator();
			while (i2.hasNext()) {
				Setting o = (Setting)i2.next();
				if (!(o instanceof AccountCounterSetting)) {
					items.add(o);
				}
			}
		}
		i = SettingsGroup.getDetailItems().iterator();
		while (i.hasNext()) {
			Vector keys = ((SettingsGroup)i.next()).keys;
			Iterator i2 = keys.iterator();
			while (i2.hasNext()) {
				Setting o = (Setting)i2.next();
				if (!(o instanceof AccountCounterSetting)) {
					items.add(o);
				}
			}
		}
		i = SettingsGroup.getIndexItems().iterator();
		while (i.hasNext()) {
			Vector keys = ((SettingsGroup)i.next()).keys;
			Iterator i2 = keys.iterator();
			while (i2.hasNext()) {
				Setting o = (Setting)i2.next();
				if (!(o instanceof AccountCounterSetting)) {
					items.add(o);
				}
			}
		}
		return items;
	}

	/** parseValue under the name the database reader calls. */
	public Value parse(String value) {
		return parseValue(value);
	}

	// Unknown types or unparsable text fall back to the default value
	public Value parseValue(String value) {
		Value val = null;
		try {
			switch (type) {
			case 5:
				val = new NumericValue(Long.parseLong(value));
				break;
			case 2:
			case 13:
			case 15:
				val = new IntValue(Integer.parseInt(value));
				break;
			case 1:
				val = new LongValue(Long.parseLong(value));
				break;
			case 0:
				// Any text other than exactly "true", "TRUE" included, gives false instead of the
				// default. A null value throws here and so falls back to the default.
				val = new BooleanValue(value.equals("true"));
				break;
			case 6:
				val = new DecimalValue(Long.parseLong(value),extra);
				break;
			case 8:
				val = new CurrencyValue(Long.parseLong(value),extra);
				break;
			case 9:
				val = new CalendarDate(value);
				break;
			case 3:
			case 4:
			case 7:
			case 10:
			case 12:
			case 14:
			case 16:
				val = new TextValue(value);
				break;
			case 11:
				val = new DateTime(value);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A parse failure such as Integer.parseInt("abc") for type 2 is only printed. val
			// stays null, so the default below is used.
			e.printStackTrace();
		}
		if (val == null) {
			// The method returns the defaultValue object itself, not a copy.
			val = defaultValue;
		}
		return val;
	}

}
