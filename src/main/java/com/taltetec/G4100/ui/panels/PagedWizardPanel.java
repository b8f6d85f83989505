/*
 * Frames a multi-page wizard. A navigation strip on top holds back, reload and next buttons plus a
 * step label, and a centre slot is swapped by showPage to whichever page panel is passed in. The
 * buttons call goBack, finishStep and goNext on the WizardController. Page choice and order stay
 * with the caller, and the label's total is read from navigator.model.items.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.WizardController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class PagedWizardPanel extends WatermarkedPanel
{
  /**
   * currentPanel is the page now in the centre; it is null before the first showPage call.
   */
  WatermarkedPanel contentPanel, currentPanel = null;
  public ImageButton previousButton, reloadButton, nextButton;
  WizardController navigator;
  
  public ColoredLabel stepLabel;

  public PagedWizardPanel(WizardController controller)
  {
    super();
    
    getPanel().setPreferredSize(new Dimension(800, 600));

    this.navigator = controller;
    contentPanel = new WatermarkedPanel();

    previousButton = new ImageButton("anterior.png", ThemeManager.largeSpacing);
    previousButton.addActionListener3(e -> {
      controller.goBack();
    });

    reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
    reloadButton.addActionListener3(e -> {
      controller.finishStep();
    });

    nextButton = new ImageButton("siguiente.png", ThemeManager.largeSpacing);
    nextButton.addActionListener3(e -> {
      controller.goNext();
    });

    contentPanel.setLayout2(new GridBagLayout());

    // All three buttons share cell 0,0 with fill NONE, so only their anchors, WEST, CENTER and
    // EAST, spread them to the left, middle and right of the row.
    contentPanel.addChild(previousButton, new GridBagConstraints(
        0, 0, 1, 1,
        1.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        ThemeManager.smallInsets,
        0, 0));

    contentPanel.addChild(reloadButton, new GridBagConstraints(
        0, 0, 1, 1,
        0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        ThemeManager.smallInsets,
        0, 0));

    contentPanel.addChild(nextButton, new GridBagConstraints(
        0, 0, 1, 1,
        1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        ThemeManager.smallInsets,
        0, 0));

    // The page count is read here, so navigator.model.items must already be filled, or the label
    // shows 0 pages until the first showPage.
    stepLabel = new ColoredLabel(Messages.format("paso1De2", new String[] {"1",
        String.valueOf(navigator.model.items.size())}));
    // Spanning three columns puts the step label on its own row below the buttons.
    contentPanel.addChild(stepLabel, new GridBagConstraints(
        0, 1, 3, 1,
        1.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        ThemeManager.smallInsets,
        0, 0));

    setLayout2(new BorderLayout());

    addChild(contentPanel, BorderLayout.NORTH);
  }

  public void showPage(WatermarkedPanel page, int index)
  {
    // Removing the previous page first keeps a single page in CENTER; the first call only adds.
    if (currentPanel != null)
    {
      removeChild(currentPanel);
    }

    currentPanel = page;
    addChild(currentPanel, BorderLayout.CENTER);
    
    // Update step indicator
    stepLabel.setText(Messages.format("paso1De2", new String[] {String.valueOf(index + 1),
        String.valueOf(navigator.model.items.size())}));
    
    // The index is zero-based, so index 2 with 5 items shows step 3 of 5. updateUI then makes
    // Swing lay out and repaint the panel after the swap.
    getPanel().updateUI();
  }
}
