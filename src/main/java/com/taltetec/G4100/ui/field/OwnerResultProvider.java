/*
 * Default extra-filter supplier that each CodeSearchPanel starts with; get returns null, which the
 * picker branch of searchByCode treats as no extra filters.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.support.callbacks.Supplier;

class OwnerResultProvider extends Supplier {
	final CodeSearchPanel owner;

	OwnerResultProvider(CodeSearchPanel owner) {
		this.owner =  owner;
		
	}

	@Override
	public Object get() {
		
		return null;
	}
}
