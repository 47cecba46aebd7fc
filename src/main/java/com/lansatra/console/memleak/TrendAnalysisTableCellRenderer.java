/*
 * Colours and formats cells of a trend analysis table. Null cells are greyed out on a light red
 * background. Column 0 is left-aligned and all other columns are right-aligned. Column 1 holds a
 * growth rate that is shaded by size and printed with one decimal place.
 */
package com.lansatra.console.memleak;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TrendAnalysisTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {


    private final static Color COLOR_FG = Color.BLACK;
    private final static Color COLOR_FG_NULL = Color.GRAY;
    private final static Color COLOR_BG    = Color.WHITE;
    private final static Color COLOR_BG_NULL = new Color(255,220,200);
    private static Color COLOR_FG_GROWING = Color.WHITE;
    private static Color COLOR_BG_FAST_GROWING = Color.RED;
    private static Color COLOR_FG_MEDIUM_GROWING = Color.BLACK;
    private static Color COLOR_BG_MEDIUM_GROWING = Color.ORANGE;

    public TrendAnalysisTableCellRenderer() {
        // Makes the label paint its own background, so the colours set per cell are visible.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Foreground and background are set on every call because one renderer instance is reused
        // for every cell.
        if( value == null ) {
            setForeground( COLOR_FG_NULL );
            setBackground( COLOR_BG_NULL );
        } else {
            setForeground( COLOR_FG );
            setBackground( COLOR_BG );
        }
        if( col == 0 ) {
            setHorizontalAlignment(JLabel.LEFT);
        } else {
            setHorizontalAlignment(JLabel.RIGHT);
        }

        if( col == 1 ) {
            // Column 1 is expected to hold a Float growth rate.
            float growthRate = ((Float)value).floatValue();
            // Example: 150.0 shows white on red, 45.0 shows black on orange, and 9.5 keeps the
            // default black on white.
            if( growthRate >= 100.0f ) {
                setForeground( COLOR_FG_GROWING );
                setBackground( COLOR_BG_FAST_GROWING );
            } else if( growthRate >= 10.0f ) {
                setForeground( COLOR_FG_MEDIUM_GROWING );
                setBackground( COLOR_BG_MEDIUM_GROWING );
            }
            NumberFormat format = NumberFormat.getInstance();
            // Setting both minimum and maximum to 1 forces exactly one decimal, e.g. 12.34 shows
            // as "12.3" and 5 as "5.0".
            format.setMaximumFractionDigits( 1 );
            format.setMinimumFractionDigits( 1 );
            value = format.format( growthRate );
        }
        // hasFocus is passed as false, so no focus border is drawn. On selected rows, the
        // superclass uses the table's selection colours in place of the ones set above.
        return super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
    }

}
