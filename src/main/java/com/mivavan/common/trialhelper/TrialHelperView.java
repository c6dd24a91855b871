/*
 * Shows either a paid feature or an upgrade panel, chosen by the TrialHelper passed to setup. The
 * view inflates its own layout and stays hidden until setup decides. An expired trial hides the
 * paid view and shows the expiry text. A running trial keeps the paid view and shows a days-left
 * message, visible only when the helper asks for it. A non-trial hides the panel. The go-pro
 * button opens the market page of the helper's pro package, and does nothing before setup has run.
 */
package com.mivavan.common.trialhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class TrialHelperView extends LinearLayout implements View.OnClickListener {
    /**
     * One day in milliseconds; the long suffix on the last factor makes the final multiplication
     * long.
     */
    private final static long DAY = 24*60*60 * 1000l;

    private View mPaidView;
    private TrialHelper mHelper;
    private TextView mExpireTxtView;

    public TrialHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_trial_helper, this);
        mExpireTxtView = (TextView) findViewById(R.id.text_expire_msg);
        findViewById(R.id.btn_go_pro).setOnClickListener(this);

        // Hidden until setup picks a state, so the panel never flashes before the trial check.
        setVisibility(GONE);

    }

    public interface TrialHelper {
        // check if current version is trial version
        boolean isTrial();

        // check if trial period is expired.
        boolean isExpire(Context context);

        long timeRemain(Context context);

        String getProPackage();

        boolean alwaysShowGoProView();
    }


    /**
     * Both arguments are used without a null check, so they must be non-null; calling again
     * re-evaluates and overwrites the visibility of both views.
     */
    public void setup(View paidView, TrialHelper helper) {
        mPaidView = paidView;
        mHelper = helper;

        if (mHelper.isTrial()) {
            if (mHelper.isExpire(getContext())) {
               mPaidView.setVisibility(GONE);
               setVisibility(View.VISIBLE);
               mExpireTxtView.setText("Thank you for using our applicaiton. The trial period is expired. Purchase Pro version do enjoy this feature");
            } else {
                mPaidView.setVisibility(VISIBLE);
                // The remaining-days text is set even when the panel stays hidden, so it is ready
                // if it is shown later.
                setVisibility(mHelper.alwaysShowGoProView() ? VISIBLE : GONE);
                mExpireTxtView.setText(String.format("Trial version. Remain %d days.", toDay(mHelper.timeRemain(getContext()))));
            }
        } else {
            setVisibility(GONE);
            mPaidView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before setup are ignored.
        if (mHelper != null) {
            Intents.startMarketAppActivity(getContext(), mHelper.getProPackage());
        }
    }

    /**
     * Whole days, rounded down, but never below 1: 129,600,000 ms (1.5 days) gives 1, 12 hours
     * gives 1, and 3.9 days gives 3.
     */
    private int toDay(long milisecond) {
        return milisecond < DAY ? 1 : (int) (milisecond / DAY);
    }

    /**
     * False before setup, since there is no helper to ask yet.
     */
    public boolean isExpire() {
        return mHelper == null ? false : mHelper.isExpire(getContext());
    }


}
