/*
 * Declares the image width setting, default 640, accepted from 0 to 1920 in at most four
 * characters, matching the four-digit top of the range.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class ImageWidthParam extends Setting
{
	public ImageWidthParam(DatabaseSession session)
	{
		super(2,"ancho_imagenes",Messages.get("ancho"),
			new IntValue(640));
		minimum = 0;
		maximum = 1920;
		maxLength = 4;
	}
}
