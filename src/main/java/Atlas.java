/*
 * Holds a fixed-capacity array of frames filled in call order, so a frame's index is the number of
 * appends made before it. An image given to the constructor waits in source until prepare appends
 * it. appendFrames likewise parks a strip in source for appendRegion calls to slice, and build or
 * prepare drop it. Drawing and the size queries index images directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ordered list of image frames, sized when it is made. Frames are appended one by one, from a
 * pak, or cut from a strip.
 */
public final class Atlas {
    public Image[] images;
    private int count;
    private Image source;

    /** The image, if any, becomes frame 0 on prepare. */
    public Atlas(Image image, int capacity) {
        // Appending beyond capacity throws ArrayIndexOutOfBoundsException; slots never appended
        // stay null.
        images = new Image[capacity];
        source = image;
    }

    public void prepare() {
        appendImage(source);
        source = null;
    }

    public void appendImage(Image image) {
        images[count++] = image;
    }

    /** Appends every image of a pak, in pak order. */
    public void load(String pak) {
        String[] names = ResourceLoader.readPak(pak);
        for (int i = 0; i < names.length; i++) {
            appendImage(ResourceLoader.loadImage(pak, names[i]));
        }
    }

    /** Takes a strip for appendRegion to cut. */
    public void appendFrames(Image strip) {
        source = strip;
    }

    /** Cuts the region of the strip into frames of frameWidth x frameHeight, row by row. */
    public void appendRegion(int x, int y, int width, int height, int frameWidth, int frameHeight) {
        // Only whole frames are cut: a 100 x 40 region with 32 x 20 frames gives rows at y and
        // y+20, three frames each, and the last 4 pixel columns are dropped.
        for (int top = y; top + frameHeight <= y + height; top += frameHeight) {
            for (int left = x; left + frameWidth <= x + width; left += frameWidth) {
                appendImage(Image.createImage(source, left, top, frameWidth, frameHeight, 0));
            }
        }
    }

    public int widthOf(int frame) {
        return images[frame].getWidth();
    }

    public int heightOf(int frame) {
        return images[frame].getHeight();
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
        g.drawImage(images[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Ends building: lets go of the strip. The frames draw before and after. */
    public void build() {
        source = null;
    }
}
