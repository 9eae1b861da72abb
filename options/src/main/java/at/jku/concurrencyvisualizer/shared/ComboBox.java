package at.jku.concurrencyvisualizer.shared;

import javax.swing.JComboBox;

/**
 * The combo box of the visualizer's forms.
 */
public class ComboBox<E> extends JComboBox<E> {
}
