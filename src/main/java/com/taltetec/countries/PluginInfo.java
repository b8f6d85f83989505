/*
 * Public-field record of a size, name, title, category and location URL, set by the constructor;
 * the int size is widened to long.
 */
package com.taltetec.countries;

public class PluginInfo {
    public long size;
    public String name;
    public String title;
    public String category;
    public java.net.URL location;

    public PluginInfo (int _size, String _name, String _title, String _category, java.net.URL _location) {
        size = _size;
        name = _name;
        title = _title;
        category = _category;
        location = _location;
    }
}
