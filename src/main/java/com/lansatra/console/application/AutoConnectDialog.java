/*
 * Asks the user what to do with a JRockit announced by a JDP packet. It shows the packet's address
 * and port in an option pane with Add, Ignore and Cancel buttons, inside a dialog owned by the
 * console window. The button handler records one of three result codes and closes the dialog, and
 * callers read the choice through getResult.
 */
package com.lansatra.console.application;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.console.util.UIToolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AutoConnectDialog extends JDialog {
    /**
     * Result codes returned by getResult. CANCEL is 0, the int default, so a dialog closed without
     * a recognized button reports CANCEL.
     */
    public static final int CANCEL = 0;
    public static final int BLACKLIST = 1;
    public static final int ADD = 2;

    private static final String COMMAND_ADD = "Add";
    private static final String COMMAND_BLACKLIST = "Ignore";
    private static final String COMMAND_CANCEL = "Cancel";
    
    public AutoConnectDialog(JDPPacket packet) {
        super(ManagementConsole.getInstance());
        
        setTitle("JRockit detected!");
        
        // Must be set before buildUI, because the message text reads the packet's address and
        // port.
        m_packet = packet;
        
        buildUI();
        
        setSize(400, 230);
    }
    
    private void buildUI() {
        setContentPane(getMessagePanel());
    }

    private Object[] getButtons() {
        Object[] buttons = new Object[3];
        
        buttons[0] = UIToolkit.createButton(COMMAND_ADD, 
                                            COMMAND_ADD, 
                                            m_buttonHandler);
        buttons[1] = UIToolkit.createButton(COMMAND_BLACKLIST, 
                COMMAND_BLACKLIST, 
                m_buttonHandler);
        buttons[2] = UIToolkit.createButton(COMMAND_CANCEL, 
                COMMAND_CANCEL, 
                m_buttonHandler);
        
        return buttons;
    }

    private JOptionPane getMessagePanel() {
        StringBuffer buf = new StringBuffer();

        buf.append("A JRockit running the management server has ");
        buf.append("been automatically detected at ");
        buf.append(m_packet.getAddress());
        buf.append(':');
        buf.append(m_packet.getPort());
        buf.append(". You can select ");
        buf.append("to either add this connection to your available ");
        buf.append("connections, ignore it, wich will ignore it ");
        buf.append("in the future, or cancel to ignore it for now.");
        
        // The button array replaces the pane's standard buttons, so the option type adds none of
        // its own. The choice is taken from ButtonHandler, not from the pane's value.
        JOptionPane pane = new JOptionPane(
                buf.toString(),
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_CANCEL_OPTION,
                null, 
                getButtons()) {
            // Makes the pane wrap the long message at 40 characters per line.
            public int getMaxCharactersPerLineCount() {
                return 40;
            }
        };
        
        
        return pane;
    }
    
    /**
     * The owner-only JDialog constructor leaves the dialog modeless, so this reflects the user's
     * choice only after the handler has run; before that it returns CANCEL.
     */
    public int getResult() {
        return m_result;
    }
    
    private class ButtonHandler implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            // Compares with ==, so a match requires the event to carry the very String constant
            // given to createButton. An unmatched command leaves m_result as it was, yet the
            // dialog still closes.
            if (COMMAND_ADD == event.getActionCommand()) {
                m_result = AutoConnectDialog.ADD;
            } else if (COMMAND_BLACKLIST == event.getActionCommand()) {
                m_result = AutoConnectDialog.BLACKLIST;
            } else if (COMMAND_CANCEL == event.getActionCommand()) {
                m_result = AutoConnectDialog.CANCEL;
            }
            
            dispose();
        }
        
    }
    
    public static void main(String[] args) {
        // Stand-alone launch that shows the dialog for a packet at localhost, port 7090.
        AutoConnectDialog dlg = new AutoConnectDialog(
                new JDPPacket("localhost", 7090));
        
        dlg.show();
    }
    
    private JDPPacket m_packet;
    private int m_result;
    /**
     * Initialized before the constructor body runs, so the handler already exists when buildUI
     * creates the buttons.
     */
    private ButtonHandler m_buttonHandler = new ButtonHandler();
}
