/*
 * Robolectric tests of three parts of the app: the terms screen's text, the FAQ WebView's page and
 * zoom settings, and the NoCall SQLite database used through DBFlow's ModelAdapter for Message.
 * The database test needs AppTestSupport.start() to run first, because it opens the database file
 * read-only by path and so cannot create it.
 */
package com.velderia.donotcall;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.persistence.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsFaqDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theTermsScreenShowsTheTerms() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.terms_conditions_button);
        Activity terms = next(menu);
        // The terms fragment's root is the first child of the content view, and that root's first
        // child is the TextView checked here.
        ViewGroup fragmentView = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.terms_conditions), ((TextView) fragmentView.getChildAt(0)).getText().toString());
    }

    @Test
    public void theFaqScreenLoadsTheFaqPageFittedAndZoomable() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.faq_button);
        WebView web = (WebView) next(menu).findViewById(R.id.web_view);
        // The FAQ screen must load its fixed FAQ address.
        assertEquals("https://www.psc.ms.gov/home/faq", shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        // Zoom with built-in controls, a wide viewport and overview mode together let the page fit
        // the screen and still be zoomed.
        assertTrue(settings.supportZoom());
        assertTrue(settings.getBuiltInZoomControls());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
    }

    @Test
    public void theAppStartOpensTheNoCallDatabaseWhereMessagesAreSavedAndLoaded() {
        AppTestSupport.start();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("NoCall").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, database.getVersion());
        database.close();

        ModelAdapter<Message> adapter = FlowManager.getModelAdapter(Message.class);
        Message welcome = message("Welcome", "Thanks for registering", "unread");
        adapter.insert(welcome);
        // In the fresh test database, the first insert gets id 1 and the next one gets 2.
        assertEquals(1, welcome.getId());
        Message loaded = new Message();
        loaded.setId(welcome.getId());
        // load fills the object from the row that matches its id.
        adapter.load(loaded);
        assertEquals("Welcome", loaded.getSubject());
        assertEquals("Thanks for registering", loaded.getBody());
        assertEquals("unread", loaded.getStatus());
        assertTrue(adapter.exists(loaded));

        // A null body is accepted on insert.
        Message second = message("Reminder", null, "read");
        adapter.insert(second);
        assertEquals(2, second.getId());
        // A Message that was never inserted must not be reported as existing.
        assertFalse(adapter.exists(new Message()));
    }

    private static Message message(String subject, String body, String status) {
        Message message = new Message();
        message.setSubject(subject);
        message.setBody(body);
        message.setStatus(status);
        return message;
    }
}
