/*
 * Fills a profile About tab from the shared profileDetailsHashMap. The bio goes into an
 * ExpandablePanel whose handle reads "More" or "Less". Up to five skill chips go into a
 * FlowLayout, and a "more" link opens a dialog listing every skill. The scroll view hands touch
 * interception to the activity's container view and forwards scroll callbacks when the activity
 * implements them. onCreateView and showAllSkillsDialog each split the comma-separated
 * "UserSkills" value on their own and give chips one of five backgrounds by position.
 */
package com.tallalio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ExpandablePanel;
import com.tallalio.utill.ObservableView.FlowLayout;
import com.tallalio.utill.ObservableView.ObservableScrollView;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the bio and skills from AppController_TallaLio.profileDetailsHashMap. A missing "Bio" hides
 * the bio; a missing "UserSkills" makes the outer catch end setup part-way.
 */
public class ProfileScreen_About_Fragment extends Fragment {

    /**
     * txt_expand holds the bio text inside the panel. txt_profileAboutTabsSkillsMore is the link
     * that opens the full skills dialog.
     */
    TextView txt_profileAboutTabsSkillsMore, txt_expand;
    ExpandablePanel txt_profileAboutTabs_aboutDescription;
    FlowLayout FlowLayout_profileAboutTabsSkills;
    LinearLayout layout_profileAboutTabsSkills;
    int flag = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profilescreen_about_fragment, container, false);

        try {
            if (AppUtills.showLogs)
                Log.v("ProfileScreen_About_Fragment", "called....");

            ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);

            Activity parentActivity = getActivity();
            // The activity's R.id.container view receives touch interception, so the parent can
            // take over scroll gestures from this tab.
            scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));

            // Scroll callbacks are forwarded only when the hosting activity implements the
            // interface; otherwise none are set.
            if (parentActivity instanceof ObservableScrollViewCallbacks) {
                scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
            }

            //Get Layout
            txt_profileAboutTabs_aboutDescription = (ExpandablePanel) view.findViewById(R.id.txt_profileAboutTabs_aboutDescription);
            // The bio text view is looked up inside the panel rather than the root view, because
            // the text lives in the panel's content.
            txt_expand = (TextView) txt_profileAboutTabs_aboutDescription.findViewById(R.id.txt_expand);
            FlowLayout_profileAboutTabsSkills = (FlowLayout) view.findViewById(R.id.FlowLayout_profileAboutTabsSkills);
            txt_profileAboutTabsSkillsMore = (TextView) view.findViewById(R.id.txt_profileAboutTabsSkillsMore);
            layout_profileAboutTabsSkills = (LinearLayout) view.findViewById(R.id.layout_profileAboutTabsSkills);

            // The bio is hidden when it is missing, empty, or reads "null" or "na" in any case. The
            // skills check below uses "N/A" instead.
            if (AppController_TallaLio.profileDetailsHashMap.get("Bio") != null && !AppController_TallaLio.profileDetailsHashMap.get("Bio").equals("") && !(AppController_TallaLio.profileDetailsHashMap.get("Bio").equalsIgnoreCase("null")) && !(AppController_TallaLio.profileDetailsHashMap.get("Bio").equalsIgnoreCase("na"))) {
                txt_profileAboutTabs_aboutDescription.setVisibility(View.VISIBLE);
                txt_expand.setText(AppController_TallaLio.profileDetailsHashMap.get("Bio"));
            } else {
                txt_profileAboutTabs_aboutDescription.setVisibility(View.GONE);
            }

            // The listener is registered even when the bio is hidden. The handle view is cast to
            // TextView and relabelled "More" when collapsed and "Less" when expanded.
            txt_profileAboutTabs_aboutDescription.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

                @Override
                public void onCollapse(View handle, View content) {
                    ((TextView) handle).setText("More");
                }

                @Override
                public void onExpand(View handle, View content) {
                    ((TextView) handle).setText("Less");
                }
            });

            // Only the container is hidden here, and the chip loop below still runs. An empty
            // value gives "".split(",") = [""], so one empty chip goes into the hidden container;
            // a missing value throws at the split, after the listeners are set.
            if (AppController_TallaLio.profileDetailsHashMap.get("UserSkills") != null && !AppController_TallaLio.profileDetailsHashMap.get("UserSkills").equals("") && !(AppController_TallaLio.profileDetailsHashMap.get("UserSkills").equalsIgnoreCase("null")) && !(AppController_TallaLio.profileDetailsHashMap.get("UserSkills").equalsIgnoreCase("N/A"))) {

            } else {
                layout_profileAboutTabsSkills.setVisibility(View.GONE);
            }


            // The click handler wraps the dialog in its own try block, so a failure in
            // showAllSkillsDialog does not reach the UI thread.
            txt_profileAboutTabsSkillsMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        showAllSkillsDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Splits on a bare comma and trims each entry later. Example: "java, android ,sql"
            // gives ["java", " android ", "sql"], which become three chips reading the trimmed
            // names through CapsNameWord.
            List<String> skills_list = Arrays.asList(AppController_TallaLio.profileDetailsHashMap.get("UserSkills").split(","));
            for (int i = 0; i < skills_list.size(); i++) {
                // Only indexes 0 to 4 get chips, and any later index just shows the More link.
                // Example: 7 skills give 5 chips, and the link is set visible twice.
                if (i < 5) {

                    View view1 = View.inflate(getActivity(), R.layout.profilescreen_about_fragment_skills_textview, null);
                    TextView txt_random1 = (TextView) view1.findViewById(R.id.txt_random1);

                    // Blank entries, such as the middle one in "a,,b", keep the layout's default
                    // text but are still added as chips.
                    if (skills_list.get(i).trim().toString().length() > 0) {
                        txt_random1.setText(AppUtills.CapsNameWord("" + skills_list.get(i).trim().toString()));
                    }

                    // Positions 0 to 4 map one-to-one onto selector1 to selector5, so each visible
                    // chip has a different background.
                    if (i == 0) {
                        txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector1));
                    }

                    if (i == 1) {
                        txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector2));
                    }

                    if (i == 2) {
                        txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector3));
                    }

                    if (i == 3) {
                        txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector4));
                    }

                    if (i == 4) {
                        txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector5));
                    }

                    // Margins are raw pixels, not density-scaled, so the spacing looks smaller on
                    // denser screens.
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                            FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    params.topMargin = 10;
                    params.bottomMargin = 10;
                    txt_random1.setLayoutParams(params);
                    FlowLayout_profileAboutTabsSkills.addView(txt_random1);

                } else {
                    txt_profileAboutTabsSkillsMore.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        return view;
    }

    /**
     * Shows every skill in a dialog with no five-chip limit, re-reading and re-splitting
     * "UserSkills" at click time. If the key is missing, split throws and no dialog appears.
     */
    private void showAllSkillsDialog() {

        try {

            List<String> profileSkillList = Arrays.asList(AppController_TallaLio.profileDetailsHashMap.get("UserSkills").split(","));
            // j tracks the background index, from 1 to 5 and then back to 1. Example: the seventh
            // skill (i = 6) gets j = 2, so it uses selector2.
            int j = 1;
            final Dialog dialog;
            dialog = (new Dialog(getActivity(), R.style.ThemeDialogCustom));
            // The window animation and the no-title feature are set before setContentView, which
            // is the order requestWindowFeature requires.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.profilescreen_about_fragment_dialog);

            FlowLayout FlowLayout_profileAboutTabsSkillsDialog = (FlowLayout) dialog.findViewById(R.id.FlowLayout_profileAboutTabsSkillsDialog);


            for (int i = 0; i < profileSkillList.size(); i++) {
                View view1 = View.inflate(getActivity(), R.layout.profilescreen_about_fragment_skills_textview, null);
                TextView txt_random1 = (TextView) view1.findViewById(R.id.txt_random1);

                // Unlike the tab, blank entries are not skipped here, so each is passed to
                // CapsNameWord as "".
                txt_random1.setText(AppUtills.CapsNameWord("" + profileSkillList.get(i).trim().toString()));

                if (j == 1) {
                    txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector1));
                }

                if (j == 2) {
                    txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector2));
                }

                if (j == 3) {
                    txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector3));
                }

                if (j == 4) {
                    txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector4));
                }

                if (j == 5) {
                    txt_random1.setBackground(getResources().getDrawable(R.drawable.profilescreen_about_skill_selector5));
                }

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                params.topMargin = 10;
                params.bottomMargin = 10;
                txt_random1.setLayoutParams(params);
                FlowLayout_profileAboutTabsSkillsDialog.addView(txt_random1);

                // cycle through the five skill backgrounds
                if (j == 5)
                    j = 0;

                j++;
            }
            TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
            txt_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only this button closes the dialog from code. Other dismissals depend on the
                    // dialog's own defaults.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
