/*
 * Empty FragmentActivity subclass that screens can extend; it adds no behavior.
 */
package com.brarano.daiyustage.ui.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
