/*
 * Lets StatuslineArea replace items by key and group them by alignment.
 */
package de.evbenia.core.ui.workbench.view;

public interface IStatuslineItem
{
  String getFigureKey();
  int getAlignment();
}
