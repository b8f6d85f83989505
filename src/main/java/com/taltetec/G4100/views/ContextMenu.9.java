package com.taltetec.G4100.views;

import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.accountdigits.EmptyFieldMessage;
import com.taltetec.G4100.app.accountdigits.FieldChecker;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.editor.TicketLinesBase;
import com.taltetec.G4100.app.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.ui.field.BaseField;
import com.taltetec.G4100.app.ui.field.CodeSearchPanel;
import com.taltetec.G4100.app.ui.field.RecordSearchPanel;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.Table;
import com.taltetec.G4100.gui.dialog.Dialogs;
import java.util.Vector;

/**
 * Record window controller. Field widgets are in actions, column conditions in extras and stored
 * values in selection. Widget i pairs with entry i+1 of extras and selection, because entry 0 of
 * selection is the primary key.
 */
public class ContextMenu implements DataSource, CloseGuard
{
    AttachmentBaseTable source;
    Vector extras;
    Vector actions;
    
    /** valores almacenados de la ficha, incluida la pk (pk, c1, c2, ...) */
    Vector selection;

    LongValue current;
    protected Vector bindings;
    
    AccountChooser controller = null;

    /** Modo actual de la ventana: visualización, edición o alta. */
    public int mode = MODE_VIEW;
    
    /** Indica que la ficha mostrada está borrada. */
    boolean deleted = false;

    LongValue endKey;

    final static int MODE_VIEW = 0;
    public final static int MODE_EDIT = 1;

    public final static int MODE_INSERT = 2;

    /** Comprueba la ficha guardada y devuelve un mensaje de aviso, o null. */
    EmptyFieldMessage integrityChecker;
    
    /** Busca fichas con campos repetidos. */
    FieldChecker duplicateFinder;
    
    Vector pending = new Vector();

    LongValue primaryCertificate;
    

	/**
	 * Comprueba si hay cambios sin guardar y, si los hay, pregunta si se desean guardar.
	 * @return false si el usuario cancela; true en otro caso.
	 */
	protected boolean confirmDiscardChanges()
	{
	    boolean changes = false;
	    switch (mode)
	    {
	        case MODE_EDIT:
	        {
				// Starts at 1, so the first widget is never compared here. An element that is not
				// an active search panel is cast to BaseField.
				for (int i = 1; i < actions.size(); i++)
				{
					if (actions.elementAt (i) instanceof RecordSearchPanel  &&
					    ((RecordSearchPanel) actions.elementAt (i)).isEditing () ||
						actions.elementAt (i) instanceof CodeSearchPanel &&
						((CodeSearchPanel) actions.elementAt (i)).isSearching ())
					{
						if (actions.elementAt (i) instanceof RecordSearchPanel)
						{
							if (((RecordSearchPanel) actions.elementAt (i)).getEditor (this).hasChanges (true))
							{
								changes = true;
								break;
							}
						}
						else if (actions.elementAt (i) instanceof CodeSearchPanel)
						{
							if (((CodeSearchPanel) actions.elementAt (i)).getSearch (this).isModified (true))
							{
								changes = true;
								break;
							}
						}
						continue;
					}
					// A field counts as changed only if its column is updatable, its value differs
					// from the stored one and the condition has no relations.
					if (((BaseField) actions.elementAt (i)).getCondition ().column.isUpdatable () &&
						!((BaseField) actions.elementAt (i)).getValue ().equals (selection.elementAt (i+1)) &&
						((BaseField) actions.elementAt (i)).getCondition ().relations.getItems ().size () == 0)
					{
						changes = true;
						break;
					}
				}
	    	
			for (int i = 0; i < bindings.size(); i++)
			{
				if (((TicketLinesBase) bindings.elementAt (i)).hasUnsavedLines ())
				{
					changes = true;
					break;
				}
			}
	    	break;
	    }
	    case MODE_INSERT:
	    {
			for (int i = 1; i < actions.size (); i++)
			{
				if (actions.elementAt (i) instanceof RecordSearchPanel  &&
				    ((RecordSearchPanel) actions.elementAt (i)).isEditing () ||
					actions.elementAt (i) instanceof CodeSearchPanel &&
					((CodeSearchPanel) actions.elementAt (i)).isSearching ())
				{
					if (actions.elementAt (i) instanceof RecordSearchPanel)
					{
						if (((RecordSearchPanel) actions.elementAt (i)).getEditor (this).hasChanges (true))
						{
							changes = true;
							break;
						}
					}
					else if (actions.elementAt (i) instanceof CodeSearchPanel)
					{
						if (((CodeSearchPanel) actions.elementAt (i)).getSearch (this).isModified (true))
						{
							changes = true;
							break;
						}
					}
					continue;
				}
	    		// In insert mode, a field counts as changed when its value differs from the column
	    		// default. Fields whose condition has relations are ignored.
	    		if (!((BaseField) actions.elementAt (i)).getValue ().equals (((BaseField) actions.elementAt (i)).getCondition ().column.getDefaultValue ()) &&
	        		((BaseField) actions.elementAt (i)).getCondition ().relations.getItems ().size () == 0)
				{
					changes = true;
					break;
				}
			}
	    	break;
	    }
	    }
		if (changes)
		{
	        int result = Dialogs.confirmText (Messages.get ("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"), Messages.get ("guardar"));

			// Dialog results: 0 saves and continues, 1 continues without saving, anything else
			// cancels and returns false.
			if (result == 1) // no
				return true;
			else if (result == 0) // yes
			{
				saveRecord(true);
				return true;
			}
	        return false;
		}
		return true;
	}
	
    public void save()
    {
    	saveRecord(false);
    }
    
    /**
     * Guarda la ficha según el modo actual: en edición actualiza los campos cambiados
     * y en alta inserta una ficha nueva.
     */
	public void saveRecord (boolean reopen)
    {
        // Saving needs access level 4 or higher. Below that, a sound plays, an error is shown and
        // nothing is written.
        if (source.getAccessLevel () < 4)
        {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        switch (mode)
        {
            // In view mode nothing is saved. Focus just moves to the first field.
            case MODE_VIEW:
                ((BaseField) actions.firstElement ()).focus ();
                return;
            case MODE_EDIT:
            {
		    	boolean restaurat = false; 
		    	if (deleted)
		    	{
		    		int result = Dialogs.confirmText (Messages.get ("estaFichaEstaBorradaDeseaRestaurarla"), Messages.get ("guardar"));
		    		
		    		// A result of 2 or -1 aborts the save. A result of 0 saves and also restores
		    		// the record. Any other result saves without restoring.
		    		if (result == 2 || result == -1)
		    			return;
		    		
		    		restaurat = result == 0 ? true : false;
		    	}
                
                Vector cols = new Vector();
                Vector vals = new Vector();
                // solo se actualizan las columnas que han cambiado
				for (int i = 1; i < actions.size(); i++)
				{
					// Related fields are skipped, and so are unchanged ones.
					if (((FilterCondition) extras.elementAt (i+1)).relations.getItems ().size () != 0 ||
				        ((BaseField) actions.elementAt (i)).getValue ().equals (selection.elementAt (i+1)))
					{
						continue;
					}
			    		// The required check runs only on changed fields, so an empty required
			    		// field that was not edited passes.
			    		if (((FilterCondition) extras.elementAt (i+1)).column.isRequired () &&
			                ((BaseField) actions.elementAt (i)).getValue ().isEmpty ())
			            {
			                 Dialogs.showError (Messages
			    		             .format ("elCampo1EsNecesario", new String[] {((FilterCondition) extras.elementAt (i+1)).column.getTitle ()}));
			    		      return;
			      }
	                cols.add (((FilterCondition) extras.elementAt (i+1)).column);
	                vals.add (((BaseField) actions.elementAt (i)).getValue ());
	            }
	    		 // The subclass hook can veto the update. Nothing has been written at this point.
	    		 if (!checkBeforeUpdate (((LongValue) selection.elementAt (0)), cols, vals))
	    		{
	                return;
	    		}
				for (int i = 0; i < bindings.size (); i++)
				{
					if (!((TicketLinesBase) bindings.elementAt (i)).validate ())
					{
						// An invalid line set aborts the save only if the user refuses to
						// continue.
						if (!((TicketLinesBase) bindings.elementAt (i)).confirmInvalid ())
						{
    			    		return;
						}
					}
				}
				DatabaseSession.getInstance ().update (source, ((LongValue)
				        selection.elementAt (0)), cols, vals);
				// The restore runs after the update, and only when the user chose 0 on the restore
				// prompt.
				if (restaurat)
					DatabaseSession.getInstance ().restore ((Table) source, (LongValue) selection.elementAt (0));
				afterUpdate (((LongValue) selection.elementAt (0)));
				 SpeechUtil.playSound("ok.wav");
				 // The mode goes back to view before refresh. The integrity and duplicate checks
				 // then run on selection as it is after refresh.
				 mode = MODE_VIEW;
				 refresh ();
                 String mensaje = integrityChecker.check (extras, selection);
                 if (mensaje != null)
                 {
                      Dialogs.showErrorWithHelp (mensaje, 4301);
                 }
                Vector dups = duplicateFinder.findDuplicates (extras, selection);
                if (dups.size () > 0)
                {
                    if (Dialogs.confirmWithHelp (Messages.get ("camposRepetidos") + "\n" +
        		                   Messages.get ("deseasAbrirlos"), 4300) == 0)
                    {
                        // The current key is added to the duplicates, so the opened set also
                        // contains this record.
                        dups.add ((LongValue) selection.elementAt (0));
                        Vector where = new Vector ();
                        where.add (new FilterNode (new FilterCondition (source.getKeyColumn ()), dups));
                        MenuActions.openRecords ((Table) source, where);
                    }
                }
	            break;
            }

            case MODE_INSERT:
            {
        		Vector cols = new Vector();
        		Vector vals = new Vector();
        		// The first widget's value always goes into the insert, even when it is empty or
        		// equal to the default.
        		cols.add (((FilterCondition) extras.elementAt (1)).column);
        		vals.add (((BaseField) actions.firstElement ()).getValue ());
                // For a BaseTable, the account comes from the first filter of controller, so
                // controller must be set.
                if (source instanceof BaseTable)
                {
                    cols.add (((BaseTable) source).getAccountColumn ());
                    vals.add (((FilterNode) (controller.getFilters ().elementAt (0))).value);
                }
				for (int i = 1; i < actions.size (); i++)
				{
		    		if (((FilterCondition) extras.elementAt (i+1)).column.isRequired () &&
				        ((BaseField) actions.elementAt (i)).getValue ().isEmpty ())
				    {
				        Dialogs.showError (Messages
				            .format ("elCampo1EsNecesario", new String[] {((FilterCondition) extras.elementAt (i+1)).column.getTitle ()}));
				         return;
				    }
					// Solo se insertan los valores distintos del valor por defecto.
					if (!((BaseField) actions.elementAt (i)).getValue ().equals (((BaseField) actions.elementAt (i)).getCondition ().column.getDefaultValue ()))
					{
		                cols.add (((FilterCondition) extras.elementAt (i+1)).column);
		                vals.add (((BaseField) actions.elementAt (i)).getValue ());
					}
				}
                // If the hook returns false, nothing is inserted and the window stays in insert
                // mode with no message.
                if (checkBeforeInsert (cols, vals))
                {
        			LongValue recordKey = DatabaseSession.getInstance ().insert (source, cols, vals, true);
            		afterInsert (recordKey);
    				SpeechUtil.playSound("ok.wav");
    				// Control de series
                	int ix = cols.indexOf (source.getCounterColumn ());
                	if (ix > -1)
                	{
                		// With no controller, null is passed as the default key.
                		NumericValue  defecto = controller == null ? null : controller.getSelected ().getKey ();
                		adjustCounter ((NumericValue) vals.elementAt (ix), defecto, true);
                	}
    				mode = MODE_VIEW;
    				 // The mode is set to view before the new record is opened. The following
    				 // checks use the selection of the opened record.
    				 openRecord (recordKey);
                 String mensaje = integrityChecker.check (extras, selection);
                 if (mensaje != null)
                 {
                      Dialogs.showErrorWithHelp (mensaje, 4301);
                 }
                Vector dups = duplicateFinder.findDuplicates (extras, selection);
                if (dups.size () > 0)
                {
                    if (Dialogs.confirmWithHelp (Messages.get ("camposRepetidos") + "\n" +
        		                   Messages.get ("deseasAbrirlos"), 4300) == 0)
                    {
                        dups.add (recordKey);
                        Vector where = new Vector ();
                        where.add (new FilterNode (new FilterCondition (source.getKeyColumn ()), dups));
                        MenuActions.openRecords ((Table) source, where);
                    }
                }
                // For an auto-numbered counter, the next key after the saved value is computed. If
                // no record with that key exists in the same account, a warning is shown. The
                // dialog result is ignored.
                if (source.getCounterColumn ().autoNumbered)
                {
                	NumericValue key = MaskFormatter2.nextKey (source.getCounterColumn (), ((NumericValue) selection.elementAt (1)));
                	
                	if (key != null)
                	{
                		Vector where = new Vector ();
                		where.add (new FilterNode (new FilterCondition (source.getCounterColumn ()), key));
                		if (source instanceof BaseTable)
                		{
                    		where.add (new FilterNode (new FilterCondition (((BaseTable) source).getAccountColumn ()), 
                    		        controller.getSelected ().getKey ()));
                		}
                		if (DatabaseSession.getInstance ().count (source, where) == 0)
                		{
                			 Dialogs.confirm (Messages.format ("noExisteLaFichaDe12", 
                			         new String [] {source.getNameByLevel (1), key.getText ()}));
                		}
                	}
                }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Permite a las subclases validar los cambios antes de actualizar la ficha.
     * @param clave
     * @param cols
     * @param vals
     * @return false para cancelar la actualización
     */
    protected boolean checkBeforeUpdate (LongValue clave, Vector cols, Vector vals)
    {
    	// Default hooks allow every update and insert. After-hooks do nothing unless overridden.
    	return true;
    }
    protected void afterUpdate (LongValue clave)
    {
    	// overide
    }
    protected boolean checkBeforeInsert (Vector cols, Vector vals)
    {
    	return true;
    }
    protected void afterInsert (LongValue key)
    {
    	// overide
    }

	public void cancel ()
   {
		reloadView (false);
   }

    public void reloadView(boolean ignoreChanges)
    {
    	duplicate (ignoreChanges, null);
    }
}
