/*
 * Starts the app and walks every built-in page in MainActivity.mainPages, collecting names,
 * companies, service types, cell types and codes. It then checks them against fixed expectations,
 * so a change to the bundled pages or to how they are read shows up here.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belvevia.universalremotecontrol.data.Column;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.data.Row;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;

import org.junit.Test;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The built-in device pages, read from the compiled resource as the app reads them. */
public class DeviceCatalogTest extends AppTestBase {

    @Test
    public void catalogHoldsAPagePerCompanyWithItsRowsColumnsAndTypes() {
        start();
        List<String> names = new ArrayList<>();
        Set<RemoteCompany> companies = EnumSet.noneOf(RemoteCompany.class);
        Set<RemoteCommandType> services = EnumSet.noneOf(RemoteCommandType.class);
        Set<RemoteCellType> types = EnumSet.noneOf(RemoteCellType.class);
        Set<String> codes = new HashSet<>();
        for (Page page : MainActivity.mainPages) {
            names.add(page.getName());
            companies.add(page.getCompany());
            services.add(page.getServiceType());
            // Catalog pages carry an empty address; showPage in the base class fills one in.
            assertEquals("", page.getIp());
            assertTrue(page.getRows().size() > 0);
            for (Row row : page.getRows()) {
                for (Column column : row.getColumns()) {
                    types.add(column.getType());
                    codes.add(column.getCode());
                    if (column.getType() == RemoteCellType.IMAGE_BUTTON) {
                        // getIdentifier returns 0 when no drawable has that name, so an image
                        // button's name must match a drawable resource.
                        assertNotEquals(0, activity.getResources().getIdentifier(column.getName(), "drawable", activity.getPackageName()));
                    }
                }
            }
        }
        // The order is checked too, which fixes page indexes such as 2 below.
        assertEquals("[Denon AVR, Marantz AVR, Onkyo AVR (ISCP), Onkyo AVR, Sharp TV, Samsung TV, Panasonic TV, LG TV, Dreambox, "
                + "TinyControl LAN]", names.toString());
        // complementOf means every constant but the one named, so each other company, service type
        // and cell type must occur at least once.
        assertEquals(EnumSet.complementOf(EnumSet.of(RemoteCompany.BELVEVIA)), companies);
        assertEquals(EnumSet.complementOf(EnumSet.of(RemoteCommandType.MACRO)), services);
        assertEquals(EnumSet.complementOf(EnumSet.of(RemoteCellType.MACRO)), types);
        // Codes are compared exactly, including trailing spaces as in "VOLM?   ".
        for (String code : new String[]{"MV?", "MVxx0-99", "!1MVLQSTN", "!1MVLxx0-64", "VOLM?   ", "VOLMxxxx0-60", "DCCHxxxx2",
                "/outs.cgi?ia=12", "/outs.cgi?freq", "/outs.cgi?duty", "/outs.cgi?sec=4", "/outs.cgi?out=4", "/outs.cgi?di=3", "/outs.cgi?pwm"}) {
            assertTrue(code, codes.contains(code));
        }
        // Index 2 is the Onkyo AVR (ISCP) page by the order checked above; its suffix is a single
        // part.
        Page iscp = MainActivity.mainPages.get(2);
        assertEquals(16, iscp.getPref().split("/").length);
        assertEquals("60128 0d", iscp.getPort() + " " + iscp.getSuf());
    }
}
