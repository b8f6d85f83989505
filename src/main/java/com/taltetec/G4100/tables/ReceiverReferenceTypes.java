/*
 * Lists three external reference kinds, one each for pedido, albaran and factura, rebuilt on each
 * getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * ReceiverReferenceTypes
 *
 * Tipos de referencia externa del receptor.
 */

public class ReceiverReferenceTypes extends ListaTipo
{
  private ReceiverReferenceTypes()
  {
    // The title is a literal rather than a Messages lookup, so it is never translated.
    super("ti_receiver", "ReceiverTransactionReference");

    // Each label is the referenciaExterna text followed by the document word in parentheses.
    addItem(new TextValue(Messages.get("referenciaExterna") + " (" + Messages.get("pedido") + ")"));
    addItem(new TextValue(Messages.get("referenciaExterna") + " (" + Messages.get("albaran") + ")"));
    addItem(new TextValue(Messages.get("referenciaExterna") + " (" + Messages.get("factura") + ")"));
  }

  public static ReceiverReferenceTypes getInstance()
  {
    return new ReceiverReferenceTypes();
  }
}
