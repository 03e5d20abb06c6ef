/*
 * Base for app-level Robolectric tests that run MainActivity and steer it through its own views. A
 * test calls start(), may fake Wi-Fi with wifi(), adds a catalog page aimed at a loopback server
 * with showPage, then clicks cells and drawer entries and reads the results. Replies from the
 * local servers come on other threads while the main looper moves only when idled, so await polls
 * a condition and idles in turn. Servers made by tcpServer and httpServer share one list that
 * stopServers closes after each test.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.belvevia.universalremotecontrol.adapters.RemoteControlPagerAdapter;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.helpers.ViewHelper;
import com.belvevia.universalremotecontrol.managers.SoundManager;
import com.espian.showcaseview.ShowcaseView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does and drives it; servers listen on 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Both are set by start(); helpers that read the activity need start() called first.
     */
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    /**
     * Each entry is closed in stopServers, in the order added.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();

    /**
     * Writes null into the named private static fields by reflection; renaming either field makes
     * every test fail here with NoSuchFieldException.
     */
    @Before
    public void clearProcessState() throws Exception {
        // Config and SoundManager keep the first Context of the process; each test is a new app.
        setStatic(Config.class, "singletonConfig", null);
        setStatic(SoundManager.class, "singletonSoundManager", null);
    }

    @After
    public void stopServers() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    protected MainActivity start() {
        // setup() drives the activity through create, start and resume, and idle() then runs the
        // tasks those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now; posted work runs only when
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 10 ms sleep gives the server threads time to run before the next check and
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Wi-Fi connected (or not), its address 127.0.0.1. */
    protected static void wifi(boolean connected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkHelper.isConnected reads the ConnectivityManager entry and
        // getWifiNetworkInterface the WifiManager info, so both are faked.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setMacAddress("00:05:cd:12:34:56");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The catalog page of that name, as the user's page addressed to 127.0.0.1:port, shown. */
    protected Page showPage(String name, int port) {
        Page page = null;
        // If several pages share the name, the last one wins; with no match page stays null and
        // the next line throws NullPointerException.
        for (Page p : MainActivity.inp.getMainPages(activity)) {
            if (p.getName().equals(name)) page = p;
        }
        // The Page object returned by getMainPages is itself edited and added, not a copy.
        page.setIp("127.0.0.1");
        page.setPort(String.valueOf(port));
        MainActivity.userPages.add(page);
        MainActivity.pageAdapter.notifyDataSetChanged();
        // The adapter and drawer are refreshed and the looper idled before selecting, so the pager
        // already has the new last item.
        NavDrawerInit.reloadDrawerItems();
        idle();
        // size - 1 selects the page just added; with two pages already there it is index 2.
        pager().setCurrentItem(MainActivity.userPages.size() - 1);
        idle();
        return page;
    }

    /** Closes the tutorial overlays that are showing, as their OK buttons do. */
    protected void hideTips() {
        View tip;
        // The loop relies on hide() taking the overlay out of the window; if it stayed, this would
        // never end.
        while ((tip = activity.getWindow().getDecorView().findViewById(R.id.showcase_view)) != null) {
            ((ShowcaseView) tip).hide();
        }
    }

    /** A macro step that sends the code to the page's device. */
    protected static MacroCode stepOf(Page page, String code) {
        // Every connection field is copied from the page at call time, and the code doubles as the
        // step's name.
        MacroCode step = new MacroCode();
        step.setPage(page.getName());
        step.setName(code);
        step.setCode(code);
        step.setIp(page.getIp());
        step.setPort(page.getPort());
        step.setLogin(page.getLogin());
        step.setPassword(page.getPassword());
        step.setServiceType(page.getServiceType());
        step.setCompany(page.getCompany());
        step.setPref(page.getPref());
        step.setSuf(page.getSuf());
        return step;
    }

    protected boolean tipShown(int titleRes) {
        View tip = activity.getWindow().getDecorView().findViewById(R.id.showcase_view);
        return tip != null && shadowOf(tip).innerText().contains(activity.getString(titleRes));
    }

    /** Set up device from the drawer, for the first page; returns the setup screen's view. */
    protected View openSetup() {
        // Overlays are closed first; then group 1, child 2 of the drawer is clicked, and the first
        // item of the latest alert dialog is chosen.
        hideTips();
        clickDrawerChild(1, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment").getView();
    }

    protected ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.awesomepager);
    }

    protected ViewGroup pageView() {
        // Each page view is tagged with the adapter's tag constant joined to its index, so this
        // finds the view of the selected item.
        return (ViewGroup) pager().findViewWithTag(RemoteControlPagerAdapter.REMOTE_PAGE_NUMBER_TAG + pager().getCurrentItem());
    }

    protected Button cell(String code) {
        // The first matching button; throws IndexOutOfBoundsException when the page has no cell
        // with that code.
        return ViewHelper.getButtonByCode(pageView(), code).get(0);
    }

    protected int indicator() {
        // Returns the drawable resource the indicator icon was made from, which tests compare with
        // R.drawable.led_green_light.
        return shadowOf(MainActivity.getActionBarMenuItem(R.id.indicator).getIcon()).getCreatedFromResId();
    }

    protected ExpandableListView drawer() {
        return (ExpandableListView) activity.findViewById(R.id.list_slidermenu);
    }

    protected void clickDrawerGroup(int group) {
        // The packed group position is turned into the flat list position that performItemClick
        // expects.
        drawer().performItemClick(null, drawer().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idle();
    }

    protected void clickDrawerChild(int group, int child) {
        // Expanding first gives the child a flat list position; a collapsed group's children have
        // none.
        drawer().expandGroup(group);
        drawer().performItemClick(null, drawer().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    protected TcpServer tcpServer(String reply) throws IOException {
        TcpServer server = new TcpServer(reply);
        servers.add(server);
        return server;
    }

    protected HttpServer httpServer() throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress; backlog 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.start();
        servers.add(() -> server.stop(0));
        return server;
    }

    /** Keeps every connection's bytes; answers the first bytes of each with the reply, if any. */
    protected static class TcpServer implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final List<String> connections = new ArrayList<>();

        TcpServer(String reply) throws IOException {
            // One daemon thread takes connections one after another; each is read until the client
            // closes it, and then its bytes are stored.
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        InputStream in = client.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            // The reply is written once, when the first chunk arrives and nothing
                            // is stored yet, before that chunk is kept.
                            if (bytes.size() == 0 && reply != null) {
                                client.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                            }
                            bytes.write(buffer, 0, read);
                        }
                        synchronized (connections) {
                            // ISO-8859-1 maps every byte to one char, so the stored text keeps all
                            // bytes as sent.
                            connections.add(bytes.toString(StandardCharsets.ISO_8859_1));
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // Daemon, so a thread blocked in accept does not keep the test JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        /** The bytes of the n-th connection, waiting for it to close. */
        String received(int n) {
            // n counts from 0, so received(0) waits until one connection has closed; it fails
            // after the 10 s of await.
            await(() -> count() > n);
            synchronized (connections) {
                return connections.get(n);
            }
        }

        int count() {
            synchronized (connections) {
                return connections.size();
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes accept throw, which ends the server thread's loop.
            socket.close();
        }
    }
}
