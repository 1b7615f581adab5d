package de.evbenia.core.ui.find;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.workbench.view.ITopDialog;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * The Dialog used to search and filter components.
 */
public class FindDialog extends WorkbenchWindow	implements	ITopDialog
{

	/** contains the find controller of connected partners */
	private IFindController controller;

	/** indicates the search direction */
	public boolean down = true;

    /** indicates if the search is case sensitive */
    public boolean caseSensitive;

	/**
	 * Creates a new find dialog, which is not set to be visible.
	 */
	public FindDialog()
	{
		// The dialog is created hidden. setClient and refresh assume its content already exists.
		super(112);
	}

	/**
	 * Sets the current client, which has to fulfill the {@link IFindTarget}
	 * interface. The client might be null, then nothing is set as client.
	 * 
	 * @param client
	 *            The new client implementing the {@link IFindTarget} interface.
	 */
	@SuppressWarnings("exports")
	public synchronized void setClient(IFindTarget client)
	{
		// A client without a controller is treated like no client, so the dialog shows its
		// inactive cover.
		if ( client != null && client.getFindController() != null )
		{
			controller = client.getFindController();
			// The new controller starts with the dialog's current direction, case setting and
			// search text, so switching clients keeps the user's settings.
			controller.reset(down, caseSensitive, getSearchString());
		} else
		{
			controller = null;
		}
		// The labels exist only after addContent has run. Before that, only the controller is
		// stored.
		if ( clientName != null )
		{
			if ( controller != null )
			{
				clientName.setMsg(new I18NMessage(I18NKeys.findClient,
						new Object[]{controller.getClientName()}));
			} else
			{
				clientName.setMsg(null);
			}
		}
		// The client name changes the preferred width, so the window is refitted.
		fit(getPreferredSize());
		repaint();
	}

	/**
	 * Causes the find dialog to refresh its settings, which are unknown to the
	 * user, including some of the language bindings. If you call this method, the
	 * dialog is assumed to be already visible, because the graphics gets active
	 * after the refresh call. Visible is a feature of the super class and not
	 * handled by this one.
	 *
	 * @see WorkbenchWindow#refresh()
	 */
	@Override
	public void refresh()
	{
		// Text from the client is taken only into an empty search field, so text the user has
		// typed is never overwritten.
		if ( getSearchString().isEmpty() )	// no search text entered yet?
		{
			String txt = controller != null ? controller.getCurrentText() : null;
			if ( txt != null )
			{
				searchText.setText(txt);
			}
		}
		// Selecting everything lets the next keystroke replace the old search text.
		searchText.selectAll();
		errorLabel.setText("");
		// The toggles are set from the fields, because the fields are the state handed to each new
		// controller.
		directionSwitch.setActive(down);
		caseSensitiveSwitch.setActive(caseSensitive);
		searchText.enableEdit();
		super.refresh();
	}

	/**
	 * OVERRIDE: Method to tidy up all relevant information. The controller is
	 * no longer active.
	 */
	@Override
	public void doClose()
	{
		// Without a controller, paintForeground draws the cover and getRespondingFigure blocks
		// events in the root area.
		controller = null;
		super.doClose();
	}

	/**
	 * If the {@link #searchText} is null, an empty {@link String} is returned.
	 *
	 * @return the current search string.
	 */
	private String getSearchString()
	{
		// searchText is null until addContent has run, so the empty string covers earlier calls
		// from setClient.
		return (searchText != null ? searchText.getText() : "");
	}

	/* layout stuff */
	private GradientFigure background;
	private FigureBar fBar;
	private Label clientName;
	private TextFigure searchText;
	private Label errorLabel;
	private LabeledFigureContainer cont;
	private SwitchableImageFigure directionSwitch = new SwitchableImageFigure("backward","forward");
	private SwitchableImageFigure caseSensitiveSwitch = new SwitchableImageFigure("unchecked","checked");
	private Button searchButton;
	private Button filterButton;

	/**
	 * OVERRIDE: Method to add specific content to the dialog.
	 *
	 * @see WorkbenchWindow#addContent()
	 */
	@Override
	protected void addContent()
	{
		setTitle(I18NKeys.findTitle);

		root.add(background = new GradientFigure(FINDDIALOG_BG_START_COLOR,FINDDIALOG_BG_END_COLOR,true));
		background.setBorderColor(FINDDIALOG_BORDER_COLOR);

		root.add(fBar = new FigureBar(false));
		fBar.spacing = 7;
		fBar.compress = true;

		fBar.add(clientName = new Label());
		clientName.setFont(FontManager.getFont(0.8,0));

		fBar.add(new Label(I18NKeys.findText));
		fBar.add(searchText = new TextFigure("",false));
		// Losing focus does not apply the text. applyEditorValue, and with it the search, runs
		// only on Enter.
		searchText.setApplyOnFocusLost(false);				// Enter required!
		fBar.add(errorLabel = new Label());
		errorLabel.fgColor = FINDDIALOG_ERROR_TEXT_COLOR;

		cont = new LabeledFigureContainer();
		cont.hAlign = 4;
		cont.bgColor = FINDDIALOG_BOXCOLOR;
		cont.opaque = true;
		fBar.add(cont);

		cont.add(new LabeledAnyFigure(I18NKeys.findDir,directionSwitch));
		cont.add(new LabeledAnyFigure(I18NKeys.findCSen,caseSensitiveSwitch));
		directionSwitch.enableSwitching();
		caseSensitiveSwitch.enableSwitching();
		
		root.add(searchButton = new Button(I18NKeys.findSearch));
		root.add(filterButton = new Button(I18NKeys.findFilter));
	}

	/**
	 * OVERRIDE: Method to handle the language changes of the Dialog elements.
	 * 
	 * @see WorkbenchWindow#refreshLabels()
	 */
	@Override
	public void refreshLabels()
	{
		if ( fBar != null ) // is the graphics already created?
		{
			if ( controller != null )
			{
				clientName.setMsg(new I18NMessage(I18NKeys.findClient,
						new Object[]{controller.getClientName()}));
				errorLabel.setText(controller.getLastSearchMessage());
				errorLabel.setSize(errorLabel.getPreferredSize());
			}
			super.refreshLabels();
			setSize(getPreferredSize());
		}
	}

	/**
	 * OVERRIDE: Layouts the FindDialog and the contained figures.
	 *
	 * @see de.evbenia.core.ui.figures.BoxFigure#layout()
	 */
	@Override
	protected void layout()
	{
		super.layout();
		
		// The search field stretches across the whole root width minus the bar margins.
		searchText.minWidth = root.bounds.width - fBar.margins.getWidth();

		fBar.setSize(root.bounds.getSize());

		Dimension bSize = filterButton.getPreferredSize();
		// This puts the filter button in the bottom-right corner, inset by the bar margins. For a
		// 300x120 root, an 80x24 button and margins of 5, the location is (215, 91).
		Point loc = new Point(root.bounds.width, root.bounds.height).translate(bSize.getNegated()).
			translate(-fBar.margins.left,-fBar.margins.top);
		filterButton.setBounds(loc,bSize);

		Dimension fSize = searchButton.getPreferredSize();
		// The search button sits above the filter button with the same right edge. At 90 wide with
		// spacing 7, it lands at (205, 60).
		loc.x -= (fSize.width-bSize.width);
		loc.y -= (bSize.height + fBar.spacing);
		searchButton.setBounds(loc,fSize);
	}

	/**
	 * OVERRIDE: Get the preferred size of the FindDialog, which has to
	 * precalculate its shape to ensure, that the parent dialogs top dimension
	 * is as small as possible.
	 * 
	 * @see WorkbenchWindow#getPreferredClientSize(int, int)
	 */
	@Override
	public Dimension getPreferredClientSize(int wHint, int hHint)
	{
		Dimension size = fBar.getPreferredSize();
		// The width must fit the toggle box, a gap equal to the bar spacing of 7, the wider of the
		// two buttons, and the margins.
		size.width = Math.max(size.width,
			cont.getPreferredSize().width + 7 +
			Math.max(searchButton.getPreferredSize().width,filterButton.getPreferredSize().width) +
			fBar.margins.getWidth());
		return size;
	}

	/**
	 * If the {@link IFindController} exists, the {@link FindDialog} is used as
	 * the super method does. Otherwise no figure is returned for positions
	 * inside the root area, so that no figure there responds to events while
	 * no controller is connected.
	 *
	 * @see WorkbenchWindow#getRespondingFigure(Point, int)
	 */
	@Override
	public Figure getRespondingFigure(Point loc, int eventType)
	{
		if ( controller==null )
		{
			// loc is relative to the dialog's parent, so it is shifted by this dialog's bounds
			// before testing root bounds. Points outside the root still reach super, so the window
			// can still be moved and closed.
			Point pt = new Point(loc).translate(-this.bounds.x,-this.bounds.y);
			if (root.bounds.contains(pt))
			{
				return null;
			}
		}
		return super.getRespondingFigure(loc, eventType);
	}

	/**
	 * In case that the controller is no longer registered, a semi-transparent
	 * cover is drawn over the root area.
	 *
	 * @see FigureBase#paintForeground(Graphics)
	 */
	@Override
	protected void paintForeground(Graphics g)
	{
		if ( controller == null )
		{
			g.setBackground(FIND_INACTIVE_COVER_COLOR);
			g.setAlpha(200);
			// The cover is drawn only over the root area, matching the area where
			// getRespondingFigure blocks events.
			g.fillRectangle(root.bounds);
		}
	}

	/**
	 * OVERRIDE: Hook the listeners to the interactive figures.
	 *
	 * @see WorkbenchWindow#hookListeners()
	 */
	@Override
	protected void hookListeners()
	{
		super.hookListeners();

		searchText.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(KeyEvent ke)
			{
				// Both buttons are enabled only when the text is not blank after trimming. This is
				// re-evaluated on every key press only.
				boolean enable = !searchText.getText().trim().isEmpty();
				filterButton.setEnabled(enable);
				searchButton.setEnabled(enable);
			}
		});

		searchText.addEditListener(false,new EditListener.Stub()
		{
			@Override
			public boolean applyEditorValue()
			{
				markNextHit();
				return false;		// no need to repaint!
			}
			@Override
			public void cancelEditing()
			{
				// Escape inside the text field arrives as cancelEditing, while the buttons and the
				// window use escListener below.
				FindDialog.this.close();
			}
		});
		
		filterButton.addListener(new Button.IButtonPressedListener()
		{
			@Override
			public void buttonPressed()
			{
				filterHits();
			}
		});
		
		searchButton.addListener(new Button.IButtonPressedListener()
		{
			@Override
			public void buttonPressed()
			{
				markNextHit();
			}
		});

		directionSwitch.addListener(new SwitchableImageFigure.ISwitchImageListener.Stub()
		{
			@Override
			public boolean imageAboutToSwitch()
			{
				// The listener runs before the switch, so isActive still holds the old state and
				// the new direction is its negation.
				down = ! directionSwitch.isActive();
				if ( controller != null )		// not yet controller set at startup!
				{
					controller.setDirection(down);
				}
				return true;
			}
		});
		caseSensitiveSwitch.addListener(new SwitchableImageFigure.ISwitchImageListener.Stub()
		{
			@Override
			public boolean imageAboutToSwitch()
			{
				// Returning false refuses the switch, so the toggle stays unchanged while the
				// controller is searching.
				if ( controller == null || ! controller.isSearching() )		// no switching while searching
				{
					caseSensitive = ! caseSensitiveSwitch.isActive();
					if ( controller != null )		// not yet controller set at startup!
					{
						controller.setCaseSensitive(caseSensitive);
						// Unlike a direction change, a case change re-evaluates the results
						// immediately.
						controller.findResults();
					}
					return true;
				}
				return false;
			}
		});

		KeyListener escListener = new KeyListener()
		{
			@Override
			public void keyPressed(KeyEvent ke)
			{
				if (ke.code == 27)		// escape key
					FindDialog.this.close();
			}
		};
		filterButton.addKeyListener(escListener);
		searchButton.addKeyListener(escListener);
		FindDialog.this.addKeyListener(escListener);

		Notifier.addListener(new Listener(this,IFindController.FIND_MSG_STATE_CHANGED,Listener.SAME_THREAD)
		{
			@Override
			public void handleEvent(Notifier.Notification event)
			{
				// The label is resized because the message length varies.
				errorLabel.setText(event.data.toString());
				errorLabel.setSize(errorLabel.getPreferredSize());
				errorLabel.repaint();
			}
		});
		Notifier.addListener(new Listener(this,IFindController.FIND_HIT_STATE_CHANGED)
		{
			@Override
			public void handleEvent(Notifier.Notification event)
			{
				// The event data must be a non-null Boolean, otherwise the cast or the unboxing
				// throws.
				searchButton.setEnabled((Boolean)event.data);
			}
		});
	}

	/**
	 * Asks the controller to mark the next hit.
	 */
	private void markNextHit()
	{
		String txt = searchText.getText();
		// Without a controller the entered text is kept only in the field.
		if ( controller != null )		// not yet controller set at startup?
		{
			controller.setSearchString(txt);
			controller.markNextHit();
		}
	}
	
	/**
	 * Asks the controller to filter or unfilter the found results.
	 */
	private void filterHits()
	{
		String txt = searchText.getText();
		if ( controller != null )		// not yet controller set at startup?
		{
			controller.setSearchString(txt);
			controller.filterHits();
		}
	}
}
