package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tasks2.LineTask;
import com.taltetec.G4100.tasks2.Menu;
import com.taltetec.G4100.tasks2.Page;
import com.taltetec.G4100.tasks2.Task;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.PagedWizardPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

/**
 * Moves through the pages in model.items. step is the index of the page currently shown.
 */
public class WizardController {
	public Menu model;
	/** index of current step */
	int step = 0;
	PagedWizardPanel view;
	ProgressDialog progressDialog;

	public WizardController(Menu model) {
		this.model = model;
		initView();
	}

	private void initView() {
		view = new PagedWizardPanel(this);
		showCurrentStep();
	}

	public void goBack() {
		step--;
		showCurrentStep();
	}

	public void finishStep() {
		// Call unload on the current page.
		Page page = (Page) model.items.elementAt(step);
		page.unload();
	}

	/**
	 * Refreshes the page being left and runs its tasks, each with its inputs filled just before. It then moves
	 * one page on, or jumps to the index of a matching LineTask.
	 */
	public void goNext() {
		progressDialog = null;
		// Call refresh on the page that is being left.
		Page page = (Page) model.items.elementAt(step);
		page.refresh();
		Vector tasks = page.children;
		int priority = 0;
		for (Task task : (Vector<Task>) tasks) {
			priority += task.priority;
		}
		// A progress dialog is shown only when the summed priority is at least 1000. Otherwise
		// each task runs with a null dialog.
		if (priority >= 1000) {
			progressDialog = new ProgressDialog(Messages.get("trabajando"),
					true, false);
			progressDialog.setProgress(tasks.size());
			progressDialog.showDialog();
		}
		Vector deferredTasks = new Vector();
		for (Task task : (Vector<Task>) tasks) {
			if (progressDialog != null)
				progressDialog.advance(0);
			// Each task's inputs are read just before it runs, so a task may read the result of one
			// that ran before it on the same page.
			for (int i = 0; i < task.ints.size(); i++) {
				// A negative index leaves that result unchanged. When both a source page and a
				// source task are set, the task's value wins because it is written second.
				if ((Integer) task.ints.elementAt(i) >= 0) {
					if (task.sources.elementAt(i) != null) {
						task.results.setElementAt(((Page) task.sources.elementAt(i)).getItems()
								.elementAt((Integer) task.ints.elementAt(i)), i);
					}
					if (task.sourceTasks.elementAt(i) != null) {
						task.results.setElementAt(((Task) task.sourceTasks.elementAt(i)).newList()
								.elementAt((Integer) task.ints.elementAt(i)), i);
					}
				}
			}
			// LineTasks are not executed here. They are only checked afterwards to pick a jump
			// target.
			if (task instanceof LineTask) {
				deferredTasks.add((LineTask) task);
			} else {
				task.execute(progressDialog);
			}
			if (progressDialog != null)
				progressDialog.reset();
		}
		if (progressDialog != null)
			progressDialog.close();
		step++;
		if (deferredTasks.size() > 0) {
			for (LineTask task : (Vector<LineTask>) deferredTasks) {
				// The first LineTask whose result 0 equals its value sets the next step. Any later
				// matches are ignored.
				if (((Value) task.results.elementAt(0)).equals(task.value)) {
					step = task.index;
					break;
				}
			}
		}
		showCurrentStep();
	}

	// Display the current page.
	public void showCurrentStep() {
		view.previousButton.setVisible2(step > 0);
		// Past the last page, the frame and the finish message are shown and no page is displayed.
		if (step >= model.items.size()) {
			MenuActions.showFrameOf(view);
			Dialogs.showInfo(Messages.get("elAsistenteHaTerminado"));
			return;
		}
		// Get the page for the current step
		Page page = (Page) model.items.elementAt(step);
		view.showPage(page.getComponent(), step);
	}

	public WatermarkedPanel getView() {
		return view;
	}
}
