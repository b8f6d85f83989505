/*
 * On Enter, commits the entry of whichever input the screen has set to column 3: quantity through
 * lineTable, price through itemTable, or discount through the formula field.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableTransferKeyListener extends KeyAdapter{
    final DecimalEntryField lineTable;
    final DecimalEntryField itemTable;
    final FormulaNumberField discountField;
    final PosScreen owner;
    TableTransferKeyListener(PosScreen owner, DecimalEntryField lineTable, DecimalEntryField itemTable, FormulaNumberField discountField){
        this.owner = owner;
        this.lineTable = lineTable;
        this.itemTable = itemTable;
        this.discountField = discountField;
    }
    public void keyPressed(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.VK_ENTER){
            // The checks run in the order quantity, price, discount, so if more than one setting
            // equals 3, only the first matching input is committed.
            if(owner.quantityColumn == 3){ lineTable.commitEntry(); }
            else if(owner.priceColumn == 3){ itemTable.commitEntry(); }
            else if(owner.discountColumn == 3){ discountField.commitFormula(); }
        }
    }
}
