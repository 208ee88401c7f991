/*
 * Collects a description, a date and a waiting time, and sends them as an auction create request.
 * Create goes ahead only once a date has been picked and the description is non-empty. On success
 * it shows a toast and closes; on failure it shows the error text. The profile menu item opens the
 * profile screen, and a logout result from there is passed on to this screen's caller.
 */
package com.calredor.hackthon.auction.auctions;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvelia.R;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.requests.AuctionCreateRequest;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.calredor.hackthon.auction.utils.Utils;

import java.util.Calendar;

public class CreateAuctionActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * This server error code gets a localized auction-limit message in place of the server's own
	 * description.
	 */
	private static final int ERROR_SERVER_AUCTION_LIMIT = 108;

	private Calendar mCalendarDate = Calendar.getInstance();
	/**
	 * Set only by the date dialog callback, so until a date is picked the input counts as
	 * incomplete even though mCalendarDate already holds the current time.
	 */
	private boolean mDateChoosen;
	private Button mButtonChooseDate;
	private EditText mEditTextDescription;
	private DatePickerDialog mDatePickerDialog;
	private Spinner mSpinnerTimerFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_auction);
		initViews();
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
		ab.setTitle(R.string.create_auc_title);
	}

	private void initViews() {

		mButtonChooseDate = (Button) findViewById(R.id.create_auc_btn_date);
		mButtonChooseDate.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.create_auc_btn_create);
		btn.setOnClickListener(this);
		mDateChoosen = false;
		mEditTextDescription = (EditText) findViewById(R.id.create_auc_edt_description);
		mSpinnerTimerFilter = (Spinner) findViewById(R.id.create_auc_spinner_time_filter);
		// Position 2 is the default. With the +1 in onClick this gives 3 * Utils.HOUR_IN_SECONDS.
		mSpinnerTimerFilter.setSelection(2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_auc_btn_date:
			showDatePickDialog();
			break;

		case R.id.create_auc_btn_create:
			if (isInputDone()) {
				//+1 because positions start from 0, but we need 1 hour minimum
				long waitingTime = (mSpinnerTimerFilter.getSelectedItemPosition() + 1) * Utils.HOUR_IN_SECONDS;
				// The calendar sent carries the picked date plus the time of day from when
				// mCalendarDate was created, because onDateSet sets only year, month and day.
				new AuctionCreateRequest(mEditTextDescription.getText().toString(), mCalendarDate, waitingTime).setListener(new IApiListener<Completed>() {
					@Override
					public void onSuccess(Completed response) {
						Toast.makeText(CreateAuctionActivity.this, R.string.create_auc_msg_created_ok, Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onError(ApiError error) {
						String errMsg = error.getDescription();
						// Only this code replaces the message. Any other error shows
						// getDescription() unchanged.
						if (error.getCode() == ERROR_SERVER_AUCTION_LIMIT) {
							errMsg = getString(R.string.error_auction_limit);
						}
						Toast.makeText(CreateAuctionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEnd() {
					}
				}).exec();

			} else {
				Toast.makeText(this, R.string.error_fill_fields, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private boolean isInputDone() {
		// TextUtils.isEmpty is true only for null or zero length, so a description of only spaces
		// still passes.
		return mDateChoosen && !TextUtils.isEmpty(mEditTextDescription.getText().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_auctions, menu);
		MenuItem item = menu.findItem(R.id.action_profile);
		// findItem returns null if the inflated menu has no profile item, so the icon is set only
		// when the item exists.
		if (item != null) {
			item.setIcon(App.getProfileIcon());
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		if (item.getItemId() == R.id.action_profile) {
			// REQUEST_CODE is matched in onActivityResult below.
			startActivityForResult(ProfileActivity.createIntent(this), ProfileActivity.REQUEST_CODE);
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A logout result from the profile screen is passed up and closes this screen too.
		if (requestCode == ProfileActivity.REQUEST_CODE && resultCode == ProfileActivity.RESULT_DO_LOGOUT) {
			setResult(ProfileActivity.RESULT_DO_LOGOUT);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back and up both just finish without setting a result.
		finish();
	}

	@Override
	public boolean onNavigateUp() {
		finish();
		return true;
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, CreateAuctionActivity.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the window. Clearing the reference
		// makes the next showDatePickDialog build a fresh one.
		if (mDatePickerDialog != null) {
			mDatePickerDialog.dismiss();
			mDatePickerDialog = null;
		}
	}

	private void showDatePickDialog() {
		// Any open dialog is dismissed first, so at most one exists at a time.
		if (mDatePickerDialog != null) {
			mDatePickerDialog.dismiss();
			mDatePickerDialog = null;
		}
		mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, like Calendar.MONTH, so it is passed as is.
				mCalendarDate.set(year, monthOfYear, dayOfMonth);
				mDateChoosen = true;
				mButtonChooseDate.setText(Utils.createHumanReadableDate(mCalendarDate.getTimeInMillis()));
				mDatePickerDialog.dismiss();
				mDatePickerDialog = null;
			}
		}, mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH), mCalendarDate.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.show();
	}
}
