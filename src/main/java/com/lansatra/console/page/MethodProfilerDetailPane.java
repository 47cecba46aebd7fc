package com.lansatra.console.page;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.methodprofiler.MethodIdentifierWizardDialog;
import com.lansatra.console.methodprofiler.MethodProfilerTable;
import com.lansatra.console.methodprofiler.MethodProfilerTemplate;
import com.lansatra.console.methodprofiler.TemplateChangeEvent;
import com.lansatra.console.methodprofiler.TemplateChangeListener;
import com.lansatra.console.methodprofiler.TemplateCollection;
import com.lansatra.console.util.UIToolkit;
import com.lansatra.console.util.XmlToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Method Profiler tab panel. Enables selecting what methods to profile and
 * presents the results in a table.
 */
public final class MethodProfilerDetailPane extends AbstractDetailPane implements ChangeListener {

	public static final String TAB_NAME = "Method Profiler";
	public static final String TAB_TOOLTIP = "Method profiling information";
	/**
	 * At class initialisation the cache field is still null, so the class is always looked up
	 * here. classForName turns a missing class into NoClassDefFoundError.
	 */
	public static final Class CONSOLE_PAGE_CLASS = MethodProfilerDetailPane.singleConnectorConsolePageClass == null
			? (MethodProfilerDetailPane.singleConnectorConsolePageClass = classForName("com.lansatra.console.page.SingleConnectorConsolePage"))
			: MethodProfilerDetailPane.singleConnectorConsolePageClass;

	private static final String[] DEFAULT_TEMPLATES = {
		"Demo Template"
	};
	/**
	 * This collection is shared by every pane. Each pane registers its own TemplateChangeHandler,
	 * so adding or removing a template in one pane reaches all open panes.
	 */
	private static TemplateCollection m_templateCollection =new TemplateCollection();

	// "Static" commands:
	private static final String COMMAND_TEMPLATE_ADD_METHOD = "template add method";
	private static final String COMMAND_TEMPLATE_REMOVE_METHOD = "template remove method";
	private static final String COMMAND_TEMPLATE_REMOVE = "template remove";
	private static final String COMMAND_TEMPLATE_NEW = "template new";
	private static final String COMMAND_START = "start";
	private static final String COMMAND_STOP = "stop";
	private static final String COMMAND_QUALIFIED = "qualified";
	private static final String COMMAND_ENABLE_OPTIMIZATIONS = "enable optimizations";
	private static final String COMMAND_DISABLE_OPTIMIZATIONS = "disable optimizations";
	private static final String COMMAND_INVOCATIONS = "invocations";
	private static final String COMMAND_TIMING = "timing";
	private static final String USE_QUALIFIED_NAMES = "Use qualified names";

	// UI components
	private MethodProfilerTable m_methodProfilingTable;
	private JPanel m_contentPanel;
	private JPanel m_templateSelectionPanel;
	private JPanel m_methodProfilingTablePanel;
	private JPanel m_buttonPanel;
	private JPanel m_optimizationPanel;
	private JComboBox m_templateCombo;
	private JCheckBox m_qualificationButton;
	private JButton m_addMethodButton;
	private JButton m_removeMethodButton;
	private JButton m_startButton;
	private JButton m_stopButton;
	private JButton m_enableOptimizationButton;
	private JButton m_disableOptimizationButton;
	private JButton m_removeTemplateButton;
	private JCheckBox m_timingButton;
	private JCheckBox m_invocationsButton;
	// Panel handlers
	private ButtonHandler m_buttonHandler = new ButtonHandler();
	private DialogHandler m_dialogHandler = new DialogHandler();
	private TemplateComboBoxHandler m_templateComboHandler = new TemplateComboBoxHandler();
	private TemplateChangeListener m_templateChangeHandler = new TemplateChangeHandler();

	private MethodIdentifierWizardDialog m_methodWizard;
	/**
	 * This starts at 0, the first combo entry. It is updated when a template switch is accepted
	 * and when the combo is reloaded with the shown template kept.
	 */
	private int m_lastTemplateIndex;

	MethodProfilerDetailPane(ConnectorModel connectorModel) {
		super(connectorModel);
		m_templateCollection.addTemplateChangeListener(m_templateChangeHandler);
		connectorModel.addChangeListener(this);
		// buildUI must run before setModusOperandi and updateButtons. updateButtons dereferences
		// the button fields directly, and those are only assigned by the lazy panel getters that
		// buildUI calls.
		buildUI();
		final String mode = ManagementConsole.getInstance().getModusOperandi();
		setModusOperandi(mode);
		updateButtons();
	}

	/**
	 * Loads the method profiling templates from the configuration. If there are none,
	 * the default templates are created instead.
	 * @param node An xml dom element containing the template configurations.
	 */
	public static void loadTemplates(Element node) {
		// getElementsByTagName searches all descendants. Templates are therefore found whether
		// node is the "profiler" element written by saveTemplates or one of its ancestors.
		NodeList templateList = node.getElementsByTagName("template");
		// No template elements at all means the default templates are created instead.
		if (templateList.getLength() == 0) {
			initializeDefaultTemplates();
		} else {
			for (int i = 0; i < templateList.getLength(); i++) {
				MethodProfilerTemplate mpt = new MethodProfilerTemplate();
				mpt.initializeFromXml((Element) templateList.item(i));
				m_templateCollection.addTemplate(mpt.getName(), mpt);
			}
		}
	}

	/**
	 * Stores all the method profiling templates in a "profiler" child element of the given node.
	 * @param node An xml dom element reference to which the storage take place.
	 */
	public static void saveTemplates(Element node) {
		// Each save adds a new "profiler" child to node, with one "template" child per template in
		// the collection.
		Element profilerElement = XmlToolkit.addChildElement(node, "profiler");
		Iterator iter = m_templateCollection.values().iterator();

		while (iter.hasNext()) {
			Element templateElement = XmlToolkit.addChildElement(profilerElement, "template");
			((MethodProfilerTemplate) iter.next()).exportToXml(templateElement);
		}
	}

	public void setModusOperandi(String mode) {
		super.setModusOperandi(mode);
		getMethodProfilingTable().setModusOperandi(mode);
		// The optimization controls are shown only in "jrockit" mode. Calling equals on the
		// literal means a null mode simply hides them.
		getOptimizationPanel().setVisible("jrockit".equals(mode));
	}

	public void stateChanged(ChangeEvent e) {
		updateButtons();
	}

	/**
	 * Removes eventlistener that would have caused "memoryleak".
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		this.getConnectorModel().removeChangeListener(this);
	}


	// private methods ---------------------------------------------------------

	/**
	 *
	 * @return A reference to the buttonpanel containing the add/remove method buttons
	 */
	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			//Action buttons, i.e.: [Add method] [Remove method], name qualification, invocation count and timing
			m_addMethodButton = UIToolkit.createButton("Add method...", COMMAND_TEMPLATE_ADD_METHOD, m_buttonHandler);
			m_removeMethodButton = UIToolkit.createButton("Remove method(s)", COMMAND_TEMPLATE_REMOVE_METHOD, m_buttonHandler);
			m_buttonPanel.add(m_addMethodButton);
			m_buttonPanel.add(m_removeMethodButton);
			m_qualificationButton = UIToolkit.createCheckBox(USE_QUALIFIED_NAMES, false, COMMAND_QUALIFIED, m_buttonHandler);
			m_buttonPanel.add(m_qualificationButton);

			m_invocationsButton = UIToolkit.createCheckBox("Invocation count",
					getMethodProfilingTable().getMethodProfilerTableModel().isInvocationsEnabled(),
					COMMAND_INVOCATIONS, m_buttonHandler);

			m_timingButton = UIToolkit.createCheckBox("Timing",
					getMethodProfilingTable().getMethodProfilerTableModel().isTimingEnabled(),
					COMMAND_TIMING, m_buttonHandler);

			m_buttonPanel.add(m_invocationsButton);
			m_buttonPanel.add(m_timingButton);
		}
		return m_buttonPanel;
	}

	/**
	 *
	 * @return  A reference to the methodProfilingTable
	 */
	private MethodProfilerTable getMethodProfilingTable() {
		if (m_methodProfilingTable == null) {

			m_methodProfilingTable = new MethodProfilerTable(getSelectedMethods(), this.getConnectorModel());
			m_methodProfilingTable.setBackground(Color.white);
		}
		return m_methodProfilingTable;
	}

	/**
	 *
	 * @return A reference to the panel containing the method profiling table with header.
	 */
	private JPanel getMethodProfilingTablePanel() {
		if (m_methodProfilingTablePanel == null) {
			final JScrollPane tmpPane = new JScrollPane(getMethodProfilingTable());
			tmpPane.setBackground(Color.white);
			m_methodProfilingTablePanel = new JPanel(new BorderLayout());
			m_methodProfilingTablePanel.add(new JLabel("Method profiling information"), BorderLayout.NORTH);
			m_methodProfilingTablePanel.add(tmpPane, BorderLayout.CENTER);
		}
		return m_methodProfilingTablePanel;
	}

	/**
	 *
	 * @param template The name of the template
	 * @return The list of methods contained in the template with templateName == "template".
	 * If no template with that name exist, a new empty list is returned instead.
	 */
	private static List getMethodsFromTemplate(String template) {
		final MethodProfilerTemplate mptemp = (MethodProfilerTemplate) m_templateCollection.getTemplate(template);
		if (mptemp == null) {
			return new LinkedList();
		} else {
			return mptemp.getMethodIdentifiers();
		}
	}

	/**
	 *
	 * @return The panel containing elements for optimization control
	 */
	private JPanel getOptimizationPanel() {
		if (m_optimizationPanel == null) {
			m_optimizationPanel = new JPanel(new FlowLayout());
			m_enableOptimizationButton = UIToolkit.createButton("Enable optimizations", COMMAND_ENABLE_OPTIMIZATIONS, m_buttonHandler);
			m_disableOptimizationButton = UIToolkit.createButton("Disable optimizations", COMMAND_DISABLE_OPTIMIZATIONS, m_buttonHandler);
			// Both buttons start disabled. updateButtons enables them once a connection exists.
			m_enableOptimizationButton.setEnabled(false);
			m_disableOptimizationButton.setEnabled(false);
			m_optimizationPanel.add(m_enableOptimizationButton);
			m_optimizationPanel.add(m_disableOptimizationButton);
		}
		return m_optimizationPanel;
	}

	/**
	 *
	 * @return A reference to the combobox containing the available templates.
	 */
	private JComboBox getTemplateCombo() {
		if (m_templateCombo == null) {
			m_templateCombo = new JComboBox();
			initializeCombo();
			m_templateCombo.addActionListener(m_templateComboHandler);
		}
		return m_templateCombo;
	}

	private JPanel getTemplateSelectionPanel() {
		if (m_templateSelectionPanel == null) {
			JPanel templateModificationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel templateRunControlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			//the template selection and new/remove buttons
			templateModificationPanel.add(new JLabel("Select template:"));
			templateModificationPanel.add(getTemplateCombo());
			templateModificationPanel.add(UIToolkit.createButton("New template...",
					COMMAND_TEMPLATE_NEW, m_buttonHandler));
			m_removeTemplateButton = UIToolkit.createButton("Remove",
					COMMAND_TEMPLATE_REMOVE, m_buttonHandler);
			templateModificationPanel.add(m_removeTemplateButton);
			//start and stop profiling button
			m_startButton = UIToolkit.createButton("Start", COMMAND_START, m_buttonHandler);
			templateRunControlPanel.add(m_startButton);
			m_stopButton = UIToolkit.createButton("Stop", COMMAND_STOP, m_buttonHandler);
			templateRunControlPanel.add(m_stopButton);
			//gather all sub-panel
			m_templateSelectionPanel = new JPanel(new BorderLayout());
			m_templateSelectionPanel.add(templateModificationPanel,BorderLayout.CENTER);
			m_templateSelectionPanel.add(templateRunControlPanel,BorderLayout.SOUTH);
			m_templateSelectionPanel.setBorder(new TitledBorder(new EtchedBorder(),"Templates"));
		}
		return m_templateSelectionPanel;
	}
	/**
	 * Build the UI
	 */
	private void buildUI() {
		this.setLayout(new java.awt.BorderLayout());
		m_contentPanel = new JPanel(new java.awt.BorderLayout());
		// The template panel has to be built before the table panel. Creating the table calls
		// getSelectedMethods, which reads m_templateCombo directly and needs the combo to exist
		// already.
		m_contentPanel.add(getTemplateSelectionPanel(), BorderLayout.NORTH);
		
		// Add method profiler table
		m_contentPanel.add(getMethodProfilingTablePanel(), BorderLayout.CENTER);
		
		// Add optimization panel
		m_contentPanel.add(getOptimizationPanel(), BorderLayout.SOUTH);
		
		this.add(m_contentPanel, BorderLayout.CENTER);
		// The button panel comes last because its check boxes take their initial state from the
		// table model. The table already exists at this point.
		this.add(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 *
	 * @param name Name for the new template to be created
	 * @return Creates a new template with the demo classes.
	 */
	private static MethodProfilerTemplate createDemoTemplate(String name) {
		List methodIdentifiers = new LinkedList();
                // These arrays give the parameter types for StringBuffer.append(String) and
                // System.arraycopy(Object, int, Object, int, int).
                Class[] appendArgs = new Class[1];
                Class[] arraycpyArgs = new Class[5];
                appendArgs[0] = (stringClass == null ? ( stringClass = classForName("java.lang.String")) : stringClass);
                arraycpyArgs[0] = (objectClass == null ? ( objectClass = classForName("java.lang.Object")) : objectClass);
                arraycpyArgs[1] = Integer.TYPE;
                arraycpyArgs[2] = (objectClass == null ? ( objectClass = classForName("java.lang.Object")) : objectClass);
                arraycpyArgs[3] = Integer.TYPE;
                arraycpyArgs[4] = Integer.TYPE;
                
		MethodIdentifier methodSBAppend = null;
                MethodIdentifier methodSArraycopy = null;
                // If either lookup throws, the exception is swallowed and that identifier stays
                // null. The null entry is then still added to the list.
                try {
                methodSBAppend = new MethodIdentifier((stringBufferClass == null ? (stringBufferClass = classForName("java.lang.StringBuffer")) : stringBufferClass).getMethod("append", appendArgs));
                methodSArraycopy = new MethodIdentifier((systemClass == null ? (systemClass = classForName("java.lang.System")) : systemClass).getMethod("arraycopy", arraycpyArgs));
                } catch (Exception e) {
                }
		methodIdentifiers.add(methodSArraycopy);
		methodIdentifiers.add(methodSBAppend);
		return new MethodProfilerTemplate(name, methodIdentifiers);
	}

	/**
	 *
	 * @return A combo box model holding the names of all templates.
	 */
	private DefaultComboBoxModel createTemplateComboBoxModel() {
		return new DefaultComboBoxModel(m_templateCollection.keySet().toArray());
	}

	/**
	 * Creates a new template with a user specified name. Asks for confirmation before replacing an existing template.
	 */
	private void doAddTemplate() {
		// Message type -1 is JOptionPane.PLAIN_MESSAGE. A null result means the dialog was
		// cancelled; an empty name is accepted.
		final String input = (String) JOptionPane.showInputDialog(this, "Please write a name for your new template:", "New template", -1, null, null, "My Template");
		if (input==null) { //User choose cancel in the input dialog
			return;
		} else if (m_templateCollection.containsKey(input)) {
			StringBuffer warning = new StringBuffer("Are you sure you wish to replace the already existing template named ").append(input).append("?");
			if (JOptionPane.showConfirmDialog(this, warning.toString(), "Replace exisiting template?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return;
			}
		}
		// An existing template with this name is replaced by an empty one.
		m_templateCollection.addTemplate(input, new MethodProfilerTemplate(input, new LinkedList()));
		getTemplateCombo().setModel(createTemplateComboBoxModel());
		getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(getSelectedMethods());
		// Selecting the new name fires the combo's action listener, which reloads the table for
		// the selected template and records its index.
		getTemplateCombo().setSelectedItem(input);
		updateButtons();
	}

	/**
	 * Removes a template and all methods associated with it. Prompts a confirmation
	 * dialog first.
	 */
	private void doRemoveTemplate() {
		// This is reached only while a template exists, because updateButtons disables Remove when
		// the collection is empty.
		final String templateName = this.getSelectedTemplate().getName();
		final StringBuffer warning = new StringBuffer("Are you sure you wish to delete the template ").append(templateName).append("? This will cause all other connections using this template to stop profiling.");
		if (JOptionPane.showConfirmDialog(this, warning.toString(), "Remove template?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			m_templateCollection.removeTemplate(templateName);
			getTemplateCombo().setModel(createTemplateComboBoxModel());
			getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(getSelectedMethods());
		}
		// updateButtons runs whether or not the removal was confirmed.
		updateButtons();
	}

	/**
	 * Starts profiling selected JVM on all methods from currently selected template.
	 */
	private void doStart() {
		if(!getMethodProfilingTable().startSubscription()){ //NOT successful
			ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("Could not start method profiling on all methods. Some of the methods might not be loaded by JRockit yet.");
		} else{
			ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("Method profiling started.");
		}
		updateButtons();
	}

	/**
	 * Stops the method profiling.
	 */
	private void doStop() {
		getMethodProfilingTable().stopSubscription();
		ManagementConsole.getInstance().getGUIManager().setStatusBarMessage("Method profiling stopped.");
		updateButtons();
	}
	/**
	 * Switches between qualified and simple names in table.
	 */
	private void doSwitchQualification() {
		// The new state is taken from the model rather than the check box, and the box is then set
		// to match. This keeps the two in agreement.
		boolean useQualification = !getMethodProfilingTable().getMethodProfilerTableModel().getUseQualified();

		getMethodProfilingTable().getMethodProfilerTableModel().setUseQualified(useQualification);
		m_qualificationButton.setSelected(useQualification);
	}
	/**
	 * Shows a wizard dialog showing what methods to add.
	 */
	private void doTemplateAddMethod() {
		getMethodWizard().reset();
		getMethodWizard().show();
		updateButtons();
	}
	/**
	 * Removes the selected methods in the methods profiling table.
	 */
	private void doTemplateRemoveMethod() {
		MethodProfilerTemplate template = getSelectedTemplate();
		getMethodProfilingTable().removeSelectedMethods();

		// The table model's list after removal becomes the template's list, so the template and
		// the table stay in step.
		template.setMethodIdentifiers(getMethodProfilingTable().getMethodProfilerTableModel().getMethodIdentifiers());

		updateButtons();
	}
	/**
	 * Adds the default templates to the template collection.
	 */
	private static void initializeDefaultTemplates() {
		// Each name in DEFAULT_TEMPLATES becomes a demo template holding the arraycopy and append
		// methods.
		for (int i = 0; i < DEFAULT_TEMPLATES.length; i++) {
			m_templateCollection.addTemplate(DEFAULT_TEMPLATES[i], createDemoTemplate(DEFAULT_TEMPLATES[i]));
		}
	}

	/**
	 *
	 * @return If profiling is started for currently selected template.
	 */
	private boolean isProfilingStarted() {
		return getMethodProfilingTable().getMethodProfilerTableModel().isProfilingStarted();
	}

	/**
	 *
	 * @return The methods of the template currently selected in the template combo.
	 */
	private List getSelectedMethods() {
		return getMethodsFromTemplate((String) m_templateCombo.getSelectedItem());
	}

	/**
	 *
	 * @return The template currently selected in the m_templateCombo.
	 */
	private MethodProfilerTemplate getSelectedTemplate() {
		return (MethodProfilerTemplate) m_templateCollection.getTemplate((String) m_templateCombo.getSelectedItem());
	}

	/**
	 * Initializes the Combobox for template selection
	 */
	private void initializeCombo() {
		m_templateCombo.setModel(createTemplateComboBoxModel());
	}

	private void reloadComboKeepingSelection(String templateName) {
		final DefaultComboBoxModel model = createTemplateComboBoxModel();
		if (templateName != null) {
			model.setSelectedItem(templateName);
		}
		getTemplateCombo().setModel(model);
		if (templateName != null) {
			m_lastTemplateIndex = getTemplateCombo().getSelectedIndex();
		}
	}

	/**
	 * Updates the state of the buttons
	 */
	private void updateButtons() {
		final boolean isConnected = getConnectorModel().isConnected();
                // "Has methods" is judged from the table rows, not from the template.
                final boolean hasMethods = (getMethodProfilingTable().getModel().getRowCount() > 0);
		boolean isStarted = this.isProfilingStarted();
		// Adjust optimization buttons
		m_enableOptimizationButton.setEnabled(isConnected);
		m_disableOptimizationButton.setEnabled(isConnected);
		// Adjust start/stop profiling button
		m_startButton.setEnabled(!isStarted && hasMethods && isConnected);
		m_stopButton.setEnabled(isStarted && isConnected);
		// Adjust method modification buttons
		m_addMethodButton.setEnabled(m_templateCollection.hasTemplates() && !isStarted && isConnected);
		m_removeMethodButton.setEnabled(hasMethods && !isStarted);
		// Adjust check boxes and template button
		m_timingButton.setEnabled(!isStarted);
		m_invocationsButton.setEnabled(!isStarted);
		m_removeTemplateButton.setEnabled(m_templateCollection.hasTemplates() && !isStarted);
	}
        
	// Lazy getters
	private MethodIdentifierWizardDialog getMethodWizard() {
		if (m_methodWizard == null) {
			m_methodWizard = new MethodIdentifierWizardDialog();
			m_methodWizard.addChangeListener(m_dialogHandler);
		}
		return m_methodWizard;
	}
        
	/**
	 * Takes care of the button and check box events
	 */
	class ButtonHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Commands are matched with ==, so a branch runs only when the event carries the same
			// String instance as the COMMAND_ constant the button was created with.
			if (e.getActionCommand() == COMMAND_TEMPLATE_ADD_METHOD) {
				doTemplateAddMethod();
				return;
			}

			if (e.getActionCommand() == COMMAND_TEMPLATE_REMOVE_METHOD) {
				doTemplateRemoveMethod();
				return;
			}

			if (e.getActionCommand() == COMMAND_QUALIFIED) {
				doSwitchQualification();
				return;
			}

			if (e.getActionCommand() == COMMAND_TEMPLATE_REMOVE) {
				doRemoveTemplate();
				return;
			}

			if (e.getActionCommand() == COMMAND_TEMPLATE_NEW) {
				doAddTemplate();
				return;
			}

			if (e.getActionCommand() == COMMAND_START) {
				doStart();
				return;
			}

			if (e.getActionCommand() == COMMAND_STOP) {
				doStop();
				return;
			}
			
			if (e.getActionCommand() == COMMAND_INVOCATIONS) {

				// The toggle is driven by the model, and the check box is then set from the
				// model's new value. The same pattern is used for timing.
				getMethodProfilingTable().getMethodProfilerTableModel().setIsInvocationsEnabled(
					!getMethodProfilingTable().getMethodProfilerTableModel().isInvocationsEnabled());
				m_invocationsButton.setSelected(getMethodProfilingTable().getMethodProfilerTableModel().isInvocationsEnabled());
				return;
			}
			if (e.getActionCommand() == COMMAND_TIMING) {

				getMethodProfilingTable().getMethodProfilerTableModel().setIsTimingEnabled(
					!getMethodProfilingTable().getMethodProfilerTableModel().isTimingEnabled());
				m_timingButton.setSelected(getMethodProfilingTable().getMethodProfilerTableModel().isTimingEnabled());
				return;
			}


			if (e.getActionCommand() == COMMAND_ENABLE_OPTIMIZATIONS) {
				getMethodProfilingTable().enableOptimizationForSelectedMethods();
				return;
			}

			if (e.getActionCommand() == COMMAND_DISABLE_OPTIMIZATIONS) {
				getMethodProfilingTable().disableOptimizationForSelectedMethods();
				return;
			}
		}
	}

	/**
	 * Takes care of the values generated by the template wizard
	 */
	class DialogHandler implements ChangeListener {

		// Reacts when the JDialog is closed
		public void stateChanged(ChangeEvent e) {
			List newMethods = getMethodWizard().getSelectedMethods();
                        // Current and newly chosen methods are merged through a HashSet, so a
                        // method already in the template is not added twice. For example, current
                        // [a, b] plus new [b, c] gives {a, b, c}. The resulting order is the set's
                        // iteration order, not the order in which methods were added.
                        HashSet setOfMethods = new HashSet();

			List currentMethods = getMethodProfilingTable().getMethodProfilerTableModel().getMethodIdentifiers();
                        if(currentMethods!=null) {
                            for(int i=0;i<currentMethods.size();i++) {
                                setOfMethods.add(currentMethods.get(i));

                            }
                        }
                        int size = newMethods.size();
                        for (int i=0;i<size;i++) {
                            setOfMethods.add(newMethods.get(i));

                        }

			List allMethods = new ArrayList();
                        int i=0;
                        for(Iterator iter=setOfMethods.iterator();iter.hasNext();) {
                            allMethods.add(iter.next());
                        }
			// The template and the table are given the same merged list, so both show the same
			// methods after the wizard closes.
			getSelectedTemplate().setMethodIdentifiers(allMethods);
			// Displays template contents in table
			getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(allMethods);
			updateButtons();
		}
	}

	/**
	 * Takes care of the template Combobox event
	 */
	class TemplateComboBoxHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// While profiling is running, ask before switching; on "No" the previous template is selected again
			if (getMethodProfilingTable().getMethodProfilerTableModel().isProfilingStarted()) {
				final int confirmResult = JOptionPane.showConfirmDialog(null, "If you switch template the method profiling will stop. Are you sure?", "Change template", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (confirmResult == JOptionPane.NO_OPTION) {
					getTemplateCombo().setSelectedIndex(getLastTemplateIndex());
					return;
				}
			}
			getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(getSelectedMethods());
			// The index is recorded only after a switch is accepted. It is used to restore the
			// selection on "No" and to choose a neighbour after a removal.
			m_lastTemplateIndex = getTemplateCombo().getSelectedIndex();
			updateButtons();
		}

		// Sometimes the there is no longer a template with that index in the
		// combobox. When that happens the index must be set to be within the range.
		private int getLastTemplateIndex() {
			// The combo may have shrunk since the index was stored, so the index is clamped to the
			// last entry. With an empty model the bound is -1, which clears the selection.
			final int highBound = getTemplateCombo().getModel().getSize() - 1;
			if (m_lastTemplateIndex > highBound) {
				m_lastTemplateIndex = highBound;
			}
			return m_lastTemplateIndex;
		}
	}

	/**
	 * Takes care of TemplateChangeEvent about templates being added, removed or changed
	 */
	class TemplateChangeHandler implements TemplateChangeListener {
		public void onTemplateChange(TemplateChangeEvent e) {
			// This is null when nothing is selected or when the selected name no longer maps to a
			// template, as after that template was removed. It is read before the model is
			// replaced.
			final String selectedTemplateName = (getSelectedTemplate() != null) ? getSelectedTemplate().getName() : null;

			// Event types are matched with ==, so a branch is taken only when the event carries
			// the same String instance as the literal.
			if ("temp_removed" == e.getEventType()) {
				reloadComboKeepingSelection(selectedTemplateName);

					// Only when the shown template was the one removed is a neighbour picked. With
					// m_lastTemplateIndex at 2 this selects index 1; at 0 it selects the last
					// remaining entry; with no entries left the table is emptied.
					if (selectedTemplateName == null) {
						if (m_lastTemplateIndex - 1 >= 0) {
							getTemplateCombo().setSelectedIndex(m_lastTemplateIndex - 1);
						} else if (getTemplateCombo().getModel().getSize() > 0) {
							getTemplateCombo().setSelectedIndex(getTemplateCombo().getModel().getSize() - 1);
						} else {
							getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(new LinkedList());
						}
					}
			} else if ("temp_added" == e.getEventType()) {
					reloadComboKeepingSelection(selectedTemplateName);
					// The table is reloaded only if nothing was shown or the shown template was
					// replaced, so another pane adding a template doesn't stop profiling here.
					if (selectedTemplateName == null || selectedTemplateName.equals(e.getTemplateName())) {
						getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(getSelectedMethods());
					}
			} else if ("temp_content_change" == e.getEventType() && selectedTemplateName == e.getTemplateName()) {
					// A content change refreshes the table only when it concerns the template this
					// pane is showing. Changes to other templates leave the table as it is.
					getMethodProfilingTable().getMethodProfilerTableModel().setMethodIdentifiers(getMethodsFromTemplate(e.getTemplateName()));
			}
			updateButtons();
		}
	}
        
	/**
	 * The checked ClassNotFoundException is turned into NoClassDefFoundError so this can be used
	 * inside field initialisers and expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class singleConnectorConsolePageClass;
	static Class stringClass;
	static Class objectClass;
	static Class stringBufferClass;
	static Class systemClass;
}
