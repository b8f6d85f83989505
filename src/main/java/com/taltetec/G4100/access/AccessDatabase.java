/*
 * Turns the application's sections, fields and filter trees into Access SQL that runs through the
 * UCanAccess JDBC driver, and carries out searches, inserts, updates, table creation and table
 * reconciliation. The query builders share a from vector of FilterList paths. Each distinct path
 * becomes the join alias u(n+1) for its index n, the main table is always p, and buildFromClause
 * renders the vector as nested LEFT JOINs. Column and condition builders add to that vector as
 * they go, so it has to be complete before the FROM clause is built. Values are written inline
 * through escape, except images, which are bound to a single prepared-statement parameter.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.EmptyField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.DiscriminatedTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.IncidentWorkflow;
import com.taltetec.G4100.report.MaskFormatter2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SortOrder;

/**
 * Access session over one database file; update closes and reopens the statement after every
 * write, and every constructor opens a statement straight away.
 */
public class AccessDatabase extends AbstractDatabase {

	/**
	 * Database file that connect opens. duplicate passes it on, so every copy works on the same
	 * file.
	 */
	File databaseFile;
	
	// Constructor: uses the stored database path or asks for one
	public AccessDatabase() {
		
		// Settings file under the user's home directory. Its serialized vector holds the chosen
		// database path as element 0.
		File fDirectorio = new File(System.getProperty("user.home") + "/g4100/g4100.bd");
		
		Vector storedPath = FileDialogs.readObjectVector(fDirectorio);
		
		// A missing or empty stored vector counts as no saved path. The user then picks a file,
		// and its absolute path is saved so later starts skip the dialog.
		if (storedPath != null && storedPath.size() != 0) {
			databaseFile = new File((String)storedPath.elementAt(0));
		} else {
			databaseFile = FileDialogs.pickMdbFile();
			
			Vector vDatos = new Vector();
			vDatos.add(databaseFile.getAbsolutePath());
			
			FileDialogs.writeObjectVector(fDirectorio, vDatos);
		}
		
		// databaseFile is assigned on both branches before this call, and connect builds its URL
		// from that field.
		openStatement();
		
	}
	
	/** Constructor with an existing database file
	 */
	public AccessDatabase(File database) {
		
		// The caller's file is used as is; no settings file is read or written on this path.
		databaseFile = database;
		
		openStatement();
		
	}
	
	@Override
	public DatabaseSession duplicate() {
		
		// The copy goes through the file constructor, so it opens its own statement on the same
		// file without showing the file dialog again.
		AccessDatabase duplicate = new AccessDatabase(databaseFile);
		
		// Called after construction, so whatever shareWith hands over is given to a session whose
		// statement is already open.
		shareWith(duplicate);
				
		return duplicate;
		
	}
	
	@Override
	protected boolean connect() {
		
		try {
			
			// Loading the driver class registers UCanAccess with DriverManager before the URL
			// below is resolved.
			Class.forName ("net.ucanaccess.jdbc.UcanaccessDriver");
			
			// Backslashes become slashes so that a Windows path forms a valid UCanAccess URL.
			// newdatabaseversion sets the format for newly created files, memory=false keeps the
			// data on disk instead of in memory, and immediatelyReleaseResources frees the file
			// when connections close. User and password are empty.
			connection = DriverManager.getConnection("jdbc:ucanaccess://" + databaseFile.getAbsolutePath().replace("\\", "/") + ";newdatabaseversion=V2010;memory=false;immediatelyReleaseResources=true;", "", "");
			
			// true only when the driver loaded and a connection was obtained.
			return true;
			
		} catch (Exception e) {e.printStackTrace();}

		// Any failure, including a missing driver, is printed and reported as false rather than
		// thrown.
		return false;
		
	}
	
	@Override
	public String escape(Object value) {
		// A null value becomes an empty string, so callers that wrap the result in quotes write ''
		// rather than NULL.
		if (value == null) return "";
		// Only single quotes are doubled, so it's becomes it''s inside a quoted SQL literal; no
		// other character is changed.
		return value.toString().replace("\'", "\'\'");
	}
	
	@Override
	protected String buildNumericExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String labelF = "MONTH(";
		final String labelS = " & '-' & YEAR(";
				
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			// The outer condition's path comes first and the group's own path is appended after
			// it, so together they form one path that starts at the main table.
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		// Negations are copied in the same positions as the conditions, because FilterList keeps
		// the two lists in parallel.
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		// external = true means that for detail, photo and section list columns, buildBindingExpr
		// registers the extra join and returns further columns after the first.
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		// Every column from buildBindingExpr ends with ", ". Only the last separator is removed,
		// so when several columns come back they all end up inside the functions, separated by
		// commas.
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		// The same expression appears twice. For p.c the result is MONTH(p.c) & '-' & YEAR(p.c).
		return labelF + str + ")" + labelS + str + ")";
		
	}
	
	@Override
	protected String buildTextExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String labelF = "WEEK(";
		final String labelS = " & '-' & YEAR(";
		
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		// For u1.c the result is WEEK(u1.c) & '-' & YEAR(u1.c); both parts read the same joined
		// column.
		return labelF + str + ")" + labelS + str + ")";
		
	}
	
	@Override
	protected String buildDateExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String label = "MONTH(";
		
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		// The prefix and the closing parenthesis are added around the trimmed column, giving
		// MONTH(p.c).
		str = label + str;
		str += ")";
		
		return str;
		
	}
	
	@Override
	protected String buildIfExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String label = "WEEKDAY(";
		
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		str = label + str;
		str += ")";
		
		return str;
		
	}
	
	@Override
	protected String buildYearExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String label = "HOUR(";
		
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		str = label + str;
		str += ")";
		
		return str;
		
	}
	
	@Override
	protected String buildCaseExpr(Cell2 group, FilterCondition condition, Vector from, boolean hidden) {
		
		final String labelF = "DAY(";
		final String labelS = " & '-' & MONTH(";
		final String labelT = " & '-' & YEAR(";
		
		Vector negations = new Vector();
		Vector criteria = new Vector();
		
		if (condition != null) {
			
			for (int i = 0; i < condition.criteria.getConditions().size(); i++) {
				criteria.add((ListField)condition.criteria.getConditions().elementAt(i));
				negations.add((Boolean)condition.criteria.getNegations().elementAt(i));
			}
			
		}
		
		for (int i = 0; i < group.leftOutput.criteria.getConditions().size(); i++) {
			criteria.add((ListField)group.leftOutput.criteria.getConditions().elementAt(i));
			negations.add((Boolean)group.leftOutput.criteria.getNegations().elementAt(i));
		}
		
		FilterList newCriteria = new FilterList(criteria, negations);
		
		String str = buildBindingExpr(new FilterCondition(group.leftOutput.column, newCriteria), from, true);
		
		if (str.endsWith(", ")) {
			str = str.substring(0, str.length() - 2);
		}
		
		return labelF + str + ")" + labelS + str + ")" + labelT + str + ")";
		
	}
	
	// Calculate the "from" column of a binding
	@Override
	protected String buildBindingExpr(FilterCondition binding, Vector tables, boolean external) {
		
		// A JoinField has no physical column of its own. Its criteria are remapped, and the SQL
		// comes from buildExpression, which also works on tables.
		if (binding.column instanceof JoinField) {
			
			return buildExpression(((JoinField)binding.column).remap(binding.criteria), null, tables, external);
			
		}
		
		String buffer = "";
		FilterList criteria = new FilterList();
		
		// An empty path means the column lives on the main table and is read through alias p.
		if (binding.criteria.getConditions().size() == 0) {
			
			buffer += "p." + binding.column.getLabel(); buffer += ", ";
			
		} else {
			
			// An alias is the path's 1-based position in tables. A new path is appended, so with
			// an empty tables vector the first path becomes u1 and the column is written as
			// u1.label.
			int i = tables.indexOf(binding.criteria);
			
			if (i < 0) {
				
				tables.add(binding.criteria);
				i = tables.size() - 1;
				
			}
			
			buffer += "u" + (i + 1) + "." + binding.column.getLabel(); buffer += ", ";
			criteria = binding.criteria;
			
		}
		
		// Only in external mode does a list column also pull in readable columns of the table it
		// points to, next to its own key.
		if (external && binding.column instanceof ListField) {
			
			if (((ListField)binding.column).getSource() instanceof AttachmentBaseTable) { // Get the code of a detail table
				
				// The copy keeps the binding's own criteria unchanged. The added hop uses the list
				// column with negation true, which buildFromClause turns into ON parent.column =
				// child.id.
				FilterList newCriteria = criteria.copy();
				
				newCriteria.addCriterion((ListField)binding.column,true);
				
				int i = tables.indexOf(newCriteria);
				
				if (i < 0) {
					
					tables.add(newCriteria);
					i = tables.size() - 1;
					
				}
				
				AttachmentBaseTable detail = (AttachmentBaseTable)((ListField)binding.column).getSource();
				
				// The detail's auxiliary field and selected item are both read from the joined
				// detail table.
				buffer += "u" + (i + 1) + "." + detail.getAuxiliaryField().getLabel(); buffer += ", ";
				buffer += "u" + (i + 1) + "." + detail.getSelectedItem().getLabel(); buffer += ", ";
				
				// The code column defaults to the auxiliary field. It is replaced by the detail
				// item whose label matches the code entry that subtotals resolves for this detail
				// table.
				Field code = detail.getAuxiliaryField();
				
				for (Field item : detail.getItems()) {
					if (item.getLabel().equals(subtotals.getCodeEntry(subtotals.resolveCodeTable(detail)).getLabel())) {
						code = item;
						break;
					}
				}
				
				// A further column is added only when the chosen code column is not a CodeField.
				if (!(code instanceof CodeField)) {
					buffer += "u" + (i + 1) + "." + code.getLabel(); buffer += ", ";
				}
				
			} else if (((ListField)binding.column).getSource() instanceof Images) { // Get the helper of a photo table
				
				FilterList newCriteria = criteria.copy();
				
				newCriteria.addCriterion((ListField)binding.column, true);
				
				int i = tables.indexOf(newCriteria);
				
				if (i < 0) {
					
					tables.add(newCriteria);
					i = tables.size() - 1;
					
				}
				
				Images detail = (Images)((ListField)binding.column).getSource();
				
				// For a photo table only its first item is selected from the joined table.
				buffer += "u" + (i + 1) + "." + detail.getItem(0).getLabel(); buffer += ", ";
				
			} else if (((ListField)binding.column).getSource() instanceof Section) { // Get the helper of a detail section
				
				FilterList newCriteria = criteria.copy();
				
				newCriteria.addCriterion((ListField)binding.column, true);
				
				int i = tables.indexOf(newCriteria);
				
				if (i < 0) {
					
					tables.add(newCriteria);
					i = tables.size() - 1;
					
				}
				
				Section detail = (Section)((ListField)binding.column).getSource();
				
				// For a detail section only its selected item is read, through the same kind of
				// extra join.
				buffer += "u" + (i + 1) + "." + detail.getSelectedItem().getLabel(); buffer += ", ";
				
			}
			
		}
		
		return buffer;
		
	}
	
	// Build the select query from its parts
	@Override
	protected String buildSelectQuery(Section section, String select, String filter, String having, int limit, int top, Vector from, String group, Vector criteria, Vector orderings, boolean distinct) {
		
		// For each criteria position this holds the from index of a detail join, or -1 when that
		// column needs none, so the SELECT and ORDER BY passes read the same alias.
		Vector auxiliaryTables = new Vector();
		
		for (int i = 0; i < criteria.size(); i++) {
			
			FilterCondition binding = (FilterCondition)criteria.elementAt(i);
			
			int auxiliary = -1;
			
			if (binding != null) {
				
				// The path is registered now so that the later from.indexOf lookups find it.
				// Otherwise they would return -1 and write u0.
				if (binding.criteria.getConditions().size() > 0) { // The auxiliary table is needed
					
					if (from.indexOf(binding.criteria) == -1) { from.add(binding.criteria); }
					
				} else { // It may be a detail table
					
					// A main-table list column that points to a detail table is joined through
					// itself, and the detail's cod column is selected in place of the stored key.
					if (binding.column instanceof ListField && ((ListField)binding.column).getSource() instanceof AttachmentBaseTable) {
						
						FilterList newCriteria = new FilterList();
						newCriteria.addCriterion((ListField)binding.column,true);
						
						auxiliary = from.indexOf(newCriteria);
						
						if (auxiliary < 0) {
							
							from.add(newCriteria);
							auxiliary = from.size() - 1;
							
						}
						
					}
					
				}
				
			}
			
			auxiliaryTables.add(auxiliary);
			
		}
		
		StringBuilder buffer = new StringBuilder("SELECT ");
		
		// A top of 0 or less adds no TOP clause; TOP is written before DISTINCT.
		if (top > 0) { buffer.append("TOP " + top + " "); }
		
		if (distinct) { buffer.append("DISTINCT "); }
		
		buffer.append(select);
		
		for (int i = 0; i < criteria.size(); i++) {
			
			FilterCondition column = (FilterCondition)criteria.elementAt(i);
			
			if (column != null) {
				
				if (column.criteria.getConditions().size() == 0) {
					
					if (column.column instanceof ListField && ((ListField)column.column).getSource() instanceof AttachmentBaseTable) {
						
						// The alias comes from auxiliaryTables at the same position, so the first
						// pass and this pass have to walk criteria in the same order.
						buffer.append("u" + ((Integer)auxiliaryTables.elementAt(i) + 1) + ".cod, ");
						
					} else {
						
						buffer.append("p." + column.column.getLabel()); buffer.append(", ");
						
					}
					
				} else {
					
					int alias = from.indexOf(column.criteria);
					
					buffer.append("u" + (alias + 1) + "." + column.column.getLabel()); buffer.append(", ");
					
				}
				
			}
			
		}
		
		// With exactly one criteria column the row key is added as well: p.cod for attachment
		// sections, p.id for the rest.
		if ((criteria.size() == 1)) {
			
			if (section instanceof AttachmentBaseTable) {
				buffer.append("p.cod, ");
			} else {
				buffer.append("p.id, ");
			}
			
		}
		
		// Removes the separator after the last column. An empty select with no criteria would
		// leave SELECT with no columns.
		if (buffer.toString().endsWith(", ")) {
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
		}
		
		// Called only after every join has been added to from, because the FROM clause is rendered
		// from that vector.
		buffer.append(" FROM "); buffer.append(buildFromClause(section, from));
		
		// filter and having must be non-null; an empty string leaves its clause out. A null group
		// leaves out GROUP BY.
		if (filter.length() > 0) { buffer.append(" WHERE "); buffer.append(filter); }
		
		if (group != null) { buffer.append(" GROUP BY "); buffer.append(group); }
		
		if (having.length() > 0) { buffer.append(" HAVING "); buffer.append(having); }
		
		if (criteria.size() > 0) { buffer.append(" ORDER BY "); }
		
		for (int i = 0; i < criteria.size(); i++) {
			
			FilterCondition column = (FilterCondition)criteria.elementAt(i);
			
			if (column != null) {
				
				if (column.criteria.getConditions().size() == 0) {
					
					if (column.column instanceof ListField && ((ListField)column.column).getSource() instanceof AttachmentBaseTable) {
						
						buffer.append("u" + ((Integer)auxiliaryTables.elementAt(i) + 1) + ".cod");
						
					} else {
						
						buffer.append("p." + column.column.getLabel());
						
					}
					
				} else {
					
					int alias = from.indexOf(column.criteria);
					
					buffer.append("u" + (alias + 1) + "." + column.column.getLabel());
					
				}
				
				String field;
				
				if (section instanceof AttachmentBaseTable) {
					field = "p.cod";
				} else {
					field = "p.id";
				}
				
				// With a single criteria column that is not itself the key, the key is added as a
				// tie-breaker in the same direction. A single ascending p.name on a plain section
				// gives ORDER BY p.name ASC, p.id ASC.
				if (!buffer.toString().endsWith(field) && (criteria.size() <= 1)) {
					
					switch ((SortOrder)orderings.elementAt(i)) {
					
					case ASCENDING:
						buffer.append(" ASC, " + field + " ASC, ");
						break;
					case DESCENDING:
						buffer.append(" DESC, " + field + " DESC, ");
						break;
					default:
						break;
						
					}

				} else {
					
					switch ((SortOrder)orderings.elementAt(i)) {

					case ASCENDING:
						buffer.append(" ASC, ");
						break;
					case DESCENDING:
						buffer.append(" DESC, ");
						break;
					default:
						break;

					}
					
				}
				
			}
			
		}
		
		// Removes the separator left after the last ordering.
		if ((criteria.size() > 0)) {
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
		}
		
		return buffer.toString();
		
	}
	
	/**
	 * Renders p plus one LEFT JOIN per from entry. Each entry is a path whose first condition is
	 * the hop into its own table and whose remainder is the path of its parent.
	 */
	private String buildFromClause(Section section, Vector from) {

		StringBuilder buffer = new StringBuilder();
		
		// A multi-level join also needs the join of its parent level
		for (int i = 0; i < from.size(); i++) {
			// from.size() is read on every pass, so parents added here are visited too and each
			// chain is completed. A path [A, B, C] adds [B, C], and that in turn adds [C].
			if (((FilterList)from.elementAt(i)).getConditions().size() > 1 && !from.contains(((FilterList)from.elementAt(i)).copyWithoutFirst())) {
				from.add(((FilterList)from.elementAt(i)).copyWithoutFirst());
			}
		}
		
		Vector joined = new Vector();
		// pos counts the joins already emitted; the while loop ends once it reaches the number of
		// entries.
		int pos = 0;
		int level = 0;
		
		// Joins are emitted level by level, shallowest first
		while (pos < from.size()) {
			
			for (int i = 0; i < from.size(); i++) {
				
				FilterList criteria = (FilterList)from.elementAt(i);
				
				if (criteria.getConditions().size() == level) {
					
					String additional = "";
					
					// For tables that use the borrado column, only rows with borrado = 0 are
					// joined.
					if (criteria.getTableAt(0).isRequired()) {
						additional = " AND u" + (i + 1) + ".borrado = 0";
					}
					
					if (!((Vector)criteria.getFilters().firstElement()).isEmpty()) {
						// Filters attached to the first hop become extra ON conditions of this
						// join. They are built against the same from vector.
						additional += " AND " + buildCondition(section, "", (Vector)criteria.getFilters().firstElement(), from, false);
					}

					if (criteria.getConditions().size() > 1) {
						
						// The parent alias is the position of the path without its first hop,
						// which the first loop made sure is present.
						int j = from.indexOf(criteria.copyWithoutFirst());
						
						// Negation true means the parent holds the list column and it is matched
						// to the child's id. Negation false means the child holds the column and
						// points back to the parent's id.
						if ((Boolean)criteria.getNegations().firstElement()) {
							joined.add(" LEFT JOIN " + criteria.getTableAt(0).getTitle() + " AS u" + (i + 1) + " ON u" + (j + 1) + "." + ((ListField)criteria.getConditions().firstElement()).getLabel() + " = u" + (i + 1) + ".id" + additional);
						} else {
							joined.add(" LEFT JOIN " + criteria.getTableAt(0).getTitle() + " AS u" + (i + 1) + " ON u" + (j + 1) + ".id = u" + (i + 1) + "." + ((ListField)criteria.getConditions().firstElement()).getLabel()+ additional);
						}
						
					} else {
						
						// Paths with one condition hang directly off the main table alias p.
						if ((Boolean)criteria.getNegations().firstElement()) {
							joined.add(" LEFT JOIN " + criteria.getTableAt(0).getTitle() + " AS u" + (i + 1) + " ON p." + ((ListField)criteria.getConditions().firstElement()).getLabel() + " = u" + (i + 1) + ".id" + additional);
						} else {
							joined.add(" LEFT JOIN " + criteria.getTableAt(0).getTitle() + " AS u" + (i + 1) + " ON p.id = u" + (i + 1) + "." + ((ListField)criteria.getConditions().firstElement()).getLabel()+ additional);
						}
						
					}
					
					pos++;

				}
				
			}
			
			level++;

		}

		// Construct the main query
		for (int i = 0; i < joined.size() - 1; i++) { buffer.append("("); }

		buffer.append(section.getTitle()); buffer.append(" AS p");

		for (int i = 0; i < joined.size(); i++) { buffer.append((String)joined.elementAt(i)); buffer.append(")"); }
		
		if ((joined.size() > 0)) {
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));
		}
		
		return buffer.toString();
		
	}
	
	@Override
	protected long parseId(String insertOp) {
		
		long id = 0;
		
		if (insertOp != null) { update(insertOp); }
		
		try {
			
			ResultSet result = query("SELECT @@IDENTITY");
			
			// id stays 0 when nothing comes back or the query fails; callers treat 0 as no known
			// id.
			if (result.next()) { id = result.getLong(1); }
			
			result.close();
			
		} catch (Exception e) {e.printStackTrace();}
		
		// lock2 is released on every path, after the identity has been read and whether or not the
		// query failed.
		lock2.release();
		
		return id;
		
	}
	
	// Build a SQL condition from a recursive filter
	@Override
	protected String buildConditionFull(Section section, String buffer2, Vector filters, Vector from, boolean usingG, boolean usingOrOperator) {
		
		String operator = " AND ";
		
		if (usingOrOperator) {
			operator = " OR ";
		}
		
		StringBuilder buffer = new StringBuilder(buffer2);
		
		for (int i = 0; i < filters.size(); i++) {
			
			// With usingG set, every node is skipped and only buffer2 comes back, reduced to ""
			// when it holds nothing but parentheses.
			if (usingG) {
				continue;
			}
			
			FilterNode node = (FilterNode)filters.elementAt(i);
			
			// No connector directly after an opening " ( " or at the very start, so a group never
			// begins with AND or OR.
			if (buffer.length() > 0  && !buffer.toString().endsWith("( ")) {
				buffer.append(operator);
			}
			
			// Group nodes recurse. The children of a type 6 group are joined with OR, those of
			// types 7 and 15 with AND, and type 15 puts NOT in front of the group.
			if (node.type == 6 || node.type == 7 || node.type == 15) { // Nested group of conditions
				
				if (node.type == 15) { buffer.append(" NOT "); }
				
				// The text so far, plus " ( ", goes in as the child call's prefix, and the
				// returned string replaces buffer, so nothing written before is lost.
				buffer = new StringBuilder(buildConditionFull(section, buffer + " ( ", node.children, from, usingG, node.type == 6) + " ) ");
				
				continue;
				
			}
			
			Field column = node.expression.column;
			
			String value;
			
			// A plain column with no operation reads the stored column. Anything else is rendered
			// by buildColumnSql below.
			if (node.expression.operation == null && !(column instanceof JoinField)) {
				
				if (node.expression.criteria.getConditions().size() == 0) {
					
					// The detail join applies only to node types 14, 5 and 11 on a list column
					// whose source is a detail table. Any other column is read from p, wrapped in
					// ISNULL for type 12 or Len for type 14.
					if ((node.type != 14 && node.type != 5 && node.type != 11) || !(column instanceof ListField) || !(((ListField)column).getSource() instanceof AttachmentBaseTable)) {
						
						if (node.type == 12) {
							value = "ISNULL(p." + column.getLabel() + ") ";
						} else if (node.type == 14) {
							value = "Len(p." + column.getLabel() + ") ";
						} else {
							value = "p." + column.getLabel() + " ";
						}
						
					} else { // The main table is joined with the selected detail
						
						// A single-hop path through the column itself, so the comparison runs on
						// the detail's auxiliary field and not on the stored key.
						FilterList newCriteria = new FilterList();
						newCriteria.addCriterion((ListField)column, true);
						
						int alias = from.indexOf(newCriteria);
						
						if (alias < 0) {
							
							from.add(newCriteria);
							alias = from.size() - 1;
							
						}
						
						AttachmentBaseTable detail = (AttachmentBaseTable)((ListField)column).getSource();
						
						if (node.type == 14) {
							value = "Len(u" + (alias + 1) + "." + detail.getAuxiliaryField().getLabel() + ") ";
						} else {
							value = "u" + (alias + 1) + "." + detail.getAuxiliaryField().getLabel() + " ";
						}
						
					}
					
				} else {
					
					// The node's path is copied before the detail hop is added, so the node's own
					// criteria are not changed.
					FilterList newCriteria = node.expression.criteria.copy();
					
					if ((node.type == 14 || node.type == 5 || node.type == 11) && column instanceof ListField && ((ListField)column).getSource() instanceof AttachmentBaseTable) {
						newCriteria.addCriterion((ListField)column, true);
					}
					
					int alias = from.indexOf(newCriteria);
					
					if (alias < 0) {
						
						from.add(newCriteria);
						alias = from.size() - 1;
						
					}
					
					// Here only types 5 and 11 switch to the detail's auxiliary field; type 14
					// measures Len of the column reached through the path.
					if ((node.type != 5 && node.type != 11) || !(column instanceof ListField) || !(((ListField)column).getSource() instanceof AttachmentBaseTable)) {
						
						if (node.type == 12) {
							value = "ISNULL(u" + (alias + 1) + "." + column.getLabel() + ") ";
						} else if (node.type == 14) {
							value = "Len(u" + (alias + 1) + "." + column.getLabel() + ") ";
						} else {
							value = "u" + (alias + 1) + "." + column.getLabel() + " ";
						}
						
					} else { // Detail search
						
						value = "u" + (alias + 1) + "." + ((AttachmentBaseTable)((ListField)column).getSource()).getAuxiliaryField().getLabel() + " ";
						
					}
					
				}
				
			} else { // Compound criterion
				
				Vector nodes = new Vector();
				nodes.add(node.expression);
				
				// Compound expressions are rendered by buildColumnSql, and its trailing ", " is
				// removed.
				String sql = buildColumnSql(section, nodes, from, false, false, false);
				
				value = sql.substring(0, sql.length() - 2);
				
			}
			
			// Types 5 and 11 skip the plain operator path and are handled as ranges and lists in
			// the branch further down.
			if (node.type != 5 && node.type != 11) {
				
				buffer.append(value);
				
				switch (node.type) {
				
				// Type 14 uses "=", so with its Len() wrapper it compares text length with the
				// operand.
				case 0:
				case 14:
					buffer.append("="); break;
				case 1:
					buffer.append("<>"); break;
				case 2:
				// Types 2 and 13 share LIKE and differ only in the wildcards of the operand below.
				case 13:
					buffer.append("LIKE"); break;
				case 3:
					buffer.append(">="); break;
				case 4:
					buffer.append("<="); break;
				case 8:
					buffer.append(">"); break;
				case 9:
					buffer.append("<"); break;
				case 10:
					buffer.append(" IN "); break;
				case 16:
					buffer.append(" NOT IN "); break;
				default:
					break;
					
				}
				
				// For type 12 the switch adds no operator, and ISNULL(...) on its own is the whole
				// condition.
				if (node.type != 12) { // Null checks have no operand
					
					if (node.type != 5 && node.type != 11) {
						
						if (node.type != 10 && node.type != 16) {
							
							// Columns of width 4 are compared with the AesCipher-encrypted
							// operand, the same form that queryInternal and updateLinks write.
							if (column instanceof LookupField && ((LookupField)column).getWidth() == 4) { // Encrypted data
								
								buffer.append(" '" + AesCipher.encrypt(((TextValue)node.value).getText()) + "'");
								
							} else if (!(column instanceof LookupField) && !(column instanceof TextField) && (!(column instanceof CodeField) || !((CodeField)column).hasCodes)) {
								
								if (column instanceof ImageField) {
									
									// For type 4 (<=) the date gets 23:59:59 added, so rows later
									// on the boundary day still pass.
									if (node.type == 4) {
										buffer.append(" #" + dateLiteral(node.value.getValue()) + " 23:59:59#");
									} else {
										buffer.append(" #" + dateLiteral(node.value.getValue()) + "#");
									}
									
								} else if (column instanceof DateField) {
									
									buffer.append(" '" + escape(node.value.getValue()) + "'");
									
								} else if (column instanceof CheckField) {
									
									buffer.append(" #" + dateLiteral(node.value.getValue()) + "#");
									
								} else if (column instanceof CodeField) {
									
									buffer.append(" '" + escape(node.value.getValue()) + "'");
									
								} else {
									
									// Everything else goes through numericLiteral: numbers stay
									// bare and any other text is quoted.
									buffer.append(" " + numericLiteral(node.value.getValue()));
									
								}
								
							} else if (node.type == 2) {
								
								// Type 2 matches anywhere in the text (%v%); type 13 below matches
								// a prefix (v%).
								buffer.append(" '%" + escape(node.value.getValue()) + "%'");
								
							} else if (node.type == 13) {
								
								buffer.append(" '" + escape(node.value.getValue()) + "%'");
								
							} else {
								
								buffer.append(" '" + escape(node.value.getValue()) + "'");
								
							}
							
						} else if (node.value.getValue().toString().trim().length() > 0) {
							
							// Items are split on commas and blank items are skipped. Each one goes
							// through numericLiteral, so " 3, ,5" becomes (3, 5).
							StringBuilder inList = new StringBuilder();
							
							for (String item : node.value.getValue().toString().split(",")) {
								if (item.trim().length() > 0) {
									if (inList.length() > 0) { inList.append(", "); }
									inList.append(numericLiteral(item));
								}
							}
							
							buffer.append("(" + inList + ")");
							
						} else {
							
							// With a blank value, (-1) keeps the IN or NOT IN list valid SQL.
							buffer.append("(-1)");
							
						}
						
					} else {
						
						String[] parts = String.valueOf(node.value.getValue()).split(",");
						
						StringBuilder condition = new StringBuilder(" (");
						
						for (String part : parts) {
							
							try {
								
								if (column instanceof ListField && ((ListField)column).getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable)((ListField)column).getSource()).getAuxiliaryField().hasCodes || column instanceof CodeField && ((CodeField)column).hasCodes) { // We have codes

									condition.append("'" + escape(part.trim()) + "', ");

								} else if (part.contains("-")) {
									
									int d1 = Integer.parseInt(part.substring(0, part.indexOf("-")).trim());
									int d2 = Integer.parseInt(part.substring(part.indexOf("-") + 1, part.length()).trim());
									
									if (d2 >= d1) {
										for (int j = d1; j <= d2; j++) {
											condition.append(String.valueOf(j) + ", ");
										}
									}
									
								} else {
									condition.append(String.valueOf(Integer.parseInt(part.trim())) + ", ");
								}
								
							} catch (Exception e) {e.printStackTrace();}
							
						}
						
						if (condition.toString().endsWith(", ")) {
							condition = new StringBuilder(condition.substring(0, condition.length() - 2));
						} else if (condition.toString().endsWith("(")) {
							
							if (column instanceof ListField && ((ListField)column).getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable)((ListField)column).getSource()).getAuxiliaryField().hasCodes || column instanceof CodeField && ((CodeField)column).hasCodes) {
								condition.append("''");
							} else {
								condition.append("0");
							}
							
						}
						
						condition.append(" )");
						
						buffer.append(condition);
						
					}
					
				}
				
			} else { // Ranges and lists of values (5 includes, 11 excludes)
				
				// keyColumn names the column that scopes keyed values written as key:value. It
				// stays null when the column has no such key.
				String keyColumn = null;
				
				// A list column that points to a BaseTable is joined through itself. When that
				// table's TablaColumn points to a detail table, one more hop is made and the key
				// is that table's cod; otherwise the key is the TablaColumn of the joined table.
				if (column instanceof ListField && ((ListField)column).getSource() instanceof BaseTable) {
					
					if (((BaseTable)((ListField)column).getSource()).getTablaColumn().getSource() instanceof AttachmentBaseTable) {
						
						FilterList newCriteria = node.expression.criteria.copy();
						newCriteria.addCriterion((ListField)column, true);
						newCriteria.addCriterion(((BaseTable)((ListField)column).getSource()).getTablaColumn(), true);
						
						int alias = from.indexOf(newCriteria);
						
						if (alias < 0) {
							
							from.add(newCriteria);
							alias = from.size() - 1;
							
						}
						
						keyColumn = "u" + (alias + 1) + ".cod ";
						
					} else {
						
						FilterList newCriteria = node.expression.criteria.copy();
						newCriteria.addCriterion((ListField)column, true);
						
						int alias = from.indexOf(newCriteria);
						
						if (alias < 0) {
							
							from.add(newCriteria);
							alias = from.size() - 1;
							
						}
						
						keyColumn = "u" + (alias + 1) + "." + ((BaseTable)((ListField)column).getSource()).getTablaColumn().getLabel() + " ";
						
					}
					
				} else if (column.getOwner() instanceof BaseTable && ((BaseTable)column.getOwner()).getTablaColumn().getSource() instanceof AttachmentBaseTable) {
					
					FilterList newCriteria = node.expression.criteria.copy();
					newCriteria.addCriterion(((BaseTable)column.getOwner()).getTablaColumn(), true);
					
					int alias = from.indexOf(newCriteria);
					
					if (alias < 0) {
						
						from.add(newCriteria);
						alias = from.size() - 1;
						
					}
					
					keyColumn = "u" + (alias + 1) + ".cod ";
					
				}
				
				// This parenthesis wraps every range term together with the final IN list.
				buffer.append("(");
				
				String[] parts = String.valueOf(node.value.getValue()).split(",");
				
				StringBuilder list = new StringBuilder(" (");
				
				for (String part : parts) {
					
					// A part containing "-" is a range. "3-9" under type 5 gives (v>='3' AND
					// v<='9') OR. The bounds are quoted, so they are compared as text.
					if (part.contains("-")) { // Range, optionally prefixed with "key:"
						
						String low = part.substring(0, part.indexOf("-")).trim();
						String high = part.substring(part.indexOf("-") + 1, part.length()).trim();
						
						int lowSeparator = low.indexOf(':');
						int highSeparator = high.indexOf(':');
						
						// A key:prefix on the upper bound is dropped; the key is taken from the
						// lower bound only.
						if (highSeparator > -1) {
							high = high.substring(highSeparator + 1);
						}
						
						// Without a keyColumn, a colon stays part of the lower bound as written.
						if (keyColumn != null && lowSeparator != -1) {
							
							String key = low.substring(0, lowSeparator);
							String start = low.substring(lowSeparator + 1);
							
							// With a key, "7:10-20" under type 5 gives (K='7' AND v>='10' AND
							// v<='20') OR. Type 11 writes the negation, (K<>'7' OR v<'10' OR
							// v>'20') AND.
							if (node.type == 5) {
								buffer.append("(" + keyColumn + "='" + escape(key) + "' AND " + value + ">='" + escape(start) + "' AND " + value + "<='" + escape(high) + "') OR ");
							} else {
								buffer.append("(" + keyColumn + "<>'" + escape(key) + "' OR " + value + "<'" + escape(start) + "' OR " + value + ">'" + escape(high) + "') AND ");
							}
							
						} else if (node.type == 5) {
							buffer.append("(" + value + ">='" + escape(low) + "' AND " + value + "<='" + escape(high) + "') OR ");
						} else {
							buffer.append("(" + value + "<'" + escape(low) + "' OR " + value + ">'" + escape(high) + "') AND ");
						}
						
					} else if (keyColumn == null) {
						
						// Single values without a key are collected for one IN list.
						list.append("'" + escape(part.trim()) + "', ");
						
					} else {
						
						String trimmed = part.trim();
						int separator = trimmed.indexOf(':');
						
						// With a keyColumn present, a value without a colon still goes to the IN
						// list and is not scoped by any key.
						if (separator == -1) {
							
							list.append("'" + escape(part.trim()) + "', ");
							
						} else {
							
							String key = trimmed.substring(0, separator);
							String code = trimmed.substring(separator + 1);
							
							// "7:12" under type 5 gives (K='7' AND v='12') OR, and under type 11
							// (K<>'7' OR v<>'12') AND.
							if (node.type == 5) {
								buffer.append("(" + keyColumn + "='" + escape(key) + "' AND " + value + "='" + escape(code) + "') OR ");
							} else {
								buffer.append("(" + keyColumn + "<>'" + escape(key) + "' OR " + value + "<>'" + escape(code) + "') AND ");
							}
							
						}
						
					}
					
				}
				
				// Range and keyed terms end with " OR " or " AND ", so the IN list completes the
				// last connector: (... ) OR v IN ('a', 'b').
				if (list.toString().endsWith(", ")) {
					
					StringBuilder values = new StringBuilder(list.substring(0, list.length() - 2));
					
					if (node.type == 5) {
						buffer.append(value + " IN " + values + ")");
					} else {
						buffer.append(value + " NOT IN " + values + ")");
					}
					
				} else if (buffer.toString().endsWith(" ")) { // Remove the last connector
					// With no IN list, the last connector is removed. The last 4 characters go and
					// one space is added back, which works for " OR " and also leaves a space
					// after " AND ".
					buffer = new StringBuilder(buffer.substring(0, buffer.length() - 4) + " ");
				}
				
				// A "(" with nothing after it is removed again; otherwise the group opened above
				// is closed.
				if (buffer.toString().endsWith("(")) {
					buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));
				} else {
					buffer.append(")");
				}
				
			}
			
		}
		
		String result = buffer.toString();
		
		// A result with no condition left, for example "( )", is reported as empty so that no
		// WHERE is written.
		if (result.replace("(", "").replace(")", "").trim().length() == 0) {
			return "";
		} else {
			return result;
		}
		
	}
	
	/**
	 * null becomes NULL, a Number is written as is, and text is trimmed and kept bare only when
	 * BigDecimal accepts it. "12.5" stays 12.5, while "12a" becomes '12a'.
	 */
	private String numericLiteral(Object value) {
		if (value == null) return "NULL";
		if (value instanceof Number) return value.toString();
		String text = value.toString().trim();
		try {
			new BigDecimal(text);
			return text;
		} catch (NumberFormatException e) {
			return "'" + escape(text) + "'";
		}
	}
	
	/** Runs this statement with the image bound to its one "?", as PNG where it holds no bytes; false where it failed. */
	private boolean executeWithImage(String sql, ImageValue cell) {
		try {
			PreparedStatement preparedStmt = connection.prepareStatement(sql);
			// Raw bytes are stored exactly as given. Only without them is the image encoded as PNG
			// from toBufferedImage.
			if (cell.bytes != null) {
				preparedStmt.setBinaryStream(1, new ByteArrayInputStream(cell.bytes), cell.bytes.length);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(cell.toBufferedImage(), "png", baos);
				preparedStmt.setBinaryStream(1, new ByteArrayInputStream(baos.toByteArray()), baos.toByteArray().length);
			}
			preparedStmt.execute();
			preparedStmt.close();
			// true only after the statement has run. Any exception is printed and reported as
			// false.
			return true;
		} catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	/**
	 * Any '#' is removed so the value can sit between Access date delimiters without closing them
	 * early. null turns into its String.valueOf text.
	 */
	private String dateLiteral(Object value) {
		return String.valueOf(value).replace("#", "");
	}
	
	@Override
	public Vector queryByFilter(Section section, TextValue text, boolean deleted, Vector filters, int limit) {
		
		StringBuilder filter = new StringBuilder();
		StringBuilder filter2 = new StringBuilder();
		
		String codeBase = null;
		
		// Splits on single spaces. Two spaces in a row give an empty piece, which becomes LIKE '%'
		// and filters nothing out.
		String[] pieces = text.getText().split(" ");
		
		for (int i = 0; i < pieces.length; i++) {
			
			// filter needs every word at the start of the text or just after a space, so "ab"
			// matches "ab x" and "x ab" but not "xab".
			filter.append("(p." + section.getSelectedItem().getLabel() + " LIKE '" + escape(pieces[i]) + "%' OR p." + section.getSelectedItem().getLabel() + " LIKE '% " + escape(pieces[i]) + "%')");
			
			// filter2 accepts every word anywhere in the text, so it also finds "xab".
			filter2.append("p." + section.getSelectedItem().getLabel() + " LIKE '%" + escape(pieces[i]) + "%'");
			
			if (pieces.length > i + 1) {
				
				filter.append(" AND ");
				
				filter2.append(" AND ");
				
			}
			
		}
		
		Field code = null;
		
		if (section instanceof AttachmentBaseTable) {
			
			try {
				
				// For detail tables the code column starts as the auxiliary field. It is replaced
				// by the item whose label matches the code entry that subtotals resolves for this
				// table.
				code = ((AttachmentBaseTable)section).getAuxiliaryField();
				
				for (Field item : section.getItems()) {
					if (item.getLabel().equals(subtotals.getCodeEntry(subtotals.resolveCodeTable((AttachmentBaseTable)section)).getLabel())) {
						code = item;
						break;
					}
				}
				
				// A numeric code is compared exactly, and text that does not parse throws before
				// codeBase is set. Text codes use a prefix LIKE on the trimmed input.
				if (code instanceof CodeField && !((CodeField)code).hasCodes) {

					int codInt = Integer.parseInt(text.getText());

					codeBase = "p." + code.getLabel() + " = ";

					codeBase += codInt;

				} else {

					codeBase = "p." + code.getLabel() + " LIKE ";
					codeBase += "'" + escape(text.getText().trim()) + "%'";

				}
				
			} catch (Exception e) {}
			
		}
		
		if (section.isRequired()) {
			
			if (filter.length() > 0) {
				filter.append(" AND ");
				filter2.append(" AND ");
			}
			
			filter.append("p.borrado = ");
			filter2.append("p.borrado = ");
			
			// The deleted flag selects borrado = 1 or 0, and the same test is added to all three
			// filters.
			if (deleted) {
				filter.append("1");
				filter2.append("1");
			} else {
				filter.append("0");
				filter2.append("0");
			}
			
			if (codeBase != null) {
				codeBase += " AND p.borrado = " + (deleted?"1":"0");
			}
			
		}
		
		Field defaultAttribute = section.getDefaultItem();
		
		if (defaultAttribute != null) {
			
			if (filter.length() > 0) {
				filter.append(" AND ");
				filter2.append(" AND ");
			}
			
			// Rows whose default item is not 0 are left out of every query.
			filter.append("p." + defaultAttribute.getLabel() + " = 0");
			filter2.append("p." + defaultAttribute.getLabel() + " = 0");
			
			if (codeBase != null) {
				codeBase += " AND p." + defaultAttribute.getLabel() + " = 0";
			}
			
		}
		
		// Each query gets its own from vector, because buildCondition and buildSelect register
		// joins in the vector they are given and the three queries have different conditions.
		Vector from1 = new Vector();
		Vector from2 = new Vector();
		Vector from3 = new Vector();
		
		filter = new StringBuilder(buildCondition(section, filter.toString(), filters, from1, false));
		filter2 = new StringBuilder(buildCondition(section, filter2.toString(), filters, from2, false));
		
		if (codeBase != null) {
			codeBase = buildCondition(section, codeBase, filters, from3, false);
		}
		
		// Column order decides the result indices read below: id, then the auxiliary field (detail
		// tables only), the selected item, and the code column when it is not a CodeField.
		Vector criteria = new Vector();
		criteria.add(new FilterCondition(section.getIdField()));
		
		if (section instanceof AttachmentBaseTable) {
			criteria.add(new FilterCondition(((AttachmentBaseTable)section).getAuxiliaryField()));
		}
		
		criteria.add(new FilterCondition(section.getSelectedItem()));
		
		if (code != null && !(code instanceof CodeField)) {
			criteria.add(new FilterCondition(code));			
		}
		
		// The outer TOP caps the union at limit rows, and limit is also passed to each inner
		// buildSelect.
		String select = "SELECT TOP " + limit + " * FROM ";
		
		if (codeBase != null) {
			select += "(" + buildSelect(section, criteria, codeBase, "", limit, from3, false) + ") UNION ";
		}
		
		select += "(" + buildSelect(section, criteria, filter.toString(), "", limit, from1, false) + ") UNION (" + buildSelect(section, criteria, filter2.toString(), "", limit, from2, false) + ")";
		
		Vector results = select(select, criteria);
		
		Vector autocompletion = new Vector();
		
		for (int i = 0; i < results.size(); i++) {
			
			if (section instanceof AttachmentBaseTable) {
				
				// Detail rows become ReferenceValue(id, code, text). A fourth column, when
				// present, becomes the caption.
				autocompletion.add(new ReferenceValue((LongValue)((Vector)results.elementAt(i)).elementAt(0), (NumericValue)((Vector)results.elementAt(i)).elementAt(1), (TextValue)((Vector)results.elementAt(i)).elementAt(2)));
				
				if (((Vector)results.elementAt(i)).size() > 3) {
					((ReferenceValue)autocompletion.lastElement()).caption = (Value)((Vector)results.elementAt(i)).elementAt(3);
				}

			} else {
				
				// Other sections have no code column, so the id is used again as the numeric
				// value.
				autocompletion.add(new ReferenceValue((LongValue)((Vector)results.elementAt(i)).elementAt(0), new NumericValue(((LongValue)((Vector)results.elementAt(i)).elementAt(0)).getValue5().longValue()), (TextValue)((Vector)results.elementAt(i)).elementAt(1)));
				
			}
			
		}
		
		return autocompletion;
		
	}

	@Override
	protected void applyLookupsWithAliases(Vector statements, Vector sections, Vector logs) {
		
	}
	
	@Override
	protected void flushChanges() {}
	
	@Override
	protected Vector queryInternal(Section section, Vector columns, Vector rows, boolean healClose, boolean auditFK) {
		
		if (rows.size() == 0) { return null; }
		
		int imageIndex = -1; int codeIndex = -1;
		int idIndex = -1;
		
		for (int i = 0; i < columns.size(); i++) {
			
			// A supplied CodeField counts as given, except when a single row holds "0"; in that
			// case the code is assigned later by findDetailDefault.
			if (columns.elementAt(i) instanceof CodeField && (rows.size() > 1 || !((NumericValue)((Vector)rows.firstElement()).elementAt(i)).getText().equals("0"))) { codeIndex = i; }
			
			if (columns.elementAt(i) instanceof IdField) { idIndex = i; }
			
		}
		
		// -2 marks sections without a discriminator, so that the later test for > -1 is false for
		// them.
		int discriminatorIndex = -2;
		
		if (section instanceof AttachmentBaseTable && section instanceof BaseTable) {
			discriminatorIndex = columns.indexOf(((BaseTable)section).getTablaColumn());
			if (discriminatorIndex == -1) { return null; }
		}

		boolean mustFlush = false;
		
		// Several rows: IDs and codes are assigned before inserting
		if (rows.size() > 1) {
			
			Vector criteria = new Vector();
			Vector negations = new Vector();
			
			criteria.add(section);
			negations.add(true);

			// Ids are needed when none were supplied and the caller wants heal, verbose refresh of
			// sources, or logging for a visible section that is not a ChangeLog and has a code or
			// referenced fields.
			if (idIndex == -1 && (healClose || verbose && section.getSourceSections().size() > 0 || logEnabled && section.visible && !(section instanceof ChangeLog) && (section instanceof AttachmentBaseTable || section.getReferencedFields().size() > 0))) {
				mustFlush = true;
			}

			// Missing codes on a detail table also require a batch first; the table from
			// AuditThread.getTable(0) is added to it.
			if (codeIndex == -1 && section instanceof AttachmentBaseTable) {
				criteria.add(AuditThread.getTable(0));
				negations.add(true);
				mustFlush = true;
			}

			if (mustFlush) {
				// The listed tables are handed to executeBatch, with negations all true, before
				// any maximum is read.
				executeBatch(criteria, negations);
				
				// Assign consecutive IDs to the new rows
				if (idIndex == -1 && (healClose || verbose && section.getSourceSections().size() > 0 || logEnabled && section.visible && !(section instanceof ChangeLog) && (section instanceof AttachmentBaseTable || section.getReferencedFields().size() > 0))) {
					
					long id = 0;
					
					try {
						
						// New ids continue from MAX(id). With a maximum of 40 and three rows, the
						// rows get 41, 42 and 43.
						ResultSet result = executeQuery("SELECT MAX(id) FROM " + section.getTitle(),false);
						
						if (result.next()) {
							try {
								id = result.getLong(1);
							} catch (Exception e) {}
						}
						
						result.close();
						
					} catch (Exception e) {e.printStackTrace();}
					
					// The ids are added as an extra last column of every row, and idIndex now
					// points at it, so the insert writes them explicitly.
					idIndex = ((Vector)rows.firstElement()).size();
					
					for (Vector row : (Vector<Vector>)rows) {
						row.add(new LongValue(++id));
					}
					
				}
				
				// Assign the codes of the new rows
				if (codeIndex == -1 && section instanceof AttachmentBaseTable) {
					
					if (((AttachmentBaseTable)section).getAuxiliaryField().hasCodes) {
						
						codeIndex = ((Vector)rows.firstElement()).size();
						
						// Last code used per discriminator value (null for tables without one), so
						// the database is asked only once per value.
						HashMap lastCodes = new HashMap();
						
						for (Vector row : (Vector<Vector>)rows) {
							
							String query = null;
							Object discriminatorKey = null;
							
							if (section instanceof BaseTable) {
								
								LongValue idDiscriminator;
								
								if (row.get(discriminatorIndex) instanceof ReferenceValue) {
									idDiscriminator = ((ReferenceValue)row.get(discriminatorIndex)).getKey();
								} else {
									idDiscriminator = (LongValue)row.get(discriminatorIndex);
								}
								
								discriminatorKey = idDiscriminator.getValue5();
								
								// The maximum is taken only among rows with the same discriminator
								// and, where borrado exists, among rows that are not marked.
								query = "SELECT MAX(" + ((BaseTable)section).getAuxiliaryField().getLabel() + ") FROM " + section.getTitle() + " WHERE " + ((BaseTable)section).getTablaColumn().getLabel() + " = " + idDiscriminator.getValue5();
								if (section.isRequired()) { query += " AND borrado = 0"; }
								
							} else {
								
								query = "SELECT MAX(" + ((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + ") FROM " + section.getTitle();
								if (section.isRequired()) { query += " WHERE borrado = 0"; }
								
							}
							
							long id = 0;
							
							if (lastCodes.containsKey(discriminatorKey)) {
								
								id = (Long)lastCodes.get(discriminatorKey);
								
							} else {
								
								try {
									
									ResultSet result = executeQuery(query, false);
									
									if (result.next()) {
										try {
											id = result.getLong(1);
										} catch (Exception e) {}
									}
									
									result.close();
									
								} catch (Exception e) {e.printStackTrace();}
								
							}
							
							// Counts up from that maximum and formats the number with the field's
							// mask. The stored next value for the discriminator is then updated.
							row.add(new NumericValue(MaskFormatter2.formatWithMask(String.valueOf(++id), ((AttachmentBaseTable)section).getAuxiliaryField())));
							
							lastCodes.put(discriminatorKey, id);
							
						}
						
					} else {
						
						if (section instanceof BaseTable) {
							
							codeIndex = ((Vector)rows.firstElement()).size();
							
							HashMap availableIds = new HashMap();
							HashMap nextIds = new HashMap();
							Vector migratedDiscriminators = new Vector();
							
							for (Vector row : (Vector<Vector>)rows) {

								LongValue discriminator;
								
								if (row.get(discriminatorIndex) instanceof ReferenceValue) {
									discriminator = ((ReferenceValue)row.get(discriminatorIndex)).getKey();
								} else {
									discriminator = (LongValue)row.get(discriminatorIndex);
								}
								
								long key;
								HashSet availableIdsTable;

								// The first row with a discriminator reads its starting code from
								// subtotals, along with every code already in use from that point
								// upward. Later rows reuse both through nextIds and availableIds.
								if (!nextIds.containsKey(discriminator.getValue5())) {

									migratedDiscriminators.add(discriminator);

									NumericValue maxRecord = (NumericValue)subtotals.readCode(subtotals.getDetailCodeEntry((BaseTable)section, discriminator), false);

									key = maxRecord.getNumber();

									String query = "SELECT " + ((BaseTable)section).getAuxiliaryField().getLabel() + " FROM " + section.getTitle() + " WHERE " + ((BaseTable)section).getTablaColumn().getLabel() + " = " + discriminator.getValue5() + " AND " + ((BaseTable)section).getAuxiliaryField().getLabel() + " >= " + maxRecord.getText();
									
									if (section.isRequired()) { query += " AND borrado = 0"; }
									
									query += " ORDER BY " + ((BaseTable)section).getAuxiliaryField().getLabel() + " ASC";

									ResultSet result = executeQuery(query, false);

									availableIdsTable = new HashSet();

									try {
										
										while (result.next()) {
											availableIdsTable.add(result.getLong(1));
										}
										
										result.close();
										
									} catch (Exception e) {e.printStackTrace();}
									
									availableIds.put(discriminator.getValue5(), availableIdsTable);

								} else {

									key = (Long)nextIds.get(discriminator.getValue5());
									availableIdsTable = (HashSet)availableIds.get(discriminator.getValue5());
								}

								// Skip the codes already in use
								while (true) {

									// Codes in use are skipped. Starting at 5 with 5, 6 and 8
									// taken, two rows get 7 and 9, and nextIds ends at 10.
									if (availableIdsTable.contains(key)) {
										key++;
									} else {
										break;
									}

								}

								long nextKey = key + 1;

								row.add(new NumericValue(key));

								nextIds.put(discriminator.getValue5(), nextKey);

							}
							
							for (LongValue discriminator : (Vector<LongValue>)migratedDiscriminators) {
								
								Vector storedConstraints = new Vector();
								
								// The fourth constraint holds nextIds + 1, which is 11 in the
								// example above, and is written back to the code entry of each
								// discriminator met in this batch.
								storedConstraints.add(null); storedConstraints.add(null); storedConstraints.add(null); storedConstraints.add(new NumericValue((Long)nextIds.get(discriminator.getValue5()) + 1));
								
								applyLookup(subtotals.getDetailCodeEntry((BaseTable)section, discriminator), storedConstraints, false);
								
							}
							
						} else {
							
							// Tables without a discriminator use one counter from the code entry
							// and one set of codes in use.
							NumericValue maxRecord = (NumericValue)subtotals.readCode(subtotals.getCodeEntry((AttachmentBaseTable)section), false);

							String query = "SELECT " + ((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + " FROM " + section.getTitle() + " WHERE " + ((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + " >= " + maxRecord.getText();
							
							if (section.isRequired()) { query += " AND borrado = 0"; }
							
							query += " ORDER BY " + ((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + " ASC";

							ResultSet result = executeQuery(query, false);

							HashSet availableIds = new HashSet();

							try {
								
								while (result.next()) {
									availableIds.add(result.getLong(1));
								}
								
								result.close();
								
							} catch (Exception e) {e.printStackTrace();}

							long key = maxRecord.getNumber();

							codeIndex = ((Vector)rows.firstElement()).size();

							for (Vector row : (Vector<Vector>)rows) {

								// Skip the codes already in use
								while (true) {

									if (availableIds.contains(key)) {
										key++;
									} else {
										break;
									}

								}

								// key ends one past the last code assigned. With the same 5, 6, 8
								// example it ends at 10, and key + 1 = 11 is written to the code
								// entry.
								long newKey = key;

								key = newKey + 1;

								row.add(new NumericValue(newKey));

							}

							Vector storedConstraints = new Vector();
							
							storedConstraints.add(null); storedConstraints.add(null); storedConstraints.add(null); storedConstraints.add(new NumericValue(key + 1));
							
							applyLookup(subtotals.getCodeEntry((AttachmentBaseTable)section), storedConstraints, false);
							
						}
						
					}
					
				}
				
			}
			
		}
		
		// Generate the basic query
		StringBuilder buffer = new StringBuilder("INSERT INTO " + section.getTitle() + " (");

		// The id column is listed only when ids are supplied or were assigned above; otherwise
		// Access numbers the rows itself.
		if (idIndex > -1) {
			buffer.append("id, ");
		}

		if (section instanceof AttachmentBaseTable) {
			buffer.append(((AttachmentBaseTable)section).getAuxiliaryField().getLabel()); buffer.append(", ");
		}

		// JoinFields are left out here and below, so the column list and the value list stay
		// aligned.
		for (int i = 0; i < section.getItems().size(); i++) {
			
			if (!(section.getItem(i) instanceof JoinField)) {
				buffer.append(section.getItem(i).getLabel()); buffer.append(", ");
			}
			
		}
		
		if (section.isRequired()) {buffer.append("borrado, ");}
		
		if (buffer.toString().endsWith(", ")) {
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
		}

		buffer.append(") VALUES (");

		String baseQuery = buffer.toString();
		
		int pending = rows.size();
		
		if (idIndex > -1) {
			
			try {
				// With explicit ids, UCanAccess is told to accept them by switching off the
				// autonumber for this table. It is switched back on after the inserts.
				statement.execute("DISABLE AUTOINCREMENT ON " + section.getTitle());
			} catch (SQLException e) {e.printStackTrace();}
			
		}
		
		// Every row gets its own INSERT built from baseQuery. Values are found by
		// columns.indexOf(item), so the order of columns does not have to match the table.
		for (Vector row : (Vector<Vector>)rows) {
			
			buffer = new StringBuilder(baseQuery);

			if (idIndex > -1) {

				buffer.append(((Value)row.elementAt(idIndex)).getValue()); buffer.append(", ");

			}

			if (section instanceof AttachmentBaseTable && ((AttachmentBaseTable)section).getAuxiliaryField() != null) {

				// Detail code
				if (codeIndex >= 0) {

					// A supplied or assigned code is written as quoted text.
					buffer.append("'" + escape(((NumericValue)row.elementAt(codeIndex)).getText()) + "', ");

				} else {

					NumericValue maxRecord = null;

					// Without a code, findDetailDefault supplies one per row. Its discriminator is
					// read from a LongValue or the key of a ReferenceValue.
					if (discriminatorIndex > -1) {

						if (row.elementAt(discriminatorIndex) instanceof LongValue) {
							maxRecord = findDetailDefault((AttachmentBaseTable)section, (LongValue)row.elementAt(discriminatorIndex));
						} else if (row.elementAt(discriminatorIndex) instanceof ReferenceValue) {
							maxRecord = findDetailDefault((AttachmentBaseTable)section, ((ReferenceValue)row.elementAt(discriminatorIndex)).getKey());
						}

					} else {

						maxRecord = findDetailDefault((AttachmentBaseTable)section, (LongValue)null);

					}

					buffer.append("'" + maxRecord.getText() + "', ");

				}

			}

			// Compute other fields
			for (int i = 0; i < section.getItems().size(); i++) {

				if (section.getItem(i) instanceof JoinField) {
					
				} else if (columns.contains(section.getItem(i))) {

					// A date value of 0000-00-00 is written as NULL; any other value gets 00:00:00
					// added inside # delimiters.
					if (section.getItem(i) instanceof ImageField) { // Scenario 1: The column is loaded in the row of data to register, and is a date
						if (((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue().equals("0000-00-00")) {
							buffer.append("NULL, ");
						} else {
							buffer.append("#" + ((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue() + " 00:00:00#, ");
						}
					} else if (section.getItem(i) instanceof CheckField) { // Scenario 2: The column is loaded in the row of data to register, and is a date and time
						
						if (((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue().equals("0000-00-00 00:00:00")) {
							buffer.append("NULL, ");
						} else {
							buffer.append("#" + ((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue() + "#, ");
						}
						
					} else if (section.getItem(i) instanceof DateField) { // Scenario 3: The column is loaded in the row of data to register, and is a time
						
						if (((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue().toString().length() > 0) {
							buffer.append("#" + ((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue() + "#, ");
						} else {
							buffer.append("NULL, ");
						}
						
					} else if (section.getItem(i) instanceof EmptyField) { // Scenario 4: Images
						
						// The image goes in as a parameter; imageIndex remembers the item so its
						// value can be bound when the row is run.
						buffer.append("?, "); 
						
						imageIndex = i;
						
					} else if (section.getItem(i) instanceof ReferenceField) {
						
						// Boolean values are stored as '1' or '0'.
						if ((Boolean)((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue()) {
							buffer.append("'1', ");
						} else {
							buffer.append("'0', ");
						}
						
					} else if (section.getItem(i) instanceof LookupField && ((LookupField)section.getItem(i)).getWidth() == 4) {
						
						buffer.append("'" + escape(AesCipher.encrypt(((TextValue)row.elementAt(columns.indexOf(section.getItem(i)))).getText())) + "', ");
						
					} else if (section.getItem(i) instanceof LookupField) {
						
						Object val = ((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue();
						String text = "";
						
						if (val != null) { text = val.toString(); }
						
						// Text longer than the field's getType() is cut to that many characters
						// before it is quoted.
						if (text.length() > section.getItem(i).getType()) { text = text.substring(0, section.getItem(i).getType()); }
						
						buffer.append("'" + escape(text) + "', ");
						
					} else {

						buffer.append("'" + escape(((Value)row.elementAt(columns.indexOf(section.getItem(i)))).getValue()) + "', ");

					}

				} else { // Scenario 5: The column is not loaded in the row of data to register, so load the default value

					// Items that are not supplied fall back to their handler's value and are
					// formatted by the same rules.
					if (section.getItem(i) instanceof ImageField) {
						if (section.getItem(i).getHandler().getValue().equals("0000-00-00")) {
							buffer.append("NULL, ");
						} else {
							buffer.append("#" + section.getItem(i).getHandler().getValue() + " 00:00:00#, ");
						}
					} else if (section.getItem(i) instanceof CheckField) {
						if (section.getItem(i).getHandler().getValue().equals("0000-00-00 00:00:00")) {
							buffer.append("NULL, ");
						} else {
							buffer.append("#" + section.getItem(i).getHandler().getValue() + "#, ");
						}
					} else if (section.getItem(i) instanceof DateField) {
						if (section.getItem(i).getHandler().getValue().toString().length() > 0) {
							buffer.append("#" + section.getItem(i).getHandler().getValue() + "#, ");
						} else {
							buffer.append("NULL, ");
						}
					} else if (section.getItem(i) instanceof ReferenceField) {
						
						if ((Boolean)section.getItem(i).getHandler().getValue()) {
							buffer.append("'1', ");
						} else {
							buffer.append("'0', ");
						}
						
					} else {
						buffer.append("'" + escape(section.getItem(i).getHandler().getValue()) + "', ");
					}

				}

			}

			if (section.isRequired()) {

				// A null entry in columns carries the borrado value of each row. Without one, rows
				// are inserted with borrado '0'.
				if (columns.contains(null)) { // Status column (if applicable)
					
					if ((Boolean)((Value)row.elementAt(columns.indexOf(null))).getValue()) {
						buffer.append("'1', ");
					} else {
						buffer.append("'0', ");
					}
					
				} else {
					buffer.append("'0', ");
				}

			}

			if (buffer.toString().endsWith(", ")) {
				buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2) + ")");
			}
			
			// Every row but the last is run here. pending counts them down, so the loop leaves the
			// last row's SQL in buffer.
			if (pending > 1 && imageIndex > -1) {
				
				executeWithImage(buffer.toString(), (ImageValue)row.elementAt(columns.indexOf(section.getItem(imageIndex))));
				
				pending--;
				
			} else if (pending > 1) {

				update(buffer.toString());
				
				pending--;
				
			}
			
		}
		
		long id = 0;
		
		// Run the last insert, binding the image if there is one
		if (imageIndex > -1) {
			
			try {
				
				if (Aplicacion.inMavenProject) { System.out.println(buffer); }
				
				ImageValue cell = (ImageValue)((Vector)rows.lastElement()).elementAt(columns.indexOf(section.getItem(imageIndex)));
				
				// Read the ID of the new record, once it is inserted
				if (executeWithImage(buffer.toString(), cell) && idIndex == -1 && (healClose || verbose && section.getSourceSections().size() > 0 || logEnabled && section.visible && !(section instanceof ChangeLog) && (section instanceof AttachmentBaseTable || section.getReferencedFields().size() > 0))) {
					id = parseId(null);
				}

			} catch (Exception e) {e.printStackTrace();}
			
		} else {
			
			// Read the ID of the new record
			if (idIndex == -1 && (healClose || verbose && section.getSourceSections().size() > 0 || logEnabled && section.visible && !(section instanceof ChangeLog) && (section instanceof AttachmentBaseTable || section.getReferencedFields().size() > 0))) {
				// Without an image, parseId runs the insert and reads its autonumber in the same
				// call.
				id = parseId(buffer.toString());
			} else {
				executeUpdate(buffer.toString(), !mustFlush);
			}
			
		}

		if (idIndex > -1) {

			try {
				
				statement.execute("ENABLE AUTOINCREMENT ON " + section.getTitle());
				
			} catch (SQLException e) {e.printStackTrace();}

		}
		
		if (mustFlush) {
			flushChanges();
		}

		if (verbose) {
			
			for (int i = 0; i < section.getSourceSections().size(); i++) {
				
				// Sources bound to this very section by id are refreshed for the new ids. Other
				// sources are refreshed for each positive key the rows hold in the binding column.
				if (((Section)section.getSourceSections().elementAt(i)).equals(section) && ((FilterCondition)section.getSourceBindings().elementAt(i)).column instanceof IdField) {
					
					if (id > 0) {
						section.refreshWithLine(this, new LongValue(id), (Integer)section.getSourceIndexes().elementAt(i), 0);
					} else if (idIndex > -1) {
						for (Vector row : (Vector<Vector>)rows) {
							section.refreshWithLine(this, (LongValue)row.get(idIndex), (Integer)section.getSourceIndexes().elementAt(i), 0);
						}
					}
					
				} else {
					
					int colIndex = columns.indexOf(((FilterCondition)section.getSourceBindings().elementAt(i)).column);
					
					if (colIndex > -1) {
						
						for (int r = 0; r < rows.size(); r++) {
							
							LongValue idRefer;
							
							if (((Vector)rows.elementAt(r)).elementAt(colIndex) instanceof ReferenceValue) {
								idRefer = ((ReferenceValue)((Vector)rows.elementAt(r)).elementAt(colIndex)).getKey();
							} else {
								idRefer = (LongValue)((Vector)rows.elementAt(r)).elementAt(colIndex);
							}
							
							if (idRefer != null && idRefer.getValue5() > 0) {

								((Section)section.getSourceSections().elementAt(i)).refreshWithLine(this, idRefer, (Integer)section.getSourceIndexes().elementAt(i), 0);

							}
							
						}
						
					}
					
				}
				
			}
			
		}

		// A single new id gets a record event of kind 0. With supplied or assigned ids, all of
		// them are written to the audit log together.
		if (logEnabled && !(section instanceof ChangeLog) && section.visible) {
			
			if (id > 0) {
				applyRecordEvent(section, new LongValue(id), 0, null, null);
			} else if (idIndex > -1) {
				
				Vector keys = new Vector();
				
				for (Vector row : (Vector<Vector>)rows) {
					keys.add((LongValue)row.get(idIndex));
				}

				writeAuditLog(section, keys, 0, (Vector)null, (Vector)null);
				
			}
			
		}
		
		if (verbose) {
			
			// For each pending relation column that was supplied, its values are collected as
			// LongValues and reported as linked changes on the related section.
			for (ListField relation : (Vector<ListField>)section.getPendingTabs()) {
				
				int colIndex = columns.indexOf(relation);
				
				if (colIndex > -1) {
					
					try {

						Vector logValues = new Vector();
						
						for (Vector row : (Vector<Vector>)rows) {
							logValues.add(new LongValue(((Long)((Value)row.elementAt(colIndex)).getValue()).longValue()));
						}

						logLinkedChanges((Section)relation.getSource(), logValues);
						
					} catch (Exception e) {e.printStackTrace();}
					
				}
				
			}
			
		}
				
		if (section instanceof IncidentModule && verbose) {
			if (id > 0) {
				IncidentWorkflow.notifyIncidentChange(new LongValue(id), this);
			} else if (idIndex > -1) {
				for (Vector row : (Vector<Vector>)rows) {
					IncidentWorkflow.notifyIncidentChange((LongValue)row.get(idIndex), this);
				}
			}
		}

		// Returns the read id, or all supplied or assigned ids, or a single 0 when no id is known.
		Vector results = new Vector();
		
		if (id > 0) {
			results.add(new LongValue(id));
		} else if (idIndex > -1) {
			for (Vector row : (Vector<Vector>)rows) {
				results.add((LongValue)row.get(idIndex));
			}
		}
		
		if (results.isEmpty()) {
			results.add(new LongValue(0));
		}
		
		return results;
		
	}
	
	@Override
	public void updateLinks(Section section, LongValue key, Vector columns, Vector newValues) {
		
		int imageIndex = -1;
		
		// Shallow copies, so changes to these two vectors inside the method stay out of the
		// caller's vectors.
		columns = (Vector)columns.clone();
		newValues = (Vector)newValues.clone();
		
		// Generate the base query of the operation
		StringBuilder buffer = new StringBuilder("UPDATE " + section.getTitle() + " SET ");
		
		Vector searchColumns = new Vector();
		Vector searchValues = new Vector();
		
		// Build values for the SQL sentence
		for (int i = 0; i < columns.size(); i++) {
			
			if ((columns.get(i) instanceof JoinField)) {
				continue;
			}
			
			// Values are formatted by the same type rules as inserts. Dates of zero become NULL,
			// booleans become '1' or '0', width-4 lookups are encrypted, and other lookups are cut
			// to getType().
			buffer.append(((Field)columns.elementAt(i)).getLabel()); buffer.append(" = ");
			
			if (columns.elementAt(i) instanceof EmptyField) {
				
				buffer.append("?, ");
				
				imageIndex = i;
				
			} else {
				
				if (columns.elementAt(i) instanceof ImageField) {
					if (((Value)newValues.elementAt(i)).getValue().equals("0000-00-00")) {
						buffer.append("NULL, ");
					} else {
						buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + " 00:00:00#, ");
					}
				} else if (columns.elementAt(i) instanceof CheckField) {
					if (((Value)newValues.elementAt(i)).getValue().equals("0000-00-00 00:00:00")) {
						buffer.append("NULL, ");
					} else {
						buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + "#, ");
					}
				} else if (columns.elementAt(i) instanceof DateField) {
					if (((Value)newValues.elementAt(i)).getValue().toString().length() > 0) {
						buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + "#, ");
					} else {
						buffer.append("NULL, ");
					}
				} else if (columns.elementAt(i) instanceof ReferenceField) {
					
					if ((Boolean)((Value)newValues.elementAt(i)).getValue()) {
						buffer.append("'1', ");
					} else {
						buffer.append("'0', ");
					}
					
				} else if (columns.elementAt(i) instanceof LookupField && ((LookupField)columns.elementAt(i)).getWidth() == 4) {
					
					buffer.append("'" + escape(AesCipher.encrypt(((TextValue)newValues.elementAt(i)).getText())) + "', ");
					
				} else if (columns.elementAt(i) instanceof LookupField) {
					
					Object val = ((Value)newValues.elementAt(i)).getValue();
					String text = "";
					
					if (val != null) { text = val.toString(); }
					
					if (text.length() > ((Field)columns.elementAt(i)).getType()) { text = text.substring(0, ((Field)columns.elementAt(i)).getType()); }
					
					buffer.append("'" + escape(text) + "', ");
					
				} else {
					
					buffer.append("'" + escape(((Value)newValues.elementAt(i)).getValue()) + "', ");
					
				}
				
			}
			
			// Searchable columns and their new values are collected for applyRecordEvent.
			if (((Field)columns.elementAt(i)).isSearchable()) {
				
				searchColumns.add((Field)columns.elementAt(i));
				searchValues.add((Value)newValues.elementAt(i));
				
			}
			
		}
		
		// Runs before the UPDATE, and even when the SET list ends up empty.
		applyRecordEvent(section, key, 3, searchColumns, searchValues);
		
		// When the section is enabled and the last item was not set by the caller, it is stamped
		// with the current date and time.
		if (section.getLastItem() != null && !columns.isEmpty() && section.isEnabled() && !columns.contains(section.getLastItem())) {
			
			buffer.append(section.getLastItem().getLabel()); buffer.append(" = ");
			buffer.append("#" + new DateTime(true).toSqlString() + "#, ");
			
		}
		
		// Nothing else runs unless at least one column was written into SET.
		if (buffer.toString().endsWith(", ")) {
			
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
			
			Vector avoidSections = new Vector();
			Vector avoidKeys = new Vector();
			Vector avoidColumns = new Vector();
			
			buffer.append(" WHERE id = " + key.getValue5());
			
			for (int i = 0; i < section.getSourceSections().size(); i++) {
				
				// For direct bindings whose column is changing, the referenced key is read before
				// the update, so the parent it pointed to before the change can be refreshed
				// afterwards.
				if (((FilterCondition)section.getSourceBindings().elementAt(i)).criteria.getConditions().size() == 0 && columns.contains(((FilterCondition)section.getSourceBindings().elementAt(i)).column)) {
					
					Vector results1 = new Vector();
					results1.add(((FilterCondition)section.getSourceBindings().elementAt(i)));
					
					Vector results2 = queryByAgent(section, results1, key);
					
					LongValue idRefer;
					
					if (results2.firstElement() instanceof ReferenceValue) {
						idRefer = ((ReferenceValue)results2.firstElement()).getKey();
					} else {
						idRefer = (LongValue)results2.firstElement();
					}
					
					if (idRefer != null && idRefer.getValue5() > 0) {
						avoidSections.add((Section)section.getSourceSections().elementAt(i));
						avoidKeys.add(idRefer);
						avoidColumns.add((Integer)section.getSourceIndexes().elementAt(i));
					}

				}
				
			}

			// Process the file now
			if (imageIndex > -1) {
				
				try {
					
					if (Aplicacion.inMavenProject) { System.out.println(buffer); }
					
					// With an image column, the single "?" is bound through executeWithImage;
					// otherwise the plain update runs.
					executeWithImage(buffer.toString(), (ImageValue)newValues.elementAt(imageIndex));
					
				} catch (Exception e) {e.printStackTrace();}
				
			} else {
				
				update(buffer.toString());
				
			}
			
			if (!section.getPendingTabs().isEmpty()) {
				
				Vector results1 = new Vector();
				
				for (ListField relation : (Vector<ListField>)section.getPendingTabs()) {
					results1.add(new FilterCondition(relation));
				}
				
				// Each pending relation is read back for this row, and recordLinkedUpdate is
				// called on the related section with the key found. The results are taken to be
				// ReferenceValues in relation order.
				Vector results2 = queryByAgent(section, results1, key);
				
				for (int i = 0; i < results2.size(); i++) {
					recordLinkedUpdate((Section)((ListField)section.getPendingTabs().get(i)).getSource(), ((ReferenceValue)results2.get(i)).getKey());
				}
				
			}
			
			// Refresh the parent ones
			if (verbose) {
				
				for (int i = 0; i < section.getSourceSections().size(); i++) {
					
					boolean refresh = false;
					
					// A source is refreshed only when one of its filter columns is among the
					// changed ones. The binding is read after the update, so the refresh uses the
					// new parent.
					for (int j = 0; j < ((Vector)section.getSourceFilters().elementAt(i)).size(); j++) {
						if (columns.contains(((Vector)section.getSourceFilters().elementAt(i)).elementAt(j))) { refresh = true; break; }
					}
					
					if (refresh) {
						
						Vector filters = new Vector();
						filters.add(((FilterCondition)section.getSourceBindings().elementAt(i)));
						
						Vector results2 = queryByAgent(section, filters, key);
						
						LongValue idRefer;
						
						if (results2.firstElement() instanceof ReferenceValue) {
							idRefer = ((ReferenceValue)results2.firstElement()).getKey();
						} else {
							idRefer = (LongValue)results2.firstElement();
						}
						
						if (idRefer != null && idRefer.getValue5() > 0) {

							((Section)section.getSourceSections().elementAt(i)).refreshWithLine(this, idRefer, (Integer)section.getSourceIndexes().elementAt(i), 3);

						}

					}
					
				}
				
				// The parents saved before the update are refreshed last, with kind 3.
				for (int i = 0; i < avoidSections.size(); i++) {
					((Section)avoidSections.elementAt(i)).refreshWithLine(this, (LongValue)avoidKeys.elementAt(i), (Integer)avoidColumns.elementAt(i), 3);
				}
				
			}
			
			// Incident notification fires only when the section's item at index 3 is among the
			// changed columns.
			if (section instanceof IncidentModule && columns.contains(section.getItem(3))) {
				IncidentWorkflow.notifyIncidentChange(key, this);
			}
			
		}
		
	}
	
	@Override
	public void replaceRecords(Section section, Vector keys, Vector columns, Vector newValues) {
		
		// When the summary column changes and the first item is not set, the first item is reset
		// to 0. It is appended to the caller's own vectors, which are not copied here.
		if (section.getFirstItem() != null && columns.contains(section.getSummary()) && !columns.contains(section.getFirstItem())) {
			columns.add(section.getFirstItem()); newValues.add(new IntValue(0));
		}
		
		// Generate the base query of the operation
		StringBuilder buffer = new StringBuilder("UPDATE " + section.getTitle() + " SET ");
		
		for (int i = 0; i < columns.size(); i++) {
			
			if ((columns.get(i) instanceof JoinField)) {
				continue;
			}
			
			buffer.append(((Field)columns.elementAt(i)).getLabel()); buffer.append(" = ");
			
			if (columns.elementAt(i) instanceof ImageField) {
				if (((Value)newValues.elementAt(i)).getValue().equals("0000-00-00")) {
					buffer.append("NULL, ");
				} else {
					buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + " 00:00:00#, ");
				}
			} else if (columns.elementAt(i) instanceof CheckField) {
				if (((Value)newValues.elementAt(i)).getValue().equals("0000-00-00 00:00:00")) {
					buffer.append("NULL, ");
				} else {
					buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + "#, ");
				}
			} else if (columns.elementAt(i) instanceof DateField) {
				if (((Value)newValues.elementAt(i)).getValue().toString().length() > 0) {
					buffer.append("#" + ((Value)newValues.elementAt(i)).getValue() + "#, ");
				} else {
					buffer.append("NULL, ");
				}
			} else if (columns.elementAt(i) instanceof ReferenceField) {
				
				if ((Boolean)((Value)newValues.elementAt(i)).getValue()) {
					buffer.append("'1', ");
				} else {
					buffer.append("'0', ");
				}
				
			} else if (columns.elementAt(i) instanceof LookupField && ((LookupField)columns.elementAt(i)).getWidth() == 4) {
				
				buffer.append("'" + escape(AesCipher.encrypt(((TextValue)newValues.elementAt(i)).getText())) + "', ");
				
			} else if (columns.elementAt(i) instanceof LookupField) {
				
				Object val = ((Value)newValues.elementAt(i)).getValue();
				String text = "";
				
				if (val != null) { text = val.toString(); }
				
				if (text.length() > ((Field)columns.elementAt(i)).getType()) { text = text.substring(0, ((Field)columns.elementAt(i)).getType()); }
				
				buffer.append("'" + escape(text) + "', ");
				
			} else {
				
				buffer.append("'" + escape(((Value)newValues.elementAt(i)).getValue()) + "', ");

			}

		}
		
		// The last item is stamped only when keys is non-empty, so the fill for a new column
		// leaves it unchanged.
		if (section.getLastItem() != null && !keys.isEmpty() && section.isEnabled() && !columns.contains(section.getLastItem())) {
			
			buffer.append(section.getLastItem().getLabel()); buffer.append(" = ");
			buffer.append("#" + new DateTime(true).toSqlString() + "#, ");

		}
		
		if (buffer.toString().endsWith(", ")) {
			
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
			
			String commands;

			// Conditions are built with a throwaway from vector, and every "p." is removed because
			// UPDATE does not give the table the alias p.
			commands = buildCondition(section, "", keys, new Vector(), false);
			
			if (commands.length() > 0) {
				buffer.append(" WHERE " + commands.replace("p.", ""));
			}
			
			update(buffer.toString());
			
		}
		
	}
	
	@Override
	public void registerSession(Section section) {
		
		StringBuilder buffer = new StringBuilder("CREATE TABLE " + section.getTitle() + " (");

		buffer.append("id AUTOINCREMENT NOT NULL PRIMARY KEY, ");

		if (section instanceof AttachmentBaseTable && ((AttachmentBaseTable)section).getAuxiliaryField() != null) {

			// Text codes become VARCHAR of the field's getType() length; numeric codes become INT.
			if (((AttachmentBaseTable)section).getAuxiliaryField().hasCodes) {
				buffer.append(((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + " VARCHAR(" + ((AttachmentBaseTable)section).getAuxiliaryField().getType() + ") NOT NULL, ");
			} else {
				buffer.append(((AttachmentBaseTable)section).getAuxiliaryField().getLabel() + " INT NOT NULL, ");
			}

		}
		
		if (section instanceof DiscriminatedTable) {
			buffer.append(((DiscriminatedTable)section).getDiscriminationColumn().getLabel() + " VARCHAR(" + ((DiscriminatedTable)section).getDiscriminationColumn().getType() + ") NOT NULL, ");
		}
		
		// The first matching type wins, so the order of these checks decides the column type for a
		// field that matches more than one. JoinFields match none and get no column.
		for (int i = 0; i < section.getItems().size(); i++) {

			if (section.getItem(i) instanceof LookupField) {
				
				buffer.append(section.getItem(i).getLabel() + " VARCHAR(" + section.getItem(i).getType() + ") NOT NULL, ");
				
			} else if (section.getItem(i) instanceof RelationField) {
				
				buffer.append(section.getItem(i).getLabel() + " INT NOT NULL, ");
				
			} else if (section.getItem(i) instanceof DecimalField) {
				
				buffer.append(section.getItem(i).getLabel() + " CURRENCY NOT NULL, ");
				
			} else if (section.getItem(i) instanceof NumberField) {

				buffer.append(section.getItem(i).getLabel() + " INT NOT NULL, ");
				
			} else if (section.getItem(i) instanceof ListField) {
				
				buffer.append(section.getItem(i).getLabel() + " INT NOT NULL, ");
				
			} else if (section.getItem(i) instanceof TextField) {
				
				buffer.append(section.getItem(i).getLabel() + " MEMO NOT NULL, ");
				
			} else if (section.getItem(i) instanceof ImageField) {
				
				buffer.append(section.getItem(i).getLabel() + " DATE, ");
				
			} else if (section.getItem(i) instanceof DateField) {
				
				buffer.append(section.getItem(i).getLabel() + " TIME, ");
				
			} else if (section.getItem(i) instanceof CheckField) {
				
				buffer.append(section.getItem(i).getLabel() + " DATETIME, ");
				
			} else if (section.getItem(i) instanceof EmptyField) {
				
				buffer.append(section.getItem(i).getLabel() + " OLE, ");
				
			} else if (section.getItem(i) instanceof ReferenceField) {
				
				buffer.append(section.getItem(i).getLabel() + " INT NOT NULL, ");
				
			}

		}

		// borrado is created only for sections whose isRequired() is true; it is the flag every
		// query here tests.
		if (section.isRequired()) {
			buffer.append("borrado INT NOT NULL, ");
		}

		if (buffer.toString().endsWith(", ")) {
			buffer = new StringBuilder(buffer.substring(0, buffer.length() - 2));
		}
		
		buffer.append(")");
				
		update(buffer.toString());

	}
	
	private void dropColumn(Section section, String name) {
		update("ALTER TABLE " + section.getTitle() + " DROP COLUMN " + name);
	}
	
	private void addColumn(Section section, Field field) {
		
		// A null field stands for the borrado column; any other field gets the same type mapping
		// as registerSession.
		String query = "ALTER TABLE " + section.getTitle() + " ADD ";
		
		if (field == null) {
			update(query + "borrado INT NOT NULL");
		} else {
			
			query += field.getLabel();
			
			if (field instanceof IdField) {
				update(query + " AUTOINCREMENT NOT NULL PRIMARY KEY");
			} else if (field instanceof CodeField) {
				if (((CodeField)field).hasCodes) {
					update(query + " VARCHAR(" + field.getType() + ") NOT NULL");
				} else {
					update(query + " INT NOT NULL");
				}
			} else if (field instanceof LookupField) {
				update(query + " VARCHAR(" + field.getType() + ") NOT NULL");
			} else if (field instanceof RelationField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof DecimalField) {
				update(query + " CURRENCY NOT NULL");
			} else if (field instanceof NumberField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof ListField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof TextField) {
				update(query + " MEMO NOT NULL");
			} else if (field instanceof ImageField) {
				update(query + " DATE");
			} else if (field instanceof DateField) {
				update(query + " TIME");
			} else if (field instanceof CheckField) {
				update(query + " DATETIME");
			} else if (field instanceof EmptyField) {
				update(query + " OLE");
			} else if (field instanceof ReferenceField) {
				update(query + " INT NOT NULL");
			}
			
			// Fill the new column with its default value
			if (field.getHandler() != null) {
				
				Vector columns = new Vector();
				columns.add(field);
				
				Vector values = new Vector();
				values.add(field.getHandler());
				
				replaceRecords(section, new Vector(), columns, values);
				
			}
			
		}

	}
	
	private void alterColumn(Section section, Field field) {
		
		// Same type mapping as addColumn, but it changes an existing column and fills in no
		// values.
		String query = "ALTER TABLE " + section.getTitle() + " ALTER COLUMN ";
		
		if (field == null) {
			update(query + "borrado INT NOT NULL");
		} else {

			query += field.getLabel();

			if (field instanceof IdField) {
				update(query + " AUTOINCREMENT NOT NULL PRIMARY KEY");
			} else if (field instanceof CodeField) {
				if (((CodeField)field).hasCodes) {
					update(query + " VARCHAR(" + field.getType() + ") NOT NULL");
				} else {
					update(query + " INT NOT NULL");
				}
			} else if (field instanceof LookupField) {
				update(query + " VARCHAR(" + field.getType() + ") NOT NULL");
			} else if (field instanceof RelationField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof DecimalField) {
				update(query + " CURRENCY NOT NULL");
			} else if (field instanceof NumberField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof ListField) {
				update(query + " INT NOT NULL");
			} else if (field instanceof TextField) {
				update(query + " MEMO NOT NULL");
			} else if (field instanceof ImageField) {
				update(query + " DATE");
			} else if (field instanceof DateField) {
				update(query + " TIME");
			} else if (field instanceof CheckField) {
				update(query + " DATETIME");
			} else if (field instanceof EmptyField) {
				update(query + " OLE");
			} else if (field instanceof ReferenceField) {
				update(query + " INT NOT NULL");
			}

		}
		
	}
	
	// Bring the table columns in line with the section definition
	@Override
	public void unregisterSession(Section section) {
		
		try {
			
			ResultSet result = connection.getMetaData().getColumns(null, null, section.getTitle(), "%");
			
			boolean hasId = false;
			boolean hasCod = false;
			boolean hasDeleted = false;
			
			// true means the item still has to be added. Every non-JoinField item starts true and
			// is cleared once a column with its name is found.
			boolean[] itemFound = new boolean[section.getItems().size()];
			
			for (int i = 0; i < itemFound.length; i++) { itemFound[i] = false; if (!(section.getItem(i) instanceof JoinField)) { itemFound[i] = true; } }
			
			while (result.next()) {
				
				// Names are compared in lower case, so a column ID matches the item id.
				String columnName = result.getString("COLUMN_NAME").toLowerCase();
				
				switch (columnName) {
				case "id":

					hasId = true;
					
					// Types are checked against the TYPE_NAME strings the driver reports, such as
					// INTEGER, VARCHAR_IGNORECASE, DECIMAL, TIMESTAMP and BLOB.
					if (!result.getString("TYPE_NAME").equals("INTEGER")) {
						alterColumn(section, section.getIdField());
					}
					
					break;
				case "cod":
					
					hasCod = true;
					
					if (section instanceof AttachmentBaseTable) {
						
						if (((AttachmentBaseTable)section).getAuxiliaryField().hasCodes) {
							
							// A text code has to be VARCHAR_IGNORECASE with the field's exact
							// size; any other type or size is altered.
							if (result.getString("TYPE_NAME").equals("VARCHAR_IGNORECASE") && result.getString("COLUMN_SIZE").equals(String.valueOf(((AttachmentBaseTable)section).getAuxiliaryField().getType()))) {
								
							} else {
								alterColumn(section, ((AttachmentBaseTable)section).getAuxiliaryField());
							}
							
						} else {
							
							if (!result.getString("TYPE_NAME").equals("INTEGER")) {
								alterColumn(section, ((AttachmentBaseTable)section).getAuxiliaryField());
							}
							
						}
						
					}
					
					break;
				case "borrado":
					
					hasDeleted = true;
					
					if (!result.getString("TYPE_NAME").equals("INTEGER")) {
						alterColumn(section, (Field)null);
					}
					
					break;
				default:
					
					int i = -1;
					
					for (int j = 0; j < section.getItems().size(); j++) {
						
						if (section.getItems().elementAt(j).getLabel().toLowerCase().equals(columnName)) {
							i = j;
							break;
						}
						
					}
					
					// A column that matches no item is dropped, except the discrimination column,
					// which continue keeps by moving on to the next column.
					if (i == -1) {
						
						if (section instanceof DiscriminatedTable && ((DiscriminatedTable)section).getDiscriminationColumn().getLabel().toLowerCase().equals(columnName)) {
							continue;
						}
						
						dropColumn(section, columnName);
						
					} else {
						
						itemFound[i] = false;

						if (section.getItem(i) instanceof LookupField) {
							
							if (result.getString("TYPE_NAME").equals("VARCHAR_IGNORECASE") && result.getString("COLUMN_SIZE").equals(String.valueOf(section.getItem(i).getType()))) {
								
							} else {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof RelationField) {
							
							if (!result.getString("TYPE_NAME").equals("INTEGER")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof DecimalField) {
							
							if (!result.getString("TYPE_NAME").equals("DECIMAL")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof NumberField) {

							if (!result.getString("TYPE_NAME").equals("INTEGER")) {
								alterColumn(section, section.getItem(i));
							}

						} else if (section.getItem(i) instanceof ListField) {
							
							if (!result.getString("TYPE_NAME").equals("INTEGER")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof TextField) {
							
							if (!result.getString("TYPE_NAME").equals("VARCHAR_IGNORECASE")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof ImageField) {
							
							if (!result.getString("TYPE_NAME").equals("TIMESTAMP")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof DateField) {
							
							if (!result.getString("TYPE_NAME").equals("TIMESTAMP")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof CheckField) {
							
							if (!result.getString("TYPE_NAME").equals("TIMESTAMP")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof EmptyField) {
							
							if (!result.getString("TYPE_NAME").equals("BLOB")) {
								alterColumn(section, section.getItem(i));
							}
							
						} else if (section.getItem(i) instanceof ReferenceField) {
							
							if (!result.getString("TYPE_NAME").equals("INTEGER")) {
								alterColumn(section, section.getItem(i));
							}
							
						}
						
					}
					
				}
				
			}
			
			// Missing fixed columns are added after the scan. cod and borrado are also dropped
			// when the section no longer uses them.
			if (!hasId) {
				addColumn(section, section.getIdField());
			}
			
			if (!hasCod && section instanceof AttachmentBaseTable) {
				addColumn(section, ((AttachmentBaseTable)section).getAuxiliaryField());
			}
			
			if (hasCod && !(section instanceof AttachmentBaseTable)) {
				dropColumn(section, "cod");
			}
			
			if (!hasDeleted && section.isRequired()) {
				addColumn(section, (Field)null);
			}
			
			if (hasDeleted && !section.isRequired()) {
				dropColumn(section, "borrado");
			}
			
			// Items still flagged had no column in the table and are added, filled with their
			// handler value where they have one.
			for (int i = 0; i < itemFound.length; i++) {
				
				if (itemFound[i]) {
					addColumn(section, section.getItems().elementAt(i));
				}
				
			}
			
		} catch (Exception e) {e.printStackTrace();}
		
	}
	
	public Vector listTables() {
		
		Vector tables = new Vector();
		
		try {
			
			ResultSet result = connection.getMetaData().getTables(null, null, "%", null);
			
			while (result.next()) {
				
				String tableName = result.getString("TABLE_NAME");
				
				// Names starting with MSys are Access system tables and are left out.
				if (!tableName.startsWith("MSys")) {
					tables.add(tableName);
				}
				
			}
			
		} catch (Exception e) {e.printStackTrace();}
			
		return tables;
		
	}
	
	public Vector listColumns(String table) {
		
		Vector fields = new Vector();
		
		try {
			
			// Names come back in the order the driver lists them; a failure gives the columns read
			// so far.
			ResultSet result = connection.getMetaData().getColumns(null, null, table, "%");
			
			while (result.next()) {
				
				fields.add(result.getString("COLUMN_NAME"));
				
			}
			
		} catch (Exception e) {e.printStackTrace();}
			
		return fields;
		
	}
	
	@Override
	public int update(String con) {
		
		// After each write the statement is closed and a new one opened. A failure to close is
		// printed, and the new statement is opened anyway.
		int updates = super.update(con);
		
		try {
			statement.close();
		} catch (Exception e) {e.printStackTrace();}
		
		openStatement();
		
		return updates;
		
	}
	
	@Override
	public long currentTimestamp() {
		// Always returns 0.
		return 0;
	}
	
	@Override
	public Object clone() {
		// A clone is a new session on the same file through duplicate, not a field-by-field copy.
		return this.duplicate();
	}
	
}
