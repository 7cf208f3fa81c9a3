/*
 * Adds DKPlatform's application-level initialization after the base App's onCreate runs.
 */
package org.cocos2dx.lua;

import com.duoku.platform.single.DKPlatform;
import com.shunwo.xg.App;

public class SwtestApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        DKPlatform.getInstance().invokeBDInitApplication(this);
    }
}
