package valvomex.input;

import java.util.ArrayList;
import java.util.List;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.EventQueue;

import valvomex.Direction;
import valvomex.PlayerControl;

/**
 * Polls one controller on its own thread and turns its events into PlayerControl calls until
 * cancel() is called.
 */
public class GamepadController extends Thread {

	private final PlayerControl playerControl;
	private final Controller gamePad;
	private volatile boolean inUse;

	/**
	 * How far along an axis (toward its +/- extreme, in [-1, 1]) the stick must be
	 * before it counts as a deliberate direction. Values inside this deadzone are
	 * treated as no movement.
	 */
	public static final double MOVE_LEVEL = 0.6;

	public GamepadController(PlayerControl playerControl, Controller controller) {
		this.playerControl = playerControl;
		this.gamePad = controller;
		this.setDaemon(true);
		this.setPriority(MIN_PRIORITY);

		inUse = true;
	}

	boolean lastAxis = false;

	/**
	 * Stops the polling loop.
	 */
	public void cancel() {
		inUse = false;
	}

	@Override
	public void run() {
		// inUse is volatile so a cancel() from another thread ends this loop. A null controller
		// never enters it.
		while (this.isAlive() && this.gamePad != null && inUse) {
			gamePad.poll();
			EventQueue queue = gamePad.getEventQueue();
			// One Event is reused, and getNextEvent overwrites it on each call.
			Event event = new Event();
			while (queue.getNextEvent(event)) {
				Component comp = event.getComponent();
				// Log every event (even unknown ones) so the component names and ids
				// of a controller can be discovered; dispatch is keyed off the name.
				System.out.println("Gamepad event: name=\"" + comp.getName() + "\" id=" + comp.getIdentifier() + " value=" + event.getValue());
				switch (comp.getName()) {
				case "Hat Switch":
					hatSwitch(event.getValue());
					break;
				case "Y Axis":
				case "X Axis":
					axis(event, comp);
					break;
				case "Button 0":
					// Buttons act on press only, and the release value is ignored.
					if (event.getValue() == 1f) {
						playerControl.setThrow();
					}
					break;
				case "Button 1":
					if (event.getValue() == 1f) {
						playerControl.dropBombRequest();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void axis(Event event, Component comp) {
		String compName = comp.getName();
		if (compName.equals("Y Axis")) {
			// Each direction is handled independently: past the deadzone it is
			// posted, otherwise it is removed.
			if (event.getValue() > MOVE_LEVEL) {
				playerControl.postDirection(Direction.DOWN);
			} else {
				playerControl.removeDirection(Direction.DOWN);
			}
			if (event.getValue() < -MOVE_LEVEL) {
				playerControl.postDirection(Direction.UP);
			} else {
				playerControl.removeDirection(Direction.UP);
			}
		}

		if (compName.equals("X Axis")) {
			if (event.getValue() > MOVE_LEVEL) {
				playerControl.postDirection(Direction.RIGHT);
			} else {
				playerControl.removeDirection(Direction.RIGHT);
			}
			if (event.getValue() < -MOVE_LEVEL) {
				playerControl.postDirection(Direction.LEFT);
			} else {
				playerControl.removeDirection(Direction.LEFT);
			}
		}
	}

	/**
	 * Last centred or cardinal hat value. Diagonals never update it, so they are resolved against
	 * the cardinal that preceded them.
	 */
	private float lastData = 0;

	private void hatSwitch(float data) {

		if (Component.POV.OFF == data) {
			// Centring the hat stops the player instead of removing a single direction.
			playerControl.stopPlayer();
			lastData = data;
		} else if (Component.POV.RIGHT == data) {
			playerControl.postDirection(Direction.RIGHT);
			lastData = data;
		} else if (Component.POV.LEFT == data) {
			playerControl.postDirection(Direction.LEFT);
			lastData = data;
		} else if (Component.POV.UP == data) {
			playerControl.postDirection(Direction.UP);
			lastData = data;
		} else if (Component.POV.DOWN == data) {
			playerControl.postDirection(Direction.DOWN);
			lastData = data;
		} else if (Component.POV.UP_LEFT == data) {
			// Up-left: coming from up it adds left, otherwise it posts up.
			if (lastData == Component.POV.UP)
				playerControl.postDirection(Direction.LEFT);
			else
				playerControl.postDirection(Direction.UP);
		} else if (Component.POV.UP_RIGHT == data) {
			if (lastData == Component.POV.UP)
				playerControl.postDirection(Direction.RIGHT);
			else
				playerControl.postDirection(Direction.UP);
		} else if (Component.POV.DOWN_LEFT == data) {
			if (lastData == Component.POV.DOWN)
				playerControl.postDirection(Direction.LEFT);
			else
				playerControl.postDirection(Direction.DOWN);
		} else if (Component.POV.DOWN_RIGHT == data) {
			if (lastData == Component.POV.DOWN)
				playerControl.postDirection(Direction.RIGHT);
			else
				playerControl.postDirection(Direction.DOWN);
		} else {
			System.err.println("Unused code: " + data);
		}

	}

	public static List<Controller> getControllers() {
		List<Controller> list = new ArrayList<Controller>();

		Controller[] controllers = ControllerEnvironment.getDefaultEnvironment().getControllers();

		for (int i = 0; i < controllers.length; i++) {
			// Log every detected controller and, for gamepads, every component,
			// so mapping problems can be diagnosed in the terminal.
			System.out.println("Found controller: " + controllers[i] + " | type=" + controllers[i].getType());
			// Only GAMEPAD types are kept. Others are logged and dropped, and the list may be
			// empty.
			if (controllers[i].getType().equals(Controller.Type.GAMEPAD)) {
				System.out.println("  -> accepted as GAMEPAD; components:");
				for (Component c : controllers[i].getComponents()) {
					System.out.println("       component name=\"" + c.getName() + "\" id=" + c.getIdentifier());
				}
				list.add(controllers[i]);
			}
		}

		return list;
	}

}
