/*
 * Three API versions, each returning its lowercase path string, such as "v2", from getValue.
 */
package com.b.a;

public enum ApiVersion
{
    V1("v1"),
    V2("v2"),
    V3("v3");

    private String value;

    ApiVersion(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
