/*
 * Builds a hidden custom table's fields from definition rows in the parent section, filtered by
 * config and ordered by the parent's item 3. Each row's encoded text is split on "@@" into a
 * label, a type code and options, and the type code selects the Field subclass added under the
 * name in row element 0. This uses the same decoding as the sales variant, but it sets no lookup
 * selection, adds no inactive flag and adds no filter actions. The type-7 list also has no default
 * section.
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
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.core.query.FilterNode;

import java.util.Vector;

import javax.swing.SortOrder;

class CustomTable extends Section {

	/**
	 * Section whose rows hold the field definitions.
	 */
	final Section parent;
	/**
	 * Key that selects this table's definitions from parent.
	 */
	final LongValue config;

	CustomTable(DatabaseSession session, String name, String description, boolean creationAllowed, long address,
			Section parent, LongValue config) {
		super(session, name, description, creationAllowed, address);
		this.parent = parent;
		this.config = config;
	}

	@Override
	public void defineFields() {
		visible = false;
		Vector<FilterCondition> v1 = new Vector<FilterCondition>();
		v1.add(new FilterCondition(parent.getItem(1)));
		v1.add(new FilterCondition(parent.getItem(2)));
		Vector<FilterNode> v2 = new Vector<FilterNode>();
		// Only definitions whose item 0 equals config are read.
		v2.add(new FilterNode(new FilterCondition(parent.getItem(0)), config));
		Vector<Vector<Value>> v3 = session.queryOrderedFull(parent, v1, v2, 0, new FilterCondition
				(parent.getItem(3)), SortOrder.ASCENDING, false);
		for (Vector<Value> vs : v3) {
			// each definition is encoded as label@@type[@@options...]
			String description = vs.elementAt(1).asText();
			// "Qty@@2@@4" yields label "Qty", type 2 and option 4. A missing or non-numeric type
			// segment throws.
			String[] aux = description.split("@@");
			description	= aux[0];
			Section section = null;
			// Type codes without a case are skipped silently.
			switch (Integer.parseInt(aux[1])) {
			case 0:
				// Needs a third segment, and only "true" gives true.
				addItem(new ReferenceField(this, description, vs.elementAt(0).asText(), new BooleanValue(aux[2].equals("true"))));
				break;
			case 1:
				// The fourth segment is optional and defaults to an empty string.
				addItem(new LookupField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2]), (aux.length > 3) ? aux[3] : ""));
				break;
			case 2:
				addItem(new DecimalField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2])));
				break;
			case 3:
				// Needs two integer options after the type code.
				addItem(new RelationField(this, description, vs.elementAt(0).asText(), Integer.parseInt(aux[2]), Integer.parseInt(aux[3])));
				break;
			case 4:
				CalendarDate value;
				// With no option, false is passed; "true" passes true, and any other text goes to
				// the string constructor.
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
				// The third segment is required here. If no section has that name, the list is
				// built with a null section.
				for (Section s : session.sessionHelper.all()) {
					if (s != null && s.getName().equals(aux[2])) {
						section = s;
						break;
					}
				}
				// The filter is 0 unless the section is an AgentTable and the fourth segment is
				// "agente", which selects session.serverAgent.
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
				// The optional third segment sets the initial text.
				if (aux.length > 2) f.setValue(new TextValue(aux[2]));
				addItem(f);
				break;
			}
		}
		setImage("tabla.png");
		for (Field f : getItems()) {
			// Every field except lists over Images ends up read-only.
			if (!(f instanceof ListField) || !(((ListField)f).getSource() instanceof Images)) f.setReadOnly(true);
		}
	}

}
