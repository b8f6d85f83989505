/*
 * Every five seconds, reads the start and end coordinates for the rows of link selected by
 * filter_links and moves each map marker whose position changed. The query uses columns 17 and 18
 * of AgentTable, first with startPoint and then with endPoint, plus one FilterNode over link's key
 * column. Rows are matched to the cached latitudes and longitudes in jbuilder. Differences are
 * pushed to the page through Platform.runLater and then stored, so an unchanged position is never
 * resent. The loop keeps going while jbuilder.firstLoad holds.
 */
package com.taltetec.G4100.map;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.Value;

import java.util.Vector;

import javafx.application.Platform;

class MarkerSyncThread extends Thread {
    /**
     * Shared state this thread reads and writes: the loop flag, the two coordinate caches and the
     * browser.
     */
    final MapHtmlBuilder jbuilder;
    final FilterList startPoint;
    final FilterList endPoint;
    final AttachmentBaseTable link;
    final Vector filter_links;

    MarkerSyncThread(String name, MapHtmlBuilder jbuilder, FilterList startPoint, FilterList endPoint, AttachmentBaseTable link, Vector filter_links) {
        super(name);
        this.jbuilder = jbuilder;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.link = link;
        this.filter_links = filter_links;
    }

    @Override
    public void run() {
        try {
            // First wait before any query. An interrupt just shortens it, because the exception is
            // printed and run continues.
            sleep(5000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Checked once per pass, so turning the flag off ends the thread only after the running
        // pass and its sleep finish.
        while (jbuilder.firstLoad) {
            Vector patterns = new Vector();
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(17), startPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(18), startPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(17), endPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(18), endPoint));
            Vector filter_values = new Vector();
            filter_values.add(new FilterNode(new FilterCondition(link.getKeyColumn()), filter_links));
            // The cast requires link to be a Section. Each returned row is a Vector of four Value
            // objects wrapping Longs, ordered like the conditions above.
            Vector markers = DatabaseSession.getInstance().queryFromStart((Section) link, patterns, filter_values);
            // Each row holds start (lat, lng) and end (lat, lng); their markers sit at counter * 3 + 1 and counter * 3 + 2
            for (int counter = 0; counter < markers.size(); ++counter) {
                // A mismatch in either coordinate replaces both. For example, row 2 maps to slots
                // 7 and 8, so slots at multiples of 3 are untouched, and both caches must hold at
                // least markers.size() * 3 elements.
                if (jbuilder.latitudes.elementAt(counter * 3 + 1).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(0)).getValue()).longValue() || jbuilder.longitudes.elementAt(counter * 3 + 1).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(1)).getValue()).longValue()) {
                    if (jbuilder.browser != null) {
                        // Row 0's start becomes marker1. Its longs pass through FixedPointMath at
                        // scale 6, and the trailing zoom steps cancel out, leaving the level
                        // unchanged.
                        final String js = "marker" + (counter * 3 + 1)
                                + ".setPosition({lat: "
                                + FixedPointMath.fromMicros(((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(0)).getValue()).longValue(), 6).toDecimalString()
                                + ", lng: "
                                + FixedPointMath.fromMicros(((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(1)).getValue()).longValue(), 6).toDecimalString()
                                + "});"
                                + "map.setZoom(map.getZoom()-1);"
                                + "map.setZoom(map.getZoom()+1);";
                        // Run the code in JavaFX context
                        Platform.runLater(() -> jbuilder.browser.webView.getEngine().executeScript(js));
                    }
                    // The cache changes whether or not a browser exists, so an update missed while
                    // browser is null is not sent later. The script may run after this line,
                    // because runLater returns at once.
                    jbuilder.latitudes.setElementAt((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(0)).getValue(), counter * 3 + 1);
                    jbuilder.longitudes.setElementAt((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(1)).getValue(), counter * 3 + 1);
                }
                if (jbuilder.latitudes.elementAt(counter * 3 + 2).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(2)).getValue()).longValue() || jbuilder.longitudes.elementAt(counter * 3 + 2).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(3)).getValue()).longValue()) {
                    if (jbuilder.browser != null) {
                        final String js = "marker" + (counter * 3 + 2)
                                + ".setPosition({lat: "
                                + FixedPointMath.fromMicros(((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(2)).getValue()).longValue(), 6).toDecimalString()
                                + ", lng: "
                                + FixedPointMath.fromMicros(((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(3)).getValue()).longValue(), 6).toDecimalString()
                                + "});"
                                + "map.setZoom(map.getZoom()-1);"
                                + "map.setZoom(map.getZoom()+1);";
                        // Run the code in JavaFX context
                        Platform.runLater(() -> jbuilder.browser.webView.getEngine().executeScript(js));
                    }
                    jbuilder.latitudes.setElementAt((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(2)).getValue(), counter * 3 + 2);
                    jbuilder.longitudes.setElementAt((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(3)).getValue(), counter * 3 + 2);
                }
            }
            try {
                // Pause between passes. An interrupt is printed and the loop continues.
                sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
