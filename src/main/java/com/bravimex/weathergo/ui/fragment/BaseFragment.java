/*
 * Base for the app's fragments: onActivityCreated fills the shared fields with the host activity,
 * its application context, a handler and the app-wide data and weather singletons, so subclasses
 * can use them only after it runs. It also offers a reused progress dialog and a single-slot
 * toast, both skipped when the fragment is not attached, plus a ResultCallback through which a
 * fragment reports results.
 */
package com.bravimex.weathergo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;

public class BaseFragment extends Fragment {
    private final static String TAG = BaseFragment.class.getName();

    protected Activity activity;
    protected Handler handler;
    protected Context context;
    protected WeatherClient weatherClient;
    protected WeatherDataManager weatherManager;
    protected DataService dataService;
    protected BaseFragment.ResultCallback resultCallback;

    private Toast toast;
    private ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Application context, used by showToast and by subclasses; it outlives the activity.
        context = activity.getApplicationContext();

        // The handler binds to the looper of the thread running this callback, the main thread, so
        // runnables posted to it run there.
        handler = new Handler();
        dataService = ((WeatherApplication) activity.getApplication()).getDataService();
        weatherClient = WeatherClient.getInstance();
        weatherManager = WeatherDataManager.getInstance();
    }

    protected void showProgressDialog(int message, DialogInterface.OnCancelListener cancelListener){
        if (!isAdded() || null == activity) {
            return;
        }

        // The dialog is built once and reused; only the cancel listener and the message change per
        // call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.setOnCancelListener(cancelListener);
        // message is a string resource id.
        progressDialog.setMessage(getString(message));
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Not isAdded(): onDetach calls this after the fragment is removed, and the dialog must go.
        if (null == activity) {
            return;
        }

        // Dismissing after the window is gone can throw; the exception is printed instead of
        // passed on.
        if (progressDialog != null && progressDialog.isShowing()) {
            try{
                progressDialog.dismiss();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * code picks one of the toast messages below. Codes without a case show nothing.
     */
    protected void showToast(int code) {
        Logger.debug(TAG, "show toast, isAdded:%s, mActivity:%s", isAdded(), activity);
        if (!isAdded() || null == activity) {
            return;
        }
        String message = null;
        switch (code) {
            case 2:
                message = getString(R.string.toast_city_existed_tip);
                break;
            case 3:
                message = getString(R.string.toast_max_city_support_tip);
                break;
            case 4:
                message = getString(R.string.toast_add_city_failed);
                break;
            case 5:
                message = getString(R.string.toast_location_failed_tip);
                break;
            case 6:
                message = getString(R.string.located_success);
                break;
            case 1:
                message = getString(R.string.toast_require_network_tip);
                break;
            case 7:
                message = getString(R.string.get_weather_failed);
                break;
            case 8:
                message = getString(R.string.error_ok);
                break;
            default:
                break;
        }

        if (message != null) {
            // Cancelling the previous toast makes a new message replace it instead of queuing
            // behind it.
            if (toast != null) {
                toast.cancel();
            }
            Logger.debug(TAG, "show toast, message:%s", message);
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgressDialog();
    }

    /**
     * Lets a host receive a fragment's results; each subclass that calls it decides what
     * resultCode and result mean.
     */
    public interface ResultCallback {
        void onResult(Fragment fragment, int resultCode, Object result);
    }
}
