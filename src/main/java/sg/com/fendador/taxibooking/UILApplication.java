package sg.com.fendador.taxibooking;

import android.app.Application;

import b.a.a.a.c;

import com.b.a.b.e;
import com.b.a.b.f;
import com.facebook.AppEventsLogger;

public class UILApplication extends Application {

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialise third-party SDKs
		c.a(this, new com.a.a.a_2());
		AppEventsLogger.a(this);
		
		// The chain's final c() yields the f instance passed to e.a().a below.
		f config = new f.a_2(getApplicationContext())
				.a(3)
				.b(3)
				.c(150000)
				.a()
				.a(new com.b.a.a.a.b.c())
				.b()
				.c();
		e.a().a(config);
	}
}
