/*
 * Polls an ItemPicker every 300 ms and reruns its search whenever the table's text differs from
 * lastQuery. It stops once finished is set. An interrupt is printed and polling goes on.
 */
package com.taltetec.G4100.search;

class QueryWatcher extends Thread {
    final ItemPicker o;

    QueryWatcher(final ItemPicker osb, String s) {
        super(s);
        o = osb;
    }

    public void run() {
        while (!o.finished){
            if (!o.table.getText().equals(o.lastQuery)){
                o.lastQuery=o.table.getText();
                o.refreshResults(o.lastQuery);
            }
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
