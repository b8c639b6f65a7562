/*
 * Shows a centred image on a white screen while a start task runs on its own thread. Once the task
 * has finished and at least 4000 ms have passed, it switches to the next screen. show starts both
 * the task thread and a waiting thread that runs this class's run.
 */
package co.com.peldato.chronoTimerMobile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable{
	private Image image;
	private Runnable startTask;
	private Thread loaderThread;
	private Display display;
	private Displayable nextScreen;
	private final long minDisplayMillis = 4000l;
	private long startTime;
		
	public SplashScreen(Runnable startTask, Display display, Displayable nextScreen, Image image ){
		this.startTask = startTask;
		this.display = display;
		this.nextScreen = nextScreen;		
		this.image = image;              
	}
	
	public void show(){
		display.setCurrent(this); 	
		loaderThread = new Thread(startTask);
		loaderThread.start();
		new Thread(this).start();
	
	}

	/**
	 * Uses the clip size as the screen size, so the image is centred in the area being repainted.
	 */
	protected void paint(Graphics g) {		
		  int centerX = g.getClipWidth() / 2; 
		  int centerY = g.getClipHeight() / 2;
		  
		  g.setColor(255, 255, 255);
		  g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());		 
		  g.setColor(0,0,0);
		 g.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Example: if the task ends after 1000 ms the thread sleeps 3000 ms more, while a task longer
	 * than 4000 ms switches at once. If interrupted, nextScreen is never shown.
	 */
	public void run(){
		startTime=System.currentTimeMillis();
        
			try {
				loaderThread.join();
				long endTime=System.currentTimeMillis();
	    		long delta=endTime-startTime;
				if(delta < minDisplayMillis) {
					Thread.sleep(minDisplayMillis - delta);
				}
			
				 display.setCurrent(nextScreen);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	     
  	}	
}
