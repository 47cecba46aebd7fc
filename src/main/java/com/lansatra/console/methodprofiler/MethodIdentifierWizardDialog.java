/*
 * Shows a modal-owned wizard for choosing methods, owned by the console's main window, and hands
 * its outcome to change listeners. The constructor builds a fixed 640x480 window holding one
 * MethodIdentifierWizardPanel and registers this dialog as that panel's finish listener. When the
 * wizard finishes, onFinish stores the result, notifies listeners only for a non-null result, and
 * always disposes the window. Listeners then read the chosen list through getSelectedMethods.
 * reset clears the wizard so the same dialog can be shown again.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.widget.WizardFinishListener;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.event.ChangeListener;

public class MethodIdentifierWizardDialog extends JDialog implements WizardFinishListener, ChangeProvider {
    private MethodIdentifierWizardPanel m_wizardPanel;
    private ChangeListenerDelegate m_changeDelegate = new ChangeListenerDelegate(this);
    /**
     * Holds the list passed to the last onFinish call, or null before any finish or after a null
     * result.
     */
    private List m_selectedMethods;

    public MethodIdentifierWizardDialog() {
        super(ManagementConsole.getInstance());
        buildUI();
    }

    private void buildUI() {
        setSize(640, 480);
        UIToolkit.centerWindowOnScreen(this);
        getRootPane().setLayout(new BorderLayout());

        // The panel gets this dialog as its root pane container and reports back through onFinish.
        m_wizardPanel = new MethodIdentifierWizardPanel(this);
        m_wizardPanel.setFinishListener(this);
        getRootPane().add(m_wizardPanel,BorderLayout.CENTER);
    }

    public void onFinish(Object result) {
      // The result is cast to List, so any non-list result fails here with a ClassCastException
      // before the dialog is disposed.
      m_selectedMethods = (List) result;
      // A null result skips notification, so listeners hear only about a completed selection, but
      // the window still closes below.
      if ( m_selectedMethods != null )
        m_changeDelegate.fireStateChanged();

      dispose();
    }

    public void addChangeListener(ChangeListener cl) {
      m_changeDelegate.addChangeListener(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
      m_changeDelegate.removeChangeListener(cl);
    }

    public List getSelectedMethods() {
      return m_selectedMethods;
    }

    public void reset() {
      // Null is the only model the panel accepts, and it clears both sub-panels before the panel's
      // own reset runs.
      m_wizardPanel.setModel(null);
      m_wizardPanel.reset();
    }

} // End class MethodIdentifierWizardDialog
