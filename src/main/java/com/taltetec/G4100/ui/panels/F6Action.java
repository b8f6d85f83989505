/*
 * Swing action bound to F6 by the article panel that saves the report editor; the stored panel is
 * unused.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.layout.editor.ReportEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F6Action extends AbstractAction
{
  final ArticlePanel panel;
  final ReportEditor app;

  F6Action(ArticlePanel panel,ReportEditor app)
  {
    this.panel=panel;
    this.app=app;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    app.save();
  }
}
