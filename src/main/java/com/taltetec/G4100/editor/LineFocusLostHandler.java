/*
 * Runs when the line's article field loses focus. It processes the article entry and returns focus
 * to the field while no valid article is set. Then, if data changed, it sets a default quantity
 * when the quantity is zero and saves the line.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LineFocusLostHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	final ContextMenu field;

	LineFocusLostHandler(SalesLineEditor2 view, ContextMenu field) { this.view = view; this.field = field; }

	@Override
	public void focusLost(FocusEvent arg0)
	{
		boolean articleSelected = view.processArticleInput();

		// This step is skipped during an overlapping search and for the exact input "=0". An empty
		// entry is refocused silently; a non-empty one also plays mal.wav.
		if (!view.overlappingSearch && (view.currentArticleId == null || view.currentArticleId.getValue5() <= 0) && !view.formPanel.articleField.getInputText().equals("=0"))
		{
			if (view.formPanel.articleField.getInputText().length() > 0)
				SpeechUtil.playSound("mal.wav");

			view.formPanel.articleField.selectText();

			if (MainDesktopFrame.isFrameFocused(field.getWindow()))
			{
				if (view.formPanel.articleField.getComponent().isShowing())
				{
					if (!view.searchingLot)
					{
						view.formPanel.articleField.focusField();
					}
				}
			}
		}

		// With defaultQtyOne set, a newly selected article skips the quantity field, because focus
		// moves on past its input.
		if (view.defaultQtyOne && articleSelected)
			view.formPanel.quantityField.getInput().getComponent().transferFocus();

		if (view.dataChanged)
		{
			if (view.formPanel.quantityField.getDecimalValue().getValue().longValue() == 0)
			{
				view.formPanel.quantityField.setValue(new DecimalValue(1000000L, 0));
				view.currentReference = "";
			}

			view.canSave();
			view.dataChanged = false;
		}
	}
}
