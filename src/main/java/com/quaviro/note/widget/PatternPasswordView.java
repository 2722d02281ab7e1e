/*
 * A pattern lock whose behavior is chosen by setStatus: mode 0 takes a first pattern, mode 1 asks
 * for it again and on a match saves it as the password, turns the lock on and posts a
 * MenuRefreshEvent, and mode 2 checks input against the saved password. The inflated
 * LockPatternView reports each finished pattern to patternListener, which encodes it as a digit
 * string, updates the tips text and moves between modes. Patterns under four cells are refused in
 * every mode, and refused or wrong input turns the tips red and clears the grid after 500 ms.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.event.MenuRefreshEvent;
import com.quaviro.note.util.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PatternPasswordView extends BasePasswordView {
    private TextView tipsText;
    private LockPatternView lockPatternView;

    /**
     * Holds the mode 0 pattern until mode 1 confirms it.
     */
    private String savedPattern = "";

    public PatternPasswordView(Context context) {
        this(context, null);
    }

    public PatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * With row and column each in 0..2, every cell becomes one digit 0..8 in drawing order, e.g.
     * (0,0),(1,1),(2,2),(2,1) gives "0487".
     */
    private String patternToString(List<LockPatternView.Cell> pattern) {
        String result = "";
        for (LockPatternView.Cell cell : pattern) {
            result += cell.row * 3 + cell.column;
        }
        return result;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_pattern_layout, this);
        tipsText = (TextView) findViewById(R.id.tips);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(patternListener);
    }

    @Override
    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    @Override
    public void setRealStatus(boolean realStatus) {
        this.realStatus = realStatus;
    }

    /**
     * The mode set here decides which branch onPatternDetected takes; a value outside 0..2 still
     * sets the mode but leaves the tips text as it is, and later patterns then match no branch.
     */
    @Override
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case 0:
                tipsText.setTextColor(Color.WHITE);
                tipsText.setText(R.string.pattern_set_new);
                break;
            case 1:
                tipsText.setTextColor(Color.WHITE);
                tipsText.setText(R.string.pattern_confirm);
                break;
            case 2:
                tipsText.setTextColor(Color.WHITE);
                tipsText.setText(R.string.pattern_verify);
                break;
        }
    }

    /**
     * Instance initializers run after super() and before the constructor body, so this is already
     * set when initViews registers it.
     */
    LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A short pattern neither changes the mode nor counts toward errorCount.
            if (pattern == null || pattern.size() < 4) {
                tipsText.setTextColor(LockPatternView.WRONG_COLOR);
                tipsText.setText(R.string.pattern_count_error);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.postDelayed(resetRunnable, 500L);
                return;
            }
            switch (status) {
                case 0:
                    // Mode 0 accepts any pattern of four or more cells without comparing, then
                    // clears the grid for the confirmation.
                    savedPattern = patternToString(pattern);
                    setStatus(1);
                    lockPatternView.postDelayed(resetRunnable, 500L);
                    break;
                case 1:
                    // On a mismatch the mode stays 1 and savedPattern keeps the first pattern, so
                    // only the confirmation is retried.
                    if (savedPattern.equals(patternToString(pattern))) {
                        // On success the grid is left showing the Correct state; nothing here
                        // clears it.
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        passwordListener.onVerified();

                        AppSettings.getInstance().setPassword(savedPattern);
                        AppSettings.getInstance().setPasswordEnabled(true);
                        EventBus.getDefault().post(new MenuRefreshEvent());
                    } else {
                        tipsText.setTextColor(LockPatternView.WRONG_COLOR);
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        tipsText.setText(R.string.pattern_twice_not_same);
                        lockPatternView.postDelayed(resetRunnable, 500L);
                    }
                    break;
                case 2:
                    // A match needs the stored string to use the same row*3+column encoding as
                    // patternToString.
                    String pwd = AppSettings.getInstance().getPassword();
                    if (pwd.equals(patternToString(pattern))) {
                        if (passwordListener != null) passwordListener.onVerified();
                    } else {
                        tipsText.setTextColor(LockPatternView.WRONG_COLOR);
                        tipsText.setText(R.string.pattern_verify_error);
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        lockPatternView.postDelayed(resetRunnable, 500L);

                        // Every second wrong pattern fires onLockout and starts the count again,
                        // e.g. four failures give two lockouts; a success does not reset it, so
                        // fail, success, fail also locks out.
                        errorCount++;
                        if (errorCount >= 2) {
                            errorCount = 0;
                            if (passwordListener!=null){
                                passwordListener.onLockout();
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPatternCleared() {

        }
    };

    /**
     * Posted 500 ms later so the error or accepted state stays visible briefly before the grid is
     * wiped.
     */
    private final Runnable resetRunnable =
            new Runnable() {
                @Override
                public void run() {
                    lockPatternView.clearPattern();
                }
            };
}
