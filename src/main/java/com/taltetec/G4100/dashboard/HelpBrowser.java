/*
 * Builds a Swing help viewer: a menu tree on the left built from the docs service's menu data, a
 * toolbar with home, back, forward and search, and a scrolling column of content rows. Every page
 * goes through the four-argument loadTopic. It records history, stops any playing videos and
 * clears the content. It then draws one of the built-in pages chosen by a negative code (-1
 * sections, -3 settings groups, -4 changelog, -5 search), or fetches a help entry by code or
 * reference and draws its title, texts, links and field or table details. The add* helpers append
 * rows and share rowIndex as the next free grid row. History is kept as "code@@" keys, or "-5@@"
 * plus the query, in backStack and forwardStack, with currentKey as the page on screen.
 */
package com.taltetec.G4100.dashboard;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.access.DocsApiClient;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.a.player.VideoPlayer;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.updates.VersionManager;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.UnionDocumentacion;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.HtmlPane;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.text.StringEscapeUtils;
import org.cyberneko.html.parsers.DOMParser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Help window content; as a CloseGuard it stops the page's video players before the window closes.
 */
public class HelpBrowser implements CloseGuard {
	/**
	 * Opens a div that each HtmlPane row closes with an extra "</div>", so the content markup has
	 * to be balanced inside it.
	 */
	String titlePrefix = "<div font-size:" + ThemeManager.scale(11) + "px;'>";
	String textPrefix = "<div font-size:" + ThemeManager.scale(8) + "px;'>";

	WatermarkedPanel mainPanel;

	VerticalMenuPanel menuPanel;
	WatermarkedPanel contentPanel;
	ScrollPanel scrollPanel;
	/**
	 * Code of the first menu entry that has short text, set in buildMenu; a requested code 0 is
	 * mapped to it.
	 */
	int homeCode = 0;
	/**
	 * Next free GridBag row in contentPanel; each add* helper takes it and then increments it, and
	 * loadTopic resets it to 0 for every page.
	 */
	int rowIndex = 0;
	/**
	 * Query shown by page -5; when null, the -5 page stays empty apart from its history key.
	 */
	String searchText = null;
	HashSet stopWords = new HashSet();
	WatermarkedPanel toolbar;
	/**
	 * Keys of earlier pages; the part before "@@" is the code, and for -5 the part after it is the
	 * query.
	 */
	Stack backStack = new Stack();
	String currentKey = null;
	Stack forwardStack = new Stack();
	ImageButton forwardButton;
	ImageButton backButton;
	/**
	 * Players created by addHtml for the current page, stopped on the next page load and when the
	 * window closes.
	 */
	Vector videos = new Vector();

	/**
	 * buildLayout must run first because loadTopic enables the toolbar buttons and fills
	 * contentPanel.
	 */
	public HelpBrowser(int code) {
		buildLayout();
		loadTopic(code);
	}

	/**
	 * Looks the entry up by its reference string; if the service returns nothing, the page is left
	 * empty.
	 */
	public HelpBrowser(String reference) {
		buildLayout();
		loadTopic(reference);
	}

	private void buildLayout() {
		buildMenu();
		contentPanel = new WatermarkedPanel();
		contentPanel.setLayout(new GridBagLayout());
		scrollPanel = new ScrollPanel(contentPanel);
		mainPanel = new WatermarkedPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(menuPanel, java.awt.BorderLayout.WEST);
		mainPanel.add(scrollPanel, java.awt.BorderLayout.CENTER);
		stopWords.add("un");
		stopWords.add("una");
		stopWords.add("de");
		stopWords.add("a");
		stopWords.add("con");
		stopWords.add("el");
		stopWords.add("la");
		stopWords.add("y");
		stopWords.add("o");
		stopWords.add("-");
		toolbar = new WatermarkedPanel();
		toolbar.setLayout(new GridBagLayout());
		ImageButton homeButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
		// Code 0 is mapped to homeCode inside loadTopic, and the current page is pushed onto the
		// back history.
		homeButton.addActionListener3((ActionEvent e) -> {
			loadTopic(0);
		});
		toolbar.add(homeButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		backButton = new ImageButton("anterior.png", ThemeManager.largeSpacing);
		backButton.addActionListener3((ActionEvent e) -> {
			// Moves the current page onto the forward stack and reloads the popped one; for
			// example "-5@@tabla" gives code -5 and restores searchText "tabla", while "123@@"
			// gives 123.
			if (!backStack.isEmpty()) {
				String key = (String) backStack.pop();
				forwardStack.add(currentKey);
				int infoCode = Integer.parseInt(key.substring(0, key.indexOf("@@")));
				if (infoCode == -5)
					searchText = key.substring(key.indexOf("@@") + 2);
				// Passing false stops loadTopic from pushing this page onto the history again and
				// clearing forwardStack; the same false is passed on to the DocsApiClient calls.
				loadTopic(infoCode, false);
			} else
				SpeechUtil.playSound("mal.wav");
		});
		toolbar.add(backButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		forwardButton = new ImageButton("siguiente.png", ThemeManager.largeSpacing);
		forwardButton.addActionListener3((ActionEvent e) -> {
			// Mirror of the back action: the current page goes onto backStack and the popped
			// forward key is reloaded.
			if (!forwardStack.isEmpty()) {
				String key = (String) forwardStack.pop();
				backStack.add(currentKey);
				int infoCode = Integer.parseInt(key.substring(0, key.indexOf("@@")));
				if (infoCode == -5)
					searchText = key.substring(key.indexOf("@@") + 2);
				loadTopic(infoCode, false);
			} else
				SpeechUtil.playSound("mal.wav");
		});
		toolbar.add(forwardButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		TextFieldPanel searchField = new TextFieldPanel(100);
		toolbar.add(searchField,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		ImageButton searchButton = new ImageButton("buscar.png", ThemeManager.largeSpacing);
		searchButton.addActionListener3((ActionEvent e) -> {
			// The query is read before the field is cleared, and loadTopic(-5) reads it from
			// searchText.
			searchText = searchField.getText5();
			searchField.setText7("");
			loadTopic(-5);
		});
		// Clears the field's existing key listeners before adding the search key listener.
		searchField.resetKeyListeners();
		searchField.addKeyListener7(new ListenerBusqueda(HelpBrowser.this, searchField));
		toolbar.add(searchButton,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(toolbar, java.awt.BorderLayout.NORTH);
	}

	/**
	 * Rebuilds the menu tree from the "posicion_menu" dotted positions: an entry's parent is the
	 * entry whose position is the part before the last dot, so "2.3.1" hangs under "2.3". A
	 * top-level position with no dot goes under root. An entry whose parent has not been seen
	 * earlier in the array is skipped, so parents must come first. If the service returns null,
	 * only the fixed entries added at the end are shown.
	 */
	private void buildMenu() {
		JSONArray doc = new JSONArray();
		JSONObject response = DocsApiClient.getDocMenu();
		if (response != null)
			doc = response.getJSONArray("data");
		menuPanel = new VerticalMenuPanel(ThemeManager.scale(350), null);
		MenuItem root = new MenuItem(0, Messages.get("ayuda"), null, null, null, null, null);
		HashMap positions = new HashMap();
		for (int i = 0; i < doc.length(); i++) {
			JSONObject node = doc.getJSONObject(i);
			String position = node.getString("posicion_menu");
			MenuItem parent;
			int lastDot = position.lastIndexOf(".");
			if (lastDot > -1)
				parent = (MenuItem) positions.get(position.substring(0, lastDot));
			else
				parent = root;
			if (parent != null) {
				// The code arrives as a string; a non-numeric value makes parseInt throw.
				int nodeCode = Integer.parseInt(node.getString("cod"));
				ActionListener listener = null;
				// Only entries that have short text get a click action, and the first of them
				// becomes the home page.
				if (node.getBoolean("hay_texto_corto")) {
					listener = e -> loadTopic(nodeCode);
					if (homeCode == 0)
						homeCode = nodeCode;
				}
				MenuItem menuItem = new MenuItem(nodeCode, node.getString("nombre"), parent, null, null, listener,
						null);
				parent.children.add(menuItem);
				positions.put(position, menuItem);
			}
		}
		MenuItem sectionsMenu = new MenuItem(0, Messages.get("fichas"), root, null, null,
				(ActionEvent e) -> loadTopic(-1), null);
		root.children.add(sectionsMenu);
		MenuItem settingsMenu = new MenuItem(0, Messages.get("configuracion"), root, null, null,
				(ActionEvent e) -> loadTopic(-3), null);
		root.children.add(settingsMenu);
		// Opens the online manual in the system browser, passing the current "idioma" value in the
		// query string.
		MenuItem onlineManualMenu = new MenuItem(0, Messages.get("manualEnLinea"), root, null, null,
				(ActionEvent e) -> DeviceUtils.openUrl("https://docs.example/?idi=" + ValueCache.getByName("idioma").getValue()), null);
		root.children.add(onlineManualMenu);
		MenuItem changelogMenu = new MenuItem(0, Messages.get("novedades"), root, null, null,
				(ActionEvent e) -> loadTopic(-4), null);
		root.children.add(changelogMenu);
		menuPanel.populate(root, false);
	}

	/**
	 * Loads by reference with history recording on; the code 0 is replaced by the code of the
	 * entry that is found.
	 */
	private void loadTopic(String reference) {
		loadTopic(0, reference, true);
	}

	private void loadTopic(int code) {
		loadTopic(code, true);
	}

	private void loadTopic(int code, boolean useCache) {
		loadTopic(code, null, useCache);
	}

	/**
	 * useCache also acts as the "new navigation" flag: true pushes history and clears the forward
	 * stack, while back and forward pass false. Exactly one of code and reference drives the
	 * lookup; reference takes precedence when it is not null.
	 */
	private void loadTopic(int code, String reference, boolean useCache) {
		// No push happens for the first page, because currentKey is still null.
		if (useCache && currentKey != null) {
			backStack.add(currentKey);
			forwardStack.clear();
		}
		for (VideoPlayer video : (Vector<VideoPlayer>) videos)
			video.stop();
		videos.clear();
		// Button states are set after the push, so they reflect the history as it is once this
		// page is on screen.
		backButton.setEnabled(!backStack.isEmpty());
		forwardButton.setEnabled(!forwardStack.isEmpty());
		contentPanel.removeAll();
		rowIndex = 0;
		JSONObject json = null;
		if (reference == null) {
			// Code 0 becomes homeCode and then goes through the positive-code fetch below; if the
			// menu had no entry with text, homeCode stays 0 and the page is left blank.
			if (code == 0)
				code = homeCode;
			else if (code == -1) {
				currentKey = code + "@@";
				addTitle(Messages.get("fichas"), code);
				Vector<Section> sections = new Vector<Section>(DatabaseSession.getInstance().sessionHelper.getAllSections());
				// Sections are listed by table name, and each one links to its "t.<caption>" help
				// reference.
				sections.sort(Comparator.comparing(section -> section.getTableName()));
				for (Section section : sections) {
					if (!(section instanceof UnionDocumentos // Excluimos "relaciones base"
							|| section instanceof UnionIncidencias || section instanceof UnionDocumentacion))
						addHtml("<b><a href='isbue://ayuda/t." + section.getCaption() + "'>" + section.getTableName()
								+ "</a></b>");
				}
			} else if (code == -3) {
				currentKey = code + "@@";
				addTitle(Messages.get("configuracion"), code);
				Vector<SettingsGroup> groups = SettingsGroup.getAll();
				groups.sort(Comparator.comparing(sg -> sg.name));
				for (SettingsGroup group : groups) {
					// Each settings group links to its "p.<id>" help reference.
					addHtml("<b><a href='isbue://ayuda/p." + group.id + "'>" + group.name + "</a></b>");
				}
			} else if (code == -4) {
				currentKey = code + "@@";
				JSONArray news = new JSONArray();
				JSONObject response = DocsApiClient.getChangelog(useCache);
				if (response != null)
					news = response.getJSONArray("data");
				String version = "";
				addTitle(Messages.get("novedades"), code);
				for (int i = 0; i < news.length(); i++) {
					JSONObject node = news.getJSONObject(i);
					// A version subtitle is emitted only when the version changes from the
					// previous entry, so entries for versions A, A, B give two subtitles; this
					// relies on the service returning entries grouped by version.
					if (!version.equals(node.getString("version"))) {
						version = node.getString("version");
						addSubtitle("v" + VersionManager.formatVersion(version) + "&nbsp;&nbsp;&nbsp;&nbsp;" + node.getString("fecha"));
					}
					addHeadline(node.getString("titulo"));
					addHtml(node.getString("texto"));
				}
				// An empty label with weighty 1 in the last row takes up the spare height, so the
				// rows above stay at the top.
				contentPanel.add(new HelpLabel(), new GridBagConstraints(0, rowIndex, 1, 1, 0, 1, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			} else if (code == -5) {
				currentKey = code + "@@";
				if (searchText != null) {
					// The query is stored in the key so that back and forward can restore it.
					currentKey += searchText;
					addSubtitle(Messages.get("busqueda"));
					addSearchBox(searchText);
					JSONArray results = new JSONArray();
					JSONObject response = DocsApiClient.searchDocs(searchText, useCache);
					if (response != null) {
						results = response.getJSONArray("data");
					}
					for (int i = 0; i < results.length(); i++) {
						JSONObject node = results.getJSONObject(i);
						String extra = "";
						// When the "texto_largo" flag is false, a "[...]" link to the same entry
						// is appended after the short text.
						if (!node.getBoolean("texto_largo"))
							extra = "<br/><a href='isbue://ayuda/id=" + node.getString("cod") + "'>[...]</a>";
						addHtml("<b><a href='isbue://ayuda/id=" + node.getString("cod") + "'>"
								+ node.getString("nombre") + "</a></b><br/>"
								+ node.getString("texto_corto") + extra);
					}
					contentPanel.add(new HelpLabel(), new GridBagConstraints(0, rowIndex, 1, 1, 0, 1,
							GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				}
			}
			// Only positive codes are fetched; the built-in negative pages leave json null and
			// skip the entry rendering.
			if (code > 0)
				json = DocsApiClient.getHelpByCode(code, useCache);
		} else {
			json = DocsApiClient.getHelpByReference(reference, useCache);
			if (json != null)
				code = json.getJSONArray("data").getJSONObject(0).getInt("cod");
		}
		if (json != null) {
			JSONObject node = json.getJSONArray("data").getJSONObject(0);
			// currentKey is set again here, so a reference lookup is recorded by code rather than
			// by reference.
			currentKey = code + "@@";
			Object object = null;
			// "c." references name a field: the section caption lies between "c." and the last
			// dot, and the field label follows it, so "c.clientes.nombre" gives section "clientes"
			// and field "nombre".
			if (node.getString("referencia").startsWith("c.")) {
				String sectionCaption = node.getString("referencia").substring(2,
						node.getString("referencia").lastIndexOf("."));
				Section section = null;
				for (Section section2 : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getAllSections()) {
					if (section2.getCaption().equals(sectionCaption)) {
						section = section2;
						break;
					}
				}
				if (section != null) {
					String fieldCaption = node.getString("referencia")
							.substring(node.getString("referencia").lastIndexOf(".") + 1);
					// For attachment tables the label "cod" stands for the auxiliary field instead
					// of a listed field.
					if (section instanceof AttachmentBaseTable && fieldCaption.equals("cod"))
						object = ((AttachmentBaseTable) section).getAuxiliaryField();
					else
						for (Field field : section.getItems()) {
							if (field.getLabel().equals(fieldCaption)) {
								object = field;
								break;
							}
						}
				}
			} else if (node.getString("referencia").startsWith("t.")) {
				// "t." references name a section by its caption.
				String sectionCaption = node.getString("referencia").substring(2);
				for (Section section : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getAllSections()) {
					if (section.getCaption().equals(sectionCaption)) {
						object = section;
						break;
					}
				}
			} else if (node.getString("referencia").startsWith("p.")) {
				try {
					// "p." references carry a numeric settings group id; a parse failure is
					// printed and the entry is shown without a linked object.
					int settingsGroupId = Integer.parseInt(node.getString("referencia").substring(2));
					for (SettingsGroup group : SettingsGroup.getAll()) {
						if (group.id == settingsGroupId) {
							object = group;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The title prefix depends on what the reference resolved to; an unresolved reference
			// shows the plain name.
			String documentTitle;
			if (object instanceof Section)
				documentTitle = Messages.get("ficha") + ": " + node.getString("nombre");
			else if (object instanceof Field)
				documentTitle = Messages.get("campo") + ": " + node.getString("nombre");
			else if (object instanceof SettingsGroup)
				documentTitle = Messages.get("configuracion") + ": " + node.getString("nombre");
			else
				documentTitle = node.getString("nombre");
			addTitle(documentTitle, code);
			addHtml(node.getString("texto_corto"));
			addHtml(node.getString("texto_largo"));
			// The home page gets an empty search box under its text.
			if (code == homeCode) {
				addSubtitle(Messages.get("busqueda"));
				addSearchBox(null);
			}
			// A field page adds the field description, a link to its owning table and, for lists
			// fed by an attachment table, a link to that source table.
			if (object instanceof Field field) {
				addHtml(FieldTooltip.describeField(field));
				addSubtitle(Messages.get("fichas"));
				addHtml("<b><a href='isbue://ayuda/t." + field.getOwner().getCaption() + "'>"
						+ field.getOwner().getTableName() + "</a></b>");
				if (field instanceof ListField && ((ListField) field).getSource() instanceof AttachmentBaseTable)
					addHtml("<b><a href='isbue://ayuda/t."
							+ ((AttachmentBaseTable) ((ListField) field).getSource()).getCaption() + "'>"
							+ ((ListField) field).getSource().getTableName() + "</a></b>");
			}
			// Related entries are linked by their child code, "cod_hija".
			if (node.has("enlaces")) {
				JSONArray links = node.getJSONArray("enlaces");
				if (links != null && !links.isEmpty()) {
					addSubtitle(Messages.get("relacionado"));
					for (int i = 0; i < links.length(); i++)
						addHtml("<b><a href='isbue://ayuda/id=" + links.getJSONObject(i).getString("cod_hija") + "'>"
								+ links.getJSONObject(i).getString("texto_enlace") + "</a></b>");
				}
			}
			if (object instanceof Section table) {
				// Field help texts keyed by reference; anything from ";" on is dropped, so
				// "c.x.y;z" is stored as "c.x.y" and matches the references built below.
				HashMap tableFieldDescriptions = new HashMap();
				if (node.has("campos_tabla")) {
					JSONArray tableFields = node.getJSONArray("campos_tabla");
					for (int i = 0; i < tableFields.length(); i++) {
						JSONObject fieldHelp = tableFields.getJSONObject(i);
						String reference2 = fieldHelp.getString("referencia");
						if (reference2.contains(";"))
							reference2 = reference2.substring(0, reference2.indexOf(";"));
						tableFieldDescriptions.put(reference2, fieldHelp.getString("texto_corto"));
					}
				}
				addSubtitle(Messages.get("campos"));
				// Attachment tables first get a row for their code field under the
				// "c.<caption>.cod" reference, which the "c." branch above resolves to the
				// auxiliary field.
				if (table instanceof AttachmentBaseTable) {
					String fieldReference = "c." + table.getCaption() + ".cod";
					addHtml("<b><a href='isbue://ayuda/" + fieldReference + "'>" + Messages.get("codigo")
							+ "</a></b> "
							+ (FieldTooltip.describeField(((AttachmentBaseTable) table).getAuxiliaryField()))
									.replace("<br/>", "&nbsp;&nbsp;")
							+ "<br/>" + tableFieldDescriptions.getOrDefault(fieldReference, ""));
				}
				for (Field field : table.getItems()) {
					String fieldReference = "c." + table.getCaption() + "." + field.getLabel();
					addHtml("<b><a href='isbue://ayuda/" + fieldReference + "'>" + field.getDisplayName()
							+ "</a></b> "
							+ (FieldTooltip.describeField(field)).replace("<br/>", "&nbsp;&nbsp;")
							+ "<br/>" + tableFieldDescriptions.getOrDefault(fieldReference, ""));
				}
			}
			contentPanel.add(new HelpLabel(), new GridBagConstraints(0, rowIndex, 1, 1, 0, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// Scrolling and the UI refresh are queued on the event thread so they run after the newly
		// added rows.
		SwingUtilities.invokeLater(() -> {
			scrollPanel.scrollToTop();
			contentPanel.getPanel().updateUI();
		});
	}

	/**
	 * Adds an inline search box as a content row; unlike the toolbar field it is not cleared when
	 * searching.
	 */
	private void addSearchBox(String defaultKeyword) {
		TextFieldPanel textField = new TextFieldPanel(100);
		textField.resetKeyListeners();
		textField.addKeyListener7(new ListenerBusquedaCaja(HelpBrowser.this, textField));
		if (defaultKeyword != null)
			textField.setText7(defaultKeyword);
		ImageButton searchButton = new ImageButton("buscar.png", ThemeManager.mediumSpacing);
		searchButton.addActionListener3((ActionEvent e) -> {
			searchText = textField.getText5();
			loadTopic(-5);
		});
		WatermarkedPanel searchPanel = new WatermarkedPanel();
		searchPanel.setLayout(new GridBagLayout());
		searchPanel.add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		searchPanel.add(searchButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		contentPanel.add(searchPanel, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
	}

	private void addTitle(String title, int infoCode) {
		// The "reference: code" line is shown only for codes of 0 or more, so the built-in
		// negative pages have none.
		if (infoCode > -1) {
			HtmlPane referencePane = new HtmlPane(
					"<div width='" + ThemeManager.scale(800) + "' style='text-align:right;' >" + textPrefix
							+ Messages.get("referencia") + ": " + infoCode + "</div></div>",
					true);
			contentPanel.add(referencePane, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		HtmlPane titlePane = new HtmlPane(titlePrefix + "<h1>" + title + "</h1></div>", true);
		contentPanel.add(titlePane, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	}

	private void addSubtitle(String title) {
		HtmlPane subtitlePane = new HtmlPane(titlePrefix + "<h2>" + title + "</h2></div>", true);
		contentPanel.add(subtitlePane, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	}

	private void addHeadline(String title) {
		HtmlPane headlinePane = new HtmlPane(
				"<div width='" + ThemeManager.scale(800) + "'>" + titlePrefix + "<b>" + title + "</b></div></div>", true);
		headlinePane.setLinkHandler(new ListenerEnlace(HelpBrowser.this), "isbue://ayuda/");
		contentPanel.add(headlinePane, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(ThemeManager.scale(10), ThemeManager.scale(5), ThemeManager.scale(0), ThemeManager.scale(5)), 0, 0));
	}

	/**
	 * Appends HTML as one or more rows: local assets are substituted first, then each <video>
	 * element becomes its own player row and the text around it becomes HtmlPane rows.
	 */
	private void addHtml(String html) {
		try {
			// The parsed DOM is used only to find src values; the substitution is done as text on
			// the original string, and if parsing fails the HTML is used unchanged.
			DOMParser parser = new DOMParser();
			parser.parse(new InputSource(new StringReader(html)));
			Document doc = parser.getDocument();
			html = replaceResources(doc.getElementsByTagName("img"), html);
			html = replaceResources(doc.getElementsByTagName("source"), html);
			html = replaceResources(doc.getElementsByTagName("audio"), html);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Split the HTML so that each <video> element becomes its own chunk
		Vector chunks = new Vector();
		// For example, "a<video src='x.mp4'></video>b" splits into "a", "<video
		// src='x.mp4'></video>" and "b"; a <video> tag with no closing tag is cut at its first
		// ">".
		while (html.contains("<video")) {
			int startIndex = html.indexOf("<video");
			int endIndex = html.indexOf(">", startIndex);
			// Text before the tag becomes a chunk only when something precedes it.
			if (startIndex > 0)
				chunks.add(html.substring(0, startIndex).trim());
			int innerEndIndex = html.indexOf("</video", endIndex);
			if (innerEndIndex == -1) {
				chunks.add(html.substring(startIndex, endIndex + 1).trim());
				html = html.substring(endIndex + 1).trim();
			} else {
				innerEndIndex = html.indexOf(">", innerEndIndex);
				chunks.add(html.substring(startIndex, innerEndIndex + 1).trim());
				html = html.substring(innerEndIndex + 1).trim();
			}
		}
		chunks.add(html);
		for (String chunk : (Vector<String>) chunks) {
			if (chunk.startsWith("<video")) {
				int srcStartIndex = chunk.indexOf("src=");
				if (srcStartIndex > -1) {
					// The character right after "src=" is taken as the quote, and the value runs
					// to its next occurrence, so src='x.mp4' gives x.mp4.
					int srcEndIndex = chunk.indexOf(chunk.charAt(srcStartIndex + 4), srcStartIndex + 5);
					if (srcEndIndex > -1) {
						String source = chunk.substring(srcStartIndex + 5, srcEndIndex);
						VideoPlayer videoPlayer = new VideoPlayer(source, false);
						videoPlayer.getPanel().setPreferredSize(new Dimension(ThemeManager.scale(800), ThemeManager.scale(450)));
						// The player goes into the inner panel of contentPanel but still uses the
						// shared rowIndex.
						contentPanel.getPanel().add(videoPlayer.getPanel(),
								new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
						// Playback starts on the event thread, and the player is kept in videos so
						// the next page load or closing the window can stop it.
						SwingUtilities.invokeLater(() -> videoPlayer.startPlayback());
						videos.add(videoPlayer);
					}
				}
			} else if (!chunk.trim().isEmpty()) {
				HtmlPane htmlPane = new HtmlPane("<div width='" + ThemeManager.scale(800) + "'>" + titlePrefix + chunk + "</div></div>", true);
				htmlPane.setLinkHandler(new ListenerVideoHtml(HelpBrowser.this), "isbue://ayuda/");
				contentPanel.add(htmlPane, new GridBagConstraints(0, rowIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
		}
	}

	// Replaces "ibnube://" sources with file URLs of the locally stored assets
	private String replaceResources(NodeList nodes, String html) {
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			String path = null;
			Node attributeNode = null;
			for (int j = 0; j < attributes.getLength(); j++) {
				Node attributeNode2 = attributes.item(j);
				if (attributeNode2.getNodeName().equals("src")) {
					path = attributeNode2.getNodeValue();
					attributeNode = attributeNode2;
					break;
				}
			}
			File asset = path != null && attributeNode != null && path.startsWith("ibnube://") ? DocsApiClient.downloadAsset(path.substring(9)) : null;
			if (asset != null)
				html = html.replace(path, "file:///"
						+ StringEscapeUtils.escapeHtml4(asset.getAbsolutePath().replace("\\", "/")));
		}
		return html;
	}

	/**
	 * Opens the topic a help link names, given without its "isbue://ayuda/" prefix: "id=<code>"
	 * by its code, the references "t.", "p." and "c." by reference.
	 */
	void openLink(String link) {
		// Links may arrive with or without the prefix; both forms end up the same.
		if (link.startsWith("isbue://ayuda/"))
			link = link.substring("isbue://ayuda/".length());
		// "id=" links are parsed as numbers after trimming, so a non-numeric id throws
		// NumberFormatException; an empty link does nothing.
		if (link.startsWith("id="))
			loadTopic(Integer.parseInt(link.substring(3).trim()));
		else if (!link.isEmpty())
			loadTopic(link);
	}

	/** Shows the search results page for text, as the search buttons do. */
	void search(String text) {
		// The -5 page reads searchText, so it has to be set before loadTopic runs.
		searchText = text;
		loadTopic(-5);
	}

	public WatermarkedPanel getPanel() {
		return mainPanel;
	}

	@Override
	public boolean permitirCerrar(boolean silencioso) {
		for (VideoPlayer video : (Vector<VideoPlayer>) videos) {
			video.stop();
		}
		return true;
	}
}
