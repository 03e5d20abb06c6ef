/*
 * Holds the values parsed from an XML status string and implements Parcelable so an instance can
 * be passed between Android components. The String constructor runs deserialize, which walks the
 * XML with a pull parser and fills the boolean, float and int fields by matching element names
 * against the most recent tag. isInitialized becomes true only once a closing response element is
 * reached. writeToParcel and readFromParcel encode the same fields in one fixed order, and CREATOR
 * and the Parcel constructor depend on that order to rebuild an instance. Outside parsing and
 * unparceling, the fields are only read through getters.
 */
package com.belvevia.universalremotecontrol.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LanControllerStatus implements Parcelable {
    /**
     * Set from elements out0 to out5: true only when the text is "0" (ignoring case), false for
     * any other non-blank text.
     */
    private boolean out0;
    private boolean out1;
    private boolean out2;
    private boolean out3;
    private boolean out4;
    private boolean out5;

    /**
     * Set from elements di0 to di3: true only when the text is "up" in any letter case.
     */
    private boolean di0;
    private boolean di1;
    private boolean di2;
    private boolean di3;

    /**
     * Filled from integer element text scaled down: ia6 and ia11 are divided by 100, ia12 by 1000,
     * and the others by 10.
     */
    private float ia0;
    private float ia1;
    private float ia2;
    private float ia3;
    private float ia4;
    private float ia5;
    private float ia6;
    private float ia7;
    private float ia8;
    private float ia9;
    private float ia10;
    private float ia11;
    private float ia12;

    /**
     * freq keeps the parsed integer as is, while duty is divided by 10 like most ia values.
     */
    private int freq;
    private float duty;

    /**
     * Opposite rule to the out fields: any non-blank text other than "0" makes pwm true.
     */
    private boolean pwm;

    private int sec0;
    private int sec1;
    private int sec2;
    private int sec3;
    private int sec4;

    /**
     * Stays false unless parsing reached a closing response element, so callers can tell a full
     * parse from an empty or broken one.
     */
    private boolean isInitialized;

    /**
     * Android looks up this static CREATOR field to build instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<LanControllerStatus> CREATOR = new Parcelable.Creator<LanControllerStatus>() {
        @Override
        public LanControllerStatus createFromParcel(Parcel in) {
            return new LanControllerStatus(in);
        }

        @Override
        public LanControllerStatus[] newArray(int size) {
            return new LanControllerStatus[size];
        }
    };

    /**
     * Leaves every flag false and every number zero, including isInitialized.
     */
    public LanControllerStatus() {
    }

    public LanControllerStatus(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parser and IO errors are printed and swallowed, leaving any fields set before the error, but
     * a NumberFormatException from non-numeric text is not caught and leaves this constructor.
     */
    public LanControllerStatus(String data) {
        isInitialized = false;
        deserialize(data);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public boolean getDi0() {
        return di0;
    }

    public boolean getDi1() {
        return di1;
    }

    public boolean getDi2() {
        return di2;
    }

    public boolean getDi3() {
        return di3;
    }

    public float getDuty() {
        return duty;
    }

    public int getFreq() {
        return freq;
    }

    public float getIa0() {
        return ia0;
    }

    public float getIa1() {
        return ia1;
    }

    public float getIa10() {
        return ia10;
    }

    public float getIa11() {
        return ia11;
    }

    public float getIa12() {
        return ia12;
    }

    public float getIa2() {
        return ia2;
    }

    public float getIa3() {
        return ia3;
    }

    public float getIa4() {
        return ia4;
    }

    public float getIa5() {
        return ia5;
    }

    public float getIa6() {
        return ia6;
    }

    public float getIa7() {
        return ia7;
    }

    public float getIa8() {
        return ia8;
    }

    public float getIa9() {
        return ia9;
    }

    public boolean getOut0() {
        return out0;
    }

    public boolean getOut1() {
        return out1;
    }

    public boolean getOut2() {
        return out2;
    }

    public boolean getOut3() {
        return out3;
    }

    public boolean getOut4() {
        return out4;
    }

    public boolean getOut5() {
        return out5;
    }

    public boolean getPwm() {
        return pwm;
    }

    public int getSec0() {
        return sec0;
    }

    public int getSec1() {
        return sec1;
    }

    public int getSec2() {
        return sec2;
    }

    public int getSec3() {
        return sec3;
    }

    public int getSec4() {
        return sec4;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 or 0, and the field order here must match
        // readFromParcel exactly or every later value is read into the wrong field.
        dest.writeByte((byte) (out0 ? 1 : 0));
        dest.writeByte((byte) (out1 ? 1 : 0));
        dest.writeByte((byte) (out2 ? 1 : 0));
        dest.writeByte((byte) (out3 ? 1 : 0));
        dest.writeByte((byte) (out4 ? 1 : 0));
        dest.writeByte((byte) (out5 ? 1 : 0));
        dest.writeByte((byte) (di0 ? 1 : 0));
        dest.writeByte((byte) (di1 ? 1 : 0));
        dest.writeByte((byte) (di2 ? 1 : 0));
        dest.writeByte((byte) (di3 ? 1 : 0));
        dest.writeFloat(ia0);
        dest.writeFloat(ia1);
        dest.writeFloat(ia2);
        dest.writeFloat(ia3);
        dest.writeFloat(ia4);
        dest.writeFloat(ia5);
        dest.writeFloat(ia6);
        dest.writeFloat(ia7);
        dest.writeFloat(ia8);
        dest.writeFloat(ia9);
        dest.writeFloat(ia10);
        dest.writeFloat(ia11);
        dest.writeFloat(ia12);
        dest.writeInt(freq);
        dest.writeFloat(duty);
        dest.writeByte((byte) (pwm ? 1 : 0));
        dest.writeInt(sec0);
        dest.writeInt(sec1);
        dest.writeInt(sec2);
        dest.writeInt(sec3);
        dest.writeInt(sec4);
        // Written last so the parse state survives a parcel round trip.
        dest.writeByte((byte) (isInitialized ? 1 : 0));
    }

    private void deserialize(String st) {
        try {
            // A new factory and parser are created on every call; nothing is kept between parses.
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(st));
            int eventType = parser.getEventType();
            // Starting empty means text seen before any tag matches no field name and is ignored.
            String name = "";
            String text;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags also update name, so non-blank text after a closing tag is
                        // matched against that tag's name.
                        name = parser.getName();
                        // Only a closing tag named exactly "response" marks the status as
                        // complete; its position relative to the value tags is not checked.
                        if (name.compareTo("response") == 0) {
                            isInitialized = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        // Skips whitespace-only text between elements, but the untrimmed text is
                        // what gets compared and parsed below.
                        if(text.trim().length() != 0) {
                            // Unknown element names fall through every branch and are ignored; a
                            // repeated element overwrites the earlier value.
                            if (name.compareTo("out0") == 0) {
                                out0 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("out1") == 0) {
                                out1 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("out2") == 0) {
                                out2 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("out3") == 0) {
                                out3 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("out4") == 0) {
                                out4 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("out5") == 0) {
                                out5 = text.equalsIgnoreCase("0");
                            } else if (name.compareTo("di0") == 0) {
                                di0 = text.equalsIgnoreCase("up");
                            } else if (name.compareTo("di1") == 0) {
                                di1 = text.equalsIgnoreCase("up");
                            } else if (name.compareTo("di2") == 0) {
                                di2 = text.equalsIgnoreCase("up");
                            } else if (name.compareTo("di3") == 0) {
                                di3 = text.equalsIgnoreCase("up");
                            } else if (name.compareTo("ia0") == 0) {
                                // Integer text is scaled by one decimal place, so "253" gives
                                // 25.3.
                                ia0 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia1") == 0) {
                                ia1 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia2") == 0) {
                                ia2 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia3") == 0) {
                                ia3 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia4") == 0) {
                                ia4 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia5") == 0) {
                                ia5 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia6") == 0) {
                                // ia6 uses two decimal places: "1234" gives 12.34.
                                ia6 = Integer.parseInt(text) / 100.0f;
                            } else if (name.compareTo("ia7") == 0) {
                                ia7 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia8") == 0) {
                                ia8 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia9") == 0) {
                                ia9 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia10") == 0) {
                                ia10 = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("ia11") == 0) {
                                ia11 = Integer.parseInt(text) / 100.0f;
                            } else if (name.compareTo("ia12") == 0) {
                                // ia12 uses three decimal places: "1234" gives 1.234.
                                ia12 = Integer.parseInt(text) / 1000.0f;
                            } else if (name.compareTo("freq") == 0) {
                                freq = Integer.parseInt(text);
                            } else if (name.compareTo("duty") == 0) {
                                // "505" gives a duty of 50.5.
                                duty = Integer.parseInt(text) / 10.0f;
                            } else if (name.compareTo("pwm") == 0) {
                                // "0" gives false, while "1" or any other non-blank text gives
                                // true.
                                pwm = !text.equalsIgnoreCase("0");
                            } else if (name.compareTo("sec0") == 0) {
                                sec0 = Integer.parseInt(text);
                            } else if (name.compareTo("sec1") == 0) {
                                sec1 = Integer.parseInt(text);
                            } else if (name.compareTo("sec2") == 0) {
                                sec2 = Integer.parseInt(text);
                            } else if (name.compareTo("sec3") == 0) {
                                sec3 = Integer.parseInt(text);
                            } else if (name.compareTo("sec4") == 0) {
                                sec4 = Integer.parseInt(text);
                            }
                        }

                        break;
                }

                // Advancing after the switch ensures every event, including ignored ones, moves
                // the loop toward END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the exact order and widths writeToParcel writes: ten bytes, thirteen floats, an
     * int, a float, a byte, five ints and a final byte.
     */
    private void readFromParcel(Parcel in) {
        out0 = in.readByte() != 0;
        out1 = in.readByte() != 0;
        out2 = in.readByte() != 0;
        out3 = in.readByte() != 0;
        out4 = in.readByte() != 0;
        out5 = in.readByte() != 0;
        di0 = in.readByte() != 0;
        di1 = in.readByte() != 0;
        di2 = in.readByte() != 0;
        di3 = in.readByte() != 0;
        ia0 = in.readFloat();
        ia1 = in.readFloat();
        ia2 = in.readFloat();
        ia3 = in.readFloat();
        ia4 = in.readFloat();
        ia5 = in.readFloat();
        ia6 = in.readFloat();
        ia7 = in.readFloat();
        ia8 = in.readFloat();
        ia9 = in.readFloat();
        ia10 = in.readFloat();
        ia11 = in.readFloat();
        ia12 = in.readFloat();
        freq = in.readInt();
        duty = in.readFloat();
        pwm = in.readByte() != 0;
        sec0 = in.readInt();
        sec1 = in.readInt();
        sec2 = in.readInt();
        sec3 = in.readInt();
        sec4 = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 written for booleans.
        isInitialized = in.readByte() != 0;
    }
}
