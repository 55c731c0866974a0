/*
 * Implements the Swing level editor window: the constructor loads sprites into an Engine, builds a
 * LevelGenerator in edit mode with a blank 30 by 20 level, lays out three toolbars, a menu bar and
 * a scrolling canvas, and then reopens the last file remembered in Preferences. Mouse presses and
 * drags on the canvas become a rectangular selection held in p1 and p2, in cells of 32 pixels.
 * Toolbar buttons, hotkeys and menu items run setFloor, setItem, setEnemy or removeEnemy, which
 * change that selection. Most edits first push a text snapshot of the whole level onto undoHistory
 * so that Backspace can restore it. lastEvent, lastFloor, lastItem and lastEnemy record the latest
 * edit so that Space can repeat it on a new selection.
 */
package editor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import valvomex.Crown;
import valvomex.Enemy;
import valvomex.EnemyFactory;
import valvomex.EnemyKing;
import valvomex.Engine;
import valvomex.Fire;
import valvomex.FireWorm;
import valvomex.Floor;
import valvomex.Horse;
import valvomex.Item;
import valvomex.Level;
import valvomex.LevelGenerator;
import valvomex.Octopus;
import valvomex.Position;
import valvomex.Robot;
import valvomex.SigmaFrame;
import valvomex.Slon;
import valvomex.TypeFloor;
import valvomex.Worm;

/**
 * The editor's main window, which is also the mouse listener for its own canvas: formWindowOpened
 * registers this frame on cPole, so presses and drags go straight to setFirst and setLast and set
 * the selection that every editing method works on.
 */
public class EditorFrame extends javax.swing.JFrame
	implements MouseListener, MouseMotionListener {

	/**
	 * Used in two places: as the fixed height of the enemy toolbar, and as the side of the square
	 * the octopus icon is scaled to. Changing it changes both.
	 */
	public static final int HEIGHT_FOR_THIRD_BAR = 64; // see comment at creation
	/**
	 * Preferred height of jPanel1, the panel that stacks the three toolbars at the top of the
	 * window.
	 */
	public static final int HEIGHT_PANEL_1 = 180;

	/**
	 * Created before the level because the LevelGenerator constructor takes it. The level is
	 * handed back to it through loadLevel, both at startup and after New.
	 */
	Engine engine;
	LevelGenerator level; // объект уровень, в котором производится редактирование
	Level editedLevel() { return level; } // доступ к редактируемому уровню
	/**
	 * Both points are in cell coordinates, not pixels. p1 is the cell under the mouse press and p2
	 * follows the drag, so p2 may lie left of or above p1; forSelection sorts the corners. Single
	 * enemies and player start positions are placed at p1 only.
	 */
	Point p1, p2; // выделенное первое и второе полене редактирования
	ButtonGroup group = new ButtonGroup();
	/**
	 * Null means the level has not been saved or loaded yet, and Save then falls through to Save
	 * As. New resets it to null; a successful Load sets it, and Save As sets it even before
	 * writing.
	 */
	File currentLevelFile = null;

	/**
	 * Preference keys and values. The platform value is compared only with PLATFORM_COMP, so a
	 * missing or unknown value selects Android.
	 */
	private static final String PREF_LAST_FILE = "last_file";
	private static final String PREF_PLATFORM = "platform";
	private static final String PLATFORM_ANDROID = "android";
	private static final String PLATFORM_COMP = "comp";
	/**
	 * A per-user Preferences node for this package, so the last file and the chosen platform
	 * survive restarts.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(EditorFrame.class);

	/**
	 * Kind of the latest edit, which jMenuRepeatActionPerformed replays. It starts as teNone, so
	 * Repeat does nothing before the first edit.
	 */
	enum TypeEvent {
		teNone,
		teFloor,
		teItem,
		teEnemy,
		teRemoveEnemy
	}

	/** Создание нового окна редактора уровней */
	public EditorFrame() {
		engine = new Engine();
		try {
			// If the sprite list cannot be read, the error is only logged and construction
			// continues, so the editor window still opens.
			engine.loadSprites(engine.loadTextFile("Lists/sprites.lst"));
		} catch (FileNotFoundException ex) {
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
		level = new LevelGenerator(engine);
		// Sound requests from the level are forwarded to the static Engine.sound only when it
		// exists; otherwise they are dropped.
		level.setAudio(name -> {
			if (Engine.sound != null) Engine.sound.play(name);
		});
		level.EditMode = true;
		// A default 30 by 20 level, so the canvas has content before any file is loaded or when
		// the remembered file is missing.
		level.newLevel(30, 20);
		engine.loadLevel(level);
		// Must run before setFirst and fitCanvasToLevel below, because both of them use cPole,
		// which is created here.
		initComponents();

		// Иконка окна, если ресурс найден.
		URL iconUrl = getClass().getResource("/Images/viola_front.png");
		if (iconUrl != null) {
			setIconImage(new ImageIcon(iconUrl).getImage());
		}

		// Изначально обе точки на (0,0) = клетка (0,0). Размер холста — по уровню.
		setFirst(0, 0);
		fitCanvasToLevel();

		// Последний открытый файл — восстанавливаем при следующем запуске.
		var lastPath = prefs.get(PREF_LAST_FILE, null);
		if (lastPath != null) {
			var lastFile = new File(lastPath);
			if (lastFile.exists()) {
				try {
					loadLevelFromFile(lastFile);
				} catch (IOException ex) {
					Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
				}
			}
		}
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		// Builds every component and wires its listener. Nearly all toolbar buttons follow one
		// pattern: an icon from the classpath, a tooltip, no focus, and a listener that calls a
		// handler mapping the button to one TypeFloor, Item or enemy.
		SkinGroup = new ButtonGroup();
		PlatformaGroup = new ButtonGroup();
		// An AWT ScrollPane that always shows its scrollbars. fitCanvasToLevel resizes the canvas
		// inside it and asks it to lay out again.
		scrollPane1 = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
		cPole = new LevelCanvas(this);
		jPanel1 = new JPanel();
		jToolBar1 = new JToolBar();
		jbFloor = new JButton();
		jSecretButton = new JButton();
		jPolLed = new JButton();
		jbRock = new JButton();
		jDoorRed = new JButton();
		jDoorBlue = new JButton();
		jDoorGreen = new JButton();
		jDoorYellow = new JButton();
		jDoorBlack = new JButton();
		jUP = new JButton();
		jDown = new JButton();
		jLeft = new JButton();
		jRight = new JButton();
		jExit = new JButton();
		jBlack = new JButton();
		jGlass = new JButton();
		jWall = new JButton();
		jSeparator2 = new JToolBar.Separator();
		jSeparator1 = new JToolBar.Separator();
		jIndex = new JButton();
		jIndexClear = new JButton();
		jFire = new JButton();
		jToolBar2 = new JToolBar();
		jClearItem = new JButton();
		jbMoney = new JButton();
		jKeyRed = new JButton();
		jKeyBlue = new JButton();
		jKeyGreen = new JButton();
		jKeyYellow = new JButton();
		jBowBall = new JButton();
		jShield = new JButton();
		jDiamond = new JButton();
		jSepulka = new JButton();
		jBomb = new JButton();
		jToolBar3 = new JToolBar();
		jClearEnemy = new JButton();
		jEnemyFireGor = new JButton();
		jFireVert = new JButton();
		jEnemyTower = new JButton();
		jSlon = new JButton();
		jHorse = new JButton();
		jCrown = new JButton();
		jFollow = new JButton();
		jGreenWorm = new JButton();
		jFireWorm = new JButton();
		jOctopus = new JButton();
		jbPlayer1 = new JButton();
		jbPlayer2 = new JButton();
		jMenuBar1 = new JMenuBar();
		jMenuLevel = new JMenu();
		jMenuPlay = new JMenuItem();
		jMenuNew = new JMenuItem();
		jMenuSave = new JMenuItem();
		jMenuSaveAs = new JMenuItem();
		jMenuLoad = new JMenuItem();
		jMenuItem5 = new JMenuItem();
		jMenuExit = new JMenuItem();
		jMenuSkin = new JMenu();
		jDefault = new JRadioButtonMenuItem();
		jSand = new JRadioButtonMenuItem();
		jRock = new JRadioButtonMenuItem();
		jWood = new JRadioButtonMenuItem();
		jMenuEdit = new JMenu();
		jMenuRepeat = new JMenuItem();
		jMenuUndo = new JMenuItem();
		jSize = new JMenuItem();
		jGener = new JMenuItem();
		jMenuPlatforma = new JMenu();
		jAndroid = new JRadioButtonMenuItem();
		jComp = new JRadioButtonMenuItem();
		jTwoPlayerModeItem = new JMenuItem();

		// Closing this window with the title bar ends the whole process, test game included,
		// unlike the Exit menu item, which disposes windows one by one.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setLocationByPlatform(true);
		setMinimumSize(new Dimension(800, 700));
		// Mouse listeners are attached only in formWindowOpened, so canvas clicks start affecting
		// the selection once the window is shown.
		addWindowListener(new WindowAdapter() {
			@Override
            public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		cPole.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		cPole.addHierarchyBoundsListener(new HierarchyBoundsListener() {
			@Override // пусто
			public void ancestorResized(HierarchyEvent evt) {}
			@Override
            public void ancestorMoved(HierarchyEvent evt) {
				MoveCanvas(evt);
			}
		});
		// Arrow keys reach cPoleKeyPressed only while the canvas holds keyboard focus. This is why
		// every toolbar button is made unfocusable: clicking one does not take focus from the
		// canvas.
		cPole.addKeyListener(new KeyAdapter() {
			@Override
            public void keyPressed(KeyEvent evt) {
				cPoleKeyPressed(evt);
			}
		});
		scrollPane1.add(cPole);
		getContentPane().add(scrollPane1, BorderLayout.CENTER);

		// The width here is only a preferred value; BorderLayout.PAGE_START stretches the panel to
		// the window width, and the height stays HEIGHT_PANEL_1.
		jPanel1.setPreferredSize(new Dimension(841, HEIGHT_PANEL_1));

		jToolBar1.setRollover(true);
		jToolBar1.setAutoscrolls(true);

		jbFloor.setIcon(new ImageIcon(getClass().getResource("/Images/floor3.png"))); // NOI18N
		jbFloor.setToolTipText("обычный пол");
		// Same reason as for all the other buttons: clicking a tool must leave keyboard focus on
		// the canvas so the arrow keys keep moving the selection.
		jbFloor.setFocusable(false);
		jbFloor.setHorizontalTextPosition(SwingConstants.CENTER);
		jbFloor.setVerticalTextPosition(SwingConstants.BOTTOM);
		jbFloor.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jbFloorActionPerformed(evt);
			}
		});
		jToolBar1.add(jbFloor);

		jSecretButton.setIcon(new ImageIcon(getClass().getResource("/Images/button.png"))); // NOI18N
		jSecretButton.setToolTipText("Тайная кнопка");
		jSecretButton.setFocusable(false);
		jSecretButton.setHorizontalTextPosition(SwingConstants.CENTER);
		jSecretButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		jSecretButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jSecretButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(jSecretButton);

		jPolLed.setIcon(new ImageIcon(getClass().getResource("/Images/led.png"))); // NOI18N
		jPolLed.setToolTipText("ледяной пол");
		jPolLed.setFocusable(false);
		jPolLed.setHorizontalTextPosition(SwingConstants.CENTER);
		jPolLed.setVerticalTextPosition(SwingConstants.BOTTOM);
		jPolLed.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jPolLedActionPerformed(evt);
			}
		});
		jToolBar1.add(jPolLed);

		jbRock.setIcon(new ImageIcon(getClass().getResource("/Images/rock1.png"))); // NOI18N
		jbRock.setToolTipText("стена");
		jbRock.setFocusable(false);
		jbRock.setHorizontalTextPosition(SwingConstants.CENTER);
		jbRock.setVerticalTextPosition(SwingConstants.BOTTOM);
		jbRock.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jbRockActionPerformed(evt);
			}
		});
		jToolBar1.add(jbRock);

		jDoorRed.setIcon(new ImageIcon(getClass().getResource("/Images/wood_red.png"))); // NOI18N
		jDoorRed.setToolTipText("красная дверь");
		jDoorRed.setFocusable(false);
		jDoorRed.setHorizontalTextPosition(SwingConstants.CENTER);
		jDoorRed.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDoorRed.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDoorRedActionPerformed(evt);
			}
		});
		jToolBar1.add(jDoorRed);

		jDoorBlue.setIcon(new ImageIcon(getClass().getResource("/Images/wood_blue.png"))); // NOI18N
		jDoorBlue.setToolTipText("синяя дверь");
		jDoorBlue.setFocusable(false);
		jDoorBlue.setHorizontalTextPosition(SwingConstants.CENTER);
		jDoorBlue.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDoorBlue.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDoorBlueActionPerformed(evt);
			}
		});
		jToolBar1.add(jDoorBlue);

		jDoorGreen.setIcon(new ImageIcon(getClass().getResource("/Images/wood_green.png"))); // NOI18N
		jDoorGreen.setToolTipText("зеленая дверь");
		jDoorGreen.setFocusable(false);
		jDoorGreen.setHorizontalTextPosition(SwingConstants.CENTER);
		jDoorGreen.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDoorGreen.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDoorGreenActionPerformed(evt);
			}
		});
		jToolBar1.add(jDoorGreen);

		jDoorYellow.setIcon(new ImageIcon(getClass().getResource("/Images/wood_yellow.png"))); // NOI18N
		jDoorYellow.setToolTipText("желтая дверь");
		jDoorYellow.setFocusable(false);
		jDoorYellow.setHorizontalTextPosition(SwingConstants.CENTER);
		jDoorYellow.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDoorYellow.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDoorYellowActionPerformed(evt);
			}
		});
		jToolBar1.add(jDoorYellow);

		jDoorBlack.setIcon(new ImageIcon(getClass().getResource("/Images/door_black.png"))); // NOI18N
		jDoorBlack.setToolTipText("Черная дверь");
		jDoorBlack.setFocusable(false);
		jDoorBlack.setHorizontalTextPosition(SwingConstants.CENTER);
		jDoorBlack.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDoorBlack.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDoorBlackActionPerformed(evt);
			}
		});
		jToolBar1.add(jDoorBlack);

		jUP.setIcon(new ImageIcon(getClass().getResource("/Images/e_up.png"))); // NOI18N
		jUP.setToolTipText("транспортер вверх");
		jUP.setFocusable(false);
		jUP.setHorizontalTextPosition(SwingConstants.CENTER);
		jUP.setVerticalTextPosition(SwingConstants.BOTTOM);
		jUP.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jUPActionPerformed(evt);
			}
		});
		jToolBar1.add(jUP);

		jDown.setIcon(new ImageIcon(getClass().getResource("/Images/e_down.png"))); // NOI18N
		jDown.setToolTipText("транспортер вниз");
		jDown.setDoubleBuffered(true);
		jDown.setFocusable(false);
		jDown.setHorizontalTextPosition(SwingConstants.CENTER);
		jDown.setVerticalTextPosition(SwingConstants.BOTTOM);
		jDown.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDownActionPerformed(evt);
			}
		});
		jToolBar1.add(jDown);

		jLeft.setIcon(new ImageIcon(getClass().getResource("/Images/e_left.png"))); // NOI18N
		jLeft.setToolTipText("транспортер влево");
		jLeft.setFocusable(false);
		jLeft.setHorizontalTextPosition(SwingConstants.CENTER);
		jLeft.setVerticalTextPosition(SwingConstants.BOTTOM);
		jLeft.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jLeftActionPerformed(evt);
			}
		});
		jToolBar1.add(jLeft);

		jRight.setIcon(new ImageIcon(getClass().getResource("/Images/e_right.png"))); // NOI18N
		jRight.setToolTipText("транспортер вправо");
		jRight.setFocusable(false);
		jRight.setHorizontalTextPosition(SwingConstants.CENTER);
		jRight.setVerticalTextPosition(SwingConstants.BOTTOM);
		jRight.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jRightActionPerformed(evt);
			}
		});
		jToolBar1.add(jRight);

		jExit.setIcon(new ImageIcon(getClass().getResource("/Images/exit_open.png"))); // NOI18N
		jExit.setToolTipText("выход");
		jExit.setFocusable(false);
		jExit.setHorizontalTextPosition(SwingConstants.CENTER);
		jExit.setVerticalTextPosition(SwingConstants.BOTTOM);
		jExit.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jExitActionPerformed(evt);
			}
		});
		jToolBar1.add(jExit);

		jBlack.setIcon(new ImageIcon(getClass().getResource("/Images/black.png"))); // NOI18N
		jBlack.setToolTipText("Черный блок");
		jBlack.setFocusable(false);
		jBlack.setHorizontalTextPosition(SwingConstants.CENTER);
		jBlack.setVerticalTextPosition(SwingConstants.BOTTOM);
		// A method reference does the same as the anonymous listeners above: a click calls the
		// handler with the event.
		jBlack.addActionListener(this::jBlackActionPerformed);
		jToolBar1.add(jBlack);

		jGlass.setIcon(new ImageIcon(getClass().getResource("/Images/y_glass.png"))); // NOI18N
		jGlass.setToolTipText("разбиваемый блок");
		jGlass.setFocusable(false);
		jGlass.setHorizontalTextPosition(SwingConstants.CENTER);
		jGlass.setVerticalTextPosition(SwingConstants.BOTTOM);
		jGlass.addActionListener(this::jGlassActionPerformed);
		jToolBar1.add(jGlass);

		jWall.setIcon(new ImageIcon(getClass().getResource("/Images/st1.png"))); // NOI18N
		jWall.setToolTipText("Тайловая стенка");
		jWall.setFocusable(false);
		jWall.setHorizontalTextPosition(SwingConstants.CENTER);
		jWall.setVerticalTextPosition(SwingConstants.BOTTOM);

		// Горячая клавиша W активна, пока окно редактора в фокусе (WHEN_IN_FOCUSED_WINDOW)
		jWall.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), "setWall");
		// The bare W key, with no modifier, runs the same setFloor(WALL) as a click on the button,
		// so it also records WALL for Repeat and takes an undo snapshot through forSelection.
		jWall.getActionMap().put("setWall", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFloor(TypeFloor.WALL);
			}
		});

		// Обработчик клика мышью
		jWall.addActionListener(this::jWallActionPerformed);

		jToolBar1.add(jWall);

		jToolBar1.add(jSeparator2);

		jToolBar1.add(jSeparator1);

		// The two index buttons show a letter instead of an icon. Equal minimum, preferred and
		// maximum sizes keep them square, so the toolbar layout cannot stretch them.
		jIndex.setFont(new Font("Tahoma", Font.BOLD, 24)); // NOI18N
		jIndex.setText("N");
		jIndex.setToolTipText("Индекс");
		jIndex.setFocusable(false);
		jIndex.setHorizontalTextPosition(SwingConstants.CENTER);
		jIndex.setMaximumSize(new Dimension(39, 39));
		jIndex.setMinimumSize(new Dimension(39, 39));
		jIndex.setPreferredSize(new Dimension(39, 39));
		jIndex.setVerticalTextPosition(SwingConstants.BOTTOM);
		jIndex.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jIndexActionPerformed(evt);
			}
		});
		jToolBar1.add(jIndex);

		jIndexClear.setFont(new Font("Tahoma", Font.BOLD, 24)); // NOI18N
		jIndexClear.setText("C");
		jIndexClear.setToolTipText("Сброс индекса");
		jIndexClear.setFocusable(false);
		jIndexClear.setHorizontalTextPosition(SwingConstants.CENTER);
		jIndexClear.setMaximumSize(new Dimension(39, 39));
		jIndexClear.setMinimumSize(new Dimension(39, 39));
		jIndexClear.setPreferredSize(new Dimension(39, 39));
		jIndexClear.setVerticalTextPosition(SwingConstants.BOTTOM);
		jIndexClear.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jIndexClearActionPerformed(evt);
			}
		});
		jToolBar1.add(jIndexClear);

		jFire.setIcon(new ImageIcon(getClass().getResource("/Images/fire_rock.png"))); // NOI18N
		jFire.setToolTipText("огненная стена");
		jFire.setFocusable(false);
		jFire.setHorizontalTextPosition(SwingConstants.CENTER);
		jFire.setVerticalTextPosition(SwingConstants.BOTTOM);
		jFire.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jFireActionPerformed(evt);
			}
		});
		jToolBar1.add(jFire);

		jToolBar2.setRollover(true);

		jClearItem.setIcon(new ImageIcon(getClass().getResource("/Images/none.png"))); // NOI18N
		jClearItem.setToolTipText("Убрать предмет");
		jClearItem.setFocusable(false);
		jClearItem.setHorizontalTextPosition(SwingConstants.CENTER);
		jClearItem.setVerticalTextPosition(SwingConstants.BOTTOM);
		jClearItem.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jClearItemActionPerformed(evt);
			}
		});
		jToolBar2.add(jClearItem);

		jbMoney.setIcon(new ImageIcon(getClass().getResource("/Images/coin.png"))); // NOI18N
		jbMoney.setToolTipText("монетка");
		jbMoney.setFocusable(false);
		jbMoney.setHorizontalTextPosition(SwingConstants.CENTER);
		jbMoney.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		// The bare M key places a coin on the selection, exactly as a click on this button does.
		jbMoney.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), "setMoney");
		jbMoney.getActionMap().put("setMoney", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setItem(Item.MONEY);
			}
		});
		
		jbMoney.addActionListener(this::jbMoneyActionPerformed);
		
		jToolBar2.add(jbMoney);

		jKeyRed.setIcon(new ImageIcon(getClass().getResource("/Images/key_red2.png"))); // NOI18N
		jKeyRed.setFocusable(false);
		jKeyRed.setHorizontalTextPosition(SwingConstants.CENTER);
		jKeyRed.setVerticalTextPosition(SwingConstants.BOTTOM);
		jKeyRed.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jKeyRedActionPerformed(evt);
			}
		});
		jToolBar2.add(jKeyRed);

		jKeyBlue.setIcon(new ImageIcon(getClass().getResource("/Images/key_blue2.png"))); // NOI18N
		jKeyBlue.setFocusable(false);
		jKeyBlue.setHorizontalTextPosition(SwingConstants.CENTER);
		jKeyBlue.setVerticalTextPosition(SwingConstants.BOTTOM);
		jKeyBlue.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jKeyBlueActionPerformed(evt);
			}
		});
		jToolBar2.add(jKeyBlue);

		jKeyGreen.setIcon(new ImageIcon(getClass().getResource("/Images/key_green2.png"))); // NOI18N
		jKeyGreen.setFocusable(false);
		jKeyGreen.setHorizontalTextPosition(SwingConstants.CENTER);
		jKeyGreen.setVerticalTextPosition(SwingConstants.BOTTOM);
		jKeyGreen.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jKeyGreenActionPerformed(evt);
			}
		});
		jToolBar2.add(jKeyGreen);

		jKeyYellow.setIcon(new ImageIcon(getClass().getResource("/Images/key_yellow2.png"))); // NOI18N
		jKeyYellow.setFocusable(false);
		jKeyYellow.setHorizontalTextPosition(SwingConstants.CENTER);
		jKeyYellow.setVerticalTextPosition(SwingConstants.BOTTOM);
		jKeyYellow.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jKeyYellowActionPerformed(evt);
			}
		});
		jToolBar2.add(jKeyYellow);

		jBowBall.setIcon(new ImageIcon(getClass().getResource("/Images/bowl.png"))); // NOI18N
		jBowBall.setToolTipText("шар");
		jBowBall.setFocusable(false);
		jBowBall.setHorizontalTextPosition(SwingConstants.CENTER);
		jBowBall.setVerticalTextPosition(SwingConstants.BOTTOM);
		jBowBall.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jBowBallActionPerformed(evt);
			}
		});
		jToolBar2.add(jBowBall);

		jShield.setIcon(new ImageIcon(getClass().getResource("/Images/shield.png"))); // NOI18N
		jShield.setToolTipText("Защита от огня");
		jShield.setFocusable(false);
		jShield.setHorizontalTextPosition(SwingConstants.CENTER);
		jShield.setVerticalTextPosition(SwingConstants.BOTTOM);
		jShield.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jShieldActionPerformed(evt);
			}
		});
		jToolBar2.add(jShield);

		jDiamond.setIcon(new ImageIcon(getClass().getResource("/Images/my_brul.png"))); // NOI18N
		jDiamond.setToolTipText("бриллиант");
		jDiamond.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jDiamond.setFocusable(false);
		jDiamond.setHorizontalTextPosition(SwingConstants.CENTER);
		jDiamond.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		// The bare D key places a diamond on the selection, the same action as the click handler
		// added below.
		jDiamond.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "setDiamond");
		jDiamond.getActionMap().put("setDiamond", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setItem(Item.DIAMANT);
			}
		});
		
		jDiamond.addActionListener(this::jDiamondActionPerformed);
		jToolBar2.add(jDiamond);

		jSepulka.setIcon(new ImageIcon(getClass().getResource("/Images/sepulka.png"))); // NOI18N
		jSepulka.setToolTipText("Жизнь");
		jSepulka.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jSepulka.setFocusable(false);
		jSepulka.setHorizontalTextPosition(SwingConstants.CENTER);
		jSepulka.setVerticalTextPosition(SwingConstants.BOTTOM);
		jSepulka.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jSepulkaActionPerformed(evt);
			}
		});
		jToolBar2.add(jSepulka);

		jBomb.setIcon(new ImageIcon(getClass().getResource("/Images/edit-bomb.png"))); // NOI18N
		jBomb.setToolTipText("Бомба");
		jBomb.setFocusable(false);
		jBomb.setHorizontalTextPosition(SwingConstants.CENTER);
		jBomb.setVerticalTextPosition(SwingConstants.BOTTOM);
		jBomb.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jBombActionPerformed(evt);
			}
		});
		jToolBar2.add(jBomb);

		jToolBar3.setRollover(true);
		// Fixed height of the third bar (HEIGHT_FOR_THIRD_BAR).
		final Dimension tbSize = jToolBar3.getPreferredSize();
		jToolBar3.setMinimumSize(new Dimension(tbSize.width, HEIGHT_FOR_THIRD_BAR));
		jToolBar3.setPreferredSize(new Dimension(tbSize.width, HEIGHT_FOR_THIRD_BAR));

		jClearEnemy.setIcon(new ImageIcon(getClass().getResource("/Images/none.png"))); // NOI18N
		jClearEnemy.setToolTipText("Убрать врага");
		jClearEnemy.setFocusable(false);
		jClearEnemy.setHorizontalTextPosition(SwingConstants.CENTER);
		jClearEnemy.setVerticalTextPosition(SwingConstants.BOTTOM);
		jClearEnemy.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jClearEnemyActionPerformed(evt);
			}
		});
		jToolBar3.add(jClearEnemy);

		jEnemyFireGor.setIcon(new ImageIcon(getClass().getResource("/Images/fire-gor.png"))); // NOI18N
		jEnemyFireGor.setToolTipText("Горизонтальный огонек");
		jEnemyFireGor.setFocusable(false);
		jEnemyFireGor.setHorizontalTextPosition(SwingConstants.CENTER);
		jEnemyFireGor.setVerticalTextPosition(SwingConstants.BOTTOM);
		jEnemyFireGor.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jEnemyFireGorActionPerformed(evt);
			}
		});
		jToolBar3.add(jEnemyFireGor);

		jFireVert.setIcon(new ImageIcon(getClass().getResource("/Images/fire-vert.png"))); // NOI18N
		jFireVert.setToolTipText("вертикальный огонек");
		jFireVert.setFocusable(false);
		jFireVert.setHorizontalTextPosition(SwingConstants.CENTER);
		jFireVert.setVerticalTextPosition(SwingConstants.BOTTOM);
		jFireVert.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jFireVertActionPerformed(evt);
			}
		});
		jToolBar3.add(jFireVert);

		jEnemyTower.setIcon(new ImageIcon(getClass().getResource("/Images/5.png"))); // NOI18N
		jEnemyTower.setToolTipText("Враг - ходит как ладья");
		jEnemyTower.setFocusable(false);
		jEnemyTower.setHorizontalTextPosition(SwingConstants.CENTER);
		jEnemyTower.setVerticalTextPosition(SwingConstants.BOTTOM);
		jEnemyTower.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jEnemyTowerActionPerformed(evt);
			}
		});
		jToolBar3.add(jEnemyTower);

		jSlon.setIcon(new ImageIcon(getClass().getResource("/Images/2.png"))); // NOI18N
		jSlon.setToolTipText("Враг - \"слон\"");
		jSlon.setFocusable(false);
		jSlon.setHorizontalTextPosition(SwingConstants.CENTER);
		jSlon.setVerticalTextPosition(SwingConstants.BOTTOM);
		jSlon.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jSlonActionPerformed(evt);
			}
		});
		jToolBar3.add(jSlon);

		jHorse.setIcon(new ImageIcon(getClass().getResource("/Images/3.png"))); // NOI18N
		jHorse.setToolTipText("враг - ходит как конь");
		jHorse.setFocusable(false);
		jHorse.setHorizontalTextPosition(SwingConstants.CENTER);
		jHorse.setVerticalTextPosition(SwingConstants.BOTTOM);
		jHorse.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jHorseActionPerformed(evt);
			}
		});
		jToolBar3.add(jHorse);

		jCrown.setIcon(new ImageIcon(getClass().getResource("/Images/4_2.png"))); // NOI18N
		jCrown.setToolTipText("Королева монстров");
		jCrown.setFocusable(false);
		jCrown.setHorizontalTextPosition(SwingConstants.CENTER);
		jCrown.setVerticalTextPosition(SwingConstants.BOTTOM);
		jCrown.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jCrownActionPerformed(evt);
			}
		});
		jToolBar3.add(jCrown);

		jFollow.setIcon(new ImageIcon(getClass().getResource("/Images/kuzya).png"))); // NOI18N
		jFollow.setToolTipText("Преследующий монстр");
		jFollow.setFocusable(false);
		jFollow.setHorizontalTextPosition(SwingConstants.CENTER);
		jFollow.setVerticalTextPosition(SwingConstants.BOTTOM);
		jFollow.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jFollowActionPerformed(evt);
			}
		});
		jToolBar3.add(jFollow);

		jGreenWorm.setIcon(new ImageIcon(getClass().getResource("/Images/1.png"))); // NOI18N
		jGreenWorm.setToolTipText("Зеленый червяк");
		jGreenWorm.setFocusable(false);
		jGreenWorm.setHorizontalTextPosition(SwingConstants.CENTER);
		jGreenWorm.setVerticalTextPosition(SwingConstants.BOTTOM);
		jGreenWorm.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jGreenWormActionPerformed(evt);
			}
		});
		jToolBar3.add(jGreenWorm);

		jFireWorm.setIcon(new ImageIcon(getClass().getResource("/Images/6.png"))); // NOI18N
		jFireWorm.setToolTipText("Огненный червяк");
		jFireWorm.setFocusable(false);
		jFireWorm.setHorizontalTextPosition(SwingConstants.CENTER);
		jFireWorm.setVerticalTextPosition(SwingConstants.BOTTOM);
		jFireWorm.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jFireWormActionPerformed(evt);
			}
		});
		jToolBar3.add(jFireWorm);

		// Octopus icon is scaled down to 64x64.
		jOctopus.setIcon(scaledIcon("/Images/octopys_cheaf.png", HEIGHT_FOR_THIRD_BAR));
		jOctopus.setToolTipText("Octopus");
		jOctopus.setFocusable(false);
		jOctopus.setHorizontalTextPosition(SwingConstants.CENTER);
		jOctopus.setVerticalTextPosition(SwingConstants.BOTTOM);
		jOctopus.addActionListener(this::createOctopus);
		jToolBar3.add(jOctopus);

		jbPlayer1.setIcon(new ImageIcon(getClass().getResource("/Images/harry1.png"))); // NOI18N
		jbPlayer1.setToolTipText("Игрок 1 (@)");
		jbPlayer1.setFocusable(false);
		jbPlayer1.setHorizontalTextPosition(SwingConstants.CENTER);
		jbPlayer1.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Stores the start cell of player index 0 at p1; the second player button below uses index
		// 1. Both then repaint so the canvas shows the new start.
		jbPlayer1.addActionListener(evt -> {
			setStartPosition(0);
			cPole.repaint();
		});
		jToolBar3.add(jbPlayer1);

		jbPlayer2.setIcon(new ImageIcon(getClass().getResource("/Images/viola_front.png"))); // NOI18N
		jbPlayer2.setToolTipText("Игрок 2 (?)");
		jbPlayer2.setFocusable(false);
		jbPlayer2.setHorizontalTextPosition(SwingConstants.CENTER);
		jbPlayer2.setVerticalTextPosition(SwingConstants.BOTTOM);
		jbPlayer2.addActionListener(evt -> {
			setStartPosition(1);
			cPole.repaint();
		});
		jToolBar3.add(jbPlayer2);

		// One column in which each added toolbar wraps to a new row, with no outer insets, no
		// horizontal gap and 5 pixels between rows; the column grows and fills the panel width.
		jPanel1.setLayout(new MigLayout("wrap 1, insets 0, gap 0 5", "[grow, fill]", ""));
		jPanel1.add(jToolBar1);
		jPanel1.add(jToolBar2);
		jPanel1.add(jToolBar3);
		getContentPane().add(jPanel1, BorderLayout.PAGE_START);

		jMenuLevel.setText("Уровень");

		// Menu accelerators here carry no modifier key, so a bare P, N, S, A or L triggers them
		// while this window is active. Together with W, M, D, Space, Backspace, Z, G and J they
		// share one keyboard space, so a new single-key shortcut must not reuse any of them.
		jMenuPlay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
		jMenuPlay.setText("Играть на уровне");
		jMenuPlay.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuPlayActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuPlay);

		jMenuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
		jMenuNew.setText("Новый");
		jMenuNew.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuNewActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuNew);

		jMenuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
		jMenuSave.setText("Сохранить");
		jMenuSave.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuSaveActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuSave);

		jMenuSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0));
		jMenuSaveAs.setText("Сохранить как...");
		jMenuSaveAs.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuSaveAsActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuSaveAs);

		jMenuLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
		jMenuLoad.setText("Загрузить");
		jMenuLoad.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuLoadActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuLoad);
		jMenuLevel.add(jMenuItem5);

		// Exit is the only menu action that needs a modifier (Ctrl+Q).
		jMenuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
		jMenuExit.setText("Выйти");
		jMenuExit.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuExitActionPerformed(evt);
			}
		});
		jMenuLevel.add(jMenuExit);

		jMenuBar1.add(jMenuLevel);

		jMenuSkin.setText("Тема");

		SkinGroup.add(jDefault);
		jDefault.setSelected(true);
		jDefault.setText("По умолчанию");
		jDefault.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jDefaultActionPerformed(evt);
			}
		});
		jMenuSkin.add(jDefault);

		SkinGroup.add(jSand);
		jSand.setText("Песок");
		jSand.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jSandActionPerformed(evt);
			}
		});
		jMenuSkin.add(jSand);

		SkinGroup.add(jRock);
		jRock.setText("Камень");
		jRock.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jRockActionPerformed(evt);
			}
		});
		jMenuSkin.add(jRock);

		SkinGroup.add(jWood);
		jWood.setText("Лес");
		jWood.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jWoodActionPerformed(evt);
			}
		});
		jMenuSkin.add(jWood);

		jMenuBar1.add(jMenuSkin);

		jMenuEdit.setText("Редактирование");

		// Space repeats the last edit and Backspace undoes one step, so the usual flow is: select,
		// apply a tool, select elsewhere, press Space.
		jMenuRepeat.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
		jMenuRepeat.setText("Повторить");
		jMenuRepeat.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuRepeatActionPerformed(evt);
			}
		});
		jMenuEdit.add(jMenuRepeat);

		jMenuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		jMenuUndo.setText("Вернуть");
		jMenuUndo.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuUndoActionPerformed(evt);
			}
		});
		jMenuEdit.add(jMenuUndo);

		jSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0));
		jSize.setText("Изменить размер");
		jSize.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jSizeActionPerformed(evt);
			}
		});
		jMenuEdit.add(jSize);

		jGener.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
		jGener.setText("Генерация");
		jGener.setName("jGener"); // NOI18N
		jGener.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jGenerActionPerformed(evt);
			}
		});
		jMenuEdit.add(jGener);

		jTwoPlayerModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, 0));
		jTwoPlayerModeItem.setText("Предмет для двух игроков");
		jTwoPlayerModeItem.setName("jTwoPlayerModeItem"); // NOI18N
		jTwoPlayerModeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTwoPlayerActionPerformed(evt);
			}
		});
		jMenuEdit.add(jTwoPlayerModeItem);

		jMenuBar1.add(jMenuEdit);

		jMenuPlatforma.setText("Платформа");

		PlatformaGroup.add(jAndroid);
		jAndroid.setText("Андроид");
		// Choosing a platform only writes the preference. jMenuPlayActionPerformed reads the
		// selection state of jAndroid at the moment play starts.
		jAndroid.addActionListener(evt -> prefs.put(PREF_PLATFORM, PLATFORM_ANDROID));
		jMenuPlatforma.add(jAndroid);

		PlatformaGroup.add(jComp);
		jComp.setText("Компьютер");
		jComp.addActionListener(evt -> prefs.put(PREF_PLATFORM, PLATFORM_COMP));
		jMenuPlatforma.add(jComp);

		// Платформа запоминается между запусками.
		if (PLATFORM_COMP.equals(prefs.get(PREF_PLATFORM, PLATFORM_ANDROID)))
			jComp.setSelected(true);
		else
			jAndroid.setSelected(true);

		jMenuBar1.add(jMenuPlatforma);

		setJMenuBar(jMenuBar1);

		// Sizes the window around the preferred sizes of the panel, the scroll pane and the menu
		// bar, within the minimum size set above.
		pack();
	}

	private void jMenuExitActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuExitActionPerformed
		// New's and Resize's windows are only hidden, and a test game may be open: the program
		// ends once every window has gone.
		for (java.awt.Window window : java.awt.Window.getWindows()) window.dispose();
	}// GEN-LAST:event_jMenuExitActionPerformed

	/**
	 * Opens a modal dialog (second argument true), so setVisible blocks until the dialog closes. A
	 * size of zero or less in either axis is treated as cancelled, and the current level is left
	 * as it was.
	 */
	private void jMenuNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuNewActionPerformed
		NewLevelDialog nlf = new NewLevelDialog(new JFrame(), true);
		nlf.setVisible(true);
		if (nlf.sizeX > 0 && nlf.sizeY > 0) { // если диалог не был прерван, создаём новый уровень
			// Order matters: the engine gets the new level, then the selection is reset to cell
			// (0,0) before the canvas is resized, so p1 and p2 cannot point outside a smaller
			// level.
			level.newLevel(nlf.sizeX, nlf.sizeY);
			engine.loadLevel(level);
			setFirst(0, 0); // точки на дефолтном поле
			fitCanvasToLevel(); // холст под новый размер уровня
			setSkin(level.getSkin());
			currentLevelFile=null;
			setTitle("");
			// The undo history is not cleared here, so snapshots taken before New stay below the
			// new blank one.
			setBackLevel(); // Back для начала нового
		}
	}//GEN-LAST:event_jMenuNewActionPerformed

	private void MoveCanvas(HierarchyEvent evt) {
		// пусто
	}

	/**
	 * Each floor handler passes one TypeFloor to setFloor, which records it for Repeat and applies
	 * it to every cell of the selection.
	 */
	private void jbFloorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jbFloorActionPerformed
		setFloor(TypeFloor.POL);
	}// GEN-LAST:event_jbFloorActionPerformed

	private void jbRockActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jbRockActionPerformed
		setFloor(TypeFloor.STENA);
	}// GEN-LAST:event_jbRockActionPerformed

	/**
	 * Each item handler passes one Item to setItem, which replaces the item in every selected
	 * cell; NOITEM is the value the clear button uses.
	 */
	private void jbMoneyActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jbMoneyActionPerformed
		setItem(Item.MONEY);
	}// GEN-LAST:event_jbMoneyActionPerformed

	private void jClearItemActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jClearItemActionPerformed
		setItem(Item.NOITEM);
	}// GEN-LAST:event_jClearItemActionPerformed

	private void jPolLedActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jPolLedActionPerformed
		setFloor(TypeFloor.POL_LED);
	}// GEN-LAST:event_jPolLedActionPerformed

	private void jFireActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jFireActionPerformed
		setFloor(TypeFloor.STENA_FIRE);
	}// GEN-LAST:event_jFireActionPerformed

	private void jDoorRedActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDoorRedActionPerformed
		setFloor(TypeFloor.DOOR_RED);
	}// GEN-LAST:event_jDoorRedActionPerformed

	private void jDoorBlueActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDoorBlueActionPerformed
		setFloor(TypeFloor.DOOR_BLUE);
	}// GEN-LAST:event_jDoorBlueActionPerformed

	private void jDoorGreenActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDoorGreenActionPerformed
		setFloor(TypeFloor.DOOR_GREEN);
	}// GEN-LAST:event_jDoorGreenActionPerformed

	private void jDoorYellowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDoorYellowActionPerformed
		setFloor(TypeFloor.DOOR_YELLOW);
	}// GEN-LAST:event_jDoorYellowActionPerformed

	private void jUPActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jUPActionPerformed
		setFloor(TypeFloor.E_UP);
	}// GEN-LAST:event_jUPActionPerformed

	private void jDownActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDownActionPerformed
		setFloor(TypeFloor.E_DOWN);
	}// GEN-LAST:event_jDownActionPerformed

	private void jLeftActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jLeftActionPerformed
		setFloor(TypeFloor.E_LEFT);
	}// GEN-LAST:event_jLeftActionPerformed

	private void jRightActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRightActionPerformed
		setFloor(TypeFloor.E_RIGHT);
	}// GEN-LAST:event_jRightActionPerformed

	private void jExitActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jExitActionPerformed
		setFloor(TypeFloor.EXIT);
	}// GEN-LAST:event_jExitActionPerformed

	private void jKeyRedActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jKeyRedActionPerformed
		setItem(Item.KEY_RED);
	}// GEN-LAST:event_jKeyRedActionPerformed

	private void jKeyBlueActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jKeyBlueActionPerformed
		setItem(Item.KEY_BLUE);
	}// GEN-LAST:event_jKeyBlueActionPerformed

	private void jKeyGreenActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jKeyGreenActionPerformed
		setItem(Item.KEY_GREEN);
	}// GEN-LAST:event_jKeyGreenActionPerformed

	private void jKeyYellowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jKeyYellowActionPerformed
		setItem(Item.KEY_YELLOW);
	}// GEN-LAST:event_jKeyYellowActionPerformed

	private void jBowBallActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jBowBallActionPerformed
		setItem(Item.BOWLBALL);
	}// GEN-LAST:event_jBowBallActionPerformed

	private void jShieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jShieldActionPerformed
		setItem(Item.SHIELD);
	}// GEN-LAST:event_jShieldActionPerformed

	private void jEnemyFireGorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jEnemyFireGorActionPerformed
		// Enemy buttons create a single enemy at the anchor cell p1, whatever the size of the
		// selection. For the two flame buttons only the boolean differs: false for the button
		// whose tooltip says horizontal, true for the vertical one.
		setEnemy(new Fire(level, p1.x , p1.y, false));
	}// GEN-LAST:event_jEnemyFireGorActionPerformed

	private void jFireVertActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jFireVertActionPerformed
		setEnemy(new Fire(level, p1.x , p1.y, true));
	}// GEN-LAST:event_jFireVertActionPerformed

	private void jEnemyTowerActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jEnemyTowerActionPerformed
		setEnemy(new Robot(level, p1.x , p1.y));
	}// GEN-LAST:event_jEnemyTowerActionPerformed

	private void jSlonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jSlonActionPerformed
		setEnemy(new Slon(level, p1.x , p1.y));
	}// GEN-LAST:event_jSlonActionPerformed

	/** Icon scaled to a square of the given size (SCALE_SMOOTH). */
	private Icon scaledIcon(String resource, int size) {
		// getScaledInstance gets the same value for width and height, so a source image that is
		// not square is stretched to a square. The Octopus button calls it with
		// HEIGHT_FOR_THIRD_BAR.
		final var image = new ImageIcon(getClass().getResource(resource)).getImage();
		return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	// Top-left corner is one cell up and left of p1, but not outside the field.
	private void createOctopus(java.awt.event.ActionEvent evt) {
		// Only the left and top edges are clamped. For example, p1 = (0, 5) gives a corner of (0,
		// 4), and p1 = (3, 3) gives (2, 2).
		var tlx = Math.max(0, p1.x - 1);
		var tly = Math.max(0, p1.y - 1);
		setEnemy(new Octopus(level, tlx, tly));
	}

	private void jHorseActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jHorseActionPerformed
		setEnemy(new Horse(level, p1.x , p1.y));
	}// GEN-LAST:event_jHorseActionPerformed

	/**
	 * Clears enemies on the whole selection, unlike the placing buttons, which act only on p1.
	 */
	private void jClearEnemyActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jClearEnemyActionPerformed
		removeEnemy();
	}// GEN-LAST:event_jClearEnemyActionPerformed

	/**
	 * Starts as the process working directory and is set to the parent of each file that is loaded
	 * or saved successfully. File.getParent can return null, which is why Save As falls back to
	 * ".".
	 */
	private String workingDir = "."; // рабочий каталог для открытия/записи (запоминается)

	/**
	 * Component fields filled in by initComponents. Outside it, only cPole, scrollPane1, jAndroid
	 * and the four skin radio items are used: the canvas for drawing and selection, the scroll
	 * pane for layout, jAndroid to pick the platform, and the skin items to reflect a loaded
	 * level's skin.
	 */
	private javax.swing.JButton jCrown;
	private javax.swing.JButton jFireWorm;
	private javax.swing.JButton jOctopus;
	private JButton jFollow;
	private JButton jGreenWorm;
	private JButton jHorse;
	private ButtonGroup PlatformaGroup;
	private ButtonGroup SkinGroup;
	/**
	 * Receives the selection through setSelected after every change to p1 or p2, and is resized
	 * only through fitCanvasToLevel.
	 */
	private LevelCanvas cPole;
	private JRadioButtonMenuItem jAndroid;
	private JButton jBlack;
	private JButton jBomb;
	private JButton jBowBall;
	private JButton jClearEnemy;
	private JButton jSecretButton;
	private JButton jDiamond;
	private JButton jClearItem;
	private JRadioButtonMenuItem jComp;
	private JRadioButtonMenuItem jDefault;
	private JButton jDoorBlack;
	private JButton jDoorBlue;
	private JButton jDoorGreen;
	private JButton jDoorRed;
	private JButton jDoorYellow;
	private JButton jDown;
	private JButton jEnemyFireGor;
	private JButton jEnemyTower;
	private JButton jExit;
	private JButton jFire;
	private JButton jFireVert;
	private JMenuItem jGener;
	private JButton jGlass;
	private JButton jIndex;
	private JButton jIndexClear;
	private JButton jKeyBlue;
	private JButton jKeyGreen;
	private JButton jKeyRed;
	private JButton jKeyYellow;
	private JButton jLeft;
	private JMenu jMenuLevel;
	private JMenu jMenuSkin;
	private JMenuBar jMenuBar1;
	private JMenuItem jMenuRepeat;
	private JMenuItem jMenuUndo;
	private JMenuItem jMenuExit;
	private JMenuItem jMenuItem5;
	private JMenuItem jMenuLoad;
	private JMenuItem jMenuNew;
	private JMenu jMenuPlatforma;
	private JMenuItem jMenuPlay;
	private JMenuItem jMenuSave;
	private JMenuItem jMenuSaveAs;
	private JPanel jPanel1;
	private JButton jPolLed;
	private JMenu jMenuEdit;
	private JButton jRight;
	private JRadioButtonMenuItem jRock;
	private JRadioButtonMenuItem jSand;
	private JToolBar.Separator jSeparator1;
	private JToolBar.Separator jSeparator2;
	private JButton jSepulka;
	private JButton jShield;
	private JMenuItem jSize;
	private JButton jSlon;
	private JToolBar jToolBar1;
	private JToolBar jToolBar2;
	private JToolBar jToolBar3;
	private JButton jUP;
	private JButton jWall;
	private JRadioButtonMenuItem jWood;
	private JButton jbFloor;
	private JButton jbPlayer1;
	private JButton jbPlayer2;
	private JButton jbMoney;
	private JButton jbRock;
	private ScrollPane scrollPane1;
	private JMenuItem jTwoPlayerModeItem;

	/**
	 * Shared by the startup restore and the Load menu. The canvas is fitted before it is
	 * repainted; the undo snapshot is taken after loading, so the first Undo returns to the file
	 * as loaded; and the path is remembered last, so only files that loaded are written to
	 * Preferences.
	 */
	private void loadLevelFromFile(java.io.File file) throws java.io.IOException {
		// The level is read before anything else changes. If load throws, currentLevelFile, the title,
		// workingDir and the remembered file all stay as they were.
		level.load(new java.io.BufferedReader(new java.io.FileReader(file)));
		currentLevelFile = file;
		setTitle(currentLevelFile.getName());
		workingDir = currentLevelFile.getParent();
		setSkin(level.getSkin());
		// Отметить радио-кнопку скина (без вызова обработчика — загрузка уже выставила скин).
		switch (level.getSkin()) {
			case sRock -> jRock.setSelected(true);
			case sSand -> jSand.setSelected(true);
			case sWood -> jWood.setSelected(true);
			default -> jDefault.setSelected(true);
		}
		fitCanvasToLevel(); // холст под размер уровня
		cPole.repaint();
		setBackLevel(); // фиксируем загруженный уровень как точку Back
		prefs.put(PREF_LAST_FILE, file.getAbsolutePath()); // запомнить для следующего запуска
	}

	/**
	 * Cancelling the dialog leaves everything unchanged. A read error is only logged; unlike Save,
	 * no message dialog is shown.
	 */
	private void jMenuLoadActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuLoadActionPerformed
		JFileChooser chooser = new JFileChooser(workingDir); // в рабочем каталоге
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) // только если выбрали нажали "Загрузить"
			try {
				loadLevelFromFile(chooser.getSelectedFile());
			} catch (IOException ex) {
				Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
			}
	}// GEN-LAST:event_jMenuLoadActionPerformed

	private void jFollowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jFollowActionPerformed
		setEnemy( new  EnemyKing(level, p1.x , p1.y));
	}// GEN-LAST:event_jFollowActionPerformed

	private void jGreenWormActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jGreenWormActionPerformed
		setEnemy(new Worm(level, p1.x , p1.y));
	}// GEN-LAST:event_jGreenWormActionPerformed

	private void jFireWormActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jFireWormActionPerformed
		setEnemy(new FireWorm(level, p1.x , p1.y));
	}// GEN-LAST:event_jFireWormActionPerformed

	private void jCrownActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCrownActionPerformed
		setEnemy(new Crown(level, p1.x , p1.y));
	}// GEN-LAST:event_jCrownActionPerformed

	private void jDiamondActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDiamondActionPerformed
		setItem(Item.DIAMANT);
	}// GEN-LAST:event_jDiamondActionPerformed

	/**
	 * Overwrites currentLevelFile without asking. On success the path is remembered for the next
	 * start; on failure the exception message is shown in a dialog and logged. The undo history is
	 * not touched.
	 */
	private void jMenuSaveActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuSaveActionPerformed
		if (currentLevelFile == null)  // для несохраненного уровня — выбор имени файла
			jMenuSaveAsActionPerformed(evt);
		else
			try {
				level.save(new BufferedWriter(new FileWriter(currentLevelFile)));
				prefs.put(PREF_LAST_FILE, currentLevelFile.getAbsolutePath());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка записи файла", JOptionPane.ERROR_MESSAGE);
				Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
			}
	}// GEN-LAST:event_jMenuSaveActionPerformed

	/**
	 * The platform is read when play is requested. The level is written to temp_level.lvl, a
	 * relative path resolved against the process working directory, and a new SigmaFrame is then
	 * shown. currentLevelFile and the undo history stay unchanged.
	 */
	private void jMenuPlayActionPerformed(ActionEvent evt) { // Меню => Уровень => Играть на уровне
		try {
			final boolean android = jAndroid.isSelected();
			level.save(new BufferedWriter(new FileWriter("temp_level.lvl")));
			new SigmaFrame(true,android).show();
		} catch (IOException ex) {
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}

	private void jSepulkaActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jSepulkaActionPerformed
		setItem(Item.SEPULKA);
	}// GEN-LAST:event_jSepulkaActionPerformed

	/**
	 * The canvas reports mouse events to this frame from here on. This runs once, when the window
	 * first opens.
	 */
	private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
		cPole.addMouseListener(this);
		cPole.addMouseMotionListener(this);
	}//GEN-LAST:event_formWindowOpened

	/**
	 * Each skin radio item passes one Engine.Skin to setSkin, which stores it on the level and
	 * repaints. No undo snapshot is taken for a skin change.
	 */
	private void jSandActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jSandActionPerformed
		setSkin(Engine.Skin.sSand);
	}// GEN-LAST:event_jSandActionPerformed

	private void jRockActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRockActionPerformed
		setSkin(Engine.Skin.sRock);
	}// GEN-LAST:event_jRockActionPerformed

	private void jWoodActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jWoodActionPerformed
		setSkin(Engine.Skin.sWood);
	}// GEN-LAST:event_jWoodActionPerformed

	private void jDefaultActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDefaultActionPerformed
		setSkin(Engine.Skin.sDefault);
	}// GEN-LAST:event_jDefaultActionPerformed

	private void jMenuSaveAsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuSaveAsActionPerformed
		// The chooser opens in the last used directory, or in the process working directory when
		// workingDir has become null.
		JFileChooser chooser = new JFileChooser(workingDir!=null? workingDir : "."); //выбор парвильной папки
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) // только если нажали "Записать"
			try {
				// currentLevelFile changes before the write, so even after a failed write the next
				// Save targets the file chosen here.
				currentLevelFile = chooser.getSelectedFile();
				level.save(new BufferedWriter(new FileWriter(currentLevelFile)));
				// Title, workingDir and the remembered path are updated only after the write
				// succeeds; after a failure only currentLevelFile has changed.
				setTitle(currentLevelFile.getName());
				workingDir = currentLevelFile.getParent(); // следующие диалоги — в этом каталоге
				prefs.put(PREF_LAST_FILE, currentLevelFile.getAbsolutePath());
		} catch (IOException ex) { // обработчик записи файла
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка записи файла", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}// GEN-LAST:event_jMenuSaveAsActionPerformed

	private void jBlackActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jBlackActionPerformed
		setFloor(TypeFloor.BLACK);
	}// GEN-LAST:event_jBlackActionPerformed

	private void jGlassActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jGlassActionPerformed
		setFloor(TypeFloor.STENA_GLASS);
	}// GEN-LAST:event_jGlassActionPerformed

	private void jBombActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jBombActionPerformed
		setItem(Item.BOMB);
	}// GEN-LAST:event_jBombActionPerformed

	private void jWallActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jWallActionPerformed
		setFloor(TypeFloor.WALL);
	}// GEN-LAST:event_jWallActionPerformed

	/**
	 * Replays lastEvent on the current selection. A floor or item is reapplied to the whole
	 * rectangle, while an enemy is copied from lastEnemy to p1 through EnemyFactory.copyAt; when
	 * copyAt returns null, nothing is placed. Because setEnemy then stores the copy in lastEnemy,
	 * each Repeat uses the latest placed enemy as its template.
	 */
	private void jMenuRepeatActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuRepeatActionPerformed
		switch(lastEvent) {
			case teFloor:
				setFloor(lastFloor);
				break;
			case teItem:
				setItem(lastItem);
				break;
			case teEnemy: {
				final var stamped = EnemyFactory.copyAt(lastEnemy, level, p1.x, p1.y);
				if (stamped != null) setEnemy(stamped);
				break;
			}
			case teRemoveEnemy:
				removeEnemy();
				break;
			default:
				break;
		} // end switch
	}// GEN-LAST:event_jMenuRepeatActionPerformed


	/**
	 * Pops one snapshot per call. With an empty history, restoreBackLevel returns at once and
	 * nothing changes.
	 */
	private void jMenuUndoActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuUndoActionPerformed
		restoreBackLevel();
	}// GEN-LAST:event_jMenuUndoActionPerformed

	/**
	 * Opens the resize dialog with this frame as its owner. modifySize is the public method that
	 * applies a resize to the level and canvas.
	 */
	private void jSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSizeActionPerformed
		new SizeLevel(this).setVisible(true);
	}//GEN-LAST:event_jSizeActionPerformed

	private void jSecretButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSecretButtonActionPerformed
		setFloor(TypeFloor.BUTTON);
	}//GEN-LAST:event_jSecretButtonActionPerformed

	/**
	 * The N button steps the index of every selected cell through 0 to 9 (see incIndex), and C
	 * resets it to -1.
	 */
	private void jIndexActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jIndexActionPerformed
		incIndex();
	}//GEN-LAST:event_jIndexActionPerformed

	private void jDoorBlackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDoorBlackActionPerformed
		setFloor(TypeFloor.DOOR_BLACK);
	}//GEN-LAST:event_jDoorBlackActionPerformed

	private void jIndexClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jIndexClearActionPerformed
		clearIndex();
	}//GEN-LAST:event_jIndexClearActionPerformed

	private void jAndroidActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAndroidActionPerformed
		System.out.println("No actions for this menu item!");
	}//GEN-LAST:event_jAndroidActionPerformed

	// Двигать выделение по уровню клавишами-стрелками: обе точки сдвигаются вместе.
	private void cPoleKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_cPoleKeyPressed
		// The selection moves only when level.move accepts the step. The pre-increments change p1
		// and p2 in place before setSelected reads them: for example p1 = (2, 3) and p2 = (4, 5)
		// with Right become (3, 3) and (5, 5). No undo snapshot is taken here.
		switch (evt.getKeyCode()) {
			case KeyEvent.VK_RIGHT:
				if (level.move(p1,p2,1,0)) {
					cPole.setSelected(++p1.x,p1.y,++p2.x,p2.y);
					cPole.repaint();
				}
				break;
			case KeyEvent.VK_LEFT:
				if (level.move(p1,p2,-1,0)) {
					cPole.setSelected(--p1.x,p1.y,--p2.x,p2.y);
					cPole.repaint();
				}
				break;
			case KeyEvent.VK_UP:
				if (level.move(p1,p2,0,-1)) {
					cPole.setSelected(p1.x,--p1.y,p2.x,--p2.y);
					cPole.repaint();
				}
				break;
			case KeyEvent.VK_DOWN:
				if(level.move(p1,p2,0,1)) {
					cPole.setSelected(p1.x,++p1.y,p2.x,++p2.y);
					cPole.repaint();
				}
				break;
		}
	}//GEN-LAST:event_cPoleKeyPressed

	private void jGenerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jGenerActionPerformed
		// A snapshot is pushed before generation, so one Undo returns the level as it was before
		// the generator ran.
		setBackLevel();
		level.createLab10Print();
		cPole.repaint();
	}//GEN-LAST:event_jGenerActionPerformed

	private void jTwoPlayerActionPerformed(java.awt.event.ActionEvent evt) { // Предмет для двух игроков
		// Flips the flag of each selected cell on its own. A mixed selection stays mixed: a cell
		// marked true becomes false while its unmarked neighbour becomes true.
		forSelection(f -> f.setOnlyForTwoPlayers(!f.isOnlyForTwoPlayers()));
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// The frame is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override
            public void run() {
				new EditorFrame().setVisible(true);
			}
		});
	}

	@Override
	public void mouseClicked(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) { setFirst(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Release and drag both call setLast, so the final selection ends at the cell where the
		// button was released.
		setLast(e.getX(), e.getY());
	}
	@Override public void mouseEntered(MouseEvent e) { } //пусто

	@Override
	public void mouseExited(MouseEvent e) { }

	@Override
	public void mouseDragged(MouseEvent e) { setLast(e.getX(), e.getY());
	}

	@Override
	public void mouseMoved(MouseEvent e) { }

	private void setFirst(int x, int y) {
		// Pixel to cell by integer division: x = 70, y = 33 gives cell (2, 1). Java division
		// truncates toward zero, so small negative coordinates from a drag past the left or top
		// edge map to 0, and x = -40 gives -1.
		p1 = new Point(x / 32, y / 32);
		p2 = new Point(p1); // отдельный объект, чтобы сдвиг стрелками не применялся дважды
		cPole.setSelected(p1.x, p1.y, p2.x, p2.y);
	}

	private void setLast(int x, int y) {
		// Only the far corner is replaced; p1 keeps its identity, so arrow moves still step each
		// point once.
		p2 = new Point(x / 32, y / 32);
		cPole.setSelected(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Takes one undo snapshot before the whole rectangle is changed, so a single Undo reverts
	 * every cell touched by this call. Corners are sorted and both ends are inclusive: p1 = (5, 2)
	 * and p2 = (3, 4) visit x from 3 to 5 and y from 2 to 4, which is nine cells. Cells for which
	 * getFloor returns null are skipped, and the canvas repaints once at the end.
	 */
	private void forSelection(Consumer<Floor> action) {
		setBackLevel();
		int ix1 = Math.min(p1.x, p2.x);
		int iy1 = Math.min(p1.y, p2.y);
		int ix2 = Math.max(p1.x, p2.x);
		int iy2 = Math.max(p1.y, p2.y);
		for (int ix = ix1; ix <= ix2; ix++)
			for (int iy = iy1; iy <= iy2; iy++){
				Floor f = level.getFloor(ix,iy);
				if (f != null)
					action.accept(f);
			}
		cPole.repaint();
	}

	private void incIndex() {
		// Steps the index modulo 10: -1 becomes 0, 4 becomes 5, and 9 wraps to 0.
		forSelection(f-> f.setIndex((f.getIndex()+1) % 10));
	}

	private void clearIndex() {
		// -1 is the "no index" value, the same one setFloor gives to most floor types.
		forSelection(f-> f.setIndex(-1));
	}

	/**
	 * Records the type for Repeat before changing any cell, then sets every selected cell to it
	 * and resets its index. BUTTON starts at 0, STENA_GLASS keeps whatever index the cell had, and
	 * every other type gets -1. For example, painting a door over a button with index 3 leaves
	 * index -1.
	 */
	private void setFloor(TypeFloor vF) {
		lastEvent =  TypeEvent.teFloor;
		lastFloor = vF; // запоминание для повторения
		forSelection(f-> { f.setType(vF);
			switch (vF) {
				case STENA_GLASS:
					break;
				case BUTTON:
					f.setIndex(0);
					break;
				default:
					f.setIndex(-1);
					break;
			}
		});
	}

	private void setItem(Item vI) {
		lastEvent = TypeEvent.teItem;
		lastItem = vI; // запоминание для повторения
		// The old item is deleted first, so each selected cell ends up with only the new item
		// rather than one more item on top.
		forSelection(f -> {f.delItem(); f.addItem(vI);});
	}

	/**
	 * Takes its own undo snapshot because it does not go through forSelection. The enemy object is
	 * also kept as the template that Repeat copies to new cells.
	 */
	private void setEnemy(Enemy enemy) {
		setBackLevel();
		lastEvent = TypeEvent.teEnemy;
		lastEnemy = enemy;
		level.addEnemy(enemy);
		cPole.repaint();
	}


	/** Убирает врагов со всех клеток выделения. */
	private void removeEnemy() {
		lastEvent = TypeEvent.teRemoveEnemy;
		// lastEvent is set before the snapshot, so Repeat clears enemies on the next selection as
		// well. Each selected cell asks the level to remove enemies at that cell's own
		// coordinates.
		forSelection(f -> level.removeEnemy(f.getX(), f.getY()));
	}



	/**
	 * Changes only the level's skin and the drawing. Menu radio state is synchronised separately
	 * in loadLevelFromFile.
	 */
	private void setSkin(final Engine.Skin s) {
		level.setSkin(s);
		cPole.repaint();
	}

	/**
	 * Undo stack of whole-level texts as written by level.save. pop returns null when it is empty,
	 * which restoreBackLevel checks for.
	 */
	private final UndoHistory undoHistory = new UndoHistory();
	/**
	 * State for Repeat. Only the field that matches lastEvent is read, so the others may hold
	 * values from older edits.
	 */
	TypeEvent lastEvent = TypeEvent.teNone;
	TypeFloor lastFloor;
	Enemy lastEnemy;
	Item lastItem;

	/** Сохранить текущий уровень в историю для возможного восстановления */
	private void setBackLevel() {
		// The level is serialised with the same save method that writes files, but into memory. If
		// saving fails, the error is logged and nothing is pushed, so that edit has no undo step.
		var sw = new StringWriter();
		try {
			level.save(new BufferedWriter(sw));
			undoHistory.push(sw.toString());
		} catch (IOException ex) {
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}

	/** Восстановить уровень из истории */
	private void restoreBackLevel() {
		final var snapshot = undoHistory.pop();
		if (snapshot == null) return; // стек пуст
		try {
			// The snapshot is reloaded through the same load method used for files. The canvas is
			// then fitted again, because the snapshot may come from before a resize or before New.
			level.load(new BufferedReader(new StringReader(snapshot)));
			fitCanvasToLevel(); // размер уровня мог измениться — синхронизируем холст
			cPole.repaint();
		} catch (IOException ex) {
			Logger.getLogger(EditorFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}

	/**
	 * Изменение размеров уровня. Сохраняет бэкап для отмены, подгоняет холст и перерисовывает.
	 */
	public void modifySize(int top, int bottom, int left, int right) {
		setBackLevel();
		level.resize(top, bottom, left, right);
		fitCanvasToLevel();
		cPole.repaint();
	}

	/** Подогнать размер холста под текущий размер уровня. */
	private void fitCanvasToLevel() {
		// Both the preferred and the actual size are set, and the ScrollPane is laid out again so
		// its scrollbars match the new canvas at once.
		final var size = canvasSizeFor(level.sizeX, level.sizeY);
		cPole.setPreferredSize(size);
		cPole.setSize(size);
		if (scrollPane1 != null) scrollPane1.doLayout();
	}

	/** Холст под уровень: cellsX x cellsY клеток по 32 пикселя. */
	static Dimension canvasSizeFor(int cellsX, int cellsY) {
		// 32 pixels per cell in each axis: a 30 by 20 level gives a 960 by 640 canvas. The same
		// factor turns pixels back into cells in setFirst and setLast.
		return new Dimension(cellsX * 32, cellsY * 32);
	}

	private void setStartPosition(int numPlayer) {
		// Index 0 belongs to the first player button and index 1 to the second. A new Position at
		// p1 replaces any earlier start for that player.
		level.startPosition[numPlayer] = new Position(p1.x, p1.y);
	}
}
