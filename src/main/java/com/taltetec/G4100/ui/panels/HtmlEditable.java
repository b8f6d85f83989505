/*
 * Lets callers focus an HTML editor and read or replace its content as an HTML string.
 */
package com.taltetec.G4100.ui.panels;

public interface HtmlEditable extends HtmlEditor {

    void focus();

    void setHtml(String html);

    String getHtml();

}
