/*
 * Loads and saves the remote-control layout and macro definitions as XML using XmlPullParser and
 * XmlSerializer. getUserPages and writeXml read and write pages of rows of columns in the app's
 * private file user.xml. getMacro and writeMacro do the same for macro buttons and their code
 * steps in makro.xml. getMainPages reads the same page shape from a packaged XML resource. Each
 * writer emits the attribute names its matching reader looks up, with service, company and type
 * stored as the enums' text and turned back through fromString. Readers log parse and I/O errors
 * and return the list built so far, and writers log I/O errors.
 */
package com.belvevia.universalremotecontrol;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.belvevia.universalremotecontrol.data.Column;
import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.data.Row;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AdapterXML {
    private static final String TAG = "AdapterXML";

    /**
     * Reads every makro element of makro.xml into a MacroButton holding one MacroCode per nested
     * code element, in document order. If the file does not exist yet, openFileInput throws
     * FileNotFoundException, which the IOException handler catches, so the result is an empty
     * list.
     */
    public ArrayList<MacroButton> getMacro(Context ctx) {
        ArrayList<MacroButton> inputArray = new ArrayList<>();
        try (InputStream istr = ctx.openFileInput("makro.xml")) {
            XmlPullParser xpp;
            MacroButton mb;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(istr, "UTF-8");
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Tag names are compared ignoring case, and an attribute that is absent comes back
                // from getAttributeValue as null.
                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("makro")) {
                    mb = new MacroButton();
                    mb.setName(xpp.getAttributeValue(null, "name"));
                    // The inner loop starts on the makro start tag itself and advances one event
                    // at a time until the matching end tag, so whitespace text between code
                    // entries is passed over and a code element outside any makro is never read.
                    while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("makro"))) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("code")) {
                            MacroCode mc = new MacroCode();
                            mc.setPage(xpp.getAttributeValue(null, "page"));
                            mc.setName(xpp.getAttributeValue(null, "name"));
                            mc.setCode(xpp.getAttributeValue(null, "code"));
                            mc.setIp(xpp.getAttributeValue(null, "ip"));
                            mc.setPort(xpp.getAttributeValue(null, "port"));
                            mc.setLogin(xpp.getAttributeValue(null, "login"));
                            mc.setPassword(xpp.getAttributeValue(null, "password"));
                            // service and company hold the text form written by writeMacro through
                            // getText, converted back to enum values here.
                            mc.setServiceType(RemoteCommandType.fromString(xpp.getAttributeValue(null, "service")));
                            mc.setCompany(RemoteCompany.fromString(xpp.getAttributeValue(null, "company")));
                            mc.setPref(xpp.getAttributeValue(null, "pref"));
                            mc.setSuf(xpp.getAttributeValue(null, "suf"));
                            mb.addMacroCode(mc);
                        }
                        xpp.next();
                    }
                    inputArray.add(mb);
                }
                // After a makro is added the parser sits on its end tag, and this call moves past
                // it.
                xpp.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
        return inputArray;
    }
    /**
     * Builds pages from the packaged XML resource universal_remote_control_setting, looked up by
     * name under MainActivity.packageName. Unlike getUserPages, it walks rows and columns by
     * comparing event names instead of waiting for end tags, so it expects row and column events
     * to follow each other directly.
     */
    public ArrayList<Page> getMainPages(Context ctx) {
        ArrayList<Page> inputArray = new ArrayList<>();
        try {
            XmlPullParser xpp;
            Page page;
            int id = ctx.getResources().getIdentifier(
                    "universal_remote_control_setting", "xml", MainActivity.packageName);
            xpp = ctx.getResources().getXml(id);

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("page")) {
                    page = new Page();
                    page.setName(xpp.getAttributeValue(null, "name"));
                    page.setIp(xpp.getAttributeValue(null, "ip"));
                    page.setPort(xpp.getAttributeValue(null, "port"));
                    page.setLogin(xpp.getAttributeValue(null, "login"));
                    page.setPassword(xpp.getAttributeValue(null, "password"));
                    page.setServiceType(RemoteCommandType.fromString(xpp.getAttributeValue(null, "service")));
                    page.setCompany(RemoteCompany.fromString(xpp.getAttributeValue(null, "company")));
                    page.setPref(xpp.getAttributeValue(null, "pref"));
                    page.setSuf(xpp.getAttributeValue(null, "suf"));
                    // For <page><row><column/><column/></row></page> the events after the page tag
                    // are start row, start column, end column, start column, end column, end row,
                    // end page. The row loop runs while the current name is row, which holds for
                    // both its start and end tag, and the column loop does the same for column,
                    // adding a Column only on start tags. End row stops the column loop, and end
                    // page, whose name is not row, stops the row loop.
                    xpp.next();
                    while (xpp.getName().equalsIgnoreCase("row")) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            Row row = new Row();
                            xpp.next();
                            while (xpp.getName().equalsIgnoreCase("column")) {
                                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                                    Column column = new Column();

                                    column.setName(xpp.getAttributeValue(null, "name"));
                                    column.setCode(xpp.getAttributeValue(null, "code"));
                                    column.setType(RemoteCellType.fromString(xpp.getAttributeValue(null, "type")));

                                    row.addColumn(column);
                                }
                                xpp.next();
                            }
                            page.addRow(row);
                        }
                        // Steps past the row end tag; the condition then checks whether another
                        // row follows.
                        xpp.next();
                    }
                    inputArray.add(page);
                }
                xpp.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
        return inputArray;
    }

    /**
     * Reads the user's edited pages from the private file user.xml written by writeXml, giving one
     * Page per page element with its rows and columns in document order. A missing file ends in
     * the IOException handler and an empty list.
     */
    public ArrayList<Page> getUserPages(Context ctx) {
        ArrayList<Page> inputArray = new ArrayList<>();
        try (InputStream istr = ctx.openFileInput("user.xml")) {
            XmlPullParser xpp;
            Page page;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(istr, "UTF-8");


            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("page")) {
                    page = new Page();
                    page.setName(xpp.getAttributeValue(null, "name"));
                    page.setIp(xpp.getAttributeValue(null, "ip"));
                    page.setPort(xpp.getAttributeValue(null, "port"));
                    page.setLogin(xpp.getAttributeValue(null, "login"));
                    page.setPassword(xpp.getAttributeValue(null, "password"));
                    page.setServiceType(RemoteCommandType.fromString(xpp.getAttributeValue(null, "service")));
                    page.setCompany(RemoteCompany.fromString(xpp.getAttributeValue(null, "company")));
                    page.setPref(xpp.getAttributeValue(null, "pref"));
                    page.setSuf(xpp.getAttributeValue(null, "suf"));
                    // Each nesting level loops until its own end tag and tests the event type
                    // before the name, so whitespace text and unrecognised tags inside a page or
                    // row are passed over.
                    while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("page"))) {

                        if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("row")) {
                            Row row = new Row();
                            while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("row"))) {

                                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("column")) {
                                    Column column = new Column();

                                    column.setName(xpp.getAttributeValue(null, "name"));
                                    column.setCode(xpp.getAttributeValue(null, "code"));
                                    column.setType(RemoteCellType.fromString(xpp.getAttributeValue(null, "type")));

                                    row.addColumn(column);
                                }
                                xpp.next();
                            }
                            page.addRow(row);
                        }
                        xpp.next();
                    }
                    inputArray.add(page);
                }
                xpp.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
        return inputArray;
    }


    /**
     * Collects the text content of every element whose name equals nameItem exactly, compared
     * case-sensitively, from the XML resource named nameFile. nextText leaves the parser on that
     * element's end tag, which the following next call passes. If such an element holds child
     * elements, nextText throws and the list collected so far is returned.
     */
    public ArrayList<String> InputXML(Context ctx, String nameFile, String nameItem) {
        ArrayList<String> inputArray = new ArrayList<>();
        try {
            XmlPullParser xpp;
            int id = ctx.getResources().getIdentifier(nameFile, "xml", MainActivity.packageName);
            xpp = ctx.getResources().getXml(id);
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(nameItem)) {
                        String item = xpp.nextText();
                        if (item != null) inputArray.add(item);
                    }
                }
                xpp.next();
            }

        } catch (IOException | XmlPullParserException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
        return inputArray;
    }

    /**
     * Overwrites makro.xml in the app's private files directory, the same path openFileInput
     * reads. It writes a main root, a mainname text element, and one makro element per button
     * holding its code elements. getMacro looks only at makro and code tags, so the root and
     * mainname are ignored when reading back.
     */
    public void writeMacro(Context ctx, ArrayList<MacroButton> buttons) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try (FileWriter writer = new FileWriter(ctx.getFileStreamPath("makro.xml"))) {
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.setOutput(writer);
            // Passing true makes the XML declaration state standalone as yes.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, "main");
            // Written as an ordinary attribute with that literal name; none of the readers use it.
            xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            xmlSerializer.startTag(null, "mainname");
            xmlSerializer.text("Macro");
            xmlSerializer.endTag(null, "mainname");

            for (MacroButton mb : buttons) {
                xmlSerializer.startTag(null, "makro");
                xmlSerializer.attribute(null, "name", mb.getName());
                for (MacroCode mc : mb.getMacroCodes()) {
                    xmlSerializer.startTag(null, "code");
                    xmlSerializer.attribute(null, "page", mc.getPage());
                    xmlSerializer.attribute(null, "name", mc.getName());
                    xmlSerializer.attribute(null, "code", mc.getCode());
                    xmlSerializer.attribute(null, "ip", mc.getIp());
                    xmlSerializer.attribute(null, "port", mc.getPort());
                    xmlSerializer.attribute(null, "login", mc.getLogin());
                    xmlSerializer.attribute(null, "password", mc.getPassword());
                    // Stores the enum's text form, which getMacro converts back with
                    // RemoteCommandType.fromString and RemoteCompany.fromString.
                    xmlSerializer.attribute(null, "service", mc.getServiceType().getText());
                    xmlSerializer.attribute(null, "company", mc.getCompany().getText());
                    xmlSerializer.attribute(null, "pref", mc.getPref());
                    xmlSerializer.attribute(null, "suf", mc.getSuf());
                    xmlSerializer.endTag(null, "code");
                }
                xmlSerializer.endTag(null, "makro");
            }
            // main is never closed explicitly, because endDocument closes every open tag and
            // flushes output before try-with-resources closes the writer.
            xmlSerializer.endDocument();
        } catch (IOException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
    }

    /**
     * Overwrites user.xml with the given pages in the layout getUserPages parses: page attributes,
     * then row elements, each holding column elements. An empty list leaves a file with only the
     * main root and mainname, which reads back as no pages.
     */
    public void writeXml(Context ctx, ArrayList<Page> pages) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try (FileWriter writer = new FileWriter(ctx.getFileStreamPath("user.xml"))) {
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, "main");
            xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            xmlSerializer.startTag(null, "mainname");
            xmlSerializer.text("RemoteControl");
            xmlSerializer.endTag(null, "mainname");

            for (Page page : pages) {
                xmlSerializer.startTag(null, "page");
                xmlSerializer.attribute(null, "name", page.getName());
                xmlSerializer.attribute(null, "ip", page.getIp());
                xmlSerializer.attribute(null, "port", page.getPort());
                xmlSerializer.attribute(null, "login", page.getLogin());
                xmlSerializer.attribute(null, "password", page.getPassword());
                xmlSerializer.attribute(null, "service", page.getServiceType().getText());
                xmlSerializer.attribute(null, "company", page.getCompany().getText());
                xmlSerializer.attribute(null, "pref", page.getPref());
                xmlSerializer.attribute(null, "suf", page.getSuf());

                for (Row row : page.getRows()) {
                    xmlSerializer.startTag(null, "row");
                    for (Column column : row.getColumns()) {
                        xmlSerializer.startTag(null, "column");
                        xmlSerializer.attribute(null, "name", column.getName());
                        xmlSerializer.attribute(null, "code", column.getCode());
                        // The cell type is stored as text and restored by
                        // RemoteCellType.fromString in the page readers.
                        xmlSerializer.attribute(null, "type", column.getType().getText());
                        xmlSerializer.endTag(null, "column");
                    }
                    xmlSerializer.endTag(null, "row");
                }
                xmlSerializer.endTag(null, "page");
            }
            xmlSerializer.endDocument();
        } catch (IOException e) {
            Log.wtf(TAG, e.getMessage(), e);
        }
    }
}
