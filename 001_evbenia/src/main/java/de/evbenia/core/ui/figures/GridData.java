package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Insets;

/**
 * GridData Objects to get and set the Information which alignment, size etc. the Object should have in
 * the AutoGrid Layout
 * <p>
 *
 */
public final class GridData {

    /**
     * alignment of the Object (top, left by default)
     */
    public int vAlign = 8, hAlign = 1;

    /**
     * min width and height
     */
    public int minimumWidth = 0, minimumHeight = 0;

    /**
     * margins
     */
    public Insets margins = new Insets();

    /**
     * number of columns and rows used
     */
    public int hSpan = 1, vSpan = 1;

    /**
     * boolean to use free space
     */
    public boolean hgrab = false, vgrab = false;

    /**
     * defaults
     */
    int defaultWidth = -1, defaultHeight = -1, defaultWhint, defaultHhint;

    /**
     * current values
     */
    int currentWidth = -1, currentHeight = -1, currentWhint, currentHhint;

    /**
     * shares for wrap (only for internal use)
     */
    public double hShare, vShare;

    /**
     * can the figure wrap in his column or row
     */
    public boolean canWrap;

    /**
     * new grid data
     *
     * @param hAlign  alignment of Object
     * @param vAlign  alignment of Object
     * @param hgrab   bool to grab horizontal space
     * @param vgrab   bool to grab vertical space
     * @param hSpan   colums that should use
     * @param vSpan   rows that should use
     */
    public GridData(int hAlign, int vAlign, boolean hgrab, boolean vgrab, int hSpan, int vSpan) {
        // Values are stored as given. Spans and alignment codes are not checked here.
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.hgrab = hgrab;
        this.vgrab = vgrab;
        this.hSpan = hSpan;
        this.vSpan = vSpan;
    }

    /**
     * new grid data with hSpan & vSpan = 1
     *
     * @param horizontalAlignment    align object
     * @param verticalAlignment      align object
     * @param grabExcessHorizontalSpace   bool to grab horizontal space
     * @param grabExcessVerticalSpace     bool to grab vertical space
     */
    public GridData(int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace,
                    boolean grabExcessVerticalSpace) {
        // Both spans default to one cell.
        this(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, grabExcessVerticalSpace, 1, 1);
    }

    /**
     * new grid data with hSpan & vSpan = 1, vAlign = top and hAlign = left
     *
     */
    public GridData() {
    }

    /**
     * toString of Grid data to identify
     *
     * @return This class as String
     */
    @Override
    public String toString() {
        // Alignment codes are shown by name. Horizontal codes are 1 left, 2 center, 4 right and 64
        // fill. Vertical codes are 8 top, 2 center, 32 bottom and 64 fill. Any other value prints
        // as "Undefined" plus the number, so a wrong code stays visible.
        String hAlignment = "";
        switch (hAlign) {
            case 1:
                hAlignment = "LEFT"; //$NON-NLS-1$
                break;
            case 2:
                hAlignment = "CENTER"; //$NON-NLS-1$
                break;
            case 4:
                hAlignment = "RIGHT"; //$NON-NLS-1$
                break;
            case 64:
                hAlignment = "FILL"; //$NON-NLS-1$
                break;
            default:
                hAlignment = "Undefined " + hAlign; //$NON-NLS-1$
                break;
        }
        String vAlignment = "";
        switch (vAlign) {
            case 8:
                vAlignment = "TOP"; //$NON-NLS-1$
                break;
            case 32:
                vAlignment = "BOTTOM"; //$NON-NLS-1$
                break;
            case 2:
                vAlignment = "CENTER"; //$NON-NLS-1$
                break;
            case 64:
                vAlignment = "FILL"; //$NON-NLS-1$
                break;
            default:
                vAlignment = "Undefined " + vAlign; //$NON-NLS-1$
                break;
        }
        // Besides the two alignments, only values that differ from their defaults are listed. For
        // example, hSpan 2, hgrab set and empty margins print as "GridData {hAlign=LEFT hSpan=2
        // hGrab=true vAlign=TOP}".
        String string = getClass().getSimpleName() + " {"; //$NON-NLS-1$
        string += "hAlign=" + hAlignment + " "; //$NON-NLS-1$ //$NON-NLS-2$
        if (!margins.isEmpty()) {
            string += "margins=" + margins + " "; //$NON-NLS-1$
        }
        if (hSpan != 1) {
            string += "hSpan=" + hSpan + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (hgrab) {
            string += "hGrab=" + hgrab + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (minimumWidth != 0) {
            string += "minWidth=" + minimumWidth + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        string += "vAlign=" + vAlignment + " "; //$NON-NLS-1$ //$NON-NLS-2$
        if (vSpan != 1) {
            string += "vSpan=" + vSpan + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (vgrab) {
            string += "vGrab=" + vgrab + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (minimumHeight != 0) {
            string += "minHeight=" + minimumHeight + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Every entry ends with a space, and trim drops the last one before the closing brace.
        string = string.trim();
        string += "}"; //$NON-NLS-1$
        return string;
    }

}
