/*
 * Counts down a duration set on the MIDlet's settings form, shown as a dial with one red hand and
 * an hh:mm:ss.mmm readout. Starting reads the duration through the owner, fixes an end time and
 * starts a thread that loops without pause. Each pass computes remainingMillis and calls
 * checkExpiry before repainting. At zero it either stops or restarts the full duration, depending
 * on the static ChronoTimerMobile.stopAtZero. While idle, paint shows the configured duration.
 */
package co.com.peldato.chronoTimerMobile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TimerCanvas extends Canvas implements CommandListener ,Runnable {
	private long endTime;
	private long startTime;
	private long now;
	/**
	 * Written by ChronoTimerMobile.applyTimerSettings and read back through getTimerMillis, so
	 * both refer to this same value.
	 */
	public long durationMillis;
	private long remainingMillis;
	public boolean running;
	private boolean ready;
	private int height = getHeight();
	private int width = getWidth();
	private int topMargin = getHeight() / 4;
	private int textWidth;
	private int clockWidth;
	private int clockHeight;
	private int centerX;
	private int centerY;
	private int minuteTick;
	private int hourTick;
	private int quarterTick;
	private int leftMargin=getHeight() / 4;
	public Thread timerThread;
	private String timeText;
	private ChronoTimerMobile owner;
		
	
	  /**
	   * Same dial layout as ChronographCanvas with leftMargin in place of boxHeight; both are a
	   * quarter of the height, so the dial comes out the same size.
	   */
	  public TimerCanvas(ChronoTimerMobile owner) { 
		   final Font font = Font.getFont( Font.FACE_PROPORTIONAL,  Font.STYLE_BOLD,  Font.SIZE_MEDIUM );
		   textWidth = font.stringWidth("00:00:00:000");
		this.owner = owner;
		
		 int y = height - topMargin - 10;
		 int x = width - leftMargin - 10;
		    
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
	  * The loop ends on the pass after running is cleared by toggleRunning, stop or checkExpiry.
	  */
	 public void run() {
		 while (running) {
				 now = System.currentTimeMillis();
				 remainingMillis = endTime - now;
				 checkExpiry();
				 repaint();	 
		  }
	}
	 
	/**
	 * Called after each update of the remaining time. With stopAtZero set the count stops at
	 * 00:00:00.000; otherwise a new end time is set a full duration from now, so a 10,000 ms timer
	 * starts again at 10 s. The flag is read on every pass, so changing the checkbox mid-run
	 * applies at the next expiry.
	 */
	public void checkExpiry(){
		  if (remainingMillis <= 0) {
		      if (ChronoTimerMobile.stopAtZero) {  //Si la bandera está marcada con true
		        running = false;
		        timerThread = null;
		        remainingMillis = 0;
		      }
		      else {
		        // Reiniciar con el valor original del tiempo 
		        startTime = System.currentTimeMillis();
		        endTime = startTime + durationMillis;
		      }
		  }
	}
	 
	/**
	 * Keys 1 to 3 match Start/Stop, Set timer and Reset; key 2 opens the settings form.
	 */
	protected void keyPressed(int keyCode) {
    	switch (keyCode) {
    	case KEY_NUM1:
    		toggleRunning();
    		break;
    	case KEY_NUM2:
    		setTimer();
    		break;
    	case KEY_NUM3:
    		stop();
    		break;
    	}
	}
	
	/**
	 * The MIDlet is set as this canvas's listener, so commands never arrive here.
	 */
	public void commandAction(Command c, Displayable d) {
    }

	/**
	 * Each start reloads the duration and counts from its full length rather than resuming. A
	 * duration of 0 shows the warning alert and leaves the timer stopped. Stopping does not wait
	 * for the thread, which ends after its current pass.
	 */
	public void toggleRunning(){
	    if (running) {
	        running = false;
	        timerThread = null;
	    }else{
	        durationMillis = owner.getTimerMillis();
	        if (durationMillis != 0) {
	            startTime = System.currentTimeMillis();
	            endTime = startTime + durationMillis;
	            running = true;
	            timerThread = new Thread(this);
	            timerThread.start();
	        } else {
	            owner.showWarning();
	        }
	     }
	}
    	    
    private void setTimer() {
    	//Obtener el nuevo valor del timer 
        owner.showTimerSettings();
    }
   
	/**
	 * Same as pausing; because paint shows the configured duration while not running, the readout
	 * returns to the full duration.
	 */
	public void stop() {	
		running = false;
	    timerThread = null;
	    repaint();
	 }

	
	protected void paint(Graphics g) {
		//Obtener el nuevo valor del timer 
		clearBackground(g);
		// While idle the readout shows the full configured duration, so after a stop at zero the
		// next paint shows that duration again.
		if (!running) {
			remainingMillis = owner.getTimerMillis(); 
			
		}
		// formatTime stores its result in timeText, which drawTime reads, so it must run first.
		formatTime();
	    drawDial(g);
	    drawTime(g);
		}

	 private void clearBackground(Graphics g) {
		 g.setColor(255, 255, 255);  
		 g.fillRect(0, 0, width, height);
	  }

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
	     
	     // segundos
	     int seconds = (int)-((remainingMillis * 1000) / 58594);
	     // At zero remaining the hand sits at (0 - 512) & 1023 = 512, the chronograph's start
	     // position.
	     int angleAdjust = (1024 / 2);
	     int angle = (seconds - angleAdjust) & 1023;
	     g.setColor(255, 0, 0);
	     g.drawLine(centerX, centerY,
	    		  centerX + TrigLookup.sin(clockWidth / 2, angle),
	    		  centerY + TrigLookup.cos(clockHeight / 2, angle));
	 }

	 private void drawTime(Graphics g) {
		 g.setColor(0, 0, 0);
	     g.drawString(timeText, width / 2, height, Graphics.BASELINE | Graphics.HCENTER);
	 }  
		
	 /**
	  * Same hh:mm:ss.mmm layout as ChronographCanvas.formatTime, but it reads remainingMillis and
	  * stores the result in timeText instead of returning it.
	  */
	 public  void formatTime(){

		long hour = remainingMillis / (1000 * 60 * 60);
		long min =  (remainingMillis - hour * 60 * 60 * 1000) / (1000 * 60);
		long seg =  (remainingMillis - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
		long thousandths = remainingMillis % 1000;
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
	 
		timeText = Nhour + ":" + Nmin + ":" + Nseg  + "." + Nthousandths;        	 
	 }
	
}
