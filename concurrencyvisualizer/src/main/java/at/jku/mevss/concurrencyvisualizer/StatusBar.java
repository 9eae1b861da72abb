package at.jku.mevss.concurrencyvisualizer;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * The items the active window shows in the main window's status line. One instance serves both as
 * the status line element and as the StatusBar that the windows look up.
 */
@ServiceProviders({
    @ServiceProvider(service = StatusBar.class),
    @ServiceProvider(service = StatusLineElementProvider.class)
})
public class StatusBar extends JPanel implements StatusLineElementProvider {

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 10, 0));
    }

    @Override
    public Component getStatusLineElement() {
        return this;
    }

    public void clear() {
        removeAll();
        refresh();
    }

    public void addItem(Component item) {
        add(item);
        refresh();
    }

    public void addItem(int index, Component item) {
        add(item, index);
        refresh();
    }

    public void removeItem(Component item) {
        remove(item);
        refresh();
    }

    private void refresh() {
        revalidate();
        repaint();
    }
}
