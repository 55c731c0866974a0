/*
 * Bounded undo stack of string snapshots: push adds the newest and drops the oldest once more than
 * LIMIT are held, and pop returns the newest or null when empty.
 */
package editor;

import java.util.ArrayDeque;
import java.util.Deque;

final class UndoHistory {
    static final int LIMIT = 100;

    private final Deque<String> snapshots = new ArrayDeque<>();

    void push(String snapshot) {
        snapshots.addLast(snapshot);
        if (snapshots.size() > LIMIT) {
            snapshots.removeFirst();
        }
    }

    String pop() {
        return snapshots.pollLast();
    }
}
