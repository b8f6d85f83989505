/*
 * Panel whose focus() hook clears a linked code search field by calling its reset(), while also
 * holding a reference to the owning treasury report panel.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CommitAction extends WatermarkedPanel 
{
	final TreasuryReportPanel owner;
	final CodeSearchPanel target;
	CommitAction(TreasuryReportPanel treasuryReportPanel, CodeSearchPanel obj)
	{
		owner	=	treasuryReportPanel;
		target	=	obj;
	}
	@Override
	public void focus() 
	{
		target.reset();
	}
}
