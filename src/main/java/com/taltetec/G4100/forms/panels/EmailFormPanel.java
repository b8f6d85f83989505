/*
 * Builds a labelled e-mail row: a TranslatableTextField inside a ButtonBarPanel, followed by a
 * StatusIcon and, only when RolePermissions.permission20 is set, a send button. An
 * EmailValidationListener on the input rechecks the text on every change and updates both buttons
 * through the fields below. The input's context menu offers an on-demand address check and the
 * usual spoken readout.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;

public class EmailFormPanel extends BasePanel {
	
	/**
	 * Shows the live validity result. When the send button exists, it is visible only while the
	 * address is invalid.
	 */
	StatusIcon submitButton;
	/**
	 * Null unless permission20 was set at construction, and the listener checks for that.
	 */
	ImageButton emailButton;
	
	public EmailFormPanel(FilterCondition condition) {
		this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
	}
	
	public EmailFormPanel(FilterCondition condition, Font font, int colsWidth, int iconHeight) {
		super();
		labels.add(new HelpLabel(condition));
		labels.lastElement().getLabel().setFont(font);
		TranslatableTextField edit = new TranslatableTextField(condition, font, colsWidth, iconHeight);
		// Uses WebSearch.isEmailValid and reports the result in an info or error dialog. This is a
		// different check from the listener's EmailValidator.
		edit.getInput().contextMenu.add(new ActionMenuItem(null, Messages.format("comprobar1", Messages.get("email")), e -> {
			if (WebSearch.isEmailValid(edit.getValue2().asText()))
				Dialogs.showInfo(Messages.get("pareceUnEmailCorrecto"));
			else
				Dialogs.showError(Messages.get("noPareceUnEmailCorrecto"));
		}));
		edit.getInput().addDocumentListener2(new EmailValidationListener(this, edit));
		controls.add(edit);
		ButtonBarPanel buttonBarPanel = new ButtonBarPanel();
		buttonBarPanel.addChild(controls.lastElement().getComponent());
		// The icon is sized to iconHeight, while the send button is 4 pixels smaller.
		submitButton = new StatusIcon(iconHeight);
		buttonBarPanel.addChild(submitButton);
		if (RolePermissions.permission20) {
			emailButton = new ImageButton("email.png", iconHeight - 4);
			emailButton.setBorderWidth(1);
			emailButton.setTooltip(Messages.get("enviarEmail"));
			emailButton.addActionListener3(e -> {
				// An empty address sends nothing.
				if (edit.getValue2().getText().length() > 0)
					MenuActions.sendEmailTo(edit.getValue2());
			});
			// Starts hidden and is made visible by the listener once the text passes validation.
			emailButton.setVisible2(false);
			buttonBarPanel.addChild(emailButton);
		}
		components.add(buttonBarPanel);
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}
}
