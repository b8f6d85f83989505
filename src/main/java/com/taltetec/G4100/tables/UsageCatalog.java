/*
 * Option list for table ti_usos_sigpac holding thirty fixed land-use labels. It is built once at
 * class initialization and shared through getInstance. Unlike the other lists here, neither the
 * title nor the labels go through Messages, so they stay in Spanish whatever text Messages
 * supplies elsewhere.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class UsageCatalog extends ListaTipo
{
	/**
	 * Private and created at class load, so getInstance always returns this one object.
	 */
	static private UsageCatalog instance = new UsageCatalog();
    
    private UsageCatalog()
    {
        super("ti_usos_sigpac", "Usos SIGPAC");
        // Each label holds its two-letter code, a colon and a description in one string; the code
        // is part of the text rather than a separate value passed to addItem. The order of these
        // calls sets each option's position.
        addItem(new TextValue("IV: Invernaderos y cultivos bajo plástico"));
        addItem(new TextValue("TA: Tierras arables"));
        addItem(new TextValue("TH: Huerta"));
        addItem(new TextValue("CF: Asociación cítricos-frutales"));
        addItem(new TextValue("CI: Cítricos"));
        addItem(new TextValue("CS: Asociación cítricos-frutales de cáscara"));
        addItem(new TextValue("CV: Asociación cítricos-viñedo"));
        addItem(new TextValue("FF: Asociación frutales-frutales de cáscara"));
        addItem(new TextValue("FL: Frutos secos y olivar"));
        addItem(new TextValue("FS: Frutos secos"));
        addItem(new TextValue("FV: Frutos secos y viñedo"));
        addItem(new TextValue("FY: Frutales"));
        addItem(new TextValue("OC: Asociación olivar-cítricos"));
        addItem(new TextValue("OF: Olivar-frutal"));
        addItem(new TextValue("OV: Olivar"));
        addItem(new TextValue("VF: Viñedo-frutal"));
        addItem(new TextValue("VI: Viñedo"));
        addItem(new TextValue("VO: Viñedo-olivar"));
        addItem(new TextValue("PA: Pasto con arbolado"));
        addItem(new TextValue("PR: Pasto arbustivo"));
        addItem(new TextValue("PS: Pastizal"));
        addItem(new TextValue("ZC: Zona concentrada no incluida en la ortofoto"));
        addItem(new TextValue("ZV: Zona censurada"));
        addItem(new TextValue("AG: Corrientes y superficies de agua"));
        addItem(new TextValue("CA: Viales"));
        addItem(new TextValue("ED: Edificaciones"));
        addItem(new TextValue("FO: Forestal"));
        addItem(new TextValue("IM: Improductivos"));
        addItem(new TextValue("ZU: Zona urbana"));
        addItem(new TextValue("EP: Elemento del paisaje"));
    }
    
    static public UsageCatalog getInstance()
    {
        return instance;
    }

}
