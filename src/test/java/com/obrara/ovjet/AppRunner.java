package com.obrara.ovjet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrara.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test: runs the app in Robolectric against the stand-in server.
 * {@code mvn -B test -Dtest=AppRunner [-Dactivity=.SomeActivity] [-Dextras=key=value,...]}
 * starts the manifest's MAIN/LAUNCHER activity (or the one named), lets it run until its screen
 * settles, follows each activity it starts, and writes target/NAME.png for each screen shown
 * (target/NAME-dialog.png for a dialog over it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private static final int MAX_SCREENS = 5;

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			Intent intent = firstIntent(ctx, System.getProperty("activity", ""));
			String extras = System.getProperty("extras", "");
			for (String kv : extras.split(",")) {
				if (kv.contains("=")) {
					intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				}
			}
			for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				intent = settle(activity);
				snapshot(activity.getWindow().getDecorView(), cls.getSimpleName());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					snapshot(dialog.getWindow().getDecorView(), cls.getSimpleName() + "-dialog");
				}
				System.out.println("screen: " + cls.getName() + (intent != null ? " -> " + intent.getComponent() : ""));
			}
		} finally {
			server.stop();
		}
	}

	private static Intent firstIntent(Context ctx, String name) {
		if (!name.isEmpty()) {
			return new Intent().setClassName(ctx, name.startsWith(".") ? ctx.getPackageName() + name : name);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
		}
		return main.setClassName(ctx, found.get(0).activityInfo.name);
	}

	/**
	 * Runs the main looper (and lets the app's worker threads answer) until nothing changes for a
	 * while, or the activity starts another; returns that activity's intent, or null.
	 */
	private static Intent settle(Activity activity) throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 20; i++) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				return next;
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		return null;
	}

	private static void snapshot(View root, String name) throws Exception {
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
