package com.b.a;

/**
 * The collections of the store's REST API that the synchronisation reads, each with its path.
 */
public enum Endpoint
{
    PRODUCTS("products"),
    CUSTOMERS("customers"),
    ORDERS("orders");

    private String value;

    Endpoint(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
