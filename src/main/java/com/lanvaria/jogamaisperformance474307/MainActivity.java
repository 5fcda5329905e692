package com.lanvaria.jogamaisperformance474307;

import com.facebook.react.ReactActivity;

/**
 * The launcher. Its launchMode is singleTask, so an intent sent to the running app reaches it
 * as onNewIntent.
 */
public class MainActivity extends ReactActivity {
}
