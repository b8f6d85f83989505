/*
 * Function-key handler for the purchase line editor that acts only once an article is loaded with
 * a positive id. F2, F3 or an unmodified F12 queries the purchase header and builds a label for
 * the article that goes into the extra field. F4 resolves that field's text to a lot and opens the
 * lot's record editor, while Shift+F4 shows the owner's lot popup instead.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

class AltFunctionKeyListener extends java.awt.event.KeyAdapter {

    final PurchaseLineEditor owner;

    AltFunctionKeyListener(PurchaseLineEditor owner){

        this.owner=owner;

    }

    public void keyReleased(java.awt.event.KeyEvent event)
    {
        if(owner.articleLoaded && (owner.currentArticleId != null && owner.currentArticleId.getValue5()>0)) {

            if (event.getKeyCode() == java.awt.event.KeyEvent.VK_F2 || event.getKeyCode() == java.awt.event.KeyEvent.VK_F3 || (event.getKeyCode() == java.awt.event.KeyEvent.VK_F12 && !event.isAltDown() && !event.isShiftDown() && !event.isControlDown())) {

                final java.util.Vector criteria=new java.util.Vector();

                criteria.add(new com.taltetec.G4100.filter.FilterCondition(((PurchaseDocumentLineTable)owner.ticket).getHeader().getField(7)));

                // Filters the document header table by its field 7 against the current line. Only
                // the first value returned is used, and firstElement requires the result to be
                // non-empty.
                final java.util.Vector result=DatabaseSession.getInstance().queryByAgent(((PurchaseDocumentLineTable)owner.ticket).getHeader(),criteria, owner.currentLine);

                // searchRunning marks the owner as searching only for the duration of the label
                // lookup.
                owner.searchRunning=true;

                final String source=com.taltetec.G4100.pricing.ArticleLookup.buildLabelWithMatch(owner.currentArticleId, event, (ReferenceValue) result.firstElement());

                owner.searchRunning=false;

                // A null label leaves the extra field's current text unchanged.
                if (source != null) {

                    owner.formPanel.extraField.setText(source);

                }

            }

            else {

                // Matches F4 without Shift whatever the Alt or Ctrl state. The lot is looked up
                // from the extra field's text, and only a lot with a positive id is opened.
                if (event.getKeyCode() == java.awt.event.KeyEvent.VK_F4 && !event.isShiftDown()) {

                    final LongValue blockValue = com.taltetec.G4100.pricing.ArticleLookup.findLotByUsage(owner.currentArticleId, owner.formPanel.extraField.getText(),false);

                    if (blockValue != null && blockValue.getValue5() > 0) {

                        com.taltetec.G4100.report.MenuActions.showRecordEditorFor(Lot.getInstance(), blockValue);

                    }

                }
                else
                    if( event.getKeyCode() == java.awt.event.KeyEvent.VK_F4 && event.isShiftDown())
                    {

                        // Shift+F4 repeats the same lot lookup but hands a positive result to the
                        // owner's popup rather than the record editor.
                        final LongValue blockValue = com.taltetec.G4100.pricing.ArticleLookup.findLotByUsage(owner.currentArticleId, owner.formPanel.extraField.getText(),false);

                        if (blockValue != null && blockValue.getValue5() > 0) {

                            owner.showLotPopup(blockValue);

                        }

                    }
            }

        }

    }

}
