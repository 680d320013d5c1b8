// Stand-in for the host class net.minecraft.util.SortedArraySet (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

// A set kept sorted by its comparator in an array list (binary search).
public class SortedArraySet<T> extends AbstractSet<T> {
    private final Comparator<? super T> comparator;
    private final List<T> contents;

    private SortedArraySet(int capacity, Comparator<? super T> comparator) {
        this.comparator = comparator;
        this.contents = new ArrayList<>(capacity);
    }

    public static <T extends Comparable<T>> SortedArraySet<T> create() {
        return create(10);
    }

    public static <T extends Comparable<T>> SortedArraySet<T> create(int capacity) {
        return new SortedArraySet<T>(capacity, Comparator.<T>naturalOrder());
    }

    public static <T> SortedArraySet<T> create(Comparator<? super T> comparator) {
        return create(comparator, 10);
    }

    public static <T> SortedArraySet<T> create(Comparator<? super T> comparator, int capacity) {
        return new SortedArraySet<>(capacity, comparator);
    }

    @Override
    public boolean add(T value) {
        int i = Collections.binarySearch(contents, value, comparator);
        if (i >= 0) return false;
        contents.add(-i - 1, value);
        return true;
    }

    public T addOrGet(T value) {
        int i = Collections.binarySearch(contents, value, comparator);
        if (i >= 0) return contents.get(i);
        contents.add(-i - 1, value);
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object value) {
        int i = Collections.binarySearch(contents, (T) value, comparator);
        if (i < 0) return false;
        contents.remove(i);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean contains(Object value) {
        return Collections.binarySearch(contents, (T) value, comparator) >= 0;
    }

    public T first() {
        if (contents.isEmpty()) throw new NoSuchElementException();
        return contents.getFirst();
    }

    public T last() {
        if (contents.isEmpty()) throw new NoSuchElementException();
        return contents.getLast();
    }

    @Override
    public Iterator<T> iterator() {
        return contents.iterator();
    }

    @Override
    public int size() {
        return contents.size();
    }

    @Override
    public void clear() {
        contents.clear();
    }
}
