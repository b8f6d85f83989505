package com.taltetec.G4100.core.validation;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CompanyEntity;

import java.util.Vector;

public class TaxIdValidator {

  /**
   * Cached company country. It stays 0 while no company is selected or the query returns null, and
   * is then looked up again on the next call.
   */
  static long countryCode = 0;

  public static boolean isValidTaxId(TextValue v) {

    // Obtiene el país de la empresa (si no se obtuvo anteriormente)
    if (countryCode == 0) {
      if (CompanySelector.getGlobalCompany() != null && CompanySelector.getGlobalCompany().getLong() > 0) {
        Vector columns = new Vector();
        columns.add(new FilterCondition(CompanyEntity.getInstance().getColumn(4)));

        Vector recs = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), columns,
            CompanySelector.getGlobalCompany());

        if (recs != null) {
          countryCode = (Long) ((Value) recs.firstElement()).getObject();
        }
      }
    }

    // An explicit country prefix wins over the company's country. The default case rejects every
    // other country, including an unknown one (0).
    if (v.getText().trim().toUpperCase().startsWith("ES")) {
      return isValidSpanishDniNie(v);
    }

    if (v.getText().trim().toUpperCase().startsWith("DE")) {
      return isValidSpanishCif(v);
    }

    if (v.getText().trim().toUpperCase().startsWith("FR")) {
      return isValidFrenchVat(v);
    }

    if (v.getText().trim().toUpperCase().startsWith("IT")) {
      return isValidItalianVat(v);
    }

    if (v.getText().trim().toUpperCase().startsWith("PT")) {
      return isValidPortugueseNif(v);
    }

    switch ((int) countryCode) {
    case 724:  // España
      return isValidSpanishDniNie(v);

    case 276:  // Alemania
      return isValidSpanishCif(v);

    case 250:  // Francia
      return isValidFrenchVat(v);

    case 380:  // Italia
      return isValidItalianVat(v);

    case 620:  // Portugal
      return isValidPortugueseNif(v);

    default:
      return false;
    }
  }

  /**
   * Only these five prefixes are removed. Dots and hyphens are dropped anywhere; all other
   * characters are kept.
   */
  public static String normalize(String id) {

    String normalized = id.trim().toUpperCase();
    if (normalized.startsWith("ES") || normalized.startsWith("DE") || normalized.startsWith("FR") || normalized.startsWith("IT") || normalized.startsWith("PT")) {
      normalized = normalized.substring(2);
    }
    normalized = normalized.replace("-", "").replace(".", "");
    return normalized;
  }

  public static String stripSeparators(String id) {

    return id.trim().toUpperCase().replace("-", "").replace(".", "");
  }

  /*
   * Verifica la validez de un DNI, NIE verifica la letra de control
   */
  private static boolean isValidSpanishDniNie(TextValue v) {

    // DNI/NIE text is uppercase, and no punctuation (no dot or minus sign).
    String dni = normalize(v.getText());

    // DNI is 9 characters long.
    if (dni.length() != 9) {
      return false;
    }

    // Any parse or index failure inside is reported as invalid.
    try {
      // If starts with a number (ex. 13456789A).
      if (dni.charAt(0) >= '0' && dni.charAt(0) <= '9') {
        long dniNumber = Long.parseLong(dni.substring(0, 8));
        return dni.charAt(8) == dniControlLetter(dniNumber);
      }

      // If starts with X, Y, or Z (ex. X1456789A).
      if (dni.charAt(0) >= 'X' && dni.charAt(0) <= 'Z') {
        // Replaces the initial letter with: X=0, Y=1, Z=2
        // and calculates the control letter.

        long controlNumber = dni.charAt(0) - 'X';
        // Example: X1234567L is checked as 01234567, with X, Y and Z standing for 0, 1 and 2.
        // 1234567 % 23 = 19 selects 'L'.
        long dniNumber = Long.parseLong(controlNumber + dni.substring(1, 8));
        return dni.charAt(8) == dniControlLetter(dniNumber);
      }

      // If ends with a number.
      if (dni.charAt(8) >= '0' && dni.charAt(8) <= '9') {
        // A leading letter with a final digit compares that digit with the check digit of
        // characters 1 to 7. A final letter uses the letter mapping further down.
        long controlNumber = Integer.parseInt(dni.substring(8));
        return controlNumber == computeLuhnCheckDigit(dni.substring(1, 8));
      }

      // If ends with a letter (ex. A1234567B).
      return dni.charAt(8) == computeCifControlLetter(dni.substring(1, 8));
    }

    catch (Exception e) {
      return false;
    }
  }

  // === Control letters for DNI ===
  private static char dniControlLetter(long dni) {
    // Example: 12345678 % 23 = 14, which selects 'Z', so 12345678Z passes.
    dni = dni % 23;
    char[] controlLetters = { 'T', 'R', 'W', 'A', 'G', 'M', 'Y', 'F', 'P', 'D', 'X', 'B', 'N', 'J', 'Z', 'S', 'Q', 'V', 'H', 'L', 'C',
        'K', 'E' };
    return controlLetters[(int) dni];
  }

  /**
   * Doubles the digits at even indexes (0, 2, 4, ...) and sums the digits of each product. Returns
   * -1 if any character is not a digit.
   */
  private static int computeLuhnCheckDigit(String num) {

    int sum1 = 0;
    int sum2 = 0;
    int parcial;

    try {

      // El dígito más a la derecha recibe el doble de peso, etc.
      for (int n = 1; n < num.length(); n += 2) {
        sum1 += Integer.parseInt(num.substring(n, n + 1));
      }

      for (int n = 0; n < num.length(); n += 2) {
        parcial = 2 * Integer.parseInt(num.substring(n, n + 1));
        sum2 += (parcial % 10) + (parcial / 10);
      }

      int n = (sum1 + sum2) % 10;
      if (n == 0)
        return 0;
      n = 10 - n;
      return n;
    }

    catch (Exception e) {
      return -1;
    }
  }

  private static char computeCifControlLetter(String num) {

    int n = computeLuhnCheckDigit(num);
    char letrasDigitoControl[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J' };
    if (n < 0)
      return ' ';
    // A digit of 0 selects 'J', and 1 to 9 select 'A' to 'I'. A failed digit gives a space.
    if (n == 0)
      n = 10;
    return letrasDigitoControl[n - 1];
  }

  /*
   * Verifica el dígito de control del identificador (esquema MOD 11,10).
   */

  private static boolean isValidSpanishCif(TextValue v) {

    // The ID comes in uppercase, with no punctuaction (no
    // dots or minus sign).
    String cif = normalize(v.getText());

    // The ID is 9 characters long
    if (cif.length() != 9) {
      return false;
    }

    int producto = 0;
    int a;

    try {
      for (int n = 0; n < 8; n++) {
        a = Integer.parseInt(cif.substring(n, n + 1));
        a = ((a + producto + 9) % 10) + 1;
        a *= 2;
        a %= 11;
        producto = a;
      }

      // producto ends as 2a % 11 with a from 1 to 10, so it is 1 to 10 and never 0. digitoControl
      // is therefore 1 to 10, and 10 becomes 0.
      int digitoControl = 11 - producto;
      if (digitoControl == 10)
        digitoControl = 0;

      // Compara con el dígito de control del identificador
      return Integer.parseInt(cif.substring(8)) == digitoControl;

    }

    catch (Exception e) {
      return false;
    }
  }

  private static boolean isValidFrenchVat(TextValue v) {

    // Número de referencia fiscal francés
    String nrf = normalize(v.getText());

    // El NRF francés consiste en un número de 11 dígitos.
    if (nrf.length() != 11) {
      return false;
    }

    try {

      int a, b;

      // Two leading digits form a numeric key checked against the last 9 digits. Otherwise both
      // characters map to numbers and are checked modulo 11.
      if (nrf.charAt(0) >= '0' && nrf.charAt(0) <= '9' && nrf.charAt(1) >= '0' && nrf.charAt(1) <= '9') {

        long nn2 = Long.parseLong(nrf.substring(2));
        return Integer.parseInt(nrf.substring(0, 2)) == ((nn2 * 100 + 12) % 97);

      } else {

        if (nrf.charAt(0) >= '0' && nrf.charAt(0) <= '9') {
          a = nrf.charAt(0) - (int) '0';
        } else if (nrf.charAt(0) >= 'A' && nrf.charAt(0) <= 'H') {
          a = (nrf.charAt(0) - (int) 'A') + 10;
        } else if (nrf.charAt(0) >= 'J' && nrf.charAt(0) <= 'N') {
          a = (nrf.charAt(0) - (int) 'J') + 18;
        } else if (nrf.charAt(0) >= 'P' && nrf.charAt(0) <= 'Z') {
          a = (nrf.charAt(0) - (int) 'P') + 23; // Son 23 porque la O se omite
        } else {
          return false;
        }

        if (nrf.charAt(1) >= '0' && nrf.charAt(1) <= '9') {
          b = nrf.charAt(1) - (int) '0';
        } else if (nrf.charAt(1) >= 'A' && nrf.charAt(1) <= 'H') {
          b = (nrf.charAt(1) - (int) 'A') + 10;
        } else if (nrf.charAt(1) >= 'J' && nrf.charAt(1) <= 'N') {
          b = (nrf.charAt(1) - (int) 'J') + 18;
        } else if (nrf.charAt(1) >= 'P' && nrf.charAt(1) <= 'Z') {
          b = (nrf.charAt(1) - (int) 'P') + 23; // Son 23 porque la O se omite
        } else {
          return false;
        }

        int letra = 0;

        if (a < 10) {
          letra = a * 24 + b - 10;
        } else {
          letra = a * 34 + b - 100;
        }

        int n = letra % 11;
        int m = letra / 11;
        m++;

        long nn = Long.parseLong(nrf.substring(2));
        return n == ((nn + m) % 11);
      }
    }

    catch (Exception e) {
      return false;
    }
  }

  private static boolean isValidItalianVat(TextValue v) {

    // Número de referencia fiscal italiano
    String nrf = normalize(v.getText());

    // El NRF italiano consiste en un número de 11 dígitos.
    if (nrf.length() != 11) {
      return false;
    }

    try {

      // Proceso de validación
      int suma = 0;
      int sumaParcial1, sumaParcial2, a;

      // Digits at even indexes are added as they are. Digits at odd indexes are doubled and, from
      // 10 up, replaced by the sum of their digits. Index 10 holds the check digit.
      for (int n = 0; n < 10; n += 2) {
        sumaParcial1 = Integer.parseInt(nrf.substring(n, n + 1));
        suma += sumaParcial1;
        sumaParcial2 = Integer.parseInt(nrf.substring(n + 1, n + 2));
        a = 2 * sumaParcial2;
        if (a >= 10) {
          a = (a / 10) + (a % 10);
        }
        suma += a;
      }

      int digitoControl = 10 - (suma % 10);
      if (digitoControl == 10) {
        digitoControl = 0;
      }

      return Integer.parseInt(nrf.substring(10)) == digitoControl;
    }

    catch (Exception e) {
      return false;
    }
  }

  private static boolean isValidPortugueseNif(TextValue v) {

    // NIF
    String nif = normalize(v.getText());

    // El NIF consiste en un número de 9 dígitos.
    if (nif.length() != 9) {
      return false;
    }

    try {

      int suma = 0;
      for (int n = 0; n < 8; n++) {
        // Weights run from 9 down to 2 over the first 8 digits. A remainder of 0 or 1 gives check
        // digit 0.
        suma += Integer.parseInt(nif.substring(n, n + 1)) * (9 - n);
      }

      int resto = suma % 11;
      int digitoControl;
      if (resto < 2) {
        digitoControl = 0;
      } else {
        digitoControl = 11 - resto;
      }

      int digitoControlNif = Integer.parseInt(nif.substring(8));

      return digitoControlNif == digitoControl;
    }

    catch (Exception e) {
      return false;
    }
  }
}
