/*
 * Rebuilds stock figures from the database for each combination of article, warehouse, lot and
 * serial, read into the longs A, E, L and S. buildStockRows starts from the newest valued
 * inventory, overlays later inventory lines, then adds receipt quantities and subtracts delivery
 * quantities. collectStockRows and collectStockRowsSimple wrap it for a given date or for no date.
 * buildStockReport gathers dated counts, receipts and deliveries as Job children of Span objects,
 * and orderStockMovements merges them into one list by date. computeUnitCost and listCostLayers
 * replay that list to price a delivery, and showStockAdjustment reads current stock and writes
 * sales documents that bring a chosen combination to a wanted quantity.
 */
package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.util.TimeLine;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.core.schedule.Job;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Stock computation and valuation from inventory counts and stock movements.
 */
public class StockValuation
{
    /**
     * Returns one Span per stock combination as of toDate. A valued inventory matched against
     * toDate supplies the base lines; if there is none, buildStockRows computes them. Then every
     * inventory line whose inventory date passes the toDate criterion overwrites the entry it
     * equals. The result mixes Spans with a null date, from lines read by inventory key, and Spans
     * carrying their inventory date, from the overlay query.
     */
    public static Vector collectStockRows( DatabaseSession databaseSession, Vector articlesId, Vector warehouses, Vector lots, Vector serialIds, CalendarDate toDate )
    {
        // Filled either from the matched inventory's lines or by buildStockRows; the overlay loop
        // at the end then edits it in place.
        Vector stocks = new Vector();

        // With no date there is nothing to overlay, so buildStockRows' result is returned
        // directly, the same path collectStockRowsSimple takes.
        if( toDate == null )
            return buildStockRows( databaseSession, articlesId, warehouses, lots, serialIds, toDate );

        new FilterList().addCriterion( ( ListField ) databaseSession.schema.getTable( 141 ).getColumn( 0 ), Boolean.TRUE );

        // Valued inventory taken on that date
        Vector inventoryColumns = new Vector();
        // Only the inventory key is selected. The filters require column 3 of the inventory table
        // to be true and compare its date column 1 with toDate; buildStockRows picks valued
        // inventories with the same column-3 test.
        inventoryColumns.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getKeyColumn() ) );
        Vector inventoryFilters = new Vector();
        inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 3 ) ), new BooleanValue( true ) ) );
        inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ), toDate ) );

        // No sort column is given and only the first row is read below, so if several inventories
        // pass the filter, whichever the query returns first supplies the base.
        Vector inventoryRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 140 ), inventoryColumns, inventoryFilters, 1, null, null, false );

        if( inventoryRows.size() > 0 )
        {
            // The key is kept as a LongValue and used unchanged in the line filter that follows.
            LongValue inventoryId = ( LongValue ) ( ( Vector ) inventoryRows.firstElement() ).elementAt( 0 );

            // Lines of that inventory
            Vector q = new Vector();
            // Column order fixes the row positions: 0 is the column filtered by articlesId, 1 by
            // warehouses, 2 by lots, 3 by serialIds, and 4 is read as a DecimalValue. The loop
            // reads positions 0 to 3 as A, E, L and S.
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );

            Vector f = new Vector();
            // Each null argument leaves out its criterion, so null means no restriction on that
            // dimension; the same pattern repeats in every query of this class.
            if( articlesId != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
            }
            if( warehouses != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
            }
            if( lots != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
            }
            if( serialIds != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
            }
            // The inventory-key criterion is always added, so only the chosen inventory's lines
            // come back.
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 0 ) ), inventoryId ) );

            Vector inventoryMovementRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, f, 0, null, null, false );

            Span inventoryMovement = null;
            for( int i = 0; i < inventoryMovementRows.size(); i++ )
            {
                // Each key part is cast to Long and unboxed to a primitive; a null value in one of
                // these columns would throw a NullPointerException here.
                long A = ( Long ) ( ( Value ) ( ( Vector ) inventoryMovementRows.elementAt( i ) ).elementAt( 0 ) ).getValue();
                long E = ( Long ) ( ( Value ) ( ( Vector ) inventoryMovementRows.elementAt( i ) ).elementAt( 1 ) ).getValue();
                long L = ( Long ) ( ( Value ) ( ( Vector ) inventoryMovementRows.elementAt( i ) ).elementAt( 2 ) ).getValue();
                long S = ( Long ) ( ( Value ) ( ( Vector ) inventoryMovementRows.elementAt( i ) ).elementAt( 3 ) ).getValue();

                // The date slot is null because these lines were read by inventory key; only the
                // overlay query below fills a date.
                inventoryMovement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) inventoryMovementRows.elementAt( i ) ).elementAt( 4 ), null );
                // contains uses Span's equals, so a repeated combination keeps its first line and
                // later duplicates are dropped.
                if( !stocks.contains( inventoryMovement ) )
                    stocks.add( inventoryMovement );
            }
        }
        else
        {
            // No valued inventory on that date, so compute the stock from scratch
            stocks = buildStockRows( databaseSession, articlesId, warehouses, lots, serialIds, toDate );
        }

        // Inventory lines with the date of their inventory
        FilterList issueOrReceiptFilter = new FilterList();
        // Columns of table 140 appear in this table-141 query paired with this FilterList; the
        // selected date and the date criterion both go through it.
        issueOrReceiptFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 141 ).getColumn( 0 ), Boolean.TRUE );

        Vector q = new Vector();
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );
        // The inventory date, read back at position 5 and stored in each overlay Span.
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), issueOrReceiptFilter ) );

        Vector f = new Vector();
        if( articlesId != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
        }
        if( lots != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
        }
        if( serialIds != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
        }
        // This query is not limited to one inventory key and has no column-3 test, so lines of any
        // inventory whose date passes the toDate criterion come back.
        f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), issueOrReceiptFilter ), toDate ) );

        Vector movementRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, f, 0, null, null, false );

        Span movement = null;
        for( int i = 0; i < movementRows.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 3 ) ).getValue();

            movement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 4 ), ( CalendarDate ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 5 ) );

            // indexOf uses Span's equals. A match is removed and the new Span appended, so the
            // dated line replaces the base entry and moves to the end: with [X, Y, Z] and an
            // overlay line equal to X, the vector becomes [Y, Z, X']. If several overlay rows
            // equal one entry, the last one read wins.
            int index = stocks.indexOf( movement );

            if( index < 0 )
            {
                stocks.add( movement );
            }
            else
            {
                stocks.removeElementAt( index );
                stocks.add( movement );
            }
        }

        // Spans are in insertion order, not sorted; callers must not read meaning into their
        // positions.
        return stocks;
    }

    /**
     * Current stock with no date limit: buildStockRows then uses the newest valued inventory of
     * all and puts no upper bound on lines, receipts or deliveries.
     */
    public static Vector collectStockRowsSimple( DatabaseSession databaseSession, Vector articlesId, Vector warehouses, Vector lots, Vector serialIds )
    {
        CalendarDate toDate = null;
        return buildStockRows( databaseSession, articlesId, warehouses, lots, serialIds, toDate );
    }

    /**
     * Builds one Span per A-E-L-S key in three steps: lines of the newest valued inventory as the
     * base, newer inventory lines that give undated entries a quantity and date, then receipts
     * added and deliveries subtracted when the entry has no date or its date compares before the
     * movement's. Entries are found through the keys map of "A-E-L-S" strings to result positions,
     * not through Span's equals.
     */
    public static Vector buildStockRows( DatabaseSession databaseSession, Vector articlesId, Vector warehouses, Vector lots, Vector serialIds, CalendarDate toDate )
    {
        // Last valued inventory up to that date
        FilterList activeFilter = new FilterList();
        // Links table-140 columns into the table-141 queries below, like the FilterList in
        // collectStockRows.
        activeFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 141 ).getColumn( 0 ), Boolean.TRUE );

        Vector inventoryColumns = new Vector();
        inventoryColumns.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getKeyColumn() ) );
        inventoryColumns.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ) );
        Vector inventoryFilters = new Vector();
        // Column 3 true selects the inventories used as a base. With a toDate, the date is bounded
        // with comparison code 9; without one, every such inventory qualifies.
        inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 3 ) ), new BooleanValue( true ) ) );
        if( toDate != null )
            inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ), toDate, 9 ) );
        FilterCondition inventorySortOrder = new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) );
        // Sorted by inventory date descending, with only the first row read, so the base is the
        // newest qualifying inventory.
        Vector inventoryRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 140 ), inventoryColumns, inventoryFilters, 1, inventorySortOrder, SortOrder.DESCENDING, false );

        // fromDate stays null when no inventory qualifies; then the later queries get no lower
        // date bound, and every entry is built from overlay lines, receipts and deliveries alone.
        CalendarDate fromDate = null;
        Vector result = new Vector();
        // Maps "A-E-L-S" strings to positions in result. Entries are only appended or replaced in
        // place, never removed, so stored positions stay valid to the end.
        HashMap keys = new HashMap();

        if( inventoryRows.size() > 0 )
        {
            // The base inventory's date, used below as the lower bound for the overlay lines and
            // for receipts and deliveries.
            fromDate = ( CalendarDate ) ( ( Vector ) inventoryRows.firstElement() ).elementAt( 1 );
            LongValue inventoryId = ( LongValue ) ( ( Vector ) inventoryRows.firstElement() ).elementAt( 0 );

            // Lines of that inventory
            Vector q = new Vector();
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
            q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );

            Vector f = new Vector();
            if( articlesId != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
            }
            if( warehouses != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
            }
            if( lots != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
            }
            if( serialIds != null )
            {
                f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
            }
            // Always restricts to the base inventory's key; the other criteria narrow by article,
            // warehouse, lot and serial when given.
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 0 ) ), inventoryId ) );

            Vector inventoryRows2 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, f, 0, null, null, false );

            Span inventoryMovement = null;
            for( int i = 0; i < inventoryRows2.size(); i++ )
            {
                long A = ( Long ) ( ( Value ) ( ( Vector ) inventoryRows2.elementAt( i ) ).elementAt( 0 ) ).getValue();
                long E = ( Long ) ( ( Value ) ( ( Vector ) inventoryRows2.elementAt( i ) ).elementAt( 1 ) ).getValue();
                long L = ( Long ) ( ( Value ) ( ( Vector ) inventoryRows2.elementAt( i ) ).elementAt( 2 ) ).getValue();
                long S = ( Long ) ( ( Value ) ( ( Vector ) inventoryRows2.elementAt( i ) ).elementAt( 3 ) ).getValue();

                // Base Spans have a null date. That marks them as replaceable by the overlay loop
                // and lets every later receipt or delivery apply to them.
                inventoryMovement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) inventoryRows2.elementAt( i ) ).elementAt( 4 ), null );
                // Example: A=12, E=1, L=0, S=0 gives "12-1-0-0". The dashes keep combinations such
                // as 1 and 23 apart from 12 and 3. A repeated key keeps its first line.
                String key = A + "-" + E + "-" + L + "-" + S;
                if( !keys.containsKey( key ) )
                {
                    keys.put( key, result.size() );
                    result.add( inventoryMovement );
                }
            }
        }

        // Inventory lines after the last inventory, newest first
        Vector q = new Vector();
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );
        // The inventory date through activeFilter, read at position 5 and also used as the sort
        // column below.
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ) );

        Vector f = new Vector();
        if( articlesId != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
        }
        if( lots != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
        }
        if( serialIds != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
        }
        // Lower bound from the base date with code 8 and upper bound from toDate with code 9, each
        // omitted when null. There is no column-3 test, so lines of any inventory in the window
        // qualify.
        if( fromDate != null )
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), fromDate, 8 ) );
        if( toDate != null )
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), toDate, 9 ) );

        FilterCondition inventorySortOrder2 = new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter );
        // Descending by inventory date, so for each key the newest line in the window is met
        // first.
        Vector movementRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, f, 0, inventorySortOrder2, SortOrder.DESCENDING, false );

        Span inventoryMovement = null;
        for( int i = 0; i < movementRows.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 3 ) ).getValue();

            inventoryMovement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 4 ), ( CalendarDate ) ( ( Vector ) movementRows.elementAt( i ) ).elementAt( 5 ) );
            String key = A + "-" + E + "-" + L + "-" + S;
            Integer index = ( Integer ) keys.get( key );

            // For each row: an unknown key is appended with its date; a known key whose entry has
            // a null date (a base line) is replaced by this dated line; a known, already dated key
            // is ignored, since a newer line was taken first. Example: base 10 for K, then rows
            // for K dated D2 (7) and D1 (9) in that order: 10 becomes 7 with date D2, and the D1
            // row is skipped.
            if( index == null )
            {
                keys.put( key, result.size() );
                result.add( inventoryMovement );
            }
            else if( ( ( Span ) result.elementAt( index ) ).target == null )
            {
                result.setElementAt( inventoryMovement, index );
            }
        }

        // Now receipts and deliveries
        Vector receipts = new Vector();
        Vector deliveries = new Vector();

        FilterList issueOrReceiptFilter3 = new FilterList();
        // Table-127 columns are read alongside table-126 receipt lines through
        // issueOrReceiptFilter3, and table-96 columns alongside table-95 delivery lines through
        // deliveryLineFilter; those linked columns give warehouse and date.
        issueOrReceiptFilter3.addCriterion( ( ListField ) databaseSession.schema.getTable( 126 ).getColumn( 0 ), Boolean.TRUE );

        FilterList deliveryLineFilter = new FilterList();
        deliveryLineFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 95 ).getColumn( 0 ), Boolean.TRUE );

        // Receipts always carry this criterion on column 16 of table 127 (value "5,6,7", code 5).
        // The deliveries list has no counterpart, so it stays empty when every other argument is
        // null.
        receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 16 ), issueOrReceiptFilter3 ), new TextValue( "5,6,7" ), 5 ) );
        if( articlesId != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 1 ) ), articlesId ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            // Warehouse is matched on column 7 of the linked table (127 or 96), not on the line
            // table as in the inventory queries.
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 7 ), issueOrReceiptFilter3 ), warehouses ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 7 ), deliveryLineFilter ), warehouses ) );
        }
        if( lots != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 8 ) ), lots ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 8 ) ), lots ) );
        }
        if( serialIds != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 9 ) ), serialIds ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 9 ) ), serialIds ) );
        }
        // Same lower bound code 8 as the overlay, but the upper bound below uses code 4 rather
        // than 9.
        if( fromDate != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter3 ), fromDate, 8 ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ), fromDate, 8 ) );
        }
        if( toDate != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter3 ), toDate, 4 ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ), toDate, 4 ) );
        }

        // Receipt line columns
        Vector q2 = new Vector();
        // Positions mirror the inventory queries: 0 article, 1 warehouse, 2 lot, 3 serial, 4
        // quantity, 5 date. The key strings built from them therefore line up with entries from
        // the inventory steps.
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 1 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 7 ), issueOrReceiptFilter3 ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 8 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 9 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 2 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter3 ) );

        // Delivery line columns
        Vector q3 = new Vector();
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 1 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 7 ), deliveryLineFilter ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 8 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 9 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 2 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ) );

        // Receipt lines are read in chunks of 10000 keys
        Vector receiptRows = databaseSession.queryUnsorted( databaseSession.schema.getTable( 126 ), receipts );
        // queryUnsorted supplies keys only, each cast to LongValue. The loop feeds them back in
        // batches to read the selected columns.
        while( !receiptRows.isEmpty() )
        {
            Vector f2 = new Vector();
            // Moves up to 10000 keys from the head of receiptRows into f2, emptying receiptRows as
            // it goes, so the outer while ends once every key is used. Example: 25000 keys give
            // batches of 10000, 10000 and 5000.
            for( int i = 0; !receiptRows.isEmpty() && i < 10000; i++ )
            {
                LongValue item = ( LongValue ) receiptRows.firstElement();
                f2.add( item );
                receiptRows.removeElementAt( 0 );
            }
            Vector keyFilter = new Vector();
            // Filters the line table's key column against the batch, so each query names at most
            // 10000 keys.
            keyFilter.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getKeyColumn() ), f2 ) );

            Vector movementRows2 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 126 ), q2, keyFilter, 0, null, null, false );

            for( int i = 0; i < movementRows2.size(); i++ )
            {
                long A = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 0 ) ).getValue();
                long E = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 1 ) ).getValue();
                long L = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 2 ) ).getValue();
                long S = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 3 ) ).getValue();

                Span movement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 4 ), ( CalendarDate ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 5 ) );
                String key = A + "-" + E + "-" + L + "-" + S;
                Integer index = ( Integer ) keys.get( key );

                // For a known key, the quantity is added to the entry's DecimalValue in place, but
                // only if the entry has no date or its date compares before this receipt's
                // (compareWith negative). Example: a count of 10 and a receipt of 5 for which
                // compareWith is negative give 15. A receipt for which it is zero or positive is
                // ignored.
                if( index != null )
                {
                    Span t = ( ( Span ) result.elementAt( index ) );
                    if( t.target == null || t.target.compareWith( movement.target ) < 0 ) // Movement after the inventory count
                        t.source.add( movement.source );
                }
                else
                {
                    // For a new key, the receipt becomes the entry itself, with its date cleared
                    // so every later receipt or delivery for that key applies unconditionally.
                    keys.put( key, result.size() );
                    movement.target = null;
                    result.add( movement );
                }
            }
        }

        // Delivery lines are read in chunks of 10000 keys
        Vector deliveryRows = databaseSession.queryUnsorted( databaseSession.schema.getTable( 95 ), deliveries );
        // Batching and columns work as for receipts. Deliveries run after all receipts, so a key
        // first met here appeared in no inventory line and no receipt.
        while( !deliveryRows.isEmpty() )
        {
            Vector f2 = new Vector();
            for( int i = 0; !deliveryRows.isEmpty() && i < 10000; i++ )
            {
                LongValue item = ( LongValue ) deliveryRows.firstElement();
                f2.add( item );
                deliveryRows.removeElementAt( 0 );
            }
            Vector keyFilter = new Vector();
            keyFilter.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getKeyColumn() ), f2 ) );

            Vector movementRows2 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 95 ), q3, keyFilter, 0, null, null, false );

            for( int i = 0; i < movementRows2.size(); i++ )
            {
                long A = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 0 ) ).getValue();
                long E = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 1 ) ).getValue();
                long L = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 2 ) ).getValue();
                long S = ( Long ) ( ( Value ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 3 ) ).getValue();

                Span movement = new Span( A, E, L, S, ( DecimalValue ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 4 ), ( CalendarDate ) ( ( Vector ) movementRows2.elementAt( i ) ).elementAt( 5 ) );
                String key = A + "-" + E + "-" + L + "-" + S;
                Integer index = ( Integer ) keys.get( key );

                if( index != null )
                {
                    Span t = ( ( Span ) result.elementAt( index ) );
                    // Same date rule as receipts, with subtract in place of add. Example: an entry
                    // of 15 with no date and a delivery of 4 give 11.
                    if( t.target == null || t.target.compareWith( movement.target ) < 0 ) // Movement after the inventory count
                        t.source.subtract( movement.source );
                }
                else
                {
                    keys.put( key, result.size() );
                    movement.target = null;
                    // A key met only in deliveries starts negative: a delivery of 4 becomes -4.
                    // negate is called for its effect on the DecimalValue.
                    movement.source.negate();
                    result.add( movement );
                }
            }
        }

        // All done
        return result;
    }

    /**
     * Builds the dated history per combination: a Span holds Job children, and the first Job
     * argument is read back as priority: 0 for counts (partial, valued or zero filler), 1 for
     * receipts, 2 for deliveries. orderStockMovements and the cost methods switch on these values.
     * fromDate and toDate bound all four queries with codes 3 and 4 when present and non-empty.
     * Spans are grouped with indexOf, so Span's equals decides which rows share a holder.
     */
    public static Vector buildStockReport( DatabaseSession databaseSession, Vector articlesId, Vector warehouses, Vector lots, Vector serialIds, CalendarDate fromDate, CalendarDate toDate )
    {
        // The larger of the purchase and sales quantity decimals; for example, 2 and 3 give 3. It
        // is used for the zero counts added at the end, and orderStockMovements uses the same
        // maximum.
        int cantidadesDecimals = Math.max( ( ( Integer ) ValueCache.getByName( "decimales_cantidades_compras" ).getValue() ).intValue(), ( ( Integer ) ValueCache.getByName( "decimales_cantidades_ventas" ).getValue() ).intValue() );

        Vector result = new Vector();

        // Partial (not valued) inventory counts
        FilterList activeFilter = new FilterList();
        activeFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 141 ).getColumn( 0 ), Boolean.TRUE );

        Vector q = new Vector();
        Vector f = new Vector();

        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
        // Row positions: 0 to 3 key parts, 4 inventory date, 5 quantity, 6 inventory key, 7 the
        // inventory table's auxiliary field, shown in brackets in the label.
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getKeyColumn(), activeFilter ) );
        q.add( new FilterCondition( ( ( AttachmentBaseTable ) databaseSession.schema.getTable( 140 ) ).getAuxiliaryField(), activeFilter ) );

        // Column 3 false selects the counts labelled partial; the ones with true are read further
        // down and labelled absoluto.
        f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 3 ), activeFilter ), new BooleanValue( false ) ) );

        if( articlesId != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
        }
        if( lots != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
        }
        if( serialIds != null )
        {
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
        }
        // A blank date is skipped like a null one. Codes 3 and 4 bound the date here and in every
        // other query of this method.
        if( fromDate != null && !fromDate.isEmpty() )
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), fromDate, 3 ) );
        if( toDate != null && !toDate.isEmpty() )
            f.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), toDate, 4 ) );

        Vector queryRows4 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, f, 0, null, null, false );

        for( int i = 0; i < queryRows4.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 3 ) ).getValue();

            // A Span with no quantity or date serves only as a group holder; its Job children
            // carry the data.
            Span span = new Span( A, E, L, S, null, null );
            int index = result.indexOf( span );

            // On a miss, index is set to the new last position, so the Job added next always lands
            // on the right holder.
            if( index < 0 )
            {
                result.add( span );
                index = result.size() - 1;
            }

            ( ( Span ) result.elementAt( index ) ).children.add( new Job( 0, ( CalendarDate ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 4 ), Messages.get( "recuento" ) + " - " + Messages.get( "parcial" ) + " [" + ( ( Value ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 7 ) ).asText() + "]", ( DecimalValue ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 5 ), ( LongValue ) ( ( Vector ) queryRows4.elementAt( i ) ).elementAt( 6 ) ) );
        }


        // Now receipts and deliveries
        Vector receipts = new Vector();
        Vector deliveries = new Vector();

        FilterList issueOrReceiptFilter = new FilterList();
        issueOrReceiptFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 126 ).getColumn( 0 ), Boolean.TRUE );

        FilterList deliveryLineFilter = new FilterList();
        deliveryLineFilter.addCriterion( ( ListField ) databaseSession.schema.getTable( 95 ).getColumn( 0 ), Boolean.TRUE );

        // Same fixed column-16 criterion as in buildStockRows; deliveries again have none.
        receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 16 ), issueOrReceiptFilter ), new TextValue( "5,6,7" ), 5 ) );
        if( articlesId != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 1 ) ), articlesId ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 7 ), issueOrReceiptFilter ), warehouses ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 7 ), deliveryLineFilter ), warehouses ) );
        }
        if( lots != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 8 ) ), lots ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 8 ) ), lots ) );
        }
        if( serialIds != null )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 9 ) ), serialIds ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 9 ) ), serialIds ) );
        }
        if( fromDate != null && !fromDate.isEmpty() )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter ), fromDate, 3 ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ), fromDate, 3 ) );
        }
        if( toDate != null && !toDate.isEmpty() )
        {
            receipts.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter ), toDate, 4 ) );
            deliveries.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ), toDate, 4 ) );
        }

        // Receipt line columns
        Vector q2 = new Vector();
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 1 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 7 ), issueOrReceiptFilter ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 8 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 9 ) ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 1 ), issueOrReceiptFilter ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getColumn( 3 ), issueOrReceiptFilter ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 2 ) ) );
        // Receipt row positions: 0 to 3 key parts, 4 date, 5 column 3 of table 127 as the Job
        // label, 6 quantity, 7 the table-127 key, 8 column 7 of the line. The cost methods read
        // the value stored from position 8 as an amount to divide by the quantity.
        q2.add( new FilterCondition( databaseSession.schema.getTable( 127 ).getKeyColumn(), issueOrReceiptFilter ) );
        q2.add( new FilterCondition( databaseSession.schema.getTable( 126 ).getColumn( 7 ) ) );

        // Delivery line columns
        Vector q3 = new Vector();
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 1 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 7 ), deliveryLineFilter ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 8 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 9 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 1 ), deliveryLineFilter ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getColumn( 3 ), deliveryLineFilter ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 2 ) ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 96 ).getKeyColumn(), deliveryLineFilter ) );
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getColumn( 7 ) ) );
        // Delivery rows add position 9, the delivery line's own key, later stored in the Job's
        // second field; computeUnitCost and listCostLayers compare it with their lotId argument.
        q3.add( new FilterCondition( databaseSession.schema.getTable( 95 ).getKeyColumn() ) );

        // All receipt and delivery lines are read in one query each, with no key batching as in
        // buildStockRows, and with true as the last argument.
        Vector receiptRows2 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 126 ), q2, receipts, 0, null, null, true );
        Vector deliveryRows2 = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 95 ), q3, deliveries, 0, null, null, true );

        for( int i = 0; i < receiptRows2.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 3 ) ).getValue();

            Span span = new Span( A, E, L, S, null, null );
            int index = result.indexOf( span );

            // The Job is appended first and its parent field is then set through lastElement, so
            // these two steps must stay in this order and on the same holder.
            if( index < 0 )
            {
                result.add( span );
                index = result.size() - 1;
            }

            ( ( Span ) result.elementAt( index ) ).children.add( new Job( 1, ( CalendarDate ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 4 ), ( ( Value ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 5 ) ).asText(), ( DecimalValue ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 6 ), ( LongValue ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 7 ) ) );
            ( ( Job ) ( ( Span ) result.elementAt( index ) ).children.lastElement() ).parent = ( DecimalValue ) ( ( Vector ) receiptRows2.elementAt( i ) ).elementAt( 8 );
        }
        // Deliveries are appended after receipts. Each children vector is therefore grouped by
        // source until the sort at the end puts it in Job order.
        for( int i = 0; i < deliveryRows2.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 3 ) ).getValue();

            Span span = new Span( A, E, L, S, null, null );
            int index = result.indexOf( span );

            if( index < 0 )
            {
                result.add( span );
                index = result.size() - 1;
            }

            ( ( Span ) result.elementAt( index ) ).children.add( new Job( 2, ( CalendarDate ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 4 ), ( ( Value ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 5 ) ).asText(), ( DecimalValue ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 6 ), ( LongValue ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 7 ) ) );
            ( ( Job ) ( ( Span ) result.elementAt( index ) ).children.lastElement() ).parent = ( DecimalValue ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 8 );
            ( ( Job ) ( ( Span ) result.elementAt( index ) ).children.lastElement() ).second = ( LongValue ) ( ( Vector ) deliveryRows2.elementAt( i ) ).elementAt( 9 );
        }

        // Absolute (valued) inventory counts
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ) );
        // q still holds the eight columns added for the partial counts, so these calls add a
        // second copy. The loop reads positions 0 to 7, which are the same columns either way.
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 5 ) ) );
        q.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getKeyColumn(), activeFilter ) );
        q.add( new FilterCondition( ( ( AttachmentBaseTable ) databaseSession.schema.getTable( 140 ) ).getAuxiliaryField(), activeFilter ) );

        Vector absoluteFilters = new Vector();
        // Column 3 true: these lines get the absoluto label; otherwise they are built exactly like
        // the partial counts.
        absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 3 ), activeFilter ), new BooleanValue( true ) ) );
        if( articlesId != null )
        {
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 1 ) ), articlesId ) );
        }
        if( warehouses != null )
        {
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 4 ) ), warehouses ) );
        }
        if( lots != null )
        {
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 3 ) ), lots ) );
        }
        if( serialIds != null )
        {
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 141 ).getColumn( 2 ) ), serialIds ) );
        }
        if( fromDate != null && !fromDate.isEmpty() )
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), fromDate, 3 ) );
        if( toDate != null && !toDate.isEmpty() )
            absoluteFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ), activeFilter ), toDate, 4 ) );

        Vector absoluteRows = databaseSession.queryOrderedFull( databaseSession.schema.getTable( 141 ), q, absoluteFilters, 0, null, null, false );

        for( int i = 0; i < absoluteRows.size(); i++ )
        {
            long A = ( Long ) ( ( Value ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 0 ) ).getValue();
            long E = ( Long ) ( ( Value ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 1 ) ).getValue();
            long L = ( Long ) ( ( Value ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 2 ) ).getValue();
            long S = ( Long ) ( ( Value ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 3 ) ).getValue();

            Span span = new Span( A, E, L, S, null, null );
            int index = result.indexOf( span );

            if( index < 0 )
            {
                result.add( span );
                index = result.size() - 1;
            }

            ( ( Span ) result.elementAt( index ) ).children.add( new Job( 0, ( CalendarDate ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 4 ), Messages.get( "recuento" ) + " - " + Messages.get( "absoluto" ) + " [" + ( ( Value ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 7 ) ).asText() + "]", ( DecimalValue ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 5 ), ( LongValue ) ( ( Vector ) absoluteRows.elementAt( i ) ).elementAt( 6 ) ) );
        }

        // Valued inventories count as zero for every item they do not list
        Vector inventoryColumns = new Vector();
        // Key, date and auxiliary field of each column-3-true inventory in the window. No article,
        // warehouse, lot or serial criterion applies, since the fill covers every holder already
        // in result.
        inventoryColumns.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getKeyColumn() ) );
        inventoryColumns.add( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ) );
        inventoryColumns.add( new FilterCondition( ( ( AttachmentBaseTable ) databaseSession.schema.getTable( 140 ) ).getAuxiliaryField() ) );

        Vector inventoryFilters = new Vector();
        inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 3 ) ), new BooleanValue( true ) ) );
        if( fromDate != null && !fromDate.isEmpty() )
            inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ), fromDate, 3 ) );
        if( toDate != null && !toDate.isEmpty() )
            inventoryFilters.add( new FilterNode( new FilterCondition( databaseSession.schema.getTable( 140 ).getColumn( 1 ) ), toDate, 4 ) );

        // For each such inventory, every Span without a priority-0 child carrying that inventory
        // key gets a count of 0 dated like the inventory. Example: inventory 77 lists only key X;
        // Span Y has a receipt in the window, so Y receives a zero count for 77. A combination
        // with nothing in the window has no Span and gets nothing.
        for( Vector row : ( Vector<Vector> ) databaseSession.queryOrderedFull( databaseSession.schema.getTable( 140 ), inventoryColumns, inventoryFilters, 0, null, null, false ) )
        {
            LongValue inventoryId = ( LongValue ) row.elementAt( 0 );
            CalendarDate inventoryDate = ( CalendarDate ) row.elementAt( 1 );
            for( int i = 0; i < result.size(); i++ )
            {
                boolean exists = false;
                for( int j = 0; j < ( ( Span ) result.elementAt( i ) ).children.size(); j++ )
                {
                    // first is compared with the inventory key here and with iga in
                    // orderStockMovements, so both read it as the count's inventory.
                    if( ( ( Job ) ( ( Span ) result.elementAt( i ) ).children.elementAt( j ) ).priority == 0 && ( ( Job ) ( ( Span ) result.elementAt( i ) ).children.elementAt( j ) ).first.equals( inventoryId ) )
                    {
                        exists = true;
                        break;
                    }
                }
                if( !exists )
                {
                    ( ( Span ) result.elementAt( i ) ).children.add( new Job( 0, inventoryDate, Messages.get( "recuento" ) + " - " + Messages.get( "absoluto" ) + " [" + ( ( Value ) row.elementAt( 2 ) ).asText() + "]", new DecimalValue( 0L, cantidadesDecimals ), inventoryId ) );
                }
            }
        }

        // Order movements per date
        for( int i = 0; i < result.size(); i++ )
        {
            // Uses Job's natural ordering. orderStockMovements relies on each children vector
            // being in this order, since it only looks at the element at each Span's cursor.
            Collections.sort( ( ( Span ) result.elementAt( i ) ).children );
        }

        // All done
        return result;
    }

    /**
     * Stock adjustment dialog for article articleId. The user picks warehouse, lot and finish and
     * enters the wanted stock. On accept, one sales document per warehouse is generated. Its lines
     * bring that combination to the entered quantity and, when the checkbox is ticked, every other
     * non-zero combination to zero.
     */
    public static void showStockAdjustment( LongValue articleId )
    {
        // Read once; it decides whether the lot field is shown, gets a lookup listener and is
        // checked on accept.
        boolean useLots = ( Boolean ) ValueCache.getByName( "usar_lotes" ).getValue();

        // Does this article require lots?
        boolean hasLots = false;
        // hasLots stays false when lots are off, so the lot check on accept cannot send the user
        // back then.
        if( useLots )
        {
            Vector qFields2 = new Vector();
            qFields2.add( new FilterCondition( Articles.getInstance().getColumn( 46 ) ) );
            Vector result = DatabaseSession.getInstance().queryByAgent( Articles.getInstance(), qFields2, articleId );
            // Expects articleId to be an existing article; firstElement throws on an empty result.
            hasLots = ( Boolean ) ( ( Value ) result.firstElement() ).getValue();
        }
        // A null finishKey hides the finish field and leaves the finish id at 0 on accept.
        LongValue finishKey = ArticleLookup.computeFinishReference( DatabaseSession.getInstance(), articleId );

        // Get current stock
        Vector articleIds = new Vector();
        articleIds.add( articleId );
        // Stock of this article over every warehouse, lot and serial. The same vector feeds the
        // global total, the focus listener and the per-combination checks in the accept loop.
        Vector stocks = StockValuation.collectStockRowsSimple( DatabaseSession.getInstance(), articleIds, null, null, null );

        // The total takes the decimals of the first Span. With no stock at all it stays 0 with 0
        // decimals, and the entry field built from it then also has 0 decimals.
        DecimalValue cantidad = new DecimalValue( 0L, 0 );
        if( stocks.size() > 0 )
            cantidad = new DecimalValue( 0L, ( ( Span ) stocks.firstElement() ).source.getDecimals() );
        for( Span span : ( Vector<Span> ) stocks )
        {
            // add accumulates into cantidad in place; for example, Spans of 5, -2 and 7 give 10.
            cantidad.add( span.source );
        }

        // Show dialog
        CodeSearchPanel warehouseSelector = new CodeSearchPanel( Warehouse.getWarehouse() );
        TextFieldPanel loteTextField = new TextFieldPanel( 20 );
        TextFieldPanel acabadoTextField = new TextFieldPanel( 20 );
        HelpLabel totalLabel = new HelpLabel( cantidad.asText() );
        HelpLabel cantidadLabel = new HelpLabel( "0" );
        DecimalEntryField cantidadField = new DecimalEntryField( cantidad.getDecimals() );

        // One listener instance is shared by the warehouse selector and both text fields, and
        // receives stocks and cantidadLabel, so leaving any of the three fields runs the same
        // code.
        FocusListener focusListenerWarehouse = new LineTotalsFocusListener( warehouseSelector, useLots, articleId, loteTextField, finishKey, acabadoTextField, stocks, cantidadLabel );

        warehouseSelector.addFocusListener2( focusListenerWarehouse );
        loteTextField.addTextFocusListener( focusListenerWarehouse );
        acabadoTextField.addTextFocusListener( focusListenerWarehouse );

        if( useLots )
        {
            // resetKeyListeners runs before LookupKeyListener is added, as it does for the finish
            // field with DualLookupKeyListener further down.
            loteTextField.resetKeyListeners();
            loteTextField.addTextKeyListener( new LookupKeyListener( articleId, loteTextField, focusListenerWarehouse ) );

            if( hasLots )
            {
                // Preselect the newest enabled lot of the article
                Vector qDataFields = new Vector();
                // Column 15 of the article, read as a long; when it is above 0, a second lot
                // criterion is added below.
                qDataFields.add( new FilterCondition( Articles.getInstance().getColumn( 15 ) ) );
                Vector qDataRows = DatabaseSession.getInstance().queryByAgent( Articles.getInstance(), qDataFields, articleId );

                Vector qFields2 = new Vector();
                // Filter tree: a node with code 6 holds the article criterion and, when the
                // column-15 value is above 0, a nested node with code 7 holding lot column 3 = 0
                // and lot column 4 = that value. Column 10 false sits beside it at top level.
                qFields2.add( new FilterNode( 6 ) );
                ( ( FilterNode ) qFields2.lastElement() ).children.add( new FilterNode( new FilterCondition( Lot.getInstance().getColumn( 3 ) ), articleId ) );
                if( ( Long ) ( ( Value ) qDataRows.elementAt( 0 ) ).getValue() > 0L )
                {
                    ( ( FilterNode ) qFields2.lastElement() ).children.add( new FilterNode( 7 ) );
                    ( ( FilterNode ) ( ( FilterNode ) qFields2.lastElement() ).children.lastElement() ).children.add( new FilterNode( new FilterCondition( Lot.getInstance().getColumn( 3 ) ), new LongValue( 0L ) ) );
                    ( ( FilterNode ) ( ( FilterNode ) qFields2.lastElement() ).children.lastElement() ).children.add( new FilterNode( new FilterCondition( Lot.getInstance().getColumn( 4 ) ), ( Value ) qDataRows.firstElement() ) );
                }
                qFields2.add( new FilterNode( new FilterCondition( Lot.getInstance().getColumn( 10 ) ), new BooleanValue( false ) ) );

                Vector queryFields = new Vector();
                queryFields.add( new FilterCondition( Lot.getInstance().getAuxiliaryField() ) );
                queryFields.add( new FilterCondition( Lot.getInstance().getNameColumn() ) );
                queryFields.add( new FilterCondition( Lot.getInstance().getKeyColumn() ) );

                // Sorted by lot key descending, with the first row used, so the lot with the
                // highest key among the matches is preselected.
                Vector lotes = DatabaseSession.getInstance().queryOrderedFull( Lot.getInstance(), queryFields, qFields2, 1, ( FilterCondition ) queryFields.lastElement(), SortOrder.DESCENDING, false );
                if( !lotes.isEmpty() )
                {
                    // When referencia_lotes_1 is 1, the lot's auxiliary field is shown; any other
                    // value shows its name column, positions 0 and 1 of queryFields.
                    if( ( ( LongValue ) ValueCache.getByName( "referencia_lotes_1" ) ).getLong().intValue() == 1 )
                        loteTextField.setFieldText( ( ( Value ) ( ( Vector ) lotes.get( 0 ) ).get( 0 ) ).asText() );
                    else
                        loteTextField.setFieldText( ( ( Value ) ( ( Vector ) lotes.get( 0 ) ).get( 1 ) ).asText() );
                }
            }
        }

        if( finishKey != null )
        {
            acabadoTextField.resetKeyListeners();
            acabadoTextField.addTextKeyListener( new DualLookupKeyListener( articleId, finishKey, acabadoTextField, focusListenerWarehouse ) );
        }

        // Ticked by default, so unless the user clears it, every other non-zero combination of
        // this article is zeroed on accept.
        CheckBoxPanel zeroRestCheckBox = new CheckBoxPanel( Messages.get( "ponerACeroElResto" ) );
        zeroRestCheckBox.setChecked( true );
        // RefreshAction receives the quantity field and serves as the dialog body; the help button
        // closes the window through its panel.
        WatermarkedPanel dialog = new RefreshAction( cantidadField );

        ImageButton helpButton = new ImageButton( "ayuda.png", ThemeManager.LargeSpacing );
        helpButton.setTooltip( Messages.get( "ayuda" ) );
        // The dialog window is closed with the value 2 before help topic 4363 is shown.
        helpButton.addClickListener( e -> {
            MenuActions.closeWindowWith( dialog.getPanel(), Integer.valueOf( 2 ) );
            MenuActions.showHelpForTopic( 4363 );
        } );

        // Grid rows: 0 warehouse, 1 lot, 2 finish, 3 per-combination stock label, 4 wanted
        // quantity, 5 checkbox, 6 global total. The help button spans all seven rows in column 2;
        // rows 1 and 2 stay empty when lots are off or finishKey is null.
        dialog.setPanelLayout( new GridBagLayout() );
        dialog.addChild( new HelpLabel( Messages.get( "almacen" ) ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( warehouseSelector.getComponent(), new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        if( useLots )
        {
            dialog.addChild( new HelpLabel( Messages.get( "lote" ) ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
            dialog.addChild( loteTextField, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        }
        if( finishKey != null )
        {
            dialog.addChild( new HelpLabel( Messages.get( "acabado" ) ), new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
            dialog.addChild( acabadoTextField, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        }
        dialog.addChild( new HelpLabel( Messages.get( "existencias" ) ), new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( cantidadLabel, new GridBagConstraints( 1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( new HelpLabel( Messages.get( "existenciasActuales" ) ), new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( cantidadField.getInput(), new GridBagConstraints( 1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( zeroRestCheckBox, new GridBagConstraints( 1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( new HelpLabel( Messages.get( "existenciasGlobales" ) ), new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( totalLabel, new GridBagConstraints( 1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );
        dialog.addChild( helpButton, new GridBagConstraints( 2, 0, 1, 7, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.SmallInsets, 0, 0 ) );

        // The configured default warehouse is preselected, then the focus listener is called by
        // hand with a null event so its work for that selection is done before the dialog first
        // appears.
        warehouseSelector.setSelectedValue( ValueCache.getByName( "almacen_por_defecto" ) );
        focusListenerWarehouse.focusLost( null );

        // Only a result of 0 enters the body. A failed lot or finish lookup plays a sound, clears
        // that field and continues, showing the dialog again. A successful pass returns after
        // writing documents; any other result leaves without writing.
        while( Dialogs.acceptCancelPanel( dialog, Messages.get( "ajusteExistencias" ) ) == 0 )
        {
            long idAlmacenItem = warehouseSelector.getSelection().getLong();

            // Find lot
            long idLote = 0L;
            // A resolved lot gives its key. An unresolved one sends the user back only when the
            // article needs lots and the wanted quantity is not zero; otherwise idLote stays 0,
            // the value matched against each Span's lot part.
            if( useLots )
            {
                LongValue lote = ArticleLookup.findLotByUsage( articleId, loteTextField.getFieldText(), false );
                if( lote != null )
                    idLote = lote.getLong();
                else
                {
                    // commitValue is called again at each use; any non-zero scaled amount counts
                    // as a real quantity.
                    if( hasLots && cantidadField.commitValue().getAmount().longValue() != 0L )
                    {
                        SpeechUtil.playSound( "mal.wav" );
                        loteTextField.clear();
                        continue;
                    }
                }
            }
            // Find finish
            long idEspecificacionAcabadoInput = 0L;
            if( finishKey != null )
            {
                // Takes the first element returned for the typed text. A null means no finish and
                // is handled like an unknown lot, but without the hasLots condition.
                LongValue acabado = ( LongValue ) ArticleLookup.findArticleRows( finishKey, acabadoTextField.getFieldText() ).firstElement();
                if( acabado != null )
                    idEspecificacionAcabadoInput = acabado.getLong();
                else
                {
                    if( cantidadField.commitValue().getAmount().longValue() != 0L )
                    {
                        SpeechUtil.playSound( "mal.wav" );
                        acabadoTextField.clear();
                        continue;
                    }
                }
            }

            // Get current stock of the selected warehouse, lot and finish
            DecimalValue cantidadTotal2 = new DecimalValue( 0L, 0 );
            // Same decimals rule as the global total above.
            if( stocks.size() > 0 )
                cantidadTotal2 = new DecimalValue( 0L, ( ( Span ) stocks.firstElement() ).source.getDecimals() );
            for( Span span : ( Vector<Span> ) stocks )
            {
                // Only the exact combination counts here: start is matched to the warehouse, length
                // to the lot and end to the finish.
                if( span.start == idAlmacenItem && span.length == idLote && span.end == idEspecificacionAcabadoInput )
                    cantidadTotal2.add( span.source );
            }

            // Document lines grouped per warehouse
            Vector warehouseKeys = new Vector();
            Vector articleKeys = new Vector();
            Vector lotes2 = new Vector();
            Vector acabados = new Vector();
            Vector comentarios = new Vector();
            Vector cantidades = new Vector();
            Vector engineSupplierKeys = null;
            Vector engineCustomerKeys = null;

            // The chosen combination gets a line only when its stock differs from the wanted
            // quantity. The line quantity is current minus wanted, computed in place on
            // cantidadTotal2: current 12 and wanted 8 give 4; current 5 and wanted 8 give -3.
            if( !cantidadTotal2.equals( cantidadField.commitValue() ) )
            {
                cantidadTotal2.subtract( cantidadField.commitValue() );

                // Parallel vectors: index i of warehouseKeys matches index i of the five line
                // vectors, and inside those, index j is one document line. Every addition keeps
                // them the same length.
                warehouseKeys.add( warehouseSelector.getSelection().getIdValue() );

                articleKeys.add( new Vector() );
                ( ( Vector ) articleKeys.lastElement() ).add( articleId );

                lotes2.add( new Vector() );
                ( ( Vector ) lotes2.lastElement() ).add( new LongValue( idLote ) );

                acabados.add( new Vector() );
                ( ( Vector ) acabados.lastElement() ).add( new LongValue( idEspecificacionAcabadoInput ) );

                comentarios.add( new Vector() );
                ( ( Vector ) comentarios.lastElement() ).add( new TextValue( "" ) );

                cantidades.add( new Vector() );
                ( ( Vector ) cantidades.lastElement() ).add( cantidadTotal2 );
            }

            // Each other Span with a non-zero amount and a different warehouse, lot or finish
            // becomes a line for its current quantity, grouped under its warehouse. The Span's own
            // DecimalValue object goes into the list.
            if( zeroRestCheckBox.isChecked() )
            {
                // Set every other non-zero stock to zero
                for( Span span : ( Vector<Span> ) stocks )
                {
                    if( span.source.getAmount().longValue() != 0L && ( span.start != idAlmacenItem || span.length != idLote || span.end != idEspecificacionAcabadoInput ) )
                    {
                        // indexOf relies on LongValue equality. A warehouse already listed, from
                        // the main line or an earlier Span, gets the line added to its group; a
                        // new one opens a group with an empty vector in each parallel list.
                        int index = warehouseKeys.indexOf( new LongValue( span.start ) );
                        if( index == -1 )
                        {
                            index = warehouseKeys.size();
                            warehouseKeys.add( new LongValue( span.start ) );
                            articleKeys.add( new Vector() );
                            lotes2.add( new Vector() );
                            acabados.add( new Vector() );
                            comentarios.add( new Vector() );
                            cantidades.add( new Vector() );
                        }

                        ( ( Vector ) articleKeys.get( index ) ).add( articleId );
                        ( ( Vector ) lotes2.get( index ) ).add( new LongValue( span.length ) );
                        ( ( Vector ) acabados.get( index ) ).add( new LongValue( span.end ) );
                        ( ( Vector ) comentarios.get( index ) ).add( new TextValue( "" ) );
                        ( ( Vector ) cantidades.get( index ) ).add( span.source );
                    }
                }
            }

            // Customer and series come from configuration and are the same for every warehouse's
            // document.
            LongValue adjustmentCustomer = ( LongValue ) ValueCache.getByName( "ajuste_existencias_cliente" );
            LongValue adjustmentSeries = ( LongValue ) ValueCache.getByName( "ajuste_existencias_serie" );

            // One document per warehouse group. If the wanted quantity equals the current one and
            // the checkbox is clear, warehouseKeys is empty, nothing is written, and the success
            // message still appears.
            for( int i = 0; i < warehouseKeys.size(); i++ )
            {
                LongValue albaranIdItem = ( LongValue ) warehouseKeys.get( i );
                TextValue formaPedido = new TextValue( Messages.get( "ajusteExistencias" ) );

                // The engine key vectors are passed as null. The returned key, when not null,
                // identifies the document updated next.
                LongValue idPedido = DocumentGenerator.buildSalesLines( DatabaseSession.getInstance(),
                        Aplicacion.connectionState.getKey(),
                        AlbaranView.getAlbaran(),
                        ( Vector ) articleKeys.get( i ), ( Vector ) lotes2.get( i ), ( Vector ) acabados.get( i ), ( Vector ) comentarios.get( i ), ( Vector ) cantidades.get( i ),
                        engineSupplierKeys, engineCustomerKeys,
                        adjustmentCustomer, adjustmentSeries, albaranIdItem, formaPedido );

                // Mark the generated document with type 4
                if( idPedido != null )
                {
                    Vector qFields3 = new Vector();
                    qFields3.add( AlbaranView.getAlbaran().getColumn( 2 ) );

                    Vector qRows = new Vector();
                    qRows.add( new LongValue( 4L ) );

                    // Writes 4 into column 2 of the document row identified by idPedido; a
                    // warehouse for which buildSalesLines returned null is left unmarked.
                    DatabaseSession.getInstance().updateLinks( AlbaranView.getAlbaran(), idPedido, qFields3, qRows );
                }
            }

            // Confirm
            Dialogs.showInfo( Messages.get( "completadoConExito" ) );
            // Returning ends the dialog loop after one successful pass.
            return;
        }
    }

    /**
     * Merges the children of each Span, already in Job order, into one list. pos keeps a cursor
     * per Span, and the current date is the earliest head among them. On that date one non-count
     * head is emitted per pass; only when none is left are the heads that count the same inventory
     * emitted together. Example: X [receipt D1, count 5 D2] and Y [count 5 D2, delivery D3] give
     * receipt, count X, count Y, delivery.
     */
    public static Vector orderStockMovements( Vector stocks )
    {
        // These two settings only set the scale of the running sum below.
        int purchasesQuantitiesDecimals = ( Integer ) ValueCache.getByName( "decimales_cantidades_compras" ).getValue();
        int salesQuantitiesDecimals = ( Integer ) ValueCache.getByName( "decimales_cantidades_ventas" ).getValue();

        Vector orderedMovements = new Vector();

        // One Integer cursor per Span, parallel to stocks. numMovements totals all children, and
        // the main loop stops once that many have been emitted.
        Vector pos = new Vector();
        int numMovements = 0;
        for( int i = 0; i < stocks.size(); i++ )
        {
            pos.add( Integer.valueOf( 0 ) );
            numMovements += ( ( Span ) stocks.elementAt( i ) ).children.size();
        }
        int localNumMovements = 0;
        // maxDate ends up holding the earliest head date, as it is replaced whenever it compares
        // after a head's date. It stays null only when every Span is empty; then numMovements is 0
        // and the loop never runs.
        CalendarDate maxDate = null;
        for( int k = 0; k < stocks.size(); k++ )
        {
            if( ( ( Span ) stocks.elementAt( k ) ).children.isEmpty() )
                continue;
            Job job = ( Job ) ( ( Span ) stocks.elementAt( k ) ).children.elementAt( ( Integer ) pos.elementAt( k ) );
            if( maxDate == null || maxDate.compareWith( job.group ) > 0 )
                maxDate = job.group;
        }
        while( localNumMovements < numMovements ) // While still something pending
        {
            boolean processed = false;
            // Takes the first Span, in vector order, whose head is on the current date and not a
            // count. The break allows one movement per pass, after which the date is recomputed.
            for( int k = 0; k < stocks.size(); k++ ) // Search a non-inventory movement on the current date
            {
                Span stock = ( Span ) stocks.elementAt( k );
                if( stock.children.size() > ( ( Integer ) pos.elementAt( k ) ).intValue() )
                {
                    Job job = ( Job ) stock.children.elementAt( ( Integer ) pos.elementAt( k ) );
                    if( maxDate.compareWith( job.group ) == 0 && job.priority != 0 )
                    {
                        // These fields are written on the Job object held in the Span's children,
                        // which is itself added to the output.
                        job.startTime = stock.id;
                        job.duration = stock.length;
                        job.lastTime = stock.end;
                        job.endTime = stock.start;
                        orderedMovements.add( job );
                        pos.setElementAt( Integer.valueOf( ( ( Integer ) pos.elementAt( k ) ).intValue() + 1 ), k );
                        localNumMovements++;
                        processed = true;
                        break; // Process just next movement in that date
                    }
                }
            }
            if( localNumMovements < numMovements )
            {
                // With no movement left on this date, some head on it must be a count, since the
                // date came from the heads; iga takes the inventory key of the first such head in
                // Span order.
                if( !processed ) // Only inventory counts left on that date
                {
                    LongValue iga = null;
                    DecimalValue sum = new DecimalValue( 0L, Math.max( purchasesQuantitiesDecimals, salesQuantitiesDecimals ) );
                    for( int k = 0; k < stocks.size(); k++ )
                    {
                        Span stock = ( Span ) stocks.elementAt( k );
                        if( stock.children.size() > ( ( Integer ) pos.elementAt( k ) ).intValue() )
                        {
                            Job job = ( Job ) stock.children.elementAt( ( Integer ) pos.elementAt( k ) );
                            if( maxDate.compareWith( job.group ) == 0 && job.priority == 0 )
                            {
                                iga = job.first;
                                break;
                            }
                        }
                    }
                    // Every Span whose head counts the same inventory emits it now, so one
                    // inventory's counts stay together. Although m advances, each pass reads the
                    // element at the Span's cursor, so only the head is tested.
                    for( int k = 0; k < stocks.size(); k++ )
                    {
                        Span stock = ( Span ) stocks.elementAt( k );
                        int m = ( Integer ) pos.elementAt( k );
                        while( m < stock.children.size() )
                        {
                            Job job = ( Job ) stock.children.elementAt( ( Integer ) pos.elementAt( k ) );
                            if( job.priority == 0 && job.first.equals( iga ) ) // Same inventory count
                            {
                                sum.add( job.kind ); // Add up
                                // The label is joined with the quantity text passed through
                                // TextUtils.padLeft with a space and 30.
                                String desc = job.label + TextUtils.padLeft( job.kind.asText(), ' ', 30 );
                                // A new Job copies priority, date, quantity and inventory key with
                                // the new label, so the Span's own child keeps its original label;
                                // the copy gets the same four stamped fields as other movements.
                                orderedMovements.add( new Job( job.priority, job.group, desc, job.kind, job.first ) ); // And register
                                ( ( Job ) orderedMovements.lastElement() ).startTime = stock.id;
                                ( ( Job ) orderedMovements.lastElement() ).duration = stock.length;
                                ( ( Job ) orderedMovements.lastElement() ).lastTime = stock.end;
                                ( ( Job ) orderedMovements.lastElement() ).endTime = stock.start;
                                pos.setElementAt( Integer.valueOf( ( ( Integer ) pos.elementAt( k ) ).intValue() + 1 ), k );
                                localNumMovements++;
                                break;
                            }
                            m++;
                        }
                    }
                }
                // Now search for the earliest pending date
                maxDate = null;
                // Recomputed after every emission, counting only Spans whose cursor has not
                // reached the end; the null reset just before lets any remaining head set it.
                for( int k = 0; k < stocks.size(); k++ )
                {
                    if( ( ( Span ) stocks.elementAt( k ) ).children.size() > 0 ) // If there are movements
                    {
                        Span stock = ( Span ) stocks.elementAt( k );
                        if( stock.children.size() > ( ( Integer ) pos.elementAt( k ) ).intValue() ) // And there are still pending movements
                        {
                            Job job = ( Job ) stock.children.elementAt( ( Integer ) pos.elementAt( k ) );
                            if( maxDate == null || maxDate.compareWith( job.group ) > 0 )
                                maxDate = job.group;
                        }
                    }
                }
            }
        }
        // Holds Job objects: non-count ones are the Spans' own children, now stamped, while counts
        // are new copies.
        return orderedMovements;
    }

    /**
     * Cost of delivery lotId for article articleId. It replays the article's whole history, across
     * all warehouses, lots and serials, through a TimeLine of priced quantities. It returns the
     * cost of the first delivery whose line key equals lotId. If none matches, it prices cantidad
     * from what remains after the last movement. The result uses the total price decimals.
     */
    public static DecimalValue computeUnitCost( final LongValue lotId, final LongValue articleId, DecimalValue cantidad )
    {
        // Decimals of the returned cost versus decimals of the per-unit receipt price put into the
        // timeline.
        int PRODUCTION_COST_DECIMALS = ( Integer ) ValueCache.getByName( "decimales_precios_totales" ).getValue();
        int PURCHASES_PRICES_DECIMALS = ( Integer ) ValueCache.getByName( "decimales_precios_compras" ).getValue();

        Vector supplierKeys = new Vector();
        supplierKeys.add( articleId );

        // The whole history of the article with no warehouse, lot, serial or date limit, so
        // movements from every place feed one TimeLine.
        Vector stocks = StockValuation.orderStockMovements( StockValuation.buildStockReport( DatabaseSession.getInstance(), supplierKeys, null, null, null, null, null ) );

        TimeLine timeLine = new TimeLine( 0L );
        // Running stock level in the Jobs' amount units: counts reset it, receipts raise it and
        // deliveries lower it.
        long pos = 0L;
        for( int i = 0; i < stocks.size(); i++ )
        {
            switch( ( ( Job ) stocks.elementAt( i ) ).priority )
            {
                case 0: // Inventory count
                    // A count reconciles the timeline with the counted level, dif being running
                    // minus counted. Running 12 and count 10 consume 2; running 12 and count 15
                    // append 3; equal values change nothing. pos then takes the counted value.
                    long dif = pos - ( ( Job ) stocks.get( i ) ).kind.getAmount();
                    if( dif > 0L )
                        timeLine.consume( dif );
                    else if( dif < 0L )
                        timeLine.append( dif * -1L );
                    pos = ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    break;
                case 1: // Receipt
                    pos += ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    // Adds a segment of the receipt quantity with a unit price: parent's amount
                    // divided by the quantity through divideToMicros, converted by fromMicros at
                    // the purchase price decimals, with its raw amount passed as a long.
                    timeLine.addSegment( ( ( Job ) stocks.get( i ) ).kind.getAmount().longValue(), FixedPointMath.fromMicros( FixedPointMath.divideToMicros( ( ( Job ) stocks.elementAt( i ) ).parent.getAmount(), ( ( Job ) stocks.elementAt( i ) ).kind.getAmount() ).longValue(), PURCHASES_PRICES_DECIMALS ).getAmount().longValue() );
                    break;
                case 2: // Delivery
                    pos -= ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    // Every delivery consumes, matched or not, so earlier deliveries have already
                    // taken their share of the timeline before the wanted one is priced.
                    long cost = timeLine.consume( ( ( Job ) stocks.elementAt( i ) ).kind.getAmount() );
                    if( ( ( Job ) stocks.get( i ) ).second.equals( lotId ) ) // Found!
                    {
                        // Converted at the total price decimals; Jobs after the match are not
                        // replayed.
                        return FixedPointMath.fromMicros( cost, PRODUCTION_COST_DECIMALS );
                    }
                    break;
                default:
                    break;
            }
        }
        // No delivery matched lotId, so cantidad's raw amount is consumed from what remains; it
        // must use the same amount units as the Jobs.
        return FixedPointMath.fromMicros( timeLine.consume( cantidad.getAmount().longValue() ), PRODUCTION_COST_DECIMALS );
    }

    /**
     * Replays the same history as computeUnitCost with the same count, receipt and delivery rules,
     * but returns the Vector from takeSegments instead of a cost: for the first delivery whose
     * line key equals lotId, or, with no match, for cantidad's amount after the last Job. No total
     * price decimals are applied.
     */
    public static Vector listCostLayers( LongValue lotId, LongValue articleId, DecimalValue cantidad )
    {
        int PURCHASES_PRICES_DECIMALS = ( Integer ) ValueCache.getByName( "decimales_precios_compras" ).getValue();

        Vector articulos = new Vector();
        articulos.add( articleId );

        // Reads the same unfiltered, merged history as computeUnitCost, so both methods replay
        // identical Job lists.
        Vector stocks = orderStockMovements( StockValuation.buildStockReport( DatabaseSession.getInstance(), articulos, null, null, null, null, null ) );

        TimeLine timeLine = new TimeLine( 0L );
        long pos = 0L;
        for( int i = 0; i < stocks.size(); i++ )
        {
            switch( ( ( Job ) stocks.elementAt( i ) ).priority )
            {
                case 0: // Inventory count
                    // Same reconciliation as in computeUnitCost: the timeline is trimmed or
                    // extended by the gap between the running and the counted level.
                    long dif = pos - ( ( Job ) stocks.get( i ) ).kind.getAmount();
                    if( dif > 0L )
                        timeLine.consume( dif );
                    else if( dif < 0L )
                        timeLine.append( dif * -1L );
                    pos = ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    break;
                case 1: // Receipt
                    pos += ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    // Receipt segments are priced exactly as in computeUnitCost.
                    timeLine.addSegment( ( ( Job ) stocks.get( i ) ).kind.getAmount().longValue(), FixedPointMath.fromMicros( FixedPointMath.divideToMicros( ( ( Job ) stocks.elementAt( i ) ).parent.getAmount(), ( ( Job ) stocks.elementAt( i ) ).kind.getAmount() ).longValue(), PURCHASES_PRICES_DECIMALS ).getAmount().longValue() );
                    break;
                case 2: // Delivery
                    pos -= ( ( Job ) stocks.elementAt( i ) ).kind.getAmount();
                    // takeSegments runs for every delivery, so each earlier delivery removes its
                    // share before the wanted one is reached; layers of non-matching deliveries
                    // are discarded.
                    Vector layers = timeLine.takeSegments( ( ( Job ) stocks.elementAt( i ) ).kind.getAmount() );
                    if( ( ( Job ) stocks.get( i ) ).second.equals( lotId ) ) // Found!
                    {
                        return layers;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only when lotId matched no delivery; the layers then cover cantidad from what
        // the full replay left.
        return timeLine.takeSegments( cantidad.getAmount() );
    }
}
