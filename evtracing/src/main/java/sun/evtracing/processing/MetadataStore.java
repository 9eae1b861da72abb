/*
 * Interns classes, methods and stacks by id, so every event naming the same id gets the same
 * object, created unset on first lookup and filled later through its own set(), fill() or
 * assign(). Id 0 returns the shared UNKNOWN sentinel without storing anything.
 * purgeUnloadedClassesFrom drops entries tied to an unloaded class loader, so a later lookup of
 * one of their ids creates a new object.
 */
package sun.evtracing.processing;

import java.util.HashMap;
import java.util.Map;

import sun.evtracing.parser.metadata.JavaClass;
import sun.evtracing.parser.metadata.JavaMethod;
import sun.evtracing.parser.metadata.JavaStack;

public class MetadataStore {
    private static final long UNKNOWN_STACK_ID = 0;

    private Map<Long, JavaClass> classes;
    private Map<Long, JavaMethod> methods;
    private Map<Long, JavaStack> stacks;

    public MetadataStore() {
        this.classes = new HashMap<>();
        this.methods = new HashMap<>();
        this.stacks = new HashMap<>();
    }

    public JavaClass getOrAddClass(long classId) {
        if (classId == JavaClass.SPECIAL_ID) {
            return JavaClass.UNKNOWN;
        }
        return classes.computeIfAbsent(classId, k -> new JavaClass(k));
    }

    public JavaMethod getOrAddMethod(long methodId) {
        if (methodId == JavaMethod.SPECIAL_ID) {
            return JavaMethod.UNKNOWN;
        }
        return methods.computeIfAbsent(methodId, m -> new JavaMethod(m));
    }

    public JavaStack getOrAddStack(long stackId) {
        if (stackId == UNKNOWN_STACK_ID) {
            return JavaStack.UNKNOWN;
        }
        return stacks.computeIfAbsent(stackId, s -> new JavaStack());
    }

    public void purgeUnloadedClassesFrom(long classLoader) {
        classes.values().removeIf(c -> c.classLoader() == classLoader);
        methods.values().removeIf(m -> m.clazz().classLoader() == classLoader);
        // Unset stacks are kept, since their frames cannot be checked yet.
        stacks.values().removeIf(st -> st.isSet() && st.hasMethodFromClassLoader(classLoader));
    }
}
