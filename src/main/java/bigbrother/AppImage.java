package bigbrother;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Loads an image from the JAR file.
 */
class AppImage extends ImageIcon {

	public static String source = "BigBrotherLite.jar";

	/**
	 * Constructor
	 * @param location The path of the image inside the JAR file
	 */
	AppImage(String location) {
		super.setImage(ImageFactory.createImage(location, source, new JFrame()));
	}

}
