/*
 * Handles function keys once an article is loaded. F2, F3 and unmodified F12 look up a lot label
 * against the ticket header and put it in the finish field. F4 opens the current lot's finishes:
 * as a popup with Shift, or as a detail window without it.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class FunctionKeyHandler extends KeyAdapter
{
	final SalesLineEditor2 view;
	FunctionKeyHandler(SalesLineEditor2 view) { this.view = view; }

	@Override
	public void keyPressed(KeyEvent arg0)
	{
		// F12 counts only with no Alt, Shift or Control held; F2 and F3 count with any modifier.
		if (arg0.getKeyCode() == KeyEvent.VK_F2 || arg0.getKeyCode() == KeyEvent.VK_F3
			|| (arg0.getKeyCode() == KeyEvent.VK_F12 && !arg0.isAltDown() && !arg0.isShiftDown() && !arg0.isControlDown()))
		{
			if (view.currentArticleId != null && view.currentArticleId.getValue5() > 0)
			{
				Vector<FilterCondition> conditions = new Vector<FilterCondition>();

				conditions.add(new FilterCondition(((DocumentLines)view.ticket).getHeader().getField(7)));

				// Reads header field 7 for the current line. The first returned element is passed
				// on as a ReferenceValue, so the query must return at least one row.
				Vector<?> headerValues = DatabaseSession.getInstance().queryByAgent(((DocumentLines)view.ticket).getHeader(), conditions, view.currentLine);

				String result = ArticleLookup.buildLotLabelWithMatch(view.currentArticleId, view.currentLotId, arg0, (ReferenceValue)headerValues.firstElement());

				// A null result leaves both the finish field and detailsLoaded untouched.
				if (result != null)
				{
					view.formPanel.finishField.setDisplayText(result);
					view.detailsLoaded = false;
					view.refreshFinishes();
				}
			}
		}

		if (arg0.getKeyCode() == KeyEvent.VK_F4 && view.currentArticleId != null && view.currentArticleId.getValue5() > 0)
		{
			if (view.currentLotId != null && view.currentLotId.getValue5() > 0)
			{
				if (arg0.isShiftDown())
					view.showFinishPopup(view.currentLotId);
				else
					MenuActions.showEntityDetail(FinishSetTable.getInstance(), view.currentLotId);
			}
			else
			{
				// If there is no lot whose getValue5() is above zero, F4 plays mal.wav and shows
				// the elArticuloNoTieneAcabados message.
				SpeechUtil.playSound("mal.wav");
				Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
			}
		}
	}
}
