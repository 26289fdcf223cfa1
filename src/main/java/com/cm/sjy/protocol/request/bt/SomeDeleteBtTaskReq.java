/*
 * Holds a list of download ids and a delete-file flag. Both are set through setters, since the
 * class has only the implicit no-argument constructor, and the list reference is stored as given.
 */
package com.cm.sjy.protocol.request.bt;

import java.util.List;

public class SomeDeleteBtTaskReq {

  private List<String> downId;
  private boolean isDeleteFile;

    public List<String> getDownId() {
        return downId;
    }

    public void setDownId(List<String> downId) {
        this.downId = downId;
    }

    public boolean isDeleteFile() {
        return isDeleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        isDeleteFile = deleteFile;
    }

}
