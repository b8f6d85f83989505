/*
 * Filter field with one checkbox per row of a list field's source table, plus a last checkbox for
 * empty values; all start checked. The selection is exchanged as text of 1-based row numbers. A
 * plain list such as "1, 3" names the rows wanted, while a list starting with "!" means empty
 * values plus every row not named. setValue parses either form or a single ReferenceValue, and
 * getValue writes the selection back as text. Checkboxes exist only when the column is a ListField
 * whose source is a TablaBase; otherwise options stays empty.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * Las opciones disponibles vienen de la tabla origen del campo lista, y cada vez que se construye el componente, se generan
 *  las opciones dinamicamente. La ultima opcion corresponde a los valores vacios.
 */
public class MultiSelectField extends BaseField {
	/**
	 * Checkboxes in row order: index i stands for row i+1, and the last one stands for empty
	 * values.
	 */
	Vector options = new Vector();
	
	public MultiSelectField (FilterCondition cond) {
		super (cond, new ButtonBarPanel ());

		if (cond.column instanceof ListField && ((ListField) cond.column).getSource() instanceof TablaBase) {
			CheckBoxPanel optionBox;
			TablaBase tabla = (TablaBase) ((ListField) cond.column).getSource();
			
			for (int i = 0; i < tabla.getRowCount(); i++) {
				// Rows are read by 1-based key, so the label at index i comes from valueAt(i+1).
				optionBox  = new CheckBoxPanel (tabla.valueAt(new LongValue (i+1)).getText());
				options.add (optionBox);
				optionBox.setChecked (true);                
				getComponent().addChild (optionBox);
			}
			
			optionBox = new CheckBoxPanel (Messages.get("vacio"));
			options.add (optionBox);
			optionBox.setChecked(true);
			getComponent().addChild (optionBox);
		}		
	}
	


	@Override
	public void clear () {
        // Checks every box, which getValue reports as an empty text.
        for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
            checkBox.setChecked(true);
        }	
	}
	
	@Override
	public void setValue (Value value) {
		// Starts from all checked, so an empty or blank text keeps that state.
		clear();
		
		if (value instanceof ReferenceValue) {
			// A ReferenceValue checks only its own row; for example, item 1 checks the first box,
			// and the empty-values box ends unchecked.
			long item = ((ReferenceValue) value).longValue();
			
			for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
				checkBox.setChecked(false);
			}
			
			((CheckBoxPanel) options.elementAt ((int) item - 1)).setChecked(true);
		} else {
			String text = value.asText().trim();
			
			if (text.isEmpty()) return;
			
			// "!" marca una lista de exclusion: se incluyen los vacios y todo lo no listado
			if (text.startsWith("!")) {
				((CheckBoxPanel) options.lastElement()).setChecked(true);
				
				text = text.substring(1);
				// A bare "!" unchecks every row box, leaving only empty values selected.
				if (text.length() == 0) {
					for (int i=0; i<options.size()-1; i++) {
						((CheckBoxPanel) options.elementAt (i)).setChecked(false);
					}	
				} else {
					// Example: "!2, 5" keeps empty values and every row except 2 and 5. Numbers
					// outside 1 to the option count are skipped, and non-numbers are printed and
					// ignored.
					for (String checked : text.split(",")) {
						try {
							long item= Long.parseLong (checked.trim());
							if (item > 0 && item <= options.size())
								((CheckBoxPanel) options.elementAt ((int) item - 1)).setChecked(false);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} else {
                // Plain form: only the listed rows end checked. The empty-values box is checked
                // only if its own number, the option count, is listed.
                for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
                    checkBox.setChecked(false);
                }
				
				for (String checked : text.split(",")) {
					try {
						long item= Long.parseLong (checked.trim());
						if (item > 0 && item <= options.size())
							((CheckBoxPanel) options.elementAt ((int) item - 1)).setChecked(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public Value getValue() {
		StringBuilder result = new StringBuilder();

		// Con la opcion de vacios marcada se devuelven las opciones excluidas precedidas de "!"
		if (((CheckBoxPanel) options.lastElement()).isChecked()) {
			StringBuilder vacios = new StringBuilder ("!");

			// Example with 4 rows: rows 2 and 4 unchecked give "!2, 4"; if no row is unchecked,
			// the result is an empty text.
			for (int i=0; i<options.size()-1; i++) {
				if (!((CheckBoxPanel) options.elementAt (i)).isChecked()) {
					if (vacios.length() > 1)
						vacios.append (", ");
					vacios.append (i + 1);					
				}
			}
			
			if (vacios.length() > 1) {
				return new TextValue (vacios.toString());
			} else {
				return new TextValue ("");
			}			
		}
		
		// Without the empty-values box, the checked rows are listed, for example "1, 3".
		for (int i=0; i<options.size()-1; i++) {
			if (((CheckBoxPanel) options.elementAt (i)).isChecked()) {
				if (result.length() > 0)
					result.append (", ");
				result.append (i + 1);
			}
		}
		
		if (result.length() > 0) {
			return new TextValue (result.toString());
		}
		
		// When nothing is checked, the result is the option count, which is the 1-based number of
		// the empty-values box.
		return new TextValue (String.valueOf (options.size()));
	}	

	@Override
	public void reset() {
		 ((CheckBoxPanel) options.firstElement()).focus();	
	}
	

	@Override
	public void addFocusListener (FocusListener listener) {
        for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
            checkBox.addFocusListener(listener);
        }
	}


	@Override
	public void addKeyListener2(KeyListener listener) {
        for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
            checkBox.addKeyListener(listener);
        }

	}


	@Override
	public void attachListeners() {
        for (CheckBoxPanel checkBox : (Vector<CheckBoxPanel>) options) {
            checkBox.removeKeyListeners();
        }
	}

	/** BaseField's names for clear, setValue and the listener methods above. */
	@Override
	public void clear2() {
		clear();
	}

	@Override
	public void setValue2(Value value) {
		setValue(value);
	}

	@Override
	public void addFocusListener2(FocusListener listener) {
		addFocusListener(listener);
	}
}
