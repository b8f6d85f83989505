/*
 * Adds a toolbar button that checks a remote file server configured in the selected record and
 * shows which of six steps passed. When clicked with one record selected, it reads six fields of
 * that record through DatabaseSession.queryByAgent and picks a client by the value at index 4. For
 * 2 it uses SftpClient and for 1 it uses FtpClient. It then connects, signs in, changes directory,
 * uploads a temporary file, downloads it and compares the text, and deletes it. Each stage runs
 * only after the previous one succeeds, and the six flags are turned into StatusIcons in a
 * two-column grid shown in a dialog.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FtpClient;
import com.taltetec.G4100.access.SftpClient;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

public class ConnectionTestAction
 extends ContextMenu {

  public ConnectionTestAction(AttachmentBaseTable table) {
    super(table);
    ImageButton b = new ImageButton("ejecutar.png",ThemeManager.largeSpacing);
    b.setTooltip(Messages.get("probar"));
    b.addActionListener3(event -> {
      // Nothing happens unless mode is 1, which is the state in which the first element of
      // selection is read as the record's LongValue id.
      if(mode != 1) return;
      Vector fieldsValues = new Vector();
      fieldsValues.add(new FilterCondition(table.getField(1)));
      fieldsValues.add(new FilterCondition(table.getField(2)));
      fieldsValues.add(new FilterCondition(table.getField(3)));
      fieldsValues.add(new FilterCondition(table.getField(4)));
      fieldsValues.add(new FilterCondition(table.getField(5)));
      fieldsValues.add(new FilterCondition(table.getField(6)));
      // The returned vector is read by position. Index 0 (text) and 1 (Integer) go to connect, 2
      // and 3 (text) are the credentials, 4 (Long) selects the protocol, and 5 (text) is the
      // directory. A missing or wrongly typed value makes one of the casts below throw.
      fieldsValues = DatabaseSession.getInstance().queryByAgent(table,fieldsValues,(LongValue)selection.elementAt(0));
      // Each flag stays true until its step of the test succeeds
      boolean connected = true;
      boolean signedIn = true;
      boolean changedDirectory = true;
      boolean wrote = true;
      boolean read = true;
      boolean deleted = true;
      // Protocol value 2 takes the SftpClient path, 1 the FtpClient path, and 3 runs no test.
      if(((Long)((Value)fieldsValues.elementAt(4)).getValue()).longValue() == 2) {
        SftpClient client = new SftpClient();
        // SftpClient.connect takes the credentials together with the first two values, so one
        // successful call clears both the connected and signedIn flags.
        if(client.connect(((Value)
          fieldsValues.elementAt(0)).asText(),(
          (Integer)((Value)fieldsValues.elementAt(1)).getValue()).
           intValue(),((Value)
            fieldsValues.elementAt(2)).asText(),((Value)
             fieldsValues.elementAt(3)).asText())) {
          connected = false;
          signedIn = false;
          // A blank or whitespace-only directory skips changeDirectory and still counts the
          // directory step as passed.
          if(((Value)fieldsValues.
           elementAt(5)).asText().trim().isEmpty() ||
            client.changeDirectory(((Value)
             fieldsValues.elementAt(5)).asText())) {
            changedDirectory = false;
            // The uploaded file holds the fixed text "textoDePrueba", which the read step compares
            // against after download.
            File file = FileDialogs.createTempExportable(
             "pruebaFTP",".txt",
              new TextValue("textoDePrueba"));
            // If the upload fails, the else branch still marks read as passed when listFiles(".")
            // returns non-null. In that case written, read-back and delete are judged
            // independently of the upload.
            if(client.uploadFile(file,file.getName())) {
              wrote = false;
              // Download must succeed before delete is tried and the client disconnected. A null
              // download leaves both read and deleted true and skips disconnect.
              File downloaded = client.downloadFile(file.getName());
              if(downloaded != null) {
                if(client.deleteFile(file.getName()))
                  deleted = false;
                client.disconnect();
                // Read passes only when the downloaded text equals the uploaded text exactly. For
                // example, "textoDePrueba\n" would fail the equals check.
                String s = FileDialogs.readTextDefault(downloaded);
                if(s != null && s.equals("textoDePrueba"))
                  read = false;
              }
            } else
            if(client.listFiles(".") != null)
              read = false;
          }
        }
      } else
        if(((Long)((Value)fieldsValues.elementAt(4)).getValue()).longValue() == 1) {
          // Unlike the SFTP path, the FTP client connects with only the first two values and signs
          // in through a separate login call, so connected and signedIn can differ.
          FtpClient client = new FtpClient();
          if(client.connect(((Value)
           fieldsValues.elementAt(0)).asText(),(
            (Integer)((Value)fieldsValues.elementAt(1)).getValue()).
              intValue())) {
            connected = false;
            if(client.login(((Value)
             fieldsValues.elementAt(2)).asText(),((Value)
              fieldsValues.elementAt(3)).asText())) {
              signedIn = false;
              if(((Value)fieldsValues.
               elementAt(5)).asText().trim().isEmpty() ||
                client.changeDirectory(((Value)
                 fieldsValues.elementAt(5)).asText())) {
                changedDirectory = false;
                File file = FileDialogs.createTempExportable(
                 "pruebaFTP",".txt",
                  new TextValue("textoDePrueba"));
                if(client.uploadFile(file,file.getName())) {
                  wrote = false;
                  File downloaded = client.downloadFile(file.getName());
                  if(downloaded != null) {
                    // The FTP client removes the remote copy with deleteRemoteFile rather than
                    // deleteFile.
                    if(client.deleteRemoteFile(file.getName()))
                      deleted = false;
                    client.disconnect();
                    String s = FileDialogs.readTextDefault(downloaded);
                    if(s != null && s.equals("textoDePrueba"))
                      read = false;
                  }
                } else
                  if(client.listFiles(".") != null)
                    read = false;
              }
            }
          }
        } else
          if(((Long)((Value)fieldsValues.elementAt(4)).
              getValue()).longValue() == 3)
            ;
      // For protocol value 3, or any value other than 1 or 2, all six flags stay true and every
      // icon receives setStatus(false).
      StatusIcon connectionIcon = new StatusIcon(ThemeManager.toolbarHeight);
      connectionIcon.setStatus(!connected);
      StatusIcon loginIcon = new StatusIcon(ThemeManager.toolbarHeight);
      loginIcon.setStatus(!signedIn);
      StatusIcon directoryIcon = new StatusIcon(ThemeManager.toolbarHeight);
      directoryIcon.setStatus(!changedDirectory);
      StatusIcon writeIcon = new StatusIcon(ThemeManager.toolbarHeight);
      writeIcon.setStatus(!wrote);
      StatusIcon readIcon = new StatusIcon(ThemeManager.toolbarHeight);
      readIcon.setStatus(!read);
      StatusIcon deleteIcon = new StatusIcon(ThemeManager.toolbarHeight);
      deleteIcon.setStatus(!deleted);
      WatermarkedPanel panel = new WatermarkedPanel();
      // Each of rows 0 to 5 pairs a label in column 0, anchored EAST, with its icon in column 1,
      // anchored WEST, in the order the steps run.
      panel.setLayout2(new GridBagLayout());
      panel.addChild(new HelpLabel(Messages.get("conexion")),
       new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(connectionIcon,new GridBagConstraints(1,0,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      panel.addChild(new HelpLabel(Messages.get("inicioDeSesion")),
       new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(loginIcon,new GridBagConstraints(1,1,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      panel.addChild(new HelpLabel(Messages.get("directorio")),
       new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(directoryIcon,new GridBagConstraints(1,2,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      panel.addChild(new HelpLabel(Messages.get("escribir")),
       new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(writeIcon,new GridBagConstraints(1,3,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      panel.addChild(new HelpLabel(Messages.get("leer")),
       new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(readIcon,new GridBagConstraints(1,4,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      panel.addChild(new HelpLabel(Messages.get("borrar")),
       new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,
        ThemeManager.smallInsets,0,0));
      panel.addChild(deleteIcon,new GridBagConstraints(1,5,1,1,0,0,
       GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      // The dialog title reuses the "probar" text that also serves as the button tooltip.
      Dialogs.showPanel(panel,Messages.get("probar"));
    });
    // The separator is added before the button so the test button appears after the inherited
    // buttons.
    getPanelLayout().addSeparator();
    getPanelLayout().addButton(b);
  }
}
