/*
 * A check-box field with a right-click popup menu and a foreground highlight toggle. The three
 * constructors label the box from a filter condition's column display name, a setting's label or a
 * plain key. Each constructor installs a mouse adapter that shows popupMenu on a right click when
 * the menu has items. Only the filter-condition constructor may add an entry, which opens the
 * column's field tooltip, and it does so only when a context with a column exists. The value is
 * always a BooleanValue of the box state.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class HelpableTextField extends BaseField<CheckBoxPanel> {

    /**
     * Captured once at construction and restored by setHighlighted(false).
     */
    Color defaultForeground;
    public PopupMenuPanel popupMenu = new PopupMenuPanel();

    public HelpableTextField(FilterCondition field, Font font, int size, int alignment) {
        super(field, new CheckBoxPanel(field.column.getDisplayName()));
        getComponent().getSwingComponent().setFont(font);

        // Read after the font is set and before any highlight, so it holds the component's normal
        // text colour.
        defaultForeground = getComponent().getSwingComponent().getForeground();
        getComponent().addMouseHandler(new BoundContextMenuAdapter(this));

        if (getContext() != null && getContext().column != null) popupMenu.addChild(new ActionMenuItem(null, Messages.get("ayuda"), e -> {
            FieldTooltip.showFieldTooltip(getContext().column, getComponent());
        }));
    }
    
    public HelpableTextField(Setting field) {
        super(field, new CheckBoxPanel(field.label));
        defaultForeground = getComponent().getSwingComponent().getForeground();
        getComponent().addMouseHandler(new SettingContextMenuAdapter(this));
    }
    
    public HelpableTextField(String key) {
        super((FilterCondition)null, new CheckBoxPanel(key));
        defaultForeground = getComponent().getSwingComponent().getForeground();
        getComponent().addMouseHandler(new TextContextMenuAdapter(this));
    }
    
    @Override
    public void clear2() {
        getComponent().setChecked(false);
    }

    @Override
    public void setValue2(Value v) {
        // Any value that is not a BooleanValue, null included, leaves the box as it was.
        if (v instanceof BooleanValue) getComponent().setChecked(((BooleanValue)v).getBoolean());
    }

    @Override
    public Value getValue() {
        return new BooleanValue(getComponent().isChecked());
    }

    @Override
    public void reset() {
        getComponent().focus();
    }

    @Override
    public void addFocusListener2(FocusListener focusListener) {
        getComponent().addFocusLostListener(focusListener);
    }

    @Override
    public void addKeyListener2(KeyListener l) {
        getComponent().addKeyHandler(l);
    }

    @Override
    public void attachListeners() {
        getComponent().removeKeyListeners();
    }

	public void setHighlighted(boolean b) {
		if (b) {
			getComponent().getSwingComponent().setForeground(ThemeManager.linkColor);
		} else {
			getComponent().getSwingComponent().setForeground(defaultForeground);
		}
		// updateUI reloads the look-and-feel delegate after the colour change, so the new
		// foreground is drawn.
		getComponent().getSwingComponent().updateUI();
	}

}
