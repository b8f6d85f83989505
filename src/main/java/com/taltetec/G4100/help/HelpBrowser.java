/*
 * Embeds a JavaFX web view in a Swing panel to show help pages, and turns special in-page links
 * into further help requests. The constructor builds the Swing container and, when a title is
 * given, opens a desktop frame whose close callback blanks the page and notifies the optional
 * listener. Page creation and loading are queued on the JavaFX thread. `clear` and `showHtml` are
 * queued on that same thread after the constructor's task, so `webView` already exists when they
 * run. After each successful load, every anchor gets a click handler that sends matching links to
 * `MenuActions`.
 */
package com.taltetec.G4100.help;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class HelpBrowser {
    JFXPanel panel=new JFXPanel();
    public WatermarkedPanel container;
    public WebView webView;

    public HelpBrowser(String url) {
    	this(url, null, null, null);
    }

    public HelpBrowser(String url, String title, String subtitle, ActionListener listener) {
    	container=new WatermarkedPanel();
    	container.getPanel().setPreferredSize(new Dimension(800,600));
        container.setLayout2(new BorderLayout());
        container.getPanel().add(panel, BorderLayout.CENTER);
        
        if (title != null) {
        	// The close callback always returns true after blanking the page and firing the
        	// listener with a null event.
        	MainDesktopFrame.createFrame(container, title, subtitle, isCorrect -> {
	            clear();
	            if (listener != null)
	            	listener.actionPerformed(null);
	            return true;
            });
        }
        // `WebView` must be created on the JavaFX application thread, so the whole load step is
        // deferred there rather than run on the Swing caller's thread.
        Platform.runLater(() -> loadPage(url));
    }
    
    private void loadPage(String url) {
        webView = new WebView();
        Scene scene = new Scene(webView, 2000.0, 16000.0);
        panel.setScene(scene);
        panel.setVisible(true);
        WebEngine webEngine = webView.getEngine();
        webEngine.setJavaScriptEnabled(true);
        // A data URL carries the user style sheet inline, forcing the font family and a 12pt size
        // on every loaded page.
        webEngine.setUserStyleSheetLocation("data:,body { font-family:Open Sans; font-size:12pt; }");
        // The state listener fires on every load, so each newly loaded document gets its own link
        // handlers once its state reaches SUCCEEDED.
        webEngine.getLoadWorker().stateProperty().addListener((observableValue, state, state2) -> {
            if (state2 == Worker.State.SUCCEEDED) {
                // Add listener to process help links
            	EventListener eventListener=event -> {
            		// Retrieve the href attribute of the html link
                    String string = ((Element)event.getTarget()).getAttribute("href");
                    if (string.startsWith("isbue://ayuda/")) {
                    	if (string.startsWith("isbue://ayuda/id="))
                    		MenuActions.showHelpForTopic(Integer.parseInt(string.substring("isbue://ayuda/id=".length())));
                    	else
                    		MenuActions.showHelpForText(string.substring("isbue://ayuda/".length()));
                    }
                };
                // Only anchors present in the document when loading succeeds get the handler.
                NodeList nodeList = webEngine.getDocument().getElementsByTagName("a");
                for (int i = 0; i < nodeList.getLength(); ++i)
                    ((EventTarget) nodeList.item(i)).addEventListener("click", eventListener, false);
            }
        });
        webEngine.load(url);
    }

    public void clear() {
        Platform.runLater(() -> webView.getEngine().load("about:blank"));
    }
    
    public void showHtml(String html) {
    	Platform.runLater(() -> webView.getEngine().loadContent(html));
    }
}
