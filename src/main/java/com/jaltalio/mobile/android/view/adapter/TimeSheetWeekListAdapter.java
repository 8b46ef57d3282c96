/*
 * Renders one row per calendar day: a date panel with the short weekday name and day of month, a
 * nested list of time sheet lines, and a total-hours cell. For each day, onBindViewHolder picks
 * which set of lines to show from the day's validated and pre-validated state and the canValidate
 * flag. When flex is active it appends flex lines to that set. Line taps, and taps on an empty
 * day, go to the shared Callback together with the day bound at tap time. The hours cell is
 * coloured by a similar chain of checks, and getFormattedHr prints its total either as h:mm or as
 * a decimal.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;
import com.jaltalio.mobile.android.model.MwTimeSheetCalendarWeek;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.view.callback.Callback;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSheetWeekListAdapter extends RecyclerView.Adapter<TimeSheetWeekListAdapter.ViewHolder> {

    private Context ctx;
    private List<MwTimeSheetCalendarDay> dayList;
    /**
     * When true, the user's own lines take precedence over pre-validated ones, and a pre-validated
     * day stays editable.
     */
    private boolean canValidate;
    private OnItemClickListener listener;
    private Callback callback;
    /**
     * Two-digit day of month, for example 5 becomes "05"; static, so it is shared by all
     * instances.
     */
    private static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
    private SimpleDateFormat dayOfWeekFormatter;
    /**
     * Prints at most two decimals and drops trailing zeros, so 7.5 gives "7.5", 8.0 gives "8" and
     * 7.333 gives "7.33".
     */
    private static NumberFormat hrFormatter = new DecimalFormat("#0.##");
    /**
     * Selects the h:mm form in getFormattedHr instead of the decimal form.
     */
    private boolean isHrTimeFormat = false;
    /**
     * When true, positive flex plus and minus values of a day are shown as extra lines.
     */
    private boolean isFlexActive = false;

    public TimeSheetWeekListAdapter(final Context context, List<MwTimeSheetCalendarDay> dayList, final OnItemClickListener listener, boolean canValidate, boolean isHr, boolean isFlex, Callback callback) {
        this.ctx = context;
        this.dayList = dayList;
        this.canValidate = canValidate;
        this.isHrTimeFormat = isHr;
        this.isFlexActive = isFlex;
        this.listener = listener;
        this.callback = callback;

        // short weekday names come from the app's resources
        DateFormatSymbols monDFS = new DateFormatSymbols();
        // The resource array must follow the DateFormatSymbols short-weekday layout, which is
        // indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        monDFS.setShortWeekdays(context.getResources().getStringArray(R.array.mf_ts_weekdays));
        dayOfWeekFormatter = new SimpleDateFormat("EEE", monDFS);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        /**
         * Reassigned on every bind; the click closures read it at tap time, so a recycled holder
         * reports the day currently shown rather than the one it was first bound to.
         */
        public MwTimeSheetCalendarDay currentDay;
        public LinearLayout dayPan;
        public TextView dayOfWeek;
        public TextView day;
        public RelativeLayout tsContainer;
        /**
         * Gets a new layout manager and adapter on every bind.
         */
        public RecyclerView timeSheetLineList;
        public LinearLayout cell;
        public TextView hr;

        /**
         * Looks up the child views once for each inflated row, so binds reuse the references.
         */
        public ViewHolder(RelativeLayout v) {
            super(v);
            Log.e("WeekListAdapter", "ViewHolder instanciated");
            layout = v;
            dayPan = v.findViewById(R.id.dayPan);
            dayOfWeek = v.findViewById(R.id.dayOfWeek);
            day = v.findViewById(R.id.day);
            tsContainer = v.findViewById(R.id.tsContainer);
            timeSheetLineList = v.findViewById(R.id.timeSheetLineList);
            cell = v.findViewById(R.id.cell);
            hr = v.findViewById(R.id.hr);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TimeSheetWeekListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int vType) {
        // The layout root must be a RelativeLayout, or the cast below fails; it is inflated
        // against the parent without being attached, as RecyclerView requires.
        Log.d("TSWeekListAdapter", "onCreateViewHolder");
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_sheet_week_line, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.e("TSWeekListAdapter", "ViewHolder onBindViewHolder");
        MwTimeSheetCalendarDay day = dayList.get(position);
        holder.currentDay = day;

        // Compares calendar dates as eight-digit strings in the default time zone, so any time of
        // day on today's date turns the panel orange.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        if (fmt.format(new Date()).equals(fmt.format(new Date(day.getDateDay())))) {
            holder.dayPan.setBackgroundResource(R.color.orange);
        } else {
            holder.dayPan.setBackgroundResource(R.color.mframeblue);
        }
        // SimpleDateFormat.format accepts a Number as epoch milliseconds, so the raw date value
        // can be passed directly.
        holder.dayOfWeek.setText(dayOfWeekFormatter.format(day.getDateDay()));
        holder.day.setText(dayFormatter.format(day.getDateDay()));

        ArrayList<MwTimeSheetLine> m_timeSheetLineList = null;

        day.getMyMwTimeSheetLines(null);
        Log.d("WeekListAdapter", "Edit day cell. isValidated:" + day.isValidated(null));
        Log.d("WeekListAdapter", "Edit day cell. isPreValidated:" + day.isPreValidated(null));
        Log.d("WeekListAdapter", "Edit day cell. canValidate:" + canValidate);
        // Priority: validated lines first; then pre-validated lines, unless canValidate is set and
        // the user has own lines; otherwise the user's own lines, falling back to proposed lines
        // when there are none.
        if (day.isValidated(null)) {
            m_timeSheetLineList = day.getValidatedMwTimeSheetLines(null);
            Log.d("WeekListAdapter", "Day is validated. Found lines:" + m_timeSheetLineList.size());
        } else if (day.isPreValidated(null)) {
            m_timeSheetLineList = day.getPreValidatedMwTimeSheetLines(null);
            Log.d("WeekListAdapter", "Day is prevalidated. Found lines:" + m_timeSheetLineList.size());
            Log.d("WeekListAdapter", "day.getMyMwTimeSheetLines(null).size():" + day.getMyMwTimeSheetLines(null).size());
            if (canValidate && day.getMyMwTimeSheetLines(null).size() > 0) {
                m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
                Log.d("WeekListAdapter", "My custom lines prevails on pre validated ones. Found lines:" + m_timeSheetLineList.size());
            }
        } else {
            m_timeSheetLineList = day.getMyMwTimeSheetLines(null);
            Log.d("WeekListAdapter", "Day is not (pre)validated. Found custom lines:" + m_timeSheetLineList.size());
            // An undecided day with no own lines shows the proposed lines instead.
            if (m_timeSheetLineList.size() == 0) {
                m_timeSheetLineList = day.getProposedMwTimeSheetLines(null);
                Log.d("WeekListAdapter", "No custom data found. Found proposed lines:" + m_timeSheetLineList.size());
            }
        }

        Log.e("WeekListAdapter", "isFlexActive:"+isFlexActive);
        Log.e("WeekListAdapter", "day.getMwDay():" + day.getMwDay());
        // Flex entries use id -1 and carry their value as a string; a value of zero or less adds
        // no line.
        if (isFlexActive && day.getMwDay() != null) {
            Log.e("WeekListAdapter", "day.getMwDay().getFlexPlus():" + day.getMwDay().getFlexPlus());
            Log.e("WeekListAdapter", "day.getMwDay().getFlexMinus():" + day.getMwDay().getFlexMinus());
            if (day.getMwDay().getFlexPlus() > 0) {
                m_timeSheetLineList.add(new MwTimeSheetLine(-1, "FLEX +", "" + day.getMwDay().getFlexPlus()));
            }

            if (day.getMwDay().getFlexMinus() > 0) {
                m_timeSheetLineList.add(new MwTimeSheetLine(-1, "FLEX -", "" + day.getMwDay().getFlexMinus()));
            }
        }

        // Ignores null lines, and reads holder.currentDay when the tap happens, not when the
        // callback is created.
        Callback lineCallback = new Callback() {
            @Override
            public void mwTimeSheetLineSelected(MwTimeSheetLine line) {
                Log.e("TSWeekListAdpt", "line selected:" + line.getId());
                if (callback != null && line != null) {
                    callback.mwTimeSheetLineSelected(holder.currentDay, line);
                }
            }
        };

        TimeSheetWeekLineAdapter lvAdapter = null;
        // Lines are read-only when the day is validated, or when it is pre-validated and the user
        // cannot validate.
        lvAdapter = new TimeSheetWeekLineAdapter(ctx, m_timeSheetLineList, (day.isValidated(null) || (day.isPreValidated(null) && !canValidate)), isHrTimeFormat, lineCallback);
        holder.timeSheetLineList.setLayoutManager(new LinearLayoutManager(ctx));
        holder.timeSheetLineList.setAdapter(lvAdapter);

        // An empty day reports a null line through the callback, so the receiver can tell that no
        // existing line was tapped.
        if (m_timeSheetLineList.size() == 0) {
            // set empty day click
            Log.e("WeekListAdapter", "No data for this day, handle click listener");

            holder.tsContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Log.e("WeekListAdapter", "tsContainer onClick called!");
                    AlphaAnimation fade = new AlphaAnimation((float) 0.3, (float) 1.0);
                    fade.setDuration(1000);
                    if (callback != null) {
                        callback.mwTimeSheetLineSelected(holder.currentDay, null);
                    }
                }
            });
        }

        // The application object is needed by the MwTimeSheetCalendarWeek hour helpers below.
        MframeApplication app = (MframeApplication) ctx.getApplicationContext();
        // Reset on every bind because a recycled holder may still have the red colour from an
        // earlier day.
        holder.hr.setTextColor(Color.BLACK);
        Log.d("CalendarAdapter", "fillCellData for day " + dayFormatter.format(day.getDateDay()));
        Log.d("CalendarAdapter", "found lines:" + day.getMwTimeSheetLines().size());
        Log.d("CalendarAdapter", "isMultiFinCode:" + day.isMultiFinCode());

        // Colour order: no lines at all gives orange with "/"; validated gives grey with the
        // validated total; pre-validated gives light blue; anything else gives transparent with
        // the user's own total, or light green with the proposed total.
        if (day.getMwTimeSheetLines().size() == 0) {
            holder.cell.setBackgroundResource(R.color.orange);
            holder.hr.setText("/");
        } else if (day.isValidated(null)) {
            holder.cell.setBackgroundColor(Color.GRAY);
            holder.hr.setText(getFormattedHr(MwTimeSheetCalendarWeek.getValidatedHr(app, day, null)));
        } else if (day.isPreValidated(null) && (!canValidate || day.getMyMwTimeSheetLines(null).size() == 0)) {
            holder.cell.setBackgroundColor(Color.parseColor("#bad0e1"));
            holder.hr.setText(getFormattedHr(MwTimeSheetCalendarWeek.getPreValidatedHr(app, day, null)));
        } else {
            holder.cell.setBackgroundColor(Color.TRANSPARENT);
            double dayTot;
            if (day.getMyMwTimeSheetLines(null).size() > 0) {
                dayTot = MwTimeSheetCalendarWeek.getMyCurrentHr(app, day, null);
                holder.hr.setText(getFormattedHr(dayTot));
            } else {
                dayTot = MwTimeSheetCalendarWeek.getProposedHr(app, day, null);
                holder.hr.setText(getFormattedHr(dayTot));
                holder.cell.setBackgroundColor(Color.parseColor("#CCE5CC"));
            }
            // Only editable totals above eight hours turn red; 8.5 turns red, while exactly 8
            // stays black.
            if (dayTot > 8) {
                holder.hr.setTextColor(Color.parseColor("#FF6666"));
            }
        }
    }


    /**
     * In h:mm mode the fractional hour is converted to minutes and truncated, so 7.75 gives h=7
     * and m=45, which prints "7:45".
     */
    private String getFormattedHr(Double hr) {
        if (isHrTimeFormat) {
            int h = hr.intValue();
            int m = Double.valueOf((hr.doubleValue() - h) * 60).intValue();
            Log.d("MwTimeSheetLine", "Formatted double value "+hr+" to "+h+ ":"+m);
            String ret = "";
            ret += h + ":";
            // Pads the minutes to two digits, so 8 hours 5 minutes prints "8:05" rather than
            // "8:5".
            if (m < 10) ret += "0";
            ret += m;
            return ret;
        } else {
            return "" + hrFormatter.format(hr);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dayList.size();
    }


    public List<MwTimeSheetCalendarDay> getDayList() {
        return dayList;
    }

    /**
     * Only replaces the reference; this method does not call notifyDataSetChanged.
     */
    public void setDayList(List<MwTimeSheetCalendarDay> dayList) {
        this.dayList = dayList;
    }

    public interface OnItemClickListener {
        void onItemClick(MwTimeSheetCalendarDay day);
    }
}
