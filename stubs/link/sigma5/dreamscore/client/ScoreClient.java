/*
 * Stores each table as a JSON array of Entry records under its own preferences key. submit
 * appends, sorts by falling score, keeps the best 50 and flushes; getScores only reads. Both
 * number rows from 1.
 */
package link.sigma5.dreamscore.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.IntStream;

import com.google.gson.Gson;

/**
 * Stand-in for the client of the game maker's online hi-score service. It keeps each table
 * locally, as JSON under one key per table in the given preferences node; there is no network.
 */
public class ScoreClient {
    /**
     * A preferences value holds at most 8192 characters; 50 rows of game-length names stay well
     * below that, so only the best 50 are kept.
     */
    private static final int KEPT = 50;
    private static final Gson GSON = new Gson();
    private final Preferences store;

    public ScoreClient(Preferences store) {
        this.store = store;
    }

    /**
     * Adds the entry, ranks the table by score (ties keep the earlier entry first, which the
     * stable sort does because stored rows are already in rank order) and saves it. The returned
     * list also shows the new entry when it falls below the kept rows.
     */
    public List<Score> submit(String table, String name, int score, int levels) {
        List<Entry> entries = new ArrayList<>(load(table));
        Entry added = new Entry(name, score, levels, System.currentTimeMillis());
        entries.add(added);
        entries.sort(Comparator.comparingInt(Entry::score).reversed());
        store.put(table, GSON.toJson(entries.subList(0, Math.min(KEPT, entries.size()))));
        try {
            store.flush();
        } catch (BackingStoreException e) {
            // Losing the saved table must not stop the game; the node still holds it for this run.
            System.err.println("Hi score not saved: " + e);
        }
        return ranked(entries, added);
    }

    /** The stored table in rank order, nothing selected; empty when the table has no entries. */
    public List<Score> getScores(String table) {
        return ranked(load(table), null);
    }

    private List<Entry> load(String table) {
        String json = store.get(table, null);
        return json == null ? List.of() : Arrays.asList(GSON.fromJson(json, Entry[].class));
    }

    private static List<Score> ranked(List<Entry> entries, Entry selected) {
        return IntStream.range(0, entries.size()).mapToObj(i -> {
            Entry e = entries.get(i);
            return new Score(i + 1, e.name(), e.score(), e.levels(), new Date(e.date()), e == selected);
        }).toList();
    }

    /** The stored form; the date is kept as epoch milliseconds so it survives JSON exactly. */
    private record Entry(String name, int score, int levels, long date) {
    }
}
