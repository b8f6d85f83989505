package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.LongValue;

public class KeyValueOption
{
	// los atributos

	public String key;
	public String value;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public LongValue target = null;

	// el constructor

	public KeyValueOption(String key,String value)
	{
		// actualizar los valores

		this.key = key;
		this.value = value;
	}
}
