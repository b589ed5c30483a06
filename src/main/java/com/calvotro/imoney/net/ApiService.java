/*
 * Declares the four Retrofit GET endpoints. Each takes a map that is sent as query parameters and
 * returns a Call whose body goes through the converter factory installed by NetController.
 */
package com.calvotro.imoney.net;

import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.RatesData;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.models.SimpleChartModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiService {
    @GET("api/currency")
    Call<RatesData> getCurrency(@QueryMap Map<String,String> params);

    @GET("api/rates")
    Call<RatesInfoModel> getRates(@QueryMap Map<String,String> params);

    @GET("api/rates/chart")
    Call<ChartModel> getChart(@QueryMap Map<String,String> params);

    @GET("api/rates/simple_chart")
    Call<SimpleChartModel> getSimpleChart(@QueryMap Map<String,String> params);
}
