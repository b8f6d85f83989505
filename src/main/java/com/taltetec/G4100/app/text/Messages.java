/*
 * Loads a properties file of texts chosen by the cached "idioma" value and returns entries by key,
 * filling %1, %2... placeholders with parameters. It also maps month and weekday indexes to text
 * keys and spells numeric amounts out in words. The static fields texts and languageId are shared
 * by every call. format reloads the file when nothing is loaded yet or when the cached value no
 * longer matches languageId. amountToWords hands the work to spanishWords or englishWords, and
 * these call amountToWords again to spell each group count.
 */
package com.taltetec.G4100.app.text;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;

public class Messages {
	/**
	 * Holds the loaded texts. It stays null until the first loadLocale call, which format triggers
	 * lazily.
	 */
	static Properties texts=null;
    /**
     * Holds the id of the loaded language, 1 to 4, or -1 before any load. format compares it with
     * the cached value to decide on a reload, and amountToWords uses it to pick the spelling
     * routine.
     */
    static int languageId=-1;
    
	/**
	 * Starts from "espanol", id 1 and the es_ES chooser locale, and overrides them only when a
	 * session exists and the cached value is 2, 3 or 4. A missing session, a missing cached value
	 * or any other number keeps the default, because the exception is swallowed. If the resource
	 * fails to load, texts is left as an empty Properties, so every lookup then returns null.
	 */
	public static void loadLocale() {
		String language="espanol";
		languageId=1;
	    JFileChooser.setDefaultLocale(new Locale("es","ES"));
	    try {
	    	// A missing "idioma" entry or a non-LongValue entry throws here, and the catch below
	    	// keeps the default language.
	    	if(DatabaseSession.getInstance()!=null)switch((int)((LongValue)ValueCache.getByName("idioma")).getNumber().longValue()) {
	    		case 2:{
	    		    language="ingles";
	    		    JFileChooser.setDefaultLocale(Locale.ENGLISH);
	    		    languageId=2;
	    		    break;
	    		}
	    		case 3:{
	    		    language="frances";
	    		    JFileChooser.setDefaultLocale(Locale.FRENCH);
	    		    languageId=3;
	    		    break;
	    		}
	    		case 4:{
	    		    language="aleman";
	    		    JFileChooser.setDefaultLocale(Locale.GERMAN);
	    		    languageId=4;
	    		    break;
	    		}
	    	}
	    }
	    catch(Exception e){}
		
		try{
			texts = new Properties();
			texts.load(Messages.class.getResourceAsStream("/com/estudioinformatica/G4100/datos/textos/"+language+".properties"));
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Returns the raw text with no placeholder substitution, or null when the key is absent.
	 */
	public static String get(String id){
		return format(id,(String[])null);
	}

	/** The text for id with %1, %2... filled from params, as format. */
	public static String get(String id,String[] params){
		return format(id,params);
	}

	/** format with a single parameter, filling %1. */
	public static String format(String id,String param){
		return format(id,new String[]{param});
	}

	/** The text for id with %1, %2... filled from params, as format. */
	public static String getFormatted(String id,String[] params){
		return format(id,params);
	}
	
	/**
	 * The reload check runs on every call, so a change to the cached value takes effect on the
	 * next lookup. Each params[i] replaces every "%"+(i+1). A placeholder missing from the text
	 * makes its parameter be ignored. When params is non-null the key must exist, because txt is
	 * used without a null check.
	 */
	public static String format(String id,String[] params){
		if(texts==null || (DatabaseSession.getInstance()!=null && ValueCache.getByName("idioma")!=null && languageId != ((LongValue)ValueCache.getByName("idioma")).getNumber().longValue()))loadLocale();
		
		String txt = texts.getProperty(id);
		
		if(params!=null){
			for(int i=0; i<params.length; i++) {
				int index = txt.indexOf("%"+(i+1));
				if(index>-1) {
					// A placeholder at the very start keeps the parameter as given. Elsewhere, the
					// casing rule below applies, based on the position of the first occurrence
					// only.
					if(index!=0) {
						// Mid-sentence words are lowercased unless they are mixed case or all capitals
						String word = params[i];
						
						// The word stays as given when any character after the first is uppercase
						// ("TextArea") or none after the first is lowercase ("A", "X1"). Otherwise
						// it is lowercased, so "Madrid" becomes "madrid".
						boolean upper=false;
						for(int j=1; j<word.toCharArray().length; j++) {
							if(Character.isUpperCase(word.toCharArray()[j])) {
								upper=true; break;
							}
						}
						if(!upper) {
							upper=true;
							for(int j=1; j<word.toCharArray().length; j++) {
								if(Character.isLowerCase(word.toCharArray()[j])) {
									upper=false; break;
								}
							}
						}
						if(upper)txt = txt.replace("%"+(i+1), params[i]);
						else txt = txt.replace("%"+(i+1), params[i].toLowerCase());
					}
					else txt = txt.replace("%"+(i+1), params[i]);
				}
			}
		}
		
		return txt;
	}
	
	/**
	 * Expects Calendar month constants (JANUARY is 0). Any other value gives "".
	 */
	public static String monthName(int month){
		switch(month){
			case Calendar.JANUARY:{
				return get("enero");
			}
			case Calendar.FEBRUARY:{
				return get("febrero");
			}
			case Calendar.MARCH:{
				return get("marzo");
			}
			case Calendar.APRIL:{
				return get("abril");
			}
			case Calendar.MAY:{
				return get("mayo");
			}
			case Calendar.JUNE:{
				return get("junio");
			}
			case Calendar.JULY:{
				return get("julio");
			}
			case Calendar.AUGUST:{
				return get("agosto");
			}
			case Calendar.SEPTEMBER:{
				return get("septiembre");
			}
			case Calendar.OCTOBER:{
				return get("octubre");
			}
			case Calendar.NOVEMBER:{
				return get("noviembre");
			}
			case Calendar.DECEMBER:{
				return get("diciembre");
			}
		}
		return "";
	}
	
	/**
	 * Index 0 maps to "lunes" and 6 to "domingo", which is not Calendar.DAY_OF_WEEK numbering,
	 * where SUNDAY is 1. Any other value gives "".
	 */
	public static String dayName(int day){
		switch(day){
			case 0:{
				return get("lunes");
			}
			case 1:{
				return get("martes");
			}
			case 2:{
				return get("miercoles");
			}
			case 3:{
				return get("jueves");
			}
			case 4:{
				return get("viernes");
			}
			case 5:{
				return get("sabado");
			}
			case 6:{
				return get("domingo");
			}
		}
		return "";
	}
	
	/**
	 * Uses the same 0 to 6 indexing as dayName but with the keys ending in "C". Out-of-range
	 * values give "".
	 */
	public static String shortDayName(int day){
		switch(day){
			case 0:{
				return get("lunesC");
			}
			case 1:{
				return get("martesC");
			}
			case 2:{
				return get("miercolesC");
			}
			case 3:{
				return get("juevesC");
			}
			case 4:{
				return get("viernesC");
			}
			case 5:{
				return get("sabadoC");
			}
			case 6:{
				return get("domingoC");
			}
		}
		return "";
	}
	
	/**
	 * Returns "" for null and asText() for any other Value type. A CurrencyValue is split from
	 * cents: 12345 gives 123 and 45. A DecimalValue is scaled by 1,000,000, and the decimals are
	 * rounded to two places: 1,234,567 gives 1 and (234567+5000)/10000 = 23. Language id 2 spells
	 * in English, and every other id, including 3 and 4, spells in Spanish.
	 */
	public static String amountToWords(Value amount) {
		if(amount!=null) {
			if (amount instanceof IntValue || amount instanceof CurrencyValue || amount instanceof DecimalValue) {
				long number = 0;
				long dec = 0;
				if(amount instanceof IntValue)number = ((IntValue)amount).getInteger();
				if(amount instanceof CurrencyValue) {
					number = ((CurrencyValue)amount).getCents()/100;
					dec = ((CurrencyValue)amount).getCents()%100;
				}
				if(amount instanceof DecimalValue) {
					number = ((DecimalValue)amount).getAmount()/1000000l;
					dec = (((DecimalValue)amount).getAmount()%1000000l+5000)/10000;
					// Rounding can reach 100 hundredths, which is carried into the whole part. For
					// example, 2,999,960 gives 2 and 100, which becomes 3 and 0.
					if(dec==100) {
						number++;
						dec = 0;
					}
				}
				// Amounts of 10^12 or more are not spelled and yield "-".
				if(number>=1000000000000l)return "-";
		        switch(languageId) {
		          case 2: return englishWords(number, dec);
		          default: return spanishWords(number, dec);
		        }
			}
			else return amount.asText();
		}
		else return "";
    }

    /**
     * Spells the millions, thousands, hundreds and the rest in that order. Each group count is
     * spelled by a recursive amountToWords call and lowercased. A zero whole part writes "cero",
     * so 0 with 5 cents gives "Cero con cinco céntimos".
     */
    private static String spanishWords(long number, long dec) {
    	String[] units = {"uno","dos","tres","cuatro","cinco","seis","siete","ocho","nueve","diez","once","doce","trece","catorce","quince","dieciséis","diecisiete","dieciocho","diecinueve","veinte","veintiuno","veintidós","veintitrés","veinticuatro","veinticinco","veintiséis","veintisiete","veintiocho","veintinueve"};
    	String[] tens = {"diez","veinte","treinta","cuarenta","cincuenta","sesenta","setenta","ochenta","noventa"};
    	String[] hundreds = {"cien","doscientos","trescientos","cuatrocientos","quinientos","seiscientos","setecientos","ochocientos","novecientos"};
    	String[] thousands = {"mil"};
    	String[] millions = {"millón","millones"};
        String s = "";
        if(number==0)s+="cero "; if(number!=0 || dec>0l) {
            if(number>=1000000l) {
            	long x = number / 1000000l; 
            	number = number % 1000000l;
            	s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                // Shortens a trailing "uno" before the noun to "un". For example, 1 gives "un
                // millón" and 21 gives "veintiun millones".
                if(s.endsWith("uno ")) s = s.substring(0,(s.length()-4))+"un ";
                if(x>1l && millions.length>1)s += millions[1]+" "; else s += millions[0]+" ";
            }
            if(number>=1000l) {
            	long x = number / 1000l; 
            	number = number % 1000l; 
            	// A count of one writes nothing before "mil", so 1500 gives "mil quinientos".
            	if(x!=1l)s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                if(s.endsWith("uno ")) s = s.substring(0,(s.length()-4))+"un ";
                if(x>1l && thousands.length>1)s += thousands[1]+" "; else s += thousands[0]+" ";
            }
            if(number>=100l) {
            	long x = number / 100l; 
            	number = number % 100l; 
            	// Exactly 100 gives "cien", while 101 to 199 give "ciento ...", for example 150
            	// gives "ciento cincuenta".
            	if(number!=0l && x==1l)s += "ciento "; else s += hundreds[(int)x-1]+" ";
            }
            if(number>0l) {
                // Values up to 29 are single words. Above that, the tens word is followed by "y"
                // and the unit, so 45 gives "cuarenta y cinco" and 30 gives "treinta".
                if(number<=units.length) s += units[(int)number-1]+" "; else {
                	long x = number / 10l; 
                	long seconds = number % 10l; 
                    if(x>0l)s += tens[(int)x-1]+" ";
                    if(seconds>0l) {
                        if(x>0l) s += "y ";
                        s += units[(int)seconds-1]+" ";
                    }
                }
            }
            if(dec>0l) {
                // One cent is written in the singular. Other cent counts are spelled recursively,
                // with "uno" shortened the same way before "céntimos".
                if(dec==1l) {s += "con un céntimo";} else {
                    s += "con "+amountToWords(new IntValue((int)dec)).toLowerCase()+" ";
                    if(s.endsWith("uno ")) s = s.substring(0,(s.length()-4))+"un ";
                    s = s+"céntimos";
                }
            }
        }
        // Trims the trailing space left by each group and capitalises only the first letter.
        s = s.trim();
        if(s.length()>0)s = s.substring(0,1).toUpperCase() + s.substring(1);
        return s;
    }
    
    /**
     * Spells the billions, millions, thousands and hundreds, each through a recursive
     * amountToWords call, which stays English while languageId is 2. The millions and billions
     * words take the plural form for counts above one, so 2,000,000 gives "Two millions".
     * "hundred" and "thousand" never change. Numbers from 20 to 99 are written as tens and unit
     * with a space, so 42 gives "forty two". Zero with 5 cents gives "Zero and five cents".
     */
    private static String englishWords(long number, long dec) {
    	String[] units = {"one","two","three","four","five","six","seven","eight","nine","ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen","seventeen","eighteen","nineteen"};
    	String[] tens = {"ten","twenty","thirty","forty","fifty","sixty","seventy","eighty","ninety"};
    	String[] hundreds = {"hundred"};
    	String[] thousands = {"thousand"};
    	String[] millions = {"million","millions"};
    	String[] billions = {"billion","billions"};
        String s = "";
        if(number==0)s+="zero "; if(number!=0 || dec>0l) {
            if(billions.length>0 && number>=1000000000l) {
            	long x = number / 1000000000l; 
            	number = number % 1000000000l; 
            	s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                if(x>1l && billions.length>1)s += billions[1]+" "; else s += billions[0]+" ";
            }
            if(number>=1000000l) {
            	long x = number / 1000000l; 
            	number = number % 1000000l; 
            	s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                if(x>1l && millions.length>1)s += millions[1]+" "; else s += millions[0]+" ";
            }
            if(number>=1000l) {
            	long x = number / 1000l; 
            	number = number % 1000l; 
            	s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                if(x>1l && thousands.length>1)s += thousands[1]+" "; else s += thousands[0]+" ";
            }
            if(number>=100l) {
            	long x = number / 100l; 
            	number = number % 100l; 
            	s += amountToWords(new IntValue((int)x)).toLowerCase()+" ";
                if(x>1l && hundreds.length>1)s += hundreds[1]+" "; else {
                    if(number!=0l && hundreds.length>2)s += hundreds[2]+" "; else s += hundreds[0]+" ";
                }
            }
            if(number>0l) {
                if(number<=units.length)s += units[(int)number-1]+" "; else {
                	long x = number / 10l; 
                	long seconds = number % 10l; 
                    if(x>0l)s += tens[(int)x-1]+" ";
                    if(seconds>0l)s += units[(int)seconds-1]+" ";
                }
            }
            if(dec>0l) {
                if(dec==1l)s += "and one cent"; else {
                    s += "and "+amountToWords(new IntValue((int)dec)).toLowerCase()+" cents";
                }
            }
        }
        s = s.trim();
        if(s.length()>0)s = s.substring(0,1).toUpperCase() + s.substring(1);
        return s;
    }
}
