import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The intermediate scene: LevelRunner, its Level's TileMap, and the shapes Ads draws. */
public class LevelTest {
    private static TileMap map(Level level) {
        return level.map;
    }

    @Test(timeout = 120000)
    public void theSceneShowsItsLevelAndPagesWithTheArrows() throws Exception {
        LevelRunner runner = Game.newGame(5, false);
        // The runner's level holds the map whose camera the arrow keys page below.
        TileMap map = map((Level) Game.get(runner, "level"));
        // Gives the scene time to paint before its pixels are sampled.
        Thread.sleep(300);
        // Tile (1, 0) is the first tileset frame; the inset tile at (1, 2) shows overlay frame 21
        // around it; the star is filled and the zigzag is stroked.
        assertEquals(0x6EA046, Game.pixel(36, 12));
        assertEquals(0x282869, Game.pixel(26, 50));
        assertEquals(0xFFCC00, Game.pixel(120, 100));
        assertEquals(0xFF0000, Game.pixel(40, 265));
        // Each entry is {key, expected camX, expected camY}. Pages move by the view, 240 across
        // and 312 (13 tiles of 24) down; a press that leaves a coordinate unchanged shows the view
        // already clamped at that edge.
        int[][] moves = {{Game.RIGHT, 240, 0}, {Game.DOWN, 240, 312}, {Game.RIGHT, 240, 312}, {Game.LEFT, 0, 312},
                {Game.UP, 0, 0}};
        for (int i = 0; i < moves.length; i++) {
            Game.press(moves[i][0]);
            Thread.sleep(100);
            assertEquals(moves[i][1], map.getCamX());
            assertEquals(moves[i][2], map.getCamY());
        }
        Game.press(Game.FIRE);
        Game.waitForTop(CreationScreen.class, 10000);
        // Once the level scene is left, Ads holds no scan buckets.
        assertNull(Game.get(Ads.class, "scanBuckets"));
        Game.press(Game.FIRE);
        Game.mainMenu();
    }

    /** A 30 x 26 map of 24-pixel tiles with a view of 10 x 13 tiles, where each tile is (x + y) % 6. */
    private static TileMap testMap() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(30);
        out.writeByte(26);
        for (int y = 0; y < 26; y++) {
            for (int x = 0; x < 30; x++) {
                // Each tile is written plus one, so the lookups below read back (x + y) % 6.
                out.writeShort((x + y) % 6 + 1);
            }
        }
        out.write(new byte[]{0, 1, 1, 1, 1, 1, 1});
        return new TileMap(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "tiles.lmb",
                ".lmb", 10, 13, 240, 320, 7);
    }

    @Test(timeout = 120000)
    public void tileMapPagesAndClampsTheViewAndFindsTiles() throws Exception {
        Game.mainMenu();
        TileMap map = testMap();
        assertTrue(map.updateCamera(0, 0));
        // Clearing the flag makes the next return report only whether that move changed the view.
        map.dirty = false;
        // (239, 311) still lies in the first 240 x 312 page, so the view does not move.
        assertFalse(map.updateCamera(239, 311));
        assertTrue(map.updateCamera(250, 320));
        assertEquals(240, map.getCamX());
        assertEquals(312, map.getCamY());
        map.updateCamera(5000, 5000);
        // Clamped one pixel inside the map: 30 * 24 - 240 - 1 = 479 and 26 * 24 - 312 - 1 = 311.
        assertEquals(30 * 24 - 240 - 1, map.getCamX());
        assertEquals(26 * 24 - 312 - 1, map.getCamY());
        map.updateCamera(-50, -50);
        assertEquals(0, map.getCamX());
        assertEquals(0, map.getCamY());
        // Pixel (95, 48) is grid (3, 2), whose tile is (3 + 2) % 6 = 5.
        assertEquals(3 + 2, map.tileAtPixel(3 * 24 + 23, 2 * 24));
        // Cells outside the 30 x 26 grid on either side read as -1.
        assertEquals(-1, map.tileAtGrid(30, 0));
        assertEquals(-1, map.tileAtGrid(0, -1));
        // Eased into the clamped corner, the view starts inside a tile: the part-shown last column
        // and row are drawn too.
        map.snapCamera = false;
        map.updateCamera(5000, 5000);
        Image image = Image.createImage(240, 320);
        map.paint(image.getGraphics(), 0, 0, 240, 312);
        // Tiles (29, 13) and (23, 25) are the first tileset frame.
        int[] rgb = new int[2];
        // View x 236 is map x 479 + 236 = 715, column 29; view y 12 is 311 + 12 = 323, row 13; (29
        // + 13) % 6 = 0.
        image.getRGB(rgb, 0, 1, 236, 12, 1, 1);
        // View (85, 305) is map (564, 616), tile (23, 25); (23 + 25) % 6 = 0.
        image.getRGB(rgb, 1, 1, 85, 305, 1, 1);
        assertEquals(0x6EA046, rgb[0] & 0xFFFFFF);
        assertEquals(0x6EA046, rgb[1] & 0xFFFFFF);
        map.dispose();
    }

    /**
     * Draws on a fresh 100 x 100 image and returns its pixels without alpha, indexed y * 100 + x;
     * a fill or stroke of -1 draws nothing of that kind.
     */
    private static int[] draw(short[] x, short[] y, boolean closed, int fill, int stroke, boolean smooth) {
        Image image = Image.createImage(100, 100);
        Ads ads = new Ads(image.getGraphics());
        if (smooth) {
            ads.drawSmoothPolygon(x, y, closed, fill, stroke);
        } else {
            ads.drawPolygon(x, y, closed, fill, stroke);
        }
        int[] rgb = new int[100 * 100];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @Test(timeout = 120000)
    public void adsFillsInsideAPolygonOnlyAndStrokesTheClosingEdgeOnlyWhenClosed() throws Exception {
        Game.mainMenu();
        // A U shape: its two arms are inside, the notch between them is not.
        short[] ux = {10, 90, 90, 60, 60, 40, 40, 10};
        short[] uy = {10, 10, 90, 90, 40, 40, 90, 90};
        int[] u = draw(ux, uy, true, 0x0000FF, -1, false);
        assertEquals(0x0000FF, u[80 * 100 + 20]);
        assertEquals(0x0000FF, u[80 * 100 + 80]);
        assertEquals(0x0000FF, u[20 * 100 + 50]);
        assertEquals(0xFFFFFF, u[80 * 100 + 50]);
        assertEquals(0xFFFFFF, u[5 * 100 + 5]);

        short[] sx = {10, 90, 90, 10};
        short[] sy = {10, 10, 90, 90};
        int[] open = draw(sx, sy, false, -1, 0xFF0000, false);
        int[] closed = draw(sx, sy, true, -1, 0xFF0000, false);
        assertEquals(0xFF0000, open[10 * 100 + 50]);
        assertEquals(0xFF0000, open[90 * 100 + 50]);
        assertEquals(0xFFFFFF, open[50 * 100 + 10]);
        assertEquals(0xFF0000, closed[50 * 100 + 10]);
        assertEquals(0xFFFFFF, closed[50 * 100 + 50]);

        // A Bezier outline of 3k+1 points bulges toward its control points.
        short[] bx = {10, 10, 90, 90};
        short[] by = {50, 0, 0, 50};
        int[] curve = draw(bx, by, true, 0x00FF00, -1, true);
        assertEquals(0x00FF00, curve[25 * 100 + 50]);
        assertEquals(0xFFFFFF, curve[5 * 100 + 50]);
        // An open outline ends at its last point, even one that shares its x with the first.
        short[] cx = {10, 90, 90, 10};
        short[] cy = {10, 10, 90, 90};
        assertEquals(0xFF0000, draw(cx, cy, false, -1, 0xFF0000, true)[90 * 100 + 10]);
        try {
            // Three points is not 3k+1, so the smooth outline is refused.
            draw(new short[]{1, 2, 3}, new short[]{1, 2, 3}, true, 0, 0, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 120000)
    public void adsFillsRowsAndColumnsThatCrossMoreThanTwentyEdges() throws Exception {
        Game.mainMenu();
        // A comb with 12 teeth along its top: rows through the teeth cross 26 edges, and a row's
        // bucket keeps the first 20, which here are the two sides and the teeth on the left.
        short[] a = new short[27];
        short[] b = new short[27];
        // Points at odd i are tooth tips at y = 10 and even i are notch bottoms at y = 40, with x
        // = 92 - 4i, so x = 8 is a tip and x = 4 a notch.
        for (int i = 0; i < 24; i++) {
            a[i] = (short) (92 - 4 * i);
            b[i] = (short) (i % 2 == 0 ? 40 : 10);
        }
        // The last three points, (0, 60), (96, 60) and (96, 10), close the base and the right
        // side.
        a[25] = a[26] = 96;
        b[24] = b[25] = 60;
        b[26] = 10;
        // Drawn as given, it is wider than tall and filled by rows; swapped, by columns.
        for (int swap = 0; swap < 2; swap++) {
            int[] comb = swap == 0 ? draw(a, b, true, 0x0000FF, -1, false) : draw(b, a, true, 0x0000FF, -1, false);
            // Swapping the coordinates transposes the image, so the row and column strides swap
            // too.
            int row = swap == 0 ? 100 : 1;
            int column = swap == 0 ? 1 : 100;
            assertEquals(0x0000FF, comb[50 * row + 48 * column]);
            assertEquals(0x0000FF, comb[20 * row + 8 * column]);
            assertEquals(0xFFFFFF, comb[20 * row + 4 * column]);
        }
    }
}
