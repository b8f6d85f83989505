/*
 * Shows a popup over a text field with its own search box and up to ten suggestions.
 * showListSuggestions looks up a table or catalog, and showTextSuggestions looks up the values of
 * one field. Each method builds ten hidden labels with a bullet beside each, wires a document
 * listener that reruns the search on every edit plus a key listener for navigation, then shows the
 * popup and searches once for the default text. The static fields hold the current results and
 * highlight so the separate listener classes can read them. Each call resets them, so state is
 * kept for one popup at a time.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class SuggestionPopup {

    /**
     * Index of the highlighted suggestion, or -1 when there is none. Only this row's bullet is
     * shown.
     */
    public static int currentSuggestion;
    /**
     * Number of labels filled by the last search. Key navigation stays below it.
     */
    public static int visibleSuggestions;
    /**
     * Results of the list popup, read by SuggestionClickListener and SuggestionKeyListener.
     */
    public static Vector currentVec;
    /**
     * Results of the text popup, one value per row, read by ResultClickListener and
     * SearchKeyListener.
     */
    public static Vector lastItems;

    public static void showListSuggestions(final CatalogBase caller, final Vector filter, PointHandler acceptor
            , JTextField source, String defaultValue){
        // Reset before anything is built, so the new listeners never see state left by an earlier
        // popup.
        currentSuggestion =-1;
        visibleSuggestions =0;
        currentVec =new Vector();
        JPopupMenu popup=new JPopupMenu();
        TextFieldPanel text=new TextFieldPanel(20);
        WatermarkedPanel labels=new WatermarkedPanel();//lista con puros labels
        final Vector labelList=new Vector();
        final Vector bullets=new Vector();
        // Shows only the bullet at currentSuggestion and hides the whole list when there are no
        // results. It expects all ten bullets to exist already.
        ActionListener updateHighlight=(event)->{
            for (int i = 0; i < 10; i++) {
                ((ImagePanel) bullets.elementAt(i)).setVisible2(i == currentSuggestion);
            }
            labels.setVisible2(visibleSuggestions >0);
        };

        /**EVENTO QUE PROCESA RESULTADOS DE LA BUSQUEDA**/
        ActionListener runSearch=(event)->{
            // An empty box cancels: the acceptor gets null and the popup closes.
            if (text.getText5().isEmpty()){
                acceptor.handle(null, null);
                popup.setVisible(false);
                return;
            } 
            // A Section is searched through the database with at most 10 results. Any other caller
            // is cast to TablaBase and searched with find.
            if (caller instanceof Section) { // SE ASUME UNA TABLA
                currentVec = DatabaseSession.getInstance().queryByFilter((Section) caller, new TextValue(text.getText5()),
                        false, filter, 10);
            } else { //SE ASUME UN CATALOGO
                currentVec = ((TablaBase)caller).find(new TextValue(text.getText5()));
            }
            // The count is capped to the ten labels. Example: 14 results give 10 visible rows with
            // the highlight on 0, while 0 results give a highlight of -1.
            visibleSuggestions =Math.min(currentVec.size(),10);
            if (visibleSuggestions >0) currentSuggestion =0;
            else currentSuggestion =-1;
            // Labels past the result count are hidden, so text from a longer earlier search is not
            // left showing.
            for (int i = 0; i < 10; i++) {
                if (i<currentVec.size()) {
                    ((HelpLabel) labelList.elementAt(i)).setText3(((ReferenceValue) currentVec.elementAt(i)).asText());
                    ((HelpLabel) labelList.elementAt(i)).tag=currentVec.elementAt(i);
                    ((HelpLabel) labelList.elementAt(i)).setVisible2(true);
                } else ((HelpLabel) labelList.elementAt(i)).setVisible2(false);
            }
            // Runs after the labels are set, so the bullets and list visibility match the new
            // results. pack then resizes the popup to the new list.
            updateHighlight.actionPerformed(null);
            popup.pack();
            text.focus();
        };
        // Set before the listeners are added, so the default text does not start a search yet.
        text.setText7(defaultValue);
        //initialize listeners
        text.addDocumentListener2(new TextChangeListener(runSearch));
        // The box's existing key listeners are dropped, so only the navigation listener reacts to
        // keys.
        text.resetKeyListeners();
        text.addKeyListener7(new SuggestionKeyListener(updateHighlight, acceptor, popup));

//Create the root container
        WatermarkedPanel holder=new WatermarkedPanel();
        holder.disableFocusTraversal();
        // A click on the popup background cancels with null.
        holder.addMouseListener2(new PopupCloseListener(acceptor, popup));
        holder.setBorder2(null);
        holder.getPanel().setOpaque(false);
        holder.setLayout2(new GridBagLayout());
        holder.addChild(text,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        labels.setLayout2(new GridBagLayout());
        labels.setBorder2(new LineBorder(ThemeManager.disabledBackground,4));
        labels.getPanel().setBackground(ThemeManager.disabledBackground);
        // Builds exactly ten rows, each with a bullet in column 0 and a label in column 1. The i
        // given to the click listener is the row index.
        for (int i = 0; i < 10; i++) {
            labelList.add(new HelpLabel());
            ((HelpLabel) labelList.lastElement()).setVisible2(false);
            ((HelpLabel) labelList.lastElement()).addMouseListener2(new SuggestionClickListener(acceptor, i, popup));

            bullets.add(new ImagePanel(IconLoader.load("marcado.png", ThemeManager.toolbarHeight-8, ThemeManager.toolbarHeight-8, false, ThemeManager.foregroundColor)));
            ((ImagePanel) bullets.lastElement()).setVisible2(false);
            labels.addChild((ComponentPanel) bullets.lastElement(),new GridBagConstraints(0,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            labels.addChild((ComponentPanel) labelList.lastElement(),new GridBagConstraints(1,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        }
        holder.addChild(labels,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        popup.setOpaque(false);
        popup.setBorderPainted(false);
        popup.add(holder.getPanel());
        // Shows the popup just left of and above the source field's corner.
        popup.show(source,-1,-3);
        text.focus();
        // The first search runs on the default text. If that text is empty, the popup closes at
        // once and the acceptor gets null.
        runSearch.actionPerformed(null);
    }

    public static void showTextSuggestions(final Field f_, PointHandler acceptor,
                                           JTextField source, String defaultValue, int atPos){
        currentSuggestion =-1;
        visibleSuggestions =0;
        currentVec =new Vector();
        JPopupMenu popup=new JPopupMenu();
        // The box is as wide as the field's type value, capped at 80 columns.
        int cols=Math.min(f_.getType(),80);//buscar hasta 80
        TextFieldPanel text=new TextFieldPanel(cols);
        WatermarkedPanel labels=new WatermarkedPanel();//lista con puros labels
        final Vector labelList=new Vector();
        final Vector bullets=new Vector();
        ActionListener updateHighlight=(event)->{
            for (int i = 0; i < 10; i++) {
                ((ImagePanel) bullets.elementAt(i)).setVisible2(i == currentSuggestion);
            }
            labels.setVisible2(visibleSuggestions >0);
        };

        /**EVENTO QUE PROCESA RESULTADOS DE LA BUSQUEDA**/
        ActionListener runSearch=(event)->{
            if (text.getText5().isEmpty()){
                acceptor.handle(null,null);
                popup.setVisible(false);
                return;
            }
            // Each space-separated word becomes its own filter node on the field, and blank pieces
            // are skipped. For "red  car" there are two nodes: red and car.
            String[] subs=text.getText5().split(" ");
            Vector conds=new Vector();
            conds.add(new FilterCondition(f_));
            Vector nodes=new Vector();
            for (String s:subs) {
                if (!s.trim().isEmpty())
                    nodes.add(new FilterNode(new FilterCondition(f_), new TextValue(s.trim())
                            , 2));
            }
            // Asks the field's owner for at most 10 rows. Only the first cell of each row is kept
            // as a suggestion.
            Vector result=DatabaseSession.getInstance().queryLimitedDefault(f_.getOwner(),conds,nodes,10);
            lastItems=new Vector();
            for (Vector o:(Vector<Vector>)result) {
                lastItems.add((Value)o.get(0));
            }
            visibleSuggestions =lastItems.size();
            if (visibleSuggestions >0) currentSuggestion =0;
            else currentSuggestion =-1;
            for (int i = 0; i < 10; i++) {
                if (i<lastItems.size()) {
                    ((HelpLabel) labelList.elementAt(i)).setText3(((Value) lastItems.elementAt(i)).asText());
                    ((HelpLabel) labelList.elementAt(i)).tag=lastItems.elementAt(i);
                    ((HelpLabel) labelList.elementAt(i)).setVisible2(true);
                } else ((HelpLabel) labelList.elementAt(i)).setVisible2(false);
            }
            updateHighlight.actionPerformed(null);
            popup.pack();
            text.focus();
        };
        text.setText7(defaultValue);
        // The caret goes to atPos, which must lie within the default text.
        text.textField().setCaretPosition(atPos);
        //initialize listeners
        text.addDocumentListener2(new SearchTextListener(runSearch));
        text.resetKeyListeners();
        // SearchKeyListener returns the typed text on Enter with no highlight, on Escape and on
        // Tab, unlike the list popup's listener.
        text.addKeyListener7(new SearchKeyListener(updateHighlight, acceptor, popup,text));

        //Create the root container
        WatermarkedPanel holder=new WatermarkedPanel();
        holder.disableFocusTraversal();
        // A click on the popup background cancels with null, as in the list popup.
        holder.addMouseListener2(new PopupDismissListener(acceptor, popup));
        holder.setBorder2(null);
        holder.getPanel().setOpaque(false);
        holder.setLayout2(new GridBagLayout());
        holder.addChild(text,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        labels.setLayout2(new GridBagLayout());
        labels.setBorder2(new LineBorder(ThemeManager.disabledBackground,4));
        labels.getPanel().setBackground(ThemeManager.disabledBackground);
        for (int i = 0; i < 10; i++) {
            labelList.add(new HelpLabel());
            ((HelpLabel) labelList.lastElement()).setVisible2(false);
            ((HelpLabel) labelList.lastElement()).addMouseListener2(new ResultClickListener(acceptor, i, popup));

            bullets.add(new ImagePanel(IconLoader.load("marcado.png", ThemeManager.toolbarHeight-8, ThemeManager.toolbarHeight-8, false, ThemeManager.foregroundColor)));
            ((ImagePanel) bullets.lastElement()).setVisible2(false);
            labels.addChild((ComponentPanel) bullets.lastElement(),new GridBagConstraints(0,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            labels.addChild((ComponentPanel) labelList.lastElement(),new GridBagConstraints(1,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        }
        holder.addChild(labels,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        popup.setOpaque(false);
        popup.setBorderPainted(false);
        popup.add(holder.getPanel());
        popup.show(source,-1,-3);
        text.focus();
        runSearch.actionPerformed(null);
    }
}
