/*
 * Drives the chronograph screen through Phone. Each test starts the MIDlet afresh and opens the
 * chronograph from the menu. It then presses number keys or fires soft commands, and checks the
 * private fields the canvas paints, its lap array and the lap list. Keys 1 to 4 act as Start/Stop,
 * Lap, Reset and ViewLap, as the tests pair them with those commands. Timing checks rest on
 * Thread.sleep, so their bounds are loose.
 */
package co.com.peldato.chronoTimerMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The chronograph screen and its laps. */
public class ChronographTest {

	private ChronographCanvas openChronograph() throws Exception {
		Phone.start();
		Phone.select("Chronograph");
		return (ChronographCanvas) Phone.current();
	}

	private static long elapsed(ChronographCanvas chronograph) throws Exception {
		// The private long field comes back boxed from reflection, hence the cast to Long.
		return ((Long) Phone.field(chronograph, "elapsedMillis")).longValue();
	}

	@Test
	public void startStopCountsUpThenStops() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(300);
		long running = elapsed(chronograph);
		// After 300 ms of sleep, the lower bound allows for scheduling slack and the upper bound
		// catches a clock that runs far too fast.
		assertTrue(running >= 250 && running < 2000);
		Phone.command("Start/Stop");
		long stopped = elapsed(chronograph);
		Thread.sleep(200);
		// The 5 ms delta allows for one last tick after the stop, while a running clock would have
		// moved by about 200.
		assertEquals(stopped, elapsed(chronograph), 5);
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(150);
		// Restarting from zero would give about 150, well below stopped + 100 with stopped near
		// 300, so this shows the count resumes.
		assertTrue("resumes", elapsed(chronograph) >= stopped + 100);
		Phone.key(Canvas.KEY_NUM1);
	}

	@Test
	public void atZeroTheHandsPointToTwelve() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Image screen = Image.createImage(chronograph.getWidth(), chronograph.getHeight());
		Phone.display().paint(screen.getGraphics());
		int centerX = ((Integer) Phone.field(chronograph, "centerX")).intValue();
		int centerY = ((Integer) Phone.field(chronograph, "centerY")).intValue();
		// Probes one pixel a quarter of clockHeight above and one below the centre. At zero the
		// hand points straight up, so only the upper pixel lies on it.
		int halfRadius = ((Integer) Phone.field(chronograph, "clockHeight")).intValue() / 4;
		int[] above = new int[1];
		int[] below = new int[1];
		screen.getRGB(above, 0, 1, centerX, centerY - halfRadius, 1, 1);
		screen.getRGB(below, 0, 1, centerX, centerY + halfRadius, 1, 1);
		// getRGB returns ARGB, so the mask drops the alpha byte before comparing colours.
		assertEquals("red second hand", 0xFF0000, above[0] & 0xFFFFFF);
		assertEquals("nothing below the centre", 0xFFFFFF, below[0] & 0xFFFFFF);
	}

	@Test
	public void lapGoesIntoTheNextSlotAndShowsAsLastLap() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(100);
		Phone.key(Canvas.KEY_NUM2);
		Thread.sleep(150);
		Phone.command("Lap");
		long[] laps = chronograph.getLaps();
		// Laps hold cumulative times: about 100 for the key lap and about 250 for the command lap.
		// Slot 2 staying 0 shows that unused slots are zero.
		assertTrue(laps[0] >= 100 && laps[1] >= laps[0] + 100 && laps[2] == 0);
		// lastLapMillis tracks the newest filled slot, not the first one.
		assertEquals(laps[1], ((Long) Phone.field(chronograph, "lastLapMillis")).longValue());
		assertTrue(((Boolean) Phone.field(chronograph, "hasLaps")).booleanValue());
	}

	@Test
	public void resetClearsTheTimeAndTheLapBox() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(100);
		Phone.key(Canvas.KEY_NUM2);
		// The clock is stopped before Reset, so this checks that a reset when stopped clears the
		// time and the lap list as well.
		Phone.key(Canvas.KEY_NUM1);
		Phone.command("Reset");
		assertEquals(0, elapsed(chronograph));
		assertFalse(((Boolean) Phone.field(chronograph, "hasLaps")).booleanValue());
		Phone.command("ViewLap...");
		assertEquals(0, ((List) Phone.current()).size());
	}

	@Test
	public void resetWhileRunningLeavesZero() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		// Even tries reset with key 3 and odd ones with the Reset command, always while running.
		// The 20 ms pause checks that no late tick writes a time back after the reset.
		for (int i = 0; i < 10; i++) {
			Phone.key(Canvas.KEY_NUM1);
			Thread.sleep(60);
			if (i % 2 == 0) {
				Phone.key(Canvas.KEY_NUM3);
			} else {
				Phone.command("Reset");
			}
			Thread.sleep(20);
			assertEquals("try " + i, 0, elapsed(chronograph));
		}
	}

	@Test
	public void viewLapsListsThemAndResetZeroesThem() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(50);
		Phone.key(Canvas.KEY_NUM2);
		Phone.key(Canvas.KEY_NUM2);
		Phone.key(Canvas.KEY_NUM4);
		List laps = (List) Phone.current();
		assertEquals("Laps", laps.getTitle());
		assertEquals(2, laps.size());
		// Entries are numbered from 1 and use the HH:MM:SS.mmm form; at about 50 ms the seconds
		// digit is still a single digit.
		assertTrue(laps.getString(0), laps.getString(0).matches("1\\. 00:00:0\\d\\.\\d{3}"));
		assertTrue(laps.getString(1), laps.getString(1).startsWith("2. 00:00:0"));
		Phone.command("Back");
		assertSame(chronograph, Phone.current());
		Phone.command("ViewLap...");
		// Reset fired on the lap list zeroes both the list and the canvas's lap array, and the
		// list stays on screen.
		Phone.command("Reset");
		assertEquals(0, ((List) Phone.current()).size());
		assertEquals(0, chronograph.getLaps()[0]);
	}

	@Test
	public void onlyTenLapsAreKept() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(50);
		// Eleven lap presses keep the chronograph on screen, but the list then shows only ten
		// entries.
		for (int i = 0; i < 11; i++) {
			Phone.key(Canvas.KEY_NUM2);
		}
		assertSame(chronograph, Phone.current());
		Phone.command("ViewLap...");
		assertEquals(10, ((List) Phone.current()).size());
		Phone.command("Reset");
		Phone.command("Back");
		Phone.key(Canvas.KEY_NUM2);
		Phone.command("ViewLap...");
		// After a reset, numbering starts again at 1.
		assertTrue(((List) Phone.current()).getString(0).startsWith("1. "));
	}

	@Test
	public void timesArePaddedToTwoDigitsAndThreeForMillis() throws Exception {
		ChronographCanvas chronograph = openChronograph();
		// 3723004 is 3600000 + 120000 + 3000 + 4, that is 1 h, 2 min, 3 s and 4 ms. 45296789
		// splits the same way into 12:34:56.789.
		assertEquals("01:02:03.004", chronograph.formatTime(3723004));
		assertEquals("00:00:00.045", chronograph.formatTime(45));
		assertEquals("12:34:56.789", chronograph.formatTime(45296789));
	}
}
