package com.lansatra.console.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * Renderer for classic radial-shaped display.
 */
public class VelocimeterRendererClassic implements VelocimeterRenderer
{
	///////////////////////////////////////////////////////////////////////////
	// Instance data
	///////////////////////////////////////////////////////////////////////////
	/** The starting angle in degrees of the dial */
	private int m_startAngle = DEFAULT_START_ANGLE;
	/** Horizontal position of the gauge: 0 centers it, 4 aligns it to the right, other values leave it at the left */
	private int m_horizontalPosition = 0;
	/** The tick spacing for the scale painted */
	private int m_tickSpacing = DEFAULT_TICK_SPACING;
	/** The dial width in relation to the width of the dial */
	private double m_dialWidth = DEFAULT_DIAL_WIDTH;
	/** The font size of the numbers in relation to the dial width */
	private double m_fontSize = DEFAULT_FONT_SIZE;
	/** True if the handle will be painted from the center mass point, false
	 * if it will be painted from the lowest (panelHeight) point */
	private boolean m_drawHandleFromCenter = true;
	/** True if ticks will be painted (together with numbers if necessary) */
	private boolean m_paintTicks = true;
	/** True if numbers will be painted. Only has an effect if m_paintTicks is true! */
	private boolean m_paintNumbers = true;
	/** True if the max line will be painted */
	private boolean m_paintMaxLine = true;

	
	
	///////////////////////////////////////////////////////////////////////////
	// Class data
	///////////////////////////////////////////////////////////////////////////			
	private static final int DEFAULT_START_ANGLE = 120;
	private static final int DEFAULT_TICK_SPACING = 10;
	/** Angle width of the handle */
	private static final int HAND_ANGLE_WIDTH = 4;
	private static final double HAND_ANGLE_WIDTH_RADS = Math.toRadians(HAND_ANGLE_WIDTH);
	private static final double DEFAULT_DIAL_WIDTH = 0.07;	
	private static final double DEFAULT_FONT_SIZE = 0.8;
	/**
	 * Color of the max line hair.
	 */
	public static final Color COLOR_MAX_LINE = Color.black;

	/**
	 * Renders the classic style velocimeter.
	 * @param velocimeter
	 * @param g
	 */
	public void render(Velocimeter velocimeter, Graphics2D g)		
	{
		int panelHeight = velocimeter.getHeight();
		int panelWidth = velocimeter.getWidth();
		
		// Java2D arcs count degrees counter-clockwise from three o'clock, so the dial is symmetric
		// about the vertical. The default 120 gives an arc from 30 to 150 degrees, and start angle
		// 0 gives a full 360-degree circle.
		int actualStartAngle = getStartAngle() - 90;
		int fillAngle = 360-2*getStartAngle();

		// Paint the caption
		if(velocimeter.getCaption() != null)
		{
			int fontSize = (int) (Math.min(panelHeight, panelWidth) * velocimeter.getCaptionFontSize());
			int fontOffset = (int) (fontSize*0.2);
			Font f = new Font("arial", Font.PLAIN, fontSize);			
			g.setFont(f);
			FontMetrics fm = velocimeter.getFontMetrics(f);
			Rectangle2D bounds = fm.getStringBounds(velocimeter.getCaption(), g);
			g.drawString(velocimeter.getCaption(), (int) (panelWidth/2 - bounds.getWidth()/2.0), 
				panelHeight - fontOffset);
			panelHeight -= (bounds.getHeight() + fontOffset);
		}
		
		// Calculate the actual height of the dial as it's partially outside of the bounds so we just get out a part of it.		
		int ah;	
		
		// If the gauge arc is on the same level or above the top of the gauge
		// bounds, we will paint a horizontally-wide gauge, using the width as the 
		// total size.
		
		if(getStartAngle() >= 90)
		{
			// From 90 degrees on, the arc is at or above the centre, so half the full component
			// width is used as the painted height.
			ah = velocimeter.getWidth()/2; 
		}
		else
		{			
			ah = circularDialActualHeight(panelWidth, getStartAngle());			
		}

		// The dial is clamped to the height left after the caption.
		if(ah > panelHeight)
		{
			ah = panelHeight;
		}
			
		// Heigth and width so that the actual height will be the specified value above.
		int w,h;
		// The arcs are drawn in a square box, so width and height are equal.
		w = h = circularDialBoundingHeight(ah, getStartAngle());
		
		// The color of black and red tell what part of the border circle that
		// will be drawn black and red.
		double delta = velocimeter.getVelocimeterModel().getMaximum() 
			- velocimeter.getVelocimeterModel().getMinimum();
		/* Get the angle (from our start angle) that the line between the black 
		 * and the red begins. */				
		double breakDelta = velocimeter.getVelocimeterModel().getWarningLevel() 
			- velocimeter.getVelocimeterModel().getMinimum();
		// These are the degrees from the low end up to the warning level. A range of 0 to 100 with
		// warning 80 and fillAngle 120 gives 96.
		int breakPt = (int)(breakDelta/delta * fillAngle);
					
		// Angle of the hand for the current value, measured like the dial arc
		int absoluteHandleAngle = (int) (fillAngle - ((velocimeter.getVelocimeterModel().getValue()
			- velocimeter.getVelocimeterModel().getMinimum()) / delta) * fillAngle + actualStartAngle);	

			
		int radius = w/2;
		// Width 200 at the default 0.07 gives a ring 14 pixels thick.
		int dialWidth = (int)(w*m_dialWidth);
		
		// Move the component to the middle or right (if necessary), horizontally
		if(getHorizontalPosition() == 0)
		{
			g.translate((panelWidth-w)/2, 0);
		}
		else if(getHorizontalPosition() == 4)
		{
			g.translate(panelWidth-w, 0);
		}
			
		// Move the component to where it gets painted, depending on how much
		// of the velocimeter we will be using (2: bottom, 0: center)
		if(velocimeter.getVerticalAlignment() == 2)
		{
			g.translate(0, panelHeight-ah);
		}
		else if(velocimeter.getVerticalAlignment() == 0)
		{
			g.translate(0, (panelHeight-ah)/2);			
		}
					
		// Paint the dial parts of the GUI			
		paintDial(velocimeter, g, w, h, actualStartAngle, fillAngle, breakPt, dialWidth);
		
		if(getPaintTickSpacing() == true)
		{
			// Paint the ticks and any numbers on the ticks
			paintTickMarks(velocimeter, g, actualStartAngle, fillAngle, radius, dialWidth);
		}
		
		if(getPaintMaxLine() == true)
		{
			paintMaxLine(velocimeter, g, w, h, actualStartAngle, fillAngle, delta, radius);
		}

		// Paint the hand, ALWAYS PAINTED ON TOP
		paintHand(velocimeter, g, w, h, absoluteHandleAngle, radius, dialWidth);						
	}
	
	/**
	 * Paints the tick marks that indicate a certain value,
	 * possibly together with numbers. This will be done during
	 * paint time, regardless of the size of the Velocimeter,
	 * this might not turn out nice in some cases.
	 * @param velocimeter The widget to paint inside
	 * @param g The Graphics object to paint with
	 * @param actualStartAngle The angle in which the velocimeter will start
	 * @param fillAngle The angle that will become the dial border
	 * @param radius The radius of the Velocimeter
	 * @param dialWidth The width of the dial that is painted around
	 */
	private void paintTickMarks(Velocimeter velocimeter, Graphics2D g, int actualStartAngle, 
		int fillAngle, int radius, int dialWidth)
	{
		g.setColor(Color.black);
		double range = velocimeter.getVelocimeterModel().getMaximum() 
					- velocimeter.getVelocimeterModel().getMinimum();
	
		Font f = null;
		FontMetrics fm = null;
		if(getPaintNumbers() == true)
		{
			// Paint the numbers
			f = new Font("arial", Font.PLAIN, (int)(dialWidth*getFontSize()));
			g.setFont(f);
			fm = velocimeter.getFontMetrics(f);
		}
		
		// Iterate through the scale
		for(int i = velocimeter.getVelocimeterModel().getMinimum(); 
			i <= velocimeter.getVelocimeterModel().getMaximum(); i += getTickSpacing())
		{
			// Absolute angle for this scale mark
			// TODO: if the getTickSpaicng returns a negative number, endless loop will appear here.
			double tickAlpha = Math.toRadians(actualStartAngle + fillAngle 
				- ((i - velocimeter.getVelocimeterModel().getMinimum())/range)*fillAngle);				
			Point p1 = new Point((int)(radius + (radius - dialWidth) * Math.cos(tickAlpha)),
				(int)(radius - (radius - dialWidth) * Math.sin(tickAlpha)));
			Point p2 = new Point((int)(radius + (radius - 1.5*dialWidth) * Math.cos(tickAlpha)),
								 (int)(radius - (radius - 1.5*dialWidth) * Math.sin(tickAlpha))); 
			g.drawLine(p1.x, p1.y, p2.x, p2.y);

			// Now paint the number at the tick we just painted
			if(getPaintNumbers() == true)
			{
				// Labels are dropped when the font is under 8 pixels high, but the ticks are still
				// drawn.
				if(fm.getHeight() >= 8)
				{
					// Get the string to display at the tick
					String strTickNumber = Integer.toString(i);
					Rectangle2D rectStrBounds = fm.getStringBounds(strTickNumber, g);

					// We want the string to be centered around this tick. If the tick
					// is on the right part of the circle, we want to have the left end
					// of the string aligned with the circle. And vice versa etc.
					// Will look decent as long as there's a little room	
					double offsetX = 0;
					double offsetY = 0;
					// A label at the top (cos 0) is centred on p2.x. At the right end (cos 1) it
					// starts 1.25 widths left of p2.x, and at the left end 0.25 widths right of
					// it, so labels lean toward the centre.
					offsetX = (rectStrBounds.getWidth()/2)*(1+Math.cos(tickAlpha)*1.5);
					offsetY = (rectStrBounds.getHeight()/2)*(1+Math.sin(tickAlpha)*1.5)/2;
					g.drawString(strTickNumber, p2.x - (int)offsetX, p2.y + (int)offsetY);
				}
			}
		}			
	}
		
	/**
	 * Gets the bounding height of the full dial, given its actual painted
	 * height and the start angle.
	 * @param actualHeight The actual painted area. From the center to the width side, you know...
	 * @param angle The angle from the start
	 */
	protected int circularDialBoundingHeight(int actualHeight, int angle)
	{			
		// This is meant to invert circularDialActualHeight, up to int truncation.
		return (int)( actualHeight * 2/ (1+Math.max(0, Math.cos(Math.toRadians(angle)))));
	}
	
	/**
	 * Do the opposite calculation from the height function above,
	 * that is given the diameter of the dial and the start angle, get the
	 * actual painted height.
	 */
	protected int circularDialActualHeight(int diameter, int angle)
	{
		return (int)((diameter/2) * (1 + Math.max(0, Math.cos(Math.toRadians(angle)))));
	}
		
	/**
	 * Paints the dial as an arc starting at actualStartAngle and
	 * spanning fillAngle degrees.
	 * @param velocimeter
	 * @param g2d
	 * @param mWidth
	 * @param mHeight
	 * @param actualStartAngle
	 * @param fillAngle
	 * @param breakPt
	 * @param dialWidth
	 */
	private void paintDial(Velocimeter velocimeter, Graphics2D g2d, int mWidth, 
		int mHeight, int actualStartAngle, int fillAngle, int breakPt, 
		int dialWidth)
	{	
		g2d.setColor(Color.black);
		g2d.fillArc(0, 0, mWidth, mHeight, actualStartAngle, fillAngle);
		g2d.setColor(Color.red);
		// Red is painted over the black from the high end back to the warning level: 120 - 96 = 24
		// degrees, from 30 to 54. The background arc is painted last and inset by dialWidth, so
		// only a ring dialWidth thick stays visible.
		g2d.fillArc(0, 0, mWidth, mHeight, actualStartAngle, (fillAngle - breakPt));
		// Arc from outer ellipse point -5 degrees to outer ellipse point +5 degrees
		// Without the latter, old pixels from under the dial are not cleared
		g2d.setColor(velocimeter.getBackground());
		g2d.fillArc(dialWidth, dialWidth, mWidth-dialWidth*2, 
			mHeight-dialWidth*2, actualStartAngle - 5, fillAngle + 10);			
	}
		
	/**
	 * This renders the hand on the gauge using 2D.
	 * @param velocimeter
	 * @param g2d
	 * @param mWidth
	 * @param mHeight
	 * @param absoluteHandleAngle
	 * @param radius
	 * @param dialWidth
	 */
	private void paintHand(Velocimeter velocimeter, Graphics2D g2d, int mWidth, 
		int mHeight, int absoluteHandleAngle, int radius, int dialWidth)		
	{			
		// The hand is a 4-polygon,
		// 0        3
		//  \ 1 2 / 
		double absHandAngleInRads = Math.toRadians(absoluteHandleAngle);

		// Get the bounding points for the hand
		double handLength = radius-dialWidth;
		// The tip stops at the inner edge of the ring. Points 1 and 2 sit another dialWidth
		// inward, 4 degrees to either side, which gives the polygon order 0, 1, 2, 3 drawn above.
		Point outerPoint = new Point((int)(radius + handLength * Math.cos(absHandAngleInRads)),
						(int)(radius - handLength * Math.sin(absHandAngleInRads)));
			
		// Do not go all the way to the outer border so we don't overwrite any
		// of the dial border				
		Point innerPoint1 = new Point((int)(radius + (handLength-dialWidth) * Math.cos(absHandAngleInRads + HAND_ANGLE_WIDTH_RADS)),
			(int)(radius - (handLength-dialWidth)* Math.sin(absHandAngleInRads + HAND_ANGLE_WIDTH_RADS)));
		Point innerPoint2 = new Point((int)(radius + (handLength-dialWidth) * Math.cos(absHandAngleInRads - HAND_ANGLE_WIDTH_RADS)),
			(int)(radius - (handLength-dialWidth) * Math.sin(absHandAngleInRads - HAND_ANGLE_WIDTH_RADS)));

		int[] xp = new int[4];
		int[] yp = new int[4];					
		if(getDrawHandleFromCenter())
		{
			yp[0] = mHeight/2;
		}
		else
		{			
			// This is the full component height, not mHeight. It is taken in the coordinates
			// already translated by render.
			yp[0] = velocimeter.getHeight();
		}
		xp[0] = mWidth/2;
		xp[1] = (int)innerPoint1.getX();
		yp[1] = (int)innerPoint1.getY();
		xp[2] = (int)outerPoint.getX();
		yp[2] = (int)outerPoint.getY();
		xp[3] = (int)innerPoint2.getX(); 
		yp[3] = (int)innerPoint2.getY();
			
		// Fill in the hand
		g2d.setColor(Color.lightGray);
		g2d.fillPolygon(xp, yp, 4);
		// Paint a "shadow" on this with light showing from our right
		if(dialWidth > 7)
		{
			int[] xpShade = new int[3];
			int[] ypShade = new int[3];
			xpShade[0] = xp[0];
			ypShade[0] = yp[0];
			xpShade[1] = xp[1];
			ypShade[1] = yp[1];
			xpShade[2] = xp[2];
			ypShade[2] = yp[2];
	
			g2d.setColor(Color.gray);
			g2d.fillPolygon(xpShade, ypShade, 3);
			// Draw the bevel on each side of the handle. Good enough for now,
			// will look better with more detailed handles though.
			g2d.setColor(Color.black);
			g2d.drawLine(xp[0], yp[0], xp[2], yp[2]);
			g2d.drawLine(xp[1], yp[1], xp[3], yp[3]);
		}
			
		// Draw the border of the hand
		g2d.setColor(Color.black);
		g2d.drawPolygon(xp, yp, 4);
	}
		
	/**
	 * Paints the max line for the gauge. This is the line that
	 * shows the max reached value for the gauge.
	 * @param velocimeter
	 * @param g2d
	 * @param w
	 * @param h
	 * @param actualStartAngle
	 * @param fillAngle
	 * @param delta
	 * @param radius
	 */
	private void paintMaxLine(Velocimeter velocimeter, Graphics2D g2d, int w, 
		int h, int actualStartAngle, int fillAngle, double delta, int radius)
	{
		g2d.setColor(COLOR_MAX_LINE);
		// This uses the same angle mapping as the hand, without truncating to whole degrees. The
		// line starts at the same base point as the hand and reaches the full radius, so it
		// crosses the ring.
		double absoluteMaxValueAngleInRads = Math.toRadians(fillAngle 
			- ((velocimeter.getVelocimeterModel().getCurrentMax() 
			- velocimeter.getVelocimeterModel().getMinimum()) / delta) * fillAngle 
			+ actualStartAngle);			
		// Rotation center of the line == center of the circle bounding the Velocimeter
		int yc;
		if(getDrawHandleFromCenter())
		{
			yc = h/2;
		}
		else
		{			
			yc = velocimeter.getHeight();
		}

		int xc = w/2;
		int xt = (int)(radius + radius * Math.cos(absoluteMaxValueAngleInRads));
		int yt = (int)(radius - radius * Math.sin(absoluteMaxValueAngleInRads));
		g2d.drawLine(xc, yc, xt, yt);
	}
			
	/**
	 * For debugging.
	 */
	public void drawCross(double x, double y, int size, Graphics g)
	{
		g.drawLine((int)(x-size), (int)(y-size), (int)(x+size), (int)(y+size));
		g.drawLine((int)(x+size), (int)(y-size), (int)(x-size), (int)(y+size));			
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Property accessors.
	/////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the start angle of the gauge. This is the point where the red dial starts.
	 * @param startAngle Start angle for the gauge
	 * @see #getStartAngle
	 */
	public void setStartAngle(int startAngle)
	{
		// The allowed range is 0 up to but not including 180. 179 leaves an arc of only 2 degrees.
		if(startAngle < 0 || startAngle >= 180)
		{
			throw new IllegalArgumentException(new StringBuffer()
				.append("Start angle was ")
				.append(startAngle)
				.append(". Has to be larger or equal to 0 and less than 180")
				.toString());
		}

		m_startAngle = startAngle;
	}

	/**
	 * Get the current start angle
	 * @see #setStartAngle
	 */
	public int getStartAngle()
	{
		return m_startAngle;
	}

	public void setDrawHandleFromCenter(boolean b)
	{
		m_drawHandleFromCenter = b;		
	}

	public boolean getDrawHandleFromCenter()
	{
		return m_drawHandleFromCenter;
	}
	
	/**
	 * Set the width of the dial (in relation to the width of the component)
	 * @param width Dial width. From 0 to 1
	 */
	public void setDialWidth(double width)
	{
		// The accepted range is above 0 up to and including 1.0.
		if(width > 1.0 || width <= 0)
		{
			throw new IllegalArgumentException("The dial border width must be larger than 0 and less than 1.0! You specified: " + width);
		}
		m_dialWidth = width;		
	}
	
	/**
	 * Get the dial width (in relation to the width of the component)
	 */
	public double getDialWidth()
	{
		return m_dialWidth;
	}
	
	public int getHorizontalPosition()
	{
		return m_horizontalPosition;
	}

	public void setHorizontalPosition(int pos)
	{
		m_horizontalPosition = pos;
	}
	
	/**
	 * Set the spacing of the ticks that are painted along the Velocimeter dial.
	 * 10 => a small line on the perifery every 10 units. The small lines will
	 * be located just after the dial.
	 */
	public void setTickSpacing(int tickSpacing)
	{
		// This is not checked here. It is used as-is as the step of the tick loop.
		m_tickSpacing = tickSpacing;
	}

	/**
	 * Get the tick spacing for the small lines that are painted on the periphery.
	 */
	public int getTickSpacing()
	{
		return m_tickSpacing;
	}

	public void setPaintTickSpacing(boolean paintTicks)
	{
		m_paintTicks = paintTicks;
	}

	public boolean getPaintTickSpacing()
	{
		return m_paintTicks;
	}
	
	public boolean getPaintNumbers()
	{
		return m_paintNumbers;
	}
	
	public void setPaintNumbers(boolean b)
	{
		m_paintNumbers = b;
	}
	
	/**
	 * This will be the font size of the numbers that are painted with the
	 * default settings. This number is relative the width of the dial,
	 * where 1 equals to full dial width, 0.5 half the dial width, etc.
	 * @param fontSize Font size in relation to the dial width
	 */
	public void setFontSize(double fontSize)
	{
		m_fontSize = fontSize;
	}
	
	public double getFontSize()
	{
		return m_fontSize;
	}
	
	public boolean getPaintMaxLine()
	{
		return m_paintMaxLine;
	}
	
	public void setPaintMaxLine(boolean b)
	{
		m_paintMaxLine = b;
	}
	
	public String getDescription()
	{
		return "Classic velocimeter";
	}

	public String getName()
	{
		return "Gauge display";
	}
}
