/*
 * Shows a date as text beside a picker button, holds the value in a Calendar and reports edits to
 * registered EditListeners. A click on the button opens a date-picker popup. A chosen day updates
 * the text and fires an apply event, and the editing flag blocks the text's own apply handler
 * until the popup closes. Typed text is parsed when the text figure applies its value, and the
 * result, or a cleared date, is passed to the listeners the same way. Each text update first moves
 * the time of day to the start or end of the day when clock handling is MIN or MAX.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.popups.DatePickerPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DateSelectionFigure extends Figure implements IImageNames {

    /** Horizontal spacing between components. */
    public static final int SPACING = 10; 
    
    /** Keeps current date. */
    public static final int CURRENT = 0;
    
    /** Adapts given date to minima for hours, minutes and seconds. */
    public static final int MIN = 1;
    
    /** Adapts given date to maxima for hours, minutes and seconds. */
    public static final int MAX = 2;
    
    /**
     * One of CURRENT, MIN or MAX; updateText reads it on every text refresh.
     */
    private int clockHandling = CURRENT;
    
    private ImageFigure button;
    private TextFigure text;
    private DatePickerPopupFigure popup;
    
    private final List<EditListener> editListeners = new ArrayList<>(4);
    
    /** This time holds the actual value. */
    public Calendar date;
    
    /**
     * Used for display only; typed text is parsed with DateUtil's default pattern instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat();
    
    /** Indicates that the date has been set programmatically. */
    private boolean isInjected;
    
    /** Indicates that the latest editing event was the showing of a popup. */
    private boolean editing;
    
    public DateSelectionFigure() {
        this(CURRENT);
    }
    
    public DateSelectionFigure(int clockHandling) {
        this.clockHandling = clockHandling;
        
        createContent();
        hookListeners();
    }
    
    private void createContent() {
        add(button = new ImageFigure("open_datepicker"));
        add(text = new TextFigure("", false));
        // Both overrides clear the editing flag, so the text's apply handler is blocked only while
        // the popup is open.
        popup = new DatePickerPopupFigure() {
            @Override
			protected void dateSelected() {
                editing = false;
                updateText();
                fireApplyEditorValue(true);
            }
            
            @Override
			public void close() {
                editing = false;
                super.close();
            }
        };
    }
    
    /**
     * Returns null while no date is set, that is before any value is given or after empty text was
     * applied.
     */
    public Long getTime() {
        if (date==null)
            return null;
        return Long.valueOf(date.getTimeInMillis());
    }
    
    /**
     * Creates the Calendar on first use. The clock handling in updateText may then move the time;
     * for example, MIN turns any time into midnight of the same day.
     */
    public void setTime(long time) {
    	if (date==null) {
    		date = Calendar.getInstance();
        }
    	
        date.setTimeInMillis(time);
        updateText();
    }
    
    /** Sets the displayed text without changing the date.
     */
    public void setText(String txt) {
        text.setText(txt);
    }
    
    public void setDate(Calendar date) {
        // The given Calendar is stored as is, so updateText and later edits change the caller's
        // object. After this call, empty text no longer clears the date when applied.
        this.date = date;
        isInjected = true;
        updateText();
    }
    
    /** Set the format according to specification in the {@link DateUtil} class.
     * @see SimpleDateFormat
     */
    public void setFormat(String pattern) {
        format = new SimpleDateFormat(DateUtil.validatePattern(pattern));
    }
    
    private void updateText() {
        // MIN gives 00:00:00 and MAX gives 23:59:59 by setting the 12-hour fields together with AM
        // or PM; milliseconds stay as they are, and CURRENT changes nothing. The date must be
        // non-null here.
        switch (clockHandling) {
	        case MIN: date.set(Calendar.HOUR,0);
	        		  date.set(Calendar.MINUTE,0);
	        		  date.set(Calendar.SECOND,0);
	        		  date.set(Calendar.AM_PM,Calendar.AM);
	                  break;
	        case MAX: date.set(Calendar.HOUR,11);
	        		  date.set(Calendar.MINUTE,59);
	        		  date.set(Calendar.SECOND,59);
	        		  date.set(Calendar.AM_PM,Calendar.PM);
	                  break;            
        }
        text.setText(format.format(date.getTime()));
    }
    
    @Override
	public void refreshLabels() {
        // The format is reloaded from the localized pattern. So that the figure is sized for a
        // formatted date even when empty, the current date is formatted for the duration of the
        // resize and then removed again, leaving the text blank.
        format = new SimpleDateFormat(DateUtil.validatePattern(I18NMessages.getMessage(I18NKeys.formatPattern)));
        boolean hasDate = date!=null;
        if (!hasDate) { 
            date = Calendar.getInstance();
        }
        text.setText(format.format(date.getTime()));
        setSize(getPreferredSize());
        if (!hasDate) {
            date = null;
            text.setText("");
        }
        
        super.refreshLabels();
    }
    
    @Override
	protected void layout() {
        Dimension bSize = button.getPreferredSize();
        Dimension tSize = text.getPreferredSize();
        // The text sits SPACING to the right of the button and is centered on the button's height;
        // for example, a 20-high button and 14-high text give y = 3. Its width is what remains of
        // the figure width.
        Point loc = new Point(SPACING+bSize.width, (bSize.height-tSize.height)/2);
        Dimension size = bounds.getSize();
        size.width-= loc.x;
        text.setBounds(loc, size);
    }
    
    @Override
	public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension bSize = button.getPreferredSize();
        // Width is text plus insets plus SPACING plus button width; height is the larger of button
        // height and padded text height.
        Dimension tSize = text.getPreferredSize(wHint, hHint).expand(getInsets());
        tSize.width+= SPACING+button.getPreferredSize().width;
        tSize.height = Math.max(bSize.height, tSize.height);
        return tSize;
    }
    
    public Dimension getPopupSize() {
        return popup.getPreferredSize();
    }
    
    private void startEditing() {
        // The popup needs a date to show, so the current date is used when none is set.
        if (date==null)
            date = Calendar.getInstance();
        // Set before the popup opens, so that text apply events while it is open are refused.
        editing = true;
        popup.setDate(date);        
        Dimension size = popup.getPreferredSize();
        popup.openPopup(this,
        			    new Rectangle(0,0,size.width,20),
        			    new Rectangle(new Point(),size));
    }
    
    private void hookListeners() {
        button.addMouseListener(new MouseListener() {
            @Override
			public void mouseReleased(MouseEvent me) {
                startEditing();
            }
        });
        text.addEditListener(true,new EditListener() {
            @Override
			public boolean applyEditorValue() {
                // While the popup is open the text apply is refused and listeners are not
                // notified; the popup's dateSelected fires instead.
                if (editing)
                    return false;
                
                String txt = text.getText();
                // Empty text clears the date unless setDate has been called; in that case it goes
                // through parsing like any other text.
                if (isInjected || !txt.isEmpty()) { 
                    if (date==null)
                        date = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.getDefaultPattern());
                    try {
                        // On a ParseException the date keeps its previous value, and updateText
                        // then overwrites the typed text with it. Only the day is taken, so the
                        // time of day stays, as when a day is picked.
                        Calendar typed = Calendar.getInstance();
                        typed.setTime(DateUtil.parse(formatter, txt));
                        date.set(typed.get(Calendar.YEAR), typed.get(Calendar.MONTH), typed.get(Calendar.DATE));
                    } catch (ParseException e) {
                        // unparsable input keeps the previous date
                    }
                    updateText();
                } else {
                    date = null;
                }            
                fireApplyEditorValue(true);
                return true;
            }
            @Override
			public void cancelEditing() {
                fireApplyEditorValue(false);
            }
        });
    }

    /** Adds an EditListener.
     * All listeners get informed when returning from editing in the text.
     */
    public void addEditListener(EditListener listener) {
        // Duplicates are ignored, so a listener is called once per event.
        if (!editListeners.contains(listener))
            editListeners.add(listener);
    }

    public void removeEditListener(EditListener listener) {
        editListeners.remove(listener);
    }

    private boolean fireApplyEditorValue(boolean apply) {
        Iterator<EditListener> it = editListeners.iterator();
        // Apply stops at the first listener that returns false and returns false. Cancel reaches
        // every listener and returns true.
        boolean doit = true;
        while (doit && it.hasNext()) {
            if (apply)
                doit = it.next().applyEditorValue();
            else
                it.next().cancelEditing();
        }
        return doit;
    }
    
    @Override
	public String toString() {
        return "SelectionListFigure{"+text.getText()+"}";
    }
}
