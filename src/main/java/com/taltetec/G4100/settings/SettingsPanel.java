/*
 * Keeps notes, as Style objects, in a note table and shows them on two AnnotationCanvas tabs, one
 * for global notes and one for the connected agent's. All state is static: the canvases are
 * created at class load and the tab panel on the first getMainPanel call. saveEntry inserts or
 * updates a note by its timestamp key, createEntry moves a note between global and agent
 * ownership, and reloadTables reads the visible notes back and splits them between the two
 * canvases by their deadline value.
 */
package com.taltetec.G4100.settings;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.style.Style;
import com.taltetec.G4100.tables.NoteTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.AnnotationCanvas;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

public class SettingsPanel {
	static WatermarkedPanel mainPanel;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	static boolean visible=false;
	
	static AnnotationCanvas agentCache;
	static AnnotationCanvas globalCache;
	
	static {
		// Created eagerly so reloadTables can fill them before the tab panel exists.
		agentCache = new AnnotationCanvas(true);
		globalCache = new AnnotationCanvas(false);
	}
	public static boolean getVisible() {
		return visible;
	}
	public static void setVisible(boolean newValue) {
		visible = newValue;
	}
	public static WatermarkedPanel getMainPanel() {
		// Built once; later calls return the same panel.
		if (mainPanel==null) {
			TabbedPanel tabs = new TabbedPanel();
			mainPanel = new WatermarkedPanel();
			mainPanel.setSize2(new Dimension(800, 600));
			mainPanel.setLayout2(new BorderLayout());
			mainPanel.addChild(tabs, BorderLayout.CENTER);
			tabs.addTab2(Messages.get("global"),globalCache);
			tabs.addTab2(Messages.get("agente"), agentCache);
		}
		return mainPanel;
	}
	/**
	 * Flips a stored note's owner column, field 5: a note with deadline 0 (global) gets the
	 * connected agent's key and any other gets 0, then both canvases are reloaded.
	 */
	public static void createEntry(Style note) {
		Vector columnList = new Vector();
		columnList.add(NoteTable.getNoteTable().getField(5));
		Vector values = new Vector();
		if (note.deadline==0) {
			values.add(Aplicacion.connectionState.getKey());
		}
		else {
			values.add(new LongValue(0L));
		}
		// The note's timestamp serves as the record key.
		DatabaseSession.getInstance().updateLinks(NoteTable.getNoteTable(), new LongValue(note.timestamp), columnList, values);
		reloadTables();
	}
	public static void saveEntry(Style note) {
		// A positive timestamp means the note already has a record, so only position, text and
		// colours are updated, and field 5 is left unchanged.
		if (note.timestamp>0) {
			Vector columnList = new Vector();
			columnList.add(NoteTable.getNoteTable().getField(0));
			columnList.add(NoteTable.getNoteTable().getField(1));
			// Field 4 takes the text and fields 2 and 3 take the background and foreground RGB
			// values, the same order reloadTables reads them in.
			columnList.add(NoteTable.getNoteTable().getField(4));
			columnList.add(NoteTable.getNoteTable().getField(2));
			columnList.add(NoteTable.getNoteTable().getField(3));
			Vector values = new Vector();
			values.add(new IntValue(note.left));
			values.add(new IntValue(note.top));
			values.add(new TextValue(note.text));
			values.add(new IntValue(note.background.getRGB()));
			values.add(new IntValue(note.foreground.getRGB()));
			DatabaseSession.getInstance().updateLinks(NoteTable.getNoteTable(), new LongValue(note.timestamp), columnList, values);
		}
		else {
			Vector columnList = new Vector();
			columnList.add(NoteTable.getNoteTable().getField(0));
			columnList.add(NoteTable.getNoteTable().getField(1));
			columnList.add(NoteTable.getNoteTable().getField(4));
			columnList.add(NoteTable.getNoteTable().getField(2));
			columnList.add(NoteTable.getNoteTable().getField(3));
			columnList.add(NoteTable.getNoteTable().getField(5));
			Vector values = new Vector();
			values.add(new IntValue(note.left));
			values.add(new IntValue(note.top));
			values.add(new TextValue(note.text));
			values.add(new IntValue(note.background.getRGB()));
			values.add(new IntValue(note.foreground.getRGB()));
			// New notes also store deadline in field 5, the column reloadTables uses to tell agent
			// notes from global ones.
			values.add(new LongValue(note.deadline));
			// The key returned for the new record becomes the timestamp, so the next save takes
			// the update branch.
			note.timestamp = DatabaseSession.getInstance().firstRecord(NoteTable.getNoteTable(), columnList, values, true).getValue5();
		}
	}
	public static void deleteEntry(Style note) {
		// Notes never stored (timestamp 0 or less) make no database call.
		if (note.timestamp>0) {
			DatabaseSession.getInstance().isLinked(NoteTable.getNoteTable(), new LongValue(note.timestamp));
		}
	}
	public static void reloadTables() {
		Vector agentNotes = new Vector();
		Vector globalNotes = new Vector();
		
		Vector columnList = new Vector();
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(0)));
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(1)));
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(4)));
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(2)));
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(3)));
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getField(5)));
		// Same field order as saveEntry plus the key, so result indices 0 to 6 map to left, top,
		// text, background, foreground, deadline and timestamp.
		columnList.add(new FilterCondition(NoteTable.getNoteTable().getKeyField()));
		// global notes (no agent) or notes of the connected agent
		Vector filterList = new Vector();
		filterList.add(new FilterNode(6));
		((FilterNode)filterList.lastElement()).children.add(new FilterNode(new FilterCondition(NoteTable.getNoteTable().getField(5)), new LongValue(0L)));
		((FilterNode)filterList.lastElement()).children.add(new FilterNode(new FilterCondition(NoteTable.getNoteTable().getField(5)), Aplicacion.connectionState.getKey()));
		Vector resultSet = DatabaseSession.getInstance().queryOrderedFull(NoteTable.getNoteTable(), columnList, filterList, 0, null, null, false);
		
		for (Vector resultRow:(Vector<Vector>)resultSet) {
			Style entry = new Style();
			entry.left = (Integer)((Value)resultRow.elementAt(0)).getValue();
			entry.top = (Integer)((Value)resultRow.elementAt(1)).getValue();
			entry.text = ((Value)resultRow.elementAt(2)).asText();
			entry.background = new Color(((IntValue)resultRow.elementAt(3)).getInteger());
			entry.foreground = new Color(((IntValue)resultRow.elementAt(4)).getInteger());
			entry.deadline = (Long)((Value)resultRow.elementAt(5)).getValue();
			entry.timestamp = (Long)((Value)resultRow.elementAt(6)).getValue();
			// A positive owner value sends the note to the agent canvas, 0 to the global one.
			if (entry.deadline>0) {
				agentNotes.add(entry);
			}
			else {
				globalNotes.add(entry);
			}
		}
		// Each canvas gets its items replaced and its component repainted so the change shows at
		// once.
		agentCache.setItems(agentNotes);
		agentCache.getComponent2().repaint();
		globalCache.setItems(globalNotes);
		globalCache.getComponent2().repaint();
	}
}
