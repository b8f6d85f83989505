package com.taltetec.G4100.filter;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/**
 * Condicion. Puede aplicar a un campo o a una transformacion de un campo
 */
public class FilterCondition {

	/**
	 * A condition either targets column through criteria or wraps an operation whose leftOutput is
	 * the inner condition; the constructors accept either.
	 */
	public Field column = null;
	/*
	 * The same field as column, under the names other code reads it by (field: the database and
	 * report code; name: the record menus). Fields cannot be aliased, so every assignment of
	 * column in this class sets both copies too.
	 */
	public Field field = null;
	public Field name = null;
	/** column again, under the names the field widgets (tooltip of the field) and the selection menu read it by; set with field and name. */
	public Field appContext = null, component = null, tableName = null;
	public FilterList criteria;
	public Cell2 operation = null;

	/**
	 * Constructor. Crea una condicion a aplicar a la columna dada
	 */
	public FilterCondition(Field column) {
		this(column, new FilterList());
	}

	/**
	 * Constructor para especificar un criterio
	 */
	public FilterCondition(Field column, FilterList criteria) {
		this(column, criteria, null);
	}

	/**
	 * Constructor para operaciones sobre el campo
	 */
	public FilterCondition(Cell2 operation) {
		this(null, null, operation);
	}

	/**
	 * Constructor para especificar un criterio y una operacion
	 */
	public FilterCondition(Field column, FilterList criteria, Cell2 operation) {
		this.column = column;
		this.field = column;
		this.name = column;
		appContext = component = tableName = column;
		this.criteria = criteria;
		this.operation = operation;
	}

	/**
	 * Reconstruye la condicion a partir de su representacion textual
	 */
	public FilterCondition(Section defaultTable, TextValue text) {
		operation = null;
		// Format read here: cod[0] is a column label, "-CIEI-", "id" or "cod". Each later "::"
		// segment is caption##label##flag, for example "precio::Articulos##id_familia##no".
		String[] cod = text.getText().split("::");
		Section lastTable = null;
		criteria = new FilterList();
		for (int i = 1; i < cod.length; i++) {
			String[] aux = cod[i].split("##");
			Vector defs = defaultTable.context.sessionHelper.getAll();

			for (Object aDef : defs) {
				Section table = (Section) aDef;
				// Segments whose caption matches no table add nothing, which keeps the three
				// criteria vectors in step.
				if (table.getCaption().equals(aux[0])) {
					Vector items = table.getItems();
					int before = criteria.getConditions().size();
					for (Object item : items) {
						Field item1 = (Field) item;
						if (item1.getLabel().equals(aux[1])) {
							criteria.getConditions().add((ListField) item1);
							break;
						}
					}
					if (criteria.getConditions().size() == before) {
						break;
					}
					// A step is negated when the flag is "si" or equals the caption of the field's
					// source table. lastTable comes from the last matched segment: the
					// source table if negated, the owner otherwise.
					if (aux[2].equals("si") || aux[2].equals(((Section) ((ListField) criteria.getConditions().lastElement()).getSource()).getCaption())) {
						criteria.getNegations().add(true);
						lastTable = (Section) ((ListField) criteria.getConditions().lastElement()).getSource();
					} else {
						criteria.getNegations().add(false);
						lastTable = ((ListField) criteria.getConditions().lastElement()).getOwner();
					}

					// An empty sub-condition list per criterion keeps subConditions the same
					// length as conditions and negations.
					criteria.getSubConditions().add(new Vector());
					break;
				}
			}

		}
		
		// With no matched segment, the column is resolved against the default table.
		if (lastTable == null) {
			lastTable = defaultTable;
		}
		
		// "-CIEI-" yields a kind 14 operation wrapping a condition on lastTable's helper field
		// with the parsed criteria. The outer condition then keeps no criteria or column.
		if (cod[0].equals("-CIEI-")) {
			
			column = null;
			operation = new Cell2(14);
			operation.leftOutput = new FilterCondition(lastTable.getHelper(), criteria);
			
			criteria = null;
			
		} else if (cod[0].equals("id")) {
			column = lastTable.getHelper();
		} else if ((lastTable instanceof AttachmentBaseTable) && cod[0].equals("cod")) {
			column = ((AttachmentBaseTable)lastTable).getAuxiliaryField();
		} else {
			// If no label matches, column stays null.
			for (Object anItem : lastTable.getItems()) {
				Field item = (Field) anItem;
				if (item.getLabel().equals(cod[0])) {
					column = item;
					break;
				}
			}
		}
		field = column;
		name = column;
		appContext = component = tableName = column;

	}

	/**
	 * test equality
	 */
	@Override
	public boolean equals(Object value) {
		// Operations of equal kind decide by their leftOutput. Otherwise both columns must be
		// non-null and equal, and the criteria are compared.
		if (value instanceof FilterCondition) {
			if (operation != null && ((FilterCondition)value).operation != null && operation.kind == ((FilterCondition)value).operation.kind) {
				if (operation.leftOutput != null) {
					return operation.leftOutput.equals(((FilterCondition)value).operation.leftOutput);
				} else if (((FilterCondition)value).operation.leftOutput == null){
					return true;
				}
			}
			if (column != null && ((FilterCondition)value).column != null) {
				if (!column.equals(((FilterCondition)value).column)) {
					return false;
				} else {
					return criteria.equals(((FilterCondition)value).criteria);
				}
	
			} else {
	
				return false;
			}
	
		} else {
	
			return false;
		}
	}

	/**
	 * test equality of intent
	 */
	public boolean sameAs(FilterCondition value) {
		if (value == null) {
			return false;
		}
		if (operation != null && value.operation != null && operation.kind == value.operation.kind) {
			if (operation.leftOutput != null) {
				return operation.leftOutput.sameAs(value.operation.leftOutput);
			} else if (value.operation.leftOutput == null){
				return true;
			}
		}
		if (column != null && value.column != null) {
			if (!column.isEquivalentTo(value.column)) {
				return false;
			} else {
				return criteria.equals(value.criteria);
			}

		} else {

			return false;
		}
	}

	/**
	 * Inverse of the text constructor. For kind 14 the inner criteria are borrowed into
	 * this.criteria while writing and reset to null afterwards. Any other column-less condition
	 * gives empty text.
	 */
	public TextValue toValue() {
		if (column == null) {
			String stringRep = "";
			if (operation != null && operation.kind == 14) {
				StringBuilder sb = new StringBuilder("-CIEI-");
				criteria = operation.leftOutput.criteria;
				if (criteria != null) {
					for (int i = 0; i < criteria.getConditions().size(); i++) {
						sb.append("::");
						sb.append(((ListField)criteria.getConditions().elementAt(i)).getOwner().getCaption()).append("##");
						sb.append(((ListField)criteria.getConditions().elementAt(i)).getLabel()).append("##");
						sb.append(((Boolean)criteria.getNegations().elementAt(i)).booleanValue() ? "si" : "no");
					}
				}
				criteria = null;
				
				stringRep = sb.toString();
				
			}
			return new TextValue(stringRep);
		}

		// Each step is written with its owner caption, and "si" marks a negated step. For example,
		// column precio plus one non-negated step gives "precio::Articulos##id_familia##no".
		StringBuilder sb = new StringBuilder(column.getLabel());
		if (criteria != null) {
			for (int i = 0; i < criteria.getConditions().size(); i++) {
				sb.append("::");
				sb.append(((ListField)criteria.getConditions().elementAt(i)).getOwner().getCaption()).append("##");
				sb.append(((ListField)criteria.getConditions().elementAt(i)).getLabel()).append("##");
				sb.append(((Boolean)criteria.getNegations().elementAt(i)).booleanValue() ? "si" : "no");
			}
		}

		return new TextValue(sb.toString());
	}

	/**
	 * Operation kinds add a localized suffix to the inner label. Unknown kinds keep the column
	 * name.
	 */
	public String toLabel() {
		StringBuilder sb = new StringBuilder();
		if (column != null) {
			sb = new StringBuilder(column.getDisplayName());
		}
		if (operation != null) {
			String res;
			switch (operation.kind) {
			case 6:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("mes") + "/" + Messages.get("anio") + ")");
				break;
			case 7:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("anio") + ")");
				break;
			case 9:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("TAM") + " " + Messages.get("mes") + ")");
				break;
			case 10:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("dia") + ")");
				break;
			case 11:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("mes") + ")");
				break;
			case 12:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + operation.leftInput.getLabel() + ")");
				break;
			case 13:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("hora") + ")");
				break;
			case 14:
				// Drops the last two characters of the inner label before appending "CIEI"; a
				// label of two characters or fewer leaves just "CIEI".
				res = operation.leftOutput.toLabel();
				if (res.length() > 2) {
					res = res.substring(0, res.length() - 2);
				} else {
					res = "";
				}
				sb = new StringBuilder(res + "CIEI");
				break;
			case 15:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("semana") + "/" + Messages.get("anio") + ")");
				break;
			case 16:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("TAM") + " " + Messages.get("semana") + ")");
				break;
			case 17:
				sb = new StringBuilder(operation.leftOutput.toLabel() + " (" + Messages.get("diasSemana") + ")");
				break;
			default:
				break;	
			}
		} else {
			// Needs non-null criteria. Each step is inserted at the front, so the last step reads
			// first. Negated steps use the field name; the others use the title of every matching
			// action on the source table.
			for (int i = 0; i < criteria.getConditions().size(); i++) {
				if ((Boolean)criteria.getNegations().elementAt(i)) {
					sb.insert(0, ((ListField)criteria.getConditions().elementAt(i)).getDisplayName() + " - ");
				} else {
					Vector actions = ((Section)((ListField)criteria.getConditions().elementAt(i)).getSource()).getActions();
					for (int j = 0; j < actions.size(); j++) {
						if (((FilterColumn)actions.elementAt(j)).key.equals(criteria.getConditions().elementAt(i))) {
							sb.insert(0, ((FilterColumn)actions.elementAt(j)).title + " - ");
						}
					}
				}
			}
		}
		return sb.toString();
	}

	public FilterCondition copy() {
		// The column is shared, while criteria and operation are duplicated.
		return new FilterCondition(column, criteria != null ? criteria.copy() : null, operation != null ? operation.duplicate() : null);
	}

	/**
	 * Appends the given steps after this one's. With exactly one step, everything from the first
	 * index whose table equals its owner is cut. For example, [A,B] plus C owned by B's table
	 * gives [A].
	 */
	public FilterCondition withCriteria(FilterList criteria) {
		FilterList newList = this.criteria.copy();
		for (int i = 0; i < criteria.getConditions().size(); i++) {
			newList.conditions.add((ListField)criteria.getConditions().elementAt(i));
			newList.negations.add((Boolean)criteria.getNegations().elementAt(i));
			newList.subConditions.add((Vector)criteria.getSubConditions().elementAt(i));
		}
		
		if (criteria.conditions.size() == 1) {
			Section table = ((ListField)criteria.conditions.firstElement()).getOwner();
			for (int i = 0; i < newList.conditions.size(); i++) {
				if (newList.getTableAt(i).equals(table)) {
					while (newList.negations.size() > i) {
						newList.negations.removeElementAt(newList.negations.size() - 1);
						newList.conditions.removeElementAt(newList.conditions.size() - 1);
						newList.subConditions.removeElementAt(newList.subConditions.size() - 1);
					}
					break;
				}
			}
		}
		return new FilterCondition(column, newList, operation);
	}

	/**
	 * Despite the name, returns true when some step is non-negated. Kind 14 defers to the inner
	 * condition.
	 */
	public boolean hasNegatedCriterion() {
		if (operation != null && operation.kind == 14) {
			return operation.leftOutput.hasNegatedCriterion();
		}
		if (criteria != null) {
			return criteria.hasNonNegated();
		} else {
			return false;
		}
	}

	/**
	 * Owner of the last non-negated step, or null if there is none.
	 */
	public Section getLastTable() {
		Section table = null;
		if (criteria != null) {
			for (int i = criteria.getConditions().size() - 1; i >= 0; i--) {
				if (!(Boolean)criteria.getNegations().elementAt(i)) {
					table = ((ListField)criteria.getConditions().elementAt(i)).getOwner();
					break;
				}
			}
		}
		return table;
	}

	/**
	 * Removes trailing steps up to and including the last non-negated one; if all are negated the
	 * list ends empty. The operation is not carried over.
	 */
	public FilterCondition withoutLast() {
		FilterCondition newCond = new FilterCondition(column);
		newCond.criteria = criteria.copy();
		for (int i = criteria.getConditions().size() - 1; i >= 0; i--) {
			newCond.criteria.getConditions().removeElementAt(i);
			newCond.criteria.getNegations().removeElementAt(i);
			newCond.criteria.getSubConditions().removeElementAt(i);
			if (!(Boolean)criteria.getNegations().elementAt(i)) {
				break;
			}
		}
		return newCond;
	}

	/**
	 * Works on a copy of node. Walks the steps backwards with flipped negation, stopping after the
	 * first non-negated step, which is added as negated.
	 */
	public FilterNode appendTo(FilterNode node) {
		node = node.copy();
		for (int i = criteria.getConditions().size() - 1; i >= 0; i--) {
			if (!(Boolean)criteria.getNegations().elementAt(i)) {
				node.expression.criteria.getConditions().add((ListField)criteria.getConditions().elementAt(i));
				node.expression.criteria.getNegations().add(true);
				node.expression.criteria.getSubConditions().add((Vector)criteria.getSubConditions().elementAt(i));
				break;
			} else {
				node.expression.criteria.getConditions().add((ListField)criteria.getConditions().elementAt(i));
				node.expression.criteria.getNegations().add(false);
				node.expression.criteria.getSubConditions().add((Vector)criteria.getSubConditions().elementAt(i));
			}
		}
		return node;
	}

	/**
	 * Conditions wrapping an operation check only their inner condition; otherwise column must be
	 * non-null.
	 */
	public boolean involves(Field field) {
		if (operation != null) {
			if (operation.leftOutput != null) {
				return operation.leftOutput.involves(field);
			} else {
				return false;
			}
		} else {
			if (criteria.getConditions().contains(field)) {
				return true;
			} else {
				return column.equals(field);
			}
		}
	}

	/**
	 * True when any step field or the column is filterable.
	 */
	public boolean hasRequiredColumn() {
		if (operation != null) {
			if (operation.leftOutput != null) {
				return operation.leftOutput.hasRequiredColumn();
			} else {
				return false;
			}
		} else {
			for (Object aCriteria : criteria.getConditions()) {
				Field lis = (Field) aCriteria;
				if (lis.isFilterable()) {
					return true;
				}
			}
			return column.isFilterable();
		}
	}

	@Override
	public Object clone() {
		// Returns a deep copy via copy() without calling super.clone.
		return copy();
	}
	

	/** The text shown for the condition, as toLabel. */
	public String getLabel() {
		return toLabel();
	}

	/** The condition in its stored text form, as toValue. */
	public TextValue getNameValue() {
		return toValue();
	}

	/** Whether the condition reaches the given field, as involves. */
	public boolean refersTo(Field field) {
		return involves(field);
	}

	/**
	 * Whether a report must blank this column: some field on its path is hidden from the user's
	 * role, as hasRequiredColumn.
	 */
	public boolean isBlanked() {
		return hasRequiredColumn();
	}

	/**
	 * Whether a report reads this column from its second, one-to-many query: the path has a
	 * non-negated step, as hasNegatedCriterion.
	 */
	public boolean isSecondary() {
		return hasNegatedCriterion();
	}

	/** hasNegatedCriterion() under the name the database code uses: the condition's path needs GROUP BY. */
	public boolean requiresGroupBy() {
		return hasNegatedCriterion();
	}

	/** True when the condition's saved text no longer resolves to a column or an operation of its table. */
	public boolean isInvalid() {
		return column == null && operation == null;
	}

	/**
	 * Whether this condition reaches its column through the given link field, or is on that field
	 * itself: a saved distribution's column that follows the record window's link.
	 */
	public boolean references(ListField link) {
		if (link == null) return false;
		if (link.equals(column)) return true;
		return criteria != null && criteria.getConditions().contains(link);
	}

	/** toLabel() under the names the aggregate panel and the list columns show the condition by. */
	public String getName() {
		return toLabel();
	}

	public String getColumnName() {
		return toLabel();
	}

	/** toValue() (the stored text form) under the names the saved views store and the formula editor inserts it by. */
	public TextValue getValue() {
		return toValue();
	}

	public TextValue getFieldName() {
		return toValue();
	}

	/** involves(Field) under the name the line listing tests its link column by. */
	public boolean matches(Field field) {
		return involves(field);
	}

	/** hasRequiredColumn() under the name the listings leave hidden columns out by. */
	public boolean isExcluded() {
		return hasRequiredColumn();
	}

	/** The column the condition is on. */
	public Field getColumn() {
		return column;
	}

	/**
	 * The condition's stored text form (toValue()), as the text templates name a variable by: the
	 * mail composer reads each <span var='...'> back with the (Section, TextValue) constructor.
	 */
	public String getKey() {
		return toValue().asText();
	}
}
