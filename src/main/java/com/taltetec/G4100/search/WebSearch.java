/*
 * Provides static helpers that call outside web services: an address-search dialog, geocoding of a
 * stored person's address, text translation, an e-mail check and two scrapers of official registry
 * pages. In the dialog, the search, previous and next buttons and the open-window listener only
 * update the shared static page counter `count` and query `lastQuery`, then call
 * runWithBusyDialog, which starts a BusyDialogThread. All dialog pieces share one results panel
 * and one page label. geocodeAddress, searchProducts and searchRegistry catch their failures and
 * return empty text or null instead of throwing.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class WebSearch {

	/**
	 * `count` is the zero-based page of the current search: SearchAction sets it to 0,
	 * NextPageAction adds one and PreviousPageAction takes one away but never below 0.
	 */
	static int count, lastIndex;
	/**
	 * Both vectors are replaced by new empty ones at the start of each pickAddress call, so
	 * nothing from an earlier dialog carries over.
	 */
	static Vector<String> rows = new Vector<String>();
	static Vector<String> extraRows = new Vector<String>();
	/**
	 * The value pickAddress returns; it is reset to null at the start of each call.
	 */
	static ImageValue result;
	/**
	 * The text of the last search started with the search button; NextPageAction does nothing
	 * while it is blank. Being static, it is shared by every dialog.
	 */
	static String lastQuery;

	static {
		count = 0;
		lastIndex = -1;
		result = null;
		lastQuery = "";
	}

	/**
	 * Builds the dialog with three areas: a toolbar and filter field at the top, the results panel
	 * in the centre, and a previous/label/next row at the bottom. The same results panel and page
	 * label go to every action, so every search and page change updates the same area. `str` must
	 * not be null, because it is trimmed below.
	 */
	public static ImageValue pickAddress(String str) {
		// Clears the shared state so that a second call never shows or returns what an earlier
		// dialog left behind.
		result = null;
		count = 0;
		rows = new Vector();
		extraRows = new Vector();
		TextFieldPanel field = new TextFieldPanel(80);
		field.setFieldText(str);
		WatermarkedPanel panel = new WatermarkedPanel();
		WatermarkedPanel panel2 = new WatermarkedPanel();
		WatermarkedPanel panel3 = new WatermarkedPanel();
		WatermarkedPanel panel5 = new WatermarkedPanel();
		// The results panel is 1000 wide and 600 plus four toolbar heights tall.
		panel5.setPanelSize(new Dimension(1000, 600 + ThemeManager.toolbarHeight * 4));
		// The page label starts as page 0 of 0 until a search has run.
		HelpLabel pageLabel = new HelpLabel(Messages.format("pagina1De2", new String[] { "0", "0" }));
		panel5.setPanelLayout(new GridBagLayout());
		ToolBarPanel bar = new ToolBarPanel(0);
		ImageButton button = new ImageButton("ejecutar.png", ThemeManager.largeSpacing, ThemeManager.buttonColors);
		button.setTooltip(Messages.get("ejecutar"));
		SearchAction action1 = new SearchAction(field, panel5, pageLabel);
		button.addClickListener(action1);
		bar.addButton(button);
		panel2.setPanelBorder(new StyledTitledBorder(Messages.get("filtro")));
		panel2.addChild(new HelpLabel(Messages.get("buscar")));
		panel2.addChild(field);
		panel3.setPanelLayout(new BorderLayout());
		panel3.addChild(bar, "North");
		panel3.addChild(panel2, "Center");
		panel.setPanelLayout(new BorderLayout());
		panel.addChild(panel3, "North");
		panel.addChild(panel5, "Center");
		WatermarkedPanel panel6 = new WatermarkedPanel();
		ImageButton button2 = new ImageButton("anterior.png", ThemeManager.mediumSpacing, ThemeManager.buttonColors);
		PreviousPageAction action2 = new PreviousPageAction(field, panel5, pageLabel);
		button2.addClickListener(action2);
		ImageButton button3 = new ImageButton("siguiente.png", ThemeManager.mediumSpacing, ThemeManager.buttonColors);
		NextPageAction action3 = new NextPageAction(field, panel5, pageLabel);
		button3.addClickListener(action3);
		panel6.setPanelLayout(new GridBagLayout());
		panel6.addChild(button2, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel6.addChild(pageLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel6.addChild(button3, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(panel6, "South");
		BaseDialog dialog = new BaseDialog();
		dialog.setContent(panel);
		dialog.setTitle(Messages.get("buscarEnInternet"));
		// The automatic first search is added only when the given text is not blank. It runs from
		// windowOpened, so it starts after the dialog is on screen.
		if (!str.trim().isEmpty()) {
			InitialSearchListener listener = new InitialSearchListener(field, panel5, pageLabel);
			dialog.addWindowListener(listener);
		}
		dialog.setVisible(true);
		// Returns whatever `result` holds once setVisible returns, which is null unless something
		// set it while the dialog was shown.
		return result;
	}

	/**
	 * Creates a progress dialog with the searching message and gives it, the results panel and the
	 * page label to a new BusyDialogThread. It returns as soon as the thread is started. Each
	 * caller sets `count` and, for a new search, `lastQuery` before calling this.
	 */
	private static void runWithBusyDialog(WatermarkedPanel panel, HelpLabel label) {
		ProgressDialog dialog = new ProgressDialog(Messages.get("buscando"), false, false);
		BusyDialogThread thread = new BusyDialogThread(dialog, panel, label);
		thread.start();
	}

	/**
	 * Reads six columns (3, 4, 7, 5, 8, 6) of table 57 for the row that queryByAgent finds for
	 * `value1`, in that order as elements 0 to 5. It joins them into one comma-separated address
	 * and asks a geocoding web service for XML. It returns "lat,lng" or "" when nothing is found
	 * or anything fails.
	 */
	public static String geocodeAddress(DatabaseSession session, LongValue value1) {
		PersonaTable perstable = (PersonaTable) session.tables.getTable(57);
		Vector vec = new Vector();
		vec.add(new FilterCondition(perstable.getColumn(3)));
		vec.add(new FilterCondition(perstable.getColumn(4)));
		vec.add(new FilterCondition(perstable.getColumn(7)));
		vec.add(new FilterCondition(perstable.getColumn(5)));
		vec.add(new FilterCondition(perstable.getColumn(8)));
		vec.add(new FilterCondition(perstable.getColumn(6)));
		Vector queryByAgent = session.queryByAgent(perstable, vec, value1);
		try {
			// street name up to the first run of digits, which is taken as the house number
			String address = ((Value) queryByAgent.elementAt(0)).asText().trim() + " " + ((Value) queryByAgent.elementAt(1)).asText().trim();
			String street = "";
			String number = "";
			// For "Calle Mayor 12-14" the scan collects street "Calle Mayor " and number "12". The
			// "-" is the first non-digit after a digit, so it ends the loop and "14" is never
			// read.
			for (int i = 0; i < address.length(); i++) {
				if (address.charAt(i) >= '0' && address.charAt(i) <= '9') {
					number += address.charAt(i);
				} else {
					if (!number.trim().equals("")) {
						break;
					}
					street += address.charAt(i);
				}
			}
			// Removes the " Nº" and " N " markers after upper-casing. For example, street "Calle
			// Mayor Nº " becomes "CALLE MAYOR", and with the number "CALLE MAYOR 12".
			String str2 = street.toUpperCase().replaceAll(" Nº", "") + " ";
			str2 = str2.toUpperCase().replaceAll(" N ", "").trim() + " " + number;
			if (str2.length() > 0) {
				str2 += ", ";
			}
			// An element 2 that reads exactly "0" adds nothing, so that part of the address stays
			// empty.
			String str3 = str2 + (((Value) queryByAgent.elementAt(2)).asText().equals("0") ? "" : ((Value) queryByAgent.elementAt(2)).asText());
			if (str3.length() > 0) {
				str3 += ", ";
			}
			String str4 = str3 + ((Value) queryByAgent.elementAt(3)).asText();
			if (str4.length() > 0) {
				str4 += ", ";
			}
			// Elements 4 and 5 are references, and their tag text is used instead of the raw
			// value.
			String str5 = str4 + ((ReferenceValue) queryByAgent.elementAt(4)).getTag().asText();
			if (str5.length() > 0) {
				str5 += ", ";
			}
			// The whole address is URL-encoded as UTF-8 before it goes into the query string.
			str5 = URLEncoder.encode(str5 + ((ReferenceValue) queryByAgent.elementAt(5)).getTag().asText(), StandardCharsets.UTF_8);
			URL url = new URL("https://maps.googleapis.com/maps/api/geocode/xml?address=" + str5 + "&sensor=false&key=YOUR_API_KEY");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String str6;
			String lat = "";
			String lng = "";
			double latd = 0;
			double lngd = 0;
			// A line is read as a coordinate only when its trimmed text starts with the tag, and
			// the value is the text between the tags. The loop ends at the end of the stream or at
			// the first <lng>, so only the first result's coordinates are used.
			while ((str6 = reader.readLine()) != null && (latd == 0 || lngd == 0)) {
				if (str6.trim().startsWith("<lat>")) {
					lat = str6.replace("<lat>", "").replace("</lat>", "").trim();
					latd = Double.parseDouble(lat);
				} else if (str6.trim().startsWith("<lng>")) {
					lng = str6.replace("<lng>", "").replace("</lng>", "").trim();
					lngd = Double.parseDouble(lng);
					break;
				}
			}
			reader.close();
			// No coordinate found gives "". If only one was found, the other stays 0.0, as in
			// "40.4,0.0".
			if (latd == 0 && lngd == 0) {
				return "";
			}
			return latd + "," + lngd;
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * The numeric language id picks the target code and the source language is auto-detected. Ids
	 * with no case here return "" without any request. The translation service is reached at the
	 * system property g4100.translateServer (by default the vendor's service server).
	 */
	public static String translateText(String text, LongValue language) {
		String lang = null;
		// Ids 14 to 20, 26, 32, 61, 63 and anything above 64 have no case, so they fall to
		// `default` and leave `lang` null.
		switch (language.getValue5().intValue()) {
			case 1:
				lang = "es";
				break;
			case 2:
				lang = "en";
				break;
			case 3:
				lang = "fr";
				break;
			case 4:
				lang = "ca";
				break;
			case 5:
				lang = "gl";
				break;
			case 6:
				lang = "eu";
				break;
			case 7:
				lang = "it";
				break;
			case 8:
				lang = "pt";
				break;
			case 9:
				lang = "de";
				break;
			case 10:
				lang = "ru";
				break;
			case 11:
				lang = "ar";
				break;
			case 12:
				lang = "zh-cn";
				break;
			case 13:
				lang = "ja";
				break;
			case 21:
				lang = "sq";
				break;
			case 22:
				lang = "hy";
				break;
			case 23:
				lang = "bn";
				break;
			case 24:
				lang = "be";
				break;
			case 25:
				lang = "bs";
				break;
			case 27:
				lang = "bg";
				break;
			case 28:
				lang = "cs";
				break;
			case 29:
				lang = "ko";
				break;
			case 30:
				lang = "hr";
				break;
			case 31:
				lang = "da";
				break;
			case 33:
				lang = "sk";
				break;
			case 34:
				lang = "sl";
				break;
			case 35:
				lang = "eo";
				break;
			case 36:
				lang = "et";
				break;
			case 37:
				lang = "cy";
				break;
			case 38:
				lang = "ka";
				break;
			case 39:
				lang = "el";
				break;
			case 40:
				lang = "hi";
				break;
			case 41:
				lang = "nl";
				break;
			case 42:
				lang = "hu";
				break;
			case 43:
				lang = "id";
				break;
			case 44:
				lang = "ga";
				break;
			case 45:
				lang = "lv";
				break;
			case 46:
				lang = "lt";
				break;
			case 47:
				lang = "mk";
				break;
			case 48:
				lang = "ms";
				break;
			case 49:
				lang = "mt";
				break;
			case 50:
				lang = "mn";
				break;
			case 51:
				lang = "ne";
				break;
			case 52:
				lang = "no";
				break;
			case 53:
				lang = "fa";
				break;
			case 54:
				lang = "pl";
				break;
			case 55:
				lang = "sr";
				break;
			case 56:
				lang = "so";
				break;
			case 57:
				lang = "sv";
				break;
			case 58:
				lang = "tl";
				break;
			case 59:
				lang = "th";
				break;
			case 60:
				lang = "tt";
				break;
			case 62:
				lang = "uk";
				break;
			case 64:
				lang = "zu";
				break;
			default:
				break;
		}
		if (lang != null) {
			// Asks for automatic source detection and target `lang`, with the text URL-encoded as
			// UTF-8 and a 30000 ms timeout.
			String str = HttpConnector.getText(System.getProperty("g4100.translateServer", LoginClient.apiServer()) + "/translate_a/single?client=gtx&sl=auto&tl=" + lang + "&dt=t&q=" + URLEncoder.encode(text, StandardCharsets.UTF_8), 30000);
			// The first element of the reply is an array of segments, and the first string of each
			// segment is its translated piece. These pieces are joined in order. For example,
			// segments ["Hola. ",...] and ["Adiós",...] give "Hola. Adiós". A reply that is not
			// JSON of this shape throws to the caller, since nothing here catches it.
			JSONArray obj = new JSONArray(str).getJSONArray(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < obj.length(); i++) {
				sb.append(obj.getJSONArray(i).getString(0));
			}
			return sb.toString();
		}
		return "";
	}

	public static boolean isEmailValid(String email) {
		// String.valueOf sends a null e-mail as the text "null". The server comes from
		// g4100.mailCheckServer when that property is set, with a 30000 ms timeout.
		String query = HttpConnector.getText(System.getProperty("g4100.mailCheckServer", "https://mailcheck.example") + "/testMail.php?email=" + URLEncoder.encode(String.valueOf(email), StandardCharsets.UTF_8), 30000);
		try {
			// Only a reply whose trimmed text is the integer 1 means valid. Any other number,
			// non-numeric text or a null reply ends up as false.
			int result = Integer.parseInt(query.trim());
			return result == 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks a plant-protection product up in the official registry by name, or by registry
	 * number when name is null (the article form's registry column), as searchProducts.
	 */
	public static Vector lookup(String name, String cod) {
		return searchProducts(name, cod);
	}

	/**
	 * Searching by name tries shorter and shorter leading word groups until one gives rows. For
	 * example, "Alfa Beta Gamma" tries "Alfa Beta Gamma", then "Alfa Beta", then "Alfa". A null
	 * name searches once by registry number `cod`. Each row holds four TextValue cells. The method
	 * returns null when no attempt gives a row or when anything throws, including a null `cod`.
	 */
	public static Vector searchProducts(String name, String cod) {
		try {
			String urlstr = System.getProperty("g4100.plantRegistryServer", "https://www.mapa.gob.es") + "/es/agricultura/temas/sanidad-vegetal/productos-fitosanitarios/registro/productos/proexi.asp?e=0";
			if (name != null) {
				Vector result = new Vector();
				// Splitting on a single space makes an empty word out of each doubled space. That
				// empty word still adds a space when the prefix is rebuilt, but trim removes it
				// only at the ends.
				String[] splitted = name.trim().split(" ");
				// retry with fewer words until some product is found
				for (int i = splitted.length; i > 0; i--) {
					StringBuilder sb = new StringBuilder();
					for (int j = 0; j < i; j++) {
						sb.append(splitted[j]).append(" ");
					}
					// Each page is decoded as ISO-8859-15, with a 10000 ms timeout.
					String html = HttpConnector.requestTextWithCharset(urlstr + "&cod=&nom=" + URLEncoder.encode(sb.toString().trim(), "UTF-8"), null, true, 10000, "iso-8859-15");
					int index = 0;
					boolean odd = true;
					// result rows alternate between the "odd" and "even" classes
					do {
						// Rows are expected to alternate strictly. After an "odd" row the search
						// looks only for the next "even" one, so a second odd row in a row is
						// passed over.
						if (odd) {
							index = html.indexOf("<tr class=\"odd", index + 1);
						} else {
							index = html.indexOf("<tr class=\"even", index + 1);
						}
						if (index > -1) {
							odd = !odd;
							result.add(new Vector());
							for (int col = 0; col < 4; col++) {
								// A cell's text is everything between the first `">` after the
								// next `<span` and the following `<`.
								int spanIndex = html.indexOf("<span", index);
								if (spanIndex > -1) {
									int ind = html.indexOf("\">", spanIndex);
									if (ind > -1) {
										int ind2 = html.indexOf("<", ind + 2);
										if (ind2 > -1) {
											((Vector) result.lastElement()).add(new TextValue(html.substring(ind + 2, ind2)));
										}
									}
									// Moving past this span makes the next column find the next
									// span instead of the same one.
									index = spanIndex + 1;
								}
								// If a column gave no text, the partial row is dropped and its
								// remaining columns are skipped. Scanning then goes on from the
								// current position.
								if (((Vector) result.lastElement()).size() < col + 1) {
									result.removeElementAt(result.size() - 1);
									break;
								}
							}
						}
					} while (index > -1);
					if (result.size() > 0) {
						return result;
					}
				}
			} else {
				Vector result = new Vector();
				// This is the same row parsing as the name branch, but with a single request,
				// since a number search is not retried.
				String html = HttpConnector.requestTextWithCharset(urlstr + "&cod=" + URLEncoder.encode(cod, "UTF-8") + "&nom=", null, true, 10000, "iso-8859-15");
				int index = 0;
				boolean odd = true;
				do {
					if (odd) {
						index = html.indexOf("<tr class=\"odd", index + 1);
					} else {
						index = html.indexOf("<tr class=\"even", index + 1);
					}
					if (index > -1) {
						odd = !odd;
						result.add(new Vector());
						for (int col = 0; col < 4; col++) {
							int spanIndex = html.indexOf("<span", index);
							if (spanIndex > -1) {
								int ind = html.indexOf("\">", spanIndex);
								if (ind > -1) {
									int ind2 = html.indexOf("<", ind + 2);
									if (ind2 > -1) {
										((Vector) result.lastElement()).add(new TextValue(html.substring(ind + 2, ind2)));
									}
								}
								index = spanIndex + 1;
							}
							if (((Vector) result.lastElement()).size() < col + 1) {
								result.removeElementAt(result.size() - 1);
								break;
							}
						}
					}
				} while (index > -1);
				if (result.size() > 0) {
					return result;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Fills in the registry's search form with the identity document `name` (hyphens removed) or,
	 * when `name` is null, with the code `cod`. The first request collects cookies, and the form
	 * is then posted with them, following redirects by hand. It returns name, phone and e-mail,
	 * plus four more cells for a code search. It returns null if the name cell is missing or
	 * anything throws.
	 */
	public static Vector searchRegistry(String name, String cod) {
		try {
			String urlstr = "https://www.mapa.gob.es/app/ropo/Default.aspx";
			String params = null;
			if (name != null) {
				params = "TxtCodigoIdentificacion=&TxtDNI=" + URLEncoder.encode(name.replace("-", "").trim(), StandardCharsets.UTF_8) + "&TxtNombreDenominacion=&cboProvincia=0&cboMunicipio=0&cboCategoria=0&bt_matr1=Buscar";
			} else {
				params = "TxtCodigoIdentificacion=" + URLEncoder.encode(String.valueOf(cod), StandardCharsets.UTF_8) + "&TxtDNI=&TxtNombreDenominacion=&cboProvincia=0&cboMunicipio=0&cboCategoria=0&bt_matr1=Buscar";
			}
			URL url = new URL(urlstr);
			// the first request only collects the session cookies
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.45 Safari/537.36");
			int responseCode = connection.getResponseCode();
			String cookies = null;
			StringBuilder sb = new StringBuilder();
			// Each Set-Cookie header is cut to its part before the first ";" and joined with "; ".
			// For example, "sid=abc; path=/" becomes "sid=abc".
			List headerCookies = connection.getHeaderFields().get("Set-Cookie");
			if (headerCookies != null) {
				for (String cookieHeader : (List<String>) headerCookies) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					String nextHeader = cookieHeader.split(";")[0];
					sb.append(nextHeader);
				}
				cookies = sb.toString();
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			// The body length is given in bytes of the UTF-8 form, both for fixed-length streaming
			// and in the Content-Length header.
			connection.setFixedLengthStreamingMode(params.getBytes(StandardCharsets.UTF_8).length);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Length", String.valueOf(params.getBytes(StandardCharsets.UTF_8).length));
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (cookies != null) {
				connection.setRequestProperty("Cookie", cookies);
			}
			connection.setRequestProperty("Referer", urlstr);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.45 Safari/537.36");
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(params.getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();
			responseCode = connection.getResponseCode();
			while (responseCode == 302 || responseCode == 301 || responseCode == 303) {
				String newUrl = connection.getHeaderField("Location");
				if (newUrl.startsWith("/")) {
					newUrl = url.toString().substring(0, url.toString().indexOf("/", 8)) + newUrl;
				} else if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {
					newUrl = url.toString().substring(0, url.toString().lastIndexOf("/")) + "/" + newUrl;
				}
				url = new URL(newUrl);
				sb = new StringBuilder();
				headerCookies = connection.getHeaderFields().get("Set-Cookie");
				if (headerCookies != null) {
					for (String cookieHeader : (List<String>) headerCookies) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						String nextHeader = cookieHeader.split(";")[0];
						sb.append(nextHeader);
					}
					cookies = sb.toString();
				}
				connection = (HttpURLConnection) url.openConnection();
				if (cookies != null) {
					connection.setRequestProperty("Cookie", cookies);
				}
				responseCode = connection.getResponseCode();
			}
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			sb = new StringBuilder();
			String line;
			// Appending "\n" after every line keeps the line break that the "<strong>\nCorreo"
			// match below needs.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			String html = sb.toString();
			// Each value is the text from the first `>` after a `<span class=` up to the next
			// "<br", found after the table cell with the given headers attribute.
			int firstIndex = html.indexOf("<td headers=\"ID0ECBA1");
			if (firstIndex > -1) {
				firstIndex = html.indexOf("<span class=", firstIndex);
				if (firstIndex > -1) {
					Vector values = new Vector();
					values.add(new TextValue(html.substring(html.indexOf(">", firstIndex) + 1, html.indexOf("<br", firstIndex)).trim()));
					// A missing contact cell, phone or e-mail adds "" instead, so the phone is
					// always element 1 and the e-mail element 2. The e-mail is lower-cased.
					int contactIndex = html.indexOf("<td headers=\"ID0ECBA3");
					if (contactIndex > -1) {
						firstIndex = html.indexOf("<strong>Tel", contactIndex);
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String phone = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim();
							values.add(new TextValue(phone));
						} else {
							values.add(new TextValue(""));
						}
						firstIndex = html.indexOf("<strong>\nCorreo", contactIndex);
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String email = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim().toLowerCase();
							values.add(new TextValue(email));
						} else {
							values.add(new TextValue(""));
						}
					} else {
						values.add(new TextValue(""));
						values.add(new TextValue(""));
					}
					// Only code searches add the cells whose headers end in 2, 4, 5 and 6, as
					// elements 3 to 6, with "" for each cell that is missing. A name search
					// returns 3 elements and a code search returns 7.
					if (cod != null) {
						firstIndex = html.indexOf("<td headers=\"ID0ECBA2");
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String text = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim();
							values.add(new TextValue(text));
						} else {
							values.add(new TextValue(""));
						}
						firstIndex = html.indexOf("<td headers=\"ID0ECBA4");
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String text = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim();
							values.add(new TextValue(text));
						} else {
							values.add(new TextValue(""));
						}
						firstIndex = html.indexOf("<td headers=\"ID0ECBA5");
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String text = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim();
							values.add(new TextValue(text));
						} else {
							values.add(new TextValue(""));
						}
						firstIndex = html.indexOf("<td headers=\"ID0ECBA6");
						if (firstIndex > -1) {
							firstIndex = html.indexOf("<span class=", firstIndex);
							int ind = html.indexOf("<br", firstIndex);
							String text = html.substring(html.indexOf(">", firstIndex) + 1, ind).trim();
							values.add(new TextValue(text));
						} else {
							values.add(new TextValue(""));
						}
					}
					return values;
				}
			}

			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The search button: searches the text of the field from the first page.
	 */
	static class SearchAction implements ActionListener {
		/**
		 * These are the dialog's filter field, its results panel and its page label, which the
		 * paging subclasses reuse.
		 */
		final TextFieldPanel field;
		final WatermarkedPanel panel;
		final HelpLabel label;

		SearchAction(TextFieldPanel field, WatermarkedPanel panel, HelpLabel label) {
			this.field = field;
			this.panel = panel;
			this.label = label;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Takes the text now in the field as the new query and starts again at page 0.
			lastQuery = field.getFieldText();
			count = 0;
			runWithBusyDialog(panel, label);
		}
	}

	/**
	 * The previous-page button: goes back one page of the last search, not before the first.
	 */
	static class PreviousPageAction extends SearchAction {
		PreviousPageAction(TextFieldPanel field, WatermarkedPanel panel, HelpLabel label) {
			super(field, panel, label);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// On page 0 the click is ignored and no search starts.
			if (count > 0) {
				count--;
				runWithBusyDialog(panel, label);
			}
		}
	}

	/**
	 * The next-page button: goes on one page of the last search, once there is one.
	 */
	static class NextPageAction extends SearchAction {
		NextPageAction(TextFieldPanel field, WatermarkedPanel panel, HelpLabel label) {
			super(field, panel, label);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Pages through `lastQuery`, not the current field text, so edits to the field count
			// only after the search button is pressed. Nothing here sets an upper limit on the
			// page.
			if (!lastQuery.trim().isEmpty()) {
				count++;
				runWithBusyDialog(panel, label);
			}
		}
	}

	/**
	 * Searches the field's initial text as soon as the dialog opens.
	 */
	static class InitialSearchListener extends WindowAdapter {
		final SearchAction search;

		InitialSearchListener(TextFieldPanel field, WatermarkedPanel panel, HelpLabel label) {
			search = new SearchAction(field, panel, label);
		}

		@Override
		public void windowOpened(WindowEvent e) {
			// Passes a null event, which SearchAction never reads.
			search.actionPerformed(null);
		}
	}
}
