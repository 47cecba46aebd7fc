package com.lansatra.console.widget;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** WizardSubPanel is an abstract class that can be used to organize the user 
 * interface and logic in a wizard. It is combined with a AbstractWizardPanel
 * class and one or more WizardSubPanels are used as wizard pages.
 */
public abstract class WizardSubPanel {
    private AbstractWizardPanel m_parent;
    private JPanel m_contentPanel;
    private WizardDescriptionPanel m_descriptionPanel;
    private JPanel m_wizardPagePanel;

    /** Create this wizard panel
     * @param parent the wizard panel this wizard page is a part of.
     */
    public WizardSubPanel(AbstractWizardPanel parent) {
        m_parent = parent;
    }

    /** Validation method. Returns true if all settings in this page is valid.
     * @return true when the panel data is valid and complete, false otherwise
     */
    public boolean isComplete() {
        // Completion is derived only from getProblemMessage, so the buttons and the description
        // panel agree on whether the page is valid.
        return (getProblemMessage() == null);
    }

    /** Returns a message describing the problem that occurs when
     * isComplete() returns false or null when there is no problem. For example,
     * "You need to supply a name for the item".
     * This message is shown in the description panel of this page.
     * @return error message or null when no error.
     */
    public abstract String getProblemMessage();

    /** Initialize and display the model in the user interface.
     * @param model the data model to present in the user interface.
     */
    public abstract void setModel(Object model);

    /** Return the data model for this wizard page.
     * @return the corresponding data for this page as an object.  
     */
    public abstract Object getModel();

    /** Creates a wizard page panel, with description panel and content panel.
     *  The panel is created once and reused on later calls.
     */
    public JPanel getPanel() {
        // The page panel is built once, so getContentPanel and getDescriptionPanel are asked for
        // only on the first call.
        if (m_wizardPagePanel == null) {
            m_wizardPagePanel = new JPanel(new BorderLayout());
            m_wizardPagePanel.add(getDescriptionPanel(), BorderLayout.NORTH);
            m_wizardPagePanel.add(getContentPanel(), BorderLayout.CENTER);
        }
        return m_wizardPagePanel;
    }

    /** Called when the wizard page is about to be shown. Does nothing
     * by default.  */
    public void onEnterPage() {}

    /** Called when the wizard page is about to be left.
     * @return true if page can be left, false to stay on the current page.
     */
    public boolean onLeavePage() { return true; }

    /** Implemented by subclasses to create the content of the wizard page.  */
    protected abstract JPanel getContentPanel();

    /** Returns a message describing the content in this wizard page or
     * a hint about what is expected from the user. */
    protected abstract String getDescription();

    /** Returns the parent wizard this sub panel is a part of.
     * @return the owning wizard.
     */
    protected AbstractWizardPanel getParentWizard() {
        return m_parent;
    }

    /** Returns a title describing the page in the wizard.
     * @return the page title.
     */
    protected abstract String getTitle();

    /** Update the completion status of this page. This updates the buttons
     * of the containing wizard and the description panel of this page.
     */
    protected void revalidateCompletion() {
        // Both steps query getProblemMessage again, so call this after every edit that can change
        // it.
        getParentWizard().updateButtons();
        updateDescriptionPanel();
    }

    private WizardDescriptionPanel getDescriptionPanel() {
        if (m_descriptionPanel == null) {
            m_descriptionPanel = new WizardDescriptionPanel();
            m_descriptionPanel.setTitleCaption(getTitle());
            // The field is assigned before this call, so the call back into getDescriptionPanel
            // returns the new panel instead of building another one and recursing without end.
            updateDescriptionPanel();
        }
        return m_descriptionPanel;
    }

    private void updateDescriptionPanel() {
        String description = getDescription();
        if (getProblemMessage() != null) {
            // The problem message goes on its own line below the page description, and it is shown
            // only while the page is incomplete.
            description += "\n" + getProblemMessage();
        }

        // This may create the description panel, so revalidateCompletion works even before
        // getPanel has been called.
        getDescriptionPanel().setActionDescription(description);
    }
}
