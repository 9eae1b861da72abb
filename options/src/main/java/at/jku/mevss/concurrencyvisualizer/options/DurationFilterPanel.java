/*
 * Swing options panel that edits two duration filters, an absolute threshold with a time unit and
 * a relative percentage threshold, kept in the module's NetBeans preferences. The constructor
 * wires listeners so that every check box, text or unit edit enables the paired widgets and
 * reports to the controller through changed(). load copies preferences into the widgets, valid
 * checks the enabled fields with their input verifiers, and store writes the widgets back. The
 * relative threshold is shown as a whole percent but stored as a fraction. store parses the text
 * fields directly, so it expects valid to have returned true first.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.concurrencyvisualizer.shared.Time;
import at.jku.concurrencyvisualizer.shared.Time.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public final class DurationFilterPanel extends JPanel {

    /**
     * Preference keys and defaults are public, and any code reading these preferences must use the
     * same defaults to agree with what load shows for a key never stored.
     */
    public static final String ABSOLUTE_DURATION_FILTER_ENABLED_PREF = "absoluteDurationFilterEnabledPref";
    public static final String RELATIVE_DURATION_FILTER_ENABLED_PREF = "relativeDurationFilterEnabledPref";

    public static final String ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF = "absoluteDurationFilterThresholdPref";
    public static final String RELATIVE_DURATION_FILTER_THRESHOLD_PREF = "relativeDurationFilterThresholdPref";

    public static final String ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF = "absoluteDurationFilterThresholdUnitPref";

    public static final boolean ABSOLUTE_DURATION_FILTER_ENABLED_DEFAULT = false;
    public static final boolean RELATIVE_DURATION_FILTER_ENABLED_DEFAULT = false;

    public static final long ABSOLUTE_DURATION_FILTER_THRESHOLD_DEFAULT = 1;
    /**
     * Kept as a fraction; load shows it as 100 * 0.05 = 5 in the relative text field.
     */
    public static final double RELATIVE_DURATION_FILTER_THRESHOLD_DEFAULT = 0.05; // 5%

    /**
     * Stored as the unit's string form, and load turns it back into a Unit with Unit.fromString.
     */
    public static final String ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_DEFAULT = Unit.MILLISEC.toString();

    /**
     * Receives changed() from every listener in this panel; it is the only way edits are reported.
     */
    private final DurationFilterOptionsPanelController controller;

    /**
     * One listener is shared by both text fields, so any insertion, removal or attribute change in
     * either document counts as a change.
     */
    private final DocumentListener documentListener = new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
            controller.changed();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            controller.changed();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            controller.changed();
        }

    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox checkBoxAbsolute;
    private JCheckBox checkBoxRelative;
    private ComboBox<Time.Unit> comboBoxTimeUnit;
    private JLabel labelRelativeUnitInfo;
    private JTextField textFieldAbsolute;
    private JTextField textFieldRelative;
    private JTextPane textPaneDurationFilterInfo;
    // End of variables declaration//GEN-END:variables

    DurationFilterPanel(DurationFilterOptionsPanelController controller) {
        this.controller = controller;

        initComponents();

        // The absolute text field and unit combo box are usable only while their check box is
        // selected, and toggling it is itself reported as a change.
        checkBoxAbsolute.addActionListener((ActionEvent event) -> {
            textFieldAbsolute.setEnabled(checkBoxAbsolute.isSelected());
            comboBoxTimeUnit.setEnabled(checkBoxAbsolute.isSelected());

            controller.changed();
        });

        // Same pairing for the relative filter: its text field and the percent label follow the
        // check box.
        checkBoxRelative.addActionListener((ActionEvent event) -> {
            textFieldRelative.setEnabled(checkBoxRelative.isSelected());
            labelRelativeUnitInfo.setEnabled(checkBoxRelative.isSelected());

            controller.changed();
        });

        // Accepts only text that parses as a long and is not negative, for example "15" passes
        // while "-1", "1.5" and an empty field fail; valid reuses this verifier.
        textFieldAbsolute.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input) {
                String text = ((JTextField) input).getText();
                try {
                    long duration = Long.parseLong(text);
                    return duration >= 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }

        });

        // Accepts whole numbers from 0 to 100 inclusive, for example "5" passes and later becomes
        // 0.05, while "101" or "5.5" fail.
        textFieldRelative.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input) {
                String text = ((JTextField) input).getText();
                try {
                    int percentage = Integer.parseInt(text);
                    return percentage >= 0 && percentage <= 100;
                } catch (NumberFormatException e) {
                    return false;
                }
            }

        });

        // Listeners are attached after initComponents has set the initial text, so that text is
        // not reported; text set later by load does fire these events.
        textFieldAbsolute.getDocument().addDocumentListener(documentListener);
        textFieldRelative.getDocument().addDocumentListener(documentListener);

        // The generated code creates an empty combo box, so every Unit constant is added here in
        // declaration order before the item listener is attached.
        Arrays.stream(Unit.values()).forEach((Unit unit) -> {
            comboBoxTimeUnit.addItem(unit);
        });

        comboBoxTimeUnit.addItemListener((ItemEvent event) -> {
            controller.changed();
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        textPaneDurationFilterInfo = new JTextPane();
        textFieldAbsolute = new JTextField();
        textFieldRelative = new JTextField();
        labelRelativeUnitInfo = new JLabel();
        comboBoxTimeUnit = new ComboBox();
        checkBoxRelative = new JCheckBox();
        checkBoxAbsolute = new JCheckBox();

        textPaneDurationFilterInfo.setEditable(false);
        textPaneDurationFilterInfo.setBorder(null);
        textPaneDurationFilterInfo.setText(NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.textPaneDurationFilterInfo.text")); // NOI18N
        textPaneDurationFilterInfo.setFocusable(false);
        textPaneDurationFilterInfo.setOpaque(false);

        textFieldAbsolute.setHorizontalAlignment(JTextField.TRAILING);
        textFieldAbsolute.setText(NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.textFieldAbsolute.text")); // NOI18N
        // Fields start disabled to match the unselected check boxes until load applies the stored
        // state.
        textFieldAbsolute.setEnabled(false);

        textFieldRelative.setHorizontalAlignment(JTextField.TRAILING);
        textFieldRelative.setText(NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.textFieldRelative.text")); // NOI18N
        textFieldRelative.setEnabled(false);

        Mnemonics.setLocalizedText(labelRelativeUnitInfo, NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.labelRelativeUnitInfo.text")); // NOI18N
        labelRelativeUnitInfo.setEnabled(false);

        comboBoxTimeUnit.setEnabled(false);

        Mnemonics.setLocalizedText(checkBoxRelative, NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.checkBoxRelative.text")); // NOI18N

        Mnemonics.setLocalizedText(checkBoxAbsolute, NbBundle.getMessage(DurationFilterPanel.class, "DurationFilterPanel.checkBoxAbsolute.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(textPaneDurationFilterInfo, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(checkBoxRelative)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(textFieldRelative, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(checkBoxAbsolute)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldAbsolute, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(labelRelativeUnitInfo)
                            .addComponent(comboBoxTimeUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 20, Short.MAX_VALUE)))
                )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(textPaneDurationFilterInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(checkBoxAbsolute)
                    .addComponent(textFieldAbsolute, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxTimeUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(checkBoxRelative)
                    .addComponent(textFieldRelative, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelRelativeUnitInfo))
                .addContainerGap(58, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each read falls back to the matching default constant when the key has never been stored.
     */
    void load() {
        checkBoxAbsolute.setSelected(NbPreferences.forModule(DurationFilterPanel.class).getBoolean(ABSOLUTE_DURATION_FILTER_ENABLED_PREF, ABSOLUTE_DURATION_FILTER_ENABLED_DEFAULT));
        checkBoxRelative.setSelected(NbPreferences.forModule(DurationFilterPanel.class).getBoolean(RELATIVE_DURATION_FILTER_ENABLED_PREF, RELATIVE_DURATION_FILTER_ENABLED_DEFAULT));
        // setSelected fires no action event, so the fields follow the check boxes here.
        textFieldAbsolute.setEnabled(checkBoxAbsolute.isSelected());
        comboBoxTimeUnit.setEnabled(checkBoxAbsolute.isSelected());
        textFieldRelative.setEnabled(checkBoxRelative.isSelected());
        labelRelativeUnitInfo.setEnabled(checkBoxRelative.isSelected());

        // The absolute threshold is shown as a plain long with no unit conversion; the unit lives
        // only in the combo box.
        textFieldAbsolute.setText(Long.toString(NbPreferences.forModule(DurationFilterPanel.class).getLong(ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF, ABSOLUTE_DURATION_FILTER_THRESHOLD_DEFAULT)));
        // Converts the stored fraction to a rounded whole percent, for example 0.05 gives 5 and
        // 0.123 gives 12, so precision finer than one percent is dropped.
        textFieldRelative.setText(Integer.toString((int) Math.round(100 * NbPreferences.forModule(DurationFilterPanel.class).getDouble(RELATIVE_DURATION_FILTER_THRESHOLD_PREF, RELATIVE_DURATION_FILTER_THRESHOLD_DEFAULT))));
        // The stored unit string is mapped back to a Unit so the combo box can select the matching
        // item it holds.
        comboBoxTimeUnit.setSelectedItem(Unit.fromString(NbPreferences.forModule(DurationFilterPanel.class).get(ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF, ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_DEFAULT)));
    }

    /**
     * Both enable flags are always written, but each threshold is written only while its filter is
     * selected, so a disabled filter keeps its previously stored threshold and unit.
     */
    void store() {
        NbPreferences.forModule(DurationFilterPanel.class).putBoolean(ABSOLUTE_DURATION_FILTER_ENABLED_PREF, checkBoxAbsolute.isSelected());
        NbPreferences.forModule(DurationFilterPanel.class).putBoolean(RELATIVE_DURATION_FILTER_ENABLED_PREF, checkBoxRelative.isSelected());

        if (checkBoxAbsolute.isSelected()) {
            // Long.parseLong throws NumberFormatException on text the verifier would reject, which
            // is why valid must pass before store is called.
            NbPreferences.forModule(DurationFilterPanel.class).putLong(ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF, Long.parseLong(textFieldAbsolute.getText()));
            NbPreferences.forModule(DurationFilterPanel.class).put(ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF, ((Unit) comboBoxTimeUnit.getSelectedItem()).toString());
        }

        if (checkBoxRelative.isSelected()) {
            // Dividing by 100.0 keeps the result a double; "5" becomes 0.05, whereas integer
            // division would give 0.
            NbPreferences.forModule(DurationFilterPanel.class).putDouble(RELATIVE_DURATION_FILTER_THRESHOLD_PREF, Integer.parseInt(textFieldRelative.getText()) / 100.0);
        }
    }

    /**
     * Each filter passes when its check box is clear or its verifier accepts the text, so a
     * disabled field is ignored; for example, an unchecked absolute filter holding "abc" with a
     * checked relative filter holding "20" is still valid.
     */
    boolean valid() {
        return (checkBoxAbsolute.isSelected() && textFieldAbsolute.getInputVerifier().verify(textFieldAbsolute)
                || !checkBoxAbsolute.isSelected())
                && (checkBoxRelative.isSelected() && textFieldRelative.getInputVerifier().verify(textFieldRelative)
                || !checkBoxRelative.isSelected());
    }

}
