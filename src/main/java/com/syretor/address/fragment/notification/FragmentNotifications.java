/*
 * Lists the current user's notifications and lets each row be opened, removed or have its photo
 * shown full screen. init first marks every notification for the stored user id and user type as
 * seen, then getDataFromDatabase loads the list and shows either the empty layout or a new
 * AdapterAds over it. Each database step opens its own DataBaseHelper and closes it before going
 * on. Removing a row deletes it from the database and calls getDataFromDatabase again, which
 * rebuilds the list and the adapter.
 */
package com.syretor.address.fragment.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.dialog.DialogNotificationDetail;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;

import java.util.ArrayList;

public class FragmentNotifications extends FragmentBase {

	private UI ui;
	/**
	 * Replaced wholesale on each load; the adapter keeps the same list reference it was built
	 * with.
	 */
	private ArrayList<NotificationItem> notifications = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResourceId(R.layout.fragment_recycler_ads);
	}

	@Override
	public void setUi() {
		ui = new UI(context, view);
	}

	@Override
	public void init() {
		super.init();

		setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_notifications), Enums.ToolbarMode.BACK);

		DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
		dataBaseHelper.open();
		// A missing user id falls back to -1 here; all notifications of this user type are marked
		// seen before any are loaded.
		dataBaseHelper.setNotificationsSeen(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1), getUserType());
		dataBaseHelper.close();

		// Runs after the seen update, so the loaded items and the drawer call below already see
		// that state.
		getDataFromDatabase();
	}

	private void getDataFromDatabase() {
		DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
		dataBaseHelper.open();
		notifications = dataBaseHelper.getNotifications(getUserType());
		dataBaseHelper.close();

		// Called on every load, including the reload after a delete.
		FragmentNavigationDrawer.notifyNavigationItem(getUserType());

		// An empty result hides the list and shows the empty layout; a list that later becomes
		// empty after a delete takes this branch too.
		if (notifications.size() == 0) {
			ui.layoutEmpty.setVisibility(View.VISIBLE);
			ui.recyclerAds.setVisibility(View.GONE);
		} else {
			ui.recyclerAds.setHasFixedSize(true);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
			ui.recyclerAds.setLayoutManager(linearLayoutManager);

			// A fresh adapter is built on each load instead of notifying the old one of changes.
			AdapterAds adapterAds = new AdapterAds(notifications);
			ui.recyclerAds.setAdapter(adapterAds);

			ui.layoutEmpty.setVisibility(View.GONE);
			ui.recyclerAds.setVisibility(View.VISIBLE);
		}
	}

	public class AdapterAds extends RecyclerView.Adapter<FragmentNotifications.AdapterAds.ViewHolder> {

		/**
		 * The initial empty list is overwritten by the constructor argument.
		 */
		ArrayList<NotificationItem> notifications = new ArrayList<>();

		public class ViewHolder extends RecyclerView.ViewHolder {
			MaterialRippleLayout rippleRoot;
			CustomTextView txtTitle;
			CustomTextView txtDate;
			ImageView imgPhoto;
			ImageView imgRemove;

			public ViewHolder(View v) {
				super(v);

				rippleRoot = (MaterialRippleLayout)v.findViewById(R.id.rippleRoot);
				txtTitle = (CustomTextView)v.findViewById(R.id.txtTitle);
				txtDate = (CustomTextView)v.findViewById(R.id.txtDate);
				imgPhoto = (ImageView)v.findViewById(R.id.imgPhoto);
				imgRemove = (ImageView)v.findViewById(R.id.imgRemove);
			}
		}

		public AdapterAds(ArrayList<NotificationItem> notifications) {
			this.notifications = notifications;
		}

		@Override
		public FragmentNotifications.AdapterAds.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_notification, parent, false);
			FragmentNotifications.AdapterAds.ViewHolder vh = new FragmentNotifications.AdapterAds.ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(final FragmentNotifications.AdapterAds.ViewHolder holder, final int position) {
			// Rows are recycled, so a blank title must be set explicitly or the previous row's
			// title would stay.
			if (Common.hasValue(notifications.get(position).getTitle()))
				holder.txtTitle.setText(notifications.get(position).getTitle());
			else
				holder.txtTitle.setText("");

			// Falls back to G.DEFAULT_PIC_NOTIFICATION and requests a 512 by 512 image.
			setSimpleImagePicassoWithDefault(holder.imgPhoto, notifications.get(position).getPhoto(), G.DEFAULT_PIC_NOTIFICATION, 512, 512);

			// The created-at string is passed as-is to the Shamsi date formatter, with false as
			// its first argument.
			String milliSeconds = notifications.get(position).getCreatedAt();
			holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));

			// Each listener captures the position given at bind time and reads the list through it
			// when clicked.
			holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
					dataBaseHelper.open();
					// Marks only this one notification as seen, before its detail dialog opens.
					dataBaseHelper.setSeenNotification(notifications.get(position).getId());
					dataBaseHelper.close();

					DialogNotificationDetail dialogNotificationDetail = new DialogNotificationDetail();
					// The dialog reads its content from these keys, so they must match what
					// DialogNotificationDetail expects.
					Bundle bundle = new Bundle();
					bundle.putString("title", notifications.get(position).getTitle());
					bundle.putString("desc", notifications.get(position).getDescription());
					bundle.putString("photo", notifications.get(position).getPhoto());
					bundle.putString("date", notifications.get(position).getCreatedAt());
					dialogNotificationDetail.setArguments(bundle);
					// The hosting activity must be an ActivityMain or this cast throws.
					dialogNotificationDetail.show(((ActivityMain)activity).getSupportFragmentManager(), "dialogNotificationDetail");
				}
			});

			holder.imgRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogMessage dialogMessage = new DialogMessage();
					dialogMessage.setMessage(null, G.resources.getString(R.string.dialog_remove_notification_message), G.resources.getString(R.string.dialog_remove_notification_submit), G.resources.getString(R.string.dialog_remove_notification_cancel));
					dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
						@Override
						public void onResult(boolean result) {
							// Only a confirmed result deletes; cancelling leaves the database and
							// list untouched.
							if (result) {
								DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
								dataBaseHelper.open();
								dataBaseHelper.deleteNotification(notifications.get(position).getId());
								dataBaseHelper.close();

								// Rebuilds the list and adapter so the removed row disappears and
								// the empty layout appears when none are left.
								getDataFromDatabase();
							}
						}
					});
					dialogMessage.show(((ActivityMain)activity).getSupportFragmentManager(), "dialogMessage");
				}
			});

			holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFullScreenPicture(holder.imgPhoto, notifications.get(position).getPhoto());
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts the list handed to the constructor, which is the fragment's list at the time
			// of the last load.
			return notifications.size();
		}
	}

	/**
	 * Holds the toolbar, empty layout and list views that init and getDataFromDatabase use.
	 */
	public class UI extends UIHelper {

		public Toolbar toolbar;

		public LinearLayout layoutEmpty;
		public RecyclerView recyclerAds;

		public UI(Context context, View view) {
			super(context, view);
		}
	}
}
