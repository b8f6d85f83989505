/*
 * Builds a Google Maps HTML page from database points and shows it in an embedded browser. Each
 * static show method queries one table for a title and fixed-point coordinates for the given keys,
 * adds one drawn marker per coordinate pair, then calls loadMap, which renders toHtml into a
 * temporary file and opens it in a HelpBrowser. Several then start an updater thread with the
 * finished builder. Four parallel vectors hold one entry per point, and selectedIndex chooses
 * where a movable marker called marcador sits and where the route polyline starts.
 * setMarkerPosition later moves that marker by running script in the loaded page, so it needs
 * browser set first.
 */
package com.taltetec.G4100.map;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.help.HelpBrowser;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javafx.application.Platform;

import javax.swing.ImageIcon;
import javax.swing.SortOrder;

/**
 * Instances are filled only from inside the class, because addMarker and addBlankPoint are
 * private; the static show methods and buildMapFile are the only ways to populate one.
 */
public class MapHtmlBuilder {

    /**
     * Index i of titles, iconNames, latitudes and longitudes together describes one point, so
     * every add must append to all four. A null title marks a route-only point that gets no
     * marker.
     */
    Vector<String> titles = new Vector<>();
    Vector<String> iconNames = new Vector<>();
    /**
     * Coordinates are longs in millionths of a degree: toHtml divides them by 1000000.0, and
     * fromMicros(..., 6) prints them as decimal degrees.
     */
    Vector<Long> latitudes = new Vector<>();
    Vector<Long> longitudes = new Vector<>();

    /**
     * Set by loadMap or buildMapFile; setMarkerPosition dereferences it, so it may only be called
     * after one of them has run.
     */
    public HelpBrowser browser;

    /**
     * Cleared by the load listener that loadMap passes to HelpBrowser.
     */
    boolean firstLoad = true;

    /**
     * The value -1 draws neither the marcador nor the route; a value n places the marcador on
     * point n and runs the route from point n to the last point.
     */
    int selectedIndex = -1;
    boolean routeEnabled = false;

    /* *** PERSONAS *** */

    public static void showPersonaMap(Vector<Value> keys) {

        // Column order is fixed: index 0 is the title and indexes 1 and 2 are latitude and
        // longitude, matching the elementAt calls in the loop.
        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(PersonaTable.getPersonaTable().keyField())); // Índice 0
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46))); // Índice 1
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47))); // Índice 2

        Vector<FilterNode> filters = new Vector<>();

        // Restricts the query to records whose search field matches one of keys.
        filters.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(PersonaTable.getPersonaTable(), columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            // asTyped must yield a Long for both coordinate columns, or the cast fails. A record
            // whose coordinates are both 0 still gets a marker at (0, 0) but does not affect the
            // centre or zoom.
            map.addMarker(vector.elementAt(0).asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

        }

        // loadMap must run before the updater starts, because it sets browser on the builder
        // handed to that thread.
        map.loadMap();

        (new SlowMarkerSync("Mapa", map, keys)).start();

    }

    /* *** REGISTROS DE PRESENCIA *** */

    public static void showPresenceRecordMap(Vector<Value> keys) {

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(PresenceRecordTable.getInstance().field(0))); // Índice 0
        columns.add(new FilterCondition(PresenceRecordTable.getInstance().field(9))); // Índice 1
        columns.add(new FilterCondition(PresenceRecordTable.getInstance().field(10))); // Índice 2

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(PresenceRecordTable.getInstance().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(PresenceRecordTable.getInstance(), columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

        }

        // Unlike the person, agent and incident maps, no updater thread is started here, so the
        // page stays as first rendered.
        map.loadMap();

    }

    /* *** AGENTES *** */

    public static void showAgentMap(Vector<Value> keys) {

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(AgentTable.getInstance().keyField())); // Índice 0
        columns.add(new FilterCondition(AgentTable.getInstance().field(17))); // Índice 1
        columns.add(new FilterCondition(AgentTable.getInstance().field(18))); // Índice 2

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(AgentTable.getInstance(), columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

        }

        map.loadMap();

        (new FastMarkerSync("Mapa", map, keys)).start();

    }

    /* *** INCIDENCIAS *** */

    public static void showIncidentMap(Vector<Value> keys) {

        // Each FilterList names the incident field through which a column's coordinates are read.
        // origin (field 1) and destination (field 20) lead to PersonaTable coordinates, and
        // direction (field 3) leads to AgentTable coordinates.
        FilterList origin = new FilterList();

        origin.addCriterion((ListField)IncidentModule.getInstance().field(1), true);

        FilterList destination = new FilterList();

        destination.addCriterion((ListField)IncidentModule.getInstance().field(20), true);

        FilterList direction = new FilterList();

        direction.addCriterion((ListField)IncidentModule.getInstance().field(3), true);

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(IncidentModule.getInstance().lookupField())); // Índice 0
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46), origin)); // Índice 1
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47), origin)); // Índice 2
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), direction)); // Índice 3
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), direction)); // Índice 4
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46), destination)); // Índice 5
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47), destination)); // Índice 6

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(IncidentModule.getInstance(), columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            // Every incident row yields three markers with the same title: green at the origin,
            // red at the agent and blue at the destination. Row k therefore fills points 3k to
            // 3k+2.
            map.addMarker(vector.elementAt(0).asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(200, 100, 100), new Color(150, 0, 0),
                    (Long) vector.elementAt(3).asTyped(), (Long) vector.elementAt(4).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(5).asTyped(), (Long) vector.elementAt(6).asTyped());

        }

        map.loadMap();

        (new GroupMarkerSync("Mapa", map, direction, keys)).start();

    }

    /* *** ADJUNTOS *** */

    public static void showAttachmentMap(AttachmentBaseTable table, Vector<Value> keys) {

        // originJ reads person coordinates through attachment field 3; origin and destination read
        // agent coordinates through fields 4 and 5.
        final FilterList originJ = new FilterList();

        originJ.addCriterion((ListField)table.field(3), true);

        FilterList origin = new FilterList();

        origin.addCriterion((ListField)table.field(4), true);

        FilterList destination = new FilterList();

        destination.addCriterion((ListField)table.field(5), true);

        Vector<FilterCondition> columns = new Vector<>();

        // The title comes from getAuxiliaryField rather than the key field.
        columns.add(new FilterCondition(table.getAuxiliaryField())); // Índice 0
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46), originJ)); // Índice 1
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47), originJ)); // Índice 2
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), origin)); // Índice 3
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), origin)); // Índice 4
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), destination)); // Índice 5
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), destination)); // Índice 6

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(table.searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(table, columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            // As with incidents, each row adds three markers in the order green, red, blue.
            map.addMarker(vector.elementAt(0).asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(200, 100, 100), new Color(150, 0, 0),
                    (Long) vector.elementAt(3).asTyped(), (Long) vector.elementAt(4).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(5).asTyped(), (Long) vector.elementAt(6).asTyped());

        }

        // The builder reaches the updater only after loadMap has set its browser.
        map.loadMap();

        (new MarkerSyncThread("Mapa", map, origin, destination, table, keys)).start();

    }

    /* *** ADJUNTOS CON PROVEEDOR *** */

    public static void showAttachmentWithProveedorMap(AttachmentBaseTable table, Vector<Value> keys) {

        final FilterList originJ = new FilterList();

        // With two criteria the path is chained: first attachment field 3, then ProveedorTable
        // field 1. The first coordinate pair therefore comes from the person reached through the
        // provider.
        originJ.addCriterion((ListField)table.field(3), true);
        originJ.addCriterion((ListField)ProveedorTable.getInstance().field(1), true);

        FilterList origin = new FilterList();

        origin.addCriterion((ListField)table.field(4), true);

        FilterList destination = new FilterList();

        destination.addCriterion((ListField)table.field(5), true);

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(table.getAuxiliaryField())); // Índice 0
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46), originJ)); // Índice 1
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47), originJ)); // Índice 2
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), origin)); // Índice 3
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), origin)); // Índice 4
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), destination)); // Índice 5
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), destination)); // Índice 6

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(table.searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(table, columns, filters);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(200, 100, 100), new Color(150, 0, 0),
                    (Long) vector.elementAt(3).asTyped(), (Long) vector.elementAt(4).asTyped());

            map.addMarker(vector.elementAt(0).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(5).asTyped(), (Long) vector.elementAt(6).asTyped());

        }

        map.loadMap();

        (new MarkerPollThread("Mapa", map, origin, destination, table, keys)).start();

    }

    /* *** REFERENCIAS COMERCIALES *** */

    public static void showReferenciasComercialesMap(Vector<Value> keys) {

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(ReferenciasComerciales.lookup().field(0))); // Índice 0
        columns.add(new FilterCondition(ReferenciasComerciales.lookup().field(12))); // Índice 1
        columns.add(new FilterCondition(ReferenciasComerciales.lookup().field(13))); // Índice 2

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(ReferenciasComerciales.lookup().searchField()), keys));

        // Rows are sorted ascending by field 1, and that order becomes the order of the route
        // drawn from point 0.
        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryOrderedFull(ReferenciasComerciales.lookup(), columns, filters,
                0, new FilterCondition(ReferenciasComerciales.lookup().field(1)), SortOrder.ASCENDING, true);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            // Column 0 is a ReferenceValue; the text of its tag, not the raw value, becomes the
            // marker title.
            map.addMarker(((ReferenceValue)vector.elementAt(0)).getTag().asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

        }

        // Index 0 puts the marcador on the first sorted point and makes the route pass through
        // every point.
        map.selectedIndex = 0;

        map.loadMap();

    }

    /* *** LOCALIZACIONES DE AGENTES *** */

    /**
     * Shows the agent location records keys (LocalizacionesAgente, the rows of a location
     * listing) on the map: one marker per record, titled with the agent and the time, joined by
     * the route in time order.
     */
    public static void showGlMap(Vector<Value> keys) {

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(LocalizacionesAgente.getInstance().field(0))); // Índice 0
        columns.add(new FilterCondition(LocalizacionesAgente.getInstance().field(2))); // Índice 1
        columns.add(new FilterCondition(LocalizacionesAgente.getInstance().field(3))); // Índice 2
        // Field 1 at index 3 serves twice: it is appended to the title, and it is the sort key of
        // the query below.
        columns.add(new FilterCondition(LocalizacionesAgente.getInstance().field(1))); // Índice 3

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(LocalizacionesAgente.getInstance().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryOrderedFull(LocalizacionesAgente.getInstance(), columns, filters,
                0, new FilterCondition(LocalizacionesAgente.getInstance().field(1)), SortOrder.ASCENDING, true);

        MapHtmlBuilder map = new MapHtmlBuilder();

        for (Vector<Value> vector : results) {

            map.addMarker(((ReferenceValue)vector.elementAt(0)).getTag().asText() + " " + vector.elementAt(3).asText(), new Color(100, 100, 200), new Color(0, 0, 150),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

        }

        // The route joins the points in time order, with the marcador on the first one.
        map.selectedIndex = 0;

        map.loadMap();

    }

    /* *** FICHERO DEL MAPA *** */

    public static MapHtmlBuilder buildMapFile(Vector<Vector<Value>> points) {

        MapHtmlBuilder mapBuilder = new MapHtmlBuilder();

        Vector<Value> keys = new Vector<>();

        for (Vector<Value> point : points) {

            // Column 3 of each point must be a ReferenceValue. Only positive values are kept, and
            // contains() drops repeats, so three points for the same person yield a single key.
            ReferenceValue person = (ReferenceValue)point.elementAt(3);

            if (person.getLongValue() > 0 && !keys.contains(person.getKey())) {

                keys.add(person.getKey());

            }

        }

        // Counts the person markers added; they become points 0 to index-1.
        int index = 0;

        Vector<FilterCondition> columns = new Vector<>();

        columns.add(new FilterCondition(PersonaTable.getPersonaTable().keyField())); // Índice 0
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46))); // Índice 1
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47))); // Índice 2

        Vector<FilterNode> filters = new Vector<>();

        filters.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().searchField()), keys));

        Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFromStart(PersonaTable.getPersonaTable(), columns, filters);

        for (Vector<Value> vector : results) {

            mapBuilder.addMarker(vector.elementAt(0).asText(), new Color(100, 200, 100), new Color(0, 150, 0),
                    (Long) vector.elementAt(1).asTyped(), (Long) vector.elementAt(2).asTyped());

            index++;

        }

        // With two person markers, for example, the marcador and the route start at index 2, the
        // first blank point. The route then covers only the input points and never the persons.
        mapBuilder.selectedIndex = index;

        for (Vector<Value> point : points) {

            // Blank points take their coordinates from columns 1 and 2 but have no title, so
            // toHtml draws no marker for them. They still feed the bounds, the marcador and the
            // route.
            mapBuilder.addBlankPoint((Long) point.elementAt(1).asTyped(), (Long) point.elementAt(2).asTyped());

        }

        // Unlike loadMap, the browser here gets only the URL, with no title, icon or load
        // listener.
        File file = FileDialogs.createTempExportable("mapa", ".html", new TextValue(mapBuilder.toHtml()));

        // Backslashes become forward slashes so a Windows absolute path forms a usable file URL.
        mapBuilder.browser = new HelpBrowser("file:///" + file.getAbsolutePath().replace("\\", "/"));

        // The builder is returned so the caller can move the marcador later through
        // setMarkerPosition.
        return mapBuilder;

    }

    /* *** PARA LA RUTA *** */

    public void setMarkerPosition(long latitude, long longitude) {

        // WebView's engine may only be used on the JavaFX application thread, so the script is
        // queued there and this method returns without waiting.
        Platform.runLater(() -> {

            try {

                // Relies on the globals marcador and map that toHtml's script assigns without var.
                // The zoom is stepped down and back up, so it ends at its previous level.
                String script = "marcador.setPosition({lat: " + FixedPointMath.fromMicros(latitude, 6).asText()
                        + ", lng: " + FixedPointMath.fromMicros(longitude, 6).asText() + "});map.setZoom(map.getZoom()-1);map.setZoom(map.getZoom()+1);";

                // Any failure is dropped by the empty catch, and the call then has no effect. One
                // example is running the script on a page built with selectedIndex -1, where
                // marcador is never defined.
                this.browser.webView.getEngine().executeScript(script);

            } catch (Throwable t) { }

        });

    }

    /* *** CREA EL HTML *** */

    private void addMarker(String title, Color background, Color border, long latitude, long longitude) {

        // The icon name is appended at the end of the method, so all four vectors keep the same
        // length.
        this.titles.add(title);

        this.latitudes.add(latitude);
        this.longitudes.add(longitude);

        // Layout of the 60x40 icon: the 30x30 person glyph, tinted with background, is centred at
        // x 15 ((60-30)/2). A 10-pixel bar in the border colour fills the bottom, from y 30 to y
        // 40.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.drawImage(IconLoader.load("persona.png", 30, 30, false, background).toImageIcon().getImage(), 15, 0,  null);

        g.setColor(border);
        g.fillRoundRect(0, 30, 60, 10, 5, 5);

        g.setColor(Color.white);
        g.setFont(ThemeManager.subtitleFont.deriveFont(8f));
        // White 8-point text on baseline 38 sits inside the bar. Titles wider than the image are
        // clipped at its right edge.
        g.drawString(title, 2, 38);

        ImageValue icon = new ImageValue(new ImageIcon(image));

        // Only the file name is stored, so the page loads the icon by a relative URL resolved
        // against the HTML file's directory. Each marker writes its own temporary PNG.
        iconNames.add(FileDialogs.createTempFromDocument("icomap", ".png", icon).getName());

    }

    private void addBlankPoint(long latitude, long longitude) {

        // The null title and icon keep the vectors aligned while telling toHtml to skip the
        // marker.
        this.titles.add(null);
        this.iconNames.add(null);

        this.latitudes.add(latitude);
        this.longitudes.add(longitude);

    }

    // Escapes text placed inside a single-quoted JavaScript string of the page's script block
    private static String escapeJs(String text) {

        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. "</" is split so that a title cannot end the script element early.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");

    }

    public String toHtml() {

        // These starting bounds apply only when no point has non-zero coordinates. The first
        // counted point replaces them in the count == 0 branch.
        long minLatitude = 37147239;
        long maxLatitude = 37147239;

        long minLongitude = -3636075;
        long maxLongitude = -3636075;

        int count = 0;

        for (int i = 0; i < this.latitudes.size(); i++) {

            long latitude = this.latitudes.elementAt(i);
            long longitude = this.longitudes.elementAt(i);

            // A point is skipped only when both coordinates are 0, so a point lying on just the
            // equator or just the prime meridian still counts.
            if (latitude != 0 || longitude != 0) {

                if (count == 0) {

                    minLatitude = latitude;
                    maxLatitude = latitude;

                    minLongitude = longitude;
                    maxLongitude = longitude;

                } else {

                    if (latitude < minLatitude) {

                        minLatitude = latitude;

                    }

                    if (latitude > maxLatitude) {

                        maxLatitude = latitude;

                    }

                    if (longitude < minLongitude) {

                        minLongitude = longitude;

                    }

                    if (longitude > maxLongitude) {

                        maxLongitude = longitude;

                    }

                }

                count++;

            }

        }

        // Degree spans become metres as arc length: radius 6371000 times the span in radians. For
        // example, a latitude span of 1000 micro-degrees is 0.001°, about 111 m.
        double latitudeDelta = (maxLatitude - minLatitude)/1000000.0;

        double minAbsLatitude = Math.min(Math.abs(maxLatitude), Math.abs(minLatitude))/1000000.0;

        double latitudeDeltaMts = Math.abs(6371000 * latitudeDelta * Math.PI / 180);
        // The longitude span shrinks with cos(latitude). Using the absolute latitude nearest the
        // equator gives the largest cosine and so the widest estimate.
        double longitudeDeltaMts = Math.abs(6371000 * Math.cos(minAbsLatitude * Math.PI / 180) * ((maxLongitude - minLongitude) / 1000000.0) * Math.PI / 180);

        // The larger of the two extents, floored to whole metres, decides the zoom.
        long distance = (long)Math.floor(Math.max(latitudeDeltaMts, longitudeDeltaMts));

        int zoom = 20;

        // Ground resolution in metres per pixel at zoom 0, scaled by cos(latitude); each zoom
        // level halves it.
        double initialResolution = 156543.03392 * Math.cos(minAbsLatitude * Math.PI / 180);
        double resolution = initialResolution / Math.pow(2, zoom);

        // Zooms out from 20 until 700 pixels cover the distance, stopping at 1. For 10000 m near
        // the equator, zoom 14 gives 9.55 m/px × 700 ≈ 6688 m, which is too small, and zoom 13
        // gives 19.11 × 700 ≈ 13376 m, so the result is 13. A single point, with distance 0, keeps
        // zoom 20.
        while ((resolution * 700) < distance && zoom > 1) {

            zoom--;
            resolution = initialResolution / Math.pow(2, zoom);

        }

        // The centre is the midpoint of the bounds. It is averaged as longs, so an odd sum
        // truncates toward zero by less than one micro-degree.
        String center = "lat: " + FixedPointMath.fromMicros((minLatitude + maxLatitude)/2, 6).asText()
                + ", lng: " + FixedPointMath.fromMicros((minLongitude + maxLongitude)/2, 6).asText();

        // The script defines initMap for the Maps loader to call back. map is assigned without
        // var, so it becomes a page global that the setMarkerPosition script can reach.
        StringBuilder buffer = new StringBuilder("<!DOCTYPE html><html><head><style type='text/css'>html, body { height: 100%; margin: 0; padding: 0; } #map { height: 100%; }</style></head>" +
                "<body><div id='map'></div><script type='text/javascript'>function initMap() {" + "map = new google.maps.Map(document.getElementById('map'), " +
                "{center: {" + center + "},zoom: " + zoom + "});");

        for (int i = 0; i < this.titles.size(); i++) {

            if (this.titles.elementAt(i) == null) {

                continue;

            }

            // Variables are named after the vector index, so skipped blank points leave gaps in
            // the numbering.
            buffer.append("var marker").append(i).append(" = new google.maps.Marker({");

            buffer.append("position: {lat: ").append(FixedPointMath.fromMicros(this.latitudes.elementAt(i), 6).asText()).append(", ")
                    .append("lng: ").append(FixedPointMath.fromMicros(this.longitudes.elementAt(i), 6).asText()).append("},");

            buffer.append("map: map,");

            // The title is escaped because it is database text placed inside a single-quoted
            // string.
            buffer.append("title: '").append(escapeJs(this.titles.elementAt(i))).append("'");

            if (this.iconNames.elementAt(i) != null) {

                buffer.append(", icon: '").append(this.iconNames.elementAt(i)).append("'");

            }

            buffer.append("});");

        }

        if (this.selectedIndex > -1) {

            /* Marcador */

            BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
            // A new temporary marcador image is written every time toHtml runs with a selection.
            Graphics2D g = (Graphics2D)image.getGraphics();

            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.drawImage(IconLoader.load("comodin.png", 30, 30, false, Color.RED).toImageIcon().getImage(), 0, 0,  null);

            ImageValue icon = new ImageValue(new ImageIcon(image));

            String iconName = FileDialogs.createTempFromDocument("icomap", ".png", icon).getName();

            // If selectedIndex is past the last point, no marcador is created, and the route below
            // emits an empty path.
            if (this.latitudes.size() > this.selectedIndex) {

                // Anchor (15,15) is the centre of the 30x30 image, so the icon is centred on the
                // position.
                buffer.append("const imMarcador = { url: '").append(iconName).append("', size: new google.maps.Size(30, 30), origin: new google.maps.Point(0, 0), anchor: new google.maps.Point(15,15) };");

                buffer.append("marcador = new google.maps.Marker({");

                buffer.append("position: {lat: ").append(FixedPointMath.fromMicros(this.latitudes.elementAt(this.selectedIndex), 6).asText()).append(", ")
                        .append("lng: ").append(FixedPointMath.fromMicros(this.longitudes.elementAt(this.selectedIndex), 6).asText()).append("}, ");

                buffer.append("map: map, title: 'Marcador'");

                buffer.append(", icon: imMarcador");

                buffer.append("});");

            }

            /* Ruta */

            buffer.append("var ruta = new google.maps.Polyline({path: [");

            // The route runs from selectedIndex to the end and includes blank points.
            for (int i = this.selectedIndex; i < this.latitudes.size(); i++) {

                buffer.append("{lat: ").append(FixedPointMath.fromMicros(this.latitudes.elementAt(i), 6).asText()).append(", ")
                        .append("lng: ").append(FixedPointMath.fromMicros(this.longitudes.elementAt(i), 6).asText()).append("},");

            }

            // Drops the trailing comma of the last point, if any point was written
            if (buffer.charAt(buffer.length() - 1) == ',') {

                // Rebuilds the buffer one character shorter. With no points written, the last
                // character is '[', and nothing is removed.
                buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));

            }

            buffer.append("],geodesic: true,strokeColor: '#0000FF',strokeOpacity: 1.0,strokeWeight: 2});ruta.setMap(map);");

        }

        buffer.append("}</script>");
        // The loader script is async and calls initMap once loaded, which is why initMap is
        // defined in the earlier script block.
        buffer.append("<script async defer src='https://maps.googleapis.com/maps/api/js?key=YOUR_API_KEY&v=3.56&callback=initMap'></script>");
        buffer.append("</body></html>");

        return buffer.toString();

    }

    /* *** PARA MOSTRAR *** */

    private void loadMap() {

        // Every call writes a new temporary page from the current vectors and opens a new browser
        // for it.
        File file = FileDialogs.createTempExportable("mapa", ".html", new TextValue(this.toHtml()));

        // The load listener only clears firstLoad.
        this.browser = new HelpBrowser("file:///" + file.getAbsolutePath().replace("\\", "/"), Messages.get("mapa"), "mapa.png",
                event -> this.firstLoad = false);

    }

}
