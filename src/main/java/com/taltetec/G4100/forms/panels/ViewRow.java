/*
 * Builds a row with a DataTextField and a view button in a ButtonBarPanel, plus read-aloud items
 * on the label popup and the field's context menu. When the column's lookup filter is an
 * attachment table, the button shows that table's listing, filtered on its auxiliary field by the
 * field's value.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.ui.field.DataTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.util.Vector;

public class ViewRow extends BasePanel
{
  public ViewRow(final FilterCondition fc)
  {
    labels.add(new HelpLabel(fc));
    controls.add(new DataTextField(fc));
    ButtonBarPanel buttonPanel = new ButtonBarPanel();
    buttonPanel.add(controls.lastElement().getComponent());
    ImageButton button = new ImageButton("ver.png", ThemeManager.smallSpacing);
    button.setTooltip(Messages.get("ver"));
    button.addClickListener(e -> {
      // fc.column must be a LookupField for this cast. When its filter is not an
      // AttachmentBaseTable, the click does nothing.
      if(((LookupField) fc.column).filter instanceof AttachmentBaseTable)
      {
        Vector<FilterNode> xFilter = new Vector<>();
        // The filter has one node: the table's auxiliary field with the first control's value, and
        // 5 as the third argument.
        xFilter.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) ((LookupField) fc.column).filter).getAuxiliaryField()), controls.firstElement().getValue(), 5));
        // The same table must also be a Section for this cast.
        MenuActions.showListing((Section) ((LookupField) fc.column).filter, xFilter);
      }
    });
    buttonPanel.add(button);
    components.add(buttonPanel);

    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }
}
