/*
 * Carries one macro step as plain mutable fields with no checks or defaults, so an unset field
 * stays null. A caller fills it by copying each field from a Page one at a time, as the tests'
 * stepOf does. Because the step then holds its own references, a later setter call on that Page
 * does not change the step.
 */
package com.belvevia.universalremotecontrol.data;

import com.belvevia.universalremotecontrol.enums.RemoteCommandType;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;

/**
 * One step of a macro: the button picked (name and code) and a copy of its page's connection data,
 * so the step can be sent without the page.
 */
public class MacroCode {
    /**
     * The page's name as text, not a link to the Page object, so renaming or removing the page
     * leaves this value as it was.
     */
    private String page;
    private String name;
    private String code;
    /**
     * Address and port stay strings, as on Page; nothing here checks their format.
     */
    private String ip;
    private String port;
    private String login;
    private String password;
    private RemoteCommandType serviceType;
    private RemoteCompany company;
    private String pref;
    private String suf;

    public String getCode() {
        return code;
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

    public String getPage() {
        return page;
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

    public void setCode(String value) {
        code = value;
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

    public void setPage(String value) {
        page = value;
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
