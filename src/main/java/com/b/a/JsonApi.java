/*
 * Fetches a JSON document at a path as a map or a list.
 */
package com.b.a;

import java.util.List;
import java.util.Map;

public interface JsonApi 
{
    Map   getMap(String path);
    List  getList(String path);
}
