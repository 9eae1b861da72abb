/*
 * Drives ParkAnalyser and MonitorAnalyser with hand-built events that all feed one ThreadAnalyser,
 * whose contentions land in a list. The tests check the group, owner, site, blocker objects and
 * duration of each contention. A last test checks that JavaStackDeepComparator compares stacks by
 * content across separate metadata stores.
 */
package sun.evtracing.processing.statistics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import sun.evtracing.parser.GroupEvent;
import sun.evtracing.parser.MonitorContendedEnterEvent;
import sun.evtracing.parser.MonitorContendedEnteredEvent;
import sun.evtracing.parser.MonitorContendedExitedEvent;
import sun.evtracing.parser.MonitorInflateEvent;
import sun.evtracing.parser.ThreadInterruptEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadParkEndEvent;
import sun.evtracing.parser.ThreadUnparkEvent;
import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaStack;
import sun.evtracing.parser.metadata.JavaThread;
import sun.evtracing.processing.MetadataStore;
import sun.evtracing.processing.statistics.aggregator.ContentionProcessor;
import sun.evtracing.processing.statistics.metadata.Contention;
import sun.evtracing.processing.statistics.metadata.Group;
import sun.evtracing.processing.statistics.metadata.JavaObject;

/**
 * The analysers joined as TraceEventVisualizeHandler joins them.
 */
class AnalysisTest {
    private final List<Contention> contentions = new ArrayList<>();
    /**
     * The processor only records contentions; merge does nothing, since these tests read the list
     * directly.
     */
    private final ThreadAnalyser threadAnalyser = new ThreadAnalyser(new ContentionProcessor() {
        public void process(Contention contention) {
            contentions.add(contention);
        }

        public void merge() {
        }
    });
    /**
     * Classes are registered in store and named in the constructor; prettyName then gives their
     * Java names, which the condition pattern below uses.
     */
    private final MetadataStore store = new MetadataStore();
    private final JavaClass lockClass = store.getOrAddClass(1);
    private final JavaClass conditionClass = store.getOrAddClass(2);
    private final JavaThread parked = new JavaThread(1);
    private final JavaThread waker = new JavaThread(2);
    private final JavaStack parkSite = stack(10, 100);
    private final JavaStack unparkSite = stack(11, 101);

    AnalysisTest() {
        lockClass.set(7, "java/util/concurrent/locks/ReentrantLock$NonfairSync");
        conditionClass.set(7, "java/util/concurrent/locks/AbstractQueuedSynchronizer$ConditionObject");
    }

    /**
     * Makes the stack registered under id hold a single frame of the given method at bytecode
     * index 1.
     */
    private JavaStack stack(long method, long id) {
        JavaStack stack = store.getOrAddStack(id);
        stack.fill(new long[]{method}, new int[]{1}, store);
        return stack;
    }

    /**
     * Every park is made by thread parked at parkSite; only the time, blocker address and blocker
     * class vary.
     */
    private ThreadParkBeginEvent parkBegin(long ts, long blocker, JavaClass clazz) {
        ThreadParkBeginEvent begin = new ThreadParkBeginEvent(ts, parked, blocker, 0, 100);
        begin.setBlockerClass(clazz);
        begin.setStack(parkSite);
        return begin;
    }

    @Test
    void parksBecomeLockOrUncontendedContentionsButCondWaitsDoNot() {
        // The dispatcher gets one pattern, the quoted Java name of the condition class, so parks
        // on such objects are told apart from lock parks.
        ParkAnalyser parks = new ParkAnalyser(new ParkBlockerDispatcher(threadAnalyser,
                new Pattern[]{Pattern.compile(Pattern.quote(conditionClass.prettyName(false)))}));
        // unparked by another thread, with a group object announced before the park
        GroupEvent group = new GroupEvent(50, parked, 0x70, 1);
        group.setClazz(lockClass);
        parks.group(group);
        // The GroupEvent at 50 comes before this park, so its object 0x70 is added to this park's
        // blockers.
        parks.begin(parkBegin(100, 0x60, lockClass));
        ThreadUnparkEvent unpark = new ThreadUnparkEvent(400, waker, parked, 101);
        unpark.setStack(unparkSite);
        parks.unpark(unpark);
        parks.end(new ThreadParkEndEvent(450, parked));
        // woken by an interrupt only
        parks.begin(parkBegin(500, 0, JavaClass.UNKNOWN));
        parks.interrupt(new ThreadInterruptEvent(520, waker, parked));
        parks.end(new ThreadParkEndEvent(530, parked));
        // timed out
        parks.begin(parkBegin(600, 0x60, lockClass));
        parks.end(new ThreadParkEndEvent(700, parked));
        // waiting for a signal
        parks.begin(parkBegin(800, 0x80, conditionClass));
        // This park is unparked, but it waits on a condition object, so no contention comes of it.
        parks.unpark(unpark);
        parks.end(new ThreadParkEndEvent(900, parked));

        // Four parks give three contentions; the condition wait is the one left out.
        assertEquals(3, contentions.size());
        Contention locked = contentions.get(0);
        assertEquals(Group.Locks, locked.group);
        assertSame(parked, locked.contendingThread);
        assertSame(parkSite, locked.contendingSite);
        assertSame(waker, locked.ownerThread);
        assertSame(unparkSite, locked.ownerSite);
        // The duration runs from park begin to park end, 450 - 100 = 350, not to the unpark at
        // 400.
        assertEquals(350, locked.duration);
        // The park blocker comes first, followed by the group object.
        assertArrayEquals(new JavaObject[]{new JavaObject(0x60, lockClass), new JavaObject(0x70, lockClass)}, locked.blocker.objects());

        Contention interrupted = contentions.get(1);
        assertEquals(Group.Locks, interrupted.group);
        // The interrupting thread counts as the owner, while the site and blocker stay unknown.
        assertSame(waker, interrupted.ownerThread);
        assertSame(JavaStack.UNKNOWN, interrupted.ownerSite);
        assertSame(JavaObject.UNKNOWN, interrupted.blocker.objects()[0]);
        assertEquals(1, interrupted.blocker.objects().length, "group objects belong to one park only");

        Contention timedOut = contentions.get(2);
        // With no unpark or interrupt before its end, the park counts as uncontended and lasts 700
        // - 600 = 100.
        assertEquals(Group.Uncontended, timedOut.group);
        assertSame(JavaThread.UNCONTENDED, timedOut.ownerThread);
        assertSame(JavaStack.UNCONTENDED, timedOut.ownerSite);
        assertEquals(100, timedOut.duration);
    }

    @Test
    void monitorWaitIsSplitAmongTheOwnersThatExit() {
        JavaThread owner2 = new JavaThread(3);
        JavaStack exitSite1 = stack(12, 102);
        JavaStack exitSite2 = stack(13, 103);
        MonitorInflateEvent inflate = new MonitorInflateEvent(10, waker, 0x90, 1);
        inflate.setClazz(lockClass);
        // The monitor analyser takes the object's class from the inflate event. The waiting thread
        // enters at 100 and gets in at 420, after two other threads exit at 250 and 400.
        MonitorAnalyser monitor = MonitorAnalyser.forInflate(inflate, threadAnalyser);
        MonitorContendedEnterEvent enter = new MonitorContendedEnterEvent(100, parked, 0x90, 100);
        enter.setStack(parkSite);
        monitor.enter(enter);
        MonitorContendedExitedEvent exit1 = new MonitorContendedExitedEvent(250, waker, 0x90, 102);
        exit1.setStack(exitSite1);
        monitor.exited(exit1);
        MonitorContendedExitedEvent exit2 = new MonitorContendedExitedEvent(400, owner2, 0x90, 103);
        exit2.setStack(exitSite2);
        monitor.exited(exit2);
        monitor.entered(new MonitorContendedEnteredEvent(420, parked, 0x90));

        long waited = 0;
        for (Contention c : contentions) {
            assertEquals(Group.Monitors, c.group);
            assertSame(parked, c.contendingThread);
            assertSame(parkSite, c.contendingSite);
            assertArrayEquals(new JavaObject[]{new JavaObject(0x90, lockClass)}, c.blocker.objects());
            // Each part of the wait is charged to one exiting thread together with that thread's
            // exit site.
            assertTrue(c.ownerThread == waker ? c.ownerSite == exitSite1 : c.ownerThread == owner2 && c.ownerSite == exitSite2);
            waited += c.duration;
        }
        // The first part runs from the enter at 100 to the first exit at 250, and all parts
        // together cover 100 to 420.
        assertEquals(150, contentions.get(0).duration);
        assertEquals(320, waited);

        // nobody exited during the wait: the owner is unknown
        contentions.clear();
        // The same enter event is used again, so the wait is 130 - 100 = 30, with no exit in
        // between.
        monitor.enter(enter);
        monitor.entered(new MonitorContendedEnteredEvent(130, parked, 0x90));
        assertSame(JavaThread.UNKNOWN, contentions.get(0).ownerThread);
        assertSame(JavaStack.UNKNOWN, contentions.get(0).ownerSite);
        assertEquals(30, contentions.get(0).duration);
    }

    @Test
    void deepComparatorTellsCallChainsApart() {
        MetadataStore other = new MetadataStore();
        // Method 10, the only frame of parkSite, becomes lock()V of lockClass; method 20 in the
        // other store is the same method on a class of the same name.
        store.getOrAddMethod(10).set(lockClass, "lock", "()V");
        other.getOrAddMethod(20).set(other.getOrAddClass(5), "lock", "()V");
        other.getOrAddClass(5).set(7, lockClass.name());
        JavaStack same = other.getOrAddStack(1);
        same.fill(new long[]{20}, new int[]{1}, other);
        JavaStack otherBci = other.getOrAddStack(2);
        otherBci.fill(new long[]{20}, new int[]{2}, other);
        JavaStack unset = new JavaStack();

        JavaStackDeepComparator c = JavaStackDeepComparator.INSTANCE;
        // Stacks from different stores with different ids, but with equal class name, method and
        // bytecode index, compare as equal.
        assertEquals(0, c.compare(parkSite, same));
        assertNotEquals(0, c.compare(parkSite, otherBci));
        assertNotEquals(0, c.compare(parkSite, unset));
        // An unset stack compares equal to itself but not to another unset stack, so unset stacks
        // are told apart by identity.
        assertEquals(0, c.compare(unset, unset));
        assertNotEquals(0, c.compare(unset, new JavaStack()));
        assertNotEquals(0, c.compare(JavaStack.UNKNOWN, JavaStack.UNCONTENDED));
        assertEquals(0, c.compare(JavaStack.HIDDEN, JavaStack.HIDDEN));
    }
}
