/*
 * Fills the shared scrolling list layout with the profile's reviews and manages the floating
 * write-review button. The view fields must be found before the adapter-or-empty-state branch
 * runs, because both helpers write to them. The button starts invisible and three things can show
 * it: the empty state, a layout listener that measures whether the last row ends inside the list,
 * and the ShowHideOnScroll touch handler. A tap on it opens the review screen for the
 * "ProfileUserId" argument after a short delay.
 */
package com.tallalio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.Write_A_ReviewScreen_Activity;
import com.tallalio.adapter.ProfileScreen_ReviewsFragment_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ObservableView.ObservableListView;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;
import com.tallalio.utill.ObservableView.UiTestUtils;
import com.tallalio.utill.ShowHideOnScroll;

/**
 * Shows the profile's reviews from AppController_TallaLio.profileReviewsList, or an empty-state
 * layout when that list is empty. The write-review button is shown at once when there are no
 * reviews, and otherwise once every row fits on screen without scrolling.
 */
public class ProfileScreen_Review_Fragment extends Fragment {
    ObservableListView listView_profileReviewTabFragment;
    Button btn_profileTabFragmentList_WriteReview;
    RelativeLayout layout_profile;
    LinearLayout noItems_Layout;
    View noItems_error_view_layout;
    /**
     * Refreshed on every layout pass while the list container is visible: true when the last row's
     * bottom lies within the list height, false otherwise.
     */
    Boolean isFitToScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profilescreen_fragment_scroll_listview, container, false);
        try {
            if(AppUtills.showLogs)
                Log.v("ProfileScreen_Review_Fragment", "called....");
            listView_profileReviewTabFragment = (ObservableListView) view.findViewById(R.id.listView_profileTabFragment);
            UiTestUtils.setDummyData(getActivity(), listView_profileReviewTabFragment);
            // The container is looked up in the host activity's hierarchy, not in the inflated
            // view, so the activity must already hold a view with that id.
            listView_profileReviewTabFragment.setTouchInterceptionViewGroup((ViewGroup) getActivity().findViewById(R.id.container));
            // Scroll events reach the activity only when it implements the callbacks interface;
            // otherwise the list scrolls without reporting.
            if (getActivity() instanceof ObservableScrollViewCallbacks) {
                listView_profileReviewTabFragment.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
            }
            // These three lookups must come before the size check below, since both helpers read
            // the fields set here.
            layout_profile = (RelativeLayout) view.findViewById(R.id.layout_profile);
            noItems_Layout = (LinearLayout) view.findViewById(R.id.noItems_Layout);
            noItems_error_view_layout = view.findViewById(R.id.error_view_layout);
            // Reads the shared static list at creation time only; reviews added later are not
            // shown until the view is recreated.
            if (AppController_TallaLio.profileReviewsList.size() > 0) {
                setProfileReviewsFragmentAdapter();
            } else {
                showNoItemsLayout();
            }


            btn_profileTabFragmentList_WriteReview = (Button) view.findViewById(R.id.btn_profileTabFragmentList_WriteReview);
            // INVISIBLE keeps the button's layout space, so later show and hide animations do not
            // shift the list.
            btn_profileTabFragmentList_WriteReview.setVisibility(View.INVISIBLE);
            // With no reviews the list's layout listener never shows it: the no-items state does.
            if (AppController_TallaLio.profileReviewsList.size() == 0)
                btn_profileTabFragmentList_WriteReview.setVisibility(View.VISIBLE);

            btn_profileTabFragmentList_WriteReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                if (AppUtills.showLogs)
                                    Log.v("ProfileScreen_Review_Fragment", "btn_profileTabFragmentList_WriteReview click called");
                                if (ProfileScreen_Review_Fragment.this.getActivity() == null)
                                    return;
                                Intent intent = new Intent(ProfileScreen_Review_Fragment.this.getActivity(), Write_A_ReviewScreen_Activity.class);
                                // The fragment's arguments must carry a "ProfileUserId" string,
                                // which is passed on to the review screen under the same key.
                                intent.putExtra("ProfileUserId", getArguments().getString("ProfileUserId").toString());
                                ProfileScreen_Review_Fragment.this.getActivity().startActivity(intent);
                                // Replaces the default activity transition with a fade for this
                                // launch.
                                ProfileScreen_Review_Fragment.this.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        };
                        // The activity opens 500 ms after the tap. If the fragment is detached
                        // during that delay, getActivity() returns null and nothing opens.
                        h.postDelayed(r, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                // The listener is added to the list's observer and never removed, so it runs on
                // every layout pass for the life of the view.
                ViewTreeObserver vto = listView_profileReviewTabFragment.getViewTreeObserver();

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        try{
                            // The check runs only while the list container is visible, which means
                            // an adapter was set; in the empty state getAdapter() would return
                            // null.
                            if(view.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE) {
                            // Our ListView is not scrollable
                            if(listView_profileReviewTabFragment.getLastVisiblePosition() == listView_profileReviewTabFragment.getAdapter().getCount() -1 &&
                                    listView_profileReviewTabFragment.getChildAt(listView_profileReviewTabFragment.getChildCount() - 1) != null &&
                                    listView_profileReviewTabFragment.getChildAt(listView_profileReviewTabFragment.getChildCount() - 1).getBottom() <= listView_profileReviewTabFragment.getHeight())
                            {
                                // Fits when the last visible position is the last item and that
                                // row ends within the list: with 3 reviews, position 2 equals 3 -
                                // 1 and a bottom of 900 within a height of 1200 shows the button;
                                // with 10 rows and position 5 the list scrolls.
                                isFitToScreen = true;

                                if(AppUtills.showLogs)
                                    Log.v("scrollState", "// It doesn't fit... ");
                                    // The else branch never hides the button again, so once shown
                                    // here only ShowHideOnScroll can hide it.
                                    btn_profileTabFragmentList_WriteReview.setVisibility(View.VISIBLE);
                            }
                            // It's scrollable
                            else
                            { if(AppUtills.showLogs)
                                    Log.v("scrollState111111", " // It fits! ");

                                isFitToScreen = false;

                            }
                        }} catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Touches on the list drive the button's show and hide animations through
                // ShowHideOnScroll.
                listView_profileReviewTabFragment.setOnTouchListener(new ShowHideOnScroll(btn_profileTabFragmentList_WriteReview, R.anim.floating_action_button_show, R.anim.floating_action_button_hide));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }  catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Rechecks the list size so that calling it with an empty list falls back to the empty state;
     * the adapter gets only the activity, not the list.
     */
    private void setProfileReviewsFragmentAdapter(){
        try {
            if (AppController_TallaLio.profileReviewsList.size() > 0) {
                layout_profile.setVisibility(View.VISIBLE);
                noItems_Layout.setVisibility(View.GONE);
                listView_profileReviewTabFragment.setAdapter(new ProfileScreen_ReviewsFragment_Adapter(getActivity()));
            } else {
                showNoItemsLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the list container for the empty-state layout and fills its image and the
     * noReviewsFound title; a failure leaves the views as they were.
     */
    private void showNoItemsLayout(){
        try {
            layout_profile.setVisibility(View.GONE);
            noItems_Layout.setVisibility(View.VISIBLE);
            ((ImageView)noItems_error_view_layout.findViewById(R.id.error_image)).setBackgroundResource(R.drawable.no_item_error_big);
            ((TextView)noItems_error_view_layout.findViewById(R.id.error_title)).setText(getResources().getString(R.string.noReviewsFound));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
