/*
 * Lets a logged-in user fill in and post a service listing with a title, category, sub-category,
 * tags, price, validity, phone, location, description, photos and one video. Category names come
 * from AppController_TallaLio.categoryList when the screen starts. Picking a category loads its
 * sub-categories from a cache or the web service, and picking a sub-category filters the shared
 * tag list at once. Photos and the video come back through onActivityResult, keyed by request
 * code, and are kept as file paths with thumbnails in the form. Submit checks the fields in a
 * fixed order, then a background task encodes the media and chains into the request that posts the
 * JSON and shows the server's message.
 */
package com.tallalio;

import static com.tallalio.utill.AppUtills.ParseData2Send;
import static com.tallalio.utill.AppUtills.alertDialog;
import static com.tallalio.utill.AppUtills.callWebService;
import static com.tallalio.utill.AppUtills.checkDeviceSupportCamera;
import static com.tallalio.utill.AppUtills.createDialog;
import static com.tallalio.utill.AppUtills.getGalleryDetails;
import static com.tallalio.utill.AppUtills.getImagePath;
import static com.tallalio.utill.AppUtills.getOutputMediaFileUri;
import static com.tallalio.utill.AppUtills.getStringFromUrl;
import static com.tallalio.utill.AppUtills.getVideoPath;
import static com.tallalio.utill.AppUtills.isNetworkAvailable;
import static com.tallalio.utill.AppUtills.putInCache;
import static com.tallalio.utill.AppUtills.saveLocationOnAutoCompleteItemClick;
import static com.tallalio.utill.AppUtills.showLoginCustomDialog;
import static com.tallalio.utill.AppUtills.showLogs;
import static com.tallalio.utill.AppUtills.validateNumber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.BottomSheet;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.GooglePlaceApi_JsonParser;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in instance fields that the dialog listeners write and the two submit tasks
 * read later. For category, sub-category and tags, the request sends the stored selection ids
 * rather than the text shown in the boxes.
 */
public class ListMyService_Activity extends ActionBarActivity {

	/**
	 * The category, sub-category, tag and validity boxes open pick dialogs from their click
	 * listeners. Price, phone, title and description hold typed text that the submit checks and
	 * then copies into the request.
	 */
	EditText et_listService_postTitle, et_listService_category,
			et_listService_subCategory, et_listService_categoryTag,
			et_listService_price, et_listService_validTill,
			et_listService_phoneNumber, et_listService_description;

	/**
	 * Location box with place suggestions. Submit only checks that its text is not blank, while
	 * the address and coordinates sent come from AppController_TallaLio's static fields.
	 */
	AutoCompleteTextView auto_listService_location;

	Button btn_submit;

	ImageButton btn_listService_addImage, btn_listService_addVideo;

	/**
	 * layout_listService_camera gets one inflated thumbnail row per added photo, appended after
	 * the hint view. layout_categoryTag becomes visible once a sub-category is picked and is
	 * hidden when a tag or sub-category box is tapped with its parent box empty.
	 */
	LinearLayout layout_listService_camera, layout_categoryTag;

	/**
	 * Both hint views are built in code in onCreate. Each is hidden once a photo or video is
	 * added, and the video hint is shown again when the delete dialog removes the video.
	 */
	TextView cameraHintText, videoHintText;

	FrameLayout layout_listService_picVideoFrame;

	/**
	 * Shared by both submit stages. The encoding task shows it, and the request task dismisses it
	 * and sets it to null, so the next submit builds a fresh one.
	 */
	ProgressDialog progressDialog;

	/**
	 * One sheet offers camera or gallery for both photos and video, and isImagePic tells its
	 * listener which kind to fetch.
	 */
	BottomSheet sheet;

	Uri mImageuri;

	/**
	 * Set by the add-photo and add-video buttons just before the sheet opens. True makes the
	 * sheet's items fetch an image, false a video.
	 */
	Boolean isImagePic = true;

	/**
	 * Target file the camera is told to write a new photo to. onActivityResult reads the photo's
	 * location from this field rather than from the returned intent.
	 */
	Uri selectedImageUri;
	/**
	 * Paths of the added photos, in the order added. Deleting a thumbnail removes its path, and
	 * each submit encodes whatever the list holds at that moment.
	 */
	ArrayList<String> selectedImagePathList = new ArrayList<String>();
	String selectedImagePath = "";

	/**
	 * These codes let onActivityResult tell the five launches apart. PHOTOEDIT is issued from
	 * onActivityResult itself when an editor app accepts a new or picked photo.
	 */
	private static final int CAMERA_IMAGE_REQUEST = 1002;
	private static final int CAMERA_VIDEO_REQUEST = 1005;
	private static final int GALLERY_IMAGE_REQUEST = 1001;
	private static final int PHOTOEDIT_IMAGE_REQUEST = 1003;
	private static final int GALLERY_VIDEO_REQUEST = 1004;

	/**
	 * Validity choices loaded from resources in onCreate. The chosen text is turned into the
	 * ValidTill value only when the request is built.
	 */
	String[] arrayValidTill;
	/**
	 * Category names shown in the category dialog, in categoryList order. mapCategoryId turns a
	 * picked name back into its id.
	 */
	String[] arrayCategoryName;

	/**
	 * Rebuilt by getCategoryChildListResult after each category pick. Its length is zero when the
	 * picked category has no children, and the dialog then shows a toast.
	 */
	String[] arraySubCategoryName;

	/**
	 * Tag names for the current sub-category after CapsFirstLetterString. selectedCategoryTagList
	 * stores positions into this array, so rebuilding it must go with clearing that list.
	 */
	String[] arrayCategoryTag;

	/**
	 * Path of the one video kept, or empty when there is none. The size check restores its earlier
	 * value when a new file is too large.
	 */
	String selectedVideoPath = "";

	/**
	 * Filled on the encoding task's background thread and read by the request task. The request
	 * task is started from the encoding task's onPostExecute, so it sees this submit's values.
	 */
	String imageBase64String = "";
	String videoBase64String = "";

	/** True from a submit tap that passes the checks until its request has answered. */
	boolean isSubmitting = false;

	/**
	 * Each map is built alongside its names array and keyed by the shown name. If two entries
	 * share a name, the later id overwrites the earlier one and both names resolve to it.
	 */
	HashMap<String, String> mapCategoryId = new HashMap<String, String>();
	HashMap<String, String> mapSubCategoryId = new HashMap<String, String>();
	HashMap<String, String> mapCategoryTag = new HashMap<String, String>();

	/**
	 * The ids the request sends. Empty means nothing is picked yet, and the submit checks reject
	 * that. selectedCategoryTag holds the tag ids joined by commas.
	 */
	String selectedCategoryId = "";
	String selectedSubCategoryId = "";
	String selectedCategoryTag = "";

	/**
	 * Video thumbnail and its delete button. Both are shown once a video is accepted and hidden
	 * again by the delete dialog.
	 */
	ImageView imgView_listService_Video, imgView_listService_VideoDelete;

	/**
	 * Passed to getOutputMediaFileUri when building the camera photo's target file.
	 */
	static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Positions in arrayCategoryTag ticked in the tag dialog, in the order they were ticked. The
	 * list is cleared whenever a new sub-category is picked.
	 */
	ArrayList<Integer> selectedCategoryTagList = new ArrayList<Integer>();

	/**
	 * Finds the views, adds the two hint views, fills the category names from the shared list and
	 * wires every listener. The whole set-up runs inside one try block.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listmyservice_activity);
		// ADJUST_RESIZE shrinks the window while the keyboard is up, so lower fields such as the
		// description can still scroll into view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		try {
			if (showLogs)
				Log.v("ListMyService_Activity", "called.....");

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("List My Service");

			et_listService_postTitle = (EditText) findViewById(R.id.et_listService_postTitle);

			auto_listService_location = (AutoCompleteTextView) findViewById(R.id.auto_listService_location);

			et_listService_category = (EditText) findViewById(R.id.et_listService_category);

			et_listService_subCategory = (EditText) findViewById(R.id.et_listService_subCategory);

			layout_categoryTag = (LinearLayout) findViewById(R.id.layout_categoryTag);
			et_listService_categoryTag = (EditText) findViewById(R.id.et_listService_categoryTag);

			et_listService_price = (EditText) findViewById(R.id.et_listService_price);
			et_listService_validTill = (EditText) findViewById(R.id.et_listService_validTill);
			et_listService_phoneNumber = (EditText) findViewById(R.id.et_listService_phoneNumber);
			et_listService_description = (EditText) findViewById(R.id.et_listService_description);

			btn_submit = (Button) findViewById(R.id.btn_submit);

			btn_listService_addImage = (ImageButton) findViewById(R.id.btn_listService_addImage);
			btn_listService_addVideo = (ImageButton) findViewById(R.id.btn_listService_addVideo);

			layout_listService_camera = (LinearLayout) findViewById(R.id.layout_listService_camera);
			layout_listService_picVideoFrame = (FrameLayout) findViewById(R.id.layout_listService_picVideoFrame);

			imgView_listService_Video = (ImageView) findViewById(R.id.imgView_listService_Video);

			imgView_listService_VideoDelete = (ImageView) findViewById(R.id.imgView_listService_VideoDelete);

			// The hint is added after the layout's own children, and photo rows added later by
			// setAndAddImage follow it.
			cameraHintText = new TextView(ListMyService_Activity.this);
			cameraHintText.setHint(getString(R.string.hint_camera_layout));
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(10, 0, 0, 0);
			textViewParams.gravity = Gravity.CENTER;
			cameraHintText.setLayoutParams(textViewParams);
			layout_listService_camera.addView(cameraHintText);

			videoHintText = new TextView(ListMyService_Activity.this);
			videoHintText.setHint(getString(R.string.hint_video_layout));
			videoHintText.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams videoTextViewParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			videoTextViewParams.setMargins(10, 0, 0, 0);
			videoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
			videoHintText.setLayoutParams(videoTextViewParams);
			layout_listService_picVideoFrame.addView(videoHintText);

			// Fills the location box with AppController_TallaLio.full_address and wires
			// suggestions, item picks and the clear tap on its right icon.
			setLocationOnAutoCompleteLocationView(auto_listService_location);

			// SET ARRAY VALIDITY
			arrayValidTill = getResources().getStringArray(
					R.array.arrayValidTill);

			// SET ARRAY CATEGORY
			arrayCategoryName = new String[AppController_TallaLio.categoryList
					.size()];
			// Rebuilt from AppController_TallaLio.categoryList on each create, so that list must
			// already be loaded. An empty list makes the category tap show a toast instead of a
			// dialog.
			mapCategoryId.clear();
			for (int i = 0; i < AppController_TallaLio.categoryList.size(); i++) {
				arrayCategoryName[i] = AppController_TallaLio.categoryList
						.get(i).get("CategoryName");
				mapCategoryId.put(
						AppController_TallaLio.categoryList.get(i).get(
								"CategoryName"),
						AppController_TallaLio.categoryList.get(i).get(
								"CategoryId"));
			}

			et_listService_category.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// Length zero means categoryList was empty when onCreate ran.
						if (arrayCategoryName.length > 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ListMyService_Activity.this);

							builder.setTitle(R.string.hint_categorySpinner);
							builder.setItems(arrayCategoryName,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int position) {
											// Picking a category shows its name, starts the
											// sub-category load, and clears any earlier
											// sub-category pick. Without that clear, an id from
											// another category could be submitted. The load
											// finishes later, from the cache or the network.
											et_listService_category
													.setText(arrayCategoryName[position]
															.toString());
											selectedCategoryId = mapCategoryId
													.get(arrayCategoryName[position]
															.toString()
															.toString());
											if (showLogs)
												Log.v("ListMyService_Activity",
														"selectedCategoryId..."
																+ selectedCategoryId);

											/** CALLING SUB CATEGORYLIST **/
											getSubCategoryList();

											/** SET DEFAULT **/
											et_listService_subCategory
													.setText("");
											selectedSubCategoryId = "";

										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"No category found", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			et_listService_subCategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// The sub-category dialog needs a category first. With the category box
						// empty, the tag row is hidden instead.
						if (!et_listService_category.getText().toString()
								.equals("")) {
							if (arraySubCategoryName.length > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ListMyService_Activity.this);

								builder.setTitle(R.string.hint_subCategorySpinner);

								builder.setItems(arraySubCategoryName,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int position) {

												// Picking a sub-category shows the tag row, clears
												// the earlier tag pick and rebuilds arrayCategoryTag
												// for it right away from the shared tag list, so the
												// tag dialog matches the new sub-category.
												layout_categoryTag
														.setVisibility(View.VISIBLE);

												et_listService_subCategory
														.setText(arraySubCategoryName[position]
																.toString());
												selectedSubCategoryId = mapSubCategoryId
														.get(arraySubCategoryName[position]
																.toString()
																.toString());

												// SET DEFAULT
												selectedCategoryTagList.clear();
												selectedCategoryTag = "";
												et_listService_categoryTag
														.setText("");

												getCategoryTagList();

											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"No sub category found",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							layout_categoryTag.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			et_listService_categoryTag.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// Tags need a sub-category first. With that box empty, the tag row is
						// hidden.
						if (!et_listService_subCategory.getText().toString()
								.equals("")) {

							if (arrayCategoryTag.length > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ListMyService_Activity.this);

								builder.setTitle(R.string.hint_categoryTag);

								// Re-ticks the positions saved from earlier openings so the dialog
								// shows the current picks. For example, a saved list of [2, 0]
								// ticks boxes 0 and 2.
								boolean[] checkedState = new boolean[arrayCategoryTag.length];
								for (int i = 0; i < arrayCategoryTag.length; i++) {
									for (int j = 0; j < selectedCategoryTagList
											.size(); j++) {
										if (i == selectedCategoryTagList.get(j)) {
											checkedState[i] = true;
										}
									}
								}

								builder.setMultiChoiceItems(
										arrayCategoryTag,
										checkedState,
										new DialogInterface.OnMultiChoiceClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which, boolean isChecked) {
												// A tick adds the position and an untick removes it
												// by value. remove(int) would instead drop by index:
												// unticking 2 from [2, 0] must give [0], while
												// remove(2) on a two-item list would throw.
												if (isChecked) {
													selectedCategoryTagList
															.add(which);
												} else if (selectedCategoryTagList
														.contains(which)) {
													selectedCategoryTagList
															.remove(Integer
																	.valueOf(which));
												}
											}
										});

								// OK rebuilds both strings from the list in tick order. For
								// example, ticking 2 then 0 with names A, B, C shows "C,A" and
								// stores the matching ids as "idC,idA" in selectedCategoryTag.
								builder.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												selectedCategoryTag = "";
												String selectedCategoryTagName = "";

												for (int i = 0; i < selectedCategoryTagList
														.size(); i++) {

													if (showLogs)
														Log.v("selectedCategoryTagList.get(0)",
																""
																		+ String.valueOf(selectedCategoryTagList
																				.get(i)));
													if (showLogs)
														Log.v("arrayCategoryTag[selectedCategoryTagList.get(0)]",
																""
																		+ arrayCategoryTag[selectedCategoryTagList
																				.get(i)]);
													if (showLogs)
														Log.v("mapCategoryTag.get(arrayCategoryTag[selectedCategoryTagList.get(0)])",
																""
																		+ mapCategoryTag
																				.get(arrayCategoryTag[selectedCategoryTagList
																						.get(i)]));

													// The first entry starts both strings and later ones
													// are appended after a comma, so neither string
													// begins with a comma.
													if (selectedCategoryTag
															.equals("")) {
														selectedCategoryTag = mapCategoryTag
																.get(arrayCategoryTag[selectedCategoryTagList
																		.get(i)]);
														selectedCategoryTagName = arrayCategoryTag[selectedCategoryTagList
																.get(i)];
													} else {
														selectedCategoryTag = selectedCategoryTag
																+ ","
																+ mapCategoryTag
																		.get(arrayCategoryTag[selectedCategoryTagList
																				.get(i)]);

														selectedCategoryTagName = selectedCategoryTagName
																+ ","
																+ arrayCategoryTag[selectedCategoryTagList
																		.get(i)];
													}

												}

												if (showLogs)
													Log.v("selectedCategoryTag",
															""
																	+ selectedCategoryTag);

												et_listService_categoryTag
														.setText(selectedCategoryTagName);

											}
										});

								AlertDialog alert = builder.create();
								alert.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"No sub category tag found",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							layout_categoryTag.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The validity dialog only copies the chosen text into the box. Its conversion to a
			// number happens in executeListMyServiceRequest.
			et_listService_validTill.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ListMyService_Activity.this);

						builder.setTitle(R.string.hint_validitySpinner);
						builder.setItems(arrayValidTill,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int position) {
										et_listService_validTill
												.setText(arrayValidTill[position]
														.toString());
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Both add buttons only set isImagePic and open the sheet. The sheet is assigned
			// further down in onCreate, before any tap can reach these listeners.
			btn_listService_addImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						isImagePic = true;
						sheet.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			btn_listService_addVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						isImagePic = false;
						sheet.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// The sheet is built from the bottom_sheet_list menu in grid form. Its camera and
			// gallery item ids route to photo or video handling by isImagePic.
			sheet = new BottomSheet.Builder(this)
					.sheet(R.menu.bottom_sheet_list)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case R.id.camera:
								try {
									if (isImagePic) {
										if (showLogs)
											Log.v("ListMyService_Activity",
													"camera image picked called");
										sheet.dismiss();

										// Without camera support the sheet shows the error and
										// returns before any intent is built.
										if (!checkDeviceSupportCamera(ListMyService_Activity.this)) {
											alertDialog(ListMyService_Activity.this,
													getResources()
															.getString(
																	R.string.error_camera));
											return;
										}
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// EXTRA_OUTPUT makes the camera write the photo to
										// selectedImageUri, which onActivityResult reads back for
										// CAMERA_IMAGE_REQUEST.
										selectedImageUri = getOutputMediaFileUri(
												MEDIA_TYPE_IMAGE,
												"ListMyService_Activity");
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												selectedImageUri);
										startActivityForResult(intent,
												CAMERA_IMAGE_REQUEST);
									} else {
										if (showLogs)
											Log.v("ListMyService_Activity",
													"camera video picked called");
										sheet.dismiss();
										if (!checkDeviceSupportCamera(ListMyService_Activity.this)) {
											alertDialog(ListMyService_Activity.this,
													getResources()
															.getString(R.string.error_camera));
											return;
										}

										// No output target is set here. onActivityResult reads the
										// recorded video's uri from the returned intent and skips
										// a null one.
										Intent cameraVideoIntent = new Intent(
												MediaStore.ACTION_VIDEO_CAPTURE);
										startActivityForResult(
												cameraVideoIntent,
												CAMERA_VIDEO_REQUEST);
										overridePendingTransition(
												R.anim.fade_in, R.anim.fade_out);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case R.id.gallery:
								try {
									if (isImagePic) {
										if (showLogs)
											Log.v("ListMyService_Activity",
													"gallery image picked called");
										sheet.dismiss();
										// Picks from the external images store through a chooser.
										// The result carries the picked uri in its data.
										Intent chooserIntent = Intent
												.createChooser(
														new Intent(
																Intent.ACTION_PICK,
																MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
														"Choose Profile Photo");
										startActivityForResult(chooserIntent,
												GALLERY_IMAGE_REQUEST);
										overridePendingTransition(
												R.anim.fade_in, R.anim.fade_out);
									} else {
										if (showLogs)
											Log.v("ListMyService_Activity",
													"gallery video picked called");
										sheet.dismiss();
										Intent galleryVideoIntent = new Intent();
										galleryVideoIntent.setType("video/*");
										galleryVideoIntent
												.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(Intent
												.createChooser(
														galleryVideoIntent,
														"Select Video"),
												GALLERY_VIDEO_REQUEST);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}).grid().build();
			

			// Each check nests inside the one before it, so only the first failing field gets an
			// error and focus. Blank boxes are also emptied, which clears input made of spaces
			// only.
			btn_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A user who is not logged in gets the login dialog, and no field is
						// checked.
						if (AppController_TallaLio.getSpIsLoginTallalio()
								.getBoolean("is_Login", false)) {
							if (et_listService_postTitle.getText().toString()
									.trim().length() > 0) {
								// Category, sub-category and tags are checked through their stored
								// ids, not through the text in their boxes.
								if (!selectedCategoryId.equals("")) {
									if (!selectedSubCategoryId.equals("")) {
										if (!selectedCategoryTag.equals("")) {
											if (et_listService_price.getText()
													.toString().trim().length() > 0) {
												if (et_listService_validTill
														.getText().toString()
														.trim().length() > 0) {
													if (et_listService_phoneNumber
															.getText()
															.toString()
															.trim()
															.length() > 0) {

														// isDigitsOnly runs before validateNumber, and both
														// failures show the same message. For example,
														// "+123" fails at isDigitsOnly because of the plus
														// sign.
														if (TextUtils
																.isDigitsOnly(et_listService_phoneNumber
																		.getText()
																		.toString()
																		.trim())) {

															if (validateNumber(
																	et_listService_phoneNumber
																			.getText()
																			.toString()
																			.trim(),
																	ListMyService_Activity.this,
																	"ListMyService_Activity")) {

																if (auto_listService_location
																		.getText()
																		.toString()
																		.trim()
																		.length() > 0) {
																	if (et_listService_description
																			.getText()
																			.toString()
																			.trim()
																			.length() > 0) {
																		// The network is checked only at the tap. The
																		// encoding and the request run later.
																		if (isNetworkAvailable(ListMyService_Activity.this)) {
																			Runnable runnable = new Runnable() {
																				@Override
																				public void run() {
																					if (showLogs)
																						Log.v("ListMyService_Activity",
																								"btn_submit clicked getImageAndVideoBase64String() called..");

																					/** CALLING VIDEO AND IMAGE BASE64 **/
																					getImageAndVideoBase64String();

																				}
																			};
																			// Encoding starts 500 ms after the tap, posted to a
																			// Handler on the main thread. A tap while a submit is
																			// still running queues nothing.
																			if (isSubmitting)
																				return;
																			isSubmitting = true;
																			new Handler()
																					.postDelayed(
																							runnable,
																							500);

																		} else {
																			alertDialog(
																					ListMyService_Activity.this,
																					getResources()
																							.getString(
																									R.string.txt_networkAlert));
																		}
																	} else {
																		et_listService_description
																				.setError("Please enter description");
																		et_listService_description
																				.setText("");
																		et_listService_description
																				.requestFocus();
																	}

																} else {
																	auto_listService_location
																			.setError("Please enter location");
																	auto_listService_location
																			.setText("");
																	auto_listService_location
																			.requestFocus();
																}

															} else {
																et_listService_phoneNumber
																		.setError("Enter correct Phone Number");
																et_listService_phoneNumber
																		.requestFocus();
															}

														} else {
															et_listService_phoneNumber
																	.setError("Enter correct Phone Number");
															et_listService_phoneNumber
																	.requestFocus();
														}

													} else {
														et_listService_phoneNumber
																.setError("Enter a Phone Number");
														et_listService_phoneNumber
																.setText("");
														et_listService_phoneNumber
																.requestFocus();
													}
												} else {
													et_listService_validTill
															.setError("Please select validity");
													et_listService_validTill
															.setText("");
													et_listService_validTill
															.requestFocus();
												}
											} else {
												et_listService_price
														.setError("Please select price");
												et_listService_price.setText("");
												et_listService_price
														.requestFocus();
											}
										} else {
											et_listService_categoryTag
													.setError("Please select category tag");
											et_listService_categoryTag
													.setText("");
											et_listService_categoryTag
													.requestFocus();
										}
									} else {
										et_listService_subCategory
												.setError("Please select sub category");
										et_listService_subCategory.setText("");
										et_listService_subCategory
												.requestFocus();
									}
								} else {
									et_listService_category
											.setError("Please select category");
									et_listService_category.setText("");
									et_listService_category.requestFocus();
								}
							} else {
								et_listService_postTitle
										.setError("Please enter tilte");
								et_listService_postTitle.setText("");
								et_listService_postTitle.requestFocus();
							}
						} else {
							/** ERROR CUSTOM DIALOG **/
							showLoginCustomDialog(ListMyService_Activity.this);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled camera or picker changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == CAMERA_IMAGE_REQUEST
						|| requestCode == GALLERY_IMAGE_REQUEST
						|| requestCode == PHOTOEDIT_IMAGE_REQUEST) {
					if (requestCode == CAMERA_IMAGE_REQUEST) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"onActivityResult CAMERA_IMAGE_REQUEST called...");
						// A new photo is offered to an editor through ACTION_EDIT. If some app
						// resolves the intent, its result returns as PHOTOEDIT_IMAGE_REQUEST;
						// otherwise the camera file's path is added directly.
						Intent share = new Intent();
						share.setDataAndType(selectedImageUri, "image/jpg");
						share.setAction(Intent.ACTION_EDIT);
						if (share.resolveActivity(getPackageManager()) != null) {
							startActivityForResult(share,
									PHOTOEDIT_IMAGE_REQUEST);
						} else {
							setAndAddImage(selectedImageUri.getPath());
						}
					} else if (requestCode == GALLERY_IMAGE_REQUEST) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"onActivityResult GALLERY_IMAGE_REQUEST called...");
						if (data != null) {
							// Gallery picks take the same editor route with the returned uri. With
							// no editor, getImagePath resolves the uri to a file path, and an
							// empty path is dropped.
							Intent share = new Intent();
							share.setDataAndType(data.getData(), "image/jpg");
							share.setAction(Intent.ACTION_EDIT);
							if (share.resolveActivity(getPackageManager()) != null) {
								startActivityForResult(share,
										PHOTOEDIT_IMAGE_REQUEST);
							} else {
								String filepath = getImagePath(data.getData(),
										this);
								if (filepath.length() > 0) {
									setAndAddImage(filepath);
								}
							}
						}
					} else if (requestCode == PHOTOEDIT_IMAGE_REQUEST) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"onActivityResult PHOTOEDIT_IMAGE_REQUEST called...");
						if (data != null) {
							// The edited photo's path comes from the uri the editor returns, and
							// an empty path is dropped.
							String filepath = getImagePath(data.getData(), this);
							if (filepath.length() > 0) {
								setAndAddImage(filepath);
							}
						}
					}
				} else if (requestCode == CAMERA_VIDEO_REQUEST
						|| requestCode == GALLERY_VIDEO_REQUEST) {
					// Both video sources go through setAndAddVideoImage with the returned intent.
					if (data != null) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"onActivityResult CAMERA_VIDEO_REQUEST and GALLERY_VIDEO_REQUEST setAndAddVideoImage called...");
						setAndAddVideoImage(data);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps at most one video. A new one replaces the path and thumbnail unless the size check
	 * rejects it.
	 */
	public void setAndAddVideoImage(Intent data) {
		// Saved so that a rejected file can put back the video chosen before.
		String previousVideoPath = selectedVideoPath;
		try {
			String filepath = getVideoPath(data.getData(), ListMyService_Activity.this);
			if (showLogs)
				Log.v("ListMyService_Activity",
						"setAndAddVideoImage  called...filepath.." + filepath);

			// Prefers the file path resolved by getVideoPath and falls back to the uri's own path.
			// If both are null, the earlier path stays.
			if (filepath != null) {
				selectedVideoPath = filepath;
			} else if (data.getData().getPath() != null) {
				selectedVideoPath = data.getData().getPath();
			}
			if (showLogs)
				Log.v("ListMyService_Activity",
						"setAndAddVideoImage selectedVideoPath called...selectedVideoPath.."+selectedVideoPath);

			if(!selectedVideoPath.equals("")){
				File file =new File(selectedVideoPath);
				// Integer division truncates to whole mebibytes, so only files of 6 MiB or more
				// give a value above 5. For example, 5.9 MiB gives 5 and passes, while 6.0 MiB
				// gives 6, shows the size alert and keeps the video chosen before, if any.
				if(file.length() / 1024 / 1024 > 5){
					alertDialog(ListMyService_Activity.this, getResources().getString(R.string.txt_videofileError));
					selectedVideoPath = previousVideoPath;
					return;
				}else{
					// A null thumbnail leaves whatever image the view already showed.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							selectedVideoPath, Thumbnails.MINI_KIND);
					if (showLogs)
						Log.v("ListMyService_Activity",
								"setAndAddVideoImage bitmap called...");
					if (bitmap != null) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"setAndAddVideoImage set bitmap called...");

						imgView_listService_Video.setImageBitmap(bitmap);
					}
				}
			}

			if (showLogs)
				Log.v("ListMyService_Activity",
						"setAndAddVideoImage imgView_listService_Video is visible called..selectedVideoPath.."+selectedVideoPath);
			// Reached whenever the size check did not return, and shows the thumbnail and delete
			// button.
			imgView_listService_Video.setVisibility(View.VISIBLE);
			imgView_listService_VideoDelete.setVisibility(View.VISIBLE);

			videoHintText.setVisibility(View.GONE);

			// The listener is set again for each added video. Confirming clears the path and hides
			// the views, so the next submit sends an empty video value.
			imgView_listService_VideoDelete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								final Dialog dialog = createDialog(
										ListMyService_Activity.this, false);
								dialog.setCancelable(true);

								TextView headingTitle = (TextView) dialog
										.findViewById(R.id.txt_DialogHeadingTitle);
								headingTitle.setVisibility(View.GONE);

								TextView txt_DialogTitle = (TextView) dialog
										.findViewById(R.id.txt_DialogTitle);
								txt_DialogTitle
										.setText(Html
												.fromHtml(getResources()
														.getString(
																R.string.txt_deleteVideoDialog)));
								TextView txt_submit = (TextView) dialog
										.findViewById(R.id.txt_submit);
								txt_submit.setText(getResources().getString(
										R.string.txt_ok));

								txt_submit
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													imgView_listService_Video
															.setVisibility(View.GONE);
													imgView_listService_VideoDelete
															.setVisibility(View.GONE);
													videoHintText
															.setVisibility(View.VISIBLE);
													selectedVideoPath = "";
													dialog.cancel();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});

								// Cancel
								TextView txt_cancel = (TextView) dialog
										.findViewById(R.id.txt_cancel);

								txt_cancel
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													dialog.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the path and one thumbnail row. Adding the same path twice gives two list entries
	 * and two rows.
	 */
	public void setAndAddImage(String selectedImageUriPath) {
		try {
			selectedImagePath = selectedImageUriPath;
			selectedImagePathList.add(selectedImagePath);
			layout_listService_camera.addView(insertPhoto(selectedImagePath));
			cameraHintText.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a thumbnail row for one path. Its delete button captures that path, and confirming
	 * removes list entries matching it while ignoring case, then hides the row's two views rather
	 * than removing the row.
	 */
	View insertPhoto(final String path) {
		if (showLogs)
			Log.v("ListMyService_Activity", "insertPhoto called...path.." + path);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(
				R.layout.listmyservice_activity_image_layout, null, false);
		try {
			// Thumbnail built from the file by imagePathToBitmap with the sizes 60 and 60.
			Bitmap bm = AppUtills.imagePathToBitmap(path, 60, 60);
			final ImageView imageView_image = (ImageView) view
					.findViewById(R.id.imageView_image);
			imageView_image.setImageBitmap(bm);

			final ImageView imgView_delete = (ImageView) view
					.findViewById(R.id.imgView_delete);
			imgView_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final Dialog dialog = createDialog(
								ListMyService_Activity.this, false);
						dialog.setCancelable(true);

						TextView headingTitle = (TextView) dialog
								.findViewById(R.id.txt_DialogHeadingTitle);
						headingTitle.setVisibility(View.GONE);

						TextView txt_DialogTitle = (TextView) dialog
								.findViewById(R.id.txt_DialogTitle);
						txt_DialogTitle
								.setText(Html.fromHtml(getResources()
										.getString(R.string.txt_deleteImageDialog)));
						TextView txt_submit = (TextView) dialog
								.findViewById(R.id.txt_submit);
						txt_submit.setText(getResources().getString(
								R.string.txt_ok));

						txt_submit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									for (int i = 0; i < selectedImagePathList
											.size(); i++) {
										if (((selectedImagePathList.get(i))
												.toString())
												.equalsIgnoreCase(path)) {
											if (showLogs)
												Log.v("ListMyService_Activity",
														"Deleted Imagepath"
																+ (selectedImagePathList
																		.get(i))
																		.toString());
											selectedImagePathList.remove(i);
											imageView_image
													.setVisibility(View.GONE);
											imgView_delete
													.setVisibility(View.GONE);
										}
									}
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// Cancel
						TextView txt_cancel = (TextView) dialog
								.findViewById(R.id.txt_cancel);

						txt_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row is returned even when its set-up threw, so the caller still adds it to the
		// layout.
		return view;

	}

	/**
	 * Reads the cache first under the key "BindChildCategoryList", the same key
	 * executeCategoryChildList writes. A hit parses the cached JSON; a miss or a failure calls the
	 * API. The cache holds every child category, and each category pick filters it again in
	 * getCategoryChildListResult.
	 */
	private void getSubCategoryList() {
		try {
			AppController_TallaLio
					.getCacheManager()
					.getAsync(
							"BindChildCategoryList",
							CacheClass.class,
							AppController_TallaLio.getObjectType(),
							new GetCallback<CacheClass>() {

								@Override
								public void onSuccess(CacheClass myObject) {

									if (myObject != null) {
										try {
											getCategoryChildListResult(myObject
													.getSaveString().toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// CALL API
										if (showLogs)
											Log.v("ListMyService_Activity",
													"executeSubCategoryList called");
										executeCategoryChildList();
									}
								}

								@Override
								public void onFailure(Exception e) {
									if (showLogs)
										Log.v("ListMyService_Activity",
												"executeSubCategoryList called");
									executeCategoryChildList();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void executeCategoryChildList() {
		try {
			// doInBackground runs the web call on a worker thread, and onPostExecute handles the
			// result on the main thread, where the sub-category array is rebuilt.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String response = "";
					// A failed call leaves the response as an empty string.
					try {
						response = callWebService(
								ParseData2Send("BindChildCategoryList", "ListMyService_Activity"),
								getResources().getString(R.string.Api_Url),
								"ListMyService_Activity");
					} catch (Exception e) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"executeCategoryChildList response get Exception Service Stoped!!");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {
						// An empty or non-JSON response throws here and is caught below, which
						// leaves the sub-category array unchanged. Only responses with a success
						// status are cached.
						if (new JSONObject(resultData).getString("status")
								.equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.e("ListMyService_Activity",
										"All Api executed...Successfully...");

							/** SAVE DATA IN CACHE **/
							putInCache("BindChildCategoryList", resultData,
									AppController_TallaLio.getCacheManager());
							getCategoryChildListResult(resultData);
						} else {
							if (showLogs)
								Log.v("ListMyService_Activity",
										"executeCategoryChildList response get Failed Service Stoped!!");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared AppController_TallaLio.subCategoryList with entries whose
	 * ParentCategoryId equals selectedCategoryId, then rebuilds the names array and the name-to-id
	 * map. For example, data with three entries where two have parent X yields two names when X is
	 * picked.
	 */
	private void getCategoryChildListResult(String resultData) {
		try {
			if (showLogs)
				Log.e("ListMyService_Activity",
						"getCategoryChildListResult..resultData.." + resultData);

			JSONArray objJson = new JSONObject(resultData)
					.getJSONArray("data");

			// The list is a shared static, so clearing it here also changes it for any other code
			// that reads it.
			AppController_TallaLio.subCategoryList.clear();

			for (int i = 0; i < objJson.length(); i++) {

				JSONObject obj = objJson.getJSONObject(i);

				if (obj.getString("ParentCategoryId").toString()
						.equals(selectedCategoryId)) {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("CategoryId", obj.getString("CategoryId")
							.toString());
					map.put("CategoryName", obj.getString("CategoryName")
							.toString());
					map.put("CategoryLevel", obj.getString("CategoryLevel")
							.toString());
					map.put("CategoryUrl", obj.getString("CategoryUrl")
							.toString());
					map.put("CategoryImage", obj.getString("CategoryImage")
							.toString());
					map.put("CategoryCoverImage",
							obj.getString("CategoryCoverImage").toString());
					map.put("ParentCategoryId",
							obj.getString("ParentCategoryId").toString());
					map.put("ParentCategoryName",
							obj.getString("ParentCategoryName").toString());
					AppController_TallaLio.subCategoryList.add(map);
				}
			}

			if (showLogs)
				Log.e("ListMyService_Activity", "subCategoryList..."
						+ AppController_TallaLio.subCategoryList);

			if (AppController_TallaLio.subCategoryList.size() > 0) {
				arraySubCategoryName = new String[AppController_TallaLio.subCategoryList
						.size()];
				mapSubCategoryId.clear();
				for (int i = 0; i < AppController_TallaLio.subCategoryList
						.size(); i++) {
					arraySubCategoryName[i] = AppController_TallaLio.subCategoryList
							.get(i).get("CategoryName");
					mapSubCategoryId.put(
							AppController_TallaLio.subCategoryList.get(i).get(
									"CategoryName"),
							AppController_TallaLio.subCategoryList.get(i).get(
									"CategoryId"));

				}
			} else {
				// A category without sub-categories leaves none to pick.
				arraySubCategoryName = new String[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters the shared categoryTagList synchronously. It keeps entries whose CategoryId is
	 * selectedSubCategoryId and whose ParentTagId equals the fixed constant compared below, then
	 * builds the display names and the name-to-CategoryTagId map.
	 */
	private void getCategoryTagList() {
		try {
			if (showLogs)
				Log.v("id....", "getCategoryTagList called....");

			ArrayList<HashMap<String, String>> filteredCategorytagList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < AppController_TallaLio.categoryTagList.size(); i++) {
				if ((AppController_TallaLio.categoryTagList.get(i)
						.get("CategoryId").toString())
						.equals(selectedSubCategoryId)) {
					if (AppController_TallaLio.categoryTagList.get(i)
							.get("ParentTagId").toString()
							.equals("00000000-0000-0000-0000-000000000000")) {
						HashMap<String, String> map = new HashMap<String, String>();
						if (showLogs)
							Log.v("CategoryTagId", ""
									+ AppController_TallaLio.categoryTagList
											.get(i).get("ParentTagId")
											.toString());
						if (showLogs)
							Log.v("TagName",
									""
											+ AppController_TallaLio.categoryTagList
													.get(i).get("TagName")
													.toString());
						map.put("CategoryTagId",
								AppController_TallaLio.categoryTagList.get(i)
										.get("CategoryTagId").toString());
						map.put("TagName",
								AppController_TallaLio.categoryTagList.get(i)
										.get("TagName").toString());

						filteredCategorytagList.add(map);
					}

				}
			}

			// Sized to the filtered count. Zero makes the tag tap show a toast.
			arrayCategoryTag = new String[filteredCategorytagList.size()];

			mapCategoryTag.clear();
			for (int i = 0; i < filteredCategorytagList.size(); i++) {
				// The same CapsFirstLetterString result serves as both display name and map key,
				// so the OK handler finds the id by the shown name.
				arrayCategoryTag[i] = AppUtills
						.CapsFirstLetterString(filteredCategorytagList.get(i)
								.get("TagName"));
				mapCategoryTag.put(
						AppUtills
								.CapsFirstLetterString(filteredCategorytagList
										.get(i).get("TagName")),
						filteredCategorytagList.get(i).get("CategoryTagId"));
			}
			if (showLogs)
				Log.v("arrayCategoryTag", "length" + arrayCategoryTag.length);

			if (showLogs)
				Log.v("mapCategoryTag", "" + mapCategoryTag.size());

			if (showLogs)
				Log.v("mapCategoryTag", "" + mapCategoryTag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First stage of submit. It shows the progress dialog, encodes the media on a background
	 * thread, then starts executeListMyServiceRequest from onPostExecute, so the request never
	 * starts before encoding ends.
	 */
	private void getImageAndVideoBase64String() {
		try {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(ListMyService_Activity.this);
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				protected Void doInBackground(Void... params) {
					try {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"selectedImagePathList.size()...."
											+ selectedImagePathList.size());

						// Built afresh on each submit, so pictures deleted since an earlier submit are
						// not sent.
						imageBase64String = "";

						for (int i = 0; i < selectedImagePathList.size(); i++) {

							// Empty entries are skipped.
							if (!selectedImagePathList.get(i).isEmpty()) {
								File imageFile = new File(
										selectedImagePathList.get(i));
								// Each photo is decoded in full and re-encoded as PNG. PNG is
								// lossless and ignores the quality argument, so the encoded size
								// can exceed that of the source file.
								Bitmap bitmap = BitmapFactory
										.decodeFile(imageFile.getAbsolutePath());
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										stream);
								byte[] image = stream.toByteArray();

								// Entries are joined by commas in list order. For example, two
								// photos give "A,B", where A and B are their encodings.
								if (i > 0) {
									imageBase64String = imageBase64String
											+ ","
											+ Base64.encodeToString(image, Base64.DEFAULT);
								} else {
									// Base64.DEFAULT wraps the output with a newline
									// every 76 characters, so each entry can contain line breaks.
									imageBase64String = Base64.encodeToString(
											image, Base64.DEFAULT);
								}

							}
						}

						// The video value comes from getGalleryDetails for the kept path, or is
						// empty when there is no video.
						if (!selectedVideoPath.isEmpty()) {
							videoBase64String = getGalleryDetails(selectedVideoPath);
						} else {
							videoBase64String = "";
						}
					} catch (Exception e) {
						// After an exception the strings keep whatever was set so far, and
						// onPostExecute still starts the request.
						e.printStackTrace();
						if (showLogs)
							Log.v("ListMyService_Activity",
									"getImageAndVideoBase64String img_base and video_base response get Exception!!");
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try {
						executeListMyServiceRequest();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second stage of submit. It builds the JSON post on a worker thread, sends it, then reports
	 * the server's answer.
	 */
	private void executeListMyServiceRequest() {
		try {

			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(ListMyService_Activity.this);
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					String response = "";
					try {
						// The selection ids go in as strings, and so do the flag fields below, as
						// "true" and "false".
						JSONObject jobj = new JSONObject();
						jobj.put("ParentCategoryId",String.valueOf(selectedCategoryId));
						jobj.put("CategoryId", String.valueOf(selectedSubCategoryId));
						jobj.put("TagIdList", String.valueOf(selectedCategoryTag));

						// A value equal to the text "null", in any case, is sent as an empty
						// string.
						if(imageBase64String.equalsIgnoreCase("null")){
							jobj.put("UploadedImagesList", "");
						}else{
							jobj.put("UploadedImagesList", String.valueOf(imageBase64String));

						}
						if(videoBase64String.equalsIgnoreCase("null")){
							jobj.put("UploadVideoUrl", "");
						}else{
							jobj.put("UploadVideoUrl", String.valueOf(videoBase64String));
						}

						jobj.put("Title", et_listService_postTitle.getText().toString());
						jobj.put("VideoList", "");					
						jobj.put("Description", et_listService_description.getText().toString());
						jobj.put("Price", et_listService_price.getText().toString());
						jobj.put("Unit","");
						// The exact text "Good Till Cancle" is sent as "1000". Any other choice
						// sends its first word, so a choice such as "30 Days" sends "30".
						if(et_listService_validTill.getText().toString().equals("Good Till Cancle")){
							jobj.put("ValidTill", "1000");
						}else{
							jobj.put("ValidTill", et_listService_validTill.getText().toString().split(" ")[0]);
						}
						jobj.put("IsOnline","true");
						// The coordinates and address sent come from AppController_TallaLio's
						// static fields, not from the location box's text.
						jobj.put("Latitude",String.valueOf(AppController_TallaLio.latitute));
						jobj.put("Longitude",String.valueOf(AppController_TallaLio.longitude));
						jobj.put("Address",String.valueOf(AppController_TallaLio.full_address));
						jobj.put("City",String.valueOf(AppController_TallaLio.city));
						jobj.put("State",String.valueOf(AppController_TallaLio.state));
						jobj.put("Country",String.valueOf(AppController_TallaLio.country));
						// CreatedBy is the UserId saved in the user prefs, or the fixed constant
						// shown when none is saved.
						jobj.put("CreatedBy",AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "00000000-0000-0000-0000-000000000000"));
						jobj.put("RequestProvideId","00000000-0000-0000-0000-000000000000");
						jobj.put("IsRequest","false");
						jobj.put("Email","");
						jobj.put("PhoneNo",et_listService_phoneNumber.getText().toString());
						jobj.put("CompleteRequest","true");
						jobj.put("InsertPoint","list_my_service");
						// DeviceId is the "gcm_deviceId" value from the first-install prefs, or
						// empty when none is saved.
						jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId",""));
						// The call is named CreateUpdatePost through ParseData2Send. A failure
						// leaves the response empty, and onPostExecute handles that.
						response = callWebService(
								ParseData2Send(jobj,"CreateUpdatePost","ListMyService_Activity"),
								getResources().getString(R.string.Api_Url),
								"ListMyService_Activity");

					} catch (Exception e) {
						if (showLogs)
							Log.v("ListMyService_Activity",
									"executeListMyServiceRequest response get Exception!!");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					// Cleared before anything below can throw, so submit accepts a new tap after
					// every outcome of this task.
					isSubmitting = false;
					try {
						// Dismissed only while showing, then set to null so the next submit
						// creates a new dialog.
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						// A success status shows the server's message in the success dialog, and
						// any other status shows that message in an alert. An empty or non-JSON
						// response throws and ends in the network alert.
						if (new JSONObject(resultData).getString("status")
								.equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.v("ListMyService_Activity",
										"All Api executed...Successfully...");

							showDialogSuccess(new JSONObject(resultData).getString("message").toString());
							
						} else {
							if (AppUtills.showLogs)
								Log.v("ListMyService_Activity",
										"executeListMyServiceRequest response get Failed!!");
							alertDialog(ListMyService_Activity.this,new JSONObject(resultData).getString("message") .toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
						alertDialog(ListMyService_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}

				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * OK closes the form. The first time, with ListMyServiceFirst unset, it saves "opened" and
	 * starts the home screen as a new task that clears the back stack; later times it only
	 * finishes.
	 */
	private void showDialogSuccess(String message){
		try{
			final Dialog dialog = createDialog(ListMyService_Activity.this, true);
			TextView dialog4all_txt = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
			dialog4all_txt.setText(message);

			TextView Dialogbtn_ok = (TextView) dialog.findViewById(R.id.txt_submit);
			Dialogbtn_ok.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if(AppController_TallaLio.getSpUserInfoTallalio().getString("ListMyServiceFirst","").equals(""))
					{
						// commit writes the flag synchronously, before the activity finishes.
						AppController_TallaLio.getSpUserInfoTallalio().edit().putString("ListMyServiceFirst", "opened").commit();

						ListMyService_Activity.this.finish();
						Intent intent = new Intent(ListMyService_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
					else
					{
						ListMyService_Activity.this.finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
			});
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Sets up the location box: starting text, suggestions from one-character input, item picks,
	 * tap-to-focus and the clear icon.
	 */
	private void setLocationOnAutoCompleteLocationView(
			final AutoCompleteTextView auto_et_location) {
		try {
			// At first the box is not focusable in touch mode, so a tap fires the click listener
			// instead of taking focus. The click then enables focus and puts the cursor at the
			// end.
			auto_et_location.setFocusableInTouchMode(false);
			auto_et_location.setFocusable(true);

			// A threshold of 1 shows matching suggestions from the first character.
			auto_et_location.setThreshold(1);

			auto_et_location.setText(String.valueOf(AppController_TallaLio.full_address));

			auto_et_location.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					try {
						// A places query runs only when the text is exactly one character. Later
						// typing filters the adapter that this query filled.
						if (s.toString().length() > 0 && s.toString().length() == 1) {
							if (showLogs)
								Log.v("ListMyService_Activity","if auto_et_location.addTextChangedListener...length.." + s.toString().length());

							PlacesTask placesTask = new PlacesTask();
							placesTask.execute(s.toString());
						} else {
							if (showLogs)
								Log.v("ListMyService_Activity","else auto_et_location.addTextChangedListener...length.." + s.toString().length());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// A picked suggestion's description is passed to saveLocationOnAutoCompleteItemClick.
			auto_et_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try {
						if (showLogs)Log.v("ListMyService_Activity", "auto_et_location.setOnItemClickListener selectedPlaceAddress.." + (String) parent.getItemAtPosition(position));
						saveLocationOnAutoCompleteItemClick(ListMyService_Activity.this, "ListMyService_Activity", (String) parent.getItemAtPosition(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			auto_et_location.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						auto_et_location.setFocusable(true);
						auto_et_location.setFocusableInTouchMode(true);
						auto_et_location.setSelection(auto_et_location.getText().toString().length());
						if (showLogs)Log.e("ListMyService_Activity", "Length Of auto_et_location.getText.." + auto_et_location.getText().toString().length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			auto_et_location.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every other event returns false and keeps normal handling, including the
					// click listener. For example, with a right edge at 1000 and a drawable width
					// of 48, an up event at raw x 952 or more clears the text.
					boolean consumed = true;
					// Tap on the right compound drawable clears the location
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getRawX() >= (auto_et_location.getRight() - auto_et_location.getCompoundDrawables()[2].getBounds().width())) {
						auto_et_location.setText("");
						auto_et_location.setFocusable(true);
						auto_et_location.setFocusableInTouchMode(true);
					} else {
						consumed = false;
					}
					return consumed;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Fetches place predictions for the typed text on a worker thread, then hands the raw response
	 * to PlaceParserTask.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... place) {
			String resultData = "";
			try {
				if (showLogs)
					Log.v("ListMyService_Activity",
							"PlacesTask doInBackground..");
				// The key comes from a string resource, and the input is URL-encoded as UTF-8 so
				// spaces and symbols survive in the query.
				String key = "key="
						+ getResources().getString(
								R.string.google_placetask_Id);
				String input = "input=" + URLEncoder.encode(place[0],"utf-8");
				String types = "types=geocode";
				String sensor = "sensor=false";
				String parameters = input + "&" + types + "&" + sensor + "&" + key;
				String output = "json";
				String url = getResources().getString(R.string.Places_Url) + output + "?" + parameters;
				// The key is masked before the URL is logged.
				if (showLogs)
					Log.v("ListMyService_Activity", "PlacesTask doInBackground..url.." + url.replace(key, "key=***"));
				resultData = getStringFromUrl(url);
				if (showLogs)
					Log.v("ListMyService_Activity",
							"PlacesTask doInBackground..resultData=.." + resultData);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String resultData) {
			super.onPostExecute(resultData);
			try {
				// Parsing the body throws on empty or non-JSON text, and the exception skips
				// starting the parser task.
				new JSONObject(resultData.toString()).getString("status")
						.equals("OK");
				PlaceParserTask parserTask = new PlaceParserTask();
				parserTask.execute(resultData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the places response on a worker thread and puts each result's description into a new
	 * adapter for the location box.
	 */
	private class PlaceParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		JSONObject jObject;

		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {
			// Stays null if parsing fails. onPostExecute then throws and catches, which leaves the
			// old adapter in place.
			List<HashMap<String, String>> places_list = null;
			GooglePlaceApi_JsonParser placeJsonParser = new GooglePlaceApi_JsonParser();
			try {
				jObject = new JSONObject(jsonData[0]);

				// reading places from json response from service
				places_list = placeJsonParser.parse(jObject);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return places_list;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> placesresult_list) {
			try {
				ArrayList<String> resultAddress_List = new ArrayList<String>();

				ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(ListMyService_Activity.this, android.R.layout.simple_list_item_1);

				// Each result's description becomes one suggestion. A fresh adapter replaces the
				// previous one on each query.
				for (int i = 0; i < placesresult_list.size(); i++) {
					resultAddress_List.add(placesresult_list.get(i).get("description"));
					autoAdapter.add(placesresult_list.get(i).get("description"));
				}
				if (showLogs)
					Log.v("ListMyService_Activity",
							"PlaceParserTask onPostExecute resultAddress_List.size"
									+ resultAddress_List.size()
									+ " placesresult_list.size"
									+ placesresult_list.size());

				autoAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				auto_listService_location.setAdapter(autoAdapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	 /**
	  * Runs the same first-time routing as the success dialog. It saves "opened" when
	  * ListMyServiceFirst is unset and starts the home screen as a cleared task; otherwise it only
	  * finishes.
	  */
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				if(AppController_TallaLio.getSpUserInfoTallalio().getString("ListMyServiceFirst","").equals(""))
				{
					AppController_TallaLio.getSpUserInfoTallalio().edit().putString("ListMyServiceFirst", "opened").commit();
					ListMyService_Activity.this.finish();
					Intent intent = new Intent(ListMyService_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				else
				{
					ListMyService_Activity.this.finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	 
	 
	 	/**
	 	 * The up arrow uses the same first-time routing before passing the item on to the
	 	 * superclass.
	 	 */
	 	@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			switch (menuItem.getItemId()) {
			case android.R.id.home:
				if(AppController_TallaLio.getSpUserInfoTallalio().getString("ListMyServiceFirst","").equals(""))
				{
					AppController_TallaLio.getSpUserInfoTallalio().edit().putString("ListMyServiceFirst", "opened").commit();

					ListMyService_Activity.this.finish();
					Intent intent = new Intent(ListMyService_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				else
				{
					ListMyService_Activity.this.finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				break;

			default:
				break;
			}

			return super.onOptionsItemSelected(menuItem);
		}
}
