/*
 * Runs one sign-up screen that serves either a seller or a buyer, checks the entered fields one at
 * a time, and posts them to the registration web service. onCreate reads the IsSeller extra, shows
 * one of two layouts and wires up its widgets. It then fills the seller skill suggestions from the
 * in-memory list, the object cache or a network request, in that order. Both location fields ask a
 * places autocomplete service for suggestions on each edit, through PlacesTask and then
 * PlaceParserTask. The seller photo comes from the camera or the gallery, may pass through an edit
 * activity, and arrives as a file path that is Base64-encoded when the request is built. After a
 * successful registration the returned profile goes into shared preferences and the app moves to
 * the home screen.
 */
package com.tallalio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.BottomSheet;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.CircularImageView;
import com.tallalio.utill.GooglePlaceApi_JsonParser;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;
import com.google.android.gms.analytics.HitBuilders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IsSeller decides which layout is wired and which request builder runs. Only the chosen layout's
 * widgets are ever looked up, so the other role's widget fields stay null for the whole life of
 * the activity.
 */
public class SignUpScreen_Activity extends ActionBarActivity {

	/**
	 * RESULT_GALLERY, CAMERA_REQUEST and REQUEST_PHOTOEDIT are request codes given to
	 * startActivityForResult and matched in onActivityResult. Gallery and camera results can be
	 * sent on to an edit activity, whose answer comes back under REQUEST_PHOTOEDIT.
	 */
	public static final int RESULT_GALLERY = 0;
	public static final int CAMERA_REQUEST = 1;
	public static final int REQUEST_PHOTOEDIT = 2;
	/**
	 * Filled by pickImageFromGallery from the media store DATA column. An empty string means no
	 * picture was chosen, and getSellerSignUpRequest then sends an empty ProfilePic.
	 */
	private String selectedImagePath = "";
	/** The media store entry the camera is asked to write its picture to. */
	private Uri cameraImageUri;

	/**
	 * Boxed flag taken from the IsSeller intent extra in onCreate. It is unboxed in several tasks
	 * and listeners, so it must be set before any of them run.
	 */
	Boolean IsSeller;

	LinearLayout layout_sellerSignUp;
	LinearLayout layout_buyerSignUp;
	Button btn_submit;

	/**
	 * Shared by executeSellerAndBuyerSignUp and IsPhoneExitAPI, and dismissed by the skills task
	 * too. Each onPostExecute dismisses it and sets it to null, so the next onPreExecute builds a
	 * new dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Prefix for the live profile-address preview. The username watcher puts it in front of
	 * whatever is typed.
	 */
	String userNameUrl = "http://www.market-site.example/";
	/**
	 * Holds the Base64 text of the PNG-encoded profile picture. It is rebuilt on every seller
	 * request and set to an empty string when no path is stored.
	 */
	String img_base;

	// Widget for Seller SignUp
	CircularImageView imgView_sellerSignUpprofilePic;
	EditText et_sellerSignUpFirstName, et_sellerSignUpLastName, et_sellerSignUpEmail, et_sellerSignUpPassword,
	    et_sellerSignUpConfirmPassword, et_sellerSignUpUserDesignation, et_sellerSignUpUserPhoneNum,
	    et_sellerSignUpUserBio, et_sellerSignUpUserName;
	MultiAutoCompleteTextView et_sellerSignUpUserSkill;
	AutoCompleteTextView et_sellerSignUpUserLocation;
	TextView txt_sellerSignUpUserName;
	/**
	 * Built in showSellerSignUpScreen with camera and gallery entries, and shown when the profile
	 * picture is tapped. It exists only in seller mode.
	 */
	BottomSheet sheet;

	// Widget for Buyer SignUp
	EditText et_buyerSignUpFirstName, et_buyerSignUpLastName, et_buyerSignUpEmail, et_buyerSignUpPassword,
	    et_buyerSignUpConfirmPassword, et_buyerSignUpPhone;
	AutoCompleteTextView et_buyerSignUpLocation;

	/**
	 * Order matters here: the layout is set before any findViewById, and the role is read before
	 * the skill list is loaded. setSkillsResult and getSkillsResult write into the seller skill
	 * field, which showSellerSignUpScreen looks up first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupscreen_activity);

		// Resize the layout when the soft keyboard is shown
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// All of setup sits in one try, so an exception at any step prints a stack trace and skips
		// everything after it.
		try {
			// The Up arrow enabled here is handled by the android.R.id.home case in
			// onOptionsItemSelected, which finishes the activity.
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			layout_sellerSignUp = (LinearLayout) findViewById(R.id.layout_sellerSignUp);
			layout_buyerSignUp = (LinearLayout) findViewById(R.id.layout_buyerSignUp);
			btn_submit = (Button) findViewById(R.id.btn_submit);

			// get boolean value of isSeller
			IsSeller = getIntent().getExtras().getBoolean("IsSeller");

			// Show Seller or Buyer SignUp Screen based on IsSeller boolean
			// value
			if (IsSeller) {
				getSupportActionBar().setTitle("Signup As a Seller");
				showSellerSignUpScreen();
			} else {
				getSupportActionBar().setTitle("Signup As a Buyer");
				showBuyerSignUpScreen();
			}

			// execute a request for Getting a Skill List
			if (AppController_TallaLio.skillsList.size() > 0) {
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity",
				    "called..AppController_TallaLio.skillsList.." + AppController_TallaLio.skillsList);
				setSkillsResult();
			} else {
				// Both a null cached object and a lookup failure fall back to the web request.
				// Without a network, neither branch sends anything and the skill field keeps no
				// suggestions.
				AppController_TallaLio.getCacheManager().getAsync("skills", CacheClass.class,
				    AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {

					    public void onSuccess(CacheClass myObject) {
						    try {
							    if (myObject != null) {
								    // use the cached skill list
								    getSkillsResult(myObject.getSaveString().toString());
							    } else {
								    if (AppUtills.isNetworkAvailable(SignUpScreen_Activity.this)) {
									    if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onCreate executeskillsRequest() called");
									    executeskillsRequest();
								    }
							    }
						    } catch (Exception e) {
							    e.printStackTrace();
						    }
					    }

					    public void onFailure(Exception e) {
						    try {
							    if (AppUtills.isNetworkAvailable(SignUpScreen_Activity.this)) {
								    if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onCreate executeskillsRequest called ");
								    executeskillsRequest();
							    }
						    } catch (Exception e2) {
							    e2.printStackTrace();
						    }
					    }
				    });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to call webservice for get skill list
	 */
	private void executeskillsRequest() {
		try {
			// Asks the service for the skill list using only a method name. A successful answer is
			// cached and parsed. Any other answer is only logged.
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					// If callWebService throws, result stays empty. new JSONObject("") in
					// onPostExecute then throws and is caught, so a failed fetch only leaves the
					// suggestions empty.
					String result = "";
					try {
						result = AppUtills.callWebService(AppUtills.ParseData2Send("SelectAllSkill", "SignUpScreen_Activity"),
						    getResources().getString(R.string.Api_Url), "SignUpScreen_Activity");
					} catch (Exception e) {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeskillsRequest response get Exception!!");
					}
					return result;
				}

				protected void onPostExecute(String resultData) {
					try {
						// This task never shows the dialog itself. It only closes one that another
						// task left showing, and clears the field so that task's own dismiss step
						// finds null.
						if ((progressDialog != null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// parsing a JSON response
						JSONObject jObj = new JSONObject(resultData);

						// checking a response failed or success
						if (jObj.getString("status").equalsIgnoreCase("success")) {
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeskillsRequest executed...Successfully...");
							// The raw response is cached under "skills" before parsing. A later
							// screen whose static list is empty can then read it through getAsync
							// without calling the service.
							AppUtills.putInCache("skills", resultData, AppController_TallaLio.getCacheManager());
							getSkillsResult(resultData);
						} else {
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeskillsRequest response get Failed!!");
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
	 * Method to parse a JSON Response for get skill list, and update Skill
	 * AutoCompleteTextView
	 * 
	 * @param result
	 */
	private void getSkillsResult(String result) {
		try {
			// Expects an object whose "data" array holds items with a "Skill" string. For example,
			// data [{"Skill":"Plumbing"},{"Skill":"Painting"}] gives both the static list and the
			// adapter the entries Plumbing then Painting.
			JSONObject jObj = new JSONObject(result);
			JSONArray data_array = jObj.getJSONArray("data");
			ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			// Clearing first makes the static list mirror only this response, so calling this
			// again does not duplicate entries. If an item fails to parse, the list keeps the
			// items added before it and the adapter is not set.
			AppController_TallaLio.skillsList.clear();
			for (int i = 0; i < data_array.length(); i++) {
				JSONObject data_value = data_array.getJSONObject(i);
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "Skill Result======  " + data_value.getString("Skill"));

				// Adding a retrieve skill in skill ArrayList
				AppController_TallaLio.skillsList.add(data_value.getString("Skill").toString());
				// assigning retrieve skill in the adapter
				autoAdapter.add(data_value.getString("Skill"));
			}
			autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// et_sellerSignUpUserSkill is assigned in showSellerSignUpScreen, which must have run
			// before this call.
			et_sellerSignUpUserSkill.setAdapter(autoAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update a Skill List to Skill AutoCompleteTextView
	 */
	private void setSkillsResult() {
		try {
			// Copies the static list into a new adapter without any parsing. It is used when an
			// earlier screen already loaded the skills in this process.
			ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			for (int i = 0; i < AppController_TallaLio.skillsList.size(); i++) {
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "Skill Result======  " + AppController_TallaLio.skillsList.get(i));
				autoAdapter.add(AppController_TallaLio.skillsList.get(i));
			}
			autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			et_sellerSignUpUserSkill.setAdapter(autoAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to Show a SellerSignUpScreen, first Initialize widget and
	 * dislpaying input values.
	 */
	private void showSellerSignUpScreen() {
		try {
			layout_sellerSignUp.setVisibility(View.VISIBLE);
			layout_buyerSignUp.setVisibility(View.GONE);

			imgView_sellerSignUpprofilePic = (CircularImageView) findViewById(R.id.imgView_sellerSignUpprofilePic);
			et_sellerSignUpFirstName = (EditText) findViewById(R.id.et_sellerSignUpFirstName);
			et_sellerSignUpLastName = (EditText) findViewById(R.id.et_sellerSignUpLastName);
			et_sellerSignUpEmail = (EditText) findViewById(R.id.et_sellerSignUpEmail);
			et_sellerSignUpPassword = (EditText) findViewById(R.id.et_sellerSignUpPassword);
			et_sellerSignUpConfirmPassword = (EditText) findViewById(R.id.et_sellerSignUpConfirmPassword);

			txt_sellerSignUpUserName = (TextView) findViewById(R.id.txt_sellerSignUpUserName);
			et_sellerSignUpUserName = (EditText) findViewById(R.id.et_sellerSignUpUserName);
			et_sellerSignUpUserSkill = (MultiAutoCompleteTextView) findViewById(R.id.et_sellerSignUpUserSkill);
			// The comma tokenizer completes each comma-separated skill on its own. With threshold
			// 1, typing "Plumbing, P" offers suggestions for "P" only.
			et_sellerSignUpUserSkill.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			et_sellerSignUpUserSkill.setThreshold(1);

			et_sellerSignUpUserDesignation = (EditText) findViewById(R.id.et_sellerSignUpUserDesignation);
			et_sellerSignUpUserPhoneNum = (EditText) findViewById(R.id.et_sellerSignUpUserPhoneNum);
			et_sellerSignUpUserBio = (EditText) findViewById(R.id.et_sellerSignUpUserBio);
			et_sellerSignUpUserLocation = (AutoCompleteTextView) findViewById(R.id.et_sellerSignUpUserLocation);

			// Mirrors the username into the preview line on each change. Typing "abc" shows
			// userNameUrl followed by abc, and clearing the field shows the placeholder word
			// username instead.
			et_sellerSignUpUserName.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if (s.length() == 0) {
							txt_sellerSignUpUserName.setText(userNameUrl + "username");
						} else {
							txt_sellerSignUpUserName.setText(userNameUrl + s.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {}
			});
			// set a Current Location on Location AutoCompleteTextView
			setLocationOnAutoCompleteLocationView(et_sellerSignUpUserLocation);

			// ################## BottomSheet ############################
			sheet = new BottomSheet.Builder(this).sheet(R.menu.bottom_sheet_list).listener(
			    new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    try {
						    switch (which) {
							    case R.id.camera:
								    if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "camera clicked  ");
								    // User chose the "camera"
								    // method to handle
								    // the camera ...
								    // camera intent
								    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								    // An empty media store row is created before launch, and the
								    // camera is told to write into it. Its URI is kept so
								    // onActivityResult can use it when the camera returns no data
								    // URI.
								    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
								    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
								    startActivityForResult(cameraIntent, CAMERA_REQUEST);
								    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								    // The sheet is dismissed only after the next activity is
								    // started. An exception before this point leaves the sheet
								    // open.
								    sheet.dismiss();
								    break;

							    case R.id.gallery:
								    if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "gallery clicked  ");
								    // User chose the "gallery"
								    // method to handle
								    // the gallery ...
								    // get result from gallery
								    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
								        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								    startActivityForResult(galleryIntent, RESULT_GALLERY);
								    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								    sheet.dismiss();
								    break;

							    default:
								    break;
						    }

					    } catch (Exception e) {
						    e.printStackTrace();
					    }
				    }
			    }).grid().build();
			// ################## BottomSheet ############################

			// Set a listener on profilepic ImageView for open picker for
			// change a profile pic
			imgView_sellerSignUpprofilePic.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						// imgview click then open the bottom sheet
						sheet.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Checks the seller fields in screen order and stops at the first failure, putting an
			// error on that field and focusing it. Empty or blank fields are also cleared, while
			// format failures for email and phone keep the typed text.
			btn_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					try {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "showSellerSignUpScreen btn_submit called.....");

						if (et_sellerSignUpFirstName.getText().toString().trim().isEmpty()) {
							et_sellerSignUpFirstName.setError("Enter a FirstName");
							et_sellerSignUpFirstName.setText("");
							et_sellerSignUpFirstName.requestFocus();
						} else {
							if (et_sellerSignUpLastName.getText().toString().trim().isEmpty()) {
								et_sellerSignUpLastName.setError("Enter a LastName");
								et_sellerSignUpLastName.setText("");
								et_sellerSignUpLastName.requestFocus();
							} else {
								if (et_sellerSignUpEmail.getText().toString().trim().isEmpty()) {
									et_sellerSignUpEmail.setError("Enter a Email");
									et_sellerSignUpEmail.setText("");
									et_sellerSignUpEmail.requestFocus();
								} else {
									// This check runs on the untrimmed text, and String.matches
									// needs the pattern to cover the whole string, unlike the
									// trimmed empty check above.
									if (!et_sellerSignUpEmail.getText().toString().matches(AppUtills.mEmaiPattern)) {
										et_sellerSignUpEmail.setError("Enter a correct Email");
										et_sellerSignUpEmail.requestFocus();
									} else {
										if (et_sellerSignUpPassword.getText().toString().trim().isEmpty()) {
											et_sellerSignUpPassword.setError("Enter a Password");
											et_sellerSignUpPassword.setText("");
											et_sellerSignUpPassword.requestFocus();
										} else {
											if (et_sellerSignUpConfirmPassword.getText().toString().trim().isEmpty()) {
												et_sellerSignUpConfirmPassword.setError("Enter a Confirm Password");
												et_sellerSignUpConfirmPassword.setText("");
												et_sellerSignUpConfirmPassword.requestFocus();
											} else {
												// Both password texts are compared exactly and
												// untrimmed. A mismatch clears only the confirmation
												// field and leaves the first password in place.
												if (!et_sellerSignUpConfirmPassword.getText().toString().equals(et_sellerSignUpPassword.getText().toString())) {
													et_sellerSignUpConfirmPassword.setError("Enter a correct Password.");
													et_sellerSignUpConfirmPassword.setText("");
													et_sellerSignUpConfirmPassword.requestFocus();
												} else {
													if (et_sellerSignUpUserName.getText().toString().trim().isEmpty()) {
														et_sellerSignUpUserName.setError("Enter a Username.");
														et_sellerSignUpUserName.setText("");
														et_sellerSignUpUserName.requestFocus();
													} else {
														if (et_sellerSignUpUserSkill.getText().toString().trim().isEmpty()) {
															et_sellerSignUpUserSkill.setError("Enter a Skills");
															et_sellerSignUpUserSkill.setText("");
															et_sellerSignUpUserSkill.requestFocus();
														} else {
															if (et_sellerSignUpUserDesignation.getText().toString().trim().isEmpty()) {
																et_sellerSignUpUserDesignation.setError("Enter a Designation");
																et_sellerSignUpUserDesignation.setText("");
																et_sellerSignUpUserDesignation.requestFocus();
															} else {
																if (et_sellerSignUpUserPhoneNum.getText().toString().trim().isEmpty()) {
																	et_sellerSignUpUserPhoneNum.setError("Enter a Phone Number");
																	et_sellerSignUpUserPhoneNum.setText("");
																	et_sellerSignUpUserPhoneNum.requestFocus();
																} else {
																	// isDigitsOnly rejects any non-digit, so "+9198" or
																	// "98 76" fail here before validateNumber applies
																	// its own check.
																	if (!(TextUtils.isDigitsOnly(et_sellerSignUpUserPhoneNum.getText().toString().trim()))) {
																		et_sellerSignUpUserPhoneNum.setError("Enter correct Phone Number");
																		et_sellerSignUpUserPhoneNum.requestFocus();
																	} else {
																		if (!AppUtills.validateNumber(et_sellerSignUpUserPhoneNum.getText().toString().trim(),
																		    SignUpScreen_Activity.this, "SignUpScreen_Activity")) {
																			et_sellerSignUpUserPhoneNum.setError("Enter correct Phone Number");
																			et_sellerSignUpUserPhoneNum.requestFocus();
																		} else {
																			if (et_sellerSignUpUserBio.getText().toString().trim().isEmpty()) {
																				et_sellerSignUpUserBio.setError("Enter a Bio.");
																				et_sellerSignUpUserBio.setText("");
																				et_sellerSignUpUserBio.requestFocus();
																			} else {
																				if (et_sellerSignUpUserLocation.getText().toString().trim().isEmpty()) {
																					et_sellerSignUpUserLocation.setError("Enter a location.");
																					et_sellerSignUpUserLocation.setText("");
																					et_sellerSignUpUserLocation.requestFocus();
																				} else {

																					// The request is posted to run 500 ms later on this
																					// thread's looper. The fields are read when the
																					// request task runs, not at the moment of the click.
																					if (AppUtills.isNetworkAvailable(SignUpScreen_Activity.this)) {
																						new Handler().postDelayed(new Runnable() {
																							public void run() {
																								if (AppUtills.showLogs) Log.v("SignUpScreen_Activity",
																								    "executeSellerAndBuyerSignUp called..");
																								executeSellerAndBuyerSignUp();
																							}
																						}, 500);
																					} else {
																						// With no network, only this alert is shown and
																						// nothing is sent.
																						AppUtills.alertDialog(SignUpScreen_Activity.this,
																						    getResources().getString((R.string.txt_networkAlert)));
																					}

																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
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
	 * Method to set a LocationOnAutoComplete then if user start to typing on
	 * Location auto AutoCompleteTextView, automatically suggestion display on
	 * dropdown menu , and user click on then save that place.
	 * 
	 * @param auto_et_location
	 */
	private void setLocationOnAutoCompleteLocationView(final AutoCompleteTextView auto_et_location) {
		try {
			// The field starts out not focusable in touch mode, so the first tap counts as a
			// click. The click listener below then enables touch focus, and later taps edit the
			// text.
			auto_et_location.setFocusableInTouchMode(false);
			auto_et_location.setFocusable(true);
			auto_et_location.setThreshold(1);
			auto_et_location.setText(AppController_TallaLio.full_address + "");

			// ##############Get Places from
			// GooglePlaceApi#################
			auto_et_location.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// Each change that leaves some text sends a Places request for the whole
						// text, so typing "Del" asks for "D", "De" and "Del". The prefill in this
						// method runs before the watcher is added, so it sends no request, and
						// clearing the field to length 0 sends none either.
						if (s.toString().length() > 0) {
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "if auto_et_location.addTextChangedListener...length.."
							    + s.toString().length());
							// An AsyncTask instance can run only once, so each text change needs a
							// new task.
							PlacesTask placesTask = new PlacesTask();
							placesTask.execute(s.toString());
						} else {
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "else auto_et_location.addTextChangedListener...length.."
							    + s.toString().length());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {}
			});

			// ####### save a selected place location ###########
			auto_et_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "auto_et_location.setOnItemClickListener selectedPlaceAddress.."
						    + parent.getItemAtPosition(position));
						// Only picking a suggestion passes its description on to AppUtills. Text
						// that is typed but not picked is not handed over here.
						AppUtills.saveLocationOnAutoCompleteItemClick(SignUpScreen_Activity.this, "SignUpScreen_Activity",
						    (String) parent.getItemAtPosition(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			auto_et_location.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						auto_et_location.setFocusable(true);
						auto_et_location.setFocusableInTouchMode(true);
						// Puts the cursor after the last character, so the prefilled address can
						// be extended or deleted from the end.
						auto_et_location.setSelection(auto_et_location.getText().toString().length());

						if (AppUtills.showLogs) Log.e("SignUpScreen_Activity",
						    "Length Of auto_et_location.getText.." + auto_et_location.getText().toString().length());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// getCompoundDrawables returns left, top, right and bottom, so index 2 is the
			// right-hand icon. For a view whose right edge is 1000 with a 60-wide icon, an
			// ACTION_UP at x 940 or more clears the text and consumes the touch. Any other touch
			// returns false so normal handling goes on.
			auto_et_location.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					final int DRAWABLE_RIGHT = 2;

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (auto_et_location.getRight() - auto_et_location.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
							// clear your text here
							auto_et_location.setText("");
							auto_et_location.setFocusable(true);
							auto_et_location.setFocusableInTouchMode(true);
							return true;
						}
					}
					return false;

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to Show a BuyerSignUpScreen, first Initialize widget and dislpaying
	 * input values.
	 */
	private void showBuyerSignUpScreen() {
		try {
			layout_sellerSignUp.setVisibility(View.GONE);
			layout_buyerSignUp.setVisibility(View.VISIBLE);

			// Initialize All Widget for BuyerSignUpScreen
			et_buyerSignUpFirstName = (EditText) findViewById(R.id.et_buyerSignUpFirstName);
			et_buyerSignUpLastName = (EditText) findViewById(R.id.et_buyerSignUpLastName);
			et_buyerSignUpEmail = (EditText) findViewById(R.id.et_buyerSignUpEmail);
			et_buyerSignUpPassword = (EditText) findViewById(R.id.et_buyerSignUpPassword);
			et_buyerSignUpConfirmPassword = (EditText) findViewById(R.id.et_buyerSignUpConfirmPassword);
			et_buyerSignUpPhone = (EditText) findViewById(R.id.et_buyerSignUpPhone);
			et_buyerSignUpLocation = (AutoCompleteTextView) findViewById(R.id.et_buyerSignUpLocation);

			// set a Current Location on Location AutoCompleteTextView
			setLocationOnAutoCompleteLocationView(et_buyerSignUpLocation);

			// Step 1 => Called on an editor action of the phone field
			et_buyerSignUpPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returns true for a key-up event and for the null event that soft keyboard
					// actions send. This consumes the action, so its default behaviour does not
					// run, and the only other effect is a log line.
					if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP)) || (event == null)) {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onEditorAction method called");
						return true;
					}
					return false;
				}
			});

			// Step 2 => Called when the focus of the phone field changes
			et_buyerSignUpPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onFocusChange method called");

				}
			});

			// set a listener for submit btn
			btn_submit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					try {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "showBuyerSignUpScreen btn_submit called.....");

						if (et_buyerSignUpFirstName.getText().toString().trim().isEmpty()) {
							et_buyerSignUpFirstName.setError("Enter a FirstName");
							et_buyerSignUpFirstName.setText("");
							et_buyerSignUpFirstName.requestFocus();
						} else {
							if (et_buyerSignUpLastName.getText().toString().trim().isEmpty()) {
								et_buyerSignUpLastName.setError("Enter a LastName");
								et_buyerSignUpLastName.setText("");
								et_buyerSignUpLastName.requestFocus();
							} else {
								if (et_buyerSignUpEmail.getText().toString().trim().isEmpty()) {
									et_buyerSignUpEmail.setError("Enter a Email");
									et_buyerSignUpEmail.setText("");
									et_buyerSignUpEmail.requestFocus();
								} else {
									if (!et_buyerSignUpEmail.getText().toString().matches(AppUtills.mEmaiPattern)) {
										et_buyerSignUpEmail.setError("Enter a correct Email");
										et_buyerSignUpEmail.requestFocus();
									} else {
										if (et_buyerSignUpPassword.getText().toString().trim().isEmpty()) {
											et_buyerSignUpPassword.setError("Enter a Password");
											et_buyerSignUpPassword.setText("");
											et_buyerSignUpPassword.requestFocus();
										} else {
											if (et_buyerSignUpConfirmPassword.getText().toString().trim().isEmpty()) {
												et_buyerSignUpConfirmPassword.setError("Enter a Confirm Password");
												et_buyerSignUpConfirmPassword.setText("");
												et_buyerSignUpConfirmPassword.requestFocus();
											} else {
												if (!et_buyerSignUpConfirmPassword.getText().toString().equals(et_buyerSignUpPassword.getText().toString())) {
													et_buyerSignUpConfirmPassword.setError("Enter a correct Password.");
													et_buyerSignUpConfirmPassword.setText("");
													et_buyerSignUpConfirmPassword.requestFocus();
												} else {
													if (et_buyerSignUpPhone.getText().toString().trim().isEmpty()) {
														et_buyerSignUpPhone.setError("Enter a Phone Number");
														et_buyerSignUpPhone.setText("");
														et_buyerSignUpPhone.requestFocus();

													} else {
														if (!(TextUtils.isDigitsOnly(et_buyerSignUpPhone.getText().toString().trim()))) {
															et_buyerSignUpPhone.setError("Enter correct Phone Number");
															et_buyerSignUpPhone.requestFocus();
														} else {
															if (!AppUtills.validateNumber(et_buyerSignUpPhone.getText().toString().trim(),
															    SignUpScreen_Activity.this, "SignUpScreen_Activity")) {
																et_buyerSignUpPhone.setError("Enter correct Phone Number");
																et_buyerSignUpPhone.requestFocus();
															} else {
																if (et_buyerSignUpLocation.getText().toString().trim().isEmpty()) {
																	et_buyerSignUpLocation.setError("Enter a Location");
																	et_buyerSignUpLocation.setText("");
																	et_buyerSignUpLocation.requestFocus();
																} else {
																	if (AppUtills.isNetworkAvailable(SignUpScreen_Activity.this)) {
																		new Handler().postDelayed(new Runnable() {
																			public void run() {
																				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity",
																				    "executeSellerAndBuyerSignUp called..");
																				executeSellerAndBuyerSignUp();
																			}
																		}, 500);
																	} else {
																		AppUtills.alertDialog(SignUpScreen_Activity.this,
																		    getResources().getString((R.string.txt_networkAlert)));
																	}

																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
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
	 * Method to call Webservice for create a account of Seller and Buyer.
	 */
	private void executeSellerAndBuyerSignUp() {
		try {
			new AsyncTask<Void, Void, String>() {

				// Reuses the existing dialog if it is not yet showing, or builds a new one after
				// an earlier task set the field to null.
				protected void onPreExecute() {
					try {
						if ((progressDialog != null)) {
							if (!(progressDialog.isShowing())) {
								progressDialog.show();
							}
						} else {
							progressDialog= ProgressDialogCustom_Layout.getCustomProgressDialog(SignUpScreen_Activity.this);
							if (!(progressDialog.isShowing())) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				protected String doInBackground(Void... params) {
					String result = "";
					try {
						JSONObject jobj = new JSONObject();
						// The empty object made above is always replaced by the builder chosen by
						// role.
						if (IsSeller) {
							jobj = getSellerSignUpRequest();
						} else {
							jobj = getBuyerSignUpRequest();
						}

						// The fields go to the service under the "UserRegistration" method. If the
						// call throws, result stays empty, and the JSON parse in onPostExecute
						// fails into the catch that shows the network alert.
						result = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "UserRegistration", "SignUpScreen_Activity"),
						    getResources().getString(R.string.Api_Url), "SignUpScreen_Activity");
					} catch (Exception e) {
						if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeSellerAndBuyerSignUp response get Exception!!");
					}
					return result;
				}

				protected void onPostExecute(String resultData) {
					try {
						// The dialog is closed before the response is parsed, so it goes away even
						// when the parse throws.
						if ((progressDialog != null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// parsing a JSON response
						JSONObject jObj = new JSONObject(resultData);

						// checking a response failed or success
						if (jObj.getString("status").equalsIgnoreCase("success")) {
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeSellerAndBuyerSignUp executed...Successfully...");

							if (IsSeller) {
								// The analytics event's action string depends on the role, and
								// both use the same label.
								AppController_TallaLio.getTracker().send(
								    new HitBuilders.EventBuilder().setCategory("TallaLio").setAction(
								    "SignUpAsSeller_and_login_via_email").setLabel("SignUpScreen").build());
							} else {
								AppController_TallaLio.getTracker().send(
								    new HitBuilders.EventBuilder().setCategory("TallaLio").setAction(
								        "SignUpAsBuyer_and_login_via_email").setLabel("SignUpScreen").build());
							}

							// if user register her/his account then set isLogin
							// true
							AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();

							// set user's info in sharedpreference
							AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId",
							    jObj.getJSONObject("data").getString("UserId").toString()).putString("SeoUserName",
							    jObj.getJSONObject("data").getString("SeoUserName").toString()).putString("FirstName",
							    jObj.getJSONObject("data").getString("FirstName").toString()).putString("LastName",
							    jObj.getJSONObject("data").getString("LastName").toString()).putString("ProfileImage",
							    jObj.getJSONObject("data").getString("ProfileImage").toString()).putString("CoverImage",
							    jObj.getJSONObject("data").getString("CoverImage").toString()).putString("Email",
							    jObj.getJSONObject("data").getString("Email").toString()).putString("user_lat",
							    jObj.getJSONObject("data").getString("Latitude").toString()).putString("user_long",
							    jObj.getJSONObject("data").getString("Longitude").toString()).putString("PhoneNo",
							    jObj.getJSONObject("data").getString("PhoneNo").toString()).putString("IsSeller",
							    jObj.getJSONObject("data").getString("IsSeller").toString()).putString("ProvideCount",
							    jObj.getJSONObject("data").getString("ProvideCount").toString()).commit();

							// show dialog when the registration request
							// succeeds
							final Dialog dialog = AppUtills.createDialog(SignUpScreen_Activity.this, true);
							// The dialog cannot be cancelled, so its OK button is the only way to
							// leave it.
							dialog.setCancelable(false);
							TextView dialog4all_txt = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
							// The server message is rendered as HTML, so tags in it are formatted
							// rather than shown as text.
							dialog4all_txt.setText(Html.fromHtml(jObj.getString("message").toString()));
							dialog4all_txt.setTextColor(getResources().getColor(R.color.black));
							TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
							txt_submit.setText(getResources().getString(R.string.txt_ok));
							txt_submit.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									dialog.dismiss();
									finish();
									Intent intent = new Intent(SignUpScreen_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
									// CLEAR_TASK together with NEW_TASK replaces the whole task
									// with the home screen, so Back cannot return to this form or
									// to the screens before it.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
									    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							});
							dialog.show();
						} else {
							// if Error then show alerdialog with
							// message
							if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeSellerAndBuyerSignUp response get Failed!!");
							// A non-success status shows the server's own message.
							AppUtills.alertDialog(SignUpScreen_Activity.this, jObj.getString("message").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse or key failure, including the empty result from a failed call,
						// shows the generic network alert instead.
						AppUtills.alertDialog(SignUpScreen_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to prepare a parameter for call SellerSignUpScreen Api.
	 * 
	 * @return jobj, JSONObject reuqest.
	 */
	private JSONObject getSellerSignUpRequest() {
		JSONObject jobj = new JSONObject();
		try {

			// encode the selected image as Base64 to send it to the server
			if (!selectedImagePath.isEmpty()) {

				// The stored file is decoded in full and re-encoded as PNG. PNG ignores the
				// quality argument of 100. Base64.DEFAULT wraps its output into lines.
				File imageFile = new File(selectedImagePath);
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img_base = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "Base64.encodeToString img_base....." + img_base);

			} else {
				img_base = "";
			}

			jobj.put("FirstName", et_sellerSignUpFirstName.getText().toString());
			jobj.put("LastName", et_sellerSignUpLastName.getText().toString());
			jobj.put("Password", et_sellerSignUpPassword.getText().toString());
			jobj.put("SeoUserName", et_sellerSignUpUserName.getText().toString());
			jobj.put("Email", et_sellerSignUpEmail.getText().toString());
			jobj.put("IPAddress", AppUtills.getIPAddress(this, "SignUpScreen_Activity"));
			jobj.put("PhoneNo", et_sellerSignUpUserPhoneNum.getText().toString());
			jobj.put("Designation", et_sellerSignUpUserDesignation.getText().toString());
			jobj.put("ProfilePic", img_base);
			jobj.put("Skills", et_sellerSignUpUserSkill.getText().toString());
			jobj.put("Bio", et_sellerSignUpUserBio.getText().toString());
			// Coordinates and address fields come from the shared AppController_TallaLio values,
			// not from the text in the location field. Typing an address without picking a
			// suggestion sends whatever those values already hold.
			jobj.put("Latitude", AppController_TallaLio.latitute);
			jobj.put("Longitude", AppController_TallaLio.longitude);
			jobj.put("Address", AppController_TallaLio.full_address);
			jobj.put("City", AppController_TallaLio.city);
			jobj.put("State", AppController_TallaLio.state);
			jobj.put("Country", AppController_TallaLio.country);
			jobj.put("IsSeller", IsSeller);
			jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When an exception is caught, the object is returned holding only the keys put before the
		// failure.
		return jobj;
	}

	/**
	 * Method to prepare a parameter for call BuyerSignUpScreen Api.
	 * 
	 * @return JSONObject object
	 */
	private JSONObject getBuyerSignUpRequest() {
		// Sends the same keys as the seller request, with the seller-only ones set to empty
		// strings. The service therefore receives one shape for both roles, and IsSeller tells
		// them apart.
		JSONObject jobj = new JSONObject();
		try {

			jobj.put("FirstName", et_buyerSignUpFirstName.getText().toString());
			jobj.put("LastName", et_buyerSignUpLastName.getText().toString());
			jobj.put("Email", et_buyerSignUpEmail.getText().toString());
			jobj.put("Password", et_buyerSignUpPassword.getText().toString());
			jobj.put("SeoUserName", "");
			jobj.put("IPAddress", AppUtills.getIPAddress(this, "SignUpScreen_Activity"));
			jobj.put("PhoneNo", et_buyerSignUpPhone.getText().toString());
			jobj.put("Designation", "");
			jobj.put("ProfilePic", "");
			jobj.put("Skills", "");
			jobj.put("Bio", "");
			jobj.put("Latitude", AppController_TallaLio.latitute);
			jobj.put("Longitude", AppController_TallaLio.longitude);
			jobj.put("Address", AppController_TallaLio.full_address);
			jobj.put("City", AppController_TallaLio.city);
			jobj.put("State", AppController_TallaLio.state);
			jobj.put("Country", AppController_TallaLio.country);
			jobj.put("IsSeller", IsSeller);
			jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Asks the service whether the current role's phone number is already taken. When the number
	 * is taken, the server message is set as an error on that phone field. It reuses the shared
	 * progressDialog in the same way as the sign-up task.
	 */
	public class IsPhoneExitAPI extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			try {
				if ((progressDialog != null)) {
					if (!(progressDialog.isShowing())) {
						progressDialog.show();
					}
				} else {
					progressDialog= ProgressDialogCustom_Layout.getCustomProgressDialog(SignUpScreen_Activity.this);
					if (!(progressDialog.isShowing())) {
						progressDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected String doInBackground(Void... params) {
			String result = "";
			try {
				String phone_no = "";

				if (IsSeller) {
					if (!et_sellerSignUpUserPhoneNum.getText().toString().trim().isEmpty()) {
						phone_no = et_sellerSignUpUserPhoneNum.getText().toString().trim();
					}
				} else {
					if (!et_buyerSignUpPhone.getText().toString().trim().isEmpty()) {
						phone_no = et_buyerSignUpPhone.getText().toString().trim();
					}
				}

				JSONObject object = new JSONObject();
				// With an empty phone field, no request is sent and result stays empty.
				if (!(phone_no.equals(""))) {
					object.put("PhoneNo", phone_no);
					result = AppUtills.callWebService(AppUtills.ParseData2Send(object, "CheckPhoneNoAvailability", "SignUpScreen_Activity"),
					    getResources().getString(R.string.Api_Url), "SignUpScreen_Activity");
				}
			} catch (Exception e) {
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "executeSellerAndBuyerSignUp response get Exception!!");
			}
			return result;
		}

		/**
		 * An empty or invalid result makes the JSON parse throw, and the empty catch swallows it.
		 * Nothing is shown and the dialog is already closed.
		 */
		protected void onPostExecute(String result) {
			try {
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// parsing a JSON response
				JSONObject jObj = new JSONObject(result);

				// checking a response failed or success
				if (jObj.getString("status").equalsIgnoreCase("success")) {

					if (!(jObj.getJSONObject("data").getString("user_id").equals("00000000-0000-0000-0000-000000000000"))) {

						if (IsSeller) {
							et_sellerSignUpUserPhoneNum.setError(jObj.getString("message"));
						} else {
							et_buyerSignUpPhone.setError(jObj.getString("message"));
						}
					}
				}

				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "result is  " + result);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Method to get a image from gallery after getting bottom sheet effect.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result other than RESULT_OK, such as a cancel, is ignored.
			if (resultCode == Activity.RESULT_OK) {
				// if user click on Cancel then returns 0
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onActivityResult called...");
				// RESULT_GALLERY
				if ((requestCode == RESULT_GALLERY)) {
					if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onActivityResult RESULT_GALLERY called...");
					Uri selectedImageUri = data.getData();
					Intent share = new Intent();
					// The picked image is offered to any activity that handles ACTION_EDIT,
					// labelled image/jpg. If none resolves, the image is loaded straight into the
					// profile picture.
					share.setDataAndType(selectedImageUri, "image/jpg");
					share.setAction(Intent.ACTION_EDIT);
					if (share.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(share, REQUEST_PHOTOEDIT);
					} else {
						pickImageFromGallery(selectedImageUri);
					}
				} else if (requestCode == REQUEST_PHOTOEDIT) {
					if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onActivityResult REQUEST_PHOTOEDIT called...");
					Uri selectedImageUri = data.getData();
					// The edit activity's result must carry a data URI, which is resolved to a
					// file path like a gallery pick.
					pickImageFromGallery(selectedImageUri);
				} else if (requestCode == CAMERA_REQUEST) {
					if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "onActivityResult CAMERA_REQUEST called...");
					// A camera that wrote to EXTRA_OUTPUT may hand back no URI
					Uri selectedImageUri = (data != null && data.getData() != null) ? data.getData() : cameraImageUri;
					Intent share = new Intent();
					share.setDataAndType(selectedImageUri, "image/jpg");
					share.setAction(Intent.ACTION_EDIT);
					if (share.resolveActivity(getPackageManager()) != null) startActivityForResult(share, REQUEST_PHOTOEDIT);
					else pickImageFromGallery(selectedImageUri);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to load the picked image into the profile pic view, rotated by its
	 * EXIF orientation
	 * 
	 * @param selectedImageUri
	 */
	@SuppressWarnings("deprecation")
	public void pickImageFromGallery(Uri selectedImageUri) {
		try {
			Matrix matrix = new Matrix();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// The path is stored before decoding, so the sign-up request still uses it even if
			// showing the image below fails.
			selectedImagePath = cursor.getString(columnIndex);
			cursor.close();
			File imageFile = new File(selectedImagePath.toString());
			// An EXIF read failure is caught on its own, which leaves the matrix unrotated while
			// the image is still displayed.
			try {
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
					default:
						matrix.postRotate(0);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Bitmap user_image = BitmapFactory.decodeFile(selectedImagePath);

			Bitmap scaledBitmap1 = Bitmap.createBitmap(user_image, 0, 0, user_image.getWidth(), user_image.getHeight(), matrix,
			    true);
			imgView_sellerSignUpprofilePic.setImageBitmap(scaledBitmap1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Asks for the fade animation when the activity is destroyed, matching the transitions
			// used elsewhere in this activity.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow closes this screen with the fade transition. The call then goes on to
			// the superclass.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A class to parse a JSON Response of Google Place in an Google Place Request.
	 */
	private class PlaceParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		JSONObject jObject;

		// Invoked by execute() method of this object
		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {
			// Stays null if the JSON or the parser throws. onPostExecute then fails on size() and
			// leaves the field's previous adapter in place.
			List<HashMap<String, String>> places_list = null;
			GooglePlaceApi_JsonParser placeJsonParser = new GooglePlaceApi_JsonParser();
			try {
				jObject = new JSONObject(jsonData[0]);
				/** Getting the parsed data as a List construct */
				places_list = placeJsonParser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return places_list;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(List<HashMap<String, String>> placesresult_list) {

			try {
				ArrayList<String> resultAddress_List = new ArrayList<String>();
				ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(SignUpScreen_Activity.this,
				    android.R.layout.simple_list_item_1);
				for (int i = 0; i < placesresult_list.size(); i++) {
					// Only the "description" value of each parsed place becomes a suggestion line.
					resultAddress_List.add(placesresult_list.get(i).get("description"));
					autoAdapter.add(placesresult_list.get(i).get("description"));
				}

				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "PlaceParserTask onPostExecute resultAddress_List.size"
				    + resultAddress_List.size() + " placesresult_list.size" + placesresult_list.size());
				autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The new adapter replaces the role's earlier suggestions rather than adding to
				// them.
				if (IsSeller) {
					et_sellerSignUpUserLocation.setAdapter(autoAdapter);
				} else {
					et_buyerSignUpLocation.setAdapter(autoAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// Fetches all places from GooglePlaces AutoComplete Web Service
	private class PlacesTask extends AsyncTask<String, Void, String> {

		// Invoked by execute() method of this object
		@Override
		protected String doInBackground(String... place) {
			String resultData = "";
			try {
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "PlacesTask doInBackground..");
				String key = "key=" + getResources().getString(R.string.google_placetask_Id);
				// The typed text is URL-encoded as UTF-8, so "New Delhi" becomes input=New+Delhi.
				// The parameters are joined with & after the service URL resource and "json?".
				String input = "input=" + URLEncoder.encode(place[0], "utf-8");
				String types = "types=geocode";
				String sensor = "sensor=false";
				String parameters = input + "&" + types + "&" + sensor + "&" + key;
				String output = "json";
				// Building the url to the google places api
				String url = getResources().getString(R.string.Places_Url) + output + "?" + parameters;
				// The key parameter is masked before the URL is logged.
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "PlacesTask doInBackground..url.." + url.replace(key, "key=<hidden>"));
				resultData = AppUtills.getStringFromUrl(url);
				if (AppUtills.showLogs) Log.v("SignUpScreen_Activity", "PlacesTask doInBackground..resultData=.." + resultData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(String resultData) {
			super.onPostExecute(resultData);

			try {
				JSONObject jsonObj = new JSONObject(resultData.toString());
				// throws when the response carries no status
				jsonObj.getString("status");
				PlaceParserTask placeParserTask = new PlaceParserTask();
				placeParserTask.execute(resultData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
