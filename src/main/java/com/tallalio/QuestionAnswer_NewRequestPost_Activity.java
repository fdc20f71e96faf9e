/*
 * Lets the user pick the request's tag from
 * AppController_TallaLio.newRequestPostFirst_StepCountList. The list shows each entry's TagName. A
 * tap saves that entry's TagId and TagName to the user-info preferences, which
 * CreateNewRequestPost_Activity reads, then opens that screen and closes this one.
 */
package com.tallalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks which of the tags in AppController_TallaLio.newRequestPostFirst_StepCountList fits the new
 * request, keeps the chosen one and goes on to CreateNewRequestPost_Activity.
 */
public class QuestionAnswer_NewRequestPost_Activity extends ActionBarActivity {

	TextView txt_questionAnswer_category;
	ListView listView_questionAnswer_tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionanswer_newrequestpost_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Your Request");

		txt_questionAnswer_category = (TextView) findViewById(R.id.txt_questionAnswer_category);
		listView_questionAnswer_tags = (ListView) findViewById(R.id.listView_questionAnswer_tags);
		txt_questionAnswer_category.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryName", ""));

		// Names are added in list order, so a row's position in the ListView is also its index in
		// newRequestPostFirst_StepCountList, which onItemClick relies on.
		ArrayList<String> tagNames = new ArrayList<String>();
		for (HashMap<String, String> step : AppController_TallaLio.newRequestPostFirst_StepCountList) {
			tagNames.add(step.get("TagName"));
		}
		listView_questionAnswer_tags.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tagNames));
		listView_questionAnswer_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The static list is read again at tap time, so it must not be reordered while
				// this screen is open.
				HashMap<String, String> step = AppController_TallaLio.newRequestPostFirst_StepCountList.get(position);
				// commit() writes synchronously, so the values are already saved when
				// CreateNewRequestPost_Activity reads them in its onCreate.
				AppController_TallaLio.getSpUserInfoTallalio().edit()
						.putString("NewRequestPostFirst_CategoryTagId", step.get("TagId"))
						.putString("NewRequestPostFirst_CategoryTagName", step.get("TagName")).commit();
				startActivity(new Intent(QuestionAnswer_NewRequestPost_Activity.this, CreateNewRequestPost_Activity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				// Finishing after the start removes this screen from the back stack, so up or back
				// from the next screen skips it.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
