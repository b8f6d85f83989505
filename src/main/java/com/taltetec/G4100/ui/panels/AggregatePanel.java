/*
 * Builds a report form in three bands: the supplied options panel on top, a grid in the middle
 * with four amount fields, two integer fields and five slot panels from the caller, and a results
 * band below that lists aggregate entries. Each aggregate appears twice, as a check box and as a
 * radio button. The two are kept in parallel vectors at the same index, and index 0 holds a
 * counting entry whose cell is null. setCheckMode switches which list is usable, and addAggregate
 * reads that mode back from the first check box. The five add buttons and the four display-mode
 * radios pass control back to the ReportPresenter.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.report2.ReportPresenter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.theme.ThemeManager;

public class AggregatePanel
extends WatermarkedPanel
{
	WatermarkedPanel totalsPanel;
	WatermarkedPanel resultsPanel;
	IntegerField decimalsA;
	IntegerField decimalsB;
	FormulaNumberField valueA;
	FormulaNumberField valueB;
	FormulaNumberField valueC;
	FormulaNumberField valueD;

	ReportPresenter controller;
    /**
     * Check-box entries, one per aggregate; setCheckMode and the lookups pair element i here with
     * element i of radioOptions, and index 0 is the counting entry with a null tag.
     */
    Vector checkOptions;                                 
    Vector radioOptions;                                 
    /**
     * Holds the aggregate radios so only one is selected at a time; removeAggregate takes a radio
     * out of it together with its entry.
     */
    ButtonGroup radioGroup;                              

	ImageButton addSumButton;
	ImageButton addMeanButton;
	ImageButton addMedianButton;
	ImageButton addMinButton;
	ImageButton addMaxButton;

	WatermarkedPanel optionsPanel;
	
	/**
	 * Display-mode radios; they have their own ButtonGroup, built in the constructor, and
	 * getSelectedOptionIndex turns the choice into a code from 0 to 3.
	 */
	RadioButtonField valuesOption, binaryOption, 	percent1Option, percent2Option;
	HelpLabel sumLabel, meanLabel, minLabel, maxLabel, medianLabel;

	public AggregatePanel(ReportPresenter controller, WatermarkedPanel mainSlot, WatermarkedPanel secondSlot, WatermarkedPanel thirdSlot, WatermarkedPanel fourthSlot, WatermarkedPanel fifthSlot, WatermarkedPanel optionsPanel)
	{
		this.controller = controller;
		this.optionsPanel = optionsPanel;

		totalsPanel = new WatermarkedPanel();
		totalsPanel.setLayout (new GridBagLayout());
		totalsPanel.setBorder (new StyledTitledBorder(Messages.get("agruparPor")));
		decimalsA = new IntegerField(5);
		decimalsA.getInput().setColumns (4);
		decimalsB = new IntegerField(5);
		decimalsB.getInput().setColumns (4);

		valueA = new FormulaNumberField();
		// Each of the four amount fields starts at CurrencyValue(100L, 2) until one of the
		// setValue methods replaces it.
		valueA.setValue2 (new CurrencyValue (100L, 2));

		valueB = new FormulaNumberField();
		valueB.setValue2 (new CurrencyValue (100L, 2));

		valueC = new FormulaNumberField();
		valueC.setValue2 (new CurrencyValue (100L, 2));

		valueD = new FormulaNumberField();
		valueD.setValue2 (new CurrencyValue (100L, 2));

		resultsPanel = new WatermarkedPanel();
		resultsPanel.setLayout (new WrapFlowLayout());
		resultsPanel.setBorder (new StyledTitledBorder(Messages.get("resultados")));

        checkOptions = new Vector();  
        radioOptions = new Vector();  
        radioGroup = new ButtonGroup();

		addSumButton = new ImageButton ("nuevo.png", ThemeManager.mediumSpacing);
		// Each add button passes itself to a different render method of the presenter, and the
		// presenter decides what is shown.
		addSumButton.addActionListener3 (event -> controller.renderPrimary (addSumButton));

		addMeanButton = new ImageButton ("nuevo.png", ThemeManager.mediumSpacing);
		addMeanButton.addActionListener3 (event -> controller.renderSecondary (addMeanButton));

		addMedianButton = new ImageButton ("nuevo.png", ThemeManager.mediumSpacing);
		addMedianButton.addActionListener3 (event -> controller.renderTertiary (addMedianButton));

		addMinButton = new ImageButton ("nuevo.png", ThemeManager.mediumSpacing);
		addMinButton.addActionListener3 (event -> controller.renderQuaternary (addMinButton));

		addMaxButton = new ImageButton ("nuevo.png", ThemeManager.mediumSpacing);
		addMaxButton.addActionListener3 (event -> controller.renderQuinary (addMaxButton));
		
        // Creates the counting entry at index 0 with a null tag and a null value, so
        // getCheckedAggregates can yield a null element and getSelectedAggregate returns null
        // while this entry is chosen.
        checkOptions.add (new CheckBoxPanel (Messages.get("contar")));
        ((CheckBoxPanel)checkOptions.lastElement()).tag = null;
        radioOptions.add (new RadioButtonField (Messages.get("contar")));
        ((RadioButtonField)radioOptions.lastElement()).value = null;
        // Joining radioGroup lets later aggregate radios deselect this one; the entry then starts
        // checked, with its radio selected but inactive.
        radioGroup.add (((RadioButtonField)radioOptions.lastElement()).getRadioButton());

        ((CheckBoxPanel)checkOptions.lastElement()).setChecked (true);
        ((RadioButtonField)radioOptions.lastElement()).setActive (false);            
        ((RadioButtonField)radioOptions.lastElement()).setSelected2 (true);         
		
		valuesOption = new RadioButtonField (Messages.get("valores"));
		binaryOption = new RadioButtonField ("0/1");
		percent1Option = new RadioButtonField (Messages.get("porcentaje") + " 1");
		percent2Option = new RadioButtonField (Messages.get("porcentaje") + " 2");
		
		// A single listener is shared by the four mode radios, so any change of display mode only
		// asks the presenter to refresh.
		ActionListener recalculate = (ActionEvent ev) -> {controller.refresh();};
		valuesOption.addActionListener4 (recalculate);
		binaryOption.addActionListener4 (recalculate);
		percent1Option.addActionListener4 (recalculate);
		percent2Option.addActionListener4 (recalculate);
		
		// This group is separate from radioGroup, so picking a display mode never clears the
		// chosen aggregate.
		ButtonGroup group = new ButtonGroup();
		group.add (valuesOption.getRadioButton());
		group.add (binaryOption.getRadioButton());
		group.add (percent1Option.getRadioButton());
		group.add (percent2Option.getRadioButton());
		
		sumLabel = new HelpLabel (Messages.get("sumas") + ":");
		meanLabel = new HelpLabel (Messages.get("medias") + ":");
		medianLabel = new HelpLabel (Messages.get("medianas") + ":");
		minLabel = new HelpLabel (Messages.get("minimos") + ":");
		maxLabel = new HelpLabel (Messages.get("maximos") + ":");
		
		// Values is the starting mode, which getSelectedOptionIndex reports as 0.
		valuesOption.setSelected2(true);

		// Flow order is: the counting pair, then the five label and button pairs, then the mode
		// radios; addAggregate keeps this order by putting its new pairs after the counting pair
		// and before the labels.
		resultsPanel.add ((ComponentPanel)checkOptions.lastElement());    
		resultsPanel.add ((ComponentPanel)radioOptions.lastElement());    
		resultsPanel.add(sumLabel);
		resultsPanel.add (addSumButton);
		resultsPanel.add(meanLabel);
		resultsPanel.add (addMeanButton);
		resultsPanel.add(medianLabel);
		resultsPanel.add (addMedianButton);
		resultsPanel.add(minLabel);
		resultsPanel.add (addMinButton);
		resultsPanel.add(maxLabel);
		resultsPanel.add (addMaxButton);
		resultsPanel.add (valuesOption);
		resultsPanel.add (binaryOption);
		resultsPanel.add (percent1Option);
		resultsPanel.add (percent2Option);
		
		
		setLayout (new BorderLayout());
		add (optionsPanel, "North");
		add (totalsPanel, "Center");
		add (resultsPanel, "South");

		// The grid has two rows across columns 0 to 10. Only columns 0 and 10 have weightx 1.0, so
		// spare width is split between the outer slots and the block stays centred. The M labels
		// and the decimals fields span both rows, so decimalsA sits beside A and C and decimalsB
		// sits beside B and D.
		totalsPanel.add (mainSlot, new GridBagConstraints (0, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel ("R"), new GridBagConstraints (1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (valueA.getInput(), new GridBagConstraints (2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel ("M"), new GridBagConstraints (3, 0, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (decimalsA.getInput(), new GridBagConstraints (4, 0, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (secondSlot, new GridBagConstraints (5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel ("R"), new GridBagConstraints (6, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (valueB.getInput(), new GridBagConstraints (7, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel ("M"), new GridBagConstraints (8, 0, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (decimalsB.getInput(), new GridBagConstraints (9, 0, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));	
		totalsPanel.add (fifthSlot, new GridBagConstraints (10, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));	

		// The second row uses columns 0 to 2 and 5 to 7 again; columns 3, 4, 8 and 9 are already
		// taken by the cells above that span two rows.
		totalsPanel.add (thirdSlot, new GridBagConstraints (0, 1, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel("R"), new GridBagConstraints (1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (valueC.getInput(), new GridBagConstraints (2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (fourthSlot, new GridBagConstraints (5, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (new HelpLabel("R"), new GridBagConstraints (6, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		totalsPanel.add (valueD.getInput(), new GridBagConstraints (7, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// Both decimals fields start at 1.
		decimalsA.setValue2(new IntValue(1));
		decimalsB.setValue2(new IntValue(1));
	}
	
	/**
	 * Passing true enables every check box and disables every radio; false does the reverse. The
	 * loop indexes radioOptions with the check-box count, so both vectors must have the same
	 * length.
	 */
	public void setCheckMode (boolean mode)
	{
        for (int aa=0;aa<checkOptions.size();aa++)                                                                       
        {                                                                                                           
            ((CheckBoxPanel)checkOptions.elementAt (aa)).setActive (mode);                                                                 
            ((RadioButtonField)radioOptions.elementAt (aa)).setActive (!mode);                                                      
        }	
	}

    /**
     * Returns the Cell2 of the first selected radio; it is null when the counting entry is
     * selected or when no radio is.
     */
    public Cell2 getSelectedAggregate()                                             
    {
        for (int aa=0;aa<radioOptions.size();aa++)                                                                      
            if (((RadioButtonField)radioOptions.elementAt (aa)).isSelected2())                                               
                return ((Cell2)((RadioButtonField)radioOptions.elementAt (aa)).value);			
		return null;
    }                                                                           

    /**
     * Collects the tags of checked boxes in list order; the result can hold a null for the
     * counting entry and is empty when nothing is checked.
     */
    public Vector getCheckedAggregates()                                               
    {                                                                           
		Vector checked = new Vector();
        for (int aa=0;aa<checkOptions.size();aa++)                                                                      
            if (((CheckBoxPanel)checkOptions.elementAt (aa)).isChecked())                                                  
                checked.add ((Cell2)((CheckBoxPanel)checkOptions.elementAt (aa)).tag);                                                 
		return checked;
    }                                                                           

    /**
     * Uses the same search as getSelectedAggregate but returns the radio's shown text, such as the
     * formatted name built in addAggregate.
     */
    public String getSelectedLabel()                                             
    {                                                                           
        for (int aa=0;aa<radioOptions.size();aa++)                                                                      
            if (((RadioButtonField)radioOptions.elementAt (aa)).isSelected2())                                               
                return ((RadioButtonField)radioOptions.elementAt (aa)).getRadioButton().getText();			
		return null;
    }	                                                                           
	
	/**
	 * Entries already present stay in place. The counting box is unchecked first and is checked
	 * again, with its radio selected, only if the list holds a null. Each non-null cell goes
	 * through addAggregate, which selects its new radio, so the last cell added ends up selected
	 * unless a null comes after it.
	 */
	public void setAggregates (Vector aggregates)
	{
		((CheckBoxPanel)checkOptions.firstElement()).setChecked(false);
		// The cast is unchecked, so an element that is not a Cell2 throws ClassCastException here.
		for (Cell2 cc: (Vector <Cell2>)aggregates)
		{
			if (cc == null)
			{
				((CheckBoxPanel)checkOptions.firstElement()).setChecked(true);
				((RadioButtonField)radioOptions.firstElement()).setSelected2(true);
			}
			else 
				addAggregate (cc);
		}
	}

	public void addAggregate (Cell2 cc)
	{    
		String prefname;
		// The message key comes from the cell's kind code: 4, 5, 18 and 20 each have their own
		// key, and every other code falls to the default. For example, a kind 5 cell whose
		// leftOutput is named X is shown as "mediaDe1" formatted with X.
		switch (cc.kind)
		{
			case 4 : prefname = "sumaDe1"; break;
			case 5 : prefname = "mediaDe1";break;
			case 18 : prefname = "minimoDe1";break;	
			case 20 : prefname = "medianaDe1";break;
			default : prefname = "maximoDe1";break;
		}
        // cc.leftOutput must be non-null, because its name fills the message.
        String valueName = Messages.format (prefname, new String [] {cc.leftOutput.getName()});

        // Both widgets carry the same cell, so the check list and the radio list stay paired at
        // the same index.
        checkOptions.add (new CheckBoxPanel (valueName));                                                
        ((CheckBoxPanel)checkOptions.lastElement()).tag = cc;                                                  
        radioOptions.add (new RadioButtonField (valueName));                                                
        ((RadioButtonField)radioOptions.lastElement()).value = cc;                                                  
        radioGroup.add (((RadioButtonField)radioOptions.lastElement()).getRadioButton());                       

        resultsPanel.add ((ComponentPanel)checkOptions.lastElement());    
        resultsPanel.add ((ComponentPanel)radioOptions.lastElement());    

		// The first check box's active flag, set by setCheckMode, shows the current mode: in check
		// mode the new radio is disabled, otherwise the new check box is. Either way the new entry
		// ends up checked with its radio selected, which deselects the previous radio through
		// radioGroup.
		if (((CheckBoxPanel)checkOptions.firstElement()).isActive())
		{
			((RadioButtonField)radioOptions.lastElement()).setActive(false);
			((CheckBoxPanel)checkOptions.lastElement()).setChecked (true);
			((RadioButtonField)radioOptions.lastElement()).setSelected2(true);
		}
		else
		{
			((CheckBoxPanel)checkOptions.lastElement()).setActive (false);
			((RadioButtonField)radioOptions.lastElement()).setSelected2 (true);
			((CheckBoxPanel)checkOptions.lastElement()).setChecked (true);
		}

		// re-add the labels, buttons and options so they stay after the new entries
		resultsPanel.add(sumLabel);
		resultsPanel.add (addSumButton);
		resultsPanel.add(meanLabel);
		resultsPanel.add (addMeanButton);
		resultsPanel.add(medianLabel);
		resultsPanel.add (addMedianButton);
		resultsPanel.add(minLabel);
		resultsPanel.add (addMinButton);
		resultsPanel.add(maxLabel);
		resultsPanel.add (addMaxButton);

		resultsPanel.add (valuesOption);
		resultsPanel.add (binaryOption);
		resultsPanel.add (percent1Option);
		resultsPanel.add (percent2Option);
	}

	/**
	 * Removes the first check box and the first radio whose cell has the same kind and an equal
	 * leftOutput; the counting entry is skipped because of its null tag. Each loop breaks right
	 * after its removal, so the for-each never goes on over the changed Vector. The UI is
	 * refreshed, and true returned, only when a check box matched.
	 */
	public boolean removeAggregate(Cell2 aggregate)
	{
		boolean found = false;
		for (CheckBoxPanel cp: (Vector<CheckBoxPanel>)checkOptions)
		{
			if (cp.tag != null && ((Cell2)cp.tag).kind == aggregate.kind && ((Cell2)cp.tag).leftOutput.equals (aggregate.leftOutput))
			{
				resultsPanel.remove (cp);
				checkOptions.remove (cp);
				found = true;
				break;
			}
		}

		for (RadioButtonField rb: (Vector<RadioButtonField>)radioOptions)
		{
			if (rb.value != null && ((Cell2)rb.value).kind == aggregate.kind && ((Cell2)rb.value).leftOutput.equals (aggregate.leftOutput))
			{
				resultsPanel.remove (rb);
				radioGroup.remove (rb.getRadioButton());
				radioOptions.remove (rb);
				break;
			}
		}

		if (found)
			getPanel().updateUI();

		return found;
	}
	
	public IntValue getDecimalsA()
	{
		// The decimals getters read through readNumber and the amount getters through commitValue,
		// both on the field objects.
		return decimalsA.readNumber();
	}
	
	public void setDecimalsA (IntValue value)
	{
		decimalsA.setValue2 (value);
	}
	
	public IntValue getDecimalsB()
	{
		return decimalsB.readNumber();
	}
	
	public void setDecimalsB (IntValue value)
	{
		decimalsB.setValue2 (value);
	}
	
	public CurrencyValue getValueA()
	{
		return valueA.commitValue();
	}
	
	public CurrencyValue getValueB()
	{
		return valueB.commitValue();
	}
	
	public CurrencyValue getValueC()
	{
		return valueC.commitValue();
	}
	
	public CurrencyValue getValueD()
	{
		return valueD.commitValue();
	}
	
	public void setValueA (CurrencyValue value)
	{
		valueA.setValue2 (value);
	}
	
	public void setValueB (CurrencyValue value)
	{
		valueB.setValue2 (value);
	}
	
	public void setValueC (CurrencyValue value)
	{
		valueC.setValue2 (value);
	}
	
	public void setValueD (CurrencyValue value)
	{
		valueD.setValue2 (value);
	}
	
	public void setOptionsEnabled (boolean value)
	{
		// Only the supplied options panel is switched; the panels built here are left as they are.
		optionsPanel.setActive (value);
	}
	
	/**
	 * Maps the selected mode to a code: percent 1 gives 1, percent 2 gives 2, 0/1 gives 3, and
	 * anything else, including values, gives 0.
	 */
	public int getSelectedOptionIndex()
	{
		if (percent1Option.isSelected2())
			return 1;
		if (percent2Option.isSelected2())
			return 2;
		if (binaryOption.isSelected2())
			return 3;
		return 0;
	}
	
	/**
	 * Reverses getSelectedOptionIndex; any code outside 1 to 3, such as 7, selects values.
	 */
	public void setSelectedOption (int option)
	{
		switch (option)
		{
			case 1 : percent1Option.setSelected2(true); break;
			case 2 : percent2Option.setSelected2(true); break;
			case 3 : binaryOption.setSelected2(true); break;
			default : valuesOption.setSelected2(true); break;
		}
	}
}
