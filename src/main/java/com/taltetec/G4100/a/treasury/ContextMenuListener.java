/*
 * Opens a popup menu on a right-click over the summary window when orders match its current
 * criteria. The click handler starts from the summary source's filters plus a criterion on order
 * field 3. It then adds the date bounds typed into the sheet's first two editors and two fixed
 * field conditions, and queries the matching order keys. When any match, the menu offers one item
 * that forwards to the window's action listener and one that passes the matched keys to the
 * document generator.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Muestra el menú contextual.
 */
class ContextMenuListener extends MouseAdapter {
	final ActionListener actionListener;
	final SummaryPanel view;

	/**
	 * Constructor.
	 * @param source la ventana que muestra el resumen.
	 * @param actionListener el escuchador de eventos de acción de la ventana.
	 */
	ContextMenuListener(SummaryPanel source, ActionListener actionListener) {
		super();
		this.view=source;
		this.actionListener=actionListener;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only the third mouse button opens the menu; other clicks are ignored.
		if (e.getButton()==MouseEvent.BUTTON3) {
			FilterList filters=new FilterList();
			filters.addCriterion((ListField)OrderDocument.getStandardInstance().getField(3), true);
			Vector<FilterNode> args=new Vector<FilterNode>(this.view.source.buildFilters(filters));
			// Editor 0 supplies the lower date bound and editor 1 the upper one. An empty editor
			// adds no bound, so with both empty the dates are unrestricted. Both editors must be
			// ShortcutDatePanel instances or the cast fails.
			if (!((ShortcutDatePanel)this.view.sheet.cellEditor.getEditors().elementAt(0)).isEmpty()) {
				CalendarDate fromDate=((ShortcutDatePanel)this.view.sheet.cellEditor.getEditors().elementAt(0)).getDate();
				args.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(1)), fromDate, 3));
			}
			if (!((ShortcutDatePanel)this.view.sheet.cellEditor.getEditors().elementAt(1)).isEmpty()) {
				CalendarDate toDate=((ShortcutDatePanel)this.view.sheet.cellEditor.getEditors().elementAt(1)).getDate();
				args.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(1)), toDate, 4));
			}
			args.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(65)), new TextValue("1,2"), 10));
			args.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(16)), new TextValue("4,5"), 10));
			final Vector<LongValue> documentList=DatabaseSession.getInstance().queryUnsorted(OrderDocument.getStandardInstance(), args);
			// No menu appears when nothing matches.
			if (documentList.size()>0) {
				PopupMenuPanel popupMenuRenderer=new PopupMenuPanel();
				popupMenuRenderer.addChild(new ActionMenuItem(null, Messages.get("irA"), actionListener::actionPerformed));
				popupMenuRenderer.addChild(new ActionMenuItem(null, Messages.get("servir"), (e1)-> {
					// Uses the key list captured at click time, so the item acts on the orders
					// matched when the menu opened, even if the data changes before it is chosen.
					DocumentGenerator.generateDocuments(OrderDocument.getStandardInstance(), documentList, new LongValue(5L));
				}));
				// The menu is placed at the click point in the coordinates of the clicked
				// component, which must be a JComponent.
				popupMenuRenderer.showAt((JComponent)e.getSource(), e.getX(), e.getY());
			}
		}
	}
}
