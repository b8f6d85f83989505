/*
 * Plain holder pairing a label and an input with their string value.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.ReferenceValue;

public class ArticleAttribute
{
  public DateTime label;
  public ReferenceValue input;
  public String value;
}
