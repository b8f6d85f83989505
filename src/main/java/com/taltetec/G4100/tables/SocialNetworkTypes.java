/*
 * Lists fifteen social network names as literal text under a translated redes title, and builds a
 * new list on each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SocialNetworkTypes extends ListaTipo
{
  private SocialNetworkTypes()
  {
    super("ti_redes", Messages.get("redes"));

    // The service names stay untranslated and never pass through Messages; only the title changes
    // with the language.
    addItem(new TextValue("Google+"));
    addItem(new TextValue("Linkedin"));
    addItem(new TextValue("Facebook"));
    addItem(new TextValue("X (Twitter)"));
    addItem(new TextValue("meGestiono"));
    addItem(new TextValue("Gnoss"));
    addItem(new TextValue("Xing"));
    addItem(new TextValue("Twenty"));
    addItem(new TextValue("Instagram"));
    addItem(new TextValue("Wechat"));
    addItem(new TextValue("YouTube"));
    addItem(new TextValue("Tik Tok"));
    addItem(new TextValue("Caffeine"));
    addItem(new TextValue("Reddit"));
    addItem(new TextValue("Pinterest"));
  }

  public static SocialNetworkTypes getInstance()
  {
    return new SocialNetworkTypes();
  }
}
