/*
 * Presents the rows of a catalog source as one radio button each and exchanges the chosen row as a
 * ReferenceValue. buildItems, run from both constructors, loads values from the source and builds
 * rows in the same order, so rows index i and values index i belong to the same record, which
 * getSelected relies on. selectedValue mirrors the id of the checked button, with 0 for none, and
 * lets a second click on the same button clear the group. A right click opens popupMenu through
 * RightClickListener.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class RadioField extends BaseField {

	Vector rows = new Vector();
	ButtonGroup group = new ButtonGroup();
	Vector values;
	CatalogBase dataSource;
	/**
	 * Id of the currently checked row, 0 when none; set by setValue2 and the click handler, reset
	 * by clear2.
	 */
	long selectedValue = 0;
	Font font = null;
	public PopupMenuPanel popupMenu = new PopupMenuPanel();
	Color foreground = null;

	public RadioField(FilterCondition condition, Font font, int borderWidth, int toolbarHeight) {
		super(condition, new ButtonBarPanel());
		// The condition's column must be a ListField, and its source feeds buildItems.
		dataSource = ((ListField) condition.column).getSource();
		this.font = font;
		buildItems();
	}

	public RadioField(AbstractListSetting setting) {
		super(setting, new ButtonBarPanel());
		// This path keeps font null, so the buttons keep their default font.
		dataSource = setting.panel;
		buildItems();
	}

	@Override
	public void clear2() {
		group.clearSelection();
		selectedValue = 0;
	}

	@Override
	public void setValue2(Value value) {
		long id = 0;
		// Both value kinds reduce to a long id; any other kind leaves id at 0 and ends in clear2.
		if (value instanceof LongValue) {
			id = ((LongValue) value).getValue5().longValue();
		} else if (value instanceof ReferenceValue) {
			id = ((ReferenceValue) value).getValue6();
		}
		if (id > 0) {
			for (int i = 0; i < rows.size(); i++) {
				// Each button's value is a LongValue key. For id 7 held by the third button, that
				// button is checked and selectedValue becomes 7, while an unknown id falls through
				// to clear2.
				if (((LongValue) ((RadioButtonField) rows.elementAt(i)).value).getValue5().longValue() == id) {
					((RadioButtonField) rows.elementAt(i)).setSelected2(true);
					selectedValue = id;
					return;
				}
			}
		}
		clear2();
	}

	@Override
	public Value getValue() {
		return getSelected();
	}

	public ReferenceValue getSelected() {
		for (int i = 0; i < rows.size(); i++) {
			// The first checked button wins, and its index picks the matching record in values.
			if (((RadioButtonField) rows.elementAt(i)).isSelected2()) {
				return (ReferenceValue) values.elementAt(i);
			}
		}
		// With nothing checked, a reference with a zero key and zero number is built, so callers
		// always receive a ReferenceValue rather than null.
		return new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
	}

	@Override
	public void reset() {
		if (rows.size() > 0) {
			((RadioButtonField) rows.firstElement()).focus();
		}
	}

	@Override
	public void addFocusListener2(FocusListener f) {
		for (int i = 0; i < rows.size(); i++) {
			((RadioButtonField) rows.elementAt(i)).addFocusLostListener(f);
		}
	}

	@Override
	public void addKeyListener2(KeyListener k) {
		for (int i = 0; i < rows.size(); i++) {
			((RadioButtonField) rows.elementAt(i)).addKeyListener5(k);
		}
	}

	@Override
	public void attachListeners() {
		for (int i = 0; i < rows.size(); i++) {
			((RadioButtonField) rows.elementAt(i)).removeKeyListeners();
		}
	}

	@Override
	public void setEnabled3(boolean enabled) {
		for (int i = 0; i < rows.size(); i++) {
			((RadioButtonField) rows.elementAt(i)).setEnabled2(enabled);
		}
	}

	private void buildItems() {

		if (dataSource instanceof TablaBase) {
			values = ((TablaBase) dataSource).find(new TextValue(""));
		} else if (dataSource instanceof AttachmentBaseTable) {
			values = DatabaseSession.getInstance().queryByCriteria(
					(AttachmentBaseTable) dataSource, new TextValue(""), false, new Vector());
		}
		for (int i = 0; i < values.size(); i++) {

			// The button shows the row's tag and stores its key as its value, which setValue2 and
			// the click handler compare as a long id.
			final RadioButtonField radioButton = new RadioButtonField(

			((ReferenceValue) values.elementAt(i)).getTag().getText(),

			((ReferenceValue) values.elementAt(i)).getKey());

			if (font != null) {
				radioButton.getRadioButton().setFont(font);
			}

			rows.add(radioButton);

			// Adding the button to the panel shows it, and adding it to group makes checking one
			// button uncheck the others.
			this.getComponent().addChild((ComponentPanel) rows.lastElement());
			group.add(((RadioButtonField) rows.lastElement()).getRadioButton());

			// clicking the already selected option clears the selection
			radioButton.addActionListener4(
					(e) 
					-> {
						// Example: a first click on id 3 stores 3 in selectedValue; a second click
						// on the same button finds 3 equal and clears the group.
						if (((LongValue) radioButton.value).getValue5().longValue() == selectedValue) {
							clear2();
						} else {
							selectedValue = ((LongValue) radioButton.value).getValue5();
						}
					});

			foreground = radioButton.getRadioButton().getForeground();
			// mouse right click
			radioButton.addMouseListener(new RightClickListener(this));
		}

		// The help item is added only when a context component exists; without it popupMenu stays
		// empty and RightClickListener shows nothing.
		if (this.getContext() != null && this.getContext().component != null) {
			popupMenu.addChild(new ActionMenuItem(null, Messages.get("ayuda"), (e) -> FieldTooltip.showFieldTooltip(this.getContext().component, this.getComponent())));
		}
	}
}
