package de.evbenia.core.text.managed;

import de.evbenia.core.logging.II18nMsg;

/**
 * A Partition is a managed super state of a predefined state present an TextManager.
 *
 */
public interface IPartition
{

	/**
	 * Returns the color name for this partition type.
	 *
	 * @return name of the used color
	 */
	public String getColorName();

	/**
	 * Returns the edited text restricted to the range, this partition is responsible for.
	 *
	 * @return text for this range
	 */
	public String getText();

	/**
	 * Replaces the text, the responsible range of this partition currently has with the
	 * given <code>text</code>.
	 *
	 * @param text - new text
	 */
	public void setText(String text);

	/**
	 * Returns an error object in case of an invalid text for this partition type,
	 * if text is valid for this partition type, null is returned instead.
	 *
	 * @return error when source text is invalid for a given partition,
	 * 		null if it is valid
	 */
	public II18nMsg getError();

	/**
	 * Returns true if partition is a section.
	 *
	 * @return true if partition is a section
	 */
	public boolean isNLPartition();

	/**
	 * Returns true if partition contains the focus.
	 *
	 * @return true if partition have the focus
	 */
	public boolean isSectionFocused();

	/**
	 * Returns the offset, if this partition provides content proposals, where 0 denotes
	 * at the beginning of this partition, -1 at the end. -Integer.MAX_VALUE means,
	 * the offset has to be calculated by this calling text manager.
	 *
	 * @param offset - relative offset to this partition
	 * @return absolute offset to the beginning of the whole source text
	 */
	int getProposalOffset(int offset);
}
