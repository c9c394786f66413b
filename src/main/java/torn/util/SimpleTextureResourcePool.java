/*
 * Resolves texture keys to TexturePaint objects. For the resource name "Texture" the key is found
 * through a class loader, the image is drawn into an ARGB buffer of its own size, and that buffer
 * becomes a repeating fill. Any other name, or a missing image, yields null.
 */
package torn.util;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class SimpleTextureResourcePool implements ResourcePool {

    private final ClassLoader classLoader;
    private final String imagesPath;

    public SimpleTextureResourcePool(String imagesPath) {
	this(null, imagesPath);
    }

    public SimpleTextureResourcePool(ClassLoader classLoader, String imagesPath) {
	this.classLoader = (classLoader != null) ? classLoader : ClassLoader.getSystemClassLoader();
	if (imagesPath == null || imagesPath.length() == 0)
	    this.imagesPath = null;
	else if (imagesPath.startsWith("/"))
	    this.imagesPath = imagesPath.substring(1);
	else
	    this.imagesPath = imagesPath;
    }

    protected TexturePaint createTexture(URL url) {
	ImageIcon icon = new ImageIcon(url);
	// ImageIcon has finished loading when its constructor returns, so these are the image's real
	// dimensions.
	int width = icon.getIconWidth(), height = icon.getIconHeight();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        bi.getGraphics().drawImage(icon.getImage(), 0, 0, null);
	// The anchor rectangle equals the image size, so the image tiles unscaled.
	return new TexturePaint (bi, new Rectangle(0, 0, width, height));
    }

    public Object getResource(String resourceName, String resourceKey) {
	if (resourceName.equals("Texture")) {
	    URL url = classLoader.getResource (imagesPath == null? resourceKey: imagesPath+"/"+resourceKey);
	    return (url == null)? null: createTexture(url);
	}
	return null;
    }

}
