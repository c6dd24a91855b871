/*
 * Runs the GET request off the main thread, then on the main thread saves timing values and the
 * app list from the reply. doInBackground expects four arguments in order: two values that become
 * strings for DHTParams, a parameter list, and the endpoint.
 */
package com.mivavan.ad.networklib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mivavan.ad.AdmobHelper;
import com.mivavan.ad.MistUtils;
import com.mivavan.ad.PrefUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DHTRunNetworkTask extends AsyncTask<Object, Void, DHTResults> {

    private Context ctx;

    public DHTRunNetworkTask(Context ctx) {
        setCtx(ctx);
    }

    @Override
    protected DHTResults doInBackground(Object... objects) {
        DHTResults result = null;

        // String.valueOf turns a null argument into the text "null". Passing fewer than four
        // objects throws, is caught below, and yields a null result.
        try {
            //clear image cache
            MistUtils.clearImageCache(ctx);

            // first three objects build the request params
            DHTParams paramsRequest = new DHTParams(String.valueOf(objects[0]), String.valueOf(objects[1]), (ArrayList) objects[2]);

            // fourth object is base url request
            result = DHTRequest.requestGetData(String.valueOf(objects[3]), paramsRequest);
            // For a non-zero rescode the data is null and this line throws, but result is already
            // assigned, so it is still returned.
            Log.e("netdebug", result.getData().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(DHTResults result) {

        long switchTime = 0;
        long periodExpirationTime = 0;
        if (result != null) {
            try {
                JSONObject appAdsJsonData = result.getData();
                // A null data object, which is what a non-zero rescode gives, changes nothing.
                if (appAdsJsonData != null) {
                    //parse switch time and expiration time first
                    periodExpirationTime = appAdsJsonData.getLong("expiration_time");

                    // Both keys are read before any write, so if either is missing no preference
                    // changes. Expiration is stored as now plus the period, while the switch value
                    // is only multiplied by 1000 (90 becomes 90000). "apps" is read last, so if it
                    // is missing both times are still saved but the old cache is kept.
                    switchTime = appAdsJsonData.getLong("switch_time");

                    // save next expiration time
                    PrefUtils.setLongPreference(getCtx(), AdmobHelper.PREF_EXPIRATION_TIME_KEY, System.currentTimeMillis() + periodExpirationTime);

                    //save next switch time
                    PrefUtils.setLongPreference(getCtx(), AdmobHelper.PREF_SWITCH_TIME_KEY, switchTime * 1000);

                    //save new json
                    MistUtils.saveJsonCache(getCtx(), appAdsJsonData.getJSONArray("apps").toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public Context getCtx() {
        return ctx;
    }
}
