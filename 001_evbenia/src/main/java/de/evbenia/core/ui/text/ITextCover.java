package de.evbenia.core.ui.text;

/**
 * A TextCover sits over a text field. It is meant to be used with graphical cues on the edited field that will
 * disappear if the user does not move the mouse. Also content level controlled alignment can take place using the
 * cover.
 */
public interface ITextCover {

}
