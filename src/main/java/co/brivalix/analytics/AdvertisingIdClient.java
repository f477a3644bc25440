package co.brivalix.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising ID from Google Play services by binding its advertising-ID service. The
 * call blocks until the service answers, so it is refused on the main thread, where the binding
 * callback itself arrives.
 */
public class AdvertisingIdClient {
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String INTERFACE_DESCRIPTOR =
			"com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final long BIND_TIMEOUT_SECONDS = 10;

	/**
	 * The advertising ID as the service reported it.
	 */
	public static class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Hands the binder from the main-thread callback to the waiting caller.
	 */
	private static class Connection implements ServiceConnection {
		/**
		 * Capacity 1: only the first binder is kept, and offer drops any later one without
		 * blocking the main thread.
		 */
		private final BlockingQueue binders = new LinkedBlockingQueue(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The queue takes no null: a service that binds without a binder leaves the wait to
			// time out.
			if (service != null)
				binders.offer(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		IBinder takeBinder() throws InterruptedException, TimeoutException {
			// Waits at most BIND_TIMEOUT_SECONDS (10 s) for the connection.
			IBinder binder = (IBinder) binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (binder == null)
				throw new TimeoutException("Advertising ID service did not connect");
			return binder;
		}
	}

	public static AdInfo getAdInfo(Context context) throws Exception {
		// The binding callback arrives on the main thread. Blocking that thread would keep it from
		// ever arriving, so every call would time out.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("getAdInfo cannot be called on the main thread");

		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		Connection connection = new Connection();
		// On false nothing is bound, so there is nothing to unbind.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IOException("Google Play services is not available");
		try {
			return new AdInfo(readId(connection.takeBinder()));
		} finally {
			// Unbinds after success, a timeout and a remote failure alike.
			context.unbindService(connection);
		}
	}

	private static String readId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The service checks this token against its descriptor before it answers.
			data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
			binder.transact(TRANSACTION_GET_ID, data, reply, 0);
			// Rethrows an exception that the service wrote into the reply before the ID is read.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
