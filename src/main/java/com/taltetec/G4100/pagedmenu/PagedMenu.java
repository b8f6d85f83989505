/*
 * Shows a drill-down popup menu with 20 entries per page. Three parallel stacks hold the state:
 * levels holds the entry vectors, offsets holds the first shown index for each level, and
 * breadcrumbs holds the labels of entered parents. PagedMenuClickHandler pushes onto all three
 * stacks, and the previous button pops them. Text in the search field narrows the current level to
 * labels containing all of its words. refresh recomputes the button states and the title and
 * repopulates the view, so it must run after any change to the stacks or the filter; setRoot must
 * run before show.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ToolbarPopup;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PagedMenu {
  Vector levels = new Vector();
  Vector offsets = new Vector();
  Vector breadcrumbs = new Vector();
  
  /**
   * filter is the current search text; lastFilter is the text applied by the last refresh, and the
   * next button and FilterDocumentListener compare against it.
   */
  String filter = "";
  String lastFilter = "";
  
  ToolbarPopup view;
  
  Thread worker = null;

  public PagedMenu(boolean toolbarIcons, Color foregroundColor, Color backgroundColor) {
    this(toolbarIcons, null, null, null, null, null, foregroundColor, backgroundColor);
  }

  public PagedMenu(boolean toolbarIcons, ActionListener onLoad, ActionListener onSave, ActionListener onList,
    ActionListener onGroup, ActionListener onTranslate, Color foregroundColor, Color backgroundColor) {
    view = new ToolbarPopup(toolbarIcons, onList != null, onGroup != null, onTranslate != null, foregroundColor, backgroundColor, new PagedMenuClickHandler(this));
    // Takes the first step that applies: go back one page, otherwise clear an applied filter,
    // otherwise leave a sub-level; for example, offset 40 becomes 20.
    view.previousButton.addActionListener(e -> {
      if ((Integer)offsets.lastElement() > 0) {
        int o = (Integer)offsets.lastElement();
        o -= 20;
        offsets.setElementAt(o, offsets.size() - 1);
        refresh();
      } else if (lastFilter.length() > 0) {
        filter = "";
        view.spacer.setText("");
        refresh();
      } else if (levels.size() > 1) {
        levels.removeElementAt(levels.size() - 1);
        offsets.removeElementAt(offsets.size() - 1);
        breadcrumbs.removeElementAt(breadcrumbs.size() - 1);
        refresh();
      }
    });
    // Counts the entries matching the applied filter; with 45 matches, offset 20 moves to 40
    // because 40 < 45, while at offset 40 nothing happens because 60 >= 45.
    view.nextButton.addActionListener(e -> {
      int numItems;
      if (lastFilter.isEmpty()) {
        numItems = ((Vector)levels.lastElement()).size();
      } else {
        numItems = 0;
        for (MenuItem i : (Vector<MenuItem>)levels.lastElement()) {
          if (TextUtils.containsAllWords(i.label, lastFilter)) {
            numItems++;
          }
        }
      }
      if ((Integer)offsets.lastElement() + 20 < numItems) {
        int o = (Integer)offsets.lastElement();
        o += 20;
        offsets.setElementAt(o, offsets.size() - 1);
        refresh();
      }
    });
    if (toolbarIcons) {
      view.loadButton.addActionListener(onLoad);
      view.saveButton.addActionListener(onSave);
      if (onList != null) {
        view.listButton.addActionListener(onList);
      }
      if (onGroup != null) {
        view.groupButton.addActionListener(onGroup);
      }
      if (onTranslate != null) {
        view.translateButton.addActionListener(onTranslate);
      }
    }
    view.spacer.addDocumentListener(new FilterDocumentListener(this));
  }
  
  /**
   * Replaces the level stack with items as its only level and pushes a zero offset for it.
   */
  public void setRoot(Vector items) {
    levels = new Vector();
    levels.add(items);
    offsets.add(0);
  }
  
  final void refresh() {
    int numItems;
    if (filter.isEmpty()) {
      numItems = ((Vector)levels.lastElement()).size();
    } else {
      numItems = 0;
      for (MenuItem i : (Vector<MenuItem>)levels.lastElement()) {
        if (TextUtils.containsAllWords(i.label, filter)) {
          numItems++;
        }
      }
    }
    // Enabled whenever one of the previous button's three branches would act.
    view.previousButton.setEnabled((Integer)offsets.lastElement() > 0 || !filter.isEmpty() || levels.size() > 1);
    view.nextButton.setEnabled((Integer)offsets.lastElement() + 20 < numItems);
    
    // title: breadcrumbs followed by "(page/pages)", 20 entries per page
    StringBuilder label = new StringBuilder();
    for (String s : (Vector<String>)breadcrumbs) {
      label.append(s).append(" - ");
    }
    if (label.length() > 0) {
      // Removes only the trailing "- " of the last separator, so breadcrumbs A and B give "A - B
      // (" with a space before the bracket.
      label = new StringBuilder(label.substring(0, label.length() - 2));
    }
    // The page count uses the unfiltered size of the level: 45 entries give 2 + 1 = 3 pages, 40
    // give 2, and 0 gives 1; offset 40 shows page 3.
    label.append("(").append((Integer)offsets.lastElement() / 20 + 1).append("/").append(((Vector)levels.lastElement()).size() / 20 + (((Vector)levels.lastElement()).size() % 20 > 0 || ((Vector)levels.lastElement()).size() == 0 ? 1 : 0)).append(")");
    view.titleLabel.setText(label.toString());
    
    view.populate((Vector)levels.lastElement(), (Integer)offsets.lastElement(), filter);
    // Recorded after populating, so later filter edits and the next button measure against what is
    // on screen.
    lastFilter = filter;
  }
  
  public void show(ComponentPanel control, int x, int y) {
    // Refreshes after showing so each opening reflects the current stacks and filter.
    view.showAt(control, x, y);
    refresh();
  }

  public void hide() {
    view.getPopupMenu().setVisible(false);
  }

  
}
