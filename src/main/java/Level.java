import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One level of the intermediate scene, read from level<n>.dat: the tileset pack, the overlay
 * pack or "" for none, the layer count, the view size in tiles, the stream that TileMap reads,
 * then the shapes drawn with Ads over the map.
 */
public final class Level {
    public final TileMap map;
    public final int pageWidth;
    public final int pageHeight;
    // Per shape: Bezier outline or polygon, closed or open, fill and stroke (-1 for none).
    private final boolean[] smooth;
    private final boolean[] closed;
    private final int[] fill;
    private final int[] stroke;
    private final short[][] shapeX;
    private final short[][] shapeY;

    public Level(int number) throws Exception {
        DataInputStream in = Display.openStream("level" + number + ".dat");
        String tileset = in.readUTF() + ".lmb";
        String overlay = in.readUTF() + ".lmb";
        // The counts and view sizes are signed bytes, so values above 127 read as negative.
        int layerCount = in.readByte();
        int viewTilesX = in.readByte();
        int viewTilesY = in.readByte();
        // TileMap reads its own part of the same stream, so the shape count can only be read after
        // it returns.
        map = new TileMap(this, in, tileset, overlay, viewTilesX, viewTilesY, Screen.width, Screen.height, layerCount);
        // A page is one view of tiles in pixels; 11 tiles of 16 px give 176.
        pageWidth = viewTilesX * map.tileWidth;
        pageHeight = viewTilesY * map.tileHeight;
        int count = in.readByte();
        smooth = new boolean[count];
        closed = new boolean[count];
        fill = new int[count];
        stroke = new int[count];
        shapeX = new short[count][];
        shapeY = new short[count][];
        for (int i = 0; i < count; i++) {
            smooth[i] = in.readByte() == 1;
            closed[i] = in.readByte() == 1;
            fill[i] = in.readInt();
            stroke[i] = in.readInt();
            // The point count is a signed byte, so a shape holds at most 127 points; X and Y share
            // the length.
            shapeX[i] = new short[in.readByte()];
            shapeY[i] = new short[shapeX[i].length];
            for (int p = 0; p < shapeX[i].length; p++) {
                shapeX[i][p] = in.readShort();
                shapeY[i][p] = in.readShort();
            }
        }
        in.close();
    }

    /** Draws the shapes at their map positions less the camera's. */
    public final void paintShapes(Graphics g, int camX, int camY) {
        Ads ads = new Ads(g);
        for (int i = 0; i < shapeX.length; i++) {
            // Fresh arrays each paint keep the stored map coordinates untouched.
            short[] x = new short[shapeX[i].length];
            short[] y = new short[x.length];
            for (int p = 0; p < x.length; p++) {
                // The short cast wraps any result outside the short range.
                x[p] = (short) (shapeX[i][p] - camX);
                y[p] = (short) (shapeY[i][p] - camY);
            }
            if (smooth[i]) {
                ads.drawSmoothPolygon(x, y, closed[i], fill[i], stroke[i]);
            } else {
                ads.drawPolygon(x, y, closed[i], fill[i], stroke[i]);
            }
        }
    }

    public final void release() {
        map.dispose();
    }
}
