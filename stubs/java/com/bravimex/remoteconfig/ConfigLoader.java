// Stand-in for the maker's remote config library (com.bravimex.remoteconfig), which can't be had.
// It fills a config class from the data file in stubs/data/ and calls back on the main thread.
package com.bravimex.remoteconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.StringElement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Loads a config object: each element field of the config class (BooleanElement, IntElement,
 * StringElement) is set from the data entry named like the field; a field with no entry stays null.
 */
public class ConfigLoader {

    public interface ConfigCallback {
        void onLoaded(Object config, LoadResult.LoadStatus loadedStatus);
    }

    private ConfigLoader() {
    }

    /**
     * Loads the config for configKey into a new configClass instance and hands it to callback on
     * the main thread: with valid, or (null, invalid) when the data file or the class can't be used.
     */
    public static void load(Context context, String configKey, Class<?> configClass, final ConfigCallback callback) {
        Object config = null;
        LoadResult.LoadStatus status = LoadResult.LoadStatus.invalid;
        Properties data = ConfigData.read();
        if (data != null) {
            try {
                config = configClass.getDeclaredConstructor().newInstance();
                for (Field field : configClass.getDeclaredFields()) {
                    String value = data.getProperty(field.getName());
                    if (value == null || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    value = value.trim();
                    field.setAccessible(true);
                    if (field.getType() == BooleanElement.class) {
                        field.set(config, new BooleanElement(Boolean.parseBoolean(value)));
                    } else if (field.getType() == IntElement.class) {
                        field.set(config, new IntElement(Integer.parseInt(value)));
                    } else if (field.getType() == StringElement.class) {
                        field.set(config, new StringElement(value));
                    }
                }
                status = LoadResult.LoadStatus.valid;
            } catch (ReflectiveOperationException | NumberFormatException e) {
                config = null;
            }
        }

        final Object result = config;
        final LoadResult.LoadStatus resultStatus = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(result, resultStatus);
            }
        });
    }
}
