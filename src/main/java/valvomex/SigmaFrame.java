/*
 * Owns the game state and drives it from a Swing timer. Each tick advances the level while in PLAY
 * and repaints; key events and menu events switch engine.stateGame between menu, hi-score, help,
 * name entry, play and pause. startLevel builds a Level from a class-path file or the test file
 * and attaches keyboard and gamepad controllers to each human player. levelWon and playEnded then
 * move on to the next level, the saved game, or the score table, with lives and scores passed
 * along in carried.
 */
package valvomex;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import link.sigma5.dreamscore.client.Score;
import link.sigma5.dreamscore.client.ScoreClient;

import net.java.games.input.Controller;

import valvomex.SaveGameRepository.SavedGame;
import valvomex.SaveGameRepository.SavedPlayer;
import valvomex.input.GamepadController;
import valvomex.input.KeyboardController;

/**
 * The game's window and loop. Started on its own it shows the main menu; the editor starts it
 * in test mode, where it plays temp_level.lvl at once and closes itself when the level ends.
 */
public class SigmaFrame extends JFrame {
    /**
     * The timer period is 1000 / 50 = 20 ms, and Player's shield length counts in these ticks too.
     */
    public static final int TICKS_PER_SECOND = 50;
    static final String TEST_LEVEL = "temp_level.lvl";
    /**
     * The one slot used both to save after each won level and to load.
     */
    static final String SAVE_SLOT = "savedGame";
    /**
     * Pixels taken from the play area's height for the status bar drawn on every screen.
     */
    static final int STATUS_HEIGHT = 40;

    private final boolean test;
    final Engine engine = new Engine();
    final Scenario scenario = new Scenario();
    final MainMenu mainMenu;
    final SaveGameRepository saves = new SaveGameRepository(Engine.properties);
    final ScoreClient scores = new ScoreClient(Engine.properties.node("scores"));
    List<Controller> gamepads;
    private final JPanel view = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            draw(g, getWidth(), getHeight());
        }
    };
    /**
     * A Swing Timer fires on the event dispatch thread, as key events and painting do, so these
     * fields are read and written from one thread without locks.
     */
    final Timer timer = new Timer(1000 / TICKS_PER_SECOND, e -> tick());

    Level level;
    int levelNumber;
    int playerCount = 1;
    boolean aiPartner;
    /** Lives and score carried from level to level, one per player. */
    List<SavedPlayer> carried = List.of();
    private final List<KeyboardController> keyboards = new ArrayList<>();
    /**
     * Each pad is started in startLevel and cancelled in stopControllers.
     */
    final List<GamepadController> gamepadControllers = new ArrayList<>();
    List<Score> scoreList = List.of();
    /**
     * First row shown on the ten-row score page, kept within 0..lastPageOffset().
     */
    int scrollOffset;
    /**
     * Help page 0 to 2, as the arrow keys clamp it.
     */
    int helpPage;
    /**
     * Index of the player whose name is being edited, 0 or 1.
     */
    private int namingPlayer;

    /**
     * Opens the game: the menu, or in test mode the editor's level at once. Android plays in a
     * 16:9 view, the computer in 4:3.
     */
    public SigmaFrame(boolean test, boolean android) throws IOException {
        super("Sigma 5");
        this.test = test;
        engine.loadSprites(engine.loadTextFile("Lists/sprites.lst"));
        // Engine.sound is static and must be set before the menu, which gets the same controller.
        Engine.sound = new SoundController();
        try {
            mainMenu = new MainMenu(this::onGameEvent, Engine.sound, scenario, true, false);
        } catch (FontFormatException e) {
            throw new IOException(e);
        }
        // The list of connected pads is read once here. A pad plugged in later is never seen,
        // since startLevel indexes this list.
        gamepads = GamepadController.getControllers();
        // The editor lives in the same JVM, so test mode only closes its own window.
        setDefaultCloseOperation(test ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // The timer stops first, so no tick runs against a frame that is going away.
                timer.stop();
                stopControllers();
                // the editor's JVM lives on, and with it the music of each test window
                mainMenu.soundController.setMusic(false);
            }
        });
        view.setPreferredSize(new Dimension(1280, android ? 720 : 960));
        view.setFocusable(true);
        view.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKey(e, true);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                onKey(e, false);
            }
        });
        add(view);
        pack();
        setLocationRelativeTo(null);
        // In test mode the menu is still set up, but play starts at once, so the first tick
        // already finds PLAY.
        mainMenu.init();
        if (test) {
            startLevel();
        }
        // Started last. tick touches level only in PLAY, which only startLevel sets.
        timer.start();
    }

    public static void main(String[] args) {
        // Built on the event dispatch thread as Swing requires. The lambda cannot throw
        // IOException, so a start failure is rethrown unchecked.
        EventQueue.invokeLater(() -> {
            try {
                new SigmaFrame(false, false).setVisible(true);
            } catch (IOException e) {
                throw new IllegalStateException("The game cannot start", e);
            }
        });
    }

    /** What the main menu asks of the game. */
    void onGameEvent(EventGame event) {
        switch (event) {
            case Start -> {
                // An empty carried list leaves every player with its starting lives and score.
                levelNumber = 0;
                carried = List.of();
                startLevel();
            }
            case Load -> {
                SavedGame saved = saves.load(SAVE_SLOT);
                // a locked set has no levels to go on with; the players are those of the menu's mode
                if (saved != SavedGame.NONE && saved.level() < scenario.getLevels().size()) {
                    // Example: level 1 saved in a two-file Easy set resumes at easy2.lvl.
                    levelNumber = saved.level();
                    carried = saved.players();
                    startLevel();
                }
            }
            case ShowScore -> {
                // Each difficulty, with or without AI, has its own table, named by scoreTable.
                scoreList = scores.getScores(scoreTable());
                scrollOffset = 0;
                engine.stateGame = StateGame.HI_SCORE;
            }
            case ShowHelp -> {
                helpPage = 0;
                engine.stateGame = StateGame.HELP;
            }
            case OnePlayerMode -> setMode(1, false);
            case TwoPlayerMode -> setMode(2, false);
            case AiPartnerMode -> setMode(2, true);
            // Posting a closing event makes the menu's exit follow the same default close
            // operation as the window's close button.
            case EXIT -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            case SET_PLAYER_NAME_1, SET_PLAYER_NAME_2 -> {
                // The menu's name buffer starts from the current name of that player.
                namingPlayer = event == EventGame.SET_PLAYER_NAME_1 ? 0 : 1;
                mainMenu.playerName = mainMenu.getPlayerName(namingPlayer);
                engine.stateGame = StateGame.ENTER_PLAYER_NAME;
            }
            case PLAYER_NAME_ENTERED -> {
                String name = MainMenu.acceptedName(mainMenu.playerName, mainMenu.getPlayerName(namingPlayer));
                mainMenu.setPlayerName(name, namingPlayer);
                // Stored as playerName1 or playerName2, matching the menu's player index plus one.
                Engine.properties.put("playerName" + (namingPlayer + 1), name);
                Engine.flushProperties();
                engine.stateGame = StateGame.MENU_GAME;
            }
            case PLAYER_NAME_CANCELLED -> engine.stateGame = StateGame.MENU_GAME;
        }
    }

    private void setMode(int players, boolean ai) {
        playerCount = players;
        aiPartner = ai;
    }

    String scoreTable() {
        // Example: Hard with an AI partner gives "Hard (AI)".
        return scenario.getDifficultName() + (aiPartner ? " (AI)" : "");
    }

    /** Loads the level of levelNumber and starts playing it with the carried lives and scores. */
    void startLevel() {
        // Test mode reads the editor's file from the working directory. Otherwise the file is
        // taken from the class path by levelNumber, which must be below the size of the set's
        // list.
        try (BufferedReader in = test ? new BufferedReader(new FileReader(TEST_LEVEL))
                : new BufferedReader(new InputStreamReader(
                        SigmaFrame.class.getResourceAsStream("/" + scenario.getLevels().get(levelNumber))))) {
            level = new Level();
            level.load(in);
        } catch (IOException e) {
            System.err.println("Level cannot be played: " + e);
            return;
        }
        // The audio hook and the engine's link are set before startPlay, so sounds made while
        // starting play have somewhere to go.
        level.setAudio(Engine::playSound);
        engine.loadLevel(level);
        // The loop below reads level.players by index up to playerCount, so startPlay must leave
        // at least that many players.
        level.startPlay(playerCount);
        for (int i = 0; i < playerCount; i++) {
            Player player = level.players.get(i);
            // A carried list shorter than the players, as at a new game, leaves the rest with
            // their starting values.
            if (i < carried.size()) {
                player.lives = carried.get(i).lives();
                player.score = carried.get(i).score();
            }
            // Only the second player can be the AI partner. It gets no controllers, so keys and
            // pads never move it.
            player.ai = aiPartner && i == 1;
            if (!player.ai) {
                MainMenu.PlayerControls controls = mainMenu.getPlayerControl(i);
                keyboards.add(new KeyboardController(controls.keyboard(), player));
                // A pad index past the pads connected at start means that player uses the keyboard
                // only.
                if (controls.gamepad() < gamepads.size()) {
                    GamepadController pad = new GamepadController(player, gamepads.get(controls.gamepad()));
                    gamepadControllers.add(pad);
                    pad.start();
                }
            }
        }
        engine.stateGame = StateGame.PLAY;
    }

    private void stopControllers() {
        // Cancelling the pads and dropping the keyboards detaches input from the old level's
        // players. The next startLevel then adds fresh controllers without the lists growing.
        gamepadControllers.forEach(GamepadController::cancel);
        gamepadControllers.clear();
        keyboards.clear();
    }

    /** One tick of the loop: play moves on, and whatever screen is shown is drawn again. */
    void tick() {
        if (engine.stateGame == StateGame.PLAY) {
            // won is checked before lost, so a level finished on the same tick as the last life
            // counts as won.
            level.update();
            if (level.won) {
                levelWon();
            } else if (level.lost()) {
                playEnded(levelNumber);
            }
        }
        view.repaint();
    }

    private void levelWon() {
        // Every player's lives and score, the AI partner's included, are carried by index to the
        // next level.
        carried = level.players.stream().map(p -> new SavedPlayer(p.lives, p.score)).toList();
        levelNumber++;
        // Easy has two files: winning level 0 makes levelNumber 1 and plays easy2.lvl; winning
        // that makes it 2, not below 2, so the set is won. In test mode any win ends play, because
        // only one level exists.
        if (!test && levelNumber < scenario.getLevels().size()) {
            // Stopped before startLevel attaches new controllers to the new players.
            stopControllers();
            // Saved with the next level's number, so Load resumes there.
            saves.save(SAVE_SLOT, new SavedGame(levelNumber, carried));
            startLevel();
        } else {
            // -1 stands for the whole set won and shows the cup
            playEnded(-1);
        }
    }

    /** After the last level or at game over the scores go to the table, shown with them. */
    private void playEnded(int levels) {
        stopControllers();
        // A test run closes without scoring; the window listener then stops the timer and the
        // music.
        if (test) {
            dispose();
            return;
        }
        for (Player player : level.players) {
            // Each human's score is sent. scoreList keeps the table returned by the last submit.
            if (!player.ai) {
                // levels is the level number play ended on, or -1 when the whole set was won.
                scoreList = scores.submit(scoreTable(), mainMenu.getPlayerName(player.getNumber()), player.score, levels);
            }
        }
        // the page opens on the row just submitted
        int selected = IntStream.range(0, scoreList.size()).filter(i -> scoreList.get(i).getSelected()).findFirst().orElse(0);
        // Example: with 25 rows, a new row at index 3 opens at 3; at index 22 the page opens at
        // 15, the last page, so it stays full.
        scrollOffset = Math.min(lastPageOffset(), selected);
        engine.stateGame = StateGame.HI_SCORE;
    }

    /** The hi-score screen shows ten rows; this offset shows the last ten. */
    private int lastPageOffset() {
        // Example: 25 rows give 15; fewer than ten rows give 0.
        return Math.max(0, scoreList.size() - 10);
    }

    void onKey(KeyEvent e, boolean pressed) {
        int key = e.getKeyCode();
        switch (engine.stateGame) {
            case PLAY -> {
                // The pause key is still passed on to the keyboard controllers below, like any
                // other key.
                if (pressed && (key == KeyEvent.VK_P || key == KeyEvent.VK_ESCAPE)) {
                    engine.stateGame = StateGame.PAUSE;
                }
                for (KeyboardController keyboard : keyboards) {
                    if (pressed) {
                        keyboard.keyPressed(e);
                    } else {
                        keyboard.keyReleased(e);
                    }
                }
            }
            case PAUSE -> {
                if (pressed && (key == KeyEvent.VK_P || key == KeyEvent.VK_ESCAPE)) {
                    engine.stateGame = StateGame.PLAY;
                }
                // keys let go while paused do not stay held
                if (!pressed) {
                    // Only releases are passed on while paused, so no new direction can be posted.
                    keyboards.forEach(keyboard -> keyboard.keyReleased(e));
                }
            }
            case MENU_GAME -> {
                if (pressed) {
                    switch (key) {
                        case KeyEvent.VK_UP -> mainMenu.prev();
                        case KeyEvent.VK_DOWN -> mainMenu.next();
                        case KeyEvent.VK_ENTER -> mainMenu.action();
                        case KeyEvent.VK_ESCAPE -> mainMenu.back();
                        default -> {
                        }
                    }
                }
            }
            case HI_SCORE -> {
                if (pressed) {
                    switch (key) {
                        case KeyEvent.VK_UP -> scrollOffset = Math.max(0, scrollOffset - 1);
                        // Down stops at the offset that shows the last ten rows.
                        case KeyEvent.VK_DOWN -> scrollOffset = Math.min(lastPageOffset(), scrollOffset + 1);
                        case KeyEvent.VK_ENTER -> mainMenu.action();
                        case KeyEvent.VK_ESCAPE -> engine.stateGame = StateGame.MENU_GAME;
                        default -> {
                        }
                    }
                }
            }
            case HELP -> {
                if (pressed) {
                    switch (key) {
                        case KeyEvent.VK_LEFT -> helpPage = Math.max(0, helpPage - 1);
                        // Right stops at page 2.
                        case KeyEvent.VK_RIGHT -> helpPage = Math.min(2, helpPage + 1);
                        case KeyEvent.VK_ESCAPE -> engine.stateGame = StateGame.MENU_GAME;
                        default -> {
                        }
                    }
                }
            }
            case ENTER_PLAYER_NAME -> {
                if (pressed) {
                    // Only presses go to the menu's name editor; releases are ignored here.
                    mainMenu.keyPress(e);
                }
            }
        }
        // Repainting at once shows a menu move without waiting for the next tick.
        view.repaint();
    }

    private void draw(Graphics g, int width, int height) {
        // The status bar is drawn on every screen. Play then gets the height less the bar's 40
        // pixels.
        mainMenu.status(g, 0, 0, width, height);
        switch (engine.stateGame) {
            case MENU_GAME -> mainMenu.show(g, width, height);
            case HI_SCORE -> mainMenu.showScore(g, width, height, scoreList, scrollOffset, aiPartner);
            case HELP -> mainMenu.showHelp(g, width, height, helpPage);
            case ENTER_PLAYER_NAME -> mainMenu.showName(g, width, height, mainMenu.playerName);
            // PAUSE draws the same level frozen, with a flag so the renderer can mark it paused.
            case PLAY, PAUSE -> GameRenderer.render(g, level, width, height - STATUS_HEIGHT, mainMenu, engine.stateGame == StateGame.PAUSE);
        }
    }
}
