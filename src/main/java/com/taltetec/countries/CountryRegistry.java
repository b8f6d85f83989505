/*
 * Builds, once and on demand, a shared list of country entries and looks entries up in it. Each
 * entry is a PluginInfo made from a numeric code, a three-letter code, a two-letter code, a
 * Spanish display name and the URL of a flag image that sits next to this class. getCountries
 * fills the static Vector on its first call by running loadCountries, which calls addCountry once
 * per country in a fixed order. Both lookups read the list through getCountries, so they start the
 * load themselves and need no earlier setup. Lookups scan the list from the start and return the
 * first matching entry, or null.
 */
package com.taltetec.countries;

import java.util.Vector;

/**
 * Every member is static, so there is no per-instance state. The single Vector field is shared by
 * every caller of this class.
 */
public class CountryRegistry {
	/**
	 * Starts as null and is set only by loadCountries, which getCountries runs while the field is
	 * null. There is no access modifier, so other classes in this package can also read or replace
	 * it, and that changes what every lookup sees.
	 */
	static Vector countries = null;

	/**
	 * Returns the Vector object itself, not a copy. An element that a caller adds or removes
	 * therefore stays in the shared list and affects later lookups.
	 */
	public static Vector getCountries() {
		// This null test is the only thing that decides whether to build the list. loadCountries
		// assigns the Vector before adding anything. If an addCountry call throws partway through,
		// the field is already non-null, and later calls return the partly filled list without
		// trying again.
		if (countries == null) {
			loadCountries();
		}
		// After the first call this returns the same Vector every time, with no rebuild.
		return countries;
	}

	/**
	 * Finds an entry by comparing each entry's size field with code, scanning in the order
	 * loadCountries added them. The first match is returned, and null is returned when nothing
	 * matches.
	 */
	public static PluginInfo findByNumericCode(long code) {
		// getCountries is called for the loop bound and again for each element. The first call
		// does the load and the later calls just return the stored Vector, so the list is built
		// before any element is read.
		for (int i = 0; i < getCountries().size(); i++) {
			// Uses == against a long argument, so the match is purely numeric. For example, a call
			// with 724 goes down the list until it reaches an entry whose size field equals 724.
			if (((PluginInfo) getCountries().elementAt(i)).size == code) {
				// Returning on the first hit means that when two entries hold the same value, the
				// one added earlier in loadCountries wins and later ones cannot be reached through
				// this method.
				return (PluginInfo) getCountries().elementAt(i);
			}
		}
		// Null is the only way this method reports "not found". Callers must check for it before
		// using the result.
		return null;
	}

	/**
	 * Finds an entry by its title field, scanning in insertion order. The first entry whose title
	 * equals the argument is returned, or null if none does.
	 */
	public static PluginInfo findByAlpha2Code(String alpha2Code) {
		for (int i = 0; i < getCountries().size(); i++) {
			// equals is called on the entry's title, not on the argument. For a String title this
			// means a null alpha2Code gives false instead of throwing, and the match is exact and
			// case-sensitive, so "es" does not match a title holding "ES".
			if (((PluginInfo) getCountries().elementAt(i)).title.equals(alpha2Code)) {
				// Same first-match rule as the numeric lookup: an earlier entry hides any later
				// entry with an equal title.
				return (PluginInfo) getCountries().elementAt(i);
			}
		}
		// Reached when no title matched, including when the argument is null.
		return null;
	}

	/**
	 * Called only from getCountries, and only while countries is null. The order of the addCountry
	 * calls below becomes the order of the Vector. That is the order getCountries exposes and the
	 * order both lookups scan, so moving a line changes the index of that entry.
	 */
	private static void loadCountries() {
		// Must be assigned before the first addCountry call, because addCountry appends straight
		// to this field and would fail on a null Vector.
		countries = new Vector();
		// Every numeric code is passed as a zero-padded three-character string. addCountry parses
		// it with Integer.parseInt, so "004" becomes the int 4 and the padding does not survive
		// into the entry.
		addCountry("004", "AFG", "AF", "Afganistán", "20px-Flag_of_Afghanistan.png");
		addCountry("248", "ALA", "AX", "Islas Åland", "20px-Flag_of_Aaland.png");
		addCountry("008", "ALB", "AL", "Albania", "20px-Flag_of_Albania.png");
		addCountry("276", "DEU", "DE", "Alemania", "20px-Flag_of_Germany.png");
		addCountry("020", "AND", "AD", "Andorra", "20px-Flag_of_Andorra.png");
		addCountry("024", "AGO", "AO", "Angola", "20px-Flag_of_Angola.png");
		addCountry("660", "AIA", "AI", "Anguilla", "20px-Flag_of_Anguilla.png");
		addCountry("010", "ATA", "AQ", "Antártida", "20px-Flag_of_Antarctica.png");
		addCountry("028", "ATG", "AG", "Antigua y Barbuda", "20px-Flag_of_Antigua_and_Barbuda.png");
		addCountry("530", "ANT", "AN", "Antillas Neerlandesas", "20px-Flag_of_the_Netherlands_Antilles.png");
		addCountry("682", "SAU", "SA", "Arabia Saudita", "20px-Flag_of_Saudi_Arabia.png");
		addCountry("012", "DZA", "DZ", "Argelia", "20px-Flag_of_Algeria.png");
		addCountry("032", "ARG", "AR", "Argentina", "20px-Flag_of_Argentina.png");
		addCountry("051", "ARM", "AM", "Armenia", "20px-Flag_of_Armenia.png");
		addCountry("533", "ABW", "AW", "Aruba", "20px-Flag_of_Aruba.png");
		addCountry("036", "AUS", "AU", "Australia", "20px-Flag_of_Australia.png");
		addCountry("040", "AUT", "AT", "Austria", "20px-Flag_of_Austria.png");
		addCountry("031", "AZE", "AZ", "Azerbaiyán", "20px-Flag_of_Azerbaijan.png");
		addCountry("044", "BHS", "BS", "Bahamas", "20px-Flag_of_the_Bahamas.png");
		addCountry("048", "BHR", "BH", "Bahréin", "20px-Flag_of_Bahrain.png");
		addCountry("050", "BGD", "BD", "Bangladesh", "20px-Flag_of_Bangladesh.png");
		addCountry("052", "BRB", "BB", "Barbados", "20px-Flag_of_Barbados.png");
		addCountry("112", "BLR", "BY", "Bielorrusia", "20px-Flag_of_Belarus.png");
		addCountry("056", "BEL", "BE", "Bélgica", "20px-Flag_of_Belgium.png");
		addCountry("084", "BLZ", "BZ", "Belice", "20px-Flag_of_Belize.png");
		addCountry("204", "BEN", "BJ", "Benin", "20px-Flag_of_Benin.png");
		addCountry("060", "BMU", "BM", "Bermudas", "20px-Flag_of_Bermuda.png");
		addCountry("064", "BTN", "BT", "Bhután", "20px-Flag_of_Bhutan.png");
		addCountry("068", "BOL", "BO", "Bolivia", "20px-Flag_of_Bolivia.png");
		addCountry("070", "BIH", "BA", "Bosnia-Herzegovina", "20px-Flag_of_Bosnia_and_Herzegovina.png");
		addCountry("072", "BWA", "BW", "Botsuana", "20px-Flag_of_Botswana.png");
		// This entry reuses the Norway flag file, as the Noruega and Jan Mayen entries do further
		// down. Each entry resolves that resource name through its own getResource call.
		addCountry("074", "BVT", "BV", "Isla Bouvet", "20px-Flag_of_Norway.png");
		addCountry("076", "BRA", "BR", "Brasil", "20px-Flag_of_Brazil.png");
		addCountry("096", "BRN", "BN", "Brunéi", "20px-Flag_of_Brunei.png");
		addCountry("100", "BGR", "BG", "Bulgaria", "20px-Flag_of_Bulgaria.png");
		addCountry("854", "BFA", "BF", "Burkina Faso", "20px-Flag_of_Burkina_Faso.png");
		addCountry("108", "BDI", "BI", "Burundi", "20px-Flag_of_Burundi.png");
		addCountry("132", "CPV", "CV", "Cabo Verde", "20px-Flag_of_Cape_Verde.png");
		addCountry("136", "CYM", "KY", "Islas Caimán", "20px-Flag_of_the_Cayman_Islands.png");
		addCountry("116", "KHM", "KH", "Camboya", "20px-Flag_of_Cambodia.png");
		addCountry("120", "CMR", "CM", "Camerún", "20px-Flag_of_Cameroon.png");
		addCountry("124", "CAN", "CA", "Canadá", "20px-Flag_of_Canada.png");
		addCountry("140", "CAF", "CF", "República Centroafricana", "20px-Flag_of_the_Central_African_Republic.png");
		addCountry("148", "TCD", "TD", "Chad", "20px-Flag_of_Chad.png");
		addCountry("203", "CZE", "CZ", "República Checa", "20px-Flag_of_the_Czech_Republic.png");
		addCountry("152", "CHL", "CL", "Chile", "20px-Flag_of_Chile.png");
		addCountry("156", "CHN", "CN", "China", "20px-Flag_of_the_Peoples_Republic_of_China.png");
		addCountry("196", "CYP", "CY", "Chipre", "20px-Flag_of_Cyprus_bordered.png");
		addCountry("166", "CCK", "CC", "Islas Cocos", "20px-Flag_of_the_Cocos_Keeling_Islands.png");
		addCountry("170", "COL", "CO", "Colombia", "20px-Flag_of_Colombia.png");
		addCountry("174", "COM", "KM", "Comoras", "20px-Flag_of_the_Comoros.png");
		addCountry("178", "COG", "CG", "República del Congo", "20px-Flag_of_the_Republic_of_the_Congo.png");
		// The display name here is long, so the flag file name continues on the next line. It is
		// still the fifth argument to addCountry.
		addCountry("180", "COD", "CD", "República Democrática del Congo",
			"20px-Flag_of_the_Democratic_Republic_of_the_Congo.png");
		addCountry("184", "COK", "CK", "Islas Cook", "20px-Flag_of_the_Cook_Islands.png");
		addCountry("408", "PRK", "KP", "Corea del Norte", "20px-Flag_of_North_Korea.png");
		addCountry("410", "KOR", "KR", "Corea del Sur", "20px-Flag_of_South_Korea_bordered.png");
		addCountry("384", "CIV", "CI", "Costa de Marfil", "20px-Flag_of_Cote_dIvoire.png");
		addCountry("188", "CRI", "CR", "Costa Rica", "20px-Flag_of_Costa_Rica.png");
		addCountry("191", "HRV", "HR", "Croacia", "20px-Flag_of_Croatia.png");
		addCountry("192", "CUB", "CU", "Cuba", "20px-Flag_of_Cuba.png");
		addCountry("208", "DNK", "DK", "Dinamarca", "20px-Flag_of_Denmark.png");
		addCountry("212", "DMA", "DM", "Dominica", "20px-Flag_of_Dominica.png");
		addCountry("214", "DOM", "DO", "República Dominicana", "20px-Flag_of_the_Dominican_Republic.png");
		addCountry("218", "ECU", "EC", "Ecuador", "20px-Flag_of_Ecuador.png");
		addCountry("818", "EGY", "EG", "Egipto", "20px-Flag_of_Egypt.png");
		addCountry("222", "SLV", "SV", "El Salvador", "20px-Flag_of_El_Salvador.png");
		addCountry("784", "ARE", "AE", "Emiratos Árabes Unidos", "20px-Flag_of_the_United_Arab_Emirates.png");
		addCountry("232", "ERI", "ER", "Eritrea", "20px-Flag_of_Eritrea.png");
		addCountry("703", "SVK", "SK", "Eslovaquia", "20px-Flag_of_Slovakia.png");
		addCountry("705", "SVN", "SI", "Eslovenia", "20px-Flag_of_Slovenia.png");
		addCountry("724", "ESP", "ES", "España", "20px-Flag_of_Spain.png");
		addCountry("840", "USA", "US", "Estados Unidos", "20px-Flag_of_the_United_States.png");
		// This entry uses the same flag file as the Estados Unidos entry just above it. Only the
		// codes and name set the two entries apart.
		addCountry("581", "UMI", "UM", "Islas ultramarinas de Estados Unidos", "20px-Flag_of_the_United_States.png");
		addCountry("233", "EST", "EE", "Estonia", "20px-Flag_of_Estonia.png");
		addCountry("231", "ETH", "ET", "Etiopía", "20px-Flag_of_Ethiopia.png");
		addCountry("234", "FRO", "FO", "Islas Feroe", "20px-Flag_of_the_Faroe_Islands.png");
		addCountry("608", "PHL", "PH", "Filipinas", "20px-Flag_of_the_Philippines.png");
		addCountry("246", "FIN", "FI", "Finlandia", "20px-Flag_of_Finland.png");
		addCountry("242", "FJI", "FJ", "Fiyi", "20px-Flag_of_Fiji.png");
		addCountry("250", "FRA", "FR", "Francia", "20px-Flag_of_France.png");
		addCountry("266", "GAB", "GA", "Gabón", "20px-Flag_of_Gabon.png");
		addCountry("270", "GMB", "GM", "Gambia", "20px-Flag_of_The_Gambia.png");
		addCountry("268", "GEO", "GE", "Georgia", "20px-Flag_of_Georgia.png");
		addCountry("239", "SGS", "GS", "Islas Georgias del Sur y Sandwich del Sur",
			"20px-Flag_of_South_Georgia_and_the_South_Sandwich_Islands.png");
		addCountry("288", "GHA", "GH", "Ghana", "20px-Flag_of_Ghana.png");
		addCountry("292", "GIB", "GI", "Gibraltar", "20px-Flag_of_Gibraltar.png");
		addCountry("308", "GRD", "GD", "Granada", "20px-Flag_of_Grenada.png");
		addCountry("300", "GRC", "GR", "Grecia", "20px-Flag_of_Greece.png");
		addCountry("304", "GRL", "GL", "Groenlandia", "20px-Flag_of_Greenland.png");
		// Guadalupe uses the France flag file. Guayana Francesa, Mayotte, Nueva Caledonia and
		// Reunión below use the same file name.
		addCountry("312", "GLP", "GP", "Guadalupe", "20px-Flag_of_France.png");
		addCountry("316", "GUM", "GU", "Guam", "20px-Flag_of_Guam.png");
		addCountry("320", "GTM", "GT", "Guatemala", "20px-Flag_of_Guatemala.png");
		addCountry("254", "GUF", "GF", "Guayana Francesa", "20px-Flag_of_France.png");
		addCountry("831", "GGY", "GG", "Guernesey", "20px-Flag_of_Guernsey.png");
		addCountry("324", "GIN", "GN", "Guinea", "20px-Flag_of_Guinea.png");
		addCountry("226", "GNQ", "GQ", "Guinea Ecuatorial", "20px-Flag_of_Equatorial_Guinea.png");
		addCountry("624", "GNB", "GW", "Guinea-Bissau", "20px-Flag_of_Guinea-Bissau.png");
		addCountry("328", "GUY", "GY", "Guyana", "20px-Flag_of_Guyana.png");
		addCountry("332", "HTI", "HT", "Haití", "20px-Flag_of_Haiti.png");
		// This entry reuses the Australia flag file rather than a file of its own.
		addCountry("334", "HMD", "HM", "Islas Heard y McDonald", "20px-Flag_of_Australia.png");
		addCountry("340", "HND", "HN", "Honduras", "20px-Flag_of_Honduras.png");
		addCountry("344", "HKG", "HK", "Hong Kong", "20px-Flag_of_Hong_Kong.png");
		addCountry("348", "HUN", "HU", "Hungría", "20px-Flag_of_Hungary.png");
		addCountry("356", "IND", "IN", "India", "20px-Flag_of_India.png");
		addCountry("360", "IDN", "ID", "Indonesia", "20px-Flag_of_Indonesia.png");
		addCountry("364", "IRN", "IR", "Irán", "20px-Flag_of_Iran.png");
		addCountry("368", "IRQ", "IQ", "Iraq", "20px-Flag_of_Iraq.png");
		addCountry("372", "IRL", "IE", "Irlanda", "20px-Flag_of_Ireland.png");
		addCountry("352", "ISL", "IS", "Islandia", "20px-Flag_of_Iceland.png");
		addCountry("376", "ISR", "IL", "Israel", "20px-Flag_of_Israel.png");
		addCountry("380", "ITA", "IT", "Italia", "20px-Flag_of_Italy.png");
		addCountry("388", "JAM", "JM", "Jamaica", "20px-Flag_of_Jamaica.png");
		addCountry("392", "JPN", "JP", "Japón", "20px-Flag_of_Japan_bordered.png");
		addCountry("832", "JEY", "JE", "Jersey", "20px-Flag_of_Jersey.png");
		addCountry("400", "JOR", "JO", "Jordania", "20px-Flag_of_Jordan.png");
		addCountry("398", "KAZ", "KZ", "Kazajstán", "20px-Flag_of_Kazakhstan.png");
		addCountry("404", "KEN", "KE", "Kenia", "20px-Flag_of_Kenya.png");
		addCountry("417", "KGZ", "KG", "Kirguistán", "20px-Flag_of_Kyrgyzstan.png");
		addCountry("296", "KIR", "KI", "Kiribati", "20px-Flag_of_Kiribati.png");
		addCountry("414", "KWT", "KW", "Kuwait", "20px-Flag_of_Kuwait.png");
		addCountry("418", "LAO", "LA", "Laos", "20px-Flag_of_Laos.png");
		addCountry("426", "LSO", "LS", "Lesotho", "20px-Flag_of_Lesotho.png");
		addCountry("428", "LVA", "LV", "Letonia", "20px-Flag_of_Latvia.png");
		addCountry("422", "LBN", "LB", "Líbano", "20px-Flag_of_Lebanon.png");
		addCountry("430", "LBR", "LR", "Liberia", "20px-Flag_of_Liberia.png");
		addCountry("434", "LBY", "LY", "Libia", "20px-Flag_of_Libya.png");
		addCountry("438", "LIE", "LI", "Liechtenstein", "20px-Flag_of_Liechtenstein.png");
		addCountry("440", "LTU", "LT", "Lituania", "20px-Flag_of_Lithuania.png");
		addCountry("442", "LUX", "LU", "Luxemburgo", "20px-Flag_of_Luxembourg.png");
		addCountry("446", "MAC", "MO", "Macao", "20px-Flag_of_Macau.png");
		addCountry("807", "MKD", "MK", "ARY Macedonia", "20px-Flag_of_Macedonia.png");
		addCountry("450", "MDG", "MG", "Madagascar", "20px-Flag_of_Madagascar.png");
		addCountry("458", "MYS", "MY", "Malasia", "20px-Flag_of_Malaysia.png");
		addCountry("454", "MWI", "MW", "Malawi", "20px-Flag_of_Malawi.png");
		addCountry("462", "MDV", "MV", "Maldivas", "20px-Flag_of_Maldives.png");
		addCountry("466", "MLI", "ML", "Malí", "20px-Flag_of_Mali.png");
		addCountry("470", "MLT", "MT", "Malta", "20px-Flag_of_Malta.png");
		addCountry("238", "FLK", "FK", "Islas Malvinas", "20px-Flag_of_the_Falkland_Islands.png");
		addCountry("833", "IMN", "IM", "Isla de Man", "20px-Flag_of_the_Isle_of_Man.png");
		addCountry("580", "MNP", "MP", "Islas Marianas del Norte", "20px-Flag_of_the_Northern_Mariana_Islands.png");
		addCountry("504", "MAR", "MA", "Marruecos", "20px-Flag_of_Morocco.png");
		addCountry("584", "MHL", "MH", "Islas Marshall", "20px-Flag_of_the_Marshall_Islands.png");
		addCountry("474", "MTQ", "MQ", "Martinica", "20px-Flag_of_Martinique.png");
		addCountry("480", "MUS", "MU", "Mauricio", "20px-Flag_of_Mauritius.png");
		addCountry("478", "MRT", "MR", "Mauritania", "20px-Flag_of_Mauritania.png");
		// The numeric string "175" parses to 175, and the flag is the shared France file.
		addCountry("175", "MYT", "YT", "Mayotte", "20px-Flag_of_France.png");
		addCountry("484", "MEX", "MX", "México", "20px-Flag_of_Mexico.png");
		addCountry("583", "FSM", "FM", "Micronesia", "20px-Flag_of_Micronesia.png");
		addCountry("498", "MDA", "MD", "Moldavia", "20px-Flag_of_Moldova.png");
		addCountry("492", "MCO", "MC", "Mónaco", "20px-Flag_of_Monaco.png");
		addCountry("496", "MNG", "MN", "Mongolia", "20px-Flag_of_Mongolia.png");
		addCountry("499", "MNE", "ME", "Montenegro", "20px-Flag_of_Montenegro.png");
		addCountry("500", "MSR", "MS", "Montserrat", "20px-Flag_of_Montserrat.png");
		addCountry("508", "MOZ", "MZ", "Mozambique", "20px-Flag_of_Mozambique.png");
		addCountry("104", "MMR", "MM", "Myanmar", "20px-Flag_of_Myanmar.png");
		addCountry("516", "NAM", "NA", "Namibia", "20px-Flag_of_Namibia.png");
		addCountry("520", "NRU", "NR", "Nauru", "20px-Flag_of_Nauru.png");
		addCountry("162", "CXR", "CX", "Isla de Navidad", "20px-Flag_of_Christmas_Island.png");
		// This file name begins with 14px where most begin with 20px. getResource uses the name
		// exactly as written, so a resource with this exact name must exist in the package, or the
		// URL passed for this entry is null.
		addCountry("524", "NPL", "NP", "Nepal", "14px-Flag_of_Nepal.png");
		addCountry("558", "NIC", "NI", "Nicaragua", "20px-Flag_of_Nicaragua.png");
		addCountry("562", "NER", "NE", "Níger", "20px-Flag_of_Niger.png");
		addCountry("566", "NGA", "NG", "Nigeria", "20px-Flag_of_Nigeria.png");
		addCountry("570", "NIU", "NU", "Niue", "20px-Flag_of_Niue.png");
		addCountry("574", "NFK", "NF", "Isla Norfolk", "20px-Flag_of_Norfolk_Island.png");
		addCountry("578", "NOR", "NO", "Noruega", "20px-Flag_of_Norway.png");
		addCountry("540", "NCL", "NC", "Nueva Caledonia", "20px-Flag_of_France.png");
		addCountry("554", "NZL", "NZ", "Nueva Zelanda", "20px-Flag_of_New_Zealand.png");
		addCountry("512", "OMN", "OM", "Omán", "20px-Flag_of_Oman.png");
		addCountry("528", "NLD", "NL", "Países Bajos", "20px-Flag_of_the_Netherlands.png");
		addCountry("586", "PAK", "PK", "Pakistán", "20px-Flag_of_Pakistan.png");
		addCountry("585", "PLW", "PW", "Palau", "20px-Flag_of_Palau.png");
		addCountry("275", "PSE", "PS", "Palestina", "20px-Flag_of_Palestine.png");
		addCountry("591", "PAN", "PA", "Panamá", "20px-Flag_of_Panama.png");
		addCountry("598", "PNG", "PG", "Papúa Nueva Guinea", "20px-Flag_of_Papua_New_Guinea.png");
		addCountry("600", "PRY", "PY", "Paraguay", "20px-Flag_of_Paraguay.png");
		addCountry("604", "PER", "PE", "Perú", "20px-Flag_of_Peru.png");
		addCountry("612", "PCN", "PN", "Islas Pitcairn", "20px-Flag_of_the_Pitcairn_Islands.png");
		addCountry("258", "PYF", "PF", "Polinesia Francesa", "20px-Flag_of_French_Polynesia.png");
		addCountry("616", "POL", "PL", "Polonia", "20px-Flag_of_Poland.png");
		addCountry("620", "PRT", "PT", "Portugal", "20px-Flag_of_Portugal.png");
		addCountry("630", "PRI", "PR", "Puerto Rico", "20px-Flag_of_Puerto_Rico.png");
		addCountry("634", "QAT", "QA", "Qatar", "20px-Flag_of_Qatar.png");
		addCountry("826", "GBR", "GB", "Reino Unido", "20px-Flag_of_the_United_Kingdom.png");
		addCountry("638", "REU", "RE", "Reunión", "20px-Flag_of_France.png");
		addCountry("646", "RWA", "RW", "Ruanda", "20px-Flag_of_Rwanda.png");
		addCountry("642", "ROU", "RO", "Rumania", "20px-Flag_of_Romania.png");
		addCountry("643", "RUS", "RU", "Rusia", "20px-Flag_of_Russia.png");
		addCountry("732", "ESH", "EH", "Sahara Occidental", "20px-Flag_of_Western_Sahara.png");
		// The code "090" loses its leading zero when parsed, giving 90.
		addCountry("090", "SLB", "SB", "Islas Salomón", "20px-Flag_of_the_Solomon_Islands.png");
		addCountry("882", "WSM", "WS", "Samoa", "20px-Flag_of_Samoa.png");
		addCountry("016", "ASM", "AS", "Samoa Americana", "20px-Flag_of_American_Samoa.png");
		addCountry("659", "KNA", "KN", "San Cristóbal y Nevis", "20px-Flag_of_Saint_Kitts_and_Nevis.png");
		// This flag name begins with 21px, so the same exact-name rule applies: the resource must
		// exist under this name or the URL is null.
		addCountry("674", "SMR", "SM", "San Marino", "21px-Flag_of_San_Marino.png");
		addCountry("666", "SPM", "PM", "San Pedro y Miquelón", "20px-Flag_of_Saint-Pierre_and_Miquelon.png");
		addCountry("670", "VCT", "VC", "San Vicente y las Granadinas",
			"20px-Flag_of_Saint_Vincent_and_the_Grenadines.png");
		addCountry("654", "SHN", "SH", "Santa Helena", "20px-Flag_of_Saint_Helena.png");
		addCountry("662", "LCA", "LC", "Santa Lucía", "20px-Flag_of_Saint_Lucia.png");
		addCountry("678", "STP", "ST", "Santo Tomé y Príncipe", "20px-Flag_of_Sao_Tome_and_Principe.png");
		addCountry("686", "SEN", "SN", "Senegal", "20px-Flag_of_Senegal.png");
		addCountry("688", "SRB", "RS", "Serbia", "20px-Flag_of_Serbia_state.png");
		addCountry("690", "SYC", "SC", "Seychelles", "20px-Flag_of_the_Seychelles.png");
		addCountry("694", "SLE", "SL", "Sierra Leona", "20px-Flag_of_Sierra_Leone.png");
		addCountry("702", "SGP", "SG", "Singapur", "20px-Flag_of_Singapore.png");
		addCountry("760", "SYR", "SY", "Siria", "20px-Flag_of_Syria.png");
		addCountry("706", "SOM", "SO", "Somalia", "20px-Flag_of_Somalia.png");
		addCountry("144", "LKA", "LK", "Sri Lanka", "20px-Flag_of_Sri_Lanka.png");
		addCountry("748", "SWZ", "SZ", "Suazilandia", "20px-Flag_of_Swaziland.png");
		addCountry("710", "ZAF", "ZA", "Sudáfrica", "20px-Flag_of_South_Africa.png");
		addCountry("736", "SDN", "SD", "Sudán", "20px-Flag_of_Sudan.png");
		addCountry("752", "SWE", "SE", "Suecia", "20px-Flag_of_Sweden.png");
		// Another 14px file name, resolved exactly as written like the Nepal entry above.
		addCountry("756", "CHE", "CH", "Suiza", "14px-Flag_of_Switzerland.png");
		addCountry("740", "SUR", "SR", "Surinam", "20px-Flag_of_Suriname.png");
		// This entry also uses the Norway flag file.
		addCountry("744", "SJM", "SJ", "Jan Mayen", "20px-Flag_of_Norway.png");
		addCountry("764", "THA", "TH", "Tailandia", "20px-Flag_of_Thailand.png");
		addCountry("158", "TWN", "TW", "Taiwán", "20px-Flag_of_the_Republic_of_China.png");
		addCountry("834", "TZA", "TZ", "Tanzania", "20px-Flag_of_Tanzania.png");
		addCountry("762", "TJK", "TJ", "Tayikistán", "20px-Flag_of_Tajikistan.png");
		addCountry("086", "IOT", "IO", "Territorio Británico del Océano Índico",
			"20px-Flag_of_the_British_Indian_Ocean_Territory.png");
		addCountry("260", "ATF", "TF", "Territorios Australes Franceses",
			"20px-Flag_of_the_French_Southern_and_Antarctic_Lands.png");
		addCountry("626", "TLS", "TL", "Timor Oriental", "20px-Flag_of_East_Timor.png");
		addCountry("768", "TGO", "TG", "Togo", "20px-Flag_of_Togo.png");
		// Tokelau reuses the New Zealand flag file given to Nueva Zelanda above.
		addCountry("772", "TKL", "TK", "Tokelau", "20px-Flag_of_New_Zealand.png");
		addCountry("776", "TON", "TO", "Tonga", "20px-Flag_of_Tonga.png");
		addCountry("780", "TTO", "TT", "Trinidad y Tobago", "20px-Flag_of_Trinidad_and_Tobago.png");
		addCountry("788", "TUN", "TN", "Túnez", "20px-Flag_of_Tunisia.png");
		addCountry("796", "TCA", "TC", "Islas Turcas y Caicos", "20px-Flag_of_the_Turks_and_Caicos_Islands.png");
		addCountry("795", "TKM", "TM", "Turkmenistán", "20px-Flag_of_Turkmenistan.png");
		addCountry("792", "TUR", "TR", "Turquía", "20px-Flag_of_Turkey.png");
		addCountry("798", "TUV", "TV", "Tuvalu", "20px-Flag_of_Tuvalu.png");
		addCountry("804", "UKR", "UA", "Ucrania", "20px-Flag_of_Ukraine.png");
		addCountry("800", "UGA", "UG", "Uganda", "20px-Flag_of_Uganda.png");
		addCountry("858", "URY", "UY", "Uruguay", "20px-Flag_of_Uruguay.png");
		addCountry("860", "UZB", "UZ", "Uzbekistán", "20px-Flag_of_Uzbekistan.png");
		addCountry("548", "VUT", "VU", "Vanuatu", "20px-Flag_of_Vanuatu.png");
		// A 16px file name, resolved as written. The numeric string "336" parses to 336.
		addCountry("336", "VAT", "VA", "Ciudad del Vaticano", "16px-Flag_of_the_Vatican_City.png");
		addCountry("862", "VEN", "VE", "Venezuela", "20px-Flag_of_Venezuela.png");
		addCountry("704", "VNM", "VN", "Vietnam", "20px-Flag_of_Vietnam.png");
		addCountry("092", "VGB", "VG", "Islas Vírgenes Británicas", "20px-Flag_of_the_British_Virgin_Islands.png");
		addCountry("850", "VIR", "VI", "Islas Vírgenes de los Estados Unidos",
			"20px-Flag_of_the_United_States_Virgin_Islands.png");
		addCountry("876", "WLF", "WF", "Wallis y Futuna", "20px-Flag_of_Wallis_and_Futuna.png");
		addCountry("887", "YEM", "YE", "Yemen", "20px-Flag_of_Yemen.png");
		addCountry("262", "DJI", "DJ", "Yibuti", "20px-Flag_of_Djibouti.png");
		addCountry("894", "ZMB", "ZM", "Zambia", "20px-Flag_of_Zambia.png");
		// The last call, so this entry ends up at the final index of the Vector and is the last
		// one both lookups check before they return null.
		addCountry("716", "ZWE", "ZW", "Zimbabue", "20px-Flag_of_Zimbabwe.png");
	}

	/**
	 * Builds one entry from the five strings and appends it to the countries Vector. It relies on
	 * loadCountries having already created that Vector.
	 */
	private static void addCountry(String numericCode, String alpha3Code, String alpha2Code, String name, String flagFile) {
		// Integer.parseInt throws NumberFormatException for any code containing non-digit
		// characters, and that ends the load at this entry. getResource treats a name without a
		// leading slash as relative to this class's package, com/taltetec/countries, and returns
		// null when no such resource exists. The null URL is passed to the PluginInfo constructor
		// unchanged.
		countries.add(new PluginInfo(Integer.parseInt(numericCode), alpha3Code, alpha2Code, name, CountryRegistry.class.getResource(flagFile)));
	}
}
