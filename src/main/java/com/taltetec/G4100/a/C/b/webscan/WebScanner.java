/*
 * Crawls a site from a base URL with SpiderThread workers sharing one UrlQueue, which is saved to
 * and restored from webscanner.dat in dataDir. Each worker takes an address and calls parsePage,
 * which downloads and parses the HTML, hands the DOM to the listener and enqueues every linked
 * address within the base URL. activeThreads counts busy workers; the worker that drops it to zero
 * with an empty queue clears running, which ends every worker's loop.
 */
package com.taltetec.G4100.a.C.b.webscan;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebScanner {
  UrlQueue urlQueue=null;
  File dataDir;
  volatile boolean running=false;
  int activeThreads=0;
  PointHandler listener;
  
  public WebScanner(File dataDir, PointHandler listener) {
    this.dataDir=dataDir;
    this.listener=listener;
    
    File file=new File(dataDir.getAbsolutePath()+"/webscanner.dat");
    if(file.exists()) {
      try {
        ObjectInputStream ois=new ObjectInputStream(new FileInputStream(file));
        urlQueue=(UrlQueue)ois.readObject();
        ois.close();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    
    // Reached when no saved file exists or it failed to load; the user then types the base URL,
    // which is trimmed.
    if(urlQueue==null) {
      TextFieldPanel panel=new TextFieldPanel(100);
      Dialogs.showPanel(panel, Messages.get("url"));
      urlQueue=new UrlQueue(panel.getText5().trim());
    }
  }
  
  public void start2(HelpLabel[] progressBars, int cantidad) {
    if(running || activeThreads>0) return;
    running=true;
    // Raised before any thread starts, because each SpiderThread begins counted as busy and
    // decrements on going idle; counting later could let the count reach zero early.
    activeThreads+=cantidad;
    
    for(int i=0;i<cantidad;i++) (new SpiderThread(this, "Spider "+i, progressBars, i)).start();
  }
  
  final synchronized void threadFinished() { activeThreads--; }
  final synchronized void threadStarted() { activeThreads++; }

  public void stop() {
    running=false;
  }
  
  public void save() {
    try {
      File file=new File(dataDir.getAbsolutePath()+"/webscanner.dat");
      ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(file));
      
      // Locks the same monitor UrlQueue's synchronized methods use, so workers cannot add or take
      // addresses while it is written.
      synchronized(urlQueue) { oos.writeObject(urlQueue); }
      
      oos.close();
    } catch(IOException e) {
      e.printStackTrace();
    }
  }
  
  public int getVisitedCount() { return(urlQueue.getSeenCount()); }
  
  public int getPendingCount() { return(urlQueue.getPendingCount()); }
  
  public int getActiveThreads() { return(activeThreads); }
  
  public boolean isRunning() { return(running); }
  
  final void parsePage(String address) {
    
    try {
      String html=HttpConnector.getText(address, 10000);
      
      DOMParser parser=new DOMParser();
      parser.parse(new InputSource(new StringReader(html)));
      Document doc=parser.getDocument();
      
      listener.handle(doc, null);
      
      NodeList anchors=doc.getElementsByTagName("a");
      
      for(int i=0;i<anchors.getLength();i++) {
        Node node=anchors.item(i);
        if(node instanceof Element) {
          Element anchor=(Element)node;
          String href=anchor.getAttribute("href");
          
          try {
          // Relative links resolve against the page address, e.g. href c.html on /a/b.html gives
          // /a/c.html; a missing href is empty and resolves to the page itself, which the queue
          // already holds.
          URL url=new URL(new URL(address), href);
          
          urlQueue.add(url.toString());
          
          } catch(Exception ex) {
            //MALFORMED, DO NOT ADD
          }
          
        }
      }
    } catch(Exception e) {
      // A failed download or parse is only logged; the address stays seen, so it is not queued
      // again.
      e.printStackTrace();
    }
    
  }
  
}
