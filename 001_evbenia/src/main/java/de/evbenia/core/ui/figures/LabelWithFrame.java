package de.evbenia.core.ui.figures;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.frames.MarginFrame;
import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.text.Text;

/**
 * Class to set a Label with Frame around
 * <p>
 *
 */
public class LabelWithFrame extends Label {

    /**
     * default constructor creates label and init it
     */
    public LabelWithFrame() {
        init();
    }

    /**
     * constructor with Message
     *
     * @param msg message to show on label
     */
    public LabelWithFrame(II18nMsg msg) {
        super(msg);
        init();
    }

    /**
     * inits the label set bg color text and frame
     */
    protected void init() {
        // Both constructors call this after the Label constructor has run, so the background,
        // opacity and frames are set last. A subclass overriding it runs before its own field
        // initializers.
        bgColor = IGeneralFigureConstants.TEXT_BG_COLOR;
        opaque = true;
        addFrame(new TextFieldFrame());
        addFrame(new MarginFrame(Text.TEXT_INSETS));
    }

}
