/*
 * Reads the advertising ID and the limit-ad-tracking flag from the Google Play services identifier
 * service, using a bound service and raw binder calls. getAdvertisingIdInfo binds with an
 * AdvertisingServiceConnection, whose one-slot queue hands the binder from the connection callback
 * to the waiting caller thread. AdvertisingInterface then writes the interface token and sends two
 * transactions on that binder. The two replies are packed into an immutable AdInfo, and the
 * service is unbound in a finally block on every path.
 */
package com.c.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {

	/**
	 * Immutable result holder built only by getAdvertisingIdInfo; the id is whatever string the
	 * service replied with, so it can be null.
	 */
	public static final class AdInfo{
		private final String advertisingId;
		
		private final boolean limitAdTracking;
		
		AdInfo(String advetisingId,boolean limitAdTrackingEnable){
			this.advertisingId = advetisingId;
			this.limitAdTracking = limitAdTrackingEnable;
		}
		
		public String getAdvertisingId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
		
	}
	
	/**
	 * 必须在主线程以外子线程中唤起
	 * 否则抛出{@link IllegalStateException}
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) {
		// Connection callbacks are delivered on the main thread, so blocking there in getBinder
		// would never see the binder and would only end at the ten-second timeout.
		if(Looper.myLooper() == Looper.getMainLooper()){
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		AdInfo info = null;
		try{
			// A false return (no matching service) leaves info null; a SecurityException from
			// binding is printed and also yields null.
			boolean bindService = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if(bindService){
				// Blocks up to ten seconds; a null binder means timeout or interruption, and the
				// early return still runs the unbind in finally.
				IBinder binder = connection.getBinder();
				if(binder == null){
					return null;
				}

				AdvertisingInterface adInterface = new AdvertisingInterface(binder);
				String advertisingId = adInterface.getAdvertisingId();
				// Sends true as the argument of transaction 2; the flag returned is the service's
				// reply, not this argument.
				boolean limitAdTracking = adInterface.isAdTrackingLimited(true);
				info = new AdInfo(advertisingId, limitAdTracking);
			}
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(RemoteException e){
			e.printStackTrace();
		}finally{
			// Runs after both success and failure, including the early null return, so the
			// connection is always released.
			context.unbindService(connection);
		}
		return info;
	}
	
	private static final class AdvertisingServiceConnection implements ServiceConnection{
		
		/**
		 * Guards getBinder so the binder is taken at most once per connection; a second call
		 * throws IllegalStateException.
		 */
		boolean connected = false;
		/**
		 * Capacity of one: the callback thread puts the binder and the thread blocked in getBinder
		 * takes it.
		 */
		private final LinkedBlockingQueue<IBinder> binderQueue;
		public AdvertisingServiceConnection(){
			this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				this.binderQueue.put(service);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		public IBinder getBinder(){
			synchronized (this) {
				if(connected){
					throw new IllegalStateException();
				}
				else{
					connected = true;
				}
			}
			try {
				// Returns null if no binder arrives within ten seconds.
				IBinder poll = this.binderQueue.poll(10, TimeUnit.SECONDS);
				return poll;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	private static final class AdvertisingInterface implements IInterface{

		private IBinder remote;
		public AdvertisingInterface(IBinder pRemoteBinder) {
			this.remote = pRemoteBinder;
		}
		
		public String getAdvertisingId()throws RemoteException{
			String id;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try{
				int flags = 0;
				// The token must match the descriptor the remote side checks; readException
				// rethrows a failure reported by the service before the reply string is read.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.remote.transact(1, data, reply, flags);
				reply.readException();
				id = reply.readString();
			}finally{
				// Both parcels are recycled even when transact or readException throws.
				reply.recycle();
				data.recycle();
			}
			
			return id;
		}
		
		public boolean isAdTrackingLimited(boolean paramBoolean)throws RemoteException{
			boolean bool = true;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try{
				int flags = 0;
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(paramBoolean ? 1 : 0);
				this.remote.transact(2, data, reply, flags);
				reply.readException();
				// Any nonzero reply maps to true, so only a reply of 0 means tracking is not
				// limited.
				bool = reply.readInt() != 0;
			}finally{
				reply.recycle();
				data.recycle();
			}
			
			return bool;
		}
		
		@Override
		public android.os.IBinder asBinder() {
			return this.remote;
		}
	}
	
}
