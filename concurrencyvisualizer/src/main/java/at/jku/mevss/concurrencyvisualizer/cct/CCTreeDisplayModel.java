/*
 * Shows a calling context tree in an outline: the nodes come straight from CCTreeNode's child
 * accessors, and each row carries four times. It starts on an empty root from CCTreeNode.newRoot.
 * setTree swaps in a computed tree through replaceRoot, which makes the outline rebuild.
 */
package at.jku.mevss.concurrencyvisualizer.cct;

import at.jku.mevss.concurrencyvisualizer.OutlineDisplayModel;
import at.jku.mevss.concurrencyvisualizer.OutlineTime;

import java.awt.Color;
import java.util.TooManyListenersException;

/**
 * Tree and row model of the calling context tree outline, with the columns Total contending, Self
 * contending, Total owner and Self owner, all drawn in one color.
 */
public class CCTreeDisplayModel extends OutlineDisplayModel {
    private static final String[] COLUMNS = {"Total contending", "Self contending", "Total owner", "Self owner"};

    private final Color color;

    public CCTreeDisplayModel(Color color) {
        super(CCTreeNode.newRoot());
        this.color = color;
    }

    public void setTree(CCTree tree) throws TooManyListenersException {
        replaceRoot(tree.getRoot());
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((CCTreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((CCTreeNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((CCTreeNode) parent).indexOfChild((CCTreeNode) child);
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        CCTreeNode n = (CCTreeNode) node;
        // The array order matches COLUMNS, so the column index picks the value; for example,
        // column 2 gives the node's total owner time. An index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        long[] values = {n.getTotalContending(), n.getSelfContending(), n.getTotalOwner(), n.getSelfOwner()};
        return new OutlineTime(values[column], color);
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }
}
