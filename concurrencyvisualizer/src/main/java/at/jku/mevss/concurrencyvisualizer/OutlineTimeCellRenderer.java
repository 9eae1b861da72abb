/*
 * Draws time values in outline table cells as a labelled progress bar showing each value's share
 * of a fixed total, in nanoseconds. Cells that do not hold an OutlineTime fall back to the default
 * outline rendering. One JProgressBar is shared by every cell, so colours, UI, value and text are
 * all set again on each call.
 */
package at.jku.mevss.concurrencyvisualizer;

import at.jku.concurrencyvisualizer.shared.Time;
import at.jku.mevss.concurrencyvisualizer.util.DisplayUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.netbeans.swing.outline.DefaultOutlineCellRenderer;

public class OutlineTimeCellRenderer extends DefaultOutlineCellRenderer {

    /**
     * The bar range gives a resolution of 0.01 percent of the total.
     */
    private static final int PROGRESS_BAR_MAX_VALUE = 10000;
    private final JProgressBar bar;
    private final long totalNanos;

    public OutlineTimeCellRenderer(long totalNanos) {
        this.bar = new JProgressBar(0, PROGRESS_BAR_MAX_VALUE);
        this.bar.setStringPainted(true);
        this.totalNanos = totalNanos;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (!(value instanceof OutlineTime)) {
            //Use default
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        OutlineTime outlineTime = (OutlineTime) value;
        // For example, 2,500,000 ns out of 10,000,000 ns gives 0.25, so the bar value is 2500 and
        // the text reads "25.00% (…)" followed by the time formatted with a precision argument of
        // 4.
        double barFraction = ((double) outlineTime.getNanos()) / totalNanos;
        Time time = Time.createTime(outlineTime.getNanos(), Time.Unit.NANOSEC, 4);

        // The filled part uses the cell colour made fully opaque, while the background keeps the
        // colour's own alpha, so the unfilled area is a lighter shade of the same hue.
        bar.setForeground(DisplayUtil.copyColorExceptAlpha(outlineTime.getColor(), 255));
        bar.setBackground(outlineTime.getColor());
        bar.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        // Black for both selection colours keeps the painted percentage text black over the filled
        // and the unfilled parts alike.
        bar.setUI(new BasicProgressBarUI() {

            @Override
            protected Color getSelectionBackground() {
                //Avoid selection background
                return Color.BLACK;
            }

            @Override
            protected Color getSelectionForeground() {
                //Avoid selection foreground
                return Color.BLACK;
            }
        });

        // The cast truncates toward zero, so values below one bar step draw an empty bar even
        // though the text shows their share.
        bar.setValue((int) (barFraction * PROGRESS_BAR_MAX_VALUE));
        bar.setString(String.format("%.2f%% (%s)", 100 * barFraction, time));

        return bar;
    }

}
