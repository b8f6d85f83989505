/*
 * Builds an article query panel whose name field is watched by a background search thread. A
 * document listener marks the text as changed, and the thread parses it and fills selectedArticle,
 * the notes and the article editor. Both sides share one semaphore guarding the changed flag, and
 * close() ends the thread's loop. openArticleQuery shows the panel through Dialogs.acceptPanel and
 * closes the query once that call returns.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ArticleFormPanel;

import java.awt.event.ActionEvent;
import java.util.concurrent.Semaphore;

public class ArticleQueryDialog{
    LongValue selectedArticle = null;
    ArticleFormPanel panel;
    boolean changed = false;
    boolean closed = false;
    public ArticleQueryDialog(boolean standalone){
        Semaphore lock = new Semaphore(1);
        changed = false;
        closed = false;
        // Starting the thread before panel is assigned works because the thread only touches panel
        // after changed becomes true, and only the document listener registered below sets it.
        new ArticleSearchThread(this, "ConsultaArticulos", lock).start();
        // With standalone true both button actions are null. Otherwise one opens the detail view
        // of the selected article, and the other opens article control for it, or for id 0 when
        // nothing is selected. Each then closes the window holding the panel.
        panel = new ArticleFormPanel(
            standalone ? null : (ActionEvent event) -> {
                MenuActions.showEntityDetail(Articles.getInstance(), selectedArticle);
                MenuActions.closeWindow(panel.getPanel().getParent());
            },
            standalone ? null : (ActionEvent event) -> {
                if(selectedArticle != null) MenuActions.showArticleControlWith(0, selectedArticle);
                else MenuActions.showControlForArticleId(0);
                MenuActions.closeWindow(panel.getPanel().getParent());
            }
        );
        panel.nameField.resetKeyListeners();
        panel.nameField.addKeyListener7(new ArticleQueryKeyListener(this));
        panel.nameField.textField().getDocument().addDocumentListener(new ArticleQueryTextListener(this, lock));
    }
    public void close(){ closed = true; }
    public ArticleFormPanel getPanel(){ return panel; }
    public static void openArticleQuery(){
        ArticleQueryDialog query = new ArticleQueryDialog(false);
        Dialogs.acceptPanel(query.getPanel(), Messages.format("consultaDe1", new String[]{Messages.get("articulos")}));
        // Setting closed lets ArticleSearchThread leave its loop; without this call the thread
        // keeps checking every 100 ms.
        query.close();
    }
    /** Opens the article query from the menu (Artículos › Consulta), as openArticleQuery does. */
    public static void open(){
        openArticleQuery();
    }
}
