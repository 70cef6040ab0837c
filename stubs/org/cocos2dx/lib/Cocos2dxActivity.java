// Stand-in for the cocos2d-x engine's activity: a plain Activity, no engine, no drawing.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}
