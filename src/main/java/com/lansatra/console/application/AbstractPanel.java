package com.lansatra.console.application;

import javax.swing.JPanel;

/**
 * AbstractPanel is an abstract base panel.
 */
public abstract class AbstractPanel extends JPanel {

}
