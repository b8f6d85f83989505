/*
 * Carries one entry's number, account, concept, amount and detail as public fields, all set by the
 * constructor without checks; the amount reference is stored as given.
 */
package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.DecimalValue;

public class RecordEntry
{
	// los valores

	public long entryNumber;
	public String account;
	public long concept;
	public DecimalValue amount;
	public String detail;

	// el constructor

	public RecordEntry(long id,String name,long count,DecimalValue category,String description)
	{
		// actualizar los valores

		this.entryNumber = id;
		// Parameters map by position, not by name: name fills account, count fills concept and
		// category fills amount.
		this.account = name;
		this.concept = count;
		this.amount = category;
		this.detail = description;
	}
}
