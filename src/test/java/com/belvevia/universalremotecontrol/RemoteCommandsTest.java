package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.data.Column;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.data.Row;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.helpers.ViewHelper;
import com.belvevia.universalremotecontrol.managers.SoundManager;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Taps on remote pages send their commands to servers on 127.0.0.1 over the page's service. */
public class RemoteCommandsTest extends AppTestBase {

    private static final String SAMSUNG_OPENER = "\u0000\u0013\u0000iphone.iapp.samsung";

    @Before
    public void startApp() throws Exception {
        wifi(true);
        start();
    }

    @Test
    public void telnetStandardSendsPrefixCommandSuffixAndTheIndicatorFollows() throws Exception {
        TcpServer server = tcpServer("PWSTANDBY\r");
        showPage("Denon AVR", server.port());
        cell("PWSTANDBY").performClick();
        assertEquals(R.drawable.led_gray_light, indicator());
        assertEquals("PWSTANDBY\r", server.received(0));
        await(() -> indicator() == R.drawable.led_green_light);
    }

    @Test
    public void telnetIntegraSendsTheIscpHeaderWithItsLength() throws Exception {
        assertEquals("ISCP\0\0\0\u0010\0\0\0" + (char) (7 + 17) + "\u0001\0\0\0!1PWR01\r", sentOnTap("Onkyo AVR (ISCP)", "!1PWR01"));
    }

    @Test
    public void telnetLgSendsTheFrameWithBothLengths() throws Exception {
        assertEquals("\u0008\u0008\u0001\u001a\u0004\u0008\u0008", sentOnTap("LG TV", "08"));
    }

    @Test
    public void telnetPanasonicPostsSoapWithItsContentLength() throws Exception {
        TcpServer server = tcpServer("HTTP/1.1 200 OK\r\n\r\n");
        showPage("Panasonic TV", server.port());
        cell("NRC_MUTE-ONOFF").performClick();
        String request = server.received(0);
        String body = request.substring(request.indexOf("\r\n\r\n") + 4);
        assertTrue(request.startsWith("POST /nrc/control_0 HTTP/1.1\r\n"));
        assertTrue(request.contains("Host: 127.0.0.1:" + server.port() + "\r\n"));
        assertTrue(request.contains("Content-Length: " + body.length() + "\r\n"));
        assertTrue(body.contains("<X_KeyEvent>NRC_MUTE-ONOFF</X_KeyEvent>"));
    }

    @Test
    public void telnetSamsungSendsTheTwoMessagesOfAKey() throws Exception {
        String sent = sentOnTap("Samsung TV", "KEY_MUTE");
        // The first message names this host by the Wi-Fi interface's address, 127.0.0.1.
        assertTrue(sent.startsWith(SAMSUNG_OPENER));
        assertTrue(sent.contains("\u000c\u0000MTI3LjAuMC4x"));
        assertEquals(SAMSUNG_OPENER + "\u0011\u0000\u0000\u0000\u0000\u000c\u0000S0VZX01VVEU=",
                sent.substring(sent.lastIndexOf(SAMSUNG_OPENER)));
    }

    @Test
    public void textDialogSendsTheTextAsSamsungType01() throws Exception {
        TcpServer server = tcpServer("ok");
        Page samsung = showPage("Samsung TV", server.port());
        Column volume = new Column();
        volume.setName("Volume");
        volume.setCode("KEY_VOLxx0-99");
        volume.setType(RemoteCellType.SLIDER);
        Row row = new Row();
        row.addColumn(volume);
        samsung.addRow(row);
        MainActivity.pageAdapter.notifyDataSetChanged();
        idle();
        cell("xxxx").performClick();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TextDialog");
        EditText text = (EditText) dialog.getView().findViewById(R.id.editText10);
        text.setText("hello");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        String sent = server.received(0);
        assertEquals("\u0001\u0013\u0000iphone.iapp.samsung\u000c\u0000\u0001\u0000\u0008\u0000aGVsbG8=",
                sent.substring(sent.lastIndexOf("\u0013\u0000iphone") - 1));

        // A slider on the same page still sends with the default type.
        SeekBar bar = ViewHelper.getSeekBarByCode(pageView(), "KEY_VOLxx0-99").get(0);
        bar.setProgress(7);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        sent = server.received(1);
        assertEquals(SAMSUNG_OPENER + "\u0011\u0000\u0000\u0000\u0000\u000c\u0000S0VZX1ZPTDA3",
                sent.substring(sent.lastIndexOf(SAMSUNG_OPENER)));
    }

    @Test
    public void webGetsThePathWithThePagesCredentials() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        httpServer(requests, "root:dreambox", "done");
        showPage("Dreambox", httpPort);
        cell("/web/vol?set=up").performClick();
        await(() -> indicator() == R.drawable.led_green_light);
        assertEquals("GET /web/vol?set=up Basic cm9vdDpkcmVhbWJveA==", requests.get(0));
    }

    @Test
    public void webUnauthorizedTurnsTheIndicatorRed() throws Exception {
        httpServer(new CopyOnWriteArrayList<>(), "root:other", "done");
        showPage("Dreambox", httpPort);
        cell("/web/vol?set=up").performClick();
        await(() -> indicator() == R.drawable.led_red_light);
    }

    @Test
    public void sliderSendsItsValueOnRelease() throws Exception {
        TcpServer server = tcpServer("ok");
        showPage("Denon AVR", server.port());
        SeekBar bar = ViewHelper.getSeekBarByCode(pageView(), "MVxx0-99").get(0);
        bar.setProgress(7);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("MV07\r", server.received(0));
    }

    @Test
    public void numberDialogSendsPrefixAndPaddedDigits() throws Exception {
        TcpServer server = tcpServer("ok");
        showPage("Sharp TV", server.port());
        cell("DCCHxxxx2").performClick();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NumberDialog");
        dialog.getView().findViewById(R.id.but1).performClick();
        assertEquals(0, server.count());
        dialog.getView().findViewById(R.id.but2).performClick();
        idle();
        assertEquals("DCCH12  \r", server.received(0));
    }

    @Test
    public void internetButtonOpensTheBrowser() throws Exception {
        httpServer(new CopyOnWriteArrayList<>(), "admin:admin", "");
        showPage("TinyControl LAN", httpPort);
        cell("www.tinycontrol.pl").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.tinycontrol.pl", intent.getDataString());
    }

    @Test
    public void clickAndVibrateFollowTheSettings() throws Exception {
        TcpServer server = tcpServer("ok");
        showPage("Denon AVR", server.port());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        cell("PWSTANDBY").performClick();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_button_click), true)
                .putBoolean(activity.getString(R.string.pref_button_vibrate), true).commit();
        cell("PWSTANDBY").performClick();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    /** What a device server on 127.0.0.1 receives when the page's cell with that code is tapped. */
    private String sentOnTap(String page, String code) throws Exception {
        TcpServer server = tcpServer("ok");
        showPage(page, server.port());
        cell(code).performClick();
        return server.received(0);
    }

    private SoundPool soundPool() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(SoundManager.getInstance(activity, 2));
    }

    private int httpPort;

    /** Asks for basic credentials and answers 200 with the body once they are the expected ones. */
    private void httpServer(List<String> requests, String credentials, String body) throws Exception {
        String expected = "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        com.sun.net.httpserver.HttpServer server = httpServer();
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (expected.equals(auth)) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + auth);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
                exchange.sendResponseHeaders(401, -1);
            }
            exchange.close();
        });
        httpPort = server.getAddress().getPort();
    }
}
