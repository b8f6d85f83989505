package com.taltetec.G4100.core.validation;

/**
 * Check characters for the codes the program prints and reads back: the two-character checksum
 * closing the record codes "B&lt;installation&gt;F&lt;table&gt;D&lt;id&gt;", the EAN-13 and HIBC
 * check characters of article bar codes, and the ISO 7064 (mod 97-10) check digits of the SEPA
 * creditor identifier.
 */
public class CodeGenerator {

  private static final String HIBC_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

  /**
   * Remainder mod 97 of the text read as a number, letters counting as two digits (A = 10 ...
   * Z = 35) as in IBANs; other characters are skipped.
   */
  private static int mod97(String text) {
    int rest = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = Character.toUpperCase(text.charAt(i));
      if (c >= '0' && c <= '9') {
        rest = (rest * 10 + (c - '0')) % 97;
      } else if (c >= 'A' && c <= 'Z') {
        rest = (rest * 100 + (c - 'A' + 10)) % 97;
      }
    }
    return rest;
  }

  /**
   * ISO 7064 mod 97-10 check digits of text that already carries its placeholder, such as the
   * tax id followed by "ES00" for the creditor identifier: two digits, "00" to "98".
   */
  public static String generate(String text) {
    int digits = 98 - mod97(text);
    return (digits < 10 ? "0" : "") + digits;
  }

  /**
   * The two-character checksum that follows a record code: the mod 97-10 check digits of the
   * code, so any change to a character before them changes them.
   */
  public static String checksum(String code) {
    return generate(code + "00");
  }

  /** Same as checksum: the two check characters appended to a record code. */
  public static String computeCheckDigit(String code) {
    return checksum(code);
  }

  /**
   * EAN-13 check digit of the first twelve digits: weights 1 and 3 alternate from the left and
   * the digit completes the sum to a multiple of ten.
   */
  public static char ean13CheckDigit(String twelveDigits) {
    // A character that is not a digit gives '\0', which matches no check digit.
    int sum = 0;
    for (int i = 0; i < twelveDigits.length(); i++) {
      int digit = Character.digit(twelveDigits.charAt(i), 10);
      if (digit < 0) {
        return '\0';
      }
      sum += (i % 2 == 0) ? digit : digit * 3;
    }
    return (char) ('0' + (10 - sum % 10) % 10);
  }

  /** Same as ean13CheckDigit. */
  public static char checkDigit(String twelveDigits) {
    return ean13CheckDigit(twelveDigits);
  }

  /**
   * HIBC check character: the sum of the characters' values in the HIBC set (0-9, A-Z, "-", ".",
   * space, "$", "/", "+", "%") mod 43, as the character of that value. A character outside the
   * set gives '\0', which matches no check character.
   */
  public static char hibcCheckCharacter(String data) {
    int sum = 0;
    for (int i = 0; i < data.length(); i++) {
      int value = HIBC_CHARACTERS.indexOf(Character.toUpperCase(data.charAt(i)));
      if (value < 0) {
        return '\0';
      }
      sum += value;
    }
    return HIBC_CHARACTERS.charAt(sum % 43);
  }
}
