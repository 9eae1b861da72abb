/*
 * Opens the main window on a trace built from the example events and drives its tabs the way a
 * user would. It checks the calling context tree, the contention matrix and the drill-down
 * selection, and how failures and cancelled reparses leave the window. All Swing access goes
 * through onEdt, which runs a call on the event dispatch thread and rethrows its exception on the
 * test thread. Background work is awaited by polling a condition every 20 ms for at most 20
 * seconds. The tests share one window; the failure and reparse tests open their own.
 */
package at.jku.mevss.concurrencyvisualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.mevss.concurrencyvisualizer.cct.CCTreeNode;
import at.jku.mevss.concurrencyvisualizer.cct.CCTreePanel;
import at.jku.mevss.concurrencyvisualizer.drilldownoutline.DrillDownOutlinePanel;
import at.jku.mevss.concurrencyvisualizer.matrix.Matrix;
import at.jku.mevss.concurrencyvisualizer.matrix.MatrixPanel;
import at.jku.mevss.concurrencyvisualizer.options.ClassNamesPanel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.netbeans.swing.outline.Outline;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;

import stubs.TraceWriter;

/**
 * The tabs of windows opened on stubs/example.events, headless.
 */
class WindowTabsTest {
    /**
     * Preferences of the module holding ClassNamesPanel; the reparse test changes condWaitPref
     * here and removes it in its finally block.
     */
    private static final Preferences prefs = NbPreferences.forModule(ClassNamesPanel.class);
    /**
     * The one status bar found by lookup; the tests look in it for progress bars to tell whether a
     * worker is still running.
     */
    private static final StatusBar statusBar = Lookup.getDefault().lookup(StatusBar.class);
    private static String events;
    private static Path trace;
    private static MainViewTopComponent window;

    @BeforeAll
    static void open() throws Exception {
        events = new String(Files.readAllBytes(Paths.get("../stubs/example.events")), "UTF-8");
        trace = Files.createTempFile("example", ".trc");
        Files.write(trace, TraceWriter.write(events));
        window = open(trace);
    }

    private static MainViewTopComponent open(Path trace) throws Exception {
        MainViewTopComponent opened = onEdt(() -> new MainViewTopComponent(trace.toFile()));
        // The window analyses the trace in the background; it counts as ready once its cached
        // contentions exist.
        await(() -> opened.getCachedContentions() != null);
        return opened;
    }

    /** Waits until no worker shows its progress bar; the first call lets a just started one add it. */
    private static void awaitWorkers() throws Exception {
        onEdt(() -> null);
        await(() -> find(statusBar, JProgressBar.class) == null);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // A Runnable cannot throw the checked exceptions a Callable may, so they are caught inside
        // and rethrown on the calling thread unchanged.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds; each check runs on the event dispatch thread, and failed
        // checks are spaced 20 ms apart.
        long end = System.currentTimeMillis() + 20_000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    private static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /**
     * Depth-first search in component order; it tests each child before descending into it and
     * returns the first match, or null when nothing matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, long[]> rootChildren(Outline outline) {
        Map<String, long[]> children = new HashMap<>();
        // Maps each top-level method name to its total contending and total owner time; methods
        // with the same name collapse into one entry.
        for (CCTreeNode n : ((CCTreeNode) outline.getOutlineModel().getRoot()).getChildren()) {
            children.put(n.getMethod().name(), new long[]{n.getTotalContending(), n.getTotalOwner()});
        }
        return children;
    }

    @Test
    void cctTabShowsBothDisplayModes() throws Exception {
        CCTreePanel cct = onEdt(() -> find(window, CCTreePanel.class));
        Outline outline = onEdt(() -> find(cct, Outline.class));
        onEdt(() -> {
            cct.computeCCTree();
            return null;
        });
        // Computing the tree runs in the background, so the test polls until the new roots appear.
        await(() -> rootChildren(outline).containsKey("run"));
        // entry methods as roots: every chain starts in run
        assertEquals(1, rootChildren(outline).size());
        // Both sides carry all 1950 ns of the example, since every chain starts in run.
        assertEquals(1950, rootChildren(outline).get("run")[0]);
        assertEquals(1950, rootChildren(outline).get("run")[1]);
        assertEquals(3, (int) onEdt(() -> outline.getColumnCount()), "tree, total and self contending shown");

        onEdt(() -> {
            // Switching the root mode recomputes the tree; park was not a root in the first mode,
            // so its presence shows that the new tree is in place.
            find(cct, ComboBox.class).setSelectedItem("Methods seen executing as roots");
            return null;
        });
        await(() -> rootChildren(outline).containsKey("park"));
        Map<String, long[]> executing = rootChildren(outline);
        // park contends for 1000 ns and unlock owns the same 1000 ns; deposit is both the
        // contending and the owning method of the 950 ns of monitor time.
        assertEquals(1000, executing.get("park")[0]);
        assertEquals(1000, executing.get("unlock")[1]);
        assertEquals(950, executing.get("deposit")[0]);
        assertEquals(950, executing.get("deposit")[1]);
    }

    @Test
    void matrixTabShowsContendingAgainstOwnerMethods() throws Exception {
        MatrixPanel panel = onEdt(() -> find(window, MatrixPanel.class));
        onEdt(() -> {
            panel.computeMatrix();
            return null;
        });
        await(() -> find(panel, Matrix.class) != null);
        // Default evaluation: each cell's time over the 1950 ns total, so about 0.513 for transfer
        // and 0.487 for deposit.
        assertCells(find(panel, Matrix.class).getModel(), 1000.0 / 1950, 950.0 / 1950);

        Matrix first = find(panel, Matrix.class);
        onEdt(() -> {
            ComboBox<?> evaluation = null;
            for (Component c : find(panel, ComboBox.class).getParent().getComponents()) {
                // The evaluation chooser is picked out from its sibling combo boxes as the one
                // with four items.
                if (c instanceof ComboBox && ((ComboBox<?>) c).getItemCount() == 4) {
                    evaluation = (ComboBox<?>) c;
                }
            }
            evaluation.setSelectedItem("Column local with maximum element");
            return null;
        });
        // A new evaluation replaces the Matrix component, so the test waits until the one it finds
        // differs from the first.
        await(() -> find(panel, Matrix.class) != first);
        // With each column scaled by its largest cell, the one filled cell of each column becomes
        // 1.0.
        assertCells(find(panel, Matrix.class).getModel(), 1.0, 1.0);
    }

    /** Checks the transfer/transfer and deposit/deposit cells; the others stay empty. */
    private static void assertCells(TableModel model, double transfer, double deposit) {
        // Column 0 holds the row labels, and columns 1 and 2 hold the values.
        assertEquals(2, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        for (int row = 0; row < 2; row++) {
            for (int col = 1; col < 3; col++) {
                boolean rowTransfer = ((String) model.getValueAt(row, 0)).contains("transfer");
                boolean colTransfer = model.getColumnName(col).contains("transfer");
                // Rows and columns are matched by whether their label names transfer, so their
                // order in the model does not matter.
                Object expected = rowTransfer != colTransfer ? null : rowTransfer ? transfer : deposit;
                assertEquals(expected, model.getValueAt(row, col), row + "," + col);
            }
        }
    }

    @Test
    void failedAnalysisEnablesNoTabs() throws Exception {
        // a trace cut off inside a buffer, so reading it fails
        Path cut = Files.createTempFile("cut", ".trc");
        Files.write(cut, Arrays.copyOf(Files.readAllBytes(trace), 40));
        MainViewTopComponent failed = onEdt(() -> new MainViewTopComponent(cut.toFile()));
        awaitWorkers();
        // Tab 1 must stay disabled when the analysis fails; awaitWorkers first makes sure that the
        // failed worker has finished.
        assertFalse(onEdt(() -> find(failed, JTabbedPane.class).isEnabledAt(1)));
    }

    @Test
    void failedTreeBuildRemovesItsProgressBar() throws Exception {
        MainViewTopComponent broken = open(trace);
        // a contention without sites makes the tree build fail; its bar must go all the same
        broken.getCachedContentions().add(new Contention(Group.Locks, null, null, null, null, null, 1));
        onEdt(() -> {
            find(broken, CCTreePanel.class).computeCCTree();
            return null;
        });
        // Passes only if the progress bar disappears within the 20-second limit of await.
        awaitWorkers();
    }

    @Test
    void selectionFollowedAfterTheDurationColumnIsMovedFirst() throws Exception {
        DrillDownOutlinePanel panel = onEdt(() -> find(window, DrillDownOutlinePanel.class));
        onEdt(() -> {
            // Moving Duration to the front makes view and model column indices differ; selecting
            // row 1 must still put the Monitors group into the panel's lookup.
            panel.getOutline().getColumnModel().moveColumn(1, 0);
            panel.getOutline().setRowSelectionInterval(1, 1);
            return null;
        });
        assertEquals(Group.Monitors, panel.getLookup().lookup(Group.class));
    }

    @Test
    void condWaitChangeSurvivesACancelledReparse() throws Exception {
        StringBuilder big = new StringBuilder(events);
        // Appends 200000 short park pairs, alternating between two threads, so that the reparse
        // runs long enough to be cancelled partway through.
        for (int i = 0; i < 200_000; i++) {
            String thread = i % 2 == 0 ? "1 " : "4 ";
            big.append(thread).append(10_000 + 2 * i).append(" ThreadParkBegin 0x7f10 1 100\n")
                    .append(thread).append(10_001 + 2 * i).append(" ThreadParkEnd\n");
        }
        Path bigTrace = Files.createTempFile("big", ".trc");
        Files.write(bigTrace, TraceWriter.write(big.toString()));
        MainViewTopComponent reparsed = open(bigTrace);
        int before = reparsed.getCachedContentions().size();
        JCheckBox monitors = onEdt(() -> find(reparsed, JCheckBox.class, box -> "Monitors".equals(box.getText())));
        CountDownLatch heard = new CountDownLatch(1);
        // Preference listeners are notified on another thread; the latch lets the test go on only
        // after the change has been delivered.
        prefs.addPreferenceChangeListener(event -> heard.countDown());
        // a pattern that matches no class: the cond wait in the example becomes a contention
        prefs.put("condWaitPref", "<none.Such>");
        try {
            heard.await();
            boolean[] clicked = {false};
            onEdt(() -> {
                // Toggling the Monitors group starts a reparse with the new pattern.
                monitors.doClick();
                return null;
            });
            // once the reparse is under way, a second group change cancels it
            onEdt(() -> {
                JProgressBar bar = find(statusBar, JProgressBar.class);
                // Clicks again the first time the bar moves past zero, which cancels the running
                // reparse and starts another; the flag stops it from clicking twice.
                bar.addChangeListener(change -> {
                    if (!clicked[0] && bar.getValue() > 0) {
                        clicked[0] = true;
                        monitors.doClick();
                    }
                });
                return null;
            });
            await(() -> clicked[0]);
            awaitWorkers();
            // Monitors is back in its starting state after two clicks, so the only new contention
            // is the cond wait that the pattern no longer excludes.
            assertEquals(before + 1, reparsed.getCachedContentions().size());
        } finally {
            // Removes the pattern even when an assertion fails, so that it does not outlive this
            // test.
            prefs.remove("condWaitPref");
        }
    }
}
