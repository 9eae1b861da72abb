/*
 * Stores one stack as parallel arrays of resolved methods and bytecode indices, index 0 being the
 * first frame yielded. The constructor turns each method id into the shared JavaMethod from the
 * MetadataStore, so frames refer to the same objects that later metadata fills in. Read-only list
 * iterators build a fresh JavaStackFrame for each step and feed both toString() and the frame
 * walks offered by JavaStack.
 */
package sun.evtracing.parser.metadata;

import java.util.Arrays;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import sun.evtracing.processing.MetadataStore;

class JavaStackData implements Iterable<JavaStackFrame> {
    /**
     * The arrays are empty, so the constructor loop never touches the null store.
     */
    public static final JavaStackData UNKNOWN = new JavaStackData(new long[0], new int[0], null);

    private final JavaMethod[] methods;
    private final int[] bcis;

    public JavaStackData(long[] methods, int[] bcis, MetadataStore metadataStore) {
        assert methods.length == bcis.length;
        this.methods = new JavaMethod[methods.length];
        for (int i = 0; i < methods.length; ++i) {
            this.methods[i] = metadataStore.getOrAddMethod(methods[i]);
        }
        // The copy keeps later changes to the caller's array out of this stack.
        this.bcis = Arrays.copyOf(bcis, bcis.length);
    }

    public int frameCount() {
        return methods.length;
    }

    public boolean hasMethodFromClassLoader(long classLoader) {
        // True when any frame's class has the given loader; an empty stack yields false.
        return Arrays.stream(methods).anyMatch(m -> m.clazz().classLoader() == classLoader);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (JavaStackFrame frame : this) {
            sb.append(frame.toString());
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }

    @Override
    public ListIterator<JavaStackFrame> iterator() {
        return new ListItr(0);
    }

    /**
     * Starts past the last frame for walking with previous(): with 3 frames, the first previous()
     * returns index 2 and the third returns index 0, after which hasPrevious() is false.
     */
    public ListIterator<JavaStackFrame> lastIterator() {
        return new ListItr(methods.length);
    }

    private class ListItr implements ListIterator<JavaStackFrame> {
        private int index;

        public ListItr(int index) {
            this.index = index;
        }

        public boolean hasNext() {
            return index < methods.length;
        }

        public JavaStackFrame next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            JavaStackFrame jsf = new JavaStackFrame(methods[index], bcis[index]);
            ++index;
            return jsf;
        }

        public boolean hasPrevious() {
            return index > 0;
        }

        public JavaStackFrame previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            --index;
            return new JavaStackFrame(methods[index], bcis[index]);
        }

        public int nextIndex() {
            return index;
        }

        public int previousIndex() {
            return index - 1;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void set(JavaStackFrame e) {
            throw new UnsupportedOperationException();
        }

        public void add(JavaStackFrame e) {
            throw new UnsupportedOperationException();
        }
    }
}
