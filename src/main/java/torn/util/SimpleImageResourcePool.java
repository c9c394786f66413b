/*
 * Resolves icon keys to ImageIcon objects loaded through a class loader; only the resource name
 * "Icon" is served, and any other name, or a key whose image is not found, yields null.
 */
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class SimpleImageResourcePool implements ResourcePool {

    private final ClassLoader classLoader;
    private final String imagesPath;

    public SimpleImageResourcePool(String imagesPath) {
	this(null, imagesPath);
    }

    public SimpleImageResourcePool(ClassLoader classLoader, String imagesPath) {
	this.classLoader = (classLoader != null) ? classLoader : ClassLoader.getSystemClassLoader();
	// Class loader resource names take no leading slash, so one is stripped here; a null or empty
	// path means keys are looked up bare.
	if (imagesPath == null || imagesPath.length() == 0)
	    this.imagesPath = null;
	else if (imagesPath.startsWith("/"))
	    this.imagesPath = imagesPath.substring(1);
	else
	    this.imagesPath = imagesPath;
    }

    public Object getResource(String resourceName, String resourceKey) {
	if (resourceName.equals("Icon")) {
	    URL url = classLoader.getResource (imagesPath == null? resourceKey: imagesPath+"/"+resourceKey);
	    return (url == null)? null: new ImageIcon(url);
	}
	return null;
    }

}
