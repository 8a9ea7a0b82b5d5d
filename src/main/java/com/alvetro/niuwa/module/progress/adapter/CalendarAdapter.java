/*
 * The constructor builds the month's cell list once, and getView reads it. Progress arrives later
 * through updateData and changes only the dots. Each day cell looks up its entry in mMonth by day
 * number and compares the audio and video counts with the targets given to updateData. The chosen
 * day's highlight view is remembered in mFocus: callers call clearFocus for the old one and
 * setFocus for the new one, and getView hides every other highlight it binds.
 */
package com.alvetro.niuwa.module.progress.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of one month for a seven-column grid, weeks starting on Sunday: blank cells before the
 * 1st and after the last day. A cell is tagged (R.id.tag_date) with its day of the month as a
 * String, or "-1" when blank. Once the month's progress is loaded, a day shows a dot for each
 * thing done: listening to its target, watching to its target, and a course.
 */
public class CalendarAdapter extends BaseAdapter {

    private static final String BLANK = "-1";

    private final LayoutInflater mInflater;
    private final Resources mResources;
    /**
     * These hold the year and month after the jump. The month is 1 to 12, while Calendar uses 0 to
     * 11, hence the -1 and +1 around it.
     */
    private final int mShowYear;
    private final int mShowMonth;
    /**
     * This is true only when both jumps are zero, so today's colour appears only in
     * year_c-month_c.
     */
    private final boolean mIsCurrentMonth;
    private final int mToday;
    private final List<String> mDays = new ArrayList<>();
    private List<MonthlyProgressTemplate.DailyModel> mMonth = new ArrayList<>();
    private int mAudiosTarget;
    private int mVideosTarget;
    private View mFocus;

    /**
     * Shows the month jumpMonth months and jumpYear years away from year_c-month_c (month 1 to
     * 12); day_c is today.
     */
    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
        mInflater = LayoutInflater.from(context);
        mResources = rs;
        Calendar calendar = Calendar.getInstance();
        // clear wipes every field, including the time of day, so only the date set next counts.
        calendar.clear();
        calendar.set(year_c + jumpYear, month_c - 1, 1);
        // Adding months through Calendar carries into the year. From month_c 3 with jumpMonth -4,
        // it lands on November of the year before.
        calendar.add(Calendar.MONTH, jumpMonth);
        mShowYear = calendar.get(Calendar.YEAR);
        mShowMonth = calendar.get(Calendar.MONTH) + 1;
        mIsCurrentMonth = jumpMonth == 0 && jumpYear == 0;
        mToday = day_c;

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month whose 1st is a Wednesday
        // (4) gets three blank cells before it.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < leading; i++) {
            mDays.add(BLANK);
        }
        for (int day = 1; day <= daysInMonth; day++) {
            mDays.add(String.valueOf(day));
        }
        // Pads the last week to seven cells. A 31-day month starting on a Saturday has 6 blanks
        // plus 31 days, which is 37 cells, padded with 5 more to 42, or six rows.
        while (mDays.size() % 7 != 0) {
            mDays.add(BLANK);
        }
    }

    public int getShowYear() {
        return mShowYear;
    }

    public int getShowMonth() {
        return mShowMonth;
    }

    /**
     * The month's progress (start and end bound the month it belongs to) and the daily targets.
     */
    public void updateData(ArrayList<MonthlyProgressTemplate.DailyModel> month, long start, long end, int audiosTarget, int videosTarget) {
        // A null list counts as no progress, so findDay always has a list to walk. The given list
        // is kept, not copied.
        mMonth = month == null ? new ArrayList<MonthlyProgressTemplate.DailyModel>() : month;
        mAudiosTarget = audiosTarget;
        mVideosTarget = videosTarget;
        notifyDataSetChanged();
    }

    /** Hides the highlight of the day chosen before, unless it is selectBg itself. */
    public void clearFocus(View selectBg) {
        // When selectBg is already the focused view, its highlight is left alone, so choosing the
        // same day again keeps it shown. mFocus itself is not reset here.
        if (mFocus != null && mFocus != selectBg) {
            mFocus.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows selectBg as the chosen day's highlight. */
    public void setFocus(View selectBg) {
        mFocus = selectBg;
        mFocus.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Object getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendar_item, parent, false);
        }
        String day = mDays.get(position);
        convertView.setTag(R.id.tag_date, day);
        TextView dayText = (TextView) convertView.findViewById(R.id.tvtext);
        View selectBg = convertView.findViewById(R.id.select_date_bg);
        // A recycled cell may still show an old highlight, so it is hidden unless this cell's
        // background is the focused view.
        if (selectBg != mFocus) {
            selectBg.setVisibility(View.INVISIBLE);
        }
        boolean blank = BLANK.equals(day);
        dayText.setText(blank ? "" : day);
        // The parse runs only for non-blank cells. With day_c 15, only the cell "15" gets the
        // colour, and only when both jumps were zero.
        boolean today = !blank && mIsCurrentMonth && Integer.parseInt(day) == mToday;
        dayText.setTextColor(mResources.getColor(today ? R.color.lesson_color : R.color.color_default_dark_gray));

        MonthlyProgressTemplate.DailyModel daily = blank ? null : findDay(Integer.parseInt(day));
        // A dot needs a count above zero that also reaches the target. With a target of 0 a single
        // listen lights it; with a target of 3 a count of 2 does not.
        showDot(convertView, R.id.audio_dot, daily != null && daily.audio > 0 && daily.audio >= mAudiosTarget);
        showDot(convertView, R.id.video_dot, daily != null && daily.video > 0 && daily.video >= mVideosTarget);
        // Courses have no target, so any count above zero shows the dot.
        showDot(convertView, R.id.course_dot, daily != null && daily.course > 0);
        return convertView;
    }

    /**
     * This is a linear search over the month's entries. If the list holds the same day twice, the
     * first entry wins.
     */
    private MonthlyProgressTemplate.DailyModel findDay(int day) {
        for (MonthlyProgressTemplate.DailyModel daily : mMonth) {
            if (daily.day == day) {
                return daily;
            }
        }
        return null;
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the cell's layout whether or not it
     * shows.
     */
    private static void showDot(View cell, int id, boolean show) {
        cell.findViewById(id).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
