package com.taltetec.G4100.report2;

import java.util.Vector;

import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.report.ReportBuilder;

/**
 * The multiple listing of a distribution report: one listing for each entry of the report's
 * filter selector, from the first up to the selected one, shown together in one preview. The
 * progress dialog counts one step per entry; cancelling it stops before the next entry. The
 * selector is left on the entry the user had chosen.
 */
class MultiplePrintThread extends Thread {

	final PivotReport report;
	final ProgressDialog progress;

	MultiplePrintThread(PivotReport report, String name, ProgressDialog progress) {
		super(name);
		this.report = report;
		this.progress = progress;
	}

	@Override
	public void run() {
		int selected = report.filterModel.getSelectedIndex();
		Vector<PrintLayout> layouts = new Vector<>();

		progress.display();
		try {
			for (int index = 0; index <= selected && !progress.isCancelled(); index++) {
				report.filterModel.selectIndex(index);
				report.refresh();

				PrintLayout layout = report.buildLayout(null);
				if (layout != null) {
					layouts.add(layout);
				}
				progress.step();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			report.filterModel.selectIndex(selected);
			report.refresh();
			progress.close();
		}

		if (!layouts.isEmpty() && !progress.isCancelled()) {
			ReportBuilder.showPreview(layouts.size(), index -> layouts.elementAt(index));
		}
	}
}
