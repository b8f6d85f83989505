/*
 * Free-text field for a date range: the text is stored and returned exactly as typed, wrapped in a
 * TextValue, and its popup menu gains a help item for the context column.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;

import java.awt.Font;

public class DateRangePanel extends BaseTextField {

    public DateRangePanel(FilterCondition context, Font font, int inset, int posId, int length) {
        super(context, font, inset, posId, length);

        getInput().popupMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), (event) -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));
    }

    @Override
    public void setValue2(Value value) {
        // A value that is not a TextValue is ignored and the current text stays.
        if (!(value instanceof TextValue)) {
            return;
        }

        getInput().setValue((TextValue) value);
    }

    public TextValue getTextValue() {
        return new TextValue(getInput().getText());
    }

    @Override
    public Value getValue() {
        return getTextValue();
    }
}
