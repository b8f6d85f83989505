package com.taltetec.G4100.model2;

import com.taltetec.G4100.datetime.LongValue;

public class OptionChoice
{
	// los atributos

	public long code;
	public String caption;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public LongValue id = null;

	// el constructor

	public OptionChoice(long order,String caption)
	{
		// inicializar los atributos

		this.code = order;
		this.caption = caption;
	}
}
