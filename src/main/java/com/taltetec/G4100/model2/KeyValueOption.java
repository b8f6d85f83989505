package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.LongValue;

public class KeyValueOption
{
	// los atributos

	public String code;
	public String name;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public LongValue id = null;

	// el constructor

	public KeyValueOption(String key,String value)
	{
		// actualizar los valores

		this.code = key;
		this.name = value;
	}
}
