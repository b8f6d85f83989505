/*
 * Adds a communicate button to the context menu when email or SMS sending is permitted, and a
 * click on it opens a popup with one item per permitted channel. Each item finds the
 * GroupPersonTable rows linked to the first selected id and reads one PersonaTable column from
 * each row. It joins the texts with "; " and passes the result to MenuActions. The email item
 * reads PersonaTable field 11 and the SMS item reads field 9; the two handlers are otherwise the
 * same.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.GroupPersonTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class CommunicationActions extends ContextMenu {
  public CommunicationActions(AttachmentBaseTable table) {
    super(table);

    // With neither permission, no separator and no button are added. Each popup item is also gated
    // by its own permission.
    if(RolePermissions.emailSending || RolePermissions.smsSending) {
      ImageButton communicateButton = new ImageButton("comunicar.png", ThemeManager.largeSpacing);
      communicateButton.setTooltip(Messages.get("comunicar"));
      communicateButton.addActionListener3(actionEvent -> {
        // The popup opens in mode 1 or 3, but both items act only in mode 1 with a non-empty
        // selection, so choosing an item in mode 3 does nothing.
        if (mode == 1 || mode == 3) {
          PopupMenuPanel menu = new PopupMenuPanel();

          if (RolePermissions.emailSending) menu.addChild(new SmallActionMenuItem(IconLoader.load("email.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("email"), menuEvent -> {
            if(mode == 1 && selection != null && selection.size() > 0) {
              FilterList filter = new FilterList();

              filter.addCriterion((ListField) GroupPersonTable.getInstance().getField(1), true);

              LongValue lv = (LongValue) selection.firstElement();
              Vector oc2 = new Vector();
              // oc2 names the single column to read, so the first element of each result row is
              // that column's value, which the loop below relies on.
              oc2.add(new FilterCondition(PersonaTable.getInstance().getField(11), filter));
              Vector oc = new Vector();
              // oc pairs GroupPersonTable field 0 with the first selected id, so any further
              // selected ids are ignored.
              oc.add(new FilterNode(new FilterCondition(GroupPersonTable.getInstance().getField(0)), lv));
              Vector values = DatabaseSession.getInstance().select(GroupPersonTable.getInstance(), oc2, oc);

              if(values != null && values.size() > 0) {
                StringBuilder b = new StringBuilder();

                for(int i = 0; i < values.size(); i++) {
                    // For texts "a", "", "b" the buffer goes "a; ", then "a; ; " trimmed back to
                    // "a; ", then "a; b; ".
                    b.append(((Value) ((Vector) values.elementAt(i)).firstElement()).getText()).append("; ");

                    // an empty value leaves a doubled separator behind
                    if(b.toString().endsWith("; ; ")) b = new StringBuilder(b.substring(0, b.length() - 2));
                }

                // Drops the final "; ", so the example gives "a; b" and a single result "x" gives
                // "x".
                if(b.length() > 0) b = new StringBuilder(b.substring(0, b.length() - 2));

                MenuActions.sendEmailTo(new TextValue(b.toString()));
              }
            }
          }));

          // Same steps as the email item, but it reads PersonaTable field 9 and hands the list to
          // sendSmsTo.
          if (RolePermissions.smsSending) menu.addChild(new SmallActionMenuItem(IconLoader.load("sms.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("sms"), menuEvent -> {
            if(mode == 1 && selection != null && selection.size() > 0) {
              FilterList filter = new FilterList();

              filter.addCriterion((ListField) GroupPersonTable.getInstance().getField(1), true);

              LongValue lv = (LongValue) selection.firstElement();
              Vector oc2 = new Vector();
              oc2.add(new FilterCondition(PersonaTable.getInstance().getField(9), filter));
              Vector oc = new Vector();
              oc.add(new FilterNode(new FilterCondition(GroupPersonTable.getInstance().getField(0)), lv));
              Vector values = DatabaseSession.getInstance().select(GroupPersonTable.getInstance(), oc2, oc);

              if(values != null && values.size() > 0) {
                StringBuilder b = new StringBuilder();

                for(int i = 0; i < values.size(); i++) {
                    b.append(((Value) ((Vector) values.elementAt(i)).firstElement()).getText()).append("; ");

                    if(b.toString().endsWith("; ; ")) b = new StringBuilder(b.substring(0, b.length() - 2));
                }

                if(b.length() > 0) b = new StringBuilder(b.substring(0, b.length() - 2));

                MenuActions.sendSmsTo(new TextValue(b.toString()));
              }
            }
          }));

          menu.showAt(communicateButton, 10, 10);
        }
      });

      this.getPanelLayout().addSeparator();
      this.getPanelLayout().addButton(communicateButton);
    }
  }
}
