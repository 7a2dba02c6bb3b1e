/*
 * Drives a text input bar made of an edit field, a character counter, a send button and a progress
 * bar. All views and the activity sit in static fields, so every instance shares the same bar. The
 * constructor stores the activity, and init must run before any setter that touches a view. Until
 * then those fields are null and a NullPointerException follows. init also records whether the
 * device runs Android 6 or later, and setContainerHeight lays the bar out differently on that
 * basis.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxEditText;

import kr.co.dalraria.apps.common.DeviceUtils;

public class InputOverlay {

    private static Activity activity;
    private static boolean initialized;
    private static boolean isModernSdk;

    private static LinearLayout container;
    private static Cocos2dxEditText editText;
    private static TextView counterView;
    private static Button sendButton;
    private static ProgressBar progressBar;
    
	/**
	 * initialized ends up true as soon as an instance is built, whether or not init has been
	 * called yet.
	 */
	InputOverlay(Activity act) {
		activity = act;
		initialized = false;
        markInitialized();
	}

    public void markInitialized() { initialized = true; }

    public void setCounterTextSize(int size) { counterView.setTextSize(size); }

    /**
     * For cur 3 and max 40 the counter reads "3 / 40".
     */
    public void setCounter(int cur, int max) {
        String counter = String.valueOf(cur) + " / " + String.valueOf(max);
        counterView.setText(counter);
    }

    public void setInputText(String text) { editText.setText(text); }

	public void init(Cocos2dxEditText editText, LinearLayout container,
            TextView counterView, Button sendButton, ProgressBar progressBar) {

        this.editText = editText;
        this.container = container;
        this.counterView = counterView;
        this.sendButton = sendButton;
        this.progressBar = progressBar;

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click sends only an ENTER key-down to the edit field, so the field's own key
                // handling reacts as if the user pressed Enter.
                InputOverlay.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        });

        // The counter text is 14 on screens whose diagonal is under 7 and 16 otherwise, in the
        // units DeviceUtils returns.
        double diagonal = DeviceUtils.getScreenDiagonal(activity);
        if (diagonal < 7) {
            setCounterTextSize(14);
        } else {
            setCounterTextSize(16);
        }

        // isModernSdk is set only here, so setContainerHeight called before init takes the false
        // branch.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            this.isModernSdk = false;
        } else {
            this.isModernSdk = true;
        }
	}

    public void setContainerVisible(boolean visible) {
        int value = View.VISIBLE;
        if (!visible) {
            value = View.GONE;
        }
        container.setVisibility(value);
    }

    public void setContainerHeight(int orgHeight) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Heights from 1 to 199 are replaced by 395, while 0 and negative values pass through
        // unchanged. For example, orgHeight 150 becomes 395, and on Android 6+ the bar is then
        // (int)(395 * 0.71) = 280 high with a top margin of 115.
        int height = (orgHeight > 0 &&  orgHeight< 200) ? 395 : orgHeight;
        if (this.isModernSdk) {
            // On Android 6+, shrink the container and push it down by the difference.
            int scaled = (int)(height * 0.71);
            params.height = scaled;

            // The FrameLayout.LayoutParams copy takes only width and height from params, so in the
            // older-SDK branch the top margin is 0.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
            layoutParams.topMargin = (height - scaled);
            container.setLayoutParams(layoutParams);
            editText.setTextSize(14);
        } else {
            params.height = height;
            container.setLayoutParams(new FrameLayout.LayoutParams(params));
        }
    }

    public void setInputHint(String hint) { editText.setHint(hint); }

    public boolean isInitialized() { return initialized; }

    /**
     * Posting to the progress bar moves the visibility change onto the UI thread, so callers on
     * other threads can use it.
     */
    public void showProgress() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideProgress() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the spinner's space in the layout, whereas
                // setContainerVisible(false) uses GONE and frees it.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
