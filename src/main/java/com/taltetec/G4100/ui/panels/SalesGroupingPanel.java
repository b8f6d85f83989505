/*
 * Builds the options form for grouping sales documents: radio groups for header grouping, header
 * data source and line treatment, a header-discount checkbox, a date, an optional external
 * reference, a series and, for contracts, class and agent. Constructor flags decide which controls
 * exist and which stored defaults from ValueCache apply, and the defaults are set only after all
 * controls are built. The line radios stay enabled whatever grouping is chosen. Callers read the
 * choices through groupingMode, documentSource, lineMode, discountsEnabled and the public fields.
 * refresh keeps the chosen / total label in step with the line selection.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;

public class SalesGroupingPanel extends WatermarkedPanel {

	RadioButtonField noGroup;
	RadioButtonField groupByClient;
	RadioButtonField groupByClientAndThird;
	/**
	 * Created only when fromDeliveryNotes or contracts is true and otherwise left null; every
	 * access in the constructor is guarded by the same condition.
	 */
	RadioButtonField groupByInvoiceClient;

	RadioButtonField fromDocuments;
	RadioButtonField fromClient;

	RadioButtonField noChange;
	RadioButtonField mergeLines;
	RadioButtonField separateWithNotes;

	CheckBoxPanel discountsOption;
	public CodeSearchPanel lineCombo;
	public CodeSearchPanel seriesCombo = new CodeSearchPanel(Series.getInstance());
	public CodeSearchPanel classCombo = new CodeSearchPanel(ClassTable.getInstance());
	public CodeSearchPanel agentCombo = new CodeSearchPanel(AgentTable.getInstance());
	public CampoFecha dateField = new CampoFecha();
	public TranslatableTextField referenceField = new TranslatableTextField(40);						

	public LineSelectionPanel documentTable;
	
	/**
	 * Copy of showReference, read later by focus.
	 */
	boolean hasReference;
	
	ImageButton selectLinesButton;
	HelpLabel countLabel;
	
	Vector documents;
	
	/**
	 * The checks run in order, so the fall-through value 2 covers groupByInvoiceClient and also no
	 * selection. These codes differ from the stored setting: a stored 4 selects client and third,
	 * which returns 3, and a stored 3 selects invoice client, which returns 2.
	 */
	public int groupingMode()
	{
		if (noGroup.isSelected2())
			return 0;
		else if (groupByClient.isSelected2())
			return 1;
		else if (groupByClientAndThird.isSelected2())
			return 3;
		else
			return 2;
	}

	public int documentSource()
	{
		if (fromDocuments.isSelected2())
			return 0;
		else
			return 1;
	}

	/**
	 * Returns 1 for merged lines, 2 for separate with notes, and 0 for noChange.
	 */
	public int lineMode()
	{
		if (mergeLines.isSelected2())			
			return 1;
		else if (separateWithNotes.isSelected2())
			return 2;
		else
			return 0;			
	}

	public void refresh(Vector v1)
	{
		documentTable.setRightItems(v1);
		countLabel.setText3(documentTable.getRightItems().size() + " / " + documents.size());
	}

	public boolean discountsEnabled()
	{
		// Reflects the checkbox, whose initial state comes from the stored setting read in the
		// constructor.
		return discountsOption.isSelected2();
	}

	/**
	 * fromOrders, fromDeliveryNotes and contracts only decide which controls and series defaults
	 * appear. documents and sl feed the line selection panel. seriesValue, when not null,
	 * overrides the stored series default except for contracts.
	 */
	public SalesGroupingPanel(boolean fromOrders, boolean fromDeliveryNotes, boolean contracts, DocumentLines sl, Vector documents, boolean showReference, LongValue seriesValue)
	{
		this.hasReference = showReference;
		this.documents = documents;
		
		// The third LineSelectionPanel flag is the inverse of showReference.
		documentTable = new LineSelectionPanel(sl, documents, !showReference, false, null, null, true);

		ButtonGroup headerSelection = new ButtonGroup();
		ButtonGroup datosselection = new ButtonGroup();
		ButtonGroup lineSelection = new ButtonGroup();

		noGroup = new RadioButtonField(Messages.get("noAgrupar"));
		headerSelection.add(noGroup.getRadioButton());

		groupByClient = new RadioButtonField(Messages.format("agruparPor1", new String[] {Messages.get("cliente")}));
		headerSelection.add(groupByClient.getRadioButton());

		groupByClientAndThird = new RadioButtonField(Messages.format("agruparPor1",
			new String[] {Messages.format("1Y2", new String[] {Messages.get("cliente"), Messages.get("tercero")})}));							
		
		headerSelection.add(groupByClientAndThird.getRadioButton());

		if (fromDeliveryNotes || contracts)
		{
			groupByInvoiceClient = new RadioButtonField(Messages.format("agruparPor1", new String[] {Messages.get("clienteDeFactura")}));
			headerSelection.add(groupByInvoiceClient.getRadioButton());
		}
			
		fromDocuments = new RadioButtonField(Messages.get("desdeDocumentos"));
		datosselection.add(fromDocuments.getRadioButton());

		fromClient = new RadioButtonField(Messages.get("desdeCliente"));
		datosselection.add(fromClient.getRadioButton());

		noChange = new RadioButtonField(Messages.get("sinCambio"));
		lineSelection.add(noChange.getRadioButton());

		mergeLines = new RadioButtonField(Messages.get("unirLineasDelMismoArticulo"));
		lineSelection.add(mergeLines.getRadioButton());

		separateWithNotes = new RadioButtonField(Messages.get("separarConLeyendas"));
		lineSelection.add(separateWithNotes.getRadioButton());

		// No line option is selected until the defaults below are applied, and those always pick
		// one.
		lineSelection.clearSelection();
		
		discountsOption = new CheckBoxPanel(Messages.get("aplicarDescuentosCabeceraALineas"));

		setLayout2(new GridBagLayout());

		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setBorder2(new StyledTitledBorder(Messages.get("cabecera")));
		headerPanel.addChild(noGroup);
		headerPanel.addChild(groupByClient);
		headerPanel.addChild(groupByClientAndThird);

		if (fromDeliveryNotes || contracts)
			headerPanel.addChild(groupByInvoiceClient);
		
		WatermarkedPanel dataPanel = new WatermarkedPanel();
		dataPanel.setBorder2(new StyledTitledBorder(Messages.get("datosCabecera")));
		dataPanel.addChild(fromDocuments);
		dataPanel.addChild(fromClient);

		dataPanel.addChild(discountsOption);

		WatermarkedPanel linesPanel = new WatermarkedPanel();
		linesPanel.setBorder2(new StyledTitledBorder(Messages.get("lineas")));
				
		linesPanel.addChild(noChange);
		linesPanel.addChild(mergeLines);
		linesPanel.addChild(separateWithNotes);

		lineCombo = new CodeSearchPanel(FilterTable.getInstance());
		
		Vector filterel = new Vector();
		// lineCombo lists only FilterTable rows whose field 0 equals this line table's tableId.
		filterel.add(new FilterNode(new FilterCondition(FilterTable.getInstance().getField(0)), new LongValue(sl.tableId)));
		
		lineCombo.applyFilter(filterel);
						
		countLabel = new HelpLabel(documentTable.getRightItems().size() + " / " + documents.size());
		
		selectLinesButton = new ImageButton(Messages.format("seleccionar1", new String[] {Messages.get("lineas")}));
		selectLinesButton.addActionListener3((e) -> {
			// Opens the line selection in a dialog titled with the button text, then recounts
			// after it returns.
			Dialogs.acceptPanel(documentTable, selectLinesButton.getButton().getText());												
			countLabel.setText3(documentTable.getRightItems().size() + " / " + documents.size());
		});
		
		linesPanel.addChild(selectLinesButton);
		linesPanel.addChild(countLabel);
		linesPanel.addChild(new HelpLabel(Messages.get("filtro")));
		linesPanel.addChild(lineCombo.getComponent());

		WatermarkedPanel optionsPanel = new WatermarkedPanel();
		optionsPanel.setLayout2(new GridBagLayout());
		optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		optionsPanel.addChild(new HelpLabel(Messages.get("fecha")), new GridBagConstraints(0,0,1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0,0));
		optionsPanel.addChild(dateField.getInput(), new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		
		// The reference label and field occupy columns 2 and 3 only with showReference; otherwise
		// those columns take no width.
		if (showReference)
			optionsPanel.addChild(new HelpLabel(Messages.get("referenciaExterna")), new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));			
			
		if (showReference)
			optionsPanel.addChild(referenceField.getInput(), new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

		optionsPanel.addChild(new HelpLabel(Messages.get("serie")), new GridBagConstraints(4,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		optionsPanel.addChild(seriesCombo.getComponent(), new GridBagConstraints(5,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));												

		// For the series default, the first match wins: contracts use the contract setting, which
		// also sets the class default and shows class and agent; otherwise an explicit seriesValue
		// is used; otherwise the delivery-note or order setting applies. seriesValue is therefore
		// ignored for contracts.
		if (contracts)
		{
			optionsPanel.addChild(new HelpLabel(Messages.get("clase")), new GridBagConstraints(6,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			optionsPanel.addChild(classCombo.getComponent(), new GridBagConstraints(7,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));					
			classCombo.setDefaultValue(ValueCache.getByName("clase_facturar_contratos"));
			seriesCombo.setDefaultValue(ValueCache.getByName("serie_facturar_contratos"));
			optionsPanel.addChild(new HelpLabel(Messages.get("agente")), new GridBagConstraints(8,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			optionsPanel.addChild(agentCombo.getComponent(), new GridBagConstraints(9,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));													
		}
		else if (seriesValue != null)
		{
			seriesCombo.setDefaultValue((Value)seriesValue);
		}
		else if (fromDeliveryNotes)
			seriesCombo.setDefaultValue(ValueCache.getByName("serie_facturar_albaranes"));
		else if (fromOrders)
			seriesCombo.setDefaultValue(ValueCache.getByName("serie_albaranar_pedidos"));
						
		// Filler that takes up the remaining horizontal space
		optionsPanel.addChild(new HelpLabel(""), new GridBagConstraints(100,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

		// The help button shows the help topic fixed in the call, then calls closeWindowWith on
		// this same button.
		ImageButton helpButton = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
		helpButton.setTooltip(Messages.get("ayuda"));
		helpButton.addActionListener3((e) -> { MenuActions.showHelpForTopic(4302); MenuActions.closeWindowWith(helpButton.getButton(), 2); });							

		// The stored setting must hold a Long. A stored 1 selects noGroup; 3 selects invoice
		// client when that radio exists and client otherwise; 4 selects client and third; 2 and
		// anything else select client.
		switch((int)(long)(Long)ValueCache.getByName("gestionar_ventas_cabecera").getValue())
		{
		  case 1:
			 noGroup.setSelected2(true);
			 break;
		  case 3:
			 if (fromDeliveryNotes || contracts)
				 groupByInvoiceClient.setSelected2(true);
			 else
				 groupByClient.setSelected2(true);
			 break;			 
		  case 4:
			 groupByClientAndThird.setSelected2(true);
			 break;			 
		  case 2:
		  default:
			 groupByClient.setSelected2(true);
			 break;
		}

		// A reference forces header data from the client and ignores the stored data-source
		// setting.
		if (showReference)
		{
			fromClient.setSelected2(true);			
		}
		else
		{
			switch((int)(long)(Long)ValueCache.getByName("gestionar_ventas_datos_cabecera").getValue())
			{
			case 2:
				fromClient.setSelected2(true);
				break;
			case 1:
			default:
				fromDocuments.setSelected2(true);		
				break;
			}
		}

		// This is read after the grouping default is applied: with no grouping, lines default to
		// noChange regardless of the stored line setting.
		if (noGroup.isSelected2())
		{
			noChange.setSelected2(true);
		}						
		else
		{
			// A stored 1 gives noChange, 2 gives mergeLines, and anything else gives
			// separateWithNotes.
			switch((int)(long)(Long)ValueCache.getByName("gestionar_ventas_lineas").getValue())
			{
				case 1:
					noChange.setSelected2(true);
					break;
				case 2:
					mergeLines.setSelected2(true);
					break;
				default:
					separateWithNotes.setSelected2(true);
					break;
			}
		}
		
		// The stored discount setting must hold a Boolean, or the cast fails.
		discountsOption.setChecked((Boolean)ValueCache.getByName("gestionar_ventas_descuentos").getValue());
		
		// All sections have weight 0, so GridBagLayout keeps them at preferred width and centres
		// the whole grid in any extra space; fill BOTH only widens each section to its column's
		// width.
		addChild(headerPanel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
		addChild(dataPanel, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
		addChild(linesPanel, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
		addChild(optionsPanel, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
		
		// The help button sits in its own row under the sections, anchored to the right.
		addChild(helpButton, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		
	}

	@Override
	public void focus() {
		// The first header radio takes focus before any line selection dialog is opened below.
		noGroup.focus();

		// With a reference, open the line selection straight away
		if (hasReference)
			selectLinesButton.getButton().getActionListeners()[0].actionPerformed(null);
	}

}
