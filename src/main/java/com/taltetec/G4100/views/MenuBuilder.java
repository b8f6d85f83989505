/*
 * Builds the nested vectors that a context menu for an attachment table is made from. It reads the
 * numbered entries of the inherited source and turns each non-empty one into an item wrapped
 * around a new FilterCondition. The constructor only hands the table to ContextMenu, and all the
 * work happens in the collectRowValues override. A section is opened by adding a label to names
 * and a new section vector to rowValues, and each section holds row vectors. Items always go into
 * the last row of the last section, so the order of the statements decides where every item lands.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/*
 * Clase que se encarga de generar el menu contextual.
 * El menu creado es una estructura definida por tres vectores:
 * 1.titles: Vector con los textos de cada uno de los apartados 
 * 2.rows: Vector con cada una de las filas que tendra cada uno de los 
 * apartados
 * 3.squares: Cada fila es un vector compuesto por los cuadros de texto.
 */
public class MenuBuilder extends ContextMenu {

    /**
     * Constructor, cada generador de un menu contextual va asociado a una
     * tabla.
     * 
     * @param p tabla asociada
     */
    public MenuBuilder (AttachmentBaseTable p) {
        // Guarda al padre
        super (p);
    }
    
    /**
     * Appends only, never clears, so whatever the caller already put into names and rowValues
     * stays in front. With entry 1 empty, one call adds four labels (modulos, programas,
     * IsbueMobile, otros) and four sections with 1, 5, 3 and 1 rows. A non-empty entry 1 puts the
     * notas label and a one-row section in front of those. Each index from 0 to 90 is read by
     * exactly one block, so at most 91 items are added. When entry 0 is non-empty, titles must
     * already end in an element whose own last element is a Vector, or lastElement throws
     * NoSuchElementException or the cast fails.
     */
    @Override
    protected void collectRowValues (Vector titles, Vector modules, Vector names, 
                                     Vector rowValues) {
        
        // Añade la primera entrada a la ultima fila de titles
        if (!source.getEntry (0).isEmpty ()) {
            
            ( (Vector) ( (Vector) titles.lastElement ()).lastElement ()).add (
                new ActionRow (new FilterCondition (source.getEntry (0))));
        }
        
        // Añade las notas
        if (!source.getEntry (1).isEmpty ()) {
            
            // Creacion de rowValues nuevo
            names.add (Messages.get ("notas"));
            // The notas section is opened only when entry 1 is non-empty, and its label was added
            // just above under the same test. Skipping both together keeps index i of names
            // labelling section i of rowValues. The inner Vector on the next line is the section's
            // single row, which holds one FormPanel.
            rowValues.add (new Vector ());
            ( (Vector) rowValues.lastElement ()).add (new Vector ());
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new FormPanel (new FilterCondition (source.getEntry (1))));
        }
        
        // Modulos
        names.add (Messages.get ("modulos"));
        // Unlike notas, the modulos section is opened whatever the entries hold. With entries 83
        // to 90 all empty, the label remains and the section keeps one empty row.
        rowValues.add (new Vector ());
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Añade cada uno de los modulos
        if (!source.getEntry (83).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (83))));
        }
        
        // Entries 83 to 90 go through the inherited createFilterItem instead of a panel
        // constructor, and they are taken in ascending index order. An empty entry is skipped
        // rather than left as a gap. For example, with only 84 and 87 set, the row holds two items
        // with 84's first.
        if (!source.getEntry (84).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (84))));
        }
        if (!source.getEntry (85).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (85))));
        }
        
        // Like every block here, this one fetches the entry twice, once for the emptiness test and
        // once for the FilterCondition. The test only guards the item that is built if both calls
        // give the same entry.
        if (!source.getEntry (86).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (86))));
        }
        
        if (!source.getEntry (87).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (87))));
        }
        
        if (!source.getEntry (88).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (88))));
        }
        
        if (!source.getEntry (89).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (89))));
        }
        
        // Entry 90 closes the modulos row, because the next add after it opens the programas
        // section and moves lastElement away from modulos.
        if (!source.getEntry (90).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                createFilterItem (new FilterCondition (source.getEntry (90))));
        }
        
        // Programas
        names.add (Messages.get ("programas"));
        // Programas always gets five rows: this first one, three started by the Nueva fila lines,
        // and one added just before the IsbueMobile label that receives no item in this method.
        rowValues.add (new Vector ());
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Row 1 of programas takes entries in the order the blocks are written, not by index: 2,
        // 46, 76, 4, 27, 3, 72, 26, 21, 20, 22, 23, 80, 79, 81, 82. Moving a block moves its item
        // within the row, and moving it past a Nueva fila line moves it to another row.
        if (!source.getEntry (2).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (2))));
        }
        
        // Each item gets its own new FilterCondition built from this one entry, so no condition
        // object is shared between items.
        if (!source.getEntry (46).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (46))));
        }
        
        if (!source.getEntry (76).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (76))));
        }
        
        if (!source.getEntry (4).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (4))));
        }
        
        if (!source.getEntry (27).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (27))));
        }
        
        // Entry 3 lands after 2, 46, 76, 4 and 27 in this row. Position follows where the
        // statement sits, so sorting these blocks by index would reorder the row.
        if (!source.getEntry (3).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (3))));
        }
        
        if (!source.getEntry (72).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (72))));
        }
        
        if (!source.getEntry (26).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (26))));
        }
        
        if (!source.getEntry (21).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (21))));
        }
        
        if (!source.getEntry (20).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (20))));
        }
        
        if (!source.getEntry (22).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (22))));
        }
        
        if (!source.getEntry (23).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (23))));
        }
        
        if (!source.getEntry (80).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (80))));
        }
        
        if (!source.getEntry (79).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (79))));
        }
        
        if (!source.getEntry (81).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (81))));
        }
        
        // Entry 82 ends row 1. The next statement starts row 2 even if nothing was added here, so
        // an empty row 1 still takes its slot and the later rows keep their indices.
        if (!source.getEntry (82).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (82))));
        }
        
        // Nueva fila
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // From here to the next Nueva fila, items go into row 2 of programas in the order 62, 40,
        // 39, 63, 5, 6, 64, 7, 8, 45, 74, 11, 12, 9, 10, 73. That row was added just above with no
        // condition, so it stays, empty, when all of these entries are empty.
        if (!source.getEntry (62).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (62))));
        }
        
        if (!source.getEntry (40).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (40))));
        }
        
        if (!source.getEntry (39).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (39))));
        }
        
        if (!source.getEntry (63).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (63))));
        }
        
        if (!source.getEntry (5).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (5))));
        }
        
        if (!source.getEntry (6).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (6))));
        }
        
        // Entry 64 joins 62 and 63 in row 2, while 60 and 61 are placed in row 3, so neighbouring
        // indices do not share a row.
        if (!source.getEntry (64).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (64))));
        }
        
        if (!source.getEntry (7).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (7))));
        }
        
        if (!source.getEntry (8).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (8))));
        }
        
        if (!source.getEntry (45).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (45))));
        }
        
        if (!source.getEntry (74).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (74))));
        }
        
        if (!source.getEntry (11).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (11))));
        }
        
        if (!source.getEntry (12).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (12))));
        }
        // Entries 9 and 10 follow 11 and 12 here, which again shows that row order comes from
        // statement order.
        if (!source.getEntry (9).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (9))));
        }
        if (!source.getEntry (10).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (10))));
        }
        
        // Entry 73 is the last item of row 2. A TextFieldRow for it is added only when the entry
        // is non-empty, as everywhere in this method.
        if (!source.getEntry (73).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (73))));
        }
        
        // Nueva fila
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Row 3 of programas receives 13, 14, 15, 16, 17, 18, 19, 42, 43, 60, 61, 58, 28, 29, 44
        // in that order, all as TextFieldRow items.
        if (!source.getEntry (13).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (13))));
        }
        
        if (!source.getEntry (14).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (14))));
        }
        
        if (!source.getEntry (15).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (15))));
        }
        
        if (!source.getEntry (16).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (16))));
        }
        
        if (!source.getEntry (17).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (17))));
        }
        
        // With, say, only entries 14 and 18 set in this stretch, row 3 holds exactly two items, 14
        // first, and its other slots simply do not exist.
        if (!source.getEntry (18).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (18))));
        }
        
        if (!source.getEntry (19).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (19))));
        }
        
        if (!source.getEntry (42).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (42))));
        }
        
        if (!source.getEntry (43).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (43))));
        }
        
        if (!source.getEntry (60).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (60))));
        }
        
        if (!source.getEntry (61).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (61))));
        }
        
        if (!source.getEntry (58).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (58))));
        }
        
        if (!source.getEntry (28).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (28))));
        }
        
        if (!source.getEntry (29).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (29))));
        }
        
        // Entry 44 closes row 3. Anything added after the following Nueva fila line goes to row 4
        // instead.
        if (!source.getEntry (44).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (44))));
        }
        
        // Nueva fila
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Row 4 of programas receives 30, 31, 32, 33, 34, 38, 24, 41, 47, 35, 70, 36, 37, 25 in
        // that order.
        if (!source.getEntry (30).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (30))));
        }
        
        if (!source.getEntry (31).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (31))));
        }
        
        if (!source.getEntry (32).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (32))));
        }
        
        if (!source.getEntry (33).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (33))));
        }
        
        if (!source.getEntry (34).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (34))));
        }
        
        if (!source.getEntry (38).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (38))));
        }
        
        // Entry 24 sits in row 4, although 20 to 23 are in row 1. The row a value lands in depends
        // only on which Nueva fila precedes its block.
        if (!source.getEntry (24).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (24))));
        }
        if (!source.getEntry (41).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (41))));
        }
        
        if (!source.getEntry (47).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (47))));
        }
        
        if (!source.getEntry (35).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (35))));
        }
        
        if (!source.getEntry (70).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (70))));
        }
        
        if (!source.getEntry (36).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (36))));
        }
        if (!source.getEntry (37).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (37))));
        }
        // Entry 25 is the last item that can reach programas. The row added right after this block
        // still belongs to programas, because the IsbueMobile section is opened only after it.
        if (!source.getEntry (25).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (25))));
        }
        
        ///------------- IsbueMobile ---------------
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // This label is a literal string rather than a Messages.get lookup, so it stays the same
        // text whatever Messages returns for the other labels. The row added just above leaves
        // programas ending in an empty row.
        names.add ("IsbueMobile");
        // The IsbueMobile section is always opened and ends with three rows. Row 1 holds
        // TextFieldRow items, row 2 holds ReadPanelWithFont items, and row 3 is added before otros
        // and gets nothing here.
        rowValues.add (new Vector ());
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Row 1 of IsbueMobile takes 48, 59, 49, 50, 51, 52, 53, 54, 55, 65, 66, 56, 67, 57 in
        // that order. Because 59 is placed second, it lands before 49 when both are set.
        if (!source.getEntry (48).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (48))));
        }
        if (!source.getEntry (59).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (59))));
        }
        if (!source.getEntry (49).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (49))));
        }
        if (!source.getEntry (50).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (50))));
        }
        if (!source.getEntry (51).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (51))));
        }
        if (!source.getEntry (52).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (52))));
        }
        if (!source.getEntry (53).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (53))));
        }
        if (!source.getEntry (54).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (54))));
        }
        if (!source.getEntry (55).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (55))));
        }
        // Entries 65 and 66 come between 55 and 56, so with 55, 65 and 56 set the row reads 55,
        // 65, 56.
        if (!source.getEntry (65).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (65))));
        }
        if (!source.getEntry (66).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (66))));
        }
        if (!source.getEntry (56).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (56))));
        }
        
        if (!source.getEntry (67).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (67))));
        }
        
        // Entry 57 ends row 1 of IsbueMobile. The unnumbered add that follows starts row 2 whether
        // or not row 1 got any items.
        if (!source.getEntry (57).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (57))));
        }
        
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Row 2 uses ReadPanelWithFont instead of TextFieldRow, so one section holds two item
        // types. Whatever reads these raw Vectors gets no compile-time check on which type it
        // finds.
        if (!source.getEntry (69).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new ReadPanelWithFont (new FilterCondition (source.getEntry (69))));
        }
        
        // Entry 71 is the second and last candidate for row 2. With both 69 and 71 empty, the row
        // stays as an empty Vector.
        if (!source.getEntry (71).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new ReadPanelWithFont (new FilterCondition (source.getEntry (71))));
        }
        
        ///------------- Otros -----------------
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        // Añade otros
        names.add (Messages.get ("otros"));
        // Otros is the last section opened, so rowValues.lastElement() refers to it when the
        // method returns. Its single row takes 68, 75, 77 and 78 in that order.
        rowValues.add (new Vector ());
        ( (Vector) rowValues.lastElement ()).add (new Vector ());
        
        if (!source.getEntry (68).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (68))));
        }
        if (!source.getEntry (75).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (75))));
        }
        // Entry 77 follows 75 and precedes 78. As in every block, an empty entry adds nothing and
        // leaves no placeholder.
        if (!source.getEntry (77).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (77))));
        }
        // Entry 78 is the final item. No row is added after it, so otros has one row, which is
        // empty when all four of its entries are empty.
        if (!source.getEntry (78).isEmpty ()) {
            
            ( (Vector) ( (Vector) rowValues.lastElement ()).lastElement ()).add (
                new TextFieldRow (new FilterCondition (source.getEntry (78))));
        }
        
    }
}
