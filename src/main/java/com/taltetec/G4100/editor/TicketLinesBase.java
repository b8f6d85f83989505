package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;

/**
 * Base for a ticket's line table. It keeps the loaded rows, reorders the selected lines and writes
 * positions through DatabaseSession. While errorMessage is set, every editing action warns and
 * does nothing.
 */
public abstract class TicketLinesBase 
{
	Section ticket = null;
	FilterCondition lineSelection = null;
	/**
	 * -1 means no row is selected.
	 */
	public int selectedIndex = -1;
	public boolean active = true; //Tabla de líneas activa por defecto
	Vector rows = null;
	LongValue currentLine = null;
	String errorMessage = null;
	
	public Vector getDisplayedLines()
	{
		return new Vector();
	}
	
	
	public Vector getSelectedLines()
	{
		return new Vector();
	}
	
	
	public abstract boolean isEditable();
	public abstract boolean canSave();
	public abstract boolean canCancel();
	public abstract boolean loadLines(LongValue lineId, int index);

	public abstract Section getTicket();
	public abstract FilterCondition getSelection();
	public abstract void refresh();
	public abstract WatermarkedPanel createUpdateTask();

	public void onIndexChanged(int index) {}
	
	
	public void setErrorMessage(String error) { errorMessage = error; }
	/**
	 * A ticket can be moved to when its lines load; index -1 selects no row.
	 */
	public boolean canMove(LongValue ticketId) { return loadLines(ticketId, -1); }
	
	
	/**
	 * Plays the error sound and shows the warning on every call while an error is set. Callers
	 * return early when this is true.
	 */
	protected boolean hasError()
	{
		if (errorMessage != null)
		{
			SpeechUtil.playSound("mal.wav");
			Dialogs.showWarning(errorMessage);
		}
		
		return errorMessage != null;
	}

	/**
	 * hasError under the name the manufacturing line editor checks it by: true, after the warning,
	 * while an error is set and editing actions must do nothing.
	 */
	protected boolean isEditing()
	{
		return hasError();
	}

	
	public void reload() { refresh(); }


	/**
	 * Copies every field of the fromTicket lines whose ticket id matches filterValues and inserts
	 * them with position 0. renumberLines later places them after the numbered lines.
	 */
	public void insertLines(Section fromTicket, Vector filterValues)
	{
		if (hasError())
			return;
		
		Vector<?> fields = fromTicket.getItems();
		
		//Queremos leer todos los campos de las líneas
		Vector<FilterCondition> fullConditions = new Vector<FilterCondition>();
		
		for (Field field : (Vector<Field>)fields)		
			fullConditions.add(new FilterCondition(field));

		//Sólo líneas del ticket seleccionado
		Vector<FilterNode> lineFilter = new Vector<FilterNode>();

		FilterCondition ticketId = new FilterCondition(fromTicket.getHelper());
		lineFilter.add(new FilterNode(ticketId, filterValues));
		
		Vector<?> newLines = DatabaseSession.getInstance().queryOrderedFull(fromTicket, fullConditions, lineFilter, 0, null, null, false);
		
		//Las líneas insertadas quedan con posición 0
		Field posItem = fromTicket.getFirstItem();
		
		// The position column is found by its index in fields, so the query columns must follow
		// getItems() order. If there is no first item, copied positions are kept.
		if (posItem != null)
		{
			for (int i = 0; i < fields.size(); i++)
			{
				if (((Field)fields.elementAt(i)).equals(posItem))
				{
					for (Vector<Value> line : (Vector<Vector<Value>>)newLines)
					{
						line.setElementAt(new IntValue(0), i);
					}
					
					break;
				}
			}
		}
		
		for (Vector<Value> line : (Vector<Vector<Value>>)newLines)
		{
			DatabaseSession.getInstance().firstRecord(fromTicket, fields, line, false);
		}
	}


	/**
	 * Nothing happens if no target ticket is picked. Otherwise the progress dialog is shown before
	 * ResultLoader is started.
	 */
	public void copyToOtherTicket(Section tripHeader, ListField lines, LongValue curLine, ActionListener listener)
	{
		if (hasError())
			return;

		ReferenceValue selTicket = AccountSearch.selectTicket(lines.getSource());
		
		if (selTicket != null)
		{
			ProgressDialog progress = new ProgressDialog(Messages.get("copiar"), false, false);
			progress.showDialog();

			new ResultLoader(this, "CopiaOtraFicha", tripHeader, lines, selTicket, curLine, progress, listener).start();
		}
	}
	
	
	public void moveSelectionUp()
	{
		if (hasError())
			return;

		// Reordering is refused while the line selection has conditions; only the error sound
		// plays.
		if (lineSelection.criteria.getConditions().size() > 0)
		{
			SpeechUtil.playSound("mal.wav");
			return;
		}
		
		Vector<LongValue> lines = getSelectedLines();
		
		if (!lines.isEmpty())
		{
			// Lines are matched by their getValue5() id, so a line selected twice counts once.
			HashSet<Object> ids = new HashSet<Object>();

			for (LongValue line : lines)
				ids.add(line.getValue5());

			Vector<Object> allLines = new Vector<Object>();
			
			for (int i = 0; i < rows.size(); i++)
			{
				// Column 0 of each row holds the line id.
				allLines.add(((Vector<?>)rows.get(i)).get(0));
			}

			//Saltar el bloque de líneas seleccionadas que ya está al principio
			int k = 1;
			
			for (int j = 0; j < allLines.size() && ids.contains(((LongValue)allLines.get(j)).getValue5()); j++)
			{
				k++;
			}

			int firstSelectedIndex = -1;
			
			for (int i = k; i < allLines.size(); i++)
			{
				if (ids.contains(((LongValue)allLines.get(i)).getValue5()))
				{
					Object line = allLines.get(i);
					allLines.setElementAt(allLines.get(i - 1), i);
					allLines.setElementAt(line, i - 1);
					// Ends as the new index of the last line moved. It is kept only when exactly
					// one line is selected.
					firstSelectedIndex = i - 1;
				}
			}
			
			// Every row gets consecutive positions from 1 in its new order, e.g. four rows become
			// 1,2,3,4.
			Vector<IntValue> newPositions = new Vector<IntValue>();

			for (int i = 0; i < allLines.size(); i++)
			{
				newPositions.add(new IntValue(i + 1));
			}

			updateLinePositions(allLines, newPositions);

			if (ids.size() != 1)
				firstSelectedIndex = -1;
			
			loadLines(currentLine, firstSelectedIndex);
		}		
	}
	
	
	public void moveSelectionDown()
	{
		if (hasError())
			return;

		if (lineSelection.criteria.getConditions().size() > 0)
		{
			SpeechUtil.playSound("mal.wav");
			return;
		}

		Vector<LongValue> lines = getSelectedLines();
		
		if (!lines.isEmpty())
		{
			HashSet<Object> ids = new HashSet<Object>();

			for (LongValue line : lines)
				ids.add(line.getValue5());

			Vector<Object> allLines = new Vector<Object>();
			
			for (int i = 0; i < rows.size(); i++)
			{
				allLines.add(((Vector<?>)rows.get(i)).get(0));
			}

			//Saltar el bloque de líneas seleccionadas que ya está al final
			int k = allLines.size() - 2;
			
			for (int j = allLines.size() - 1; j >= 0 && ids.contains(((LongValue)allLines.get(j)).getValue5()); j--)
			{
				k--;
			}
			
			int firstSelectedIndex = -1;
			
			for (int i = k; i >= 0; i--)
			{
				if (ids.contains(((LongValue)allLines.get(i)).getValue5()))
				{
					Object line = allLines.get(i);
					allLines.setElementAt(allLines.get(i + 1), i);
					allLines.setElementAt(line, i + 1);
					firstSelectedIndex = i + 1;
				}
			}

			Vector<IntValue> newPositions = new Vector<IntValue>();

			for (int i = 0; i < allLines.size(); i++)
			{
				newPositions.add(new IntValue(i + 1));
			}

			updateLinePositions(allLines, newPositions);

			if (ids.size() != 1)
				firstSelectedIndex = -1;
			
			loadLines(currentLine, firstSelectedIndex);
		}		
	}
	

	/**
	 * Reloads the id and position of the lines matching lineSelection for currentLine. Nonzero
	 * positions are renumbered 1..n in sorted order, then the 0 positions follow. Example: 0,0,3,7
	 * become 3,4,1,2. Only changed rows are written.
	 */
	protected void renumberLines()
	{
		Vector<FilterNode> conditions = new Vector<FilterNode>();

		conditions.add(new FilterNode(lineSelection, currentLine));

		Vector<FilterCondition> fields = new Vector<FilterCondition>();

		fields.add(new FilterCondition(ticket.getHelper()));
		fields.add(new FilterCondition(ticket.getFirstItem()));
		
		//Leer el identificador y la posición de cada línea
		Vector<?> fullLines = DatabaseSession.getInstance().queryFromStart(ticket, fields, conditions);		
		
		fullLines.sort(Comparator.comparing(line -> (Comparable<Object>)((Vector<?>)line).get(1)));
				
		int position = 1;

		Vector<LongValue> modifiedLines = new Vector<LongValue>();
		Vector<IntValue> newPos = new Vector<IntValue>();

		for (int i = 0; i < fullLines.size(); i++)
		{
			//Las posiciones distintas de 0 se renumeran de forma consecutiva
			if (!((Value)((Vector<?>)fullLines.elementAt(i)).elementAt(1)).getValue().equals(0))
			{
				if (!((Value)((Vector<?>)fullLines.elementAt(i)).elementAt(1)).getValue().equals(position))
				{
					modifiedLines.add((LongValue)((Vector<?>)fullLines.elementAt(i)).elementAt(0));
					newPos.add(new IntValue(position));
					
					((Vector<IntValue>)fullLines.elementAt(i)).setElementAt(new IntValue(position), 1);
				}
				
				position++;
			}
		}

		//Los positiones = 0 se ponen a continuación
		for (int i = 0; i < fullLines.size(); i++)
		{
			if (((Value)((Vector<?>)fullLines.elementAt(i)).elementAt(1)).getValue().equals(0))
			{
				modifiedLines.add((LongValue)((Vector<?>)fullLines.elementAt(i)).elementAt(0));
				newPos.add(new IntValue(position));
				
				((Vector<IntValue>)fullLines.elementAt(i)).setElementAt(new IntValue(position), 1);

				position++;
			}
			else
				break;
		}
		
		if (!modifiedLines.isEmpty())
		{
			updateLinePositions(modifiedLines, newPos);
		}
		
		//Ordenamos de nuevo después de la renumeración
		fullLines.sort(Comparator.comparing(line -> (Comparable<Object>)((Vector<?>)line).get(1)));
		rows = fullLines;
	}

	
	/**
	 * Writes each newPos value into the position field of the line at the same index in lineIds.
	 * Both vectors must match in length and order.
	 */
	protected void updateLinePositions(Vector lineIds, Vector newPos)
	{
		if (hasError())
			return;
		
		Vector<Field> positionArray = new Vector<Field>();
		positionArray.add(ticket.getFirstItem());
		
		Vector<Vector<IntValue>> newValues = new Vector<Vector<IntValue>>();
		
		for (IntValue newValue : (Vector<IntValue>)newPos)
		{
			newValues.add(new Vector<IntValue>());
			newValues.lastElement().add(newValue);
		}
		
		DatabaseSession.getInstance().updateAll(ticket, lineIds, positionArray, newValues);
	}

	/**
	 * Reordenar: once the user confirms "ordenarLineas", numbers the lines 1 to n in the order
	 * shown, e.g. three lines become 1, 2 and 3. Returns whether they were renumbered, so that the
	 * caller reloads its table.
	 */
	protected boolean numberLinesAsShown()
	{
		if (Dialogs.confirmMessage(Messages.get("ordenarLineas")) != 0)
			return false;
		Vector shown = getDisplayedLines();
		Vector positions = new Vector();
		for (int k = 1; k <= shown.size(); k++)
			positions.add(new IntValue(k));
		updateLinePositions(shown, positions);
		return true;
	}

	/**
	 * Whether the line being edited has changes that would be lost; the record window asks this
	 * before it closes or moves to another record.
	 */
	public boolean hasUnsavedLines()
	{
		return isEditable();
	}


	/**
	 * Stores the line being edited before the record itself is saved; false when the line cannot
	 * be saved as it stands.
	 */
	public boolean validate()
	{
		return canSave();
	}


	/**
	 * Asked after validate fails: true when the operator agrees to drop the line that could not be
	 * saved, so the record save goes on.
	 */
	public boolean confirmInvalid()
	{
		return canCancel();
	}


	/** Loads the lines of the given ticket with no row selected. */
	public boolean loadLines(LongValue ticketId)
	{
		return loadLines(ticketId, -1);
	}


	/** Moves the selected lines one place up (the name the journal entry editor calls). */
	public void moveSelectedUp()
	{
		moveSelectionUp();
	}


	/** Moves the selected lines one place down. */
	public void moveSelectedDown()
	{
		moveSelectionDown();
	}


	/** Renumbers the lines of the current ticket before they are loaded into the table. */
	protected void beforeLinesLoad()
	{
		renumberLines();
	}


	/** Renumbers the lines of the current ticket before they are loaded into the table. */
	protected void prepareLoad()
	{
		renumberLines();
	}


	/** Duplicates the given lines of the ticket (insertLines copies lines by their keys). */
	public void duplicateLines(Section lines, Vector lineKeys)
	{
		insertLines(lines, lineKeys);
	}
}
