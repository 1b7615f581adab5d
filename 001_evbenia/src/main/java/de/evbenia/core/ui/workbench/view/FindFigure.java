/*
 * Shows the find result count as a localized, centered status line label; stateChanged copies the
 * count from the controller when one is set, otherwise keeps the last count, and then rebuilds the
 * label.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.find.IFindController;

/**
 * Status line figure showing the number of find results.
 */
public class FindFigure extends StatisticsFigure
{
  public IFindController controller;
  private int count;

  public void stateChanged()
  {
    if (controller != null) count = controller.getResultCount();
    refreshLabels();
  }

  @Override
  public void refreshLabels()
  {
    // Counts of zero or below use the no-results key, exactly 1 uses the single-item key, and a
    // count such as 3 uses the plural key.
    II18nMsg key = count <= 0 ? I18NKeys.findNoResults :
        count == 1 ? I18NKeys.findOneItem : I18NKeys.findMoreItems;
    label.setMsg(new I18NMessage(key, new Object[]{count}));
    super.refreshLabels();
  }

  @Override
  public void setText(String text)
  {
    label.setText(text);
    revalidate();
  }

  @Override
  public String getFigureKey()
  {
    return "find figure";
  }

  @Override
  public int getAlignment()
  {
    // centered in the status line
    return 2;
  }
}
