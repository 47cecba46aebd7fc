package com.lansatra.console.widget;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.util.UIToolkit;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * A common wizard dialog panel (next/previous/finish/cancel) that may be sub-classed to append pages and react on finish, cancel.
 * It maintains the logic for sliding through the wizard pages.
 */


public abstract class AbstractWizardPanel extends JPanel { 
    
    /**
     * These command strings are handed to each button and compared by reference in
     * WizardButtonHandler.
     */
    private static final String COMMAND_NEXT = "next";
    private static final String COMMAND_PREVIOUS = "previous";
    private static final String COMMAND_FINISH = "finish";
    private static final String COMMAND_CANCEL = "cancel";

    
    private RootPaneContainer m_parentDialog;
    private JPanel m_wizardPanel; // contains all sub-panel
    private JPanel m_wizardButtonPanel;
    private CardLayout m_cardLayout;
    private WizardFinishListener m_finishListener;

    // buttons:
    private JButton m_previousButton;
    private JButton m_nextButton;
    private JButton m_finishButton;
    private JButton m_cancelButton;
    private ActionListener m_buttonHandler;
    private int m_currentPage;
    
    /**
     * Dispatches on the button's action command. The buttons are refreshed afterwards even when a
     * page refuses to be left.
     */
    class WizardButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(e.getActionCommand() == COMMAND_NEXT) {
                onNext();
            }
            if(e.getActionCommand() == COMMAND_PREVIOUS) {
                onPrevious();
            }
            if(e.getActionCommand() == COMMAND_FINISH) {
                onFinish();
            }
            if(e.getActionCommand() == COMMAND_CANCEL) {
                onCancel();
            }
            updateButtons();
        }
    }
    
    /**
     * Constructs the panel. Don't add components yourself, instead override {@link #getSubPanels()}.
     * @param parent The parent dialog that contains this panel.
     */
    public AbstractWizardPanel(RootPaneContainer parent) {
        m_parentDialog = parent;
        buildUI();
    }
    
    public void setFinishListener(WizardFinishListener finishListener) {
        m_finishListener = finishListener;
    }
    
    public WizardFinishListener getFinishListener() {
        return m_finishListener;
    }
    
    /**
     * Update the button state (next greyed out, etc).
     * Changes the default button to the finish button if the current and
     * all following pages are complete.
     */
    public void updateButtons() {
        
        getNextButton().setEnabled(isReadyForNext());        
        getFinishButton().setEnabled(isReadyForFinish());
        // Back is disabled only on the first page.
        getPreviousButton().setEnabled(getShownPageIndex() != 0);

        // Enter triggers Finish once the current page and every later page are complete; otherwise
        // it triggers Next.
        if(isReadyForFinish()) {
            getParentDialog().getRootPane().setDefaultButton(getFinishButton());
        } else {
            getParentDialog().getRootPane().setDefaultButton(getNextButton());
        }
    }
    
    public void reset() {
        m_currentPage = 0;

        // Also resets the card shown, so the index and the visible card stay in step.
        m_cardLayout.first(getWizardPanel());
        updateButtons();
        getCurrentPanel().onEnterPage();
    }
    
    /**
     * Sets the model for this panel. Typically, this causes all sub-panels to
     * call getModel() and update their forms.
     * Typically, this also causes the wizard to reset itself and re-render.
     * 
     * @param model model, may be null.
     */
    public abstract void setModel(Object model);
    
    /**
     * Must return the same non-empty list, in the same order, on every call. Page indexes and card
     * order both come from it, and index 0 is read during construction.
     */
    protected abstract List getSubPanels();
    
    protected RootPaneContainer getParentDialog() {
        return m_parentDialog;
    }
    
    protected void onFinish() {
        if(getFinishListener() != null) {
            getFinishListener().onFinish(getModel());
        }
    }
    
    public abstract Object getModel();
    
    private WizardSubPanel getCurrentPanel() {
        return (WizardSubPanel) getSubPanels().get(m_currentPage);
    }

    private WizardSubPanel getSubPanel(int index) {
        return (WizardSubPanel) getSubPanels().get(index);
    }
    
    private JButton getFinishButton() {
        return m_finishButton;
    }

    private JButton getNextButton() {
        return m_nextButton;
    }

    private JButton getPreviousButton() {
        return m_previousButton;
    }
    
    /**
     * Only pages from the current one onward are checked. Earlier pages are not re-validated.
     */
    private boolean isReadyForFinish() {
        for(int i = getShownPageIndex(); i < getSubPanels().size(); i++) {
            if(!((WizardSubPanel) getSubPanels().get(i)).isComplete()) {
                return false;
            }
        }
        return true;
    }
    /**
     * False on the last page, so Next never runs past the end of the list.
     */
    private boolean isReadyForNext() {
        return getCurrentPanel().isComplete() && getShownPageIndex() < (getSubPanels().size() - 1);
    }
    
    private int getShownPageIndex() {
        return m_currentPage;
    }
    
    private JPanel getWizardButtonPanel() {
        if(m_wizardButtonPanel == null) {
            m_buttonHandler = new WizardButtonHandler();
            m_wizardButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            
            m_previousButton = UIToolkit.createButton("< Back", COMMAND_PREVIOUS, m_buttonHandler);
            m_previousButton.setEnabled(false);
            m_nextButton = UIToolkit.createButton("Next >", COMMAND_NEXT, m_buttonHandler);
            m_finishButton = UIToolkit.createButton("Finish", COMMAND_FINISH, m_buttonHandler);
            m_cancelButton = UIToolkit.createButton("Cancel", COMMAND_CANCEL, m_buttonHandler);
            
            m_wizardButtonPanel.add(m_previousButton);
            m_wizardButtonPanel.add(m_nextButton);
            m_wizardButtonPanel.add(m_finishButton);
            m_wizardButtonPanel.add(m_cancelButton);
            
            updateButtons();
        }
        
        return m_wizardButtonPanel;
    }

    
    private JPanel getWizardPanel() {
        if(m_wizardPanel == null) {
            m_wizardPanel = new JPanel();
            m_cardLayout = new CardLayout();
            m_wizardPanel.setLayout(m_cardLayout);
            
            Iterator iter = getSubPanels().iterator();
            int i = 0;
            while(iter.hasNext()) {
                Object nextPanel = iter.next();
                // A non-WizardSubPanel would fail the cast below with a ClassCastException anyway.
                if(!(nextPanel instanceof WizardSubPanel)) {
                    Assertion.assertTrue(false, "You may only add WizardSubPanels to a wizard!");
                }
                WizardSubPanel nextWizardPanel = (WizardSubPanel) nextPanel;
                // Cards are named "0", "1", … in list order. CardLayout.next()/previous()
                // therefore step through the same order that m_currentPage counts.
                m_wizardPanel.add(nextWizardPanel.getPanel(), i + "");
                i++;
            }
        }
        
        return m_wizardPanel;
    }

    private void buildUI() {
        setLayout(new BorderLayout());
        // Order matters: this creates m_cardLayout, which reset() needs. The button panel's
        // updateButtons() already reads the sub-panels and the parent's root pane.
        add(getWizardPanel(), BorderLayout.CENTER);
        add(getWizardButtonPanel(), BorderLayout.SOUTH);
        
        reset(); // will update buttons and call onEnterPage()
    }
    
    private void onCancel() {
        if(getFinishListener() != null) {
            // A cancel is reported as onFinish(null), so listeners see cancel as a null model.
            getFinishListener().onFinish(null);
        }
    }
    
    /**
     * The current page may veto leaving by returning false. In that case the index stays put and
     * the caller must not move the card.
     */
    private boolean showPage(int newPageIndex) {
        
        if(m_currentPage >= 0 && !getCurrentPanel().onLeavePage()) {
                return false;
        }
        
        m_currentPage = newPageIndex;
        return true;
    }
    
    private void onNext() {
        
        // Next is only enabled when the current page is complete, so this should hold for any
        // button press.
        Assertion.assertTrue(getCurrentPanel().isComplete(), "Next should be greyed if not complete");
        
        if(showPage(m_currentPage + 1)) {
            m_cardLayout.next(getWizardPanel());
            getCurrentPanel().onEnterPage();
        }
        
    }

    private void onPrevious() {

        Assertion.assertTrue(m_currentPage > 0, "Previous should be greyed out on first page");
        
        if(showPage(m_currentPage - 1)) {
            m_cardLayout.previous(getWizardPanel());
            getCurrentPanel().onEnterPage();
        }
        
    }
}
