/*
 * Turns a formula string into a tree of Cell2 nodes, each wrapped in a CellValue. The methods form
 * a layered descent: parseSum calls parseProduct, which calls parseFactor, so * and / bind tighter
 * than + and -, and each loop folds its operators left to right. All methods share the cursor
 * fields position and current, which is why parseExpression must be the entry call, since it
 * performs the first advance. attachOperand files each operand by kind: nested operations go to
 * the peer slots, fields to the output slots and numbers to the input slots. Every syntax error is
 * thrown as a RuntimeException.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Recursive descent parser for arithmetic formulas (+, -, *, /, parentheses,
 * numbers and field names of a table).
 */
class FormulaParser{

	final String input;
	final Section table;
	/**
	 * current is an int so that -1 can mark the end of input without clashing with any char.
	 */
	int position,current;

	FormulaParser(String input,Section table){
		this.input=input;
		this.table=table;
		// Starting at -1 makes the first advance land on index 0.
		position=-1;
	}

	/**
	 * Avanza "position" y actualiza "current" con el siguiente simbolo.
	 *
	 * Si no hay siguiente simbolo, current vale -1
	 */
	void advance(){
		if (++position<input.length())
			current=input.charAt(position);
		else
			current=-1;
	}

	/**
	 * Salta los espacios y comprueba si el simbolo actual es charToEat.
	 * Si es asi, avanza y devuelve true,
	 * Si no lo es, devuelve false y no avanza
	 */
	boolean eat(int charToEat){
		while (current==' ') advance();
		// Only plain spaces are skipped; a tab is treated as an unexpected symbol.
		if (current==charToEat){
			advance();
			return true;
		}
		return false;
	}

	CellValue parseExpression(){
		advance();
		CellValue r=parseSum();
		// Input left over after a full sum means the parse stopped early: for "2)", parseSum stops
		// at ')' with position 1 < 2 and this throws. Trailing spaces never reach here, because
		// the last eat call already skipped them.
		if (position<input.length())
			throw new RuntimeException("Unexpected: " + ((char)current));
		return r;
	}

	//sum=product(["+"|"-"]product)*
	CellValue parseSum(){
		// r is reused as the left operand of each new node, so "8-3-2" becomes (8-3)-2 rather than
		// 8-(3-2).
		CellValue r=parseProduct(),rightSide;
		while (true){
			if (eat('+')){
				// The parser uses node codes 2 for '+', 3 for '-', 0 for '*' and 1 for '/'.
				Cell2 operation=new Cell2(2);
				
				attachOperand(operation,r,1);
				rightSide=parseProduct();
				attachOperand(operation,rightSide,2);
				
				r=new CellValue(operation);
			}else if (eat('-')){
				Cell2 operation=new Cell2(3);
				
				attachOperand(operation,r,1);
				rightSide=parseProduct();
				attachOperand(operation,rightSide,2);
				
				r=new CellValue(operation);
			}else
				break;
		}
		return r;
	}
	
	//product=factor(["*"|"/"]factor)*
	CellValue parseProduct(){
		CellValue r=parseFactor(),rightSide;
		while (true){
			if (eat('*')){
				Cell2 operation=new Cell2(0);
				
				attachOperand(operation,r,1);
				rightSide=parseFactor();
				attachOperand(operation,rightSide,2);
				
				r=new CellValue(operation);
			}else if (eat('/')){
				Cell2 operation=new Cell2(1);
				
				attachOperand(operation,r,1);
				rightSide=parseFactor();
				attachOperand(operation,rightSide,2);
				
				r=new CellValue(operation);
			}else
				break;
		}
		return r;
	}

	//factor=[["+"|"-"]factor]*|(sum)|number|variable
	CellValue parseFactor() {
		// Unary plus is simply dropped. Unary minus becomes 0 minus the factor, and because it
		// recurses into parseFactor it binds tighter than '*': "-a*2" parses as (0-a)*2.
		if (eat('+')) return parseFactor();
		if (eat('-')){
			Cell2 negative=new Cell2(3);
			negative.leftInput=new DecimalValue(0L,0);
			attachOperand(negative,parseFactor(),2);
			return new CellValue(negative);
		}
		CellValue r;
		// The eat calls above already skipped spaces, so startPos points at the first character of
		// the number or name.
		int startPos=position;
		if (eat('(')){
			r=parseSum();
			if (!eat(')')) throw new RuntimeException("Missing ')'");
		}else if ((current>='0'&&current<='9') || current=='.'){
			while ((current>='0'&&current<='9') || current=='.') advance();
			r=new CellValue(FixedPointMath.parseMicros(input.substring(startPos,position),6));
		}else if (current>='a'&&current<='z'){
			while ((current>='a'&&current<='z') ||
					(current>='A'&&current<='Z') ||
					(current>='0'&&current<='9') ||
					current=='_' || current==':' || current=='#') advance();
			String fieldName=input.substring(startPos,position);
			
			// The name is resolved against the table through FilterCondition, and a null column
			// means no such field exists.
			FilterCondition condition=new FilterCondition(table,new TextValue(fieldName));
			if (condition.column==null)
				throw new RuntimeException("Unknown field: "+fieldName);
			r=new CellValue(condition);
		}else
			throw new RuntimeException("Unexpected: "+((char)current));
		return r;
	}
	
	/**
	 * type 1 fills the left slots; any other value fills the right ones.
	 */
	private void attachOperand(Cell2 operation,CellValue operand,int type){
		if (operand.operationValue!=null){
			if (type==1)
				operation.leftPeer=operand.operationValue;
			else
				operation.rightPeer=operand.operationValue;
		}else if (operand.tagValue!=null){
			if (type==1)
				operation.leftOutput=operand.tagValue;
			else
				operation.rightOutput=operand.tagValue;
		}else
			if (type==1)
				operation.leftInput=operand.amountValue;
			else
				operation.rightInput=operand.amountValue;
	}

}
