package com.taltetec.G4100.report;

import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.element.ReportLayout;
import com.taltetec.G4100.report.config.ValueCache;
import com.taltetec.G4100.report.data.DatabaseSession;
import com.taltetec.G4100.report.text.Messages;
import com.taltetec.G4100.report.ui.field.CampoFecha;
import com.taltetec.G4100.report.ui.field.IntegerField;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Vector;
import javax.swing.ButtonGroup;

public class ReportBuilder
{
  public static PageFormat pageFormat;

  public static ReportLayout createPrintSettings(String title, Vector childLabels, Vector children)
  {
    Vector paper = new Vector();
    paper.add("A3");
    paper.add("A4");
    paper.add("A5");
    paper.add("A6");
    paper.add(Messages.get("tique"));

    ComboField cPaper = new ComboField();
    cPaper.addItems(paper);
    // papel_impresion is stored as an index into paper, so reordering that list changes what saved
    // values mean.
    cPaper.setSelectedIndex(((Integer)ValueCache.getByName("papel_impresion").getValue()).intValue());

    RadioButtonField lVertical = new RadioButtonField(Messages.get("vertical"));
    RadioButtonField lHorizontal = new RadioButtonField(Messages.get("horizontal"));

    ButtonGroup verticalHorizontal = new ButtonGroup();
    verticalHorizontal.add(lVertical.getRadioButton());
    verticalHorizontal.add(lHorizontal.getRadioButton());

    // A stored 1 means vertical and any other value means horizontal. Line 221 writes back 1 or 2.
    if (((Integer)ValueCache.getByName("orientacion_impresion").getValue()).intValue() == 1)
      lVertical.setSelected(true);
    else {
      lHorizontal.setSelected(true);
    }
    IntegerField iWidth = new IntegerField(3);
    iWidth.setValue(ValueCache.getByName("ancho_impresion"));

    IntegerField iSize = new IntegerField(2);
    iSize.setValue(ValueCache.getByName("tamanio_fuente_impresion"));

    TextFieldPanel tTitle = new TextFieldPanel(50);
    tTitle.setText(title);

    CampoFecha dDate = new CampoFecha();
    dDate.setValue(new CalendarDate(true));

    CheckBoxPanel expand = new CheckBoxPanel(Messages.get("expandirLineas"));
    expand.setChecked(((Boolean)ValueCache.getByName("expandir_impresion").getValue()).booleanValue());

    WatermarkedPanel formPanel = new WatermarkedPanel();
    formPanel.applyLayout(new GridBagLayout());

    formPanel.addChild(new HelpLabel(Messages.get("papel")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 0, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(cPaper, new GridBagConstraints(1, 0, 2, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(lVertical, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(lHorizontal, new GridBagConstraints(4, 0, 1, 1, 1.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(iWidth.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel("mm"), new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("fuente")), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(iSize.getInput(), new GridBagConstraints(1, 2, 2, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(expand, new GridBagConstraints(3, 2, 2, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("titulo")), new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 13, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(tTitle, new GridBagConstraints(1, 3, 4, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("fecha")), new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 13, 0, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(dDate.getInput(), new GridBagConstraints(1, 4, 4, 1, 0.0D, 0.0D, 17, 0, ThemeManager.smallInsets, 0, 0));

    Vector rows = new Vector();
    Vector columns = new Vector();

    // Grid rows 0 to 4 hold the fixed fields, so the check boxes start at row 5. Each parent is
    // followed by its children, which get a deeper left inset.
    int row = 5;
    for (int i = 0; i < childLabels.size(); i++) {
      rows.add(new CheckBoxPanel((String)childLabels.elementAt(i)));
      ((CheckBoxPanel)rows.lastElement()).setChecked(true);
      formPanel.addChild((ComponentPanel)rows.lastElement(), new GridBagConstraints(0, row++, 3, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 10, 5, 5), 0, 0));

      // The loop index is copied into j because the lambda needs an effectively final value.
      int j = i;
      // a parent check box checks and enables or disables all of its child check boxes
      ((CheckBoxPanel)rows.lastElement()).addActionListener(e -> {
        // The listener reads columns.elementAt(j) only on a click. By then line 120 has already
        // added that entry, even though the entry is added after the listener is registered.
        for (int k = 0; k < ((Vector)columns.elementAt(j)).size(); k++)
        {
          ((CheckBoxPanel)((Vector)columns.elementAt(j)).elementAt(k)).setChecked(((CheckBoxPanel)rows.elementAt(j)).isChecked());
          ((CheckBoxPanel)((Vector)columns.elementAt(j)).elementAt(k)).setFieldEnabled(((CheckBoxPanel)rows.elementAt(j)).isChecked());
        }
      });
      columns.add(new Vector());

      // children must be parallel to childLabels, with one Vector per parent. Each child entry is
      // itself a Vector whose first element is the label.
      for (int k = 0; k < ((Vector)children.elementAt(i)).size(); k++) {
        ((Vector)columns.lastElement()).add(new CheckBoxPanel((String)((Vector)((Vector)children.elementAt(i)).elementAt(k)).firstElement()));
        ((CheckBoxPanel)((Vector)columns.lastElement()).lastElement()).setChecked(true);
        formPanel.addChild((ComponentPanel)((Vector)columns.lastElement()).lastElement(), new GridBagConstraints(0, row++, 3, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 30, 5, 5), 0, 0));
      }
    }

    // the width field applies only to tickets, the orientation only to sheets
    ActionListener papelCambiado = event -> {
      // Index 4 is the ticket entry, the fifth item added to paper. The paper list order must stay
      // in step with this check, with the switch below and with the stored papel_impresion index.
      boolean tique = cPaper.getSelectedIndex() == 4;
      iWidth.setFieldEnabled(tique);

      lVertical.setFieldEnabled(!tique);
      lHorizontal.setFieldEnabled(!tique);
    };
    cPaper.addActionListener(papelCambiado);

    // Runs the listener once so the enabled state matches the preselected paper before the dialog
    // shows. The event argument is never read, so null is accepted.
    papelCambiado.actionPerformed(null);

    // Any answer other than 0 returns null before any setting is saved.
    if (Dialogs.confirmMessageIn(formPanel, Messages.get("impresionAutomatica")) != 0)
      return null;
    ReportLayout layout = new ReportLayout();
    // layout.rows and layout.columns mirror the check box structure: one flag per parent and one
    // list of flags per parent.
    for (int i = 0; i < rows.size(); i++) {
      layout.rows.add(Boolean.valueOf(((CheckBoxPanel)rows.elementAt(i)).isChecked()));

      layout.columns.add(new Vector());

      for (int j = 0; j < ((Vector)columns.elementAt(i)).size(); j++) {
        ((Vector)layout.columns.lastElement()).add(Boolean.valueOf(((CheckBoxPanel)((Vector)columns.elementAt(i)).elementAt(j)).isChecked()));
      }
    }
    // page sizes in pixels at 300 dpi
    switch (cPaper.getSelectedIndex()) {
    case 0:
      if (lVertical.isSelected()) {
        layout.width = 3508;
        layout.height = 4960;
      }
      else {
        layout.width = 4960;
        layout.height = 3508;
      }

      break;
    // Index 1 (A4) has no case of its own and is handled by this default, as is any other index.
    default:
      if (lVertical.isSelected()) {
        layout.width = 2480;
        layout.height = 3508;
      }
      else {
        layout.width = 3508;
        layout.height = 2480;
      }

      break;
    case 2:
      if (lVertical.isSelected()) {
        layout.width = 1754;
        layout.height = 2480;
      }
      else {
        layout.width = 2480;
        layout.height = 1754;
      }

      break;
    case 3:
      if (lVertical.isSelected()) {
        layout.width = 1240;
        layout.height = 1754;
      }
      else {
        layout.width = 1754;
        layout.height = 1240;
      }

      break;
    case 4:
      // millimetres to pixels at 300 dpi; a ticket has no fixed height
      layout.width = ((int)Math.round(iWidth.readNumber().getInteger().intValue() * 11.811D));
      layout.height = 0;
    }

    // margin takes the value typed in the font size field. The same value is saved as
    // tamanio_fuente_impresion below.
    layout.margin = iSize.readNumber().getInteger();

    // landscape takes the expand lines check box, which is saved as expandir_impresion.
    layout.landscape = expand.isChecked();

    // Each setting is saved with a four-slot vector: null, the chosen value, null, then a fixed
    // value specific to that setting. After removeRecords, the cached entry for that key is
    // invalidated.
    Vector k = new Vector();

    k.add(null);
    k.add(new IntValue(cPaper.getSelectedIndex()));
    k.add(null);
    k.add(new IntValue(1));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("papel_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("papel_impresion"));

    k = new Vector();

    k.add(null);
    k.add(new IntValue(lVertical.isSelected() ? 1 : 2));
    k.add(null);
    k.add(new IntValue(1));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("orientacion_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("orientacion_impresion"));

    k = new Vector();

    k.add(null);
    // The width is saved even when the paper is not a ticket and the field is disabled.
    k.add(iWidth.readNumber());
    k.add(null);
    k.add(new IntValue(80));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("ancho_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("ancho_impresion"));

    k = new Vector();

    k.add(null);
    k.add(new IntValue(layout.margin));
    k.add(null);
    k.add(new IntValue(6));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("tamanio_fuente_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("tamanio_fuente_impresion"));

    k = new Vector();

    k.add(null);
    k.add(new BooleanValue(expand.isChecked()));
    k.add(null);
    k.add(new BooleanValue(true));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("expandir_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("expandir_impresion"));

    layout.header = dDate.getDate();

    layout.title = tTitle.getText();

    return layout;
  }

}
