package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.selection.SelectionMenu;
import com.taltetec.G4100.app.views.TableView;
import com.taltetec.G4100.core.fields.Field;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.fields.LookupField;
import com.taltetec.G4100.core.fields.TextField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.TranslationTable;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.RightClickRowListener;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SortOrder;

/**
 * Paged, sortable and optionally grouped table over the records of its owner section.
 */
public class SortableTable {

  DatabaseSession       engine;
  int                   selectedIndex          = -1;
  Section               owner;
  public Vector         entries;
  public Vector         items;
  public DataTablePanel2             grid;
  WatermarkedPanel              dataModel;
  PagingPanel              columns;

  public int            selectedIndex2         = -1;

  SelectionMenu                 columnModel;

  int                   anchorIndex            = 1;
  RightClickRowListener                 dataCache;

  boolean               loaded                 = false;
  Vector                records                = new Vector();
  Vector                fallbackRows           = null;
  public FilterCondition                filterSpecifications   = null;
  public FilterCondition                comparator             = null;
  public SortOrder    filterTable            = null;
  public SortOrder comparatorOrder          = null;
  Field                 importExport           = null;
  TableView             view;

  boolean               dirty                  = false;
  boolean               dirty2                 = false;
  ReferenceValue        currentResult          = null;
  FilterCondition                anchorColumn           = null;
  FilterCondition                childRow               = null;
  Vector                nestedRows             = null;
  public HashMap               cache                  = null;

  /**
   * Loads the rows of the current page and hands them to loadImages. With childRow set, the rows
   * are grouped by childRow's value, and each group is headed by a totals row.
   */
  protected void onOpen() {
    Vector resolvedParents = new Vector();
    Vector preloadedIds = new Vector();
    int rowKey = getPageSize();
    int rowGroup = getPageNumber();
    if (rowGroup == -1) {
      // no page chosen: take up to a page of records at random
      if (records == null)
        queryRows();
      Vector pool2 = new Vector();
      int j2;
      for (j2 = 0; j2 < records.size(); j2++)
        pool2.add(new Integer(j2));
      // Each pick is removed from the pool, so no record is taken twice. With fewer records than a
      // page, all of them are taken in random order.
      for (j2 = 0; j2 < rowKey && !pool2.isEmpty(); j2++) {
        int j1 = (int) (Math.random() * pool2.size());
        preloadedIds.add(records.elementAt(((Integer) pool2.elementAt(j1)).intValue()));
        pool2.removeElementAt(j1);
      }
      resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
    } else if (records != null) {
      int j2;
      // Page n of size s covers indices n*s to n*s+s-1, cut at the end of records; page 2 of size
      // 25 is indices 50 to 74.
      for (j2 = rowGroup * rowKey; j2 < rowGroup * rowKey + rowKey && j2 < records.size(); j2++) {
        preloadedIds.add(records.elementAt(j2));
      }
      resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
    } else {
      // A null id list makes both branches below fetch the page of ids themselves, starting from
      // fallbackRows.
      preloadedIds = null;
      resolvedParents = fallbackRows;
    }
    // resolve the values of multiple lookup and trimmed text columns through their translation tables
    HashMap resolvedValues = new HashMap();
    Vector refFields = new Vector();
    if (currentResult != null) {
      Vector params = new Vector();
      params.add(new FilterCondition(owner.getHelper()));
      for (int i = 0; i < items.size(); i++) {
        if (((FilterCondition) items.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) items.elementAt(i)).column).multiple || ((FilterCondition) items.elementAt(i)).column instanceof TextField && ((TextField) ((FilterCondition) items.elementAt(i)).column).trimmed) {
          TranslationTable resTable = ((FilterCondition) items.elementAt(i)).column.getTable().getTranslationTable();
          FilterList resFilter = ((FilterCondition) items.elementAt(i)).criteria.copy();
          Vector idsToCheck = new Vector();
          idsToCheck.add(new FilterNode(new FilterCondition(resTable.getField(1), resFilter), currentResult));
          resFilter.addCondition((ListField) resTable.getField(0), Boolean.valueOf(false), idsToCheck);
          Iterator it4 = resTable.getFields().iterator();
          // Only the first translation column named like the item column is used. refFields keeps
          // the item index of each extra parameter in the same order, so the k-th resolved value
          // belongs to item refFields[k].
          while (it4.hasNext()) {
             Field nextCol = (Field) it4.next();
             if (nextCol.getName().equals(((FilterCondition) items.elementAt(i)).column.getName())) {
               params.add(new FilterCondition(nextCol, resFilter));
               refFields.add(Integer.valueOf(i));
               break;
             }
          }
        } else if (((FilterCondition) items.elementAt(i)).column instanceof ListField && ((ListField) ((FilterCondition) items.elementAt(i)).column).getReferencedTable() instanceof AttachmentBaseTable && ((AttachmentBaseTable) ((ListField) ((FilterCondition) items.elementAt(i)).column).getReferencedTable()).getMainField() instanceof LookupField && ((LookupField) ((AttachmentBaseTable) ((ListField) ((FilterCondition) items.elementAt(i)).column).getReferencedTable()).getMainField()).multiple) {
          TranslationTable resTable = ((AttachmentBaseTable) ((ListField) ((FilterCondition) items.elementAt(i)).column).getReferencedTable()).getTranslationTable();
          FilterList resFilter = ((FilterCondition) items.elementAt(i)).criteria.copy();
          resFilter.addCondition((ListField) ((FilterCondition) items.elementAt(i)).column, Boolean.valueOf(true));
          Vector idsToCheck = new Vector();
          idsToCheck.add(new FilterNode(new FilterCondition(resTable.getField(1), resFilter), currentResult));
          resFilter.addCondition((ListField) resTable.getField(0), Boolean.valueOf(false), idsToCheck);
          Iterator it4 = resTable.getFields().iterator();
          while (it4.hasNext()) {
            Field nextCol = (Field) it4.next();
            if (nextCol.getName().equals(((AttachmentBaseTable) ((ListField) ((FilterCondition) items.elementAt(i)).column).getReferencedTable()).getMainField().getName())) {
              params.add(new FilterCondition(nextCol, resFilter));
              refFields.add(Integer.valueOf(i));
              break;
            }
          }
        }
      }
      // Entry 0 is the helper id column, so the query runs only when at least one column needs
      // resolving.
      if (params.size() > 1) {
        Iterator it2 = DatabaseSession.getInstance().queryOrderedFlagFull(owner, params, resolvedParents, 0, (FilterCondition) null, null, false, Boolean.valueOf(dirty), false).iterator();
        while (it2.hasNext()) {
          Vector resParts = (Vector) it2.next();
          // The id is removed from the front so the remaining values line up with refFields.
          Long resLongID = (Long) ((Value) resParts.elementAt(0)).getValue();
          resParts.removeElementAt(0);
          resolvedValues.put(resLongID, resParts);
        }
      }
    }

    if (childRow == null) {
      Vector params = new Vector();
      Vector orderSpecs = new Vector();
      params.add(filterSpecifications);
      orderSpecs.add(filterTable);
      // When sorting by the summary field, the first item is added as an ascending tie-break
      // unless it already is the sort column.
      if (importExport != null && importExport == owner.getSummary() && filterSpecifications.column != owner.getFirstItem()) {
        params.add(new FilterCondition(owner.getFirstItem()));
        orderSpecs.add(SortOrder.ASCENDING);
      }
      if (preloadedIds == null) {
        // Only the ids of the page are fetched here. The full rows are then loaded restricted to
        // those ids, so the row query starts at offset 0.
        preloadedIds = engine.queryListsRange(owner, resolvedParents, getPageNumber() * getPageSize(), getPageSize(), params, orderSpecs, dirty);
        resolvedParents = new Vector();
        resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
      }
      Vector rows = engine.queryPaged(owner, items, resolvedParents, 0, 0, params, orderSpecs, true, Boolean.valueOf(dirty), false);
      if (currentResult != null)
        for (Iterator it2 = rows.iterator(); it2.hasNext();) {
          Vector resRows = (Vector) it2.next();
          Vector resParts = (Vector) resolvedValues.get(((Value) resRows.elementAt(0)).getValue());
          if (resParts != null) {
            int k = 0;
            Iterator it3 = refFields.iterator();
            while (it3.hasNext()) {
              int j = ((Integer) it3.next()).intValue();
              Value nextVal = (Value) resParts.elementAt(k++);
              // An empty translation keeps the original value. A ReferenceValue keeps its
              // reference and only takes the text as its tag.
              if (!nextVal.isEmpty2()) {
                if (resRows.elementAt(j) instanceof ReferenceValue)
                  ((ReferenceValue) resRows.elementAt(j)).setTag((TextValue) nextVal);
                else
                  resRows.setElementAt(nextVal, j);
              }
            }
          }
        }
      Vector resExtras = null;
      Vector resGroups = null;
      if (anchorColumn != null) {
        // resolvedParents is a local vector here, so clearing it leaves fallbackRows untouched.
        resolvedParents.clear();
        resolvedParents.add(new FilterNode(new FilterCondition((Field) anchorColumn.criteria.getConditions().firstElement()), preloadedIds));
        resExtras = engine.queryOrderedFlagFull(anchorColumn.criteria.getTableAt(0), nestedRows, resolvedParents, 0, comparator, comparatorOrder, true, Boolean.valueOf(false), false);
        resGroups = new Vector();
      }
      Vector resGroups2 = new Vector();
      // Rows are reordered to follow preloadedIds, which keeps the random or page order. An id
      // with no row adds nothing to resGroups2, while resGroups still gets one detail list,
      // possibly empty, per id.
      Iterator it5 = preloadedIds.iterator();

      while (it5.hasNext()) {
        LongValue ID = (LongValue) it5.next();
        Iterator it6 = rows.iterator();

        while (it6.hasNext()) {
          Vector row = (Vector) it6.next();
          if (((Value) row.elementAt(0)).equals(ID)) {
            resGroups2.add(row);
            if (cache != null) {
              // Cached values for the id are appended after the row's own columns.
              Collection lookupLinks = (Collection) cache.get(ID.getValue5());
              ((Vector) resGroups2.lastElement()).addAll(lookupLinks);
            }
            break;
          }
        }
        if (resExtras != null) {
          resGroups.add(new Vector());
          Iterator it7 = resExtras.iterator();

          while (it7.hasNext()) {
            Vector row = (Vector) it7.next();
            if (((Value) row.elementAt(0)).equals(ID))
              ((Vector) resGroups.lastElement()).add(row);
          }
        }
      }
      if (resGroups != null) {
        Iterator it10 = resGroups.iterator();

        while (it10.hasNext()) {
          Vector group = (Vector) it10.next();
          Iterator it11 = group.iterator();

          while (it11.hasNext()) {
            Vector row = (Vector) it11.next();
            // The leading parent id was needed only to match detail rows to ids and is dropped
            // before display.
            row.removeElementAt(0);
          }
        }
      }
      // Here resGroups2 holds one row per matched id, and resGroups holds the detail rows per id,
      // or is null without an anchorColumn.
      loadImages(resGroups2, resGroups);
      return;
    }
    // childRow is the last parameter, so every returned row ends with its group value.
    Vector params = (Vector) items.clone();
    Vector orderSpecs = new Vector();
    Vector sortOrders = new Vector();
    params.add(childRow);
    // Rows are ordered by the group value first, or by the operation's condition, so each group
    // arrives as a run. This is skipped when that equals the primary sort, which is added next
    // anyway.
    if (childRow.operation == null) {
      if (!filterSpecifications.equals(childRow)) {
        orderSpecs.add(childRow);
        sortOrders.add(filterTable);
      }
    } else if (!filterSpecifications.equals(childRow.operation.condition)) {
      orderSpecs.add(childRow.operation.condition);
      sortOrders.add(filterTable);
    }
    orderSpecs.add(filterSpecifications);
    sortOrders.add(filterTable);
    if (importExport != null && importExport == owner.getSummary() && filterSpecifications.column != owner.getFirstItem()) {
      orderSpecs.add(new FilterCondition(owner.getFirstItem()));
      sortOrders.add(SortOrder.ASCENDING);
    }
    Vector resolvedParts;
    if (preloadedIds == null) {
      // Without known ids the page is read directly, so page 3 of size 20 starts at row 60. The
      // ids are then collected from column 0 for the grouping loop.
      resolvedParts = engine.queryPaged(owner, params, resolvedParents, getPageNumber() * getPageSize(), getPageSize(), orderSpecs, sortOrders, true, Boolean.valueOf(dirty), false);
      preloadedIds = new Vector();
      Iterator it8 = resolvedParts.iterator();
      while (it8.hasNext()) {
        Vector resRows = (Vector) it8.next();
        preloadedIds.add((LongValue) resRows.get(0));
      }
    } else {
      resolvedParts = engine.queryPaged(owner, params, resolvedParents, 0, 0, orderSpecs, sortOrders, true, Boolean.valueOf(dirty), false);
    }
    if (currentResult != null)
      for (Iterator it2 = resolvedParts.iterator(); it2.hasNext();) {
        Vector resRows = (Vector) it2.next();
        Vector resParts = (Vector) resolvedValues.get(((Value) resRows.elementAt(0)).getValue());
        if (resParts != null) {
          int k = 0;
          Iterator it8 = refFields.iterator();
          while (it8.hasNext()) {
            int j = ((Integer) it8.next()).intValue();
            Value nextVal = (Value) resParts.elementAt(k++);
            if (!nextVal.isEmpty2()) {
              if (resRows.elementAt(j) instanceof ReferenceValue)
                ((ReferenceValue) resRows.elementAt(j)).setTag((TextValue) nextVal);
              else
                resRows.setElementAt(nextVal, j);
            }
          }
        }
      }

    // split the rows into groups by their trailing group value, with a totals row per group
    Vector resGroups2 = new Vector();
    Vector resGroups = new Vector();
    Value rowID = null;
    Iterator it9 = preloadedIds.iterator();
    while (it9.hasNext()) {
      LongValue ID = (LongValue) it9.next();

      Iterator it10 = resolvedParts.iterator();
      while (it10.hasNext()) {
        Vector resRows = (Vector) it10.next();

        if (((Value) resRows.elementAt(0)).equals(ID)) {
          // A group starts whenever the value differs from the previous row's, so groups are runs.
          // A value that reappears after a different one becomes a second group.
          if (rowID == null || !rowID.equals(resRows.lastElement())) {
            rowID = (Value) resRows.lastElement();
            // Each header row starts with a zero id and the group value, and resGroups gets a
            // matching list for the group's rows.
            resGroups2.add(new Vector());
            ((Vector) resGroups2.lastElement()).add(new LongValue(0L));
            ((Vector) resGroups2.lastElement()).add((Value) resRows.lastElement());
            resGroups.add(new Vector());
          }
          // The group value is stripped so data rows keep only the item columns.
          resRows.removeElementAt(resRows.size() - 1);
          ((Vector) resGroups.lastElement()).add(resRows);

          if (cache != null) {
            Collection lookupLinks = (Collection) cache.get(ID.getValue5());
            ((Vector) ((Vector) resGroups.lastElement()).lastElement()).addAll(lookupLinks);
          }

          // The header is padded to the width of the row, including any appended cache values.
          // Total columns get a zero of the row's numeric type with the same decimals, and the
          // rest get empty text. Padding comes before summing, so every total column index exists
          // in the header.
          while (((Vector) resGroups2.lastElement()).size() < ((Vector) ((Vector) resGroups.lastElement()).lastElement()).size()) {
            if (grid.getTotalColumns().contains(Integer.valueOf(((Vector) resGroups2.lastElement()).size()))) {
              Value nextVal = (Value) ((Vector) ((Vector) resGroups.lastElement()).lastElement()).elementAt(((Vector) resGroups2.lastElement()).size());
              if (nextVal instanceof IntValue)
                ((Vector) resGroups2.lastElement()).add(new IntValue(0));
              else if (nextVal instanceof CurrencyValue)
                ((Vector) resGroups2.lastElement()).add(new CurrencyValue(0L, ((CurrencyValue) nextVal).getDecimals()));
              else if (nextVal instanceof DecimalValue)
                ((Vector) resGroups2.lastElement()).add(new DecimalValue(0L, ((DecimalValue) nextVal).getDecimals()));
              else
                ((Vector) resGroups2.lastElement()).add(new TextValue(""));
            } else
              ((Vector) resGroups2.lastElement()).add(new TextValue(""));
          }

          Iterator it11 = grid.getTotalColumns().iterator();
          while (it11.hasNext()) {
            Integer index = (Integer) it11.next();
            Value nextVal = (Value) ((Vector) ((Vector) resGroups.lastElement()).lastElement()).elementAt(index.intValue());

            // Values that are not int, currency or decimal are left out of the totals.
            if (nextVal instanceof IntValue)
              ((IntValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((IntValue) nextVal);
            else if (nextVal instanceof CurrencyValue)
              ((CurrencyValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((CurrencyValue) nextVal);
            else if (nextVal instanceof DecimalValue)
              ((DecimalValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((DecimalValue) nextVal);
          }
          break;
        }
      }
    }
    // Here resGroups2 holds one header row per group and resGroups holds the rows of each group.
    loadImages(resGroups2, resGroups);
  }

}
