/*
 * Sits in front of another handler and keeps a metadata store current from the class, method,
 * stack, loader-unload and reset events, then swaps raw ids on the other events for store objects.
 * Each override does its store work first and calls super last, so the event reaches the delegate
 * with its fields already resolved.
 */
package sun.evtracing.processing;

import sun.evtracing.parser.ClassLoaderUnloadEvent;
import sun.evtracing.parser.ClassMetadataEvent;
import sun.evtracing.parser.GroupEvent;
import sun.evtracing.parser.IdenticalStacksMetadataEvent;
import sun.evtracing.parser.MetadataResetEvent;
import sun.evtracing.parser.MethodMetadataEvent;
import sun.evtracing.parser.MonitorContendedEnterEvent;
import sun.evtracing.parser.MonitorContendedExitedEvent;
import sun.evtracing.parser.MonitorInflateEvent;
import sun.evtracing.parser.StackMetadataEvent;
import sun.evtracing.parser.ThreadParkBeginEvent;
import sun.evtracing.parser.ThreadUnparkEvent;

/**
 * Applies the metadata events to its store and resolves the class and stack ids of the other
 * events through it, then passes every event on. A resolved stack may still be filled later, when
 * its metadata arrives in another buffer.
 */
public class TraceEventMetadataResolveHandler extends DelegateTraceEventHandler {
    /**
     * Not final, because a reset replaces it wholesale.
     */
    private MetadataStore store = new MetadataStore();

    public TraceEventMetadataResolveHandler(TraceEventHandler delegateHandler) {
        super(delegateHandler);
    }

    @Override
    public void classMetadata(ClassMetadataEvent event) {
        store.getOrAddClass(event.classId()).set(event.classLoader(), event.name());
        super.classMetadata(event);
    }

    @Override
    public void methodMetadata(MethodMetadataEvent event) {
        // The class is also looked up with getOrAddClass, so a method may arrive before its
        // class's metadata.
        store.getOrAddMethod(event.methodId()).set(store.getOrAddClass(event.classId()), event.name(), event.signature());
        super.methodMetadata(event);
    }

    @Override
    public void stackMetadata(StackMetadataEvent event) {
        // The store is passed so the stack can resolve its method ids. An entry already set on
        // earlier events is filled in place.
        store.getOrAddStack(event.stackId()).fill(event.methods(), event.bcis(), store);
        super.stackMetadata(event);
    }

    @Override
    public void identicalStacksMetadata(IdenticalStacksMetadataEvent event) {
        // The new id takes on what the known stack holds.
        store.getOrAddStack(event.stackId()).assign(store.getOrAddStack(event.knownStackId()));
        super.identicalStacksMetadata(event);
    }

    @Override
    public void classLoaderUnload(ClassLoaderUnloadEvent event) {
        // Drops the store entries tied to the unloading class loader.
        store.purgeUnloadedClassesFrom(event.classLoader());
        super.classLoaderUnload(event);
    }

    @Override
    public void metadataReset(MetadataResetEvent event) {
        // Ids after a reset resolve against a fresh store, while objects already set on earlier
        // events keep referring to the old store's entries.
        store = new MetadataStore();
        super.metadataReset(event);
    }

    @Override
    public void threadParkBegin(ThreadParkBeginEvent event) {
        // Resolved before super so the delegate reads blockerClass and stack instead of null.
        event.setBlockerClass(store.getOrAddClass(event.blockerClassId()));
        event.setStack(store.getOrAddStack(event.stackId()));
        super.threadParkBegin(event);
    }

    @Override
    public void threadUnpark(ThreadUnparkEvent event) {
        event.setStack(store.getOrAddStack(event.stackId()));
        super.threadUnpark(event);
    }

    @Override
    public void monitorInflate(MonitorInflateEvent event) {
        event.setClazz(store.getOrAddClass(event.classId()));
        super.monitorInflate(event);
    }

    @Override
    public void monitorContendedEnter(MonitorContendedEnterEvent event) {
        event.setStack(store.getOrAddStack(event.stackId()));
        super.monitorContendedEnter(event);
    }

    @Override
    public void monitorContendedExited(MonitorContendedExitedEvent event) {
        event.setStack(store.getOrAddStack(event.stackId()));
        super.monitorContendedExited(event);
    }

    @Override
    public void group(GroupEvent event) {
        // Group events carry a class id, which is resolved like the others.
        event.setClazz(store.getOrAddClass(event.classId()));
        super.group(event);
    }
}
