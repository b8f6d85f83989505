package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ArticleReferenceTypes extends ListaTipo
{
  private ArticleReferenceTypes()
  {
    super("ti_referencias_articulos", Messages.get("referenciasDeArticulos"));

    // All seven labels are Messages keys; the first, "codigo", is the same key BatchReferenceTypes
    // uses for its first entry.
    addItem(new TextValue(Messages.get("codigo")));
    addItem(new TextValue(Messages.get("referenciaProveedor")));
    addItem(new TextValue(Messages.get("referenciaFabricante")));
    addItem(new TextValue(Messages.get("referenciaAlternativa")));
    addItem(new TextValue(Messages.get("codigoBarras")));
    addItem(new TextValue(Messages.get("codigoRFID")));
    addItem(new TextValue(Messages.get("textoMarca")));
  }

  public static ArticleReferenceTypes getInstance()
  {
    return new ArticleReferenceTypes();
  }

  /**
   * The list of reference types to pick from, as the exporters hand it to the selection dialog
   * when they ask which article reference to write.
   */
  public static ArticleReferenceTypes getSetting()
  {
    return getInstance();
  }
}
