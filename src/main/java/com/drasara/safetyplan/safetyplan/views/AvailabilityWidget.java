/*
 * Edits an item's weekly availability as a view group that AndroidAnnotations inflates and
 * injects. A switch chooses between an "always" label and a panel of weekday checkboxes, and each
 * checked day reveals a row with start and end time fields that open a 24-hour picker.
 * setAvailabilities stores a list and fills the views from it through updateViews.
 * getAvailabilities ignores that stored list and rebuilds a new one from whatever the views
 * currently show. The injected views must already exist before setAvailabilities is called,
 * because updateViews uses them directly.
 */
package com.drasara.safetyplan.safetyplan.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt;
import com.drasara.safetyplan.safetyplan.helpers.ResourceUtilKt;
import com.drasara.safetyplan.safetyplan.models.Availability;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.availability)
public class AvailabilityWidget extends LinearLayout {

    public AvailabilityWidget(Context context) {
        super(context);
    }

    public AvailabilityWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AvailabilityWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @ViewById
    Switch restrict;

    @ViewById
    TextView always;

    @ViewById
    LinearLayout layout;

    /**
     * The order here must match timeLayouts, since checkedChangedWeekday pairs a checkbox with the
     * row at the same index.
     */
    @ViewsById({
        R.id.monday,
        R.id.tuesday,
        R.id.wednesday,
        R.id.thursday,
        R.id.friday,
        R.id.saturday,
        R.id.sunday})
    List<CheckBox> weekdays;

    @ViewsById({
        R.id.time_monday,
        R.id.time_tuesday,
        R.id.time_wednesday,
        R.id.time_thursday,
        R.id.time_friday,
        R.id.time_saturday,
        R.id.time_sunday})
    List<View> timeLayouts;

    void setupTimePicker(final EditText editText, int hour, int minute) {
        setupTimePicker(editText, hour, minute, false);
    }

    // when twentyfour is set, midnight picked in the dialog is written as 24:00
    void setupTimePicker(final EditText editText, int hour, int minute, final boolean twentyfour) {
        // Existing text such as "09:30" replaces the default hour and minute, so the dialog opens
        // at the field's current value.
        String[] parts = editText.getText().toString().split(":");
        if (parts.length == 2) {
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
        }
        // The final true puts the dialog in 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // The dialog reports midnight as hour 0, so an end time picked at midnight is
                    // stored as 24:00 to mean the end of the day.
                    if (twentyfour && hour == 0) hour = 24;
                    editText.setText(String.format("%02d:%02d", hour, minute));
                }
            }, hour, minute, true);
        timePickerDialog.show();
    }

    @CheckedChange(R.id.restrict)
    void switchCheckedChanged(Switch restrict, boolean isChecked) {
        if (isChecked) {
            // Only the reveal is animated; hiding the panel happens at once.
            TransitionManager.beginDelayedTransition(layout);
            layout.setVisibility(View.VISIBLE);
            always.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            always.setVisibility(View.VISIBLE);
        }
    }

    @CheckedChange({
        R.id.monday,
        R.id.tuesday,
        R.id.wednesday,
        R.id.thursday,
        R.id.friday,
        R.id.saturday,
        R.id.sunday
    })
    void checkedChangedWeekday(CheckBox weekday, boolean isChecked) {
        // The checkbox's index picks its row, so the Tuesday box at index 1 shows or hides
        // time_tuesday.
        View v = timeLayouts.get(weekdays.indexOf(weekday));
        if (isChecked) {
            v.setVisibility(View.VISIBLE);
            weekday.setTextColor(getResources().getColor(R.color.md_white_1000));
        } else {
            v.setVisibility(View.GONE);
            weekday.setTextColor(getResources().getColor(R.color.accent));
        }
    }

    private ArrayList<Availability> availabilities;

    public void setAvailabilities(ArrayList<Availability> availabilities) {
        this.availabilities = availabilities;
        updateViews();
    }

    public ArrayList<Availability> getAvailabilities() {
        ArrayList<Availability> availabilities = new ArrayList<>();
        // With the switch off, the helper's always-available list is returned and no day row is
        // read.
        if (!restrict.isChecked()) {
            availabilities = AvailabilityHelperKt.alwaysAvailableAvailabilities();
        } else {
            // Visible rows are exactly those whose weekday box is checked, because
            // checkedChangedWeekday toggles them.
            for (View layout: timeLayouts) {
                if (layout.getVisibility() == View.VISIBLE) {
                    Availability availability = new Availability();
                    // Each row's tag must be a Day constant name such as "MONDAY", or valueOf
                    // throws IllegalArgumentException.
                    String dayTag = (String) layout.getTag();
                    availability.day = Availability.Day.valueOf(dayTag);
                    // The fields are found by their "start" and "end" tags, and their text is
                    // copied as entered without parsing.
                    availability.startTime = ((EditText) layout.findViewWithTag("start")).getText().toString();
                    availability.endTime = ((EditText) layout.findViewWithTag("end")).getText().toString();
                    availabilities.add(availability);
                }
            }
        }
        return availabilities;
    }

    @Click({
        R.id.monday_start,
        R.id.tuesday_start,
        R.id.wednesday_start,
        R.id.thursday_start,
        R.id.friday_start,
        R.id.saturday_start,
        R.id.sunday_start
    })
    void startTimeClicked(EditText editText) {
        // A start field opens at 00:00 when it holds no time yet.
        setupTimePicker(editText, 0, 0);
    }

    @Click({
        R.id.monday_end,
        R.id.tuesday_end,
        R.id.wednesday_end,
        R.id.thursday_end,
        R.id.friday_end,
        R.id.saturday_end,
        R.id.sunday_end
    })
    void endTimeClicked(EditText editText) {
        // An end field opens at hour 24 and turns a midnight pick into 24:00.
        setupTimePicker(editText, 24, 0, true);
    }

    void updateViews() {
        // A null or always-available list shows the "always" label and returns before any day is
        // filled in.
        if (availabilities != null && !AvailabilityHelperKt.isAlwaysAvailable(availabilities)) {
            // setChecked fires switchCheckedChanged only when the state changes, so visibility is
            // also set directly here for when it is unchanged.
            restrict.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            always.setVisibility(View.GONE);
        } else {
            restrict.setChecked(false);
            layout.setVisibility(View.GONE);
            always.setVisibility(View.VISIBLE);
            return;
        }
        // All boxes are cleared first, which hides every row, so days missing from the list stay
        // off.
        for (CheckBox checkbox: weekdays) {
            checkbox.setChecked(false);
        }
        for (Availability availability: availabilities) {
            // View ids are built from the enum name, for example MONDAY gives "monday",
            // "monday_start" and "monday_end", and are resolved by resource name.
            String idString = availability.day.name().toLowerCase();
            CheckBox checkbox =
                findViewById(ResourceUtilKt.getResourceIdByName(getContext(), idString));
            // Checking the box fires checkedChangedWeekday, which makes this day's time row
            // visible.
            checkbox.setChecked(true);
            String startName = idString + "_start";
            EditText start =
                findViewById(ResourceUtilKt.getResourceIdByName(getContext(), startName));
            start.setText(availability.startTime);
            String endName = idString + "_end";
            EditText end =
                findViewById(ResourceUtilKt.getResourceIdByName(getContext(), endName));
            end.setText(availability.endTime);
        }
    }
}
