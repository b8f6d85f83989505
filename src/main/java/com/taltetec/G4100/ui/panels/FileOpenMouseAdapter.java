/*
 * Opens an attachment chip's file on a double left-click, finding its FileEntry at the chip's
 * index in owner.panels, which stays aligned with owner.files.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.util.FileEntry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FileOpenMouseAdapter extends MouseAdapter {
  final WatermarkedPanel panel;
  final AttachmentPanel owner;

  FileOpenMouseAdapter(AttachmentPanel attachmentPanel, WatermarkedPanel watermarkedPanel) {
    owner = attachmentPanel;
    panel = watermarkedPanel;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
      DeviceUtils.openFile(((FileEntry) owner.files.elementAt(owner.panels.indexOf(panel))).file);
    }
  }
}
