/*
 * Sets the query dialog's changed flag on every insert, removal or attribute change in the name
 * field's document, so ArticleSearchThread reparses the text on its next pass.
 */
package com.taltetec.G4100.sales;

import java.util.concurrent.Semaphore;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ArticleQueryTextListener implements DocumentListener{
    final Semaphore lock;
    final ArticleQueryDialog dialog;
    ArticleQueryTextListener(ArticleQueryDialog dialog, Semaphore semaphore){
        this.dialog = dialog;
        lock = semaphore;
    }
    public void insertUpdate(DocumentEvent e){
        markChanged();
    }
    public void removeUpdate(DocumentEvent e){
        markChanged();
    }
    public void changedUpdate(DocumentEvent e){
        markChanged();
    }
    private void markChanged(){
        // The flag is written under the semaphore shared with the search thread, which reads and
        // clears it under the same lock.
        try{
            lock.acquire();
            dialog.changed = true;
            lock.release();
        }catch(Exception ex){ ex.printStackTrace(); }
    }
}
