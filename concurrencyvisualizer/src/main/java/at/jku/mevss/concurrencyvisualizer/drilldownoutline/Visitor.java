/*
 * Turns aggregator elements into a display name, a translucent row color and a letter icon, packed
 * as VisitorData. The elements are lock objects, their classes, contending and owner methods, call
 * sites and threads, and groups. Each visit handles placeholder values such as hidden, unknown or
 * uncontended with a bracketed label before it formats real data. How much gets listed depends on
 * MainViewTopComponent's simple view flag, read at each call. HTML markup is produced only when
 * useHtmlNames is set. Owner and contending variants share one name builder and differ only in
 * color and icon.
 */
package at.jku.mevss.concurrencyvisualizer.drilldownoutline;

import at.jku.mevss.concurrencyvisualizer.MainViewTopComponent;
import at.jku.mevss.concurrencyvisualizer.util.DisplayUtil;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaStackFrame;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.parser.metadata.MethodFilter;
import sun.evtracing.processing.statistics.aggregator.AggregatorVisitor;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaClassStack;
import sun.evtracing.processing.statistics.metadata.JavaObject;
import sun.evtracing.processing.statistics.metadata.JavaObjectStack;

public class Visitor implements AggregatorVisitor<VisitorData> {

    /**
     * Limits on listed entries per view mode; Integer.MAX_VALUE lifts the cap in detailed view.
     * The method limits also bound how many call-site frames are named.
     */
    private static final int MAX_NUM_OF_BLOCKERS_SIMPLE = 1;
    private static final int MAX_NUM_OF_BLOCKERS_DETAILED = Integer.MAX_VALUE;
    private static final int MAX_NUM_OF_BLOCKER_CLASSES_SIMPLE = 1;
    private static final int MAX_NUM_OF_BLOCKER_CLASSES_DETAILED = Integer.MAX_VALUE;
    private static final int MAX_NUM_OF_METHODS_SIMPLE = 1;
    private static final int MAX_NUM_OF_METHODS_DETAILED = 3;

    /**
     * Row colors have alpha 50 of 255, so backgrounds are faint tints.
     */
    private static final Color COLOR_BLOCKER = new Color(181, 230, 29, 50);
    private static final Color COLOR_BLOCKER_CLASS = new Color(34, 177, 76, 50);

    private static final Color COLOR_CONTENDING_METHOD = new Color(204, 91, 164, 50);
    private static final Color COLOR_OWNER_METHOD = new Color(153, 120, 234, 50);
    private static final Color COLOR_CONTENDING_SITE = new Color(255, 242, 0, 50);
    private static final Color COLOR_OWNER_SITE = new Color(153, 217, 234, 50);
    private static final Color COLOR_CONTENDING_THREAD = new Color(255, 186, 0, 50);
    private static final Color COLOR_OWNER_THREAD = new Color(153, 234, 216, 50);

    private static final Color COLOR_GROUP = new Color(237, 28, 36, 50);

    /**
     * Each icon combines a short letter code for its kind with the matching row color, passed to
     * copyColorExceptAlpha with 255.
     */
    private static final Icon ICON_OBJECT = new ImageIcon(DisplayUtil.createIcon(
            "O", DisplayUtil.copyColorExceptAlpha(COLOR_BLOCKER, 255)));
    private static final Icon ICON_OBJECT_CLASS = new ImageIcon(DisplayUtil.createIcon(
            "OC", DisplayUtil.copyColorExceptAlpha(COLOR_BLOCKER_CLASS, 255)));
    private static final Icon ICON_CONTENDING_METHOD = new ImageIcon(DisplayUtil.createIcon(
            "CM", DisplayUtil.copyColorExceptAlpha(COLOR_CONTENDING_METHOD, 255)));
    private static final Icon ICON_OWNER_METHOD = new ImageIcon(DisplayUtil.createIcon(
            "OM", DisplayUtil.copyColorExceptAlpha(COLOR_OWNER_METHOD, 255)));
    private static final Icon ICON_CONTENDING_SITE = new ImageIcon(DisplayUtil.createIcon(
            "CS", DisplayUtil.copyColorExceptAlpha(COLOR_CONTENDING_SITE, 255)));
    private static final Icon ICON_OWNER_SITE = new ImageIcon(DisplayUtil.createIcon(
            "OS", DisplayUtil.copyColorExceptAlpha(COLOR_OWNER_SITE, 255)));
    private static final Icon ICON_CONTENDING_THREAD = new ImageIcon(DisplayUtil.createIcon(
            "CT", DisplayUtil.copyColorExceptAlpha(COLOR_CONTENDING_THREAD, 255)));
    private static final Icon ICON_OWNER_THREAD = new ImageIcon(DisplayUtil.createIcon(
            "OT", DisplayUtil.copyColorExceptAlpha(COLOR_OWNER_THREAD, 255)));
    private static final Icon ICON_GROUP = new ImageIcon(DisplayUtil.createIcon(
            "G", DisplayUtil.copyColorExceptAlpha(COLOR_GROUP, 255)));

    /**
     * Passed on to DisplayUtil, and also decides the bold tags in thread and group names.
     */
    private final boolean useHtmlNames;

    public Visitor(boolean useHtmlNames) {
        this.useHtmlNames = useHtmlNames;
    }

    @Override
    public VisitorData visitBlocker(JavaObjectStack blocker) {
        String name;
        if (blocker == JavaObjectStack.HIDDEN) {
            name = "[hidden]";
        } else if (blocker.objects().length == 0 || blocker.objects()[0] == JavaObject.UNKNOWN) {
            name = "[unknown]";
        } else if (blocker.objects()[0] == JavaObject.UNCONTENDED) {
            name = "[uncontended]";
        } else {
            name = DisplayUtil.list(blocker.objects(),
                    MainViewTopComponent.isSimpleViewEnabled() ? MAX_NUM_OF_BLOCKERS_SIMPLE : MAX_NUM_OF_BLOCKERS_DETAILED,
                    o -> {
                        return DisplayUtil.getObjectName(o, useHtmlNames);
                    });
        }
        return new VisitorData(name, COLOR_BLOCKER, ICON_OBJECT);
    }

    @Override
    public VisitorData visitBlockerClass(JavaClassStack blockerClass) {
        String name;
        if (blockerClass == JavaClassStack.HIDDEN) {
            name = "[hidden]";
        } else if (blockerClass.classes().length == 0 || blockerClass.classes()[0] == JavaClass.UNKNOWN) {
            name = "[unknown]";
        } else if (blockerClass.classes()[0] == JavaClass.UNCONTENDED) {
            name = "[uncontended]";
        } else if (MainViewTopComponent.isSimpleViewEnabled()) {
            // list the classes in reverse order, showing only the first one
            JavaClass[] classes = new JavaClass[blockerClass.classes().length];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = blockerClass.classes()[classes.length-1-i];
            }

            name = DisplayUtil.list(classes, MAX_NUM_OF_BLOCKER_CLASSES_SIMPLE,
                    c -> {
                        return DisplayUtil.getAbbreviatedFullClassName(c, useHtmlNames);
                    });
        } else {
            name = DisplayUtil.list(blockerClass.classes(), MAX_NUM_OF_BLOCKER_CLASSES_DETAILED,
                    c -> {
                        return DisplayUtil.getFullClassName(c, useHtmlNames);
                    });
        }
        return new VisitorData(name, COLOR_BLOCKER_CLASS, ICON_OBJECT_CLASS);
    }

    @Override
    public VisitorData visitContendingMethod(JavaMethod method) {
        return new VisitorData(createMethodName(method), COLOR_CONTENDING_METHOD, ICON_CONTENDING_METHOD);
    }

    @Override
    public VisitorData visitOwnerMethod(JavaMethod method) {
        return new VisitorData(createMethodName(method), COLOR_OWNER_METHOD, ICON_OWNER_METHOD);
    }

    private String createMethodName(JavaMethod method) {
        String name;
        if (method == JavaMethod.MISSING) {
            name = "[missing]";
        } else if (method == JavaMethod.UNKNOWN) {
            name = "[unknown]";
        } else if (method == JavaMethod.UNCONTENDED) {
            name = "[uncontended]";
        } else if (method == JavaMethod.READERS) {
            name = "[readers]";
        } else if (method == JavaMethod.HIDDEN) {
            name = "[hidden]";
        } else {
            // The class part is always requested without HTML; only the method part follows
            // useHtmlNames.
            name = DisplayUtil.getAbbreviatedFullClassName(method.clazz(), false) + "." +
                    DisplayUtil.getMethodNameWithoutParams(method, false, useHtmlNames);
        }
        return name;
    }

    @Override
    public VisitorData visitContendingSite(JavaStack site, MethodFilter filter) {
        return new VisitorData(createSiteName(site, filter), COLOR_CONTENDING_SITE, ICON_CONTENDING_SITE);
    }

    @Override
    public VisitorData visitOwnerSite(JavaStack site, MethodFilter filter) {
        return new VisitorData(createSiteName(site, filter), COLOR_OWNER_SITE, ICON_OWNER_SITE);
    }

    private String createSiteName(JavaStack site, MethodFilter filter) {
        String name;
        // An unset stack is tested before the identity checks against the placeholder stacks.
        if (!site.isSet()) {
            name = "[missing]";
        } else if (site == JavaStack.UNKNOWN) {
            name = "[unknown]";
        } else if (site == JavaStack.READERS) {
            name = "[readers]";
        } else if (site == JavaStack.UNCONTENDED) {
            name = "[uncontended]";
        } else if (site == JavaStack.HIDDEN) {
            name = "[hidden]";
        } else {
            StringBuilder s = new StringBuilder();
            // methodCount counts named frames, skipped counts unnamed frames since the last name,
            // and totalSkipped counts all unnamed frames.
            int methodCount = 0, skipped = 0, totalSkipped = 0;
            // In detailed view, with frames a, b, c, d, e where only b matches the filter, the
            // loop builds "a, [+1], c, d, " and leaves skipped at 1 for e, giving "a, [+1], c, d,
            // [+1]".
            for (Iterator<JavaStackFrame> iterator = site.iterator(); iterator.hasNext();) {
                JavaStackFrame f = iterator.next();
                // The limit is checked per frame; once it is reached, every remaining frame is
                // only counted.
                if (methodCount < (MainViewTopComponent.isSimpleViewEnabled() ? MAX_NUM_OF_METHODS_SIMPLE : MAX_NUM_OF_METHODS_DETAILED)) {
                    // frames matched by the filter are only counted as skipped
                    if (filter.matches(f.method())) {
                        skipped++;
                        totalSkipped++;
                    } else {
                        if (skipped > 0) {
                            s.append("[+").append(skipped).append("], ");
                            skipped = 0;
                        }
                        s.append(DisplayUtil.getMethodNameWithoutParams(f.method(), true, useHtmlNames));
                        // Adds a separator only while frames not yet counted as skipped remain
                        // after this one, so two unfiltered frames give "a, b" with no trailing
                        // comma.
                        if (methodCount < site.frameCount() - 1 - totalSkipped) {
                            s.append(", ");
                        }
                        methodCount++;
                    }
                } else {
                    skipped++;
                    totalSkipped++;
                }
            }

            // When every frame was skipped, the first frame is named anyway and removed from the
            // count, so two filtered frames p, q give "p[+1]".
            if (site.frameCount() != 0 && totalSkipped == site.frameCount()) {
                s.append(DisplayUtil.getMethodNameWithoutParams(site.iterator().next().method(), true, useHtmlNames));
                skipped--;
            }

            if (skipped > 0) {
                s.append("[+").append(skipped).append(']');
            }

            name = s.toString();
        }
        return name;
    }

    @Override
    public VisitorData visitContendingThread(JavaThread thread) {
        return new VisitorData(createThreadName(thread), COLOR_CONTENDING_THREAD, ICON_CONTENDING_THREAD);
    }

    @Override
    public VisitorData visitOwnerThread(JavaThread thread) {
        return new VisitorData(createThreadName(thread), COLOR_OWNER_THREAD, ICON_OWNER_THREAD);
    }

    private String createThreadName(JavaThread thread) {
        String name;
        if (thread == JavaThread.UNKNOWN) {
            name = "[unknown]";
        } else if (thread == JavaThread.READERS) {
            name = "[readers]";
        } else if (thread == JavaThread.UNCONTENDED) {
            name = "[uncontended]";
        } else if (thread == JavaThread.HIDDEN) {
            name = "[hidden]";
        } else {
            name = thread.name();
            // A blank name shows as a pair of double quotes; any other name is bolded only when
            // HTML is on.
            name = name.trim().isEmpty() ? "\"\"" : useHtmlNames ? "<b>" + name + "</b>" : name;
            // For example, a name worker with ID 7 and HTML on gives "<b>worker</b> (ID 7)".
            name = String.format("%s (ID %d)", name, thread.threadId());
        }
        return name;
    }

    @Override
    public VisitorData visitGroup(Group group) {
        // A group shows its toString text, bolded only when HTML is on.
        String name = useHtmlNames ? "<b>" + group.toString() + "</b>" : group.toString();
        return new VisitorData(name, COLOR_GROUP, ICON_GROUP);
    }
}
