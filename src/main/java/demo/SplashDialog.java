/*
 * Inflates the splash layout once, in the constructor, and keeps its background view and three
 * text views. The setters then only restyle or retext those views, whether or not the dialog is
 * showing. Callers show and hide it through showSplash and dismissSplash.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Full-screen splash shown while the game loads. The game drives it through JSBridge.
 */
public class SplashDialog extends Dialog {
    private final View mBg;
    private final TextView mTips;
    private final TextView mPercent;
    private final TextView mInfo;

    public SplashDialog(Context context) {
        super(context, R.style.FullScreen);
        setContentView(R.layout.splash_dialog);
        // Back presses and outside taps do not close the splash.
        setCancelable(false);
        mBg = findViewById(R.id.splash_bg);
        mTips = findViewById(R.id.splash_tips);
        mPercent = findViewById(R.id.splash_percent);
        mInfo = findViewById(R.id.splash_info);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setFontColor(int color) {
        mTips.setTextColor(color);
        mPercent.setTextColor(color);
        mInfo.setTextColor(color);
    }

    // Only the first tip is shown.
    public void setTips(String[] tips) {
        // An empty array leaves the previous tip text as it was; a null array throws.
        if (tips.length > 0) {
            mTips.setText(tips[0]);
        }
    }

    public void setBackgroundColor(int color) {
        mBg.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        // For example, 42 is shown as 42%; the value is not clamped to 0..100.
        mPercent.setText(percent + "%");
    }

    // Shows or hides the tips and the percent.
    public void showTextInfo(boolean show) {
        // GONE, rather than INVISIBLE, frees the space; the info text keeps its visibility either
        // way.
        int v = show ? View.VISIBLE : View.GONE;
        mTips.setVisibility(v);
        mPercent.setVisibility(v);
    }
}
