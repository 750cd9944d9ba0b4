/*
 * Sets up a headless J2SE MicroEmulator device once, when the class is first used, with a context
 * that supplies only a display and a font manager. Tests then build images of numbered colour
 * cells and read their pixels back for comparison.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

// Test helper: a headless MicroEmulator device, which Image.createImage needs, and images of solid cells

final class Emulator {
	static {
		// Set before any AWT-backed display or font object is made.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DeviceDisplay	display = new J2SEDeviceDisplay(this);
			private final FontManager	fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return null; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) { return null; }
			public boolean platformRequest(String url) { return false; }
		};
		J2SEDevice device = new J2SEDevice();
		device.init(context);
		DeviceFactory.setDevice(device);
	}

	// Cell colours; none is white, the colour of a new mutable image
	static int colour(int n) {
		// Each step adds 0x050B11, so the colours rise strictly with n and never repeat: colour(0)
		// is 0x204060 and colour(1) is 0x254B71.
		return 0x204060 + n * 0x050B11;
	}

	// An image of columns x rows cells of w x h, cell n (left to right, then top to bottom) in colour(first + n)
	static Image cells(int columns, int rows, int w, int h, int first) {
		Image image = Image.createImage(columns * w, rows * h);
		Graphics g = image.getGraphics();
		for (int n = 0; n < columns * rows; n++) {
			g.setColor(colour(first + n));
			// Cell n sits at column n % columns and row n / columns; with 3 columns, n = 4 fills
			// the cell at (32,32).
			g.fillRect(n % columns * w, n / columns * h, w, h);
		}
		return image;
	}

	// The image's pixels as RGB, row by row
	static int[] pixels(Image image) {
		int w = image.getWidth();
		int[] rgb = new int[w * image.getHeight()];
		image.getRGB(rgb, 0, w, 0, 0, w, image.getHeight());
		// Drops the alpha byte so pixels compare with plain RGB values such as 0xFFFFFF.
		for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
		return rgb;
	}
}
