package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Table view over the records of owner. It keeps the visible columns, the items and the current
 * column selection.
 */
public class SortableTable {
	com.taltetec.G4100.tables.Section owner;
	public Vector items;
	public Vector visibleColumns;
	WatermarkedPanel dataModel;
	/**
	 * -1 means no column is selected.
	 */
	public int selectedIndex2 = -1;
	Vector columnNames2;
	DoubleClickCellListener handler;
	public com.taltetec.G4100.filter.FilterCondition comparator = null;
	Vector childRefs = new Vector();
	public com.taltetec.G4100.filter.FilterCondition anchorField = null;

	// Lets the user pick an editable column and a change (value, copy, swap, replace, case,
	// translation or arithmetic), then applies it to the selected records in batches of 1000.
	public void applyToSelection2() {
		com.taltetec.G4100.ui.panels.ComboField combo;
		Vector visibleList;
		com.taltetec.G4100.filter.FilterCondition selectedCond = null;
		int idx, cnt;
		final Vector keys = getPageKeys();

		// With nothing selected there is nothing to change, so a message is shown and the method
		// returns.
		if(keys.size() == 0) {
			com.taltetec.G4100.dialog.Dialogs.showInfo(com.taltetec.G4100.text.Messages.get("noHayNingunaFichaSeleccionada"));
			return;
		}
		combo = new com.taltetec.G4100.ui.panels.ComboField();
		visibleList = new Vector();
		// Column 0 is skipped. When selectedIndex2 is set, columnNames2 holds one extra name at
		// that position, so names at or after it are read one slot later. For example, with
		// selectedIndex2 = 3, column 3 takes the name at 4.
		for(idx = 1; idx < visibleColumns.size(); idx++)
			if(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column.isEditable() && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).criteria.getConditions().isEmpty() && !(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column instanceof com.taltetec.G4100.field.CodeField) && !(owner instanceof com.taltetec.G4100.tables.BaseTable && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column == ((com.taltetec.G4100.tables.BaseTable) owner).getTablaColumn()))
				if(selectedIndex2 != -1 && idx >= selectedIndex2)
					visibleList.add((String) columnNames2.elementAt(idx + 1));
				else
					visibleList.add((String) columnNames2.elementAt(idx));
		combo.addItems(visibleList);
		if(com.taltetec.G4100.dialog.Dialogs.confirmPanel(combo, com.taltetec.G4100.text.Messages.get("campo")) == 0) {
			cnt = 0;
			// This filter must stay identical to the one in the first loop. cnt counts only the
			// columns that passed it, so it lines up with the combo index; a difference between
			// the two would pick the wrong column.
			for(idx = 1; idx < visibleColumns.size(); idx++)
				if(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column.isEditable() && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).criteria.getConditions().isEmpty() && !(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column instanceof com.taltetec.G4100.field.CodeField) && !(owner instanceof com.taltetec.G4100.tables.BaseTable && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column == ((com.taltetec.G4100.tables.BaseTable) owner).getTablaColumn())) {
					// Stops at the visible column whose position among the eligible ones equals
					// the chosen combo index.
					if(combo.getSelectedIndex3() == cnt) {
						selectedCond = (com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx);
						break;
					} else
					cnt++;
				}
			// A null here means no eligible column matched the chosen index, so nothing happens.
			if(selectedCond != null) {
				com.taltetec.G4100.ui.picker.PickerField fieldSrc;
				final com.taltetec.G4100.filter.FilterCondition selectedField = selectedCond;
				RadioButtonField fieldRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("campo"));
				Vector fieldRows, columnSrc = new Vector();
				com.taltetec.G4100.filter.FilterCondition selectedFieldItem = null;

				columnSrc.add(selectedCond.column);
				if(selectedCond.column instanceof com.taltetec.G4100.field.TextField)
					columnSrc.add(Articles.getInstance().getItemAt(0));
				fieldRows = owner.buildRowsForFiltered(false, null, columnSrc);
				// Preselects the first enabled row, if any, in the copy-from picker.
				for(com.taltetec.G4100.filter.FilterItem item : (Vector<com.taltetec.G4100.filter.FilterItem>) fieldRows)
					if(item.enabled) {
						selectedFieldItem = item.condition;
						break;
					}
				fieldSrc = new com.taltetec.G4100.ui.picker.PickerField(fieldRows, false);
				if(selectedFieldItem != null)
					fieldSrc.setSelected(selectedFieldItem);
				final com.taltetec.G4100.ui.picker.PickerField fieldSrc2 = fieldSrc;
				Vector fieldRows2, columnSrc2 = new Vector();
				com.taltetec.G4100.filter.FilterCondition selectedItem = null;

				columnSrc2.add(selectedCond.column);
				fieldRows2 = owner.buildRowsFull(new com.taltetec.G4100.filter.FilterList(), false, false, null, columnSrc2, 1);
				// Preselects the first enabled row, if any, in the swap-target picker.
				for(com.taltetec.G4100.filter.FilterItem item : (Vector<com.taltetec.G4100.filter.FilterItem>) fieldRows2)
					if(item.enabled) {
						selectedItem = item.condition;
						break;
					}
				// fieldSrc is reused for the second picker. fieldSrc2 still holds the copy-from
				// picker, and this one becomes the swap target.
				fieldSrc = new com.taltetec.G4100.ui.picker.PickerField(fieldRows2, false);
				if(selectedItem != null)
					fieldSrc.setSelected(selectedItem);
				final com.taltetec.G4100.ui.picker.PickerField fieldDst = fieldSrc;
				RadioButtonField valueRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("valor"));
				com.taltetec.G4100.forms.panels.BasePanel fieldPanel = com.taltetec.G4100.drawing.ElementFactory.createElement(selectedCond, null);
				RadioButtonField replaceRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("reemplazar"));
				TextFieldPanel searchField = new TextFieldPanel(30);
				TextFieldPanel replaceField = new TextFieldPanel(30);
				RadioButtonField upperRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("pasarAMayusculas"));
				final RadioButtonField upperRadio2 = upperRadio;
				RadioButtonField capitalizeRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("primeraMayuscula"));
				final RadioButtonField capitalizeRadio2 = capitalizeRadio;
				RadioButtonField swapRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("intercambiar"));
				final RadioButtonField swapRadio2 = swapRadio;
				RadioButtonField translateRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("traducir"));
				final RadioButtonField translateRadio2 = translateRadio;
				CodeSearchPanel langField = new CodeSearchPanel(Languages.create());
				final CodeSearchPanel langField2 = langField;
				langField.setValue((com.taltetec.G4100.datetime.Value) new com.taltetec.G4100.datetime.LongValue(1L));
				RadioButtonField operationRadio = new RadioButtonField(com.taltetec.G4100.text.Messages.get("operacion"));
				final RadioButtonField operationRadio2 = operationRadio;
				TextFieldPanel opValue = new TextFieldPanel(20);
				final TextFieldPanel opValue2 = opValue;
				// The expression is appended to the current value. For example, a value of 5
				// becomes "5 * 1", which leaves numbers unchanged until the user edits it.
				opValue.setText7("* 1");
				opValue.selectAll2();
				WatermarkedPanel panel = new CallbackAction(this, fieldRadio);
				panel.setLayout2(new GridBagLayout());

				panel.addChild(fieldRadio, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				panel.addChild(fieldSrc2.getContainer(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				panel.addChild(swapRadio, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				panel.addChild(fieldDst.getContainer(), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				panel.addChild(valueRadio, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				// Text columns get their editor inside a scroll panel with full weight so it can
				// grow. Other editors are added as they are.
				if(selectedCond.column instanceof com.taltetec.G4100.field.TextField)
					panel.addChild(new ScrollPanel(((com.taltetec.G4100.ui.field.BaseField) fieldPanel.getControls().firstElement()).getComponent()), new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				else
					panel.addChild(((com.taltetec.G4100.ui.field.BaseField) fieldPanel.getControls().firstElement()).getComponent(), new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				// Replace, case and translate options are shown only for lookup and text columns.
				// Operation is shown only for relation, number and decimal columns. The other
				// radios stay in the group but are never placed on the panel.
				if(selectedCond.column instanceof com.taltetec.G4100.field.LookupField || selectedCond.column instanceof com.taltetec.G4100.field.TextField) {
					panel.addChild(replaceRadio, new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(new HelpLabel(com.taltetec.G4100.text.Messages.get("buscar")), new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(searchField, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(new HelpLabel(com.taltetec.G4100.text.Messages.get("reemplazar")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(replaceField, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(upperRadio, new GridBagConstraints(0, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(capitalizeRadio, new GridBagConstraints(0, 10, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(translateRadio, new GridBagConstraints(0, 11, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(langField.getComponent(), new GridBagConstraints(0, 12, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				} else if(selectedCond.column instanceof com.taltetec.G4100.field.RelationField || selectedCond.column instanceof com.taltetec.G4100.field.NumberField || selectedCond.column instanceof com.taltetec.G4100.field.DecimalField) {
					panel.addChild(operationRadio, new GridBagConstraints(0, 13, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(opValue, new GridBagConstraints(0, 14, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				}
				final com.taltetec.G4100.forms.panels.BasePanel fieldPanel2 = fieldPanel;
				final WatermarkedPanel panel2 = panel;
				final RadioButtonField fieldRadio2 = fieldRadio;
				final RadioButtonField valueRadio2 = valueRadio;
				final RadioButtonField replaceRadio2 = replaceRadio;
				// A single group makes all options mutually exclusive, including those not added
				// to the panel.
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(fieldRadio.getRadioButton());
				radioGroup.add(valueRadio.getRadioButton());
				radioGroup.add(replaceRadio.getRadioButton());
				radioGroup.add(upperRadio.getRadioButton());
				radioGroup.add(capitalizeRadio.getRadioButton());
				radioGroup.add(swapRadio.getRadioButton());
				radioGroup.add(translateRadio.getRadioButton());
				radioGroup.add(operationRadio.getRadioButton());
				final TextFieldPanel searchField2 = searchField;
				final TextFieldPanel replaceField2 = replaceField;
				// Enables only the inputs that belong to the selected option and disables all the
				// rest.
				ActionListener al = event -> {
					if (fieldRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(true);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(valueRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(true);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(replaceRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(true);
						replaceField2.setEnabled2(true);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(upperRadio2.isSelected2() || capitalizeRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(swapRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(true);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(translateRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(true);
						opValue2.setEnabled2(false);
					} else if(operationRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(true);
					}
				};
				fieldRadio.addActionListener4(al);
				valueRadio.addActionListener4(al);
				replaceRadio.addActionListener4(al);
				upperRadio.addActionListener4(al);
				capitalizeRadio.addActionListener4(al);
				swapRadio.addActionListener4(al);
				translateRadio.addActionListener4(al);
				operationRadio.addActionListener4(al);
				fieldRadio.setSelected2(true);
				// The listener ignores its event, so it is called directly to apply the enabled
				// state for the preselected field option before the dialog is shown.
				al.actionPerformed(null);
				if(com.taltetec.G4100.dialog.Dialogs.confirmPanel(panel, com.taltetec.G4100.text.Messages.get("reemplazar")+" "+selectedCond.column.getDisplayName()) == 0) {
					// canProceed may stop the change before the count confirmation is asked.
					if(!canProceed(keys))
						return;
					// Asks once more, showing how many records will change.
					if(com.taltetec.G4100.dialog.Dialogs.confirmMessage(com.taltetec.G4100.text.Messages.format("seModificaran1FichasDeseasContinuar", new String[]{String.valueOf(keys.size())})) != 0)
						return;
					final Vector fields2 = new Vector();
					fields2.add(selectedCond.column);
					// fields2 order must match the order of updateFields. The chosen column is
					// always first, and for swap the target column is second.
					if(swapRadio.isSelected2())
						fields2.add(fieldDst.getSelected().column);
					final com.taltetec.G4100.dialog.ProgressDialog waitDialog = new com.taltetec.G4100.dialog.ProgressDialog(com.taltetec.G4100.text.Messages.get("trabajando"), false, false);
					waitDialog.setProgress(keys.size());
					waitDialog.showDialog();
					// The updates run off the calling thread. The progress dialog stays up until
					// every batch is done.
					new Thread(() -> {
						// Keys are sent in batches of 1000. For example, 2500 keys give batches
						// starting at 0, 1000 and 2000, and the last batch holds 500.
						for(int start = 0; start < keys.size(); start += 1000) {
							Vector args = new Vector(), fieldList = new Vector(), updateKeys = new Vector(), values = new Vector();

							for(int x = start; x < keys.size() && x < start + 1000; x++)
								args.add((com.taltetec.G4100.datetime.LongValue) keys.get(x));
							// The key column goes first, so in each returned row index 0 is the
							// record key, index 1 is the source value and index 2 is the swap
							// target.
							fieldList.add(new com.taltetec.G4100.filter.FilterCondition(owner.getHelper()));
							if(fieldRadio.isSelected2())
								fieldList.add(fieldSrc2.getSelected());
							else if(replaceRadio.isSelected2() || upperRadio.isSelected2() || capitalizeRadio.isSelected2() || translateRadio.isSelected2() || operationRadio.isSelected2())
								fieldList.add(selectedField);
							else if(swapRadio.isSelected2()) {
								fieldList.add(selectedField);
								fieldList.add(fieldDst.getSelected());
							}
							Vector filtersItems = new Vector();
							filtersItems.add(new com.taltetec.G4100.criteria.FilterNode(new com.taltetec.G4100.filter.FilterCondition(owner.getHelper()), args));
							// The value option needs no query. Every key in the batch gets the
							// same value taken from the editor.
							if(!valueRadio.isSelected2()) {
								Vector rows = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(owner, fieldList, filtersItems);

								for(Vector row : (Vector<Vector>) rows) {
									Vector updateFields = new Vector();

									if(fieldRadio.isSelected2())
										updateFields.add((com.taltetec.G4100.datetime.Value) row.get(1));
									else if(replaceRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText().replace(searchField.getText5(), replaceField.getText5())));
									else if(upperRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText().toUpperCase()));
									else if(capitalizeRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(com.taltetec.G4100.report.TextUtils.capitalize(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText())));
									else if(swapRadio.isSelected2()) {
										// Swap writes the second column's value into the chosen
										// column and the chosen column's value into the second, in
										// the same order as fields2.
										updateFields.add((com.taltetec.G4100.datetime.Value) row.elementAt(2));
										updateFields.add((com.taltetec.G4100.datetime.Value) row.elementAt(1));
									} else if(translateRadio.isSelected2()) {
										// The result is trimmed, and an empty result adds no
										// value, so the record is skipped.
										String result = com.taltetec.G4100.search.WebSearch.translateText(((com.taltetec.G4100.datetime.Value) row.get(1)).asText(), langField2.getSelection().getCode()).trim();

										if(!result.isEmpty())
											updateFields.add(new com.taltetec.G4100.datetime.TextValue(result));
									} else if(operationRadio.isSelected2()) {
										// Only IntValue, CurrencyValue and DecimalValue are
										// evaluated. Currency and decimal values pass their own
										// decimal count so the result keeps the same scale.
										com.taltetec.G4100.datetime.Value value = (com.taltetec.G4100.datetime.Value) row.get(1);
										if(value instanceof com.taltetec.G4100.datetime.IntValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalCount(value.asText()+" "+opValue2.getText5()));
										else if(value instanceof com.taltetec.G4100.datetime.CurrencyValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalCents(value.asText()+" "+opValue2.getText5(), ((com.taltetec.G4100.datetime.CurrencyValue) value).getDecimals()));
										else if(value instanceof com.taltetec.G4100.datetime.DecimalValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalMicros(value.asText()+" "+opValue2.getText5(), ((com.taltetec.G4100.datetime.DecimalValue) value).getDecimals()));
									}
									// A row is written only when it produced one value per target
									// column. An empty translation or an unhandled numeric type
									// adds nothing, which leaves that record unchanged.
									if(fields2.size() == updateFields.size()) {
										updateKeys.add((com.taltetec.G4100.datetime.LongValue) row.get(0));
										values.add(updateFields);
									}
								}
							} else {
								for(com.taltetec.G4100.datetime.LongValue key : (Vector<com.taltetec.G4100.datetime.LongValue>) args) {
									updateKeys.add(key);
									values.add(new Vector());
									((Vector) values.lastElement()).add(((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).getValue());
								}
							}
							com.taltetec.G4100.access.DatabaseSession.getInstance().updateAll(owner, updateKeys, fields2, values);
							// The progress dialog is reset once per key of the batch, so across
							// all batches it runs keys.size() times, the same count given to
							// setProgress.
							for(com.taltetec.G4100.datetime.LongValue key : (Vector<com.taltetec.G4100.datetime.LongValue>) args)
								waitDialog.reset();
						}
						// Closes the progress dialog, reloads through onOpen and then reports
						// success.
						waitDialog.close();
						onOpen();
						com.taltetec.G4100.dialog.Dialogs.showInfo(com.taltetec.G4100.text.Messages.get("completadoConExito"));
					}).start();
				}
			}
		}
	}
}
