/*
 * Runs a full-screen overlay that picks one of a list of related sets, either from a wheel of
 * their titles or from year, month and day wheels. setRelatedSets replaces the list and, in date
 * mode, builds year→month→day indexes from a date suffix parsed from each title. setActiveSetIndex
 * then places the wheels on a set. Changing the year or month refills the wheels below it. Any
 * touch-down on the overlay animates it away, resolves the chosen set index and passes it to the
 * PickerListener. All pickers and the listener use indexes into relatedSets.
 */
package com.zenvitra.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import logging.Logger;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.MediaSet;

/**
 * Dismissable picker view, displays all the related sets with their respective labels.
 * Since each set can be representative of a date/time period, it also offers an alternative
 * date picker view to suggest a temporal perspective slice of the related sets range.
 */
public class RelatedSetsPickerView extends FrameLayout implements NumberPicker.OnValueChangeListener {

    /**
     * ButterKnife.bind fills these in the constructor. The month, day and year wheels appear both
     * in this list, which configurePickers walks, and as single fields.
     */
    @BindViews({R.id.month_picker, R.id.day_picker, R.id.year_picker}) List<NumberPicker> mDatePickerFields;
    @BindView(R.id.set_picker) NumberPicker mSetPicker;
    @BindView(R.id.date_picker) LinearLayout mDatePicker;
    @BindView(R.id.month_picker) NumberPicker mMonthPicker;
    @BindView(R.id.day_picker) NumberPicker mDayPicker;
    @BindView(R.id.year_picker) NumberPicker mYearPicker;

    private final Context context;
    private final List<MediaSet> relatedSets;
    // Date picker components
    private final ArrayList<String> years;
    /**
     * Maps a year to its month strings in the order they were first seen. The month strings are
     * not sorted, so each wheel keeps the order of the titles.
     */
    private final HashMap<String, ArrayList<String>> monthsByYear;
    /**
     * Maps year, then month, to the day strings registered for that pair, again in first-seen
     * order.
     */
    private final HashMap<String, HashMap<String, ArrayList<String>>> daysByYearMonth;
    /**
     * The index of the committed set in relatedSets. commitSelection and setActiveSetIndex write
     * it, and resetPickers sets it to 0.
     */
    private int activeIndex;
    private PickerMode pickerMode;
    private PickerListener pickerListener;

    public enum PickerMode {
        SET_PICKER,
        DATE_PICKER
    }

    public interface PickerListener {
        void onDismissPicker(int activeIndex);
    }

    /**
     * bind must run before configurePickers, which uses the bound wheels. The view starts in set
     * mode with an empty list.
     */
    public RelatedSetsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.related_sets_picker_view, this, true);
        ButterKnife.bind(this);

        this.context = context;
        relatedSets  = new ArrayList<>();
        years        = new ArrayList<>();
        monthsByYear = new HashMap<>();
        daysByYearMonth = new HashMap<>();

        configurePickers();
        setRelatedSets(null, PickerMode.SET_PICKER);
    }


    //
    // Date picker related set interpreter
    //
    private void registerDate(final String year, final String month, final String day) {
        // Adds each level only when it is missing, so repeated dates leave no duplicates. For
        // example, titles ending "Abc 07 1234" and "Abc 09 1234" give year 1234 → [Abc] → [07,
        // 09].
        final ArrayList<String> months;
        final HashMap<String,ArrayList<String>> allDaysByMonth;
        final ArrayList<String> daysByMonth;
        if (!years.contains(year)) {
            years.add(year);
        }
        if (!monthsByYear.containsKey(year)) {
            months = new ArrayList<>();
            monthsByYear.put(year, months);
        } else {
            months = monthsByYear.get(year);
        }
        if (!months.contains(month)) {
            months.add(month);
        }
        if (!daysByYearMonth.containsKey(year)) {
            allDaysByMonth = new HashMap<>();
            daysByYearMonth.put(year, allDaysByMonth);
        } else {
            allDaysByMonth = daysByYearMonth.get(year);
        }
        if (!allDaysByMonth.containsKey(month)) {
            daysByMonth = new ArrayList<>();
            allDaysByMonth.put(month, daysByMonth);
        } else {
            daysByMonth = allDaysByMonth.get(month);
        }
        if (!daysByMonth.contains(day)) {
            daysByMonth.add(day);
        }
    }

    /**
     * Extract dates from the titles of the related sets
     */
    private void parseRelatedDates() throws IllegalArgumentException {
        // Parse dates
        final String[] relatedTitles = getRelatedTitles();
        // Needs three letters, two digits and four digits at the very end of the title, separated
        // by single whitespace. The groups are month, day and year, and they are passed to
        // registerDate as year, month, day.
        final Pattern datePattern = Pattern.compile(".*([A-Za-z]{3})\\s(\\d{2})\\s(\\d{4})$");
        Matcher matcher;
        for (String title : relatedTitles) {
            matcher = datePattern.matcher(title);
            if (!matcher.matches() || matcher.groupCount() != 3) {
                // The loop stops at the first title that does not match. Dates from earlier titles
                // stay in the indexes, and relatedSets already holds the new sets.
                throw new IllegalArgumentException("Invalid related sets for date picker: title pattern doesn't match");
            }
            registerDate(matcher.group(3), matcher.group(1), matcher.group(2));
        }
    }

    private String getRelatedTitle(int index) {
        if (index >= 0 && index < relatedSets.size()) {
            return (String) relatedSets.get(index).metadata.getDescription().getTitle();
        }
        return null;
    }

    private String[] getRelatedTitles() {
        List<String> titles = new ArrayList<>();
        for (MediaSet set : relatedSets) {
            titles.add((String) set.metadata.getDescription().getTitle());
        }
        return titles.toArray(new String[titles.size()]);
    }

    /**
     * getSelectedDay, getSelectedMonth and getSelectedYear read each wheel's value as an index
     * into the matching list. The year and month wheels must already be filled from the current
     * indexes.
     */
    private String getSelectedDay() {
        final ArrayList<String> days = daysByYearMonth.get(getSelectedYear()).get(getSelectedMonth());
        return days.get(mDayPicker.getValue());
    }

    private String getSelectedMonth() {
        final ArrayList<String> months = monthsByYear.get(getSelectedYear());
        return months.get(mMonthPicker.getValue());
    }

    private String getSelectedYear() {
        return years.get(mYearPicker.getValue());
    }

    /**
     * FOCUS_BLOCK_DESCENDANTS keeps each wheel's text field from taking focus for typed input.
     * Only the date wheels get the change listener. The set wheel's value is read only when the
     * selection is committed.
     */
    private void configurePickers() {
        mSetPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSetPicker.setWrapSelectorWheel(false);

        for (NumberPicker field : mDatePickerFields) {
            field.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            field.setWrapSelectorWheel(false);
            field.setOnValueChangedListener(this);
        }
    }

    private void commitSelection() {
        if (pickerMode == PickerMode.DATE_PICKER) {
            // Rebuilds the title suffix from the chosen parts: Abc, 07, 1234 gives
            // ".*Abc\s07\s1234$". When no title matches, or no date is registered, the first set
            // is used.
            int matchingIndex = years.isEmpty() ? -1 : findMatchingIndex(Pattern.compile(".*" + getSelectedMonth() + "\\s" + getSelectedDay()+"\\s"+getSelectedYear() + "$"));
            // A missing match (-1) falls back to index 0.
            activeIndex = Math.max(matchingIndex, 0);
        } else {
            // In set mode the wheel value is already an index into relatedSets.
            activeIndex = mSetPicker.getValue();
        }
        if (pickerListener != null) {
            pickerListener.onDismissPicker(activeIndex);
        }
    }

    /**
     * The chosen year and month must be registered, or the map lookups return null. A month or day
     * not found in its list falls back to the first entry.
     */
    private void selectDate(String selectedYear, String selectedMonth, String selectedDay) {
        final ArrayList<String> availableMonths = monthsByYear.get(selectedYear);
        final ArrayList<String> availableDays = daysByYearMonth.get(selectedYear).get(selectedMonth);

        setupPicker(mYearPicker, years, Math.max(years.indexOf(selectedYear), 0));
        setupPicker(mMonthPicker, availableMonths, Math.max(availableMonths.indexOf(selectedMonth), 0));
        setupPicker(mDayPicker, availableDays, Math.max(availableDays.indexOf(selectedDay), 0));
    }

    private void setupPicker(NumberPicker picker, ArrayList<String> values, int selectedIndex) {
        // Clearing the displayed values before changing the range keeps NumberPicker from checking
        // the old array against the new bounds.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.size() - 1, 0));
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
        picker.setValue(selectedIndex);
    }

    private void refreshDayPicker() {
        final ArrayList<String> availableDays = daysByYearMonth.get(getSelectedYear()).get(getSelectedMonth());
        // Refilling selects the middle entry. For example, 5 days selects index 2.
        setupPicker(mDayPicker, availableDays, availableDays.size() / 2);
    }

    private void refreshMonthPicker() {
        final ArrayList<String> availableMonths = monthsByYear.get(getSelectedYear());
        setupPicker(mMonthPicker, availableMonths, availableMonths.size() / 2);
    }

    /**
     * With no set, or one in date mode, no picker is filled and activeIndex stays 0. Date mode only
     * builds the indexes here; setActiveSetIndex fills the date pickers later.
     */
    private void resetPickers() {
        activeIndex = 0;
        // Set mode fills the wheel for one or more sets. Date mode parses dates only when there
        // are at least two sets.
        if (relatedSets.size() > 1 || (pickerMode == PickerMode.SET_PICKER && !relatedSets.isEmpty())) {
            if (pickerMode == PickerMode.DATE_PICKER) {
                parseRelatedDates();
            } else {
                mSetPicker.setDisplayedValues(null);
                mSetPicker.setMinValue(0);
                // The wheel covers exactly the indexes of relatedSets, 0 through size−1.
                mSetPicker.setMaxValue(getRelatedMaxIndex());
                mSetPicker.setDisplayedValues(getRelatedTitles());
                mSetPicker.setValue(0);
            }
        }
    }

    /**
     * Returns the set id corresponding to an index on the sets list
     */
    public String getSetIdAt(int index) {

        if (index >= 0 && index < relatedSets.size()) {
            return relatedSets.get(index).id;
        }

        return null;
    }

    /**
     * Returns the index on the sets list for a given set id
     */
    public int indexOfSetId(String setId) {

        // TextUtils.equals treats two nulls as equal, so a null setId matches the first set that
        // has a null id. An absent id returns -1.
        for (int index = 0; index < relatedSets.size(); index++) {
            if (TextUtils.equals(setId, relatedSets.get(index).id)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the first set whose whole title matches the pattern, or -1 when none does.
     */
    public int findMatchingIndex(Pattern pattern) {
        Matcher matcher;
        final String[] allTitles  = getRelatedTitles();
        for (int index = 0; index < allTitles.length; index++) {
            matcher = pattern.matcher(allTitles[index]);
            if (matcher.matches()) {
                return index;
            }
        }
        return -1;
    }


    public void hidePicker() {
        final View pickerView = pickerMode == PickerMode.DATE_PICKER ? mDatePicker : mSetPicker;
        // Slides the active picker up by its own height over 300 ms and hides it. The whole
        // overlay then fades out over 200 ms after a 300 ms delay, and becomes GONE at about 500
        // ms.
        pickerView.animate().translationY(-pickerView.getHeight()).setDuration(300).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pickerView.setVisibility(GONE);
            }
        }).start();
        animate().alpha(0).setDuration(200).setStartDelay(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        }).start();
    }

    public String getActiveSetId() {
        return getSetIdAt(activeIndex);
    }

    public int getActiveSetIndex() {
        return activeIndex;
    }

    /**
     * Returns the max valid index on the sets list
     */
    public int getRelatedMaxIndex() {
        // Returns -1 when the list is empty.
        return relatedSets.size() - 1;
    }

    /**
     * Refreshes data set displayed by the picker
     */
    public void setRelatedSets(final List<MediaSet> sets, final PickerMode pickerMode) throws IllegalArgumentException {
        // The mode and the wheel visibility are set first, because resetPickers and the later
        // calls branch on pickerMode.
        this.pickerMode = pickerMode;
        mSetPicker.setVisibility(pickerMode == PickerMode.DATE_PICKER ? GONE : VISIBLE);
        mDatePicker.setVisibility(pickerMode == PickerMode.DATE_PICKER ? VISIBLE : GONE);

        relatedSets.clear();
        if (sets != null) {
            relatedSets.addAll(sets);
        }

        // The date indexes are cleared before resetPickers so that dates from the old sets cannot
        // mix with the new ones.
        years.clear();
        monthsByYear.clear();
        daysByYearMonth.clear();
        resetPickers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down dismisses and commits. The hide animation starts first, but the commit
        // runs at once and does not wait for it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hidePicker();
            commitSelection();
        }
        // Returning true consumes every touch, so views under the overlay never receive one.
        return true;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (oldVal != newVal) {
            // A year change refills the months and then the days, because the days depend on the
            // newly selected month. A month change refills only the days.
            if (picker.getId() == mYearPicker.getId()) {
                refreshMonthPicker();
                refreshDayPicker();
            } else if (picker.getId() == mMonthPicker.getId()) {
                refreshDayPicker();
            }
        }
    }

    public void showPicker() {
        final View pickerView = pickerMode == PickerMode.DATE_PICKER ? mDatePicker : mSetPicker;
        pickerView.setVisibility(VISIBLE);
        // The picker starts above its final place by its own height and slides down after 200 ms,
        // while the overlay fades in over 200 ms. Before layout the height is 0, so the picker
        // does not slide.
        pickerView.setTranslationY(-pickerView.getHeight());
        pickerView.animate().translationY(0).setDuration(300).setStartDelay(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pickerView.setTranslationY(0);
            }
        }).start();
        setVisibility(VISIBLE);
        setAlpha(0);
        animate().alpha(1).setDuration(200).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1);
            }
        }).start();
    }

    public void setActiveSetId(String setId) {
        setActiveSetIndex(indexOfSetId(setId));
    }

    public void setActiveSetIndex(int index) {
        // Clamps the index to the list. An unknown id from setActiveSetId (-1) becomes 0. With an
        // empty list, min(-1, 0) gives -1.
        activeIndex = Math.min(getRelatedMaxIndex(), Math.max(index, 0));
        if (pickerMode == PickerMode.DATE_PICKER) {
            String title = getRelatedTitle(activeIndex);
            // A null title is matched as an empty string, which fails and is logged instead of
            // throwing.
            Matcher matcher = Pattern.compile(".*([A-Za-z]{3})\\s(\\d{2})\\s(\\d{4})$").matcher(title != null ? title : "");
            if (matcher.matches()) {
                selectDate(matcher.group(3), matcher.group(1), matcher.group(2));
            } else {
                Logger.log("Invalid related sets index for date picker: title pattern doesn't match");
            }
        } else {
            mSetPicker.setValue(activeIndex);
        }
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }



}
