package de.evbenia.core.ui.system.ui;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.IGeneralFigureConstants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Wraps a Graphics2D and syncs its state lazily. Setters only change cs, the requested state,
 * while as mirrors what was last applied to gc; each draw call first pushes only the differences.
 * Under zoom the origin is an integer part in dx/dy plus a fractional carry in fx/fy.
 */
public class Graphics {
	//  line attributes
	public static final int SOLID_LINE = 0;
	public static final int DOTTED_LINE = 1;
	
	/** Text whose font is smaller than this amount of pixels high is not rendered. */
	private static final int MIN_TEXT_HEIGHT = 3;
	
	/** Factor by which the width of a scaled clip rectangle is widened. */
	public static final double TEXT_ZOOM_BLURRING_FACTOR = 1.07;
	
	/**
	 * If false, text with a font smaller than MIN_TEXT_HEIGHT is not rendered.
	 */
	public boolean showSmallerTextes = false;
	
	// graphic context state
	class State {
		// translation state
		int dx, dy;
		double fx, fy, scale = 1.0;
		Font originalFont;
		double originalLineWidth;

		// drawing state data
		Color bgColor;
		Color fgColor;
		Font font;
		int baseline;
		float alpha;
		int lineStyle;
		double lineWidth = 1.0;
		boolean aa;
		Rectangle clipBnds = new Rectangle();
		Shape clipShape;

		State() {
		}
		
		State(State mom, int dx, int dy, double scale, double fx, double fy, Font originalFont, double originalLineWidth) {
			this.dx = dx;
			this.dy = dy;
			this.scale = scale;
			this.fx = fx;
			this.fy = fy;
			this.originalFont = originalFont;
			this.originalLineWidth = originalLineWidth;
			fill(mom);
		}
		
		void fill(State s) {
			bgColor = s.bgColor;
			fgColor = s.fgColor;
			setFont(s.font);
			alpha = s.alpha;
			lineStyle = s.lineStyle;
			lineWidth = s.lineWidth;
			aa = s.aa;
			clipBnds.setBounds(s.clipBnds);
			clipShape = s.clipShape;
		}
		
		/**
		 * Fonts under MIN_TEXT_HEIGHT become null unless showSmallerTextes is set, which makes
		 * allowText() false and drawText a no-op. The baseline is only refreshed for a non-null
		 * font.
		 */
		private void setFont(Font newFont) {
			if (newFont != null && !showSmallerTextes && newFont.getCharHeight() < MIN_TEXT_HEIGHT) {
				// too small: suppress text rendering
				newFont = null;
			}
			if (font != newFont) {
				font = newFont;
				if (font != null)
					baseline = font.getBaseline();
			}
		}

		/**
		 * Seeds the state from gc so as starts out matching it. Alpha is left unchanged when the
		 * composite is not an AlphaComposite.
		 */
		void fill(Graphics2D gc) {
			bgColor = gc.getBackground();
			fgColor = gc.getColor();
			setFont(FontManager.getDefaultFont()); // reset font
			Composite c = gc.getComposite();
			if (c instanceof AlphaComposite)
				alpha = ((AlphaComposite) c).getAlpha();
			clipBnds.setBounds(new Rectangle(gc.getClipBounds()));
			clipShape = gc.getClip();
		}
		
		boolean allowText() {
			if (font != null)
				return true;
			return false;
		}
	}
	private Map<RGB, Color> colorsCache = new HashMap<RGB, Color>();
	private final State as = new State();
	private final State cs = new State();

	public int dx, dy;
	public double fx, fy;
	private double scale = 1.0;
	
	// the graphics context
	public Graphics2D gc;

	// translation & zoom stack
	private Stack<State> stack = new Stack<State>();

	// text zoom data
	private Font originalFont;
	private double originalLineWidth;
	
	/**
	 * Creates a graphics object
	 */
	public Graphics(Graphics2D canvas) {
		gc = canvas;
		init();
	}

	/**
	 * Set the background color associated with this graphics context.
	 * @param color IGeneralFigureConstants.TEXT_BG_COLOR used if color == null.
	 */
	public void setBackground(RGB color) {
		if (color == null)
			color = IGeneralFigureConstants.TEXT_BG_COLOR;
		Color c = colorsCache.get(color);
		if (c == null)
			colorsCache.put(color, c = new Color(color.red, color.green, color.blue));
		cs.bgColor = c;
	}

	/**
	 * Set the foreground color associated with this graphics context.
	 * @param color IGeneralFigureConstants.TEXT_FG_COLOR used if color == null.
	 */
	public void setForeground(RGB color) {
		if (color == null)
			color = IGeneralFigureConstants.TEXT_FG_COLOR;
		Color c = colorsCache.get(color);
		if (c == null)
			colorsCache.put(color, c = new Color(color.red, color.green, color.blue));
		cs.fgColor = c;
	}

	/**
	 * Gets the font associated with this graphics context. 
	 * @return The font currently being used to render text.
	 */
	public Font getFont() {
		return cs.font;
	}

	/**
	 * Sets the font to be used to render text.
	 * @param f The font to use.
	 */
	public void setFont(Font f) {
		if (f == null)
			f = FontManager.getDefaultFont();
		// originalFont keeps the unscaled font and cs gets it scaled by the current zoom. An equal
		// font is a no-op.
		if (!f.equals(originalFont)) {
			originalFont = f;
			cs.setFont(f.getScaledFont(scale));
		}
	}

	public void setAlpha(int alpha) {
		// Maps 0..255 to 0.0..1.0, e.g. 128 gives about 0.502. Values outside 0..255 give an alpha
		// that AlphaComposite.derive rejects.
		cs.alpha = 1F * alpha / 0xFF;
	}

	public void setLineStyle(int style) {
		cs.lineStyle = style;
	}

	public void setLineWidth(int width) {
		// The unscaled request, including 0, is kept for scale(); a width of 0 is drawn as 1. At
		// scale 1.5 a width of 3 becomes 4.5.
		originalLineWidth = width;
		if (width == 0)
			width = 1;
		cs.lineWidth = width * scale;
	}

	public void setAntialias(boolean aa) {
		cs.aa = aa;
	}

	//-------------------------------------------------------------------------------------
	// state
	//-------------------------------------------------------------------------------------

	private void init() {
		as.fill(gc);
		cs.fill(as);
		originalFont = cs.font;
		originalLineWidth = cs.lineWidth;
	}
	
	/**
	 * Restore graphics state
	 */
	public void popState() {
		// Throws EmptyStackException without a matching pushState. scale is set here because
		// restoreState(State) leaves it alone; the restored font and line width are already scaled
		// for it.
		State s = stack.pop();
		restoreState(s);
		scale = s.scale;
	}

	/**
	 * Store graphics state
	 */
	public void pushState() {
	 	State s = new State(cs, dx, dy, scale, fx, fy, originalFont, originalLineWidth);
		stack.push(s);
	}
	
	/**
	 * Switch back to the state on the top of the stack without removing it from the stack.
	 */
	public void restoreState() {
		State s = stack.peek();
		restoreState(s);
		scale = s.scale;
	}

	private void restoreState(State s) {
		cs.fill(s);
		dx = s.dx;
		dy = s.dy;
		fx = s.fx;
		fy = s.fy;
		originalFont = s.originalFont;
		originalLineWidth = s.originalLineWidth;
	}

	//-------------------------------------------------------------------------------------
	// clipping stuff
	//-------------------------------------------------------------------------------------
	
	/**
	 * Get the current clip as seen by the currently active translation.
	 */
	public Rectangle getClip() {
		// Maps the stored clip, kept in scaled units, back to caller units. At scale 2 with fx 0,
		// a clip at x 10, width 20 becomes x 5, width 10.
		Rectangle r = cs.clipBnds.getCopy();
		if (scale == 1.0)
			return r;
		int x = (int) Math.floor(r.x / scale + fx);
		int y = (int) Math.floor(r.y / scale + fy);
		r.width = (int) Math.ceil(r.right() / scale) - x;
		r.height = (int) Math.ceil(r.bottom() / scale) - y;
		r.x = x;
		r.y = y;
		return r;
	}

	/**
	 * Set the clip rectangle. The given rectangle's coordinate system is the active translation.
	 */
	public void setClip(Rectangle rect) {
		cs.clipBnds.setBounds(scaleClip(rect));
	}

	public void setOvalClip(Rectangle rect) {
		if (rect == null) {
			cs.clipShape = null;
		}
		else {
			// The ellipse is used as given, without dx/dy or scale. A null rect removes the shape
			// so checkGC goes back to the rectangle clip.
			cs.clipShape = new Ellipse2D.Float();
			((Ellipse2D) cs.clipShape).setFrame(rect.x, rect.y, rect.width, rect.height);
		}
	}

	/**
	 * Intersect rect with current clip.
	 */
	public void clipRect(Rectangle rect) {
		cs.clipBnds.intersect(scaleClip(rect));
	}

	//-------------------------------------------------------------------------------------
	// translation methods
	//-------------------------------------------------------------------------------------

	/**
	 * Translate the plane so that (0,0) is at pt from the current origin
	 * @param pt New location of origin.
	 */
	public void translate(Point pt) {
		translate(pt.x, pt.y);
	}

	/**
	 * Translate the plane so that (0,0) is at (dx,dy) from the current origin
	 */
	public void translate(int dx, int dy) {
		if (dx == 0 && dy == 0)
			return;
		// The scaled offset plus the carry is split: its integer part moves dx/dy and its fraction
		// becomes fx/fy. At scale 1.5 with fx 0, translate(3, 0) moves dx by 4 and sets fx to 0.5.
		if (scale != 1.0) {
			double dxFloat = dx * scale + fx;
			double dyFloat = dy * scale + fy;
			fx = dxFloat - Math.floor(dxFloat);
			fy = dyFloat - Math.floor(dyFloat);
			dx = (int) Math.floor(dxFloat);
			dy = (int) Math.floor(dyFloat);
		}
		offset(dx, dy);
	}
	
	public void offset(int dx, int dy) {
		this.dx += dx;
		this.dy += dy;
		// The clip stays relative to the origin, so it moves opposite to the offset. offset()
		// takes device pixels and applies no zoom.
		cs.clipBnds.translate(-dx, -dy);
	}
	
	/**
	 * Apply given scale factor to the current active translation.
	 * @param factor Must be > 0.0 else undefined.
	 */
	public void scale(double factor) {
		scale *= factor;
		// Rebuilt from the unscaled originalFont so rounding does not compound over repeated
		// zooms. The line width never drops below 1.
		cs.setFont(originalFont.getScaledFont(scale));
		double width = originalLineWidth;
		cs.lineWidth = Math.max(1.0, width * scale);
	}
	
	public void dispose() {
		// remove leftover states from the stack.
		if (!stack.isEmpty())
			do {
				popState();
			} while (!stack.isEmpty());	
	}
	
	//-------------------------------------------------------------------------------------
	// drawing stuff
	//-------------------------------------------------------------------------------------

	private final void checkGC() {
		int x = dx + cs.clipBnds.x;
		int y = dy + cs.clipBnds.y;
		boolean setClipBnds = false;

		if (as.clipShape != cs.clipShape) {
			// do lazy clipping
			as.clipShape = cs.clipShape;
			if (cs.clipShape != null) {
				// set clipping shape
				gc.setClip(cs.clipShape);
			}
			else {
				setClipBnds = true;
			}
		}

		// must transform given clip region to global space
		if (setClipBnds || (as.clipBnds.equals(cs.clipBnds) == false || as.dx != x || as.dy != y)) {
			as.clipBnds.setBounds(cs.clipBnds);
			as.dx = x;
			as.dy = y;
			int w = cs.clipBnds.width;
			int h = cs.clipBnds.height;
			if (scale < 1.0) // must make the clip wider, else pixels may be missed during drawing. => show pixels further out of the clip rect.
				w += 2;
			gc.setClip(x, y, w, h);
		}

		// sync the antialiasing hint
		if (as.aa != cs.aa) {
			as.aa = cs.aa;
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, cs.aa ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		// Set on every call while zoomed in, whatever cs.aa says; as.aa is not updated here.
		if (scale > 1.0) // always antialias when zoomed in
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (as.alpha != cs.alpha) {
			as.alpha = cs.alpha;
			Composite composite = gc.getComposite();
			// A composite that is not an AlphaComposite is kept, yet as.alpha is updated, so the
			// alpha is not retried until it changes again.
			if (composite instanceof AlphaComposite) {
				gc.setComposite(((AlphaComposite) composite).derive(cs.alpha));
			}
		}
	}

	private void checkPaint() {
		checkGC();
		// gc has one color shared by fill, paint and text, so gc's own color is checked too; a
		// fill in between would otherwise leave the wrong color.
		if (!cs.fgColor.equals(as.fgColor) || !cs.fgColor.equals(gc.getColor())) {
			gc.setColor(as.fgColor = cs.fgColor);
		}
		if (cs.lineStyle != as.lineStyle || cs.lineWidth != as.lineWidth) {
			as.lineStyle = cs.lineStyle;
			float[] style = null;
			if (cs.lineStyle == DOTTED_LINE)
				style = new float[] { 2 };
			gc.setStroke(new BasicStroke((float) (as.lineWidth = cs.lineWidth), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, style, 0f));
		}
	}

	private final void checkFill() {
		checkGC();
		if (!cs.bgColor.equals(as.bgColor) || !cs.bgColor.equals(gc.getColor())) {
			gc.setColor(as.bgColor = cs.bgColor);
		}
	}

	private final void checkText() {
		checkGC();
		if (!cs.fgColor.equals(as.fgColor) || !cs.fgColor.equals(gc.getColor())) {
			gc.setColor(as.fgColor = cs.fgColor);
		}
		if ((as.font == null || as.font.equals(cs.font) == false) && cs.allowText()) {
			Font f = as.font = cs.font;
			as.baseline = cs.baseline;
			gc.setFont(FontManager.getFontImplementation(f));
		}
	}

	private final Rectangle tempRECT = new Rectangle();
	
	/**
	 * Widens the scaled width by TEXT_ZOOM_BLURRING_FACTOR: at scale 2 with fx 0, x 0 and width
	 * 100 give width 214. The result is the shared tempRECT, overwritten by the next scale call.
	 */
	private Rectangle scaleClip(Rectangle r) {
		if (scale == 1.0)
			return r;
		tempRECT.x = (int) Math.floor(r.x * scale + fx);
		tempRECT.y = (int) Math.floor(r.y * scale + fy);
		tempRECT.width = (int) Math.ceil(r.right() * scale * TEXT_ZOOM_BLURRING_FACTOR + fx) - tempRECT.x;
		tempRECT.height = (int) Math.ceil(r.bottom() * scale + fy) - tempRECT.y;
		return tempRECT;
	}

	private Rectangle scaleForFill(Rectangle r) {
		if (scale == 1.0)
			return r;
		tempRECT.x = (int) Math.floor(r.x * scale + fx);
		tempRECT.y = (int) Math.floor(r.y * scale + fy);
		// Scales the last covered pixel rather than the right edge so adjacent fills meet without
		// gap or overlap. At scale 1.5, x 0 width 3 gives x 0 width 4, and a neighbour at x 3
		// starts at 4.
		tempRECT.width = (int) Math.floor((r.right() - 1) * scale + fx) - tempRECT.x + 1;
		tempRECT.height = (int) Math.floor((r.bottom() - 1) * scale + fy) - tempRECT.y + 1;
		return tempRECT;
	}

	private Rectangle scaleForDraw(Rectangle r) {
		if (scale == 1.0)
			return r;
		tempRECT.x = (int) Math.floor(r.x * scale + fx);
		tempRECT.y = (int) Math.floor(r.y * scale + fy);
		tempRECT.width = (int) Math.floor(r.right() * scale + fx) - tempRECT.x;
		tempRECT.height = (int) Math.floor(r.bottom() * scale + fy) - tempRECT.y;
		return tempRECT;
	}

	/**
	 * Shared by all instances: eight reusable arrays, initially of lengths 1 to 8.
	 */
	private static int[][] intArrayCache = new int[8][];
	static {
		for (int i = 0; i < intArrayCache.length; i++) {
			intArrayCache[i] = new int[i + 1];
		}
	}

	/**
	 * Returns a cached array whose contents are valid only until the next call. A matching array
	 * moves one slot forward; with no match the last slot is replaced. An odd trailing element is
	 * not written.
	 */
	private int[] scalePoints(int[] points, int dx, int dy) {
		int[] scaled = null;
		for (int i = 0; i < intArrayCache.length; i++) {
			if (intArrayCache[i].length == points.length) {
				scaled = intArrayCache[i];
				if (i != 0) {
					int[] temp = intArrayCache[i - 1];
					intArrayCache[i - 1] = scaled;
					intArrayCache[i] = temp;
				}
			}
		}
		if (scaled == null) {
			intArrayCache[intArrayCache.length - 1] = new int[points.length];
			scaled = intArrayCache[intArrayCache.length - 1];
		}
		if (scale == 1.0) {
			for (int i = 0; i + 1 < points.length; i += 2) {
				scaled[i] = points[i] + dx;
				scaled[i + 1] = points[i + 1] + dy;
			}
			return scaled;
		}
		for (int i = 0; i + 1 < points.length; i += 2) {
			scaled[i] = (int) Math.floor(points[i] * scale + fx) + dx;
			scaled[i + 1] = (int) Math.floor(points[i + 1] * scale + fy) + dy;
		}
		return scaled;
	}

	/**
	 * Draw the given image at the given location.
	 */
	public void drawImage(Image img, Point loc) {
		if (scale == 1.0) {
			checkGC();
			gc.drawImage(img.getImpl(), loc.x + dx, loc.y + dy, null);
		}
		else {
			Rectangle s = new Rectangle(img.getBounds());
			Rectangle t = s.getCopy();
			t.setLocation(loc);
			drawImage(img, s, t);
		}
	}

	/**
	 * Copies a rectangular area of the specified image to a rectangular area of the display.
	 * @param img
	 *            the image to copy
	 * @param src
	 *            the area of the image to obtain the image data from
	 * @param dest
	 *            the area in the receiver to copy the image data to
	 */
	public final void drawImage(Image img, Rectangle src, Rectangle dest) {
		drawImage(img, src.x, src.y, src.width, src.height, dest.x, dest.y, dest.width, dest.height);
	}

	/**
	 * Copies a rectangular area of the specified image to a rectangular area of the display.
	 * @param img
	 *            the image to copy
	 * @param x1
	 *            the x coordinate in the image to obtain the image data from
	 * @param y1
	 *            the y coordinate in the image to obtain the image data from
	 * @param w1
	 *            the width of the image area to copy
	 * @param h1
	 *            the height of the image area to copy
	 * @param x2
	 *            the x coordinate in the receiver to copy the image data to
	 * @param y2
	 *            the y coordinate in the receiver to copy the image data to
	 * @param w2
	 *            the width of the rectangle to copy the image data to
	 * @param h2
	 *            the height of the rectangle to copy the image data to
	 */
	public void drawImage(Image img, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		checkGC();
		if (scale == 1.0)
			gc.drawImage(img.getImpl(), x2 + dx, y2 + dy, x2+dx+w2,y2+dy+h2, 
					x1, y1, x1+w1, y1+h1, null);
		else {
			Rectangle t = scaleForDraw(new Rectangle(x2, y2, w2, h2));
			gc.drawImage(img.getImpl(), t.x + dx, t.y + dy,
					t.x+dx+t.width,t.y+dy+t.height, x1, y1, x1+w1, y1+h1, null);
		}
	}

	/**
	 * Draw a single point.
	 */
	public void drawPoint(int x, int y) {
		checkPaint();
		if (scale != 1.0) {
			x = (int) Math.floor(x * scale + fx);
			y = (int) Math.floor(y * scale + fy);
		}
		gc.drawLine(x + dx, y + dy, x + dx, y + dy);
	}

	/**
	 * Draws a line on the plane
	 */
	public final void drawLine(Point p1, Point p2) {
		drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Draws a line on the plane
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		checkPaint();
		if (scale != 1.0) {
			x1 = (int) Math.floor(x1 * scale + fx);
			y1 = (int) Math.floor(y1 * scale + fy);
			x2 = (int) Math.floor(x2 * scale + fx);
			y2 = (int) Math.floor(y2 * scale + fy);
		}
		gc.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
	}

	/**
	 * Draws an ellipse on the plane
	 */
	public final void drawOval(Rectangle r) {
		checkPaint();
		r = scaleForDraw(r);
		gc.drawOval(r.x + dx, r.y + dy, r.width, r.height);
	}

	/**
	 * Draws an open line path. The last point is not added to the end of the path.
	 */
	public void drawPolyline(int[] points) {
		checkPaint();
		points = scalePoints(points, dx, dy);
		GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, points.length / 2);
		polyline.moveTo(points[0], points[1]);
		int index = 2;
		while (index < points.length) {
			polyline.lineTo(points[index++], points[index++]);
		}
		gc.draw(polyline);
	}

	/**
	 * Draws a rectangle on the plane
	 */
	public final void drawRectangle(Rectangle r) {
		checkPaint();
		r = scaleForDraw(r);
		gc.drawRect(r.x + dx, r.y + dy, r.width, r.height);
	}

	/**
	 * Draws a rectangle on the plane with rounded corners
	 */
	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		checkPaint();
		r = scaleForDraw(r);
		// The compound assignment truncates to int: an arc of 5 at scale 1.5 becomes 7.
		arcWidth *= scale;
		arcHeight *= scale;
		gc.drawRoundRect(r.x + dx, r.y + dy, r.width, r.height, arcWidth, arcHeight);
	}

	/**
	 * Draw a text in the plane
	 */
	public final void drawText(String text, Point pt) {
		drawText(text, pt.x, pt.y);
	}

	/**
	 * Draw a text in the plane
	 */
	public void drawText(String text, int x, int y) {
		checkText();
		if (!cs.allowText())
			return;
		if (scale != 1.0) {
			x = (int) Math.floor(x * scale + fx);
			y = (int) Math.floor(y * scale + fy);
		}
		
		RenderingHints old = gc.getRenderingHints();
		gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		// y is the top of the text, so the baseline is added. All hints are restored afterwards,
		// so the LCD hint applies only to this string.
		gc.drawString(text, x + dx, y + dy + cs.baseline);
		gc.setRenderingHints(old);
	}

	//-------------------------------------------------------------------------------------
	// filling stuff
	//-------------------------------------------------------------------------------------

	/**
	 * Fill a rect with a 2-colored gradient. Will use the foreground and the background color for this
	 */
	public final void fillGradient(Rectangle r, boolean vertical) {
		checkGC(); 
		r = scaleForFill(r);
		// The gradient runs from fg at the top-left corner to bg at the bottom edge when vertical,
		// else at the right edge. The previous paint is restored afterwards.
		int x = vertical ? 0 : r.width;
		int y = vertical ? r.height : 0;
		Paint paint = gc.getPaint();
		GradientPaint gpaint = new GradientPaint(r.x + dx, r.y + dy, as.fgColor = cs.fgColor, r.x + dx + x, r.y + dy + y, as.bgColor = cs.bgColor);
		gc.setPaint(gpaint);
		gc.fillRect(r.x + dx, r.y + dy, r.width, r.height);
		gc.setPaint(paint);
	}

	/**
	 * Fill an ellipse
	 */
	public final void fillOval(Rectangle r) {
		checkFill();
		r = scaleForFill(r);
		gc.fillOval(r.x + dx, r.y + dy, r.width, r.height);
	}

	/**
	 * Fill a closed area
	 */
	public void fillPolygon(int[] points) {
		checkFill();
		points = scalePoints(points, dx, dy);
		Path2D.Float polygon = new Path2D.Float();
		polygon.moveTo(points[0], points[1]);
		int index = 2;
		while (index < points.length) {
			polygon.lineTo(points[index++], points[index++]);
		}
		polygon.closePath();
		gc.fill(polygon);
	}

	/**
	 * Fill a rect
	 */
	public void fillRectangle(Rectangle r) {
		checkFill();
		r = scaleForFill(r);
		gc.fillRect(r.x + dx, r.y + dy, r.width, r.height);
	}

	/**
	 * Fill a rect with round corners
	 */
	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		checkFill();
		r = scaleForFill(r);
		arcWidth *= scale;
		arcHeight *= scale;
		gc.fillRoundRect(r.x + dx, r.y + dy, r.width, r.height, arcWidth, arcHeight);
	}


/**
 * Draws at the current origin without zoom, opaque SRC_OVER, then restores the composite. checkGC
 * is not called, so pending clip and alpha changes are not applied.
 */
public void mask(Image mask){
	Composite old = gc.getComposite();
	AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
	gc.setComposite(ac);
	gc.drawImage(mask.getImpl(),dx,dy,null);
	gc.setComposite(old);
}
}
