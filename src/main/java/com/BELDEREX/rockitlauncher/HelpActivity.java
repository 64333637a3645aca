/*
 * Walks the user through seven full-screen help pages, one per "Got it" click, loading each page's
 * background drawable by name from a fixed prefix plus the page number. The button is moved
 * between corners of the layout as the pages change, and on the last page it is reskinned and
 * centred at the bottom. A click on page 7, or a back press on any page, calls
 * Utility.setFirstTime and closes the activity.
 */
package com.BELDEREX.rockitlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.BELDEREX.rockitlauncher.Utils.Constants;
import com.BELDEREX.rockitlauncher.Utils.Utility;

public class HelpActivity extends Activity implements OnClickListener {

    private ImageView gotItButton = null;
    private RelativeLayout helpParentLayout = null;

    /**
     * Current page, 1 to 7; it starts at 1 and only increases, and onClick reads it to pick the
     * background and the button position.
     */
    private int help_page_no = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        gotItButton = (ImageView) findViewById(R.id.got_it_button);
        helpParentLayout = (RelativeLayout) findViewById(R.id.helpParentLayout);

        gotItButton.setOnClickListener(this);
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setBackgroundImage() {
        // For page 3 the drawable name is HELP_IMAGE_PREFIX followed by "3", looked up at run time
        // rather than through a generated R id.
        int imgId = getResources().getIdentifier(String.format("%1$s%2$d", Constants.HELP_IMAGE_PREFIX, help_page_no), "drawable", getPackageName());
        helpParentLayout.setBackgroundResource(imgId);
    }
    
    private void finishHelp(){
        Utility.setFirstTime(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.got_it_button:
                // Pages 1 to 6 advance on a click, so a click on page 6 shows page 7, and the next
                // click ends the help.
                if (help_page_no < 7) {
                    LayoutParams lp = (LayoutParams) gotItButton.getLayoutParams();
                    
                    gotItButton.bringToFront();
                    help_page_no++;
                    setBackgroundImage();

                    // Rules on the shared params accumulate, so ALIGN_PARENT_BOTTOM is removed
                    // with 0 before the top-right rules are added; pages 5 and 6 change nothing
                    // and keep page 4's top-right position.
                    if (help_page_no==3||help_page_no==4) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        gotItButton.setLayoutParams(lp);
                    }else if (help_page_no == 7) {
                        // Clears the top-right rules left from pages 3 and 4 so the button can sit
                        // at bottom centre.
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        gotItButton.setLayoutParams(lp);
                        gotItButton.setBackgroundResource(R.drawable.letsrock_button_selector);
                    }

                    gotItButton.postInvalidate();
                } else {
                    finishHelp();
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the activity, and finishHelp still runs so a skipped
        // help counts the same as a completed one.
        super.onBackPressed();
        finishHelp();
    }

}
