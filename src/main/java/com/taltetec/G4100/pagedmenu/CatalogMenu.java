/*
 * Builds a single-level paged popup that lists table sections from the database session. Choosing
 * an entry passes its section to the given handler and then hides the popup. Sections are first
 * gathered into items, and optional extras are added only when not exporting. Each gathered
 * section is then turned into a menu entry or skipped according to the dependency flags, and the
 * resulting entries become the pager's root level.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.util.Vector;

public class CatalogMenu {
  PagedMenu pager;
  
  /**
   * Holds every gathered section, including ones later left out of the menu and possibly null
   * entries from the helper's extra lists; getItems returns this same vector.
   */
  Vector items = new Vector();

  public CatalogMenu(PointHandler listener, boolean includeDependencies, boolean export, boolean includeParamatros, boolean includeExtras) {
    pager = new PagedMenu(false, ThemeManager.menuColors.foreground, ThemeManager.menuColors.background);

    Vector m = new Vector();
    Vector catalogo;
    if (export) {
      catalogo = DatabaseSession.getInstance().sessionHelper.getExportSections();
    } else {
      catalogo = DatabaseSession.getInstance().sessionHelper.getSections();
    }
    for (int i = 0; i < catalogo.size(); i++) {
      // In debug mode every non-null section is kept; otherwise only those whose isLoaded returns
      // false.
      if (catalogo.elementAt(i) != null && (Aplicacion.debugEnabled || !((Section)catalogo.get(i)).isLoaded())) {
        items.add((Section)catalogo.elementAt(i));
      }
    }

    // Extras are skipped during export; detail sections are added for every section with
    // translations, whether or not it is loaded, and change logs only for visible attachment
    // tables.
    if (includeExtras && !export) {
      for (int i = 0; i < catalogo.size(); i++) {
        if (catalogo.elementAt(i) != null && ((Section)catalogo.elementAt(i)).hasTranslations()) {
          items.add(((Section)catalogo.elementAt(i)).getDetailSection());
        }
      }
      for (int i = 0; i < catalogo.size(); i++) {
        if (catalogo.elementAt(i) instanceof AttachmentBaseTable && ((Section)catalogo.elementAt(i)).visible) {
          items.add(new ChangeLog((Section)catalogo.elementAt(i)));
        }
      }
      items.addAll(DatabaseSession.getInstance().sessionHelper.getExtraSections());
      items.addAll(DatabaseSession.getInstance().sessionHelper.getAdditionalSections());
      items.addAll(DatabaseSession.getInstance().sessionHelper.getAuxiliarySections());
    }

    for (Section c : (Vector<Section>)items) {
      if (c == null) {
        continue;
      }
      // && binds tighter than ||, so with includeDependencies false every section gets an entry;
      // otherwise only attachment tables do, plus Images when includeParamatros is set.
      if (!includeDependencies || c instanceof AttachmentBaseTable || includeParamatros && c instanceof Images) {
        m.add(new MenuItem(c.getTableName(), c.getTableName(), false, false));
        ((MenuItem)m.lastElement()).action = e -> {
          listener.handle(c, null);
          // The popup is hidden after the handler runs.
          pager.hide();
        };
      }
    }
    pager.setRoot(m);
  }

  public void show(ComponentPanel control, int x, int y) {
    pager.show(control, x, y);
  }
  
  public Vector getItems() {
    return items;
  }
  
}
