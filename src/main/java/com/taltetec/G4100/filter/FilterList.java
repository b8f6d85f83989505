package com.taltetec.G4100.filter;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.DiscriminatedTable;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

/**
 * Condiciones (campos ListField de las tablas relacionadas)
 */
public class FilterList {
	/**
	 * Parallel vectors: index i holds one step's field, its negation flag and its sub-condition
	 * nodes. All three must always be the same length.
	 */
	Vector conditions;
	Vector negations;
	Vector subConditions;

	public FilterList() {
		super();
		conditions = new Vector();
		negations = new Vector();
		subConditions = new Vector();
	}

	/**
	 * Vectors are kept, not copied, and one empty sub list is made per negation.
	 */
	public FilterList(Vector conditions, Vector negations) {
		super();
		this.conditions = conditions;
		this.negations = negations;
		subConditions = new Vector();
		for (Object ignored : negations) {
			subConditions.add(new Vector());
		}
	}

	public FilterList(Vector conditions, Vector negations, Vector subConditions) {
		super();
		this.conditions = conditions;
		this.negations = negations;
		this.subConditions = subConditions;
	}

	public FilterList(ListField listField, Boolean boolean1) {
		this();
		addCriterion(listField, boolean1);
	}

	public Vector getConditions() {
		return conditions;
	}

	public Vector getNegations() {
		return negations;
	}

	public Section getTableAt(int i) {
		// A negated step leads to the field's source table, a non-negated one to its owner.
		if ((Boolean)negations.elementAt(i)) {
			return (Section)((ListField)conditions.elementAt(i)).getSource();
		} else {
			return ((ListField)conditions.elementAt(i)).getOwner();
		}
	}

	public Vector getSubConditions() {
		return subConditions;
	}

	/**
	 * test equality
	 */
	@Override
	public boolean equals(Object value) {
		// Sub-condition lists are compared only by size, not by content.
		if (value instanceof FilterList) {
			if(((FilterList)value).conditions.size() == conditions.size()) {
				for (int i = 0; i < conditions.size(); i++) {
					if (!((ListField)((FilterList)value).conditions.elementAt(i)).equals(conditions.elementAt(i))) {
						return false;
					} else if (!((Boolean)((FilterList)value).negations.elementAt(i)).equals(negations.elementAt(i))) {
						return false;
					} else if(((Vector)((FilterList)value).subConditions.elementAt(i)).size() != ((Vector)subConditions.elementAt(i)).size()) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException on an empty list.
	 */
	public FilterList copyWithoutFirst() {
		FilterList copy = copy();
		copy.conditions.removeElementAt(0);
		copy.negations.removeElementAt(0);
		copy.subConditions.removeElementAt(0);
		return copy;
	}

	public void addCriterion(ListField listField, Boolean boolean1) {
		addCriterionWithNested(listField, boolean1, new Vector());
	}

	public void addCriterionWithNested(ListField listField, Boolean boolean1, Vector subConditions) {
		// The discrimination filter copies the steps as they stand before this insertion. The
		// passed vector is modified and stored, not copied.
		if ((listField.getOwner() instanceof DiscriminatedTable) && (listField == ((DiscriminatedTable)listField.getOwner()).parentKey)) {
			subConditions.add(new FilterNode(new FilterCondition(((DiscriminatedTable)listField.getOwner()).getDiscriminationColumn(), copy()), new TextValue(((Section)listField.getSource()).getCaption())));
		}
		// New steps go to the front, so the path is built from its far end.
		conditions.insertElementAt(listField, 0);
		negations.insertElementAt(boolean1, 0);
		this.subConditions.insertElementAt(subConditions, 0);
	}

	public FilterList copy() {
		// Each level's vectors are cloned, but the nodes inside sub lists are shared.
		Vector sub = new Vector();
		for (Object subCondition : subConditions) {
			sub.add(((Vector) subCondition).clone());
		}
		return new FilterList((Vector) conditions.clone(), (Vector) negations.clone(), sub);
	}

	// chequea si alguna de las condiciones NO es una relacion negativa
	public boolean hasNonNegated() {
		for (Object negation : negations) {
			if (!(Boolean) negation) {
				return true;
			}
		}
		return false;

	}

	@Override
	public Object clone() {
		return copy();
	}

	/** Adds a step at the front of the path, as addCriterion. */
	public void addJoin(ListField listField, Boolean negated) {
		addCriterion(listField, negated);
	}

	/** Adds a step at the front of the path, as addCriterion. */
	public void add(ListField listField, Boolean negated) {
		addCriterion(listField, negated);
	}

	/** The path's fields, as getConditions. */
	public Vector getItems() {
		return getConditions();
	}

	/** The table reached at step i, as getTableAt. */
	public Section getTable(int i) {
		return getTableAt(i);
	}

	/** Adds a step at the front of the path, as addCriterion. */
	public void addCondition(ListField listField, Boolean negated) {
		addCriterion(listField, negated);
	}

	/** Adds a step with its own sub-conditions at the front of the path, as addCriterionWithNested. */
	public void addCondition(ListField listField, Boolean negated, Vector subConditions) {
		addCriterionWithNested(listField, negated, subConditions);
	}

	/** The path's fields, as getConditions. */
	public Vector getElements() {
		return getConditions();
	}

	/** The path's fields, as getConditions. */
	public Vector getFields() {
		return getConditions();
	}

	/** The path's fields, as getConditions. */
	public Vector getValues() {
		return getConditions();
	}

	/** The sub-condition nodes of each step, as getSubConditions. */
	public Vector getFilters() {
		return getSubConditions();
	}

	/** The number of steps in the path. */
	public int size() {
		return conditions.size();
	}

	/** The path without its first step, as copyWithoutFirst. */
	public FilterList getParent() {
		return copyWithoutFirst();
	}

	/**
	 * hasNonNegated() under the name the database code uses: a path with a non-negated step joins
	 * one row to many, so the query must group by the record id.
	 */
	public boolean requiresGroupBy() {
		return hasNonNegated();
	}

	/**
	 * hasNonNegated() under the name the record window's restore tests a one-step path by: only a
	 * step into a related table's rows (one to many, whose changes the log keeps against this
	 * record) can be restored from this record's log.
	 */
	public boolean isEquality() {
		return hasNonNegated();
	}
}
