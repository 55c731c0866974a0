package valvomex;

import com.google.gson.Gson;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Persists game progress as one JSON blob per key, via a single
 * {@link #save(String, SavedGame)} call and one matching {@link #load(String)}.
 *
 * <p>Backed by {@link Preferences}.
 */
public class SaveGameRepository {

    /**
     * Snapshot of one player's progress.
     */
    public record SavedPlayer(int lives, int score) {
    }

    /**
     * Persisted game: the current level and each player's {@link SavedPlayer} snapshot.
     */
    public record SavedGame(int level, List<SavedPlayer> players) {
        /**
         * Sentinel for no usable save: level 0 and no players. Both fallbacks in load return this
         * one instance.
         */
        public static final SavedGame NONE = new SavedGame(0, List.of());
    }

    private final Preferences store;
    private final Gson gson = new Gson();

    public SaveGameRepository(Preferences store) {
        this.store = store;
    }

    /**
     * Overwrites the named slot with the given progress and flushes the store
     * right away.
     */
    public void save(String key, SavedGame saved) {
        // The value is put before flushing, so it stays in the node even when the flush below
        // fails.
        store.put(key, gson.toJson(saved));
        try {
            store.flush();
        } catch (BackingStoreException e) {
            // A failed flush isn't fatal to the game: log and move on.
            System.err.println("Failed to flush save game: " + e.getMessage());
        }
    }

    /**
     * Returns {@link SavedGame#NONE} when there is no prior save or the saved
     * blob is unreadable. Never throws; callers shouldn't have to wrap this in
     * try/catch.
     */
    public SavedGame load(String key) {
        // A null default lets an absent key be told apart from any stored blob.
        String json = store.get(key, null);
        if (json == null) return SavedGame.NONE;
        try {
            SavedGame loaded = gson.fromJson(json, SavedGame.class);
            // Guard against a JSON null at the top level.
            if (loaded == null) return SavedGame.NONE;
            // A missing player list becomes an empty one.
            return loaded.players() == null
                    ? new SavedGame(loaded.level(), List.of())
                    : loaded;
        } catch (RuntimeException e) {
            // Corrupt blob: rather than propagate, behave as if there is no save.
            System.err.println("Corrupt save for '" + key + "': " + e.getMessage());
            // Gson reports malformed JSON with unchecked exceptions, so catching RuntimeException
            // covers them.
            return SavedGame.NONE;
        }
    }
}
