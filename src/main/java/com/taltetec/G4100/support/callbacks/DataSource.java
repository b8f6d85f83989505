/*
 * Supplies callers with a LongValue header and an AttachmentBaseTable footer through two getters.
 */
package com.taltetec.G4100.support.callbacks;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;

public interface DataSource {

	public LongValue getHeader();

	public AttachmentBaseTable getFooter();

}
