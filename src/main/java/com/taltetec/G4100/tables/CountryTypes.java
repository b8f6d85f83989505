/*
 * Serves the countries in CountryRegistry as a table, reading the registry afresh on each lookup,
 * search and count instead of holding entries of its own. valueAt and describe look up a
 * reference's numeric value through findByNumericCode and return the entry's category or an icon
 * from its location. Both find methods scan every registered entry and return matches built from
 * its size field, and size2 reports how many entries the registry holds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;

import java.util.Vector;

import javax.swing.ImageIcon;

public class CountryTypes extends TablaBase {

    private CountryTypes() {
        super("ti_paises", Messages.get("paises")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static CountryTypes create() {
        return new CountryTypes();
    }

    /**
     * Returns an empty TextValue, not null, when no registry entry has the code, so callers can
     * show the result without a null check.
     */
    @Override
    public TextValue valueAt(LongValue reference) {
        PluginInfo pluginInfo = CountryRegistry.findByNumericCode(reference.getValue5().longValue());
        if (pluginInfo == null) {
            return new TextValue(""); //$NON-NLS-1$
        }
        return new TextValue(pluginInfo.category);
    }

    /**
     * Unlike valueAt, this returns null when the code is not found, so callers must check the
     * result before using the image.
     */
    @Override
    public ImageValue describe(LongValue reference) {
        PluginInfo pluginInfo = CountryRegistry.findByNumericCode(reference.getValue5().longValue());
        if (pluginInfo == null) {
            return null;
        }
        return new ImageValue(new ImageIcon(pluginInfo.location));
    }

    @Override
    public String getSubtitle() {
        return Messages.get("bandera"); //$NON-NLS-1$
    }

    /**
     * Matches without regard to case when the entry's category contains the query. An empty query
     * is contained in every string, so it returns every entry.
     */
    @Override
    public Vector find(TextValue value) {
        Vector result = new Vector();
        for (int i = 0; i < CountryRegistry.getCountries().size(); i++) {
            if (((PluginInfo) CountryRegistry.getCountries().elementAt(i)).category.toLowerCase().contains(value.getText().toLowerCase())) {
                // Each match becomes a ReferenceValue that wraps the entry's size field twice, as
                // a LongValue and as a NumericValue, and adds its category as text.
                result.add(new ReferenceValue(new LongValue(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).size), new NumericValue(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).size), new TextValue(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).category)));
            }
        }
        return result;
    }

    /**
     * Returns only LongValue wrappers of each match's size field. When wholeText is true, the test
     * is exact equality without regard to case, and otherwise TextUtils.containsAllWords decides.
     */
    @Override
    public Vector find(TextValue value, boolean wholeText) {
        Vector result = new Vector();
        for (int i = 0; i < CountryRegistry.getCountries().size(); i++) {
            if (wholeText) {
                if (((PluginInfo) CountryRegistry.getCountries().elementAt(i)).category.toLowerCase().equals(value.getText().toLowerCase())) {
                    result.add(new LongValue(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).size));
                }
            } else {
                if (TextUtils.containsAllWords(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).category, value.getText())) {
                    result.add(new LongValue(((PluginInfo) CountryRegistry.getCountries().elementAt(i)).size));
                }
            }
        }
        return result;
    }

    @Override
    public int size2() {
        return CountryRegistry.getCountries().size();
    }

    /** Same as {@link #create()}, under the name its callers use. */
    public static CountryTypes getInstance() {
        return create();
    }

    /** Same as {@link #create()}, under the name its callers use. */
    public static CountryTypes instance() {
        return create();
    }
}
