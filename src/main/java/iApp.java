/*
 * MIDlet entry point: the first startApp runs a SplashCanvas on its own thread, and later starts
 * only redisplay the GameCanvas, which createCanvas must already have built and stored along with
 * the Display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class iApp extends MIDlet {

   public static GameCanvas game;
   private static iApp instance;
   private static Display display;
   public static int startCount = 0;

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      // Sound is saved and the game shut down only on unconditional destruction, and only when
      // backButtonSide is not 3.
      if (unconditional && GameCanvas.backButtonSide != 3) {
         GameCanvas.saveSound();
         game.shutdown();
      }

   }

   public static void exitGame() {
      if (GameCanvas.backButtonSide != 3) {
         GameCanvas.saveSound();
         game.shutdown();
      }

      // Called with false, destroyApp does nothing further; notifyDestroyed then ends the MIDlet.
      instance.destroyApp(false);
      instance.notifyDestroyed();
      instance = null;
   }

   protected void startApp() {
      if (startCount == 0) {
         (new SplashCanvas(this)).startThread();
         ++startCount;
      } else {
         this.showCanvas();
      }

   }

   public void createCanvas() {
      instance = this;
      game = new GameCanvas();
      display = Display.getDisplay(this);
   }

   public void showCanvas() {
      display.setCurrent(game);
   }

   public void initialize() {
      this.createCanvas();
   }

   public void resume() {
      this.showCanvas();
   }
}
