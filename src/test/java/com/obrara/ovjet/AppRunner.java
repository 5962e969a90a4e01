package com.obrara.ovjet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.stub.server.StubServer;
import com.obrara.stub.slp.SlpStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README), not a test: runs the app in Robolectric against the stand-in server.
 * {@code mvn -B test -Dtest=AppRunner [-Dactivity=.SomeActivity] [-Daction=A] [-Dextras=key=value,...] [-Dlocation=lat,lng]
 * [-Dadmin=PATH?FORM;...] [-Dtap=ViewId,...] [-Dheading=deg] [-Dpicture=FILE]}
 * plays the phone: GPS and network location on with a fix at the given place, Wi-Fi on, held upright
 * with its camera facing the heading (orientation sensor and accelerometer); the camera sees the
 * picture file (or grey), focuses when asked, takes pictures and gives preview frames of it. It starts
 * the manifest's MAIN/LAUNCHER activity (or the one named), lets it run until its screen settles,
 * answers a dialog with its positive button as a first-time user does, taps the views named (in a
 * dialog too; ID=TEXT types into one), follows each activity it starts (and back to the one below
 * when it closes, or to the app from a screen outside it), and writes target/NAME.png for each screen shown (target/NAME-dialog.png
 * for a dialog). Its external storage is mounted, with room; HOST in -Dadmin is the stand-in's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, AppRunner.ShadowRemovingActivity.class, AppRunner.ShadowRemovingActivityGroup.class, AppRunner.ShadowPhoneCamera.class})
public class AppRunner {

	private static final int MAX_SCREENS = 5;
	private static Location sFix;
	private static final float HEADING = Float.parseFloat(System.getProperty("heading", "0"));
	private static final List<String> TAPS = new ArrayList<String>(Arrays.asList(System.getProperty("tap", "").split(",")));
	/** The surfaces whose holders were told they are created, and not yet destroyed, with their screens. */
	private static final Map<SurfaceView, Activity> SURFACES = new HashMap<SurfaceView, Activity>();

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(0);
		SlpStub slp = SlpStub.start(0);
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			// LocalActivityManager starts embedded screens through ActivityThread's system context
			ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", ((android.app.Application) ctx).getBaseContext());
			((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
			for (int type : new int[] {Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER}) {
				shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
			}
			sFix = fix(System.getProperty("location", "37.5665,126.978"));
			// the system binds the filter service that the photo screens' FilterManager asks for
			shadowOf((android.app.Application) ctx).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(IFilterService.class.getName()).setPackage(ctx.getPackageName()),
					new ComponentName(ctx, FilterService.class), Robolectric.setupService(FilterService.class).onBind(null));
			// its external storage is mounted, with room
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
			// the service's own data, through the stand-in's admin paths: PATH?FORM;PATH?FORM
			// HOST stands for the stand-in's address, whose port is picked at start
			for (String post : System.getProperty("admin", "").replace("HOST", server.getUrl().substring("http://".length())).split(";")) {
				if (post.contains("?")) {
					HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + post.substring(0, post.indexOf('?'))).openConnection();
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(post.substring(post.indexOf('?') + 1).getBytes(StandardCharsets.UTF_8));
					}
					System.out.println("admin: " + post + " -> " + c.getResponseCode());
				}
			}
			Intent intent = launcher(ctx);
			String name = System.getProperty("activity", "");
			if (!name.isEmpty()) {
				// the launcher's loading readies what the other screens use; then the named one
				Activity loading = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				answer(loading, null);
				loading.finish();
				intent = new Intent().setClassName(ctx, name.startsWith(".") ? ctx.getPackageName() + name : name);
			}
			if (!System.getProperty("action", "").isEmpty()) {
				intent.setAction(System.getProperty("action"));
			}
			String extras = System.getProperty("extras", "");
			for (String kv : extras.split(",")) {
				if (kv.contains("=")) {
					intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				}
			}
			Deque<Activity> below = new ArrayDeque<Activity>();
			for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				Intent started = intent;
				intent = answer(activity, cls.getSimpleName());
				// a screen that closes hands its result back to the one that started it, which goes on
				while (intent == null && activity.isFinishing() && !below.isEmpty()) {
					System.out.println("screen: " + activity.getClass().getName() + " closed");
					Activity parent = below.pop();
					shadowOf(parent).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					started = parent.getIntent();
					activity = parent;
					intent = answer(activity, activity.getClass().getSimpleName());
				}
				below.push(activity);
				System.out.println("screen: " + activity.getClass().getName() + (intent != null ? " -> " + intent.getComponent()
						: activity.isFinishing() ? " closed, result " + shadowOf(activity).getResultCode()
						+ (shadowOf(activity).getResultIntent() != null ? " " + shadowOf(activity).getResultIntent().toUri(0) : "") : ""));
			}
		} finally {
			slp.stop();
			server.stop();
		}
	}

	/**
	 * Lets the screen settle, writing its PNG (unless name is null); taps the named views each dialog
	 * it shows holds, else answers it with the positive button, after its PNG. Returns the next screen's intent.
	 */
	private static Intent answer(Activity activity, String name) throws Exception {
		Intent intent = settle(activity);
		snapshot(activity.getWindow().getDecorView(), name);
		Set<Dialog> tappedIn = new HashSet<Dialog>();
		for (int d = 0; intent == null && d < MAX_SCREENS; d++) {
			Dialog dialog = null;
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				dialog = shown.isShowing() ? shown : dialog;
			}
			if (dialog == null) {
				break;
			}
			snapshot(dialog.getWindow().getDecorView(), name == null ? null : name + "-dialog");
			// the views named by -Dtap that the dialog on top shows, tapped in turn, once a dialog
			boolean tapped = false;
			for (String id : tappedIn.add(dialog) ? TAPS : Collections.<String>emptyList()) {
				View view = shown(dialog.getWindow().getDecorView(), id);
				if (dialog.isShowing() && view != null) {
					use(view, id);
					tapped = true;
				}
			}
			if (!tapped) {
				if (!(dialog instanceof AlertDialog) || ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) == null) {
					break;
				}
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			intent = settle(activity);
			snapshot(activity.getWindow().getDecorView(), name);
		}
		// the views named by -Dtap, each tapped once where a screen shows it
		for (String id : TAPS) {
			View view = shown(activity.getWindow().getDecorView(), id);
			if (intent == null && view != null) {
				TAPS.remove(id);
				use(view, id);
				return answer(activity, name);
			}
		}
		return intent;
	}

	/** Taps the view, or types into it the text that -Dtap gives after its id (ID=TEXT). */
	private static void use(View view, String id) {
		System.out.println((id.contains("=") ? "type: " : "tap: ") + id);
		if (id.contains("=")) {
			((TextView) view).setText(id.substring(id.indexOf('=') + 1));
		} else {
			view.performClick();
		}
	}

	/** The view that -Dtap names id under root (ID or ID=TEXT), if it shows there (the one on top, if several); else null. */
	private static View shown(View root, String id) {
		int named = id.isEmpty() ? 0 : root.getResources().getIdentifier(id.split("=")[0], "id", root.getContext().getPackageName());
		View found = null;
		for (View view : views(root)) {
			found = view.getId() == named && view.isShown() ? view : found;
		}
		return found;
	}

	/** root and the views under it, each before its children, in drawing order. */
	private static List<View> views(View root) {
		List<View> views = new ArrayList<View>(Collections.singletonList(root));
		for (int c = 0; root instanceof ViewGroup && c < ((ViewGroup) root).getChildCount(); c++) {
			views.addAll(views(((ViewGroup) root).getChildAt(c)));
		}
		return views;
	}

	/** GPS and network location on, each with a fix at "lat,lng" (a provider's last known one). */
	private static Location fix(String latLng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(latLng.split(",")[0].trim()));
		fix.setLongitude(Double.parseDouble(latLng.split(",")[1].trim()));
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location last = new Location(fix);
			last.setProvider(provider);
			shadowOf(lm).setLastKnownLocation(provider, last);
		}
		return fix;
	}

	private static Intent launcher(Context ctx) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
		}
		return main.setClassName(ctx, found.get(0).activityInfo.name);
	}

	/**
	 * Runs the main looper (and lets the app's worker threads answer, the location providers and
	 * the sensors report) until nothing changes for a while, or the activity starts another;
	 * returns that activity's intent, or null.
	 */
	private static Intent settle(Activity activity) throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 20; i++) {
			surfaces(activity);
			for (ShadowPhoneCamera camera : new ArrayList<ShadowPhoneCamera>(ShadowPhoneCamera.PREVIEWING)) {
				camera.frame();
			}
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			if (i % 10 == 0) {
				// the phone's GPS and network providers report the fix each second
				for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
					Location now = new Location(sFix);
					now.setProvider(provider);
					now.setTime(System.currentTimeMillis());
					shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(now);
				}
			}
			// held upright in landscape, the camera facing the heading: the orientation sensor's
			// azimuth is the phone's top, a quarter turn left of it; roll 90; gravity along x
			SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			Sensor orientation = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {SensorManager.GRAVITY_EARTH, 0f, 0f})
					.setTimestamp(System.nanoTime()).build(), accelerometer);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {(HEADING + 270f) % 360f, 0f, 90f})
					.setTimestamp(System.nanoTime()).build(), orientation);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				return next;
			} else if (next != null) {
				// a screen outside the app (the phone's settings, its installer): the user comes back
				File file = "file".equals(next.getScheme()) ? new File(next.getData().getPath()) : null;
				System.out.println("outside the app: " + next.getAction() + " " + next.getDataString()
						+ (file != null ? " (" + next.getType() + ", " + file.length() + " bytes)" : "") + ", back");
				shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * The surfaces of the screen that shows are created, then changed to their laid-out size; those
	 * of a screen that closed are destroyed (a screen below another is not paused here, so it keeps
	 * its surface). A GLSurfaceView is left alone: there is no GL to draw with.
	 */
	private static void surfaces(Activity activity) {
		for (SurfaceView view : new ArrayList<SurfaceView>(SURFACES.keySet())) {
			if (SURFACES.get(view).isFinishing()) {
				System.out.println("surface: destroyed in " + SURFACES.remove(view).getClass().getSimpleName());
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder(view).getCallbacks())) {
					callback.surfaceDestroyed(view.getHolder());
				}
			}
		}
		for (View view : activity.isFinishing() ? Collections.<View>emptyList() : views(activity.getWindow().getDecorView())) {
			if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown() && view.getWidth() > 0 && !SURFACES.containsKey(view)) {
				SURFACES.put((SurfaceView) view, activity);
				System.out.println("surface: " + view.getWidth() + "x" + view.getHeight() + " in " + activity.getClass().getSimpleName());
				ShadowSurfaceView.FakeSurfaceHolder holder = holder((SurfaceView) view);
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					callback.surfaceChanged(holder, holder.getRequestedFormat(), view.getWidth(), view.getHeight());
				}
			}
		}
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView view) {
		return ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
	}

	/**
	 * The phone's camera, seeing -Dpicture (a PNG or JPEG; grey without it): a focus request is
	 * answered as focused, takePicture hands the JPEG callback that scene at the picture size, and
	 * a preview callback gets it as NV21 frames at the preview size, one each settle step (a
	 * one-shot callback one frame).
	 */
	@Implements(Camera.class)
	public static class ShadowPhoneCamera extends ShadowCamera {
		static final Set<ShadowPhoneCamera> PREVIEWING = new HashSet<ShadowPhoneCamera>();
		/** The preview callbacks that had a frame, each named once in the runner's lines. */
		private static final Set<Camera.PreviewCallback> FED = new HashSet<Camera.PreviewCallback>();
		/** The scene's NV21 frame for each preview size ("WxH"). */
		private static final Map<String, byte[]> FRAMES = new HashMap<String, byte[]>();
		@RealObject
		private Camera mReal;
		private Camera.PreviewCallback mCallback;
		private boolean mOneShot;
		private Camera.AutoFocusCallback mFocusing;
		private static Bitmap sPicture;

		@Implementation
		@Override
		protected void startPreview() {
			super.startPreview();
			PREVIEWING.add(this);
		}

		@Implementation
		@Override
		protected void stopPreview() {
			super.stopPreview();
			PREVIEWING.remove(this);
		}

		@Implementation
		@Override
		protected void release() {
			super.release();
			PREVIEWING.remove(this);
		}

		@Implementation
		@Override
		protected void setPreviewCallback(Camera.PreviewCallback callback) {
			super.setPreviewCallback(callback);
			mCallback = callback;
			mOneShot = false;
		}

		@Implementation
		@Override
		protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
			super.setOneShotPreviewCallback(callback);
			mCallback = callback;
			mOneShot = true;
		}

		@Implementation
		@Override
		protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
			super.setPreviewCallbackWithBuffer(callback);
			mCallback = callback;
			mOneShot = false;
		}

		@Implementation
		@Override
		protected void autoFocus(final Camera.AutoFocusCallback callback) {
			super.autoFocus(callback);
			mFocusing = callback;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mFocusing == callback && hasRequestedAutoFocus()) {
					cancelAutoFocus();
					System.out.println("camera: focused");
					callback.onAutoFocus(true, mReal);
				}
			});
		}

		@Implementation
		@Override
		protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
			new Handler(Looper.getMainLooper()).post(() -> {
				Camera.Size size = getParameters().getPictureSize();
				Bitmap scene = scene(size.width, size.height);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
				System.out.println("camera: picture " + size.width + "x" + size.height + ", " + out.size() + " bytes of JPEG");
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, mReal);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(out.toByteArray(), mReal);
				}
			});
		}

		/** One preview frame (NV21) to the callback set, if any. */
		void frame() {
			Camera.PreviewCallback callback = mCallback;
			if (callback == null || !isPreviewing()) {
				return;
			}
			if (mOneShot) {
				setOneShotPreviewCallback(null);
			}
			Camera.Size size = getParameters().getPreviewSize();
			if (FED.add(callback)) {
				System.out.println("camera: preview frames " + size.width + "x" + size.height + " to " + callback.getClass().getName());
			}
			// the scene does not change, so each preview size's frame is made once; each callback gets its own copy
			callback.onPreviewFrame(FRAMES.computeIfAbsent(size.width + "x" + size.height, k -> nv21(size.width, size.height)).clone(), mReal);
		}

		/** The scene at w x h as NV21: its luminance, then its chroma (V and U for each 2x2 block). */
		private static byte[] nv21(int w, int h) {
			int[] argb = new int[w * h];
			scene(w, h).getPixels(argb, 0, w, 0, 0, w, h);
			byte[] nv21 = new byte[w * h * 3 / 2];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int c = argb[y * w + x], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
					nv21[y * w + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
					if (y % 2 == 0 && x % 2 == 0) {
						nv21[w * h + y / 2 * w + x] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
						nv21[w * h + y / 2 * w + x + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
					}
				}
			}
			return nv21;
		}

		/** What the camera sees, at w x h: -Dpicture scaled, or a plain grey frame. */
		private static Bitmap scene(int w, int h) {
			String file = System.getProperty("picture", "");
			if (file.isEmpty()) {
				Bitmap grey = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				grey.eraseColor(Color.GRAY);
				return grey;
			}
			sPicture = sPicture != null ? sPicture : BitmapFactory.decodeFile(new File(file).getAbsolutePath());
			if (sPicture == null) {
				throw new IllegalArgumentException("-Dpicture: no picture in " + file);
			}
			return Bitmap.createScaledBitmap(sPicture, w, h, true);
		}
	}

	/** Android's removeDialog dismisses the dialog it forgets; Robolectric's only forgets it. */
	@Implements(Activity.class)
	public static class ShadowRemovingActivity extends ShadowActivity {
		@Implementation
		@Override
		protected void removeDialog(int id) {
			Dialog dialog = getDialogById(id);
			if (dialog != null) {
				dialog.dismiss();
			}
			super.removeDialog(id);
		}
	}

	/** The same for the screens that embed others. */
	@Implements(ActivityGroup.class)
	public static class ShadowRemovingActivityGroup extends ShadowRemovingActivity {
	}

	private static void snapshot(View root, String name) throws Exception {
		if (name == null) {
			return;
		}
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, w, root.getMeasuredHeight());
			h = Math.max(1, root.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
