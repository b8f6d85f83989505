package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.help.HelpBrowser;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.TinyMceEditor;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.commons.text.StringEscapeUtils;
import org.cyberneko.html.parsers.DOMParser;
import org.xml.sax.InputSource;

public class HtmlEditorPanel extends BaseField {
    /**
     * Stays null until the edit button is first pressed. Every other use checks for null, except
     * the reads in mode 1, which only the edit button can reach and only after creating it.
     */
    TinyMceEditor codeEditor=null;
    TextAreaPanel sourcePane;
    ToolBarPanel toolbar;
    HelpBrowser previewBrowser;
    /**
     * Maps a local file's absolute path to the storage reference it came from or was stored under,
     * so encodeLocalSources reuses that reference and does not store the same file twice.
     */
    HashMap tempFileMap=new HashMap();
    // 0 = vista previa, 1 = editor visual, 2 = codigo HTML
    int mode=0;

    /**
     * The last HTML given to setValue, with its sources already made local. Null means no value,
     * and then the edit and HTML buttons do nothing.
     */
    String htmlSource=null;

	public HtmlEditorPanel (FilterCondition cond) {
		super (cond, new WatermarkedPanel ());
		
		component.setLayout(new BorderLayout ());
		toolbar=new ToolBarPanel(1);
		sourcePane=new TextAreaPanel();
		
		ImageButton editBtn=new ImageButton("editar.png", ThemeManager.mediumSpacing);
		editBtn.setTooltip(Messages.get("editar"));
		// Loads the visual editor from the view that holds the newest text: the stored value when
		// coming from the preview, or the source pane when coming from mode 2. This way, edits
		// typed in the source pane carry over.
		editBtn.addActionListener(e -> {
			if (mode==1) return;
			if (htmlSource==null) return;

			if (codeEditor==null) {
				codeEditor=new TinyMceEditor(true,true);
			}

			if (mode==0) {
				codeEditor.setHtml(htmlSource);	
			} else {
				codeEditor.setHtml(sourcePane.getText());
			}
			
            switchMode(1);
		});
		
		ImageButton htmlBtn=new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);
		htmlBtn.setTooltip(Messages.format("editor1", new String[] {"HTML"}));
		// Fills the source pane from the stored value in preview mode, or from the visual editor
		// in mode 1, so switching between the two editors keeps unsaved changes.
		htmlBtn.addActionListener(e -> {
			if (mode==2) return;
			if (htmlSource==null) return;
			
			if (mode==0) {
				sourcePane.setText(htmlSource);
			} else {
				sourcePane.setText(codeEditor.getHtml());
			}
			
            switchMode(2);		
		});
		
		ImageButton viewBtn=new ImageButton ("ver.png", ThemeManager.mediumSpacing);
		viewBtn.setTooltip(Messages.get("ver"));
		// Writes the active view's HTML to a new temporary .html file, prefixed with a stylesheet
		// link and a script tag, and opens it with the system's handler. Nothing happens in
		// preview mode when no value has been set.
		viewBtn.addActionListener(e -> {
			String html=null;
				
			if (mode==1) {
				html=codeEditor.getHtml();
			} else if (mode==2) {	
				html=sourcePane.getText();
			} else if (htmlSource!=null) {
				html=htmlSource;
			}
			
			if (html!=null) {
                File temp=FileDialogs.createTempFile("web", ".html");
                FileDialogs.writeTextDefault(temp, "<link rel='stylesheet' type='text/css' href='https://assets.example/prism/prism.css'><script src='https://assets.example/prism/prism.js'></script>"+html);

                DeviceUtils.openFile(temp);				
			}
		});
		
		toolbar.addButton(editBtn);
		toolbar.addButton(htmlBtn);
		toolbar.addButton(viewBtn);
		
		previewBrowser=new HelpBrowser("about:blank");
		
		component.addChild(toolbar, "West");
		component.addChild(previewBrowser.container, "Center");
	}

    @Override
	public void clear () {
		if (codeEditor!=null) {
			codeEditor.setHtml("");
		}
		
		previewBrowser.showHtml("");
		tempFileMap.clear();
		htmlSource=null;

		switchMode(0);
	}
	
    @Override
	public void setValue (Value value) {
		String html=value.asText();
		
		// The DOM is built only to find the src attributes; replacements are made on the original
		// string, so the markup stays as written. If parsing fails, the error is printed and the
		// HTML is shown and stored as rewritten up to that point.
		try {
			DOMParser parser = new DOMParser();
    		parser.parse(new InputSource(new StringReader (html)));
    		org.w3c.dom.Document document = parser.getDocument();

    		html=restoreLocalSources(document.getElementsByTagName("img"), html);
    		html=restoreLocalSources(document.getElementsByTagName("source"), html);
    		html=restoreLocalSources(document.getElementsByTagName("audio"), html);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		previewBrowser.showHtml("<link rel='stylesheet' type='text/css' href='https://assets.example/prism/prism.css'><script src='https://assets.example/prism/prism.js'></script>"+html);
		
 		htmlSource=html;

		switchMode(0);		
	}


	// Reemplaza las referencias ibnube:// por archivos locales y recuerda el origen de cada uno
	private String restoreLocalSources (org.w3c.dom.NodeList listaRecursos, String html) {
		// For each element, only the first attribute named exactly src is examined.
		for (int i=0; i<listaRecursos.getLength(); i++) {
			org.w3c.dom.NamedNodeMap atributos=listaRecursos.item(i).getAttributes();
			org.w3c.dom.Node srcAttribute=null;
			String source=null;
			
			for (int j=0; j<atributos.getLength(); j++) {
				org.w3c.dom.Node item=atributos.item(j);
				
				if (item.getNodeName().equals("src")) {
					source=item.getNodeValue();
					srcAttribute=item;
					break;
				}
			}
			
			if (source!=null && srcAttribute!=null && source.startsWith("ibnube://")) {
				String ruta=source.substring(9);
				File archivo=FileStorage.fetchFile(ruta, "ibnube.dat");
				
				// Recording the pair lets encodeLocalSources turn this file back into the same
				// reference without storing it again.
				tempFileMap.put(archivo.getAbsolutePath(), ruta);
				// The replacement matches the whole src value, so every occurrence of the same src
				// changes. Backslashes become "/" and the path is HTML-escaped.
				html=html.replaceAll(Pattern.quote(source)+"(?=[\"'\\s>]|$)", Matcher.quoteReplacement("file://"+StringEscapeUtils.escapeHtml4(archivo.getAbsolutePath().replace("\\", "/"))));
			}
		}
		
		return html;
	}
	

	@Override
	public Value getValue() {
		String html;
		
		// Reads the active view, so unsaved text in either editor is included. In preview mode
		// this is htmlSource, which is null after clear.
		if (mode==1) {
			html=codeEditor.getHtml();
		} else if (mode==2) {
			html=sourcePane.getText();
		} else {
			html=htmlSource;
		}

		// The same DOM pass as in setValue, run in reverse.
		try {
			DOMParser parser = new DOMParser();
    		parser.parse(new InputSource(new StringReader (html)));
    		org.w3c.dom.Document document = parser.getDocument();

            html=encodeLocalSources(document.getElementsByTagName("img"), html);
    		html=encodeLocalSources(document.getElementsByTagName("source"), html);
    		html=encodeLocalSources(document.getElementsByTagName("audio"), html);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A cleared field (no source) has nothing to store; any other failure, such as a new file
			// that could not be stored, must not pass its local paths off as the value.
			if (html!=null) throw new RuntimeException(ex);
		}
		
		// After a clear, html is still null here and is wrapped as it is.
		return new TextValue (html);
	}
	

	// Reemplaza los archivos locales por referencias ibnube://, guardando los archivos nuevos
	private String encodeLocalSources (org.w3c.dom.NodeList listaRecursos, String html) {
		for (int i=0; i<listaRecursos.getLength(); i++) {
			org.w3c.dom.NamedNodeMap atributos=listaRecursos.item(i).getAttributes();
			org.w3c.dom.Node srcAttribute=null;
			String source=null;
			
			for (int j=0; j<atributos.getLength(); j++) {
				org.w3c.dom.Node item=atributos.item(j);
				
				if (item.getNodeName().equals("src")) {
					source=item.getNodeValue();
					srcAttribute=item;
					break;
				}
			}
			
			if (source!=null && srcAttribute!=null && source.startsWith("file://")) { 				
				File archivo=new File(source.substring(7));
				
				if (tempFileMap.containsKey(archivo.getAbsolutePath())==false) {
					String dataStr=FileStorage.storeFile(archivo);
					
					tempFileMap.put(archivo.getAbsolutePath(), dataStr);
				}
				
				// The DOM gives the unescaped attribute value. Escaping it again makes it match
				// the text that restoreLocalSources wrote, since that method HTML-escaped the path
				// before inserting it.
				html=html.replace(StringEscapeUtils.escapeHtml4(source), "ibnube://"+tempFileMap.get(archivo.getAbsolutePath()));
			}
		}
		
		return html;
	}

	
	@Override
	public void reset() {
		if (codeEditor!=null) {
			codeEditor.focus();
		}
	}

	@Override
	public void addFocusListener (FocusListener listener) {
		if (codeEditor!=null) {
			codeEditor.getComponent().addFocusListener(listener);
		}
	}


	@Override
	public void addKeyListener2(KeyListener listener) {
	}

	@Override
	public void attachListeners() {
	}
	
	@Override
	public void onDeactivate() {
		if (codeEditor!=null) {
			codeEditor.unload();
		}
		previewBrowser.clear();
	}

	/**
	 * Rebuilds the container only when the mode actually changes: the toolbar goes West and the
	 * chosen view goes Center. Leaving the preview blanks the browser. The UI refresh is queued
	 * with invokeLater so it runs after the children are swapped. Mode 1 assumes codeEditor is not
	 * null.
	 */
	private void switchMode (int newMode) {
		if (mode!=newMode) {
			component.removeAllChildren ();
			component.addChild(toolbar, "West");
			
			if (newMode==0) {
	    		component.addChild(previewBrowser.container, "Center");
	    	} else if (newMode==1) {
	    		component.addChild(codeEditor, "Center");
	    		
	    		previewBrowser.showHtml("");
	    	} else {
	    		component.addChild(sourcePane, "Center");
	    		
	    		previewBrowser.showHtml("");
	    	}

            SwingUtilities.invokeLater(() -> {
                component.getComponent2().updateUI();
            });
    	}
		
		mode=newMode;
    }

	/** BaseField's names for clear, setValue and the listener methods above. */
	@Override
	public void clear2() {
		clear();
	}

	@Override
	public void setValue2(Value value) {
		setValue(value);
	}

	@Override
	public void addFocusListener2(FocusListener listener) {
		addFocusListener(listener);
	}
}
