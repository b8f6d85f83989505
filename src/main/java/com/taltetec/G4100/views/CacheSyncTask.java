/*
 * Runs in the background to match the selected rows of an import batch against existing
 * article–supplier records, update the matched articles, build rows for the rest, and then open a
 * listing of the affected articles. The selected rows point into the batch's articles, which are
 * keyed by code label. A database query then drains that map, moving each hit into matched lists
 * and leaving the rest as new work. Progress is sized once, passed to both exporter calls, and
 * closed before the listing opens.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

class CacheSyncTask extends Thread {
    final Vector rows;
    final ImportBatch source;
    final LongValue columnKey;
    final CheckBoxPanel filter;
    final ProgressDialog progress;
    final CatalogHandler exporter;
    final SupplierPurchasesPanel owner;

    CacheSyncTask(SupplierPurchasesPanel owner, String name, Vector rows, ImportBatch source, LongValue columnKey, CheckBoxPanel filter, ProgressDialog progress, CatalogHandler exporter) {
        super(name);
        this.owner = owner;
        this.rows = rows;
        this.source = source;
        this.columnKey = columnKey;
        this.filter = filter;
        this.progress = progress;
        this.exporter = exporter;
    }

    @Override
    public void run() {
        // Maps code label to imported article. A later row with the same label replaces the
        // earlier one, and articles without a code are left out of the sync.
        HashMap byIdentifier = new HashMap();

        for (final Vector row : (Vector<Vector>) rows) {
            // Column 0 of each selected row holds a Long index into source.articles; for example,
            // a value of 3 picks the fourth imported article.
            final int articleIndex = ((Long) ((Value) row.elementAt(0)).getValue()).intValue();
            ArticleRow article = (ArticleRow) source.articles.elementAt(articleIndex);
            if (article.code != null)
                byIdentifier.put(article.code.getLabel(), article);
        }

        // The first two query columns are restricted by a list filter built from the first field
        // of the article–supplier table and Boolean.TRUE.
        FilterList activeOnly = new FilterList((ListField) ArticleSupplierTable.getInstance().getField(0), Boolean.TRUE);

        Vector cols = new Vector();
        cols.add(new FilterCondition(Articles.getInstance().getIdField(), activeOnly));
        cols.add(new FilterCondition(Articles.getInstance().getField(1), activeOnly));
        cols.add(new FilterCondition(ArticleSupplierTable.getInstance().getField(4)));
        cols.add(new FilterCondition(ArticleSupplierTable.getInstance().getIdField()));
        FilterCondition firstCol = (FilterCondition) cols.firstElement();

        Vector groupBy = new Vector();
        // Pairs supplier-table field 1 with columnKey and passes it as the query's grouping
        // argument.
        groupBy.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getField(1)), columnKey));

        // Rows come back ascending by the first column, and each row follows the order of cols:
        // article id, article field 1, supplier field 4, supplier id.
        Vector existingRows = DatabaseSession.getInstance().queryOrderedFull(ArticleSupplierTable.getInstance(), cols, groupBy, 0, firstCol, SortOrder.ASCENDING, false);
        Vector nextRows = new Vector();
        Vector matchedIds = new Vector();
        Vector matchedArticles = new Vector();

        for (final Vector existing : (Vector<Vector>)existingRows) {
            // Rows whose column-0 id is zero or negative are skipped.
            if ((Long)((Value)existing.elementAt(0)).getValue() <= 0L)
                continue;

            // Look the imported article up by the third column first, then by the second
            ArticleRow candidate = null;
            if (byIdentifier.containsKey(((Value)existing.elementAt(2)).asText())) {
                candidate = (ArticleRow) byIdentifier.get(((Value)existing.elementAt(2)).asText());
                // Removing the hit means each imported article is matched at most once, and a
                // matched article never reaches the remaining list below.
                byIdentifier.remove(((Value)existing.elementAt(2)).asText());
            } else if (byIdentifier.containsKey(((Value)existing.elementAt(1)).asText())) {
                candidate = (ArticleRow) byIdentifier.get(((Value)existing.elementAt(1)).asText());
                byIdentifier.remove(((Value)existing.elementAt(1)).asText());
            }

            // When the checkbox is ticked, hits have already been removed from the map but are not
            // collected, so those articles are neither updated nor rebuilt.
            if (candidate == null || filter.isChecked())
                continue;

            matchedArticles.add(candidate);
            // nextRows, matchedIds and matchedArticles grow together, so index i in each refers to
            // the same existing record.
            nextRows.add((LongValue) existing.elementAt(0));
            matchedIds.add((LongValue) existing.get(3));
        }

        // The total is unmatched plus matched codes: 5 imported codes with 2 hits gives 3 + 2 = 5.
        progress.setProgress(byIdentifier.size() + matchedArticles.size());
        exporter.applyUpdates(source, matchedArticles, nextRows, matchedIds, progress);

        // Whatever is still in the map had no existing record. The ids built for these are
        // appended after the matched ids.
        Vector remaining = new Vector(byIdentifier.values());
        nextRows.addAll(exporter.buildSyncRows(source, remaining, progress));
        progress.close();

        Vector result = new Vector();
        // The listing filters articles by id against every collected id, both matched and newly
        // built.
        result.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdField()), nextRows));
        MenuActions.showListing((Section) Articles.getInstance(), result);
    }
}
