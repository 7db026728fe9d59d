/*
 * Keeps the token of the user system whose name contains "uanli" fresh by refreshing it every
 * three hours on a Timer. The last refresh time is stored in the "setting" preferences under
 * lastTime as epoch seconds, and startRefreshToken uses it to compute the first delay.
 * refreshTokenAction sends the school id and token; on status 200 it saves the new token and the
 * time, and on any other status it logs out and stops the timer. A single instance is shared
 * through getInstance, and a non-null timer means refreshing is already scheduled.
 */
package com.vallevia.idealschool.common.TokenRefresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UserSystem;
import com.vallevia.idealschool.main.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshTokenManager {
    Timer timer;
    /**
     * The field initializer needs IdealSchoolCache's context to be ready before the first
     * getInstance call.
     */
    SharedPreferences preferences = IdealSchoolCache.getContext()
            .getSharedPreferences("setting", Context.MODE_PRIVATE);
    Boolean isTimeing = false;
    /**
     * Three hours is 10,800,000 ms.
     */
    Long refresh_time = 3 * 60 * 60 * 1000L;

    //定时刷新token的任务
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            refreshTokenAction();//调用的方法
        }
    };

    /**
     * volatile is needed so double-checked locking never publishes a half-built instance.
     */
    private static volatile RefreshTokenManager mSingleton;

    private RefreshTokenManager() {

    }

    public static RefreshTokenManager getInstance() {
        if (mSingleton == null) {
            synchronized (RefreshTokenManager.class) {
                if (mSingleton == null) {
                    mSingleton = new RefreshTokenManager();
                }
            }
        }

        return mSingleton;
    }

    //是否是新的token
    public boolean isNewToken(){
        // subMin is in seconds. Example: a refresh one hour ago gives 3600 × 1000 = 3,600,000 <
        // 10,800,000, so the result is true; with lastTime 0, the result is false.
        Long lastTime = preferences.getLong("lastTime", 0);
        Long subMin = getDateStr(new Date(), null) - lastTime;
        Long sub_time = subMin * 1000;
        return sub_time < refresh_time;
    }

    public void startRefreshToken() {
        String token = getToken();
        // A null token, or one of 20 characters or fewer, counts as not logged in, so no timer is
        // started.
        if (null != token && token.length() > 20) {
            // Repeated calls do nothing while a timer exists.
            if (timer == null) {
                //1.读取上次刷新的时间
                Long lastTime = preferences.getLong("lastTime", 0);

                //2.计算当前时间间隔
                Long subMin = getDateStr(new Date(), null) - lastTime;

                //3.计算时间间隔（三个小时 = 3 * 60 * 60 * 1000 ms）
                Long sub_time = subMin * 1000 > refresh_time ? 0 : refresh_time - subMin * 1000;
                // A lastTime of 0 means no refresh was ever recorded, so it waits a full period.
                // Example: a refresh two hours ago gives 7,200,000 ms, so the first run comes
                // after 3,600,000 ms.
                if (lastTime == 0L)
                    sub_time = refresh_time;

                timer = new Timer();
                // stopTimer dropped the cancelled task: a login after a refused refresh needs a new one
                if (task == null) {
                    task = new TimerTask() { @Override public void run() { refreshTokenAction(); } };
                }
                // The first run happens after sub_time, then it repeats every refresh_time.
                timer.schedule(task, sub_time, refresh_time);
                isTimeing = true;
            }
        }
    }


    /**
     * Formatting to whole seconds and parsing back drops the milliseconds, and the result is in
     * epoch seconds; a failure returns 0, which callers treat like no refresh.
     */
    private static Long getDateStr(Date date, String format){
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String dnow = sdf.format(date);
            Date dstart = sdf.parse(dnow);
            return dstart.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    private void refreshTokenAction() {
        // 重新获取token的网络请求
        School dsSchoolInfo = Preferences.getDSSchoolInfo();
        HashMap<String, String> json = new HashMap<String, String>();
        json.put("schoolId", dsSchoolInfo.id);
        json.put("token", getToken());
        G.API.RefreshToken(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
                // An unsuccessful response or an empty body is ignored, and the timer keeps its
                // schedule.
                if (response.isSuccessful() && response.body() != null) {
                    Map result = response.body();
                    Double status = (Double) result.get("status");
                    if (status == 200) {
                        Map data = (Map) result.get("data");
                        String token = (String) data.get("token");
                        saveToken(token);
                        SharedPreferences.Editor editor = preferences.edit();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // Saving lastTime lets startRefreshToken resume the three-hour cycle
                            // after the app restarts.
                            editor.putLong("lastTime", getDateStr(new Date(), null));
                            editor.commit();
                        }catch (Exception e){
                            editor.putLong("lastTime:err", getDateStr(new Date(), null));
                            editor.commit();
                        }

                    } else {
                        //退出登录
                        MainActivity.logout(IdealSchoolCache.getContext(), true);
                        stopTimer();
                    }
                }
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
            }
        }, json);

    }
    public synchronized String getToken() {
        ArrayList<UserSystem> userSystems = Preferences.getDSUserSystems();
        String token = null;
        if (userSystems != null) {
            // If several systems match, the last one wins; the result is null when none match.
            for (UserSystem userSystem : userSystems) {
                if (userSystem.name.contains("uanli")) {
                    token = userSystem.token;
                }
            }
        }
        return token;
    }

    public synchronized void saveToken(String newToken) {
        ArrayList<UserSystem> userSystems = Preferences.getDSUserSystems();
        if (userSystems != null) {
            for (UserSystem userSystem : userSystems) {
                if (userSystem.name.contains("uanli")) {
                    userSystem.token = newToken;
                }
            }
        }
        // Every matching entry gets the new token before the list is written back.
        Preferences.saveDSUserSystems(userSystems);
    }

    private void stopTimer(){
        // Both the timer and the task are nulled, because a Timer or TimerTask cannot be reused
        // after cancel; startRefreshToken then builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null){
            task.cancel();
            task = null;
        }
    }
}
