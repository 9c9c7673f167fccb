/*
 * Shows a settings dialog whose spinners, notification switch and time label take their starting
 * state from Persistent and NotificationPrefs, write each change straight back, and then ask App
 * or MainFragment to redraw. Each spinner gets its listener before its stored selection is
 * restored, so most listeners compare the reported position with the stored value and skip work
 * when they match. Changes to the notification frequency, switch or time all end in
 * scheduleNotification, which cancels WorkManager work under one tag and queues a fresh one-time
 * request. The privacy-policy link opens a consent dialog that is built once and reused, and whose
 * decline button ends the process. The view fields assigned in onCreateView are shared with the
 * enable-state and time-picker helpers, so those helpers rely on onCreateView having run first.
 */
package com.bratevia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.IPLocationResponse;
import com.bratevia.datalayer.NotificationPrefs;
import com.bratevia.datalayer.Persistent;
import com.bratevia.notification.NotificationUtils;
import com.bratevia.notification.NotificationWorker;

import java.util.concurrent.TimeUnit;

public class SettingsFragment extends BaseDialogFragment {

	/**
	 * Created on the first showGDPRDialog call and reused after that, and dismissed in onDestroy
	 * if it is still showing.
	 */
	private AlertDialog mGDPRDialog;

	/**
	 * These four views are kept as fields, not locals, because checkEnabledStateNotifications and
	 * the time-picker callback reach them after onCreateView returns.
	 */
	Spinner frequenciesSpinner;
	TextView timeValue;
	TextView notificationsTitle1;
	TextView notificationsTitle2;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.settings_popup, container, false);
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Spinner tuningSpinner = rootView.findViewById(R.id.tuningSpinner);
		Spinner notationSpinner = rootView.findViewById(R.id.keyNotations);
		Spinner handednessSpinner = rootView.findViewById(R.id.handednessTypes);
		Spinner displayTypeSpinner = rootView.findViewById(R.id.displayTypes);
		Spinner languageSpinner = rootView.findViewById(R.id.languages);
		final Switch notificationsSwitch = rootView.findViewById(R.id.sw_notifications);
		frequenciesSpinner = rootView.findViewById(R.id.displayFrequencies);
		timeValue = rootView.findViewById(R.id.notif_time);
		notificationsTitle1 = rootView.findViewById(R.id.notif_title_1);
		notificationsTitle2 = rootView.findViewById(R.id.notif_title_2);
		TextView privacyPolicy = rootView.findViewById(R.id.privacy_policy);

		final Button done = rootView.findViewById(R.id.closeSettingsButton);

		// The time label and the second notification title both open the same picker, so either
		// tap edits the one stored time.
		timeValue.setOnClickListener(v -> showTimePickerDialog(requireContext()));

		notificationsTitle2.setOnClickListener(v -> showTimePickerDialog(requireContext()));

		timeValue.setText(getNotificationTime());


		// The spinner shows R.array.ukuleleTypes, but its listener maps positions through
		// getTuningNames(false). Both lists must keep the same order, or a tap saves a different
		// tuning from the one shown.
		ArrayAdapter<String> tuningAdapter = new ArrayAdapter<>(mActivity,
				R.layout.settings_spinned_dropdown_item, getResources().getStringArray(R.array.ukuleleTypes));
		tuningAdapter.setDropDownViewResource(R.layout.settings_spinned_dropdown_item);
		tuningSpinner.setAdapter(tuningAdapter);

		AdapterView.OnItemSelectedListener spinnerTuningListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String tuning = App.get().getInstrument().getTuningNames(false).get(position);
				// The comparison ignores case, so restoring the saved tuning via setSelection
				// below causes no save and no chord redraw.
				if (!tuning.equalsIgnoreCase(Persistent.getPersistent().selectedTuning)) {
					Persistent.getPersistent().selectedTuning = tuning;
					Persistent.getPersistent().save();
					App.get().setActualChord(App.get().getActualChord(), true, true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		tuningSpinner.setOnItemSelectedListener(spinnerTuningListener);
		// Stays 0 if the tuning lookup throws or finds nothing, so the spinner falls back to the
		// first entry.
		int tuningIndex = 0;
		try {
			tuningIndex = Math.max(0, App.get().getInstrument().getTuningNames(false).indexOf(Persistent.getPersistent().selectedTuning));
		} catch (NullPointerException e) {
			e.printStackTrace();
			// The NullPointerException can come from App's instrument, from Persistent or from the
			// tuning list. The bundle records whether the host activity was null to tell these
			// cases apart.
			String activityIsNull = mActivity == null ? "true" : "false";
			// The event is sent only once isGDRPChecked reports consent. Since the assignment
			// above never finished, the logged position is always 0.
			if (App.get().getMemory().isGDRPChecked()) {
				Bundle params = new Bundle();
				params.putString("Exception", e.toString());
				params.putString("Activity_is_null", activityIsNull);
				params.putInt("Tuning_spinner_position", tuningIndex);
				App.get().getAnalytics().logEvent("Tuning_spinner_cant_set_selection", params);
			}
		}
		tuningSpinner.setSelection(tuningIndex);

		String[] notationArray = getResources().getStringArray(R.array.keyNotations);

		ArrayAdapter<String> notationAdapter = new ArrayAdapter<>(mActivity,
				R.layout.settings_spinned_dropdown_item, notationArray);
		notationAdapter.setDropDownViewResource(
				R.layout.settings_spinned_dropdown_item);
		notationSpinner.setAdapter(notationAdapter);

		AdapterView.OnItemSelectedListener spinnerNotationsListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The notation position is compared as a raw index with the stored key. Restoring
				// the saved key below therefore does not trigger the reload.
				if (position != Persistent.getPersistent().selectedNotationKey) {
					App.get().setSelectedNotationKey(position);
					mActivity.reload(SettingsFragment.this);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		};
		notationSpinner.setOnItemSelectedListener(spinnerNotationsListener);
		int selectedNotationKey = App.get().getSelectedNotationKey();
		// -1 means no notation key has been chosen yet
		if (selectedNotationKey == -1) {
			selectedNotationKey = 0;
		}
		notationSpinner.setSelection(selectedNotationKey);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> handednessAdapter = ArrayAdapter.createFromResource(mActivity,
				R.array.handednessTypes, R.layout.settings_spinned_dropdown_item);
		handednessAdapter.setDropDownViewResource(
				R.layout.settings_spinned_dropdown_item);
		// Apply the adapter to the spinner
		handednessSpinner.setAdapter(handednessAdapter);

		AdapterView.OnItemSelectedListener spinnerHandListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only react when the selection differs from the stored handedness
				if ((Persistent.getPersistent().rightHanded && position == 1)
						|| (!Persistent.getPersistent().rightHanded && position == 0)) {
					// MainFragment is updated before the new value is saved and the chord is
					// redrawn, so the drawing step already sees the new hand.
					MainFragment.getInstance().setRightHanded(position == 0, true);
					Persistent.getPersistent().rightHanded = (position == 0);
					Persistent.getPersistent().save();
					App.get().setActualChord(App.get().getActualChord(), true, false);

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		handednessSpinner.setOnItemSelectedListener(spinnerHandListener);

		// This maps the boolean back to a position, with right-handed as 0 and left-handed as 1,
		// matching the check in the listener.
		handednessSpinner.setSelection(Persistent.getPersistent().rightHanded ? 0 : 1);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> displayTypeAdapter = ArrayAdapter.createFromResource(mActivity,
				R.array.displayTypes, R.layout.settings_spinned_dropdown_item);
		displayTypeAdapter.setDropDownViewResource(
				R.layout.settings_spinned_dropdown_item);
		// Apply the adapter to the spinner
		displayTypeSpinner.setAdapter(displayTypeAdapter);

		AdapterView.OnItemSelectedListener spinnerTypeListener = new AdapterView.OnItemSelectedListener() {
			// Unlike the other listeners, this one has no check against the stored value. Every
			// selection event it receives, including the one caused by the restore below, saves
			// the value and redraws.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MainFragment.getInstance().setDisplayType(position);
				Persistent.getPersistent().displayType = position;
				Persistent.getPersistent().save();
				App.get().setActualChord(App.get().getActualChord(), true, false);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		displayTypeSpinner.setOnItemSelectedListener(spinnerTypeListener);
		// The stored displayType is used directly as a position, so it must lie within
		// R.array.displayTypes.
		displayTypeSpinner.setSelection(Persistent.getPersistent().displayType);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(mActivity,
				R.array.languages, R.layout.settings_spinned_dropdown_item);
		languageAdapter.setDropDownViewResource(
				R.layout.settings_spinned_dropdown_item);
		// Apply the adapter to the spinner
		languageSpinner.setAdapter(languageAdapter);

		AdapterView.OnItemSelectedListener spinnerLanguageListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A changed language is saved and flagged through setSettingsChanged before the
				// restart, so the new process starts with the new value.
				if (position != Persistent.getPersistent().language) {
					Persistent.getPersistent().language = position;
					Persistent.getPersistent().save();
					App.get().getMemory().setSettingsChanged(true);
					App.get().restartApplication(requireActivity());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		languageSpinner.setOnItemSelectedListener(spinnerLanguageListener);
		languageSpinner.setSelection(Persistent.getPersistent().language);

		// Frequencies


		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> frequenciesAdapter = ArrayAdapter.createFromResource(mActivity,
				R.array.notifications_values, R.layout.settings_spinned_dropdown_item_small);
		frequenciesAdapter.setDropDownViewResource(
				R.layout.settings_spinned_dropdown_item);
		// Apply the adapter to the spinner
		frequenciesSpinner.setAdapter(frequenciesAdapter);

		AdapterView.OnItemSelectedListener spinnerFrequenciesListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position itself is stored as the repeat value, so the order of
				// R.array.notifications_values decides what each stored number means.
				if (position != NotificationPrefs.get().getNotificationRepeatValue()) {
					NotificationPrefs.get().putNotificationRepeatValue(position);
					scheduleNotification();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		frequenciesSpinner.setOnItemSelectedListener(spinnerFrequenciesListener);
		// A stored index beyond the entries falls back to 0 (NotificationUtils.getRepeatIndex). It
		// is stored first so restoring the selection does not reschedule.
		NotificationPrefs.get().putNotificationRepeatValue(NotificationUtils.getRepeatIndex(mActivity));
		frequenciesSpinner.setSelection(NotificationPrefs.get().getNotificationRepeatValue());

		notificationsSwitch.setChecked(NotificationPrefs.get().isNotificationsEnabled());
		// The new state is saved first because handleNotificationsEnabledChanged reads it back
		// from NotificationPrefs and does not use isChecked.
		notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			NotificationPrefs.get().putEnableNotifications(isChecked);
			handleNotificationsEnabledChanged();
		});

		// The main UI is reloaded before the dialog closes, so the choices made here are shown
		// straight away.
		done.setOnClickListener(v -> {
			MainFragment.getInstance().reloadUI(false, null, false);
			dialog.dismiss();
		});

		privacyPolicy.setOnClickListener(v -> showGDPRDialog());

		// The views above are dimmed only after they have been looked up, because
		// checkEnabledStateNotifications needs the fields to be set.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_Panel);
		checkEnabledStateNotifications();
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Disabled views are dimmed to 0.38 alpha, and enabled ones return to full opacity.
	 */
	private void enableItem(View view, boolean notificationsEnabled) {
		view.setEnabled(notificationsEnabled);
		if (!notificationsEnabled) {
			view.setAlpha(0.38f);
		} else {
			view.setAlpha(1.f);
		}
	}

	/**
	 * Applies the same stored enabled flag to the frequency spinner, the time label and both
	 * titles, so they are always all enabled or all dimmed together.
	 */
	private void checkEnabledStateNotifications() {
		enableItem(frequenciesSpinner, NotificationPrefs.get().isNotificationsEnabled());
		enableItem(timeValue, NotificationPrefs.get().isNotificationsEnabled());
		enableItem(notificationsTitle1, NotificationPrefs.get().isNotificationsEnabled());
		enableItem(notificationsTitle2, NotificationPrefs.get().isNotificationsEnabled());
	}

	/**
	 * Turning notifications off cancels all queued work under the notification tag. Turning them
	 * on queues a new request through scheduleNotification.
	 */
	private void handleNotificationsEnabledChanged() {
		checkEnabledStateNotifications();
		if (!NotificationPrefs.get().isNotificationsEnabled()) {
			WorkManager.getInstance(requireContext()).cancelAllWorkByTag(NotificationUtils.TAG_NOTIFICATION_WORK);
		} else {
			scheduleNotification();
		}
	}

	private static final String TAG = "SettingsFragment";

	/**
	 * Queues a single one-time notification request. The first delay comes from
	 * scheduleFirstNotification in milliseconds, and the notification's data from
	 * NotificationUtils.getNotificationData.
	 */
	private void scheduleNotification() {
		// The data and the delay are read at call time. A new frequency or time must therefore be
		// saved to NotificationPrefs before this method is called, as each caller here does.
		Data data = NotificationUtils.getNotificationData(requireContext());

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
				.setInitialDelay(NotificationUtils.scheduleFirstNotification(),
						TimeUnit.MILLISECONDS)
				.setInputData(data)
				.addTag(NotificationUtils.TAG_NOTIFICATION_WORK)
				.build();

		// Tagged work is cancelled before the new request is queued. Each call therefore replaces
		// the earlier request from this method instead of adding a second one.
		WorkManager.getInstance(requireContext()).cancelAllWorkByTag(NotificationUtils.TAG_NOTIFICATION_WORK);
		WorkManager.getInstance(requireContext()).enqueue(request);
		Log.d(TAG, "scheduleNotification" + NotificationUtils.scheduleFirstNotification());
	}

	@Override
	public void onResume() {
		super.onResume();

		// ColorDrawable(0) is a fully transparent colour, so only the inflated layout's own
		// background shows around the content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setStyle(STYLE_NO_FRAME, android.R.style.Theme);
		// The class name is sent as the screen name, so renaming this class changes the analytics
		// screen it reports.
		App.get().sendAnalyticsScreen(getActivity(), getClass().getName());
	}

	//------------------------------------------------------------------------------------
	//	### DIALOG LIFECYCLE ###
	//------------------------------------------------------------------------------------

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The main fragment is told about each settings dialog as it is created.
		mActivity.getMainFragment().onDialogCreated(dialog);

		return dialog;
	}

	//------------------------------------------------------------------------------------
	//	### GDPR DIALOG ###
	//------------------------------------------------------------------------------------

	public void showGDPRDialog() {
		if (mGDPRDialog == null) initializeGDPRDialog(requireActivity());
		mGDPRDialog.show();
	}

	/**
	 * The dialog is non-cancelable, so back presses and outside taps cannot close it. The user
	 * must pick accept or decline.
	 */
	private void initializeGDPRDialog(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		RelativeLayout dialogView = (RelativeLayout) inflater.inflate(
				R.layout.dialog_privacy_policy, null, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setView(dialogView);

		TextView content = dialogView
				.findViewById(R.id.privacy_policy_content);
		LinearLayout declineButton = dialogView
				.findViewById(R.id.privacy_policy_decline_buttons);
		TextView acceptButton = dialogView
				.findViewById(R.id.privacy_policy_accept);

		View.OnClickListener onClickListener = v -> {
			int id = v.getId();
			// Declining records the refusal, then closes every activity in the task with
			// finishAffinity and ends the process with System.exit(0), so nothing after this line
			// runs.
			if (id == R.id.privacy_policy_decline_buttons) {
					App.get().getMemory().setGDRPCanceled();
					mGDPRDialog.dismiss();
					getActivity().finishAffinity();
					System.exit(0);
			// Accepting records consent, starts analytics and crash reporting and closes only the
			// privacy dialog. Taps on the content view match neither case and do nothing.
			} else if (id == R.id.privacy_policy_accept) {
					App.get().confirmGdprConsent();
					mGDPRDialog.dismiss();
			}
		};

		content.setOnClickListener(onClickListener);
		declineButton.setOnClickListener(onClickListener);
		acceptButton.setOnClickListener(onClickListener);

		mGDPRDialog = builder.create();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A privacy dialog still showing is dismissed here so its window does not outlive the
		// fragment and its activity.
		if (mGDPRDialog != null && mGDPRDialog.isShowing()) {
			mGDPRDialog.dismiss();
		}
	}


    /**
     * Sends a GET request through the app's shared Volley queue and parses the response body with
     * Gson into an IPLocationResponse. A parse failure only prints a stack trace, and a network
     * error is only logged, so in both cases no state changes.
     */
    private void getIPLocationApi() {
        String url = "https://api.geo-lookup.example/v3/geo/" + "&api_key=YOUR_API_KEY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                Gson gson = new Gson();
                IPLocationResponse locationInfo = gson.fromJson(response, IPLocationResponse.class);
                // Outside the EU no consent dialog is needed
                if (!locationInfo.getEU()) {
                    // Recording the check before starting analytics and crash reporting matches
                    // the consent-accept path. The isGDRPChecked check used elsewhere then allows
                    // events.
                    App.get().getMemory().setGDRPChecked();
                    App.get().initAnalytics();
                    App.get().initCrashlytics();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.d(TAG, "Error occured while getting ip location"));

        App.get().getVolleyRequestQueue().add(stringRequest);
    }
    /**
     * The dialog is built with autoDismiss(false), so each button must close it itself, and a
     * positive tap saves and reschedules before closing.
     */
    public void showTimePickerDialog(Context context) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_time_picker, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
                    int hours;
                    int minutes;
                    // TimePicker's getHour and getMinute exist only from API 23 (M). Older devices
                    // use the deprecated getCurrentHour and getCurrentMinute, which return the
                    // same values.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        hours = timePicker.getHour();
                        minutes = timePicker.getMinute();

                    } else {
                        hours = timePicker.getCurrentHour();
                        minutes = timePicker.getCurrentMinute();
                    }
                    NotificationPrefs.get().setNotificationTimeHours(hours);
                    NotificationPrefs.get().setNotificationTimeMinutes(minutes);
                    Log.d(TAG, "" + getNotificationTime());
                    // Hours and minutes are saved before scheduleNotification runs, because it
                    // reads the time from NotificationPrefs.
                    scheduleNotification();
                    dialog.dismiss();
                    timeValue.setText(getNotificationTime());

                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        // The picker is filled from the stored time and shown in 24-hour mode. This matches the
        // HH:MM text that getNotificationTime builds.
        TimePicker timePicker = (TimePicker) materialDialog.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            timePicker.setHour(NotificationPrefs.get().getNotificationTimeHours());
            timePicker.setMinute(NotificationPrefs.get().getNotificationTimeMinutes());

        } else {
            timePicker.setCurrentHour(NotificationPrefs.get().getNotificationTimeHours());
            timePicker.setCurrentMinute(NotificationPrefs.get().getNotificationTimeMinutes());

        }
        materialDialog.show();
    }
    /**
     * Pads each part to two digits by adding one leading zero to single-digit values. For example,
     * 7 and 5 become "07:05", and 13 and 30 become "13:30".
     */
    public static String getNotificationTime(){

        String hours = String.valueOf(NotificationPrefs.get().getNotificationTimeHours());
        String minutes = String.valueOf(NotificationPrefs.get().getNotificationTimeMinutes());
        if(hours.length()==1){
            hours = "0"+hours;
        }
        if(minutes.length()==1){
            minutes = "0"+minutes;
        }
        return hours+":"+minutes;
    }
}
