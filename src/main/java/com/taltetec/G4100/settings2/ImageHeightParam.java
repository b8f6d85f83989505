/*
 * Declares the image height setting, default 480, accepted from 0 to 1080 in at most four
 * characters; it keeps the parent behaviour with no apply override.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class ImageHeightParam extends Setting
{
	public ImageHeightParam(DatabaseSession session)
	{
		super(2,"alto_imagenes",Messages.get("alto"),
			new IntValue(480));
		minimum = 0;
		maximum = 1080;
		maxLength = 4;
	}
}
