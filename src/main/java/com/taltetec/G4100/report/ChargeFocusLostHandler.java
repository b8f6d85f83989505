package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.DecimalEntryField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Liberador del foco en el campo de cobro
 */
class ChargeFocusLostHandler extends FocusAdapter {
    /** Celda */
    final DecimalEntryField pendingCell;
    /** Importe */
    final long baseAmount;
    /** Panel */
    final ComboBoxPanel invoiceModel;
    /** Celda */
    final DecimalEntryField paidCell;
    /** Escala */
    final int scale;
    /** Celda */
    final DecimalEntryField remainingCell;
    /** Celda */
    final DecimalEntryField totalCell;

    /**
     * Constructor
     * @param pendingCell celda
     * @param baseAmount importe
     * @param invoiceModel panel
     * @param paidCell celda
     * @param scale escala
     * @param remainingCell celda
     * @param totalCell celda
     */
    ChargeFocusLostHandler(DecimalEntryField pendingCell, long baseAmount, ComboBoxPanel invoiceModel,
                           DecimalEntryField paidCell, int scale, DecimalEntryField remainingCell,
                           DecimalEntryField totalCell) {
        this.pendingCell = pendingCell;
        this.baseAmount = baseAmount;
        this.invoiceModel = invoiceModel;
        this.paidCell = paidCell;
        this.scale = scale;
        this.remainingCell = remainingCell;
        this.totalCell = totalCell;
    }
    
    /**
     * Liberar foco
     * @param focusevent evento foco
     */
    @Override
    public void focusLost(FocusEvent focusevent) {
        // Pending is base plus the first control's amount minus paid, all as unscaled longs at
        // scale. Base 10000, control 500 and paid 8000 give 2500.
        pendingCell.setValue2(new DecimalValue(baseAmount +
            ((DecimalValue)((BaseField)invoiceModel.getControls().elementAt(0)).getValue())
            .getAmount().longValue() -
            paidCell.commitValue().getAmount().longValue(), scale));
        // Remaining is paid minus total: paid 8000 and total 7500 give 500. Amounts are combined
        // unscaled, so the results only hold when every cell uses scale.
        remainingCell.setValue2(new DecimalValue(paidCell.commitValue()
            .getAmount().longValue() - totalCell
            .commitValue().getAmount().longValue(), scale));
    }
}
