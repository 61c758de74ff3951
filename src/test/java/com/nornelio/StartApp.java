/*
 * Launches the app through startApp against the test API server, waits for the home screen to
 * settle, and prints the server's base URL and the texts on the main screen. It then draws the
 * whole window into a bitmap and saves it as a PNG. Native graphics mode and the 360x640 dp
 * qualifiers make that file a real rendering at phone size.
 */
package com.nornelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nornelio.ui.MainTabActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, against the stub API server: prints what the main screen
 * shows and writes target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainTabActivity main = startApp();
		View screen = main.getWindow().getDecorView();
		// Polls until R.id.foodst is no longer visible, so the printed texts and the screenshot
		// are taken after that view goes away and not while the screen is still loading.
		waitFor("the home list", () -> main.findViewById(R.id.foodst).getVisibility() != View.VISIBLE);
		System.out.println("API server: " + server.baseUrl());
		System.out.println("The main screen shows:\n" + texts(screen));

		// The bitmap takes the decor view's laid-out size, and drawing into it gives real pixels
		// only because of the NATIVE graphics mode on the class.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, which under Maven is the module root
		// where target exists.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
