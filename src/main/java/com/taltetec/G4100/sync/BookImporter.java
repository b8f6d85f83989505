/*
 * Fills article records with book data downloaded from configurable servers, and with cover
 * pictures. importBookInto reads one article row and passes its code as an ISBN to
 * fetchBookRecord. fetchBookRecord parses the XML record it downloads into a fixed 16-slot vector
 * of values. importBookInto then pairs that vector position by position with a list of article
 * columns and writes it back through updateLinks. When the row has no picture reference yet, it
 * first tries three image sources, keeps the widest cover and stores it in the images table.
 * updateBooks queries the rows for many ids and hands them to a CoverDownloader thread behind a
 * progress dialog.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Imports and updates book information (and cover images) from the online
 * sources used by the software.
 */
public class BookImporter {
    /**
     * Runs the import on the shared session returned by DatabaseSession.getInstance().
     */
    public static void importBook(LongValue id) {
        importBookInto(DatabaseSession.getInstance(), id);
    }

    /**
     * Looks up the article with the given id and rewrites its book columns from the fetched
     * record. Nothing changes when no row matches or when the fetch yields no title.
     */
    public static void importBookInto(DatabaseSession db, LongValue id) {
        Articles t1 = (Articles) db.sessionHelper.get(64);
        Images t2 = (Images) db.sessionHelper.get(3);
        // Selected columns, in order: id, the code used as ISBN, the picture reference, and items
        // 0 and 6. The loop below reads them as e.elementAt(0) to 4.
        Vector cs = new Vector();
        cs.add(new FilterCondition(t1.getHelper()));
        cs.add(new FilterCondition(t1.getItem(3)));
        cs.add(new FilterCondition(t1.getItem(8)));
        cs.add(new FilterCondition(t1.getItem(0)));
        cs.add(new FilterCondition(t1.getItem(6)));
        Vector fs = new Vector();
        fs.add(new FilterNode(new FilterCondition(t1.getHelper()), id));
        Vector<Vector> es = db.queryOrderedFull(t1, cs, fs, 1, null, null, false);
        if (es.size() > 0) {
            // Target columns in the same order as the 16 slots built by fetchBookRecord, plus a
            // 17th for the appended config value. Value i is meant for column i, so vs and cs3
            // must keep the same length and order.
            Vector cs2 = new Vector();
            cs2.add(t1.getItem(69));
            cs2.add(t1.getItem(70));
            cs2.add(t1.getItem(71));
            cs2.add(t1.getItem(72));
            cs2.add(t1.getItem(73));
            cs2.add(t1.getItem(16));
            cs2.add(t1.getItem(17));
            cs2.add(t1.getItem(18));
            cs2.add(t1.getItem(19));
            cs2.add(t1.getItem(20));
            cs2.add(t1.getItem(79));
            cs2.add(t1.getItem(62));
            cs2.add(t1.getItem(60));
            cs2.add(t1.getItem(80));
            cs2.add(t1.getItem(97));
            cs2.add(t1.getItem(98));
            cs2.add(t1.getItem(36));
            for (Vector<Value> e : es) {
                // Column 1 holds the code sent as the ISBN; trimming keeps padding out of the
                // request and the cover paths.
                String str = e.elementAt(1).getText().trim();
                Vector<Value> vs = fetchBookRecord(db.config, str);
                // Slot 0 stays null both when the fetch fails and when the record has no Title
                // element, so such rows are left untouched.
                if (vs.elementAt(0) != null) {
                    // Appending the value named iva_libros gives 17 values, matching the 17
                    // columns in cs2.
                    vs.add(db.config.getValueByName("iva_libros"));
                    // Cloned per row because the optional columns appended below differ between
                    // rows and must not pile up in cs2.
                    Vector cs3 = (Vector) cs2.clone();
                    // Covers are looked up only when the stored picture reference is 0; an
                    // existing reference is kept as it is.
                    if (((Long) e.elementAt(2).getValue()).longValue() == 0) {
                        // Candidate covers from up to three sources; each source is tried on its
                        // own, and any failure is printed and skipped.
                        Vector<ImageIcon> vs2 = new Vector<ImageIcon>();
                        try {
                            // The path uses the first 7 and first 12 characters of the code, so a
                            // code shorter than 12 characters throws and this source is skipped.
                            // The server can be overridden with a system property.
                            String tmp = System.getProperty("g4100.coverServer", "http://www.azetadistribuciones.es") + "/imagenes/" +
                                    str.substring(0, 7) + "/" +
                                    str.substring(0, 12) + ".JPG";
                            URL url = new URL(tmp);
                            ImageIcon icon = new ImageIcon(url);
                            // An ImageIcon that failed to load reports a width of -1, so only
                            // icons with a positive width become candidates.
                            if (icon.getIconWidth() > 0) vs2.add(icon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // This source uses the full code in its file name.
                            String tmp = System.getProperty("g4100.coverServer2", "http://www.casadellibro.com") + "/img/libros/grande/" + str + "+.jpg";
                            URL url = new URL(tmp);
                            ImageIcon icon = new ImageIcon(url);
                            if (icon.getIconWidth() > 0) vs2.add(icon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            String tmp = System.getProperty("g4100.coverServer3", "https://static.cegal.es") + "/imagenes/marcadas/" +
                                    str.substring(0, 7) + "/" +
                                    str.substring(0, 12) + ".gif";
                            URL url = new URL(tmp);
                            ImageIcon icon = new ImageIcon(url);
                            if (icon.getIconWidth() > 0) vs2.add(icon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Picks the widest candidate. The first one always seeds the choice and
                        // later ones must be strictly wider, so on a tie the earlier source wins;
                        // widths 200, 350, 350 select index 1.
                        int i1 = 0, i2 = -1;
                        for (int i = 0; i < vs2.size(); i++) {
                            if (i2 == -1 || vs2.elementAt(i).getIconWidth() > i1) {
                                i2 = i;
                                i1 = vs2.elementAt(i).getIconWidth();
                            }
                        }
                        if (i2 > -1) {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            try {
                                java.awt.Image im = vs2.elementAt(i2).getImage();
                                java.awt.image.BufferedImage bi;
                                // ImageIO.write needs a RenderedImage, so a toolkit image is first
                                // drawn into a new ARGB buffer of the same size.
                                if (im instanceof java.awt.image.BufferedImage) {
                                    bi = (java.awt.image.BufferedImage) im;
                                } else {
                                    bi = new java.awt.image.BufferedImage(im.getWidth(null), im.getHeight(null),
                                            java.awt.image.BufferedImage.TYPE_INT_ARGB);
                                    java.awt.Graphics2D g = bi.createGraphics();
                                    g.drawImage(im, 0, 0, null);
                                    g.dispose();
                                }
                                // Encoding failures are printed, and the image record below is
                                // still created with the bytes in bs.
                                ImageIO.write(bi, "webp", bs);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Stores the chosen icon and its encoded bytes in column 0 of the
                            // images table. The returned id is appended as the new picture
                            // reference, together with its column.
                            Vector cs0 = new Vector();
                            Vector<Value> vs0 = new Vector<Value>();
                            cs0.add(t2.getItem(0));
                            vs0.add(new ImageValue(vs2.elementAt(i2), bs.toByteArray()));
                            LongValue v = db.firstRecord(t2, cs0, vs0, true);
                            cs3.add(t1.getItem(8));
                            vs.add(v);
                        }
                    }
                    // Item 0 is filled from the fetched title only when its stored text is blank,
                    // so an existing name is kept.
                    if (e.elementAt(3).getText().trim().length() == 0) {
                        cs3.add(t1.getItem(0));
                        vs.add(vs.elementAt(0));
                    }
                    // Likewise, a blank item 6 receives slot 14, the OtherText description.
                    if (e.elementAt(4).getText().trim().length() == 0) {
                        cs3.add(t1.getItem(6));
                        vs.add(vs.elementAt(14));
                    }
                    // A fetched first price of zero is also the default when no valid Price was
                    // found. In that case slot 5 and the column at the same index are both
                    // removed, so that column keeps its stored value.
                    if (((Long) vs.elementAt(5).getValue()).longValue() == 0) {
                        vs.removeElementAt(5);
                        cs3.removeElementAt(5);
                    }
                    // Writes all paired columns for the row's id in one call.
                    db.updateLinks(t1, (LongValue) e.elementAt(0), cs3, vs);
                }
            }
        }
    }

    /**
     * Takes a vector of article ids; an empty vector does nothing. The rows are queried with the
     * same five columns as importBookInto and passed to a CoverDownloader thread, together with a
     * progress dialog sized to the row count and the listener.
     */
    public static void updateBooks(Vector vs, ActionListener listener) {
        if (vs.size() > 0) {
            Vector cs = new Vector();
            cs.add(new FilterCondition(Articles.getInstance().getHelper()));
            cs.add(new FilterCondition(Articles.getInstance().getItem(3)));
            cs.add(new FilterCondition(Articles.getInstance().getItem(8)));
            cs.add(new FilterCondition(Articles.getInstance().getItem(0)));
            cs.add(new FilterCondition(Articles.getInstance().getItem(6)));
            Vector fs = new Vector();
            fs.add(new FilterNode(new FilterCondition(Articles.getInstance().getHelper()), vs));
            Vector<Vector<Value>> es;
            es = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), cs, fs, 0, null, null, false);
            ProgressDialog dg = new ProgressDialog(Messages.format("actualizar1", new String[]{Messages.get("libros")}), false, true);
            dg.setProgress(es.size());
            dg.showDialog();
            new CoverDownloader("Actualizar libros", es, dg, listener).start();
        }
    }

    /**
     * Returns 16 values in fixed slots: 0 title, 1 author, 2 language flag, 3 pages, 4 publication
     * date, 5 to 9 one price, 10 publisher, 11 and 12 two measures, 13 series, 14 description, 15
     * subject. Slot 0 stays null unless a Title is found, and any exception sets it back to null
     * as the failure signal.
     */
    public static Vector fetchBookRecord(ValueCache c, String isbn) {
        // n1 sets the scale of the two measures and n2 the scale of the prices; iva chooses which
        // price element is read.
        int n1 = ((Integer) c.getValueByName("longitud_articulos_decimales").getValue()).intValue();
        int n2 = ((Integer) c.getValueByName("decimales_precios_ventas").getValue()).intValue();
        boolean iva = ((Boolean) c.getValueByName("iva_incluido_en_ventas").getValue()).booleanValue();
        Vector vs = new Vector();
        vs.add(null);
        vs.add(new TextValue(""));
        vs.add(new LongValue(0));
        vs.add(new IntValue(0));
        vs.add(new CalendarDate(false));
        vs.add(new DecimalValue(0, n2));
        vs.add(new DecimalValue(0, n2));
        vs.add(new DecimalValue(0, n2));
        vs.add(new DecimalValue(0, n2));
        vs.add(new DecimalValue(0, n2));
        vs.add(new TextValue(""));
        vs.add(new DecimalValue(0, n1));
        vs.add(new DecimalValue(0, n1));
        vs.add(new TextValue(""));
        vs.add(new TextValue(""));
        vs.add(new TextValue(""));
        // An empty code returns the defaults, with slot 0 null, without any network access.
        if (isbn.isEmpty()) return vs;
        try {
            // The code is URL-encoded as the identifier parameter, and the server can be
            // overridden with a system property.
            String url = System.getProperty("g4100.bookServer", "http://www.dilve.es") + "/dilve/dilve/getRecordsX.do?user=example_user&password=YOUR_PASSWORD&identifier="
                    + URLEncoder.encode(isbn, "UTF-8");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // External entities in the downloaded record are not resolved
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder b = f.newDocumentBuilder();
            URL u = new URL(url);
            InputStream i = u.openStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(i, "UTF8"));
            String tmp;
            // The response is copied to a temporary file before parsing; readLine drops line
            // breaks, so the lines are joined without separators.
            File file = File.createTempFile("xml_libro", "");
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            while (true) {
                if ((tmp = in.readLine()) != null) {
                    out.write(tmp);
                } else {
                    break;
                }
            }
            in.close();
            out.close();
            Document d = b.parse(file);
            d.getDocumentElement().normalize();
            // The element list is reached by fixed child positions, not by name. A response of
            // another shape throws here, and the outer catch then fails the whole call.
            NodeList list1 = d.getFirstChild().getFirstChild().getChildNodes().item(3).getChildNodes();
            String peso = "", tam = "";
            // Elements are handled in document order, so when an element repeats, the last match
            // overwrites the slot.
            for (int i1 = 0; i1 < list1.getLength(); i1++) {
                if (list1.item(i1).getNodeName().equals("RecordReference")) {
                }
                // The title text comes from the child at index 3 of the Title element.
                if (list1.item(i1).getNodeName().equals("Title")) {
                    vs.setElementAt(new TextValue(list1.item(i1).getChildNodes().item(3).getTextContent()), 0);
                }
                // The PersonNameInverted value is stored only when the role stays at its default.
                // Contributors with any of the four listed role codes never fill slot 1, and a
                // later author overwrites an earlier one.
                if (list1.item(i1).getNodeName().equals("Contributor")) {
                    String s = "";
                    String t = "Autor";
                    NodeList l0 = list1.item(i1).getChildNodes();
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("ContributorRole")) {
                            switch (l0.item(i0).getTextContent()) {
                                case "D02":
                                    t = "Director";
                                    break;
                                case "B06":
                                    t = "Traductor";
                                    break;
                                case "B01":
                                    t = "Editor";
                                    break;
                                case "B15":
                                    t = "Coordinador";
                                    break;
                            }
                        } else if (l0.item(i0).getNodeName().equals("PersonNameInverted")) {
                            s = l0.item(i0).getTextContent();
                        }
                    }
                    if (t.equals("Autor")) vs.setElementAt(new TextValue(s), 1);
                }
                if (list1.item(i1).getNodeName().equals("Language")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    // Slot 2 becomes 1 only when a LanguageCode of spa follows a LanguageRole of
                    // 01 in the same element. Role 02, or a code that comes before any role,
                    // leaves it at 0.
                    int u0 = -1;
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("LanguageRole")) {
                            if (l0.item(i0).getTextContent().equals("01")) {
                                u0 = 1;
                            } else if (l0.item(i0).getTextContent().equals("02")) {
                                u0 = 2;
                            }
                        } else if (l0.item(i0).getNodeName().equals("LanguageCode")) {
                            switch (u0) {
                                case 1:
                                    if (l0.item(i0).getTextContent().equals("spa")) vs.setElementAt(new LongValue(1), 2);
                                    break;
                            }
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("PublicationDate")) {
                    try {
                        // The text is read as YYYYMMDD and rearranged to DD-MM-YYYY, so 20190315
                        // becomes 15-03-2019. A shorter or malformed value is ignored, and the
                        // date keeps its default.
                        String s = list1.item(i1).getTextContent();
                        vs.setElementAt(new CalendarDate(s.substring(6, 8) + "-" + s.substring(4, 6) + "-" + s.substring(0, 4)), 4);
                    } catch (Exception ex) {

                    }
                }
                if (list1.item(i1).getNodeName().equals("EditionNumber")) {
                }
                if (list1.item(i1).getNodeName().equals("NumberOfPages")) {
                    // A non-numeric page count throws, and the outer catch then fails the whole
                    // record.
                    vs.setElementAt(new IntValue(Integer.parseInt(list1.item(i1).getTextContent())), 3);
                }
                if (list1.item(i1).getNodeName().equals("Measure")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    // As with Language, the type code must come before its Measurement: 01 fills
                    // peso and 02 fills tam.
                    int u0 = -1;
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("MeasureTypeCode")) {
                            if (l0.item(i0).getTextContent().equals("01")) {
                                u0 = 1;
                            } else if (l0.item(i0).getTextContent().equals("02")) {
                                u0 = 2;
                            }
                        } else if (l0.item(i0).getNodeName().equals("Measurement")) {
                            // Only the integer part is kept, so 23.5 becomes 23.
                            String meas = l0.item(i0).getTextContent();
                            if (meas.contains("."))
                                meas = meas.substring(0, l0.item(i0).getTextContent().indexOf("."));
                            switch (u0) {
                                case 1:
                                    peso = meas;
                                    break;
                                case 2:
                                    tam = meas;
                                    break;
                            }
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("SupplyDetail")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("Price")) {
                            // A Price counts only if today lies within its optional
                            // PriceEffectiveFrom and PriceEffectiveUntil dates, read as YYYYMMDD
                            // and passed on as YYYY-MM-DD. Unparsable dates are printed and do not
                            // reject the price.
                            boolean bien = true;
                            String price = null;
                            NodeList l1 = l0.item(i0).getChildNodes();
                            for (int i5 = 0; i5 < l1.getLength(); i5++) {
                                // When the iva_incluido_en_ventas setting is true, PriceAmount is
                                // read; otherwise TaxableAmount1 is read.
                                if (iva) {
                                    if (l1.item(i5).getNodeName().equals("PriceAmount")) {
                                        price = l1.item(i5).getTextContent();
                                    }
                                } else {
                                    if (l1.item(i5).getNodeName().equals("TaxableAmount1")) {
                                        price = l1.item(i5).getTextContent();
                                    }
                                }
                                if (l1.item(i5).getNodeName().equals("PriceEffectiveUntil")) {
                                    try {
                                        String s = l1.item(i5).getTextContent();
                                        if (new CalendarDate(s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8)).compareWith(
                                                new CalendarDate(true)) < 0)
                                            bien = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (l1.item(i5).getNodeName().equals("PriceEffectiveFrom")) {
                                    try {
                                        String s = l1.item(i5).getTextContent();
                                        if (new CalendarDate(s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8)).compareWith(
                                                new CalendarDate(true)) > 0)
                                            bien = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Each accepted Price writes the same amount, scaled to n2 decimals,
                            // into all five price slots, so the last accepted Price wins.
                            if (price != null && bien) {
                                vs.setElementAt(FixedPointMath.parse(price, n2), 5);
                                vs.setElementAt(FixedPointMath.parse(price, n2), 6);
                                vs.setElementAt(FixedPointMath.parse(price, n2), 7);
                                vs.setElementAt(FixedPointMath.parse(price, n2), 8);
                                vs.setElementAt(FixedPointMath.parse(price, n2), 9);
                            }
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("Publisher")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("PublisherName")) {
                            vs.setElementAt(new TextValue(l0.item(i0).getTextContent()), 10);
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("Series")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("Title")) {
                            // The series title is read from the child at index 3 of its Title
                            // element, like the main title.
                            vs.setElementAt(new TextValue(l0.item(i0).getChildNodes().item(3).getTextContent()), 13);
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("MediaFile")) {
                    NodeList l0 = list1.item(i1).getChildNodes();
                    for (int i0 = 0; i0 < l0.getLength(); i0++) {
                        if (l0.item(i0).getNodeName().equals("MediaFileLink")) {
                        }
                    }
                }
                if (list1.item(i1).getNodeName().equals("OtherText")) {
                    // Only an OtherText whose child at index 1 reads 01 is used, and runs of tabs
                    // become line breaks. Subject below follows the same pattern with code 20.
                    if (list1.item(i1).getChildNodes().item(1).getTextContent().equals("01")) {
                        vs.setElementAt(new TextValue(list1.item(i1).getChildNodes().item(3).getTextContent().replaceAll("\t+", "\n")), 14);
                    }
                }
                if (list1.item(i1).getNodeName().equals("Subject")) {
                    if (list1.item(i1).getChildNodes().item(1).getTextContent().equals("20")) {
                        vs.setElementAt(new TextValue(list1.item(i1).getChildNodes().item(3).getTextContent().replaceAll("\t+",
                                "\n")), 15);
                    }
                }
            }
            // Both measures are stored only when each has at least two digits, so a one-digit or
            // missing value leaves both at zero. Each whole number is scaled to millionths for
            // fromMicros at n1 decimals; peso 250 becomes 250000000.
            if (peso.length() > 1 && tam.length() > 1) {
                vs.setElementAt(FixedPointMath.fromMicros(Long.parseLong(peso) * 1000000, n1), 11);
                vs.setElementAt(FixedPointMath.fromMicros(Long.parseLong(tam) * 1000000, n1), 12);
            }
        } catch (Exception e) {
            e.printStackTrace();
            vs.setElementAt(null, 0);
        }
        return vs;
    }
}
