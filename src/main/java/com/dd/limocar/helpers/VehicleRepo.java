/*
 * Loads the vehicle types offered at a latitude and longitude through the API and keeps them in
 * one shared list. The lazily created singleton owns that list. Each successful load clears and
 * refills it in place, so callers already holding the list see the new contents, and then passes
 * it to the listener. A missing body, a network error or unparseable JSON goes to the failure
 * callback instead.
 */
package com.dd.limocar.helpers;

import com.dd.limocar.models.Car;
import com.dd.limocar.network.IApiInterface;
import com.dd.limocar.network.ResponseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the vehicle types offered near the last position asked for. The list object stays the
 * same; a load replaces its contents.
 */
public class VehicleRepo {
    private static VehicleRepo mInstance;
    private final ArrayList<Car> mVehicleList = new ArrayList<>();

    public interface IVehicleListener {
        void afterVehicleList(ArrayList<Car> list);

        void afterVehicleListFailed(String message);
    }

    /**
     * Not synchronized; the single instance is created on the first call and reused afterwards.
     */
    public static VehicleRepo getInstance() {
        if (mInstance == null) {
            mInstance = new VehicleRepo();
        }
        return mInstance;
    }

    private VehicleRepo() {
    }

    public ArrayList<Car> getVehicleList() {
        return mVehicleList;
    }

    public void loadVehicleList(IApiInterface api, double latitude, double longitude, final IVehicleListener listener) {
        api.getVehicleTypes("GetVehicleTypes", latitude, longitude).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-2xx responses, so those go to onFailure with
                // the status code, e.g. "java.io.IOException: HTTP 500".
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                // Starts empty so the catch below can still build an error message from whatever
                // was read; if reading the body itself fails, ResponseHelper gets an empty string.
                String body = "";
                Car[] cars;
                try {
                    body = response.body().string();
                    cars = new Gson().fromJson(body, Car[].class);
                } catch (IOException | JsonSyntaxException e) {
                    LogHelper.errorLog(e.toString());
                    listener.afterVehicleListFailed(new ResponseHelper(body).getResponseObject().errorMessage);
                    return;
                }
                // Cleared only after parsing succeeded, so a failed load leaves the previous list
                // intact.
                mVehicleList.clear();
                Collections.addAll(mVehicleList, cars);
                listener.afterVehicleList(mVehicleList);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.afterVehicleListFailed(t.toString());
            }
        });
    }
}

