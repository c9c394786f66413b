package torn.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class GrayFilter {

    /**
     * Percentage by which each gray value's distance from white is reduced.
     */
    private final static int makeBrighter = 20;
    static private ImageFilter grayFilter = new RGBImageFilter() {
        /* This method does the actual conversion. */
        public int filterRGB(int x, int y, int rgb) {

            /* The color value passed into this method is a packed-int
               representation of RGB that looks like this:

                 Alpha Red Grn Blu
               aaaaaaaa rrrrrrrr gggggggg bbbbbbbb

               This method does the following:

               (a) Extract the three color components into separate
                   integer values.

               (b) Convert the separate red, green, and blue components
                   to a single gray value.

               (c) Put the single gray value back into a packed-int pixel.
             */

            /* Set new gray value as a weighted sum of the old color
               values. */
            int newValue = (int) ((((rgb >> 16) & 0xFF) * 0.30 + ((rgb >> 8) & 0xFF) * 0.59 + ((rgb) & 0xFF) * 0.11));

            // now lighten the image
            newValue = 255 - (((255 - newValue) * (100 - makeBrighter)) / 100);
            if (newValue < 0) newValue = 0;
            if (newValue > 255) newValue = 255;


            /* Replace RGB value with new value. */
            return (rgb & 0xFF000000) | (newValue << 16) | (newValue << 8) | (newValue << 0);
        }
    };

    /**
     * Returns the gray filter
     *
     * @return ImageFilter
     */
    static public ImageFilter getImageFilter() {
        return grayFilter;
    }

    /**
     * Sets the grayFilter.
     *
     * @param filter The grayFilter to set
     */
    static public void setImageFilter(ImageFilter filter) {
        // The filter is static, so a replacement affects every later createDisabledImage call.
        grayFilter = filter;
    }

    /**
     * Return a image with the grayFilter applied
     *
     * @param image the source image
     * @return image
     */
    static public Image createDisabledImage(Image image) {
        FilteredImageSource source = new FilteredImageSource(image.getSource(), grayFilter);
        return Toolkit.getDefaultToolkit().createImage(source);
    }

    /**
     * Return a icon with the disabled filter applied
     *
     * @param icon the source icon
     * @return image
     */
    static public ImageIcon createDisabledIcon(ImageIcon icon) {
        return new ImageIcon(createDisabledImage(icon.getImage()));
    }
}
