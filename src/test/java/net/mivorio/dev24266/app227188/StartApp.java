/*
 * Runs an app screen under Robolectric as a device would, for a person to inspect rather than to
 * assert anything. It gives every media source 3 minutes, routes http to a local 404 server, and
 * binds the cache and audio services before building the activity. For about a second it then
 * alternates real sleeps with running newly started services and idling the main looper. Finally
 * it prints the visible texts, draws the decor view into a PNG beside the resource package, and
 * stops the server.
 */
package net.mivorio.dev24266.app227188;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, or the screen named by
 * -Dscreen=ClassName. Prints the texts it shows and saves a screenshot PNG in the build directory.
 * Run: mvn -B test -Dtest=StartApp [-Dscreen=Audio22938]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * One controller per service class name, shared by binding and starting, so a started intent
	 * reaches the instance the screen bound.
	 */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
	/**
	 * Bound intents, compared with filterEquals (action, data, type, component, categories) rather
	 * than by extras.
	 */
	private static final Set<Intent.FilterComparison> BOUND = new HashSet<>();

	@Test
	public void start() throws Exception {
		// As a device would decode them, every source the app plays gets media info: 3 minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		HttpServer server = serveNothing();
		// An empty property selects the launcher activity; a bare class name is taken from this
		// package.
		String screen = System.getProperty("screen", "");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (screen.isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The first launcher activity of the app's own package; if there is none, get(0)
			// throws.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
			screen = info.activityInfo.name;
		} else if (!screen.contains(".")) {
			screen = StartApp.class.getPackage().getName() + "." + screen;
		}
		Class<? extends Activity> activityClass = Class.forName(screen).asSubclass(Activity.class);
		bindServices();
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// About 1 s of real time in 20 rounds, so background threads can finish while their posted
		// work and any started services are run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("Started " + screen + ", texts shown:");
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The build directory is where the resource package lies (test_config.properties names it).
		Properties config = new Properties();
		config.load(StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
		// Robolectric's test config names the resource package, and its parent folder is the build
		// directory.
		File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
		File png = new File(buildDir, "screenshot-" + activityClass.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
		stop(server);
	}

	/**
	 * Sends the app's http:// requests to a local server that answers each with 404: the app's
	 * remote addresses are placeholders, and nothing may reach the internet.
	 */
	static HttpServer serveNothing() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * As the system would, hands the screens the binders of the services they bind; Robolectric
	 * starts no service on a bind.
	 */
	static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		// The maps are static, so each run clears them first; this must happen before the activity
		// binds anything.
		SERVICES.clear();
		BOUND.clear();
		bind(new Intent(app, AudioCacheService.class), service(AudioCacheService.class).get());
		bind(new Intent("net.mivorio.dev24266.app227188.audio.action.START", null, app, AudioService.class),
				service(AudioService.class).get());
	}

	private static ServiceController<? extends Service> service(Class<? extends Service> serviceClass) {
		// computeIfAbsent builds and creates each service once; later calls return the same
		// controller.
		return SERVICES.computeIfAbsent(serviceClass.getName(), name -> Robolectric.buildService(serviceClass).create());
	}

	/**
	 * Runs the services the app started (Robolectric lists bound ones too), as the system would;
	 * an IntentService's work included.
	 */
	private static void runStartedServices() throws Exception {
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			// Skips intents that name no component, since there is no class to build, and intents
			// equal to a bound one.
			if (started.getComponent() != null && !BOUND.contains(new Intent.FilterComparison(started))) {
				Service service = service(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class))
						.withIntent(started).startCommand(0, 1).get();
				if (service instanceof IntentService) {
					// An IntentService handles its intent on its own mServiceLooper, so that
					// looper is idled to run the work.
					shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static void bind(Intent intent, Service service) {
		BOUND.add(new Intent.FilterComparison(intent));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.onBind(intent));
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped with all its children; otherwise texts print depth
		// first, in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
