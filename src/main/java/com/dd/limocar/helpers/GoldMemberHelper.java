/*
 * Fetches the passenger's gold membership status. checkGoldEligibilty sends the passenger id and
 * checks success through ResponseHelper. It then reads Count and Message into a
 * GoldMemberShipModel, which is both cached statically and passed to the listener. The cache is
 * shared by every instance and read through getmGmsModel, which returns null before the first
 * success and after refreshGms. A failed call or an unsuccessful answer is logged and shown as a
 * toast when there is a context, and the listener is not called.
 */
package com.dd.limocar.helpers;

import android.content.Context;

import com.dd.limocar.design.CustomToast;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.network.IApiInterface;
import com.dd.limocar.network.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks how many rides the passenger is away from gold membership. The answer is kept until
 * refreshGms() (e.g. on logout).
 */
public class GoldMemberHelper {
    /**
     * Set only after a successful answer; an error leaves the earlier value in place.
     */
    private static GoldMemberShipModel mGmsModel;
    private Context mContext;
    private IApiInterface mApiInterface;
    private IGoldMembership mListener;

    public static class GoldMemberShipModel {
        public int count;
        public String message;
    }

    public interface IGoldMembership {
        void afterCheckGoldEligilbilty(GoldMemberShipModel model);
    }

    public GoldMemberHelper(Context context, IApiInterface apiInterface, IGoldMembership listener) {
        mContext = context;
        mApiInterface = apiInterface;
        mListener = listener;
    }

    public static GoldMemberShipModel getmGmsModel() {
        return mGmsModel;
    }

    public static void refreshGms() {
        mGmsModel = null;
    }

    public void checkGoldEligibilty() {
        mApiInterface.checkGoldEligibility("GetGoldMembershipStatus", AppController.getPassenger().getPassengerId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                        try {
                            // The body can be read only once, so it is kept as a string and parsed
                            // twice: by ResponseHelper for the status and by JSONObject for the
                            // fields.
                            String body = response.body().string();
                            ResponseHelper.ResponceBody result = new ResponseHelper(body).getResponseObject();
                            if (!result.isSuccess) {
                                showMessage(result.errorMessage);
                                return;
                            }
                            JSONObject json = new JSONObject(body);
                            GoldMemberShipModel model = new GoldMemberShipModel();
                            // A missing Count or Message throws before the cache is assigned, so
                            // neither the cache nor the listener changes.
                            model.count = json.getInt("Count");
                            model.message = json.getString("Message");
                            mGmsModel = model;
                            mListener.afterCheckGoldEligilbilty(model);
                        } catch (JSONException | IOException e) {
                            LogHelper.errorLog(e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showMessage("Could not reach the server, please try again");
                    }
                });
    }

    private void showMessage(String message) {
        LogHelper.errorLog(message);
        // With a null context the message is still logged, just not shown.
        if (mContext != null) {
            new CustomToast(mContext).showToast(message);
        }
    }
}
