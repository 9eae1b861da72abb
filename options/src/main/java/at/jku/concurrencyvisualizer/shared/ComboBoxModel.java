package at.jku.concurrencyvisualizer.shared;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model of the items of a list, in its order; the first item is selected.
 */
public class ComboBoxModel<E> extends DefaultComboBoxModel<E> {
    public ComboBoxModel(List<E> items) {
        super(new Vector<>(items));
    }
}
