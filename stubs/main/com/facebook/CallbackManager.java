/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): hands an activity result
 * on to the callback registered for its request code; other request codes are not its own.
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	class Factory {

		public static CallbackManager create() {
			return new Registro();
		}
	}

	/** The callbacks of one manager, by request code. */
	final class Registro implements CallbackManager {

		private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

		public void registra(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback = callbacks.get(requestCode);
			return callback != null && callback.onActivityResult(resultCode, data);
		}
	}
}
