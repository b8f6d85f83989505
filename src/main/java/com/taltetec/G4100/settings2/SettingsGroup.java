package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.util.Iterator;
import java.util.Vector;

/**
 * One page of the configuration screen (cache/ConfigurationPanel): a titled set of settings, the
 * tables whose records they affect and the default-table indexes it answers to. The static part is
 * the registry of every group of the session, built by SettingsGroupRegistry the first time it is
 * asked for and again by resetAll, so labels follow the session language.
 */
public abstract class SettingsGroup {

	/** Settings shown on the page, in display order. */
	public Vector keys = new Vector();
	/** Tables (sections) whose records these settings affect; the screen filters groups by them. */
	public Vector children = new Vector();
	/** Default-table indexes (Integer) this group is listed under. */
	public Vector defaultIds = new Vector();
	/** True when a change only takes effect after the program is restarted. */
	public boolean readOnly = false;
	/** Extra buttons shown under the page, such as one that opens a related table. */
	public Vector<ImageButton> dialogs = new Vector<ImageButton>();
	/** A table whose record editor is shown in place of the settings, or null. */
	public AttachmentBaseTable form = null;
	/** Number the group is found by (findById) and listed with. */
	public int id;
	/** Title of the page. */
	public String name;
	/** Help page text kept between showings; null until the screen first loads it. */
	public String description = null;

	/** The fixed groups in id order, and the four per-table lists; null until first built. */
	static Vector all;
	static Vector tableItems;
	static Vector detailItems;
	static Vector indexItems;
	static Vector linkItems;

	public SettingsGroup(String label, int id) {
		this.name = label;
		this.id = id;
	}

	/**
	 * Runs before the page is shown. Settings created after the session's startHandlers (the
	 * per-table ones) get their choices (panel or options) loaded here the first time.
	 */
	public void init() {
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			Object key = i.next();
			if (key instanceof AbstractListSetting && ((AbstractListSetting) key).panel == null) {
				((AbstractListSetting) key).apply();
			} else if (key instanceof AbstractSetting && ((AbstractSetting) key).options == null) {
				((AbstractSetting) key).apply();
			}
		}
	}

	/** Every fixed group, in id order. A copy, so callers may sort it. */
	public static synchronized Vector<SettingsGroup> getAll() {
		if (all == null) {
			all = SettingsGroupRegistry.createGroups();
		}
		return new Vector<SettingsGroup>(all);
	}

	/**
	 * The group with that id, or null. Ids from 10000 up are per-table groups (10000 formats,
	 * 20000 views, 30000 search fields, 40000 counters, plus the table's code), looked up in their
	 * own list, as the chat's "##conf##" links carry them.
	 */
	public static SettingsGroup findById(int id) {
		Vector<SettingsGroup> groups;
		if (id >= 40000) {
			groups = getLinkItems();
		} else if (id >= 30000) {
			groups = getIndexItems();
		} else if (id >= 20000) {
			groups = getDetailItems();
		} else if (id >= 10000) {
			groups = getTableItems();
		} else {
			groups = getAll();
		}
		for (SettingsGroup group : groups) {
			if (group.id == id) {
				return group;
			}
		}
		return null;
	}

	/** findById under the name some callers use. */
	public static SettingsGroup get(int id) {
		return findById(id);
	}

	/** Default print formats of each table (DefaultFormatsPanel). */
	public static synchronized Vector<SettingsGroup> getTableItems() {
		if (tableItems == null) {
			tableItems = SettingsGroupRegistry.createTableItems();
		}
		return new Vector<SettingsGroup>(tableItems);
	}

	/** Default views of each section (ViewDefaults). */
	public static synchronized Vector<SettingsGroup> getDetailItems() {
		if (detailItems == null) {
			detailItems = SettingsGroupRegistry.createDetailItems();
		}
		return new Vector<SettingsGroup>(detailItems);
	}

	/** Quick-search field of each table (SearchField). */
	public static synchronized Vector<SettingsGroup> getIndexItems() {
		if (indexItems == null) {
			indexItems = SettingsGroupRegistry.createIndexItems();
		}
		return new Vector<SettingsGroup>(indexItems);
	}

	/** Code counters of each table (CounterItemPanel). */
	public static synchronized Vector<SettingsGroup> getLinkItems() {
		if (linkItems == null) {
			linkItems = SettingsGroupRegistry.createLinkItems();
		}
		return new Vector<SettingsGroup>(linkItems);
	}

	/**
	 * Drops every group, so the next call builds them again with the session's current language,
	 * tables and settings. The counters' cached rows are dropped too.
	 */
	public static synchronized void resetAll() {
		all = null;
		tableItems = null;
		detailItems = null;
		indexItems = null;
		linkItems = null;
		CounterItemPanel.loadAll();
	}

}
