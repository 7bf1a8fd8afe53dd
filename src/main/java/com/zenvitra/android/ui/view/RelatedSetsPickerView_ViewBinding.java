/*
 * ButterKnife binding for RelatedSetsPickerView. The constructor finds each annotated view by id
 * in the source view, casts it to the field's type and assigns it to the target. unbind clears the
 * same fields and may be called only once.
 */
package com.zenvitra.android.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvitra.android.R;


public class RelatedSetsPickerView_ViewBinding implements Unbinder {
  private RelatedSetsPickerView target;

  public RelatedSetsPickerView_ViewBinding(RelatedSetsPickerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout must contain all five views.
    target.mSetPicker = Utils.findRequiredViewAsType(source, R.id.set_picker, "field 'mSetPicker'", NumberPicker.class);
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'mDatePicker'", LinearLayout.class);
    target.mMonthPicker = Utils.findRequiredViewAsType(source, R.id.month_picker, "field 'mMonthPicker'", NumberPicker.class);
    target.mDayPicker = Utils.findRequiredViewAsType(source, R.id.day_picker, "field 'mDayPicker'", NumberPicker.class);
    target.mYearPicker = Utils.findRequiredViewAsType(source, R.id.year_picker, "field 'mYearPicker'", NumberPicker.class);
    // The month, day and year views are looked up again for the list. listFilteringNull drops null
    // entries, keeping the order of the @BindViews annotation.
    target.mDatePickerFields = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.month_picker, "field 'mDatePickerFields'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.day_picker, "field 'mDatePickerFields'", NumberPicker.class),
        Utils.findRequiredViewAsType(source, R.id.year_picker, "field 'mDatePickerFields'", NumberPicker.class));
  }

  @Override
  public void unbind() {
    RelatedSetsPickerView target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSetPicker = null;
    target.mDatePicker = null;
    target.mMonthPicker = null;
    target.mDayPicker = null;
    target.mYearPicker = null;
    target.mDatePickerFields = null;
  }
}
