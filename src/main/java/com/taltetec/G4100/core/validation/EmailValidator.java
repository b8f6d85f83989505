package com.taltetec.G4100.core.validation;

import com.taltetec.G4100.datetime.TextValue;

public class EmailValidator {

  public static boolean isValid(TextValue v) {

    String email = v.getText();

    int p = email.indexOf("@");
    int p2 = email.lastIndexOf(".");

    // Rejects a missing or leading @, and requires at least one character between the @ and the
    // last dot.
    if (p < 1 || p > p2 - 2) {
      return false;
    }

    // Solo debe haber un @
    if (email.indexOf("@", p + 1) > -1) {
      return false;
    }

    // No se permiten espacios
    if (email.contains(" ")) {
      return false;
    }

    // El último punto no puede estar al principio ni ser el último carácter
    p = email.lastIndexOf(".");
    if (p < 3 || p > email.length() - 2) {
      return false;
    }

    return true;
  }
}
