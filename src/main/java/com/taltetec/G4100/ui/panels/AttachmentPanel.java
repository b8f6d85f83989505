/*
 * Shows a horizontal strip of attachment chips, each a label with a delete button, plus an add
 * button whose popup attaches a local file, records chosen from the document store, or one PDF per
 * record of a chosen section printed through a stored format. Three structures stay in step: files
 * and panels are index-aligned, so a chip's position in panels locates its FileEntry, and
 * pathDocuments maps a file's absolute path to the document record it came from, so deleting that
 * chip also drops the record from documents. Callers read the results through getFiles and
 * getDocuments, which hand back the live vectors.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class AttachmentPanel extends WatermarkedPanel {
  WatermarkedPanel listPanel;
  ImageButton addButton;
  /**
   * FileEntry objects; element i always belongs to the chip at index i of panels, which both the
   * delete button and FileOpenMouseAdapter rely on.
   */
  Vector files;
  Vector documents;
  /**
   * Absolute path to the ReferenceValue of the document record that produced the file; only files
   * added by addDocuments get an entry.
   */
  HashMap pathDocuments;
  Vector panels;
  /**
   * Next free grid column for a chip; it is never decremented, so removed chips leave unused
   * column indexes, which take no width in GridBagLayout.
   */
  int panelCount;

  public AttachmentPanel(String title) {
    listPanel = new WatermarkedPanel();
    addButton = new ImageButton("nuevo.png", ThemeManager.buttonWidth);
    files = new Vector();
    documents = new Vector();
    pathDocuments = new HashMap();
    panels = new Vector();
    panelCount = 0;
    // Every choice in the popup appends to files and panels in the same order, so the index
    // alignment holds.
    addButton.addActionListener3(e -> {
      PopupMenuPanel pup = new PopupMenuPanel();
      pup.addChild(new ActionMenuItem(null, Messages.get("fichero"), e1 -> {
        File file = FileDialogs.pickOpenFile();
        // A null result or something that is not a regular file, such as a directory, adds
        // nothing.
        if (file != null)
          if (file.isFile()) {
            files.add(new FileEntry(file, file.getName()));
            panels.add(createFilePanel(file.getName()));
            listPanel.addChild((ComponentPanel)panels.lastElement(),
               new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            getPanel().updateUI();
          }
      }));
      pup.addChild(new ActionMenuItem(null, Messages.get("gestionDocumental"), e1 -> {
        Vector fil = new Vector();
        // Search filter: one node with two children that compare document fields 10 and 13 against
        // empty text; whatever the user picks goes through addDocuments.
        fil.add(new FilterNode(6));
        ((FilterNode)fil.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(10)), new TextValue(""), 1));
        ((FilterNode)fil.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13)), new TextValue(""), 1));
        addDocuments(RecordSearchDialog.searchFichasIn(DocumentEntity.getInstance(), fil));
      }));
      pup.addChild(new ActionMenuItem(null, Messages.get("impresionPDF"), e1 -> {
        // First pick a record whose key names a section, then pick a stored format whose field 2
        // matches that section's caption; cancelling either pick adds nothing.
        ReferenceValue ref = AccountSearch.search(DatabaseSession.getInstance().sessionHelper.open());
        if (ref != null) {
          Section table = TableCatalog.findRecord(ref.getKey(), DatabaseSession.getInstance());
          Vector fil = new Vector();
          fil.add(new FilterNode(new FilterCondition(StoredFormats.getInstance().getField(2)), new TextValue(table.getCaption())));
          ref = AccountSearch.pickReference((CatalogBase)StoredFormats.getInstance(), fil);
          if (ref != null) {
            PrintLayout layout = new PrintLayout(DatabaseSession.getInstance(), ref.getKey());
            // Each chosen record is printed alone, with a one-key selection and its own temp .pdf
            // file, so one chip appears per record.
            Vector<ReferenceValue> fichas = RecordSearchDialog.searchFichasOf(table);
            for (ReferenceValue record : fichas) {
              Vector sel = new Vector();
              sel.add(record.getKey());
              File tmpFile = FileDialogs.createTempFile("imp", ".pdf");
              ReportBuilder.saveToFile(DatabaseSession.getInstance(), table, layout, sel, tmpFile);
              // Display name example: section name "Parte diario" and range text "A-12" give
              // "Parte_diario_A-12.pdf"; only spaces in the section name are replaced.
              files.add(new FileEntry(tmpFile, table.getNameByLevel(1).replace(" ", "_") + "_" + record.getRange().asText() + ".pdf"));
              panels.add(createFilePanel(((FileEntry)files.lastElement()).name));
              listPanel.addChild((ComponentPanel)panels.lastElement(),
                 new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            }
            // Refreshed once after the loop, on the event queue.
            SwingUtilities.invokeLater(() -> {
              getPanel().updateUI();
            });
          }
        }
      }));
      pup.showAt(addButton, 10, 10);
    });
    setLayout2(new BorderLayout());
    listPanel.setLayout2(new GridBagLayout());
    // Filler in column 9999 with weightx 1.0 takes all spare width, so chips pack to the left; a
    // chip whose column reached 9999 or more would land at or after it.
    listPanel.addChild(new HelpLabel(""), new GridBagConstraints(9999, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    addChild(new ScrollPanel(listPanel), BorderLayout.CENTER);
    addChild(addButton, BorderLayout.EAST);
    setBorder2(new StyledTitledBorder(title));
  }

  /**
   * Builds one chip. The delete handler looks up the chip's index when clicked instead of
   * capturing it, because earlier deletions shift later positions.
   */
  private WatermarkedPanel createFilePanel(String title) {
    WatermarkedPanel panel = new WatermarkedPanel();
    HelpLabel label = new HelpLabel(title);
    ImageButton button = new ImageButton("borrar.png", ThemeManager.largeSpacing);
    button.addActionListener3(e -> {
      // The index must be read before panels.remove below, and files is trimmed at that same index
      // so the two vectors stay aligned.
      int index = panels.indexOf(panel);
      String path = ((FileEntry)files.get(index)).file.getAbsolutePath();
      if (pathDocuments.containsKey(path)) {
        // removeElement drops only the first equal entry, so a record attached as both plain and
        // signed file stays once in documents until its second chip is deleted too.
        documents.removeElement(pathDocuments.get(path));
        pathDocuments.remove(path);
      }
      listPanel.removeChild(panel);
      files.removeElementAt(index);
      panels.remove(panel);
      getPanel().updateUI();
    });
    panel.addChild(label);
    panel.addChild(button);
    panel.setBorder2(new RoundedBorder(ThemeManager.borderColor, 0));
    panel.addMouseListener2(new FileOpenMouseAdapter(this, panel));
    return panel;
  }

  /**
   * Same append sequence as the file picker, used by callers that already hold a FileEntry.
   */
  public void addFile(FileEntry fileEntry) {
    files.add(fileEntry);
    panels.add(createFilePanel(fileEntry.name));
    listPanel.addChild((ComponentPanel)panels.lastElement(),
       new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    getPanel().updateUI();
  }

  public Vector getFiles() {
    return files;
  }

  public Vector getDocuments() {
    return documents;
  }

  /**
   * Attaches the files stored on the chosen document records. The query returns, per record,
   * document fields 10, 11, 13, 14 and the key; the code fetches the plain file from columns 0 and
   * 1 and the signed file from columns 2 and 3, with column 1 or 3 also used as the file name.
   */
  public void addDocuments(Vector fichas) {
    Vector keys = new Vector();
    for (Object o : fichas) {
      keys.add(((ReferenceValue)o).getKey());
    }
    Vector fil = new Vector();
    fil.add(new FilterCondition(DocumentEntity.getInstance().getField(10)));
    fil.add(new FilterCondition(DocumentEntity.getInstance().getField(11)));
    fil.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
    fil.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
    fil.add(new FilterCondition(DocumentEntity.getInstance().getKeyField()));
    Vector<FilterNode> fil2 = new Vector<>();
    fil2.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getKeyField()), keys));
    // Only records whose key is among the chosen ones are returned.
    Vector<Vector> q = DatabaseSession.getInstance().queryFromStart((Section)DocumentEntity.getInstance(), fil, fil2);
    // c1: solo fichero, c2: solo firmado, c3: ambos
    int c1 = 0, c2 = 0, c3 = 0;
    // First pass counts the cases and swaps the raw key in column 4 for the matching
    // ReferenceValue, so labels and documents use it. Example: one plain-only, one signed-only and
    // one record with both give c1=1, c2=1, c3=1; a record with neither counts nowhere.
    for (Vector v : q) {
      if ((((Value)v.elementAt(0)).isEmpty2()) || (((Value)v.elementAt(2)).isEmpty2())) {
        if (!((Value)v.elementAt(0)).isEmpty2()) ++c1;
        else if (!((Value)v.elementAt(2)).isEmpty2()) ++c2;
      }
      else ++c3;
      for (Object o : fichas) {
        ReferenceValue rv = (ReferenceValue)o;
        if (((Value)v.elementAt(4)).equals(rv.getKey())) {
          v.setElementAt(rv, 4);
          break;
        }
      }
    }
    boolean sF = false, cF = false;
    // The choice dialog appears only when some record has both files; otherwise cF and sF stay
    // false, which only matters for such records.
    if (c3 > 0) {
      int opCount = 0;
      WatermarkedPanel panel = new WatermarkedPanel();
      panel.setLayout2(new GridBagLayout());
      panel.addChild(new HelpLabel(Messages.format("seAdjuntan1ficherosNoFirmados", new String[] {Integer.toString(c1)})), new GridBagConstraints(0, opCount++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      panel.addChild(new HelpLabel(Messages.format("seAdjuntan1ficherosFirmados", new String[] {Integer.toString(c2)})), new GridBagConstraints(0, opCount++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      panel.addChild(new HelpLabel(Messages.format("hay1documentosConAmbasPosibilidades", new String[] {Integer.toString(c3)})), new GridBagConstraints(0, opCount++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      CheckBoxPanel cFiles = new CheckBoxPanel(Messages.get("fichero"));
      CheckBoxPanel cSigned = new CheckBoxPanel(Messages.get("firmado"));
      cFiles.setChecked(false);
      // Defaults: signed file on, plain file off.
      cSigned.setChecked(true);
      panel.addChild(cFiles, new GridBagConstraints(0, opCount, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      panel.addChild(cSigned, new GridBagConstraints(1, opCount, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      int ok = Dialogs.confirmPanel(panel, Messages.get("adjuntar"));
      // Any result other than 0 abandons the whole call and nothing is attached.
      if (ok != 0) return;
      sF = cSigned.isChecked();
      cF = cFiles.isChecked();
    }
    for (Vector rec : q) {
      // Records with at most one stored file: the plain one wins when present, the signed one gets
      // a " - firmado" style suffix on its label, and a record with neither leaves sourceFile null
      // and adds nothing.
      if ((((Value)rec.elementAt(0)).isEmpty2()) || (((Value)rec.elementAt(2)).isEmpty2())) {
        File sourceFile = null;
        String label = null, name = null;
        if (!((Value) rec.elementAt(0)).isEmpty2()) {
          sourceFile = FileStorage.fetchFile(((Value) rec.elementAt(0)).asText(), ((Value) rec.elementAt(1)).asText());
          label = ((Value) rec.elementAt(4)).asText();
          name = ((Value) rec.elementAt(1)).asText();
        }
        else if (!((Value) rec.elementAt(2)).isEmpty2()) {
          sourceFile = FileStorage.fetchFile(((Value) rec.elementAt(2)).asText(), ((Value) rec.elementAt(3)).asText());
          label = ((Value) rec.elementAt(4)).asText() + " - " + Messages.get("firmado");
          name = ((Value) rec.elementAt(3)).asText();
        }
        // A fetch that yields null adds no chip and no record.
        if (sourceFile != null) {
          files.add(new FileEntry(sourceFile, name));
          panels.add(createFilePanel(label));
          listPanel.addChild((ComponentPanel) panels.lastElement(),
             new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
          documents.add((ReferenceValue) rec.get(4));
          pathDocuments.put(sourceFile.getAbsolutePath(), (ReferenceValue) rec.get(4));
        }
      }
      else {
        // Records with both files: each ticked box adds its own chip, so with both ticked the
        // record appears twice in documents under two paths.
        if (cF) {
          File sourceFile = FileStorage.fetchFile(((Value) rec.elementAt(0)).asText(), ((Value) rec.elementAt(1)).asText());
          if (sourceFile != null) {
            files.add(new FileEntry(sourceFile, ((Value) rec.elementAt(1)).asText()));
            panels.add(createFilePanel(((Value) rec.elementAt(4)).asText()));
            listPanel.addChild((ComponentPanel) panels.lastElement(),
               new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            documents.add((ReferenceValue) rec.get(4));
            pathDocuments.put(sourceFile.getAbsolutePath(), (ReferenceValue) rec.get(4));
          }
        }
        if (sF) {
          File sourceFile = FileStorage.fetchFile(((Value) rec.elementAt(2)).asText(), ((Value) rec.elementAt(3)).asText());
          if (sourceFile != null) {
            files.add(new FileEntry(sourceFile, ((Value) rec.elementAt(3)).asText()));
            panels.add(createFilePanel(((Value) rec.elementAt(4)).asText() + " - " + Messages.get("firmado")));
            listPanel.addChild((ComponentPanel) panels.lastElement(),
               new GridBagConstraints(panelCount++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            documents.add((ReferenceValue) rec.get(4));
            pathDocuments.put(sourceFile.getAbsolutePath(), (ReferenceValue) rec.get(4));
          }
        }
      }
      // A refresh is queued once per record row, not once at the end.
      SwingUtilities.invokeLater(() -> {
        getPanel().updateUI();
      });
    }
  }
}
