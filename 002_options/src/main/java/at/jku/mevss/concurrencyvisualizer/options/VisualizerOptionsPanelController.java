package at.jku.mevss.concurrencyvisualizer.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;

/**
 * What the three pages of the Visualizer options category share: the options dialog loads the
 * page on update, stores it on applyChanges, asks it whether it is valid, and is told of each
 * edit through changed.
 */
abstract class VisualizerOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean changed;

    abstract void load();

    abstract void store();

    abstract boolean valid();

    @Override
    public void update() {
        load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        store();
        changed = false;
    }

    @Override
    public void cancel() {
        // nothing is stored until applyChanges
    }

    @Override
    public boolean isValid() {
        return valid();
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
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
