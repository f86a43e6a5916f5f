// Stands in for NativeActivity.onCreate on the Robolectric host: the real one casts the class loader
// to BaseDexClassLoader to find the native library and throws; this one only marks super.onCreate called.
package com.dorrora.host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject private NativeActivity real;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		ReflectionHelpers.setField(Activity.class, real, "mCalled", true);
	}
}
