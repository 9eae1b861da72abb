package at.jku.mevss.concurrencyvisualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.mevss.concurrencyvisualizer.cct.CCTreeNode;
import at.jku.mevss.concurrencyvisualizer.cct.CCTreePanel;
import at.jku.mevss.concurrencyvisualizer.matrix.Matrix;
import at.jku.mevss.concurrencyvisualizer.matrix.MatrixPanel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.netbeans.swing.outline.Outline;

import stubs.TraceWriter;

/**
 * The CCT and Matrix tabs of a window opened on stubs/example.events, headless.
 */
class WindowTabsTest {
    private static MainViewTopComponent window;

    @BeforeAll
    static void open() throws Exception {
        Path trace = Files.createTempFile("example", ".trc");
        Files.write(trace, TraceWriter.write(new String(Files.readAllBytes(Paths.get("../stubs/example.events")), "UTF-8")));
        SwingUtilities.invokeAndWait(() -> window = new MainViewTopComponent(trace.toFile()));
        await(() -> window.getCachedContentions() != null);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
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
        long end = System.currentTimeMillis() + 20_000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, long[]> rootChildren(Outline outline) {
        Map<String, long[]> children = new HashMap<>();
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
        await(() -> rootChildren(outline).containsKey("run"));
        // entry methods as roots: every chain starts in run
        assertEquals(1, rootChildren(outline).size());
        assertEquals(1950, rootChildren(outline).get("run")[0]);
        assertEquals(1950, rootChildren(outline).get("run")[1]);
        assertEquals(3, (int) onEdt(() -> outline.getColumnCount()), "tree, total and self contending shown");

        onEdt(() -> {
            find(cct, ComboBox.class).setSelectedItem("Methods seen executing as roots");
            return null;
        });
        await(() -> rootChildren(outline).containsKey("park"));
        Map<String, long[]> executing = rootChildren(outline);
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
        assertCells(find(panel, Matrix.class).getModel(), 1000.0 / 1950, 950.0 / 1950);

        Matrix first = find(panel, Matrix.class);
        onEdt(() -> {
            ComboBox<?> evaluation = null;
            for (Component c : find(panel, ComboBox.class).getParent().getComponents()) {
                if (c instanceof ComboBox && ((ComboBox<?>) c).getItemCount() == 4) {
                    evaluation = (ComboBox<?>) c;
                }
            }
            evaluation.setSelectedItem("Column local with maximum element");
            return null;
        });
        await(() -> find(panel, Matrix.class) != first);
        assertCells(find(panel, Matrix.class).getModel(), 1.0, 1.0);
    }

    /** Checks the transfer/transfer and deposit/deposit cells; the others stay empty. */
    private static void assertCells(TableModel model, double transfer, double deposit) {
        assertEquals(2, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        for (int row = 0; row < 2; row++) {
            for (int col = 1; col < 3; col++) {
                boolean rowTransfer = ((String) model.getValueAt(row, 0)).contains("transfer");
                boolean colTransfer = model.getColumnName(col).contains("transfer");
                Object expected = rowTransfer != colTransfer ? null : rowTransfer ? transfer : deposit;
                assertEquals(expected, model.getValueAt(row, col), row + "," + col);
            }
        }
    }
}
