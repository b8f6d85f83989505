/*
 * Shows a right-click popup on an HTML entry body built by ContractSeriesSource. Copy puts the
 * plain-text form on the clipboard, and read speaks it through SpeechUtil. The summary item runs
 * TextSummarizer over the HTML text and writes the result to the panel's output editor.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.access.TextSummarizer;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SummaryMenuListener extends MouseAdapter {
	
	/**
	 * Despite its name, this holds the plain-text form of the body, used by copy and read; text
	 * holds the processed HTML, which the summary item summarizes.
	 */
	final String summary;
	final String text;
	final ComponentPanel pane;
	
	final ContractSeriesSource panel;
	
	SummaryMenuListener(ContractSeriesSource panel_p, String summary_p, String text_p, ComponentPanel pane_p) {
		
		super();
		
		panel = panel_p;
		
		summary = summary_p;
		text = text_p;
		pane = pane_p;
		
	}
	
	@Override
	public void mouseClicked(final MouseEvent e_p) {
		if (e_p.getButton() == MouseEvent.BUTTON3) {
			final PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("copiar"), e -> {
				DeviceUtils.copyTextValueToClipboard(new TextValue(summary));
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("leer"), e -> {
				SpeechUtil.speak(summary);
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("resumen"), e -> {
				String summarizedText = TextSummarizer.summarizeText(text);
				panel.output.applyText(Messages.get("resumen") + ":\n" + summarizedText);
			}));
			// The menu position comes from the pointer's current location over the pane's
			// component, not from the event's coordinates.
			popupMenuPanel.showAt(pane, pane.getComponent2().getMousePosition().x, pane.getComponent2().getMousePosition().y);
		}
	}
	
}
