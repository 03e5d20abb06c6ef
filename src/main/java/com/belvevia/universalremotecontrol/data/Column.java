package com.belvevia.universalremotecontrol.data;

import com.belvevia.universalremotecontrol.enums.RemoteCellType;

/**
 * One cell of a row: its label, the command code it sends and its kind.
 */
public class Column {
    private String name;
    private String code;
    private RemoteCellType type;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public RemoteCellType getType() {
        return type;
    }

    public void setCode(String value) {
        code = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setType(RemoteCellType value) {
        type = value;
    }
}
