/*
 * Serializable group that stores its members as strings, starting from an empty list.
 */
package com.cm.sjy.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来当做协议类，而数据操作也使用相同的bean
 *
 */
public class Group2 implements Serializable {
    public int gId;
    public String gName;
    public List<String> members = new ArrayList<>();

}
