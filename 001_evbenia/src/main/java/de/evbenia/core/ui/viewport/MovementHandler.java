package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles movement of liquid ui elements.
 *
 */
public class MovementHandler {
    private static final boolean TEST = false;

    public static final int SELECTION_DELAY = 350;
    public static final int MIN_DISPLACEMENT = 20;

    private static final double AFTERRUN_THRESHOLD = 0.1;
    private static final int AFTERRUN__DURATION_FACTOR = 1000;

    // mouse wheel
    private static final long WHEEL_TIMESLOT = 300;
    private static final int WHEEL_CLICK_OFFSET = -20;
    private static final int WHEEL_AFTERRUN_MIN_COUNT = 4;
    private static final int WHEEL_AFTERRUN_DURACTION = 500;
    private static final double WHEEL_AFTERRUN_SPEED_FACTOR = 30;

    private int maxDt;
    private static final double REL_SPEED_IGNORE_PERCENTAGE = 60 * 1.0 / 100;
    private static final double REL_SPEED_FACTOR = 0.0002;
    private static final int AVERAGE_SPEED_PERIOD = 4;

    public static final int H_MOVE_MARGIN = 30;
    public static final int V_MOVE_MARGIN = 30;

    private IViewPort viewPort;

    private List<Double> averageX = new ArrayList<Double>(); // in pixels/msec
    private List<Double> averageY = new ArrayList<Double>();
    private double speedX; // in pixels/msec
    private double speedY;

    private float directionX;
    private float directionY;

    private Animation afterRunAnimation = new Animation();

    private long startTime; // start of the current wheel time slot
    private int wheelCount;
    private float wheelDirection;
    int speedFactor = 1;

    private Figure owner;

    public MovementHandler(Figure owner) {
        this.owner = owner;
    }

    public void setViewPort(IViewPort viewPort) {
        this.viewPort = viewPort;
    }

    /**
     * Clears the measured speeds and stops a running after run animation.
     *
     * @return whether an after run animation was stopped
     */
    public boolean clearSpeedometer() {
        averageX.clear();
        averageY.clear();
        if (afterRunAnimation.runs()) { // mouse hit -> stop speed effect
            afterRunAnimation.stop();
            speedY = speedX = 0.0;
            return true;
        }
        return false;
    }

    /**
     * Moves the viewport by scrolling
     *
     * @param dx dx
     * @param dy dy
     * @param dt dt
     * @return success
     */
    public boolean handleMouseDrag(final int dx, final int dy, int dt) {
        registerSpeed(dx, dy, dt);
        return viewPort.scroll(dx, dy);
    }

    /**
     * Scrolls the view port in steps and maybe starts after run animation
     * <p>
     * algo: sum clicks, when time slot is expired -> restart sum AND COMPARE if additional time slot expired -
     * increase step size find total all:(#slots>2){ 1) if total >= previous: restart after run with stepSize s * step
     * size s * clicks 2) else just restart after run with step size s } -> else just restart after run with step size s
     * <p>
     * how to stop? opposite direction stop last one immediately last time move time + period
     *
     * @param clicks wheel rotation clicks
     * @param time   curren time for waheel handler
     */
    public void handleWheelRotate(int clicks, long time) {
        // Zero clicks return before any state changes, so a call without rotation never stops a
        // running after run.
        if (clicks == 0) {
            return;
        }
        // Each click scrolls 20 pixels against the click sign. If the view port refuses to scroll,
        // for example at a move margin, the after run is stopped.
        if (!viewPort.scroll(0, WHEEL_CLICK_OFFSET * clicks)) {
            afterRunAnimation.stop(); // stopping afterrun up at move margin
        }
        // wheelDirection starts at 0, so the first call always takes this branch and opens a time
        // slot.
        if (Math.signum(clicks) != wheelDirection) { // direction changed during time slot?
            reset(clicks, time);
            afterRunAnimation.stop();
            speedFactor = 1;
            return;
        }
        long dt = time - startTime;
        boolean restart = false;
        // An expired slot opens a new one and returns. speedFactor climbs only while an after run
        // is still running, and never past 2.
        if (dt > WHEEL_TIMESLOT) {
            reset(clicks, time);
            if (afterRunAnimation.runs()) { // how many scroll cycles did we run before we stopped?
                if (speedFactor < 2) {
                    speedFactor++;
                }
                restart = true;
            } else {
                speedFactor = 1;
            }
            return;
        }
        wheelCount += clicks;
        // An after run is only considered once more than 4 clicks in one direction were summed
        // within the current slot.
        if (Math.abs(wheelCount) > WHEEL_AFTERRUN_MIN_COUNT) {
            // Clicks per millisecond scaled by 30, e.g. 5 clicks in 100 ms give 1.5. With dt 0
            // this is 0/0 = NaN, the comparisons below all fail, and nothing starts.
            double timeAverage = (1.0 * Math.signum(dt) * wheelCount * WHEEL_AFTERRUN_SPEED_FACTOR) / dt;
            if (timeAverage > 5) { // take into account that speed increases because of time slots left
                timeAverage /= 4.0;
            }
            // speedFactor is 1 or 2, so squaring multiplies the speed by 1 or 4.
            double speed = -timeAverage * speedFactor * speedFactor;
            // A new after run only replaces the current one when it is faster in the same
            // direction.
            if (speed < 0 && speed < speedY || speed > 0 && speed > speedY || restart) {
                if (speed > 20) {
                    speed = 20;
                } else if (speed < -20) {
                    speed = -20;
                }
                speedX = 0.0;
                speedY = speed;
                // The duration grows with speedFactor: 500 or 1000 ms.
                afterRunAction.duration = WHEEL_AFTERRUN_DURACTION * speedFactor;
                afterRunAction.delay = 0;
                log("start afterrun " + speed + " " + speedFactor);
                afterRunAnimation.start(afterRunAction);
            }
        }
    }

    /**
     * Zeroing speedY makes the next wheel speed compare against standstill.
     */
    private void reset(int clicks, long time) {
        startTime = time;
        wheelCount = clicks;
        wheelDirection = Math.signum(clicks);
        speedY = 0;
    }

    /**
     * Scalesd the view port in steps. Called by mouse or by wheel handler.
     *
     * @param delta click count
     * @return the new scale
     */
    public float changeScale(int delta) {
        // Goes on from the owner's current scale, which the zoom figure may have set. The step is
        // 2 whatever the size of delta; a negative delta enlarges. E.g. iScale 0 and delta -1 give
        // iScale 2 and a scale of exp(0.01), about 1.01. Delta 0 leaves the scale unchanged.
        // exp(integerScale/200) ==> counterintuitively: iScale += 2 is a factor
        // of exp(0.01) = 1.01
        int iScale = (int) Math.round(200 * Math.log(owner.getScale()));
        iScale += (float) 2 * Math.signum(-delta);
        return (float) Math.exp(iScale / 200.0);
    }

    /**
     * Stops all activities.
     */
    public void stop() {
        afterRunAnimation.stop();
        makeVisibleAnimation.stop();
    }

    /**
     * @return whether the after run animation is running
     */
    public boolean runs() {
        return afterRunAnimation.runs();
    }

    private void registerSpeed(final int dx, final int dy, final int dt) {
        if (dt == 0) {
            return;
        } // real condition for division by zero
        // A drag during an after run only stops it; its movement is not measured.
        if (afterRunAnimation.runs()) { // bump catching -> stop speed effect
            clearSpeedometer();
            return;
        }

        // After 4 samples, a pause longer than three times the largest dt so far discards them.
        // E.g. maxDt 16 and dt 60 > 48 clear the lists. maxDt is raised only after this check.
        if (averageX.size() > AVERAGE_SPEED_PERIOD - 1 && dt > 3 * maxDt) {
            clearSpeedometer(); // averaging measuring error
            return;
        }
        maxDt = Math.max(maxDt, dt);

        // An axis only records a sample when it moved. A reversal on either axis clears both
        // lists.
        if (dx != 0) {
            if (averageX.isEmpty()) {
                directionX = Math.signum(dx);
            }
            if (directionX == Math.signum(dx)) {
                averageX.add((1.0 * dx) / dt);
            } else { // direction changed: clear average
                clearSpeedometer();
            }
        }

        if (dy != 0) {
            if (averageY.isEmpty()) {
                directionY = Math.signum(dy);
            }
            if (directionY == Math.signum(dy)) {
                averageY.add((1.0 * dy) / dt);
            } else { // direction changed: clear average
                clearSpeedometer();
            }
        }
    }

    private void calculateAverage() {
        speedX = speedY = 0.0;

        double maxX = 0.0, maxY = 0.0;

        // Only the last 4 samples (at most) are averaged.
        int count = Math.min(AVERAGE_SPEED_PERIOD, averageX.size());
        for (int i = 0; i < count; i++) {
            double x = averageX.get(averageX.size() - 1 - i).doubleValue();
            maxX = Math.max(maxX, Math.abs(x));
            speedX += x;
        }
        if (count > 0) {
            speedX /= count;
        }

        count = Math.min(AVERAGE_SPEED_PERIOD, averageY.size());
        for (int i = 0; i < count; i++) {
            double y = averageY.get(averageY.size() - 1 - i).doubleValue();
            maxY = Math.max(maxY, Math.abs(y));
            speedY += y;
        }
        if (count > 0) {
            speedY /= count;
        }

        // An axis below 60% of the summed absolute speed is dropped. E.g. 0.3 and 0.7 keep only y;
        // 0.5 and 0.5 drop both. If both speeds are 0 the quotient is NaN and both stay 0.
        double sum = Math.abs(speedX) + Math.abs(speedY);
        if (Math.abs(speedX) / sum < REL_SPEED_IGNORE_PERCENTAGE) {
            speedX = 0.0;
        }
        if (Math.abs(speedY) / sum < REL_SPEED_IGNORE_PERCENTAGE) {
            speedY = 0.0;
        }

        // A peak sample above 1 px/ms replaces the average and keeps its sign. An axis already
        // zeroed above stays 0, since signum(0) is 0.
        if (maxX > 1) {
            speedX = Math.signum(speedX) * maxX;
        } // speed efect
        if (maxY > 1) {
            speedY = Math.signum(speedY) * maxY;
        }
    }

    /**
     * Starts the after run animation
     *
     * @param dt dt
     * @return success
     */
    public boolean afterRun(int dt) {
        // Direction is reset so the next drag picks its direction from its first sample.
        directionX = directionY = 0;
        // maxDt is reset on both paths so the next drag measures its own pauses.
        if (dt > maxDt) { // termination of dragging too long ago to start after run?
            maxDt = 0;
            return false;
        }
        maxDt = 0;

        calculateAverage();

        double sum = Math.sqrt(speedX * speedX + speedY * speedY);
        if (sum < AFTERRUN_THRESHOLD) {
            return false;
        }

        // One second per px/ms, e.g. speed 2.5 gives 2500 ms.
        long duration = Math.round(sum * AFTERRUN__DURATION_FACTOR);
        // Slow flings from 0.1 to 1 run for 1000 ms at unit speed, e.g. (0.3, 0.4) with length 0.5
        // become (0.6, 0.8).
        if (sum < 1) { // speedometer effect
            duration = AFTERRUN__DURATION_FACTOR;
            speedX /= sum;
            speedY /= sum;
        }
        afterRunAction.duration = duration;
        afterRunAction.delay = 0;

        afterRunAnimation.start(afterRunAction);

        return true;
    }

    Action afterRunAction = new Action() {
        @Override
        public boolean step(long velocity, long elapsed) {
            // Pixels per step are speed times velocity * elapsed * 0.0002, e.g. velocity 1000 and
            // elapsed 16 give 3.2, so speedX 2 scrolls 6 pixels.
            final double relSpeed = velocity * elapsed * REL_SPEED_FACTOR;
            // A refused scroll clears the speeds while the animation runs, so the return below
            // ends the after run.
            if (!viewPort.scroll((int) Math.round(speedX * relSpeed), (int) Math.round(speedY * relSpeed))) {
                clearSpeedometer();
            }
            return speedX + speedY != 0;
        }

        @Override
        public void finished() {
            if (owner instanceof IAfterRunListener) {
                ((IAfterRunListener) owner).moveFinished();
            }
        }
    };
    private Animation makeVisibleAnimation = new Animation();

    /**
     * Scroll that rectangle into view.
     *
     * @param src          area to be made visible
     * @param withMargin   whether to keep a margin to the visible bounds
     * @param moveInX      whether to scroll horizontally as well
     * @param mouse        mouse position, may be null
     * @param dir          direction flags (1: up, 4: down, 0: both)
     * @param smoothScroll whether to animate the scrolling
     * @param selecting    whether a selection is in progress; scroll speed then depends on the mouse distance
     * @return success
     */
    public boolean makeVisible(Rectangle src, boolean withMargin, boolean moveInX, Point mouse, int dir, boolean smoothScroll,
                               boolean selecting) {
        final Rectangle vis = viewPort.getVisibleClientBounds();
        if (withMargin) {
            vis.shrink(H_MOVE_MARGIN, V_MOVE_MARGIN);
        }

        // The owner's bounds at the origin serve as the scrollable area. Rectangles outside it, or
        // already visible, are not scrolled.
        Rectangle bnds = owner.bounds.getCopy().setLocation(0, 0);
        if (!vis.contains(src) && bnds.contains(src)) { // clip left, right, top, bottom if not (fully) visible
            if (!withMargin && vis.width < src.width) { // "tooltip special": never indicate to move left to see more
                // to right, also when source node is in view already
                moveInX = false;
            }
            int dx = 0, dy = 0;
            // The left shift is clamped to the current scroll offset, so scrolling never goes past
            // the origin.
            if (moveInX && vis.x > src.x) {
                int ddx = vis.x - src.x;
                int sWidth = -viewPort.getScrollOffset().x;
                if (sWidth - ddx < 0) {
                    ddx = sWidth;
                }
                dx = ddx;
            }

            // dir is a bit set: 1 allows scrolling up, 4 down, 0 both.
            if (vis.y > src.y && (dir == 0 || (dir & 1) != 0)) {
                int ddy = vis.y - src.y;

                int sHeight = -viewPort.getScrollOffset().y;

                double factor = 1;
                if (sHeight - ddy < 0) {
                    ddy = sHeight;
                } else {
                    final int dist = mouse != null ? vis.y - mouse.y : 0;
                    if (selecting) {
                        // While selecting, speed grows with the square of the mouse distance
                        // beyond the visible edge: 30 pixels double it, 60 give factor 5.
                        factor = 1.0 * dist / V_MOVE_MARGIN * dist / V_MOVE_MARGIN + 1;
                    } else if (dist > 22) {
                        factor *= 4;
                    } else if (dist > 15) {
                        factor *= 2;
                    }
                }
                dy = (int) (ddy * factor); // speed up scroll
            }

            // A right-edge shift replaces the left one computed above.
            if (moveInX && vis.right() < src.right() && (vis.width >= src.width || mouse != null && mouse.x - src.x >= src.width / 2)) {
                // never cut off size > visible rectangle or mouse on the left side
                dx = vis.right() - src.right();

            }
            // A bottom-edge shift replaces the top one computed above.
            if (vis.bottom() < src.bottom() && (dir == 0 || (dir & 4) != 0)) {
                final int dist = mouse != null ? mouse.y - vis.bottom() : 0;
                double factor = 1;
                if (selecting) {
                    factor = 1.0 * dist / V_MOVE_MARGIN * dist / V_MOVE_MARGIN + 1;
                } else if (dist > 22) {
                    factor *= 4;
                } else if (dist > 15) {
                    factor *= 2;
                }
                dy = (int) ((vis.bottom() - src.bottom()) * factor); // speed up scroll
            }

            return scrollRelative(dx, dy, smoothScroll);
        }
        return false;
    }

    /**
     * Scroll for given distance. Called by makeVisible. Precondition: dx or dy do not cross out of bounds.
     *
     * @param dx           in x
     * @param dy           in y
     * @param smoothScroll whether to animate the scrolling
     * @return success
     */
    public boolean scrollRelative(int dx, int dy, boolean smoothScroll) {
        // Nothing to scroll still repaints, but reports no success.
        if (dx == 0 && dy == 0) {
            ((Figure) viewPort).repaint();
            return false;
        }
        // Only the vertical distance is checked.
        if (!viewPort.canScroll(dy)) {
            return false;
        }

        makeVisibleAction.setDistance(dx, dy);
        makeVisibleAction.delay = 0;
        makeVisibleAction.duration = smoothScroll ? 200 : 0;
        makeVisibleAction.v0 = 1000;
        // A running animation is not restarted, though the fields of makeVisibleAction were
        // overwritten above.
        if (!makeVisibleAnimation.runs()) {
            makeVisibleAnimation.start(makeVisibleAction);
        }
        return true;
    }

    /**
     * Scrolls immediately for the given distance and repaints the view port.
     *
     * @param dx scroll in x
     * @param dy scroll in y
     */
    public void scrollRelative(int dx, int dy) {
        // scrolling not necessary?
        if (dx != 0 || dy != 0) {
            viewPort.scroll(dx, dy, false);
        }
        ((Figure) viewPort).repaint();
    }

    /**
     * Smooth scroll the view port to the given location to the upper left corner. Barrier: nested scroll.
     *
     * @param x left position in view port coordinates
     * @param y top position in view port coordinates
     */
    public void smoothScroll(int x, int y) {
        Point targetLoc = new Point(x, y);
        Dimension diff = viewPort.getScrollOffset().getDifference(targetLoc);
        if (diff.equals(0, 0)) {
            return;
        }
        // During an after run the target is reached at once by a forced scroll instead of
        // animating.
        if (afterRunAnimation.runs()) {
            // afterrun scolling stopped because direction up, scolling down needed some milliseconds
            // to find out its direction
            viewPort.scroll(-diff.width, -diff.height, true);
            return;
        }
        // While any scroll animation on makeVisibleAnimation runs, new targets are ignored.
        if (smoothScrollRuns()) { // stops nested scroll ands
            // incorporates into calling scroll by design
            return;
        }

        smoothScrollAction.targetLoc = targetLoc;
        smoothScrollAction.startDiff = diff;
        smoothScrollAction.force = true;
        smoothScrollAction.duration = 500;
        smoothScrollAction.delay = 0;
        smoothScrollAction.v0 = 1000;
        makeVisibleAnimation.start(smoothScrollAction);
    }

    /**
     * In the case the initial x,y value has to be set immediately, the current running scroll animation has to be
     * stopped in advance
     */
    public void stopScrollAnimation() {
        makeVisibleAnimation.stop();
    }

    public boolean smoothScrollRuns() {
        return makeVisibleAnimation.runs();
    }

    MakeVisibleAction makeVisibleAction = new MakeVisibleAction();
    SmoothScrollAction smoothScrollAction = new SmoothScrollAction();

    class MakeVisibleAction extends Action {
        int dx, dy;
        private Point oldLoc;
        double v0;
        private double dX, dY;

        public void setDistance(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
            oldLoc = viewPort.getScrollOffset().translate(dx, dy);
        }

        @Override
        public boolean step(long velocity, long delta) {
            // The scales sum to (final velocity - 1000) / 1000. A velocity falling from v0 1000 to
            // 0 moves the full distance.
            double scale = (velocity - v0) / 1000.0;
            dX += -dx * scale;
            dY += -dy * scale;
            int idx = (int) Math.round(dX);
            int idy = (int) Math.round(dY);
            if (Math.abs(idx) > 0 || Math.abs(idy) > 0) {
                // Only whole pixels are scrolled; the fraction carries over, so rounding loses no
                // distance.
                dX -= idx;
                dY -= idy;
                viewPort.scroll(idx, idy, false);
            }
            v0 = velocity;
            return true;
        }

        @Override
        public void finished() {
            // target point must not be matched due to element size changes or time lag to end position (position
            // reached, but not yet overtaken) would result in: step == 0 -> scrolling never stops
            Dimension diff = viewPort.getScrollOffset().getDifference(oldLoc);
            if (diff.width != 0 || diff.height != 0) {
                // The forced scroll lands exactly on the target computed in setDistance.
                viewPort.scroll(-diff.width, -diff.height, true);
            }
            dx = dy = 0;
        }
    }

    class SmoothScrollAction extends Action {
        public Dimension startDiff;
        public Point targetLoc;
        boolean force;
        private double v0;

        @Override
        public boolean step(long velocity, long delta) {
            double scale = (velocity - v0) / 1000.0;
            Dimension diff = viewPort.getScrollOffset().getDifference(targetLoc);
            // diff * fw equals startDiff, so each step moves a fixed share of the start distance.
            // E.g. startDiff 100 and a velocity drop from 1000 to 900 give a step of 10. An axis
            // with no remaining difference does not move.
            double fw = diff.width != 0 ? startDiff.width * 1.0 / diff.width : 1;
            int w = (int) Math.round(diff.width * scale * fw);
            double fh = diff.height != 0 ? startDiff.height * 1.0 / diff.height : 1;
            int h = (int) Math.round(diff.height * scale * fh);
            viewPort.scroll(w, h, force);
            v0 = velocity;
            return true;
        }

        @Override
        public void finished() {
            // target point must not be matched due to element size changes or time lag to end position (position
            // reached, but not yet overtaken) would result in: step == 0 -> scrolling never stops
            Dimension diff = viewPort.getScrollOffset().getDifference(targetLoc);
            if (diff.width != 0 || diff.height != 0) {
                viewPort.scroll(-diff.width, -diff.height, true);
            }
        }
    }

    /**
     * Called when the after run ends, if the owner implements it.
     */
    public interface IAfterRunListener {
        void moveFinished();
    }

    public interface IMonitor {
        void log(String txt);
    }

    private IMonitor monitor;

    /**
     * Only one monitor is kept; a second call replaces the first.
     */
    public void addMonitor(IMonitor monitor) {
        this.monitor = monitor;
    }

    private void log(String txt) {
        if (monitor != null) {
            monitor.log(txt);
        }
    }
}
