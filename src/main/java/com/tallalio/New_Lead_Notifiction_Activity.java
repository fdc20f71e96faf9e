/*
 * Shows a lead from a push: the tag name is looked up in AppController_TallaLio.categoryTagList by
 * the intent's CategoryTagId, and the request id and HTML message come straight from the intent
 * extras.
 */
package com.tallalio;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Shows the new lead that a "For provider" push carried: the request's tag (CategoryTagId), its
 * id (RequestProvideId) and the requester's message (ProviderMessage).
 */
public class New_Lead_Notifiction_Activity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_lead_notifiction_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("New Lead");

		// Stays "" when no tag in the list has a matching id.
		String tagName = "";
		// A linear scan with no break, so when ids repeat the last matching tag's name is the one
		// shown.
		for (HashMap<String, String> tag : AppController_TallaLio.categoryTagList) {
			if (tag.get("CategoryTagId").equals(getIntent().getStringExtra("CategoryTagId"))) {
				tagName = tag.get("TagName");
			}
		}
		((TextView) findViewById(R.id.txt_newLead_tag)).setText(tagName);
		((TextView) findViewById(R.id.txt_newLead_requestId)).setText("#" + getIntent().getStringExtra("RequestProvideId"));
		((TextView) findViewById(R.id.txt_newLead_message)).setText(Html.fromHtml("" + getIntent().getStringExtra("ProviderMessage")));
	}

	/**
	 * The up arrow finishes the screen rather than opening a parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
