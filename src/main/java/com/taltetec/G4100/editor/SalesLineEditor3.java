package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.SimpleSalesLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Sales line editor: a form to enter or edit a line above the table with the
 * lines of the current ticket.
 */
public class SalesLineEditor3 extends TicketLinesBase {
	
	// the table with the lines
	SortableTable lineTable;
	
	// owner pane, refreshed after changes
	ContextMenu owner;
	
	// bottom panel
	PagedRecordListPanel<ArticleLinesToolbar> toolbar;
	
	// upper form with the fields
	SimpleSalesLinePanel form;
	
	// data about the line in the form
	boolean loaded=false; // the article input has been processed
	LongValue articleRef;
	LongValue finishRef;
	// set once the finish key has been resolved for the current finish text
	boolean finishesLoaded=false;
	/**
	 * Holds the finish key resolved by resolveLotRef, not a lot key; it is written to the finish
	 * column (item 4) of the line. The lot key is looked up separately when saving.
	 */
	LongValue lotRef;
	// date read from a scanned code, used when a new lot is created
	CalendarDate expirationDate=null;
	// second date read from a scanned code, used when a new lot is created
	CalendarDate lotManufactureDate=null;
	// indicates whether a new lot may be created without asking
	boolean hasBatch=false;
	
	// the line being edited, null when adding a new line
	LongValue currentLine4=null;
	
	// indicates that the last save operation added a line, so the form stays enabled
	boolean justSaved=false;

	// set when a scanned code filled in extra fields
	boolean extrasChanged = false;
    
	// field lookup pop-ups
	RecordFormController articlePopup;
	RecordFormController lotPopup;
	RecordFormController finishSetPopup;
	
	// these keep track of the original values to see if they have been edited
	Value originalLineValue;
	Value originalArticleText;
	Value originalLotText;
	Value originalFinishText;
	Value originalSerialText;
	Value originalNoteText;
	
	// focusable controls in TAB order
	Vector tabOrder;
	
	// determines whether the article uses finish sets
	final boolean usesFinishes=( (Long) ValueCache.getByName("uso_de_acabados").getValue() )>1L;
	
	// determines whether the lots must be used in sales
	final boolean usesLots=
        ((Boolean) ValueCache.getByName("usar_lotes").getValue()).booleanValue()
        && ((Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()).booleanValue();
    
    // determines whether serial numbers must be used
    final boolean usesSerials=((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()).booleanValue();
    
    // indicates whether a lot that doesn't exist is created without asking
		final boolean createLotDirectly=((Boolean) ValueCache.getByName("creacion_directa_lote").getValue()).booleanValue();

	// indicates whether line input uses an overlaid search
	final boolean overlaySearchLines=((Boolean) ValueCache.getByName("intro_lineas_busqueda_superpuesta").getValue()).booleanValue();

	// set while a search dialog is open
	boolean searching=false;
	
	/**
	 * Sales line editor
	 * @param owner the pane that is refreshed after changes
	 */
	public SalesLineEditor3(ContextMenu owner) {
		// The ticket and the line selection, filtered on column 0 of the lines, must be set before
		// the table and form are built.
		ticket=KitLines.getKitLines();
		lineSelection=new FilterCondition(ticket.getItem(0));
		
		// field lookup pop-ups
		articlePopup=new RecordFormController(Articles.getInstance(),Messages.get("articulo"));
		lotPopup=new RecordFormController(Lot.getInstance(),Messages.get("lote"));
        finishSetPopup=new RecordFormController(FinishSetTable.getInstance(),Messages.get("conjuntoDeAcabados"));
        
		this.owner=owner;
		
		// the table with the lines within a ticket
		lineTable=new SortableTable(KitLines.getKitLines(),true,KitLines.getKitLines().getItem(0),(first,second) -> loadSelectedLine(),false);
		
		// the upper part with the fields of the line
		form=new SimpleSalesLinePanel(usesFinishes,usesLots,usesSerials);

		// build the TAB order.
		tabOrder=new Vector();
		// Only one field is placed in the TAB order, by precedence: serial, then lot, then finish,
		// then quantity.
		if(usesSerials) tabOrder.add(form.serialField.getComponent());
		else if(usesLots) tabOrder.add(form.lotField.getComponent());
		else if(usesFinishes) tabOrder.add(form.finishField.getComponent());
		else tabOrder.add(form.quantityField.getInput().getComponent());
		
		// add the lists and compose the panel
		toolbar=new PagedRecordListPanel<>(new ArticleLinesToolbar(true),lineTable.getPanel(),form);
        
		form.articleField.getComponent().getDocument().addDocumentListener(new DocumentChangeClearHandler(this));
		
		form.finishField.getComponent().getDocument().addDocumentListener(new DocumentChangeFlagHandler(this));
		
		// shared Enter key handler for the input fields
		EnterKeyNavigationHandler enterHandler = new EnterKeyNavigationHandler(this);
		form.articleField.restoreValue();
		form.articleField.addKeyListener2(enterHandler);

		form.articleField.getComponent().addKeyListener(new TildeKeyHandler(this));
		
		form.quantityField.attachListeners();
		form.quantityField.addKeyListener2(enterHandler);
		form.quantityField.addFocusListener2(new FocusGainedSelectHandler2(this));
		
		form.lotField.restoreValue();
		form.lotField.addKeyListener2(enterHandler);

		// add a search button to the lot field
		form.lotField.actionMenu.addMenuItem(new ActionMenuItem(null,Messages.get("buscar"),
			event -> {
				// The lot search needs a processed article with a positive key.
				if(!loaded || articleRef==null || articleRef.getValue5()<=0L) return;
				// searching is true only while the lookup dialog is open.
				searching=true;
				String label=ArticleLookup.buildLabelDefault(articleRef);
				searching=false;
				if(label!=null) form.lotField.setText(label);
			}));

		form.lotField.addKeyListener2(new ShortcutEditKeyReleaseHandler(this));
		form.lotField.addFocusListener2(new FocusLostSaver(this,owner));
		
		form.finishField.restoreValue();
		form.finishField.addKeyListener2(enterHandler);
		
		// add a search button to the finish field
		form.finishField.actionMenu.addMenuItem(new ActionMenuItem(null,Messages.get("buscar"),
			event -> {
					// Nothing to search until an article with a positive key has been resolved.
					if(articleRef==null || articleRef.getValue5()<=0L) return;
					if(finishRef==null || finishRef.getValue5()<=0L) {
						SpeechUtil.playSound("mal.wav");
						Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
						return;
					}

					// search among the finishes of the article
					Vector conditions=new Vector();
					// Only finishes whose column 0 matches this article's finishRef are offered.
					conditions.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)),finishRef));
					ReferenceValue ref= AccountSearch.searchReference((CatalogBase) Acabados.find(),conditions);
					// load the code of the selected finish into the field
					if(ref!=null) {
						conditions=new Vector();
						conditions.add(new FilterCondition(Acabados.find().getItem(1)));						
						// Reads column 1, the code of the chosen finish, to put in the field.
						Vector<Value> res=DatabaseSession.getInstance().queryByAgent(Acabados.find(),conditions,ref.getKey());
						if(res!=null) {
							form.finishField.setText(res.firstElement().asText());
							// Clearing the flag makes resolveLotRef resolve the new finish text.
							finishesLoaded=false;
							resolveLotRef();
						}
					}
			}));
		form.finishField.addKeyListener2(new KeyShortcutListener(this));		
		
		// same process for the serial field
		form.serialField.restoreValue();
		form.serialField.addKeyListener2(enterHandler);
		
		// add a search button to the article field
		form.articleField.actionMenu.addMenuItem(new ActionMenuItem(null,Messages.get("buscar"),
			event -> {
				searching=true;
				ReferenceValue ref=AccountSearch.searchReference((CatalogBase) Articles.getInstance());
				searching=false;
				// the search was cancelled
				if(ref==null) return;				
				// The "=" prefix plus the article's code is what the article field expects as
				// typed input.
				form.articleField.setText("="+ref.getRange().getValue5());
				// Moving focus into the field and then out lets the article field's focus
				// listeners process the new text.
				form.articleField.getComponent().requestFocus();
				form.articleField.getComponent().transferFocus();
		}));
		
		form.articleField.addKeyListener2(new LineEditorHolder(this));
		form.articleField.addFocusListener2(new FocusLostCommitHandler(this,owner));
		
		form.finishField.addFocusListener2(new FocusLostRefreshHandler2(this));
		
		form.notesArea.getComponent().addKeyListener(new ControlEnterTabKeyHandler(this));
		
		// add the listeners of the various buttons. Refresh button
		toolbar.listView.addButton.addActionListener(event -> refresh());
		
		// delete button
		toolbar.listView.deleteButton.addActionListener(event -> deleteSelectedLines());
		
		// edit button
		toolbar.listView.editButton.addActionListener(event -> loadSelectedLine());
		
		// hyperlink button
		toolbar.listView.viewButton.addActionListener(event -> openAttachment());
		
		// recalculate button
		toolbar.listView.trashButton.addActionListener(event -> recalculateSelected());
		
		// up and down buttons
		toolbar.listView.moveUpButton.addActionListener(event -> moveSelectionUp());
		toolbar.listView.moveDownButton.addActionListener(event -> moveSelectionDown());
		
		// sort button
		toolbar.listView.sortButton.addActionListener(event -> {
				if(numberLinesAsShown()) lineTable.reload();
		});
		
		toolbar.listView.sortButton.addMouseListener(new RightClickMenuHandler(this));
		
		// save button
		form.saveButton.addActionListener(event -> canSave());
		
		// cancel button
		form.cancelButton.addActionListener(event -> canCancel());
		
		// the following button shows a listing with the lines of the ticket
		toolbar.listView.linesButton.addActionListener(event -> showRelatedWindow());

		toolbar.listView.addButton.addMouseListener(new RightClickAddMenuHandler(this,owner));		

		setEditable(false);
	}

	/**
	 * Passes the flag to the line table, not to the form.
	 */
	public void setEditable(boolean enabled) {
		lineTable.setBusy(enabled);
	}
	
	/**
	 * Perform lookup to resolve the article code entered in the article field. The
	 * reference to the article is left in the article and finish reference fields,
	 * lot and serial texts are initialized. The loaded flag is set afterwards.
	 */
	final void loadArticleFromInput() {
        // operation done already, return
        if(loaded) return;

        extrasChanged = false;
        
        ProfileSettings parts = ArticleLookup.parseBarcode(form.articleField.getText());

        articleRef = null;
        if (parts.header != null) {
            // A lone "+" is replaced by "=" and the code of the article found, so the field shows
            // what was resolved.
            if (form.articleField.getText().equals("+")) form.articleField.setText("=" + parts.header.getRange().asText());
            articleRef = parts.header.getKey();
            // load the name of the article in the name field
            form.notesField.setText(parts.header.getTag().asText());
            // A zero quantity in the code is ignored and the typed quantity kept.
            if (parts.leftColumn != null && parts.leftColumn.getNumber() != 0) {
                form.quantityField.setValue2(parts.leftColumn);
                extrasChanged = true;
            }
            // put the lot in the lot field
            if (parts.subtitle != null) {
                form.lotField.setValue2(parts.subtitle);
                extrasChanged = true;
            } else form.lotField.commit();
            if (parts.leftBorder != null) {
                // Both dates are always overwritten, so dates from an earlier scan never reach a
                // new lot.
                expirationDate = parts.leftBorder;
                extrasChanged = true;
            } else expirationDate = null;
            if (parts.manufactureDate != null) {
                lotManufactureDate = parts.manufactureDate;
                extrasChanged = true;
            } else lotManufactureDate = null;

            // for the serial number only if allowed to
            if (parts.footer != null && usesSerials) {
                form.serialField.setValue2(parts.footer);
                extrasChanged = true;
            } else form.serialField.commit();
            // Only a code carrying the first date lets a missing lot be created without asking.
            hasBatch = parts.leftBorder != null;
            form.finishField.commit();
        }
        if (articleRef != null) {
            // The default quantity is only used when the setting is on and no quantity was typed
            // or scanned.
            if (((Boolean) ValueCache.getByName("intro_lineas_ventas_poner_cant_1").getValue()).booleanValue() &&
                form.quantityField.isEmpty()) {
                // fill in the default quantity
                form.quantityField.setValue2(ValueCache.getByName("cantidad_por_omision_en_ventas"));
            }
            // finishRef filters the finishes of this article; it is null when the article is
            // unknown.
            finishRef = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), articleRef);
        } else {
            // the article code doesn't exist, clear the other fields
            form.lotField.commit();
            form.serialField.commit();
            form.finishField.commit();
            form.notesArea.commit();
            form.notesField.setText(Messages.get("elArticuloNoExiste"));
            finishRef = null;
        }
        // Set even when the article wasn't found, so canSave can tell an unknown code from input
        // not yet processed.
        loaded = true;
    }
	
	/**
	 * Find the finish key based on the text in the finish field and the current article.
	 * Does nothing if the key has already been resolved.
	 */
	final void resolveLotRef() {
		// Once resolved, the key is kept until finishesLoaded is cleared by a change of article or
		// finish text.
		if(finishesLoaded) return;
		String lfinishCode=form.finishField.getText();
		Vector<LongValue> keys= ArticleLookup.findArticleRows(finishRef,lfinishCode);
		if(keys==null) {
			// A null result leaves lotRef null, which makes canSave reject a new line.
			lotRef=null;
		} else if(keys.size()==0) {
			// No matching finish gives key 0 rather than null, so the line can still be saved.
			lotRef=new LongValue(0l);
		} else if(keys.size()>1) {
			// several matches: use the first one
			lotRef=keys.elementAt(0);
		} else {
			if(!lfinishCode.isEmpty() || keys.firstElement().asText().isEmpty()) {
				lotRef=null;
				return;
			} else {
				// the field is empty and a single finish exists: fill in its code and resolve again
				form.finishField.setText(keys.firstElement().asText());
				resolveLotRef();
				return;
			}
		}

		// signal that the key is resolved, so that this doesn't need to be performed again
		finishesLoaded=true;
	}
	
	/**
	 * Reads a scanned code from the lot field and fills in the fields it contains.
	 * 
	 * @return false if the code provided doesn't belong to the current article
	 */
	final boolean applyLotSearch() {
        extrasChanged = false;

        ProfileSettings parts = ArticleLookup.parseGs1(form.lotField.getText());
        // the text is not a scanned code
        if (parts == null) return true;

        // Needs articleRef set. A code that names a different article is rejected.
        if (parts.header != null && parts.header.getValue6() > 0L && !articleRef.equals(parts.header.getKey())) {
            SpeechUtil.playSound("mal.wav");
            return false;
        }
        if (parts.leftColumn != null && parts.leftColumn.getNumber() != 0) {
            form.quantityField.setValue2(parts.leftColumn);
            extrasChanged = true;
        }
        if (parts.subtitle != null) {
            form.lotField.setValue2(parts.subtitle);
            extrasChanged = true;
        }
        if (parts.leftBorder != null) {
            expirationDate = parts.leftBorder;
            extrasChanged = true;
        } else expirationDate = null;
        if (parts.manufactureDate != null) {
            lotManufactureDate = parts.manufactureDate;
            extrasChanged = true;
        } else lotManufactureDate = null;

        // Unlike loadArticleFromInput, fields missing from the code keep their current text.
        if (parts.footer != null && usesSerials) {
            form.serialField.setValue2(parts.footer);
            extrasChanged = true;
        }
        hasBatch = parts.leftBorder != null;
        return true;
    }

	/**
	 * Loads the lines of a ticket into the line display. 
	 * @param selectedKey the key of the ticket, or null to show no lines
	 * @param mode row to select, or -1 to move to the end of the list
	 */
	public boolean loadTicket(LongValue selectedKey,int mode) {
		// connect this to the ticket
		currentLine=selectedKey;
		// No line is being edited after switching tickets, so the next save adds a line.
		currentLine4=null;
		
		if(currentLine==null) {
			lineTable.reset();
		} else {
			// show all the lines within this ticket
			Vector filters=new Vector();
			filters.add(new FilterNode(new FilterCondition(KitLines.getKitLines().getItem(0)),selectedKey));
			// Lines are renumbered before loading so the table shows current positions.
			renumberLines();
			lineTable.loadRecords(filters);
			if(mode==-1) lineTable.goBack();
		}
		
		loaded=false;
		articleRef=null;
		finishRef=null;
		finishesLoaded=false;
		lotRef=null;
		
		form.articleField.commit();
		form.quantityField.clear2();
		form.lotField.commit();
		form.finishField.commit();
		form.serialField.commit();
		form.notesArea.commit();
		form.notesField.commit();
		
		// justSaved only spares the form for the reload that follows an added line.
		if(!justSaved) form.setEditable(false);
		justSaved=false;
		
		// With mode -1 the table has already moved to the end; any other non-negative value
		// selects that row.
		if(mode>-1) lineTable.selectRow(mode);
    
		return true;
	}
	
	/**
	 * Saves the line in the form, either as a new line or as changes to the edited line.
	 * If the line can't be saved the input is kept so that it can be corrected.
	 */
	@Override
	public boolean canSave() {
		// reject the operation without sufficient privileges
		if(KitLines.getKitLines().getPageSize()<4) {
			SpeechUtil.playSound("mal.wav");
    		Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
			return false;
		}
		
		// A disabled form has nothing to save; true lets the caller go on.
		if(!form.isEditable()) return true;
		
		// Runs at most once per input because of the loaded flag.
		loadArticleFromInput();
		
		if(loaded && articleRef!=null) {
			resolveLotRef();

			// zero quantities are rejected unless a configuration setting allows them
			if((!((Boolean) ValueCache.getByName("intro_lineas_ventas_permi_cant_0").getValue()).booleanValue())
					&& form.quantityField.getValue().getAmount()==0
					){
				form.quantityField.getInput().selectAll();
				form.quantityField.reset();
				// play a failure sound
				SpeechUtil.playSound("mal.wav");
				return false;
			}

			// adding a new line
			if(currentLine4==null) {
				// lotRef is null when the finish text couldn't be resolved; the line isn't saved.
				if(lotRef==null){
					// play a failure sound
					SpeechUtil.playSound("mal.wav");
					form.finishField.selectAll();
					form.finishField.clear2();
					return false;
				}

				// look up the lot entered; it may have to be created
				LongValue input=ArticleLookup.findLotByUsage(articleRef, form.lotField.getText(),hasBatch);
				// The lot is missing when the lookup gives null or key 0 and some text was typed.
				// An empty lot text skips creation.
				if( (input==null || input.getValue5()==0 ) && form.lotField.getText().length()>0) {
					// the lot doesn't exist. Create it, or ask the operator
					boolean create=hasBatch;
					if(!hasBatch) {
						if(!createLotDirectly) {
							// Answer 0 creates the lot after asking for an expiration date, 1 goes
							// on without creating it, anything else aborts the save.
							int res=Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"),Messages.get("lote"));
							if(res==0) {
								// create the lot. Ask for an expiration date
								CampoFecha expirationPanel=new CampoFecha();
								int rest=Dialogs.confirmMessageIn(expirationPanel.getPanel(),Messages.get("fechaDeCaducidad"));
								if(rest==0) {
									// The typed expiration date replaces any date taken from a
									// scanned code.
									expirationDate=expirationPanel.getDate();
									create=true;
								} else return false;
							} else if(res==1) {
								// continue without creating the lot
								create=false;
							} else {
								return false;
							}
						} else create=true;
					}
					
					if(create) {
						// The column list and the value list must stay parallel: the optional
						// columns 6 and 5 are added in the same order as expirationDate and lotManufactureDate
						// below.
						Vector cond=new Vector();
						cond.add(Lot.getInstance().getItem(3));
						cond.add(Lot.getInstance().getItem(0));
						if(expirationDate!=null) cond.add(Lot.getInstance().getItem(6));
						if(lotManufactureDate!=null) cond.add(Lot.getInstance().getItem(5));
						Vector entry=new Vector();
						entry.add(articleRef);
						entry.add(new TextValue(form.lotField.getText()));
						if(expirationDate!=null) entry.add(expirationDate);
						if(lotManufactureDate!=null) entry.add(lotManufactureDate);
						input=DatabaseSession.getInstance().firstRecord(Lot.getInstance(), cond, entry, true);
					}
				}
				// input is null when the lot was neither found nor created; the save stops with
				// the lot field selected.
				if(input==null) {
					form.lotField.selectAll();
					form.lotField.clear2();
					// play a failure sound
					SpeechUtil.playSound("mal.wav");
					return false;
				}
				
				// check whether the article requires a serial number
				if(usesSerials && form.serialField.getText().length()==0) {
					Vector cond=new Vector();
					// Reads column 55 of the article, a boolean telling whether a serial number is
					// required.
					cond.add(new FilterCondition(Articles.getInstance().getItem(55)));
					Vector res= DatabaseSession.getInstance().queryByAgent(Articles.getInstance(),cond, articleRef);
					
					// if a serial is required, but it is not provided, don't continue
					if(res!=null && res.size()>0) {
						boolean serRequired=(Boolean) ((Value) res.firstElement()).getValue();
						if(serRequired) {
							form.serialField.selectAll();
							form.serialField.clear2();
							// play a failure sound
							SpeechUtil.playSound("mal.wav");
							return false;
						}
					}
				}
				
				// now create the line
				updateLine(
						form.quantityField.getValue(),
						lotRef,
						input,
						new TextValue(form.serialField.getText()),
						new TextValue(form.notesArea.getText())
				);
					
				// play success sound
				SpeechUtil.playSound("ok.wav");
				
				// clear the fields
				loaded=false;
				articleRef=null;
				finishRef=null;
				finishesLoaded=false;
				lotRef=null;

				form.articleField.commit();
				form.quantityField.clear2();
				form.lotField.commit();
				form.finishField.commit();
				form.serialField.commit();
				form.notesArea.commit();
				form.notesField.commit();
				// Lets the next loadTicket keep the form enabled so another line can be typed
				// straight away.
				justSaved=true;
				owner.refresh();
				
				// Deferred until the events queued by the refresh have been handled.
				SwingUtilities.invokeLater(()-> form.articleField.clear2() );
			} else {
				// an existing line is edited: only the changed fields are saved
				if(!originalFinishText.equals(new TextValue(form.finishField.getText())) && lotRef==null){
					// play a failure sound
					SpeechUtil.playSound("mal.wav");
					form.finishField.selectAll();
					form.finishField.clear2();
					return false;
				}
				// next, check the lot and create it if necessary.
				LongValue input=null;
				// The lot is looked up only when its text changed; otherwise input stays null and
				// the lot column is left as it is.
				if(!originalLotText.equals(new TextValue(form.lotField.getText()))){
					input=ArticleLookup.findLotByUsage(articleRef, form.lotField.getText(),hasBatch);
					if( (input==null || input.getValue5()==0 ) && form.lotField.getText().length()>0) {
						boolean create=hasBatch;
						if(!hasBatch) {
							if(!createLotDirectly) {
								int res=Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"),Messages.get("lote"));
								if(res==0) {
									// create the lot. Ask for an expiration date
									CampoFecha expirationPanel=new CampoFecha();
									int rest=Dialogs.confirmMessageIn(expirationPanel.getPanel(),Messages.get("fechaDeCaducidad"));
									if(rest==0) {
										expirationDate=expirationPanel.getDate();
										create=true;
									} else return false;
								} else if(res==1) create=false;
								else return false;
							} else create=true;
						}
						
						if(create) {
							Vector cond=new Vector();
							cond.add(Lot.getInstance().getItem(3));
							cond.add(Lot.getInstance().getItem(0));
							if(expirationDate!=null) cond.add(Lot.getInstance().getItem(6));
							if(lotManufactureDate!=null) cond.add(Lot.getInstance().getItem(5));
							Vector entry=new Vector();
							entry.add(articleRef);
							entry.add(new TextValue(form.lotField.getText()));
							if(expirationDate!=null) entry.add(expirationDate);
							if(lotManufactureDate!=null) entry.add(lotManufactureDate);
							input=DatabaseSession.getInstance().firstRecord(Lot.getInstance(), cond, entry, true);
						}
					}
					if(input==null) {
						form.lotField.selectAll();
						form.lotField.clear2();
						// play a failure sound
						SpeechUtil.playSound("mal.wav");
						return false;
					}
				}
				
				// Parallel lists: each changed column is paired with its new value at the same
				// position.
				Vector updates=new Vector();
				Vector data=new Vector();
				// collect the fields that have changed. First the article
				if(!originalArticleText.equals(new TextValue(form.articleField.getText()))) {
					updates.add(KitLines.getKitLines().getItem(1));
					data.add(articleRef);
				}
				if(!originalLineValue.equals(form.quantityField.getValue())) {
					updates.add(KitLines.getKitLines().getItem(2));
					data.add(form.quantityField.getValue());
				}
				if(input!=null) {
					updates.add(KitLines.getKitLines().getItem(5));
					data.add(input);
				}
				if(!originalFinishText.equals(new TextValue(form.finishField.getText())) && lotRef!=null){
					updates.add(KitLines.getKitLines().getItem(4));
					data.add(lotRef);
				}
				if(!originalSerialText.equals(new TextValue(form.serialField.getText()))) {
					updates.add(KitLines.getKitLines().getItem(6));
					data.add(new TextValue(form.serialField.getText()));
				}
				if(!originalNoteText.equals(new TextValue(form.notesArea.getText()))) {
					updates.add(KitLines.getKitLines().getItem(3));
					data.add(new TextValue(form.notesArea.getText()));
				}
				
				// After editing an existing line the form is disabled, unlike after adding one.
				justSaved=false;
				if(updates.size()>0) DatabaseSession.getInstance().updateLinks(KitLines.getKitLines(),currentLine4,updates,data);
				
				// play success sound
				SpeechUtil.playSound("ok.wav");

				loaded=false;
				articleRef=null;
				finishRef=null;
				finishesLoaded=false;
				lotRef=null;
				
				// clear the fields
				form.articleField.commit();
				form.quantityField.clear2();
				form.lotField.commit();
				form.finishField.commit();
				form.serialField.commit();
				form.notesArea.commit();
				form.setEditable(false);
				currentLine4=null;
				// The owner is only refreshed when a column was actually written.
				if(updates.size()>0) owner.refresh();
	    }
    }
	else if(loaded){
			form.notesField.setText(Messages.get("elArticuloNoExiste"));
			form.articleField.selectAll();
			form.articleField.clear2();
			// play a failure sound
			SpeechUtil.playSound("mal.wav");
			return false;
		}
		form.articleField.clear2();
		
		return true;
	}
	
	/**
	 * When attempting to cancel, confirm if necessary
	 * @return false if the operator chose to keep the changes
	 */
	@Override
	public boolean canCancel() {
		// verify whether the record being edited has changes which might be lost
		if(isEditable()) {
			// show the message, if the selection is 0, accept the cancel and close
    		if(Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar"))!=0) return false;		
		}
		// clear the fields and return
		currentLine4=null;
		loaded=false;
		articleRef=null;
		finishRef=null;
		finishesLoaded=false;
		lotRef=null;
		
		form.articleField.commit();
		form.quantityField.clear2();
		form.lotField.commit();
		form.finishField.commit();
		form.serialField.commit();
		form.notesArea.commit();
		form.setEditable(false);
		form.setEditable(false);
		justSaved=false;
		
		return true;
	}
	
	@Override
	public WatermarkedPanel createUpdateTask() {
		return toolbar;
	}

	@Override
	public boolean isEditable() {
	if (form.isEditable()) {
		// verify whether the record being edited has changes which might be lost
		if(currentLine4==null) {
			// A new line counts as changed as soon as any article text is typed.
			return form.articleField.getText().length()>0;
		} else {
			// An edited line counts as changed when any of the six fields differs from the values
			// read when it was loaded.
			if(!originalFinishText.equals(new TextValue(form.finishField.getText()))) return true;
			if(!originalLotText.equals(new TextValue(form.lotField.getText()))) return true;
			if(!originalArticleText.equals(new TextValue(form.articleField.getText()))) return true;
			if(!originalLineValue.equals(form.quantityField.getValue())) return true;
			if(!originalSerialText.equals(new TextValue(form.serialField.getText()))) return true;
			if(!originalNoteText.equals(new TextValue(form.notesArea.getText()))) return true;
			return false;
		}
	}
	return false;
	}

	@Override
	public void refresh() {
		// If the operator keeps the changes, nothing is refreshed.
		if(canCancel()) {
			currentLine4=null;
			owner.save();
			if(currentLine!=null) {
				loaded=false;
				articleRef=null;
				finishRef=null;
				finishesLoaded=false;
				lotRef=null;
				
				form.articleField.commit();
				form.quantityField.clear2();
				form.lotField.commit();
				form.finishField.commit();
				form.serialField.commit();
				form.notesArea.commit();
				form.setEditable(false);
				form.setEditable(true);
				
				form.articleField.clear2();
			}
		}
	}

	@Override
	public Vector getSelectedLines() {
		return lineTable.getPageKeys();
	}

	@Override
	public Vector getDisplayedLines() {
		return lineTable.getAllRows();
	}

	public void loadSelectedLine() {
		// No row selected, nothing to load.
		if(lineTable.getCurrentPageKeys()==null) return;		
		// Only the first selected line is edited.
		currentLine4 = (LongValue) lineTable.getCurrentPageKeys().elementAt(0);
		// read the fields of the selected line
		Vector conds=new Vector();
		FilterList resa=new FilterList();
		resa.addCriterion((ListField) KitLines.getKitLines().getItem(1),true);
    		conds.add(new FilterCondition(Articles.getInstance().getHelper(),resa));
    		conds.add(new FilterCondition(Articles.getInstance().getAuxiliaryField(),resa));
		conds.add(new FilterCondition(Articles.getInstance().getSelectedItem(),resa));
    		conds.add(new FilterCondition(KitLines.getKitLines().getItem(2)));
		FilterList restexts=new FilterList();
		restexts.addCriterion((ListField) KitLines.getKitLines().getItem(5),true);
		conds.add(new FilterCondition(Lot.getInstance().getAuxiliaryField(),restexts));
    		conds.add(new FilterCondition(Lot.getInstance().getItem(0),restexts));
		FilterList refs=new FilterList();
		refs.addCriterion((ListField) KitLines.getKitLines().getItem(4),true);
    		conds.add(new FilterCondition(Acabados.find().getItem(1),refs));
    		conds.add(new FilterCondition(KitLines.getKitLines().getItem(6)));
		conds.add(new FilterCondition(KitLines.getKitLines().getItem(3)));
		conds.add(new FilterCondition(Acabados.find().getHelper(),refs));
	    		// The order of conds fixes the positions read from v below: 0 article key, 1
	    		// article code, 2 article name, 3 quantity, 4 and 5 the two lot texts, 6 finish
	    		// code, 7 serial, 8 notes, 9 finish key. Adding or moving a condition shifts every
	    		// later index.
	    		Vector v= DatabaseSession.getInstance().queryByAgent(KitLines.getKitLines(),conds,currentLine4);				

		articleRef=(LongValue) v.elementAt(0);
    		form.articleField.setText("="+((Value) v.elementAt(1)).asText());
    		// must update the name field as well
		form.notesField.setText(((Value) v.elementAt(2)).asText());
		form.quantityField.setValue2((Value) v.elementAt(3));
		String lotName="";
		// The setting picks which lot text is shown: 1 takes position 4, 2 takes position 5, any
		// other value leaves it empty. When the result is empty, referencia_lotes_2 is tried the
		// same way.
		switch(((LongValue) ValueCache.getByName("referencia_lotes_1")).getValue5().intValue()) {
			case 1: lotName=((Value) v.elementAt(4)).asText(); break;
			case 2: lotName=((Value) v.elementAt(5)).asText(); break;
		}
		if(lotName.length()==0) {
			switch(((LongValue) ValueCache.getByName("referencia_lotes_2")).getValue5().intValue()) {
				case 1: lotName=((Value) v.elementAt(4)).asText(); break;
				case 2: lotName=((Value) v.elementAt(5)).asText(); break;
			}	
		}
		form.lotField.setText(lotName);
		form.finishField.setText(((Value) v.elementAt(6)).asText());
	        form.serialField.setText(((Value) v.elementAt(7)).asText());
		form.notesArea.setText(((Value) v.elementAt(8)).asText());
		// make this fields editable
		form.setEditable(true);
		// now store the original values to detect changes
		originalArticleText=new TextValue("="+((Value) v.elementAt(1)).asText());
		originalLineValue=(Value) v.elementAt(3);
		originalLotText=new TextValue(lotName);
		originalFinishText=(Value) v.elementAt(6);
		originalSerialText=(Value) v.elementAt(7);
		originalNoteText=(Value) v.elementAt(8);
		// Both flags are set so canSave doesn't look the article or finish up again and keeps the
		// stored keys.
		loaded=true;
		finishRef= ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), articleRef);
		lotRef=(LongValue) v.elementAt(9);
		// signal that no other search needs to be done
		finishesLoaded=true;		
		form.articleField.clear2();
	}
	
	/**
	 * Adds a line to the current ticket with the values provided.
	 * @param newLine the quantity
	 * @param finish the key of the finish
	 * @param lot the key of the lot
	 * @param serial the serial number
	 * @param notes the notes of the line
	 */
	private void updateLine(Value newLine,Value finish,Value lot,Value serial,Value notes) {
		// Column and value lists are parallel: 0 ticket, 1 article, 2 quantity, 4 finish, 5 lot, 6
		// serial, 3 notes.
		Vector names=new Vector();
		Vector values=new Vector();
		
		names.add(KitLines.getKitLines().getItem(0));
		values.add(currentLine);
		names.add(KitLines.getKitLines().getItem(1));
		values.add(articleRef);
		names.add(KitLines.getKitLines().getItem(2));
		values.add(newLine);
		names.add(KitLines.getKitLines().getItem(4));
		values.add(finish);
		names.add(KitLines.getKitLines().getItem(5));
		values.add(lot);
		names.add(KitLines.getKitLines().getItem(6));
		values.add(serial);
		names.add(KitLines.getKitLines().getItem(3));
		values.add(notes);
		DatabaseSession.getInstance().firstRecord(KitLines.getKitLines(),names,values,false);
	}	
	
	public void openAttachment() {
		if(lineTable.getCurrentPageKeys()==null) return;
		lineTable.refreshColumns();
		// Works on a copy so the table's own column list is not altered.
		Vector columns=(Vector) lineTable.getColumns().clone();
		// remove the columns which don't represent attachments or hyperlinks
		for(int k=columns.size()-1;k>=0;k--) if(
			(!(((FilterCondition) columns.elementAt(k)).column instanceof ListField) ||
				!(((ListField) ((FilterCondition) columns.elementAt(k)).column).getSource() instanceof AttachmentBaseTable))
			&&
			(!(((FilterCondition) columns.elementAt(k)).column instanceof LookupField) ||
			 ((LookupField) ((FilterCondition) columns.elementAt(k)).column).getWidth()!=1)
			)
				columns.removeElementAt(k);
		Vector results=DatabaseSession.getInstance().queryByAgent(
			KitLines.getKitLines(),
			columns,
			(LongValue) lineTable.getCurrentPageKeys().elementAt(0)
		);
			
		// look for the first valid link and open it
		for(int k=0, l=0;k<columns.size();k++)
			if(((FilterCondition) columns.elementAt(k)).column instanceof ListField && ((ListField) ((FilterCondition) columns.elementAt(k)).column).getSource() instanceof AttachmentBaseTable) {
				// results hold one value per kept column in the same order, so l advances only on
				// kept columns.
				LongValue line=((ReferenceValue) results.elementAt(l++)).getKey();
				if(line.getValue5()>0L) {
					MenuActions.showRecordEditorFor(
						(AttachmentBaseTable) ((ListField) ((FilterCondition) columns.elementAt(k)).column).getSource(),
						line);
					// Only the first non-empty link is opened.
					break;
				}
			} else if(((FilterCondition) columns.elementAt(k)).column instanceof LookupField && ((LookupField) ((FilterCondition) columns.elementAt(k)).column).getWidth()==1) {
				TextValue href=(TextValue) results.elementAt(l++);
				if(href.getText().trim().length()>0){
					DeviceUtils.openUrl(href.getText());
					break;
				}
			}
	}

	// this handler deletes the whole selection
	public void deleteSelectedLines() {
		if(lineTable.getPageKeys().size()==0) return;
		if(Dialogs.confirmMessage(
			Messages.format("deseasBorrarLas1LineasSeleccionadas",new String[]{String.valueOf(lineTable.getPageKeys().size())}))==0) {
			for(LongValue select : (Vector<LongValue>) lineTable.getPageKeys())
				DatabaseSession.getInstance().isLinked(KitLines.getKitLines(),select);
			owner.refresh();
		}
	}
	
	/*
	 * Recalculates all the lines of the current ticket
	 */
	public void recalculateSelected() {
		if(currentLine==null) return;
		Vector conds=new Vector();
		conds.add(new FilterNode(new FilterCondition(KitLines.getKitLines().getItem(0)),currentLine));
		Vector ref=RecordSearchDialog.searchFichasWithMode(KitLines.getKitLines(),conds,
			DatabaseSession.getInstance(),true
		);
		for(ReferenceValue r : (Vector<ReferenceValue>) ref)
			DatabaseSession.getInstance().attachAgent(KitLines.getKitLines(),r.getKey());
		owner.refresh();
	}

	@Override
	public Section getTicket() {
		return KitLines.getKitLines();
	}

	@Override
	public FilterCondition getSelection() {
		return new FilterCondition(KitLines.getKitLines().getItem(0));
	}

	/**
	 * Shows a listing with the lines of the current ticket
	 */	
	public void showRelatedWindow() {
		Vector filters=new Vector();
		if(currentLine!=null) filters.add(new FilterNode(getSelection(),currentLine));
		MenuActions.showListingFromVector(getTicket(),filters);
	}
	
	private void showArticlePopup(LongValue key) {
		articlePopup.applyKey(key);
		// show the pop-up above the field
		Point location=SwingUtilities.convertPoint(form.articleField.getComponent(),0,0,MainDesktopFrame.getInstance());
		// The pop-up is placed above the field: its top is the field's y minus the panel height
		// minus two toolbar heights, e.g. 500 - (200 + 2 * 30) = 240.
		MainDesktopFrame.getInstance().showModalAt(articlePopup.getPanel(),location.x,location.y - (articlePopup.getPanel().getPanel().getPreferredSize().height + ThemeManager.toolbarHeight * 2),form.articleField);		
	}
	
	final void showLotPopup(LongValue key) {
		lotPopup.applyKey(key);
		Point location=SwingUtilities.convertPoint(form.lotField.getComponent(),0,0,MainDesktopFrame.getInstance());
		MainDesktopFrame.getInstance().showModalAt(lotPopup.getPanel(),location.x,location.y - (lotPopup.getPanel().getPanel().getPreferredSize().height + ThemeManager.toolbarHeight * 2),form.lotField);		
	}
	
	final void showFinishSetPopup(LongValue key) {
        finishSetPopup.applyKey(key);
		Point location= SwingUtilities.convertPoint(form.finishField.getComponent(),0,0, MainDesktopFrame.getInstance());
		MainDesktopFrame.getInstance().showModalAt(finishSetPopup.getPanel(),location.x,location.y - (finishSetPopup.getPanel().getPanel().getPreferredSize().height + ThemeManager.toolbarHeight * 2),form.finishField);
	}

	/** Loads the lines of the given record (TicketLinesBase.loadLines), as loadTicket does. */
	@Override
	public boolean loadLines(LongValue lineId, int index) {
		return loadTicket(lineId, index);
	}
}
