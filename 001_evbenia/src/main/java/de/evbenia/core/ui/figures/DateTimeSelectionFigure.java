/*
 * Combines a date field with hour and minute selection lists in one labeled horizontal bar, all
 * working on the date figure's Calendar. setTime and setDate pass the value to the date figure and
 * then move the lists to match. Choosing an hour or minute writes it straight into that Calendar.
 * Minutes are offered in steps of five, so a shown minute is rounded down. Without time display
 * only the date figure is added, and the lists are never filled or synced.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.text.EditListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimeSelectionFigure extends LabeledAnyFigure {

    /** Horizontal spacing between components. */
    private static final int SPACING = 10; 
    
    private DateSelectionFigure dateFigure;
    
    private SelectionListFigure hour = new SelectionListFigure(false);
    private SelectionListFigure minute = new SelectionListFigure(false);
    private Label colon = new Label(I18NKeys.timeSeparator);
    private Label clock = new Label(I18NKeys.oclock);
    
    /**
     * Chosen at construction; when false the hour and minute lists are not added, not filled and
     * not kept in step.
     */
    private boolean withTimeDisplay;
    
    public DateTimeSelectionFigure(II18nMsg labelKey) {
        this(labelKey, true, DateSelectionFigure.CURRENT);
    }
    
    /** Creates the component with the given clock handling, one of
     * {@link DateSelectionFigure#CURRENT}, {@link DateSelectionFigure#MIN} or {@link DateSelectionFigure#MAX}.
     */
    public DateTimeSelectionFigure(II18nMsg labelKey, boolean withTimeDisplay, int clockHandling) {
        super(labelKey,null);
        dateFigure = new DateSelectionFigure(clockHandling);
        this.withTimeDisplay = withTimeDisplay;
        
        createContent();
    }
    
    public Long getTime() {
        return dateFigure.getTime();
    }
    
    public void setTime(long time) {
        dateFigure.setTime(time);
        adaptTime();
    }
    
    /** Sets the displayed text without changing the date.
     */
    public void setText(String txt) {
        dateFigure.setText(txt);
    }
    
    public void setDate(Calendar date) {
        dateFigure.setDate(date);
        adaptTime();
    }
    
    /**
     * Runs after the date figure's clock handling has adjusted the time, so the lists show the
     * stored value. Under MAX, 23:59 selects hour 23 and minute index 59/5 = 11, the label 55;
     * minute 37 selects index 7, shown as 35.
     */
    private void adaptTime() {
        if (withTimeDisplay) {
	        hour.setIndex(dateFigure.date.get(Calendar.HOUR_OF_DAY));
	        int minutes = dateFigure.date.get(Calendar.MINUTE);
	        minutes/= 5;
	        minute.setIndex(minutes);
        }
    }
    
    public Dimension getPopupSize() {
        return dateFigure.getPopupSize();
    }
    
    private void createContent() {
        vAlign = 16;
    	
    	FigureBar bar = new FigureBar(0,SPACING,true);
        bar.alignment = 1;
        bar.compress = false;
        setFigure(bar);
        
        bar.add(dateFigure);
        if (withTimeDisplay) {
	        FigureBar timeBlock = new FigureBar(true);
	        timeBlock.spacing = 3;
	        timeBlock.add(hour);
	        timeBlock.add(colon);
	        timeBlock.add(minute);
	        timeBlock.add(clock);
	        bar.add(timeBlock);
	        // Hour labels run 00 to 23 (24 entries) and minute labels 00 to 55 in steps of five
	        // (12 entries). A list index therefore equals the hour, or the minute divided by five.
	        List<II18nMsg> d = new ArrayList<>();
	        for (int i=0; i<24; i++) {
	            d.add(new I18NWrapper(i<10? "0"+i: String.valueOf(i)));
	        }
	        hour.setLabels(d);
	        d.clear();
	        for (int i=0; i<60; i+=5) {
	            d.add(new I18NWrapper(i<10? "0"+i: String.valueOf(i)));
	        }
	        minute.setLabels(d);
	        
	        hour.addEditListener(new EditListener.Stub() {
	            @Override
				public boolean applyEditorValue() {
	                // Label keys are zero-padded numbers, so "07" parses to 7. The value goes
	                // straight into the shared Calendar without refreshing the date text; while no
	                // date is set, the selection is not stored.
	                if (dateFigure.date == null) {
	                    return true;
	                }
	                dateFigure.date.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour.getMsg().getKey()));
	                return true;
	            }
	        });
	        minute.addEditListener(new EditListener.Stub() {
	            @Override
				public boolean applyEditorValue() {
	                if (dateFigure.date == null) {
	                    return true;
	                }
	                dateFigure.date.set(Calendar.MINUTE,Integer.parseInt(minute.getMsg().getKey()));
	                return true;
	            }
	        });
        }
    }
    
    @Override
	protected void layout() {
        super.layout();
        Dimension size = dateFigure.getPreferredSize();
        // The date figure is made at least figureWidth wide and never narrower than its preferred
        // width.
        size.width = Math.max(figureWidth,size.width);
        dateFigure.setSize(size);
    }
    
    @Override
	public void refreshLabels() {
        super.refreshLabels();
        ((FigureBar)fig).resetFiguresToPreferredSize();
        setSize(getPreferredSize());        
    }

    /** Adds an EditListener.
     * All listeners get informed when returning from editing in the text.
     */
    public void addEditListener(EditListener listener) {
        // The listener is registered on all three parts, so it is called once for each part that
        // applies or cancels an edit.
        dateFigure.addEditListener(listener);
        hour.addEditListener(listener);
        minute.addEditListener(listener);
    }
}
