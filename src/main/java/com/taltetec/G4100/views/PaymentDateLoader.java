/*
 * A handler for a ReceivablesPage that acts on a new record when a payment method is chosen in the
 * footer's first field. It reads column 3 of that method's row and copies it into the action
 * section's first field.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.field.BaseField;

import java.util.Vector;

class PaymentDateLoader extends ActionHandler
{
   final ReceivablesPage panel;

   PaymentDateLoader(ReceivablesPage panel)
   {
      this.panel = panel;
   }

   @Override
   public void onSelect(LongValue linkId)
   {
      // Only acts on a new record (mode 2).
      if (panel.mode != 2) return;
      ReferenceValue paymentMethod = (ReferenceValue)((BaseField)panel.footerSection.getFields().firstElement()).getValue();
      // With no payment method selected there is no key to query, so nothing is loaded.
      if (paymentMethod.isEmpty2()) return;

      Vector terms = new Vector();
      terms.add(new FilterCondition(PaymentMethods.getInstance().getColumn(3)));

      Vector loadPaymentDate = DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(), terms, paymentMethod.getKey());
      // A null result leaves the field unchanged; otherwise the result's first element is used.
      if (loadPaymentDate == null) return;

      ((BaseField)panel.actionSection.getFields().firstElement()).setValue2((Value)loadPaymentDate.firstElement());
   }
}
