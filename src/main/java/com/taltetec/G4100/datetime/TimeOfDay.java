/*
 * Holds a time of day in hours and minutes, using a GregorianCalendar whose date part is the
 * current day; a null calendar marks an empty value. Equality, ordering and text output all go
 * through the "HH:mm:00" string from toSqlTime.
 */
package com.taltetec.G4100.datetime;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeOfDay extends Value {

	GregorianCalendar calendar;
	
	public TimeOfDay(String theTime) { 
		calendar= null;   // empty
		try{
			// Null input and a bare ":" stay empty.
			if (theTime!=null && !theTime.trim().equals(":")){
				// Removes a date prefix: a 16-character "05-03-2024 14:30" becomes "14:30", and a
				// 26-character timestamp keeps characters 11 to 19.
				if (theTime.length()==16) theTime=theTime.substring(11); // if it is prefixed with date
				if (theTime.length()==19) theTime=theTime.substring(11);
				if (theTime.length()==26) theTime=theTime.substring(11, 19);
				// Shorter text leaves an empty value.
				if (theTime.length()>=5){
					calendar=new GregorianCalendar();
					// Hours are read at columns 0-1 and minutes at 3-4, whatever the separator.
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(theTime.substring(0, 2)));
					calendar.set(Calendar.MINUTE, Integer.parseInt(theTime.substring(3, 5)));
					calendar.set(Calendar.SECOND, 0);
				}
			}
	}catch(Exception e){
			// A parse error leaves an empty value.
			calendar= null;   // empty
			e.printStackTrace();
	}
	}
	
	public TimeOfDay(boolean now) { 
		if (now)
			this.calendar=new GregorianCalendar();
		else
			calendar= null;   // empty
	}
	
	/**
	 * 90 gives 01:30. The calendar is lenient, so 1500 rolls over to 01:00 the next day.
	 */
	public TimeOfDay(int minutes){

		calendar=new GregorianCalendar();   
		calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
		calendar.set(Calendar.MINUTE, minutes % 60);
		calendar.set(Calendar.SECOND, 0); 
	}

	public int getMinutesOfDay(){
		// The value must not be empty, since the calendar is dereferenced directly.
		return calendar.get(Calendar.MINUTE)+calendar.get(Calendar.HOUR_OF_DAY)*60;
	}
	
    public String toSqlTime(){
		String sdf="";
		if (calendar!=null)
			sdf=String.format("%02d:%02d:00",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		return sdf;
	}

    @Override
	public boolean equals(Object anotherValue){
		if (anotherValue instanceof TimeOfDay)
			return toSqlTime().equals(((TimeOfDay) anotherValue).toSqlTime());
		return false;
	}
	
	@Override
	public String asText(){  // Time 
	   String tt=toSqlTime();
	   if (tt.length()>0)
	    return toSqlTime().substring(0, 5);
	   else return tt;
	}
	
	public int compareWith(Value anotherValue){
		if (anotherValue instanceof TimeOfDay)
			return this.toSqlTime().compareTo(((TimeOfDay) anotherValue).toSqlTime());
		return 0;
	}

	@Override
	public boolean isEmpty2(){
		return calendar==null;
	}

	@Override
	public Object getValue(){
		return toSqlTime();
	}

	@Override
	public int compareTo(Object o){
		return this.compareWith((Value) o);
	}

}
