package com.taltetec.G4100.sync;

/**
 * CodeDefaults - normaliza códigos según la categoría: los valores no admitidos
 * para una categoría se descartan y se sustituyen por un valor por defecto.
 */
public class CodeDefaults {

    /** Sin código válido, el valor por defecto depende de si el texto está vacío. */
    public static int resolveCodeFromText(int _category, int _currentCode, String formulaText) {
        // In category 2, codes 4 and 10 are discarded; every other code passes through unchanged.
        int code = (_category == 2 && (_currentCode == 4 || _currentCode == 10)) ? 0 : _currentCode;  // en la categoría 2 se descartan el 4 y el 10
        // formulaText must not be null when the code falls back. For example, category 2, code 10
        // and empty text gives 2.
        if (code < 1) code = formulaText.isEmpty() ? 2 : 1; // para valores incorrectos se toma por defecto 2 (texto vacío) o 1
        return code;
    }

    /** Sin código válido, el valor por defecto depende del tipo de fórmula. */
    public static int resolveCodeByType(int _category, int _currentCode, int formulaType) {
        // Each category rule tests _currentCode, not code, so only the rule for the given category
        // can clear it.
        int code = _category == 0 && _currentCode > 17 ? 0 : _currentCode; // para valores incorrectos se reemplaza por valor por defecto
        if (_category == 1 && (_currentCode == 16 || _currentCode == 18 || _currentCode == 19 || _currentCode == 20))
            code = 0;
        if (_category == 2 && (_currentCode == 12 || _currentCode == 13 || _currentCode == 16 || _currentCode > 20))
            code = 0;

        // For example, category 2, code 13 and type 10 gives 2; type 3 gives 1.
        if (code < 1) code = formulaType == 6 || formulaType == 10 ? 2 : 1; // para valores incorrectos se toma por defecto 2 (tipos 6 y 10) o 1
        return code;
    }

    public static int defaultToFive(int _category, int _currentCode) {
        // _category is not used; 0 or any negative code becomes 5.
        int code = _currentCode >= 1 ? _currentCode : 5;          // para valores incorrectos se toma por defecto 5
        return code;
    }

    public static boolean isCodeTwoFourNine(int _category, int _currentCode) {
        int code = (_currentCode == 2 || _currentCode == 4 || _currentCode == 9) ? 2 : 0;
        return code == 2;
    }

    /** Sin código válido se toma 2 solo si lockClassify es false y el tipo de fórmula es 2. */
    public static int resolveCodeWithFlag(int _category, int _currentCode, boolean lockClassify, int formulaType) {
        int code = _currentCode;
        // A positive code is kept even when lockClassify is true.
        if (code < 1) code = !lockClassify && formulaType == 2 ? 2 : 1;
        return code;
    }

    /** Rango admitido cuando se captura manualmente un código. */
    public static int clampCodeToOne(int _category, int _currentCode) {
        // For example, category 1 and code 3 gives 1, category 2 and code 3 gives 1, and category
        // 2 and code 5 stays 5.
        int code = _category == 0 && _currentCode > 3 ? 0 : _currentCode; // para valores incorrectos se reemplaza por valor por defecto
        code = _category == 1 && _currentCode > 2 ? 0 : code;
        code = _category == 2 && _currentCode == 3 ? 0 : code;
        if (code < 1) code = 1;                                   // para valores incorrectos se toma por defecto 1
        return code;
    }

    public static boolean isCodeTwo(int _category, int _currentCode) {
        int code = (_currentCode == 2) ? 2 : 0;
        return code == 2;
    }

    /** resolveCodeFromText under the name the SII and VERI*FACTU invoice-type calls use. */
    public static int resolveCodeByType(int _category, int _currentCode, String formulaText) {
        return resolveCodeFromText(_category, _currentCode, formulaText);
    }

    /** resolveCodeByType for a regime key, under the name the SII sender uses. */
    public static int resolveRegimeCode(int _category, int _currentCode, int formulaType) {
        return resolveCodeByType(_category, _currentCode, formulaType);
    }

    /** resolveCodeByType for a regime key, under the name the VERI*FACTU service uses. */
    public static int resolveCodeWithOther(int _category, int _currentCode, int formulaType) {
        return resolveCodeByType(_category, _currentCode, formulaType);
    }

}
