/*
 * When F2 is pressed in the finish field of ArticlePricePanel, fills that field from the article
 * code typed in the panel's article filter. It turns the article into a finish reference, finds
 * that finish in the finishes table and writes the text of field 1 of the first match into the
 * finish input. An article without finishes gives a sound and an error dialog.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.dialog.Dialogs;

class FinishLookupKeyAdapter extends KeyAdapter {
	final ArticlePricePanel panel;

	FinishLookupKeyAdapter(final ArticlePricePanel articlePricePanel) {
		panel = articlePricePanel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// F2: pick the finish of the article typed in the article filter
		if (e.getKeyCode() == KeyEvent.VK_F2) {
			// Text that does not parse as a number leaves articleId at 0, so the key does nothing;
			// "125" proceeds, "abc" stops.
			long articleId = 0L;
			try {
				articleId = Long
						.parseLong(((BaseField) panel.articleValuesPanel.getControls().firstElement()).getValue().asText());
			} catch (Exception e1) {
			}
			if (articleId > 0L) {
				LongValue longValue = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(),
						new LongValue(articleId));
				// A null or non-positive reference means the article has no finish, which gives
				// the beep and error; a reference whose finish record is not found does nothing.
				if (longValue != null && longValue.getValue5() > 0L) {
					Vector vector = new Vector();
					// Search condition: finishes field 0 equal to the computed reference.
					vector.add(new FilterNode(new FilterCondition(Acabados.find().getField(0)), longValue));
					ReferenceValue referenceValue = AccountSearch.findReference((CatalogBase) Acabados.find(), vector);
					if (referenceValue != null) {
						Vector conditions = new Vector();
						conditions.add(new FilterCondition(Acabados.find().getField(1)));
						// Fetches field 1 of the found record by its key; only the first returned
						// value is written.
						Vector results = DatabaseSession.getInstance().queryByAgent(Acabados.find(), conditions,
								referenceValue.getKey());
						if (results != null)
							((TextFieldPanel) ((BaseField) panel.finishPanel.getControls().firstElement())
									.getComponent()).setText7(((Value) results.firstElement()).asText());
					}
				} else {
					SpeechUtil.playSound("mal.wav");
					Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
				}
			}
		}
	}
}
