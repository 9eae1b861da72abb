/*
 * Edits three module preferences: the condition class patterns and the two literal markers. The
 * constructor builds the components and then registers one listener on all three documents, which
 * reports every insert, removal or attribute change to the controller through changed. load copies
 * the stored values into the fields, or the defaults where none are set. store writes the fields
 * back, and valid rejects an empty marker.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Options page holding the class names of condition objects, one pattern per line. A park on an
 * object of such a class waits for a signal, not for a lock. A line between the literal markers
 * is matched literally, any other line is a regular expression. Each edit notifies the controller.
 */
public final class ClassNamesPanel extends JPanel {

    /**
     * Preference keys; changing one leaves values saved under the old key unread.
     */
    public static final String COND_WAIT_PREF = "condWaitPref";
    public static final String START_LITERAL_PATTERN_MARKER_PREF = "startLiteralPatternMarkerPref";
    public static final String END_LITERAL_PATTERN_MARKER_PREF = "endLiteralPatternMarkerPref";

    /**
     * The two condition object classes, each wrapped in the default markers so that they match
     * literally, joined by the platform line separator.
     */
    public static final String COND_WAIT_DEFAULT = "<java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject>" + System.lineSeparator()
            + "<java.util.concurrent.locks.AbstractQueuedLongSynchronizer$ConditionObject>";
    public static final String START_LITERAL_PATTERN_MARKER_DEFAULT = "<";
    public static final String END_LITERAL_PATTERN_MARKER_DEFAULT = ">";

    /**
     * The listener reads this only when an event fires, not when it is created, so the field
     * initializer below may refer to it.
     */
    private final ClassNamesOptionsPanelController controller;

    /**
     * One listener shared by all three documents; every kind of document change counts as an edit.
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

    private JLabel labelEndMarker;
    private JLabel labelStartMarker;
    private JScrollPane scrollPaneCondWait;
    private JTextArea textAreaCondWait;
    private JTextField textFieldEndMarker;
    private JTextField textFieldStartMarker;
    private JTextPane textPaneInfo;

    /**
     * The controller creates the panel through the constructor reference it hands to its base
     * class, passing itself.
     */
    ClassNamesPanel(ClassNamesOptionsPanelController controller) {
        this.controller = controller;

        initComponents();

        // Listeners are attached before any load, so the text that load sets also reaches changed;
        // the controller clears its flag after loading.
        textAreaCondWait.getDocument().addDocumentListener(documentListener);
        textFieldStartMarker.getDocument().addDocumentListener(documentListener);
        textFieldEndMarker.getDocument().addDocumentListener(documentListener);
    }

    /**
     * Lays out an info text on top, the pattern area that takes the spare height, and a row
     * holding both markers.
     */
    private void initComponents() {

        textPaneInfo = new JTextPane();
        scrollPaneCondWait = new JScrollPane();
        textAreaCondWait = new JTextArea();
        labelStartMarker = new JLabel();
        textFieldStartMarker = new JTextField();
        labelEndMarker = new JLabel();
        textFieldEndMarker = new JTextField();

        textPaneInfo.setEditable(false);
        textPaneInfo.setBorder(null);
        // The info text comes from the package bundle; it is read-only, borderless, unfocusable
        // and transparent, so it shows like a label.
        textPaneInfo.setText(NbBundle.getMessage(ClassNamesPanel.class, "ClassNamesPanel.textPaneInfo.text")); // NOI18N
        textPaneInfo.setFocusable(false);
        textPaneInfo.setOpaque(false);

        textAreaCondWait.setColumns(20);
        textAreaCondWait.setRows(5);
        scrollPaneCondWait.setViewportView(textAreaCondWait);

        Mnemonics.setLocalizedText(labelStartMarker, NbBundle.getMessage(ClassNamesPanel.class, "ClassNamesPanel.labelStartMarker.text")); // NOI18N
        Mnemonics.setLocalizedText(labelEndMarker, NbBundle.getMessage(ClassNamesPanel.class, "ClassNamesPanel.labelEndMarker.text")); // NOI18N
        // Links each label to its field, so the label's mnemonic moves focus to the field.
        labelStartMarker.setLabelFor(textFieldStartMarker);
        labelEndMarker.setLabelFor(textFieldEndMarker);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally the info pane and the pattern area stretch to the full width, while each
        // marker field stays 40 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneCondWait, GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)
                    .addComponent(textPaneInfo, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelStartMarker)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldStartMarker, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(labelEndMarker)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldEndMarker, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically only the pattern area grows, from a preferred 157 pixels; the marker row is
        // aligned on the text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(textPaneInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneCondWait, GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelStartMarker)
                    .addComponent(textFieldStartMarker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelEndMarker)
                    .addComponent(textFieldEndMarker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }

    /**
     * Unset values fall back to the defaults, so a fresh profile shows the two condition classes
     * and the markers < and >.
     */
    void load() {
        textAreaCondWait.setText(NbPreferences.forModule(ClassNamesPanel.class).get(COND_WAIT_PREF, COND_WAIT_DEFAULT));
        textFieldStartMarker.setText(NbPreferences.forModule(ClassNamesPanel.class).get(START_LITERAL_PATTERN_MARKER_PREF, START_LITERAL_PATTERN_MARKER_DEFAULT));
        textFieldEndMarker.setText(NbPreferences.forModule(ClassNamesPanel.class).get(END_LITERAL_PATTERN_MARKER_PREF, END_LITERAL_PATTERN_MARKER_DEFAULT));
    }

    /**
     * Writes the three fields exactly as typed, without trimming them or checking them.
     */
    void store() {
        NbPreferences.forModule(ClassNamesPanel.class).put(START_LITERAL_PATTERN_MARKER_PREF, textFieldStartMarker.getText());
        NbPreferences.forModule(ClassNamesPanel.class).put(END_LITERAL_PATTERN_MARKER_PREF, textFieldEndMarker.getText());
        NbPreferences.forModule(ClassNamesPanel.class).put(COND_WAIT_PREF, textAreaCondWait.getText());
    }

    /**
     * An empty literal marker would make every line literal, so both markers must hold text.
     */
    boolean valid() {
        // Only the markers are checked; the pattern lines are stored without being parsed.
        return !textFieldStartMarker.getText().isEmpty() && !textFieldEndMarker.getText().isEmpty();
    }

}
