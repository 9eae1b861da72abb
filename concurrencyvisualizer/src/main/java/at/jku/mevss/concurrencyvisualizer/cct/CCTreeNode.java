/*
 * Builds a calling-context tree node whose children are kept in a singly linked list through
 * firstChild and nextSibling, with new children added at the front. A parent holds at most one
 * child per method, found by deep equality. Each node keeps self and total contending and owner
 * times. Totals either grow through merge when samples are added, or are rebuilt from self values
 * by computeTotal (one level) or computeTotalsRecursive (whole subtree).
 */
package at.jku.mevss.concurrencyvisualizer.cct;

import at.jku.mevss.concurrencyvisualizer.util.DeepEqualityChecker;

import java.util.Iterator;

import sun.evtracing.parser.metadata.JavaMethod;

public class CCTreeNode {

    private final CCTreeNode parent;
    /**
     * Must match the length of the sibling list; addChild and the iterator's remove keep it in
     * step.
     */
    private int childCount = 0;
    private CCTreeNode firstChild = null;
    private CCTreeNode nextSibling = null;
    private final JavaMethod method;
    private long selfContending;
    private long totalContending;
    private long selfOwner;
    private long totalOwner;

    /**
     * A root has no parent and uses CCTree.ROOT_METHOD as its method, with all times zero.
     */
    public static CCTreeNode newRoot() {
        return new CCTreeNode(null, CCTree.ROOT_METHOD, 0, 0, 0, 0);
    }

    private CCTreeNode(CCTreeNode parent, JavaMethod method, long selfContending, long totalContending, long selfOwner, long totalOwner) {
        assert method != null;
        this.parent = parent;
        this.method = method;
        this.selfContending = selfContending;
        this.totalContending = totalContending;
        this.selfOwner = selfOwner;
        this.totalOwner = totalOwner;
    }

    /**
     * Prepending makes insertion O(1), but children are iterated in reverse order of insertion.
     */
    private void addChild(CCTreeNode child) {
        assert child.parent == this && child.nextSibling == null;
        assert getChildFor(child.getMethod()) == null;
        child.nextSibling = this.firstChild;
        this.firstChild = child;
        ++this.childCount;
    }

    /**
     * Creates a zero-valued child when none exists for the method, so repeated calls with equal
     * methods return the same node.
     */
    CCTreeNode addOrGetChild(JavaMethod method) {
        assert method != null;
        CCTreeNode child = getChildFor(method);
        if (child == null) {
            child = new CCTreeNode(this, method, 0, 0, 0, 0);
            addChild(child);
        }
        return child;
    }

    /**
     * For a leaf sample the total equals the self value, e.g. (m, 5, 3) merges 5/5 contending and
     * 3/3 owner.
     */
    public CCTreeNode addOrMergeChild(JavaMethod method, long selfContending, long selfOwner) {
        return addOrMergeChild(method, selfContending, selfContending, selfOwner, selfOwner);
    }
    
    /**
     * Values add onto any existing child. Merging self 2, total 7 into a child holding 1 and 4
     * leaves self 3 and total 11.
     */
    public CCTreeNode addOrMergeChild(JavaMethod method, long selfContending, long totalContending, long selfOwner, long totalOwner) {
        assert selfContending >= 0;
        assert totalContending >= selfContending;
        assert selfOwner >= 0;
        assert totalOwner >= selfOwner;
        final CCTreeNode child = addOrGetChild(method);
        child.merge(selfContending, totalContending, selfOwner, totalOwner);
        return child;
    }

    public CCTreeNode getParent() {
        return parent;
    }

    /**
     * Linear scan of the sibling list; returns null when no child's method is deeply equal.
     */
    public CCTreeNode getChildFor(JavaMethod method) {
        CCTreeNode child = firstChild;
        while (child != null && !DeepEqualityChecker.areEqual(method, child.getMethod())) {
            child = child.nextSibling;
        }
        return child;
    }

    /**
     * Each iterator can unlink the last returned child, which getChildren callers can use to prune
     * the tree.
     */
    public Iterable<CCTreeNode> getChildren() {
        return new Iterable<CCTreeNode>() {
            @Override
            public Iterator<CCTreeNode> iterator() {
                return new Iterator<CCTreeNode>() {
                    private CCTreeNode previous = null;
                    private CCTreeNode current = null;
                    private CCTreeNode next = firstChild;

                    @Override
                    public boolean hasNext() {
                        return next != null;
                    }

                    @Override
                    public CCTreeNode next() {
                        // After a remove, current is null, so previous keeps pointing at the node
                        // before the removed one, and the next removal still links correctly.
                        if (current != null) {
                            previous = current;
                        }
                        current = next;
                        next = next.nextSibling;
                        return current;
                    }

                    @Override
                    public void remove() {
                        // Removing the head moves firstChild; otherwise the predecessor skips the
                        // removed node.
                        if (current == firstChild) {
                            firstChild = next;
                        } else {
                            previous.nextSibling = next;
                        }
                        current = null;
                        childCount -= 1;
                    }
                };
            }
        };
    }

    public int getChildCount() {
        return childCount;
    }

    public JavaMethod getMethod() {
        return method;
    }

    public long getSelfContending() {
        return selfContending;
    }

    public long getTotalContending() {
        return totalContending;
    }

    public long getSelfOwner() {
        return selfOwner;
    }

    public long getTotalOwner() {
        return totalOwner;
    }

    public void setSelfContending(long selfContending) {
        this.selfContending = selfContending;
    }

    public void setSelfOwner(long selfOwner) {
        this.selfOwner = selfOwner;
    }

    void merge(long selfContending, long totalContending, long selfOwner, long totalOwner) {
        this.selfContending += selfContending;
        this.totalContending += totalContending;
        this.selfOwner += selfOwner;
        this.totalOwner += totalOwner;
    }

    /**
     * Compute total of contention/owner time in this node (from its children).
     */
    public void computeTotal() {
        // Reads the children's stored totals without recomputing them, so those must already be
        // current.
        totalContending = selfContending;
        totalOwner = selfOwner;

        for (CCTreeNode child : getChildren()) {
            totalContending += child.totalContending;
            totalOwner += child.totalOwner;
        }
    }

    /**
     * Post-order: each child's totals are finished before being added in. With
     * deleteSelfsAfterComputation, self times are cleared only after they have been added into
     * this node's totals. For example, self 4 with children totalling 6 gives total 10 and then
     * self 0.
     */
    void computeTotalsRecursive(boolean deleteSelfsAfterComputation) {
        totalContending = selfContending;
        totalOwner = selfOwner;

        for (CCTreeNode child : getChildren()) {
            child.computeTotalsRecursive(deleteSelfsAfterComputation);
            totalContending += child.totalContending;
            totalOwner += child.totalOwner;
        }

        if (deleteSelfsAfterComputation) {
            selfContending = 0;
            selfOwner = 0;
        }
    }

    /**
     * Walks the list in iteration order, so access costs O(index); an out-of-range index returns
     * null.
     */
    public CCTreeNode getChildAt(int index) {
        int i = 0;
        for (CCTreeNode child : getChildren()) {
            if (i == index) {
                return child;
            }
            i++;
        }
        return null;
    }

    /**
     * equals is not overridden here, so the match is by identity; the result is -1 when the node
     * is not a direct child.
     */
    public int indexOfChild(CCTreeNode node) {
        int i = 0;
        for (CCTreeNode child : getChildren()) {
            if (child.equals(node)) {
                return i;
            }
            i++;
        }
        return -1;
    }

}
