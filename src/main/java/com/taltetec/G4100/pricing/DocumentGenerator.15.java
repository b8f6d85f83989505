package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.gui.field.CampoFecha;
import com.taltetec.G4100.app.gui.field.CodeSearchPanel;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.payment.PaymentAllocator;
import com.taltetec.G4100.app.sound.SpeechUtil;
import com.taltetec.G4100.data.fields.Field;
import com.taltetec.G4100.data.fields.ListField;
import com.taltetec.G4100.data.filter.FilterNode;
import com.taltetec.G4100.data.query.FilterCondition;
import com.taltetec.G4100.data.query.FilterList;
import com.taltetec.G4100.data.tables.AlbaranView;
import com.taltetec.G4100.data.tables.DeliveryNoteLines;
import com.taltetec.G4100.data.tables.DocumentLines;
import com.taltetec.G4100.data.tables.DocumentoComercial;
import com.taltetec.G4100.data.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.data.tables.PersonaTable;
import com.taltetec.G4100.data.tables.RateSpecialPriceTable;
import com.taltetec.G4100.data.tables.Rates;
import com.taltetec.G4100.data.tables.Section;
import com.taltetec.G4100.data.values.CalendarDate;
import com.taltetec.G4100.data.values.DecimalValue;
import com.taltetec.G4100.data.values.LongValue;
import com.taltetec.G4100.data.values.ReferenceValue;
import com.taltetec.G4100.data.values.TextValue;
import com.taltetec.G4100.data.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.LineSelectionPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class DocumentGenerator
{
	/**
	 * Applies to all lines of the document, with the database info window as parent.
	 */
	public static void setSpecialPrices (DocumentoComercial doc, LongValue docId)
	{
		showSpecialPricesDialog(Aplicacion.databaseInfo, doc, docId, null);
	}
	
	/**
	 * Groups the lines of the given documents by their first field and hands the groups to a
	 * background thread. An empty result still opens the dialog and starts the thread with empty
	 * lists.
	 */
	public static void fixPrices (DocumentLines documentLines, Vector<LongValue> idDocuments)
	{
		Vector<FilterCondition> fields = new Vector<>();
		fields.add(new FilterCondition(documentLines.getField(0)));
		fields.add(new FilterCondition(documentLines.getKeyField()));
		Vector<FilterNode> conditions = new Vector<>();
		conditions.add(new FilterNode(new FilterCondition(documentLines.getKeyField()), idDocuments));
		Vector<Vector<LongValue>> ids =
			DatabaseSession.getInstance().queryOrderedFull(documentLines, fields, conditions, 0, null,
				null, false);

		// Group the line keys by their first column
		Vector<LongValue> keys = new Vector<>();
		Vector<Vector<LongValue>> lists = new Vector<>();
		// Example: rows (10,1), (10,2), (11,3) give keys [10, 11] and lists [[1, 2], [3]]. keys
		// and lists share indexes. indexOf makes the grouping quadratic in the number of lines.
		for (Vector<LongValue> values : ids)
		{
			int index = keys.indexOf(values.elementAt(0));
			if (index == -1)
			{
				keys.add(values.elementAt(0));
				lists.add(new Vector<LongValue>());
				index = keys.size() - 1;
			}
			lists.elementAt(index).add(values.elementAt(1));
		}
		
		ProgressDialog progress =
			new ProgressDialog(Messages.get("fijarPrecios"), false, true);
		// The total is the number of lines, not of groups.
		progress.setProgress(ids.size());
		progress.showDialog();
		(new FixPricesThread("FijarPrecios", keys, progress, documentLines, lists)).start();
	}
	
	/**
	 * Writes special prices for each distinct value of the first requested line column, for the
	 * person or rate chosen in the dialog. A null selectedItems takes every matching line of the
	 * document.
	 */
	private static void showSpecialPricesDialog (Component parent,
		DocumentoComercial doc, LongValue docId, Vector<LongValue> selectedItems)
	{
		Vector<FilterCondition> fields = new Vector<>();
		fields.add(new FilterCondition(doc.getField(3)));
		fields.add(new FilterCondition(doc.getField(8)));
		
		Vector<Value> row = DatabaseSession.getInstance().queryByAgent(doc, fields, docId);
		// With no header row nothing is shown and no sound plays.
		if (row != null)
		{
			fields = new Vector<>();
			fields.add(new FilterCondition(doc.lineas.getField(1)));
			fields.add(new FilterCondition(doc.lineas.getField(3)));
			fields.add(new FilterCondition(doc.lineas.getField(4)));
			
			Vector<FilterNode> conditions = new Vector<>();
			conditions.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), docId));
			conditions.add(new FilterNode(new FilterCondition(doc.lineas.getField(1)), new LongValue(0L), 8));
			if (selectedItems != null)
				conditions.add(new FilterNode(new FilterCondition(doc.lineas.getKeyField()), selectedItems));
			
			Vector<Vector<Value>> items = DatabaseSession.getInstance().queryOrderedFull(doc.lineas, fields, conditions, 0, null, null, false);
			
			// A document with no matching lines only plays the error sound.
			if (items.size() > 0)
			{			
				RadioButtonField personas = new RadioButtonField(Messages.get("preciosEspecialesPersonas"));
				RadioButtonField tarifas = new RadioButtonField(Messages.get("preciosEspecialesTarifas"));
				ButtonGroup group = new ButtonGroup();
				group.add(personas.getRadioButton());
				group.add(tarifas.getRadioButton());
				personas.setSelected2(true);
				
				CodeSearchPanel personaSearch = new CodeSearchPanel(PersonaTable.getPersonaTable());
				CodeSearchPanel tarifaSearch = new CodeSearchPanel(Rates.find());
				CampoFecha desde = new CampoFecha();
				CampoFecha hasta = new CampoFecha();
				
				// The document's own person and rate are preselected. The start date defaults to
				// today and the end date is left unset.
				personaSearch.setValue2(row.elementAt(0));
				tarifaSearch.setValue2(row.elementAt(1));
				desde.setValue2(new CalendarDate(true));				
				
				WatermarkedPanel panel = new WatermarkedPanel();
				panel.setLayout2(new GridBagLayout());
				panel.addChild(personas, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(personaSearch.getComponent(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(tarifas, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(tarifaSearch.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(new HelpLabel(Messages.get("desde")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(desde.getInput(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(new HelpLabel(Messages.get("hasta")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(hasta.getInput(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				
				// The dialog reopens until it is cancelled or confirmed with a positive code for
				// the chosen option. An invalid confirm only plays the error sound.
				while (Dialogs.confirmPanelIn(parent, 
					panel, Messages.get("fijarPrecios")) == 0)
				{
					if ((personas.isSelected2() && personaSearch.getSelection().getLong().longValue() > 0) ||
						(!personas.isSelected2() && tarifaSearch.getSelection().getLong().longValue() > 0))
					{
						// One row per distinct item: selected person or rate, the line values and the date range
						Vector<Vector<Value>> data = new Vector<>();
						Vector<LongValue> proveedores = new Vector<>();
						for (Vector<Value> values : items)
						{
							// Only the first line for each value is kept, and later lines with the
							// same value contribute nothing.
							if (!proveedores.contains(values.elementAt(0)))
							{
								proveedores.add((LongValue)values.elementAt(0));
								Vector<Value> temp = new Vector<>();
								if (personas.isSelected2())
									temp.add(personaSearch.getSelection());
								else
									temp.add(tarifaSearch.getSelection());
								// Row layout is the selection, the three line values, then the two
								// dates: six values matching the six table fields in the same
								// order.
								temp.addAll(values);
								temp.add(desde.getDate());
								temp.add(hasta.getDate());
								data.add(temp);
							}
						}
						
						Vector<Field> tableFields = new Vector<>();
						Vector<FilterNode> tableFilter = new Vector<>();
						Section table;
						if (personas.isSelected2())
						{
							table = PersonSpecialPriceTable.getInstance();
							tableFields.add(table.getField(0));
							tableFields.add(table.getField(1));
							tableFields.add(table.getField(2));
							tableFields.add(table.getField(3));
							// Field 4 of this table is not written, so the rows still carry six
							// values.
							tableFields.add(table.getField(5));
							tableFields.add(table.getField(6));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(0)), personaSearch.getSelection()));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(1)), proveedores));
						}
						else
						{
							table = RateSpecialPriceTable.getRateSpecialPriceTable();
							tableFields.add(table.getField(0));
							tableFields.add(table.getField(1));
							tableFields.add(table.getField(2));
							tableFields.add(table.getField(3));
							tableFields.add(table.getField(4));
							tableFields.add(table.getField(5));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(0)), tarifaSearch.getSelection()));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(1)), proveedores));
						}
						
						// Replace the existing special prices for these items
						DatabaseSession.getInstance().removeRecords(table, tableFilter);
						// Must follow the delete, whose filter would also match the rows inserted
						// here.
						DatabaseSession.getInstance().queryAll(table, tableFields, data, false);

						SpeechUtil.playSound("ok.wav");
						break;								
					}
					else
						SpeechUtil.playSound("mal.wav");
				}
			}
			else
				SpeechUtil.playSound("mal.wav");
		}		
	}

	public static void processReturn (LongValue deliveryNote)
	{
		Vector<FilterNode> docFilter = new Vector<>();
		docFilter.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(0)), deliveryNote));
		LineSelectionPanel panel =
			new LineSelectionPanel(DeliveryNoteLines.getInstance(), DatabaseSession.getInstance().queryUnsorted(DeliveryNoteLines.getInstance(), docFilter), false, false, null);
		if (Dialogs.acceptCancelPanel(panel, Messages.get("devolucion")) == 0)
		{
			Vector<LongValue> selectedItems = panel.getRightItems();
			// An empty selection, like a cancelled dialog, leaves everything untouched.
			if (selectedItems.size() > 0)
			{
				Vector<Field> templateAlbaranFields = AlbaranView.getAlbaran().getFields();
				Vector<FilterCondition> templateAlbaranCondition = new Vector<>();
				for (Field field : templateAlbaranFields)
					templateAlbaranCondition.add(new FilterCondition(field));
				templateAlbaranCondition.add(new FilterCondition(AlbaranView.getAlbaran().getAuxiliaryField()));
				Vector<Value> albaran = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), templateAlbaranCondition, deliveryNote);
				// The auxiliary field is the last requested column, so the last element holds the
				// agent text used in both note descriptions.
				String agent = albaran.lastElement().asText();
				albaran.setElementAt(new TextValue(Messages.get ("condicional") + " " + 
					Messages.get("devolucion") + " [" + agent + "]"), 9);
				albaran.setElementAt(new CalendarDate(true), 1);

				boolean ok = false;
				// With the setting to keep the previous document's agent on, position 4 keeps the
				// agent copied from the original note. Otherwise the client's agent is tried
				// first, then the active agent or zero.
				if (!(Boolean) ValueCache.getByName ("usar_agente_documento_anterior_cv").getValue())
				{
					if ((Boolean) ValueCache.getByName ("usar_agente_cliente_cv").getValue())
					{
						Vector<FilterCondition> nodes = new Vector<>();
						nodes.add(new FilterCondition (PersonaTable.getPersonaTable().getField(28), 
							new FilterList ((ListField)AlbaranView.getAlbaran().getField(3), true)));
						Vector<Value> values = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), nodes, deliveryNote);
						if (values != null)
						{
							// Only a positive reference counts as a client agent. Zero or a
							// missing row falls through to the settings below.
							if ((Long) values.elementAt(0).getValue() > 0L)
							{
								albaran.setElementAt(((ReferenceValue)values.elementAt(0)).getKey(), 4);
								ok = true;
							}
						}
					}
					if (!ok)
					{
						if ((Boolean) ValueCache.getByName ("usar_agente_activo_cv").getValue())
							albaran.setElementAt(Aplicacion.connectionState.getActiveAgent(), 4);
						else
							albaran.setElementAt(new LongValue(0L), 4);
					}
				}	
				// The auxiliary column was added only to read the agent text. Dropping it leaves
				// the row in the same order as templateAlbaranFields, which the insert below
				// expects.
				albaran.removeElementAt(albaran.size() - 1);

				LongValue id =
					DatabaseSession.getInstance().firstRecord(AlbaranView.getAlbaran(), templateAlbaranFields, albaran, true);
				
				Vector<Field> products = DeliveryNoteLines.getInstance().getFields();
				Vector<FilterCondition> conditions = new Vector<>();
				conditions.add(new FilterCondition (DeliveryNoteLines.getInstance().getKeyField()));
				for (Field field : products)
					conditions.add(new FilterCondition(field));
				Vector<Vector<Value>> values = DatabaseSession.getInstance().queryFromStart(DeliveryNoteLines.getInstance(), conditions, docFilter);
				Vector<Vector<Value>> markedItems = new Vector<>();
				Vector<Vector<Value>> unmarkedItems = new Vector<>();
				// The whole original note is reversed and the unselected lines are reissued.
				// Example: lines A with 3 and B with 2, returning A, give a return note with A -3
				// and B -2 and a new note with B 2.
				for (Vector<Value> value : values)
				{
					LongValue key = (LongValue)value.elementAt(0);
					// Removing the key lines the row up with the products fields. Position 0 is
					// then the note reference and position 2 the quantity.
					value.removeElementAt(0);
					DecimalValue cantidadSaldada = (DecimalValue)value.elementAt(2);
					// Every line goes into the return note with its quantity negated
					markedItems.add(new Vector<Value>());
					markedItems.lastElement().addAll(value);
					markedItems.lastElement().setElementAt(id, 0);	
					markedItems.lastElement().setElementAt(new DecimalValue(cantidadSaldada.getAmount() * -1, cantidadSaldada.getDecimals()), 2);	
					// Lines not selected for return are copied to a new note
					if (!selectedItems.contains(key))
					{
						unmarkedItems.add(new Vector<Value>());
						// This copy still points at the original note and keeps the positive
						// quantity until its reference is replaced below.
						unmarkedItems.lastElement().addAll(value);	
					}
				}
				DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), products, markedItems, false);
				
	            // Runs only after the negated lines are stored, pairing the original note with the
	            // return note.
	            PaymentAllocator.applyUpdate (AlbaranView.getAlbaran(), deliveryNote, AlbaranView.getAlbaran(), id);
	            
	            if (unmarkedItems.size() > 0)
	            {
					// The same header row is reused, so the new note shares the return note's date
					// and agent. Only the description changes.
					albaran.setElementAt(new TextValue (Messages.get ("condicional") + " [" + agent + "]"), 9);
				
					LongValue newId =
						DatabaseSession.getInstance().firstRecord(AlbaranView.getAlbaran(), templateAlbaranFields, albaran, true);
					
					for (Vector<Value> value : unmarkedItems)
						value.setElementAt(newId, 0);
					
					DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), products, unmarkedItems, false);

		            PaymentAllocator.applyUpdate (AlbaranView.getAlbaran(), deliveryNote, AlbaranView.getAlbaran(), newId);
	            }

	            Dialogs.showInfo(Messages.get("completadoConExito"));
			}
		}
	}	
}
