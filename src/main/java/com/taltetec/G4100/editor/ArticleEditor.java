package com.taltetec.G4100.editor;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.RowLoader;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentImages;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.TextHtmlEditorPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.io.File;
import java.net.URI;
import java.util.Vector;

import javax.swing.JOptionPane;

// Editor de texto o HTML del elemento seleccionado; al guardar, las imágenes locales
// del HTML se registran, se enlazan con el elemento y se sustituyen por referencias ibimg://
public class ArticleEditor extends TicketLinesBase {
	TextHtmlEditorPanel htmlEditor;
	RowLoader contentSync;
	LongValue currentItem=null;
	ContextMenu editorPanel;
	public ArticleEditor(Section ticket, ContextMenu editorPanel) {
		contentSync=new RowLoader(ticket,this);
		htmlEditor=new TextHtmlEditorPanel(this,contentSync.getModel());
		this.editorPanel=editorPanel;
		this.ticket=ticket;
	}
	/**
	 * A null item reloads through refresh(), and any other item loads its rows. The editor is
	 * cleared in both cases, and the method always returns true.
	 */
	public boolean selectItem(LongValue newItem, int itemTag) {
			if (newItem==null) contentSync.refresh();
			else contentSync.loadRows(newItem);
			htmlEditor.clear();
			currentItem=newItem;
			return true;
	}
	/**
	 * Saves only when there is non-blank text and a current item. It always returns true.
	 */
	public @Override boolean canSave() {
		if (isEditable()&&currentItem!=null) {
			saveContent(currentItem);
			SpeechUtil.playSound("ok.wav");
			canMove(currentItem);
		}
		return true;
	}
	/**
	 * Asks for confirmation only when there is unsaved text for an item. Otherwise it clears the
	 * editor and returns true.
	 */
	public @Override boolean canCancel() {
		if (isEditable()&&currentItem!=null) {
			if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar"))==JOptionPane.YES_OPTION) {
				htmlEditor.clear();
				return true;
			} else return false;
		} else {
			htmlEditor.clear();
			return true;			
		}
	}
	private void saveContent(LongValue newItem) {
		File f;
		LongValue l;
		String t=htmlEditor.readText();
		if (htmlEditor.isHtmlMode()) {
			String ll=t.toLowerCase();
			// Tags are searched in the lowercase copy, but the value is read from the original
			// text, so that the case of paths and quotes is kept.
			int ii=ll.indexOf("<img"),jj,i2,q;
			while (ii>-1) {
				jj=ll.indexOf(">",ii);
				i2=ll.indexOf(" src=",ii);
				// solo si el atributo src pertenece a esta etiqueta
				if (i2>-1&&i2<jj) {
					// el valor termina en la siguiente aparición del carácter que lo abre
					q=t.indexOf(t.charAt(i2+5),i2+5+1);
					// i2+5 is the opening quote, so the value runs from i2+6 up to q. Backslashes
					// become slashes before URI parsing.
					String src=t.substring(i2+5+1,q).replace("\\","/");
					try {
						URI uri=new URI(TextUtils.unescapeHtml(src));
						f=new File(uri.getPath());
						// A src that points to no existing file is left untouched.
						if (!f.exists()) f=null;
						if (f!=null) {
							// guardar la imagen y enlazarla con el elemento
							l=ImageResizer.createImageRecord(DatabaseSession.getInstance(),FileDialogs.parseDocument(f));
							Vector<Field> items=new Vector<Field>();
							items.add(IncidentImages.getInstance().getItem(0));
							items.add(IncidentImages.getInstance().getItem(2));
							Vector<Value> values=new Vector<Value>();
							values.add(newItem);
							values.add(l);
							// Links the item (field 0) with the new image record (field 2).
							DatabaseSession.getInstance().firstRecord(IncidentImages.getInstance(),items,values,false);
							// sustituir la ruta del archivo por la referencia de la imagen guardada
							t=t.substring(0,i2+5+1)+"ibimg://"+l.getId()+t.substring(q);
							// The lowercase copy is rebuilt so that its offsets match the changed
							// text. The search goes on after the current "<img".
							ll=t.toLowerCase();
						}
					} catch (Exception e) { e.printStackTrace(); }
				}
				ii=ll.indexOf("<img",ii+4);
			}
		}
		Vector<Field> items=new Vector<Field>();
		items.add(ticket.getItem(0));
		items.add(ticket.getItem(2));
		items.add(ticket.getItem(3));
		Vector<Value> values=new Vector<Value>();
		values.add(newItem);
		values.add(Aplicacion.connectionState.getUser());
		values.add(new TextValue(t));
		// Stores item, current user and final text in fields 0, 2 and 3, in the same order as
		// items.
		DatabaseSession.getInstance().firstRecord(ticket,items,values,false);
	}
	public @Override WatermarkedPanel createUpdateTask() { return htmlEditor; }
	/**
	 * Blank or whitespace-only text counts as not editable, so nothing is saved or confirmed.
	 */
	public @Override boolean isEditable() { return htmlEditor.readText().trim().length()>0; }
	public @Override Section getTicket() { return ticket;	}
	public @Override FilterCondition getSelection() { return new FilterCondition(ticket.getItem(0)); }
	public @Override void refresh() { applyText((String)null); }
	// descarta los cambios pendientes (previa confirmación) y pasa a edición, añadiendo el texto indicado
	public void applyText(String s) {
		if (canCancel()) {
			editorPanel.save();
			if (currentItem!=null) {
				htmlEditor.setEditMode(true);
				if (s!=null) htmlEditor.appendText(s);
			}
		}
	}

	/** Loads the lines of the given record (TicketLinesBase.loadLines), as selectItem does. */
	@Override
	public boolean loadLines(LongValue lineId, int index) {
		return selectItem(lineId, index);
	}
}
