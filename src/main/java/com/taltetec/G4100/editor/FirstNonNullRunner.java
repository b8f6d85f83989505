/*
 * A WatermarkedPanel whose focus() sends keyboard focus to the first non-null TextFieldPanel found
 * by scanning the three vectors together, index by index.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class FirstNonNullRunner extends WatermarkedPanel
{
	final Vector firstList;
	final Vector secondList;
	final Vector thirdList;
	final SalesLineEditor2 view;

	FirstNonNullRunner(SalesLineEditor2 view, Vector firstList, Vector secondList, Vector thirdList)
	{
		this.view = view;
		this.firstList = firstList;
		this.secondList = secondList;
		this.thirdList = thirdList;
	}

	@Override
	public void focus()
	{
		// At each index the first vector wins over the second and the second over the third. For
		// example, first [null, null], second [null, B] and third [C, null] focus C at index 0.
		// The loop has no bound, so a non-null entry must exist before any vector ends.
		for (int i = 0; ; i++)
		{
			if (firstList.elementAt(i) != null)
			{
				((TextFieldPanel)firstList.elementAt(i)).focusField();
				break;
			}

			if (secondList.elementAt(i) != null)
			{
				((TextFieldPanel)secondList.elementAt(i)).focusField();
				break;
			}

			if (thirdList.elementAt(i) != null)
			{
				((TextFieldPanel)thirdList.elementAt(i)).focusField();
				break;
			}
		}
	}
}
