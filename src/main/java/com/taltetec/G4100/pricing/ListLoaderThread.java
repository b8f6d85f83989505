/*
 * Runs a background thread that creates one sales document per target from kit lines, then shows
 * the results. Without accounts, one kit (keyed by the filter field's value) is read once and
 * reused for every target; with accounts, each target gets the kit of the account at the same
 * index, and optional link values are recorded against each new document. The progress dialog is
 * reset after each document and closed before the record editor or listing opens.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.field.BaseField;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * The vectors passed in are only read; accounts, targets and links are matched by index, so
 * accounts and any links must hold at least as many elements as targets.
 */
class ListLoaderThread extends Thread {

  final Vector accounts;
  final BaseField filter;
  final Vector targets;
  final DocumentoComercial owner;
  final LongValue leftLabel;
  final LongValue warehouse;
  final ProgressDialog progress;
  final Vector links;

  ListLoaderThread(
    String name,
    Vector accounts,
    BaseField filter,
    Vector targets,
    DocumentoComercial owner,
    LongValue leftLabel,
    LongValue warehouse,
    ProgressDialog progress,
    Vector links) {
    super(name);

    this.accounts = accounts;
    this.filter = filter;
    this.targets = targets;
    this.owner = owner;
    this.leftLabel = leftLabel;
    this.warehouse = warehouse;
    this.progress = progress;
    this.links = links;
  }

  public void run() {

    // Collects the id of every generated document, in target order, for the editor or listing
    // shown at the end.
    Vector allResults = new Vector();

    // A null accounts vector selects the single-kit mode; any other value switches to one kit per
    // target.
    if (accounts == null) {

      // Obtención de la lista de articulos y características del kit
      Vector kitArticles = new Vector();
      Vector kitCharacteristics = new Vector();
      Vector kitAmounts = new Vector();
      Vector kitTexts = new Vector();
      Vector kitDecimals = new Vector();
      Vector fields = new Vector();
      // The kit columns are requested in the order 1, 4, 5, 6, 2, because the loop below reads
      // them back by position 0 to 4 as article, characteristic, amount, text and decimal.
      fields.add(new FilterCondition(KitLines.getKitLines().getColumn(1)));
      fields.add(new FilterCondition(KitLines.getKitLines().getColumn(4)));
      fields.add(new FilterCondition(KitLines.getKitLines().getColumn(5)));
      fields.add(new FilterCondition(KitLines.getKitLines().getColumn(6)));
      fields.add(new FilterCondition(KitLines.getKitLines().getColumn(2)));
      Vector conditions = new Vector();
      // Only kit lines whose column 0 equals the filter field's current value are read, sorted
      // ascending by the table's order column so the document lines keep kit order.
      conditions.add(new FilterNode(new FilterCondition(KitLines.getKitLines().getColumn(0)), filter.getValue()));
      Vector<Vector> results =
        (Vector<Vector>) DatabaseSession.getInstance().select(
          KitLines.getKitLines(),
          fields,
          conditions,
          0,
          new FilterCondition(KitLines.getKitLines().getOrderColumn()),
          SortOrder.ASCENDING,
          false);

      for (Vector line : results) {
        kitArticles.add((LongValue) line.elementAt(0));
        kitCharacteristics.add((LongValue) line.elementAt(1));
        kitAmounts.add((LongValue) line.elementAt(2));
        kitTexts.add((TextValue) line.elementAt(3));
        kitDecimals.add((DecimalValue) line.elementAt(4));
      }

      LongValue documentResult;
      // The same five kit lists go to every target, so each document here gets the same lines.
      for (LongValue target : (Vector<LongValue>) targets) {
        documentResult =
          DocumentGenerator.buildSalesLines(
            DatabaseSession.getInstance(),
            Aplicacion.connectionState.getKey(),
            owner,
            kitArticles,
            kitCharacteristics,
            kitAmounts,
            kitTexts,
            kitDecimals,
            null,
            null,
            target,
            leftLabel,
            warehouse,
            new TextValue(""));

        allResults.add(documentResult);

        // Reset once per finished document, so the dialog tracks each target separately.
        progress.reset();
      }
    } else {
      // Link rows go into the incident link table that belongs to owner, as the pair (link, new
      // document).
      UnionIncidencias table = UnionIncidencias.findFor(owner);
      Vector columns = new Vector();
      columns.add(table.getColumn(0));
      columns.add(table.getColumn(1));

      // The loop runs over targets, not accounts, so an accounts or links vector shorter than
      // targets ends the thread with an index error.
      for (int i = 0; i < targets.size(); i++) {
        LongValue account = (LongValue) accounts.elementAt(i);

        // Obtención de la lista de articulos y características del kit
        Vector kitArticles = new Vector();
        Vector kitCharacteristics = new Vector();
        Vector kitAmounts = new Vector();
        Vector kitTexts = new Vector();
        Vector kitDecimals = new Vector();
        Vector fields = new Vector();
        fields.add(new FilterCondition(KitLines.getKitLines().getColumn(1)));
        fields.add(new FilterCondition(KitLines.getKitLines().getColumn(4)));
        fields.add(new FilterCondition(KitLines.getKitLines().getColumn(5)));
        fields.add(new FilterCondition(KitLines.getKitLines().getColumn(6)));
        fields.add(new FilterCondition(KitLines.getKitLines().getColumn(2)));
        Vector conditions = new Vector();
        // The kit key here is the account at this index, so the query is repeated for each target.
        conditions.add(new FilterNode(new FilterCondition(KitLines.getKitLines().getColumn(0)), account));
        Vector<Vector> results =
          (Vector<Vector>) DatabaseSession.getInstance().select(
            KitLines.getKitLines(),
            fields,
            conditions,
            0,
            new FilterCondition(KitLines.getKitLines().getOrderColumn()),
            SortOrder.ASCENDING,
            false);

        for (Vector line : results) {
          kitArticles.add((LongValue) line.elementAt(0));
          kitCharacteristics.add((LongValue) line.elementAt(1));
          kitAmounts.add((LongValue) line.elementAt(2));
          kitTexts.add((TextValue) line.elementAt(3));
          kitDecimals.add((DecimalValue) line.elementAt(4));
        }

        LongValue documentResult =
          DocumentGenerator.buildSalesLines(
            DatabaseSession.getInstance(),
            Aplicacion.connectionState.getKey(),
            owner,
            kitArticles,
            kitCharacteristics,
            kitAmounts,
            kitTexts,
            kitDecimals,
            null,
            null,
            (LongValue) targets.elementAt(i),
            leftLabel,
            warehouse,
            new TextValue(""));

        allResults.add(documentResult);

        // With a null links vector, documents are still created but nothing goes into the link
        // table.
        if (links != null) {
          Vector attValues = new Vector();
          // Values follow the column order built above: link value for column 0, new document id
          // for column 1.
          attValues.add((Value) links.elementAt(i));
          attValues.add(documentResult);

          DatabaseSession.getInstance().firstRecord(table, columns, attValues, false);
        }

        progress.reset();
      }
    }

    // Closed before any window opens, including when no documents were produced.
    progress.close();

    // One document opens directly in its record editor; several open as a listing filtered to
    // their ids; with none, nothing is shown.
    if (allResults.size() == 1) {
      MenuActions.showRecordEditorFor((AttachmentBaseTable) owner, (LongValue) allResults.firstElement());
    } else if (allResults.size() > 1) {
      Vector r2Values = new Vector();
      r2Values.add(new FilterNode(new FilterCondition(owner.getIdColumn()), allResults));

      MenuActions.showListing((Section) owner, r2Values);
    }
  }
}
