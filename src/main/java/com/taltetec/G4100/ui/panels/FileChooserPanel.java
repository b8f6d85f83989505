/*
 * Shows a path text field beside a browse button. The button opens a save-file dialog titled with
 * dialogTitle. When the dialog returns a file, the panel stores it, shows its absolute path in the
 * field and passes the button's event on to every ActionListener in listeners. getSelectedFile
 * stays null until the first file is picked. If the dialog returns null, the earlier selection and
 * text are kept and no listener is called.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

public class FileChooserPanel extends WatermarkedPanel {

    TextFieldPanel pathField;
    ImageButton browseButton;

    File selectedFile = null;

    Vector listeners = new Vector();

    String dialogTitle;

    public FileChooserPanel(String dialogTitle) {
        setLayout2(new GridBagLayout());
        this.dialogTitle = dialogTitle;
        this.pathField = new TextFieldPanel(50);
        // The field is disabled, so the path it shows comes from the browse button.
        this.pathField.setEnabled2(false);

        this.browseButton = new ImageButton("comodin.png", ThemeManager.toolbarHeight-3);
        this.browseButton.addActionListener3((e) -> {
            File f = FileDialogs.pickSaveFileNamed(this.dialogTitle);
            // A null result leaves the stored file, the field text and the listeners untouched.
            if(f != null) {
                selectedFile = f;
                if(selectedFile != null) {
                    pathField.setValue4(new TextValue(selectedFile.getAbsolutePath()));
                }
                else {
                    pathField.setValue4(new TextValue(""));
                }
                // Listeners receive the button's own event, so its source is the button, not this
                // panel.
                for(ActionListener a : (Vector<ActionListener>)listeners) {
                    a.actionPerformed(e);
                }
            }
        });

        addComponent(this.pathField, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        addComponent(this.browseButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    }

    public File getSelectedFile() {
        return selectedFile;
    }
}
