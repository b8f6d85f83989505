/*
 * Holds a date value that, through the mode field, can also stand for a whole month, a year, a
 * week, a month alone or a weekday, as well as an empty value or the current day. The constructors
 * parse text into the GregorianCalendar and switch to mode 1 on any parse failure, and the getters
 * then return 0 (or -1 for the weekday). The arithmetic methods clone or read the calendar, format
 * the result as text and parse it back through a constructor, so each one returns a new object and
 * leaves the receiver as it was. toSqlString, toIsoDateString and asText render by mode, and
 * equals and compareWith compare those renderings as strings.
 */
package com.taltetec.G4100.datetime;

import com.taltetec.G4100.report.TextUtils;

import com.taltetec.G4100.app.text.Messages;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarDate extends Value {

	/**
	 * The getters test only for 1. The renderers switch on every value, and addDays, addMonths,
	 * addWeeks, startOfWeek and endOfWeek read the clock again when it is 2.
	 */
	int mode=0; // 0=normal, 1=empty, 2=today, 3=month of a year, 4=year, 5=month, 6=week of a year, 7=weekday
	/**
	 * Null only after CalendarDate(false); every other constructor assigns it. The string
	 * constructors start it at midnight on 1 January 1900, so any field that is never set keeps
	 * that value.
	 */
	GregorianCalendar calendar;

	/**
	 * Accepts yyyy-MM-dd or dd-MM-yyyy. Text of ten or more characters is read by fixed columns;
	 * shorter text is split on '-' and may use unpadded parts or a two-digit year. Null input
	 * throws at replace and ends up as mode 1.
	 */
	public CalendarDate(String dma){
		mode=0; // normal
		calendar=new GregorianCalendar(1900, 0, 1);   // 0 = january
		try{
			// Lets "2024/03/05" pass the indexOf('-')==4 test for ISO input and lets the split
			// below find three parts.
			dma=dma.replace("/", "-");
			// Only the first ten characters are read, so a trailing time such as "05-03-2024
			// 10:00" is ignored. The calendar is lenient, so "31-02-2024" does not fail: it rolls
			// over to 2 March.
			if (dma.length()>=10)
				if (dma.indexOf('-')==4){
					calendar.set(Calendar.YEAR, Integer.parseInt(dma.substring(0, 4)));
					calendar.set(Calendar.MONTH, Integer.parseInt(dma.substring(5, 7))-1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dma.substring(8, 10)));
				} else {
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dma.substring(0, 2)));
					calendar.set(Calendar.MONTH, Integer.parseInt(dma.substring(3, 5))-1);
					calendar.set(Calendar.YEAR, Integer.parseInt(dma.substring(6, 10)));
				}
			else {
				String[] parts = dma.split("-");
				// An empty string splits into one part, and so does any text without two dashes;
				// both become empty dates, as does the explicit "0-0-0".
				if (parts.length!=3 || dma.equals("0-0-0")) this.mode=1; // dma is empty
				else { 
					// A four-character first part marks an ISO date with unpadded month or day,
					// such as "2024-3-5".
					if (parts[0].length()==4 ) {
						calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));   // yyyy-MM-dd (iso date)
						calendar.set(Calendar.MONTH, Integer.parseInt(parts[1])-1);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
					} else {
						if (parts[2].length()==2){
							GregorianCalendar today = new GregorianCalendar();
							// A two-digit year is placed in the century that keeps it within 50
							// years of now. With the current year 2025, "80" is above 75 and gives
							// 1980, while "24" gives 2024.
							int currentyear2D = today.get(GregorianCalendar.YEAR) % 100;
							int currentCentury = today.get(GregorianCalendar.YEAR) /100;
							int year2D = Integer.parseInt(parts[2].trim());
							int yearOut;
							if (year2D > currentyear2D+50){ // years far ahead are taken from the previous century
								yearOut = (currentCentury-1)*100+year2D;
							}
							else if (year2D < currentyear2D-50){ // years far behind are taken from the next century
								yearOut = (currentCentury+1)*100+year2D;
							}
							else 
								yearOut = currentCentury*100+year2D;
							calendar.set(Calendar.YEAR, yearOut);
						}
						else
						calendar.set(Calendar.YEAR, Integer.parseInt(parts[2]));   // dd-mm-yyyy
						// Runs for both two- and four-digit years; only the year line above
						// belongs to the else.
						calendar.set(Calendar.MONTH, Integer.parseInt(parts[1])-1);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0]));
					}
				}
			}
		}catch(Exception e){
			// Catches NumberFormatException and index errors. Some fields may already have been
			// set, but mode 1 makes every getter ignore them.
			this.mode=1; // empty date
		}
	}
	
	/**
	 * kind 1 gives mode 3, 2 gives 4, 3 gives 5, 4 gives 6 and 5 gives 7. Any other kind leaves
	 * mode at its initial 0 with the date 1 January 1900.
	 */
	public CalendarDate(String subValue, int monthdatevalue){  // 1=month-year, 2=year, 3=month, 4=yyyyww week, 5=weekday
		calendar=new GregorianCalendar(1900, 0, 1);   //  1/1/1900
		try{
			if (monthdatevalue==1) {
				int p=subValue.indexOf('-');
				// Requires a month before the dash and at least four characters after it. "3-2024"
				// passes (p=1, length 6 > 5), while "3-24" becomes empty.
				if (p>0 && subValue.length()>p+4) {
					calendar.set(Calendar.YEAR, Integer.parseInt(subValue.substring(p+1)));
					calendar.set(Calendar.MONTH, Integer.parseInt(subValue.substring(0, p))-1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					mode=3;
				} else this.mode=1; // leave as empty date
			} else
				if (monthdatevalue==2) {
					if (subValue.length()>0 && !subValue.equals("0")) {
						calendar.set(Calendar.YEAR, Integer.parseInt(subValue));
						// A year value is stored as February 1 of that year, so toSqlString
						// renders it as yyyy-02-01.
						calendar.set(Calendar.MONTH, 1); // February
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						mode=4;
					}else
					this.mode=1; // default (empty date)
					} else 
				if (monthdatevalue==3) {
					if (subValue.length()>0 && !subValue.equals("0")) {
						// Only the month matters for a month value: asText shows its name and
						// toSqlString its number.
						calendar.set(Calendar.YEAR, 1);
						calendar.set(Calendar.MONTH, Integer.parseInt(subValue)-1);
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						mode=5;
					}else
					this.mode=1; // default (empty date)
					} else 
				if (monthdatevalue==4) {
					// Exactly six characters, four for the year and two for the week: "202405" is
					// week 5 of 2024, moved to its Monday. Week numbering follows the default
					// locale's Calendar rules.
					if (subValue.length()==6) {
						calendar.set(Calendar.YEAR, Integer.parseInt(subValue.substring(0,4))); 
						calendar.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(subValue.substring(4)));
						calendar.set(Calendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
						mode=6;
					}else
					this.mode=1; // default(empty date)
					} else 
				if (monthdatevalue==5) {
					if (subValue.length()>0) { // Days since Monday: 0=Mo  to 6=Su
					int d = Integer.parseInt(subValue);
					// Values outside 0..6 throw, and the catch turns that into an empty date.
					if (d<0 || d>6) throw new IllegalArgumentException(subValue);
					// mode is still the initial 0 here, so getWeekday reads the calendar. The loop
					// takes at most six steps forward from 1 January 1900.
					while (this.getWeekday()!= d)
						calendar.add(Calendar.DATE,1);
						mode=7;
					}else
					this.mode=1; // default(empty date)
					} 
		}catch(Exception e){
			this.mode=1; // default(empty date)
		}
	}

	public int getDayOfMonth(){
		if(mode==1) return 0;
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public long getEpochDay() {
		if(mode==1 ) return 0;
		// Adds the default zone's offset to the UTC millis so that local midnight lands on an
		// exact day boundary. In UTC+1, local midnight is 23:00 UTC the day before; adding 3600000
		// ms brings it back to the right day count.
		return (TimeZone.getDefault().getOffset(calendar.getTimeInMillis())+calendar.getTimeInMillis())/(24*60*60*1000);
	}
	public int getWeekday(){
		if(mode==1) return -1;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 gives Monday=0 through
		// Saturday=5, and Sunday's -1 is mapped to 6.
		int r=calendar.get(Calendar.DAY_OF_WEEK)-2;
		if (r<0) r=6;
		return r;
	}

	public int getDayOfYear(){
		if(mode==1) return 0;
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public int getMonth(){
		if(mode==1) return 0;
		return calendar.get(Calendar.MONTH)+1;
	}

	public int getYear(){
		if(mode==1) return 0;
		return calendar.get(Calendar.YEAR);
	}

	public int getWeekOfYear(){
		if(mode==1) return 0;
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public int getWeekYear(){
		if(mode==1) return 0;
		// Gives the year that a week straddling New Year belongs to. A late-December day in week 1
		// counts as next year, and an early-January day in week 52 counts as last year.
		if (getDayOfMonth()>20 && getWeekOfYear()==1)
			return calendar.get(Calendar.YEAR)+1;
		else
		if (getDayOfMonth()<7 && getWeekOfYear()==52)
			return calendar.get(Calendar.YEAR)-1;
		return calendar.get(Calendar.YEAR);
	}

	public CalendarDate startOfMonth(){
		// The result is parsed back through the dd-MM-yyyy fixed columns and always has mode 0,
		// whatever the receiver's mode.
		String sdate="01-"+new SimpleDateFormat("MM-yyyy").format(calendar.getTime());
		return new CalendarDate(sdate); 
	}

	public CalendarDate startOfYear(){
		String sdate="01-01-"+new SimpleDateFormat("yyyy").format(calendar.getTime());
		return new CalendarDate(sdate); 
	}

	public CalendarDate addDays(int ndays) {
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		GregorianCalendar cal;
		// For a current-day value the clock is read now, not at construction. The result is a
		// plain mode-0 date.
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		cal.add(Calendar.DAY_OF_MONTH, ndays);
		String sdate=sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}

	public CalendarDate addMonths(int nmonths) {
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		// Calendar.add clamps the day to the target month's length: 31 January plus one month is
		// the last day of February.
		cal.add(Calendar.MONTH, nmonths);
		// A month-year value stays a month-year value by rebuilding it with kind 1 from "MM-yyyy",
		// for example "02-2024".
		if (mode==3) {
			SimpleDateFormat sdf=new SimpleDateFormat("MM-yyyy");
			return new CalendarDate(sdf.format(cal.getTime()),1);
		} else {
			SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
			return new CalendarDate(sdf.format(cal.getTime()));
		}
	}
	
	public CalendarDate toMonthDate(){
		GregorianCalendar cal=(GregorianCalendar) calendar.clone();
		SimpleDateFormat sdf=new SimpleDateFormat("MM-yyyy");
		return new CalendarDate(sdf.format(cal.getTime()),1);
	}
	
	public CalendarDate toWeekDate(){
		GregorianCalendar cal=(GregorianCalendar) calendar.clone();
		int w=cal.get(Calendar.WEEK_OF_YEAR);
		int y;
		// Same year adjustment as getWeekYear, but with w>=52 so that week 53 is covered as well.
		if (cal.get(Calendar.DAY_OF_MONTH)>20 && w==1)
			y=cal.get(Calendar.YEAR)+1;
		else
		if (cal.get(Calendar.DAY_OF_MONTH)<7 && w>=52)
			y=cal.get(Calendar.YEAR)-1;
		else
			y=cal.get(Calendar.YEAR);
		// Kind 4 accepts only exactly six characters, so the year must come out as four digits and
		// the week as two; year 2024, week 5 gives "202405".
		String nextW= TextUtils.padLeft(String.valueOf(y),'0', 4)+TextUtils.padLeft(String.valueOf(w),'0', 2);
		return new CalendarDate(nextW,4);
	}

	public CalendarDate addWeeks(int nweeks) {
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		cal.add(Calendar.WEEK_OF_YEAR, nweeks);
		String sdate=sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}

	public CalendarDate startOfWeek(){
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		// Walks back at most six days. A Monday returns itself.
		while (cal.get(Calendar.DAY_OF_WEEK)!= GregorianCalendar.MONDAY)
			cal.add(Calendar.DATE,-1);
		String sdate=sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}

	public CalendarDate endOfWeek(){ // sunday included
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		// Walks forward at most six days. A Sunday returns itself.
		while (cal.get(Calendar.DAY_OF_WEEK)!= GregorianCalendar.SUNDAY)
			cal.add(Calendar.DATE,1);
		String sdate=sdf.format(cal.getTime());
		return new CalendarDate(sdate);  
	}

	public CalendarDate  endOfMonth() { 
		SimpleDateFormat sdf=new SimpleDateFormat("MM-yyyy");
		// getActualMaximum is the length of this month, from 28 to 31, so the day is always two
		// digits, as the fixed-column parse needs. February 2024 gives "29-02-2024".
		String sdate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+"-"+
				sdf.format(calendar.getTime());
		return new CalendarDate(sdate);
	} 

	public CalendarDate endOfYear(){
		String sdate="31-12-"+new SimpleDateFormat("yyyy").format(calendar.getTime());
		return new CalendarDate(sdate); 
	}

	public CalendarDate previousYear(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Builds a new lenient calendar instead of using add, so 29 February of a leap year
		// becomes 1 March of the year before. nextYear and addYears instead clamp to 28 February.
		String sdate = sdf.format(new GregorianCalendar(calendar.get(Calendar.YEAR)-1,calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).getTime());
		return new CalendarDate(sdate);
	}
	
	public CalendarDate nextMonth(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal=(GregorianCalendar)calendar.clone();
		cal.add(Calendar.MONTH,1);
		String sdate = sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}

	public CalendarDate nextYear(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal=(GregorianCalendar)calendar.clone();
		cal.add(Calendar.YEAR,1);
		String sdate = sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}
	
	public CalendarDate nextDay(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal=(GregorianCalendar)calendar.clone();
		cal.add(Calendar.DAY_OF_MONTH,1);
		String sdate = sdf.format(cal.getTime());
		return new CalendarDate(sdate);
	}
	public CalendarDate nextMonthDate(){
		GregorianCalendar cal=(GregorianCalendar)calendar.clone();
		cal.add(Calendar.MONTH, 1);
		SimpleDateFormat sdf=new SimpleDateFormat("MM-yyyy");
		return new CalendarDate(sdf.format(cal.getTime()),1);
	}

	/**
	 * Goes through kind 4, so the result is the Monday of the following week. The year is adjusted
	 * only for week 1 falling in late December.
	 */
	public CalendarDate nextWeek(){
		GregorianCalendar cal=(GregorianCalendar) calendar.clone();
		cal.add(Calendar.WEEK_OF_YEAR,1);
		int w=cal.get(Calendar.WEEK_OF_YEAR);
		int y;
		if (cal.get(Calendar.DAY_OF_MONTH)>20 && w==1)
			y=cal.get(Calendar.YEAR)+1;
		else
			y=cal.get(Calendar.YEAR);
		String nextW= TextUtils.padLeft(String.valueOf(y),'0', 4)+TextUtils.padLeft(String.valueOf(w),'0', 2);
		return new CalendarDate(nextW,4);
	}

	/**
	 * true gives mode 2 and captures the clock at this moment. false gives mode 1 and leaves
	 * calendar null.
	 */
	public CalendarDate(boolean now) { 
	   	if (now){
	   		mode=2;
	   		calendar=new GregorianCalendar();
	   	}else		
	   		mode=1; 
   }

	@Override
	public boolean isEmpty2(){
		return mode==1;
	}
	
	public long getTimeInMillis(){
		if(mode==1) return 0;
		return calendar.getTimeInMillis();
	}

	public Date toDate(){
		switch(mode){
		case 0: case 3: case 4: case 5: case 6: case 7: return calendar.getTime();
		case 1: return new Date(0);
		// A current-day value reports the clock at the time of the call.
		case 2: return new GregorianCalendar().getTime();
		default: return new Date(0);
		}
	}
		
    public String toSqlString(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		switch(mode){
			case 0: case 4: case 6: return sdf.format(calendar.getTime());
			case 1: return "0000-00-00";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			// A month-year value renders quoted and unpadded, so March 2024 gives "'3-2024'".
			case 3: return "'"+new SimpleDateFormat("M-yyyy").format(calendar.getTime())+"'";
			case 5: return String.valueOf(calendar.get(Calendar.MONTH)+1);
			// Converts the Monday=0 weekday back to Calendar's numbering: Monday 0 becomes 2, and
			// Sunday 6 becomes 8, which wraps to 1.
			case 7: int d=this.getWeekday()+2; if (d==8) d=1; return String.valueOf(d);
			default: return "0000-00-00";
		}
	}

	public String toIsoDateString(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		switch(mode){
			// Every calendar-backed mode renders its underlying day, so compareWith orders month,
			// year and weekday values by the date that is stored.
			case 0: case 4: case 3: case 5: case 6: case 7: return sdf.format(calendar.getTime());
			case 1: return "0000-00-00";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			default: return "0000-00-00";
		}
	}
	
	@Override
	public boolean equals(Object anotherValue){
		if (anotherValue==null) return false;
		if (anotherValue instanceof Value) {
			if (((Value) anotherValue).getValue()==null) return this.toSqlString()==null;
			if (anotherValue instanceof CalendarDate)
				return ((CalendarDate) anotherValue).toSqlString().equals(this.toSqlString());
		}
		return false;
	}

	@Override
	public String asText(){
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat sdfh=new SimpleDateFormat("MM-yyyy");
		// Uses the week-year pattern "YYYY", so the year printed follows the week and not the
		// calendar year.
		SimpleDateFormat sdfw=new SimpleDateFormat("ww-YYYY");
        SimpleDateFormat sdfy=new SimpleDateFormat("yyyy");	 
		switch(mode){
			case 0: return sdf.format(calendar.getTime());
			case 1: return "";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			case 3: return sdfh.format(calendar.getTime());	 		
			case 4: return sdfy.format(calendar.getTime());	 
			// Passes the 0-based month index; the weekday case below passes the Monday=0 index.
			case 5: return Messages.monthName(calendar.get(Calendar.MONTH));
			case 6: return sdfw.format(calendar.getTime());	 
			case 7: return Messages.dayName(getWeekday());
			default: return "";
		}	
	}
	
	public int compareWith(Value anotherValue){
		if (anotherValue instanceof CalendarDate){
			// Empty sorts before any non-empty date.
			if (((CalendarDate) anotherValue).mode==1 && this.mode!=1) return 1; // there is any date greater than empty date
			if (((CalendarDate) anotherValue).mode!=1 && this.mode==1) return -1; // there is any date greater than empty date
			if (((CalendarDate) anotherValue).mode==1 && this.mode==1) return 0; // both are equal 
			if (((CalendarDate) anotherValue).calendar==null) return -1; // another is after this
			if (this.calendar==null) return 1;  // this is after anotherValue
			// For four-digit years, comparing yyyy-MM-dd text lexicographically gives
			// chronological order.
			return this.toIsoDateString().compareTo(((CalendarDate) anotherValue).toIsoDateString());
		}
		if (anotherValue instanceof DateTime){
			if (((DateTime) anotherValue).mode==1 && this.mode!=1) return 1; // there is any date greater than empty date
			if (((DateTime) anotherValue).mode!=1 && this.mode==1) return -1; // there is any date greater than empty date
			if (((DateTime) anotherValue).mode==1 && this.mode==1) return 0; // both are equal 
			if (((DateTime) anotherValue).calendar==null) return -1; // another is after this
			if (this.calendar==null) return 1;  // this is after anotherValue
			// Compares with the first ten characters of the DateTime's SQL text, so its time of
			// day is ignored.
			return this.toIsoDateString().compareTo(((DateTime) anotherValue).toSqlString().substring(0, 10));
		}
		return 0;
	}

	public boolean isNow() {
		return mode==2;
	}

	public int getMode() {
		return mode;
	}

	public DateTime toDateTime(){
		// For mode 0, asText is dd-MM-yyyy, which DateTime reads by its fixed columns. An empty
		// date gives " 00:00:00", which has fewer than ten characters, so the result is an empty
		// DateTime.
		return new DateTime(this.asText()+" 00:00:00");
	}

	@Override
	public Object getValue(){
		return toSqlString();
	}

	@Override
	public int compareTo(Object o){
		return this.compareWith((Value) o);
	}

	/** The date n months on, as addMonths. */
	public CalendarDate plusMonths(int n) {
		return addMonths(n);
	}

	/** The date n days on, as addDays. */
	public CalendarDate plusDays(int n) {
		return addDays(n);
	}

	/** The last day of this month, as endOfMonth. */
	public CalendarDate lastDayOfMonth() {
		return endOfMonth();
	}

	/** The last day of this year, as endOfYear. */
	public CalendarDate lastDayOfYear() {
		return endOfYear();
	}

	/** The first day of this month, as startOfMonth. */
	public CalendarDate firstDayOfMonth() {
		return startOfMonth();
	}

	/** The first day of this year, as startOfYear. */
	public CalendarDate firstDayOfYear() {
		return startOfYear();
	}

	/** The Monday and the Sunday of this week, as startOfWeek and endOfWeek. */
	public CalendarDate firstDayOfWeek() {
		return startOfWeek();
	}

	public CalendarDate lastDayOfWeek() {
		return endOfWeek();
	}

	/** The date n years on, as addYears. */
	public CalendarDate plusYears(int n) {
		return addYears(n);
	}

	/** The date as yyyy-mm-dd, as toIsoDateString. */
	public String formatIso() {
		return toIsoDateString();
	}

	/** The day count since the epoch, as getEpochDay. */
	public long getDayNumber() {
		return getEpochDay();
	}

	/** The day of the year, as getDayOfYear. */
	public int dayOfYear() {
		return getDayOfYear();
	}

	/** The day of the month, as getDayOfMonth. */
	public int dayOfMonth() {
		return getDayOfMonth();
	}

	/** What the date stands for (empty, now, month, year, week, weekday...), as getMode. */
	public int getResolution() {
		return getMode();
	}

	/** Whether the date is empty, as isEmpty2. */
	public boolean isUnset() {
		return isEmpty2();
	}

	/** The day count since the epoch, as getEpochDay. */
	public long toDayNumber() {
		return getEpochDay();
	}

	/** The day count since the epoch, as getEpochDay; report formulas use it as the date's number. */
	public long toNumber() {
		return getEpochDay();
	}

	/** compareWith under the name the treasury summaries compare maturities by. */
	public int compareDate(CalendarDate anotherDate) {
		return compareWith(anotherDate);
	}

	/** The date reduced to its year (mode 2), as toMonthDate reduces it to its month. */
	public CalendarDate toYearDate(){
		GregorianCalendar cal=(GregorianCalendar) calendar.clone();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
		// Kind 2 makes a year value: February 1 of that year with mode 4.
		return new CalendarDate(sdf.format(cal.getTime()),2);
	}

	/** The same day nyears later (earlier when negative), as nextYear does for one. */
	public CalendarDate addYears(int nyears) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal=(GregorianCalendar)calendar.clone();
		// add clamps, so 29 February plus one year becomes 28 February.
		cal.add(Calendar.YEAR,nyears);
		return new CalendarDate(sdf.format(cal.getTime()));
	}

	/** toDate() under the name the despatch advice formats it by. */
	public Date getDate() {
		return toDate();
	}

	/** getDayOfMonth() under the name the report's date elements use. */
	public int getDay() {
		return getDayOfMonth();
	}
}
