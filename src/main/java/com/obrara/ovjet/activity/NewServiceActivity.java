/*
 * Creates or edits a service: a named click action of one of six kinds (link, call, map position,
 * web search, email, YouTube) attached to an object or a user. onCreate reads the owner id, owner
 * type, sequence and an optional existing service from the intent. initServiceList then builds
 * parallel title and action lists, and their shared index is the type index used by changeType,
 * registerService and createCurrentService. initView pre-fills the form from the existing service.
 * The OK button validates the form and sends a register or update request through NetworkManager.
 * mNetworkListener handles the result, rebuilding an ObjectService from the form and returning it
 * as EXTRA_NEW_SERVICE with RESULT_OK. Map services store the map center as latitude and longitude
 * strings instead of parameter text.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.NewServiceResultParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;

public class NewServiceActivity extends BaseMapActivity {
	private static final String TAG = NewServiceActivity.class.getSimpleName();

	public static final String EXTRA_OBJECT_ID = "ExtraId";
	public static final String EXTRA_OBJECT_TYPE = "ExtraType";
	public static final String EXTRA_SEQUENCE = "ExtraSequence";
	public static final String EXTRA_OLD_SERVICE = "ExtraOldService";
	public static final String EXTRA_NEW_SERVICE = "ExtraNewService";

	/**
	 * Id passed to showDialog and handled in onCreateDialog for the type picker.
	 */
	private static final int DIALOG_TYPE = 1;

	/**
	 * Parallel lists: the title at index i names the action string at index i, and position 2 is
	 * the map type that the rest of the class checks for.
	 */
	private ArrayList<String> mTitleList = new ArrayList<String>();
	private ArrayList<String> mActionList = new ArrayList<String>();

	private View mMapFrame;
	private MapView mMapView;

	private EditText mName;
	private TextView mNameTitle;
	private EditText mParameter;
	private TextView mParameterTitle;

	private View mNameBg;
	private View mParamBg;
	private View mNameLine;
	private View mParameterLine;
	private TextView mServiceTypeTextView;

	private int mId;
	private String mType;
	private int mSequence;
	private ObjectService mOldService;

	/**
	 * -1 means no type chosen yet; registerService sends nothing while it is negative.
	 */
	private int mCurrentTypeIndex = -1;

	/**
	 * Filled by the register request; its mId supplies the new service's id on register success.
	 */
	private NewServiceResultParser mServiceResultParser = new NewServiceResultParser();

	private View.OnClickListener mButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.TypeBg) {
				showDialog(DIALOG_TYPE);
			}
		}
	};

	private View.OnClickListener mBottomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			registerService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mId = intent.getIntExtra(EXTRA_OBJECT_ID, 0);
		mType = intent.getStringExtra(EXTRA_OBJECT_TYPE);
		mSequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
		mOldService = (ObjectService) intent.getParcelableExtra(EXTRA_OLD_SERVICE);

		// An id of 0 or a missing type closes the screen before any layout is set, so initView
		// never runs.
		if (mId == 0 || mType == null) {
			finish();
		} else {
			setContentView(R.layout.new_service_activity_layout);

			// The lists must exist before initView, which looks up the old service's action type
			// in mActionList.
			initServiceList();

			initView();

			// With no old service the form starts with the type prompt and every input row hidden.
			if (mOldService == null) {
				changeType(-1);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void initServiceList() {
		// Titles and action types share the same index
		mTitleList.add(getString(R.string.service_editor_type_link));
		mTitleList.add(getString(R.string.service_editor_type_contact));
		mTitleList.add(getString(R.string.service_editor_type_map));
		mTitleList.add(getString(R.string.service_editor_type_search));
		mTitleList.add(getString(R.string.service_editor_type_email));
		mTitleList.add(getString(R.string.service_editor_type_youtube));

		mActionList.add("web_link");
		mActionList.add("call");
		mActionList.add("position");
		mActionList.add("web_search");
		mActionList.add("email");
		mActionList.add("youtube");
	}

	private void initView() {
		mServiceTypeTextView = (TextView) findViewById(R.id.Type);

		mNameBg = findViewById(R.id.NameBg);
		mNameLine = findViewById(R.id.NameLine);
		mNameTitle = (TextView) findViewById(R.id.NameTitle);
		mName = (EditText) findViewById(R.id.Name);
		mName.setOnKeyListener(mKeyListener);
		mParamBg = findViewById(R.id.ParameterBg);
		mParameterLine = findViewById(R.id.ParameterLine);
		mParameterTitle = (TextView) findViewById(R.id.ParameterTitle);
		mParameter = (EditText) findViewById(R.id.Parameter);

		mMapFrame = findViewById(R.id.MapFrame);
		mMapView = (MapView) findViewById(R.id.MapView);

		ViewGroup ViewGroup = (ViewGroup) findViewById(R.id.Ok_Btn);
		ViewGroup.setOnClickListener(mBottomClickListener);

		findViewById(R.id.TypeBg).setOnClickListener(mButtonListener);

		if (mOldService != null) {
			// An unknown action type yields -1, leaving the form empty and no type selected.
			int index = getServiceIndex(mOldService.mAction.mActionType);
			if (index != -1) {
				// changeType runs before the fields are filled because it overwrites the name with
				// a type default and clears the parameter.
				changeType(index);

				mName.setText(mOldService.mName);

				// Map services hold decimal degrees in two params, scaled to microdegrees for
				// GeoPoint, e.g. "37.5" becomes 37500000. A value that fails to parse is caught
				// and the map keeps its current center.
				if (index != 2) {
					mParameter.setText(mOldService.mAction.mParam1);
				} else {
					try {
						mMapView.getController().setCenter(
								new GeoPoint((int) (Float
										.valueOf(mOldService.mAction.mParam1) * 1E6), (int) (Float
										.valueOf(mOldService.mAction.mParam2) * 1E6)));
					} catch (Exception e) {
						
					}

				}
			}
		}
	}

	/**
	 * Case-insensitive linear search that returns the first matching index, or -1 when nothing
	 * matches, including when type is null.
	 */
	private int getServiceIndex(String type) {
		int idx = -1;

		int size = mActionList.size();

		for (int i = 0; i < size; i++) {
			String t = mActionList.get(i);
			if (t.equalsIgnoreCase(type)) {
				idx = i;
				break;
			}
		}

		return idx;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
		case DIALOG_TYPE:
			// Items appear in mTitleList order, so the clicked position is the type index.
			// removeDialog discards the managed dialog, so the next showDialog builds it again.
			Dialog dialog = new CustomAlertDialogBuilder(this, 1).setTitle(R.string.common_addInfo)
					.setContentStringArray(mTitleList, true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
							changeType(position);
							removeDialog(DIALOG_TYPE);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_TYPE);
						}
					}).create();
			dlg = dialog;
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	/**
	 * Attached only to the name field in initView.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// swallow the enter key so the name stays on one line
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};

	private void registerService() {
		// Nothing is validated or sent until a type has been chosen.
		if (mCurrentTypeIndex < 0) {
			return;
		}

		if (mName.length() == 0) {
			ToastManager.getInstance().show(R.string.service_editor_input_name, Toast.LENGTH_SHORT);
		} else if (mParameter.length() == 0 && mCurrentTypeIndex != 2) {
			switch (mCurrentTypeIndex) {
			case 0:
				ToastManager.getInstance().show(R.string.service_editor_input_link);
				break;
			case 1:
				ToastManager.getInstance().show(R.string.service_editor_input_number);
				break;
			case 3:
				ToastManager.getInstance().show(R.string.service_editor_input_keyword);
				break;
			case 4:
				ToastManager.getInstance().show(R.string.service_editor_input_email);
				break;
			case 5:
				ToastManager.getInstance().show(R.string.service_editor_input_youtube);
				break;

			default:
				break;
			}
		} else {
			// The indicator stays until mNetworkListener receives a success or fail event.
			showIndicator();

			String params[] = null;

			// The map center is converted from microdegrees to degrees, e.g. 37500000 becomes
			// "37.5"; the float cast keeps about seven significant digits.
			if (mCurrentTypeIndex == 2) {
				params = new String[2];
				params[0] = String.valueOf((float) (1E-6 * mMapView.getMapCenter().getLatitudeE6()));
				params[1] = String.valueOf((float) (1E-6 * mMapView.getMapCenter().getLongitudeE6()));
			} else {
				params = new String[1];
				params[0] = mParameter.getText().toString();
			}

			// No old service means a new registration. User owners use the user request, which
			// takes no owner id, and other owners pass mId. Edits call reqUpdateService with 0 as
			// the owner id for users and the old service's id.
			if (mOldService == null) {
				if (BaseObject.isUserType(mType)) {
					NetworkManager.getInstance().reqRegisterNewUserService(mNetworkListener, mName.getText().toString(),
							mSequence, mActionList.get(mCurrentTypeIndex), params, mServiceResultParser);
				} else {
					NetworkManager.getInstance().reqRegisterNewObjectService(mNetworkListener, mId,
							mName.getText().toString(), mSequence, mActionList.get(mCurrentTypeIndex), params,
							mServiceResultParser);
				}
			} else {
				if (BaseObject.isUserType(mType)) {
					NetworkManager.getInstance().reqUpdateService(mNetworkListener, 0, mOldService.mId,
							mName.getText().toString(), mOldService.mSequence - 1, mActionList.get(mCurrentTypeIndex),
							params, null);
				} else {
					NetworkManager.getInstance().reqUpdateService(mNetworkListener, mId, mOldService.mId,
							mName.getText().toString(), mOldService.mSequence - 1, mActionList.get(mCurrentTypeIndex),
							params, null);
				}
			}

		}
	}

	/**
	 * Builds the returned service from the form. A new one takes the server id, the current time
	 * as create time and mSequence + 1. An edited one keeps its old id, create time and sequence.
	 * The update time is always now, and the action params use the same conversion as
	 * registerService, so the result matches what was sent.
	 */
	private ObjectService createCurrentService(int serviceId) {
		ObjectService service = new ObjectService();

		if (mOldService == null) {
			service.mId = serviceId;
			service.mCreateTime = new Date();

			service.mOwnerId = mId;
			service.mSequence = mSequence + 1;
		} else {
			service.mId = mOldService.mId;
			service.mCreateTime = mOldService.mCreateTime;

			service.mOwnerId = mId;
			service.mSequence = mOldService.mSequence;
		}
		service.mName = mName.getText().toString();
		service.mUpdateTime = new Date();
		ClickAction action = new ClickAction();
		action.mActionType = mActionList.get(mCurrentTypeIndex);
		if (mCurrentTypeIndex != 2) {
			action.mParam1 = mParameter.getText().toString();
		} else {
			GeoPoint loc = mMapView.getMapCenter();
			action.mParam1 = String.valueOf((float) (1E-6 * loc.getLatitudeE6()));
			action.mParam2 = String.valueOf((float) (1E-6 * loc.getLongitudeE6()));
		}
		service.mAction = action;

		return service;
	}

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onNetworkEvent(String eventId, int resultCode, DataParser dp) {
			// Success events hide the indicator and finish with the rebuilt service, using the
			// parser's id for a register and the old id for an update. Fail events show a toast
			// and leave the form open so the user can retry.
			if (eventId == "RegisterServiceSuccess") {

				NewServiceActivity.this.hideIndicator();
				ToastManager.getInstance().show(R.string.service_editor_register_success,
						Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NEW_SERVICE, createCurrentService(mServiceResultParser.mId));
				setResult(RESULT_OK, intent);
				NewServiceActivity.this.finish();
			} else if (eventId == "RegisterServiceFail") {
				ToastManager.getInstance().show(R.string.service_editor_register_fail,
						Toast.LENGTH_SHORT);
				NewServiceActivity.this.hideIndicator();
			} else if (eventId == "UpdateServiceSuccess") {
				NewServiceActivity.this.hideIndicator();
				ToastManager.getInstance().show(R.string.service_editor_register_success,
						Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NEW_SERVICE, createCurrentService(mOldService.mId));
				setResult(RESULT_OK, intent);
				NewServiceActivity.this.finish();
			} else if (eventId == "UpdateServiceFail") {
				ToastManager.getInstance().show(R.string.service_editor_register_fail,
						Toast.LENGTH_SHORT);
				NewServiceActivity.this.hideIndicator();
			}
		}

		@Override
		public void onProgress(DataParser dp, int progress) {

		}
	};

	/**
	 * -1 shows the prompt and hides the input rows but leaves mCurrentTypeIndex unchanged.
	 * Choosing the current type again does nothing, so typed text survives. Switching type resets
	 * the name to that type's default, clears the parameter and sets its hint and input type.
	 */
	private void changeType(int index) {
		if (index == -1) {
			mServiceTypeTextView.setText(R.string.service_editor_select_type);
			mNameBg.setVisibility(View.GONE);
			mNameLine.setVisibility(View.GONE);
			mParamBg.setVisibility(View.GONE);
			mParameterLine.setVisibility(View.GONE);
			mMapFrame.setVisibility(View.GONE);
		} else if (index != mCurrentTypeIndex) {
			mCurrentTypeIndex = index;

			switch (mCurrentTypeIndex) {
			case 0: // link
				mServiceTypeTextView.setText(R.string.service_editor_type_link);

				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);
				mName.setText(R.string.service_editor_link_default_name);

				mParamBg.setVisibility(View.VISIBLE);
				mParameterLine.setVisibility(View.VISIBLE);
				mParameterTitle.setText(R.string.service_editor_link);
				mParameter.setText("");
				mParameter.setHint(R.string.service_editor_input_link);
				mParameter.setInputType(InputType.TYPE_CLASS_TEXT);
				mMapFrame.setVisibility(View.GONE);
				break;
			case 1: // contact
				mServiceTypeTextView.setText(R.string.service_editor_type_contact);

				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);
				mName.setText(R.string.service_editor_contact_default_name);

				mParamBg.setVisibility(View.VISIBLE);
				mParameterLine.setVisibility(View.VISIBLE);
				mParameterTitle.setText(R.string.service_editor_number);
				mParameter.setText("");
				mParameter.setHint(R.string.service_editor_input_number);
				// Phone input type brings up a numeric keypad for the contact number.
				mParameter.setInputType(InputType.TYPE_CLASS_PHONE);
				mMapFrame.setVisibility(View.GONE);
				break;
			case 2: // map
				mServiceTypeTextView.setText(R.string.service_editor_type_map);

				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);
				mName.setText(R.string.service_editor_map_default_name);

				// The map type swaps the parameter rows for the map frame; its value is read from
				// the map center.
				mParamBg.setVisibility(View.GONE);
				mParameterLine.setVisibility(View.GONE);
				mMapFrame.setVisibility(View.VISIBLE);
				break;
			case 3: // search
				mServiceTypeTextView.setText(R.string.service_editor_type_search);

				mName.setText(R.string.service_editor_search_default_name);

				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);

				mParamBg.setVisibility(View.VISIBLE);
				mParameterLine.setVisibility(View.VISIBLE);
				mParameterTitle.setText(R.string.service_editor_search_keyword);
				mParameter.setText("");
				mParameter.setHint(R.string.service_editor_input_keyword);
				mParameter.setInputType(InputType.TYPE_CLASS_TEXT);

				mMapFrame.setVisibility(View.GONE);
				break;
			case 4: // email
				mServiceTypeTextView.setText(R.string.service_editor_type_email);

				mName.setText(R.string.service_editor_email_default_name);
				mName.setVisibility(View.VISIBLE);
				mNameTitle.setVisibility(View.VISIBLE);
				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);

				mParamBg.setVisibility(View.VISIBLE);
				mParameterLine.setVisibility(View.VISIBLE);
				mParameterTitle.setText(R.string.service_editor_link);
				mParameter.setText("");
				mParameter.setHint(R.string.service_editor_input_email);
				mParameter.setInputType(InputType.TYPE_CLASS_TEXT);

				mMapFrame.setVisibility(View.GONE);
				break;
			case 5: // youtube
				mServiceTypeTextView.setText(R.string.service_editor_type_youtube);

				mNameBg.setVisibility(View.VISIBLE);
				mNameLine.setVisibility(View.VISIBLE);
				mName.setText(R.string.service_editor_youtube_default_name);

				mParamBg.setVisibility(View.VISIBLE);
				mParameterLine.setVisibility(View.VISIBLE);
				mParameterTitle.setText(R.string.service_editor_link);
				mParameter.setText("");
				mParameter.setHint(R.string.service_editor_input_youtube);
				mParameter.setInputType(InputType.TYPE_CLASS_TEXT);
				mMapFrame.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}
}
