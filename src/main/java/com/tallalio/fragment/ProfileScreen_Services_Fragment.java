/*
 * Shows the profile's services in the same shared list layout, or an empty-state layout when
 * AppController_TallaLio.profileServicesList is empty. The write-review button from that layout is
 * kept gone here. The adapter is built in onCreateView and rebuilt each time the tab becomes
 * visible to the user, so the list follows the shared list's current contents. If a visibility
 * hint arrives before onCreateView has set the view fields, the helpers throw inside their own try
 * blocks and only print the error.
 */
package com.tallalio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.adapter.ProfileScreen_ServicesFragment_Adapter;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ObservableView.ObservableListView;
import com.tallalio.utill.ObservableView.ObservableScrollViewCallbacks;
import com.tallalio.utill.ObservableView.UiTestUtils;

/**
 * *************************************************************************
 * ProfileScreen_Services_Fragment
 */
public class ProfileScreen_Services_Fragment extends Fragment {

    ObservableListView listView_profileServiceTabFragment;
    Button btn_profileTabFragmentList_WriteReview;

    RelativeLayout layout_profile;
    LinearLayout noItems_Layout;
    View noItems_error_view_layout;

    /**
     * Rebuilds the adapter on each switch to this tab, picking up changes to the shared list made
     * since the view was created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                setProfileServicesFragmentAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profilescreen_fragment_scroll_listview, container, false);
        try {
            if(AppUtills.showLogs)
                Log.v("ProfileScreen_Services_Fragment", "called....");

            // Captured once and used both for the container lookup and for the scroll-callbacks
            // check.
            final Activity parentActivity = getActivity();
            btn_profileTabFragmentList_WriteReview = (Button) view.findViewById(R.id.btn_profileTabFragmentList_WriteReview);
            // GONE removes the button and its space; this tab offers no review action.
            btn_profileTabFragmentList_WriteReview.setVisibility(View.GONE);

            listView_profileServiceTabFragment = (ObservableListView) view.findViewById(R.id.listView_profileTabFragment);
            UiTestUtils.setDummyData(getActivity(), listView_profileServiceTabFragment);
            // The container must exist in the activity's view hierarchy for touch interception to
            // attach.
            listView_profileServiceTabFragment.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));
            layout_profile = (RelativeLayout) view.findViewById(R.id.layout_profile);
            noItems_Layout = (LinearLayout) view.findViewById(R.id.noItems_Layout);
            noItems_error_view_layout = view.findViewById(R.id.error_view_layout);
            if (parentActivity instanceof ObservableScrollViewCallbacks) {
                listView_profileServiceTabFragment.setScrollViewCallbacks((ObservableScrollViewCallbacks)parentActivity);
            }

            // The same size check is repeated inside the helper, which also handles the empty
            // case.
            if (AppController_TallaLio.profileServicesList.size() > 0) {
                setProfileServicesFragmentAdapter();
            } else {
                showNoItemsLayout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  view;
    }


    /**
     * Unlike the reviews tab, the adapter receives the shared list directly, and the button is
     * hidden again on each rebuild.
     */
    private void setProfileServicesFragmentAdapter() {
        try {
            if (AppController_TallaLio.profileServicesList.size() > 0) {
                layout_profile.setVisibility(View.VISIBLE);
                noItems_Layout.setVisibility(View.GONE);
                btn_profileTabFragmentList_WriteReview.setVisibility(View.GONE);
                listView_profileServiceTabFragment.setAdapter(new ProfileScreen_ServicesFragment_Adapter(getActivity(), AppController_TallaLio.profileServicesList));
            } else {
                showNoItemsLayout();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the empty-state layout, setting its image and the noServiceFound
     * title; errors are printed and the views keep their state.
     */
    private void showNoItemsLayout(){
        try {
            layout_profile.setVisibility(View.GONE);
            noItems_Layout.setVisibility(View.VISIBLE);
            ((ImageView)noItems_error_view_layout.findViewById(R.id.error_image)).setBackgroundResource(R.drawable.no_item_error_big);
            ((TextView)noItems_error_view_layout.findViewById(R.id.error_title)).setText(getResources().getString(R.string.noServiceFound));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
