/*
 * Runs the incident workflow against the database session: notifying an incident's assigned user,
 * finishing incidents in bulk, per-incident verification checklists, creating an incident from a
 * file, start/stop time tracking, notes and document links, and a per-record statistics dialog.
 * Every method is static and keeps no state of its own; data moves as parallel Vectors of field
 * descriptors and Values passed to DatabaseSession read, query, insert and update calls.
 * finishIncidents calls showVerificationList for each incident that has a value in its item 22
 * field, and drops any incident whose checklist is left incomplete. startTimer always calls
 * stopTimer first, so a user never gets a second timer without first being offered to close the
 * running one. The only shared mutable state touched is MainDesktopFrame.startTime, set when a
 * timer starts and reset to -1 when one stops.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.report.access.PushApiClient;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.a.sms.SmsSender;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.IncidentObservationTable;
import com.taltetec.G4100.tables.ProcedureLines;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.ProcedureResults;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.TitleLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.SortOrder;

/**
 * Holds only static helpers; the dialog-driven methods expect to run on the UI thread because they
 * build Swing panels and show modal confirmations.
 */
public class IncidentWorkflow {
	
	/**
	 * Sends one message to the agent held in the incident's item 3 reference, choosing push,
	 * e-mail or SMS from that agent's item 15 field; all three channels are skipped when
	 * PushApiClient reports no login, not just push.
	 */
	public static void notifyAssignedUser(LongValue lIncidentIdentifier, DatabaseSession session){
		if (PushApiClient.isLoggedIn()){
			IncidentModule tabIncidencias=(IncidentModule)session.registry.getTable(84);			
			Vector asFieldsIncidencia=new Vector();
			// The position of each added field fixes its index in the returned row: 0 is the agent
			// reference, 1 the date, 2 the reference used as subject, 3 the description text.
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(3)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(9)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(1)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(2)));
			Vector asIncidencia=session.readRecord(tabIncidencias,asFieldsIncidencia,lIncidentIdentifier);
			LongValue lUsuario=((ReferenceValue) asIncidencia.firstElement()).getKey();
			DateTime odFecha=(DateTime) asIncidencia.elementAt(1);
			ReferenceValue valAsunto=(ReferenceValue) asIncidencia.elementAt(2);
			TextValue valDescripcion=(TextValue) asIncidencia.elementAt(3);
			// A missing or non-positive agent key means nobody is assigned, so nothing is sent.
			if (lUsuario!=null&&lUsuario.getLong()>0){
				AgentTable tabUsuarios=(AgentTable)session.registry.getTable(67);
				PersonaTable tabFicha=(PersonaTable)session.registry.getTable(57);
				Vector asFieldsUsuario=new Vector();
				asFieldsUsuario.add(new FilterCondition(tabUsuarios.getItem(15)));
				asFieldsUsuario.add(new FilterCondition(tabUsuarios.getItem(1)));
				Vector asUsuario=session.readRecord(tabUsuarios,asFieldsUsuario,lUsuario);
				if (asUsuario!=null){					
					// Item 1 of the agent row is a reference to a person record; its key is where
					// the e-mail address (item 11) and mobile number (item 9) are read from.
					LongValue lFicha=((ReferenceValue) asUsuario.elementAt(1)).getKey();
					/* notification channel: 1 push, 2 e-mail, 3 SMS */
					switch(((Long)((Value) asUsuario.firstElement()).getValue()).intValue()){										
					// The push payload ends in a path built from the incident id, for example
					// "/my-incidences/42" for id 42.
					case 1:
						PushApiClient.sendPush(lUsuario,"Nueva incidencia Zelvo","["+odFecha.asText()+"] "+valAsunto.asText(),"/my-incidences/"+lIncidentIdentifier.asText());
						break;						
					case 2:
						// Reads the same note table that addObservation writes to, so notes added
						// there show up in this e-mail.
						InternalIncidentNoteTable tabObservaciones=(InternalIncidentNoteTable)session.registry.getTable(147);
						Vector asFieldsMail=new Vector();
						asFieldsMail.add(new FilterCondition(tabFicha.getItem(11)));						
						Vector asEmail=session.readRecord(tabFicha,asFieldsMail,lFicha);
						Vector asFieldsObservacion=new Vector();
						asFieldsObservacion.add(new FilterCondition(tabObservaciones.getItem(1)));	
						asFieldsObservacion.add(new FilterCondition(tabObservaciones.getItem(2)));	
						asFieldsObservacion.add(new FilterCondition(tabObservaciones.getItem(3)));	
						Vector cFilters3=new Vector();
						cFilters3.add(new FilterNode(new FilterCondition(tabObservaciones.getItem(0)),lIncidentIdentifier));		
						// Notes come back sorted ascending on their first requested field (item
						// 1), which sets their order in the e-mail body.
						Vector asObservaciones=session.query(tabObservaciones,asFieldsObservacion,cFilters3,0,(FilterCondition) asFieldsObservacion.firstElement(),SortOrder.ASCENDING,true);						
						StringBuilder sbDescripcion=new StringBuilder();
						sbDescripcion.append("Descripcion: "+valDescripcion.asText());						
						// The heading is added only when at least one note exists, so an incident
						// without notes gets just its description line.
						if (!asObservaciones.isEmpty()){
							sbDescripcion.append("\n\nObservaciones:\n\n");							
						}
						for (Vector item: (Vector<Vector>) asObservaciones){
							// Each note is written as field 1, then field 0 in brackets, then
							// field 2 on its own line, followed by a blank line; a note row like
							// ("2024-05-01", "Ana", "Called back") gives "Ana [2024-05-01]" and
							// then "Called back".
							sbDescripcion.append(((Value) item.elementAt(1)).asText()).append(" [").append(((Value) item.elementAt(0)).asText()).append("]\n").append(((Value) item.elementAt(2)).asText()).append("\n\n");
						}
						// Blank or whitespace-only addresses are skipped so no mail is attempted.
						if (asEmail!=null&&!((Value) asEmail.firstElement()).asText().trim().isEmpty()){	
							EmailComposer.sendMessage(session, ((Value) asEmail.firstElement()).asText(), "["+odFecha.asText()+"] Tienes una incidencia de "+valAsunto.asText(), sbDescripcion.toString(), null, null, false);
						}
						break;
					case 3:
						Vector asFieldsMovil=new Vector();
						asFieldsMovil.add(new FilterCondition(tabFicha.getItem(9)));						
						Vector asMovil=session.readRecord(tabFicha,asFieldsMovil,lFicha);
						// Same blank check for the mobile number; the SMS is tagged with the
						// current installation name from the session reader.
						if (asMovil!=null&&!((Value) asMovil.firstElement()).asText().trim().isEmpty()){	
							SmsSender.submitSms(session.reader.getCurrentInstallationName(), ((Value) asMovil.firstElement()).asText(), "["+odFecha.asText()+"] Tienes una incidencia de "+valAsunto.asText());
						}						
						break;					
					}
				}
			}
		}
	}
	
	/**
	 * Called by the database layers after an incident is inserted or its assigned user changes:
	 * notifies that user, as notifyAssignedUser does.
	 */
	public static void notifyIncidentChange(LongValue lIncidentIdentifier, DatabaseSession session){
		// Adds nothing of its own; any change to notification rules belongs in notifyAssignedUser.
		notifyAssignedUser(lIncidentIdentifier, session);
	}

	/**
	 * Wraps a single id in a Vector so the bulk path, with its dialogs and checks, is the only
	 * finishing logic.
	 */
	public static void finishIncident(LongValue lIncidentIdentifier,DatabaseSession session){
		Vector vAuxiliar=new Vector();
		vAuxiliar.add(lIncidentIdentifier);
		finishIncidents(vAuxiliar,session);
	}
	
	/**
	 * Null or empty input does nothing. Otherwise it reads every given incident, sorts out those
	 * that can be finished, runs checklists, asks for a closing comment and note, then updates
	 * each remaining incident.
	 */
	public static void finishIncidents(Vector vIncidencias,DatabaseSession session){		
		if (vIncidencias!=null&&vIncidencias.size()>0){
			IncidentModule tabIncidencias=(IncidentModule)session.registry.getTable(84);
			IncidentObservationTable tabObservacion=(IncidentObservationTable)session.registry.getTable(149);			
			Vector asFieldsIncidencia=new Vector();
			// Row indexes follow this order: 0 id, 1 item 3 reference, 2 item 13, 3 item 22
			// reference, 4 number item, 5 display item, 6 item 25.
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getHelper()));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(3)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(13)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(22)));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getNumberItem()));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getDisplayItem()));
			asFieldsIncidencia.add(new FilterCondition(tabIncidencias.getItem(25)));	
			Vector cFilters=new Vector();
			// One filter on the id field with the whole Vector selects all given incidents in a
			// single query.
			cFilters.add(new FilterNode(new FilterCondition(tabIncidencias.getHelper()),vIncidencias));		
			Vector vRegistros=session.query((Section) tabIncidencias,asFieldsIncidencia,cFilters);
			Vector vResultado=new Vector();
			Vector vFichas=new Vector();
			Vector vAsignados=new Vector();
			Vector vDatosFicha=new Vector();
			int iCerradas=0;
			int iBloqueadas=0;
			int i;
			for (i=0;i<vRegistros.size();i++){
				// An incident is finishable only when both item 13 (index 2) and item 25 (index 6)
				// are empty; otherwise it counts as closed if item 13 is set, or as blocked if
				// only item 25 is set.
				if (((Value) ((Vector) vRegistros.elementAt(i)).elementAt(2)).isEmpty()&&((Value) ((Vector) vRegistros.elementAt(i)).elementAt(6)).isEmpty()){
					vResultado.add(((LongValue) ((Vector) vRegistros.elementAt(i)).elementAt(0)));
					// vResultado, vFichas, vAsignados and vDatosFicha are kept parallel: the same
					// index refers to the same incident in all four, so every add and remove must
					// touch all of them.
					vFichas.add(((ReferenceValue) ((Vector) vRegistros.elementAt(i)).elementAt(1)).getId());					
					// A null entry in vAsignados and vDatosFicha marks an incident with no item 22
					// value, which later skips its checklist.
					if ((Long)((Value) ((Vector) vRegistros.elementAt(i)).elementAt(3)).getValue()>0){
						vAsignados.add(((ReferenceValue) ((Vector) vRegistros.elementAt(i)).elementAt(3)).getId());
						// Builds a reference from the incident's own id, number and display text;
						// showVerificationList uses it to key saved results and as the dialog
						// title.
						vDatosFicha.add(new ReferenceValue(((LongValue) vResultado.lastElement()),((NumericValue) ((Vector) vRegistros.elementAt(i)).elementAt(4)),((TextValue) ((Vector) vRegistros.elementAt(i)).elementAt(5))));
					}else{
						vAsignados.add(null);
						vDatosFicha.add(null);
					}					
				}else{
					if (!((Value) ((Vector) vRegistros.elementAt(i)).elementAt(2)).isEmpty()){
						iCerradas++;
					}else{
						iBloqueadas++;
					}
				}
			}
			// With nothing finishable, a message is shown only when something was excluded; if the
			// query returned no rows at all, the method ends silently.
			if (vResultado.size()==0){
				if (iCerradas>0){
					Dialogs.showErrorWithHelp(Messages.get("todasLasIncidenciasSeleccionadasEstanFinalizadas"),4309);
				}else{					
					if (iBloqueadas>0){
						Dialogs.showError(Messages.get("contacto"));						
					}
				}
			}else{
				/* confirmar con el usuario */
				if (iCerradas>0&&Dialogs.confirmWithHelp(Messages.get("algunasDeLasIncidenciasSeleccionadasEstanFinalizadasFinalizarElResto"),4309)!=0){
					// Any answer other than 0 cancels the whole operation before any checklist is
					// shown.
					return;
				}
				for (i=0;i<vResultado.size();i++){
					if (vAsignados.elementAt(i)!=null){
						// An incident is dropped when its checklist is closed with rows still
						// unchecked.
						if (!showVerificationList(((LongValue) vAsignados.elementAt(i)),((ReferenceValue) vDatosFicha.elementAt(i)))){
							vResultado.removeElementAt(i);
							vFichas.removeElementAt(i);
							vAsignados.removeElementAt(i);
							vDatosFicha.removeElementAt(i);
							// Stepping i back after the removal makes the loop visit the element
							// that shifted into slot i; without it, the incident after a dropped
							// one would skip its checklist.
							i--;
						}
					}
				}
				// When every incident was dropped by its checklist, the comment dialog is not
				// shown.
				if (vResultado.size()==0){
					return;
				}				
				// Both editors are built from the table fields themselves, so their labels and
				// value types come from the field definitions of incident item 8 and observation
				// item 3.
				BasePanel oePanelComentarios=ElementFactory.createElement(new FilterCondition(tabIncidencias.getItem(8)),null);
				BasePanel oePanelObservacion=ElementFactory.createElement(new FilterCondition(tabObservacion.getItem(3)),null);
				HelpLabel lblTotal=new HelpLabel();
				// The message receives the count of incidents that will be finished, for example
				// "3" after two of five were dropped.
				lblTotal.setText3(Messages.get("seFinalizaran1Incidencias",new String[]{String.valueOf(vResultado.size())}));
				// FinishIncidentsPanel receives the comment editor; the panel then gets a
				// two-column grid with labels in column 0 and editors in column 1.
				WatermarkedPanel oePanelFinalizar=new FinishIncidentsPanel(oePanelComentarios);
				oePanelFinalizar.setLayout2(new GridBagLayout());
				oePanelFinalizar.addChild(lblTotal,new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				oePanelFinalizar.addChild((ComponentPanel) oePanelComentarios.getLabels().firstElement(),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				oePanelFinalizar.addChild(((BaseField) oePanelComentarios.getControls().firstElement()).getComponent(),new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				oePanelFinalizar.addChild((ComponentPanel) oePanelObservacion.getLabels().firstElement(),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				((ComponentPanel) oePanelObservacion.getComponents().firstElement()).setSize2(new Dimension(500,120));
				((JTextArea) ((BaseField) oePanelObservacion.getControls().firstElement()).getComponent().getComponent2()).setLineWrap(true);
				((JTextArea) ((BaseField) oePanelObservacion.getControls().firstElement()).getComponent().getComponent2()).setWrapStyleWord(true);
				// The observation text area gets word wrapping and then a 500x150 scroll pane so
				// long notes stay inside the dialog.
				ScrollPanel scrollObservacion=new ScrollPanel(((BaseField) oePanelObservacion.getControls().firstElement()).getComponent());
				scrollObservacion.setSize2(new Dimension(500,150));
				oePanelFinalizar.addChild(scrollObservacion,new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
				// Cancelling here leaves every incident unchanged, even after checklists were
				// filled in.
				if (Dialogs.confirmarComponente(oePanelFinalizar,Messages.get("finalizar"))!=0){
					return;
				}				
				for (i=0;i<vResultado.size();i++){
					Vector vFields=new Vector();
					Vector vValues=new Vector();												
					// Each incident gets item 13 set to the current time and item 8 set to the
					// shared comment; since item 13 is no longer empty, a later call counts it as
					// already finished.
					vFields.add(tabIncidencias.getItem(13));
					vValues.add(new DateTime(true));
					vFields.add(tabIncidencias.getItem(8));
					vValues.add(((BaseField) oePanelComentarios.getControls().firstElement()).getValue());
					// Item 3 is set to the session's server agent only when it currently holds a
					// different id, so incidents already assigned to it are not rewritten.
					if (!((LongValue) vFichas.elementAt(i)).equals(session.serverAgent)){
						vFields.add(tabIncidencias.getItem(3));				
						vValues.add(session.serverAgent);
					}
					session.update(tabIncidencias,(LongValue) vResultado.elementAt(i),vFields,vValues);	
					// The same observation text is added to every finished incident, written by
					// the session's server agent; a blank note adds no observation rows.
					if (((TextValue) ((BaseField) oePanelObservacion.getControls().firstElement()).getValue()).getText().trim().length()>0){
						Vector vFieldsObservacion=new Vector();
						Vector vValuesObservacion=new Vector();
						vFieldsObservacion.add(tabObservacion.getItem(0));
						vValuesObservacion.add((Value) vResultado.elementAt(i));
						vFieldsObservacion.add(tabObservacion.getItem(2));
						vValuesObservacion.add(session.serverAgent);
						vFieldsObservacion.add(tabObservacion.getItem(3));
						vValuesObservacion.add(((BaseField) oePanelObservacion.getControls().firstElement()).getValue());						
						session.insert(tabObservacion,vFieldsObservacion,vValuesObservacion,false);	
					}					
				}
			}
		}
	}	
	
	/**
	 * Shows the checklist lines stored for the given id together with any results already saved,
	 * and lets the user mark each open line as good or bad with notes. Returns true when there are
	 * no lines, or when no line is left open after the dialog closes.
	 */
	public static boolean showVerificationList(LongValue lIncidentIdentifier,ReferenceValue oeDatosFicha){
		int i,j;
		Vector vCampos=new Vector();
		vCampos.add(new FilterCondition(ProcedureLines.getInstance().getItem(1)));
		vCampos.add(new FilterCondition(ProcedureLines.getInstance().getItem(2)));
		Vector vFiltros=new Vector();
		vFiltros.add(new FilterNode(new FilterCondition(ProcedureLines.getInstance().getItem(0)),lIncidentIdentifier));
		// Lines come back sorted ascending on item 3; row index 0 holds the line text (item 1) and
		// index 1 holds its help text (item 2).
		Vector vAMostrar=DatabaseSession.getInstance().query(ProcedureLines.getInstance(),vCampos,vFiltros,0,new FilterCondition(ProcedureLines.getInstance().getItem(3)),SortOrder.ASCENDING,false);
		if (vAMostrar.size()>0){
			vCampos=new Vector();
			vCampos.add(new FilterCondition(ProcedureResults.getInstance().getItem(2)));
			vCampos.add(new FilterCondition(ProcedureResults.getInstance().getItem(3)));
			vCampos.add(new FilterCondition(ProcedureResults.getInstance().getItem(4)));
			vFiltros=new Vector();
			// Saved results are picked by the reference's key and the given id; row index 0 is
			// shown as a timestamp, 1 is the line text, 2 is the boolean outcome.
			vFiltros.add(new FilterNode(new FilterCondition(ProcedureResults.getInstance().getItem(0)),oeDatosFicha.getKey()));
			vFiltros.add(new FilterNode(new FilterCondition(ProcedureResults.getInstance().getItem(1)),lIncidentIdentifier));
			Vector vYaGuardados=DatabaseSession.getInstance().select(ProcedureResults.getInstance(),vCampos,vFiltros,0);
			WatermarkedPanel oePanelComprobaciones=new WatermarkedPanel();
			oePanelComprobaciones.setLayout2(new GridBagLayout());
			// Used as a counter of open lines: one entry is added per unsaved line and one removed
			// per save, so its size at the end is the number still open.
			Vector vBotonesGuardar=new Vector();
			for (i=0;i<vAMostrar.size();i++){
				String asCadena=((Value) ((Vector) vAMostrar.elementAt(i)).elementAt(0)).asText();
				int ij=-1;
				// A line counts as saved when a result row has the same text in item 3, the column
				// the buttons below write the line text into; the first match wins.
				for (j=0;j<vYaGuardados.size();j++){
					if (((Value) ((Vector) vYaGuardados.elementAt(j)).elementAt(1)).asText().equals(asCadena)){
						ij=j;
						break;
					}
				}
				String asAyuda=((Value) ((Vector) vAMostrar.elementAt(i)).elementAt(1)).asText();
				// The help button in column 0 appears only for non-blank help text and shows it in
				// an info dialog.
				if (!asAyuda.trim().isEmpty()){					
					ImageButton btnComprobando=new ImageButton("ayuda.png",ThemeManager.mediumSpacing);
					btnComprobando.setTooltip(Messages.get("ayuda"));
					btnComprobando.addActionListener3((event)->{
						Dialogs.showInfo(asAyuda);
					});
					oePanelComprobaciones.addChild(btnComprobando,new GridBagConstraints(0,i,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
				}
				oePanelComprobaciones.addChild(new HelpLabel(asCadena),new GridBagConstraints(1,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
				// Grid columns per row: 0 help, 1 line text, 2 good, 3 bad, 4 status icon, 5
				// timestamp; the icon and timestamp stay hidden until a result exists.
				StatusIcon oePiloto=new StatusIcon(ThemeManager.mediumSpacing);
				oePiloto.setVisible2(false);
				oePanelComprobaciones.addChild(oePiloto,new GridBagConstraints(4,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
				HelpLabel lblMarcaTiempo=new HelpLabel("");
				lblMarcaTiempo.setSize2(new Dimension(150,ThemeManager.toolbarHeight));
				oePanelComprobaciones.addChild(lblMarcaTiempo,new GridBagConstraints(5,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
				if (ij>-1){
					oePiloto.setStatus(((Boolean)((Value) ((Vector) vYaGuardados.elementAt(ij)).elementAt(2)).getValue()).booleanValue());											
					oePiloto.setVisible2(true);
					lblMarcaTiempo.setText3(((Value) ((Vector) vYaGuardados.elementAt(ij)).elementAt(0)).asText());
				}else{
					vBotonesGuardar.add(true);
					ImageButton btnActualizarComprobacionTrue=new ImageButton("bien.png",ThemeManager.mediumSpacing);
					ImageButton btnActualizarComprobacionFalse=new ImageButton("mal.png",ThemeManager.mediumSpacing);					
					// Cancelling the notes dialog saves nothing and keeps the line open; accepting
					// inserts the result row, removes both buttons and shows the outcome with the
					// current time.
					btnActualizarComprobacionTrue.addActionListener3((event)->{
						String asNotas="";
						TextAreaPanel panelNotas=new TextAreaPanel();
						panelNotas.setSize2(new Dimension(300,200));
						if (Dialogs.confirmarComponente(panelNotas,Messages.get("notas"))==0){
							asNotas=panelNotas.getText4();
							Vector vFields=new Vector();
							vFields.add(ProcedureResults.getInstance().getItem(0));
							vFields.add(ProcedureResults.getInstance().getItem(1));
							vFields.add(ProcedureResults.getInstance().getItem(3));
							vFields.add(ProcedureResults.getInstance().getItem(4));
							vFields.add(ProcedureResults.getInstance().getItem(5));
							Vector vValues=new Vector();
							// The result row stores the reference's id in item 0 while the lookup
							// above filters item 0 by its key.
							vValues.add(oeDatosFicha.getId());
							vValues.add(lIncidentIdentifier);
							vValues.add(new TextValue(asCadena));
							vValues.add(new BooleanValue(true));
							vValues.add(new TextValue(asNotas));							
							DatabaseSession.getInstance().insert(ProcedureResults.getInstance(),vFields,vValues,false);
							oePanelComprobaciones.removeChild(btnActualizarComprobacionTrue);
							oePanelComprobaciones.removeChild(btnActualizarComprobacionFalse);
							// Removes the first entry, not this line's entry; this works because
							// every entry is the same placeholder and only the count matters.
							vBotonesGuardar.removeElementAt(0);
							oePanelComprobaciones.getPanel().invalidate();
							oePanelComprobaciones.getPanel().repaint();
							oePiloto.setStatus(true);
							lblMarcaTiempo.setText3(new DateTime(true).asText());
							oePiloto.setVisible2(true);
						}
					});
					// Same flow as the good button, but stores false as the outcome.
					btnActualizarComprobacionFalse.addActionListener3((event)->{
						String asNotas="";
						TextAreaPanel panelNotas=new TextAreaPanel();
						panelNotas.setSize2(new Dimension(300,200));
						if (Dialogs.confirmarComponente(panelNotas,Messages.get("notas"))==0){
							asNotas=panelNotas.getText4();
							Vector vFields=new Vector();
							vFields.add(ProcedureResults.getInstance().getItem(0));
							vFields.add(ProcedureResults.getInstance().getItem(1));
							vFields.add(ProcedureResults.getInstance().getItem(3));
							vFields.add(ProcedureResults.getInstance().getItem(4));
							vFields.add(ProcedureResults.getInstance().getItem(5));
							Vector vValues=new Vector();
							vValues.add(oeDatosFicha.getId());
							vValues.add(lIncidentIdentifier);
							vValues.add(new TextValue(asCadena));
							vValues.add(new BooleanValue(false));
							vValues.add(new TextValue(asNotas));
							DatabaseSession.getInstance().insert(ProcedureResults.getInstance(),vFields,vValues,false);
							oePanelComprobaciones.removeChild(btnActualizarComprobacionTrue);
							oePanelComprobaciones.removeChild(btnActualizarComprobacionFalse);
							oePiloto.setStatus(false);
							lblMarcaTiempo.setText3(new DateTime(true).asText());
							oePiloto.setVisible2(true);		
							vBotonesGuardar.removeElementAt(0);
							oePanelComprobaciones.getPanel().invalidate();
							oePanelComprobaciones.getPanel().repaint();
						}
					});
					oePanelComprobaciones.addChild(btnActualizarComprobacionTrue,new GridBagConstraints(2,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
					oePanelComprobaciones.addChild(btnActualizarComprobacionFalse,new GridBagConstraints(3,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));					
				}
			}
			
			// The return value counts only lines saved before showErrorIn returns, so this dialog
			// has to stay open while the user works through the buttons.
			Dialogs.showErrorIn(oePanelComprobaciones,Messages.get("listaDeVerificacion")+": "+oeDatosFicha.asText());
			return vBotonesGuardar.size()==0;
		}
		return true;
	}
	
	/**
	 * Creates an incident for the given person id with the given subject, stores the file's text
	 * as a document, and links the two. The order matters because the link needs both new ids.
	 */
	public static void createIncidentFromFile(DatabaseSession cSession,LongValue lFicha,File fArchivo,String asAsunto){
		IncidentModule tabIncidencias=(IncidentModule)cSession.registry.getTable(84);
		DocumentEntity tabDocumentos=(DocumentEntity)cSession.registry.getTable(70);
		Vector vFields=new Vector();
		Vector vValues=new Vector();
		vFields.add(tabIncidencias.getItem(1));
		vValues.add(lFicha);		
		vFields.add(tabIncidencias.getItem(2));
		vValues.add(new TextValue(asAsunto));
		vFields.add(tabIncidencias.getItem(3));
		vValues.add(cSession.serverAgent);		
		// Item 5 is set to the constant 8 and item 13 to the current time, so the new incident is
		// stored with item 13 already filled and finishIncidents treats it as finished.
		vFields.add(tabIncidencias.getItem(5));
		vValues.add(new LongValue(8L));
		vFields.add(tabIncidencias.getItem(13));
		vValues.add(new DateTime(true));
		vFields.add(tabIncidencias.getItem(15));
		vValues.add(cSession.serverAgent);		
		// The true flag is passed for both records whose returned id is used; the link row, whose
		// id is not needed, passes false.
		LongValue lIncidencia=cSession.insert(tabIncidencias,vFields,vValues,true);		
		// The whole file is read as text into document item 10, with the bare file name in item 11
		// and the subject in item 0.
		String asDatos=FileStorage.readFileText(fArchivo);
		Vector vDatos=new Vector();
		Vector vCampos=new Vector();
		vCampos.add(tabDocumentos.getItem(0));
		vDatos.add(new TextValue(asAsunto));
		vCampos.add(tabDocumentos.getItem(7));
		vDatos.add(lFicha);
		vCampos.add(tabDocumentos.getItem(10));
		vDatos.add(new TextValue(asDatos));			
		vCampos.add(tabDocumentos.getItem(11));
		vDatos.add(new TextValue(fArchivo.getName()));
		LongValue lDocumento=cSession.insert(tabDocumentos,vCampos,vDatos,true);
		UnionDocumentos uDocumentos=new UnionDocumentos(cSession,tabIncidencias);
		// Fields are defined explicitly before getItem is used on this link table, which is
		// created on the spot for the incident table.
		uDocumentos.defineFields();
		vCampos=new Vector();
		vDatos=new Vector();
		vCampos.add(uDocumentos.getItem(0));	
		vDatos.add(lDocumento);
		vCampos.add(uDocumentos.getItem(1));
		vDatos.add(lIncidencia);	
		cSession.insert(uDocumentos,vCampos,vDatos,false);
	}	
	
	/**
	 * Offers to stop the user's running timer, then offers to start one for this incident.
	 * Stopping a timer that already belongs to this incident acts as a toggle, and cancelling the
	 * stop dialog blocks the start.
	 */
	public static void startTimer(LongValue lIncidentIdentifier){		
		CalculationResult odMaximo=stopTimer();
		/* a new timer starts unless the running one belongs to this incident or was not stopped */
		if (odMaximo==null||(Boolean) odMaximo.getSecond()&&!((LongValue) odMaximo.getFirst()).equals(lIncidentIdentifier)){											
			Vector asFieldsIncidencia=new Vector();
			asFieldsIncidencia.add(new FilterCondition(IncidentModule.getInstance().getItem(1)));
			asFieldsIncidencia.add(new FilterCondition(IncidentModule.getInstance().getItem(2)));
			// Row index 0 (item 1) and index 1 (item 2) give the two lines that identify the
			// incident in the dialog header.
			Vector vIncidencia=DatabaseSession.getInstance().readRecord(IncidentModule.getInstance(),asFieldsIncidencia,lIncidentIdentifier);
			CodeSearchPanel papelTipo=new CodeSearchPanel(new FilterCondition(TimeTracking.getInstance().getItem(5)));
			TranslatableTextField beanObservaciones=new TranslatableTextField(new FilterCondition(TimeTracking.getInstance().getItem(6)));
			// ItemRefreshAction gets the type picker and becomes the dialog body; the rest is a
			// grid with the play icon spanning rows 3 and 4.
			WatermarkedPanel oePanelInicial=new ItemRefreshAction(papelTipo);
			oePanelInicial.setLayout2(new GridBagLayout());
			oePanelInicial.addChild(new ColoredLabel(Messages.get("iniciar")),new GridBagConstraints(0,0,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));				
			oePanelInicial.addChild(new HelpLabel(((Value) vIncidencia.get(0)).asText()),new GridBagConstraints(0,1,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelInicial.addChild(new HelpLabel(((Value) vIncidencia.get(1)).asText()),new GridBagConstraints(0,2,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(ThemeManager.scale(5),ThemeManager.scale(5),ThemeManager.scale(20),ThemeManager.scale(5)),0,0));
			ImagePanel imagen=new ImagePanel(IconLoader.load("play.png",ThemeManager.scale(60),ThemeManager.scale(60),false,ThemeManager.foregroundColor));
			oePanelInicial.addChild(imagen,new GridBagConstraints(0,3,1,2,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelInicial.addChild(new HelpLabel(Messages.get("tipo")),new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(papelTipo.getComponent(),new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(new HelpLabel(Messages.get("observaciones")),new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(beanObservaciones.getInput(),new GridBagConstraints(2,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			if (Dialogs.confirmarComponente(oePanelInicial,Messages.get("tiempos"))==0){	
				Vector asFields=new Vector();			
				asFields.add(TimeTracking.getInstance().getItem(0));
				asFields.add(TimeTracking.getInstance().getItem(1));
				asFields.add(TimeTracking.getInstance().getItem(2));
				asFields.add(TimeTracking.getInstance().getItem(5));
				asFields.add(TimeTracking.getInstance().getItem(6));
				Vector asValues=new Vector();
				asValues.add(lIncidentIdentifier);
				// The timer row records the incident, the logged-in user id, the start time, the
				// chosen type and the observations, in that field order.
				asValues.add(Aplicacion.connectionState.getUserId());
				asValues.add(new DateTime(true));
				asValues.add(papelTipo.getSelectedValue());
				asValues.add(beanObservaciones.getTextValue());
				DatabaseSession.getInstance().insert(TimeTracking.getInstance(),asFields,asValues,false);
				SpeechUtil.playSound("ok.wav");
				// The start time is read back from the inserted values so the desktop frame and
				// the stored row hold the same instant.
				MainDesktopFrame.getInstance().startTime=((DateTime)asValues.elementAt(2)).getTimeInMillis();
			}
		}		
	}
			
	/**
	 * Looks for a timer row of the current user that matches the item 3 filter, joined to its
	 * incident, and offers to close it. Returns null when none is found; otherwise it returns the
	 * incident id paired with true if the user closed it, or false if they cancelled.
	 */
	public static CalculationResult stopTimer(){		
		CalculationResult cReturn=null;
		// This join list links timer item 0 to the incident table, so the three incident fields
		// below come from the timer's incident.
		FilterList fila=new FilterList((ListField) TimeTracking.getInstance().getItem(0),true);
		Vector vFiltros=new Vector();
		vFiltros.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getItem(1)),Aplicacion.connectionState.getUserId()));
		vFiltros.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getItem(3)),null,12));
		Vector vFields=new Vector();
		vFields.add(new FilterCondition(TimeTracking.getInstance().getHelper()));
		vFields.add(new FilterCondition(TimeTracking.getInstance().getItem(5)));
		vFields.add(new FilterCondition(TimeTracking.getInstance().getItem(6)));
		vFields.add(new FilterCondition(IncidentModule.getInstance().getHelper(),fila));
		vFields.add(new FilterCondition(IncidentModule.getInstance().getItem(1),fila));
		vFields.add(new FilterCondition(IncidentModule.getInstance().getItem(2),fila));
		// Row indexes: 0 timer id, 1 type, 2 observations, 3 incident id, 4 and 5 incident header
		// texts; only the first returned row is used.
		Vector vTimers=DatabaseSession.getInstance().query(TimeTracking.getInstance(),vFields,vFiltros,1,null,null,true);
		if (!vTimers.isEmpty()){										
			CodeSearchPanel papelTipo=new CodeSearchPanel(new FilterCondition(TimeTracking.getInstance().getItem(5)));
			// The picker and text field start with the stored type and observations so the user
			// can edit them before closing.
			papelTipo.setValue2((Value) ((Vector) vTimers.firstElement()).elementAt(1));			
			TranslatableTextField beanObservaciones=new TranslatableTextField(new FilterCondition(TimeTracking.getInstance().getItem(6)));
			beanObservaciones.setValue2((Value) ((Vector) vTimers.firstElement()).elementAt(2));
			WatermarkedPanel oePanelInicial=new ItemResetAction(papelTipo);			
			oePanelInicial.setLayout2(new GridBagLayout());
			oePanelInicial.addChild(new ColoredLabel(Messages.get("finalizar")),new GridBagConstraints(0,0,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));				
			oePanelInicial.addChild(new HelpLabel(((Value) ((Vector) vTimers.get(0)).get(4)).asText()),new GridBagConstraints(0,1,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelInicial.addChild(new HelpLabel(((Value) ((Vector) vTimers.get(0)).get(5)).asText()),new GridBagConstraints(0,2,3,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			ImagePanel imagen=new ImagePanel(IconLoader.load("pausa.png",ThemeManager.scale(60),ThemeManager.scale(60),false,ThemeManager.foregroundColor));
			oePanelInicial.addChild(imagen,new GridBagConstraints(0,3,1,2,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelInicial.addChild(new HelpLabel(Messages.get("tipo")),new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(papelTipo.getComponent(),new GridBagConstraints(2,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(new HelpLabel(Messages.get("observaciones")),new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			oePanelInicial.addChild(beanObservaciones.getInput(),new GridBagConstraints(2,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));						
			if (Dialogs.confirmarComponente(oePanelInicial,Messages.get("tiempos"))==0){	
				Vector asFields=new Vector();			
				asFields.add(TimeTracking.getInstance().getItem(3));
				asFields.add(TimeTracking.getInstance().getItem(5));
				asFields.add(TimeTracking.getInstance().getItem(6));
				Vector asValues=new Vector();
				asValues.add(new DateTime(true));
				asValues.add(papelTipo.getSelectedValue());
				asValues.add(beanObservaciones.getTextValue());
				// Closing writes the current time into item 3 and saves the edited type and
				// observations on the same timer row.
				DatabaseSession.getInstance().update(TimeTracking.getInstance(),(LongValue) ((Vector) vTimers.firstElement()).elementAt(0),asFields,asValues);
				SpeechUtil.playSound("ok.wav");
				// -1 marks the desktop frame as having no running timer.
				MainDesktopFrame.getInstance().startTime=-1L;
				cReturn=new CalculationResult((LongValue) ((Vector) vTimers.firstElement()).get(3),true);
			}else{
				cReturn=new CalculationResult((LongValue) ((Vector) vTimers.firstElement()).get(3),false);
			}
		}
		return cReturn;
	}
	
	/**
	 * Adds a note to an incident as the logged-in user; notifyAssignedUser lists these notes in
	 * its e-mail.
	 */
	public static void addObservation(LongValue lIncidentIdentifier,String asObservacion){
		Vector vFields=new Vector();
		vFields.add(InternalIncidentNoteTable.getInstance().getItem(0));		
		vFields.add(InternalIncidentNoteTable.getInstance().getItem(2));
		vFields.add(InternalIncidentNoteTable.getInstance().getItem(3));
		Vector vValues=new Vector();
		vValues.add(lIncidentIdentifier);
		vValues.add(Aplicacion.connectionState.getUserId());
		vValues.add(new TextValue(asObservacion));
		DatabaseSession.getInstance().insert(InternalIncidentNoteTable.getInstance(),vFields,vValues,false);
	}			
	
	/**
	 * The link table is chosen from the attachment table passed in, so the same call links
	 * documents of different kinds; item 0 gets the incident and item 1 the document.
	 */
	public static void linkDocument(LongValue lIncidentIdentifier,AttachmentBaseTable tabObservacion,LongValue lDocumento){		
		Section tabConexion=UnionIncidencias.findFor(tabObservacion);
		Vector vFields=new Vector();
		vFields.add(tabConexion.getItem(0));
		vFields.add(tabConexion.getItem(1));
		Vector vValues=new Vector();
		vValues.add(lIncidentIdentifier);
		vValues.add(lDocumento);	
		DatabaseSession.getInstance().insert(tabConexion,vFields,vValues,false);
	}
	
	/**
	 * Builds a statistics dialog for one record across four windows (last 12 months, year to date,
	 * last month, month to date). The rows are billing, tracked time, their ratio, the same for
	 * the user's group, and contact counts for marketing roles.
	 */
	public static void showStatistics(ReferenceValue oeFicha){
		LongValue lFicha=oeFicha.getKey();
		int iPendientes=0;
		int[] aiContactos=new int[4];
		if (RolePermissions.marketing){
			Vector vFiltrosContactos=new Vector();
			vFiltrosContactos.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(25)),new LongValue(0L),8));
			vFiltrosContactos.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(1)),lFicha));
			vFiltrosContactos.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)),null,12));
			// The pending count uses all three filters; the item 13 filter is then dropped and a
			// date filter on item 9 takes index 2.
			iPendientes=DatabaseSession.getInstance().count(IncidentModule.getInstance(),vFiltrosContactos);
			vFiltrosContactos.removeElementAt(2);
			vFiltrosContactos.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)),new CalendarDate(true).plusMonths(-12),3));
			aiContactos[0]=DatabaseSession.getInstance().count(IncidentModule.getInstance(),vFiltrosContactos);
			((FilterNode) vFiltrosContactos.get(2)).value=new CalendarDate(true).startOfYear();
			aiContactos[1]=DatabaseSession.getInstance().count(IncidentModule.getInstance(),vFiltrosContactos);
			((FilterNode) vFiltrosContactos.get(2)).value=new CalendarDate(true).plusMonths(-1);
			aiContactos[2]=DatabaseSession.getInstance().count(IncidentModule.getInstance(),vFiltrosContactos);
			((FilterNode) vFiltrosContactos.get(2)).value=new CalendarDate(true).startOfMonth();
			aiContactos[3]=DatabaseSession.getInstance().count(IncidentModule.getInstance(),vFiltrosContactos);
		}
		/* billing of the last twelve months, prorated by days for the shorter periods */
		long[] alFacturado=new long[4];
		Cell2 oeSumaFacturas=new Cell2(4);
		oeSumaFacturas.leftOutput=new FilterCondition(InvoiceListView.getInstance().getItem(21));
		Vector vFiltrosFacturas=new Vector();
		vFiltrosFacturas.add(new FilterNode(new FilterCondition(InvoiceListView.getInstance().getItem(3)),lFicha));
		vFiltrosFacturas.add(new FilterNode(new FilterCondition(InvoiceListView.getInstance().getItem(1)),new CalendarDate(true).plusMonths(-12),3));
		// Billing is summed once over the last twelve months; the other three windows are derived
		// from it rather than queried.
		Vector vFacturado=DatabaseSession.getInstance().queryByOperationFlag(InvoiceListView.getInstance(),oeSumaFacturas,new Vector(),vFiltrosFacturas,false);
		if (!vFacturado.isEmpty()){
			alFacturado[0]=(Long) ((Value) ((Vector) vFacturado.get(0)).get(0)).getValue();
			// With a total of 36500, lDiasAnio of 365 and a date 9 days after the start of the
			// year, the year-to-date share is 36500*10/365 = 1000. Each window counts today
			// through +1, and long division truncates.
			long lDiasAnio=new CalendarDate(true).getDayNumber()-new CalendarDate(true).plusMonths(-12).getDayNumber();
			long lDiasAnioEnCurso=new CalendarDate(true).getDayNumber()-new CalendarDate(true).startOfYear().getDayNumber();
			alFacturado[1]=alFacturado[0]*(lDiasAnioEnCurso+1L)/lDiasAnio;
			long lDiasMes=new CalendarDate(true).getDayNumber()-new CalendarDate(true).plusMonths(-1).getDayNumber();
			alFacturado[2]=alFacturado[0]*(lDiasMes+1L)/lDiasAnio;
			long lDiasMesEnCurso=new CalendarDate(true).getDayNumber()-new CalendarDate(true).startOfMonth().getDayNumber();
			alFacturado[3]=alFacturado[0]*(lDiasMesEnCurso+1L)/lDiasAnio;
		}
		long[] alTiempos=new long[4];
		ReferenceValue oeGrupo=null;
		long[] alTiemposGrupo=new long[4];
		FilterList fila=new FilterList((ListField) TimeTracking.getInstance().getItem(0),true);
		Cell2 oeSumaTiempos=new Cell2(4);
		oeSumaTiempos.leftOutput=new FilterCondition(TimeTracking.getInstance().getItem(4));
		Vector vFiltrosTiempos=new Vector();
		// Tracked time is summed from item 4 of the timers whose incident (joined through item 0)
		// has this record in item 1; index 1 holds the date filter whose value is swapped for each
		// window.
		vFiltrosTiempos.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(1),fila),lFicha));
		vFiltrosTiempos.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getItem(2)),new CalendarDate(true).plusMonths(-12),3));
		Vector vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
		if (!vTiempos.isEmpty()){
			alTiempos[0]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
		}
		((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).startOfYear();
		vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
		if (!vTiempos.isEmpty()){
			alTiempos[1]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
		}
		((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).plusMonths(-1);
		vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
		if (!vTiempos.isEmpty()){
			alTiempos[2]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
		}
		((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).startOfMonth();
		vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
		if (!vTiempos.isEmpty()){
			alTiempos[3]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
		}
		// Group figures are computed only for a logged-in user whose agent item 30 reference has a
		// positive key; otherwise oeGrupo ends up null and the group rows are not shown.
		if (Aplicacion.connectionState.getUserId().getLong()>0L){
			Vector vCamposUsuario=new Vector();
			vCamposUsuario.add(new FilterCondition(AgentTable.getInstance().getItem(30)));
			Vector vUsuario=DatabaseSession.getInstance().readRecord(AgentTable.getInstance(),vCamposUsuario,Aplicacion.connectionState.getUserId());
			if (!vUsuario.isEmpty()){
				FilterList filaUsuario=new FilterList((ListField) TimeTracking.getInstance().getItem(1),true);
				oeGrupo=(ReferenceValue) vUsuario.get(0);
				if (oeGrupo.getKey().getLong()>0L){
					// The group filter is added on top of the record filter, so group time still
					// covers only this record's incidents.
					vFiltrosTiempos.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getItem(30),filaUsuario),oeGrupo.getKey()));
					((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).plusMonths(-12);
					vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
					if (!vTiempos.isEmpty()){
						alTiemposGrupo[0]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
					}
					((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).startOfYear();
					vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
					if (!vTiempos.isEmpty()){
						alTiemposGrupo[1]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
					}
					((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).plusMonths(-1);
					vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
					if (!vTiempos.isEmpty()){
						alTiemposGrupo[2]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
					}
					((FilterNode) vFiltrosTiempos.get(1)).value=new CalendarDate(true).startOfMonth();
					vTiempos=DatabaseSession.getInstance().queryByOperationFlag(TimeTracking.getInstance(),oeSumaTiempos,new Vector(),vFiltrosTiempos,false);
					if (!vTiempos.isEmpty()){
						alTiemposGrupo[3]=(Long) ((Value) ((Vector) vTiempos.get(0)).get(0)).getValue();
					}
				}else{
					oeGrupo=null;
				}
			}
		}
		long[] alProporcion=new long[4];
		long[] alProporcionGrupo=new long[4];
		for (int i=0;i<4;i++){
			// Time sums are divided by 60 with truncation before the ratio, so a sum of 150
			// becomes 2.
			alProporcion[i]=FixedPointMath.divideToCents(Long.valueOf(alFacturado[i]),Long.valueOf(alTiempos[i]/60L));
			if (oeGrupo!=null){
				alProporcionGrupo[i]=FixedPointMath.divideToCents(Long.valueOf(alFacturado[i]),Long.valueOf(alTiemposGrupo[i]/60L));
			}
		}
		// Billing amounts are formatted with the configured number of decimals for total prices;
		// times and ratios always use 2.
		int iDecimales=((IntValue) DatabaseSession.getInstance().config.getSetting("decimales_precios_totales")).getInteger().intValue();
		WatermarkedPanel oePanelEstadisticas=new WatermarkedPanel();
		oePanelEstadisticas.setLayout2(new GridBagLayout());
		if (RolePermissions.marketing){
			// The marketing rows use grid rows 0 and 1 and row 8, so the shared rows 2 to 7 keep
			// the same positions whether or not they appear.
			oePanelEstadisticas.addChild(new TitleLabel(Messages.get("contactosPendientes")+": "+iPendientes),new GridBagConstraints(0,0,5,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelEstadisticas.addChild(new HelpLabel(" "),new GridBagConstraints(0,1,5,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		}
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("facturacion")),new GridBagConstraints(0,3,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("tiempos")),new GridBagConstraints(0,4,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("proporcion")),new GridBagConstraints(0,5,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		if (oeGrupo!=null){
			oePanelEstadisticas.addChild(new HelpLabel(Messages.get("tiempos")+" "+oeGrupo.getDescription().getText()),new GridBagConstraints(0,6,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelEstadisticas.addChild(new HelpLabel(Messages.get("proporcion")+" "+oeGrupo.getDescription().getText()),new GridBagConstraints(0,7,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		}
		if (RolePermissions.marketing){
			oePanelEstadisticas.addChild(new HelpLabel(Messages.get("contactos")),new GridBagConstraints(0,8,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		}
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("ultimo1",new String[]{Messages.get("anio")})),new GridBagConstraints(1,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("1EnCurso",new String[]{Messages.get("anio")})),new GridBagConstraints(2,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("ultimo1",new String[]{Messages.get("mes")})),new GridBagConstraints(3,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		oePanelEstadisticas.addChild(new HelpLabel(Messages.get("1EnCurso",new String[]{Messages.get("mes")})),new GridBagConstraints(4,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		// Column i+1 shows array slot i, matching the four window headers placed in columns 1 to 4
		// of row 2.
		for (int i=0;i<4;i++){
			oePanelEstadisticas.addChild(new HelpLabel(FixedPointMath.toDecimal(alFacturado[i],iDecimales).format()),new GridBagConstraints(i+1,3,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelEstadisticas.addChild(new HelpLabel(FixedPointMath.toDecimal(alTiempos[i]/60L,2).format()),new GridBagConstraints(i+1,4,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			oePanelEstadisticas.addChild(new HelpLabel(FixedPointMath.toDecimal(alProporcion[i],2).format()),new GridBagConstraints(i+1,5,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			if (oeGrupo!=null){
				oePanelEstadisticas.addChild(new HelpLabel(FixedPointMath.toDecimal(alTiemposGrupo[i]/60L,2).format()),new GridBagConstraints(i+1,6,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				oePanelEstadisticas.addChild(new HelpLabel(FixedPointMath.toDecimal(alProporcionGrupo[i],2).format()),new GridBagConstraints(i+1,7,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			}
			if (RolePermissions.marketing){
				oePanelEstadisticas.addChild(new HelpLabel(String.valueOf(aiContactos[i])),new GridBagConstraints(i+1,8,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			}
		}
		// The finished panel is shown in a dialog titled with the record's own text.
		Dialogs.showErrorIn(oePanelEstadisticas,oeFicha.asText());
	}
		
}
