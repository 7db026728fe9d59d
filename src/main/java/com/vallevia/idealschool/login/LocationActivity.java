/*
 * Shows a list of schools from the server, ranked by the device's last known location when one is
 * available, each with a formatted distance. onCreate loads once right away and asks for location
 * permission if it is missing. A grant then triggers a second load with coordinates. Only one
 * school request is in flight at a time, and it is cancelled on reload or destroy. Tapping a
 * school hands it to the login screen and closes this activity.
 */
package com.vallevia.idealschool.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.LocationModel;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.common.activity.UI;

import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the schools nearest to the device's last known location (all schools when there is none),
 * nearest first with their distance; a tap opens the login screen for that school.
 */
public class LocationActivity extends UI implements AdapterView.OnItemClickListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise this activity's own
     * permission request.
     */
    private static final int REQ_LOCATION = 1;
    private static final int PAGE_SIZE = 20;

    private TextView statusText;
    private ArrayAdapter<School> adapter;
    /**
     * Holds the current school request so that a reload or onDestroy can cancel it.
     */
    private Call<List<School>> schoolCall;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LocationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        statusText = findView(R.id.location_status);
        ListView list = findView(R.id.location_school_list);
        // Uses the two-line system row. text1 shows the school name and text2 shows the distance
        // from formatDistance.
        adapter = new ArrayAdapter<School>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                School school = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(school.name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(formatDistance(school.distance));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Loads before the permission answer arrives, so the list can fill immediately, without
        // coordinates, when permission is missing.
        loadSchools();
        if (!hasLocationPermission()) {
            // 未授权时先按无位置列出全部学校，授权后再按位置刷新
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads when either fine or coarse location was granted. A denial leaves the list from
        // the first load in place.
        if (requestCode == REQ_LOCATION && hasLocationPermission()) {
            loadSchools();
        }
    }

    @Override
    protected void onDestroy() {
        if (schoolCall != null) {
            schoolCall.cancel();
        }
        super.onDestroy();
    }

    private boolean hasLocationPermission() {
        // Coarse permission alone is enough, because lastLocation only reads cached fixes from the
        // enabled providers.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The newest last known location of the enabled providers, or null. */
    @SuppressWarnings("MissingPermission")
    private Location lastLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // Only enabled providers are asked. The fix with the greatest timestamp wins,
            // whichever provider produced it.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        }
        return best;
    }

    private void loadSchools() {
        Location location = lastLocation();
        String coordinate = null;
        if (location != null) {
            // Sends longitude first, so longitude 116.4 and latitude 39.9 become "116.4,39.9".
            // Without a location the coordinate stays null.
            coordinate = location.getLongitude() + "," + location.getLatitude();
            postLocation(location);
        }
        statusText.setText(R.string.location_loading);
        // Cancelling the earlier request keeps a slow first response from overwriting the
        // location-based list.
        if (schoolCall != null) {
            schoolCall.cancel();
        }
        schoolCall = G.API.RequestGpsSchoolList(new Callback<List<School>>() {
            @Override
            public void onResponse(Call<List<School>> call, Response<List<School>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    adapter.clear();
                    adapter.addAll(response.body());
                    // An empty body still counts as success and shows the no-school message
                    // instead of the failure text.
                    statusText.setText(response.body().isEmpty() ? R.string.location_no_school : R.string.location_choose_school);
                } else {
                    statusText.setText(R.string.location_failed);
                }
            }

            @Override
            public void onFailure(Call<List<School>> call, Throwable t) {
                // Cancellations come from a reload or from onDestroy, so they are not reported as
                // failures.
                if (!call.isCanceled()) {
                    statusText.setText(R.string.location_failed);
                }
            }
        }, coordinate, 1, PAGE_SIZE);
    }

    // 上传当前坐标
    private void postLocation(Location location) {
        // Reports the device's Android ID, the app user ID, the IM account and the coordinates as
        // strings. The callbacks are empty, so the outcome of the report affects nothing here.
        LocationModel model = new LocationModel();
        model.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        model.user_id = Preferences.getDSUserID();
        model.accid = Preferences.getNIMUserAccount();
        model.lat = String.valueOf(location.getLatitude());
        model.lon = String.valueOf(location.getLongitude());
        G.API.PostLocation(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        }, G.API.URL_API_BASE + "Location", model);
    }

    /** "850米" below a kilometre, else "12.3公里"; empty when the distance is unknown. */
    static String formatDistance(String distance) {
        if (TextUtils.isEmpty(distance)) {
            return "";
        }
        try {
            double meters = Double.parseDouble(distance);
            // Distances under 1000 metres are rounded to whole metres: "850.4" becomes "850米" and
            // "999.6" becomes "1000米". Larger distances get one decimal in kilometres: "12345"
            // becomes "12.3公里". Locale.ROOT keeps the decimal point a dot.
            return meters < 1000 ? Math.round(meters) + "米" : String.format(Locale.ROOT, "%.1f公里", meters / 1000);
        } catch (NumberFormatException e) {
            // Non-numeric text is shown exactly as the server sent it.
            return distance;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // finish removes this list from the back stack, so going back from login does not return
        // here.
        LoginActivity.start(this, adapter.getItem(position));
        finish();
    }
}
