/*
 * Downloads the user's shop messages, stores any new ones in the local database and shows the
 * database contents in a list. init wires the base-class progress and content views, sets a back
 * toolbar and starts the request. Both a successful response and a service error end in
 * getDataFromDatabase, so the list always comes from local storage, filtered by the current user
 * type. Each tapped row is marked seen in the database and in memory, its detail dialog is opened
 * and the navigation drawer item is refreshed. The adapter and the fragment share one list, which
 * is replaced on each database reload.
 */
package com.syretor.address.fragment.notification;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessageDetail;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.utility.main.CalendarConvertor;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessages extends FragmentBase {
    private UI ui;

    /**
     * Replaced by the database query in getDataFromDatabase. The adapter built there is given that
     * same list.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_recycler_messages);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();

        // These are base-class fields, so shared service handling shows and hides this screen's
        // own views.
        layoutProgress = ui.layoutProgressbar;
        layoutContent = ui.layoutContent;
        txtServiceMessage = ui.txtMessage;
        serviceProgress = ui.progress;

        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_messages), Enums.ToolbarMode.BACK);

        // A fresh request is sent every time init runs.
        getMessages();
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        try {
            JSONArray data = result.getJSONArray("Data");
            notifications = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject messageObject = data.getJSONObject(i);
                NotificationItem message = new NotificationItem();

                // Optional fields fall back to 0 or an empty string when absent or JSON-null.
                message.setNotificationId(messageObject.isNull("id") ? 0 : messageObject.getInt("id"));
                message.setDescription(messageObject.isNull("message") ? "" : messageObject.getString("message"));
                message.setCreatedAt(messageObject.isNull("created_at") ? "" : messageObject.getString("created_at"));

                // Unlike the other fields, shop and user are required; if either is absent or
                // null, getJSONObject throws and the catch ends parsing, then reloads the list
                // from the database.
                JSONObject shopObject = messageObject.getJSONObject("shop");
                JSONObject userObject = messageObject.getJSONObject("user");

                message.setSenderId(userObject.isNull("id") ? 0 : userObject.getInt("id"));
                message.setTitle(userObject.isNull("name") ? "" : userObject.getString("name"));

                message.setShopTitle(shopObject.isNull("title") ? "" : shopObject.getString("title"));

                // Each message stored from this response is marked SEEN, so these rows bind with
                // the white background and a hidden indicator.
                message.setSeen(Enums.NotificationView.SEEN.getValue());
                message.setType(Enums.NotificationMode.MESSAGE);
                // -1 when no user id has been saved.
                message.setUserId(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1));
                // Gets -1 when the message already exists. The id is only kept on this local
                // object, which is discarded when getDataFromDatabase replaces the list.
                message.setId(insertNotificationToDB(message));
            }
            // Reloading from the database means earlier stored messages appear alongside new ones,
            // and duplicates from the server are not shown twice.
            getDataFromDatabase();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response still shows whatever is already stored.
            getDataFromDatabase();
        }
    }

    /**
     * Opens a new database helper for each message, inserts only when messageExist reports no
     * match and closes it again. It returns the insert result cast to int, or -1 for a duplicate.
     */
    private int insertNotificationToDB(NotificationItem message) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();

        int id = -1;
        boolean messageExist = dataBaseHelper.messageExist(message);

        if (!messageExist)
            id = (int) dataBaseHelper.insertNotification(message);

        dataBaseHelper.close();

        return id;
    }

    @Override
    protected void onServiceError(String message, String url) {
        // Service errors fall back to the stored messages. This override does not call the base
        // implementation.
        getDataFromDatabase();
    }

    /**
     * Queries messages for getUserType and swaps in a new list. If the result is empty, the
     * progress layout is reused as a message area: it stays visible with its spinner hidden and
     * shows the no-data text. Otherwise a new layout manager and adapter are attached on each
     * call.
     */
    private void getDataFromDatabase() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        notifications = dataBaseHelper.getMessages(getUserType());
        dataBaseHelper.close();
        Log.d("LOG", "MESSAGE SIZE: " + notifications.size());

        if (notifications.size() == 0) {
            ui.layoutProgressbar.setVisibility(View.VISIBLE);
            ui.layoutContent.setVisibility(View.GONE);
            ui.progress.setVisibility(View.GONE);
            ui.txtMessage.setText(G.resources.getString(R.string.success_no_data));

        } else {
            // The list's item count does not change the RecyclerView's own size.
            ui.recyclerMessages.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            ui.recyclerMessages.setLayoutManager(linearLayoutManager);

            AdapterAds adapterAds = new AdapterAds(notifications);
            ui.recyclerMessages.setAdapter(adapterAds);

            ui.layoutProgressbar.setVisibility(View.GONE);
            ui.layoutContent.setVisibility(View.VISIBLE);
        }
    }

    private void getMessages() {
        // Runs before the request starts, which lets the base class show its loading state.
        preCallService();
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        // -1 is sent when no user id has been saved.
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        WebModule.getShopMessages(deviceId, userId, onResultListener);
    }

    /**
     * Binds message rows. Its list is the same object the fragment passed in, so seen flags
     * changed in onClick are visible to both.
     */
    public class AdapterAds extends RecyclerView.Adapter<AdapterAds.ViewHolder> {
        ArrayList<NotificationItem> notifications = new ArrayList<>();

        public AdapterAds(ArrayList<NotificationItem> notifications) {
            this.notifications = notifications;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            MaterialRippleLayout rippleRoot;
            LinearLayout layoutRoot, layoutNotSeen;
            CustomTextView txtTitle, txtFrom, txtDate, txtName;
            ImageView imgColor;

            public ViewHolder(View v) {
                super(v);
                rippleRoot = (MaterialRippleLayout) v.findViewById(R.id.rippleRoot);
                layoutRoot = (LinearLayout) v.findViewById(R.id.layoutRoot);
                layoutNotSeen = (LinearLayout) v.findViewById(R.id.layoutNotSeen);
                txtTitle = (CustomTextView) v.findViewById(R.id.txtTitle);
                txtFrom = (CustomTextView) v.findViewById(R.id.txtFrom);
                txtDate = (CustomTextView) v.findViewById(R.id.txtDate);
                txtName = (CustomTextView) v.findViewById(R.id.txtName);
                imgColor = (ImageView) v.findViewById(R.id.imgColor);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_message, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Both branches reset the background and the indicator, because recycled holders carry
            // the previous row's state. INVISIBLE keeps the indicator's space, so the layout does
            // not shift.
            if (notifications.get(position).getSeen() == Enums.NotificationView.NOT_SEEN.getValue()) {
                holder.layoutRoot.setBackgroundColor(G.resources.getColor(R.color.backColorRedLighter));
                holder.layoutNotSeen.setVisibility(View.VISIBLE);
            } else {
                holder.layoutRoot.setBackgroundColor(G.resources.getColor(R.color.backColorWhiteLight));
                holder.layoutNotSeen.setVisibility(View.INVISIBLE);
            }

            holder.txtTitle.setText(notifications.get(position).getTitle());
            holder.txtFrom.setText(G.resources.getString(R.string.message_sent_to) + " " + notifications.get(position).getShopTitle());

            String milliSeconds = notifications.get(position).getCreatedAt();
            // createdAt is passed straight to CalendarConvertor.getShamsiDate with false, which
            // converts it for display.
            holder.txtDate.setText(CalendarConvertor.getShamsiDate(false, milliSeconds));
            String title = notifications.get(position).getTitle();
            // The avatar letter is the first character of the sender name, or empty when the name
            // is null or empty.
            holder.txtName.setText(title == null || title.isEmpty() ? "" : title.substring(0, 1));
            setImageColor(notifications.get(position).getSenderId(), holder.imgColor);

            // The listener uses the position captured when this row was bound.
            holder.rippleRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists the seen state first. The in-memory item and the row's style are
                    // then updated directly, without rebinding the row.
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                    dataBaseHelper.open();
                    dataBaseHelper.setSeenNotification(notifications.get(position).getId());
                    dataBaseHelper.close();

                    notifications.get(position).setSeen(1);
                    holder.layoutRoot.setBackgroundColor(G.resources.getColor(R.color.backColorWhiteLight));
                    holder.layoutNotSeen.setVisibility(View.INVISIBLE);

                    DialogMessageDetail dialogMessageDetail = new DialogMessageDetail();
                    dialogMessageDetail.setData(notifications.get(position));
                    // The cast requires the hosting activity to be ActivityMain.
                    dialogMessageDetail.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessageDetail");

                    // Refreshes the drawer item for the current user type after a message has been
                    // marked seen.
                    FragmentNavigationDrawer.notifyNavigationItem(getUserType());
                }
            });

            NotificationItem notificationItem = notifications.get(position);
            // Logs every bound item's fields under the "Messages" tag.
            Common.Log("Messages", "id : " + notificationItem.getId() +
                    "\nnotificationId : " + notificationItem.getNotificationId() +
                    "\nUserId : " + notificationItem.getUserId() +
                    "\nTitle : " + notificationItem.getTitle() +
                    "\nDescription : " + notificationItem.getDescription() +
                    "\nCreatedAt : " + notificationItem.getCreatedAt() +
                    "----------------------------------------------------");
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    // Picks one of nine colors by sender id for the avatar background
    private void setImageColor(int id, ImageView imageView) {
        // Default color, also kept for negative ids. Java's % keeps the sign, so -1 % 9 is -1 and
        // matches no branch.
        int color = G.resources.getColor(R.color.colorMessage1);

        // For example, sender id 20 gives 20 % 9 = 2 and colorMessage3. The same sender always
        // gets the same color.
        if (id % 9 == 0)
            color = G.resources.getColor(R.color.colorMessage1);
        else if (id % 9 == 1)
            color = G.resources.getColor(R.color.colorMessage2);
        else if (id % 9 == 2)
            color = G.resources.getColor(R.color.colorMessage3);
        else if (id % 9 == 3)
            color = G.resources.getColor(R.color.colorMessage4);
        else if (id % 9 == 4)
            color = G.resources.getColor(R.color.colorMessage5);
        else if (id % 9 == 5)
            color = G.resources.getColor(R.color.colorMessage6);
        else if (id % 9 == 6)
            color = G.resources.getColor(R.color.colorMessage7);
        else if (id % 9 == 7)
            color = G.resources.getColor(R.color.colorMessage8);
        else if (id % 9 == 8)
            color = G.resources.getColor(R.color.colorMessage9);

        // Recolors the existing background according to its drawable type. Any other background
        // type is left unchanged.
        Drawable background = imageView.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }
    }

    /**
     * Holds the toolbar, progress views, content layout and list that init and getDataFromDatabase
     * use. The fields are built through the UIHelper constructor.
     */
    public class UI extends UIHelper {
        public Toolbar toolbar;
        public LinearLayout layoutProgressbar;
        public ProgressBar progress;
        public CustomTextView txtMessage;
        public LinearLayout layoutContent;

        public RecyclerView recyclerMessages;

        public UI(Context context, View view) {
            super(context, view);
        }
    }
}
