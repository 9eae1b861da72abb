package at.jku.mevss.concurrencyvisualizer.cct;

import sun.evtracing.parser.metadata.JavaMethod;

/**
 * A calling context tree: a root whose descendants are the methods of the call chains.
 */
public class CCTree {
    /**
     * The method of the root, which stands for no method of the program.
     */
    public static final JavaMethod ROOT_METHOD = new JavaMethod(-1L);

    private final CCTreeNode root;

    public CCTree(CCTreeNode root) {
        this.root = root;
    }

    public CCTreeNode getRoot() {
        return root;
    }

    public void recomputeTotals(boolean deleteSelfsAfterComputation) {
        root.computeTotalsRecursive(deleteSelfsAfterComputation);
    }

    /**
     * The time of all contentions in the tree. Each is counted once on the contending and once on
     * the owner side, so the larger of the two sides.
     */
    public long getTotal() {
        return Math.max(root.getTotalContending(), root.getTotalOwner());
    }
}
