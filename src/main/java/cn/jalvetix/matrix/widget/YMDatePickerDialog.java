/*
 * Turns the platform date picker dialog into a year-and-month picker. The title shows the year and
 * the month, with the month shifted from 0-based to 1-based and followed by resource suffixes, and
 * it is rebuilt on every change. After show(), a depth-first search of the window's views finds
 * the DatePicker. Reflection then hides every View field of that class whose name starts with
 * "mDay". The short constructor fixes the day at 1.
 */
package cn.jalvetix.matrix.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;

import java.lang.reflect.Field;

public class YMDatePickerDialog extends DatePickerDialog {
	
	private static final String TAG = YMDatePickerDialog.class.getSimpleName();
	
	/**
	 * Matched as a prefix against the fields declared by the DatePicker's own runtime class.
	 * getDeclaredFields does not include inherited fields.
	 */
	private static final String FIELD_DAY_PICKER = "mDay";

	public YMDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		
		String TEXT_YEAR = context.getString(R.string.mx_date_year_hint);
		String TEXT_MONTH = context.getString(R.string.mx_date_month_hint);
		
		// monthOfYear is 0-based, so 0 is shown as 1 and 11 as 12.
		setTitle( year + TEXT_YEAR + (monthOfYear + 1) + TEXT_MONTH);
	}
	
	public YMDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear) {
		// Day 1 exists in every month, so any year and month pair is valid for the base dialog.
		this(context, callBack, year, monthOfYear, 1);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		LogUtils.d(TAG, "onDateChanged() -- start");
		
		String TEXT_YEAR = getContext().getString(R.string.mx_date_year_hint);
		String TEXT_MONTH = getContext().getString(R.string.mx_date_month_hint);
		
		LogUtils.d(TAG, "onDateChanged() -- year is " + year);
		LogUtils.d(TAG, "onDateChanged() -- month is " + month);
		
		// The day argument is ignored, so the title only ever shows the year and month.
		setTitle( year + TEXT_YEAR + (month + 1) + TEXT_MONTH);
	}
	
	@Override
	public void show() {
		super.show();
		
		// The search has to run after super.show(), because the view tree is only built by then.
		// It starts at the decor view because the picker is nested inside the dialog layout.
		ViewGroup mSpinners = (ViewGroup) getWindow().getDecorView();
		DatePicker datePicker = findDatePicker(mSpinners);
		LogUtils.d(TAG, "show() -- datePicker is " + datePicker);
		
		Class<?> cDatePicker = null;
		// If no DatePicker is found, the method returns and nothing is hidden.
		if(datePicker!=null)
			cDatePicker = datePicker.getClass();
		else {
			return;
		}
		try {
			// Hide the day picker via reflection so only year and month remain
			Field fields[] = cDatePicker.getDeclaredFields();
			for (Field field : fields) {
				String string = field.getName();
				LogUtils.d(TAG, "show() -- field.getName is "  + field.getName());
				LogUtils.d(TAG, "show() -- field.getClass is " + field.getType());
				LogUtils.d(TAG, "show() -- " + field.getType().isAssignableFrom(View.class) );
				// The field type must be View or a subclass of it. setAccessible lets the private
				// field be read.
				if( string.startsWith(FIELD_DAY_PICKER) && View.class.isAssignableFrom(field.getType()) ) {
					field.setAccessible(true);
					View dayPicker = (View) field.get(datePicker);
					if(dayPicker!=null)
						dayPicker.setVisibility(View.GONE);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Depth-first search that returns the first DatePicker found, or null when there is none or
	 * viewGroup is null.
	 */
	private DatePicker findDatePicker(ViewGroup viewGroup) { 
		LogUtils.d(TAG, "findDatePicker() -- viewGroup is " + viewGroup);
		
		if( viewGroup!=null )
			for(int i=0; i<viewGroup.getChildCount(); i++) {  
				View child = viewGroup.getChildAt(i);  
				LogUtils.d(TAG, "findDatePicker() -- childView.getClass is " + child.getClass().getSimpleName());
				if (child instanceof DatePicker) {  
					return (DatePicker) child;  
				} 
				else if( child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if(result!=null) {
						return result;
					}
				}
			}
		return null;
	}
	
}
