/*
 * Embeds a TinyMCE editor in a Swing panel through a JavaFX JFXPanel and WebView, and moves HTML
 * in and out with scripts run on the JavaFX thread. The constructor takes contentLock's one permit
 * and queues initWebView. When the page loads, onLoadStateChanged exposes this object as app and
 * runs tinymce.init. Its setup calls listo, which waits for the placeholder, clears it and returns
 * the permit. getHtml and setHtml take that permit, so they wait for readiness and run one at a
 * time.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

public class TinyMceEditor extends WatermarkedPanel implements HtmlEditor {
	private JFXPanel panel;
	private WebView webView;
	private WebEngine engine;
	/**
	 * Its one permit is held from construction until listo finishes, and by each getHtml or
	 * setHtml call until that call's script has run.
	 */
	private Semaphore contentLock;
	private Section settings;
	private boolean compactMode;
	private boolean allowMedia;
	/**
	 * Set by unload so that loading about:blank does not run the init script again.
	 */
	private boolean disposed = false;

	private PickerField variableSource;

	public TinyMceEditor() {
		this(null, false, false);
	}

	public TinyMceEditor(Section settings) {
		this(settings, false, false);
	}

	public TinyMceEditor(boolean compactMode) {
		this(null, compactMode, false);
	}

	public TinyMceEditor(boolean compactMode, boolean allowMedia) {
		this(null, compactMode, allowMedia);
	}

	public TinyMceEditor(Section settings, boolean compactMode, boolean allowMedia) {
		this.settings = settings;
		this.compactMode = compactMode;
		this.allowMedia = allowMedia;
		contentLock = new Semaphore(1);
		// Held until the editor has finished initialising (released in listo)
		try {
			// Acquiring a fresh one-permit semaphore never blocks here; holding the permit makes
			// getHtml and setHtml wait.
			contentLock.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (settings != null) {
			variableSource = new PickerField(settings, false, false, false);
		}
		// Creating a JFXPanel starts the JavaFX runtime, and the WebView must be built on its
		// thread, hence the runLater below.
		panel = new JFXPanel();
		getPanel().setPreferredSize(new Dimension(800, 600));
		setLayout2(new BorderLayout());
		getPanel().add(panel, BorderLayout.CENTER);
		Platform.runLater(this::initWebView);
	}

	private void initWebView() {
		webView = new WebView();
		engine = webView.getEngine();
		Scene scene = new Scene(webView, 2000, 16000);
		panel.setScene(scene);
		panel.setVisible(true);
		var extraCss = "";
		if (compactMode) {
			// Compact mode removes the border and fills the viewport; otherwise 20px of height is
			// left free.
			extraCss = ".tox.tox-tinymce {border:0; border-radius:0; height: 100vh !important;} body {margin:0;}";
		} else {
			extraCss = ".tox.tox-tinymce {height: calc(100vh - 20px) !important;}";
		}
        // getRGB gives an ARGB int, and substring(2) drops the alpha digits, so opaque white
        // ffffffff becomes ffffff. The textarea starts with the letter a, which listo waits for.
        var defaultContent = "<!DOCTYPE html><html><head><style>.tox-statusbar__branding, .tox-promotion"
			+"{display:none;} body { background-color:#"+Integer.toHexString(ThemeManager.fieldBackground.getRGB()).substring(2)+"; }"+extraCss+"</style>"
								 + "<script src='" + System.getProperty("g4100.editorServer", "https://cdn.example") + "/tinymce730/tinymce.min.js' referrerpolicy='origin'></script></head><body><textarea id='isbue_editor'>a" +
                                 "</textarea></body></html>";
		// Registered before loadContent so the SUCCEEDED state is not missed.
		engine.getLoadWorker().stateProperty().addListener((v, o, n) -> onLoadStateChanged(v, o, n));
		engine.loadContent(defaultContent);
	}

	private void onLoadStateChanged(ObservableValue v, Worker.State o, Worker.State n) {
		if (n == Worker.State.SUCCEEDED && !disposed) {
			var js = (JSObject) engine.executeScript("window");
			// Makes this object's public methods callable from page scripts as app.
			js.setMember("app", this);
			var varFilePicker = "";
			if (settings != null) {
				varFilePicker = "editor.ui.registry.addButton('variable', {icon: 'addtag',tooltip: '" + Messages.get("variable") + "',onAction: (_) => editor.insertContent(app.getVariable())});";
			}
			// extended_valid_elements keeps span elements with var and style attributes, so
			// inserted variables survive; allowMedia adds media pickers and buttons, and
			// compactMode hides the menubar and statusbar.
			var initEditor = "tinymce.init({" +
							 "selector: 'textarea',setup: function(editor){editor.on('init',app.listo());" + varFilePicker + "},"
							 + (settings != null ? "extended_valid_elements: '-span[var|style]'," : "") +
							 "language: 'es'," +
							 "file_picker_types: 'image" + (allowMedia ? " media" : "") + "'," +
							 "file_picker_callback: (cb, value, meta) => {if(meta.filetype=='image')cb(app.getImage());if(meta.filetype=='media')cb(app.getMedia());},"+
							 (compactMode ? "menubar: false,statusbar: false," : "") +
                             "plugins: 'media anchor autolink charmap codesample emoticons image link lists searchreplace table visualblocks wordcount "
                             + "checklist mediaembed casechange export formatpainter pageembed linkchecker a11ychecker tinymcespellchecker permanentpen "
                             + "powerpaste advtable advcode editimage tinycomments tableofcontents footnotes mergetags autocorrect typography inlinecss',"
                             + "toolbar: 'undo redo | blocks fontfamily fontsize | bold italic underline strikethrough | forecolor backcolor | link image"+(allowMedia ? " media" : "")+" codesample table mergetags | " +
                             "addcomment showcomments | spellcheckdialog a11ycheck typography | align lineheight | checklist numlist bullist indent outdent | " +
                             "emoticons charmap | removeformat" + (settings != null ? " | variable" : "") + "'});";
			engine.executeScript(initEditor);
		}
	}

	/**
	 * Works on a new thread because it waits for JavaFX tasks and would otherwise block the JavaFX
	 * thread.
	 */
	public void listo() {
		// Poll until the editor shows the placeholder content, then clear it and unlock the editor
		var working = new Semaphore(1);
		new Thread(() -> {
			do {
				try {
					working.acquire();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				Platform.runLater(() -> {
					try {
						// Errors are swallowed while the editor is not ready, so the loop simply
						// polls again.
						engine.executeScript("tinymce.get('isbue_editor').load()");
						content = (String) engine.executeScript("tinymce.get('isbue_editor').getContent();");
					} catch (Throwable e) {
					}
					working.release();
				});
				try {
					working.acquire();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				working.release();
			} while (! "<p>a</p>".equals(content));

			content = "";
			Platform.runLater(() -> {
				try {
					engine.executeScript("document.getElementById('isbue_editor').innerHTML = '';");
					engine.executeScript("tinymce.get('isbue_editor').load()");
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// This release first lets getHtml and setHtml proceed.
				contentLock.release();
			});
		}).start();
	}

	public String getImage() {
		var f = FileDialogs.pickOpenFileDefault();
		if (f != null) {
			return "file://" + f.getAbsolutePath().replace("\\", "/");
		}
		return "";
	}

	public String getVariable() {
		if (Dialogs.confirmPanel(variableSource.getContainer(), Messages.get("variable")) == 0) {
			// Builds a span with the chosen key in its var attribute and the label as text,
			// followed by a non-breaking space.
			return "<span var='" + variableSource.getSelected().getKey() + "' style='background-color:#FF9999;'>" + variableSource.getSelected().getLabel() + "</span>&#160;";
		}
		return "";
	}

	/**
	 * Written on the JavaFX thread and read by the waiting caller after the semaphore handshake.
	 */
	String content;

	@Override
	public String getHtml() {
		// Reset first so that a failed script returns an empty string.
		content = "";
		try {
			// Waits for initialisation and any pending setHtml; this must not run on the JavaFX
			// thread, which has to run the task this method waits for.
			contentLock.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Platform.runLater(() -> {
			try {
				content = (String) engine.executeScript("tinymce.get('isbue_editor').getContent();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			contentLock.release();
		});
		try {
			// Blocks until the queued task has read content and released the permit; the following
			// release frees it for the next caller.
			contentLock.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		contentLock.release();
		return content;
	}

	@Override
	public void setHtml(String html) {
		try {
			// The permit stays held until the queued script runs, so a later getHtml sees the new
			// content even though setHtml returns at once.
			contentLock.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Platform.runLater(() -> {
			try {
				// html is escaped for a single-quoted script string, put into the textarea, then
				// loaded into the editor.
				engine.executeScript("document.getElementById('isbue_editor').innerHTML = '" + TextUtils.escapeScriptString(html) + "';");
				engine.executeScript("tinymce.get('isbue_editor').load()");
			} catch (Exception e) {
				e.printStackTrace();
			}
			contentLock.release();
		});
	}

	/**
	 * The first focus call only schedules a retry one second later; later calls click at once.
	 */
	boolean firstAttempt = true;

	@Override
	public void focus() {
		try {
			Point p;
			try {
				p = panel.getLocationOnScreen();
			} catch (Exception exc) {
				// If the panel is not on screen, getLocationOnScreen throws and focus does
				// nothing.
				return;
			}
			if (firstAttempt) {
				firstAttempt = false;
				new Thread(() -> {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					focus();
				}).start();
				return;
			}
			// Click into the editor and move the caret to the start of the document
			var robot = new Robot();
			// The pointer position is saved so the pointer returns there after the click.
			var mouseAt = MouseInfo.getPointerInfo().getLocation();
			var size = panel.getSize();
			robot.mouseMove(p.x + size.width / 2, p.y + size.height / 2);
			robot.mousePress(InputEvent.BUTTON1_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_MASK);
			robot.mouseMove(mouseAt.x, mouseAt.y);
			// Meta+Up replaces Ctrl+Home when detectOsType returns 2.
			if (DeviceUtils.detectOsType() != 2) {
				robot.keyPress(KeyEvent.VK_CONTROL);
				robot.keyPress(KeyEvent.VK_HOME);
				robot.keyRelease(KeyEvent.VK_HOME);
				robot.keyRelease(KeyEvent.VK_CONTROL);
			} else {
				robot.keyPress(KeyEvent.VK_META);
				robot.keyPress(KeyEvent.VK_UP);
				robot.keyRelease(KeyEvent.VK_UP);
				robot.keyRelease(KeyEvent.VK_META);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unload() {
		Platform.runLater(() -> {
			// Set on the JavaFX thread before about:blank loads, so the resulting SUCCEEDED event
			// skips the init script.
			disposed = true;
			engine.load("about:blank");
		});
	}

}
