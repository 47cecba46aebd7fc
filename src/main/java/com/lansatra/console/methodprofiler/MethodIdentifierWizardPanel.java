/*
 * Runs a two-step wizard that first picks a class and then picks methods of that class. Both steps
 * are created lazily, one instance each, and are listed class-name step first for the base wizard
 * panel. The edited class is read from the class-name step and the finished result from the method
 * step. setModel accepts only null, which clears both steps.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.console.util.ClassProxy;
import com.lansatra.console.widget.AbstractWizardPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RootPaneContainer;

public class MethodIdentifierWizardPanel extends AbstractWizardPanel {
    private WizardSubPanelClassName m_subPanelClassName;
    private WizardSubPanelMethod m_subPanelMethod;
    /**
     * Built once on first request and reused, so it always holds the same two step panels.
     */
    private List m_subPanels;

    public MethodIdentifierWizardPanel(RootPaneContainer container) {
        super(container);
    }

    /**
     * Delegates to the class-name step, so this returns whatever class that step currently holds.
     */
    public ClassProxy getEditedClass() {
        return getSubPanelClassName().getEditedClass();
    }

    public void setModel(Object model) {
      // Only null is accepted, and it clears the class-name step before the method step. Any other
      // model throws UnsupportedOperationException without touching either step.
      if ( model == null ) {
        getSubPanelClassName().setModel(null);
        getSubPanelMethod().setModel(null);
      }
      else {
        throw new UnsupportedOperationException("Non-null model not accepted");
      }
    }

    public Object getModel() {
      // The model read back from the wizard is the method step's current selection, not the class.
      return getSubPanelMethod().getSelectedMethods();
    }

    protected List getSubPanels() {
        if (m_subPanels == null) {
            // The order of adds sets the step order: class name first, then method.
            m_subPanels = new ArrayList(2);
            m_subPanels.add(getSubPanelClassName());
            m_subPanels.add(getSubPanelMethod());
        }
        return m_subPanels;
    }
    
    private WizardSubPanelClassName getSubPanelClassName() {
        if (m_subPanelClassName == null) {
            // Each step gets this panel as its parent, which is how the method step can reach
            // getEditedClass.
            m_subPanelClassName = new WizardSubPanelClassName(this);
        }
        return m_subPanelClassName;
    }

    private WizardSubPanelMethod getSubPanelMethod() {
        if (m_subPanelMethod == null) {
            m_subPanelMethod = new WizardSubPanelMethod(this);
        }
        return m_subPanelMethod;
    }

} // End class MethodIdentifierWizardPanel
