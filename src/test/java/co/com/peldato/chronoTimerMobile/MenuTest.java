/*
 * Checks the start-up path and the main menu. The MIDlet opens on a SplashScreen and switches to
 * an implicit List after at least four seconds. The menu's entries and commands lead to the
 * chronograph, timer, help form, about alert and exit. Each test opens a fresh MIDlet through
 * Phone, and screens are compared by identity to show that Back returns to the very same menu
 * object.
 */
package co.com.peldato.chronoTimerMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The splash, the main menu and its commands. */
public class MenuTest {

	@Test
	public void startShowsTheSplashForFourSecondsThenTheMenu() throws Exception {
		// Taken before opening, so the 4000 ms bound covers the whole splash, not just part of it.
		long opened = System.currentTimeMillis();
		Phone.open();
		// The instance is kept now because its icon fields are read after the splash has gone.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(Phone.current() instanceof SplashScreen);
		// The message names the expected image, but the assertion only shows that the field is
		// set.
		assertNotNull("/entrada.png", Phone.field(Phone.current(), "image"));
		Phone.await("main menu", () -> Phone.current() instanceof List);
		assertTrue(System.currentTimeMillis() - opened >= 4000);
		List menu = (List) Phone.current();
		assertEquals("Chronograph/Timer", menu.getTitle());
		assertEquals(2, menu.size());
		assertEquals("Chronograph", menu.getString(0));
		assertEquals("Timer", menu.getString(1));
		// MicroEmulator drops the images of an IMPLICIT list, so the icons are read where they load.
		assertNotNull("/cronometro2.png", Phone.field(midlet, "chronoIcon"));
		assertNotNull("/cronometro3.png", Phone.field(midlet, "timerIcon"));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		Phone.start();
		Phone.select("Chronograph");
		assertTrue(Phone.current() instanceof ChronographCanvas);
		Phone.command("Back");
		Phone.select("Timer");
		assertTrue(Phone.current() instanceof TimerCanvas);
	}

	@Test
	public void helpListsTheKeysAndBackReturns() throws Exception {
		Phone.start();
		Displayable menu = Phone.current();
		Phone.command("Help...");
		Form help = (Form) Phone.current();
		assertEquals("HELP", help.getTitle());
		String chronograph = ((StringItem) help.get(0)).getText();
		String timer = ((StringItem) help.get(1)).getText();
		// indexOf > 0 needs each key name somewhere after the first character of the text.
		assertTrue(chronograph, chronograph.indexOf("Lap \"2\"") > 0 && chronograph.indexOf("ViewLap \"4\"") > 0);
		assertTrue(timer, timer.indexOf("SetTimer \"2\"") > 0 && timer.indexOf("Reset \"3\"") > 0);
		Phone.command("Back");
		assertSame(menu, Phone.current());
	}

	@Test
	public void aboutStaysUntilDismissed() throws Exception {
		Phone.start();
		Displayable menu = Phone.current();
		Phone.command("About...");
		Alert about = (Alert) Phone.current();
		assertEquals("About...", about.getTitle());
		assertTrue(about.getString().endsWith("Ver 1.0.2"));
		assertNotNull("/logo.png", about.getImage());
		// Waiting 2.5 s shows the alert does not dismiss itself in that time: it stays until OK is
		// fired.
		Thread.sleep(2500);
		assertSame(about, Phone.current());
		Phone.command("OK");
		assertSame(menu, Phone.current());
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		Phone.start();
		Phone.command("Exit");
		// The MIDlet has ended: MicroEmulator shows its own launcher in its place.
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
