/*
 * Reacts to clicks on a SelectableLabel that stands for a stored file, doing nothing while
 * owner.value is null. A double left-click opens the file; a right-click shows a menu to open it,
 * view a csv, xls or xlsx as a table, save a copy, or show its remote size. Each action fetches
 * the file through FileStorage from owner.value and the label's current text at the moment it
 * runs.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.datetime.Value;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JLabel;

class FileLabelMouseAdapter extends MouseAdapter {
  final SelectableLabel owner;

  FileLabelMouseAdapter(SelectableLabel selectableLabel) {
    this.owner = selectableLabel;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (owner.value != null) {
      // The empty-value check guards only the double-click; the right-click menu is built for an
      // empty value too.
      if (e.getClickCount() > 1 && ( e.getButton() == MouseEvent.BUTTON1 ) && ( !owner.value.isEmpty() ))
        DeviceUtils.openFile( FileStorage.fetchFile( owner.value, ((JLabel)owner.getComponent2()).getText() ));
      if (e.getButton() == MouseEvent.BUTTON3) {
        PopupMenuPanel pup = new PopupMenuPanel();
        pup.addChild(new ActionMenuItem(null, Messages.get("abrir"), evt -> DeviceUtils.openFile( FileStorage.fetchFile( owner.value, ((JLabel)owner.getComponent2()).getText()))));
        // The extension comes from displayText, not the label text; "datos.csv.bak" yields "bak",
        // so no view entry is offered.
        int lp = owner.displayText.lastIndexOf(".");
        if (lp > -1) {
          final String ext = owner.displayText.substring(lp + 1);
          if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) pup.addChild(new ActionMenuItem(null, Messages.get("ver"), evt -> {
            File sourceFile = FileStorage.fetchFile(owner.value, ((JLabel)owner.getComponent2()).getText());
            Vector<Vector<Value>> values;
            if (ext.equalsIgnoreCase("csv")) {
              // Read with ';' as separator and '"' as quote.
              values = FileDialogs.readCsvFileCharset(sourceFile, ';', '"', StandardCharsets.UTF_8);
              // Si aparece el caracter de reemplazo, se vuelve a leer como ISO-8859-1
              boolean fail = false;
              for (Vector<Value> rec : values) {
                for (Value val : rec) {
                  for (int x = 0; x < val.asText().length(); x++) {
                    if (val.asText().charAt(x) == '\uFFFD') {
                      fail = true;
                      break;
                    }
                  }
                  if (fail) break;
                } if (fail) break;
              }
              if (fail) values = FileDialogs.readCsvFileCharset(sourceFile, ';', '"', StandardCharsets.ISO_8859_1);
            }
            else values = FileDialogs.readSpreadsheet(sourceFile);
            // A file with no rows gives an error dialog and a sound instead of a table.
            if (values.isEmpty()) {
              Dialogs.showError("listadoVacio");
              SpeechUtil.playSound("mal.wav");
            }
            else {
              Vector<String> columns = new Vector<>();
              // La primera fila es cabecera si todas sus celdas contienen alguna letra
              boolean hasTitle = true;
              // Only ASCII letters count. Example: first row "Nombre","Importe" becomes the
              // header; "Ana","12" does not, because "12" has no letter, so columns are named "1"
              // and "2"; an empty cell also rules out a header.
              for (Value val : values.get(0)) {
                String text = val.asText();
                boolean hasLetter = false;
                for (int x = 0; x < text.length(); x++) {
                  char chr = text.charAt(x);
                  if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z')) {
                    hasLetter = true;
                    break;
                  }
                }
                if (!hasLetter) {
                  hasTitle = false;
                  break;
                }
              }
              if (hasTitle) {
                for (Value val : values.get(0)) {
                  columns.add(val.asText());
                }
                values.removeElementAt(0);
              }
              else {
                // Column count is taken from the first row only.
                for (int x = 0; x < values.get(0).size(); x++) {
                  columns.add(String.valueOf(x + 1));
                }
              }

              MenuActions.showTableView(owner.displayText, columns, values);
            }
          }));
        }
        pup.addChild(new ActionMenuItem(null, Messages.get("guardar"), evt ->
          FileDialogs.copyFileTo(FileStorage.fetchFile(owner.value, ((JLabel)owner.getComponent2()).getText()), ((JLabel)owner.getComponent2()).getText())
        ));
        pup.addChild(new ActionMenuItem(null, Messages.get("propiedades"), evt -> {
          // Thresholds are strict, so exactly 1024 bytes shows as "1024 B". Example: 1536 bytes
          // picks div 1024, Math.round(153600 / 1024.0) = 150, passed as hundredths with two
          // decimals and followed by " KB".
          long size = FileStorage.getRemoteSize(owner.value);
          double div = 1.0;
          String units = " B";
          if (size > 1024L) {
            div = 1024D;
            units = " KB";
            if (size > 1048576L) {
              div = 1048576D;
              units = " MB";
              if (size > 1048576L * 1024L) {
                div = 1048576D * 1024D;
                units = " GB";
              }
            }
          }
          String sizeStr;
          if (div == 1.0) sizeStr = size + units;
          else {
            sizeStr = FixedPointMath.fromCents(Math.round(size * 100L / div), 2).toScreenString() + units;
          }
          Dialogs.showInfo(Messages.get("fichero") + ": " + ((JLabel) owner.getComponent2()).getText() + "\n" +
                           Messages.get("tamano") + ": " + sizeStr);
        }));
        pup.showAt(owner.getComponent2(), e.getX(), e.getY());
      }
    }
  }
}
