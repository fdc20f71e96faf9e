/*
 * Loads category, category tag and city data in one chain of steps that starts in onCreate and
 * ends with stopSelf. Each step first asks the cache manager for a stored JSON string under a
 * fixed key. A hit is used directly. A miss or a failed lookup triggers a web request, and a
 * successful response is cached and then used. Parsed rows become string maps in the static lists
 * categoryList, categoryTagList and cityList on AppController_TallaLio. The steps run in a fixed
 * order (category menu, child categories, category tags, cities), and a failure or missing network
 * at any step stops the service before the later steps.
 */
package com.tallalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.objectcache.GetCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is used for getting the category list, child list, catagory tag list and city list
 * from the server.
 */
public class FetchDataFromServer_Service extends Service {

    /**
     * Starts the chain here rather than in onStartCommand. Android calls onCreate once per service
     * instance, so starting the service again while it is still running does not begin a second
     * fetch.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "onCreate is called");
            }

            //Here we check the json is found in cache memory or not if yes then we show otherwise we call api information from server.
            AppController_TallaLio.getCacheManager().getAsync("BindCategoryMenuList", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                // A non-null object is a cache hit whose saved string is an earlier full server
                // response, so it is parsed without any network call. A null object is handled as
                // a miss.
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        if (myObject != null) {
                            //Parsed the JSON and assigned to the category list
                            getCategoryList(myObject.getSaveString().toString());
                        } else {
                            // Without a connection the chain cannot go on, so the service stops
                            // and categoryList keeps whatever it held before, since nothing has
                            // been cleared yet.
                            if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "In executeCategoryList() called");
                                }
                                executeCategoryList();
                            } else {
                                stopSelf();
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception in this callback, including one thrown while parsing the
                        // cached string, ends the service before the later steps.
                        e.printStackTrace();
                        stopSelf();
                    }
                }

                // A failed cache read is handled exactly like a miss: fetch from the server when
                // online, otherwise stop.
                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "In executeCategoryList() called");
                            }
                            executeCategoryList();
                        } else {
                            stopSelf();
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while calling getAsync itself; exceptions inside the
            // callbacks are handled by their own catch blocks.
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * This is used for call the execution for getting the category list json from server.
     *
     */
    private void executeCategoryList() {
        // The web call runs on a background thread through AsyncTask. Parsing, caching and the
        // next cache lookup run in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Starts empty so a failed call still returns a value. onPostExecute cannot parse
                // "" as a JSONObject, lands in its catch and stops the service.
                String response = "";
                try {
                    // Builds the request from the action name BindCategoryMenuList and sends it to
                    // the URL held in the Api_Url string resource.
                    response = AppUtills.callWebService(AppUtills.ParseData2Send("BindCategoryMenuList", "FetchDataFromServer_Service"), getResources().getString(R.string.Api_Url), "FetchDataFromServer_Service");
                } catch (Exception e) {
                    // Stops the service but still returns the empty response, so onPostExecute
                    // runs and ends in its catch block.
                    stopSelf();
                    if (AppUtills.showLogs) {
                        Log.v("FetchDataFromServer_Service", "executeCategoryList response get Exception Service Stoped!!");
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    // The reply must be a JSON object with a status key; a missing key or a
                    // non-JSON body throws and stops the service.
                    JSONObject jsn_resultData = new JSONObject(resultData);
                    String status = jsn_resultData.getString("status");
                    // The comparison ignores case, so "Success" or "SUCCESS" also pass. Any other
                    // status stops the service without caching or parsing the reply.
                    if (status.equalsIgnoreCase("success")) {
                        //Here we are going to store resulData in cache memory
                        AppUtills.putInCache("BindCategoryMenuList", resultData, AppController_TallaLio.getCacheManager());
                        //Parsed the JSON and assigned to the category list
                        getCategoryList(resultData);
                    } else {
                        stopSelf();
                        if (AppUtills.showLogs) {
                            Log.v("FetchDataFromServer_Service", "executeCategoryList response get Failed Service Stoped!!");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * This is used for parsing the server JSON and assigned in the category list.
     *
     * @param resultData
     */
    private void getCategoryList(String resultData) {
        try {
            // A body without a data array throws here, before the clear, so categoryList keeps its
            // old contents.
            JSONObject jsn_resultData = new JSONObject(resultData);
            JSONArray jsn_resultData_array = jsn_resultData.getJSONArray("data");

            // Clearing first replaces, rather than adds to, the shared list. If any item lacks one
            // of the eight keys, getString throws and the list keeps only the items read before
            // that one.
            AppController_TallaLio.categoryList.clear();
            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "In getCategoryList jsn_resultData_array.length()..." + jsn_resultData_array.length());
            }
            // Each array element becomes one map of eight string fields, kept in array order. An
            // empty data array leaves categoryList empty but still moves on to the child category
            // step.
            for (int i = 0; i < jsn_resultData_array.length(); i++) {
                JSONObject jsn_resultData_array_item = jsn_resultData_array.getJSONObject(i);
                HashMap<String, String> categroylist_arrayItem = new HashMap<>();
                // getString turns non-string JSON values into text, so a numeric CategoryId of 12
                // is stored as "12".
                categroylist_arrayItem.put("CategoryId", jsn_resultData_array_item.getString("CategoryId").toString());
                categroylist_arrayItem.put("CategoryName", jsn_resultData_array_item.getString("CategoryName").toString());
                categroylist_arrayItem.put("CategoryLevel", jsn_resultData_array_item.getString("CategoryLevel").toString());
                categroylist_arrayItem.put("CategoryUrl", jsn_resultData_array_item.getString("CategoryUrl").toString());
                categroylist_arrayItem.put("CategoryImage", jsn_resultData_array_item.getString("CategoryImage").toString());
                categroylist_arrayItem.put("CategoryCoverImage", jsn_resultData_array_item.getString("CategoryCoverImage").toString());
                categroylist_arrayItem.put("ParentCategoryName", jsn_resultData_array_item.getString("ParentCategoryName").toString());
                categroylist_arrayItem.put("ParentCategoryId", jsn_resultData_array_item.getString("ParentCategoryId").toString());
                AppController_TallaLio.categoryList.add(categroylist_arrayItem);
            }
            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "In getCategoryList AppController_TallaLio.categoryList.." + AppController_TallaLio.categoryList);
            }


            //Here we check the json is found in cache memory or not if yes then we show otherwise we call api information from server.
            AppController_TallaLio.getCacheManager().getAsync("BindChildCategoryList", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                // A hit needs no parsing because this class never loads the child list into
                // memory. It only makes sure a BindChildCategoryList entry is in the cache, then
                // moves on to the tag step.
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        if (myObject != null) {

                            //Call the method for getting the category tag from cache memory
                            fetchCategoryTagFromCache();

                        } else {
                            // With no cached child list and no connection, the chain stops here,
                            // after categoryList has already been filled.
                            if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "In getCategoryList executeCategoryChildList() called");
                                }
                                executeCategoryChildList();
                            } else {
                                stopSelf();
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }

                // A failed read is treated as a miss.
                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "In getCategoryList executeCategoryChildList() called");
                            }
                            executeCategoryChildList();
                        } else {
                            stopSelf();
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {
            // Reached on a bad data array, a missing item key, or a getAsync call that throws;
            // each ends the chain before the child, tag and city steps.
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * This is used for getting the category child list json from server.
     *
     */
    private void executeCategoryChildList() {
        // Same request pattern as executeCategoryList, using the BindChildCategoryList action. On
        // success the raw response is only cached, not parsed, before the tag step.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    // Any exception leaves the response as "", which the JSONObject constructor in
                    // onPostExecute rejects.
                    response = AppUtills.callWebService(AppUtills.ParseData2Send("BindChildCategoryList", "FetchDataFromServer_Service"), getResources().getString(R.string.Api_Url), "FetchDataFromServer_Service");
                } catch (Exception e) {
                    stopSelf();
                    if (AppUtills.showLogs) {
                        Log.v("FetchDataFromServer_Service", "executeCategoryChildList response get Exception Service Stoped!!");
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    JSONObject jsn_resultData = new JSONObject(resultData);
                    String status = jsn_resultData.getString("status");
                    // A non-success status stops the chain, so the tag and city steps never run on
                    // this start.
                    if (status.equalsIgnoreCase("success")) {
                        //Here we are going to store resulData in cache memory
                        AppUtills.putInCache("BindChildCategoryList", resultData, AppController_TallaLio.getCacheManager());

                        //Call the method for getting the category tag from cache memory
                        fetchCategoryTagFromCache();
                    } else {
                        stopSelf();
                        if (AppUtills.showLogs) {
                            Log.v("FetchDataFromServer_Service", "executeCategoryChildList response get Failed Service Stoped!!");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * This is used for getting the category tag catagory tag from cache memory.
     *
     */
    private void fetchCategoryTagFromCache() {
        // Entry point of the tag step. It is reached both from a child-list cache hit and from a
        // successful child-list fetch, so the tag lookup happens once per run either way.
        try {
            //Here we check the json is found in cache memory or not if yes then we show otherwise we call api information from server.
            AppController_TallaLio.getCacheManager().getAsync("CatagoryTag", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        // A hit is parsed straight from the cached string, with no network call.
                        if (myObject != null) {
                            //Parsed the JSON and assigned to the category tag list
                            getCatagoryTagResult(myObject.getSaveString().toString());
                        } else {
                            if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate executeCategoryTag() called");
                                }
                                executeCategoryTag();
                            } else {
                                stopSelf();
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }

                // A failed read falls back to the server when online, like a miss.
                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                            executeCategoryTag();
                        } else {
                            stopSelf();
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * This is used for getting the category tag catagory tag from server.
     *
     */
    private void executeCategoryTag() {
        // The action name and the cache key are both CatagoryTag. The key passed to putInCache
        // must match the spelling used in fetchCategoryTagFromCache, or cached tags would never be
        // found.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    // Any exception here leaves the response empty, and onPostExecute stops the
                    // service.
                    response = AppUtills.callWebService(AppUtills.ParseData2Send("CatagoryTag", "FetchDataFromServer_Service"), getResources().getString(R.string.Api_Url), "FetchDataFromServer_Service");
                } catch (Exception e) {
                    stopSelf();
                    if (AppUtills.showLogs) {
                        Log.v("FetchDataFromServer_Service", "executeCategoryTag response get Exception Service Stoped!!");
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String resultData) {
                try {
                    JSONObject jsn_resultData = new JSONObject(resultData);
                    String status = jsn_resultData.getString("status");
                    // On success the reply is cached under CatagoryTag before parsing, so the next
                    // start can read it from cache.
                    if (status.equalsIgnoreCase("success")) {
                        //Here we are going to store resulData in cache memory
                        AppUtills.putInCache("CatagoryTag", resultData, AppController_TallaLio.getCacheManager());
                        //Parsed the JSON and assigned to the category tag list
                        getCatagoryTagResult(resultData);
                    } else {
                        stopSelf();
                        if (AppUtills.showLogs) {
                            Log.v("FetchDataFromServer_Service", "executeCategoryTag response get Failed Service Stoped!!");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * This is used for parsing the server JSON and assigned in the category tag list.
     *
     * @param resultData
     */
    private void getCatagoryTagResult(String resultData) {
        try {
            // The empty JSONArray is replaced at once by the data array. A missing data key throws
            // before categoryTagList is cleared.
            JSONObject jsn_resultData = new JSONObject(resultData);
            JSONArray jsn_resultData_array = new JSONArray();
            jsn_resultData_array = jsn_resultData.getJSONArray("data");

            // After this clear, an item missing any of the nine keys throws and leaves the list
            // holding only the items read before it.
            AppController_TallaLio.categoryTagList.clear();
            // Each element becomes one map of nine string fields, kept in array order; an empty
            // array leaves the list empty and still goes on to the city step.
            for (int i = 0; i < jsn_resultData_array.length(); i++) {
                JSONObject jsn_resultData_array_item = jsn_resultData_array.getJSONObject(i);
                HashMap<String, String> categroytag_arrayItem = new HashMap<>();
                // No toString is needed here; getString already returns text, turning a number
                // such as 7 into "7".
                categroytag_arrayItem.put("CategoryTagId", jsn_resultData_array_item.getString("CategoryTagId"));
                categroytag_arrayItem.put("TagName", jsn_resultData_array_item.getString("TagName"));
                categroytag_arrayItem.put("CategoryId", jsn_resultData_array_item.getString("CategoryId"));
                categroytag_arrayItem.put("CategoryName", jsn_resultData_array_item.getString("CategoryName"));
                categroytag_arrayItem.put("CategoryUrl", jsn_resultData_array_item.getString("CategoryUrl"));
                categroytag_arrayItem.put("ParentTagId", jsn_resultData_array_item.getString("ParentTagId"));
                categroytag_arrayItem.put("ParentCategoryUrl", jsn_resultData_array_item.getString("ParentCategoryUrl"));
                categroytag_arrayItem.put("ParentCategoryId", jsn_resultData_array_item.getString("ParentCategoryId"));
                categroytag_arrayItem.put("ParentCategoryName", jsn_resultData_array_item.getString("ParentCategoryName"));
                AppController_TallaLio.categoryTagList.add(categroytag_arrayItem);
            }

            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "In getCatagoryTagResult AppController_TallaLio.categoryTagList.." + AppController_TallaLio.categoryTagList);
            }

            //Here we check the city list json is found in cache memory or not if yes then we show otherwise we call api information from server.
            AppController_TallaLio.getCacheManager().getAsync("CityList", CacheClass.class, AppController_TallaLio.getObjectType(), new GetCallback<CacheClass>() {
                // A hit goes straight to getCityList, which also ends the service.
                @Override
                public void onSuccess(CacheClass myObject) {
                    try {
                        if (myObject != null) {
                            getCityList(myObject.getSaveString().toString());
                        } else {
                            // On a miss, the city list is fetched only when online; otherwise the
                            // service stops with the category and tag lists already filled.
                            if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate getCatagoryTagResult executeGetCityList() called");
                                }
                                executeGetCityList();
                            } else {
                                stopSelf();
                                if (AppUtills.showLogs) {
                                    Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }

                // A failed read is treated as a miss.
                @Override
                public void onFailure(Exception e) {
                    try {
                        if (AppUtills.isNetworkAvailable(FetchDataFromServer_Service.this)) {
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "onFailure getCatagoryTagResult executeGetCityList() called");
                            }
                            executeGetCityList();
                        } else {
                            stopSelf();
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "onCreate internet not found else called");
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {
            // Reached on a bad tag array or a missing item key; cityList is left untouched in that
            // case.
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * This is used for getting the city list json from server.
     *
     */
    private void executeGetCityList() {
        // Unlike the other fetch methods, the task is wrapped in a try, so exceptions raised while
        // creating or starting it also stop the service.
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String response = "";
                    try {
                        // The server action is SelectAllCity, while the response is cached under
                        // the separate key CityList.
                        response = AppUtills.callWebService(AppUtills.ParseData2Send("SelectAllCity", "FetchDataFromServer_Service"), getResources().getString(R.string.Api_Url), "FetchDataFromServer_Service");
                    } catch (Exception e) {
                        stopSelf();
                        if (AppUtills.showLogs) {
                            Log.e("FetchDataFromServer_Service", "All Api executed...Successfully...");
                        }
                    }
                    // Returns "" when the call failed, which onPostExecute's catch turns into a
                    // stop.
                    return response;
                }

                @Override
                protected void onPostExecute(String resultData) {
                    try {
                        JSONObject jsn_resultData = new JSONObject(resultData);
                        String status = jsn_resultData.getString("status");
                        // A success reply is cached under CityList and then parsed. Any other
                        // status stops the service and leaves cityList as it was.
                        if (status.equalsIgnoreCase("success")) {
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "executeGetCityList executed...Successfully...");
                            }
                            //Here we are going to store resulData in cache memory
                            AppUtills.putInCache("CityList", resultData, AppController_TallaLio.getCacheManager());

                            //Parsed the JSON and assigned to the city list
                            getCityList(resultData);

                        } else {
                            stopSelf();
                            if (AppUtills.showLogs) {
                                Log.v("FetchDataFromServer_Service", "executeGetCityList response get Failed Service Stoped!!");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }
            }.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * This is used for parsing the server JSON and assigned in the city list, then stops the service.
     *
     * @param resultData
     */
    private void getCityList(String resultData) {
        try {
            JSONObject jsn_resultData = new JSONObject(resultData);
            // A missing data array throws before the clear, so cityList keeps its old contents.
            JSONArray jsn_resultData_array = jsn_resultData.getJSONArray("data");

            // After this clear, an item missing any of the six keys throws and leaves a partly
            // filled list.
            AppController_TallaLio.cityList.clear();
            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "In getCityList jsn_resultData_array.length()..." + jsn_resultData_array.length());
            }
            for (int i = 0; i < jsn_resultData_array.length(); i++) {
                JSONObject jsn_resultData_array_item = jsn_resultData_array.getJSONObject(i);
                HashMap<String, String> citylist_arrayItem = new HashMap<>();
                // Latitude, Longitude, IsActive and IsDeleted are stored as strings, so readers of
                // cityList must convert them to numbers or booleans themselves.
                citylist_arrayItem.put("CityId", jsn_resultData_array_item.getString("CityId").toString());
                citylist_arrayItem.put("CityName", jsn_resultData_array_item.getString("CityName").toString());
                citylist_arrayItem.put("Latitude", jsn_resultData_array_item.getString("Latitude").toString());
                citylist_arrayItem.put("Longitude", jsn_resultData_array_item.getString("Longitude").toString());
                citylist_arrayItem.put("IsActive", jsn_resultData_array_item.getString("IsActive").toString());
                citylist_arrayItem.put("IsDeleted", jsn_resultData_array_item.getString("IsDeleted").toString());
                AppController_TallaLio.cityList.add(citylist_arrayItem);
            }
            if (AppUtills.showLogs) {
                Log.v("FetchDataFromServer_Service", "In cityList AppController_TallaLio.cityList.." + AppController_TallaLio.cityList);
            }

            if (AppUtills.showLogs) {
                Log.e("FetchDataFromServer_Service", "All Api's executed successfully and after service stopped.");
            }
            // Normal end of the whole chain, reached only after cityList has been filled, whether
            // from cache or from the server.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Binding is not supported; returning null tells Android that no interface is offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing here cancels a running AsyncTask or a pending cache callback, so one may still
     * finish after the service is destroyed and write to the shared lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopSelf();
            if (AppUtills.showLogs) {
                Log.e("FetchDataFromServer_Service", "onDestroy is called");
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

    }

    /**
     * Only logs and returns the default result from Service; the fetch itself is started from
     * onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtills.showLogs) {
            Log.v("FetchDataFromServer_Service", "onStartCommand is called");
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
