/*
 * Background thread that fills a contact dialog's image cells. It walks the attribute list and
 * fetches each attribute marked as an image from the contacts service. It then places the picture
 * in the next image panel, in order, and asks the message list to refresh on the Swing thread.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.a.contacts.ContactsPanel;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.datetime.ImageValue;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

class ImageLoaderThread extends Thread
{
  final ContactDialog panel;
  final Vector fields;
  final Vector cells;

  ImageLoaderThread(ContactDialog panel,String name,Vector fields,Vector cells)
  {
    super(name);
    this.panel=panel;
    this.fields=fields;
    this.cells=cells;
  }

  @Override
  public void run()
  {
    // i walks every field, while k indexes cells and counts only images loaded so far.
    for (int i=0,k=0;i<fields.size();i++)
    {
      if (((ArticleAttribute)fields.elementAt(i)).value.startsWith("##img##"))
      {
        try
        {
          // Drops the seven-character marker prefix, and the lines below cut anything from the
          // first "@@", leaving the id posted to the service.
          String url=((ArticleAttribute)fields.elementAt(i)).value.substring(7);
          int n=url.indexOf("@@");
          if (n>-1) url=url.substring(0,n);
          JSONObject json=new JSONObject();
          json.put("id",url);
          BufferedImage img=ImageIO.read(HttpConnector.postSignedStream(ContactsPanel.service() + "/verFichero.php",json));
          ImageValue imageIcon=new ImageValue(new ImageIcon(img));
          ((ImagePanel)cells.elementAt(k)).setImage(imageIcon,true);
          ((ImagePanel)cells.elementAt(k)).addClickListener(new ImageClickListener(this,imageIcon));
          ((ImagePanel)cells.elementAt(k)).setImageSize((int)(200/(double)img.getHeight()*img.getWidth()),200);
          k+=1;

          SwingUtilities.invokeLater(panel.messageList.getComponent2()::updateUI);
        }
        catch (Throwable tb)
        {
          // A failed fetch or decode is printed, and the loop goes on to the next field.
          tb.printStackTrace();
        }
      }
    }
  }
}
