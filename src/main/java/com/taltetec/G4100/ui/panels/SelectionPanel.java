/*
 * Pop-up picker panel that stacks a search toolbar, a text input and a table of rows, and turns
 * the chosen row into a ReferenceValue read back through getSelection. A row is chosen either by
 * clicking it in the table or, through KeyNavigationListener, with the arrow keys and Enter in the
 * input. When the input loses focus, FocusCommitListener fires the field's action event. Each
 * choice closes the ItemPicker passed in.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.search.ItemPicker;
import com.taltetec.G4100.theme.ThemeManager;

public class SelectionPanel extends WatermarkedPanel {
	
	public TextFieldPanel input;
	DataTablePanel2 tableModel;
	/**
	 * Stays null until a row is chosen or the toolbar reports a negative mode. The two listeners
	 * in this package also write it.
	 */
	ReferenceValue selection=null;
	SearchToolBar search;
	Vector items;

	
	public SelectionPanel(ItemPicker originPin,Vector itemsPin,int widthPin) {
		super();
		
		input=new TextFieldPanel(0);
		
		input.addKeyListener7(new KeyNavigationListener(this, originPin));
		// One less than the size of the passed vector, given to the table as its value index. An
		// empty vector gives -1.
		int valueIndexPin = itemsPin.size() - 1;
		
		
		input.addFocusListener5(new FocusCommitListener(this));
		
		tableModel = new DataTablePanel2(itemsPin, valueIndexPin);
		
		// The first row starts selected, so Enter in the input can pick it without any arrow-key
		// move first.
		tableModel.selectRow(0);

		// Row clicks apply the same column rules as Enter in KeyNavigationListener. The row and
		// column arguments are ignored, and only the table's current selection is read.
		tableModel.setRowListener((rowPin, columnPin) -> {
            Vector l=tableModel.getSelectedItem();

            if (l!=null){
                // Rows with a numeric second column carry the text in column 3 when present, else in column 2
                if (l.elementAt(1) instanceof NumericValue){
                    if (l.size()==3||!(l.elementAt(3) instanceof TextValue))
                        selection = new ReferenceValue((LongValue) l.elementAt(0),
                                (NumericValue) l.elementAt(1),
                                (TextValue)l.elementAt(2));
                    else
                        selection = new ReferenceValue((LongValue) l.elementAt(0),
                                (NumericValue) l.elementAt(1),
                                (TextValue)l.elementAt(3));
                }
                else
                    selection = new ReferenceValue((LongValue) l.elementAt(0), new NumericValue(0L),
                            (TextValue)l.elementAt(1));

                originPin.close();

            }
        });


		setLayout2(new GridBagLayout());
		
		search=new SearchToolBar(e -> {
            // Only a negative toolbar mode acts: its value becomes the LongValue of a selection
            // with no number and no text, and the picker closes.
            if (search.getMode()<0) {
                selection = new ReferenceValue(new LongValue(search.getMode()), null, null);
                originPin.close();
            }
        }, false,false,null);
		
		
		addChild(search, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
		addChild(input, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, ThemeManager.smallInsets,0,0));
		
		addChild(tableModel, new GridBagConstraints(0,2,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH, ThemeManager.smallInsets,0,0));
			
		
		
		// Width comes from the caller, while height is fixed at scale(500). Both are set as
		// preferred, minimum and maximum so that layouts cannot stretch the panel.
		getPanel().setPreferredSize(new Dimension(widthPin,ThemeManager.scale(500)));
		getPanel().setMinimumSize(new Dimension(widthPin,ThemeManager.scale(500)));
		getPanel().setMaximumSize(new Dimension(widthPin,ThemeManager.scale(500)));
		
		getPanel().setSize(new Dimension(widthPin, ThemeManager.scale(500)));
	}
	
	public ReferenceValue getSelection(){
		return selection;
	}

	public void setItems(Vector items) {
		this.items = items;
		// Replaces the table rows with the new items, passing -1 and 0 as the other arguments.
		tableModel.setData(items, -1, 0);
	}

	public String getText(){
		return input.getText5();
	}




	
}
