/*
 * Swing panel that shows an aggregator hierarchy as a sortable tree table on the NetBeans Outline,
 * using DrillDownOutlineNode for rows and one shared Visitor for labels, colors and icons. The
 * constructor wires the model, the renderer, an expansion listener and a selection listener.
 * setAggregator then installs a new root, sorts and sizes the columns and re-expands remembered
 * paths. Because node equality is by element, paths from the previous tree can match nodes of the
 * new one.
 */
package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import at.jku.mevss.concurrencyvisualizer.OutlineTime;
import at.jku.mevss.concurrencyvisualizer.OutlineTimeCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.RenderDataProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

import sun.evtracing.processing.statistics.aggregator.Aggregator;

public class DrillDownOutlinePanel extends JPanel {
    private final DrillDownOutlineDisplayModel model;
    /**
     * Paths the user opened, kept across setAggregator calls; entries are removed on collapse or
     * when they exceed the depth limit.
     */
    private final List<TreePath> expandedPaths = new ArrayList<>();

    // keep the lookup private. users of this class only access it
    // through getLookup(); its content follows the selected node
    private final ElementLookup lookup = new ElementLookup();

    public DrillDownOutlinePanel() {
        initComponents();

        DrillDownOutlineRenderDataProvider renderDataProvider = new DrillDownOutlineRenderDataProvider();
        // The display model and the renderer share one Visitor instance.
        model = new DrillDownOutlineDisplayModel(renderDataProvider.visitor);
        outline.setGridColor(Color.WHITE);
        outline.setRootVisible(false);
        outline.setRenderDataProvider(renderDataProvider);
        // The same object serves as both the tree model and the row model.
        outline.setModel(DefaultOutlineModel.createOutlineModel(model, model));
        outline.getOutlineModel().getTreePathSupport().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                // Skips duplicates, since the same path can be expanded again, including during
                // re-expansion in setAggregator.
                if (!expandedPaths.contains(event.getPath())) {
                    expandedPaths.add(event.getPath());
                }
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                for (Iterator<TreePath> it = expandedPaths.iterator(); it.hasNext();) {
                    TreePath p = it.next();
                    // isDescendant is also true for the collapsed path itself, so collapsing drops
                    // that path together with every remembered path beneath it.
                    if (event.getPath().isDescendant(p)) {
                        it.remove();
                    }
                }
            }
        });
        outline.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        outline.getSelectionModel().addListSelectionListener(l -> {
             // The tree column is looked up by its model index, since the user may drag another
             // column before it.
             DrillDownOutlineNode selectedNode = (DrillDownOutlineNode) outline.getValueAt(outline.getSelectedRow(), outline.convertColumnIndexToView(0));
             if (selectedNode != null) {
                 // A null node or null element leaves the previous element in the lookup.
                 lookup.add(selectedNode.getElement());
             }
        });
    }

    public Outline getOutline() {
        return outline;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public void setAggregator(Aggregator agg, int maxSameDrillDownDepth) {
        // A fresh root means children are rebuilt lazily from the new aggregator.
        model.setRoot(DrillDownOutlineNode.newRoot(agg));
        // The time renderer receives the new aggregator's statistic sum, so it is recreated for
        // each aggregator.
        outline.setDefaultRenderer(OutlineTime.class, new OutlineTimeCellRenderer(agg.statistic().getSum()));

        // false means descending, so the first model column's values sort from largest to
        // smallest.
        sortOutline(outline, model.getColumnName(0), false);
        resizeOutlineColumn(outline, model.getColumnName(0), 0.2);

        // re-expand the remembered paths, forgetting those deeper than the allowed drill-down depth
        for (Iterator<TreePath> it = expandedPaths.iterator(); it.hasNext();) {
            TreePath p = it.next();
            // Path counts include the hidden root, so a limit of 2 keeps paths of up to 3
            // components, for example root, first level, second level.
            if (p.getPathCount() > maxSameDrillDownDepth + 1) {
                it.remove();
            } else {
                outline.expandPath(p);
            }
        }
    }

    private void sortOutline(Outline outline, String field, boolean ascending) {
        ETableColumnModel columnModel = (ETableColumnModel) outline.getColumnModel();

        // Earlier sort columns are cleared first so that only the named column is sorted, at rank
        // 1.
        columnModel.clearSortedColumns();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            ETableColumn column = (ETableColumn) columnModel.getColumn(i);
            if (column.getHeaderValue().equals(field)) {
                columnModel.setColumnSorted(column, ascending, 1);
            }
        }

        TableModel mdl = outline.getModel();
        // Notifying the table of a change over all rows makes the new sort setting take effect.
        outline.tableChanged(new TableModelEvent(mdl, 0, mdl.getRowCount()));
    }

    private void resizeOutlineColumn(Outline outline, String field, double widthPercentageOfTotal) {
        TableColumnModel columnModel = outline.getColumnModel();
        // Total width is read before any column changes, so every share is computed from the same
        // base.
        int totalWidth = columnModel.getTotalColumnWidth();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            if (column.getHeaderValue().equals(field)) {
                column.setPreferredWidth((int) (totalWidth * widthPercentageOfTotal));
            } else {
                // The rest is split evenly: with 1000 pixels, 5 columns and 0.2, the named column
                // gets 200 and each of the other 4 gets 0.8 / 4 * 1000 = 200.
                column.setPreferredWidth((int) (totalWidth * ((1.0 - widthPercentageOfTotal) / (columnModel.getColumnCount() - 1))));
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        outline = new org.netbeans.swing.outline.Outline();

        jScrollPane1.setViewportView(outline);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
        );
    }

    /**
     * Its content is replaced rather than added to: each non-null element becomes the only item.
     */
    private class ElementLookup extends ProxyLookup {
        public void add(Object element) {
            if (element != null) {
                setLookups(new Lookup[]{Lookups.singleton(element)});
            }
        }
    }

    private class DrillDownOutlineRenderDataProvider implements RenderDataProvider {
        /**
         * Built with HTML names, matching isHtmlDisplayName returning true.
         */
        private final Visitor visitor = new Visitor(true);

        @Override
        public String getDisplayName(Object o) {
            DrillDownOutlineNode node = (DrillDownOutlineNode) o;
            // The parent's aggregator decides how its children's elements are shown, so every
            // rendered node needs a parent; the root has none, but it is hidden by
            // setRootVisible(false).
            return node.getParent().getAggregator().accept(visitor, node.getElement()).getName();
        }

        @Override
        public boolean isHtmlDisplayName(Object o) {
            return true;
        }

        @Override
        public Color getBackground(Object o) {
            DrillDownOutlineNode node = (DrillDownOutlineNode) o;
            return node.getParent().getAggregator().accept(visitor, node.getElement()).getColor();
        }

        @Override
        public Color getForeground(Object o) {
            return Color.BLACK;
        }

        @Override
        public String getTooltipText(Object o) {
            return null;
        }

        @Override
        public Icon getIcon(Object o) {
            DrillDownOutlineNode node = (DrillDownOutlineNode) o;
            return node.getParent().getAggregator().accept(visitor, node.getElement()).getIcon();
        }
    }

    private javax.swing.JScrollPane jScrollPane1;
    private org.netbeans.swing.outline.Outline outline;
}
