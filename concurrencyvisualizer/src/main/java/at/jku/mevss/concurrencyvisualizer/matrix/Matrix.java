/*
 * Shows a read-only grid whose first column holds row labels and whose other columns hold Double
 * fractions drawn by MatrixCellRenderer. Column headers are drawn as RotatedLabels, and the label
 * of the selected column or row turns bold; a column-selection listener repaints the header so the
 * bold label follows the selection. Tooltips come from colToolTips for headers, from the row label
 * for column 0, and for other cells they combine the value as a percentage with its column and row
 * names. Column 0 width is fixed by the constructor, and setColumnWidth fixes all the others.
 */
package at.jku.mevss.concurrencyvisualizer.matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class Matrix extends JTable {

    /**
     * Also serves as the column names of the model, so index 0 names the row-label column and has
     * no header tooltip.
     */
    private final String[] colToolTips;

    public Matrix(final Object[][] data, final String[] colToolTips,
            final String[] rowToolTips, final int colHeaderHeight, final int rowHeaderWidth) {
        super();
        this.colToolTips = colToolTips;
        this.setModel(new DefaultTableModel(data, colToolTips) {
            @Override
            public Class<?> getColumnClass(final int columnIndex) {
                // Typing other columns as Double makes the default renderer registered below apply
                // to them.
                return columnIndex == 0 ? String.class : Double.class;
            }
        });
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // With single selection, this makes a click select one cell instead of a whole row.
        this.getColumnModel().setColumnSelectionAllowed(true);

        this.setDefaultRenderer(Double.class, new MatrixCellRenderer());

        // The header does not repaint by itself on a column change, so without this the bold label
        // would stay on the old column.
        this.getColumnModel().getSelectionModel()
            .addListSelectionListener(l -> getTableHeader().repaint());
        final TableCellRenderer headerRenderer = this.getTableHeader().getDefaultRenderer();
        // Wraps the default header renderer only to reuse its text; the rotated label replaces the
        // component it returns.
        this.getTableHeader().setDefaultRenderer((table, value, isSelected, hasFocus, row, column) -> {
            final JLabel label = (JLabel) headerRenderer
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final RotatedLabel rotatedLabel = new RotatedLabel(label.getText(), colHeaderHeight);
            if (column == this.getSelectedColumn()) {
                rotatedLabel.setFont(this.getFont().deriveFont(Font.BOLD));
            }
            rotatedLabel.setOpaque(true);
            return rotatedLabel;
        });
        tableHeader.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        // Ignores the cell value and shows rowToolTips indexed by the view row, so rowToolTips
        // must have one entry per row.
        columnModel.getColumn(0).setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
            final JLabel label = new JLabel(rowToolTips[row]);
            label.setHorizontalAlignment(JLabel.RIGHT);
            if (row == this.getSelectedRow()) {
                label.setFont(this.getFont().deriveFont(Font.BOLD));
            }
            label.setOpaque(true);
            return label;
        });
        // Equal min, max and preferred width keep the label column from being resized.
        columnModel.getColumn(0).setMinWidth(rowHeaderWidth);
        columnModel.getColumn(0).setMaxWidth(rowHeaderWidth);
        columnModel.getColumn(0).setPreferredWidth(rowHeaderWidth);
    }

    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

    public void setColumnWidth(final int colWidth) {
        // Starts at 1 so the row-label column keeps its own width.
        for (int i = 1; i < this.columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setMinWidth(colWidth);
            columnModel.getColumn(i).setMaxWidth(colWidth);
            columnModel.getColumn(i).setPreferredWidth(colWidth);
        }
    }

    @Override public void setShowGrid(final boolean showGrid) {
        super.setShowGrid(showGrid);
        if (showGrid) {
            // A one-pixel spacing leaves room for grid lines; with no grid, cells touch.
            this.setIntercellSpacing(new Dimension(1, 1));
        } else {
            this.setIntercellSpacing(new Dimension(0, 0));
        }
    }

    @Override protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
            @Override public String getToolTipText(final MouseEvent e) {
                final Point p = e.getPoint();
                // getColumnIndexAtX gives -1 when the mouse lies past the last column, so no
                // tooltip is shown there.
                final int index = columnModel.getColumnIndexAtX(p.x);
                if (index != -1) {
                    final int modelColumn = this.columnModel.getColumn(index).getModelIndex();
                    if (modelColumn != 0) {
                        return colToolTips[modelColumn];
                    }
                }
                return null;
            }
        };
    }

    @Override public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        final Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent) {
            final int modelColumn = this.columnModel.getColumn(column).getModelIndex();
            // For column 0 the tooltip is just the row's label, which getColumnClass types as
            // String.
            if (modelColumn == 0) {
                ((JComponent) c).setToolTipText((String) getValueAt(row, column));
            } else {
                final StringBuilder s = new StringBuilder();
                s.append("<html>");
                // An empty cell reads as 0%; otherwise the fraction is scaled, e.g. 0.125 gives
                // "12.50%".
                if (getValueAt(row, column) == null) {
                    s.append("0");
                } else {
                    s.append(String.format("%.2f", (Double)getValueAt(row, column) * 100));
                }
                s.append("%");
                s.append("<br>");
                s.append(this.columnModel.getColumn(column).getHeaderValue());
                s.append("<br>");
                // Reads the row label from the model rather than the view, so it stays right even
                // if the columns are reordered.
                s.append(this.dataModel.getValueAt(row, 0));
                s.append("</html>");
                ((JComponent) c).setToolTipText(s.toString());
            }
        }
        return c;
    }

}
