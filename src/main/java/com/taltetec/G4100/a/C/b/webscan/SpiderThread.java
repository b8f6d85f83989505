package com.taltetec.G4100.a.C.b.webscan;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;

import javax.swing.SwingUtilities;

/**
 * Worker that keeps taking addresses until scanner.running is cleared.
 */
class SpiderThread extends Thread {
  final HelpLabel[] listeners;
  final int index;
  final WebScanner scanner;
  
  SpiderThread(WebScanner scanner, String name, HelpLabel[] listeners, int index) {
    super(name);
    this.scanner=scanner;
    this.listeners=listeners;
    this.index=index;
  }
  
  @Override
  public void run() {
    // True while this thread counts in activeThreads, so it is counted at most once.
    boolean doitingLasta=true;
    while(scanner.running) {
      String address;
      // Taking an address and counting this thread again are one step under the scanner's lock,
      // so the last busy thread cannot read zero while a taken page is not yet counted.
      synchronized(scanner) {
        address=scanner.urlQueue.next();
        // Work appeared after idling, so count this thread again.
        if(address!=null && !doitingLasta) {
          doitingLasta=true;
          scanner.threadStarted();
        }
      }
      
      if(address==null) { //NOTHING TO PARSE
        if(doitingLasta) {
          doitingLasta=false;
          scanner.threadFinished();
          // When the last thread goes idle no one can queue more links, so the run ends.
          if(scanner.activeThreads == 0) scanner.running=false;
        }
        
        try { //THREAD IDLE DONT HOG CPU
          Thread.sleep(100);
        } catch(InterruptedException ie) { ie.printStackTrace(); }
        
        continue;
      }

      final String message=address;
      final HelpLabel[] myListeners=listeners;
      final int myIndex=index;
      
      //STATUS
      SwingUtilities.invokeLater(()->myListeners[myIndex].setText3(message));
      
      scanner.parsePage(address);
    }
    
    // Decrement only if still counted, keeping the total consistent.
    if(doitingLasta) scanner.threadFinished();
    final HelpLabel[] myListeners=listeners;
    final int myIndex=index;
    SwingUtilities.invokeLater(()->myListeners[myIndex].setText3(Messages.get("preparado").toUpperCase()));
  }
}
