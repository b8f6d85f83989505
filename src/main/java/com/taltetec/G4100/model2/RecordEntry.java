package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.DecimalValue;

/**
 * Plain holder with public mutable fields. The constructor stores references unchecked, so null
 * arguments stay null.
 */
public class RecordEntry
{
	// los valores

	public long id;
	public String name;
	public long count;
	public DecimalValue category;
	public String description;

	// el constructor

	public RecordEntry(long id,String name,long count,DecimalValue category,String description)
	{
		// actualizar los valores

		this.id = id;
		this.name = name;
		this.count = count;
		this.category = category;
		this.description = description;
	}
}
