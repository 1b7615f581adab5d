/*
 * Queues per-figure repaint requests and runs them on one background painter thread per window.
 * Callers add dirty and erase rectangles, which are merged per figure under a lock on the map. The
 * thread starts on the first request and waits until the window has non-empty bounds. It then
 * loops: it validates the window when it is invalidated and repaints the merged damage on the
 * shell. After each pass it sleeps until notified or ten seconds pass.
 */
package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Painting queue and paint executer
 */
public class GraphicsPainter {
	/**
	 * Either rectangle may be null, meaning that figure has nothing of that kind pending.
	 */
	class FigureRegion {
		final Figure fig;

		/**
		 * Region (Rectangle) to paint
		 */
		Rectangle region;

		/**
		 * Region (Rectangle) to erase
		 */
		Rectangle erase;

		FigureRegion(Figure aFig, Rectangle r, Rectangle e) {
			fig = aFig;
			region = r;
			erase = e;
		}

		@Override
		public String toString(){
			return "Region: "+region+" old: "+erase+fig;	
		}
	}

	//	 pending damaged regions
	private Map<Figure, FigureRegion> dirtyRegions = new HashMap<Figure, FigureRegion>();

	private Shell shell;
	private WorkbenchWindow window;
	private boolean started;
	private boolean disposed;
	private boolean doUpdate;
	private boolean invalidated;
	private boolean enabled = true;

	public void setWindow(WorkbenchWindow window, Shell shell) {
		this.window = window;
		this.shell = shell;
	}

	/**
	 * Clearing started ends the painter loop after its current pass, and the notify wakes either
	 * of its waits.
	 */
	public void dispose() {
		started = false;
		disposed = true;
		synchronized (this) {
			doUpdate = true;
			notifyAll();
		}
	}

	/**
	 * A repeated call for the same figure unions into the stored rectangles rather than adding a
	 * second entry, and a null argument leaves that part unchanged.
	 */
	public void addDirtyRegion(Figure figure, Rectangle rect, Rectangle erase) {
		synchronized (dirtyRegions) {
			invalidated = true;
			FigureRegion region = dirtyRegions.get(figure);
			if (region == null) {
				region = new FigureRegion(figure, rect, erase);
				dirtyRegions.put(figure, region);
			}
			else {
				if (rect != null) {
					if (region.region == null)
						region.region = rect;
					else
						region.region.union(rect);
				}
				if (erase != null) {
					if (region.erase == null)
						region.erase = erase;
					else
						region.erase.union(erase);
				}
			}
		}
		queueWork();
	}

	public void invalidate() {
		invalidated = true;
		queueWork();
	}

	/**
	 * Re-enabling forces a validate on the next pass, since changes made while disabled were not
	 * processed.
	 */
	public void enablePaint(boolean enable) {
		this.enabled = enable;
		if (enable) {
			invalidate();
		}
	}

	/**
	 * After dispose nothing is queued. Later calls only set doUpdate and notify, so the running
	 * thread skips or cuts short its timed wait.
	 */
	private void queueWork() {
		if (!disposed)
			synchronized (this) {
				if (!started) {
					started = true;
					Runnable runnable = new Runnable() {
						public void run() {
							synchronized (GraphicsPainter.this) {
								while (window.bounds.isEmpty() && !disposed) {
									try {
										GraphicsPainter.this.wait();
									}
									catch (InterruptedException ie) {
									}
								}
							}

							while (started) {
								try {
									if (enabled) {
										// Cleared before the pass, so a request arriving during
										// validate or repaint sets it again and the loop repeats
										// at once.
										doUpdate = false;
										if (invalidated) {
											invalidated = false;
											window.validate();
										}
										repairDamage();
									}
								}
								catch (Exception exc) {
									Logger.logInternalError(this, "Error during revalidation/repaint", exc);
								}
								synchronized (GraphicsPainter.this) {
									if (!doUpdate)
										try {
											GraphicsPainter.this.wait(10000);
										}
										catch (InterruptedException ie) {}
								}
							}
						}
					};
					new Thread(runnable, "painter for " + window).start();
				}
				else {
					doUpdate = true;
					notifyAll();
				}
			}
	}

	/**
	 * The map is copied and cleared under its lock, so regions added while painting wait for the
	 * next pass.
	 */
	private void repairDamage() {
		List<FigureRegion> regions = new ArrayList<FigureRegion>();
		synchronized (dirtyRegions) {
			regions.addAll(dirtyRegions.values());
			dirtyRegions.clear();
		}
		Rectangle damage = null;
		Figure walker;
		Rectangle contribution;
		for (FigureRegion region : regions) {

			if (region == null)
				break;

			walker = region.fig.parent;
			contribution = region.region;
			if (contribution != null) {
				// Each step maps the rectangle into the parent's coordinates and clips it to the
				// parent's bounds, and an empty result stops the climb.
				while (!contribution.isEmpty() && walker != null) {
					walker.translateToParent(contribution);
					contribution.intersect(walker.getBoundsAsSeenByParent());
					walker = walker.parent;
				}
			}
			// Erase areas are unioned as given, without the parent walk.
			if (region.erase != null) {
				if (contribution == null)
					contribution = region.erase;
				else
					contribution.union(region.erase);
			}
			if (contribution != null && !contribution.isEmpty()) {
				if (damage == null)
					damage = new Rectangle(contribution);
				else
					damage.union(contribution);
			}
		}
		if (damage != null && !damage.isEmpty()) {
			if (shell != null && !shell.isDisposed()) {
                shell.repaint(damage);
            
            }
		}
	}
}
