package com.taltetec.G4100.report;

import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.datetime.NumericValue;

public class MaskFormatter2{
	
	/**
	 * Fits a code to the segment widths of the field.
	 * A code without a point is completed segment by segment; a code with a point
	 * is split into the leading segments (padded on the right) and the last
	 * segment (padded on the left).
	 */
	public static String formatWithMask(String code,CodeField field){
		code=code.replace(",",".");
		int pos=code.indexOf(".");
		if (pos==-1){
			//code is integer
			if (code.length()==0)
				return code;
			int maskLength=0;
			for (int n=0;n<field.codes.size();n++){
				maskLength+=(int)field.codes.elementAt(n);
				if (code.length()==maskLength)
					return code;
				if (code.length()<=maskLength){
					//the code ends inside this segment: pad it with leading zeros
					return code.substring(0,maskLength-(int)field.codes.elementAt(n))+
							TextUtils.padLeft(code.substring(maskLength-
							(int)field.codes.elementAt(n)), '0', (int)field.codes.elementAt(n));
				}
			}
			//code longer than the mask: the extra digits at the start of the last
			//segment are removed one-by-one; a nonzero digit makes the code invalid
			int leadingChar=maskLength-(int)field.codes.lastElement();
			while (code.length()>maskLength){
				if (code.charAt(leadingChar)!='0')
					return "";
				code=code.substring(0,leadingChar)+
						code.substring(leadingChar+1);
			}
			return code;
		}else{
			//code is not integer
			String leftSide=code.substring(0,pos);
			if (leftSide.isEmpty())
				return leftSide;
			String rightSide="";
			if (pos<code.length()-1)
				rightSide=code.substring(pos+1);
			return TextUtils.padRight(leftSide, '0', widthExceptLast(field))+
					TextUtils.padLeft(rightSide, '0', (int)field.codes.lastElement());
		}
	}

	public static int totalWidth(CodeField field){
		int n=0;
		for (int index=0;index<field.codes.size();index++)
			n+=(int)field.codes.elementAt(index);
		return n;
	}

	public static int widthExceptLast(CodeField field){
		int n=0;
		for (int index=0;index<field.codes.size()-1;index++)
			n+=(int)field.codes.elementAt(index);
		return n;
	}

	public static NumericValue truncateToMask(CodeField field,NumericValue code){
		int maskLength=0;
		for (int n=0;n<field.codes.size();n++){
			maskLength+=(int)field.codes.elementAt(n);
			if (code.getText().length()<=maskLength)
				if (n==0)
					return null;
				else{
					String truncated=code.getText().substring(0,code.getText().length()-
							(int)field.codes.elementAt(n));
					return new NumericValue(truncated);
				}
		}
		return null;
	}

}
