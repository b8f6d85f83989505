/*
 * Holds one mail account's POP3 and SMTP settings and turns them into mail session properties. An
 * account is built either from just a name and address, or from the section 108 row that
 * queryByAgent returns for a company. buildProperties then reads the stored fields into the
 * property keys.
 */
package com.taltetec.G4100.mail;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Properties;
import java.util.Vector;

class MailConfig {

    String pop3Host;
    int pop3Port;
    boolean pop3Tls;
    boolean pop3Ssl;

    String smtpHost;
    int smtpPort;
    boolean smtpTls;
    boolean smtpAuth;
    boolean smtpSsl;

    String    name;
    String    description;
    String    login;
    String    password;
    String    mailUser;
    String    email;
    LongValue installation;
    LongValue empresa;

    /**
     * Minimal account from a name and address: login defaults to the address, hosts stay null,
     * ports stay 0 and every flag stays false.
     */
    public MailConfig(String name, String email) {
        this.name = name;
        this.email = email;
        this.login = email;
    }

    /**
     * Reads the company's account through the program's own session.
     */
    public MailConfig(LongValue empresa) {
        this(empresa, DatabaseSession.getInstance());
    }
    /**
     * queryByAgent returns values in the same order as the conditions: items 0 to 9, then 15 (the
     * name), 11 and 12, then 16, 10 (the POP3 password) and 14. Reordering the conditions shifts
     * every index read below.
     */
    public MailConfig(LongValue empresa, DatabaseSession database) {
        Section section = database.sessionHelper.getSection(108);
        Vector conditions = new Vector();
        conditions.add(new FilterCondition(section.getItem(0)));
        conditions.add(new FilterCondition(section.getItem(1)));
        conditions.add(new FilterCondition(section.getItem(2)));
        conditions.add(new FilterCondition(section.getItem(3)));
        conditions.add(new FilterCondition(section.getItem(4)));
        conditions.add(new FilterCondition(section.getItem(5)));
        conditions.add(new FilterCondition(section.getItem(6)));
        conditions.add(new FilterCondition(section.getItem(7)));
        conditions.add(new FilterCondition(section.getItem(8)));
        conditions.add(new FilterCondition(section.getItem(9)));
        conditions.add(new FilterCondition(section.getItem(15)));
        conditions.add(new FilterCondition(section.getItem(11)));
        conditions.add(new FilterCondition(section.getItem(12)));
        conditions.add(new FilterCondition(section.getItem(16)));
        conditions.add(new FilterCondition(section.getItem(10)));
        conditions.add(new FilterCondition(section.getItem(14)));

        Vector values = database.queryByAgent(section, conditions, empresa);

        // Text fields are trimmed. Indices 2 and 8 must hold an Integer, and 5, 6 and 11 to 13 a
        // Boolean, or the casts throw ClassCastException.
        this.name = ((Value)values.elementAt(0)).asText().trim();
        this.smtpHost = ((Value)values.elementAt(1)).asText().trim();
        this.smtpPort = ((Integer)((Value)values.elementAt(2)).getValue()).intValue();
        this.description = ((Value)values.elementAt(3)).asText().trim();
        this.login = ((Value)values.elementAt(4)).asText().trim();
        this.smtpAuth = ((Boolean)((Value)values.elementAt(5)).getValue()).booleanValue();
        this.smtpTls = ((Boolean)((Value)values.elementAt(6)).getValue()).booleanValue();
        this.pop3Host = ((Value)values.elementAt(7)).asText().trim();
        this.pop3Port = ((Integer)((Value)values.elementAt(8)).getValue()).intValue();
        this.mailUser = ((Value)values.elementAt(9)).asText().trim();
        // Index 10 holds item 15.
        this.email = ((Value)values.elementAt(10)).asText().trim();
        this.pop3Tls = ((Boolean)((Value)values.elementAt(11)).getValue()).booleanValue();
        this.pop3Ssl = ((Boolean)((Value)values.elementAt(12)).getValue()).booleanValue();
        this.smtpSsl = ((Boolean)((Value)values.elementAt(13)).getValue()).booleanValue();
        // Index 14 holds item 10; it is not trimmed, so spaces at either end of the password are
        // kept.
        this.password = ((Value)values.elementAt(14)).asText();
        // Index 15 holds item 14, a reference whose key becomes the installation.
        this.installation = ((ReferenceValue)values.elementAt(15)).getKey();
        this.empresa = empresa;
    }

    public Properties buildProperties() {

        // Properties is a Hashtable, so a null value makes put throw NullPointerException. The
        // surrounding block then stops and its later keys stay unset; for example, a null pop3Host
        // leaves no POP3 keys at all.
        Properties properties = new Properties();

        try {
            properties.put("mail.pop3.host", this.pop3Host);
            properties.put("mail.pop3.port", String.valueOf(this.pop3Port));
            // Mail timeouts are in milliseconds, so 20000 allows 20 seconds for both connecting
            // and reading.
            properties.put("mail.pop3.timeout", "20000");
            properties.put("mail.pop3.connectiontimeout", "20000");
            if (this.pop3Ssl) {
                // Implicit SSL on POP3: the SSL socket factory wraps the connection, and fallback
                // false stops a retry without SSL.
                properties.put("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                properties.put("mail.pop3.socketFactory.fallback", "false");
                properties.put("mail.pop3.socketFactory.port", String.valueOf(this.pop3Port));
            }
            // STARTTLS is always written, as "false" when off, so the key is present either way.
            properties.put("mail.pop3.starttls.enable", pop3Tls ? "true" : "false");
        } catch (Exception exception) {
        }

        try {
            properties.put("mail.smtp.auth", smtpAuth ? "true" : "false");
            properties.put("mail.smtp.starttls.enable", smtpTls ? "true" : "false");
            properties.put("mail.smtp.host", this.smtpHost);
            properties.put("mail.smtp.port", String.valueOf(this.smtpPort));
            properties.put("mail.smtp.timeout", "20000");
            properties.put("mail.smtp.connectiontimeout", "20000");
            // Confiar solo en el servidor SMTP configurado y forzar TLSv1.2
            properties.put("mail.smtp.ssl.trust", this.smtpHost);
            properties.put("mail.smtp.ssl.protocols", "TLSv1.2");

            // Implicit SSL on SMTP uses the SSL socket factory on the configured SMTP port.
            if (this.smtpSsl) {
                properties.put("mail.smtp.socketFactory.port", String.valueOf(this.smtpPort));
                properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            }
        } catch (Exception exception) {
        }

        // Never null; keys set before any exception are kept.
        return properties;
    }

}
