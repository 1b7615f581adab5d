package de.evbenia.core.ui.printing;

import de.evbenia.core.ui.tabbedviews.view.IViewArea;

/**
 * Marks views as printable.
 */
public interface IPrintableViewArea extends IViewArea {

    /**
     * auxiliary method before printing takes place.
     * @return whether or not requested printing takes place.
     */
    boolean initiatePrintRequest();
    
    /**
     * Initiates printing.
     */
    void startPrinting();
    
}
