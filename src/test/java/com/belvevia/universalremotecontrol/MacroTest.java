package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The macro editor (the pro edition's screen, started directly) and the macro pages it builds. */
public class MacroTest extends AppTestBase {

    private Macro macro;

    @Test
    public void addAMacroAndEditItsSteps() {
        Page denon = userPage("Denon AVR", 23);
        openMacros();
        assertEquals(0, macro.getListAdapter().getCount());

        macro.onClickAdd(null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.inputText)).setText("Evening");
        input.findViewById(R.id.inputOK).performClick();
        assertEquals("Evening", macro.getListAdapter().getItem(0));
        assertEquals("Evening", saved().get(0).getName());

        // Add: a step for the picked page, shown as "None".
        tapMacro(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MacroCode step = saved().get(0).getMacroCode(0);
        assertEquals("None Denon AVR 127.0.0.1 23", step.getName() + " " + step.getPage() + " " + step.getIp() + " " + step.getPort());

        // The step dialog's code button lists the page's buttons; the one picked is the step.
        tapMacro(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog stepDialog = ShadowDialog.getLatestDialog();
        stepDialog.findViewById(R.id.codeButton).performClick();
        ListAdapter buttons = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        int cells = 0;
        for (int r = 0; r < denon.getRows().size(); r++) cells += denon.getRow(r).getColumns().size();
        assertEquals(cells, buttons.getCount());
        assertEquals("Standby", buttons.getItem(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        step = saved().get(0).getMacroCode(0);
        assertEquals("Standby PWSTANDBY telnet_standard", step.getName() + " " + step.getCode() + " " + step.getServiceType().getText());
        assertFalse(stepDialog.isShowing());

        // Minus removes the step; OK only closes.
        tapMacro(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(1, saved().get(0).getMacroCodes().size());
        tapMacro(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonMinus).performClick();
        assertEquals(0, saved().get(0).getMacroCodes().size());

        // Delete drops the macro.
        tapMacro(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, saved().size());
        assertEquals(0, macro.getListAdapter().getCount());
    }

    @Test
    public void saveBuildsTheMacroPagesAndBackFinishes() {
        userPage("Denon AVR", 23);
        ArrayList<MacroButton> macros = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            macros.add(macroOf("M" + i));
        }
        MainActivity.inp.writeMacro(activity, macros);
        openMacros();
        assertEquals(16, macro.getListAdapter().getCount());

        macro.onClickSave(null);
        ArrayList<Page> pages = new AdapterXML().getUserPages(activity);
        assertEquals("Denon AVR, Macro Page 1, Macro Page 2", pages.get(0).getName() + ", " + pages.get(1).getName() + ", " + pages.get(2).getName());
        Page first = pages.get(1);
        assertEquals(RemoteCommandType.MACRO, first.getServiceType());
        assertEquals("BelveVia", first.getCompany().getText());
        assertEquals(5, first.getRows().size());
        assertEquals(3, first.getRow(4).getColumns().size());
        assertEquals(RemoteCellType.MACRO, first.getRow(4).getColumn(2).getType());
        assertEquals("M5", first.getRow(1).getColumn(2).getName());
        assertEquals("M15", pages.get(2).getRow(0).getColumn(0).getName());
        assertEquals("", pages.get(2).getRow(0).getColumn(1).getName());

        shadowOf(macro).clickMenuItem(R.id.m_menu_back);
        assertTrue(macro.isFinishing());
    }

    @Test
    public void aMacroButtonSendsEveryStepInOrderOverItsOwnService() throws Exception {
        TcpServer server = tcpServer("ok");
        userPage("Denon AVR", server.port());
        userPage("LG TV", server.port());
        MacroButton evening = macroOf("Evening");
        evening.addMacroCode(stepOf(MainActivity.userPages.get(0), "PWON"));
        evening.addMacroCode(stepOf(MainActivity.userPages.get(1), "08"));
        ArrayList<MacroButton> macros = new ArrayList<>();
        macros.add(evening);
        MainActivity.inp.writeMacro(activity, macros);
        openMacros();
        macro.onClickSave(null);

        start();
        pager().setCurrentItem(2);
        idle();
        Button button = cell("Evening");
        assertEquals("Evening", button.getText().toString());
        button.performClick();
        assertEquals("PWON\r", server.received(0));
        assertEquals("\u0008\u0008\u0001\u001a\u0004\u0008\u0008", server.received(1));
    }

    /** A device page in user.xml, as the setup screen saves it. */
    private Page userPage(String name, int port) {
        if (activity == null) start();
        Page page = showPage(name, port);
        MainActivity.inp.writeXml(activity, MainActivity.userPages);
        return page;
    }

    private void openMacros() {
        macro = Robolectric.buildActivity(Macro.class).setup().get();
    }

    private AlertDialog tapMacro(int position) {
        macro.onListItemClick(macro.getListView(), null, position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ArrayList<MacroButton> saved() {
        return MainActivity.inp.getMacro(activity);
    }

    private static MacroButton macroOf(String name) {
        MacroButton button = new MacroButton();
        button.setName(name);
        return button;
    }
}
