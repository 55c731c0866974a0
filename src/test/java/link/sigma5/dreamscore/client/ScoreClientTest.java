package link.sigma5.dreamscore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScoreClientTest {
    private final Preferences prefs = Preferences.userRoot().node("test-scoreclient");

    @AfterEach
    void removeNode() throws Exception {
        prefs.removeNode();
    }

    private static List<String> rows(List<Score> scores) {
        return scores.stream().map(s -> s.getPosition() + " " + s.getName() + " " + s.getScore() + " "
                + s.getLevels() + " " + s.getSelected()).toList();
    }

    @Test
    void ranksSelectsNewEntryKeepsTablesApartAndPersists() {
        ScoreClient client = new ScoreClient(prefs);
        client.submit("Easy", "a", 10, 1);
        client.submit("Easy", "b", 30, -1);
        assertEquals(List.of("1 b 30 -1 false", "2 a 10 1 false", "3 c 10 2 true"),
                rows(client.submit("Easy", "c", 10, 2)));
        assertEquals(List.of("1 d 5 1 true"), rows(client.submit("Easy (AI)", "d", 5, 1)));
        assertEquals(List.of(), client.getScores("Hard"));
        assertEquals(List.of("1 b 30 -1 false", "2 a 10 1 false", "3 c 10 2 false"),
                rows(new ScoreClient(prefs).getScores("Easy")));
    }
}
