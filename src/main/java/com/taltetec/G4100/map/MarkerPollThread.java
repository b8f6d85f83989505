/*
 * Polls the database every five seconds and moves map markers whose start or end coordinates have
 * changed. Each pass queries link using four column conditions (start first, then end) and a key
 * filter on filter_links. It then compares every returned row with the coordinates cached in
 * jbuilder's latitudes and longitudes. A changed pair is sent to the page as JavaScript on the
 * JavaFX thread and written into the cache, so later passes react only to new changes. Passes
 * repeat while jbuilder.firstLoad is true.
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

class MarkerPollThread extends Thread {
    /**
     * Supplies the loop flag, the coordinate caches and the browser. This thread reads and writes
     * all of them on each pass.
     */
    final MapHtmlBuilder jbuilder;
    final FilterList startPoint;
    final FilterList endPoint;
    final AttachmentBaseTable link;
    final Vector filter_links;

    MarkerPollThread(String name, MapHtmlBuilder jbuilder, FilterList startPoint, FilterList endPoint, AttachmentBaseTable link, Vector filter_links) {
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
            // Delay before the first query. An interrupt only ends the wait early, because run
            // prints the exception and carries on.
            sleep(5000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // The flag is read only before each pass, so clearing it stops the thread after the
        // current pass and its sleep.
        while (jbuilder.firstLoad) {
            Vector patterns = new Vector();
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(17), startPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(18), startPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(17), endPoint));
            patterns.add(new FilterCondition(AgentTable.getInstance().getColumn(18), endPoint));
            Vector filter_values = new Vector();
            filter_values.add(new FilterNode(new FilterCondition(link.getKeyColumn()), filter_links));
            // link must also be a Section for this cast. Each row is a Vector whose elements 0 to
            // 3 are Value objects holding Longs, in the order the four conditions were added.
            Vector markers = DatabaseSession.getInstance().queryFromStart((Section) link, patterns, filter_values);
            // Each row holds start (lat, lng) and end (lat, lng); their markers sit at counter * 3 + 1 and counter * 3 + 2
            for (int counter = 0; counter < markers.size(); ++counter) {
                // Both cached values are replaced if either one differs. Row 0 uses slots 1 and 2,
                // and row 1 uses slots 4 and 5, so slots 0, 3, 6 and so on are left alone. Each
                // cache needs at least markers.size() * 3 elements.
                if (jbuilder.latitudes.elementAt(counter * 3 + 1).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(0)).getValue()).longValue() || jbuilder.longitudes.elementAt(counter * 3 + 1).longValue() != ((Long) ((Value) ((Vector) markers.elementAt(counter)).elementAt(1)).getValue()).longValue()) {
                    if (jbuilder.browser != null) {
                        // For example, row 1's start becomes marker4. The longs are converted by
                        // FixedPointMath at scale 6, and the zoom goes down one level and back up,
                        // ending where it was.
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
                    // This runs even when browser is null, so a change seen then is never sent
                    // later. The queued script may also run after this update, since runLater does
                    // not wait.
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
                sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
