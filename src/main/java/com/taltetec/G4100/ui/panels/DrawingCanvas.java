/*
 * Paints a tile model, with an optional background image, rectangular tiles repeated in 100-pixel
 * blocks, and rotated centred shapes with labels. Below each shape it can also draw a table of
 * source rows. The constructor chosen fixes the mode. A PointHandler makes a viewer that pans,
 * zooms with the wheel, fits its content to the view and can highlight shapes. A GridListener
 * makes an editor that draws selection outlines at a scale of 1. Screen painting goes through
 * paintFrame and report output through paintShapes, and both share paintContent.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.core.tiles2.ColoredTile;
import com.taltetec.G4100.core.tiles2.Tile;
import com.taltetec.G4100.core.tiles2.TileStore;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.ui.grid.GridListener;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Vector;

public class DrawingCanvas extends ComponentPanel {

    public TileStore model;
    boolean                interactive;
    Vector                 highlightedIds = new Vector();

    /**
     * Current scale. It starts at 0, and in viewer mode paintContent raises it to fitScale before
     * the first drawing.
     */
    double              zoom       = 0.0;
    int                 offsetX    = 0;
    int                 offsetY    = 0;
    int                 dragStartX;
    int                 dragStartY;
    /**
     * Extent of the content in model units, used to compute fitScale; the viewer constructor fills
     * it in.
     */
    int                 contentWidth  = 1;
    int                 contentHeight = 0;

    Section             sheet = null;
    /**
     * Rows of source data grouped per shape: element 0 refers to a shape, element 1 is a group key
     * and elements 2 and up are cell values; null means no table is drawn.
     */
    Vector              cellRows;
    Vector              groupKeys;
    Vector              foregroundColors;
    Vector              backgroundColors;
    /**
     * Scale at which the whole content fits the view; zoom is kept between it and five times it.
     */
    double              fitScale;


    @SuppressWarnings({"unchecked", "CodeBlock2Expr"})
    public DrawingCanvas(TileStore data, PointHandler clickHandler) {
        super();
        model = data;
        interactive = false;
        setComponent(new CanvasPainter(this));
        getComponent().addMouseListener(new CanvasClickAdapter(this, clickHandler));
        getComponent().addMouseMotionListener(new PanMouseAdapter(this));
        // Each wheel notch changes zoom by a factor of 1.06, downward rotation zooming out, and
        // the result is clamped to the fitScale range.
        getComponent().addMouseWheelListener((MouseWheelEvent e) -> {
            int notches = e.getWheelRotation();
            double zoomNew = zoom * Math.pow(1.06, -notches);
            if (zoomNew < fitScale) {
                zoomNew = fitScale;
            } else if (zoomNew > fitScale * 5) {
                zoomNew = fitScale * 5;
            }
            // Keeps the content point under the cursor fixed. For example, with zoom 1, offsetX 0,
            // cursor x 100 and new zoom 2, offsetX becomes 100 - 200 = -100, so content x 100
            // still lands at -100 + 200 = 100.
            offsetX = (int) (e.getX() - ((e.getX() - offsetX) / zoom * zoomNew));
            offsetY = (int) (e.getY() - ((e.getY() - offsetY) / zoom * zoomNew));
            zoom = zoomNew;
            getComponent().updateUI();
        });
        // The content size is the background image size when there is one; otherwise it is the
        // largest right and bottom edge over all tiles. Math.max keeps this correct when a width
        // or height is negative.
        if (model.primary.data != null) {
            contentWidth = model.primary.data.icon.getIconWidth();
            contentHeight = model.primary.data.icon.getIconHeight();
        } else {
            for (Tile t : (Vector<Tile>) model.tiles) {
                int right  = Math.max(t.id,   (t.id + t.width));
                int bottom = Math.max(t.kind, (t.kind + t.height));
                if (right > contentWidth) {
                    contentWidth = right;
                }
                if (bottom > contentHeight) {
                    contentHeight = bottom;
                }
            }
        }
    }


    public DrawingCanvas(TileStore data, GridListener clickHandler) {
        super();
        model = data;
        interactive = true;
        setComponent(new CanvasPainter(this));
        getComponent().addMouseListener(new CanvasPressAdapter(this, clickHandler));
        getComponent().addMouseMotionListener(new CanvasMotionAdapter(this, clickHandler));
    }


    /**
     * Returns the topmost shape under a point. After sorting, later tiles are painted over earlier
     * ones, so the scan runs from the end, and rectangular tiles are skipped.
     */
    ColoredTile findNodeAt(int x, int y) {
        Collections.sort(model.tiles);
        for (int i = model.tiles.size() - 1; i >= 0; i--) {
            if (model.tiles.elementAt(i) instanceof ColoredTile && containsPoint((Tile) model.tiles.elementAt(i), x, y)) {
                return (ColoredTile) model.tiles.elementAt(i);
            }
        }
        return null;
    }


    /**
     * Treats id and kind as the centre. With id 100 and width 40, x from 80 to 120 inclusive
     * counts as inside.
     */
    private boolean containsPoint(Tile rect, int x, int y) {
        return  rect.id - rect.width / 2 <= x
            && rect.id + rect.width / 2 >= x
            && rect.kind - rect.height / 2 <= y
            && rect.kind + rect.height / 2 >= y;
    }


    /**
     * The values are matched against each shape's timestamp to pick which shapes get a red overlay
     * in viewer mode.
     */
    public void setShapes(Vector values) {
        highlightedIds = values;
        getComponent().repaint();
    }


    void paintFrame(Graphics2D g2) {
        g2.setFont(ThemeManager.bodyFont);
        // On screen the theme's toolbar height is used as the table row height.
        paintContent(g2, getComponent().getSize().width, getComponent().getSize().height, ThemeManager.toolbarHeight);
    }


    /**
     * Resets pan and zoom so report output starts unshifted; in viewer mode paintContent then
     * clamps zoom back up to fitScale. The font size comes from the section margin times a fixed
     * factor, and rows are 10 pixels taller than a text line.
     */
    public void paintShapes(Graphics2D g2, ReportLayout section) {
        zoom = 0;
        offsetX = 0;
        offsetY = 0;
        float image2sheetScale = 4.1666665F;
        g2.setFont(ThemeManager.bodyFont.deriveFont(section.margin * image2sheetScale));
        int rowHeight = g2.getFontMetrics().getHeight() + 10;
        paintContent(g2, section.width, section.height, rowHeight);
    }


    @SuppressWarnings("unchecked")
    private void paintContent(Graphics2D g2, int width, int height, int rowHeight) {
        // Set up scaling
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Only the viewer applies pan and zoom. For example, an 800 by 600 view with 1600 by 600
        // content gives fitScale min(0.5, 1) = 0.5, so zoom stays within 0.5 to 2.5.
        if (!interactive) {
            fitScale = Math.min((double)((float) width  / contentWidth),
                                (double)((float) height / contentHeight));
            if (zoom < fitScale) {
                zoom = fitScale;
            } else if (zoom > fitScale * 5) {
                zoom = fitScale * 5;
            }
            // When a positive offset pushes the right edge past the view, content wider than the
            // view is pinned to the left edge and narrower content is shifted back until its right
            // edge meets the view's edge.
            if (offsetX > 0 && offsetX + zoom * contentWidth > width) {
                if (zoom * contentWidth > width) {
                    offsetX = 0;
                } else {
                    offsetX = (int)(width - zoom * contentWidth);
                }
            } else if (offsetX < 0 && offsetX + zoom * contentWidth < width) {
                if (zoom * contentWidth < width) {
                    offsetX = 0;
                } else {
                    offsetX = (int)(width - zoom * contentWidth);
                }
            }
            // The same correction as for x, applied to the vertical offset and height.
            if (offsetY > 0 && offsetY + zoom * contentHeight > height) {
                if (zoom * contentHeight > height) {
                    offsetY = 0;
                } else {
                    offsetY = (int)(height - zoom * contentHeight);
                }
            } else if (offsetY < 0 && offsetY + zoom * contentHeight < height) {
                if (zoom * contentHeight < height) {
                    offsetY = 0;
                } else {
                    offsetY = (int)(height - zoom * contentHeight);
                }
            }
            g2.translate(offsetX, offsetY);
            g2.scale(zoom, zoom);
        }
        // Background
        if (model.primary.data != null) {
            g2.drawImage(model.primary.data.icon.getImage(),
                0, 0, model.primary.data.icon.getIconWidth(), model.primary.data.icon.getIconHeight(),
                0, 0, model.primary.data.icon.getIconWidth(), model.primary.data.icon.getIconHeight(),
                getComponent());
        }
        // Sorting fixes the paint order that findNodeAt relies on when it searches from the end.
        Collections.sort(model.tiles);
        // Images
        for (Tile image : (Vector<Tile>) model.tiles) {
            if (! (image instanceof ColoredTile)) {
                int minX = Math.min(image.id, image.id + image.width);
                int maxX = Math.max(image.id, image.id + image.width);
                int minY = Math.min(image.kind, image.kind + image.height);
                int maxY = Math.max(image.kind, image.kind + image.height);
                // Fills the tile's box in 100-pixel steps, each drawing the top-left of the tile
                // image. A tile 250 wide draws at x 0, 100 and 200, and the last step uses only a
                // 50-pixel-wide slice of the source.
                for (int x = minX; x < maxX; x+=100) {
                    for (int y = minY; y < maxY; y+=100) {
                        g2.drawImage(image.image.getIcon().getImage(),
                            x, y, Math.min(100 + x, maxX), Math.min(100 + y, maxY),
                            0, 0, Math.min(100, maxX - x), Math.min(100, maxY - y),
                            getComponent());
                    }
                }
                if (interactive) {
                    Stroke orig = g2.getStroke();
                    // The editor outlines the selected tile in solid red and every other tile with
                    // a grey 8-on, 8-off dash, 2 pixels outside its box; the original stroke is
                    // restored afterwards.
                    if (image.equals(model.selected)) {
                        g2.setColor(Color.RED);
                        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{1}, 0));
                    } else {
                        g2.setColor(Color.GRAY);
                        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{8, 8}, 4));
                    }
                    g2.drawRect(image.id - 2, image.kind - 2, 3 + image.width, 3 + image.height);
                    g2.setStroke(orig);
                }
            }
        }
        // Shapes
        Font font = g2.getFont();
        g2.setFont(ThemeManager.bodyFont);
        for (Tile shape : (Vector<Tile>) model.tiles) {
            if (shape instanceof ColoredTile) {
                ColoredTile node = (ColoredTile) shape;
                g2.setColor(Color.BLACK);
                // Moves the origin to the shape's centre so outlines and images are drawn around
                // it and rotated about it.
                g2.translate(node.id, node.kind);
                // degrees to radians
                g2.rotate(node.variant * 0.0174532925);
                if (interactive) {
                    Stroke orig = g2.getStroke();
                    if (shape.equals(model.selected)) {
                        g2.setColor(Color.RED);
                        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{1}, 0));
                    } else {
                        g2.setColor(Color.GRAY);
                        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{8, 8}, 4));
                    }
                    g2.drawRect(-node.width / 2 - 2, -node.height / 2 - 2, 3 + node.width, 3 + node.height);
                    g2.setStroke(orig);
                    if (shape.image != null) {
                        // Draws the full 100 by 100 source area of the image between the corners
                        // (-w/2, -h/2) and (w/2, h/2).
                        g2.drawImage(shape.image.getIcon().getImage(), -node.width / 2, -node.height / 2, node.width / 2, node.height / 2, 0, 0, 100, 100, getComponent());
                    }
                } else {
                    if (shape.image != null) {
                        g2.drawImage(shape.image.getIcon().getImage(), -node.width / 2, -node.height / 2, node.width / 2, node.height / 2, 0, 0, 100, 100, getComponent());
                    }
                    // In viewer mode, shapes whose timestamp appears in the highlight list get a
                    // 30 percent opaque red fill.
                    if (highlightedIds.contains(((ColoredTile) shape).timestamp)) {
                        g2.setColor(new Color(1.0f, 0.0f, 0.0f, 0.3f));
                        g2.fillRect(-node.width / 2, -node.height / 2, node.width, node.height);
                    }
                }
                // Rotation is undone before the label so the text stays upright. Translation is
                // undone only after the label, because the label is drawn about the shape's
                // centre.
                g2.rotate(-node.variant * 0.0174532925);
                if (node.text.length() > 0) {
                    // The label colour is the inverse of the tint, so a tint of (200, 50, 0) gives
                    // (55, 205, 255). The text is centred horizontally and moved down by a quarter
                    // of its height.
                    g2.setColor(new Color(255-node.tint.getRed(), 255-node.tint.getGreen(), 255-node.tint.getBlue()));
                    Rectangle2D rect = g2.getFontMetrics().getStringBounds(node.text.trim(), g2);
                    g2.drawString(node.text.trim(), -(int) rect.getWidth() / 2, (int) rect.getHeight() / 4);
                }
                g2.translate(-node.id, -node.kind);
            }
        }
        g2.setFont(font);
        if (! interactive) {
            // The scale is undone before the translation, the reverse of the order applied, so the
            // graphics return to plain screen coordinates. The table code below applies zoom and
            // offsets itself.
            g2.scale(1.0 / zoom, 1.0 / zoom);
            g2.translate(-offsetX, -offsetY);
        }
        // Source data
        if (cellRows == null) {
            return;
        }
        // Groups each run of consecutive rows whose first element matches the first row's key; the
        // outer index is advanced inside the loop, past the whole run.
        for (int i = 0; i < cellRows.size(); ) {
            LongValue shapeId = ((ReferenceValue) ((Vector) cellRows.elementAt(i)).firstElement()).getKey();
            Vector changes = new Vector();
            changes.add((Vector) cellRows.elementAt(i));
            ++i;
            while (i < cellRows.size() && (((Value) ((Vector) cellRows.elementAt(i)).firstElement()).equals(shapeId))) {
                changes.add((Vector) cellRows.elementAt(i));
                ++i;
            }
            for (Tile node : (Vector<Tile>)model.tiles) {
                if (! (node instanceof ColoredTile)) {
                    continue;
                }
                if (((ColoredTile)node).timestamp == shapeId.getValue().longValue()) {
                    // The top and bottom of the shape in screen coordinates bound how many table
                    // rows are drawn.
                    int maxY = (int) ((((node.kind + node.height/2)) * zoom + offsetY));
                    Vector widths = new Vector();
                    int minY = (int) ((((node.kind - node.height/2)) * zoom + offsetY));
                    // First pass: the width of each column (index c - 2) becomes the widest text
                    // in it, measured only over rows that still start inside the shape.
                    for (int t = 0; t < changes.size(); ++t) {
                        for (int c = 2; c < ((Vector) changes.elementAt(t)).size(); ++c) {
                            int textWidth = g2.getFontMetrics().stringWidth(((Value) ((Vector) changes.elementAt(t)).elementAt(c)).asText());
                            // A column seen for the first time is appended. For example, c = 2
                            // with an empty list appends, because 0 < 1.
                            if (widths.size() < c - 1) {
                                widths.add(textWidth);
                            } else if (((Integer) widths.elementAt(c - 2)) < textWidth) {
                                widths.setElementAt(textWidth, c - 2);
                            }
                        }
                        if (minY + rowHeight * t + 1 > maxY) {
                            break;
                        }
                    }
                    // Clips to the shape's screen rectangle so cells cannot spill outside it.
                    g2.setClip(new Rectangle((int) (((node.id - node.width/2) * zoom + offsetX)), (int)(((node.kind - node.height/2)) * zoom + offsetY), (int)(node.width*zoom), (int)(node.height*zoom)));
                    for (int t = 0; t < changes.size(); ++t) {
                        int x = (int)(((node.id - node.width/2) * zoom + offsetX));
                        Color rowColor = Color.DARK_GRAY;
                        Color backColor = new Color(240, 240, 240);
                        LongValue key = (LongValue) ((Vector)changes.elementAt(t)).elementAt(1);
                        // The first group whose key list contains the row's key gives its colours,
                        // looked up at the same index in foregroundColors and backgroundColors.
                        // Otherwise rows are dark grey text on a light grey background.
                        for (int i2 = 0; i2 < groupKeys.size(); ++i2) {
                            if (((Vector) groupKeys.elementAt(i2)).contains(key)) {
                                rowColor = (Color) foregroundColors.elementAt(i2);
                                backColor = (Color) backgroundColors.elementAt(i2);
                                break;
                            }
                        }
                        for (int c = 2; c < ((Vector) changes.elementAt(t)).size(); ++c) {
                            g2.setColor(backColor);
                            // Each cell is its column width plus 8 pixels of padding, with text
                            // inset by 4 and its baseline at two thirds of the row height.
                            g2.fillRect(x, minY, ((Integer) widths.elementAt(c - 2)) + 8, rowHeight);
                            g2.setColor(Color.LIGHT_GRAY);
                            g2.drawRect(x, minY, ((Integer) widths.elementAt(c - 2)) + 8, rowHeight);
                            g2.setColor(rowColor);
                            g2.drawString(((Value) ((Vector) changes.elementAt(t)).elementAt(c)).asText(), x + (4), minY + (int) (rowHeight * 0.67));
                            x += ((Integer) widths.elementAt(c - 2)) + 8;
                            // Stops a row once the cell x position passes the shape's right edge,
                            // and stops the table once a row starts below its bottom.
                            if (x > (int)((((node.id + node.width/2)) * zoom + offsetX))) {
                                break;
                            }
                        }
                        minY += rowHeight;
                        if (minY > maxY) {
                            break;
                        }
                    }
                    // Only the first tile with a matching timestamp receives the table.
                    break;
                }
            }
        }
    }


    public void refresh() {
        getComponent().repaint();
    }


    /**
     * Stores the table data and its colour groups, clears the tooltip text and repaints.
     */
    public void setData(Section sheet, Vector cellRows, Vector groupKeys, Vector foregroundColors, Vector backgroundColors) {
        this.sheet = sheet;
        this.cellRows = cellRows;
        this.groupKeys = groupKeys;
        this.foregroundColors = foregroundColors;
        this.backgroundColors = backgroundColors;
        getComponent().setToolTipText("");
        refresh();
    }

    /** Other name of refresh, as the plan editor calls it. */
    public void redraw() {
        refresh();
    }

    /** The Swing component the drawing is painted on (the editor sets its cursor). */
    public javax.swing.JComponent getCanvas() {
        return getComponent2();
    }
}
