package com.taltetec.G4100.a.invoicing;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.events.PointHandler;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.settings.ValueCache;
import com.taltetec.G4100.core.config.SettingsGroup;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.CollectionsList;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.FinancialProductTable;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.PaymentMethods;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.RecordRef;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Posts collections as journal entries in an accounting book.
 */
public class InvoiceAccounting {

	/**
	 * Checks the configuration and the collections, then posts each collection in a worker thread
	 * with a progress dialog. A null book makes the user pick one.
	 */
	public static void postReceipts(Vector paying, PointHandler handler, RecordRef book)
	{
		if (book==null)
		{
			//No book given: the user chooses one, offered from the dates and the books of the collections
			Vector filtros = new Vector();
			filtros.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
			FilterList list = new FilterList((ListField)CollectionsList.getInstance().getItem(0),Boolean.valueOf(true));
			filtros.add(new FilterCondition(Series.getInstance().getItem(0),list));
			Vector filtros2=new Vector();
			filtros2.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()), paying));
			Vector cobros = DatabaseSession.getInstance().queryOrderedFull(CollectionsList.getInstance(),filtros,filtros2,0,null,null,false);
			CalendarDate inicio=null;
			CalendarDate fin=null;
			RecordRef libro=null;
			boolean multiseries=false;
			for (Enumeration e = cobros.elements();e.hasMoreElements();)
			{
				Vector v=(Vector)e.nextElement();
				// This tracks the earliest and latest collection dates and the first book found. A
				// second, different book sets multiseries.
				if (inicio==null || inicio.compareWith((Value)v.elementAt(0))>0)
					inicio=(CalendarDate)v.elementAt(0);
				if (fin==null || fin.compareWith((Value)v.elementAt(0))<0)
					fin=(CalendarDate)v.elementAt(0);
				if (libro==null)
					libro=(RecordRef)v.elementAt(1);
				else if (!libro.equals(v.elementAt(1)))
					multiseries=true;
			}
			ReferenceValue rv=selectAccountingBook(inicio,fin,libro,multiseries);
			if (rv!=null)
			{
				book=rv.getKey();
			}
		}
		// No book was given or selected, so the handler is told the run finished with no results.
		if (book==null)
		{
			if (handler!=null)
				handler.finished(null,null);
			return;
		}
		// The worker thread below needs a final variable, and book is reassigned above. This copy
		// is what the thread uses.
		final RecordRef libroContable=book;
		//We check in which range we should post
		Vector f = new Vector();
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(8)));
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(6)));
		f.add(new FilterCondition(AccountingTable.getInstance().getItem(7)));
		Vector fechas = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), f , book);
		// The first date is the posting lower limit used in the worker loop. The next two are the
		// series date range.
		CalendarDate fechaDesde = (CalendarDate)fechas.firstElement();
		CalendarDate fechaMinSerie = (CalendarDate)fechas.get(1);
		CalendarDate fechaMaxSerie = (CalendarDate)fechas.get(2);
		CodeField ultimoTable=AccountTable.getInstance().getAuxiliaryField();
		int codigoLargoTable=MaskFormatter2.totalWidth(ultimoTable);
		// The prefix length is the total mask width minus the length of the last code level. For
		// example, a width of 9 with a last level of 5 gives a prefix of 4.
		int prefijoNOcontablesTable=codigoLargoTable-((Integer)ultimoTable.codes.lastElement()).intValue();
		RecordRef librodiario=(RecordRef)ValueCache.getByName("cont_cob_diario");
		String cuentadeclientes=ValueCache.getByName("cont_cob_cuenta_clientes").asText().trim();
		Boolean invertir=(Boolean)ValueCache.getByName("cont_cob_invertir_negativos").getValue();
		if (cuentadeclientes.isEmpty())
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_cuenta_clientes").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.finished(null,null);
			return;
		}
		String prefijoSustituir=padToLength(cuentadeclientes,prefijoNOcontablesTable);
		int concepto=((Integer)ValueCache.getByName("cont_cob_concepto_debe").getValue()).intValue();
		Vector filtros3=new Vector();
		filtros3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(concepto)));
		filtros3.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),book));
		Vector v=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),filtros3);
		RecordRef concepto1=null;
		// Exactly one matching concept in this book is required. None or several is treated as a
		// configuration error.
		if (v.size()==1)
		{
			concepto1=(RecordRef)v.firstElement();
		}
		if (concepto1==null)
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_concepto_debe").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.finished(null,null);
			return;
		}
		int concepto2=((Integer)ValueCache.getByName("cont_cob_concepto_haber").getValue()).intValue();
		Vector filtros4=new Vector();
		filtros4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(concepto2)));
		filtros4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),book));
		Vector v4=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),filtros4);
		RecordRef concepto2l=null;
		if (v4.size()==1)
		{
			concepto2l=(RecordRef)v4.firstElement();
		}
		if (concepto2l==null)
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",new String[]{ValueCache.findDescriptor("cont_cob_concepto_haber").description}),SettingsGroup.findById(69));
			if (handler!=null)
				handler.finished(null,null);
			return;
		}
		//After that we obtain all of the items in which we have to work
		Vector filtrado =new Vector();
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getHelper()));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getAuxiliaryField()));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(1)));
		FilterList list = new FilterList();
		list.addCriterion((ListField)CollectionsList.getInstance().getItem(7),Boolean.valueOf(true));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(2), list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(4), list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(0), list));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(4)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(10)));
		FilterList filtro3=new FilterList();
		filtro3.addCriterion((ListField)CollectionsList.getInstance().getItem(19),Boolean.valueOf(true));
		filtrado.add(new FilterCondition(FinancialProductTable.instance().getItem(2),filtro3));
		filtrado.add(new FilterCondition(FinancialProductTable.instance().getItem(14),filtro3));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(6),list));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getItem(7),list));
		FilterList filtro4=new FilterList();
		filtro4.addCriterion((ListField)CollectionsList.getInstance().getItem(1),Boolean.valueOf(true));
		filtrado.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(64),filtro4));
		filtrado.add(new FilterCondition(PaymentMethods.getInstance().getHelper(),list));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(0)));
		FilterList fseries=new FilterList((ListField)CollectionsList.getInstance().getItem(0),Boolean.valueOf(true));
		filtrado.add(new FilterCondition(Series.getInstance().getItem(17),fseries));
		filtrado.add(new FilterCondition(Series.getInstance().getItem(1),fseries));
		filtrado.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0),filtro4));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(18)));
		filtrado.add(new FilterCondition(CollectionsList.getInstance().getItem(15)));
		Vector ff1=new Vector();
		ff1.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()), paying));
		Vector todosCobros=DatabaseSession.getInstance().queryFromStart((Section)CollectionsList.getInstance(), filtrado, ff1);
		//Now we try to find out if we have some problems in paying records which do not match with what we
		//are adding again
		for (Enumeration e = todosCobros.elements();e.hasMoreElements();)
		{
			Vector cobro=(Vector)e.nextElement();
			String codigo=((ReferenceValue)cobro.elementAt(4)).getRange().asText();
			// An account holds the prefix plus at most this many characters of customer code. For
			// example, a width of 9 with a last level of 5 leaves 5 characters. Every collection
			// is checked before the thread starts, so one failure stops the run with nothing
			// written.
			if (codigo.length()>codigoLargoTable-prefijoNOcontablesTable)
			{
				Dialogs.showError(Messages.format("codigoDeCliente1DemasiadoGrande",new String[]{codigo}));
				return;
			}
			boolean mal=!((Boolean)((Value)cobro.elementAt(17)).getValue()).booleanValue();
			if (mal)
			{
				Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
				return;
			}
			// An empty series limit disables its own check. Collection dates outside the range
			// stop the run before anything is posted.
			if (((!fechaMinSerie.isEmpty()) && fechaMinSerie.compareWith((Value)cobro.get(2))>0) || ((!fechaMaxSerie.isEmpty()) && fechaMaxSerie.compareWith((Value)cobro.get(2))<0))
			{
				Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
				return;
			}
			
		}
		//Ok, data in the correct state. Time to do what the user was asking for,
		//in a separate thread with a progress dialog
		final RecordRef parametros[]=new RecordRef[]{concepto1,concepto2l};
		final Vector elementos=todosCobros;
		final ProgressDialog dialog = new ProgressDialog(Messages.get("contabilizacion"),false,false);
		dialog.setProgress(elementos.size());
		if (elementos.size()>0)
			dialog.showDialog();		
		new Thread()
		{
			public void run()
			{
				Vector resultados=new Vector();
				// One panel serves every prompt in the loop, so its checkbox state carries over
				// from item to item.
				CheckBoxPanel panel=new CheckBoxPanel(Messages.get("repetirParaLosSiguientesElementos"));
				for (Enumeration e = elementos.elements();e.hasMoreElements();)
				{
					Vector u=(Vector)e.nextElement();
					CalendarDate memoria=(CalendarDate)u.elementAt(2);
					// A date on or before fechaDesde needs a decision. A null result stops the
					// whole run, an empty date skips this item, and any other date replaces the
					// entry date.
					if (!fechaDesde.isEmpty() && fechaDesde.compareWith(memoria)>=0)
					{//Ask user what to do
						memoria=showDateConflictDialog(dialog,memoria,fechaDesde);
						if (memoria==null)
						{
							dialog.close();
							return;//All must be stopped
						}
						else if (memoria.isEmpty())
						{
							dialog.reset();
							continue;//Just do what user wants
						}
					}
					// A negative stored amount marks the item for the concept swap. It must be
					// read before the first negate, which happens at 367 or 413.
					boolean cobro=((DecimalValue)u.elementAt(3)).getAmount().longValue()<0;
					int tipo=((ReferenceValue)u.elementAt(5)).getNumber().intValue();
					String cuenta=MaskFormatter2.formatWithMask(((Value)u.elementAt(6)).asText(),ultimoTable);
					// A zero in this field means the collection has no payment method. An answer
					// of 1 skips the item, 2 or -1 stops the run, and any other answer posts it
					// anyway.
					if (((Long)((Value)u.elementAt(15)).getValue()).longValue()==0)
					{
						int res=Dialogs.confirmTextWithState(dialog,Messages.format("atencionCobro1SinMedio",new String[]{((Value)u.elementAt(16)).asText()+" - "+((Value)u.elementAt(1)).asText()}),Messages.get("aviso"),-1,panel);
						if (res==1)
						{
							dialog.reset();
							continue;
						}
						else if (res==2|| res==-1)
						{
							dialog.close();
							return;
						}
					}
					else if (tipo<2 && cuenta.length()!=codigoLargoTable)
					{
						int res=Dialogs.confirmTextWithState(dialog,Messages.get("cobro")+" "+((Value)u.elementAt(16)).asText()+" - "+((Value)u.elementAt(1)).asText()+": "+Messages.get("medioDePagoConCuentaIncorrecta"),Messages.get("aviso"),-1,panel);
						if (res==1)
						{
							dialog.reset();
							continue;
						}
						else if (res==2|| res==-1)
						{
							dialog.close();
							return;
						}					
					}
					// These settings are read again for every item.
					boolean escribir_cobro=((Boolean)ValueCache.getByName("cont_cob_esc_leyenda").getValue()).booleanValue();
					boolean escribir_serie=((Boolean)ValueCache.getByName("cont_cob_esc_serie").getValue()).booleanValue();
					boolean escribir_codigo=((Boolean)ValueCache.getByName("cont_cob_esc_codigo").getValue()).booleanValue();
					boolean escribir_concepto=((Boolean)ValueCache.getByName("cont_cob_esc_concepto").getValue()).booleanValue();
					boolean escribir_nombre=((Boolean)ValueCache.getByName("cont_cob_esc_persona").getValue()).booleanValue();
					String contenido="";
					if (escribir_cobro)
						contenido+=Messages.get("cobro")+" ";
					// For example, with the legend off, series A, code 15 and concept Rent, the
					// text is A:15 / Rent.
					if (escribir_serie && ((Value)u.elementAt(18)).asText().trim().length()>0)
						contenido+=((Value)u.elementAt(18)).asText().trim()+":";
					if (escribir_codigo)
						contenido+=((Value)u.elementAt(1)).asText()+" ";
					if (escribir_codigo && escribir_concepto && ((Value)u.elementAt(9)).asText().trim().length()>0)
						contenido+="/ ";
					if (escribir_concepto && ((Value)u.elementAt(9)).asText().trim().length()>0)
						contenido+=((Value)u.elementAt(9)).asText().trim();
					String conceptoPlano=contenido.trim();
					String textoConcepto=conceptoPlano;
					// The person's name goes only into the journal header and the counterpart
					// line. Customer lines use conceptoPlano.
					if (escribir_nombre)
						textoConcepto=textoConcepto+" - "+((Value)u.elementAt(19)).asText();
					Vector campos4=new Vector();
					campos4.add(JournalEntries.getInstance().getItem(0));		
					campos4.add(JournalEntries.getInstance().getItem(1));
					campos4.add(JournalEntries.getInstance().getItem(5));
					campos4.add(JournalEntries.getInstance().getItem(3));
					campos4.add(JournalEntries.getInstance().getItem(4));
					campos4.add(JournalEntries.getInstance().getItem(8));
					campos4.add(JournalEntries.getInstance().getItem(14));
					Vector valores4=new Vector();
					// These values must stay in the same order as the fields in campos4.
					valores4.add(libroContable);valores4.add(memoria);valores4.add(new TextValue(textoConcepto));valores4.add(new RecordRef(3L));valores4.add(librodiario);valores4.add((Value)u.elementAt(0));valores4.add(new BooleanValue(false));
					// The header returned here links every ledger line of this item and is
					// returned to the handler in resultados.
					RecordRef ref=DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), campos4, valores4,true);
					// Logging is off only between the journal header and line 528. It is turned
					// back on around each findOrCreateRecord call, so only account creation is
					// logged. Every continue and return in the loop body happens before this line,
					// so none of them leave logging disabled.
					DatabaseSession.getInstance().setLogEnabled(false);
					resultados.add(ref);
					Vector campos5=new Vector();
					campos5.add(LedgerEntry.fromRegistry().getItem(0));
					campos5.add(LedgerEntry.fromRegistry().getItem(1));
					campos5.add(LedgerEntry.fromRegistry().getItem(2));
					campos5.add(LedgerEntry.fromRegistry().getItem(3));
					campos5.add(LedgerEntry.fromRegistry().getItem(4));
					//Concepts of the payment method, or the configured ones when they are not found
					Vector ff4=new Vector();
					ff4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(((Integer)((Value)u.elementAt(12)).getValue()).intValue())));
					ff4.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),libroContable));
					Vector v4=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),ff4);
					RecordRef parametro1l=null;
					// When the payment method's concept does not match exactly one record in this
					// book, the configured concept is used instead.
					if (v4.size()==1)
					{
						parametro1l=(RecordRef)v4.firstElement();
					}
					else
					{
						parametro1l=parametros[0];
					}
					Vector ff5=new Vector();
					ff5.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),new NumericValue(((Integer)((Value)u.elementAt(13)).getValue()).intValue())));
					ff5.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()),libroContable));
					Vector v5=DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(),ff5);
					RecordRef parametro2l=null;
					if (v5.size()==1)
					{
						parametro2l=(RecordRef)v5.firstElement();
					}
					else
					{
						parametro2l=parametros[1];
					}
					//Customer account: the configured prefix plus the customer code padded with zeros
					String numeroDeCuenta=prefijoSustituir+TextUtils.padLeft(((ReferenceValue)u.elementAt(4)).getRange().asText(),'0',codigoLargoTable-prefijoSustituir.length());
					//A complete account set on the customer replaces it
					String finalLocation=MaskFormatter2.formatWithMask(((Value)u.elementAt(14)).asText().trim(),ultimoTable);
					// The customer's own account replaces the built one only when, after masking,
					// it fills the full width.
					if (finalLocation.length()==codigoLargoTable) numeroDeCuenta=finalLocation;
					Vector ff2=new Vector();
					ff2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeCuenta)));
					ff2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
					Vector res=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff2);
					RecordRef elr=null;
					// Exactly one account means it is reused. Otherwise the account is found or
					// created, with logging enabled for that call.
					if (res.size()==1)
					{
						elr=(RecordRef)res.firstElement();
					}
					else
					{
						DatabaseSession.getInstance().setLogEnabled(true);
						elr=findOrCreateRecord(numeroDeCuenta,((ReferenceValue)u.elementAt(4)).getTag().asText(), libroContable);
						DatabaseSession.getInstance().setLogEnabled(false);
					}
					// In breakdown mode there is one customer line per linked invoice, plus one
					// line for any amount the invoices do not cover.
					if (((Boolean)ValueCache.getByName("cont_cob_desglose_facturas").getValue()).booleanValue())
					{
						boolean escribir_factura=((Boolean)ValueCache.getByName("cont_fac_esc_leyenda").getValue()).booleanValue();
						boolean escribir_serie2=((Boolean)ValueCache.getByName("cont_fac_esc_serie").getValue()).booleanValue();
						boolean escribir_numero=((Boolean)ValueCache.getByName("cont_fac_esc_codigo").getValue()).booleanValue();
						boolean escribir_referencia=((Boolean)ValueCache.getByName("cont_fac_esc_referencia").getValue()).booleanValue();
						FilterList list2=new FilterList();
						list2.addCriterion((ListField)SalesInvoiceCollectionTrace.getInstance().getItem(0), Boolean.valueOf(true));
						Vector filtro=new Vector();
						filtro.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(0), list2));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getAuxiliaryField(), list2));
						filtro.add(new FilterCondition(InvoiceListView.getInvoiceView().getSelectedItem(), list2));
						Vector ff3=new Vector();
						ff3.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)),(Value)u.elementAt(0)));
						Vector valores=DatabaseSession.getInstance().queryFromStart(SalesInvoiceCollectionTrace.getInstance(),filtro,ff3);
						((DecimalValue)u.elementAt(3)).negate();
						long importe=((DecimalValue)u.elementAt(3)).getAmount().longValue();
						for (Enumeration f=valores.elements();f.hasMoreElements();)
						{
							Vector p=(Vector)f.nextElement();
							String textoFactura="";
							if (escribir_factura)
								textoFactura+=Messages.get("factura")+" ";
							if (escribir_serie2 && ((ReferenceValue)p.elementAt(1)).getTag().asText().trim().length()>0)
								textoFactura+=((ReferenceValue)p.elementAt(1)).getTag().asText().trim()+":";
							if (escribir_numero)
								textoFactura+=((Value)p.elementAt(2)).asText()+" ";
							if (escribir_numero && escribir_referencia && ((Value)p.elementAt(3)).asText().trim().length()>0)
								textoFactura+="/ ";
							if (escribir_referencia && ((Value)p.elementAt(3)).asText().trim().length()>0)
								textoFactura+=((Value)p.elementAt(3)).asText().trim();
							String textoFact=textoFactura.trim();
							((DecimalValue)p.elementAt(0)).negate();
							long importeFactura=((Long)((Value)p.elementAt(0)).getValue()).longValue();
							// Each invoice amount is negated before it is read, so the remainder
							// keeps the collection's sign. For example, a collection of 150 with
							// invoices of 100 and 30 gives -150 minus -100 minus -30, which is
							// -20. That remainder is posted below as a separate line.
							importe-=importeFactura;
							Vector valores5=new Vector();
							valores5.add(ref);
							valores5.add(elr);
							valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
							valores5.add(new TextValue(textoFact.trim()));
							valores5.add((Value)p.elementAt(0));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);
						}
						if (importe!=0)
						{
							Vector valores5=new Vector();
							valores5.add(ref);
							valores5.add(elr);
							valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
							valores5.add(new TextValue(conceptoPlano.trim()));
							valores5.add(FixedPointMath.fromMicros(importe,((DecimalValue)u.elementAt(3)).getDecimals()));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);					
						}
					}
					else
					{
						Vector valores5=new Vector();
						valores5.add(ref);
						valores5.add(elr);
						valores5.add((cobro && invertir.booleanValue())?parametro1l:parametro2l);
						valores5.add(new TextValue(conceptoPlano.trim()));
						((DecimalValue)u.elementAt(3)).negate();
						valores5.add((Value)u.elementAt(3));
						DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);					
					}						
					RecordRef cobro2;
					//Counterpart account, by the type of the payment method
					switch (tipo)
					{
						case 2: //payment method account plus customer code
							String numeroDeCta=cuenta+TextUtils.padLeft(((ReferenceValue)u.elementAt(4)).getRange().asText(),'0',codigoLargoTable-cuenta.length());
							Vector f6=new Vector();
							f6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeCta)));
							f6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res6=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f6);
							if (res6.size()==1)
							{
								cobro2=(RecordRef)res6.firstElement();
							}
							else
							{
								DatabaseSession.getInstance().setLogEnabled(true);
								cobro2=findOrCreateRecord(numeroDeCta,((ReferenceValue)u.elementAt(4)).getTag().asText(),libroContable);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 3: //payment method account plus month
							// The month is zero-padded after the payment method account. For
							// example, account 57200 at width 9 in March gives 572000003. The name
							// is looked up with month minus one.
							String numeroDeC=cuenta+TextUtils.padLeft(String.valueOf(((CalendarDate)u.elementAt(8)).getMonth()),'0',codigoLargoTable-cuenta.length());
							Vector ff6=new Vector();
							ff6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numeroDeC)));
							ff6.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res7=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff6);
							if (res7.size()==1)
							{
								cobro2=(RecordRef)res7.firstElement();
							}
							else
							{
								DatabaseSession.getInstance().setLogEnabled(true);
								cobro2=findOrCreateRecord(numeroDeC,Messages.monthName(((CalendarDate)u.elementAt(8)).getMonth()-1),libroContable);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 4: //account
							//The account of the collection is used if it exists; else one is built from the
							//first of the fallback references that is not empty
							String numCta=MaskFormatter2.formatWithMask(((Value)u.elementAt(11)).asText(),ultimoTable);
							Vector ff8=new Vector();
							ff8.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(numCta)));
							ff8.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
							Vector res9=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff8);
							if (res9.size()==1)
							{
								cobro2=(RecordRef)res9.firstElement();
							}
							else
							{
								String cuentaDef=((ReferenceValue)u.elementAt(10)).getRange().asText();
								String descipcionDef=((ReferenceValue)u.elementAt(10)).getTag().asText();
								// The fallback order is reference 10, then 20, then 21. Reference
								// 21 is used even when it is empty.
								if (((Value)u.elementAt(10)).isEmpty())
								{
									cuentaDef=((ReferenceValue)u.elementAt(20)).getRange().asText();
									descipcionDef=((ReferenceValue)u.elementAt(20)).getTag().asText();
									if (((Value)u.elementAt(20)).isEmpty())
									{
										cuentaDef=((ReferenceValue)u.elementAt(21)).getRange().asText();
										descipcionDef=((ReferenceValue)u.elementAt(21)).getTag().asText();
									}
								}
								String cta=cuenta+TextUtils.padLeft(cuentaDef,'0',codigoLargoTable-cuenta.length());
								Vector ff11=new Vector();
								ff11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(cta)));
								ff11.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
								Vector res12=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff11);
								if (res12.size()==1)
								{
									cobro2=(RecordRef)res12.firstElement();
								}
								else
								{
									DatabaseSession.getInstance().setLogEnabled(true);
									cobro2=findOrCreateRecord(cta,descipcionDef,libroContable);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						default: //payment method account
							if (cuenta.length()==codigoLargoTable)
							{
								Vector ff10=new Vector();
								ff10.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),new NumericValue(cuenta)));
								ff10.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()),libroContable));
								Vector res11=DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), ff10);
								if (res11.size()==1)
								{
									cobro2=(RecordRef)res11.firstElement();
								}
								else
								{
									DatabaseSession.getInstance().setLogEnabled(true);
									cobro2=findOrCreateRecord(cuenta,((Value)u.elementAt(7)).asText(),libroContable);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							else
								cobro2=new RecordRef(0L);
					}
					Vector valores5=new Vector();
					valores5.add(ref);
					valores5.add(cobro2);
					// The concepts are swapped relative to the customer lines, so the two sides of
					// an entry never share a concept. A negative amount with
					// cont_cob_invertir_negativos set swaps both sides.
					valores5.add((cobro && invertir.booleanValue())?parametro2l:parametro1l);
					valores5.add(new TextValue(textoConcepto));
					((DecimalValue)u.elementAt(3)).negate();
					valores5.add((Value)u.elementAt(3));
					DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), campos5, valores5,false);
					dialog.reset();
					DatabaseSession.getInstance().setLogEnabled(true);
				}
				dialog.close();
				if (handler!=null)
				{
					// The loop runs off the Swing thread, so the handler is called through
					// invokeLater.
					SwingUtilities.invokeLater(new Runnable(){public void run(){handler.finished(resultados,null);}});
				}
			}
		}.start();
	}

}
