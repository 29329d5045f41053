/*
 * Turns the availability layout into a working widget and binds its child views to fields and
 * handlers declared on AvailabilityWidget. A constructor calls init_, which registers this widget
 * as a listener on its own notifier. onFinishInflate then inflates R.layout.availability into the
 * widget and fires that notifier, which runs onViewChanged. onViewChanged looks up each child by
 * id, fills restrict, layout, always, weekdays and timeLayouts, and attaches listeners that
 * forward check and click events to the parent's checkedChangedWeekday, startTimeClicked,
 * endTimeClicked and switchCheckedChanged. The static build methods run the constructor and
 * onFinishInflate together, so code that creates the widget without XML inflation gets it fully
 * bound.
 */
package com.drasara.safetyplan.safetyplan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass that fills in the view fields and event hooks of AvailabilityWidget; the parent's
 * handler methods get only the views passed to them, not the lookup or the wiring.
 */
public final class AvailabilityWidget_ extends AvailabilityWidget
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose only listener is this widget; onFinishInflate fires it once the
     * layout's children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_  = new OnViewChangedNotifier();
    /**
     * Guards against inflating and binding twice: build calls onFinishInflate explicitly, and the
     * method can also be called from elsewhere.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Every constructor calls init_ after super, so the listener is registered before any
     * onFinishInflate call can fire the notifier.
     */
    public AvailabilityWidget_(Context context) {
        super(context);
        init_();
    }

    public AvailabilityWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AvailabilityWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Factory for code-created widgets: the instance is not inflated from XML, so onFinishInflate
     * is called here to inflate the layout and bind fields before the widget is returned.
     */
    public static AvailabilityWidget build(Context context) {
        AvailabilityWidget_ instance = new AvailabilityWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first call sets the flag before inflating, so a repeated call skips straight to
        // super and does not add a second copy of the layout's children or attach listeners again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's views as children of this widget, so
            // the later findViewById lookups run inside this subtree.
            inflate(getContext(), R.layout.availability, this);
            // Runs onViewChanged on this widget, which fills the fields; a field used before this
            // point is still null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs only after binding, so code there can rely on the
        // fields being set on the first inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier for this instance's own and returns
        // the one it replaced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration goes to whatever notifier is current, which at this moment is this widget's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores the previous current notifier so widgets or other views built around this one
        // keep registering on their own notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of a different type than the caller expects fails with
        // ClassCastException at the caller's assignment or cast, not here.
        return ((T) findViewById(id));
    }

    /**
     * Same as build(Context) but passes the attribute set to the constructor; onFinishInflate
     * still has to be called here because nothing inflates the widget from XML.
     */
    public static AvailabilityWidget build(Context context, AttributeSet attrs) {
        AvailabilityWidget_ instance = new AvailabilityWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the other build methods, adding a default style; the instance is inflated and bound
     * before it is returned.
     */
    public static AvailabilityWidget build(Context context, AttributeSet attrs, int defStyle) {
        AvailabilityWidget_ instance = new AvailabilityWidget_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the field null rather than failing; restrict is
        // null-checked below, but layout and always are assigned as found.
        restrict = ((Switch) hasViews.internalFindViewById(R.id.restrict));
        layout = ((LinearLayout) hasViews.internalFindViewById(R.id.layout));
        always = ((TextView) hasViews.internalFindViewById(R.id.always));
        // Weekday boxes are collected from Monday to Sunday, and a missing id is skipped, not
        // stored as null. With all seven present Monday is index 0; if Tuesday were missing,
        // Wednesday would move to index 1.
        List<CheckBox> list_weekdays = new ArrayList<CheckBox>();
        View view_monday = hasViews.internalFindViewById(R.id.monday);
        View view_tuesday = hasViews.internalFindViewById(R.id.tuesday);
        View view_wednesday = hasViews.internalFindViewById(R.id.wednesday);
        View view_thursday = hasViews.internalFindViewById(R.id.thursday);
        View view_friday = hasViews.internalFindViewById(R.id.friday);
        View view_saturday = hasViews.internalFindViewById(R.id.saturday);
        View view_sunday = hasViews.internalFindViewById(R.id.sunday);
        // Same rule as the weekday list: a day whose time view is absent is left out, so the two
        // lists line up by index only when both contain every day.
        List<View> list_timeLayouts = new ArrayList<View>();
        View view_time_monday = hasViews.internalFindViewById(R.id.time_monday);
        View view_time_tuesday = hasViews.internalFindViewById(R.id.time_tuesday);
        View view_time_wednesday = hasViews.internalFindViewById(R.id.time_wednesday);
        View view_time_thursday = hasViews.internalFindViewById(R.id.time_thursday);
        View view_time_friday = hasViews.internalFindViewById(R.id.time_friday);
        View view_time_saturday = hasViews.internalFindViewById(R.id.time_saturday);
        View view_time_sunday = hasViews.internalFindViewById(R.id.time_sunday);
        // Start and end fields are only given click listeners, not stored in a field; the handlers
        // receive the clicked view itself.
        View view_monday_start = hasViews.internalFindViewById(R.id.monday_start);
        View view_tuesday_start = hasViews.internalFindViewById(R.id.tuesday_start);
        View view_wednesday_start = hasViews.internalFindViewById(R.id.wednesday_start);
        View view_thursday_start = hasViews.internalFindViewById(R.id.thursday_start);
        View view_friday_start = hasViews.internalFindViewById(R.id.friday_start);
        View view_saturday_start = hasViews.internalFindViewById(R.id.saturday_start);
        View view_sunday_start = hasViews.internalFindViewById(R.id.sunday_start);
        View view_monday_end = hasViews.internalFindViewById(R.id.monday_end);
        View view_tuesday_end = hasViews.internalFindViewById(R.id.tuesday_end);
        View view_wednesday_end = hasViews.internalFindViewById(R.id.wednesday_end);
        View view_thursday_end = hasViews.internalFindViewById(R.id.thursday_end);
        View view_friday_end = hasViews.internalFindViewById(R.id.friday_end);
        View view_saturday_end = hasViews.internalFindViewById(R.id.saturday_end);
        View view_sunday_end = hasViews.internalFindViewById(R.id.sunday_end);
        // Each weekday view is cast to CheckBox, so a view of another type under that id throws
        // here during binding.
        if (view_monday!= null) {
            CheckBox checkboxView_monday = (CheckBox) view_monday;
            list_weekdays.add(checkboxView_monday);
            checkboxView_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener passes the box and its new state, so one handler serves all
                    // seven days and finds the day from the box it is given. It also runs when
                    // code calls setChecked, not only on a user tap.
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_tuesday!= null) {
            CheckBox checkboxView_tuesday = (CheckBox) view_tuesday;
            list_weekdays.add(checkboxView_tuesday);
            checkboxView_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_wednesday!= null) {
            CheckBox checkboxView_wednesday = (CheckBox) view_wednesday;
            list_weekdays.add(checkboxView_wednesday);
            checkboxView_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_thursday!= null) {
            CheckBox checkboxView_thursday = (CheckBox) view_thursday;
            list_weekdays.add(checkboxView_thursday);
            checkboxView_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_friday!= null) {
            CheckBox checkboxView_friday = (CheckBox) view_friday;
            list_weekdays.add(checkboxView_friday);
            checkboxView_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_saturday!= null) {
            CheckBox checkboxView_saturday = (CheckBox) view_saturday;
            list_weekdays.add(checkboxView_saturday);
            checkboxView_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        if (view_sunday!= null) {
            CheckBox checkboxView_sunday = (CheckBox) view_sunday;
            list_weekdays.add(checkboxView_sunday);
            checkboxView_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AvailabilityWidget_.this.checkedChangedWeekday(((CheckBox) buttonView), isChecked);
                }

            }
            );
        }
        // Time views are added in the same Monday-to-Sunday order and, unlike the weekday boxes,
        // get no listener here.
        if (view_time_monday!= null) {
            list_timeLayouts.add(view_time_monday);
        }
        if (view_time_tuesday!= null) {
            list_timeLayouts.add(view_time_tuesday);
        }
        if (view_time_wednesday!= null) {
            list_timeLayouts.add(view_time_wednesday);
        }
        if (view_time_thursday!= null) {
            list_timeLayouts.add(view_time_thursday);
        }
        if (view_time_friday!= null) {
            list_timeLayouts.add(view_time_friday);
        }
        if (view_time_saturday!= null) {
            list_timeLayouts.add(view_time_saturday);
        }
        if (view_time_sunday!= null) {
            list_timeLayouts.add(view_time_sunday);
        }
        // Each start field forwards clicks to startTimeClicked; the cast to EditText happens only
        // when the click occurs, so a wrong view type fails then, not during binding.
        if (view_monday_start!= null) {
            view_monday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked field is passed in, so startTimeClicked can tell the days apart
                    // by which field it receives.
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_tuesday_start!= null) {
            view_tuesday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_wednesday_start!= null) {
            view_wednesday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_thursday_start!= null) {
            view_thursday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_friday_start!= null) {
            view_friday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_saturday_start!= null) {
            view_saturday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_sunday_start!= null) {
            view_sunday_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.startTimeClicked(((EditText) view));
                }

            }
            );
        }
        // End fields follow the same pattern as the start fields but forward to endTimeClicked.
        if (view_monday_end!= null) {
            view_monday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // As with the start fields, the cast to EditText runs per click, and the
                    // handler receives the clicked field.
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_tuesday_end!= null) {
            view_tuesday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_wednesday_end!= null) {
            view_wednesday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_thursday_end!= null) {
            view_thursday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_friday_end!= null) {
            view_friday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_saturday_end!= null) {
            view_saturday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        if (view_sunday_end!= null) {
            view_sunday_end.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityWidget_.this.endTimeClicked(((EditText) view));
                }

            }
            );
        }
        // restrict was read above; the null check only skips the listener, and the field keeps the
        // null value.
        if (restrict!= null) {
            restrict.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Forwards every state change of the switch, including ones made in code
                    // through setChecked, with the new checked state.
                    AvailabilityWidget_.this.switchCheckedChanged(((Switch) buttonView), isChecked);
                }

            }
            );
        }
        // Both lists are assigned only after every listener is attached, so the parent sees its
        // weekdays and timeLayouts fields change once. Each call builds new lists rather than
        // adding to existing ones.
        weekdays = list_weekdays;
        timeLayouts = list_timeLayouts;
    }

}
