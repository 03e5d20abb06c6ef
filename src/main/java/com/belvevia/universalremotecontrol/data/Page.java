/*
 * Holds one device page as mutable connection fields plus an ordered list of rows; nothing is
 * checked on set, so unset fields stay null. Callers build a page by setting fields and adding
 * rows one at a time, then read the rows back by index or as the whole list.
 */
package com.belvevia.universalremotecontrol.data;

import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;

import java.util.ArrayList;

/**
 * One remote page: a device's connection data and its rows of cells. pref and suf are
 * slash-separated hex bytes sent around each command.
 */
public class Page {
    private String name;
    private String ip;
    private String port;
    private String login;
    private String password;
    private RemoteCommandType serviceType;
    private RemoteCompany company;
    private String pref;
    private String suf;
    /**
     * The list is created once and never replaced; rows keep the order of addRow, and duplicates
     * are kept.
     */
    private final ArrayList<Row> rows = new ArrayList<>();

    public void addRow(Row row) {
        rows.add(row);
    }

    /**
     * Throws IndexOutOfBoundsException when idx is below 0 or not below the row count.
     */
    public Row getRow(int idx) {
        return rows.get(idx);
    }

    /**
     * Returns the live list, not a copy, so a change made through it changes the page.
     */
    public ArrayList<Row> getRows() {
        return rows;
    }

    public RemoteCompany getCompany() {
        return company;
    }

    public String getIp() {
        return ip;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getPref() {
        return pref;
    }

    public RemoteCommandType getServiceType() {
        return serviceType;
    }

    public String getSuf() {
        return suf;
    }

    public void setCompany(RemoteCompany value) {
        company = value;
    }

    public void setIp(String value) {
        ip = value;
    }

    public void setLogin(String value) {
        login = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public void setPort(String value) {
        port = value;
    }

    public void setPref(String value) {
        pref = value;
    }

    public void setServiceType(RemoteCommandType value) {
        serviceType = value;
    }

    public void setSuf(String value) {
        suf = value;
    }
}
