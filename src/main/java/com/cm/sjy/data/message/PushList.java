/*
 * Paged push response made of BasePageRsp's paging fields plus the rows list that Gson fills from
 * the rows key.
 */
package com.cm.sjy.data.message;

import com.cm.sjy.data.BasePageRsp;

import java.util.List;

public class PushList extends BasePageRsp {
    private List<Push> rows;

    public List<Push> getRows() {
        return rows;
    }

    public void setRows(List<Push> rows) {
        this.rows = rows;
    }
}
