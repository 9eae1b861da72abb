/*
 * Builds and shows a calling context tree of lock contention: each contention record in a selected
 * group adds its stack once on the contending side and once on the owner side, and identical
 * method paths are merged. computeCCTree reads the cached contentions, the group selection and the
 * display mode from the main view, then starts a background CCTreeWorker that reports progress to
 * a status bar item. On completion the worker prunes small nodes by the duration filter
 * preferences, hands the tree to the shared display model and reports unaccounted time back to the
 * main view. Nothing is computed until setParentComponent has supplied the main view.
 */
package at.jku.mevss.concurrencyvisualizer.cct;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.concurrencyvisualizer.shared.ComboBoxModel;
import at.jku.concurrencyvisualizer.shared.Time;
import at.jku.mevss.concurrencyvisualizer.MainViewTopComponent;
import at.jku.mevss.concurrencyvisualizer.OutlineTime;
import at.jku.mevss.concurrencyvisualizer.OutlineTimeCellRenderer;
import at.jku.mevss.concurrencyvisualizer.StatusBar;
import at.jku.mevss.concurrencyvisualizer.options.ClassNamesPanel;
import at.jku.mevss.concurrencyvisualizer.options.DurationFilterPanel;
import at.jku.mevss.concurrencyvisualizer.util.DisplayUtil;
import at.jku.mevss.concurrencyvisualizer.util.ListIteratorReverser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TooManyListenersException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.RenderDataProvider;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaStackFrame;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;

/**
 * The centre panel containing the Calling Context Tree view.
 *
 */
@SuppressWarnings("serial")
public class CCTreePanel extends JPanel {

	/**
	 * These two strings are both the combo box items and the values compared against its
	 * selection, so changing either text changes the choices and the mode detection alike.
	 */
	private static final String DISPLAY_MODE_ENTRY_METHODS = "Entry methods as roots";
	private static final String DISPLAY_MODE_EXEC_METHODS = "Methods seen executing as roots";

	/**
	 * Serves as both the tree model and the row model of the outline; each finished worker
	 * replaces its tree.
	 */
	private final CCTreeDisplayModel model;

	/**
	 * Obtained from the global Lookup; the progress bar is added to it while a worker runs and
	 * removed in done().
	 */
	private final StatusBar statusBar;
	private final JProgressBar statusBarProgressBarCCT = new JProgressBar();

	/**
	 * Copies the worker's 0 to 100 progress into the bar. One shared instance, so it can be
	 * detached from a cancelled worker.
	 */
	private final PropertyChangeListener progressListener = evt -> {
		if ("progress".equals(evt.getPropertyName())) {
			statusBarProgressBarCCT.setValue((Integer) evt.getNewValue());
		}
	};

	/**
	 * The most recently started worker, or null before the first computation.
	 */
	private CCTreeWorker worker = null;

	/**
	 * Stays null until setParentComponent is called, and computeCCTree does nothing while it is
	 * null.
	 */
	private MainViewTopComponent main = null;

	/** Creates new form CCTreePanel */
	public CCTreePanel() {
		// Must run first: the outline, check boxes and combo box used below are only created here.
		initComponents();
		statusBar = Lookup.getDefault().lookup(StatusBar.class);
        statusBarProgressBarCCT.setStringPainted(true);

		model = new CCTreeDisplayModel(new Color(160, 200, 255, 30));

		outline.setGridColor(Color.WHITE);
		// The synthetic root is hidden, so its children appear as the top-level rows.
		outline.setRootVisible(false);
		outline.setRenderDataProvider(new CCTreeRenderDataProvider());
		// The same model object answers both tree structure and column values.
		outline.setModel(DefaultOutlineModel.createOutlineModel(model, model));
		
		ETableColumnModel columnModel = (ETableColumnModel) outline.getColumnModel();
		// Column 0 is the tree column holding the method names.
		columnModel.getColumn(0).setPreferredWidth(300);
		
		// The four data columns are captured by index while all are still present, so they can be
		// removed and re-added as objects later.
		final TableColumn columnTotalContending = columnModel.getColumn(1);
		final TableColumn columnSelfContending = columnModel.getColumn(2);
		final TableColumn columnTotalOwner = columnModel.getColumn(3);
		final TableColumn columnSelfOwner = columnModel.getColumn(4);
		
		comboBoxDisplayMode.setModel(new ComboBoxModel<>(Arrays.asList(DISPLAY_MODE_ENTRY_METHODS, DISPLAY_MODE_EXEC_METHODS)));
		// Switching the display mode rebuilds the whole tree.
		comboBoxDisplayMode.addActionListener(e -> computeCCTree());
		
		// Add and select columns in the correct order
		checkBoxTotalContending.addActionListener(e -> switchColumnState(columnTotalContending, checkBoxTotalContending.isSelected()));
		checkBoxSelfContending.addActionListener(e -> switchColumnState(columnSelfContending, checkBoxSelfContending.isSelected()));
		checkBoxTotalOwner.addActionListener(e -> switchColumnState(columnTotalOwner, checkBoxTotalOwner.isSelected()));
		checkBoxSelfOwner.addActionListener(e -> switchColumnState(columnSelfOwner, checkBoxSelfOwner.isSelected()));
		
		// All four are removed and then re-added in a fixed order; addColumn appends, so the shown
		// columns keep the order total contending, self contending, total owner, self owner.
		// Initially only the two contending boxes are selected, so the owner columns start hidden.
		columnModel.removeColumn(columnTotalContending);
		columnModel.removeColumn(columnSelfContending);
		columnModel.removeColumn(columnTotalOwner);
		columnModel.removeColumn(columnSelfOwner);
		switchColumnState(columnTotalContending, checkBoxTotalContending.isSelected());
		switchColumnState(columnSelfContending, checkBoxSelfContending.isSelected());
		switchColumnState(columnTotalOwner, checkBoxTotalOwner.isSelected());
		switchColumnState(columnSelfOwner, checkBoxSelfOwner.isSelected());
		
		// Sort the CCT outline by total contending time
		columnModel.setColumnSorted((ETableColumn) columnTotalContending, false, 1);
	}
    
	public void setParentComponent(MainViewTopComponent main) {
		this.main = main;
	}

	/**
	 * Returns silently when no main view or no cached contentions exist, so calling it early, such
	 * as from the combo box listener, is harmless.
	 */
	public void computeCCTree() {
		if (main == null || main.getCachedContentions() == null) {
			return;
		}

		// A still-running worker is cancelled and detached from the progress bar, so only the
		// newest worker drives it. Its done() runs within cancel and removes the bar, which is
		// therefore added only after.
		if (worker != null && !worker.isDone()) {
			worker.cancel(true);
			worker.removePropertyChangeListener(progressListener);
		}

		// Added before the new worker starts; the cancelled worker's done() has already removed
		// it.
		statusBar.addItem(0, statusBarProgressBarCCT);

		List<Contention> cachedContentions = main.getCachedContentions();
		EnumSet<Group> selectedGroups = main.getCurrentGroupSelection();
		// Exec mode is chosen only when the selected item equals that exact string; anything else
		// means entry methods as roots.
		boolean execMethodsAsRoots = DISPLAY_MODE_EXEC_METHODS.equals(comboBoxDisplayMode.getSelectedItem());

		// The group set is cloned so later selection changes in the main view cannot alter a
		// running worker.
		worker = new CCTreeWorker(cachedContentions, selectedGroups.clone(), execMethodsAsRoots);
		worker.addPropertyChangeListener(progressListener);
		// doInBackground runs on a worker thread; done() runs later on the event dispatch thread.
		worker.execute();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        labelShowData = new JLabel();
        checkBoxTotalContending = new JCheckBox();
        checkBoxSelfContending = new JCheckBox();
        checkBoxTotalOwner = new JCheckBox();
        checkBoxSelfOwner = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        outline = new Outline();
        labelDisplayMode = new JLabel();
        checkBoxShowFullInfo = new JCheckBox();
        comboBoxDisplayMode = new ComboBox<>();

        Mnemonics.setLocalizedText(labelShowData, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.labelShowData.text")); // NOI18N

        // Total and self contending start checked, which decides the columns shown at start.
        checkBoxTotalContending.setSelected(true);
        Mnemonics.setLocalizedText(checkBoxTotalContending, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.checkBoxTotalContending.text")); // NOI18N

        checkBoxSelfContending.setSelected(true);
        Mnemonics.setLocalizedText(checkBoxSelfContending, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.checkBoxSelfContending.text")); // NOI18N

        Mnemonics.setLocalizedText(checkBoxTotalOwner, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.checkBoxTotalOwner.text")); // NOI18N

        Mnemonics.setLocalizedText(checkBoxSelfOwner, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.checkBoxSelfOwner.text")); // NOI18N

        jScrollPane1.setViewportView(outline);

        Mnemonics.setLocalizedText(labelDisplayMode, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.labelDisplayMode.text")); // NOI18N

        // Full method names are shown by default.
        checkBoxShowFullInfo.setSelected(true);
        Mnemonics.setLocalizedText(checkBoxShowFullInfo, NbBundle.getMessage(CCTreePanel.class, "CCTreePanel.checkBoxShowFullInfo.text")); // NOI18N
        checkBoxShowFullInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxShowFullInfoActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The scroll pane takes all extra width; the two control rows keep preferred sizes with a
        // trailing flexible gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 940, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(labelDisplayMode)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboBoxDisplayMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(checkBoxShowFullInfo))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(labelShowData)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkBoxTotalContending)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkBoxSelfContending)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkBoxTotalOwner)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkBoxSelfOwner)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Two control rows sit above the scroll pane, which takes all extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelShowData)
                    .addComponent(checkBoxTotalContending)
                    .addComponent(checkBoxSelfContending)
                    .addComponent(checkBoxTotalOwner)
                    .addComponent(checkBoxSelfOwner))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDisplayMode)
                    .addComponent(checkBoxShowFullInfo)
                    .addComponent(comboBoxDisplayMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The renderer reads the check box on every paint, so a repaint is enough to switch formats.
     */
    private void checkBoxShowFullInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxShowFullInfoActionPerformed
        // Repaint so the display names are rendered in the new format
        outline.repaint();
    }//GEN-LAST:event_checkBoxShowFullInfoActionPerformed

	/**
	 * Adding appends the column at the right end, so the visible order follows the order in which
	 * boxes are checked.
	 */
	private void switchColumnState(TableColumn column, boolean show) {
		ETableColumnModel columnModel = (ETableColumnModel) outline.getColumnModel();
		if (show) {
			columnModel.addColumn(column);
		} else {
			columnModel.removeColumn(column);
		}
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox checkBoxSelfContending;
    private JCheckBox checkBoxSelfOwner;
    private JCheckBox checkBoxShowFullInfo;
    private JCheckBox checkBoxTotalContending;
    private JCheckBox checkBoxTotalOwner;
    private ComboBox<String> comboBoxDisplayMode;
    private JScrollPane jScrollPane1;
    private JLabel labelDisplayMode;
    private JLabel labelShowData;
    private Outline outline;
    // End of variables declaration//GEN-END:variables

	private static final Icon EMPTY_ICON = new ImageIcon();
	
	/**
	 * Supplies names and row colours for tree nodes; every object it receives is cast to
	 * CCTreeNode.
	 */
	private class CCTreeRenderDataProvider implements RenderDataProvider {

		@Override
		public String getDisplayName(Object o) {
			JavaMethod method = ((CCTreeNode) o).getMethod();
			// Sentinel methods are recognised by identity and get bracketed labels instead of a
			// method name.
			if (method == JavaMethod.MISSING) {
				return "[missing]";
			}
			if (method == JavaMethod.UNKNOWN) {
				return "[unknown]";
			}
			if (method == JavaMethod.UNCONTENDED) {
				return "[uncontended]";
			}
			if (method == JavaMethod.READERS) {
				return "[readers]";
			}
			if (method == JavaMethod.HIDDEN) {
				return "[hidden]";
			}
			// Unchecked shows the abbreviated class name, a dot and the method name without
			// parameters.
			return checkBoxShowFullInfo.isSelected()
					? DisplayUtil.getFullMethodName(method, true)
					: DisplayUtil.getAbbreviatedFullClassName(method.clazz(), false).concat(".").concat(DisplayUtil.getMethodNameWithoutParams(method, false, true));
		}

		@Override
		public boolean isHtmlDisplayName(Object o) {
			return true; // display names may contain HTML markup
		}

		@Override
		public Color getBackground(Object o) {
			// Counts the node and each ancestor up to one with no parent. For a child of a
			// parentless root, i ends at 2 and the row is light; its children give 3 and are
			// darker, so tree levels alternate.
			CCTreeNode node = (CCTreeNode) o;
			int i = 0;
			do {
				i++;
				node = node.getParent();
			} while (node != null);
			return i % 2 == 0 ? new Color(245, 245, 245) : new Color(210, 210, 210);
		}

		@Override
		public Color getForeground(Object o) {
			return Color.BLACK;
		}

		@Override
		public String getTooltipText(Object o) {
			return null;
		}

		@Override
		public Icon getIcon(Object o) {
			// Every node gets the same empty icon.
			return EMPTY_ICON;
		}
	}

	/**
	 * Builds the calling context tree in the background.
	 */
	private class CCTreeWorker extends SwingWorker<CCTree, Object> {

		/**
		 * Shared with the main view's cache and only read here.
		 */
		private final List<Contention> contentions;
		private final EnumSet<Group> selectedGroups;
		private final boolean execMethodsAsRoots;
		
		/**
		 * Sum of durations from contentions in unselected groups other than Uncontended; handed to
		 * the main view in done().
		 */
		private long unaccountedContentionTime = 0;
		/**
		 * Counts every contention, selected or not, so progress reaches 100 at the end.
		 */
		private int processedContentions = 0;

		public CCTreeWorker(List<Contention> contentions, EnumSet<Group> selectedGroups, boolean execMethodsAsRoots) {
			this.contentions = contentions;
			this.selectedGroups = selectedGroups;
			this.execMethodsAsRoots = execMethodsAsRoots;
		}

		@Override
		protected CCTree doInBackground() throws Exception {
			// Starts from a fresh root on every run, so earlier hidden nodes never carry over.
			CCTree tree = new CCTree(CCTreeNode.newRoot());

			// Each selected contention contributes its duration twice: as contending time along
			// its contending stack and as owner time along its owner stack.
			contentions.forEach(c -> {
				if (selectedGroups.contains(c.group)) {
					// Unset, unknown, uncontended and readers sites are compared by identity and
					// become single children of the root instead of stack paths.
					if (!c.contendingSite.isSet()) {
						tree.getRoot().addOrMergeChild(JavaMethod.MISSING, c.duration, 0);
					} else if (c.contendingSite == JavaStack.UNKNOWN) {
						tree.getRoot().addOrMergeChild(JavaMethod.UNKNOWN, c.duration, 0);
					} else if (c.contendingSite == JavaStack.UNCONTENDED) {
						tree.getRoot().addOrMergeChild(JavaMethod.UNCONTENDED, c.duration, 0);
					} else if (c.contendingSite == JavaStack.READERS) {
						tree.getRoot().addOrMergeChild(JavaMethod.READERS, c.duration, 0);
					} else {
						addSite(tree, c.contendingSite, c.duration, 0, execMethodsAsRoots);
					}

					// The owner side repeats the same cases but records the duration in the owner
					// value.
					if (!c.ownerSite.isSet()) {
						tree.getRoot().addOrMergeChild(JavaMethod.MISSING, 0, c.duration);
					} else if (c.ownerSite == JavaStack.UNKNOWN) {
						tree.getRoot().addOrMergeChild(JavaMethod.UNKNOWN, 0, c.duration);
					} else if (c.ownerSite == JavaStack.UNCONTENDED) {
						tree.getRoot().addOrMergeChild(JavaMethod.UNCONTENDED, 0, c.duration);
					} else if (c.ownerSite == JavaStack.READERS) {
						tree.getRoot().addOrMergeChild(JavaMethod.READERS, 0, c.duration);
					} else {
						addSite(tree, c.ownerSite, 0, c.duration, execMethodsAsRoots);
					}
				} else if (c.group != Group.Uncontended) {
					unaccountedContentionTime += c.duration;
				}

				processedContentions += 1;
				// Integer percentage: the 3rd of 8 contentions gives 300 / 8 = 37. The list is
				// non-empty whenever this runs.
				this.setProgress(processedContentions * 100 / contentions.size());
			});

			// Runs only after all leaves are added, so totals cover every merged path.
			tree.recomputeTotals(execMethodsAsRoots);
			if (execMethodsAsRoots) {
				// Self values of the top-level methods cannot be recomputed
				// from the inverted stacks, so they are set to the totals.
				for (CCTreeNode n : tree.getRoot().getChildren()) {
					n.setSelfContending(n.getTotalContending());
					n.setSelfOwner(n.getTotalOwner());
				}
			}
					
			return tree;
		}
		
		/**
		 * In exec mode the path starts at the stack's first frame; otherwise it starts at the last
		 * frame and walks backwards. With frames a, b, c, exec mode builds root, a, b, c and gives
		 * c the durations; entry mode builds root, c, b, a and gives them to a. A stack with no
		 * frames adds nothing.
		 */
		private void addSite(CCTree tree, JavaStack site, long durationContending, long durationOwner, boolean execMethodsAsRoots) {
			final ListIterator<JavaStackFrame> it = execMethodsAsRoots ? site.iterator() : new ListIteratorReverser<>(site.lastIterator()).iterator();
			CCTreeNode current = tree.getRoot();
			while (it.hasNext()) {
				JavaMethod m = it.next().method();
				// Checking hasNext after next() tells whether this frame is the last one; inner
				// nodes are merged with zero durations so only the final frame carries time.
				if (!it.hasNext()) {
					// Leaf containing duration
					current = current.addOrMergeChild(m, durationContending, durationOwner);
				} else {
					// Inner node
					current = current.addOrMergeChild(m, 0, 0);
				}
			}
		}

		/**
		 * Runs on the event dispatch thread after completion, failure or cancellation.
		 */
		@Override
		protected void done() {
			CCTree tree = null;

			boolean cancelled = false;
			boolean failed = false;

			try {
				try {
					// A failure in the background work is unwrapped and rethrown as a
					// RuntimeException. A cancelled or failed worker leaves the model and the main
					// view untouched.
					tree = get();
				} catch (ExecutionException e) {
					// Rethrow the original exception
					throw e.getCause();
				}
			} catch (CancellationException e) {
				// A cancelled worker, including one cancelled by a newer computation, only removes
				// the progress bar.
				cancelled = true;
			} catch (Throwable e) {
				// The flag is set before rethrowing so the finally block skips updating the view;
				// the RuntimeException escapes only after the bar is removed.
				failed = true;
				throw new RuntimeException(e);
			} finally {
				if (!cancelled && !failed) {
					assert tree != null;
					assert !isCancelled();

					// All filter settings are read from the preferences node of ClassNamesPanel's
					// module.
					Preferences options = NbPreferences.forModule(ClassNamesPanel.class);
					boolean absoluteDurationFilterEnabled = options.getBoolean(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_ENABLED_PREF, DurationFilterPanel.ABSOLUTE_DURATION_FILTER_ENABLED_DEFAULT);
					boolean relativeDurationFilterEnabled = options.getBoolean(DurationFilterPanel.RELATIVE_DURATION_FILTER_ENABLED_PREF, DurationFilterPanel.RELATIVE_DURATION_FILTER_ENABLED_DEFAULT);
					if (absoluteDurationFilterEnabled || relativeDurationFilterEnabled) {
						// The relative threshold defaults to 1.0 when unset.
						double relativeDurationFilterThreshold = options.getDouble(DurationFilterPanel.RELATIVE_DURATION_FILTER_THRESHOLD_PREF, 1.0);
						long absoluteDurationFilterThreshold = options.getLong(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF, DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_DEFAULT);
						Time.Unit unit = Time.Unit.fromString(options.get(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF, DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_DEFAULT));
						// The absolute threshold is converted to nanoseconds with its stored unit
						// before being compared with node totals.
						absoluteDurationFilterThreshold = new Time(absoluteDurationFilterThreshold, unit).getNanoTime();
						// Pruning happens before the tree reaches the model, so the view only sees
						// the filtered tree.
						hideNodes(tree.getRoot(), absoluteDurationFilterEnabled, relativeDurationFilterEnabled, absoluteDurationFilterThreshold, relativeDurationFilterThreshold);
					}

					try {
						// A TooManyListenersException is only printed; the renderer and main view
						// are still updated.
						model.setTree(tree);
					} catch (TooManyListenersException ex) {
						Exceptions.printStackTrace(ex);
					}

					// The renderer is rebuilt with the new tree's total each time, since that
					// total changes with every computation.
					outline.setDefaultRenderer(OutlineTime.class, new OutlineTimeCellRenderer(tree.getTotal()));
					outline.repaint();

					main.setUnaccountedContentionTime(unaccountedContentionTime);
				}

				// The progress bar is removed whether the worker completed, failed or was cancelled.
				statusBar.removeItem(statusBarProgressBarCCT);
			}
		}

		/**
		 * Recursively removes children whose contending and owner totals both fall below a
		 * per-parent threshold. Example: relative 0.05 and absolute 80 both enabled, parent totals
		 * 1000 contending and 400 owner, give max(1000 * 0.05, 80) = 80; a child with 60 and 70 is
		 * removed, a child with 90 and 10 is kept and searched in turn.
		 */
		private void hideNodes(CCTreeNode parent, boolean absoluteEnabled, boolean relativeEnabled, long absoluteThreshold, double relativeThreshold) {
			assert absoluteEnabled || relativeEnabled;

			if (parent == null) {
				return;
			}

			final long threshold;
			if (absoluteEnabled && relativeEnabled) {
				// With both filters on, the larger of the relative and absolute thresholds wins.
				threshold = Math.max(((long) (Math.max(parent.getTotalContending(), parent.getTotalOwner()) * relativeThreshold)), absoluteThreshold);
			} else if (absoluteEnabled) {
				threshold = absoluteThreshold;
			} else {
				// The relative threshold is a fraction of the larger of the parent's two totals,
				// truncated to a long.
				threshold = (long) (Math.max(parent.getTotalContending(), parent.getTotalOwner()) * relativeThreshold);
			}

			long hiddenContending = 0;
			long hiddenOwner = 0;
			boolean createHiddenNode = false;

			for (Iterator<CCTreeNode> it = parent.getChildren().iterator(); it.hasNext();) {
				CCTreeNode node = it.next();
				// Only children below the threshold on both sides are removed; sentinel nodes are
				// never removed.
				if (node.getTotalContending() < threshold && node.getTotalOwner() < threshold
						&& node.getMethod() != JavaMethod.READERS // readers method is special thus we don't touch it
                    && node.getMethod() != JavaMethod.UNCONTENDED // special node
						&& node.getMethod() != JavaMethod.UNKNOWN // special node
						&& node.getMethod() != JavaMethod.MISSING) { // special node
					// Removal goes through the iterator so the loop can go on over the remaining
					// children.
					it.remove();
					hiddenContending += node.getTotalContending();
					hiddenOwner += node.getTotalOwner();
					createHiddenNode = true;
				} else {
					// A kept child is filtered in turn, with its own totals as the base for the
					// relative threshold.
					hideNodes(node, absoluteEnabled, relativeEnabled, absoluteThreshold, relativeThreshold);
				}
			}

			// Add node over all hidden nodes if necessary
			if (createHiddenNode) {
				// Added after the loop ends so the children are not changed during iteration; the
				// removed children's totals are summed into one hidden node, which is not searched
				// further.
				parent.addOrMergeChild(JavaMethod.HIDDEN, hiddenContending, hiddenOwner);
			}
		}

	}

}
