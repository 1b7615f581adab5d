/*
 * A cell template factory that also supplies the headline images, which HeadlineArea.addColumn
 * applies.
 */
package de.evbenia.core.ui.treetable.view;

public interface IExtendedCellTemplateFactory 
    extends ICellTemplateFactory {

    String[] getHeadlineImages();
}
