package de.evbenia.core.ui.workbench.view;

/**
 * This interface is used to mark figures to overlay all other figures.
 */
public interface ITopDialog
{
}
