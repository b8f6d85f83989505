/*
 * Builds a document preview screen with three parts: a toolbar of image buttons, a copies section
 * that starts hidden, and a scrollable ImageZoomPanel filling the center. Most button handlers
 * just forward to the shared PrintPreviewController, so this panel keeps no print or paging state.
 * The copy and fit buttons act on this panel's own components: one toggles the copies section, the
 * other switches the zoom view's fit mode. openFile and reload work directly on the zoom view.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.print.PrintPreviewController;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

public class DocumentToolbarPanel extends WatermarkedPanel {
  ToolBarPanel toolBar;
  ImageButton printButton;
  ImageButton exportButton;
  ImageButton previousButton;
  ImageButton nextButton;
  ImageButton firstButton;
  ImageButton lastButton;
  ImageButton runButton;
  ImageButton newButton;
  ImageButton fitButton;
  ImageButton documentManagementButton;
  public ImageButton emailButton;
  public ImageButton copyButton;
  public HelpLabel spacerLabel;
  public ColoredLabel titleField;
  public WatermarkedPanel spacerPanel;
  WatermarkedPanel copiesPanel;
  /**
   * Initialized at declaration, so the view exists before any constructor code or button handler
   * refers to it.
   */
  ImageZoomPanel documentView = new ImageZoomPanel();
  /**
   * Alias of this instance, used inside the copy button's handler to reach getPanel().
   */
  DocumentToolbarPanel self = this;

  public DocumentToolbarPanel(PrintPreviewController controller) {
    this.toolBar = new ToolBarPanel(0);

    this.printButton = new ImageButton("imprimir.png", ThemeManager.largeSpacing);
    this.printButton.setTooltip(Messages.get("imprimir"));
    this.printButton.addActionListener3(event -> controller.printDocument());

    this.exportButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
    // Unlike the other tooltips, this one is a fixed literal rather than a localized message.
    this.exportButton.setTooltip("PDF");
    this.exportButton.addActionListener3(event -> controller.saveAsPdf());

    this.emailButton = new ImageButton("email.png", ThemeManager.largeSpacing);
    this.emailButton.setTooltip(Messages.get("email"));
    this.emailButton.addActionListener3(event -> controller.addAttachments());

    this.documentManagementButton = new ImageButton("gestion-documental.png", ThemeManager.largeSpacing);
    this.documentManagementButton.setTooltip(Messages.get("gestionDocumental"));
    this.documentManagementButton.addActionListener3(event -> controller.sendPdfByMail());

    this.previousButton = new ImageButton("anterior.png", ThemeManager.largeSpacing);
    this.previousButton.addActionListener3(event -> controller.goToPreviousPage());

    this.nextButton = new ImageButton("siguiente.png", ThemeManager.largeSpacing);
    this.nextButton.addActionListener3(event -> controller.loadNextPage());

    this.firstButton = new ImageButton("primero.png", ThemeManager.largeSpacing);
    this.firstButton.addActionListener3(event -> controller.goToFirstPage());

    this.lastButton = new ImageButton("ultimo.png", ThemeManager.largeSpacing);
    this.lastButton.addActionListener3(event -> controller.goToLastPage());

    this.copyButton = new ImageButton("duplicar.png", ThemeManager.largeSpacing);
    // Handler reads copiesPanel when clicked, not when this lambda is created, so it works even
    // though copiesPanel is assigned further down in the constructor.
    this.copyButton.addActionListener3(event -> {
      this.copiesPanel.setVisible2(!this.copiesPanel.isVisible2());
      // Refreshes the UI so the layout takes the shown or hidden copies section into account right
      // away.
      self.getPanel().updateUI();
      // The controller's last row is refreshed only when the section has just become visible, not
      // when it is hidden.
      if (this.copiesPanel.isVisible2()) {
        controller.refreshLastRow();
      }
    });
    this.copyButton.setTooltip(Messages.get("copias"));

    this.fitButton = new ImageButton("cuadro.png", ThemeManager.largeSpacing);
    this.fitButton.addActionListener3(event -> this.documentView.toggleFit());
    this.fitButton.setTooltip(Messages.get("ajustar"));

    // Empty label between the previous and next buttons; it is public so code outside this class
    // can change its text.
    this.spacerLabel = new HelpLabel("");
    this.titleField = new ColoredLabel("");

    // Outer layout puts the toolbar and copies section in a single NORTH block and the scrolled
    // zoom view in CENTER, so extra space goes to the document.
    setLayout2(new BorderLayout());
    this.toolBar.addChild(this.printButton);
    this.toolBar.addChild(this.exportButton);
    this.toolBar.addChild(this.emailButton);
    this.toolBar.addChild(this.documentManagementButton);
    this.toolBar.addSeparator();
    this.toolBar.addChild(this.firstButton);
    this.toolBar.addChild(this.previousButton);
    this.toolBar.addChild(this.spacerLabel);
    this.toolBar.addChild(this.nextButton);
    this.toolBar.addChild(this.lastButton);
    this.toolBar.addSeparator();
    this.toolBar.addChild(this.copyButton);
    this.toolBar.addSeparator();
    this.toolBar.addChild(this.fitButton);
    this.toolBar.addSeparator();
    this.toolBar.addChild(this.titleField);
    this.spacerPanel = new WatermarkedPanel();
    this.spacerPanel.setLayout2(new GridBagLayout());
    // Empty label at row 9999 with vertical weight 1.0 takes up the spare height, so any rows
    // added above it stay at the top.
    this.spacerPanel.addChild(new HelpLabel(""), new GridBagConstraints(0, 9999, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    WatermarkedPanel runPanel = new WatermarkedPanel();
    runPanel.setLayout2(new GridBagLayout());

    // runPanel is a narrow column: the run button sits in row 0 and the new-row button in row 1.
    this.runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
    this.runButton.addActionListener3(event -> controller.reset());
    runPanel.addChild(this.runButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    this.newButton = new ImageButton("nuevo.png", ThemeManager.largeSpacing);
    this.newButton.addActionListener3(event -> controller.addRow());
    runPanel.addChild(this.newButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    ScrollPanel copyScroll = new ScrollPanel(this.spacerPanel);

    this.copiesPanel = new WatermarkedPanel();
    // Requested size is 100 wide by ten toolbar heights tall.
    this.copiesPanel.setSize2(new Dimension(100, ThemeManager.toolbarHeight * 10));
    this.copiesPanel.setBorder2(new StyledTitledBorder(Messages.get("copias")));
    this.copiesPanel.setLayout2(new GridBagLayout());
    // Column 0 (run and new buttons) has no horizontal weight; column 1, the scrolled spacer
    // panel, takes all extra width and height through BOTH fill.
    this.copiesPanel.addChild(runPanel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.copiesPanel.addChild(copyScroll, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    WatermarkedPanel toolbars = new WatermarkedPanel();
    toolbars.setLayout2(new BorderLayout());
    toolbars.addChild(this.toolBar, BorderLayout.NORTH);
    toolbars.addChild(this.copiesPanel, BorderLayout.SOUTH);
    
    addChild(toolbars, BorderLayout.NORTH);
    addChild(new ScrollPanel(documentView), BorderLayout.CENTER);
    // Hidden only after it has been added, so the copy button's first click shows it.
    this.copiesPanel.setVisible2(false);
  }

  public void openFile(File f) {
    documentView.loadImage(f);
  }

  /**
   * Does not reread the file; it only calls toggleFit on the view, just as the fit button does.
   */
  public void reload() {
    documentView.toggleFit();
  }
}
