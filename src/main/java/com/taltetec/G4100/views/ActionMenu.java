package com.taltetec.G4100.views;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;

import java.util.Vector;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DocumentLines;

/**
 * Record view for the tables whose form prices its records from the customer, the rate and the
 * payment method (sales documents, contracts, quotes). Choosing a rate offers the discount that
 * the customer or the rate carries ("asignar_descuento") and the rate's discount for the payment
 * method; choosing a payment method fills in its discount for the rate. The panels of the fields a
 * table lacks stay null, and the listeners skip them. A chosen customer brings its tariff, payment method and agent
 * (CustomerChangeListener). The contacts offered are those of the chosen customer. On documents, a right click on the print button manages their
 * collections.
 */
public class ActionMenu extends ContextMenu {

	/** Panel of the payment discount field ("descuento_formapago"), filled from the rate and the payment method (table 90). */
	BasePanel paymentDiscountField;

	/** Panel of the discount field ("descuento"), offered from the customer or the rate. */
	BasePanel contractActions;

	/** Panel of the customer field ("id_persona"): the discount lookup and the contacts filter use it. */
	BasePanel customerField;

	/** Panel of the payment method field ("id_forma_pago"), filled from the chosen customer; its discount is looked up when the rate changes. */
	BasePanel fileActions;

	/** Panel of the rate field ("id_tarifa"), whose discount is looked up when the payment method changes. */
	BasePanel referenceField;

	/** Panel of the agent field ("id_agente"), filled from the chosen customer. */
	BasePanel agentField;

	/**
	 * Panel of the weight field ("peso"): its button reads the scale, or sums the lines' article
	 * weights when no scale port is set; its right-click menu offers both.
	 */
	BasePanel invoiceActions;

	public ActionMenu(AttachmentBaseTable source) {
		super(source);
		// With no company the window is not built (ContextMenu says so): no buttons to wire.
		if (panel == null)
			return;
		if (source instanceof DocumentoComercial && getPanelLayout().printButton != null) {
			getPanelLayout().printButton.addMouseListener2(new PaymentPopupListener(this, source, getPanelLayout().printButton));
		}
	}

	/**
	 * The panels of the priced fields are built once and kept, so the listeners reach the ones on
	 * the form; every other condition gets a new element.
	 */
	@Override
	protected BasePanel buildElement(FilterCondition condition) {
		if (condition.criteria.getConditions().isEmpty() && condition.column != null) {
			String column = condition.column.getColumnName();
			if ("descuento_formapago".equals(column)) {
				if (paymentDiscountField == null) paymentDiscountField = super.buildElement(condition);
				return paymentDiscountField;
			} else if ("descuento".equals(column)) {
				if (contractActions == null) contractActions = super.buildElement(condition);
				return contractActions;
			} else if ("id_persona".equals(column)) {
				if (customerField == null) {
					customerField = super.buildElement(condition);
					((BaseField) customerField.getControls().firstElement()).addChangeListener(new CustomerChangeListener(this));
				}
				return customerField;
			} else if ("id_agente".equals(column)) {
				if (agentField == null) agentField = super.buildElement(condition);
				return agentField;
			} else if ("id_forma_pago".equals(column)) {
				if (fileActions == null) {
					fileActions = super.buildElement(condition);
					((BaseField) fileActions.getControls().firstElement()).addChangeListener(new ReferenceListener(this));
				}
				return fileActions;
			} else if ("peso".equals(column)) {
				// The calculate button acts only on a single open record (mode 1).
				invoiceActions = new ComboBoxPanel(condition, "ejecutar.png", Messages.get("calcular"), a -> {
					if (mode == 1) {
						if (((String) ValueCache.getByName("puerto_bascula").getValue()).isEmpty()) calculateLineWeights();
						else readScaleWeight();
					}
				}, new ScaleMenuListener(this));
				return invoiceActions;
			} else if ("id_tarifa".equals(column)) {
				if (referenceField == null) {
					referenceField = super.buildElement(condition);
					((BaseField) referenceField.getControls().firstElement()).addChangeListener(new DiscountListener(this));
				}
				return referenceField;
			} else if ("contacto".equals(column)) {
				// The contacts offered are the customer's own people.
				BasePanel contact = super.buildElement(condition);
				if (contact.getControls().firstElement() instanceof CodeSearchPanel) {
					((CodeSearchPanel) contact.getControls().firstElement()).setResultProvider(new ArticleLinesSupplier(this));
				}
				return contact;
			}
		}
		return super.buildElement(condition);
	}

	/**
	 * Opens the table view on the records of one customer (the "id_persona" column equal to the
	 * given key), as the telemarketing screen shows the chosen client's orders. A table without
	 * that column shows all its records.
	 */
	public void saveFavorite(LongValue customer) {
		Vector filters = new Vector();
		for (int i = 0; i < source.getCount(); i++) {
			if ("id_persona".equals(source.getItem(i).getColumnName())) {
				filters.add(new FilterNode(new FilterCondition(source.getItem(i)), customer));
				break;
			}
		}
		showTable(filters);
	}

	/**
	 * Sums, over the lines of the open document, the quantity (line item 2) times the article's
	 * weight (article item 14), into the weight field with the configured decimals.
	 */
	final void calculateLineWeights() {
		DocumentLines lines = ((DocumentoComercial) source).lineas;
		FilterList list = new FilterList();
		list.addCriterion((ListField) lines.getItem(1), true);
		Vector fields = new Vector();
		fields.add(new FilterCondition(lines.getItem(2)));
		fields.add(new FilterCondition(Articles.getInstance().getItem(14), list));
		Vector nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(lines.getItem(0)), (Value) selection.elementAt(0)));
		long total = 0L;
		for (Vector line : (Vector<Vector>) DatabaseSession.getInstance().queryRows(lines, fields, nodes)) {
			total += FixedPointMath.multiplyRoundMicros((Long) ((Value) line.elementAt(0)).getValue(), (Long) ((Value) line.elementAt(1)).getValue());
		}
		((BaseField) invoiceActions.getControls().firstElement()).setValue(new DecimalValue(total, ((Integer) ValueCache.getByName("peso_articulos_decimales").getValue()).intValue()));
	}

	/** Reads the scale on its own thread and puts the weight in the weight field; no reading leaves it as it was. */
	final void readScaleWeight() {
		new Thread(() -> {
			String value = DeviceUtils.readScale();
			if (value != null) {
				SwingUtilities.invokeLater(() -> ((BaseField) invoiceActions.getControls().firstElement())
						.setValue(FixedPointMath.parseMicros(value, ((Integer) ValueCache.getByName("peso_articulos_decimales").getValue()).intValue())));
			}
		}).start();
	}
}
