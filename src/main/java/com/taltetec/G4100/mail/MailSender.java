package com.taltetec.G4100.mail;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.EmailComposerPanel;
import com.taltetec.G4100.util.FileEntry;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.Vector;

/**
 * The thread that sends the message of an email composer (its send button). It reads the chosen
 * account, the recipients, the subject, the html body and the attachments from the form. A
 * separate send mails each address of the "to" field on its own through EmailComposer.sendMessage,
 * which also stores it as a scheduled task when the task panel asks for one; otherwise one message
 * goes to all the "to" addresses with the CC and BCC ones, through the account's SMTP server. "Send
 * a copy" adds the account's own address as a BCC. Addresses are separated by ";" or ",", as
 * addToRecipient writes them.
 */
class MailSender extends Thread {

	/** The composer whose form is sent. */
	final EmailComposer owner;

	MailSender(EmailComposer owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		EmailComposerPanel form = owner.form;
		int index = form.recipientsField.getSelectedIndex();
		if (index < 0 || index >= owner.accounts.size()) {
			owner.progressDialog.close();
			return;
		}
		LongValue server = (LongValue) ((Vector) owner.accounts.elementAt(index)).elementAt(0);
		Vector to = split(form.toField.getText());
		Vector cc = split(form.ccField.getText());
		Vector bcc = split(form.bccField.getText());
		String subject = form.subjectField.getText();
		String body = form.getContent();
		Vector attachments = form.attachmentList.getFiles();
		owner.progressDialog.showDialog();
		try {
			if (to.isEmpty()) {
				Dialogs.showError(Messages.get("errorEnElEnvio"));
			} else if (form.separateSendToggle.isSelected()) {
				owner.progressDialog.setMaximum(to.size());
				for (String address : (Vector<String>) to) {
					EmailComposer.sendMessage(DatabaseSession.getInstance(), address, subject, body, attachments, null, true, server, null, form.taskPanel);
					owner.progressDialog.reset();
				}
			} else {
				MailConfig config = new MailConfig(server);
				if (form.sendCopyToggle.isSelected()) {
					bcc.add(config.name);
				}
				sendJoint(config, to, cc, bcc, subject, body, attachments);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Dialogs.showError(Messages.get("errorEnElEnvio"));
		} finally {
			owner.progressDialog.close();
		}
	}

	/**
	 * One message to every address: the html body with its local images inline (by Content-ID, as
	 * EmailComposer.sendMessage does) and the attachments after it.
	 */
	void sendJoint(MailConfig config, Vector to, Vector cc, Vector bcc, String subject, String body, Vector attachments) throws Exception {
		Session session = Session.getInstance(config.buildProperties(), new MailAuthenticator(this, config));
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(config.name, config.email));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", (Vector<String>) to)));
		if (!cc.isEmpty()) {
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(String.join(",", (Vector<String>) cc)));
		}
		if (!bcc.isEmpty()) {
			message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(String.join(",", (Vector<String>) bcc)));
		}
		message.setSubject(subject);

		// embedImages puts the html file first and then one entry per <img>, null where no local
		// file stands; each image with a file becomes an inline part and its src a cid: reference.
		Vector images = new Vector();
		String html = EmailComposer.embedImages(body, images);
		Multipart multipart = new MimeMultipart();
		Vector inline = new Vector();
		String lower = html.toLowerCase();
		int pos = lower.indexOf("<img");
		int image = 1;
		while (pos > -1) {
			int end = lower.indexOf(">", pos);
			int src = lower.indexOf(" src=", pos);
			if (src > -1 && src < end) {
				char quote = html.charAt(src + 5);
				int close = html.indexOf(quote, src + 6);
				if (close > -1 && close < end && image < images.size() && images.elementAt(image) != null) {
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(new FileDataSource((File) images.elementAt(image))));
					part.addHeader("Content-ID", "<the-img-" + image + ">");
					part.setDisposition("inline");
					inline.add(part);
					html = html.substring(0, src + 6) + "cid:the-img-" + image + html.substring(close);
					lower = html.toLowerCase();
				}
				image++;
			}
			pos = lower.indexOf("<img", pos + 4);
		}
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(html, "text/html; charset=Cp1252");
		multipart.addBodyPart(text);
		for (Object part : inline) {
			multipart.addBodyPart((MimeBodyPart) part);
		}
		for (FileEntry entry : (Vector<FileEntry>) attachments) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(entry.file);
			part.setFileName(entry.name);
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);
		Transport.send(message);
		owner.progressDialog.reset();
	}

	/** The addresses of a recipients field, separated by ";" or ",", blanks left out. */
	static Vector split(String text) {
		Vector addresses = new Vector();
		if (text != null) {
			for (String address : text.split("[;,]")) {
				if (!address.trim().isEmpty()) {
					addresses.add(address.trim());
				}
			}
		}
		return addresses;
	}
}
