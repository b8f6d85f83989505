/*
 * On focus loss, sums the amounts of span lines that match the chosen product, lot and movement
 * keys, and shows the total in the callback label. The product key comes from the form's
 * selection. The lot and date keys are looked up only when checkStock is set or lookupKey is
 * present; otherwise they stay zero. A field whose text finds nothing is cleared, and its key
 * stays zero.
 */
package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

class LineTotalsFocusListener extends FocusAdapter {

	final CodeSearchPanel form;
	final boolean checkStock;
	final LongValue stockKey;
	final TextFieldPanel lotField;
	final LongValue lookupKey;
	final TextFieldPanel lookupMovements;
	final Vector lines;
	final HelpLabel callback;

	LineTotalsFocusListener(final CodeSearchPanel formArg, final boolean checkArg, final LongValue stockKeyArg,
			final TextFieldPanel lotFieldArg, final LongValue lookupKeyArg,
			final TextFieldPanel lookupMovementsArg, final Vector linesArg, final HelpLabel callbackArg) {
		super();
		form = formArg;
		checkStock = checkArg;
		stockKey = stockKeyArg;
		lotField = lotFieldArg;
		lookupKey = lookupKeyArg;
		lookupMovements = lookupMovementsArg;
		lines = linesArg;
		callback = callbackArg;
	}

	public void focusLost(final FocusEvent evt) {
		// A span matches only when its start, length and end equal the product, stock and date
		// keys; a lookup that is switched off keeps its key at 0.
		final long productField = form.getSelection().getValue5();
		long stockField = 0;
		if (checkStock) {
			final LongValue stockLine = ArticleLookup.findLotByUsage(stockKey, lotField.getText5(), false);
			if (stockLine != null) {
				stockField = stockLine.getValue5();
			} else {
				lotField.clear();
			}
		}
		long dateField = 0;
		if (lookupKey != null) {
			final LongValue lookupLine = (LongValue) ArticleLookup
					.findArticleRows(lookupKey, lookupMovements.getText5()).firstElement();
			if (lookupLine != null) {
				dateField = lookupLine.getValue5();
			} else {
				lookupMovements.clear();
			}
		}
		DecimalValue totalField = new DecimalValue(0, 0);
		// The total takes the decimals of the first line's source; with no lines it stays
		// DecimalValue(0, 0).
		if (lines.size() > 0) {
			totalField = new DecimalValue(0, ((Span) lines.firstElement()).source.getDecimals());
		}
		for (final Span span : (Vector<Span>) lines) {
			// Example: product 5, checkStock false and lookupKey null. A span with start 5, length
			// 0 and end 0 is added; a span with start 5 and length 2 is skipped.
			if (span.start == productField && span.length == stockField && span.end == dateField) {
				totalField.add(span.source);
			}
		}
		callback.setText3(totalField.asText());
	}

}
