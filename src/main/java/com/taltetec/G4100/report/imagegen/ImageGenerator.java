/*
 * Lets the user generate images from a text prompt with AiClient and pick one of them. pickImage
 * builds a dialog with a prompt field, a count of one to four and one of three sizes. The run
 * button fetches images into the static generated list, and showImages lays them out in
 * panelPrincipal. Each image panel carries an ImageClickListener, which stores the clicked image
 * in the static estiloDiv; pickImage returns that value after Dialogs.showPanel comes back. The
 * three statics are shared with that listener, and generated keeps the last batch across calls.
 */
package com.taltetec.G4100.report.imagegen;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.access.AiClient;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class ImageGenerator {

    /**
     * The picked image, written by ImageClickListener and returned by pickImage; null means
     * nothing was picked.
     */
    static ImageValue estiloDiv = null;
    /**
     * The last batch from AiClient; it outlives a call, so a reopened dialog shows the previous
     * images at once.
     */
    static Vector generated = new Vector();
    /**
     * Grid of image panels, rebuilt on each pickImage call, so a click always refers to the grid
     * of the latest dialog.
     */
    static WatermarkedPanel panelPrincipal;


    public static ImageValue pickImage(String prompt) {

        // Cleared first so that a pick left over from an earlier dialog is not returned when this
        // one closes without a click.
        estiloDiv = null;

        panelPrincipal = new WatermarkedPanel();
        panelPrincipal.setLayout(new GridBagLayout());

        TextFieldPanel promptEdit = new TextFieldPanel(120);
        // Seeds the prompt with the translated text behind a fixed English prefix; the user can
        // edit it before running.
        promptEdit.setText("Photo of " + WebSearch.translateText(prompt, new LongValue(2L)));

        RadioButtonField quantityRadio1 = new RadioButtonField("1");
        RadioButtonField quantityRadio2 = new RadioButtonField("2");
        RadioButtonField quantityRadio3 = new RadioButtonField("3");
        RadioButtonField quantityRadio4 = new RadioButtonField("4");
        ButtonGroup quantityGroup = new ButtonGroup();
        quantityGroup.add(quantityRadio1.getButton());
        quantityGroup.add(quantityRadio2.getButton());
        quantityGroup.add(quantityRadio3.getButton());
        quantityGroup.add(quantityRadio4.getButton());
        // One image is the default count, matching the handler's fallback of 1 when no other radio
        // is selected.
        quantityRadio1.setSelected(true);
        WatermarkedPanel quantityPanel = new WatermarkedPanel();
        quantityPanel.add(quantityRadio1);
        quantityPanel.add(quantityRadio2);
        quantityPanel.add(quantityRadio3);
        quantityPanel.add(quantityRadio4);

        RadioButtonField sizeRadio1 = new RadioButtonField("256x256");
        RadioButtonField sizeRadio2 = new RadioButtonField("512x512");
        RadioButtonField sizeRadio3 = new RadioButtonField("1024x1024");

        ButtonGroup sizeGroup = new ButtonGroup();
        sizeGroup.add(sizeRadio1.getButton());
        sizeGroup.add(sizeRadio2.getButton());
        sizeGroup.add(sizeRadio3.getButton());
        // 512x512 is preselected, matching the size the handler keeps when neither of the other
        // two radios is on.
        sizeRadio2.setSelected(true);

        WatermarkedPanel sizePanel = new WatermarkedPanel();
        sizePanel.add(sizeRadio1);
        sizePanel.add(sizeRadio2);
        sizePanel.add(sizeRadio3);

        WatermarkedPanel parameterPanel = new WatermarkedPanel();
        parameterPanel.setBorder(new StyledTitledBorder(Messages.get("parametros")));
        parameterPanel.setLayout(new GridBagLayout());
        // Row 0 holds count and size side by side, with the size label set off by a wider left
        // inset. Row 1 lets the prompt span the three remaining columns and stretch horizontally.
        parameterPanel.add(new HelpLabel(Messages.get("cantidad")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        parameterPanel.add(quantityPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        parameterPanel.add(new HelpLabel(Messages.get("tamano")), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(5), ThemeManager.scale(45), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
        parameterPanel.add(sizePanel, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        parameterPanel.add(new HelpLabel(Messages.get("texto")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        parameterPanel.add(promptEdit, new GridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));

        ImageButton playButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
        playButton.setTooltip(Messages.get("ejecutar"));
        playButton.addActionListener3(e -> {

            // Reads the chosen count from the radio group; for example, the third radio gives 3.
            int quantity = 1;
            if (quantityRadio2.isSelected()) {
                quantity = 2;
            } else if (quantityRadio3.isSelected()) {
                quantity = 3;
            } else if (quantityRadio4.isSelected()) {
                quantity = 4;
            }

            String size = "512x512";
            if (sizeRadio1.isSelected()) {
                size = "256x256";
            } else if (sizeRadio3.isSelected()) {
                size = "1024x1024";
            }

            // GENERATES IMAGES
            generated = AiClient.generateImages(promptEdit.getText(), quantity, size);
            // Empties the grid before adding the new batch; otherwise the previous images would
            // stay alongside the new ones.
            panelPrincipal.removeAll();

            showImages(generated);

            panelPrincipal.getPanel().updateUI();
        });

        ToolBarPanel toolBar = new ToolBarPanel(0);
        toolBar.add(playButton);

        WatermarkedPanel operationsPanel = new WatermarkedPanel();
        operationsPanel.setLayout(new BorderLayout());
        operationsPanel.add(toolBar, BorderLayout.NORTH);
        operationsPanel.add(parameterPanel, BorderLayout.SOUTH);

        WatermarkedPanel masterPanel = new WatermarkedPanel();
        masterPanel.setPreferredSize(new Dimension(ThemeManager.scale(1000), ThemeManager.scale(700)));
        masterPanel.setLayout(new BorderLayout());
        masterPanel.add(operationsPanel, BorderLayout.NORTH);
        masterPanel.add(new ScrollPanel(panelPrincipal), BorderLayout.CENTER);

        // Shows the batch kept from an earlier call before the dialog opens.
        if (generated != null) {
            showImages(generated);
        }

        Dialogs.showPanel(masterPanel, Messages.get("generarConIA"));

        // Holds the image clicked while the dialog was up, or null if none was clicked.
        return estiloDiv;
    }


    /**
     * Places each image in a two-column grid, row by row, and attaches the listener that picks it.
     * The loop casts the elements to ImageValue, so the list must hold only ImageValue objects.
     */
    private static void showImages(Vector images) {


        int cols = 2;
        int index = 0;
        for (ImageValue image : (Vector<ImageValue>) images) {

            ImagePanel[] imagePanel = {new ImagePanel(image)};
            imagePanel[0].addMouseListener(new ImageClickListener(image));

            // Index 3 gives column 3 % 2 = 1 and row 3 / 2 = 1, the right cell of the second row.
            // Weights of 1 let every cell share the spare space.
            panelPrincipal.add(imagePanel[0], new GridBagConstraints(index % cols, index / cols, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            index++;
        }
    }
}
