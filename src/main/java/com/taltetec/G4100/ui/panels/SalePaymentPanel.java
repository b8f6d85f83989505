/*
 * Builds and updates the payment area of a point-of-sale screen: a total at the top, then one row
 * per payment method with an editable total and read-only paid, delivered and returned amounts
 * plus a range indicator, then a pending or return amount and action buttons that call back into
 * PosScreen. The constructor lays everything out on one GridBagLayout and, depending on cached
 * settings, adds an agent selector column and a credit button. The six public per-line Vectors are
 * kept parallel, so index i in each refers to the same payment line; that index is also what
 * PosScreen.changeLineQuantity and setLineValid receive. PosScreen drives later state through
 * rebuildLines, setTotalAmount, setPendingAmount, refreshControls and setLineValid.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.sales.PosScreen;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DecimalEntryField;

/**
 * Uses the WatermarkedPanel methods addChild, removeChild and setLayout2 for every child and
 * layout rather than the plain Swing add and remove calls.
 */
public class SalePaymentPanel extends WatermarkedPanel
{
	/**
	 * Shows the sale total with a leading space; it starts as " 0" and is rewritten by
	 * setTotalAmount.
	 */
	public ColoredLabel totalLabel;
	/**
	 * Amount still due, or the amount to give back when negative; its text and colour are set by
	 * setPendingAmount.
	 */
	public ColoredLabel pendingAmountLabel;
	/**
	 * One editable DecimalEntryField per payment line; this is the only per-line column that
	 * refreshControls re-enables.
	 */
	public Vector totalCells;
	/**
	 * This and the next two Vectors hold the read-only paid, delivered and returned fields per
	 * line; they are created disabled and emptied by refreshControls.
	 */
	public Vector paidCells;
	public Vector deliveredCells;
	public Vector returnedCells;
	/**
	 * One ImageButton per line, labelled with the payment method's tag text; a click calls
	 * posScreen.changeLineQuantity with that line's index.
	 */
	public Vector lineButtons;
	/**
	 * One ImagePanel per line that shows alertIcon or warningIcon; setLineValid switches it and
	 * refreshControls resets it.
	 */
	public Vector amountValidators;
	
	/**
	 * chargeButton and chargeWithoutReturnButton both call posScreen.chargeSale, passing true and
	 * false respectively; creditButton stays null unless the tpv_credito setting is on.
	 */
	public ImageButton chargeButton;
	public ImageButton cancelButton;
	public ImageButton creditButton;
	public ImageButton chargeWithoutReturnButton;
	
	/**
	 * Caption beside pendingAmountLabel; its text switches between the pendiente and devolver
	 * messages.
	 */
	ColoredLabel pendingLabel;
	
	/**
	 * Holds the action buttons in their own grid, placed below all payment lines.
	 */
	WatermarkedPanel buttonPanel;
	
	/**
	 * Customer line at the top, created as a ColoredLabel; it is handed to PosScreen through
	 * setCustomerLabel so the screen can change its text.
	 */
	HelpLabel clientLabel;
	
	/**
	 * One ToggleButtonPanel per listed agent, each carrying its ReferenceValue in tag; it stays
	 * null when the agent selector is disabled, so any reader must check for null.
	 */
	public Vector agentOptions;
	
	/**
	 * Both icons are loaded from the same image file and differ only in the colour argument;
	 * warningIcon marks an out-of-range line and alertIcon is the neutral state.
	 */
	public ImageValue warningIcon;
	public ImageValue alertIcon;

	/**
	 * Builds the full layout from posScreen.paymentMethods and wires every button to PosScreen.
	 * The settings decimales_precios_totales, tpv_cambiar_agente and tpv_credito are read from
	 * ValueCache here, so the cache must already hold them.
	 */
	public SalePaymentPanel(PosScreen posScreen)
	{
		super();
		
		buttonPanel = new WatermarkedPanel();
		
		agentOptions = null;
		
		clientLabel = new ColoredLabel(Messages.get("cliente") + ":");
		
		warningIcon            = IconLoader.load("advertencia.png", 
                                                 ThemeManager.largeSpacing,
									             ThemeManager.largeSpacing, 
									             false, ThemeManager.darkRed);
		
		alertIcon            = IconLoader.load("advertencia.png", 
                                               ThemeManager.largeSpacing,
									           ThemeManager.largeSpacing, 
									           false, ThemeManager.pastelGray);
								
		// All rows share one grid: columns 0 and 8 get empty fillers with weightx 1 that centre
		// columns 1 to 7, and column 9 is kept for the agent list.
		setLayout2(new GridBagLayout());
		
		totalCells = new Vector();
		paidCells = new Vector();
		deliveredCells = new Vector();
		returnedCells = new Vector();
		lineButtons = new Vector();
		amountValidators = new Vector();
		
		totalLabel = new ColoredLabel(" 0");
		
		totalLabel.setBackgroundColor(ThemeManager.pastelGreen);
		
		ColoredLabel totalTitleLabel = new ColoredLabel(Messages.get("total"));
		
		totalTitleLabel.setBackgroundColor(ThemeManager.pastelGreen);
		totalTitleLabel.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
		
		// r is the next free grid row. After the header rows it equals 3, so the first payment
		// line lands on row 3, the same row rebuildLines uses.
		int r = 0;
		
		this.addChild(clientLabel,
						new GridBagConstraints
							(0, r++, 10, 1, 0, 0,
									GridBagConstraints.WEST, 
									GridBagConstraints.NONE, 
									ThemeManager.smallInsets, 0, 0));
		
		
		
		// Row 1 holds a filler, the total caption across columns 1 to 3, the total value across
		// columns 4 to 7 and a filler at column 8.
		this.addChild(new HelpLabel(" "),
						new GridBagConstraints
							(0, r, 1, 1, 1, 0,
									GridBagConstraints.EAST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
		
		this.addChild(totalTitleLabel,
						new GridBagConstraints
							(1, r, 3, 1, 0, 0,
									GridBagConstraints.EAST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(30), 0, ThemeManager.scale(20), 0), 0, 0));
		
		
		this.addChild(totalLabel,
						new GridBagConstraints
							(4, r, 4, 1, 0, 0,
									GridBagConstraints.WEST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(30), 0, ThemeManager.scale(20), 0), 0, 0));
		
		
		this.addChild(new HelpLabel(" "),
						new GridBagConstraints
							(8, r++, 1, 1, 1, 0,
									GridBagConstraints.EAST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
		
		
		// Row 2 puts headings over the paid, delivered and returned columns 4, 5 and 6; the
		// per-line total in column 3 has no heading.
		this.addChild(new HelpLabel(Messages.get("cobrado")),
						new GridBagConstraints
							(4, r, 1, 1, 0, 0,
									GridBagConstraints.SOUTH, 
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 0), 0, 0));
		
		this.addChild(new HelpLabel(Messages.get("entregado")),
						new GridBagConstraints
							(5, r, 1, 1, 0, 0,
									GridBagConstraints.SOUTH, 
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 0), 0, 0));
		
		this.addChild(new HelpLabel(Messages.get("devuelto")),
						new GridBagConstraints
							(6, r++, 1, 1, 0, 0,
									GridBagConstraints.SOUTH, 
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 0), 0, 0));
		
		// Adds one grid row per payment method starting at row 3; for example, three methods fill
		// rows 3, 4 and 5. Each Vector gets exactly one element per pass, which keeps them
		// index-aligned.
		for (int i=0; i<posScreen.paymentMethods.size(); i++)
		{
			// Every field uses the decimal count from the decimales_precios_totales setting; only
			// the total cell stays enabled, and the other three are display-only.
			totalCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)totalCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)totalCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(120), ThemeManager.scale(38)));
			paidCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)paidCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)paidCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(120), ThemeManager.scale(38)));
			((DecimalEntryField)paidCells.lastElement()).setEnabled3(false);
			deliveredCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)deliveredCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)deliveredCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(120), ThemeManager.scale(38)));
			((DecimalEntryField)deliveredCells.lastElement()).setEnabled3(false);
			returnedCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)returnedCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)returnedCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(120), ThemeManager.scale(38)));
			((DecimalEntryField)returnedCells.lastElement()).setEnabled3(false);
			lineButtons.add(new ImageButton(((ReferenceValue)posScreen.paymentMethods.elementAt(i)).getTag().getText()));
			((ImageButton)lineButtons.lastElement()).getButton().setFont(ThemeManager.headingFont18);
			// Starts in the neutral alertIcon state but already carries the out-of-range tooltip;
			// setLineValid later sets or clears it.
			amountValidators.add(new ImagePanel(alertIcon));
			((ImagePanel)amountValidators.lastElement()).setTooltip(new TextValue(Messages.get("importeFueraDeRango")));
			
			// Copies the loop counter into an effectively final local, so each lambda captures its
			// own line number rather than the changing i.
			final int index = i;
			
			((ImageButton)lineButtons.lastElement()).addActionListener3(event -> posScreen.changeLineQuantity(index));
			
            // Per-line columns are: method button 2, total 3, paid 4, delivered 5, returned 6 and
            // indicator 7. Only the input component of each DecimalEntryField is placed in the
            // grid.
            addChild((ComponentPanel)lineButtons.lastElement(), 
							new GridBagConstraints
								(2, r, 1, 1, 0, 0,
                                        GridBagConstraints.EAST, 
                                        GridBagConstraints.HORIZONTAL, 
                                        new Insets(ThemeManager.scale(15), 0, ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
			addChild(((DecimalEntryField)totalCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (3, r, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)paidCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (4, r, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)deliveredCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (5, r, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)returnedCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (6, r, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild((ComponentPanel)amountValidators.lastElement(), 
                            new GridBagConstraints
                                (7, r++, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
		}

		pendingAmountLabel = new ColoredLabel(" 0");
		
		pendingAmountLabel.setBackgroundColor(ThemeManager.pastelGreen);

		pendingLabel = new ColoredLabel(Messages.get("pendiente"));
		
		pendingLabel.setBackgroundColor(ThemeManager.pastelGreen);
		pendingLabel.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);

		// Rows 1001 and 1002 stay below the lines while there are at most 998 payment methods
		// (rows 3 to 1000); GridBagLayout gives empty rows no height, so the gap collapses.
		this.addChild(pendingLabel,
						new GridBagConstraints
							(1, 1001, 3, 1, 0, 0,
									GridBagConstraints.EAST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(5), 0, ThemeManager.scale(5), 0), 0, 0));
		
		this.addChild(pendingAmountLabel,
						new GridBagConstraints
							(4, 1001, 4, 1, 0, 0,
									GridBagConstraints.WEST, 
									GridBagConstraints.HORIZONTAL, 
									new Insets(ThemeManager.scale(5), 0, ThemeManager.scale(5), 0), 0, 0));
		
		// Charge calls chargeSale(true), charge-without-return calls chargeSale(false) and cancel
		// calls refundAndClear.
		chargeButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		
		chargeButton.setText5(Messages.get("cobrar"));
		
		chargeButton.addActionListener3(event -> posScreen.chargeSale(true));
		
		chargeButton.getButton().setFont(ThemeManager.headingFont34);
		
		cancelButton = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
		
		cancelButton.setText5(Messages.get("cancelar"));
		
		cancelButton.addActionListener3(event -> posScreen.refundAndClear());
		
		cancelButton.getButton().setFont(ThemeManager.headingFont34);
		
		chargeWithoutReturnButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		
		chargeWithoutReturnButton.setText5(Messages.get("cobrarSinDevolver"));
		
		chargeWithoutReturnButton.addActionListener3(event -> posScreen.chargeSale(false));
		
		chargeWithoutReturnButton.getButton().setFont(ThemeManager.headingFont34);
		
		buttonPanel.setLayout2(new GridBagLayout());
		
		// Button grid: cancel and charge sit side by side on row 0 with an optional credit button
		// at column 2, and charge-without-return spans three columns on row 1 so it also covers
		// the credit column.
		buttonPanel.addChild(cancelButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, ThemeManager.scale(5)), 0, 0));
		
		buttonPanel.addChild(chargeButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		buttonPanel.addChild(chargeWithoutReturnButton, new GridBagConstraints(0, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(ThemeManager.scale(25), 0, 0, 0), 0, 0));
		
		// weighty 1 lets the button area take the spare vertical space, so the rows above stay
		// packed at the top.
		addChild(buttonPanel, new GridBagConstraints(1, 1002, 7, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(ThemeManager.scale(20), 0, 0, 0), 0, 0));
		
		posScreen.setCustomerLabel(clientLabel);
		
		// The cached value must hold a Boolean; when it is true, a scrollable column of agent
		// toggle buttons is added at grid column 9.
		if (((Boolean)ValueCache.getByName("tpv_cambiar_agente").getValue()).booleanValue())
		{
			WatermarkedPanel agentPanel = new WatermarkedPanel();
			
			agentPanel.setLayout2(new GridBagLayout());
			
			agentPanel.setBorder2(new StyledTitledBorder(Messages.format("cambiar1", new String[] {Messages.get("agente")})));
			
			// Query columns in order: key, auxiliary field, field 0 and field 2; the row indexes 0
			// to 3 read below depend on this order.
			Vector fields = new Vector();
			
			fields.add(new FilterCondition(AgentTable.getInstance().getKeyField()));
			fields.add(new FilterCondition(AgentTable.getInstance().getAuxiliaryField()));
			fields.add(new FilterCondition(AgentTable.getInstance().getField(0)));
			fields.add(new FilterCondition(AgentTable.getInstance().getField(2)));
			
			Vector filters = new Vector ();
			
			// Lists only agents whose field 12 equals false.
			filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getField(12)),
							new BooleanValue(false)));
			
			// queryFromStart returns a Vector of rows, and each row is a Vector of Values in the
			// column order above.
			Vector table = DatabaseSession.getInstance().queryFromStart((Section)AgentTable.getInstance(), fields, filters);
			
			int j = 0;
			
			// The ButtonGroup makes the toggles mutually exclusive, so at most one agent shows as
			// selected.
			ButtonGroup bg = new ButtonGroup();
			
			agentOptions = new Vector();
			
			for (Vector row: (Vector<Vector>)table)
			{
				// The caption is field 2 trimmed and falls back to field 0 when that is blank; for
				// example, field 2 "  " and field 0 "North" gives the caption North.
				String str = ((Value)row.get(3)).asText().trim();
			
				if (str.isEmpty())
				{
					str = ((Value)row.get(2)).asText().trim();
				}
				
				// Built from the key, the auxiliary field and field 0; the casts require those
				// columns to come back as LongValue, NumericValue and TextValue.
				ReferenceValue referenceValue = new ReferenceValue((LongValue)row.get(0), (NumericValue)row.get(1), (TextValue)row.get(2));
				
				ToggleButtonPanel toggleButton = new ToggleButtonPanel(str);
				
				// Selecting this toggle passes the agent's reference to posScreen.setAgent.
				toggleButton.addActionListener5(event -> posScreen.setAgent(referenceValue));
				
				toggleButton.setButtonSize(new Dimension(ThemeManager.scale(200), ThemeManager.scale(50)));
				
				bg.add(toggleButton.toggleButton());
				
				agentPanel.addChild(toggleButton, new GridBagConstraints(0, j++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
			
				agentOptions.add(toggleButton);
				
				// tag keeps the reference on the button, so code holding agentOptions can match a
				// toggle to its agent.
				toggleButton.tag = referenceValue;
			}
			
			// An empty label with weighty 1 takes the leftover height and keeps the toggles packed
			// at the top of the list.
			agentPanel.addChild(new HelpLabel(""), new GridBagConstraints(0, j, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));

			ScrollPanel scroll = new ScrollPanel(agentPanel);
			
			scroll.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			// The preferred height of 10 is nominal. The cell spans rows 1 to 2000 with vertical
			// fill, so the height comes from the panel, and the list scrolls vertically when the
			// agents do not fit.
			scroll.scrollPane().setPreferredSize(new Dimension(ThemeManager.scale(220), 10));
			
			addChild(scroll, new GridBagConstraints(9, 1, 1, 2000, 0, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, ThemeManager.smallInsets, 0, 0));
		}
		
		// Adds the credit button only when tpv_credito is true; it calls posScreen.finishSale and
		// sits in column 2 of buttonPanel.
		if (((Boolean)ValueCache.getByName("tpv_credito").getValue()).booleanValue())
		{
			creditButton = new ImageButton("tesoreria.png", ThemeManager.largeSpacing);
			
			creditButton.setText5(Messages.get("credito"));
			
			creditButton.addActionListener3(event -> posScreen.finishSale());
			
			creditButton.getButton().setFont(ThemeManager.headingFont34);
			
			buttonPanel.addChild(creditButton, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, ThemeManager.scale(5), 0, 0), 0, 0));
		}
	}
	
	/**
	 * Acts only when PosScreen has no payment methods. It then removes every line widget, empties
	 * all six Vectors and creates a single line at grid row 3, labelled from
	 * posScreen.paymentMethod. With one or more methods it does nothing and leaves the
	 * constructor's rows in place.
	 */
	public void rebuildLines(PosScreen posScreen)
	{
		if (posScreen.paymentMethods.size() == 0)
		{
			// Only each field's input component was added to the panel, so that component is what
			// gets removed.
			for (DecimalEntryField t: (Vector<DecimalEntryField>)totalCells)
			{
				removeChild(t.getInput());
			}
			
			for (DecimalEntryField t: (Vector<DecimalEntryField>)paidCells)
			{
				removeChild(t.getInput());
			}
			
			for (DecimalEntryField t: (Vector<DecimalEntryField>)deliveredCells)
			{
				removeChild(t.getInput());
			}
			
			for (DecimalEntryField t: (Vector<DecimalEntryField>)returnedCells)
			{
				removeChild(t.getInput());
			}
			
			for (ImageButton t: (Vector<ImageButton>)lineButtons)
			{
				removeChild(t);
			}
			
			for (ImagePanel t: (Vector<ImagePanel>)amountValidators)
			{
				removeChild(t);
			}
			
			// Emptying the Vectors after removing the widgets keeps them aligned; the one new line
			// is index 0 in each, matching the changeLineQuantity(0) call below.
			totalCells.removeAllElements();
			paidCells.removeAllElements();
			deliveredCells.removeAllElements();
			returnedCells.removeAllElements();
			lineButtons.removeAllElements();
			amountValidators.removeAllElements();
		
			// Same setup as a constructor line, except that the fields are 150 scaled units wide
			// instead of 120.
			totalCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			
			((DecimalEntryField)totalCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(150), ThemeManager.scale(38)));
			
			((DecimalEntryField)totalCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			
			paidCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)paidCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(150), ThemeManager.scale(38)));
			
			((DecimalEntryField)paidCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)paidCells.lastElement()).setEnabled3(false);
			
			deliveredCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)deliveredCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(150), ThemeManager.scale(38)));
			
			((DecimalEntryField)deliveredCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)deliveredCells.lastElement()).setEnabled3(false);
			
			returnedCells.add(new DecimalEntryField(((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
			((DecimalEntryField)returnedCells.lastElement()).getInput().getTextComponent().setPreferredSize(new Dimension(ThemeManager.scale(150), ThemeManager.scale(38)));
			
			((DecimalEntryField)returnedCells.lastElement()).getInput().getTextComponent().setFont(ThemeManager.headingFont18);
			((DecimalEntryField)returnedCells.lastElement()).setEnabled3(false);
			
			amountValidators.add(new ImagePanel(alertIcon));
			((ImagePanel)amountValidators.lastElement()).setTooltip(new TextValue(Messages.get("importeFueraDeRango")));
			
			// Labelled from the single current posScreen.paymentMethod rather than from the
			// paymentMethods list.
			lineButtons.add(new ImageButton(posScreen.paymentMethod.getTag().getText()));
			((ImageButton)lineButtons.lastElement()).getButton().setFont(ThemeManager.headingFont18);
			
			((ImageButton)lineButtons.lastElement()).addActionListener3(event -> posScreen.changeLineQuantity(0));
            
            // Row 3 is the first line row in the constructor, so the single line takes the place
            // of the first removed line; unlike there, the button uses fill NONE.
            addChild((ComponentPanel)lineButtons.lastElement(), 
							new GridBagConstraints
								(2, 3, 1, 1, 0, 0,
                                        GridBagConstraints.EAST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), 0, ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
			addChild(((DecimalEntryField)totalCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (3, 3, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)paidCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (4, 3, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)deliveredCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (5, 3, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild(((DecimalEntryField)returnedCells.lastElement()).getInput(), 
                            new GridBagConstraints
                                (6, 3, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
                    
                    addChild((ComponentPanel)amountValidators.lastElement(), 
                            new GridBagConstraints
                                (7, 3, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, 
                                        GridBagConstraints.NONE, 
                                        new Insets(ThemeManager.scale(15), ThemeManager.scale(5), ThemeManager.scale(15), ThemeManager.scale(5)), 0, 0));
		}
	}
	
	/**
	 * Prefixes a space to match the initial " 0" text.
	 */
	public void setTotalAmount(DecimalValue amount)
	{
		totalLabel.setText(" " + amount.toScreenString());
	}
	
	/**
	 * Chooses one of three states from the sign of amount.getAmount().longValue(): negative shows
	 * the amount to return, zero shows pending in green and positive shows pending in blue. Only
	 * the negative state activates chargeWithoutReturnButton.
	 */
	public void setPendingAmount(DecimalValue amount)
	{
		if (amount.getAmount().longValue() < 0)
		{
			// Drops the first character of the formatted value and appends an asterisk; for
			// example, a screen string "-5.00" is shown as " 5.00*".
			pendingAmountLabel.setText(" " + amount.toScreenString().substring(1) + "*");
			pendingLabel.setText(Messages.get("devolver"));
			pendingAmountLabel.setBackgroundColor(ThemeManager.pastelYellow);
			pendingLabel.setBackgroundColor(ThemeManager.pastelYellow);
			chargeWithoutReturnButton.setActive(true);
		}
		else
		{
			pendingAmountLabel.setText(" " + amount.toScreenString());
			pendingLabel.setText(Messages.get("pendiente"));
			
			// Zero gives green and any positive amount gives blue, on both the caption and the
			// value.
			if (amount.getAmount().longValue() == 0)
			{
				pendingAmountLabel.setBackgroundColor(ThemeManager.pastelGreen);
				pendingLabel.setBackgroundColor(ThemeManager.pastelGreen);
			}
			else
			{
				pendingAmountLabel.setBackgroundColor(ThemeManager.pastelBlue);
				pendingLabel.setBackgroundColor(ThemeManager.pastelBlue);
			}
			
			chargeWithoutReturnButton.setActive(false);
		}
	}

	/**
	 * Resets the lines for a new payment: totals become editable, the other three columns are
	 * cleared, every indicator returns to alertIcon, and charge, cancel and charge-without-return
	 * are made active with the charge text restored. Indicator tooltips are not changed.
	 */
	public void refreshControls()
	{
		for (DecimalEntryField t: (Vector<DecimalEntryField>)totalCells)
		{
			t.setEnabled3(true);
		}
		
		for (DecimalEntryField t: (Vector<DecimalEntryField>)paidCells)
		{
			t.clear2();
		}
		for (DecimalEntryField t: (Vector<DecimalEntryField>)deliveredCells)
		{
			t.clear2();
		}
		for (DecimalEntryField t: (Vector<DecimalEntryField>)returnedCells)
		{
			t.clear2();
		}
		
		for (ImagePanel t: (Vector<ImagePanel>)amountValidators)
		{
			t.setImage(alertIcon);
		}
		
		chargeButton.setActive(true);
		
		chargeButton.setText5(Messages.get("cobrar"));
		
		cancelButton.setActive(true);
		
		chargeWithoutReturnButton.setActive(true);
	}

	/**
	 * index selects a line in amountValidators and must lie between 0 and size minus 1; it is the
	 * same index passed to changeLineQuantity.
	 */
	public void setLineValid(int index, boolean valid)
	{
		// An invalid line shows warningIcon with the out-of-range tooltip; a valid line shows
		// alertIcon and has its tooltip removed.
		if (!valid)
		{
			((ImagePanel)amountValidators.get(index)).setImage(warningIcon);
			((ImagePanel)amountValidators.get(index)).setTooltip(new TextValue(Messages.get("importeFueraDeRango")));
		}
		else
		{
			((ImagePanel)amountValidators.get(index)).setImage(alertIcon);
			((ImagePanel)amountValidators.get(index)).setTooltip((TextValue)null);
		}
	}
}
