/*
 * Implements the MySQL side of the abstract database layer by turning table definitions, filter
 * trees and row vectors into SQL text and running it over one JDBC connection. Reads build a
 * SELECT from column expressions, a WHERE tree and a FROM clause in which the main table is always
 * alias p and each joined path gets alias u1, u2 and so on from its position in that query's
 * relatedObjects vector. Inserts, updates and schema changes build statements field by field from
 * each Field subclass, then refresh dependent tables, write the audit log and notify incident
 * handling. Multi-row inserts that assign ids or codes call executeBatch first and flushChanges
 * afterwards.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.IncidentWorkflow;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.EmptyField;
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
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.DiscriminatedTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SortOrder;

/**
 * Works directly on fields it inherits from AbstractDatabase, such as connection, lock2, verbose,
 * logEnabled, subtotals, auditThread, scrollable and firstAttempt. It also calls inherited helpers
 * such as update, query, executeQuery, executeUpdate, buildCondition and writeAuditLog. Sessions
 * made by duplicate are passed to shareWith, so state that helper shares reaches every copy.
 */
public class MysqlDatabase extends AbstractDatabase {

	/*Atributos*/
	String url, database;

	/*Constructores*/

	public MysqlDatabase(String url) {
		// The constructor chain defaults to a persistent, active, non-scrolling session, so this
		// form opens its statement during construction.
		this(url, true);
	}

	public MysqlDatabase(String url, boolean persistent) {
		this(url, persistent, true);
	}

	public MysqlDatabase(String url, boolean persistent, boolean active) {
		this(url, persistent, active, false);
	}

	public MysqlDatabase(String url, boolean persistent, boolean active, boolean scroll) {

		this.url = url;

		scrollable = scroll;

		try {
			// The schema name is the text between the first slash and the first question mark:
			// from "srv:3306/db1?opt=1" it takes "db1". With no question mark, indexOf returns -1,
			// substring throws, the exception is swallowed and database stays null. listTables
			// later passes that null as its catalog.
			database = url.substring(url.indexOf("/") + 1, url.indexOf("?"));
		} catch (Exception e) {}

		// A non-persistent session clears the inherited firstAttempt flag. duplicate always builds
		// its copies this way, whatever this instance was given.
		if (!persistent) {
			firstAttempt = false;
		}

		// Only an active session calls openStatement here; an inactive one is built without it.
		if (active) {
			openStatement();
		}

	}

	/**
	 * Turns MySQL's foreign key checks off for this connection, or back on, so a migration can
	 * load the tables in catalog order without the parent rows coming first.
	 */
	public void setForeignKeyChecks(boolean checks) {
		update("SET FOREIGN_KEY_CHECKS = " + (checks ? 1 : 0));
	}

	/*Métodos para obtener datos de la base de datos y ejecutar sentencias SQL*/

	@Override
	public DatabaseSession duplicate() {
		// The copy reuses this url but is always non-persistent, active and non-scrolling,
		// whatever this instance's own settings are. shareWith receives it before it is returned,
		// and clone also comes through here.
		MysqlDatabase nueva = new MysqlDatabase(url, false, true, false);
		shareWith(nueva);
		return nueva;
	}

	/**
	 * Realiza la conexión a la fuente de datos
	 * @return true si la conexión fue exitosa, y false si no se logró la conexión
	 */
	@Override
	protected boolean connect() {
		try {
			// Loading the MySQL JDBC driver class by name registers it with DriverManager, which
			// then resolves the URL built on the next line. Any failure, including a missing
			// driver or a refused connection, is printed and reported as false rather than thrown.
			Class.forName("com.mysql.cj.jdbc.Driver");
			connection = DriverManager.getConnection("jdbc:mysql://" + url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String escape(Object value) {
		if (value == null) {
			return "";
		}
		// Backslashes are doubled first, so the backslashes the later replacements add in front of
		// quotes are not doubled a second time. For input a'b\c this gives a\'b\\c. A null value
		// becomes the empty string, so a quoted null is written as ''.
		return value.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	@Override
	protected String buildNumericExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Builds CONCAT(MONTH(x), '-', YEAR(x)) for the cell's column x: the month number, a
		// hyphen and the year. The month has no leading zero, so month 3 begins the label with
		// "3-".
		String f = "CONCAT(MONTH(", g = ", '-', YEAR(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		// Criteria from the base condition are added first and the cell's own criteria after them.
		// The merged FilterList therefore holds the base path followed by the cell's path, and the
		// negations vector stays parallel to the criteria index by index.
		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		// escape is always passed as true here, whatever the caller gave. A ListField column
		// therefore also brings in the joined display columns from buildBindingExpr. The relation
		// is registered in relatedObjects, so that same vector has to reach buildSelectQuery for
		// the alias to get its JOIN.
		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		// buildBindingExpr ends every column with ", ". The suffix is cut here so the expression
		// can be wrapped in a function call.
		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = f + expr, c2 = g + expr;
		c1 += ")";
		c2 += "))";
		return c1 + c2;

	}

	@Override
	protected String buildTextExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Wraps the column as YEARWEEK(x, 1). Mode 1 starts weeks on Monday and returns the year
		// times 100 plus the week number as one value. The base and cell criteria are merged
		// exactly as in the month-year builder above.
		String f = "YEARWEEK(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = f + expr;
		c1 += ", 1)";
		return c1;

	}

	@Override
	protected String buildDateExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Returns MONTH(x), from 1 to 12, so rows from the same month of different years fall into
		// the same value. Criteria merging and suffix trimming follow the other builders.
		String f = "MONTH(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = f + expr;
		c1 += ")";
		return c1;

	}

	@Override
	protected String buildIfExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Returns DAYOFWEEK(x), which MySQL numbers 1 for Sunday through 7 for Saturday. The path
		// handling matches the other date-part builders.
		String f = "DAYOFWEEK(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = f + expr;
		c1 += ")";
		return c1;

	}

	@Override
	protected String buildYearExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Returns HOUR(x), the hour part of the value. For a datetime this is 0 to 23. Criteria
		// merging and the ", " trim match the other builders.
		String f = "HOUR(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = f + expr;
		c1 += ")";
		return c1;

	}

	@Override
	protected String buildCaseExpr(Cell2 cell, FilterCondition baseCondition, Vector relatedObjects, boolean escape) {

		// Builds CONCAT(DAY(x), '-', MONTH(x), '-', YEAR(x)). Day and month come without leading
		// zeros, so single-digit parts stay one character long, and the expression text x is
		// repeated three times.
		String day = "CONCAT(DAY(", month = ", '-', MONTH(", year = ", '-', YEAR(";

		Vector negations = new Vector();
		Vector criteria = new Vector();

		if (baseCondition != null) {
			for (int i = 0; i < baseCondition.criteria.getConditions().size(); i++) {
				criteria.add((ListField) baseCondition.criteria.getConditions().elementAt(i));
				negations.add((Boolean) baseCondition.criteria.getNegations().elementAt(i));
			}
		}

		for (int i = 0; i < cell.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField) cell.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean) cell.leftOutput.criteria.getNegations().elementAt(i));
		}

		FilterList newFilter = new FilterList(criteria, negations);

		String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, newFilter), relatedObjects, true);

		if (expr.endsWith(", ")) {
			expr = expr.substring(0, expr.length() - 2);
		}

		String c1 = day + expr, c2 = month + expr, c3 = year + expr;
		c1 += ")";
		c2 += ")";
		c3 += "))";
		return c1 + c2 + c3;

	}

	@Override
	protected String buildBindingExpr(FilterCondition binding, Vector relatedObjects, boolean escape) {

		// A JoinField column is resolved by remapping the criteria through the join and building
		// that expression instead. No alias is registered at this level for it.
		if (binding.column instanceof JoinField) {
			return buildExpression(((JoinField) binding.column).remap(binding.criteria), null, relatedObjects, escape);
		}

		String expr = "";
		FilterList criteria = new FilterList();

		// With no relation criteria the column sits on the main table, alias p. Otherwise the
		// criteria list is looked up in relatedObjects by equals; a list not yet present is
		// appended, and its position i gives alias u(i+1). The third registered path is therefore
		// u3, and an equal list found again reuses its alias, giving one JOIN per distinct path.
		if (binding.criteria.getConditions().size() == 0) {
			expr += "p." + binding.column.getLabel() + ", ";
		} else {
			int i = relatedObjects.indexOf(binding.criteria);
			if (i < 0) {
				relatedObjects.add(binding.criteria);
				i = relatedObjects.size() - 1;
			}
			expr += "u" + (i + 1) + "." + binding.column.getLabel() + ", ";
			criteria = binding.criteria;
		}

		// When escape is set and the column references another table, the path is copied and
		// extended by the column itself with negation true. buildFromClause reads that flag as a
		// join from the parent's column to the referenced row's id. The referenced row's display
		// columns are then listed after the raw key, and the original criteria list is left
		// unchanged.
		if (escape && binding.column instanceof ListField) {
			// Source kinds are tested in the order attachment, Images, Section, so a source that
			// matches several of them takes the first branch. Attachment sources contribute their
			// code field and their selected item.
			if (((ListField) binding.column).getSource() instanceof AttachmentBaseTable) {
				FilterList criteria2 = criteria.copy();
				criteria2.addCriterion(((ListField) binding.column), true);
				int j = relatedObjects.indexOf(criteria2);
				if (j < 0) {
					relatedObjects.add(criteria2);
					j = relatedObjects.size() - 1;
				}
				expr += "u" + (j + 1) + "." + ((AttachmentBaseTable) ((ListField) binding.column).getSource()).getAuxiliaryField().getLabel() + ", ";
				expr += "u" + (j + 1) + "." + ((AttachmentBaseTable) ((ListField) binding.column).getSource()).getSelectedItem().getLabel() + ", ";

				AttachmentBaseTable tabla = ((AttachmentBaseTable) ((ListField) binding.column).getSource());
				Field orderField2 = tabla.getAuxiliaryField();

				// orderField2 starts as the code field and is replaced by the table item whose
				// label equals the one subtotals resolves for this table's order key. When the
				// result is a CodeField, including the default, nothing more is added.
				for (Field field : tabla.getItems()) {
					if (field.getLabel().equals(subtotals.resolveField(subtotals.orderFieldKey(tabla)).getLabel())) {
						orderField2 = field;
						break;
					}
				}

				if (!(orderField2 instanceof CodeField)) {
					expr += "u" + (j + 1) + "." + orderField2.getLabel() + ", ";
				}

			} else if (((ListField) binding.column).getSource() instanceof Images) {
				FilterList criteria2 = criteria.copy();
				criteria2.addCriterion(((ListField) binding.column), true);
				int j = relatedObjects.indexOf(criteria2);
				if (j < 0) {
					relatedObjects.add(criteria2);
					j = relatedObjects.size() - 1;
				}
				// Image sources add only their first item from the joined row; Section sources add
				// only their selected item.
				expr += "u" + (j + 1) + "." + ((Images) ((ListField) binding.column).getSource()).getItem(0).getLabel() + ", ";
			} else if (((ListField) binding.column).getSource() instanceof Section) {
				FilterList criteria2 = criteria.copy();
				criteria2.addCriterion(((ListField) binding.column), true);
				int j = relatedObjects.indexOf(criteria2);
				if (j < 0) {
					relatedObjects.add(criteria2);
					j = relatedObjects.size() - 1;
				}
				expr += "u" + (j + 1) + "." + ((Section) ((ListField) binding.column).getSource()).getSelectedItem().getLabel() + ", ";
			}
		}

		return expr;
	}

	@Override
	protected String buildSelectQuery(Section table, String colNames, String filter, String groupFilter, int skip, int limit, Vector relatedObjects, String groupingExpr, Vector filters, Vector sortOrders, boolean collapsed) {

		// This vector holds alias indices, not negations. For each sort binding in filters it
		// stores the index of the attachment join made for it, or -1, so the ORDER BY pass below
		// can name the same alias.
		Vector negations = new Vector();

		for (int i = 0; i < filters.size(); i++) {
			FilterCondition binding = (FilterCondition) filters.elementAt(i);
			int j = -1;
			if (binding != null) {
				// Sort bindings that have a relation path are registered so their alias exists in
				// FROM. A plain ListField into an attachment table gets its own one-step join, and
				// ordering then uses that table's cod column rather than the raw id.
				if (binding.criteria.getConditions().size() > 0) {
					if (relatedObjects.indexOf(binding.criteria) == -1) {
						relatedObjects.add(binding.criteria);
					}
				} else {
					if (binding.column instanceof ListField) {
						if (((ListField) binding.column).getSource() instanceof AttachmentBaseTable) {
							FilterList criteria = new FilterList();
							criteria.addCriterion(((ListField) binding.column), true);
							j = relatedObjects.indexOf(criteria);
							if (j < 0) {
								relatedObjects.add(criteria);
								j = relatedObjects.size() - 1;
							}
						}
					}
				}
			}
			negations.add(j);
		}

		// Rows are limited to those whose discriminator column equals the parent table's title.
		// Any existing filter is ANDed inside parentheses so its OR terms stay grouped: filter "a
		// OR b" becomes "disc = 'X' AND (a OR b)".
		if (table instanceof DiscriminatedTable) {
			filter = ((DiscriminatedTable) table).getDiscriminationColumn().getLabel() + " = '" + escape(((DiscriminatedTable) table).parentTable.getTitle()) + "'" + (filter.isEmpty() ? "" : " AND (" + filter + ")");
		}

		StringBuilder query = new StringBuilder("SELECT ");

		if (collapsed) {
			query.append("DISTINCT ");
		}

		query.append(colNames);

		// colNames arrives with a trailing ", " from the column builders; cutting it keeps the
		// SELECT list valid.
		if (query.toString().endsWith(", ")) {
			query = new StringBuilder(query.substring(0, query.length() - 2));
		}

		query.append(" FROM ");
		// The WHERE text and column list were built before this call, so every alias they
		// registered is already in relatedObjects and gets its JOIN. buildFromClause may still
		// append parent paths to the same vector.
		query.append(buildFromClause(table, relatedObjects));

		if (filter.length() > 0) {
			query.append(" WHERE ").append(filter);
		}

		if (groupingExpr != null) {
			query.append(" GROUP BY ").append(groupingExpr);
		}

		if (groupFilter.length() > 0) {
			query.append(" HAVING ").append(groupFilter);
		}

		// Each sort entry becomes p.column for a plain column, u(n).cod for a plain attachment
		// reference, or u(n).column for a column reached through a relation path.
		if (filters.size() > 0) {
			query.append(" ORDER BY ");

			for (int i = 0; i < filters.size(); i++) {
				FilterCondition binding = (FilterCondition) filters.elementAt(i);
				if (binding != null) {
					if (binding.criteria.getConditions().size() == 0) {
						if (binding.column instanceof ListField && ((ListField) binding.column).getSource() instanceof AttachmentBaseTable) {
							query.append("u").append(((Integer) negations.elementAt(i)).intValue() + 1).append(".cod");
						} else {
							query.append("p.").append(binding.column.getLabel());
						}
					} else {
						int j = relatedObjects.indexOf(binding.criteria);
						query.append("u").append(j + 1).append(".").append(binding.column.getLabel());
					}

					// With a single sort key that is not already the row key, the row key (p.cod
					// for attachment tables, p.id otherwise) is added in the same direction, so
					// rows that tie on the sort key come back in a fixed order across LIMIT pages.
					// Sorting by p.name descending yields ORDER BY p.name DESC, p.id DESC.
					String ndLabel = table instanceof AttachmentBaseTable ? "p.cod" : "p.id";

					if (!query.toString().endsWith(ndLabel) && filters.size() <= 1) {
						switch ((SortOrder) sortOrders.elementAt(i)) {
						case ASCENDING:
							query.append(" ASC, ").append(ndLabel).append(" ASC, ");
							break;
						case DESCENDING:
							query.append(" DESC, ").append(ndLabel).append(" DESC, ");
							break;
						default:
							break;
						}
					} else {
						switch ((SortOrder) sortOrders.elementAt(i)) {
						case ASCENDING:
							query.append(" ASC, ");
							break;
						case DESCENDING:
							query.append(" DESC, ");
							break;
						default:
							break;
						}
					}

				}
			}
			// Drops the ", " left by the final sort entry.
			query = new StringBuilder(query.substring(0, query.length() - 2));
		}

		// Uses MySQL's LIMIT offset,count form: skip 40 and limit 20 returns rows 41 to 60. A
		// limit of 0 or less adds no LIMIT and returns every row.
		if (limit > 0) {
			query.append(" LIMIT ").append(skip).append(",").append(limit);

		}
		return query.toString();
	}

	private String buildFromClause(Section table, Vector relatedObjects) {

		StringBuilder from = new StringBuilder(table.getTitle() + " AS p");

		// Cada relación encadenada necesita también la relación de la que parte
		for (int i = 0; i < relatedObjects.size(); i++) {
			// A chained path (more than one condition) is joined from its parent path, so the
			// parent is appended when absent. The loop bound is re-read on each pass, so parents
			// appended here are checked for their own parents too.
			if (((FilterList) relatedObjects.elementAt(i)).getConditions().size() > 1 && !relatedObjects.contains(((FilterList) relatedObjects.elementAt(i)).getParent())) {
				relatedObjects.add(((FilterList) relatedObjects.elementAt(i)).getParent());
			}
		}

		Vector joins = new Vector();

		int added = 0;
		int depth = 0;

		// Los JOIN se generan por niveles de profundidad de la relación
		while (added < relatedObjects.size()) {
			for (int i = 0; i < relatedObjects.size(); i++) {
				if (((FilterList) relatedObjects.elementAt(i)).getConditions().size() == depth) {

					String extra = "";

					// For tables with a soft-delete column only rows with borrado = 0 are joined.
					// Because the join is LEFT, a deleted referenced row reads as NULL columns
					// instead of removing the main row.
					if (((FilterList) relatedObjects.elementAt(i)).getTable(0).isRequired()) {
						extra = " AND u" + (i + 1) + ".borrado = 0";
					}

					// The path's first filter group becomes extra ON conditions, so it limits the
					// joined rows rather than the whole result. buildCondition may register
					// further aliases while building it.
					if (!((Vector) ((FilterList) relatedObjects.elementAt(i)).getFilters().firstElement()).isEmpty()) {
						extra = extra + " AND " + buildCondition(table, "", (Vector) ((FilterList) relatedObjects.elementAt(i)).getFilters().firstElement(), relatedObjects, false);
					}

					// Negation true joins the parent's column to the child's id, a forward
					// reference; false joins the parent's id to the child's column, for child rows
					// pointing back. A one-step path uses p as the parent. A one-step path at
					// index 0 with negation true gives LEFT JOIN T AS u1 ON p.col = u1.id.
					if (((FilterList) relatedObjects.elementAt(i)).getConditions().size() > 1) {
						int parent = relatedObjects.indexOf(((FilterList) relatedObjects.elementAt(i)).getParent());
						if ((Boolean) ((FilterList) relatedObjects.elementAt(i)).getNegations().firstElement()) {
							joins.add(" LEFT JOIN " + ((FilterList) relatedObjects.elementAt(i)).getTable(0).getTitle() + " AS u" + (i + 1) + " ON u" + (parent + 1) + "." + ((ListField) ((FilterList) relatedObjects.elementAt(i)).getConditions().firstElement()).getLabel() + " = u" + (i + 1) + ".id" + extra);
						} else {
							joins.add(" LEFT JOIN " + ((FilterList) relatedObjects.elementAt(i)).getTable(0).getTitle() + " AS u" + (i + 1) + " ON u" + (parent + 1) + ".id = u" + (i + 1) + "." + ((ListField) ((FilterList) relatedObjects.elementAt(i)).getConditions().firstElement()).getLabel() + extra);
						}
					} else if ((Boolean) ((FilterList) relatedObjects.elementAt(i)).getNegations().firstElement()) {
						joins.add(" LEFT JOIN " + ((FilterList) relatedObjects.elementAt(i)).getTable(0).getTitle() + " AS u" + (i + 1) + " ON p." + ((ListField) ((FilterList) relatedObjects.elementAt(i)).getConditions().firstElement()).getLabel() + " = u" + (i + 1) + ".id" + extra);
					} else {
						joins.add(" LEFT JOIN " + ((FilterList) relatedObjects.elementAt(i)).getTable(0).getTitle() + " AS u" + (i + 1) + " ON p.id = u" + (i + 1) + "." + ((ListField) ((FilterList) relatedObjects.elementAt(i)).getConditions().firstElement()).getLabel() + extra);
					}

					added++;
				}
			}
			depth++;
		}

		for (int i = 0; i < joins.size(); i++) {
			from.append((String) joins.elementAt(i));
		}

		return from.toString();
	}

	@Override
	protected long parseId(String query) {
		// Runs the given insert when one is passed, then reads last_insert_id(), which MySQL keeps
		// per connection, so both must run on this same connection with no other insert between
		// them. Returns 0 when no row comes back or the query fails.
		long id = 0;
		if (query != null) {
			update(query);
		}
		try {
			ResultSet rs = query("SELECT last_insert_id()");
			if (rs.next()) {
				id = rs.getLong(1);
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// lock2 is released on every path, including failures, once the id has been read.
		lock2.release();
		return id;
	}

	@Override
	protected String buildConditionFull(Section dataset, String filter, Vector nodes, Vector relatedObjects, boolean rollback, boolean or) {

		// or chooses the joiner between sibling nodes. Nested groups pass true for type 6 and
		// false for types 7 and 15.
		String conjunction = " AND ";

		if (or) {
			conjunction = " OR ";
		}

		StringBuilder sb = new StringBuilder(filter);

		for (int i = 0; i < nodes.size(); i++) {

			// With rollback set every node is skipped, so the result is the incoming filter alone,
			// or empty if that text holds only brackets and blanks.
			if (rollback) {
				continue;
			}

			// A conjunction goes between conditions but never right after an opening bracket, so a
			// group's first child follows "(" directly.
			if (sb.length() > 0 && !sb.toString().endsWith("(")) {
				sb.append(conjunction);
			}

			// Types 6, 7 and 15 are groups: 6 joins its children with OR, 7 and 15 with AND, and
			// 15 adds a leading ! to negate the whole group. The text so far plus "(" is passed
			// down as the seed, the returned text replaces sb, and ")" closes it, so a type 15
			// node over a and b gives !(a AND b).
			if (((FilterNode) nodes.elementAt(i)).type == 6 || ((FilterNode) nodes.elementAt(i)).type == 7 || ((FilterNode) nodes.elementAt(i)).type == 15) {
				if (((FilterNode) nodes.elementAt(i)).type == 15) {
					sb.append("!");
				}
				sb = new StringBuilder(buildConditionFull(dataset, sb + "(", ((FilterNode) nodes.get(i)).children, relatedObjects, rollback, ((FilterNode) nodes.elementAt(i)).type == 6) + ")");
				continue;
			}

			String left;

			// left is the SQL on the left of the comparison. A plain column, with no operation and
			// not a JoinField, is named directly on p or on a join alias. Anything else is
			// rendered by buildColumnSql and has its trailing ", " removed.
			if (((FilterNode) nodes.elementAt(i)).expression.operation == null && !(((FilterNode) nodes.get(i)).expression.column instanceof JoinField)) {
				if (((FilterNode) nodes.elementAt(i)).expression.criteria.getConditions().size() == 0) {
					// For types 14, 5 and 11 on a reference into an attachment table, the
					// comparison reads the referenced row's code field through a one-step join
					// instead of the stored id. Type 14 compares the code's character length.
					if ((((FilterNode) nodes.elementAt(i)).type == 14 || ((FilterNode) nodes.elementAt(i)).type == 5 || ((FilterNode) nodes.elementAt(i)).type == 11) && ((FilterNode) nodes.elementAt(i)).expression.column instanceof ListField && ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource() instanceof AttachmentBaseTable) {
						FilterList criteria = new FilterList();
						criteria.addCriterion(((ListField) ((FilterNode) nodes.elementAt(i)).expression.column), true);
						int j = relatedObjects.indexOf(criteria);
						if (j < 0) {
							relatedObjects.add(criteria);
							j = relatedObjects.size() - 1;
						}

						if (((FilterNode) nodes.elementAt(i)).type == 14) {
							left = "CHAR_LENGTH(u" + (j + 1) + "." + ((AttachmentBaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getAuxiliaryField().getLabel() + ")" + " ";
						} else {
							left = "u" + (j + 1) + "." + ((AttachmentBaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getAuxiliaryField().getLabel() + " ";
						}

					} else if (((FilterNode) nodes.elementAt(i)).type == 12) {
						// Type 12 tests for an empty value. registerSession creates ImageField and
						// CheckField columns NOT NULL with zero date defaults, so empty means that
						// zero value; other columns are tested with ISNULL. No operator or value
						// follows.
						if (((FilterNode) nodes.get(i)).expression.column instanceof ImageField) {
							left = "p." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " = '0000-00-00' ";
						} else if (((FilterNode) nodes.get(i)).expression.column instanceof CheckField) {
							left = "p." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " = '0000-00-00 00:00:00' ";
						} else {
							left = "ISNULL(p." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + ")" + " ";
						}

					} else if (((FilterNode) nodes.elementAt(i)).type == 14) {
						// Type 14 compares CHAR_LENGTH, so the value is a character count: value 0
						// finds empty text.
						left = "CHAR_LENGTH(p." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + ")" + " ";
					} else {
						left = "p." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " ";
					}
				} else {
					// With a relation path the criteria are copied before the attachment step is
					// added, so the node's own FilterList is left unchanged and the extended path
					// gets its own alias.
					FilterList criteria = ((FilterNode) nodes.elementAt(i)).expression.criteria.copy();
					if ((((FilterNode) nodes.elementAt(i)).type == 14 || ((FilterNode) nodes.elementAt(i)).type == 5 || ((FilterNode) nodes.elementAt(i)).type == 11) && ((FilterNode) nodes.elementAt(i)).expression.column instanceof ListField && ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource() instanceof AttachmentBaseTable) {
						criteria.addCriterion(((ListField) ((FilterNode) nodes.elementAt(i)).expression.column), true);
					}
					int j = relatedObjects.indexOf(criteria);
					if (j < 0) {
						relatedObjects.add(criteria);
						j = relatedObjects.size() - 1;
					}
					if ((((FilterNode) nodes.elementAt(i)).type == 5 || ((FilterNode) nodes.elementAt(i)).type == 11) && ((FilterNode) nodes.elementAt(i)).expression.column instanceof ListField && ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource() instanceof AttachmentBaseTable) {
						left = "u" + (j + 1) + "." + ((AttachmentBaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getAuxiliaryField().getLabel() + " ";
					} else if (((FilterNode) nodes.elementAt(i)).type == 12) {
						if (((FilterNode) nodes.get(i)).expression.column instanceof ImageField) {
							left = "u" + (j + 1) + "." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " = '0000-00-00' ";
						} else if (((FilterNode) nodes.get(i)).expression.column instanceof CheckField) {
							left = "u" + (j + 1) + "." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " = '0000-00-00 00:00:00' ";
						} else {
							left = "ISNULL(u" + (j + 1) + "." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + ")" + " ";
						}
					} else if (((FilterNode) nodes.elementAt(i)).type == 14) {
						left = "CHAR_LENGTH(u" + (j + 1) + "." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + ")" + " ";
					} else {
						left = "u" + (j + 1) + "." + ((FilterNode) nodes.elementAt(i)).expression.column.getLabel() + " ";
					}
				}
			} else {
				Vector list = new Vector();
				list.add(((FilterNode) nodes.get(i)).expression);
				String pattern = buildColumnSql(dataset, list, relatedObjects, false, false, false);
				left = pattern.substring(0, pattern.length() - 2);
			}

			// Every type except 5 and 11 is written as left, operator and value.
			if (((FilterNode) nodes.elementAt(i)).type != 5 && ((FilterNode) nodes.elementAt(i)).type != 11) {

				sb.append(left);

				// Operators by type: 0 and 14 =, 1 !=, 2 and 13 LIKE, 3 >=, 4 <=, 8 >, 9 <, 10 IN,
				// 16 NOT IN. Type 12 and any unknown type add no operator.
				switch (((FilterNode) nodes.elementAt(i)).type) {
				case 0:
				case 14: {
					sb.append("=");
					break;
				}
				case 1: {
					sb.append("!=");
					break;
				}
				case 2:
				case 13: {
					sb.append("LIKE");
					break;
				}
				case 3: {
					sb.append(">=");
					break;
				}
				case 4: {
					sb.append("<=");
					break;
				}
				case 8: {
					sb.append(">");
					break;
				}
				case 9: {
					sb.append("<");
					break;
				}
				case 10: {
					sb.append(" IN ");
					break;
				}
				case 16: {
					sb.append(" NOT IN ");
					break;
				}
				default:
					break;
				}

				// Type 12 is already a complete test, so no value is appended.
				if (((FilterNode) nodes.elementAt(i)).type == 12) {
					continue;
				}

				// IN and NOT IN take the raw value text as the list, so "3, 7, 9" becomes (3, 7,
				// 9). A blank value becomes (-1), which keeps the SQL valid and matches no
				// unsigned id under IN.
				if (((FilterNode) nodes.elementAt(i)).type == 10 || ((FilterNode) nodes.elementAt(i)).type == 16) {
					if (((FilterNode) nodes.elementAt(i)).value.getValue().toString().trim().length() > 0) {
						sb.append("(").append(((FilterNode) nodes.elementAt(i)).value.getValue()).append(")");
					} else {
						sb.append("(-1)");
					}
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof LookupField && ((LookupField) ((FilterNode) nodes.elementAt(i)).expression.column).getWidth() == 4) {
					// Lookups of width 4 are written through AesCipher.encrypt by the insert and
					// update builders, so the search value is encrypted the same way and compared
					// as ciphertext. No LIKE wildcards are added here, even for types 2 and 13.
					sb.append(" '").append(AesCipher.encrypt(((TextValue) ((FilterNode) nodes.elementAt(i)).value).getText())).append("'");
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof LookupField || ((FilterNode) nodes.elementAt(i)).expression.column instanceof TextField || (((FilterNode) nodes.elementAt(i)).expression.column instanceof CodeField && ((CodeField) ((FilterNode) nodes.elementAt(i)).expression.column).hasCodes)) {
					if (((FilterNode) nodes.elementAt(i)).type == 2) {
						sb.append(" '%").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("%'");
					} else if (((FilterNode) nodes.elementAt(i)).type == 13) {
						sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("%'");
					} else {
						sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("'");
					}
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof ImageField) {
					// Image, date, check and plain code fields are compared as quoted literals;
					// any other column type, such as a number, gets the raw value unquoted.
					sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("'");
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof DateField) {
					sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("'");
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof CheckField) {
					sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("'");
				} else if (((FilterNode) nodes.elementAt(i)).expression.column instanceof CodeField) {
					sb.append(" '").append(escape(((FilterNode) nodes.elementAt(i)).value.getValue())).append("'");
				} else {
					sb.append(" ").append(((FilterNode) nodes.elementAt(i)).value.getValue());
				}
			} else {
				// Types 5 (include) and 11 (exclude) take a comma-separated list of single values
				// and start-end ranges. tableColumn, when set, names a second column that is
				// checked against the part of an item before a colon, so an item written as T:code
				// also needs that column to equal T.
				String tableColumn = null;
				// A reference into a BaseTable whose parent column points at an attachment table
				// joins two steps deep and checks that parent's cod. Otherwise the BaseTable's
				// parent column is read directly on the first join.
				if (((FilterNode) nodes.elementAt(i)).expression.column instanceof ListField && ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource() instanceof BaseTable) {
					if (((BaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getTablaColumn().getSource() instanceof AttachmentBaseTable) {
						FilterList criteria = ((FilterNode) nodes.elementAt(i)).expression.criteria.copy();
						criteria.addCriterion(((ListField) ((FilterNode) nodes.elementAt(i)).expression.column), true);
						criteria.addCriterion(((BaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getTablaColumn(), true);
						int j = relatedObjects.indexOf(criteria);
						if (j < 0) {
							relatedObjects.add(criteria);
							j = relatedObjects.size() - 1;
						}
						tableColumn = "u" + (j + 1) + ".cod ";
					} else {
						FilterList criteria = ((FilterNode) nodes.elementAt(i)).expression.criteria.copy();
						criteria.addCriterion(((ListField) ((FilterNode) nodes.elementAt(i)).expression.column), true);
						int j = relatedObjects.indexOf(criteria);
						if (j < 0) {
							relatedObjects.add(criteria);
							j = relatedObjects.size() - 1;
						}
						tableColumn = "u" + (j + 1) + "." + ((BaseTable) ((ListField) ((FilterNode) nodes.elementAt(i)).expression.column).getSource()).getTablaColumn().getLabel() + " ";
					}
				} else if (((FilterNode) nodes.elementAt(i)).expression.column.getOwner() instanceof BaseTable && ((BaseTable) ((FilterNode) nodes.elementAt(i)).expression.column.getOwner()).getTablaColumn().getSource() instanceof AttachmentBaseTable) {
					FilterList criteria = ((FilterNode) nodes.elementAt(i)).expression.criteria.copy();
					criteria.addCriterion(((BaseTable) ((FilterNode) nodes.elementAt(i)).expression.column.getOwner()).getTablaColumn(), true);
					int j = relatedObjects.indexOf(criteria);
					if (j < 0) {
						relatedObjects.add(criteria);
						j = relatedObjects.size() - 1;
					}
					tableColumn = "u" + (j + 1) + ".cod ";
				}

				sb.append("(");

				// Items are split on commas. An item containing a hyphen is a range start-end, and
				// a colon before the start gives its table code; the end's own prefix up to a
				// colon is dropped. Bounds are trimmed but compared as quoted strings.
				String[] items = String.valueOf(((FilterNode) nodes.elementAt(i)).value.getValue()).split(",");

				StringBuilder ids = new StringBuilder("(");

				for (String item : items) {
					if (item.contains("-")) {
						String start = item.substring(0, item.indexOf("-")).trim();
						String end = item.substring(item.indexOf("-") + 1, item.length()).trim();
						int tableIndex = start.indexOf(':');
						int lookupIndex = end.indexOf(':');
						if (lookupIndex > -1) {
							end = end.substring(lookupIndex + 1);
						}
						if (tableColumn != null && tableIndex != -1) {
							String tableCode = start.substring(0, tableIndex);
							start = start.substring(tableIndex + 1);
							// Type 5 keeps rows inside each range and ORs the pieces. Type 11
							// negates each piece (another table code, below the start or above the
							// end) and ANDs them, so the result is the exact complement of type 5.
							if (((FilterNode) nodes.elementAt(i)).type == 5) {
								sb.append("(").append(tableColumn).append("='").append(escape(tableCode)).append("' AND ").append(left).append(">='").append(escape(start)).append("' AND ").append(left).append("<='").append(escape(end)).append("') OR ");
							} else {
								sb.append("(").append(tableColumn).append("!='").append(escape(tableCode)).append("' OR ").append(left).append("<'").append(escape(start)).append("' OR ").append(left).append(">'").append(escape(end)).append("') AND ");
							}
						} else {
							if (((FilterNode) nodes.elementAt(i)).type == 5) {
								sb.append("(").append(left).append(">='").append(escape(start)).append("' AND ").append(left).append("<='").append(escape(end)).append("') OR ");
							} else {
								sb.append("(").append(left).append("<'").append(escape(start)).append("' OR ").append(left).append(">'").append(escape(end)).append("') AND ");
							}
						}

					} else {
						// Single values without a table code collect into one IN or NOT IN list.
						// Values carrying a code become their own bracketed test, built like the
						// ranges.
						if (tableColumn == null) {
							ids.append("'").append(escape(item.trim())).append("', ");
						} else {
							String rowCode = item.trim();
							int colonIndex = rowCode.indexOf(':');
							if (colonIndex == -1) {
								ids.append("'").append(escape(item.trim())).append("', ");
							} else {
								String tableCode = rowCode.substring(0, colonIndex);
								rowCode = rowCode.substring(colonIndex + 1);
								if (((FilterNode) nodes.elementAt(i)).type == 5) {
									sb.append("(").append(tableColumn).append("='").append(escape(tableCode)).append("' AND ").append(left).append("='").append(escape(rowCode)).append("') OR ");
								} else {
									sb.append("(").append(tableColumn).append("!='").append(escape(tableCode)).append("' OR ").append(left).append("!='").append(escape(rowCode)).append("') AND ");
								}
							}
						}
					}
				}

				// Worked example for type 5 with left "p.x " and value "1-5, 9": the range gives
				// (p.x >='1' AND p.x <='5') OR, the single 9 gives p.x IN ('9'), and the whole
				// reads ((p.x >='1' AND p.x <='5') OR p.x IN ('9')).
				if (ids.toString().endsWith(", ")) {
					ids = new StringBuilder(ids.substring(0, ids.length() - 2));
					if (((FilterNode) nodes.elementAt(i)).type == 5) {
						sb.append(left).append(" IN ").append(ids).append(")");
					} else {
						sb.append(left).append(" NOT IN ").append(ids).append(")");
					}
				} else {
					// With no plain values the last joiner is cut by 4 characters: that removes "
					// OR " whole, and from " AND " it leaves a trailing space.
					if (sb.toString().endsWith(" ")) {
						sb = new StringBuilder(sb.substring(0, sb.length() - 4));
					}
				}

				// If nothing at all was added, the lone "(" is removed; otherwise the opening
				// bracket is closed.
				if (sb.toString().endsWith("(")) {
					sb = new StringBuilder(sb.substring(0, sb.length() - 1));
				} else {
					sb.append(")");
				}
			}

		}

		String result = sb.toString();

		// A result made only of brackets and blanks, such as "()" from an empty group, means no
		// condition and returns an empty string.
		if (result.replace("(", "").replace(")", "").trim().length() == 0) {
			return "";
		}

		return result;
	}

	@Override
	public Vector queryByFilter(Section table, TextValue filter, boolean showDeleted, Vector related, int maxRecords) {

		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		String sb3 = null;

		// Every space-separated word must match. sb needs the word at the start of the selected
		// item or at the start of any later word in it; sb2 accepts it anywhere. Under the
		// case-insensitive collation set in registerSession, "ro" matches "Rose" in sb but
		// "Carrot" only in sb2.
		String[] words = filter.getText().split(" ");
		for (int i = 0; i < words.length; i++) {
			sb.append("(p.").append(table.getSelectedItem().getLabel()).append(" LIKE '").append(escape(words[i])).append("%' OR p.").append(table.getSelectedItem().getLabel()).append(" LIKE '% ").append(escape(words[i])).append("%')");
			sb2.append("p.").append(table.getSelectedItem().getLabel()).append(" LIKE '%").append(escape(words[i])).append("%'");
			if (words.length > i + 1) {
				sb.append(" AND ");
				sb2.append(" AND ");
			}
		}

		Field orderCriterion = null;
		// Attachment tables also try the order field, which is the code field unless subtotals
		// names another item. A numeric code without hasCodes is matched with = on the parsed
		// number; a filter that is not a number throws NumberFormatException, which is swallowed
		// and leaves sb3 null, so only the two text searches run. Other order fields get a prefix
		// LIKE.
		if (table instanceof AttachmentBaseTable) {
			try {
				orderCriterion = ((AttachmentBaseTable) table).getAuxiliaryField();
				for (Field field : table.getItems()) {
					if (field.getLabel().equals(subtotals.resolveField(subtotals.orderFieldKey((AttachmentBaseTable) table)).getLabel())) {
						orderCriterion = field;
						break;
					}
				}
				if (orderCriterion instanceof CodeField && !((CodeField) orderCriterion).hasCodes) {
					int document = Integer.parseInt(filter.getText());
					sb3 = "p." + orderCriterion.getLabel() + " = ";
					sb3 += document;
				} else {
					sb3 = "p." + orderCriterion.getLabel() + " LIKE ";
					sb3 += "'" + escape(filter.getText().trim()) + "%'";
				}
			} catch (Exception e) {}
		}

		// Tables with a soft-delete column limit all three searches to one state: showDeleted true
		// returns only deleted rows, false only live ones.
		if (table.isRequired()) {
			if (sb.length() > 0) {
				sb.append(" AND ");
				sb2.append(" AND ");
			}
			sb.append("p.borrado = ");
			sb2.append("p.borrado = ");
			if (showDeleted) {
				sb.append("1");
				sb2.append("1");
			} else {
				sb.append("0");
				sb2.append("0");
			}
			if (sb3 != null) {
				sb3 += " AND p.borrado = " + (showDeleted ? "1" : "0");
			}
		}
		// When the table has a default item, it must be 0 in every search.
		Field defaultItem = table.getDefaultItem();
		if (defaultItem != null) {
			if (sb.length() > 0) {
				sb.append(" AND ");
				sb2.append(" AND ");
			}
			sb.append("p.").append(defaultItem.getLabel()).append(" = 0");
			sb2.append("p.").append(defaultItem.getLabel()).append(" = 0");

			if (sb3 != null) {
				sb3 += " AND p." + defaultItem.getLabel() + " = 0";
			}
		}

		// Each search gets its own relatedObjects vector, because aliases are numbered within
		// their own SELECT. buildCondition adds the related filters and registers any joins they
		// need.
		Vector relatedObjects = new Vector();
		Vector relatedObjects2 = new Vector();
		Vector relatedObjects3 = new Vector();

		sb = new StringBuilder(buildCondition(table, sb.toString(), related, relatedObjects, false));
		sb2 = new StringBuilder(buildCondition(table, sb2.toString(), related, relatedObjects2, false));

		if (sb3 != null) {
			sb3 = buildCondition(table, sb3, related, relatedObjects3, false);
		}

		Vector orderingExprs = new Vector();

		// The selected columns are the id, then the code for attachment tables, then the selected
		// item, and last the order field when it is not a CodeField. The mapping loop below reads
		// them by these positions.
		orderingExprs.add(new FilterCondition(table.getIdField()));

		if (table instanceof AttachmentBaseTable) {
			orderingExprs.add(new FilterCondition(((AttachmentBaseTable) table).getAuxiliaryField()));
		}

		orderingExprs.add(new FilterCondition(table.getSelectedItem()));

		if (orderCriterion != null && !(orderCriterion instanceof CodeField)) {
			orderingExprs.add(new FilterCondition(orderCriterion));
		}

		String query = "";

		// The searches are combined with UNION, which drops duplicate rows, and the outer LIMIT
		// caps the combined result at maxRecords.
		if (sb3 != null) {
			query += "(" + buildSelect(table, orderingExprs, sb3, "", maxRecords, relatedObjects3, false) + ") UNION ";
		}

		query += "(" + buildSelect(table, orderingExprs, sb.toString(), "", maxRecords, relatedObjects, false) + ") UNION (" + buildSelect(table, orderingExprs, sb2.toString(), "", maxRecords, relatedObjects2, false) + ") LIMIT " + maxRecords;

		Vector results = select(query, orderingExprs);

		Vector results2 = new Vector();

		// Attachment rows become ReferenceValue(id, code, text) plus a caption when the
		// order-field column is present. Other rows reuse the id as the number, so id 42 gives key
		// 42 and number 42.
		for (int i = 0; i < results.size(); i++) {
			if (table instanceof AttachmentBaseTable) {
				results2.add(new ReferenceValue((LongValue) ((Vector) results.elementAt(i)).elementAt(0), (NumericValue) ((Vector) results.elementAt(i)).elementAt(1), (TextValue) ((Vector) results.elementAt(i)).elementAt(2)));
				if (((Vector) results.elementAt(i)).size() > 3) {
					((ReferenceValue) results2.lastElement()).caption = (Value) ((Vector) results.elementAt(i)).elementAt(3);
				}
			} else {
				results2.add(new ReferenceValue((LongValue) ((Vector) results.elementAt(i)).elementAt(0), new NumericValue(((LongValue) ((Vector) results.elementAt(i)).elementAt(0)).getValue5().longValue()), (TextValue) ((Vector) results.elementAt(i)).elementAt(1)));
			}
		}

		return results2;
	}

	@Override
	protected void applyLookupsWithAliases(Vector references, Vector subqueries, Vector tableLocks) {
		// Builds one LOCK TABLES statement, such as LOCK TABLES t1 WRITE, t2 AS a READ.
		// references, subqueries and tableLocks are parallel vectors; a null subqueries vector or
		// a null entry locks the table under its own name. While LOCK TABLES is in force, MySQL
		// needs a table used through an alias to be locked under that alias.
		StringBuilder sb = new StringBuilder("LOCK TABLES ");
		for (int i = 0; i < references.size(); i++) {
			sb.append(((Section) references.elementAt(i)).getTitle());
			if (subqueries != null && subqueries.elementAt(i) != null) {
				sb.append(" AS ").append(((String) subqueries.elementAt(i)));
			}
			sb.append(" ").append(((Boolean) tableLocks.elementAt(i)).booleanValue() ? "WRITE" : "READ").append(", ");
		}

		String query = sb.toString().substring(0, sb.toString().length() - 2);

		try {
			// lock2 is taken before the statement runs and is held until flushChanges releases it.
			// If the wait is interrupted, the stack trace is printed and LOCK TABLES is not sent.
			lock2.acquire();

			executeUpdate(query, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void flushChanges() {

		// UNLOCK TABLES ends the table locks of this session, then lock2 is released; each acquire
		// made in applyLookupsWithAliases needs one matching call here.
		executeUpdate("UNLOCK TABLES", false);

		lock2.release();
	}

	@Override
	protected Vector queryInternal(Section dataset, Vector tableColumns, Vector data, boolean isLogged, boolean createObject) {

		// Inserts the rows in data, each a vector parallel to tableColumns, and returns the ids of
		// the new rows. An empty data vector returns null without touching the database.
		if (data.size() == 0) {
			return null;
		}

		int idIndex = -1, codeIndex = -1, fieldIndex = -1;

		// codeIndex marks a CodeField column that already carries codes: with several rows it
		// always counts, with one row only when its value is not "0". fieldIndex marks an IdField
		// column, meaning the caller supplies the ids.
		for (int i = 0; i < tableColumns.size(); i++) {
			if (tableColumns.elementAt(i) instanceof CodeField && (data.size() > 1 || !(((NumericValue) ((Vector) data.firstElement()).elementAt(i)).getText()).equals("0"))) {
				codeIndex = i;
			}
			if (tableColumns.elementAt(i) instanceof IdField) {
				fieldIndex = i;
			}
		}

		int j = -2;

		// For attachment tables that are also BaseTables, j is the column holding the parent
		// reference used to number codes per parent. When that column is absent the call returns
		// null; j stays -2 for every other table.
		if (dataset instanceof AttachmentBaseTable && dataset instanceof BaseTable) {
			j = tableColumns.indexOf(((BaseTable) dataset).getTablaColumn());
			if (j == -1) {
				return null;
			}
		}

		boolean newTransaction = false;

		try {

			// Only multi-row inserts assign ids and codes up front. A single row gets its id from
			// last_insert_id and its code from generateCode further down.
			if (data.size() > 1) {

				Vector tableNames = new Vector();
				Vector tableAliases = new Vector();
				tableNames.add(dataset);
				tableAliases.add(true);

				// An id must be known when ids are not supplied and the caller logs, dependent
				// tables need refreshing, or the change log applies. && binds tighter than ||, so
				// each clause after isLogged is one conjunction; the same test recurs below.
				if (fieldIndex == -1 && (isLogged || verbose && dataset.getDependentTables().size() > 0 || logEnabled && dataset.visible && !(dataset instanceof ChangeLog) && (dataset instanceof AttachmentBaseTable || dataset.getLoggedItems().size() > 0))) {
					newTransaction = true;
				}

				// Attachment inserts without codes also pass the first table of auditThread to
				// executeBatch, each entry paired with true in the second vector.
				if (codeIndex == -1 && dataset instanceof AttachmentBaseTable) {
					tableNames.add(auditThread.getTable(0));
					tableAliases.add(true);
					newTransaction = true;
				}

				if (newTransaction) {

					// newTransaction records that executeBatch was called, so flushChanges must
					// follow both on success and in the failure handler. The MAX and counter reads
					// below depend on running inside that batch.
					executeBatch(tableNames, tableAliases);

					if (fieldIndex == -1 && (isLogged || verbose && dataset.getDependentTables().size() > 0 || logEnabled && dataset.visible && !(dataset instanceof ChangeLog) && (dataset instanceof AttachmentBaseTable || dataset.getLoggedItems().size() > 0))) {

						long lastId = 0;

						try {
							// Ids are assigned from MAX(id)+1 onward and appended at the end of
							// each row: MAX 120 and three rows give 121, 122 and 123. On an empty
							// table MAX is NULL, which getLong reads as 0, so ids start at 1.
							// Because the ids are set here, this path never needs last_insert_id,
							// which MySQL reports only for the first row of a multi-row insert.
							ResultSet rs = executeQuery("SELECT MAX(id) FROM " + dataset.getTitle(), false);
							if (rs.next()) {
								try {
									lastId = rs.getLong(1);
								} catch (Exception e) {}
							}
							rs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						fieldIndex = ((Vector) data.firstElement()).size();

						for (Vector row : (Vector<Vector>) data) {
							row.add(new LongValue(++lastId));
						}

					}

					if (codeIndex == -1 && dataset instanceof AttachmentBaseTable) {

						// Text codes (hasCodes) are numbered per parent for BaseTables, or across
						// the whole table otherwise, starting after the current MAX of the code
						// column among live rows, and each is formatted with the field's mask by
						// MaskFormatter2.
						if (((AttachmentBaseTable) dataset).getAuxiliaryField().hasCodes) {

							codeIndex = ((Vector) data.firstElement()).size();

							// The last code given under each query, so that the rows of each parent follow that parent's own codes
							HashMap lastCodes = new HashMap();

							for (Vector row : (Vector<Vector>) data) {

								String maxCodeQuery;

								if (dataset instanceof BaseTable) {
									Value entity = (Value) row.get(j);
									LongValue entityId = entity instanceof ReferenceValue ? ((ReferenceValue) entity).getKey() : (LongValue) entity;
									maxCodeQuery = "SELECT MAX(" + ((BaseTable) dataset).getAuxiliaryField().getLabel() + ") FROM " + dataset.getTitle() + " WHERE " + ((BaseTable) dataset).getTablaColumn().getLabel() + " = " + entityId.getValue5();
									if (dataset.isRequired()) {
										maxCodeQuery += " AND borrado = 0";
									}
								} else {
									maxCodeQuery = "SELECT MAX(" + ((AttachmentBaseTable) dataset).getAuxiliaryField().getLabel() + ") FROM " + dataset.getTitle();
									if (dataset.isRequired()) {
										maxCodeQuery += " WHERE borrado = 0";
									}
								}

								// Only the first row of each query text runs the query; a failed
								// or empty result starts from 0.
								Long lastId = (Long) lastCodes.get(maxCodeQuery);

								if (lastId == null) {
									lastId = 0L;
									try {
										ResultSet rs = executeQuery(maxCodeQuery, false);
										if (rs.next()) {
											try {
												lastId = rs.getLong(1);
											} catch (Exception e) {}
										}
										rs.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// The cached value replaces the query after the first row, so MAX
								// 7 and three rows of one parent give 8, 9 and 10.
								row.add(new NumericValue(MaskFormatter2.formatWithMask(String.valueOf(++lastId), ((AttachmentBaseTable) dataset).getAuxiliaryField())));
								lastCodes.put(maxCodeQuery, lastId);
							}

						} else if (dataset instanceof BaseTable) {

							// Numeric codes for BaseTables come from a per-parent counter read
							// through subtotals rather than from MAX. Codes already present at or
							// above that counter are read once per parent, so the new codes skip
							// them.
							codeIndex = ((Vector) data.firstElement()).size();

							HashMap existingCodes = new HashMap<>();
							HashMap incrementingGauges = new HashMap<>();

							Vector selectedIds = new Vector();

							for (Vector row : (Vector<Vector>) data) {

								LongValue entityId = null;

								if (row.get(j) instanceof ReferenceValue) {
									entityId = ((ReferenceValue) row.get(j)).getKey();
								} else {
									entityId = (LongValue) row.get(j);
								}

								long nextCode;
								HashSet alreadyChecked;

								// incrementingGauges holds the next candidate code per parent id
								// and existingCodes the codes already taken. selectedIds keeps
								// each parent once, in first-seen order, for the counter
								// write-back.
								if (!incrementingGauges.containsKey(entityId.getValue5())) {

									selectedIds.add(entityId);

									NumericValue lastId = (NumericValue) subtotals.readValue(subtotals.counterRecord(((BaseTable) dataset), entityId), false);

									nextCode = lastId.longValue();

									String preSelectCodesQuery = "SELECT " + ((BaseTable) dataset).getAuxiliaryField().getLabel() + " FROM " + dataset.getTitle() + " WHERE " + ((BaseTable) dataset).getTablaColumn().getLabel() + " = " + entityId.getValue5() + " AND " + ((BaseTable) dataset).getAuxiliaryField().getLabel() + " >= " + lastId.getText();

									if (dataset.isRequired()) {
										preSelectCodesQuery += " AND borrado = 0";
									}

									ResultSet resultSet = executeQuery(preSelectCodesQuery + " ORDER BY " + ((BaseTable) dataset).getAuxiliaryField().getLabel() + " ASC", false);

									alreadyChecked = new HashSet();

									try {
										while (resultSet.next()) {
											alreadyChecked.add(resultSet.getLong(1));
										}
										resultSet.close();
									} catch (Exception e) {
										e.printStackTrace();
									}

									existingCodes.put(entityId.getValue5(), alreadyChecked);

								} else {
									nextCode = (Long) incrementingGauges.get(entityId.getValue5());
									alreadyChecked = (HashSet) existingCodes.get(entityId.getValue5());
								}

								// Worked example with counter 5, taken codes {5, 6, 8} and two
								// rows: the first row skips 5 and 6 and gets 7, leaving 8 as the
								// candidate; the second skips 8 and gets 9, leaving 10 in the
								// gauge.
								while (alreadyChecked.contains(nextCode)) {
									nextCode++;
								}

								nextCode++;

								row.add(new NumericValue(nextCode - 1));

								incrementingGauges.put(entityId.getValue5(), nextCode);
							}

							// Each parent's counter record is written back through applyLookup
							// with three null entries followed by the gauge plus one, which is 11
							// after the example above.
							for (LongValue entityId : (Vector<LongValue>) selectedIds) {

								Vector row = new Vector();
								row.add((LongValue) null);
								row.add((LongValue) null);
								row.add((LongValue) null);
								row.add(new NumericValue((Long) incrementingGauges.get(entityId.getValue5()) + 1));

								applyLookup(subtotals.counterRecord(((BaseTable) dataset), entityId), row, false);

							}

						} else {

							// Without a parent, a single table-wide counter read through subtotals
							// is used the same way: taken codes at or above it are skipped and
							// each row gets the next free one.
							NumericValue lastId = (NumericValue) subtotals.readValue(subtotals.counterRecord(((AttachmentBaseTable) dataset)), false);

							String preSelectCodesQuery = "SELECT " + ((AttachmentBaseTable) dataset).getAuxiliaryField().getLabel() + " FROM " + dataset.getTitle() + " WHERE " + ((AttachmentBaseTable) dataset).getAuxiliaryField().getLabel() + " >= " + lastId.getText();

							if (dataset.isRequired()) {
								preSelectCodesQuery += " AND borrado = 0";
							}

							ResultSet resultSet = executeQuery(preSelectCodesQuery + " ORDER BY " + ((AttachmentBaseTable) dataset).getAuxiliaryField().getLabel() + " ASC", false);

							HashSet alreadyChecked = new HashSet();

							try {
								while (resultSet.next()) {
									alreadyChecked.add(resultSet.getLong(1));
								}
								resultSet.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

							long nextCode = lastId.longValue();

							codeIndex = ((Vector) data.firstElement()).size();

							for (Vector row : (Vector<Vector>) data) {
								while (alreadyChecked.contains(nextCode)) {
									nextCode++;
								}
								long result = nextCode;
								nextCode++;
								row.add(new NumericValue(result));
							}

							// The table-wide counter is written back as the final candidate plus
							// one, in the same row shape as the per-parent case.
							Vector row = new Vector();
							row.add((LongValue) null);
							row.add((LongValue) null);
							row.add((LongValue) null);
							row.add(new NumericValue(nextCode + 1));

							applyLookup(subtotals.counterRecord((AttachmentBaseTable) dataset), row, false);
						}

					}

				}

			}

			// Column order is id when supplied, the code field for attachment tables, the
			// discriminator, every non-JoinField item in table order, and borrado. Each VALUES
			// tuple below must follow exactly this order, and backquotes let labels that are
			// reserved words be used as names.
			StringBuilder query = new StringBuilder("INSERT INTO `" + dataset.getTitle() + "` (");

			if (fieldIndex > -1) {
				query.append("`id`, ");
			}

			if (dataset instanceof AttachmentBaseTable) {
				query.append("`").append(((AttachmentBaseTable) dataset).getAuxiliaryField().getLabel()).append("`, ");
			}

			if (dataset instanceof DiscriminatedTable) {
				query.append("`").append(((DiscriminatedTable) dataset).getDiscriminationColumn().getLabel()).append("`, ");
			}

			for (int i = 0; i < dataset.getItems().size(); i++) {
				if (dataset.getItem(i) instanceof JoinField) {
					continue;
				}

				query.append("`").append(dataset.getItem(i).getLabel()).append("`, ");

			}

			if (dataset.isRequired()) {
				query.append("`borrado`, ");
			}
			if (query.toString().endsWith(", ")) {
				query = new StringBuilder(query.substring(0, query.length() - 2));
			}

			query.append(") VALUES (");

			// Rows become tuples ending in "), (" in turn; the final ", (" is trimmed to ";"
			// afterwards, so two rows end as (a, b), (c, d);.
			for (Vector row : (Vector<Vector>) data) {
				if (fieldIndex > -1) {
					query.append(((Value) row.elementAt(fieldIndex)).getValue()).append(", ");
				}

				// The code comes from the prepared codeIndex column. When there is none,
				// generateCode makes one per row from the parent reference at j, or with a null
				// parent when j is -2, and hasCodes decides whether it is quoted.
				if (dataset instanceof AttachmentBaseTable && ((AttachmentBaseTable) dataset).getAuxiliaryField() != null) {
					if (codeIndex >= 0) {
						if (((AttachmentBaseTable) dataset).getAuxiliaryField().hasCodes) {
							query.append("'").append(escape(((NumericValue) row.elementAt(codeIndex)).getText())).append("', ");
						} else {
							query.append(((NumericValue) row.elementAt(codeIndex)).getText()).append(", ");
						}
					} else {
						NumericValue newCode = null;
						if (j > -1) {
							if (row.elementAt(j) instanceof LongValue) {
								newCode = generateCode((AttachmentBaseTable) dataset, (LongValue) row.elementAt(j));
							} else if (row.elementAt(j) instanceof ReferenceValue) {
								newCode = generateCode((AttachmentBaseTable) dataset, ((ReferenceValue) row.elementAt(j)).getKey());
							}
						} else {
							newCode = generateCode((AttachmentBaseTable) dataset, (LongValue) null);
						}
						if (((AttachmentBaseTable) dataset).getAuxiliaryField().hasCodes) {
							query.append("'").append(newCode.getText()).append("', ");
						} else {
							query.append(newCode.getText()).append(", ");
						}
					}
				}

				if (dataset instanceof DiscriminatedTable) {
					query.append("'").append(escape(((DiscriminatedTable) dataset).parentTable.getTitle())).append("', ");
				}

				for (int i = 0; i < dataset.getItems().size(); i++) {
					if (dataset.getItem(i) instanceof JoinField) {
						continue;
					}

					// Items present in tableColumns take the row's value; the rest take their
					// field handler's value as a default.
					if (tableColumns.contains(dataset.getItem(i))) {

						// An EmptyField value goes in as a ? placeholder that is bound later from
						// image bytes; idIndex records which item it was.
						if (dataset.getItem(i) instanceof EmptyField) {
							query.append("?, ");
							idIndex = i;
							continue;
						}

						if (dataset.getItem(i) instanceof ReferenceField) {
							query.append((Boolean) ((Value) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getValue() ? "1, " : "0, ");
							continue;
						}

						if (dataset.getItem(i) instanceof DateField && ((Value) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getValue().toString().length() == 0) {
							query.append("NULL, ");
							continue;
						}

						// LookupField strings are cut to getType() characters, the VARCHAR length
						// they are created with, so type 10 and a 14-character value keep the
						// first 10. Width-4 lookups are stored encrypted instead.
						if (dataset.getItem(i) instanceof LookupField && ((LookupField) dataset.getItem(i)).getWidth() == 4) {
							query.append("'").append(escape(AesCipher.encrypt(((TextValue) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getText()))).append("', ");
						} else if (dataset.getItem(i) instanceof LookupField) {
							Object lookupValue = ((Value) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getValue();
							String newValue = "";
							if (lookupValue != null) {
								newValue = lookupValue.toString();
							}
							if (newValue.length() > dataset.getItem(i).getType()) {
								newValue = newValue.substring(0, dataset.getItem(i).getType());
							}
							query.append("'").append(escape(newValue)).append("', ");
						} else if (dataset.getItem(i) instanceof ListField || dataset.getItem(i) instanceof RelationField || (dataset.getItem(i) instanceof DecimalField) || (dataset.getItem(i) instanceof NumberField)) {
							query.append(((Value) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getValue()).append(", ");
						} else {
							query.append("'").append(escape(((Value) row.elementAt(tableColumns.indexOf(dataset.getItem(i)))).getValue())).append("', ");
						}

					} else {

						// A date missing from the input is inserted as NULL rather than taking the
						// handler's value.
						if (dataset.getItem(i) instanceof DateField) {
							query.append("NULL, ");
							continue;
						}

						if (dataset.getItem(i) instanceof ReferenceField) {
							query.append(((Boolean) dataset.getItem(i).getHandler().getValue()) ? "1, " : "0, ");
							continue;
						}

						if (dataset.getItem(i) instanceof ListField || dataset.getItem(i) instanceof RelationField || (dataset.getItem(i) instanceof DecimalField) || (dataset.getItem(i) instanceof NumberField)) {
							query.append(dataset.getItem(i).getHandler().getValue()).append(", ");
						} else {
							query.append("'").append(escape(dataset.getItem(i).getHandler().getValue())).append("', ");
						}

					}
				}

				if (dataset.isRequired()) {
					// A null entry in tableColumns stands for the borrado flag. Without one, new
					// rows are written as live (0).
					if (tableColumns.contains(null)) {
						if ((Boolean) ((Value) row.elementAt(tableColumns.indexOf(null))).getValue()) {
							query.append("1, ");
						} else {
							query.append("0, ");
						}
					} else {
						query.append("0, ");
					}
				}
				if (query.toString().endsWith(", ")) {
					query = new StringBuilder(query.substring(0, query.length() - 2) + "), (");
				}
			}

			if (query.toString().endsWith(", (")) {
				query = new StringBuilder(query.substring(0, query.length() - 3) + ";");
			}

			long newId = 0;

			// With a blob column the statement is prepared and each row's image is bound to
			// parameter row+1, which assumes one placeholder per tuple. Raw bytes are used when
			// present; otherwise the image is encoded as PNG into memory first.
			if (idIndex > -1) {

				try {

					// The statement text is printed only when Aplicacion.inMavenProject is set.
					if (Aplicacion.inMavenProject) {
						System.out.println(query);
					}

					PreparedStatement pstmt = connection.prepareStatement(query.toString());
					for (int i = 0; i < data.size(); i++) {
						ImageValue fieldList = (ImageValue) ((Vector) data.get(i)).elementAt(tableColumns.indexOf(dataset.getItem(idIndex)));
						if (fieldList.bytes != null) {
							pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(fieldList.bytes), fieldList.bytes.length);
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							ImageIO.write(fieldList.toBufferedImage(), "png", baos);
							pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(baos.toByteArray()), baos.toByteArray().length);
						}
					}

					pstmt.execute();

					pstmt.close();

					// parseId(null) only reads last_insert_id, because the prepared insert has
					// just run on this connection.
					if (fieldIndex == -1 && (isLogged || verbose && dataset.getDependentTables().size() > 0 || logEnabled && dataset.visible && !(dataset instanceof ChangeLog) && (dataset instanceof AttachmentBaseTable || dataset.getLoggedItems().size() > 0))) {
						newId = parseId(null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fieldIndex == -1 && (isLogged || verbose && dataset.getDependentTables().size() > 0 || logEnabled && dataset.visible && !(dataset instanceof ChangeLog) && (dataset instanceof AttachmentBaseTable || dataset.getLoggedItems().size() > 0))) {
				newId = parseId(query.toString());
			} else {
				executeUpdate(query.toString(), newTransaction == false && !createObject);
			}

			// The batch ends before the refresh, audit and notification steps, because MySQL
			// refuses access to tables not named in LOCK TABLES while it is in force.
			if (newTransaction) {
				flushChanges();
				newTransaction = false;
			}

			// Dependents bound to this table's own id are refreshed for the new ids, the one from
			// parseId or all supplied ones. Dependents bound to an inserted column are refreshed
			// for each distinct positive referenced id, and the last argument is 0 here.
			if (verbose) {

				for (int i = 0; i < dataset.getDependentTables().size(); i++) {
					if (((Section) dataset.getDependentTables().elementAt(i)).equals(dataset) && ((FilterCondition) dataset.getDependentBindings().elementAt(i)).column instanceof IdField) {
						if (newId > 0) {
							dataset.refreshWithLine(this, new LongValue(newId), (Integer) dataset.getDependentModes().elementAt(i), 0);
						} else if (fieldIndex > -1) {
							Vector keyList = new Vector();
							for (Vector row : (Vector<Vector>) data) {
								keyList.add((LongValue) row.get(fieldIndex));
							}
							dataset.refresh(this, keyList, (Integer) dataset.getDependentModes().elementAt(i), 0);
						}
					} else {
						int i2 = tableColumns.indexOf(((FilterCondition) dataset.getDependentBindings().elementAt(i)).column);
						if (i2 > -1) {
							Vector keyList = new Vector();
							HashSet seenLabels = new HashSet();
							for (int k = 0; k < data.size(); k++) {
								LongValue newId2 = null;
								if (((Vector) data.elementAt(k)).elementAt(i2) instanceof ReferenceValue) {
									newId2 = ((ReferenceValue) ((Vector) data.elementAt(k)).elementAt(i2)).getKey();
								} else {
									newId2 = (LongValue) ((Vector) data.elementAt(k)).elementAt(i2);
								}
								if (newId2 != null && newId2.getValue5() > 0 && !seenLabels.contains(newId2.getValue5())) {
									keyList.add(newId2);
									seenLabels.add(newId2.getValue5());
								}
							}
							if (!keyList.isEmpty()) {
								((Section) dataset.getDependentTables().elementAt(i)).refresh(this, keyList, (Integer) dataset.getDependentModes().elementAt(i), 0);
							}
						}
					}
				}

			}

			// Inserts go to the audit log as operation 0, the updates below use 3. Only visible
			// tables other than ChangeLog are logged.
			if (logEnabled && !(dataset instanceof ChangeLog) && dataset.visible) {
				if (newId > 0) {
					writeAuditLog(dataset, new LongValue(newId), 0, null, null);
				} else if (fieldIndex > -1) {
					Vector keyList = new Vector();
					for (Vector row : (Vector<Vector>) data) {
						keyList.add((LongValue) row.get(fieldIndex));
					}
					writeAuditLog(dataset, keyList, 0, (Vector) null, (Vector) null);
				}
			}

			// Each linked ListField present in the input has its referenced ids passed to
			// logLinkedChanges for its source table; a failure is printed and the insert still
			// returns its ids.
			if (verbose) {
				Iterator it2 = dataset.getLinkedFields().iterator();

				while (it2.hasNext()) {
					ListField fieldList = (ListField) it2.next();
					int i2 = tableColumns.indexOf(fieldList);
					if (i2 > -1) {
						try {
							Vector valueList = new Vector();
							for (Vector cell : (Vector<Vector>) data) {
								valueList.add(new LongValue(((Long) ((Value) cell.elementAt(i2)).getValue()).longValue()));
							}
							logLinkedChanges((Section) fieldList.getSource(), valueList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Incident records notify IncidentWorkflow once per new id, only when verbose is set.
			if (dataset instanceof IncidentModule && verbose) {
				if (newId > 0) {
					IncidentWorkflow.notifyIncidentChange(new LongValue(newId), this);
				} else if (fieldIndex > -1) {
					for (Vector row : (Vector<Vector>) data) {
						IncidentWorkflow.notifyIncidentChange((LongValue) row.get(fieldIndex), this);
					}
				}
			}

			// The result holds the new id, or the supplied or assigned ids in row order, or a
			// single 0 when no id is known, as for a single-row insert that did not need its id.
			Vector resultRows = new Vector();

			if (newId > 0) {
				resultRows.add(new LongValue(newId));
			} else if (fieldIndex > -1) {
				for (Vector row : (Vector<Vector>) data) {
					resultRows.add((LongValue) row.get(fieldIndex));
				}
			}

			if (resultRows.isEmpty()) {
				resultRows.add(new LongValue(0));
			}

			return resultRows;
		} catch (Exception e) {
			e.printStackTrace();

			if (newTransaction) {
				flushChanges();
			}

			return null;
		}

	}

	@Override
	public void updateLinks(Section table, LongValue key, Vector fieldList, Vector fieldHandlers) {

		fieldList = (Vector) fieldList.clone();
		fieldHandlers = (Vector) fieldHandlers.clone();

		int fileIndex = -1;

		// Writes one row identified by key, with fieldHandlers parallel to fieldList. Values are
		// encoded as in the insert builder except that every plain value, numbers included, is
		// quoted.
		StringBuilder query = new StringBuilder("UPDATE " + table.getTitle() + " SET ");

		Vector changedFields = new Vector();
		Vector referenceNewValues = new Vector();

		for (int i = 0; i < fieldList.size(); i++) {

			if (fieldList.get(i) instanceof JoinField) {
				continue;
			}

			query.append(((Field) fieldList.elementAt(i)).getLabel()).append(" = ");

			if (fieldList.elementAt(i) instanceof EmptyField) {
				query.append("?, ");
				fileIndex = i;
			} else if (fieldList.elementAt(i) instanceof ReferenceField) {
				query.append((Boolean) ((Value) fieldHandlers.elementAt(i)).getValue() ? "1, " : "0, ");
			} else if (fieldList.elementAt(i) instanceof DateField && ((Value) fieldHandlers.elementAt(i)).getValue().toString().length() == 0) {
				query.append("NULL, ");
			} else if (fieldList.elementAt(i) instanceof LookupField && ((LookupField) fieldList.elementAt(i)).getWidth() == 4) {
				query.append("'").append(escape(AesCipher.encrypt(((TextValue) fieldHandlers.elementAt(i)).getText()))).append("', ");
			} else if (fieldList.elementAt(i) instanceof LookupField) {
				Object lookupValue = ((Value) fieldHandlers.elementAt(i)).getValue();
				String newValue = "";
				if (lookupValue != null) {
					newValue = lookupValue.toString();
				}
				if (newValue.length() > ((Field) fieldList.elementAt(i)).getType()) {
					newValue = newValue.substring(0, ((Field) fieldList.elementAt(i)).getType());
				}
				query.append("'").append(escape(newValue)).append("', ");
			} else {
				query.append("'").append(escape(((Value) fieldHandlers.elementAt(i)).getValue())).append("', ");
			}

			// Only searchable fields reach the audit log as changed, together with their new
			// values.
			if (((Field) fieldList.elementAt(i)).isSearchable()) {
				changedFields.add(((Field) fieldList.elementAt(i)));
				referenceNewValues.add(((Value) fieldHandlers.elementAt(i)));
			}

		}

		writeAuditLog(table, key, 3, changedFields, referenceNewValues);

		// The last-modified item is stamped with the current time when the table has one, it is
		// enabled, and the caller is not setting it explicitly.
		if (table.getLastItem() != null && !fieldList.isEmpty()) {
			if (table.isEnabled() && !fieldList.contains(table.getLastItem())) {
				query.append(table.getLastItem().getLabel()).append(" = ");
				query.append("'").append(escape(new DateTime(true).toSqlString())).append("', ");
			}
		}

		// If no column ends up in SET, the text does not end in ", " and nothing runs, refreshes
		// or notifies.
		if (query.toString().endsWith(", ")) {
			StringBuilder query2 = new StringBuilder(query.substring(0, query.length() - 2));

			Vector objects = new Vector();

			Vector tableList2 = new Vector();

			Vector idList2 = new Vector();

			query2.append(" WHERE id = ").append(key.getValue5());

			// Before the UPDATE, for each dependent bound directly to a changed column, the
			// current (old) referenced id is read, so that old parent can be refreshed afterwards
			// with argument 3; once the row is rewritten that value is gone.
			if (verbose) {

				for (int i = 0; i < table.getDependentTables().size(); i++) {
					if (((FilterCondition) table.getDependentBindings().elementAt(i)).criteria.getConditions().size() == 0 && fieldList.contains(((FilterCondition) table.getDependentBindings().elementAt(i)).column)) {
						Vector binding2 = new Vector();
						binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
						Vector valueRows = queryByAgent(table, binding2, key);
						LongValue id = null;
						if (valueRows.firstElement() instanceof ReferenceValue) {
							id = ((ReferenceValue) valueRows.firstElement()).getKey();
						} else {
							id = (LongValue) valueRows.firstElement();
						}
						if (id != null && id.getValue5() > 0) {
							objects.add((Section) table.getDependentTables().elementAt(i));
							tableList2.add(id);
							idList2.add((Integer) table.getDependentModes().elementAt(i));
						}
					}
				}

			}

			// A blob column is bound as parameter 1, so the statement carries a single placeholder
			// and fileIndex names the last EmptyField seen.
			if (fileIndex > -1) {
				try {

					if (Aplicacion.inMavenProject) {
						System.out.println(query2);
					}

					PreparedStatement pstmt = connection.prepareStatement(query2.toString());

					ImageValue fieldList2 = (ImageValue) fieldHandlers.elementAt(fileIndex);
					if (fieldList2.bytes != null) {
						pstmt.setBinaryStream(1, new ByteArrayInputStream(fieldList2.bytes), fieldList2.bytes.length);
					} else {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ImageIO.write(fieldList2.toBufferedImage(), "png", baos);
						pstmt.setBinaryStream(1, new ByteArrayInputStream(baos.toByteArray()), baos.toByteArray().length);
					}

					pstmt.execute();

					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				update(query2.toString());
			}

			// Linked fields are read back after the update and each source row is passed to
			// recordLinkedUpdate; parents is indexed in step with getLinkedFields.
			if (!table.getLinkedFields().isEmpty()) {
				Vector bindings = new Vector();
				Iterator it2 = table.getLinkedFields().iterator();
				while (it2.hasNext()) {
					ListField field2 = (ListField) it2.next();
					bindings.add(new FilterCondition(field2));
				}
				Vector parents = queryByAgent(table, bindings, key);
				for (int i = 0; i < parents.size(); i++) {
					recordLinkedUpdate((Section) ((ListField) table.getLinkedFields().get(i)).getSource(), ((ReferenceValue) parents.get(i)).getKey());
				}
			}

			// Dependents whose fields were touched are refreshed: when the binding column was in
			// the update, the new id comes from the handlers with argument 0, otherwise it is read
			// back from the row with argument 3. The old parents saved above are refreshed last,
			// with 3.
			if (verbose) {

				for (int i = 0; i < table.getDependentTables().size(); i++) {
					boolean d = false;
					for (int j = 0; j < ((Vector) table.getDependentFields().elementAt(i)).size(); j++) {
						if (fieldList.contains(((Vector) table.getDependentFields().elementAt(i)).elementAt(j))) {
							d = true;
							break;
						}
					}
					if (d) {
						int i2 = fieldList.indexOf(((FilterCondition) table.getDependentBindings().elementAt(i)).column);
						if (i2 > -1) {
							LongValue id = null;
							if (fieldHandlers.elementAt(i2) instanceof ReferenceValue) {
								id = ((ReferenceValue) fieldHandlers.elementAt(i2)).getKey();
							} else {
								id = (LongValue) fieldHandlers.elementAt(i2);
							}
							if (id != null && id.getValue5() > 0) {
								((Section) table.getDependentTables().elementAt(i)).refreshWithLine(this, id, (Integer) table.getDependentModes().elementAt(i), 0);
							}
						} else {
							Vector binding2 = new Vector();
							binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
							Vector valueList = queryByAgent(table, binding2, key);
							LongValue id = null;
							if (valueList.firstElement() instanceof ReferenceValue) {
								id = ((ReferenceValue) valueList.firstElement()).getKey();
							} else {
								id = (LongValue) valueList.firstElement();
							}
							if (id != null && id.getValue5() > 0) {
								((Section) table.getDependentTables().elementAt(i)).refreshWithLine(this, id, (Integer) table.getDependentModes().elementAt(i), 3);
							}
						}
					}
				}

				for (int i = 0; i < objects.size(); i++) {
					((Section) objects.elementAt(i)).refreshWithLine(this, (LongValue) tableList2.elementAt(i), (Integer) idList2.elementAt(i), 3);
				}

			}

			// Changing item 3 of an incident record notifies IncidentWorkflow for this key.
			if (table instanceof IncidentModule && fieldList.contains(table.getItem(3))) {
				IncidentWorkflow.notifyIncidentChange(key, this);
			}

		}

	}

	@Override
	public void updateAll(Section table, Vector filter, Vector fieldList, Vector fieldHandlers) {

		// Applies a separate set of values to each id in filter; fieldHandlers holds one value
		// vector per id, parallel to fieldList. Empty ids or fields return at once with no audit
		// entry.
		if ((fieldList.isEmpty()) || (filter.isEmpty())) {
			return;
		}

		fieldList = (Vector) fieldList.clone();
		Vector valueMap = new Vector();

		// Each row vector is copied, so the extra summary entry added below does not reach the
		// caller's vectors.
		Iterator it2 = fieldHandlers.iterator();

		while (it2.hasNext()) {
			Vector list = (Vector) it2.next();
			valueMap.add((Vector) list.clone());
		}

		fieldHandlers = valueMap;

		// Setting the summary field without the first item also sets the first item to 0 in every
		// row.
		if (table.getFirstItem() != null) {
			if (fieldList.contains(table.getSummary()) && !fieldList.contains(table.getFirstItem())) {
				fieldList.add(table.getFirstItem());
				it2 = fieldHandlers.iterator();
				while (it2.hasNext()) {
					Vector list = (Vector) it2.next();
					list.add(new IntValue(0));
				}
			}
		}

		// The rows become a derived table joined on id. Ids 4 and 9 with one field name give
		// UPDATE t AS p JOIN (SELECT 4 AS id, 'a' AS nv0 UNION ALL SELECT 9 AS id, 'b' AS nv0 ) v
		// ON p.id = v.id SET p.name = v.nv0, so every row is written in one statement.
		StringBuilder query = new StringBuilder("UPDATE " + table.getTitle() + " AS p JOIN (");

		Vector changedFields = new Vector();
		Vector referenceNewValues = new Vector();

		for (int k2 = 0; k2 < filter.size(); k2++) {

			query.append("SELECT ").append(((LongValue) filter.get(k2)).getValue5()).append(" AS id, ");

			referenceNewValues.add(new Vector());

			for (int i = 0; i < fieldList.size(); i++) {

				if (fieldList.get(i) instanceof JoinField) {
					continue;
				}

				if (fieldList.elementAt(i) instanceof ReferenceField) {
					query.append((Boolean) ((Value) ((Vector) fieldHandlers.get(k2)).elementAt(i)).getValue() ? "1" : "0");
				} else if (fieldList.elementAt(i) instanceof DateField && ((Value) ((Vector) fieldHandlers.get(k2)).elementAt(i)).getValue().toString().length() == 0) {
					query.append("NULL");
				} else if (fieldList.elementAt(i) instanceof LookupField && ((LookupField) fieldList.elementAt(i)).getWidth() == 4) {
					query.append("'").append(escape(AesCipher.encrypt(((TextValue) ((Vector) fieldHandlers.get(k2)).elementAt(i)).getText()))).append("'");
				} else if (fieldList.elementAt(i) instanceof LookupField) {
					Object fieldList2 = ((Value) ((Vector) fieldHandlers.get(k2)).elementAt(i)).getValue();
					String newValue = "";
					if (fieldList2 != null) {
						newValue = fieldList2.toString();
					}
					if (newValue.length() > ((Field) fieldList.elementAt(i)).getType()) {
						newValue = newValue.substring(0, ((Field) fieldList.elementAt(i)).getType());
					}
					query.append("'").append(escape(newValue)).append("'");
				} else {
					query.append("'").append(escape(((Value) ((Vector) fieldHandlers.get(k2)).elementAt(i)).getValue())).append("'");
				}

				// Aliases use the field's position i, so JoinFields leave gaps in the numbering
				// while the SET clause uses the same i. The timestamp alias takes fieldList.size()
				// as its number, which no field position reaches.
				query.append(" AS nv").append(i).append(", ");

				// changedFields is filled from the first id only, while referenceNewValues gets
				// one vector per id holding that id's searchable values.
				if (((Field) fieldList.elementAt(i)).isSearchable()) {
					if (k2 == 0) {
						changedFields.add((Field) fieldList.get(i));
					}

					((Vector) referenceNewValues.lastElement()).add(((Value) ((Vector) fieldHandlers.get(k2)).get(i)));
				}
			}

			if (table.getLastItem() != null && !fieldList.isEmpty()) {
				if (table.isEnabled() && !fieldList.contains(table.getLastItem())) {
					query.append("'").append(escape(new DateTime(true).toSqlString())).append("' AS nv").append(fieldList.size()).append(", ");
				}
			}

			query = new StringBuilder(query.substring(0, query.length() - 2)).append(" UNION ALL ");
		}

		// Cuts the last " UNION ALL " (10 of its 11 characters, leaving one space) and closes the
		// derived table.
		query = new StringBuilder(query.substring(0, query.length() - 10)).append(") v ON p.id = v.id SET ");

		for (int i = 0; i < fieldList.size(); i++) {
			if (fieldList.get(i) instanceof JoinField) {
				continue;
			}

			query.append("p.").append(((Field) fieldList.get(i)).getLabel()).append(" = ").append("v.nv").append(i).append(", ");
		}

		if (table.getLastItem() != null && !fieldList.isEmpty()) {
			if (table.isEnabled() && !fieldList.contains(table.getLastItem())) {
				query.append("p.").append(table.getLastItem().getLabel()).append(" = ").append("v.nv").append(fieldList.size()).append(", ");
			}
		}

		query = new StringBuilder(query.substring(0, query.length() - 2)).append(";");

		writeAuditLog(table, filter, 3, changedFields, referenceNewValues);

		Vector objects2 = new Vector();

		Vector tableList2 = new Vector();

		Vector idList2 = new Vector();

		// Old referenced ids of directly bound dependents are read for all ids before the UPDATE,
		// to be refreshed later with argument 3.
		if (verbose) {

			for (int i = 0; i < table.getDependentTables().size(); i++) {
				if (((FilterCondition) table.getDependentBindings().elementAt(i)).criteria.getConditions().size() == 0 && fieldList.contains(((FilterCondition) table.getDependentBindings().elementAt(i)).column)) {
					Vector binding2 = new Vector();
					binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
					Vector fromFieldOutput = new Vector();
					fromFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));
					Vector valueRows = queryOrderedLimited(table, binding2, fromFieldOutput, 0, null, null, false);
					if (!valueRows.isEmpty()) {
						objects2.add((Section) table.getDependentTables().elementAt(i));
						idList2.add((Integer) table.getDependentModes().elementAt(i));
						tableList2.add(new Vector());
						for (Vector def : (Vector<Vector>) valueRows) {
							((Vector) tableList2.lastElement()).add((LongValue) def.get(0));
						}
					}
				}
			}

		}

		update(query.toString());

		if (!table.getLinkedFields().isEmpty()) {

			Vector bindings = new Vector();

			it2 = table.getLinkedFields().iterator();
			while (it2.hasNext()) {
				ListField field2 = (ListField) it2.next();
				bindings.add(new FilterCondition(field2));
			}

			// After the update, each linked field's column across the matching rows goes to
			// logLinkedChanges for its source table; column j of each returned row belongs to
			// linked field j.
			Vector linesFieldOutput = new Vector();
			linesFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));

			Vector freeLines = queryOrderedLimited(table, bindings, linesFieldOutput, 0, null, null, false);

			if (!freeLines.isEmpty()) {
				for (int j = 0; j < ((Vector) freeLines.get(0)).size(); j++) {
					Vector id2 = new Vector();
					for (int k = 0; k < freeLines.size(); k++) {
						id2.add((LongValue) ((Vector) freeLines.get(k)).get(j));
					}
					logLinkedChanges((Section) ((ListField) table.getLinkedFields().get(j)).getSource(), id2);
				}
			}

		}

		if (verbose) {

			for (int i = 0; i < table.getDependentTables().size(); i++) {
				boolean d = false;
				for (int j = 0; j < ((Vector) table.getDependentFields().elementAt(i)).size(); j++) {
					if (fieldList.contains(((Vector) table.getDependentFields().elementAt(i)).elementAt(j))) {
						d = true;
						break;
					}
				}
				// Dependents refresh with the distinct positive new ids taken from the handler
				// rows, or with ids read back from the updated rows when the binding column was
				// not changed.
				if (d) {
					int i2 = fieldList.indexOf(((FilterCondition) table.getDependentBindings().elementAt(i)).column);
					if (i2 > -1) {
						Vector valueList = new Vector();
						HashSet seenLabels = new HashSet();
						for (Vector list : (Vector<Vector>) fieldHandlers) {
							LongValue id = null;
							if (list.elementAt(i2) instanceof ReferenceValue) {
								id = ((ReferenceValue) list.elementAt(i2)).getKey();
							} else {
								id = (LongValue) list.elementAt(i2);
							}
							if (id != null && id.getValue5() > 0 && !seenLabels.contains(id.getValue5())) {
								valueList.add(id);
								seenLabels.add(id.getValue5());
							}
						}
						((Section) table.getDependentTables().elementAt(i)).refresh(this, valueList, (Integer) table.getDependentModes().elementAt(i), 0);
					} else {
						Vector binding2 = new Vector();
						binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
						Vector fromFieldOutput = new Vector();
						fromFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));
						Vector valueRows = queryOrderedLimited(table, binding2, fromFieldOutput, 0, null, null, false);
						Vector valueList = new Vector();
						for (Vector def : (Vector<Vector>) valueRows) {
							LongValue id = (LongValue) def.firstElement();
							if (id != null && id.getValue5() > 0) {
								valueList.add(id);
							}
						}
						((Section) table.getDependentTables().elementAt(i)).refresh(this, valueList, (Integer) table.getDependentModes().elementAt(i), 3);
					}
				}
			}

			for (int i = 0; i < objects2.size(); i++) {
				((Section) objects2.elementAt(i)).refresh(this, (Vector) tableList2.elementAt(i), (Integer) idList2.elementAt(i), 3);
			}

		}

		// Changing item 3 of incident records notifies IncidentWorkflow once per id in filter.
		if (table instanceof IncidentModule && fieldList.contains(table.getItem(3))) {
			for (LongValue code : (Vector<LongValue>) filter) {
				IncidentWorkflow.notifyIncidentChange(code, this);
			}
		}

	}

	@Override
	public void updateEach(Section table, Vector filter, Vector fieldList, Vector fieldHandlers) {

		// Applies the same values to every id in filter with one UPDATE ending in WHERE id IN
		// (...); fieldHandlers holds a single value per field.
		if ((fieldList.isEmpty()) || (filter.isEmpty())) {
			return;
		}

		fieldList = (Vector) fieldList.clone();
		fieldHandlers = (Vector) fieldHandlers.clone();

		if (table.getFirstItem() != null) {
			if (fieldList.contains(table.getSummary()) && !fieldList.contains(table.getFirstItem())) {
				fieldList.add(table.getFirstItem());
				fieldHandlers.add(new IntValue(0));
			}
		}

		StringBuilder query = new StringBuilder("UPDATE " + table.getTitle() + " SET ");

		Vector changedFields = new Vector();
		Vector referenceNewValues = new Vector();

		// One audit value vector is made per id, and each receives the same searchable values
		// below.
		Iterator it2 = filter.iterator();
		while (it2.hasNext()) {
			it2.next();
			referenceNewValues.add(new Vector());
		}

		for (int i = 0; i < fieldList.size(); i++) {

			if (fieldList.get(i) instanceof JoinField) {
				continue;
			}

			query.append(((Field) fieldList.elementAt(i)).getLabel()).append(" = ");

			if (fieldList.elementAt(i) instanceof ReferenceField) {
				query.append((Boolean) ((Value) fieldHandlers.elementAt(i)).getValue() ? "1, " : "0, ");
			} else if (fieldList.elementAt(i) instanceof DateField && ((Value) fieldHandlers.elementAt(i)).getValue().toString().length() == 0) {
				query.append("NULL, ");
			} else if (fieldList.elementAt(i) instanceof LookupField && ((LookupField) fieldList.elementAt(i)).getWidth() == 4) {
				query.append("'").append(escape(AesCipher.encrypt(((TextValue) fieldHandlers.elementAt(i)).getText()))).append("', ");
			} else if (fieldList.elementAt(i) instanceof LookupField) {
				Object lookupValue = ((Value) fieldHandlers.elementAt(i)).getValue();
				String newValue = "";
				if (lookupValue != null) {
					newValue = lookupValue.toString();
				}
				if (newValue.length() > ((Field) fieldList.elementAt(i)).getType()) {
					newValue = newValue.substring(0, ((Field) fieldList.elementAt(i)).getType());
				}
				query.append("'").append(escape(newValue)).append("', ");
			} else {
				query.append("'").append(escape(((Value) fieldHandlers.elementAt(i)).getValue())).append("', ");
			}

			if (((Field) fieldList.elementAt(i)).isSearchable()) {
				changedFields.add(((Field) fieldList.get(i)));
				it2 = referenceNewValues.iterator();
				while (it2.hasNext()) {
					Vector list = (Vector) it2.next();
					list.add(((Value) fieldHandlers.get(i)));
				}
			}

		}

		if (table.getLastItem() != null && !fieldList.isEmpty()) {
			if (table.isEnabled() && !fieldList.contains(table.getLastItem())) {
				query.append(table.getLastItem().getLabel()).append(" = ");
				query.append("'").append(escape(new DateTime(true).toSqlString())).append("', ");
			}
		}

		// The ids are joined with ", " from each id's asText inside the IN list.
		if (query.toString().endsWith(", ")) {
			StringBuilder query2 = new StringBuilder(query.substring(0, query.length() - 2));
			query2.append(" WHERE id IN (");
			it2 = filter.iterator();
			while (it2.hasNext()) {
				LongValue id = (LongValue) it2.next();
				query2.append(id.asText()).append(", ");
			}

			query = new StringBuilder(query2.substring(0, query2.length() - 2));
			query.append(")");
		}

		writeAuditLog(table, filter, 3, changedFields, referenceNewValues);

		Vector objects2 = new Vector();

		Vector tableList2 = new Vector();

		Vector idList2 = new Vector();

		if (verbose) {

			for (int i = 0; i < table.getDependentTables().size(); i++) {
				if (((FilterCondition) table.getDependentBindings().elementAt(i)).criteria.getConditions().size() == 0 && fieldList.contains(((FilterCondition) table.getDependentBindings().elementAt(i)).column)) {
					Vector binding2 = new Vector();
					binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
					Vector fromFieldOutput = new Vector();
					fromFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));
					Vector valueRows = queryOrderedLimited(table, binding2, fromFieldOutput, 0, null, null, false);
					if (!valueRows.isEmpty()) {
						objects2.add((Section) table.getDependentTables().elementAt(i));
						idList2.add((Integer) table.getDependentModes().elementAt(i));
						tableList2.add(new Vector());
						for (Vector def : (Vector<Vector>) valueRows) {
							((Vector) tableList2.lastElement()).add((LongValue) def.get(0));
						}
					}
				}
			}

		}

		update(query.toString());

		if (!table.getLinkedFields().isEmpty()) {

			Vector bindings = new Vector();

			it2 = table.getLinkedFields().iterator();
			while (it2.hasNext()) {
				ListField field2 = (ListField) it2.next();
				bindings.add(new FilterCondition(field2));
			}

			Vector linesFieldOutput = new Vector();
			linesFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));

			Vector freeLines = queryOrderedLimited(table, bindings, linesFieldOutput, 0, null, null, false);

			if (!freeLines.isEmpty()) {
				for (int j = 0; j < ((Vector) freeLines.get(0)).size(); j++) {
					Vector id2 = new Vector();
					for (int k = 0; k < freeLines.size(); k++) {
						id2.add((LongValue) ((Vector) freeLines.get(k)).get(j));
					}
					logLinkedChanges((Section) ((ListField) table.getLinkedFields().get(j)).getSource(), id2);
				}
			}

		}

		if (verbose) {

			for (int i = 0; i < table.getDependentTables().size(); i++) {
				boolean d = false;
				for (int j = 0; j < ((Vector) table.getDependentFields().elementAt(i)).size(); j++) {
					if (fieldList.contains(((Vector) table.getDependentFields().elementAt(i)).elementAt(j))) {
						d = true;
						break;
					}
				}
				if (d) {
					int i2 = fieldList.indexOf(((FilterCondition) table.getDependentBindings().elementAt(i)).column);
					// Since every row gets the same value, at most one new id is refreshed, and
					// only when it is positive.
					if (i2 > -1) {
						Vector valueList = new Vector();
						LongValue id = null;
						if (fieldHandlers.elementAt(i2) instanceof ReferenceValue) {
							id = ((ReferenceValue) fieldHandlers.elementAt(i2)).getKey();
						} else {
							id = (LongValue) fieldHandlers.elementAt(i2);
						}
						if (id != null && id.getValue5() > 0) {
							valueList.add(id);
						}
						if (!valueList.isEmpty()) {
							((Section) table.getDependentTables().elementAt(i)).refresh(this, valueList, (Integer) table.getDependentModes().elementAt(i), 0);
						}
					} else {
						Vector binding2 = new Vector();
						binding2.add((FilterCondition) table.getDependentBindings().elementAt(i));
						Vector fromFieldOutput = new Vector();
						fromFieldOutput.add(new FilterNode(new FilterCondition(table.getIdField()), filter));
						Vector valueRows = queryOrderedLimited(table, binding2, fromFieldOutput, 0, null, null, false);
						Vector valueList = new Vector();
						for (Vector def : (Vector<Vector>) valueRows) {
							LongValue id = (LongValue) def.firstElement();
							if (id != null && id.getValue5() > 0) {
								valueList.add(id);
							}
						}
						((Section) table.getDependentTables().elementAt(i)).refresh(this, valueList, (Integer) table.getDependentModes().elementAt(i), 3);
					}
				}
			}

			for (int i = 0; i < objects2.size(); i++) {
				((Section) objects2.elementAt(i)).refresh(this, (Vector) tableList2.elementAt(i), (Integer) idList2.elementAt(i), 3);
			}

		}

		if (table instanceof IncidentModule && fieldList.contains(table.getItem(3))) {
			for (LongValue code : (Vector<LongValue>) filter) {
				IncidentWorkflow.notifyIncidentChange(code, this);
			}
		}

	}

	@Override
	public void replaceRecords(Section table, Vector filter, Vector fieldList, Vector fieldHandlers) {

		// Unlike updateEach, the summary entry is appended to the caller's own vectors.
		if (table.getFirstItem() != null) {
			if (fieldList.contains(table.getSummary()) && !fieldList.contains(table.getFirstItem())) {
				fieldList.add(table.getFirstItem());
				fieldHandlers.add(new IntValue(0));
			}
		}

		StringBuilder query = new StringBuilder("UPDATE " + table.getTitle() + " SET ");

		for (int i = 0; i < fieldList.size(); i++) {

			if (fieldList.get(i) instanceof JoinField) {
				continue;
			}

			query.append(((Field) fieldList.elementAt(i)).getLabel()).append(" = ");

			if (fieldList.elementAt(i) instanceof ReferenceField) {
				query.append((Boolean) ((Value) fieldHandlers.elementAt(i)).getValue() ? "1, " : "0, ");
				continue;
			}

			if (fieldList.elementAt(i) instanceof DateField && ((Value) fieldHandlers.elementAt(i)).getValue().toString().length() == 0) {
				query.append("NULL, ");
				continue;
			}

			if (fieldList.elementAt(i) instanceof LookupField && ((LookupField) fieldList.elementAt(i)).getWidth() == 4) {
				query.append("'").append(escape(AesCipher.encrypt(((TextValue) fieldHandlers.elementAt(i)).getText()))).append("', ");
			} else if (fieldList.elementAt(i) instanceof LookupField) {
				Object lookupValue = ((Value) fieldHandlers.elementAt(i)).getValue();
				String newValue = "";
				if (lookupValue != null) {
					newValue = lookupValue.toString();
				}
				if (newValue.length() > ((Field) fieldList.elementAt(i)).getType()) {
					newValue = newValue.substring(0, ((Field) fieldList.elementAt(i)).getType());
				}
				query.append("'").append(escape(newValue)).append("', ");
			} else {
				query.append("'").append(escape(((Value) fieldHandlers.elementAt(i)).getValue())).append("', ");
			}

		}

		// The timestamp is added only when filter is not empty, so the whole-table fill from
		// addColumn leaves last-modified values as they were.
		if (table.getLastItem() != null && !filter.isEmpty()) {
			if (table.isEnabled() && !fieldList.contains(table.getLastItem())) {
				query.append(table.getLastItem().getLabel()).append(" = ");
				query.append("'").append(escape(new DateTime(true).toSqlString())).append("', ");
			}
		}

		if (query.toString().endsWith(", ")) {
			StringBuilder query2 = new StringBuilder(query.substring(0, query.length() - 2));
			// The condition is built for alias p and the p. prefixes are removed, because this
			// UPDATE names no alias. An empty filter gives no WHERE and updates every row.
			String condition = buildCondition(table, "", filter, new Vector(), false);
			if (condition.length() > 0) {
				query2.append(" WHERE ").append(condition.replace("p.", ""));
			}
			update(query2.toString());
		}

	}

	@Override
	public void registerSession(Section dataTable) {

		// Creates the table from its definition, mapping each Field subclass to one column type.
		// The first matching branch wins, so the order of the instanceof tests decides the type
		// wherever one field class extends another.
		StringBuilder query = new StringBuilder("CREATE TABLE `" + dataTable.getTitle() + "` (");
		// id is an unsigned auto-increment primary key, which the last_insert_id read in parseId
		// depends on.
		query.append("`id` INT(10) UNSIGNED NOT NULL AUTO_INCREMENT,");

		if (dataTable instanceof AttachmentBaseTable) {
			if (((AttachmentBaseTable) dataTable).getAuxiliaryField() != null) {
				// The code column is a VARCHAR of the field's getType() length when hasCodes is
				// set, otherwise an unsigned INT; both are NOT NULL with empty or 0 defaults and
				// are indexed below.
				if (((AttachmentBaseTable) dataTable).getAuxiliaryField().hasCodes) {
					query.append("`").append(((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel()).append("` ").append("VARCHAR(").append(((AttachmentBaseTable) dataTable).getAuxiliaryField().getType()).append(") NOT NULL DEFAULT ''").append(",");
				} else {
					query.append("`").append(((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel()).append("` ").append("INT(10) UNSIGNED NOT NULL DEFAULT 0").append(",");
				}
			}
		}

		if (dataTable instanceof DiscriminatedTable) {
			query.append("`").append(((DiscriminatedTable) dataTable).getDiscriminationColumn().getLabel()).append("` ").append("VARCHAR(").append(((DiscriminatedTable) dataTable).getDiscriminationColumn().getType()).append(") NOT NULL DEFAULT ''").append(",");
		}

		// A LookupField's getType() becomes its VARCHAR length, matching the truncation done by
		// the insert and update builders.
		for (int i = 0; i < dataTable.getItems().size(); i++) {
			if (dataTable.getItem(i) instanceof LookupField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("VARCHAR(").append(dataTable.getItem(i).getType()).append(") NOT NULL DEFAULT ''").append(",");
			} else if (dataTable.getItem(i) instanceof RelationField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("INT(10) NOT NULL DEFAULT 0").append(",");
			} else if (dataTable.getItem(i) instanceof DecimalField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("BIGINT NOT NULL DEFAULT 0").append(",");
			} else if (dataTable.getItem(i) instanceof NumberField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("INT NOT NULL DEFAULT 0").append(",");
			} else if (dataTable.getItem(i) instanceof ListField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("INT(10) UNSIGNED NOT NULL DEFAULT 0").append(",");
			} else if (dataTable.getItem(i) instanceof TextField) {
				// maxLength 1 selects MEDIUMTEXT; any other value gives TEXT.
				if (((TextField) dataTable.getItem(i)).maxLength == 1) {
					query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("MEDIUMTEXT").append(",");
				} else {
					query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("TEXT").append(",");
				}
			} else if (dataTable.getItem(i) instanceof ImageField) {
				// ImageField, DateField and CheckField map to DATE, TIME and DATETIME. The NOT
				// NULL zero defaults are what the type 12 emptiness test compares against.
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("DATE NOT NULL DEFAULT '0000-00-00'").append(",");
			} else if (dataTable.getItem(i) instanceof DateField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("TIME").append(",");
			} else if (dataTable.getItem(i) instanceof CheckField) {
				query.append("`").append(dataTable.getItem(i).getLabel()).append("` ").append("DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'").append(",");
			} else if (dataTable.getItem(i) instanceof EmptyField) {
				// Blob and flag columns are written without backquotes.
				query.append(dataTable.getItem(i).getLabel()).append(" LONGBLOB, ");
			} else if (dataTable.getItem(i) instanceof ReferenceField) {
				query.append(dataTable.getItem(i).getLabel()).append(" TINYINT UNSIGNED NOT NULL DEFAULT 0, ");
			}
		}

		if (dataTable.isRequired()) {
			query.append("`borrado` ").append("TINYINT UNSIGNED NOT NULL DEFAULT 0").append(",");
		}

		query.append("PRIMARY KEY (`id`),");

		if (dataTable instanceof AttachmentBaseTable) {
			if (((AttachmentBaseTable) dataTable).getAuxiliaryField() != null) {
				query.append("INDEX `").append(((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel()).append("` (`").append(((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel()).append("`),");
			}
		}
		if (dataTable.isRequired()) {
			query.append("INDEX `borrado` (`borrado`),");
		}

		// The selected item is indexed only below 251 characters: at four bytes per utf8mb4
		// character, 250 characters make 1000 bytes, the MyISAM key length limit.
		if (dataTable.getSelectedItem() != null && dataTable.getSelectedItem() instanceof LookupField) {
			if (dataTable.getSelectedItem().getType() < 251) {
				query.append("INDEX `").append(dataTable.getSelectedItem().getLabel()).append("` (`").append(dataTable.getSelectedItem().getLabel()).append("`),");
			}
		}

		// Reference columns into sections, calculated items and the default item each get an index
		// named after the column; unregisterSession relies on these names when it checks which
		// indexes already exist.
		for (int i = 0; i < dataTable.getItems().size(); i++) {
			if ((dataTable.getItem(i) instanceof ListField && ((ListField) dataTable.getItem(i)).getSource() instanceof Section) || dataTable.getItem(i).isCalculated() || dataTable.getItem(i) == dataTable.getDefaultItem()) {
				query.append("INDEX `").append(dataTable.getItem(i).getLabel()).append("` (`").append(dataTable.getItem(i).getLabel()).append("`),");
			}
		}

		if (query.toString().endsWith(",")) {
			query = new StringBuilder(query.substring(0, query.length() - 1));
		}
		// MyISAM has no transactions, so the multi-row insert path uses table locks rather than a
		// transaction.
		query.append(") ENGINE=MyISAM DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;");

		update(query.toString());
	}

	private void dropIndex(Section dataset, String indexName) {
		// Runs DROP INDEX and then DROP with the same name, which removes a column so named.
		// unregisterSession uses it for unknown columns and for cod and borrado when the table no
		// longer needs them; any failure of either statement is left to update.
		update("ALTER TABLE " + dataset.getTitle() + " DROP INDEX " + indexName);
		update("ALTER TABLE " + dataset.getTitle() + " DROP " + indexName);
	}

	private void addColumn(Section dataset, Field colItem) {

		String query = "ALTER TABLE " + dataset.getTitle() + " ADD ";

		// A null field stands for the borrado flag, which is added together with its index.
		if (colItem == null) {
			update(query + "borrado TINYINT UNSIGNED NOT NULL DEFAULT 0");
			update("ALTER TABLE " + dataset.getTitle() + " ADD INDEX borrado(borrado)");
		} else {

			String colType = query + colItem.getLabel();

			// Column types mirror registerSession, so a later unregisterSession pass finds the new
			// column already matching.
			if (colItem instanceof IdField) {
				update(colType + " INT(10) UNSIGNED NOT NULL AUTO_INCREMENT");
			} else if (colItem instanceof CodeField) {
				if (((CodeField) colItem).hasCodes) {
					update(colType + " VARCHAR(" + colItem.getType() + ") NOT NULL DEFAULT ''");
				} else {
					update(colType + " INT(10) UNSIGNED NOT NULL DEFAULT 0");
				}
			} else if (colItem instanceof LookupField) {
				update(colType + " VARCHAR(" + colItem.getType() + ") NOT NULL DEFAULT ''");
			} else if (colItem instanceof RelationField) {
				update(colType + " INT(10) NOT NULL DEFAULT 0");
			} else if (colItem instanceof DecimalField) {
				update(colType + " BIGINT NOT NULL DEFAULT 0");
			} else if (colItem instanceof NumberField) {
				update(colType + " INT NOT NULL DEFAULT 0");
			} else if (colItem instanceof ListField) {
				update(colType + " INT(10) UNSIGNED NOT NULL DEFAULT 0");
			} else if (colItem instanceof TextField) {
				if (((TextField) colItem).maxLength == 1) {
					update(colType + " MEDIUMTEXT");
				} else {
					update(colType + " TEXT");
				}
			} else if (colItem instanceof ImageField) {
				update(colType + " DATE NOT NULL DEFAULT '0000-00-00'");
			} else if (colItem instanceof DateField) {
				update(colType + " TIME");
			} else if (colItem instanceof CheckField) {
				update(colType + " DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'");
			} else if (colItem instanceof EmptyField) {
				update(colType + " LONGBLOB");
			} else if (colItem instanceof ReferenceField) {
				update(colType + " TINYINT UNSIGNED NOT NULL DEFAULT 0");
			}

			// A field with a handler has its default written into every existing row through
			// replaceRecords with an empty filter.
			if (colItem.getHandler() != null) {
				if (colItem.getHandler() != null) {
					Vector fields = new Vector();
					fields.add(colItem);
					Vector values = new Vector();
					values.add(colItem.getHandler());
					replaceRecords(dataset, new Vector(), fields, values);
				}
			}

			// Indexed as in registerSession, with the index named after the column.
			if ((colItem instanceof ListField && ((ListField) colItem).getSource() instanceof Section) || colItem.isCalculated() || colItem == dataset.getDefaultItem()) {
				update("ALTER TABLE " + dataset.getTitle() + " ADD INDEX " + colItem.getLabel() + "(" + colItem.getLabel() + ")");
			}

		}
	}

	private void modifyColumn(Section dataset, Field colItem) {

		// Redefines an existing column with the same type mapping as registerSession; a null field
		// again means borrado.
		String query = "ALTER TABLE " + dataset.getTitle() + " MODIFY COLUMN ";

		if (colItem == null) {
			update(query + "borrado TINYINT UNSIGNED NOT NULL DEFAULT 0");
		} else {

			String colType = query + colItem.getLabel();

			if (colItem instanceof IdField) {
				update(colType + " INT(10) UNSIGNED NOT NULL AUTO_INCREMENT");
			} else if (colItem instanceof CodeField) {
				if (((CodeField) colItem).hasCodes) {
					update(colType + " VARCHAR(" + colItem.getType() + ") NOT NULL DEFAULT ''");
				} else {
					update(colType + " INT(10) UNSIGNED NOT NULL DEFAULT 0");
				}
			} else if (colItem instanceof LookupField) {
				update(colType + " VARCHAR(" + colItem.getType() + ") NOT NULL DEFAULT ''");
			} else if (colItem instanceof RelationField) {
				update(colType + " INT(10) NOT NULL DEFAULT 0");
			} else if (colItem instanceof DecimalField) {
				update(colType + " BIGINT NOT NULL DEFAULT 0");
			} else if (colItem instanceof NumberField) {
				update(colType + " INT NOT NULL DEFAULT 0");
			} else if (colItem instanceof ListField) {
				update(colType + " INT(10) UNSIGNED NOT NULL DEFAULT 0");
			} else if (colItem instanceof TextField) {
				if (((TextField) colItem).maxLength == 1) {
					update(colType + " MEDIUMTEXT");
				} else {
					update(colType + " TEXT");
				}
			} else if (colItem instanceof ImageField) {
				update(colType + " DATE NOT NULL DEFAULT '0000-00-00'");
			} else if (colItem instanceof DateField) {
				update(colType + " TIME");
			} else if (colItem instanceof CheckField) {
				update(colType + " DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'");
			} else if (colItem instanceof EmptyField) {
				update(colType + " LONGBLOB");
			} else if (colItem instanceof ReferenceField) {
				update(colType + " TINYINT UNSIGNED NOT NULL DEFAULT 0");
			}

		}
	}

	@Override
	public void unregisterSession(Section dataTable) {
		// Brings an existing table in line with its definition: columns with the wrong type,
		// nullability or default are modified, unknown ones dropped, missing ones added, and
		// missing indexes created last. Any exception stops the pass and is printed.
		try {

			DatabaseMetaData dbmd = connection.getMetaData();
			// getColumns is limited to the connection's current catalog, so only this schema's
			// table is read.
			ResultSet columns = dbmd.getColumns(connection.getCatalog(), null, dataTable.getTitle(), "%");

			boolean idColumnFound = false, codeColumnFound = false, deletedColumnFound = false;

			Vector missingColumns = new Vector();

			Iterator it2 = dataTable.getItems().iterator();

			while (it2.hasNext()) {
				Field colItem = (Field) it2.next();
				// missingColumns is parallel to getItems: true for each non-JoinField item until a
				// column with its label is seen, so JoinField items never get a column.
				missingColumns.add(colItem instanceof JoinField == false);
			}

			while (columns.next()) {

				String columnName = columns.getString("COLUMN_NAME");

				switch (columnName) {
				case "id": {
					idColumnFound = true;
					// TYPE_NAME values such as INT UNSIGNED are compared as the driver reports
					// them, with UNSIGNED inside the name. A column that fails any check is
					// redefined by modifyColumn.
					if (columns.getString("TYPE_NAME").equals("INT UNSIGNED") && columns.getString("IS_AUTOINCREMENT").equals("YES") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls) {
						continue;
					}
					modifyColumn(dataTable, dataTable.getIdField());
					continue;
				}
				// The column named cod is the code column: attachment tables check it against
				// hasCodes, and other tables leave it for removal after the scan.
				case "cod": {
					codeColumnFound = true;
					if (dataTable instanceof AttachmentBaseTable) {
						if (((AttachmentBaseTable) dataTable).getAuxiliaryField().hasCodes) {
							if (columns.getString("TYPE_NAME").equals("VARCHAR") && columns.getString("COLUMN_SIZE").equals(String.valueOf(((AttachmentBaseTable) dataTable).getAuxiliaryField().getType())) && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "".equals(columns.getString("COLUMN_DEF"))) {
								continue;
							}
							modifyColumn(dataTable, ((AttachmentBaseTable) dataTable).getAuxiliaryField());
							continue;
						} else {
							if (columns.getString("TYPE_NAME").equals("INT UNSIGNED") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
								continue;
							}
							modifyColumn(dataTable, ((AttachmentBaseTable) dataTable).getAuxiliaryField());
							continue;
						}
					}
					continue;
				}
				case "borrado": {
					deletedColumnFound = true;
					if (columns.getString("TYPE_NAME").equals("TINYINT UNSIGNED") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
						continue;
					}
					modifyColumn(dataTable, (Field) null);
					continue;
				}
				// Other columns are matched by label to an item. A column with no matching item is
				// dropped unless it is the discriminator column.
				default: {

					int i2 = -1;
					for (int i = 0; i < dataTable.getItems().size(); i++) {
						if (dataTable.getItems().elementAt(i).getLabel().equals(columnName)) {
							i2 = i;
							break;
						}
					}

					if (i2 == -1) {
						if (dataTable instanceof DiscriminatedTable && ((DiscriminatedTable) dataTable).getDiscriminationColumn().getLabel().equals(columnName)) {
							continue;
						}
						dropIndex(dataTable, columnName);
						continue;
					}

					missingColumns.setElementAt(false, i2);

					if (dataTable.getItem(i2) instanceof LookupField) {
						if (columns.getString("TYPE_NAME").equals("VARCHAR") && columns.getString("COLUMN_SIZE").equals(String.valueOf(dataTable.getItem(i2).getType())) && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof RelationField) {
						if (columns.getString("TYPE_NAME").equals("INT") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof DecimalField) {
						if (columns.getString("TYPE_NAME").equals("BIGINT") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof NumberField) {
						if (columns.getString("TYPE_NAME").equals("INT") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof ListField) {
						if (columns.getString("TYPE_NAME").equals("INT UNSIGNED") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					// TEXT, MEDIUMTEXT and TIME columns are created without NOT NULL, so here they
					// must be nullable to count as matching.
					if (dataTable.getItem(i2) instanceof TextField) {
						if (((TextField) dataTable.getItem(i2)).maxLength == 1) {
							if (columns.getString("TYPE_NAME").equals("MEDIUMTEXT") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls) {
								continue;
							}
							modifyColumn(dataTable, dataTable.getItem(i2));
						} else {
							if (columns.getString("TYPE_NAME").equals("TEXT") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls) {
								continue;
							}
							modifyColumn(dataTable, dataTable.getItem(i2));
						}
						continue;
					}

					if (dataTable.getItem(i2) instanceof ImageField) {
						if (columns.getString("TYPE_NAME").equals("DATE") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0000-00-00".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof DateField) {
						if (columns.getString("TYPE_NAME").equals("TIME") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					if (dataTable.getItem(i2) instanceof CheckField) {
						if (columns.getString("TYPE_NAME").equals("DATETIME") && columns.getString("IS_AUTOINCREMENT").equals("NO") && columns.getInt("NULLABLE") == ResultSetMetaData.columnNoNulls && "0000-00-00 00:00:00".equals(columns.getString("COLUMN_DEF"))) {
							continue;
						}
						modifyColumn(dataTable, dataTable.getItem(i2));
						continue;
					}

					// Blob columns only need the LONGBLOB type; flag columns use the same checks
					// as the other integer types, written in negated form.
					if (dataTable.getItem(i2) instanceof EmptyField) {
						if (!columns.getString("TYPE_NAME").equals("LONGBLOB")) {
							modifyColumn(dataTable, dataTable.getItem(i2));
						}
						continue;
					}

					if (dataTable.getItem(i2) instanceof ReferenceField) {
						if (!columns.getString("TYPE_NAME").equals("TINYINT UNSIGNED") || !columns.getString("IS_AUTOINCREMENT").equals("NO") || columns.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls || !"0".equals(columns.getString("COLUMN_DEF"))) {
							modifyColumn(dataTable, dataTable.getItem(i2));
						}
						continue;
					}

				}
				}
			}

			// After the scan, missing id, cod and borrado columns are added, and cod or borrado
			// are dropped when the table kind no longer uses them.
			if (!idColumnFound) {
				addColumn(dataTable, dataTable.getIdField());
			}

			if (!codeColumnFound && dataTable instanceof AttachmentBaseTable) {
				addColumn(dataTable, ((AttachmentBaseTable) dataTable).getAuxiliaryField());
			}
			if (codeColumnFound && (!(dataTable instanceof AttachmentBaseTable))) {
				dropIndex(dataTable, "cod");
			}

			if (!deletedColumnFound && dataTable.isRequired()) {
				addColumn(dataTable, (Field) null);
			}

			if (deletedColumnFound && (!dataTable.isRequired())) {
				dropIndex(dataTable, "borrado");
			}

			for (int i = 0; i < missingColumns.size(); i++) {
				if ((Boolean) missingColumns.elementAt(i)) {
					addColumn(dataTable, dataTable.getItems().elementAt(i));
				}
			}

			// Index names are read after all column changes. Each required index is then created
			// under its column's name when absent, the same names registerSession gives.
			Vector indexNames = new Vector();

			ResultSet metaData = dbmd.getIndexInfo(null, null, dataTable.getTitle(), false, false);

			while (metaData.next()) {
				indexNames.add(metaData.getString("INDEX_NAME"));
			}

			if (dataTable instanceof AttachmentBaseTable) {
				if (((AttachmentBaseTable) dataTable).getAuxiliaryField() != null) {
					if (!indexNames.contains(((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel())) {
						update("ALTER TABLE " + dataTable.getTitle() + " ADD INDEX " + ((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel() + "(" + ((AttachmentBaseTable) dataTable).getAuxiliaryField().getLabel() + ")");
					}
				}
			}

			if (dataTable.isRequired()) {
				if (!indexNames.contains("borrado")) {
					update("ALTER TABLE " + dataTable.getTitle() + " ADD INDEX borrado(borrado)");
				}
			}

			if (dataTable.getSelectedItem() != null && dataTable.getSelectedItem() instanceof LookupField) {
				if (dataTable.getSelectedItem().getType() < 251) {
					if (!indexNames.contains(dataTable.getSelectedItem().getLabel())) {
						update("ALTER TABLE " + dataTable.getTitle() + " ADD INDEX " + dataTable.getSelectedItem().getLabel() + "(" + dataTable.getSelectedItem().getLabel() + ")");
					}
				}
			}

			Iterator it3 = dataTable.getItems().iterator();

			while (it3.hasNext()) {
				Field colItem = (Field) it3.next();
				if ((colItem instanceof ListField && ((ListField) colItem).getSource() instanceof Section) || colItem.isCalculated() || colItem == dataTable.getDefaultItem()) {
					if (!indexNames.contains(colItem.getLabel())) {
						update("ALTER TABLE " + dataTable.getTitle() + " ADD INDEX " + colItem.getLabel() + "(" + colItem.getLabel() + ")");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeSession(Section dataTable) {
		// Discriminated tables delete only rows tagged with the parent title. Others are emptied
		// with TRUNCATE, which in MySQL also resets AUTO_INCREMENT, so new ids start over.
		if (dataTable instanceof DiscriminatedTable) {
			update("DELETE FROM " + dataTable.getTitle() + " WHERE " + ((DiscriminatedTable) dataTable).getDiscriminationColumn().getLabel() + " = '" + escape(((DiscriminatedTable) dataTable).parentTable.getTitle()) + "'");
		} else {
			update("TRUNCATE TABLE " + dataTable.getTitle());
			// For Images, HttpConnector.getText is also called with a URL built from Aplicacion
			// fields and 10000 as its second argument; its result is ignored.
			if (dataTable instanceof Images) {
				HttpConnector.getText("https://" + Aplicacion.userName + "/SW/" + Aplicacion.lastActivityTime + "/limpiarCache", 10000);
			}
		}
	}

	public Vector listCatalogs() {
		// Lists the schema names the connection reports. A failure is printed and the names
		// collected so far are returned.
		Vector list = new Vector();
		try {
			ResultSet schemas = connection.getMetaData().getCatalogs();
			while (schemas.next()) {
				list.add(schemas.getString("TABLE_CAT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public Vector listTables() {

		// Returns one CalculationResult per base table with its row count from SELECT count(*). A
		// table whose count fails is skipped silently, and a metadata failure returns the partial
		// list.
		Vector tableNames = new Vector();

		try {

			DatabaseMetaData metadata = connection.getMetaData();

			// database is the schema taken from the url in the constructor; when it stayed null,
			// getTables does not filter by catalog.
			ResultSet rs = metadata.getTables(database, null, "%", new String[]{"TABLE"});

			while (rs.next()) {

				String tableName = rs.getString("TABLE_NAME");

				try {

					ResultSet countRs = executeQuery("SELECT count(*) FROM " + tableName, false);

					if (countRs.next()) {
						tableNames.add(new CalculationResult(tableName, Integer.valueOf(countRs.getInt(1))));
					}

				} catch (Exception e) {}

			}

			rs.close();

		} catch (Exception e) {}

		return tableNames;
	}

	@Override
	public long currentTimestamp() {

		// Sums columns 7 and 9 of every SHOW TABLE STATUS row into one long. A failure returns
		// whatever was summed so far, and lock2 is released either way.
		long v = 0;

		try {

			ResultSet rs = query("SHOW TABLE STATUS");

			while (rs.next()) {
				v += rs.getLong(7);
				v += rs.getLong(9);
			}

			rs.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		lock2.release();

		return v;
	}

	@Override
	public Object clone() {
		// Cloning returns a new session from duplicate rather than a field-by-field copy, so the
		// copy is always non-persistent and active.
		return duplicate();
	}

}
