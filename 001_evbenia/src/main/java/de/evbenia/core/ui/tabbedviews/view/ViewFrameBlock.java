package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to represent a block of {@link ViewFrame}s managed by a {@link ViewHandler}. This block can be divided horizontally
 * or vertically in order to provide a view arrangement similar to Eclipse SWT.
 */
public class ViewFrameBlock extends Figure implements IViewMoveTarget, IViewContainer, IImageNames {

    /** the overall contribution of this block as a sash of its parent block */
    public double share;

    /**
     * If true, children are placed side by side and shares apply to the width; otherwise they are
     * stacked and shares apply to the height.
     */
    public boolean horizontal;

    /** only an exceptional case for fixed width check */
    public boolean dontCheckFixWidth;

    /**
     * Added to a new frame's preferred size when its share is computed, and cut from each frame's
     * slot at placement, so a share includes the frame's margins.
     */
    public Insets FRAME_INSETS = new Insets(0, 5, 5, 5);

    /** on some interactive layout actions (resizing) point is used for some contexts */
    protected Point start;

    /**
     * Constructs an instance.
     */
    public ViewFrameBlock() {
        // This runs from the constructor, so an overriding hookListeners in a subclass runs before
        // that subclass's field initializers.
        hookListeners();
    }

    /**
     * Creates and returns a newly instantiated {@link ViewFrame}.
     *
     * @return a newly instantiated {@link ViewFrame}
     */
    public ViewFrame createFrame() {
        return new ViewFrame();
    }

    /**
     * Creates and returns a newly instantiated {@link ViewTab} for the specified view.
     *
     * @param view the view to be represented by the tab
     * @param temp {@code true} if this is a temporary tab, {@code false} otherwise
     * @return a newly instantiated {@link ViewTab}
     */
    public ViewTab getNewTab(IViewArea view, boolean temp) {
        return new ViewTab(view, temp);
    }

    /**
     * Returns {@code true} if the specified {@link ViewTab} can be moves here. This may depend
     * on it is a tool view or some other ViewTab type.
     *
     * @return {@code true} if the specified {@link ViewTab} can be moves here, {@code false} otherwise
     */
    @Override
    public boolean acceptsTab(ViewTab tab) {
        return true;
    }

    /**
     * Returns the {@link ViewHandler} that manages this ViewFrameBlock instance.
     *
     * @return the {@link ViewHandler} that manages this ViewFrameBlock instance
     */
    public ViewHandler getViewHandler() {
        RootPane root = getRootPane();
        if (root!=null&&root.window instanceof IViewTabWindow)
            return ((IViewTabWindow)root.window).getViewHandler();
        return null;
    }

    /**
     * Returns the list of children of the type ViewFrame.
     *
     * @return the list of children of the type ViewFrame
     */
    public List<ViewFrame> getFrames() {
        List<ViewFrame> frames = new ArrayList<>();
        for (Figure child : children)
            if (child instanceof ViewFrame) frames.add((ViewFrame)child);
        return frames;
    }

    /**
     * Returns the list of children of the type ViewFrameBlock.
     *
     * @return the list of children of the type ViewFrameBlock
     */
    public List<ViewFrameBlock> getBlocks() {
        List<ViewFrameBlock> blocks = new ArrayList<>();
        for (Figure child : children)
            if (child instanceof ViewFrameBlock) blocks.add((ViewFrameBlock)child);
        return blocks;
    }

    /**
     * Also true when only an ancestor block is split. One frame plus one sub-block is not enough
     * at this level, so the check moves on to the parent.
     */
    public boolean hasMultiplesFrames() {
        if (getFrames().size()>1 || getBlocks().size()>1) return true;
        if (parent instanceof ViewFrameBlock) return ((ViewFrameBlock)parent).hasMultiplesFrames();
        return false;
    }

    /**
     * Returns the list of children of type ViewFrame and ViewFrameBlock.
     *
     * @return the list of children of type ViewFrame and ViewFrameBlock
     */
    public List<Figure> getContent() {
        // Frames always come before blocks here, whatever their order among the children.
        List<Figure> content = new ArrayList<>();
        content.addAll(getFrames());
        content.addAll(getBlocks());
        return content;
    }

    /**
     * Returns the overall number of ViewTabs managed by this ViewFrameBlock instance.
     *
     * @return the overall number of ViewTabs managed by this ViewFrameBlock instance
     */
    public int getViewCount() {
        int count = 0;
        for (ViewFrameBlock block : getBlocks())
            count += block.getViewCount();
        for (ViewFrame frame : getFrames())
            count+=frame.getViewCount();
        return count;
    }

    /**
     * Returns the set of {@link ViewTab}s managed by this instance and it's subframe blocks and frames.
     *
     * @return the set of {@link ViewTab}s managed by this instance and it's subframe blocks and frames
     */
    public Set<ViewTab> getAllViewTabs() {
        // A set, so a tab reached twice is returned once, while getViewCount adds up per-frame
        // counts.
        Set<ViewTab> views = new HashSet<>();
        for (ViewFrameBlock block : getBlocks())
            views.addAll(block.getAllViewTabs());
        for (ViewFrame frame : getFrames())
            views.addAll(frame.getAllViewTabs());
        return views;
    }

    /**
     * Returns the contribution of this block.
     *
     * @return the contribution of this block
     */
    @Override
    public double getShare() {
        return share;
    }

    /**
     * (re)sets the contribution of this block.
     *
     * @param share contribution of this block
     */
    @Override
    public void setShare(double share) {
        this.share = share;
    }

    /**
     * Lays out subframes and frames of this block.
     */
    @Override
    protected void layout() {
        // Sub-block shares are normalised so they fill this block. Shares 0.3 and 0.1 become 0.75
        // and 0.25. Three new blocks with share 0 end up with 1/3 each.
        List<ViewFrameBlock> blocks = getBlocks();
        if (!blocks.isEmpty()) {
            List<ViewFrameBlock> toBeProportioned = new ArrayList<>();
            double cumulated = 0;
            for (ViewFrameBlock block : blocks) {
                cumulated += block.share;
                if (block.share==0) toBeProportioned.add(block);
            }
            int weightedCounts = 0;
            for (ViewFrameBlock block : blocks)
                if (!toBeProportioned.contains(block)) {
                    weightedCounts += block.getWeight();
                    block.share /= cumulated;
                }
            if (!toBeProportioned.isEmpty()) {
                // Guards the division below when no sub-block had a share yet.
                if (weightedCounts==0) weightedCounts = 1;
                double defaultProportion = 1.0 / weightedCounts;
                cumulated = toBeProportioned.size()<blocks.size() ? 1 : 0;
                for (ViewFrameBlock block : toBeProportioned) {
                    cumulated += defaultProportion;
                    block.share = defaultProportion;
                }
                for (ViewFrameBlock block : blocks)
                    block.share /= cumulated;
            }
            // The int cast truncates, so a few pixels can stay unused at the end. A width of 101
            // split 0.5/0.5 gives 50 + 50.
            int pos = 0;
            for (ViewFrameBlock block : blocks) {
                if (horizontal) {
                    int width = (int)(bounds.width*block.share);
                    block.setBounds(pos, 0, width, bounds.height);
                    pos += width;
                } else {
                    int height = (int)(bounds.height*block.share);
                    block.setBounds(0, pos, bounds.width, height);
                    pos += height;
                }
            }
        }

        // Frames with share 0 are new. They get their preferred size plus insets as a share.
        // Fixed-width frames keep their current size and take it out of remaining. All others add
        // to cumulated.
        List<ViewFrame> frames = getFrames();
        if (!frames.isEmpty()) {
            // first check slots that already have a share
            double cumulated = 0;
            double remaining = 1;
            List<ViewFrame> toBeProportioned = new ArrayList<>();
            for (ViewFrame frame : frames) {
                if (frame.share==0) {
                    ViewTab tab = frame.getActiveTab();
                    // Without an active tab there is no preferred size to measure. Frames are left
                    // as they are and another layout pass is requested; sub-blocks are already
                    // placed.
                    if (tab==null) {
                        // we cannot divide this view
                        revalidate();
                        return;
                    }
                    toBeProportioned.add(frame);
                    // set its size...
                    Dimension size = frame.getPreferredSize(bounds.width, bounds.height).expand(FRAME_INSETS);
                    frame.setSize(size);
                    frame.share = horizontal ? (size.getWidth()/bounds.width) : (size.getHeight()/bounds.height);
                } else if (frame.fixedWidth) {
                    Dimension size = frame.bounds.getSize().expand(FRAME_INSETS);
                    frame.share = horizontal ? (size.getWidth()/bounds.width) : (size.getHeight()/bounds.height);
                    remaining -= frame.share;
                } else cumulated += frame.share;
            }

            // check whether slots are occupied with equal share
            if (!toBeProportioned.isEmpty()) {
                int weightedCounts = 0;
                for (ViewFrame frame : frames)
                    if (!toBeProportioned.contains(frame)) weightedCounts += (horizontal&&frame.getViewCount()>2)?2:1;
                if (weightedCounts==0) weightedCounts = 1;
                double defaultProportion = 1.0 / weightedCounts;
                for (ViewFrame frame : toBeProportioned) {
                    // When this is the parent's only frame, is new and is narrower than this
                    // block, this block shrinks to the frame. In a horizontal parent the sibling
                    // blocks are rescaled to fill the rest. Example: parent width 1000, frame 200,
                    // own share 0.5, sibling 0.5. This block gets 0.2 and the sibling gets
                    // 0.5*0.8/0.5 = 0.8.
                    if (frames.size()==1&&parent instanceof ViewFrameBlock) {
                        // check whether we want a minimum width
                        boolean hori = ((ViewFrameBlock)parent).horizontal;
                        int len = hori ? bounds.width : bounds.height;
                        Dimension size = frame.bounds.getSize();
                        if ((hori&&size.width<len)||(!hori&&size.height<len)) {
                            // we only resize and rearrange if we have enough room
                            if (hori) {
                                int width = parent.bounds.width;
                                double newShare = 1.0*size.width/width;
                                for (ViewFrameBlock block : ((ViewFrameBlock)parent).getBlocks()) {
                                    if (block==this) continue;
                                    block.share = block.share*(1-newShare)/(1-share);
                                }
                                share = newShare;
                            }
                            else size.width = bounds.width;

                            revalidate();
                            return;
                        }
                    }
                    // With several frames, a new frame whose preferred share is below an even
                    // split keeps that share and becomes fixed width. Example: split threshold 0.5
                    // and frame share 0.2, so the frame becomes fixed.
                    if (frames.size()>1&&frame.share<defaultProportion/(cumulated+defaultProportion)) {
                        frame.fixedWidth = true;
                        remaining -= frame.share;
                    } else {
                        cumulated += defaultProportion;
                        frame.share = defaultProportion;
                    }
                }
            }

            // rearrange shares
            if (Math.abs(cumulated-remaining)>0.0001) {
                // Every frame is fixed, so the first frame is made flexible and absorbs the rest.
                // This also avoids dividing by zero. Example: fixed 0.3 and 0.2 leave remaining
                // 0.5. The first frame then gets 0.5 + 0.3 = 0.8.
                if (cumulated==0) {
                    // make fixwidth==false at first child and add its share to remaining
                    frames.get(0).fixedWidth = false;
                    cumulated = frames.get(0).share;
                    remaining += frames.get(0).share;
                }
                double prop = remaining/cumulated;
                for (ViewFrame frame : frames)
                    if (!frame.fixedWidth) frame.share *= prop;
            }

            // get locations
            int pos = 0;
            // Each slot is shrunk by FRAME_INSETS, so the frame sits inside its share.
            for (ViewFrame frame : frames) {
                if (horizontal) {
                    int width = (int)(bounds.width*frame.share);
                    frame.setBounds(new Rectangle(pos, 0, width, bounds.height).shrink(FRAME_INSETS));
                    pos += width;
                } else {
                    int height = (int)(bounds.height*frame.share);
                    frame.setBounds(new Rectangle(0, pos, bounds.width, height).shrink(FRAME_INSETS));
                    pos += height;
                }
            }
        }
    }

    /**
     * Determine the weight of this block.
     *
     * @return the weight of this block
     */
    private int getWeight() {
        // Horizontal blocks add up frame weights and vertical blocks take the largest. Sub-block
        // weights are always added. A frame with more than two views weighs 2, otherwise 1. Frames
        // holding 3 and 1 views weigh 3 horizontally and 2 vertically. An empty block weighs 0.
        int weight = 0;
        List<Figure> content = getContent();
        for (Figure chld : content) {
            if (chld instanceof ViewFrame) {
                int i = ((ViewFrame)chld).getViewCount()>2 ? 2 : 1;
                if (horizontal) weight += i;
                else weight = Math.max(weight, i);
            } else if (chld instanceof ViewFrameBlock) {
                weight += ((ViewFrameBlock)chld).getWeight();
            }
        }
        return weight;
    }

    /**
     * Adds the specified {@link IViewArea} to the active {@link ViewFrame}
     *
     * @param view an instance of {@link IViewArea}
     */
    public void addView(IViewArea view) {
        ViewFrame frame = null;
        // getViewHandler returns null outside an IViewTabWindow, so the frame then stays null and
        // is picked below.
        try {
            frame = getViewHandler().getActiveFrame();
        } catch (NullPointerException e) {

        }
        // Takes the last flexible frame in child order. If there is none, a fixed frame chosen
        // above is kept.
        if (frame==null||(frame.fixedWidth&&!dontCheckFixWidth)) {
            // select a new, possible frame
            for (ViewFrame candidate : getFrames())
                if (!candidate.fixedWidth) frame = candidate;
        }

        ViewFrame currentFrame = frame;
        // A frame that is not showing is not reused. A new frame is appended instead.
        if (currentFrame == null||!currentFrame.isShowing()) {
            currentFrame = createFrame();
            add(currentFrame);
        }

        currentFrame.addView(view);
        // The override applies to one addView call only.
        dontCheckFixWidth = false;
    }

    /**
     * Adds the specified ViewFrame on the specified relative index. This is
     * tricky if we have also sub frame blocks, but we have a nicer mechanism
     * for tabs to determine the drop location than before.
     *
     * @param index position to insert the frame
     * @param frame {@link ViewFrame} to be added
     */
    public void addFrame(int index, ViewFrame frame) {
        // The index counts ViewFrame children only; a negative index appends. Example: for
        // children [F0, B, F1], index 1 inserts at child position 2, before F1. An index past the
        // last frame appends as well.
        if (index<0) index = Integer.MAX_VALUE;
        int i = 0;
        for (Figure fig : children) {
            // A null entry ends the scan, and the frame is inserted there.
            if (fig==null) break;
            if (fig instanceof ViewFrame) {
                if (--index<0) {
                    add(i, frame);
                    return;
                }
            }
            i++;
        }
        add(i, frame);
    }

    /**
     * Removes the specified {@link ViewFrame} and assures that an other view frame or block
     * gets activated.
     *
     * @param frame {@link ViewFrame} to be removed
     */
    public void removeFrame(ViewFrame frame) {
        remove(frame);
        assureActiveFrame();
        // An empty block never stays in the tree. Removing it can cascade up through checkObsolete
        // in the parent blocks.
        if (getContent().isEmpty()) {
            // an empty block is removed from its parent block, or closes its view tab window
            if (parent instanceof ViewFrameBlock) ((ViewFrameBlock)parent).removeBlock(this);
            else if (parent instanceof RootPane) {
                WorkbenchWindow window = getRootPane().window;
                if (window instanceof ViewTabWindow)
                    window.closeWithNotify();
            }
        }
    }

    /**
     * Removes the specified {@link ViewFrameBlock}.
     *
     * @param block {@link ViewFrameBlock} to be removed
     */
    protected void removeBlock(ViewFrameBlock block) {
        remove(block);
        checkObsolete();
    }

    /**
     * Checks for missing blocks or frames in order to identify and remove
     * obsolete stuff.
     */
    private void checkObsolete() {
        // A block left with one sub-block and no frames takes over that block's children and
        // orientation. This flattens the tree; removeBlock then runs this check again.
        List<Figure> content = getContent();
        if (content.isEmpty()&&parent instanceof ViewFrameBlock) {
            ((ViewFrameBlock)parent).removeBlock(this);
            return;
        }
        else if (content.size()==1&&content.get(0) instanceof ViewFrameBlock) {
            ViewFrameBlock block = (ViewFrameBlock)content.get(0);
            content = block.getContent();
            for (Figure member : content)
                add(member);
            horizontal = block.horizontal;
            removeBlock(block);
        }
        assureActiveFrame();
    }

    /**
     * Ensures that the desired {@link ViewFrame} is active.
     */
    private void assureActiveFrame() {
        getViewHandler().assureActiveFrame();
    }

    /**
     * Registers {@link MouseListener} instances on this block.
     */
    protected void hookListeners() {
        // first - hook listeners to do resizing:
        addMouseListener(new MouseListener() {
            @Override
            public void mousePressed(MouseEvent me) {
                // Kept in absolute coordinates so drag deltas remain comparable while layouts move
                // this block.
                start = me.getLocation();
                translateToAbsolute(start);
                me.consume();
            }

            @Override
            public void mouseMoved(MouseEvent me) {
                // check for resize cursor
                setCursor(getViewHandler().findResizeTargets(ViewFrameBlock.this, me.getLocation()));
            }

            @Override
            public void mouseDragged(MouseEvent me) {
                // A drag without a preceding press on this block does nothing.
                if (start==null) return;

                Point loc = me.getLocation();
                translateToAbsolute(loc);
                Dimension diff = loc.getDifference(start);
                // start moves only when the handler applied the resize. Rejected movement adds
                // into the next delta instead of being lost.
                if (getViewHandler().resize(diff.width, diff.height))
                    start = loc;
            }

            @Override
            public void mouseExited(MouseEvent me) {
                setCursor(null);
            }
        });
    }
}
