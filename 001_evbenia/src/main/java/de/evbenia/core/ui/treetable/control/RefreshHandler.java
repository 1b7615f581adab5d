/*
 * Builds and keeps up to date the tree of TreeLine objects that a TableManager shows, using the
 * element and child lists of a data connector, and fills the lines' cells. The first initialize
 * builds lines and their cells synchronously until ASYNC_THRESHOLD lines exist, then hands the
 * rest to one background Task. Later refreshes release the existing lines into a cache keyed by
 * element, reuse them wherever an equal element reappears, and create lines only for the rest.
 * After that they analyse and filter the lines, and joinLineTree fills and sorts each line's
 * visible children. Cell updates go through a shared queue (fifo plus fifoSet) that up to five
 * worker tasks drain, waiting on the fifo monitor while a refresh runs. The flags refreshing,
 * cellUpdating, aboutToRefresh, stopped and disposed decide isRefreshing and when LINES_REFRESHED
 * and LINES_AND_CELLS_REFRESHED go out.
 */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.IEditListener;
import de.evbenia.core.utils.MapOfSets;
import de.evbenia.core.utils.ThreadsafeList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class implements the {@link IRefreshListener} interface for a
 * specific {@link TableManager}. It builds and refreshes the lines of the
 * table and queues cell updates to background {@link Task}s.
 */
@SuppressWarnings("javadoc")
public class RefreshHandler implements IRefreshListener{
	
	/**
	 * The initialization of lines and cells is done synchronously
	 * until this number of lines has been reached. Afterward the
	 * remaining work is done in background tasks.
	 */
	public static final int ASYNC_THRESHOLD = 50;
	public static final boolean DEBUG = false;
	private static final boolean PEFORMANCE_TEST = false;
	private static final boolean CELL_PEFORMANCE_TEST = false;
	public static final boolean PEFORMANCE_TEST_REFRESH = false;
	
	/**
	 * The table manager whose root line, columns, sort handler, notification keys and refresh
	 * counter this handler reads and drives.
	 */
	private final TableManager mgr;
	
	/**
	 * Views register through addRefreshListener. Each fire method calls the listeners in
	 * registration order inside one try block. An exception from one listener is swallowed and
	 * also skips every listener after it.
	 */
	public interface IStructureChangeListener{
		
		/**
		 * There was a change in internal data structure.
		 * @param line the line that was changed 
		 */
		void lineCreated(TreeLine line);
		
		/**
		 * This method is invoked just before a the update of lines is
		 * going to be executed. The informed view can then cache for instance
		 * the current mouse focus.
		 *@param chacheFocus true if the current focus may be cached for later recovery afterward.
		 */
		void aboutToRefresh( boolean chacheFocus );
		
		/**
		 * This method is invoked just after a the update of lines.
		 * The informed view should recover some stored information if
		 * available.
		 * @param scrollToFocusCell true if the view should scroll to the current focus position.  
		 */
		void afterRefresh( boolean scrollToFocusCell );
	}
	
	/**
	 * Constructs a new {@link RefreshHandler} for a specific
	 * {@link TableManager}. 
	 * @param mgr the table manager to handle cell and line refresh for
	 */
	public RefreshHandler(TableManager mgr) {
		this.mgr = mgr;
	}
	
	/**
	 * The connector providing the elements and cell contents of the table.
	 */
	public IDataConnector connector;
	
	/**
	 * Only an IExtendedSetDataConnector is told about this handler. When c is null, the old
	 * connector's addRefreshListener receives null before the field is cleared, which is why both
	 * checks come before the assignment.
	 */
	void setConnector(IDataConnector c){
		if( c instanceof IExtendedSetDataConnector )
			((IExtendedSetDataConnector) c).addRefreshListener(this);
		if( c==null && connector instanceof IExtendedSetDataConnector )
			((IExtendedSetDataConnector) connector).addRefreshListener(null);
		connector = c;
	}
	
	/**
	 * Checks whether the view is refreshing and if necessary will execute
	 * a task after the refreshing has finished.
	 * @param task the task to execute
	 * @return true if there is a refresh task executed
	 */
	public boolean checkRefreshing( final Task task ){
		// Holds the fifo lock, the same monitor the cell workers hold when the last of them sends
		// its final notification.
		synchronized( fifo ){
			if( isRefreshing() ){
				if( task!=null )
					Notifier.addListener(new Listener(mgr,mgr.LINES_AND_CELLS_REFRESHED,Listener.ONETIME){
						public void handleEvent(Notifier.Notification e) {
							ExecutionEngine.execute(task);
						}
					});
				// Also returns true for a null task, so callers can use this as a plain query.
				return true;	
			}
			return false;
		}
	}
	
	/**
	 * Lines released during a refresh, keyed by their element, for reuse.
	 */
	Map<ITreeTableElement,TreeLine> cache;
	
	/**
	 * States whether this handler has been initialized and has built the
	 * lines for the connectors root element/s.
	 * @return true if the lines are initialized
	 */
	public boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * States whether the view is currently refreshing, i.e. whether the lines
	 * or some of them are currently refreshed.
	 * @return true if the view is currently refreshing
	 */
	public boolean isRefreshing(){
		// Counts a refresh that has only been scheduled (aboutToRefresh) as running. After
		// stopRefreshing or dispose it reports false even while the other flags are still set.
		if( !disposed && !stopped && (aboutToRefresh || refreshing || cellUpdating) )
			return true;
		return false;
	}
	
	public void addRefreshListener( IStructureChangeListener listener ){
		// Duplicates, judged by equals, are ignored, so a view registered twice is still notified
		// once.
		if( !structureChangeListeners.contains( listener ) )
			structureChangeListeners.add( listener );
	}
	
    /**
     * States whether the cells are currently updated.
     * @return true if cells are currently updated
     */
    @Override
    public boolean isCellUpdating() {
		return cellUpdating;
	}

	/**
	 * When true, doRefreshLines keeps the cache after it ends and refreshLines does not break
	 * cached lines into their children. The flag is reset after each doRefreshLines, so it applies
	 * to one refresh only.
	 */
	public boolean keepCache;
	
	public void keepCache(){
		keepCache = true;
	}
	
	private void clearConnectorCache(){
		// Clears the connector's general cache (null), then the cache of each undrilled line. The
		// counter starting at the undrilled line count limits the walk to at most that count plus
		// one lines.
		if( connector instanceof IExtendedDataConnector ){
			((IExtendedDataConnector) connector).clearCache(null);
			int i = mgr.getTotalUndrilledLinesCount();
			for( TreeLine line = mgr.getFirstLine(); line!=null && i>=0; line = line.getSuccessor(2), i-- )
				((IExtendedDataConnector) connector).clearCache(line);
		}
	}
	
	/**
	 * Every change of the refreshing flag is broadcast as REFRESHING with the new value.
	 */
	private void setRefreshing( boolean value ){
		refreshing = value;
		Notifier.notify(mgr.REFRESHING,value);
	}
	
	/**
	 * This method initializes the lines for the connectors root elements
	 * and their children. Once {@value #ASYNC_THRESHOLD} lines have been
	 * created, the remaining initialization continues in a background task.
	 */
	public void initialize() {
		// Checks and sets the flags under this lock, which doRefreshLines also takes, so an
		// initialization and a refresh can't both start. It returns without effect while
		// refreshing, while editing, or without a connector.
		synchronized (this) {
			if( refreshing || isEditing || connector==null )
				return;
			setRefreshing( true );
			cellUpdating = true;
		}
		start = System.currentTimeMillis();
		// Starts true. createNewLinesOnInit ANDs in the connector's answer for every element, so
		// one false answer stops all further cell building and suppresses LINES_REFRESHED below.
		shallBuildLine = true;
		try{
			List<ITreeTableElement> rootElements = connector.getRootElements();
			List<TreeLine> newLines = new ArrayList<>();
			TreeLine root = mgr.getRoot();
			// Returns false exactly when the 50th line has been created. The background task then
			// resumes the root at its current child count, and the exception skips the rest of the
			// synchronous path.
			if( !createNewLinesOnInit(root, rootElements) ){
				asyncInit(root,rootElements,newLines,null);
				throw new ContinueAsyncException();
			}
			// Builds the tree one level at a time, breadth first.
			initChildren(root.getChildren());
			// Analysis and filtering must come before joinLineTree, which fills each line's
			// children from its filtered or full child list. joinLineTree also clears refreshing
			// and sends LINES_REFRESHED.
			analyseAllLines();
			joinLineTree();
			initialized = true;
			refreshChildFunctions();
			Notifier.notify( mgr.LINES_AND_CELLS_REFRESHED );	
		}catch( ContinueAsyncException caex ){
			if( shallBuildLine )
				Notifier.notify( mgr.LINES_REFRESHED );
			return;
		}catch (Exception e) {
			Logger.logInternalError(this,"Unusual problem during table initialization",e);
		}finally {
			// While a background initialization is pending, cellUpdating stays true, so
			// isRefreshing keeps reporting work.
			if( asyncInitTask==null ){
				cellUpdating = false;
			}			
			// Wakes cell workers waiting on fifo so they recheck the queue.
			synchronized( fifo ){
				fifo.notifyAll();
			}
			mgr.increaseRefreshState();
		}
	}
	
	private void refreshChildFunctions(){
		if( connector instanceof IExtendedDataConnector ){
			// The connector supplies a map from keys to column sets. refreshCells lets the
			// connector mark those columns on each line and queues the marked lines; a null or
			// empty map queues nothing.
			MapOfSets<Object,TreeColumn> map = ((IExtendedDataConnector) connector).getChildFunctionsColumns();
			if( map==null || map.isEmpty() )
				return;
			refreshCells(map);
		}
	}
	
	private void fireLineCreationFinished(){
		if( connector instanceof IExtendedDataConnector )
			((IExtendedDataConnector) connector).lineCreationFinished();
		// Runs only from joinLineTree, after the visible children are in place.
		// updateCascade(null) on the root comes before the statistics update and the
		// LINES_REFRESHED notification.
		mgr.getRoot().updateCascade(null);
		mgr.updateStatistics();
		Notifier.notify(mgr.LINES_REFRESHED);
	}
	
	/**
	 * Child element lists fetched during takeover for elements that found no cached line. Later
	 * passes read them instead of calling getChildren again, and an entry is removed once a cached
	 * line for its element turns up.
	 */
	private Map<ITreeTableElement,List<ITreeTableElement>> newChildElements = new HashMap<>();
	/**
	 * Cached lines claimed for the children of new elements by checkChildrenOfNewElements.
	 * createNewLines removes and reuses them before building a fresh line.
	 */
	private Map<ITreeTableElement,TreeLine> reserved = new HashMap<>();
	/**
	 * Elements whose children checkChildrenOfNewElements already processed in this refresh;
	 * cleared at the start of each doRefreshLines.
	 */
	private Set<ITreeTableElement> alreadyChecked = new HashSet<>();
	/**
	 * Queue of lines awaiting cell refresh, and the monitor for all wait and notify calls between
	 * queueing code and workers. fifoSet holds the lines still pending: a worker refreshes a line
	 * only if it can remove it from fifoSet, so duplicates and lines refreshed directly are
	 * skipped.
	 */
	private ThreadsafeList<TreeLine> fifo = new ThreadsafeList<TreeLine>() {};
	private Set<TreeLine> fifoSet = new HashSet<>();
	/**
	 * again is set when doRefreshLines is called while another refresh runs. The running refresh
	 * then schedules one more run in its finally, so any number of overlapping calls collapse into
	 * a single rerun.
	 */
	private boolean aboutToRefresh, refreshing, cellUpdating, again;
	/**
	 * True while joinLineTree rebuilds children under this lock.
	 */
	public boolean joiningLines;
	/**
	 * While true, initialize and refreshLines do nothing, and cancelEditing has work to do.
	 */
	public boolean isEditing;
	private boolean initialized;
	private List<IStructureChangeListener> structureChangeListeners = new ArrayList<>();
	public boolean disposed;
	private boolean stopped;
	long start;
	private Task asyncInitTask;
	private boolean shallBuildLine;
	/**
	 * Counts lines created by createNewLinesOnInit. Comparisons use equality with ASYNC_THRESHOLD,
	 * so the handover can only trigger when the count is exactly 50.
	 */
	private int totalLines;
	
	/**
	 * Each pass turns one level of lines into the next level. It ends when a level has no children
	 * or the handler is disposed, or by ContinueAsyncException when the background task has taken
	 * over.
	 */
	private void initChildren( List<TreeLine> newLines ) throws ContinueAsyncException{
		while( !newLines.isEmpty() && !disposed )
			newLines = initializeChildLines(newLines);
	}
	
	@SuppressWarnings("serial")
	private class ContinueAsyncException extends Exception{}
	
	/**
	 * Creates the children of each line of one level and returns all lines of the next level in
	 * order. When the count reaches the threshold here, the rest of this level is collected and
	 * handed to asyncInit together with the partly built next level.
	 */
	private List<TreeLine> initializeChildLines(List<TreeLine> lines) throws ContinueAsyncException{
		List<TreeLine> newLines = new ArrayList<>();
		for( int i=0;i<lines.size() && !disposed;i++ ){
			TreeLine line = lines.get(i);
			List<ITreeTableElement> children = connector.getChildren(line.data);
			createNewLinesOnInit(line,children);
			if( totalLines==ASYNC_THRESHOLD && asyncInitTask==null ){
				i++;
				List<TreeLine> remainingLines = new ArrayList<>();
				for( ;i<lines.size();i++ )
					remainingLines.add(lines.get(i));
								
				// The handover is skipped only when nothing is left: this line got all its
				// children, no later line of the level is waiting, and no earlier line produced
				// children. Building then continues synchronously, with lines past the threshold
				// queued for the workers.
				if( !(line.getChildrenCount()==children.size() && newLines.isEmpty() && remainingLines.isEmpty()) ){
					asyncInit(line,children,newLines,remainingLines);
					throw new ContinueAsyncException();	
				}
			}
			newLines.addAll(line.getChildren());
		}
		return newLines;
	}
	
	/**
	 * Only one background task exists at a time. It first finishes the parent's remaining
	 * elements, then the remaining lines of the level. Their children are appended after the
	 * next-level lines already collected, which keeps level order, before the same analyse and
	 * join steps as initialize.
	 */
	private void asyncInit( final TreeLine parent, final List<ITreeTableElement> elements, final List<TreeLine> newLines, 
			final List<TreeLine> remainingLines ){
		if( asyncInitTask==null ){
			asyncInitTask = new Task(){
				public void execute() {
					try {
						createNewLinesOnInit(parent,elements);
						newLines.addAll(parent.getChildren());
						if( remainingLines!=null ){
							for( TreeLine line : remainingLines ){
								List<ITreeTableElement> children = connector.getChildren(line.data);
								createNewLinesOnInit(line,children);
								newLines.addAll(line.getChildren());	
							}
							remainingLines.clear();
						}
						initChildren(newLines);
						analyseAllLines();
						joinLineTree();
					} catch (Exception e) {
						Logger.logInternalError(this,"Unusual problem during table initialization",e);
					}finally{
						// Runs even after a failure, so the handler leaves the refreshing state
						// and counts as initialized.
						setRefreshing( false );
						initialized = true;	
					}
					refreshChildFunctions();
					// When workers are still busy, the last one sends LINES_AND_CELLS_REFRESHED
					// instead.
					if( !cellUpdating )
						Notifier.notify(mgr.LINES_AND_CELLS_REFRESHED);	
					synchronized( fifo ){
						fifo.notifyAll();
					}
					mgr.increaseRefreshState();
					asyncInitTask = null;
				}};
			ExecutionEngine.execute(asyncInitTask);
		}
	}
	
	private void analyseAllLines() {
		// Analysis runs only for an IExtendedDataConnector. Here the filter's result is ignored,
		// unlike in applyFilter, which stores it in mgr.hasFilter.
		if( connector instanceof IExtendedDataConnector )
			analyseLines( mgr.getRoot() );
		if( connector instanceof IFilteringConnector )
			((IFilteringConnector) connector).filter(mgr.getRoot());
	}
	
	@Override
	public void applyFilter() {
		// The try is the if's only body, so without a filtering connector not even the refresh
		// counter changes. With one, the counter rises even if filtering throws.
		if( connector instanceof IFilteringConnector )
			try{
				mgr.hasFilter = ((IFilteringConnector) connector).filter(mgr.getRoot());
				applyFilteredLines();
				if( mgr.hasFilter )
					expandParentsOfFilteredLines();	
			}finally{
				mgr.increaseRefreshState();
			}
	}
	
	/**
	 * setRefreshing(true) is undone by joinLineTree, which clears refreshing after joining. The
	 * view caches and later restores its focus around the join.
	 */
	void applyFilteredLines(){
		setRefreshing(true);
		fireAboutToRefresh(true);
		joinLineTree();
		// While exactly one line shows, it is a top element, and its parent's filtered children
		// don't include it, the root moves up one level through setNextUpRootLine. The loop stops
		// at the first line that passes the filter, or when there is no parent or filtered list.
		while( mgr.getLinesCount()==1 ){
			TreeLine top = mgr.getFirstLine();
			TreeLine parent = top.getParent();
			if( !top.isTopElement || parent==null || parent.filteredChildren==null || parent.filteredChildren.contains(top) )
				break;
			mgr.setNextUpRootLine();
		}
		fireAfterRefresh(true);
		Notifier.notify(mgr.LINES_AND_CELLS_REFRESHED);
	}
	
	void expandParentsOfFilteredLines(){
		try{
			int i = mgr.getTotalLinesCount();
			TreeLine line = mgr.getFirstLine();
			fireAboutToRefresh(true);
			// Walks at most the total line count plus one lines and expands the parents of each
			// filtered child so matches become visible. An OutOfMemoryError ends the walk
			// silently.
			for(; line!=null && i>=0; line = line.getSuccessor(1),i--){
				if( line.filteredChildren!=null )
					for( TreeLine child : line.filteredChildren )
						mgr.expandParents(child);
			}
			fireAfterRefresh(true);
		}catch( OutOfMemoryError err ){
		}	
	}
	
	/**
	 * Works bottom-up: all children are analysed before their parent. If the connector returns
	 * false, only the children not yet initialized are queued and the child list stays as it is.
	 */
	private void analyseLines(TreeLine parent) {
		List<TreeLine> lines = parent.getAllChildren();
		for (int i = 0; i < lines.size(); i++) {
			TreeLine line = lines.get(i);
			analyseLines(line);
		}
		if( !((IExtendedDataConnector) connector).analyseLines(parent) ){
			List<TreeLine> temp = new ArrayList<>();
			for( TreeLine line : lines ){
				if( line!=null && !line.isInitialized() )
					temp.add(line);
			}
			queueRefreshCells(temp);
			return;	
		}
		// When allChildren was unset, the children are copied into a new allChildren list, so the
		// removals in synchronizeLines change the stored list.
		if( parent.allChildren==null ){
			parent.allChildren = new ArrayList<>();
			parent.allChildren.addAll(lines);
			lines = parent.allChildren;
		}
		List<ITreeTableElement> elements;
		// The root compares against the root elements, other lines against their element's
		// children. If getChildren throws, this parent is left unsynchronized and its lines aren't
		// queued.
		if( parent==mgr.getRoot() )
			elements = connector.getRootElements();
		else
			try{
				elements = connector.getChildren(parent.data);
			}catch( Exception ex ){
				return;
			}
		synchronizeLines(lines,elements);
		queueRefreshCells(lines);
	}
		
	/**
	 * Drops lines whose element is null or no longer in the list (compared with equals) and tells
	 * the views about each line that stays.
	 */
	private void synchronizeLines(List<TreeLine> lines, List<? extends ITreeTableElement> elements) {
		Iterator<TreeLine> it = lines.iterator();
		while( it.hasNext() ){
			TreeLine child = it.next();
			if( child.data==null || !elements.contains(child.data) )
				it.remove();
			else{
				fireLineCreated(child);
			}
		}
	}

	/**
	 * Creation starts at the parent's current child count so that a resumed call skips built
	 * lines. With 80 root elements, this returns false after the 50th line, and the background
	 * task resumes at index 50. Null elements are skipped.
	 */
	private boolean createNewLinesOnInit(TreeLine parent, List<ITreeTableElement> elements) {
		if( elements==null || elements.isEmpty() ) // No children, nothing to do
			return true;
		List<TreeLine> temp = new ArrayList<>();
		for( int i = parent.getChildrenCount(); i < elements.size() && !disposed; i++ ){
			ITreeTableElement element = i < elements.size() ? elements.get(i) : null;
			if( element!=null ){			
				TreeLine line = new TreeLine(element);
				parent.addChildLine(line);
				shallBuildLine &= !(connector instanceof IExtendedDataConnector) || ((IExtendedDataConnector) connector).shallBuildLine(element);
				totalLines++;
				// The first 50 lines get their cells synchronously. Later lines go to the workers
				// in one batch at the end, and only while the connector allows building.
				if( totalLines<=ASYNC_THRESHOLD && shallBuildLine )
					doRefreshCells(line);
				if( totalLines==ASYNC_THRESHOLD )
					return false;
				if( totalLines>ASYNC_THRESHOLD && shallBuildLine )
					temp.add(line);
			}
		}
		queueRefreshCells(temp);
		return true;
	}
	
	/**
	 * disposes this refreshhandler.
	 */
	public void dispose(){
		// disposed is set first so loops that check it stop. stopRefreshing then wakes waiting
		// workers before the shared state is cleared.
		disposed = true;
		stopRefreshing();
		reserved.clear();
		newChildElements.clear();
		alreadyChecked.clear();
		clearConnectorCache();
		fifo.clear();
		fifoSet.clear();
		asyncInitTask = null;
		structureChangeListeners.clear();
	}
	
	@Override
	public void stopRefreshing(){
		// The refresh loops check stopped and return early. doRefreshLines resets it in its
		// finally block, and notifyAll releases workers blocked in fifo.wait().
		stopped = true;
		synchronized (fifo) {
			fifo.notifyAll();	
		}	
	}
	
	public void refreshLines() {
		if( isEditing || !initialized )
			return;
		// Set before the task is scheduled, so isRefreshing and checkRefreshing already report a
		// refresh while the task waits to run. Ignored while editing or before initialization.
		aboutToRefresh = true;
		ExecutionEngine.execute(new Task(){
			@Override
			public void execute() {
				doRefreshLines(true);
			}}
		);
	}
	
	@Override
	public void doRefreshLines(final boolean updateCells) {
		if( connector==null )
			return;
		// A call during a running refresh only records again, and only once initialized. The
		// running refresh then reruns itself after finishing.
		synchronized(this){
			if( refreshing ){
				aboutToRefresh = false;
				again = initialized;
				return;
			}
			setRefreshing( true );
			aboutToRefresh = false;
		}
		start = System.currentTimeMillis();
		try{
			reserved.clear();
			newChildElements.clear();
			alreadyChecked.clear();
			clearConnectorCache();
			// An early return still passes through the finally block, which resets stopped and
			// drops the cache.
			if( stopped )
				return;
			List<ITreeTableElement> rootElements = connector.getRootElements();
			// Rebuilds the line tree against the current root elements, reusing cached lines where
			// elements match.
			refreshLines( rootElements );
			if( stopped )
				return;
			fireAboutToRefresh(true);
			analyseAllLines();
			joinLineTree();
			// When drilled into a line that is no longer among the undrilled lines, the original
			// root lines are restored.
			if( !mgr.isRootLevel && !mgr.getAllUndrilledLines().contains(mgr.getFirstLine()) )
				mgr.setOriginalRootLines();
			fireAfterRefresh(false);
			if( updateCells && !stopped )
				updateAllCells(mgr.getRoot().getChildren());
			else
				refreshChildFunctions();
		}finally{
			// If workers are still updating cells, the last worker sends this notification
			// instead.
			if( !cellUpdating )
				Notifier.notify(mgr.LINES_AND_CELLS_REFRESHED);
			synchronized( fifo ){
				fifo.notifyAll();
			}
			mgr.increaseRefreshState();
			if( !keepCache )
				cache = null;
			keepCache = false;
			// The rerun is a new task with the same updateCells value. stopped is reset here so
			// the next refresh can run.
			final boolean doitAgain = again && !stopped;
			again = false;
			stopped = false;
			if( doitAgain )
				ExecutionEngine.execute(new Task(){
					@Override
					public void execute() {
						doRefreshLines(updateCells);
					}});
		}
	}

	/**
	 * Queues every line of the subtree, one child list at a time, depth first. If a child list
	 * changes during iteration, the whole call is retried and lines already queued are queued
	 * again. Those duplicates are processed once, because fifoSet holds each line only once.
	 */
	private void updateAllCells(List<TreeLine> lines) {
		if( lines.isEmpty() )
			return;
		while (true) {
			try {
				queueRefreshCells(lines);
				for (TreeLine line : lines)
					updateAllCells(line.getChildren());
				break;
			} catch (ConcurrentModificationException | NoSuchElementException ex) {
				// redo in this case
			}
		}
	}
		
	/**
	 * Also used after cell or height changes, so views re-lay out the line, not only after
	 * creation.
	 */
	public void fireLineCreated(TreeLine line) {
		try{
			for (IStructureChangeListener listener : structureChangeListeners)
				listener.lineCreated(line);
		}catch(Exception ex){
		}
	}
	
	public void fireAboutToRefresh(boolean chacheFocus) {
		try{
			for (IStructureChangeListener listener : structureChangeListeners)
				listener.aboutToRefresh(chacheFocus);
		}catch(Exception ex){
		}
	}
	
	public void fireAfterRefresh( boolean scrollToFocusCell ) {
		try{
			for (IStructureChangeListener listener : structureChangeListeners)
				listener.afterRefresh( scrollToFocusCell );	
		}catch(Exception ex){
		}
	}
	
	@SuppressWarnings({ "synthetic-access" })
	void refreshLines(List<ITreeTableElement> elements ) {
		TreeLine root = mgr.getRoot();

		takeoverAndFillFromCache(root, elements );
		if( stopped )
			return;
		
		// This local flag shadows the field of the same name that schedules reruns.
		boolean again = false;
		refreshLoop:
		while( true ){
			if( stopped )
				return;
			if( cache==null || cache.isEmpty() )
				break;
			checkChildrenOfNewElements();
			boolean againFromCache = false;
			childLoop:
			while(true){	
				if( stopped )
					return;
				againFromCache = fillChildrenFromCache(root.getAllChildren(),elements);
				for( ITreeTableElement element : reserved.keySet() ){
					if( stopped )
						return;
					TreeLine line = reserved.get(element);
					againFromCache |= fillChildrenFromCache(line.getAllChildren(),line.cachedElementChildren);
				}
				if( !againFromCache ){
					again = !keepCache && crackUnusedCacheChildren();
					if( !again )
						break childLoop;
					else
						continue refreshLoop;
				}
			}
			break;
		}
		createNewLines( root, elements);
	}
		
	private List<TreeLine> takeoverAndFillFromCache( TreeLine parent, List<ITreeTableElement> elements ){
		// Repeats the fill pass as long as each pass still changes the cache.
		List<TreeLine> refreshedLines = takeoverExistingLines(parent,elements);
		boolean again;
		do{
			again = fillChildrenFromCache(refreshedLines,elements);
		}while( again );
		return refreshedLines;
	}
	
	/**
	 * Releases the parent's children into the cache and builds a list aligned index by index with
	 * elements. A matching cached line is reused at its position, while an unmatched element gets
	 * a null placeholder and its child list is recorded. For example, old children A and B with
	 * new elements B and C give the list B, null, while A stays cached. Null elements are removed
	 * from the caller's list.
	 */
	private List<TreeLine> takeoverExistingLines( TreeLine parent, List<? extends ITreeTableElement> elements ){
		int eSize = elements!=null ? elements.size() : 0;
		List<TreeLine> refreshedLines = new ArrayList<TreeLine>(eSize);
		releaseToCache(parent);
		if( elements!=null )
			for( int i=0; i<elements.size(); i++ ){
				ITreeTableElement element = elements.get(i);
				if( element==null ){
					elements.remove(i--);
					continue;
				}
				TreeLine line = cache != null ? cache.remove(element) : null;
				if (line != null && line.data!=null) {
					// takeoverContent decides whether the line switches to the new element object
					// or keeps its old one.
					if( line.data.takeoverContent(element) )
						line.data = element;
					// An earlier pass may have recorded this element as new, so that record is
					// dropped now that a line was found.
					newChildElements.remove(element);
					refreshedLines.add(line);
				}else{
					newChildElements.put(element, connector.getChildren(element));
					refreshedLines.add(null);
				}
			}
		for( TreeLine line : refreshedLines ){
			if( line!=null ){
				List<ITreeTableElement> children = connector.getChildren(line.data);	
				line.cachedElementChildren = children;
				// A reused line is recursed into even without child elements if it still has
				// children, so those children are released into the cache. Otherwise its child
				// list is cleared.
				if( children!=null && !children.isEmpty() || line.hasChildren() )
					takeoverExistingLines(line,children);
				else
					line.allChildren = null;
			}	
		}
		// With a null parent, as from checkChildrenOfNewElements, nothing is released or assigned,
		// and the caller keeps the returned list.
		if( parent!=null )
			parent.allChildren = refreshedLines;
		return refreshedLines;
	}
	
	/**
	 * A later line with an equal element replaces the earlier cache entry.
	 */
	private void releaseToCache( final TreeLine parent ){
		if( parent != null )
			for (TreeLine line : parent.getAllChildren()) {
				if (line != null) {
					if (cache == null)
						cache = new HashMap<ITreeTableElement, TreeLine>();
					cache.put(line.data, line);
				}
			}
	}
	
	/**
	 * Relies on each line list being aligned with its element list. A null at index i is looked up
	 * by the element at index i, and its children come from newChildElements. The cache size is
	 * compared around the takeover so callers repeat while anything moved; the removal just before
	 * is not counted.
	 */
	private boolean fillChildrenFromCache( List<TreeLine> lines, List<ITreeTableElement> elements ){
		boolean again = false;
		if( cache==null || cache.isEmpty() )
			return again;
		for( int i = 0; i < lines.size() && !cache.isEmpty(); i++ ){
			TreeLine line = lines.get(i);
			if( line==null ){
				ITreeTableElement element = i < elements.size() ? elements.get(i) : null;
				line = cache.remove(element);
				if( line!=null ){
					lines.set(i, line);
					line.cachedElementChildren = newChildElements.remove(element);
					int size = cache.size();
					takeoverExistingLines(line, line.cachedElementChildren);
					again |= size != cache.size();
				}
			}else
				again |= fillChildrenFromCache(line.getAllChildren(),line.cachedElementChildren );
		}
		return again;
	}
	
	/**
	 * Children of new elements may match cached lines, such as lines moved under a newly created
	 * parent. Those are taken over without a parent and kept in reserved. The loop works on a
	 * snapshot because takeover can add entries to newChildElements, and repeats while new keys
	 * appeared; alreadyChecked keeps each element from being handled twice.
	 */
	private void checkChildrenOfNewElements(){
		if( cache==null || cache.isEmpty() )
			return;
		boolean again = false;
		do{
			Map<ITreeTableElement,List<ITreeTableElement>> temp = new HashMap<>();
			temp.putAll(newChildElements);
			for( ITreeTableElement element : temp.keySet() ){
				if( !newChildElements.containsKey(element) || alreadyChecked.contains(element) )
					continue;
				alreadyChecked.add(element);
				List<ITreeTableElement> children = temp.get(element);
				if( children==null || children.isEmpty() )
					continue;
				List<TreeLine> lines = takeoverAndFillFromCache(null,children);
				for( TreeLine line : lines )
					if( line!=null )
						reserved.put(line.data,line);
			}
			again = false;
			for( ITreeTableElement element : newChildElements.keySet() ){
				if( !temp.containsKey(element) ){
					again = true;
					break;
				}
			}
		}while( again );
	}
	
	/**
	 * Replaces the cache with the children of every cached line and drops the lines themselves.
	 * Cache {A} with children A1 and A2 becomes {A1, A2} and returns true. A cache of leaf lines
	 * becomes null and returns false.
	 */
	private boolean crackUnusedCacheChildren(){
		if( cache==null || cache.isEmpty() )
			return false;
		Map<ITreeTableElement,TreeLine> temp = new HashMap<>();
		temp.putAll(cache);
		cache = new HashMap<ITreeTableElement,TreeLine>();
		boolean again = false;
		for( ITreeTableElement element : temp.keySet() ){
			TreeLine line = temp.get(element);
			for( TreeLine child : line.getAllChildren() ){
				if( child==null )
					continue;
				cache.put(child.data,child);
				again = true;
			}
		}
		if( cache.isEmpty() )
			cache = null;
		return again;
	}
	
	/**
	 * Fills each null placeholder with a reserved line or a new one. A new line is announced and
	 * queued only when the connector allows building it, and its recorded child elements are first
	 * matched against the cache. Afterwards the method recurses into every line with child
	 * elements; a StackOverflowError is printed and the loop goes on with the next sibling.
	 */
	private void createNewLines( TreeLine parent, List<? extends ITreeTableElement> elements ){
		List<TreeLine> lines = parent.getAllChildren();
		List<TreeLine> newLines = new ArrayList<>();
		if( elements != null ){
			for( int i=0; i < elements.size() && i<lines.size(); i++ ){
				TreeLine line = lines.get(i);
				if (line == null) {
					ITreeTableElement element = elements.get(i);
					line = reserved.remove(element);
					if (line == null) {
						line = new TreeLine(element);
						boolean shallBuildLine = !(connector instanceof IExtendedDataConnector) || ((IExtendedDataConnector) connector).shallBuildLine(element);
						if( shallBuildLine )
							fireLineCreated(line);
						line.cachedElementChildren = newChildElements.get(element);
						if (line.cachedElementChildren != null && !line.cachedElementChildren.isEmpty())
							takeoverExistingLines(line,line.cachedElementChildren);
						if( shallBuildLine )
							newLines.add( line );
					}
					lines.set(i, line);
				}
			}
		}
		queueRefreshCells(newLines);	
		
		for( TreeLine line : lines ){
			if( line.cachedElementChildren != null && !line.cachedElementChildren.isEmpty() ){
					try{
					createNewLines(line,line.cachedElementChildren);
				}catch(StackOverflowError err){
					err.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * this method joins the allChildren lines of the root line with
	 * the filteredChildren lines.
	 */
	public void joinLineTree() {
		// When drilled into a line, the root's current children are kept and each subtree is
		// joined. At root level the whole tree is joined. Ending the refreshing state outside the
		// lock is how callers finish a refresh.
		synchronized (this) {
			joiningLines = true;
			TreeLine root = mgr.getRoot();
			if( !mgr.isRootLevel ){
		        if( !mgr.hasFilter && root.filteredChildren!=null )
		            root.filteredChildren = null;
				for( TreeLine line : root.getChildren() )
					joinLineTree(line);
			}else{
				joinLineTree( root);
			}
			joiningLines = false;
		}
		setRefreshing( false );
		fireLineCreationFinished();
	}
	
	/**
	 * this method joins the allChildren lines of the given line with
	 * the filteredChildren lines, if they exist.
	 * 
	 * @param parent            the parent on which to join the filtered lines
	 */
	void joinLineTree(final TreeLine parent) {
		// Without a filter the filtered list is dropped, so the line shows all its children.
		// Sorting happens after each line's children are filled, before recursing into them.
		if( !mgr.hasFilter && parent.filteredChildren!=null )
			parent.filteredChildren = null;
		parent.fillFromFilteredOrAllChildren();
		
		if(mgr.sortHandler.isSorted() ) {
				mgr.sortHandler.doSortChildren(parent);
		}
		for (TreeLine line : parent.getChildren()) {
			joinLineTree(line);
		}
	}
		
	@Override
	public List<TreeLine> findLinesOfType(Object type) {
		return mgr.findLinesOfType(type);
	}

	@Override
	public void notifyCellsRefreshed(TreeColumn tc) {
		// Raises the refresh counter before sending CELLS_REFRESHED with the column.
		mgr.increaseRefreshState();
		Notifier.notify(mgr.CELLS_REFRESHED, tc);
	}

	@Override
	public void notifyColumnHeightChanged() {
		try{
			int i = mgr.getTotalUndrilledLinesCount();
			// Zero height makes views measure each line again after lineCreated. An
			// OutOfMemoryError ends the walk without raising the refresh counter.
			for( TreeLine line=mgr.getFirstLineFromAll(); line!=null && i>=0; line=line.getSuccessor(2), i--){
				line.height = 0;
				fireLineCreated(line);
			}
			mgr.increaseRefreshState();
		}catch( OutOfMemoryError err ){
		}
	}
	
	@Override
	public void resetVariables(Set<?> vars) {
		// Passes every undrilled line with the given set to an IExtendedDataConnector.
		int i = mgr.getTotalUndrilledLinesCount();
		for( TreeLine line=mgr.getFirstLineFromAll(); line!=null && i>=0; line=line.getSuccessor(2), i--)
			((IExtendedDataConnector) connector).resetVariables(line,vars);
	}

	@Override
	public void refreshCells(MapOfSets<Object,TreeColumn> map) {
		long time = System.currentTimeMillis();
		int i = mgr.getTotalUndrilledLinesCount();
		TreeLine line=mgr.getFirstLineFromAll();
		List<TreeLine> lines = new ArrayList<>();
		// Each line is locked as the workers lock it, so marking its columns does not interleave
		// with a running cell refresh. Lines already pending are not queued twice.
		for( ; line!=null && i>=0; line=line.getSuccessor(2), i--){
			synchronized( line ){
				if( ((IExtendedDataConnector) connector).prepareColumnsToRefresh(line,map) && !fifoSet.contains(line) )
					lines.add(line);
			}
		}
		queueRefreshCells( lines );
	}

	@Override
	public void refreshColumn(Object type, TreeColumn column) {
		if( connector==null )
			return;
		long time = System.currentTimeMillis();
		List<TreeLine> affectedLines = mgr.findLinesOfType(type);
		for( TreeLine line : affectedLines ){
			if( disposed )
				return;
			connector.updateCellContent(line.data,line.getCell(column),column);
			fireLineCreated(line);
		}
		mgr.increaseRefreshState();
		Notifier.notify(mgr.CELLS_REFRESHED,column);
	}
	
	@Override
	public void resetColumn(Object type, TreeColumn column) {
		if( connector==null )
			return;
		long time = System.currentTimeMillis();
		List<TreeLine> affectedLines = mgr.findLinesOfType(type);
		for( TreeLine line : affectedLines ){
			if( disposed )
				return;
			line.getCell(column).template = null;
			line.height = 0;
			fireLineCreated(line);
		}
		mgr.increaseRefreshState();
		Notifier.notify(mgr.CELLS_REFRESHED,column);
	}
	
	@Override
	public void columnsChanged() {
		// Works on a copy of the columns. It creates cells for new columns and drops cells of
		// columns no longer present on every undrilled line.
		int i = mgr.getTotalUndrilledLinesCount();
		TreeLine line=mgr.getFirstLineFromAll();
		Set<TreeColumn> columns = new HashSet<>();
		columns.addAll(mgr.columns);
		for( ; line!=null && i>=0; line=line.getSuccessor(2), i--){
			for( TreeColumn column : columns ){
				if( !line.cells.containsKey(column) )
					createNewCell(line,column);
			}
			line.removeObsoleteCells(columns);
			fireLineCreated(line);
		}
	}

	/**
	 * Worker tasks that are running, only changed under the fifo lock.
	 */
	private Set<Task> tasks = new HashSet<>();
	/**
	 * One iterator over fifo shared by all workers and only advanced under the fifo lock. A new
	 * one is taken only when the queue is empty.
	 */
	Iterator<TreeLine> it;
	private int counter = 0;
	private IEditListener lastCellArea;
	
	/**
	 * cellUpdating is set before locking, so isRefreshing reports the work at once. Without
	 * workers, checkStartingNewTask always starts one, since its limit is 1000·0·0 = 0. With
	 * workers, the waiting ones are woken instead.
	 */
	private void queueRefreshCells(List<TreeLine> lines) {
		if( lines.isEmpty() )
			return;
		cellUpdating = true;
		synchronized(fifo){
			if( fifo.isEmpty() )
				it = fifo.iterator();
			synchronized( fifoSet ){
				fifoSet.addAll(lines);	
			}
			fifo.addAll(lines);	
			if( tasks.isEmpty() ){
				counter = 0;
				checkStartingNewTask();
			}else
				fifo.notifyAll();
			if( tasks.isEmpty() )
				cellUpdating = false;
		}
	}
	
	/**
	 * Spawns another cell refresh task when the queue has grown large
	 * enough for the number of running tasks, up to five tasks.
	 */
	@SuppressWarnings("boxing")
	private void checkStartingNewTask(){
		// Called with the fifo lock held. fifo.size() counts all lines queued since the last
		// clear, including ones already taken. The limit grows with the square of the worker
		// count: one worker needs more than 1000 lines for a second, two need more than 4000,
		// three more than 9000, four more than 16000, and five is the maximum.
		if( fifo.size() > 1000*tasks.size()*tasks.size() && tasks.size() < 5 ){
			Task task = new Task() { long start;
				public void execute() {
					start = System.currentTimeMillis();
					long avg = 0;
					try{
						while (true) {
							TreeLine line = null;
							synchronized( fifo ){
								// Each round may add workers as the queue grows.
								checkStartingNewTask();
								// While lines are being refreshed more lines may be queued, so an
								// idle worker waits; the end of each refresh or initialization and
								// stopRefreshing call notifyAll on fifo. If the queue is still
								// exhausted, the worker empties it and leaves, and the last worker
								// counts the lines again now that the cells have flagged the new
								// line, clears cellUpdating and sends the final notifications.
								if( !it.hasNext() ){
									if( refreshing ){
										long time = System.currentTimeMillis();
										fifo.wait();
									}
									if( !it.hasNext() ){
										// Only the last worker updates statistics, clears
										// cellUpdating and sends the final notifications. Every
										// worker that finds the queue exhausted clears fifo and
										// fifoSet and removes itself.
										if( tasks.size()<=1 ){
											mgr.updateStatistics();
											cellUpdating = false;
											Notifier.notify(mgr.LINES_AND_CELLS_REFRESHED);
											Notifier.notify(mgr.REFRESHING,false);
										}
										fifo.clear();
										fifoSet.clear();
										tasks.remove(this);
										return;
									}
								} 
								// The line is taken under the fifo lock but refreshed outside it,
								// so other workers can take lines meanwhile.
								line = it.next();
							}
							if( disposed )
								return;
							long time = System.currentTimeMillis();
							// Locked on the line like refreshCells(TreeLine), so a line is
							// refreshed once even if it was queued twice or refreshed directly. A
							// failure on one line is printed and the worker continues.
							synchronized (line) {
								if( fifoSet.contains(line) ){
									synchronized( fifoSet ){
										fifoSet.remove(line);
									}
									try{
										doRefreshCells(line);
									}catch( Exception e ){
										e.printStackTrace();
									}
								}
							}
							time = System.currentTimeMillis()-time;
							avg += time;
						}
					}catch( Exception e ){
						e.printStackTrace();
					}				
				}};
			// Registered before it runs so the next size checks count it.
			tasks.add( task );
			fifo.notifyAll();
			ExecutionEngine.execute(task);	
		}
	}
	
	/**
	 * Refreshes a line at once if it is not initialized. Removing it from fifoSet under the same
	 * line lock makes the workers skip it later.
	 */
	public void refreshCells( TreeLine line ){
		synchronized (line) {
			if( !line.isInitialized() ){
				synchronized( fifoSet ){
					fifoSet.remove(line);
				}
				doRefreshCells(line);
			}
		}	
	}
	
	/**
	 * A line with marked columns updates only the existing cells of those columns, drops cells of
	 * removed columns, and unmarks each one. If the mark set changes during iteration, a fresh
	 * iterator is taken. Without marks, every column's cell is created or updated.
	 */
	private void doRefreshCells(TreeLine line) {
		if (connector == null || line==null )
			return;
		Set<TreeColumn> actualColumns = new HashSet<>();
		Set<TreeColumn> columnsToUpdate = line.getColumnKeysToUpdate();
		boolean lineHasDirtyColumns = columnsToUpdate!=null && !columnsToUpdate.isEmpty();
		if( lineHasDirtyColumns ){
			outer: while( true ){
				for( Iterator<TreeColumn> it = columnsToUpdate.iterator(); it.hasNext(); ){
					TreeColumn column = null;
					try{
						column = it.next();
					}catch( ConcurrentModificationException | NoSuchElementException ex ){
						it = columnsToUpdate.iterator();
						continue outer;
					}
					if( !mgr.columns.contains(column) )
						line.removeCell(column);
					else{
						TreeCell cell = line.getCell(column);
						if( cell!=null )
							connector.updateCellContent(line.data,cell,column );
					}
					try{
						it.remove();
					}catch( ConcurrentModificationException | NoSuchElementException ex ){
						columnsToUpdate.remove(column);
						continue outer;
					}
				}
				break outer;
			}
			// After the loop the set holds only marks added while it ran, so usually no cells are
			// created afterwards.
			actualColumns.addAll(columnsToUpdate);
		}else
			actualColumns.addAll(mgr.columns);
		innerLoop:
		while( true ){
			// A concurrent modification restarts the whole pass, so some cells are updated twice.
			try{
				for( TreeColumn column : actualColumns ){
					createNewCell(line,column);
				}
				break innerLoop;
			}catch( ConcurrentModificationException | NoSuchElementException ex ){
			}
		}
		fireLineCreated(line);
	}

	/**
	 * An existing cell is reused; otherwise a new one is attached to the line before the connector
	 * fills it.
	 */
	public void createNewCell(TreeLine line, TreeColumn column) {
		TreeCell cell = line.getCell(column);
		if( cell==null ){
			cell = new TreeCell();
			line.addCell(column,cell);
		}
		connector.updateCellContent(line.data, cell, column);
	}
	
	public void startEditing(IEditListener parent,ICellEditorTemplate editor, MouseEvent me){
		// Stored even when editing is refused. Editing starts only with an ISetDataConnector that
		// allows editing the cell, and isEditing then blocks refreshes.
		lastCellArea = parent;
		if( connector instanceof ISetDataConnector && ((ISetDataConnector) connector).checkEditAllowance(editor.getCell()) ){
			isEditing = true;
			editor.startEditing(me,this);	
		}		
	}
	
	
	public void applyEditorTextValue(ICellEditorTemplate editor, String text) {
		// Cleared first, so refreshes resume on every path.
		isEditing = false;
		if(connector==null)
			return;
		TreeCell cell = editor.getCell();
		if(cell.line==null){
			return;
		}
		Message msg = null;
		try {
			// The connector is written only when the text changed. The finally block still sets
			// the text, refreshes the line's cells, closes the editor and shows any message, which
			// stays null if nothing was written.
			if (!cell.getText().equals(text)) {
				TreeColumn column = cell.getColumn();
				msg = ((ISetDataConnector) connector).setValue(cell.line.data, column, text);
			}
		} finally {
			cell.setText(text);
			doRefreshCells(cell.line);
			editor.cleanup();
			lastCellArea.editFinished();
			Logger.showEditingProblems(msg);
		}
	}

	
	public void applyEditorDataValue( ICellEditorTemplate editor, Object data ) {
		isEditing = false;
		if(connector==null)
			return;
		TreeCell cell = editor.getCell();
		if( cell.line==null ){
			return;
		}
		TreeColumn column = cell.getColumn();
		Message msg = null;
		try{
			// Extended set connectors take strings through setValue and other objects through
			// setData.
			if( connector instanceof IExtendedSetDataConnector  ){
				if (data instanceof String)
					msg = ((IExtendedSetDataConnector) connector).setValue(cell.line.data, column, (String) data);
				else
					msg = ((IExtendedSetDataConnector) connector).setData(cell.line.data, column, data);
			}else	// plain connectors only accept text values
				msg = ((ISetDataConnector) connector).setValue( cell.line.data, column, data!=null ? data.toString() : "" );	
		}finally{
			doRefreshCells(cell.line);
			editor.cleanup();
			lastCellArea.editFinished();
			Logger.showEditingProblems( msg );
		}	
	}

	
	public void cancelEditing( ICellEditorTemplate editor ) {
		// Returns at once when no edit is active, so a second cancel does nothing.
		if( !isEditing )
			return;
		isEditing = false;
		editor.cleanup();
		lastCellArea.editFinished();
	}

}
