package de.evbenia.core.activities;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.II18nMsg;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

/**
 * Menu or toolbar activity with toggle, flashing, selection and enable state, notifying listeners
 * on changes.
 */
public class Activity extends MenuElement implements IActivity {
	
	public static final String TOGGLE = "toggle";
	public static final String FLASHING = "flashing";
	public static final String PRESSED = "pressed";
	public static final String RELEASED = "released";

	public static interface IModifyListener {
		public void modified();
		
		public void subActivitiesChanged();

	}
	
	/**
	 * Created on first registration; stays null while no listener was added.
	 */
	private Set<IModifyListener> modifyListeners ;

	public ActivityContext context ;
	public Point reference ;
	public String image ;
	public String disabledImage ;
	public II18nMsg toggledTooltip ;
	public String iconClass ;
	
	public boolean toggle ;
	private boolean flashing ;
	public boolean selected ;
	private boolean enabled = true ;
	
	protected MenuElementContainer subActivities ;
	
	public Activity(II18nMsg msg) {
		super();
		this.msg = msg ;
	}
	
	/**
	 * Return the tooltip key. By default the key for the name is
	 * returned. If the operation has a toggled key and the operation
	 * is toggled then the key for the toggled tooltip is returned.
	 * 
	 * @return the key 
	 */
	public II18nMsg getToolTipKey() {
		// The toggled tooltip is used only while selected and enabled, and falls back to the
		// normal message if unset.
		return isSelected()
				? ( toggledTooltip != null ?  toggledTooltip : msg )
				: msg ;
	}

	public void setStyle( String style ) {
		if( style != null ) {
			// Substring checks, so a style containing both words sets both flags and one
			// containing neither clears both; listeners are notified even if nothing changed.
			toggle = style.contains(TOGGLE);
			flashing = style.contains(FLASHING);
			fireModified();
		}
	}

	public boolean isEnabled() {
		// With a sub-activity container the enable flag is ignored and only an empty container
		// disables the activity.
		if( subActivities != null ) {
			return !subActivities.isEmpty();
		}
		return enabled;
	}

	public void setEnableState(boolean enabled) {
		if( this.enabled != enabled ) {
			this.enabled = enabled;
			fireModified();
		}
	}

	/**
	 * The selection of an operator is rendered only if it is enabled.
	 * 
	 * @return the state
	 */
	public boolean isSelected() {
		if( isEnabled() && selected ) {
			return true ;
		}
		return false ;
	}

	/**
	 * Set the selection state and notify the listeners if it changed.
	 * 
	 * @param selected state
	 */
	public void setSelectionState(boolean selected) {
		if( this.selected != selected ) {
			this.selected = selected;
			fireModified();
		}
	}

	/**
	 * For toggle operations only: Toggle the state from
	 * selected to unselected or the other way round.
	 */
	public void toggleSelectionState() {
		// Unlike setSelectionState this does not notify listeners, and does nothing for non-toggle
		// activities.
		if( toggle ) {
			this.selected = !this.selected;
		}
	}

	/**
	 * The menu entry shall flash if activated.
	 * 
	 * @return true is it shall flash 
	 */
	public boolean shallFlash() {
		if( isEnabled() && flashing ) {
			return true ;
		}
		return false ;
	}
	
	public boolean hasSubActivities() {
		return subActivities != null && !subActivities.isEmpty() ;
	}

	public MenuElementContainer getSubActivities() {
		return subActivities;
	}

	/**
	 * Creates an empty container once; later calls return the same one.
	 */
	public MenuElementContainer getOrCreateSubActivities() {
		if( subActivities == null ) {
			subActivities = new MenuElementContainer();
		}
		return subActivities;
	}
	
	public void setSubActivityProvider( IActivityProvider activityProvider ) {
		// Replaces any existing sub-activities, including ones added through
		// getOrCreateSubActivities.
		this.subActivities = new MenuElementContainer(activityProvider);
		fireSubActivitiesChanged();
	}

	@Override
	public void run() {
		// to be implemented in sub-classes
	}
	
	public void addModifiedListener( IModifyListener listener ) {
		if( modifyListeners == null ) {
			modifyListeners = new HashSet<>();
		}
		modifyListeners.add(listener);
	}
	
	public void removeModifiedListener( IModifyListener listener ) {
		if( modifyListeners != null ) {
			modifyListeners.remove(listener);
		}
	}
	
	private void fireModified() {
		if( modifyListeners != null ) {
			// On concurrent change of the listener set the whole loop restarts, so listeners
			// notified before the failure are notified again.
			while(true) {
				try {
					for( IModifyListener listener : modifyListeners ) {
						listener.modified();
					}
					return ;

				} catch( ConcurrentModificationException e ) {
					// retry the notification
				}
			}
		}
	}

	private void fireSubActivitiesChanged() {
		if( modifyListeners != null ) {
			// Same retry rule as fireModified: a restart notifies earlier listeners again.
			while(true) {
				try {
					for( IModifyListener listener : modifyListeners ) {
						listener.subActivitiesChanged();
					}
					return ;

				} catch( ConcurrentModificationException e ) {
					// retry the notification
				}
			}
		}
	}
	
	public String toString() {
		return getClass().getSimpleName()+": "+getLabel() ;
	}
}
