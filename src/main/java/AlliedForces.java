/*
 * Runs as the MIDlet entry point: the first startApp builds a Game with argument 0 and starts its
 * thread, and initGame, reached through restartGame, shows a new Game on the display and runs it
 * on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AlliedForces extends MIDlet
{
    public Game gameCanvas;
    public Thread gameThread;
    public Display display;
    

    public static int launchCount = 0; //initially not launched

    public void startApp()
    {
        // Later startApp calls, such as after a pause, go to resumeGame instead of building
        // another Game.
        if (launchCount == 0)
        {
            new Game(this, 0).startThread();
            launchCount++;
        }
        else
        {
            resumeGame();
        }
    }
    
    public void pauseApp(){}
    public void destroyApp(boolean unconditional){}
    public void initGame()
    {
        gameCanvas = new Game(this);
        gameThread = new Thread(gameCanvas);
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        gameThread.start();
    }
    public void resumeGame(){}
    public void restartGame(){initGame();}
    public void continueGame(){resumeGame();}
}
