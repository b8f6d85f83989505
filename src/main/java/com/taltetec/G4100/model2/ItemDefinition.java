package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

public class ItemDefinition
{
	// los valores

	public long number;
	public CalendarDate date;
	public String detail;
	public String kind;
	/**
	 * id (the entry's key once inserted) stays null and nextLine (the order of its next line)
	 * stays 1 until a caller assigns them, since the constructor
	 * sets neither.
	 */
	public LongValue id = null;
	public int nextLine = 1;

	// el constructor

	public ItemDefinition(long code,CalendarDate type,String title,String subtitle)
	{
		// asignar los valores

		this.number = code;
		this.date = type;
		this.detail = title;
		this.kind = subtitle;
	}
}
