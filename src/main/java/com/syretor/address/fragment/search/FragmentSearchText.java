/*
 * Shows a text search for markets. A query of at least three characters is sent to the web service
 * along with the current GPS position and the stored device and city ids, and the results fill a
 * paged list of flip cards. A search from the keyboard or the search icon passes validation,
 * resets paging in preCallService and requests page 0. Scrolling to the end of the list requests
 * the next page. The success override appends parsed markets to the markets list, which the
 * adapter and the map button share as the same object. The loading and endOfData flags gate paging
 * and are set by the response overrides.
 */
package com.syretor.address.fragment.search;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.map.FragmentMapNavigation;
import com.syretor.address.fragment.map.FragmentMarketOnMap;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.gps.GetLocation;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchText extends FragmentBase
{

	/**
	 * Built in setUi, so it is null until then; init and every listener read views through it.
	 */
	private UI ui;
	AdapterMarket adapterMarkets;
	GetLocation getLocation;

	/**
	 * The last validated query. Scroll paging reads this field instead of the edit text, so later
	 * pages keep using the term that started the search.
	 */
	String searchTerm = "";

	double latitude = 0, longitude = 0;

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * pageIndex is the page last requested. A new search sends 0, and each scroll-triggered load
	 * increments it before the request.
	 */
	int visibleItemCount, totalItemCount, pastVisiblesItems, pageIndex = 0;

	/**
	 * loading allows only one page request at a time. endOfData stops all further page requests
	 * until preCallService clears both flags.
	 */
	private boolean loading = false, endOfData = false;

	/**
	 * The adapter and the map fragment receive this same list, so clearing or appending here
	 * changes what both see.
	 */
	ArrayList<MarketItem> markets = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResourceId(R.layout.fragment_search_text);
	}

	@Override
	public void setUi()
	{
		// Hands the progress and content layouts and their message views to the inherited fields,
		// so the base class code can use them.
		ui = new UI(context, view);
		layoutProgress = ui.layoutProgress;
		layoutContent = ui.layoutContent;
		txtServiceMessage = (TextView) ui.layoutProgress.findViewById(R.id.txtServiceMessage);
		serviceProgress = (ProgressBar) ui.layoutProgress.findViewById(R.id.serviceProgressBar);
	}

	@Override
	public void init()
	{
		super.init();

		setToolbar(ui.toolbar, getString(R.string.toolbar_title_first_fragment), Enums.ToolbarMode.CLEAR_GRAY);

		// Read on every request and bind for the device position, so it must exist before any
		// search runs.
		getLocation = new GetLocation(this);

		ui.recyclerMarkets.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		ui.recyclerMarkets.setLayoutManager(linearLayoutManager);
		adapterMarkets = new AdapterMarket(markets);
		ui.recyclerMarkets.setAdapter(adapterMarkets);

		// Infinite scroll. Upward scrolls (dy <= 0) never trigger a load.
		ui.recyclerMarkets.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				if (dy > 0) //check for scroll down
				{
					visibleItemCount = linearLayoutManager.getChildCount();
					totalItemCount = linearLayoutManager.getItemCount();
					pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

					if (!loading && !endOfData)
					{
						// The last item is on screen. For example, with 10 items, the first
						// visible at position 7 and 3 children visible, 7 + 3 >= 10 fires a load.
						if (visibleItemCount + pastVisiblesItems >= totalItemCount)
						{
							loading = true;

							++pageIndex;
							// The city id defaults to 0 here, while searchMarket uses -1 when no
							// city is stored.
							WebModule.simpleSearch(pageIndex,
									AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
									searchTerm,
									getLocation.getLatitude() + "",
									getLocation.getLongitude() + "",
									AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0),
									onResultListener);
						}
					}
				}
			}
		});

		ui.edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The same steps run for the icon click. The term is stored before the request so
				// that later page loads reuse it.
				if (validation())
				{
					searchTerm = ui.edtSearch.getText().toString();
					searchMarket(ui.edtSearch.getText().toString());
					Common.hideSoftKeyboard();
				}

				// Returning true consumes every editor action, even when validation fails.
				return true;
			}
		});

		ui.imgSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validation())
				{
					searchTerm = ui.edtSearch.getText().toString();
					searchMarket(ui.edtSearch.getText().toString());
					Common.hideSoftKeyboard();
				}

			}
		});

		ui.fabMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentMarketOnMap fragmentMarketOnMap = new FragmentMarketOnMap();
				// Passes the live list, so the map shows whatever pages are loaded at the time of
				// the click.
				fragmentMarketOnMap.setMarketItems(markets);
				ActivityMain.openFragment(fragmentMarketOnMap, true);
			}
		});

		// Before any search, the progress area shows only a prompt message, with no spinner.
		serviceProgress.setVisibility(View.INVISIBLE);
		txtServiceMessage.setText("\u0639\u0628\u0627\u0631\u062a \u062c\u0633\u062a\u062c\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f (\u062d\u062f\u0627\u0642\u0644 3 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631)");
	}

	/**
	 * Returns true only for text of three or more characters. Otherwise it shows a snack and
	 * returns false. For example, "ab" (length 2) fails the second check, and "" fails the first.
	 */
	private boolean validation()
	{
		boolean result = false;

		if (ui.edtSearch.getText().toString().isEmpty())
		{
			showSnack("\u0639\u0628\u0627\u0631\u062a \u062c\u0633\u062a\u062c\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
		}
		else if (ui.edtSearch.getText().toString().length() < 3)
		{
			showSnack("\u0639\u0628\u0627\u0631\u062a \u062c\u0633\u062a\u062c\u0648 \u062d\u062f\u0627\u0642\u0644 3 \u06a9\u0627\u0631\u06a9\u062a\u0631 \u0628\u0627\u0634\u062f");
		}
		else
		{
			result = true;
		}

		return result;
	}

	@Override
	public void OnClearSearchClickListener()
	{
		super.OnClearSearchClickListener();

		// Clears both the box and the stored term, so any later scroll page request would send an
		// empty term.
		ui.edtSearch.setText("");
		searchTerm = "";
		Common.Log("CLEAR SEARCH");
	}

	@Override
	protected void preCallService()
	{
		super.preCallService();

		// Resets paging state before a new first-page request. Clearing markets also empties the
		// adapter's data, because it holds this same list.
		pageIndex = 0;
		loading = false;
		endOfData = false;

		markets.clear();
	}

	private void searchMarket(String searchTerm)
	{
		preCallService();
		// Uses the parameter, not the field. Both callers pass the same text.
		WebModule.simpleSearch(pageIndex,
				AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
				searchTerm,
				getLocation.getLatitude() + "",
				getLocation.getLongitude() + "",
				AppPreferences.get(Enums.PreferencesKey.CITY_ID, -1),
				onResultListener);
	}

	@Override
	protected void onSuccessfullyServiceResponse(JSONObject result, String url)
	{
		super.onSuccessfullyServiceResponse(result, url);

		// Cleared before parsing, so a JSONException still releases the lock.
		loading = false;

		try
		{
			JSONArray data = result.getJSONArray("Data");

			for (int i = 0; i < data.length(); i++)
			{
				JSONObject object = data.getJSONObject(i);
				MarketItem market = new MarketItem();

				market.setId(object.getInt("id"));
				// A null user id becomes -1. The card click then treats the market as inactive,
				// because only ids > 0 open a profile.
				market.setUserId(object.isNull("user_id") ? -1 : object.getInt("user_id"));
				market.setFastCall(object.isNull("fast_call") ? "" : object.getString("fast_call"));
				market.setTitle(object.getString("title"));
				market.setLatitude(object.isNull("latitude") ? "" : object.getString("latitude"));
				market.setLongitude(object.isNull("longitude") ? "" : object.getString("longitude"));
				market.setDistance(object.getInt("distance"));
				market.setHasOff(object.isNull("has_off") ? 0 : object.getInt("has_off"));
				market.setSpecialStatus(object.isNull("special_status") ? "" : object.getString("special_status"));
				market.setLogo(object.isNull("logo") ? "" : object.getString("logo"));

				// Rows without both coordinates are dropped, but they still count toward
				// data.length() in the end-of-data test below.
				if (!market.getLatitude().isEmpty() && !market.getLongitude().isEmpty())
				{
					markets.add(market);
				}
			}

			// After parsing, an empty list shows layoutContent and a non-empty one shows the
			// recycler.
			if (markets.size() == 0)
			{
				Common.Log("Loading", "A1");
				ui.layoutContent.setVisibility(View.VISIBLE);
			}
			else
			{
				Common.Log("Loading", "A2");
				ui.recyclerMarkets.setVisibility(View.VISIBLE);
			}

			// A short page ends paging. For example, 7 rows (< 10) stops it, and so does reaching
			// pageIndex 20 even when that page is full.
			if (data.length() < 10 || pageIndex == 20)
			{
				endOfData = true;
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Runs even after a parse error, so the rows parsed before the failing one still appear.
		adapterMarkets.notifyDataSetChanged();
	}

	@Override
	protected void onFailureServiceResponse(JSONObject result, String url)
	{
		super.onFailureServiceResponse(result, url);
		// A failed or errored page also stops paging, and scrolling will not retry until a new
		// search.
		loading = false;
		endOfData = true;
	}

	@Override
	protected void onServiceError(String message, String url)
	{
		super.onServiceError(message, url);

		loading = false;
		endOfData = true;
	}

	/**
	 * Holds the layout's views. The fields are public and are not assigned here, so they are
	 * expected to be filled by the UIHelper base constructor.
	 */
	public class UI extends UIHelper
	{
		public Toolbar toolbar;

		public RecyclerView recyclerMarkets;

		public CustomEditText edtSearch;

		public LinearLayout layoutProgress, layoutContent;

		public ImageView imgSearch;

		public FloatingActionButton fabMap;

		public UI(Context context, View view)
		{
			super(context, view);
		}
	}

	/**
	 * Binds markets to two-sided cards. The front shows the logo, title, distance and offer
	 * sticker; the back holds the call, share and navigation actions.
	 */
	public class AdapterMarket extends RecyclerView.Adapter<AdapterMarket.ViewHolder>
	{
		/**
		 * Titles longer than this get the smaller two-line text size.
		 */
		private static final int TITLE_LINE_MAX_CHAR = 26;
		ArrayList<MarketItem> data;
		/**
		 * One pair of animator sets is shared by all cards; each flip retargets them to the tapped
		 * card's frames.
		 */
		private AnimatorSet setRightOut;
		private AnimatorSet setLeftIn;
		/**
		 * The flip state per position, so recycled holders show the correct face when bound.
		 */
		private boolean[] isBackVisible;

		public AdapterMarket(ArrayList<MarketItem> data)
		{
			this.data = data;

			setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_right_out);
			setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(G.context, R.animator.flight_left_in);

			// The list is usually empty at construction, so onBindViewHolder resizes this array
			// later.
			isBackVisible = new boolean[data.size()];
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// create a new view

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_shop_double, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position)
		{
			// Any change in list size reallocates the array, which resets every card to the front
			// face when a new page arrives.
			if (isBackVisible.length != data.size()) isBackVisible = new boolean[data.size()];

			// The spinner appears only on the last row while more pages may come.
			if (endOfData)
			{
				holder.progressBar.setVisibility(View.GONE);
			}
			else
			{
				if (position == data.size() - 1)
					holder.progressBar.setVisibility(View.VISIBLE);
				else holder.progressBar.setVisibility(View.GONE);
			}

			// For example, a 30-character title (> 26) gets the regular font at the two-line size,
			// and a 20-character one gets the light font at the one-line size.
			if (data.get(position).getTitle().length() > TITLE_LINE_MAX_CHAR)
			{
				holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.regular);
				holder.txtShopTitle.setTextSize(COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_two_line));
			}
			else
			{
				holder.txtShopTitle.setTextSize(COMPLEX_UNIT_PX, getDimenFromResources(R.dimen.text_size_card_title_one_line));
				holder.txtShopTitle.setFontStyle(CustomTextView.FontStyle.light);
			}
			holder.txtShopTitle.setText(data.get(position).getTitle());

			// The same logo is loaded into both the large and the small image. Picasso shows the
			// default logo while loading, and an empty or null logo shows the default directly.
			if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals(""))
			{
				Picasso.with(G.context)
						.load(data.get(position).getLogo())
						.placeholder(G.DEFAULT_PIC_MARKET_LOGO)
						.into(holder.imgLogo);
			}
			else
				holder.imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);

			if (data.get(position).getLogo() != null && !data.get(position).getLogo().equals(""))
			{
				Picasso.with(G.context)
						.load(data.get(position).getLogo())
						.placeholder(G.DEFAULT_PIC_MARKET_LOGO)
						.into(holder.imgLogoSmall);
			}
			else holder.imgLogoSmall.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);

			// Special markets show the special label instead of any distance.
			if (data.get(position).getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue()))
			{
				holder.txtSpecial.setVisibility(View.VISIBLE);
				holder.layoutDistance.setVisibility(View.GONE);
			}
			else
			{
				holder.txtSpecial.setVisibility(View.GONE);
				holder.layoutDistance.setVisibility(View.VISIBLE);

				// A coordinate of exactly 0 is treated as having no fix, and the distance area is
				// hidden but still takes its space.
				if (getLocation.getLatitude() != 0 && getLocation.getLongitude() != 0)
				{
					holder.layoutDistance.setVisibility(View.VISIBLE);

					float[] results = new float[1];

					try
					{
						Location.distanceBetween(
								getLocation.getLatitude(),
								getLocation.getLongitude(),
								Double.parseDouble(data.get(position).getLatitude()),
								Double.parseDouble(data.get(position).getLongitude()),
								results);
					} catch (NumberFormatException e)
					{
						// Unparseable market coordinates leave an empty array, which falls to the
						// INVISIBLE branch below.
						results = new float[0];
					}

					if (results != null && results.length >= 1)
					{
						float distance = results[0];

						String strDistance = "";

						// Meters under 1000 are shown as whole meters, and larger values as whole
						// kilometers truncated. For example, 640.7 gives 640 plus the meter
						// suffix, and 1750 gives 1 plus the kilometer suffix.
						if (distance / 1000F < 1)
						{
							strDistance += ((int) distance + " \u0645\u062a\u0631\u06cc ");
						}
						else
						{
							strDistance += ((int) (distance / 1000F) + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631\u06cc ");
						}

						holder.layoutDistance.setVisibility(View.VISIBLE);
						holder.txtDistance.setText(strDistance);
					}
					else holder.layoutDistance.setVisibility(View.INVISIBLE);
				}
				else holder.layoutDistance.setVisibility(View.INVISIBLE);
			}

			if (data.get(position).getHasOff() > 0)
			{
				holder.imgOff.setVisibility(View.VISIBLE);
				holder.imgOff.setImageDrawable(getDrawableFromResources(R.drawable.offer_sticker));
			}
			else
			{
				holder.imgOff.setImageDrawable(null);
				holder.imgOff.setVisibility(View.GONE);
			}

			if (data.get(position).getFastCall().isEmpty())
			{
				holder.rippleFastCall.setEnabled(false);
			}
			else
			{
				holder.rippleFastCall.setEnabled(true);
			}


			holder.rippleRoot.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The owner, logged in with a matching user id, gets the edit screen. Any
					// other market with a positive user id gets the public profile. A user id <= 0
					// opens the inactive market screen with the market id.
					if (data.get(position).getUserId()>0
							&& AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false)
							&& AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == data.get(position).getUserId())
					{
						FragmentEditMarketProfile fragmentEditMarketProfile = new FragmentEditMarketProfile();
						fragmentEditMarketProfile.setMarketId(data.get(position).getId());
						ActivityMain.openFragment(fragmentEditMarketProfile, true);
					}
					else if(data.get(position).getUserId()>0)
					{
						FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
						fragmentViewMarketProfile.setMarketId(data.get(position).getId());
						ActivityMain.openFragment(fragmentViewMarketProfile, true);
					}
					else
					{
						Common.Log("DEACTIVE MARKET ID : " + data.get(position).getUserId());
						FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
						fragmentDeActiveMarket.setShopId(data.get(position).getId());
						ActivityMain.openFragment(fragmentDeActiveMarket, true);
					}

				}
			});

			holder.imgDetail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Ignores taps while the back is already showing.
					if (!isBackVisible[position])
					{
						setRightOut.setTarget(holder.frontFrame);
						setLeftIn.setTarget(holder.backFrame);

						setRightOut.start();
						setLeftIn.start();

						isBackVisible[position] = true;

						holder.frontFrame.setClickable(false);

						// After 510 ms the front is hidden, but only if imgBack has not made it
						// clickable again in the meantime, which means the card was not flipped
						// back.
						G.handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (!holder.frontFrame.isClickable())
									holder.frontFrame.setVisibility(View.GONE);
							}
						}, 510);

						holder.backFrame.setClickable(true);
					}
				}
			});

			holder.imgBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Swaps the animator targets so that the back slides out and the front slides
					// in. The front is made visible at once, because the delayed runnable may have
					// set it to GONE.
					setRightOut.setTarget(holder.backFrame);
					setLeftIn.setTarget(holder.frontFrame);

					setRightOut.start();
					setLeftIn.start();

					isBackVisible[position] = false;

					holder.frontFrame.setClickable(true);
					holder.frontFrame.setVisibility(View.VISIBLE);
					holder.backFrame.setClickable(false);
				}
			});

			holder.rippleFastCall.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Common.callIntent(data.get(position).getFastCall());
				}
			});

			holder.rippleShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Common.shareMarketIntent(data.get(position).getId());
				}
			});

			holder.rippleNavigation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If a coordinate does not parse, the catch swallows the error and no screen
					// opens.
					FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
					try
					{
						fragmentMapNavigation.setLatitude(Double.parseDouble(data.get(position).getLatitude()));
						fragmentMapNavigation.setLongitude(Double.parseDouble(data.get(position).getLongitude()));
						ActivityMain.openFragment(fragmentMapNavigation, true);
					} catch (NumberFormatException e)
					{

					}
				}
			});

			Common.Log("FlipCard", "isBackVisible" + " : " + "(" + position + ") " + isBackVisible[position]);

			// Applies the stored face without animation, so a recycled holder matches this
			// position's flip state.
			showCardFace(holder.frontFrame, holder.backFrame, isBackVisible[position]);
		}


		// Return the size of your data set (invoked by the layout manager)
		@Override
		public int getItemCount()
		{
			// Reads the shared markets list, so its size changes as soon as pages are added or
			// cleared.
			return data.size();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class ViewHolder extends RecyclerView.ViewHolder
		{

			ImageView imgLogo;
			ImageView imgOff;
			ImageView imgLogoSmall;
			ImageView imgDetail;
			ImageView imgBack;
			CustomTextView txtShopTitle;

			CardView cardFront;
			CardView cardBack;

			FrameLayout frontFrame;
			FrameLayout backFrame;

			MaterialRippleLayout rippleNavigation;
			MaterialRippleLayout rippleFastCall;
			MaterialRippleLayout rippleShare;
			MaterialRippleLayout rippleRoot;

			CustomTextView txtDistance;
			CustomTextView txtSpecial;
			LinearLayout layoutDistance;

			ProgressBar progressBar;

			/**
			 * Looks up every child view once, so binding never searches the layout again.
			 */
			public ViewHolder(View v)
			{
				super(v);

				imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
				imgLogoSmall = (ImageView) v.findViewById(R.id.imgLogoSmall);
				txtShopTitle = (CustomTextView) v.findViewById(R.id.txtShopTitle);

				cardFront = (CardView) v.findViewById(R.id.cardFront);
				cardBack = (CardView) v.findViewById(R.id.cardBack);

				imgDetail = (ImageView) v.findViewById(R.id.imgDetail);
				imgBack = (ImageView) v.findViewById(R.id.imgBack);

				rippleNavigation = (MaterialRippleLayout) v.findViewById(R.id.rippleNavigation);
				rippleFastCall = (MaterialRippleLayout) v.findViewById(R.id.rippleFastCall);
				rippleShare = (MaterialRippleLayout) v.findViewById(R.id.rippleShare);
				rippleRoot = (MaterialRippleLayout) v.findViewById(R.id.rippleRoot);

				frontFrame = (FrameLayout) v.findViewById(R.id.frontFrame);
				backFrame = (FrameLayout) v.findViewById(R.id.backFrame);

				txtDistance = (CustomTextView) v.findViewById(R.id.txtDistance);
				txtSpecial = (CustomTextView) v.findViewById(R.id.txtSpecial);
				layoutDistance = (LinearLayout) v.findViewById(R.id.layoutDistance);

				progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

				imgOff = (ImageView) v.findViewById(R.id.imgOff);
			}
		}
	}
}
