/*
 * Runs when the article field loses focus and a valid article is loaded. It validates the lot
 * entry: a rejected lot sends focus back to the article field. An accepted lot with pending
 * changes gets a default quantity if its quantity is zero, and the line is then saved.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ArticleFocusLostHandler extends FocusAdapter
{
	final SalesLineEditor2 view;
	final ContextMenu field;

	ArticleFocusLostHandler(SalesLineEditor2 view, ContextMenu field)
	{
		this.view = view;
		this.field = field;
	}

	@Override
	public void focusLost(FocusEvent arg0)
	{
		// Nothing happens until an article id is set and its getValue5() is above zero.
		if (view.currentArticleId != null && view.currentArticleId.getValue5() > 0)
		{
			boolean lotSelected = view.processLotInput();

			if (!lotSelected)
			{
				view.formPanel.articleField.selectText();

				// Focus is pulled back only when the field's window has focus, the article field
				// is showing and no lot search is running.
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
			else if (view.dataChanged)
			{
				if (view.formPanel.quantityField.getDecimalValue().getValue().longValue() == 0)
				{
					view.formPanel.quantityField.setValue(new DecimalValue(1000000L, 0));
					view.currentReference = "";
				}

				view.canSave();
				// The flag is cleared after canSave, so a later focus loss saves again only once
				// new data has changed.
				view.dataChanged = false;
			}
		}
	}
}
