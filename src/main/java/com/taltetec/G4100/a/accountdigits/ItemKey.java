package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

// Par de clave y valor con una marca; la igualdad compara la clave y el valor
class ItemKey {
	LongValue key;
	DecimalValue handle;
	public boolean flagged;

	public ItemKey(LongValue k, DecimalValue h) {
		this(k, h, false);
	}

	public ItemKey(LongValue k, DecimalValue h, boolean f) {
		key = k;
		handle = h;
		flagged = f;
	}

	/**
	 * Equality compares key and handle only. Two items differing only in flagged are equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof ItemKey) {
			return ((ItemKey) object).key.equals(key) && ((ItemKey) object).handle.equals(handle);
		}
		return false;
	}
}
