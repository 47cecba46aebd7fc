/*
 * A text field that filters keystrokes down to digits, editing and navigation keys and, when
 * fractions are allowed, a single locale decimal separator. Its content is read and written as
 * long or double, and it implements Incrementable so a Spinner can step it by one. The separator
 * is looked up once per class load and used both for filtering input and for parsing. setText
 * normalizes whole numbers, so "5.0" is shown as "5".
 */
package com.lansatra.console.widget;

import com.lansatra.common.util.Assertion;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * <p>A text field with restrictive input to numbers from 0 to 9</p>
 */
public class NumberTextField extends JTextField implements Incrementable {

    /**
     * Starts as '.', and is replaced by the default locale's separator when the number format is a
     * DecimalFormat, e.g. ',' in locales that write "1,5".
     */
    private static char m_decimalPoint = '.';

    static {
        NumberFormat nf = NumberFormat.getNumberInstance();
        if (nf instanceof DecimalFormat) {
            m_decimalPoint = 
                ((DecimalFormat)nf).getDecimalFormatSymbols().getDecimalSeparator();
        }
    }

    /**
     * Off by default, so isValidInput rejects the separator key.
     */
    private boolean m_isFractions = false;

    public NumberTextField() {
    }

    public NumberTextField(int columns) {
        super(columns);
    }

    public NumberTextField(String text) {
        super(text);
    }

    public NumberTextField(String text, int columns) {
        super(text, columns);
    }

    public NumberTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    public long getAsLong() {
        try {
            // An empty field or a lone separator reads as 0. A fraction is rounded, e.g. "2.5" gives 3.
            if (isIncomplete()) {
                return 0;
            } else if (isFraction()) {
                return Math.round(getAsDouble());
            } else {
                return Long.parseLong(getText());
            }
        } catch (NumberFormatException nfe) {
            // A malformed text is reported through Assertion.fail, and -1 is returned.
            Assertion.fail("Invalid format on input number");
            return -1;
        }
    }

    public boolean isFraction() {
        // Checks the locale separator. isIncomplete also accepts a literal ".".
        if (getText().indexOf(m_decimalPoint) >= 0) {
            return true;
        }

        return false;
    }

    public boolean isIncomplete() {
        // Whitespace is trimmed first, so a field of spaces also counts as incomplete.
        String tmp = getText().trim();
        if ("".equals(tmp)) {
            return true;
        } else if (".".equals(tmp) || String.valueOf(m_decimalPoint).equals(tmp)) {
            return true;
        } 
            return false;
    }

    public double getAsDouble() {
        try {
            if (isIncomplete()) {
                return 0;
            } else {
                // Double.parseDouble only accepts '.', so the locale separator is swapped first,
                // e.g. "3,25" becomes "3.25".
                return Double.parseDouble(getText().replace(m_decimalPoint, '.'));
            }
        } catch (NumberFormatException nfe) {
            Assertion.fail("Invalid format on input number");
            return -1;
        }
    }

    /**
     * Beeps, then selects the whole text so the next keystroke replaces it, and takes the focus
     * back.
     */
    private void inputError() {
        Toolkit.getDefaultToolkit().beep();
        selectAll();
        requestFocus();
    }

    /**
     * Called with key codes and, for typed keys, with the character itself; this works because
     * '\b', '\t' and '\n' equal VK_BACK_SPACE, VK_TAB and VK_ENTER.
     */
    public boolean isValidActionKey(int kc) {
        if (kc == KeyEvent.VK_BACK_SPACE ||
                kc == KeyEvent.VK_END ||
                kc == KeyEvent.VK_HOME ||
                kc == KeyEvent.VK_DELETE ||
                kc == KeyEvent.VK_LEFT || 
                kc == KeyEvent.VK_INSERT ||
                kc == KeyEvent.VK_RIGHT || 
                kc == KeyEvent.VK_TAB ||
                kc == KeyEvent.VK_ENTER ||
                kc == KeyEvent.VK_SHIFT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The separator is accepted only when fractions are allowed and the text holds none yet, so at
     * most one can be typed.
     */
    private boolean isValidInput(char input) {
        if (Character.isDigit(input) || 
                (input == m_decimalPoint && isAllowFractions() && ! isFraction())) {
            return true;
        }
        else {
            return false;
        }
    }

    protected void processComponentKeyEvent(KeyEvent e) {
        // On input, must either be number 0-9 or action key
        // On keyPressed, must be an action key or deleted
        // We process each case acordingly.
        if ((e.getID() == KeyEvent.KEY_TYPED && (isValidInput(e.getKeyChar()) 
                    || (Character.isISOControl(e.getKeyChar()) && isValidActionKey(e.getKeyChar()))))
                || ((e.getID() == KeyEvent.KEY_RELEASED || e.getID() == KeyEvent.KEY_PRESSED)
                    && (isValidActionKey(e.getKeyCode()) || isValidInput(e.getKeyChar())))){
            // Accepted events go on to the normal text field handling.
            super.processComponentKeyEvent(e);
        } else {
            e.consume();
            // Of the typed, pressed and released ids, only KEY_PRESSED keeps all its bits under
            // this mask, so a rejected key beeps once rather than for each of its events.
            if ((e.getID() & KeyEvent.KEY_PRESSED) == KeyEvent.KEY_PRESSED) {
                inputError();
            }
        }
    }

    public void setAsLong(long val) {
        this.setText(String.valueOf(val));
    }

    /**
     * An empty string clears the field. Numeric text with no fractional part is stored as an
     * integer, e.g. "7.0" becomes "7", while "2.50" is kept as given. Text that does not parse
     * leaves the field unchanged and beeps.
     */
    public void setText(String text) {
        if ("".equals(text)) {
            super.setText(text);
        } else {
            try {
                double value = Double.parseDouble(text);
                if (value % 1 == 0) {
                    super.setText(Long.toString((long)value));
                } else {
                    super.setText(text);
                }
            } catch (NumberFormatException nfe) {
                inputError();
            }
        }
    }

    /**
     * Steps through getAsLong, so an empty field becomes -1 and a fraction is rounded before the
     * step.
     */
    public void decrement() {
        setAsLong(getAsLong()-1);
    }

    /**
     * For example, an empty field reads as 0 and becomes "1".
     */
    public void increment() {
        setAsLong(getAsLong()+1);
    }

    public boolean isAllowFractions() {
        return m_isFractions;
    }

    public void setAllowFractions(boolean b) {
        this.m_isFractions = b;
    }
}
