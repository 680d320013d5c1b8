// Stand-in for the host class net.minecraft.world.level.pathfinder.BinaryHeap (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.world.level.pathfinder;

import java.util.Arrays;

// Min-heap of nodes ordered by f; each node remembers its slot in heapIdx.
public class BinaryHeap {
    private Node[] heap = new Node[128];
    private int size;

    public Node insert(Node node) {
        if (node.heapIdx >= 0) throw new IllegalStateException("node already in the heap");
        if (size == heap.length) heap = Arrays.copyOf(heap, size * 2);
        heap[size] = node;
        node.heapIdx = size;
        upHeap(size++);
        return node;
    }

    public void clear() {
        // Sets each held node's heapIdx back to -1, so inOpenSet reports false for it afterwards.
        // The game's clear only sets the size to zero, so there those nodes keep their old slot
        // index.
        for (int i = 0; i < size; i++) heap[i].heapIdx = -1;
        size = 0;
    }

    public Node peek() { return heap[0]; }

    public Node pop() {
        Node top = heap[0];
        heap[0] = heap[--size];
        heap[size] = null;
        if (size > 0) {
            heap[0].heapIdx = 0;
            downHeap(0);
        }
        top.heapIdx = -1;
        return top;
    }

    public void remove(Node node) {
        int index = node.heapIdx;
        heap[index] = heap[--size];
        heap[size] = null;
        if (index < size) {
            heap[index].heapIdx = index;
            if (heap[index].f < node.f) upHeap(index);
            else downHeap(index);
        }
        node.heapIdx = -1;
    }

    public void changeCost(Node node, float cost) {
        float old = node.f;
        node.f = cost;
        if (cost < old) upHeap(node.heapIdx);
        else downHeap(node.heapIdx);
    }

    public int size() { return size; }
    public boolean isEmpty() { return size == 0; }

    public Node[] getHeap() { return Arrays.copyOf(heap, size); }

    private void upHeap(int index) {
        Node node = heap[index];
        while (index > 0) {
            int parent = (index - 1) >> 1;
            if (heap[parent].f <= node.f) break;
            heap[index] = heap[parent];
            heap[index].heapIdx = index;
            index = parent;
        }
        heap[index] = node;
        node.heapIdx = index;
    }

    private void downHeap(int index) {
        Node node = heap[index];
        while (true) {
            int left = 2 * index + 1;
            if (left >= size) break;
            int right = left + 1;
            int child = right < size && heap[right].f < heap[left].f ? right : left;
            if (heap[child].f >= node.f) break;
            heap[index] = heap[child];
            heap[index].heapIdx = index;
            index = child;
        }
        heap[index] = node;
        node.heapIdx = index;
    }
}
