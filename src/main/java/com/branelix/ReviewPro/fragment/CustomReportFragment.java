/*
 * Shows one page of report interfaces as a list where the user toggles which ones go into a custom
 * report. The page's items come in through the argument bundle, while the selection list belongs
 * to CustomizeReportActivity, so every page edits the same list. Item clicks and the select-all
 * button both change that list, redraw the adapter and ask the activity to refresh its summary.
 */
package com.branelix.ReviewPro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.CustomizeReportActivity;
import com.branelix.ReviewPro.adapter.CustomReportAdapter;
import com.branelix.ReviewPro.bean.CustomReportDataBases;
import com.branelix.ReviewPro.uitl.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CustomReportFragment extends Fragment implements CustomReportAdapter.ItemClickListener {
    private List<CustomReportDataBases.interFacesBase> items;
    public CustomReportAdapter adapter;
    private List<CustomReportDataBases.interFacesBase> selectedItems;
    /**
     * Tracks whether the select-all icon is shown as checked; the button click flips it, but item
     * clicks leave it unchanged.
     */
    private boolean allSelected = false;
    CustomizeReportActivity activity;


    /**
     * The list is stored under "customList2", which onCreateView reads back, so the list passed in
     * must really be Serializable or the cast fails.
     */
    public static CustomReportFragment newInstance(List<CustomReportDataBases.interFacesBase> items, String title) {
        CustomReportFragment fragment = new CustomReportFragment();
        Bundle args = new Bundle();
        args.putSerializable("customList2", (Serializable) items);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.item_customreportfragment, null);
        // A direct cast, so the fragment must be hosted by CustomizeReportActivity or this throws
        // ClassCastException.
        activity = (CustomizeReportActivity) getActivity();
        // The selection list is shared with the activity across all pages
        selectedItems = CustomizeReportActivity.selectedInterfaces;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ImageView selectAllButton = (ImageView) view.findViewById(R.id.ibtn_selectAll);
        items= (List<CustomReportDataBases.interFacesBase>) getArguments().getSerializable("customList2");

        adapter = new CustomReportAdapter(getContext(), items, selectedItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // All selected only if every item of this page is in the selection
        for (int i = 0; i < items.size(); i++) {
            if (!selectedItems.contains(items.get(i))) {
                allSelected = false;
                break;
            } else {
                allSelected = true;
            }
        }
        if (allSelected) {
            selectAllButton.setImageBitmap(BitmapUtils.readBitmap(getContext(), R.drawable.quanxuan_xz_icon));
        } else {
            selectAllButton.setImageBitmap(BitmapUtils.readBitmap(getContext(), R.drawable.quanxuan_icon));
        }
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the items at the activity's selectedPage index in its report data, not this
                // fragment's own list.
                List<CustomReportDataBases.interFacesBase> customList = activity.reportData.Data.get(activity.selectedPage).interFaces;
                if (allSelected) {
                    for (int i = 0; i < customList.size(); i++) {
                        selectedItems.remove(customList.get(i));
                    }
                    allSelected = false;
                } else {
                    allSelected = true;
                    for (int i = 0; i < customList.size(); i++) {
                        // The contains check keeps the shared selection free of duplicates when
                        // some items were already chosen.
                        if (!selectedItems.contains(customList.get(i))) {
                            selectedItems.add(customList.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                activity.updateSelectionSummary();
            }
        });
        return view;

    }

    @Override
    public void onItemClick(int position) {
        // The position indexes this page's items, the same list given to the adapter.
        if (selectedItems.contains(items.get(position))) {
            selectedItems.remove(items.get(position));
            Log.i("TAG", "选中的总数" + selectedItems.size());
        } else {
            selectedItems.add(items.get(position));
            Log.i("TAG", "选中的总数" + selectedItems.size());
        }
        adapter.notifyDataSetChanged();
        // Called after every toggle so the activity's view of the selection stays current.
        activity.updateSelectionSummary();
    }
}
