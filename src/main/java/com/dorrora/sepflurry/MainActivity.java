/*
 * A bare Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.dorrora.sepflurry;

import android.app.Activity;
import android.os.Bundle;

/**
 * 主页面
 */
public class MainActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
