package com.lansatra.console.widget;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.notification.Describable;
import com.lansatra.console.util.UIToolkit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A velocimeter. :)
 */
public class Velocimeter extends JPanel implements Smoothable {
	
	/**
	 * Whether to render with antialiasing.
	 */
	private boolean m_useAntialiasing = false;
	private VelocimeterModel m_velocimeterModel; 
	private JPopupMenu m_rendererSelectionMenu;
	private VelocimeterRenderer m_activeRenderer;
	private VelocityChangeHandler m_velocityChangeListener = new VelocityChangeHandler();
	private String m_caption;
	private String m_unitString = "";
	private double m_captionFontSize = 0.15; // Proportionally to the current velocimeter size
	private int m_verticalAlignment = POSITION_BOTTOM;
	public static final int POSITION_CENTER = 0;
	public static final int POSITION_TOP = 1;
	public static final int POSITION_BOTTOM = 2;
	public static final int POSITION_LEFT = 3;
	public static final int POSITION_RIGHT = 4;

	/**
	 * Static and shared by all velocimeters; index positions match the INDEX_ constants.
	 */
	private static List m_availableRenderers = new ArrayList();
	private RightClickListener m_rightClickListener = new RightClickListener(this);
	private MenuCommandListener m_menuCommandListener = new MenuCommandListener();

	// indices of the default renderers in the list of available renderers
	public static final int INDEX_CLASSIC_RENDERER = 0;
	public static final int INDEX_BAR_RENDERER = 1;
	private final static double DEFAULT_CAPTION_FONT_SIZE = 0.15;

	// the string to use for resetting high watermarks
	private final static String COMMAND_RESET_WATERMARK = "Reset watermark";
	
	// initialize the class with au default view
	static {
		// Registered first, so it becomes index 0 and the default renderer.
		VelocimeterRendererClassic v = new VelocimeterRendererClassic();
		v.setStartAngle(110);
		addRenderer(v);
		
		// add the bar renderer
		addRenderer(new VelocimeterRendererBar());
	}
	

	class MenuCommandListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Identity comparison: matches only the constant set on the reset menu item.
			if(e.getActionCommand() == COMMAND_RESET_WATERMARK) {
				getVelocimeterModel().resetCurrentMax();
			} else {
				// find the right index
				for (int i = 0; i < getAvailableRenderers().size(); i++) {
					if (((Describable)getAvailableRenderers().get(i)).getName().equals(e.getActionCommand())) {
						setActiveRenderer((VelocimeterRenderer)getAvailableRenderers().get(i));
						break;
					}
				}				
			}
		}
	}

	class VelocityChangeHandler implements ChangeListener {
		public void stateChanged(ChangeEvent ce) {
			repaint();
		}
	}

	static class RightClickListener extends MouseAdapter {
		
		private final Velocimeter velocimeter;

		RightClickListener(Velocimeter velocimeter){
			this.velocimeter = velocimeter;
		}
		
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Checked on both press and release, because platforms differ on which event is the popup
		 * trigger.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// Reads the field at click time, so a menu rebuilt later is the one shown.
				velocimeter.m_rendererSelectionMenu.show(velocimeter, e.getX(), e.getY());
			}
		}
	}
	

	/**
	 * Create a new velocimeter with a default model.
	 */
	public Velocimeter() {
		this(new DefaultVelocimeterModel());
	}

	/**
	 * Create a new velocimeter with the supplied velocimeter model.
	 */
	public Velocimeter(VelocimeterModel model) {
		// use the supplied velocimeter model
		setVelocimeterModel(model);
		
		initialize();
	}

	/**
	 * create a new velocimeter
	 *
	 * @param startValue the value the velocimeter should be set to
	 * @param min the minimum range of the velocimeter value
	 * @param max the maximum range of the velocimeter value
	 * @param warningLvl the level where shoul warnings occour
	 */
	public Velocimeter(int startValue, int min, int max, int warningLvl) {
		this(new DefaultVelocimeterModel(startValue, min, max, warningLvl));
	}

	/**
	 * @return velocimeterModel the current model
	 */
	public VelocimeterModel getVelocimeterModel() {
		return m_velocimeterModel;
	}

	/**
	 * Set a new velocimeter model to be linked to the velocimeter
	 * widget. If a previous model existed, the old model will be
	 * removed.
	 * @param velocimeterModel the new velocimeter model
	 */
	public void setVelocimeterModel(VelocimeterModel velocimeterModel) {
		// remove the previous velocimeter model, if one existed
		if (m_velocimeterModel != null) {
			// Detaches the old model so its changes no longer trigger repaints here.
			m_velocimeterModel.removeChangeListener(m_velocityChangeListener);
		}

		// set the new velocimeter model
		this.m_velocimeterModel = velocimeterModel;
		getVelocimeterModel().addChangeListener(m_velocityChangeListener);
		// Every new model starts with a fresh high watermark.
		getVelocimeterModel().resetCurrentMax();
	}

	private void initialize() {
		// create a velocimeter menu
		rebuildMenu();

		// add listeners
		addMouseListener(getRightClickListener());
	}

	public void paint(Graphics g) {
		// An invisible velocimeter is never painted.
		if(!isVisible()){
			// if this fails, we are wasting resources
			Assertion.assertTrue(false, "If this fails, we are painting an invisible Velocimeter! Shame on us!!");
			return;
		}
		super.paint(g);

		if (!(g instanceof Graphics2D)) {
			throw new IllegalArgumentException("This component needs Graphics2D, upgrade your JRE!");
		}

		Graphics2D context = (Graphics2D)(g);

		// The antialiasing hint is set on every paint, because the context is supplied fresh.
		if (getEnableAntialiasing() == true) {
			context.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			context.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		getActiveRenderer().render(this, context);
	}

	// /////////////////////////////////////////////////////
	// Presentation
	// /////////////////////////////////////////////////////

	public VelocimeterRenderer getActiveRenderer() {
		// if there is no currently active renderer, pick the first available one
		if (m_activeRenderer == null && m_availableRenderers.size() > 0){
			m_activeRenderer=(VelocimeterRenderer)m_availableRenderers.get(0);
		}
		return m_activeRenderer;
	}

	public void setActiveRenderer(VelocimeterRenderer activeRenderer) {
		this.m_activeRenderer = activeRenderer;
		repaint();
	}

	public static List getAvailableRenderers() {
		return m_availableRenderers;
	}

	/**
	 * Affects every velocimeter, but an existing popup menu shows the new renderer only after
	 * rebuildMenu.
	 */
	public static void addRenderer(VelocimeterRenderer velocimeterRenderer) {
		m_availableRenderers.add(velocimeterRenderer);
	}

	/**
	 * Get the caption, or title, of the velocimeter.
	 *
	 * @return	The caption. Returnes null if none has been set.
	 */
	public String getCaption() {
		return m_caption;
	}

	/**
	 * Set the caption of the velocimeter. An empty string clears the caption.
	 *
	 * @param caption	The new caption
	 */
	public void setCaption(String caption) {
		// An empty caption is stored as null, so getCaption never returns an empty string.
		if ("".equals(caption)) {
			this.m_caption = null;
		} else {
			this.m_caption = caption;
		}
	}

	/**
	 * Sets the font size of the caption, proportionally to the current velocimeter size.
	 *
	 * @param sizeProportion	The proportion relative to the size of the velocimeter. The default is 0.15.
	 */
	public void setCaptionFontSize(double sizeProportion) {
		this.m_captionFontSize = sizeProportion;
	}

	/**
	 * Get the proportional caption size.
	 *
	 * @return	The current caption size as proportion of the total velocimeter size. The default value is 0.15
	 */
	public double getCaptionFontSize() {
		return m_captionFontSize;
	}

	/*
	 * For testing purposes
	 */
	public static void main(String[] args) {
		Velocimeter v = new Velocimeter(30, 0, 100, 85);
		v.setCaption("Memory");

		UIToolkit.testMyPanel(v,  300,  300);
	}

	/**
	 * Rebuilds the popup from the current renderer list, then adds a separator and the watermark
	 * reset item.
	 */
	public void rebuildMenu() {
		// create selection menu
		m_rendererSelectionMenu = new JPopupMenu();

		// populate the menu
		for (int i = 0; i < getAvailableRenderers().size(); i++) {
			m_rendererSelectionMenu.add(createNewMenuItem((Describable)getAvailableRenderers().get(i)));
		}

		// add the separator
		m_rendererSelectionMenu.add(new JSeparator());

		// add the watermark reset
		m_rendererSelectionMenu.add(getResetWatermarkMenuItem());
	}

	private JMenuItem getResetWatermarkMenuItem() {
		JMenuItem resetMI = new JMenuItem(COMMAND_RESET_WATERMARK);
		resetMI.setActionCommand(COMMAND_RESET_WATERMARK);
		resetMI.addActionListener(getMenuCommandListener());
		return resetMI;
	}

	private ActionListener getMenuCommandListener() {
		return m_menuCommandListener;
	}

	private MouseListener getRightClickListener() {
		return m_rightClickListener;
	}

	private JMenuItem createNewMenuItem(Describable obj) {
		JMenuItem menuItem = new JMenuItem(obj.getName());
		// The action command is the renderer name, and MenuCommandListener uses it to find the
		// renderer.
		menuItem.setActionCommand(obj.getName());
		menuItem.addActionListener(getMenuCommandListener());
		return menuItem;
	}

	/**
	 * Where the bar is to be positioned.
	 * 
	 * @param pos	Use one of the Velocimeter.POSITION_* constants.
	 */
	public void setVerticalAlignment(int pos) {
		m_verticalAlignment = pos;
	}
	
	/**
	 * Get the currently used vertical alignment.
	 * 
	 * @return	Returns one of the Velocimeter.POSITION_* constants.
	 */
	public int getVerticalAlignment() {
		return m_verticalAlignment;
	}
	
	/**
	 * Get the current value of the velocimeter. 
	 * (Convenience method).
	 *
	 * @return Returns the current value of the velocimeter.
	 */
	public int getValue() {
		return getVelocimeterModel().getValue();
	}
	
	/**
	 * Set the current value of the velocimeter.
	 * (Convenience method).
	 *
	 * @param newValue The new value for the velocimeter.
	 */
	public void setValue(int newValue) {
		getVelocimeterModel().setValue(newValue);
	}

	/**
	 * @return Returns the unit.
	 */
	public String getUnitString() {
		return m_unitString;
	}

	/**
	 * Specify the unit used for the current measurement. Can be
	 * whatever string.
	 *
	 * @param unit The unit to set, for instance "%".
	 */
	public void setUnitString(String unit) {
		this.m_unitString = unit;
	}

	/**
	 * @param enable
	 */
	public void setEnableAntialiasing(boolean enable) {
		this.m_useAntialiasing = enable;
	}
	
	/**
	 * @return boolean If antialiasing is enabled
	 */
	public boolean getEnableAntialiasing() {
		return m_useAntialiasing;
	}
	
}
