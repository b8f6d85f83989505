package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.model.criteria.FilterColumn;
import com.taltetec.G4100.model.criteria.FilterCondition;
import com.taltetec.G4100.model.criteria.FilterList;
import com.taltetec.G4100.model.fields.CheckField;
import com.taltetec.G4100.model.fields.Field;
import com.taltetec.G4100.model.fields.ImageField;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.BaseTable;
import com.taltetec.G4100.model.tables.DocumentEntity;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.tables.UnionDocumentos;
import com.taltetec.G4100.model.values.IntValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.EmissionDialog;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.SectionChecks;
import com.taltetec.G4100.report.codes.CodeGenerator;
import com.taltetec.G4100.report.contracts.CloseGuard;
import com.taltetec.G4100.report.contracts.DataSource;
import com.taltetec.G4100.report.db.DatabaseSession;
import com.taltetec.G4100.report.db.FileStorage;
import com.taltetec.G4100.report.fields.groups.FieldGroup;
import com.taltetec.G4100.report.fields.groups.RangeFieldGroup;
import com.taltetec.G4100.report.fields.inputs.HighlightableField;
import com.taltetec.G4100.report.fields.inputs.InputField;
import com.taltetec.G4100.report.fields.inputs.IntegerField;
import com.taltetec.G4100.report.filters.AccountChooser;
import com.taltetec.G4100.report.filters.FilterPanel;
import com.taltetec.G4100.report.filters.SelectionPanel;
import com.taltetec.G4100.report.grid.SortableTable;
import com.taltetec.G4100.report.i18n.Messages;
import com.taltetec.G4100.report.pickers.PickerField;
import com.taltetec.G4100.report.sound.SpeechUtil;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Acts on either one open record or the rows of a listing, depending on mode. Most actions check
 * mode first and quietly do nothing outside the modes they handle.
 */
public class ContextMenu implements DataSource, CloseGuard {
	AttachmentBaseTable source;
	TabbedListPanel panel;
	/**
	 * In mode 1, element 0 is the record's key as a LongValue and element 1 is a value whose text
	 * attachItem uses.
	 */
	Vector selection;
	FilterPanel table;

	public SortableTable selection2;
	AccountChooser controller= null;
	/**
	 * Mode 1 reads the single record from selection, and mode 3 reads the page keys of selection2.
	 */
	public int mode= 0;

	SelectionPanel extraSequence;
	Vector allItems= new Vector();
	/**
	 * Header buttons that refreshViews added on its last run, kept so the next run can remove them
	 * first.
	 */
	Vector pending= new Vector();
	LongValue current;

	/**
	 * Collects, from a filter tree, each node's condition and its value, descending
	 * into child nodes.
	 */
	private void collectConditions(Vector conditions, Vector values, Vector nodes) {
		for(FilterNode node: (Vector<FilterNode>) nodes) {
			if(node.expression != null) {
				conditions.add(node.expression);
				values.add(node.value);
			}
			if(node.children != null)
				collectConditions(conditions, values, node.children);
		}
	}

	/**
	 * Tells whether a condition is among the given ones, either directly or as the
	 * first list field of a condition that starts from this section.
	 */
	private boolean isFiltered(Vector conditions, FilterCondition condition) {
		if(condition == null) return false;
		if(conditions.contains(condition)) return true;
		for(FilterCondition other: (Vector<FilterCondition>) conditions) {
			// A referenced condition is compared through its target, so both forms match the same
			// field.
			if(other.reference != null) other= other.reference.target;
			// A condition also counts when its chain of list fields starts at a field of this
			// section that is the field being checked.
			if(other.criteria.getConditions().size() > 0 && ((ListField) other.criteria.getConditions().firstElement()).getOwner().equals(source)
					&& ((ListField) other.criteria.getConditions().firstElement()).equals(condition.field))
				return true;
		}
		return false;
	}

	/**
	 * Updates the header indicators and marks the labels and inputs of the field
	 * groups whose conditions take part in the current filter or selection.
	 */
	private void updateHighlights() {
		panel.getHeader().setFilterIndicator(table.getCurrentFilter().size() > 0);
		panel.getHeader().setSelectionIndicator(extraSequence.getEntries().size() > 0);
		Vector nodes= table.getCurrentFilter();
		// Filter and selection entries are merged so that inputs used by either one are marked.
		nodes.addAll(extraSequence.getEntries());
		Vector conditions= new Vector();
		collectConditions(conditions, new Vector(), nodes);
		for(FieldGroup group: (Vector<FieldGroup>) allItems) {
			int labelCount= group.getLabels().size();
			int inputCount= group.getInputs().size();
			// One label per input. A blank label passes the mark to its input, which is marked
			// only if highlightable.
			if(labelCount == inputCount) {
				for(int i= 0; i<inputCount; i++) {
					if(((HelpLabel) group.getLabels().elementAt(i)).getText().trim().isEmpty()) {
						if(group.getInputs().elementAt(i) instanceof HighlightableField)
							((HighlightableField) group.getInputs().elementAt(i)).setHighlighted(isFiltered(conditions, ((InputField) group.getInputs().elementAt(i)).getCondition()));
					} else
						((HelpLabel) group.getLabels().elementAt(i)).setEmphasized(isFiltered(conditions, ((InputField) group.getInputs().elementAt(i)).getCondition()));
				}
				continue;
			}
			if(labelCount == 1) {
				// A single label stands for every input of the group
				if(((HelpLabel) group.getLabels().firstElement()).getText().trim().isEmpty()) {
					for(int i= 0; i<inputCount; i++)
						if(group.getInputs().elementAt(i) instanceof HighlightableField)
							((HighlightableField) group.getInputs().elementAt(i)).setHighlighted(isFiltered(conditions, ((InputField) group.getInputs().elementAt(i)).getCondition()));
					continue;
				}
				boolean filtered= false;
				for(int i= 0; i<inputCount; i++) {
					filtered= isFiltered(conditions, ((InputField) group.getInputs().elementAt(i)).getCondition());
					if(filtered) break;
				}
				((HelpLabel) group.getLabels().elementAt(0)).setEmphasized(filtered);
				continue;
			}
			// The extra inputs have no label. A RangeFieldGroup must hold at least six inputs,
			// because positions 4 and 5 are read directly.
			if(labelCount < inputCount) {
				for(int i= 0; i<labelCount; i++)
					((HelpLabel) group.getLabels().elementAt(i)).setEmphasized(isFiltered(conditions, ((InputField) group.getInputs().elementAt(i)).getCondition()));
				if(group instanceof RangeFieldGroup) {
					((RangeFieldGroup) group).setFifthInputHighlighted(isFiltered(conditions, ((InputField) group.getInputs().elementAt(4)).getCondition()));
					((RangeFieldGroup) group).setSixthInputHighlighted(isFiltered(conditions, ((InputField) group.getInputs().elementAt(5)).getCondition()));
				}
			}
		}
	}

	/**
	 * Offers emission for the current record or the selected rows, in this section
	 * and in the sections of its filter columns that reference a person table.
	 * With {@code direct}, the first candidate is used without showing a menu.
	 */
	public void showAssignMenu(boolean direct) {
		// Mode 3 with no selected page keys does nothing and plays no sound.
		if(mode == 1 || (mode == 3 && selection2.getPageKeys().size() > 0)) {
			Vector entries= new Vector();
			Vector tables= new Vector();
			Vector fields= new Vector();
			// The three vectors are parallel by index. A null field means the chosen keys belong
			// to this section and are used as they are.
			if(containsDeclaration(source, 3) && SectionChecks.hasMatchingEntries(source)) {
				entries.add(source.getTableName());
				tables.add(source);
				fields.add(null);
			}
			for(FilterColumn column: (Vector<FilterColumn>) source.getFilterColumns()) {
				if(containsDeclaration(column.table, 3) && SectionChecks.hasMatchingEntries(column.table)) {
					entries.add(column.title);
					tables.add(column.table);
					fields.add(column.key);
				}
			}

			if(entries.size() > 0) {
				if(direct) {
					Vector rows;
					if(mode == 1) {
						rows= new Vector();
						rows.add((LongValue) selection.elementAt(0));
					} else rows= selection2.getPageKeys();
					Vector entries2;
					if(fields.elementAt(0) == null)
						entries2= rows;
					else {
						// For a filter column, the keys of the referenced section are looked up
						// through the column's key field.
						Vector entries3= new Vector();
						entries3.add(new FilterNode(new FilterCondition((Field) fields.elementAt(0)), rows));
						entries2= DatabaseSession.getInstance().queryUnsorted((Section) tables.elementAt(0), entries3);
					}
					EmissionDialog.openEmissionDialog((Section) tables.elementAt(0), entries2);
				} else {
					PopupMenuPanel menu= new PopupMenuPanel();
					for(int i= 0; i<entries.size(); i++) {
						// The index is copied into a final variable so each menu item's lambda
						// keeps its own position.
						final int k= i;
						menu.addChild(new ActionMenuItem(null, (String) entries.elementAt(i), e -> {
							Vector selection1;
							// The record or page keys are read when the item is chosen, not when
							// the menu is built.
							if(mode == 1) {
								selection1= new Vector();
								selection1.add((LongValue) selection.elementAt(0));
							} else selection1= selection2.getPageKeys();
							Vector entries1;
							if(fields.elementAt(k) == null) entries1= selection1;
							else {
								Vector entries2= new Vector();
								entries2.add(new FilterNode(new FilterCondition((Field) fields.elementAt(k)), selection1));
								entries1= DatabaseSession.getInstance().queryUnsorted((Section) tables.elementAt(k), entries2);
							}
							EmissionDialog.openEmissionDialog((Section) tables.elementAt(k), entries1);
						}));
					}
					menu.showAt(panel.getHeader().selectionListener, 10, 10);
				}
			} else SpeechUtil.playSound("mal.wav");
		}
	}

	/**
	 * Recursively checks whether a section, or any of its related sections (up to
	 * {@code depth} levels deep), has a list field that references a person table.
	 *
	 * @param source1 the section to inspect
	 * @param depth   maximum recursion depth
	 * @return {@code true} if such a field is found within the section or any
	 *         section it references within the allowed depth
	 */
	public boolean containsDeclaration(Section source1, int depth) {
		for(Field field: (Vector<Field>) source1.getFields())
			if(field instanceof ListField && ((ListField) field).getSource() instanceof PersonaTable) return true;
		// The depth bounds the recursion and also stops cycles between sections. Depth 3 checks
		// this section, the sections its list fields point to, and the sections those point to.
		if(depth > 1) {
			for(Field field: (Vector<Field>) source1.getFields())
				if(field instanceof ListField && ((ListField) field).getSource() instanceof Section && containsDeclaration((Section) ((ListField) field).getSource(), depth-1))
					return true;
		}
		return false;
	}

	/**
	 * Asks for a sort key, a direction and a first code, then renumbers all records
	 * (or only the selected ones) of the current section on a background thread.
	 */
	public void renumber() {
		// Base tables require the account chooser to be ready before renumbering.
		if(source instanceof BaseTable && !controller.isReady())
			Dialogs.showError(Messages.format("selecciona1", new String[] { ((BaseTable) source).getTablaColumn().getDisplayName() }));
		else if(Dialogs.confirmDelicateAction(Messages.get("advertenciaRenumerar")) == 0) {
			HashSet selected= null;

			// Selected stays null for "all records" unless mode 3 has selected page keys.
			if(mode == 3) {
				Vector sample= selection2.getPageKeys();
				if(!sample.isEmpty()) {
					selected= new HashSet();
					for(LongValue key: (Vector<LongValue>) sample)
						selected.add(key.getValue5());
				}
			}

			Vector keys= new Vector();
			Vector order= new Vector();
			PickerField picker= new PickerField(source, false, false, false);
			// The first image or check field becomes the preselected sort key.
			for(Field field: (Vector<Field>) source.getFields()) {
				if(field instanceof ImageField || field instanceof CheckField) {
					picker.setSelected(new FilterCondition(field));
					break;
				}
			}
			RadioButtonField ascending= new RadioButtonField(Messages.get("ascendente"));
			RadioButtonField descending= new RadioButtonField(Messages.get("descendente"));
			ButtonGroup grupo= new ButtonGroup();
			grupo.add(ascending.getRadioButton());
			grupo.add(descending.getRadioButton());
			ascending.setSelected(true);
			IntegerField number= new IntegerField(9);
			number.setValue(new IntValue(1));

			WatermarkedPanel panel1= new WatermarkedPanel();
			panel1.setLayout(new GridBagLayout());
			panel1.addChild(new HelpLabel(selected == null ? Messages.get("todo") : Messages.get("fichas")+": "+selected.size()), new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(picker.getContainer(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(ascending, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(descending, new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(new HelpLabel(Messages.get("primerCodigo")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(number.getInput(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			int result;
			do {
				result= Dialogs.confirmMessageIn(panel1, Messages.get("renumerar"));
			} while(result == 0 && (picker.getSelected() == null || number.readNumber().getInteger() <= 0));
			if(result == 0) {
				keys.add(picker.getSelected());
				order.add(ascending.isSelected() ? SortOrder.ASCENDING : SortOrder.DESCENDING);
				// The auxiliary field is added as an ascending second key, so records with equal
				// sort values get a fixed order.
				keys.add(new FilterCondition(source.getAuxiliaryField()));
				order.add(SortOrder.ASCENDING);

				ProgressDialog dialog= new ProgressDialog(Messages.get("renumerar"), false, false);
				// The renumbering runs on its own thread and reports to the progress dialog.
				NewIdAssignThread m= new NewIdAssignThread(this, "Renumerar", dialog, keys, order, selected, number);
				m.start();
			}
		}
	}

	/**
	 * Opens the help page for this section, looked up by the section's name.
	 */
	public void openHelp() {
		MenuActions.showHelpForText("t."+source.getName());
	}

	protected void attachItem(Field item) {
		Section section= item.getOwner();
		Vector entries2= new Vector();

		if(mode == 1) {
			if(source instanceof BaseTable) {
				// For base tables the value is prefixed with the account code and a colon, for
				// example code "A1" and value "7" give "A1:7".
				entries2.add(new FilterNode(new FilterCondition(item), new TextValue(controller.getAccount().getCode().getText()+":"+((Value) selection.elementAt(1)).asText())));
			}
			else entries2.add(new FilterNode(new FilterCondition(item), new TextValue(((Value) selection.elementAt(1)).asText())));
		} else {
			Vector entries= table.getCurrentFilter();
			// A modified group or a type 10 node means the filter cannot just be extended. Keys
			// are then resolved with two queries.
			boolean thereIsGroup= table.hasModifiedGroup();
			if(!thereIsGroup)
				for(FilterNode entry: (Vector<FilterNode>) entries)
					if(entry.type == 10) {
						thereIsGroup= true;
						break;
					}

			if(!thereIsGroup) {
				// The filter vector is passed on as it is, so toggling changes the condition
				// objects of its nodes.
				entries2= entries;
				toggleItemInEntries(entries2, item);
			} else {
				Vector keys= DatabaseSession.getInstance().queryUnsorted(source, entries);
				Vector entries3= new Vector();
				entries3.add(new FilterNode(new FilterCondition(item), keys));
				// This finds the records of the item's section whose item field points at the
				// matched keys. The listing then filters them by primary key.
				keys= DatabaseSession.getInstance().queryUnsorted(section, entries3);
				entries2.add(new FilterNode(new FilterCondition(section.getPrimaryKey()), keys));
			}
		}

		if(controller==null)
			MenuActions.showListingFromVector(section, entries2);
		else MenuActions.showListingWithModel(section, entries2, controller.getAccount());
	}

	/**
	 * Nodes without an expression are groups, so the walk goes into their children. In each
	 * condition the conditions, negations and subconditions vectors stay the same length. Adding
	 * the item appends to all three, and a later call with the same item as the last condition
	 * removes it again.
	 */
	private void toggleItemInEntries(Vector target, Field item) {
		for(FilterNode entry: (Vector<FilterNode>) target)
			if(entry.expression == null)
				toggleItemInEntries(entry.children, item);
			else {
				if(entry.expression.criteria.getConditions().size() > 0 && ((ListField) entry.expression.criteria.getConditions().lastElement()).equals(item)) {
					entry.expression.criteria.getConditions().removeElementAt(entry.expression.criteria.getConditions().size()-1);
					entry.expression.criteria.getNegations().removeElementAt(entry.expression.criteria.getNegations().size()-1);
					entry.expression.criteria.getSubConditions().removeElementAt(entry.expression.criteria.getSubConditions().size()-1);
				} else {
					entry.expression.criteria.getConditions().add((ListField) item);
					entry.expression.criteria.getNegations().add(Boolean.valueOf(true));
					entry.expression.criteria.getSubConditions().add(new Vector());
				}
			}
	}

	/**
	 * Builds a key for the current record from the application value, the section
	 * code and the record id, followed by a check value.
	 *
	 * @return the key in row mode, or {@code null} otherwise
	 */
	public String buildKey() {
		String text;
		if(mode == 1) {
			LongValue key= ((LongValue) selection.firstElement());
			// For example, time 5, code 2 and id 42 give "B5F2D42" followed by the check digit of
			// that text.
			text= "B"+Aplicacion.lastActivityTime+"F"+source.code+"D"+key.getValue5();
			text+= CodeGenerator.computeCheckDigit(text);
			return text;
		} else return null;
	}

	/**
	 * Replaces the header's document shortcuts with the latest documents linked to
	 * the current record, then shows the header menu.
	 */
	public void refreshViews() {
		// Old shortcuts are removed first, or they would pile up on each refresh.
		for(SmallActionMenuItem button: (Vector<SmallActionMenuItem>) pending) {
			panel.getHeader().refreshListeners.remove(button);
		}
		pending.clear();

		if(mode == 1) {
			UnionDocumentos sample= UnionDocumentos.findUnionDocumentos(source);
			if(sample != null) {
				FilterList f= new FilterList((ListField) sample.getField(0), Boolean.valueOf(true));
				Vector expressions= new Vector();
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getKeyField(), f));
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getField(10), f));
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getField(11), f));

				Vector filter= new Vector();
				filter.add(new FilterNode(new FilterCondition(sample.getField(1)), (Value) selection.get(0)));
				// At most 10 rows, newest primary key first. Column 0 is the label, and columns 1
				// and 2 are passed to fetchFile.
				Vector data= DatabaseSession.getInstance().queryOrdered(sample, expressions, filter, 10, new FilterCondition(sample.getPrimaryKey()), SortOrder.DESCENDING, false);

				for(Vector entries: (Vector<Vector>) data) {
					SmallActionMenuItem ramt= new SmallActionMenuItem(IconLoader.load("ver.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
											((Value) entries.get(0)).asText(), ev -> {
						DeviceUtils.openFile(FileStorage.fetchFile(((Value) entries.get(1)).asText(), ((Value) entries.get(2)).asText()));
											});
					pending.add(ramt);
					panel.getHeader().refreshListeners.add(ramt);
				}
			}
		}

		// The header menu is shown in every mode, with or without document shortcuts.
		panel.getHeader().cellEditor.configure(panel.getHeader().rowListeners, 10, 10);
	}
}
