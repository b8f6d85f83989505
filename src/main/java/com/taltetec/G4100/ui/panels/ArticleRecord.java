/*
 * Mutable article record with a key, a revision starting at 1, text, two date fields and an
 * untyped item list.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.DateTime;

import java.util.Vector;

public class ArticleRecord
{
  public long key=0;
  public long revision=1;
  public String text="";

  public DateTime summary=new DateTime(false);
  public DateTime details=new DateTime(false);

  public Vector items=new Vector();
}
