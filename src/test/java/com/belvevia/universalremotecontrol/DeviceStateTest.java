/*
 * Checks that device replies change what a page shows. A local HTTP server plays a TinyControl LAN
 * controller and TCP servers play receivers, and the test reads back cell texts, LED backgrounds,
 * slider positions and the action bar indicator. It also calls LanControllerStatus and
 * MainFragment's private getIaX directly to pin their value rules.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.data.LanControllerStatus;
import com.belvevia.universalremotecontrol.fragments.MainFragment;
import com.belvevia.universalremotecontrol.helpers.ViewHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The page shows what the device reports: a LAN controller's status, a receiver's volume. */
public class DeviceStateTest extends AppTestBase {

    /**
     * Worked values used below: ia0 235 shows 23.5, ia6 1234 shows 12.34, ia12 1234 shows 1.234,
     * duty 505 shows 50.5, and freq and sec0 show as sent.
     */
    private static final String STATUS = "<response><out0>0</out0><out1>1</out1><di0>up</di0><di1>down</di1>"
            + "<ia0>235</ia0><ia6>1234</ia6><ia12>1234</ia12><freq>1000</freq><duty>505</duty><pwm>1</pwm>"
            + "<sec0>12</sec0></response>";

    /**
     * The server's handler thread writes these and the test thread reads them, hence a concurrent
     * list and a volatile field.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String status = STATUS;

    @Before
    public void startApp() {
        start();
    }

    @Test
    public void tinyControlShowsItsStatusOnResumeAndAfterEachTap() throws Exception {
        HttpServer server = httpServer();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Only /st0.xml returns the status document; every other path, such as a tapped code,
            // gets the body ok.
            byte[] body = (exchange.getRequestURI().getPath().equals("/st0.xml") ? status : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        showPage("TinyControl LAN", server.getAddress().getPort());
        // Pausing and resuming the activity makes the page fetch the status, which the awaits
        // below wait for.
        controller.pause().resume();
        await(() -> cell("/outs.cgi?ia=0").getText().toString().equals("23.5"));
        assertEquals("12.34", cell("/outs.cgi?ia=6").getText().toString());
        assertEquals("1000", cell("/outs.cgi?freq").getText().toString());
        assertEquals("50.5", cell("/outs.cgi?duty").getText().toString());
        assertEquals("12", cell("/outs.cgi?sec=0").getText().toString());
        // LED states: out0 0 shows on and out1 1 shows off, di0 up shows on, and pwm 1 shows on.
        assertEquals(R.drawable.remote_led_button_on, background("/outs.cgi?out=0"));
        assertEquals(R.drawable.remote_led_button_off, background("/outs.cgi?out=1"));
        assertEquals(R.drawable.remote_led_button_on, background("/outs.cgi?di=0"));
        assertEquals(R.drawable.remote_led_button_on, background("/outs.cgi?pwm"));

        // A tap sends its code and asks for the status again; a reply cut short changes nothing.
        status = "<response><ia0>999</ia0>";
        requests.clear();
        cell("/outs.cgi?out=1").performClick();
        await(() -> requests.size() == 2 && indicator() == R.drawable.led_green_light);
        assertEquals("[/outs.cgi?out=1, /st0.xml]", requests.toString());
        assertEquals("23.5", cell("/outs.cgi?ia=0").getText().toString());
    }

    @Test
    public void volumeQueriesMoveTheSlider() throws Exception {
        // Replies map to slider positions: Denon "MV45\r" gives 45, Onkyo "2A" read as hex gives
        // 42, and Sharp "25" gives 25.
        assertEquals(45, volumeAfterQuery("Denon AVR", "MV?", "MV45\r", "MVxx0-99"));
        assertEquals(42, volumeAfterQuery("Onkyo AVR", "!1MVLQSTN", "2A", "!1MVLxx0-64"));
        assertEquals(25, volumeAfterQuery("Sharp TV", "VOLM?   ", "25", "VOLMxxxx0-60"));
    }

    @Test
    public void controllerStatusRules() throws Exception {
        // Adds ia5 -250 and ia11 1234, which read as -25.0 and 12.34.
        LanControllerStatus status = new LanControllerStatus(STATUS.replace("<sec0>", "<ia5>-250</ia5><ia11>1234</ia11><sec0>"));
        assertTrue(status.isInitialized());
        assertEquals(23.5f, status.getIa0(), 0.0001f);
        assertEquals(-25.0f, status.getIa5(), 0.0001f);
        assertEquals(12.34f, status.getIa6(), 0.0001f);
        assertEquals(12.34f, status.getIa11(), 0.0001f);
        assertEquals(1.234f, status.getIa12(), 0.0001f);
        assertEquals(50.5f, status.getDuty(), 0.0001f);
        assertTrue(status.getOut0());
        assertFalse(status.getOut1());
        assertTrue(status.getDi0());
        assertFalse(status.getDi1());
        assertTrue(status.getPwm());
        // A document without its closing tag leaves the status uninitialized.
        assertFalse(new LanControllerStatus("<response><ia0>1</ia0>").isInitialized());

        // getIaX is private, so it is reached by reflection; renaming it or changing its
        // parameters breaks this test.
        Method getIaX = MainFragment.class.getDeclaredMethod("getIaX", int.class, float.class);
        getIaX.setAccessible(true);
        MainFragment fragment = new MainFragment();
        // Whether a value shows as N/A depends on the index as well: -25.0 is N/A for index 5 but
        // printed for index 4.
        assertEquals("N/A", getIaX.invoke(fragment, 0, -60.0f));
        assertEquals("N/A", getIaX.invoke(fragment, 5, -25.0f));
        assertEquals("-25.0", getIaX.invoke(fragment, 4, -25.0f));
        assertEquals("12.34", getIaX.invoke(fragment, 11, 12.34f));
        assertEquals("1.234", getIaX.invoke(fragment, 12, 1.234f));
    }

    private int volumeAfterQuery(String page, String query, String reply, String slider) throws Exception {
        // Each call starts its own TCP server, which answers the query's first bytes with the
        // reply.
        TcpServer server = tcpServer(reply);
        showPage(page, server.port());
        cell(query).performClick();
        SeekBar bar = ViewHelper.getSeekBarByCode(pageView(), slider).get(0);
        // Waits for the green indicator before reading the slider's progress.
        await(() -> indicator() == R.drawable.led_green_light);
        return bar.getProgress();
    }

    private int background(String code) {
        return shadowOf(cell(code).getBackground()).getCreatedFromResId();
    }
}
