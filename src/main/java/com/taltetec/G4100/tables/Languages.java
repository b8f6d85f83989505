/*
 * Builds the language list. Each entry pairs a numeric LongValue code with a Messages label, and
 * for most entries a two-letter code string is appended to languageCodes right after, so that
 * vector runs parallel to the items. Codes 1 to 13 and 21 to 64 are used, 14 to 20 are skipped,
 * and 99 closes the list as the catch-all otros. Instances are built fresh by create, and instance
 * only forwards to it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import java.util.Vector;

public class Languages extends ListaTipo {
    /**
     * Raw, package-visible Vector of code strings, filled only in the constructor. Its position n
     * matches the n-th item added, because every code push directly follows its addItem call. It
     * holds 57 strings while 58 items are added, since otros has no code, so reading it by an item
     * index needs a bound check for the last item.
     */
    Vector languageCodes = new Vector ();

    /**
     * The title comes from the idiomas message; the ti_idiomas identifier is passed to the
     * superclass as is.
     */
    private Languages() {
        super("ti_idiomas", Messages.get("idiomas"));
        // Unlike the situation lists, items here carry an explicit LongValue code, so codes need
        // not equal list positions: espanol has code 1 at position 0, while albanes has code 21 at
        // position 13.
        addItem(new LongValue(1L), new TextValue(Messages.get("espanol")));
        // Code strings are pushed in the same order as the items; moving one addItem without its
        // matching add would shift every later index in languageCodes.
        languageCodes.add("es");
        addItem(new LongValue(2L), new TextValue(Messages.get("ingles")));
        languageCodes.add("en");
        addItem(new LongValue(3L), new TextValue(Messages.get("frances")));
        languageCodes.add("fr");
        addItem(new LongValue(4L), new TextValue(Messages.get("catalan")));
        languageCodes.add("ca");
        addItem(new LongValue(5L), new TextValue(Messages.get("gallego")));
        languageCodes.add("gl");
        addItem(new LongValue(6L), new TextValue(Messages.get("euskera")));
        languageCodes.add("eu");
        addItem(new LongValue(7L), new TextValue(Messages.get("italiano")));
        languageCodes.add("it");
        addItem(new LongValue(8L), new TextValue(Messages.get("portugues")));
        languageCodes.add("pt");
        addItem(new LongValue(9L), new TextValue(Messages.get("aleman")));
        languageCodes.add("de");
        addItem(new LongValue(10L), new TextValue(Messages.get("ruso")));
        languageCodes.add("ru");
        addItem(new LongValue(11L), new TextValue(Messages.get("arabe")));
        languageCodes.add("ar");
        addItem(new LongValue(12L), new TextValue(Messages.get("chino")));
        languageCodes.add("zh");
        addItem(new LongValue(13L), new TextValue(Messages.get("japones")));
        languageCodes.add("ja");
        
        // Numbering jumps from 13 to 21 here. Codes 14 through 20 belong to no entry, so from this
        // point on the code is the position plus 8: albanes is 13 + 8 = 21 and zulu is 56 + 8 =
        // 64.
        addItem(new LongValue(21L), new TextValue(Messages.get("albanes")));
        languageCodes.add("sq");
        addItem(new LongValue(22L), new TextValue(Messages.get("armenio")));
        languageCodes.add("hy");
        addItem(new LongValue(23L), new TextValue(Messages.get("bengali")));
        languageCodes.add("bn");
        addItem(new LongValue(24L), new TextValue(Messages.get("bielorruso")));
        languageCodes.add("be");
        addItem(new LongValue(25L), new TextValue(Messages.get("bosnio")));
        languageCodes.add("bs");
        addItem(new LongValue(26L), new TextValue(Messages.get("breton")));
        languageCodes.add("br");
        addItem(new LongValue(27L), new TextValue(Messages.get("bulgaro")));
        languageCodes.add("bg");
        addItem(new LongValue(28L), new TextValue(Messages.get("checo")));
        languageCodes.add("cs");
        addItem(new LongValue(29L), new TextValue(Messages.get("coreano")));
        languageCodes.add("ko");
        addItem(new LongValue(30L), new TextValue(Messages.get("croata")));
        languageCodes.add("hr");
        addItem(new LongValue(31L), new TextValue(Messages.get("danes")));
        languageCodes.add("da");
        addItem(new LongValue(32L), new TextValue(Messages.get("escoces")));
        languageCodes.add("gd");
        addItem(new LongValue(33L), new TextValue(Messages.get("eslovaco")));
        languageCodes.add("sk");
        addItem(new LongValue(34L), new TextValue(Messages.get("esloveno")));
        languageCodes.add("sl");
        addItem(new LongValue(35L), new TextValue(Messages.get("esperanto")));
        languageCodes.add("eo");
        addItem(new LongValue(36L), new TextValue(Messages.get("estonio")));
        languageCodes.add("et");
        addItem(new LongValue(37L), new TextValue(Messages.get("gales")));
        languageCodes.add("cy");
        addItem(new LongValue(38L), new TextValue(Messages.get("georgiano")));
        languageCodes.add("ka");
        addItem(new LongValue(39L), new TextValue(Messages.get("griego")));
        languageCodes.add("el");
        addItem(new LongValue(40L), new TextValue(Messages.get("hindi")));
        languageCodes.add("hi");
        addItem(new LongValue(41L), new TextValue(Messages.get("holandes")));
        languageCodes.add("nl");
        addItem(new LongValue(42L), new TextValue(Messages.get("hungaro")));
        languageCodes.add("hu");
        addItem(new LongValue(43L), new TextValue(Messages.get("indonesio")));
        languageCodes.add("id");
        addItem(new LongValue(44L), new TextValue(Messages.get("irlandes")));
        languageCodes.add("ga");
        addItem(new LongValue(45L), new TextValue(Messages.get("leton")));
        languageCodes.add("lv");
        addItem(new LongValue(46L), new TextValue(Messages.get("lituano")));
        languageCodes.add("lt");
        addItem(new LongValue(47L), new TextValue(Messages.get("macedonio")));
        languageCodes.add("mk");
        addItem(new LongValue(48L), new TextValue(Messages.get("malayo")));
        languageCodes.add("ml");
        addItem(new LongValue(49L), new TextValue(Messages.get("maltes")));
        languageCodes.add("mt");
        addItem(new LongValue(50L), new TextValue(Messages.get("mongol")));
        languageCodes.add("mm");
        addItem(new LongValue(51L), new TextValue(Messages.get("nepali")));
        languageCodes.add("ne");
        addItem(new LongValue(52L), new TextValue(Messages.get("noruego")));
        languageCodes.add("nb");
        addItem(new LongValue(53L), new TextValue(Messages.get("persa")));
        languageCodes.add("fa");
        addItem(new LongValue(54L), new TextValue(Messages.get("polaco")));
        languageCodes.add("pl");
        addItem(new LongValue(55L), new TextValue(Messages.get("serbio")));
        languageCodes.add("sr");
        addItem(new LongValue(56L), new TextValue(Messages.get("somali")));
        languageCodes.add("so");
        addItem(new LongValue(57L), new TextValue(Messages.get("sueco")));
        languageCodes.add("sv");
        addItem(new LongValue(58L), new TextValue(Messages.get("tagalo")));
        languageCodes.add("tl");
        addItem(new LongValue(59L), new TextValue(Messages.get("tailandes")));
        languageCodes.add("th");
        addItem(new LongValue(60L), new TextValue(Messages.get("tartaro")));
        languageCodes.add("tt");
        addItem(new LongValue(61L), new TextValue(Messages.get("tuareg")));
        languageCodes.add("tu");
        addItem(new LongValue(62L), new TextValue(Messages.get("ucraniano")));
        languageCodes.add("uk");
        addItem(new LongValue(63L), new TextValue(Messages.get("wu")));
        languageCodes.add("wu");
        addItem(new LongValue(64L), new TextValue(Messages.get("zulu")));
        languageCodes.add("zu");

        // otros gets code 99 and no languageCodes entry, which leaves languageCodes one shorter
        // than the item list.
        addItem(new LongValue(99L), new TextValue(Messages.get("otros")));
    }

    /**
     * Each call runs the whole constructor again, repeating 59 Messages lookups (the title plus 58
     * labels) and rebuilding languageCodes.
     */
    public static Languages create() {
        return new Languages();
    }
    /** Same as {@link #create()}, under the name its callers use. */
    public static Languages instance() {
        // instance is not a singleton: like create, it returns a new object every time.
        return create();
    }
}
