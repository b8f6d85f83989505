/*
 * Builds a Swing editor for the column definitions of the custom table keyed by owner: a top grid
 * of four boolean flags, a table with one row per column holding a hidden id, a name, a type text
 * and a default text, and a tool bar that adds, edits, deletes and reorders those rows.
 * loadColumns fills the flags and rows from the section that TableFactory builds for the owner.
 * The button handlers then change only the in-memory rows of columnTable, finding each row again
 * by its hidden id cell. saveColumns turns the rows into line records whose third value packs the
 * id, a numeric type code and the type parameters between @@ separators, replaces the stored lines
 * of the owner, writes the flags, and re-registers the rebuilt sections before refreshing menus.
 * The type text shown in the table is also the exchange format between these steps: edit and save
 * read it back by its localized prefix, the number inside the last parentheses and a trailing
 * asterisk.
 */
package com.taltetec.G4100.custom.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.CustomTableLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.field.TranslatorField;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.picker.ChoicePickerField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * 
 * Los campos de columnas se identifican de manera única por el "label"
 * 
 */
public class ColumnEditorPanel {
	/**
	 * Root panel returned by getPanel; it holds the flag grid and save/reload bar at the top, the
	 * row tool bar on the left and the column table in the centre.
	 */
	WatermarkedPanel mainPanel;
	
	/**
	 * Each of these four rows wraps one input bound to columns 1 to 4 of CustomTableDefinition;
	 * loadColumns and saveColumns reach the input through getControls().firstElement() and cast it
	 * to BaseField, so each row must keep exactly that control first.
	 */
	TextFieldRow instanceFlagCell;
	TextFieldRow persistentFlagCell;
	TextFieldRow readOnlyFlagCell;
	TextFieldRow defaultFlagCell;
	
	/**
	 * Working copy of the column list; each row is a Vector of four Values in the order id, name,
	 * type text, default text, and every handler reads and writes rows by those indices.
	 */
	DataTablePanel2 columnTable;
	
	/**
	 * Key of the custom table being edited; it selects the section in loadColumns, is the first
	 * value of every saved line and is the filter used to delete the old lines.
	 */
	LongValue owner;
	
	/**
	 * Section rebuilt on each load; the flags and the rows shown in the table are read from it.
	 */
	Section currentEntity;
	
	/**
	 * Counter for the numeric part of new ids of the form "c_N"; loadColumns raises it past the
	 * highest stored suffix, and it is never lowered, so ids handed out in one editor instance do
	 * not repeat.
	 */
	long nextId = 0;

	/**
	 * Builds every control, wires the handlers, and only at the end calls loadColumns, which must
	 * come after columnTable is assigned because it calls columnTable.setRows; the handlers read
	 * columnTable only when clicked, so they can be created before it exists.
	 */
	public ColumnEditorPanel(LongValue owner) {

		this.owner = owner;

		ImageButton saveButton = new ImageButton("guardar.png", //$NON-NLS-1$
				ThemeManager.largeSpacing);
		saveButton.setTooltip(Messages.get("guardar")); //$NON-NLS-1$
		// Refuses to save an empty column list, then asks for confirmation; saveColumns runs only
		// when the dialog returns 0.
		saveButton.addActionListener3(ev -> {
			if (columnTable.getRows().size() == 0) {
				Dialogs.showError(Messages.get("agregarCampo")); //$NON-NLS-1$
				return;
			}
			if (Dialogs.confirmDelicateAction(Messages.format("guardar1", //$NON-NLS-1$
					new String[] { Messages.get("tabla") })) == 0) { //$NON-NLS-1$
				saveColumns();
			}
		});

		ImageButton reloadButton = new ImageButton(
				"recargar.png", ThemeManager.largeSpacing); //$NON-NLS-1$
		reloadButton.setTooltip(Messages.get("recargar")); //$NON-NLS-1$
		// Reloading rebuilds the rows from storage and drops any unsaved edits, so it is guarded
		// by a confirmation that must return 0.
		reloadButton.addActionListener3(ev -> {
			if (Dialogs.confirmMessage(Messages.get(
					"sePerderanLosCambiosRealizadosDeseaContinuar")) == 0) //$NON-NLS-1$
				loadColumns();
		});

		ToolBarPanel controlsPanel = new ToolBarPanel(0);
		controlsPanel.addButton(reloadButton);
		controlsPanel.addButton(saveButton);

		// The column indices 1 to 4 used here must stay in step with the flagColumns list in
		// saveColumns, since the flag values are written back positionally to those same columns.
		instanceFlagCell = new TextFieldRow(new FilterCondition(
				CustomTableDefinition.getInstance().getColumn(1)));
		persistentFlagCell = new TextFieldRow(new FilterCondition(
				CustomTableDefinition.getInstance().getColumn(2)));
		readOnlyFlagCell = new TextFieldRow(new FilterCondition(
				CustomTableDefinition.getInstance().getColumn(3)));
		defaultFlagCell = new TextFieldRow(new FilterCondition(
				CustomTableDefinition.getInstance().getColumn(4)));
		// Each grid row is a Vector of controls; the four flag rows each hold one control,
		// followed by an extra empty row.
		Vector rows = new Vector();
		
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(instanceFlagCell);
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(persistentFlagCell);
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(readOnlyFlagCell);
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(defaultFlagCell);

		rows.add(new Vector());

		ResultGridPanel gridPanel = new ResultGridPanel(rows);

		WatermarkedPanel topPanel = new WatermarkedPanel();
		topPanel.setPanelLayout(new BorderLayout());
		topPanel.addComponent(controlsPanel, BorderLayout.NORTH);
		topPanel.addComponent(gridPanel, BorderLayout.CENTER);

		ImageButton newButton = new ImageButton("nuevo.png", //$NON-NLS-1$
				ThemeManager.mediumSpacing);
		newButton.setTooltip(Messages.get("nuevo")); //$NON-NLS-1$
		// Adding a column takes two dialogs: first the type is chosen, then a panel with the name
		// field at grid row 0 and type-specific inputs from grid row 1 down is confirmed; a row is
		// appended only if both dialogs return 0.
		newButton.addActionListener3(ev -> {
			// The item order here fixes the indices tested by the switch below: 0 option, 1
			// alphanumeric, 2 decimal, 3 numeric, 4 date, 5 date-time, 6 time, 7 external code, 8
			// text; inserting an item without shifting the cases maps types to the wrong branch.
			ComboField typeField = new ComboField();
			typeField.setItems(new String[] { Messages.get("opcion"), //$NON-NLS-1$
					Messages.get("alfanumerico"), //$NON-NLS-1$
					Messages.get("numericoConDecimales"), //$NON-NLS-1$
					Messages.get("numerico"), //$NON-NLS-1$
					Messages.get("fecha"), //$NON-NLS-1$
					Messages.get("fechaHora"), //$NON-NLS-1$
					Messages.get("hora"), //$NON-NLS-1$
					Messages.get("codigoExterno"), //$NON-NLS-1$
					Messages.get("texto") }); //$NON-NLS-1$

			// A cancelled type dialog leaves the table untouched; nameField is only created after
			// this point.
			if (Dialogs.confirmPanel(typeField, Messages.get("tipo")) == 0) { //$NON-NLS-1$
				TranslatableTextField nameField = new TranslatableTextField(50);
				WatermarkedPanel panel = new CallbackTask(this, nameField);
				panel.setPanelLayout(new GridBagLayout());
				panel.addComponent(new HelpLabel(Messages.get("nombre")), //$NON-NLS-1$
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(2, 2, 2, 2),
								0, 0));
				panel.addComponent(nameField.getInput(),
						new GridBagConstraints(1, 0, 3, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(2, 2, 2, 2),
								0, 0));

				// Every case builds the new row the same way: the id "c_" plus nextId (then
				// incremented), the name value, a type text that embeds any parameter, and a
				// default text; only the type text and default differ per case.
				switch (typeField.getSelectedIndex3()) {
				case 0:
					CheckBoxPanel defaultFlag = new CheckBoxPanel(Messages.get("porDefecto")); //$NON-NLS-1$
					panel.addComponent(defaultFlag,
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel, Messages.get("opcion")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						// getRows is taken, extended with one row and passed back to setRows,
						// which is what makes the new row appear.
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("opcion"))); //$NON-NLS-1$
						((Vector)data.lastElement()).add(new TextValue(
								new BooleanValue(defaultFlag.isChecked()).asText()));
						// The default is stored as the text form of a BooleanValue; edit later
						// ticks the box only when that text equals the "si" message and save maps
						// the same match to "true".
						columnTable.setRows(data);
					}
					break;
				case 1:
					IntegerField lenField = new IntegerField(4);
					panel.addComponent(new HelpLabel(Messages.get("longitud")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(lenField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					TranslatableTextField defaultField = new TranslatableTextField(
							120, false);
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 2, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(defaultField.getInput(),
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel, Messages.get("alfanumerico")) == 0) { //$NON-NLS-1$
						// The default is cut to the chosen length, so with length 5 a default of
						// "abcdefgh" is stored as "abcde"; the length then goes into the type text
						// as " (5)".
						int len = lenField.readNumber().getInteger();
						String defValue = defaultField.getValue2().asText();
						if (defValue.length() > len)
							defValue = defValue.substring(0, len);

						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("alfanumerico") + " (" + len + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						((Vector)data.lastElement()).add(new TextValue(defValue));
						columnTable.setRows(data);
					}
					break;
				case 2:
					IntegerField decimalField = new IntegerField(0, 6);
					panel.addComponent(new HelpLabel(Messages.get("decimales")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(decimalField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel,
							Messages.get("numericoConDecimales")) == 0) { //$NON-NLS-1$
						// Decimal columns carry no default, so the last cell is an empty text; the
						// decimal count read from the field goes inside the parentheses.
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("numericoConDecimales") //$NON-NLS-1$
										+ " (" + decimalField.readNumber().asText() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						((Vector)data.lastElement()).add(new TextValue(""));
						columnTable.setRows(data);
					}
					break;
				case 3:
					lenField = new IntegerField(1, 9);
					panel.addComponent(new HelpLabel(Messages.get("longitud")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(lenField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					IntegerField defaultIntField = new IntegerField(9);
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 2, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(defaultIntField.getInput(),
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					// The numeric default is kept as the text of the number read from
					// defaultIntField; the edit branch later parses that text back with
					// Integer.parseInt.
					if (Dialogs.confirmPanel(panel, Messages.get("numerico")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("numerico") + " (" //$NON-NLS-1$ //$NON-NLS-2$
										+ lenField.readNumber().asText() + ")")); //$NON-NLS-1$
						((Vector)data.lastElement()).add(new TextValue(defaultIntField.readNumber().asText()));
						columnTable.setRows(data);
					}
					break;
				case 4:
					RadioButtonField nowTick = new RadioButtonField(
							Messages.get("ahora")); //$NON-NLS-1$
					RadioButtonField fixedTick = new RadioButtonField(""); //$NON-NLS-1$
					ButtonGroup ticksGroup = new ButtonGroup();
					ticksGroup.add(nowTick.getRadioButton());
					ticksGroup.add(fixedTick.getRadioButton());
					// The fixed-date choice starts selected, so a date column defaults to the
					// picker value unless "now" is picked.
					fixedTick.setSelected2(true);
					CampoFecha datePicker = new CampoFecha();
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(nowTick, new GridBagConstraints(1, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(fixedTick, new GridBagConstraints(2, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(datePicker.getInput(), new GridBagConstraints(3, 1, 1, 1,
									0, 0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									new Insets(2, 2, 2, 2), 0, 0));
					if (Dialogs.confirmPanel(panel, Messages.get("fecha")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("fecha"))); //$NON-NLS-1$
						
						// Choosing "now" stores the localized "ahora" text instead of a date;
						// saveColumns turns that text into "true" and edit re-selects the "now"
						// button when it sees it.
						if (nowTick.isSelected2())
							((Vector)data.lastElement()).add(new TextValue(Messages.get("ahora")));
						else
							((Vector)data.lastElement()).add(new TextValue(datePicker.getValue2().asText())); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					break;
				case 5:
					nowTick = new RadioButtonField(Messages.get("ahora")); //$NON-NLS-1$
					fixedTick = new RadioButtonField(""); //$NON-NLS-1$
					ticksGroup = new ButtonGroup();
					ticksGroup.add(nowTick.getRadioButton());
					ticksGroup.add(fixedTick.getRadioButton());
					fixedTick.setSelected2(true);
					DateInputPanel tickPicker = new DateInputPanel();
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(nowTick, new GridBagConstraints(1, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(fixedTick, new GridBagConstraints(2, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(tickPicker.getInput(),
							new GridBagConstraints(3, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel, Messages.get("fechaHora")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("fechaHora"))); //$NON-NLS-1$
						if (nowTick.isSelected2())
							((Vector)data.lastElement()).add(new TextValue(Messages.get("ahora")));
						else
							((Vector)data.lastElement()).add(new TextValue(tickPicker.getValue2().asText())); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					break;
				case 6:
					// Time columns have no parameter and no default, so only the name panel is
					// shown and the default cell is empty.
					if (Dialogs.confirmPanel(panel, Messages.get("hora")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("hora"))); //$NON-NLS-1$
						((Vector)data.lastElement()).add(new TextValue("")); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					break;
				case 7:
					CheckBoxPanel detailedFlag = new CheckBoxPanel(Messages.get("agenteActivo")); //$NON-NLS-1$
					// The active-agent box starts locked and is unlocked by the listener below
					// only while the picked table is an AgentTable.
					detailedFlag.setEditable(false);
					CheckBoxPanel uniqueFlag = new CheckBoxPanel(Messages.get("unica")); //$NON-NLS-1$
					ChoicePickerField tableField = new ChoicePickerField(
							false, true, false, true);
					panel.addComponent(new HelpLabel(Messages.get("tabla")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(tableField.getContainer(), new GridBagConstraints(1,
							1, 1, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0,
							0));
					panel.addComponent(uniqueFlag,
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(new HelpLabel(" "), //$NON-NLS-1$
							new GridBagConstraints(0, 3, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(detailedFlag,
							new GridBagConstraints(1, 3, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					// la opción de agente activo solo aplica a la tabla de agentes
					tableField.addListener(ev1 -> detailedFlag
							.setEditable(tableField.getSelected() instanceof AgentTable));
					// The type text becomes the label, the picked table name in parentheses and a
					// "*" when unique is ticked, for example a table named T unique gives a text
					// ending in " (T)*"; saveColumns reads the name back from the last parentheses
					// and the star from the end.
					if (Dialogs.confirmPanel(panel, Messages.get("codigoExterno")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("codigoExterno") //$NON-NLS-1$
										+ " (" //$NON-NLS-1$
										+ tableField.getSelected()
												.getTableName()
										+ ")" + (uniqueFlag.isChecked() ? "*" //$NON-NLS-1$ //$NON-NLS-2$
										: ""))); //$NON-NLS-1$
						// Testing isEditable as well as isChecked drops a tick left over from an
						// earlier agent-table pick after another table was chosen.
						if (detailedFlag.isEditable()
								&& detailedFlag.isChecked())
							((Vector)data.lastElement()).add(new TextValue(Messages.get("agenteActivo"))); //$NON-NLS-1$
						else
							((Vector)data.lastElement()).add(new TextValue("")); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					break;
				case 8:
					TranslatorField textField = new TranslatorField((FilterCondition)null);
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(textField.getTextModel(), new GridBagConstraints(1, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(2, 2, 2,
									2), 0, 0));
					// The text default is taken as the text of the TranslatorField value.
					if (Dialogs.confirmPanel(panel, Messages.get("texto")) == 0) { //$NON-NLS-1$
						Vector data = columnTable.getRows();
						data.add(new Vector());
						((Vector)data.lastElement()).add(new TextValue("c_"+(nextId++)));
						((Vector)data.lastElement()).add(nameField.getValue2());
						((Vector)data.lastElement()).add(new TextValue(
								Messages.get("texto"))); //$NON-NLS-1$
						((Vector)data.lastElement()).add(new TextValue(textField.getValue().asText())); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					break;
				}
			}
		});

		ImageButton editButton = new ImageButton("editar.png", //$NON-NLS-1$
				ThemeManager.mediumSpacing);
		editButton.setTooltip(Messages.get("editar")); //$NON-NLS-1$
		// Edits the selected row in place: the row is found again in the full row list by its
		// hidden id, a dialog prefilled from its cells is shown, and on confirmation the changed
		// cells are written back and the list is passed to setRows.
		editButton.addActionListener3(ev -> {
			Vector data = columnTable.getRows();
			Vector selectedRow = columnTable.getSelectedRowValues();
			// Nothing happens when no row is selected.
			if (selectedRow == null)
				return;

			// Every row is scanned, but ids are unique, so at most one row reaches the editor;
			// each type branch ends with continue to skip the remaining branches.
			for (Enumeration<Vector> enu = data.elements(); enu
					.hasMoreElements();) {
				Vector dataRow = enu.nextElement();
				if (!((Value)dataRow.elementAt(0))
						.equals(selectedRow.elementAt(0)))
					continue;

				TranslatableTextField nameField = new TranslatableTextField(50);
				nameField.setValue2((Value)dataRow.elementAt(1));
				WatermarkedPanel panel = new CallbackTaskAlt(this, nameField);
				panel.setPanelLayout(new GridBagLayout());
				panel.addComponent(new HelpLabel(Messages.get("nombre")), //$NON-NLS-1$
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(2, 2, 2, 2),
								0, 0));
				panel.addComponent(nameField.getInput(),
						new GridBagConstraints(1, 0, 3, 1, 0, 0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(2, 2, 2, 2),
								0, 0));

				// The branch is chosen by the stored type text; equal tests serve types with no
				// parameter and prefix tests serve types whose text carries a parameter in
				// parentheses.
				String type = ((Value)dataRow.elementAt(2)).asText();
				String defValue = ((Value)dataRow.elementAt(3)).asText();
				if (type.equals(Messages.get("opcion"))) { //$NON-NLS-1$
					CheckBoxPanel defaultFlag = new CheckBoxPanel(Messages.get("porDefecto")); //$NON-NLS-1$
					panel.addComponent(defaultFlag,
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					// A stored default equal to the "si" message pre-ticks the box; any other text
					// leaves it clear.
					defaultFlag.setChecked(defValue
							.equals(Messages.get("si"))); //$NON-NLS-1$
					if (Dialogs.confirmPanel(panel, Messages.get("opcion")) == 0) { //$NON-NLS-1$
						dataRow.setElementAt(nameField.getValue2(), 1);
						dataRow.setElementAt(new TextValue(new BooleanValue(defaultFlag.isChecked()).asText()), 3);
						columnTable.setRows(data);
					}
					continue;
				}
				if (type.startsWith(Messages.get("alfanumerico") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
					IntegerField lenField = new IntegerField(4);
					panel.addComponent(new HelpLabel(Messages.get("longitud")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(lenField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					TranslatableTextField defaultField = new TranslatableTextField(
							120, false);
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 2, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(defaultField.getInput(),
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					// The parameter is the text between the last "(" and the last ")", so a type
					// text ending in "(30)" yields 30 for the length field.
					String lenString = type.substring(type.lastIndexOf("(") + 1, //$NON-NLS-1$
							type.lastIndexOf(")")); //$NON-NLS-1$
					lenField.setValue2(new IntValue(Integer.parseInt(lenString)));
					defaultField.setValue2(new TextValue(defValue));
					if (Dialogs.confirmPanel(panel, Messages.get("alfanumerico")) == 0) { //$NON-NLS-1$
						int len = lenField.readNumber().getInteger();
						String defVal = defaultField.getValue2().asText();
						// As when adding, a default longer than the new length is cut, so
						// shortening the length from 10 to 3 turns "abcdef" into "abc".
						if (defVal.length() > len)
							defVal = defVal.substring(0, len);

						dataRow.setElementAt(nameField.getValue2(), 1);
						dataRow.setElementAt(new TextValue(Messages.get("alfanumerico") //$NON-NLS-1$
								+ " (" + len + ")"), 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						dataRow.setElementAt(new TextValue(defVal), 3);
						columnTable.setRows(data);
					}
					continue;
				}
				// The decimal test runs before the plain numeric test, so if the decimal label
				// began with the numeric label and a space, reversing the order would send decimal
				// rows to the numeric branch.
				if (type.startsWith(Messages.get("numericoConDecimales") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
					IntegerField decimalField = new IntegerField(0, 6);
					panel.addComponent(new HelpLabel(Messages.get("decimales")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(decimalField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					// Only the decimal count is edited here; the default cell stays as it is.
					String precString = type.substring(
							type.lastIndexOf("(") + 1, type.lastIndexOf(")")); //$NON-NLS-1$ //$NON-NLS-2$
					decimalField.setValue2(new IntValue(Integer
							.parseInt(precString)));
					if (Dialogs.confirmPanel(panel,
							Messages.get("numericoConDecimales")) == 0) { //$NON-NLS-1$
						dataRow.setElementAt(nameField.getValue2(), 1);
						dataRow.setElementAt(new TextValue(Messages.get("numericoConDecimales") //$NON-NLS-1$
								+ " (" + decimalField.readNumber().asText() + ")"), 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						columnTable.setRows(data);
					}
					continue;
				}
				if (type.startsWith(Messages.get("numerico") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
					IntegerField lenField = new IntegerField(1, 9);
					panel.addComponent(new HelpLabel(Messages.get("longitud")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(lenField.getInput(),
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					IntegerField defaultIntField = new IntegerField(9);
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 2, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(defaultIntField.getInput(),
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					String lenString = type.substring(type.lastIndexOf("(") + 1, //$NON-NLS-1$
							type.lastIndexOf(")")); //$NON-NLS-1$
					lenField.setValue2(new IntValue(Integer.parseInt(lenString)));
					// The numeric default is parsed back from its stored text, which the add
					// branch and loadColumns fill from a number.
					defaultIntField.setValue2(new IntValue(Integer
							.parseInt(defValue)));
					if (Dialogs.confirmPanel(panel, Messages.get("numerico")) == 0) { //$NON-NLS-1$
						dataRow.setElementAt(nameField.getValue2(), 1);
						dataRow.setElementAt(new TextValue(Messages.get("numerico") //$NON-NLS-1$
								+ " (" + lenField.readNumber().asText() + ")"), 2); //$NON-NLS-1$ //$NON-NLS-2$
						dataRow.setElementAt(new TextValue(defaultIntField.readNumber().asText()), 3);
						columnTable.setRows(data);
					}
					continue;
				}
				if (type.equals(Messages.get("fecha"))) { //$NON-NLS-1$
					RadioButtonField nowTick = new RadioButtonField(
							Messages.get("ahora")); //$NON-NLS-1$
					RadioButtonField fixedTick = new RadioButtonField(""); //$NON-NLS-1$
					ButtonGroup ticksGroup = new ButtonGroup();
					ticksGroup.add(nowTick.getRadioButton());
					ticksGroup.add(fixedTick.getRadioButton());
					CampoFecha datePicker = new CampoFecha();
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(nowTick, new GridBagConstraints(1, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(fixedTick, new GridBagConstraints(2, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(datePicker.getInput(), new GridBagConstraints(3, 1, 1, 1,
									0, 0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									new Insets(2, 2, 2, 2), 0, 0));
					// A stored "ahora" text selects the "now" button; any other default is taken
					// as a date text and loaded into the picker.
					if (defValue.equals(Messages.get("ahora"))) { //$NON-NLS-1$
						nowTick.setSelected2(true);
					} else {
						fixedTick.setSelected2(true);
						// The date text is rebuilt into a CalendarDate so the picker shows it; the
						// date-time branch below does the same with DateTime.
						datePicker.setValue2(new CalendarDate(defValue));
					}
					if (Dialogs.confirmPanel(panel, Messages.get("fecha")) == 0) { //$NON-NLS-1$
						dataRow.setElementAt(nameField.getValue2(), 1);
						if (nowTick.isSelected2())
							dataRow.setElementAt(new TextValue(Messages.get("ahora")), 3); //$NON-NLS-1$
						else
							dataRow.setElementAt(new TextValue(datePicker.getValue2().asText()), 3); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					continue;
				}
				if (type.equals(Messages.get("fechaHora"))) { //$NON-NLS-1$
					RadioButtonField nowTick = new RadioButtonField(
							Messages.get("ahora")); //$NON-NLS-1$
					RadioButtonField fixedTick = new RadioButtonField(""); //$NON-NLS-1$
					ButtonGroup ticksGroup = new ButtonGroup();
					ticksGroup.add(nowTick.getRadioButton());
					ticksGroup.add(fixedTick.getRadioButton());
					DateInputPanel datePicker = new DateInputPanel();
					panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
							new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(nowTick, new GridBagConstraints(1, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(fixedTick, new GridBagConstraints(2, 1, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));
					panel.addComponent(datePicker.getInput(), new GridBagConstraints(3, 1, 1, 1,
									0, 0, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									new Insets(2, 2, 2, 2), 0, 0));
					if (defValue.equals(Messages.get("ahora"))) { //$NON-NLS-1$
						nowTick.setSelected2(true);
					} else {
						fixedTick.setSelected2(true);
						datePicker.setValue2(new DateTime(defValue));
					}
					if (Dialogs.confirmPanel(panel, Messages.get("fechaHora")) == 0) { //$NON-NLS-1$
						dataRow.setElementAt(nameField.getValue2(), 1);
						if (nowTick.isSelected2())
							dataRow.setElementAt(new TextValue(Messages.get("ahora")), 3); //$NON-NLS-1$
						else
							dataRow.setElementAt(new TextValue(datePicker.getValue2().asText()), 3); //$NON-NLS-1$
						columnTable.setRows(data);
					}
					continue;
				}
				// This agent-specific prefix is tested before the general external-code prefix,
				// which it also starts with; swapping the two tests would hide the active-agent
				// box for agent columns.
				if (type.startsWith(Messages.get("codigoExterno") + " (" //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.get("agentes") + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
					CheckBoxPanel uniqueFlag = new CheckBoxPanel(Messages.get("unica")); //$NON-NLS-1$
					CheckBoxPanel detailedFlag = new CheckBoxPanel(Messages.get("agenteActivo")); //$NON-NLS-1$
					// Any non-empty default counts as active agent, and a trailing "*" on the type
					// text means unique.
					detailedFlag.setChecked(!defValue.isEmpty());
					uniqueFlag.setChecked(type.endsWith("*")); //$NON-NLS-1$
					panel.addComponent(uniqueFlag,
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					panel.addComponent(detailedFlag,
							new GridBagConstraints(1, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel, type) == 0) {
						dataRow.setElementAt(nameField.getValue2(), 1);
						if (detailedFlag.isChecked())
							dataRow.setElementAt(new TextValue(Messages.get("agenteActivo")), 3); //$NON-NLS-1$
						else
							dataRow.setElementAt(new TextValue(""), 3); //$NON-NLS-1$
						// The type text is rewritten in full from the messages, so only the star
						// can change here; the table in the parentheses is kept as the agent text.
						if (uniqueFlag.isChecked())
							dataRow.setElementAt(new TextValue(
									Messages.get("codigoExterno") + " (" //$NON-NLS-1$ //$NON-NLS-2$
											+ Messages.get("agentes") + ")*"), //$NON-NLS-1$ //$NON-NLS-2$
									2);
						else
							dataRow.setElementAt(new TextValue(Messages.get("codigoExterno") //$NON-NLS-1$
									+ " (" + Messages.get("agentes") + ")"), //$NON-NLS-1$ //$NON-NLS-2$
									2);
						columnTable.setRows(data);
					}
					continue;
				}
				// For other external codes only the unique flag can change, and the table name in
				// the type text stays as stored.
				if (type.startsWith(Messages.get("codigoExterno"))) { //$NON-NLS-1$
					CheckBoxPanel uniqueFlag = new CheckBoxPanel(Messages.get("unica")); //$NON-NLS-1$
					uniqueFlag.setChecked(type.endsWith("*")); //$NON-NLS-1$
					panel.addComponent(uniqueFlag,
							new GridBagConstraints(1, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(2, 2, 2,
											2), 0, 0));
					if (Dialogs.confirmPanel(panel, type) == 0) {
						dataRow.setElementAt(nameField.getValue2(), 1);
						// The star is added or removed only when the box disagrees with the
						// current text, so "X (T)" becomes "X (T)*" when ticked and "X (T)*"
						// becomes "X (T)" when cleared.
						if (uniqueFlag.isChecked() && !type.endsWith("*")) //$NON-NLS-1$
							dataRow.setElementAt(new TextValue(type + "*"), //$NON-NLS-1$
									2);
						if (!uniqueFlag.isChecked() && type.endsWith("*")) //$NON-NLS-1$
							dataRow.setElementAt(new TextValue(type.substring(0, //$NON-NLS-1$
									type.length() - 1)), 2);
						columnTable.setRows(data);
					}
					continue;
				}
				
				// Any type text not matched above gets the text-default editor, and the value of
				// the TranslatorField itself, not a new TextValue, is stored as the default.
				TranslatorField textField = new TranslatorField((FilterCondition)null);
				panel.addComponent(new HelpLabel(Messages.get("porDefecto")), //$NON-NLS-1$
						new GridBagConstraints(0, 1, 1, 1, 0, 0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(2, 2, 2,
										2), 0, 0));
				panel.addComponent(textField.getTextModel(), new GridBagConstraints(1, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(2, 2, 2,
								2), 0, 0));
				textField.setValue2(new TextValue(defValue));
				if (Dialogs.confirmPanel(panel, type) == 0) { //$NON-NLS-1$
					dataRow.setElementAt(nameField.getValue2(), 1);
					dataRow.setElementAt(textField.getValue(), 3);
					columnTable.setRows(data);
				}
				
			}
		});

		ImageButton deleteButton = new ImageButton("borrar.png", //$NON-NLS-1$
				ThemeManager.mediumSpacing);
		deleteButton.setTooltip(Messages.get("borrar")); //$NON-NLS-1$
		// Removes the first row whose id equals the selected row's id and stops, since ids are
		// unique.
		deleteButton.addActionListener3(ev -> {
			Vector data = columnTable.getRows();
			Vector selectedRow = columnTable.getSelectedRowValues();
			if (selectedRow == null)
				return;
			for (Enumeration<Vector> enu = data.elements(); enu
					.hasMoreElements();) {
				Vector row = enu.nextElement();
				if (!((Value)row.elementAt(0))
						.equals(selectedRow.elementAt(0)))
					continue;
				data.removeElement(row);
				columnTable.setRows(data);
				break;
			}
		});

		ImageButton upButton = new ImageButton("flecha_arriba.png", //$NON-NLS-1$
				ThemeManager.mediumSpacing);
		upButton.setTooltip(Messages.get("subir")); //$NON-NLS-1$
		// Moves the selected row one place up by removing it and reinserting it at index i - 1, so
		// the row at index 2 ends at index 1 and the former index 1 row moves to 2; at index 0
		// nothing changes.
		upButton.addActionListener3(ev -> {
			Vector data = columnTable.getRows();
			Vector selRow = columnTable.getSelectedRowValues();
			if (selRow == null)
				return;
			for (int i = 0; i < data.size(); i++) {
				Vector row = (Vector) data.elementAt(i);
				if (!((Value)row.elementAt(0))
						.equals(selRow.elementAt(0)))
					continue;
				if (i > 0) {
					data.removeElement(row);
					// removeElement removes the first row equal to this one, which is the row at
					// index i because the scan stops at the first id match.
					data.insertElementAt(row, i - 1);
					columnTable.setRows(data);
					// The selection is set again on the moved row so repeated clicks keep moving
					// the same column.
					columnTable.selectRow(i - 1);
				}
				break;
			}
		});

		ImageButton downButton = new ImageButton("flecha_abajo.png", //$NON-NLS-1$
				ThemeManager.mediumSpacing);
		downButton.setTooltip(Messages.get("bajar")); //$NON-NLS-1$
		// Mirror of the up action: the selected row is reinserted at i + 1, and a row already last
		// is left where it is.
		downButton.addActionListener3(ev -> {
			Vector data = columnTable.getRows();
			Vector selRow = columnTable.getSelectedRowValues();
			if (selRow == null)
				return;
			for (int i = 0; i < data.size(); i++) {
				Vector row = (Vector) data.elementAt(i);
				if (!((Value)row.elementAt(0))
						.equals(selRow.elementAt(0)))
					continue;
				if (i < (data.size() - 1)) {
					data.removeElement(row);
					data.insertElementAt(row, i + 1);
					columnTable.setRows(data);
					columnTable.selectRow(i + 1);
				}
				break;
			}
		});

		ToolBarPanel toolPanel = new ToolBarPanel(1);
		toolPanel.addButton(newButton);
		toolPanel.addButton(deleteButton);
		toolPanel.addButton(editButton);
		toolPanel.addSeparator();
		toolPanel.addButton(upButton);
		toolPanel.addButton(downButton);
		
		// The header order matches the four cells of every row; the id column is hidden right
		// after the table is built, but its value stays in each row for matching.
		Vector header = new Vector();
		header.add("id"); //$NON-NLS-1$
		header.add(Messages.get("nombre")); //$NON-NLS-1$
		header.add(Messages.get("tipo")); //$NON-NLS-1$
		header.add(Messages.get("porDefecto")); //$NON-NLS-1$
		columnTable = new DataTablePanel2(header, 1);
		columnTable.hideColumn(0);
		// A double click on any cell runs the edit action through the edit button, so both paths
		// share one handler.
		columnTable.setDoubleClickListener((DoubleClickCellListener) (value,columnName)->{
				editButton.getButton().doClick();
		});
		
		mainPanel = new WatermarkedPanel();
		mainPanel.setPanelLayout(new BorderLayout());
		mainPanel.addComponent(topPanel, BorderLayout.NORTH);
		mainPanel.addComponent(toolPanel, BorderLayout.WEST);
		mainPanel.addComponent(columnTable, BorderLayout.CENTER);

		// Loading comes last so the flag inputs and columnTable exist before they are filled.
		loadColumns();
	}

	/**
	 * Callers place this panel in their own window; the editor itself holds no frame.
	 */
	public WatermarkedPanel getPanel() {
		return mainPanel;
	}

	/**
	 * Rebuilds the editor state from storage: the section for the owner and its sub-tables are
	 * created, the four flags are set from it, and every item except the default item becomes one
	 * table row whose type text and default text follow the formats used by the add dialogs.
	 */
	private void loadColumns() {
		// createSubTables is called after createTable, and its result is not kept here.
		currentEntity = TableFactory.createTable(DatabaseSession.getInstance(),
				owner);
		TableFactory.createSubTables(DatabaseSession.getInstance(),
				currentEntity);
		((BaseField)instanceFlagCell.getControls().firstElement())
				.setValue2(new BooleanValue(currentEntity instanceof AttachmentBaseTable));
		((BaseField)persistentFlagCell.getControls().firstElement())
				.setValue2(new BooleanValue(currentEntity.isRequired()));
		((BaseField)readOnlyFlagCell.getControls().firstElement())
				.setValue2(new BooleanValue(currentEntity.visible));
		((BaseField)defaultFlagCell.getControls().firstElement())
				.setValue2(new BooleanValue(currentEntity
						.getDefaultItem() != null));
		Vector data = new Vector();
		for (Enumeration<Field> ef = currentEntity.getItems()
				.elements(); ef.hasMoreElements();) {
			Field field = ef.nextElement();
			// The default item is skipped, so it never appears as an editable column and is not
			// written back as a line by saveColumns.
			if (field.equals(currentEntity.getDefaultItem()))
				continue;
			data.add(new Vector());
			((Vector)data.lastElement()).add(new TextValue(field.getLabel()));
			((Vector)data.lastElement()).add(new TextValue(field.getDisplayName()));
			// Each field class maps to one type text: ReferenceField option, LookupField
			// alphanumeric with getType as length, DecimalField decimal with its precision,
			// RelationField numeric, ImageField date, CheckField date-time, DateField time,
			// ListField external code, TextField text.
			if (field instanceof ReferenceField) {
				((Vector)data.lastElement()).add(new TextValue(
						Messages.get("opcion"))); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			} else if (field instanceof LookupField) {
				((Vector)data.lastElement()).add(new TextValue(
						Messages.get("alfanumerico") + " (" + field.getType() //$NON-NLS-1$ //$NON-NLS-2$
								+ ")")); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			} else if (field instanceof DecimalField) {
				((Vector)data.lastElement())
						.add(new TextValue(
								Messages.get("numericoConDecimales") //$NON-NLS-1$
										+ " (" //$NON-NLS-1$
										+ ((DecimalField)field).getPrecision()
										+ ")")); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue("")); //$NON-NLS-1$
			} else if (field instanceof RelationField) {
				((Vector)data.lastElement()).add(new TextValue(
						Messages.get("numerico") + " (" + field.getType() //$NON-NLS-1$ //$NON-NLS-2$
								+ ")")); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			} else if (field instanceof ImageField) {
				((Vector)data.lastElement()).add(new TextValue(Messages.get("fecha"))); //$NON-NLS-1$
				// A handler that reports isNow is shown as the "ahora" text, so edit and save
				// treat it like a "now" choice made in the dialog.
				if (((CalendarDate)field.getHandler()).isNow())
					((Vector)data.lastElement()).add(new TextValue(Messages.get("ahora"))); //$NON-NLS-1$
				else
					((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			} else if (field instanceof CheckField) {
				((Vector)data.lastElement()).add(new TextValue(Messages.get("fechaHora"))); //$NON-NLS-1$
				if (((DateTime)field.getHandler()).isNow())
					((Vector)data.lastElement()).add(new TextValue(Messages.get("ahora"))); //$NON-NLS-1$
				else
					((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			} else if (field instanceof DateField) {
				((Vector)data.lastElement()).add(new TextValue(Messages.get("hora"))); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue("")); //$NON-NLS-1$
			} else if (field instanceof ListField) {
				((Vector)data.lastElement()).add(new TextValue(Messages.get("codigoExterno") //$NON-NLS-1$
						+ " (" //$NON-NLS-1$
						+ ((ListField)field).getSource().getTableName()
						+ ")" //$NON-NLS-1$
						+ (((ListField)field).isSelected() ? "*" : ""))); //$NON-NLS-1$ //$NON-NLS-2$
				// The active-agent default appears only when the list's source is an AgentTable
				// and the handler holds a Long greater than 0; every other list field gets an
				// empty default.
				if (((ListField)field)
						.getSource() instanceof AgentTable
						&& (((Long)field.getHandler().getValue()) > 0))
					((Vector)data.lastElement()).add(new TextValue(Messages.get("agenteActivo"))); //$NON-NLS-1$
				else
					((Vector)data.lastElement()).add(new TextValue("")); //$NON-NLS-1$
			} else if (field instanceof TextField) {
				((Vector)data.lastElement()).add(new TextValue(Messages.get("texto"))); //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(field.getHandler().asText()));
			}
			// The label without its first two characters is parsed as a number to raise nextId, so
			// labels c_2 and c_7 leave nextId at 7; labels that are too short or not numeric throw
			// and are skipped.
			try {
				nextId = Math.max(Long.parseLong(field.getLabel().substring(2)), nextId);
			} catch (Exception x) {
			}
		}
		// After the loop nextId is one past the highest number seen, so with c_2 and c_7 the next
		// added column gets c_8.
		nextId++; // reservar siempre el siguiente id
		columnTable.setRows(data);
	}

	/**
	 * Writes the edited state back: the four flags are stored for the owner, all stored lines of
	 * the owner are deleted and the rows are written again with fresh positions, and the sections
	 * are re-registered so the rest of the application sees the change.
	 */
	private void saveColumns() {
		// Flag values are collected in the order instance, persistent, read-only, default,
		// matching the column order of flagColumns below.
		Vector flags = new Vector();
		Vector data = new Vector();
		flags.add(((BaseField)instanceFlagCell.getControls().firstElement()).getValue());
		flags.add(((BaseField)persistentFlagCell.getControls().firstElement()).getValue());
		flags.add(((BaseField)readOnlyFlagCell.getControls().firstElement())
				.getValue());
		flags.add(((BaseField)defaultFlagCell.getControls().firstElement()).getValue());
		Vector table = columnTable.getRows();
		// Positions are renumbered from 1 in table order on every save, so moving rows up or down
		// changes only these numbers.
		int position = 1;
		for (Enumeration<Vector> enu = table.elements(); enu
				.hasMoreElements();) {
			Vector row = enu.nextElement();
			String type = ((Value)row.elementAt(2)).asText();
			String defValue = ((Value)row.elementAt(3)).asText();
			// Each output row holds owner, name, the packed column spec and the position, in the
			// order of the four line columns passed to queryAll.
			data.add(new Vector());
			((Vector)data.lastElement()).add(owner);
			((Vector)data.lastElement()).add((Value)row.elementAt(1));
			// The spec packs the id, a type code and the parameters with "@@"; an option row with
			// id c_3 and default equal to "si" becomes "c_3@@0@@true", anything else
			// "c_3@@0@@false".
			if (type.equals(Messages.get("opcion"))) { //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(
						((Value)row.elementAt(0)).asText() + "@@0@@" + (defValue.equals(Messages.get("si")) ? "true" : "false"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else if (type.startsWith(Messages.get("alfanumerico") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@1@@" //$NON-NLS-1$
										+ type.substring(
												type.lastIndexOf("(") + 1, //$NON-NLS-1$
												type.lastIndexOf(")")) //$NON-NLS-1$
										+ "@@" + defValue)); //$NON-NLS-1$
			} else if (type.startsWith(Messages.get("numericoConDecimales") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@2@@" //$NON-NLS-1$
										+ type.substring(
												type.lastIndexOf("(") + 1, //$NON-NLS-1$
												type.lastIndexOf(")")))); //$NON-NLS-1$
			} else if (type.startsWith(Messages.get("numerico") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@3@@" //$NON-NLS-1$
										+ type.substring(
												type.lastIndexOf("(") + 1, //$NON-NLS-1$
												type.lastIndexOf(")")) //$NON-NLS-1$
										+ "@@" + defValue)); //$NON-NLS-1$
			} else if (type.equals(Messages.get("fecha"))) { //$NON-NLS-1$
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@4@@" + (defValue.equals(Messages.get("ahora")) ? "true" : defValue))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (type.equals(Messages.get("fechaHora"))) { //$NON-NLS-1$
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@5@@" + (defValue.equals(Messages.get("ahora")) ? "true" : defValue))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (type.equals(Messages.get("hora"))) { //$NON-NLS-1$
				((Vector)data.lastElement()).add(new TextValue(
						((Value)row.elementAt(0))
								.asText() + "@@6")); //$NON-NLS-1$
			} else if (type.startsWith(Messages.get("codigoExterno") + " ")) { //$NON-NLS-1$ //$NON-NLS-2$
				// The table name in the type text is looked up among the session's sections and
				// the section caption is stored instead; if no section matches, the caption part
				// stays empty.
				String dialogName = ""; //$NON-NLS-1$
				for (Enumeration<Section> en = DatabaseSession.getInstance().sessionHelper.getSections()
						.elements(); en.hasMoreElements();) {
					Section section = en.nextElement();
					if ((section != null)
							&& section
									.getTableName()
									.equals(type.substring(
											type.lastIndexOf("(") + 1, //$NON-NLS-1$
											type.lastIndexOf(")")))) { //$NON-NLS-1$
						// The scan does not stop on a match, so when several sections share the
						// table name the last one's caption is used.
						dialogName = section.getCaption();
					}
				}
				((Vector)data.lastElement())
						.add(new TextValue(
								((Value)row.elementAt(0)).asText()
										+ "@@7@@" + dialogName + "@@" + (defValue.equals(Messages.get("agenteActivo")) ? "agente" : defValue) + "@@" + (type.endsWith("*") ? "*" : ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			} else if (type.equals(Messages.get("texto"))) { //$NON-NLS-1$
				((Vector)data.lastElement()).add(
						new TextValue(((Value)row.elementAt(0)).asText() + "@@8@@" +defValue)); //$NON-NLS-1$
			}
			((Vector)data.lastElement()).add(new IntValue(position++));
		}
		
		Vector flagColumns = new Vector();
		flagColumns.add(CustomTableDefinition.getInstance().getColumn(1));
		flagColumns.add(CustomTableDefinition.getInstance().getColumn(2));
		flagColumns.add(CustomTableDefinition.getInstance().getColumn(3));
		flagColumns.add(CustomTableDefinition.getInstance().getColumn(4));
		// The four flag values are written for the owner into the four definition columns, pairing
		// flags and flagColumns by position.
		DatabaseSession.getInstance().updateLinks(CustomTableDefinition.getInstance(),
				owner, flagColumns, flags);
		
		// All existing lines of the owner are removed first, so the rows written next replace them
		// instead of being added beside them; deleted columns disappear this way.
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(CustomTableLines
				.getInstance().getColumn(0)), owner));
		DatabaseSession.getInstance().removeRecords(CustomTableLines.getInstance(), filters);
		
		Vector columns = new Vector();
		columns.add(CustomTableLines.getInstance().getColumn(0));
		columns.add(CustomTableLines.getInstance().getColumn(1));
		columns.add(CustomTableLines.getInstance().getColumn(2));
		columns.add(CustomTableLines.getInstance().getColumn(3));
		
		// The rebuilt rows are handed to queryAll with the four line columns.
		DatabaseSession.getInstance().queryAll(CustomTableLines.getInstance(),
				columns, data, false);
		
		// actualizar la tabla en el SessionHelper
		Vector entities = new Vector();
		// The sections are built again from the freshly stored definition, the main section first
		// and its sub-tables after it.
		entities.add(TableFactory.createTable(DatabaseSession.getInstance(), owner));
		entities.addAll(TableFactory.createSubTables(DatabaseSession.getInstance(),
				(Section)entities.firstElement()));

		if (entities.size() > 0) {
			// Registration of the main section is toggled: a registered section is unregistered
			// and an unregistered one is registered.
			if (DatabaseSession.getInstance().isRegistered((Section)entities.firstElement()))
				DatabaseSession.getInstance().unregisterSession((Section)entities.firstElement());
			else
				DatabaseSession.getInstance().registerSession((Section)entities.firstElement());
			
			// For a visible AttachmentBaseTable a ChangeLog over the section is toggled the same
			// way, registered when absent and unregistered when present.
			if ((entities.firstElement() instanceof AttachmentBaseTable)
					&& ((Section)entities.firstElement()).visible) {
				
				ChangeLog changeLog = new ChangeLog((Section)entities.firstElement());
				if (!DatabaseSession.getInstance().isRegistered(changeLog))
					DatabaseSession.getInstance().registerSession(changeLog);
				else
					DatabaseSession.getInstance().unregisterSession(changeLog);
			}
			
			// Sub-tables start at index 1 and are only ever registered, never unregistered, when
			// not yet known to the session.
			for (int i = 1; i < entities.size(); i++)
				if (!DatabaseSession.getInstance().isRegistered((Section)entities.elementAt(i)))
					DatabaseSession.getInstance().registerSession((Section)entities.elementAt(i));
		}
		
		// actualizar MenuBuilder
		DatabaseSession.getInstance().sessionHelper.reload(DatabaseSession.getInstance());
		// The session helper is reloaded before the menu cache is cleared and the default menu
		// rebuilt, so the rebuilt menu reads the reloaded sections.
		MenuBuilder.clearMenuCache();
		MainDesktopFrame.getInstance().refreshDefaultMenu();
	}


}
