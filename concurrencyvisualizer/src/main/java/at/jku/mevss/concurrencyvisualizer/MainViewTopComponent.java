/*
 * Hosts a window that parses one trace file, aggregates the lock contentions it records and shows
 * them in a drill-down outline tab, a CCTreePanel tab and a MatrixPanel tab. The drill-down combo
 * boxes and the group check boxes define the aggregation. Each change builds a fresh Aggregator
 * chain in createAggregator and runs it on an AnalyzeWorker off the event thread. The first
 * successful run parses the file and publishes its contention list as a cache; later runs replay
 * that cache through a group filter unless the cond-wait preference changed, which forces a
 * reparse. Per-tab pending flags defer recomputation until a tab is shown, and preference changes
 * made while the window is hidden are replayed when it is activated.
 */
package at.jku.mevss.concurrencyvisualizer;

import at.jku.concurrencyvisualizer.shared.ComboBox;
import at.jku.concurrencyvisualizer.shared.ComboBoxModel;
import at.jku.concurrencyvisualizer.shared.Time;
import at.jku.mevss.concurrencyvisualizer.cct.CCTreePanel;
import at.jku.mevss.concurrencyvisualizer.drilldownoutline.DrillDownOutlinePanel;
import at.jku.mevss.concurrencyvisualizer.handler.TraceEventVisualizeHandler;
import at.jku.mevss.concurrencyvisualizer.matrix.MatrixPanel;
import at.jku.mevss.concurrencyvisualizer.options.ClassNamesPanel;
import at.jku.mevss.concurrencyvisualizer.options.DurationFilterPanel;
import at.jku.mevss.concurrencyvisualizer.options.MethodBlacklistPanel;
import at.jku.mevss.concurrencyvisualizer.util.DisplayUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;

import org.openide.awt.Mnemonics;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

import sun.evtracing.parser.TraceParser;
import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.MethodFilter;
import sun.evtracing.processing.ProgressCallback;
import sun.evtracing.processing.TraceEventHandler;
import sun.evtracing.processing.TraceEventMetadataResolveHandler;
import sun.evtracing.processing.TraceEventReorderHandler;
import sun.evtracing.processing.TraceProcessor;
import sun.evtracing.processing.io.TraceDataChannelReader;
import sun.evtracing.processing.statistics.aggregator.AggregationConfiguration;
import sun.evtracing.processing.statistics.aggregator.Aggregator;
import sun.evtracing.processing.statistics.aggregator.AggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.ContentionCacher;
import sun.evtracing.processing.statistics.aggregator.GroupContentionFilter;
import sun.evtracing.processing.statistics.aggregator.LeafAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.NegativeDurationContentionFilter;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;
import sun.evtracing.processing.statistics.metadata.JavaObject;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

/**
 * A NetBeans window that is never persisted between sessions; it listens to the outline panel's
 * lookup results so it can render the selected node's details as HTML below the outline.
 */
@TopComponent.Description(
        preferredID = "MainViewTopComponent",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
public final class MainViewTopComponent extends TopComponent implements LookupListener {
  /**
   * Every preference key this class reads, including those owned by MethodBlacklistPanel and
   * DurationFilterPanel, is looked up in this one module node, and optionsListener watches that
   * node.
   */
  private final Preferences options = NbPreferences.forModule(ClassNamesPanel.class);
  /**
   * Any preference change marks all three views stale. Only COND_WAIT_PREF forces a reparse,
   * because its patterns are handed to TraceEventVisualizeHandler while parsing. The blacklist and
   * duration filters go into the aggregator, which createAggregator builds fresh for every run, so
   * replaying the cache is enough for them.
   */
  private final PreferenceChangeListener optionsListener = event -> {
    if (ClassNamesPanel.COND_WAIT_PREF.equals(event.getKey()))
      readTraceFileAgain = true;
    
    computeMatrixPending = true;
    computeCCTreePending = true;
    computeDrillDownPending = true;
    
    // runComputation only recomputes the selected tab; the other tabs keep their pending flag
    // until they are selected. While the window is hidden, the work is deferred to
    // componentActivated.
    if (isShowing()) {
      runComputation();
    } else {
      optionsChangePending = true;
    }
  };
  /**
   * The ordered drill-down levels, always ending with one NONE after setDrillDown runs; entry i is
   * shown by combo box i. The default is [GROUP, BLOCKER_CLASS, OWNER_METHOD, OWNER_SITE, NONE].
   */
  private final List<DrillDown> currentDrillDownSelection = new ArrayList<>();
  /**
   * Contains all groups which are currently selected.
   */
  private final EnumSet<Group> currentGroupSelection = EnumSet.noneOf(Group.class);
  /**
   * Obtained from the global Lookup rather than created here, so setStatusBar clears and refills
   * it each time this window becomes active.
   */
  private final StatusBar statusBar;
  private final JCheckBox statusBarCheckBoxSimpleView = new JCheckBox("Simple View");
  private final JProgressBar statusBarProgressBarAnalysis = new JProgressBar();
  private final JLabel statusBarLabelInputTraceFile = new JLabel("No File");
  private final JLabel statusBarLabelAnalysisDuration = new JLabel("No Analysis");
  private final JLabel statusBarUnaccountedContentionTime = new JLabel("");
  
  /**
   * Passed to the outline panel with each new aggregator. It is set to the index of the combo box
   * the user changed, or to the NONE index after a group change.
   */
  private int maxSameDrillDownDepth = 0;
  /**
   * Only ever grows, so combo boxes built in later rebuilds are padded to the widest preferred
   * width seen so far.
   */
  private int maxComboBoxWidth = 0;
  private File inputTraceFile = null;
  private Lookup.Result<JavaStack> siteLookup = null;
  private Lookup.Result<JavaObjectStack> blockerLookup = null;
  private Lookup.Result<JavaClassStack> blockerClassLookup = null;
  /**
   * Static, so every window of this class shares it; componentActivated repaints when another
   * window changed it.
   */
  private static boolean simpleViewEnabled = false;
  private boolean optionsChangePending = false;
  private boolean readTraceFileAgain = false;
  private boolean computeMatrixPending = true;
  private boolean computeCCTreePending = true;
  /**
   * Starts false because the file-taking constructor calls startAnalysis directly, whereas the
   * other two tabs have not been computed yet.
   */
  private boolean computeDrillDownPending = false;
  private AnalyzeWorker analyzeWorker;
  /**
   * Set only by a successful AnalyzeWorker in done(). It is null before the first such run and
   * after the window is closed.
   */
  private List<Contention> cachedContentions = null;
  
  /**
   * Returns the contention list published by the last successful analysis, or null if there is
   * none.
   */
  public List<Contention> getCachedContentions() {
    return cachedContentions;
  }
  
  public EnumSet<Group> getCurrentGroupSelection() {
    return currentGroupSelection;
  }
  
  public static boolean isSimpleViewEnabled() {
    return simpleViewEnabled;
  }
  
  /**
   * this() builds the UI and the default drill-down, but it cannot start an analysis because
   * inputTraceFile is still null then. startAnalysis must therefore come after the field is
   * assigned.
   */
  public MainViewTopComponent(File inputTraceFile) {
    this();
    this.inputTraceFile = inputTraceFile;
    statusBarLabelInputTraceFile.setText("File: " + inputTraceFile.getAbsolutePath());
    setDisplayName(inputTraceFile.getName());
    
    startAnalysis();
  }
  
  /**
   * The order matters: initComponents creates the panels that every later step uses, and statusBar
   * must be looked up before setStatusBar fills it.
   */
  public MainViewTopComponent() {
    initComponents();
    setName(Bundle.CTL_MainViewTopComponent());
    
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // update horizontal scrollbar layout when window is resized
        handleHorizontalScrollbarLayout(scrollPaneDrillDown);
        handleHorizontalScrollbarLayout(scrollPaneGroupCheckBoxes);
      }
    });
    
    options.addPreferenceChangeListener(optionsListener);
    
    statusBarProgressBarAnalysis.setStringPainted(true);
    
    statusBarCheckBoxSimpleView.setSelected(simpleViewEnabled);
    // Updates the shared static flag and repaints the outline so its renderer picks up the new
    // mode; no reanalysis is needed.
    statusBarCheckBoxSimpleView.addActionListener((ActionEvent event) -> {
      simpleViewEnabled = statusBarCheckBoxSimpleView.isSelected();
      panelDrillDownOutline.getOutline().repaint();
    });
    
    statusBar = Lookup.getDefault().lookup(StatusBar.class);
    setStatusBar();
    
    panelMatrixTab.setParentComponent(this);
    panelCCTreeTab.setParentComponent(this);
    
    // Switching tabs computes the newly shown tab only if its pending flag is set.
    tabbedPane.addChangeListener((ChangeEvent changeEvent) -> runComputation());
    
    // The CCTree and matrix tabs (indices 1 and 2) stay disabled until a successful analysis
    // enables them in done().
    tabbedPane.setEnabledAt(1, false);
    tabbedPane.setEnabledAt(2, false);
    
    // Hidden until resultChanged shows call-chain data, the only content that the full-stack
    // option affects.
    checkBoxShowFullStackInfo.setVisible(false);
		
    List<DrillDown> defaultDrillDownSelection = new ArrayList<>();
    defaultDrillDownSelection.add(DrillDown.GROUP);
    defaultDrillDownSelection.add(DrillDown.BLOCKER_CLASS);
    defaultDrillDownSelection.add(DrillDown.OWNER_METHOD);
    defaultDrillDownSelection.add(DrillDown.OWNER_SITE);
    // setDrillDown appends the NONE terminator itself, so the default list here holds only real
    // levels.
    setDrillDown(defaultDrillDownSelection);
    createGroupCheckBoxes();
  }
  
  /**
   * Replaces the whole selection and appends NONE. For example, [GROUP] becomes [GROUP, NONE],
   * which yields a GROUP box plus one empty slot the user can fill. The combo boxes are then
   * rebuilt to match.
   */
  private void setDrillDown(List<DrillDown> selection) {
    currentDrillDownSelection.clear();
    currentDrillDownSelection.addAll(selection);
    currentDrillDownSelection.add(DrillDown.NONE);
    updateDrillDownComboBoxes();
  }
  
  /**
   * Create the combo box items for the drill down combo with index
   * {@code index}.
   *
   * @param comboBox the combo box whose items should be replaced
   * @param index    the index of the {@code comboBox}
   */
  private void createItemsFor(ComboBox<DrillDown> comboBox, int index) {
    // A box may not offer a level already chosen in an earlier box. For example, index 2 under
    // [GROUP, BLOCKER_CLASS, ...] excludes GROUP and BLOCKER_CLASS. Levels chosen in later boxes
    // stay selectable, and the listener resolves such duplicates by truncating the selection.
    List<DrillDown> items = DrillDown.getAllExcept(currentDrillDownSelection.subList(0, index));
    comboBox.setModel(new ComboBoxModel<DrillDown>(items));
  }
  
  /**
   * Rebuilds every box from scratch. Each listener captures its own index and the value d shown
   * when it was built, so any change to the selection must be followed by a rebuild to keep those
   * captures current.
   */
  private void updateDrillDownComboBoxes() {
    panelComboBoxes.removeAll();
    panelComboBoxes.add(new JLabel("Drill down:"));
    int i = 0;
    for (DrillDown d : currentDrillDownSelection) {
      // An effectively final copy of i, so the listener lambda can capture it.
      int index = i;
      
      // The "None" value should not get a combo box
      if (index < DrillDown.values().length - 1) {
        ComboBox<DrillDown> c = new ComboBox<>();
        createItemsFor(c, index);
        
        // First raise the maximum, then pad any narrower box up to it. Boxes already built in this
        // pass are not widened again; they catch up on the next rebuild.
        if (c.getPreferredSize().width > maxComboBoxWidth)
          maxComboBoxWidth = c.getPreferredSize().width;
        
        if (c.getPreferredSize().width < maxComboBoxWidth)
          c.setPreferredSize(new Dimension(maxComboBoxWidth, c.getPreferredSize().height));
        
        // The selection is set before the listener is attached, so it does not trigger a
        // reanalysis.
        c.setSelectedItem(d);
        c.addActionListener((ActionEvent event) -> {
          DrillDown newSelected = (DrillDown) c.getSelectedItem();
          
          if (newSelected == d)
            return;
          
          // maxSameDrillDownDepth is used by DrillDownOutlinePanel to decide how
          // much expanding is performed
          maxSameDrillDownDepth = index;
          
          // A new level that is not yet in use either replaces the level in this slot or, if the
          // slot held the trailing NONE, is inserted before it. For example, [GROUP, NONE] with
          // OWNER_SITE chosen at index 1 becomes [GROUP, OWNER_SITE, NONE].
          if (newSelected != DrillDown.NONE && !currentDrillDownSelection.contains(newSelected)) {
            // Replace or insert selection as appropriate
            if (currentDrillDownSelection.get(index) != DrillDown.NONE)
              currentDrillDownSelection.remove(index);
            currentDrillDownSelection.add(index, newSelected);
            updateDrillDownComboBoxes();
          } else {
            // Duplicate selection is not allowed
            // None selection is always followed by another None selection
            if (newSelected == DrillDown.NONE)
              maxSameDrillDownDepth--;
            
            // Keeps the first index levels and drops everything after them. For example, picking
            // OWNER_SITE at index 1 of [GROUP, BLOCKER_CLASS, OWNER_METHOD, OWNER_SITE, NONE]
            // gives [GROUP, OWNER_SITE, NONE]. Picking NONE at index 2 gives [GROUP,
            // BLOCKER_CLASS, NONE] and lowers the depth from 2 to 1.
            List<DrillDown> newDrillDownSelection = new ArrayList<>(index);
            for (int n = 0; n < index; n++)
              newDrillDownSelection.add(currentDrillDownSelection.get(n));
            
            if (newSelected != DrillDown.NONE)
              newDrillDownSelection.add(newSelected);
            setDrillDown(newDrillDownSelection);
          }
          
          // If NONE was chosen at index 0, the selection becomes [NONE] and startAnalysis returns
          // without running.
          startAnalysis();
        });
        
        panelComboBoxes.add(c);
      }
      ++i;
    }
    
    // The number of boxes may have changed, so the window layout is revalidated before the scroll
    // pane height is adjusted.
    if (SwingUtilities.getWindowAncestor(this) != null)
      SwingUtilities.getWindowAncestor(this).revalidate();
    
    handleHorizontalScrollbarLayout(scrollPaneDrillDown);
    
    repaint();
  }
  
  /**
   * The preferred size is reset so the pane reports its natural height, then grown by the
   * scrollbar height when the bar is visible. Because vertical scrolling is disabled, the bar
   * would otherwise cover the single row of controls. The visibility check reflects the layout as
   * it was at the last validation.
   */
  private void handleHorizontalScrollbarLayout(JScrollPane scrollPane) {
    revalidate();
    scrollPane.setPreferredSize(null);
    JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
    if (scrollBar.isShowing()) {
      Dimension before = scrollPane.getPreferredSize();
      // we add the horizontal scrollbar's height to our preferred size since
      // the horizontal scrollbar makes the scroll pane geometry become bigger
      scrollPane.setPreferredSize(new Dimension(before.width, before.height + scrollBar.getPreferredSize().height));
    }
  }
  
  /**
   * Builds one check box per Group except Hidden. Each listener edits currentGroupSelection, sets
   * the depth to the NONE index so the outline expands fully, recomputes the visible tab at once
   * and marks the other two stale.
   */
  private void createGroupCheckBoxes() {
    panelGroupCheckBoxes.add(new JLabel("Show Groups:"));
    for (Group g : Group.values()) {
      // Hide Group.Hidden
      if (g == Group.Hidden)
        continue;
      
      JCheckBox checkBox = new JCheckBox(g.toString());
      checkBox.addActionListener((ActionEvent event) -> {
        if (checkBox.isSelected())
          currentGroupSelection.add(g);
        else
          currentGroupSelection.remove(g);
        
        maxSameDrillDownDepth = currentDrillDownSelection.size() - 1;
        
        // When a checkbox is selected or deselected only the current tab
        // has to be updated because the other tabs get updated when
        // they are viewed.
        if (tabbedPane.getSelectedComponent() == panelMatrixTab) {
          computeCCTreePending = true;
          computeDrillDownPending = true;
          
          panelMatrixTab.computeMatrix();
        } else if (tabbedPane.getSelectedComponent() == panelCCTreeTab) {
          computeMatrixPending = true;
          computeDrillDownPending = true;
          
          panelCCTreeTab.computeCCTree();
        } else {
          // In the drill-down tab the analysis reruns directly, and typically replays the cache,
          // so only the other two tabs are flagged.
          startAnalysis();
          computeMatrixPending = true;
          computeCCTreePending = true;
        }
      });
      
      // By default only Uncontended is deselected
      if (g != Group.Uncontended) {
        checkBox.setSelected(true);
        currentGroupSelection.add(g);
      } else {
        checkBox.setSelected(false);
      }
      panelGroupCheckBoxes.add(checkBox);
    }
  }
  
  /**
   * Turns multi-line preference text into one Pattern per line, splitting only on the platform
   * line separator. A line wrapped in the start and end markers is quoted and so matches its inner
   * text literally; for example, with markers [[ and ]], the line [[a.b]] matches only a.b. Any
   * other line is compiled as a regex, and an invalid one throws PatternSyntaxException.
   */
  private Pattern[] createPatterns(String text) {
    String[] lines = text.split(System.lineSeparator());
    Pattern[] patterns = new Pattern[lines.length];
    
    for (int i = 0; i < lines.length; i++) {
      String startMarker = options.get(ClassNamesPanel.START_LITERAL_PATTERN_MARKER_PREF, ClassNamesPanel.START_LITERAL_PATTERN_MARKER_DEFAULT);
      String endMarker = options.get(ClassNamesPanel.END_LITERAL_PATTERN_MARKER_PREF, ClassNamesPanel.END_LITERAL_PATTERN_MARKER_DEFAULT);
      
      if (lines[i].startsWith(startMarker) && lines[i].endsWith(endMarker)) {
        // startsWith guarantees this index is 0, so startIndex is just the length of the start
        // marker.
        int startIndex = lines[i].indexOf(startMarker) + startMarker.length();
        int endIndex = lines[i].lastIndexOf(endMarker);
        lines[i] = Pattern.quote(lines[i].substring(startIndex, endIndex));
      }
      
      patterns[i] = Pattern.compile(lines[i]);
    }
    
    return patterns;
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    tabbedPane = new JTabbedPane();
    panelDrillDownTab = new JPanel();
    jSplitPane1 = new JSplitPane();
    jScrollPane2 = new JScrollPane();
    textPaneAnalysisInfo = new JTextPane();
    panelDrillDownOutline = new DrillDownOutlinePanel();
    scrollPaneDrillDown = new JScrollPane();
    panelComboBoxes = new JPanel();
    jPanel1 = new JPanel();
    checkBoxShowFullStackInfo = new JCheckBox();
    panelCCTreeTab = new CCTreePanel();
    panelMatrixTab = new MatrixPanel();
    scrollPaneGroupCheckBoxes = new JScrollPane();
    panelGroupCheckBoxes = new JPanel();

    // Tabs are added below as drill-down, CCTree and matrix, which fixes the indices 0, 1 and 2
    // used with setEnabledAt.
    tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

    jSplitPane1.setDividerLocation(400);
    // In a vertical split the left component is the top one, so the outline sits above the detail
    // pane, with the divider 400 pixels down.
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

    textPaneAnalysisInfo.setEditable(false);
    // resultChanged writes HTML tables into this pane, so it needs the HTML editor kit.
    textPaneAnalysisInfo.setContentType("text/html"); // NOI18N
    jScrollPane2.setViewportView(textPaneAnalysisInfo);

    jSplitPane1.setRightComponent(jScrollPane2);
    jSplitPane1.setLeftComponent(panelDrillDownOutline);

    scrollPaneDrillDown.setBorder(null);
    // With vertical scrolling disabled, the row of boxes can only scroll sideways, which is why
    // handleHorizontalScrollbarLayout adds room for the horizontal bar.
    scrollPaneDrillDown.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    scrollPaneDrillDown.setViewportBorder(null);

    panelComboBoxes.setLayout(new FlowLayout(FlowLayout.LEFT));
    scrollPaneDrillDown.setViewportView(panelComboBoxes);

    checkBoxShowFullStackInfo.setSelected(true);
    Mnemonics.setLocalizedText(checkBoxShowFullStackInfo, NbBundle.getMessage(MainViewTopComponent.class, "MainViewTopComponent.checkBoxShowFullStackInfo.text")); // NOI18N
    checkBoxShowFullStackInfo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        MainViewTopComponent.this.checkBoxShowFullStackInfoActionPerformed(evt);
      }
    });

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addComponent(checkBoxShowFullStackInfo)
        .addGap(0, 710, Short.MAX_VALUE))
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(Alignment.LEADING)
      .addComponent(checkBoxShowFullStackInfo)
    );

    GroupLayout panelDrillDownTabLayout = new GroupLayout(panelDrillDownTab);
    panelDrillDownTab.setLayout(panelDrillDownTabLayout);
    panelDrillDownTabLayout.setHorizontalGroup(
      panelDrillDownTabLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(panelDrillDownTabLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(panelDrillDownTabLayout.createParallelGroup(Alignment.LEADING)
          .addComponent(scrollPaneDrillDown)
          .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jSplitPane1))
        .addContainerGap())
    );
    panelDrillDownTabLayout.setVerticalGroup(
      panelDrillDownTabLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(panelDrillDownTabLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(scrollPaneDrillDown, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );

    tabbedPane.addTab(NbBundle.getMessage(MainViewTopComponent.class, "MainViewTopComponent.panelDrillDownTab.TabConstraints.tabTitle"), panelDrillDownTab); // NOI18N
    tabbedPane.addTab(NbBundle.getMessage(MainViewTopComponent.class, "MainViewTopComponent.panelCCTreeTab.TabConstraints.tabTitle"), panelCCTreeTab); // NOI18N
    tabbedPane.addTab(NbBundle.getMessage(MainViewTopComponent.class, "MainViewTopComponent.panelMatrixTab.TabConstraints.tabTitle"), panelMatrixTab); // NOI18N

    scrollPaneGroupCheckBoxes.setBorder(null);
    scrollPaneGroupCheckBoxes.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    scrollPaneGroupCheckBoxes.setViewportBorder(null);

    // Group check boxes use the same one-row, horizontally scrolling arrangement as the drill-down
    // boxes and are placed above the tabbed pane.
    panelGroupCheckBoxes.setLayout(new FlowLayout(FlowLayout.LEFT));
    scrollPaneGroupCheckBoxes.setViewportView(panelGroupCheckBoxes);

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(Alignment.LEADING)
          .addComponent(tabbedPane)
          .addComponent(scrollPaneGroupCheckBoxes))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(scrollPaneGroupCheckBoxes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(tabbedPane)
        .addContainerGap())
    );
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Re-renders the call-chain view with a synthetic event from siteLookup. That is the only source
   * for which the check box is shown, so it always redraws the view being looked at.
   */
  private void checkBoxShowFullStackInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxShowFullStackInfoActionPerformed
    resultChanged(new LookupEvent(siteLookup));
  }//GEN-LAST:event_checkBoxShowFullStackInfoActionPerformed
  
  /**
   * Deferred to the event thread, and it acts only for the selected tab whose flag is set. The
   * flag is cleared before the work starts, so repeated tab changes do not start it twice.
   */
  private void runComputation() {
    SwingUtilities.invokeLater(() -> {
      if (tabbedPane.getSelectedComponent() == panelMatrixTab && computeMatrixPending) {
        computeMatrixPending = false;
        panelMatrixTab.computeMatrix();
      } else if (tabbedPane.getSelectedComponent() == panelCCTreeTab && computeCCTreePending) {
        computeCCTreePending = false;
        panelCCTreeTab.computeCCTree();
      } else if (tabbedPane.getSelectedComponent() == panelDrillDownTab && computeDrillDownPending) {
        computeDrillDownPending = false;
        startAnalysis();
      }
    });
  }
  
  /**
   * Does nothing without a file or when the first level is NONE, since then no aggregation level
   * is defined.
   */
  private void startAnalysis() {
    if (inputTraceFile == null || currentDrillDownSelection.isEmpty() || currentDrillDownSelection.get(0) == DrillDown.NONE)
      return;
    
    SwingUtilities.invokeLater(() -> {
      // A still-running worker is cancelled with interruption before being replaced. Its done()
      // then reports the cancellation, leaves the results and cache untouched and keeps a due
      // reparse due.
      if (analyzeWorker != null && !analyzeWorker.isDone())
        analyzeWorker.cancel(true);
      
      // The worker receives the cache current at this moment and a clone of the group set, so
      // later UI changes do not reach it.
      Aggregator agg = createAggregator(currentDrillDownSelection);
      analyzeWorker = new AnalyzeWorker(agg, cachedContentions, currentGroupSelection.clone());
      // SwingWorker delivers property changes on the event thread, which the assert checks, so the
      // progress bar can be set directly.
      analyzeWorker.addPropertyChangeListener((PropertyChangeEvent prop) -> {
        assert SwingUtilities.isEventDispatchThread();
        if ("progress".equals(prop.getPropertyName()))
          statusBarProgressBarAnalysis.setValue((Integer) prop.getNewValue());
      });
      analyzeWorker.execute();
    });
  }
  
  /**
   * Reads all filter preferences anew on each call, so option changes take effect on the next run.
   * An empty selection yields null.
   */
  public Aggregator createAggregator(List<DrillDown> drillDownSelection) {
    if (drillDownSelection.isEmpty())
      return null;
    
    String blacklist = options.get(MethodBlacklistPanel.METHOD_BLACKLIST_PREF, MethodBlacklistPanel.METHOD_BLACKLIST_DEFAULT);
    MethodFilter filter = new MethodFilter(createPatterns(blacklist));
    
    boolean absoluteDurationFilterEnabled = options.getBoolean(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_ENABLED_PREF, DurationFilterPanel.ABSOLUTE_DURATION_FILTER_ENABLED_DEFAULT);
    boolean relativeDurationFilterEnabled = options.getBoolean(DurationFilterPanel.RELATIVE_DURATION_FILTER_ENABLED_PREF, DurationFilterPanel.RELATIVE_DURATION_FILTER_ENABLED_DEFAULT);
    long absoluteDurationFilterThreshold = options.getLong(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_PREF, DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_DEFAULT);
    double relativeDurationFilterThreshold = options.getDouble(DurationFilterPanel.RELATIVE_DURATION_FILTER_THRESHOLD_PREF, 1.0);
    Time.Unit unit = Time.Unit.fromString(options.get(DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_PREF,
            DurationFilterPanel.ABSOLUTE_DURATION_FILTER_THRESHOLD_UNIT_DEFAULT));
    // The stored threshold is in the unit chosen in the options, while the configuration takes
    // nanoseconds.
    absoluteDurationFilterThreshold = new Time(absoluteDurationFilterThreshold, unit).getNanoTime();
    
    AggregationConfiguration conf = new AggregationConfiguration(filter,
            absoluteDurationFilterEnabled, relativeDurationFilterEnabled,
            absoluteDurationFilterThreshold, relativeDurationFilterThreshold);
    
    AggregatorFactory f = new LeafAggregatorFactory(conf);
    
    // The order of the selected drill downs is kept
    for (int i = drillDownSelection.size() - 1; i >= 0; --i)
      if (drillDownSelection.get(i) != DrillDown.NONE)
        f = drillDownSelection.get(i).createAggregatorFactory(f, conf);
    
    return f.create();
  }
  
  /**
   * Also resyncs the simple-view box with the static flag. The progress bar is not added here; it
   * is inserted at position 0 separately while a worker runs.
   */
  private void setStatusBar() {
    statusBarCheckBoxSimpleView.setSelected(simpleViewEnabled);
    statusBar.clear();
    statusBar.addItem(statusBarCheckBoxSimpleView);
    statusBar.addItem(statusBarLabelInputTraceFile);
    statusBar.addItem(statusBarUnaccountedContentionTime);
    statusBar.addItem(statusBarLabelAnalysisDuration);
  }
  
  /**
   * Public and posted to the event thread, so it may be called from any thread; the value is in
   * nanoseconds.
   */
  public void setUnaccountedContentionTime(long unaccountedContentionTime) {
    SwingUtilities.invokeLater(() -> statusBarUnaccountedContentionTime.setText("Unaccounted Contention Time: " +
            Time.createTime(unaccountedContentionTime, Time.Unit.NANOSEC, 4)));
  }
  
  @Override
  public void componentOpened() {
    // The lookup results are created here rather than in the constructor, and componentClosed
    // removes the same listeners, so it relies on this method having run first.
    siteLookup = panelDrillDownOutline.getLookup().lookupResult(JavaStack.class);
    blockerLookup = panelDrillDownOutline.getLookup().lookupResult(JavaObjectStack.class);
    blockerClassLookup = panelDrillDownOutline.getLookup().lookupResult(JavaClassStack.class);
    
    siteLookup.addLookupListener(this);
    blockerLookup.addLookupListener(this);
    blockerClassLookup.addLookupListener(this);
    
    setStatusBar();
  }
  
  /**
   * Also detaches the preference listener added in the constructor and drops the cache, so the
   * contention list is released once the window is closed.
   */
  @Override
  public void componentClosed() {
    siteLookup.removeLookupListener(this);
    blockerLookup.removeLookupListener(this);
    blockerClassLookup.removeLookupListener(this);
    
    options.removePreferenceChangeListener(optionsListener);
    
    if (analyzeWorker != null)
      analyzeWorker.cancel(true);
    cachedContentions = null;
    
    // The status bar may be shared, so it is cleared only if this window is still the one showing.
    if (isShowing())
      statusBar.clear();
  }
  
  @Override
  protected void componentActivated() {
    // This comparison must come before setStatusBar, which resets the box to the static flag. A
    // mismatch means another window toggled simple view, and a finished result here needs
    // repainting.
    if (statusBarCheckBoxSimpleView.isSelected() != simpleViewEnabled && analyzeWorker != null
            && (analyzeWorker.isDone() || analyzeWorker.isCancelled()))
      panelDrillDownOutline.getOutline().repaint();
    
    setStatusBar();
    // A running worker's progress bar was removed when another window took over the status bar, so
    // it is added back.
    if (analyzeWorker != null && !analyzeWorker.isDone())
      statusBar.addItem(0, statusBarProgressBarAnalysis);
    if (optionsChangePending) {
      optionsChangePending = false;
      runComputation();
    }
  }
  
  @Override
  protected void componentHidden() {
    statusBar.clear();
  }
  
  @Override
  public void resultChanged(LookupEvent ev) {
    // An empty selection clears the detail pane and hides the full-stack box straight away,
    // without posting to the event thread.
    if (((Lookup.Result<?>) ev.getSource()).allInstances().isEmpty()) {
      checkBoxShowFullStackInfo.setVisible(false);
      textPaneAnalysisInfo.setDocument(textPaneAnalysisInfo.getEditorKit().createDefaultDocument());
      return;
    }
    
    // The full-stack option applies only to call chains, so it is shown only for site selections.
    final boolean showCheckBoxFullStackInfo = (ev.getSource() == siteLookup);
    final StringBuilder sb = new StringBuilder();
    
    if (ev.getSource() == siteLookup) {
      Collection<? extends JavaStack> data = siteLookup.allInstances();
      data.forEach(site -> {
        // Sentinel stacks carry no real call chain and are skipped; the check box state is read
        // per frame while rendering, choosing full method names or abbreviated class names plus
        // method names without parameters.
        if (site.isSet() && site != JavaStack.UNKNOWN &&
                site != JavaStack.UNCONTENDED && site != JavaStack.READERS &&
                site != JavaStack.HIDDEN) {
          // Render collected data
          sb.append(DisplayUtil.createHtmlTable(new String[]{"Call chain"}, site,
                  stackFrame -> checkBoxShowFullStackInfo.isSelected() ? DisplayUtil.getFullMethodName(stackFrame.method(), true) :
                          DisplayUtil.getAbbreviatedFullClassName(stackFrame.method().clazz(), false).concat(".").
                                  concat(DisplayUtil.getMethodNameWithoutParams(stackFrame.method(), false, true))));
        }
      });
    } else if (ev.getSource() == blockerLookup) {
      Collection<? extends JavaObjectStack> data = blockerLookup.allInstances();
      data.forEach(blocker -> {
        // Only blocker stacks whose first object is a real object are rendered; empty stacks and
        // sentinel first entries produce no table.
        if (blocker != JavaObjectStack.HIDDEN &&
                blocker.objects().length > 0 &&
                blocker.objects()[0] != JavaObject.UNKNOWN &&
                blocker.objects()[0] != JavaObject.UNCONTENDED)
          sb.append(DisplayUtil.createHtmlTable(new String[]{"Blockers"}, Arrays.asList(blocker.objects()),
                  object -> DisplayUtil.getObjectName(object, true)));
      });
    } else if (ev.getSource() == blockerClassLookup) {
      Collection<? extends JavaClassStack> data = blockerClassLookup.allInstances();
      data.forEach(blockerClass -> {
        if (blockerClass != JavaClassStack.HIDDEN &&
                blockerClass.classes().length > 0 &&
                blockerClass.classes()[0] != JavaClass.UNKNOWN &&
                blockerClass.classes()[0] != JavaClass.UNCONTENDED)
          sb.append(DisplayUtil.createHtmlTable(new String[]{"Classes"}, Arrays.asList(blockerClass.classes()),
                  clazz -> DisplayUtil.getFullClassName(clazz, true)));
      });
    }
    
    // An empty result clears the pane but leaves the check box visibility as it was.
    SwingUtilities.invokeLater(() -> {
      if (sb.length() != 0) {
        checkBoxShowFullStackInfo.setVisible(showCheckBoxFullStackInfo);
        
        textPaneAnalysisInfo.setText(sb.toString());
      } else {
        textPaneAnalysisInfo.setDocument(textPaneAnalysisInfo.getEditorKit().createDefaultDocument());
      }
      
      // place caret at beginning of page
      textPaneAnalysisInfo.setCaretPosition(0);
    });
  }
  
  /**
   * Produces the run time in milliseconds; the aggregated data itself stays in agg and is handed
   * to the outline in done().
   */
  private class AnalyzeWorker extends SwingWorker<Long, Object> {
    private final Aggregator agg;
    private final EnumSet<Group> selectedGroups;
    /**
     * Shadows the outer cache: it starts as the cache the run was given and is replaced by a
     * freshly parsed list, then published outward only on success.
     */
    private List<Contention> cachedContentions = null;
    private long unaccountedContentionTime = 0;
    /**
     * Taken from readTraceFileAgain, which the constructor clears; a run that is cancelled or fails
     * sets it again.
     */
    private final boolean readTraceFile = readTraceFileAgain;
    
    public AnalyzeWorker(Aggregator agg, List<Contention> cachedContentions, EnumSet<Group> selectedGroups) {
      this.agg = agg;
      this.cachedContentions = cachedContentions;
      this.selectedGroups = selectedGroups;
      readTraceFileAgain = false;
      // The constructor runs on the event thread inside startAnalysis, so the status bar can be
      // changed here.
      statusBar.addItem(0, statusBarProgressBarAnalysis);
    }
    
    @Override
    protected Long doInBackground() throws IOException, Exception {
      long startTime = System.currentTimeMillis();
      
      // Replay applies the current group selection to the full cached list. Progress is computed
      // with integer arithmetic, so 250 of 1000 gives 25.
      if (cachedContentions != null && !readTraceFile) {
        // Cache was already filled, just replay the contentions
        GroupContentionFilter groupFilter = new GroupContentionFilter(agg, selectedGroups);
        ContentionCacher.replay(cachedContentions, groupFilter,
                (progress, outOf) -> setProgress(progress * 100 / outOf));
        this.unaccountedContentionTime = groupFilter.unaccountedContentionTime();
      } else {
        // Cache is empty, parse trace file and fill cache
        final String condWait = options.get(ClassNamesPanel.COND_WAIT_PREF, ClassNamesPanel.COND_WAIT_DEFAULT);
        
        GroupContentionFilter groupFilter = new GroupContentionFilter(agg, selectedGroups);
        
        // The cacher sits ahead of the group filter, so the list it records is not narrowed by the
        // group selection; that is what lets a later replay use a different selection.
        ContentionCacher cacher = new ContentionCacher(groupFilter);
        NegativeDurationContentionFilter negativeFilter = new NegativeDurationContentionFilter(cacher);
        TraceEventHandler handler = new TraceEventVisualizeHandler(negativeFilter,
                createPatterns(condWait));
        
        // Each wrapper receives events before the handler it wraps. The parser therefore feeds
        // metadata resolution first, then reordering, then the visualize handler and the
        // contention filters down to the aggregator.
        handler = new TraceEventReorderHandler(handler);
        handler = new TraceEventMetadataResolveHandler(handler);
        
        TraceProcessor processor = new TraceParser(handler, null);
        
        SeekableByteChannel channel = Files.newByteChannel(inputTraceFile.toPath(), StandardOpenOption.READ);
        final long totalBytes = channel.size();
        try (TraceDataChannelReader reader = new TraceDataChannelReader(channel, processor)) {
          
          reader.readToEnd(new ProgressCallback() {
            @Override
            public void totalInputBytesRead(long bytesRead) {
              // Percent of the file consumed; for example, 3,000 of 12,000 bytes gives 25.
              setProgress((int) (100.0 * bytesRead / totalBytes));
            }
            
            @Override
            public void bufferRead() {
            }
            
            @Override
            public void eventRead() {
            }
          });
        }
        
        // Read only after readToEnd returns, so the list covers the whole file.
        this.cachedContentions = cacher.complete();
        this.unaccountedContentionTime = groupFilter.unaccountedContentionTime();
      }
      
      return System.currentTimeMillis() - startTime;
    }
    
    /**
     * The ExecutionException cause is rethrown so it can be handled by type. Read errors show a
     * dialog, cancellation only updates the status text, and anything else is rethrown on the
     * event thread. Only a run that completed shows its result.
     */
    @Override
    protected void done() {
      boolean cancelled = false;
      boolean failed = false;
      long duration = -1;
      
      try {
        // The inner catch unwraps ExecutionException so the outer catches can dispatch on the real
        // cause type.
        try {
          duration = get();
        } catch (ExecutionException e) {
          throw e.getCause();
        }
      } catch (CancellationException e) {
        // cancellation was requested
        cancelled = true;
      } catch (IOException e) {
        failed = true;
        JOptionPane.showMessageDialog(MainViewTopComponent.this,
                "The selected file could not be opened/read: " + e,
                "Error: unable to read file",
                JOptionPane.ERROR_MESSAGE);
      } catch (Throwable e) {
        failed = true;
        throw new RuntimeException(e);
      } finally {
        // A reparse the run was meant to do stays due; the OR also keeps a flag that the
        // preference listener set while the run was in progress.
        if (cancelled || failed)
          readTraceFileAgain |= readTraceFile;
        
        if (cancelled) {
          statusBarLabelAnalysisDuration.setText("Cancelled Analysis");
        } else if (!failed) {
          assert duration != -1;
          assert !isCancelled();
          
          statusBarLabelAnalysisDuration.setText("Analysis Duration: " + Time.createTime(duration, Time.Unit.MILLISEC, 4));
          statusBarUnaccountedContentionTime.setText("Unaccounted Contention Time: "
                  + Time.createTime(unaccountedContentionTime, Time.Unit.NANOSEC, 4));
          
          // The cache is only published after a successful run, so a cancelled or failed run keeps
          // the previous one.
          MainViewTopComponent.this.cachedContentions = cachedContentions;
          
          // Display result
          panelDrillDownOutline.setAggregator(agg, maxSameDrillDownDepth);
          tabbedPane.setEnabledAt(1, true);
          tabbedPane.setEnabledAt(2, true);
        }
        
        // In the finally block, so the progress bar is reset and removed on every outcome,
        // including the rethrow path.
        statusBarProgressBarAnalysis.setValue(0);
        statusBar.removeItem(statusBarProgressBarAnalysis);
      }
    }
    
  }
    // Variables declaration - do not modify//GEN-BEGIN:variables
  private JCheckBox checkBoxShowFullStackInfo;
  private JPanel jPanel1;
  private JScrollPane jScrollPane2;
  private JSplitPane jSplitPane1;
  private CCTreePanel panelCCTreeTab;
  private JPanel panelComboBoxes;
  /**
   * Its lookup supplies the three results watched in componentOpened, and it receives the
   * aggregator after each successful analysis.
   */
  private DrillDownOutlinePanel panelDrillDownOutline;
  private JPanel panelDrillDownTab;
  private JPanel panelGroupCheckBoxes;
  private MatrixPanel panelMatrixTab;
  private JScrollPane scrollPaneDrillDown;
  private JScrollPane scrollPaneGroupCheckBoxes;
  /**
   * Its selected component decides which computation runComputation and the group check boxes
   * trigger.
   */
  private JTabbedPane tabbedPane;
  private JTextPane textPaneAnalysisInfo;
  // End of variables declaration//GEN-END:variables
}
