package de.evbenia.core.text.managed;

/**
 * Listens to changes of the text of an {@link ITextManager}.
 */
public interface IChangeListener {
}
