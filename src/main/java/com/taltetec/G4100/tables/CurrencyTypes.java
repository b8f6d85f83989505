/*
 * Builds a list named ti_monedas holding seventeen currency labels. Each label is looked up
 * through Messages when the constructor runs, so the labels follow whatever text Messages returns
 * at the moment create is called.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CurrencyTypes extends ListaTipo {
    
    /**
     * Entries go to addItem one at a time in this fixed order, and any code that relies on an
     * entry's position in the list depends on that order staying the same.
     */
    private CurrencyTypes() {
        super("ti_monedas", Messages.get("monedas")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("euro"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("libraEsterlina"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("dolarEEUU"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("dolarCanadiense"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("dolarAustraliano"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("dirhamMarroqui"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("francoSuizo"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("coronaSueca"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("coronaNoruega"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoArgentino"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoChileno"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoMexicano"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoCubano"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoDominicano"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("pesoColombiano"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("real_MONEDA"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("dong"))); //$NON-NLS-1$
    }

    /**
     * Builds a new instance on every call, with fresh Messages lookups.
     */
    public static CurrencyTypes create() {
        return new CurrencyTypes();
    }

}
