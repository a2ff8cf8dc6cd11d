/*
 * Holds a grid of tile indices read from a stream and draws it through a tileset resource pack,
 * with an optional overlay pack drawn beneath tiles flagged as filled and beneath empty cells. The
 * camera either snaps to whole view-sized pages or eases halfway toward a target each call. In
 * snap mode, updateCamera sets dirty when the page changes, and paint redraws only while dirty,
 * into both Screen's buffer and the given graphics. Further helpers convert pixel positions to
 * grid cells and read or set single tiles.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    public int tileWidth, tileHeight;
    private int layerCount;
    private ResourcePack tileset, overlay;

    public int columns, rows;
    private int[][] tiles;
    private int camX, camY, lastX, lastY, viewWidth, viewHeight;

    public boolean snapCamera = true;
    public boolean dirty = true;
    public static boolean showGrid = false;
    private byte filledTiles[];

    /**
     * Reads a byte for columns and a byte for rows, then columns*rows shorts row by row, stored
     * minus 1 so a 0 in the data means empty (-1). One byte is then skipped, followed by
     * layerCount-1 layer flags.
     */
    public TileMap(Level parent, DataInputStream in, String tilesetFile, String overlayFile, int viewTilesX, int viewTilesY, int screenW, int screenH, int layerCount)
            throws Exception {

        columns = in.readByte();
        rows = in.readByte();
        this.layerCount = layerCount;
        // Indexed as tiles[x][y], column first.
        tiles = new int[columns][rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                tiles[x][y] = (in.readShort() - 1);
            }
        }

        // loading layer info
        boolean[] layerInfo = new boolean[this.layerCount - 1];
        in.readByte();
        for (int i = 0; i < this.layerCount - 1; i++) {
            layerInfo[i] = (in.readByte() == 1);
        }
        // The last layer flag is forced on; the tile size below is read from that same frame.
        layerInfo[this.layerCount - 2] = true;

        tileset = new ResourcePack(tilesetFile, layerInfo);
        tileWidth = tileset.frameWidth(this.layerCount - 2);
        tileHeight = tileset.frameHeight(this.layerCount - 2);

        // No overlay is loaded when the overlay name is exactly ".lmb".
        if (!overlayFile.equals(".lmb")) {
            overlay = new ResourcePack(overlayFile);
            overlay.load();
        }

        camX = 0;
        camY = 0;

        viewWidth = viewTilesX * tileWidth;
        viewHeight = viewTilesY * tileHeight;

        // One flag byte per tile index; a value of 1 marks tiles that get the overlay drawn under
        // them.
        filledTiles = new byte[364];
        DataInputStream ffTile = Display.openStream("filledTiles.dat");
        for (int i = 0; i < 364; i++) {
            filledTiles[i] = ffTile.readByte();
        }

        ffTile.close();

    }

    public final void dispose() {
        if (tileset != null) {
            tileset.release();
            tileset = null;
        }
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
    }

    /**
     * In snap mode, the camera rounds down to a multiple of the view size, e.g. view width 176 and
     * x 400 give 352. Easing mode never sets dirty. The result is the dirty flag.
     */
    public final boolean updateCamera(int x, int y) {

        if (snapCamera) {
            camX = (x / viewWidth) * viewWidth;
            camY = (y / viewHeight) * viewHeight;
            if (camX != lastX || camY != lastY) {
                dirty = true;
            }
            lastX = camX;
            lastY = camY;
        } else {
            camX = (camX + x) / 2;
            camY = (camY + y) / 2;
        }

        clampCamera();

        if (dirty) {
            return true;
        } else {
            return false;
        }

    }

    public final void setViewport(int x, int y, int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public final int getCamX() {
        return camX;
    }

    public final int getCamY() {
        return camY;
    }

    /**
     * Keeps the camera inside the map, e.g. 20 columns of 16 pixels with a 176-pixel view give a
     * limit of 144, so 352 becomes 143.
     */
    private void clampCamera() {
        if (camX < 0) {
            camX = 0;
        } else {
            int r = ((columns * tileWidth) - viewWidth);
            if (camX > r) {
                camX = (r - 1);
            }
        }
        if (camY < 0) {
            camY = 0;
        } else {
            int bot = (rows * tileHeight) - viewHeight;
            if (camY > bot) {
                camY = bot - 1;
            }
        }
    }

    /**
     * Negative input gives -1, because Java division would truncate -5/16 to column 0.
     */
    public final int tileColumn(int x) {
        if (x >= 0) {
            return (x / tileWidth);
        }
        return -1;
    }

    public final int tileRow(int y) {
        if (y >= 0) {
            return (y / tileHeight);
        }
        return -1;
    }

    public final int tileAtPixel(int x, int y) {
        // Divides without a sign check, so small negative pixels land in column 0 or row 0;
        // tileAtGrid handles the other out-of-range cells.
        return tileAtGrid((x / tileWidth), (y / tileHeight));
    }

    public final int tileAtGrid(int x, int y) {
        // Columns are bounded by tiles.length and rows by tiles[0].length; outside cells return
        // -1, the same value as empty.
        if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
            return tiles[x][y];
        } else {
            return -1;
        }
    }

    public final void setTile(int x, int y, short tileIndex) throws Exception {
        tiles[x][y] = tileIndex;
    }

    public final int snapToTileX(int x) {
        // Uses the absolute tile index, e.g. x -20 with tileWidth 16 gives -1, then 1, so the
        // result is 16.
        x = Math.abs((x / tileWidth));
        return x * tileWidth;
    }

    public final int centerOfTileX(int rX) {
        rX = (rX / tileWidth);
        // e.g. 37 with tileWidth 16 gives column 2 and returns 32 + 8 = 40.
        return (rX * tileWidth) + (tileWidth / 2);
    }

    private void drawTiles(Graphics g, int rX, int rY, int w, int h) throws Exception {

        int sX = camX;
        int sY = camY;

        int bStartX = (sX / tileWidth);
        int bStartY = (sY / tileHeight);
        // A view that starts inside a tile also shows part of one more column and row.
        int bEndX = ((sX + w) / tileWidth) + (sX % tileWidth == 0 ? 0 : 1);
        int bEndY = ((sY + h) / tileHeight) + (sY % tileHeight == 0 ? 0 : 1);

        int drawX = 0;
        int drawY = 0;

        // A camera at 20 with 16-pixel tiles starts drawing 4 pixels left of rX, so the partly
        // visible tile is cut off.
        drawX = -sX % tileWidth;
        drawY = -sY % tileHeight;

        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        for (int y = bStartY; y < bEndY; y++) {
            for (int x = bStartX; x < bEndX; x++) {

                //Draw overlay
                if (overlay != null) {
                    try {
                        // The overlay frame is picked by the cell's position inside the view, ten
                        // frames per view row. Any exception just leaves that cell's overlay
                        // undrawn.
                        if ((tiles[x][y] >= 0 && filledTiles[tiles[x][y]] == 1) || tiles[x][y] == -1) {
                            try {
                                overlay.drawFrame(g, (x - bStartX) + ((y - bStartY) * 10), drawX + rX, drawY + rY, Graphics.TOP | Graphics.LEFT, 0);
                            } catch (Exception eee) {
                            }
                        }
                    } catch (Exception ee) {
                    }
                }

                //Draw tile
                try {
                    // Drawn after the overlay so the tile covers it; empty cells show only the
                    // overlay.
                    if (tiles[x][y] >= 0) {
                        try {
                            tileset.drawFrame(g, tiles[x][y], drawX + rX, drawY + rY, Graphics.TOP | Graphics.LEFT, 0);

                        } catch (Exception eee) {
                        }
                    }
                } catch (Exception ee) {
                }

                drawX += tileWidth;
            }
            //Grid
            if (showGrid) {
                g.setColor(0xFF, 0, 0);
                g.drawLine(rX, drawY + rY, w + rX, drawY + rY);
            }
            // Back to the left offset for the next row.
            drawX = -sX % tileWidth;
            drawY += tileHeight;
        }
        if (showGrid) {
            for (int x = -sX % tileWidth; x < w; x += tileWidth) {
                g.drawLine(x + rX, rY, x + rX, h + rY);
            }
        }

    }

    public final void paint(Graphics g, int rX, int rY, int w, int h) throws Exception {
        // In snap mode a page is drawn once after each change: the flag is cleared first, then the
        // page is drawn into the screen buffer and into g. Easing mode redraws on every call.
        if (snapCamera) {
            if (dirty) {
                dirty = false;

                try {
                    drawTiles(Screen.getBufferGraphics(), rX, rY, w, h);
                } catch (Exception e) {
                }
                drawTiles(g, rX, rY, w, h);

            }
        } else {
            drawTiles(g, rX, rY, w, h);
        }
    }

}
