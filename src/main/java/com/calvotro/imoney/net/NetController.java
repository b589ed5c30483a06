/*
 * Single shared controller that builds one ApiService from an OkHttp client, using the salt-aware
 * header interceptor and HazeGsonConverterFactory, and offers one request method per endpoint.
 * Each request starts from CommonApi.getDefaultRequestParams, adds its own keys and enqueues the
 * call, so the network work runs off the caller's thread and Retrofit calls back later. Successful
 * bodies go to Presenter and JsonFileHelper; failures post a refresh event carrying false on the
 * default EventBus, except for the simple chart, which reports nothing. getInstance must run with
 * a Context before any request, since every request reads the inherited context.
 */
package com.calvotro.imoney.net;

import android.content.Context;

import com.calvotro.clover_app.models.CSMessageUpdateInfo;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.models.MessageHonored;
import com.calvotro.clover_app.net.CSBaseNetController;
import com.calvotro.imoney.config.CommonApi;
import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.MessageChartRefreshed;
import com.calvotro.imoney.models.MessageRatesInfoRefreshed;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.RatesData;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.models.SimpleChartModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.utils.JsonFileHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetController extends CSBaseNetController {

    /**
     * Built once in the private constructor and shared by every request method.
     */
    private final ApiService apiService;

    /**
     * The holder class is initialised on first access, and the JVM runs that initialisation once,
     * so INSTANCE is created lazily and exactly once even when threads race.
     */
    private static class ControllerHolder {
        private static final NetController INSTANCE = new NetController();
    }

    public static NetController getInstance(Context cxt) {
        // Only the first caller's context is stored. Later calls with a different Context do not
        // replace it, and taking the application context avoids holding on to a shorter-lived one.
        if (NetController.ControllerHolder.INSTANCE.getContext() == null) {
            NetController.ControllerHolder.INSTANCE.setContext(cxt.getApplicationContext());
        }
        return NetController.ControllerHolder.INSTANCE;
    }

    @Override
    protected void postHonored(HonoredModel honoredModel) {
        // postSticky keeps the last MessageHonored so subscribers that register later still
        // receive it; postUpdateInfo uses a plain post, which reaches only current subscribers.
        EventBus.getDefault().postSticky(new MessageHonored(honoredModel));
    }

    @Override
    protected void postUpdateInfo(CSMessageUpdateInfo updateInfo) {
        EventBus.getDefault().post(updateInfo);
    }

    /**
     * Sends the four arguments under the query keys from, to, type and duration, then passes the
     * same four values and the body to Presenter.saveChartDataMap and
     * JsonFileHelper.saveChartJson.
     */
    public void requestChartData(String from, String to, String type, String durtation) {
        Map<String, String> requestParams = CommonApi.getDefaultRequestParams(context);
        requestParams.put("from", from);
        requestParams.put("to", to);
        requestParams.put("type", type);
        requestParams.put("duration", durtation);
        Call<ChartModel> chart = apiService.getChart(requestParams);

        chart.enqueue(new Callback<ChartModel>() {
            @Override
            public void onResponse(Call<ChartModel> call, Response<ChartModel> response) {
                // Only this callback also checks for a null body; a successful response with an
                // empty body is treated as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    // The map is updated before postChart runs, so anything postChart triggers
                    // already sees the new data.
                    Presenter.saveChartDataMap(from, to, type, durtation, response.body());
                    Presenter.postChart(context, response.body());
                    JsonFileHelper.saveChartJson(context, from, to, type, durtation, response.body());
                } else {
                    EventBus.getDefault().post(new MessageChartRefreshed(false));
                }
            }

            @Override
            public void onFailure(Call<ChartModel> call, Throwable t) {
                EventBus.getDefault().post(new MessageChartRefreshed(false));
            }
        });
    }

    public void requestRatesData() {
        Map<String, String> requestParams = CommonApi.getDefaultRequestParams(context);
        Call<RatesData> ratesData = apiService.getCurrency(requestParams);

        ratesData.enqueue(new Callback<RatesData>() {
            @Override
            public void onResponse(Call<RatesData> call, Response<RatesData> response) {
                // Only isSuccessful is checked, so a successful response with no body passes null
                // to Presenter.saveCurrenciesData. No event is posted from this branch.
                if (response.isSuccessful()) {
                    Presenter.saveCurrenciesData(context, response.body());
                } else {
                    EventBus.getDefault().post(new MessageRatesRefreshed(false));
                }
            }

            @Override
            public void onFailure(Call<RatesData> call, Throwable t) {
                EventBus.getDefault().post(new MessageRatesRefreshed(false));
            }
        });
    }

    public void requestRatesInfoData(String from, String to) {
        Map<String, String> requestParams = CommonApi.getDefaultRequestParams(context);
        requestParams.put("from", from);
        requestParams.put("to", to);
        Call<RatesInfoModel> ratesInfo = apiService.getRates(requestParams);

        ratesInfo.enqueue(new Callback<RatesInfoModel>() {
            @Override
            public void onResponse(Call<RatesInfoModel> call, Response<RatesInfoModel> response) {
                // As with the currency call, a null body on success is passed on to Presenter and
                // JsonFileHelper unchecked.
                if (response.isSuccessful()) {
                    Presenter.postRatesInfo(context, response.body());
                    JsonFileHelper.saveRatesInfoJson(context, from, to, response.body());
                } else {
                    EventBus.getDefault().post(new MessageRatesInfoRefreshed(false));
                }
            }

            @Override
            public void onFailure(Call<RatesInfoModel> call, Throwable t) {
                EventBus.getDefault().post(new MessageRatesInfoRefreshed(false));
            }
        });

    }

    public void requestSimpleChartData(String from, String to) {
        Map<String, String> requestParams = CommonApi.getDefaultRequestParams(context);
        requestParams.put("from", from);
        requestParams.put("to", to);
        Call<SimpleChartModel> simpleChart = apiService.getSimpleChart(requestParams);
        simpleChart.enqueue(new Callback<SimpleChartModel>() {
            @Override
            public void onResponse(Call<SimpleChartModel> call, Response<SimpleChartModel> response) {
                // Non-successful responses and network failures are both ignored here, so callers
                // get no event when this request fails.
                if (response.isSuccessful()) {
                    Presenter.postSimpleChart(context, response.body());
                    JsonFileHelper.saveSimpleChartJson(context, from, to, response.body());
                }
            }

            @Override
            public void onFailure(Call<SimpleChartModel> call, Throwable t) {
            }
        });
    }

    private NetController() {
        // Turning salt on makes the interceptor wrap each response that carries the default
        // cl-time header, which is how the converter later finds the salt. Connect and read
        // timeouts are 20 seconds each.
        CSHeaderInterceptor headerInterceptor = new CSHeaderInterceptor().setNeedSalt(true);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        // create() uses a new Gson and the key "imoney". The base URL is read from the system
        // property imoney.api.url only once, during construction, so setting the property later
        // has no effect on this instance. Retrofit requires the base URL to end with a slash.
        apiService = new Retrofit.Builder().addConverterFactory(HazeGsonConverterFactory.create())
                .baseUrl(System.getProperty("imoney.api.url", "https://api.example/"))
                .client(client).build().create(ApiService.class);
    }

    /**
     * These overrides give the base controller fixed values: the channel, package, platform id and
     * app name.
     */
    @Override
    protected String getChannel() {
        return "clover";
    }

    @Override
    protected String getAppPackage() {
        return "com.calvotro.imoney";
    }

    @Override
    protected int getPlatformId() {
        return 13;
    }

    @Override
    protected String getAppName() {
        return "imoney_android";
    }

}
