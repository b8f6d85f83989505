/*
 * Callback for a pick in the article search. A ReferenceValue writes "=" plus its range code into
 * the article field, processes it and simulates an Enter key press. Any other selection clears the
 * field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

class ProductSelectHandler extends PointHandler
{
	final ArticleSearchPanel owner;

	ProductSelectHandler(ArticleSearchPanel owner) { this.owner = owner; }

	@Override
	public void handle(Object selection, Point point2D)
	{
		if (selection instanceof ReferenceValue)
		{
			owner.view.formPanel.articleField.setText7("=" + ((ReferenceValue)selection).getRange().getCode());
			owner.view.formPanel.articleField.focusField();
			owner.view.processArticleInput();

			Robot robot;

			try
			{
				// Robot key events go to whichever component holds focus at that moment. If the
				// Robot cannot be created, the AWTException is printed and no Enter is sent.
				robot = new Robot();

				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			}
			catch (AWTException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			owner.view.formPanel.articleField.setText7("");
		}
	}
}
