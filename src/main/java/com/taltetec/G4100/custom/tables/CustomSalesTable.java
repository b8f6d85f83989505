/*
 * Builds a custom table's fields inside defineFields from definition rows that it reads from the
 * source section. The rows are filtered by context3 and ordered ascending by the source's item 3.
 * Each row's encoded text is split into a label, a numeric type code and options, and the type
 * code picks the Field subclass that is added. After the loop, every field except lists over
 * Images becomes read-only. An inactive flag may then be appended, and filter-column actions to
 * fixed sections are added when context3 matches configured subtotal values.
 */
package com.taltetec.G4100.custom.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;

import java.util.Vector;

import javax.swing.SortOrder;

@SuppressWarnings("serial")
class CustomSalesTable extends AttachmentBaseTable {

	final Section source;
	final LongValue context3;
	final boolean filterable;
	final boolean showInactive;
	final boolean editableRows;

	CustomSalesTable(DatabaseSession session, String name, String description, boolean creationAllowed, long address,
			boolean filterable, boolean editableRows, Section source, LongValue context2, boolean showInactive) {
		super(session, name, description, creationAllowed, address);
		this.filterable = filterable;
		this.editableRows = editableRows;
		this.source = source;
		this.context3 = context2;
		this.showInactive = showInactive;
	}

	@Override
	public void defineFields() {
		// The table is visible only when both flags are true.
		visible = filterable && editableRows;
		Vector<FilterCondition> v1 = new Vector<FilterCondition>();
		// Each result row's element 0 is used as the field name and element 1 as the encoded
		// definition.
		v1.add(new FilterCondition(source.getItem(1)));
		v1.add(new FilterCondition(source.getItem(2)));
		Vector<FilterNode> v2 = new Vector<FilterNode>();
		// Keeps only definitions whose item 0 equals context3.
		v2.add(new FilterNode(new FilterCondition(source.getItem(0)), context3));
		Vector<Vector<Value>> v3 = session.queryOrderedFull(source, v1, v2, 0, new FilterCondition
			(source.getItem(3)), SortOrder.ASCENDING, false);
		// Counts rows until the first LookupField, whose position becomes selectedIndex; -1 stops
		// counting.
		int pos = 0;
		for (Vector<Value> vs : v3) {
			// each definition is encoded as label@@type[@@options...]
			String description = vs.elementAt(1).asText();
			// "Qty@@2@@4" gives label "Qty", type 2 and option 4, so a DecimalField is built with
			// 4. A missing or non-numeric type segment makes parseInt or the index throw.
			String[] aux = description.split("@@");
			description	= aux[0];
			Section section = null;
			// Type codes without a case add no field, but pos still advances below.
			switch (Integer.parseInt(aux[1])) {
			case 0:
				// Needs a third segment: "true" gives true, and any other text gives false.
				addItem(new ReferenceField(this, description, vs.elementAt(0).asText(), new BooleanValue(aux[2].equals("true"))));
				break;
			case 1:
				// The fourth segment is optional and defaults to an empty string.
				addItem(new LookupField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2]), (aux.length > 3) ? aux[3] : ""));
				// For rows typed 8, 2, 1, 1, pos is 2 at the first lookup, so selectedIndex
				// becomes 2 and the second lookup is ignored.
				if (pos > -1) selectedIndex = pos;
				pos = -1;
				break;
			case 2:
				addItem(new DecimalField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2])));
				break;
			case 3:
				addItem(new RelationField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2]), Integer.parseInt(aux[3])));
				break;
			case 4:
				CalendarDate value;
				// With no option, false is passed. "true" passes true, and any other text goes to
				// the string constructor. Type 5 below follows the same scheme with DateTime.
				if (aux.length > 2) {
					if (aux[2].equals("true")) {
						value = new CalendarDate(true);
					} else {
						value = new CalendarDate(aux[2]);
					}
				} else {
					value = new CalendarDate(false);
				}
				addItem(new ImageField(this, description, vs.elementAt(0).asText(), value));
				break;
			case 5:
				DateTime value2;
				if (aux.length > 2) {
					if (aux[2].equals("true")) {
						value2 = new DateTime(true);
					} else {
						value2 = new DateTime(aux[2]);
					}					
				} else {
					value2 = new DateTime(false);
				}
				addItem(new CheckField(this, description, vs.elementAt(0).asText(), value2));
				break;
			case 6:
				addItem(new DateField(this, description, vs.elementAt(0).asText(), new TimeOfDay(false)));
				break;
			case 7:
				// With only label and type, section 57 is used. Otherwise the section named by the
				// third segment is used, or null if no name matches.
				if (aux.length == 2) {
					section = session.sessionHelper.getSection(57);
				} else {
					for (Section s : session.sessionHelper.all()) {
						if (s != null && s.getName().equals(aux[2])) {
							section = s;
							break;
						}
					}
				}
				// The filter stays 0 unless the section is an AgentTable and the fourth segment is
				// "agente".
				LongValue filter = new LongValue(0L);
				if (section instanceof AgentTable) {
					if (aux.length > 3) {
						if (aux[3].equals("agente")) {
							filter = session.serverAgent;
						}
					}
				}
				ListField lf = new ListField(this, description, vs.elementAt(0).asText(), section, filter);
				// A fifth segment of "*" marks the list as selected.
				if (aux.length > 4) {
					if (aux[4].equals("*")) lf.setSelected(true);
				}
				addItem(lf);
				break;
			case 8:
				TextField f = new TextField(this, description, vs.elementAt(0).asText());
				// The optional third segment becomes the initial text.
				if (aux.length > 2) f.setValue(new TextValue(aux[2]));
				addItem(f);
				break;
			}
			if (pos > -1) pos++;
		}
		setImage("tabla.png");
		// Lists whose source is Images are the only fields this loop leaves editable.
		for (Field f : getItems()) {
			if (!(f instanceof ListField) || !(((ListField)f).getSource() instanceof Images)) f.setReadOnly(true);
		}
		// Added after the read-only loop, so this flag field is not made read-only here.
		if (showInactive) {
			defaultItem = new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false));
			addItem(defaultItem);
		}
		// When context3 equals the configured sales value, each of sections 92, 94, 96, 98 and 100
		// gets a filter column on its item 45, which is cast to ListField.
		if (context3.getValue5().equals(session.subtotals.find("campo_tabla_personalizada_en_ventas").getValue())) {
			Section section = session.sessionHelper.getSection(92);
			addAction(new FilterColumn(section, (ListField)section.getItem(45), false));
			section = session.sessionHelper.getSection(94);
			addAction(new FilterColumn(section, (ListField)section.getItem(45), false));
			section = session.sessionHelper.getSection(96);
			addAction(new FilterColumn(section, (ListField)section.getItem(45), false));
			section = session.sessionHelper.getSection(98);
			addAction(new FilterColumn(section, (ListField)section.getItem(45), false));
			section = session.sessionHelper.getSection(100);
			addAction(new FilterColumn(section, (ListField)section.getItem(45), false));
		}
		// When context3 equals the configured intervention value, the filter column uses section
		// 150's item 15.
		if (context3.getValue5().equals(session.subtotals.find("campo_tabla_personalizada_en_interv").getValue())) {
			Section section = session.sessionHelper.getSection(150);
			addAction(new FilterColumn(section, (ListField)section.getItem(15), false));
		}
	}

}
