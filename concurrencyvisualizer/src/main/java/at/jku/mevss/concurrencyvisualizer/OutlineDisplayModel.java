/*
 * Holds the root and the listener list that both outline models share, and answers the parts of
 * the Swing tree model and NetBeans row model that do not depend on the node type. Subclasses
 * supply the children and the column values. replaceRoot swaps the root and tells every registered
 * listener that the whole structure changed, so the outline rebuilds from the new root. Every
 * column reports OutlineTime as its class, and no cell can be edited.
 */
package at.jku.mevss.concurrencyvisualizer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.netbeans.swing.outline.RowModel;

/**
 * What the tree and row models of the outlines share: a root that can be replaced, its
 * listeners, and read-only columns of OutlineTime.
 */
public abstract class OutlineDisplayModel implements TreeModel, RowModel {
    private final List<TreeModelListener> listeners = new ArrayList<>();
    private Object root;

    protected OutlineDisplayModel(Object root) {
        this.root = root;
    }

    protected void replaceRoot(Object root) {
        this.root = root;
        TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
        // Iterates over a copy, so a listener that adds or removes listeners while it handles the
        // event does not break the loop with a ConcurrentModificationException.
        for (TreeModelListener l : new ArrayList<>(listeners)) {
            l.treeStructureChanged(event);
        }
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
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
}
