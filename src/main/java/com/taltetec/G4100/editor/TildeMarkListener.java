package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeMarkListener extends KeyAdapter
{
    TildeMarkListener(PurchaseLineEditor f)
    {
        form=f;
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // the group separator character is appended to the text as '~'
        if (e.getKeyChar()==(char)29)
        {
            // The current text is written back with one '~' added for each separator typed.
            form.formPanel.inputField.textArea().setText(form.formPanel.inputField.getText()+"~");
        }
    }

    final PurchaseLineEditor form;
}
