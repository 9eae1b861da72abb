/*
 * Wraps an aggregator tree for the outline view. Each node holds its parent, the element it stands
 * for and that element's aggregator; a root made by newRoot has no parent and a null element.
 * Children are built from the aggregator's child map on first access and kept from then on, so
 * index lookups stay stable for the node's lifetime.
 */
package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sun.evtracing.processing.statistics.aggregator.Aggregator;

public class DrillDownOutlineNode {
    private final DrillDownOutlineNode parent;
    private final Object element;
    private final Aggregator aggregator;
    /**
     * Null until lazilyLoadChildren first runs; it is built only once, so it reflects the
     * aggregator's children at that moment.
     */
    private List<DrillDownOutlineNode> children = null;

    public static DrillDownOutlineNode newRoot(Aggregator aggregator) {
        return new DrillDownOutlineNode(null, null, aggregator);
    }

    private DrillDownOutlineNode(DrillDownOutlineNode parent, Object element, Aggregator aggregator) {
        this.parent = parent;
        this.element = element;
        this.aggregator = aggregator;
    }

    public DrillDownOutlineNode getParent() {
        return parent;
    }

    public Object getElement() {
        return element;
    }

    public Aggregator getAggregator() {
        return aggregator;
    }

    private void lazilyLoadChildren() {
        if (children == null) {
            children = new ArrayList<>(aggregator.children().size());
            // Each child gets this node as parent and the sub-aggregator for its element, in the
            // child map's iteration order.
            aggregator.children().forEach((elem, agg) -> children.add(new DrillDownOutlineNode(this, elem, agg)));
        }
    }

    public DrillDownOutlineNode getChildAt(int index) {
        lazilyLoadChildren();
        // Out-of-range indexes, negatives included, yield null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getChildCount() {
        assert children == null || children.size() == aggregator.children().size();
        // Counts come from the aggregator, so asking a collapsed node for its count does not build
        // its children.
        return aggregator.children().size(); // we load on demand but tell the number from the beginning
    }

    public int getIndexOfChild(DrillDownOutlineNode child) {
        lazilyLoadChildren();
        for (int i = 0; i < children.size(); i++) {
            // Matches by identity rather than equals, because equals compares only elements.
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int hashCode() {
        // Equality and hash use only the element, so two nodes with equal elements under different
        // parents are equal, and any two roots are equal.
        return Objects.hashCode(element);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DrillDownOutlineNode) {
            DrillDownOutlineNode other = (DrillDownOutlineNode) obj;
            return Objects.equals(element, other.element);
        }
        return false;
    }

    @Override
    public String toString() {
        return element == null ? "null" : element.toString();
    }
}
