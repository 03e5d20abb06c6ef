/*
 * Pairs a name with an ordered, growable list of MacroCode entries; getMacroCodes returns the live
 * list, so changes made through it alter this button.
 */
package com.belvevia.universalremotecontrol.data;

import java.util.ArrayList;

public class MacroButton {
    private String name;
    private ArrayList<MacroCode> macroCodes;

    public MacroButton() {
        macroCodes = new ArrayList<>();
    }

    public void addMacroCode(MacroCode macroCode) {
        macroCodes.add(macroCode);
    }

    public MacroCode getMacroCode(int idx) {
        return macroCodes.get(idx);
    }

    public ArrayList<MacroCode> getMacroCodes() {
        return macroCodes;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }
}
