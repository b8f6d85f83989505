/*
 * Builds the telemarketing screen. Its toolbar buttons each call one method of the given
 * TelemarketingPanel, and they sit above the campaign chooser. Under them, a tabbed area holds the
 * person form and the table of planned calls. All behaviour is delegated through the lambdas, and
 * the widgets are kept in public fields so code outside can reach them after construction.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.telemarketing.TelemarketingPanel;
import com.taltetec.G4100.tables.CampaignPersonTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.RecordFormController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

/**
 * Ventana principal del telemarketing.
 */
public class MainPanel extends WatermarkedPanel {

	/**
	 * Assigned once in the constructor; the buttons forward their actions to the
	 * TelemarketingPanel.
	 */
	public ImageButton callButton, hangupButton, newButton, deleteButton, delayButton, ordersButton, incidentsButton, reportsButton, settingsButton;
	public AccountChooser dialPanel;
	public RecordFormController personModel;
	public DataTablePanel2 callsTable;
	public PopupMenuPanel reportsMenu;
	public SmallMenu customReportsItem, distributionsItem;
	
	/**
	 * Crea la ventana del telemarketing
	 * @param telemarketingPanel Panel del telemarketing
	 */
	public MainPanel(TelemarketingPanel telemarketingPanel) {
		this.setPanelLayout(new BorderLayout());
		ToolBarPanel toolbar = new ToolBarPanel(FlowLayout.LEFT);
		// Every toolbar icon is sized by ThemeManager.largeSpacing.
		callButton = new ImageButton("llamar.png", ThemeManager.largeSpacing);
		callButton.setTooltip(Messages.get("llamar"));
		callButton.addActionListener3(e -> telemarketingPanel.assignNextClient());
		toolbar.addButton(callButton);
		hangupButton = new ImageButton("colgar.png", ThemeManager.largeSpacing);
		hangupButton.setTooltip(Messages.get("colgar"));
		hangupButton.addActionListener3(e -> telemarketingPanel.releaseLine());
		toolbar.addButton(hangupButton);
		toolbar.addSeparator();
		newButton = new ImageButton("nuevo.png", ThemeManager.largeSpacing);
		// The new and delete icons are used for marking the current call as a success or a
		// failure, not for creating or removing records.
		newButton.setTooltip(Messages.get("exito"));
		newButton.addActionListener3(e -> telemarketingPanel.markSuccess());
		toolbar.addButton(newButton);
		deleteButton = new ImageButton("borrar.png", ThemeManager.largeSpacing);
		deleteButton.setTooltip(Messages.get("fracaso"));
		deleteButton.addActionListener3(e -> telemarketingPanel.markFailure());
		toolbar.addButton(deleteButton);
		delayButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
		delayButton.setTooltip(Messages.get("retrasarLlamada"));
		delayButton.addActionListener3(e -> telemarketingPanel.postponeCall());
		toolbar.addButton(delayButton);
		toolbar.addSeparator();
		ordersButton = new ImageButton("pedidos.png", ThemeManager.largeSpacing);
		// The tooltip is the crear1 message filled with one argument, the translated name of the
		// item.
		ordersButton.setTooltip(Messages.format("crear1", new String[] {Messages.get("pedido")}));
		ordersButton.addActionListener3(e -> telemarketingPanel.showOrders());
		toolbar.addButton(ordersButton);
		incidentsButton = new ImageButton("incidencias.png", ThemeManager.largeSpacing);
		incidentsButton.setTooltip(Messages.format("crear1", new String[] {Messages.get("incidencia")}));
		incidentsButton.addActionListener3(e -> telemarketingPanel.showIncidents());
		toolbar.addButton(incidentsButton);
		reportsButton = new ImageButton("informes.png", ThemeManager.largeSpacing);
		reportsButton.setTooltip(Messages.get("informes"));
		// The reports button opens the date picker, and the settings button calls
		// openTelemarketing.
		reportsButton.addActionListener3(e -> telemarketingPanel.showDatePicker());
		toolbar.addButton(reportsButton);
		toolbar.addSeparator();
		settingsButton = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
		settingsButton.setTooltip(Messages.get("configuracion"));
		settingsButton.addActionListener3(e -> telemarketingPanel.openTelemarketing());
		toolbar.addButton(settingsButton);

		// The chooser edits field 0 of the CampaignPersonTable instance and starts from a fixed
		// ReferenceValue. Each time it fires its callback, the selected campaign is updated.
		dialPanel = new AccountChooser((ListField)CampaignPersonTable.getInstance().getField(0), new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue("")), e -> telemarketingPanel.updateSelectedCampaign());
		
		WatermarkedPanel dialWrapper = new WatermarkedPanel();
		dialWrapper.setPanelLayout(new BorderLayout());
		dialWrapper.addComponent(toolbar, BorderLayout.NORTH);
		dialWrapper.addComponent(dialPanel.getComponent(), BorderLayout.CENTER);
		
		this.addComponent(dialWrapper, BorderLayout.NORTH);
		TabbedPanel tabbedPanel = new TabbedPanel();
		// clearValues runs before the view is added, so the person tab opens with an empty form.
		personModel = new RecordFormController(PersonaTable.getPersonaTable(), Messages.get("persona"));
		personModel.clearValues();
		tabbedPanel.addTab2(Messages.get("persona"), personModel.getView());

		// Four columns with id at model index 0, which setIdColumn(0) then marks as the identifier
		// column.
		Vector columnNames = new Vector();
		columnNames.add("id");
		columnNames.add(Messages.get("posicion"));
		columnNames.add(Messages.get("persona"));
		columnNames.add(Messages.get("fechaPrevista"));		
		callsTable = new DataTablePanel2(columnNames, 2);
		callsTable.setIdColumn(0);
		tabbedPanel.addTab2(Messages.get("llamadasPrevistas"), callsTable);
		this.addComponent(tabbedPanel, BorderLayout.CENTER);

		// The custom reports entry is added to this popup menu; the menu is only built here and
		// exposed through reportsMenu.
		reportsMenu = new PopupMenuPanel();
		customReportsItem= new SmallMenu(IconLoader.load("informes-avanzados.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("informesPersonalizados"));
		reportsMenu.addItem(customReportsItem);		
		distributionsItem = new SmallMenu(IconLoader.load("informes.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("distribuciones"));		
	}
}
