/*
 * Shows one class as a tree whose root is the class name and whose children are its methods, each
 * drawn as a checkbox. Clicking a method row toggles its checked flag through the selection
 * listener, which then moves the tree selection back to the root. The checked state lives in the
 * nodes, not in the tree's selection model, and getSelectedMethods and clearSelection read and
 * write those flags. The root uses the default renderer with a lazily loaded class icon.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.util.ClassProxy;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class is a tree of checkboxes for selecting zero or more methods from a
 * single class. The methods may be overloaded.
 */
public class MethodPicker extends JTree {

  /**
   * Set by setEditedClass; m_root is rebuilt only for a non-null class.
   */
  private ClassProxy m_editedClass;
  private DefaultMutableTreeNode m_root;
  /**
   * One renderer instance paints every method row, which is why it resets its text and checked
   * state on each call.
   */
  private MethodRenderer m_renderer = new MethodRenderer(this);
  private TreeSelectionListener m_selectionListener = new TreeSelectionHandler();
  /**
   * Shared by all pickers and loaded only on first use by getClassIcon.
   */
  private static Icon m_classIcon;

  /**
   * Cached Class used as the base for looking up icon resources; filled lazily on first icon load.
   */
  static Class resourceAnchorClass;

  /**
   * A method row that stores its own checked flag, separate from the tree's row selection.
   */
  private static class MethodTreeNode extends DefaultMutableTreeNode {
    private MethodIdentifier m_method;
    private boolean m_isSelected;

    public MethodTreeNode(MethodIdentifier method, boolean isSelected) {
      super();
      m_method = method;
      m_isSelected = isSelected;
    }

    /**
     * The tree and renderer show this text, so a row reads as the method's human-readable form.
     */
    public String toString() {
      return m_method.getHumanReadable();
    }

    public boolean isSelected() {
      return m_isSelected;
    }

    public void setIsSelected(boolean isSelected) {
      m_isSelected = isSelected;
    }

    public MethodIdentifier getMethod() {
      return m_method;
    }
  }

  public MethodPicker() {
    setShowsRootHandles(true);
    setCellRenderer(m_renderer);
    // Single selection means each click yields one path, the one the handler toggles.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    getSelectionModel().addTreeSelectionListener(m_selectionListener);
  }

  private DefaultTreeModel getMyTreeModel() {
    return (DefaultTreeModel) getModel();
  }

  /**
   * With null, only the field is cleared and the current tree is left as it is.
   */
  public void setEditedClass(ClassProxy c) {
    m_editedClass = c;
    if (c == null) {
      return;
    }
    // A fresh model per class drops any previous rows and their checked flags.
    m_root = new DefaultMutableTreeNode(c.getClassName());
    setModel(new DefaultTreeModel(m_root));

    MethodIdentifier[] methods = c.getMethodIdentifiers();
    for (int i = 0; i < methods.length; i++) {
      // Every method starts unchecked; overloads become separate rows because each identifier is
      // its own node.
      m_root.add(new MethodTreeNode(methods[i], false));
    }
    // The root is expanded only when there are methods, so a class with no methods shows just its
    // name.
    if (m_root.getChildCount() > 0) {
      expandPath(new TreePath(m_root.getPath()));
    }
  }

  /**
   * Returns a new list of the checked methods in row order, empty when no class was ever set or
   * none are checked.
   */
  public List getSelectedMethods() {
    LinkedList list = new LinkedList();
    if (m_root == null) {
      return list;
    }
    int max = m_root.getChildCount();
    for (int i = 0; i < max; i++) {
      // Only method nodes carry a flag, so any other child is skipped.
      if (!(m_root.getChildAt(i) instanceof MethodTreeNode)) {
        continue;
      }
      MethodTreeNode childNode = (MethodTreeNode) m_root.getChildAt(i);
      if (childNode.isSelected()) {
        list.add(childNode.getMethod());
      }
    }
    return list;
  }

  private static Icon getClassIcon() {
    if (m_classIcon == null) {
      // The anchor class is looked up by name once and its class loader finds the gif; a missing
      // anchor class surfaces as NoClassDefFoundError.
      m_classIcon = new ImageIcon(
      ((resourceAnchorClass == null) ? 
      	(resourceAnchorClass = classForName("com.lansatra.console.resource.ResourceAnchor"))
      	: resourceAnchorClass).getResource("class_icon.gif"));
    }
    return m_classIcon;
  }

  /**
   * Paints method rows as checkboxes and hands every other node to a default renderer that shows
   * the class icon open or closed.
   */
  private static class MethodRenderer extends JCheckBox implements TreeCellRenderer {
    private DefaultTreeCellRenderer m_defaultRenderer;

    public MethodRenderer(MethodPicker m) {
      m_defaultRenderer = new DefaultTreeCellRenderer();
      setBackground(m.getBackground());
      m_defaultRenderer.setClosedIcon(getClassIcon());
      m_defaultRenderer.setOpenIcon(getClassIcon());
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
    boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (!(value instanceof MethodTreeNode)) {
        // Passing false for selected keeps the root from being drawn highlighted, so the handler
        // parking the selection there stays invisible.
        return m_defaultRenderer.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row,
        hasFocus);
      }
      MethodTreeNode node = (MethodTreeNode) value;
      setText(node.toString());
      // The checkbox reflects the node's stored flag, not whether the row is selected in the tree.
      setSelected(node.isSelected());

      return this;
    }
  }

  private class TreeSelectionHandler implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      if (e.getPath() == null) {
        return;
      }
      // The event's path is the newly selected row; for a click on the root nothing is toggled.
      TreeNode node = (TreeNode) e.getPath().getLastPathComponent();
      if (!(node instanceof MethodTreeNode)) {
        return;
      }
      MethodTreeNode methodNode = (MethodTreeNode) node;
      // Each selection flips the flag once, so clicking an unchecked row checks it and clicking it
      // again later unchecks it.
      methodNode.setIsSelected(!methodNode.isSelected());
      // Move the selection back to the root so the same method can be toggled again
      setSelectionPath(new TreePath(m_root.getPath()));
    }
  }

  public boolean hasSelectedMethods() {
    return (getSelectedMethods() != null) && (getSelectedMethods().size() > 0);
  }

  /**
   * Unchecks every method row in place without rebuilding the tree.
   */
  public void clearSelection() {
    if (m_root == null) {
      return;
    }
    int max = m_root.getChildCount();
    for (int i = 0; i < max; i++) {
      if (!(m_root.getChildAt(i) instanceof MethodTreeNode)) {
        continue;
      }
      MethodTreeNode childNode = (MethodTreeNode) m_root.getChildAt(i);
      childNode.setIsSelected(false);
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError so callers need not catch a checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

} // End class MethodPicker
