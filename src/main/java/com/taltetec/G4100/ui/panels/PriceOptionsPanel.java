/*
 * Offers three mutually exclusive price sources and a merge-lines checkbox above a four-column
 * table of lines. The same ActionListener is attached to all four controls, so it must tell them
 * apart by event source. The controls and the table are public fields so the listener and the
 * owner can read and fill them.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;

public class PriceOptionsPanel extends WatermarkedPanel {
   public RadioButtonField netPriceCheck;
   public RadioButtonField grossPriceCheck;
   public RadioButtonField estimatedCostCheck;
   public DataTablePanel2 lineTable;
   public CheckBoxPanel mergeLinesCheck;

   public PriceOptionsPanel(ActionListener al) {
      WatermarkedPanel optionsGroup = new WatermarkedPanel();
      optionsGroup.setTitledBorder(new StyledTitledBorder(Messages.get("opciones")));
      this.netPriceCheck = new RadioButtonField(Messages.get("precioNetoUltimaCompra"));
      this.grossPriceCheck = new RadioButtonField(Messages.get("precioBrutoUltimaCompra"));
      this.estimatedCostCheck = new RadioButtonField(Messages.get("precioCosteEstimado"));
      this.mergeLinesCheck = new CheckBoxPanel(Messages.get("unirLineasDelMismoArticulo"));
      ButtonGroup bg = new ButtonGroup();
      bg.add(this.netPriceCheck.getRadioButton());
      bg.add(this.grossPriceCheck.getRadioButton());
      bg.add(this.estimatedCostCheck.getRadioButton());
      // Net price of the last purchase is preselected, so a price source is chosen before the user
      // acts.
      this.netPriceCheck.setSelected2(true);
      this.netPriceCheck.addActionListener4(al);
      this.grossPriceCheck.addActionListener4(al);
      this.estimatedCostCheck.addActionListener4(al);
      // The checkbox reports to the same listener as the radios, so toggling the merge also
      // reaches al.
      this.mergeLinesCheck.addActionListener8(al);
      optionsGroup.addChild(this.netPriceCheck);
      optionsGroup.addChild(this.grossPriceCheck);
      optionsGroup.addChild(this.estimatedCostCheck);
      optionsGroup.addChild(this.mergeLinesCheck);
      Vector columns = new Vector();
      columns.add(Messages.get("articulo"));
      columns.add(Messages.get("costeUnitario"));
      columns.add(Messages.get("cantidad"));
      columns.add(Messages.get("coste"));
      // The table starts with the four headings article, unit cost, quantity and cost.
      this.lineTable = new DataTablePanel2(columns, 0);
      this.setPanelLayout(new BorderLayout());
      // The options sit on top and the table takes the remaining space.
      this.placeChild(optionsGroup, "North");
      this.placeChild(this.lineTable, "Center");
   }
}
