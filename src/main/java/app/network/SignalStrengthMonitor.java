/*
 * Registers a PhoneStateListener for signal-strength updates, always on the main thread, and
 * stores the latest GSM signal strength in signalStrength. start may be called from any thread and
 * posts the registration to the main thread when needed.
 */
package app.network;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

import app.thread.MainThreadExecutor;
import app.utils.ThreadUtils;

/**
 * 监视信号强度
 */
public class SignalStrengthMonitor {

	private StrengthListener listener;
	private int signalStrength;

	private void listen(Context context) {
		// listener is only read and set on the main thread, so repeated start calls register one
		// listener; without a TelephonyManager nothing is registered and a later call retries.
		if (this.listener != null) {
			return;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			this.listener = new StrengthListener(this);
			tm.listen(this.listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public void start(final Context context) {
		if (ThreadUtils.isMainThread()) {
			listen(context);
		} else {
			MainThreadExecutor.getInstance().post(new Runnable() {
				@Override
				public void run() {
					listen(context);
				}
			});
		}
	}

	private static class StrengthListener extends PhoneStateListener {

		/**
		 * Weak reference lets the monitor be garbage-collected while the system still holds this
		 * listener; updates are then silently dropped.
		 */
		private final WeakReference<SignalStrengthMonitor> monitor;

		StrengthListener(SignalStrengthMonitor monitor) {
			this.monitor = new WeakReference<>(monitor);
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			SignalStrengthMonitor monitor = this.monitor.get();
			if (monitor != null) {
				synchronized (monitor) {
					monitor.signalStrength = signalStrength.getGsmSignalStrength();
				}
			}
		}
	}

}
