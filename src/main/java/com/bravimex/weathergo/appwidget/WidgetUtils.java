/*
 * Static helpers for the widget, with no cached state: every call re-reads settings, system
 * properties and the clock. Two checks read build-level project properties by reflection on the
 * hidden SystemProperties class, and two others test the locale language. Other helpers build or
 * load a year-free date pattern, format the current time, split a system-formatted date into
 * weekday and date parts, and rasterize a drawable. The caught reflection errors are printed and
 * leave the defaults in place, so the property checks then return false and the system date string
 * stays empty.
 */
package com.bravimex.weathergo.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.bravimex.common.LoadResult;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetUtils {

	public static boolean isBrandFrProject() {
		String value = "trunk";
		try {
			Class localClass = Class.forName("android.os.SystemProperties");
			Method localMethod = localClass.getMethod("get", String.class, String.class);
			// get is static, so the receiver passed to invoke is ignored; "trunk" is returned when
			// the property is unset.
			value = (String) localMethod.invoke(localClass, "ro.project", "trunk");
		} catch (ClassNotFoundException localClassNotFoundException) {
			localClassNotFoundException.printStackTrace();       
		} catch (NoSuchMethodException localNoSuchMethodException) {
			localNoSuchMethodException.printStackTrace();   
		} catch (IllegalAccessException localIllegalAccessException) {
			localIllegalAccessException.printStackTrace();  
		} catch (InvocationTargetException localInvocationTargetException) {
			localInvocationTargetException.printStackTrace();   
		}
		return "brand_fr".equals(value);
	}

	/**
	 * Both ro.project and the operator property must match; either default makes the result false.
	 */
	public static boolean isBrandFrCarrierProject() {
		String value = "trunk";
		String details = "open_market";
		try {
			Class localClass = Class.forName("android.os.SystemProperties");
			Method localMethod = localClass.getMethod("get", String.class, String.class);
			value = (String) localMethod.invoke(localClass, "ro.project", "trunk");
			details = (String) localMethod.invoke(localClass, "ro.tinno.operator", "open_market");
		} catch (ClassNotFoundException localClassNotFoundException) {
			localClassNotFoundException.printStackTrace();
		} catch (NoSuchMethodException localNoSuchMethodException) {
			localNoSuchMethodException.printStackTrace();
		} catch (IllegalAccessException localIllegalAccessException) {
			localIllegalAccessException.printStackTrace();
		} catch (InvocationTargetException localInvocationTargetException) {
			localInvocationTargetException.printStackTrace();
		}
		Logger.info("MyWeatherWidget/WidgetUtils", "[isBrandFrCarrierProject]------>project = " + value + ",operator = " + details);
		return "brand_fr".equals(value) && "carrier_a".equals(details);
	}

    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the language code is compared, so every Chinese region or script variant matches.
        return Locale.CHINESE.getLanguage().equals(language);
    }

    public static boolean isThaiLocale() {
        String language = Locale.getDefault().getLanguage();
	return "th".equalsIgnoreCase((language));
    }

    /**
     * Builds a year-free SimpleDateFormat pattern that keeps the token widths and the day/month
     * order of the system DATE_FORMAT setting. For example, "dd/MM/yyyy" gives "E, dd/MM",
     * "EE-MM-dd-yyyy" gives "EE, MM/dd", and "yyyy-MM-dd-EE" gives "MM/dd, EE".
     */
    public static String getDateFormatPattern(Context context) {
        String value = null;
        // For that brand the setting is never read, so value stays null and the resource pattern
        // below is used.
        if (!"BRANDB".equalsIgnoreCase(LoadResult.getBrand())) {
            value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        }
        Logger.info("MyWeatherWidget/WidgetUtils", "[getDateFormatString], value = " + value);

        String mDay;
        String mWeekPrefix;
        boolean isChina = Locale.getDefault().getLanguage().equals("zh");
        boolean isArabic = Locale.getDefault().getLanguage().equals("ar");
        boolean isTurkish = Locale.getDefault().getLanguage().equals("tr");
        String mPattern = null;
        if (value != null) {
            if (value.indexOf("dd") < 0) {
                mDay = "d";
            } else {
                mDay = "dd";
            }
            String mMonth;
            // The longest month run found decides the width, so "MMMM" is checked before its
            // shorter prefixes.
            if (value.indexOf("MMMM") < 0) {
                if (value.indexOf("MMM") < 0) {
                    if (value.indexOf("MM") < 0) {
                        mMonth = "M";
                    } else {
                        mMonth = "MM";
                    }
                } else {
                    mMonth = "MMM";
                }
            } else {
                mMonth = "MMMM";
            }
            boolean noWeek;
            if (value.indexOf("E") < 0) {
                noWeek = true;
            } else {
                noWeek = false;
            }
            // With no weekday in the setting, the weekday token is "E", or "EEEE" for Turkish; the
            // nested checks below apply only when the setting has one.
            String mWeek = "E";
            if (isTurkish) {
                mWeek = "EEEE";
            }
            if (!noWeek) {
                if (value.indexOf("EEEE") < 0) {
                    if (value.indexOf("EEE") < 0) {
                        if (value.indexOf("EE") < 0) {
                            mWeek = "E";
                        } else {
                            mWeek = "EE";
                        }
                    } else {
                        mWeek = "EEE";
                    }
                } else {
                    mWeek = "EEEE";
                }
            }

            // These positions are used only to compare the order of the tokens in the setting.
            int day = value.indexOf(mDay);
            int month = value.indexOf(mMonth);
            int week = value.indexOf(mWeek);

            Logger.info("MyWeatherWidget/WidgetUtils", "noWeek = " + noWeek + "; dayValue = " + mDay
                            + "; monthValue = " + mMonth + "; weekValue = " + mWeek);
            Logger.info("MyWeatherWidget/WidgetUtils", "day = " + day + "; month = " + month + "; week = " + week);

            // For Chinese with a text month, the resource suffix is added to the day token after
            // the positions have been taken.
            if (isChina && value.indexOf("MMM") >= 0) {
                mDay += context.getResources().getString(R.string.day_suffix);
            }

            Logger.info("MyWeatherWidget/WidgetUtils", "dayValue = " + mDay);
            // With no weekday, or the weekday first, the pattern gets an "E, " prefix; with the
            // weekday last, it gets a ", E" suffix. A weekday between day and month leaves mPattern
            // null, which falls back to the resource.
            if (month >= 0 && day >= 0) {
                if (noWeek) {
                    mWeekPrefix = mWeek + ", ";
                    if (month < day) {
                        mPattern = mWeekPrefix + mMonth + "/" + mDay;
                    } else {
                        mPattern = mWeekPrefix + mDay + "/" + mMonth;
                    }
                } else if (week < month && week < day) {
                    mWeekPrefix = mWeek + ", ";
                    if (month < day) {
                        mPattern = mWeekPrefix + mMonth + "/" + mDay;
                    } else {
                        mPattern = mWeekPrefix + mDay + "/" + mMonth;
                    }
                } else if (month < day) {
                    if (week > day) {
                        mPattern = mMonth + "/";
                        mPattern += mDay + ", " + mWeek;
                    }
                } else if (day < month) {
                    if (week > month) {
                        mPattern = mDay + "/";
                        mPattern += mMonth + ", " + mWeek;
                    }
                }
            }
        }
        // Arabic always uses the resource pattern, and Chinese then adds the day suffix to it.
        if ((mPattern == null) || isArabic) {
            mPattern = context.getResources().getString(R.string.default_widget_date_format_no_year);
            if (isChina) {
                mPattern += context.getResources().getString(R.string.day_suffix);
            }
        }
        return mPattern;
    }

    public static String getBrandDefaultDateFormat(Context context) {
        return context.getResources().getString(R.string.default_widget_date_format_no_year_wiko);
    }

    public static String getCarrierDefaultDateFormat(Context context) {
        return context.getResources().getString(R.string.default_widget_date_format_no_year_altice);
    }

    public static String formatDate(Long date, String formatPattern) {
        // The default locale is used. An invalid pattern makes the constructor throw
        // IllegalArgumentException, and the Long is formatted as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(formatPattern);
        return format.format(date);
    }

    /**
     * Formats the current time with the hidden platform formatter chosen for a date-format setting
     * value. On any caught reflection error, the empty result is returned.
     */
    public static String getSystemDateFormat(Context context, String type) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        String result = "";
        try {
            Class localClass = Class.forName("android.text.format.DateFormat");
            Method localMethod = localClass.getMethod("getDateFormatForSetting", Context.class, String.class);
            java.text.DateFormat mDateFormat = (java.text.DateFormat) localMethod.invoke(localClass, context, type);
            result = mDateFormat.format(mCalendar.getTime());
        } catch (ClassNotFoundException localClassNotFoundException) {
            localClassNotFoundException.printStackTrace();
        } catch (NoSuchMethodException localNoSuchMethodException) {
            localNoSuchMethodException.printStackTrace();
        } catch (IllegalAccessException localIllegalAccessException) {
            localIllegalAccessException.printStackTrace();
        } catch (InvocationTargetException localInvocationTargetException) {
            localInvocationTargetException.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the system-formatted date into {weekday, date} for three known setting values, and
     * returns two empty strings for any other value. If a substring call throws, the strings
     * already assigned are returned.
     */
    public static String[] getDateParts(Context context, String value) {
        String weekText = "";
        String dateText = "";

        String dateString = WidgetUtils.getSystemDateFormat(context, value);
        Logger.info("MyWeatherWidget/WidgetUtils", "getDateString------>settings date = " + dateString);
        try {
            if ("EE-MM-dd-yyyy".equals(value)) {
                // The weekday is the text before the first comma, and the date runs from the space
                // after it up to the last comma, which drops the trailing year.
                weekText = dateString.substring(0, dateString.indexOf(","));
                dateText = dateString.substring(dateString.indexOf(", ") + 1, dateString.lastIndexOf(","));
            } else if ("EE-dd-MM-yyyy".equals(value)) {
                weekText = dateString.substring(0, dateString.indexOf(","));
                dateText = dateString.substring(dateString.indexOf(", ") + 1, dateString.lastIndexOf(" "));
            } else if ("yyyy-MM-dd-EE".equals(value)) {
                // The weekday follows the last ", " delimiter here; the date runs from after the
                // first space to that comma.
                weekText = dateString.substring(dateString.indexOf(", ") + 1, dateString.length());
                dateText = dateString.substring(dateString.indexOf(" ") + 1, dateString.lastIndexOf(", "));
            }
        } catch (Exception e) {
            Logger.error("MyWeatherWidget/WidgetUtils", "date format incorrect:" + e.toString());
        }
        return new String[]{weekText, dateText};
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap matches the intrinsic size, and uses an alpha-capable config unless the
        // drawable reports itself as opaque.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Takes the locale's FULL date pattern, removes the year, and shortens the weekday and month.
     * For a pattern such as "EEEE, MMMM d, y", this yields "EEE, MMM d".
     */
    public static String getLocalizedDateNoYear() {
        final Locale locale = Locale.getDefault();
        final Date date = new Date();

        final SimpleDateFormat fmt = (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.FULL, locale);

        // Remove the year together with the non-letter characters around it.
        String f = fmt.toPattern().replaceAll(
                "[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "").replaceAll("E+", "EEE");

        // Any run of M, numeric or text, becomes the abbreviated month name.
        f = f.replaceAll("M+", "MMM");

        fmt.applyPattern(f);

        return fmt.format(date);
    }
}
