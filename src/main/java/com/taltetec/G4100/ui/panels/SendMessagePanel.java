/*
 * Lays out a form for sending an SMS: sender, recipients and text inputs in a label and input
 * grid, an incident section with a create checkbox, description and type, and a send button. The
 * description and type inputs are bound to filter conditions on fields 2 and 4 of the
 * IncidentModule instance. Pressing send calls sendSms on the SmsSender given to the constructor,
 * which the panel keeps only through that listener.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.a.sms.SmsSender;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class SendMessagePanel extends WatermarkedPanel {
	/**
	 * Column widths are 11, 500 and 160; the sender and text fields also get documents from
	 * createLimitedDocument with the same counts in the constructor.
	 */
	public TextFieldPanel				fromField = new TextFieldPanel(11);
	public TextFieldPanel  				recipientsField = new TextFieldPanel(500);
	public TextFieldPanel				bodyField = new TextFieldPanel(160);
	public CheckBoxPanel				incidentCombo = new CheckBoxPanel(Messages.format("crear1", new String[] { Messages.get("incidencia") }));
	public TranslatableTextField		descriptionField = new TranslatableTextField(new FilterCondition(IncidentModule.getInstance().getField(2)));
	public CodeSearchPanel				typeCombo = new CodeSearchPanel(new FilterCondition(IncidentModule.getInstance().getField(4)));
	WatermarkedPanel					incidentPanel = new WatermarkedPanel();

	HelpLabel							fromLabel = new HelpLabel(Messages.get("desde")), recipientsLabel = new HelpLabel(Messages.get("destinatarios")), bodyLabel = new HelpLabel(Messages.get("texto"));
	ImageButton							sendButton = new ImageButton(Messages.get("enviar"));

	public SendMessagePanel(SmsSender source) {
		fromField.setDocument3(DocumentFactory.createLimitedDocument(11));
		bodyField.setDocument3(DocumentFactory.createLimitedDocument(160));
		setLayout2(new GridBagLayout());
		addChild(fromLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Only the sender input has weightx 1, so column 1 takes the spare width while every input
		// stays anchored west.
		addChild(fromField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(recipientsLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(recipientsField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(bodyLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(bodyField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		incidentPanel.setLayout2(new GridBagLayout());
		incidentPanel.setBorder2(new StyledTitledBorder(Messages.get("incidencia")));
		// Inside the incident section the checkbox spans both columns in row 0, and description
		// and type sit in rows 2 and 3; row 1 is empty and collapses.
		incidentPanel.addChild(incidentCombo, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		incidentPanel.addChild(new HelpLabel(Messages.get("descripcion")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		incidentPanel.addChild(descriptionField.getInput(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		incidentPanel.addChild(new HelpLabel(Messages.get("tipo")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		incidentPanel.addChild(typeCombo.getComponent(), new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The section spans both outer columns and fills horizontally at row 4; the empty outer
		// row 3 takes no height.
		addChild(incidentPanel, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
		addChild(sendButton, new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The listener ignores the event and passes no field values; it only calls sendSms.
		sendButton.addActionListener3(ev -> source.sendSms());
		// The create-incident box starts checked once the layout is complete.
		incidentCombo.setChecked(true);
	}
}
