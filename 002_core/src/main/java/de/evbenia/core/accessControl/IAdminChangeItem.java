/*
 * Contract for change items that may carry admin history data records.
 */
package de.evbenia.core.accessControl;

import java.util.List;

public interface IAdminChangeItem {

	public abstract boolean hasHistoryRecords();

	public abstract List<IAdminHistoryDataRecord> getDataRecords();
}
