/*
 * Runs process-wide start-up before any activity: it starts crash reporting and Facebook app-event
 * logging, then configures the shared Universal Image Loader instance once.
 */
package sg.com.fendador.taxibooking;

import android.app.Application;

import io.fabric.sdk.android.Fabric;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;

public class UILApplication extends Application {

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialise third-party SDKs
		Fabric.with(this, new Crashlytics());
		AppEventsLogger.activateApp(this);
		
		// Sets three loader threads and a memory cache of 150000 bytes that holds only one size
		// per image. Files on disk are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(3)
				.memoryCacheSize(150000)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
