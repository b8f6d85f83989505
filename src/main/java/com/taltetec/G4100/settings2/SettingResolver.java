package com.taltetec.G4100.settings2;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Vector;

/**
 * Establece el valor de un setting en base al id de la sociedad actual,
 * identificador de la fila de una tabla, u otro criterio.
 *
 * Esta siempre como hijo de un Setting, y enlaza el valor
 * que le corresponde por un especificado criterio.
 *
 */
public class SettingResolver {

    /**
     * Setting que contiene esta instancia.
     */
    public Setting owner;

    /**
     * Elementos de reunion necesarios para obtener el valor de destino
     */
    public Vector firstKeys=null,secondKeys=null;
    /**
     * The four vectors are parallel. Entry i is firstKeys[i] (company id), secondKeys[i] (row id),
     * codes[i] and targets[i].
     */
    public Vector codes=null;
    /**
     * All four vectors must grow together. The loops take their bound from one vector and index
     * the others, so a shorter one throws.
     */
    public Vector targets;
    /**
     * The same four vectors under the names the database reader uses: agentIds is secondKeys,
     * companyIds firstKeys, localIds codes and values targets (one object each, set together).
     */
    public Vector agentIds, companyIds, localIds, values;

    /**
     * @param owner Setting que contiene esta instancia.
     */
    public SettingResolver(Setting owner) {
        // All lists start empty, so every lookup falls through to owner.defaultValue until entries
        // are added.
        this.owner=owner;
        firstKeys= new Vector();
        secondKeys= new Vector();
        codes= new Vector();
        targets= new Vector();
        agentIds = secondKeys;
        companyIds = firstKeys;
        localIds = codes;
        values = targets;
    }

    /**
     * Responde si esta instancia contiene un criterio de busqueda vacio.
     * @return True si esta instancia contiene un criterio de busqueda vacio.
     */
    public boolean hasEmptyEntry() {
        // Company id 0, row id 0 and an empty code mark the catch-all entry. Elements must be
        // LongValue and String or the casts throw.
        for (int i = 0; i < firstKeys.size(); i++)
            if (((LongValue)firstKeys.elementAt(i)).getValue5().longValue()==0 && ((LongValue)secondKeys.elementAt(i)).getValue5().longValue()==0 && ((String)codes.get(i)).isEmpty())
                return true;
        return false;
    }

    /**
     * Responde si esta instancia contiene el criterio de busqueda dado.
     * @param code String a buscar
     * @return True si esta instancia contiene el criterio de busqueda dado.
     */
    public boolean containsCode(String code) {
        // Codes are matched with case-sensitive String.equals. A null code never matches, but a
        // null element in codes throws.
        for (int i = 0; i < codes.size(); i++)
            if (((String)codes.elementAt(i)).equals(code))
                return true;
        return false;
    }

    /**
     * Responde si esta instancia contiene el id de la empresa actual como criterio de busqueda.
     * @return True si esta instancia contiene el id de la empresa actual como criterio de busqueda.
     */
    public boolean hasCurrentCompany() {
        // Company id 0 means no company is selected. It returns false so it is never matched
        // against the zero first key of the catch-all entry.
        if (CompanySelector.getGlobalCompany().getValue5().longValue()==0) return false;
        // The first key is compared with the current company id on every pass of the loop.
        for (int i = 0; i < firstKeys.size(); i++)
            if (((LongValue) firstKeys.elementAt(i)).getValue5().longValue()==CompanySelector.getGlobalCompany().getValue5().longValue())
                return true;
        return false;
    }

    /**
     * Responde si esta instancia contiene el id de una fila de una tabla como criterio de busqueda.
     * @param key Identificador de una fila de una tabla
     * @return True si esta instancia contiene el id de una fila de una tabla como criterio de busqueda.
     */
    public boolean containsSecondKey(LongValue key) {
        // Row id 0 returns false, so entries whose second key is 0 are never reported as row
        // matches.
        if (key.getValue5().longValue()==0) return false;
        // The loop runs to firstKeys.size() but reads secondKeys, so both must have the same
        // length.
        for (int i = 0; i < firstKeys.size(); i++)
            if (((LongValue)secondKeys.elementAt(i)).getValue5().longValue()==key.getValue5().longValue())
                return true;
        return false;
    }

    /**
     * Obtiene el valor de destino del Setting owner, desvinculado de un criterio de busqueda.
     * @return Valor de destino del Setting owner, desvinculado de un criterio de busqueda.
     */
    public Value getDefaultTarget() {
        // Only the first catch-all entry is returned, even if several exist.
        for (int i = 0; i < firstKeys.size(); i++)
            if (((LongValue)firstKeys.elementAt(i)).getValue5().longValue()==0 && ((LongValue)secondKeys.elementAt(i)).getValue5().longValue()==0 && ((String)codes.get(i)).isEmpty())
                return (Value) targets.elementAt(i);
        // With no catch-all entry, the owner's own default is the last fallback.
        return owner.defaultValue;
    }

    /**
     * Obtiene el valor de destino del Setting, vinculado a la sociedad actual.
     * @return Valor de destino del Setting, vinculado a la sociedad actual.
     */
    public Value getCurrentTarget() {
        // Only positive company ids are searched. With 0 or a negative id, lookup goes straight to
        // the default.
        if (CompanySelector.getGlobalCompany().getValue5()>0)
        for (int i = 0; i < firstKeys.size(); i++)
            if (((LongValue)firstKeys.elementAt(i)).getValue5().longValue()==CompanySelector.getGlobalCompany().getValue5().longValue())
                return (Value) targets.elementAt(i);
        // The order is company entry, then catch-all entry, then owner.defaultValue.
        return getDefaultTarget();
    }

    /**
     * Obtiene el valor de destino del Setting, vinculado a la fila de una tabla.
     * @param key Identificador de la fila de una tabla
     * @return Valor de destino del Setting, vinculado a la fila de una tabla.
     */
    public Value getTargetByKey(LongValue key) {
        // Zero or negative row ids skip the search. The first entry whose second key matches wins.
        if (key.getValue5()>0) {
            for (int i = 0; i < firstKeys.size(); i++)
                if (((LongValue) secondKeys.elementAt(i)).getValue5().longValue() == key.getValue5().longValue()) return (Value) targets.elementAt(i);
        }
        //no se ha encontrado, usamos el de por defecto
        if (owner.required) return getCurrentTarget();
        // Only required settings try the current company first. Others go straight to the
        // catch-all entry or owner.defaultValue.
        return getDefaultTarget();
    }

    /**
     * Obtiene el valor de destino del Setting, vinculado al criterio de busqueda dado.
     * @param code Criterio de busqueda
     * @return Valor de destino del Setting, vinculado al criterio de busqueda dado.
     */
    public Value getTargetByCode(String code) {
        // The first exact code match wins, and it is checked before any other fallback.
        for (int i = 0; i < codes.size(); i++)
            if (((String)codes.elementAt(i)).equals(code))
                return (Value) targets.elementAt(i);
        // hidden is checked before required. A hidden setting with no code match falls back to the
        // row keyed by connectionState's id, then to company or default.
        if (owner.hidden) return getTargetByKey(Aplicacion.connectionState.getKey());
        // A required, non-hidden setting tries the current company's entry before the defaults.
        if (owner.required) return getCurrentTarget();
        return getDefaultTarget();
    }

    /** The configuration screen's names for the lookups above: the catch-all (global) entry. */
    public boolean hasGlobalValue() {
        return hasEmptyEntry();
    }

    public Value getGlobalValue() {
        return getDefaultTarget();
    }

    /** The current company's entry. */
    public boolean hasCompanyValue() {
        return hasCurrentCompany();
    }

    public Value getCompanyValue() {
        return getCurrentTarget();
    }

    /** An agent's entry (the row id). */
    public boolean hasAgentValue(LongValue agent) {
        return containsSecondKey(agent);
    }

    public Value getAgentValue(LongValue agent) {
        return getTargetByKey(agent);
    }

    /** A workstation's entry (the local code). */
    public boolean hasLocalValue(String local) {
        return containsCode(local);
    }

    public Value getLocalValue(String local) {
        return getTargetByCode(local);
    }

}
