/*
 * On an unshifted F2 key press, while the owning screen holds an article whose numeric id is above
 * zero, asks ArticleLookup for a lot label. The label is built from that article, a finish
 * reference computed through the shared database session, and the key event. Any non-null label is
 * written into the field; a null label leaves the field's text as it was.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ArticleLookupKeyListener extends KeyAdapter{
    final TextFieldPanel field;
    final PosScreen owner;
    ArticleLookupKeyListener(PosScreen owner, TextFieldPanel field){
        this.owner = owner;
        this.field = field;
    }
    public void keyPressed(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.VK_F2 && !event.isShiftDown()){
            if(owner.currentArticle != null && owner.currentArticle.getNumericId() > 0){
                if(event.getKeyCode() == KeyEvent.VK_F2 || event.getKeyCode() == KeyEvent.VK_F3 || (event.getKeyCode() == KeyEvent.VK_F12 && !event.isShiftDown())){
                    String promptText = ArticleLookup.buildLotLabel(owner.currentArticle, ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), owner.currentArticle), event);
                    if(promptText != null){
                        field.setText7(promptText);
                    }
                }
            }
        }
    }
}
