/*
 * Robolectric tests that drive GhostRadarActivity through its lifecycle, help and info dialogs,
 * menu, compass listener, frame drawing and radar thread. Static state outlives a test, so
 * appEjecutada is reset before each one, and after each one the default time zone is restored and
 * every RadarThread is stopped and joined. localTime shifts the default zone so that ghost
 * generation, which follows the time of day, gets a chosen clock reading. litAt and screen let a
 * test call the radar's per-frame drawing directly on an offscreen canvas instead of waiting for
 * the thread.
 */
package ghost.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Native graphics mode makes Bitmap and Canvas hold real pixels, which the splash, background and
 * trace checks compare.
 */
@RunWith(RobolectricTestRunner.class)
// The app's package is instrumented too, so that its clock is Robolectric's and a test moves it.
@Config(shadows = ShadowDrawableSurfaceView.class, instrumentedPackages = "ghost.detector")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostRadarActivityTest {
	/**
	 * Read when JUnit builds a fresh instance for each test, so it is the zone in force before
	 * that test's localTime calls.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<GhostRadarActivity> controller;

	@Before
	public void newProcess() {
		// The field is static and the JVM is shared across tests, so a launch here would otherwise
		// see the previous test's value.
		GhostRadarActivity.appEjecutada = false;
	}

	@After
	public void endThreads() throws InterruptedException {
		TimeZone.setDefault(zone);
		// Threads started through surfaceCreated keep drawing after the test; setRunning(false)
		// ends their loop and join waits for it, so none touches the next test's activity or
		// clock.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GhostRadarActivity.RadarThread) {
				((GhostRadarActivity.RadarThread) thread).setRunning(false);
				thread.join();
			}
		}
	}

	private GhostRadarActivity launch() {
		// setup() runs create, start and resume; the controller is kept so a test can pause, stop
		// or relaunch.
		controller = Robolectric.buildActivity(GhostRadarActivity.class).setup();
		return controller.get();
	}

	private static GhostRadarActivity.Radar radar(GhostRadarActivity activity) {
		return (GhostRadarActivity.Radar) ((LinearLayout) activity.findViewById(R.id.contenedor)).getChildAt(0);
	}

	/** Sets the default time zone so that the local time now is hour:minute:second and a half. */
	private static void localTime(int hour, int minute, int second) {
		// Worked example: 10:00:11 gives ((600 + 0) * 60 + 11) * 1000 + 500 = 36,011,500 ms; the
		// offset target - now lies within one day either way, so it fits in an int. The half
		// second keeps the reading away from a second boundary while the test runs.
		long target = ((hour * 60L + minute) * 60 + second) * 1000 + 500;
		long now = new Date().getTime() % 86_400_000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (target - now), "test"));
	}

	private static Canvas screen(GhostRadarActivity activity) {
		return new Canvas(Bitmap.createBitmap(activity.anchoPantalla, activity.altoPantalla, Bitmap.Config.ARGB_8888));
	}

	/** Draws frames until the ghost lights up and gives the sweep angle at which it did. */
	private static int litAt(GhostRadarActivity activity, Fantasma ghost) {
		Canvas canvas = screen(activity);
		activity.fantasmas.clear();
		activity.fantasmas.add(ghost);
		ghost.setMostrado(false);
		ghost.setPasoBarra(false);
		activity.anguloBarrido = 0;
		for (int frame = 0; !ghost.isMostrado(); frame++) {
			// At 3 degrees a frame a full turn is 120 frames, so any ghost must light within that.
			assertTrue("not lit in a turn", frame < 120);
			radar(activity).ejecutandoRadar(canvas);
		}
		// The lighting frame has already advanced the angle by 3, so subtracting 3 gives the angle
		// that frame started from.
		return activity.anguloBarrido - 3;
	}

	@Test
	public void startShowsRadarHidesFailedBannerAndShowsHelp() {
		GhostRadarActivity activity = launch();
		assertNotNull(radar(activity));
		assertSame(GhostRadarActivity.adView, ((LinearLayout) activity.findViewById(R.id.publicidad)).getChildAt(0));
		// The stub banner always reports a failed load, and the activity answers by hiding it.
		assertEquals(View.GONE, GhostRadarActivity.adView.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void helpOkKeepsItAndDontShowAgainStoresIt() {
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted, so the dialog's result is applied before the next
		// launch.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the recorded dialogs lets a null afterwards mean the next launch opened none.
		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", controller.get().getSharedPreferences("PERFIL_GHOST", Context.MODE_PRIVATE).getString("ayuda_ghost", null));
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuInfoShowsInfoAndRateOpensStorePage() {
		GhostRadarActivity activity = launch();
		ShadowDialog.reset();
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(activity.getString(R.string.alert_info), menu.getItem(0).getTitle().toString());
		assertEquals(activity.getString(R.string.rate_menu), menu.getItem(1).getTitle().toString());

		shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(View.VISIBLE, info.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, info.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		shadowOf(activity).clickMenuItem(menu.getItem(1).getItemId());
		assertTrue(activity.isFinishing());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=ghost.detector", store.getDataString());
	}

	@Test
	public void compassTurnsTheRadarWhileResumedOnly() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before launch so the activity finds it when it registers its
		// listener.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		GhostRadarActivity activity = launch();
		Fantasma ghost = new Fantasma(20, -40, 0, 0.5f);
		int[] litAt = new int[3];
		long nanos = 0;
		for (int i = 0; i < 3; i++) {
			// In the third round the activity is paused and stopped, so its 180 degree readings
			// must not reach the radar; the expected angle equals the second round's.
			if (i == 2) controller.pause().stop();
			for (int n = 0; n < 12; n++) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
						.setValues(new float[] {90 * i, 0, 0}).setTimestamp(nanos += 20_000_000L).build());
			}
			litAt[i] = litAt(activity, ghost);
		}
		// The ghost's bearing is 26.6 degrees; turned by 90 it lights 270 degrees further on.
		assertEquals(27, litAt[0]);
		assertEquals(297, litAt[1]);
		assertEquals(297, litAt[2]);
	}

	@Test
	public void surfaceStartsOneThreadThatDrawsSplashThenRadar() throws InterruptedException {
		GhostRadarActivity activity = launch();
		ShadowDrawableSurfaceView surface = Shadow.extract(radar(activity));
		// A second create while the thread runs must not start another one.
		surface.surfaceCreated();
		surface.surfaceCreated();
		assertTrue(GhostRadarActivity.appEjecutada);
		assertEquals(1, radarThreads());

		surface.awaitFrames(1);
		int middle = activity.anchoPantalla / 2;
		// The first posted frame is the splash, compared at the screen centre with the splash
		// bitmap.
		assertEquals(activity.caratula.getPixel(middle, middle), surface.frame().getPixel(middle, middle));
		// Six seconds takes the clock past the splash, after which a frame shows the background's
		// corner pixel.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		surface.awaitFrames(3);
		assertEquals(activity.fondo.getPixel(1, 1), surface.frame().getPixel(1, 1));

		// Leaving the app ends the thread; lockCanvas then gives null, which draws nothing.
		surface.surfaceDestroyed();
		assertEquals(0, radarThreads());
		radar(activity).ejecutandoRadar(null);
		activity.new RadarThread(surface.getHolder(), radar(activity)).pintarCaratula(null);
		// Coming back starts a new thread that draws again.
		surface.surfaceCreated();
		assertEquals(1, radarThreads());
		surface.awaitFrames(1);
	}

	private static int radarThreads() {
		int threads = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GhostRadarActivity.RadarThread) threads++;
		}
		return threads;
	}

	@Test
	public void ghostsComeFromTheTimeOfDay() {
		GhostRadarActivity activity = launch();
		// Kept to check that a new Radar refills this same list rather than replacing it.
		List<Fantasma> list = activity.fantasmas;
		// {hour, minute, second, ghosts}
		int[][] cases = {{9, 0, 40, 1}, {21, 2, 0, 1}, {3, 0, 0, 2}, {8, 0, 0, 2}, {22, 0, 0, 2}, {23, 0, 0, 2},
				{0, 0, 0, 3}, {2, 0, 0, 3}, {2, 4, 10, 0}, {2, 4, 40, 3}};
		// The seconds matter: 2:04:10 gives no ghost while 2:04:40 gives three.
		for (int[] c : cases) {
			localTime(c[0], c[1], c[2]);
			// Building a Radar regenerates the ghosts from the current local time.
			activity.new Radar(activity);
			assertEquals(c[0] + ":" + c[1] + ":" + c[2], c[3], activity.fantasmas.size());
		}
		assertSame(list, activity.fantasmas);
	}

	@Test
	public void ghostPlaceIsTableTimesMaxRaisedByMinAndSizeByFactor() {
		GhostRadarActivity activity = launch();
		localTime(1, 0, 2);
		activity.new Radar(activity);
		float[][] tables = {GhostRadarActivity.relX1, GhostRadarActivity.relY1, GhostRadarActivity.relX2,
				GhostRadarActivity.relY2, GhostRadarActivity.relX3, GhostRadarActivity.relY3};
		for (int g = 0; g < 3; g++) {
			Fantasma ghost = activity.fantasmas.get(g);
			float x = activity.max * tables[2 * g][2];
			float y = activity.max * tables[2 * g + 1][2];
			// A coordinate under min is raised by min; the size is 0 when the table value is below
			// 0.66666 and 1 otherwise.
			assertEquals(x < activity.min ? x + activity.min : x, ghost.getPosX(), 0);
			assertEquals(y < activity.min ? y + activity.min : y, ghost.getPosY(), 0);
			assertEquals(tables[2 * g][2] < 0.66666f ? 0 : 1, ghost.getTamanio());
		}
	}

	@Test
	public void sweepTurnsLightsGhostsFadesThemAndWraps() {
		GhostRadarActivity activity = launch();
		activity.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {0, 0, 0});
		Fantasma ghost = new Fantasma(20, -40, 0, 0.5f);
		// The bearing is 26.6 degrees: frame 10 sweeps from 27 to 30 and lights the ghost.
		assertEquals(27, litAt(activity, ghost));
		assertEquals(30, activity.anguloBarrido);
		// A ghost lights at opacity 250 and loses 5 a frame, reaching 0 at frame 60, after which
		// it is no longer shown.
		assertEquals(250, ghost.getTransparencia());
		Canvas canvas = screen(activity);
		for (int frame = 11; frame <= 120; frame++) {
			radar(activity).ejecutandoRadar(canvas);
			if (frame <= 60) assertEquals(250 - 5 * (frame - 10), ghost.getTransparencia());
			assertEquals(frame <= 60, ghost.isMostrado());
		}
		// After 120 frames the angle wraps to 0 and the passed flag clears, so frame 130 lights
		// the ghost again at 27.
		assertEquals(0, activity.anguloBarrido);
		assertFalse(ghost.isPasoBarra());
		for (int frame = 121; frame <= 130; frame++) {
			radar(activity).ejecutandoRadar(canvas);
			assertEquals(frame == 130, ghost.isMostrado());
		}
		// Bearings run clockwise from straight up in every quarter and on the axes: {x, y, lit at}.
		int[][] places = {{40, 20, 117}, {-20, 40, 207}, {-40, -20, 297}, {40, 0, 93}, {0, 40, 183}, {-40, 0, 273}};
		// A ghost lights on the first frame whose start angle exceeds its bearing: (40, 20) has
		// bearing 116.6 and lights at 117, while (40, 0) at exactly 90 waits until 93.
		for (int[] p : places) {
			assertEquals(p[0] + "," + p[1], p[2], litAt(activity, new Fantasma(p[0], p[1], 0, 0.5f)));
		}
	}

	@Test
	public void traceKeepsItsLengthAlternatesAndGrowsWithAShownGhost() {
		GhostRadarActivity activity = launch();
		Canvas canvas = screen(activity);
		Fantasma ghost = new Fantasma(40, -40, 0, 0.5f);
		activity.fantasmas.clear();
		activity.fantasmas.add(ghost);
		int previous = 0, highest = 0, lowest = 0;
		for (int frame = 0; frame < 40; frame++) {
			boolean shown = frame >= 20;
			ghost.setMostrado(shown);
			ghost.setTransparencia(shown ? 255 : 0);
			ghost.setPasoBarra(true);
			List<Integer> before = new ArrayList<>(activity.datos);
			radar(activity).ejecutandoRadar(canvas);
			// The trace length stays at a third of the screen width; each frame drops the oldest
			// sample and appends one.
			assertEquals(activity.anchoPantalla / 3, activity.datos.size());
			assertEquals(before.subList(1, before.size()), activity.datos.subList(0, before.size() - 1));
			int sample = activity.datos.get(activity.datos.size() - 1);
			// Consecutive samples never share a sign, so the trace zigzags about zero.
			assertTrue(sample * previous <= 0);
			previous = sample;
			if (!shown) assertTrue(Math.abs(sample) < 0.3f * activity.anchoPantalla / 30);
			highest = Math.max(highest, sample);
			lowest = Math.min(lowest, sample);
		}
		// Only a shown ghost makes the high samples exceed 0.3 * width / 30, and they stay under
		// 10 * width / 30.
		assertTrue(highest > 0.3f * activity.anchoPantalla / 30 && highest < 10f * activity.anchoPantalla / 30);
		// The low samples are fixed at the screen height divided by 16.5333, cast to int.
		assertEquals((int) (-activity.altoPantalla / 16.5333f), lowest);
	}

	@Test
	public void threadMovesGhostsDropsThoseOutsideAndRenewsTenSecondsAfterNone() throws InterruptedException {
		GhostRadarActivity activity = launch();
		Fantasma inside = new Fantasma(0, 0, 0, 0.5f);
		activity.fantasmas.clear();
		activity.fantasmas.add(inside);
		// Placed at twice max, outside the radar, so the thread drops it.
		activity.fantasmas.add(new Fantasma(2 * activity.max, 0, 0, 0.5f));
		ShadowDrawableSurfaceView surface = Shadow.extract(radar(activity));
		localTime(10, 0, 11);
		surface.surfaceCreated();
		// The holder is taken as the lock for the list, so reads and clears here do not interleave
		// with the thread's changes.
		Object lock = radar(activity).getHolder();
		// Each second of clock is followed by two posted frames, so the thread has run with the
		// new time before the size is checked.
		for (int tries = 0; size(activity, lock) == 2; tries++) {
			assertTrue("no move in 40 seconds", tries < 40);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			surface.awaitFrames(2);
		}
		// Seconds 11 give the direction (6, 3).
		assertSame(inside, activity.fantasmas.get(0));
		assertEquals(6, inside.getPosX(), 0);
		assertEquals(3, inside.getPosY(), 0);

		synchronized (lock) {
			activity.fantasmas.clear();
		}
		surface.awaitFrames(2);
		// 9.9 seconds without ghosts is too soon for renewal; another 200 ms passes ten seconds
		// and one ghost appears.
		ShadowSystemClock.advanceBy(Duration.ofMillis(9_900));
		surface.awaitFrames(2);
		assertEquals(0, size(activity, lock));
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		surface.awaitFrames(2);
		assertEquals(1, size(activity, lock));
	}

	/**
	 * Reads the size while holding the lock the thread's list changes are checked against.
	 */
	private static int size(GhostRadarActivity activity, Object lock) {
		synchronized (lock) {
			return activity.fantasmas.size();
		}
	}
}
