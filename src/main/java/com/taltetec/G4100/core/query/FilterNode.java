/*
 * Node of a filter tree. Leaf nodes pair a FilterCondition with a Value under an integer type
 * code, while nodes built through the int constructor with type 6, 7 or 15 hold child nodes in a
 * Vector. equals compares trees structurally, copy and copyAll duplicate them recursively, and
 * anyRequiresParam searches a whole tree.
 */
package com.taltetec.G4100.core.query;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.Iterator;
import java.util.Vector;

public class FilterNode {

	public int type;
	public Value value;
	public FilterCondition expression;
	public Vector children;

	public FilterNode(FilterCondition expression, Value value) {
		this.expression = expression;
		this.value = value;
		this.type = 0;
	}

	public FilterNode(FilterCondition expression, Value value, int type) {
		this.expression = expression;
		this.value = value;
		this.type = type;
	}

	public FilterNode(FilterCondition expression, Vector ids) {
		this(expression, ids, false);
	}

	/**
	 * Type is 16 when geo is set, otherwise 10; every element of ids must be a LongValue or the
	 * cast throws.
	 */
	public FilterNode(FilterCondition expression, Vector ids, boolean geo) {
		this.expression = expression;
		if (geo)
			this.type = 16;
		else
			this.type = 10;
		// joins the ids as a comma separated list
		StringBuilder t = new StringBuilder();
		for (Iterator i = ids.iterator(); i.hasNext();)
			t.append(((LongValue) i.next()).getLong()).append(", ");
		// Drops the trailing separator: ids 3, 5, 8 build "3, 5, 8, " and end as "3, 5, 8"; with
		// no ids nothing is appended, so nothing is trimmed.
		String s = t.toString();
		if (s.endsWith(", ")) {
			s = s.substring(0, s.length() - 2);
		}
		this.value = new TextValue(s);
	}

	public FilterNode(int type) {
		this.type = type;
		// group node types hold child nodes
		if (type == 6 || type == 7 || type == 15)
			this.children = new Vector();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof FilterNode))
			return false;
		if (((FilterNode) o).type != this.type)
			return false;
		// Group types compare children pairwise in order, so the same children in another order
		// are unequal; type 12 compares only expressions; other types compare both expression and
		// value.
		switch (this.type) {
		case 6:
		case 7:
		case 15:
			if (this.children.size() != ((FilterNode) o).children.size())
				return false;
			for (int i = 0; i < this.children.size(); i++)
				if (!((FilterNode) this.children.elementAt(i)).equals(((FilterNode) o).children.elementAt(i)))
					return false;
			return true;
		case 12:
			return ((FilterNode) o).expression.equals(this.expression);
		default:
			return ((FilterNode) o).expression.equals(this.expression) && ((FilterNode) o).value.equals(this.value);
		}
	}

	/**
	 * Expression and children are copied deeply, but the copy shares this node's value object.
	 */
	public FilterNode copy() {
		FilterNode c = new FilterNode(this.type);
		if (this.expression != null)
			c.expression = this.expression.copy();
		if (this.children != null)
			c.children = FilterNode.copyAll(this.children);
		if (this.value != null)
			c.value = this.value;
		return c;
	}

	public static Vector copyAll(Vector v) {
		Vector c = new Vector();
		for (Iterator i = v.iterator(); i.hasNext();)
			c.add(((FilterNode) i.next()).copy());
		return c;
	}

	/**
	 * Depth-first: true as soon as any node or descendant has an expression whose
	 * hasNegatedCriterion is true.
	 */
	public static boolean anyRequiresParam(Vector v) {
		for (Iterator i = v.iterator(); i.hasNext();) {
			FilterNode existing = (FilterNode) i.next();
			if (existing.expression != null && existing.expression.hasNegatedCriterion())
				return true;
			if (existing.children != null && FilterNode.anyRequiresParam(existing.children))
				return true;
		}
		return false;
	}

	@Override
	public Object clone() {
		return this.copy();
	}

}
