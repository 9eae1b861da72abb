package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import at.jku.mevss.concurrencyvisualizer.OutlineTime;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.netbeans.swing.outline.RowModel;

import sun.evtracing.processing.statistics.aggregator.Aggregator;

/**
 * Tree and row model of the drill-down outline. Its one column, Duration, shows the sum of a
 * node's aggregator in the color that the visitor gives the node's element.
 */
public class DrillDownOutlineDisplayModel implements TreeModel, RowModel {
    private final Visitor visitor;
    private final List<TreeModelListener> listeners = new ArrayList<>();
    private DrillDownOutlineNode root = DrillDownOutlineNode.newRoot(new Aggregator(null));

    public DrillDownOutlineDisplayModel(Visitor visitor) {
        this.visitor = visitor;
    }

    public void setRoot(DrillDownOutlineNode root) {
        this.root = root;
        TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
        for (TreeModelListener l : new ArrayList<>(listeners)) {
            l.treeStructureChanged(event);
        }
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((DrillDownOutlineNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((DrillDownOutlineNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((DrillDownOutlineNode) parent).getIndexOfChild((DrillDownOutlineNode) child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        DrillDownOutlineNode n = (DrillDownOutlineNode) node;
        VisitorData data = (VisitorData) n.getParent().getAggregator().accept(visitor, n.getElement());
        return new OutlineTime(n.getAggregator().statistic().getSum(), data.getColor());
    }

    @Override
    public Class getColumnClass(int column) {
        return OutlineTime.class;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    @Override
    public void setValueFor(Object node, int column, Object value) {
    }

    @Override
    public String getColumnName(int column) {
        return "Duration";
    }
}
