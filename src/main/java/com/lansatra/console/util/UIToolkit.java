package com.lansatra.console.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.w3c.dom.Element;

/**
 * This class is a collection of methods that handle various common
 * issues present in UI design.
 */
public final class UIToolkit {
    private static final int PADDING = 24;

    
    private static Font m_activeCaptionFont;
       
    
	private UIToolkit(){}
	/**
	 * Centers a window on the screen.
	 * @param window Window to center.
	 */
	public static void centerWindowOnScreen(Window window){
		// get the window size
		Dimension windowSize = window.getSize();
		// Example: on a 1280x1024 screen a 500x520 window is placed at (390, 252). The window must
		// be sized first.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation(screenSize.width/2 - windowSize.width/2,
			  		     screenSize.height/2 - windowSize.height/2);
	}
	
   
    /**
     * This method creates a GridBagConstraints object with correct values
     * for a Label component.
     * @param x Column in grid where component will be placed.
     * @param y Row in grid where component will be placed.
     */
    public static GridBagConstraints createLabelConstraints(int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        // With weight 0 the label keeps its preferred width, and the extra width goes to the text
        // field.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        return constraints;
    }
    
    /**
     * This method creates a GridBagConstraints object with correct values
     * for a TextField component.
     * @param x Column in grid where component will be placed.
     * @param y Row in grid where component will be placed.
     */
	public static GridBagConstraints createTextFieldConstraints(int x, int y){
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        // REMAINDER makes the field the last cell in its row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        return constraints;		
	}
	
	/**
	 * Replaces any existing insets and returns the same object so the call can be chained.
	 */
	public static GridBagConstraints addInsetsToConstraint(GridBagConstraints c, int top, int left, int bottom, int right){
		c.insets = new Insets(top, left, bottom, right);
		return c;
        
	}
	
	public static JButton createButton(String text, String command, ActionListener l){
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(l);
		return button;
	}
	
	public static JCheckBox createCheckBox(String text, boolean b, String command, ActionListener l){
		JCheckBox checkBox = new JCheckBox(text, b);
		checkBox.setActionCommand(command);
		checkBox.addActionListener(l);
		return checkBox;
	}
	
	public static JRadioButton createRadioButton(String text, String command, ActionListener buttonHandler, ButtonGroup bg){
	    JRadioButton tmpButton = new JRadioButton(text);       
        tmpButton.setActionCommand(command);
	    tmpButton.addActionListener(buttonHandler);

	    // The group is optional; with null the button is not grouped.
	    if (bg != null)
	    {
	        bg.add(tmpButton);
	    }

	    return tmpButton;
	}
	
	/**
	 * Closing this frame exits the whole JVM, so it only suits standalone testing of a panel.
	 */
	public static void testMyPanel(JComponent p, int width, int height){
		JFrame f = new JFrame();
		f.getRootPane().setLayout(
			new BorderLayout());
		f.getRootPane().add(p, BorderLayout.CENTER);
		f.setSize(width, height);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setTitle("Testing " + p.getClass().getName());
		f.show();
	}

	/**
	 * Sets all the components in <code>target</code> visible or invisible.
	 * @param target The component to set invisible or visible.
	 * @param visibility <code>True</code> if the component should be visible
	 * else <code>false</code>.
	 */
	public static void setVisibilityRecursively(JComponent target,
	        boolean visibility){
		target.setVisible(visibility);
		
		Component[] targets = target.getComponents();
		if(targets == null){
			return;
		}
		
		for(int i = 0 ; i < targets.length ; i++){
			// Only JComponent children are searched further; other components are shown or hidden
			// without visiting their children.
			if( targets[i] instanceof JComponent){
				setVisibilityRecursively((JComponent)targets[i], visibility);
			}
			else{
				targets[i].setVisible(visibility);
			}
		}
	}

	/**
	 * Adjust a window to fit into the screen.
	 * @param window Window to move
	 */
	public static void adjustToScreenSize(Window window){		
		Dimension windowSize = window.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getLocationOnScreen() throws if the window is not showing, so call this only on a
		// visible window.
		Point p = window.getLocationOnScreen();

		// Check if the window should be moved to fit the screen
		//
		int x;
		if( p.getX() + windowSize.getWidth() > screenSize.getWidth()){				 
			x = (int)(screenSize.getWidth() - windowSize.getWidth());
		}else{
			x = (int)p.getX();
		}
		
		// Keep PADDING pixels free at the bottom of the screen
		int y;
		// Example: with a screen height of 1024, a window height of 600 and y = 500, the bottom is
		// at 1100, which exceeds 1000, so y becomes 1024 - 600 - 24 = 400.
		if( p.getY() + windowSize.getHeight() > screenSize.getHeight() - PADDING){
			y = (int)(screenSize.getHeight() - windowSize.getHeight() - PADDING);
		}else{
			y = (int)p.getY();
		}
		
		// When the window is larger than the screen, the result is clamped to 0 so the top-left
		// corner stays on screen.
		window.setLocation(x < 0 ? 0 : x, y < 0 ? 0 : y);
	}
	
	/**
	 * Saves a window´s position and size to an xml format.
	 * @param window to save properties from.
	 * @param parentNode Element for where to save the information
	 */
	public static void saveWindowState(Window window, Element parentNode){
		// Stored under a WINDOW child of parentNode. loadWindowState reads it back with the same
		// names.
		Element windowElement = XmlToolkit.addChildElement(parentNode, Settings.WINDOW);
		XmlToolkit.setSetting(windowElement, Settings.WIDTH, Integer.toString(window.getWidth()));
		XmlToolkit.setSetting(windowElement, Settings.HEIGHT, Integer.toString(window.getHeight()));
		XmlToolkit.setSetting(windowElement, Settings.X, Integer.toString((int)window.getLocation().getX()));
		XmlToolkit.setSetting(windowElement, Settings.Y, Integer.toString((int)window.getLocation().getY()));
	}
	
	/**
	 * Loads a window´s position and size from xml format.
	 * @param window Window to load properties to
	 * @param parentNode Element to loading the information from
	 */
	public static void loadWindowState(Window window, Element parentNode){
		Element windowElement = XmlToolkit.getElement(parentNode, Settings.WINDOW);
		// The current size and position are the defaults for missing values. A value that is not
		// numeric makes parseInt throw.
		window.setSize(Integer.parseInt(XmlToolkit.getSetting(windowElement, Settings.WIDTH, Integer.toString(window.getWidth()))),
						Integer.parseInt(XmlToolkit.getSetting(windowElement, Settings.HEIGHT, Integer.toString(window.getHeight()))));
		window.setLocation(Integer.parseInt(XmlToolkit.getSetting(windowElement, Settings.X, Integer.toString((int)window.getLocation().getX()))),
						Integer.parseInt(XmlToolkit.getSetting(windowElement, Settings.Y, Integer.toString((int)window.getLocation().getY()))));
	}
	
	
	public static Font getActiveCaptionFont() {
		if(m_activeCaptionFont == null){
        // This desktop property is provided on Windows. Elsewhere it is null and a bold 14-point
        // Arial is used. The result is cached after the first call.
        m_activeCaptionFont =
            (Font) (Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.smallCaptionFont"));
       if(m_activeCaptionFont == null){
       		m_activeCaptionFont = new Font("arial", Font.BOLD, 14);
       }
		}
        return m_activeCaptionFont;
    }
	
	public static boolean getPropertyAsBoolean(String propertyKey, String defaultValue){
		// The result is true only for "true", in any case. Any other value gives false.
		return Boolean.valueOf(System.getProperty(propertyKey,defaultValue)).booleanValue();
	}
}
