package ghost.detector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a device would, with Robolectric as the host: `mvn -q test -Dtest=RadarStart`.
 * It launches GhostRadarActivity, gives its radar a surface, turns the phone to 45 degrees, saves
 * the splash and then the radar frame under target/, and closes the activity and its surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarStart {

	@Test
	public void start() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Added before setup so the sensor is there when the activity registers for it.
		shadowOf(sensors).addSensor(compass);

		ActivityController<GhostRadarActivity> controller = Robolectric.buildActivity(GhostRadarActivity.class).setup();
		Dialog help = ShadowDialog.getLatestDialog();
		System.out.println("Help dialog showing: " + (help != null && help.isShowing()));

		LinearLayout contenedor = controller.get().findViewById(R.id.contenedor);
		ShadowDrawableSurfaceView surface = Shadow.extract(contenedor.getChildAt(0));
		// The surface is given only after setup, since the thread starts on surfaceCreated.
		surface.surfaceCreated();

		long nanos = System.nanoTime();
		// Twelve readings of 45, 20 ms apart, as in the tests.
		for (int i = 0; i < 12; i++) {
			nanos += 20_000_000L;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(compass).setValues(new float[] {45, 0, 0}).setTimestamp(nanos).build());
		}

		// The app's thread keeps the wall's time: the splash lasts 5 seconds.
		Thread.sleep(2000);
		save(surface.frame(), "radar-splash.png");
		// 2 + 4.5 seconds puts the second frame past the 5-second splash.
		Thread.sleep(4500);
		save(surface.frame(), "radar-frame.png");

		// The activity is paused and stopped first; destroying the surface then ends the radar
		// thread before the activity goes.
		controller.pause().stop();
		surface.surfaceDestroyed();
		controller.destroy();
	}

	private static void save(Bitmap frame, String name) throws IOException {
		// The folder target must exist, since FileOutputStream does not create it.
		File file = new File("target", name).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
