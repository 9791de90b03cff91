/*
 * Loads the user's merged units from the server, saves them in the local MergedUnit store and
 * lists the house units in a swipe-to-refresh list. onCreateView inflates the layout and ui_init
 * wires up the add button, the list and the refresh gesture. onResume and each swipe call
 * getMergedUnitFromServer, whose callback parses every entry with parseMergedUnit, replaces the
 * stored units and rebuilds the adapter. The adapter and the long-click handler both use the field
 * mergedUnitArrayList, so a reported position indexes the list the adapter was built from.
 */
package com.lannedor.billpay.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewMergedUnitActivity;
import com.lannedor.billpay.view.adapter.MergedUnitAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lint check is turned off because the class has a constructor with arguments alongside the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class FragmentEnergyList extends FragmentBase implements ListAdaptersInterface {


	CoordinatorLayout coordinatorLayout;
	// Recycleview
	protected RecyclerView mRecyclerView;
	/**
	 * Replaced by a new adapter after every successful response; it is never updated in place.
	 */
	protected MergedUnitAdapter mAdapter;

	// SwipeRefreshLayout
	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * After a successful response this holds the parsed house units, or the stored house units if
	 * parsing failed. listItemLongClicked reads it by position.
	 */
	ArrayList<MergedUnit> mergedUnitArrayList;
	/**
	 * Set when the opening intent has a "refresh" extra. Only the key's presence is checked, not
	 * its value.
	 */
	boolean refresh = false;
	FloatingActionButton fab;
	/**
	 * Shown when a response leaves no units, and on every error or failure path.
	 */
	View emptyLayout;


	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * remain.
	 */
	public FragmentEnergyList(){

	}

	public FragmentEnergyList(Intent intent) {
		super(intent);
		if (intent.hasExtra("refresh")) {
			refresh = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_energy_list, container, false);
		ui_init(view);
		return view;
	}

	/**
	 * Assigns layoutProgressBar here, before onResume can start a request that shows or hides it.
	 */
	protected void ui_init(View view) {
		fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.my_merged_units));
		layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		showFabButton(getContext() , fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When this activity closes, onResume runs again and reloads the list, so a newly
				// added unit appears.
				startActivity(new Intent(getContext() , NewMergedUnitActivity.class));
			}
		});
		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The request runs asynchronously. refreshItems stops the swipe spinner at once,
				// while layoutProgressBar stays up until the callback runs.
				getMergedUnitFromServer(getContext());
				refreshItems();
			}
		});
		emptyLayout = view.findViewById(R.id.empty_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible fragment fetches. The fade and the back-key hookup below run on every
		// resume regardless.
		if (this.isVisible()) {
			getMergedUnitFromServer(getContext());
			refreshItems();
		}

		coordinatorLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale));
		coordinatorLayout.setVisibility(View.VISIBLE);

		// The root view has to be focusable and focused, or the key listener never receives the
		// back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles each back press once instead of twice.
				// Selections are cleared before the base back handling decides whether the press
				// is consumed.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					BaseActivity.deselectAll(mRecyclerView);
					return onBackPressed();
				}
				return false;
			}
		});
	}


	void refreshItems() {
		onItemsLoadComplete();
	}

	/**
	 * Only the swipe spinner is touched; the progress layout is managed by the request callbacks.
	 */
	void onItemsLoadComplete() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void listItemClick() {
		fragmentInteractionListenerInterface.hideFadeActionbar();
	}

	@Override
	public void listItemLongClicked(int position) {
		// The listener gets the list, the adapter and the view along with the unit, so it can
		// change the row in place at that position.
		fragmentInteractionListenerInterface.changeMergedUnit(mergedUnitArrayList.get(position) ,  mergedUnitArrayList, mAdapter, mRecyclerView , position);
	}

	@Override
	public void listItemClick(int position) {

	}

	public void getMergedUnitFromServer(final Context context) {
		// Progress starts before the online check so that both the early return and the callbacks
		// have something to stop.
		BaseActivity.startProgress(layoutProgressBar);
		// When this check returns true, no request is made.
		if (ApiAccess.forceOnline(context, 0, true)) {
			BaseActivity.stopProgress(layoutProgressBar);
			return;
		}
		Call<Object> response = RetrofitClient.getApiService(context).getMergedUnitList();

		response.enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				BaseActivity.stopProgress(layoutProgressBar);

				if (response.isSuccessful() && response.body() != null) {
					mergedUnitArrayList = new ArrayList<>(MergedUnit.getHouseMergedUnits());
					// The local store is emptied only after every unit has been parsed, so a
					// parse error leaves it as it was.
					JSONArray data = null;
					try {
						// The body arrives as an untyped Object, so it is turned back into JSON
						// with Gson and read with org.json. A missing "data" key or a non-array
						// value throws into the catch below.
						data = (JSONArray) (new JSONObject(CustomGson.getGson().toJson(response.body())).get("data"));
						// keep only houses in the list, but store every unit
						ArrayList<MergedUnit> parsedUnits = new ArrayList<>();
						ArrayList<MergedUnit> houseUnits = new ArrayList<>();
						for (int i = 0; i < data.length(); i++) {
							MergedUnit mergedUnit = parseMergedUnit((JSONObject) data.get(i));
							// Building units are left out of the list but still go into
							// parsedUnits, so they are stored as well.
							if(mergedUnit.getMergedUnitType().equals(MergedUnit.MergedUnitType.house)){
								houseUnits.add(mergedUnit);
							}
							parsedUnits.add(mergedUnit);
						}
						// Stored units that are absent from this response are removed, not merged.
						// For example, three stored units and a response with two leave exactly
						// two.
						MergedUnit.clearAll();
						for (MergedUnit mergedUnit : parsedUnits)
							mergedUnit.create();
						mergedUnitArrayList = houseUnits;
					} catch (Exception e) {
						// On a parse failure the adapter below shows the stored units.
						e.printStackTrace();
						new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
					}

					mAdapter = new MergedUnitAdapter(getContext(), mergedUnitArrayList, FragmentEnergyList.this);
					mRecyclerView.setAdapter(mAdapter);

					// Shows the empty view when there are no house units, even if building units
					// were stored.
					emptyLayout.setVisibility(mergedUnitArrayList != null && mergedUnitArrayList.size() > 0 ? View.GONE : View.VISIBLE);

				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					String message;
					try {
						// The error body is expected to be a JSON object with a "msg" string. A
						// missing body, non-JSON text or a missing key falls back to the generic
						// try-again text.
						message = (String) (new JSONObject(response.errorBody().string())).get("msg");
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.try_again);
					}
					MessageToast messageToast = new MessageToast(context, message);
					messageToast.show(Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				emptyLayout.setVisibility(View.VISIBLE);
				MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
				messageToast.show(Toast.LENGTH_SHORT);
				BaseActivity.stopProgress(layoutProgressBar);
			}
		});
	}



	/**
	 * A JSONException stops parsing at the failing key. The unit is still returned, with only the
	 * fields set before that key. For example, a missing "latitude" leaves longitude, credit,
	 * rooms, bills and the unpaid count unset.
	 */
	public static MergedUnit parseMergedUnit(JSONObject jsonObject) {
		MergedUnit mergedUnit = new MergedUnit();

		try {

			mergedUnit.setSpMergedUnitId(jsonObject.getLong("unit_id"));
			if (jsonObject.has("building_id") && !jsonObject.isNull("building_id"))
				mergedUnit.setBuildingId(jsonObject.getLong("building_id"));
			mergedUnit.setTitle(String.valueOf(jsonObject.get("unit_name")));
			// Any unit_type other than "house" counts as a building unit, which also requires
			// "building_title".
			if (jsonObject.getString("unit_type").equals("house")) {
				mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.house);
			} else {
				mergedUnit.setMergedUnitType(MergedUnit.MergedUnitType.building_unit);
				// Only "pending" sets a permission status; any other value leaves it unset.
				if (jsonObject.has("permission_status") && !jsonObject.getString("permission_status").equals("null") && jsonObject.getString("permission_status").equals("pending"))
					mergedUnit.setPermissionStatus(BuildingUnits.PermissionStatus.pending);
				mergedUnit.setBuildingTitle(jsonObject.getString("building_title"));
			}
			// A user_role outside these three leaves the occupant type unset. The same holds for
			// the house type switch below.
			switch (String.valueOf(jsonObject.get("user_role"))) {
				case "owner":
					mergedUnit.setOccupantType(MergedUnit.OccupantType.owner);
					break;
				case "tenant":
					mergedUnit.setOccupantType(MergedUnit.OccupantType.tenant);
					break;
				case "landlord":
					mergedUnit.setOccupantType(MergedUnit.OccupantType.landlord);
					break;
			}

			switch (String.valueOf(jsonObject.get("type"))) {
				case "Residential":
					mergedUnit.setHouseType(MergedUnit.HouseType.Residential);
					break;
				case "OldResidential":
					mergedUnit.setHouseType(MergedUnit.HouseType.OldResidential);
					break;
				case "Apartment":
					mergedUnit.setHouseType(MergedUnit.HouseType.Apartment);
					break;
				case "Commercial":
					mergedUnit.setHouseType(MergedUnit.HouseType.Commercial);
					break;
				case "Administrative":
					mergedUnit.setHouseType(MergedUnit.HouseType.Administrative);
					break;
				case "StoreHouse":
					mergedUnit.setHouseType(MergedUnit.HouseType.StoreHouse);
					break;
			}

			mergedUnit.setLatitude(jsonObject.getString("latitude"));
			mergedUnit.setLongitude(jsonObject.getString("longitude"));
			// String.valueOf keeps the credit as text whether the server sends a number or a
			// string, so 1500 becomes "1500".
			mergedUnit.setCredit(String.valueOf(jsonObject.get("budget_credit")));
			if (jsonObject.has("rooms") && !jsonObject.isNull("rooms")) {
				mergedUnit.setRoomCount(jsonObject.getInt("rooms"));
			}
			if (jsonObject.has("bill_attach_all")) {
				// getString gives the JSON text of the value, so this works whether the server
				// sends an array or a string containing one.
				JSONArray billAttachList = new JSONArray(jsonObject.getString("bill_attach_all"));
				for (int j = 0; j < billAttachList.length(); j++) {
					JSONObject udpateMerge = billAttachList.getJSONObject(j);
					// bill_type: 1 water, 2 electricity, 3 gas
					switch (udpateMerge.getString("bill_type")) {
						case "1":
							// An entry of type "build" fills the building number, and any other
							// type fills the unit number. A later entry of the same kind
							// overwrites an earlier one, and bill types other than 1 to 3 are
							// ignored.
							if (udpateMerge.getString("type").equals("build")) {
								mergedUnit.buildingWater = udpateMerge.getString("bill_number");
							} else {
								mergedUnit.unitWater = udpateMerge.getString("bill_number");
							}
							break;
						case "2":
							if (udpateMerge.getString("type").equals("build")) {
								mergedUnit.buildingElec = udpateMerge.getString("bill_number");
							} else {
								mergedUnit.unitElec = udpateMerge.getString("bill_number");
							}
							break;

						case "3":
							if (udpateMerge.getString("type").equals("build")) {
								mergedUnit.buildingGas = udpateMerge.getString("bill_number");
							} else {
								mergedUnit.unitGas = udpateMerge.getString("bill_number");
							}
							break;
					}
				}
			}
			// The unpaid count is optional, and when absent it is left at whatever the new
			// MergedUnit starts with.
			if (jsonObject.has("count_factor_not_pay")) {
				mergedUnit.setUnpaiedFactorCount(jsonObject.getInt("count_factor_not_pay"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mergedUnit;
	}


}
