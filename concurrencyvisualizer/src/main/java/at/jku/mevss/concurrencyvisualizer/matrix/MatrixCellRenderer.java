package at.jku.mevss.concurrencyvisualizer.matrix;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints a matrix cell as a heat map: the larger its fraction, the stronger its color. An empty
 * cell stays white; the selected cell gets a black border.
 */
class MatrixCellRenderer extends DefaultTableCellRenderer {
    private static final Color FULL = new Color(200, 30, 30);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        double fraction = value instanceof Double && !((Double) value).isNaN() ? Math.max(0, Math.min(1, (Double) value)) : 0;
        setBackground(new Color(mix(FULL.getRed(), fraction), mix(FULL.getGreen(), fraction), mix(FULL.getBlue(), fraction)));
        setBorder(isSelected ? BorderFactory.createLineBorder(Color.BLACK) : null);
        return this;
    }

    private static int mix(int full, double fraction) {
        return (int) Math.round(255 - (255 - full) * fraction);
    }
}
