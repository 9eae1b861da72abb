/*
 * Shows an aggregator hierarchy in an outline and uses DrillDownOutlineNode for navigating the
 * tree. It starts on a root around an aggregator built with null. setRoot replaces that root, and
 * the outline rebuilds. For each row, the duration comes from the node's own aggregator, and the
 * color comes from asking the parent's aggregator to apply the visitor to the node's element.
 */
package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import at.jku.mevss.concurrencyvisualizer.OutlineDisplayModel;
import at.jku.mevss.concurrencyvisualizer.OutlineTime;

import sun.evtracing.processing.statistics.aggregator.Aggregator;

/**
 * Tree and row model of the drill-down outline. Its one column, Duration, shows the sum of a
 * node's aggregator in the color that the visitor gives the node's element.
 */
public class DrillDownOutlineDisplayModel extends OutlineDisplayModel {
    private final Visitor visitor;

    public DrillDownOutlineDisplayModel(Visitor visitor) {
        super(DrillDownOutlineNode.newRoot(new Aggregator(null)));
        this.visitor = visitor;
    }

    public void setRoot(DrillDownOutlineNode root) {
        replaceRoot(root);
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
    public int getIndexOfChild(Object parent, Object child) {
        return ((DrillDownOutlineNode) parent).getIndexOfChild((DrillDownOutlineNode) child);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        DrillDownOutlineNode n = (DrillDownOutlineNode) node;
        // The visitor is applied through the parent's aggregator with this node's element. Only
        // the color of the VisitorData it returns is used here; the bar's length comes from the
        // node's own sum.
        VisitorData data = n.getParent().getAggregator().accept(visitor, n.getElement());
        return new OutlineTime(n.getAggregator().statistic().getSum(), data.getColor());
    }

    @Override
    public String getColumnName(int column) {
        return "Duration";
    }
}
