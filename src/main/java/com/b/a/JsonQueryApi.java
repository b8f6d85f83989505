package com.b.a;

import java.util.List;
import java.util.Map;

/**
 * Paged and parameterised JSON queries returning raw maps or lists.
 */
public interface JsonQueryApi
{
    Map  getMapPaged(String httpMethod, int nextId);
    List getListWithParams(String update, Map params);
}
