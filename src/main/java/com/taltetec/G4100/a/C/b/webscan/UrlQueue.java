/*
 * Holds a crawl's pending addresses in first-in first-out order and admits only those starting
 * with the base URL. seen keeps every address ever accepted, so each is queued at most once even
 * after being taken. Every method locks the queue.
 */
package com.taltetec.G4100.a.C.b.webscan;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class UrlQueue implements Serializable {

  private Queue pending=new LinkedList();
  private HashSet seen=new HashSet();
  private String baseUrl;

  public UrlQueue(String baseUrl) {
    this.baseUrl=baseUrl;
    add(baseUrl);
  }

  public synchronized void add(String url) { //CHECK LOCAL ONLY
    if(!seen.contains(url) && url.startsWith(baseUrl)) {
      pending.add(url);
      seen.add(url);
    }
  }

  public synchronized String next() {
    if(!pending.isEmpty()) return((String)pending.remove());
    return(null);
  }

  public synchronized int getSeenCount() { return(seen.size()); }
  
  public synchronized int getPendingCount() { return(pending.size()); }
}
