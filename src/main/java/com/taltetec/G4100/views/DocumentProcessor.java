/*
 * Adds a management button to a record list view and builds the field layout of its record form.
 * The button opens a popup with three actions: create a sale document, create a purchase document,
 * or write the value 3 into the source column at item 8 for each selected record. Both creation
 * paths read the selected record, ask for a document kind in a dialog, create the document, link
 * it back to the record, and can copy the record's lines from InterventionLines into the new
 * document's lines. The fields source, mode, selection and selection2 are not declared here and
 * drive every action.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.InterventionLines;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.dialog.Dialogs;

/**
 * Actions work on the record keys in selection when mode is 1 or in selection2 when mode is 3; the
 * two creation actions do nothing unless mode is 1.
 */
public class DocumentProcessor extends ContextMenu {

	/**
	 * The popup menu is rebuilt on each click, and its item handlers read mode and selection when
	 * an item is chosen, not when the menu is built.
	 */
	public DocumentProcessor(final AttachmentBaseTable source) {
		super(source);
		getPanelLayout().reset();

		// Botón de gestión
		final ImageButton genInvoice=new ImageButton("tramitar.png",ThemeManager.largeSpacing);
		genInvoice.setTooltip(Messages.get("gestionar"));
		genInvoice.addActionListener3((e)->{
			// Menú
			final PopupMenuPanel pp=new PopupMenuPanel();
			pp.addChild(new ActionMenuItem(null,Messages.format("crear1",new String[] {Messages.get("venta")}),(e2)->{
				refreshBindings();
			}));
			pp.addChild(new ActionMenuItem(null,Messages.format("crear1",new String[] {Messages.get("compra")}),(e3)->{
				buildTableButtons();
			}));
			pp.addChild(new ActionMenuItem(null,Messages.get("finalizar"),(e4)->{
				// Gathers the keys to finish: mode 1 takes only the first selected key, mode 3
				// takes all keys from selection2, and any other mode leaves the vector empty so
				// the action stops below.
				Vector<LongValue> objSel=new Vector<LongValue>();
				if(mode==1)
					objSel.add((LongValue)selection.elementAt(0));
				else if(mode==3)
					objSel=selection2.getSelection();
				if(objSel.isEmpty())
					return;
				// toUpdate3 and values3 are parallel, so the column at position 0 gets the value
				// at position 0; each selected record gets its item 8 column set to 3 by one
				// updateLinks call.
				Vector toUpdate3=new Vector();
				toUpdate3.add(source.getItem(8));
				Vector<Value> values3=new Vector<Value>();
				values3.add(new LongValue(3L));
				for(LongValue missionSel: objSel)
					DatabaseSession.getInstance().updateLinks(source, missionSel, toUpdate3, values3);
				SpeechUtil.playSound("ok.wav");
				// Reloads the view after all updates so the changed column is shown.
				refresh();
			}));
			// Opens the popup at a 10 by 10 offset from the button.
			pp.showAt(genInvoice,10,10);
		});
		getPanelLayout().add(genInvoice);
	}

	/**
	 * display is a list of pages, each page a list of groups, each group a list of field panels;
	 * every add goes into the last group of the last page, so display must already end with a page
	 * holding at least one group, or lastElement throws NoSuchElementException. A panel is added
	 * only when its source item is not empty, and adding a new empty Vector to the page starts the
	 * next group.
	 */
	@Override
	protected void collectRowValues(final Vector display,final Vector linked,final Vector formView,final Vector formLinked) {
		// First group: items 1, 16, 3, 4, 5 and 6, in the order they are added here.
		if(!(source.getItem(1).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(1))));
		if(!(source.getItem(16).isEmpty())) ((Vector<ListPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new ListPanel(new FilterCondition(source.getItem(16))));
		if(!(source.getItem(3).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(3))));
		if(!(source.getItem(4).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(4))));
		if(!(source.getItem(5).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(5))));
		if(!(source.getItem(6).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(6))));
		((Vector<Object>)display.lastElement()).add(new Vector<Object>());
		if(!(source.getItem(7).isEmpty())) ((Vector<ListPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new ListPanel(new FilterCondition(source.getItem(7))));
		if(!(source.getItem(8).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(8))));
		if(!(source.getItem(2).isEmpty())) ((Vector<ListPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new ListPanel(new FilterCondition(source.getItem(2))));
		if(!(source.getItem(9).isEmpty())) ((Vector<ListPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new ListPanel(new FilterCondition(source.getItem(9))));
		if(!(source.getItem(11).isEmpty())) ((Vector<TextFieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(11))));
		if(!(source.getItem(12).isEmpty())) ((Vector<FontFieldPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(12))));
		if(!(source.getItem(13).isEmpty())) ((Vector<ButtonPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getItem(13))));
		((Vector<Object>)display.lastElement()).add(new Vector<Object>());
		if(!(source.getItem(17).isEmpty())) ((Vector<ActionRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(17))));
		if(!(source.getItem(18).isEmpty())) ((Vector<ActionRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(18))));
		if(!(source.getItem(19).isEmpty())) ((Vector<ActionRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(19))));
		if(!(source.getItem(20).isEmpty())) ((Vector<ActionRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(20))));
		if(!(source.getItem(21).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(21))));
		if(!(source.getItem(22).isEmpty())) ((Vector<FieldRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(22))));
		if(!(source.getItem(25).isEmpty())) ((Vector<Object>)((Vector<Object>)display.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(25))));
		// Stays null unless the custom table of item 15 is built; a non-null controller also adds
		// a BlankPanel bound to it in the fourth group.
		RecordFormController controller=null;
		// Tabla personalizada solo si el campo existe y está activada en la configuración
		if(!(source.getItem(15).isEmpty())) if(((Long)ValueCache.getByName("campo_tabla_personalizada_en_interv").getValue())>0L)
			try {
				// Reached only when item 15 is not empty and the cached setting
				// campo_tabla_personalizada_en_interv is above 0; the table behind the list field
				// must also be registered with the session. Any exception in this try is swallowed
				// and the layout goes on without the table panel.
				if(DatabaseSession.getInstance().isRegistered((AttachmentBaseTable)((ListField)source.getItem(15)).getSource()))
				{
					// The controller is made for the table that item 15's list field points to,
					// under that table's name, and is shared by the ReadPanelWithProfile here and
					// the BlankPanel below.
					controller=new RecordFormController((AttachmentBaseTable)((ListField)source.getItem(15)).getSource(),((ListField)source.getItem(15)).getSource().getTableName());
					final ReadPanelWithProfile rpwp=new ReadPanelWithProfile(new FilterCondition(source.getItem(15)),controller);
					((Vector<ReadPanelWithProfile>)((Vector<Object>)display.lastElement()).lastElement()).add(rpwp);
				}
		} catch(Exception e) {}
		((Vector<Object>)display.lastElement()).add(new Vector<Object>());
		// Goes into the fourth group opened just above; that group stays empty when there is no
		// controller.
		if(controller!=null) ((Vector<BlankPanel>)((Vector<Object>)display.lastElement()).lastElement()).add(new BlankPanel(controller));
		// Item 10 gets a page of its own: a new page with one group for its action row, then a
		// trailing empty group.
		if(!source.getItem(10).isEmpty()) {
			// Página adicional
			display.add(new Vector<Object>());
			((Vector<Object>)display.lastElement()).add(new Vector<Object>());
			((Vector<ActionRow>)((Vector<Object>)display.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(10))));
			((Vector<Object>)display.lastElement()).add(new Vector<Object>());
		}
		// formView and formLinked grow together: each title added to formView pairs with the page
		// at the same index in formLinked, which holds one group with one FormPanel. Items 23, 24
		// and 14 give up to three such pages, in that order.
		if(!source.getItem(23).isEmpty()) {
			formView.add(Messages.get("descripcionDetallada"));
			formLinked.add(new Vector<Object>());
			((Vector<Object>)formLinked.lastElement()).add(new Vector<Object>());
			((Vector<FormPanel>)((Vector<Object>)formLinked.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(23))));
		}
		if(!source.getItem(24).isEmpty()) {
			formView.add(Messages.get("recomendacion"));
			formLinked.add(new Vector<Object>());
			((Vector<Object>)formLinked.lastElement()).add(new Vector<Object>());
			((Vector<FormPanel>)((Vector<Object>)formLinked.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(24))));
		}
		if(!source.getItem(14).isEmpty()) {
			formView.add(Messages.get("notas"));
			formLinked.add(new Vector<Object>());
			((Vector<Object>)formLinked.lastElement()).add(new Vector<Object>());
			((Vector<FormPanel>)((Vector<Object>)formLinked.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(14))));
		}
	}

	/**
	 * Adds nothing to toAdd or linked.
	 */
	@Override
	protected void collectLinks(final Vector toAdd,final Vector linked) {
	}
	
	/**
	 * Crea un documento de venta a partir de una intervención.
	 */
	private void refreshBindings() {
		// Works on a single record only: in any mode other than 1 the menu item does nothing.
		if(mode==1) {
			// Cargar la hoja de la tarea
			final Vector<FilterCondition> toQuery=new Vector<FilterCondition>();
			toQuery.add(new FilterCondition(source.getItem(3)));
			toQuery.add(new FilterCondition(source.getItem(18)));
			toQuery.add(new FilterCondition(source.getItem(21)));
			toQuery.add(new FilterCondition(source.getItem(0)));
			// The result follows the order of toQuery: index 0 is the reference of item 3, 1 the
			// value of item 18, 2 the reference of item 21 and 3 the reference of item 0;
			// references are reduced to their keys below.
			Vector<Value> objTask=DatabaseSession.getInstance().queryByAgent(source,toQuery,(LongValue)selection.elementAt(0));
			LongValue uuid_cli=((ReferenceValue)objTask.firstElement()).getKey();
			final Value uuid_task=objTask.elementAt(1);
			final LongValue uuid_cont=((ReferenceValue)objTask.elementAt(2)).getKey();
			// Datos adicionales
			final Vector toAdd=new Vector();
			final Vector values=new Vector();
			final Vector formats=new Vector();
			final Vector formats2=new Vector();
			final Vector uuid_common=new Vector();
			// The key of the item 0 reference is passed as the warehouse, and the cached
			// almacen_por_defecto value as the second warehouse argument of buildSalesLines.
			final LongValue uuid_warehouse=((ReferenceValue)objTask.elementAt(3)).getKey();
			final LongValue uuid_allwarehouse=(LongValue)ValueCache.getByName("almacen_por_defecto");
			// Needs a warehouse key above 0 and a non-empty first key; otherwise the bad sound
			// plays and no dialog opens.
			if(uuid_warehouse!=null&&uuid_warehouse.getValue5()>0L&&!uuid_cli.isEmpty2()) {
				// Crear documento de venta por intervención
				final TextValue caption=new TextValue("");
				final ComboField comboDocument=new ComboField();
				comboDocument.addItems(new String[] {Messages.get("presupuesto"),Messages.get("pedido"),Messages.get("albaran"),Messages.get("factura")});
				// Index 2, the third entry, is preselected; the combo order must match the switch
				// below, which maps indexes 0 to 3 to the four document models.
				comboDocument.setSelectedIndex2(2);
				final CheckBoxPanel cb=new CheckBoxPanel(Messages.get("lineas"));
				cb.setChecked(true);
				// DelegatingCommand, given this view and the combo, is the dialog panel; labels go
				// right-aligned in grid column 0 and the combo and checkbox left-aligned in column
				// 1.
				final WatermarkedPanel toCnf=new DelegatingCommand(this,comboDocument);
				toCnf.setLayout2(new GridBagLayout());
				toCnf.addChild(new HelpLabel(Messages.get("documento")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf.addChild(comboDocument,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf.addChild(cb,new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				// Only a result of 0 from confirmPanel goes on; any other result leaves everything
				// unchanged.
				if(Dialogs.confirmPanel(toCnf,Messages.format("crear1",new String[] {Messages.get("venta")}))==0) {
					DocumentoComercial selModel=null;
					switch(comboDocument.getSelectedIndex3()) {
					case 0:
						selModel=BudgetDocument.getStandardInstance();
						break;
					case 1:
						selModel=OrderDocument.getStandardInstance();
						break;
					case 2:
						selModel=AlbaranView.getAlbaran();
						break;
					case 3:
						selModel=InvoiceListView.getInvoiceView();
						break;
					}
					// selModel stays null if the combo returns an index outside 0 to 3, which
					// plays the bad sound.
					if(selModel!=null) {
						// A page size of 3 or less shows the privileges error instead of creating
						// anything. For the invoice model, the item 21 key replaces the first key
						// when it is above 0, before the document is built.
						if(selModel.getPageSize()>3) {
							// En facturas, usar la referencia alternativa de la tarea si la hay
							if(selModel instanceof InvoiceListView && uuid_cont!=null && uuid_cont.getValue5()>0L)
								uuid_cli=uuid_cont;
							// Obtener el uuid del documento creado automáticamente
							final LongValue uuid_doc=DocumentGenerator.buildSalesLines(DatabaseSession.getInstance(),Aplicacion.connectionState.getKey(),selModel,toAdd,values,formats,formats2,uuid_common,null,null,uuid_cli,uuid_warehouse,uuid_allwarehouse,caption);
							// Enlazar el documento con la tarea
							final Vector toUpdate2=new Vector();
							// Writes the selected record key into item 49 and the task value from
							// item 18 into item 9 of the new document, pairing each column with
							// the value at the same index.
							toUpdate2.add(selModel.getItem(49));
							toUpdate2.add(selModel.getItem(9));
							final Vector<Value> values2=new Vector<Value>();
							values2.add((Value)selection.elementAt(0));
							values2.add(uuid_task);
							DatabaseSession.getInstance().updateLinks(selModel,uuid_doc,toUpdate2,values2);
							// Crear los detalles
							if(cb.isChecked()) {
								// Obtener las líneas de la tarea
								final Vector<FilterCondition> toQuery2=new Vector<FilterCondition>();
								// Ten columns are read per line, in this order: items 1, 3, 4, 5,
								// 7 and 9, item 36 of Articles reached through the list field at
								// item 1, then items 2, 8 and 11; indexes 7 to 9 are the three
								// texts merged below.
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(1)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(3)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(4)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(5)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(7)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(9)));
								toQuery2.add(new FilterCondition(Articles.getInstance().getItem(36),new FilterList(((ListField)InterventionLines.getInterventionLines().getItem(1)),true)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(2)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(8)));
								toQuery2.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(11)));
								final Vector<FilterNode> fn2=new Vector<FilterNode>();
								fn2.add(new FilterNode(new FilterCondition(InterventionLines.getInterventionLines().getItem(0)),(Value)selection.elementAt(0)));
								// Only lines whose item 0 equals the selected record key are read,
								// sorted ascending by item 12.
								final Vector<Vector<Value>> lines=DatabaseSession.getInstance().queryOrderedFull(InterventionLines.getInterventionLines(),toQuery2,fn2,0,new FilterCondition(InterventionLines.getInterventionLines().getItem(12)),SortOrder.ASCENDING,false);
								final Vector lines2Models=new Vector();
								// Nine target columns: position 0 takes the new document key and
								// positions 1 to 8 take the eight values left in each line after
								// the merge, so line item 1 lands in column 1, item 3 in column 2,
								// item 4 in column 11, item 7 in column 3, and the merged text in
								// column 10.
								lines2Models.add(selModel.lines.getItem(0));
								lines2Models.add(selModel.lines.getItem(1));
								lines2Models.add(selModel.lines.getItem(2));
								lines2Models.add(selModel.lines.getItem(11));
								lines2Models.add(selModel.lines.getItem(9));
								lines2Models.add(selModel.lines.getItem(3));
								lines2Models.add(selModel.lines.getItem(14));
								lines2Models.add(selModel.lines.getItem(6));
								lines2Models.add(selModel.lines.getItem(10));
								// Logging is turned off for the line inserts and turned back on
								// after the loop.
								DatabaseSession.getInstance().setLogEnabled(false);
								for(Vector<Value> line: lines) {
									// Convertir las descripciones en una sola
									final String readyText=line.elementAt(7).asText()+"\n"+line.elementAt(8).asText()+"\n"+line.elementAt(9).asText();
									// Index 9 is removed before 8 so 8 still names the original
									// column; in the other order the line would have 9 elements
									// and removing index 9 would throw. After both removals the 10
									// values become 8.
									line.removeElementAt(9);
									line.removeElementAt(8);
									// Runs of newlines collapse to one, so an empty middle text
									// adds no blank line: A, empty, C gives A\n\nC, stored as
									// A\nC. An empty first or last text still leaves one leading
									// or trailing newline.
									line.setElementAt(new TextValue(readyText.replaceAll("\n+","\n")),7);
									// Añadir el uuid del documento y guardar el registro
									final Vector<Value> values2b=new Vector<Value>();
									// The document key comes first so the row lines up with column
									// 0 of lines2Models.
									values2b.add(uuid_doc);
									values2b.addAll(line);
									// Inserts one record into the chosen model's lines table for
									// each intervention line, using the column list above.
									DatabaseSession.getInstance().firstRecord(selModel.lines,lines2Models,values2b,false);
								}
								DatabaseSession.getInstance().setLogEnabled(true);
							}
							SpeechUtil.playSound("ok.wav");
							// Opens the editor on the new document once it and any lines are
							// stored.
							MenuActions.showRecordEditorFor((AttachmentBaseTable)selModel,uuid_doc);
						} else
							Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
					} else
						SpeechUtil.playSound("mal.wav");
				}
			} else
				SpeechUtil.playSound("mal.wav");
		}
	}

	/**
	 * Creates a purchase document from the selected record with the same steps as refreshBindings,
	 * but with a supplier picked in the dialog, createInvoiceWithDefaults in place of
	 * buildSalesLines, and item 38 in place of 49 for the link to the record. Works only when mode
	 * is 1.
	 */
	public void buildTableButtons() {
		if(mode==1) {
			// Cargar la hoja de la tarea
			final Vector<FilterCondition> toQuery=new Vector<FilterCondition>();
			toQuery.add(new FilterCondition(source.getItem(18)));
			toQuery.add(new FilterCondition(source.getItem(0)));
			// Index 0 of the result is the value of item 18 and index 1 the reference of item 0,
			// whose key is used as uuid_cli.
			Vector<Value> objTask=DatabaseSession.getInstance().queryByAgent(source,toQuery,(LongValue)selection.elementAt(0));
			final Value uuid_task=objTask.elementAt(0);
			final LongValue uuid_cli=((ReferenceValue)objTask.elementAt(1)).getKey();
			// Datos adicionales
			final Vector toAdd=new Vector();
			final Vector values=new Vector();
			final Vector formats=new Vector();
			final Vector formats2=new Vector();
			final Vector uuid_common=new Vector();
			final LongValue uuid_allwarehouse=(LongValue)ValueCache.getByName("almacen_por_defecto");
			// Without a key above 0 the method returns with no dialog and, unlike the sale path,
			// no sound.
			if(uuid_cli!=null&&uuid_cli.getValue5()>0L) {
				// Crear documento de compra por intervención
				final ComboField comboDocument2=new ComboField();
				comboDocument2.addItems(new String[] {Messages.get("presupuestoDeCompras"),Messages.get("pedidoAProveedor"),Messages.get("entrada"),Messages.get("facturaDeCompras")});
				// Preselects index 1, the second entry; the switch below maps indexes 0 to 3 to
				// the four purchase models.
				comboDocument2.setSelectedIndex2(1);
				final CheckBoxPanel cb2=new CheckBoxPanel(Messages.get("lineas"));
				cb2.setChecked(true);
				final WatermarkedPanel toCnf2=new DelegatingCommand(this,comboDocument2);
				toCnf2.setLayout2(new GridBagLayout());
				// Search field over ProveedorTable records; its selected key becomes the supplier
				// argument of createInvoiceWithDefaults.
				final CodeSearchPanel lf=new CodeSearchPanel(ProveedorTable.getInstance());
				toCnf2.addChild(new HelpLabel(Messages.get("documento")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf2.addChild(comboDocument2,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf2.addChild(new HelpLabel(Messages.get("proveedor")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf2.addChild(lf.getComponent(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				toCnf2.addChild(cb2,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				if(Dialogs.confirmPanel(toCnf2,Messages.format("crear1",new String[] {Messages.get("compra")}))==0) {
					SalesDocument selModel2=null;
					switch(comboDocument2.getSelectedIndex3()) {
					case 0:
						selModel2=PurchaseBudgetDocument.getInstance();
						break;
					case 1:
						selModel2=PurchaseOrderDocument.getInstance();
						break;
					case 2:
						selModel2=DeliveryNotes.getInstance();
						break;
					case 3:
						selModel2=PurchaseInvoice.getInstance();
						break;
					}
					// Both a model and a supplier selection are required; missing either plays the
					// bad sound.
					if(selModel2!=null&&!lf.getSelection().isEmpty2()) {
						if(selModel2.getPageSize()>3) {
							// Crear documento
							final LongValue uuid_doc2=DocumentConversion.createInvoiceWithDefaults(selModel2,toAdd,values,formats,formats2,uuid_common,lf.getSelection().getKey(),uuid_cli,uuid_allwarehouse);
							// Enlazar el documento con la tarea
							final Vector toUpdate3=new Vector();
							// Links the new document to the record through item 38 and stores the
							// task value in item 9.
							toUpdate3.add(selModel2.getItem(38));
							toUpdate3.add(selModel2.getItem(9));
							final Vector<Value> values3=new Vector<Value>();
							values3.add((Value)selection.elementAt(0));
							values3.add(uuid_task);
							DatabaseSession.getInstance().updateLinks(selModel2,uuid_doc2,toUpdate3,values3);
							// Crear los detalles
							if(cb2.isChecked()) {
								// Obtener las líneas de la tarea
								final Vector<FilterCondition> toQuery3=new Vector<FilterCondition>();
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(1)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(3)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(4)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(5)));
								// The fifth column here is item 6 of InterventionLines, where the
								// sale path reads item 7; it goes into column 3 of the document
								// line. The other nine columns are the same.
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(6)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(9)));
								toQuery3.add(new FilterCondition(Articles.getInstance().getItem(36),new FilterList(((ListField)InterventionLines.getInterventionLines().getItem(1)),true)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(2)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(8)));
								toQuery3.add(new FilterCondition(InterventionLines.getInterventionLines().getItem(11)));
								final Vector<FilterNode> fn3=new Vector<FilterNode>();
								fn3.add(new FilterNode(new FilterCondition(InterventionLines.getInterventionLines().getItem(0)),(Value)selection.elementAt(0)));
								// Same line query as the sale path: the lines of the selected
								// record, ascending by item 12.
								final Vector<Vector<Value>> lines2=DatabaseSession.getInstance().queryOrderedFull(InterventionLines.getInterventionLines(),toQuery3,fn3,0,new FilterCondition(InterventionLines.getInterventionLines().getItem(12)),SortOrder.ASCENDING,false);
								final Vector lines2Models2=new Vector();
								lines2Models2.add(selModel2.lines.getItem(0));
								lines2Models2.add(selModel2.lines.getItem(1));
								lines2Models2.add(selModel2.lines.getItem(2));
								lines2Models2.add(selModel2.lines.getItem(11));
								lines2Models2.add(selModel2.lines.getItem(9));
								lines2Models2.add(selModel2.lines.getItem(3));
								lines2Models2.add(selModel2.lines.getItem(14));
								lines2Models2.add(selModel2.lines.getItem(6));
								lines2Models2.add(selModel2.lines.getItem(10));
								DatabaseSession.getInstance().setLogEnabled(false);
								for(Vector<Value> line2: lines2) {
									// Convertir las descripciones en una sola
									final String readyText=line2.elementAt(7).asText()+"\n"+line2.elementAt(8).asText()+"\n"+line2.elementAt(9).asText();
									// Same merge as the sale path: remove 9 before 8, then store
									// the collapsed text at index 7.
									line2.removeElementAt(9);
									line2.removeElementAt(8);
									line2.setElementAt(new TextValue(readyText.replaceAll("\n+","\n")),7);
									// Añadir el uuid del documento y guardar el registro
									final Vector<Value> values3b=new Vector<Value>();
									values3b.add(uuid_doc2);
									values3b.addAll(line2);
									// The row is the new document key followed by the eight line
									// values, matching the nine columns in lines2Models2.
									DatabaseSession.getInstance().firstRecord(selModel2.lines,lines2Models2,values3b,false);
								}
								DatabaseSession.getInstance().setLogEnabled(true);
							}
							SpeechUtil.playSound("ok.wav");
							// Opens the editor on the new purchase document.
							MenuActions.showRecordEditorFor((AttachmentBaseTable)selModel2,uuid_doc2);
						} else
							Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
					} else
						SpeechUtil.playSound("mal.wav");
				}
			}
		}
	}
}
