/*
 * Exercises the favourites list with accounts seeded on the stub server. open() signs in, builds
 * the screen without extras and waits for its first adapter. The tests cover paging at 10 items a
 * page (reached by dragging to the end), pull-to-refresh, opening an applicant, deleting through a
 * long press and confirmation dialog, and picture handling in a reused cell. row, dragToEnd,
 * layout, tapInDialog, url and waitWithClock are inherited helpers.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.ScreenTest;
import com.branelix.ReviewPro.adapter.FavoriteAdapter;
import com.branelix.ReviewPro.bean.FavoriterDetails;
import com.branelix.ReviewPro.fragment.PositionFragmentTest;
import com.branelix.ReviewPro.uitl.ReviewApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.ReviewServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J62-J65: the favourites screen, started as the Me tab's favourites row does (no extras). */
public class FavoriteActivityTest extends ScreenTest {

    /**
     * Set by open(), which every test calls before using these fields.
     */
    private FavoriteActivity screen;
    private RecyclerView grid;

    private void open(String email) throws Exception {
        signIn(email);
        screen = Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class)).setup().get();
        grid = (RecyclerView) screen.findViewById(R.id.lv_favorite_list);
        // A non-null adapter is taken as the sign that the first page has loaded.
        waitUntil(() -> grid.getAdapter() != null);
    }

    @Test
    public void firstPageLoadsAndPullToRefreshLoadsItAgain() throws Exception {
        open("many@bulk.test"); // 25 favourites, 10 a page
        assertEquals(10, grid.getAdapter().getItemCount());
        row(grid, "应聘者1");
        RecyclerView.Adapter<?> first = grid.getAdapter();
        // onRefresh is what the swipe layout calls on a pull. The reload is detected by a new
        // adapter instance, since the count stays 10.
        screen.onRefresh(); // the swipe layout's pull
        waitUntil(() -> grid.getAdapter() != first);
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesThenSaysNoMore() throws Exception {
        open("many@bulk.test");
        // 25 items at 10 a page: the first drag brings 20, the second 25, and the third finds
        // nothing, showing the no-more toast while the count stays 25.
        dragToEnd(grid);
        waitUntil(() -> grid.getAdapter().getItemCount() == 20);
        dragToEnd(grid);
        waitUntil(() -> grid.getAdapter().getItemCount() == 25);
        dragToEnd(grid);
        waitUntil(() -> app.getString(R.string.There_is_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappingAFavouriteOpensItsApplicant() throws Exception {
        open("many@bulk.test");
        row(grid, "应聘者2").findViewById(R.id.iv_userhead).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApplicantDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The favourite's applicant id travels to the detail screen as the applicantId extra.
        assertEquals("bulk2", detail.getStringExtra("applicantId"));
    }

    @Test
    public void removingTheLastFavouriteLeavesTheEmptyView() throws Exception {
        String token = signIn("boss@consult.test");
        // The single favourite is added through the API client before the screen opens, so the
        // list starts with exactly one row.
        new ReviewApiClient(app).changeFavorite(url(R.string.addfavorite), "a11", token); // Tom Lee, her one favourite
        open("boss@consult.test");
        row(grid, "Tom Lee").findViewById(R.id.iv_userhead).performLongClick();
        tapInDialog(app.getString(R.string.btn_ok));
        // Removing the only row must swap the list for the empty view.
        waitUntil(() -> screen.findViewById(R.id.rl_nofavorite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void aDeleteConfirmedAfterAnEarlierOneRemovesTheFavouritePressed() throws Exception {
        PositionFragmentTest.register("favs@j65.test");
        String token = signIn("favs@j65.test");
        String position = PositionFragmentTest.publish(token, "职位");
        // Three new applications on a freshly published position, each favourited, give this new
        // account a known three-row list.
        for (int i = 1; i <= 3; i++) {
            new ReviewApiClient(app).changeFavorite(url(R.string.addfavorite), ReviewServer.addApplication(position, "0", "应聘者 " + i), token);
        }
        open("favs@j65.test");
        layout(grid);
        // The third row's name is read before any deletion, so it can be found again once two rows
        // are gone.
        String third = ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_userName)).getText().toString();
        View second = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_userhead);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_userhead).performLongClick();
        tapInDialog(app.getString(R.string.btn_ok));
        // The second row's view is held from before the first deletion. Its confirmation is
        // answered after the list has shrunk, so the delete must target the pressed favourite, not
        // whatever now sits at its old position.
        second.performLongClick(); // its confirmation is still open when the first favourite leaves
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        tapInDialog(app.getString(R.string.btn_ok));
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        // Only the third favourite may remain.
        row(grid, third);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void aCellReusedForAnApplicantWithoutAPictureShowsTheBlankOne() throws Exception {
        open("many@bulk.test");
        FavoriterDetails pictured = new FavoriterDetails();
        pictured.pictureId = url(R.string.GetPictureByUserIdCompany_url) + "bulk1";
        FavoriterDetails plain = new FavoriterDetails();
        // A hand-built adapter with one pictured and one picture-less item lets the same cell be
        // bound twice.
        RecyclerView.Adapter adapter = new FavoriteAdapter(screen, Arrays.asList(pictured, plain), screen);
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
        ImageView head = cell.itemView.findViewById(R.id.iv_userhead);
        adapter.bindViewHolder(cell, 0);
        // Waits, with the clock running, until the loaded picture has replaced the liebiao_zanwpic
        // placeholder.
        waitWithClock(() -> head.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.liebiao_zanwpic);
        // Rebinding the reused cell to the item with no pictureId must show liebiao_zanwpic again
        // instead of keeping the earlier picture.
        adapter.bindViewHolder(cell, 1);
        assertEquals(R.drawable.liebiao_zanwpic, shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromResId());
    }
}
