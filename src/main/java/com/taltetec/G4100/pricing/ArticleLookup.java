/*
 * Decodes scanned article and lot barcodes, resolves articles, lots and finishes through
 * DatabaseSession queries, builds lot labels through search dialogs, does fixed-point price and
 * discount arithmetic, and runs a dialog that turns one delivery note into a new DeliveryNotes
 * record with copied lines. parseBarcode is the main entry: it tries direct lookups, then the
 * HIBC, GS1-128 and internal EAN decoders, then the article fields chosen by the
 * referencia_articulos_1 to _7 parameters. It stores its result in the static modificador, so a
 * later "+" scan returns it again. Discount factors are longs in which 1000000 stands for one
 * hundred percent, and most lookups read settings from ValueCache, so their results depend on
 * those parameters.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.model.CellInfo;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.ItemLookup;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.Empaquetados;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Warehouse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * All members are static; modificador is the only state carried between calls, and the gs1 tables
 * are only read.
 */
public class ArticleLookup {

	/**
	 * Multiplies price by quantity, then applies each discount as a factor of 1000000 minus cents
	 * times 100, and rounds to decimales_precios_totales decimals. Example: price 5.00, quantity 3
	 * and discounts 10.00 and 0.00 give 15.00, then 15.00 x 900000 = 13.50, then 13.50 x 1000000 =
	 * 13.50.
	 */
	public static DecimalValue computeTotalPrice(DatabaseSession g, DecimalValue precio, DecimalValue cantidad, CurrencyValue descuento1, CurrencyValue descuento2) {

		final long precioTotal = FixedPointMath.multiplyRoundMicros(precio.getAmount(), cantidad.getAmount());
		// A 10.00 discount arrives as 1000 cents, so the factor is 1000000 - 100000 = 900000; a
		// 100.00 discount gives 0 and zeroes the total.
		final long porcentajeDescuento1 = 1000000 - (descuento1.getCents() * 100);
		final long porcentajeDescuento2 = 1000000 - (descuento2.getCents() * 100);
		return FixedPointMath.fromMicros(
				FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(precioTotal, porcentajeDescuento1), porcentajeDescuento2),
				(int) g.config.getParameter("decimales_precios_totales").getValue());
	}

	/**
	 * Reverses computeTotalPrice to recover the quantity: it divides the total by both discount
	 * factors and then by the unit price. Example: total 13.50 with discounts 10.00 and 0.00
	 * becomes 15.00, and 15.00 / 5.00 gives 3.
	 */
	public static DecimalValue applyDiscountChain(DecimalValue precio, DecimalValue precioTotal, CurrencyValue descuento1, CurrencyValue descuento2, int decimales) {

		final long precioBase = precioTotal.getAmount();
		final long porcentajeDescuento1 = 1000000 - (descuento1.getCents() * 100);
		final long porcentajeDescuento2 = 1000000 - (descuento2.getCents() * 100);
		// A 100.00 discount makes a factor of 0, and a zero price would be a zero divisor, so in
		// those cases the total comes back unchanged instead of being divided.
		if (porcentajeDescuento1 == 0 || porcentajeDescuento2 == 0 || precio.getAmount() == 0)
			return precioTotal;
		final long resultMicros = FixedPointMath.divideToMicros(
				FixedPointMath.divideToMicros(
						FixedPointMath.divideToMicros(precioBase, porcentajeDescuento1),
						porcentajeDescuento2),
				precio.getAmount());
		return FixedPointMath.fromMicros(resultMicros, decimales);
	}

	/**
	 * Wraps applyPercent and rounds its micro result to decimales_precios_totales decimals.
	 */
	public static DecimalValue applyDiscount(DatabaseSession g, DecimalValue precio, CurrencyValue descuento, boolean invertir) {
		return FixedPointMath.fromMicros(applyPercent(precio.getAmount(), descuento.getCents(), invertir), (int) g.config.getParameter("decimales_precios_totales").getValue());
	}

	/**
	 * The factor is 1000000 plus cents times 100, so 21.00 gives 1210000. With invertir the price
	 * is multiplied (100 becomes 121); without it the price is divided (121 becomes 100), which
	 * removes a percentage that was added earlier.
	 */
	public static long applyPercent(long precio, long percentCents, boolean invertir) {
		long percentMicros = 1000000 + (percentCents * 100);
		return invertir ? FixedPointMath.multiplyRoundMicros(precio, percentMicros) : FixedPointMath.divideToMicros(precio, percentMicros);
	}

	/**
	 * Applies three discounts in turn to a price, each as 1000000 minus cents times 100. Example:
	 * 100.00 with discounts 10.00, 5.00 and 0.00 gives 90.00, then 85.50, then 85.50 again.
	 */
	public static DecimalValue computeTripleDiscount(DatabaseSession g, DecimalValue precio, CurrencyValue descuento1, CurrencyValue descuento2, CurrencyValue descuento3) {

		final long precioBase = precio.getAmount();
		final long porcentajeDescuento1 = 1000000 - (descuento1.getCents() * 100);
		final long porcentajeDescuento2 = 1000000 - (descuento2.getCents() * 100);
		final long porcentajeDescuento3 = 1000000 - (descuento3.getCents() * 100);
		return FixedPointMath.fromMicros(
				FixedPointMath.multiplyRoundMicros(
						FixedPointMath.multiplyRoundMicros(
								FixedPointMath.multiplyRoundMicros(precioBase, porcentajeDescuento1),
								porcentajeDescuento2),
						porcentajeDescuento3),
				(int) g.config.getParameter("decimales_precios_totales").getValue());
	}

	// last decoded code, returned again when "+" is scanned
	static ProfileSettings modificador = null;

	/**
	 * Resolution order: blank text, "+", "=" prefix, packaging code, the decoders, the configured
	 * reference fields, then kits. Each path after the blank check stores its result in
	 * modificador before returning it, whether or not an article was found, so "+" repeats the
	 * last scan.
	 */
	public static ProfileSettings parseBarcode(String barcode) {
		// Blank input yields an empty result and leaves modificador as it was.
		if (barcode.trim().length() == 0)
			return new ProfileSettings();
		if (barcode.equals("+")) {
			// The first "+" with nothing scanned yet creates an empty result and keeps it.
			if (ArticleLookup.modificador == null)
				ArticleLookup.modificador = new ProfileSettings();
			return ArticleLookup.modificador;
		}
		// "=" forces a lookup by the article's numeric code (mode 1 of loadArticleByReference)
		// using the text after "="; a miss falls through with the whole barcode, "=" included.
		if (barcode.startsWith("=")) {
			final ProfileSettings ac = new ProfileSettings();
			ac.title = barcode.substring(1);
			ArticleLookup.loadArticleByReference(ac, new LongValue(1));
			if (ac.header != null) {
				ArticleLookup.modificador = ac;
				return ac;
			}
		}
		// The raw text is tried first as a packaging code through loadArticleInfo, which also
		// fills quantity and packaging units.
		ProfileSettings acodigo = new ProfileSettings();
		acodigo.title = barcode;
		ArticleLookup.loadArticleInfo(acodigo);
		if (acodigo.header != null) {
			ArticleLookup.modificador = acodigo;
			return acodigo;
		}
		// Decoders run in the order HIBC, GS1-128, internal EAN; each returns null when the text
		// is not its format, and the last fallback keeps the raw text as the code to look up.
		acodigo = ArticleLookup.parseHibc(barcode);
		if (acodigo == null) {
			acodigo = ArticleLookup.parseGs128Code(barcode);
			if (acodigo == null) {
				acodigo = ArticleLookup.parseInternalBarcode(barcode);
				if (acodigo == null) {
					acodigo = new ProfileSettings();
					acodigo.title = barcode;
				}
			}
		}
		if (acodigo.header != null) {
			ArticleLookup.modificador = acodigo;
			return acodigo;
		}
		// A GS1 code without a GTIN has no product code to look up.
		if (acodigo.title == null) {
			ArticleLookup.modificador = acodigo;
			return acodigo;
		}
		// A 13-character code whose last character matches CodeGenerator's check digit for its
		// first 12 is tagged "EAN13" before the field lookups.
		if (acodigo.title.length() == 13 && CodeGenerator.ean13CheckDigit(acodigo.title.substring(0, 12)) == acodigo.title.charAt(12))
			acodigo.note = "EAN13";
		// Each referencia_articulos_N parameter names the article field to match (see
		// loadArticleByReference); an absent or non-positive value skips that step, and the first
		// step that sets header wins.
		LongValue referencia = (LongValue) ValueCache.getByName("referencia_articulos_1");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_2");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_3");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_4");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_5");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_6");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		referencia = (LongValue) ValueCache.getByName("referencia_articulos_7");
		if (referencia != null && referencia.getLong() > 0) {
			ArticleLookup.loadArticleByReference(acodigo, referencia);
			if (acodigo.header != null) {
				ArticleLookup.modificador = acodigo;
				return acodigo;
			}
		}
		// With no article found, a kit whose item 4 equals the code is attached as footerLine; the
		// result is kept and returned even when this finds nothing too.
		ArticleLookup.findKit(acodigo);
		ArticleLookup.modificador = acodigo;
		return acodigo;
	}

	/**
	 * Takes the first Kit reference whose item 4 text equals the title; footerLine is left as it
	 * was when none match.
	 */
	public static void findKit(ProfileSettings ac) {
		final Vector<FilterNode> filterOpencriterios = new Vector<>();
		filterOpencriterios.add(new FilterNode(new FilterCondition(Kit.getInstance().getItem(4)), new TextValue(ac.title)));
		final Vector v = DatabaseSession.getInstance().findReferences(Kit.getInstance(), filterOpencriterios);
		if (!v.isEmpty())
			ac.footerLine = (ReferenceValue) v.firstElement();
	}

	/**
	 * Gives public access to the GS1-128 decoder; it returns null when the text has no GTIN and
	 * does not begin with an application identifier marker.
	 */
	public static ProfileSettings parseGs1(String barcode) {
		return ArticleLookup.parseGs128Code(barcode);
	}

	/**
	 * Reads a lot barcode typed in a line's lot field: HIBC first, then GS1-128, as parseBarcode
	 * tries them. Returns null when the text is neither, so the caller keeps it as a plain lot
	 * code; otherwise the article its product code names, if any, is attached as header.
	 */
	public static ProfileSettings parseLotBarcode(String barcode) {
		if (barcode.trim().length() == 0)
			return null;
		ProfileSettings ac = ArticleLookup.parseHibc(barcode);
		if (ac == null)
			ac = ArticleLookup.parseGs128Code(barcode);
		if (ac == null)
			return null;
		// A GS1 code without AI 01 has a null title, so no packaging lookup is made and only the
		// lot fields come back.
		if (ac.header == null && ac.title != null)
			ArticleLookup.loadArticleInfo(ac);
		return ac;
	}

	/**
	 * Accepts 12 or 13 characters, padding 12 with a leading zero, checks the EAN-13 check digit,
	 * then matches the barcodeFormats entries by prefix. In each entry, text is the prefix and
	 * height the identifier digit count; width 1 selects a quantity in thousandths, and any other
	 * width a total in hundredths with quantity 1. Returns null when no identifier was decoded.
	 */
	private static ProfileSettings parseInternalBarcode(String barcode) {
		final ProfileSettings barcodeData = new ProfileSettings();
		if (barcode.length() == 12 || barcode.length() == 13) {
			String ean13 = "" + barcode;
			if (ean13.length() == 12)
				ean13 = "0" + ean13;
			String ultimo = ean13.substring(12);
			final String digitos = ean13.substring(0, 12);
			int sumaPares = 0;
			int sumaImpares = 0;
			try {
				// i runs 11, 9, ..., 1, so sumaPares takes indexes 0, 2, ..., 10 and sumaImpares
				// indexes 1, 3, ..., 11. Any non-digit throws, and setting ultimo to null then
				// makes the check fail.
				for (int i = 11; i > 0; i -= 2) {
					sumaPares += Integer.parseInt(String.valueOf(digitos.charAt(i - 1)));
					sumaImpares += Integer.parseInt(String.valueOf(digitos.charAt(i)));
				}
			} catch (final Exception e) {
				ultimo = null;
			}
			// EAN-13 check digit: digits at odd positions weigh 3
			final int verificacion = (10 - (sumaPares + (3 * sumaImpares)) % 10) % 10;
			// Example: digits 123456789012 give sumaPares 26 and sumaImpares 22, so (10 - (26 +
			// 66) % 10) % 10 = 8, and only a final 8 passes.
			if (ultimo != null && ultimo.equals(String.valueOf(verificacion))) {
				Vector<CellInfo> registros = DatabaseSession.getInstance().barcodeFormats.items;
				for (final CellInfo rcb : registros) {
					// Entries with an empty prefix are skipped; the loop goes on after a match,
					// with ean13 already shortened by the matched prefix.
					if (rcb.text.length() > 0 && ean13.startsWith(rcb.text)) {
						ean13 = ean13.substring(rcb.text.length());
						// Example: for prefix "21" and height 5, a code made of 21, 00042, 01250
						// and its check digit leaves 00042 as the identifier, which Long.parseLong
						// turns into title "42", and 01250 as the quantity, with the check digit
						// excluded.
						final String identificacion = ean13.substring(0, rcb.height);
						final String cantidad = ean13.substring(rcb.height, ean13.length() - 1);
						try {
							// A non-numeric identifier or quantity throws here, and that entry
							// then sets nothing.
							final long iden = Long.parseLong(identificacion);
							final long qty = Long.parseLong(cantidad);
							barcodeData.title = String.valueOf(iden);
							// Width 1 turns 01250 into 1250 x 1000 micros = 1.250 in leftColumn.
							// Otherwise leftColumn is 1.000 and totalColumn is 1250 x 10000 micros
							// = 12.50.
							if (rcb.width == 1)
								barcodeData.leftColumn = FixedPointMath.fromMicros(qty * 1000, 3);
							else {
								barcodeData.leftColumn = FixedPointMath.fromMicros(1000000, 3);
								barcodeData.totalColumn = FixedPointMath.fromMicros(qty * 10000, 2);
							}
						} catch (final Exception e) {
							// no pasa nada
						}
					}
				}
			}
		}
		// Only a decoded identifier counts as a match; without one parseBarcode falls back to the
		// raw text.
		if (barcodeData.title != null)
			barcodeData.note = Messages.get("codigosDeBarrasInternos");
		else
			return null;
		return barcodeData;
	}

	/**
	 * Parallel tables indexed together: gs1Ais holds the application identifier and gs1Lengths the
	 * length of its data, counted after the identifier. That length is fixed, or a maximum when
	 * the matching gs1VariableFlags entry is true; for example "01" takes exactly 14 characters
	 * and "10" up to 20.
	 */
	private static final String[] gs1Ais = { "00", "01", "02", "10", "11", "12", "13", "15", "17", "20", "21", "22", "30", "37", "422", "423", "424", "425", "426" };

	/**
	 * Must keep the same length and order as gs1Ais.
	 */
	private static final int[] gs1Lengths = { 18, 14, 14, 20, 6, 6, 6, 6, 6, 2, 20, 29, 8, 8, 3, 15, 3, 3, 3 };

	/**
	 * true marks a variable-length field, which ends at a "~" separator, at its maximum length or
	 * at the end of the text.
	 */
	private static final boolean[] gs1VariableFlags = {
			false, false, false, true, false, false, false, false, false, false,
			true, true, true, true, false, true, false, false, false,
	};

	/**
	 * Normalises the text so that "~" separates fields: ")" is dropped, "(" becomes "~", and a
	 * leading "+c1" or "]c1" in any case becomes "~". Each loop pass drops separators, matches a
	 * two-digit identifier and consumes its data. AI 01 fills title, 10 subtitle, 21 footer, 30
	 * leftColumn, 17 leftBorder and 11 manufactureDate; other known identifiers are stepped over,
	 * and an unknown one ends the parse.
	 */
	private static ProfileSettings parseGs128Code(String barcode) {
		ProfileSettings ac = new ProfileSettings();
		String code = barcode.replace(")", "").replace("(", "~");
		if (code.toLowerCase().startsWith("+c1") || code.toLowerCase().startsWith("]c1"))
			code = "~" + code.substring(3);
		code = code.replace("~~", "~");
		// Recorded before parsing, so a text that opened with "(" or a symbology prefix counts as
		// GS1 even without a GTIN.
		boolean empiezaias = code.startsWith("~");
		while (code.length() > 2) {
			while (code.startsWith("~"))
				code = code.substring(1);
			// Example: "~0101234567890128~10L12" reads 01 with 14 digits into title, then reads 10
			// up to the end into subtitle "L12", leaving nothing.
			String ai = code.substring(0, 2);
			for (int i = 0; i < ArticleLookup.gs1Ais.length; i++)
				if (ArticleLookup.gs1Ais[i].equals(ai)) {
					if (ArticleLookup.gs1VariableFlags[i]) {
						int fin = code.length();
						// The data ends at the maximum length plus the two identifier characters,
						// or earlier at a "~"; for "10L12~21S9" fin is 5 and the value is "L12".
						if (ArticleLookup.gs1Lengths[i] + 2 < fin)
							fin = ArticleLookup.gs1Lengths[i] + 2;
						int finv = code.indexOf("~");
						if (finv < fin && finv > -1)
							fin = finv;
						String valor = code.substring(2, fin);
						switch (ArticleLookup.gs1Ais[i]) {
						case "10":
							ac.subtitle = valor;
							break;
						case "21":
							ac.footer = valor;
							break;
						case "30":
							try {
								// AI 30 is read as a whole count with no decimals and stored as
								// micros; a non-numeric value leaves leftColumn unset.
								ac.leftColumn = new DecimalValue(Long.parseLong(valor) * 1000000, 0);
							} catch (final Exception e) {
								// no pasa nada
							}
							break;
						}
						code = code.substring(fin);
						if (code.startsWith("~"))
							code = code.substring(1);
						break;
					} else {
						// A fixed field shorter than its length ends parsing by emptying code.
						if (code.length() >= ArticleLookup.gs1Lengths[i] + 2) {
							String valor = code.substring(2, ArticleLookup.gs1Lengths[i] + 2);
							switch (ArticleLookup.gs1Ais[i]) {
							case "01":
								ac.title = valor;
								break;
							case "17": {
								final CampoFecha fe = new CampoFecha(new FilterCondition(Lot.getInstance().getItem(6)));
								// The YYMMDD data is rewritten as DD-MM-YY and parsed by a
								// CampoFecha built on a Lot date field, so the result follows that
								// field's parsing.
								fe.getInput().setText(valor.substring(4, 6) + "-" + valor.substring(2, 4) + "-" + valor.substring(0, 2));
								fe.parseInput();
								ac.leftBorder = fe.getDate();
								break;
							}
							case "11": {
								final CampoFecha fe = new CampoFecha(new FilterCondition(Lot.getInstance().getItem(5)));
								fe.getInput().setText(valor.substring(4, 6) + "-" + valor.substring(2, 4) + "-" + valor.substring(0, 2));
								fe.parseInput();
								ac.manufactureDate = fe.getDate();
								break;
							}
							}
							code = code.substring(ArticleLookup.gs1Lengths[i] + 2);
						} else
							code = "";
						break;
					}
				}
			// two-digit prefix not consumed: try a three-digit application identifier
			if (code.startsWith(ai))
				if (code.length() > 2) {
					// Three-digit identifiers (the 42x entries) are only stepped over; none of
					// their data is stored.
					ai = code.substring(0, 3);
					for (int i = 0; i < ArticleLookup.gs1Ais.length; i++)
						if (ArticleLookup.gs1Ais[i].equals(ai)) {
							if (ArticleLookup.gs1VariableFlags[i]) {
								int fin = code.length();
								if (ArticleLookup.gs1Lengths[i] + 3 < fin)
									fin = ArticleLookup.gs1Lengths[i] + 3;
								int finv = code.indexOf("~");
								if (finv < fin && finv > -1)
									fin = finv;
								code.substring(3, fin);
								code = code.substring(fin);
								break;
							} else {
								if (code.length() >= ArticleLookup.gs1Lengths[i] + 3) {
									code.substring(3, ArticleLookup.gs1Lengths[i] + 3);
									code = code.substring(ArticleLookup.gs1Lengths[i] + 3);
								} else
									code = "";
								break;
							}
						}
					// Still starting with the same prefix means no identifier of either length
					// matched, so the rest is dropped.
					if (code.startsWith(ai))
						code = "";
				} else
					code = "";
		}
		// No GTIN and no leading marker means the text is not taken as GS1-128.
		if (ac.title == null && !empiezaias)
			ac = null;
		else
			ac.note = "GS1-128";
		return ac;
	}

	/**
	 * Expects "+", then data, then a final check character computed by
	 * CodeGenerator.hibcCheckCharacter over everything before it; a mismatch still decodes but is
	 * noted "HIBC con errores". A "/" joins primary and secondary data in one code; without it the
	 * secondary code is asked for in a dialog. Text not starting with "+" returns null.
	 */
	private static ProfileSettings parseHibc(String barCode) {
		final ProfileSettings ac = new ProfileSettings();
		String hibc = barCode;
		boolean valido = true;
		if (hibc.startsWith("+")) {
			if (CodeGenerator.hibcCheckCharacter(barCode.substring(0, barCode.length() - 1)) != barCode.charAt(barCode.length() - 1))
				valido = false;
			hibc = hibc.substring(1);
			// Without "/" and with a bad check character there is no way to split off the primary,
			// so null is returned.
			final int pos = hibc.indexOf("/");
			String check2 = null;
			String part1 = null;
			String part2 = null;
			if (pos >= 0) {
				part1 = hibc.substring(0, pos);
				if (valido)
					part2 = hibc.substring(pos + 1, hibc.length() - 1);
				else
					part2 = hibc.substring(pos + 1);
			} else if (valido) {
				// check2 holds the primary's check character, which a separately scanned secondary
				// must repeat.
				check2 = hibc.substring(hibc.length() - 1);
				part1 = hibc.substring(0, hibc.length() - 1);
			} else
				return null;
			// The primary needs more than 6 characters, or more than 5 when a secondary is joined;
			// its first 4 are skipped and the last character of the rest is dropped. Example:
			// part1 "A123PROD1" gives title "PROD".
			if (part1.length() > 6 || (part2 != null && part1.length() > 5)) {
				part1.substring(0, 4);
				String productAndSerial = part1.substring(4);
				productAndSerial.substring(productAndSerial.length() - 1);
				productAndSerial = productAndSerial.substring(0, productAndSerial.length() - 1);
				// Codes of 19 characters or more set no title, so the whole result is null.
				if (productAndSerial.length() < 19) {
					ac.title = productAndSerial;
					if (part2 == null) {
						// ask for the secondary HIBC code until it matches the primary's check character
						final TextFieldPanel tf = new TextFieldPanel(30);
						final WatermarkedPanel p = new DelegatingAction(tf);
						p.addChild(new HelpLabel(Messages.format("1Secundario", new String[] { "HIBC" })));
						p.addChild(tf);
						// check2 is set here, since this branch runs only when no "/" was found.
						boolean response = true;
						int result;
						// Repeats while the dialog returns 0 and the input is rejected, playing
						// mal.wav before each retry. A secondary is accepted when it is longer
						// than 3 characters, starts with "+" and has check2 as its second-to-last
						// character; part2 is what lies between "+" and those last two characters.
						// Empty input or any other dialog result ends the loop, leaving part2 null
						// and no secondary data.
						do {
							if (!response)
								SpeechUtil.playSound("mal.wav");
							result = Dialogs.confirmMessageIn(p, "HIBC");
							String secundario = tf.getText();
							response = secundario.length() > 3;
							if (response && result == 0)
								if (secundario.startsWith("+") && check2.equals(secundario.substring(secundario.length() - 2, secundario.length() - 1)))
									part2 = tf.getText().substring(1, secundario.length() - 2);
								else
									response = false;
							if (secundario.length() == 0)
								response = true;
						} while (result == 0 && !response);
						if (response && part2 != null)
							ArticleLookup.parseSecondaryData(part2, ac);
					} else
						ArticleLookup.parseSecondaryData(part2, ac);
				}
			}
		}
		if (ac.title != null) {
			if (valido)
				ac.note = "HIBC";
			else
				ac.note = "HIBC con errores";
		} else
			return null;
		return ac;
	}

	/**
	 * Reads HIBC secondary data into ac: a date into leftBorder, the lot into subtitle and, after
	 * "$$8" or "$$9", a quantity into leftColumn. "$$" starts a flag digit that chooses the date
	 * layout; a single "$" means the rest is the lot; text without "$" opens with a yyDDD date.
	 * Any parse error returns with whatever was set so far.
	 */
	private static void parseSecondaryData(String text, final ProfileSettings ac) {
		final SimpleDateFormat juliano = new SimpleDateFormat("yyDDD");
		final SimpleDateFormat mmddyy = new SimpleDateFormat("MMddyy");
		final SimpleDateFormat yymmdd = new SimpleDateFormat("yyMMdd");
		final SimpleDateFormat mmyy = new SimpleDateFormat("MMyy");
		final SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
		if (text.startsWith("$")) {
			text = text.substring(1);
			if (text.startsWith("$")) {
				text = text.substring(1);
				int identificador;
				try {
					identificador = Integer.parseInt(text.substring(0, 1));
					// Flag 8 is followed by a two-digit quantity and flag 9 by a five-digit one;
					// either is then followed by the actual date flag.
					if (identificador == 8) {
						text = text.substring(1);
						identificador = Integer.parseInt(text.substring(0, 2));
						ac.leftColumn = new DecimalValue(identificador * 1000000, 0);
						text = text.substring(2);
						identificador = Integer.parseInt(text.substring(0, 1));
					}
					if (identificador == 9) {
						text = text.substring(1);
						identificador = Integer.parseInt(text.substring(0, 5));
						ac.leftColumn = new DecimalValue(identificador * 1000000L, 0);
						text = text.substring(5);
						identificador = Integer.parseInt(text.substring(0, 1));
					}
					// A flag below 2 is the first month digit of an MMyy date, so it stays in the
					// 4 characters read; the other flags are dropped first.
					if (identificador < 2 && text.length() > 4) // mmyy
					{
						final String fecha = text.substring(0, 4);
						ac.leftBorder = new CalendarDate(formato.format(mmyy.parse(fecha)));
						ac.subtitle = text.substring(4);
						return;
					}
					text = text.substring(1);
					// Flags 2 and 3 read 6 date characters as MMddyy or yyMMdd. Flag 4 reads
					// yyMMdd but skips 2 more characters before the lot; flag 5 reads 5 characters
					// as yyDDD; flag 6 reads yyDDD and skips 2 more; flag 7 carries only the lot.
					// Each parsed date is reformatted as dd-MM-yyyy for CalendarDate.
					if (identificador == 2 && text.length() > 6) // mmddyy
					{
						final String fecha = text.substring(0, 6);
						ac.leftBorder = new CalendarDate(formato.format(mmddyy.parse(fecha)));
						ac.subtitle = text.substring(6);
						return;
					}
					if (identificador == 3 && text.length() > 6) // yymmdd
					{
						final String fecha = text.substring(0, 6);
						ac.leftBorder = new CalendarDate(formato.format(yymmdd.parse(fecha)));
						ac.subtitle = text.substring(6);
						return;
					}
					if (identificador == 4 && text.length() > 8) // yymmdd
					{
						final String fecha = text.substring(0, 6);
						ac.leftBorder = new CalendarDate(formato.format(yymmdd.parse(fecha)));
						ac.subtitle = text.substring(8);
						return;
					}
					if (identificador == 5 && text.length() > 5) // juliano
					{
						final String fecha = text.substring(0, 5);
						ac.leftBorder = new CalendarDate(formato.format(juliano.parse(fecha)));
						ac.subtitle = text.substring(5);
						return;
					}
					if (identificador == 6 && text.length() > 7) // juliano2
					{
						final String fecha = text.substring(0, 5);
						ac.leftBorder = new CalendarDate(formato.format(juliano.parse(fecha)));
						ac.subtitle = text.substring(7);
						return;
					}
					// Flag 7 with one character or less, and any unknown flag, leave subtitle
					// unset.
					if (identificador == 7 && text.length() > 1)
						ac.subtitle = text;
					return;
				} catch (final Exception e) {
					return;
				}
			} else
				ac.subtitle = text;
		} else if (text.length() > 4) {
			// Text of 5 or more characters without "$" opens with a yyDDD date; if that fails to
			// parse, nothing else is read.
			final String fecha = text.substring(0, 5);
			text = text.substring(5);
			try {
				ac.leftBorder = new CalendarDate(formato.format(juliano.parse(fecha)));
			} catch (final Exception e) {
				return;
			}
			if (text.length() > 0) {
				String preCaduc = text;
				// subtitle is only set when more than 3 characters follow the date.
				if (text.length() > 3) {
					// a letter A-L followed by two digits encodes a month and year
					final char caducidad = text.charAt(text.length() - 3);
					if (caducidad >= 'A' && caducidad <= 'L') {
						final String fec = text.substring(text.length() - 2);
						try {
							Integer.parseInt(fec);
							// The letter becomes a month by its distance from 'A', so 'C' gives
							// "03", which is joined with the two digits and read as MMyy; those 3
							// characters are then cut from the lot. Non-digit year characters
							// leave the lot whole.
							final String fecha2 = TextUtils.padLeft(String.valueOf((caducidad - 'A') + 1), '0', 2) + fec;
							ac.manufactureDate = new CalendarDate(formato.format(mmyy.parse(fecha2)));
							preCaduc = preCaduc.substring(0, preCaduc.length() - 3);
						} catch (final Exception e) {
						}
					}
					ac.subtitle = preCaduc;
				}
			}
		}
	}

	/**
	 * Finds the packaging row whose item 2 equals the code, joined to its article. The five
	 * columns are read by position, so their order must match the elementAt indexes: the article
	 * reference goes into header, Articles item 36 into layout, Empaquetados items 3 and 4 into
	 * leftColumn and packageUnits, and Articles item 33 is read as a flag. When that flag is true
	 * the "articuloNoActivo" notice is shown, but ac is still filled.
	 */
	private static void loadArticleInfo(ProfileSettings ac) {
		final Vector<FilterNode> filtros = new Vector<>();
		filtros.add(new FilterNode(new FilterCondition(Empaquetados.getInstance().getItem(2)), new TextValue(ac.title)));
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(Empaquetados.getInstance().getItem(0)));
		final FilterList packagingJoin = new FilterList();
		packagingJoin.addCriterion((ListField) Empaquetados.getInstance().getItem(0), true);
		columnas.add(new FilterCondition(Articles.getInstance().getItem(36), packagingJoin));
		columnas.add(new FilterCondition(Empaquetados.getInstance().getItem(3)));
		columnas.add(new FilterCondition(Empaquetados.getInstance().getItem(4)));
		columnas.add(new FilterCondition(Articles.getInstance().getItem(33), packagingJoin));
		// Only the first matching row is read (limit 1).
		final Vector records = DatabaseSession.getInstance().selectRows(Empaquetados.getInstance(), columnas, filtros, 1);
		if (records.size() > 0) {
			if ((boolean) ((Value) ((Vector) records.firstElement()).elementAt(4)).getValue())
				Dialogs.showInfo(Messages.get("atencion") + ": " + Messages.get("articuloNoActivo"));
			ac.header = (ReferenceValue) ((Vector) records.firstElement()).elementAt(0);
			ac.layout = (CurrencyValue) ((Vector) records.firstElement()).elementAt(1);
			ac.leftColumn = (DecimalValue) ((Vector) records.firstElement()).elementAt(2);
			ac.packageUnits = (DecimalValue) ((Vector) records.firstElement()).elementAt(3);
		}
	}

	/**
	 * The mode picks the Articles field compared with ac.title: 1 is the numeric code field, and 2
	 * to 7 are the text items 1, 35, 2, 3, 48 and 4. Any other mode, or a non-numeric title in
	 * mode 1, returns without querying. On a match header is built from key, code and name, layout
	 * comes from item 36, and the same notice is shown when item 33 is true.
	 */
	private static void loadArticleByReference(ProfileSettings ac, LongValue referencia) {
		final Vector<FilterNode> filtros = new Vector<>();
		FilterCondition ca = null;
		Value va = null;
		switch (referencia.getLong().intValue()) {
		case 1:
			ca = new FilterCondition(Articles.getInstance().getCodeField());
			try {
				va = new NumericValue(Long.parseLong(ac.title));
			} catch (final Exception e) {
				return;
			}
			break;
		case 2:
			ca = new FilterCondition(Articles.getInstance().getItem(1));
			va = new TextValue(ac.title);
			break;
		case 3:
			ca = new FilterCondition(Articles.getInstance().getItem(35));
			va = new TextValue(ac.title);
			break;
		case 4:
			ca = new FilterCondition(Articles.getInstance().getItem(2));
			va = new TextValue(ac.title);
			break;
		case 5:
			ca = new FilterCondition(Articles.getInstance().getItem(3));
			va = new TextValue(ac.title);
			break;
		case 6:
			ca = new FilterCondition(Articles.getInstance().getItem(48));
			va = new TextValue(ac.title);
			break;
		case 7:
			ca = new FilterCondition(Articles.getInstance().getItem(4));
			va = new TextValue(ac.title);
			break;
		default:
			return;
		}
		filtros.add(new FilterNode(ca, va, 0));
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(Articles.getInstance().getKeyField()));
		columnas.add(new FilterCondition(Articles.getInstance().getCodeField()));
		columnas.add(new FilterCondition(Articles.getInstance().getNameField()));
		columnas.add(new FilterCondition(Articles.getInstance().getItem(36)));
		columnas.add(new FilterCondition(Articles.getInstance().getItem(33)));
		final Vector record = DatabaseSession.getInstance().selectRow(Articles.getInstance(), columnas, filtros);
		if (record != null) {
			if ((boolean) ((Value) record.elementAt(4)).getValue())
				Dialogs.showInfo(Messages.get("atencion") + ": " + Messages.get("articuloNoActivo"));
			ac.header = new ReferenceValue((LongValue) record.elementAt(0), (NumericValue) record.elementAt(1), (TextValue) record.elementAt(2));
			ac.layout = (CurrencyValue) record.elementAt(3);
		}
	}

	/**
	 * Mode 1 matches the lot code field as a number and mode 2 the text of item 0; other modes
	 * return null. The node built with 6 holds the condition that item 3 is the article and, for a
	 * positive area, a nested node built with 7 that pairs item 3 = 0 with item 4 = area. Returns
	 * the first matching key, or null.
	 */
	private static LongValue findLotReference(String rowId, LongValue loaref, LongValue ref_article, LongValue ref_area) {
		final Vector<FilterNode> filtros = new Vector<>();
		FilterCondition ca = null;
		Value va = null;
		switch (loaref.getLong().intValue()) {
		case 1:
			ca = new FilterCondition(Lot.getInstance().getCodeField());
			try {
				va = new NumericValue(Long.parseLong(rowId));
			} catch (final Exception e) {
				return null;
			}
			break;
		case 2:
			ca = new FilterCondition(Lot.getInstance().getItem(0));
			va = new TextValue(rowId);
			break;
		default:
			return null;
		}
		filtros.add(new FilterNode(ca, va));
		filtros.add(new FilterNode(6));
		filtros.lastElement().children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), ref_article));
		if (ref_area.getLong() > 0) {
			filtros.lastElement().children.add(new FilterNode(7));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), new LongValue(0)));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(4)), ref_area));
		}
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(Lot.getInstance().getKeyField()));
		final Vector lotes = DatabaseSession.getInstance().selectRow(Lot.getInstance(), columnas, filtros);
		if (lotes != null && lotes.size() > 0)
			return (LongValue) lotes.firstElement();
		return null;
	}

	/**
	 * uso_de_acabados picks how the finish is found. Mode 2 takes the first row of table 115 with
	 * no filter. Modes 3, 4 and 5 read one reference (items 34, 15, 47) from the table 64 record
	 * ref_area and look up table 115 by item 2, 3 or 4. Modes 6 and 7 combine item 34 with 15 or
	 * 47 and retry with the second value 0 when nothing matches. Mode 8 takes item 53 of that
	 * record directly. Other modes return null.
	 */
	public static LongValue computeFinishReference(DatabaseSession g, LongValue ref_area) {
		LongValue ref = null;
		final AttachmentBaseTable art = (AttachmentBaseTable) g.sessionHelper.getTable(115);
		final AttachmentBaseTable finishAdjuntos = (AttachmentBaseTable) g.sessionHelper.getTable(64);
		final int uso = ((Long) g.config.getParameter("uso_de_acabados").getValue()).intValue();
		switch (uso) {
		case 2: {
			final Vector<FilterCondition> columnas = new Vector<>();
			columnas.add(new FilterCondition(art.getKeyField()));
			final Vector acabados = g.selectRow(art, columnas, new Vector());
			if (acabados != null && acabados.size() > 0)
				ref = (LongValue) acabados.firstElement();
			break;
		}

		case 3: {
			LongValue area = new LongValue(0);
			final Vector<FilterCondition> columnas3 = new Vector<>();
			columnas3.add(new FilterCondition(finishAdjuntos.getItem(34)));
			// A missing record keeps area at 0, so the lookup then matches rows whose item 2 is 0.
			final Vector finishAdjuntos2 = g.readRecord(finishAdjuntos, columnas3, ref_area);
			if (finishAdjuntos2 != null && finishAdjuntos2.size() > 0)
				area = ((ReferenceValue) finishAdjuntos2.firstElement()).getKey();
			final Vector<FilterCondition> columnas2 = new Vector<>();
			columnas2.add(new FilterCondition(art.getKeyField()));
			final Vector<FilterNode> filtros2 = new Vector<>();
			filtros2.add(new FilterNode(new FilterCondition(art.getItem(2)), area));
			final Vector acabados2 = g.selectRow(art, columnas2, filtros2);
			if (acabados2 != null && acabados2.size() > 0)
				ref = (LongValue) acabados2.firstElement();
			break;
		}

		case 4: {
			LongValue teamphase = new LongValue(0);
			final Vector<FilterCondition> columnasTeamphase = new Vector<>();
			columnasTeamphase.add(new FilterCondition(finishAdjuntos.getItem(15)));
			final Vector finishAdjuntos3 = g.readRecord(finishAdjuntos, columnasTeamphase, ref_area);
			if (finishAdjuntos3 != null && finishAdjuntos3.size() > 0)
				teamphase = ((ReferenceValue) finishAdjuntos3.firstElement()).getKey();
			final Vector<FilterCondition> columnas4 = new Vector<>();
			columnas4.add(new FilterCondition(art.getKeyField()));
			final Vector<FilterNode> filtros4 = new Vector<>();
			filtros4.add(new FilterNode(new FilterCondition(art.getItem(3)), teamphase));
			final Vector acabados3 = g.selectRow(art, columnas4, filtros4);
			if (acabados3 != null && acabados3.size() > 0)
				ref = (LongValue) acabados3.firstElement();
			break;
		}

		case 5: {
			LongValue termino = new LongValue(0);
			final Vector<FilterCondition> columnasTermino = new Vector<>();
			columnasTermino.add(new FilterCondition(finishAdjuntos.getItem(47)));
			final Vector finishAdjuntos4 = g.readRecord(finishAdjuntos, columnasTermino, ref_area);
			if (finishAdjuntos4 != null && finishAdjuntos4.size() > 0)
				termino = ((ReferenceValue) finishAdjuntos4.firstElement()).getKey();
			final Vector<FilterCondition> columnas5 = new Vector<>();
			columnas5.add(new FilterCondition(art.getKeyField()));
			final Vector<FilterNode> filtros5 = new Vector<>();
			filtros5.add(new FilterNode(new FilterCondition(art.getItem(4)), termino));
			final Vector acabados4 = g.selectRow(art, columnas5, filtros5);
			if (acabados4 != null && acabados4.size() > 0)
				ref = (LongValue) acabados4.firstElement();
			break;
		}

		case 6: {
			LongValue area2 = new LongValue(0);
			LongValue teamphase2 = new LongValue(0);
			final Vector<FilterCondition> columnas6 = new Vector<>();
			columnas6.add(new FilterCondition(finishAdjuntos.getItem(34)));
			columnas6.add(new FilterCondition(finishAdjuntos.getItem(15)));
			final Vector finishAdjuntos5 = g.readRecord(finishAdjuntos, columnas6, ref_area);
			// Both keys are only taken when two columns come back; otherwise both stay 0.
			if (finishAdjuntos5 != null && finishAdjuntos5.size() > 1) {
				area2 = ((ReferenceValue) finishAdjuntos5.firstElement()).getKey();
				teamphase2 = ((ReferenceValue) finishAdjuntos5.elementAt(1)).getKey();
			}
			final Vector<FilterCondition> columnas5 = new Vector<>();
			columnas5.add(new FilterCondition(art.getKeyField()));
			final Vector<FilterNode> filtros6 = new Vector<>();
			filtros6.add(new FilterNode(new FilterCondition(art.getItem(2)), area2));
			filtros6.add(new FilterNode(new FilterCondition(art.getItem(3)), teamphase2));
			final Vector acabados6 = g.selectRow(art, columnas5, filtros6);
			if (acabados6 != null && acabados6.size() > 0)
				ref = (LongValue) acabados6.firstElement();
			else if (teamphase2.getLong() > 0) {
				// Retries with item 3 set to 0, looking for a row with the same item 2 and item 3
				// equal to 0.
				filtros6.lastElement().value = new LongValue(0);
				final Vector acabados7 = g.selectRow(art, columnas5, filtros6);
				if (acabados7 != null && acabados7.size() > 0)
					ref = (LongValue) acabados7.firstElement();
			}
			break;
		}

		case 7: {
			LongValue area3 = new LongValue(0);
			LongValue termino2 = new LongValue(0);
			final Vector<FilterCondition> columnas7 = new Vector<>();
			columnas7.add(new FilterCondition(finishAdjuntos.getItem(34)));
			columnas7.add(new FilterCondition(finishAdjuntos.getItem(47)));
			final Vector finishAdjuntos6 = g.readRecord(finishAdjuntos, columnas7, ref_area);
			if (finishAdjuntos6 != null && finishAdjuntos6.size() > 1) {
				area3 = ((ReferenceValue) finishAdjuntos6.firstElement()).getKey();
				termino2 = ((ReferenceValue) finishAdjuntos6.elementAt(1)).getKey();
			}
			final Vector<FilterCondition> columnas6 = new Vector<>();
			columnas6.add(new FilterCondition(art.getKeyField()));
			final Vector<FilterNode> filtros7 = new Vector<>();
			filtros7.add(new FilterNode(new FilterCondition(art.getItem(2)), area3));
			filtros7.add(new FilterNode(new FilterCondition(art.getItem(4)), termino2));
			final Vector acabados8 = g.selectRow(art, columnas6, filtros7);
			if (acabados8 != null && acabados8.size() > 0)
				ref = (LongValue) acabados8.firstElement();
			else if (termino2.getLong() > 0) {
				// Retries with item 4 set to 0, looking for a row with the same item 2 and item 4
				// equal to 0.
				filtros7.lastElement().value = new LongValue(0);
				final Vector acabados9 = g.selectRow(art, columnas6, filtros7);
				if (acabados9 != null && acabados9.size() > 0)
					ref = (LongValue) acabados9.firstElement();
			}
			break;
		}

		case 8: {
			final Vector<FilterCondition> columnas8 = new Vector<>();
			columnas8.add(new FilterCondition(finishAdjuntos.getItem(53)));
			final Vector finishAdjuntos7 = g.readRecord(finishAdjuntos, columnas8, ref_area);
			if (finishAdjuntos7 != null && finishAdjuntos7.size() > 0)
				ref = ((ReferenceValue) finishAdjuntos7.firstElement()).getKey();
			break;
		}
		}
		return ref;
	}

	/**
	 * Returns the first Acabados row (key and item 3) whose item 0 is the finish and whose item 1
	 * is the given text; failing that, the FinishSetTable record of the finish with its item 5;
	 * and null when neither exists. A null or non-positive finish gives an empty vector rather
	 * than null, so callers must handle both.
	 */
	public static Vector findArticleRows(LongValue refAcabado, String finishAdjuntos) {
		if (refAcabado == null || refAcabado.getLong() <= 0)
			return new Vector();
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(Acabados.find().getKeyField()));
		columnas.add(new FilterCondition(Acabados.find().getItem(3)));
		final Vector<FilterNode> filtros = new Vector<>();
		filtros.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)), refAcabado));
		filtros.add(new FilterNode(new FilterCondition(Acabados.find().getItem(1)), new TextValue(finishAdjuntos)));
		final Vector vAcabado = DatabaseSession.getInstance().selectAll(Acabados.find(), columnas, filtros);
		if (vAcabado == null || vAcabado.size() <= 0) {
			final Vector<FilterCondition> columnasSet = new Vector<>();
			columnasSet.add(new FilterCondition(FinishSetTable.getInstance().getItem(5)));
			final Vector acabadoSet = DatabaseSession.getInstance().readRecord(FinishSetTable.getInstance(), columnasSet, refAcabado);
			if (acabadoSet != null && acabadoSet.size() > 0)
				return acabadoSet;
		} else
			return (Vector) vAcabado.firstElement();
		return null;
	}

	/**
	 * With usar_lotes off the result is always 0. Otherwise it reads the article's item 15 as its
	 * area and item 46 as a flag. In classic mode it matches the lot text against item 0 only;
	 * otherwise it tries referencia_lotes_1, then referencia_lotes_2, through findLotReference.
	 * With no match the result is 0 for an article whose flag is false, and null when it is true.
	 */
	public static LongValue findLotByUsage(LongValue article, String rowId, boolean classic) {
		if ((boolean) ValueCache.getByName("usar_lotes").getValue()) {
			final Vector<FilterCondition> columnasar = new Vector<>();
			columnasar.add(new FilterCondition(Articles.getInstance().getItem(15)));
			columnasar.add(new FilterCondition(Articles.getInstance().getItem(46)));
			final Vector arecords = DatabaseSession.getInstance().readRecord(Articles.getInstance(), columnasar, article);
			final LongValue ref_area = ((ReferenceValue) arecords.firstElement()).getKey();
			final BooleanValue articleUsesLots = (BooleanValue) arecords.elementAt(1);
			LongValue lote = new LongValue(0);
			// Returning null rather than 0 marks a flagged article that has no matching lot.
			if (articleUsesLots.getBoolean())
				lote = null;
			if (classic) {
				final LongValue loteRefInternalJson = ArticleLookup.findLotReference(rowId, new LongValue(2), article, ref_area);
				if (loteRefInternalJson != null)
					return loteRefInternalJson;
			} else {
				LongValue loaref = ArticleLookup.findLotReference(rowId, (LongValue) ValueCache.getByName("referencia_lotes_1"), article, ref_area);
				if (loaref != null)
					return loaref;
				loaref = ArticleLookup.findLotReference(rowId, (LongValue) ValueCache.getByName("referencia_lotes_2"), article, ref_area);
				if (loaref != null)
					return loaref;
			}
			return lote;
		}
		return new LongValue(0);
	}

	/**
	 * Reads item 2 of the first row of table 90 whose items 0 and 1 match the article and the
	 * client; with no such row it returns 0 with 2 decimals.
	 */
	public static CurrencyValue findPriceFor(DatabaseSession g, LongValue ref_article, LongValue ref_client) {
		final Section fakit = g.sessionHelper.getTable(90);
		final Vector<FilterNode> filtros = new Vector<>();
		filtros.add(new FilterNode(new FilterCondition(fakit.getItem(0)), ref_article));
		filtros.add(new FilterNode(new FilterCondition(fakit.getItem(1)), ref_client));
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(fakit.getItem(2)));
		final Vector result = g.selectAll(fakit, columnas, filtros);
		if (result.size() > 0)
			return (CurrencyValue) ((Vector) result.firstElement()).firstElement();
		else
			return new CurrencyValue(0, 2);
	}

	/**
	 * Shows a dialog for a destination warehouse and a series, prefilled with the series of the
	 * source record. On confirmation it validates the inputs, marks the source AlbaranView record,
	 * inserts a DeliveryNotes header built from the source, and copies every source line into
	 * PurchaseDeliveryNoteLineTable, flagging each source line. The supplier is the ProveedorTable
	 * record whose item 1 is the reference in the warehouse's item 3.
	 */
	public static void showTransferDialog(LongValue idOriginSite) {
		final String mensajeError = "";
		final CodeSearchPanel flDestination = new CodeSearchPanel(new FilterCondition(DeliveryNotes.getInstance().getItem(7)));
		final CodeSearchPanel flProvSeries = new CodeSearchPanel(new FilterCondition(DeliveryNotes.getInstance().getItem(0)));
		final WatermarkedPanel panel = new ClosingAction(flDestination);
		// A failed read of the source series is printed, and the field is left as it was.
		try {
			final Vector<FilterCondition> campos = new Vector<>();
			campos.add(new FilterCondition(AlbaranView.getAlbaran().getItem(0)));
			flProvSeries.setValue((Value) DatabaseSession.getInstance().readRecord(AlbaranView.getAlbaran(), campos, idOriginSite).elementAt(0));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		panel.setPanelLayout(new GridBagLayout());
		panel.addChild(new HelpLabel(Messages.get("almacenDeDestino")),
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(flDestination.getComponent(), new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(new HelpLabel(Messages.get("serie")),
				new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(flProvSeries.getComponent(), new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		final int r = Dialogs.confirmMessageIn(panel, Messages.get("trasvase"));
		LongValue idProv = null;
		String cad = mensajeError;
		// Each problem appends a message ending in "\n"; the last "\n" is cut before all messages
		// are shown together, and nothing is written when any problem was found.
		if (r == 0) {
			if (flDestination.getSelection() != null && flDestination.getSelection().getId() > 0) {
				if (flProvSeries.getSelection() == null || flProvSeries.getSelection().getId() <= 0) {
					cad += Messages.format("elCampo1EsNecesario", new String[] { Messages.get("serie") }) + "\n";
				} else {
					final Vector filtrosPer = new Vector();
					filtrosPer.add(new FilterCondition(Warehouse.getWarehouse().getItem(3)));
					final Vector wrecords = DatabaseSession.getInstance().readRecord(Warehouse.getWarehouse(), filtrosPer, flDestination.getSelection().getKey());
					// The warehouse's item 3 must hold a positive reference, and that reference
					// must match a ProveedorTable item 1; otherwise the matching message is added.
					if (wrecords != null && wrecords.size() != 0 && (long) ((Value) wrecords.firstElement()).getValue() > 0) {
						final ReferenceValue refPer = (ReferenceValue) wrecords.firstElement();
						final Vector<FilterNode> filtrosProv = new Vector<>();
						filtrosProv.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getItem(1)), refPer.getKey()));
						final Vector provRecords = DatabaseSession.getInstance().findIds(ProveedorTable.getInstance(), filtrosProv, 1);
						if (provRecords != null && provRecords.size() != 0 && ((LongValue) provRecords.firstElement()).getLong() > 0)
							idProv = (LongValue) provRecords.firstElement();
						else
							cad += Messages.format("laPersona1NoEsProveedor", new String[] { refPer.getText() }) + "\n";
					} else
						cad += Messages.format("faltaLaPersonaDelAlmacen1", new String[] { flDestination.getSelection().getText() }) + "\n";
				}
			} else
				cad += Messages.format("elCampo1EsNecesario", new String[] { Messages.get("almacenDeDestino") }) + "\n";
		}
		// A cancelled dialog has no messages and writes nothing.
		if (cad.length() > 0)
			Dialogs.showError(cad.substring(0, cad.length() - 1));
		else if (r == 0) {
			// mark the original delivery note as transferred
			final Vector camposAl = new Vector();
			final Vector mact = new Vector();
			// The source record is updated first: item 16 only when situacion_trasvases is on,
			// then items 2 and 25, each with the LongValue at the same position in mact.
			if ((boolean) ValueCache.getByName("situacion_trasvases").getValue()) {
				camposAl.add(AlbaranView.getAlbaran().getItem(16));
				mact.add(new LongValue(7));
			}
			camposAl.add(AlbaranView.getAlbaran().getItem(2));
			mact.add(new LongValue(4));
			camposAl.add(AlbaranView.getAlbaran().getItem(25));
			mact.add(new LongValue(5));
			DatabaseSession.getInstance().update(AlbaranView.getAlbaran(), idOriginSite, camposAl, mact);
			final Vector<FilterCondition> columnas = new Vector<>();
			final Vector dcamposAl = new Vector();
			// columnas (read from AlbaranView) and dcamposAl (written to DeliveryNotes) are
			// parallel lists. dcamposAl then gets four more fields, 3, 4, 7 and 0, for the values
			// appended to recordvista below in that order, so the two lists must stay aligned.
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(1));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(2)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(2));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(5)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(5));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(6)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(6));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(8)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(8));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(9)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(9));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(11)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(11));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(10)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(10));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(12)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(12));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(13)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(13));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(14)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(14));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(15)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(15));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(16)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(16));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(17)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(17));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(18)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(18));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(22)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(22));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(23)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(23));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(24)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(24));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(25)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(25));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(27)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(27));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(28)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(28));
			columnas.add(new FilterCondition(AlbaranView.getAlbaran().getItem(31)));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(31));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(3));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(4));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(7));
			dcamposAl.add(DeliveryNotes.getInstance().getItem(0));
			final Vector recordvista = DatabaseSession.getInstance().readRecord(AlbaranView.getAlbaran(), columnas, idOriginSite);
			// idProv, the connection state key, the destination warehouse and the series fill
			// DeliveryNotes items 3, 4, 7 and 0.
			recordvista.add(idProv);
			recordvista.add(Aplicacion.connectionState.getKey());
			recordvista.add(flDestination.getSelection().getKey());
			recordvista.add(flProvSeries.getSelection().getKey());
			final LongValue idAlb = DatabaseSession.getInstance().insert(DeliveryNotes.getInstance(), dcamposAl, recordvista, true);
			final Vector dlcamposAl = new Vector();
			final Vector dlcampos = new Vector();
			// The line query puts the key first. From item 1 on, dlcamposAl pairs position by
			// position with dlcampos, whose last two fields, items 0 and 15, receive the new note
			// id and true.
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getKeyField()));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(1)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(1));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(2)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(2));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(3)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(3));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(4)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(4));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(5)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(5));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(6)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(6));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(8)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(8));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(9)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(9));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(10)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(10));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(11)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(11));
			dlcamposAl.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(12)));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(12));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(0));
			dlcampos.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(15));
			final Vector camposMarca = new Vector();
			camposMarca.add(DeliveryNoteLines.getInstance().getItem(20));
			final Vector valoresMarca = new Vector();
			valoresMarca.add(new BooleanValue(true));
			final Vector<FilterNode> filtrosLineas = new Vector<>();
			filtrosLineas.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)), idOriginSite));
			// copy each line into the new delivery note and flag the original one
			for (final Vector linea : (Vector<Vector>) DatabaseSession.getInstance().selectAll(DeliveryNoteLines.getInstance(), dlcamposAl, filtrosLineas)) {
				// The key is removed so the row lines up with dlcampos, and it is kept to mark the
				// source line through item 20.
				final LongValue idLinea = (LongValue) linea.firstElement();
				linea.removeElementAt(0);
				linea.add(idAlb);
				linea.add(new BooleanValue(true));
				DatabaseSession.getInstance().insert(PurchaseDeliveryNoteLineTable.getInstance(), dlcampos, linea, false);
				DatabaseSession.getInstance().update(DeliveryNoteLines.getInstance(), idLinea, camposMarca, valoresMarca);
			}
			// The new note opens only when the answer is 0.
			if (Dialogs.askYesNo(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirElDocumentoGenerado")) == 0)
				MenuActions.openDocument((AttachmentBaseTable) DeliveryNotes.getInstance(), idAlb);
		}
	}

	/**
	 * Overload with no key event, so buildLabel opens the default lot search.
	 */
	public static String buildLabelFor(LongValue ref_article) {
		return ArticleLookup.buildLabelWithKey(ref_article, (KeyEvent) null);
	}

	/**
	 * Overload without a match reference.
	 */
	public static String buildLabelWithKey(LongValue ref_article, KeyEvent e) {
		return ArticleLookup.buildLabelWithMatch(ref_article, e, null);
	}

	/**
	 * Overload without a quantity.
	 */
	public static String buildLabelWithMatch(LongValue ref_article, KeyEvent e, ReferenceValue match) {
		return ArticleLookup.buildLabel(ref_article, e, match, null);
	}

	/**
	 * Lets the user pick a lot of the article and returns its label. The lots offered are those
	 * whose item 3 is the article and, when the article's item 15 is positive, also those with
	 * item 3 = 0 and item 4 equal to it. The key picks the search: no key or an unlisted key uses
	 * AccountSearch, Shift+F2 SearchDialog, F3 with or without Shift RecordSearchDialog, and F12
	 * ItemLookup with the match and quantity. The label is the range text when referencia_lotes_1
	 * is 1, else the tag text, and null when nothing is picked.
	 */
	public static String buildLabel(LongValue ref_article, KeyEvent e, ReferenceValue match, DecimalValue cantidadMontaje) {
		LongValue articuloAEmplear = ref_article;
		final Vector<FilterCondition> columnasar = new Vector<>();
		columnasar.add(new FilterCondition(Articles.getInstance().getItem(15)));
		final Vector arecords = DatabaseSession.getInstance().readRecord(Articles.getInstance(), columnasar, articuloAEmplear);
		final Vector<FilterNode> filtros = new Vector<>();
		filtros.add(new FilterNode(6));
		filtros.lastElement().children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), articuloAEmplear));
		// item 15 is read as a long here; 0 or less adds only the article condition.
		if ((long) ((Value) arecords.elementAt(0)).getValue() > 0) {
			filtros.lastElement().children.add(new FilterNode(7));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), new LongValue(0)));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(4)), (Value) arecords.firstElement()));
		}
		ReferenceValue lote;
		if (e == null)
			lote = AccountSearch.select((CatalogBase) Lot.getInstance(), filtros);
		else if (e.getKeyCode() == KeyEvent.VK_F2 && e.isShiftDown())
			lote = SearchDialog.searchRecordsWith(Lot.getInstance(), filtros, false);
		else if (e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown())
			lote = RecordSearchDialog.pickFichaIn(Lot.getInstance(), filtros);
		else if (e.getKeyCode() == KeyEvent.VK_F3)
			lote = RecordSearchDialog.pickFichaIn(Lot.getInstance(), filtros);
		else if (e.getKeyCode() == KeyEvent.VK_F12)
			lote = ItemLookup.lookupItemFiltered(Lot.getInstance(), filtros, DatabaseSession.getInstance(), match,
					articuloAEmplear, cantidadMontaje);
		else
			lote = AccountSearch.select((CatalogBase) Lot.getInstance(), filtros);
		String cadlote = null;
		if (lote != null) {
			if (((LongValue) ValueCache.getByName("referencia_lotes_1")).getLong().intValue() == 1)
				cadlote = lote.getRange().getText();
			else
				cadlote = lote.getTag().getText();
		}
		return cadlote;
	}

	/**
	 * Overload without a match reference.
	 */
	public static String buildLotLabel(LongValue ref_acabado, LongValue ref_article, KeyEvent e) {
		return ArticleLookup.buildLotLabelWithMatch(ref_acabado, ref_article, e, null);
	}

	/**
	 * Lets the user pick an Acabados row whose item 0 is the article, with the same key-to-search
	 * mapping as buildLabel (F12 passes ref_acabado to ItemLookup), and returns the picked row's
	 * item 1 text. A missing or non-positive article plays mal.wav, shows
	 * "elArticuloNoTieneAcabados" and returns null.
	 */
	public static String buildLotLabelWithMatch(LongValue ref_acabado, LongValue ref_article, KeyEvent e, ReferenceValue match) {
		String cadlote = null;
		if (ref_article != null && ref_article.getLong() > 0) {
			final Vector<FilterNode> filtros = new Vector<>();
			filtros.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)), ref_article));
			ReferenceValue lote;
			if (e == null)
				lote = AccountSearch.select((CatalogBase) Acabados.find(), filtros);
			else if (e.getKeyCode() == KeyEvent.VK_F2 && e.isShiftDown())
				lote = SearchDialog.searchRecordsWith(Acabados.find(), filtros, false);
			else if (e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown())
				lote = RecordSearchDialog.pickFichaIn(Acabados.find(), filtros);
			else if (e.getKeyCode() == KeyEvent.VK_F3)
				lote = RecordSearchDialog.pickFichaIn(Acabados.find(), filtros);
			else if (e.getKeyCode() == KeyEvent.VK_F12)
				lote = ItemLookup.lookupItem(Acabados.find(), filtros, DatabaseSession.getInstance(), match, ref_acabado);
			else
				lote = AccountSearch.select((CatalogBase) Acabados.find(), filtros);
			if (lote != null) {
				final Vector<FilterCondition> columnas = new Vector<>();
				columnas.add(new FilterCondition(Acabados.find().getItem(1)));
				// The picked reference is read again to fetch item 1, since the label text comes
				// from that field.
				cadlote = ((Value) DatabaseSession.getInstance().readRecord(Acabados.find(), columnas, lote.getKey()).firstElement()).getText();
			}
		} else {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
		}
		return cadlote;
	}

	/**
	 * Proposes a lot label without a dialog, returning "" when the article's item 46 flag is
	 * false. It lists the article's lots with item 10 false, using the same article and area
	 * conditions as buildLabel, sorted ascending by item 6. A single lot is returned directly.
	 * With several, and only when sugerir_siempre_lote is on, it returns the first with a
	 * non-empty item 6, or else the first row; otherwise it returns "". The label is the code
	 * field when referencia_lotes_1 is 1, else the name field.
	 */
	public static String suggestLot(LongValue ref_article) {
		LongValue articuloAEmplear = ref_article;
		final Vector<FilterCondition> columnasar = new Vector<>();
		columnasar.add(new FilterCondition(Articles.getInstance().getItem(15)));
		columnasar.add(new FilterCondition(Articles.getInstance().getItem(46)));
		final Vector arecords = DatabaseSession.getInstance().readRecord(Articles.getInstance(), columnasar, articuloAEmplear);
		final Boolean usesLots = (Boolean) ((Value) arecords.elementAt(1)).getValue();
		if (!usesLots)
			return "";
		final Vector<FilterNode> filtros = new Vector<>();
		filtros.add(new FilterNode(6));
		filtros.lastElement().children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), articuloAEmplear));
		if ((long) ((Value) arecords.elementAt(0)).getValue() > 0) {
			filtros.lastElement().children.add(new FilterNode(7));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), new LongValue(0)));
			((FilterNode) filtros.lastElement().children.lastElement()).children.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(4)), (Value) arecords.firstElement()));
		}
		filtros.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(10)), new BooleanValue(false)));
		String cadlote = "";
		final Vector<FilterCondition> columnas = new Vector<>();
		columnas.add(new FilterCondition(Lot.getInstance().getCodeField()));
		columnas.add(new FilterCondition(Lot.getInstance().getNameField()));
		columnas.add(new FilterCondition(Lot.getInstance().getItem(6)));
		// Sorted by the last column, item 6, so record.lastElement() below is that value.
		final Vector lotRecords = DatabaseSession.getInstance().selectSorted(Lot.getInstance(), columnas, filtros, 0, columnas.lastElement(), SortOrder.ASCENDING, false);
		final LongValue referenciaLote = (LongValue) ValueCache.getByName("referencia_lotes_1");
		if (lotRecords.size() == 1) {
			if (referenciaLote.getLong().intValue() == 1)
				cadlote = ((Value) ((Vector) lotRecords.firstElement()).elementAt(0)).getText();
			else
				cadlote = ((Value) ((Vector) lotRecords.firstElement()).elementAt(1)).getText();
		} else if ((boolean) ValueCache.getByName("sugerir_siempre_lote").getValue()) {
			for (final Vector record : (Vector<Vector>) lotRecords) {
				if (((Value) record.lastElement()).isEmpty())
					continue;
				if (referenciaLote.getLong().intValue() == 1)
					cadlote = ((Value) record.elementAt(0)).getText();
				else
					cadlote = ((Value) record.elementAt(1)).getText();
				break;
			}
			if (cadlote.isEmpty() && lotRecords.size() > 0) {
				if (referenciaLote.getLong().intValue() == 1)
					cadlote = ((Value) ((Vector) lotRecords.firstElement()).elementAt(0)).getText();
				else
					cadlote = ((Value) ((Vector) lotRecords.firstElement()).elementAt(1)).getText();
			}
		}
		return cadlote;
	}

	/**
	 * Starts from today's yyyyMMdd text and counts Lot rows with item 3 = idLot and item 0 =
	 * candidate; the first candidate with no row is returned. Suffixes grow 1, 2, 3, ... after the
	 * 8 date characters: if the bare date and the date plus "1" are both taken, the date plus "2"
	 * comes back. Each attempt is one count query, and the loop runs until a free code is found.
	 */
	public static String findUnusedSerial(LongValue idLot) {
		final Date date = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final String cad = sdf.format(date);
		String valor2 = cad;
		do {
			final Vector filtros = new Vector();
			filtros.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), idLot));
			filtros.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(0)), new TextValue(valor2)));
			if (DatabaseSession.getInstance().count(Lot.getInstance(), filtros) == 0)
				return valor2;
			if (valor2.length() == 8)
				valor2 += "1";
			else {
				// Everything after the 8 date characters is read as the current suffix.
				final int indice = Integer.parseInt(valor2.substring(8));
				valor2 = valor2.substring(0, 8) + (indice + 1);
			}
		} while (true);
	}

	/**
	 * A new lot code for a purchased article: today's date with the first suffix no lot of the
	 * article uses (findUnusedSerial, whose item 3 filter is the lot's article).
	 */
	public static String nextLotCode(LongValue article) {
		return findUnusedSerial(article);
	}

	/** The lot of the article named by the given text, as findLotByUsage resolves it. */
	public static LongValue findLot(LongValue article, String lotText, boolean classic) {
		return findLotByUsage(article, lotText, classic);
	}

	/** The lot label of the article with no key pressed, as buildLabelFor builds it. */
	public static String buildLabelDefault(LongValue article) {
		return buildLabelFor(article);
	}

	/**
	 * The labels of the article's lots, offered as completions in a lot field: each lot's code when
	 * referencia_lotes_1 is 1, else its name, the same text buildLabel returns for a picked lot.
	 */
	public static Vector<String> lotCompletions(LongValue article) {
		Vector<FilterNode> filters = new Vector<>();
		// Unlike buildLabel and suggestLot, only the article condition applies, with no area or
		// item 10 filter.
		filters.add(new FilterNode(new FilterCondition(Lot.getInstance().getItem(3)), article));
		boolean byCode = ((LongValue) ValueCache.getByName("referencia_lotes_1")).getLong().intValue() == 1;
		Vector<String> labels = new Vector<>();
		// byCode makes the same choice between range and tag text as buildLabel.
		for (ReferenceValue lot : (Vector<ReferenceValue>) DatabaseSession.getInstance().findReferences(Lot.getInstance(), filters))
			labels.add(byCode ? lot.getRange().getText() : lot.getTag().getText());
		return labels;
	}
}
