/*
 * Holds one stored print format in memory and moves it between the formats table and the
 * format-elements table. The loading constructor looks up the tables and calls loadSettings.
 * loadSettings reads the format record by position into page sizes, form links, filters, flags and
 * colors. It then reads each element record, picks its band from the zone number and rebuilds a
 * label, field, box, line, computed or barcode element from its packed text. saveSettings writes
 * the settings back and logs the change, then removes the format's element records and writes one
 * per element through saveElement, with the same zone numbers, kind codes and separators that
 * loadSettings splits on. The six band objects are shared with the printer-facing names through
 * nameBands, which must run again whenever the bands are replaced.
 */
package com.taltetec.G4100.element;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.ElementosFormatosAlmacenados;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Stored print format: page settings and the elements of its six bands,
 * read from and written to the formats tables.
 */
public class PrintLayout {
    /**
     * Key of the stored format record.
     */
    public LongValue ownerId = null;
    /**
     * Format name: a localized default in the no-argument constructor, and the record's first
     * queried value after loadSettings.
     */
    public String name;
    /**
     * Table whose caption matches the record's second value; sourceFilter and the references of
     * every zone except zone 2 resolve against it.
     */
    public Section primaryForm = null;
    /**
     * Table whose caption matches the third value; zone 2 elements, dataFilter and mode 9 computed
     * elements resolve against it, and mainForm is searched among its items.
     */
    public Section secondaryForm = null;
    /**
     * List field of secondaryForm whose label matches the fourth value; it is not looked for when
     * no secondaryForm is found.
     */
    public ListField mainForm = null;

    /**
     * Page size in dots; the defaults 2480 by 3508 are A4 at 300 DPI, the scale paperFromPageSize
     * divides by.
     */
    public int pageWidth, pageHeight;
    /**
     * Thumb and grid sizes have their own columns; a newly created record gets 240 for each of the
     * four.
     */
    public int thumbWidth, thumbHeight;
    public int gridHeight, gridWidth;
    /**
     * Spacing is 0 for an unsaved format and 2000 for a newly created record.
     */
    public int spacing;

    /**
     * Bands of the format; each holds its height and its elements
     */
    public Snapshot headerBand;
    public Snapshot detailBand;
    public Snapshot footerBand;
    public Snapshot summaryBand;
    public Snapshot groupBand;
    /**
     * pageBand is zone 5 and keeps its value in its own column, field 36, apart from the other
     * five bands.
     */
    public Snapshot pageBand;
    /**
     * The six bands under the names the record printer (ReportBuilder.buildSection) reads: the
     * same Snapshot objects, set by nameBands each time the bands are replaced.
     */
    public Snapshot reportHeader, pageHeader, detail, pageFooter, reportFooter, summary;

    /**
     * Rebuilt from stored text on load; null when that text is empty or secondaryForm was not
     * found, and saved as empty text when null.
     */
    public FilterCondition dataFilter = null;
    /**
     * Same as dataFilter, but built on primaryForm from its own column.
     */
    public FilterCondition sourceFilter = null;
    public boolean showBorder = false;
    public boolean showGrid = false;
    public boolean autoSize = true;
    public boolean autoScale = true;
    public boolean visibleOnPrint = false;
    public boolean landscape = false;
    /**
     * getPageOrder lists 0 to copies - 1 when no order has been set.
     */
    public int copies = 1;
    public String pageTitle = "";
    /**
     * The four labels are read by getLabel, which drops empty ones at the end.
     */
    public String label1 = "";
    public String label2 = "";
    public String label3 = "";
    public String label4 = "";

    /**
     * Cleared at the start of loadSettings; loaded elements are added to their band's items.
     */
    public Vector elements = new Vector();
    /**
     * Reset to null on every load.
     */
    public Snapshot selectedBand;

    /**
     * Session used for every query, update, removal and insert.
     */
    DatabaseSession reportService;
    /**
     * Set only by the loading constructor; after the no-argument constructor they are null, so
     * loadSettings and saveSettings need the loading constructor.
     */
    StoredFormats templateSchema;
    ElementosFormatosAlmacenados itemSchema;
    DocumentEntity formSchema;

    /**
     * Paper size in millimetres, A4 portrait by default; when a record stores zero for both,
     * paperFromPageSize derives them from the dot size.
     */
    public int pageWidthMm = 210;
    public int pageHeightMm = 297;

    /**
     * Read from the record, or set true by paperFromPageSize when the page is wider than tall.
     */
    public boolean printAutomatically = false;

    /**
     * Set only when the linked file name ends in .pdf; otherwise it keeps its earlier value.
     */
    public File pdfFile = null;

    /**
     * new Color(int, true) takes the top byte as alpha, so 0xFFFFFF is white with alpha 0; getRGB
     * returns the same ARGB int, so a save and load keep the alpha.
     */
    public Color fillColor = new Color(0xFFFFFF, true);
    public Color backColor = new Color(0xFFFFFF, true);

    /**
     * Created empty by the no-argument constructor; the loading constructor leaves both null.
     */
    public Vector items = null;
    public Vector extraItems = null;

    public long version = 0L;
    /**
     * Order given to setPageOrder; while null, getPageOrder builds a default from copies.
     */
    private Vector cachedPageOrder = null;

    /**
     * Builds an unsaved format with A4 defaults and six empty bands; no tables are looked up and
     * ownerId stays null.
     */
    public PrintLayout() {
        ownerId = null;
        reportService = DatabaseSession.getInstance();
        name = Messages.get("impresionAutomatica");
        mainForm = null;

        pageWidth = 2480; // A4 -- 3508 -- at 300 DPI
        pageHeight = 3508;
        thumbHeight = 240;
        thumbWidth = 240;
        gridWidth = 200;
        gridHeight = 150;
        spacing = 0;

        headerBand = new Snapshot();
        detailBand = new Snapshot();
        footerBand = new Snapshot();
        summaryBand = new Snapshot();
        groupBand = new Snapshot();
        pageBand = new Snapshot();
        // Must follow the six band assignments, so the printer-facing names point at these objects
        // and not at null.
        nameBands();

        landscape = false;
        copies = 1;
        pageTitle = "";
        label1 = "";
        label2 = "";
        label3 = "";
        label4 = "";
        selectedBand = null;

        items = new Vector();
        extraItems = new Vector();
    }

    /**
     * Loads the stored format with the given key.
     *
     * @param yo              Service instance for querying.
     * @param ownerId         Key of the format to open.
     */
    public PrintLayout(DatabaseSession yo, LongValue ownerId) {
        // The three table handles are fetched by number and cast, and must be set before
        // loadSettings, which queries through them.
        this.ownerId = ownerId;
        reportService = yo;
        templateSchema = (StoredFormats) yo.sessionHelper.getTable(258);
        itemSchema = (ElementosFormatosAlmacenados) yo.sessionHelper.getTable(259);
        formSchema = (DocumentEntity) yo.sessionHelper.getTable(70);
        loadSettings();
    }

    /**
     * Loads this print-layout template from the repository.
     */
    public void loadSettings() {
        Vector v;
        Vector<FilterNode> p;
        FilterList li;
        LabelElement le;
        Element2 fe;
        ComputedElement ce;
        BarcodeElement be;

        // New bands drop the elements of any earlier load, so calling this again reloads rather
        // than appends; nameBands then repoints the printer names at the new bands.
        elements.clear();
        selectedBand = null;
        headerBand = new Snapshot();
        detailBand = new Snapshot();
        footerBand = new Snapshot();
        summaryBand = new Snapshot();
        groupBand = new Snapshot();
        pageBand = new Snapshot();
        nameBands();

        // CONSEGUIR EL FORMATO DE IMPRESIÓN
        v = new Vector();
        // The result is read by position, so result index i belongs to the i-th condition here:
        // field 0 is index 0, fields 2 to 16 are 1 to 15, 19 to 25 are 16 to 22, 27 and 26 are 23
        // and 24, 28 to 31 are 25 to 28, 33 to 37 are 29 to 33, and 40 and 41 are 34 and 35.
        v.add(new FilterCondition(templateSchema.getField(0)));
        v.add(new FilterCondition(templateSchema.getField(2)));
        v.add(new FilterCondition(templateSchema.getField(3)));
        v.add(new FilterCondition(templateSchema.getField(4)));
        v.add(new FilterCondition(templateSchema.getField(5)));
        v.add(new FilterCondition(templateSchema.getField(6)));
        v.add(new FilterCondition(templateSchema.getField(7)));
        v.add(new FilterCondition(templateSchema.getField(8)));
        v.add(new FilterCondition(templateSchema.getField(9)));
        v.add(new FilterCondition(templateSchema.getField(10)));
        v.add(new FilterCondition(templateSchema.getField(11)));
        v.add(new FilterCondition(templateSchema.getField(12)));
        v.add(new FilterCondition(templateSchema.getField(13)));
        v.add(new FilterCondition(templateSchema.getField(14)));
        v.add(new FilterCondition(templateSchema.getField(15)));
        v.add(new FilterCondition(templateSchema.getField(16)));
        v.add(new FilterCondition(templateSchema.getField(19)));
        v.add(new FilterCondition(templateSchema.getField(20)));
        v.add(new FilterCondition(templateSchema.getField(21)));
        v.add(new FilterCondition(templateSchema.getField(22)));
        v.add(new FilterCondition(templateSchema.getField(23)));
        v.add(new FilterCondition(templateSchema.getField(24)));
        v.add(new FilterCondition(templateSchema.getField(25)));
        // Field 27 is added before field 26, so copies is read at index 23 and pageTitle at index
        // 24; reordering these lines shifts every index below.
        v.add(new FilterCondition(templateSchema.getField(27)));
        v.add(new FilterCondition(templateSchema.getField(26)));
        v.add(new FilterCondition(templateSchema.getField(28)));
        v.add(new FilterCondition(templateSchema.getField(29)));
        v.add(new FilterCondition(templateSchema.getField(30)));
        v.add(new FilterCondition(templateSchema.getField(31)));
        v.add(new FilterCondition(templateSchema.getField(33)));
        v.add(new FilterCondition(templateSchema.getField(34)));
        v.add(new FilterCondition(templateSchema.getField(35)));
        v.add(new FilterCondition(templateSchema.getField(36)));
        v.add(new FilterCondition(templateSchema.getField(37)));
        v.add(new FilterCondition(templateSchema.getField(40)));
        v.add(new FilterCondition(templateSchema.getField(41)));

        // Fields 10 and 11 of the document table are paired with a FilterList on list field 39;
        // they come back as the last two values, indexes 36 and 37, used for pdfFile.
        li = new FilterList((ListField) templateSchema.getField(39), true);
        v.add(new FilterCondition(formSchema.getField(10), li));
        v.add(new FilterCondition(formSchema.getField(11), li));

        v = reportService.queryByAgent(templateSchema, v, ownerId);
        // The first value, field 0, is the format's name.
        name = ((TextValue) v.firstElement()).getText();
        // Every table of the session is scanned: a caption equal to value 1 sets primaryForm, one
        // equal to value 2 sets secondaryForm, and that table's items are searched for a label
        // equal to value 3. Neither loop stops at a match, so a later table or field with the same
        // caption or label wins.
        Iterator it = reportService.sessionHelper.getTables().iterator();
        while (it.hasNext()) {
            Section f = (Section) it.next();
            if (f.getCaption().equals(((Value) v.elementAt(1)).getValue()))
                primaryForm = f;
            if (f.getCaption().equals(((Value) v.elementAt(2)).getValue())) {
                secondaryForm = f;
                Iterator iv = (secondaryForm.getItems()).iterator();
                while (iv.hasNext()) {
                    Field fv = (Field) iv.next();
                    if (fv.getLabel().equals(((Value) v.elementAt(3)).getValue()))
                        mainForm = (ListField) fv;
                }
            }
        }

        // Indexes 4 to 9 hold page, thumb and grid sizes in dots.
        pageWidth = ((IntValue) v.elementAt(4)).getInteger();
        pageHeight = ((IntValue) v.elementAt(5)).getInteger();
        thumbWidth = ((IntValue) v.elementAt(6)).getInteger();
        thumbHeight = ((IntValue) v.elementAt(7)).getInteger();
        gridWidth = ((IntValue) v.elementAt(8)).getInteger();
        gridHeight = ((IntValue) v.elementAt(9)).getInteger();
        // Per-band values go into each band's version field: indexes 10 to 14 for the first five
        // bands and 32, field 36, for pageBand.
        headerBand.version = ((IntValue) v.elementAt(10)).getInteger();
        detailBand.version = ((IntValue) v.elementAt(11)).getInteger();
        footerBand.version = ((IntValue) v.elementAt(12)).getInteger();
        summaryBand.version = ((IntValue) v.elementAt(13)).getInteger();
        groupBand.version = ((IntValue) v.elementAt(14)).getInteger();
        pageBand.version = ((IntValue) v.elementAt(32)).getInteger();
        spacing = ((IntValue) v.elementAt(15)).getInteger();
        // A filter is rebuilt only when its table was found and its stored text is not empty.
        if (secondaryForm != null && ((Value) v.elementAt(16)).asText().length() > 0)
            dataFilter = new FilterCondition(secondaryForm, (TextValue) v.elementAt(16));
        else
            dataFilter = null;
        // Flags: 17 border, 18 grid, 33 visibleOnPrint, 19 autoSize, 20 autoScale.
        showBorder = ((BooleanValue) v.elementAt(17)).getBoolean();
        showGrid = ((BooleanValue) v.elementAt(18)).getBoolean();
        visibleOnPrint = ((BooleanValue) v.elementAt(33)).getBoolean();
        autoSize = ((BooleanValue) v.elementAt(19)).getBoolean();
        autoScale = ((BooleanValue) v.elementAt(20)).getBoolean();
        if (primaryForm != null && ((Value) v.elementAt(21)).asText().length() > 0)
            sourceFilter = new FilterCondition(primaryForm, (TextValue) v.elementAt(21));
        else
            sourceFilter = null;
        // 22 landscape, 23 copies, 24 to 28 title and labels, 29 and 30 the paper in millimetres,
        // 31 printAutomatically.
        landscape = ((BooleanValue) v.elementAt(22)).getBoolean();
        copies = ((IntValue) v.elementAt(23)).getInteger();
        pageTitle = ((Value) v.elementAt(24)).asText();
        label1 = ((Value) v.elementAt(25)).asText();
        label2 = ((Value) v.elementAt(26)).asText();
        label3 = ((Value) v.elementAt(27)).asText();
        label4 = ((Value) v.elementAt(28)).asText();
        pageWidthMm = ((IntValue) v.elementAt(29)).getInteger();
        pageHeightMm = ((IntValue) v.elementAt(30)).getInteger();
        printAutomatically = ((BooleanValue) v.elementAt(31)).getBoolean();
        // ARGB ints with alpha, in the form saveSettings writes through getRGB.
        fillColor = new Color(((IntValue) v.elementAt(34)).getInteger(), true);
        backColor = new Color(((IntValue) v.elementAt(35)).getInteger(), true);

        /*
         * UN FORMATO DE IMPRESION NUEVO TIENE EL ANCHO Y ALTO
         * EN CEROS: SE LE DAN LOS VALORES INICIALES
         */
        if (pageWidth + pageHeight == 0) {
            pageWidth = 2480; // A4 -- 3508 -- at 300 DPI
            pageHeight = 3508;
            spacing = 2000;
            thumbWidth = 240;
            gridWidth = 240;
            thumbHeight = 240;
            gridHeight = 240;
            groupBand.version = summaryBand.version = detailBand.version = headerBand.version = pageBand.version = 200;
            footerBand.version = 100;
        }
        // A format with no paper size, as Formatos makes it, prints on its page size, as the
        // listings' layouts do (ReportBuilder.buildLayout).
        if (pageWidthMm + pageHeightMm == 0) {
            paperFromPageSize();
        }

        // toLowerCase makes the test case-insensitive, so a name ending in .PDF matches too;
        // values 36 and 37 are passed to FileStorage.fetchFile.
        if (((Value) v.elementAt(37)).asText().toLowerCase().endsWith(".pdf"))
            pdfFile = FileStorage.fetchFile(((Value) v.elementAt(36)).asText(), ((Value) v.elementAt(37)).asText());

        // Element columns 1 to 25 in order, so a row index is the field number minus one: 0 zone,
        // 1 to 5 x, y, z order, width and height, 6 and 7 colors, 8 kind, 9 packed text, 10
        // alignment or decimals, 11 font, 12 and 13 thickness and dash, 14 mode, 15 to 24 flags
        // and version.
        v = new Vector();
        v.add(new FilterCondition(itemSchema.getField(1)));
        v.add(new FilterCondition(itemSchema.getField(2)));
        v.add(new FilterCondition(itemSchema.getField(3)));
        v.add(new FilterCondition(itemSchema.getField(4)));
        v.add(new FilterCondition(itemSchema.getField(5)));
        v.add(new FilterCondition(itemSchema.getField(6)));
        v.add(new FilterCondition(itemSchema.getField(7)));
        v.add(new FilterCondition(itemSchema.getField(8)));
        v.add(new FilterCondition(itemSchema.getField(9)));
        v.add(new FilterCondition(itemSchema.getField(10)));
        v.add(new FilterCondition(itemSchema.getField(11)));
        v.add(new FilterCondition(itemSchema.getField(12)));
        v.add(new FilterCondition(itemSchema.getField(13)));
        v.add(new FilterCondition(itemSchema.getField(14)));
        v.add(new FilterCondition(itemSchema.getField(15)));
        v.add(new FilterCondition(itemSchema.getField(16)));
        v.add(new FilterCondition(itemSchema.getField(17)));
        v.add(new FilterCondition(itemSchema.getField(18)));
        v.add(new FilterCondition(itemSchema.getField(19)));
        v.add(new FilterCondition(itemSchema.getField(20)));
        v.add(new FilterCondition(itemSchema.getField(21)));
        v.add(new FilterCondition(itemSchema.getField(22)));
        v.add(new FilterCondition(itemSchema.getField(23)));
        v.add(new FilterCondition(itemSchema.getField(24)));
        v.add(new FilterCondition(itemSchema.getField(25)));

        p = new Vector<FilterNode>();
        // Field 0 holds the format key; this one filter node selects the element records of
        // ownerId.
        p.add(new FilterNode(new FilterCondition(itemSchema.getField(0)), ownerId));
        v = reportService.queryFromStart(itemSchema, v, p);

        for (Vector vx : (Vector<Vector>) v) {
            Section form;
            Snapshot band = null;
            Element2 element = null;

            // References resolve against primaryForm unless the zone below switches to
            // secondaryForm.
            form = primaryForm;

            // Zones 0 to 5 map to the six bands in the order saveSettings writes them; only zone 2
            // changes the form.
            switch (((IntValue) vx.elementAt(0)).getInteger()) {
                case 0:
                    band = headerBand;
                    break;
                case 1:
                    band = detailBand;
                    break;
                case 2:
                    band = footerBand;
                    form = secondaryForm;
                    break;
                case 3:
                    band = summaryBand;
                    break;
                case 4:
                    band = groupBand;
                    break;
                case 5:
                    band = pageBand;
                    break;
            }

            // A zone outside 0 to 5 leaves band null and the record is skipped.
            if (band == null)
                continue;

            // The kind code, 0 to 5, picks the element class and is the same code saveElement
            // stores in field 9; any other code adds nothing and leaves element null.
            switch (((IntValue) vx.elementAt(8)).getInteger()) {
                case 0:
                    /* ETIQUETA */
                    le = new LabelElement(band);
                    // Label text is packed as source@@text__key%%value%%; for example Total__
                    // splits to the single part Total, giving that text and no attributes.
                    String[] tk = ((TextValue) vx.elementAt(9)).getText().split("__");
                    // Text made only of __ splits to an empty array, so one empty part is used to
                    // keep tk[0] valid.
                    if (tk.length == 0) {
                        tk = new String[1];
                        tk[0] = "";
                    }
                    // The -1 limit keeps trailing empty parts, so src@@ gives two parts and an
                    // empty text. Without @@ the whole part is the text; with it, the part before
                    // is the source, and a source that throws while being built is left unset.
                    String[] fv = tk[0].split("@@", -1);
                    if (fv.length == 1)
                        le.text = fv[0];
                    else {
                        le.text = fv[1];
                        try {
                            le.source = new FilterCondition(form, new TextValue(fv[0]));
                        } catch (Exception e) {
                        }
                    }
                    // Pairs alternate key and value: 1%%abc%%7%%x%% gives {1=abc, 7=x}. A key that
                    // is not a number, or a last key with no value, throws inside the try and that
                    // pair is skipped.
                    if (tk.length > 1) {
                        String[] tk2 = tk[1].split("%%");
                        int i;
                        for (i = 0; i < tk2.length; i += 2) {
                            try {
                                Long key = Long.parseLong(tk2[i]);
                                le.attributes.put(key, tk2[i + 1]);
                            } catch (Exception e2) {
                            }
                        }
                    }
                    // Index 10 holds a label's alignment.
                    le.alignment = ((IntValue) vx.elementAt(10)).getInteger();
                    // Font text is family##size##bold##italic as saveElement writes it:
                    // Serif##12##1##1 gives Font.BOLD | Font.ITALIC at size 12. Fewer than four
                    // parts or a size that is not a number throws here, outside any try.
                    String[] fuente = ((TextValue) vx.elementAt(11)).getText().split("##");
                    int style = 0;
                    if (fuente[2].equals("1"))
                        style = Font.BOLD;
                    if (fuente[3].equals("1"))
                        style |= Font.ITALIC;
                    le.font = new Font(fuente[0], style, Integer.parseInt(fuente[1]));
                    band.items.add(le);
                    element = le;
                    break;
                case 1:
                    /*
                     *  ELEMENTO_CONTENIDO
                     */
                    fe = new FieldElement(band);
                    // Packed as content@@fallback. A split without a limit drops trailing empties,
                    // so content@@ yields one part, while @@x yields an empty content, which is
                    // skipped, and fallback x.
                    String[] fuentes = ((TextValue) vx.elementAt(9)).getText().split("@@");
                    if (fuentes.length > 0) {
                        if (fuentes[0].length() > 0) {
                            try {
                                ((FieldElement) fe).content = new FilterCondition(form, new TextValue(fuentes[0]));
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (fuentes.length > 1) {
                        if (fuentes[1].length() > 0) {
                            try {
                                ((FieldElement) fe).fallback = new FilterCondition(form, new TextValue(fuentes[1]));
                            } catch (Exception e) {
                            }
                        }
                    }

                    ((FieldElement) fe).decimals = ((IntValue) vx.elementAt(10)).getInteger();
                    ((FieldElement) fe).bold = ((BooleanValue) vx.elementAt(15)).getBoolean();
                    ((FieldElement) fe).italic = ((BooleanValue) vx.elementAt(16)).getBoolean();
                    ((FieldElement) fe).centered = ((BooleanValue) vx.elementAt(17)).getBoolean();
                    ((FieldElement) fe).wrapped = ((BooleanValue) vx.elementAt(18)).getBoolean();
                    ((FieldElement) fe).readOnly = ((BooleanValue) vx.elementAt(19)).getBoolean();
                    ((FieldElement) fe).required = ((BooleanValue) vx.elementAt(20)).getBoolean();
                    ((FieldElement) fe).version = ((ReferenceValue) vx.elementAt(21)).getLongValue();
                    ((FieldElement) fe).selected = ((BooleanValue) vx.elementAt(22)).getBoolean();
                    ((FieldElement) fe).underline = ((BooleanValue) vx.elementAt(23)).getBoolean();
                    ((FieldElement) fe).hidden = ((BooleanValue) vx.elementAt(24)).getBoolean();
                    // Same font text and parsing as for labels.
                    fuente = ((TextValue) vx.elementAt(11)).getText().split("##");
                    style = 0;
                    if (fuente[2].equals("1"))
                        style = Font.BOLD;
                    if (fuente[3].equals("1"))
                        style |= Font.ITALIC;
                    ((FieldElement) fe).font = new Font(fuente[0], style, Integer.parseInt(fuente[1]));
                    band.items.add(fe);
                    element = fe;
                    break;
                case 2:
                    /*
                     * ELEMENTO_RECTANGULO
                     */
                    fe = new BoxElement(band);
                    ((BoxElement) fe).thickness = ((IntValue) vx.elementAt(12)).getInteger();
                    ((BoxElement) fe).dashStyle = ((IntValue) vx.elementAt(13)).getInteger();
                    band.items.add(fe);
                    element = fe;
                    break;
                case 3:
                    // A line keeps only a thickness, from index 12.
                    fe = new LineElement(band);
                    ((LineElement) fe).thickness = ((IntValue) vx.elementAt(12)).getInteger();
                    band.items.add(fe);
                    element = fe;
                    break;
                case 4:
                    /*
                     * ELEMENTO_COMPUTADO
                     */
                    ce = new ComputedElement(band);
                    // The mode at index 14 decides how the packed text at index 9 is read.
                    ce.type = ((IntValue) vx.elementAt(14)).getInteger();
                    if (ce.type == 0) {
                        // Mode 0 resolves a non-empty text against session table 86.
                        if (((Value) vx.elementAt(9)).asText().length() > 0) {
                            try {
                                ce.source = new FilterCondition(reportService.sessionHelper.getTable(86), (TextValue) vx.elementAt(9));
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Modes 3 and 5 keep the text as a pattern; mode 5 patterns are what
                    // getImagePaths collects.
                    if (ce.type == 3 || ce.type == 5)
                        ce.pattern = ((Value) vx.elementAt(9)).asText();
                    // Mode 6 parses the text as a long outside any try, so an empty or non-numeric
                    // text ends the load with an exception.
                    if (ce.type == 6)
                        ce.value2 = new LongValue(Long.parseLong(((Value) vx.elementAt(9)).asText()));
                    // Mode 9 resolves against secondaryForm whatever the element's zone.
                    if (ce.type == 9) {
                        try {
                            ce.source = new FilterCondition(secondaryForm, (TextValue) vx.elementAt(9));
                        } catch (Exception e) {
                        }
                    }
                    // Modes 100 and up hold two references, source@@secondSource, split and
                    // resolved like a field element's content and fallback.
                    if (ce.type >= 100) {
                        fuentes = ((TextValue) vx.elementAt(9)).getText().split("@@");
                        if (fuentes.length > 0) {
                            if (fuentes[0].length() > 0) {
                                try {
                                    ce.source = new FilterCondition(form, new TextValue(fuentes[0]));
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (fuentes.length > 1) {
                            if (fuentes[1].length() > 0) {
                                try {
                                    ce.secondSource = new FilterCondition(form, new TextValue(fuentes[1]));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Precision shares index 10 with a label's alignment and a field's decimals.
                    ce.precision = ((IntValue) vx.elementAt(10)).getInteger();
                    ce.bold = ((BooleanValue) vx.elementAt(15)).getBoolean();
                    ce.italic = ((BooleanValue) vx.elementAt(16)).getBoolean();
                    ce.centered = ((BooleanValue) vx.elementAt(17)).getBoolean();
                    ce.wrapped = ((BooleanValue) vx.elementAt(18)).getBoolean();
                    ce.readOnly = ((BooleanValue) vx.elementAt(19)).getBoolean();
                    ce.version = ((ReferenceValue) vx.elementAt(21)).getLongValue();
                    ce.selected = ((BooleanValue) vx.elementAt(22)).getBoolean();
                    ce.underline = ((BooleanValue) vx.elementAt(23)).getBoolean();
                    fuente = ((TextValue) vx.elementAt(11)).getText().split("##");
                    style = 0;
                    if (fuente[2].equals("1"))
                        style = Font.BOLD;
                    if (fuente[3].equals("1"))
                        style |= Font.ITALIC;
                    ce.font = new Font(fuente[0], style, Integer.parseInt(fuente[1]));
                    band.items.add(ce);
                    element = ce;
                    break;
                case 5:
                    be = new BarcodeElement(band);
                    // Split without a limit, so trailing empty parts vanish; the length checks
                    // below guard each index.
                    tk = ((TextValue) vx.elementAt(9)).getText().split("@@");
                    // The barcode mode is kept in decimals, read from index 14, the column
                    // saveElement writes it to.
                    be.decimals = ((IntValue) vx.elementAt(14)).getInteger();
                    // One try covers every part, so a failure in one leaves the later parts unset,
                    // while the font below is still read.
                    try {
                        if (tk[0].length() > 0)
                            be.source = new FilterCondition(form, new TextValue(tk[0]));
                        // Mode 1 carries six parts in this order: source, minValue, maxValue,
                        // prefix, suffix and condition.
                        if (be.decimals == 1) {
                            if (tk.length > 1) {
                                if (tk[1].length() > 0)
                                    be.minValue = new FilterCondition(form, new TextValue(tk[1]));
                            }
                            if (tk.length > 2) {
                                if (tk[2].length() > 0)
                                    be.maxValue = new FilterCondition(form, new TextValue(tk[2]));
                            }
                            if (tk.length > 3) {
                                if (tk[3].length() > 0)
                                    be.prefix = new FilterCondition(form, new TextValue(tk[3]));
                            }
                            if (tk.length > 4) {
                                if (tk[4].length() > 0)
                                    be.suffix = new FilterCondition(form, new TextValue(tk[4]));
                            }
                            if (tk.length > 5) {
                                if (tk[5].length() > 0)
                                    be.condition = new FilterCondition(form, new TextValue(tk[5]));
                            }
                        }
                        // Mode 5 takes the second part as a long limit: src@@12 gives 12.
                        if (be.decimals == 5 && tk.length > 1) {
                            if (tk[1].length() > 0)
                                be.limit = new LongValue(Long.parseLong(tk[1]));
                        }
                        // Mode 6 parses the second part as a long into a NumericValue.
                        if (be.decimals == 6) {
                            if (tk.length > 1) {
                                if (tk[1].length() > 0)
                                    be.mapping = new NumericValue(Long.parseLong(tk[1]));
                            }
                        }
                    } catch (Exception e) {
                    }
                    fuente = ((TextValue) vx.elementAt(11)).getText().split("##");
                    style = 0;
                    if (fuente[2].equals("1"))
                        style = Font.BOLD;
                    if (fuente[3].equals("1"))
                        style |= Font.ITALIC;
                    be.font = new Font(fuente[0], style, Integer.parseInt(fuente[1]));
                    band.items.add(be);
                    element = be;
                    break;
            }

            // Position, size, z order and colors are read the same way for every kind.
            if (element != null) {
                element.x = ((IntValue) vx.elementAt(1)).getInteger();
                element.y = ((IntValue) vx.elementAt(2)).getInteger();
                element.zOrder = ((IntValue) vx.elementAt(3)).getInteger();
                element.width = ((IntValue) vx.elementAt(4)).getInteger();
                element.height = ((IntValue) vx.elementAt(5)).getInteger();
                element.foreground = new Color(((IntValue) vx.elementAt(6)).getInteger(), true);
                element.background = new Color(((IntValue) vx.elementAt(7)).getInteger(), true);
            }
        }
    }

    /**
     * Takes the paper from the page size in 300 DPI dots: 2480 / 300 * 25.4 = 209.97, truncated to
     * 209. A page wider than tall goes on the portrait paper with its sizes swapped, and
     * printAutomatically (a format's "apaisado") records that it prints landscape on it; a zero
     * height leaves the page unswapped. pageWidth and pageHeight keep the page's own orientation.
     */
    public void paperFromPageSize() {
        // Dots to millimetres at 300 DPI, truncated by the cast: 3508 gives 297.01, so 297.
        pageWidthMm = (int) ((pageWidth / 300.0d) * 25.4d);
        pageHeightMm = (int) ((pageHeight / 300.0d) * 25.4d);
        // A 3508 by 2480 page gives 297 by 209, which is swapped to 209 by 297 with
        // printAutomatically set; equal sizes are left as they are.
        if (pageWidthMm > pageHeightMm && pageHeightMm > 0) {
            int temp = pageWidthMm;
            pageWidthMm = pageHeightMm;
            pageHeightMm = temp;
            printAutomatically = true;
        }
    }

    /**
     * Write this settings object into the repository, including the element
     * definitions for all the bands
     */
    public void saveSettings() {
        // v holds target fields and w the values at the same positions.
        Vector v = new Vector();
        Vector w = new Vector();

        // Forms are stored by caption and mainForm by label, the keys loadSettings matches on; a
        // missing one is saved as empty text.
        v.add(templateSchema.getField(2));
        if (primaryForm != null)
            w.add(new TextValue(primaryForm.getCaption()));
        else
            w.add(new TextValue(""));

        v.add(templateSchema.getField(3));
        if (secondaryForm != null)
            w.add(new TextValue(secondaryForm.getCaption()));
        else
            w.add(new TextValue(""));

        v.add(templateSchema.getField(4));
        if (mainForm != null)
            w.add(new TextValue(mainForm.getLabel()));
        else
            w.add(new TextValue(""));

        // Each column number is the one loadSettings requests for the same member; for example
        // field 36 holds pageBand's value and is read back at index 32.
        v.add(templateSchema.getField(5));
        w.add(new IntValue(pageWidth));
        v.add(templateSchema.getField(6));
        w.add(new IntValue(pageHeight));
        v.add(templateSchema.getField(7));
        w.add(new IntValue(thumbWidth));
        v.add(templateSchema.getField(8));
        w.add(new IntValue(thumbHeight));
        v.add(templateSchema.getField(9));
        w.add(new IntValue(gridWidth));
        v.add(templateSchema.getField(10));
        w.add(new IntValue(gridHeight));
        v.add(templateSchema.getField(11));
        w.add(new IntValue(headerBand.version));
        v.add(templateSchema.getField(12));
        w.add(new IntValue(detailBand.version));
        v.add(templateSchema.getField(13));
        w.add(new IntValue(footerBand.version));
        v.add(templateSchema.getField(14));
        w.add(new IntValue(summaryBand.version));
        v.add(templateSchema.getField(15));
        w.add(new IntValue(groupBand.version));
        v.add(templateSchema.getField(36));
        w.add(new IntValue(pageBand.version));
        v.add(templateSchema.getField(16));
        w.add(new IntValue(spacing));
        // A null filter is saved as empty text, which loadSettings reads back as null.
        v.add(templateSchema.getField(19));
        if (dataFilter == null)
            w.add(new TextValue(""));
        else
            w.add(dataFilter.toValue());
        v.add(templateSchema.getField(20));
        w.add(new BooleanValue(showBorder));
        v.add(templateSchema.getField(21));
        w.add(new BooleanValue(showGrid));
        v.add(templateSchema.getField(37));
        w.add(new BooleanValue(visibleOnPrint));
        v.add(templateSchema.getField(22));
        w.add(new BooleanValue(autoSize));
        v.add(templateSchema.getField(23));
        w.add(new BooleanValue(autoScale));
        v.add(templateSchema.getField(24));
        if (sourceFilter == null)
            w.add(new TextValue(""));
        else
            w.add(sourceFilter.toValue());

        // getRGB keeps the alpha in the top byte, which the two-argument Color constructor reads
        // back.
        v.add(templateSchema.getField(40));
        w.add(new IntValue(fillColor.getRGB()));
        v.add(templateSchema.getField(41));
        w.add(new IntValue(backColor.getRGB()));

        // The two parallel lists go to updateLinks with ownerId as the record key.
        reportService.updateLinks(templateSchema, ownerId, v, w);

        // Any exception in the change-log entry is printed and the save carries on to the
        // elements.
        try {
            ChangeLog log = new ChangeLog(templateSchema);
            // The lists are cleared and reused for the log's own fields.
            v.clear();
            w.clear();

            v.add(log.getField(0));
            w.add(ownerId);

            v.add(log.getField(3));
            w.add(new TextValue(Messages.get("editorFormatos")));

            v.add(log.getField(6));
            w.add(Aplicacion.connectionState);
            reportService.firstRecord(log, v, w, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Vector<FilterNode> p;
        p = new Vector<FilterNode>();
        // The same filter on field 0 that loadSettings reads elements with; after removal, the
        // bands are written anew rather than updated record by record.
        p.add(new FilterNode(new FilterCondition(itemSchema.getField(0)), ownerId));
        reportService.removeRecords(itemSchema, p);

        //-- Insertamos los elementos de las zonas:
        Iterator iv = headerBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(0), ownerId);
        }
        iv = detailBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(1), ownerId);
        }
        iv = footerBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(2), ownerId);
        }
        iv = summaryBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(3), ownerId);
        }
        iv = groupBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(4), ownerId);
        }
        iv = pageBand.items.iterator();
        while (iv.hasNext()) {
            Element2 z = (Element2) iv.next();
            saveElement(z, new IntValue(5), ownerId);
        }

        // Shown after every element has been written.
        Dialogs.showInfo(Messages.get("completadoConExito"));
    }

    /**
     * Write a single element into the repository with it attributes
     *
     * @param e         Element to write
     * @param zone      Band number of the element
     * @param record    Key of the format record
     */
    private void saveElement(Element2 e, IntValue zone, LongValue record) {
        // campos and valores are parallel: the value at position i is written to the field at
        // position i.
        Vector campos = new Vector();
        Vector valores = new Vector();

        campos.add(itemSchema.getField(0));
        valores.add(record);

        campos.add(itemSchema.getField(1));
        valores.add(zone);

        campos.add(itemSchema.getField(2));
        valores.add(new IntValue(e.x));
        campos.add(itemSchema.getField(3));
        valores.add(new IntValue(e.y));
        campos.add(itemSchema.getField(4));
        valores.add(new IntValue(e.zOrder));

        campos.add(itemSchema.getField(5));
        valores.add(new IntValue(e.width));
        campos.add(itemSchema.getField(6));
        valores.add(new IntValue(e.height));

        campos.add(itemSchema.getField(7));
        valores.add(new IntValue(e.foreground.getRGB()));
        campos.add(itemSchema.getField(8));
        valores.add(new IntValue(e.background.getRGB()));

        // t is the kind code written last to field 9 and must match the kind switch in
        // loadSettings: 0 label, 1 field, 2 box, 3 line, 4 computed, 5 barcode.
        int t = 0;
        if (e instanceof LabelElement) {
            campos.add(itemSchema.getField(10));
            // Each attribute is appended as key%%value%%, the pairs loadSettings splits back; a
            // value that contains %% shifts the pairs on load.
            StringBuilder builder = new StringBuilder();
            Iterator it = ((LabelElement) e).attributes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry kv = (Map.Entry) it.next();
                builder.append(kv.getKey()).append("%%").append((String) kv.getValue()).append("%%");
            }
            // With a source the text is source@@text__attributes, otherwise text__attributes; __
            // is written even with no attributes, and text__ loads back as text alone.
            if (((LabelElement) e).source != null)
                valores.add(new TextValue(((LabelElement) e).source.toValue().getText() + "@@" + ((LabelElement) e).text + "__" + builder.toString()));
            else
                valores.add(new TextValue(((LabelElement) e).text + "__" + builder.toString()));
            campos.add(itemSchema.getField(11));
            valores.add(new IntValue(((LabelElement) e).alignment));
            campos.add(itemSchema.getField(12));
            valores.add(new TextValue(((LabelElement) e).font.getFamily() + "##" + ((LabelElement) e).font.getSize() + "##" + (((LabelElement) e).font.isBold() ? "1" : "0") + "##" + (((LabelElement) e).font.isItalic() ? "1" : "0")));
        } else if (e instanceof FieldElement) {
            t = 1;

            campos.add(itemSchema.getField(10));
            // With a fallback set, a missing content is written as empty text before the separator.
            if (((FieldElement) e).fallback != null) {
                valores.add(new TextValue((((FieldElement) e).content != null ? ((FieldElement) e).content.toValue().getText() : "") + "@@" + ((FieldElement) e).fallback.toValue().getText()));
            } else if (((FieldElement) e).content != null)
                valores.add(((FieldElement) e).content.toValue());
            else
                valores.add(new TextValue(""));
            // Decimals go to field 11 and are read back from index 10.
            campos.add(itemSchema.getField(11));
            valores.add(new IntValue(((FieldElement) e).decimals));
            campos.add(itemSchema.getField(12));
            valores.add(new TextValue(((FieldElement) e).font.getFamily() + "##" + ((FieldElement) e).font.getSize() + "##" + (((FieldElement) e).font.isBold() ? "1" : "0") + "##" + (((FieldElement) e).font.isItalic() ? "1" : "0")));
            // Flag columns 16 to 25 are read back at indexes 15 to 24.
            campos.add(itemSchema.getField(16));
            valores.add(new BooleanValue(((FieldElement) e).bold));
            campos.add(itemSchema.getField(17));
            valores.add(new BooleanValue(((FieldElement) e).italic));
            campos.add(itemSchema.getField(24));
            valores.add(new BooleanValue(((FieldElement) e).underline));
            campos.add(itemSchema.getField(18));
            valores.add(new BooleanValue(((FieldElement) e).centered));
            campos.add(itemSchema.getField(19));
            valores.add(new BooleanValue(((FieldElement) e).wrapped));
            campos.add(itemSchema.getField(20));
            valores.add(new BooleanValue(((FieldElement) e).readOnly));
            campos.add(itemSchema.getField(21));
            valores.add(new BooleanValue(((FieldElement) e).required));
            campos.add(itemSchema.getField(25));
            valores.add(new BooleanValue(((FieldElement) e).hidden));
            campos.add(itemSchema.getField(22));
            valores.add(new LongValue(((FieldElement) e).version));
            campos.add(itemSchema.getField(23));
            valores.add(new BooleanValue(((FieldElement) e).selected));
        } else if (e instanceof BoxElement) {
            t = 2;
            campos.add(itemSchema.getField(13));
            valores.add(new IntValue(((BoxElement) e).thickness));
            campos.add(itemSchema.getField(14));
            valores.add(new IntValue(((BoxElement) e).dashStyle));
        } else if (e instanceof LineElement) {
            t = 3;
            campos.add(itemSchema.getField(13));
            valores.add(new IntValue(((LineElement) e).thickness));
        } else if (e instanceof ComputedElement) {
            // Packed text is written only for the modes loadSettings reads: 0, 3, 5, 6, 9 and 100
            // and up.
            t = 4;
            campos.add(itemSchema.getField(11));
            valores.add(new IntValue(((ComputedElement) e).precision));
            campos.add(itemSchema.getField(12));
            valores.add(new TextValue(((ComputedElement) e).font.getFamily() + "##" + ((ComputedElement) e).font.getSize() + "##" + (((ComputedElement) e).font.isBold() ? "1" : "0") + "##" + (((ComputedElement) e).font.isItalic() ? "1" : "0")));
            campos.add(itemSchema.getField(15));
            valores.add(new IntValue(((ComputedElement) e).type));
            // Mode 0 with no source is saved as empty text, which loadSettings leaves unresolved.
            if (((ComputedElement) e).type == 0) {
                campos.add(itemSchema.getField(10));
                if (((ComputedElement) e).source != null)
                    valores.add(((ComputedElement) e).source.toValue());
                else
                    valores.add(new TextValue(""));
            } else if (((ComputedElement) e).type == 3 || ((ComputedElement) e).type == 5) {
                campos.add(itemSchema.getField(10));
                valores.add(new TextValue(((ComputedElement) e).pattern));
            } else if (((ComputedElement) e).type == 6) {
                campos.add(itemSchema.getField(10));
                valores.add(new TextValue(((ComputedElement) e).value2.asText()));
            } else if (((ComputedElement) e).type == 9) {
                campos.add(itemSchema.getField(10));
                valores.add(new TextValue(((ComputedElement) e).source.toValue().asText()));
            } else if (((ComputedElement) e).type >= 100) {
                campos.add(itemSchema.getField(10));
                // The result always contains @@, so a missing source gives @@second, and
                // loadSettings then sets only secondSource.
                String cad = "";
                if (((ComputedElement) e).source != null)
                    cad += ((ComputedElement) e).source.toValue().asText();
                cad += "@@";
                if (((ComputedElement) e).secondSource != null)
                    cad += ((ComputedElement) e).secondSource.toValue().asText();
                valores.add(new TextValue(cad));
            }
            campos.add(itemSchema.getField(16));
            valores.add(new BooleanValue(((ComputedElement) e).bold));
            campos.add(itemSchema.getField(17));
            valores.add(new BooleanValue(((ComputedElement) e).italic));
            campos.add(itemSchema.getField(18));
            valores.add(new BooleanValue(((ComputedElement) e).centered));
            campos.add(itemSchema.getField(19));
            valores.add(new BooleanValue(((ComputedElement) e).wrapped));
            campos.add(itemSchema.getField(20));
            valores.add(new BooleanValue(((ComputedElement) e).readOnly));
            campos.add(itemSchema.getField(22));
            valores.add(new LongValue(((ComputedElement) e).version));
            campos.add(itemSchema.getField(23));
            valores.add(new BooleanValue(((ComputedElement) e).selected));
            campos.add(itemSchema.getField(24));
            valores.add(new BooleanValue(((ComputedElement) e).underline));
        } else if (e instanceof BarcodeElement) {
            // decimals holds the barcode mode, the same value loadSettings reads it into.
            t = 5;
            campos.add(itemSchema.getField(10));
            if (((BarcodeElement) e).decimals == 1) {
                String cadena;
                String cadena1;
                String cadena2;
                String cadena3;
                String cadena4;
                String cadena5;

                // All six parts are joined even when empty, keeping positions fixed; a source
                // alone gives src followed by five empty @@ parts, which loadSettings splits to a
                // single part.
                cadena = cadena1 = cadena2 = cadena3 = cadena4 = cadena5 = "";
                if (((BarcodeElement) e).source != null)
                    cadena = ((BarcodeElement) e).source.toValue().getText();
                if (((BarcodeElement) e).minValue != null)
                    cadena1 = ((BarcodeElement) e).minValue.toValue().getText();
                if (((BarcodeElement) e).maxValue != null)
                    cadena2 = ((BarcodeElement) e).maxValue.toValue().getText();
                if (((BarcodeElement) e).prefix != null)
                    cadena3 = ((BarcodeElement) e).prefix.toValue().getText();
                if (((BarcodeElement) e).suffix != null)
                    cadena4 = ((BarcodeElement) e).suffix.toValue().getText();
                if (((BarcodeElement) e).condition != null)
                    cadena5 = ((BarcodeElement) e).condition.toValue().getText();
                valores.add(new TextValue(cadena + "@@" + cadena1 + "@@" + cadena2 + "@@" + cadena3 + "@@" + cadena4 + "@@" + cadena5));
            } else if (((BarcodeElement) e).decimals == 5) {
                String cadena;
                String cadena1;

                cadena = cadena1 = "";
                // A missing limit is written as 0, which loadSettings parses back as a limit of 0.
                cadena1 = "0";
                if (((BarcodeElement) e).source != null)
                    cadena = ((BarcodeElement) e).source.toValue().getText();
                if (((BarcodeElement) e).limit != null)
                    cadena1 = ((BarcodeElement) e).limit.asText();
                valores.add(new TextValue(cadena + "@@" + cadena1));
            } else if (((BarcodeElement) e).decimals == 6) {
                String cadena;
                String cadena1;

                cadena = cadena1 = "";
                cadena1 = "0";
                if (((BarcodeElement) e).source != null)
                    cadena = ((BarcodeElement) e).source.toValue().getText();
                if (((BarcodeElement) e).mapping != null)
                    cadena1 = ((BarcodeElement) e).mapping.asText();
                valores.add(new TextValue(cadena + "@@" + cadena1));
            } else {
                if (((BarcodeElement) e).source == null)
                    valores.add(new TextValue(""));
                else
                    valores.add(((BarcodeElement) e).source.toValue());
            }
            campos.add(itemSchema.getField(15));
            valores.add(new IntValue(((BarcodeElement) e).decimals));
            campos.add(itemSchema.getField(12));
            valores.add(new TextValue(((BarcodeElement) e).font.getFamily() + "##" + ((BarcodeElement) e).font.getSize() + "##" + (((BarcodeElement) e).font.isBold() ? "1" : "0") + "##" + (((BarcodeElement) e).font.isItalic() ? "1" : "0")));
        } else
            return;

        // The kind code is added after the kind-specific columns.
        campos.add(itemSchema.getField(9));
        valores.add(new IntValue(t));
        reportService.firstRecord(itemSchema, campos, valores, false);
    }

    /**
     * Caches the four labels, without the empty ones at the end
     **/
    Vector labelCache = null;

    /**
     * Reads label1 to label4 only on the first call, dropping empty trailing ones. Example: A, B,
     * empty, empty caches [A, B]; index 1 gives B, index 3 falls back to the last one, B, and four
     * empty labels give empty text.
     */
    public String getLabel(int index) {
        if (labelCache == null) {
            labelCache = new Vector();
            labelCache.add(label1);
            labelCache.add(label2);
            labelCache.add(label3);
            labelCache.add(label4);

            // Stops at the first non-empty label from the end, so an empty label between filled
            // ones is kept.
            while (!labelCache.isEmpty()) {
                String etq = (String) labelCache.lastElement();
                if (etq.isEmpty())
                    labelCache.removeElementAt(labelCache.size() - 1);
                else
                    break;
            }
        }

        if (labelCache.size() > index)
            return ((String) labelCache.elementAt(index));

        if (!labelCache.isEmpty())
            return ((String) labelCache.lastElement());

        return ("");
    }

    /**
     * Points the printer's band names at the current bands: document header, page header, lines,
     * page footer, document footer and annex, as ReportEditor labels them.
     */
    private void nameBands() {
        // Names are assigned by position, not by field name: pageHeader is detailBand, detail is
        // footerBand, pageFooter is summaryBand and reportFooter is groupBand.
        reportHeader = headerBand;
        pageHeader = detailBand;
        detail = footerBand;
        pageFooter = summaryBand;
        reportFooter = groupBand;
        summary = pageBand;
    }

    /**
     * Collects the patterns of mode 5 computed elements in band order header, detail, footer,
     * summary, group, page; contains compares with equals, so a pattern used twice appears once,
     * at its first position.
     */
    public Vector getImagePaths() {
        Vector v = new Vector();

        Iterator it = headerBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        it = detailBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        it = footerBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        it = summaryBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        it = groupBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        it = pageBand.items.iterator();
        while (it.hasNext()) {
            Element2 e = (Element2) it.next();
            if (e instanceof ComputedElement)
                if (((ComputedElement) e).type == 5)
                    if (!v.contains(((ComputedElement) e).pattern)) {
                        v.add(((ComputedElement) e).pattern);
                    }
        }
        return v;
    }

    /**
     * Returns true at the first difference: sizes, spacing, flags, forms, filters, colors, then
     * each band's own differsFrom. name, landscape, copies, pageTitle, the labels and the paper
     * millimetres are not compared, so formats that differ only there count as equal.
     */
    public boolean differsFrom(PrintLayout mf) {
        if (pageWidth != mf.pageWidth || pageHeight != mf.pageHeight)
            return (true);

        if (thumbWidth != mf.thumbWidth || thumbHeight != mf.thumbHeight)
            return (true);

        if (gridWidth != mf.gridWidth || gridHeight != mf.gridHeight)
            return (true);

        if (spacing != mf.spacing)
            return (true);

        if (showBorder != mf.showBorder)
            return (true);
        if (showGrid != mf.showGrid)
            return (true);
        if (autoSize != mf.autoSize)
            return (true);
        if (autoScale != mf.autoScale)
            return (true);
        if (visibleOnPrint != mf.visibleOnPrint)
            return (true);

        // Forms, filters and colors may be null on either side, so they go through notEqual.
        if (notEqual(primaryForm, mf.primaryForm))
            return (true);
        if (notEqual(secondaryForm, mf.secondaryForm))
            return (true);
        if (notEqual(mainForm, mf.mainForm))
            return (true);
        if (notEqual(dataFilter, mf.dataFilter))
            return (true);
        if (notEqual(sourceFilter, mf.sourceFilter))
            return (true);

        if (notEqual(fillColor, mf.fillColor))
            return (true);
        if (notEqual(backColor, mf.backColor))
            return (true);

        if (headerBand.differsFrom(mf.headerBand))
            return (true);
        if (detailBand.differsFrom(mf.detailBand))
            return (true);
        if (footerBand.differsFrom(mf.footerBand))
            return (true);
        if (summaryBand.differsFrom(mf.summaryBand))
            return (true);
        if (groupBand.differsFrom(mf.groupBand))
            return (true);
        if (pageBand.differsFrom(mf.pageBand))
            return (true);

        return (false);
    }

    /**
     * Two nulls count as equal, a single null as different, and otherwise equals decides; for
     * example notEqual(null, null) is false and notEqual(a, null) is true.
     */
    public static boolean notEqual(Object o1, Object o2) {
        if (o1 == null && o2 != null)
            return (true);
        if (o1 != null && o2 == null)
            return (true);

        if (o1 != null)
            if (!o1.equals(o2))
                return (true);

        return (false);
    }

    /**
     * With no order set, a new list 0 to copies - 1 is built on every call and not stored: copies
     * 3 gives [0, 1, 2], copies 0 or less an empty list. A set order is returned as the same
     * vector.
     */
    public Vector getPageOrder() {
        if (cachedPageOrder == null) {
            Vector order = new Vector();
            for (int i = 0; i < copies; i++) {
                order.add(i);
            }
            return order;
        }
        return cachedPageOrder;
    }

    /**
     * Stores the vector as given; null brings back the default built from copies.
     */
    public void setPageOrder(Vector order) {
        cachedPageOrder = order;
    }
}
