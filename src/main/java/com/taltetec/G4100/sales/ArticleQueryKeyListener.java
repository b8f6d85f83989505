/*
 * Key handling for the article query's name field: releasing a key whose character is 29 appends
 * "~" to the text, and releasing Enter selects the whole text.
 */
package com.taltetec.G4100.sales;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ArticleQueryKeyListener extends KeyAdapter{
    final ArticleQueryDialog dialog;
    ArticleQueryKeyListener(ArticleQueryDialog dialog){
        this.dialog = dialog;
    }
    public void keyReleased(KeyEvent event){
        if(event.getKeyChar() == 29){
            dialog.panel.nameField.textField().setText(dialog.panel.nameField.getText5() + "~");
        }else if(event.getKeyCode() == KeyEvent.VK_ENTER){
            dialog.panel.nameField.selectAll2();
        }
    }
}
