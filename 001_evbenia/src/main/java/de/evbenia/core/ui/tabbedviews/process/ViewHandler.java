/*
 * Handles dragging view tabs between tab panes, frames and nested frame blocks of one tabbed
 * window, and also splitter resizing and tracking of the active frame. During a drag, findTarget
 * finds the deepest move target under the pointer, works out which side of it the pointer is on,
 * and shows a TargetIndicator over the area that would receive the tab. moveView then reads the
 * stored target and side and inserts the tab, splitting frames or blocks where needed.
 * findResizeTargets picks the two containers on either side of a gap, and resize moves the share
 * between them. setActiveFrame and assureActiveFrame keep frames in most-recently-used order so
 * that a showing frame can be reactivated.
 */
package de.evbenia.core.ui.tabbedviews.process;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.tabbedviews.view.IViewContainer;
import de.evbenia.core.ui.tabbedviews.view.IViewMoveTarget;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.TargetIndicator;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ViewHandler
{
   /**
    * Smallest thickness, in pixels, of the edge strip that the indicator shows when dropping at a
    * block's side.
    */
   private static final int INDICATOR_WIDTH = 100;

   /**
    * Bounds are shrunk by these insets before getPosition, so a point counts as on a side only
    * inside the band the insets cut away.
    */
   public final Insets SIDE_INSETS = new Insets( 7, 50, 50, 50 );

   /**
    * Drop target, kept between calls: findTarget and prepareDropInNewWindow set it, moveView reads
    * it, and reset clears it.
    */
   protected Figure target;
   // side bits: 1 top, 4 bottom, 8 left, 16 right, 0 inside
   private int targetSide;

   /**
    * The containers just before and just after the splitter under the pointer, both children of
    * the same block; findResizeTargets sets them and resize uses them.
    */
   private IViewContainer first;
   private IViewContainer second;

   protected TargetIndicator targetIndicator = new TargetIndicator();

   protected final IViewTabWindow window;

   /**
    * Frames in activation order, most recent last; remove-then-add in setActiveFrame keeps each
    * frame in the list once.
    */
   private List<ViewFrame> activeList = new ArrayList<ViewFrame>();
   private ViewFrame activeFrame;

   public ViewHandler( IViewTabWindow window )
   {
      this.window = window;
   }

   /**
    * Clears the drop target and detaches the indicator from whatever figure it was added to, so no
    * stale highlight stays visible.
    */
   public void reset()
   {
      target = null;
      if ( targetIndicator.parent != null )
         targetIndicator.parent.remove( targetIndicator );
   }

   /**
    * With the block as target, the next moveView takes its ViewFrameBlock branch and places the
    * tab in that block.
    */
   public void prepareDropInNewWindow( ViewFrameBlock block )
   {
      target = block;
   }

   /**
    * moveView and moveToOtherFrame get every split block from this method, so an override changes
    * the block type they use.
    */
   public ViewFrameBlock createViewFrameBlock()
   {
      return new ViewFrameBlock();
   }

   public IViewTabWindow createSecondaryWindow( ViewTab tab )
   {
      return new ViewTabWindow();
   }

   /**
    * Returns false only when the tab refuses this handler or the figure under the pointer refuses
    * the tab. Otherwise it returns true, whether or not a target was found.
    */
   public boolean findTarget( ViewTab tab, Point pt )
   {
      if ( !tab.acceptsHandler( this ) )
         return false;

      // The point is copied because findMoveTarget converts its argument in place into each
      // visited figure's coordinates.
      IViewMoveTarget newTarget = findMoveTarget( window.getRootPane(), pt.getCopy() );
      // When nothing is hit, the previous target stays in place; getTargetSide is only reached
      // when target is non-null.
      if ( newTarget != null )
      {
         if ( !newTarget.acceptsTab( tab ) )
            return false;
         target = (Figure) newTarget;
      }

      // Pointing at the top edge of a tab or tab pane moves the drop up to the enclosing frame, so
      // the tab can be docked above it.
      if ( target instanceof ViewTab && getTargetSide( pt ) == 1 )
      {
         target = ( (ViewTab) target ).getFrame();
      }
      else if ( target instanceof ViewTabPane && getTargetSide( pt ) == 1 )
      {
         target = target.parent;
      }

      Point loc = null;
      Dimension size = null;
      if ( target != null )
      {
         Rectangle tBnds = target.bounds.getCopy();
         loc = tBnds.getLocation();
         size = tBnds.getSize();

         // The indicator covers only the free strip to the right of the tabs. For example, a
         // 400-wide pane with tabs 80 and 120 wide gives x + 200 and width 200.
         if ( target instanceof ViewTabPane )
         {
            ViewTabPane pane = (ViewTabPane) target;
            int width = 0;
            for ( ViewTab figure : pane.getTabs() )
               width += figure.bounds.width;
            loc.x += width;
            size.width -= width;
         }
         else if ( target instanceof ViewFrame )
         {
            // The indicator takes the half of the frame on the chosen side; when the pointer is
            // inside (side 0), the whole frame is highlighted.
            targetSide = getTargetSide( pt );
            if ( targetSide == 1 )
            {
               size.height /= 2;
            }
            else if ( targetSide == 8 )
            {
               size.width /= 2;
            }
            else if ( targetSide == 4 )
            {
               size.height /= 2;
               loc.y += size.height;
            }
            else if ( targetSide == 16 )
            {
               size.width /= 2;
               loc.x += size.width;
            }
         }
         else if ( target instanceof ViewFrameBlock )
         {
            ViewFrameBlock tBlock = (ViewFrameBlock) target;
            List<ViewFrame> frames = tBlock.getFrames();
            targetSide = getTargetSide( pt );

            // A block with no frames keeps its full bounds as the indicator. A block with frames
            // is replaced by an ancestor, or dropped, depending on how the side matches its
            // orientation.
            if ( !frames.isEmpty() )
            {
               if ( frames.size() == 1 )
               {
                  // A block holding one frame cannot be split on its own. Its parent takes over
                  // only if the parent lays children out along the chosen side (horizontal with
                  // top or bottom, vertical with left or right).
                  if ( tBlock.parent instanceof ViewFrameBlock )
                  {
                     tBlock = (ViewFrameBlock) tBlock.parent;
                     if ( tBlock.horizontal && ( targetSide & 0x5 ) > 0 || !tBlock.horizontal && ( targetSide & 0x18 ) > 0 )
                        target = tBlock;
                     else
                        target = null;
                  }
                  else
                  {
                     target = null;
                  }
               }

               if ( target != null )
               {
                  // A side across the block's orientation passes the drop to the parent, which
                  // needs at least two child blocks. A point inside (0) means no target.
                  if ( tBlock.horizontal )
                  {
                     if ( ( targetSide & 0x18 ) > 0 )
                     {
                        if ( tBlock.parent instanceof ViewFrameBlock )
                        {
                           target = tBlock.parent;
                           if ( ( (ViewFrameBlock) target ).getBlocks().size() <= 1 )
                              target = null;
                        }
                        else
                        {
                           target = null;
                        }
                     }
                     else if ( targetSide == 0 )
                     {
                        target = null;
                     }
                  }
                  else if ( !tBlock.horizontal )
                  {
                     if ( ( targetSide & 0x5 ) > 0 )
                     {
                        if ( tBlock.parent instanceof ViewFrameBlock )
                        {
                           target = tBlock.parent;
                           if ( ( (ViewFrameBlock) target ).getBlocks().size() <= 1 )
                              target = null;
                        }
                        else
                        {
                           target = null;
                        }
                     }
                     else if ( targetSide == 0 )
                     {
                        target = null;
                     }
                  }
               }
               if ( target != null )
               {
                  tBnds = target.bounds.getCopy();
                  loc = tBnds.getLocation();
                  size = tBnds.getSize();

                  // The side is worked out again because target may now be an ancestor, and
                  // getTargetSide measures against the current target.
                  targetSide = getTargetSide( pt );
                  if ( targetSide == 1 )
                  {
                     size.height = Math.max( INDICATOR_WIDTH, size.height / 5 );
                  }
                  else if ( targetSide == 8 )
                  {
                     size.width = Math.max( INDICATOR_WIDTH, size.width / 5 );
                  }
                  else if ( targetSide == 4 )
                  {
                     // For the bottom edge the strip is anchored at the far edge: move to the
                     // bottom, set the height, then move back up. With height 600 this gives
                     // max(100, 120) = 120, starting at y + 480.
                     loc.y += size.height;
                     size.height = Math.max( INDICATOR_WIDTH, size.height / 5 );
                     loc.y -= size.height;
                  }
                  else if ( targetSide == 16 )
                  {
                     loc.x += size.width;
                     size.width = Math.max( INDICATOR_WIDTH, size.width / 5 );
                     loc.x -= size.width;
                  }
                  else
                  {
                     target = null;
                  }
               }
            }
         }
      }

      if ( target != null )
      {
         // loc is in the target's parent coordinates; it is converted to root coordinates because
         // the indicator is added to the root pane.
         target.translateToRoot( loc );
         targetIndicator.setBounds( loc, size );
         window.getRootPane().add( targetIndicator );
         targetIndicator.repaint();
      }
      return true;
   }

   /**
    * Converts the absolute point down through the target's whole ancestor chain, target included,
    * then back up one level, so it ends up in the same parent coordinates as target.bounds. The
    * result uses the side bits from the field comment.
    */
   private int getTargetSide( Point loc )
   {
      Point test = loc.getCopy();
      translateFromAbsolute( target, test );
      target.translateToParent( test );
      return target.bounds.getShrinked( SIDE_INSETS ).getPosition( test );
   }

   /**
    * Searches depth-first over children that are IViewMoveTarget, last child first, and returns
    * the deepest match. If no child matches, it returns parent itself when parent is a move
    * target. loc must be in parent's parent coordinates, and it is converted in place.
    */
   protected IViewMoveTarget findMoveTarget( Figure parent, Point loc )
   {
      if ( !parent.bounds.contains( loc ) )
         return null;
      parent.translateFromParent( loc );

      IViewMoveTarget target = null;

      ListIterator<Figure> it = parent.children.rearwardsIterator();
      while ( it.hasPrevious() )
      {
         Figure fig = it.previous();
         if ( !( fig instanceof IViewMoveTarget ) )
            continue;
         target = findMoveTarget( fig, loc );
         if ( target != null )
         {
            // The iterator is handed back through finished before the early break, as the children
            // list's iterator protocol requires.
            parent.children.finished( it );
            break;
         }
      }
      if ( target == null && parent instanceof IViewMoveTarget )
         target = (IViewMoveTarget) parent;
      return target;
   }

   /**
    * Collects the chain root-first, then applies translateFromParent from the root down to figure
    * itself, so loc goes from root coordinates into figure's own coordinates.
    */
   private void translateFromAbsolute( Figure figure, Point loc )
   {
      List<Figure> parents = new ArrayList<Figure>();
      Figure temp = figure;
      while ( temp != null )
      {
         parents.add( 0, temp );
         temp = temp.parent;
      }
      for ( Figure fig : parents )
      {
         fig.translateFromParent( loc );
      }
   }

   public void moveView( ViewTab tab )
   {
      tab.closeAllPopups();

      // Dropping on a tab inserts the dragged tab at that tab's position among the pane's
      // children, which pushes the target tab one place later.
      if ( target instanceof ViewTab )
      {
         ViewTab targetTab = (ViewTab) target;
         ViewTabPane pane = targetTab.getTabPane();
         pane.addTab( tab, pane.children.indexOf( targetTab ) );
      }
      else if ( target instanceof ViewTabPane )
      {
         ViewTabPane pane = (ViewTabPane) target;
         pane.addTab( tab, -1 );
      }
      else if ( target instanceof ViewFrame )
      {
         ViewFrameBlock block = (ViewFrameBlock) target.parent;
         int index = block.getFrames().indexOf( target );
         // With fewer than two frames, the block is first given the orientation that matches the
         // side, so moveToOtherFrame takes its simple insertion branch. Top or left counts as
         // before; other side bits count as after.
         if ( ( targetSide & 0x5 ) > 0 )
         {
            if ( block.getFrames().size() < 2 )
               block.horizontal = false;
            moveToOtherFrame( tab, targetSide == 1, block, index, !block.horizontal );
         }
         else if ( ( targetSide & 0x18 ) > 0 )
         {
            if ( block.getFrames().size() < 2 )
               block.horizontal = true;
            moveToOtherFrame( tab, targetSide == 8, block, index, block.horizontal );
         }
         else
         {
            ( (ViewFrame) target ).addTab( tab );
         }
      }
      else if ( target instanceof ViewFrameBlock )
      {
         ViewFrameBlock b = (ViewFrameBlock) target;
         ViewFrame frame = ( (ViewFrameBlock) target ).createFrame();
         // A non-empty block gets two new child blocks. The new frame goes in the first one for a
         // top or left drop and in the second otherwise, and the old content moves to the other
         // one. The block's orientation is then flipped so the two children sit along the drop
         // side.
         if ( !b.children.isEmpty() )
         {
            ViewFrameBlock b1 = createViewFrameBlock();
            ViewFrameBlock b2 = createViewFrameBlock();
            if ( ( targetSide & 0x9 ) > 0 )
            {
               b1.addFrame( -1, frame );
               fillRemainingFrames( b2, b, b.horizontal );
            }
            else
            {
               b2.addFrame( -1, frame );
               fillRemainingFrames( b1, b, b.horizontal );
            }
            b.add( b1 );
            b.add( b2 );

            b.horizontal = !b.horizontal;
         }
         else
         {
            b.addFrame( -1, frame );
         }
         frame.addTab( tab );
      }
   }

   /**
    * longitudinal means the block already runs along the drop side, so the new frame is just
    * inserted before or after index. Otherwise the block's frames are split into blocks for
    * before, the new pair and after, and the pair block runs crosswise.
    */
   private void moveToOtherFrame( ViewTab tab, boolean atTop, ViewFrameBlock block, int index, boolean longitudinal )
   {
      double w1, w2, w3, cum;
      ViewFrameBlock b1, b2, b3;
      ViewFrame frame = block.createFrame();
      if ( longitudinal )
      {
         block.addFrame( atTop ? index : index + 1, frame );
      }
      else
      {
         b1 = createViewFrameBlock();
         b2 = createViewFrameBlock();
         if ( index == 0 )
         {
            // The target's share is read before fillNewBlock sets it to zero, so the pair block
            // inherits the room the target had.
            w1 = ( (ViewFrame) target ).share;
            fillNewBlock( b1, frame, (ViewFrame) target, atTop, !block.horizontal );
            fillRemainingFrames( b2, block, block.horizontal );

            block.add( b1 );
            block.add( b2 );

            w2 = getCumulated( b2 );
            // Shares are normalised to sum to 1. For example, frames with shares 0.2, 0.5 and 0.3
            // and the target in the middle give w1 = 0.2, w2 = 0.5 and w3 = 0.3, so the three
            // blocks get 0.2, 0.5 and 0.3.
            cum = w1 + w2;
            b1.share = w1 / cum;
            b2.share = w2 / cum;
         }
         else if ( index == block.getFrames().size() - 1 )
         {
            w2 = ( (ViewFrame) target ).share;
            fillNewBlock( b2, frame, (ViewFrame) target, atTop, !block.horizontal );
            fillRemainingFrames( b1, block, block.horizontal );

            block.add( b1 );
            block.add( b2 );

            w1 = getCumulated( b1 );
            cum = w1 + w2;
            b1.share = w1 / cum;
            b2.share = w2 / cum;
         }
         else
         {
            b3 = createViewFrameBlock();

            w2 = ( (ViewFrame) target ).share;
            // Order matters here: this first call stops once it removes the target, so b1 gets
            // only the frames before it, and b3 later gets the rest.
            fillRemainingFrames( b1, block, block.horizontal );
            fillNewBlock( b2, frame, (ViewFrame) target, atTop, !block.horizontal );
            fillRemainingFrames( b3, block, block.horizontal );

            block.add( b1 );
            block.add( b2 );
            block.add( b3 );

            w1 = getCumulated( b1 );
            w3 = getCumulated( b3 );
            cum = w1 + w2 + w3;
            b1.share = w1 / cum;
            b2.share = w2 / cum;
            b3.share = w3 / cum;
         }
      }
      frame.addTab( tab );
   }

   private void fillNewBlock( ViewFrameBlock b, ViewFrame f1, ViewFrame f2, boolean atTop, boolean horizontal )
   {
      b.horizontal = horizontal;
      f1.share = 0;
      f2.share = 0;
      if ( atTop )
      {
         b.addFrame( -1, f1 );
         b.addFrame( -1, f2 );
      }
      else
      {
         b.addFrame( -1, f2 );
         b.addFrame( -1, f1 );
      }
   }

   /**
    * Moves frames from old into b until it reaches target. The target is removed from old but not
    * added, and the loop ends. After that, every child block of old moves into b.
    */
   private void fillRemainingFrames( ViewFrameBlock b, ViewFrameBlock old, boolean horizontal )
   {
      b.horizontal = horizontal;
      List<ViewFrame> frames = old.getFrames();
      List<ViewFrameBlock> blocks = old.getBlocks();
      for ( ViewFrame frame : frames )
      {
         old.remove( frame );
         if ( frame == target )
            break;
         b.addFrame( -1, frame );
      }
      for ( ViewFrameBlock block : blocks )
      {
         old.remove( block );
         b.add( block );
      }
   }

   private double getCumulated( ViewFrameBlock b )
   {
      double cumulated = 0;
      for ( ViewFrame frame : b.getFrames() )
         cumulated += frame.share;
      return cumulated;
   }

   /**
    * Returns the cursor to show when loc (in block's parent coordinates) is on a gap between
    * children, or null. It also leaves first and second set for resize.
    */
   public Cursor findResizeTargets( ViewFrameBlock block, Point loc )
   {
      first = null;
      second = null;

      Point bLoc = loc.getCopy();
      block.translateFromParent( bLoc );

      // A point on any child's own area is never a splitter.
      for ( Figure chld : block.getContent() )
      {
         if ( chld.bounds.contains( bLoc ) )
            return null;
      }

      int pos = block.bounds.getShrinked( SIDE_INSETS ).getPosition( loc );
      if ( pos == 0 )
      {
         collectFirstSecond( block, bLoc );
         if ( canResize() )
            return block.horizontal ? Cursor.SIZEW : Cursor.SIZEN;
      }
      else if ( ( pos & 0x5 ) > 0 )
      {
         while ( block.parent instanceof ViewFrameBlock )
         {
            block.translateToParent( bLoc );
            block = (ViewFrameBlock) block.parent;
            if ( !block.horizontal )
            {
               break;
            }
         }
         collectFirstSecond( block, bLoc );
         if ( canResize() )
            return Cursor.SIZEN;
      }
      else if ( ( pos & 0x18 ) > 0 )
      {
         while ( block.parent instanceof ViewFrameBlock )
         {
            block.translateToParent( bLoc );
            block = (ViewFrameBlock) block.parent;
            if ( block.horizontal )
            {
               break;
            }
         }
         collectFirstSecond( block, bLoc );
         if ( canResize() )
            return Cursor.SIZEW;
      }
      return null;

   }

   /**
    * Goes through the children in order. The first child that the point lies above or to the left
    * of becomes second, and the child just before it becomes first. A point before the first child
    * leaves first null.
    */
   private void collectFirstSecond( ViewFrameBlock block, Point bLoc )
   {
      if ( block == null )
         return;

      List<Figure> chlds = block.getContent();
      int pos;
      for ( Figure figure : chlds )
      {
         pos = figure.bounds.getShrinked( SIDE_INSETS ).getPosition( bLoc );
         if ( ( pos & 0x9 ) > 0 )
         {
            second = (IViewContainer) figure;
            break;
         }
         first = (IViewContainer) figure;
      }
   }

   private boolean canResize()
   {
      return !( first == null || second == null );
   }

   /**
    * w and h are the pointer offset. Only the one along the block's axis is used, and it moves
    * length from second to first while their total stays the same. For example, length 800, shares
    * 0.5/0.5 and offset 30 give 430/370, or shares 0.5375/0.4625.
    */
   public boolean resize( int w, int h )
   {
      if ( !canResize() )
         return false;

      ViewFrameBlock block = (ViewFrameBlock) ( (Figure) first ).parent;
      int diff = block.horizontal ? w : h;
      int length = block.horizontal ? block.bounds.width : block.bounds.height;
      double fLength = first.getShare() * length + diff;
      double sLength = second.getShare() * length - diff;

      if ( block.horizontal )
      {
         // Side-by-side containers need at least 100 pixels each. Stacked ones need 42 pixels for
         // each frame that collectFrames counts. If a limit fails, nothing changes.
         if ( fLength < 100 || sLength < 100 )
            return false;
      }
      else
      {
         if ( fLength < collectFrames( first ) * 42 || sLength < collectFrames( second ) * 42 )
            return false;
      }

      first.setShare( fLength / length );
      second.setShare( sLength / length );
      block.revalidate();
      return true;
   }

   /**
    * Counts the frames stacked vertically inside a container. A horizontal block counts its frames
    * as one row, a vertical block counts each of its frames, and child blocks add their own
    * counts. For example, a vertical block with two frames and a horizontal child of three gives
    * 3.
    */
   private int collectFrames( IViewContainer cont )
   {
      if ( cont instanceof ViewFrame )
         return 1;

      ViewFrameBlock block = (ViewFrameBlock) cont;
      int count = 0;
      if ( block.horizontal )
      {
         if ( !block.getFrames().isEmpty() )
            count += 1;
      }
      else
      {
         count += block.getFrames().size();
      }

      for ( ViewFrameBlock sBlock : block.getBlocks() )
      {
         count += collectFrames( sBlock );
      }

      return count;
   }

   public ViewFrame getActiveFrame()
   {
      return activeFrame;
   }

   /**
    * frame must be non-null, since its active tab is read. The cast also requires the handler's
    * window to be a WorkbenchWindow.
    */
   public void setActiveFrame( ViewFrame frame )
   {
      // The previous frame is repainted so its active highlighting is redrawn.
      if ( activeFrame != null && activeFrame != frame )
         activeFrame.repaint();
      activeFrame = frame;

      activeList.remove( frame );
      activeList.add( frame );

      ViewTab activeTab = frame.getActiveTab();
      if ( activeTab != null )
         activeTab.setActive();
      ( (WorkbenchWindow) window ).activate();

      // Activation ends any drag in progress, so the drop target and indicator are cleared before
      // all windows repaint.
      reset();
      ViewWindowsManager.getDefault().repaintAllWindows();
   }

   /**
    * Drops frames that are gone or hidden, newest first, and reactivates the most recent showing
    * one. Each pass removes one frame, because setActiveFrame adds back the same frame that the
    * next pass removes if it is still not showing, so the loop ends when the list is empty.
    */
   public void assureActiveFrame()
   {
      while ( activeFrame == null || !activeFrame.isShowing() )
      {
         activeList.remove( activeFrame );
         activeFrame = null;
         if ( !activeList.isEmpty() )
         {
            setActiveFrame( activeList.get( activeList.size() - 1 ) );
            if ( activeFrame != null )
               activeFrame.revalidate();
         }
         else
         {
            break;
         }
      }
   }
}
