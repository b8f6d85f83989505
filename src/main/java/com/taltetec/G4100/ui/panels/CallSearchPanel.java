/*
 * Lays out a call search screen: a toolbar and a two-row filter form stacked at the top, and a
 * nine-column call table filling the rest. The toolbar and its extra image button are tied to the
 * supplied CallReportPanel. The filter widgets and the table are public fields, and this class
 * only builds them and never reads their values back.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.report2.CallReportPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class CallSearchPanel
extends WatermarkedPanel
{
	TableToolbar toolbar;
	public WatermarkedPanel filterPanel;
	public CodeSearchPanel personCombo;
	public CodeSearchPanel agentCombo;
	public ComboField yearField;
	public ComboField directionCombo;
	public CampoFecha fromDatePicker, toDatePicker;
	public DataTablePanel2 callTable;
	WatermarkedPanel northPanel;
	
	public CallSearchPanel (CallReportPanel reportPanel)
	{
		// initialize() runs before addButton, so the extra button is added to a toolbar that is
		// already set up.
		toolbar = new TableToolbar (reportPanel, false, false);
		toolbar.initialize();
		
		ImageButton listenButton = new ImageButton ("grabacion.png", ThemeManager.largeSpacing);
		listenButton.setTooltip (Messages.get("escucharGrabacion"));
		// Clicking the recording button passes control to the report panel.
		listenButton.addActionListener3 (event -> reportPanel.showLastError());
		toolbar.addButton (listenButton);

		// The person and agent pickers each filter on one field of the IncidentModule singleton,
		// fields 1 and 3.
		personCombo= new CodeSearchPanel (new FilterCondition (IncidentModule.getInstance().getField (1)));
		agentCombo = new CodeSearchPanel (new FilterCondition (IncidentModule.getInstance().getField (3)));

		// The year combo starts empty; no items are added to it here.
		yearField = new ComboField();
		
		directionCombo = new ComboField();
		// Three choices, listed in order, with the "todas" entry at index 0.
		String [] directions = {Messages.get("todas"), Messages.get("entrantes"), Messages.get("salientes")};
		directionCombo.addItems (directions);

		fromDatePicker = new CampoFecha();
		toDatePicker = new CampoFecha();

		filterPanel = new WatermarkedPanel ();
		filterPanel.setBorder (new StyledTitledBorder(Messages.get("filtro")));
		
		// The grid has two rows of label and field pairs over six columns; only column 5 has
		// weightx 1.0 and its fields anchor WEST, so spare width goes to the right and the form
		// stays left-aligned.
		filterPanel.setLayout (new GridBagLayout());
		filterPanel.add (new HelpLabel (Messages.get("persona")), new GridBagConstraints (0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (personCombo.getView(), new GridBagConstraints (1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (new HelpLabel (Messages.get("agente")), new GridBagConstraints (2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (agentCombo.getView(), new GridBagConstraints (3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (new HelpLabel (Messages.get("tipo")), new GridBagConstraints (4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (directionCombo, new GridBagConstraints (5, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		filterPanel.add (new HelpLabel (Messages.get("anio")), new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (yearField, new GridBagConstraints (1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (new HelpLabel (Messages.get("desde")), new GridBagConstraints (2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (fromDatePicker.getInput(), new GridBagConstraints (3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (new HelpLabel (Messages.get("hasta")), new GridBagConstraints (4, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		filterPanel.add (toDatePicker.getInput(), new GridBagConstraints (5, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		
		// The header order sets the column indexes: referencia is 0 and duracion is 4.
		Vector headers = new Vector();
		headers.add (Messages.get("referencia"));
		headers.add (Messages.get("fecha"));
		headers.add (Messages.get("hora"));
		headers.add (Messages.get("tipo"));
		headers.add (Messages.get("duracion"));
		headers.add (Messages.get("persona"));
		headers.add (Messages.get("telefono"));
		headers.add (Messages.get("extension"));
		headers.add (Messages.get("grabacion"));

		callTable = new DataTablePanel2 (headers, 7);
		// Column index 4, the duracion column, is passed to setTotals together with 0.
		callTable.setTotals (0, new Integer[] {4});

		northPanel = new WatermarkedPanel();
		northPanel.setLayout (new BorderLayout());
		northPanel.add (toolbar, "North");
		northPanel.add (filterPanel, "Center");
		
		// Under BorderLayout the toolbar and filter stay at their preferred height at the top, and
		// the table in the centre takes all the remaining space.
		setLayout (new BorderLayout());
		add (this.northPanel, "North");
		add (this.callTable, "Center");
	}

}
