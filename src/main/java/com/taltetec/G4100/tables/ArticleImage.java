/*
 * Describes the articulos_imagenes section, which pairs an article list (registry definition 64)
 * with an image list (definition 3), plus posicion and clave values. defineFields builds and flags
 * the four fields. fromRegistry hands back what the session helper holds under 23 instead of
 * building a new section. getReferencedFields exposes the article list as the only reference.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class ArticleImage
  extends Section
{
  public ArticleImage(DatabaseSession session)
  {
    super(session, "articulos_imagenes", Messages.format("imagenesDe1", new String[] { Messages.get("articulos") }), false, 24L);
  }
  
  public static ArticleImage fromRegistry()
  {
    // The cast throws ClassCastException if something other than an ArticleImage is stored under
    // 23.
    return (ArticleImage)DatabaseSession.getInstance().sessionHelper.getDefinition(23);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.DefinitionRegistry.getDefinition(64)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getDefinition(3)));
    addItem(new RelationField(this, "clave", Messages.get("clave"), 3));
    
    // posicion is the only locked field and also becomes firstItem below, while summary is the
    // article list at position 0.
    getItem(1).setLocked(true);
    
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    
    this.firstItem = getItem(1);
    this.summary = ((ListField)getItem(0));
  }
  
  @Override
  public Vector getReferencedFields()
  {
    // Builds a new Vector on every call, holding only the article list.
    Vector vector = new Vector();
    vector.add((ListField)getItem(0));
    return vector;
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static ArticleImage getInstance() {
    return fromRegistry();
  }

  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static ArticleImage instance() {
    return fromRegistry();
  }
}
