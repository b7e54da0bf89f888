/*
 * Starts the order server on port 12666 and the SQL server on 1433 from the stubs data, launches
 * PasswordActivity through its whole lifecycle, draws its window into a bitmap and saves it as
 * target/start.png.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravitra.restaurant.PasswordActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.OrderServer;
import stubs.SqlServer;

/**
 * The app's start in its host: the stand-ins of stubs/ on 127.0.0.1, then the launcher activity,
 * PasswordActivity, under Robolectric, its first screen rendered to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		OrderServer orderServer = new OrderServer(12666, new File("stubs/orderserver"));
		SqlServer sqlServer = new SqlServer(1433, new File("stubs/sqlserver/seed.sql"));
		try {
			PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
			View view = activity.getWindow().getDecorView();
			// setup() has already laid out the decor view, so its size gives the bitmap's, and
			// native graphics mode makes draw paint real pixels.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File png = new File("target/start.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The login screen: " + png);
		} finally {
			sqlServer.stop();
			orderServer.stop();
		}
	}
}
