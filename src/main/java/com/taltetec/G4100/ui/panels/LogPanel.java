/*
 * Acts as a MessageSink backed by a read-only text area. Each message gets a local timestamp and
 * is put above the earlier entries, so the newest entry is always on top. The whole text is kept
 * to at most 204,800 characters (1024*200) by cutting lines off the bottom.
 */
package com.taltetec.G4100.ui.panels;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import com.taltetec.G4100.support.callbacks.MessageSink;

public class LogPanel extends ComponentPanel implements MessageSink {

    public LogPanel() {
        super.setComponent(new JTextArea());
        getTextArea().setEditable(false);
    }

    public JTextArea getTextArea() {
        return (JTextArea)super.getComponent();
    }

    @Override
    public void show(String message) {
        // A new formatter is built per call, giving year-month-day and 24-hour time in the default
        // time zone.
        String dateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        prependLog("[" + dateTimeString + "] " + message);
    }

    public void prependLog(String log) {
        String s = log + "\n" + getTextArea().getText();
        // Drop the oldest lines until the text fits the size limit
        while(s.length() > 1024*200) {
            // Each pass drops everything from the last newline on, which is the oldest line. A
            // text with no newline is cut to exactly 204,800 characters, and that ends the loop.
            int pos = s.lastIndexOf("\n");
            if(pos > -1) {
                s = s.substring(0, pos);
            }
            else {
                s = s.substring(0, 1024*200);
            }
        }
        getTextArea().setText(s);
    }

    @Override
    public JComponent getComponent() {
        return getTextArea();
    }


    /** Other name of show: adds a timestamped entry on top. */
    public void append(String message) {
        show(message);
    }
}
