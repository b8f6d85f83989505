package com.taltetec.G4100.report;

import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.layout.ComputedElement;
import com.taltetec.G4100.model.layout.PrintDocument;
import com.taltetec.G4100.model.layout.PrintLayout;
import com.taltetec.G4100.model.query.FilterNode;
import com.taltetec.G4100.model.schema.Section;
import com.taltetec.G4100.model.value.IconButton;
import com.taltetec.G4100.model.value.TextValue;
import com.taltetec.G4100.model.value.Value;
import com.taltetec.G4100.report.data.DatabaseSession;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

import org.apache.pdfbox.pdmodel.PDDocument;

public class ReportBuilder {
	/**
	 * Construye un informe o etiqueta.
	 * 
	 * @param s Sesión.
	 * @param t1 Tabla principal.
	 * @param p Diseño de informe o etiqueta.
	 * @param h Registros a imprimir.
	 * @param type Tipo de salida.
	 * @return Documento impreso.
	 */
	public static PrintDocument buildDocument(DatabaseSession s,Section t1,PrintLayout p,Vector h,int type){
		return buildDocumentWithMaps(s, t1, p, h, null, type, null, null);
	}
	
	/**
	 * Construye un informe o etiqueta.
	 * 
	 * @param s Sesión.
	 * @param t1 Tabla principal.
	 * @param p Diseño de informe o etiqueta.
	 * @param h Registros a imprimir.
	 * @param f Registros relacionados.
	 * @param type Tipo de salida.
	 * @param m1 Valores por campo.
	 * @param multipleSummary Texto para los campos de resumen.
	 * @return Documento impreso.
	 */
	public static PrintDocument buildDocumentWithMaps(DatabaseSession s,Section t1,PrintLayout p,Vector h,Vector f,int type,HashMap m1,String multipleSummary){
		// Components are sorted before the values are collected, so the values list follows the
		// sorted element order of each band.
		Collections.sort(p.headerBand.components);
		Collections.sort(p.detailBand.components);
		Collections.sort(p.footerBand.components);
		Collections.sort(p.summaryBand.components);
		Collections.sort(p.groupBand.components);
		Collections.sort(p.pageBand.components);
		
		PrintDocument s1=new PrintDocument();
		
		FileOutputStream stream=null;
		
		if(type==2){
			s1.file=FileDialogs.createTempFile("html_print", ".html");
			try{
				stream=new FileOutputStream(s1.file);
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
		}
		else if(type==3){
			s1.document=new PDDocument();
			s1.properties = new HashMap();
		}
		
		// Valores de los campos calculados, en el orden de las bandas
		Vector values=new Vector();
		int index;
		TextFieldPanel textField=new TextFieldPanel(30);
		
		for(index=0;index<p.headerBand.components.size();index++){
			if(p.headerBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.headerBand.components.elementAt(index)).type==3){
					// The same panel is reused for every prompt, so it is cleared first to keep
					// the previous answer from showing up as the default.
					textField.setValue("");
					// Each type 3 element opens its own dialog, once per build and not once per
					// record, using the element's pattern as the dialog text.
					Dialogs.showPanel(textField,((ComputedElement)p.headerBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.headerBand.components.elementAt(index)).type==5){
					if(m1!=null){
						// A null map, or a pattern missing from the map, both store null, so the
						// entry still takes its place in the list.
						values.add((Value)m1.get(((ComputedElement)p.headerBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.headerBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.detailBand.components.size();index++){
			if(p.detailBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.detailBand.components.elementAt(index)).type==3){
					textField.setValue("");
					Dialogs.showPanel(textField,((ComputedElement)p.detailBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.detailBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.detailBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.detailBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.footerBand.components.size();index++){
			if(p.footerBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.footerBand.components.elementAt(index)).type==3){
					textField.setValue("");
					Dialogs.showPanel(textField,((ComputedElement)p.footerBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.footerBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.footerBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.footerBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.summaryBand.components.size();index++){
			if(p.summaryBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==3){
					textField.setValue("");
					Dialogs.showPanel(textField,((ComputedElement)p.summaryBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.summaryBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.groupBand.components.size();index++){
			if(p.groupBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.groupBand.components.elementAt(index)).type==3){
					textField.setValue("");
					Dialogs.showPanel(textField,((ComputedElement)p.groupBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.groupBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.groupBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.groupBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.pageBand.components.size();index++){
			if(p.pageBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.pageBand.components.elementAt(index)).type==3){
					textField.setValue("");
					Dialogs.showPanel(textField,((ComputedElement)p.pageBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getValue()));
				}
				else if(((ComputedElement)p.pageBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.pageBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.pageBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		Vector order=p.getPageOrder();
		// When the layout's primary form is the main table, each record in h is printed once per
		// page in the order, with f as its related records.
		if(t1.equals(p.primaryForm)){
			PrintDocument document;
			for(IconButton i:(Vector<IconButton>)h){
				for(index=0;index<order.size();index++){
					document=buildSection(s, p, i, p.getLabel((Integer)order.elementAt(index)), f, type,s1,values);
					if(document!=null){
						if(type==1){
							// With one page and one record, the section's printer settings are
							// used directly. Otherwise each section's pages are copied into its
							// element list so they can be joined into s1.
							if(order.size()<=1&&h.size()<=1){
								s1.printerSettings=document.printerSettings;
							}
							else{
								// Vuelca las páginas pendientes a la lista de elementos
								while(document.printerSettings.getPageCount()!=document.elements.size()){
									// This appends the page at the next index until the element
									// count matches the page count. For example, 3 pages and 1
									// element adds pages 1 and 2.
									document.elements.add(document.printerSettings.getPage(document.elements.size()));
								}
							}
						}
						s1.elements.addAll(document.elements);
						if(type==2){
							try{
								// getBytes uses the platform default charset, so the HTML encoding
								// depends on the machine.
								stream.write(document.name.getBytes());
							}
							catch(IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		else{
			Vector c=new Vector();
			c.add(new FilterCondition(p.mainForm));
			c.add(new FilterCondition(t1.getHelper()));
			Vector f1=new Vector();
			f1.add(new FilterNode(new FilterCondition(t1.getHelper()),h));
			// Rows come back ordered ascending by the main form, so equal first-column values are
			// adjacent. The grouping below depends on that.
			Vector queryResult=s.queryOrderedFull(t1, c, f1, 0, new FilterCondition(p.mainForm), SortOrder.ASCENDING, false);
			
			//Agrupa resultados
			
			PrintDocument document;
			IconButton obj;
			
			Vector headers=new Vector();
			Vector values1=new Vector();
			
			obj=null;
			
			// Consecutive rows that share the first column go into one group. For example, rows
			// (A,x), (A,y), (B,z) give headers [A, B] and groups [[x, y], [z]].
			for(Vector row:(Vector<Vector>)queryResult){
				
				if(obj==null||!obj.equals(row.elementAt(0))){
					obj=(IconButton)row.elementAt(0);
					headers.add(obj);
					values1.add(new Vector());
				}
				
				((Vector)values1.lastElement()).add((IconButton)row.elementAt(1));
			}
			
			for(index=0;index<headers.size();index++){
				
				for(int index1=0;index1<order.size();index1++){
					
					document=buildSection(s,p,(IconButton)headers.elementAt(index),
							p.getLabel((Integer)order.elementAt(index1)),
							(Vector)values1.elementAt(index),type,s1,values);
					
					if(document!=null){
						if(type==1){
							// This branch always copies pending pages and has no single-record
							// shortcut, even when there is one header and one page.
							while(document.printerSettings.getPageCount()!=document.elements.size()){
								document.elements.add(document.printerSettings.getPage(document.elements.size()));
							}
						}
						
						s1.elements.addAll(document.elements);
						if(type==2){
							try{
								stream.write(document.name.getBytes());
							}
							catch(IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// The stream is only non-null for type 2 when the temporary file was opened.
		if(stream!=null){
			try{
				stream.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		return s1;
	}
}
