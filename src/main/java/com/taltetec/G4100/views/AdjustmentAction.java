/*
 * Confirmation panel for the presence adjustment margin: ServiceAssignmentPanel builds it with the
 * margin field, and each focus() call calls reset() on that field.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class AdjustmentAction extends WatermarkedPanel 
{
    final ServiceAssignmentPanel owner;

    final IntegerField marginField;

    AdjustmentAction(ServiceAssignmentPanel serviceassignmentpanel, IntegerField ifMargen)
    {
        super();
        owner = serviceassignmentpanel;
        marginField = ifMargen;
    }

    @Override
    public void focus()
    {
        marginField.reset();
    }
}
