/*
 * Shows and drives production orders: what they make, what they consume, and how they move between
 * statuses. showBreakdownDialog loads an order's lines into a window and uses buildBreakdownRows
 * to replace each article by its composition components, one level per click. createStatusActions
 * builds a context menu whose items call applyStatusChange. applyStatusChange filters the orders
 * by their current status before changing it. Moving to status 2 runs createManufacturingOrder,
 * which rewrites the order's consumption lines. Moving to status 4 runs createConsumptionOrder,
 * which reads those consumption lines back to build the made and consumed documents.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Composition;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Only static helpers and no fields, so nothing is kept between calls; each method reads settings
 * through ValueCache and records through DatabaseSession.getInstance() when it runs.
 */
public class ProductionBreakdown {
	/**
	 * Muestra el desglose de lo fabricado y lo consumido en las citas de producción indicadas
	 * @param Key1 claves de las citas de producción
	 */
	public static void showBreakdownDialog(Vector Key1){
		// An empty key list opens no window at all.
		if(Key1.size()>0){
			Vector<FieldSet> Rows2=new Vector();
			Vector Cols2=new Vector();
			// Result columns in order: 0 line article reference, 1 line finish reference, 2 finish
			// field 1 reached through the line's field 4, 3 line field 2, 4 article field 50
			// reached through the line's field 1.
			Cols2.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(1)));
			Cols2.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(4)));
			FilterList FL1=new FilterList();
			FL1.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(4), Boolean.TRUE);
			Cols2.add(new FilterCondition(Acabados.find().getField(1),FL1));
			Cols2.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(2)));
			FilterList FL2=new FilterList();
			FL2.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(1), Boolean.TRUE);
			Cols2.add(new FilterCondition(Articles.getInstance().getField(50),FL2));
			Vector Fil=new Vector();
			// Restricts the query to lines whose field 0 is one of the given order keys.
			Fil.add(new FilterNode(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(0)),Key1));
			for(Vector Tmp:(Vector<Vector>)DatabaseSession.getInstance().queryFromStart(ManufacturingLines.getManufacturingLines(), Cols2, Fil)){
				FieldSet Fset=new FieldSet();
				Fset.first=(ReferenceValue)Tmp.elementAt(0);
				// Rebuilds the finish reference so that its range holds the finish's field-1 text.
				// buildBreakdownRows compares that range text with the composition tag lists, so
				// the two must stay in step.
				Fset.second=new ReferenceValue(((ReferenceValue)Tmp.elementAt(1)).getKey(), new NumericValue(((Value)Tmp.elementAt(2)).asText()), ((ReferenceValue)Tmp.elementAt(1)).getTag());
				Fset.firstFilter=(DecimalValue)Tmp.elementAt(3);
				Fset.secondFilter=(DecimalValue)Tmp.elementAt(4);
				Rows2.add(Fset);
			}
			
			// The first expansion passes true, so lines whose article has no components are
			// dropped from the consumed table. A null result happens only when there were no
			// lines, and an empty vector replaces it so the button handler always has a list to
			// refill.
			Vector Rows3x=buildBreakdownRows(Rows2,true);
			Vector Rows3=Rows3x!=null?Rows3x:new Vector();
			
			WatermarkedPanel MainPan=new WatermarkedPanel();
			MainPan.setLayout2(new GridBagLayout());
			Vector Cols=new Vector();
			Cols.add(Messages.get("articulo"));
			Cols.add(Messages.get("acabado"));
			Cols.add(Messages.get("cantidad"));
			Cols.add(Messages.get("existencias"));
			DataTablePanel2 Table1=new DataTablePanel2(Cols, 0);
			Table1.setBorder2(new StyledTitledBorder(Messages.get("fabricado")));
			DataTablePanel2 Table2=new DataTablePanel2(Cols, 0);
			Table2.setBorder2(new StyledTitledBorder(Messages.get("consumido")));
			// A uso_de_acabados value of 1 or less hides the finish column in both tables.
			// createConsumptionOrder uses the same threshold to decide whether it asks for
			// finishes.
			Long UsoAc=((Long)ValueCache.getByName("uso_de_acabados").getValue());
			if(UsoAc<=1){
				Table1.hideColumn(1);
				Table2.hideColumn(1);
			}
			
			// Each table row lists its values in the same order as the Cols headings: article,
			// finish, the line quantity and the article's field 50.
			Vector Rows0=new Vector();
			for(FieldSet Fset:Rows2){
				Rows0.add(new Vector());
				((Vector)Rows0.lastElement()).add(Fset.first);
				((Vector)Rows0.lastElement()).add(Fset.second);
				((Vector)Rows0.lastElement()).add(Fset.firstFilter);
				((Vector)Rows0.lastElement()).add(Fset.secondFilter);
			}
			// Rows3 holds FieldSet objects, but the table needs plain row vectors, so they are
			// copied into that shape.
			Vector Rows4=new Vector();
			for(FieldSet Fset:(Vector<FieldSet>)Rows3){
				Rows4.add(new Vector());
				((Vector)Rows4.lastElement()).add(Fset.first);
				((Vector)Rows4.lastElement()).add(Fset.second);
				((Vector)Rows4.lastElement()).add(Fset.firstFilter);
				((Vector)Rows4.lastElement()).add(Fset.secondFilter);
			}
			Table1.setRows(Rows0);
			Table2.setRows(Rows4);
			
			ImageButton Lbl2=new ImageButton(Messages.get("desglosarMas"));
			// Each click expands the current consumed rows by one more composition level.
			// ResetEach is false here, so rows without components stay as they are. Rows3 is
			// refilled in place rather than replaced, so the next click starts from this result. A
			// null result means no row expanded, and the table is left unchanged.
			Lbl2.addActionListener3(e->{
				Vector Rows1=buildBreakdownRows(Rows3,false);
				if(Rows1!=null){
					Rows3.clear();
					Rows3.addAll(Rows1);
					Vector Rows4x=new Vector();
					for(FieldSet Fset:(Vector<FieldSet>)Rows3){
						Rows4x.add(new Vector());
						((Vector)Rows4x.lastElement()).add(Fset.first);
						((Vector)Rows4x.lastElement()).add(Fset.second);
						((Vector)Rows4x.lastElement()).add(Fset.firstFilter);
						((Vector)Rows4x.lastElement()).add(Fset.secondFilter);
					}
					Table2.setRows(Rows4x);
				}
				else Dialogs.showInfo(Messages.format("sin1", new String[]{Messages.get("desglose")}));
			});
			// Vertical weights of 0 and 1 let the consumed table take the extra height while the
			// made table and the button keep their natural size.
			MainPan.addChild(Table1, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
			MainPan.addChild(Lbl2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			MainPan.addChild(Table2, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
			// row is -1 when the double-click lands outside any row. Column 0 always holds the
			// article ReferenceValue, whose key opens the article detail.
			Table1.addDoubleClickListener((row, col) -> {if(row>-1) MenuActions.showEntityDetail(Articles.getInstance(), ((ReferenceValue)Table1.getRow(row).elementAt(0)).getKey());});
			Table2.addDoubleClickListener((row, col) -> {if(row>-1) MenuActions.showEntityDetail(Articles.getInstance(), ((ReferenceValue)Table2.getRow(row).elementAt(0)).getKey());});
			
			// The panel is only displayed here; nothing is written back, and the button works on
			// the in-memory Rows3 alone.
			MenuActions.showReportWindow(MainPan, Messages.get("desglose"), "comodin.png");
		}
	}
	/**
	 * Sustituye cada fila por sus componentes según la composición del artículo
	 * @param Rows2 filas a desglosar
	 * @param ResetEach si es true, las filas sin componentes se descartan
	 * @return las filas desglosadas, o null si no hay filas o si ResetEach es false y ninguna fila tenía componentes
	 */
	private static Vector buildBreakdownRows(Vector<FieldSet> Rows2,boolean ResetEach){
		// Bool1 stays true only while every input row takes the keep-unchanged branch. With
		// ResetEach true that branch is never taken, so the result is null only when Rows2 is
		// empty. With ResetEach false, the result is null when no row matched any composition.
		boolean Bool1=true;
		Vector<FieldSet> Rows3=new Vector();
		// Collects every parent article key so one query fetches all composition rows at once.
		Vector Key1=new Vector();
		for(FieldSet Fset:Rows2){
			Key1.add(Fset.first.getKey());
		}
		Vector Vec=new Vector();
		// Composition columns: 0 parent reference (field 0), 1 component reference, 2 component
		// code text, 3 quantity, 4 stock (article field 50 through field 1), 5 the scale flag, 6
		// the comma-separated tag list.
		Vec.add(new FilterCondition(Composition.getInstance().getField(0)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(1)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(2)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(3)));
		FilterList FL4=new FilterList();
		FL4.addCriterion((ListField)Composition.getInstance().getField(1),Boolean.TRUE);
		Vec.add(new FilterCondition(Articles.getInstance().getField(50),FL4));
		Vec.add(new FilterCondition(Composition.getInstance().getField(4)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(5)));
		Vector Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(Composition.getInstance().getField(0)),Key1));
		// Sorting by composition field 6 sets the order in which components are appended and
		// merged.
		FilterCondition Order=new FilterCondition(Composition.getInstance().getField(6));
		Vector Rows0=DatabaseSession.getInstance().queryOrderedFull(Composition.getInstance(), Vec, Fil, 0, Order, SortOrder.ASCENDING, true);
		// Every input row is checked against every composition row. A parent whose article appears
		// in several input rows is therefore expanded once per row.
		for(FieldSet Fset:Rows2){
			boolean Aplicable=false;
			for(Vector Tmp:(Vector<Vector>)Rows0){
				ReferenceValue Rf1=(ReferenceValue)Tmp.elementAt(0);
				// Tags are split on commas, trimmed and stored without blanks. A list of "A, B"
				// gives [A, B], so a finish range of "B" matches; an empty list matches any
				// finish.
				String TagP2=((Value)Tmp.elementAt(6)).asText();
				String[] Tags1=TagP2.split(",");
				Vector TagsX=new Vector();
				for(String Tg1:Tags1){
					if(!Tg1.trim().isEmpty()) TagsX.add(Tg1.trim());
				}
				// A composition row applies when its parent equals this row's article and its tag
				// list is blank or contains the trimmed finish range text of this row.
				if(Fset.first.equals(Rf1) && (TagP2.trim().isEmpty() || TagsX.contains(Fset.second.getRange().asText().trim()))){
					FieldSet Fset2=new FieldSet();
					Fset2.first=(ReferenceValue)Tmp.elementAt(1);
					TextValue TxT1=(TextValue)Tmp.elementAt(2);
					// The component's finish reference comes from computeFinishReference on the
					// component key, and findArticleRows then looks up the composition code text
					// within it.
					Vector Vec2=ArticleLookup.findArticleRows(ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), Fset2.first.getKey()),TxT1.asText());
					if(Vec2!=null && Vec2.size()>0){
						// When the lookup finds rows, element 0 is the finish key and the tag
						// comes from the loaded Acabados record. The range keeps the code text, so
						// deeper levels can match tags again.
						Fset2.second=new ReferenceValue((LongValue)Vec2.elementAt(0), new NumericValue(TxT1.asText()), DatabaseSession.getInstance().loadRecord(Acabados.find(), (LongValue)Vec2.elementAt(0)).getTag());
					}
					else{
						// With no finish found, a zero key and empty texts stand in. Components
						// without finishes therefore all share one finish value when merged.
						Fset2.second=new ReferenceValue(new LongValue(0), new NumericValue(""), new TextValue(""));
					}
					Fset2.firstFilter=(DecimalValue)Tmp.elementAt(3);
					Fset2.secondFilter=(DecimalValue)Tmp.elementAt(4);
					// When the scale flag is set, the component quantity is multiplied by the
					// parent quantity and rounded to the component's decimals; for example, 2 per
					// unit times a parent quantity of 3 gives 6. Otherwise the composition
					// quantity is used as it stands.
					if((Boolean)((Value)Tmp.elementAt(5)).getValue()){
						Fset2.firstFilter=Fset2.firstFilter.multiplyRounded(Fset.firstFilter, Fset2.firstFilter.getDecimals());
					}
					// Rows with the same component and the same finish are merged by adding
					// quantities. A parent with 2 of X and another with 3 of X gives a single row
					// of 5 X.
					boolean Add=true;
					for(FieldSet Fset3:Rows3){
						if(Fset3.first.equals(Fset2.first) && Fset3.second.equals(Fset2.second)){
							// add changes the earlier row's DecimalValue in place, so the stored
							// object itself accumulates the total.
							Fset3.firstFilter.add(Fset2.firstFilter);
							Add=false;
							Aplicable=true;
						}
					}
					if(Add){
						Rows3.add(Fset2);
						Aplicable=true;
					}
				}
			}
			// Only when ResetEach is false is a row with no matching component kept, as the same
			// FieldSet object. Such rows are leaves of the composition tree.
			if(!Aplicable && !ResetEach) Rows3.add(Fset);
			else Bool1=false;
		}
		if(Bool1) Rows3=null;
		return Rows3;
	}
	
	/**
	 * Crea un panel con las acciones disponibles del menú contextual de un listado de citas de producción
	 * @param Selected claves de las citas seleccionadas
	 * @param InfoContainer listado que se refresca tras cada acción
	 * @return el menú, o null si no hay selección
	 */
	public static PopupMenuPanel createStatusActions(Vector<LongValue> Selected,ContextMenu InfoContainer) {
		PopupMenuPanel Return=null;
		if(!Selected.isEmpty()){
			// Six slots indexed by status code 0 to 5. Codes 6 or higher are skipped by the bound
			// check below.
			int[] StatusSlots=new int[6];
			Vector Tags2=new Vector();
			Tags2.add(new FilterCondition(ManufacturingTable.getInstance().getField(8)));
			Vector Filters2=new Vector();
			Filters2.add(new FilterNode(new FilterCondition(ManufacturingTable.getInstance().getKeyField()),Selected));
			// Reads field 8 for the selected orders. Each result row is read as a status in column
			// 0 and an integer in column 1.
			Vector Rows=DatabaseSession.getInstance().queryFiltered(ManufacturingTable.getInstance(), null, Tags2, Filters2, false);
			for(Vector Tmp:(Vector<Vector>)Rows) {
				int Status=(int)((Long)((Value)Tmp.get(0)).getValue()).longValue();
				if(Status<StatusSlots.length) {
					// Only whether a slot is zero or not matters below. A nonzero slot means some
					// selected order is in that status.
					StatusSlots[Status]=(int)(Integer)((Value)Tmp.get(1)).getValue();
				}
			}
			// The panel is created even when no item qualifies. For example, if every selected
			// order is in status 4, an empty menu comes back, not null.
			Return=new PopupMenuPanel();
			ActionMenuItem Mn=null;
			// Each condition lists exactly the origin statuses that applyStatusChange accepts for
			// that destination. Here 1 is reachable from 0, 2, 3 and 5, so an item appears only
			// when at least one selected order could move.
			if(StatusSlots[0]!=0 || StatusSlots[2]!=0 || StatusSlots[3]!=0 || StatusSlots[5]!=0) {
				Mn=new ActionMenuItem(null, Messages.get("sinDeterminar"), e->{
					// Refreshing after the change makes the list show the new statuses, including
					// orders that applyStatusChange skipped.
					applyStatusChange(Selected, 1);
					InfoContainer.refresh();
				});
				Return.addChild(Mn);
			}
			if(StatusSlots[0]!=0 || StatusSlots[1]!=0) {
				Mn=new ActionMenuItem(null, Messages.get("enFirme"), e->{
					applyStatusChange(Selected, 2);
					InfoContainer.refresh();
				});
				Return.addChild(Mn);
			}
			if(StatusSlots[2]!=0) {
				Mn=new ActionMenuItem(null, Messages.get("enFabricacion"), e->{
					applyStatusChange(Selected, 3);
					InfoContainer.refresh();
				});
				Return.addChild(Mn);
			}
			if(StatusSlots[2]!=0 || StatusSlots[3]!=0) {
				Mn=new ActionMenuItem(null, Messages.get("fabricado"), e->{
					applyStatusChange(Selected, 4);
					InfoContainer.refresh();
				});
				Return.addChild(Mn);
			}
			if(StatusSlots[0]!=0 || StatusSlots[1]!=0 || StatusSlots[2]!=0 || StatusSlots[3]!=0) {
				Mn=new ActionMenuItem(null, Messages.get("cancelado"), e->{
					applyStatusChange(Selected, 5);
					InfoContainer.refresh();
				});
				Return.addChild(Mn);
			}
		}
		return Return;
	}
	
	/**
	 * Aplica un cambio de estado sobre citas de producción
	 * @param Selected claves de las citas
	 * @param Dest estado de destino
	 */
	public static void applyStatusChange(Vector<LongValue> Selected,int Dest) {
		// Orig2 holds the statuses an order must currently have to move to Dest. For example, Dest
		// 4 accepts only orders in status 2 or 3.
		Vector Orig2=new Vector();
		switch(Dest) {
			case 5:{
				Orig2.add(new LongValue(0));
				Orig2.add(new LongValue(1));
				Orig2.add(new LongValue(2));
				Orig2.add(new LongValue(3));
				break;
			}
			case 4:{
				Orig2.add(new LongValue(2));
				Orig2.add(new LongValue(3));
				break;
			}
			case 3:{
				Orig2.add(new LongValue(2));
				break;
			}
			case 2:{
				Orig2.add(new LongValue(0));
				Orig2.add(new LongValue(1));
				break;
			}
			case 1:{
				Orig2.add(new LongValue(0));
				Orig2.add(new LongValue(2));
				Orig2.add(new LongValue(3));
				Orig2.add(new LongValue(5));
				break;
			}
			default:
				break;
		}
		Vector Filters2=new Vector();
		Filters2.add(new FilterNode(new FilterCondition(ManufacturingTable.getInstance().getKeyField()),Selected));
		Filters2.add(new FilterNode(new FilterCondition(ManufacturingTable.getInstance().getField(8)),Orig2));
		// Selected2 keeps only the selected orders whose field 8 is in Orig2. Orders in other
		// statuses are left alone without any message.
		Vector<LongValue> Selected2=(Vector<LongValue>)DatabaseSession.getInstance().queryUnsorted(ManufacturingTable.getInstance(), Filters2);
		Vector Tags3=new Vector();
		Tags3.add(ManufacturingTable.getInstance().getField(8));
		// A move to 4 also writes field 4 of the order, with a new CalendarDate(true), together
		// with the status.
		if(Dest==4){
			Tags3.add(ManufacturingTable.getInstance().getField(4));
			int Saved=0;
			for(LongValue Lv:Selected2){
				// Documents are created first, and the status is written only if that succeeds.
				// The loop stops at the first failure, so orders already processed stay changed
				// and the rest keep their old status.
				if(createConsumptionOrder(Lv)){
					Saved++;
					Vector Vec2=new Vector();
					Vec2.add(new LongValue(Dest));
					Vec2.add(new CalendarDate(true));
					DatabaseSession.getInstance().updateLinks(ManufacturingTable.getInstance(), Lv, Tags3, Vec2);
				}
				else break;
			}
			// The message reports how many orders had documents generated, and appears only when
			// there was at least one.
			if(Saved>0) Dialogs.showInfo(Messages.format("seHanGenerado12", new String[]{String.valueOf(Saved),Messages.get("documentos")}));
		}
		else if(Dest==2){
			for(LongValue Lv:Selected2){
				// Consumption lines are recalculated before the status becomes 2. A missing
				// setting or a cancel stops the loop the same way as for status 4.
				if(createManufacturingOrder(Lv)){
					Vector Vec2=new Vector();
					Vec2.add(new LongValue(Dest));
					DatabaseSession.getInstance().updateLinks(ManufacturingTable.getInstance(), Lv, Tags3, Vec2);
				}
				else break;
			}
		}
		else{
			Vector Vec2=new Vector();
			Vec2.add(new LongValue(Dest));
			// Destinations other than 2 and 4 just set field 8 on every order that passed the
			// filter, in one bulk update.
			DatabaseSession.getInstance().updateEach(ManufacturingTable.getInstance(), Selected2, Tags3, Vec2);
		}
	}
	
	/**
	 * Pide los lotes y números de serie que falten y recalcula las líneas de consumo de la cita de producción indicada
	 * @param Selected2 clave de la cita
	 * @return false si falta configuración o el usuario cancela
	 */
	private static boolean createManufacturingOrder(LongValue Selected2){
		LongValue Supp=(LongValue)ValueCache.getByName("proveedor_fabricacion");
		LongValue Cust=(LongValue)ValueCache.getByName("cliente_fabricacion");
		LongValue Wh=(LongValue)ValueCache.getByName("almacen_destino_fabricacion");
		// A key of 0 or less counts as not configured. The error dialog opens settings group 87 so
		// the value can be set.
		if(Supp.getValue5()<=0){
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("proveedor_fabricacion").label}), SettingsGroup.getAll().elementAt(87));
			return false;
		}
		if(Cust.getValue5()<=0){
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cliente_fabricacion").label}), SettingsGroup.getAll().elementAt(87));
			return false;
		}
		Vector Tags1=new Vector();
		Tags1.add(new FilterCondition(ManufacturingTable.getInstance().getField(6)));
		Vector Vec0=DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), Tags1, Selected2);
		
		// A nonempty field 6 on the order replaces the default warehouse. Here Wh only reaches the
		// lot key handler.
		if(!((Value)Vec0.elementAt(0)).isEmpty2()) Wh=((ReferenceValue)Vec0.elementAt(0)).getKey();
		Vector Pks=new Vector();
		Vector Cans=new Vector();
		Vector ConsQua=new Vector();
		Vector ConResQua=new Vector();

		// Line columns: 0 article, 1 quantity, 2 finish, 3 lot, 4 serial, 5 article field 46 flag,
		// 6 article field 55 flag, 7 line key, 8 article field 66 day count, 9 finish field 1
		// text.
		Vector Vec=new Vector();
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(1)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(2)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(4)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(5)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(6)));
		
		FilterList FL1=new FilterList();
		FL1.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(1), Boolean.TRUE);
		Vec.add(new FilterCondition(Articles.getInstance().getField(46),FL1));
		Vec.add(new FilterCondition(Articles.getInstance().getField(55),FL1));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getKeyField()));
		Vec.add(new FilterCondition(Articles.getInstance().getField(66),FL1));
		FilterList FL2=new FilterList();
		FL2.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(4), Boolean.TRUE);
		Vec.add(new FilterCondition(Acabados.find().getField(1),FL2));
		Vector Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(0)),Selected2));
		Vector Rows=DatabaseSession.getInstance().queryFromStart(ManufacturingLines.getManufacturingLines(), Vec, Fil);
		
		Vector LoteRows=new Vector();
		// A line needs a lot only when lots are enabled, its column-5 flag is true and its lot key
		// is still 0.
		if((Boolean)ValueCache.getByName("usar_lotes").getValue()){
			for(int i=0;i<Rows.size();i++){
				if((Boolean)((Value)((Vector)Rows.elementAt(i)).elementAt(5)).getValue() && ((Long)((Value)((Vector)Rows.elementAt(i)).elementAt(3)).getValue()).longValue()==0L){
					LoteRows.add(i);
				}
			}
		}
		Vector SerialRows=new Vector();
		// A line needs a serial only when serials are enabled, its column-6 flag is true and its
		// serial text is blank after trimming.
		if((Boolean)ValueCache.getByName("usar_numeros_seriales").getValue()){
			for(int i=0;i<Rows.size();i++){
				if((Boolean)((Value)((Vector)Rows.elementAt(i)).elementAt(6)).getValue() && ((String)((Value)((Vector)Rows.elementAt(i)).elementAt(4)).getValue()).trim().length()==0){
					SerialRows.add(i);
				}
			}
		}
		// The dialog appears only when some line lacks a lot or a serial. Otherwise the method
		// goes straight to recalculating the consumption lines.
		if(LoteRows.size()+SerialRows.size()>0){
			Vector TxtLotRows=new Vector();
			Vector TxtNRows=new Vector();
			WatermarkedPanel MainPan=new WatermarkedPanel();
			MainPan.setLayout2(new GridBagLayout());
			MainPan.addChild(new HelpLabel(Messages.get("articulo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			if(LoteRows.size()>0){
				MainPan.addChild(new HelpLabel(Messages.get("lote")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
			if(SerialRows.size()>0){
				MainPan.addChild(new HelpLabel(Messages.get("serial")), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
			// Grid rows are the line index plus one, leaving row 0 for headings. Lines that need
			// nothing leave gaps, which GridBagLayout simply closes.
			for(int i=0;i<Rows.size();i++){
				if(LoteRows.contains(i) || SerialRows.contains(i)){
					MainPan.addChild(new HelpLabel(((Value)((Vector)Rows.elementAt(i)).elementAt(0)).asText()), new GridBagConstraints(0, i+1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
				int RowIndex=i;
				// LoteRows and TxtLotRows are filled in the same ascending order, so a line's
				// position in LoteRows is also the index of its text field.
				int LotIndex=LoteRows.indexOf(i);
				if(LotIndex>-1){
					TxtLotRows.add(new TextFieldPanel(20));
					((TextFieldPanel)TxtLotRows.lastElement()).addKeyListener7(new ReportKeyHandler(Rows, RowIndex, Wh, TxtLotRows, LotIndex));
					((TextFieldPanel)TxtLotRows.lastElement()).setText7(ArticleLookup.findUnusedSerial(((ReferenceValue)((Vector)Rows.elementAt(RowIndex)).elementAt(0)).getKey()));
					MainPan.addChild((ComponentPanel)TxtLotRows.elementAt(LotIndex), new GridBagConstraints(1, i+1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
				int SerialIndex=SerialRows.indexOf(i);
				if(SerialIndex>-1){
					TxtNRows.add(new TextFieldPanel(20));
					MainPan.addChild((ComponentPanel)TxtNRows.elementAt(SerialIndex), new GridBagConstraints(2, i+1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
			}
			boolean Ok1;
			// Nothing is written while fields are missing. Lots and serials are saved only in the
			// pass where every field is filled, and that pass also ends the loop.
			do{
				// A nonzero answer means cancel. The method returns false before any lot or serial
				// is saved, so applyStatusChange stops.
				if(Dialogs.confirmMessageIn(MainPan, Messages.get("fabricado"))!=0) return false;
				Ok1=true;
				for(int i=0;i<LoteRows.size();i++){
					if(((TextFieldPanel)TxtLotRows.elementAt(i)).getText5().trim().length()==0){
						Ok1=false;
						break;
					}
				}
				if(Ok1){
					for(int i=0;i<SerialRows.size();i++){
						if(((TextFieldPanel)TxtNRows.elementAt(i)).getText5().trim().length()==0){
							Ok1=false;
							break;
						}
					}
				}
				if(Ok1){
					for(int i=0;i<LoteRows.size();i++){
						// Looks up an existing lot by article and typed text. A null result or a
						// key of 0 or less leads to creating a new lot.
						LongValue Lv1=ArticleLookup.findLotByUsage(((ReferenceValue)((Vector)Rows.elementAt((int)(Integer)LoteRows.elementAt(i))).elementAt(0)).getKey(), ((TextFieldPanel)TxtLotRows.elementAt(i)).getText5(), false);
						if(Lv1==null || Lv1.getValue5()<=0){
							Vector Vec2=new Vector();
							Vec2.add(Lot.getInstance().getField(0));
							Vec2.add(Lot.getInstance().getField(5));
							Vec2.add(Lot.getInstance().getField(6));
							Vec2.add(Lot.getInstance().getField(3));
							Vector Vec4=new Vector();
							Vec4.add(new TextValue(((TextFieldPanel)TxtLotRows.elementAt(i)).getText5()));
							Vec4.add(new CalendarDate(true));
							// The new lot gets the typed text, a CalendarDate(true) in field 5,
							// and that date plus the article's column-8 day count in field 6.
							// Field 3 links the lot to the article.
							Vec4.add(new CalendarDate(true).addDays((Integer)((Value)((Vector)Rows.elementAt((int)(Integer)LoteRows.elementAt(i))).elementAt(8)).getValue()));
							Vec4.add((Value)((Vector)Rows.elementAt((int)(Integer)LoteRows.elementAt(i))).elementAt(0));
							Lv1=DatabaseSession.getInstance().firstRecord(Lot.getInstance(), Vec2, Vec4, true);
						}
						((Vector)Rows.elementAt((int)(Integer)LoteRows.elementAt(i))).setElementAt(DatabaseSession.getInstance().loadRecord(Lot.getInstance(), Lv1), 3);
						Vector Vec3=new Vector();
						Vec3.add(ManufacturingLines.getManufacturingLines().getField(5));
						Vector Vec5=new Vector();
						Vec5.add(Lv1);
						// The row's column 3 was already replaced with the loaded lot, so the
						// grouping below sees the new lot key. The line's field 5 is updated to
						// match.
						DatabaseSession.getInstance().updateLinks(ManufacturingLines.getManufacturingLines(), (LongValue)((Vector)Rows.elementAt((int)(Integer)LoteRows.elementAt(i))).elementAt(7), Vec3, Vec5);
					}
					for(int i=0;i<SerialRows.size();i++){
						((Vector)Rows.elementAt((int)(Integer)SerialRows.elementAt(i))).setElementAt(new TextValue(((TextFieldPanel)TxtNRows.elementAt(i)).getText5().trim()), 4);
						Vector Vec3=new Vector();
						Vec3.add(ManufacturingLines.getManufacturingLines().getField(6));
						Vector Vec4=new Vector();
						Vec4.add(new TextValue(((TextFieldPanel)TxtNRows.elementAt(i)).getText5().trim()));
						DatabaseSession.getInstance().updateLinks(ManufacturingLines.getManufacturingLines(), (LongValue)((Vector)Rows.elementAt((int)(Integer)SerialRows.elementAt(i))).elementAt(7), Vec3, Vec4);
					}
				}
			}while(!Ok1);
		}
		// Lines are grouped by article, lot, finish and serial. QueryKey equality decides which
		// lines share a group.
		for(Vector RowA:(Vector<Vector>)Rows){
			QueryKey Key=new QueryKey(((ReferenceValue)RowA.elementAt(0)).getKey(), ((ReferenceValue)RowA.elementAt(3)).getKey(), ((ReferenceValue)RowA.elementAt(2)).getKey(), ((TextValue)RowA.elementAt(4)));
			int Index=Pks.indexOf(Key);
			// For a new group, Cans keeps the line's own DecimalValue and later lines add into it.
			// ConsQua keeps the first line's finish text, and ConResQua starts at a fixed amount
			// that grows by the same amount for each merged line.
			if(Index==-1){
				Pks.add(Key);
				ConsQua.add(((Value)RowA.elementAt(9)).asText());
				Cans.add((DecimalValue)RowA.elementAt(1));
				ConResQua.add(new DecimalValue(1000000, ((DecimalValue)RowA.elementAt(1)).getDecimals()));
			}else{
				((DecimalValue)Cans.elementAt(Index)).add(((DecimalValue)RowA.elementAt(1)));
				((DecimalValue)ConResQua.elementAt(Index)).add(new DecimalValue(1000000, ((DecimalValue)RowA.elementAt(1)).getDecimals()));
			}
		}
		Vector Pks2=new Vector();
		Vector Cans2=new Vector();
		Vector Ids2=new Vector();
		Vector Tags99=new Vector();
		// Splits the grouped keys into parallel vectors. Pks2, the article keys, picks the
		// composition rows below.
		for(QueryKey Key:(Vector<QueryKey>)Pks){
			Pks2.add(Key.primary);
			Cans2.add(Key.secondary);
			Ids2.add(Key.tertiary);
			Tags99.add(Key.filter);
		}
		
		Vector Pks3=new Vector();
		Vector Cans3=new Vector();
		
		// Composition columns: 0 component reference, 1 quantity, 2 the flag choosing the
		// multiplier, 3 parent, 4 tag list, 5 code text. Sorted by field 6.
		Vec=new Vector();
		Vec.add(new FilterCondition(Composition.getInstance().getField(1)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(3)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(4)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(0)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(5)));
		Vec.add(new FilterCondition(Composition.getInstance().getField(2)));
		Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(Composition.getInstance().getField(0)),Pks2));
		FilterCondition FC=new FilterCondition(Composition.getInstance().getField(6));
		Rows=DatabaseSession.getInstance().queryOrderedFull(Composition.getInstance(), Vec, Fil, 0, FC, SortOrder.ASCENDING, true);
		for(Vector RowA:(Vector<Vector>)Rows){
			boolean Obl=(Boolean)((Value)RowA.elementAt(2)).getValue();
			DecimalValue Cnt=(DecimalValue)RowA.elementAt(1);
			String TagP2=((Value)RowA.elementAt(4)).asText();
			String[] Tags1x=TagP2.split(",");
			Vector TagsX=new Vector();
			for(String Tg1:Tags1x){
				if(!Tg1.trim().isEmpty()) TagsX.add(Tg1.trim());
			}
			for(int i=0;i<Pks.size();i++){
				// Each composition row is matched against each group whose article is its parent
				// and whose finish text passes the tag list. This follows the same rule as
				// buildBreakdownRows.
				if(((QueryKey)Pks.elementAt(i)).primary.equals(RowA.elementAt(3)) && (TagP2.trim().isEmpty() || TagsX.contains(((String)ConsQua.elementAt(i)).trim()))){
					// Consumption is keyed by component and code text. label holds the parent
					// group's finish text and is used later by createConsumptionOrder's finish
					// prompt when the code is blank.
					RecordKey Key=new RecordKey(((ReferenceValue)RowA.elementAt(0)), ((Value)RowA.elementAt(5)).asText());
					Key.label=(String)ConsQua.elementAt(i);
					int Index=Pks3.indexOf(Key);
					if(Index==-1){
						Pks3.add(Key);
						// With the flag set, the composition quantity is multiplied by the group's
						// summed quantity; for example, 2 per unit and lines of 3 and 4 give 14.
						// Without it, the multiplier is the per-line accumulator, so the result
						// follows the number of merged lines.
						if(Obl) Cans3.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Cnt.getAmount(), ((DecimalValue)Cans.elementAt(i)).getAmount()).longValue(),Cnt.getDecimals()));
						else Cans3.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Cnt.getAmount(), ((DecimalValue)ConResQua.elementAt(i)).getAmount()).longValue(),Cnt.getDecimals()));
					}else{
						if(Obl) ((DecimalValue)Cans3.elementAt(Index)).add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Cnt.getAmount(), ((DecimalValue)Cans.elementAt(i)).getAmount()).longValue(),Cnt.getDecimals()));
						else ((DecimalValue)Cans3.elementAt(Index)).add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Cnt.getAmount(), ((DecimalValue)ConResQua.elementAt(i)).getAmount()).longValue(),Cnt.getDecimals()));
					}
				}
			}
		}
		// Removing before inserting makes the recalculation replace the order's consumption lines
		// rather than add to them, so running it again does not double the amounts.
		Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance().getField(0)),Selected2));
		DatabaseSession.getInstance().removeRecords(ConsumptionLine.getInstance(), Fil);//Elimina líneas de consumo previas
		
		Vec=new Vector();
		Vec.add(ConsumptionLine.getInstance().getField(0));
		Vec.add(ConsumptionLine.getInstance().getField(1));
		Vec.add(ConsumptionLine.getInstance().getField(4));
		Vec.add(ConsumptionLine.getInstance().getField(2));
		Rows=new Vector();
		// Each row holds the order key, component article key, code text and total quantity, in
		// the same order as the four fields in Vec. label is not stored.
		for(int i=0;i<Pks3.size();i++){
			Vector Tmp=new Vector();
			Tmp.add(Selected2);
			Tmp.add(((RecordKey)Pks3.get(i)).reference.getKey());//Artículo
			Tmp.add(new TextValue(((RecordKey)Pks3.get(i)).code));
			Tmp.add((Value)Cans3.get(i));
			Rows.add(Tmp);
		}
		DatabaseSession.getInstance().queryAll(ConsumptionLine.getInstance(), Vec, Rows, false);

		return true;
	}
	
	/**
	 * Crea los albaranes de fabricado y de consumido para la cita de producción indicada
	 * @param Selected2 clave de la cita
	 * @return false si falta configuración o el usuario cancela
	 */
	private static boolean createConsumptionOrder(LongValue Selected2){
		// Wh is where manufactured goods go and Wh2 is where consumed goods come from. Either can
		// be overridden by the order.
		LongValue Supp=(LongValue)ValueCache.getByName("proveedor_fabricacion");
		LongValue Cust=(LongValue)ValueCache.getByName("cliente_fabricacion");
		LongValue Wh=(LongValue)ValueCache.getByName("almacen_destino_fabricacion");
		LongValue Wh2=(LongValue)ValueCache.getByName("almacen_origen_fabricacion");
		if(Supp.getValue5()<=0){
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("proveedor_fabricacion").label}), SettingsGroup.getAll().elementAt(87));
			return false;
		}
		if(Cust.getValue5()<=0){
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cliente_fabricacion").label}), SettingsGroup.getAll().elementAt(87));
			return false;
		}
		Vector Tags1=new Vector();
		Tags1.add(new FilterCondition(ManufacturingTable.getInstance().getField(0)));
		Tags1.add(new FilterCondition(ManufacturingTable.getInstance().getField(6)));
		Tags1.add(new FilterCondition(ManufacturingTable.getInstance().getField(5)));
		// Columns for this order: 0 its field 0 reference, 1 warehouse field 6, 2 warehouse field
		// 5.
		Vector Vec0=DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), Tags1, Selected2);
		// The key of this reference is passed to both document generators.
		ReferenceValue Rv9=(ReferenceValue)Vec0.firstElement();
		
		if(!((Value)Vec0.elementAt(1)).isEmpty2()) Wh=((ReferenceValue)Vec0.elementAt(1)).getKey();
		if(!((Value)Vec0.elementAt(2)).isEmpty2()) Wh2=((ReferenceValue)Vec0.elementAt(2)).getKey();
		
		Vector Pks=new Vector();
		Vector Cans=new Vector();
		Vector ConsQua=new Vector();
		Vector ConResQua=new Vector();
		
		// Same line query as createManufacturingOrder, so column indexes match: 0 article, 1
		// quantity, 2 finish, 3 lot, 4 serial, 7 line key, 9 finish text.
		Vector Vec=new Vector();
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(1)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(2)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(4)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(5)));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(6)));
		FilterList FL1=new FilterList();
		FL1.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(1), Boolean.TRUE);
		Vec.add(new FilterCondition(Articles.getInstance().getField(46),FL1));
		Vec.add(new FilterCondition(Articles.getInstance().getField(55),FL1));
		Vec.add(new FilterCondition(ManufacturingLines.getManufacturingLines().getKeyField()));
		Vec.add(new FilterCondition(Articles.getInstance().getField(66),FL1));
		FilterList FL2=new FilterList();
		FL2.addCriterion((ListField)ManufacturingLines.getManufacturingLines().getField(4), Boolean.TRUE);
		Vec.add(new FilterCondition(Acabados.find().getField(1),FL2));
		Vector Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(ManufacturingLines.getManufacturingLines().getField(0)),Selected2));
		Vector Rows=DatabaseSession.getInstance().queryFromStart(ManufacturingLines.getManufacturingLines(), Vec, Fil);
		
		Vector Vec3=new Vector();
		// Same grouping as createManufacturingOrder. Each group's summed Cans value becomes a
		// quantity on the manufactured document.
		for(Vector RowA:(Vector<Vector>)Rows){
			QueryKey Key=new QueryKey(((ReferenceValue)RowA.elementAt(0)).getKey(), ((ReferenceValue)RowA.elementAt(3)).getKey(), ((ReferenceValue)RowA.elementAt(2)).getKey(), ((TextValue)RowA.elementAt(4)));
			int Index=Pks.indexOf(Key);
			if(Index==-1){
				Pks.add(Key);
				ConsQua.add(((Value)RowA.elementAt(9)).asText());//Calificador
				Cans.add((DecimalValue)RowA.elementAt(1));
				ConResQua.add(new DecimalValue(1000000, ((DecimalValue)RowA.elementAt(1)).getDecimals()));
			}else{
				((DecimalValue)Cans.elementAt(Index)).add(((DecimalValue)RowA.elementAt(1)));
				((DecimalValue)ConResQua.elementAt(Index)).add(new DecimalValue(1000000, ((DecimalValue)RowA.elementAt(1)).getDecimals()));
			}
		}
		// Parallel vectors for the manufactured document: article, lot, finish and serial for each
		// group.
		Vector Pks2=new Vector();
		Vector Cans2=new Vector();
		Vector Ids2=new Vector();
		Vector Tags55=new Vector();
		for(QueryKey Key:(Vector<QueryKey>)Pks){
			Pks2.add(Key.primary);
			Cans2.add(Key.secondary);
			Ids2.add(Key.tertiary);
			Tags55.add(Key.filter);
		}
		
		// Every vector from Pks3 to NSerie2 is indexed by consumption line. Lot, NSerie and Acab
		// are flags saying whether to ask; Lot44 and Acab44 are the chosen keys; Lot2 and NSerie2
		// hold existing values.
		Vector Pks3=new Vector();
		Vector Cans3=new Vector();
		Vector Con=new Vector();
		Vector Lot=new Vector();
		Vector Lot44=new Vector();
		Vector NSerie=new Vector();
		Vector Acab=new Vector();
		Vector Lot2=new Vector();
		Vector Acab44=new Vector();
		Vector NSerie2=new Vector();
		
		Vec=new Vector();
		// Consumption line columns: 0 article, 1 quantity, 2 code text, 3 lot reference (its tag
		// gives the lot text), 4 serial.
		Vec.add(new FilterCondition(ConsumptionLine.getInstance().getField(1)));
		Vec.add(new FilterCondition(ConsumptionLine.getInstance().getField(2)));
		Vec.add(new FilterCondition(ConsumptionLine.getInstance().getField(4)));
		Vec.add(new FilterCondition(ConsumptionLine.getInstance().getField(5)));
		Vec.add(new FilterCondition(ConsumptionLine.getInstance().getField(6)));
		Fil=new Vector();
		Fil.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance().getField(0)),Selected2));
		Rows=DatabaseSession.getInstance().queryFromStart(ConsumptionLine.getInstance(), Vec, Fil);
		// Each stored consumption line gets its own entry; lines are not merged here.
		for(Vector RowA:(Vector<Vector>)Rows){
			Pks3.add(new RecordKey(((ReferenceValue)RowA.get(0)), ((Value)RowA.get(2)).asText()));
			Con.add(((ReferenceValue)RowA.get(0)).getKey());
			Cans3.add((DecimalValue)RowA.get(1));
			Lot.add(false);
			NSerie.add(false);
			Acab.add(false);
			Lot44.add(new LongValue(0));
			Lot2.add(((ReferenceValue)RowA.get(3)).getTag().asText());
			Acab44.add(new LongValue(0));
			NSerie2.add((TextValue)RowA.get(4));
		}
		
		//ACTUALIZAR LOTES
		boolean UseLots=(Boolean)ValueCache.getByName("usar_lotes").getValue();
		// Lots and serials are asked for only when enabled. Finishes are asked for only when
		// uso_de_acabados is above 1, matching the column hiding in showBreakdownDialog.
		boolean UseSerials=(Boolean)ValueCache.getByName("usar_numeros_seriales").getValue();
		boolean UseFinishes=((Long)ValueCache.getByName("uso_de_acabados").getValue()).longValue()>1L;
		boolean PediLote=false;
		boolean PediAcab=false;
		boolean PediSerie=false;
		if(UseLots || UseFinishes || UseSerials){
			if(UseLots || UseSerials){
				// The article field 46 and field 64 columns are added only when enabled. p
				// advances in the same order when reading, so these conditions must stay identical
				// in both places.
				Vec=new Vector();
				Vec.add(new FilterCondition(Articles.getInstance().getKeyField()));
				if(UseLots) Vec.add(new FilterCondition(Articles.getInstance().getField(46)));
				if(UseSerials) Vec.add(new FilterCondition(Articles.getInstance().getField(64)));
				Vec3=new Vector();
				Vec3.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()),Con));
				Rows=DatabaseSession.getInstance().queryFromStart((Section)Articles.getInstance(), Vec, Vec3);
				for(Vector RowA:(Vector<Vector>)Rows){
					for(int i=0;i<Con.size();i++){
						int p=0;
						if(((LongValue)Con.get(i)).equals(RowA.get(p++))){
							if(UseLots){
								// A lot is asked for when the article's field 46 flag is set or
								// the line already has lot text. Existing text is then only shown
								// again for confirmation.
								Lot.setElementAt(((Boolean)((Value)RowA.elementAt(p++)).getValue()) || (!((String)Lot2.get(i)).isEmpty()), i);
							}
							if(UseSerials){
								NSerie.setElementAt(((Boolean)((Value)RowA.elementAt(p++)).getValue()) || (!((TextValue)NSerie2.get(i)).getText().isEmpty()), i);
							}
						}
					}
				}
			}
			Vector Finishes=new Vector();
			if(UseFinishes){
				// A line gets a finish prompt when its article has a finish reference with a
				// positive key.
				for(int i=0;i<Con.size();i++){
					LongValue Finish=ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), ((LongValue)Con.elementAt(i)));
					Finishes.add(Finish);
					if(Finish!=null && Finish.getValue5()>0){
						Acab.setElementAt(true, i);
					}
				}
			}
			
			Vector TxtLotRows=new Vector();
			Vector TxtAcabRows=new Vector();
			Vector TxtSerRows=new Vector();
			// Rows that need nothing still add nulls to all three vectors, so each vector stays
			// aligned with Pks3 by index.
			WatermarkedPanel MainPan=new FirstNonNullNotifier(TxtLotRows, TxtAcabRows, TxtSerRows);
			MainPan.setLayout2(new GridBagLayout());
			for(int i=0;i<Pks3.size();i++){
				if(!(Boolean)Lot.elementAt(i) && !(Boolean)Acab.elementAt(i) && !(Boolean)NSerie.elementAt(i)){
					TxtLotRows.add(null);
					TxtAcabRows.add(null);
					TxtSerRows.add(null);
				}else{
					int RowIndex=i;
					MainPan.addChild(new HelpLabel(((RecordKey)Pks3.elementAt(i)).reference.asText()), new GridBagConstraints(0, i+1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					MainPan.addChild(new HelpLabel(((DecimalValue)Cans3.elementAt(i)).asText()), new GridBagConstraints(1, i+1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					if((Boolean)Lot.elementAt(i)){
						PediLote=true;
						TxtLotRows.add(new TextFieldPanel(20));
						((TextFieldPanel)TxtLotRows.lastElement()).addKeyListener7(new RowKeyHandler(Pks3, RowIndex, Wh2, TxtLotRows));
						// Existing lot text is shown first. Otherwise suggestLot proposes one for
						// the article.
						if(!((String)Lot2.get(i)).isEmpty()){
							((TextFieldPanel)TxtLotRows.lastElement()).setText7((String)Lot2.get(i));
						}else{
							((TextFieldPanel)TxtLotRows.lastElement()).setText7(ArticleLookup.suggestLot(((RecordKey)Pks3.get(RowIndex)).reference.getKey()));
						}
						MainPan.addChild(((TextFieldPanel)TxtLotRows.lastElement()), new GridBagConstraints(2, i+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					}else{
						TxtLotRows.add(null);
					}
					if((Boolean)Acab.elementAt(i)){
						PediAcab=true;
						TxtAcabRows.add(new TextFieldPanel(20));
						((TextFieldPanel)TxtAcabRows.lastElement()).addKeyListener7(new ActionKeyHandler(Finishes, RowIndex, TxtAcabRows, Pks3));
						MainPan.addChild(((TextFieldPanel)TxtAcabRows.lastElement()), new GridBagConstraints(3, i+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
						LongValue Lv1=ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), ((RecordKey)Pks3.get(i)).reference.getKey());
						// The finish prompt searches with the line's code text, or with the
						// parent's finish label when the code is blank. A two-element result
						// prefills the searched text, and a one-element result prefills that
						// element's text.
						Vector Vec2=ArticleLookup.findArticleRows(Lv1, ((RecordKey)Pks3.get(i)).code.trim().isEmpty()?((RecordKey)Pks3.get(i)).label:((RecordKey)Pks3.get(i)).code);
						if(Vec2!=null && Vec2.size()==2){
							((TextFieldPanel)TxtAcabRows.lastElement()).setText7(((RecordKey)Pks3.get(i)).code.trim().isEmpty()?((RecordKey)Pks3.get(i)).label:((RecordKey)Pks3.get(i)).code);
						}
						else if(Vec2!=null && Vec2.size()==1){
							((TextFieldPanel)TxtAcabRows.lastElement()).setText7(((Value)Vec2.firstElement()).asText());
						}
					}
					else{
						TxtAcabRows.add(null);
					}
					if((Boolean)NSerie.elementAt(i)){
						PediSerie=true;
						TxtSerRows.add(new TextFieldPanel(20));
						((TextFieldPanel)TxtSerRows.lastElement()).setText7(((TextValue)NSerie2.get(i)).asText());
						MainPan.addChild(((TextFieldPanel)TxtSerRows.lastElement()), new GridBagConstraints(4, i+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					}else{
						TxtSerRows.add(null);
					}
				}
			}
			// Headings, and the whole confirm loop, exist only when some row asks for input.
			// Otherwise lots and finishes stay 0 and serials stay as stored.
			if(PediLote || PediAcab || PediSerie){
				MainPan.addChild(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				if(PediLote) MainPan.addChild(new HelpLabel(Messages.get("lote")), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				if(PediAcab) MainPan.addChild(new HelpLabel(Messages.get("acabado")), new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				if(PediSerie) MainPan.addChild(new HelpLabel(Messages.get("serial")), new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			
			boolean Retry;
			do{
				// A nonzero answer cancels before any document is created, so the order keeps its
				// status.
				if(Dialogs.confirmMessageIn(MainPan, Messages.get("consumido"))!=0) return false;
				Retry=false;
				for(int i=0;i<Pks3.size();i++){
					if(TxtLotRows.elementAt(i)!=null){
						// Unlike createManufacturingOrder, an unknown lot is not created here. It
						// sends the user back to the dialog.
						LongValue Lv1=ArticleLookup.findLotByUsage(((RecordKey)Pks3.get(i)).reference.getKey(), ((TextFieldPanel)TxtLotRows.elementAt(i)).getText5(), false);
						if(Lv1==null){
							Retry=true;
							break;
						}else{
							Lot44.setElementAt(Lv1, i);
						}
					}
					if(TxtAcabRows.elementAt(i)!=null){
						// A null result or a single-element result is rejected. Otherwise element
						// 0 becomes the finish key.
						Vector Vec2=ArticleLookup.findArticleRows(ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), ((RecordKey)Pks3.get(i)).reference.getKey()), ((TextFieldPanel)TxtAcabRows.elementAt(i)).getText5());
						if(Vec2==null){
							Retry=true;
							break;
						}else if(Vec2.size()==1){
							Retry=true;
							break;
						}else{
							Acab44.setElementAt((LongValue)Vec2.elementAt(0), i);
						}
					}
					if(TxtSerRows.elementAt(i)!=null){
						if(((TextFieldPanel)TxtSerRows.elementAt(i)).getText5().trim().length()==0){
							Retry=true;
							break;
						}else{
							NSerie2.setElementAt(new TextValue(((TextFieldPanel)TxtSerRows.elementAt(i)).getText5().trim()), i);
						}
					}
				}
				// After each pass, the notice that every field is required is placed below the
				// last row. When the pass fails, the dialog is shown again with it.
				MainPan.addChild(new HelpLabel(Messages.get("todosLosCamposSonObligatorios")), new GridBagConstraints(0, Pks3.size()+1, 4, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}while(Retry);
			}
		}
		
		// Ref0 is the document for what was made: the grouped lines, with the supplier setting and
		// the destination warehouse.
		LongValue Ref0=DocumentGenerator.createInvoiceWithDefaults(DeliveryNotes.getInstance(), Pks2, Cans2, Ids2, Tags55, Cans, Supp, Rv9.getKey(), Wh);
		// Ref3 is the document for what was consumed: one line per consumption line, with the
		// chosen lots, finishes and serials, the customer setting and the origin warehouse.
		LongValue Ref3=DocumentGenerator.buildSalesLines(DatabaseSession.getInstance(),Aplicacion.connectionState.getKey(), AlbaranView.getAlbaran(), Con, Lot44, Acab44, NSerie2, Cans3, null, null, Cust, Rv9.getKey(), Wh2, new TextValue(""));
		
		// The order key and each new document key are passed to PaymentAllocator.applyUpdate, one
		// call for each document type.
		PaymentAllocator.applyUpdate(ManufacturingTable.getInstance(), Selected2, DeliveryNotes.getInstance(), Ref0);
		PaymentAllocator.applyUpdate(ManufacturingTable.getInstance(), Selected2, AlbaranView.getAlbaran(), Ref3);
		
		Vector<LongValue> Refs=new Vector();
		Refs.add(Selected2);
		// Finds the order documents that findMatchesReverse relates to this production order.
		// Their lines are read next as key and field 1 (article).
		Vector<LongValue> Refs2=(Vector<LongValue>)PaymentAllocator.findMatchesReverse(ManufacturingTable.getInstance(), Refs, OrderDocument.getStandardInstance());
		Vec=new Vector();
		Vec.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getKeyField()));
		Vec.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(1)));
		Vec3=new Vector();
		Vec3.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(0)),Refs2));
		//Traslada el lote y el número de serie a las líneas de pedido enlazadas
		for(Vector RowA:(Vector<Vector>)DatabaseSession.getInstance().queryOrderedFull(PedidosLineasView.getPedidosLineas(), Vec, Vec3, 0, null, null, false)){
			// indexOf finds the first group with that article. If the article was made with
			// several lots, only the first group's lot and serial are copied.
			int Index=Pks2.indexOf(RowA.elementAt(1));
			if(Index>-1){
				Vector Vec2=new Vector();
				Vector Vec4=new Vector();
				// Field 9 gets the lot key only when it is positive, and field 11 gets the serial
				// only when it is nonempty. A line with neither is not updated.
				if(Cans2.elementAt(Index)!=null && ((LongValue)Cans2.elementAt(Index)).getValue5()>0){
					Vec2.add(PedidosLineasView.getPedidosLineas().getField(9));
					Vec4.add((Value)Cans2.elementAt(Index));
				}
				if(Tags55.elementAt(Index)!=null && !((TextValue)Tags55.elementAt(Index)).getText().isEmpty()){
					Vec2.add(PedidosLineasView.getPedidosLineas().getField(11));
					Vec4.add((Value)Tags55.elementAt(Index));
				}
				if(Vec2.size()>0){
					DatabaseSession.getInstance().updateLinks(PedidosLineasView.getPedidosLineas(), (LongValue)RowA.elementAt(0), Vec2, Vec4);
				}
			}
		}
		return true;
	}
}
