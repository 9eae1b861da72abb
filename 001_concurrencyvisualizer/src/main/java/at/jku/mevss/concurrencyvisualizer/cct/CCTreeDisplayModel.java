package at.jku.mevss.concurrencyvisualizer.cct;

import at.jku.mevss.concurrencyvisualizer.OutlineTime;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.netbeans.swing.outline.RowModel;

/**
 * Tree and row model of the calling context tree outline, with the columns Total contending, Self
 * contending, Total owner and Self owner, all drawn in one color.
 */
public class CCTreeDisplayModel implements TreeModel, RowModel {
    private static final String[] COLUMNS = {"Total contending", "Self contending", "Total owner", "Self owner"};

    private final Color color;
    private final List<TreeModelListener> listeners = new ArrayList<>();
    private CCTreeNode root = CCTreeNode.newRoot();

    public CCTreeDisplayModel(Color color) {
        this.color = color;
    }

    public void setTree(CCTree tree) throws TooManyListenersException {
        root = tree.getRoot();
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
        return ((CCTreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((CCTreeNode) parent).getChildCount();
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
        return ((CCTreeNode) parent).indexOfChild((CCTreeNode) child);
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
        return COLUMNS.length;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        CCTreeNode n = (CCTreeNode) node;
        long[] values = {n.getTotalContending(), n.getSelfContending(), n.getTotalOwner(), n.getSelfOwner()};
        return new OutlineTime(values[column], color);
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
        return COLUMNS[column];
    }
}
