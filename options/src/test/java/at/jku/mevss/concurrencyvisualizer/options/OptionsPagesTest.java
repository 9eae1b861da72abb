/*
 * Drives each options page through its controller as the options dialog would and checks what ends
 * up in the module preferences. find walks the component tree to reach the fields by type, so the
 * tests rely on the order in which each panel holds its components.
 */
package at.jku.mevss.concurrencyvisualizer.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.concurrencyvisualizer.shared.Time;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Each page driven as the options dialog drives it: update (load), edits, isValid, applyChanges
 * (store).
 */
class OptionsPagesTest {
    /**
     * The module node that the panels read and write; the tests read stored values straight from
     * it.
     */
    private final Preferences prefs = NbPreferences.forModule(ClassNamesPanel.class);

    @BeforeEach
    void clear() throws Exception {
        // Clearing makes every page start from its defaults.
        prefs.clear();
    }

    /**
     * Depth first, each component before its children, in container order.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    @Test
    void classNamesPage() {
        OptionsPanelController controller = new ClassNamesOptionsPanelController();
        // getComponent creates the panel, and update then loads it.
        JComponent page = controller.getComponent(Lookup.EMPTY);
        controller.update();
        JTextArea condWait = find(page, JTextArea.class).get(0);
        List<JTextField> markers = find(page, JTextField.class);
        assertEquals(ClassNamesPanel.COND_WAIT_DEFAULT, condWait.getText());
        assertEquals("<", markers.get(0).getText());
        // Loading the text fired document events, but update cleared the flag after loading.
        assertFalse(controller.isChanged());

        condWait.setText("<app.Signal>");
        // Each setText is an edit reported through changed; the empty end marker makes the page
        // invalid.
        markers.get(1).setText("");
        assertTrue(controller.isChanged());
        assertFalse(controller.isValid(), "an empty marker");
        markers.get(1).setText("]");
        assertTrue(controller.isValid());
        controller.applyChanges();
        // applyChanges writes under the literal key strings.
        assertEquals("<app.Signal>", prefs.get("condWaitPref", null));
        assertEquals("]", prefs.get("endLiteralPatternMarkerPref", null));
    }

    @Test
    void durationFilterPage() {
        OptionsPanelController controller = new DurationFilterOptionsPanelController();
        JComponent page = controller.getComponent(Lookup.EMPTY);
        // Stored before update so that load selects the microsecond unit.
        prefs.put(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF, Time.Unit.MICROSEC.toString());
        controller.update();
        List<JCheckBox> boxes = find(page, JCheckBox.class);
        JCheckBox relative = boxes.get(0);
        JCheckBox absolute = boxes.get(1);
        List<JTextField> fields = find(page, JTextField.class);
        // In component order the relative field comes before the absolute one, and the check boxes
        // follow the same order.
        JTextField absoluteField = fields.get(1);
        JTextField relativeField = fields.get(0);
        assertEquals("1", absoluteField.getText());
        assertEquals("5", relativeField.getText());
        assertEquals(Time.Unit.MICROSEC, find(page, ComboBox.class).get(0).getSelectedItem());

        absoluteField.setText("-3");
        // A value is checked only while its filter's box is ticked.
        assertTrue(controller.isValid(), "an unchecked filter is not checked");
        absolute.doClick();
        assertFalse(controller.isValid());
        absoluteField.setText("abc");
        assertFalse(controller.isValid());
        absoluteField.setText("250");
        relative.doClick();
        // 101 is rejected as a percentage; 12 is accepted.
        relativeField.setText("101");
        assertFalse(controller.isValid());
        relativeField.setText("12");
        assertTrue(controller.isValid());
        assertTrue(controller.isChanged());
        controller.applyChanges();

        assertTrue(prefs.getBoolean(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_ENABLED_PREF, false));
        // The 12 typed is stored as the fraction 0.12.
        assertEquals(0.12, prefs.getDouble(DurationFilterPanel.RELATIVE_DURATION_FILTER_THRESHOLD_PREF, 0), 1e-9);
        // the window reads the threshold back in nanoseconds
        Time.Unit unit = Time.Unit.fromString(prefs.get(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF, null));
        long threshold = prefs.getLong(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF, 0);
        // 250 in microseconds gives 250,000 ns.
        assertEquals(250_000L, new Time(threshold, unit).getNanoTime());

        // the page opened again on the stored, enabled filters lets both thresholds be edited
        OptionsPanelController reopened = new DurationFilterOptionsPanelController();
        JComponent again = reopened.getComponent(Lookup.EMPTY);
        reopened.update();
        // Both filter boxes were ticked when stored, so both fields load as enabled.
        assertTrue(find(again, JTextField.class).get(0).isEnabled());
        assertTrue(find(again, JTextField.class).get(1).isEnabled());
    }

    @Test
    void methodBlacklistPage() {
        OptionsPanelController controller = new MethodBlacklistOptionsPanelController();
        JComponent page = controller.getComponent(Lookup.EMPTY);
        controller.update();
        JTextArea blacklist = find(page, JTextArea.class).get(0);
        assertEquals(MethodBlacklistPanel.METHOD_BLACKLIST_DEFAULT, blacklist.getText());
        blacklist.setText("app\\..*");
        assertTrue(controller.isChanged());
        assertTrue(controller.isValid());
        controller.applyChanges();
        // The text is stored as typed, backslash included.
        assertEquals("app\\..*", prefs.get(MethodBlacklistPanel.METHOD_BLACKLIST_PREF, null));
    }
}
