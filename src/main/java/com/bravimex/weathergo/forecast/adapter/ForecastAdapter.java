/*
 * A RecyclerView adapter that draws a horizontal strip of day columns from a list of DayWeather.
 * The caller supplies the temperature range shared by every bar, the selected index, how many
 * columns fit across the screen, and the zone used to show dates. onCreateViewHolder sizes each
 * column, onBindViewHolder fills its texts and icon, and layoutBar positions the temperature bar.
 * Clicks are passed to an optional listener with the holder's current position.
 */
package com.bravimex.weathergo.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.settings.StringUtil;
import com.bravimex.weathergo.ui.BackgroundManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One column per forecast day: weekday, date, icon, high, a bar spanning low to high on the
 * list's common min..max scale, and low. itemsPerScreen columns fill the screen width.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.DayViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<WeatherInfo.DayWeather> days;
    /**
     * Supplied by the caller, not computed from days. Bars are placed correctly only when every
     * day's low and high fall within this range.
     */
    private final int minTemperature;
    private final int maxTemperature;
    /**
     * Changed only through setSelectedPosition, which redraws every column.
     */
    private int selectedPosition;
    /**
     * A float, so a fraction of a column can show at the edge. For example, 4.5 leaves half a
     * column visible.
     */
    private final float itemsPerScreen;
    /** True on the main screen's card, where no day is marked as selected. */
    private final boolean mainCard;
    /**
     * An optional zone id. When it is empty, dates are shown in the device's default zone.
     */
    private final String timeZone;
    private ItemClickListener itemClickListener;

    public ForecastAdapter(Context context, List<WeatherInfo.DayWeather> days, int minTemperature, int maxTemperature,
                           int selectedPosition, float itemsPerScreen, boolean mainCard, String timeZone) {
        this.context = context;
        this.days = days;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.selectedPosition = selectedPosition;
        this.itemsPerScreen = itemsPerScreen;
        this.mainCard = mainCard;
        this.timeZone = timeZone;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every column, so both the old and the new selection are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_forecast_day, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For example, a 1080 px wide display with 4.5 items per screen gives columns of 240 px.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels / itemsPerScreen);
        view.setLayoutParams(params);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, int position) {
        WeatherInfo.DayWeather day = days.get(position);

        // A date of 0 or less is treated as missing, and both date texts show "--".
        if (day.date > 0) {
            holder.weekView.setText(formatDate("EEE", day.date));
            holder.dateView.setText(formatDate("MM/dd", day.date));
        } else {
            holder.weekView.setText("--");
            holder.dateView.setText("--");
        }

        if (!TextUtils.isEmpty(day.condition)) {
            // The condition text is parsed to an int, which chooses the icon. INVISIBLE keeps the
            // column's height when there is no icon.
            holder.iconView.setImageResource(BackgroundManager.getInstance().getWeatherIconRes(StringUtil.parseInt(day.condition)));
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // Both values are needed, because the bar spans from low to high.
        boolean hasTemperature = !TextUtils.isEmpty(day.high) && !TextUtils.isEmpty(day.low);
        if (hasTemperature) {
            holder.highView.setText(TemperatureFormatter.formatTemperature(day.high, context) + "\u00b0");
            holder.lowView.setText(TemperatureFormatter.formatTemperature(day.low, context) + "\u00b0");
            layoutBar(holder, StringUtil.parseInt(day.high), StringUtil.parseInt(day.low));
            holder.barView.setVisibility(View.VISIBLE);
        } else {
            holder.highView.setText("--");
            holder.lowView.setText("--");
            holder.barView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setSelected(!mainCard && position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The holder's current position is read at click time, because the position
                    // passed to onBindViewHolder goes stale when items move. It can be NO_POSITION
                    // (-1) during a layout change.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Places the bar inside its track: the top at high and the bottom at low, both measured on the
     * min..max range of the whole list.
     */
    private void layoutBar(DayViewHolder holder, int high, int low) {
        int trackHeight = context.getResources().getDimensionPixelSize(R.dimen.forecast_bar_track_height);
        int minBar = context.getResources().getDimensionPixelSize(R.dimen.forecast_bar_width);
        // When max equals min, the range is 0, and the bar keeps its default of filling the whole
        // track.
        int range = maxTemperature - minTemperature;
        int top = 0;
        int height = trackHeight;
        if (range > 0) {
            // With min 10, max 30 and a 200 px track, a day from 15 to 25 gets top = 5/20 × 200 =
            // 50 and height = 10/20 × 200 = 100.
            top = (int) ((float) (maxTemperature - high) / range * trackHeight);
            height = (int) ((float) (high - low) / range * trackHeight);
        }
        // A day whose high equals its low would get a height of 0, so the bar is raised to the
        // minimum size and stays visible.
        if (height < minBar) {
            height = minBar;
        }
        if (top + height > trackHeight) {
            // This pulls an enlarged bar back inside the track. For example, at the bottom, with a
            // top of 200 and a minimum bar of 8 px, the top becomes 192.
            top = Math.max(0, trackHeight - height);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.barView.getLayoutParams();
        params.topMargin = top;
        params.height = height;
        holder.barView.setLayoutParams(params);
    }

    private String formatDate(String pattern, long millis) {
        // A new format is made on each call because SimpleDateFormat holds state. The default
        // locale sets the weekday names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    @Override
    public int getItemCount() {
        // A null list shows no columns instead of throwing.
        return days == null ? 0 : days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView weekView;
        final TextView dateView;
        final ImageView iconView;
        final TextView highView;
        final View barView;
        final TextView lowView;

        DayViewHolder(View itemView) {
            super(itemView);
            weekView = (TextView) itemView.findViewById(R.id.forecast_day_week);
            dateView = (TextView) itemView.findViewById(R.id.forecast_day_date);
            iconView = (ImageView) itemView.findViewById(R.id.forecast_day_icon);
            highView = (TextView) itemView.findViewById(R.id.forecast_day_high);
            barView = itemView.findViewById(R.id.forecast_day_bar);
            lowView = (TextView) itemView.findViewById(R.id.forecast_day_low);
        }
    }
}
