/*
 * Runs the screen for adding or editing one product of a market: name, price, a category chosen
 * from a spinner, and an optional photo that is picked and uploaded through PickImageAndUpload.
 * The caller passes market id, mode, product, category list and preselected category id through
 * the setters before init runs, because init reads them to fill the views. The submit button
 * validates the fields, asks a yes/no question, and sends everything through WebModule.setProduce.
 * A successful response shows a snack and pops this fragment. uploadedUrl is shared between the
 * photo pickers' callbacks and submit, and it decides which photo url is sent.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.Product;
import com.syretor.address.model.ProductCategory;
import com.syretor.address.utility.main.ImageHelper;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.OnCancel;
import com.syretor.address.utility.main.gallery.OnDelete;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentProductSetting extends FragmentBase
{
	/**
	 * Stays -1 unless set; the matching loop in setSpinnerCategory then preselects nothing unless
	 * some category has id -1.
	 */
	private int                     productCategoryId   = -1;
	private int                     marketId;
	private Enums.UpdateProductMode mode;
	private UI                      ui;
	private PickImageAndUpload      uploadProductPhoto;
	/**
	 * Photo url sent on submit. It starts as the product's photo, is replaced when an upload
	 * completes, and becomes "" on cancel or delete in the first picker. In the replace picker it
	 * is restored to the earlier url instead.
	 */
	private String                  uploadedUrl;
	private ArrayAdapter<String>    categoryAdapter;
	private Product                 product;
	private ArrayList<ProductCategory> categories;
	/**
	 * Category titles in the same order as categories, for the spinner adapter. Spinner position p
	 * maps to categories.get(p - 1) because position 0 is the hint.
	 */
	private ArrayList<String>          strCategories    = new ArrayList<>();

	/**
	 * None of these setters touches views, so calls made after init only affect later submits, not
	 * what is shown.
	 */
	public void setMarketId(int marketId)
	{this.marketId = marketId;}
	public void setMode(Enums.UpdateProductMode mode)
	{this.mode = mode;}
	public void setProduct(Product product)
	{this.product = product;}
	public void setProductCategoryId(int productCategoryId)
	{this.productCategoryId = productCategoryId;}
	public void setCategories(ArrayList<ProductCategory> categories)
	{this.categories = categories;}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResourceId(R.layout.fragment_product_setting);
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
		setToolbar(ui.toolbar, "", Enums.ToolbarMode.BACK);
		setOnClicks();
		// Without categories the spinner gets no adapter here, and submit still indexes
		// categories.
		if (categories != null)
			setSpinnerCategory();
	
		// The existing photo is also stored as uploadedUrl, so a submit without touching the photo
		// resends the same url.
		if (product != null && hasValue(product.getPhoto()))
		{
			FragmentBase.setImagePicassoDynamicHeight(ui.imgProduct, ui.progressLoadPhoto, product.getPhoto());
			uploadedUrl = product.getPhoto();
			setUploadView(Enums.UploadMode.UPLOADED);
		}
		else
			setUploadView(Enums.UploadMode.NOT_UPLOADED);

		// EDIT mode reads the product's title and price, so setProduct must have been called for
		// it.
		if (mode == Enums.UpdateProductMode.EDIT)
		{
			ui.imgDelete.setVisibility(View.VISIBLE);
			ui.edtName.setText(product.getTitle());
			ui.edtPrice.setText(product.getPrice());
		}
		else
			ui.imgDelete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the category spinner from the titles, then looks for the category whose id equals
	 * productCategoryId and selects it on G.handler after 200 ms. Example: ids [7, 9, 12] with
	 * productCategoryId 9 match at k = 1, so position 2 is selected.
	 */
	private void setSpinnerCategory()
	{
		for (ProductCategory category : categories)
			strCategories.add(category.getTitle());

		categoryAdapter = new ArrayAdapter<>(G.currentActivity, R.layout.layout_spinner_item, strCategories);
		categoryAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
		ui.spinnerCategory.setAdapter(categoryAdapter);
		ui.spinnerCategory.setPaddingSafe(0, 4, 0, 4);
	
		for (int k = 0; k < categories.size(); k++)
		{
			Log.d("LOG", "citiesFiltered: " + categories.get(k).getId());
			Log.d("LOG", "cityIdPrev: " + productCategoryId);
			if (categories.get(k).getId() == productCategoryId)
			{
				final int finalK = k;
				G.handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// position 0 is the "choose your category" hint
						ui.spinnerCategory.setSelection(finalK + 1);
					}
				}, 200);
			}
		}

	}

	private void setOnClicks()
	{
		ui.rippleSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A missing url or the literal text "null" is sent as "", so the server never
				// receives the word null as a photo.
				if (uploadedUrl == null || uploadedUrl.equals("null"))
					uploadedUrl = "";

				// Submitting mid-upload would send the old or empty url, so it is refused until
				// the picker reports the upload finished.
				if (uploadProductPhoto != null && uploadProductPhoto.isUploading())
				{
					Common.showSnack(ui.scrollView, G.resources.getString(R.string.error_is_uploading));
					return;
				}

				// Checks run in order of name, price, then category, and only the first failure is
				// shown.
				if (!hasValue(ui.edtName.getText().toString()))
					Common.showSnack(ui.scrollView, G.resources.getString(R.string.error_empty_product_name));
				else if (!hasValue(ui.edtPrice.getText().toString()))
					Common.showSnack(ui.scrollView, G.resources.getString(R.string.error_empty_product_price));
				else
				{
					// Position 0 is the hint row, so it means no category was chosen.
					final int index2 = ui.spinnerCategory.getSelectedItemPosition();
					if (index2 == 0)
						Common.showSnack(ui.scrollView, G.resources.getString(R.string.error_empty_product_category));
					else
					{
						// Both answers submit the product; the boolean result only becomes
						// sendNotification in setProductWebservice.
						DialogMessage dialogMessage = new DialogMessage();
						dialogMessage.setMessage(null,
								G.resources.getString(R.string.dialog_notification_message),
								G.resources.getString(R.string.dialog_notification_submit), G.resources.getString(R.string.dialog_notification_cancel));
						dialogMessage.setOnResultListener(
								new DialogMessage.OnResultListener()
								{
									@Override
									public void onResult(boolean result)
									{
										// The spinner position is read again when the dialog
										// answers, and 1 is subtracted for the hint row. Example:
										// position 3 sends categories.get(2).getId().
										setProductWebservice(ui.edtName.getText().toString(), uploadedUrl, ui.edtPrice.getText().toString(),
												categories.get(ui.spinnerCategory.getSelectedItemPosition() - 1).getId(), result);
									}
								});
						dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
					}
				}
			}
		});

		ui.imgDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogMessage dialogMessage = new DialogMessage();
				dialogMessage.setMessage(G.resources.getString(R.string.message_title_delete_product),
						null,
						G.resources.getString(R.string.message_title_delete_product_pos),
						G.resources.getString(R.string.message_title_delete_product_neg));
				dialogMessage.setOnResultListener(
						new DialogMessage.OnResultListener()
						{
							@Override
							public void onResult(boolean result)
							{

							}
						});
				dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");

			}
		});

		// Each click builds a new picker and stores it in uploadProductPhoto, which submit checks
		// with isUploading and onDestroy finishes.
		ui.imgUploadPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("LOG", "U1");
				uploadProductPhoto = new PickImageAndUpload(activity)
						.finalFolder("Market")
						.cancel(ui.imgDeleteUploadingPhoto, new OnCancel()
						{
							@Override
							public void onCancel()
							{
								// Cancelling a first upload clears the preview and the url, so
								// submit then sends an empty photo.
								setUploadView(Enums.UploadMode.NOT_UPLOADED);
								ui.imgProduct.setImageResource(0);
								ui.imgProduct.setImageDrawable(null);
								ui.imgProduct.setImageBitmap(null);
								uploadedUrl = "";

								Log.d("LOG", "U2");
							}
						})
						.delete(ui.imgDeleteUploadedPhoto, new OnDelete()
						{
							@Override
							public void onDelete()
							{
								setUploadView(Enums.UploadMode.NOT_UPLOADED);
								ui.imgProduct.setImageResource(0);
								ui.imgProduct.setImageBitmap(null);
								ui.imgProduct.setImageDrawable(null);
								uploadedUrl = "";

								Log.d("LOG", "U3");
							}
						})
						.action(ui.imgUploadPhoto)
						.progress(ui.progressUploadPhoto)
						.setPreUpload(new PreUpload()
						{
							@Override
							public void preUpload(String localPath, String fileName)
							{
								setUploadView(Enums.UploadMode.UPLOADING);
								// The preview comes from the local file, rotated if needed, before
								// the upload finishes.
								setImageDynamicHeight(ui.imgProduct, ImageHelper.rotateImageIfNeeded(localPath));
								ui.txtPhoto.setText(fileName);
							}
						})
						.uploaded(new OnUploadComplete()
						{
							@Override
							public void onUploadComplete(String uploadPath, String localPath, String url, String fileName)
							{
								setUploadView(Enums.UploadMode.UPLOADED);
								// From here submit sends the uploaded url instead of the earlier
								// one.
								uploadedUrl = url;
							}
						})
						.start(PickMode.MEDIA_PICKER);
			}
		});

		ui.imgEditUploadedPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Picker for replacing an existing photo. Cancelling or deleting restores the
				// product's current photo and url (or, without a product, the photo uploaded
				// before) instead of clearing them.
				final String previousUrl = product != null ? product.getPhoto() : uploadedUrl;
				uploadProductPhoto = new PickImageAndUpload(activity)
						.finalFolder("Market")
						.cancel(ui.imgDeleteUploadingPhoto, new OnCancel()
						{
							@Override
							public void onCancel()
							{
								// The uploaded panel is shown again and the earlier photo is
								// reloaded from previousUrl, which was captured when the click
								// started.
								ui.layoutUploading.setVisibility(View.GONE);
								ui.layoutUploaded.setVisibility(View.VISIBLE);
								ui.imgProduct.setImageResource(0);
								ui.imgProduct.setImageDrawable(null);
								ui.imgProduct.setImageBitmap(null);
								setImagePicassoDynamicHeight(ui.imgProduct, ui.progressLoadPhoto, previousUrl);
								uploadedUrl = previousUrl;
							}
						})
						.delete(ui.imgDeleteUploadedPhoto, new OnDelete()
						{
							@Override
							public void onDelete()
							{
								ui.layoutUploading.setVisibility(View.GONE);
								ui.layoutUploaded.setVisibility(View.VISIBLE);
								ui.imgProduct.setImageResource(0);
								ui.imgProduct.setImageDrawable(null);
								ui.imgProduct.setImageBitmap(null);
								setImagePicassoDynamicHeight(ui.imgProduct, ui.progressLoadPhoto, previousUrl);
								uploadedUrl = previousUrl;
							}
						})
						.placeholder(ui.imgProduct, true)
						.action(ui.imgEditUploadedPhoto)
						.progress(ui.progressUploadPhoto)
						.setPreUpload(new PreUpload()
						{
							@Override
							public void preUpload(String localPath, String fileName)
							{
								// Unlike the first picker, no local preview is set here.
								setUploadView(Enums.UploadMode.UPLOADING);
								ui.txtPhoto.setText(fileName);
							}
						})
						.uploaded(new OnUploadComplete()
						{
							@Override
							public void onUploadComplete(String uploadPath, String localPath, String url, String fileName)
							{
								setUploadView(Enums.UploadMode.UPLOADED);
								uploadedUrl = url;
							}
						})
						.start(PickMode.MEDIA_PICKER);
			}
		});
	}

	/**
	 * Reads the device id (default "") and user id (default -1) from preferences, shows the
	 * loading dialog, and sends all fields with the inherited onResultListener, through which the
	 * response reaches onSuccessfullyServiceResponse.
	 */
	private void setProductWebservice(String title, String photo, String price, int productCategoryId, boolean sendNotification)
	{
		showDialogLoading();
		String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
		int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
		WebModule.setProduce(deviceId, userId, marketId, title, productCategoryId, price, photo,sendNotification, onResultListener);
	}
	@Override
	protected void onSuccessfullyServiceResponse(JSONObject result, String url)
	{
		super.onSuccessfullyServiceResponse(result, url);
		Common.showSnack(ui.scrollView, G.resources.getString(R.string.success_set_product));
		// Leaves this screen immediately after the success snack.
		ActivityMain.fragmentManager.popBackStackImmediate();
	}

	/**
	 * Shows exactly one of the three photo panels: empty, uploading, or uploaded.
	 */
	private void setUploadView(Enums.UploadMode uploadMode)
	{
		if (uploadMode == Enums.UploadMode.NOT_UPLOADED)
		{
			ui.layoutUploading.setVisibility(View.GONE);
			ui.layoutNotUploaded.setVisibility(View.VISIBLE);
			ui.layoutUploaded.setVisibility(View.GONE);
		}
		else if (uploadMode == Enums.UploadMode.UPLOADED)
		{
			ui.layoutUploading.setVisibility(View.GONE);
			ui.layoutNotUploaded.setVisibility(View.GONE);
			ui.layoutUploaded.setVisibility(View.VISIBLE);
		}
		else
		{
			ui.layoutUploading.setVisibility(View.VISIBLE);
			ui.layoutNotUploaded.setVisibility(View.GONE);
			ui.layoutUploaded.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the most recently started picker is finished; earlier ones were replaced in this
		// field.
		if (uploadProductPhoto != null)
			uploadProductPhoto.finish();
	}

	public class UI extends UIHelper
	{
		public Toolbar           toolbar;
		public ScrollView        scrollView;
		public CustomEditText    edtName;
		public MaterialSpinner   spinnerCategory;
		public ImageView         imgUploadPhoto;
		public ImageView         imgEditUploadedPhoto;
		public ImageView         imgDeleteUploadedPhoto;
		public ImageView         imgDeleteUploadingPhoto;
		public CustomTextView    txtPhoto;
		public LinearLayout      layoutUploading;
		public LinearLayout      layoutNotUploaded;
		public LinearLayout      layoutUploaded;
		public ProgressBar       progressLoadPhoto;
		public ProgressBar       progressUploadPhoto;
		public CustomEditText    edtPrice;
		public MaterialRippleLayout rippleSubmit;
		public ImageView         imgProduct;
		public ImageView         imgDelete;

		public UI(Context context, View view)
		{
			super(context, view);
		}
	}

}
