/*
 * Exercises the countdown screen. Each test opens the timer from a fresh menu and sets its length
 * on the settings form through Phone.type and the Ok command. It then runs, stops or resets the
 * timer by key or command. durationMillis and running are read directly. The painted text comes
 * from the private timeText field and is polled through awaitShown, since it may change after a
 * call returns.
 */
package co.com.peldato.chronoTimerMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The timer screen and its settings form. */
public class TimerTest {

	private TimerCanvas openTimer() throws Exception {
		Phone.start();
		Phone.select("Timer");
		return (TimerCanvas) Phone.current();
	}

	/**
	 * Only the Seconds field is filled; Hour and Minutes stay as the form leaves them.
	 */
	private static void setSeconds(String seconds) throws Exception {
		Phone.command("Set timer...");
		Phone.type("Seconds", seconds);
		Phone.command("Ok");
	}

	/** Waits until the timer screen paints this time. */
	private static void awaitShown(TimerCanvas timer, String time) throws Exception {
		Phone.await(time, () -> time.equals(Phone.field(timer, "timeText")));
	}

	@Test
	public void setTimerSetsTheDurationAndCancelKeepsIt() throws Exception {
		TimerCanvas timer = openTimer();
		Phone.key(Canvas.KEY_NUM2);
		assertTrue(Phone.current() instanceof Form);
		Phone.type("Hour", "1");
		Phone.type("Minutes", "30");
		Phone.type("Seconds", "5");
		Phone.command("Ok");
		assertSame(timer, Phone.current());
		// 1 h 30 min 5 s is 3600000 + 1800000 + 5000 ms.
		assertEquals(5405000, timer.durationMillis);
		awaitShown(timer, "01:30:05.000");
		Phone.command("Set timer...");
		Phone.type("Hour", "2");
		// Cancel discards the typed hour, so the duration set before is kept.
		Phone.command("Cancel");
		assertSame(timer, Phone.current());
		assertEquals(5405000, timer.durationMillis);
	}

	@Test
	public void startStopCountsDown() throws Exception {
		TimerCanvas timer = openTimer();
		setSeconds("3");
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(300);
		assertTrue(timer.running);
		String shown = (String) Phone.field(timer, "timeText");
		// With 3 s set, about 2.7 s remain after 300 ms, so the seconds still read 02.
		assertTrue(shown, shown.startsWith("00:00:02."));
		Phone.command("Start/Stop");
		assertFalse(timer.running);
	}

	@Test
	public void emptyFieldsMakeStartWarnForThreeSeconds() throws Exception {
		TimerCanvas timer = openTimer();
		Phone.command("Set timer...");
		// Accepting the form with every field empty makes Start show a three-second Alert instead
		// of running.
		Phone.command("Ok");
		Phone.command("Start/Stop");
		assertFalse(timer.running);
		Alert warning = (Alert) Phone.current();
		assertEquals("Alerta", warning.getTitle());
		assertEquals(3000, warning.getTimeout());
		Phone.await("the timer screen again", () -> Phone.current() instanceof TimerCanvas);
	}

	@Test
	public void atZeroItStopsOnlyWhenTheChoiceIsChecked() throws Exception {
		TimerCanvas timer = openTimer();
		// Key codes for the DOWN and FIRE game actions come from the canvas, since their mapping
		// depends on the device.
		int down = timer.getKeyCode(Canvas.DOWN);
		int fire = timer.getKeyCode(Canvas.FIRE);
		setSeconds("1");
		Phone.command("Start/Stop");
		// Sleeping 1.5 s runs past a 1 s duration. With the choice unchecked, the timer begins a
		// new period and keeps running.
		Thread.sleep(1500);
		assertTrue("unchecked: a new period", timer.running);
		Phone.command("Start/Stop");

		Phone.command("Set timer...");
		// Moves focus down three items on the form, then FIRE toggles the choice under focus.
		Phone.key(down);
		Phone.key(down);
		Phone.key(down);
		Phone.key(fire);
		Phone.command("Ok");
		Phone.command("Start/Stop");
		Thread.sleep(1500);
		assertFalse("checked: stopped at zero", timer.running);
	}

	@Test
	public void resetStopsAndShowsTheFullDuration() throws Exception {
		TimerCanvas timer = openTimer();
		setSeconds("3");
		Phone.command("Start/Stop");
		Thread.sleep(300);
		Phone.key(Canvas.KEY_NUM3);
		assertFalse(timer.running);
		// Reset stops the countdown and shows the full 3 s duration again.
		awaitShown(timer, "00:00:03.000");
	}
}
