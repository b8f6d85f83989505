package com.taltetec.G4100.map;

import java.util.Vector;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FixedPointMath;

import javafx.application.Platform;

/**
 * Keeps the markers of an open map where the database says they are: while the map page is on
 * its first load, it reads the markers' coordinates every interval and moves each marker whose
 * position changed. Row n of the query is marker n * stride + offset of the map.
 */
abstract class MarkerSync extends Thread {
    final MapHtmlBuilder map;
    final long interval;
    final int stride;
    final int offset;

    MarkerSync(String name, MapHtmlBuilder map, long interval, int stride, int offset) {
        super(name);
        this.map = map;
        this.interval = interval;
        this.stride = stride;
        this.offset = offset;
    }

    /**
     * The current coordinates, one row per marker: latitude and longitude in millionths of a
     * degree.
     */
    abstract Vector query();

    @Override
    public void run() {
        pause();
        while (map.firstLoad) {
            Vector rows = query();
            for (int counter = 0; counter < rows.size(); counter++) {
                Vector row = (Vector) rows.elementAt(counter);
                int index = counter * stride + offset;
                if (index >= map.latitudes.size() || ((Value) row.elementAt(0)).getValue() == null || ((Value) row.elementAt(1)).getValue() == null) {
                    continue;
                }
                long latitude = ((Long) ((Value) row.elementAt(0)).getValue()).longValue();
                long longitude = ((Long) ((Value) row.elementAt(1)).getValue()).longValue();
                if (map.latitudes.elementAt(index).longValue() != latitude || map.longitudes.elementAt(index).longValue() != longitude) {
                    if (map.browser != null) {
                        final String js = "marker" + index
                                + ".setPosition({lat: " + FixedPointMath.fromMicros(latitude, 6).toDecimalString()
                                + ", lng: " + FixedPointMath.fromMicros(longitude, 6).toDecimalString() + "});"
                                + "map.setZoom(map.getZoom()-1);"
                                + "map.setZoom(map.getZoom()+1);";
                        Platform.runLater(() -> map.browser.webView.getEngine().executeScript(js));
                    }
                    map.latitudes.setElementAt(latitude, index);
                    map.longitudes.setElementAt(longitude, index);
                }
            }
            pause();
        }
    }

    private void pause() {
        try {
            sleep(interval);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
