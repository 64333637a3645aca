/*
 * Serves as the launcher's main screen: it shows the help screens on first run, hosts
 * MainFragment, and styles the tips text. Registered OnKeyDownInterface listeners get every key
 * press before the activity handles it, plus a synthesized HOME press whenever a new intent
 * reaches the running activity. MENU opens the system settings and BACK is swallowed. Listeners
 * may be added or removed only after onCreate has created their list.
 */
package com.BELDEREX.rockitlauncher;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Fragments.MainFragment;
import com.BELDEREX.rockitlauncher.Utils.DebugUtility;
import com.BELDEREX.rockitlauncher.Utils.Utility;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {
    
    /**
     * Cached here and fetched again by checkCurrentFragmentManager if it is ever null.
     */
    private FragmentManager currentFragmentManager = null;
    // GoogleAnalytics
    private EasyTracker easyTracker = null;

    /**
     * Lets fragments or other components react to key presses; a listener's handling never changes
     * what onKeyDown returns.
     */
    public static interface OnKeyDownInterface {
        public void onKeyDown(int keyCode, KeyEvent event);
    };

    /**
     * Created in onCreate; addOnKeyDownInterface and removeOnKeyDownInterface would throw a
     * NullPointerException before then.
     */
    private ArrayList<OnKeyDownInterface> keyDownInterfaces = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtility.logE("TEST", "MainActivity onCreate");
        super.onCreate(savedInstanceState);
        // The help screen is launched on top, and this activity still builds its own UI underneath
        // so it is ready when help closes.
        if (Utility.isFirstTime(this)) {
            Utility.startHelpActivity(this);
        }
        Crashlytics.start(this);

        setContentView(R.layout.main_activity);
        easyTracker = EasyTracker.getInstance(this);

        TextView messageText = (TextView) findViewById(R.id.helpTipsText);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        messageText.setTypeface(tf);

        keyDownInterfaces = new ArrayList<OnKeyDownInterface>();

        currentFragmentManager = getSupportFragmentManager();
        showMainFragment();
    }
    
    public void showMainFragment(){
        if (checkCurrentFragmentManager()) {
            MainFragment mainFragment = new MainFragment();
            FragmentTransaction fTrans = currentFragmentManager.beginTransaction();

            // The tag lets the fragment be found later, and a repeated call replaces rather than
            // stacks the fragment.
            fTrans.replace(R.id.contentRootFrameLayout, mainFragment, "MainFragment fragment");
            // Tolerates being called after the activity's state was saved instead of throwing.
            fTrans.commitAllowingStateLoss();
        }
    }
    
    private boolean checkCurrentFragmentManager() {
        if (currentFragmentManager == null) {
            currentFragmentManager = getSupportFragmentManager();
        }
        return (currentFragmentManager != null);
    }

    public EasyTracker getEasyTracker() {
        return easyTracker;
    }

    public void setEasyTracker(EasyTracker easyTracker) {
        this.easyTracker = easyTracker;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every listener is notified of every key, before the switch below decides the return
        // value.
        if (keyDownInterfaces != null && keyDownInterfaces.size() > 0) {
            for (OnKeyDownInterface item : keyDownInterfaces)
                item.onKeyDown(keyCode, event);
        }

        boolean ret = false;
        // Reads the key code from the event rather than the keyCode parameter, which normally hold
        // the same value.
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_MENU://if press key_menu, turn to settings activity
                ret = true;
                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                // Needed so Settings opens in its own task rather than inside this one.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
                break;

            case KeyEvent.KEYCODE_BACK:// disable back btn
                // Returns without calling super, so the default back handling in onKeyDown is
                // never reached.
                ret = false;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;

        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugUtility.logE("TEST", "MainActivity onNewIntent");
        super.onNewIntent(intent);

        // A fresh HOME event is built for each listener, so listeners see this intent as a HOME
        // press.
        if (keyDownInterfaces != null && keyDownInterfaces.size() > 0) {
            for (OnKeyDownInterface item : keyDownInterfaces) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
                item.onKeyDown(KeyEvent.KEYCODE_HOME, keyEvent);
            }
        }

    }

    @Override
    protected void onPause() {
        DebugUtility.logE("TEST", "MainActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        DebugUtility.logE("TEST", "MainActivity onResume");
        super.onResume();
    }

    public void addOnKeyDownInterface(OnKeyDownInterface onKeyDownInterface) {
        // Duplicates are ignored, so each listener is called at most once per key press.
        if (!keyDownInterfaces.contains(onKeyDownInterface)) {
            keyDownInterfaces.add(onKeyDownInterface);
        }
    }

    public void removeOnKeyDownInterface(OnKeyDownInterface onKeyDownInterface) {
        keyDownInterfaces.remove(onKeyDownInterface);
    }
}
