/*
 * Runs the image resize job away from the calling thread, in two phases. First it queries each
 * table whose checkbox is ticked and gathers the distinct positive agent ids from the first column
 * of the result rows. It then closes the initial progress dialog and asks the user to confirm the
 * count. If confirmed, it reads format, fit mode, size and no-enlarge from the form's controls
 * and, for each agent, loads its image, resizes it with ImageResizer and writes it back, checking
 * for cancellation after every agent.
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Brand;
import com.taltetec.G4100.tables.FamilyImageTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.util.Vector;

/**
 * Holds the form's controls rather than their values, so each control's state is read only when
 * run reaches it.
 */
class ResizeTask extends Thread
{
	final CheckBoxPanel articlesBox;
	final CheckBoxPanel familiesBox;
	final CheckBoxPanel peopleBox;
	final CheckBoxPanel brandsBox;
	final CheckBoxPanel finishesBox;
	final ProgressDialog progressDialog;
	final RadioButtonField png;
	final RadioButtonField jpg;
	final RadioButtonField gif;
	final RadioButtonField webp;
	final RadioButtonField recortar;
	final RadioButtonField rellenar;
	final IntegerField widthInput;
	final IntegerField heightInput;
	final CheckBoxPanel noAmpliar;

	/**
	 * threadName becomes the thread's name; every other argument is stored as it is.
	 */
	ResizeTask(String threadName, CheckBoxPanel articlesBox, CheckBoxPanel familiesBox,	 CheckBoxPanel peopleBox, CheckBoxPanel brandsBox, CheckBoxPanel finishesBox,
			ProgressDialog progressDialog, RadioButtonField png, RadioButtonField jpg, RadioButtonField gif, RadioButtonField webp, RadioButtonField recortar,
			RadioButtonField rellenar, IntegerField widthInput, IntegerField heightInput, CheckBoxPanel noAmpliar)
	{
		super(threadName);
		this.articlesBox = articlesBox;
		this.familiesBox = familiesBox;
		this.peopleBox = peopleBox;
		this.brandsBox = brandsBox;
		this.finishesBox = finishesBox;
		this.progressDialog = progressDialog;
		this.png = png;
		this.jpg = jpg;
		this.gif = gif;
		this.webp = webp;
		this.recortar = recortar;
		this.rellenar = rellenar;
		this.widthInput = widthInput;
		this.heightInput = heightInput;
		this.noAmpliar = noAmpliar;
	}

	@Override
	public void run()
	{
		// Ordered list of ids to process; the contains checks below, which rely on the id type's
		// equality, keep each id once across all tables.
		Vector<LongValue> agents = new Vector<LongValue>();
		if(articlesBox.isChecked())
		{
			// Articles.
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			// The query is filtered by one condition built from column 8; the first column of each
			// returned row is taken as the agent id.
			conditions.add(new FilterCondition(Articles.getInstance().column(8)));
			@SuppressWarnings("unchecked")
			Vector<Vector> rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(Articles.getInstance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				// Ids of zero or less are skipped; the same rule applies to every table below.
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}

			// ArticleImage.
			conditions.clear();
			conditions.add(new FilterCondition(ArticleImage.instance().column(2)));
			rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(ArticleImage.instance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}
		}

		if(familiesBox.isChecked())
		{
			// Families.
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(FamilyTable.getInstance().column(12)));
			@SuppressWarnings("unchecked")
			Vector<Vector> rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(FamilyTable.getInstance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}

			// FamilyImageTable.
			conditions.clear();
			conditions.add(new FilterCondition(FamilyImageTable.instance().column(2)));
			rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(FamilyImageTable.instance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}
		}

		if(peopleBox.isChecked())
		{
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(PersonaTable.getInstance().column(24)));
			@SuppressWarnings("unchecked")
			Vector<Vector> rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(PersonaTable.getInstance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}
		}

		if(brandsBox.isChecked())
		{
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(Brand.getInstance().column(3)));
			@SuppressWarnings("unchecked")
			Vector<Vector> rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(Brand.getInstance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
			}
		}

		if(finishesBox.isChecked())
		{
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(Acabados.instance().column(5)));
			// Acabados gets two conditions and contributes ids from both the first and the second
			// column of each row, so one row can add up to two agents.
			conditions.add(new FilterCondition(Acabados.instance().column(6)));
			@SuppressWarnings("unchecked")
			Vector<Vector> rows = (Vector<Vector>) DatabaseSession.getInstance().queryOrdered(Acabados.instance(), conditions, new Vector(), 0, null, null, false);
			for(Vector row : rows)
			{
				if((Long)((Value)row.firstElement()).getValue() > 0L && !agents.contains(row.firstElement()))
					agents.add((LongValue)row.firstElement());
				if((Long)((Value)row.elementAt(1)).getValue() > 0L && !agents.contains(row.elementAt(1)))
					agents.add((LongValue)row.elementAt(1));
			}
		}

		// The collecting dialog is closed before the count is confirmed; if the user declines, run
		// ends without modifying anything.
		progressDialog.close();
		// The message is formatted with the number of collected ids; when none were collected the
		// count is 0 and, on confirming, the loop below does nothing.
		if(Dialogs.confirmMessage(Messages.format("seModificaran1FichasDeseasContinuar", new String[]{agents.size() + ""})) == 0) // Continuar?
		{
			// This local dialog shadows the field; setProgress receives the agent count before the
			// dialog is shown.
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("redimensionar"), false, true);
			progressDialog.setProgress(agents.size());
			progressDialog.showDialog();
			
			// Both the query and the update target column 0 of Images, so each agent's image is
			// fetched and written back through that one column.
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(Images.instance().column(0)));

			Vector modifiedColumns = new Vector();
			modifiedColumns.add(Images.instance().column(0));

			// imageFormat stays null when respetarFormato is selected, since none of the four
			// checks below match.
			String imageFormat = null;
			if(png.isSelected2())
				imageFormat = "png";
			if(jpg.isSelected2())
				imageFormat = "jpg";
			if(gif.isSelected2())
				imageFormat = "gif";
			if(webp.isSelected2())
				imageFormat = "webp";

			// The mode is passed to ImageResizer as 0, 1 or 2; with neither recortar nor rellenar
			// selected it is 2.
			int resizeMode;
			if(recortar.isSelected2())
				resizeMode = 0;
			else if(rellenar.isSelected2())
				resizeMode = 1;
			else
				resizeMode = 2;

			for(LongValue agent : agents)
			{
				// The first element of the returned row is the image to resize.
				@SuppressWarnings("unchecked")
				Vector<ImageValue> row = DatabaseSession.getInstance().queryByAgent(Images.instance(), conditions, agent);

				// A failure on one agent is printed and the loop moves on to the next, so one bad
				// image does not stop the job.
				try
				{
					// Width and height are read from the fields again on every iteration.
					ImageValue resizedImage = ImageResizer.resizeImageWithDialog(row.firstElement(), widthInput.readNumber().getInteger(), heightInput.readNumber().getInteger(),
							true, imageFormat, resizeMode, noAmpliar.isChecked());
					// The same row vector is refilled with only the resized image, so it lines up
					// with modifiedColumns for updateLinks.
					row.clear();
					row.add(resizedImage);
					DatabaseSession.getInstance().updateLinks(Images.instance(), agent, modifiedColumns, row);
				}
				catch(Exception e)
					{e.printStackTrace();}
				
				// reset runs after every agent, whether the resize succeeded or failed.
				// Cancellation is only checked here, so a cancel takes effect once the current
				// agent is done.
				progressDialog.reset();
				if(progressDialog.isCancelled())
				{
					progressDialog.close();
					return;
				}
			}
			// Closes the dialog after the last agent when nothing was cancelled.
			progressDialog.close();
		}
	}
}
