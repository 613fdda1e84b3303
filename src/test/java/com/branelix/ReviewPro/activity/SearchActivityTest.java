/*
 * Checks the applicant search screen, reached the same way the app reaches it. openSearch signs in
 * and fetches the first position through the API client. It then builds the applicant-list intent
 * with the extras the position list sends, taps that list's search button and builds the search
 * screen from the intent the tap queued. One test searches a keyword and follows the single hit to
 * the applicant detail. The other enters only spaces and expects an error on the field with no
 * search made, seen in the result list never getting an adapter.
 */
package com.branelix.ReviewPro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ServerTest;
import com.branelix.ReviewPro.bean.PositionDeatil;
import com.branelix.ReviewPro.bean.PositionModel;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;

/** J142: the search of a position's applicants, opened from the applicant list. */
public class SearchActivityTest extends ServerTest {

    /** Opens the applicant list of p1 as PositionAdapter does, then its search button. */
    private SearchActivity openSearch() {
        // signIn returns the session token. It is needed here because the position query is sent
        // directly, outside any screen.
        String token = signIn("admin@branelix.test");
        PositionModel positions = new Gson().fromJson(new ReviewApiClient(app).postPositionQuery(url(R.string.getposition_url), 20, "", token),
                PositionModel.class);
        // Only the first position in the response is used, so which applicants the search can find
        // depends on the server's order.
        PositionDeatil p = positions.Data.get(0);
        Intent intent = new Intent(app, ApplicantActivity.class);
        intent.putExtra("positionid", p._id);
        // Participants travel as a JSON string, not as a parcelable list, so Gson serializes them
        // here.
        intent.putExtra("interviewerJson", new Gson().toJson(p.participants));
        intent.putExtra("state", "0");
        intent.putExtra("positionName", p.position);
        intent.putExtra("positionInList", 0);
        // The cast to Serializable selects the putExtra overload that stores the list as a
        // serializable extra.
        intent.putExtra("menuItems", (Serializable) p.menuItems);
        // The eight process-state labels go into one bundle, and putExtras merges them in, so the
        // applicant list reads them as ordinary string extras.
        Bundle bundle = new Bundle();
        bundle.putString("newCreat", p.processState.newCreat);
        bundle.putString("shortList", p.processState.shortList);
        bundle.putString("offerInterview", p.processState.offerInterview);
        bundle.putString("scheduleInterview", p.processState.scheduleInterview);
        bundle.putString("offer", p.processState.offer);
        bundle.putString("offerNotify", p.processState.offerNotify);
        bundle.putString("reject", p.processState.reject);
        bundle.putString("rejectNotify", p.processState.rejectNotify);
        intent.putExtras(bundle);
        ApplicantActivity applicants = Robolectric.buildActivity(ApplicantActivity.class, intent).setup().get();
        applicants.findViewById(R.id.iv_search).performClick();
        // The search screen is built from the exact intent the applicant list started, so it gets
        // whatever extras that screen forwards.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(applicants).getNextStartedActivity()).setup().get();
    }

    @Test
    public void findsApplicantByEmailAndOpensIt() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search)).setText("ZHAO");
        // The search runs when the search label is tapped, not while the text changes.
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView list = search.findViewById(R.id.rv_search);
        // The adapter is set only once results come back, so its appearance marks the end of the
        // request.
        waitUntil(() -> list.getAdapter() != null);
        // Laying the list out at 480 by 800 creates the view holder for the first row, which the
        // click below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ApplicantDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail opens by applicant id; a1 is the only applicant the keyword matches.
        assertEquals("a1", detail.getStringExtra("applicantId"));
    }

    @Test
    public void emptyKeywordIsNotSent() throws Exception {
        SearchActivity search = openSearch();
        EditText keyword = search.findViewById(R.id.et_search);
        // Two spaces are not an empty string, so the error expected below means the screen trims
        // the keyword before it checks it.
        keyword.setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        assertNotNull(keyword.getError());
        // No adapter was ever set, so no result came back, whereas in the other test the adapter
        // marks the arrival of results.
        assertNull(((RecyclerView) search.findViewById(R.id.rv_search)).getAdapter());
    }
}
