// Stands in for the Cocos engine's org.cocos2dx.lib.Cocos2dxActivity (renderer and script runtime are not rebuilt):
// a plain FragmentActivity (the app hands it to fragment dialogs) showing a plain view where the game surface would be.
package org.cocos2dx.lib;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void setKeepScreenOn(boolean value) {
        // Flags the window from the calling thread; the engine posts this to the UI thread.
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
