/*
 * Builds the image resize form and, if the user confirms it, starts a background ResizeTask that
 * does the work. The form gathers which tables to process, the target width and height taken from
 * cached settings, an output format, one of three fit modes and a no-enlarge option. The controls
 * themselves, not copies of their values, are handed to the task, which reads them after the form
 * has closed. The progress dialog shown here is closed by the task once it has finished collecting
 * records.
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

public class ResizeDialog
{
	/**
	 * Runs on the caller's thread and returns as soon as the task is started, without waiting for
	 * it.
	 */
	public static void showResizeDialog()
	{
		WatermarkedPanel mainPanel = new WatermarkedPanel();

		// Only articlesBox starts checked; the other four tables must be ticked by the user.
		CheckBoxPanel articlesBox = new CheckBoxPanel(Messages.get("articulos"));
		CheckBoxPanel familiesBox = new CheckBoxPanel(Messages.get("familias"));
		CheckBoxPanel peopleBox = new CheckBoxPanel(Messages.get("personas"));
		CheckBoxPanel brandsBox = new CheckBoxPanel(Messages.get("marcas"));
		CheckBoxPanel finishesBox = new CheckBoxPanel(Messages.get("acabados"));
		WatermarkedPanel tablesPanel = new WatermarkedPanel();
		tablesPanel.addChild(new StyledTitledBorder(Messages.get("tablas")));
		tablesPanel.addChild(articlesBox);
		tablesPanel.addChild(familiesBox);
		tablesPanel.addChild(peopleBox);
		tablesPanel.addChild(brandsBox);
		tablesPanel.addChild(finishesBox);
		articlesBox.setChecked(true);

		// The defaults come from the cached ancho_imagenes and alto_imagenes values, which must be
		// non-null Integers for the cast and unboxing to succeed.
		int width = (Integer)ValueCache.getByName("ancho_imagenes").getValue();
		int height = (Integer)ValueCache.getByName("alto_imagenes").getValue();
		IntegerField widthInput = new IntegerField(4);
		IntegerField heightInput = new IntegerField(4);
		widthInput.setValue2(new IntValue(width));
		heightInput.setValue2(new IntValue(height));

		RadioButtonField respetarFormato = new RadioButtonField(Messages.get("respetarFormato"));
		RadioButtonField png = new RadioButtonField("PNG");
		RadioButtonField jpg = new RadioButtonField("JPG");
		RadioButtonField gif = new RadioButtonField("GIF");
		RadioButtonField webp= new RadioButtonField("WEBP");
		// Grouping makes the five format choices exclusive, with respetarFormato as the default;
		// the task reacts only to the four named formats, so that choice leaves the format unset.
		ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(respetarFormato.getRadioButton());
		formatGroup.add(png.getRadioButton());
		formatGroup.add(jpg.getRadioButton());
		formatGroup.add(gif.getRadioButton());
		formatGroup.add(webp.getRadioButton());
		respetarFormato.setSelected2(true);

		RadioButtonField recortar = new RadioButtonField(Messages.get("recortar"));
		RadioButtonField rellenar = new RadioButtonField(Messages.get("rellenar"));
		RadioButtonField ajustar = new RadioButtonField(Messages.get("ajustar"));
		// Exactly one of the three fit modes is selected at a time, ajustar by default. The task
		// maps recortar to 0, rellenar to 1 and anything else to 2, which is why ajustar itself is
		// never passed on.
		ButtonGroup cropGroup = new ButtonGroup();
		cropGroup.add(recortar.getRadioButton());
		cropGroup.add(rellenar.getRadioButton());
		cropGroup.add(ajustar.getRadioButton());
		ajustar.setSelected2(true);

		// noAmpliar starts checked, and the task reads its state for every image.
		CheckBoxPanel noAmpliar = new CheckBoxPanel(Messages.get("noAmpliar"));
		noAmpliar.setChecked(true);
		WatermarkedPanel size = new WatermarkedPanel();
		size.addChild(new StyledTitledBorder(Messages.get("tamano")));

		// Every control sits in row 0 of one GridBagLayout, from column 1 (the width label) to
		// column 13 (ajustar). The labels and the width field get weight 0, while the height field
		// and every later control get weight 1, so they share any extra width.
		size.setLayout2(new GridBagLayout());
		size.addChild(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(widthInput.getInput(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(new HelpLabel(Messages.get("alto")), new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(heightInput.getInput(), new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(respetarFormato, new GridBagConstraints(5, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(png, new GridBagConstraints(6, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(jpg, new GridBagConstraints(7, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(gif, new GridBagConstraints(8, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(webp, new GridBagConstraints(9, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(noAmpliar, new GridBagConstraints(10, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(recortar, new GridBagConstraints(11, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(rellenar, new GridBagConstraints(12, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		size.addChild(ajustar, new GridBagConstraints(13, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

		// The tables panel sits above the size panel, and both fill their cells with 2-pixel
		// insets.
		mainPanel.setLayout2(new GridBagLayout());
		mainPanel.addChild(tablesPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.addChild(size, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// Only a return value of 0 starts the work; any other answer discards the form.
		if(Dialogs.confirmMessageIn(mainPanel, Messages.get("redimensionar")) == 0)
		{
			// This dialog is passed to the task, which closes it before asking its own
			// confirmation.
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("redimensionar"), false, false);
			progressDialog.showDialog();

			// start runs the task on a new thread named Redimensionar0, so the queries and
			// resizing never block the caller.
			new ResizeTask("Redimensionar0", articlesBox, familiesBox, peopleBox, brandsBox, finishesBox, progressDialog, png, jpg, gif, webp, recortar, rellenar, widthInput, heightInput, noAmpliar).start();
		}
	}
}
