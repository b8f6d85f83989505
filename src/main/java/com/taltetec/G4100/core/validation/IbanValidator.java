package com.taltetec.G4100.core.validation;

import com.taltetec.G4100.datetime.TextValue;

public class IbanValidator {

  /*
   * Valida el IBAN y, si es válido lo devuelve en su forma normalizada (es decir, comenzando por las 2 letras del país)
   */
  public static TextValue normalizeIban(TextValue v) {
    int n, m;
    boolean isSpanish = false;
    boolean checkDCIBAN = false;

    String iban = v.getText();

    // Any space rejects the input. Separators are never stripped.
    if(iban.contains(" ")) return null;

    // Si se omite el código de país, se asume que se trata de un cuenta española
    if (iban.length() == 20 && Character.isDigit(iban.charAt(0))) {
      isSpanish = true;
      // Example: 20 digits become "ES00" plus those digits. The "00" holds the place of the check
      // digits computed further down.
      iban = "ES00" + iban;
    }

    if (iban.length() <= 3 || !Character.isLetter(iban.charAt(0)) || !Character.isLetter(iban.charAt(1))
        || !Character.isDigit(iban.charAt(2)) || !Character.isDigit(iban.charAt(3))) {
      return null;
    }

    // Only Spanish IBANs get a length check and the domestic check-digit test on characters 4 to
    // 23. Other IBANs rest on mod 97 alone.
    if (iban.startsWith("ES")) {
      // La longitud de un IBAN español debe ser 24 dígitos
      if (iban.length() != 24) {
        return null;
      }
      checkDCIBAN = true;
    }

    // Compruba que Ax Ay + DC-IBAN es válido
    switch (checkDCIBAN ? 0 : -1) {
    case 0:
      if (!DCIBAN_Valido(iban.substring(4, 24))) {
        return null;
      }
      break;
    default:
      break;
    }

    // Mueve L1 L2 C1 C2 al final
    String ibanModificado = iban;
    if (iban.length() > 4) {
      ibanModificado = ibanModificado.substring(4) + ibanModificado.substring(0, 4);
    }

    // Convierte cada letra en un número de dos dígitos
    String ibanNumerico = "";
    // Each letter becomes two digits, from 'A' as 10 up to 'Z' as 35, for uppercase input.
    for (n = 0; n < ibanModificado.length(); n++) {
      if (Character.isLetter(ibanModificado.charAt(n))) {
        ibanNumerico += letra_a_digitos(ibanModificado.charAt(n));
      } else if (Character.isDigit(ibanModificado.charAt(n))) {
        ibanNumerico += ibanModificado.charAt(n);
      } else {
        return null;
      }
    }

    // Si se ha omitido el código de país en la entrada, lo genera automáticamente
    if (isSpanish) {
      // With "00" in place, 98 minus the remainder gives the check digits, padded to two. Only
      // this path returns a new value; the others return v.
      m = 98 - mod97(ibanNumerico);
      v = new TextValue("ES" + (m < 10 ? "0" : "") + m + iban.substring(4, 24));
    } else {
      if (mod97(ibanNumerico) != 1) {
        return null;
      }
    }

    return v;
  }

  // Convierte una letra en un número de dos dígitos
  private static String letra_a_digitos(char c) {
    return String.valueOf(c - 65 + 10);
  }

  /**
   * Reduces a digit string mod 97 in chunks, so each parse stays within 9 digits and fits an int.
   * The kept two-digit remainder leaves room for 7 new digits. Example: "1234567890" gives
   * 123456789 % 97 = 39, then 390 % 97 = 2.
   */
  private static int mod97(String s3) {
    String parcial = "";
    int n, n2;
    int quedan;

    while (s3.length() > 0) {
      quedan = 9 - parcial.length();
      if (s3.length() >= quedan) {
        parcial += s3.substring(0, quedan);
        s3 = s3.substring(quedan);
      } else {
        parcial += s3;
        s3 = "";
      }
      n = Integer.parseInt(parcial);
      n2 = n % 97;
      parcial = (n2 < 10 ? "0" : "") + String.valueOf(n2);
    }

    return Integer.valueOf(parcial);
  }

  /*********************************************************
    Validación de DC-IBAN
  **********************************************************/
  private static boolean DCIBAN_Valido(String s6) {
    int n, n2, r, r2;

    if (s6.length() != 20) {
      return false;
    }

    for (n = 0; n < s6.length(); n++) {
      if (!Character.isDigit(s6.charAt(n))) {
        return false;
      }
    }

    String entidad = s6.substring(0, 4);
    String oficina = s6.substring(4, 8);
    String dc = s6.substring(8, 10);
    String cuenta = s6.substring(10, 20);

    int[] mult2 = { 4, 8, 5, 10 };
    int[] multc1 = { 9, 7, 3, 6 };
    int[] multc2 = { 1, 2, 4, 8, 5, 10, 9, 7, 3, 6 };

    // Primer dígito de control
    // Suma entidad + oficina
    for (n = 0, n2 = 0; n < mult2.length; n++) {
      n2 += Integer.valueOf(String.valueOf(entidad.charAt(n))) * mult2[n];
    }
    for (n = 0; n < multc1.length; n++) {
      n2 += Integer.valueOf(String.valueOf(oficina.charAt(n))) * multc1[n];
    }
    r = 11 - (n2 % 11);
    if (r == 10) {
      r = 1;
    }
    if (r == 11) {
      r = 0;
    }

    // Segundo dígito de control
    // suma número de cuenta
    for (n = 0, n2 = 0; n < multc2.length; n++) {
      n2 += Integer.valueOf(String.valueOf(cuenta.charAt(n))) * multc2[n];
    }
    r2 = 11 - (n2 % 11);
    if (r2 == 10) {
      r2 = 1;
    }
    if (r2 == 11) {
      r2 = 0;
    }

    return (String.valueOf(r) + String.valueOf(r2)).equals(dc);
  }

  public static TextValue extractBankCode(TextValue v) {

    // Expects a normalized Spanish IBAN. Text starting with "ES" but shorter than 8 characters
    // throws StringIndexOutOfBoundsException. Any other text gives an empty value.
    String iban = v.getText();
    if (iban.startsWith("ES")) {
      return new TextValue(iban.substring(4, 8));
    }
    return new TextValue("");
  }

  public static TextValue extractBranchCode(TextValue v) {

    String iban = v.getText();
    if (iban.startsWith("ES")) {
      return new TextValue(iban.substring(8, 12));
    }
    return new TextValue("");
  }
}
