/*
 * Mouse listener for a loaded image cell. On a double click it exports the image to a temporary
 * PNG file and opens it with the system handler.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageClickListener extends MouseAdapter
{
  final ImageLoaderThread loader;
  final ImageValue icon;

  ImageClickListener(ImageLoaderThread loader,ImageValue icon)
  {
    this.loader=loader;
    this.icon=icon;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Single clicks are ignored; a click count of exactly 2 is required.
    if (e.getClickCount()==2)
    {
      DeviceUtils.openFile(FileDialogs.createTempExportable("img",".png",icon));
    }
  }
}
