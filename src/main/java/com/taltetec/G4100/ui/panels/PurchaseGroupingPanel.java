/*
 * Builds the options form for grouping purchase documents: three radio groups choose how headers
 * are grouped, where header data comes from and how lines are treated, plus a date, an external
 * reference and, for delivery-note lines, a series. The constructor creates the radios first, then
 * lays them out, and only then applies the stored defaults from ValueCache, calling the shared
 * update listener in between so the line options match the chosen grouping. Callers read the
 * result through groupingMode, documentSource, lineMode and the public fields. refresh replaces
 * the chosen lines and keeps the chosen / total label in step.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;

public class PurchaseGroupingPanel extends WatermarkedPanel {

	RadioButtonField noGroup;
	RadioButtonField groupByProvider;
	RadioButtonField fromDocuments;
	RadioButtonField fromProvider;

	RadioButtonField noChange;
	RadioButtonField mergeLines;
	RadioButtonField separateWithNotes;

	public CodeSearchPanel lineCombo;
	public CodeSearchPanel seriesCombo = new CodeSearchPanel(Series.getInstance());

	public CampoFecha dateField = new CampoFecha();
	public TranslatableTextField referenceField = new TranslatableTextField(new FilterCondition(PurchaseOrderDocument.getInstance().getField(9)));

	ImageButton selectLinesButton;

	public LineSelectionPanel documentTable;

	HelpLabel countLabel;
	/**
	 * Candidate documents; their count is the total shown in countLabel.
	 */
	Vector documents;

	/**
	 * Returns 1 when grouping by provider and 0 otherwise, including when noGroup is selected.
	 */
	public int groupingMode()
	{
		if (groupByProvider.isSelected2())
			return 1;
		else
			return 0;
	}

	/**
	 * Returns 0 for header data taken from the documents and 1 for data taken from the provider.
	 */
	public int documentSource()
	{
		if (fromDocuments.isSelected2())
			return 0;
		else
			return 1;		
	}

	/**
	 * Returns 1 for merged lines and 2 for separate with notes. It returns 0 both for noChange and
	 * for no selection at all, which is the state noGroup leaves.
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
		// The label shows chosen items over total documents; for example, 3 chosen out of 10
		// documents shows "3 / 10".
		countLabel.setText3("" + documentTable.getRightItems().size() + " / " + documents.size());
	}

	public PurchaseGroupingPanel(PurchaseDocumentLineTable sl, Vector documents)
	{
		this.documents = documents;
		
		documentTable = new LineSelectionPanel(sl, documents, true, false, null, null, true);

		// Line options are only available when documents are grouped
		ActionListener updateListener = e -> {
			// With no grouping, the three line radios are disabled and all deselected, so lineMode
			// falls back to 0.
			if (noGroup.isSelected2())
			{
				noChange.setEnabled2(false);
				mergeLines.setEnabled2(false);
				separateWithNotes.setEnabled2(false);

				noChange.setSelected2(false);
				mergeLines.setSelected2(false);
				separateWithNotes.setSelected2(false);
			}
			else
			{
				noChange.setEnabled2(true);
				mergeLines.setEnabled2(true);
				separateWithNotes.setEnabled2(true);

				// Enabling grouping always resets the line choice to noChange, discarding any
				// earlier pick.
				noChange.setSelected2(true);
			}
		};					

		ButtonGroup headerSelection = new ButtonGroup();
		ButtonGroup datosselection = new ButtonGroup();
		ButtonGroup lineSelection = new ButtonGroup();

		noGroup = new RadioButtonField(Messages.get("noAgrupar"));
		headerSelection.add(noGroup.getRadioButton());
		noGroup.addActionListener4(updateListener);

		groupByProvider = new RadioButtonField(Messages.format("agruparPor1", new String[] {Messages.get("proveedor")}));
		headerSelection.add(groupByProvider.getRadioButton());
		groupByProvider.addActionListener4(updateListener);

		fromDocuments = new RadioButtonField(Messages.get("desdeDocumentos"));
		datosselection.add(fromDocuments.getRadioButton());

		fromProvider = new RadioButtonField(Messages.get("desdeProveedor"));
		datosselection.add(fromProvider.getRadioButton());

		noChange = new RadioButtonField(Messages.get("sinCambio"));
		lineSelection.add(noChange.getRadioButton());

		mergeLines = new RadioButtonField(Messages.get("unirLineasDelMismoArticulo"));
		lineSelection.add(mergeLines.getRadioButton());

		separateWithNotes = new RadioButtonField(Messages.get("separarConLeyendas"));
		lineSelection.add(separateWithNotes.getRadioButton());

		noGroup.setSelected2(true);
		fromDocuments.setSelected2(true);
		// The line radios start unselected and disabled; the listener call further down enables
		// them when grouping is chosen.
		lineSelection.clearSelection();
		
		noChange.setEnabled2(false);
		mergeLines.setEnabled2(false);
		separateWithNotes.setEnabled2(false);
		
		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setBorder2(new StyledTitledBorder(Messages.get("cabecera")));
		headerPanel.addChild(noGroup);
		headerPanel.addChild(groupByProvider);

		WatermarkedPanel dataPanel = new WatermarkedPanel();
		dataPanel.setBorder2(new StyledTitledBorder(Messages.get("datosCabecera")));
		dataPanel.addChild(fromDocuments);
		dataPanel.addChild(fromProvider);

		WatermarkedPanel linesPanel = new WatermarkedPanel();
		linesPanel.setBorder2(new StyledTitledBorder(Messages.get("lineas")));
				
		linesPanel.addChild(noChange);
		linesPanel.addChild(mergeLines);
		linesPanel.addChild(separateWithNotes);

		lineCombo = new CodeSearchPanel(FilterTable.getInstance());
		
		Vector filterel = new Vector();
		// Restricts lineCombo to FilterTable rows whose field 0 equals the line table's tableId.
		filterel.add(new FilterNode(new FilterCondition(FilterTable.getInstance().getField(0)), new LongValue(sl.tableId)));
		
		lineCombo.applyFilter(filterel);
						
		countLabel = new HelpLabel(documentTable.getRightItems().size() + " / " + documents.size());
		
		selectLinesButton = new ImageButton(Messages.format("seleccionar1", new String[] {Messages.get("lineas")}));
		selectLinesButton.addActionListener3((e) -> {
			// Opens documentTable in a dialog titled with the button's own text, then recounts
			// once the dialog returns.
			Dialogs.acceptPanel(documentTable, selectLinesButton.getButton().getText());												
			countLabel.setText3("" + documentTable.getRightItems().size() + " / " + documents.size());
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
	
		// The series field appears only for delivery-note line tables. GridBagLayout gives the
		// unused columns 2 and 3 no width, so the gaps in the column numbers leave no space.
		if (sl instanceof PurchaseDeliveryNoteLineTable)
		{
			optionsPanel.addChild(new HelpLabel(Messages.get("serie")), new GridBagConstraints(4,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			optionsPanel.addChild(seriesCombo.getComponent(), new GridBagConstraints(5,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));								
		}
					
		optionsPanel.addChild(new HelpLabel(Messages.get("referenciaExterna")), new GridBagConstraints(6,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		optionsPanel.addChild(referenceField.getInput(), new GridBagConstraints(7,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));		
		
		setLayout2(new GridBagLayout());
		// Each section spans the full width (weightx 1, HORIZONTAL fill), but none takes extra
		// height.
		addChild(headerPanel, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
		addChild(dataPanel, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
		addChild(linesPanel, new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
		addChild(optionsPanel, new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
						
		// The setting must hold a Long: a value of another type fails the cast, and null fails
		// unboxing. A stored 1 selects noGroup, and every other value groups by provider.
		switch((int)(long)(Long)ValueCache.getByName("gestionar_compras_cabecera").getValue())
		{
		  case 1:
			 noGroup.setSelected2(true);
			 break;
		  default:
			 groupByProvider.setSelected2(true);
			 break;
		}

		// A stored 2 takes header data from the provider; 1 and any other value take it from the
		// documents.
		switch((int)(long)(Long)ValueCache.getByName("gestionar_compras_datos_cabecera").getValue())
		{
		case 2:
			fromProvider.setSelected2(true);
			break;
		case 1:
		default:
			fromDocuments.setSelected2(true);		
			break;
		}
		
		// The listener is run directly, with a null event it never reads, so the line radios'
		// enabled state matches the grouping just selected.
		updateListener.actionPerformed(null);
		
		// This is applied after the listener, so it overrides the noChange default, and it runs
		// whatever the grouping. A stored 1 gives noChange, 2 gives mergeLines, and anything else
		// gives separateWithNotes.
		switch((int)(long)(Long)ValueCache.getByName("gestionar_compras_lineas").getValue())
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

	@Override
	public void focus() {
		// Initial keyboard focus goes to the first header radio.
		noGroup.focus();
	}	

}
