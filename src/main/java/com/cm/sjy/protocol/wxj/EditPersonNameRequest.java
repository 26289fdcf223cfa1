/*
 * Serializable request to rename a person, holding the person id and the new name; the constructor
 * sets both, and setters can replace them before the request is used.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

public class EditPersonNameRequest implements Serializable {

    private static final long serialVersionUID = 7365019116817538620L;
    //personId 人物id
    private String personId;
    private String newName;

    public EditPersonNameRequest(String personId, String newName) {
        this.personId = personId;
        this.newName = newName;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
