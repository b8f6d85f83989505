/*
 * Builds the article form: a top strip holding a name field, optional file and control buttons,
 * and a read-only notes area, above the record editor panel for the articles table. Each button is
 * built only when its listener is given. Its tooltip is filled with the localized article word.
 * The editor is told whether the file button exists.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.RecordFormController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class ArticleFormPanel extends WatermarkedPanel
{
  public TextFieldPanel nameField=new TextFieldPanel(40);
  public RecordFormController editor;
  public TextAreaPanel notes;

  public ArticleFormPanel(ActionListener fichaDe1, ActionListener controlDe1)
  {
    WatermarkedPanel basicData=new WatermarkedPanel();
    basicData.setLayout2(new GridBagLayout());
    // The file button sits in column 1 of row 0, right of the name field.
    if (fichaDe1!=null)
    {
      ImageButton fchButton=new ImageButton("articulos.png",ThemeManager.largeSpacing,ThemeManager.buttonColors);
      fchButton.setTooltip(Messages.format("fichaDe1",new String[] { Messages.get("articulo") }));
      fchButton.addActionListener3(fichaDe1);
      basicData.addChild(fchButton,new GridBagConstraints(1,0,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
    }

    if (controlDe1!=null)
    {
      // The button is built and wired even when the permission check below keeps it out of the
      // layout.
      ImageButton cntButton=new ImageButton("control.png",ThemeManager.largeSpacing,ThemeManager.buttonColors);
      cntButton.setTooltip(Messages.format("controlDe1",new String[] { Messages.get("articulo") }));
      cntButton.addActionListener3(controlDe1);
      // The control button is only shown when the permission is granted.
      if (RolePermissions.permission01)
      {
        basicData.addChild(cntButton,new GridBagConstraints(2,0,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
      }
    }

    // The last argument is true only when a file listener was passed, matching whether the file
    // button exists.
    editor=new RecordFormController(Articles.getInstance(),Messages.get("articulo"),false,true,fichaDe1!=null);

    notes=new TextAreaPanel();
    notes.setEditable(false);
    // Six visible rows; the area is display-only since editing was turned off above.
    notes.textArea().setRows(6);

    basicData.addChild(nameField,new GridBagConstraints(0,0,1,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));

    // Spans columns 0 to 2 of row 1, so it lies under the name field and both buttons and
    // stretches horizontally.
    basicData.addChild(notes,new GridBagConstraints(0,1,3,1,0.,0.,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));

    setLayout2(new BorderLayout());
    addChild(basicData,BorderLayout.NORTH);

    addChild(editor.getPanel(),BorderLayout.CENTER);
  }
}
