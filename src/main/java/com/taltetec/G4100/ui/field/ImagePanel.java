/*
 * Holds one image, tracked by mode as empty, already stored (known by a LongValue key), or chosen
 * but not yet stored. setValue2 picks the mode from the kind of value it is given. For a pending
 * image, getValue first inserts it into the Images table through DatabaseSession and then switches
 * to stored mode, so a later call inserts nothing. The insert and paste methods get an image from
 * a file dialog, a picker, a web search, a generator or the clipboard, then call setValue. All
 * except the picker pass the image through a resize dialog sized by the ancho_imagenes and
 * alto_imagenes settings.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.imagegen.ImageGenerator;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageEditorPanel;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Clase para ingresar una imagen, que primero la archiva y devuelve un puntero, y a partir de ahora se usa el puntero
 */
public class ImagePanel extends BaseField implements AnswerHolder {
	// 0 = sin imagen, 1 = imagen ya archivada (answerRef), 2 = imagen pendiente de archivar (selectedImage)
	int mode=0;
	/**
	 * Key of the stored image; meaningful only in mode 1.
	 */
	LongValue answerRef;
	/**
	 * Image waiting to be stored; meaningful only in mode 2.
	 */
	ImageValue selectedImage;
	/**
	 * Null when the no-argument constructor is used. When it is set, its header gates the insert
	 * methods and, if positive, supplies the search text for web and archive picks.
	 */
	DataSource session;
	
	public ImagePanel (FilterCondition basicFilter, DataSource session) {
		super (basicFilter, new ImageEditorPanel ());
		
		getModel().setSource(this);
		this.session=session;
	}
	
	public ImagePanel () {
		super ((FilterCondition) null, new ImageEditorPanel ());

		getModel().setSource(this);
	}
	
	public ImageEditorPanel getModel() {
		return (ImageEditorPanel) super.getComponent();
	}
	
	@Override
	public void clear () {
		// Only blanks the displayed image. The mode and the stored key or pending image are
		// unchanged, so getValue still returns them.
		getModel().setImage((ImageValue) null);
	}
	
	@Override
	public void setValue2(Value value) {
		if (value instanceof ImageValue) {
			getModel().setImage((ImageValue) value);
			mode=2;
			selectedImage=(ImageValue) value;
		} else if (value instanceof LabelValue) {
			getModel().setImage(((LabelValue) value).data);
			
			if (((LabelValue) value).key.longValue() > 0) {
				mode=1;
				answerRef=((LabelValue) value).key;
			} else if (((LabelValue) value).data!=null) {
				mode=2;
				selectedImage=((LabelValue) value).data;
			} else {
				mode=0;
			}
		} else {
			getModel().setImage((ImageValue) null);
			mode=0;
		}
	}

	@Override
	public Value getValue() {
		// An empty field yields key 0. A pending image is inserted as a record using the Images
		// table's first field and the image, and the returned key is kept. Switching to mode 1
		// makes later calls return that key without another insert.
		switch (mode) {
			default:
			case 0:
				return new LongValue(0L);
			case 1:
				return answerRef;
			case 2:
				Vector numerationList=new Vector();
				Vector imageVector=new Vector();
				
				numerationList.add(Images.getInstance().getField(0));
				imageVector.add(selectedImage);
				answerRef=DatabaseSession.getInstance().insertRecord(Images.getInstance(), numerationList, imageVector, true);
				mode=1;
				
				return answerRef;
		}
	}
	
	/**
	 * Covers the same three cases without touching the database. A pending image is reported with
	 * key 0 and its data; a stored one with its key and the image currently shown.
	 */
	public LabelValue snapshot() {
		switch (mode) {
			default:
			case 0:
				return new LabelValue (new LongValue(0L), null);
			case 1:
				return new LabelValue (answerRef, getModel().getImage());
			case 2:
				return new LabelValue (new LongValue(0L), selectedImage);
		}
	}

	@Override
	public void reset() {
	}
	
	@Override
	public void addFocusListener (FocusListener listener) {
	}

	@Override
	public void addKeyListener (KeyListener listener) {
		
	}


	@Override
	public void attachListeners() {
		
	}
	

	@Override
	public void insertCapturedImage() {
		// Every insert method shares this guard: it runs when there is no session, or when the
		// session's header is not null.
		if (session==null || session.getHeader()!=null) {
			ImageValue imageValue=FileDialogs.openDocument();
			
			if (imageValue!=null) {
				// A null result from the resize dialog leaves the field unchanged.
				imageValue=ImageResizer.resizeImageWithDialog(imageValue, ((Integer) ValueCache.getByName("ancho_imagenes").getValue()).intValue(), ((Integer) ValueCache.getByName("alto_imagenes").getValue()).intValue(), false, null, -1, false);
			
				if (imageValue!=null) {
					setValue(imageValue);
				}
			}
		}
	}

	@Override
	public void insertFromPicker() {
		if (session==null || session.getHeader()!=null) {
			LabelValue label=ImageResizer.showImagePicker();

			if (label!=null) {
				setValue(label);	
			}
		}
	}
	

	@Override
	public void insertFromSource() {
		if (session==null || session.getHeader()!=null) {
			Vector respuesta;
			String filterString="";
			
			// With a positive header, the footer's selected item is queried for that header, and
			// the first value's text becomes the search text. Otherwise the search starts empty.
			if (session!=null && session.getHeader().longValue()>0) {
				Vector condVec=new Vector();
				condVec.add(new FilterCondition (session.getFooter().getSelectedItem()));
				respuesta=DatabaseSession.getInstance().queryValues(session.getFooter(), condVec, session.getHeader());
				
				filterString=((Value) respuesta.firstElement()).asText();
			}
			
			ImageValue imageValue=WebSearch.pickAddress(filterString);
			
			if (imageValue!=null) {
				imageValue=ImageResizer.resizeImageWithDialog(imageValue, ((Integer) ValueCache.getByName("ancho_imagenes").getValue()).intValue(), ((Integer) ValueCache.getByName("alto_imagenes").getValue()).intValue(), false, null, -1, false);

				if (imageValue!=null) {
					setValue(imageValue);
				}
			}
		}
	}
	

	@Override
	public void insertFromArchive () {
		if (session==null || session.getHeader()!=null) {
			Vector respuesta;
			String filterString="";
			
			// The search text is built the same way as in insertFromSource.
			if (session!=null && session.getHeader().longValue()>0) {
				Vector condVec=new Vector();
				condVec.add(new FilterCondition (session.getFooter().getSelectedItem()));
				respuesta=DatabaseSession.getInstance().queryValues(session.getFooter(), condVec, session.getHeader());
				
				filterString=((Value) respuesta.firstElement()).asText();
			}
			
			ImageValue imageValue=ImageGenerator.pickImage(filterString);
			
			if (imageValue!=null) {
				imageValue=ImageResizer.resizeImageWithDialog(imageValue, ((Integer) ValueCache.getByName("ancho_imagenes").getValue()).intValue(), ((Integer) ValueCache.getByName("alto_imagenes").getValue()).intValue(), false, null, -1, false);
				
				if (imageValue!=null) {
					setValue(imageValue);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void pasteFromClipboard() {
		if (session==null || session.getHeader()!=null) {
			ImageValue insertedImage=null;
			// Clipboard image data is written to a temporary PNG and read back through
			// FileDialogs, so it becomes a document value like a chosen file. A file list is
			// accepted only when it holds exactly one file. Failures are printed and insert
			// nothing.
			Transferable contenido=Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            	
			if (contenido!=null) {
				if (contenido.isDataFlavorSupported (DataFlavor.imageFlavor)) {
					try {
						insertedImage=new ImageValue(new ImageIcon((java.awt.Image) contenido.getTransferData (DataFlavor.imageFlavor)));
						insertedImage=FileDialogs.parseDocument(FileDialogs.createTempFromDocument("img", ".png", insertedImage));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (contenido.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					try {
						java.util.List<java.io.File> files=(java.util.List<java.io.File>) contenido.getTransferData (DataFlavor.javaFileListFlavor);
        					
						if (files.size()==1) {
							insertedImage=FileDialogs.parseDocument(files.get(0));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			if (insertedImage!=null) {
				insertedImage=ImageResizer.resizeImageWithDialog(insertedImage, ((Integer) ValueCache.getByName("ancho_imagenes").getValue()).intValue(), ((Integer) ValueCache.getByName("alto_imagenes").getValue()).intValue(), false, null, -1, false);

				if (insertedImage!=null) {
					setValue(insertedImage);
				}
			}
		}
	}


	@Override
	public ComponentPanel getComponent() {
		return getModel();
	}

    @Override
    public void clearAnswer() {
        // Empties the field by setting a null value.
        setValue((Value) null);
    }

	/** BaseField's names for clear, setValue and the listener methods above. */
	@Override
	public void clear2() {
		clear();
	}

	@Override
	public void addFocusListener2(FocusListener listener) {
		addFocusListener(listener);
	}

	@Override
	public void addKeyListener2(KeyListener listener) {
		addKeyListener(listener);
	}

	/** The image editor widget laid out in forms: other name of getModel. */
	public ImageEditorPanel getControl() {
		return getModel();
	}

	/** Shows the stored image given (a plan's background), as setValue does. */
	public void select(LabelValue image) {
		setValue(image);
	}

	/** The image chosen, with its stored key: other name of snapshot. */
	public LabelValue getSelected() {
		return snapshot();
	}
}
