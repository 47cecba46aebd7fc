/*
 * Edits a mail notification action through five text fields: SMTP server, sender, recipient, copy
 * and blind copy. Construction lays out the fields and fills server, sender and recipient from
 * system properties. initializeEditor then overwrites all five from a NotificationActionMail, and
 * storeToObject copies the texts back into one. Both cast the Describable they receive, so they
 * expect that type.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.console.notification.Describable;
import com.lansatra.console.notification.NotificationActionMail;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class NotificationActionEditorMail extends AbstractNotificationActionEditor {

    // UI Helpers
    private JTextField m_smtp = new JTextField();
    private JTextField m_to = new JTextField();
    private JTextField m_from = new JTextField();
    private JTextField m_cc = new JTextField();
    private JTextField m_bcc = new JTextField();
    
    /**
     * Lower bound in pixels on the reported minimum and preferred widths; heights pass through
     * unchanged.
     */
    private static final int MINIMUM_WIDTH = 200;    
    
    /**
     * Create a new <code>NotificationActionEditorMail</code> instance.
     */
    public NotificationActionEditorMail() {
        super();
        
        buildGUI();
        initUI();
    }

    /**
     * Fills the fields with the defaults from the console preferences.
     */
    private void initUI() {
        // Sender and recipient both read the same email property, so a fresh editor mails from and
        // to one address; CC and BCC start empty.
        m_smtp.setText(System.getProperty("com.lansatra.console.preferences.smtpserver","mail.example.com"));
        m_from.setText(System.getProperty("com.lansatra.console.preferences.email","email@example.com"));
        m_to.setText(System.getProperty("com.lansatra.console.preferences.email","email@example.com"));
    }

    
    private void buildGUI() {
        // x toggles between label column 0 and field column 1 while y moves down one row per
        // field. Each label goes at (0,y) and bumps x to 1, each field goes at (1,y), then x drops
        // back to 0 and y rises. This gives rows 0 to 4 in the order SMTP, From, To, CC, BCC.
        int x=0;
        int y=0;
        setLayout(new GridBagLayout());       
                
        // ADD SMTP
        add(new JLabel("SMTP: "),createLabelConstraint(x++, y ));
        add(m_smtp,createTextFieldConstraint(x--, y++));
    
        // ADD from
        add(new JLabel("From: "),createLabelConstraint(x++, y ));
        add(m_from,createTextFieldConstraint(x--, y++));
    
        // ADD to
        add(new JLabel("To: "),createLabelConstraint(x++, y));
        add(m_to,createTextFieldConstraint(x--, y++));
    
        // ADD cc
        add(new JLabel("CC: "),createLabelConstraint(x++, y));
        add(m_cc,createTextFieldConstraint(x--, y++));
    
        // ADD bcc
        add(new JLabel("BCC: "),createLabelConstraint(x++, y));
        add(m_bcc,createTextFieldConstraint(x--, y++));
        
    }
    
    
    /* (non-Javadoc)
     * @see com.lansatra.console.notification.ui.AbstractNotificationActionEditor#initializeEditor(com.lansatra.console.notification.Describable)
     */
    protected void initializeEditor(Describable action) {
        // A Describable of another type throws ClassCastException here, before any field changes.
        NotificationActionMail newAction = (NotificationActionMail) action;
        m_to.setText(newAction.getTo());
        m_smtp.setText(newAction.getSmtpServer());
        m_from.setText(newAction.getFrom());
        m_cc.setText(newAction.getCc());
        m_bcc.setText(newAction.getBcc());
                  
    }

    private GridBagConstraints createLabelConstraint(int x, int y) {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = x;
        constraint.gridy = y;
        constraint.anchor = GridBagConstraints.WEST;
        return constraint;
    }

    private GridBagConstraints createTextFieldConstraint(int x, int y) {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = x;
        constraint.gridy = y;
        constraint.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row at the field and weightx 1.0 gives it all spare width, while
        // labels keep weight 0 and stay left-aligned.
        constraint.gridwidth = GridBagConstraints.REMAINDER;        
        constraint.weightx = 1.0;
        return constraint;
    }    
    
    /**
     * @return the action
     */
    public NotificationActionMail getMailAction() {
        return (NotificationActionMail) getAction();
    }

    protected void storeToObject(Describable action) {
        NotificationActionMail mailAction = (NotificationActionMail) action;
        // Texts are copied as they stand, so an empty field sets an empty string on the action.
        mailAction.setTo(m_to.getText());
        mailAction.setFrom(m_from.getText());
        mailAction.setSmtpServer(m_smtp.getText());
        mailAction.setCc(m_cc.getText());
        mailAction.setBcc(m_bcc.getText());
    }
     
   
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize(); 
        // Only the width is clamped: a super size of 150x80 comes back as 200x80, while 260x80 is
        // returned unchanged.
        if (d.getWidth() < MINIMUM_WIDTH) {
            d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
        }
        return d;
    }
    
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize(); 
        // Same clamp for the preferred size, so layouts using it never get a panel narrower than
        // 200 pixels.
        if (d.getWidth() < MINIMUM_WIDTH) {
            d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
        }
        return d;
    }

}
