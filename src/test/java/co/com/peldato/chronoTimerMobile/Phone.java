/*
 * Test driver that launches ChronoTimerMobile in MicroEmulator's Headless mode and acts on
 * whatever screen is current. open, then start, bring the app to its main menu. command, select
 * and key inject events through the display and then call settle, so the next assertion sees the
 * screen those events produce. field reads private state by reflection. await polls a Condition
 * for up to ten seconds for changes the app makes on its own, such as leaving the splash.
 */
package co.com.peldato.chronoTimerMobile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode and drives it as a user would: soft
 * commands by their labels, keys by their codes, what the screens hold.
 */
class Phone {

	/**
	 * Unlike the java.util.function suppliers, this interface lets lambdas throw checked
	 * exceptions, which field does.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Opens the MIDlet and waits past the splash for the main menu. */
	static ChronoTimerMobile start() throws Exception {
		open();
		// The title check tells the main menu apart from other List screens, such as the lap list.
		await("main menu", () -> current() instanceof List && "Chronograph/Timer".equals(current().getTitle()));
		return (ChronoTimerMobile) MIDletBridge.getCurrentMIDlet();
	}

	/** Opens the MIDlet as the phone's runtime does, and waits for its first screen. */
	static void open() throws Exception {
		// Recorded so the wait cannot succeed on a MIDlet left by an earlier test whose screen is
		// still current.
		final MIDlet previous = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--appclassloader", "system", ChronoTimerMobile.class.getName() });
		await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != previous && current() != null);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Fires the soft command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		// Commands are searched in the current UI's command list and matched by exact label. The
		// first match wins.
		for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
			Command command = ((CommandUI) e.nextElement()).getCommand();
			if (command.getLabel().equals(label)) {
				// The screen captured before the loop is passed, so the listener sees the screen
				// the command was on.
				display().commandAction(command, screen);
				settle();
				return;
			}
		}
		fail("no command " + label + " on " + screen.getTitle());
	}

	/** Selects the entry of the current implicit List that shows this text. */
	static void select(String entry) throws Exception {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				// SELECT_COMMAND carries no index, so the entry is selected first for the listener
				// to read from the list.
				list.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, list);
				settle();
				return;
			}
		}
		fail("no entry " + entry);
	}

	/** Fills the text field of the current form whose label starts with this text. */
	static void type(String label, String text) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			// The prefix match lets a short label such as "Hour" find a field whose label is
			// longer.
			if (item instanceof TextField && item.getLabel().startsWith(label)) {
				((TextField) item).setString(text);
				return;
			}
		}
		fail("no field " + label);
	}

	/** Presses and releases a key. */
	static void key(int keyCode) throws Exception {
		// Both press and release are sent, as a real key would send them.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/**
	 * Waits until the event queue has handled what is in it, then once more for what those events
	 * queued, such as a new screen.
	 */
	static void settle() throws Exception {
		// callSerially runs after the events already queued. The first round therefore waits for
		// those, and the second waits for anything they queued in turn, such as a setCurrent.
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(done::countDown);
			// A stuck queue fails the test after ten seconds instead of hanging it.
			assertTrue("the event queue", done.await(10, TimeUnit.SECONDS));
		}
	}

	static void await(String what, Condition condition) throws Exception {
		// The condition is checked before any sleep, so one that already holds returns at once.
		// Otherwise it is polled every 20 ms until the ten-second deadline fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Reads a private field of a screen, such as the time a canvas paints. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field inherited from
		// a superclass is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// Primitive fields come back boxed, which is why callers cast to Long, Integer or Boolean.
		return field.get(owner);
	}
}
