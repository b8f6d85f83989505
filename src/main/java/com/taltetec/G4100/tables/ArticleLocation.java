/*
 * Declares the articulos_lugares section, linking an article list (definition 64) to a place list
 * (definition 138) and a free ubicacion text. The index constants follow the addItem order in
 * defineFields. getReferencedFields reports only the article list.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class ArticleLocation
  extends Section
{
  /**
   * These are positions in the addItem order of defineFields, so they must change together with
   * that order.
   */
  public static int articleIndex = 0;
  public static int warehouseLocationIndex = 1;
  public static int locationTextIndex = 2;
  
  public ArticleLocation(DatabaseSession session)
  {
    super(session, "articulos_lugares", Messages.get("articulos") + " - " + Messages.get("lugares"), false, 371L);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "articulo", Messages.get("articulo"), Tables.DefinitionRegistry.getDefinition(64)));
    addItem(new ListField(this, "lugar", Messages.get("lugar"), Tables.DefinitionRegistry.getDefinition(138)));
    addItem(new LookupField(this, "ubicacion", Messages.get("ubicacion"), 50));
    
    // All three fields are read-only, and none is marked required.
    getItem(articleIndex).setReadOnly(true);
    getItem(warehouseLocationIndex).setReadOnly(true);
    getItem(locationTextIndex).setReadOnly(true);
  }
  
  @Override
  public Vector getReferencedFields()
  {
    // Each call returns a fresh Vector with just the article list.
    Vector vector = new Vector();
    vector.add((ListField)getItem(articleIndex));
    return vector;
  }
  
  public static ArticleLocation fromRegistry()
  {
    // Looks up entry 370, while the constructor passes 371L; the cast fails if another type sits
    // there.
    return (ArticleLocation)DatabaseSession.getInstance().sessionHelper.getDefinition(370);
  }
}
