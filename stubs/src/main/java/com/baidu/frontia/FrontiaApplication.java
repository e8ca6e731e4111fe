/*
 * Stand-in for Baidu Frontia's FrontiaApplication (com.baidu.frontia), which no registry serves.
 * The app's Application (HD) extends it; here it is a plain android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
