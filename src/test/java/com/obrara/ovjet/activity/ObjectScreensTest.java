/*
 * Drives the app's object, place, tag-in, report, registration, service and profile screens end to
 * end under Robolectric. Each test builds real activities from intents, clicks their views and
 * dialogs, and checks what a local StubServer, started fresh for every test, sends back or keeps.
 * setUp starts the server, moves the device to a fixed point and signs in a new creator; tearDown
 * puts the location back, releases the manager and stops the server, so the shared singletons are
 * left as they were found. The static helpers create objects the way a user would and poll the
 * main looper until a condition or toast appears. They find views by walking the view tree for a
 * text or a type.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.UsersStarsStampsScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.NetworkError;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.parser.TaginParser;
import com.obrara.stub.server.Stored;
import com.obrara.stub.server.StubServer;

/** The object, place and tag-in screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObjectScreensTest {
    /**
     * Started in setUp and stopped in tearDown, so data one test stores is not seen by the next.
     */
    private StubServer mServer;
    /**
     * The location the manager reports right after init, saved before any moveTo so tearDown can
     * restore it.
     */
    private GeoPoint mHome;
    /** The signed-in user who creates the objects. */
    private String mCreator;

    @Before
    public void setUp() throws Exception {
        // Started before the sign-in steps below, which depend on the server answering.
        mServer = StubServer.start(0);
        // MainPageActivity, the home screen these screens are reached from, runs the location manager.
        UserLocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Read before the first moveTo; read after it, this would hold the test's own point and
        // tearDown would restore nothing.
        mHome = UserLocationManager.getInstance().getLocation();
        // GeoPoint takes microdegrees: 37566500 is 37.5665° and 126978000 is 126.978°, the same
        // point Stored.place uses later as floats.
        moveTo(37566500, 126978000);
        // mCreator keeps the new user's name, which is used to sign back in and as the name shown
        // on that user's more screen.
        mCreator = SignInActivityTest.newUser("secret1");
        // Signed in here, so each create() call in a test is made by this user unless the test
        // switches users first.
        SignInActivityTest.signIn(mCreator, "secret1");
    }

    @After
    public void tearDown() {
        // Restored before release, because moveTo needs the manager still running.
        moveTo(mHome.getLatitudeE6(), mHome.getLongitudeE6());
        UserLocationManager.getInstance().release();
        mServer.stop();
    }

    // ---- jobs ----

    @Test
    public void createdObjectIsStoredAndShownOnItsInfoScreen() throws Exception {
        ObjectBriefInfo created = create("Blue Cafe", "Cafe");
        // Objects saved through the editor come back with the subtype "poi".
        assertEquals("poi", created.mSubType);

        ObjectInfoActivity info = info(created.mId, "Blue Cafe");
        assertTrue(hasText(info, "Blue Cafe"));
        // create() never fills the description, so the info screen shows the default text.
        assertTrue(hasText(info, info.getString(R.string.object_creation_default_desc)));
    }

    @Test
    public void editingTheProfileChangesIt() throws Exception {
        ObjectBriefInfo created = create("Red Bakery", "Bakery");
        ObjectInfoActivity info = info(created.mId, "Red Bakery");
        // The edit button starts the editor for a result; the test takes the recorded intent and
        // builds the editor itself.
        info.findViewById(R.id.ObjectEditBtn).performClick();
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ObjectEditorActivity.class.getName(), edit.getComponent().getClassName());

        // setup() runs the editor through create, start and resume, so its views are laid out
        // before they are filled.
        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.Desc)).setText("Fresh bread daily");
        // The header's right button saves; the save answers later, so the next line polls for
        // finish.
        clickRight(editor);
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // A new info screen reloads from the server, so the new description can only appear if the
        // save was stored.
        assertTrue(hasText(info(created.mId, "Red Bakery"), "Fresh bread daily"));
    }

    @Test
    public void duplicateNameIsReported() throws Exception {
        create("Green Park", "Park");
        ObjectEditorActivity editor = editor();
        // seen() needs each view to be actually on screen, not just present in the layout.
        for (int id : new int[] {R.id.Image1, R.id.Name, R.id.CheckDupBtn, R.id.LocFindBtn, R.id.CategoryBg}) {
            assertTrue(seen(editor.findViewById(id)));
        }
        ((EditText) editor.findViewById(R.id.Name)).setText("green park");
        // The typed name is lower case while the stored one is "Green Park", so the duplicate is
        // still reported when only the case differs.
        editor.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(editor.getString(R.string.object_creation_already_exist));
    }

    @Test
    public void taginWithTextIsPostedAndListedByItsTag() throws Exception {
        ObjectBriefInfo obj = create("Old Tower", "Sight");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaginActivity.class);
        // The target object goes in as a parcelable extra; the screen takes what to tag from it.
        i.putExtra(TaginActivity.EXTRA_TARGET, obj);
        TaginActivity tagin = Robolectric.buildActivity(TaginActivity.class, i).setup().get();
        for (int id : new int[] {R.id.AddrBar, R.id.TextInput, R.id.TagBtn, R.id.CameraBtn, R.id.StampBtn}) {
            assertTrue(seen(tagin.findViewById(id)));
        }
        ((EditText) tagin.findViewById(R.id.TextInput)).setText("Great view from the top");
        ((TextView) tagin.findViewById(R.id.TagText)).setText("view");
        // Posts the text with the tag "view"; the result code is checked only after the screen
        // finishes.
        clickRight(tagin);
        waitFor(() -> tagin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tagin).getResultCode());

        Intent t = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class);
        t.putExtra(TagInfoActivity.EXTRA_OBJ_DATA, obj);
        TagInfoActivity tags = Robolectric.buildActivity(TagInfoActivity.class, t).setup().get();
        // A fresh TagInfoActivity has to load the object's tags from the server before "view" can
        // show.
        waitFor(() -> seen(findText(tags.getWindow().getDecorView(), "view")));
    }

    @Test
    public void reportIsSent() throws Exception {
        ObjectBriefInfo obj = create("Grey Mall", "Shop");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectReportActivity.class);
        i.putExtra(ObjectReportActivity.EXTRA_TARGET, obj);
        ObjectReportActivity report = Robolectric.buildActivity(ObjectReportActivity.class, i).setup().get();
        // The type field opens a dialog holding a ListView; the first reason in it is picked.
        report.findViewById(R.id.TypeBg).performClick();
        ListView reasons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(null, 0, 0);
        report.findViewById(R.id.ReportBtn).performClick();
        // Sending asks for confirmation first, and the report goes out only after OK.
        clickDialog(report.getString(R.string.common_ok));
        // The success toast is formatted with the object's name, so a toast for another object
        // would not match.
        waitForToast(report.getString(R.string.object_report_success, "Grey Mall"));
    }

    @Test
    public void creatorSendsARegistrationRequestFromTheInfoScreen() throws Exception {
        ObjectBriefInfo created = create("Sky Cafe", "Cafe");
        ObjectInfoActivity info = info(created.mId, "Sky Cafe");
        View request = info.findViewById(R.id.LeftMenuReqRegObj);
        // The request entry is shown only once the info screen has loaded the object for its
        // creator, so the test polls instead of clicking at once.
        waitFor(() -> request.getVisibility() == View.VISIBLE);
        request.performClick();
        Intent form = shadowOf(info).getNextStartedActivityForResult().intent;
        ObjectRegistrationActivity regi = Robolectric.buildActivity(ObjectRegistrationActivity.class, form).setup().get();
        // The register button must be visible on the form before it can be used.
        assertEquals(View.VISIBLE, regi.findViewById(R.id.RegisterBtn).getVisibility());
        ((com.obrara.ovjet.widget.NamedEditText) regi.findViewById(R.id.Description)).setContent("I run this cafe");
        regi.findViewById(R.id.RegisterBtn).performClick();
        waitFor(() -> regi.isFinishing());

        // Checked both ways: the result intent tells the info screen a request was made, and the
        // server holds the request under the object's id.
        assertTrue(shadowOf(regi).getResultIntent().getBooleanExtra(ObjectRegistrationActivity.EXTRA_REQUESTED, false));
        // No type is picked in this test, so the stored reason is expected to be the type_4 label.
        assertEquals(regi.getString(R.string.object_regi_type_4), Stored.registrationRequest(created.mId).get("reason"));
        assertEquals("I run this cafe", Stored.registrationRequest(created.mId).get("desc"));

        // the stand-in keeps the request: the info screen now offers to cancel it
        View cancel = info(created.mId, "Sky Cafe").findViewById(R.id.LeftMenuCancelRegObj);
        // The cancel entry is polled for, since it depends on the reloaded object.
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherUsersEditIsRefusedAndTheCreatorKeepsTheObjectAfterSigningInAgain() throws Exception {
        ObjectBriefInfo created = create("Tea House", "Cafe");
        // A second new user replaces the creator in the session before the editor opens.
        SignInActivityTest.signIn(SignInActivityTest.newUser("secret1"), "secret1");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ObjectEditorActivity.class).putExtra("ExtraObject", created);
        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.Desc)).setText("Mine now");
        clickRight(editor);
        // The server refuses the save; the editor shows the failure toast and stays open.
        waitForToast(editor.getString(R.string.object_creation_save_fail));
        assertTrue(!editor.isFinishing());

        SignInActivityTest.signIn(mCreator, "secret1");
        ObjectInfoActivity info = info(created.mId, "Tea House");
        // After the creator signs in again, the edit button comes back on the object's info
        // screen.
        waitFor(() -> info.findViewById(R.id.ObjectEditBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void placesToTagInAreThoseNearbyAndThoseFollowed() throws Exception {
        create("Corner Shop", "Shop");
        // From 37.5665°, 126.978° to 37.7°, 127.1°: about 0.13° of latitude (14.8 km) and 0.12° of
        // longitude (10.8 km at this latitude), some 18 km in all.
        moveTo(37700000, 127100000);
        // Created at the far point, so its stored position lies far from home.
        ObjectBriefInfo far = create("Hill Temple", "Temple");
        // Back home before the follow, so only "Corner Shop" is near the device.
        moveTo(37566500, 126978000);
        // Followed through the network layer directly, with no screen involved.
        NetworkManager.getInstance().reqFollowObject(null, far.mId, new RelationParser("object", far.mId));

        TaginSelectObjectActivity select = Robolectric.buildActivity(TaginSelectObjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaginSelectObjectActivity.class)).setup().get();
        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.ListView);
        // The list loads on its own; the default tab offers the nearby place and not the far one.
        waitFor(() -> offers(list, "Corner Shop"));
        assertTrue(!offers(list, "Hill Temple"));
        // Switching to the first tab swaps the list's contents, so the same adapter is polled
        // again.
        select.findViewById(R.id.PageViewTab).findViewById(com.obrara.ovjet.widget.ObliquenessBgTab.TAB_FIRST).performClick();
        // The followed place shows up under a group whose header reads "What you follow".
        waitFor(() -> offers(list, "Hill Temple") && offers(list, "What you follow"));
    }

    @Test
    public void usersOwnServiceIsAddedAndDeletedFromTheirMoreScreen() throws Exception {
        // The signed-in user's own more screen, which offers the edit button for that user's
        // services.
        ObjectInfoMoreMapActivity more = more(UserInfo.getInstance().getUserId(), mCreator);
        more.findViewById(R.id.ObjectEditBtn).performClick();
        Intent edit = shadowOf(more).getNextStartedActivityForResult().intent;
        ServiceEditActivity services = Robolectric.buildActivity(ServiceEditActivity.class, edit).setup().get();
        // On the service list the right header button starts the new-service screen for a result.
        clickRight(services);
        Intent add = shadowOf(services).getNextStartedActivityForResult().intent;
        NewServiceActivity service = Robolectric.buildActivity(NewServiceActivity.class, add).setup().get();
        service.findViewById(R.id.TypeBg).performClick();
        // The type picker is a dialog list; its first service type is chosen.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        ((EditText) service.findViewById(R.id.Name)).setText("My blog");
        ((EditText) service.findViewById(R.id.Parameter)).setText("http://blog.example");
        service.findViewById(R.id.Ok_Btn).performClick();
        waitFor(() -> service.isFinishing());
        // Activities built one by one do not pass results to each other, so the new service's
        // result is handed to the list by hand.
        shadowOf(services).receiveResult(add, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());

        ListView list = (ListView) services.findViewById(R.id.ListView);
        // The row is built straight from the adapter, so its text can be checked without laying
        // out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(hasText(row, "My blog"));
        // deleted only once the stand-in, which holds it under the user, answers
        row.findViewById(R.id.RemoveBtn).performClick();
        clickDialog(services.getString(R.string.common_ok));
        // The row is removed from the list only after the server confirms the delete, so the count
        // is polled.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void anotherUserIsFollowedAndBlockedFromTheirMoreScreen() throws Exception {
        // The creator's id is taken now, because signing in as someone else replaces what UserInfo
        // returns.
        int creator = UserInfo.getInstance().getUserId();
        String other = SignInActivityTest.newUser("secret1");
        SignInActivityTest.signIn(other, "secret1");
        // Kept for the second half, where the creator opens this user's more screen.
        int otherId = UserInfo.getInstance().getUserId();
        ObjectInfoMoreMapActivity more = more(creator, mCreator);
        more.findViewById(R.id.BotRightBtn).performClick();
        // Following succeeds when the button's label turns into the unfollow text.
        waitFor(() -> more.getString(R.string.common_unfollow_user).equals(((TextView) more.findViewById(R.id.BotRightBtnText)).getText().toString()));
        // the centre button searches this user's tags
        more.findViewById(R.id.BotCenterBtn).performClick();
        Intent tags = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals("user", tags.getStringExtra(TagSearchActivity.EXTRA_TYPE));
        // The tag search gets the creator's id and the type "user".
        assertEquals(creator, tags.getIntExtra(TagSearchActivity.EXTRA_ID, 0));
        more.findViewById(R.id.ObjectReportBtn).performClick();
        // The report button's dialog offers a block choice, and a second dialog confirms it.
        clickDialog(more.getString(R.string.common_do_block));
        clickDialog(more.getString(R.string.common_ok));
        // The block toast is formatted with the blocked user's name.
        waitForToast(more.getString(R.string.object_info_block_success, mCreator));

        // the stand-in keeps the block: the blocked user can't follow back
        SignInActivityTest.signIn(mCreator, "secret1");
        ObjectInfoMoreMapActivity back = more(otherId, other);
        back.findViewById(R.id.BotRightBtn).performClick();
        // With the block in place, the creator's follow attempt ends in the failure toast.
        waitForToast(back.getString(R.string.object_info_follow_user_fail));
    }

    @Test
    public void categoryTappedInTheListIsTheNewObjects() throws Exception {
        // Two categories, so the list's first row carries two names, one of which the editor has
        // not chosen yet.
        post("/api/admin/category", "name=Cafe");
        post("/api/admin/category", "name=Park");
        ObjectEditorActivity editor = editor();
        TextView category = (TextView) editor.findViewById(R.id.Category);
        // The editor picks a category on its own once the list loads, and the test waits for that
        // first.
        waitFor(() -> category.getText().length() > 0);
        editor.findViewById(R.id.CategoryBg).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        CategoryListSelectActivity list = Robolectric.buildActivity(CategoryListSelectActivity.class, pick).setup().get();
        // the first row's two categories: tap the one not chosen yet
        View row = ((ListView) list.findViewById(R.id.ListView)).getChildAt(0);
        TextView first = (TextView) row.findViewById(R.id.FirstName);
        // Whichever of the row's two names is not already chosen is tapped. If the editor shows
        // "Cafe" and FirstName reads "Cafe", then SecondName, "Park", is tapped, so the change can
        // be seen.
        TextView other = first.getText().toString().equals(category.getText().toString()) ? (TextView) row.findViewById(R.id.SecondName) : first;
        String name = other.getText().toString();
        // tap() sends real touch events through the window's root rather than calling
        // performClick.
        tap(other);
        // tap() runs the main looper until idle, so the list has finished by the time this check
        // runs.
        assertTrue(list.isFinishing());
        // The picked category is handed back by hand, as with the other results built in this
        // file.
        shadowOf(editor).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(name, category.getText().toString());
    }

    @Test
    public void moreScreenShowsTheObjectsNameAndMapAndOpensItsDetails() throws Exception {
        ObjectBriefInfo obj = create("Lime Diner", "Diner");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoMoreMapActivity.class);
        i.putExtra(ObjectInfoMoreMapActivity.EXTRA_OBJ_DATA, obj);
        ObjectInfoMoreMapActivity more = Robolectric.buildActivity(ObjectInfoMoreMapActivity.class, i).setup().get();
        // The object's name and its map both have to be actually on screen, not just in the
        // layout.
        assertTrue(seen(findText(more.getWindow().getDecorView(), "Lime Diner")));
        assertTrue(seen(more.findViewById(R.id.MapView)));
        tap(more.findViewById(R.id.MoreMenuBtn3));
        // The details screen is started with a plain startActivity, not for a result.
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(ObjectInfoMoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        ObjectInfoMoreDetailActivity details = Robolectric.buildActivity(ObjectInfoMoreDetailActivity.class, detail).setup().get();
        // The details screen shows the parking-info label once it is set up.
        assertTrue(seen(findText(details.getWindow().getDecorView(), details.getString(R.string.object_info_more_detail_parking_info))));
    }

    @Test
    public void moreScreenOpenedWithoutAnObjectClosesAtOnce() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoMoreMapActivity.class);
        // create() alone is enough, since the screen finishes during onCreate when it gets no
        // object.
        ActivityController<ObjectInfoMoreMapActivity> more = Robolectric.buildActivity(ObjectInfoMoreMapActivity.class, i).create();
        assertTrue(more.get().isFinishing());
        // Destroyed so the half-started activity does not stay open after the test.
        more.destroy();
    }

    @Test
    public void usersOwnProfileIsSavedAndReadBackThroughTheirInfo() throws Exception {
        ObjectBriefInfo me = new ObjectBriefInfo("user");
        me.mId = UserInfo.getInstance().getUserId();
        // A "user" object carrying the signed-in id tells the editor to edit this user's own
        // profile.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ObjectEditorActivity.class).putExtra(ObjectEditorActivity.EXTRA_OBJECT, me);
        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.Desc)).setText("Climbs old towers");
        clickRight(editor);   // with the gender switch's choice: "female" unless "male" is picked
        // Saving the profile also finishes the editor, so this waits for that finish.
        waitFor(() -> editor.isFinishing());

        // opened from the main page, the editor loads the profile from the user's info
        ObjectEditorActivity again = Robolectric.buildActivity(ObjectEditorActivity.class,
                edit.putExtra(ObjectEditorActivity.EXTRA_FROM, ObjectEditorActivity.FROM_ACTI_MAIN)).setup().get();
        // The second editor gets the same intent plus the main-page origin and must fetch the
        // description back from the server.
        waitFor(() -> "Climbs old towers".equals(((EditText) again.findViewById(R.id.Desc)).getText().toString()));
        assertEquals("female", ((ObjectBriefInfo) ReflectionHelpers.getField(again, "mObject")).mGender);   // none before
    }

    @Test
    public void onlyItsPosterDeletesATaginWhichThenLeavesItsThreadAndTimeline() throws Exception {
        // The place is stored straight into the server, skipping the editor; its coordinates are
        // the home point set in setUp.
        int park = Stored.place("Elm Park", 37.5665f, 126.978f, 1);
        TaginParser posted = new TaginParser();
        // Posted through the network layer as the creator; the parser is filled in when the answer
        // arrives.
        NetworkManager.getInstance().reqTagIn(null, park, null, "picnic at noon", null, false, "Android", null, posted);
        // mMsg stays null until the post's answer is parsed, and its id is needed for the thread
        // intent.
        waitFor(() -> posted.mMsg != null);
        // Built once and reused for all three thread screens below.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("TaginId", posted.mMsg.mId);
        ObjectInfoActivity before = info(park, "Elm Park");
        // The post has to reach the place's timeline first, so its later absence means something.
        waitFor(() -> shows(before, "picnic at noon"));   // on the place's timeline

        // A different user opens the thread, to show the delete is refused for anyone but the
        // poster.
        SignInActivityTest.signIn(SignInActivityTest.newUser("secret1"), "secret1");
        ThreadActivity other = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
        waitFor(() -> shows(other, "picnic at noon"));
        other.showDialog(1);   // the delete confirmation, which the screen offers the poster alone
        clickDialog(other.getString(R.string.common_ok));
        waitForToast(other.getString(R.string.thread_delete_fail));
        // Besides the toast, the network manager keeps the error code for the refused delete.
        assertEquals(NetworkError.NERR_CANNOT_DELETE_TAGIN, NetworkManager.getInstance().getError().intValue());

        SignInActivityTest.signIn(mCreator, "secret1");
        ThreadActivity mine = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
        waitFor(() -> shows(mine, "picnic at noon"));
        ((View) ReflectionHelpers.getField(mine, "mListHeader")).performLongClick();
        // A long click on the header opens a menu with delete, and delete then asks to confirm.
        clickDialog(mine.getString(R.string.common_delete));
        clickDialog(mine.getString(R.string.common_ok));
        waitForToast(mine.getString(R.string.thread_delete_success));
        // A successful delete closes the thread screen.
        assertTrue(mine.isFinishing());

        ThreadActivity gone = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
        // Waits until the loading indicator is off, or the text would be missing only because
        // loading had not finished.
        waitFor(() -> !gone.isShowIndicator());
        assertTrue(!shows(gone, "picnic at noon"));
        ObjectInfoActivity after = info(park, "Elm Park");
        // The same wait for the place's timeline, before checking that the post is gone there too.
        waitFor(() -> !after.isShowIndicator());
        assertTrue(!shows(after, "picnic at noon"));
    }

    // ---- rules ----

    /** A name is taken only near its object: the same name elsewhere is available. */
    @Test
    public void nameIsCheckedAgainstObjectsNearby() throws Exception {
        // Created at the home point, so the name is taken only near there.
        create("Central Station", "Station");
        moveTo(37600000, 127100000); // about 11 km away
        ObjectEditorActivity editor = editor();
        ((EditText) editor.findViewById(R.id.Name)).setText("Central Station");
        ShadowToast.reset(); // create()'s own check left the same toast
        editor.findViewById(R.id.CheckDupBtn).performClick();
        // Away from home, the same name passes the check.
        waitForToast(editor.getString(R.string.object_creation_valid_name));
    }

    /** A name taken between its check and the creation is refused, and the screen says why. */
    @Test
    public void creationOfANameTakenMeanwhileIsRefused() throws Exception {
        ObjectEditorActivity late = editor();
        // The editor is opened and its category loaded before anyone else takes the name.
        waitFor(() -> ((TextView) late.findViewById(R.id.Category)).getText().length() > 0);
        ((EditText) late.findViewById(R.id.Name)).setText("White House");
        late.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(late.getString(R.string.object_creation_valid_name));
        // The name passed the check, and only then is it taken by a second object created in
        // between.
        create("White House", "Home");

        // A location is still picked as in create(), so the save can get as far as the server.
        late.findViewById(R.id.LocFindBtn).performClick();
        Intent pick = shadowOf(late).getNextStartedActivityForResult().intent;
        LocSelectionMapActivity map = Robolectric.buildActivity(LocSelectionMapActivity.class, pick).setup().get();
        clickRight(map);
        shadowOf(late).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        clickRight(late);
        clickDialog(late.getString(R.string.common_ok));
        // The server's refusal reaches the screen as the duplicate toast, and the editor stays
        // open.
        waitForToast(late.getString(R.string.object_creation_fail_duplicate));
        assertTrue(!late.isFinishing());
    }

    /** A deleted object is gone: its info screen reports it and closes. */
    @Test
    public void deletedObjectIsNoLongerShown() throws Exception {
        ObjectBriefInfo created = create("Pink Kiosk", "Kiosk");
        ObjectInfoActivity info = info(created.mId, "Pink Kiosk");
        info.findViewById(R.id.ObjectEditBtn).performClick();
        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        // Deleting asks to confirm; after OK the editor finishes and marks the result as deleted.
        editor.findViewById(R.id.DeleteBtn).performClick();
        clickDialog(editor.getString(R.string.common_ok));
        waitFor(() -> editor.isFinishing());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(ObjectEditorActivity.EXTRA_DELETED, false));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, created.mId);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "object");
        // The same id and type as info() uses, but without waiting for a name that will not come.
        ObjectInfoActivity gone = Robolectric.buildActivity(ObjectInfoActivity.class, i).setup().get();
        // Loading the deleted object fails; the screen shows the error toast and finishes.
        waitForToast(gone.getString(R.string.object_info_network_error));
        assertTrue(gone.isFinishing());
    }

    // ---- helpers ----

    static void moveTo(int latE6, int lngE6) {
        // Two steps: the point is set as the new location and then made the current one, which is
        // what screens read.
        UserLocationManager.getInstance().setNewLocation(new GeoPoint(latE6, lngE6));
        UserLocationManager.getInstance().updateNewLocToCurrent();
    }


    /** Creates the object through ObjectEditorActivity, its category put in first; returns its result. */
    static ObjectBriefInfo create(String name, String category) throws Exception {
        // The category is URL-encoded for the form, so "Tea & Cake" is sent as "Tea+%26+Cake" and
        // stays one value.
        post("/api/admin/category", "name=" + URLEncoder.encode(category, "UTF-8"));
        ObjectEditorActivity editor = editor();
        // Waits until the editor's category label reads exactly the posted name; if it never does,
        // waitFor's final assert fails the test.
        waitFor(() -> category.equals(((TextView) editor.findViewById(R.id.Category)).getText().toString()));
        ((EditText) editor.findViewById(R.id.Name)).setText(name);
        editor.findViewById(R.id.CheckDupBtn).performClick();
        // The name check has to pass before saving; a duplicate would show a different toast and
        // time out here.
        waitForToast(editor.getString(R.string.object_creation_valid_name));

        editor.findViewById(R.id.LocFindBtn).performClick();
        // The location picker is started for a result, built by hand, confirmed with its right
        // header button and its result handed back.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        LocSelectionMapActivity map = Robolectric.buildActivity(LocSelectionMapActivity.class, pick).setup().get();
        clickRight(map);
        shadowOf(editor).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        clickRight(editor);
        // Saving shows a confirmation dialog first, and OK sends the object.
        clickDialog(editor.getString(R.string.common_ok));
        // A completion dialog with the name in it follows once the server has stored the object.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                editor.getString(R.string.object_creation_complte_notice, name)));
        // Closing the completion dialog finishes the editor with RESULT_OK.
        clickDialog(editor.getString(R.string.common_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The created object, with its server id, comes back in the result under EXTRA_OBJECT.
        return shadowOf(editor).getResultIntent().getParcelableExtra(ObjectEditorActivity.EXTRA_OBJECT);
    }

    /** A user's "more" screen. */
    static ObjectInfoMoreMapActivity more(int id, String name) {
        // A "user" object built from just an id and a name is enough to open a user's more screen.
        ObjectBriefInfo user = new ObjectBriefInfo("user");
        user.mId = id;
        user.mName = name;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoMoreMapActivity.class);
        return Robolectric.buildActivity(ObjectInfoMoreMapActivity.class, i.putExtra(ObjectInfoMoreMapActivity.EXTRA_OBJ_DATA, user)).setup().get();
    }

    static ObjectEditorActivity editor() {
        // An editor opened with no object extra, as for a new object.
        return Robolectric.buildActivity(ObjectEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObjectEditorActivity.class)).setup().get();
    }

    static ObjectInfoActivity info(int id, String name) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, id);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "object");
        ObjectInfoActivity info = Robolectric.buildActivity(ObjectInfoActivity.class, i).setup().get();
        // Returns only after the object's name appears, so callers get a screen that has already
        // loaded.
        waitFor(() -> hasText(info, name));
        return info;
    }

    static void post(String path, String form) throws Exception {
        // The server's base URL is read from the system property named by StubServer.SETTING.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StubServer.SETTING) + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Any status other than 200 fails the calling test here.
        assertEquals(200, c.getResponseCode());
        // The response body is closed to end the exchange; it is not read.
        c.getInputStream().close();
    }

    static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8192 bytes at a time and stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The input stream is closed here, so callers must not reuse it.
        in.close();
        return out.toByteArray();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds. Each round sleeps 10 ms of real time, so other threads get time to
        // answer, and moves the main looper on by 10 ms so posted work runs. That comes to about 5
        // seconds in all.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more at the end, so a timeout fails the test here and not
        // later.
        assertTrue(done.call());
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> {
            Toast t = ShadowToast.getLatestToast();
            // Only the latest toast counts, and only when its view is a TextView; an earlier toast
            // with the same text that has since been replaced does not match.
            return t != null && t.getView() instanceof TextView && text.equals(((TextView) t.getView()).getText().toString());
        });
    }

    /** A finger's tap at the middle of the view, dispatched from its window's root as the screen gets it. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view's centre in window coordinates: a view at (100, 200) that is 80 by 40 is tapped
        // at (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event is stamped 50 ms after DOWN, at the same point, so the pair reads as a
        // short tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shown on the screen: visible, sized, and not clipped away by its parents. */
    static boolean seen(View v) {
        // getGlobalVisibleRect is false when no part of the view is visible, for example when a
        // parent clips it out.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    static void clickRight(Activity a) {
        // Looks for the header first, so the RightGroup of some other part of the screen is not
        // used; the looper is then idled so the click's posted work runs.
        a.findViewById(R.id.Header).findViewById(R.id.RightGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched; if no view there shows the text, b is null and the
        // click throws.
        View b = findText(d.getWindow().getDecorView(), text);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean hasText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text) != null;
    }

    /** Whether a group header or a row of the list shows the text. */
    static boolean offers(ExpandableListView list, String text) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // i = -1 stands for the group's header and 0 up to count-1 for its rows: a group with
            // two rows is checked as header, row 0, row 1.
            for (int i = -1; i < a.getChildrenCount(g); i++) {
                // Views are made fresh from the adapter with no recycled view, so a group counts
                // even if it is collapsed in the list.
                if (hasText(i < 0 ? a.getGroupView(g, true, null, list) : a.getChildView(g, i, false, null, list), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    /** The first view showing that text. */
    static View findText(View v, String text) {
        // Compares the whole text exactly; a view whose text only contains it does not match.
        return first(v, f -> f instanceof TextView && text.equals(((TextView) f).getText().toString()));
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Returns null when nothing matches, since casting null passes.
        return type.cast(first(v, type::isInstance));
    }

    /** The first view under v, v itself first, that matches. */
    private static View first(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        // Depth first: each child's whole subtree is searched before the next child, so the first
        // match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), match);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
