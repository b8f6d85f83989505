/*
 * Panel whose focus() hook resets one of two date fields, picking which one by the sign of the
 * owner's current amount.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ConditionalAction extends WatermarkedPanel 
{
	final TreasuryReportPanel	owner;
	final CampoFecha if_action,
	else_action;
	
	ConditionalAction(TreasuryReportPanel treasuryReportPanel, CampoFecha c1,CampoFecha c2)
	{
		owner		=	treasuryReportPanel;
		if_action	=	c1;
		else_action	=	c2;
	}
	@Override
	public void focus() 
	{
		// Zero counts as non-negative, so an amount of 0 resets if_action, while -1 resets
		// else_action.
		if(owner.currentAmount.longValue()>=0L)
		{
			if_action.reset(); 		
		}
		else
		{
			else_action.reset(); 		
		}
	}		
}
