/*
 * The panel behind each Visualizer page is created on first use, with this controller passed in so
 * that the panel can report edits. update loads the page and applyChanges stores it, and both
 * clear the changed flag. changed sets the flag and fires PROP_CHANGED once until the next clear,
 * then always fires PROP_VALID so that the dialog asks isValid again.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * What the three pages of the Visualizer options category share: the options dialog loads the
 * page on update, stores it on applyChanges, asks it whether it is valid, and is told of each
 * edit through changed.
 */
abstract class VisualizerOptionsPanelController<C extends VisualizerOptionsPanelController<C, P>, P extends JComponent> extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final Function<C, P> createPanel;
    private final Consumer<P> load;
    private final Consumer<P> store;
    private final Predicate<P> valid;
    private P panel;
    private boolean changed;

    VisualizerOptionsPanelController(Function<C, P> createPanel, Consumer<P> load, Consumer<P> store, Predicate<P> valid) {
        this.createPanel = createPanel;
        this.load = load;
        this.store = store;
        this.valid = valid;
    }

    /**
     * The cast holds because each subclass names itself as C.
     */
    @SuppressWarnings("unchecked")
    private P getPanel() {
        if (panel == null) {
            panel = createPanel.apply((C) this);
        }
        return panel;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void update() {
        load.accept(getPanel());
        // Cleared after load, because text loaded into a page can reach changed through the page's
        // listeners.
        changed = false;
    }

    @Override
    public void applyChanges() {
        store.accept(getPanel());
        changed = false;
    }

    @Override
    public void cancel() {
        // nothing is stored until applyChanges
    }

    @Override
    public boolean isValid() {
        return valid.test(getPanel());
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    void changed() {
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        // Old and new values are null, and PropertyChangeSupport fires whenever either value is
        // null, so every edit reaches the listeners.
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
