/*
 * Static text helpers used by reports and the user interface, each independent and without shared
 * state. They cover padding and truncation, case and accent handling, word and wildcard search,
 * and number, duration and version formatting. HTML work goes both ways: linkify escapes plain
 * text and wraps its URLs in anchors, while htmlToText parses markup with the NekoHTML DOMParser,
 * gathers the text nodes, collapses whitespace and unescapes entities. There are also random ids,
 * Base64-encoded Java serialization, slug building and URI percent-escaping.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TextUtils {

	/**
	 * Longer text keeps its rightmost characters: padLeft("7",'0',3) gives "007" and
	 * padLeft("12345",'0',3) gives "345". With an empty caption it yields a run of chr, as
	 * maskEmail uses it.
	 */
	public static String padLeft(String caption,char chr,int length){
		StringBuilder s=new StringBuilder(caption);
		while (s.length()<length)
			s.insert(0, chr);
		if (s.length()>length)
			s=new StringBuilder(s.substring(s.length()-length));
		return s.toString();
	}

	/**
	 * Longer text keeps its leftmost characters: padRight("12345",'0',3) gives "123".
	 */
	public static String padRight(String caption,char chr,int length){
		StringBuilder s=new StringBuilder(caption);
		while (s.length()<length)
			s.append(chr);
		if (s.length()>length)
			s=new StringBuilder(s.substring(0, length));
		return s.toString();
	}

	public static String capitalize(String text){
		if (text==null)
			return null;
		// Everything after the first letter is lowered: "hELLO" becomes "Hello".
		switch (text.length()){
		case 0:
			return text;
		case 1:
			return text.toUpperCase();
		default:
			return text.substring(0,1).toUpperCase()+text.substring(1).toLowerCase();
		}
	}

	/**
	 * A column title as a printed listing heads it: the label trimmed, with its first letter in
	 * upper case and the rest as written (unlike capitalize, which lowers it).
	 */
	public static String toHeaderText(String label){
		// A null label gives an empty title rather than null.
		if (label==null)
			return "";
		String text=label.trim();
		return text.isEmpty() ? text : text.substring(0,1).toUpperCase()+text.substring(1);
	}

	public static String removeAccents(String text){
	     // Maps accented Spanish vowels, ñ and umlauts to plain letters, turns Ç into lowercase c
	     // and drops º; matches applies it to both the text and the pattern.
	     return text.replace("á","a")
	     .replace("é","e")
	     .replace("í","i")
	     .replace("ó","o")
	     .replace("ú","u")
	     .replace("Á","A")
	     .replace("É","E")
	     .replace("Í","I")
	     .replace("Ó","O")
	     .replace("Ú","U")
	     .replace("Ñ","N")
	     .replace("ñ","n")
	     .replace("Ç","c")
	     .replace("º","")
	     .replace("ü", "u")
	     .replace("ö","o")
	     .replace("Ü", "U")
	     .replace("Ö","O");
   }


   /**
    * Only lowercase accented letters are listed, because containsAllWords lowers both sides before
    * calling this. Hyphens, commas, semicolons and the soft hyphen are removed so that "e-mail"
    * and "email" compare equal.
    */
   private static String stripAccentsAndPunctuation(String string){
      return string
      .replace("á","a")
      .replace("é","e")
      .replace("í","i")
      .replace("ó","o")
      .replace("ú","u")
      .replace("ü", "u")
      .replace("ö","o")
      .replace("ñ","n")
      .replace("Ç","c")
      .replace("º","")
      .replace("-","")
      .replace(",","")
      .replace(";","")
      .replace("\u00ad","");				//there are two different hyphens
   }

	/**
	 * Each search word only has to be a substring of some word of the container, in any order:
	 * containsAllWords("Gestión de cobros","gest cobro") is true. An empty search text yields a
	 * single empty word, which every word contains, so the result is true.
	 */
	public static boolean containsAllWords(
			String containerText,String searchText){
		String[] words=containerText.split(" ");
		for (String searchWord:searchText.split(" ")){
			boolean ok=false;
			for (String word:words)
				if (stripAccentsAndPunctuation(word.toLowerCase()).contains(
						stripAccentsAndPunctuation(searchWord.toLowerCase()))){
					ok=true;
					break;
				}
			if (!ok)
				return false;
		}
		return true;
	}

	/**
	 * The text is cut at maxLength and then padded up to size: ("abcdef",4,5,' ') gives "abcde",
	 * while ("ab",4,5,'.') gives "ab..".
	 */
	public static String truncateAndPad(
			String value,int size,int maxLength,char padChar){
		if (value==null)
			value="";
		if (value.length()>maxLength)
			value=value.substring(0,maxLength);
		StringBuilder s=new StringBuilder(value);
		while (s.length()<size)
			s.append(padChar);
		return s.toString();
	}

	public static boolean containsHtmlTag(String text){
		// The pattern matches a '<', then any quoted strings or characters other than quotes and
		// '>', then a '>'. "a < b" has no closing '>' and is false; "<b>" is true. The pattern is
		// compiled again on each call.
		return Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>").matcher(text).find();
	}

	public static boolean isRtf(String text){
		return text.startsWith("{\\rtf") && text.endsWith("}");
	}

	/**
	 * An empty string has no non-digit characters and returns true.
	 */
	public static boolean isDigits(String numericString){
		for (char chr:numericString.toCharArray())
			if (chr<'0' || chr>'9')
				return false;
		return true;
	}

	public static String uniqueId(int length){
		// The current time in milliseconds is followed by length random letters or digits, so the
		// result is longer than length.
		return new Date().getTime()+randomAlphanumeric(length);
	}

	public static String randomAlphanumeric(int length){
		return randomString(length,true);
	}

	/**
	 * The pool holds 52 letters, plus 10 digits when numbers is true; Math.random() is below 1, so
	 * the index always stays within the pool.
	 */
	public static String randomString(int length,boolean numbers){
		char[] pool;
		if (numbers)
			pool=new char[62];
		else
			pool=new char[52];
		int n=0;
		for (char chr='a';chr<='z';chr++)
			pool[n++]=chr;
		for (char chr='A';chr<='Z';chr++)
			pool[n++]=chr;
		if (numbers)
			for (char chr='0';chr<='9';++chr)
				pool[n++]=chr;
		StringBuilder s=new StringBuilder();
		while (s.length()<length)
			s.append(pool[(int)(Math.random()*pool.length)]);
		return s.toString();
	}

	/**
	 * Hours appear only when nonzero: 3725000 ms is 3725 s, which gives "01:02:05", while 65000 ms
	 * gives "01:05".
	 */
	public static String formatDuration(long milliseconds){
		long seconds=milliseconds/1000;
		long secondsReminder=seconds%60;
		long minutes=seconds/60;
		long minutesReminder=minutes%60;
		long hours=minutes/60;
		if (hours>0)
			return String.format("%02d:%02d:%02d", hours,minutesReminder, secondsReminder);
		return String.format("%02d:%02d", minutesReminder,secondsReminder);
	}

	/**
	 * Minutes are not folded into hours: 125 gives "02:05" and 3600 gives "60:00".
	 */
	public static String formatMinutesSeconds(int seconds){
		long secondsReminder=seconds%60;
		long minutes=seconds/60;
		return String.format("%02d:%02d", minutes,secondsReminder);
	}

	/**
	 * Every crumb but the last is cut to its first letter: "Ventas - Zona norte - Madrid" becomes
	 * "V - Z - Madrid".
	 */
	public static String initials(String tagPath){
		String[] breadCrumb=tagPath.split(" - ");
		StringBuilder r=new StringBuilder();
		for (int n=0;n<breadCrumb.length;n++){
			if (n>0)
				r.append(" - ");
			if (n<breadCrumb.length-1)
				r.append(breadCrumb[n].charAt(0));
			else
				r.append(breadCrumb[n]);
		}
		return r.toString();
	}

	public static String linkify(String text){
		String openingLink="<a href='";
		String openingLinkEnd="'>";
		String closingLink="</a>";
		// Escaping happens before links are inserted, so the inserted markup stays intact.
		// Apostrophes are escaped because href is quoted with single quotes, and newlines become
		// <br/>, which is why '<' also ends a URL below.
		text=StringEscapeUtils.escapeHtml3(text).replace("'", "&#39;").replace("\n", "<br/>");
		int end=0;
		int start;
		do{
			int httpStart=text.indexOf("http://",end);
			int httpsStart=text.indexOf("https://", end);
			if (httpStart>-1 && (httpsStart==-1 || httpStart<httpsStart))
				start=httpStart;
			else if (httpsStart>-1 && (httpStart==-1 || httpsStart<httpStart))
				start=httpsStart;
			else
				start=-1;
			if (start>-1){
				int lastChar1=text.indexOf(" ",start);
				int lastChar2=text.indexOf("<",start);
				int nextChar;
				// A URL runs up to the first space or '<', or to the end of the text.
				if (lastChar1>-1 && (lastChar2==-1 || lastChar1<lastChar2))
					nextChar=lastChar1;
				else if (lastChar2>-1 && (lastChar1==-1 || lastChar2<lastChar1))
					nextChar=lastChar2;
				else
					nextChar=text.length();
				text=text.substring(0,start)+openingLink+
						text.substring(start,nextChar)+openingLinkEnd+
							text.substring(start,nextChar)+closingLink+text.substring(nextChar);
				// The search resumes right after the inserted "</a>": the URL appears twice in the
				// anchor plus its three markup pieces, so the URL inside href is not linked again.
				end=start+2*(nextChar-start)+
						openingLink.length()+openingLinkEnd.length()+
							closingLink.length();
			}
		}while (start>-1);
		return text;
	}

	/**
	 * integer is a fixed-point value with fractionDigits decimals. Style 3 groups with ',' and
	 * uses '.' for decimals; style 1 has no grouping and '.' decimals; style 2 no grouping and ','
	 * decimals; other styles of 3 or more group with '.' and use ',' decimals. For example
	 * formatNumber(-1234567,2,2,4): left 12345 and right 67 give "-12.345,67". A visibleDigits
	 * lower than fractionDigits cuts decimals without rounding.
	 */
	public static String formatNumber(long integer,int fractionDigits,int visibleDigits,int style){
		long positive;
		if (integer<0)
			positive=-integer;
		else
			positive=integer;
		long denominator=(long)Math.pow(10.0,fractionDigits);
		long left=positive/denominator;
		long right=positive%denominator;
		StringBuilder sb=new StringBuilder();
		if (integer<0)
			sb.append("-");
		if (style<3)
			sb.append(left);
		else{
			StringBuilder leftText=new StringBuilder();
			while (left>=1000){
				long thousands=left%1000;
				leftText.insert(0,String.format("%03d",thousands));
				if (style==3)
					leftText.insert(0,",");
				else
					leftText.insert(0,".");
				left/=1000;
			}
			leftText.insert(0,left);
			sb.append(leftText);
		}
		if (visibleDigits>0){
			if (style==1 || style==3)
				sb.append(".");
			else
				sb.append(",");
			String digits=String.format("%0"+fractionDigits+"d",right);
			sb.append(digits.substring(0, digits.length()-(fractionDigits-visibleDigits)));
		}
		return sb.toString();
	}

	/**
	 * Backslashes are doubled first, so the backslashes added for the quotes are not doubled
	 * again; carriage returns are dropped and line feeds become the two characters \n.
	 */
	public static String escapeScriptString(String string){
		return string
				.replace("\\", "\\\\")
					.replace("'", "\\'")
						.replace("\"", "\\\"")
							.replace("\r", "")
								.replace("\n", "\\n");
	}

	/**
	 * If parsing fails, the stack trace is printed and the original markup goes on to unescapeHtml
	 * unchanged.
	 */
	public static String htmlToText(String html){
		try{
			DOMParser dom=new DOMParser();
			dom.parse(new InputSource(new StringReader(html)));
			Element root=dom.getDocument().getDocumentElement();
			StringBuilder stringBuilder=new StringBuilder();
			appendText(root,stringBuilder);
			html=collapseWhitespace(stringBuilder.toString());
		}catch (Exception e){
			e.printStackTrace();
		}
		html=unescapeHtml(html);
		return html;
	}

	/**
	 * Only <br/>, &lt;, &gt; and the named entities for ñ and the accented Spanish vowels are
	 * decoded; any other entity stays as written.
	 */
	public static String unescapeHtml(String src){
		String unescaped=src.
				replace("<br/>", "\n").
					replace("&lt;", "<").
						replace("&gt;", ">").
							replace("&ntilde;", "ñ").
								replace("&aacute;", "á").
									replace("&eacute;", "é").
										replace("&iacute;", "í").
											replace("&oacute;", "ó").
												replace("&uacute;", "ú").
													replace("&Ntilde;", "Ñ").
														replace("&Aacute;", "Á").
															replace("&Eacute;", "É").
																replace("&Iacute;", "Í").
																	replace("&Oacute;", "Ó").
																		replace("&Uacute;", "Ú");
		return unescaped;
	}

	/**
	 * Collapses each run of whitespace into a single character: a newline if the run
	 * had one, else a tab if it had one, else a space.
	 * Leading and trailing whitespace is dropped.
	 */
	public static String collapseWhitespace(String s){
		// lastChar1 is the start of the current non-whitespace run, or -1 inside whitespace;
		// leadingSpace is the strongest kind seen since the last run (1 for a space, 2 for a tab,
		// 3 for a newline). For "a \t b\n\nc " the result is "a\tb\nc". Trailing whitespace is
		// dropped because a separator is only written before a new run.
		int lastChar1=-1;
		int leadingSpace=0;
		StringBuilder sb=new StringBuilder();
		for (int n=0;n<s.length();n++){
			char chr=s.charAt(n);
			int currentSpace;
			if (chr==' ' || chr=='\u00A0')
				currentSpace=1;
			else if (chr=='\t')
				currentSpace=2;
			else if (chr=='\n')
				currentSpace=3;
			else
				currentSpace=0;
			if (currentSpace==0){
				if (lastChar1==-1){
					// The check on sb being non-empty is what drops leading whitespace.
					if (leadingSpace>0 && sb.length()>0){
						char space;
						if (leadingSpace==2)
							space='\t';
						else if (leadingSpace==3)
							space='\n';
						else
							space=' ';
						sb.append(space);
					}
					leadingSpace=0;
					lastChar1=n;
				}
			}else{
				if (lastChar1>-1){
					sb.append(s,lastChar1,n);
					lastChar1=-1;
				}
				if (currentSpace>leadingSpace)
					leadingSpace=currentSpace;
			}
		}
		if (lastChar1>-1)
			sb.append(s,lastChar1,s.length());
		return sb.toString();
	}

	private static void appendText(Node node,StringBuilder stringBuilder){
		if (node.getNodeType()==Node.TEXT_NODE){
			// Each non-empty text node is trimmed, has its inner newlines turned into spaces, and
			// ends up on its own line; the recursion follows document order, depth first.
			String text=node.getTextContent().trim().replace("\n", " ");
			if (!text.isEmpty())
				stringBuilder.append(text).append("\n");
		}
		NodeList children=node.getChildNodes();
		for (int n=0;n<children.getLength();n++)
			appendText(children.item(n),stringBuilder);
	}

	public static String replaceAngleBrackets(String string){
		// Spaces are added around the words so the replacement does not run into neighbouring
		// text.
		return string.replace(">", " mayor que ").replace("<", " menor que ");
	}

	/**
	 * Items are trimmed, null or blank ones are skipped, and the rest are joined with single
	 * spaces.
	 */
	public static String joinNonEmpty(String[] items){
		StringBuilder s=new StringBuilder();
		for (String item:items)
			if (item!=null && !item.trim().isEmpty())
				s.append(item.trim()).append(" ");
		return s.toString().trim();
	}

	/**
	 * maxLines is used as the maximum number of characters per line. In word mode a line breaks at
	 * the last space before index maxLines; "uno dos tres" with 7 becomes "uno", "dos", "tres". A
	 * word longer than the limit is cut hard at maxLines.
	 */
	public static Vector wrapText(String text,int maxLines,boolean byWord){
		Vector lines=new Vector();
		while (text.length()>maxLines){
			int end;
			if (!byWord)
				end=maxLines;
			else{
				int lastSpacePos=-1;
				int pos=text.indexOf(" ");
				while (pos>-1 && pos<maxLines){
					lastSpacePos=pos;
					pos=text.indexOf(" ",pos+1);
				}
				if (lastSpacePos>-1)
					end=lastSpacePos;
				else
					end=maxLines;
			}
			lines.add(text.substring(0,end));
			// The one space at the break is consumed so that the next line does not start with it.
			if (text.charAt(end)==' ')
				++end;
			text=text.substring(end);
		}
		if (!text.isEmpty())
			lines.add(text);
		return lines;
	}

	/**
	 * A positive value packs major*1000000 + minor*10000 + patch*100 + letter: 2030501 gives
	 * "v2.03.05a". A negative value uses three-digit groups without padding: -1002003 gives
	 * "m1.2.3".
	 */
	public static String versionString(int version){
		if (version<0){
			version=-version;
			String versionString="m"+version/1000000+".";
			int m6=version%1000000;
			versionString+=(m6/1000)+".";
			return versionString+(m6%1000);
		}
		String versionString="v"+version/1000000+".";
		int m6=version%1000000;
		versionString+=String.format("%02d",m6/10000)+".";
		int m4=m6%10000;
		versionString+=String.format("%02d",m4/100);
		int letter=m4%100;
		if (letter>0)
			versionString+=(char)('a'+letter-1);
		return versionString;
	}

	public static String maskEmail(String email){
		if (email.equals(Aplicacion.statusMessage))
			return email;
		String[] parts=email.split("@");
		if (parts.length==2){
			int maskedChars=parts[0].length()-3;
			if (maskedChars<1){
				if (!parts[0].isEmpty())
					maskedChars=parts[0].length()-1;
				else
					maskedChars=0;
			}
			return parts[0].substring(0, parts[0].length()-maskedChars)+padLeft("",'*',maskedChars)+"@"+parts[1];
		}
		return email;
	}

	/**
	 * This reverses serialize: Base64 decode, then Java deserialization. Any exception, such as
	 * bad Base64, a broken stream or an unknown class, yields null.
	 */
	public static Object deserialize(String serialized){
		Object restoredObject;
		try{
			byte[] data=Base64.getDecoder().decode(serialized);
			ObjectInputStream stream=new ObjectInputStream(new ByteArrayInputStream(data));
			restoredObject=stream.readObject();
			stream.close();
		}catch (Exception e){
			restoredObject=null;
		}
		return restoredObject;
	}

	/**
	 * On failure, for example an object graph that holds a non-serializable member, the trace is
	 * printed and the result is an empty string.
	 */
	public static String serialize(Serializable object){
		String serialized;
		try{
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			ObjectOutputStream objectStream=new ObjectOutputStream(stream);
			objectStream.writeObject(object);
			objectStream.close();
			serialized=Base64.getEncoder().encodeToString(stream.toByteArray());
		}catch (Exception e){
			e.printStackTrace();
			serialized="";
		}
		return serialized;
	}

	/**
	 * Spaces and newlines become hyphens and the listed characters are removed. "--" is collapsed
	 * last, so "a & b" becomes "a-&-b", then "a--b", then "a-b".
	 */
	public static String slugify(String s){
		return 
				s
		.replace(" ","-")
		.replace("%","")
		.replace("/","")
		.replace("\\","")
		.replace("\"","")
		.replace("'","")
		.replace("\n","-")
		.replace("&","")
		.replace("[","")
		.replace("]","")
		.replace("<","")
		.replace(">","")
		.replace("--","-");
		
	}

	/**
	 * Cuts text from start to at most length characters and pads it with padChar up to length
	 * (the fixed-width codes the schema updater stores).
	 */
	public static String padSubstring(String text,int start,int length,char padChar){
		if (text==null)
			text="";
		// A start past the end gives an all-pad result: ("ABCDEF",2,3,' ') gives "CDE", and
		// ("AB",1,3,'0') gives "B00".
		String part=start>=text.length() ? "" : text.substring(start,Math.min(text.length(),start+length));
		return truncateAndPad(part,length,length,padChar);
	}

	/**
	 * Tells whether a text matches a pattern written by the user (an e-mail treatment's
	 * subject): case and accents are ignored, and '*' stands for any run of characters.
	 * The pattern may match anywhere in the text.
	 */
	public static boolean matches(String text,String pattern){
		if (text==null || pattern==null)
			return false;
		StringBuilder regex=new StringBuilder();
		// The -1 limit keeps empty parts, so a leading or trailing '*' still adds ".*". Each piece
		// is quoted so its regex characters match literally, and "pedido*urgente" becomes
		// quote(pedido).*quote(urgente). An empty pattern matches any non-null text.
		for (String part:removeAccents(pattern.trim()).split("\\*",-1))
			regex.append(regex.length()>0 ? ".*" : "").append(Pattern.quote(part));
		return Pattern.compile(regex.toString(),Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE|Pattern.DOTALL)
				.matcher(removeAccents(text)).find();
	}

	/** Tells whether a text is HTML (holds at least one tag), so line breaks are written as br. */
	public static boolean isHtml(String text){
		// Null counts as not HTML.
		return text!=null && containsHtmlTag(text);
	}

	/**
	 * Escapes the characters a URI may not hold as they are (spaces, non-ASCII letters, quotes,
	 * brackets...) as UTF-8 percent codes, leaving the separators of the path as they stand.
	 */
	public static String escapeUri(String text){
		// Printable ASCII from 33 to 126 is kept, except the listed characters. Anything else,
		// including space, is written as one %XX per UTF-8 byte: a space gives "%20" and "ñ" gives
		// "%C3%B1". '%' and '/' are kept, so existing escapes and path separators pass through.
		StringBuilder out=new StringBuilder();
		text.codePoints().forEach(chr->{
			if (chr>32 && chr<127 && "\"<>\\^`{|}".indexOf(chr)<0)
				out.appendCodePoint(chr);
			else
				for (byte b:new String(Character.toChars(chr)).getBytes(java.nio.charset.StandardCharsets.UTF_8))
					out.append('%').append(String.format("%02X",b&0xff));
		});
		return out.toString();
	}
}
