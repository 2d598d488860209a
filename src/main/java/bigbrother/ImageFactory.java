package bigbrother;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 * Creates the application's images from the JAR file.
 */
class ImageFactory {

	/**
	 * Loads an image and waits until it is ready.
	 * @param location The path of the image inside the JAR file
	 * @param source The JAR file in the working directory; where it isn't
	 *            there, the image is read from the class path
	 * @param c The component the MediaTracker waits on
	 * @return the image, or null if it can't be read
	 */
	static Image createImage(String location, String source, Component c) {
		byte[] bytes;
		try {
			File file = new File(source);
			if (file.isFile()) {
				try (JarFile jar = new JarFile(file); InputStream in = jar.getInputStream(jar.getEntry(location))) {
					bytes = in.readAllBytes();
				}
			} else {
				try (InputStream in = ImageFactory.class.getClassLoader().getResourceAsStream(location)) {
					bytes = in.readAllBytes();
				}
			}
		} catch (IOException e) {
			return null;
		}

		Image image = Toolkit.getDefaultToolkit().createImage(bytes);
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		return image;
	}
}
