/*
 * Loads a remote JSON config through Retrofit without blocking, takes its first data entry, checks
 * it against the installed version code and hands the access token it carries to the caller. The
 * caller passes an Activity and a TaskCallbacks, then calls getTokens with an optional progress
 * dialog. The result arrives later through onFetchSuccess or onFetchedError. A newer app version
 * brings up an update dialog from showMessage, either forced or optional. Failure paths dismiss
 * the progress dialog and report onFetchedError, while success leaves the dialog showing.
 */
package com.welbetro.news.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.welbetro.news.R;
import com.welbetro.news.model.TokenData;
import com.welbetro.news.model.TokenResponse;
import com.welbetro.news.retrofit.IApiInterface;
import com.welbetro.news.retrofit.RetrofitApiClient;
import com.welbetro.news.widget.CommonAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ir.pkokabi.alertview.AlertView;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenFetcher {

    /**
     * Used for the package manager lookup, for string resources and as the host of every dialog
     * and toast.
     */
    private Activity mActivity;
    private TaskCallbacks mCallbacks;

    /**
     * onFetchSuccess only ever gets a non-null, non-empty token; onFetchedError carries no detail,
     * since the reason is either shown to the user or dropped.
     */
    public interface TaskCallbacks {
        void onFetchSuccess(String token);

        void onFetchedError();
    }

    public TokenFetcher(Activity activity, TaskCallbacks taskCallbacks) {
        mActivity = activity;
        mCallbacks = taskCallbacks;
    }

    /**
     * Returns at once. Passing null skips all progress handling, and a dialog that is already
     * showing is not shown twice.
     */
    public void getTokens(ProgressDialog progressDialog) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        RetrofitApiClient.getClient().create(IApiInterface.class).getByUrl(Constants.TOKEN_URL).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                // Only 2xx codes reach parsing; any other status is reported in a toast as the
                // code and message on two lines.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    TokenResponse tokenResponse;
                    try {
                        // The body is read once as a string. An IOException while reading, or a
                        // body that is not JSON, is treated below as a token error.
                        tokenResponse = gson.fromJson(response.body().string(), TokenResponse.class);
                        // An empty body or a missing or empty data list is a token error too.
                        if (tokenResponse != null && tokenResponse.getData() != null && tokenResponse.getData().size() > 0) {
                            // Only the first entry is read; further entries are ignored.
                            TokenData tokenData = tokenResponse.getData().get(0);
                            // compared with the installed version code
                            if (mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode < tokenData.getApp_version()) {
                                // A forced update stops here. The dialog has no Cancel and cannot
                                // be cancelled with Back, and neither callback runs, so the caller
                                // gets no result.
                                if (tokenData.isForce_update()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    showMessage(tokenData.isForce_update());
                                } else {
                                    // An optional update only shows a dialog with Cancel and then
                                    // carries on exactly as for a current version, so the token is
                                    // still delivered.
                                    showMessage(tokenData.isForce_update());
                                    if (tokenData.getFb_access_token() != null &&
                                            !tokenData.getFb_access_token().equals("")) {
                                        // The callback is invoked before the token is saved under
                                        // ACCESS_TOKEN.
                                        mCallbacks.onFetchSuccess(tokenData.getFb_access_token());
                                        FastSave.getInstance()
                                                .saveString(Constants.ACCESS_TOKEN,
                                                        tokenData.getFb_access_token());
                                    } else {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        new AlertView(mActivity,
                                                mActivity.getResources().getString(R.string.cannot_access_token),
                                                0);
                                        mCallbacks.onFetchedError();
                                    }
                                }
                            } else {
                                if (tokenData.getFb_access_token() != null &&
                                        !tokenData.getFb_access_token().equals("")) {
                                    mCallbacks.onFetchSuccess(tokenData.getFb_access_token());
                                    FastSave.getInstance()
                                            .saveString(Constants.ACCESS_TOKEN,
                                                    tokenData.getFb_access_token());
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    mCallbacks.onFetchedError();
                                    new AlertView(mActivity,
                                            mActivity.getResources().getString(R.string.cannot_access_token),
                                            0);
                                }
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new AlertView(mActivity,
                                    mActivity.getResources().getString(R.string.cannot_access_token),
                                    0);
                            mCallbacks.onFetchedError();
                        }
                    } catch (IOException | JsonParseException | PackageManager.NameNotFoundException e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new AlertView(mActivity,
                                mActivity.getResources().getString(R.string.cannot_access_token),
                                0);
                        e.printStackTrace();
                        mCallbacks.onFetchedError();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mActivity, response.code() + "\n" + response.message(),
                            Toast.LENGTH_LONG).show();
                    mCallbacks.onFetchedError();
                }
            }

            // Network or request failure: nothing is shown to the user and the Throwable is not
            // passed on.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mCallbacks.onFetchedError();
            }
        });
    }

    /**
     * Both variants share the title, the text and an Update button that opens the store via
     * MainUtils.goToStore and then closes the dialog. Only the optional one adds Cancel, since
     * CommonAlertDialog hides the negative button when its text is empty and no negative listener
     * is set.
     */
    private void showMessage(boolean isForceUpdate) {
        if (isForceUpdate) {
            new CommonAlertDialog.Builder(mActivity)
                    .setTitle("Update the application")
                    .setMessage("This version of application is out of date.\nPlease update " +
                            "the application in play store.")
                    .setPositiveBtnText("Update")
                    .OnPositiveClicked(() -> MainUtils.goToStore(mActivity))
                    .build();
        } else {
            new CommonAlertDialog.Builder(mActivity)
                    .setTitle("Update the application")
                    .setMessage("This version of application is out of date.\nPlease update " +
                            "the application in play store.")
                    .setNegativeBtnText("Cancel")
                    .setPositiveBtnText("Update")
                    .OnPositiveClicked(() -> MainUtils.goToStore(mActivity))
                    .build();
        }
    }

}
