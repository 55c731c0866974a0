/*
 * Immutable ranked row that only ScoreClient, in the same package, can build; its values are held
 * boxed.
 */
package link.sigma5.dreamscore.client;

import java.util.Date;

/**
 * Stand-in for the client of the game maker's online hi-score service: one ranked row of a
 * hi-score table, as ScoreClient hands it out.
 */
public final class Score {
    private final Integer position;
    private final String name;
    private final Integer score;
    private final Integer levels;
    private final Date date;
    private final Boolean selected;

    Score(int position, String name, int score, int levels, Date date, boolean selected) {
        this.position = position;
        this.name = name;
        this.score = score;
        this.levels = levels;
        this.date = date;
        this.selected = selected;
    }

    /** 1-based rank in the table. */
    public Integer getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public Integer getScore() {
        return score;
    }

    /** Levels reached; -1 means the whole level set was won. */
    public Integer getLevels() {
        return levels;
    }

    public Date getDate() {
        return date;
    }

    /** True only for the entry just submitted, so it can be highlighted. */
    public Boolean getSelected() {
        return selected;
    }
}
