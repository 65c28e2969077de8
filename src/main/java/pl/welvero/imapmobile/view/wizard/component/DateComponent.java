/*
 * Lets the user pick a past date and then a time through two chained material pickers, and exposes
 * the choice as epoch milliseconds. The date picker's callback stores a midnight DateTime in a
 * fixed zone and opens the time picker, whose callback sets hour and minute and writes the
 * formatted result onto the button. Until the date step has completed nothing is selected and
 * getValue returns null.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class DateComponent extends WizardComponent<LinearLayout> {

    private LinearLayout view;
    private DateTime selectedDate;
    private Button showDatePickerBtn;

    /**
     * The picked fields are read in this zone whatever the device zone is, so the same picked date
     * and time always give the same instant.
     */
    private static String TIMEZONE = "Europe/Warsaw";

    public DateComponent(Component definition, Context context, WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        if (view == null) {
            final ComponentState componentState = getDefinition().getComponentState();

            view = (LinearLayout) getInflater().inflate(R.layout.wizard_date_component, null, false);
            showDatePickerBtn = (Button) view.findViewById(R.id.showDatePickerBtn);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setText(componentState.getAlias());
            showDatePickerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
        }
        return view;
    }

    private void showDatePicker() {
        // The picker opens on today's date.
        DateTime now = DateTime.now();

        // the picker uses zero-based months
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Adds one to the picker's month, so picker month 0 becomes Joda month 1,
                        // and starts the day at midnight before the time step.
                        selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, DateTimeZone.forID(TIMEZONE));
                        showTimePicker();
                    }
                }, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth()
        );
        // Today is the latest selectable date, so future days cannot be picked.
        dpd.setMaxDate(Calendar.getInstance());
        dpd.show(getWizardHandler().getWizardActivity().getActivity().getFragmentManager(), "datePicker");
    }

    private void showTimePicker() {
        // The picker opens on the current hour and minute in the device zone, in 24-hour mode.
        DateTime now = DateTime.now();
        TimePickerDialog dpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                                                @Override
                                                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                                                    // Seconds and milliseconds are set to 0 even though
                                                                    // the picker passes a second value.
                                                                    selectedDate = selectedDate.withTime(hourOfDay, minute, 0, 0);
                                                                    // Shown as a local date-time in the default medium
                                                                    // format, without a zone.
                                                                    showDatePickerBtn.setText(DateTimeFormat.mediumDateTime().print(selectedDate.toLocalDateTime()));
                                                                }
                                                            }, now.getHourOfDay(), now.getMinuteOfHour(), true
        );

        // Compares the picked calendar day with today's date in the device zone; only for today is
        // the time capped at the current minute.
        if (selectedDate.toLocalDate().isEqual(DateTime.now().toLocalDate())) {
            dpd.setMaxTime(now.getHourOfDay(), now.getMinuteOfHour(), 0);
        }

        dpd.show(getWizardHandler().getWizardActivity().getActivity().getFragmentManager(), "timePicker");
    }


    @Override
    public Object getValue() {
        // Null until a date has been picked; after the date step alone it holds midnight of that
        // day.
        return selectedDate != null ? selectedDate.getMillis() : null;
    }

}
