package de.evbenia.core.accessControl;

/**
 * One data record of an administrative change, see {@link IAdminChangeItem}.
 */
public interface IAdminHistoryDataRecord {
}
