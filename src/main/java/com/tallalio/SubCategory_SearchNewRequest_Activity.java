/*
 * Shows the child categories of one parent category chosen on an earlier screen, and starts a new
 * request from whichever child the user taps. onCreate reads the parent index from the intent and
 * sets the title, then getSubCategoryList tries the cached "BindChildCategoryList" response and
 * falls back to executeCategoryChildList, which fetches it, caches it and passes it to
 * getCategoryChildListResult. That method fills the shared AppController_TallaLio.subCategoryList
 * with the children of the selected parent, then binds the adapter or shows the no-items view. A
 * tap calls submitNewRequestPostFirst, which posts a draft request and routes to a question screen
 * or a create screen. Every step shares the single progressDialog field, and each finishing path
 * dismisses it and sets it to null.
 */
package com.tallalio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalio.adapter.SubCategory_SearchNewRequest_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.tallalio.utill.objectcache.GetCallback;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategory_SearchNewRequest_Activity extends ActionBarActivity{
	
	ListView listView_subCategory;
	LinearLayout layout_listView_subCategory;
	/**
	 * Holds the parent index as text. It is parsed with Integer.parseInt each time it indexes
	 * categoryList, both when filtering and when building the request.
	 */
	String selectedParentposition="";
	/**
	 * One dialog is shared by the cache path, both AsyncTasks and the layout switchers. After a
	 * dismiss the field is set to null, so the next step that needs a dialog builds a new one
	 * through ProgressDialogCustom_Layout.
	 */
	ProgressDialog progressDialog;
	LinearLayout noInternet_Layout,noItems_Layout;
	/**
	 * This error sub-view sits inside the no-items layout. showNoItemsLayout fills its image and
	 * title.
	 */
	View noItems_error_view_layout;
	SwipeRefreshLayout swipeView;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcategory_searchnewrequest_activity);
		try {
			if(AppUtills.showLogs)
				Log.v("SubCategory_SearchNewRequest_Activity","called");
			
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			listView_subCategory=(ListView)findViewById(R.id.listView_subCategory);
			noInternet_Layout=(LinearLayout)findViewById(R.id.noInternet_Layout);
			noItems_Layout=(LinearLayout)findViewById(R.id.noItems_Layout);
			layout_listView_subCategory=(LinearLayout)findViewById(R.id.layout_listView_subCategory);
			noItems_error_view_layout=findViewById(R.id.error_view_layout);
			swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
			// All four scheme colours and the background are transparent, so a pull starts a
			// reload without a visible spinner. The progress dialog gives the only feedback.
			swipeView.setColorSchemeColors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
			swipeView.setProgressBackgroundColor(R.color.color_transparent);
			
			Bundle b=getIntent().getExtras();
			// The extra is a string index into AppController_TallaLio.categoryList. It sets both
			// the title and the parent used for filtering.
			if(b.getString("gridView_Category_position")!=null){
				// Only the list itself is made visible here. Its container stays as the layout
				// defines it until getCategoryChildListResult shows it.
				noInternet_Layout.setVisibility(View.GONE);
				listView_subCategory.setVisibility(View.VISIBLE);
				selectedParentposition=b.getString("gridView_Category_position");
				if(AppUtills.showLogs)
					Log.v("SubCategory_SearchNewRequest_Activity","selectedParentposition..."+selectedParentposition);
				// A non-numeric extra makes parseInt throw NumberFormatException. The outer catch
				// takes it, and every later step of onCreate is skipped.
				getSupportActionBar().setTitle(AppController_TallaLio.categoryList.get(Integer.parseInt(b.getString("gridView_Category_position"))).get("CategoryName"));
			}else{
				// With no extra, the view depends on connectivity: the no-items view when online,
				// the no-internet view when offline.
				if(AppUtills.isNetworkAvailable(this)){
					showNoItemsLayout();
				}else{
					showNoInternetLayout();
				}
			}
			getSubCategoryList();
			listView_subCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
					try{
						// The Handler is created on the UI thread, so run() executes there 500 ms
						// later. Starting the AsyncTask and showing the alert dialog both happen
						// on that thread. position is final so the Runnable can capture it. It
						// indexes subCategoryList, which the adapter was built from.
						Handler h1=new Handler();
						h1.postDelayed(new Runnable() 
						{
							@Override
							public void run() {
								if(AppUtills.showLogs)
									Log.v("SubCategory_SearchNewRequest_Activity","listView_subCategory.setOnItemClickListener called");
								// Connectivity is checked again when the delayed task runs. The
								// tracker event is sent only when a request is actually started.
								if(AppUtills.isNetworkAvailable(SubCategory_SearchNewRequest_Activity.this)){
									submitNewRequestPostFirst(position);
									AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder("TallaLio", "click_sub_category_item")
										.setLabel("SubCategory_SearchNewRequestScreen").build());
								}else{
									AppUtills.alertDialog(SubCategory_SearchNewRequest_Activity.this,getResources().getString(R.string.txt_networkAlert));
								}
							}
						}, 500);	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
			{
				@Override
				public void onRefresh() {
					try {
						// The indicator is cleared at once. The reload goes through the cache
						// first, so a pull reuses cached data whenever a cache entry exists and
						// reaches the network only when none does.
						swipeView.setRefreshing(false);
						getSubCategoryList();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the dialog, hides the list, its container and the no-items view, then shows the
	 * no-internet view. It is reached on a cache miss while offline, on a fetch whose status is
	 * not "success", and on any exception while handling the fetch result.
	 */
	private void showNoInternetLayout() {
		try{
			if ( progressDialog !=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
				progressDialog=null;
			}
			
			listView_subCategory.setVisibility(View.GONE);
			layout_listView_subCategory.setVisibility(View.GONE);
			noItems_Layout.setVisibility(View.GONE);
			noInternet_Layout.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Cache first. A non-null cached object is parsed at once. A null object and onFailure take
	 * the same route: a network fetch when online, otherwise the no-internet view.
	 */
	private void getSubCategoryList() {
		try{
			 AppController_TallaLio.getCacheManager().getAsync("BindChildCategoryList", CacheClass.class,AppController_TallaLio.getObjectType(),
					 new GetCallback<CacheClass>() {
		         @Override
		         public void onSuccess( CacheClass myObject ) 
		         {  if(myObject!=null) {
				        	try{
								// The dialog is shown only briefly. getCategoryChildListResult
								// dismisses it and sets it to null as its first step.
								if(progressDialog!=null){
										if(!progressDialog.isShowing())
										progressDialog.show();
								}else{
									progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(SubCategory_SearchNewRequest_Activity.this);
									if(!progressDialog.isShowing())
									progressDialog.show();
								}
			        		// The cached object holds the raw JSON text that
			        		// executeCategoryChildList stored under the same key.
			        		getCategoryChildListResult(myObject.getSaveString().toString());
			        	}catch(Exception e){
							e.printStackTrace();
						}
		         	}else{
						if(AppUtills.isNetworkAvailable(SubCategory_SearchNewRequest_Activity.this)){
							if(AppUtills.showLogs)
								Log.v("SubCategory_SearchNewRequest_Activity","executeSubCategoryList called");
							executeCategoryChildList();	
				        }else{	
				        	if(AppUtills.showLogs)
			            		Log.v("SubCategory_SearchNewRequest_Activity","showNoInternetLayout else called");
				        	showNoInternetLayout();
				        }	 	
		         	}
		         }
		         @Override
		         public void onFailure( Exception e )
		         {  	
		        	if(AppUtills.isNetworkAvailable(SubCategory_SearchNewRequest_Activity.this)){
						if(AppUtills.showLogs)
							Log.v("SubCategory_SearchNewRequest_Activity","executeSubCategoryList called");
						executeCategoryChildList();	 	
			        }else{	
			        	if(AppUtills.showLogs)
		            		Log.v("SubCategory_SearchNewRequest_Activity","showNoInternetLayout else called");
			        	showNoInternetLayout();
			        }		 	
		         }
		      });	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the full child-category list. onPreExecute reuses or creates the shared dialog on
	 * the UI thread. doInBackground calls the web service off it, and onPostExecute dismisses the
	 * dialog, checks the status and either caches and parses the text or shows the no-internet
	 * view.
	 */
	private void executeCategoryChildList() {
		try{
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try{
						if(progressDialog!=null){
								if(!progressDialog.isShowing())
									progressDialog.show();
						}else{
							progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(SubCategory_SearchNewRequest_Activity.this);
							if(!progressDialog.isShowing())
								progressDialog.show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				@Override
				protected String doInBackground(Void... params) {
					 String response ="";
					 try {
						response=AppUtills.callWebService(AppUtills.ParseData2Send("BindChildCategoryList","SubCategory_SearchNewRequest_Activity"),
								getResources().getString(R.string.Api_Url),"SubCategory_SearchNewRequest_Activity");
			         } catch(Exception e) {
			        	 if(AppUtills.showLogs)
			            	Log.v("SubCategory_SearchNewRequest_Activity","executeCategoryChildList response get Exception Service Stoped!!");
			         }
			      // On failure this stays empty, and the JSONObject constructor in onPostExecute
			      // then throws. That exception is caught after the dialog is dismissed, and the
			      // no-internet view is shown there.
			      return response;
				}
				
		         protected void onPostExecute(String resultData) {
		        	try{
		        		if ( progressDialog !=null && progressDialog.isShowing() ){
							progressDialog.dismiss();
							progressDialog=null;
						}
		        		JSONObject jsnObject=new JSONObject(resultData);
				        if(jsnObject.getString("status").equalsIgnoreCase("success")){
				        	if(AppUtills.showLogs)
				        		Log.e("SubCategory_SearchNewRequest_Activity","All Api executed..."+"Successfully...");
				        	// The whole unfiltered response is cached under the key
				        	// getSubCategoryList reads. Filtering by parent happens later, so this
				        	// one entry serves every parent category.
				        	AppUtills.putInCache("BindChildCategoryList", resultData,AppController_TallaLio.getCacheManager());
				        	getCategoryChildListResult(resultData);
				        }else{
				        	showNoInternetLayout();
				        	if(AppUtills.showLogs)
				        		Log.v("SubCategory_SearchNewRequest_Activity","executeCategoryChildList response get Failed Service Stoped!!");
				        }
		        	}catch(Exception e){
		        		e.printStackTrace();
		        		showNoInternetLayout();
		        	}
		         }
		      }.execute(null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the "data" array and keeps only items whose ParentCategoryId equals the CategoryId of
	 * the selected parent, using an exact, case-sensitive string match. For example, if the
	 * parent's CategoryId is "7" and the items carry "7", "7" and "9", two maps are added in
	 * response order and the list shows two rows. If any item lacks one of the eight keys,
	 * getString throws. The catch then leaves the list partly filled and the views unchanged.
	 */
	private void getCategoryChildListResult(String resultData) {
		try{
			if ( progressDialog !=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
				progressDialog=null;
			}
			if(AppUtills.showLogs)
				Log.e("SubCategory_SearchNewRequest_Activity","getCategoryChildListResult..resultData.."+resultData);
			JSONObject jObj1=new JSONObject(resultData);
			JSONArray objJson=jObj1.getJSONArray("data");
			// The list is static and shared, so entries from an earlier parent are removed before
			// refilling. Row positions passed to onItemClick index this list.
			AppController_TallaLio.subCategoryList.clear();
			for(int i=0;i<objJson.length();i++){
				JSONObject obj=objJson.getJSONObject(i);
				if(obj.getString("ParentCategoryId").toString().equals(AppController_TallaLio.categoryList.get(Integer.parseInt(selectedParentposition)).get("CategoryId"))){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("CategoryId",obj.getString("CategoryId").toString());
					map.put("CategoryName",obj.getString("CategoryName").toString());
					map.put("CategoryLevel",obj.getString("CategoryLevel").toString());
					map.put("CategoryUrl",obj.getString("CategoryUrl").toString());
					map.put("CategoryImage",obj.getString("CategoryImage").toString());
					map.put("CategoryCoverImage",obj.getString("CategoryCoverImage").toString());
					map.put("ParentCategoryId",obj.getString("ParentCategoryId").toString());
					map.put("ParentCategoryName",obj.getString("ParentCategoryName").toString());
					AppController_TallaLio.subCategoryList.add(map);
				}
			}
			if(AppUtills.showLogs)
				Log.e("SubCategory_SearchNewRequest_Activity","subCategoryList..."+AppController_TallaLio.subCategoryList);
			// The adapter is given only the activity. An empty result after filtering switches to
			// the no-items view.
			if(AppController_TallaLio.subCategoryList.size()>0){
				noInternet_Layout.setVisibility(View.GONE);
				listView_subCategory.setVisibility(View.VISIBLE);
				layout_listView_subCategory.setVisibility(View.VISIBLE);
				noItems_Layout.setVisibility(View.GONE);
				listView_subCategory.setAdapter(new SubCategory_SearchNewRequest_Adapter(this));
			}else{
				showNoItemsLayout();	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the dialog, hides the list and the no-internet view, and fills the error image and
	 * title with the no-subcategory message. Used both when the intent extra is missing and the
	 * device is online, and when a parent has no children.
	 */
	private void showNoItemsLayout(){
		try{
			if ( progressDialog !=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
				progressDialog=null;
			}
			noInternet_Layout.setVisibility(View.GONE);
			listView_subCategory.setVisibility(View.GONE);
			layout_listView_subCategory.setVisibility(View.GONE);
			noItems_Layout.setVisibility(View.VISIBLE);
			
			((ImageView)noItems_error_view_layout.findViewById(R.id.error_image)).setBackgroundResource(R.drawable.no_item_error_big);
			((TextView)noItems_error_view_layout.findViewById(R.id.error_title)).setText(getResources().getString(R.string.noSubCategoryFound));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Up/home closes the screen with a fade. super is still called for every item, and its result
	 * is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		try {
			switch(item.getItemId()){
	        case android.R.id.home:
	        	finish();
	        	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	        default:
            	break;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// The dialog is dismissed so it does not outlive the activity's window.
			if ( progressDialog !=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
				progressDialog=null;
			}
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a CreateUpdatePost body from the parent's CategoryId, the tapped child's CategoryId,
	 * and its CategoryName as the title. It adds the stored location fields and the user and
	 * device ids, and sends every other listed field as a fixed value or as empty text. On status
	 * "success" it sends a tracker event and rebuilds the step list. It then saves the
	 * Additionaldata fields to user preferences and routes to the next screen. Any other status
	 * shows the server's message.
	 */
	private void submitNewRequestPostFirst(final int position) {
		try{
			if(AppUtills.isNetworkAvailable(SubCategory_SearchNewRequest_Activity.this)){
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						try{
							if(progressDialog!=null){
									if(!progressDialog.isShowing())
									progressDialog.show();
							}else{
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(SubCategory_SearchNewRequest_Activity.this);
								if(!progressDialog.isShowing())
								progressDialog.show();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
						
					@Override
				    protected String doInBackground(Void... params) {
						String response = "";
						try {
							JSONObject jobj = new JSONObject(); 
							if(AppUtills.showLogs)
								Log.v("SubCategory_SearchNewRequest_Activity","submitNewRequestPostFirst doInBackground......");
							
							// position indexes subCategoryList as the latest
							// getCategoryChildListResult left it.
							jobj.put("ParentCategoryId",String.valueOf(AppController_TallaLio.categoryList.get(Integer.parseInt(selectedParentposition)).get("CategoryId")));
							jobj.put("CategoryId", String.valueOf(AppController_TallaLio.subCategoryList.get(position).get("CategoryId")));
							jobj.put("UploadedImagesList", "");
							jobj.put("UploadVideoUrl", "");
							
							jobj.put("Title",String.valueOf(AppController_TallaLio.subCategoryList.get(position).get("CategoryName")));
							jobj.put("VideoList", "");
							jobj.put("Description", "");
							jobj.put("Price", "");
							jobj.put("Unit", "");
							jobj.put("ValidTill", "1000");
							jobj.put("IsOnline",  "true");
					
							// These come from static fields. If any is a null reference,
							// String.valueOf sends the text "null".
							jobj.put("Latitude",String.valueOf(AppController_TallaLio.latitute));
							jobj.put("Longitude",String.valueOf(AppController_TallaLio.longitude));
							jobj.put("Address",String.valueOf(AppController_TallaLio.full_address));
							jobj.put("City",String.valueOf(AppController_TallaLio.city));
							jobj.put("State",String.valueOf(AppController_TallaLio.state));
							jobj.put("Country", String.valueOf(AppController_TallaLio. country));
							
							// UserId comes from user preferences, with a fixed default when none
							// is stored.
							jobj.put("CreatedBy", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "00000000-0000-0000-0000-000000000000"));
							jobj.put("RequestProvideId","00000000-0000-0000-0000-000000000000");
							jobj.put("IsRequest","true");
							jobj.put("Email", "");
							jobj.put("PhoneNo","");
							
							jobj.put("CompleteRequest","false");
							jobj.put("InsertPoint","app_subcat_select");
							// DeviceId comes from the first-install preferences and is empty text
							// when none is stored.
							jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
							jobj.put("TagIdList", "");
							response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"CreateUpdatePost","SubCategory_SearchNewRequest_Activity"),
				               getResources().getString(R.string.Api_Url),"SubCategory_SearchNewRequest_Activity");
				        } catch(Exception e1) {
				        	if(AppUtills.showLogs)
				        	 Log.v("SubCategory_SearchNewRequest_Activity","submitNewRequestPostFirst response get Exception!!");
				        }
				    return response;
					}
							
				  protected void onPostExecute(String resultData) {
					  try{
						  if ( progressDialog !=null && progressDialog.isShowing() ){
							 progressDialog.dismiss();
							 progressDialog=null;
						  }
						  JSONObject jsnObject=new JSONObject(resultData);
						  if(jsnObject.getString("status").equalsIgnoreCase("success")){
							  if(AppUtills.showLogs) 
								  Log.v("SubCategory_SearchNewRequest_Activity","submitNewRequestPostFirst Api "+"executed..."+"Successfully...");
							  	
							  AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder("TallaLio", "first_request_created_from_subCategoryList")
								.setLabel("SubCategory_SearchNewRequestScreen").build());
							
							  JSONArray jsonArray = jsnObject.getJSONArray("ExtDescription");
							  // The list is cleared first so only this response's steps remain.
							  // The routing below reads its first entry.
							  AppController_TallaLio.newRequestPostFirst_StepCountList.clear();
							  for (int i = 0; i < jsonArray.length(); i++) {
								   HashMap<String, String> map = new HashMap<String, String>();
								   map.put("TagId",""+jsonArray.getJSONObject(i).get("TagId").toString());
								   map.put("TagName",""+jsonArray.getJSONObject(i).get("TagName").toString());
								   map.put("StepCount",""+jsonArray.getJSONObject(i).get("StepCount").toString());
								   AppController_TallaLio.newRequestPostFirst_StepCountList.add(map);
								}
							  if(AppUtills.showLogs)
							   Log.v("SubCategory_SearchNewRequest_Activity","AppController_TallaLio.newRequestPostFirst_StepCountList..."+AppController_TallaLio.newRequestPostFirst_StepCountList);
							  JSONObject jObj_data=jsnObject.getJSONObject("Additionaldata");
							  // commit() writes synchronously, so these values are stored before
							  // any startActivity call below runs.
							  AppController_TallaLio.getSpUserInfoTallalio().edit().putString("NewRequestPostFirst_requestProvideId",jObj_data.getString("RequestProvideId").toString())
								.putString("NewRequestPostFirst_CategoryName",jObj_data.getString("CategoryName").toString())
								.putString("NewRequestPostFirst_CategoryTagName",jObj_data.getString("CategoryName").toString())
								.putString("NewRequestPostFirst_CategoryId",jObj_data.getString("CategoryId").toString())
								.putString("NewRequestPostFirst_ParentTagCount",jObj_data.getString("ParentTagCount").toString())
								.putString("NewRequestPostFirst_CategoryTagId",jObj_data.getString("CategoryTagId").toString()).commit();
							  // Routing depends only on CategoryHasQuestion, ParentTagCount and
							  // the first StepCount. For example, "true" with ParentTagCount "3"
							  // opens the question screen. "true" with ParentTagCount "1" and a
							  // first StepCount of "2" also opens it. "true" with "1" and "0", or
							  // with no steps, opens the create screen. Any value other than
							  // "true" or "false" leaves the user here.
							  if(jObj_data.getString("CategoryHasQuestion").toString().equalsIgnoreCase("true")){
								  // A non-numeric ParentTagCount throws here. The catch shows the
								  // network alert, although the preferences are already saved.
								  if(Integer.parseInt(jObj_data.getString("ParentTagCount").toString())>1){
									  if(AppUtills.showLogs)
									     Log.v("SubCategory_SearchNewRequest_Activity","getResponseNewRequestPostFirst CategoryHasQuestion is true!!");
									  startActivity(new Intent(SubCategory_SearchNewRequest_Activity.this,QuestionAnswer_NewRequestPost_Activity.class));
									  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
										
								  }else if(!AppController_TallaLio.newRequestPostFirst_StepCountList.isEmpty() && Integer.parseInt(AppController_TallaLio.newRequestPostFirst_StepCountList.get(0).get("StepCount").toString())>0){
									  if(AppUtills.showLogs)
									     Log.v("SubCategory_SearchNewRequest_Activity","getResponseNewRequestPostFirst CategoryHasQuestion is true!!");
									  startActivity(new Intent(SubCategory_SearchNewRequest_Activity.this,QuestionAnswer_NewRequestPost_Activity.class));
									  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								  }else{
									  if(AppUtills.showLogs)
									     Log.v("SubCategory_SearchNewRequest_Activity","getResponseNewRequestPostFirst CategoryHasQuestion is false!!");  
									  startActivity(new Intent(SubCategory_SearchNewRequest_Activity.this,CreateNewRequestPost_Activity.class));
									  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								  }
									
							  }else if(jObj_data.getString("CategoryHasQuestion").toString().equalsIgnoreCase("false")){
								  if(AppUtills.showLogs)
								     Log.v("SubCategory_SearchNewRequest_Activity","getResponseNewRequestPostFirst CategoryHasQuestion is false!!");
								  startActivity(new Intent(SubCategory_SearchNewRequest_Activity.this,CreateNewRequestPost_Activity.class));
								  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							  }else{
								  if(AppUtills.showLogs)
								     Log.v("SubCategory_SearchNewRequest_Activity","getResponseNewRequestPostFirst CategoryHasQuestion is null!!");
							  }
						  }else{
							  if(AppUtills.showLogs)
								  Log.v("SubCategory_SearchNewRequest_Activity","submitNewRequestPostFirst response get Failed!!");
							  // On a non-success status, the server's "message" text is shown
							  // instead of the generic alert.
							  AppUtills.alertDialog(SubCategory_SearchNewRequest_Activity.this,jsnObject.getString("message"));
						  }
					  }catch(Exception e){
						  e.printStackTrace();
						  // Reached on an empty response from a failed call, on malformed JSON, or
						  // on any missing key.
						  AppUtills.alertDialog(SubCategory_SearchNewRequest_Activity.this,getResources().getString(R.string.txt_networkAlert));
					  }
				  }
				}.execute(null, null, null);
			}else{
				// When offline, no task is started and only the network alert is shown.
				AppUtills.alertDialog(SubCategory_SearchNewRequest_Activity.this,getResources().getString(R.string.txt_networkAlert));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
