/*
 * Caches ArticleLookup.parseBarcode results per id in a HashMap, so each distinct id is parsed
 * once. A null result is cached too, because the check uses containsKey.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.core.profile.ProfileSettings;

import java.util.HashMap;

public class LookupCache {
	
	public ProfileSettings lookup(String id) {
		ProfileSettings result;
		if (cache.containsKey(id))
			result = (ProfileSettings)cache.get(id);
		else {
			result = ArticleLookup.parseBarcode(id);
			cache.put(id, result);
		}
		return(result);
	}

	HashMap cache = new HashMap();
	
}
