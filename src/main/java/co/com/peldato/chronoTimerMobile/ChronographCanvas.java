/*
 * Shows a stopwatch: a dial with hour and second hands above a text readout, plus the last
 * recorded lap. While running, a thread loops without pause, setting elapsedMillis from the system
 * clock and repainting; toggleRunning starts and joins that thread. Laps are cumulative elapsed
 * times in a ten-slot array that the MIDlet reads and clears through getLaps and lapCount. Number
 * keys 1 to 4 and the MIDlet's commands drive the same methods.
 */
package co.com.peldato.chronoTimerMobile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChronographCanvas extends Canvas implements CommandListener, Runnable{
	
	private boolean running;
	private boolean hasLaps;
	private long stoppedAt;
	private long startTime;
	private long elapsedMillis;
	private long lastLapMillis;
	private long[] laps;
	/**
	 * Field initializers run before the constructor body, so the layout uses the canvas size at
	 * construction time.
	 */
	private int height = getHeight();
	private int width = getWidth();
	private int boxHeight = getHeight() / 4;
	private int topMargin = getHeight() / 4;
	/**
	 * Index of the next free slot in laps; package-visible so ChronoTimerMobile.resetLaps can zero
	 * it.
	 */
	int lapCount;
	private int boxWidth;
	private int textWidth;
	private int clockWidth;
	private int clockHeight;
	private int centerX;
	private int centerY;
	private int minuteTick;
	private int hourTick;
	private int quarterTick;
	private Thread timerThread;
	private ChronoTimerMobile owner;
	
	  /**
	   * Sizes the dial to the smaller of the free width and height. Example: on 240 x 320,
	   * topMargin and boxHeight are 80, so y = 230 and x = 150. The dial is then 150 wide, centred
	   * at (95, 135), with ticks 7, 10 and 15 long. The minimums keep ticks visible on very small
	   * screens.
	   */
	  public ChronographCanvas(ChronoTimerMobile owner) {
		   final Font font = Font.getFont( Font.FACE_PROPORTIONAL,  Font.STYLE_BOLD,  Font.SIZE_MEDIUM );
		   textWidth = font.stringWidth("00:00:00:000");
		     
			boxWidth = font.stringWidth("00:00:00:000");
		  
	    laps = new long[10];
	    this.owner = owner;
	    
	    int y = height - topMargin - 10;
	    int x = width - boxHeight - 10;
	    
	    if(x > y){
	    	 clockWidth = y;
	    	 clockHeight = y;	    	
	    }else{
	    	 clockWidth = x;
	    	 clockHeight = x;
	    }
	   
	    centerX = 20 + (x/2);
	    centerY = 20 + (y/2);

	    minuteTick = clockWidth / 20;
	    if (minuteTick < 1) minuteTick = 1;
	    hourTick = clockWidth / 15;
	    if (hourTick < 2) hourTick = 2;
	    quarterTick = clockWidth / 10;
	    if (quarterTick < 3) quarterTick = 3;
	  }
    
    /**
     * Polls with no sleep; elapsedMillis is written here and read by paint. The loop ends once
     * toggleRunning clears running.
     */
    public void run() {
    	  while (running) {
    		  stoppedAt = System.currentTimeMillis();
    		  elapsedMillis = stoppedAt - startTime;
    		  repaint();
    	  }
    }
    
    protected void keyPressed(int keyCode) {
    	// Keys 1 to 4 do the same as the Start/Stop, Lap, Reset and ViewLap commands; other keys
    	// are ignored.
    	switch (keyCode) {
    	case KEY_NUM1:
    		toggleRunning();
    		break;
    	case KEY_NUM2:
    		recordLap();
    		break;
    	case KEY_NUM3:
    		reset();
    		break;
    	case KEY_NUM4:
    		showLaps();
    		break;
    	}
    }

    /**
     * The MIDlet is set as this canvas's listener, so commands never arrive here.
     */
    public void commandAction(Command c, Displayable d) {
    }

    /**
     * Stopping joins the poll thread so elapsedMillis is final before anything reads it. Starting
     * resumes: stopped at 5000 ms and restarted at clock T, startTime becomes T - 5000, so a poll
     * at T + 200 shows 5200.
     */
    public void toggleRunning() {
    	if (running) {
    		running = false;
    		try {
    			timerThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		stoppedAt = System.currentTimeMillis();
    		timerThread = null;
    	} else {
    		// Resumes from the time already counted; the thread reads startTime, so it is set first.
    		startTime = System.currentTimeMillis() - elapsedMillis;
    		running = true;
    		timerThread = new Thread(this);
    		timerThread.start();
    	}
    }
       
    /**
     * Stores the current elapsed time, not the split since the previous lap, and works while
     * stopped too. After ten laps further ones are dropped, though hasLaps is still set.
     */
    public void recordLap() {
		hasLaps = true;
		if (lapCount < laps.length) {
    		lastLapMillis = elapsedMillis;
    		laps[lapCount] = lastLapMillis;
    		lapCount++;
		  	repaint();
		}
	}
	
    /**
     * Clears the lap slots and sets lapCount back to 0, so new laps fill slots from the start. The
     * stop in toggleRunning ends the polling thread before the time is cleared, so it cannot write
     * a stale time afterwards. serviceRepaints makes the cleared screen paint before the method
     * returns.
     */
    public void reset() {
    	if (running) {
    		toggleRunning();
    	}
    	elapsedMillis = 0;
    	lastLapMillis = 0;
    	hasLaps = false;
    	lapCount = 0;
    	laps = new long[laps.length];
    	repaint();
    	serviceRepaints();
	}

	public void showLaps(){
		owner.showLapList();
	}

	/**
	 * The background is cleared first, then the lap box and text appear once a lap exists, then
	 * the dial and the elapsed readout.
	 */
	protected void paint(Graphics g) {
		clearBackground(g);
	   
	    if(hasLaps){ 
	    	drawLapBox(g);
	       	drawLapTime(g);
	    }
	  
	    drawDial(g);
	    drawElapsed(g);
	}
	
	 private void clearBackground(Graphics g) {
		 g.setColor(255, 255, 255);  
		 g.fillRect(0, 0, width, height);
	  }
	 
	 /**
	  * Angles are on a 0 to 1023 scale, with results masked by & 1023. Twelve black hour ticks sit
	  * at steps of 1024 / 12, then four longer red ticks at steps of 256.
	  */
	 private void drawDial(Graphics g) {
		 g.setColor(0, 0, 0);
	     for(int i = 0; i < 12; i++) {
	    	 g.drawLine(
	          centerX + TrigLookup.cos(clockWidth / 2, i * 1024 / 12),
	          centerY + TrigLookup.sin(clockHeight / 2, i * 1024 / 12),
	          centerX + TrigLookup.cos(clockWidth / 2 - hourTick, i * 1024 / 12),
	          centerY + TrigLookup.sin(clockHeight / 2 - hourTick, i * 1024 / 12));
	     }
	     g.setColor(255, 0, 0);
	     for(int i = 0; i < 4; i++) {
	    	 g.drawLine(
	          centerX + TrigLookup.cos(clockWidth / 2, i * 1024 / 4),
	          centerY + TrigLookup.sin(clockHeight / 2, i * 1024 / 4),
	          centerX + TrigLookup.cos(clockWidth / 2 - quarterTick, i * 1024 / 4),
	          centerY + TrigLookup.sin(clockHeight / 2 - quarterTick, i * 1024 / 4));
	     }
	     
	     // Horas
	     int hours = (int)-((elapsedMillis * 1000) / 3600000);
	     // The mask keeps negative values in range. With nothing elapsed the hand sits at (0 -
	     // 512) & 1023 = 512; after one hour the value is -1000, so the angle is (-1000 - 512) &
	     // 1023 = 536.
	     int angleAdjust = (1024 / 2);
	     int angle = (hours - angleAdjust) & 1023;
	     g.setColor(0, 0, 0);
	     g.drawLine(centerX, centerY,
      		centerX + TrigLookup.sin(clockWidth / 2, angle),
            centerY + TrigLookup.cos(clockHeight / 2, angle));
	  // Segundos
		    
	     int seconds = (int)-((elapsedMillis * 1000) / 58594);
	     // Same offset and mask as the hour hand, with a smaller divisor so this hand turns much
	     // faster.
	     angle = (seconds - angleAdjust) & 1023;
	     g.setColor(255, 0, 0);
	     g.drawLine(centerX, centerY,
	    		  centerX + TrigLookup.sin(clockWidth / 2, angle),
	    		  centerY + TrigLookup.cos(clockHeight / 2, angle));
	 }

		 
	private void drawLapTime(Graphics g) {
		g.setColor(0, 0, 0);
		g.drawString(formatTime(lastLapMillis), 0, 0, Graphics.LEFT | Graphics.TOP);
	}
		
	/**
	 * Example: on a 240 x 320 screen the box starts at (7, 40) and is boxWidth by boxHeight.
	 */
	private void drawLapBox(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect((width+35)/35, (height+3)/8, boxWidth, boxHeight);
	}

	private void drawElapsed(Graphics g) {
		g.setColor(0, 0, 0);
		// Anchored by its baseline at the bottom centre of the canvas.
		g.drawString(formatTime(elapsedMillis), width / 2, height, Graphics.BASELINE | Graphics.HCENTER);
	}  

    /**
     * Formats as hh:mm:ss.mmm with zero padding; hours are not capped at two digits. Example:
     * 3,723,045 ms gives 1 h, 2 min, 3 s and 45 ms, so "01:02:03.045". Public because the MIDlet
     * uses it for lap entries.
     */
    public String formatTime(long millis) {
    	long hour= millis/(1000*60*60);
    	long min = (millis-hour*60*60*1000)/(1000*60);
    	long seg = (millis-hour*60*60*1000-min*60*1000)/1000;
    	long thousandths = millis%1000;
    	String Nhour;
		String Nmin;
		String Nseg;
		String Nthousandths;
		
		if(hour < 10){
			Nhour = "0" + hour;
		}else{
			Nhour = String.valueOf(hour);
		}

		if(min < 10){
			Nmin = "0" + min;
		}else{
			Nmin = String.valueOf(min);
		}
		
		if(seg < 10){
			Nseg = "0" + seg;
		}else{
			Nseg = String.valueOf(seg);
		}
		
		if(thousandths<100){
			
			if(thousandths<10){
				Nthousandths="00"+thousandths;
			}else{
				Nthousandths="0"+thousandths;
			}
		
		}else{
			Nthousandths=String.valueOf(thousandths);
		}
	 
		return Nhour + ":" + Nmin + ":" + Nseg  + "." + Nthousandths;
	}

	/**
	 * After reset() this is a new array, so callers must fetch it again rather than keep an older
	 * reference.
	 */
	public long[] getLaps(){
			return laps;
	}
 }
