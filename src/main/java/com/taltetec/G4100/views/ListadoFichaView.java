/*
 * Extends the base record view for the manufacturing table with toolbar buttons, a lines tab and a
 * consumption tab, status-based blocking of those line editors, and a delete check. The status is
 * read from field 8 of `source`. `refreshState` queries it for the one selected record, and
 * `confirmDelete` queries it for every key being deleted. Toolbar actions work on a one-key Vector
 * in mode 1, or on `selection2`'s selected keys in mode 3. Line editors are added through
 * `attachItem`, and `refreshState` walks `bindings`, casting each entry to `TicketLinesBase`.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.keys.ProductionBreakdown;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.editor.LineItemsController;
import com.taltetec.G4100.editor.SaleLineEditor;
import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.util.Vector;

/**
 * Ficha de ManufacturingTable: añade el listado de líneas, el botón
 * para gestionar, la trazabilidad y el desglose.
 */
public class ListadoFichaView extends ContextMenu {
	public ListadoFichaView(AttachmentBaseTable source) {
		super(source);
		// With no series the window is not built (ContextMenu says so): no buttons to add.
		if (panel == null)
			return;
		// The toolbar order is: separator, lines button, separator, optional manage button,
		// traceability, breakdown.
		getPanelLayout().addSeparator();
		ImageButton button = new ImageButton("lineas-doc.png", ThemeManager.TOOLBAR_ICON_SIZE); //$NON-NLS-1$
		button.setTooltip(Messages.format("listadoDe1", new String[] { ManufacturingLines.getManufacturingLines().getTitle() })); //$NON-NLS-1$
		// Calls `openRecord` with field 0 of `ManufacturingLines`. The tooltip title is read once,
		// when the view is built.
		button.addActionListener(e -> openRecord(ManufacturingLines.getManufacturingLines().getField(0)) );

		
		
		getPanelLayout().add(button);
		getPanelLayout().addSeparator();
		// The manage button is created only at access level 4 or higher; below that, the toolbar
		// goes straight from the separator to traceability.
		if (source.getAccessLevel() >= 4){
			ImageButton b2 = new ImageButton("tramitar.png", ThemeManager.TOOLBAR_ICON_SIZE); //$NON-NLS-1$
			// `w` stays null in any mode other than 1 or 3. When `createStatusActions` returns
			// null, no menu is shown; otherwise the menu opens 10 by 10 from the button.
			b2.addActionListener(e -> { Vector w=null;
			if(mode==1) {
				w = new Vector();
				// In mode 1 only the first element of `selection` is used, and it must be a
				// `LongValue` or the cast throws.
				w.add( (LongValue) selection.elementAt(0) );
			}
			else if(mode==3) {
				w=selection2.getSelectedKeys();
			}
			PopupMenuPanel menu = ProductionBreakdown.createStatusActions(w, this );
			if(menu!=null)
				menu.showAt(b2.getButton(), 10, 10);
			} );
			b2.setTooltip(Messages.get("gestionar")); //$NON-NLS-1$
			getPanelLayout().add(b2);
		}
		ImageButton r0= new ImageButton("trazabilidad.png", ThemeManager.TOOLBAR_ICON_SIZE); //$NON-NLS-1$
		// Traceability acts only in mode 1; in any other mode a click does nothing.
		r0.addActionListener(e -> {
		 if(mode==1) 
		    MenuActions.showTraceabilityFor((LongValue) selection.elementAt(0),ManufacturingTable.getInstance());
		} );
		r0.setTooltip(Messages.get("trazabilidad")); //$NON-NLS-1$
		getPanelLayout().add(r0);
		
		ImageButton r1= new ImageButton("comodin.png", ThemeManager.TOOLBAR_ICON_SIZE); //$NON-NLS-1$
		r1.setTooltip( Messages.get("desglose") ); //$NON-NLS-1$
		// Gathers keys the same way as the manage button, but `showBreakdownDialog` is called even
		// when `w` is null.
		r1.addActionListener(e -> {
			Vector w=null;
			if(mode==1) {
				w = new Vector();
				w.add( (LongValue) selection.elementAt(0) );
			}
			else if(mode==3) {
				w=selection2.getSelectedKeys();
			}
		    ProductionBreakdown.showBreakdownDialog(w) ;
		} );
		getPanelLayout().add(r1);
		
		
	}

	/**
	 * In mode 1 the record's status sets which editors are blocked. Status 1 leaves the lines
	 * editor open and blocks consumption. Status 2 or 3 blocks the lines editor and opens
	 * consumption. Status 4 blocks both.
	 */
	@Override
	protected void refreshState() {
		if (mode == 1) {
			Vector filter = new Vector();
			filter.add(new FilterCondition(source.getField(8)));
			Vector result = DatabaseSession.getInstance().queryByAgent(source,
					filter, (LongValue) selection.get(0));
			// The first column of the first result row is taken as a `Long` and narrowed to `int`,
			// so the query must return at least one row.
			int status = (int) ((Long) ((Value) result.get(0))
					.getValue()).longValue();
			TicketLinesBase tblb;
			for (int i = 0; i < bindings.size(); i++) {
				tblb = (TicketLinesBase) bindings.get(i);
				// The message is cleared before the checks, so a status change that unblocks an
				// editor also removes its earlier message.
				tblb.setErrorMessage(null);
				if (status > 1 && ((tblb.getSelection().appContext)
						.equals(ManufacturingLines.getManufacturingLines()
								.getField(0)))) {
					tblb.setErrorMessage(Messages.get("bloqueado") + ":\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.format("campo1Erroneo", //$NON-NLS-1$
									new String[] { Messages
											.get("situacion") })); //$NON-NLS-1$
				}
				// Blocks consumption editors unless the status is exactly 2 or 3, so status 0 or 1
				// also blocks them.
				if ((!((status >= 2) && (status <= 3)))
						&& ((tblb.getSelection().appContext)
								.equals(ConsumptionLine
										.getInstance().getField(0)))) {
					tblb.setErrorMessage(Messages.get("bloqueado") + ":\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.format("campo1Erroneo", //$NON-NLS-1$
									new String[] { Messages
											.get("situacion") })); //$NON-NLS-1$
				}
			}
		} else {
			// Outside mode 1, every editor's message is cleared, so none stays blocked.
			for (int i = 0; i < bindings.size(); i++) {
				((TicketLinesBase) bindings.get(i)).setErrorMessage(null);
			}
		}
		// The base refresh runs after the messages above are set.
		super.refreshState();
	}

	/**
	 * Inserting at indexes 0 and 1 puts the lines and consumption tabs before any tabs the base
	 * adds, and keeps `titulos` and `filas` aligned by index. The consumption tab is only
	 * considered when the lines tab was added. Each editor's `selectedIndex` matches its tab
	 * index.
	 */
	@Override
	protected boolean collectActions(Vector titulos, Vector filas) {
		if (ManufacturingLines.getManufacturingLines().getAccessLevel() > 1) {
			titulos.insertElementAt(Messages.get("lineas"), 0); //$NON-NLS-1$
			filas.insertElementAt(new Vector(), 0);
			((Vector) filas.firstElement()).add(new Vector());
			LineItemsController panel2 = new LineItemsController(this);
			panel2.selectedIndex = 0;
			((Vector) ((Vector) filas
					.firstElement()).lastElement())
					.add(new InfoPanel("", panel2)); //$NON-NLS-1$
			attachItem(panel2);
			if (ConsumptionLine.getInstance().getAccessLevel() > 1) {
				titulos.insertElementAt(Messages.get("consumo"), 1); //$NON-NLS-1$
				filas.insertElementAt(new Vector(), 1);
				((Vector)filas.get(1)).add(new Vector());
				SaleLineEditor panel = new SaleLineEditor(this); 
				panel.selectedIndex = 1;
				((Vector) ((Vector) filas.get(1))
						.lastElement())
						.add(new InfoPanel("", panel)); //$NON-NLS-1$
				attachItem(panel);
			}
		}
		return super.collectActions(titulos, filas);
	}

	/**
	 * Overridden with an empty body, so this view adds no links and the base version is not run.
	 */
	@Override
	protected void collectLinks(Vector componentes, Vector enlaces) {
	}

	/**
	 * Reads field 8 for every key in `claves`, filtering on the key field. If any row has status 3
	 * or 4, a message is shown and `false` is returned. Otherwise the base check decides. For
	 * example, keys with statuses 1, 2 and 3 are refused; an empty result goes to the base check.
	 */
	@Override
	protected boolean confirmDelete(Vector claves) {
		Vector select = new Vector();
		select.add(new FilterCondition(source.getField(8)));
		Vector campos = new Vector();
		campos.add(new FilterNode(
				new FilterCondition(source.getKeyField()),
				claves));
		Vector filas = DatabaseSession.getInstance().queryBasic(
				(Section) source, select, campos);

		boolean isSelectedStatus = true;
		for (Vector k : (Vector<Vector>) filas) {
			if ((((Long) ((Value) k.get(0)).getValue()).longValue() == 3)
					|| (((Long) ((Value) k.get(0)).getValue()).longValue() == 4)) {
				isSelectedStatus = false;
				break;
			}
		}
		if (!isSelectedStatus) {
			Dialogs
					.showMessage(Messages.get("estaFichaNoSePuedeBorrarPor") //$NON-NLS-1$
							+ "\n" + Messages.format("campo1Erroneo", //$NON-NLS-1$ //$NON-NLS-2$
									new String[] { Messages
											.get("situacion") })); //$NON-NLS-1$
			return false;
		} else
			return super.confirmDelete(claves);
	}
}
