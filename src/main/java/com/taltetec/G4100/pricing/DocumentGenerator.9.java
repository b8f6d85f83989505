package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.session.DatabaseSession;
import com.taltetec.G4100.app.ui.field.FormulaNumberField;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.tables.ContractDocument;
import com.taltetec.G4100.core.tables.ContractSeriesSource;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.FacturasLineasView;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.core.tables.RateSpecialPriceTable;
import com.taltetec.G4100.core.util.CalculationResult;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Actualiza precios e IVAs de las líneas de documentos comerciales.
 */
public class DocumentGenerator {
	/**
	 * Actualiza los precios de las líneas seleccionadas.
	 * Las líneas se agrupan por documento antes de actualizar.
	 *
	 * @param serie la tabla de líneas
	 * @param lineas las líneas a actualizar
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesForOrder(ContractSeriesSource serie, Vector lineas, final ActionListener listener) {
		
		// An empty selection does nothing, and the listener is not called.
		if(lineas.size()>0) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(serie.getColumn(0)));
			campos.add(new FilterCondition(serie.getKeyColumn()));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(serie.getKeyColumn()),lineas);
			exps.add(fil);
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(serie,campos,exps,0,null,null,false);
			int act=0;
			Vector agentes=new Vector();
			Vector laslineas=new Vector();
			// agentes and laslineas are parallel vectors. Index act in agentes is the document,
			// and the same index in laslineas holds that document's line keys, in order of first
			// appearance.
			for(Vector fila:(Vector<Vector>)datos) {
				act=agentes.indexOf(fila.elementAt(0));
				if(act==-1) {
					agentes.add((LongValue)fila.elementAt(0));
					laslineas.add(new Vector());
					act=agentes.size()-1;
				}
				((Vector)laslineas.elementAt(act)).add((LongValue)fila.elementAt(1));
			}
			if(checkNotManagedYet(serie.getHeader(), agentes)) {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				// The total is the number of lines, not documents, so the inner loop below calls
				// reset once per line of each processed document.
				progressDialog.setProgress(datos.size());
				progressDialog.showDialog();
				final Vector agentesF=agentes;
				final Vector laslineasF=laslineas;
				// The work and the listener call run on this new thread, not on the calling
				// thread. Cancel is checked only after a whole document, so it takes effect
				// between documents.
				new Thread(() -> {
					for(int c=0; c<agentesF.size(); c++) {
						applyLinePrices(serie.getHeader(), (LongValue)agentesF.elementAt(c), (Vector)laslineasF.elementAt(c), null, null, false);
						for(int d=0; d<((Vector)laslineasF.elementAt(c)).size(); d++)
							progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					// The listener is called with a null event, also after a cancel.
					listener.actionPerformed(null);
				}).start();
			}
		}
	}
	/**
	 * Recalcula el precio de todas las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param clave el documento cuyas líneas se recalculan
	 */
	private static void recalculateLine(DocumentoComercial documento, LongValue clave) {
		// All lines of the document, with price and cost taken from the header, writing column 3,
		// column 4 and, when present, column 14.
		applyLinePrices(documento, clave, null, null, null, false);
	}
	
	/**
	 * Recalcula y aplica los precios calculados a las líneas de un documento.
	 */
	private static void applyLinePrices(DocumentoComercial documento,LongValue clave,Vector especiales,LongValue nuevoprecio,LongValue nuevocoste,boolean sololineas) {
		Vector campos=new Vector();
		campos.add(new FilterCondition(documento.lineas.getKeyColumn()));
		campos.add(new FilterCondition(documento.lineas.getColumn(1)));
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),clave);
		exps.add(fil);
		// ContractDocument lines are limited to those whose column 20 is true.
		if(documento instanceof ContractDocument) {
			fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(20)),new BooleanValue(true));
			exps.add(fil);
		}
		// With especiales null, every line of the document is processed. Otherwise only the given
		// line keys are processed.
		if(especiales!=null) {
			fil=new FilterNode(new FilterCondition(documento.lineas.getKeyColumn()),especiales);
			exps.add(fil);
		}
		Vector datos=DatabaseSession.getInstance().queryOrderedFull(documento.lineas,campos,exps,0,null,null,false);
		if(datos.size()>0) {
			// The header is read only when a price or cost reference is missing. Element 0 comes
			// from header column 3 and element 1 from column 8, in the order added to campos.
			if(nuevoprecio==null||nuevocoste==null) {
				campos=new Vector();
				campos.add(new FilterCondition(documento.getColumn(3)));
				campos.add(new FilterCondition(documento.getColumn(8)));
				Vector res=DatabaseSession.getInstance().queryByAgent(documento,campos,clave);
				if(nuevoprecio==null) 
					nuevoprecio=((ReferenceValue)res.elementAt(0)).getKey();
				if(nuevocoste==null) 
					nuevocoste=((ReferenceValue)res.elementAt(1)).getKey();
			
			}
			LongValue cliente=null;
			// Only InvoiceListView documents pass a client to calculatePrices. For all others
			// cliente stays null.
			if(documento instanceof InvoiceListView) {
				campos=new Vector();
				campos.add(new FilterCondition(documento.getColumn(78)));
				Vector res=DatabaseSession.getInstance().queryByAgent(documento,campos,clave);
				// When the query gives null, cliente stays null.
				if(res!=null)
					cliente=((ReferenceValue)res.firstElement()).getKey();
			}
			for(Vector dato:(Vector<Vector>)datos) {
				LongValue agente=(LongValue)dato.elementAt(1);
				// Only lines whose getValue5() is positive are recalculated. The rest keep their
				// stored values.
				if(agente.getValue5()>0) {
					Vector nuevos=calculatePrices(DatabaseSession.getInstance(),agente,nuevocoste,nuevoprecio,cliente);
					// The value at index 3 is dropped first. Indexes 2 and then 1 are removed
					// after it, higher index before lower, so the remaining values stay lined up
					// with campos2: column 3, then column 4, then column 14.
					nuevos.removeElementAt(3);
					Vector campos2=new Vector();
					campos2.add(documento.lineas.getColumn(3));
					if(!sololineas) 
						campos2.add(documento.lineas.getColumn(4));
					// A null value at index 2 leaves column 14 untouched. For example, with
					// sololineas true and [p, c, null], removing 2 and then 1 leaves [p], written
					// only to column 3.
					if(nuevos.elementAt(2)!=null) 
						campos2.add(documento.lineas.getColumn(14));
					else
						nuevos.removeElementAt(2);
					if(sololineas) 
						nuevos.removeElementAt(1);
					DatabaseSession.getInstance().updateLinks(documento.lineas,(LongValue)dato.elementAt(0),campos2,nuevos);		
				}
			}
		}
	}
	/**
	 * Actualiza los precios de las líneas de los documentos seleccionados basándose en las tarifas especiales.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param comprador el comprador del documento
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesFromRates(DocumentoComercial documento,Vector lineas,LongValue comprador,final ActionListener listener) {
		// An empty selection does nothing, and the listener is not called.
		if(!lineas.isEmpty()) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(1)));
			campos.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(2)));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(0)),comprador);
			exps.add(fil);
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(4)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(4)),new CalendarDate(true),4));
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(5)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(5)),new CalendarDate(true),3));
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(RateSpecialPriceTable.getRateSpecialPriceTable(),campos,exps,0,new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(7)),SortOrder.ASCENDING,false);
			HashMap tarifasespeciales=new HashMap();
			for(Vector d:(Vector<Vector>)datos)
				tarifasespeciales.put((Long)((Value)d.get(0)).getValue(),(DecimalValue)d.get(1));
			// A single document is updated on the calling thread and ends with the success
			// message. Several documents go to a worker thread with progress and no message.
			if(lineas.size()==1) {
				applyPriceMap(documento,(LongValue)lineas.firstElement(),tarifasespeciales);
				listener.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				progressDialog.setProgress(lineas.size());
				progressDialog.showDialog();
				new Thread(() -> {
					for(LongValue linea:(Vector<LongValue>)lineas) {
						applyPriceMap(documento,linea,tarifasespeciales);
						progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					listener.actionPerformed(null);
				}).start();
			}
		}
	}
	/**
	 * Actualiza los precios de las líneas de los documentos seleccionados basándose en las tarifas de precios especiales.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param comprador el comprador del documento
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesFromTariffs(DocumentoComercial documento,Vector lineas,LongValue comprador,final ActionListener listener) {
		if(!lineas.isEmpty()) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(1)));
			campos.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(2)));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(0)),comprador);
			exps.add(fil);
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(5)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(5)),new CalendarDate(true),4));
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(6)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(6)),new CalendarDate(true),3));
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(PersonSpecialPriceTable.getInstance(),campos,exps,0,new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(8)),SortOrder.ASCENDING,false);
			HashMap tarifasespeciales=new HashMap();
			// Same rule as in updatePricesFromRates: the rows are sorted ascending on column 8, so
			// for each article the last row read sets the price.
			for(Vector d:(Vector<Vector>)datos)
				tarifasespeciales.put((Long)((Value)d.get(0)).getValue(),(DecimalValue)d.get(1));
			if(lineas.size()==1) {
				applyPriceMap(documento,(LongValue)lineas.firstElement(),tarifasespeciales);
				// The listener runs before the success message is shown.
				listener.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				progressDialog.setProgress(lineas.size());
				progressDialog.showDialog();
				new Thread(() -> {
					for(LongValue linea:(Vector<LongValue>)lineas) {
						applyPriceMap(documento,linea,tarifasespeciales);
						progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					listener.actionPerformed(null);
				}).start();
			}
		}
	}

	/**
	 * Aplica un mapa de precios especiales a las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param agente el documento cuyas líneas se actualizan
	 * @param precios el mapa de precios especiales por clave de artículo
	 */
	public static void applyPriceMap(DocumentoComercial documento, LongValue agente, HashMap precios) {
		Vector campos=new Vector();
		campos.add(new FilterCondition(documento.lineas.getKeyColumn()));
		campos.add(new FilterCondition(documento.lineas.getColumn(1)));
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),agente);
		exps.add(fil);
		Vector datos=DatabaseSession.getInstance().queryOrderedFull(documento.lineas,campos,exps,0,null,null,false);
		if(!datos.isEmpty()) {
			Vector claves=new Vector();
			Vector precios2=new Vector();
			for(Vector d:(Vector<Vector>)datos) {
				// The map key is the Long from column 1, so containsKey matches only when the map
				// holds Long keys too.
				Long articulo=(Long)((Value)d.get(1)).getValue();
				if(precios.containsKey(articulo)) {
					claves.add((LongValue)d.get(0));
					// Each price gets its own one-element row, paired by index with claves,
					// matching the single column in campos2.
					precios2.add(new Vector());
					((Vector)precios2.lastElement()).add((Value)precios.get(articulo));
				}
			}
			// No update is made when no line's article has a special price.
			if(!claves.isEmpty()) {
				Vector campos2=new Vector();
				campos2.add(documento.lineas.getColumn(3));
				DatabaseSession.getInstance().updateAll(documento.lineas,claves,campos2,precios2);
			}
		}		
	}
	/**
	 * Actualiza los IVAs de las líneas de los documentos seleccionados.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param listener oyente de acción al finalizar
	 */
	public static void updateIvas(DocumentoComercial documento,Vector lineas,final ActionListener listener) {
		if(lineas.size()>0) {
			if(checkNotManagedYet(documento, lineas)) {
				// The dialog is shown only after the check passes. A null result means it was not
				// accepted, and nothing is changed.
				CalculationResult dat=showIvaDialog();
				if(dat!=null) {
					if((Boolean)dat.isRecalculate()) {
						if(lineas.size()==1) {
							// A null line list means every line of the document is refreshed.
							refreshAgentLines(documento,(LongValue)lineas.elementAt(0),null);
							listener.actionPerformed(null);
						} else {
							final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
							progressDialog.setProgress(lineas.size());
							progressDialog.showDialog();
							new Thread(() -> {
								for(LongValue linea:(Vector<LongValue>)lineas) {
									refreshAgentLines(documento,linea,null);
									progressDialog.reset();
									if(progressDialog.isCancelled())
										break;
								}
								progressDialog.close();
								listener.actionPerformed(null);
							}).start();
						}
					} else {
						if(lineas.size()==1) {
							applyIvaToLine(documento,(LongValue)lineas.firstElement(),(CurrencyValue)dat.getRate());
							listener.actionPerformed(null);
						} else {
							final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
							progressDialog.setProgress(lineas.size());
							progressDialog.showDialog();
							new Thread(() -> {
								for(LongValue linea:(Vector<LongValue>)lineas) {
									applyIvaToLine(documento,linea,(CurrencyValue)dat.getRate());
									progressDialog.reset();
									if(progressDialog.isCancelled())
										break;
								}
								progressDialog.close();
								listener.actionPerformed(null);
							}).start();
						}
					}
				}
			}
		}
	}
	/**
	 * Recalcula los IVAs de las líneas seleccionadas.
	 * Las líneas se agrupan por documento antes de recalcular.
	 *
	 * @param serie la tabla de líneas
	 * @param lineas las líneas a recalcular
	 * @param listener oyente de acción al finalizar
	 */
	public static void recalculateIvasForOrder(ContractSeriesSource serie, Vector lineas, final ActionListener listener) {
		if(lineas.size()>0) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(serie.getColumn(0)));
			campos.add(new FilterCondition(serie.getKeyColumn()));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(serie.getKeyColumn()),lineas);
			exps.add(fil);
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(serie,campos,exps,0,null,null,false);
			int act=0;
			Vector agentes=new Vector();
			Vector laslineas=new Vector();
			for(Vector fila:(Vector<Vector>)datos) {
				act=agentes.indexOf(fila.elementAt(0));
				if(act==-1) {
					agentes.add((LongValue)fila.elementAt(0));
					laslineas.add(new Vector());
					act=agentes.size()-1;
				}
				((Vector)laslineas.elementAt(act)).add((LongValue)fila.elementAt(1));
			}
			if(checkNotManagedYet(serie.getHeader(), agentes)) {
				CalculationResult dat=showIvaDialog();
				if(dat!=null) {
					// Only recalculating uses the grouping by document and the worker thread.
					if((Boolean)dat.isRecalculate()) {
						final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
						progressDialog.setProgress(datos.size());
						progressDialog.showDialog();
						final Vector agentesF=agentes;
						final Vector laslineasF=laslineas;
						new Thread(() -> {
							for(int c=0; c<agentesF.size(); c++) {
								refreshAgentLines(serie.getHeader(), (LongValue)agentesF.elementAt(c), (Vector)laslineasF.elementAt(c));
								for(int d=0; d<((Vector)laslineasF.elementAt(c)).size(); d++)
									progressDialog.reset();
								if(progressDialog.isCancelled())
									break;
							}
							progressDialog.close();
							listener.actionPerformed(null);
						}).start();
					} else {
						// Setting a fixed rate needs no grouping. The selected line keys are
						// written directly and synchronously.
						applyIvaToLines(serie, lineas, (CurrencyValue)dat.getRate());
						listener.actionPerformed(null);
					}
				}
			}
		}
	}

	/**
	 * Muestra el diálogo para elegir entre recalcular los IVAs o ajustarlos a un tipo dado.
	 *
	 * @return la opción de recalcular y el tipo de IVA, o null si no se acepta
	 */
	private static CalculationResult showIvaDialog() {
		WatermarkedPanel container=new WatermarkedPanel();
		container.setLayout2(new GridBagLayout());
		RadioButtonField botonrecalcular=new RadioButtonField(Messages.get("recalcular"));
		RadioButtonField botonajustar=new RadioButtonField(Messages.get("ajustar"));
		// The field uses column 6 of the invoice lines view, the same column index that
		// applyIvaToLines writes.
		FormulaNumberField campoiva=new FormulaNumberField(new FilterCondition(FacturasLineasView.getFacturasLineas().getColumn(6)));
		// The group makes the two options exclusive, with recalcular preselected.
		ButtonGroup g=new ButtonGroup();
		g.add(botonrecalcular.getRadioButton());
		g.add(botonajustar.getRadioButton());
		botonrecalcular.setSelected2(true);
		container.addChild(botonrecalcular,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		container.addChild(botonajustar,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		container.addChild(campoiva.getInput(),new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		// 0 means accepted. The rate field is committed even when recalcular is chosen, and the
		// caller then ignores it.
		if(Dialogs.confirmMessageIn(container,Messages.get("actualizarIvas"))==0)
			return new CalculationResult(botonrecalcular.isSelected2(),campoiva.commitValue());
		else
			return null;
	}
	/**
	 * Aplica un tipo de IVA a todas las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param agente el documento cuyas líneas se actualizan
	 * @param nuevoiva el nuevo tipo de IVA a aplicar
	 */
	private static void applyIvaToLine(DocumentoComercial documento,LongValue agente,CurrencyValue nuevoiva) {
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),agente);
		exps.add(fil);
		// applyIvaToLines reads each element of this result as a LongValue line key.
		applyIvaToLines(documento.lineas,DatabaseSession.getInstance().queryUnsorted(documento.lineas,exps),nuevoiva);
	}
	/**
	 * Aplica un tipo de IVA a varias líneas.
	 *
	 * @param contrato la tabla de líneas
	 * @param lineas las líneas a actualizar
	 * @param nuevoiva el nuevo tipo de IVA a aplicar
	 */
	private static void applyIvaToLines(ContractSeriesSource contrato,Vector lineas,CurrencyValue nuevoiva) {
		Vector campos=new Vector();
		campos.add(contrato.getColumn(6));
		// Each line is written with its own update call. An empty vector writes nothing.
		for(LongValue num:(Vector<LongValue>)lineas) {
			Vector valores=new Vector();
			valores.add(nuevoiva);
			DatabaseSession.getInstance().updateLinks(contrato,num,campos,valores);
		}
	}

}
