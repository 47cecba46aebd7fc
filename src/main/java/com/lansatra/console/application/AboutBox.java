package com.lansatra.console.application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The AboutBox class manages the application's About dialog window.
 */
@SuppressWarnings({"serial"})
public class AboutBox extends JDialog {

    /**
     * About Dialog window's title.
     */
    private static final String DIALOG_TITLE = "About";

    /**
     * Application Name.
     */
    private static final String APPLICATION_NAME = "Acme WebLogic JRockit(TM) Management Console";

    /**
     * Copyright.
     */
    private static final String COPYRIGHT = "Copyright \u00a9 2002-2003";

    /**
     * Company name.
     */
    private static final String COMPANY_NAME = "Acme Software Corp. All rights reserved.";

    /**
     * Logo file name.
     */
    private static final String LOGO_FILENAME = "bealogo_TM_small.gif";

    /**
     * Background colour.
     */
    private static final Color BACKGROUND_COLOUR = Color.white;

    /**
     * Text colour.
     */
    private static final Color TEXT_COLOUR = Color.black;

    /**
     * Product name text colour.
     */
    private static final Color PRODUCT_TEXT_COLOUR = Color.red;

    /**
     * Application Name label.
     */
    private JLabel m_appName = null;
    /**
     * Button panel.
     */
    private JPanel m_buttonPane = null;
    /**
     * copyright label.
     */
    private JLabel m_copyrightLabel = null;
    /**
     * OK button handler.
     */
    private ButtonHandler m_buttonHandler = new ButtonHandler();
    /**
     * Icon label.
     */
    private JLabel m_iconLabel = null; //  @jve:decl-index=0:visual-constraint="266,206"
    /**
     * Fly-by jpeg label.
     */
    private JLabel m_flyByIconLabel = null; //  @jve:decl-index=0:visual-constraint="266,206"
    /**
     * Icon panel.
     */
    private JPanel m_iconPane = null;
    /**
     * About box content pane.
     */
    private JPanel m_dialogContentPane = null;
    /**
     * OK Button.
     */
    private JButton m_okButton = null;
    /**
     * Spacer label.
     */
    private JLabel m_spacer = null;
    /**
     * Text panel.
     */
    private JPanel m_textPane = null;
    /**
     * Company Label.
     */
    private JLabel m_companyLabel = null;

    /**
     * Version label.
     */
    private JLabel m_versionLabel = null;

    /**
     * This constructor creates a new AboutBox object.
     */
    public AboutBox() {
        // The console's instance becomes the dialog's owner, so the dialog is tied to that window.
        super(ManagementConsole.getInstance());
        initialize();
    }

    /**
     * Show about dialog in the middle of the parent
     * 
     * @param parentLocation location of the parent
     * @param parentSize size of the parent
     */
    public static void showAboutDialog(Point parentLocation, Dimension parentSize) {
        AboutBox aManagementApplicationAboutBox = new AboutBox();
        Dimension dialogSize = aManagementApplicationAboutBox.getSize();
        Dimension frameSize = parentSize;
        Point loc = parentLocation;
        // Centers by the dialog's set size. Example: a parent 800x600 at (100,50) and a dialog of 390x200
        // give x=(800-390)/2+100=305 and y=(600-200)/2+50=250. A dialog larger than its parent
        // gets a position above or left of the parent's corner.
        aManagementApplicationAboutBox
                .setLocation((frameSize.width - dialogSize.width) / 2 + loc.x,
                        (frameSize.height - dialogSize.height) / 2 + loc.y);
        // Modality must be set before showing, so that showing blocks the caller until the dialog
        // is disposed.
        aManagementApplicationAboutBox.setModal(true);
        aManagementApplicationAboutBox.show();
    }

    /**
     * This method initializes m_appName
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getAppName() {
        if (m_appName == null) {
            m_appName = new JLabel();
            m_appName.setText(com.lansatra.console.application.ConsoleLauncher
                    .getApplicationName());
            m_appName.setForeground(PRODUCT_TEXT_COLOUR);
        }
        return m_appName;
    }

    /**
     * This method initializes m_buttonPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPane() {
        if (m_buttonPane == null) {
            m_buttonPane = new JPanel();
            m_buttonPane.setLayout(new FlowLayout());
            // Calling the getter here does not recurse, because the field was assigned above.
            // FlowLayout ignores the name passed as a constraint.
            getButtonPane().add(getOkButton(), getOkButton().getName());
            getButtonPane().setBackground(BACKGROUND_COLOUR);
            // Makes Enter trigger OK. The root pane already exists once the JDialog constructor
            // has run.
            getRootPane().setDefaultButton(getOkButton());
        }
        return m_buttonPane;
    }

    /**
     * This method initializes m_copyrightLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getCopyrightLabel() {
        if (m_copyrightLabel == null) {
            m_copyrightLabel = new JLabel();
            m_copyrightLabel.setText(COPYRIGHT);
            m_copyrightLabel.setForeground(TEXT_COLOUR);
        }
        return m_copyrightLabel;
    }


    /**
     * Cached ResourceAnchor class, used to locate the image resources.
     */
    static Class resourceAnchorClass;
    
    /**
     * This method initializes m_iconLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getIconLabel() {
        if (m_iconLabel == null) {
            m_iconLabel = new JLabel();
            // The anchor class is loaded once and cached in a shared static field, so later labels
            // reuse it. The logo name is relative, so it resolves against the anchor class's
            // package.
            m_iconLabel.setIcon(new ImageIcon(
        	    (resourceAnchorClass==null ? resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor") : resourceAnchorClass )
			    .getResource(LOGO_FILENAME)));        
            m_iconLabel.setText("");
        }
        return m_iconLabel;
    }

    /**
     * This method initializes m_flyByIconLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getFlyByIconLabel() {
        if (m_flyByIconLabel == null) {
            m_flyByIconLabel = new JLabel();
            // Reuses or fills the same cached anchor class as the logo label, so the first label
            // built does the loading.
            m_flyByIconLabel.setIcon(new ImageIcon(
        	    (resourceAnchorClass==null ? resourceAnchorClass = loadClass("com.lansatra.console.resource.ResourceAnchor") : resourceAnchorClass )
			    .getResource( "jrockit_flyby.jpg")));        
            m_flyByIconLabel.setText("");
            m_flyByIconLabel.setBackground(BACKGROUND_COLOUR);
            m_flyByIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return m_flyByIconLabel;
    }

    /**
     * This method initializes m_iconPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getIconPane() {
        if (m_iconPane == null) {
            m_iconPane = new JPanel();
            m_iconPane.setLayout(new FlowLayout());
            getIconPane().add(getIconLabel(), getIconLabel().getName());
            getIconPane().setBackground(BACKGROUND_COLOUR);
        }
        return m_iconPane;
    }

    /**
     * This method initializes m_dialogContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getDialogContentPane() {
        if (m_dialogContentPane == null) {
            m_dialogContentPane = new JPanel();
            m_dialogContentPane.setLayout(new BorderLayout());
            // The button pane is wrapped so the south strip gets a white background across its
            // full width.
            JPanel tmpPanel = new JPanel(new BorderLayout());
            tmpPanel.add(getButtonPane(), BorderLayout.CENTER);
            tmpPanel.setBackground(BACKGROUND_COLOUR);
            // BorderLayout places by region, so these three adds could go in any order.
            getDialogContentPane().add(tmpPanel, BorderLayout.SOUTH);
            getDialogContentPane().add(getTextPane(), BorderLayout.CENTER);
            getDialogContentPane().add(getIconPane(), BorderLayout.WEST);
            getDialogContentPane().setBackground(BACKGROUND_COLOUR);
        }
        return m_dialogContentPane;
    }

    /**
     * This method initializes m_okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (m_okButton == null) {
            m_okButton = new JButton();
            m_okButton.setText("OK");
            m_okButton.setForeground(TEXT_COLOUR);
            m_okButton.setBackground(BACKGROUND_COLOUR);
            m_okButton.addActionListener(m_buttonHandler);
        }
        return m_okButton;
    }

    /**
     * This method initializes a space label
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getSpacer() {
        if (m_spacer == null) {
            m_spacer = new JLabel();
            m_spacer.setText("");
        }
        return m_spacer;
    }

    /**
     * This method initializes m_textPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getTextPane() {
        if (m_textPane == null) {
            m_textPane = new JPanel();
            // Five rows, one for each label added below. The order of the add calls sets the
            // top-to-bottom order, so adding a label means changing the row count.
            m_textPane.setLayout(new GridLayout(5, 1));
            getTextPane().add(getAppName(), getAppName().getName());
            getTextPane().add(getVersion(), getVersion().getName());
            getTextPane().add(getSpacer(), getSpacer().getName());
            getTextPane().add(getCopyrightLabel(),
                    getCopyrightLabel().getName());
            getTextPane().add(getCompanyLabel(), getCompanyLabel().getName());
            getTextPane().setBackground(BACKGROUND_COLOUR);
        }
        return m_textPane;
    }

    /**
     * This method initializes m_companyLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getCompanyLabel() {
        if (m_companyLabel == null) {
            m_companyLabel = new JLabel();
            m_companyLabel.setText(COMPANY_NAME);
            m_companyLabel.setForeground(TEXT_COLOUR);
        }
        return m_companyLabel;
    }
    
    /**
     * This method initializes m_versionLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getVersion() {
        if (m_versionLabel == null) {
            m_versionLabel = new JLabel();
            m_versionLabel.setText(com.lansatra.console.application.ConsoleLauncher
                    .getVersion());
            m_versionLabel.setForeground(TEXT_COLOUR);
        }
        return m_versionLabel;
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Closing the window disposes it, just as OK does.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This is a fixed size, and no pack follows. Centering in showAboutDialog reads this
        // size.
        this.setSize(390, 200);
        this.setTitle(DIALOG_TITLE);
        this.setContentPane(getDialogContentPane());
        this.setBackground(BACKGROUND_COLOUR);

    }
    
    /**
     * This class handles the OK button events.
     * 
     * @see java.awt.event.ActionListener
     */
    class ButtonHandler implements java.awt.event.ActionListener {

	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // Only the OK button is registered with this handler, but the check keeps other sources
	    // from closing the dialog.
	    if (e.getSource() == getOkButton()) {
		dispose();
	    }
	}
    }

    /**
     * Loads a class through Class.forName.
     * 
     * @param name the class to load.
     * @return the loaded class
     */
    static Class loadClass(String name) {
	try {
	    // Wraps the checked exception in an unchecked error so this call can sit inside an
	    // expression without a try block. Only the message is carried over.
	    return Class.forName(name);
	} catch (final ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }


} // @jve:decl-index=0:visual-constraint="10,10"
