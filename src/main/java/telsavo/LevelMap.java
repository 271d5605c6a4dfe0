package telsavo;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level map parser, background loader and tile renderer for the gameplay
 * scene.
 */
public class LevelMap {

    /**
     * Column count read from the map header.
     */
    public static int columns = 0;

    /**
     * Row count read from the map header.
     */
    public static int rows = 0;

    /**
     * Pixel width of the map.
     */
    public static int mapWidth = 0;

    /**
     * Pixel offset of the last map row.
     */
    public static int maxScrollY = 0;

    /**
     * Tile size in pixels.
     */
    private static final int TILE_SIZE = 6;

    private final byte[] pieceWidths = new byte[]{6, 12, 18, 24, 48};
    private final int tileWidth = ( 384 / 64);
    private final int tileHeight = ( 192 / 32);
    /**
     * tileWidth and tileHeight are both 6, so both height tables are {12, 18, 24, 48}.
     */
    private final byte[] wallHeights = new byte[]{( byte ) (tileWidth * 2), ( byte ) (tileWidth * 3), ( byte ) (tileWidth * 4), ( byte ) (tileWidth * 8)};
    private final int topOffset = 18;
    private final byte[] ladderHeights = new byte[]{( byte ) (tileHeight * 2), ( byte ) (tileHeight * 3), ( byte ) (tileHeight * 4), ( byte ) (tileHeight * 8)};
    /**
     * Colour painted above the background image of the loaded level.
     */
    private int backgroundColor = 0;

    /**
     * Background image index for each level.
     */
    public static final int[] backgroundMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * RGB colour for every background image index.
     */
    private int[] paletteColors = new int[]{3539200, 6533119, 5611007, 8969983, 5928376, 3901439, 2124750, 4884195};
    private boolean[] solidTiles = new boolean[]{false, true, true, true, true, true, true, true, true, false, true, false, false, false, false, false, false, false, false, false, false, false, false, true, true, true, false, true, true, true, false, true, true, true, true, true, true, true, true, false, true, false, true, true};

    public int currentLevel = 0;
    private Sprite platformSprite;
    private Sprite wallSprite;
    private Sprite ladderSprite;
    private Sprite stripSprite;
    /**
     * 2D tile grid storing the tile codes of the level.
     */
    public byte[][] grid = null;
    private Image background;
    public static int lastLevel = 0;
    private static final byte[] chainTable = new byte[]{24 - 12, 15 - 8, 16 - 12, 15 - 8, 25 - 12, 25 - 12, 29 - 12, 31 - 12, 32 - 12};
    /**
     * Initial x coordinate, set when the scenario is loaded.
     */
    public static int startX = 0;
    public static int playerStartY = 0;
    public static int levelStep = 0;
    public static int bubbleTotal = 0;
    public static int startColumn = 0;
    public static int bubbleCount = 0;
    public static int scrollX = 0;
    public static int tick = 0;

    public int levelTick;
    private static final byte[] spriteFrames = new byte[]{12, 12, 12, 12, 15, 15, 17, 20, 18};


    public static boolean initialized = false;
    public int[][] bubbleData;


    public LevelMap() {
        levelTick = 0;
    }
    /**
     * Carga el archivo con el escenario.
     * Crea cada uno de los arrays etc
     * @param level Int con el numero de escenario
     */
    public final void loadScenario(int level) {
        try {
            // Maps level 0..23 to a file number. Any other level throws, and the catch below
            // leaves the fields partly updated.
            int escenario[] = {0, 1, 18, 7, 3, 5, 2, 19, 8,
                               4, 16, 10, 9, 21, 15, 6, 17, 20,
                               12, 11, 14, 13, 22, 23};

            int x, y, increI = 0, increJ = 1;
            byte[] almacenTemp;
            System.out.println("Ini crea escenario");
                ResourceReader levelFile = new ResourceReader("/telsavo/dat/bubble" + escenario[level] + ".bin", true);
            System.out.println("creado dic escenario");
            almacenTemp = levelFile.get((byte) 0);
            System.out.println("creado almacenTemp");
            int longitud = almacenTemp.length;
            System.out.println("LONGITUD=" + longitud);

            System.out.println("iniArrayDatos");
            bubbleCount = 0;
            for (int i = 0; i < longitud; i++) {
                if (i == 0) {

                    // Header bytes are read as unsigned: 128+(128+b) equals 256+b, so -56 becomes
                    // 200.
                    columns = ((almacenTemp[i] >= 0) ? almacenTemp[i] : 128 + (128 + almacenTemp[i]));
                    if (GameView.pendingLoad) {
                        startColumn = columns;
                    }

                } else if (i == 1) {
                    rows = (almacenTemp[i] >= 0) ? almacenTemp[i] : 128 + (128 + almacenTemp[i]);
                    if (GameView.pendingLoad) {
                        // Row 0 holds the bubble count and rows 1..30 hold the bubbles, so a level
                        // has room for 30 bubbles. Without pendingLoad the previous bubbleData and
                        // grid are kept.
                        bubbleData = new int[31][4];
                        grid = new byte[rows][columns];
                    }


                }  else {
                    int dato = i - 2;
                    // Tile bytes follow in row-major order after the two header bytes. With 30
                    // columns, byte 35 is tile 33, at x 3, y 1.
                    x = dato % columns;
                    y = dato / columns;

                    byte temp = almacenTemp[i];
                    if (isBubbleGlyph(temp)) {                                                          //Bubble
                         if (GameView.pendingLoad) {
                            increI = (temp > 43) ? 1 : -1;
                            // Codes 40..43 give types 0..3 moving -1; codes 44..48 give types 0..4
                            // moving +1. The position is the tile centre one row up, matching
                            // drawGrid's (i-1) row offset. Example: code 45 at x 4, y 3 gives type
                            // 1, x 27, y 15, step 3.
                            this.bubbleData[increJ][0] = (increI == -1) ? temp - 40 : (temp - 40) - 4;
                            this.bubbleData[increJ][1] = (x * TILE_SIZE + (TILE_SIZE / 2));
                            this.bubbleData[increJ][2] = (y - 1) * TILE_SIZE + (TILE_SIZE / 2);
                            this.bubbleData[increJ][3] = (increI * 3);
                            increJ++;
                        }
                        grid[y][x] = 0;
                    } else if ((temp == 88 || temp == 98) && !GameView.pendingLoad) {
                        // On a reload, code 88 only fills an empty cell, and 98 leaves the cell as
                        // it was. On a first load both are stored unchanged.
                        if (temp == 88 && grid[y][x] == 0) {
                            grid[y][x] = 72;
                        }
                    } else {

                        grid[y][x] = temp;
                    }
                }

            }

            if (GameView.pendingLoad) {
                 this.bubbleData[0][0] = increJ-1;
            }

            // Ponemos la coordenada x inicial
            startX = (startColumn + 0) * TILE_SIZE + (TILE_SIZE / 2);
            playerStartY = bubbleCount * TILE_SIZE - TILE_SIZE;
            playerStartY += TILE_SIZE;
            mapWidth = columns * TILE_SIZE;
            maxScrollY = (rows - 1) * TILE_SIZE;

        } catch (Exception e) {

            System.out.println("Excepcion en creaEscenario: " + e);
        }
    }
    /**
     * Crea los sprites de los bloques y reinicia los contadores
     */
    public final void initLayers(int piso) {
        // Sprites are only rebuilt when pendingLoad is set, but the scroll counters reset every
        // call.
        if (GameView.pendingLoad) {
            platformSprite = new Sprite("bkh", 5, 2, 0, TILE_SIZE, pieceWidths, null, false, null);
            wallSprite = new Sprite("bkv", 4, 2, TILE_SIZE, 0, null, wallHeights, false, null);
            ladderSprite = new Sprite("bke", 4, 2, (TILE_SIZE * 3), 0, null, ladderHeights, false, null);
            stripSprite = new Sprite("bkc", 5, 2, 0, TILE_SIZE, pieceWidths, null, false, null);
        }
        scrollX = 0;
        tick = 0;
        initialized = false;
    }
    /**
     * Carga la imagen de fondo
     */

    public final void loadBackground(int level) {
        int bgIndex = backgroundMap[level];
        if (GameView.pendingLoad) {
            // The old image is dropped and gc runs before the new one is created, so both aren't
            // held at once. If loading fails, background keeps its previous value while the colour
            // still changes.
            background = null;
        }
        System.gc();
        try {

            background = Image.createImage("/telsavo/png/bg" + bgIndex + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        backgroundColor = paletteColors[bgIndex];
    }
    /**
     * Convierte una coordenada y en una fila del grid, limitada al grid.
     */
    public final int clampRow(int cy) {
        // Rounds up: cy 6 gives row 1 and cy 7 gives row 2. With 0 rows the result is -1.
        int y = (cy + TILE_SIZE - 1) / TILE_SIZE;
        if (y < 0) {
            y = 0;
        } else if (y > rows - 1) {
            y = rows - 1;
        }
        return y;
    }

    /**
     * Convierte una coordenada x en una columna del grid, limitada al grid.
     */
    public final int clampColumn(int cx) {
        // Rounds down: cx 11 gives column 1.
        int x = cx / TILE_SIZE;
        if (x < 0) {
            x = 0;
        } else if (x > columns - 1) {
            x = columns - 1;
        }
        return x;
    }
    /**
     * Mira si el codigo tile corresponde a una bubble (40..48)
     */
    private final boolean isBubbleGlyph(byte glyph) {
        return glyph > 39 && glyph < 49;
    }
    /**
     * Dibuja la grid
     * @param g
     */
    public final void drawGrid(Graphics g) {
        int piso, cX, cY;
        drawBackground(g);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                piso = grid[i][j];
                if (piso != 0) {

                    cX = j * TILE_SIZE;
                    // Row i is drawn one tile higher, so row 0 sits above the top edge.
                    cY = (i - 1) * TILE_SIZE;

                    // Code ranges choose the sprite: below 19 platforms, 19..28 walls, 29..38 ladders,
                    // 39..58 strips. Each subtracts its own offset to get the frame, and codes 59 and
                    // above are not drawn.
                    if (piso < 19) {
                        this.platformSprite.draw(g, piso - 11, cX, cY, 0, (byte) 0);

                    } else if (piso <29) {
                        this.wallSprite.draw(g, piso - 22, cX, cY, 0, (byte) 0);
                    } else if (piso < 39) {
                        this.ladderSprite.draw(g, piso - 32, cX, cY, 0, (byte) 0);

                    } else if (piso < 59){
                        this.stripSprite.draw(g, piso - 51, cX, cY, 0, (byte) 0);

                    }
                }
            }
        }
    }



    /**
     * Ladder tiles: codes 31..39 and 70.
     */
    public final boolean isLadder(int piso) {
        return piso > 30 && piso < 40 || piso == 70;
    }
    /**
     * Dibuja el fondo del escenario
     * @param g
     */
    private final void drawBackground(Graphics g) {
        int width = background.getWidth();
        int height = background.getHeight();
        // pintamos el color de fondo por encima de la imagen
        g.setColor(backgroundColor);
        // The image's bottom is at y 150, and the colour fill reaches 5 px below the image's top
        // edge. With a 100 px image, the fill covers y 0..54 and the image covers 50..149.
        g.fillRect(0, 0, width, 150 - height + 5);
        // pintamos la imagen de fondo
        g.drawImage(this.background, 0, 150, Graphics.BOTTOM | Graphics.LEFT);

    }
}
