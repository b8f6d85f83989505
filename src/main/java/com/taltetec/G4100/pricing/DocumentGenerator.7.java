package com.taltetec.G4100.pricing;
import com.taltetec.G4100.logic.FixedPointMath;
import com.taltetec.G4100.logic.config.ValueCache;
import com.taltetec.G4100.logic.data.DatabaseSession;
import com.taltetec.G4100.logic.i18n.Messages;
import com.taltetec.G4100.model.fields.DecimalField;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.filters.FilterCondition;
import com.taltetec.G4100.model.filters.FilterList;
import com.taltetec.G4100.model.query.FilterNode;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.DocumentLines;
import com.taltetec.G4100.model.tables.InvoiceListView;
import com.taltetec.G4100.model.tables.Promotion;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.CurrencyValue;
import com.taltetec.G4100.model.values.DecimalValue;
import com.taltetec.G4100.model.values.IntValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.ReferenceValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Applies promotions, VAT adjustments and discounts to the lines of sales documents.
 */
public class DocumentGenerator {

	/** Adds the lines of the promotions that match the lines of each document. */
	public static void applyPromotions(DocumentoComercial document, Vector lines, ActionListener actionListener) {
		// When checkNotManagedYet rejects the documents, nothing is written and the listener is
		// not called.
		if (!checkNotManagedYet(document, lines))
			return;
		int longitudCantidad = (Integer) ValueCache.get("decimales_cantidades_ventas").getInteger();
		int longitudPrecio = (Integer) ValueCache.get("decimales_precios_ventas").getInteger();
		// Each element of lines is a document number, not a line key.
		for (LongValue documentNumber : (Vector<LongValue>) lines) {
			Vector<FilterNode> filterNodes = new Vector<FilterNode>();
			Vector<FilterCondition> columns1 = new Vector<FilterCondition>();
			columns1.add(new FilterCondition(document.getField(8)));
			columns1.add(new FilterCondition(document.getField(3)));
			// Element 0 of the result is read as the customer reference and element 1 as the
			// department reference, so the order of these two columns matters.
			Vector parametersValue1 = DatabaseSession.getInstance().queryByAgent(document, columns1, documentNumber);
			ReferenceValue customerNumber = (ReferenceValue) parametersValue1.elementAt(0);
			LongValue customerNumberLongValue = customerNumber.getKey();
			ReferenceValue departmentNumber = (ReferenceValue) parametersValue1.elementAt(1);
			LongValue departmentNumberLongValue = departmentNumber.getKey();
			Vector<FilterCondition> columns = new Vector<FilterCondition>();
			// Row positions in parametersValue follow this column order: 0 article, 1 quantity, 2
			// price, and 3 to 5 are copied unchanged into gift lines.
			columns.add(new FilterCondition(document.lineas.getField(1)));// 0
			columns.add(new FilterCondition(document.lineas.getField(2)));// 1
			columns.add(new FilterCondition(document.lineas.getField(3)));// 2
			columns.add(new FilterCondition(document.lineas.getField(4)));// 3
			columns.add(new FilterCondition(document.lineas.getField(5)));// 4
			columns.add(new FilterCondition(document.lineas.getField(6)));// 5
			filterNodes.addElement(new FilterNode(new FilterCondition(document.lineas.getField(0)), documentNumber));
			Vector<Vector> parametersValue = DatabaseSession.getInstance().queryOrderedFull(document.lineas, columns, filterNodes, 0, null, null, false);
			Vector<LongValue> IDs1 = new Vector<LongValue>();
			// Only lines with a positive article id are collected, and this list limits which
			// promotions are loaded.
			for (Vector v : parametersValue)
				if ((Long) ((Value)v.elementAt(0)).getLong() > 0L)
					IDs1.add((LongValue)v.elementAt(0));
			Vector<FilterCondition> columns2 = new Vector<FilterCondition>();
			columns2.add(new FilterCondition(Promotion.getInstance().getField(1)));// 0
			columns2.add(new FilterCondition(Promotion.getInstance().getField(2)));// 1
			columns2.add(new FilterCondition(Promotion.getInstance().getField(3)));// 2
			columns2.add(new FilterCondition(Promotion.getInstance().getField(4)));// 3
			columns2.add(new FilterCondition(Promotion.getInstance().getField(5)));// 4
			// Becomes column 5 of each promotion row, which is written to field 6 of gift lines
			// for a different article.
			columns2.add(new FilterCondition(Articles.getInstance().getField(36), new FilterList((ListField)Promotion.getInstance().getField(3), Boolean.valueOf(true))));
			filterNodes = new Vector<FilterNode>();
			// Promotions are restricted to this document's customer.
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(0)), customerNumberLongValue));
			filterNodes.add(new FilterNode(6));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(6)), null, 12));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(6)), new CalendarDate(true), 4));
			filterNodes.add(new FilterNode(6));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(7)), null, 12));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(7)), new CalendarDate(true), 3));
			// Promotions must name one of the articles present in the document's lines.
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(1)), IDs1));
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(2)), new DecimalValue(0L,0), 1));
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(4)), new DecimalValue(0L,0), 1));
			Vector<Vector> promotionsList = DatabaseSession.getInstance().queryOrderedFull(Promotion.getInstance(), columns2, filterNodes, 0, null, null, false);
			// Gift lines are numbered after the existing ones, e.g. 4 existing lines give the
			// first gift line the value 5 in field 12.
			int i = parametersValue.size()+1;
			LongValue departmentName = null;
			if (document instanceof InvoiceListView) {
				Vector<FilterCondition> columns3 = new Vector<FilterCondition>();
				columns3.add(new FilterCondition(document.getField(78)));
				parametersValue1 = DatabaseSession.getInstance().queryByAgent(document, columns3, documentNumber);
				if (parametersValue1!=null) {
					// departmentName stays null for other document types or when the query returns
					// null.
					departmentName = ((ReferenceValue)parametersValue1.firstElement()).getKey();
				}
			}
			for (Vector promo : promotionsList) {
				LongValue idArticulo = (LongValue)promo.elementAt(0);
				long cantidadCompra = (Long) ((Value)promo.elementAt(1)).getLong();
				LongValue idArticuloPromocionado = (LongValue)promo.elementAt(2);
				long cantidadRegalo = (Long) ((Value)promo.elementAt(3)).getLong();
				long porcentajeDescuento = (Long) ((Value)promo.elementAt(4)).getLong();
				// Quantities from every line of the same article are added together before the
				// promotion threshold is checked.
				long cantidadArticulo = 0;
				for (Vector v : parametersValue)
					if (((Value)v.elementAt(0)).equals(idArticulo))
						cantidadArticulo += (Long) ((Value)v.elementAt(1)).getLong();
				long cantidadRegaladaTotal = 0;
				// Each full purchase quantity earns one gift quantity, e.g. buy 3 get 1 on 7 units
				// gives 2 gifted with 1 left over. cantidadCompra must be positive or this loop
				// never ends.
				while (cantidadArticulo >= cantidadCompra) {
					cantidadRegaladaTotal += cantidadRegalo;
					cantidadArticulo -= cantidadCompra;
				}
				// No line is added when the purchased amount is below the threshold.
				if (cantidadRegaladaTotal==0)
					continue;
				// For the same article, the price and columns 3 to 5 come from the first matching
				// line, and only one gift line is added (the break).
				if (idArticuloPromocionado.equals(idArticulo)) {
					for (Vector v : parametersValue)
						if (((Value)v.elementAt(0)).equals(idArticulo)) {
							Vector campos = new Vector();
							campos.add(document.lineas.getField(0));
							campos.add(document.lineas.getField(1));
							campos.add(document.lineas.getField(2));
							campos.add(document.lineas.getField(3));
							campos.add(document.lineas.getField(4));
							campos.add(document.lineas.getField(5));
							campos.add(document.lineas.getField(6));
							campos.add(document.lineas.getField(10));
							campos.add(document.lineas.getField(12));
							Vector valores = new Vector();
							valores.add(documentNumber);
							valores.add((Value)v.elementAt(0));
							valores.add(FixedPointMath.fromMicros(cantidadRegaladaTotal, longitudCantidad));
							// porcentajeDescuento is multiplied by 100 before being applied to the
							// price through multiplyRoundMicros.
							long precio = FixedPointMath.multiplyRoundMicros((Long) ((Value)v.elementAt(2)).getLong(), 100L * porcentajeDescuento);
							valores.add(FixedPointMath.fromMicros(precio, longitudPrecio));
							valores.add((Value)v.elementAt(3));
							valores.add((Value)v.elementAt(4));
							valores.add((Value)v.elementAt(5));
							valores.add(new TextValue(Messages.get("promociones")));
							valores.add(new IntValue(i++));
							DatabaseSession.getInstance().firstRecord(document.lineas, campos, valores, false);
							break;
						}
				} else if (idArticuloPromocionado.getNumber() > 0L) {
					Vector result = resolveTaxRates(DatabaseSession.getInstance(), idArticuloPromocionado, customerNumberLongValue, departmentNumberLongValue, departmentName);
					Vector campos = new Vector();
					campos.add(document.lineas.getField(0));
					campos.add(document.lineas.getField(1));
					campos.add(document.lineas.getField(2));
					campos.add(document.lineas.getField(3));
					campos.add(document.lineas.getField(4));
					campos.add(document.lineas.getField(6));
					campos.add(document.lineas.getField(10));
					campos.add(document.lineas.getField(12));
					Vector valores = new Vector();
					valores.add(documentNumber);
					valores.add(idArticuloPromocionado);
					valores.add(FixedPointMath.fromMicros(cantidadRegaladaTotal, longitudCantidad));
					long precio = FixedPointMath.multiplyRoundMicros((Long) ((Value)result.firstElement()).getLong(), 100L * porcentajeDescuento);
					valores.add(FixedPointMath.fromMicros(precio, longitudPrecio));
					valores.add((Value)result.elementAt(1));
					valores.add((Value)promo.elementAt(5));
					valores.add(new TextValue(Messages.get("promociones")));
					valores.add(new IntValue(i++));
					DatabaseSession.getInstance().firstRecord(document.lineas, campos, valores, false);
				}
			}
		}
		// Called once after all documents, even when no gift line was added.
		actionListener.actionPerformed(null);
	}

	/** Adjusts the line prices of the documents for VAT not included, in a background thread when there are several. */
	public static void applyPriceAndDiscount(DocumentoComercial document, Vector lines, ActionListener actionListener) {
		if (!checkNotManagedYet(document, lines))
			return;
		// Several documents run on a background NodeFieldMap thread with a progress dialog. A
		// single document runs here and reports success. An empty list does nothing and does not
		// call the listener.
		if (lines.size()>1) {
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("ajustarParaIvaNoIncluido"), false, true);
			progressDialog.setProgress(lines.size());
			progressDialog.showDialog();
			new NodeFieldMap("AjustarParaIvaNoIncluido", lines, document, progressDialog, actionListener).start();
		} else if (lines.size()==1) { 
			LongValue line = (LongValue) lines.firstElement();
			adjustLineTotals(document, line);
			actionListener.actionPerformed(null);
			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}

	/**
	 * Recomputes field 3 of every line whose field 0 equals line, and clears fields 4 and 5 on the
	 * lines that change.
	 */
	private static void adjustLineTotals(DocumentoComercial document, LongValue line) {
		Vector fields = new Vector();
		fields.add(document.lineas.getField(3));
		fields.add(document.lineas.getField(4));
		fields.add(document.lineas.getField(5));
		DecimalField field = (DecimalField) document.lineas.getField(3);
		int decimalesIVA = field.getPrecision();
		field = (DecimalField) document.lineas.getField(7);
		int decimales = field.getPrecision();
		Vector<FilterCondition> camposFiltro = new Vector<FilterCondition>();
		camposFiltro.add(new FilterCondition(document.lineas.getKeyField()));
		camposFiltro.add(new FilterCondition(document.lineas.getField(7)));
		camposFiltro.add(new FilterCondition(document.lineas.getField(6)));
		camposFiltro.add(new FilterCondition(document.lineas.getField(2)));
		Vector<FilterNode> filterNodes = new Vector<FilterNode>();
		filterNodes.add(new FilterNode(new FilterCondition(document.lineas.getField(0)), line));
		Vector<Vector> parametersValue = DatabaseSession.getInstance().queryFromStart(document.lineas, camposFiltro, filterNodes);
		// Recompute each line's value and store it only where it changed
		for (Vector params : parametersValue) {
			DecimalValue cantidad = (DecimalValue)params.elementAt(1);
			CurrencyValue importe = (CurrencyValue)params.elementAt(2);
			DecimalValue iva = (DecimalValue)params.elementAt(3);
			long cantidadv = cantidad.getAmount();
			long importev = importe.getCents();
			// Field 7 is divided by the factor built from field 6 and rounded to decimales. It is
			// then multiplied back by the same factor and rounded again, and finally divided by
			// field 2 at the precision of field 3.
			DecimalValue nuevoVal = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(cantidadv, 1000000L + importev*100L), decimales).getAmount(), 1000000L + importev*100L), decimales).getAmount(), iva.getAmount()), decimalesIVA);
			// Rows whose recomputed value equals cantidadv are left untouched.
			if (nuevoVal.getAmount().longValue()!=cantidadv) {
				Vector values = new Vector();
				values.add(nuevoVal);
				values.add(new CurrencyValue(0L,0));
				values.add(new CurrencyValue(0L,0));
				DatabaseSession.getInstance().updateLinks(document.lineas, (LongValue)params.elementAt(0), fields, values);
			}
		}
	}

	/** Applies discounts to the documents with the given mode, in a background thread when there are several. */
	public static void applyDiscounts(DocumentoComercial document, Vector lines, int modo, ActionListener actionListener) {
		if (!checkNotManagedYet(document, lines))
			return;
		// Same split as applyPriceAndDiscount: a background selectedColumn thread for several
		// documents, inline for one, nothing for none.
		if (lines.size()>1) {
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("aplicarDescuentos"), false, true);
			progressDialog.setProgress(lines.size());
			progressDialog.showDialog();
			new selectedColumn("AplicarDescuentos", lines, document, modo, progressDialog, actionListener).start();
		} else if (lines.size()==1) { 
			LongValue line = (LongValue) lines.firstElement();
			// The null third argument is the only form used on this single-document path.
			applyDiscountTo(document, line, null, modo);
			actionListener.actionPerformed(null);
			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}

	/** Applies discounts to the given lines, grouped by document, after asking whether to apply them to prices or to lines. */
	public static void applyDiscountMode(DocumentLines documentLines, Vector lines, ActionListener actionListener) {
		// Looks up the document of each selected line so the lines can be grouped per document.
		Vector<FilterCondition> documentNumberColumns = new Vector<FilterCondition>();
		documentNumberColumns.add(new FilterCondition(documentLines.getField(0)));
		documentNumberColumns.add(new FilterCondition(documentLines.getKeyField()));
		Vector<FilterNode> filterNodes = new Vector<FilterNode>();
		filterNodes.add(new FilterNode(new FilterCondition(documentLines.getKeyField()), lines));
		Vector<Vector> parametersValue = DatabaseSession.getInstance().queryOrderedFull(documentLines, documentNumberColumns, filterNodes, 0, null, null, false);
		Vector<LongValue> documentNumbers = new Vector<LongValue>();
		Vector<Vector<LongValue>> lineNumbers = new Vector<Vector<LongValue>>();
		// documentNumbers and lineNumbers are parallel. Index k of lineNumbers holds the lines of
		// documentNumbers[k], in first-seen order.
		for (Vector v : parametersValue) {
			int index = documentNumbers.indexOf(v.elementAt(0));
			if (index == -1) {
				documentNumbers.add((LongValue)v.elementAt(0));
				lineNumbers.add(new Vector<LongValue>());
				index = documentNumbers.size()-1;
			}
			lineNumbers.elementAt(index).add((LongValue)v.elementAt(1));
		}
		// The check runs on the grouped document numbers, so one rejected document cancels the
		// whole selection.
		if (!checkNotManagedYet(documentLines.getHeader(), documentNumbers))
			return;
		RadioButtonField chkApplyBaseImponible = new RadioButtonField(Messages.get("descuentosAPrecios"));
		RadioButtonField chkApplyTotal = new RadioButtonField(Messages.get("descuentosALineas"));
		ButtonGroup group = new ButtonGroup();
		group.add(chkApplyBaseImponible.getRadioButton());
		group.add(chkApplyTotal.getRadioButton());
		WatermarkedPanel watermarkedPanel = new WatermarkedPanel();
		watermarkedPanel.addChild(chkApplyBaseImponible);
		watermarkedPanel.addChild(chkApplyTotal);
		// Applying discounts to prices is the default choice.
		chkApplyBaseImponible.setSelected2(true);
		int resp = Dialogs.confirmPanel(watermarkedPanel, Messages.get("aplicarDescuentos"));
		// Any answer other than 0 cancels without changes.
		if (resp!=0)
			return;
		boolean updateBaseImponible = chkApplyBaseImponible.isSelected2();
		ProgressDialog progressDialog = new ProgressDialog(Messages.get("aplicarDescuentos"), false, true);
		// Progress is sized by the number of lines, not documents.
		progressDialog.setProgress(parametersValue.size());
		progressDialog.showDialog();
		new selectedRow("AplicarDescuentos", documentNumbers, documentLines, lineNumbers, updateBaseImponible, progressDialog, actionListener).start();
	}

}
