/*
 * Holds an id, a version and an attribute map; two buckets are equal when their attribute maps are
 * equal, whatever their id or version.
 */
package com.taltetec.G4100.core.model;

import java.util.HashMap;

public class Bucket
{
	public int id;

	public int version;

	public HashMap attributes;

	public Bucket(int id, int version)
	{
		this.id = id;
		this.version = version;
		this.attributes = new HashMap();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Bucket)
		{
			Bucket e = (Bucket) o;

			return (e.attributes.equals(this.attributes));
		}
		else
		{
			return super.equals(o);
		}
	}
}
