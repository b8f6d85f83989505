/*
 * Runs the background loop of the article query. Until the dialog is closed, it checks the changed
 * flag under the shared semaphore and, when the flag is set, parses the name field text as a
 * barcode. A recognised article becomes selectedArticle. The parsed parts become labelled lines in
 * the notes area, and the editor shows or clears the article. Swing updates go through
 * invokeLater, and when nothing has changed the loop sleeps 100 ms.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.app.text.Messages;

import java.util.concurrent.Semaphore;
import javax.swing.SwingUtilities;

class ArticleSearchThread extends Thread{
    final Semaphore lock;
    final ArticleQueryDialog dialog;
    ArticleSearchThread(ArticleQueryDialog dialog, String name, Semaphore lock){
        super(name);
        this.dialog = dialog;
        this.lock = lock;
    }
    public void run(){
        while(!dialog.closed){
            try{
                lock.acquire();
                if(dialog.changed){
                    // Clearing the flag and releasing the lock before the parse keeps the text
                    // listener from waiting. Any edit made during the parse sets the flag again
                    // and causes one more pass with the newer text.
                    dialog.changed = false;
                    lock.release();
                    ProfileSettings header = ArticleLookup.parseBarcode(dialog.panel.nameField.getText5());
                    if(header.header != null){
                        SwingUtilities.invokeLater(() -> {
                            // A text of exactly "+" is replaced by "=" followed by the found
                            // article's code; the text is read again on the event thread when this
                            // update runs.
                            if(dialog.panel.nameField.getText5().equals("+")){
                                dialog.panel.nameField.setText7("=" + header.header.getCode().toDisplayString());
                            }
                        });
                        dialog.selectedArticle = header.header.getIdValue();
                    }else{
                        dialog.selectedArticle = null;
                    }
                    // Each part that is present adds one "label: value" line ending in a newline.
                    // For example, with only an article title and a serial set, the notes show two
                    // lines.
                    String notes = "";
                    if(header.note != null) notes += Messages.get("tipo") + ": " + header.note + "\n";
                    if(header.title != null) notes += Messages.get("articulo") + ": " + header.title + "\n";
                    if(header.subtitle != null) notes += Messages.get("lote") + ": " + header.subtitle + "\n";
                    if(header.leftBorder != null) notes += Messages.get("fechaDeCaducidad") + ": " + header.leftBorder.toDisplayString() + "\n";
                    if(header.manufactureDate != null) notes += Messages.get("fechaDeFabricacion") + ": " + header.manufactureDate.toDisplayString() + "\n";
                    if(header.totalColumn != null) notes += Messages.get("precio") + ": " + header.totalColumn.toDisplayString() + "\n";
                    if(header.leftColumn != null) notes += Messages.get("cantidad") + ": " + header.leftColumn.toDisplayString() + "\n";
                    if(header.packageUnits != null) notes += Messages.get("unidades") + ": " + header.packageUnits.toDisplayString() + "\n";
                    if(header.footer != null) notes += Messages.get("serial") + ": " + header.footer + "\n";
                    final String shownNotes = notes;
                    SwingUtilities.invokeLater(() -> {
                        if(shownNotes.isEmpty()) dialog.panel.notes.clear();
                        else dialog.panel.notes.setText(shownNotes.substring(0, shownNotes.length() - 1));
                        if(dialog.selectedArticle != null) dialog.panel.editor.showArticle(dialog.selectedArticle);
                        else dialog.panel.editor.clearArticle();
                    });
                }else{
                    lock.release();
                    Thread.sleep(100);
                }
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }
}
