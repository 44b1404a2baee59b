package com.galrevik.filemanager.netstorage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.ftp.FtpAuthData;
import com.galrevik.filemanager.netstorage.ftp.FtpManager;
import com.galrevik.filemanager.ui.directory.FavoriteFileInfo;
import com.galrevik.filemanager.ui.directory.FolderScreen;
import com.galrevik.filemanager.ui.directory.TCommonFragment;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Against an FTP server on loopback port 21 (TFtpFile connects to the default port). */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private FtpServer mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        Files.write(home.newFolder("Docs").toPath().resolve("a.txt"), "in docs".getBytes());
        Files.write(new File(home.getRoot(), "notes.txt").toPath(), "remote notes".getBytes());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        // the server refuses to send any file named refused.txt
        factory.setFtplets(new java.util.HashMap<String, org.apache.ftpserver.ftplet.Ftplet>(Collections.singletonMap("refuse", new org.apache.ftpserver.ftplet.DefaultFtplet() {
            @Override
            public org.apache.ftpserver.ftplet.FtpletResult onDownloadStart(org.apache.ftpserver.ftplet.FtpSession session,
                    org.apache.ftpserver.ftplet.FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, java.io.IOException {
                // Any other file passes through to the normal download.
                if (!request.getArgument().endsWith("refused.txt")) {
                    return super.onDownloadStart(session, request);
                }
                // Replying 550 and returning SKIP stops the server from sending the file.
                session.write(new org.apache.ftpserver.ftplet.DefaultFtpReply(550, "refused"));
                return org.apache.ftpserver.ftplet.FtpletResult.SKIP;
            }
        })));
        for (String name : new String[] {"user", "anonymous"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            // The anonymous account gets no password. Both accounts get WritePermission so that
            // create, rename, delete and upload succeed.
            user.setPassword(name.equals("user") ? "secret" : null);
            user.setHomeDirectory(home.getRoot().getPath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        mServer = factory.createServer();
        mServer.start();
        // the managers live as long as the process: no host from an earlier test
        FtpManager manager = FtpManager.getInstance(RuntimeEnvironment.getApplication());
        for (FtpAuthData data : manager.getAuthList(RuntimeEnvironment.getApplication())) {
            manager.removeAuthData(RuntimeEnvironment.getApplication(), data.mName);
        }
    }

    @After
    public void tearDown() {
        // Stopping frees port 21 for the next test's server.
        mServer.stop();
    }

    /**
     * Defaults to the FTP type on loopback.
     */
    private static FolderScreen addHost(String user, String password, boolean anonymous) {
        return addHost("ftp://", "127.0.0.1", user, password, anonymous);
    }

    /** The common list's entry of the type, then the host list's add action with the login. */
    static FolderScreen addHost(String type, String host, String user, String password, boolean anonymous) {
        FolderScreen screen = FolderScreen.openFromHome(type);
        // The host list sits in the activity's fragment container after the type's row is opened.
        HostListFragment hosts = (HostListFragment) screen.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        hosts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_host));
        // Idling lets the add-host dialog show before it is read as the latest dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_host_host)).setText(host);
        ((EditText) dialog.findViewById(R.id.add_host_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.add_host_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.add_host_checkbox_anonymous)).setChecked(anonymous);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) hosts.getView().findViewById(R.id.host_list_fragment_listview);
        // Exactly one host, since setUp removed any earlier ones.
        assertEquals(1, list.getAdapter().getCount());
        // Back leaves the host list for the common list, where the new host appears.
        screen.activity.onBackPressed();
        return screen;
    }

    /** The saved host's entry in the common list, tapped. */
    private static void openHost(FolderScreen screen) {
        openHost(screen, "ftp://127.0.0.1");
    }

    static void openHost(FolderScreen screen, String url) {
        ListView list = (ListView) screen.current().getView();
        // The common list fills asynchronously, so the test waits for the host's row before
        // clicking it.
        TestHost.waitFor(() -> position(list, url) >= 0);
        list.performItemClick(null, position(list, url), 0);
        ShadowLooper.idleMainLooper();
    }

    private static int position(ListView list, String url) {
        // The adapter can still be null while the list loads. -1 means the row is not there yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals(url)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addAHostBrowseItAndGoBackUp() {
        FolderScreen screen = addHost("user", "secret", false);
        openHost(screen);
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
        screen.tap("Docs");
        screen.waitForFolder("ftp://127.0.0.1/Docs", "a.txt");
        screen.activity.onBackPressed();
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
    }

    @Test
    public void aDownloadThatTheServerRefusesIsNotCopied() throws Exception {
        // Written before the host is opened so that it appears in the listing.
        Files.write(new File(home.getRoot(), "refused.txt").toPath(), "kept back".getBytes());
        FolderScreen screen = addHost("user", "secret", false);
        openHost(screen);
        screen.waitForName("refused.txt");
        screen.select("refused.txt");
        screen.click(R.id.btn_copyFile);
        // The copy target is local storage's root.
        screen.goTo(TestHost.storage("").getPath());
        screen.click(R.id.btn_plasterFile);
        // Waits for the paste progress dialog to close.
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // nothing was copied, so the paste bar stays
        assertEquals(android.view.View.VISIBLE, screen.fragment().getView().findViewById(R.id.ly_plastersButton).getVisibility());
    }

    @Test
    public void anAnonymousHostOpens() {
        // Empty fields with the anonymous box checked log in as the anonymous account.
        FolderScreen screen = addHost("", "", true);
        openHost(screen);
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
    }

    /** Back on the common list with the failure toast, the host's login asked again is given. */
    static void loginAgain(FolderScreen screen, String password) {
        // A failed login returns to the common list with the access-failed toast and then shows a
        // dialog with a password field. All three must hold before typing.
        TestHost.waitFor(() -> screen.current() instanceof TCommonFragment
                && RuntimeEnvironment.getApplication().getString(R.string.access_netstorage_failed).equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.add_host_password) != null);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.add_host_password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aWrongPasswordAsksForTheLoginAgain() {
        FolderScreen screen = addHost("user", "wrong", false);
        openHost(screen);
        loginAgain(screen, "secret");
        // The corrected login is saved, so opening the host again succeeds.
        openHost(screen);
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
    }

    @Test
    public void aSavedHostIsRemoved() {
        FolderScreen screen = addHost("user", "secret", false);
        TCommonFragment common = (TCommonFragment) screen.current();
        ListView places = (ListView) common.getView();
        TestHost.waitFor(() -> position(places, "ftp://127.0.0.1") >= 0);
        // Taps the list's last row, which the test expects to open the host list.
        places.performItemClick(null, places.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        HostListFragment hosts = (HostListFragment) screen.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) hosts.getView().findViewById(R.id.host_list_fragment_listview);
        // A long press on the first host asks to remove it, and the positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        // Removal also clears the stored logins: the store for 3 is either null or empty.
        assertTrue(AuthStorage.getInstance(RuntimeEnvironment.getApplication()).getAllAuthDatas(3) == null
                || AuthStorage.getInstance(RuntimeEnvironment.getApplication()).getAllAuthDatas(3).isEmpty());
    }

    @Test
    public void openAFileAndCopyUpAndDown() throws Exception {
        FolderScreen screen = addHost("user", "secret", false);
        openHost(screen);
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
        screen.openAndCopyUpAndDown("ftp://127.0.0.1", home.getRoot());
    }

    @Test
    public void createRenameAndDeleteOnTheHost() {
        FolderScreen screen = addHost("user", "secret", false);
        openHost(screen);
        screen.waitForFolder("ftp://127.0.0.1", "Docs", "notes.txt");
        screen.createRenameAndDelete(home.getRoot(), "Docs");
    }

    @Test
    public void aHostThatDoesNotAnswerListsNothing() {
        FolderScreen screen = FolderScreen.openFromHome("ftp://");
        HostListFragment.saveHost(screen.activity, host("ftp://127.0.0.2"));
        screen.activity.onBackPressed();
        openHost(screen, "ftp://127.0.0.2");
        TestHost.waitFor(() -> screen.current() instanceof com.galrevik.filemanager.ui.directory.DirectoryFragment);
        // Idles up to three seconds so the failed listing can settle with no entries.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(screen.names().isEmpty());
    }

    /**
     * Builds an anonymous FTP host for the given URL, as saveHost expects.
     */
    private static AddHostFragment.HostData host(String url) {
        AddHostFragment.HostData data = new AddHostFragment.HostData();
        data.mType = NetStorages.TYPE_FTP;
        data.mUrl = url;
        data.mAnonymous = true;
        return data;
    }
}
