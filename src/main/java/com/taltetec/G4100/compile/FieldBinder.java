package com.taltetec.G4100.compile;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.DatePresetPanel;
import com.taltetec.G4100.ui.panels.CheckMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * One filter group of a {@link FilterPanel}: a free-text box on the section's description field
 * and one filter control per field the user picks from the group's field menu. The controls'
 * contents are kept as the stored-filter lines (field, token), the same lines FormulaBuilder
 * reads back, and turned into filter nodes by the same rules, so a stored filter and the live
 * one select the same records.
 */
@SuppressWarnings("serial")
public class FieldBinder extends WatermarkedPanel {

	/** Parts of a range token ("from@@to@@flag"), as FormulaBuilder splits them. */
	static final String TOKEN_SEPARATOR = "@@";

	final Section section;
	/** Keyboard listener handed to every control of the group. */
	final KeyListener keyListener;
	/** Whether the group belongs to an export filter (kept for the panel that owns it). */
	final boolean exportFilter;
	/**
	 * Conditions of the group: the first is the free-text box's, each later one that of the
	 * control at the same position less one in rows.
	 */
	Vector bindings = new Vector();
	/** The filter control panels, one per condition after the first. */
	Vector rows = new Vector();
	/** The record picker of the window; new controls on its table start on its record. */
	AccountChooser anchor = null;
	Vector focusListeners = new Vector();
	/** Grid that lays out the controls. */
	GroupGrid model;
	/** Menu of the fields the group can filter on. */
	PopupMenuPanel model2 = new PopupMenuPanel();
	/** Free-text box, matched against the section's description field. */
	TextFieldPanel input = new TextFieldPanel(40);
	/** Nodes handed in from outside the panel (addEntries), applied along with the controls. */
	Vector entries = new Vector();
	/** Field menu entries, beside the condition each one toggles. */
	Vector menuItems = new Vector();
	Vector menuConditions = new Vector();

	/** The grid the controls are laid out in; loadRows lays out the given groups of panels again. */
	static class GroupGrid extends ResultGridPanel {
		GroupGrid(Vector components) {
			super(components, 2);
		}

		void loadRows(Vector components) {
			buildLayout(components, 2, null);
			getPanel().revalidate();
			getPanel().repaint();
		}
	}

	public FieldBinder(Section section, KeyListener keyListener, boolean exportFilter) {
		this.section = section;
		this.keyListener = keyListener;
		this.exportFilter = exportFilter;
		bindings.add(new FilterCondition(section.getDescriptionField()));
		if (keyListener != null) input.addKeyListener7(keyListener);

		RowToggleListener toggler = new RowToggleListener(this);
		for (Field field : (Vector<Field>) section.getFields()) {
			if (!isFilterable(field) || field.equals(section.getDescriptionField())) continue;
			FilterCondition condition = new FilterCondition(field);
			CheckMenuItem item = new CheckMenuItem(field.getDisplayName(), null);
			item.addListener(e -> {
				toggler.handle(new FilterItem(condition), null);
				updateMenu();
			});
			menuConditions.add(condition);
			menuItems.add(item);
			model2.addChild(item);
		}

		Vector groups = new Vector();
		groups.add(rows);
		groups.add(new Vector());
		model = new GroupGrid(groups);
		setLayout2(new BorderLayout());
		addChild(input, BorderLayout.NORTH);
		addChild(model, BorderLayout.CENTER);
	}

	/** Whether ElementFactory.createReadOnlyElement has a control for the field's type. */
	static boolean isFilterable(Field field) {
		return !(field instanceof IdField) && (field instanceof LookupField || field instanceof ListField || field instanceof ImageField
				|| field instanceof CheckField || field instanceof TextField || field instanceof RelationField || field instanceof DecimalField
				|| field instanceof NumberField || field instanceof ReferenceField || field instanceof DateField || field instanceof CodeField
				|| field instanceof JoinField);
	}

	/** Ticks the field menu entries whose condition has a control in the group. */
	void updateMenu() {
		for (int i = 0; i < menuItems.size(); i++)
			((CheckMenuItem) menuItems.elementAt(i)).setSelected(bindings.indexOf(menuConditions.elementAt(i)) > 0);
	}

	/** Lays the controls out again after rows changed. */
	void relayout() {
		Vector groups = new Vector();
		groups.add(rows);
		groups.add(new Vector());
		model.loadRows(groups);
		updateMenu();
	}

	/**
	 * The token of one control panel: its controls' texts joined with "@@" (yes/no answers as
	 * "true"/"false", relative dates as their preset code, an unanswered control as ""), trailing
	 * empty parts dropped.
	 */
	static String tokenOf(BasePanel panel) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < panel.getControls().size(); i++) {
			BaseField control = (BaseField) panel.getControls().elementAt(i);
			Value value = control.getValue();
			if (i > 0) token.append(TOKEN_SEPARATOR);
			// A relative date is kept as its preset code, so the filter moves with the day it runs.
			if (control instanceof DatePresetPanel && !((DatePresetPanel) control).getPresetCode().isEmpty())
				token.append(((DatePresetPanel) control).getPresetCode());
			else if (value instanceof BooleanValue) token.append(((BooleanValue) value).getBoolean());
			else if (value != null) token.append(value.asText());
		}
		String text = token.toString();
		while (text.endsWith(TOKEN_SEPARATOR)) text = text.substring(0, text.length() - TOKEN_SEPARATOR.length());
		return text;
	}

	/** The condition a control panel filters on. */
	static FilterCondition conditionOf(BasePanel panel) {
		return ((BaseField) panel.getControls().firstElement()).getContext();
	}

	/** The table a condition's text form is read against: the owner of its first step, or of its column. */
	static Section baseOf(FilterCondition condition) {
		if (condition.criteria != null && condition.criteria.getConditions().size() > 0)
			return ((ListField) condition.criteria.getConditions().firstElement()).getOwner();
		return condition.column.getOwner();
	}

	/** The condition with the path of filters put before its own steps. */
	static FilterCondition prefixed(FilterCondition condition, FilterList filters) {
		if (condition == null || filters == null || filters.getConditions().isEmpty()) return condition;
		FilterList path = filters.copy();
		if (condition.criteria != null) {
			path.getConditions().addAll(condition.criteria.getConditions());
			path.getNegations().addAll(condition.criteria.getNegations());
			path.getSubConditions().addAll(condition.criteria.getSubConditions());
		}
		return new FilterCondition(condition.column, path, condition.operation);
	}

	/** Points every node (and the nodes of its groups) at its condition seen through filters. */
	static void prefixAll(Vector nodes, FilterList filters) {
		for (FilterNode node : (Vector<FilterNode>) nodes) {
			if (node.expression != null) node.expression = prefixed(node.expression, filters);
			if (node.children != null) prefixAll(node.children, filters);
		}
	}

	/**
	 * Filter nodes of the given control panels, built from their tokens by the stored-filter rules
	 * of FormulaBuilder, and seen from the table that filters leads to them from. The flag is
	 * the one collectMatches takes; panels hold no outside nodes, so it changes nothing here.
	 */
	public static Vector buildSteps(Vector panels, FilterList filters, boolean external) {
		Vector result = new Vector();
		NumericValue agent = Aplicacion.connectionState.getRange() != null ? Aplicacion.connectionState.getRange() : new NumericValue(0L);
		for (BasePanel panel : (Vector<BasePanel>) panels) {
			if (panel == null || panel.getControls().isEmpty()) continue;
			String token = tokenOf(panel);
			if (token.isEmpty()) continue;
			FilterCondition condition = conditionOf(panel);
			Vector line = new Vector();
			line.add(condition.toValue());
			line.add(new TextValue(token));
			line.add(new IntValue(1));
			Vector lines = new Vector();
			lines.add(line);
			result.addAll(FormulaBuilder.buildTokenTree(baseOf(condition), lines, agent));
		}
		prefixAll(result, filters);
		return result;
	}

	/**
	 * The group's filter nodes: the free text as "description contains", the controls' nodes and,
	 * when external is set, the nodes handed in from outside with addEntries.
	 */
	public Vector collectMatches(FilterList filters, boolean external) {
		Vector result = new Vector();
		String text = input.getText().trim();
		if (!text.isEmpty()) result.add(new FilterNode(prefixed((FilterCondition) bindings.firstElement(), filters), new TextValue(text), 2));
		result.addAll(buildSteps(rows, filters, external));
		if (external) {
			Vector outside = FilterNode.copyAll(entries);
			prefixAll(outside, filters);
			result.addAll(outside);
		}
		return result;
	}

	/** Whether the free-text box or any control holds something. */
	public boolean hasText() {
		if (!input.getText().trim().isEmpty()) return true;
		for (BasePanel panel : (Vector<BasePanel>) rows)
			if (!tokenOf(panel).isEmpty()) return true;
		return false;
	}

	/** The stored-filter lines of the group: {field, token} for the free text and each control. */
	public Vector toRows() {
		Vector result = new Vector();
		if (!input.getText().trim().isEmpty()) {
			result.add(new Vector());
			((Vector) result.lastElement()).add(((FilterCondition) bindings.firstElement()).toValue());
			((Vector) result.lastElement()).add(new TextValue(input.getText().trim()));
		}
		for (BasePanel panel : (Vector<BasePanel>) rows) {
			result.add(new Vector());
			((Vector) result.lastElement()).add(conditionOf(panel).toValue());
			((Vector) result.lastElement()).add(new TextValue(tokenOf(panel)));
		}
		return result;
	}

	/** Adds a control for the condition (when it has none yet) and returns it; null when the field has no control. */
	BasePanel bind(FilterCondition condition) {
		int i = bindings.indexOf(condition);
		if (i > 0) return (BasePanel) rows.elementAt(i - 1);
		BasePanel panel = ElementFactory.createReadOnlyElement(condition);
		if (panel == null) return null;
		bindings.add(condition);
		rows.add(panel);
		for (BaseField field : (Vector<BaseField>) panel.getControls()) {
			for (FocusListener listener : (Vector<FocusListener>) focusListeners) field.addFocusListener2(listener);
			if (keyListener != null) field.addKeyListener2(keyListener);
		}
		return panel;
	}

	/** Puts a token back into a panel's controls, part by part. */
	static void fillPanel(BasePanel panel, String token) {
		String[] parts = token.split(TOKEN_SEPARATOR);
		for (int i = 0; i < panel.getControls().size() && i < parts.length; i++) {
			BaseField field = (BaseField) panel.getControls().elementAt(i);
			if (field instanceof DatePresetPanel && DatePresetCodes.indexOf(parts[i]) > 0) ((DatePresetPanel) field).selectPreset(DatePresetCodes.indexOf(parts[i]));
			else if (parts[i].equals("true") || parts[i].equals("false")) field.setValue2(new BooleanValue(Boolean.parseBoolean(parts[i])));
			else if (!parts[i].isEmpty()) field.setValue2(new TextValue(parts[i]));
		}
	}

	/** Rebuilds the controls from stored-filter lines {field, token}, as toRows wrote them. */
	public void fillFields(Vector lines) {
		for (Vector line : (Vector<Vector>) lines) {
			FilterCondition condition = new FilterCondition(section, (TextValue) line.elementAt(0));
			String token = ((Value) line.elementAt(1)).asText();
			if (condition.equals(bindings.firstElement())) input.setText(token);
			else {
				BasePanel panel = bind(condition);
				if (panel != null) fillPanel(panel, token);
			}
		}
		relayout();
	}

	/**
	 * Shows the given filter nodes in the group: a node on one condition whose control has a
	 * single part gets that control, holding the node's value; the others are kept as they are
	 * and applied beside the controls.
	 */
	public void reload(Vector nodes) {
		refresh();
		for (FilterNode node : (Vector<FilterNode>) nodes) {
			BasePanel panel = null;
			if (node.expression != null && node.value != null && node.expression.column != null && (node.type == 0 || node.type == 2 || node.type == 5)) {
				if (node.expression.equals(bindings.firstElement()) && node.type == 2) {
					input.setText(node.value.asText());
					continue;
				}
				// A record's key on a list field is not a code to type in its control: it stays a node of its own.
				if (bindings.indexOf(node.expression) < 0 && isFilterable(node.expression.column)
						&& !(node.value instanceof LongValue && node.expression.column instanceof ListField)) {
					panel = ElementFactory.createReadOnlyElement(node.expression);
					if (panel != null && panel.getControls().size() == 1) {
						panel = bind(node.expression);
						((BaseField) panel.getControls().firstElement()).setValue2(node.value);
					} else panel = null;
				}
			}
			if (panel == null) entries.add(node.copy());
		}
		relayout();
	}

	/** Adds nodes applied beside the group's controls (those a filter hands to every group). */
	public void addEntries(Vector nodes) {
		entries.addAll(FilterNode.copyAll(nodes));
	}

	/** Empties the group: no free text, no controls, no outside nodes. */
	public void refresh() {
		input.clear();
		while (bindings.size() > 1) bindings.removeElementAt(bindings.size() - 1);
		rows.clear();
		entries.clear();
		relayout();
	}

	/** Clears the free text and every control's contents, keeping the controls. */
	public void reset() {
		input.clear();
		for (BasePanel panel : (Vector<BasePanel>) rows)
			for (BaseField field : (Vector<BaseField>) panel.getControls()) field.reset();
	}

	/** The group as HTML for the listing headings: one "label: value" line per filled condition. */
	public String toHtml() {
		StringBuilder html = new StringBuilder();
		for (Vector item : (Vector<Vector>) describeFilters())
			html.append("<b>").append(item.elementAt(0)).append("</b>: ").append(item.elementAt(1)).append("<br>");
		if (html.length() > 0) html.insert(0, "<p>").append("</p>");
		return html.toString();
	}

	/** The [label, value] pairs of the filled conditions, for the headings of printed listings. */
	public Vector describeFilters() {
		Vector result = new Vector();
		String text = input.getText().trim();
		if (!text.isEmpty()) {
			result.add(new Vector());
			((Vector) result.lastElement()).add(((FilterCondition) bindings.firstElement()).toLabel());
			((Vector) result.lastElement()).add(text);
		}
		for (BasePanel panel : (Vector<BasePanel>) rows) {
			StringBuilder value = new StringBuilder();
			for (BaseField field : (Vector<BaseField>) panel.getControls()) {
				Value v = field.getValue();
				if (v == null || v.isEmpty2() || (v instanceof BooleanValue && panel.getControls().size() > 1 && !((BooleanValue) v).getBoolean())) continue;
				if (value.length() > 0) value.append(" - ");
				value.append(v instanceof BooleanValue && panel.getControls().size() > 1 ? Messages.get("vacio") : v.getDisplayText());
			}
			if (value.length() == 0) continue;
			result.add(new Vector());
			((Vector) result.lastElement()).add(conditionOf(panel).toLabel());
			((Vector) result.lastElement()).add(value.toString());
		}
		return result;
	}

	/** Sets the window's record picker; controls added later on its table start on its record. */
	public void setSelection(AccountChooser chooser) {
		anchor = chooser;
	}

	/** Puts the keyboard focus in the free-text box. */
	public void activate() {
		input.focus();
	}

	/** Tells the listener when the free text or any control loses focus. */
	public void addFocusListener(FocusListener listener) {
		focusListeners.add(listener);
		input.addFocusListener5(listener);
		for (BasePanel panel : (Vector<BasePanel>) rows)
			for (BaseField field : (Vector<BaseField>) panel.getControls()) field.addFocusListener2(listener);
	}
}
