/*
 * Holds one account's bank, office, account number, IBAN, contact, representative and factor as
 * public typed values, all starting null until the caller fills them.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;

public class AccountRecord {

  public DecimalValue bank = null;
  public CurrencyValue office = null;

  public TextValue accountNumber = null;
  public TextValue ibanCode = null;

  public LongValue contact = null;
  public LongValue representative = null;

  public DecimalValue factor = null;

  public AccountRecord() {
  }
}
