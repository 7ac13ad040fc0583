import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. It loads mission 1, scrolls the map and draws it at a steady frame rate.
 */
public class Screen extends Canvas implements Runnable {
    /**
     * Width and height of the area TileMap draws on, set before a mission loads.
     */
    public static int width;
    public static int height;
    private static final int FRAME_MILLIS = 50;
    private TileMap tileMap;

    public Screen(Game game) {
        width = getWidth();
        height = getHeight();
        tileMap = new TileMap(game);
        tileMap.loadMission(1);
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            long frameStart = System.currentTimeMillis();
            tileMap.scrollMap();
            repaint();
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        tileMap.drawMap(g);
    }
}
