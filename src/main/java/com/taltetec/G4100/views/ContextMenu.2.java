package com.taltetec.G4100.views;

import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.app.filters.AccountChooser;
import com.taltetec.G4100.app.filters.FilterPanel;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.app.forms.ElementFactory;
import com.taltetec.G4100.core.fields.CodeField;
import com.taltetec.G4100.core.fields.IdField;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.fields.TextField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.app.forms.panels.BasePanel;
import com.taltetec.G4100.ui.icons.IconLoader;
import com.taltetec.G4100.app.model.ArticleLine;
import com.taltetec.G4100.app.model.EntryRegistry;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.Images;
import com.taltetec.G4100.core.tables.TableView;
import com.taltetec.G4100.core.tables.VistaTablaLineas;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import javax.swing.SortOrder;

/**
 * Contextual panel that joins a {@link FilterPanel} with a {@link TabbedListPanel}
 * holding the filter buttons and the table buttons.
 */

public class ContextMenu implements DataSource,CloseGuard{
	/** Filter panel loaded with the lines of the chosen entry. */
	FilterPanel table;
	/** Panel holding the filter buttons bar and the table buttons bar. */
	TabbedListPanel panel;
	/** View mode; while it is 3 the buttons do not switch on the edit mode. */
	public int mode=0;
	LongValue current;
	/** Table whose query is loaded from the chosen buttons. */
	public SortableTable sortableTable;

	/** Key of the table lines configuration read in {@link #groupRows(Vector,Vector,Vector,Vector)}. */
	LongValue amount;

	Semaphore jobSlots = new Semaphore(100);

	/** Table whose fields and entries are shown. */
	AttachmentBaseTable source;

	/** Account selection component. */
	AccountChooser chooser=null;

	private int buildFilterButtons(int showCompactForm) {
		panel.topBar.clear();
		ImagePanel fb;
		fb = new ImagePanel(IconLoader.load("filtro.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing,ThemeManager.lightTheme,ThemeManager.highlightColor));
		fb.addListener(new FilterButtonAction(this,fb));
		panel.topBar.add(fb);
		int rv=0;

		// con 2 solo se muestran las entradas visibles
		if (showCompactForm==0) {
			// Starting with 0, the mode becomes 2 as soon as one visible entry exists for source,
			// so only visible entries get buttons. Any other non-2 value shows every entry of
			// source.
			for (ArticleLine element : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
				if (element.article.equals(this.source) &&
						element.visible) {
						showCompactForm=2;
						break;
				}
			}
		}
		// se elige un formulario para el article que esta cargado
		for (ArticleLine element : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
			if (element.article.equals(this.source) &&
					(showCompactForm!=2 || element.visible)) {
					ImageButton fb2= new ImageButton(element.code,element.image);
					fb2.setTooltip(element.name);
					fb2.addActionListener3(e -> {
						if (source instanceof BaseTable) {
							boolean rb=false;
							// si se ha filtrado por la columna, se deshabilita el switch de cuenta
							for (int q=0;q<element.lines.size();q++) {
								if (!((Value)((Vector)element.lines.elementAt(q)).elementAt(0)).asText().isEmpty()) {
									if (new FilterCondition(this.source,(TextValue)((Vector)element.lines.elementAt(q)).elementAt(0)).
											equals(new FilterCondition(((BaseTable)source).getTablaColumn())) &&
											!((Value)((Vector)element.lines.elementAt(q)).elementAt(1)).asText().isEmpty()) {
										rb=true;
										break;
									}
								}
							}
							chooser.setEnabled(!rb);
						}
						this.table.loadRows(element.lines);
						// An article id of 0 or less means the entry has no stored query, so the
						// previous query is cleared rather than kept.
						if (element.articleId!=null && element.articleId.getValue5()>0) {
							this.sortableTable.loadQuery(element.articleId);
						}
						else {
							sortableTable.query=null;
						}
						if (element.active) {
							this.setFilterVisible(true);
						}
						else {
							table.setEnabled(true);
						}
						// Mode 3 keeps the view out of edit mode whatever button is pressed.
						if (mode!=3) {
							setEditMode(true);
						}
					});
					fb2.addActionListener3(new FilterItemAction(this,element,showCompactForm,fb2));
					panel.topBar.add(fb2);
					rv++;
			}
		}
		// añade limpiar
		if (rv>0) {
			ImageButton clearButton = new ImageButton("limpiar.png", ThemeManager.smallSpacing);
			clearButton.setTooltip(Messages.get("limpiar"));
			clearButton.addActionListener3(e->{
				table.removeCurrentGroup();
			});
			panel.topBar.separate();
			panel.topBar.add(clearButton);
		}
		panel.topBar.getComponent().updateUI();
		return rv;
	}

	private void buildTableButtons() {
		panel.messageLabel.clear();
		ImagePanel fb = new ImagePanel(IconLoader.load("tabla.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing,ThemeManager.lightTheme,ThemeManager.highlightColor));
		panel.messageLabel.add(fb);
		Vector colp2 = new Vector<>();
		colp2.add(new FilterCondition(TableView.getInstance().getPrimaryField()));
		colp2.add(new FilterCondition(TableView.getInstance().getField(1)));
		colp2.add(new FilterCondition(TableView.getInstance().getField(5)));
		Vector valp2 = new Vector<>();
		// Only entries of the current source are listed, ascending by the order field. Each row
		// gives id, label and tooltip at positions 0, 1 and 2.
		valp2.add(new FilterNode(new FilterCondition(TableView.getInstance().getField(0)),new LongValue(this.source.id)));
		// entradas de la tabla en orden ascendente
		for (Vector element : (Vector<Vector>) DatabaseSession.getInstance().queryFirstSorted(TableView.getInstance(), colp2,valp2,0,new FilterCondition(TableView.getInstance().getOrderField()),SortOrder.ASCENDING)) {
			ImageButton fb2 = new ImageButton(((Value)element.elementAt(1)).asText());
			fb2.setTooltip(((Value)element.elementAt(2)).asText());
			fb2.addActionListener3(e -> {
					// Position 0 holds the id as a LongValue; loadQuery receives it directly.
					this.sortableTable.loadQuery(((LongValue)element.elementAt(0)));
					if (mode!=3) {
						setEditMode(true);
					}
			});
			fb2.addActionListener3(new ContextMenuListener2(this,fb2,element));
			panel.messageLabel.add(fb2);
		}
		panel.messageLabel.getComponent().updateUI();
	}

	public void toggleFilterPanel() {
		// The bars may be null before they are built, so toggling is skipped then.
		if (panel.topBar!=null) {
			panel.topBar.setVisible(!panel.topBar.isVisible());
			panel.getBody().updateUI();
		}
	}

	public void toggleTablePanel() {
		if (panel.messageLabel!=null) {
		panel.messageLabel.setVisible(!panel.messageLabel.isVisible());
		panel.getBody().updateUI();
		}
	}

	/**
	 * Sorts the elements of the configured table lines into groups and subgroups.
	 * @param vsub Groups of the form, each made of subgroups of elements.
	 * @param vgroup Group that receives the elements labelled only with "@".
	 * @param vsuba Names of the labelled subgroups.
	 * @param vsubg Labelled subgroups made up of elements.
	 * @return false if there is no table lines configuration
	 */
	protected boolean groupRows(Vector vsub,Vector vgroup,Vector vsuba,Vector vsubg) {
		// parte de configuracion desde la tabla
		if (this.amount.getValue5()>0) {
			Vector colp = new Vector<>();
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(1)));
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(7)));
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(8)));

			Vector valp2 = new Vector<>();
			valp2.add(new FilterNode(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(0)),this.amount));

			Vector compria = new Vector<>();
			compria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(7)));
			compria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(8)));
			compria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(9)));
			compria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getPrimaryField()));

			Vector direccionp=new Vector();
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			Vector elvp = DatabaseSession.getInstance().queryOrderedFlag(VistaTablaLineas.getVistaTablaLineas(), colp, valp2,0,compria,direccionp,false,false);

			HashMap labels = new HashMap<>();
			HashMap hvsub = new HashMap<>();
			// Se registra el grupo superior (primera columna) con la clave vacia
			labels.put("", (Vector) vsub.firstElement());
			hvsub.put("", new HashMap());
			((HashMap) hvsub.get("")).put(0, (Vector) ((Vector)vsub.firstElement()).firstElement());
			// Se recorren las filas; se ignoran las columnas de id, de codigo y la propia columna de la tabla
			Vector el;
			for (int q=0;q<elvp.size();q++) {
				el = (Vector) elvp.elementAt(q);
				// Column 0 of each row names a column of source. Rows whose name resolves to no
				// column are skipped.
				FilterCondition elcmp = new FilterCondition(this.source, ((TextValue) el.get(0)));
				if (elcmp.column != null) {
					// Columns flagged by hasRequiredColumn, id and code columns, and the table's
					// own column never become form elements.
					if (!elcmp.hasRequiredColumn() &&
							!(elcmp.column instanceof IdField) &&
							!(elcmp.column instanceof CodeField) &&
							!(this.source instanceof BaseTable &&
									elcmp.column==((BaseTable)this.source).getTablaColumn())) {
						String gr = ((Value) el.get(1)).asText();
						int element = (Integer)((Value)el.get(2)).getValue();

						((Vector)((HashMap) hvsub.computeIfAbsent(gr, k -> {
							HashMap zi = new HashMap();
							if (!gr.startsWith("@")) {
								// Crea un grupo inicial si no existe ningun grupo
								if (hvsub.isEmpty()) {
									labels.put(gr,vsub.firstElement());
									zi.put(element, (Vector) ((Vector) vsub.firstElement()).firstElement());
								} else {
									// nuevo grupo
									Vector w1 = new Vector<>();
									vsub.add(w1);
									labels.put(gr, w1);
								}
						} else {
							// Traduce la id si corresponde a una etiqueta de grupo
							if (gr.length() == 1) {
								labels.put(gr, vgroup);
							} else {
								String labelnombre = gr.substring(1);
								if (gr.length() > 2) {
									// Exactly two digits after "@" are stripped from the name, so
									// "@05Prices" is listed as "Prices" and "@Extra" as "Extra".
									boolean hasNumber = gr.substring(1, 3).matches("\\d{2,2}");
									if (hasNumber) {
										labelnombre = gr.substring(3);
									}
								}
								Vector w1 = new Vector();
								vsuba.add(labelnombre);
								vsubg.add(w1);
								labels.put(gr, w1);
							}
						}
						return zi;
						})).computeIfAbsent(element,k->{
							Vector avl = new Vector();
							((Vector)labels.get(gr)).add(avl);
							return avl;
						})).add(buildElement(elcmp));
					}
				}
			}
				// Returns true whenever a configuration key is set, even if the query gives no
				// rows.
				return true;
		}
		return false;
	}

	/**
	 * Groups the fields of {@link #source} that are not hidden.
	 * @param vpreg Groups of the form; its first group receives the general fields
	 * @param vpregft Not used here
	 * @param vpregfila Names of the text field subgroups
	 * @param vpregcol Subgroups, one per text field
	 */
	protected void collectRowValues(Vector vpreg, Vector vpregft, Vector vpregfila, Vector vpregcol) {
		for (int i=0;i<this.source.getFields().size();i++) {
			// For a BaseTable, field 0 is left out; every other source keeps all its fields.
			if (!(this.source instanceof BaseTable) ||
					i!=0){
					   // Hidden fields are always skipped. Text fields get their own named
					   // subgroup in vpregfila/vpregcol. Image list fields get their own subgroup
					   // in the first group. Everything else joins the first subgroup of the first
					   // group.
					   if (this.source.getField(i) instanceof TextField) {
						   if (!this.source.getField(i).isHidden()){
							   // cada campo de texto forma su propio subgrupo
							   vpregfila.add(this.source.getField(i).getName());
							   vpregcol.add(new Vector());
							   ((Vector)vpregcol.lastElement()).add(new Vector());
							   ((Vector)((Vector)vpregcol.lastElement()).lastElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
						   }
					   }
					   else {
						   // es de tipo multiple image
						   if (this.source.getField(i) instanceof ListField && ((ListField)this.source.getField(i)).getReferencedTable() instanceof Images) {
							   if (!this.source.getField(i).isHidden()){
							   ((Vector)vpreg.firstElement()).add(new Vector());
							   ((Vector)((Vector)vpreg.firstElement()).lastElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
							   }
						   }
						   else {
							   if (!this.source.getField(i).isHidden()){
								   // General. Se agrupa el resto (grupo id=0).
								  ((Vector)((Vector)vpreg.firstElement()).firstElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
							   }
						   }
					   }
			}
		}
	}

	/**
	 * Every form element is created with this menu as its owner.
	 */
	protected BasePanel buildElement(FilterCondition el) {
		return ElementFactory.createElement(el, this);
	}

}
