/*
 * Builds calculated report columns from a formula typed as text. It finds the section whose
 * caption equals the given name, parses the formula against that section with FormulaParser, and
 * wraps the resulting Cell2 tree in a JoinField. createCalculable and evaluateFormula both go
 * through buildResult, which returns a CalculationResult that carries either an error text or a
 * built field. Exceptions thrown while parsing are caught there and returned as their localized
 * message.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.core.cells.Cell2;

import java.util.Vector;

/**
 * Calculable fields are JoinFields calculated as arithmetic operations with columns
 * of the same section.
 */
public class FormulaFactory{
	
	/**
	 * Returns the built field; every error path builds its CalculationResult with a null result
	 * argument, so a caller that needs the reason should use evaluateFormula.
	 */
	public static JoinField createCalculable(DatabaseSession session,String columnCaption,String formatDetailCaption,String tableAndFieldName,String formula,int sign){
		CalculationResult result=buildResult(session,columnCaption,formatDetailCaption,tableAndFieldName,formula,sign);
		return (JoinField)result.getResult();
	}

	public static String evaluateFormula(DatabaseSession session,String tableName,String formula){
		// Only the message is read, so the captions are left empty; the success path builds its
		// result with a null message, which is how a valid formula shows here.
		CalculationResult result=buildResult(session,"","",tableName,formula,6);
		return (String)result.getMessage();
	}

	public static Section findColumn(DatabaseSession session,String tableAndFieldName){
		// Linear scan in the order getTables gives, with exact, case-sensitive caption equality;
		// the first match wins.
		for (Section section:(Vector<Section>)session.sessionHelper.getTables()){
			String caption=section.getCaption();
			if (caption.equals(tableAndFieldName))
				return section;
		}
		return null;
	}

	private static CalculationResult buildResult(DatabaseSession session,String columnCaption,String formatDetailCaption,String tableAndFieldName,String formula,int sign){
		Section table=findColumn(session,tableAndFieldName);
		// A missing section is reported before any parsing is tried.
		if (table==null)
			return new CalculationResult(Messages.get("error")+": "+Messages.get("tabla"), null);
		try{
			CellValue operation=parseFormula(table,formula);
			if (operation==null)
				return new CalculationResult(Messages.get("error")+": "+Messages.get("formula"), null);
			//a lone field or number is wrapped as an operation (operand+0),
			//because JoinField takes an operation
			if (operation.operationValue==null){
				if (operation.tagValue!=null){
					// Code 2 is the one the parser uses for '+', so the field becomes field+0.
					operation.operationValue=new Cell2(2);
					operation.operationValue.leftOutput=operation.tagValue;
					operation.operationValue.rightInput=new DecimalValue(0L,0);
				}else{
					operation.operationValue=new Cell2(2);
					operation.operationValue.leftInput=operation.amountValue;
					operation.operationValue.rightInput=new DecimalValue(0L,0);
				}
			}
			// The column name always gets the "calculable_" prefix in front of the given caption.
			JoinField r=new JoinField(table,"calculable_"+columnCaption,formatDetailCaption,operation.operationValue,sign);
			return new CalculationResult(null, r);
		}catch (Exception e){
			e.printStackTrace();
			return new CalculationResult(e.getLocalizedMessage(), null);
		}
	}

	private static CellValue parseFormula(Section table,String formula){
		return new FormulaParser(formula,table).parseExpression();
	}

}
