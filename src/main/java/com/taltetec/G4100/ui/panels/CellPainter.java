package com.taltetec.G4100.ui.panels;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.element.BoxElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.Snapshot;
import com.taltetec.G4100.ui.grid.GridListener;

/**
 * Renderer of a PrintLayout. For printing, buildLayout lays the elements of the six bands out
 * across pages of the layout's size and margins: the document header on the first page, the page
 * header and the page footer on every page, the lines band once per data row (side by side when
 * the layout's spacing leaves room for several, as label sheets do), the document footer after
 * the last row and the annex on a page of its own; the pages go out as images, PDF pages or HTML.
 * As a widget it is the format designer's canvas: the bands are drawn one under another at the
 * printable width, in page units (300 dpi dots) scaled to the screen.
 */
public class CellPainter extends ComponentPanel {
	/** Screen pixels left of the designer's page. */
	public int gap = 10;
	/** Screen pixels above the designer's page. */
	public int margin = 10;
	/** Screen pixels per page unit in the designer. */
	public float scale = 0.3f;
	/** The designer's image of the bands at page units; null until render draws it. */
	public BufferedImage cachedImage = null;

	/** Page units between two bands in the designer, as ReportEditor.sectionOffset counts them. */
	static final int BAND_GAP = 3;
	/** Resolution of the page units, in dots per inch. */
	static final float DPI = 300f;
	/** Value kind of the plain values (fields, labels with a source, formulas of two sources). */
	static final int PLAIN = -1;

	final PrintLayout layout;
	final ArticlePanel owner;
	final TexturePanel canvas;

	/** A renderer for printing only. */
	public CellPainter(PrintLayout layout) {
		this(layout, null, null);
	}

	/** The designer's canvas: mouse work goes to listener, in page units. */
	public CellPainter(PrintLayout layout, GridListener listener, ArticlePanel owner) {
		this.layout = layout;
		this.owner = owner;
		canvas = new TexturePanel(this);
		canvas.setBackground(Color.GRAY);
		setComponent(canvas);
		if (listener != null) {
			canvas.addMouseListener(new GridPressListener(this, listener));
			canvas.addMouseMotionListener(new GridMotionListener(this, listener));
			canvas.addComponentListener(new ResizeListener(this));
		}
	}

	/** The bands in the order they print and the designer stacks them. */
	Snapshot[] bands() {
		return new Snapshot[] {layout.headerBand, layout.detailBand, layout.footerBand, layout.summaryBand,
				layout.groupBand, layout.pageBand};
	}

	/** Width between the left (gridWidth) and right (gridHeight) margins. */
	int printableWidth() {
		return Math.max(1, layout.pageWidth - layout.gridWidth - layout.gridHeight);
	}

	/** Redraws the designer after the model changed. */
	public void refresh() {
		render();
	}

	/**
	 * Draws the bands into cachedImage, fits the scale to the visible width and asks for a repaint.
	 */
	public void render() {
		int width = printableWidth();
		int height = 0;
		for (Snapshot band : bands()) {
			height += band.version + BAND_GAP;
		}
		BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		smooth(g);
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, width, Math.max(1, height));
		int top = 0;
		for (Snapshot band : bands()) {
			g.setColor(band == layout.selectedBand ? new Color(255, 255, 225) : band.color != null ? band.color : Color.WHITE);
			g.fillRect(0, top, width, band.version);
			if (layout.showGrid) {
				g.setColor(new Color(220, 220, 220));
				for (int x = 0; x < width; x += 100) g.drawLine(x, top, x, top + band.version);
				for (int y = 0; y < band.version; y += 100) g.drawLine(0, top + y, width, top + y);
			}
			Map<Element2, String> texts = new HashMap<>();
			for (Object item : band.items) {
				texts.put((Element2) item, ((Element2) item).getDisplayText());
			}
			paintElements(g, band, 0, top, texts, new HashMap<>());
			for (Object item : band.items) {
				if (layout.elements.contains(item)) paintSelection(g, (Element2) item, top);
			}
			top += band.version + BAND_GAP;
		}
		g.dispose();
		cachedImage = image;
		Container viewport = canvas.getParent();
		if (viewport != null && viewport.getWidth() > 2 * gap) {
			scale = Math.min(1f, (viewport.getWidth() - 2f * gap) / width);
		}
		canvas.setPreferredSize(new Dimension(2 * gap + (int) (scale * width), 2 * margin + (int) (scale * height)));
		canvas.revalidate();
		canvas.repaint();
	}

	/** Outlines a selected element with the handles ReportEditor.handleAt finds. */
	void paintSelection(Graphics2D g, Element2 e, int top) {
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(2));
		if (e instanceof LineElement) {
			g.fillRect(e.x - 8, top + e.y - 8, 8, 8);
			g.fillRect(e.width, top + e.height, 8, 8);
			return;
		}
		g.drawRect(e.x, top + e.y, e.width, e.height);
		g.fillRect(e.x - 8, top + e.y - 8, 8, 8);
		g.fillRect(e.x + e.width, top + e.y - 8, 8, 8);
		g.fillRect(e.x - 8, top + e.y + e.height, 8, 8);
		g.fillRect(e.x + e.width, top + e.y + e.height, 8, 8);
	}

	/**
	 * Prints the layout. items hold the values of the bands that do not repeat (document header,
	 * page header, page footer, document footer, annex, in that order) and rows one vector of
	 * values per line band; agents, formulas, prompts and summaries feed the computed elements of
	 * types 0, 6, 3 and 9 in band order. skip leaves that many line positions empty at the start
	 * (labels already used on the sheet). type 1 gives page images (elements holds the first page
	 * and printerSettings renders the rest), 2 gives HTML in name, 3 adds the pages to document's
	 * PDF. document may be null. A new document is returned with this print's pages alone (the
	 * record printer joins them into document), sharing document's PDF and properties.
	 */
	public PrintDocument buildLayout(Vector items, Vector rows, Vector agents, Vector formulas, Vector prompts,
			Vector summaries, int skip, String title, int type, PrintDocument document) {
		PrintDocument result = new PrintDocument();
		if (document != null) { result.document = document.document; result.properties = document.properties; }
		Vector sizes = new Vector(), first = new Vector(), footer = new Vector(), annex = new Vector();
		paginate(rows == null ? 0 : rows.size(), Math.max(0, skip), sizes, first, footer, annex);
		StringBuilder html = new StringBuilder();
		Vector order = type == 1 ? new Vector(Collections.singleton(0)) : layout.getPageOrder();
		for (Object copy : order) {
			FrameSequence pages = new FrameSequence(this, sizes, items, rows, agents, formulas, prompts, summaries,
					first, footer, annex, Math.max(0, skip), 0, 0, 0, type, null, null, null, null, null, null, null,
					null, null, null, null, null, null, ((Integer) copy).intValue(), title);
			if (type == 1) {
				result.printerSettings = pages;
				result.elements.add(pages.getFile(0));
				result.name = title == null || title.isEmpty() ? layout.name : title;
				continue;
			}
			int from = 0;
			for (int page = 0; page < sizes.size(); page++) {
				int to = from + ((Integer) sizes.elementAt(page)).intValue();
				BufferedImage image = renderLabel(items, rows, agents, formulas, prompts, summaries, from, to,
						(Boolean) first.elementAt(page), (Boolean) footer.elementAt(page), (Boolean) annex.elementAt(page),
						Math.max(0, skip), 0, 0, 0, type, null, null, null, null, null, null, null, null, null, null,
						null, null, null, page, sizes.size(), ((Integer) copy).intValue(), title);
				from = to;
				if (type == 3 && result.document != null) addPdfPage(result, image);
				else if (type == 2) html.append("<div style=\"page-break-after:always\"><img style=\"width:")
						.append(layout.pageWidth * 25.4f / DPI).append("mm\" src=\"data:image/png;base64,")
						.append(Base64.getEncoder().encodeToString(png(image))).append("\"></div>\n");
			}
		}
		if (type == 2) result.name = html.toString();
		else if (type != 1) result.name = title == null || title.isEmpty() ? layout.name : title;
		return result;
	}

	/**
	 * Splits the line positions (skip empty ones, then one per row) over pages. For each page it
	 * adds the positions it holds to sizes, and whether it is the first page, carries the document
	 * footer or is the annex page.
	 */
	void paginate(int rowCount, int skip, Vector sizes, Vector first, Vector footer, Vector annex) {
		int top = layout.thumbHeight, bottom = layout.pageHeight - layout.thumbWidth;
		int header = bandHeight(layout.headerBand), pageHeader = bandHeight(layout.detailBand);
		int line = bandHeight(layout.footerBand), pageFooter = bandHeight(layout.summaryBand);
		int documentFooter = bandHeight(layout.groupBand);
		int perRow = lineColumns(), positions = rowCount > 0 ? skip + rowCount : 0, placed = 0;
		boolean firstPage = true;
		do {
			int room = bottom - top - pageHeader - pageFooter - (firstPage ? header : 0);
			int take = Math.min(line > 0 ? Math.max(1, room / line) * perRow : positions, positions - placed);
			placed += take;
			boolean fits = placed >= positions && room - ((take + perRow - 1) / perRow) * line >= documentFooter;
			sizes.add(take);
			first.add(firstPage);
			footer.add(fits);
			annex.add(false);
			if (placed >= positions && !fits) {
				sizes.add(0);
				first.add(false);
				footer.add(true);
				annex.add(false);
			}
			firstPage = false;
		} while (placed < positions);
		if (!layout.pageBand.items.isEmpty()) {
			sizes.add(0);
			first.add(false);
			footer.add(false);
			annex.add(true);
		}
	}

	/** How many line bands fit across the page: the spacing is a label's width. */
	int lineColumns() {
		return layout.spacing > 0 && layout.spacing < printableWidth() ? printableWidth() / layout.spacing : 1;
	}

	/** A band's height: its stored height, or lower edge of its elements (moved, see shifts) when that is greater. */
	int bandHeight(Snapshot band) {
		int height = band.version;
		Map<Element2, Integer> shifts = shifts(band);
		for (Object item : band.items) {
			Element2 e = (Element2) item;
			height = Math.max(height, shifts.get(e) + (e instanceof LineElement ? Math.max(e.y, e.height) : e.y + grownHeight(e)));
		}
		return height;
	}

	/**
	 * Paints one page (the FrameSequence's arguments in its order): line positions from to to of
	 * rows (less skip), the document header when first, the document footer when footer, or only the
	 * annex band when annex. page counts from 0 of pageCount; copy picks the copy legend. The
	 * remaining vectors and ints are not read: the layout holds the styles.
	 */
	BufferedImage renderLabel(Vector items, Vector rows, Vector agents, Vector formulas, Vector prompts,
			Vector summaries, int from, int to, boolean first, boolean footer, boolean annex, int skip,
			int unused1, int unused2, int unused3, int type, Vector s1, Vector s2, Vector s3, Vector s4, Vector s5,
			Vector s6, Vector s7, Vector s8, Vector s9, Vector s10, Vector s11, Vector s12, Vector s13, int page,
			int pageCount, int copy, String title) {
		lastLineTexts.clear();
		BufferedImage image = new BufferedImage(Math.max(1, layout.pageWidth), Math.max(1, layout.pageHeight),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		smooth(g);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		if (layout.fillColor.getAlpha() > 0) {
			g.setColor(layout.fillColor);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		Vector[] data = {items, flat(agents), formulas, prompts, flat(summaries)};
		int left = layout.gridWidth, y = layout.thumbHeight;
		if (annex) {
			paintBand(g, layout.pageBand, left, y, null, 0, data, page, pageCount, copy);
			g.dispose();
			return image;
		}
		if (first) {
			paintBand(g, layout.headerBand, left, y, null, 0, data, page, pageCount, copy);
			y += bandHeight(layout.headerBand);
		}
		paintBand(g, layout.detailBand, left, y, null, 0, data, page, pageCount, copy);
		y += bandHeight(layout.detailBand);
		int perRow = lineColumns(), line = bandHeight(layout.footerBand);
		for (int position = from; position < to; position++) {
			int column = (position - from) % perRow;
			if (rows != null && position - skip >= 0 && position - skip < rows.size()) {
				paintBand(g, layout.footerBand, left + column * layout.spacing, y, (Vector) rows.elementAt(position - skip),
						position - skip, data, page, pageCount, copy);
			}
			if (column == perRow - 1 || position == to - 1) y += line;
		}
		if (footer) paintBand(g, layout.groupBand, left, y, null, 0, data, page, pageCount, copy);
		paintBand(g, layout.summaryBand, left,
				layout.pageHeight - layout.thumbWidth - bandHeight(layout.summaryBand), null, 0, data, page, pageCount, copy);
		g.dispose();
		return image;
	}

	/**
	 * Paints a band at (ox, oy). A line band takes its plain values from row; the other bands take
	 * theirs from the items after those of the bands before them, and every band takes the values of
	 * its computed elements after those of the bands before it. A band with a colour is filled with
	 * it first, across the printable width.
	 */
	void paintBand(Graphics2D g, Snapshot band, int ox, int oy, Vector row, int rowIndex, Vector[] data, int page,
			int pageCount, int copy) {
		if (band.color != null) {
			g.setColor(band.color);
			g.fillRect(ox, oy, printableWidth(), bandHeight(band));
		}
		int plain = row != null ? 0 : countBefore(band, PLAIN);
		int[] cursor = {countBefore(band, 0), countBefore(band, 6), countBefore(band, 3), countBefore(band, 9)};
		Vector values = row != null ? row : data[0];
		Map<Element2, String> texts = new HashMap<>();
		for (Object item : band.items) {
			Element2 e = (Element2) item;
			int count = valueCount(e);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < count; i++) text.append(i > 0 ? " " : "").append(textAt(values, plain + i));
			plain += count;
			if (count == 0 && e instanceof LabelElement) text.append(((LabelElement) e).text);
			if (count == 0 && e instanceof ComputedElement) {
				ComputedElement c = (ComputedElement) e;
				switch (c.type) {
					case 0: if (c.source != null) text.append(textAt(data[1], cursor[0]++)); break;
					case 1: text.append(page + 1); break;
					case 2: text.append(pageCount); break;
					case 3: text.append(textAt(data[3], cursor[2]++)); break;
					case 4: text.append(layout.getLabel(copy)); break;
					case 6: text.append(textAt(data[2], cursor[1]++)); break;
					case 7: text.append(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())); break;
					case 9: if (c.source != null) text.append(textAt(data[4], cursor[3]++)); break;
					case 10: text.append(copy + 1); break;
					case 11: text.append(rowIndex + 1); break;
					default: if (c.pattern != null) text.append(c.pattern);
				}
			}
			String shown = applyOptions(e, text.toString(), row != null);
			if (shown != null) texts.put(e, shown);
		}
		paintElements(g, band, ox, oy, texts, shifts(band));
	}

	/** The last text each line element printed on this page, for the "no repeat" option. */
	Map<Element2, String> lastLineTexts = new HashMap<>();

	/**
	 * Applies a field or computed element's print options as the element editor stores them: bold
	 * omits zeros, readOnly writes an amount in words, hidden (fields) removes the leading [code],
	 * required (fields, line band) leaves the text out when the line above printed the same, and
	 * wrapped prints nothing at all, background included, when the text is empty. A text marked
	 * with ## on both sides (a value marked for "Rodear con ##", see textAt) gets the options
	 * inside its marks. Returns null when the element is not printed.
	 */
	String applyOptions(Element2 e, String text, boolean line) {
		boolean omitZeros = false, literal = false, removeCode = false, noRepeat = false,
				surround = text.length() >= 4 && text.startsWith("##") && text.endsWith("##"), skipEmpty = false;
		if (e instanceof FieldElement) {
			FieldElement f = (FieldElement) e;
			omitZeros = f.bold;
			literal = f.readOnly;
			removeCode = f.hidden;
			noRepeat = f.required;
			skipEmpty = f.wrapped;
		} else if (e instanceof ComputedElement) {
			ComputedElement c = (ComputedElement) e;
			omitZeros = c.bold;
			literal = c.readOnly;
			skipEmpty = c.wrapped;
		} else {
			return text;
		}
		if (surround) text = text.substring(2, text.length() - 2);
		if (removeCode) text = text.replaceFirst("^(\\[[^\\]]*\\]|\\([^)]*\\)) ?", "");
		String number = text.trim().replace(".", "").replace(",", ".");
		boolean numeric = number.matches("-?\\d+(\\.\\d+)?");
		if (omitZeros && numeric && Double.parseDouble(number) == 0) text = "";
		if (literal && numeric && !text.isEmpty()) {
			text = Messages.amountToWords(new DecimalValue(Math.round(Double.parseDouble(number) * 1000000), 6));
		}
		if (noRepeat && line) {
			String last = lastLineTexts.put(e, text);
			if (text.equals(last)) text = "";
		}
		if (text.isEmpty()) return skipEmpty ? null : text;
		return surround ? "##" + text + "##" : text;
	}

	/**
	 * Paints the elements that have a text in texts, lower zOrder first so higher ones lie on top,
	 * each moved down as far as shifts says (the designer moves none).
	 */
	void paintElements(Graphics2D g, Snapshot band, int ox, int oy, Map<Element2, String> texts, Map<Element2, Integer> shifts) {
		Vector sorted = new Vector(band.items);
		Collections.sort(sorted);
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Element2 e = (Element2) sorted.elementAt(i);
			if (texts.containsKey(e)) paintElement(g, e, ox, oy + shifts.getOrDefault(e, 0), texts.get(e));
		}
	}

	/**
	 * How far each element of a band moves down: by what the expanding elements above it (lower y)
	 * grew, and were moved, so an element keeps its distance to those above it.
	 */
	static Map<Element2, Integer> shifts(Snapshot band) {
		Vector sorted = new Vector(band.items);
		sorted.sort(Comparator.comparingInt(item -> ((Element2) item).y));
		Map<Element2, Integer> shifts = new HashMap<>();
		int shift = 0, next = 0, y = Integer.MIN_VALUE;
		for (Object item : sorted) {
			Element2 e = (Element2) item;
			if (e.y > y) shift = next;
			y = e.y;
			shifts.put(e, shift);
			next = Math.max(next, shift + grownHeight(e) - e.height);
		}
		return shifts;
	}

	/** How many values of a kind the bands before band take (PLAIN ones leave the line band out). */
	int countBefore(Snapshot band, int kind) {
		int count = 0;
		for (Snapshot b : bands()) {
			if (b == band) break;
			if (kind == PLAIN && b == layout.footerBand) continue;
			for (Object item : b.items) {
				Element2 e = (Element2) item;
				if (kind == PLAIN) count += valueCount(e);
				else if (e instanceof ComputedElement && ((ComputedElement) e).type == kind
						&& (kind == 3 || kind == 6 || ((ComputedElement) e).source != null)) count++;
			}
		}
		return count;
	}

	/**
	 * Plain values an element takes, as ReportBuilder.createReport fills the rows: one for a label
	 * with a source, a field with content or a computed element of type 100 or more; a barcode one
	 * for its source, or with decimals 1 one for each of its six parts that is set.
	 */
	static int valueCount(Element2 e) {
		if (e instanceof LabelElement) return ((LabelElement) e).source != null ? 1 : 0;
		if (e instanceof FieldElement) return ((FieldElement) e).content != null ? 1 : 0;
		if (e instanceof ComputedElement) return ((ComputedElement) e).type >= 100 ? 1 : 0;
		if (!(e instanceof BarcodeElement)) return 0;
		BarcodeElement b = (BarcodeElement) e;
		if (b.decimals != 1) return b.source != null ? 1 : 0;
		Object[] parts = {b.source, b.maxValue, b.prefix, b.suffix, b.condition, b.minValue};
		int count = 0;
		for (Object part : parts) if (part != null) count++;
		return count;
	}

	/** The vector inside a result that holds a single row, else the result itself. */
	static Vector flat(Vector v) {
		return v != null && v.size() == 1 && v.firstElement() instanceof Vector ? (Vector) v.firstElement() : v;
	}

	/**
	 * Text of the value at index, or "" past the end. A value marked (Value.toMarkedString: what
	 * ReportBuilder does to the values of the elements with "Rodear con ##", never to a listing's)
	 * keeps its ## on both sides.
	 */
	static String textAt(Vector v, int index) {
		if (v == null || index < 0 || index >= v.size() || v.elementAt(index) == null) return "";
		Object o = v.elementAt(index);
		if (!(o instanceof Value)) return String.valueOf(o);
		String text = ((Value) o).asText(), marked = ((Value) o).toMarkedString();
		return !marked.equals(text) && marked.startsWith("##") && marked.endsWith("##") ? "##" + text + "##" : text;
	}

	/** Paints one element with its text at the band origin (ox, oy). */
	void paintElement(Graphics2D g, Element2 e, int ox, int oy, String text) {
		if (e instanceof LineElement) {
			g.setColor(e.foreground);
			g.setStroke(new BasicStroke(Math.max(1, ((LineElement) e).thickness)));
			g.drawLine(ox + e.x, oy + e.y, ox + e.width, oy + e.height);
			return;
		}
		int x = ox + e.x, y = oy + e.y;
		if (e.background != null && e.background.getAlpha() > 0) {
			g.setColor(e.background);
			g.fillRect(x, y, e.width, grownHeight(e));
		}
		if (e instanceof BoxElement) {
			float t = Math.max(1, ((BoxElement) e).thickness);
			int dash = ((BoxElement) e).dashStyle;
			g.setStroke(dash == 0 ? new BasicStroke(t) : new BasicStroke(t, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10f, dash == 1 ? new float[] {6 * t, 3 * t} : new float[] {t, 2 * t}, 0f));
			g.setColor(e.foreground);
			g.drawRect(x, y, e.width, e.height);
		} else if (e instanceof BarcodeElement) {
			paintBarcode(g, (BarcodeElement) e, x, y, text);
		} else if (e instanceof ComputedElement && ((ComputedElement) e).type == 5 && ((ComputedElement) e).pattern != null
				&& new ImageIcon(((ComputedElement) e).pattern).getIconWidth() > 0) {
			g.drawImage(new ImageIcon(((ComputedElement) e).pattern).getImage(), x, y, e.width, e.height, null);
		} else {
			paintText(g, e, x, y, text);
		}
	}

	/** An element's height: one allowed to expand (italic, see paintText) grows to a line of its text. */
	static int grownHeight(Element2 e) {
		boolean expand = (e instanceof FieldElement && ((FieldElement) e).italic)
				|| (e instanceof ComputedElement && ((ComputedElement) e).italic);
		return expand ? Math.max(e.height, new Container().getFontMetrics(fontOf(e)).getHeight()) : e.height;
	}

	/** The element's font at page resolution, in the style the font carries. */
	static Font fontOf(Element2 e) {
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		if (e instanceof LabelElement) font = ((LabelElement) e).font;
		if (e instanceof BarcodeElement) font = ((BarcodeElement) e).font;
		// A field's or computed element's bold, italic and underline flags hold print options (see
		// applyOptions and paintText): its font carries its own style.
		if (e instanceof FieldElement) font = ((FieldElement) e).font;
		if (e instanceof ComputedElement) font = ((ComputedElement) e).font;
		return font.deriveFont(font.getStyle(), font.getSize2D() * DPI / 72f);
	}

	/**
	 * Writes the text in the element's box. A label's alignment counts 0 to 8 over a 3 by 3 grid
	 * (column = alignment % 3: left, centre, right; row = alignment / 3: top, middle, bottom), and
	 * so do a field's decimals and a computed element's precision. Word-wrapped text breaks at
	 * words; text allowed to expand may run below its box, other text is clipped to it.
	 */
	void paintText(Graphics2D g, Element2 e, int x, int y, String text) {
		if (text == null || text.isEmpty()) return;
		Graphics2D t = (Graphics2D) g.create();
		t.setFont(fontOf(e));
		t.setColor(e.foreground);
		FontMetrics fm = t.getFontMetrics();
		// Fields and computed elements keep word wrap in centered, "allow expansion" (may run below
		// the box) in italic and their alignment in decimals / precision, as the element editor
		// stores them.
		boolean wrap = (e instanceof FieldElement && ((FieldElement) e).centered)
				|| (e instanceof ComputedElement && ((ComputedElement) e).centered);
		boolean expand = (e instanceof FieldElement && ((FieldElement) e).italic)
				|| (e instanceof ComputedElement && ((ComputedElement) e).italic);
		int alignment = e instanceof LabelElement ? ((LabelElement) e).alignment
				: e instanceof FieldElement ? ((FieldElement) e).decimals
				: e instanceof ComputedElement ? ((ComputedElement) e).precision : 0;
		int column = Math.abs(alignment) % 3, row = Math.abs(alignment) / 3 % 3;
		Vector<String> lines = new Vector<>();
		for (String paragraph : text.split("\n", -1)) {
			if (!wrap) {
				lines.add(paragraph);
				continue;
			}
			StringBuilder current = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				if (current.length() > 0 && fm.stringWidth(current + " " + word) > e.width) {
					lines.add(current.toString());
					current.setLength(0);
				}
				current.append(current.length() > 0 ? " " : "").append(word);
			}
			lines.add(current.toString());
		}
		if (!expand) t.clipRect(x, y, e.width + 1, Math.max(e.height, fm.getHeight()) + 1);
		int total = lines.size() * fm.getHeight();
		int ty = y + (row == 1 ? (grownHeight(e) - total) / 2 : row == 2 ? grownHeight(e) - total : 0) + fm.getAscent();
		for (String line : lines) {
			int w = fm.stringWidth(line);
			t.drawString(line, column == 1 ? x + (e.width - w) / 2 : column == 2 ? x + e.width - w : x, ty);
			ty += fm.getHeight();
		}
		t.dispose();
	}

	/** Bar and space widths of the Code 128 symbols 0 to 105, then the stop symbol. */
	static final String[] CODE128 = {"212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312",
			"132212", "221213", "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211",
			"221132", "221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112",
			"322211", "212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311",
			"211313", "231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121",
			"211331", "231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311",
			"332111", "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221",
			"112214", "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112",
			"134111", "111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211",
			"212141", "214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311",
			"113141", "114131", "311141", "411131", "211412", "211214", "211232", "2331112"};

	/**
	 * Draws the text as a Code 128 (set B) barcode filling the box, with the text under the bars.
	 * Characters outside printable ASCII print as '?'.
	 */
	void paintBarcode(Graphics2D g, BarcodeElement b, int x, int y, String text) {
		if (text == null || text.isEmpty()) return;
		Vector<Integer> codes = new Vector<>();
		codes.add(104);
		int checksum = 104;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int code = ch >= 32 && ch < 127 ? ch - 32 : '?' - 32;
			codes.add(code);
			checksum += code * (i + 1);
		}
		codes.add(checksum % 103);
		codes.add(106);
		int modules = codes.size() * 11 + 2 + 20;
		Font font = fontOf(b);
		int textHeight = g.getFontMetrics(font).getHeight();
		int barHeight = Math.max(1, b.height - textHeight);
		double module = (double) b.width / modules, position = x + 10 * module;
		g.setColor(b.foreground);
		for (int code : codes) {
			String widths = CODE128[code];
			for (int i = 0; i < widths.length(); i++) {
				double w = (widths.charAt(i) - '0') * module;
				if (i % 2 == 0) g.fillRect((int) Math.round(position), y, Math.max(1, (int) Math.round(position + w) - (int) Math.round(position)), barHeight);
				position += w;
			}
		}
		g.setFont(font);
		int w = g.getFontMetrics().stringWidth(text);
		g.drawString(text, x + (b.width - w) / 2, y + barHeight + g.getFontMetrics().getAscent());
	}

	/** Adds the page image to the PDF as one page of the layout's size. */
	void addPdfPage(PrintDocument document, BufferedImage image) {
		try {
			PDRectangle size = new PDRectangle(image.getWidth() * 72f / DPI, image.getHeight() * 72f / DPI);
			PDPage pdfPage = new PDPage(size);
			document.document.addPage(pdfPage);
			PDImageXObject picture = JPEGFactory.createFromImage(document.document, image, 0.9f);
			try (PDPageContentStream stream = new PDPageContentStream(document.document, pdfPage)) {
				stream.drawImage(picture, 0, 0, size.getWidth(), size.getHeight());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The image as PNG bytes. */
	static byte[] png(Image image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write((BufferedImage) image, "png", out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/** Quality rendering for print and designer images. */
	static void smooth(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}
}
