/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity. The engine (its GL view, renderer and
 * native game loop) is not part of this project; this plain Activity lets the project's
 * activities run. It draws nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
