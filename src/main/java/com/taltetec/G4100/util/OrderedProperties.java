/*
 * Properties that keep keys in the order they were last put: put moves a key to the end of
 * keyOrder, remove drops it, and propertyNames lists keys in that order, leaving out any defaults.
 */
package com.taltetec.G4100.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class OrderedProperties extends Properties
{
    private Vector keyOrder = new Vector();

    @Override
    public Enumeration propertyNames()
    {
        return keyOrder.elements();
    }

    @Override
    public Object put(final Object key, final Object value)
    {
        // Removing before adding keeps each key in keyOrder at most once and moves a re-put key to
        // the end.
        keyOrder.remove(key);
        keyOrder.add(key);
        return super.put(key, value);
    }

    @Override
    public Object remove(final Object key)
    {
        keyOrder.remove(key);
        return super.remove(key);
    }
}
