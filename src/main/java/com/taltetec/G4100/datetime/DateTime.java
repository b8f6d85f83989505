/*
 * Holds a date and time of day, with mode 1 for an empty value and mode 2 for a live "now" that
 * re-reads the clock whenever it is rendered. Text is parsed by fixed columns into a
 * GregorianCalendar, and rendering gives minutes, plus seconds when withSeconds is set. Arithmetic
 * clones the calendar, formats it and parses it back into a new object. The class converts to and
 * from CalendarDate and TimeOfDay and compares with CalendarDate on the date part alone.
 */
package com.taltetec.G4100.datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTime extends Value {

	GregorianCalendar calendar;
	/**
	 * Changes both toSqlString and asText. Because equals compares asText, two values that differ
	 * only in seconds are equal unless this flag is set.
	 */
	boolean withSeconds=false;
	int mode=0;   // 0=normal, 1=empty, 2=now
	
	public DateTime(String dma){
		this(dma,false);
	}

	public DateTime(String dma, boolean withSeconds){
		this.withSeconds=withSeconds;
		mode=0;
		// Starts at the current instant, and the date and time fields are then overwritten. Text
		// under ten characters leaves mode 1 with that instant still stored.
		calendar=new GregorianCalendar();
		try{
			if (dma.length()>=10) {
			if (dma.indexOf('-')==4){ // iso date
				calendar.set(Calendar.YEAR, Integer.parseInt(dma.substring(0, 4)));
				calendar.set(Calendar.MONTH, Integer.parseInt(dma.substring(5, 7))-1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dma.substring(8, 10)));
			} else { // spanish date
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dma.substring(0, 2)));
				calendar.set(Calendar.MONTH, Integer.parseInt(dma.substring(3, 5))-1);
				calendar.set(Calendar.YEAR, Integer.parseInt(dma.substring(6, 10)));
			} 
			// "2024-03-05 14:30" sets 14:30:00. Without a time, the value sits at midnight.
			if (dma.length()>=16) { 			
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dma.substring(11, 13)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(dma.substring(14, 16)));
				if (dma.length()>=19) calendar.set(Calendar.SECOND, Integer.parseInt(dma.substring(17, 19)));
				else calendar.set(Calendar.SECOND, 0);
			}
			else {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);				
			}  
			// Clearing milliseconds makes two values parsed from the same text equal in millis.
			calendar.set(Calendar.MILLISECOND,0);
		} else this.mode=1; // leave empty date
		}catch(Exception e){
			this.mode=1; // empty date
		}
	}

	public int getMinute(){
		if(mode==1) return 0;
		return calendar.get(Calendar.MINUTE);
	}

	public int getHour(){
		if(mode==1) return 0;
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getDayOfMonth(){
		if(mode==1) return 0;
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public long getEpochDay() {
		if(mode==1 ) return 0;
		return (TimeZone.getDefault().getOffset(calendar.getTimeInMillis())+calendar.getTimeInMillis())/(24*60*60*1000);
	}

	public long getEpochMinute() {
		if(mode==1 ) return 0;
		// Same zone shift as getEpochDay, but divided into whole minutes.
		return (TimeZone.getDefault().getOffset(calendar.getTimeInMillis())+calendar.getTimeInMillis())/(60*1000);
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
		// Only the late-December case is moved to the next year here.
		if (getDayOfMonth()>20 && getWeekOfYear()==1)
			return calendar.get(Calendar.YEAR)+1;
		return calendar.get(Calendar.YEAR);
	}
	
	public DateTime(Date d) { 
		// A null Date gives mode 1 with calendar null. Otherwise mode stays 0, and any
		// milliseconds in the Date are kept.
		if (d==null) this.mode=1;
		else {
			calendar=new GregorianCalendar();
			calendar.setTime(d); 
		}
	}

	public DateTime(CalendarDate d, TimeOfDay t) {
		// Gives text such as "2024-03-05 14:30:00". An empty time adds nothing after the space, so
		// the eleven-character text keeps the date at midnight.
		this(d.toSqlString()+" "+t.toSqlTime());
	}
	
	
	public DateTime(boolean now) { 
		this(now,false);
	}
	
	public DateTime(boolean now,boolean withSeconds) { 
		if (now){
		   mode=2;
		   calendar=new GregorianCalendar();
		   this.withSeconds=withSeconds;  
		   }
		else		
		   mode=1;
	}

	public Date toDate(){
		switch(mode){
		case 0: return calendar.getTime();
		case 1: return new Date(0);
		case 2: return new GregorianCalendar().getTime();
		default: return new Date(0);
		}
	}
	
	public GregorianCalendar getCalendar() {
		return calendar;
	}

	public String toSqlString(){
		// The literal ":00" drops seconds unless withSeconds is set.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		if (withSeconds) sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		switch(mode){
			case 0: return sdf.format(calendar.getTime());
			case 1: return "0000-00-00 00:00:00";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			default: return "0000-00-00 00:00:00";
		}	
	}

	@Override
	public boolean equals(Object anotherValue){
		if (anotherValue==null) return false;
		if (anotherValue instanceof Value) {
			if ((((Value) anotherValue).getValue())==null) return this.toSqlString()==null;
			if (anotherValue instanceof DateTime)
				return ((DateTime) anotherValue).asText().equals(this.asText());
		}
		return false;
	}
	

	@Override
	public String asText(){
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		if (withSeconds) sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		switch(mode){
			case 0: return sdf.format(calendar.getTime());
			case 1: return "";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			default: return "";
		}	
	}

	public String toFullString(){
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		switch(mode){
			case 0: return sdf.format(calendar.getTime());
			case 1: return "";
			case 2: return sdf.format(new GregorianCalendar().getTime());
			default: return "";
		}	
	}
	
	public int compareWith(Value anotherValue){
		if (anotherValue instanceof DateTime){
			if (((DateTime) anotherValue).mode==1 && this.mode!=1) return 1; // there is any date greater than empty date
			if (((DateTime) anotherValue).mode!=1 && this.mode==1) return -1; // there is any date greater than empty date
			if (((DateTime) anotherValue).mode==1 && this.mode==1) return 0; // both are equal 
			if (((DateTime) anotherValue).calendar==null) return -1; // another is after this
			if (this.calendar==null) return 1;  // this is after anotherValue
			return this.toSqlString().compareTo(((DateTime) anotherValue).toSqlString());
			}
		if (anotherValue instanceof CalendarDate){
			if (((CalendarDate) anotherValue).getMode()==1 && this.mode!=1) return 1; // there is any date greater than empty date
			if (((CalendarDate) anotherValue).getMode()!=1 && this.mode==1) return -1; // there is any date greater than empty date
			if (((CalendarDate) anotherValue).getMode()==1 && this.mode==1) return 0; // both are equal 
			if (((CalendarDate) anotherValue).calendar==null) return -1; // another is after this
			if (this.calendar==null) return 1;  // this is after anotherValue
			// Compares the first ten characters of this value's SQL text with the date's SQL text,
			// so the time of day is ignored.
			return this.toSqlString().substring(0, 10).compareTo(((CalendarDate) anotherValue).toSqlString());
			
		}
		return 0; // unknown type to compare
	}

	@Override
	public boolean isEmpty2(){
		return mode==1;
	}
	
	public long getTimeInMillis(){
		return calendar.getTimeInMillis();
	}
	
	public DateTime addMinutes(int m) {
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		cal.add(Calendar.MINUTE, m);
		// The dd-MM-yyyy HH:mm round trip drops seconds, and the new value has withSeconds false.
		// addDays and addMonths behave the same way.
		String sdate=sdf.format(cal.getTime());
		return new DateTime(sdate);
	}
	
	public DateTime addDays(int ndays) {
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		cal.add(Calendar.DAY_OF_MONTH, ndays);
		String sdate=sdf.format(cal.getTime());
		return new DateTime(sdate);
	}

	public DateTime addMonths(int nmonths) {
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		GregorianCalendar cal;
		if (mode==2) 
			cal = new GregorianCalendar();
		else
			cal = (GregorianCalendar) calendar.clone();
		cal.add(Calendar.MONTH, nmonths);
		String sdate=sdf.format(cal.getTime());
		return new DateTime(sdate);
	}
	
	public int getWeekday(){
		if(mode==1) return -1;
		int r=calendar.get(Calendar.DAY_OF_WEEK)-2;
		if (r<0) r=6;
		return r;
	}

	public boolean isNow() {
		return mode==2 ;
	}
	
	/** The day without the time, as toDateOnly. */
	public CalendarDate getDate(){
		return toDateOnly();
	}

	public CalendarDate toDateOnly(){
		if (mode==0)
			return new CalendarDate(asText().substring(0,10));
		else
			if (mode==2) return new CalendarDate(true);
			else return new CalendarDate(false);
	}

	public TimeOfDay toTimeOfDay(){
		if (mode==0)
			return new TimeOfDay(asText());
		else
			if (mode==2) return new TimeOfDay(true);
			else return new TimeOfDay(false);
	}

	@Override
	public Object getValue(){
		return toSqlString();
	}

	@Override
	public int compareTo(Object o){
		return this.compareWith((Value) o);
	}

	/** The instant in milliseconds, as getTimeInMillis. */
	public long getTime() {
		return getTimeInMillis();
	}

    /** The instant as a java.util.Date, as toDate; callers hand it to a SimpleDateFormat. */
    public Date toDateTime() {
        return toDate();
    }

	/** The day count since the epoch, as getEpochDay. */
	public long toDayNumber() {
		return getEpochDay();
	}

	/** The minute count since the epoch, as getEpochMinute. */
	public long toDayTimeNumber() {
		return getEpochMinute();
	}

	/** getDayOfMonth() under the name the report's date elements use. */
	public int getDay() {
		return getDayOfMonth();
	}

	/** The day count since the epoch, the number report formulas use for a date, as CalendarDate.toNumber. */
	public long toNumber() {
		return getEpochDay();
	}
}
