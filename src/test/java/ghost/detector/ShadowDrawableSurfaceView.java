package ghost.detector;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Gives a SurfaceView the surface that a device gives it: lockCanvas draws on a screen-size back
 * bitmap and unlockCanvasAndPost copies it to the shown frame. surfaceCreated() and
 * surfaceDestroyed() are the calls a device makes when the surface appears and goes.
 */
@Implements(SurfaceView.class)
public class ShadowDrawableSurfaceView extends ShadowSurfaceView {
	private static final DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
	/**
	 * Both bitmaps take the system display size, fixed when the shadow is made.
	 */
	private final Bitmap back = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
	private final Bitmap shown = back.copy(Bitmap.Config.ARGB_8888, true);
	private int posted;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Every lock draws on the same back bitmap, so anything not drawn over stays from the
			// frames before.
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Copy, count and notify happen under the monitor that awaitFrames and frame() take,
			// so a reader never gets a half-copied frame.
			synchronized (shown) {
				new Canvas(shown).drawBitmap(back, 0, 0, null);
				posted++;
				shown.notifyAll();
			}
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public void surfaceCreated() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	public void surfaceDestroyed() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** Waits until the app has posted the given number of frames more. */
	public void awaitFrames(int count) throws InterruptedException {
		synchronized (shown) {
			// Counted from posted at the call, so frames posted earlier do not count.
			for (int until = posted + count; posted < until; ) {
				shown.wait();
			}
		}
	}

	/** A copy of the frame last posted. */
	public Bitmap frame() {
		synchronized (shown) {
			return shown.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
