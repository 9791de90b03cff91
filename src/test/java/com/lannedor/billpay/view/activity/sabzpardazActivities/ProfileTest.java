/*
 * Walks a signed-in user from the home screen through the points list, the referrer code and the
 * profile editor, including a gallery picture that is uploaded before saving. The nested
 * MediaStoreHost provider and an output stream registered on the content resolver together give
 * the app a working media store backed by one cache file. Each test gets a server from
 * AppHost.startServer in @Before and stops it in @After. The server's Store.User object is read
 * afterwards to see what was saved.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** Points, referrer code, profile view and edit with a picture upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The device's media store, which Robolectric lacks: its one image is kept as a file. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Both the cursor from query and the output stream registered in the test point at this
         * file, so whatever the app writes into the inserted image it can read back by path.
         */
        static File file() {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media.jpg");
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every insert returns the given uri with "1" appended, which is the very uri the test
         * registers an output stream for.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        /**
         * The query ignores its projection and selection and always returns one row, whose DATA
         * column holds the file's path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{file().getPath()});
            return cursor;
        }
        /**
         * Updates report one row changed and deletes report none.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsReferrerCodeAndProfileEditWithPicture() throws Exception {
        AppHost.signIn(server, "09121112233");
        Store.User user = server.store().userByMobile("09121112233");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Points, from the home screen's points widget: the server's total and its two rows.
        View pointsWidget = main.findViewById(R.id.user_point);
        // The points widget only becomes visible after the server answers, so it is awaited before
        // the click.
        AppHost.waitUntil(() -> pointsWidget.getVisibility() == View.VISIBLE);
        pointsWidget.performClick();
        UserPointsActivity points = Robolectric.buildActivity(UserPointsActivity.class, Screens.next(main)).setup().get();
        RecyclerView rows = points.findViewById(R.id.list);
        AppHost.waitUntil(() -> rows.getAdapter() != null);
        // A new user's total is 0, while the list still shows the two rows the server returns.
        assertEquals("0", text(points, R.id.point));
        assertEquals(2, rows.getAdapter().getItemCount());

        // The drawer opens the referrer code, which shows the user's own code.
        main.actionBar.getMenuIcon().performClick();
        main.findViewById(R.id.menu_item_referrer).performClick();
        ReferrerCodeActivity referrer = Robolectric.buildActivity(ReferrerCodeActivity.class, Screens.next(main)).setup().get();
        // The referrer screen loads its code from the server; the wait ends once it matches the
        // code stored for this user.
        AppHost.waitUntil(() -> text(referrer, R.id.code).equals(user.referrerCode));

        // The drawer opens the profile; its edit button opens the editor.
        main.findViewById(R.id.menu_item_profile).performClick();
        ProfileViewActivity view = Robolectric.buildActivity(ProfileViewActivity.class, Screens.next(main)).setup().get();
        // Opening the profile fetches it into one local UserProfile row before editing starts.
        AppHost.waitUntil(() -> UserProfile.all().size() == 1);
        view.actionBarView.getEdit().performClick();
        // The edit intent is kept so that the editor's result can be delivered back to this
        // profile screen later.
        Intent editIntent = Screens.next(view);
        NewProfileActivity edit = Robolectric.buildActivity(NewProfileActivity.class, editIntent).setup().get();
        ((MaterialTextField) edit.findViewById(R.id.name)).getTextInputEditText().setText("Sara");
        ((MaterialTextField) edit.findViewById(R.id.last_name)).getTextInputEditText().setText("Karimi");
        edit.findViewById(R.id.radioButton_gender_female).performClick();

        // A picture from the gallery, confirmed, is uploaded.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        // Writes to the inserted image uri go into the same cache file that the provider's query
        // points at.
        shadowOf(edit.getContentResolver()).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                () -> { try { return new FileOutputStream(MediaStoreHost.file()); } catch (IOException e) { throw new UncheckedIOException(e); } });
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 40x30 PNG is written so that the app has a decodable image to process.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.upload_image_layout).performClick();
        edit.findViewById(R.id.gallery_view).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The gallery result is the picked file's uri, and it opens a confirmation dialog whose OK
        // starts the upload.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((MaterialBaseDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        // The upload id stays 0 until the server answers, and it must be a key in the server's
        // image map.
        AppHost.waitUntil(() -> edit.uploadedImageId != 0);
        assertTrue(server.store().images.containsKey(edit.uploadedImageId));

        edit.findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(edit::isFinishing);
        // Saving sends the name and the image id, and both are checked on the server's user object
        // once the editor finishes.
        assertEquals("Sara", user.firstName);
        assertEquals(edit.uploadedImageId.longValue(), user.imageId);

        // Back on the profile, the saved profile is fetched and shown.
        shadowOf(view).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
        // Delivering RESULT_OK makes the profile screen fetch the saved profile; the wait ends
        // once the new first name is shown, and the title then joins first and last name.
        AppHost.waitUntil(() -> text(view, R.id.name).equals("Sara"));
        assertEquals("Sara Karimi", text(view, R.id.collapse_layout_title));
        assertEquals("Karimi", text(view, R.id.last_name));
        // The stored profile's image url ends with images/ followed by the id the upload returned.
        assertTrue(UserProfile.all().get(0).getImageUrl().endsWith("images/" + user.imageId));
    }
}
