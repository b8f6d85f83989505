/*
 * Turns a Setting descriptor into a typed Value read from the per-user file ~/g4100/<key>,
 * creating the g4100 folder if it is missing. Only the first element of the stored vector is used,
 * parsed according to settingRecord.type.
 */
package com.taltetec.G4100.cache;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.settings2.Setting;

import java.io.File;
import java.util.Vector;

public class SettingFactory {
	public static Value createSetting(Setting settingRecord) {
		Value setting=null;
		File dir=new File(System.getProperty("user.home")+"/g4100");
		if(!dir.exists())
			dir.mkdir();
		Vector v=FileDialogs.readObjectVector(new File(System.getProperty("user.home")+"/g4100/"+settingRecord.key));
		// Returns null when the file is missing or empty, when the type has no case below, or when
		// parsing throws; any exception is printed, not thrown.
		if(v!=null && v.size()>0)
			try {
	        switch(settingRecord.type) {
		        case 6 :
		        	// Types 6 and 8 parse the text as a long and also pass settingRecord.extra to
		        	// the Value.
		        	setting=new CurrencyValue(Long.parseLong((String)v.firstElement()),settingRecord.extra);
		        	break;
		        case 9 :
		        	setting=new CalendarDate((String)v.firstElement());
		        	break;
		        case 11 :
		        	setting=new DateTime((String)v.firstElement());
		        	break;
		        case 3 :
		        case 4 :
		        case 7 :
		    		setting=new TextValue((String)v.firstElement());
		    		break;
	    		case 2 :
	    		case 13 :
		        case 15 :
		    		// For example, type 2 with stored text "42" gives IntValue(42); text such as
		    		// "4.2" throws NumberFormatException, and the method returns null.
		    		setting=new IntValue(Integer.parseInt((String)v.firstElement()));
		            break;
		        case 10 :
		        case 12 :
		        case 14 :
		        case 16 :
		        	setting=new TextValue((String)v.firstElement());
		            break;
		        case 0 :
		        	// The comparison is case-sensitive, so "TRUE" gives a false BooleanValue.
		        	setting=new BooleanValue(((String)v.firstElement()).equals("true"));
		        	break;
		        case 5 :
		        	setting=new NumericValue(Long.parseLong((String)v.firstElement()));
		        	break;
		        case 8 :
		        	setting=new DecimalValue(Long.parseLong((String)v.firstElement()),settingRecord.extra);
		        	break;
		        case 1 :
		        	setting=new LongValue(Long.parseLong((String)v.firstElement()));
		        	break;
	        	}
			} catch(Exception e) {
			e.printStackTrace();
			}
		return setting;
		}
	}
