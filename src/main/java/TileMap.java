/*
 * Loads a mission's tile sheet and two map files, stacks them into one grid, and draws a
 * screen-high window of that grid that scrolls upward through it. loadMission must run first,
 * because drawMap and scrollMap read the mapData and tiles it builds. scrollMap shifts the window
 * one row on every second call, taking rows from mapData bottom-up and wrapping back to the
 * bottom. drawMap cuts each cell's image out of the sheet by clipping.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    private static int tileWidth = 16;
    private static int tileHeight = 16;
    int mapColumns;
    int mapRows;
    private boolean active = true;
    /**
     * Counts rows pulled into the window, measured from the bottom row of mapData.
     */
    private int scrollIndex = 0;
    /**
     * Alternates between 0 and 1 on each scrollMap call; drawMap subtracts it from each cell's y
     * in its visibility test.
     */
    private int scrollOffset = 0;
    private Game game;
    
    public static Image tileImage;

    /**
     * The visible window, with one row per screen row plus spares; row 0 is the top.
     */
    private byte[][] tiles;
    /**
     * The whole mission grid: the a file's rows, followed by the b file's rows.
     */
    private byte[][] mapData;

    public TileMap(Game game) {
        this.game = game;
    }

    public void loadMission(int missionId) {
        try {
            tileImage = Image.createImage("/data/mission" + missionId + ".png");
            scrollIndex = 0;

            byte[][] aLevel = readMapFile("/data/mission" + missionId + "a_.dat");
            byte[][] bLevel = readMapFile("/data/mission" + missionId + "b_.dat");

            System.out.println("a :" + aLevel.length);

            // Width is taken from the a file's first row, and b rows are copied at their own
            // length.
            mapData = new byte[aLevel.length + bLevel.length][aLevel[0].length];

            for (int i = 0; i < aLevel.length; i++) {
                System.arraycopy(aLevel[i], 0, mapData[i], 0, aLevel[i].length);
            }
            int offset = aLevel.length;
            for (int i = 0; i < bLevel.length; i++) {
                System.arraycopy(bLevel[i], 0, mapData[i + offset], 0, bLevel[i].length);
            }

            mapColumns = mapData[0].length;
            mapRows = mapData.length;

            // Example: a Screen.height of 220 gives 220/16 + 1 = 14, and its remainder 12 adds one
            // more, for 15 rows. A height of 208 leaves no remainder, so it stays at 14.
            int rowsNeeded = Screen.height / tileHeight + 1;
            if (Screen.height % tileHeight > 1) {
                rowsNeeded++;
            }

            // The old window is released and collected before the new one is allocated.
            tiles = null;
            System.gc();
            tiles = new byte[rowsNeeded][mapColumns];

            // tiles holds the screen's rows, taken from the bottom of mapData. With 40 rows and 12
            // screen rows, mapData[39] goes to tiles[11] and mapData[28] to tiles[0].
            for (int i = 0; i < tiles.length; i++) {
                System.arraycopy(mapData[(mapData.length - 1) - i], 0, tiles[(tiles.length - 1) - i], 0, mapColumns);
            }

            // tiles[0] is the row that index rowsNeeded - 1 pulls, so the first scrollMap call
            // pulls the row above it.
            scrollIndex = rowsNeeded - 1;
        } catch (Exception e) {}
        System.gc();
    }

    private byte[][] readMapFile(String resourcePath) {
        try {
            InputStream resourceStream = this.getClass().getResourceAsStream(resourcePath);
            DataInputStream inputStream = new DataInputStream(resourceStream);

            // Header: column count, row count and two further values that are read but not used
            byte columnCount = (byte) inputStream.readInt();
            byte rowCount = (byte) inputStream.readInt();
            inputStream.readInt();
            inputStream.readInt();

            byte[][] data = new byte[rowCount][columnCount];
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // Each cell is stored as a 4-byte int, and only its low byte is kept.
                    data[i][j] = (byte) inputStream.readInt();
                }
            }
            resourceStream.close();
            return data;
        } catch (Exception e) {
            // On any read error this returns null, so loadMission then throws at aLevel.length and
            // its empty catch ends the load.
            System.out.println("map load err:" + e);
        }
        return null;
    }

    public void drawMap(Graphics g) {
        int tileX = 0;
        int tileY = 0;
        try {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[0].length; j++) {
                    int x = tileWidth * j;
                    int y = tileHeight * i - scrollOffset;
                    // Only the right and bottom edges are tested. Cells starting at or beyond
                    // Screen.width or Screen.height are skipped.
                    if (x < Screen.width && y < Screen.height) {
                        // The sheet holds bands of six tiles, each band 16 pixels high. Value 14
                        // falls in 12..17, giving tileX (14-12)*16 = 32 and tileY 32.
                        if (tiles[i][j] < 6) {
                            tileX = tiles[i][j] * tileWidth;
                            tileY = 0;
                        } else if (tiles[i][j] > 5 && tiles[i][j] < 12) {
                            tileX = (tiles[i][j] - 6) * tileWidth;
                            tileY = 16;
                        } else if (tiles[i][j] > 11 && tiles[i][j] < 18) {
                            tileX = (tiles[i][j] - 12) * tileWidth;
                            tileY = 32;
                        } else if (tiles[i][j] > 17 && tiles[i][j] < 24) {
                            tileX = (tiles[i][j] - 18) * tileWidth;
                            tileY = 48;
                        }
                        // The clip limits drawing to this cell, and the whole sheet is shifted so
                        // the chosen tile lands in it; the full-screen clip is then restored.
                        g.setClip(j * tileWidth, i * tileHeight, tileWidth, tileHeight);
                        g.drawImage(tileImage, j * tileWidth - tileX, i * tileHeight - tileY, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, Screen.width, Screen.height);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("map drawing err:" + e + "-errCnt:");
        }
    }

    // Every second call shifts the visible rows down by one and pulls the next row from mapData
    public void scrollMap() {
        // Only the call that sets scrollOffset to 1 moves rows.
        if (scrollOffset > 0) {
            scrollOffset = 0;
        } else {
            scrollOffset = 1;
            scrollIndex++;
            if (scrollIndex >= mapRows) {
                scrollIndex = 0;
            }
            // Rows are copied from the bottom up so that no row is overwritten before it has
            // moved.
            for (int i = tiles.length - 2; i >= 0; i--) {
                System.arraycopy(tiles[i], 0, tiles[i + 1], 0, mapColumns);
            }
            // Example: with 40 map rows, scrollIndex going from 11 to 12 pulls mapData[27]. After
            // index 39 it wraps to 0, which pulls mapData[39] again.
            System.arraycopy(mapData[(mapRows - 1) - scrollIndex], 0, tiles[0], 0, mapColumns);
        }
    }
}
