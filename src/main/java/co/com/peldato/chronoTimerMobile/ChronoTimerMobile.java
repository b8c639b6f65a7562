/*
 * Runs a phone stopwatch and countdown timer as a MIDlet. It builds every screen and command once
 * in the constructor and shows a splash on first start. One commandAction then routes all command
 * events from the menu, forms, lap list and both canvases. The two canvases call back into it to
 * show the lap list, the timer settings form and warnings, and TimerCanvas reads its duration back
 * through getTimerMillis. The static stopAtZero flag is flipped by the settings form checkbox and
 * read by TimerCanvas while it counts down.
 */
package co.com.peldato.chronoTimerMobile;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ChronoTimerMobile extends MIDlet implements CommandListener,ItemStateListener,Runnable{
	private Display display;
	
	private List mainMenu;
	/**
	 * Replaced by a new List on every showLapList and resetLaps call; commandAction compares the
	 * event source with this field, so it must always hold the list currently shown.
	 */
	public List lapList;
	
	/*Command*/
	private Command aboutCommand;
	private Command helpCommand;
	private Command exitCommand;
	private Command startStopCommand;
	private Command lapCommand;
	private Command resetCommand;
	private Command setTimerCommand;
	private Command viewLapCommand;
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	
	/*Form*/
	private Form timerForm;
	private Form helpForm;
	
	/*TextField */
	private TextField hoursField;
	private TextField minutesField;
	private TextField secondsField;
	
	/*Alert*/
	private Alert aboutAlert;
	private Alert warningAlert;
	
	/*StringItem*/
	private StringItem chronoHelpItem;
	private StringItem timerHelpItem;
	
	/*ChoiceGroup*/
	private ChoiceGroup stopChoice;
	
	/*Thread*/
	public Thread worker;
	
	/*Canvas*/
	private ChronographCanvas chronographCanvas;
	private TimerCanvas timerCanvas;
	
	/*Image*/
	private Image chronoIcon;
	private Image timerIcon;
	private Image logoImage;
	
	/*Timer flag*/
	public static boolean stopAtZero;
	
	/*startApp flag*/
	 private boolean started;
	
	
	/**
	 * All components exist before startApp runs, so the splash screen can be handed mainMenu as
	 * its next screen.
	 */
	public ChronoTimerMobile() {
	    createComponents();
	  }

	 
	  /**
	   * Dispatches first on the screen that raised the event, then on the command. The same
	   * Command objects (Back, Reset, Start/Stop) are added to several screens, so a command's
	   * meaning depends on the displayable it came from; unmatched pairs are ignored.
	   */
	  public void commandAction(Command command, Displayable displayable) {
		  if (displayable == mainMenu) {
			  if (command == List.SELECT_COMMAND) {
				  // Indexes follow the element order given when mainMenu is built: 0 is
				  // Chronograph, 1 is Timer.
				  switch (mainMenu.getSelectedIndex()) {
				  case 0:
					  getDisplay().setCurrent(chronographCanvas);
					  break;
				  case 1:
					  getDisplay().setCurrent(timerCanvas);
					  break;
				  default:
					  break;
				  }
			  }
			  else if (command == helpCommand) {
				  getDisplay().setCurrent(helpForm);
			  }
			  else if (command == exitCommand) {
				  getDisplay().setCurrent(null);
				  // destroyApp has an empty body, so notifyDestroyed is what ends the MIDlet.
				  destroyApp(true);
				  notifyDestroyed();
			  }
			  else if (command == aboutCommand) {
				  // The two-argument setCurrent returns to mainMenu once the alert is dismissed;
				  // aboutAlert has no timeout, so it stays until the user dismisses it.
				  getDisplay().setCurrent(aboutAlert, mainMenu);
			  }
		  }
		  else if (displayable == timerForm) {
			  if (command == okCommand) {
				  applyTimerSettings();
			  }
			  else if (command == cancelCommand) {
				  // Leaves the timer duration as it was; typed values stay in the fields but are
				  // not applied.
				  getDisplay().setCurrent(timerCanvas);
			  }
		  }
		  else if (displayable == timerCanvas) {
			  if (command == setTimerCommand) {
				  showTimerSettings();
			  }
			  else if (command == startStopCommand) {
				  timerCanvas.toggleRunning();
			  }
			  else if (command == resetCommand) {
				  // Reset only stops the countdown; the idle paint then shows the full configured
				  // duration again.
				  timerCanvas.stop();
			  }
			  else if (command == backCommand) {
				  getDisplay().setCurrent(mainMenu);
			  }
		  }
		  else if (displayable == lapList) {
			  if (command == backCommand) {
				  getDisplay().setCurrent(chronographCanvas);
			  }
			  else if (command == resetCommand) {
				  // Only the lap slots and count are cleared; the chronograph's elapsed time and
				  // its last-lap readout are not touched.
				  resetLaps();
			  }
		  }
		  else if (displayable == helpForm) {
			  if (command == backCommand) {
				  getDisplay().setCurrent(mainMenu);
			  }
		  }
		  else if (displayable == chronographCanvas) {
			  // These commands mirror number keys 1 to 4 handled in ChronographCanvas.keyPressed.
			  if (command == lapCommand) {
				  chronographCanvas.recordLap();
			  }
			  else if (command == startStopCommand) {
				  chronographCanvas.toggleRunning();
			  }
			  else if (command == resetCommand) {
				  chronographCanvas.reset();
			  }
			  else if (command == viewLapCommand) {
				  showLapList();
			  }
			  else if (command == backCommand) {
				  getDisplay().setCurrent(mainMenu);
			  }
		  }
	  }

	  /**
	   * The single-argument setCurrent shows the alert for its 3000 ms timeout and then goes back
	   * to whichever screen was current, such as the timer canvas when a zero duration is started.
	   */
	  public void showWarning() {
		    getDisplay().setCurrent(warningAlert);
		  }
	  
	  public void showTimerSettings() {
		    getDisplay().setCurrent(timerForm);
		  }

 /**
  * Converts the three fields to milliseconds, counting an empty field as 0. Example: hours "1",
  * minutes empty, seconds "30" gives 3,600,000 + 0 + 30,000 = 3,630,000. On a parse error it
  * returns before writing, so the previous duration stays in effect.
  */
 public void applyTimerSettings() {
 long durationMillis = 0;
 
 try {
 durationMillis += (hoursField.getString().length() > 0 ? Long.parseLong(hoursField.getString()) : 0) * 60 * 60 * 1000;
 durationMillis += (minutesField.getString().length() > 0 ? Long.parseLong(minutesField.getString()) : 0)  * 60 * 1000;
 durationMillis += (secondsField.getString().length() > 0 ? Long.parseLong(secondsField.getString()) : 0) * 1000;
 } catch (NumberFormatException e) {
 // A NUMERIC field may hold a minus sign alone; the warning shows over the form.
 showWarning();
 return;
 }
 // Writes straight into the canvas's public field; a running countdown keeps its current end time,
 // and the new value is used on the next start or automatic restart.
 timerCanvas.durationMillis = durationMillis;
 getDisplay().setCurrent(timerCanvas);
 
}
 
	/**
	 * TimerCanvas calls this on every start and on every paint while idle.
	 */
	public long getTimerMillis() {
		return timerCanvas.durationMillis;

	}
	/**
	 * Builds a fresh list from the canvas's lap slots, skipping slots that hold 0, and numbers
	 * entries by slot. Example: slots {1500, 3200, 0, ...} give "1. 00:00:01.500" and "2.
	 * 00:00:03.200". A lap taken with nothing elapsed is stored as 0 and so is not listed.
	 */
	public void showLapList(){
		long[] laps;
		laps = chronographCanvas.getLaps();
		createLapList();

		for(int i=0;i<laps.length;i++){
			if(laps[i]>0){
				lapList.append(String.valueOf(i + 1) + ". " + chronographCanvas.formatTime(laps[i]), null);
			}
		}

		getDisplay().setCurrent(lapList);
	}
	
	/**
	 * getLaps returns the canvas's own array, so zeroing it here clears the stored laps, and new
	 * laps start again at the first slot. The list shown afterwards is empty.
	 */
	public void resetLaps(){
		long[] laps;
		laps = chronographCanvas.getLaps();
		createLapList();
		
		for (int i = 0; i < laps.length; i++) {
			laps[i] = 0;
		}
		// lapCount is package-visible in the canvas so it can be zeroed here; without it recordLap
		// would keep writing after the old last slot, or drop every lap once ten were taken.
		chronographCanvas.lapCount = 0;
		
		getDisplay().setCurrent(lapList);
	}

	/**
	 * Each call makes a new List, registers the MIDlet as its listener and reuses the shared Back
	 * and Reset commands; the previous list object is dropped.
	 */
	public void createLapList() {
		lapList = new List("Laps", List.IMPLICIT);
		lapList.addCommand(backCommand);
		lapList.addCommand(resetCommand);
		lapList.setCommandListener(this);
	}
	
	
	/**
	 * Order matters: commands are made first because every screen adds them, and images are loaded
	 * before the list and alert that show them.
	 */
	private void createComponents() {
		backCommand = new Command("Back", Command.BACK,1);
		resetCommand = new Command("Reset",Command.ITEM,1);
		setTimerCommand = new Command("Set timer...", Command.ITEM, 1);
		lapCommand = new Command("Lap", Command.ITEM,1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		aboutCommand = new Command("About...", Command.ITEM, 1);
		okCommand = new Command("Ok", Command.OK, 1);
		startStopCommand = new Command("Start/Stop", Command.ITEM, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		helpCommand = new Command("Help...", Command.ITEM, 1);
		viewLapCommand = new Command("ViewLap...", Command.ITEM, 1);
		
		// If an icon fails to load it stays null and that menu entry shows its text alone.
		try {
			chronoIcon = Image.createImage("/cronometro2.png");
			timerIcon = Image.createImage("/cronometro3.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		mainMenu = new List("Chronograph/Timer", List.IMPLICIT,
				new String[] { "Chronograph", "Timer" }, new Image[] {
						chronoIcon, timerIcon });
		mainMenu.addCommand(helpCommand);
		mainMenu.addCommand(aboutCommand);
		mainMenu.addCommand(exitCommand);
		mainMenu.setCommandListener(this);
		mainMenu.setSelectedFlags(new boolean[] { false, false });

		try {
			logoImage = Image.createImage("/logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		aboutAlert = new Alert("About...", "Sample Soft S.A \n" + "www.samplesoft.example \n"
				+ "ChronoTimer\n" + "Ver 1.0.2", logoImage, null);
		aboutAlert.setTimeout(Alert.FOREVER);
		
		warningAlert = new Alert("Alerta","You must write values in the Set Timer",null,AlertType.INFO ); 
		
		warningAlert.setTimeout(3000);

		// A MULTIPLE group with a single choice acts as a checkbox; it starts unchecked, matching
		// the initial false of stopAtZero.
		stopChoice = new ChoiceGroup("\nDo you want to stop timer in 00:00:00? \n ",ChoiceGroup.MULTIPLE, new String[] {"Yes."}, new Image[] { null });
		 
		// Each field is NUMERIC and limited to two characters; applyTimerSettings parses them.
		hoursField = new TextField("Hour:       ", "", 2, TextField.NUMERIC);
		minutesField = new TextField("Minutes:  ", "", 2, TextField.NUMERIC);
		secondsField = new TextField("Seconds:","", 2, TextField.NUMERIC);
		timerForm = new Form(null, new Item[] { hoursField, minutesField,secondsField, stopChoice});
		timerForm.addCommand(okCommand);
		timerForm.addCommand(cancelCommand);
		timerForm.setCommandListener(this);
		// Checkbox changes on this form reach itemStateChanged.
		timerForm.setItemStateListener(this);

		// Both canvases get the MIDlet as their command listener, so their own commandAction
		// methods receive nothing and the MIDlet calls their public methods instead.
		chronographCanvas = new ChronographCanvas(this);
		chronographCanvas.addCommand(startStopCommand);
		chronographCanvas.addCommand(lapCommand);
		chronographCanvas.addCommand(resetCommand);
		chronographCanvas.addCommand(backCommand);
		chronographCanvas.addCommand(viewLapCommand);
		chronographCanvas.setCommandListener(this);

		timerCanvas = new TimerCanvas(this);
		timerCanvas.addCommand(startStopCommand);
		timerCanvas.addCommand(setTimerCommand);
		timerCanvas.addCommand(resetCommand);
		timerCanvas.addCommand(backCommand);
		timerCanvas.setCommandListener(this);

		// The key numbers listed here match the keyPressed switches in the two canvases.
		chronoHelpItem = new StringItem("CHRONOGRAPH", "\nStart/stop \"1\" \n" + "Lap \"2\" \n" +
							"Reset \"3\" \n" + "ViewLap \"4\"\n");

		timerHelpItem = new StringItem("\nTIMER", " \nStart/Stop \"1\" \n"+"SetTimer \"2\" \n"+
						 "Reset \"3\"");

		helpForm = new Form("HELP", new Item[] { chronoHelpItem, timerHelpItem });
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);

	}
	
	/**
	 * Same shutdown steps as the Exit command on the main menu.
	 */
	public void exitApp() {
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}
	
	//SplashScreen
	  private static Image loadImage(String imagePath){  
		// Returns null when the resource cannot be read; the stack trace is printed and startup
		// continues.
		Image logo = null;
	
		try {
			 logo = Image.createImage(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		    return logo;
	}
	
	/**
	 * The platform can call startApp again after a pause, so started limits the splash to the
	 * first call. The MIDlet itself is the splash's start task, and its run body is empty, so the
	 * splash stays for its minimum time and then shows mainMenu.
	 */
	public void startApp() {
      if (!started) {
    	  Image logo = loadImage("/entrada.png");
          new SplashScreen(this, getDisplay(), mainMenu,logo).show();
          started = true;
      }
	}
	/**
	 * stopAtZero is flipped on each change event rather than read from the box.
	 */
	public void itemStateChanged(Item item) {
	    if (item == stopChoice) {
	      // toggle
	      stopAtZero = !stopAtZero;
	    }
	  }
	
	 /**
	  * Serves as the splash screen's start task and returns at once.
	  */
	 public void run() { 
		 
	 }
	
	 public void pauseApp() {
	 }
	 
	 public void destroyApp(boolean unconditional) {
	 }
	 
	 public Display getDisplay() {
	 return Display.getDisplay(this);
	}
}
