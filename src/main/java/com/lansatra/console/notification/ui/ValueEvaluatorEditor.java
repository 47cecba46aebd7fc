/*
 * Base panel for value evaluator editors, plus a static registry mapping each evaluator class to
 * the editor class that edits it. createEditorFor looks up the registry and creates a fresh editor
 * by reflection. Subclasses build an evaluator from their inputs in createValueEvaluator and load
 * inputs from an existing one in initValuesFor. The class initializer registers three pairs by
 * class name.
 */
package com.lansatra.console.notification.ui;

import com.lansatra.common.util.Debug;
import com.lansatra.console.notification.ValueEvaluator;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public abstract class ValueEvaluatorEditor extends JPanel {

    /**
     * Must stay declared above the static block: static initializers run in textual order, and
     * registerEditor would otherwise meet a null map.
     */
    private static Map m_editorMap = new HashMap();
    
    /**
     * Creates an editor for the given value evaluator class.
     * 
     * @param valueEvaluatorClass the evaluator class to edit
     * @return a new editor, or null if none is registered or it could
     *         not be instantiated
     */
    public static ValueEvaluatorEditor createEditorFor(
            Class valueEvaluatorClass) {
        
        Class editorClass = (Class) m_editorMap.get(valueEvaluatorClass);
        
        if (editorClass == null) return null;
        
        try {
            // newInstance needs an accessible no-argument constructor. On failure the exception is
            // logged and null is returned, the same result as an unregistered class.
            return (ValueEvaluatorEditor) editorClass.newInstance();
        }
        catch (IllegalAccessException ia) {
            Debug.exception(ia);            
        }
        catch (InstantiationException ie) {
            Debug.exception(ie);
        }
        
        return null;
    }
    
    public static void registerEditor(Class evaluatorClass,
            Class editorClass) {
        // Registering an evaluator class again replaces its earlier editor class.
        m_editorMap.put(evaluatorClass,editorClass);
    }

    
    public abstract ValueEvaluator createValueEvaluator();
    public abstract void initValuesFor(ValueEvaluator eval);
    
    private static final int MINIMUM_WIDTH = 120;    
    
    
    
    
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize(); 
        // Width only: a panel asking for 90x30 gets 120x30; the preferred size below is clamped
        // the same way.
        if (d.getWidth() < MINIMUM_WIDTH) {
            d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
        }
        return d;
    }
    
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize(); 
        if (d.getWidth() < MINIMUM_WIDTH) {
            d = new Dimension(MINIMUM_WIDTH, (int) d.getHeight());
        }
        return d;
    }
    
    static Class evaluatorBooleanClass;
    static Class editorBooleanClass;
    static Class evaluatorNumberMinClass;
    static Class editorNumberMinClass;
    static Class evaluatorNumberMaxClass;
    static Class editorNumberMaxClass;


    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, which aborts class initialization, so
            // no editor can be created through this class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
        
    static {
        // Each cache field is still null here, so every ternary loads its class by name and stores
        // it before registering the pair.
        registerEditor((evaluatorBooleanClass==null?
                (evaluatorBooleanClass = loadClass("com.lansatra.console.notification.ValueEvaluatorBoolean")):evaluatorBooleanClass),
                (editorBooleanClass==null?
                (editorBooleanClass = loadClass("com.lansatra.console.notification.ui.ValueEvaluatorEditorBoolean")):editorBooleanClass));
        registerEditor((evaluatorNumberMinClass==null?
                (evaluatorNumberMinClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMin")):evaluatorNumberMinClass),
                (editorNumberMinClass==null?
                (editorNumberMinClass = loadClass("com.lansatra.console.notification.ui.ValueEvaluatorEditorNumberMin")):editorNumberMinClass));
        registerEditor((evaluatorNumberMaxClass==null?
                (evaluatorNumberMaxClass = loadClass("com.lansatra.console.notification.ValueEvaluatorNumberMax")):evaluatorNumberMaxClass),
                (editorNumberMaxClass==null?
                (editorNumberMaxClass = loadClass("com.lansatra.console.notification.ui.ValueEvaluatorEditorNumberMax")):editorNumberMaxClass));                                             
    }

    
          
}
