package com.zenvolix.babaprayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.activities.MainActivity;
import com.zenvolix.babaprayer.others.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PagesTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int list, int position) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(list);
        waitFor(() -> recycler.getChildCount() > position);
        return recycler.getChildAt(position);
    }

    /** Recreates the page's view, as a return from the back stack does, and waits for its list to load again. */
    private static int reshownCount(MainActivity main, int list) throws InterruptedException {
        Fragment page = page(main);
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        RecyclerView recycler = main.findViewById(list);
        waitFor(() -> recycler.getAdapter() != null);
        return recycler.getAdapter().getItemCount();
    }

    /** Opens About us while the page's request is out, then lets the reply arrive. */
    private static void leaveBeforeTheReply(MainActivity main) throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_aboutus, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aProblemIsSentWithItsCategoryOnlyWhenBothAreGiven() throws InterruptedException {
        logIn("7", "Asha");
        MainActivity main = mainWithPage(R.id.nav_share_problems);
        click(main, R.id.send_btn);
        assertEquals("Problems field is empty!", ((EditText) main.findViewById(R.id.input_shareProblems)).getError().toString());
        type(main, R.id.input_shareProblems, "Looking for work");
        click(main, R.id.send_btn);
        assertEquals("Please select problems", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("/problem/add_problem"));

        ((Spinner) main.findViewById(R.id.category_spinner)).setSelection(4);
        click(main, R.id.send_btn);
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.input_shareProblems).isEmpty());
        Map<String, String> problem = backend.problems.get(0);
        assertEquals("7", problem.get("user_id"));
        assertEquals("Job", problem.get("problem_category"));
        assertEquals("Looking for work", problem.get("problem"));
        assertEquals("PENDING", problem.get("status"));
    }

    @Test
    public void anExperienceIsAddedOnlyWithATitleAndThenListed() throws InterruptedException {
        logIn("7", "Asha");
        MainActivity main = mainWithPage(R.id.nav_devotees_experience);
        click(main, R.id.add_devotees_btn);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_experience_txt)).setText("Felt at peace");
        add.findViewById(R.id.add_experience_btn).performClick();
        assertEquals("Experience title is empty", ((EditText) add.findViewById(R.id.add_exp_title)).getError().toString());
        ((EditText) add.findViewById(R.id.add_exp_title)).setText("Peace");
        add.findViewById(R.id.add_experience_btn).performClick();
        waitFor(() -> "Thanks for your comments!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Peace", backend.experiences.get(0).get("title"));

        MainActivity again = mainWithPage(R.id.nav_devotees_experience);
        View listed = row(again, R.id.devotees_recycler, 0);
        assertEquals("Asha", text(listed, R.id.tv_devotees_name));
        assertEquals("Peace", text(listed, R.id.tv_devotees_experience_title));
        assertEquals("Felt at peace", text(listed, R.id.tv_devotees_experience));
        assertEquals(1, reshownCount(again, R.id.devotees_recycler));
    }

    @Test
    public void socialActivitiesShowWithTheirImages() throws InterruptedException {
        MainActivity main = mainWithPage(R.id.nav_social_activity);
        View activity = row(main, R.id.recyclerView, 0);
        assertEquals("Food distribution, Shirdi", text(activity, R.id.activity_name));
        assertEquals("2026-11-14", text(activity, R.id.activity_date));
        waitFor(() -> requested("/uploads/social_activity/food_drive.png"));
        assertEquals(2, reshownCount(main, R.id.recyclerView));
    }

    /** The tour page's Train enquiry, filled in with the given email. */
    private static MainActivity trainEnquiry(String email) {
        MainActivity main = mainWithPage(R.id.nav_spiritual_tour);
        click(main, R.id.lineartrain);
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_phone_number, R.id.et_address, R.id.et_city, R.id.et_pincode};
        String[] values = {"Asha Rao", email, "9876543210", "12 Temple Road", "Pune", "411001"};
        for (int i = 0; i < fields.length; i++) {
            type(main, fields[i], values[i]);
        }
        return main;
    }

    @Test
    public void aTourEnquiryNeedsAValidEmailThenReachesTheServer() throws InterruptedException {
        MainActivity main = trainEnquiry("asha@site");
        assertEquals("Train", text(main.getWindow().getDecorView(), R.id.et_transport));
        click(main, R.id.btn_send);
        assertEquals("Email-Id is invalid", ((EditText) main.findViewById(R.id.et_email)).getError().toString());
        assertFalse(requested("/add_spirtual_tour"));

        type(main, R.id.et_email, "Asha.Rao2@mail.co.in");
        click(main, R.id.btn_send);
        waitFor(() -> page(main) instanceof SpiritualTourFragment);
        assertEquals("Train", backend.tours.get(0).get("transport"));
        assertEquals("Asha.Rao2@mail.co.in", backend.tours.get(0).get("email"));
        assertFalse(ShadowLog.getLogsForTag("tourUrl").stream().anyMatch(log -> log.msg.contains("Asha")));
    }

    @Test
    public void aPageLeftBeforeItsReplyArrivesIgnoresIt() throws InterruptedException {
        logIn("7", "Asha");
        MainActivity problems = mainWithPage(R.id.nav_share_problems);
        type(problems, R.id.input_shareProblems, "Looking for work");
        ((Spinner) problems.findViewById(R.id.category_spinner)).setSelection(4);
        problems.findViewById(R.id.send_btn).performClick();
        leaveBeforeTheReply(problems);

        MainActivity experience = mainWithPage(R.id.nav_devotees_experience);
        waitFor(() -> ((RecyclerView) experience.findViewById(R.id.devotees_recycler)).getAdapter() != null);
        click(experience, R.id.add_devotees_btn);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_exp_title)).setText("Peace");
        ((EditText) add.findViewById(R.id.add_experience_txt)).setText("Felt at peace");
        add.findViewById(R.id.add_experience_btn).performClick();
        leaveBeforeTheReply(experience);

        MainActivity tour = trainEnquiry("asha@site.example");
        tour.findViewById(R.id.btn_send).performClick();
        leaveBeforeTheReply(tour);
        assertEquals(1, backend.problems.size());
        assertEquals(1, backend.experiences.size());
        assertEquals(1, backend.tours.size());
    }

    @Test
    public void notificationsShowNewestFirstAndAreDeletedAfterAsking() throws InterruptedException {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertNotificationMsg("notification", "Evening aarti", "At seven", "2026-12-15 18:00");
        db.insertNotificationMsg("update", "New version", "Please update", "2026-12-16 09:00");
        MainActivity main = mainWithPage(R.id.nav_notifications);
        assertEquals(View.GONE, main.findViewById(R.id.img_no_notification).getVisibility());
        View update = row(main, R.id.recycler_all_notification, 0);
        assertEquals("New version", text(update, R.id.update_title_notifi));
        assertEquals("Evening aarti", text(row(main, R.id.recycler_all_notification, 1), R.id.offer_title_notifi));
        update.findViewById(R.id.update_btn_notifi).performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenvolix.babaprayer", store.getDataString());

        click(main, R.id.delete_fab_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(2, db.getAllNotification().getCount());
        confirm.findViewById(R.id.cus_dlg_btn_pos).performClick();
        assertEquals(0, db.getAllNotification().getCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_all_notification)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_no_notification).getVisibility());
        assertFalse(confirm.isShowing());
    }
}
