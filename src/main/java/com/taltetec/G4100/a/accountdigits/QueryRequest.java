package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

/**
 * Holds one query's settings. No constructor sets sortBy, so it starts null. conditions and
 * columns start empty for each instance.
 */
class QueryRequest {
    public int kind;
    public Vector params;
    public Section table;
    public Field column;
    public FilterCondition filter;
    public int limit;
    public Vector sortBy;
    Vector conditions = new Vector();
    Vector columns = new Vector();

    /**
     * Crea una solicitud con el tipo de consulta, los parámetros y la tabla.
     *
     * @param kind el tipo de consulta
     * @param params los parámetros de la consulta
     */
    public QueryRequest(int kind, Vector params, Section table) {
        // Leaves column and filter null and limit at 0.
        this(kind, params, table, null, 0, null);
    }

    /**
     * Crea una solicitud con el tipo de consulta, los parámetros, la tabla y un filtro.
     *
     * @param kind el tipo de consulta
     * @param params los parámetros de la consulta
     */
    public QueryRequest(int kind, Vector params, Section table, FilterCondition filter) {
        // Leaves column null and limit at 0.
        this(kind, params, table, null, 0, filter);
    }

    /**
     * Crea una solicitud con el tipo de consulta, los parámetros, la tabla y un campo.
     *
     * @param kind el tipo de consulta
     * @param params los parámetros de la consulta
     */
    public QueryRequest(int kind, Vector params, Section table, Field column) {
        // Leaves filter null and limit at 0.
        this(kind, params, table, column, 0, null);
    }

    /**
     * Crea una solicitud con el tipo de consulta, los parámetros, la tabla y un límite.
     *
     * @param kind el tipo de consulta
     * @param params los parámetros de la consulta
     */
    public QueryRequest(int kind, Vector params, Section table, int limit) {
        // Leaves column and filter null.
        this(kind, params, table, null, limit, null);
    }

    /**
     * Crea una solicitud fijando todos sus datos.
     *
     * @param kind el tipo de consulta
     * @param params los parámetros de la consulta
     */
    public QueryRequest(int kind, Vector params, Section table, Field column, int limit, FilterCondition filter) {
        this.kind = kind;
        // The vector is kept by reference, so later changes by the caller show through.
        this.params = params;
        this.table = table;
        this.column = column;
        this.limit = limit;
        this.filter = filter;
    }
}
