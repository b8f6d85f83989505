package com.taltetec.G4100.dialog;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.util.CalculationResult;

/**
 * Emission by e-mail: sends records of a section to the persons they are linked to. Each message
 * is built from one of the section's e-mail models (the active rows of EmailModels whose table is
 * the section), or from the default emission text when the section has none. The record menus
 * reach it from the selection button and from the e-mail button of a stored document.
 */
public class EmissionDialog {

	/** The relations are followed this many list fields deep, as ContextMenu.containsDeclaration does. */
	static final int DEPTH = 3;

	/**
	 * The relations from section to the person table, following its list fields up to three levels.
	 * Each one is a condition whose field is the list field that points at the person and whose
	 * criteria are the steps that lead from section to the table holding that field.
	 */
	public static Vector findRelations(Section section) {
		Vector relations = new Vector();
		collectRelations(section, new FilterList(), DEPTH, relations);
		return relations;
	}

	private static void collectRelations(Section section, FilterList path, int depth, Vector relations) {
		for (Field field : (Vector<Field>) section.getFields()) {
			if (!(field instanceof ListField)) continue;
			ListField list = (ListField) field;
			if (list.getSource() instanceof PersonaTable) {
				relations.add(new FilterCondition(list, path.copy()));
			} else if (depth > 1 && list.getSource() instanceof Section) {
				FilterList next = path.copy();
				next.addCriterion(list, Boolean.TRUE);
				collectRelations((Section) list.getSource(), next, depth - 1, relations);
			}
		}
	}

	/** The label of a relation: the labels of its steps and of its last field, joined by " > ". */
	static String describe(FilterCondition relation) {
		StringBuilder label = new StringBuilder();
		for (Object step : relation.criteria.getConditions()) {
			label.append(((ListField) step).getLabel()).append(" > ");
		}
		return label.append(relation.column.getLabel()).toString();
	}

	/**
	 * Lets the user choose which of the relations (from findRelations) leads to the recipients. A
	 * single relation is used without asking; none, or cancelling, gives null.
	 */
	public static FilterCondition chooseRelation(Vector relations) {
		if (relations == null || relations.isEmpty()) return null;
		if (relations.size() == 1) return (FilterCondition) relations.firstElement();
		Vector labels = new Vector();
		for (FilterCondition relation : (Vector<FilterCondition>) relations) {
			labels.add(describe(relation));
		}
		int index = chooseOption(labels, Messages.get("relacion"));
		return index < 0 ? null : (FilterCondition) relations.elementAt(index);
	}

	/**
	 * Shows one radio button per label, the first selected, and returns the chosen index, or -1
	 * when the dialog is cancelled.
	 */
	static int chooseOption(Vector labels, String title) {
		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		Vector radios = new Vector();
		for (String label : (Vector<String>) labels) {
			RadioButtonField radio = new RadioButtonField(label);
			group.add(radio.getRadioButton());
			radios.add(radio);
			panel.addChild(radio);
		}
		((RadioButtonField) radios.firstElement()).setSelected2(true);
		if (Dialogs.acceptCancelPanel(panel, title) != 0) return -1;
		for (int i = 0; i < radios.size(); i++) {
			if (((RadioButtonField) radios.elementAt(i)).isSelected2()) return i;
		}
		return -1;
	}

	/**
	 * The active e-mail models of a section: rows of [key, name] from EmailModels whose table
	 * column holds the section's table number.
	 */
	static Vector findModels(Section section) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(EmailModels.getInstance().getKeyColumn()));
		columns.add(new FilterCondition(EmailModels.getInstance().getField(0)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(EmailModels.getInstance().getField(3)), new LongValue(section.tableId)));
		filters.add(new FilterNode(new FilterCondition(EmailModels.getInstance().getField(4)), new BooleanValue(false)));
		return DatabaseSession.getInstance().select(EmailModels.getInstance(), columns, filters);
	}

	/**
	 * Sends the records keys of section to the persons linked to them. The user chooses the
	 * relation that leads to the recipients and, when the section has several, the e-mail model;
	 * then each record gets its own message, rendered from the model with that record's values,
	 * at the e-mail address of its person. Records without an address are skipped. The sending
	 * runs in the background with a progress dialog that can be cancelled.
	 */
	public static void openEmissionDialog(Section section, Vector keys) {
		if (keys == null || keys.isEmpty()) return;
		FilterCondition relation = chooseRelation(findRelations(section));
		if (relation == null) return;
		Vector models = findModels(section);
		LongValue model = null;
		if (models.size() == 1) {
			model = (LongValue) ((Vector) models.firstElement()).elementAt(0);
		} else if (models.size() > 1) {
			Vector labels = new Vector();
			for (Vector row : (Vector<Vector>) models) {
				labels.add(((Value) row.elementAt(1)).asText());
			}
			int index = chooseOption(labels, Messages.get("modelosEmail"));
			if (index < 0) return;
			model = (LongValue) ((Vector) models.elementAt(index)).elementAt(0);
		}
		final LongValue chosenModel = model;
		// The address is read through the relation's steps and then its person field.
		FilterList path = relation.criteria.copy();
		path.addCriterion((ListField) relation.column, Boolean.TRUE);
		Vector addressColumns = new Vector();
		addressColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(11), path));
		ProgressDialog progress = new ProgressDialog(Messages.get("enviandoEmails"), false, true);
		progress.setProgress(keys.size());
		progress.showDialog();
		new Thread(() -> {
			int sent = 0;
			for (LongValue key : (Vector<LongValue>) keys) {
				if (progress.isCancelled()) break;
				Vector address = DatabaseSession.getInstance().queryByAgent(section, addressColumns, key);
				if (address != null && !address.isEmpty() && ((Value) address.firstElement()).asText().trim().length() > 0) {
					String to = ((Value) address.firstElement()).asText().trim();
					String subject = section.getTitle();
					String body;
					if (chosenModel != null) {
						CalculationResult rendered = EmailComposer.buildTemplate(chosenModel, key);
						if (((String) rendered.getFirst()).trim().length() > 0) subject = (String) rendered.getFirst();
						body = (String) rendered.getSecond();
					} else {
						body = "<html><body>" + ValueCache.getByName("texto_email_emitir").asString() + "</body></html>";
					}
					progress.setMessage(Messages.format("emailEnviadoA1", new String[] { to }));
					EmailComposer.sendMessage(DatabaseSession.getInstance(), to, subject, body, new Vector(), key, true, null);
					sent++;
				}
				progress.reset();
			}
			progress.close();
			if (sent > 0) Dialogs.showInfo(Messages.get("enviadoConExito"));
		}, "Emision emails").start();
	}
}
