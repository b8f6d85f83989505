package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.a.treasury.ExpensePaymentsPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * The window of the expense payments control: the toolbar, the expense invoice filter, the
 * options (date, payment state, delayed, minimum amount, last payment) and three tables, by
 * invoice, by creditor and by payment detail. The control puts the tabs in the center.
 */
public class PaymentsPanel extends WatermarkedPanel {
	public ChartToolBar2 toolbar;
	public FilterPanel filters;
	public ListRangeFilter dateFilter;
	public ListRangeFilter lastPaymentFilter;
	public RadioButtonField pendingButton;
	public RadioButtonField paidButton;
	public RadioButtonField allButton;
	public CheckBoxPanel delayedCheck;
	public HelpLabel marginField;
	public com.taltetec.G4100.ui.field.DecimalEntryField minimumAmount;
	public DataTablePanel2 filterCombo;
	public DataTablePanel2 agentCombo;
	public DataTablePanel2 clientCombo;
	public TabbedPanel tabs = new TabbedPanel();
	WatermarkedPanel tablePanel = new WatermarkedPanel();
	WatermarkedPanel optionsPanel = new WatermarkedPanel();

	public PaymentsPanel(ExpensePaymentsPanel control) {
		toolbar = new ChartToolBar2(control);
		getPanel().setPreferredSize(new Dimension(800, 600));
		filters = new FilterPanel(ExpenseInvoiceTable.getInstance());
		dateFilter = new ListRangeFilter(Messages.get("fecha"));
		lastPaymentFilter = new ListRangeFilter(Messages.format("ultimo1", new String[]{Messages.get("pago")}));
		pendingButton = new RadioButtonField(Messages.get("sinCobrar"));
		paidButton = new RadioButtonField(Messages.get("cobradas"));
		allButton = new RadioButtonField(Messages.get("todos"));
		ButtonGroup group = new ButtonGroup();
		group.add(pendingButton.getRadioButton());
		group.add(paidButton.getRadioButton());
		group.add(allButton.getRadioButton());
		pendingButton.setSelected2(true);
		delayedCheck = new CheckBoxPanel(Messages.get("retrasadas"));
		marginField = new HelpLabel(Messages.get("importeMinimo"));
		minimumAmount = new com.taltetec.G4100.ui.field.DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue());
		minimumAmount.setValue2(new DecimalValue(0L, 2));
		filterCombo = new DataTablePanel2(new Vector(), 0);
		agentCombo = new DataTablePanel2(new Vector(), 0);
		clientCombo = new DataTablePanel2(new Vector(), 0);
		optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		optionsPanel.setLayout2(new GridBagLayout());
		ComponentPanel[] options = {(ComponentPanel) dateFilter.getLabels().firstElement(), (ComponentPanel) dateFilter.getComponents().firstElement(),
				pendingButton, paidButton, allButton, delayedCheck, marginField, minimumAmount.getInput(),
				(ComponentPanel) lastPaymentFilter.getLabels().firstElement(), (ComponentPanel) lastPaymentFilter.getComponents().firstElement()};
		for (int i = 0; i < options.length; i++) {
			optionsPanel.addChild(options[i], new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// The empty last cell takes the spare width, so the options stay packed to the left.
		optionsPanel.addChild(new HelpLabel(""), new GridBagConstraints(options.length, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		tablePanel.setLayout2(new BorderLayout());
		tablePanel.addChild(filters.getFilterView(), BorderLayout.CENTER);
		WatermarkedPanel topPanel = new WatermarkedPanel();
		topPanel.setLayout2(new BorderLayout());
		topPanel.addChild(toolbar, BorderLayout.NORTH);
		topPanel.addChild(tablePanel, BorderLayout.CENTER);
		topPanel.addChild(optionsPanel, BorderLayout.SOUTH);
		setLayout2(new BorderLayout());
		addChild(topPanel, BorderLayout.NORTH);
	}

	/** The Swing panel the control repaints after a refresh. */
	public javax.swing.JPanel getContentPanel() {
		return getPanel();
	}

	/**
	 * Replaces the toolbar's own buttons: icons, tooltips and listeners are parallel lists.
	 */
	public void setButtons(Vector icons, Vector tooltips, Vector listeners) {
		toolbar.clearButtons();
		for (int n = 0; icons != null && n < icons.size(); n++) {
			ImageButton b = new ImageButton((String) icons.elementAt(n), ThemeManager.largeSpacing);
			b.setTooltip((String) tooltips.elementAt(n));
			b.addActionListener3((ActionListener) listeners.elementAt(n));
			toolbar.addButton(b);
		}
	}

	boolean locked = false;
	boolean enabled = true;

	/** The table toggle of the toolbar: hides the filter and the options. */
	public void setReadOnly(boolean t) {
		locked = t;
		tablePanel.setVisible2(!locked && enabled);
		optionsPanel.setVisible2(!locked);
	}

	/** The filter toggle of the toolbar: shows or hides the invoice filter. */
	public void setContentEnabled(boolean t) {
		enabled = t;
		tablePanel.setVisible2(!locked && enabled);
	}
}
