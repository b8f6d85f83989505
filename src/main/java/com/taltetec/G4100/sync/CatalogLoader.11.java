package com.taltetec.G4100.sync;
import java.util.HashMap;

/**
 * Builds two fixed lookup tables keyed by Long ids. Both methods are static and package-private,
 * so only classes in this package can call them, and neither keeps any state between calls.
 */
public class CatalogLoader {

    // Maps numeric ids to four-digit codes.
    static HashMap loadNumericCodes() {
        // The return type is a raw HashMap, so callers get no compile-time key or value types.
        // Every key put here is a Long and every value a String. Look ids up with a long, as in
        // get(2193623L). An int argument boxes to Integer, which never equals a Long key, so that
        // lookup returns null.
        HashMap<Long, String> map = new HashMap<>();

        // Keys run without gaps from 2193623 to 2193846, one per line, which makes 224 entries
        // (2193846 - 2193623 + 1). An id outside that range returns null. Values are strings so
        // their leading zeros survive: 2193623 maps to "0003", not 3.
        map.put(2193623L, "0003");
        map.put(2193624L, "0009");
        map.put(2193625L, "0011");
        map.put(2193626L, "0019");
        map.put(2193627L, "0030");
        map.put(2193628L, "0031");
        map.put(2193629L, "0036");
        map.put(2193630L, "0038");
        map.put(2193631L, "0042");
        map.put(2193632L, "0046");
        map.put(2193633L, "0049");
        map.put(2193634L, "0057");
        map.put(2193635L, "0058");
        map.put(2193636L, "0059");
        map.put(2193637L, "0061");
        map.put(2193638L, "0063");
        map.put(2193639L, "0065");
        map.put(2193640L, "0072");
        map.put(2193641L, "0073");
        map.put(2193642L, "0075");
        map.put(2193643L, "0078");
        map.put(2193644L, "0081");
        map.put(2193645L, "0083");
        map.put(2193646L, "0086");
        map.put(2193647L, "0091");
        map.put(2193648L, "0093");
        map.put(2193649L, "0094");
        map.put(2193650L, "0099");
        map.put(2193651L, "0113");
        map.put(2193652L, "0115");
        map.put(2193653L, "0121");
        map.put(2193654L, "0122");
        map.put(2193655L, "0125");
        map.put(2193656L, "0128");
        map.put(2193657L, "0129");
        map.put(2193658L, "0130");
        map.put(2193659L, "0132");
        map.put(2193660L, "0133");
        map.put(2193661L, "0136");
        map.put(2193662L, "0138");
        map.put(2193663L, "0142");
        map.put(2193664L, "0182");
        map.put(2193665L, "0184");
        map.put(2193666L, "0185");
        map.put(2193667L, "0186");
        map.put(2193668L, "0188");
        map.put(2193669L, "0198");
        map.put(2193670L, "0200");
        map.put(2193671L, "0211");
        map.put(2193672L, "0216");
        map.put(2193673L, "0219");
        map.put(2193674L, "0220");
        map.put(2193675L, "0223");
        map.put(2193676L, "0224");
        map.put(2193677L, "0225");
        map.put(2193678L, "0226");
        map.put(2193679L, "0227");
        map.put(2193680L, "0229");
        map.put(2193681L, "0231");
        map.put(2193682L, "0232");
        map.put(2193683L, "0233");
        map.put(2193684L, "0234");
        map.put(2193685L, "0235");
        map.put(2193686L, "0236");
        map.put(2193687L, "0237");
        map.put(2193688L, "0238");
        map.put(2193689L, "0487");
        map.put(2193690L, "0488");
        map.put(2193691L, "1000");
        map.put(2193692L, "1001");
        map.put(2193693L, "1004");
        map.put(2193694L, "1005");
        map.put(2193695L, "1301");
        map.put(2193696L, "1302");
        map.put(2193697L, "1490");
        map.put(2193698L, "2000");
        map.put(2193699L, "2010");
        map.put(2193700L, "2013");
        map.put(2193701L, "2038");
        map.put(2193702L, "2045");
        map.put(2193703L, "2048");
        map.put(2193704L, "2056");
        map.put(2193705L, "2080");
        map.put(2193706L, "2085");
        map.put(2193707L, "2086");
        map.put(2193708L, "2090");
        map.put(2193709L, "2095");
        map.put(2193710L, "2100");
        map.put(2193711L, "2103");
        map.put(2193712L, "2105");
        map.put(2193713L, "2107");
        map.put(2193714L, "2108");
        map.put(2193715L, "2401");
        map.put(2193716L, "2414");
        map.put(2193717L, "2415");
        map.put(2193718L, "2416");
        map.put(2193719L, "2420");
        map.put(2193720L, "2421");
        map.put(2193721L, "2422");
        map.put(2193722L, "2423");
        map.put(2193723L, "2424");
        map.put(2193724L, "2425");
        map.put(2193725L, "2426");
        map.put(2193726L, "2427");
        map.put(2193727L, "2428");
        map.put(2193728L, "2429");
        map.put(2193729L, "2430");
        map.put(2193730L, "2431");
        map.put(2193731L, "2432");
        map.put(2193732L, "2433");
        map.put(2193733L, "3001");
        map.put(2193734L, "3005");
        map.put(2193735L, "3007");
        map.put(2193736L, "3008");
        map.put(2193737L, "3009");
        map.put(2193738L, "3016");
        map.put(2193739L, "3017");
        map.put(2193740L, "3018");
        map.put(2193741L, "3020");
        map.put(2193742L, "3021");
        map.put(2193743L, "3022");
        map.put(2193744L, "3023");
        map.put(2193745L, "3024");
        map.put(2193746L, "3025");
        map.put(2193747L, "3029");
        map.put(2193748L, "3035");
        map.put(2193749L, "3045");
        map.put(2193750L, "3054");
        map.put(2193751L, "3056");
        map.put(2193752L, "3057");
        map.put(2193753L, "3058");
        map.put(2193754L, "3059");
        map.put(2193755L, "3060");
        map.put(2193756L, "3061");
        map.put(2193757L, "3062");
        map.put(2193758L, "3063");
        map.put(2193759L, "3064");
        map.put(2193760L, "3065");
        map.put(2193761L, "3066");
        map.put(2193762L, "3067");
        map.put(2193763L, "3070");
        map.put(2193764L, "3072");
        map.put(2193765L, "3076");
        map.put(2193766L, "3078");
        map.put(2193767L, "3079");
        map.put(2193768L, "3080");
        map.put(2193769L, "3081");
        map.put(2193770L, "3082");
        map.put(2193771L, "3083");
        map.put(2193772L, "3084");
        map.put(2193773L, "3085");
        map.put(2193774L, "3089");
        map.put(2193775L, "3092");
        map.put(2193776L, "3093");
        map.put(2193777L, "3094");
        map.put(2193778L, "3095");
        map.put(2193779L, "3096");
        map.put(2193780L, "3097");
        map.put(2193781L, "3098");
        map.put(2193782L, "3102");
        map.put(2193783L, "3104");
        map.put(2193784L, "3105");
        map.put(2193785L, "3108");
        map.put(2193786L, "3110");
        map.put(2193787L, "3111");
        map.put(2193788L, "3112");
        map.put(2193789L, "3113");
        map.put(2193790L, "3114");
        map.put(2193791L, "3115");
        map.put(2193792L, "3116");
        map.put(2193793L, "3117");
        map.put(2193794L, "3118");
        map.put(2193795L, "3119");
        map.put(2193796L, "3121");
        map.put(2193797L, "3123");
        map.put(2193798L, "3127");
        map.put(2193799L, "3128");
        map.put(2193800L, "3129");
        map.put(2193801L, "3130");
        map.put(2193802L, "3131");
        map.put(2193803L, "3134");
        map.put(2193804L, "3135");
        map.put(2193805L, "3137");
        map.put(2193806L, "3138");
        map.put(2193807L, "3140");
        map.put(2193808L, "3144");
        map.put(2193809L, "3146");
        map.put(2193810L, "3147");
        map.put(2193811L, "3150");
        map.put(2193812L, "3152");
        map.put(2193813L, "3154");
        map.put(2193814L, "3155");
        map.put(2193815L, "3157");
        map.put(2193816L, "3159");
        map.put(2193817L, "3160");
        map.put(2193818L, "3161");
        map.put(2193819L, "3162");
        map.put(2193820L, "3163");
        map.put(2193821L, "3165");
        map.put(2193822L, "3166");
        map.put(2193823L, "3167");
        map.put(2193824L, "3169");
        map.put(2193825L, "3171");
        map.put(2193826L, "3172");
        map.put(2193827L, "3174");
        map.put(2193828L, "3177");
        map.put(2193829L, "3179");
        map.put(2193830L, "3181");
        map.put(2193831L, "3183");
        map.put(2193832L, "3184");
        map.put(2193833L, "3185");
        map.put(2193834L, "3186");
        map.put(2193835L, "3187");
        map.put(2193836L, "3188");
        map.put(2193837L, "3190");
        map.put(2193838L, "3191");
        // From here the values leave ascending order (2077 follows 3191), while the keys keep
        // rising by one. No value repeats anywhere in this table, so it can be inverted from code
        // back to id without losing entries.
        map.put(2193839L, "2077");
        map.put(2193840L, "2043");
        map.put(2193841L, "2091");
        map.put(2193842L, "2104");
        map.put(2193843L, "2051");
        map.put(2193844L, "1465");
        map.put(2193845L, "0043");
        map.put(2193846L, "6888");

        // A new map is built on every call, so a caller may modify the result without affecting
        // later calls, but every call repeats all the puts. HashMap does not keep insertion order,
        // so iterating the result will not follow the order above; sort the keys if order matters.
        return map;
    }
    // Maps numeric ids to two-letter ISO country codes.
    static HashMap loadCountryCodes() {
        // This has the same raw Long-to-String contract as loadNumericCodes. Look up with a long
        // or a Long, and expect null for any id not listed.
        HashMap<Long, String> map = new HashMap<>();

        // Keys rise through the whole method but with gaps, so a neighbouring id is not guaranteed
        // to exist. For example, 1719581, 1719585 and 1719591 have no entry, and get returns null
        // for them. Because keys strictly increase, each is put once and no later put overwrites
        // an earlier one.
        map.put(1719569L, "FR");   // France
        map.put(1719570L, "BE");   // Belgium
        map.put(1719571L, "NL");   // Netherlands
        map.put(1719572L, "DE");   // Germany
        map.put(1719573L, "IT");   // Italy
        map.put(1719574L, "GB");   // United Kingdom
        map.put(1719575L, "IE");   // Ireland
        map.put(1719576L, "DK");   // Denmark
        map.put(1719577L, "GR");   // Greece
        map.put(1719578L, "PT");   // Portugal
        map.put(1719579L, "ES");   // Spain
        map.put(1719580L, "IS");   // Iceland
        // 1719581 is skipped, so Norway sits two ids after Iceland rather than one.
        map.put(1719582L, "NO");   // Norway
        map.put(1719583L, "SE");   // Sweden
        map.put(1719584L, "FI");   // Finland
        map.put(1719586L, "AT");   // Austria
        map.put(1719587L, "AD");   // Andorra
        map.put(1719588L, "GI");   // Gibraltar
        map.put(1719589L, "VA");   // Vatican City State (Holy See)
        map.put(1719590L, "MT");   // Malta
        map.put(1719592L, "TR");   // Turkey
        map.put(1719597L, "PL");   // Poland
        map.put(1719599L, "HU");   // Hungary
        map.put(1719600L, "RO");   // Romania
        map.put(1719601L, "BG");   // Bulgaria
        map.put(1719602L, "AL");   // Albania
        map.put(1719603L, "KG");   // Kyrgyzstan
        map.put(1719605L, "SI");   // Slovenia
        map.put(1719606L, "HR");   // Croatia
        map.put(1719607L, "BA");   // Bosnia and Herzegovina
        map.put(1719608L, "RS");   // Serbia
        map.put(1719610L, "MK");   // Macedonia
        map.put(1719612L, "MA");   // Morocco
        map.put(1719613L, "DZ");   // Algeria
        map.put(1719614L, "TN");   // Tunisia
        map.put(1719615L, "LY");   // Libya
        map.put(1719616L, "EG");   // Egypt
        map.put(1719617L, "SD");   // Sudan
        map.put(1719618L, "MR");   // Mauritania
        map.put(1719619L, "ML");   // Mali
        map.put(1719620L, "BF");   // Burkina Faso
        map.put(1719621L, "NE");   // Niger
        map.put(1719622L, "TD");   // Chad
        map.put(1719623L, "CV");   // Cape Verde (Cabo Verde)
        map.put(1719624L, "SN");   // Senegal
        map.put(1719625L, "GM");   // Gambia
        map.put(1719626L, "GW");   // Guinea-Bissau
        map.put(1719627L, "GN");   // Guinea
        map.put(1719628L, "SL");   // Sierra Leone
        map.put(1719629L, "LR");   // Liberia
        map.put(1719630L, "CI");   // Côte d'Ivoire
        map.put(1719631L, "GH");   // Ghana
        map.put(1719632L, "TG");   // Togo
        map.put(1719633L, "BJ");   // Benin
        map.put(1719634L, "NG");   // Nigeria
        map.put(1719635L, "CM");   // Cameroon
        map.put(1719636L, "CF");   // Central African Republic
        map.put(1719637L, "GQ");   // Equatorial Guinea
        map.put(1719638L, "ST");   // Sao Tome and Principe
        map.put(1719639L, "GA");   // Gabon
        map.put(1719640L, "CG");   // Congo
        map.put(1719641L, "CD");   // Congo, Democratic Republic of the
        map.put(1719642L, "RW");   // Rwanda
        map.put(1719643L, "BI");   // Burundi
        map.put(1719644L, "SH");   // Saint Helena
        map.put(1719645L, "AO");   // Angola
        map.put(1719646L, "ET");   // Ethiopia
        map.put(1719647L, "DJ");   // Djibouti
        map.put(1719648L, "SO");   // Somalia
        map.put(1719649L, "KE");   // Kenya
        map.put(1719650L, "UG");   // Uganda
        map.put(1719651L, "TZ");   // Tanzania
        map.put(1719652L, "SC");   // Seychelles
        map.put(1719653L, "IO");   // British Indian Ocean Territory
        map.put(1719654L, "MZ");   // Mozambique
        map.put(1719655L, "MG");   // Madagascar
        map.put(1719657L, "MU");   // Mauritius
        map.put(1719658L, "KM");   // Comoros
        map.put(1719659L, "YT");   // Mayotte
        map.put(1719660L, "ZM");   // Zambia
        map.put(1719661L, "ZW");   // Zimbabwe
        map.put(1719663L, "MW");   // Malawi
        map.put(1719664L, "ZA");   // South Africa
        map.put(1719665L, "NA");   // Namibia
        map.put(1719666L, "BW");   // Botswana
        map.put(1719667L, "SZ");   // Swaziland
        map.put(1719668L, "LS");   // Lesotho

        // North and South America
        map.put(1719670L, "US");   // United States
        map.put(1719671L, "PR");   // Puerto Rico
        map.put(1719672L, "CA");   // Canada
        map.put(1719673L, "GL");   // Greenland
        map.put(1719674L, "PM");   // Saint Pierre and Miquelon
        map.put(1719675L, "MX");   // Mexico
        map.put(1719676L, "BM");   // Bermuda
        map.put(1719677L, "GT");   // Guatemala
        map.put(1719678L, "BZ");   // Belize
        map.put(1719679L, "HN");   // Honduras
        map.put(1719680L, "SV");   // El Salvador
        map.put(1719681L, "NI");   // Nicaragua
        map.put(1719682L, "CR");   // Costa Rica
        map.put(1719683L, "PA");   // Panama
        map.put(1719684L, "AI");   // Anguilla
        map.put(1719685L, "CU");   // Cuba
        map.put(1719686L, "KN");   // Saint Kitts and Nevis
        map.put(1719687L, "HT");   // Haiti
        map.put(1719688L, "BS");   // Bahamas
        map.put(1719689L, "TC");   // Turks and Caicos Islands
        map.put(1719690L, "DO");   // Dominican Republic
        map.put(1719691L, "VI");   // United States Virgin Islands
        map.put(1719693L, "AG");   // Antigua and Barbuda
        map.put(1719694L, "DM");   // Dominica
        map.put(1719697L, "KY");   // Cayman Islands
        map.put(1719698L, "JM");   // Jamaica
        map.put(1719699L, "LC");   // St. Lucia
        map.put(1719700L, "VC");   // St. Vincent
        map.put(1719701L, "BB");   // Barbados
        map.put(1719702L, "TT");   // Trinidad and Tobago
        map.put(1719703L, "GD");   // Grenada
        map.put(1719704L, "AW");   // Aruba
        map.put(1719706L, "CO");   // Colombia
        map.put(1719707L, "VE");   // Venezuela
        map.put(1719708L, "GY");   // Guyana
        map.put(1719709L, "SR");   // Suriname
        map.put(1719711L, "EC");   // Ecuador
        map.put(1719712L, "PE");   // Peru
        map.put(1719713L, "BR");   // Brazil
        map.put(1719714L, "CL");   // Chile
        map.put(1719715L, "BO");   // Bolivia
        map.put(1719716L, "PY");   // Paraguay
        map.put(1719717L, "UY");   // Uruguay
        map.put(1719718L, "AR");   // Argentina
        map.put(1719719L, "FK");   // Falklands

        // Asia
        map.put(1719721L, "CY");   // Cyprus
        map.put(1719722L, "LB");   // Lebanon
        map.put(1719723L, "SY");   // Syria
        map.put(1719724L, "IQ");   // Iraq
        map.put(1719725L, "IR");   // Iran
        map.put(1719726L, "IL");   // Israel
        map.put(1719727L, "JO");   // Jordan
        map.put(1719728L, "SA");   // Saudi Arabia
        map.put(1719729L, "KW");   // Kuwait
        map.put(1719730L, "BH");   // Bahrain
        map.put(1719731L, "QA");   // Qatar
        map.put(1719732L, "AE");   // United Arab Emirates
        map.put(1719733L, "OM");   // Oman
        map.put(1719734L, "YE");   // Yemen
        map.put(1719735L, "AF");   // Afghanistan
        map.put(1719736L, "PK");   // Pakistan
        map.put(1719737L, "IN");   // India
        map.put(1719738L, "BD");   // Bangladesh
        map.put(1719739L, "MV");   // Maldives
        map.put(1719740L, "LK");   // Sri Lanka
        map.put(1719741L, "NP");   // Nepal
        map.put(1719742L, "BT");   // Bhutan
        map.put(1719743L, "MM");   // Myanmar (formerly Burma)
        map.put(1719744L, "TH");   // Thailand
        map.put(1719745L, "LA");   // Lao People's Democratic Republic (Lao PDR)
        map.put(1719746L, "VN");   // Viet Nam (Vietnam)
        map.put(1719747L, "KH");   // Cambodia
        map.put(1719748L, "ID");   // Indonesia
        map.put(1719749L, "MY");   // Malaysia
        map.put(1719750L, "BN");   // Brunei
        map.put(1719751L, "SG");   // Singapore
        map.put(1719752L, "PH");   // Philippines
        map.put(1719753L, "MN");   // Mongolia
        map.put(1719754L, "CN");   // China
        map.put(1719755L, "KP");   // Korea (North, aka Democratic People's Republic of Korea)
        map.put(1719756L, "KR");   // Korea (South, aka Republic of Korea)
        map.put(1719757L, "JP");   // Japan
        map.put(1719758L, "TW");   // Taiwan
        map.put(1719759L, "HK");   // Hong Kong
        map.put(1719760L, "MO");   // Macao

        // This group follows a gap at 1719761 and carries no region heading. The trailing comments
        // name each code's country.
        map.put(1719762L, "AU");   // Australia
        // RS is also stored under 1719608, so two ids yield the same code here.
        map.put(1719763L, "RS");   // Serbia
        map.put(1719764L, "ME");   // Montenegro
        map.put(1719765L, "NR");   // Nauru
        map.put(1719766L, "NZ");   // New Zealand
        map.put(1719768L, "SB");   // Solomon Islands
        map.put(1719769L, "TV");   // Tuvalu
        map.put(1719771L, "NC");   // New Caledonia
        map.put(1719772L, "WF");   // Wallis and Futuna Islands
        map.put(1719773L, "KI");   // Kiribati
        map.put(1719774L, "PN");   // Pitcairn Islands
        map.put(1719776L, "FJ");   // Fiji
        map.put(1719777L, "VU");   // Vanuatu
        map.put(1719778L, "TO");   // Tonga
        map.put(1719780L, "WS");   // Samoa
        map.put(1719781L, "PF");   // French Polynesia

        // Ids 1719782 to 1719784 are skipped before this entry, and 1719786 is skipped after it.
        map.put(1719785L, "SX");   // Sint Maarten (Dutch part)
        // HR is also stored under 1719606, and UA on the next line is also stored under 1719834. A
        // reverse lookup from code to id must therefore allow several ids per code, or one of them
        // is lost.
        map.put(1719787L, "HR");
        map.put(1719788L, "UA");

        map.put(1719789L, "AM");   // Armenia
        map.put(1719790L, "AQ");   // Antarctica
        map.put(1719791L, "AS");   // American Samoa
        map.put(1719792L, "AZ");   // Azerbaijan
        // BE is also stored under 1719570, so both ids return "BE".
        map.put(1719793L, "BE");   // Belgium
        map.put(1719794L, "BV");   // Bouvet Island
        map.put(1719795L, "BY");   // Belarus
        map.put(1719796L, "CC");   // Cocos (Keeling) Islands
        map.put(1719797L, "CH");   // Switzerland
        map.put(1719798L, "CK");   // Cook Islands
        map.put(1719799L, "CX");   // Christmas Island
        map.put(1719800L, "CZ");   // Czech Republic
        map.put(1719801L, "EE");   // Estonia
        map.put(1719802L, "ER");   // Eritrea
        map.put(1719803L, "FM");   // Micronesia, Federated States of
        map.put(1719804L, "FO");   // Faroe Islands
        map.put(1719805L, "GE");   // Georgia
        map.put(1719806L, "GG");   // Guernsey
        map.put(1719807L, "GS");   // South Georgia and the South Sandwich Islands
        map.put(1719808L, "GU");   // Guam
        map.put(1719809L, "HM");   // Heard Island and McDonald Islands
        map.put(1719810L, "IM");   // Isle of Man
        map.put(1719811L, "JE");   // Jersey
        map.put(1719812L, "KZ");   // Kazakhstan
        map.put(1719813L, "LI");   // Liechtenstein
        map.put(1719814L, "LT");   // Lithuania
        map.put(1719815L, "LU");   // Luxembourg
        map.put(1719816L, "LV");   // Latvia
        map.put(1719817L, "MC");   // Monaco
        map.put(1719818L, "MD");   // Moldova, Republic of
        map.put(1719819L, "MH");   // Marshall Islands
        map.put(1719820L, "MP");   // Northern Mariana Islands
        map.put(1719821L, "MS");   // Montserrat
        map.put(1719822L, "NF");   // Norfolk Island
        map.put(1719823L, "NU");   // Niue
        map.put(1719824L, "PS");   // Palestinian Territory, Occupied
        map.put(1719825L, "PW");   // Palau
        map.put(1719826L, "RU");   // Russian Federation
        map.put(1719827L, "SK");   // Slovakia
        map.put(1719828L, "SM");   // San Marino
        map.put(1719829L, "TF");   // French Southern Territories
        map.put(1719830L, "TJ");   // Tajikistan
        map.put(1719831L, "TK");   // Tokelau
        map.put(1719832L, "TL");   // Timor-Leste
        map.put(1719833L, "TM");   // Turkmenistan
        map.put(1719834L, "UA");   // Ukraine
        map.put(1719835L, "UM");   // United States Minor Outlying Islands
        map.put(1719836L, "UZ");   // Uzbekistan
        // This is the highest id in the table. Anything above 1719837 returns null, and so does
        // anything below 1719569.
        map.put(1719837L, "VG");   // Virgin Islands, British
        return map;
    }



}
