package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

public class ItemDefinition
{
	// los valores

	public long code;
	public CalendarDate type;
	public String title;
	public String subtitle;
	/**
	 * defaultValue stays null and level stays 1 until a caller assigns them, since the constructor
	 * sets neither.
	 */
	public LongValue defaultValue = null;
	public int level = 1;

	// el constructor

	public ItemDefinition(long code,CalendarDate type,String title,String subtitle)
	{
		// asignar los valores

		this.code = code;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
	}
}
