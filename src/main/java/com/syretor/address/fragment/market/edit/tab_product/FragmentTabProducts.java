/*
 * Shows a market's product categories as rows, each with a horizontal strip of product cards, and
 * lets the user open one category or the category manager. init hands the progress and message
 * views to FragmentBase, then either switches to not-buy mode or, when a market id was set,
 * requests categories from WebModule. The JSON reply is parsed in onSuccessfullyServiceResponse
 * into the categories list, and setRows rebuilds the views from that list. The same list goes to
 * the fragments opened from a row or from the edit button, and a change reported by the category
 * manager triggers a fresh request.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabProducts extends FragmentBase
{
	private UI ui;
	/**
	 * -1 means no market was chosen; init requests categories only when setMarketId was called
	 * with another value before init runs.
	 */
	private int marketId = -1;
	/**
	 * Null until the first successful reply; each reply replaces it with a new list, and that list
	 * is what the opened fragments receive.
	 */
	private ArrayList<ProductCategory> categories;
	public void setMarketId(int marketId)
	{
		this.marketId = marketId;
	}

	/**
	 * Read in init, so it takes effect only if setNotBuy is called before init runs.
	 */
	private boolean notBuy;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setResourceId(R.layout.fragment_tab_products_row);
	}

	@Override
	public void setUi()
	{
		ui = new UI(context, view);
	}

	@Override
	public void init()
	{
		super.init();

		// Hands the views to FragmentBase fields; setRows later uses layoutProgress,
		// serviceProgress and txtServiceMessage to show the empty message.
		layoutProgress = ui.layoutProgressbar;
		layoutContent = ui.layoutRowContainer;
		txtServiceMessage = ui.txtMessage;
		serviceProgress = ui.progress;

		setOnClicks();

		if(notBuy)
		{
			setNotBuyMode();
		}
		else
		{
			if(marketId != -1)
				getProductCategories();
		}

	}

	@Override
	public void setNotBuyMode()
	{
		super.setNotBuyMode();
		// Hiding the edit button also removes the way into the category manager.
		ui.fabEdit.setVisibility(View.GONE);
	}

	public void setNotBuy(boolean notBuy)
	{
		this.notBuy = notBuy;
	}


	private void getProductCategories()
	{
		preCallService();
		// The stored device id, or an empty string if none is saved, is sent with the market id;
		// onResultListener receives the reply.
		String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
		WebModule.getProductCategories(deviceId, marketId, onResultListener);
	}

	@Override
	protected void onSuccessfullyServiceResponse(JSONObject result, String url)
	{
		super.onSuccessfullyServiceResponse(result, url);
		try
		{
			ui.fabEdit.setVisibility(View.VISIBLE);

			// A missing Data or products array throws JSONException, which is only printed;
			// categories then holds whatever was parsed before it.
			JSONArray data = result.getJSONArray("Data");
			categories = new ArrayList<ProductCategory>();

			for(int i = 0; i < data.length(); i++)
			{
				JSONObject object = data.getJSONObject(i);
				ProductCategory category = new ProductCategory();

				// Null fields get defaults: id 0, shop_id -1, empty title and date, active state
				// and discount "0".
				category.setId(object.isNull("id") ? 0 : object.getInt("id"));
				category.setTitle(object.isNull("title") ? "" : object.getString("title"));
				category.setShopId(object.isNull("shop_id") ? -1 : object.getInt("shop_id"));
				category.setCreatedAt(object.isNull("created_at") ? "" : object.getString("created_at"));
				category.setState(object.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : object.getString("state"));
				category.setDiscount(object.isNull("discount") ? "0" : object.getString("discount"));

				JSONArray productsArray = object.getJSONArray("products");
				ArrayList<Product> products = new ArrayList<Product>();

				for(int j = 0; j < productsArray.length(); j++)
				{
					JSONObject jsonProduct = productsArray.getJSONObject(j);
					Product product = new Product();

					product.setId(jsonProduct.isNull("id") ? 0 : jsonProduct.getInt("id"));
					product.setTitle(jsonProduct.isNull("title") ? "" : jsonProduct.getString("title"));
					product.setPhoto(jsonProduct.isNull("photo") ? "" : jsonProduct.getString("photo"));
					product.setPrice(jsonProduct.isNull("price") ? "0" : jsonProduct.getString("price"));
					// setRows treats only the exact string "0" as no discount, so a missing or
					// null discount is stored as "0".
					product.setDiscount(jsonProduct.has("discount") && !jsonProduct.isNull("discount") ? jsonProduct.getString("discount") : "0");
					product.setState(jsonProduct.isNull("state") ? Enums.StateMode.ACTIVE.getValue() : jsonProduct.getString("state"));
					product.setProductCategoryId(jsonProduct.isNull("product_category_id") ? -1 : jsonProduct.getInt("product_category_id"));

					products.add(product);
				}

				category.setProducts(products);
				categories.add(category);

				Log.d("LOG", "CATEGORIES: " + categories.size());

				// Runs after each category is added, rebuilding the container from the categories
				// parsed so far.
				setRows();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole container from categories: existing rows are removed first so repeated
	 * calls do not duplicate them, and categories with no products get no row.
	 */
	private void setRows()
	{
		Log.d("LOG", "CATEGORIES1: " + categories.size());
		ui.layoutRowContainer.removeAllViews();

		for(int i = 0; i < categories.size(); i++)
		{
			if(categories.get(i).getProducts().size() != 0)
			{

				View convertView = G.inflater.inflate(R.layout.layout_item_multi_product_row, ui.layoutRowContainer, false);
				CustomTextView txtCategoryTitle = (CustomTextView) convertView.findViewById(R.id.txtCategoryTitle);
				CustomTextView txtCategoryList = (CustomTextView) convertView.findViewById(R.id.txtCategoryList);
				MaterialRippleLayout rippleList = (MaterialRippleLayout) convertView.findViewById(R.id.rippleList);

				txtCategoryTitle.setText(categories.get(i).getTitle());

				// The index is copied into a final local for the listener; the click reads
				// categories at that index when it is tapped.
				final int finalI = i;
				rippleList.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						FragmentStaggeredProducts fragmentStaggeredProducts = new FragmentStaggeredProducts();
						fragmentStaggeredProducts.setProductCategoryId(categories.get(finalI).getId());
						fragmentStaggeredProducts.setTitle(categories.get(finalI).getTitle());
						fragmentStaggeredProducts.setMarketId(marketId);
						fragmentStaggeredProducts.setCategories(categories);
						fragmentStaggeredProducts.setCategoryDiscount(categories.get(finalI).getDiscount());
						ActivityMain.openFragment(fragmentStaggeredProducts, true);
					}
				});

				LinearLayout layoutProductContainer = (LinearLayout) convertView.findViewById(R.id.layoutProductContainer);

				ArrayList<Product> products = new ArrayList<Product>();
				products.addAll(categories.get(i).getProducts());

				for(int j = 0; j < products.size(); j++)
				{
					View productConvertView = G.inflater.inflate(R.layout.layout_item_product_srcrolling, layoutProductContainer, false);
					LinearLayout layoutProduct = (LinearLayout) productConvertView.findViewById(R.id.layoutProduct);
					CustomTextView txtProductTitle = (CustomTextView) productConvertView.findViewById(R.id.txtProductTitle);
					CustomTextView txtProductOldPrice = (CustomTextView) productConvertView.findViewById(R.id.txtProductOldPrice);
					CustomTextView txtProductNewPrice = (CustomTextView) productConvertView.findViewById(R.id.txtProductNewPrice);
					ImageView imgProduct = (ImageView) productConvertView.findViewById(R.id.imgProduct);
					ProgressBar imageProgress = (ProgressBar) productConvertView.findViewById(R.id.imageProgress);
					setImagePicasso(imgProduct, imageProgress, products.get(j).getPhoto());
					// The old price is always struck through, but it is visible only when the
					// product has a discount.
					txtProductOldPrice.setPaintFlags(txtProductOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					txtProductTitle.setText(products.get(j).getTitle());
					if(!products.get(j).getDiscount().equals("0"))
					{
						txtProductOldPrice.setText(products.get(j).getPrice() + " " + G.resources.getString(R.string.currency));
						// A price that is not a number, or a discount that is not a whole number,
						// counts as 0. Example: price "200", discount "10" gives 200 - (10 * 200)
						// / 100 = 180.0, shown as "180.0" followed by the currency.
						float price = getFloatPrice(products.get(j).getPrice());
						txtProductNewPrice.setText(price - ((getIntegerPrice(products.get(j).getDiscount()) * price) / 100) + " " + G.resources.getString(R.string.currency));
						txtProductOldPrice.setVisibility(View.VISIBLE);
					}
					else
					{
						txtProductNewPrice.setText(products.get(j).getPrice() + " " + G.resources.getString(R.string.currency));
						// INVISIBLE rather than GONE keeps the space the old price takes up.
						txtProductOldPrice.setVisibility(View.INVISIBLE);
					}

					// Each card is 1/2.2 of the screen width. On a 1080-pixel screen that is (int)
					// 490.9 = 490 pixels, so about two cards fit with part of a third.
					int width = (int) (getScreenWidth() / 2.2);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					Log.d("LOG", "PARAMS:" + layoutProduct.toString());
					Log.d("LOG", "PARAMS:" + params.toString());
					layoutProduct.setLayoutParams(params);

					layoutProductContainer.addView(productConvertView);
				}

				ui.layoutRowContainer.addView(convertView);
			}
		}

		// If no category had products, the progress layout is reused to show a fixed message with
		// the spinner hidden.
		if(ui.layoutRowContainer.getChildCount() == 0)
		{
			layoutProgress.setVisibility(View.VISIBLE);
			serviceProgress.setVisibility(View.INVISIBLE);
			txtServiceMessage.setVisibility(View.VISIBLE);
			txtServiceMessage.setText("موردی یافت نشد");
		}
	}

	/**
	 * Width in pixels of the default display of G.currentActivity.
	 */
	private int getScreenWidth()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	private void setOnClicks()
	{
		ui.fabEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The manager gets this fragment's categories list. When it reports a change,
				// categories are requested again and the rows are rebuilt when the reply arrives.
				FragmentManageCategoryProducts fragmentManageCategoryProducts = new FragmentManageCategoryProducts();
				fragmentManageCategoryProducts.setMarketId(marketId);
				fragmentManageCategoryProducts.setCategories(categories);
				fragmentManageCategoryProducts.setOnChangeListener(new FragmentManageCategoryProducts.OnChangeListener()
				{
					@Override
					public void onChange()
					{
						getProductCategories();
					}
				});

				ActivityMain.openFragment(fragmentManageCategoryProducts, true);
			}
		});
	}

	/**
	 * Parses a whole-number string. It is used for the discount percentage, so "10" gives 10.
	 */
	private int getIntegerPrice(String price)
	{
		int number = 0;
		try
		{
			number = Integer.parseInt(price);
		}
		catch(NumberFormatException e)
		{
			// a non-integer price counts as 0
		}
		return number;
	}

	/**
	 * Holds the views this fragment uses; UIHelper receives the context and the inflated view
	 * passed from setUi.
	 */
	public class UI extends UIHelper
	{
		public LinearLayout		layoutRowContainer;
		public ProgressBar		progress;
		public CustomTextView	txtMessage;
		public LinearLayout		layoutProgressbar;
		public FloatingActionButton	fabEdit;

		public UI(Context context, View container)
		{
			super(context, container);
		}
	}
}
