package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.layout.editor.ReportEditor;
import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Article view: toolbar on top, cell painter in the centre, tool selection on the right, watermark
 * on the left and dialog bar below.
 */
public class ArticlePanel extends WatermarkedPanel
{
  CellPainter painter;

  PreviewToolBar toolBar;
  ToolSelectionPanel toolSelection;


  public ArticlePanel(ReportEditor app, WatermarkedPanel dialogBar, VerticalMenuPanel watermark, GridListener listener)
  {
    sidebar=watermark;
    painter=new CellPainter(app.getModel(),listener,this);
    toolBar=new PreviewToolBar(app);
    toolSelection=new ToolSelectionPanel(app);

    setLayout2(new BorderLayout());
    addChild(toolBar,BorderLayout.NORTH);
    addChild(new ScrollPanel(painter),BorderLayout.CENTER);
    addChild(new ScrollPanel(toolSelection),BorderLayout.EAST);
    // Only the watermark is added without a ScrollPanel wrapper.
    addChild(watermark,BorderLayout.WEST);
    addChild(new ScrollPanel(dialogBar),BorderLayout.SOUTH);

    final String f6="F6";
    F6Action f6Action=new F6Action(this,app);
    KeyStroke F6=KeyStroke.getKeyStroke(f6);
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F6 save while focus is anywhere inside this panel.
    // The input map and the action map share the key "F6".
    getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(F6,f6);
    getPanel().getActionMap().put(f6,f6Action);

  }

  public CellPainter getPainter() { return painter; }

  public ToolSelectionPanel getToolSelection() { return toolSelection; }

  /** The band list on the left, which the editor expands after reloading the format. */
  VerticalMenuPanel sidebar;

  /** The designer's canvas, which the editor redraws after each change. */
  public CellPainter getForm() { return painter; }

  /** The band and element list on the left. */
  public VerticalMenuPanel getSidebar() { return sidebar; }
}
