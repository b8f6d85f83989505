/*
 * Edits a filter condition's value by picking a section from the session catalog, and stores the
 * choice as the section's caption text. The picker's container is the field component, since no
 * panel is passed to the base constructor.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

/**
 * A ChoicePanel displays a picker of sections as a field editor.
 */
public class ChoicePanel extends BaseField {

  public ChoicePanel(FilterCondition c) {
    super(c, null);
    selection = new ChoicePickerField(false, false, false);
    component = selection.getContainer();
  }
  ChoicePickerField selection;

  @Override
  public void clear2() {
    selection.setSelected((Section)null);
  }

	@Override
	public void setValue2(Value c) {
    // Takes the first catalog section whose caption equals the value's text. If no section
    // matches, the picker is left with nothing selected.
    Section selected = null;
    for (int i=0; i<DatabaseSession.getInstance().catalog.getSections().size(); i++) {
      if (((Section) DatabaseSession.getInstance().catalog.getSections().elementAt(i)).getCaption().equals(c.asText())) {
        selected = (Section) DatabaseSession.getInstance().catalog.getSections().elementAt(i);
        break;
      }
    }
    selection.setSelected(selected);
	}

	@Override
	public void reset() {
	}

	@Override
	public void addFocusListener2(FocusListener fl) {
	}

	@Override
	public void addKeyListener2(KeyListener kl) {
	}

	@Override
	public void attachListeners() {
	}

	@Override
	public Value getValue() {
		Section selected = selection.getSelected();
		// With no selection, the value is empty text rather than null.
		if (selected == null) return new TextValue("");
		return new TextValue(selected.getCaption());
	}
}
