package com.lansatra.console.widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A renderer for vertical progress bar.
 * The bar is drawn with a stair case effect, one box per step.
 *
 */
public class VelocimeterRendererBar implements VelocimeterRenderer
{
	private static final double DEFAULT_BAR_WIDTH = 0.2;
	private static final double DEFAULT_FONT_SIZE = 0.1;
	private static final int DEFAULT_TICK_SPACING = 10;
	/** Width of the gap between two boxes in the stair case */
	private static final int BOX_GAP = 2;
	private static final int BOX_HEIGHT = 4;

	///////////////////////////////////////////////////////////////////////////
	// Class data
	///////////////////////////////////////////////////////////////////////////		
	/** Max line hair color. */
	public static final Color COLOUR_MAX_LINE = Color.black;
	/** Color for the bar itself and for its borders */
	public static final Color COLOUR_BAR = Color.black;
	/** Color for the critical area of the bar */
	public static final Color COLOUR_CRITICAL_AREA = Color.black;
	/** Color for the CPU load boxes of the bar */
	public static final Color COLOUR_CPU_LOAD = Color.green;
	/** Color for the JVM load. This is painted on top Of the CPU load */
	public static final Color COLOUR_JVM_LOAD = Color.yellow;


	///////////////////////////////////////////////////////////////////////////
	// Instance data
	///////////////////////////////////////////////////////////////////////////
	/** The tick spacing shown at the vertical scale */
	private int m_tickSpacing = DEFAULT_TICK_SPACING;
	/** Ratio for the bar width ratio */
	private double m_barWidthRatio = DEFAULT_BAR_WIDTH;
	/** The font size of the numbers shown beside the bar */
	private double m_fontSize = DEFAULT_FONT_SIZE;
	/** True if we will paint numbers at the vertical scale */
	private boolean m_shouldPaintNumbers = false;
	/** True if current max line will be painted */
	private boolean m_shouldPaintMaxLine = false;
	/** True if current value will be painted as a string */
	private boolean m_shouldPaintCurrentValue = true;
	
	/**
	 * Default constructor for the bar.
	 *
	 */
	public VelocimeterRendererBar()
	{
	}

	public void render(Velocimeter velocimeter, Graphics2D g)
	{
		int panelHeight = velocimeter.getHeight();
		int panelWidth = velocimeter.getWidth();

		// The caption takes its height off the bottom first, and the current value goes above it.
		// The bar then only uses what is left, so every y below depends on this order.
		panelHeight = paintCaption(velocimeter, g, panelHeight, panelWidth);
		
		if(shouldPaintCurrentValue())
		{
			panelHeight = paintCurrentValue(velocimeter, g, panelHeight, panelWidth);
		}
		
		double totalRange = velocimeter.getVelocimeterModel().getMaximum() 
			- velocimeter.getVelocimeterModel().getMinimum();
		/* Value above the minimum where the warning area begins. */							
		double breakLevel = velocimeter.getVelocimeterModel().getWarningLevel() 
			- velocimeter.getVelocimeterModel().getMinimum();
		// Y is counted down from the top, so this is the row where the warning area ends. With
		// panelHeight 200, a range of 0 to 100 and a warning level of 80, it is 200 - 160 = 40,
		// and rows 0 to 39 form the critical area.
		int breakPtWarning = panelHeight - (int)((breakLevel / totalRange) * panelHeight);

		// This uses the same top-down mapping for the value and secondary value. A value of 50 in
		// a range of 100 at height 200 gives y 100.
		int breakPtValue = panelHeight - (int)(((velocimeter.getVelocimeterModel().getValue() 
			- velocimeter.getVelocimeterModel().getMinimum()) / totalRange) * panelHeight);
		int breakPtSecondaryValue = panelHeight - 
			(int)(((velocimeter.getVelocimeterModel().getSecondaryValue() 
			- velocimeter.getVelocimeterModel().getMinimum()) / totalRange) * panelHeight);

		int barWidth = (int)(panelWidth * getBarWidthRatio());
		// The translation centres the bar, and it is not undone here. From now on x is relative to
		// the bar, which paintNumbers and paintMaxLine rely on. Width 150 at ratio 0.2 gives
		// barWidth 30 and an offset of 60.
		g.translate((panelWidth - barWidth)/2, 0);		
		g.setColor(COLOUR_BAR);

		// Fill in the whole bar, so the gaps between the boxes get the bar color
		g.fillRect(0, 0, barWidth, panelHeight);
			
		// Fill in the critical area above the warning level
		g.setColor(COLOUR_CRITICAL_AREA);
		g.fillRect(0, 0, barWidth, breakPtWarning);
		
		if(shouldPaintNumbers() == true)
		{
			paintNumbers(velocimeter, g, panelHeight, totalRange, barWidth);
		}
		
		if(shouldPaintMaxLine() == true)
		{
			paintMaxLine(velocimeter, g, panelHeight, totalRange, barWidth);
		}


		// Only whole BOX_HEIGHT steps count, and the remainder is dropped. A value top at y 100 of
		// 200 gives (200 - 100) / 4 = 25 boxes.
		int numberOfBoxes = (panelHeight - breakPtValue)/BOX_HEIGHT;
		int numberOfSecondaryBoxes = (panelHeight - breakPtSecondaryValue)/BOX_HEIGHT;
		g.setColor(COLOUR_CPU_LOAD);
		for(int i=1; i <= numberOfBoxes; i++)
		{
			// The lower boxes, up to the secondary value, get the JVM colour and the rest up to
			// the value get the CPU colour. Only numberOfBoxes are drawn, so a secondary value
			// above the value turns every box the JVM colour.
			if(i <= numberOfSecondaryBoxes)
			{
				g.setColor(COLOUR_JVM_LOAD);
			}
			else
			{
				g.setColor(COLOUR_CPU_LOAD);
			}
			// Box i is counted from the bottom and fills only a BOX_GAP-high strip, starting
			// BOX_GAP below its own top; the other BOX_GAP rows keep the bar colour and show as
			// the gap. With panelHeight 200, box 1 covers rows 198 and 199 and box 2 covers rows
			// 194 and 195.
			g.fillRect(0, panelHeight - i*BOX_HEIGHT + BOX_GAP, barWidth, BOX_GAP);
		}

		
	}
	
	/**
	 * The label size is half the bar height times the font size ratio: 200 high at 0.1 gives 10
	 * points. Labels start 10% of barWidth right of the bar and are lifted by half their height so
	 * they sit on their tick.
	 */
	private void paintNumbers(Velocimeter velocimeter, Graphics2D g2d, int panelHeight, 
		double totalRange, int barWidth)
	{
		g2d.setColor(Color.black);
		Font f = null;
		FontMetrics fontMetrics = null;
		// fontMetrics stays null unless numbers are enabled, and the loop below dereferences it.
		// So call this method only when shouldPaintNumbers is true, as render does.
		if(shouldPaintNumbers() == true)
		{
			// Paint the numbers
			f = new Font("arial", Font.PLAIN, (int)((panelHeight/2) * getFontSize()));
			g2d.setFont(f);
			fontMetrics = velocimeter.getFontMetrics(f);
		}
		
		// Right of this line will be the text
		int tickTextOffset = (int)(barWidth*0.1);
		int tickX = barWidth + tickTextOffset;

		// Iterate through the scale
		for(int i = velocimeter.getVelocimeterModel().getMinimum(); 
			i <= velocimeter.getVelocimeterModel().getMaximum(); i += getTickSpacing())
		{
			// Vertical position for this scale mark
			// TODO: if the getTickSpaicng returns a negative number, endless loop will appear here.
			int tickY = panelHeight - (int)(panelHeight*(i - velocimeter.getVelocimeterModel().getMinimum())/totalRange);

			// Get the string to display at this scale mark
			String strTickNumber = Integer.toString(i);
			Rectangle2D rectStrBounds = fontMetrics.getStringBounds(strTickNumber, g2d);
			int offsetY = (int)rectStrBounds.getHeight()/2;
			// All numbers start at the same x position.
			g2d.drawString(strTickNumber, Math.max(tickX, barWidth), tickY + offsetY);
		}
	}


	/**
	 * Paint the max line for this bar. This is the line that
	 * shows the max reached value for the bar.
	 * @param velocimeter The velocimeter to paint
	 * @param g The Graphics object to paint with
	 * @param panelHeight The actual drawable height on this panel
	 * @param totalRange The total range shown at the vertical axis of the velocimeter
	 */
	private void paintMaxLine(Velocimeter velocimeter, Graphics2D g, int panelHeight, 
		double totalRange, int barWidth)
	{
		g.setColor(COLOUR_MAX_LINE);
		// This uses the same top-down mapping as the bar. The line sticks out 10% of barWidth on
		// each side: with barWidth 30 it runs from -3 to 33.
		int maxY = panelHeight - (int)(((velocimeter.getVelocimeterModel().getCurrentMax() 
			- velocimeter.getVelocimeterModel().getMinimum())/totalRange)*panelHeight);
		int maxMarkOffset = (int)(barWidth*0.1);
		g.drawLine(-maxMarkOffset, maxY, barWidth + maxMarkOffset, maxY);
	}

	/**
	 * Paint the value in numbers at the bottom of the velocimeter.
	 * @param velocimeter
	 * @param g The Graphics object to paint with
	 * @param panelHeight Available height for the velocimeter
	 * @param panelWidth Available width for the velocimeter
	 */
	private int paintCurrentValue(Velocimeter velocimeter, Graphics2D g, 
		int panelHeight, int panelWidth)
	{
		// Get the font size
		int fontSize = (int) (Math.min(panelHeight, panelWidth) 
			* velocimeter.getCaptionFontSize()*0.8);
		// The font is 80% of the caption's size, and the baseline is raised by 20% of the font
		// size. A smaller side of 100 with a caption factor of 0.1 gives 8 points and an offset of
		// 1.
		int fontOffset = (int) (fontSize*0.2);
		Font f = new Font("arial", Font.PLAIN, fontSize);			
		g.setFont(f);
		FontMetrics fm = velocimeter.getFontMetrics(f);

		// Get the string to display
		String currentValueString = new StringBuffer()
			.append(Integer.toString(velocimeter.getVelocimeterModel().getValue()))
			.append(velocimeter.getUnitString()).toString();

		// Get the width of the text
		Rectangle2D bounds = fm.getStringBounds(currentValueString, g);

		// Paint the string (centered)
		g.setColor(Color.black);
		g.drawString(currentValueString, (int) (panelWidth/2 - bounds.getWidth()/2.0), 
			panelHeight - fontOffset);
			
		// Update panelHeight
		panelHeight -= (int)(bounds.getHeight() + fontOffset);
		// This is the height left above the text, which the bar then uses.
		return panelHeight;
	}
	
	/**
	 * Paint the caption (if any) for this bar.
	 * @param velocimeter
	 * @param g2d The Graphics object to paint with
	 * @param panelHeight Available height for the velocimeter
	 * @param panelWidth Available width for the velocimeter
	 */
	private int paintCaption(Velocimeter velocimeter, Graphics2D g2d, int panelHeight, 
		int panelWidth)
	{
		// A null caption draws nothing and leaves the height as it is. An empty string still
		// reserves its font height.
		if(velocimeter.getCaption() != null)
		{
			int fontSize = (int)(Math.min(panelHeight, panelWidth) 
				* velocimeter.getCaptionFontSize());
			int fontOffset = (int) (fontSize*0.2);
			Font f = new Font("arial", Font.PLAIN, fontSize);			
			g2d.setFont(f);
			FontMetrics fm = velocimeter.getFontMetrics(f);
			Rectangle2D bounds = fm.getStringBounds(velocimeter.getCaption(), g2d);
			g2d.drawString(velocimeter.getCaption(), 
				(int)(panelWidth/2 - bounds.getWidth()/2.0), panelHeight - fontOffset);
			panelHeight -= (int)(bounds.getHeight() + fontOffset);
		}
		
		return panelHeight;
	}
	
	public void setBarWidthRatio(double width)
	{
		// The accepted range is above 0 up to and including 1.0.
		if(width > 1.0 || width <= 0)
		{
			throw new IllegalArgumentException("The bar width must be larger than 0 and less than 1.0! You specified: " + width);
		}
		m_barWidthRatio = width;		
	}
	
	public double getBarWidthRatio()
	{
		return m_barWidthRatio;
	}

	/**
	 * Set the vertical scale tick spacing. 10 => one small line every 10 numbers.
	 */
	public void setTickSpacing(int tickSpacing)
	{
		// This is not checked here. It is used as-is as the step of the scale loop in
		// paintNumbers.
		m_tickSpacing = tickSpacing;
	}

	/**
	 * Get the vertical scale tick spacing. 10 => one small line every 10 numbers.
	 */
	public int getTickSpacing()
	{
		return m_tickSpacing;
	}
	
	/**
	 * Get the flag for paint numbers.
	 */
	public boolean shouldPaintNumbers()
	{
		return m_shouldPaintNumbers;
	}
	
	public void setShouldPaintNumbers(boolean b)
	{
		m_shouldPaintNumbers = b;
	}
	
	/**
	 * If the renderer is set to paint numbers, the size of these
	 * numbers will be given by the font size in relation to the height
	 * of the bar.
	 * @param fontSize Font size in relation to the height of the bar.
	 */
	public void setFontSize(double fontSize)
	{
		// In paintNumbers this ratio is applied to half the panel height.
		m_fontSize = fontSize;
	}

	public double getFontSize()
	{
		return m_fontSize;
	}
	
	/**
	 * Get the flag for paint max line.
	 */
	public boolean shouldPaintMaxLine()
	{
		return m_shouldPaintMaxLine;
	}
	
	public void setShouldPaintMaxLine(boolean b)
	{
		m_shouldPaintMaxLine = b;
	}
	
	/**
	 * Will the current value be painted?
	 * @return true if the current value will be painted as a String
	 */
	public boolean shouldPaintCurrentValue()
	{
		return m_shouldPaintCurrentValue;
	}
	
	/**
	 * Set if the current value will be painted as a String at the
	 * bottom of the bar.
	 * @param aBoolean True to paint current value as text.
	 */
	public void setShouldPaintCurrentValue(boolean aBoolean)
	{
		m_shouldPaintCurrentValue = aBoolean;
	}

	public String getDescription()
	{
		return "Bar shaped velocimeter";
	}

	public String getName()
	{
		return "Bar display";
	}
}
