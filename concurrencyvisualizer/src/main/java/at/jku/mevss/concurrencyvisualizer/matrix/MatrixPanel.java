/*
 * Shows a contention matrix whose columns and rows are two drill-down levels chosen in combo
 * boxes, where each cell holds a share of contention time under one of four normalisations. Any
 * change to the three combo boxes calls computeMatrix, which reads the cached contentions and
 * group selection from the parent component, cancels a still-running MatrixWorker and starts a new
 * one. The worker replays the contentions into a two-level column aggregator and a one-level row
 * aggregator off the event thread and builds the cell array. Its done() installs the resulting
 * Matrix with the current slider and grid settings. setParentComponent must be called first, or
 * computeMatrix does nothing.
 */
package at.jku.mevss.concurrencyvisualizer.matrix;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.concurrencyvisualizer.shared.ComboBoxModel;
import at.jku.mevss.concurrencyvisualizer.DrillDown;
import at.jku.mevss.concurrencyvisualizer.MainViewTopComponent;
import at.jku.mevss.concurrencyvisualizer.StatusBar;
import at.jku.mevss.concurrencyvisualizer.drilldownoutline.Visitor;
import at.jku.mevss.concurrencyvisualizer.util.DeepEqualityChecker;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.processing.statistics.aggregator.Aggregator;
import sun.evtracing.processing.statistics.aggregator.ContentionCacher;
import sun.evtracing.processing.statistics.aggregator.GroupContentionFilter;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;

public class MatrixPanel extends JPanel {
	
	/**
	 * Both header sizes go to every Matrix built; the column header viewport below is also forced
	 * to COL_HEADER_HEIGHT so the two agree.
	 */
	private static final int COL_HEADER_HEIGHT = 100;
	private static final int ROW_HEADER_WIDTH = 100;
	/**
	 * These four strings are both the combo box entries and the values computeMatrix compares the
	 * selection against, so they must stay distinct.
	 */
	private static final String MATRIX_EVAL_GLOBAL_TOTAL = "Global with total duration";
	private static final String MATRIX_EVAL_GLOBAL_MAX_ELEMENT = "Global with maximum element";
	private static final String MATRIX_EVAL_COLUMN_TOTAL = "Column local with total duration";
	private static final String MATRIX_EVAL_COLUMN_MAX_ELEMENT = "Column local with maximum element";
	private final StatusBar statusBar;
	private final JProgressBar statusBarProgressBarMatrix = new JProgressBar();
	/**
	 * Mirrors the SwingWorker "progress" property (0 to 100, set by the worker's setProgress) into
	 * the status bar progress bar.
	 */
	private final PropertyChangeListener progressListener = event -> {
		if ("progress".equals(event.getPropertyName())) {
			statusBarProgressBarMatrix.setValue((Integer)event.getNewValue());
		}
	};

	/**
	 * Matrix currently shown, or null until the first worker succeeds; the slider, wheel and grid
	 * handlers do nothing while it is null.
	 */
	private Matrix matrix = null;
	/**
	 * Most recently started worker; computeMatrix cancels it if it has not finished.
	 */
	private MatrixWorker worker = null;
	private MainViewTopComponent main = null;
	private JCheckBox checkBoxShowGrid;
	private ComboBox<DrillDown> comboBoxColumns;
	private ComboBox<String> comboBoxMatrixEval;
	private ComboBox<DrillDown> comboBoxRows;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane scrollPaneMatrix;
	private JSlider sliderColumnSize;
	private JSlider sliderRowSize;

	public MatrixPanel() {
		// Set before initComponents so the sliders created there do not paint their value.
		UIManager.put("Slider.paintValue", false);
		initComponents();
		// The progress bar is added to this status bar for each computation and removed again in
		// the worker's done().
		statusBar = Lookup.getDefault().lookup(StatusBar.class);
		statusBarProgressBarMatrix.setStringPainted(true);

		// Slider changes resize the current matrix in place; no recomputation is needed.
		sliderColumnSize.addChangeListener(event -> {
			if (matrix != null) {
				matrix.setColumnWidth(sliderColumnSize.getValue());
			}
		});
		sliderRowSize.addChangeListener(event -> {
			if (matrix != null) {
				matrix.setRowHeight(sliderRowSize.getValue());
			}
		});

		// NONE is left out so both axes always name a real drill-down level.
		for (DrillDown d : DrillDown.values()) {
			if (d != DrillDown.NONE) {
				comboBoxColumns.addItem(d);
				comboBoxRows.addItem(d);
			}
		}
		// Defaults are selected before the action listeners are attached below, so setting up the
		// panel starts no computation.
		comboBoxColumns.setSelectedItem(DrillDown.CONTENDING_METHOD);
		comboBoxRows.setSelectedItem(DrillDown.OWNER_METHOD);
		
		comboBoxMatrixEval.setModel(new ComboBoxModel<String>(Arrays.asList(
			MATRIX_EVAL_GLOBAL_TOTAL, MATRIX_EVAL_GLOBAL_MAX_ELEMENT,
			MATRIX_EVAL_COLUMN_TOTAL, MATRIX_EVAL_COLUMN_MAX_ELEMENT)));

		comboBoxColumns.addActionListener(event -> computeMatrix());
		comboBoxRows.addActionListener(event -> computeMatrix());
		comboBoxMatrixEval.addActionListener(event -> computeMatrix());

		// Overrides only the height of the column header's preferred size, keeping the width the
		// header content asks for.
		scrollPaneMatrix.setColumnHeader(new JViewport() {
			@Override public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.height = COL_HEADER_HEIGHT;
				return d;
			}
		});

		// Ctrl plus wheel zooms both axes by the wheel rotation, e.g. one notch back (-1) shrinks
		// 25 to 24; the slider clamps the value to its range, and its change listener then resizes
		// the matrix.
		scrollPaneMatrix.addMouseWheelListener(wheelEvent -> {
			if (matrix != null && wheelEvent.isControlDown()) {
				sliderColumnSize.setValue(sliderColumnSize.getValue() +
						wheelEvent.getWheelRotation());
				sliderRowSize.setValue(sliderRowSize.getValue() +
						wheelEvent.getWheelRotation());
			}
		});

	}

	/**
	 * Supplies the cached contentions, group selection and aggregator factory used by
	 * computeMatrix and the worker.
	 */
	public void setParentComponent(MainViewTopComponent main) {
		this.main = main;
	}


	public void computeMatrix() {
		// With no parent or no cached contentions there is nothing to aggregate, so the current
		// view and status bar stay as they are.
		if (main == null || main.getCachedContentions() == null) {
			return;
		}
		// The old worker is cancelled and detached before the new one is created, so only one
		// worker drives the progress bar. Its done() runs within cancel and removes the bar, which
		// is therefore added only after.
		if (worker != null && !worker.isDone()) {
			worker.cancel(true);
			worker.removePropertyChangeListener(progressListener);
		}
		statusBar.addItem(0, statusBarProgressBarMatrix);
		DrillDown colDrillDown = (DrillDown)comboBoxColumns.getSelectedItem();
		DrillDown rowDrillDown = (DrillDown)comboBoxRows.getSelectedItem();
		List<Contention> cachedContentions = main.getCachedContentions();
		EnumSet<Group> selectedGroups = main.getCurrentGroupSelection();
		// Exactly one of these flags is true when one of the four entries is selected; the worker
		// checks the cells in this order.
		boolean evalGlobalTotal = MATRIX_EVAL_GLOBAL_TOTAL.equals(comboBoxMatrixEval.getSelectedItem());
		boolean evalGlobalMax = MATRIX_EVAL_GLOBAL_MAX_ELEMENT.equals(comboBoxMatrixEval.getSelectedItem());
		boolean evalColTotal = MATRIX_EVAL_COLUMN_TOTAL.equals(comboBoxMatrixEval.getSelectedItem());
		boolean evalColMax = MATRIX_EVAL_COLUMN_MAX_ELEMENT.equals(comboBoxMatrixEval.getSelectedItem());
		// The group set is cloned so the worker keeps the selection as it was at this call even if
		// the parent's set changes while it runs.
		worker = new MatrixWorker(
			colDrillDown, rowDrillDown, cachedContentions, selectedGroups.clone(),
			evalGlobalTotal, evalGlobalMax, evalColTotal, evalColMax);
		worker.addPropertyChangeListener(progressListener);
		worker.execute();
	}

	/**
	 * Compares a column's child key with a row key: identity first, then deep equality when o1 is
	 * a JavaStack or JavaMethod (o2 is cast to the same type), else Objects.equals, which also
	 * treats two nulls as equal.
	 */
	private boolean itemsAreEqual(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 instanceof JavaStack) {
			return DeepEqualityChecker.areEqual((JavaStack)o1, (JavaStack)o2);
		} else if (o1 instanceof JavaMethod) {
			return DeepEqualityChecker.areEqual((JavaMethod)o1, (JavaMethod)o2);
		} else {
			return Objects.equals(o1, o2);
		}
	}

	/**
	 * Computes a Matrix in the background; every input is fixed at construction, and only done(),
	 * on the event thread, touches the panel.
	 */
	private class MatrixWorker extends SwingWorker<Matrix, Object> {
		private final Aggregator colAggregator;
		private final Aggregator rowAggregator;
		private final List<Contention> cachedContentions;
		private final EnumSet<Group> selectedGroups;
		private final boolean evalGlobalTotal;
		private final boolean evalGlobalMax;
		private final boolean evalColTotal;
		private final boolean evalColMax;

		/**
		 * The total contention time that was not taken into account for the current view.
		 */
		private long unaccountedContentionTime = 0;

		private MatrixWorker(
				DrillDown colDrillDown, DrillDown rowDrillDown,
				List<Contention> cachedContentions, EnumSet<Group> selectedGroups,
				boolean evalGlobalTotal, boolean evalGlobalMax,
				boolean evalColTotal, boolean evalColMax) {
			assert evalGlobalTotal || evalGlobalMax ||
				evalColTotal || evalColMax;
			// The column aggregator drills down by column then row, so each column's children are
			// the per-row cells; the row aggregator has only the row level and fixes the row
			// order.
			colAggregator = main.createAggregator(Arrays.asList(colDrillDown, rowDrillDown));
			rowAggregator = main.createAggregator(Arrays.asList(rowDrillDown));
			this.cachedContentions = cachedContentions;
			this.selectedGroups = selectedGroups;
			this.evalGlobalTotal = evalGlobalTotal;
			this.evalGlobalMax = evalGlobalMax;
			this.evalColTotal = evalColTotal;
			this.evalColMax = evalColMax;
		}

		@Override protected Matrix doInBackground() throws Exception {
			// Each replay reports its progress into half of the 0 to 100 range, e.g. 30 of 60
			// contentions gives 25 in the first pass and 75 in the second.
			unaccountedContentionTime = performCachedAnalysis(colAggregator, (progress, outOf) -> setProgress(progress * 50 / outOf));
			performCachedAnalysis(rowAggregator, (progress, outOf) -> setProgress(progress * 50 / outOf + 50));
			int cols = colAggregator.children().size();
			int rows = rowAggregator.children().size();
			// Column 0 of each data row holds the row label and cell columns start at 1, which is
			// why the column arrays have cols+1 entries.
			Object[][] data = new Object[rows][cols+1];
			String[] colToolTips = new String[cols+1];
			String[] rowToolTips = new String[rows];

			colToolTips[0] = "";
			Visitor visitor = new Visitor(false);
			// Stays -1 when there are no cells.
			long globalMaximum = -1;
			if (evalGlobalMax) {
				// determine global maximum
				for (Entry<?, Aggregator> colEntry : colAggregator.children().entrySet()){
					// A column whose own sum is not above the current maximum is not scanned.
					if (colEntry.getValue().statistic().getSum() > globalMaximum){
						for (Entry<?, Aggregator> childOfColEntry : colEntry.getValue().children().entrySet()){
							if (childOfColEntry.getValue().statistic().getSum() > globalMaximum){
								globalMaximum = childOfColEntry.getValue().statistic().getSum();			
							}
						}
					}
				}
			}
			// Indexed like data columns, so slot 0 is unused and column col's maximum sits at
			// columnMaxima[col].
			long[] columnMaxima = new long[cols+1]; 
			if (evalColMax) {
				// determine column maxima
				int col = 1;
				for (Entry<?, Aggregator> colEntry : colAggregator.children().entrySet()) {
					// Stays -1 for a column without children.
					long columnMaximum = -1L;
					for (Entry<?, Aggregator> childOfColEntry : colEntry.getValue().children().entrySet()){
						if (childOfColEntry.getValue().statistic().getSum() > columnMaximum){
							columnMaximum = childOfColEntry.getValue().statistic().getSum();
						}
					}
					columnMaxima[col] = columnMaximum;
					col++;
				}
			}

			// Rows follow the row aggregator's key order, and the cell loop below walks the same
			// map to find row indexes, so both loops agree on positions.
			int row = 0;
			for (Object rowItem : rowAggregator.children().keySet()) {
				// A null key is shown as "null"; any other key is named through the visitor.
				rowToolTips[row] = rowItem == null ? "null" : rowAggregator.accept(visitor, rowItem).getName();
				data[row][0] = rowToolTips[row];
				row++;
			}

			int col = 1;
			// For each child of a column, scan the rows linearly for the equal key and fill that
			// one cell; cells with no matching child stay null.
			for (Entry<?, Aggregator> colEntry : colAggregator.children().entrySet()) {
				colToolTips[col] = colEntry.getKey() == null ? "null" : colAggregator.accept(visitor, colEntry.getKey()).getName();
				if (colEntry.getValue() != null) {
					for (Entry<?, Aggregator> childOfColEntry : colEntry.getValue().children().entrySet()) {
						row = 0;
						for (Entry<?, Aggregator> rowEntry : rowAggregator.children().entrySet()) {
							if (itemsAreEqual(childOfColEntry.getKey(), rowEntry.getKey())) {
								assert data[row][col] == null;
								if (evalGlobalTotal) {
									// Share of all contention time, e.g. a cell sum of 30 against
									// a total of 120 gives 0.25; the other branches divide by the
									// global maximum cell, the column's total or the column's
									// largest cell.
									data[row][col] = (double)childOfColEntry.getValue().statistic().getSum() / colAggregator.statistic().getSum();
								} else if (evalGlobalMax) {
									data[row][col] = (double)childOfColEntry.getValue().statistic().getSum() / globalMaximum;
								} else if (evalColTotal) {
									data[row][col] = (double)childOfColEntry.getValue().statistic().getSum() / colEntry.getValue().statistic().getSum();
								} else if (evalColMax) {
									data[row][col] = (double)childOfColEntry.getValue().statistic().getSum() / columnMaxima[col];
								}
								// Stops at the first equal row key, so each child fills at most
								// one cell.
								break;
							}
							row++;
						}
					}
				}
				col++;
			}
			return new Matrix(data, colToolTips, rowToolTips, COL_HEADER_HEIGHT, ROW_HEADER_WIDTH);
		}

		/**
		 * Replays the cached contentions through a filter that keeps the selected groups and feeds
		 * them into agg, then returns the contention time the filter did not pass on.
		 */
		private long performCachedAnalysis(Aggregator agg, ContentionCacher.ProgressCallback callback) {
			GroupContentionFilter groupFilter = new GroupContentionFilter(agg, selectedGroups);
			ContentionCacher.replay(cachedContentions, groupFilter, callback);
			return groupFilter.unaccountedContentionTime();
		}
		
		/**
		 * A cancelled worker ends in CancellationException and leaves the view unchanged. The
		 * cause of an ExecutionException is rethrown wrapped in a RuntimeException, and the view
		 * stays unchanged too. The progress bar is removed in every case.
		 */
		@Override protected void done() {
			// These flags tell the finally block whether get() produced a matrix to install.
			boolean cancelled = false;
			boolean failed = false;
			try {
				try {
					matrix = get();
				} catch (ExecutionException e) {
					// Unwrapping lets the outer Throwable handler wrap the worker's own exception
					// rather than the ExecutionException.
					throw e.getCause();
				}
			} catch (CancellationException e) {
				cancelled = true;
			} catch (Throwable e) {
				failed = true;
				throw new RuntimeException(e);
			} finally {
				// Only a successful result replaces the view and updates the unaccounted time in
				// the parent.
				if (!cancelled && !failed) {
					assert matrix != null;
					assert !isCancelled();
					
					// A fresh Matrix does not carry the panel's settings, so the current slider
					// and checkbox values are applied before it is shown.
					matrix.setColumnWidth(sliderColumnSize.getValue());
					matrix.setRowHeight(sliderRowSize.getValue());
					matrix.setShowGrid(checkBoxShowGrid.isSelected());
					scrollPaneMatrix.setViewportView(matrix);
					main.setUnaccountedContentionTime(unaccountedContentionTime);
				}
				// Runs on every path, including cancellation, so the bar computeMatrix added is
				// always taken away again.
				statusBar.removeItem(statusBarProgressBarMatrix);
			}
		}
	}

	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        // Raw ComboBox constructions are why the method suppresses unchecked warnings.
        comboBoxColumns = new ComboBox();
        comboBoxRows = new ComboBox();
        checkBoxShowGrid = new JCheckBox();
        scrollPaneMatrix = new JScrollPane();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        sliderColumnSize = new JSlider();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        sliderRowSize = new JSlider();
        comboBoxMatrixEval = new ComboBox();
        jLabel5 = new JLabel();

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.jLabel1.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.jLabel3.text")); // NOI18N

        // Grid shown by default; done() copies this state onto each new matrix.
        checkBoxShowGrid.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(checkBoxShowGrid, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.checkBoxShowGrid.text")); // NOI18N
        checkBoxShowGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxShowGridActionPerformed(evt);
            }
        });

        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.jLabel2.text")); // NOI18N
        jPanel1.add(jLabel2);

        // Minimum of 1 keeps column width and row height from reaching zero, including by Ctrl
        // plus wheel.
        sliderColumnSize.setMinimum(1);
        sliderColumnSize.setValue(25);
        jPanel1.add(sliderColumnSize);

        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.jLabel4.text")); // NOI18N
        jPanel2.add(jLabel4);

        sliderRowSize.setMinimum(1);
        sliderRowSize.setValue(25);
        jPanel2.add(sliderRowSize);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, NbBundle.getMessage(MatrixPanel.class, "MatrixPanel.jLabel5.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneMatrix)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxColumns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxRows, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(checkBoxShowGrid)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxMatrixEval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 73, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(comboBoxColumns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(comboBoxRows, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxMatrixEval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkBoxShowGrid))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneMatrix, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles the grid on the current matrix only; later matrices read the checkbox in done().
     */
    private void checkBoxShowGridActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxShowGridActionPerformed
        if (matrix != null) {
            matrix.setShowGrid(checkBoxShowGrid.isSelected());
        }
    }//GEN-LAST:event_checkBoxShowGridActionPerformed
}
