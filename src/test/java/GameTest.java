import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host and checks each job through it. Test
 * mission 2's sheet has cell k in red k * 10, green 0x80, blue 0x40; its map has 20 rows of
 * six, the a-file rows 0-9 and the b-file rows 10-19, and row r holds r, r + 4, r + 8, ...
 * (mod 24). The headless screen is 176 high: 12 rows of tiles, 11 of them drawn.
 */
public class GameTest {
    private static final int WHITE = 0xFFFFFFFF;
    private static Game game;
    private static Screen screen;

    @BeforeClass
    public static void startHost() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game" });
        game = (Game) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && !(Display.getDisplay(game).getCurrent() instanceof Screen); i++) {
            Thread.sleep(50);
        }
        screen = (Screen) Display.getDisplay(game).getCurrent();
    }

    // Paints the map into a fresh white image as large as the screen
    private static Image draw(TileMap map) {
        Image image = Image.createImage(Screen.width, Screen.height);
        map.drawMap(image.getGraphics());
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    // The tile value whose sheet cell was drawn at cell (column, row), or -1 for none
    private static int tileAt(Image image, int column, int row) {
        int rgb = pixel(image, column * 16 + 8, row * 16 + 8);
        return (rgb & 0xFFFF) == 0x8040 ? ((rgb >> 16) & 0xFF) / 10 : -1;
    }

    // The tile value that mission 2 holds at (column, row) of the map
    private static int mapValue(int column, int row) {
        return (row + 4 * column) % 24;
    }

    private static TileMap mission2() {
        TileMap map = new TileMap(game);
        map.loadMission(2);
        return map;
    }

    @Test
    public void startShowsScreenWithMissionOne() {
        assertNotNull(screen);
        assertEquals(screen.getWidth(), Screen.width);
        assertEquals(screen.getHeight(), Screen.height);
        Image image = Image.createImage(Screen.width, Screen.height);
        screen.paint(image.getGraphics());
        for (int y = 0; y < Screen.height; y++) {
            for (int x = 0; x < Screen.width; x++) {
                assertNotEquals("blank at " + x + "," + y, WHITE, pixel(image, x, y));
            }
        }
    }

    @Test
    public void loadPutsAFileRowsBeforeBFileRows() {
        // The screen shows the bottom of the map: rows 8-9 from the a-file, then the b-file's
        Image image = draw(mission2());
        for (int row = 0; row < 11; row++) {
            assertEquals(8 + row, tileAt(image, 0, row));
        }

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // mission 3 has a sheet and no map files
            new TileMap(game).loadMission(3);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("map load err"));
    }

    @Test
    public void drawPicksEachCellAndSkipsCellsOffScreen() {
        TileMap map = mission2();
        Image image = draw(map);
        // These cells hold every value from 0 to 23
        for (int row = 0; row < 11; row++) {
            for (int column = 0; column < 6; column++) {
                assertEquals(mapValue(column, 8 + row), tileAt(image, column, row));
            }
        }

        int width = Screen.width;
        int height = Screen.height;
        Screen.width = 40;
        Screen.height = 20;
        try {
            image = Image.createImage(96, 64);
            Graphics g = image.getGraphics();
            map.drawMap(g);
            assertEquals(mapValue(2, 9), tileAt(image, 2, 1));
            assertEquals(-1, tileAt(image, 3, 0));
            assertEquals(-1, tileAt(image, 0, 2));
            assertArrayEquals(new int[] { 0, 0, 40, 20 },
                    new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
        } finally {
            Screen.width = width;
            Screen.height = height;
        }
    }

    @Test
    public void scrollMovesRowsDownEverySecondCallAndWraps() {
        TileMap map = mission2();
        // Each second call pulls the map row above the top one, from row 7 up to 0, then 19
        for (int call = 1; call <= 18; call++) {
            map.scrollMap();
            int top = (8 - (call + 1) / 2 + 20) % 20;
            Image image = draw(map);
            for (int row = 0; row < 11; row++) {
                assertEquals("call " + call, (top + row) % 20, tileAt(image, 0, row));
            }
        }
    }

    @Test
    public void statTablesHaveTheirRowsAndKeepThemApart() {
        StatTables stats = new StatTables();
        int[][][] tables = { stats.levelStats, stats.enemyStats, stats.bossStats, stats.itemStats, stats.trapStats };
        int[] rowCounts = { 46, 50, 46, 62, 49 };
        for (int t = 0; t < tables.length; t++) {
            assertEquals(rowCounts[t], tables[t].length);
            for (int[] row : tables[t]) {
                assertEquals(8, row.length);
            }
        }
        // levelStats rows 2 and 6 hold the same numbers
        assertArrayEquals(stats.levelStats[2], stats.levelStats[6]);
        stats.levelStats[2][0] = -1;
        assertEquals(11, stats.levelStats[6][0]);
        assertEquals(11, new StatTables().levelStats[2][0]);
    }
}
