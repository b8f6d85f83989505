package com.taltetec.G4100.mail;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.DnsTxtLookup;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.core.access.WritingAssistantClient;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.support.callbacks.MessageSink;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.NumberEditor;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.core.validation.EmailValidator;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.EmailComposerPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.TaskSchedulePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.EmailLine;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.ScheduledTaskLines;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.tables.TratamientoEmail;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.BodyPart;
import jakarta.mail.Folder;
import jakarta.mail.Header;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.util.IOUtils;
import org.cyberneko.html.parsers.DOMParser;
import org.eclipse.angus.mail.pop3.POP3Folder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EmailComposer {
	/**
	 * Assigned only after at least one account was found, so it stays null when the constructor
	 * returns early.
	 */
	EmailComposerPanel form;
	/**
	 * One row per account with key, column 0 text and column 17 model key, in the same order as
	 * the account combo entries; a selected combo index is used directly as a row index.
	 */
	Vector accounts;

	/**
	 * Assigned by send just before the MailSender thread is started with this instance.
	 */
	ProgressDialog progressDialog;

	/**
	 * emailTo, when not null, pre-fills the To field. If the query returns no account the
	 * constructor returns before building the panel, and getPanel then returns null.
	 */
	public EmailComposer(TextValue emailTo) {
		Vector columns=new Vector();
		columns.add(new FilterCondition(EmailServers.getInstance().getKeyColumn()));
		columns.add(new FilterCondition(EmailServers.getInstance().getColumn(0)));
		columns.add(new FilterCondition(EmailServers.getInstance().getColumn(17)));

		Vector filter=new Vector();
		filter.add(new FilterNode(new FilterCondition(EmailServers.getInstance().getColumn(13)),new BooleanValue(false)));
		// Without permission57 the list is narrowed to accounts whose column 14 equals the current
		// user's id or 0, both conditions held as children of one FilterNode(6) node.
		if(!RolePermissions.permission57) {
			filter.add(new FilterNode(6));
			((FilterNode)filter.lastElement()).children.add(new FilterNode(new FilterCondition(EmailServers.getInstance().getColumn(14)),Aplicacion.connectionState.getUserId()));
			((FilterNode)filter.lastElement()).children.add(new FilterNode(new FilterCondition(EmailServers.getInstance().getColumn(14)),new LongValue(0L)));
		}

		// Rows come back ascending by the table's order column, and that order becomes the combo
		// order.
		accounts=DatabaseSession.getInstance().queryOrderedFull(EmailServers.getInstance(),columns,filter,
				0,new FilterCondition(EmailServers.getInstance().getOrderColumn()),SortOrder.ASCENDING, false);

		Vector cuentas=new Vector();
		for(Vector cuenta:(Vector<Vector>)accounts) {
			cuentas.add(((TextValue)cuenta.elementAt(1)).getText());
		}

		// No account: no panel is built and nothing below runs.
		if(cuentas.size()==0)return;

		form=new EmailComposerPanel(this,cuentas);
		// The cached default server key is compared with each row key to find its combo index.
		LongValue defaultServer=(LongValue)ValueCache.getByName("servidor_email_defecto");

		//Preseleccionamos el servidor por defecto.

		for(int i=0;i<accounts.size();i++) {
			// The default account is selected before the account listener below is added, so this
			// preselection never asks about replacing the body.
			if(((Vector)accounts.elementAt(i)).elementAt(0).equals(defaultServer)) {
				form.recipientsField.setSelectedIndex(i);
				break;
			}
		}

		//Preseleccionamos el destinatario.

		if(emailTo!=null) {
			form.toField.setValue(emailTo);
		}

		form.toField.addChangeListener(new F2KeyAdapter(this));

		//Reglas para los envios separados.

		form.separateSendToggle.addActionListener((event)->{
			// Separate sending turns off Cc and Bcc with their labels and buttons and only then
			// allows tracking; the toggle state is read again for each component on every click.
			form.ccLabel.setEnabled(!form.separateSendToggle.isSelected());
			form.ccField.setEnabled(!form.separateSendToggle.isSelected());
			form.addCcButton.setEnabled(!form.separateSendToggle.isSelected());
			form.bccLabel.setEnabled(!form.separateSendToggle.isSelected());
			form.bccField.setEnabled(!form.separateSendToggle.isSelected());
			form.addBccButton.setEnabled(!form.separateSendToggle.isSelected());
			form.trackingToggle.setEnabled(form.separateSendToggle.isSelected());
		});

		//Al cambiar de cuenta, cargar su firma si se confirma.

		form.recipientsField.addActionListener((event)->{
			// Choosing an account whose model key is above 0 offers to replace the body with that
			// model; only a confirm result of 0 loads it.
			int index=form.recipientsField.getSelectedIndex();
			if(index>-1 && accounts.size()>index) {
				// Column 17 of the account row, read as a LongValue, is the model key.
				LongValue emailModel=(LongValue)((Vector)accounts.get(index)).get(2);
				if(emailModel.value()>0 && Dialogs.confirm(Messages.get("deseasBorrarElContenidoActualParaCargarLaNuevaFirma"))==0)loadModel(emailModel);
			}
		});

		//Cargar la firma de la cuenta seleccionada o el modelo de EMAIL por defecto.

		try {
			// The selected account's own model wins; only when it has none (key 0 or less) is the
			// cached modelo_email_defecto loaded, and only when that key is above 0 too. Any
			// exception is printed and the composer stays as it is.
			boolean modelo=false;
			int index=form.recipientsField.getSelectedIndex();
			if(index>-1 && accounts.size()>index) {
				LongValue emailModel=(LongValue)((Vector)accounts.get(index)).get(2);
				if(emailModel.value()>0){
					loadModel(emailModel);
					modelo=true;
				}
			}
			if(modelo==false) {
				LongValue modeloPorDefecto=(LongValue)ValueCache.getByName("modelo_email_defecto");
				if(modeloPorDefecto.value()>0)loadModel(modeloPorDefecto);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//Añadir el email de una persona al destinatario.

	public void addToRecipient() {
		// Only persons whose column 11 passes a FilterNode condition against an empty text are
		// offered; column 11 is also the address read back below.
		Vector filter=new Vector();
		filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),new TextValue(""),1));
		ReferenceValue result=AccountSearch.search((CatalogBase)PersonaTable.getPersonaTable(),filter);
		if(result!=null) {
			Vector columns=new Vector();
			columns.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)));
			Vector data=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),columns,result.getKey());
			// A blank address leaves the field untouched; otherwise it is appended after "; ", so
			// field text A plus address B gives "A; B", and an empty field just takes B.
			if((((Value)data.firstElement()).asText().trim().length()>0)) {
				String email=form.toField.getText();
				if(email.trim().length()>0) {
					email+="; "+((Value)data.firstElement()).asText();
				}
				else {
					email=((Value)data.firstElement()).asText();
				}
				form.toField.setText(email);
			}
		}
	}

	//Añadir los emails de varias personas al destinatario.

	public void addToRecipients() {
		// Same as addToRecipient, but for every record chosen in the multi-select dialog,
		// appending one address per person in the order returned; a null result does nothing.
		Vector filter=new Vector();
		filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),new TextValue(""),1));
		Vector results=RecordSearchDialog.selectRecords(PersonaTable.getPersonaTable(),filter);
		if(results!=null) {
			for(ReferenceValue result:(Vector<ReferenceValue>)results) {
				Vector columns=new Vector();
				columns.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)));
				// One query per selected person; persons with a blank address are skipped without
				// leaving an empty slot in the list.
				Vector data=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),columns,result.getKey());
				if((((Value)data.firstElement()).asText().trim().length()>0)) {
					String email=form.toField.getText();
					if(email.trim().length()>0) {
						email+="; "+((Value)data.firstElement()).asText();
					}
					else {
						email=((Value)data.firstElement()).asText();
					}
					form.toField.setText(email);
				}
			}
		}
	}

	//Añadir el email de una persona en copia.

	public void addCcRecipient() {
		// Same single-person lookup and "; " joining as addToRecipient, appending to the Cc field.
		Vector filter=new Vector();
		filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),new TextValue(""),1));
		ReferenceValue result=AccountSearch.search((CatalogBase)PersonaTable.getPersonaTable(),filter);
		if(result!=null) {
			Vector columns=new Vector();
			columns.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)));
			Vector data=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),columns,result.getKey());
			if((((Value)data.firstElement()).asText().trim().length()>0)) {
				String email=form.ccField.getText();
				if(email.trim().length()>0) {
					email+="; "+((Value)data.firstElement()).asText();
				}
				else {
					email=((Value)data.firstElement()).asText();
				}
				form.ccField.setText(email);
			}
		}
	}

	//Añadir el email de una persona en copia oculta.

	public void addBccRecipient() {
		// Same single-person lookup and "; " joining as addToRecipient, appending to the Bcc
		// field.
		Vector filter=new Vector();
		filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),new TextValue(""),1));
		ReferenceValue result=AccountSearch.search((CatalogBase)PersonaTable.getPersonaTable(),filter);
		if(result!=null) {
			Vector columns=new Vector();
			columns.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)));
			Vector data=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),columns,result.getKey());
			if((((Value)data.firstElement()).asText().trim().length()>0)) {
				String email=form.bccField.getText();
				if(email.trim().length()>0) {
					email+="; "+((Value)data.firstElement()).asText();
				}
				else {
					email=((Value)data.firstElement()).asText();
				}
				form.bccField.setText(email);
			}
		}
	}	

	//Cargar datos en el formulario de correo.

	public void setSubject(String subject) {
		form.subjectField.setText(subject);
	}

	/**
	 * The body is set first and then reloadImages swaps stored einube images for local files so
	 * the editor can show them.
	 */
	public void setBody(String text) {
		form.setContent(text);
		reloadImages();
	}

	/**
	 * Entries are cast to FileEntry one by one; the attachment area is shown only when at least
	 * one entry was given.
	 */
	public void addAttachments(Vector fileEntries) {
		for(int i=0;i<fileEntries.size();i++) {
			form.attachmentList.addFile((FileEntry)fileEntries.get(i));
		}
		if(!fileEntries.isEmpty()) {
			form.showAttachments();
		}
	}

	/**
	 * Same effect as addAttachments, iterating with a for-each loop.
	 */
	public void addAttachmentList(Vector fileEntries) {
		for(Object fileEntry:fileEntries)form.attachmentList.addFile((FileEntry)fileEntry);
		if(!fileEntries.isEmpty()) {
			form.showAttachments();
		}
	}

	/** Attaches document-management records (ReferenceValues of their rows) with their files. */
	public void addDocuments(Vector documents) {
		form.attachmentList.addDocuments(documents);
		if(!documents.isEmpty()) {
			form.showAttachments();
		}
	}

	//Al pulsar la vista previa del email.

	public void preview() {
		// prepareBody puts the temp HTML file first, so the preview opens the body with its images
		// pointing at local files; the editor content is rewritten the same way as a side effect.
		Vector files=prepareBody(false);
		if(files.size()>0)DeviceUtils.openFile((File)files.firstElement());
	}

	//Lanzar el hilo para envío de emails.

	public void send() {
		// progressDialog is assigned before the thread starts, and the thread gets this composer
		// and the name "Envio emails".
		progressDialog=new ProgressDialog(Messages.get("enviandoEmails"),false,true);
		new MailSender(this,"Envio emails").start();
	}

	/**
	 * Convenience overloads: each fills the missing trailing arguments with null (no server, no
	 * log link, no schedule) and ends in the ten-argument version.
	 */
	public static void sendMessage(DatabaseSession session,String emailTo,String subject,String bodyText,FileEntry attachment,
			LongValue recordLink,boolean htmlBody) {
		sendMessage(session,emailTo,subject,bodyText,attachment,recordLink,htmlBody,null);
	}

	public static void sendMessage(DatabaseSession session,String emailTo,String subject,String bodyText,FileEntry attachment,
			LongValue recordLink,boolean htmlBody,LongValue serverSend) {
		// A null attachment gives an empty list rather than a list holding null.
		Vector files=new Vector();
		if(attachment!=null)files.add(attachment);
		sendMessage(session,emailTo,subject,bodyText,files,recordLink,htmlBody,serverSend);
	}

	public static void sendMessage(DatabaseSession session,String emailTo,String subject,String bodyText,Vector attachments,
			LongValue recordLink,boolean htmlBody,LongValue serverSend) {
		sendMessage(session,emailTo,subject,bodyText,attachments,recordLink,htmlBody,serverSend,null);
	}

	public static void sendMessage(DatabaseSession session,String emailTo,String subject,String bodyText,Vector attachments,
			LongValue recordLink,boolean htmlBody,LongValue serverSend,LongValue emailLogLink) {
		sendMessage(session,emailTo,subject,bodyText,attachments,recordLink,htmlBody,serverSend,emailLogLink,null);
	}

	/**
	 * Resolves the account, builds a multipart message with body, inline images and attachments,
	 * then either stores it as a scheduled task when taskSchedulePanel has scheduling on or sends
	 * it now. When neither serverSend nor the session's servidor_email_defecto yields a
	 * MailConfig, nothing happens and nothing is reported. Errors in building end the call with
	 * one error dialog; errors for a single address are logged and reported for that address.
	 */
	public static void sendMessage(DatabaseSession session,String emailTo,String subject,String bodyText,Vector attachments,LongValue recordLink,
		boolean htmlBody,LongValue serverSend,LongValue emailLogLink,TaskSchedulePanel taskSchedulePanel) {
		MailConfig config=null;

		// Failures building the config for the chosen server are swallowed so the default server
		// is tried next.
		if(serverSend!=null) {
			try {
				config=new MailConfig(serverSend,session);
			}
			catch(Exception ex) {}
		}
		if(config==null) {
			// The fallback reads servidor_email_defecto from the given session's config, unlike
			// the constructor, which reads ValueCache.
			LongValue server=(LongValue)session.config.mapByName("servidor_email_defecto");
			try {
				config=new MailConfig(server,session);
			}
			catch(Exception ex) {}
		}
		if(config!=null) {
			//El primer paso es cargar los variables que se necesitan desde la cuenta de correo de envio.

			Properties properties=config.buildProperties();

			//Cargamos las clases necesarias para el envío y la autentificación.

			Session s=Session.getInstance(properties,new MailSessionAuthenticator(config));
			// The list only ever holds emailTo, so the scheduled branch writes one task line and
			// the immediate branch sends once.
			Vector lista=new Vector();
			lista.add(emailTo);

			try {
				//Ahora tenemos una instancia de la clase MimeMessage y a continuación le vamos agregando todos los datos para el envío (emisor y receptor).

				MimeMessage message=new MimeMessage(s);

				//Multipart nos servirá para después enviar mensajes con varias partes (adjuntos).

				Multipart multipart=new MimeMultipart();

				//Si hemos configurado un alias, lo utilizamos.

				message.setFrom(new InternetAddress(config.name,config.email));
				message.setSubject(subject);

				//Parte del cuerpo con el texto del mensaje, en html o en texto plano.

				MimeBodyPart bodyPart=new MimeBodyPart();
				// The HTML path rewrites the body so each stored image travels inside the message:
				// embedImages fills imagesfiles with the temp HTML at index 0 and then one entry
				// per image, which is why image numbering below starts at 1.
				if(htmlBody) {
					Vector imagesfiles=new Vector();

					// The message text used from here on is the body with einube sources already
					// turned into local file URIs.
					String mensaje=EmailComposer.embedImages(bodyText,imagesfiles);

					Vector imageParts=new Vector();
					String msgl=mensaje.toLowerCase();
					// msgl is a lowercase copy used only to find tags; cuts are made on mensaje,
					// and msgl is rebuilt after every change so both keep the same offsets.
					int pos=msgl.indexOf("<img");
					int nImage=1;

					//Las imagenes se adjuntan en linea y se referencian por su Content-ID.

					while(pos>-1) {
						int fin=msgl.indexOf(">",pos);
						// urlPos points at the space before "src=", so urlPos+5 is the quote
						// character and urlPos+6 the first character of the URL.
						int urlPos=msgl.indexOf(" src=",pos);

						// Only a src before the tag's closing ">" counts; each such image moves
						// nImage on even when it gets no part, keeping the numbers in step with
						// the entries embedImages added.
						if(urlPos<fin) {
							char separador=mensaje.charAt(urlPos+5);
							int barraAngular=mensaje.indexOf(separador,urlPos+6);
							// Null entries, images embedImages could not resolve to a local file,
							// keep their src and get no inline part.
							if(barraAngular>-1 && barraAngular<fin && imagesfiles.elementAt(nImage)!=null) {
								MimeBodyPart imagePart=new MimeBodyPart();
								FileDataSource fds=new FileDataSource((File)imagesfiles.elementAt(nImage));
								imagePart.setDataHandler(new DataHandler(fds));
								imagePart.addHeader("Content-ID","<the-img-"+nImage+">");
								imagePart.addHeader("Content-Type","image/png");
								imagePart.setDisposition("inline");
								imageParts.add(imagePart);
								// Example: the first image, src="file:/tmp/a.png", becomes
								// src="cid:the-img-1", matching the Content-ID <the-img-1> of its
								// inline part.
								mensaje=mensaje.substring(0,urlPos+6)+"cid:the-img-"+nImage+mensaje.substring(barraAngular);
								msgl=mensaje.toLowerCase();
							}
							nImage++;
						}
						// Searching again from pos+4 moves past the current "<img"; the rewrite
						// only changes text after urlPos+6, so pos is still valid.
						pos=msgl.indexOf("<img",pos+4);
					}

					//Añadir un pixel espía que indique que se ha leido el mensaje para su registro de envio.

					if(emailLogLink!=null) {
						// Section 84 is the one sendScheduledTask casts to IncidentModule; its
						// column 19 is set true on the log row before the read-tracking image is
						// added.
						Section emailLogTable=session.sessionHelper.getModelConnection(84);
						Vector emailLogColumns=new Vector();
						emailLogColumns.add(emailLogTable.getColumn(19));
						Vector emailLogData=new Vector();
						emailLogData.add(new BooleanValue(true));
						session.updateLinks(emailLogTable,emailLogLink,emailLogColumns,emailLogData);

						// The image goes just before </body> when there is one, else at the end;
						// its path holds the log key encrypted with AesCipher and URL-safe Base64
						// encoded, after Aplicacion.userName and Aplicacion.lastActivityTime.
						int pos2=mensaje.toLowerCase().indexOf("</body>");
						if(pos2>-1) {
							mensaje=mensaje.substring(0,pos2)+"<img src='https://"+Aplicacion.userName+"/SP/"+Aplicacion.lastActivityTime+"/si/"+
								Base64.getUrlEncoder().encodeToString(AesCipher.encrypt(emailLogLink.asText()).getBytes())+
								"' />"+mensaje.substring(pos2);								
						}
						else {
							mensaje+="<img src='https://"+Aplicacion.userName+"/SP/"+Aplicacion.lastActivityTime+"/si/"+
								Base64.getUrlEncoder().encodeToString(AesCipher.encrypt(emailLogLink.asText()).getBytes())+
								"' />";
						}
					}

					// Both body kinds are labelled Cp1252; the HTML part goes first and the inline
					// image parts follow it in the same multipart.
					bodyPart.setContent(mensaje,"text/html; charset=Cp1252");
					multipart.addBodyPart(bodyPart);

					for(int i=0;i<imageParts.size();i++) {
						multipart.addBodyPart((BodyPart)imageParts.elementAt(i));
					}
				}
				else {
					// The plain path sends bodyText as given, with no image handling and no
					// tracking image.
					bodyPart.setContent(bodyText,"text/plain; charset=Cp1252");
					multipart.addBodyPart(bodyPart);
				}

				//Agregamos una parte del body por cada fichero adjunto.
				for(FileEntry entry:(Vector<FileEntry>)attachments) {
					// Null entries in the attachment list are skipped; each file is attached under
					// FileEntry.name rather than its name on disk.
					if(entry!=null) {
						bodyPart=new MimeBodyPart();
						bodyPart.attachFile(entry.file);
						bodyPart.setFileName(entry.name);
						multipart.addBodyPart(bodyPart);
					}
				}

				//Ponemos las partes del mensaje en el objeto MimeMessage (ojo! message.setText(bodyText) o message.setContent(bodyText,contentEncode) 
				//pisará anteriores configuraciones del cuerpo del mensaje).
				message.setContent(multipart);

				// Scheduled path: the finished MIME message is stored in a ScheduledTasks row
				// instead of being sent; insertColumns and insertData must stay paired item by
				// item.
				if(taskSchedulePanel!=null && taskSchedulePanel.isScheduleEnabled()) {
					//Envio programado: se guarda el mensaje como tarea.

					Vector insertColumns=new Vector();
					Vector insertData=new Vector();

					insertColumns.add(ScheduledTasks.getInstance().getColumn(0));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(1));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(2));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(3));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(4));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(6));
					insertColumns.add(ScheduledTasks.getInstance().getColumn(7));

					// Column 0 gets LongValue 1 and column 1 the session's serverAgent, which
					// sendScheduledTask reads back as the task's person; the panel's server,
					// status and start date follow.
					insertData.add(new LongValue(1L));
					insertData.add(session.serverAgent);
					insertData.add(taskSchedulePanel.getSelectedServer());
					insertData.add(taskSchedulePanel.getServerStatus());
					insertData.add(taskSchedulePanel.getStartDate());

					// The message goes to a temporary .eml that is passed to
					// FileStorage.readFileText; the returned text fills column 6, which
					// sendScheduledTask later uses as the key to fetch the .eml and to delete it.
					File tempFile=FileDialogs.createTempFile("mime",".eml");
					FileOutputStream tmpOs=new FileOutputStream(tempFile);
					message.writeTo(tmpOs);
					tmpOs.close();

					String mimeData=FileStorage.readFileText(tempFile);
					insertData.add(new TextValue(mimeData));

					//Segun el intervalo elegido.

					String customParams="1";
					if(taskSchedulePanel.getIntervalSeconds()<10) {
						customParams+="0";
					}
					customParams+=taskSchedulePanel.getIntervalSeconds();
					customParams+="0";
					customParams+=config.empresa.getValue();

					insertData.add(new TextValue(customParams));

					//Grabar.

					LongValue task=DatabaseSession.getInstance().insert(ScheduledTasks.getInstance(),insertColumns,insertData,true);

					//Añadir los emails de los destinatarios.

					insertColumns=new Vector();
					// The key returned by the task insert goes into every line row and into the
					// queue.
					insertColumns.add(ScheduledTaskLines.getInstance().getColumn(0));
					insertColumns.add(ScheduledTaskLines.getInstance().getColumn(1));
					insertData=new Vector();
					// One ScheduledTaskLines row per address, with the task key in column 0 and
					// the address in column 1; sendScheduledTask deletes each row once its address
					// is handled.
					for(String to:(Vector<String>)lista) {
						Vector inserts=new Vector();
						inserts.add(task);
						inserts.add(new TextValue(to));

						insertData.add(inserts);
					}

					DatabaseSession.getInstance().insertAll(ScheduledTaskLines.getInstance(),insertColumns,insertData,false);

					// The task is queued on the current application session only after its lines
					// exist.
					Aplicacion.currentSession.enqueue(task);
				}
				else {			
					//Preparamos un bucle para que se pueda mandar a muchos destinatarios.
					for(String toAddress:(Vector<String>)lista) {
						//Con transport enviamos el objeto message generado anteriormente.

						try {
							// setRecipient replaces any previous TO, so the same message object is
							// sent to just this address.
							message.setRecipient(Message.RecipientType.TO,new InternetAddress(toAddress));
							Transport.send(message);
							// After a successful send, the person whose column 11 equals the
							// address and whose column 41 is false is looked up for the event
							// text; with no match the name part is empty.
							Vector conditions=new Vector();
							conditions.add(new FilterNode(new FilterCondition(session.sessionHelper.getModelConnection(57).getColumn(11)),
								new TextValue(toAddress)));
							conditions.add(new FilterNode(new FilterCondition(session.sessionHelper.getModelConnection(57).getColumn(41)),
								new BooleanValue(false)));
							Vector keyColumn=new Vector();
							keyColumn.add(new FilterCondition(session.sessionHelper.getModelConnection(57).getKeyColumn()));
							keyColumn.add(new FilterCondition(session.sessionHelper.getModelConnection(57).getNameColumn()));

							// queryFirst is limited to one row; only its name column is used.
							Vector dataPersona=session.queryFirst(session.sessionHelper.getModelConnection(57),keyColumn,conditions,1);

							Vector insertColumns=new Vector();
							Vector insertData=new Vector();
							// Event row in section 9, the one cast to EventTable elsewhere: column
							// 1 is the agente_avisos_envios_email agent, column 3 the value 1,
							// column 2 the formatted emailEnviadoA1 text.
							insertColumns.add(session.sessionHelper.getModelConnection(9).getColumn(0));
							insertData.add(session.serverAgent);
							insertColumns.add(session.sessionHelper.getModelConnection(9).getColumn(1));
							insertData.add(session.config.mapByName("agente_avisos_envios_email"));
							insertColumns.add(session.sessionHelper.getModelConnection(9).getColumn(3));
							insertData.add(new IntValue(1));
							String persona="";
							if(dataPersona.size()>0)persona=((Value)((Vector)dataPersona.elementAt(0)).elementAt(1)).asText();
							insertColumns.add(session.sessionHelper.getModelConnection(9).getColumn(2));
							insertData.add(new TextValue(Messages.format("emailEnviadoA1",new String[] {toAddress+": "+persona})));
							session.insert(session.sessionHelper.getModelConnection(9),insertColumns,insertData,false);

							// With a log link, column 8 of the log row records the configured
							// success value.
							if(emailLogLink!=null) {
								Section emailLogTable=session.sessionHelper.getModelConnection(84);
								Vector emailLogColumns=new Vector();
								emailLogColumns.add(emailLogTable.getColumn(8));
								Vector emailLogData=new Vector();
								emailLogData.add(session.config.mapByName("envio_email_resultado_bien"));
								session.updateLinks(emailLogTable,emailLogLink,emailLogColumns,emailLogData);
							}
						}
						catch(Exception ex) {
							// A failed address sets the log row to the configured failure value
							// and adds a row to section 147 with the log key, the server agent and
							// "address: error message"; the loop then goes on to the next address.
							ex.printStackTrace();
							if(emailLogLink!=null) {
								Section emailLogTable=session.sessionHelper.getModelConnection(84);
								Section emailLogErrorsTable=session.sessionHelper.getModelConnection(147);
								Vector emailLogColumns=new Vector();
								emailLogColumns.add(emailLogTable.getColumn(8));
								Vector emailLogData=new Vector();
								emailLogData.add(session.config.mapByName("envio_email_resultado_mal"));
								session.updateLinks(emailLogTable,emailLogLink,emailLogColumns,emailLogData);

								Vector emailLogColumns2=new Vector();
								Vector emailLogData2=new Vector();
								emailLogColumns2.add(emailLogErrorsTable.getColumn(0));
								emailLogData2.add(emailLogLink);
								emailLogColumns2.add(emailLogErrorsTable.getColumn(2));
								emailLogData2.add(session.serverAgent);
								emailLogColumns2.add(emailLogErrorsTable.getColumn(3));
								emailLogData2.add(new TextValue(toAddress+": "+ex.getMessage()));
								session.insert(emailLogErrorsTable,emailLogColumns2,emailLogData2,false);
							}
							try{
								// Throwables from the error dialog are ignored so showing it
								// cannot break out of the loop.
								Dialogs.showError(Messages.get("errorEnElEnvio")+": "+toAddress);
							}
							catch(Throwable th) {}
						}
					}
				}
			}
			catch(Exception ex) {
				// Any exception outside the per-address block, while building the message or in
				// the scheduled branch, ends the call with one generic error dialog.
				ex.printStackTrace();
				try{
					Dialogs.showError(Messages.get("errorEnElEnvio"));
				}
				catch(Throwable th) {}
			}
		}
	}

	//Vuelve a cargar el cuerpo con las imagenes del almacenamiento como ficheros locales.

	private void reloadImages() {
		// Passing null as the list only rewrites einube image sources to local files; no temp HTML
		// file is created.
		String mensaje=embedImages(form.getContent(),null);
		form.setContent(mensaje);
	}

	//Devuelve en el primer elemento el html temporal y a continuación las imagenes del cuerpo del mensaje encontradas.

	private Vector prepareBody(boolean async) {
		// The list comes back with the temp HTML file at index 0 and the local image files or
		// nulls after it. With async true the editor update is posted to the Swing event thread;
		// otherwise it is set at once.
		Vector files=new Vector();
		final String mensaje=EmailComposer.embedImages(form.getContent(),files);
		if(async) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					form.setContent(mensaje);
				}
			});
		}
		else {
			form.setContent(mensaje);
		}
		return files;
	}

	/**
	 * Null when the constructor found no account.
	 */
	public WatermarkedPanel getPanel() {
		return form;
	}

	//Envia una tarea de email programada.

	public static void sendScheduledTask(DatabaseSession session,FileStorage storage,LongValue userAgent,MessageSink messageSink) {
		// Replays one stored task keyed by userAgent: parses its parameter string, reloads the
		// .eml from storage and sends it either once as stored or once per pending line, writing
		// alerts and events per line. Each handled line is deleted; the task and its stored body
		// go only when no send failed, so failed lines stay for another run. Any exception is
		// printed and ends the run.
		try {
			ScheduledTasks scheduledtasks=(ScheduledTasks)session.sessionHelper.getModelConnection(30);
			ScheduledTaskLines scheduledtasklines=(ScheduledTaskLines)session.sessionHelper.getModelConnection(31);
			PersonaTable personatable=(PersonaTable)session.sessionHelper.getModelConnection(57);
			IncidentModule incidentmodule=(IncidentModule)session.sessionHelper.getModelConnection(84);
			InternalIncidentNoteTable alertnotestable=(InternalIncidentNoteTable)session.sessionHelper.getModelConnection(147);
			EventTable eventtable=(EventTable)session.sessionHelper.getModelConnection(9);
			EmailServers emailServers=(EmailServers)session.sessionHelper.getModelConnection(108);

			Vector checks=new Vector();
			checks.add(new FilterCondition(scheduledtasks.getColumn(1)));
			checks.add(new FilterCondition(scheduledtasks.getColumn(6)));
			checks.add(new FilterCondition(scheduledtasks.getColumn(7)));
			// Columns 1, 6 and 7 of the task row: the person reference, the storage key of the
			// .eml body and the parameter string.
			Vector stask=session.queryByAgent(scheduledtasks,checks,userAgent);

			String cuerpo=((Value)stask.elementAt(1)).asText();
			ReferenceValue persona=(ReferenceValue)stask.firstElement();
			String custom=((Value)stask.elementAt(2)).asText();

			//Parametros: solo email, segundos entre envios, con alerta y el resto separado por @@.

			boolean onlyemail=custom.startsWith("1");
			custom=custom.substring(1);
			int tiempoEntreEnvio=Integer.parseInt(custom.substring(0,2));
			custom=custom.substring(2);
			boolean withAlert=custom.startsWith("1");
			custom=custom.substring(1);
			String customs[]=custom.split("@@");
			String textoAlerta=null;
			LongValue fileAlerta=null;
			boolean alertaHTML=false;
			Vector atachmentsLinks=new Vector();
			long emailServerCode=0;
			if(withAlert) {
				fileAlerta=new LongValue(Long.parseLong(customs[0]));
				textoAlerta=customs[1];
				int ind=2;
				// Optional fields are read by count: more than three adds the HTML flag, more than
				// four the comma-separated attachment keys; the server code is the field after the
				// last one read. Keys that do not parse as numbers are dropped.
				if(customs.length>3) {
					alertaHTML="1".equals(customs[ind++]);
					if(customs.length>4) {
						String tmpAttachments[]=customs[ind++].split(",");
						for(String tmpAttachment:tmpAttachments) {
							try {
								atachmentsLinks.add(new LongValue(Long.parseLong(tmpAttachment)));
							}
							catch(Exception ex) {}
						}
					}
				}
				emailServerCode=Long.parseLong(customs[ind]);
			}
			else {
				emailServerCode=Long.parseLong(customs[0]);
			}
			// A server code of 0 or less sends nothing and leaves the task in place.
			if(emailServerCode>0) {
				MailConfig config=new MailConfig(new LongValue(emailServerCode),session);

				Properties props=config.buildProperties();

				Session sess=Session.getInstance(props,new MailAccountAuthenticator(config));

				// The body key names the cached file, fetched under the key plus ".eml".
				File file=storage.getCachedFile(cuerpo,cuerpo+".eml");
				FileInputStream fis=new FileInputStream(file);

				// The stored .eml is parsed back into a MimeMessage bound to a session for the
				// task's server account, so Transport.send uses that account.
				MimeMessage mimeMessage=new MimeMessage(sess,fis);

				Vector lines=new Vector();
				lines.add(new FilterCondition(scheduledtasklines.getKeyColumn()));
				lines.add(new FilterCondition(scheduledtasklines.getColumn(1)));

				Vector filters=new Vector();
				filters.add(new FilterNode(new FilterCondition(scheduledtasklines.getColumn(0)),userAgent));

				// Pending lines of this task, key and address, as written by sendMessage's
				// scheduled branch.
				Vector vector=session.queryFromStart(scheduledtasklines,lines,filters);

				boolean fallido=false;

				//Modificar los enlaces de seguimiento del email.
				if(!onlyemail) {
					// Not email-only: the stored message is sent once as it stands, after every
					// anchor with class="seg" gets a redirect href holding its original target
					// encrypted. No recipient is set here, so it goes to those already in the
					// stored message.
					try {
						// Part 0 of the stored multipart is taken as the HTML body; any other
						// layout throws and counts as a failed send.
						Multipart multipart=(Multipart)mimeMessage.getContent();
						MimeBodyPart mimeBodyPart=(MimeBodyPart)multipart.getBodyPart(0);
						String body=(String)mimeBodyPart.getContent();
						String bodyLower=body.toLowerCase();
						int pos=bodyLower.indexOf("<a ");
						while(pos>-1) {	
							int finTag=bodyLower.indexOf(">",pos);
							// class="seg" must come before the tag's closing ">" for the anchor to
							// be rewritten; the whole opening tag is replaced, so its other
							// attributes are dropped.
							if(bodyLower.indexOf("class=\"seg\"",pos)<finTag) {
								int pos2=bodyLower.indexOf("href=",pos);
								if(pos2<finTag) {
									char separador=body.charAt(pos2+5);
									int pos3=body.indexOf(separador,pos2+6);
									if(pos3>-1 && pos3<finTag) {
										String atLink=body.substring(pos2+6,pos3);
										if(!atLink.isEmpty()) {
											body=body.substring(0,pos)+"<a href='https://"+Aplicacion.userName+"/SP/"+Aplicacion.lastActivityTime+"/sa/"+Base64.getUrlEncoder().encodeToString(AesCipher.encrypt(atLink).getBytes())+"'>"+
													body.substring(finTag+1);
											bodyLower=body.toLowerCase();
										}
									}
								}
							}
							pos=bodyLower.indexOf("<a ",pos+3);
						}
						mimeBodyPart.setContent(body,"text/html");

						Transport.send(mimeMessage);
					}
					catch(Exception exb) {
						exb.printStackTrace();
						// Nothing was sent, so no line is marked as sent and the task stays.
						fallido=true;
						// With the list empty the per-line loop below writes no alerts or events
						// either.
						vector.clear();
					}
				}

				// Read once for all lines; an agent of 0 or less only skips the per-person event,
				// while the control event is still written with it.
				LongValue notificationAgent=(LongValue)session.config.mapByName("agente_avisos_envios_email");

				String inicioTexto=null;

				String finalTexto=null;

				MimeBodyPart mimeBodyPart=null;

				// For email-only HTML alerts the body is split at </body> once, so each copy can
				// be rebuilt from the two halves with its own tracking image; with no </body> the
				// image goes at the end.
				if(onlyemail && alertaHTML) {
					Multipart multipart=(Multipart)mimeMessage.getContent();
					mimeBodyPart=(MimeBodyPart)multipart.getBodyPart(0);
					String str=(String)mimeBodyPart.getContent();
					int pos=str.toLowerCase().indexOf("</body>");
					if(pos>-1) {
						inicioTexto=str.substring(0,pos);
						finalTexto=str.substring(pos);
					}
					else{
						inicioTexto=str;
						finalTexto="";
					}
				}

				// Per line: look up the person by address, optionally create an alert, send in
				// email-only mode, write events, delete the line and stamp the task's column 5
				// with the current time.
				for(int i=0;i<vector.size();i++) {
					Vector line=(Vector)vector.get(i);

					String email=((Value)line.elementAt(1)).asText();
					if(messageSink!=null)messageSink.show(Messages.format("emailEnviadoA1",new String[] {email}));

					Vector conditions=new Vector();
					conditions.add(new FilterNode(new FilterCondition(personatable.getColumn(11)),new TextValue(email)));
					conditions.add(new FilterNode(new FilterCondition(personatable.getColumn(41)),new BooleanValue(false)));

					Vector selectedColumns=new Vector();
					selectedColumns.add(new FilterCondition(personatable.getKeyColumn()));
					selectedColumns.add(new FilterCondition(personatable.getNameColumn()));
					selectedColumns.add(new FilterCondition(personatable.getColumn(23)));

					// Columns are key, name and column 23; a column 23 above 0 is used instead of
					// the key as the alert's column 1.
					Vector dataPersona=session.queryFirst(personatable,selectedColumns,conditions,1);

					LongValue alertId=new LongValue(0L);

					// The alert is written before the send, so its key can go into the tracking
					// image. It is linked to the mail server through UnionIncidencias, a note
					// holds the subject and the first body part, and each attachment key is linked
					// through UnionDocumentos.
					if(withAlert) {
						Vector alertInsertColumns=new Vector();
						Vector alertInsertData=new Vector();

						alertInsertColumns.add(incidentmodule.getColumn(0));
						alertInsertData.add(session.serverAgent);
						alertInsertColumns.add(incidentmodule.getColumn(2));
						alertInsertData.add(new TextValue(textoAlerta));
						alertInsertColumns.add(incidentmodule.getColumn(3));
						alertInsertData.add(persona);
						alertInsertColumns.add(incidentmodule.getColumn(4));
						alertInsertData.add(fileAlerta);
						alertInsertColumns.add(incidentmodule.getColumn(5));
						alertInsertData.add(new LongValue(5L));
						alertInsertColumns.add(incidentmodule.getColumn(15));
						alertInsertData.add(persona);
						alertInsertColumns.add(incidentmodule.getColumn(9));
						alertInsertData.add(new DateTime(true));
						alertInsertColumns.add(incidentmodule.getColumn(13));
						alertInsertData.add(new DateTime(true));
						if(dataPersona.size()>0) {
							alertInsertColumns.add(incidentmodule.getColumn(1));
							if(((Long)((Value)((Vector)dataPersona.elementAt(0)).elementAt(2)).getObject())>0)alertInsertData.add(((Value)((Vector)dataPersona.elementAt(0)).elementAt(2)));
							else alertInsertData.add(((Value)((Vector)dataPersona.elementAt(0)).elementAt(0)));
						}

						alertId=session.insert(incidentmodule,alertInsertColumns,alertInsertData,true);

						//Enlazar la incidencia con la cuenta de correo.

						Vector serverUnionColumns=new Vector();
						Vector serverUnionData=new Vector();
						// findFor gives the union table; its owner, taken from the first column,
						// is the section the row goes into.
						serverUnionColumns.add(UnionIncidencias.findFor(emailServers).getColumn(0));
						serverUnionColumns.add(UnionIncidencias.findFor(emailServers).getColumn(1));
						serverUnionData.add(alertId);
						serverUnionData.add(new LongValue(emailServerCode));
						session.insert(((Field)serverUnionColumns.firstElement()).getOwner(),serverUnionColumns,serverUnionData,false);

						Vector alert2InsertColumns=new Vector();
						Vector alert2Data=new Vector();

						alert2InsertColumns.add(alertnotestable.getColumn(0));
						alert2Data.add(alertId);
						alert2InsertColumns.add(alertnotestable.getColumn(2));
						alert2Data.add(session.serverAgent);
						alert2InsertColumns.add(alertnotestable.getColumn(3));
						StringBuilder builder=new StringBuilder(Messages.get("asunto")+": "+mimeMessage.getSubject()+"\n"+
								"\n\n"+((Multipart)mimeMessage.getContent()).getBodyPart(0).getContent().toString());
						alert2Data.add(new TextValue(builder.toString()));

						session.insert(alertnotestable,alert2InsertColumns,alert2Data,false);

						for(LongValue atachmentLink:(Vector<LongValue>)atachmentsLinks) {
							//Enlazar los documentos adjuntos con la incidencia.
							Vector insertColumns3=new Vector();
							Vector insertData3=new Vector();

							insertColumns3.add(UnionDocumentos.findFor(incidentmodule).getColumn(0));
							insertColumns3.add(UnionDocumentos.findFor(incidentmodule).getColumn(1));
							insertData3.add(atachmentLink);
							insertData3.add(alertId);

							session.insert(((Field)insertColumns3.firstElement()).getOwner(),insertColumns3,insertData3,false);
						}
					}

					// Email-only mode sends one copy per line. A failure marks the task as failed
					// and skips to the next line without events or deleting the line, so that
					// address stays pending.
					if(onlyemail) {
						try {
							// The body is rebuilt from the saved halves plus an image holding this
							// alert's encrypted key; without alerts alertId stays LongValue 0.
							if(mimeBodyPart!=null) {
								String modificableMensaje=inicioTexto+"<img src='https://"+Aplicacion.userName+"/SP/"+Aplicacion.lastActivityTime+"/si/"+
										Base64.getUrlEncoder().encodeToString(AesCipher.encrypt(alertId.asText()).getBytes())+"' />"+finalTexto;
								mimeBodyPart.setContent(modificableMensaje,"text/html");
							}
							Multipart multipart=(Multipart)mimeMessage.getContent();
							MimeBodyPart partbody=(MimeBodyPart)multipart.getBodyPart(0);
							// inicioTexto keeps the untouched body from the first line on, so when
							// no split was made each copy's links are rewritten from the original
							// instead of from an already rewritten body.
							if(inicioTexto==null)inicioTexto=(String)partbody.getContent();
							String body=mimeBodyPart!=null?(String)partbody.getContent():inicioTexto;
							String bodyLower=body.toLowerCase();
							int pos=bodyLower.indexOf("<a ");
							while(pos>-1) {	
								int finTag=bodyLower.indexOf(">",pos);
								if(bodyLower.indexOf("class=\"seg\"",pos)<finTag) {
									int pos2=bodyLower.indexOf("href=",pos);
									if(pos2<finTag) {
										char separador=body.charAt(pos2+5);
										int pos3=body.indexOf(separador,pos2+6);
										if(pos3>-1 && pos3<finTag) {
											String atLink=body.substring(pos2+6,pos3);
											if(!atLink.isEmpty()) {
												// Here the encrypted value is the original href plus
												// "@@" and the recipient's address, so each copy's
												// links carry their own recipient.
												body=body.substring(0,pos)+"<a href='https://"+Aplicacion.userName+"/SP/"+Aplicacion.lastActivityTime+"/sa/"+
														Base64.getUrlEncoder().encodeToString(AesCipher.encrypt(atLink+"@@"+((Value)line.elementAt(1)).asText()).getBytes())+"'>"+
														body.substring(finTag+1);
												bodyLower=body.toLowerCase();
											}
										}
									}
								}
								pos=bodyLower.indexOf("<a ",pos+3);
							}
							partbody.setContent(body,"text/html");

							mimeMessage.setRecipient(Message.RecipientType.TO,new InternetAddress(((Value)line.elementAt(1)).asText()));
							Transport.send(mimeMessage);
							// The pause comes only after a successful send that is not the last
							// line; 3 lines at 5 seconds wait 10 seconds in all.
							if(tiempoEntreEnvio>0 && i+1<vector.size()) {
								Thread.sleep(1000L*tiempoEntreEnvio);
							}
						}
						catch(Exception exb) {
							exb.printStackTrace();
							fallido=true;
							continue;
						}
					}											

					// The per-person event is skipped when the notification agent is 0 or less or
					// is the task's own person; the control event below is always written for the
					// notification agent.
					if(notificationAgent.value()>0 && notificationAgent.value().longValue()!=persona.getValue().longValue()) {
						//Crear el evento para la persona de la tarea.

						Vector insertColumns=new Vector();
						Vector insertData=new Vector();

						insertColumns.add(eventtable.getColumn(0));
						insertData.add(session.serverAgent);
						insertColumns.add(eventtable.getColumn(1));
						insertData.add(persona.getKey());
						insertColumns.add(eventtable.getColumn(3));
						insertData.add(new IntValue(1));
						String person="";
						if(dataPersona.size()>0)person=((Value)((Vector)dataPersona.elementAt(0)).elementAt(1)).asText();
						insertColumns.add(eventtable.getColumn(2));
						insertData.add(new TextValue(Messages.format("emailEnviadoA1",new String[] {email+": "+person})));
						insertColumns.add(eventtable.getColumn(4));
						insertData.add(alertId);
						session.insert(eventtable,insertColumns,insertData,false);
					}

					//Crear para control.

					Vector insertColumns2=new Vector();
					Vector insertData2=new Vector();

					insertColumns2.add(eventtable.getColumn(0));
					insertData2.add(session.serverAgent);
					insertColumns2.add(eventtable.getColumn(1));
					insertData2.add(notificationAgent);
					insertColumns2.add(eventtable.getColumn(3));
					insertData2.add(new IntValue(1));
					String persona2="";
					if(dataPersona.size()>0)persona2=((Value)((Vector)dataPersona.elementAt(0)).elementAt(1)).asText();
					insertColumns2.add(eventtable.getColumn(2));
					insertData2.add(new TextValue(Messages.format("emailEnviadoA1",new String[] {email+": "+persona2})));
					insertColumns2.add(eventtable.getColumn(4));
					insertData2.add(alertId);

					session.insert(eventtable,insertColumns2,insertData2,false);

					//Borrar la linea enviada.

					session.deleteRecord(scheduledtasklines,(LongValue)line.elementAt(0));

					//Actualizar la tarea.

					Vector insertColumns3=new Vector();
					Vector insertData3=new Vector();
					insertColumns3.add(scheduledtasks.getColumn(5));
					insertData3.add(new DateTime(true));
					session.updateLinks(scheduledtasks,userAgent,insertColumns3,insertData3);
				}

				//Borrar la tarea y su cuerpo si no queda ninguna linea pendiente.

				if(!fallido) {
					// Reached with fallido false only when every send went through, so the task
					// row and its stored .eml are removed together.
					session.deleteRecord(scheduledtasks,userAgent);

					storage.delete(cuerpo);
				}
			}
			storage.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plain messages give their content, multipart ones go through extractMultipartText, anything
	 * else or any error gives an empty string.
	 */
	private static String extractText(Message message) {
		String text="";
		try {
			if(message.isMimeType("text/plain")) {
				text=message.getContent().toString();
			} 
			else if(message.isMimeType("multipart/*")){
				text=extractMultipartText((MimeMultipart)message.getContent());
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return text;
	}

	/**
	 * Walks the parts in order: a text/plain part is kept, with a leading newline, only while
	 * nothing is collected yet; any text/html part replaces everything so far; nested multiparts
	 * are appended recursively. Example: a plain part then an HTML part yields just the HTML.
	 */
	private static String extractMultipartText(MimeMultipart mimeMultipart) {
		StringBuilder result=new StringBuilder();
		try {
			int count=mimeMultipart.getCount();
			for(int i=0;i<count;i++) {
				BodyPart bodyPart=mimeMultipart.getBodyPart(i);
				if(bodyPart.isMimeType("text/plain")) {
					if(result.length()==0)result.append("\n").append(bodyPart.getContent());
				}
				else if(bodyPart.isMimeType("text/html")){
					String html=(String)bodyPart.getContent();
					result=new StringBuilder(html);
				}
				else{
					if(bodyPart.getContent() instanceof MimeMultipart){
						result.append(extractMultipartText((MimeMultipart)bodyPart.getContent()));
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return result.toString();
	}

	//Guarda en ficheros temporales los adjuntos cuyo nombre acaba en alguna de las extensiones indicadas.

	private static Vector extractAttachments(Message message,String extensionesStr) {
		// Only top-level parts with an ATTACHMENT disposition are checked; a part is kept when its
		// file name ends with one of the extensions, compared trimmed and case-insensitively.
		// Example: "pdf; xml" accepts a.PDF and b.xml. Each kept part is copied to a temp file and
		// returned as (file name, file).
		Vector result=new Vector();
		try {
			// Semicolons count as commas, and blank entries are ignored so "pdf;;" does not match
			// every file.
			String extensiones[]=extensionesStr.replace(";",",").split(",");
			if(message.getContentType().contains("multipart")) {
				Multipart multiPart=(Multipart)message.getContent();
				int buleano=0;
				for(int j=0;j<multiPart.getCount();j++) {
					MimeBodyPart part=(MimeBodyPart)multiPart.getBodyPart(j);
					if(Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
						buleano=0;
						for(String extension:extensiones) {
							if(!extension.trim().isEmpty() && part.getFileName().toLowerCase().endsWith(extension.trim().toLowerCase())) {
								buleano=1;
								break;
							}
						}
						if(buleano==1) {
							File tmpAttachmentFile=FileDialogs.createTempFromStream("att","temp",part.getInputStream());
							result.add(new CalculationResult(part.getFileName(),tmpAttachmentFile));
						}
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	//Descarga por POP3 los emails nuevos de las cuentas y los registra.

	public static void fetchAndStoreMail(DatabaseSession session,FileStorage storage,MessageSink messageSink,
			ProgressDialog dialog,Vector conditions) {

		// Per account with a POP3 user: lists the inbox, drops stored lines whose UID left the
		// server, records each new message and routes it through the best-matching treatment, and
		// stores new ESFANDE messages in EmailTable. Cancelling the progress dialog returns from
		// the whole method at once. A failure on one account is reported through messageSink and
		// the next account is tried.
		EmailServers emailServers=(EmailServers)session.sessionHelper.getModelConnection(108);
		TratamientoEmail tratamientoEmail=(TratamientoEmail)session.sessionHelper.getModelConnection(168);
		ProveedorTable providerTable=(ProveedorTable)session.sessionHelper.getModelConnection(68);
		EmailLine emailLine=(EmailLine)session.sessionHelper.getModelConnection(219);
		EmailTable emailTable=(EmailTable)session.sessionHelper.getModelConnection(268);

		Vector filters1=new Vector();
		// Accounts not deleted, with a condition on column 9 against an empty text (column 9 is
		// where AutoConfigTask stores the POP3 user) and, when conditions is given, only the
		// listed keys.
		filters1.add(new FilterNode(new FilterCondition(emailServers.getDeletedColumn()),new BooleanValue(false)));
		filters1.add(new FilterNode(new FilterCondition(emailServers.getColumn(9)),new TextValue(""),1));
		if(conditions!=null)filters1.add(new FilterNode(new FilterCondition(emailServers.getKeyColumn()),conditions));
		Vector emailServersResult=session.queryUnsorted(emailServers,filters1);

		//Recoger tratamientos.

		Vector tratamientos=new Vector();
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(1)));
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(2)));
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(3)));
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(4)));
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(5)));
		tratamientos.add(new FilterCondition(tratamientoEmail.getColumn(6)));

		// All treatments, read once for every account: account name, sender, subject, action, the
		// flag for keeping the message text and the attachment extensions.
		Vector inserts=session.queryFromStart((Section)tratamientoEmail,tratamientos,new Vector());

		if(dialog!=null)dialog.setProgress(emailServersResult.size()*2);

		for(LongValue emailServerCode:(Vector<LongValue>)emailServersResult) {
			MailConfig config=new MailConfig(emailServerCode,session);

			// Accounts without a POP3 user are skipped before any connection.
			if(config.mailUser.isEmpty())continue;

			try {
				if(messageSink!=null)messageSink.show(config.name+": "+Messages.get("nuevaIteracion"));

				Properties props=config.buildProperties();
				// The session has no authenticator; user and password are passed straight to
				// connect.
				Session sess=Session.getInstance(props);

				Store store=sess.getStore("pop3");
				store.connect(config.mailUser,config.password);

				// The first folder under the default folder is used as the inbox and opened
				// read-only, so nothing on the server is deleted or flagged.
				POP3Folder inbox=(POP3Folder)store.getDefaultFolder().list()[0];
				inbox.open(Folder.READ_ONLY);
				Message[] messages=inbox.getMessages();

				String[] handles=new String[messages.length];
				String[] titles=new String[messages.length];

				Vector columns=new Vector();
				columns.add(new FilterCondition(emailLine.getColumn(5)));
				columns.add(new FilterCondition(emailLine.getKeyColumn()));

				Vector filters=new Vector();
				filters.add(new FilterNode(new FilterCondition(emailLine.getColumn(0)),config.empresa));

				// This account's stored email lines (UID in column 5, key) and its stored
				// EmailTable UIDs (column 7) decide which messages are new.
				Vector emailsCached=session.queryFromStart(emailLine,columns,filters);

				columns=new Vector();
				columns.add(new FilterCondition(emailTable.getColumn(7)));
				filters=new Vector();
				filters.add(new FilterNode(new FilterCondition(emailTable.getColumn(1)),config.empresa));
				Vector emailsSpam=session.queryFromStart(emailTable,columns,filters);

				Vector toDelete=new Vector();
				Vector toDownload=new Vector();
				Vector toDownloadAccess=new Vector();

				if(dialog!=null) {
					dialog.setMessage(Messages.format("comprobar1",new String[] {config.name}));
					dialog.advance(messages.length);
				}

				boolean esta=false;

				for(int i=0,tot=messages.length;i<tot;i++) {
					handles[i]=inbox.getUID(messages[i]);
					// handles and titles keep each message's POP3 UID and subject by index for the
					// later passes.
					titles[i]=messages[i].getSubject();

					esta=false;

					for(Vector email:(Vector<Vector>)emailsCached){
						if(((Value)email.elementAt(0)).getObject().equals(handles[i])) {
							esta=true;
							break;
						}
					}

					if(esta==false) {
						toDownload.add(i);
					}

					if(titles[i]!=null && titles[i].startsWith("ESFANDE")) {
						esta=false;
						for(Vector email:(Vector<Vector>)emailsSpam){
							if(((Value)email.elementAt(0)).getObject().equals(handles[i])) {
								esta=true;
								break;
							}
						}
						if(esta==false) {
							toDownloadAccess.add(i);
						}
					}

					if(dialog!=null) {
						dialog.step();
						if(dialog.isCancelled())return;
					}
				}

				if(dialog!=null)dialog.advance(0);

				//Las lineas guardadas que ya no estan en el servidor se borran.

				for(int i=0;i<emailsCached.size();i++) {
					// Stored lines whose UID no longer appears on the server are collected by
					// index and deleted after the scan.
					Vector mail=(Vector)emailsCached.elementAt(i);
					esta=false;
					for(int j=0,tot2=messages.length;j<tot2;j++) {
						if(((Value)mail.elementAt(0)).getObject().equals(handles[j])) {
							esta=true;
							break;
						}
					}
					if(esta==false) {
						toDelete.add(i);
					}
				}

				for(Integer i:(Vector<Integer>)toDelete) {
					Vector mail=(Vector)emailsCached.elementAt(i);
					session.deleteRecord(emailLine,(LongValue)mail.elementAt(1));
				}

				if(dialog!=null) {
					// The dialog is reset and sized for both download lists together.
					dialog.reset();
					dialog.setMessage(Messages.format("descargar1",new String[] {config.name}));
					dialog.advance(toDownload.size()+toDownloadAccess.size());
				}

				// Email line columns 0 to 5 receive account, sent date, received date, sender,
				// subject and UID in that order.
				Vector columns1=new Vector();
				columns1.add(emailLine.getColumn(0));
				columns1.add(emailLine.getColumn(1));
				columns1.add(emailLine.getColumn(2));
				columns1.add(emailLine.getColumn(3));
				columns1.add(emailLine.getColumn(4));
				columns1.add(emailLine.getColumn(5));

				Vector emailAddresses;
				String destinatario;
				for(Integer i:(Vector<Integer>)toDownload) {
					//Ver remitente.

					destinatario="";
					try {
						// A missing or unparsable From leaves the sender empty instead of stopping
						// the download.
						destinatario=((InternetAddress)messages[i].getFrom()[0]).getAddress();
					}
					catch(Exception ex) {}

					if(messageSink!=null)messageSink.show(Messages.format("emailRecibidoEn1Desde2",new String[] {config.name,destinatario}));

					//Insertar el mensaje.

					Vector insercion=new Vector();
					insercion.add(config.empresa);
					insercion.add(new DateTime(messages[i].getSentDate()));
					insercion.add(new DateTime(messages[i].getReceivedDate()));
					insercion.add(new TextValue(destinatario));
					insercion.add(new TextValue(titles[i]));
					insercion.add(new TextValue(handles[i]));

					session.insert(emailLine,columns1,insercion,false);

					// The list always starts with the account name and the lowercase sender;
					// processReceivedEmail relies on these two positions, and any further entry
					// marks the message with a sender warning.
					emailAddresses=new Vector();
					emailAddresses.add(config.name); //Email cuenta (nombre).
					emailAddresses.add(destinatario.toLowerCase()); //Remitente en minusculas.

					//Analizar las cabeceras para obtener los demas emails que aparecen en ellas.

					try {
						Enumeration allHeaders=messages[i].getAllHeaders();
						while(allHeaders.hasMoreElements()) {
							Header header=(Header)allHeaders.nextElement();
							if(!header.getName().equalsIgnoreCase("message-id")) {
								// Every header except Message-ID is cut on spaces, angle brackets,
								// quotes and similar characters; each piece EmailValidator accepts
								// is added once, in lowercase.
								String colas[]=header.getValue().split("[ <>=()\";$\t\r\n]");
								for(String cola:colas) {
									if(EmailValidator.isValid(new TextValue(cola.toLowerCase()))) {
										if(!emailAddresses.contains(cola.toLowerCase()))emailAddresses.add(cola.toLowerCase());
									}
								}
							}
						}
					}
					catch(Exception exb) {}

					//Puntuar cada tratamiento y quedarse con el mejor.

					Vector mejores=new Vector();
					Vector code2Row=new Vector();
					Vector que=new Vector();
					Vector importancia=new Vector();
					// Each treatment scores one point each for the same account name, the same
					// sender and a subject matched by TextUtils.matches, 0 to 3 in all; empty
					// criteria never score.
					for(int q=0;q<inserts.size();q++) {
						que.add((Long)((Value)((Vector)inserts.elementAt(q)).elementAt(3)).getObject());
						int puntos=0;
						String cuenta=((Value)((Vector)inserts.elementAt(q)).elementAt(0)).asText().trim();
						String remitente=((Value)((Vector)inserts.elementAt(q)).elementAt(1)).asText();
						String asunto=((Value)((Vector)inserts.elementAt(q)).elementAt(2)).asText();

						if(!cuenta.isEmpty() && cuenta.equals(config.name)) {
							puntos++; //Si coincide la cuenta, un punto.
						}

						// The sender is compared as read from the From header, with no case
						// folding, while emailAddresses holds it in lowercase.
						if(!remitente.isEmpty() && remitente.equals(destinatario)) {
							puntos++; //Si coincide el remitente, un punto.
						}

						if(!asunto.isEmpty() && TextUtils.matches(titles[i],asunto)) {
							puntos++; //Si coincide el asunto, un punto.
						}

						importancia.add((Boolean)((Value)((Vector)inserts.elementAt(q)).elementAt(4)).getObject());

						code2Row.add(((Value)((Vector)inserts.get(q)).get(5)).asText());
						mejores.add(puntos);
					}

					int indiceMejor=-1;
					int mejorCalculo=-1;
					// The first treatment with the top score wins; the start value -1 is beaten
					// even by 0 points, so index -1 only happens when there are no treatments.
					// Example: scores 1, 2, 2 pick the second.
					for(int p=0;p<mejores.size();p++) {
						if((Integer)mejores.elementAt(p)>mejorCalculo) {
							mejorCalculo=(Integer)mejores.elementAt(p);
							indiceMejor=p;
						}
					}

					// With no treatments the message is handled as action 3 with no text or
					// attachments; otherwise the winner's action, the message text when its flag
					// is set, and attachments filtered by its extensions are passed on.
					if(indiceMejor==-1)processReceivedEmail(session,storage,config.installation,emailAddresses,titles[i],3,"",config.empresa,new Vector());
					else processReceivedEmail(session,storage,config.installation,emailAddresses,titles[i],(int)((long)que.elementAt(indiceMejor)),(boolean)importancia.elementAt(indiceMejor)?extractText(messages[i]):"",config.empresa,
							extractAttachments(messages[i],(String)code2Row.get(indiceMejor)));

					if(dialog!=null) {
						dialog.step();
						if(dialog.isCancelled())return;
					}
				}

				// Providers with a non-empty column 25 are mapped from that text to their key, for
				// matching against the subject below.
				HashMap mapProviders=new HashMap();
				Vector columnsProvider=new Vector();
				columnsProvider.add(new FilterCondition(providerTable.getKeyColumn()));
				columnsProvider.add(new FilterCondition(providerTable.getColumn(25)));
				for(Vector provider:(Vector<Vector>)session.queryFromStart((Section)providerTable,columnsProvider,new Vector())) {
					if(!((Value)provider.elementAt(1)).isEmpty())mapProviders.put(((Value)provider.elementAt(1)).asText(),(LongValue)provider.elementAt(0));
				}

				// This column order pairs item by item with spamData below.
				Vector spamColumns=new Vector();
				spamColumns.add(emailTable.getColumn(1));
				spamColumns.add(emailTable.getColumn(3));
				spamColumns.add(emailTable.getColumn(4));
				spamColumns.add(emailTable.getColumn(5));
				spamColumns.add(emailTable.getColumn(6));
				spamColumns.add(emailTable.getColumn(7));
				spamColumns.add(emailTable.getColumn(0));
				spamColumns.add(emailTable.getColumn(2));
				spamColumns.add(emailTable.getColumn(9));

				for(Integer i:(Vector<Integer>)toDownloadAccess) {

					//Ver remitente.

					destinatario="";
					try {
						destinatario=((InternetAddress)messages[i].getFrom()[0]).getAddress();
					}
					catch(Exception ex) {}

					if(messageSink!=null)messageSink.show(Messages.get("ficheroSINLIRecibido"));

					//Insertar el mensaje.
					//0 -> cuenta.
					//1 -> emisión.
					//2 -> remitente.
					//3 -> asunto.
					//4 -> texto del adjunto.

					Vector spamData=new Vector();
					spamData.add(config.empresa);
					spamData.add(new DateTime(messages[i].getSentDate()));

					spamData.add(new TextValue(destinatario));
					spamData.add(new TextValue(titles[i]));

					String cuerpo="";

					// Only the first attachment part of a multipart message is read, decoded with
					// the platform default charset; other messages store an empty text.
					if(messages[i].getContentType().contains("multipart")){
						Multipart multiPart=(Multipart)messages[i].getContent();

						for(int j=0;j<multiPart.getCount();j++) {
							MimeBodyPart part=(MimeBodyPart)multiPart.getBodyPart(j);
							if("attachment".equalsIgnoreCase(part.getDisposition())) {
								byte[] bytes=IOUtils.toByteArray(part.getInputStream());

								cuerpo=new String(bytes);
								break;
							}
						}
					}

					//4
					spamData.add(new TextValue(cuerpo));
					//5
					spamData.add(new TextValue(handles[i]));
					//6
					spamData.add(new LongValue(5L));
					//7 Proveedor del email.
					if(mapProviders.containsKey(titles[i].substring(7,15))){
						// Characters 7 to 14 of the subject pick the provider; with no match
						// LongValue 0 is stored.
						spamData.add(((LongValue)mapProviders.get(titles[i].substring(7,15))));
					}
					else{
						spamData.add(new LongValue(0L));
					}

					//Parsear.
					String result="";

					// The summary depends on the body's first eight characters; for the first two
					// kinds it adds the trimmed characters 81 to 90 of the third line after the
					// translated label. Other bodies leave it empty.
					if(cuerpo.startsWith("INENVIO ")) {
						String lineas[]=cuerpo.replace("\r","").split("\n");
						if(lineas.length>2) {
							String fecha=lineas[2].substring(81,91).trim();
							result=Messages.get("entrada")+" "+fecha;
						}
					}
					else if(cuerpo.startsWith("INFACTUL")) {
						String lineas[]=cuerpo.replace("\r","").split("\n");
						if(lineas.length>2) {
							String fecha=lineas[2].substring(81,91).trim();
							result=Messages.get("factura")+" "+fecha;
						}
					}
					else if(cuerpo.startsWith("INLIBROS")) {
						result=Messages.get("libros");
					}
					else if(cuerpo.startsWith("INCAMPRE")) {
						result=Messages.get("cambiosDePrecios");
					}
					else if(cuerpo.startsWith("INENTPAP")) {
						result=Messages.get("entradaDePapeleria");
					}
					else if(cuerpo.startsWith("INESTADO")) {
						result=Messages.get("cambioDeEstado");
					}

					spamData.add(new TextValue(result));

					session.insert(emailTable,spamColumns,spamData,false);

					if(dialog!=null) {
						dialog.step();
						if(dialog.isCancelled())return;
					}
				}

				// The inbox is closed with expunge off, matching its read-only open.
				inbox.close(false);
				store.close();

				if(dialog!=null) {
					dialog.advance(0);
					dialog.reset();
				}
			}
			catch(Exception ex) {
				// Any failure for this account is shown as a generic error and printed; the loop
				// moves on to the next account.
				if(messageSink!=null)messageSink.show(Messages.get("error")+": "+Messages.get("compruebaLaConsola"));
				ex.printStackTrace();
			}
		}
		storage.close();
	}

	//Registra un email recibido: incidencia, nota interna, evento y documentos adjuntos.

	private static void processReceivedEmail(DatabaseSession session,FileStorage storage,Value emailSender,Vector emails,String emailTitle,int result,String text,LongValue archive,Vector attachments) {
		// Records one received message by action: 1 only writes an event, 2 writes an incident
		// stamped in column 13 with the current time, 3 an incident without the stamp. 2 and 3
		// also link the incident to the account and add an internal note. An event and one
		// document per attachment follow in every case.
		EmailServers emailServers=(EmailServers)session.sessionHelper.getModelConnection(108);
		PersonaTable personaTable=(PersonaTable)session.sessionHelper.getModelConnection(57);
		IncidentModule incidentModule=(IncidentModule)session.sessionHelper.getModelConnection(84);
		UnionIncidencias incidentsUnion=UnionIncidencias.findFor(emailServers);
		InternalIncidentNoteTable internalNotes=(InternalIncidentNoteTable)session.sessionHelper.getModelConnection(147);
		EventTable eventTable=(EventTable)session.sessionHelper.getModelConnection(9);
		DocumentEntity documentTable=(DocumentEntity)session.sessionHelper.getModelConnection(70);
		UnionDocumentos documentsUnion=UnionDocumentos.findFor(incidentModule);

		// Out-of-range actions fall back to 3, so 0 or 7 become 3.
		if(result<1 || result>3)result=3;

		// emails holds the account name at 0 and the sender at 1, as fetchAndStoreMail builds it;
		// here receptor is the sender and remitente the account.
		String receptor=(String)emails.elementAt(1);
		String remitente=(String)emails.elementAt(0);

		LongValue receptorAgent=null;
		LongValue persona=null;
		String contact="";

		// All persons with that address are scanned; each overwrites the result and the scan stops
		// at the first whose column 41 is false, so such a row wins and otherwise the last row
		// stays. A column 23 above 0 replaces the key as the assigned agent.
		if(!receptor.trim().isEmpty()) {
			//Seleccionar el código de persona para ese email.
			Vector conditions=new Vector();
			conditions.add(new FilterNode(new FilterCondition(personaTable.getColumn(11)),new TextValue(receptor)));

			Vector columns=new Vector();
			columns.add(new FilterCondition(personaTable.getKeyColumn()));
			columns.add(new FilterCondition(personaTable.getColumn(0)));
			columns.add(new FilterCondition(personaTable.getColumn(41)));
			columns.add(new FilterCondition(personaTable.getColumn(23)));

			Vector agentesSistema=session.queryOrderedFull(personaTable,columns,conditions,0,null,null,false);
			for(int j=0;j<agentesSistema.size();j++) {
				receptorAgent=(LongValue)((Vector)agentesSistema.elementAt(j)).elementAt(0);
				persona=(LongValue)((Vector)agentesSistema.elementAt(j)).elementAt(0);
				if(((Long)((Value)((Vector)agentesSistema.elementAt(j)).elementAt(3)).getObject())>0) {
					receptorAgent=(LongValue)((Vector)agentesSistema.elementAt(j)).elementAt(3);
				}
				contact=((Value)((Vector)agentesSistema.elementAt(j)).elementAt(1)).asText();
				if(!((BooleanValue)((Vector)agentesSistema.elementAt(j)).elementAt(2)).getBoolean())break;
			}
		}

		//Insertar una incidencia, anotar y añadir el evento.

		LongValue incidenceLink;

		Vector insertColumns;
		Vector insertData;

		incidenceLink=new LongValue(0L);

		String extrafrom="";
		// More than two addresses means extra ones were found in the headers; the warning text is
		// added to the title and the event.
		if(emails.size()>2)extrafrom=" ("+Messages.get("advertenciaRemitente")+")";

		if(result!=1) {
			insertColumns=new Vector();
			insertData=new Vector();

			String emailTitle2=Messages.format("emailRecibidoDesde1",new String[] {receptor})+extrafrom+": "+emailTitle;
			// The title is cut to the column's maximum length before the insert.
			if(emailTitle2.length()>incidentModule.getColumn(2).getMaxLength()) {
				emailTitle2=emailTitle2.substring(0,incidentModule.getColumn(2).getMaxLength());
			}

			insertColumns.add(incidentModule.getColumn(2));
			insertData.add(new TextValue(emailTitle2));
			insertColumns.add(incidentModule.getColumn(5));
			insertData.add(new LongValue(5L));
			insertColumns.add(incidentModule.getColumn(6));
			insertData.add(new BooleanValue(true));
			insertColumns.add(incidentModule.getColumn(0));
			insertData.add(session.serverAgent);
			insertColumns.add(incidentModule.getColumn(3));
			// emailSender is config.installation from fetchAndStoreMail, stored in both columns 3
			// and 15.
			insertData.add(emailSender);
			insertColumns.add(incidentModule.getColumn(15));
			insertData.add(emailSender);

			if(receptorAgent!=null) {
				insertColumns.add(incidentModule.getColumn(1));
				insertData.add(receptorAgent);
			}
			if(persona!=null) {
				insertColumns.add(incidentModule.getColumn(20));
				insertData.add(persona);
			}
			if(result==2) {
				insertColumns.add(incidentModule.getColumn(13));
				insertData.add(new DateTime(true));
			}

			// The new incident key is used for the account link, the note, the event and the
			// documents.
			incidenceLink=session.insert(incidentModule,insertColumns,insertData,true);

			//Enlazar la incidencia con la cuenta de correo.

			insertColumns=new Vector();
			insertData=new Vector();

			insertColumns.add(incidentsUnion.getColumn(0));
			insertColumns.add(incidentsUnion.getColumn(1));
			insertData.add(incidenceLink);
			insertData.add(archive);

			session.insert(((Field)insertColumns.firstElement()).getOwner(),insertColumns,insertData,false);

			//Añadir la nota interna con el texto del mensaje.

			insertColumns=new Vector();
			insertData=new Vector();

			insertColumns.add(internalNotes.getColumn(0));
			insertData.add(incidenceLink);
			insertColumns.add(internalNotes.getColumn(2));
			insertData.add(session.serverAgent);
			insertColumns.add(internalNotes.getColumn(3));

			String nl="\n";
			// Line breaks follow the body type: <br/> when TextUtils.isHtml says the text is HTML,
			// newlines otherwise.
			if(TextUtils.isHtml(text))nl="<br/>";

			StringBuilder builder=new StringBuilder();
			if(emails.size()>2) {
				builder=new StringBuilder(Messages.get("emailsInvolucrados")+": ");
				for(int j=2;j<emails.size();j++)builder.append(" ").append((String)emails.elementAt(j));
				builder.append(nl);
			}
			// Note text: where it arrived and from whom, the extra addresses when present, the
			// subject, a blank line and the message text.
			insertData.add(new TextValue(Messages.format("emailRecibidoEn1Desde2",new String[] {remitente,receptor+": "+contact})+nl+
					builder+Messages.get("asunto")+": "+emailTitle+nl+nl+text));

			session.insert(internalNotes,insertColumns,insertData,false);
		}

		//Añadir el evento.

		Vector insertColumns3=new Vector();
		Vector insertData3=new Vector();
		insertColumns3.add(eventTable.getColumn(0));
		insertData3.add(session.serverAgent);
		insertColumns3.add(eventTable.getColumn(3));
		insertData3.add(new IntValue(1));
		insertColumns3.add(eventTable.getColumn(2));
		// The event is written for every action; with action 1 its incident link is the initial
		// LongValue 0.
		insertData3.add(new TextValue(Messages.format("emailRecibidoEn1Desde2",new String[] {remitente,receptor+": "+contact})+extrafrom));
		insertColumns3.add(eventTable.getColumn(4));
		insertData3.add(incidenceLink);

		session.insert(eventTable,insertColumns3,insertData3,false);

		for(CalculationResult attachment:(Vector<CalculationResult>)attachments) {
			//Subir el adjunto al almacenamiento.

			String uri=storage.readText((File)attachment.getSecond());

			//Documentos.

			Vector insertColumns2=new Vector();
			Vector insertData2=new Vector();
			// Each attachment is uploaded through storage.readText, and the returned text becomes
			// the document's column 10; column 11 holds the file name and column 0 "title: name".
			insertColumns2.add(documentTable.getColumn(0));
			insertColumns2.add(documentTable.getColumn(11));
			insertColumns2.add(documentTable.getColumn(10));
			insertData2.add(new TextValue(emailTitle+": "+(String)attachment.getFirst()));
			insertData2.add(new TextValue((String)attachment.getFirst()));
			insertData2.add(new TextValue(uri));

			// Documents are linked to the incident through UnionDocumentos only when one was
			// created; otherwise they are stored unlinked.
			if(!incidenceLink.isEmpty()) {
				LongValue documentLink=session.insert(documentTable,insertColumns2,insertData2,true);

				Vector alertFileColumns=new Vector();
				alertFileColumns.add(documentsUnion.getColumn(0));
				alertFileColumns.add(documentsUnion.getColumn(1));

				Vector alertFileData=new Vector();
				alertFileData.add(documentLink);
				alertFileData.add(incidenceLink);

				session.insert(documentsUnion,alertFileColumns,alertFileData,false);
			}
			else{
				session.insert(documentTable,insertColumns2,insertData2,false);
			}
		}
	}

	//Elegir un modelo de email y cargarlo.

	public void loadTemplate() {
		// A cancelled search leaves the composer unchanged.
		ReferenceValue template=AccountSearch.search((CatalogBase)EmailModels.getInstance());
		if(template!=null) {
			loadModel(template.getKey());
		}
	}

	/**
	 * Puts the model's subject (column 1) in the subject field and its HTML (column 2, a storage
	 * key fetched as key plus ".html") in the editor, then turns stored images into local files. A
	 * missing file or unreadable text leaves the body as it was but the subject already replaced.
	 */
	private void loadModel(LongValue modelo) {
		Vector columns=new Vector();
		columns.add(new FilterCondition(EmailModels.getInstance().getColumn(1)));
		columns.add(new FilterCondition(EmailModels.getInstance().getColumn(2)));

		Vector datos=DatabaseSession.getInstance().queryByAgent(EmailModels.getInstance(),columns,modelo);
		if(datos!=null) {
			form.subjectField.setText(((Value)datos.elementAt(0)).asText());

			String archivo=((Value)datos.elementAt(1)).asText();
			File existente=FileStorage.fetchFile(archivo,archivo+".html");

			if(existente!=null) {
				String str=FileDialogs.readTextDefault(existente);
				if(str!=null) {
					form.setContent(str);
					reloadImages();
				}
			}
		}
	}

	public void saveTemplate() {
		//Guarda el email actual en un modelo elegido: borra del almacenamiento el cuerpo anterior y sus imagenes y sube el nuevo.

		ReferenceValue emailModel=AccountSearch.search((CatalogBase)EmailModels.getInstance());
		// Old content goes first: every img in the stored body whose src uses the einube scheme
		// has its storage key, the URI authority, deleted, then the old body itself; a parse error
		// only skips the image cleanup.
		if(emailModel!=null) {
			Vector columns=new Vector();
			columns.add(new FilterCondition(EmailModels.getInstance().getColumn(2)));
			Vector datos=DatabaseSession.getInstance().queryByAgent(EmailModels.getInstance(),columns,emailModel.getKey());
			if(datos!=null) {
				String archivo=((Value)datos.elementAt(0)).asText();
				File existente=FileStorage.fetchFile(archivo,archivo+".html");

				if(existente!=null) {
					String str=FileDialogs.readTextDefault(existente);
					if(str!=null) {
						try {
							Document doc;
							// The body is parsed with the NekoHTML DOMParser, which accepts loose
							// HTML, and the img elements are read from the resulting DOM.
							DOMParser parser=new DOMParser();
							parser.parse(new InputSource(new StringReader(str)));
							doc=parser.getDocument();
							NodeList list=doc.getElementsByTagName("img");
							for (int index=0;index<list.getLength();index++) {
								NamedNodeMap atts=list.item(index).getAttributes();
								String nameValue=null;
								Node node=null;
								for(int i=0;i<atts.getLength();i++) {
									Node current=atts.item(i);
									if(current.getNodeName().equals("src")) {
										nameValue=current.getNodeValue();
										node=current;
									}
								}
								if(nameValue!=null && node!=null) {
									// Backslashes become slashes before the src is parsed as a
									// URI.
									URI uri=new URI(nameValue.replace("\\","/"));
									if(uri.getScheme()!=null && uri.getScheme().equals("einube")) {
										FileStorage.deleteFile(uri.getAuthority());
									}
								}
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						// The old body file is deleted even when the image cleanup failed.
						FileStorage.deleteFile(archivo);
					}
				}
			}

			//Subir las imagenes locales al almacenamiento y enlazarlas.

			reloadImages();

			try {
				String mensaje=form.getContent();
				String msgl=mensaje.toLowerCase();
				int pos=msgl.indexOf("<img");
				while(pos>-1) {
					int fin=msgl.indexOf(">",pos);
					int urlPos=msgl.indexOf(" src=",pos);

					if(urlPos<fin) {
						char separador=mensaje.charAt(urlPos+5);
						int barraAngular=mensaje.indexOf(separador,urlPos+6);
						if(barraAngular>-1 && barraAngular<fin) {
							String url=mensaje.substring(urlPos+6,barraAngular);
							URI uri=new URI(TextUtils.escapeUri(url.replace("\\","/")));
							File f=null;
							try{
								f=new File(uri.getPath());
								if(!f.exists())f=null;
							}
							catch(Exception ex) {}
							if(f!=null) {
								mensaje=mensaje.substring(0,urlPos+6)+"einube://"+FileStorage.readFileText(f)+mensaje.substring(barraAngular);
								msgl=mensaje.toLowerCase();
							}
						}
					}
					pos=msgl.indexOf("<img",pos+4);
				}

				// The rewritten HTML is saved to a temp file and uploaded, and the model's subject
				// and body key (columns 1 and 2) are updated; any error shows the generic error
				// dialog.
				File f=FileDialogs.createTempExportable("email_",".html",new TextValue(mensaje));
				String fileName=FileStorage.readFileText(f);

				columns=new Vector();
				columns.add(EmailModels.getInstance().getColumn(1));
				columns.add(EmailModels.getInstance().getColumn(2));

				Vector insertData=new Vector();
				insertData.add(new TextValue(form.subjectField.getText()));
				insertData.add(new TextValue(fileName));

				DatabaseSession.getInstance().updateLinks(EmailModels.getInstance(),emailModel.getKey(),columns,insertData);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Dialogs.showError(Messages.get("errorEnElEnvio"));
			}
		}
	}

	//Pide el email y la clave de la cuenta y lanza la autoconfiguración.

	public static void autoConfig(LongValue accountCode,ActionListener refresh) {
		// Pre-fills the dialog from the stored account. After confirmation and an address check,
		// AutoConfigTask runs on its own thread with the progress dialog already shown, and
		// refresh is passed on for when it ends.
		MailConfig config=new MailConfig(accountCode);

		TranslatableTextField usrfield=new TranslatableTextField(new FilterCondition(EmailServers.getInstance().getColumn(0)));
		NumberEditor pswfield=new NumberEditor(new FilterCondition(EmailServers.getInstance().getColumn(4)),ThemeManager.bodyFont,ThemeManager.borderWidth,ThemeManager.toolbarHeight);

		// The address field shows config.name; the password field takes config.login when not
		// empty, else config.password.
		usrfield.setValue2(new TextValue(config.name));

		if(!config.login.isEmpty()) {
			pswfield.setValue2(new TextValue(config.login));
		}
		else {
			pswfield.setValue2(new TextValue(config.password));
		}

		WatermarkedPanel dialogPanel=new AccountDialog(usrfield,pswfield);

		dialogPanel.setLayout2(new GridBagLayout());

		dialogPanel.addChild(new HelpLabel(Messages.get("email")),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		dialogPanel.addChild(usrfield.getInput(),new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		dialogPanel.addChild(new HelpLabel(Messages.get("clave")),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		dialogPanel.addChild(pswfield.getFontComponent(),new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));

		// Only a result of 0 goes on, and an address EmailValidator rejects stops before any
		// lookup.
		if(Dialogs.confirmPanel(dialogPanel,"AutoConfig")==0) {
			if(!EmailValidator.isValid(usrfield.getValue2())) {
				Dialogs.showError(Messages.get("noPareceUnEmailCorrecto"));
				return;
			}

			// The progress dialog is shown here; AutoConfigTask closes it when it finishes.
			ProgressDialog dialog=new ProgressDialog("Autoconfig",false,false);
			dialog.show();

			(new AutoConfigTask("Autoconfig",usrfield,pswfield,accountCode,refresh,dialog)).start();
		}
	}

	/** The mail account record's AutoConfig action (views/MailConfigPanel): autoConfig. */
	public static void showAccountDialog(LongValue accountCode,ActionListener refresh) {
		autoConfig(accountCode,refresh);
	}

	/** The mail account record's test action (views/MailConfigPanel): testAccount. */
	public static void showConnectionTest(LongValue server) {
		testAccount(server);
	}

	/** The scheduled job that sends the stored e-mails (sync2/SyncJobs, job type 1): sendScheduledTask. */
	public static void sendStoredEmails(DatabaseSession session,FileStorage storage,LongValue userAgent,MessageSink messageSink) {
		sendScheduledTask(session,storage,userAgent,messageSink);
	}

	//Prueba el envio SMTP, la recepción POP3 y el registro SPF de la cuenta.

	public static void testAccount(LongValue server) {
		// The three checks run one after another on the calling thread before the panel is built,
		// so the panel appears only once SMTP, POP3 and the DNS lookup have all finished or
		// failed.
		MailConfig config=new MailConfig(server);
		boolean smtpOk=sendTestMessage(config);
		boolean popOk=testPop3(config);
		boolean spfOk=hasSpfRecord(config);

		WatermarkedPanel panel=new WatermarkedPanel();
		StatusIcon smtpStatusIcon=new StatusIcon(ThemeManager.toolbarHeight);
		smtpStatusIcon.setStatus(smtpOk);
		StatusIcon popStatusIcon=new StatusIcon(ThemeManager.toolbarHeight);
		popStatusIcon.setStatus(popOk);
		StatusIcon spfStatusIcon=new StatusIcon(ThemeManager.toolbarHeight);
		spfStatusIcon.setStatus(spfOk);

		panel.setLayout2(new GridBagLayout());
		panel.addChild(new HelpLabel("SMTP ("+Messages.get("enviar")+")"),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(smtpStatusIcon,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(new HelpLabel("POP3 ("+Messages.get("recibir")+")"),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(popStatusIcon,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(new HelpLabel("DNS SPF"),new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(spfStatusIcon,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));

		Dialogs.showPanel(panel,Messages.get("probar"));		
	}

	/**
	 * Tries a TCP connection with a one-second timeout; the result is whether the socket ended up
	 * connected, and the socket is closed in every case. Connection errors give false.
	 */
	private static boolean isPortOpen(final String ip,final int port) {
		Socket s=null;
		boolean result=false;

		try {
			s=new Socket();
			s.setReuseAddress(true);
			SocketAddress sa=new InetSocketAddress(ip,port);
			s.connect(sa, 1000);
		}
		catch(IOException e) {}
		finally{
			if (s != null) {
				if (s.isConnected())result=true;
				try {
					s.close();
				}
				catch(IOException e) {}
			}
		}
		return result;
	}

	//Lee la configuración publicada para el dominio del email (Thunderbird o el propio dominio).

	private static boolean autoConfigure(MailConfig config,boolean thunderbird) {
		// Reads an autoconfig XML for the address's domain, from the directory in
		// g4100.autoconfigDirectory or the domain's own server in g4100.autoconfigServer, each
		// with a default. True as soon as the document parses, whether or not it held a pop3 or
		// smtp entry; false on any error or when the address has no "@".
		String tokens[]=config.name.split("@");
		if(tokens.length>1) {
			String str="";
			if(thunderbird)str=System.getProperty("g4100.autoconfigDirectory","https://autoconfig.thunderbird.net")+"/v1.1/"+tokens[1];
			else str=System.getProperty("g4100.autoconfigServer","http://autoconfig."+tokens[1])+"/mail/config-v1.1.xml?emailaddress="+config.name;
			try {
				DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
				// With disallow-doctype-decl set, any document carrying a DOCTYPE fails to parse
				// and the method returns false.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
				DocumentBuilder db=dbf.newDocumentBuilder();

				Document doc=db.parse(str);

				NodeList servers=doc.getElementsByTagName("incomingServer");

				//Buscamos el servidor POP3.

				for(int i=0;i<servers.getLength();i++) {
					// When several pop3 entries exist, each later one overwrites the earlier.
					Node node=servers.item(i);
					if(node.getNodeType()==Node.ELEMENT_NODE) {
						Element element=(Element)node;
						if(element.getAttribute("type").equals("pop3")) {
							config.pop3Host=element.getElementsByTagName("hostname").item(0).getTextContent();
							config.pop3Port=Integer.valueOf(element.getElementsByTagName("port").item(0).getTextContent());
							// socketType "plain" clears both flags, "ssl" sets SSL, and any other
							// value, such as STARTTLS, sets TLS.
							switch(element.getElementsByTagName("socketType").item(0).getTextContent().toLowerCase()) {
							case "plain":
								config.pop3Tls=false;
								config.pop3Ssl=false;
								break;
							case "ssl":
								config.pop3Tls=false;
								config.pop3Ssl=true;
								break;
							default:
								config.pop3Tls=true;
								config.pop3Ssl=false;
								break;
							}
							String username=element.getElementsByTagName("username").item(0).getTextContent();
							// Placeholders are expanded from the address: for local@domain,
							// %EMAILLOCALPART% gives local, %EMAILADDRESS% local@domain and
							// %EMAILDOMAIN% domain; any other value is used as written.
							switch(username) {
							case "%EMAILLOCALPART%":
								config.mailUser=tokens[0];
								break;
							case "%EMAILADDRESS%":
								config.mailUser=tokens[0]+"@"+tokens[1];
								break;
							case "%EMAILDOMAIN%":
								config.mailUser=tokens[1];
								break;
							default:
								config.mailUser=username;
								break;
							}
						}
					}
				}

				servers=doc.getElementsByTagName("outgoingServer");

				//Buscamos el servidor SMTP.

				for(int i=0;i<servers.getLength();i++) {
					Node node=servers.item(i);
					if(node.getNodeType()==Node.ELEMENT_NODE) {
						Element element=(Element)node;

						if(element.getAttribute("type").equals("smtp")) {
							config.smtpHost=element.getElementsByTagName("hostname").item(0).getTextContent();
							config.smtpPort=Integer.valueOf(element.getElementsByTagName("port").item(0).getTextContent());
							switch(element.getElementsByTagName("socketType").item(0).getTextContent().toLowerCase()) {
							case "plain":
								config.smtpTls=false;
								config.smtpSsl=false;
								break;
							case "ssl":
								config.smtpTls=false;
								config.smtpSsl=true;
								break;
							default:
								config.smtpTls=true;
								config.smtpSsl=false;
								break;
							}
							// SMTP authentication is always switched on, and the expanded username
							// goes to config.description, which AutoConfigTask stores in column 3.
							config.smtpAuth=true;
							String username=element.getElementsByTagName("username").item(0).getTextContent();
							switch(username) {
							case "%EMAILLOCALPART%":
								config.description=tokens[0];
								break;
							case "%EMAILADDRESS%":
								config.description=tokens[0]+"@"+tokens[1];
								break;
							case "%EMAILDOMAIN%":
								config.description=tokens[1];
								break;
							default:
								config.description=username;
								break;
							}
						}
					}
				}

				return true;
			}
			catch(Exception ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Loads the account and reports whether a test message could be sent with it.
	 */
	public static boolean testSmtp(LongValue serverCode) {
		return sendTestMessage(new MailConfig(serverCode));
	}

	/**
	 * Sends a short HTML test message from the account address to a fixed test recipient; true
	 * only when Transport.send returns without an exception.
	 */
	private static boolean sendTestMessage(MailConfig config) {
		try {
			//El primer paso es cargar los variables que se necesitan desde la cuenta de correo de envio.

			Properties properties=config.buildProperties();

			//Cargamos las clases necesarias para el envío y la autentificación.

			Session s=Session.getInstance(properties,new MailLoginAuthenticator(config));

			//Ahora tenemos una instancia de la clase MimeMessage y a continuación le vamos agregando todos los datos para el envío (emisor y receptor).

			MimeMessage message=new MimeMessage(s);

			// The sender is the bare account address, without the display name sendMessage adds.
			message.setFrom(new InternetAddress(config.name));
			message.setRecipient(Message.RecipientType.TO,new InternetAddress("pruebas@correo.example"));
			message.setContent("Prueba","text/html");

			//Con transport enviamos el objeto message generado anteriormente.

			Transport.send(message);

			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens and closes a POP3 connection with the account's user and password; true only when
	 * connect succeeds.
	 */
	private static boolean testPop3(MailConfig config) {
		try {
			//El primer paso es cargar los variables que se necesitan desde la cuenta de correo de recepción.
			Properties props=config.buildProperties();
			Session sess=Session.getInstance(props);

			Store store=sess.getStore("pop3");
			store.connect(config.mailUser,config.password);
			store.close();
			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up TXT records for the domain after the "@"; a record counts only when its text begins
	 * with a double quote followed by v=spf1. No "@" gives false.
	 */
	private static boolean hasSpfRecord(MailConfig config) {
		String tokens[]=config.name.split("@");
		if(tokens.length>1) {
			ArrayList<String> list=(ArrayList<String>)DnsTxtLookup.lookupTxt(tokens[1]);
			for(String k:list) {
				if(k.startsWith("\"v=spf1")){
					return true;
				}
			}
		}
		return false;
	}

	//Devuelve el asunto y el cuerpo del modelo de email con las variables rellenas para el registro indicado.

	public static CalculationResult buildTemplate(LongValue modelo,LongValue persona) {
		//Seleccionar el modelo de email.
		Vector columns=new Vector();
		// Model columns 2, 3 and 1: body storage key, reference to the table whose record fills
		// the variables, and subject. The result is (subject, body), or two empty strings when the
		// model or its body file is not found.
		columns.add(new FilterCondition(EmailModels.getInstance().getColumn(2)));
		columns.add(new FilterCondition(EmailModels.getInstance().getColumn(3)));
		columns.add(new FilterCondition(EmailModels.getInstance().getColumn(1)));
		Vector datos=DatabaseSession.getInstance().queryByAgent(EmailModels.getInstance(),columns,modelo);
		if(datos!=null) {
			String archivo=((Value)datos.elementAt(0)).asText();
			File existente=FileStorage.fetchFile(archivo,archivo+".html");

			if(existente!=null) {
				// The model's table is resolved from the reference; when it is null the body keeps
				// its spans unfilled.
				Section modelSection=TableCatalog.findRecord(((ReferenceValue)datos.get(1)).getKey(),DatabaseSession.getInstance());

				String mensajeTotal="";

				String str=FileDialogs.readTextDefault(existente);
				if(str!=null) {
					// Body images are rewritten to local files before the variables are filled.
					mensajeTotal=embedImages(str,null);

					//Buscar todas las apariciones de <span de mensaje.

					if(modelSection!=null)mensajeTotal=fillTemplateVariables(mensajeTotal,modelSection,persona);
				}

				String asunto=((Value)datos.get(2)).asText();

				// Subject variables use {{column}}, turned into the body's span form; "Hola
				// {{nombre}}" becomes "Hola <span var='nombre'></span>" and then "Hola " plus that
				// record's nombre value.
				asunto=asunto.replace("{{","<span var='");

				asunto=asunto.replace("}}","'></span>");

				asunto=fillTemplateVariables(asunto,modelSection,persona);

				return new CalculationResult(asunto,mensajeTotal);
			}
		}
		return new CalculationResult("","");
	}

	//Sustituye cada <span var='columna'> por el valor de esa columna en el registro indicado.

	private static String fillTemplateVariables(String modelo,Section modelSection,LongValue persona) {
		// Collects each <span whose var= lies inside its opening tag, queries all named columns of
		// the record in one call and splices the values in.
		String mensajeTotal=modelo;
		try {
			String mensaje=mensajeTotal.toLowerCase();
			Vector tags=new Vector();
			Vector values=new Vector();
			int pos=mensaje.indexOf("<span");
			while(pos>-1) {
				int fin=mensaje.indexOf(">",pos);
				int colPos=mensaje.indexOf(" var=",pos);

				if(colPos>-1 && colPos<fin) {
					// The character after "var=" is the quote; the column name runs up to the next
					// same quote.
					char separador=mensajeTotal.charAt(colPos+5);
					int endcolPos=mensajeTotal.indexOf(separador,colPos+6);
					String colName=mensajeTotal.substring(colPos+6,endcolPos);

					tags.add(new FilterCondition(modelSection,new TextValue(colName)));

					// When the next "<" after the span opens a closing tag, the range runs through
					// that tag's ">", so <span var='x'></span> or <span var='x'>old</span> is
					// replaced whole; otherwise only the opening tag is replaced.
					int tMp1=mensaje.indexOf("<",pos+5);
					int tMp2=mensaje.indexOf("</",pos+5);
					if(tMp1==tMp2) {
						int endTag=mensaje.indexOf(">",tMp2);
						values.add(new Point(pos,endTag+1));
					}
					else{
						values.add(new Point(pos,fin+1));
					}
				}
				pos=mensaje.indexOf("<span",pos+5);
			}

			//Generar la consulta para luego reemplazarlo.

			if(!tags.isEmpty()) {
				Vector data=DatabaseSession.getInstance().queryByAgent(modelSection,tags,persona);

				if(data!=null) {
					// Replacing from the last span backwards keeps earlier offsets valid; value i
					// is taken to belong to span i in document order.
					for(int i=data.size()-1;i>=0;i--) {
						mensajeTotal=mensajeTotal.substring(0,((Point)values.get(i)).x)+((Value)data.get(i)).asText()+mensajeTotal.substring(((Point)values.get(i)).y);
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return mensajeTotal;
	}

	//Devuelve el html con las imagenes del almacenamiento como ficheros locales. Si se pasa el vector, guarda en la primera entrada
	//el html local y en las siguientes los ficheros de las imagenes encontradas.

	public static String embedImages(String body,Vector imagesfiles) {
		// Scans every <img with a src inside its tag. einube sources are fetched from storage as
		// key plus ".png" and replaced by the local file URI, or emptied when the fetch fails;
		// other sources stay and are only checked for a local file. With a list, each image adds
		// its File or null, and the temp HTML goes in at index 0 at the end. An error is printed
		// and the text rewritten so far is returned.
		String mensaje=body;
		try {
			String msgl=mensaje.toLowerCase();
			int pos=msgl.indexOf("<img");
			while(pos>-1) {
				int fin=msgl.indexOf(">",pos);
				int urlPos=msgl.indexOf(" src=",pos);

				if(urlPos<fin) {
					char separador=mensaje.charAt(urlPos+5);
					int barraAngular=mensaje.indexOf(separador,urlPos+6);
					if(barraAngular>-1 && barraAngular<fin) {
						String url=mensaje.substring(urlPos+6,barraAngular);
						URI uri=new URI(url.replace("\\","/"));
						if(uri.getScheme()!=null && uri.getScheme().equals("einube")) {
							File f=FileStorage.fetchFile(uri.getAuthority(),uri.getAuthority()+".png");
							if(f!=null) {
								mensaje=mensaje.substring(0,urlPos+6)+f.toURI().toString()+mensaje.substring(barraAngular);
								msgl=mensaje.toLowerCase();
								if(imagesfiles!=null)imagesfiles.add(f);
							}
							else{
								// A failed fetch leaves src='' and adds null to the list.
								mensaje=mensaje.substring(0,urlPos+6)+mensaje.substring(barraAngular);
								msgl=mensaje.toLowerCase();
								if(imagesfiles!=null)imagesfiles.add(null);
							}
						}
						else{
							File f=null;
							try {
								f=new File(uri.getPath());
								if(!f.exists())f=null;
							}
							catch(Exception ex) {
								f=null;
							}

							if(imagesfiles!=null)imagesfiles.add(f);
						}
					}
				}

				pos=msgl.indexOf("<img",pos+4);
			}

			// The temp HTML is written from the fully rewritten text, so its images point at the
			// local files.
			if(imagesfiles!=null)imagesfiles.insertElementAt(FileDialogs.createTempExportable("email_",".html",new TextValue(mensaje)),0);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return mensaje;
	}

	/**
	 * Sends the whole editor content to WritingAssistantClient and replaces it with the returned
	 * text.
	 */
	public void improveWriting() {
		String text=form.getContent();
		String resultado=WritingAssistantClient.improveWriting(text);
		form.setContent(resultado);
	}

	/**
	 * The AutoConfig form of a mail account (autoConfig): the address and password fields, with the
	 * address focused when the dialog opens.
	 */
	static class AccountDialog extends WatermarkedPanel {
		final TranslatableTextField addressField;
		final NumberEditor passwordField;

		AccountDialog(TranslatableTextField addressField,NumberEditor passwordField) {
			this.addressField=addressField;
			this.passwordField=passwordField;
		}

		@Override
		public void focus() {
			addressField.focus();
		}
	}

	/**
	 * Works out the servers of a mail account from its address (autoConfig) and stores them in the
	 * account's record. The domain's own autoconfig file is read first, then the Thunderbird ISPDB;
	 * when neither answers, the usual host names of the domain are probed on the usual ports. The
	 * password given is kept for SMTP and POP3. At the end the progress dialog closes, the record
	 * view refreshes and the account is tested (testAccount shows SMTP, POP3 and SPF).
	 */
	static class AutoConfigTask extends Thread {
		final TranslatableTextField addressField;
		final NumberEditor passwordField;
		final LongValue account;
		final ActionListener refresh;
		final ProgressDialog dialog;

		AutoConfigTask(String name,TranslatableTextField addressField,NumberEditor passwordField,LongValue account,ActionListener refresh,ProgressDialog dialog) {
			super(name);
			this.addressField=addressField;
			this.passwordField=passwordField;
			this.account=account;
			this.refresh=refresh;
			this.dialog=dialog;
		}

		@Override
		public void run() {
			// MailConfig is built from the typed address alone; the sources are tried in order and
			// the first that returns true stops the chain, since || short-circuits.
			String address=addressField.getValue2().asText().trim();
			MailConfig config=new MailConfig(address,address);
			boolean found=autoConfigure(config,false) || autoConfigure(config,true) || probeServers(config);
			if(found) {
				// The typed password serves as both SMTP login and POP3 password.
				String password=passwordField.getValue2().asText();
				config.login=password;
				config.password=password;
				// Columns 0 to 12, 15 and 16 are written in one update; columns 13 and 14 keep
				// their values.
				EmailServers servers=EmailServers.getInstance();
				Vector columns=new Vector();
				Vector values=new Vector();
				columns.add(servers.getColumn(0)); values.add(new TextValue(config.name));
				columns.add(servers.getColumn(1)); values.add(new TextValue(config.smtpHost));
				columns.add(servers.getColumn(2)); values.add(new IntValue(config.smtpPort));
				columns.add(servers.getColumn(3)); values.add(new TextValue(config.description));
				columns.add(servers.getColumn(4)); values.add(new TextValue(config.login));
				columns.add(servers.getColumn(5)); values.add(new BooleanValue(config.smtpAuth));
				columns.add(servers.getColumn(6)); values.add(new BooleanValue(config.smtpTls));
				columns.add(servers.getColumn(7)); values.add(new TextValue(config.pop3Host));
				columns.add(servers.getColumn(8)); values.add(new IntValue(config.pop3Port));
				columns.add(servers.getColumn(9)); values.add(new TextValue(config.mailUser));
				columns.add(servers.getColumn(10)); values.add(new TextValue(config.password));
				columns.add(servers.getColumn(11)); values.add(new BooleanValue(config.pop3Tls));
				columns.add(servers.getColumn(12)); values.add(new BooleanValue(config.pop3Ssl));
				columns.add(servers.getColumn(15)); values.add(new TextValue(config.email));
				columns.add(servers.getColumn(16)); values.add(new BooleanValue(config.smtpSsl));
				DatabaseSession.getInstance().updateLinks(servers,account,columns,values);
			}
			// The dialog closes and refresh runs, with a null event, on this worker thread before
			// the test; a found configuration shows the test panel, otherwise an error.
			dialog.close();
			if(refresh!=null)refresh.actionPerformed(null);
			if(found)testAccount(account);
			else Dialogs.showError(Messages.format("configuracion1Erronea",new String[]{"AutoConfig"}));
		}

		/**
		 * Fills the servers from the domain's usual host names: SMTP on 465 (SSL) or 587 (TLS),
		 * POP3 on 995 (SSL) or 110 (TLS), the whole address as user name. False when no SMTP port
		 * answers.
		 */
		static boolean probeServers(MailConfig config) {
			// Example for domain d: smtp.d is tried on 465 then 587, then mail.d the same way, and
			// the first host with an open port is kept. The POP3 loop does the same over pop.d,
			// pop3.d and mail.d and does not affect the result.
			String tokens[]=config.name.split("@");
			if(tokens.length<2)return false;
			String domain=tokens[1];
			for(String host:new String[] {"smtp."+domain,"mail."+domain}) {
				if(isPortOpen(host,465)) {
					config.smtpHost=host; config.smtpPort=465; config.smtpSsl=true; config.smtpTls=false;
				}
				else if(isPortOpen(host,587)) {
					config.smtpHost=host; config.smtpPort=587; config.smtpSsl=false; config.smtpTls=true;
				}
				else continue;
				config.smtpAuth=true;
				config.description=config.name;
				break;
			}
			for(String host:new String[] {"pop."+domain,"pop3."+domain,"mail."+domain}) {
				if(isPortOpen(host,995)) {
					config.pop3Host=host; config.pop3Port=995; config.pop3Ssl=true; config.pop3Tls=false;
				}
				else if(isPortOpen(host,110)) {
					config.pop3Host=host; config.pop3Port=110; config.pop3Ssl=false; config.pop3Tls=true;
				}
				else continue;
				config.mailUser=config.name;
				break;
			}
			return config.smtpHost!=null;
		}
	}
}
