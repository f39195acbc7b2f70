/*
 * Fetches the wallpaper theme index as JSON and turns it into a list of WallpaperThemeData for a
 * ThemeDataListener. getUrl, onSuccess and onError override hooks of WallpaperRequestTask. The
 * parser needs a non-empty top-level prefix, which becomes every theme's folder, and a non-empty
 * theme array; otherwise the callback is never called. Error results and malformed JSON are only
 * logged or printed.
 */
package com.bravimex.weathergo.wallpaper.net;

import android.text.TextUtils;

import com.bravimex.weathergo.config.AppConfig;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.callback.ThemeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperJsonTask extends WallpaperRequestTask {

    private ThemeDataListener callback;
    private AppConfig config;

    public WallpaperJsonTask(ThemeDataListener callback, AppConfig appConfig) {
        this.callback = callback;
        this.config = appConfig;
    }

    @Override
    public String getUrl() {
        // A null config falls back to the release URL, the same as when debug is off.
        if (null != config) {
            if (config.isDebug()) {
                return "https://cdn.wallpaper-host.example/weather-wallpaper/debug/wallpaper.json";
            }
        }

        return "https://cdn.wallpaper-host.example/weather-wallpaper/wallpaper.json";
    }

    @Override
    public void onSuccess(String resultStr) {
        Logger.log("WallpaperJsonTask", "[onSuccess] : " + resultStr);

        if (!TextUtils.isEmpty(resultStr)) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                String prefix = jsonObject.optString("prefix");
                if (!TextUtils.isEmpty(prefix)) {
                    // Example:
                    // {"prefix":"p","theme":[{"id":3,"name":"Rain","small_img":"s.jpg","big_img":["a.jpg"],"zip":"rain.zip","version":2}]}
                    // yields one theme with id 3, folder "p", preview "s.jpg", one image, file
                    // "rain.zip" and version 2.
                    JSONArray jsonArray = jsonObject.optJSONArray("theme");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        List<WallpaperThemeData> dataList = new ArrayList<WallpaperThemeData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            WallpaperThemeData data = new WallpaperThemeData();
                            // The opt readers never throw on a missing key: a missing id or
                            // version becomes 0, and a missing string becomes an empty string.
                            data.setThemeId(jsonObj.optInt("id"));
                            data.setName(jsonObj.optString("name"));
                            data.setFolder(prefix);

                            data.setPreviewPath(jsonObj.optString("small_img"));
                            JSONArray imgJsonArray = jsonObj.optJSONArray("big_img");
                            // When big_img is missing or empty, setImages is never called for that
                            // theme.
                            if (null != imgJsonArray && imgJsonArray.length() > 0) {
                                List<String> images = new ArrayList<String>();
                                for (int j = 0; j < imgJsonArray.length(); j++) {
                                    images.add(imgJsonArray.optString(j));
                                }

                                data.setImages(images);
                            }

                            data.setFileName(jsonObj.optString("zip"));
                            data.setVersion(jsonObj.optInt("version"));

                            dataList.add(data);
                        }

                        // The callback gets the whole list in one call, in the same order as the
                        // JSON array.
                        if (null != dataList && dataList.size() > 0 && null != callback) {
                            callback.onThemeListLoaded(dataList);
                        }
                    }
                } else {
                    Logger.log("WallpaperJsonTask", "prefix is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Only logged; the callback is not told that loading failed.
        Logger.log("WallpaperJsonTask", "[onFail] : " + errorMsg);
    }

}
