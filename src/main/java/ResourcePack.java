import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ".lmb" image pack: a frame count, then each frame's PNG bytes after their length.
 */
public final class ResourcePack {
    private final String file;
    private final boolean[] flags;
    private Image[] frames;

    public ResourcePack(String file) throws Exception {
        this(file, null);
    }

    /** Loads only the frames whose flag is on; no flags loads them all. */
    public ResourcePack(String file, boolean[] flags) throws Exception {
        this.file = file;
        this.flags = flags;
        load();
    }

    /** Reads the frames again after release; a loaded pack stays as it is. */
    public final void load() throws Exception {
        if (frames != null) {
            return;
        }
        DataInputStream in = Display.openStream(file);
        // Each frame's bytes are read even when it is skipped, to reach the next length.
        Image[] images = new Image[in.readShort()];
        for (int i = 0; i < images.length; i++) {
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            // Frames past the end of flags, like unflagged ones, stay null, so only flagged
            // indices may be drawn or measured.
            if (flags == null || (i < flags.length && flags[i])) {
                images[i] = Image.createImage(png, 0, png.length);
            }
        }
        in.close();
        // Set last, so a failed read leaves the pack unloaded and load can be tried again.
        frames = images;
    }

    public final int frameCount() {
        return frames.length;
    }

    public final int frameWidth(int i) {
        return frames[i].getWidth();
    }

    public final int frameHeight(int i) {
        return frames[i].getHeight();
    }

    /** transform is a Sprite transform, 0 for none. */
    public final void drawFrame(Graphics g, int i, int x, int y, int anchor, int transform) {
        Image image = frames[i];
        // Drawing the full image as a region is what lets the transform apply.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public final void release() {
        frames = null;
    }
}
